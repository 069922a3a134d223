/*
 * Reads media content url then type; for image types it always sets media_link. It sets thumb only
 * while thumb is still empty, so a value from an earlier thumbnail rule is kept.
 */
package com.mivorio.dev245803.app282511;

import com.xml.parser.rules.DefaultRule;
import com.xml.parser.rules.RuleType;

final class MediaContentThumbHandler extends DefaultRule {
	final FeedRules owner;
	private String url;
	private String type;

	MediaContentThumbHandler(FeedRules feedrules, RuleType ruleType, String path, String... attributeNames)
	{
		super(ruleType, path, attributeNames);
		url = "";
		type = "";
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
			type = s;
			if(type != null && type.indexOf("image") != -1)
			{
				// A null thumb does not equal "", so it is left unchanged too.
				if("".equals(feeditem.thumb))
					feeditem.setValue("thumb", url);
				feeditem.setValue("media_link", url);
			}
			break;
		}
	}
}
