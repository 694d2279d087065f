package com.ixvato.ysnote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Window;

import com.ixvato.ysnote.app.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import server.AppServer;

/** The host's part in the tests: the launcher, the server, the looper and taps on menu items. */
public final class TestSupport {

	/** Starts the server stand-in on this machine and points the app's settings at it. */
	public static AppServer startServer() throws IOException {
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
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		return Robolectric.buildActivity(MainActivity.class, next(splash)).setup();
	}

	public static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Taps an action-bar item, as ActionBarSherlock hands it on. */
	public static void clickMenu(Activity activity, int itemId) {
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, itemId, 0);
	}

	/** Runs the main looper until the condition holds; worker threads answer meanwhile. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
