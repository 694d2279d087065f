/*
 * Plays one video full screen from the path passed in the intent extra under KEY_ATTACHMENT_VIDEO,
 * starting at once with standard media controls and keeping the screen on. onPause records whether
 * the video was playing and its position, and onResume seeks back to that position and restarts
 * only if it had been playing.
 */
package com.ixvato.ysnote.app.activity;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.activitybase.SherlockFragmentActivityBase;

public class ScrapDetailVideoActivity extends SherlockFragmentActivityBase {
	private VideoView video;
	public static final String KEY_ATTACHMENT_VIDEO = "attachment_video";
	/**
	 * Starts true, so the first onResume after onCreate also calls start; after that it holds the
	 * playing state seen at the last pause.
	 */
	private boolean isPlay = true;
	private int seekPoint = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_frame);
		getSupportActionBar().hide();
		
		Bundle bundle = this.getIntent().getExtras();
		String path = bundle.getString(KEY_ATTACHMENT_VIDEO);

		video = (VideoView) findViewById(R.id.video);
		video.setVideoPath(path);
		video.setMediaController(new MediaController(this));
		video.requestFocus();
		video.setKeepScreenOn(true);

		video.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPlay = video.isPlaying(); 
		video.pause();
		seekPoint = video.getCurrentPosition();
	}

	@Override
	protected void onResume() {
		super.onResume();
		video.seekTo(seekPoint);
		if (isPlay)
			video.start();
	}

	@Override
	protected void saveOrLoadProperties(boolean bSave, Bundle bundle) {

	}

}
