/*
 * Supplies dashboard rows whose titles and subtitles come from two string-array resources, with
 * thumbnails from an ImageLoader. getView reuses row views through a ViewHolder kept in the view
 * tag and binds the text. It then either sets a cached thumbnail or queues a LoadRequest and makes
 * sure the loader thread runs. The row position serves as item id, cache key and request key.
 * release frees the styled attributes and the loader.
 */
package com.mivorio.dev245803.app282511;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class DashboardAdapter extends BaseAdapter {
	private final Context context;
	protected int rowLayout;
	protected int titleId;
	protected int subtitleId;
	protected int thumbnailId;
	protected final LayoutInflater inflater;
	private String[] titles;
	private String[] subtitles;
	private int accentColor;

	private TypedArray styledAttrs;
	private ImageLoader imageLoader = null;
	private Bitmap placeholder = null;

	public DashboardAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.rowLayout = R.layout.mivorio_dashboard_list_row;
		this.thumbnailId = R.id.dashboard_thumbnail;
		this.titleId = R.id.dashboard_title;
		this.subtitleId = R.id.dashboard_subtitle;
		Resources res = this.context.getResources();
		if (res != null) {
			this.titles = res.getStringArray(R.array.activity_titles);
			this.subtitles = res.getStringArray(R.array.activity_subtitles);
			this.imageLoader = new ImageLoader(new ThumbnailProvider(this.context), this.context);
			try {
				this.accentColor = res.getColor(R.color.secondary_color);
			}
			catch (Resources.NotFoundException ex) {
				// Falls back to a fixed color when the color resource is missing.
				this.accentColor = 0xFF0084C1;
			}
		}
		else {
			this.accentColor = 0xFF0084C1;
		}
	}

	public final void release() {
		if (styledAttrs != null) {
			styledAttrs.recycle();
		}
		if (this.imageLoader != null) {
			this.imageLoader.release();
		}
	}

	public final void refreshResources(Context context) {
		if (context != null && this.imageLoader != null) {
			Resources resources = context.getResources();
			if (resources != null) {
				this.imageLoader.setResources(resources);
			}
		}
	}

	@Override
	public int getCount() {
		// The titles array sets the row count; getView also reads subtitles by the same position,
		// so that array needs at least as many entries.
		return titles.length;
	}

	public Object getItem(int position) {
		// Rows are bound by position only, so no item object is exposed.
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		// Ids stay stable because each id is its position in fixed resource arrays.
		return true;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unnecessary calls
		// to findViewById() on each row.
		ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
		// to re-inflate it. We only inflate a new View when the convertView supplied
		// by ListView is null.
		if (convertView == null) {
			convertView = inflater.inflate(rowLayout, parent, false);
			if (convertView != null) {
				// Creates a ViewHolder and store references to the three children views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(titleId);
				holder.subtitle = (TextView) convertView.findViewById(subtitleId);
				holder.thumbnail = (ImageView) convertView.findViewById(thumbnailId);

				// Bind the data efficiently with the holder.
				convertView.setTag(holder);
			}
		}

		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
			if (holder != null) {
				if (holder.thumbnail != null) {
					PhotoToLoad photoToLoad = new PhotoToLoad(holder.thumbnail, position);
					// The position tag marks the view as waiting for that row's image; it is
					// cleared below once a cached drawable is set.
					holder.thumbnail.setTag(position);
					ImageLoader loader = this.imageLoader;
					Drawable bitmapToSet = null;
					if (loader.cache.contains(position)) {
						bitmapToSet = loader.cache.get(position);
					}
					if (bitmapToSet == null) {
						// Not cached yet: queue the thumbnail and make sure the loader thread runs
						LoadRequest request = new LoadRequest(loader);
						request.position = position;
						request.target = photoToLoad;
						loader.queue.add(request);
						// The loader thread starts on the first cache miss. A terminated Thread
						// cannot be restarted, so a new one is built around the same runnable.
						if (loader.loaderThread.getState() == Thread.State.NEW) {
							loader.loaderThread.start();
						}
						else if (loader.loaderThread.getState() == Thread.State.TERMINATED) {
							loader.loaderThread = new Thread(loader.loaderRunnable);
							loader.loaderThread.start();
						}
					}
					if (bitmapToSet != null) {
						holder.thumbnail.setImageDrawable(bitmapToSet);
						holder.thumbnail.setTag(null);
					}
					else {
						// Clears an image left on a recycled row while its own thumbnail loads.
						holder.thumbnail.setImageBitmap(null);
					}
				}
				if (holder.subtitle != null) {
					String subtitle = subtitles[position];
					holder.subtitle.setText(subtitle);
					// Visibility is set both ways on each bind because a recycled row keeps the
					// state of its previous row.
					if (subtitle.equals("")) {
						holder.subtitle.setVisibility(View.GONE);
					}
					else {
						holder.subtitle.setVisibility(View.VISIBLE);
					}
				}
				if (holder.title != null) {
					holder.title.setText(titles[position]);
				}
			}
		}

		return convertView;
	}
}
