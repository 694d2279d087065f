/*
 * Plays one audio file with a YsMediaPlayer using a three-state cycle of IDLE, PLAYING and PAUSE.
 * prepare installs the click handler and creates and prepares the player. Each click moves to the
 * next state, starting or pausing playback, and starts or stops a 50 ms timer that sends elapsed
 * and total time text to the OnVoicePlayListener. Completion returns the state to IDLE. The
 * listener must be set before the player reports ready, and subclasses can override initialize to
 * make another view the play button.
 */
package com.ixvato.ysnote.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvato.ysnote.utils.YsMediaPlayer;
import com.ixvato.ysnote.utils.YsNoteUtils;

public class VoicePlayComponentView extends LinearLayout {
	
	public enum PlayStatus {
		IDLE, PLAYING, PAUSE
	}
	
	public interface OnVoicePlayListener {
		public void onPlayTimeChanged(String text);
		public void onPlayCompletion(String text);
	}
	
	protected View mPlayBtn;
	protected Handler mHandler;
	protected OnVoicePlayListener mListener;
	protected YsMediaPlayer mPlayer;
	protected PlayStatus mStatus;
	protected String mFilePath;
	protected String mTotalDuration;
	
	/**
	 * Reposts itself every 50 ms. Pause, completion, prepare and detach all remove it, which ends
	 * the loop.
	 */
	protected Runnable mPlayTimer = new Runnable() {
		@Override
		public void run() {
			mListener.onPlayTimeChanged(getTimeFormatedString(mPlayer.getCurrentPosition()));
			mHandler.postDelayed(mPlayTimer, 50);
		}
	};

	public VoicePlayComponentView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
		mHandler = new Handler();
		initialize();
	}

	public VoicePlayComponentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mHandler = new Handler();
		initialize();
	}

	public VoicePlayComponentView(Context context) {
		super(context);
		
		mHandler = new Handler();
		initialize();
	}
	
	/**
	 * Hook called from every constructor; mPlayBtn must be assigned before prepare is called. The
	 * whole component is the play button.
	 */
	public void initialize() {
		mPlayBtn = this;
	}
	
	public void prepare(String filePath) {
		// The timer and the player of an earlier prepare are stopped and released first.
		mHandler.removeCallbacks(mPlayTimer);
		if (mPlayer != null)
			mPlayer.release();
		mFilePath = filePath;
		mStatus = PlayStatus.IDLE;
		
		mPlayBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (mStatus) {
				case IDLE:
					// Shows zero elapsed time at once; the timer takes over after 50 ms.
					mStatus = PlayStatus.PLAYING;
					
					mHandler.postDelayed(mPlayTimer, 50);
					mListener.onPlayTimeChanged(getTimeFormatedString(0));
					mPlayer.startPlay();
					break;
				case PLAYING:
					mStatus = PlayStatus.PAUSE;
					
					mHandler.removeCallbacks(mPlayTimer);
					mPlayer.pausePlay();
					break;
				case PAUSE:
					// Resumes without resetting the displayed time.
					mStatus = PlayStatus.PLAYING;
					
					mHandler.postDelayed(mPlayTimer, 50);
					mPlayer.startPlay();
					break;
				default:
					break;
				}
			}
		});
		
		mPlayer = new YsMediaPlayer(new YsMediaPlayer.OnPlayerControlListener() {
			@Override
			public void OnPrepared() {
				// Enables the button and formats the total duration once, so every later time
				// string ends with it.
				mPlayBtn.setEnabled(true);
				mTotalDuration = YsNoteUtils.getTimeFormatedString(mPlayer.getDuration());
				mListener.onPlayTimeChanged(getTimeFormatedString(0));
			}
			
			@Override
			public void OnPlayError(Exception err) {
				// Nothing to do
			}
			
			@Override
			public void OnPlayCompletion() {
				// Back in IDLE, the next click starts playback again. The final text shows the
				// full duration as elapsed.
				mStatus = PlayStatus.IDLE;
				mHandler.removeCallbacks(mPlayTimer);
				mListener.onPlayCompletion(getTimeFormatedString(mPlayer.getDuration()));
			}
		});
		
		mPlayer.prepare(mFilePath);
	}
	
	protected String getTimeFormatedString(long msec) {
    	// Joins the formatted elapsed time, a slash and the stored total duration.
    	return YsNoteUtils.getTimeFormatedString(msec) + " / " + mTotalDuration;
    }

	public void setOnVoicePlayListener(OnVoicePlayListener l) {
		mListener = l;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Leaving the screen stops the timer and releases the player.
		mHandler.removeCallbacks(mPlayTimer);
		if (mPlayer != null)
			mPlayer.release();
		super.onDetachedFromWindow();
	}
}
