/*
 * Reads a media content element's url and then its type, and sets media_link to the stored url
 * once the type contains "image". Rss20ItemRules adds this rule only when media enclosures are
 * enabled.
 */
package com.mivorio.dev245803.app282511;

import com.xml.parser.rules.DefaultRule;
import com.xml.parser.rules.RuleType;

final class MediaContentHandler extends DefaultRule {
	final Rss20ItemRules owner;
	private String link;
	private String type;

	MediaContentHandler(Rss20ItemRules rss20itemrules, RuleType ruleType, String path, String... attributeNames)
	{
		super(ruleType, path, attributeNames);
		link = "";
		type = "";
		owner = rss20itemrules;
	}

	@Override
	public final void handleParsedAttribute(int i, String s, Object obj)
	{
		FeedItem feeditem = (FeedItem)obj;
		switch(i)
		{
		case 0:
			link = s;
			break;

		case 1:
			type = s;
			// For example, "image/jpeg" matches and "video/mp4" does not.
			if(type != null && type.indexOf("image") != -1)
				feeditem.setValue("media_link", link);
			break;
		}
	}
}
