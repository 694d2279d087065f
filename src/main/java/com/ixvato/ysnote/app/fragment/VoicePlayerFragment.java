/*
 * Plays one recorded audio file whose path arrives in the arguments Bundle, using a single button.
 * Each tap moves the button between idle, playing and paused. onActivityCreated reads the path,
 * wires the button and prepares a YsMediaPlayer. The button stays disabled until the player
 * reports it is prepared. While playing, a Handler timer rewrites the "elapsed / total" text every
 * 50 ms. That timer is removed on pause, on completion and on detach, and the player is released
 * on detach.
 */
package com.ixvato.ysnote.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.utils.YsMediaPlayer;
import com.ixvato.ysnote.utils.YsNoteUtils;

public class VoicePlayerFragment extends SherlockFragment implements
		OnBackButtonHandleListener {
	public static final String KEY_RECORDED_FILE_PATH = "file_path";
	protected View mPlayBtn;

	protected YsMediaPlayer mPlayer;
	protected String mFilePath;
	protected TextView mPlayTxtView;
	protected Handler mHandler = new Handler();
	protected String mTotalDuration;
	/**
	 * mStatus is read and changed only on the main thread, by the button and the player callbacks.
	 */
	protected PlayStatus mStatus;

	public enum PlayStatus {
		IDLE, PLAYING, PAUSE;
	}

	public static VoicePlayerFragment newInstance(String filePath) {
		VoicePlayerFragment f = new VoicePlayerFragment();
		Bundle args = new Bundle();
		args.putString(KEY_RECORDED_FILE_PATH, filePath);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_voice_play, container, false);
		mPlayTxtView = (TextView) (v.findViewById(R.id.text));
		mPlayBtn = v.findViewById(R.id.inputvoice);
		mPlayBtn.setEnabled(false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mFilePath = getArguments().getString(KEY_RECORDED_FILE_PATH);

		mStatus = PlayStatus.IDLE;

		mPlayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// IDLE resets the label to zero before starting; PAUSE resumes without touching
				// the label, so the timer's next tick refreshes it.
				switch (mStatus) {
				case IDLE:
					mStatus = PlayStatus.PLAYING;
					mHandler.postDelayed(mPlayTimer, 50);
					mPlayTxtView.setText(getTimeFormatedString(0));
					mPlayer.startPlay();
					break;
				case PLAYING:
					mStatus = PlayStatus.PAUSE;
					mHandler.removeCallbacks(mPlayTimer);
					mPlayer.pausePlay();
					break;
				case PAUSE:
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
				mPlayBtn.setEnabled(true);
				// The total is formatted once here and appended to every later label by
				// getTimeFormatedString.
				mTotalDuration = YsNoteUtils.getTimeFormatedString(mPlayer.getDuration());
				mPlayTxtView.setText(getTimeFormatedString(0));
				mPlayTxtView.setVisibility(View.VISIBLE);
			}

			@Override
			public void OnPlayError(Exception e) {
			}

			@Override
			public void OnPlayCompletion() {
				// Going back to IDLE makes the next tap restart from the IDLE branch, while the
				// label shows the full duration as elapsed.
				mStatus = PlayStatus.IDLE;
				mHandler.removeCallbacks(mPlayTimer);
				mPlayTxtView.setText(getTimeFormatedString(mPlayer.getDuration()));
			}
		});
		

		mPlayer.prepare(mFilePath);
	}
	
	
	/**
	 * 재생 시간 타이머
	 */
	protected Runnable mPlayTimer = new Runnable(){
		@Override
		public void run() {
			mPlayTxtView.setText(getTimeFormatedString(mPlayer.getCurrentPosition()));
			mHandler.postDelayed(this, 50);
		}
	};
	
	/**
	 * Produces "<elapsed> / <total>", both parts formatted by YsNoteUtils, with the total taken
	 * from the prepared duration.
	 */
	protected String getTimeFormatedString(long msec){
		return YsNoteUtils.getTimeFormatedString(msec) +" / " + mTotalDuration;
	}


	@Override
	public boolean onBackPressed() {
		return false;
	}
	
	@Override
	public void onDetach() {
		// The timer is removed before release so no queued tick asks a released player for its
		// position.
		mHandler.removeCallbacks(mPlayTimer);
		mPlayer.release();
		
		super.onDetach();
	}
}
