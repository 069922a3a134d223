package com.mivorio.dev245803.app282511;

import android.content.Context;
import android.widget.Toast;

/** Shows a feed error as a toast; posted to the main thread. */
final class ErrorPoster implements Runnable {
	private final Context context;
	private final String message;

	ErrorPoster(Context context, String message) {
		this.context = context;
		this.message = message;
	}

	public void run() {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
