/*
 * Reads a group content element's url and then its format attribute, and sets media_link to that
 * url only when format is exactly "5". Any other format leaves media_link untouched.
 */
package com.mivorio.dev245803.app282511;

import com.xml.parser.rules.DefaultRule;
import com.xml.parser.rules.RuleType;

final class MediaFormatHandler extends DefaultRule {
	final FeedRules owner;
	private String url;
	private String format;

	MediaFormatHandler(FeedRules feedrules, RuleType ruleType, String path, String... attributeNames)
	{
		super(ruleType, path, attributeNames);
		url = "";
		format = "";
		owner = feedrules;
	}

	@Override
	public final void handleParsedAttribute(int i, String s, Object obj)
	{
		FeedItem feeditem = (FeedItem)obj;
		switch(i)
		{
		case 0:
			url = s;
			return;

		case 1:
			format = s;
			if(format != null && format.equals("5"))
				feeditem.setValue("media_link", url);
			break;
		}
	}
}
