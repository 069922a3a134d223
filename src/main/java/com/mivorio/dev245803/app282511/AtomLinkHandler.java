/*
 * Collects an Atom link element's type and rel attributes and, once its href arrives, stores the
 * href in the item. Image enclosures go to media_link and thumb, and HTML self or alternate links
 * go to link.
 */
package com.mivorio.dev245803.app282511;

import com.xml.parser.rules.DefaultRule;
import com.xml.parser.rules.RuleType;

final class AtomLinkHandler extends DefaultRule {
	final FeedRules owner;
	private String type;
	private String rel;
	private String href;

	AtomLinkHandler(FeedRules feedrules, RuleType ruleType, String path, String... attributeNames)
	{
		super(ruleType, path, attributeNames);
		type = "";
		rel = "";
		href = "";
		owner = feedrules;
	}

	@Override
	public final void handleParsedAttribute(int i, String s, Object obj)
	{
		FeedItem feeditem = (FeedItem)obj;
		// Indices follow the registration order type, rel, href in FeedRules, so both checks at
		// index 2 rely on the first two already being stored.
		switch(i)
		{
		case 0:
			type = s;
			return;

		case 1:
			rel = s;
			return;

		case 2:
			href = s;
			if(type != null && type.indexOf("image") != -1 && rel != null && rel.equals("enclosure"))
			{
				feeditem.setValue("media_link", href);
				feeditem.setValue("thumb", href);
			}
			if(type == null || type.equals("text/html"))
			{
				if(rel == null || rel.equals("self") || rel.equals("alternate"))
					feeditem.setValue("link", s);
			}
			break;
		}
	}
}
