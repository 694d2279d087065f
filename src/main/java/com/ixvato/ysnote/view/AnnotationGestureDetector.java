/*
 * Binds an ImageView-based annotation view to a PhotoViewAttacher for zoom and pan, and relays its
 * taps and displayed-rect changes to one OnGestureStatusChanged listener. initResources must run
 * before any touch arrives, because it creates the attacher, the slop threshold and the remembered
 * rect, and then installs this object as the view's touch listener. In modes 1 and 3, each touch
 * hides the menu and goes first to the annotation view, then to the attacher if the view does not
 * consume it. In other modes the view handles touches itself. The gesture and scale callbacks only
 * log.
 */
package com.ixvato.ysnote.view;

import android.content.Context;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.ixvato.utils.SLog;

import uk.co.senab.photoview.PhotoViewAttacher;

public class AnnotationGestureDetector implements View.OnTouchListener,
		GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
		ScaleGestureDetector.OnScaleGestureListener {
	private final static String TAG = "AnnotationGestureDetector";

	protected Context mContext = null;
	protected View mView = null;
	protected int mMode = 0;

	protected PhotoViewAttacher mAttacher = null;

	protected OnGestureStatusChanged mListener = null;
	/**
	 * Last displayed rect, used as the baseline for scroll reports; it stays empty until the first
	 * matrix change.
	 */
	protected RectF mOldRect = null;

	/**
	 * Touch slop in pixels, scaled for display density; it is the smallest same-size shift
	 * reported as a scroll.
	 */
	protected float mTouchSlop;

	public AnnotationGestureDetector(Context context) {
		mContext = context;
	}

	/**
	 * The view must be both an ImageView, for the attacher, and an AnnotationView, because onTouch
	 * casts it. Calling this again builds a fresh attacher and resets the baseline to empty.
	 */
	public void initResources(View view, int mode) {
		mOldRect = new RectF();

		ViewConfiguration vc = ViewConfiguration.get(mContext);
		mTouchSlop = vc.getScaledTouchSlop();

		mAttacher = new PhotoViewAttacher((ImageView) view);
		mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				if (mListener != null)
					mListener.onPhotoTap(view, x, y);
			}
		});
		mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				if (mListener != null)
					mListener.onViewTap(view, x, y);
			}
		});
		mAttacher.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
			@Override
			public void onMatrixChanged(RectF rect) {
				// Report a scroll change when the displayed rect changed size,
				// stopped overlapping, or moved by at least the touch slop.
				if (mOldRect.width() == 0 || mOldRect.height() == 0) {
					mOldRect = new RectF(rect);
					return;
				}

				boolean bSend = false;
				// Holds the current baseline object before mOldRect may be replaced below, so the
				// report still carries the previous left and top.
				final RectF oldRect = mOldRect;
				// intersect overwrites its receiver, so the overlap is computed on a copy.
				// Example: old (0,0,100,100) and new (-20,0,80,100) overlap in (0,0,80,100), and the
				// new rect lies 20 pixels from the old one.
				RectF overlap = new RectF(mOldRect);
				if (mOldRect.width() == rect.width()
						&& mOldRect.height() == rect.height()) {
					if (overlap.intersect(rect)) {
						// With the 20-pixel example and a slop of 16, the shift is reported. The
						// baseline is left unchanged on this path, so later shifts are measured
						// from the same old rect.
						if (Math.abs(mOldRect.left - rect.left) >= mTouchSlop
								|| Math.abs(mOldRect.top - rect.top) >= mTouchSlop) {
							bSend = true;
						}
					} else {
						bSend = true;

						mOldRect = new RectF(rect);
					}
				} else {
					bSend = true;
					mOldRect = new RectF(rect);
				}

				if (mListener != null && bSend)
					mListener.onScrollChanged((int) rect.left, (int) rect.top,
							(int) oldRect.left, (int) oldRect.top);
			}
		});

		mView = view;
		mView.setOnTouchListener(this);
		mMode = mode;
	}

	/**
	 * Removes the touch listener and drops the context and view references; the attacher and
	 * listener fields stay set.
	 */
	public void finalResources() {
		mContext = null;

		if (mView != null) {
			mView.setOnTouchListener(null);
			mView = null;
		}
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setOnGestureStatusChangedListener(
			OnGestureStatusChanged listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		SLog.d("AnnotationGestureDetector::onTouch");

		// In these modes the event is consumed here even if neither the annotation view nor the
		// attacher handles it.
		if (mMode == 1 || mMode == 3) {
			if (mListener != null)
				mListener.onHideMenu();
			if (!((AnnotationView) mView).onTouchEvent(event))
				mAttacher.onTouch(v, event);
			return true;
		}

		// Returning false lets the view process the event itself.
		return false;
	}

	public interface OnGestureStatusChanged {
		void onScrollChanged(int l, int t, int oldl, int oldt);

		void onHideMenu();

		void onPhotoTap(View view, float x, float y);

		void onViewTap(View view, float x, float y);
	}

	/**
	 * These gesture and scale callbacks only log and return false, consuming nothing.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		SLog.d("AnnotationGestureDetector::onDown");
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		SLog.d("AnnotationGestureDetector::onLongPress");
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		SLog.d("AnnotationGestureDetector::onFling");
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		SLog.d("AnnotationGestureDetector::onScroll");
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		SLog.d("AnnotationGestureDetector::onShowPress");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		SLog.d("AnnotationGestureDetector::onSingleTapUp");
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		SLog.d("AnnotationGestureDetector::onSingleTapConfirmed");
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		SLog.d("AnnotationGestureDetector::onDoubleTap");
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		SLog.d("AnnotationGestureDetector::onDoubleTapEvent");
		return false;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		SLog.d("AnnotationGestureDetector::onScale");
		return false;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		SLog.d("AnnotationGestureDetector::onScaleBegin");
		return false;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		SLog.d("AnnotationGestureDetector::onScaleEnd");
	}
}
