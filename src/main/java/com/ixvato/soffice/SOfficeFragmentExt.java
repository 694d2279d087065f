/*
 * Adds previous/next page buttons to the document fragment that fade in after a page is drawn and
 * fade out on their own. newInstance builds the fragment with the path argument, and onCreateView
 * makes an SOfficeViewExt that fills its parent. The host must call setButton before the first
 * multi-page bitmap arrives, because OnDrawBitmap uses both buttons directly. Each draw, layout
 * touch or reloadButton call resets showTime. A Timer started by openButton checks once a second
 * and, 3000 ms after showTime, posts closeButton back through mHandler.
 */
package com.ixvato.soffice;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class SOfficeFragmentExt extends SOfficeFragment {
	/**
	 * True from openButton until closeButton; it stops a second fade-in and a second timer from
	 * starting while the buttons are up.
	 */
	private boolean showButton;
	/**
	 * Built in the constructor, so it posts to the looper of the thread that creates the fragment.
	 */
	private Handler mHandler;
	private Button mPrev;
	private Button mNext;
	/**
	 * Time in ms when the buttons were last shown or touched; the timer hides them once more than
	 * 3000 ms have passed since this value.
	 */
	private long showTime;
	private Timer closeTimer;
	private TimerTask closeTimerTask;
	private RelativeLayout mLayout;
	protected Bitmap saveBitmap;
	public SOfficeFragmentExt()
	{
		mHandler = new Handler();
		showButton = false;
	}
    /**
     * Delegates to newInstance_2 and returns the subclass instance as the base type.
     */
    public static SOfficeFragment newInstance(String documentPath) {
        return SOfficeFragmentExt.newInstance_2(documentPath);
    }
	
	public static SOfficeFragmentExt newInstance_2(String documentPath) {
        SOfficeFragmentExt fragment = new SOfficeFragmentExt();

        Bundle args = new Bundle();
        // A null path becomes an empty string, so the KEY_PATH argument is always present.
        if(null == documentPath) documentPath="";
        args.putString(KEY_PATH, documentPath);
        fragment.setArguments(args);
        
        return fragment;
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Reads its context from container, so container must not be null here.
		mOfficeView = new SOfficeViewExt(container.getContext());
		mOfficeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return mOfficeView;	
    }
    
    public Bitmap getSaveBitmap()
    {
    	return saveBitmap;
    }
    @Override
    public void OnDrawBitmap(Bitmap bitmap)
    {
    	super.OnDrawBitmap(bitmap);
    	saveBitmap = bitmap;
    	// Single-page documents never get buttons or a timer.
    	if(mConfigInfo.nTotalPages > 1)
    	{
    		showTime = Calendar.getInstance().getTimeInMillis();
	    	// Both buttons are hidden first, then shown per the 1-based page. For example, page 1
	    	// of 3 shows only next, page 3 of 3 shows only prev, and page 2 shows both.
	    	mPrev.setVisibility(View.GONE);
	    	mNext.setVisibility(View.GONE);

    		if (mConfigInfo.nCurPage < mConfigInfo.nTotalPages) {
    			mNext.setVisibility(View.VISIBLE);
    			mNext.setOnClickListener(new View.OnClickListener() {
    			      public void onClick(View v) {
    		    		// The bound is checked again at click time and nCurPage is advanced in
    		    		// place before gotoPage.
    		    		int page = (mConfigInfo.nCurPage < mConfigInfo.nTotalPages)?(++mConfigInfo.nCurPage):mConfigInfo.nCurPage;
    		    		gotoPage(page);
    				}
    			});
    		}
    		
    		if (mConfigInfo.nCurPage > 1) {
    			mPrev.setVisibility(View.VISIBLE);
    			mPrev.setOnClickListener(new View.OnClickListener() {
				      public void onClick(View v) {
					    	int page = (mConfigInfo.nCurPage > 1)?(--mConfigInfo.nCurPage):mConfigInfo.nCurPage ;
					    	gotoPage(page);
				}
			});
    		}
    		// If the buttons are already up, only the showTime reset above takes effect, which
    		// pushes the auto-hide later.
    		if (!showButton) openButton();
    	}
    }
    
    private void openButton() {
    	showButton = true;
    	// One 0-to-1 fade lasting 1000 ms is shared by both buttons.
    	AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
    	alphaAnimation.setDuration(1000);
    	
    	// A button left GONE by OnDrawBitmap has no page in that direction, so it stays hidden.
    	if (mPrev.getVisibility() != View.GONE)
    	{
	    	mPrev.setVisibility(View.VISIBLE);
	    	mPrev.startAnimation(alphaAnimation);
    	}
    	if (mNext.getVisibility() != View.GONE)
    	{
	    	mNext.setVisibility(View.VISIBLE);
    		mNext.startAnimation(alphaAnimation);
    	}
    	
		closeTimer = new Timer();
		closeTimerTask = new TimerTask() {
       		@Override
			public void run() {
    				// Runs on the Timer thread every 1000 ms, starting at once. With showTime at
    				// 0, the ticks at 0 to 3000 do nothing (3000 is not > 3000), and the tick at
    				// 4000 posts closeButton to mHandler's thread.
    				if (showButton && Calendar.getInstance().getTimeInMillis() - showTime > 3000) {
    					mHandler.post(new Runnable() {
    						@Override
    						public void run() {
    							SOfficeFragmentExt.this.closeButton();		
    						}
    					});
    				}
    			}
    	};
    	closeTimer.schedule(closeTimerTask, 0, 1000 );
    }
    
    private void closeButton() {
    	showButton = false;
    	AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
    	alphaAnimation.setDuration(1000);
    	
    	if (mPrev.getVisibility() != View.GONE)
    	{
	    	// INVISIBLE rather than GONE, so openButton's GONE check lets this button fade back in
	    	// later.
	    	mPrev.setVisibility(View.INVISIBLE);
	    	mPrev.startAnimation(alphaAnimation);
    	}
    	if (mNext.getVisibility() != View.GONE)
    	{
	    	mNext.setVisibility(View.INVISIBLE);
	    	mNext.startAnimation(alphaAnimation);
    	}
    	// Stops the polling so no further close is posted.
    	closeTimer();
    }
    
    public void setLayout(RelativeLayout layout) {
		mLayout = layout;
		mLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showTime = Calendar.getInstance().getTimeInMillis();
				if (!SOfficeFragmentExt.this.showButton) openButton();
				// Returning false lets the touch carry on to the layout's normal handling.
				return false;
			}
		});
    }
    
    public void setButton(Button prev, Button next) {
    	mPrev  = prev;
    	mNext = next;
    }
    
    public void reloadButton() {
    	// Does nothing while the buttons are shown; it does not extend their display time.
    	if (!showButton) {
        	showTime = Calendar.getInstance().getTimeInMillis();
    		openButton();
    	}
    }
    
    /**
     * The null checks make calls after the first one do nothing.
     */
    public void closeTimer() {
		if(closeTimerTask != null) {
			closeTimerTask.cancel();
			closeTimerTask = null;
		}
		if(closeTimer!=null) {
			closeTimer.cancel();
			closeTimer = null;
		}
    }
    
    public int getPage() {
    	// Refreshes mConfigInfo from the interface before reading the page, so the value reflects
    	// any page change made elsewhere.
    	mConfigInfo = mOfficeInterface.getConfigInfo(mSOHandleKey);
    	return mConfigInfo.nCurPage;
    }
}
