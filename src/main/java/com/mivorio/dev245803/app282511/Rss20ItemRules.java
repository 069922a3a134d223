/*
 * Rule set for RSS 2.0 items under /rss/channel/item. It maps title, link, description, pubDate
 * and content:encoded to item fields, and ITEM to the item element itself.
 */
package com.mivorio.dev245803.app282511;

import com.xml.parser.rules.RuleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class Rss20ItemRules extends FeedRules {
	private boolean mediaEnabled;
	
	
	public Rss20ItemRules(boolean shouldUseMediaEnclosures){
		 mediaEnabled = false;
		 mediaEnabled = shouldUseMediaEnclosures;
	 }
	
	
	@Override
	public final String getItemPath()
	{
		return "/rss/channel/item";
	}

	@Override
	public final Map getFieldMap()
	{
		HashMap hashmap = new HashMap();
		hashmap.put("title", "/rss/channel/item/title");
		hashmap.put("link", "/rss/channel/item/link");
		hashmap.put("description", "/rss/channel/item/description");
		hashmap.put("pubdate", "/rss/channel/item/pubDate");
		hashmap.put("encoded", "/rss/channel/item/[http://purl.org/rss/1.0/modules/content/]encoded");
		hashmap.put("ITEM", "/rss/channel/item");
		return hashmap;
	}

	@Override
	public final void addExtraRules(ArrayList arraylist)
	{
		// The channel image url is always collected as channel_image. The media content rule is
		// added only when the constructor flag is set.
		ParserRegistry.addTextRule(arraylist, "channel_image", "/rss/channel/image/url");
		
		if(mediaEnabled) {
		
			arraylist.add(new MediaContentHandler(this, RuleType.ATTRIBUTE, "/rss/channel/item/[http://search.yahoo.com/mrss/]content", new String[] {
				"url", "type"
			}));
					
		}
		
	}

	
}
