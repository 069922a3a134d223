/*
 * Shows a Playlist as list rows. getCount and getItem read straight from the held playlist, and
 * getView fills a recycled or newly inflated row with a track's title and description, bolding the
 * row at the playlist's current index. setPlaylist swaps the list and asks the attached view to
 * redraw.
 */
package com.mivorio.dev245803.app282511;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** A radio screen's rows: each station's title and description, the current one in bold. */
class PlaylistAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final int rowLayout;
	private Playlist playlist;

	PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayout = rowLayout;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	public int getCount() {
		// A null playlist counts as an empty list, so the view shows no rows until a playlist is
		// set.
		return playlist == null ? 0 : playlist.getCount();
	}

	public AudioItem getItem(int position) {
		return playlist.getItem(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
		AudioItem item = getItem(position);
		TextView title = (TextView) row.findViewById(R.id.audio_title);
		title.setText(item.getTitle());
		// Other rows are set back to normal, because a recycled row may still be bold from the
		// track that was current before.
		title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
		((TextView) row.findViewById(R.id.audio_description)).setText(item.getDescription());
		return row;
	}
}
