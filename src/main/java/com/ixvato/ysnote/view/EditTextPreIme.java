/*
 * Edit field that gets the Back key before the soft keyboard consumes it, so the host can react
 * when editing is abandoned.
 */
package com.ixvato.ysnote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.ixvato.ysnote.app.fragment.OnBackButtonHandleListener;

public class EditTextPreIme extends EditText {

	public	EditTextPreIme(Context context)
	{
		this(context, null);
	}

	public	EditTextPreIme(Context context, AttributeSet attributeSet)
	{
		this(context, attributeSet, 0);
	}

	public	EditTextPreIme(Context context, AttributeSet attributeSet, int defStyle)
	{
		super(context, attributeSet, defStyle);
	}

	public void setOnBackButtonHandleListener(OnBackButtonHandleListener l){
		mListener = l;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event){  
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// Focus is cleared before the listener runs, so focus listeners fire first.
			clearFocus();
			if (mListener != null){
				// Only a true result consumes the key; otherwise it passes to the default pre-IME
				// handling.
				if (mListener.onBackPressed()){
					return true;
				}
			}
		}
		return super.onKeyPreIme(keyCode, event);
	}

	protected	OnBackButtonHandleListener mListener;
}
