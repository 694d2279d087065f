/*
 * Puts a record control and a play control in the same place and swaps them with a flip animation
 * around the X axis. This fragment is the listener for both component views. When recording
 * starts, a loudness view blinks. When recording completes, the play view is prepared with the new
 * file, the two controls flip and the blinking stops. The time-change and play-completion
 * callbacks do nothing.
 */
package com.ixvato.ysnote.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.AnimatorListenerAdapter;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.view.FadeAnimateView;
import com.ixvato.ysnote.view.VoicePlayComponentView;
import com.ixvato.ysnote.view.VoiceRecordComponentView;

public class YsVoiceRecordFragment extends SherlockFragment  
			implements 
					VoicePlayComponentView.OnVoicePlayListener, VoiceRecordComponentView.OnVoiceRecordListener{

	/**
	 * The outgoing half of the flip uses the accelerator and the incoming half the decelerator, so
	 * the turn speeds into the edge-on point and eases out of it.
	 */
	private Interpolator accelerator = new AccelerateInterpolator();
	private Interpolator decelerator = new DecelerateInterpolator();

	
	VoiceRecordComponentView mRecordCompView;
	VoicePlayComponentView mPlayCompView;
	FadeAnimateView mLoudView;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_voice_record, null);
		
		mRecordCompView = (VoiceRecordComponentView) v.findViewById(R.id.rec_btn);
		mPlayCompView = (VoicePlayComponentView)v.findViewById(R.id.rec_play_btn_container);
		mLoudView = (FadeAnimateView)v.findViewById(R.id.loud_view);


		mRecordCompView.setOnVoiceRecordListener(this);
		mPlayCompView.setOnVoicePlayListener(this);
		return v;
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onRecordTimeChanged(String time) {
		
	}

	@Override
	public void onRecordStarted() {
		mLoudView.startBlink();
	}

	@Override
	public void onRecordCompletion(String filePath) {
		// The play view gets the new file before the flip, so it is prepared by the time it turns
		// into view.
		mPlayCompView.prepare(filePath);
		toggleCompView();
		
		mLoudView.stopBlink();
	}
	
	
	public void onPlayTimeChanged(String time) {
		
	}


	@Override
	public void onPlayCompletion(String filePath) {
		
	}

	
	
	



	/*******************************************************************************
	 * 3D Flipping Animation!
	 *******************************************************************************/
	protected void toggleCompView() {
		View visibleView;
		View invisibleView;

		// The two views are expected to show one at a time: if the record view is INVISIBLE, the
		// play view is the one on screen and flips out.
		if (mRecordCompView.getVisibility() == View.INVISIBLE) {
			visibleView = mPlayCompView;
			invisibleView = mRecordCompView;
		} else {
			visibleView = mRecordCompView;
			invisibleView = mPlayCompView;
		}

		// The incoming view starts edge-on at -90 degrees and turns flat, mirroring the outgoing
		// view's turn to +90.
		ObjectAnimator invisToVis = ObjectAnimator.ofFloat(invisibleView,
				"rotationX", -90f, 0f);
		invisToVis.setDuration(300);
		invisToVis.setInterpolator(decelerator);

		final View finalVisibleView = visibleView;
		final View finalInvisibleView = invisibleView;
		final ObjectAnimator finalInvisToVis = invisToVis;

		// The outgoing half runs first for 300 ms and the incoming half follows it, so a full flip
		// takes about 600 ms.
		ObjectAnimator visToInvis = ObjectAnimator.ofFloat(visibleView,
				"rotationX", 0f, 90f);
		visToInvis.setDuration(300);
		visToInvis.setInterpolator(accelerator);
		visToInvis.addListener(new AnimatorListenerAdapter() {
			// The outgoing view is hidden only once it is edge-on, and the incoming view starts
			// from edge-on, so neither shows mid-turn at an odd angle.
			public void onAnimationEnd(Animator anim) {
				finalVisibleView.setVisibility(View.INVISIBLE);
				finalInvisToVis.start();
				finalInvisibleView.setVisibility(View.VISIBLE);
			}
		});
		visToInvis.start();
	}
	
}
