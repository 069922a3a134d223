/*
 * Drives the app from run(). launch() creates both services once, registers their binders, starts
 * the launcher activity and settles. Each step then acts on the top of the activity stack and
 * settles again, and show() prints the result. settle() is the one place where recorded service
 * starts, activity starts and finished activities are acted on, so every action ends by calling
 * it. Services are kept by class name in services, so bound and started uses share one instance.
 * Besides tap, menu and back, the steps click:ID, context:N:TITLE and wait:MS are accepted.
 */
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockListActivity;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the host's part that Android does on a device, and no more: starts the app's launcher
 * activity, starts each activity and service that the app asks for (one instance of each
 * service, handed every intent meant for it; an IntentService's worker is waited for), binds the
 * services the app binds, and hands the screens the taps, menu items and Back presses named in
 * -Dsteps (comma-separated: tap:N, menu:ID, back), printing what each screen shows. The stand-in
 * host serves the addresses. Run: mvn test -Dtest=AppHost -Dsteps=tap:4,menu:about
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The head is the visible activity. start() pushes onto it and settle() pops when the head
	 * finishes.
	 */
	final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();
	/**
	 * Keyed by service class name, so each service is built and created once and every later
	 * intent reaches that same instance.
	 */
	final Map<String, Service> services = new HashMap<String, Service>();
	/**
	 * Intents for other packages, or with no component, kept in the order they were started.
	 */
	final List<Intent> handedOn = new ArrayList<Intent>();
	/**
	 * settle() compares recorded starts with these two intents through filterEquals so that
	 * bindings are not run as starts.
	 */
	private final Intent playerBinding = new Intent("com.mivorio.dev245803.app282511.audio.action.START").setPackage(app.getPackageName());
	private final Intent cacheBinding = new Intent(app, AudioCacheService.class);

	@Test
	public void run() throws Exception {
		launch();
		show("start");
		// With no steps property, split yields one empty string, which matches no branch and is
		// not shown. An unrecognised non-empty step does nothing but is still shown.
		for (String step : System.getProperty("steps", "").split(",")) {
			if (step.startsWith("tap:")) {
				tap(Integer.parseInt(step.substring(4)));
			}
			else if (step.startsWith("menu:")) {
				System.out.println("menu item handled: " + menu(step.substring(5)));
			}
			else if (step.equals("back")) {
				back();
			}
			else if (step.startsWith("click:")) {
				click(step.substring(6));
			}
			else if (step.startsWith("context:")) {
				// The limit of 3 keeps colons inside the title, e.g. "context:2:Set as ringtone"
				// gives position 2 and title "Set as ringtone". Titles cannot contain commas,
				// since steps are split on them.
				String[] parts = step.split(":", 3);
				System.out.println("context item handled: " + context(Integer.parseInt(parts[1]), parts[2]));
			}
			else if (step.startsWith("wait:")) {
				// Advances the main looper's clock by the given milliseconds, running delayed
				// tasks that fall due, then settles what they started.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(step.substring(5))));
				settle();
			}
			if (!step.isEmpty()) {
				show(step);
			}
		}
	}

	Activity launch() throws Exception {
		StandIn.start();
		// The stations' streams and files play as one-minute tracks.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The services are created before binding, so the binders handed to the app belong to the
		// same instances that later receive start intents.
		Service player = service(SoundboardService.class.getName(), null);
		Service cache = service(AudioCacheService.class.getName(), null);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SoundboardService.class), player.onBind(null));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cacheBinding, cacheBinding.getComponent(), cache.onBind(null));
		// The launcher intent comes from the manifest and names its component, which start()
		// needs.
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		settle();
		return top();
	}

	Activity top() {
		return stack.peek().get();
	}

	void tap(int position) throws Exception {
		ListView list = find(top().getWindow().getDecorView(), ListView.class);
		// A fresh row view is built from the adapter rather than taken from laid-out children, so
		// any position in the adapter can be tapped.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		settle();
	}

	boolean menu(String id) throws Exception {
		// The ID is a resource name such as "about"; getIdentifier returns 0 for an unknown name.
		boolean handled = shadowOf(top()).clickMenuItem(app.getResources().getIdentifier(id, "id", app.getPackageName()));
		settle();
		return handled;
	}

	void click(String id) throws Exception {
		top().findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName())).performClick();
		settle();
	}

	/** Long-presses list row position and picks the context menu item with that title. */
	boolean context(int position, String title) throws Exception {
		ListView list = find(top().getWindow().getDecorView(), ListView.class);
		View row = list.getAdapter().getView(position, null, list);
		// Builds the context menu directly and fills it as a long-press would. The first item
		// whose title matches exactly is selected; with no match the method returns false.
		ContextMenuBuilder menu = new ContextMenuBuilder(top());
		top().onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(row, position, position));
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle().toString())) {
				boolean handled = top().onContextItemSelected(menu.getItem(i));
				settle();
				return handled;
			}
		}
		return false;
	}

	void back() throws Exception {
		Activity top = top();
		// Both key down and key up are sent because an Activity acts on Back at key up.
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** Runs what the app asked the host for until nothing is left: services, activities, a finished activity. */
	void settle() throws Exception {
		// Repeats until a whole pass finds nothing to do, since a started service or activity can
		// itself start more.
		for (boolean more = true; more;) {
			// Posted work runs first so that the starts it makes are recorded before they are
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			more = false;
			Intent next;
			while ((next = shadowOf(app).getNextStartedService()) != null) {
				// Robolectric lists a binding with the started services; a binding starts nothing.
				if (!next.filterEquals(playerBinding) && !next.filterEquals(cacheBinding)) {
					runService(next);
					more = true;
				}
			}
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				ComponentName component = next.getComponent();
				// Only explicit intents into this package are started here; everything else is
				// recorded in handedOn.
				if (component != null && component.getPackageName().equals(app.getPackageName())) {
					start(next);
					more = true;
				}
				else {
					handedOn.add(next);
					System.out.println("handed to another app: " + next);
				}
			}
			// A finishing top is taken through pause, stop and destroy, and the activity below is
			// restarted and resumed. That is one per pass, and the loop runs again.
			if (!stack.isEmpty() && top().isFinishing()) {
				stack.pop().pause().stop().destroy();
				if (!stack.isEmpty()) stack.peek().restart().start().resume();
				more = true;
			}
		}
	}

	private Service service(String name, Intent intent) throws Exception {
		Service service = services.get(name);
		if (service == null) {
			// The first intent for a class is the one the service is built with; create runs only
			// that once.
			service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
			services.put(name, service);
		}
		return service;
	}

	/** Hands the intent to its service's onStartCommand; an IntentService's worker thread is waited for. */
	private void runService(Intent intent) throws Exception {
		// An explicit component names the class directly. Otherwise the package manager resolves
		// the intent, e.g. an action intent limited with setPackage.
		String name = intent.getComponent() != null ? intent.getComponent().getClassName()
			: app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
		Service service = service(name, intent);
		if (service instanceof IntentService) {
			PlaylistManagerTest.send((IntentService) service, intent);
		}
		else {
			// Every call passes flags 0 and start ID 1.
			service.onStartCommand(intent, 0, 1);
		}
		System.out.println("ran service " + service.getClass().getSimpleName() + " " + intent.getAction() + " " + intent.getExtras());
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent) throws Exception {
		// The previous top is paused and stopped but not destroyed, so a Back press can bring it
		// back.
		if (!stack.isEmpty()) stack.peek().pause().stop();
		// The intent must name a component. settle() only passes intents that do, and so does the
		// launcher intent.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the new activity through create, start, resume and becoming visible.
		stack.push(Robolectric.buildActivity(type, intent).setup());
	}

	void show(String step) {
		System.out.println("== after " + step);
		if (stack.isEmpty()) {
			System.out.println("the app has closed");
			return;
		}
		Activity top = top();
		// Sherlock activities keep their title in the support action bar rather than in the
		// window.
		CharSequence title = top instanceof SherlockActivity ? ((SherlockActivity) top).getSupportActionBar().getTitle()
			: top instanceof SherlockListActivity ? ((SherlockListActivity) top).getSupportActionBar().getTitle() : top.getTitle();
		System.out.println("screen: " + top.getClass().getSimpleName() + " \"" + title + "\"");
		View root = top.getWindow().getDecorView();
		ListView list = find(root, ListView.class);
		// Every row in the adapter is built and printed, not only those laid out on screen.
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			System.out.println("  row " + i + ": " + texts(list.getAdapter().getView(i, null, list)));
		}
		WebView web = find(root, WebView.class);
		if (web != null) System.out.println("  web page: " + shadowOf(web).getLastLoadedUrl() + ", reloads: " + shadowOf(web).getReloadInvocations());
		View controls = root.findViewById(R.id.track_title);
		// The parent of track_title is printed as a whole, so every visible text beside the title
		// shows too.
		if (controls != null) System.out.println("  now playing: " + texts((View) controls.getParent()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) System.out.println("  dialog: " + texts(dialog.getWindow().getDecorView()));
		if (ShadowToast.getTextOfLatestToast() != null) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Walks the tree depth first and concatenates the bracketed text of each visible TextView,
	 * buttons included. A hidden view hides its whole subtree; for example, a title "Song" and a
	 * time "1:15" give "[Song][1:15]".
	 */
	static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) return "";
		if (view instanceof TextView) return "[" + ((TextView) view).getText() + "]";
		StringBuilder out = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out.toString();
	}

	/**
	 * Preorder depth-first search that returns the first view of the type, the root included, or
	 * null when none matches.
	 */
	static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}
}
