/*
 * Turns each parsed feed item into a database row when its element closes. It fills empty
 * description, content, date and thumb from fallbacks and builds a plain-text summary. It may
 * download and downsize the thumbnail, inserts the row through the content resolver, then writes
 * the bitmap as JPEG to the returned uri.
 */
package com.mivorio.dev245803.app282511;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.xml.parser.rules.DefaultRule;
import com.xml.parser.rules.RuleType;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

final class EntrySaver extends DefaultRule {
	final ParserRegistry parser;

	EntrySaver(ParserRegistry parser, RuleType ruleType, String path, String... attributeNames)
	{
		super(ruleType, path, attributeNames);
		this.parser = parser;
	}

	@Override
	public final void handleTag(boolean flag, Object obj)
	{
		FeedItem feeditem = (FeedItem)obj;
		// A true flag clears the item for fresh values; a false flag saves it, but only when
		// shouldSave is set.
		if(flag)
			feeditem.reset();
		else
		if(feeditem.shouldSave)
		{
			ContentValues contentvalues = new ContentValues();
			// Encoded text stands in for an empty description and for an empty content, so both
			// columns may end up holding the same text.
			if((feeditem.description == null || feeditem.description.equals("")) && feeditem.encoded != null && !feeditem.encoded.equals(""))
				feeditem.description = feeditem.encoded;
			if((feeditem.content == null || feeditem.content.equals("")) && feeditem.encoded != null && !feeditem.encoded.equals(""))
				feeditem.content = feeditem.encoded;
			// A pubDate still equal to defaultDate counts as missing: updated takes its place when
			// present, otherwise has_date is stored false.
			if(feeditem.pubDate.equals(feeditem.defaultDate))
			{
				if(feeditem.updated == null || feeditem.updated.equals(""))
				{
					feeditem.hasDate = false;
				} else
				{
					feeditem.pubDate = feeditem.updated;
					feeditem.hasDate = true;
				}
			} else
			{
				feeditem.hasDate = true;
			}
			if(feeditem.loadThumbnails && (feeditem.thumb == null || feeditem.thumb.equals("")))
				feeditem.thumb = feeditem.mediaLink;
			// The channel image is the last resort, used only when containsImage reports no image
			// in description, content or encoded.
			if(feeditem.loadThumbnails && (feeditem.thumb == null || feeditem.thumb.equals("")))
				if(!feeditem.containsImage(feeditem.description) && !feeditem.containsImage(feeditem.content) && !feeditem.containsImage(feeditem.encoded))
					feeditem.thumb = feeditem.channelImage;
			contentvalues.put("title", feeditem.title);
			contentvalues.put("link", feeditem.link);
			contentvalues.put("media_link", feeditem.mediaLink);
			contentvalues.put("description", feeditem.description);
			contentvalues.put("content", feeditem.content);
			contentvalues.put("channel_id", Long.valueOf(feeditem.channelId));
			contentvalues.put("pubdate", feeditem.pubDate);
			contentvalues.put("updated", feeditem.updated);
			contentvalues.put("thumb", feeditem.thumb);
			String s = feeditem.description;
			String s1 = feeditem.content;
			if(s == null || s.equals(""))
				s = s1;
			// The summary comes from description, or from content when description is empty; Jsoup
			// strips the HTML and the body text is cut to at most 300 characters.
			Document document = Jsoup.parse(s);
			if(document == null)
				document = Jsoup.parseBodyFragment(s);
			if(document != null)
				s = document.body().text();
			String s3 = s;
			if(s3.length() > 300)
				s3 = s3.substring(0, 300);
			contentvalues.put("summary", s3);
			contentvalues.put("has_date", Boolean.valueOf(feeditem.hasDate));
			Bitmap bitmap = null;
			if(feeditem.loadThumbnails && feeditem.thumb != null && !feeditem.thumb.equals(""))
				try
				{
					InputStream inputstream = (InputStream)(new URL(feeditem.thumb)).getContent();
					BufferedInputStream bufferedinputstream = new BufferedInputStream(inputstream, 4096);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// first pass only reads the image size
					options.inJustDecodeBounds = true;
					// Decoding with inJustDecodeBounds reads only outWidth and outHeight. A -1 in
					// either makes options null, so the second decode runs at full size.
					BitmapFactory.decodeStream(new ResettableStream(bufferedinputstream), null, options);
					if(options.outWidth == -1 || options.outHeight == -1)
					{
						options = null;
					} else
					{
						boolean flag2;
						// Scale follows the dimension farther from 100. For an 800 by 600 image,
						// 700 beats 500, so width wins, j is 8, and inSampleSize is the largest
						// power of two not above j, here 8.
						if(Math.abs(options.outHeight - 100) >= Math.abs(options.outWidth - 100))
							flag2 = true;
						else
							flag2 = false;
						if(options.outHeight * options.outWidth > 40000)
						{
							int j;
							if(flag2)
								j = options.outHeight / 100;
							else
								j = options.outWidth / 100;
							options.inSampleSize = (int)Math.pow(2D, Math.floor(Math.log(j) / Math.log(2D)));
						}
						options.inJustDecodeBounds = false;
					}
					bufferedinputstream.close();
					if(inputstream != null)
						inputstream.close();
					// The bounds pass used up the first stream, so the url is opened again for the
					// real decode.
					InputStream inputstream2 = (InputStream)(new URL(feeditem.thumb)).getContent();
					BufferedInputStream bufferedinputstream2 = new BufferedInputStream(inputstream2, 4096);
					bitmap = BitmapFactory.decodeStream(new ResettableStream(bufferedinputstream2), null, options);
					// A failed decode, or any exception during the download, stores an empty thumb
					// instead of the url.
					if(bitmap == null)
						contentvalues.put("thumb", "");
					bufferedinputstream2.close();
					if(inputstream2 != null)
						inputstream2.close();
				}
				catch(Exception exception2)
				{
					contentvalues.put("thumb", "");
				}
			// The row is inserted whether or not a bitmap loaded; the returned uri is then opened
			// to hold the image.
			Uri uri = feeditem.contentResolver.insert(ItemsProvider.CONTENT_URI, contentvalues);
			if(bitmap != null)
				try
				{
					OutputStream outputstream = feeditem.contentResolver.openOutputStream(uri, "w");
					Bitmap bitmap1 = bitmap;
					android.graphics.Bitmap.CompressFormat compressformat = android.graphics.Bitmap.CompressFormat.JPEG;
					// The image is written as JPEG at quality 50; any exception while writing is
					// caught and the inserted row stays as it is.
					bitmap1.compress(compressformat, 50, outputstream);
					outputstream.flush();
					outputstream.close();
				}
				catch(Exception _ex) { }
		}
	}
}
