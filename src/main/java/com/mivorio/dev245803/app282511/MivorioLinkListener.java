/*
 * Opens the URL in the developer_url string in whichever app handles web links when its view is
 * clicked.
 */
package com.mivorio.dev245803.app282511;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Opens the developer's site from the About dialog's logo and banner. */
final class MivorioLinkListener implements View.OnClickListener {
	private final Context context;

	MivorioLinkListener(Context context) {
		this.context = context;
	}

	public void onClick(View view) {
		// With no app able to view the link, the click does nothing instead of crashing the app.
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.developer_url))));
		}
		catch (ActivityNotFoundException e) {
		}
	}
}
