/*
 * For a link element, stores rel from index 0 and type from index 1. When the href arrives at
 * index 2, it sets link for HTML self or alternate links, and sets media_link and thumb for image
 * enclosures.
 */
package com.mivorio.dev245803.app282511;

import com.xml.parser.rules.DefaultRule;
import com.xml.parser.rules.RuleType;

final class LinkHandler extends DefaultRule {
	final AtomRules owner;
	private String lastValue;
	private String rel;
	private String mimeType;

	LinkHandler(AtomRules atomRules, RuleType ruleType, String path, String... attributeNames)
	{
		super(ruleType, path, attributeNames);
		lastValue = "";
		rel = "";
		mimeType = "";
		owner = atomRules;
	}

	@Override
	public final void handleParsedAttribute(int i, String s, Object obj)
	{
		FeedItem feeditem = (FeedItem)obj;
		switch(i)
		{
		case 0:
			rel = s;
			return;

		case 1:
			mimeType = s;
			return;

		case 2:
			lastValue = s;
			// A null type or rel counts as a match here, while the empty string they start with
			// does not.
			if((mimeType == null || mimeType.equals("text/html")) && (rel == null || rel.equals("self") || rel.equals("alternate")))
				feeditem.setValue("link", s);
			if(mimeType != null && mimeType.indexOf("image") != -1 && rel != null && rel.equals("enclosure"))
			{
				feeditem.setValue("media_link", s);
				feeditem.setValue("thumb", s);
			}
			break;
		}
	}
}
