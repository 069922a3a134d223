package com.mivorio.dev245803.app282511;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder keeps references to children views to avoid unneccessary calls
 * to findViewById() on each row.
 * 
 */
final class ViewHolder {
	/**
	 * A field stays null when the row layout lacks the matching id; getView checks each one before
	 * use.
	 */
	TextView title = null;
	TextView subtitle = null;
	ImageView thumbnail = null;
	int position = 0;
}
