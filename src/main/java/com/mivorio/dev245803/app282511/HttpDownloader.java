package com.mivorio.dev245803.app282511;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/** Fetches a file over HTTP into a local file, reporting progress to its DownloadTask. */
final class HttpDownloader {
	private static final int BUFFER_SIZE = 8192;

	/** An open connection with a 2xx answer; anything else throws. */
	static HttpURLConnection connect(String url, String accept, String userAgent, int connectMillis, int readMillis) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(connectMillis);
		connection.setReadTimeout(readMillis);
		if (accept != null) {
			connection.setRequestProperty("Accept", accept);
		}
		if (userAgent != null) {
			connection.setRequestProperty("User-Agent", userAgent);
		}
		int code = connection.getResponseCode();
		if (code < 200 || code > 299) {
			connection.disconnect();
			throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + url);
		}
		return connection;
	}

	/** The answer's MIME type, without its parameters, is one of the given ones. */
	static boolean isUnacceptableContentType(HttpURLConnection connection, Collection<String> mimeTypes) {
		String type = connection.getContentType();
		if (type == null) {
			return false;
		}
		int parameters = type.indexOf(';');
		return mimeTypes.contains((parameters < 0 ? type : type.substring(0, parameters)).trim().toLowerCase());
	}

	/** Writes the body to file; a cancelled task stops it and leaves no partial file. */
	static void download(HttpURLConnection connection, File file, DownloadTask task) throws IOException {
		long total = connection.getContentLength();
		InputStream in = connection.getInputStream();
		OutputStream out = new FileOutputStream(file);
		long done = 0;
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			for (int n; !task.cancelled && (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
				done += n;
				task.onProgress(done, total);
			}
		}
		finally {
			out.close();
			in.close();
			connection.disconnect();
			if (task.cancelled) {
				file.delete();
			}
		}
	}
}
