package com.ixvato.ysnote.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;
import com.ixvato.ysnote.GCMIntentService;
import com.ixvato.ysnote.app.AppEnvironment;
import com.ixvato.ysnote.utils.NetworkManager;
import com.ixvato.ysnote.utils.VersionManager;
import com.ixvato.ysnote.utils.YsNoteUtils;

/**
 * The launcher entry, opened by a push notification too. It makes the start-up calls and hands on
 * to MainActivity, bringing an open one to the front rather than starting a second.
 */
public class SplashScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Context context = getApplicationContext();
		if (AppEnvironment.getDeviceId(context) == null)
			AppEnvironment.setDeviceId(context, YsNoteUtils.generateDeviceId(context));

		// Without an id the push service is asked for one; GCMIntentService tells the server.
		final String registrationId = GCMRegistrar.getRegistrationId(context);
		if (registrationId.equals("")) {
			GCMRegistrar.register(context, GCMIntentService.SENDER_ID);
		} else if (!GCMRegistrar.isRegisteredOnServer(context)) {
			new Thread() {
				@Override
				public void run() {
					NetworkManager.registerGCM(context, registrationId, true);
				}
			}.start();
		}

		// The stored versions and notice index light the "new" tags when the screens next show.
		VersionManager.checkVersion(context, new VersionManager.OnVersionCheckListener() {
			@Override
			public void onCheckFinished() {
			}
		}, false);
		NetworkManager.checkLatestNotice(context);

		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}
}
