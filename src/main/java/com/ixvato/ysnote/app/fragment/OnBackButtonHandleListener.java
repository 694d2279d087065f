/*
 * Declares a back-press hook that returns a boolean to its caller.
 */
package com.ixvato.ysnote.app.fragment;

public interface OnBackButtonHandleListener {
		
	public boolean onBackPressed();

}
