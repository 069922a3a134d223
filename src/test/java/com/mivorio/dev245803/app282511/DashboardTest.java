/*
 * Launches the app's launcher activity and checks the dashboard list it shows: six entries,
 * subtitle visibility per row, a thumbnail that loads asynchronously, and that tapping the Web
 * Page row starts Website158884. FeedScreenTest also uses launch() to reach the feed screen from
 * the dashboard.
 */
package com.mivorio.dev245803.app282511;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
	static MivorioDashboard launch() {
		Application app = RuntimeEnvironment.getApplication();
		// The activity is built with the package's launch intent, as a launcher would start it.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<MivorioDashboard> controller = Robolectric.buildActivity(MivorioDashboard.class, launcher).setup();
		ListView list = controller.get().getListView();
		// Robolectric does not lay out views by itself, so the list is measured and laid out at
		// 480 by 2000 px to create child views for its rows; getChildAt depends on this.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return controller.get();
	}

	@Test
	public void listsTheSixScreensAndOpensTheWebPage() throws Exception {
		MivorioDashboard dashboard = launch();
		ListView list = dashboard.getListView();
		assertEquals(6, list.getAdapter().getCount());
		View website = list.getChildAt(4);
		assertEquals("Web Page", ((TextView) website.findViewById(R.id.dashboard_title)).getText().toString());
		// A row with no subtitle hides the subtitle view entirely.
		assertEquals(View.GONE, website.findViewById(R.id.dashboard_subtitle).getVisibility());
		View radio = list.getChildAt(0);
		assertEquals("Live stations", ((TextView) radio.findViewById(R.id.dashboard_subtitle)).getText().toString());
		assertEquals(View.VISIBLE, radio.findViewById(R.id.dashboard_subtitle).getVisibility());
		ImageView thumbnail = radio.findViewById(R.id.dashboard_thumbnail);
		// The thumbnail is set from another thread. The loop polls up to 100 times, 20 ms apart
		// (about 2 s), idling the main looper each time so posted results get applied.
		for (int i = 0; i < 100 && thumbnail.getDrawable() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(thumbnail.getDrawable());

		// Position and id 4 select the Web Page row; performItemClick returns true only when a
		// click listener handled the click.
		assertTrue(list.performItemClick(website, 4, 4));
		Intent started = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Website158884.class.getName(), started.getComponent().getClassName());
	}
}
