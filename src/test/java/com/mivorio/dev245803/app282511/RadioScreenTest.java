/*
 * Drives each of the four radio screens through AppHost: open taps dashboard row n, and every test
 * loops n over 0 to 3. The tests check the station list, player control, the now-playing display,
 * shuffle and repeat, sharing, the track info dialog and the remaining menu items. Each call to
 * open replaces host, so player(), text() and idle() always refer to the screen opened last. Time
 * is moved by idling the main looper and then settling the host; only the track info poll sleeps
 * for real.
 */
package com.mivorio.dev245803.app282511;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the four radio screens, each opened from the dashboard as the user does. */
@RunWith(RobolectricTestRunner.class)
public class RadioScreenTest {
	/**
	 * Package prefix used to build the broadcast action, the extra key and the shared preferences
	 * name.
	 */
	static final String P = "com.mivorio.dev245803.app282511.";
	/**
	 * Assigned by open; each open makes a new AppHost, so nothing carries over from an earlier
	 * loop pass.
	 */
	private AppHost host;

	/** Opens radio screen n (0 to 3) from the dashboard's row n. */
	private Activity open(int n) throws Exception {
		host = new AppHost();
		host.launch();
		host.tap(n);
		return host.top();
	}

	/**
	 * The player is kept in host.services under the SoundboardService class name and is read back
	 * as an AudioService.
	 */
	private AudioService player() {
		return (AudioService) host.services.get(SoundboardService.class.getName());
	}

	private String text(int id) {
		return ((TextView) host.top().findViewById(id)).getText().toString();
	}

	/**
	 * Moves the main looper's clock forward so delayed posts, such as the pause blink, fire;
	 * settle then runs whatever they started.
	 */
	private void idle(long millis) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		host.settle();
	}

	/** Lays the station list out 60 px high, less than two rows. */
	private static ListView layOut(Activity radio) {
		ListView list = AppHost.find(radio.getWindow().getDecorView(), ListView.class);
		// Measured and laid out at exactly 480 by 60 so the list has a real size; setSelection and
		// getFirstVisiblePosition then report a scrolled position.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 60);
		return list;
	}

	/** The refresh item's spinner shows in the action bar. */
	private static boolean spinning(View view) {
		// Depth-first search that returns true as soon as any shown, indeterminate ProgressBar
		// turns up anywhere under the view.
		if (view instanceof ProgressBar && ((ProgressBar) view).isIndeterminate() && view.isShown()) return true;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (spinning(((ViewGroup) view).getChildAt(i))) return true;
		}
		return false;
	}

	@Test
	public void theListShowsTheStationsAndRefreshExpandsItAgain() throws Exception {
		for (int n = 0; n < 4; n++) {
			Activity radio = open(n);
			String name = radio.getClass().getSimpleName();
			// Opening the screen loads its own audio cache file.
			assertEquals(name + "_cache.dat", ((AudioCacheService) host.services.get(AudioCacheService.class.getName())).loadedFile);
			String[] titles = radio.getResources().getStringArray(radio.getResources().getIdentifier(name + "_track_titles", "array", radio.getPackageName()));
			ListView list = AppHost.find(radio.getWindow().getDecorView(), ListView.class);
			assertEquals(titles.length, list.getAdapter().getCount());
			assertEquals(titles[1], ((AudioItem) list.getAdapter().getItem(1)).getTitle());
			// Row 1 is expected to point at the /stream path on the local host.
			assertEquals(StandIn.HOST + "/stream", ((AudioItem) list.getAdapter().getItem(1)).getUri());

			assertTrue(shadowOf(radio).clickMenuItem(R.id.refresh));
			// Refresh must start a service whose action ends in PlaylistManager.action.EXPAND and
			// show the spinner at once; the spinner goes away only after the host settles.
			assertTrue(shadowOf(radio.getApplication()).peekNextStartedService().getAction().endsWith("PlaylistManager.action.EXPAND"));
			assertTrue(spinning(radio.getWindow().getDecorView()));
			host.settle();
			assertFalse(spinning(radio.getWindow().getDecorView()));
		}
	}

	@Test
	public void theButtonsAndRowsDriveThePlayer() throws Exception {
		for (int n = 0; n < 4; n++) {
			Activity radio = open(n);
			// Tapping row 1 on the radio screen starts playing that row, so the current index
			// becomes 1.
			host.tap(1);
			assertEquals(PlaybackState.Playing, player().getState());
			assertEquals(1, player().getPlaylist().getCurrentIndex());
			host.click("pause");
			assertEquals(PlaybackState.Paused, player().getState());
			host.click("play");
			assertEquals(PlaybackState.Playing, player().getState());
			host.click("next");
			// Next from 1 expects index 2 modulo the track count. A two-track list therefore wraps
			// to 0, and prev returns to 1 in either case.
			assertEquals(2 % player().getPlaylist().getCount(), player().getPlaylist().getCurrentIndex());
			host.click("prev");
			assertEquals(1, player().getPlaylist().getCurrentIndex());
			host.click("stop");
			assertEquals(PlaybackState.Stopped, player().getState());
			host.click("play");
			assertEquals(PlaybackState.Playing, player().getState());
			// Stop is checked twice, once through the button and once through the options menu.
			host.menu("stop");
			assertEquals(PlaybackState.Stopped, player().getState());
		}
	}

	@Test
	public void nowPlayingCountsBlinksWhilePausedAndShowsErrors() throws Exception {
		for (int n = 0; n < 4; n++) {
			Activity radio = open(n);
			host.tap(0);
			assertEquals("Listening to Stand-in Stream", text(R.id.track_title));
			// After idling 2.1 s, the elapsed-time display is expected to read 0:02.
			idle(2100);
			assertEquals("0:02", text(R.id.time_current));
			host.click("pause");
			View time = radio.findViewById(R.id.time_current);
			// While paused, the time view's visibility must differ between two checkpoints 500 ms
			// apart.
			idle(500);
			int first = time.getVisibility();
			idle(500);
			assertTrue(first != time.getVisibility());
			// An error broadcast carrying a message extra replaces the track title with that
			// message.
			radio.sendBroadcast(new Intent(P + "broadcast.ERROR").putExtra(P + "extra.ERROR_MESSAGE", "Stream refused"));
			host.settle();
			assertEquals("Stream refused", text(R.id.track_title));
			// Leaving the screen stops the blink.
			host.back();
			// After back, the visibility must stay fixed for 1.5 s, three times the gap that
			// showed a change above.
			int left = time.getVisibility();
			idle(1500);
			assertEquals(left, time.getVisibility());
		}
	}

	@Test
	public void shuffleAndRepeatCycleAndAreSaved() throws Exception {
		for (int n = 0; n < 4; n++) {
			Activity radio = open(n);
			host.tap(0);
			// The shuffle box toggles the mode and shows a toast. The menu item then saves the
			// choice under PLAYLIST_MODE in the AudioActivity preferences.
			host.click("indicator_shuffle_box");
			assertEquals(PlaylistMode.SHUFFLE, player().getPlaylist().getPlaylistMode());
			assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
			host.click("indicator_shuffle_box");
			assertEquals(PlaylistMode.SEQUENTIAL, player().getPlaylist().getPlaylistMode());
			host.menu("shuffle_mode_on");
			assertEquals("SHUFFLE", radio.getSharedPreferences(P + "AudioActivity", Context.MODE_PRIVATE).getString("PLAYLIST_MODE", ""));
			host.menu("shuffle_mode_off");
			// Starting from OFF, each click on the repeat box steps OFF to ONE_TRACK to ALL_TRACKS
			// and back to OFF, saving the enum name under REPEAT_MODE each time.
			for (RepeatMode expected : new RepeatMode[] { RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF }) {
				host.click("indicator_repeat_box");
				assertEquals(expected, player().getPlaylist().getRepeatMode());
				assertEquals(expected.name(), radio.getSharedPreferences(P + "AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", ""));
			}
			host.menu("repeat_mode_all");
			assertEquals(RepeatMode.ALL_TRACKS, player().getPlaylist().getRepeatMode());
		}
	}

	@Test
	public void shareSendsWhatIsPlaying() throws Exception {
		for (int n = 0; n < 4; n++) {
			open(n);
			host.tap(0);
			assertTrue(host.context(0, "Share"));
			// The last intent handed on may be a chooser wrapping the send intent, so it is
			// unwrapped through EXTRA_INTENT before the checks.
			Intent shared = host.handedOn.get(host.handedOn.size() - 1);
			if (Intent.ACTION_CHOOSER.equals(shared.getAction())) {
				shared = shared.getParcelableExtra(Intent.EXTRA_INTENT);
			}
			assertEquals(Intent.ACTION_SEND, shared.getAction());
			assertEquals("text/plain", shared.getType());
			assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT), shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to Stand-in Stream"));
		}
	}

	@Test
	public void trackInfoShowsTheStationsStatusAndSurvivesRotation() throws Exception {
		for (int n = 0; n < 4; n++) {
			open(n);
			assertTrue(host.context(0, "Track info"));
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The dialog's content arrives later, so the test polls up to 100 times at 20 ms each,
			// about two seconds, until the shoutcast_text view appears.
			for (int i = 0; i < 100 && dialog.findViewById(R.id.shoutcast_text) == null; i++) {
				Thread.sleep(20);
				host.settle();
				dialog = ShadowDialog.getLatestDialog();
			}
			assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("Status: online"));
			// Recreating the activity must bring the dialog back showing, still holding the status
			// it loaded, including the max listener count.
			host.stack.peek().recreate();
			host.settle();
			dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("Max Listeners: 32"));
		}
	}

	@Test
	public void theOtherMenuItemsVolumeKeysAndListPosition() throws Exception {
		for (int n = 0; n < 4; n++) {
			Activity radio = open(n);
			host.menu("goto_current_track");
			// With nothing played yet, goto_current_track answers with the no-current-track toast.
			assertEquals(radio.getString(R.string.no_current_track_available), ShadowToast.getTextOfLatestToast());
			host.menu("about");
			assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Version 1.0"));
			assertEquals(AudioManager.STREAM_MUSIC, radio.getVolumeControlStream());
			layOut(radio).setSelection(1);
			assertEquals(1, layOut(radio).getFirstVisiblePosition());
			host.stack.peek().recreate();
			host.settle();
			// The list is laid out again after recreate so it has a size; row 1 is expected to
			// still be the first visible row.
			assertEquals(1, layOut(host.top()).getFirstVisiblePosition());
		}
	}
}
