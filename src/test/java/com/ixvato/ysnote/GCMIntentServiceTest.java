/*
 * Drives push messaging end to end against the local AppServer. Start-up is expected to register
 * the device with the push service and with the server. Each message is then broadcast to the
 * app's receiver, and the service the receiver starts is built and run by hand, so the test can
 * read the posted notification and the sound it plays. push and deliver must be called in this
 * order: broadcast, idle the looper, then run the started service.
 */
package com.ixvato.ysnote;

import static com.ixvato.ysnote.TestSupport.launch;
import static com.ixvato.ysnote.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;
import com.ixvato.ysnote.app.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;

/** Push: the start-up registration, and messages that become notifications. */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	@Test
	public void startupRegistersAndMessagesNotify() throws Exception {
		// Started before launch so that start-up sends its registration to this server. It is
		// stopped in finally even when an assertion fails.
		AppServer server = TestSupport.startServer();
		try {
			Application app = RuntimeEnvironment.getApplication();
			launch();
			// Runs the service that start-up asked for. Without this call, registration would
			// never finish and the waitFor below would time out.
			deliver();
			waitFor(() -> GCMRegistrar.isRegisteredOnServer(app));
			assertTrue(server.registrations.contains(GCMRegistrar.getRegistrationId(app)));

			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// The first message has both a title and a message, so the message text is expected as
			// the ticker.
			GCMIntentService service = push(app, new Intent().putExtra("title", "Y's Note").putExtra("message", "A new notice"));
			waitFor(() -> shadowOf(nm).size() == 1);
			// The ringer is in normal mode: the sound plays once its sample has loaded.
			ShadowSoundPool sound = shadowOf((SoundPool) ReflectionHelpers.getField(service, "mSoundPool"));
			// The sound waits for its sample to load. Before notifyResourceLoaded it must not have
			// played, and after it the sound must have played.
			assertFalse(sound.wasResourcePlayed(R.raw.push_sound));
			sound.notifyResourceLoaded(R.raw.push_sound, true);
			assertTrue(sound.wasResourcePlayed(R.raw.push_sound));
			Notification notification = shadowOf(nm).getAllNotifications().get(0);
			assertEquals("A new notice", notification.tickerText.toString());
			// The notification's tap intent must open the splash screen, which is the app's normal
			// entry.
			assertEquals(SplashScreenActivity.class.getName(),
					shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

			// A message with no "message" extra. The app is expected to fall back to its gcm_msg
			// string as the ticker.
			push(app, new Intent().putExtra("title", "Y's Note"));
			// Waits until the first listed notification no longer shows the earlier ticker,
			// because the new one is posted by the service on the looper.
			waitFor(() -> !"A new notice".equals(shadowOf(nm).getAllNotifications().get(0).tickerText.toString()));
			assertEquals(app.getString(R.string.gcm_msg), shadowOf(nm).getAllNotifications().get(0).tickerText.toString());
		} finally {
			server.stop();
		}
	}

	/** A message from the push service, through the app's receiver. */
	private static GCMIntentService push(Application app, Intent message) {
		// Addressed to the app's own package with the push service's RECEIVE action, as a real
		// push arrives.
		app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()));
		return deliver();
	}

	/** Runs the service the receiver started, as Android does. */
	private static GCMIntentService deliver() {
		// Idles the looper so the broadcast reaches the receiver, which starts the service.
		// getNextStartedService then consumes that start; if no service was started, started is
		// null.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Goes through create and then onStartCommand with flags 0 and startId 1, as Android does
		// for a first start.
		return Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1).get();
	}
}
