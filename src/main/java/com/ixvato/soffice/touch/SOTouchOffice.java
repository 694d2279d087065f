/*
 * Sends gestures to the document engine through the SOInterface singleton: single-finger down,
 * drag and up become engine input actions at the touch point, two fingers make a pinch zoom, and a
 * confirmed double tap steps between zoom levels. mTouchStatus ties the callbacks together. A down
 * sets DRAG, a second finger in DRAG moves to PINCH_ZOOM, and lifting back to one finger commits
 * the zoom and sets LATE_DRAG. The next drag then sends a fresh down and returns to DRAG, and an
 * up resets the status to NONE.
 */
package com.ixvato.soffice.touch;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.ixvato.soffice.SOfficeView;
import com.ixvato.soffice.sjinterface.SOInterface;
import com.ixvato.soffice.sjinterface.impl.SJDelegate;
import com.ixvato.soffice.sjinterface.impl.SJInterface;
import com.ixvato.soffice.utils.SOLog;

public class SOTouchOffice extends SOTouchBase{

	//定義參數
    private final String LOG_CAT = "SOTouchOffice";
    /**
     * The last zoom that was not fit-to-width; the double tap uses it to choose whether to zoom in
     * or out from fit-to-width.
     */
    protected int mDoubleTapOldZoom;
    
    // 多手指參數
    private float[] mMultiTouchDownX = new float[2];
	private float[] mMultiTouchDownY = new float[2];
	
	public SOTouchOffice(Context context, View view, long SOHandleKey){
		super(context, view, SOHandleKey);
		
        mAdvGestureDetector.setIsLongpressEnabled(true);
        SOLog.d(LOG_CAT, "SOTouchOffice(Context context, View view)");
    }
    
	@Override
	public void Gesturefinalize() {
		super.Gesturefinalize();
	}
	
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
	    SJDelegate.SsnDoneAnnotationStatus status = ((SOfficeView) mView).getSsnDoneAnnotationStatus();
	    if((status.nStatus & SJInterface.eSOAnnotationStatus.ANNOTATION_STATUS_MOVING) != 0){
	    	return onSingleTouchUp(e2);
	    }else{
	    	return super.onFling(e1, e2, velocityX, velocityY);
	    }
    }
	
	@Override
	public boolean onSingleTouchDown(MotionEvent e){
		super.onSingleTouchDown(e);
		
		mTouchStatus = GestureMode.GESTURE_DRAG;
	
		// engine input action 0: down
		final SOInterface sof = SOInterface.getInstance();
		sof.setInputAction(mSOHandleKey, _INPUT_ACTION_DOWN, (int)e.getX(), (int)e.getY(), 0);
		return true;
	}
	
	/*
	 * 1. 單指滑動
	 * 2. 縮放後滑動簿方面
	 */
	@Override
	public boolean onSingleTouchUp(MotionEvent e){
		// An up is sent only from DRAG. Ending in PINCH_ZOOM or LATE_DRAG sends nothing, but still
		// resets the status.
		if(mTouchStatus == GestureMode.GESTURE_DRAG){
			// engine input action 2: up
			final SOInterface sof = SOInterface.getInstance();
			sof.setInputAction(mSOHandleKey, _INPUT_ACTION_UP, (int)e.getX(), (int)e.getY(), 0);
		}
		mTouchStatus = GestureMode.GESTURE_NONE;
		return true;
	}

	/*
	 * To soffice render frame.
	 */
	@Override
	public boolean onSingleTouchDrag(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
		final SOInterface sof = SOInterface.getInstance();
		
		// The first single-finger drag after a pinch sends a down at the current point and no
		// move; the drags after it send moves.
		if(mTouchStatus == GestureMode.GESTURE_LATE_DRAG){
			mTouchStatus = GestureMode.GESTURE_DRAG;
			// Restart a Drag
			sof.setInputAction(mSOHandleKey, _INPUT_ACTION_DOWN, (int)e2.getX(), (int)e2.getY(), 0);
			
		}
		
		else
		if(mTouchStatus == GestureMode.GESTURE_DRAG){
			// Drag (engine input action 1: move)
			sof.setInputAction(mSOHandleKey, _INPUT_ACTION_MOVE, (int)e2.getX(), (int)e2.getY(), 0);
			if(mTouchHandlerListener != null)mTouchHandlerListener.onScrollChanged();
		}
		
		
		return true;
	}

	@Override
	public boolean onMultiTouchDown(MotionEvent e) {
		// 以下代表是雙手指操作
	    if(mTouchStatus == GestureMode.GESTURE_DRAG){
	        /* 初始變數 */
	        mMultiTouchPreCenter = midPoint(e);
	        mMultiTouchPreSpace = spacing(e);
	        mMultiTouchBeginSpace = mMultiTouchPreSpace;
            final SJInterface.SOConfigInfo docInfo = SOInterface.getInstance().getConfigInfo(mSOHandleKey);
	        mMultiTouchBeginScale = docInfo.nZoomRatio;
	        mMultiTouchEndScale = mMultiTouchBeginScale;
	        
	        /* 設定狀態 */
		    mTouchStatus = GestureMode.GESTURE_PINCH_ZOOM;
		    return true;
	    }
		return false;
	}

	@Override
	public boolean onMultiTouchUp(MotionEvent e) {
		boolean bFirst = false;
		if(e.getPointerCount() == 2)
			bFirst = true;
				
		mMultiTouchDownX[0] = mMultiTouchDownY[0] = mMultiTouchDownX[1] = mMultiTouchDownY[1] = 0.0f;
		
	    // Two pointers on the way up means the pinch is ending. The last computed scale is
	    // committed with the release key and status becomes LATE_DRAG; any other case resets to
	    // NONE.
	    if(bFirst && mTouchStatus == GestureMode.GESTURE_PINCH_ZOOM){	
		    // Set global config
		    mMultiTouchBeginSpace  = 1.0f;
		    mMultiTouchPreSpace = 1.0f;
	        /* Restore state */
		    mTouchStatus = GestureMode.GESTURE_DRAG;
	        /* Doing zoom */
	        final SOInterface sof = SOInterface.getInstance();
	        sof.setZoomWithScaleValue(mSOHandleKey, mMultiTouchEndScale, _RELEASE_KEY, 0, 0, true);
	        // 延遲的Draging
	        mTouchStatus = GestureMode.GESTURE_LATE_DRAG;
	        return true;
	    }
		// Normal case
		mTouchStatus = GestureMode.GESTURE_NONE;
	    return false;
	}

	@Override
	public boolean onMultiTouchDrag(MotionEvent e) {
		if(mTouchStatus == GestureMode.GESTURE_PINCH_ZOOM){
	        final float space = spacing(e);
	        if (space > 10f) {
	            final PointF currentCenter = midPoint(e);
	            // 取得當前尺吋
	            final SOInterface sof = SOInterface.getInstance();
	            final SJInterface.SOConfigInfo currentZoomInfo = sof.getConfigInfo(mSOHandleKey);
	            // For example, a begin zoom of 100 with a begin spacing of 200 and a current
	            // spacing of 300 gives 150, which is then clamped to the engine's limits. Spacings
	            // of 10 pixels or less are skipped.
	            int zoom = (int)(mMultiTouchBeginScale * (space / mMultiTouchBeginSpace));
	            zoom = minMax(zoom, currentZoomInfo.nMinZoom, currentZoomInfo.nMaxZoom);
	            if(zoom != currentZoomInfo.nZoomRatio){
	                // 檢查
	                if(Math.abs(currentZoomInfo.nZoomRatio - zoom) <= mMultiTouchZoomTolerance &&
	                		zoom != currentZoomInfo.nMinZoom && zoom != currentZoomInfo.nMaxZoom)
	                	return true;
	                // 設定尺吋
	                mMultiTouchEndScale = zoom;
	                // 執行Zoom
	                sof.setZoomWithScaleValue(mSOHandleKey, mMultiTouchEndScale, _PRESS_KEY, 
		                (int) currentCenter.x, (int) currentCenter.y, false);
	                mMultiTouchPreSpace = space;
	            }
	        }
	        return true;
		}
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e){
		return false;
	}
	
	/*
	 * Double Tap 處理細節
	 */
	public boolean onDoubleTapConfirmed(MotionEvent e){
		// 執行動作
		final SOInterface sof = SOInterface.getInstance();
		// 先取得目前Zoom Degree
    	final SJInterface.SOConfigInfo docInfo = sof.getConfigInfo(mSOHandleKey);
		// 計算尺吋
        int nScale;
        // For example, with min 50, fit-to-width 100 and max 400, repeated double taps go 50 → 100
        // → 300 → 100 → 50. The stored old zoom decides whether fit-to-width goes up to 300 or
        // down to 50.
        if(docInfo.nZoomRatio != docInfo.nFitToWidthZoomValue){
        	mDoubleTapOldZoom = docInfo.nZoomRatio;
        }
        if(docInfo.nZoomRatio == docInfo.nMinZoom){
        	if(docInfo.nMinZoom != docInfo.nFitToWidthZoomValue){
        		nScale = docInfo.nFitToWidthZoomValue;	
        	}else{
        		nScale = docInfo.nFitToWidthZoomValue*3;
        	}
        }else
        if(docInfo.nZoomRatio == docInfo.nFitToWidthZoomValue){
        	if(mDoubleTapOldZoom < docInfo.nFitToWidthZoomValue){
        		nScale = docInfo.nFitToWidthZoomValue*3;
        	}else{
        		nScale = docInfo.nMinZoom;
        	}
        }
        else
        if(docInfo.nZoomRatio > docInfo.nFitToWidthZoomValue &&
        		docInfo.nZoomRatio < docInfo.nFitToWidthZoomValue*3 &&
        				docInfo.nZoomRatio < docInfo.nMaxZoom){
        	nScale = docInfo.nFitToWidthZoomValue*3;
        }
        else
        if(docInfo.nZoomRatio < docInfo.nFitToWidthZoomValue*3 && docInfo.nZoomRatio < docInfo.nMaxZoom){
        	nScale = docInfo.nFitToWidthZoomValue;
        }
        else{
        	nScale = docInfo.nFitToWidthZoomValue;
        }
        
        SOLog.d(LOG_CAT, "onDoubleTapConfirmed scale = " + nScale);
        
        // No zoom call is made when the engine is already at the chosen level.
        if(docInfo.nZoomRatio == nScale)	{
        	return true;
        }else{
            sof.setZoomWithScaleValue(mSOHandleKey, nScale, _ONLY_PRESS_KEY, (int)e.getX(), (int)e.getY(), true);
        	return true;
        }
	}
	
	/**
	 * Long press is turned on in the constructor, but it has no effect here.
	 */
	public void onLongPress(MotionEvent e){
    	return;
	}
	
	public boolean onSingleTapConfirmed(MotionEvent e){
		return super.onSingleTapConfirmed(e);
	}
}
