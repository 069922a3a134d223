/*
 * Gives feed paths for RSS 1.0 documents, with each element name prefixed by its namespace URI in
 * brackets. The field map links each item field name to its element's path under the item path.
 */
package com.mivorio.dev245803.app282511;

import java.util.HashMap;
import java.util.Map;

/** Rules for RSS 1.0 (RDF) items at /RDF/item. */
final class RdfRules extends FeedRules {
	static final String RDF = "[http://www.w3.org/1999/02/22-rdf-syntax-ns#]";
	static final String RSS1 = "[http://purl.org/rss/1.0/]";

	@Override
	public String getItemPath() {
		return "/" + RDF + "RDF/" + RSS1 + "item";
	}

	@Override
	public Map getFieldMap() {
		HashMap hashmap = new HashMap();
		hashmap.put("title", getItemPath() + "/" + RSS1 + "title");
		hashmap.put("link", getItemPath() + "/" + RSS1 + "link");
		hashmap.put("description", getItemPath() + "/" + RSS1 + "description");
		// Date and encoded content come from the Dublin Core and content-module namespaces, not
		// RSS 1.0.
		hashmap.put("pubdate", getItemPath() + "/[http://purl.org/dc/elements/1.1/]date");
		hashmap.put("encoded", getItemPath() + "/[http://purl.org/rss/1.0/modules/content/]encoded");
		hashmap.put("ITEM", getItemPath());
		return hashmap;
	}
}
