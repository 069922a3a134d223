package com.mivorio.dev245803.app282511;

/**
 * Sets thumb from an enclosure only when its type contains "image".
 */
final class EnclosureHandler extends com.a.a.a.a {
	final FeedRules owner;
	private String linkType;
	private String url;

	EnclosureHandler(FeedRules feedrules, com.a.a.a.c c, String s, String... as)
	{
		super(c, s, as);
		linkType = "";
		url = "";
		owner = feedrules;
	}

	@Override
	public final void a(int i, String s, Object obj)
	{
		FeedItem feeditem = (FeedItem)obj;
		String s3 = "handleParsedAttribute: " + i;
		
		switch(i)
		{
		case 0: // '\0'
			// The type is kept until the url of the same enclosure has been handled.
			linkType = s;
			String s2 = "link type: " + linkType;
		
			break;

		case 1: // '\001'
			url = s;
			String s4 = "image enclosure url: " + url;
			String s5 = "image enclosure type: " + linkType;
			
			if(linkType != null && linkType.indexOf("image") != -1)
			feeditem.setValue("thumb", url);
			linkType = "";
		
			break;

		default:
			String s1 = "link value: " + s;
			break;
		}
	}
}
