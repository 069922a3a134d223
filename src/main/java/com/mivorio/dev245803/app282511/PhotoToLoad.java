package com.mivorio.dev245803.app282511;

import android.widget.ImageView;

/** An ImageView waiting for the thumbnail at a position. */
final class PhotoToLoad {
	final ImageView imageView;
	final int position;

	PhotoToLoad(ImageView imageView, int position) {
		this.imageView = imageView;
		this.position = position;
	}
}
