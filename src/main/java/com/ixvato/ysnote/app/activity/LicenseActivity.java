/*
 * Shows a license screen whose content is the activity_license layout, under an action bar with a
 * title and icon; both the home and OK items close it. It creates no options menu, and its click
 * handler matches no ids.
 */
package com.ixvato.ysnote.app.activity;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.activitybase.SherlockFragmentActivityBase;

public class LicenseActivity extends SherlockFragmentActivityBase implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and action bar are set up before super.onCreate runs.
		setContentView(R.layout.activity_license);
		Bundle extras = getIntent().getExtras();
		
		initializeView(extras);
	
		initializeActionBar(getResources().getString(R.string.license),
								R.drawable.ys_bar_about_selector);
		
		super.onCreate(savedInstanceState);
	}
	
	private void initializeView(Bundle extras) {
	}

	@Override
	protected void onDestroy(){
		
		super.onDestroy();
		
	}
	
	@Override
	protected void saveOrLoadProperties(boolean isSave, Bundle savedInstanceSate){
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case android.R.id.home:
        case R.id.ok:
        	finish();
            return true;
        default:
        	return super.onOptionsItemSelected(item);
        }
	}

    /**
     * Returns true without inflating any menu resource.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
        return true;
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		default:
			break;
		}
	}
}
