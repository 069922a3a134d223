/*
 * Copies an element's text into the FeedItem field named at construction, stripping only leading
 * whitespace, so trailing spaces are kept.
 */
package com.mivorio.dev245803.app282511;

import com.xml.parser.rules.DefaultRule;
import com.xml.parser.rules.RuleType;

final class ElementTextHandler extends DefaultRule {
	final String elementName;

	ElementTextHandler(RuleType ruleType, String path, String[] attributeNames, String elementName)
	{
		super(ruleType, path, attributeNames);
		this.elementName = elementName;
	}

	@Override
	public final void handleParsedCharacters(String s, Object obj)
	{
		((FeedItem)obj).setValue(elementName, s.replaceAll("^\\s+", ""));
	}
}
