/*
 * Shows the handled scrap's image full screen in ScrapDetailImageFragment with the action bar
 * hidden. The activity registers itself for the fragment's photo callbacks: a tap closes the
 * viewer and scrolling keeps the navigation hidden.
 */
package com.ixvato.ysnote.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.ixvato.types.AttachmentType;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.activitybase.ContentBrowserActivity;
import com.ixvato.ysnote.app.fragment.ScrapDetailImageFragment;
import com.ixvato.ysnote.database.YNContents;

public class ScrapDetailImageActivity extends ContentBrowserActivity
                          implements ScrapDetailImageFragment.OnPhotoViewStatusChanged {

	YNContents mContent;
	public static final String KEY_ATTACHMENT_NAME = "attachment_name"; 
	
	ScrapDetailImageFragment mFrag;
	View mContainer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_truncated_frame);

        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_white_overlay));
        // The action bar gets an overlay background and then starts hidden, so the image fills the
        // screen.
        getSupportActionBar().hide();

        Bundle bundle = getIntent().getExtras();
   
        mContent = YNContents.getHandlingContents();
        
        bundle.getString(KEY_ATTACHMENT_NAME);
        AttachmentType type = AttachmentType.getValue(mContent.getType());

        initializeActionBar(type.getStrResId(), R.drawable.ys_bar_home_selector);
    	
    	FragmentManager fm = getSupportFragmentManager();
    	
        // A fresh start creates the fragment, and after recreation the restored one is looked up
        // in the container. In both cases the listener is attached again below.
        if (savedInstanceState == null) {
        	mFrag = ScrapDetailImageFragment.newInstance(mContent);
        	
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.container, mFrag);

            ft.commit();
        } else {
        	mFrag = (ScrapDetailImageFragment) fm.findFragmentById(R.id.container);
        }
        
        mFrag.setOnPhotoViewStatusChanged(this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
				
		switch(item.getItemId()) {
		
		case android.R.id.home:
			   
			finish();
			ret = true;
			break;
			
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		
		return ret;
	}

	@Override
	@Deprecated
	protected void saveOrLoadProperties(boolean bSave, Bundle bundle) {
		
	}

	@Override
	public void onPhotoTap(View view, float x, float y) {
		// Navigation is toggled against the bar's current visibility, but finish() follows, so a
		// tap always closes the viewer.
		super.setNavVisibility(!getSupportActionBar().isShowing());
		finish();
	}

	
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Any scroll hides navigation, whatever its offsets.
		super.setNavVisibility(false);
	}
}
