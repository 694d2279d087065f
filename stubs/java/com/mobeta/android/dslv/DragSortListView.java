/*
 * Stand-in for DragSortListView (mobeta drag-sort-listview): a ListView whose rows can be
 * reordered, or removed, by dragging. The gesture itself is read by a DragSortController set as
 * the list's OnTouchListener; this class keeps the drag state and reports the result.
 *
 * Positions given to DropListener, RemoveListener and FloatViewManager count the adapter's items
 * only: 0 is the first row below the header views, whatever number of headers the list has.
 * moveCheckState takes ListView positions (headers included), like setItemChecked.
 * There is no floating copy of the row: the row itself follows the finger (see
 * DragSortController) and the other rows stay in place until the drop.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {

	/** Called when a dragged row is released over another row. */
	public interface DropListener {
		void drop(int from, int to);
	}

	/** Called when a row is dragged off the side of the list (if the controller allows it). */
	public interface RemoveListener {
		void remove(int which);
	}

	/** Told when a row starts and stops being dragged, to show it as dragged. */
	public interface FloatViewManager {
		/** row is the view of the dragged item on screen, position its item position. */
		void onDragStarted(View row, int position);

		/** The finger is now (dx, dy) away from where the drag began. */
		void onDragMoved(View row, float dx, float dy);

		/** The drag is over (dropped, removed or cancelled); row can be shown as normal again. */
		void onDragEnded(View row, int position);
	}

	private DropListener mDropListener;
	private RemoveListener mRemoveListener;
	/**
	 * The library's FloatViewManager has onCreateFloatView, onDragFloatView and onDestroyFloatView
	 * instead, and moves a floating copy of the row.
	 */
	private FloatViewManager mFloatViewManager;
	private DragSortController mController;
	private boolean mDragEnabled = true;

	/** ListView position of the row being dragged, or -1. */
	private int mDragPosition = -1;
	private View mDragRow;

	public DragSortListView(Context context, AttributeSet attrs) {
		// The dslv layout attributes are ignored here; the library reads them and, unless
		// use_default_controller is false, sets up its own DragSortController as touch listener
		// and float view manager.
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		mRemoveListener = listener;
	}

	public void setFloatViewManager(FloatViewManager manager) {
		mFloatViewManager = manager;
	}

	/** Turning dragging off also cancels a drag in progress. */
	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
		if (!enabled) {
			cancelDrag();
		}
	}

	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		super.setOnTouchListener(listener);
		mController = listener instanceof DragSortController ? (DragSortController) listener : null;
	}

	/**
	 * Moves the checked states of ListView positions as the row at from moves to to: the state of
	 * from goes to to, and the states in between shift by one toward from.
	 */
	public void moveCheckState(int from, int to) {
		SparseBooleanArray states = getCheckedItemPositions();
		if (states == null || from == to) {
			return;
		}
		int low = Math.min(from, to);
		int high = Math.max(from, to);
		boolean[] moved = new boolean[high - low + 1];
		for (int i = low; i <= high; i++) {
			int source;
			if (i == to) {
				source = from;
			} else {
				source = from < to ? i + 1 : i - 1;
			}
			moved[i - low] = states.get(source);
		}
		// Unchecks first, so in single choice mode the one check that moves is set last.
		for (int i = low; i <= high; i++) {
			if (!moved[i - low]) {
				setItemChecked(i, false);
			}
		}
		for (int i = low; i <= high; i++) {
			if (moved[i - low]) {
				setItemChecked(i, true);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A press on a drag handle is taken from the row, even if the handle is clickable, so
		// that it reaches the controller.
		if (mController != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN
				&& mController.isOnDragHandle(ev.getX(), ev.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	boolean isDragEnabled() {
		return mDragEnabled;
	}

	/** Whether a ListView position holds an adapter item, not a header or footer. */
	boolean isItemPosition(int position) {
		return position >= getHeaderViewsCount()
				&& position < getCount() - getFooterViewsCount();
	}

	/** Starts dragging the row at a ListView position; returns whether it started. */
	boolean startDrag(int position) {
		if (!mDragEnabled || mDragPosition >= 0 || !isItemPosition(position)) {
			return false;
		}
		mDragPosition = position;
		mDragRow = getChildAt(position - getFirstVisiblePosition());
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (mFloatViewManager != null && mDragRow != null) {
			mFloatViewManager.onDragStarted(mDragRow, position - getHeaderViewsCount());
		}
		return true;
	}

	void dragBy(float dx, float dy) {
		if (mDragPosition >= 0 && mFloatViewManager != null && mDragRow != null) {
			mFloatViewManager.onDragMoved(mDragRow, dx, dy);
		}
	}

	/** Ends the drag over the row at y (in list coordinates) and reports a move to another row. */
	void dropAt(float y) {
		if (mDragPosition < 0) {
			return;
		}
		int from = mDragPosition - getHeaderViewsCount();
		int to = itemAtY(y);
		endDrag();
		if (from != to && mDropListener != null) {
			mDropListener.drop(from, to);
		}
	}

	/** Ends the drag by removing the dragged row. */
	void removeDragged() {
		if (mDragPosition < 0) {
			return;
		}
		int which = mDragPosition - getHeaderViewsCount();
		endDrag();
		if (mRemoveListener != null) {
			mRemoveListener.remove(which);
		}
	}

	/** Ends the drag without any change. */
	void cancelDrag() {
		if (mDragPosition >= 0) {
			endDrag();
		}
	}

	private void endDrag() {
		int position = mDragPosition - getHeaderViewsCount();
		View row = mDragRow;
		mDragPosition = -1;
		mDragRow = null;
		if (mFloatViewManager != null && row != null) {
			mFloatViewManager.onDragEnded(row, position);
		}
	}

	/**
	 * Item position of the row at y, by the rows' laid-out frames: a point on a divider belongs
	 * to the row above it, and points over headers or footers, or beyond the rows, go to the
	 * nearest item.
	 */
	private int itemAtY(float y) {
		int headers = getHeaderViewsCount();
		int lastItem = getCount() - getFooterViewsCount() - headers - 1;
		int position = mDragPosition;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			position = getFirstVisiblePosition() + i;
			if (y < getChildAt(i).getBottom() + getDividerHeight()) {
				break;
			}
		}
		return Math.max(0, Math.min(position - headers, lastItem));
	}
}
