package com.mivorio.dev245803.app282511;

/**
 * Sets thumb from the value passed in.
 */
final class NestedThumbnailHandler extends com.a.a.a.a {
	final FeedRules owner;

	NestedThumbnailHandler(FeedRules feedrules, com.a.a.a.c c, String s, String... as)
	{
		super(c, s, as);
		owner = feedrules;
	}

	@Override
	public final void a(int i, String s, Object obj)
	{
		((FeedItem)obj).setValue("thumb", s);
	}
}
