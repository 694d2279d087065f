/*
 * Hosts a voice recording screen: it sets up the action bar with the home icon, inflates its own
 * options menu and places one YsVoiceRecordFragment into the container. The fragment is created
 * only on first launch, not when the activity is recreated.
 */
package com.ixvato.ysnote.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.activitybase.SherlockFragmentActivityBase;
import com.ixvato.ysnote.app.fragment.YsVoiceRecordFragment;

public class VoiceRecordActivity extends SherlockFragmentActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializeActionBar(null, R.drawable.ys_bar_home_selector);
		setContentView(R.layout.activity_voice_record_frame);
		// On recreation the fragment manager restores the existing fragment, so creating another
		// here would put a duplicate on screen.
		if (savedInstanceState == null) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			YsVoiceRecordFragment fragment = new YsVoiceRecordFragment();
			fragmentTransaction.replace(R.id.container, fragment);
			fragmentTransaction.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_voice_record, menu);
		return true;
	}

	@Override
	protected void saveOrLoadProperties(boolean bSave, Bundle bundle) {

	}

}
