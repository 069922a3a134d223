/*
 * Stores feed items in one SQLite table, reached through a URI for the whole table (items) or for
 * one row (items/#), and keeps each row's thumbnail as a jpg file named by its row id. query,
 * update and delete apply the caller's selection, which where narrows to the row id when the URI
 * has one. insert first removes rows with the same channel, link and title, together with their
 * thumbnail files. Each write notifies CONTENT_URI, and query cursors watch that URI, so open
 * lists reload after changes.
 */
package com.mivorio.dev245803.app282511;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The feed items of every channel, one row each, with each row's thumbnail image kept in a file of
 * its own (openFile).
 */
public class ItemsProvider extends ContentProvider {
	static final String AUTHORITY = "com.mivorio.dev245803.app282511.items";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/items");
	private static final String TABLE = "items";
	private static final int ITEMS = 1;
	private static final int ITEM = 2;
	/**
	 * Maps the two URI shapes to ITEMS and ITEM; any other URI matches NO_MATCH and is treated as
	 * the whole table.
	 */
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		matcher.addURI(AUTHORITY, "items", ITEMS);
		matcher.addURI(AUTHORITY, "items/#", ITEM);
	}
	private SQLiteOpenHelper helper;

	private static final class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, "items.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Schema of version 1; onUpgrade is empty, so raising the version number alone leaves
			// the table unchanged.
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, link TEXT, media_link TEXT, "
				+ "description TEXT, content TEXT, channel_id INTEGER, pubdate TEXT, updated TEXT, thumb TEXT, summary TEXT, has_date INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		helper = new DatabaseHelper(getContext());
		return true;
	}

	/** Narrows a selection to the row that a /items/# uri names. */
	private static String where(Uri uri, String selection) {
		if (matcher.match(uri) == ITEM) {
			String id = "_id=" + ContentUris.parseId(uri);
			// The caller's selection is bracketed so that an OR inside it stays within the row.
			// E.g. items/7 with a=1 OR b=2 gives _id=7 AND (a=1 OR b=2).
			return selection == null ? id : id + " AND (" + selection + ")";
		}
		return selection;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
		// Every write notifies CONTENT_URI, so watching it tells this cursor's observers of any
		// change to the table, whatever URI was queried.
		cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return cursor;
	}

	/** A refreshed item replaces the channel's row with the same title and link. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Channel, link and title together identify an item, so fetching a feed again replaces its
		// rows instead of adding duplicates.
		String[] same = { String.valueOf(values.getAsLong("channel_id")), String.valueOf(values.getAsString("link")), String.valueOf(values.getAsString("title")) };
		Cursor old = db.query(TABLE, new String[] { "_id" }, "channel_id=? AND link=? AND title=?", same, null, null, null);
		while (old.moveToNext()) {
			// Thumbnail files are named by row id, and AUTOINCREMENT gives the new row a fresh id,
			// so the old rows' files are removed before those rows are.
			thumbnailFile(old.getLong(0)).delete();
		}
		old.close();
		db.delete(TABLE, "channel_id=? AND link=? AND title=?", same);
		Uri row = ContentUris.withAppendedId(CONTENT_URI, db.insert(TABLE, null, values));
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return row;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete(TABLE, where(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(TABLE, values, where(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return matcher.match(uri) == ITEM ? "vnd.android.cursor.item/vnd.mivorio.item" : "vnd.android.cursor.dir/vnd.mivorio.item";
	}

	private File thumbnailFile(long id) {
		return new File(new File(getContext().getFilesDir(), "thumbs"), id + ".jpg");
	}

	/** A row's thumbnail image: "w" writes it anew, anything else reads it. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = thumbnailFile(ContentUris.parseId(uri));
		// Any mode containing w creates the thumbs directory and truncates the file, so each write
		// starts from empty; a read throws FileNotFoundException when no thumbnail was stored.
		if (mode.contains("w")) {
			file.getParentFile().mkdirs();
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_WRITE_ONLY);
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}
}
