/*
 * Binds feed item cursor rows to list rows, showing the title, a localized date when the row has
 * one, and a thumbnail decoded from the item's stored image. Thumbnails load through an
 * ImageLoader keyed by the row's _id, and the loader is released when the cursor is cleared.
 */
package com.mivorio.dev245803.app282511;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;

/**
 * The feed list's rows: title, the date in the user's format when the item has one, and the
 * stored thumbnail, loaded in the background by row id.
 */
class RssAdapter extends ResourceCursorAdapter {
	/** Reads a row's stored thumbnail from ItemsProvider. */
	private static final class StoredThumbnails extends ThumbnailProvider {
		private final Context context;

		StoredThumbnails(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		Drawable get(int id) {
			// Any failure to open or decode the stream returns null, which means no image. The
			// stream is closed in finally even when decoding throws.
			try {
				InputStream in = context.getContentResolver().openInputStream(ContentUris.withAppendedId(ItemsProvider.CONTENT_URI, id));
				try {
					return new BitmapDrawable(resources, in);
				}
				finally {
					in.close();
				}
			}
			catch (Exception e) {
				return null;
			}
		}
	}

	private final boolean showThumbnail;
	private final ImageLoader imageLoader;

	RssAdapter(Context context, int rowLayout, Cursor cursor, boolean showThumbnail, boolean showMedia, RssDisplayMode displayMode) {
		// The false flag turns off auto-requery, so the shown rows change only through
		// changeCursor.
		super(context, rowLayout, cursor, false);
		this.showThumbnail = showThumbnail;
		this.imageLoader = new ImageLoader(new StoredThumbnails(context), context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.rss_title)).setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
		TextView date = (TextView) view.findViewById(R.id.rss_date);
		if (cursor.getInt(cursor.getColumnIndexOrThrow("has_date")) != 0) {
			String stored = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
			try {
				// The stored date is parsed with the stored-date format and reformatted as a
				// medium date with a short time. If parsing fails, the raw stored string is shown
				// instead.
				stored = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(DateFormats.getFormat(FeedItem.STORED_DATE, false).parse(stored));
			}
			catch (ParseException e) {
			}
			date.setText(stored);
			date.setVisibility(View.VISIBLE);
		}
		else {
			date.setVisibility(View.GONE);
		}
		ImageView thumbnail = (ImageView) view.findViewById(R.id.rss_thumbnail);
		if (thumbnail != null) {
			String thumb = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
			// A row with no thumbnail, or with thumbnails turned off, gets its image and tag
			// cleared, so a reused row view shows no earlier image.
			if (showThumbnail && thumb != null && thumb.length() > 0) {
				imageLoader.display(thumbnail, cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
			}
			else {
				thumbnail.setImageDrawable(null);
				thumbnail.setTag(null);
			}
		}
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		// A null cursor means the list is being emptied, so the loader's resources are released.
		if (cursor == null) {
			imageLoader.release();
		}
	}
}
