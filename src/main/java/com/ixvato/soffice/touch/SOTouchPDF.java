package com.ixvato.soffice.touch;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.ixvato.soffice.sjinterface.SOInterface;
import com.ixvato.soffice.sjinterface.impl.SJInterface;
import com.ixvato.soffice.utils.SOLog;

/**
 * Translates touch gestures into input actions on the handle (0 press, 1 move, 2 release, 3 double
 * click) and pinch gestures into zoom requests (1 live pinch, 2 commit).
 */
public class SOTouchPDF extends SOTouchBase {

	// TAG
	private final String LOG_CAT = "SOTouchPDF";

	// 다중터치 시작 포인터 위치를 저장한다.
	private float[] mMultiTouchDownX = new float[2];
	private float[] mMultiTouchDownY = new float[2];

	// ===========================================================
	// Constructors
	// ===========================================================
	public SOTouchPDF(Context context, View view, long SOHandleKey) {
		super(context, view, SOHandleKey);
		mAdvGestureDetector.setIsLongpressEnabled(true);

		SOLog.d(LOG_CAT, "SOTouchPDF(Context context, View view)");
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	// Activity, Service, View 등의 finish() 등 (소멸)에서 호출해야 한다.
	public void Gesturefinalize() {
		super.Gesturefinalize();
	}

	// ===========================================================
	// Methods
	// ===========================================================

	/**
	 * 한손가락 필링(이벤트호출 순서: 터치다운 플링 터치업, 플링은 터치다운/업의 메세지 사이에 호출되기 때문)
	 * @param e1 플링 start event
	 * @param e2 플링 end event
	 * @param velocityX 가로방향 플링의 속도
	 * @param velocityY 세로방향 플링의 속도
	 * @return true : 해당 onFiling 이벤트 처리, false : 해당 onFiling 이벤트 무시
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Returns false so the fling is not consumed; it only keeps the drag state so the touch up
		// that follows still sends a release (2).
		mTouchStatus = GestureMode.GESTURE_DRAG;
		return false;
	}

	// 한손가락으로 터치시작시
	@Override
	public boolean onSingleTouchDown(MotionEvent e) {

		super.onSingleTouchDown(e);

		mTouchStatus = GestureMode.GESTURE_DRAG;

		// PDF에서 Touch on 시 (0: 마우스 다운)
		SOInterface soInterface = SOInterface.getInstance();
		soInterface.setInputAction(mSOHandleKey, _INPUT_ACTION_DOWN, (int) e.getX(), (int) e.getY(), 0);

		return true;
	}

	// 한손가락으로 터치해제시 (플링시에 호출)
	@Override
	public boolean onSingleTouchUp(MotionEvent e) {

		// A release is sent only from the drag state, so a touch up after a double tap (state
		// GESTURE_DOUBLE_TAP) sends nothing.
		if (mTouchStatus == GestureMode.GESTURE_DRAG) {
			// PDF에서 Touch off 시 (2: 마우스 업)
			SOInterface soInterface = SOInterface.getInstance();
			soInterface.setInputAction(mSOHandleKey, _INPUT_ACTION_UP, (int) e.getX(), (int) e.getY(), 0);
		}

		mTouchStatus = GestureMode.GESTURE_NONE;

		return true;
	}

	/**
	 * 한손가락 드래깅
	 * @param e1 드래깅 start event
	 * @param e2 드래깅 end event
	 * @param distanceX 이전 드래깅 위치와 현재 위치의 X좌표 차이, 모든 이동을 합하였을 때, 전체 이동거리는 e2.getX() - e1.getX()
	 * @param distanceY 이전 드래깅 위치와 현재 위치의 Y좌표 차이, 모든 이동을 합하였을 때, 전체 이동거리는 e2.getY() - e1.getY()
	 * @return true : 해당 onScroll 이벤트 처리, false : 해당 onScroll 이벤트 무시
	 */
	@Override
	public boolean onSingleTouchDrag(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		SOLog.d(LOG_CAT, "onSingleTouchDrag mTouchState = " + mTouchStatus);

		SOInterface soInterface = SOInterface.getInstance();

		// After a pinch ends the state is GESTURE_LATE_DRAG, so the first drag sends a fresh press
		// (0) at the current position before any moves.
		if (mTouchStatus == GestureMode.GESTURE_LATE_DRAG) {
			mTouchStatus = GestureMode.GESTURE_DRAG;
			// 다시 MouseMove 시작으로...
			soInterface.setInputAction(mSOHandleKey, _INPUT_ACTION_DOWN, (int) e2.getX(), (int) e2.getY(), 0);
		} else if (mTouchStatus == GestureMode.GESTURE_DRAG) {
			// 1: 마우스 이동
			soInterface.setInputAction(mSOHandleKey, _INPUT_ACTION_MOVE, (int) e2.getX(), (int) e2.getY(), 0);
			
			if (mTouchHandlerListener != null)
				mTouchHandlerListener.onScrollChanged();
		}

		return true;
	}

	@Override
	public boolean onMultiTouchDown(MotionEvent e) {
		// Records the base spacing, centre and current zoom ratio; every later scale in this pinch
		// is computed from these values.
		if (mTouchStatus == GestureMode.GESTURE_DRAG) { // 터치다운 시점의 이전 상태가 한손가락 스크롤/라쏘 선택상태여야 2손가락 줌이 실행될 수 있다.
			mMultiTouchPreCenter = midPoint(e);
			mMultiTouchBeginSpace = spacing(e);
			mMultiTouchPreSpace = mMultiTouchBeginSpace;
			mMultiTouchBeginScale = SOInterface.getInstance().getConfigInfo(mSOHandleKey).nZoomRatio;
			mMultiTouchEndScale = mMultiTouchBeginScale;
			mTouchStatus = GestureMode.GESTURE_PINCH_ZOOM;
			return true;
		}
		

		return false;
	}

	@Override
	public boolean onMultiTouchUp(MotionEvent e) {
		// 다중터치 시작 좌표 초기화
		mMultiTouchDownX[0] = 0.0f;
		mMultiTouchDownY[0] = 0.0f;
		mMultiTouchDownX[1] = 0.0f;
		mMultiTouchDownY[1] = 0.0f;

		boolean bRet = false;
		// The zoom is committed only when the up event still reports exactly two pointers;
		// otherwise the state resets to GESTURE_NONE and nothing is committed.
		if (e.getPointerCount() == 2 && mTouchStatus == GestureMode.GESTURE_PINCH_ZOOM) {
			mMultiTouchBeginSpace = 1f;
			mMultiTouchPreSpace = 1f;

			// Scale 설정
			SOLog.d(LOG_CAT, "onMultiTouchUp nScale = " + mMultiTouchEndScale);

			// 2손가락 줌인/아웃이 끝나면 한손가락 스크롤 상태로 간다.
			mTouchStatus = GestureMode.GESTURE_DRAG;

			// 줌 설정 (2: 줌 확정)
			SOInterface soInterface = SOInterface.getInstance();
			soInterface.setZoomWithScaleValue(mSOHandleKey, mMultiTouchEndScale, _RELEASE_KEY, 0, 0, false);

			// 다음 드래그에서 터치다운을 다시 보내도록 한다.
			mTouchStatus = GestureMode.GESTURE_LATE_DRAG;
			bRet = true;
		} else {
			mTouchStatus = GestureMode.GESTURE_NONE;
		}

		return bRet;
	}

	@Override
	public boolean onMultiTouchDrag(MotionEvent e) {
		boolean bRet = true;

		if (mTouchStatus == GestureMode.GESTURE_PINCH_ZOOM) {

			float newDist = spacing(e);

			// 2손가락간 유효거리를 넘지 못하면 동작하지 않는다.
			if (newDist > 10f) {

				PointF nowCenter = midPoint(e);
				SOInterface soInterface = SOInterface.getInstance();
				SJInterface.SOConfigInfo docConfigInfo = soInterface.getConfigInfo(mSOHandleKey);
				// Scale is taken from the spacing at pinch start, not the previous step, so
				// rounding does not build up. For example, base 100 with spacing 200 growing to
				// 300 gives 150.
				int localMultiTouchEndScale = (int) (mMultiTouchBeginScale * (newDist / mMultiTouchBeginSpace));

				// 줌 인/아웃에 제한한다.
				localMultiTouchEndScale = minMax(localMultiTouchEndScale, docConfigInfo.nMinZoom, docConfigInfo.nMaxZoom);

				// 허용치 이상 변화가 이전 줌인/아웃시켰던 zoom값보다..발생하지 않으면....또는 Zoomratio값이 바닥치거나 최대치면 실행하지 않는다.
				if ((localMultiTouchEndScale != docConfigInfo.nZoomRatio) && ((Math.abs(docConfigInfo.nZoomRatio - localMultiTouchEndScale) > mMultiTouchZoomTolerance) || (localMultiTouchEndScale == docConfigInfo.nMinZoom)
						|| (localMultiTouchEndScale == docConfigInfo.nMaxZoom))) {
					mMultiTouchEndScale = localMultiTouchEndScale;

					SOLog.d(LOG_CAT, "onMultiTouchDrag From nScale = " + docConfigInfo.nZoomRatio + " To nScale = " + mMultiTouchEndScale);

					// 2손가락으로 핀치줌 설정 (라이브러리에 요청함, 1: 핀치줌)
					soInterface.setZoomWithScaleValue(mSOHandleKey, mMultiTouchEndScale, _PRESS_KEY, (int) nowCenter.x, (int) nowCenter.y, false);

					// 설정 완료 후 새로운 spacing을 갱신한다.
					mMultiTouchPreSpace = newDist;
				}
			}

		} else {
			bRet = false;
		}

		return bRet;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {

		// PDF는 더블탭 기능을 막는다.
		return false;
	}

	@Override
	public boolean onDoubleTapConfirmed(MotionEvent e) {
		SOLog.d(LOG_CAT, "onDoubleTapConfirmed");

		// PDF에서 더블탭 확인 시 (3: 더블클릭)
		SOInterface soInterface = SOInterface.getInstance();
		soInterface.setInputAction(mSOHandleKey, _INPUT_ACTION_DBLCLK, (int) e.getX(), (int) e.getY(), 0);

		// 더블탭으로 터치 되었음을 알린다.
		mTouchStatus = GestureMode.GESTURE_DOUBLE_TAP;

		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		return;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {

		return super.onSingleTapConfirmed(e);
	}
}
