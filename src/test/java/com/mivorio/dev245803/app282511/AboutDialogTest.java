/*
 * Robolectric tests for the About dialog. It must open from the dashboard's menu and from the web
 * page screen that dashboard row 4 starts. Each time it shows the title, version and developer
 * text, and tapping the logo must start an activity for developer_url.
 */
package com.mivorio.dev245803.app282511;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {
	private static void assertAboutOpens(Activity activity) {
		// clickMenuItem returns whether the activity handled the item, so an unhandled About item
		// fails here.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.about));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("About Mivorio Radio", shadowOf(dialog).getTitle().toString());
		assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
		TextView developer = dialog.findViewById(R.id.app_developer);
		assertEquals("Developed by Mivorio", developer.getText().toString());
		dialog.findViewById(R.id.mivorio_logo).performClick();
		// Robolectric records started activities instead of running them, so the logo's intent is
		// read back and its data compared.
		Intent site = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(activity.getString(R.string.developer_url), site.getDataString());
	}

	@Test
	public void opensFromTheDashboardAndTheWebPage() {
		MivorioDashboard dashboard = DashboardTest.launch();
		assertAboutOpens(dashboard);
		// Row 4 is taken to start Website158884. The recorded intent is then used to build and set
		// up that activity for the second check.
		dashboard.getListView().performItemClick(dashboard.getListView().getChildAt(4), 4, 4);
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		assertAboutOpens(Robolectric.buildActivity(Website158884.class, intent).setup().get());
	}
}
