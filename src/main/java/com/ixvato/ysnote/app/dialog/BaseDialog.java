/*
 * Builds a transparent, full-width dialog with a title, an empty body area and two text buttons,
 * and fills null or empty title and button labels from string resources. onCreate builds the
 * layout before the superclass runs. Subclasses call super.onCreate and then add their own views
 * to the body returned by getBodyContainer. Button taps go to an optional OnDialogClickListener,
 * whose return value decides whether the right button closes the dialog.
 */
package com.ixvato.ysnote.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvato.ysnote.R;

public class BaseDialog extends Dialog {
	// context
	private Context mContext;
	
	// title
	private String mTitle;
	
	// button
	private String mLeftButton;
	private String mRightButton;
	
	private TextView mBtnLeft;
	private TextView mBtnRight;
	
	private RelativeLayout mBodyContainer;
	
	// event listener
	private OnDialogClickListener mListener;
	
	public BaseDialog(Context context) {
		this(context, null, null, null);
	}

	public BaseDialog(Context context, String title, String strLeftButton, String strRightButton) {
		super(context);
		
		mContext = context;
		
		// set title
		if (title == null || title.length() == 0){
			// A null or empty title becomes the dialog_notice string; the buttons below default to
			// cancel and ok in the same way.
			mTitle = context.getString(R.string.dialog_notice);
		} else {
			mTitle = title;
		}
		
		// set left button
		if (strLeftButton == null || strLeftButton.length() == 0){
			mLeftButton = context.getString(R.string.cancel);
		} else {
			mLeftButton = strLeftButton;
		}
		
		// set right button
		if (strRightButton == null || strRightButton.length() == 0){
			mRightButton = context.getString(R.string.ok);
		} else {
			mRightButton = strRightButton;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Builds the view first; requestWindowFeature inside it has to come before setContentView.
		initailizeView();
		super.onCreate(savedInstanceState);
	}
	
	private void initailizeView(){
		View v = getLayoutInflater().inflate(R.layout.dialog_base, null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(v);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Copies the current attributes so that only the width and the animation change;
		// MATCH_PARENT makes the dialog span the screen width.
		params.copyFrom(getWindow().getAttributes());
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.windowAnimations = R.style.BaseDialogAnimation;
		getWindow().setAttributes(params);
		
		// set title
		final RelativeLayout dialogTitle = (RelativeLayout)v.findViewById(R.id.dialogTitleContainer);
		final TextView title = (TextView)v.findViewById(R.id.tvDialogTitle);
		title.setText(mTitle);
		// Posted so it runs after layout, when getLineCount is known.
		title.post(new Runnable() {
			
			@Override
			public void run() {
				if (title.getLineCount() > 2){
					// Treats the container's height as room for two lines. For example, a 100 px
					// container and a 3-line title give 50 * 3 = 150 px. This needs a fixed height
					// in the layout and a LinearLayout parent for the cast.
					int lineHeight = dialogTitle.getLayoutParams().height/2;
					LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams)dialogTitle.getLayoutParams();
					lparams.height = title.getLineCount() * lineHeight;
					dialogTitle.setLayoutParams(lparams);
				}
			}
		});
		
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				switch(view.getId()){

					// The left button closes the dialog whatever the listener returns.
					case R.id.tvDialogLeftButton:
						if (mListener != null){
							
							// if return of onClickLeftButtonListener is true, close dialog
							if (mListener.onClickLeftButton()){
								dismiss();
							};
						}
						dismiss();
						break;
						
					// The right button closes only when a listener is set and returns true; with
					// no listener it does nothing.
					case R.id.tvDialogRightButton:
						if (mListener != null){
							
							// if return of onClickRightButtonListener is true, close dialog 
							if (mListener.onClickRightButton()){
								dismiss();
							}
						}
						break;
						
					default:
						dismiss();
						break;
				}
			}
		};
		
		// init left button
		mBtnLeft = (TextView)v.findViewById(R.id.tvDialogLeftButton);
		mBtnLeft.setText(mLeftButton);
		mBtnLeft.setOnClickListener(listener);
		
		// init right button
		mBtnRight = (TextView)v.findViewById(R.id.tvDialogRightButton);
		mBtnRight.setText(mRightButton);
		mBtnRight.setOnClickListener(listener);
		
		// Kept for subclasses; it is null until onCreate has run.
		mBodyContainer = (RelativeLayout)v.findViewById(R.id.dialogBodyContainer);
	}
	
	public void setOnDialogClickListener(OnDialogClickListener listener){
		mListener = listener;
	}
	
	protected RelativeLayout getBodyContainer(){
		return mBodyContainer;
	}
}
