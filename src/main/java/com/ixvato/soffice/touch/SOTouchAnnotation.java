/*
 * Turns touch input on an annotation view into free-draw strokes, zooming and two-finger moves,
 * and passes each to the document through SOInterface. A single-finger drag in drag status sends
 * the stroke's points. On the first two-finger move that counts, the gesture is fixed as either a
 * pinch zoom or a move. The flags mbSetZoom and mMultiTouchMove carry that choice across calls.
 * The up handlers send the matching release or up action and reset the flags. onTouch sorts raw
 * events by action and calls these handlers.
 */
package com.ixvato.soffice.touch;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.ixvato.soffice.sjinterface.SOInterface;
import com.ixvato.soffice.sjinterface.impl.SJInterface;

public class SOTouchAnnotation extends SOTouchOffice implements View.OnTouchListener {
	protected boolean mbSetZoom = false;
	protected boolean mMultiTouchMove=false;
	protected int mXPoints[];
	protected int mYPoints[];
	
	public SOTouchAnnotation(Context context, View rootView, long nSOHandle) {
		super(context, rootView, nSOHandle);
	}

	@Override
	public boolean onSingleTouchDown(MotionEvent e) {
		return super.onSingleTouchDown(e);
	}

	@Override
	public boolean onSingleTouchDrag(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		boolean bReturn = true;
		// Only drag status draws; any other status falls through to the parent's drag handling.
		if (mTouchStatus == GestureMode.GESTURE_DRAG) {
			//터치 이벤트
			SOInterface soIfc = SOInterface.getInstance();
				int historySize = e2.getHistorySize ();
				// 히스토리 사이즈가 정상일때 점 좌표 배열 만들기 (1~99개)
				if (historySize > 0 && historySize < 100) {
	    			mXPoints = new int[historySize + 1];
		    		mYPoints = new int[historySize + 1];
		    		for (int i=0; i < historySize; i++) 
		    		{
		    			mXPoints[i] = (int)e2.getHistoricalX(i);// 객체 X 위치 읽어오기
		    			mYPoints[i] = (int)e2.getHistoricalY(i);// 객체 Y 위치 읽어오기
	    			}
		    		// The event's current point ends the batch.
		    		mXPoints[historySize] = (int)e2.getX();
		    		mYPoints[historySize] = (int)e2.getY();
	    			soIfc.annotationFreedrawPoints(mSOHandleKey, mXPoints, mYPoints, historySize + 1);
				} else {
					mXPoints = new int[1];
		    		mYPoints = new int[1];
		    		mXPoints[0] = (int)e2.getX();// 객체 절대X 위치 읽어오기
			   		mYPoints[0] = (int)e2.getY();// 객체 절대Y 위치 읽어오기
	    			soIfc.annotationFreedrawPoints(mSOHandleKey, mXPoints, mYPoints, 1);
				}
			// The listener is told after every batch so the host can refresh.
			if (mTouchHandlerListener != null) {
				mTouchHandlerListener.onScrollChanged();
			}
		} else {
			bReturn = super.onSingleTouchDrag(e1, e2, distanceX, distanceY);
		}
		return bReturn;
	}

	@Override
	public boolean onSingleTouchUp(MotionEvent e) {
		SOInterface soIfc = SOInterface.getInstance();
		// The UP action at the lift position ends the stroke that the drag batches built.
		if (mTouchStatus == GestureMode.GESTURE_DRAG) {
				soIfc.setInputAction(mSOHandleKey, _INPUT_ACTION_UP, (int)e.getX(), (int)e.getY(), 0);
		}
		
		// A pinch zoom still in progress is finished with the last sent scale and the release key.
		if(mbSetZoom) {
			mbSetZoom = false;
			soIfc.setZoomWithScaleValue(mSOHandleKey, mMultiTouchEndScale,  _RELEASE_KEY, 0, 0, false);
		}
		
		if (mMultiTouchMove) 
		{ 
			mMultiTouchMove = false;
			//멀티 터치 이벤트
			soIfc.setInputAction(mSOHandleKey, _INPUT_ACTION_UP, (int)e.getX(), (int)e.getY(), 0);
		} 
		
		// Status always returns to none, and the event is always consumed.
		mTouchStatus = GestureMode.GESTURE_NONE;
		return true;
	}

	@Override
	public boolean onMultiTouchDown(MotionEvent e) {
		return super.onMultiTouchDown(e);
	}

	@Override
	public boolean onMultiTouchDrag(MotionEvent e) {
		float newDist = spacing(e);
		PointF newCenter = midPoint(e);
		float x = e.getX();
		float y = e.getY();
		boolean bReturn = false;
		// Outside pinch-zoom status the event is left unhandled; when the fingers are 10 pixels
		// apart or less it is consumed but ignored.
		if (mTouchStatus != GestureMode.GESTURE_PINCH_ZOOM) {
			bReturn = false;
		} else if (newDist <= 10) {// 손가락 간격이 너무 좁으면 무시
			bReturn = true;
		} else {
			SOInterface soIfc = SOInterface.getInstance();
			SJInterface.SOConfigInfo sInfo = soIfc.getConfigInfo(mSOHandleKey);
			// The gesture is classified once. If the midpoint moved 30 px and the spacing changed
			// by 5, it is a move. If the spacing changed by 40 and the midpoint moved 10, it is a
			// zoom.
			if (mbSetZoom == false && mMultiTouchMove == false) {
				float tx = newCenter.x - mMultiTouchPreCenter.x;

				float ty = newCenter.y - mMultiTouchPreCenter.y;
				float centerMove = (float) Math.sqrt(tx * tx + ty * ty);
				float spaceChange = Math.abs(mMultiTouchPreSpace - newDist);
				if (spaceChange < centerMove) {
					mMultiTouchMove = true;
				} else {
					mbSetZoom = true;
				}
			}
			if (mbSetZoom == true) {
				// The scale follows the ratio of spacings and is then clamped. For example, a
				// begin scale of 100, a begin spacing of 200 and a new spacing of 300 give 150.
				int endScale = (int) (mMultiTouchBeginScale * (newDist / mMultiTouchBeginSpace));
				endScale = minMax(endScale, sInfo.nMinZoom, sInfo.nMaxZoom);
				if (endScale != sInfo.nZoomRatio) {
					// Changes within the tolerance are skipped unless the clamp limit is reached.
					// With the ratio at 100 and a tolerance of 10, 105 is skipped and 115 is sent.
					if (Math.abs(sInfo.nZoomRatio - endScale) > mMultiTouchZoomTolerance
							|| endScale == sInfo.nMinZoom || endScale == sInfo.nMaxZoom) {
						mMultiTouchEndScale = endScale;
						soIfc.setZoomWithScaleValue(mSOHandleKey, mMultiTouchEndScale, _PRESS_KEY, (int)newCenter.x, (int)newCenter.y, false);
						mMultiTouchPreSpace = newDist;// 멀티터치 전 받아온 값
					}
				}
			} else if (mMultiTouchMove == true) {
					soIfc.setInputAction(mSOHandleKey, _INPUT_ACTION_MOVE, (int)x, (int)y, 145);
				if (mTouchHandlerListener != null) {
					mTouchHandlerListener.onScrollChanged();
				}
				mMultiTouchPreSpace = newDist;// 멀티터치 전 받아온 값
			}
			bReturn = true;	
		}
		
		return bReturn;
	}

	/**
	 * Runs when one of exactly two fingers lifts.
	 */
	@Override
	public boolean onMultiTouchUp(MotionEvent e) {

		boolean bRet = false;

		// Spacings reset to 1, which keeps the next division safe. Any zoom or move is closed, and
		// the status ends as late drag.
		if (e.getPointerCount() == 2 && mTouchStatus == GestureMode.GESTURE_PINCH_ZOOM) {
			mMultiTouchBeginSpace = 1;
			mMultiTouchPreSpace = 1;
			bRet = true;
			mTouchStatus = GestureMode.GESTURE_DRAG;
			SOInterface soIfc = SOInterface.getInstance();
			if (mbSetZoom) {
				mbSetZoom = false;
				soIfc.setZoomWithScaleValue(mSOHandleKey, mMultiTouchEndScale,  _RELEASE_KEY, 0, 0, true);
			}

			if (mMultiTouchMove) {
				mMultiTouchMove = false;
				//멀티 터치 이벤트
				soIfc.setInputAction(mSOHandleKey, _INPUT_ACTION_UP, (int)e.getX(), (int)e.getY(), 0);
			}
			mTouchStatus = GestureMode.GESTURE_LATE_DRAG;

		} else {
			mTouchStatus = GestureMode.GESTURE_NONE;
		}
		return bRet;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {	
		// A fling ends the gesture exactly like a lift, so no flick scrolling starts here.
		return onSingleTouchUp(e2);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Events from other views are ignored, yet true is always returned.
		if (mView == v) {
			int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					onSingleTouchDown(event);
					break;
				case MotionEvent.ACTION_POINTER_DOWN: 
					if(event.getPointerCount() == 2) {
						onMultiTouchDown(event);
					}
					break;
				case MotionEvent.ACTION_MOVE:// 멀티터치
					if(event.getPointerCount() == 2) {
						onMultiTouchDrag(event);
					} else {
						// No start event or distances exist here, so null and zeros are passed.
						onSingleTouchDrag(null, event, 0, 0);
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					if(event.getPointerCount() == 2) {
						onMultiTouchUp(event);
					}
					break;
				case MotionEvent.ACTION_UP:
					onSingleTouchUp(event);
					break;
			}
		}
		
		return true;
	}

}
