/*
 * Copies the attribute at index 0, when it is non-null, into the item's feed_xmlbase field; any
 * other index falls through the switch untouched.
 */
package com.mivorio.dev245803.app282511;

import com.xml.parser.rules.DefaultRule;
import com.xml.parser.rules.RuleType;

final class FeedXmlBaseHandler extends DefaultRule {
	final AtomRules owner;

	FeedXmlBaseHandler(AtomRules atomRules, RuleType ruleType, String path, String... attributeNames)
	{
		super(ruleType, path, attributeNames);
		owner = atomRules;
	}

	@Override
	public final void handleParsedAttribute(int i, String s, Object obj)
	{
		FeedItem feeditem = (FeedItem)obj;
		switch(i)
		{
		case 0:
			if(s != null)
				feeditem.setValue("feed_xmlbase", s);
			break;
		}
	}
}
