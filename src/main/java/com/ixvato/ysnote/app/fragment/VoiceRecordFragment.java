/*
 * Holds the state of a voice recording screen: a status, a YsVoiceRecorder, the recorded file path
 * and a timer for elapsed time. Only the file path survives instance-state saving, under the key
 * "mFilePath". onActivityCreated restores that path, resets the status to IDLE and creates a fresh
 * recorder, which onDetach stops. The timer writes the time since mRecStartTime into
 * mRecordTimeText every 50 ms.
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
import com.ixvato.ysnote.app.activity.proc.YsVoiceRecorder;
import com.ixvato.ysnote.utils.YsNoteUtils;

public class VoiceRecordFragment extends SherlockFragment implements
		OnBackButtonHandleListener {
	public enum RecorderStatus {
		IDLE, RECORDING;
	}

	protected RecorderStatus mStatus;
	protected YsVoiceRecorder mRecorder;

	protected String mFilePath;

	protected View mRecordBtn;
	protected View mIconView;
	protected TextView mRecordTimeText;
	protected OnRecordCompletionListener mListener;
	/**
	 * mRecStartTime is wall-clock milliseconds, and the timer subtracts it from the current time.
	 * For example, a start at 1000 and a tick at 4500 show 3500 ms formatted.
	 */
	protected long mRecStartTime;
	protected Handler mHandler = new Handler();

	public interface OnRecordCompletionListener {
		public abstract void onRecordCompletion(String filePath);
	}

	public void setOnRecordCompletionListener(OnRecordCompletionListener l) {
		mListener = l;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_voice_record, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Only the path is restored, and the status always restarts at IDLE with a new recorder,
		// so a recording in progress is not resumed.
		if (savedInstanceState != null) {
			saveOrLoadProperties(false, savedInstanceState);
		}

		mStatus = RecorderStatus.IDLE;

		mRecorder = new YsVoiceRecorder();
	}

	public String getFilePath() {
		return mFilePath;
	}

	protected Runnable mRecordingTimer = new Runnable() {

		@Override
		public void run() {
			String s = YsNoteUtils.getTimeFormatedString(System.currentTimeMillis()
					- mRecStartTime);
			mRecordTimeText.setText(s);
			mHandler.postDelayed(this, 50);
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		saveOrLoadProperties(true, outState);
		super.onSaveInstanceState(outState);
	}

	/**
	 * One method serves both directions so the save and load key stay identical.
	 */
	protected void saveOrLoadProperties(boolean bSave, Bundle bundle) {
		if (bSave) {
			bundle.putString("mFilePath", mFilePath);
		} else {
			mFilePath = bundle.getString("mFilePath");
		}
	}

	@Override
	public void onDetach() {
		// The recorder is stopped before detaching so it does not keep running without its
		// fragment.
		mRecorder.stopRec();
		super.onDetach();
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

}
