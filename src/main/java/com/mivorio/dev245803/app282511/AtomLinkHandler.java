package com.mivorio.dev245803.app282511;

/**
 * An image enclosure link sets media_link and thumb. An HTML link, or one with no type, sets the
 * page link.
 */
final class AtomLinkHandler extends com.a.a.a.a {
	final FeedRules owner;
	private String type;
	private String rel;
	private String href;

	AtomLinkHandler(FeedRules feedrules, com.a.a.a.c c, String s, String... as)
	{
		super(c, s, as);
		type = "";
		rel = "";
		href = "";
		owner = feedrules;
	}

	@Override
	public final void a(int i, String s, Object obj)
	{
		FeedItem feeditem = (FeedItem)obj;
		switch(i)
		{
		case 0: // '\0'
			type = s;
			return;

		case 1: // '\001'
			rel = s;
			return;

		case 2: // '\002'
			// type and rel persist from earlier calls and are never reset.
			href = s;
			String s5 = " Thumbnail link href: " + href;
			if(type != null && type.indexOf("image") != -1 && rel != null && rel.equals("enclosure"))
			{
				String s2 = "Media: " + href;
				feeditem.setValue("media_link", href);
				feeditem.setValue("thumb", href);
			}
			if(type == null || type.equals("text/html"))
			{
				String s3 = "href time rel: " + rel + " Value is: " + s;
				// A null rel also counts as the item's page link.
				if(rel == null || rel.equals("self") || rel.equals("alternate"))
					feeditem.setValue("link", s);
			}
			break;
		}
	}
}
