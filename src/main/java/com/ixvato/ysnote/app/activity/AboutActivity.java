/*
 * Shows an about screen with the installed and latest version numbers, a link to this app's store
 * page and a link to the license screen. On creation, the layout is set and views are wired before
 * the base class onCreate runs. If the network check passes, a version check is started, and its
 * listener refreshes the version labels and update button when it finishes. The update button is
 * enabled only when the two version strings differ.
 */
package com.ixvato.ysnote.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.AppEnvironment;
import com.ixvato.ysnote.app.activitybase.SherlockFragmentActivityBase;
import com.ixvato.ysnote.utils.NetworkManager;
import com.ixvato.ysnote.utils.VersionManager;

public class AboutActivity extends SherlockFragmentActivityBase implements View.OnClickListener {
	
	/*****************************************************
	 * member variables
	 *****************************************************/
	private TextView mTvUpdate;
	private TextView mTvLicense;
	private TextView mTvCurrentVersion;
	private TextView mTvLatestVersion;
	
	/*****************************************************
	 * Method of Activity
	 *****************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about);
		
		final Bundle bundle = getIntent().getExtras();
		initializeView(bundle);
		
		initializeActionBar(getResources().getString(R.string.about), R.drawable.ys_bar_more_selector);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void saveOrLoadProperties(boolean bSave, Bundle bundle) {
		// Do nothing
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both the home icon and the OK item close the screen; any other id goes to the base
		// class.
		switch (item.getItemId()) {
			// Press action bar icon
			case android.R.id.home:
				// Close this screen
            	finish();
				
				return true;
			// Press item "OK"
			case R.id.ok:
				// Close this screen
            	finish();
				
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Returns true without inflating any menu items.
	 */
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		// Do nothing
		
		return true;
	}

	/*****************************************************
	 * private methods
	 *****************************************************/
	private void initializeView(Bundle bundle) {
        // store views
		mTvUpdate = (TextView)findViewById(R.id.tvUpdate);
		mTvUpdate.setOnClickListener(this);
		mTvLicense = (TextView)findViewById(R.id.tvLicense);
		mTvLicense.setOnClickListener(this);
		
		// Check network is good
		if (NetworkManager.checkNetwork(this) == true) {
			// The listener re-reads both versions from AppEnvironment when the check finishes, so
			// the labels show whatever the check stored.
			VersionManager.OnVersionCheckListener listener = new VersionManager.OnVersionCheckListener() {
				@Override
				public void onCheckFinished() {
					updateUpdateButton (AppEnvironment.getCurrentVersion(AboutActivity.this), AppEnvironment.getLatestVersion(AboutActivity.this));
				}
			};
			VersionManager.checkVersion (this, listener, true);
		}
		// updateUpdateButton writes to these two labels, so they must be found before it is
		// called.
		mTvCurrentVersion = (TextView)findViewById(R.id.tvCurrentVersion);
		mTvLatestVersion = (TextView)findViewById(R.id.tvLatestVersion);
		// Fills the labels at once from the stored values, whether or not a check was started.
		updateUpdateButton (AppEnvironment.getCurrentVersion(this), AppEnvironment.getLatestVersion(this));
	}
	
	/*****************************************************
	 * Implements OnClickListener
	 *****************************************************/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvUpdate: {
			Intent it=new Intent("android.intent.action.VIEW");
			// The market URI opens the store page for this app's own package name.
			it.setData(Uri.parse("market://details?id=" + getPackageName()));
			startActivity(it);
			break;
		}
		case R.id.tvLicense: {
			Intent it = new Intent(this, LicenseActivity.class);
			startActivity(it);
			break;
		}
		}
	}
	
	private void updateUpdateButton (String currentVersion, String latestVersion) {
		mTvCurrentVersion.setText(currentVersion);
		mTvLatestVersion.setText(latestVersion);
		
		// This is a plain string comparison, so "1.2" against "1.2.0" counts as different and
		// enables the button.
		if (currentVersion.equals(latestVersion)) {
			// latest version
			mTvUpdate.setEnabled(false);
		}
		else
		{
			// old version
			mTvUpdate.setEnabled(true);
		}
	}
}
