/*
 * Copies the attribute at index 0, when it is non-null, into the item's xmlbase field, which is
 * separate from the feed_xmlbase set by FeedXmlBaseHandler.
 */
package com.mivorio.dev245803.app282511;

import com.xml.parser.rules.DefaultRule;
import com.xml.parser.rules.RuleType;

final class XmlBaseHandler extends DefaultRule {
	final AtomRules owner;

	XmlBaseHandler(AtomRules channelrules, RuleType ruleType, String path, String... attributeNames)
	{
		super(ruleType, path, attributeNames);
		owner = channelrules;
	}

	@Override
	public final void handleParsedAttribute(int i, String s, Object obj)
	{
		FeedItem feeditem = (FeedItem)obj;
		switch(i)
		{
		case 0:
			if(s != null)
				feeditem.setValue("xmlbase", s);
			break;
		}
	}
}
