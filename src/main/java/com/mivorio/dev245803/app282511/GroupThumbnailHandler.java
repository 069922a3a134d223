/*
 * Writes whatever attribute value it receives into thumb; addMediaRules registers it when
 * withGroup is set, on the same path as GroupMediaHandler.
 */
package com.mivorio.dev245803.app282511;

import com.xml.parser.rules.DefaultRule;
import com.xml.parser.rules.RuleType;

final class GroupThumbnailHandler extends DefaultRule {
	final FeedRules owner;

	GroupThumbnailHandler(FeedRules feedrules, RuleType ruleType, String path, String... attributeNames)
	{
		super(ruleType, path, attributeNames);
		owner = feedrules;
	}

	@Override
	public final void handleParsedAttribute(int i, String s, Object obj)
	{
		((FeedItem)obj).setValue("thumb", s);
	}
}
