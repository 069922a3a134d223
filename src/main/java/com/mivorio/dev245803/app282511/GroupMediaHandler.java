package com.mivorio.dev245803.app282511;

import com.xml.parser.rules.DefaultRule;
import com.xml.parser.rules.RuleType;

/**
 * Sets thumb from the value passed in.
 */
final class GroupMediaHandler extends DefaultRule {
	final FeedRules owner;

	GroupMediaHandler(FeedRules feedrules, RuleType c, String s, String... as)
	{
		super(c, s, as);
		owner = feedrules;
	}

	@Override
	public final void handleParsedAttribute(int i, String s, Object obj)
	{
		((FeedItem)obj).setValue("thumb", s);
	}
}
