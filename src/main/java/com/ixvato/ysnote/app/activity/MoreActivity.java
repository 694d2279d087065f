/*
 * Shows a menu screen with four buttons for notices, a screen reached through ToYsnoteActivity,
 * about and a tutorial dialog, along with "new" badges on the notice and about buttons.
 * initializeView sizes the buttons' side margins from the screen width, and updateNewTag compares
 * the read and latest notice indices and the current and latest version strings from
 * AppEnvironment. Tapping notices first marks the latest notice as read, so the badge clears when
 * onResume refreshes it on return.
 */
package com.ixvato.ysnote.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.AppEnvironment;
import com.ixvato.ysnote.app.activitybase.SherlockFragmentActivityBase;
import com.ixvato.ysnote.app.dialog.TutorialDialog;

public class MoreActivity extends SherlockFragmentActivityBase implements View.OnClickListener {

	private View mBtnNotice;
	private View mBtnToYsNote;
	private View mBtnAbout;
	private View mBtnTutorial;
	
	private ImageView mIvNewNotice;
	private ImageView mIvNewAbout;
	
	/**
	 * Type of new tags.
	 */
	public static enum NewTagType
	{
		NOTICE,
		ABOUT,
		MAX
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_more);

		Bundle extras = getIntent().getExtras();
		initializeView(extras);
		initializeActionBar(getResources().getString(R.string.more), R.drawable.ys_bar_home_selector);

		super.onCreate(savedInstanceState);
	}

	private void initializeView(Bundle extras) {
		// Set margins for the buttons to match all screen sizes.
		android.view.Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		
		int buttonSize = (int) getResources().getDimension(R.dimen.more_size);
		
		// The free width left after two buttons is split into three equal gaps; for a 720-pixel
		// screen with 200-pixel buttons, the gap is (720-400)/3 = 106 and spaceForStart is 306.
		int spaceForDialog = (screenWidth - (buttonSize*2)) / 3;
		
		int spaceForStart = buttonSize + spaceForDialog;

		// Set Notice button
		mBtnNotice = findViewById(R.id.btnNotice);
		mBtnNotice.setOnClickListener(this);
		
		RelativeLayout.LayoutParams lButtonNotice = (RelativeLayout.LayoutParams)mBtnNotice.getLayoutParams();
		// Notice and About get this spacing as a right margin, while ToYsNote and Tutorial get it
		// as a left margin.
		lButtonNotice.setMargins(0, 0, spaceForStart, 0);
		mBtnNotice.setLayoutParams(lButtonNotice);
		
		// Set ToYsNote button
		mBtnToYsNote = findViewById(R.id.btnToYsNote);
		mBtnToYsNote.setOnClickListener(this);
		
		RelativeLayout.LayoutParams lButtonToYsNote = (RelativeLayout.LayoutParams)mBtnToYsNote.getLayoutParams();
		lButtonToYsNote.setMargins(spaceForStart, 0, 0, 0);
		mBtnToYsNote.setLayoutParams(lButtonToYsNote);
		
		// Set About button
		mBtnAbout = findViewById(R.id.btnAbout);
		mBtnAbout.setOnClickListener(this);
		
		RelativeLayout.LayoutParams lButtonAbout = (RelativeLayout.LayoutParams)mBtnAbout.getLayoutParams();
		lButtonAbout.setMargins(0, 0, spaceForStart, 0);
		mBtnAbout.setLayoutParams(lButtonAbout);
		
		// Set Tutorial button
		mBtnTutorial = findViewById(R.id.btnTutorial);
		mBtnTutorial.setOnClickListener(this);
		
		RelativeLayout.LayoutParams lButtonTutorial = (RelativeLayout.LayoutParams)mBtnTutorial.getLayoutParams();
		lButtonTutorial.setMargins(spaceForStart, 0, 0, 0);
		mBtnTutorial.setLayoutParams(lButtonTutorial);
		
		// For update state
		mIvNewNotice = (ImageView) findViewById(R.id.ivNewNotice);
		mIvNewAbout = (ImageView) findViewById(R.id.ivNewAbout);
		
		// Sets the badges once at creation; onResume refreshes them again whenever the screen
		// returns.
		updateNewTag();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	@Override
	protected void onResume() {
		// Refreshes the badges on return, because the notice button stores the latest index as
		// read before it opens NoticeActivity.
		updateNewTag();
		super.onResume();
	}

	@Override
	protected void saveOrLoadProperties(boolean isSave, Bundle bundle) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isProcessed = true;
		switch (item.getItemId()) {
		case android.R.id.home: {
			finish();
			break;
		}
		default:
			isProcessed = super.onOptionsItemSelected(item);
			break;
		}
		
		return isProcessed;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated, so the action bar has no items other than home.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNotice:
		{
			// save read notice index
			AppEnvironment.setReadNoticeIndex(this, AppEnvironment.getLatestNoticeIndex(this));
			
			// go to notice activity 
			Intent noticeIntent = new Intent(this, NoticeActivity.class);
			startActivity(noticeIntent);

			break;
		}
		case R.id.btnToYsNote:
		{

			// go to toysnote activity 
			Intent toYsNoteIntent = new Intent(this, ToYsnoteActivity.class);
			startActivity(toYsNoteIntent);

			break;
		}
		case R.id.btnAbout:
		{
			// go to about activity 
			Intent aboutIntent = new Intent(this, AboutActivity.class);
			startActivity(aboutIntent);

			break;
		}
		case R.id.btnTutorial:
		{
			// show tutorial dialog 
			TutorialDialog dialog = new TutorialDialog(this);
			// The buttons are removed only after show has been called, so the tutorial appears
			// without them.
			dialog.show();
			
			dialog.removeButtons();
			
			break;
		}
		default:
			break;
		}
	}
	
	private void updateNewTag() {
		// The badge appears whenever the two indices differ, not only when the latest index is
		// larger.
		if(AppEnvironment.getReadNoticeIndex(this) != AppEnvironment.getLatestNoticeIndex(this))
		{
			mIvNewNotice.setVisibility(View.VISIBLE);
		}
		else
		{
			mIvNewNotice.setVisibility(View.GONE);
		}
		
		// About
		String currentVersion = AppEnvironment.getCurrentVersion(this);
		String latestVersion = AppEnvironment.getLatestVersion(this);
		
		// Any difference between the two version strings shows the about badge.
		if(!currentVersion.equals(latestVersion))
		{
			mIvNewAbout.setVisibility(View.VISIBLE);
		}
		else
		{
			mIvNewAbout.setVisibility(View.GONE);
		}
	}
	
}
