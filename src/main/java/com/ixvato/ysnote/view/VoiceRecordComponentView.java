/*
 * A clickable layout that toggles voice recording: one click starts a recorder writing to a newly
 * named file under the temp path and starts a repeating elapsed-time timer, and the next click
 * stops both and passes the file path to the listener. The click handler, the timer runnable and
 * the detach hook share mStatus, mRecStartTime and mFilePath. The view's selected state follows
 * recording, and each listener callback is skipped when no listener is set.
 */
package com.ixvato.ysnote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvato.types.AttachmentType;
import com.ixvato.ysnote.app.AppEnvironment;
import com.ixvato.ysnote.app.activity.proc.YsVoiceRecorder;
import com.ixvato.ysnote.utils.FileNameGenerator;
import com.ixvato.ysnote.utils.YsNoteUtils;

import java.io.File;

public class VoiceRecordComponentView extends LinearLayout {
	
	public static interface OnVoiceRecordListener{
		public void onRecordStarted();
		public void onRecordTimeChanged(String recordTime);
		public void onRecordCompletion(String recFilePath);
	}
	
	public static enum RecorderStatus{
		IDLE,
		RECORDING
	}
	
	protected RecorderStatus mStatus;
	protected long mRecStartTime;
	protected String mFilePath;
	
	// Reports the elapsed recording time every 50 ms while recording.
	protected Runnable mRecordingTimer = new Runnable(){

		@Override
		public void run() {
			long currentRecTime = System.currentTimeMillis() - mRecStartTime;
			String formatedTime = YsNoteUtils.getTimeFormatedString(currentRecTime);
			if(mListener!=null){
				mListener.onRecordTimeChanged(formatedTime);
			}
			// Reposts itself, so the timer runs until the RECORDING click branch or a detach
			// removes it; getHandler() is called directly, so the view must stay attached to a
			// window.
			getHandler().postDelayed(mRecordingTimer, 50);
		}
	};
	
	protected YsVoiceRecorder mRecorder;
	protected OnVoiceRecordListener mListener;
	
	
	/**
	 * Every constructor reaches this exactly once; it sets IDLE and creates the recorder before
	 * any click can arrive.
	 */
	public void initialize(){
		mStatus = RecorderStatus.IDLE;
		mRecorder = new YsVoiceRecorder();
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch(mStatus){
					case IDLE:{
						// A fresh name is generated on each start, so mFilePath always holds the
						// latest recording's path.
						mFilePath = AppEnvironment.TEMP_PATH + File.separator + FileNameGenerator.generate(AttachmentType.VOICE);
						mRecorder.startRec(mFilePath);
						mStatus = RecorderStatus.RECORDING;
						if(mListener!=null){
							mListener.onRecordStarted();
						}
						// The start time is taken after startRec and onRecordStarted, so their
						// duration is not counted; a tick 1500 ms later formats 1500.
						mRecStartTime = System.currentTimeMillis();
						getHandler().postDelayed(mRecordingTimer, 50);
						VoiceRecordComponentView.this.setSelected(true);
					}
					break;
					case RECORDING:{
						mRecorder.stopRec();
						// Removing the timer first means no pending tick reports a time after
						// onRecordCompletion.
						getHandler().removeCallbacks(mRecordingTimer);
						if(mListener!=null){
							mListener.onRecordCompletion(mFilePath);
						}
						mStatus = RecorderStatus.IDLE;
						VoiceRecordComponentView.this.setSelected(false);
					}
					break;
				}
			}
			
			
		});
	}
	

	public VoiceRecordComponentView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public VoiceRecordComponentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public VoiceRecordComponentView(Context context) {
		this(context, null);
	}
	
	public void setOnVoiceRecordListener(OnVoiceRecordListener l){
		mListener = l;
	}
	
	/**
	 * Returns null until the first recording starts, then the most recent path, even while
	 * recording.
	 */
	public String getFilePath(){
		return mFilePath;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Leaving the screen while recording stops the recorder and its timer.
		if (mStatus == RecorderStatus.RECORDING) {
			mRecorder.stopRec();
			getHandler().removeCallbacks(mRecordingTimer);
			// Unlike the click branch, this path neither calls onRecordCompletion nor clears the
			// selected state.
			mStatus = RecorderStatus.IDLE;
		}
		super.onDetachedFromWindow();
	}
	
	

}
