package com.mivorio.dev245803.app282511;

import com.xml.parser.rules.DefaultRule;
import com.xml.parser.rules.RuleType;

/**
 * Stores the element text under elementName.
 */
final class ElementTextHandler extends DefaultRule {
	final String elementName;

	ElementTextHandler(RuleType c, String s, String as[], String s1)
	{
		super(c, s, as);
		elementName = s1;
	}

	/**
	 * Only leading whitespace is stripped; trailing whitespace is kept.
	 */
	@Override
	public final void handleParsedCharacters(String s, Object obj)
	{
		((FeedItem)obj).setValue(elementName, s.replaceAll("^\\s+", ""));
	}
}
