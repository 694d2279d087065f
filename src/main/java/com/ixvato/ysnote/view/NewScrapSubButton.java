/*
 * Button that pairs an image with a label. Its children are looked up by id after inflation, so
 * setImageAndText works only once onFinishInflate has run.
 */
package com.ixvato.ysnote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvato.ysnote.R;

public class NewScrapSubButton extends LinearLayout{

	ImageView mImage;
	TextView mText;

	public NewScrapSubButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public NewScrapSubButton(Context context) {
		this(context, null);
	}

	@Override
	protected void onFinishInflate() {
		mImage = (ImageView)findViewById(R.id.image);
		mText = (TextView)findViewById(R.id.text);
		
		super.onFinishInflate();
	}

	public void setImageAndText(int imageResId, int textResId){
		mImage.setImageResource(imageResId);
		mText.setText(textResId);
	}

}
