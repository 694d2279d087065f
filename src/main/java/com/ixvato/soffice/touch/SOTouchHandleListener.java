package com.ixvato.soffice.touch;

import android.view.MotionEvent;

/**
 * Owner callbacks for scroll changes and confirmed single taps.
 */
public interface SOTouchHandleListener {
	
	/**
	 * 當Seek移動自己改變的的時候立即回報記著
	 */
	public void onScrollChanged();
	
	/**
	 * When handle touch
	 * @param e
	 */
	
	public boolean onSingleTapConfirmed(MotionEvent e);
	
}
