/*
 * Base for feed rule sets: subclasses give the item path and the field map, and the helpers here
 * add attribute and text rules under that path to a caller's list. Every media and group path is
 * derived from getItemPath, so changing that one path moves all of them.
 */
package com.mivorio.dev245803.app282511;

import com.xml.parser.rules.RuleType;

import java.util.ArrayList;
import java.util.Map;

abstract class FeedRules {
	/**
	 * Path of the repeating item element; it is the prefix of every rule built here.
	 */
	public abstract String getItemPath();

	
  
    public abstract Map getFieldMap();

    /**
     * Adds nothing here; Rss20ItemRules overrides it with its own rules.
     */
    public void addExtraRules(ArrayList arraylist) {
    	
    }

    /**
     * withGroup adds a media:group thumbnail rule and withContent a media:content rule. Several
     * rules here target thumb, and only MediaContentThumbHandler first checks that thumb is still
     * empty.
     */
    public void addMediaRules(ArrayList arraylist, boolean withGroup, boolean withContent) {
		arraylist.add(new MediaThumbnailHandler(this, RuleType.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]thumbnail", new String[] {
			"url"
		}));
		// The same thumbnail element is matched under both namespace spellings, with and without
		// the trailing slash, and each rule writes thumb from its url attribute.
		arraylist.add(new ThumbnailUrlHandler(this, RuleType.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss]thumbnail", new String[] {
			"url"
		}));
		arraylist.add(new NestedThumbnailHandler(this, RuleType.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]content/[http://search.yahoo.com/mrss/]thumbnail", new String[] {
			"url"
		}));
		arraylist.add(new EnclosureHandler(this, RuleType.ATTRIBUTE, getItemPath()+"/enclosure", new String[] {
			"type", "url", "length"
		}));
		if(withContent)
			arraylist.add(new MediaContentThumbHandler(this, RuleType.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]content", new String[] {
				"url", "type"
		}));
		arraylist.add(new AtomLinkHandler(this, RuleType.ATTRIBUTE, getItemPath() + "/[http://www.w3.org/2005/Atom]link", new String[] {
			"type", "rel", "href"
		}));
		// Plain image elements under the item also supply thumb from their text, both as image/url
		// and as image itself.
		ParserRegistry.addTextRule(arraylist, "thumb", getItemPath() + "/image/url");
		ParserRegistry.addTextRule(arraylist, "thumb", getItemPath() + "/image");
		if(withGroup)
			arraylist.add(new GroupThumbnailHandler(this, RuleType.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail", new String[] {
				"url"
		}));
	}

	public String getGroupPath()
    {
        return getItemPath() + "/[http://search.yahoo.com/mrss/]group";
    }

	/**
	 * This adds a group thumbnail rule on the same path that addMediaRules uses when withGroup is
	 * set, so calling both registers two rules for it.
	 */
	public void addGroupRules(ArrayList arraylist)
	{
		arraylist.add(new GroupMediaHandler(this, RuleType.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail", new String[] {
			"url"
		}));
		// The format attribute is registered after url, so MediaFormatHandler already holds the
		// url when it decides on media_link.
		arraylist.add(new MediaFormatHandler(this, RuleType.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]content", new String[] {
			"url", "[http://gdata.youtube.com/schemas/2007]format"
		}));
		// The uploaded time goes into updated, which EntrySaver uses when pubDate is missing.
		ParserRegistry.addTextRule(arraylist, "updated", getGroupPath() + "/[http://gdata.youtube.com/schemas/2007]uploaded");
		ParserRegistry.addTextRule(arraylist, "description", getGroupPath() + "/[http://search.yahoo.com/mrss/]description");
	}

    
}
