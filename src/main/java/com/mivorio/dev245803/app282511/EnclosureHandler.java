/*
 * Reads an RSS enclosure's type and then its url, and sets the item's thumb to the url when the
 * type contains "image". The length attribute falls to the default case and is ignored.
 */
package com.mivorio.dev245803.app282511;

import com.xml.parser.rules.DefaultRule;
import com.xml.parser.rules.RuleType;

final class EnclosureHandler extends DefaultRule {
	final FeedRules owner;
	private String linkType;
	private String url;

	EnclosureHandler(FeedRules feedrules, RuleType ruleType, String path, String... attributeNames)
	{
		super(ruleType, path, attributeNames);
		linkType = "";
		url = "";
		owner = feedrules;
	}

	@Override
	public final void handleParsedAttribute(int i, String s, Object obj)
	{
		FeedItem feeditem = (FeedItem)obj;
		
		switch(i)
		{
		case 0:
			// The type is kept until the url of the same enclosure has been handled.
			linkType = s;
		
			break;

		case 1:
			url = s;
			
			if(linkType != null && linkType.indexOf("image") != -1)
				feeditem.setValue("thumb", url);
			// Clearing the type after each url stops one enclosure's image type from applying to
			// the next enclosure's url.
			linkType = "";
		
			break;

		default:
			break;
		}
	}
}
