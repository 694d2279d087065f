package com.ixvato.ysnote.app.activity.proc;

import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;

import com.ixvato.fileutils.FileIO;
import com.ixvato.types.AttachmentType;
import com.ixvato.utils.SLog;
import com.ixvato.ysnote.database.YNContents;
import com.ixvato.ysnote.utils.FileNameGenerator;

import java.io.File;
import java.io.IOException;

/**
 * Records microphone audio to a file, then copies it into a generated attachment path for
 * YNContents.
 */
public class YsVoiceRecorder implements CreateYNScrap {

	protected MediaRecorder mRecorder;
	protected String mFilePath;

	public YsVoiceRecorder() {
		mRecorder = new MediaRecorder();
	}
	
	/** 
	 * Start rec 
	 * @param filePath output file path
	 */
	public void startRec(String filePath) {
		
		mFilePath = filePath;
		SLog.i("rec %s" + mFilePath);

		// Each call gets a new recorder, since stopRec releases the old one and sets it to null.
		mRecorder = new MediaRecorder();
		
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		// 8000 Hz is the AMR-NB rate. The cap is 30 * 1000 = 30,000 ms.
		mRecorder.setAudioSamplingRate(8000);
		mRecorder.setOutputFile(mFilePath);
		// 30 seconds
		mRecorder.setMaxDuration(30 * 1000);
		
		// start follows only a successful prepare; a failure is logged and nothing is recorded.
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IllegalStateException e) {
			SLog.e("startRecError : IllegalStateException - please check recorder status");
			e.printStackTrace();
		} catch (IOException e) {
			SLog.e("startRecError : IOException - please check this file : %s", mFilePath);
			e.printStackTrace();
		}
	}
	
	/**
	 * Stop rec
	 */
	public void stopRec() {
		
		if (mRecorder != null) {
			try {
				// stop throws IllegalStateException when nothing is recording; release still
				// follows.
				mRecorder.stop();
                mRecorder.reset(); // You can reuse the object by going back to setAudioSource() step
			} catch (IllegalStateException e) {
				// Recorder was not in a recording state; release it anyway
			}
			mRecorder.release(); // Now the object cannot be reused
			mRecorder = null;
			// mFilePath is kept, so createYNContents can build the contents from the capture.
		}
	}
	
	@Override
	public YNContents createYNContents(Context context, AttachmentType type) {
		// Returns null before the first startRec, or when the copy to paths[0] fails.
		if (mFilePath == null) {
			return null;
		}
		YNContents handlingContents = new YNContents();
		Uri tempUri = Uri.fromFile(new File(mFilePath));
		String tempPath = FileIO.getFilePathFromUri(context, tempUri);

		String[] paths = FileNameGenerator.generateAttachFilePath(type);
		if(!FileIO.copyFile(paths[0], tempPath)){
			handlingContents = null;
		} else {
			handlingContents.setPath(paths[0]);
			handlingContents.setType(type.getDbType());
		}
		return handlingContents;
	}
}
