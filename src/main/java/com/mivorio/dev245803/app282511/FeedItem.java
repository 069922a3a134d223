package com.mivorio.dev245803.app282511;

import android.content.ContentResolver;

import java.net.URI;
import java.text.ParseException;
import java.util.Date;

/**
 * The item being parsed: the rules fill it field by field, and EntrySaver writes it when the item
 * element ends. Channel-level values (channel image, feed xml:base) survive reset.
 */
class FeedItem {
	/** Stored dates sort as text: UTC, year first. */
	static final String STORED_DATE = "yyyy-MM-dd HH:mm:ss";
	private static final String[] FEED_DATES = {
		"EEE, dd MMM yyyy HH:mm:ss Z", "dd MMM yyyy HH:mm:ss Z", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd"
	};
	final ContentResolver contentResolver;
	final long channelId;
	final boolean loadThumbnails;
	boolean shouldSave;
	boolean hasDate;
	String title, link, description, content, encoded, pubDate, updated, thumb, mediaLink, defaultDate;
	String channelImage = "";
	String xmlBase = "";
	String feedXmlBase = "";

	FeedItem(ContentResolver contentResolver, long channelId, boolean loadThumbnails) {
		this.contentResolver = contentResolver;
		this.channelId = channelId;
		this.loadThumbnails = loadThumbnails;
		reset();
	}

	void reset() {
		title = link = description = content = encoded = updated = thumb = mediaLink = xmlBase = "";
		defaultDate = DateFormats.getFormat(STORED_DATE, false).format(new Date());
		pubDate = defaultDate;
		shouldSave = false;
		hasDate = false;
	}

	void setValue(String field, String value) {
		if (value == null) {
			return;
		}
		if (field.equals("channel_image")) {
			channelImage = value;
			return;
		}
		if (field.equals("feed_xmlbase")) {
			feedXmlBase = value;
			return;
		}
		if (field.equals("xmlbase")) {
			xmlBase = resolve(value);
			return;
		}
		if (field.equals("title")) title = value;
		else if (field.equals("link")) link = resolve(value);
		else if (field.equals("description")) description = value;
		else if (field.equals("content")) content = value;
		else if (field.equals("encoded")) encoded = value;
		else if (field.equals("pubdate")) pubDate = normaliseDate(value);
		else if (field.equals("updated")) updated = normaliseDate(value);
		else if (field.equals("thumb")) thumb = resolve(value);
		else if (field.equals("media_link")) mediaLink = resolve(value);
		else return;
		shouldSave = true;
	}

	boolean containsImage(String html) {
		return html != null && html.toLowerCase().contains("<img");
	}

	/** A relative address is resolved against the entry's xml:base, else the feed's. */
	private String resolve(String address) {
		String base = xmlBase.length() > 0 ? xmlBase : feedXmlBase;
		if (base.length() == 0) {
			return address;
		}
		try {
			return new URI(base).resolve(address.trim()).toString();
		}
		catch (Exception e) {
			return address;
		}
	}

	/** A date that none of the feed formats reads is kept as it came. */
	static String normaliseDate(String value) {
		for (String pattern : FEED_DATES) {
			try {
				return DateFormats.getFormat(STORED_DATE, false).format(DateFormats.getFormat(pattern, false).parse(value.trim()));
			}
			catch (ParseException e) {
			}
		}
		return value;
	}
}
