/*
 * A layout whose click anywhere focuses the inner EditTextPreIme and asks for the soft keyboard;
 * showAddButton clears that field.
 */
package com.ixvato.ysnote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.ixvato.ysnote.R;

public class CategoryAddButton extends RelativeLayout {
	
	public interface CategoryAddListener {
		public void OnCategoryAddDone(String catetory);
		public void OnCategoryAddFocusChanged(boolean gotFocus);
	}
		
	protected EditTextPreIme mAddListEditText;
	/**
	 * Set through setCategoryAddListener and not called in this class.
	 */
	protected CategoryAddListener mListener;
	
	public void setCategoryAddListener(CategoryAddListener listener) {
		mListener = listener;
	}
	
	public CategoryAddButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CategoryAddButton(Context context) {
		this(context, null);
	}
	
	public CategoryAddButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
		
	@Override
	protected void onFinishInflate() {
		// The child exists only after inflation, so the lookup happens here.
		mAddListEditText = (EditTextPreIme) findViewById(R.id.edit);
		setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				mAddListEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may
				// decline.
				imm.showSoftInput(mAddListEditText, InputMethodManager.SHOW_IMPLICIT);				
			}
		});
		super.onFinishInflate();
	}
	
	protected void showAddButton() {
		mAddListEditText.setText(null);
	}
}
