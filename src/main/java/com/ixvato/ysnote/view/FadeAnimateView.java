/*
 * Plays an endless pulse over five stacked sound-level images. The images fade in with staggered
 * durations, then fade out, and each phase starts the next one when its longest animation ends.
 * onAnimationEnd builds, and optionally starts, the animations for one phase, and
 * NextAnimationListener chains the phases together. startBlink starts the cycle, stopBlink halts
 * it, and beatLouder restarts it from outside.
 */
package com.ixvato.ysnote.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixvato.ysnote.R;

public class FadeAnimateView extends FrameLayout{

	protected static int[] mLoudRes = {
		R.drawable.ys_rec_soundimage01,
		R.drawable.ys_rec_soundimage02,
		R.drawable.ys_rec_soundimage03,
		R.drawable.ys_rec_soundimage04,
		R.drawable.ys_rec_soundimage05
	}; 

	protected ImageView[] mLoudViews = new ImageView[mLoudRes.length];
	protected Animation[] mAlphaAnims = new Animation[mLoudRes.length];
	protected final int mLoudDuration = 2000;	//ms
	
	public FadeAnimateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		for(int i=0; i<mLoudRes.length; i++){
			mLoudViews[i] = new ImageView(context);
			mLoudViews[i].setImageResource(mLoudRes[i]);
			
			addView(mLoudViews[i]);
		}
		
		// Builds the fade-in animations without starting them; the loop below then hides the views
		// that this call made visible.
		onAnimationEnd(false, false);

		for(int i=0; i<mLoudRes.length; i++){
			mLoudViews[i].setVisibility(GONE);
		}
	}

	public FadeAnimateView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FadeAnimateView(Context context) {
		this(context, null);
	}
	
	protected void onAnimationEnd(boolean isLouderEnd, boolean start){
		// Each step is 2000 / 5 = 400 ms. Fading out, image i lasts 400 * (5 - i), so image 0
		// takes 2000 ms and image 4 takes 400 ms. Fading in, image i lasts 2000 - 400 * (4 - i),
		// so image 0 takes 400 ms and image 4 takes 2000 ms.
		int duration = mLoudDuration / mLoudRes.length;
		int i;
		
		if(isLouderEnd){
			for(i=0; i<mLoudRes.length; i++){
				// Image 0 has the longest fade-out, so its listener starts the next fade-in phase.
				mAlphaAnims[i] = new AlphaAnimation(1.0f, 0.0f);
				mAlphaAnims[i].setDuration(duration * (mLoudRes.length - i));
				mAlphaAnims[i].setAnimationListener(
					new NextAnimationListener(mLoudViews[i], i == 0, false));
			}
		}else{
			for(i=0; i<mLoudRes.length; i++){
				// Image 4 has the longest fade-in, so its listener starts the fade-out phase.
				mAlphaAnims[i] = new AlphaAnimation(0.0f, 1.0f);
				mAlphaAnims[i].setDuration(mLoudDuration - duration * (mLoudRes.length - (i+1)));
				mAlphaAnims[i].setAnimationListener(
					new NextAnimationListener(mLoudViews[i], i == (mLoudRes.length-1), true));
				
				mLoudViews[i].setVisibility(VISIBLE);
			}
		}
		if(start){
			for(i=0; i<mLoudRes.length; i++){
				mLoudViews[i].startAnimation(mAlphaAnims[i]);
			}
		}
	}

	/**
	 * Bound to the looper of the thread that constructs the view; beatLouder posts its restart
	 * here.
	 */
	protected Handler mHandler = new Handler();
	protected Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			startBlink();
		}
	};
	

	public class NextAnimationListener implements Animation.AnimationListener{
		
		public View mLoudView; 
		public boolean mIsLast;
		public boolean mIsLouder;
		
		public NextAnimationListener(View loudView, boolean isLast, boolean isLouder){
			mLoudView = loudView;
			mIsLast = isLast;
			mIsLouder = isLouder;
		}
		
		@Override
		public void onAnimationEnd(Animation anim) {
			// Only the longest animation of a phase starts the other phase. Other fade-out views
			// are hidden as they finish, while fade-in views stay shown.
			if(mIsLast){	//last
				FadeAnimateView.this.onAnimationEnd(mIsLouder, true);
			}else if(mIsLouder == false){
				mLoudView.setVisibility(GONE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {				
		}

		@Override
		public void onAnimationStart(Animation animation) {						
		}		
	}
	
	public void startBlink(){
		for(int i=0; i<mLoudRes.length; i++){
			mLoudViews[i].setVisibility(GONE);
		}
		onAnimationEnd(false, true);
	}
	
	public void stopBlink(){
		// Drops a restart still queued by beatLouder before halting every image.
		mHandler.removeCallbacks(mRunnable);
	
		for(int i=0; i<mLoudRes.length; i++){
			mLoudViews[i].clearAnimation();
			mLoudViews[i].setVisibility(GONE);
		}
	}
	
	public void beatLouder(){
		
		stopBlink();
		// The cycle restarts from a later handler message rather than inside this call.
		mHandler.post(mRunnable);
	}

}
