package com.mivorio.dev245803.app282511;

import com.xml.parser.rules.RuleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Rules for Atom 1.0 entries at /feed/entry. Every step is in the Atom namespace; xml:base on the
 * feed and on each entry is kept for resolving relative links.
 */
class AtomRules extends FeedRules {
	static final String ATOM = "[http://www.w3.org/2005/Atom]";
	static final String XML_BASE = "[http://www.w3.org/XML/1998/namespace]base";

	@Override
	public String getItemPath() {
		return "/" + ATOM + "feed/" + ATOM + "entry";
	}

	@Override
	public Map getFieldMap() {
		HashMap hashmap = new HashMap();
		hashmap.put("title", getItemPath() + "/" + ATOM + "title");
		hashmap.put("description", getItemPath() + "/" + ATOM + "summary");
		hashmap.put("content", getItemPath() + "/" + ATOM + "content");
		hashmap.put("pubdate", getItemPath() + "/" + ATOM + "published");
		hashmap.put("updated", getItemPath() + "/" + ATOM + "updated");
		hashmap.put("ITEM", getItemPath());
		return hashmap;
	}

	@Override
	public void addExtraRules(ArrayList arraylist) {
		// LinkHandler reads its attributes as 0 = rel, 1 = type, 2 = href.
		arraylist.add(new LinkHandler(this, RuleType.ATTRIBUTE, getItemPath() + "/" + ATOM + "link", new String[] {
			"rel", "type", "href"
		}));
		arraylist.add(new XmlBaseHandler(this, RuleType.ATTRIBUTE, getItemPath(), new String[] {
			XML_BASE
		}));
		arraylist.add(new FeedXmlBaseHandler(this, RuleType.ATTRIBUTE, "/" + ATOM + "feed", new String[] {
			XML_BASE
		}));
	}
}
