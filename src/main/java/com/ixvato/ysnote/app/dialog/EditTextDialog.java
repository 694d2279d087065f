/*
 * Asks for one line of text with a length limit, prefilled with optional starting text and shown
 * with the keyboard open. The constructors fill in missing parts: null text becomes empty, and the
 * limit defaults to AppEnvironment.MAX_LENGTH_FILE_NAME. After BaseDialog builds its layout,
 * initailizeView adds the field to the body container, and callers read the result with getString.
 */
package com.ixvato.ysnote.app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.AppEnvironment;
import com.ixvato.ysnote.database.YNDatabaseManager;

public class EditTextDialog extends BaseDialog {

	protected YNDatabaseManager mDbm = YNDatabaseManager.getInstance();

	private Context mContext;

	/**
	 * Kept here as well because the hint built below repeats the title.
	 */
	private String mTitle;
	private String mText;
	private int mMaxLength;
	
	private EditText mEdit;

	public EditTextDialog(Context context, String title, String leftButton, String rightButton, String editText, int strings_max) {
		super(context, title, leftButton, rightButton);
		
		mContext = context;
		mTitle = title;
		mText = editText;
		mMaxLength = strings_max;

		// Stored as empty instead of null so that setText and the setSelection length below have a
		// string to work on.
		if (mText == null){
			mText = "";
		}
	}
	
	public EditTextDialog(Context context){
		this(context, null, null, null, null, AppEnvironment.MAX_LENGTH_FILE_NAME);
	}
	
	public EditTextDialog(Context context, String title){
		this(context, title, null, null, null, AppEnvironment.MAX_LENGTH_FILE_NAME);
	}
	
	public EditTextDialog(Context context, String title, int strings_max){
		this(context, title, null, null, null, strings_max);
	}
	
	public EditTextDialog(Context context, String title, String editText){
		this(context, title, null, null, editText, AppEnvironment.MAX_LENGTH_FILE_NAME);
	}
	
	public EditTextDialog(Context context, String title, String editText, int strings_max){
		this(context, title, null, null, editText, strings_max);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initailizeView();
	}

	private void initailizeView(){
		RelativeLayout layout = getBodyContainer();

		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)layout.getLayoutParams();
		// Leaves a 1 px gap above the body container.
		params1.topMargin = 1;
		layout.setLayoutParams(params1);

		mEdit = new EditText(mContext);
		mEdit.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mEdit.setSingleLine();
		mEdit.setText(mText);
		// Places the cursor after any prefilled text.
		mEdit.setSelection(mText.length());
		mEdit.setTextSize(getContext().getResources().getDimension(R.dimen.edit_text_size));
		
		// Caps the text at mMaxLength characters for any edit, typed or pasted.
		InputFilter[] inputFilter = {new InputFilter.LengthFilter(mMaxLength)};
		mEdit.setFilters(inputFilter);
		
		// The hint is the title followed by the limited_characters string, formatted with
		// mMaxLength and set in parentheses.
		String hint = new StringBuilder(String.valueOf(mTitle)).append(" (").append(mContext.getString(R.string.limited_characters, mMaxLength)).append(")").toString();
		mEdit.setHint(hint);
		layout.addView(mEdit);
		
		// Show keyboard and resize the window for it
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
        								  WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	public String getString(){
		// Returns the field's current text; only valid after onCreate has created the field.
		return mEdit.getText().toString();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
        // Reapplied on focus changes so the keyboard reappears when the dialog regains focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
				  WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
}
