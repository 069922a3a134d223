package com.mivorio.dev245803.app282511;

/**
 * Sets media_link from media:content when its type contains "image".
 */
final class MediaContentHandler extends com.a.a.a.a {
	final Rss20ItemRules owner;
	private String link;
	private String type;

	MediaContentHandler(Rss20ItemRules rss20itemrules, com.a.a.a.c c, String s, String... as)
	{
		super(c, s, as);
		link = "";
		type = "";
		owner = rss20itemrules;
	}

	@Override
	public final void a(int i, String s, Object obj)
	{
		FeedItem feeditem = (FeedItem)obj;
		switch(i)
		{
		case 0: // '\0'
			// The url is kept so the following type call can use it.
			link = s;
			String s2 = "Media Content link: MEDIA_LINK " + link;
			break;

		case 1: // '\001'
			type = s;
			String s1 = "Media Content link: MEDIA_LINK type " + type;
			// A substring match, so a type such as image/jpeg qualifies.
			if(type != null && type.indexOf("image") != -1)
				feeditem.setValue("media_link", link);
			break;
		}
	}
}
