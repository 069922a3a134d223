/*
 * Opens the web page screen the way the dashboard does, by clicking row 4 and building
 * Website158884 from the intent that click started. The checks go through ShadowWebView: the page
 * URL taken from its string resource, reload from the refresh item, back stepping through page
 * history before finishing, the progress flag around a page load, and downloads handed to another
 * app. The WebViewClient and DownloadListener are taken from the shadow and called directly, so no
 * page is fetched.
 */
package com.mivorio.dev245803.app282511;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebsiteTest {
	private Website158884 openFromDashboard() {
		MivorioDashboard dashboard = DashboardTest.launch();
		// Position and id are both 4; the activity intent this click starts is then used to build
		// the screen.
		dashboard.getListView().performItemClick(dashboard.getListView().getChildAt(4), 4, 4);
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		return Robolectric.buildActivity(Website158884.class, intent).setup().get();
	}

	private static void pressBack(Website158884 website) {
		// Sends a full press, key down then key up, as a hardware back key would.
		website.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		website.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void loadsThePageReloadsAndStepsBack() {
		Website158884 website = openFromDashboard();
		WebView webView = website.webView;
		ShadowWebView shadow = shadowOf(webView);
		assertEquals(website.getString(R.string.Website158884_webview_content), shadow.getLastLoadedUrl());

		assertTrue(shadowOf(website).clickMenuItem(R.id.refresh));
		assertEquals(1, shadow.getReloadInvocations());

		// With page history, back goes back one page and the activity stays open; with none, the
		// activity finishes.
		shadow.setCanGoBack(true);
		pressBack(website);
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(website.isFinishing());
		shadow.setCanGoBack(false);
		pressBack(website);
		assertTrue(website.isFinishing());
	}

	@Test
	public void showsTheSpinnerWhileLoadingAndHandsDownloadsOn() {
		Website158884 website = openFromDashboard();
		WebView webView = website.webView;
		ShadowWebView shadow = shadowOf(webView);
		shadow.getWebViewClient().onPageStarted(webView, "http://localhost:8765/page/index.html", null);
		assertTrue(website.progressVisible);
		shadow.getWebViewClient().onPageFinished(webView, "http://localhost:8765/page/index.html");
		assertFalse(website.progressVisible);
		assertTrue(website.loaded);

		// Starting a download is expected to launch an ACTION_VIEW activity for the same URL
		// instead of handling the file in the screen.
		shadow.getDownloadListener().onDownloadStart("http://localhost:8765/audio/sample.wav", "", "", "audio/wav", 10);
		Intent view = shadowOf(website).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost:8765/audio/sample.wav", view.getDataString());
	}
}
