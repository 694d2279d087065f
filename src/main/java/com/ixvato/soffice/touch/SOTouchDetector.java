/*
 * Turns raw touch events for one view into calls on an OnEvGestureListener: single-finger down,
 * drag and up, two-finger down, drag and up, fling, long press, double tap, and a single tap
 * confirmed after a delay. onTouch first feeds each event to the platform GestureDetector, unless
 * move-region mode is on. That detector calls back into onDoubleTap, onFling, onLongPress and
 * onScroll, which set mTouchState and forward to the listener. onTouch then reads mTouchState to
 * route moves and to confirm a double tap on the up. A TAP message is posted on each first down
 * and confirms a single tap unless a second down, slop exit or cancel removes it first.
 */
package com.ixvato.soffice.touch;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ixvato.soffice.utils.SOLog;

public class SOTouchDetector implements View.OnTouchListener, GestureDetector.OnGestureListener,  GestureDetector.OnDoubleTapListener{
	/**
	 * Message code for the delayed single-tap check; it is a Handler "what" value and is unrelated
	 * to STATUS_LONGPRESS, which has the same number.
	 */
	private static final int TAP = 3;
    
    protected static final String LOG_CAT = "EvAdvanceGestureDetector";
	protected static final int STATUS_NONE = 0;
	protected static final int STATUS_DOUBLETAP = 1;
	protected static final int STATUS_FLING = 2;
	protected static final int STATUS_LONGPRESS = 3;
	
    protected GestureDetector mDetector;
    protected View mView;
    /**
     * Set by the platform detector callbacks (double tap, fling, long press). Every up resets it
     * to STATUS_NONE, and so does any action other than down, up or move while in double-tap or
     * long-press state.
     */
    protected int mTouchState = STATUS_NONE;
    /**
     * Event time of the event passed to onDoubleTap; the up handler measures the double tap's
     * duration from here.
     */
    protected long mDoubleTapBeginTime = 0;
    protected OnEvGestureListener mListener = null;
    
    /**
     * Used both as the delay of the pending TAP message and as the longest allowed gap between the
     * first up and the second down of a double tap.
     */
    private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
 
    private MotionEvent mCurrentDownEvent;
    private MotionEvent mPreviousUpEvent;
    private boolean mAlwaysInTapRegion;    
    private float mLastMotionX;
    private float mLastMotionY;
    
    /**
     * Slopes are kept squared so they can be compared with squared pixel distances without a
     * square root.
     */
    private int mTouchSlopSquare;
    private int mDoubleTapSlopSquare;
    private boolean mAlwaysInBiggerTapRegion;
    /**
     * If the finger strays farther than this from its down point during a stroke, the next down
     * cannot count as a double tap.
     */
    private int mBiggerTouchSlopSquare = 400;	//20*20=400
    private boolean mStillDown;	//finger is still down since the last ACTION_DOWN
    /**
     * When true, the platform detector is not fed, and every move goes straight to
     * onSingleTouchDrag relative to the last position.
     */
    private boolean mAlwaysInMoveRegion = false;
    
    private class GestureHandler extends Handler {
        GestureHandler() {
            super();
        }

        GestureHandler(Handler handler) {
            super(handler.getLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case TAP:
                if (mListener != null) {
                    if (!mStillDown) {
                        	mListener.onSingleTapConfirmed(mCurrentDownEvent);
                    }
                }
                break;

            default:
                break;
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this detector, so
     * construction must happen on a thread that has one, such as the UI thread.
     */
    private final Handler mHandler = new GestureHandler();
    
    /**
     * A null listener throws at once. The view is kept so that onTouch can ignore events from
     * other views, and this object registers itself as both the gesture listener and the
     * double-tap listener of the platform detector.
     */
    public SOTouchDetector(Context context, View view, OnEvGestureListener listener){
    	if(listener == null)
    		throw new NullPointerException("EvAdvanceGestureDetector must not be null");
    	mView = view;
    	mDetector = new GestureDetector(context, this);
    	mDetector.setOnDoubleTapListener(this);
    	mListener = listener;
    	final ViewConfiguration configuration = ViewConfiguration.get(context);
        final int touchSlop = configuration.getScaledTouchSlop();
        final int doubleTapSlop = configuration.getScaledDoubleTapSlop();
        mTouchSlopSquare = touchSlop * touchSlop;
        mDoubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
    }
    
	/**
	 * Once mDetector is null, onTouch returns false for every event.
	 */
	public void AdvanceGesturefinalize(){
        if(mDetector != null)
        	mDetector.setOnDoubleTapListener(null);
        mView = null;
        mDetector = null;
        mListener = null;
	}
	
    public void setIsLongpressEnabled(boolean isLongpressEnabled) {
    	if(mDetector != null)
    		mDetector.setIsLongpressEnabled(isLongpressEnabled);
    }
    
    public void SetAlwaysInMoveRegion(boolean bSet) {
    	mAlwaysInMoveRegion = bSet;
    }
    
    public final boolean onTouch(View v, MotionEvent event){
    	if(v != mView || mDetector == null){
    		return false;
    	}
    	if(!mAlwaysInMoveRegion){
    		mDetector.onTouchEvent(event);
    	}

    	final float x = event.getX();
        final float y = event.getY();
        
        // Masking drops the pointer index bits, so POINTER_DOWN and POINTER_UP match whichever
        // finger caused them.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        // A double tap or long press state only survives down, up and move events
        switch(mTouchState){
            case STATUS_DOUBLETAP:
            case STATUS_LONGPRESS:
            {
                switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                    break;
                default:
                	SOLog.d(LOG_CAT, "Oops!! mTouchState = " + mTouchState);
                	mTouchState = STATUS_NONE;
                	break;
                }
            }
        } //end switch
        
        switch (action) {
        case MotionEvent.ACTION_DOWN: {
            // A pending TAP means the previous tap ended recently. If this down is close enough in
            // time and place, no new TAP is posted, so neither tap is confirmed as a single tap.
            // For example, a first up at 100 ms and a second down at 200 ms, with a 300 ms
            // timeout, count as a double-tap candidate.
            boolean hadTapMessage = mHandler.hasMessages(TAP);
            if (hadTapMessage) mHandler.removeMessages(TAP);
            if ((mCurrentDownEvent != null) && (mPreviousUpEvent != null) && hadTapMessage &&
                    isConsideredDoubleTap(mCurrentDownEvent, mPreviousUpEvent, event)) {
            } else {
                //This is a first tap
                mHandler.sendEmptyMessageDelayed(TAP, DOUBLE_TAP_TIMEOUT);
            }
            mLastMotionX = x;
            mLastMotionY = y;
            // The previous copy is recycled before it is replaced, because obtain() returns a
            // pooled copy.
            if(mCurrentDownEvent != null)
            	mCurrentDownEvent.recycle();
            mCurrentDownEvent = MotionEvent.obtain(event);
            mAlwaysInTapRegion = true;
            mAlwaysInBiggerTapRegion = true;
            mStillDown = true;
            if (mListener != null)
            	return mListener.onSingleTouchDown(event);
            // without a listener the down event falls through to the up handling
        }
        case MotionEvent.ACTION_UP:
            // Clearing mStillDown lets a TAP message that is still pending fire as a confirmed
            // single tap.
            mStillDown = false;
            MotionEvent currentUpEvent = MotionEvent.obtain(event);
            boolean handled = false;
            if(mListener != null){
            	handled =  mListener.onSingleTouchUp(event);
            }
            //double tap is handled only if its time is less than 350 ms
            if (mTouchState == STATUS_DOUBLETAP) {
            	mHandler.removeMessages(TAP);
                // For example, with the double tap beginning at 1000 ms, an up at 1300 ms is
                // confirmed, while an up at 1400 ms is only logged. In both cases the pending TAP
                // has already been removed.
                if((event.getEventTime() - mDoubleTapBeginTime) < 350){
                	if(mListener != null){
                		mListener.onDoubleTapConfirmed(event);
                	}
                }else{
                	SOLog.d(LOG_CAT, "Double tap canceled, endTime - startTime = " + (event.getEventTime() - mDoubleTapBeginTime));
                }
            }
            mTouchState = STATUS_NONE;
            if (mPreviousUpEvent != null)
            	mPreviousUpEvent.recycle();
            // This copy becomes mPreviousUpEvent and is used by the next down's double-tap check.
            mPreviousUpEvent = currentUpEvent;
            
            return handled;
        case MotionEvent.ACTION_MOVE: {
            // Distances are last minus current, so moving from x 100 to x 90 gives scrollX 10;
            // positive values mean the finger moved left or up.
            final float scrollX = mLastMotionX - x;
            final float scrollY = mLastMotionY - y;
            // Handle another drag request. 作特殊處理
            if(mAlwaysInMoveRegion){
            	mLastMotionX = x;
                mLastMotionY = y;
            	return mListener.onSingleTouchDrag(mCurrentDownEvent, event, scrollX, scrollY);
            }else
            if(event.getPointerCount() == 2 ||
	    		event.getPointerCount() == 1 &&
	    		(mTouchState == STATUS_DOUBLETAP || mTouchState == STATUS_LONGPRESS)){
	            // This branch covers two fingers, or one finger after a double tap or long press.
	            // Until the first pointer moves farther than the touch slop from the down point,
	            // nothing is reported. For example, with a slop of 8 (square 64), a move from
	            // (100,100) to (106,106) gives 72, which leaves the tap region, removes the
	            // pending tap and reports the first drag.
	            if (mAlwaysInTapRegion) {
	                final int deltaX = (int) (x - mCurrentDownEvent.getX());
	                final int deltaY = (int) (y - mCurrentDownEvent.getY());
	                int distance = (deltaX * deltaX) + (deltaY * deltaY);
	                if (distance > mTouchSlopSquare) {
	                    //move out of tap region
	                    mLastMotionX = x;
	                    mLastMotionY = y;
	                    mAlwaysInTapRegion = false;
	                    mHandler.removeMessages(TAP);
	                    if(mListener != null){
		                    //single-finger drag
		                    if(event.getPointerCount() != 2)
		                        return mListener.onSingleTouchDrag(mCurrentDownEvent, event, scrollX, scrollY);
		                    else{
		                    	mListener.onMultiTouchDrag(event);
		                    }
	                    }
	                }
	                
	                if (distance > mBiggerTouchSlopSquare) {
	                    mAlwaysInBiggerTapRegion = false;
	                }
	                // The caller gets false while the move stays inside the slop, and after a
	                // two-finger drag report.
	                return false;
	            } else
		        if ((Math.abs(scrollX) >= 1) || (Math.abs(scrollY) >= 1)) {
		            // The last position is updated only when at least one whole pixel has moved,
		            // so sub-pixel moves add up until they cross that threshold.
		            mLastMotionX = x;
		            mLastMotionY = y;
		
		            if(mListener != null){
			            //single-finger drag
			            if(event.getPointerCount() != 2)
			                return mListener.onSingleTouchDrag(mCurrentDownEvent, event, scrollX, scrollY);
			            else{
			            	mListener.onMultiTouchDrag(event);
			            	return false;
			            }
		            }
		        }
	        }else{
	            if(event.getPointerCount() == 2 && mListener != null){
	            	mListener.onMultiTouchDrag(event);
	            	return false;
	            }
	            // For a plain single-finger move, drags reach the listener through the platform
	            // detector's onScroll. Here only tap-region tracking is kept, and leaving the slop
	            // drops the pending tap through cancel().
	            if (mAlwaysInTapRegion) {
	                final int deltaX = (int) (x - mCurrentDownEvent.getX());
	                final int deltaY = (int) (y - mCurrentDownEvent.getY());
	                int distance = (deltaX * deltaX) + (deltaY * deltaY);
	                //move out of tap region drops the pending tap
	                if (distance > mTouchSlopSquare) {
	                    mAlwaysInTapRegion = false;
	                    cancel();
	                }
	                // Leaving the 20-pixel region here makes isConsideredDoubleTap reject the next
	                // down.
	                if (distance > mBiggerTouchSlopSquare) {
	                    mAlwaysInBiggerTapRegion = false;
	                }
	            }
	        }
	        return false;
        }
        // A second finger ends any pending single tap. Only the move to exactly two pointers is
        // reported; a third finger is not.
        case MotionEvent.ACTION_POINTER_DOWN:
        	cancel();
	        if(event.getPointerCount() == 2){
	            if (mListener != null){
	            	return mListener.onMultiTouchDown(event);
	            }
	        }
	        return false;
        case MotionEvent.ACTION_POINTER_UP:
	        // On a pointer-up the count still includes the lifting finger, so 2 means the gesture
	        // is going from two fingers to one.
	        if(event.getPointerCount() == 2){
	            if (mListener != null){
	            	return mListener.onMultiTouchUp(event);
	            }
	        }
	        cancel();
	        return false;
        case MotionEvent.ACTION_CANCEL:
        	cancel();
            return false;
        }
        return false;
    }
    
    /**
     * Removes the pending tap and marks the finger as up, so no single tap will be confirmed for
     * the current stroke.
     */
    public void cancel() {
        mHandler.removeMessages(TAP);
        mStillDown = false;
    }
    
    /**
     * This runs before the down handler resets mAlwaysInBiggerTapRegion, so the flag still
     * describes the first tap's stroke. The second down must come no later than DOUBLE_TAP_TIMEOUT
     * after the first up and land within the double-tap slop of the first down.
     */
    protected boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp,
            MotionEvent secondDown) {
        if (!mAlwaysInBiggerTapRegion) {
        } else if (secondDown.getEventTime() - firstUp.getEventTime() > DOUBLE_TAP_TIMEOUT) {
        } else {
        	int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
            int deltaY = (int) firstDown.getY() - (int) secondDown.getY();
            return (deltaX * deltaX + deltaY * deltaY < mDoubleTapSlopSquare);
        }
        return false;
    }
    
    
    ///////////////////////////////////////////////////////////
    //GestureDetector.OnDoubleTapListener
    public boolean onDoubleTapEvent(MotionEvent e) {
    	return false;
    }
    
    /**
     * Called by the platform detector. The state it sets routes later single-finger moves through
     * onTouch's drag branch and lets the next up confirm the double tap.
     */
    public final boolean onDoubleTap(MotionEvent e) {
    	SOLog.d(LOG_CAT, "mTouchState = STATUS_DOUBLETAP");
    	mTouchState = STATUS_DOUBLETAP;
    	mDoubleTapBeginTime = e.getEventTime();
    	if(mListener != null)
    		return mListener.onDoubleTap(e);
    	return false;
    }
    
    public boolean onSingleTapConfirmed(MotionEvent e) {
    	return false;
    }
    
    /////////////////////////////////////
    //GestureDetector.OnGestureListener
    public final boolean onDown(MotionEvent e) {
    	return false;
    }
    
    /**
     * Called by the platform detector; the state stays STATUS_FLING until the next up resets it.
     */
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
    	mTouchState = STATUS_FLING;
    	if(mListener != null)
    		return mListener.onFling(e1, e2, velocityX, velocityY);
    	return false;
    }
    
    /**
     * A long press ends any pending single tap. It is ignored during a double tap, and it needs a
     * listener to be set at all.
     */
    public final void onLongPress(MotionEvent e) {
    	mHandler.removeMessages(TAP);
        if (mListener != null) {	
            if (mTouchState != STATUS_DOUBLETAP) {
            	mTouchState = STATUS_LONGPRESS;
            	mListener.onLongPress(e);
            }
        }
    }
    
    /**
     * Single-finger scroll notification
     */
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
    	// The platform detector's single-finger scroll is passed on as a drag from the first down
    	// to the current event.
    	if(mListener != null)
    		return mListener.onSingleTouchDrag(e1, e2, distanceX, distanceY);
    	return false;
    }
    
    public final void onShowPress(MotionEvent e) {
    }
    
    public final boolean onSingleTapUp(MotionEvent e) {
    	return false;
    }
    
    // 看事件內容
    protected void dumpEvent(MotionEvent event) { 
       // Indexed by the masked action code.
       String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" , 
          "POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" }; 
    		    
       StringBuilder sb = new StringBuilder(); 
       int action = event.getAction(); 
       int actionCode = action & MotionEvent.ACTION_MASK; 
       sb.append("event ACTION_" ).append(names[actionCode]); 
       
       if (actionCode == MotionEvent.ACTION_POINTER_DOWN 
             || actionCode == MotionEvent.ACTION_POINTER_UP) { 
           // Shifting the raw action right leaves the index of the finger that went down or up.
           sb.append("(pid " ).append(action >> 
                MotionEvent.ACTION_POINTER_ID_SHIFT); 
           sb.append(")" ); 
       } 
        
       sb.append("[" ); 
       // Each pointer is appended as index, id and integer position, for example "#0(pid
       // 0)=120,340;#1(pid 1)=300,400".
       for (int i = 0; i < event.getPointerCount(); i++) { 
           sb.append("#" ).append(i); 
           sb.append("(pid " ).append(event.getPointerId(i)); 
           sb.append(")=" ).append((int) event.getX(i)); 
           sb.append("," ).append((int) event.getY(i)); 
           if (i + 1 < event.getPointerCount()) 
              sb.append(";" ); 
       } 
       
       sb.append("]" ); 
       SOLog.d("Event dump" , sb.toString()); 
    } 
    
    ///////////////////////////////
    public interface OnEvGestureListener{
    	boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  float velocityY);
    	boolean onSingleTouchDown(MotionEvent e);
    	boolean onSingleTouchDrag(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
    	boolean onSingleTouchUp(MotionEvent e);
    	boolean onMultiTouchDown(MotionEvent e);
    	boolean onMultiTouchUp(MotionEvent e);
    	boolean onMultiTouchDrag(MotionEvent e);
    	boolean onDoubleTap(MotionEvent e);
    	boolean onDoubleTapConfirmed(MotionEvent e);
    	boolean onSingleTapConfirmed(MotionEvent e);
    	void onLongPress(MotionEvent e);
    }
}
