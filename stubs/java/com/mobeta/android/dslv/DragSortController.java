/*
 * Stand-in for DragSortController (mobeta drag-sort-listview): reads the drag gesture on a
 * DragSortListView, as the list's OnTouchListener, and shows the dragged row, as its
 * FloatViewManager.
 *
 * A drag begins with a press on a row's drag handle (the view with the drag handle id inside
 * the row, shown and under the finger). With ON_DOWN it starts at once, with ON_DRAG once the
 * finger has moved by the touch slop; a tap on the handle then does nothing. Releasing ends it:
 * if removal is enabled and the finger is more than half the list's width to the side of where
 * it went down, the row is removed; otherwise, if sorting is enabled, the row is dropped over the
 * row under the finger. Rows can't be dragged while the list's dragging is off, or while both
 * sorting and removal are off. Headers and footers are never dragged.
 */
package com.mobeta.android.dslv;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

	/** Drag init mode: the drag starts as the handle is pressed. */
	public static final int ON_DOWN = 0;
	/** Drag init mode: the drag starts once the finger pressed on the handle moves. */
	public static final int ON_DRAG = 1;

	/** Remove mode, the only one: drag the row off the side of the list. */
	public static final int FLING_REMOVE = 1;

	private final DragSortListView mList;
	private final int mTouchSlop;

	private int mDragHandleId;
	private boolean mSortEnabled = true;
	private boolean mRemoveEnabled = false;
	private int mDragInitMode = ON_DOWN;

	/** ListView position of the row whose handle is pressed, or -1. */
	private int mPressedPosition = -1;
	private boolean mDragging;
	private float mDownX;
	private float mDownY;

	public DragSortController(DragSortListView list) {
		mList = list;
		mTouchSlop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
	}

	/** Id of the view inside each row that starts a drag. Without one, nothing can be dragged. */
	public void setDragHandleId(int id) {
		mDragHandleId = id;
	}

	public void setSortEnabled(boolean enabled) {
		mSortEnabled = enabled;
	}

	public void setRemoveEnabled(boolean enabled) {
		mRemoveEnabled = enabled;
	}

	/** ON_DOWN or ON_DRAG. */
	public void setDragInitMode(int mode) {
		// The library also accepts ON_LONG_PRESS, which starts the drag on a long press on the
		// handle; here that mode throws.
		if (mode != ON_DOWN && mode != ON_DRAG) {
			throw new IllegalArgumentException("unknown drag init mode " + mode);
		}
		mDragInitMode = mode;
	}

	/** FLING_REMOVE is the only remove mode. */
	public void setRemoveMode(int mode) {
		// The library also accepts CLICK_REMOVE, which removes a row when a remove view inside it
		// is clicked; here only FLING_REMOVE passes, and it is not stored.
		if (mode != FLING_REMOVE) {
			throw new IllegalArgumentException("unknown remove mode " + mode);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			reset();
			mPressedPosition = handlePositionAt(ev.getX(), ev.getY());
			if (mPressedPosition < 0) {
				return false;
			}
			mDownX = ev.getX();
			mDownY = ev.getY();
			if (mDragInitMode == ON_DOWN) {
				mDragging = mList.startDrag(mPressedPosition);
			}
			return true;

		case MotionEvent.ACTION_MOVE:
			if (mPressedPosition < 0) {
				return false;
			}
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (!mDragging && Math.hypot(dx, dy) > mTouchSlop) {
				mDragging = mList.startDrag(mPressedPosition);
			}
			if (mDragging) {
				mList.dragBy(dx, dy);
			}
			return true;

		case MotionEvent.ACTION_UP:
			if (mPressedPosition < 0) {
				return false;
			}
			if (mDragging) {
				// Removal here goes by distance alone, while the library's FLING_REMOVE removes a
				// row on a sideways fling that is fast enough.
				if (mRemoveEnabled && Math.abs(ev.getX() - mDownX) > mList.getWidth() / 2f) {
					mList.removeDragged();
				} else if (mSortEnabled) {
					mList.dropAt(ev.getY());
				} else {
					mList.cancelDrag();
				}
			}
			reset();
			return true;

		case MotionEvent.ACTION_CANCEL:
			if (mPressedPosition < 0) {
				return false;
			}
			mList.cancelDrag();
			reset();
			return true;
		}
		return mPressedPosition >= 0;
	}

	/** Whether (x, y), in list coordinates, is on the drag handle of a row that can be dragged. */
	boolean isOnDragHandle(float x, float y) {
		return handlePositionAt(x, y) >= 0;
	}

	@Override
	public void onDragStarted(View row, int position) {
		row.setAlpha(0.6f);
	}

	@Override
	public void onDragMoved(View row, float dx, float dy) {
		row.setTranslationY(dy);
		if (mRemoveEnabled) {
			row.setTranslationX(dx);
		}
	}

	@Override
	public void onDragEnded(View row, int position) {
		row.setAlpha(1f);
		row.setTranslationX(0f);
		row.setTranslationY(0f);
	}

	private void reset() {
		mPressedPosition = -1;
		mDragging = false;
	}

	/** ListView position of the row whose drag handle is at (x, y), or -1. */
	private int handlePositionAt(float x, float y) {
		// A drag handle id of 0 blocks every drag here, while the library then takes the whole row
		// as the handle.
		if (mDragHandleId == 0 || !mList.isDragEnabled() || !(mSortEnabled || mRemoveEnabled)) {
			return -1;
		}
		int position = mList.pointToPosition((int) x, (int) y);
		if (position == DragSortListView.INVALID_POSITION || !mList.isItemPosition(position)) {
			return -1;
		}
		View row = mList.getChildAt(position - mList.getFirstVisiblePosition());
		View handle = row == null ? null : row.findViewById(mDragHandleId);
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return -1;
		}
		// The handle's frame in list coordinates, following translations on the way up.
		float left = 0;
		float top = 0;
		View view = handle;
		while (view != mList) {
			left += view.getLeft() + view.getTranslationX();
			top += view.getTop() + view.getTranslationY();
			ViewParent parent = view.getParent();
			if (!(parent instanceof View)) {
				return -1;
			}
			view = (View) parent;
			left -= view.getScrollX();
			top -= view.getScrollY();
		}
		boolean inside = x >= left && x < left + handle.getWidth()
				&& y >= top && y < top + handle.getHeight();
		return inside ? position : -1;
	}
}
