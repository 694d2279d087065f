/*
 * Receives push messages through the GCM base service and turns each one into a status-bar
 * notification, with vibration and a sound chosen by the device's ringer mode. The registration
 * callbacks forward the registration id to NetworkManager.registerGCM, with true on registration
 * and false on unregistration. The static SoundPool and sample id are shared by every service
 * instance in the process, so the sound is loaded once.
 */
package com.ixvato.ysnote;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.ixvato.ysnote.app.activity.SplashScreenActivity;
import com.ixvato.ysnote.utils.NetworkManager;

public class GCMIntentService extends GCMBaseIntentService {

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static SoundPool mSoundPool;
	private static int mSound;
	
	public GCMIntentService() {
		super(SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		NetworkManager.registerGCM(context, registrationId, true);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		// The server is told about unregistration only when GCMRegistrar records this device as
		// registered there.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			NetworkManager.registerGCM(context, registrationId, false);
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {

	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle b = intent.getExtras();
		String title = b.getString("title");
		String msg = b.getString("message");
		// A message without a "message" extra still shows the text from the gcm_msg string
		// resource.
		if (msg == null) msg = context.getString(R.string.gcm_msg);
		int icon = R.drawable.ic_launcher;

		AudioManager am;
		am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int ringermode = am.getRingerMode();

		// Silent mode gives neither vibration nor sound, vibrate mode gives a one-second vibration
		// only, and normal mode gives both vibration and sound.
		if (ringermode != AudioManager.RINGER_MODE_SILENT) {

			Vibrator vibe = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			vibe.vibrate(1000);

			if (ringermode == AudioManager.RINGER_MODE_NORMAL) {

				// The pool is created once per process and kept in the static field, so later
				// messages, in later service instances too, reuse the loaded sample. The sample loads
				// asynchronously, so the first message plays it once it is loaded.
				if (mSoundPool == null) {
					mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
					mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
						@Override
						public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
							// Status 0 means the sample loaded successfully, so a failed load
							// plays nothing.
							if (status == 0) soundPool.play(sampleId, 1, 1, 0, 0, 1f);
						}
					});
					mSound = mSoundPool.load(context, R.raw.push_sound, 1);
				} else {
					// Plays the sample id returned by the first load call.
					mSoundPool.play(mSound, 1, 1, 0, 0, 1f);
				}
			}
		}

		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, msg, when);
		Intent notificationIntent = new Intent(context,
				SplashScreenActivity.class);
		notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(context, title, msg, pIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The fixed id 0 makes each message replace the previous notification rather than stack.
		// Auto-cancel removes it once it is tapped.
		notificationManager.notify(0, notification);
	}

	@Override
	public void onError(Context context, String errorId) {

	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}
}
