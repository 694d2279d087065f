/*
 * Wraps one MediaPlayer for audio playback. Its prepared and completion events, and any failure
 * from prepare, go to the one OnPlayerControlListener given at construction. Callers prepare a
 * file path first, then start, pause, seek or stop, and finally release, after which the instance
 * can't be used again.
 */
package com.ixvato.ysnote.utils;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;

import com.ixvato.utils.SLog;

import java.io.IOException;

public class YsMediaPlayer {
	
	public interface OnPlayerControlListener 
	{
		public void OnPrepared();
		public void OnPlayCompletion();
		public void OnPlayError(Exception err);
	}
	
	protected MediaPlayer mPlayer = new MediaPlayer();
	protected OnPlayerControlListener mPlayerControlListener;
	protected String mFilePath;
	public static final int NOT_PREPARED_ERROR = -1;
	
	protected OnPreparedListener mPreparedListener = new OnPreparedListener() {
		
		@Override
		public void onPrepared(MediaPlayer mp) {
			mPlayerControlListener.OnPrepared();
		}
	};
	
	protected OnCompletionListener mCompletionListener = new OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			mPlayerControlListener.OnPlayCompletion();
		}
	};

	
	/**
	 * Both callbacks and prepare's error path call the listener without a null check, so it must
	 * not be null.
	 */
	public YsMediaPlayer(OnPlayerControlListener listener)
	{
		mPlayerControlListener = listener;
		mPlayer.setOnPreparedListener(mPreparedListener);
		mPlayer.setOnCompletionListener(mCompletionListener);
	}
	
	public int getCurrentPosition()
	{
		return mPlayer.getCurrentPosition();
	}
	
	public int getDuration()
	{
		return mPlayer.getDuration();
	}
	
	
	/**
	 * stopPlay ignores IllegalStateException, so release also works when playback never started;
	 * reset and release then free the native player.
	 */
	public void release()
	{
		stopPlay();
		mPlayer.reset();
		mPlayer.release();
	}
	
	public void seekTo(int p)
	{
		mPlayer.seekTo(p);
	}
	
	public void startPlay()
	{
		SLog.i("play %s", mFilePath);
		mPlayer.start();
	}
	
	/**
	 * prepare() is synchronous and blocks until the file is ready. Failures are logged and passed
	 * to OnPlayError.
	 */
	public void prepare(String path)
	{
		try {
			// setDataSource is accepted only in the player's idle state, so calling prepare again
			// on the same instance ends in the IllegalStateException branch below.
			mPlayer.setDataSource(path);
			mPlayer.prepare();
		} catch (IllegalArgumentException e) {
			SLog.e("startPlayError : File not found - please check this file : %s", path);
			e.printStackTrace();
			mPlayerControlListener.OnPlayError(e);
		} catch (SecurityException e) {
			SLog.e("startPlayError : Permission error - please check app permission");
			e.printStackTrace();
			mPlayerControlListener.OnPlayError(e);
		} catch (IllegalStateException e) {
			SLog.e("startPlayError : IllegalStateException - please check player status");
			e.printStackTrace();
			mPlayerControlListener.OnPlayError(e);
		} catch (IOException e) {
			SLog.e("startPlayError : IOException - please check this file : %s", path);
			e.printStackTrace();
			mPlayerControlListener.OnPlayError(e);
		}
	}
	
	/**
	 * MediaPlayer.stop throws IllegalStateException in states such as idle; ignoring it makes a
	 * stop from those states do nothing.
	 */
	public void stopPlay()
	{
		try{
			mPlayer.stop();
		}catch(IllegalStateException ignore)
		{
			
		}
	}
	
	/**
	 * Unlike stopPlay, this lets an IllegalStateException from the player reach the caller.
	 */
	public void pausePlay() {
		mPlayer.pause();
	}

}
