/*
 * Stand-in for SlidingMenu's SlidingMenu: a FrameLayout that holds the activity's content and,
 * on top of it, the menu (the "behind" view). The menu is shown and hidden by switching its
 * visibility, without animation or swipe gestures. While the menu is showing it covers the
 * content except for a strip of the behind offset on the right; a touch on that strip closes the
 * menu and never reaches the content.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The menu is only on the left here; the library's setMode can also put it on the right or on both
 * sides.
 */
public class SlidingMenu extends FrameLayout {

	/** Touch mode of the content. There is no swipe gesture here, so the mode is only kept. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout mAbove;
	private final FrameLayout mBehind;

	private Drawable mShadowDrawable;
	private int mShadowWidth;
	private float mFadeDegree;
	/**
	 * The library also defines TOUCHMODE_MARGIN and TOUCHMODE_NONE; only the fullscreen mode
	 * exists here.
	 */
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
	private boolean mSlidingEnabled = true;
	private boolean mShowContentThroughBackKey = true;

	public SlidingMenu(Context context) {
		super(context);
		mAbove = new FrameLayout(context);
		mBehind = new FrameLayout(context);
		// Clickable, so touches on empty parts of the menu do not fall through to the content.
		mBehind.setClickable(true);
		mBehind.setVisibility(View.GONE);
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Replaces the content (the "above" view). */
	public void setContent(View content) {
		mAbove.removeAllViews();
		mAbove.addView(content);
	}

	/** Replaces the menu (the "behind" view). */
	public void setMenu(View menu) {
		mBehind.removeAllViews();
		mBehind.addView(menu);
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	/** The shadow is drawn over the content along the menu's right edge while the menu shows. */
	public void setShadowDrawable(int resId) {
		mShadowDrawable = getContext().getDrawable(resId);
		invalidate();
	}

	/** How much of the content stays visible to the right of the open menu. */
	public void setBehindOffsetRes(int resId) {
		LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
		lp.rightMargin = getResources().getDimensionPixelSize(resId);
		mBehind.setLayoutParams(lp);
	}

	/** Kept only: nothing slides, so nothing fades. */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	/** Kept only: there is no swipe gesture to open the menu. */
	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public boolean isMenuShowing() {
		return mBehind.getVisibility() == View.VISIBLE;
	}

	/** While sliding is disabled the menu cannot be opened, and a touch beside it does not close it. */
	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	/** When on (the default), the back key closes an open menu instead of leaving the activity. */
	public void setEnableShowContentThroughBackKey(boolean enabled) {
		mShowContentThroughBackKey = enabled;
	}

	/** Opens the menu if it is closed and sliding is enabled; closes it if it is open. */
	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else if (mSlidingEnabled) {
			mBehind.setVisibility(View.VISIBLE);
			invalidate();
		}
	}

	/** Closes the menu. */
	public void showContent() {
		if (isMenuShowing()) {
			mBehind.setVisibility(View.GONE);
			invalidate();
		}
	}

	/**
	 * Called by the activity for the back key: closes the open menu if the back key may do so,
	 * and returns whether it did.
	 */
	public boolean showContentOnBack() {
		if (isMenuShowing() && mShowContentThroughBackKey) {
			showContent();
			return true;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The content beside the open menu is not touchable: a press there closes the menu (if
		// sliding is enabled) and its gesture goes nowhere, since nothing below here takes it.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && isMenuShowing()
				&& ev.getX() >= mBehind.getRight()) {
			// This closes the menu on the press, while the library closes it when a tap on the
			// content is released.
			if (mSlidingEnabled) {
				showContent();
			}
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (isMenuShowing() && mShadowDrawable != null && mShadowWidth > 0) {
			int left = mBehind.getRight();
			mShadowDrawable.setBounds(left, 0, left + mShadowWidth, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}
}
