package com.mivorio.dev245803.app282511;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockListActivity;

import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the host's part that Android does on a device, and no more: starts the app's launcher
 * activity, starts each activity that the app asks for, and hands it the taps, menu items and Back
 * presses named in -Dsteps (comma-separated: tap:N, menu:ID, back), and runs the services that
 * the app starts, printing what each screen shows. The stand-in host serves the addresses. Run: mvn test -Dtest=AppHost -Dsteps=tap:4,menu:about
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();

	@Test
	public void run() throws Exception {
		StandIn.start();
		Application app = RuntimeEnvironment.getApplication();
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		show("start");
		for (String step : System.getProperty("steps", "").split(",")) {
			if (step.isEmpty()) continue;
			Activity top = stack.peek().get();
			if (step.startsWith("tap:")) {
				int position = Integer.parseInt(step.substring(4));
				ListView list = find(top.getWindow().getDecorView(), ListView.class);
				list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
			}
			else if (step.startsWith("menu:")) {
				int id = app.getResources().getIdentifier(step.substring(5), "id", app.getPackageName());
				System.out.println("menu item handled: " + shadowOf(top).clickMenuItem(id));
			}
			else if (step.equals("back")) {
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
			shadowOf(Looper.getMainLooper()).idle();
			for (boolean more = true; more;) {
				more = false;
				Intent next;
				while ((next = shadowOf(app).getNextStartedService()) != null) {
					runService(next);
					more = true;
				}
				while ((next = shadowOf(app).getNextStartedActivity()) != null) {
					ComponentName component = next.getComponent();
					if (component != null && component.getPackageName().equals(app.getPackageName())) {
						start(next);
						more = true;
					}
					else {
						System.out.println("handed to another app: " + next);
					}
				}
			}
			if (top.isFinishing() && stack.peek().get() == top) {
				stack.pop().pause().stop().destroy();
				if (!stack.isEmpty()) stack.peek().restart().start().resume();
			}
			show(step);
		}
	}

	/** Starts the service as the host does; an IntentService's worker thread is waited for. */
	@SuppressWarnings("unchecked")
	private static void runService(Intent intent) throws Exception {
		Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create();
		if (service.get() instanceof IntentService) {
			PlaylistManagerTest.send((IntentService) service.get(), intent);
		}
		else {
			service.startCommand(0, 1);
		}
		System.out.println("ran service " + type.getSimpleName() + " " + intent.getExtras());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent) throws Exception {
		if (!stack.isEmpty()) stack.peek().pause().stop();
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		stack.push(Robolectric.buildActivity(type, intent).setup());
	}

	private void show(String step) {
		System.out.println("== after " + step);
		if (stack.isEmpty()) {
			System.out.println("the app has closed");
			return;
		}
		Activity top = stack.peek().get();
		CharSequence title = top instanceof SherlockActivity ? ((SherlockActivity) top).getSupportActionBar().getTitle()
			: top instanceof SherlockListActivity ? ((SherlockListActivity) top).getSupportActionBar().getTitle() : top.getTitle();
		System.out.println("screen: " + top.getClass().getSimpleName() + " \"" + title + "\"");
		ListView list = find(top.getWindow().getDecorView(), ListView.class);
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			System.out.println("  row " + i + ": " + texts(list.getAdapter().getView(i, null, list)));
		}
		View root = top.getWindow().getDecorView();
		WebView web = find(root, WebView.class);
		if (web != null) System.out.println("  web page: " + shadowOf(web).getLastLoadedUrl() + ", reloads: " + shadowOf(web).getReloadInvocations());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) System.out.println("  dialog: " + texts(dialog.getWindow().getDecorView()));
		if (ShadowToast.getTextOfLatestToast() != null) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
	}

	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) return "";
		if (view instanceof TextView) return "[" + ((TextView) view).getText() + "]";
		StringBuilder out = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out.toString();
	}

	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}
}
