/*
 * Shows a browser fragment as the main content and a bookmark fragment in a sliding menu behind
 * it, linking them through listeners. Choosing a bookmark closes the menu and loads its URL, and
 * bookmark changes made in the browser refresh the list. Home-edit and bookmark-edit fragments
 * replace the list through the back stack; while one is shown, sliding is locked and the list
 * title changes. The back key steps back through browser history before leaving the screen.
 */
package com.ixvato.ysnote.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.activitybase.SlidingFragmentActivityBase;
import com.ixvato.ysnote.app.fragment.BookmarkEditFragment;
import com.ixvato.ysnote.app.fragment.BookmarkFragment;
import com.ixvato.ysnote.app.fragment.BookmarkHomeEditFragment;
import com.ixvato.ysnote.app.fragment.BrowserFragment;

public class WebActivity extends SlidingFragmentActivityBase implements View.OnClickListener {
	protected BrowserFragment mBrowserFragment;
	protected BookmarkFragment mBookmarkFragment;

	private BrowserFragment.BrowserListener mBrowserListener;
	private BookmarkFragment.BookmarkListener mBookmarkListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// The bookmark layout is the sliding menu's behind view, and it holds the
		// containerBookmark slot.
		setBehindContentView(R.layout.fragment_bookmark);

		// First launch reads the "location" extra and creates both fragments; after recreation the
		// fragment manager already holds them, so they are only looked up by container id.
		if (savedInstanceState == null) {
			Bundle bundle = getIntent().getExtras();
			String location = bundle.getString("location");

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			mBrowserFragment = BrowserFragment.newInstance(location);
			mBookmarkFragment = new BookmarkFragment();

			ft.replace(R.id.containerBookmark, mBookmarkFragment, "BookmarkFragment");
			ft.replace(R.id.containerBrowser, mBrowserFragment);
			ft.commit();
		} else {
			mBookmarkFragment = (BookmarkFragment) getSupportFragmentManager().findFragmentById(R.id.containerBookmark);
			mBrowserFragment = (BrowserFragment) getSupportFragmentManager().findFragmentById(R.id.containerBrowser);
		}

		initializeActionBar(getResources().getString(R.string.newscrap_web), R.drawable.ys_bar_home_selector);
		// Listeners are attached after both fields are set in either branch, because each listener
		// calls into the other fragment.
		initializeBrowserFragment();
		initializeBookmarkFragment();

		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// Full screen touch mode lets the menu be swiped open from anywhere on the content.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	private void initializeBrowserFragment() {
		mBrowserListener = new BrowserFragment.BrowserListener() 
		{
			@Override
			public void OnOpenBookmark() {
				WebActivity.this.toggle();
			}
			
			@Override
			public void OnChangedBookmark() {
				mBookmarkFragment.OnUpdateList();
			}
		};
		mBrowserFragment.setOnListener(mBrowserListener);
	}

	private void initializeBookmarkFragment() {
		mBookmarkListener = new BookmarkFragment.BookmarkListener() {
			@Override
			public void OnSelected(String url) {
				WebActivity.this.toggle();
				mBrowserFragment.loadUrl(url);
			}

			@Override
			public void OnHomeEditStarted() {
				BookmarkHomeEditFragment homeEditFragment = new BookmarkHomeEditFragment();
				homeEditFragment.setListener(new BookmarkEditFragment.BookmarkEditListener() {
					@Override
					public void OnFinished() {
						mBookmarkFragment.updateHome();
						getSupportFragmentManager().popBackStack();
					}
				});
				
				// Registered before the transaction so it sees the change. While the edit fragment
				// is added, sliding is locked and the title reads home edit. Once the fragment is
				// popped, sliding returns, the title resets and the listener removes itself, so
				// later back-stack changes don't run it.
				getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
					@Override
					public void onBackStackChanged() {
						FragmentManager fm = getSupportFragmentManager();
						TextView tv = (TextView)findViewById(R.id.tvBookmarkList);
						if( fm.findFragmentByTag("BookmarkHomekEditFragment").isAdded() ) {
							setSlidingMenuEnable(false);
							tv.setText(getString(R.string.home_edit));
						}
						else {
							setSlidingMenuEnable(true);
							getSupportFragmentManager().removeOnBackStackChangedListener(this);
							tv.setText(getString(R.string.bookmark_list_title));
						}
					}
				});
				
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
				// This tag must match the one looked up in the back-stack listener above.
				ft.replace(R.id.containerBookmark, homeEditFragment, "BookmarkHomekEditFragment");
				// Being on the back stack lets popBackStack in OnFinished, or the back key, bring
				// the bookmark list back.
				ft.addToBackStack(null);
				ft.commit();
			}

			@Override
			public void OnBookmarkEditStarted() {
				BookmarkEditFragment editFragment = new BookmarkEditFragment();
				editFragment.setListener(new BookmarkEditFragment.BookmarkEditListener() {
					@Override
					public void OnFinished() {
						mBookmarkFragment.OnUpdateList();
						getSupportFragmentManager().popBackStack();
					}
				});
				
				// Same pattern as the home-edit flow, keyed on the "BookmarkEditFragment" tag;
				// when finished it refreshes the list instead of the home entry.
				getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
					@Override
					public void onBackStackChanged() {
						FragmentManager fm = getSupportFragmentManager();
						TextView tv = (TextView)findViewById(R.id.tvBookmarkList);
						if( fm.findFragmentByTag("BookmarkEditFragment").isAdded() ) {
							setSlidingMenuEnable(false);
							tv.setText(getString(R.string.bookmark_edit));
						}
						else {
							setSlidingMenuEnable(true);
							getSupportFragmentManager().removeOnBackStackChangedListener(this);
							tv.setText(getString(R.string.bookmark_list_title));
						}
					}
				});
				
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
				ft.replace(R.id.containerBookmark, editFragment, "BookmarkEditFragment");
				ft.addToBackStack(null);
				ft.commit();
			}
		};
		mBookmarkFragment.setOnListener(mBookmarkListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void saveOrLoadProperties(boolean bSave, Bundle bundle) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true;
		switch (item.getItemId()) {
		case R.id.search:
			mBrowserFragment.controlSearchBar();
			bRet = super.onOptionsItemSelected(item);
			break;

		// After the capture, control falls through to the home case, so the screen finishes and
		// true is returned.
		case R.id.ok:
			mBrowserFragment.captureView();

		case android.R.id.home:
			finish();
			break;

		default:
			bRet = super.onOptionsItemSelected(item);
			break;
		}
		return bRet;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_web_map_menu, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed only when the menu is closed and the browser could go back; with
			// the menu open, or no history, default handling runs.
			if( !getSlidingMenu().isMenuShowing() && mBrowserFragment.goBack() ) break;
			bRet = super.onKeyDown(keyCode, event);
			break;

		case KeyEvent.KEYCODE_MENU:
			// The menu key is swallowed and true is returned without default handling.
			break;

		default:
			bRet = super.onKeyDown(keyCode, event);
			break;

		}
		return bRet;
	}
	
	/**
	 * Applies one flag to swipe sliding and to showing content through the back key, and the
	 * back-stack listeners pair each disable with a later enable.
	 */
	protected void setSlidingMenuEnable(boolean bEnable) {
		SlidingMenu sm = getSlidingMenu();
		sm.setSlidingEnabled(bEnable);
		sm.setEnableShowContentThroughBackKey(bEnable);
	}
}
