/*
 * Plays a move-down-then-move-up animation on a view and then runs an optional callback. Both
 * animations are loaded from resources through the view's own context and linked by listeners, so
 * the second starts when the first ends. Only then does the callback fire.
 */
package com.ixvato.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixvato.ysnote.R;

public class YsAnimationUtils {

	/**
	 * 上方向への移動アニメーション（元の場所に戻る）
	 * @param v
	 */
	public static final void verticalMovingAnimation(final View v, final Runnable runnable){

		// The view's context is used to load the resources, so the view needs no Activity passed
		// in alongside it.
		final Context context = v.getContext();
		final Animation moveToBottomAnimation = AnimationUtils.loadAnimation(context,R.anim.vertical_move_to_bottom);
		final Animation moveToTopAnimation = AnimationUtils.loadAnimation(context,R.anim.vertical_move_to_top);

		// The two animations are chained: when the move-down ends, the move-up is started on the
		// view, and only the move-up end runs the callback.
		moveToBottomAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart( Animation animation ) {}
			@Override
			public void onAnimationRepeat( Animation animation ) {}
			@Override
			public void onAnimationEnd( Animation animation ) {
				v.startAnimation(moveToTopAnimation);
			}
		});


		moveToTopAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart( Animation animation ) {}
			@Override
			public void onAnimationRepeat( Animation animation ) {}
			@Override
			public void onAnimationEnd( Animation animation ) {
				// A null runnable is allowed and simply ends the sequence after the move-up.
				if( runnable != null ){
					runnable.run();
				}
			}
		});
		v.startAnimation( moveToBottomAnimation );
	}
}
