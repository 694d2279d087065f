/*
 * Dialog for editing a bookmark's name and URL, prefilled from the constructor and shown with the
 * keyboard open. After BaseDialog has built its layout, it adds the bookmark form to the body
 * container. Callers read the edited values with getName and getUrl.
 */
package com.ixvato.ysnote.app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvato.ysnote.R;
import com.ixvato.ysnote.database.YNDatabaseManager;

public class BookmarkDialog extends BaseDialog {

	protected YNDatabaseManager mDbm = YNDatabaseManager.getInstance();

	private Context mContext;

	private String mName;
	private String mUrl;
	
	private EditText mEditName;
	private EditText mEditUrl;

	public BookmarkDialog(Context context, String title, String leftButton, String rightButton, String name, String url) {
		super(context, title, leftButton, rightButton);
		
		mContext = context;
		mName = name;
		mUrl = url;

	}
	
	public BookmarkDialog(Context context, String name, String url){
		// Uses the bookmark_edit title and BaseDialog's default button labels.
		this(context, context.getString(R.string.bookmark_edit), null, null, name, url);
	}
	
	public BookmarkDialog(Context context, String title, String name, String url){
		this(context, title, null, null, name, url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base layout must exist first, since the form is added to its body container.
		super.onCreate(savedInstanceState);
		initailizeView();
	}

	private void initailizeView(){

		RelativeLayout container = getBodyContainer();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)container.getLayoutParams();
		// Leaves a 1 px gap above the body.
		params.topMargin = 1;
		container.setLayoutParams(params);
		
		// Inflated without a parent, then added as a child of the body container.
		LinearLayout layout = (LinearLayout)getLayoutInflater().inflate(R.layout.dialog_bookmark, null);
		container.addView(layout);

		mEditName = (EditText)layout.findViewById(R.id.etName);
		mEditName.setText(mName);
		
		mEditUrl = (EditText)layout.findViewById(R.id.etUrl);
		mEditUrl.setText(mUrl);
		
		// Show keyboard and resize the window for it
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
        								  WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	public String getName(){
		// Returns what the field holds now, not the constructor value, and only works after
		// onCreate has created the field.
		return mEditName.getText().toString();
	}

	public String getUrl(){
		return mEditUrl.getText().toString();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
        // Reapplied whenever focus changes, so the keyboard is shown again when the dialog regains
        // focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
				  WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
}
