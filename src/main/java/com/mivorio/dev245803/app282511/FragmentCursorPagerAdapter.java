/*
 * Makes one fragment per cursor row through createFragment and uses the row's _id column as the
 * item id. instantiateItem records each fragment's id. getItemPosition maps that id through
 * positionIds to tell the pager where the fragment now sits, or returns POSITION_NONE so it is
 * dropped.
 */
package com.mivorio.dev245803.app282511;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.HashMap;

public abstract class FragmentCursorPagerAdapter extends FragmentPagerAdapter {
	protected Context context;
	protected Cursor cursor;
	protected boolean cursorValid;
	protected int idColumn;
	protected HashMap fragmentPositions = new HashMap();
	protected SparseIntArray positionIds;

	public FragmentCursorPagerAdapter(Context context, FragmentManager fm, Cursor cursor) {
		super(fm);
		boolean cursorPresent = cursor != null;
		this.cursor = cursor;
		this.cursorValid = cursorPresent;
		this.context = context;
		// A null cursor leaves the adapter invalid with a count of 0; a non-null cursor must have
		// an _id column or getColumnIndexOrThrow throws.
		this.idColumn = cursorPresent ? cursor.getColumnIndexOrThrow("_id") : -1;
	}

	/**
	* This method will be called when the pager needs a new fragment.
	*/
	public abstract Fragment createFragment(Context context, Cursor cursor);

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Forgets destroyed fragments so the map holds only live ones.
		fragmentPositions.remove(object);
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return this.cursorValid ? this.cursor.getCount() : 0;
	}

	@Override
	public Fragment getItem(int position) {
		if (this.cursorValid) {
			Cursor cursor = this.cursor;
			// The cursor is positioned first so createFragment reads the requested row.
			cursor.moveToPosition(position);
			return this.createFragment(this.context, cursor);
		}
		else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		if (this.cursorValid && this.cursor.moveToPosition(position)) {
			return cursor.getInt(this.idColumn);
		}
		return super.getItemId(position);
	}

	@Override
	public int getItemPosition(Object object) {
		Integer fragmentId = (Integer) fragmentPositions.get(object);
		// Without a recorded id or a positionIds mapping, POSITION_NONE is returned and the pager
		// recreates the fragment.
		if (fragmentId != null && positionIds != null) {
			return positionIds.get(fragmentId, POSITION_NONE);
		}
		else {
			return POSITION_NONE;
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if ( this.cursorValid ) {
			Cursor cursor = this.cursor;

			if ( cursor.moveToPosition(position) ) {
				int valueId = cursor.getInt(this.idColumn);
				Object fragment = super.instantiateItem(container, position);
				fragmentPositions.put(fragment, valueId);
				return fragment;
			}
			else {
				// A position past the cursor's rows is treated as an error rather than yielding no
				// fragment.
				throw new IllegalStateException("couldn't move cursor to position " + position);
			}
		}
		else {
			throw new IllegalStateException("this should only be called when the cursor is valid");
		}
	}
}
