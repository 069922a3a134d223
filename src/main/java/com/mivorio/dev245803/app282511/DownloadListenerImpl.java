package com.mivorio.dev245803.app282511;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/** Hands a file link that the web view can't show to the app that opens it. */
final class DownloadListenerImpl implements DownloadListener {
    private final Activity activity;

    DownloadListenerImpl(Activity activity) {
        this.activity = activity;
    }

    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        catch (ActivityNotFoundException e) {
        }
    }
}
