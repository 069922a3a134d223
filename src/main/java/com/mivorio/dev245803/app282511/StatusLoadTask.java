/*
 * Loads a station's status on an AsyncTask. doInBackground fetches the whole status page, decodes
 * it and parses it with ServerStatus. onPostExecute hands the result to the callback on the main
 * thread. Every failure yields ServerStatus.empty(), so a callback that is reached never gets
 * null.
 */
package com.mivorio.dev245803.app282511;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches the status page (/7.html) of the host of a station's stream. */
final class StatusLoadTask extends AsyncTask<String, Void, ServerStatus> implements Cancelable {
	private final StatusCallback callback;

	StatusLoadTask(StatusCallback callback) {
		this.callback = callback;
	}

	@Override
	protected ServerStatus doInBackground(String... streamUrls) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(new URL(streamUrls[0]), "/7.html").openConnection();
			// SHOUTcast answers its status page to browsers only.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0 (com.mivorio.dev245803.app282511)");
			// The connect and read waits are 10 seconds each.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0;) {
				page.write(buffer, 0, n);
			}
			in.close();
			// ISO-8859-1 maps every byte to one character, so no byte sequence can make decoding
			// fail.
			return ServerStatus.parse(page.toString("ISO-8859-1"));
		}
		catch (Exception e) {
			return ServerStatus.empty();
		}
	}

	@Override
	protected void onPostExecute(ServerStatus serverStatus) {
		callback.onStatusLoaded(serverStatus);
	}
}
