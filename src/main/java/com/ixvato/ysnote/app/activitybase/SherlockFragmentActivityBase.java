/*
 * Base for fragment activities that reloads subclass state from the saved Bundle after creation
 * and stores it before the superclass saves its own. It also shows the title in a custom action
 * bar view. saveOrLoadProperties handles both directions, chosen by its flag. initializeActionBar
 * installs the custom view, which setTitle depends on, so it must be called first.
 */
package com.ixvato.ysnote.app.activitybase;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ixvato.ysnote.R;

public abstract class SherlockFragmentActivityBase extends SherlockFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    
	    // Only when re-created; a first launch has no Bundle to load from.
	    if (savedInstanceState != null){
	    	// load properties
	    	saveOrLoadProperties(false, savedInstanceState);
	    }
	}
	
    protected void initializeActionBar(String strTitle, int icon){
    	
    	CharSequence title = strTitle;

    	ActionBar actionBar = getSupportActionBar();
    	// The icon id counts only when positive; otherwise the home icon area is hidden.
    	if (icon > 0){
    		actionBar.setIcon(icon);
    	}
    	actionBar.setDisplayShowHomeEnabled(icon > 0);
    	actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.view_custom_title);
		
		// A null title falls back to the title the activity already has.
		if (title == null){
			title = getTitle();
		}
		this.setTitle(title);
    }

    protected void initializeActionBar(int title, int icon){

    	initializeActionBar(getResources().getString(title), icon);
    }    

	@Override
    public void setTitle(CharSequence title) {
		ActionBar actionBar = getSupportActionBar();
		// Writes into title_text inside the custom view, then passes the title on to the
		// superclass as well.
		TextView tvTitle = (TextView)actionBar.getCustomView().findViewById(R.id.title_text);
		tvTitle.setText(title);
		
		super.setTitle(title);
	}
	
	@Override
    public void setTitle(int titleId) {
		this.setTitle(getString(titleId));
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
    	
    	// save all properties
    	saveOrLoadProperties(true, outState);

    	super.onSaveInstanceState(outState);
    }
	
	/**
	 * fSave true stores fields into bundle; false restores them from it.
	 */
	abstract protected void saveOrLoadProperties(boolean fSave, Bundle bundle);
}
