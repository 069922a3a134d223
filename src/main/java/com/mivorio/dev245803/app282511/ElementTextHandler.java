package com.mivorio.dev245803.app282511;

/**
 * Stores the element text under elementName.
 */
final class ElementTextHandler extends com.a.a.a.a {
	final String elementName;

	ElementTextHandler(com.a.a.a.c c, String s, String as[], String s1)
	{
		super(c, s, as);
		elementName = s1;
	}

	/**
	 * Only leading whitespace is stripped; trailing whitespace is kept.
	 */
	@Override
	public final void a(String s, Object obj)
	{
		((FeedItem)obj).setValue(elementName, s.replaceAll("^\\s+", ""));
	}
}
