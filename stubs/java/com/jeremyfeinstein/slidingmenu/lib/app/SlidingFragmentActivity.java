/*
 * Stand-in for SlidingMenu's SlidingFragmentActivity: a SherlockFragmentActivity whose window
 * content is a SlidingMenu. setContentView fills the menu's content, setBehindContentView fills
 * the menu itself; both end up in the window's view tree, so findViewById (and the fragment
 * manager looking up containers) finds views of either. The back key closes an open menu first
 * when the SlidingMenu allows it.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu mSlidingMenu;
	private boolean mSlidingMenuAttached;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResId) {
		setContentView(getLayoutInflater().inflate(layoutResId, mSlidingMenu, false));
	}

	@Override
	public void setContentView(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		setContentView(view, params);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		view.setLayoutParams(params);
		mSlidingMenu.setContent(view);
		attachSlidingMenu();
	}

	/** Sets the menu (the view behind the content) from a layout. */
	public void setBehindContentView(int layoutResId) {
		mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResId, mSlidingMenu, false));
		attachSlidingMenu();
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	/** Opens the menu if it is closed, closes it if it is open. */
	public void toggle() {
		mSlidingMenu.toggle();
	}

	@Override
	public void onBackPressed() {
		if (mSlidingMenu != null && mSlidingMenu.showContentOnBack()) {
			return;
		}
		super.onBackPressed();
	}

	/** The SlidingMenu becomes the window's content the first time either side is set. */
	private void attachSlidingMenu() {
		// Nothing here checks that both sides were set, while the library throws
		// IllegalStateException in onPostCreate unless setBehindContentView was called in
		// onCreate.
		if (!mSlidingMenuAttached) {
			mSlidingMenuAttached = true;
			super.setContentView(mSlidingMenu, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
}
