package com.mivorio.dev245803.app282511;

/**
 * Sets thumb from the media:group thumbnail url.
 */
final class GroupThumbnailHandler extends com.a.a.a.a {
	final FeedRules owner;

	GroupThumbnailHandler(FeedRules feedrules, com.a.a.a.c c, String s, String... as)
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
