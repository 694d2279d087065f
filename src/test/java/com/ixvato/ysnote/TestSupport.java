/*
 * Shared host-side support for the app tests. It starts the local server and points the app at it,
 * launches the app through its real launcher activity, and taps menu items the way the action bar
 * does. It also lets the main looper and the app's worker threads settle before a test looks at
 * the result. Results are read through Robolectric's shadows, so launch and next depend on
 * activities having been started through the shadowed application.
 */
package com.ixvato.ysnote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebIconDatabase;

import com.ixvato.ysnote.app.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;

import java.io.IOException;
import java.util.Set;
import java.util.function.BooleanSupplier;

import server.AppServer;

/** The host's part in the tests: the launcher, the server, the looper and taps on menu items. */
public final class TestSupport {

	/** Starts the server stand-in on this machine and points the app's settings at it. */
	public static AppServer startServer() throws IOException {
		// The server's addresses are published as ysnote.server and ysnote.store system
		// properties. Code that reads those properties after this call reaches this server.
		AppServer server = new AppServer("1.0").start(0);
		System.setProperty("ysnote.server", server.getUrl());
		System.setProperty("ysnote.store", server.getStoreUrl());
		return server;
	}

	/**
	 * Starts the app as the launcher does, from the manifest's MAIN/LAUNCHER activity, and returns
	 * the start screen it opens. Install-time permissions are granted, as for the app's target SDK.
	 */
	@SuppressWarnings("unchecked")
	public static ActivityController<MainActivity> launch() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		// READ_PHONE_STATE is granted before any activity is built, because start-up code may ask
		// for it.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher class is taken from the manifest's launch intent, so a change of launcher
		// activity needs no test change.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		// The launcher must start its next activity while it is being set up. Otherwise next
		// returns null and MainActivity would be built without an intent.
		return Robolectric.buildActivity(MainActivity.class, next(splash)).setup();
	}

	public static Intent next(Activity activity) {
		// Consumes the start. A second call returns the start after it, or null if there is none.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Taps an action-bar item, as ActionBarSherlock hands it on. */
	public static void clickMenu(Activity activity, int itemId) {
		// Goes through the window's options panel, so the activity's item handler runs with the
		// given id just as it would for a real tap.
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, itemId, 0);
	}

	/**
	 * The device's favicon database, which the host's WebView lacks (Robolectric has no WebView
	 * provider): it opens and keeps nothing, as WebView's own does until a page sends an icon.
	 */
	@Implements(WebIconDatabase.class)
	public static class IconDatabase {
		@Implementation
		protected static WebIconDatabase getInstance() {
			// Every method is a no-op. Pages that ask for icons get no callback, and nothing is
			// written to disk.
			return new WebIconDatabase() {
				public void open(String path) {}
				public void close() {}
				public void removeAllIcons() {}
				public void requestIconForPageUrl(String url, IconListener listener) {}
				public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) {}
				public void retainIconForPageUrl(String url) {}
				public void releaseIconForPageUrl(String url) {}
			};
		}
	}

	/** The options menu as the window builds and prepares it when shown. */
	public static Menu optionsMenu(Activity activity) {
		Menu menu = new RoboMenu(activity);
		// Create, then prepare, in the window's order. The prepare step's null view matches the
		// options panel, which has no custom view.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/**
	 * Does the action, waits for the plain threads it started (the app's own workers) to end, then
	 * runs what they handed the main looper.
	 */
	public static void afterWorkers(Runnable action) throws InterruptedException {
		// A snapshot of the threads that were alive before the action. Only threads started by the
		// action are waited on.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		action.run();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (!before.contains(thread) && thread.getName().startsWith("Thread-"))
				thread.join(10000);
		// Runs what the workers posted to the main looper, after all of them have ended.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; worker threads answer meanwhile. */
	public static void waitFor(BooleanSupplier condition) {
		// A 10-second limit. The looper is idled every 20 ms so that results posted by workers run
		// between checks.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of being swallowed.
				throw new AssertionError(e);
			}
		}
	}
}
