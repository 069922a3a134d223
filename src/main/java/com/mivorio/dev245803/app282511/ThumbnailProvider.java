package com.mivorio.dev245803.app282511;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/** The dashboard's thumbnails: no resource names one per screen, so each row shows the app icon. */
class ThumbnailProvider {
	protected Resources resources;

	ThumbnailProvider(Context context) {
		this.resources = context.getResources();
	}

	Drawable get(int position) {
		return resources.getDrawable(R.drawable.ic_launcher_icon);
	}
}
