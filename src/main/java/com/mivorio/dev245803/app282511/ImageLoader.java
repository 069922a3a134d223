package com.mivorio.dev245803.app282511;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Loads thumbnails by position on a background thread, caches them, and sets each on its
 * ImageView on the main thread if the view still waits for that position.
 */
final class ImageLoader {
	/** Thumbnails by position. */
	static final class Cache {
		private final ConcurrentHashMap<Integer, Drawable> drawables = new ConcurrentHashMap<Integer, Drawable>();

		boolean contains(int position) {
			return drawables.containsKey(position);
		}

		Drawable get(int position) {
			return drawables.get(position);
		}

		void put(int position, Drawable drawable) {
			drawables.put(position, drawable);
		}

		void clear() {
			drawables.clear();
		}
	}

	final Cache cache = new Cache();
	final BlockingQueue<LoadRequest> queue = new LinkedBlockingQueue<LoadRequest>();
	private final ThumbnailProvider provider;
	private final Handler handler;
	final Runnable loaderRunnable = new Runnable() {
		public void run() {
			try {
				while (!Thread.interrupted()) {
					final LoadRequest request = queue.take();
					final Drawable drawable = provider.get(request.position);
					if (drawable != null) {
						cache.put(request.position, drawable);
					}
					handler.post(new Runnable() {
						public void run() {
							Object tag = request.target.imageView.getTag();
							if (drawable != null && tag != null && tag.equals(request.position)) {
								request.target.imageView.setImageDrawable(drawable);
								request.target.imageView.setTag(null);
							}
						}
					});
				}
			}
			catch (InterruptedException e) {
			}
		}
	};
	Thread loaderThread = new Thread(loaderRunnable);

	ImageLoader(ThumbnailProvider provider, Context context) {
		this.provider = provider;
		this.handler = new Handler(context.getMainLooper());
	}

	/** Shows the thumbnail for key on imageView: from the cache, or once the loader has it. */
	void display(ImageView imageView, int key) {
		imageView.setTag(key);
		if (cache.contains(key)) {
			imageView.setImageDrawable(cache.get(key));
			imageView.setTag(null);
			return;
		}
		imageView.setImageDrawable(null);
		LoadRequest request = new LoadRequest(this);
		request.position = key;
		request.target = new PhotoToLoad(imageView, key);
		queue.add(request);
		if (loaderThread.getState() == Thread.State.NEW) {
			loaderThread.start();
		}
		else if (loaderThread.getState() == Thread.State.TERMINATED) {
			loaderThread = new Thread(loaderRunnable);
			loaderThread.start();
		}
	}

	/** Thumbnails cached for the old resources (another density or theme) are dropped. */
	void setResources(Resources resources) {
		if (provider.resources != resources) {
			provider.resources = resources;
			cache.clear();
		}
	}

	void release() {
		loaderThread.interrupt();
		queue.clear();
		cache.clear();
	}
}
