/*
 * Copies a thumbnail url attribute into thumb; FeedRules registers it for the mrss namespace
 * spelled without the trailing slash.
 */
package com.mivorio.dev245803.app282511;

import com.xml.parser.rules.DefaultRule;
import com.xml.parser.rules.RuleType;

final class ThumbnailUrlHandler extends DefaultRule {
	final FeedRules owner;

	ThumbnailUrlHandler(FeedRules feedrules, RuleType ruleType, String path, String... attributeNames)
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
