/*
 * Supplies the shared state and helpers for touch handlers bound to one view and one document
 * handle. The constructor makes an SOTouchDetector the view's touch listener, with this object as
 * its gesture listener. Subclasses fill in the gesture callbacks and share the status, action mode
 * and multi-touch baseline fields declared here. Gesturefinalize undoes that binding.
 */
package com.ixvato.soffice.touch;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.ixvato.soffice.sjinterface.SOInterface;
import com.ixvato.soffice.sjinterface.impl.SJInterface;

public abstract class SOTouchBase
			implements 	SOTouchDetector.OnEvGestureListener, 
						SJInterface.eSOInputAction,
						SJInterface.eSOSetZoomMode,
						SJInterface.eSOReleaseKeyMode
						{

	 /**
	  * Touch status that handlers check and change to decide which branch handles the next event.
	  */
	 protected enum GestureMode {
	        GESTURE_NONE,		// 제스처 없는 상태
	        GESTURE_DOWN,
	        GESTURE_DRAG,		// 드래그 동작
	        GESTURE_PINCH_ZOOM,	// 멀티터치 핀치 줌 동작
	        GESTURE_FLING,		// 플링 동작
	        GESTURE_LATE_DRAG,
			GESTURE_DOUBLE_TAP, // 더블탭 동작
			GESTURE_LONG_PRESS  // 롱탭 동작
	 }
	 
	protected enum ActionMode {
		NORMAL_MODE,
		FIND_MODE
	}	
	
	protected long      		mSOHandleKey;
	protected SOTouchDetector	mAdvGestureDetector = null;
	protected SOTouchHandleListener mTouchHandlerListener = null;
	protected View 				mView;
	protected GestureMode 		mTouchStatus;
	protected ActionMode 		mActionMode;
	
	// multi touch 관련 멤버 변수
	protected PointF mMultiTouchPreCenter = new PointF(0,0);
	/**
	 * Spacings start at 1 because the annotation handler divides by the begin spacing.
	 */
	protected float mMultiTouchPreSpace = 1;
	protected float mMultiTouchBeginSpace = 1;
	protected int mMultiTouchBeginScale = 0;
	protected int mMultiTouchEndScale = 0;
	/**
	 * Minimum change in zoom ratio before a new pinch scale is sent.
	 */
	protected int mMultiTouchZoomTolerance = 10;
	protected final int GYRO_TILT_THRESHOLD = 5;
    protected long mGyroPreviousTime = 0;

	SOTouchBase(Context context, View rootView, long nSOHandle) {
		super();
		mView = rootView;
		mSOHandleKey = nSOHandle;
		mTouchStatus = GestureMode.GESTURE_NONE;
		mActionMode = ActionMode.NORMAL_MODE;
		// mView must be set before this point, since the listener is installed on it next.
		mAdvGestureDetector = new SOTouchDetector(context, rootView, this);
 		mView.setOnTouchListener(mAdvGestureDetector);
	}
	
	//mTouchHandlerListener에 등록
	public void setTouchHandleListener(SOTouchHandleListener listener) {
		mTouchHandlerListener = listener;
	}
	//mTouchHandlerListener 구역 강제해제
	public void Gesturefinalize() {
		// The view listener is removed first so no event reaches the detector while it is being
		// released. All references are then cleared, so the object must not be used afterwards.
		mView.setOnTouchListener(null);
		if(mAdvGestureDetector != null) {
			mAdvGestureDetector.AdvanceGesturefinalize();
		}
		mAdvGestureDetector = null;
		mView = null;
		mTouchHandlerListener = null;
	}
	//싱글터치 다운
	public boolean onSingleTouchDown(MotionEvent e) {
		return true;
	}

	//싱글 터치 드래그
	public abstract boolean onSingleTouchDrag(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

	//싱글터치 터치 업
	public abstract boolean onSingleTouchUp(MotionEvent e);

	public abstract boolean onDoubleTapConfirmed(MotionEvent e);//탭 확정

	//싱글탭 확정
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Without a listener, the tap is reported as not handled.
        return mTouchHandlerListener != null ? mTouchHandlerListener.onSingleTapConfirmed(e) : false;
    }

	public abstract boolean onDoubleTap(MotionEvent e);//더블탭

	//롱터치
    public abstract void onLongPress(MotionEvent e);

	public abstract boolean onMultiTouchDown(MotionEvent e);

	//멀티 터치 드래그
	public abstract boolean onMultiTouchDrag(MotionEvent e);

	//멀티 터치 업
	public abstract boolean onMultiTouchUp(MotionEvent e);

	//플링
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {	
		// Flicks only start from drag status. Each velocity is negated and divided by 22, so 2200
		// px/s becomes -100.
		if (mTouchStatus == GestureMode.GESTURE_DRAG) {
	    	
	    	mTouchStatus = GestureMode.GESTURE_FLING;
		    int scaledVX = (int)((velocityX * (-1.0f)) / 22.0f); 
		    int scaledVY = (int)((velocityY * (-1.0f)) / 22.0f); 
		    SOInterface soIfc = SOInterface.getInstance();
		    soIfc.setFlickAction(mSOHandleKey, scaledVX, scaledVY);   
    	} 	
		return true;
	}
	//advanced gesture cancel
	public void cancelGesture(){
		if(mAdvGestureDetector != null){
			mAdvGestureDetector.cancel();
		}
	}
	
	protected float spacing(MotionEvent event) {
		// Needs at least two pointers; returns the straight-line distance between pointers 0 and
		// 1.
		float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	protected PointF midPoint(MotionEvent event) {
        // Averages the coordinates of pointers 0 and 1.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        return (new PointF(x/2, y/2));
    }
	
	//최대 최솟값 얻기
	protected int  minMax(int Num, int nMin, int nMax) {
		// Clamps to the range [nMin, nMax]. For example, 5 with a range of 10 to 400 returns 10.
		if(Num < nMin)
			Num = nMin;
		else if(Num > nMax)
			Num = nMax;
		
		return Num;
	}
}
