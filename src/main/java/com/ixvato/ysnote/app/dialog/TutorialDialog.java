/*
 * Shows a tutorial in a borderless dialog built around a ViewFlipper, with seven ImageViews used
 * as page indicators. index marks which indicator is selected. Swipes on the flipper and the
 * prev/next buttons both go through startLeftAnimation and startRightAnimaion. These methods flip
 * the page and move index, wrapping at both ends. Close cancels the dialog, and skip also records
 * a flag through AppEnvironment before cancelling.
 */
package com.ixvato.ysnote.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.AppEnvironment;

import java.util.ArrayList;

public class TutorialDialog extends Dialog implements View.OnTouchListener{

	private ViewFlipper mViewFlipper;
	private ArrayList<ImageView> mPages = new ArrayList<ImageView>();

	/**
	 * Position of the selected indicator in mPages, from 0 to mPages.size()-1; it starts on the
	 * first.
	 */
	private int index = 0;
	/**
	 * X of the last ACTION_DOWN on the flipper; onTouch compares it with xUp to choose a
	 * direction.
	 */
	private float xDown;     
	private float xUp;  

	/**
	 * 생성자
	 * @param context
	 */
	public TutorialDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initailizeView();
		super.onCreate(savedInstanceState);
	}

	private void initailizeView(){

		View v = getLayoutInflater().inflate(R.layout.dialog_tutorial, null);

		// Must come before setContentView on the next lines.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(v);

		mViewFlipper = (ViewFlipper)v.findViewById(R.id.flipper);
		mViewFlipper.setOnTouchListener(this);

		// The order of these adds sets the order of the indicators that index refers to.
		mPages.add((ImageView) v.findViewById(R.id.page1));
		mPages.add((ImageView) v.findViewById(R.id.page2));
		mPages.add((ImageView) v.findViewById(R.id.page3));
		mPages.add((ImageView) v.findViewById(R.id.page4));
		mPages.add((ImageView) v.findViewById(R.id.page5));
		mPages.add((ImageView) v.findViewById(R.id.page6));
		mPages.add((ImageView) v.findViewById(R.id.page7));

		// 선택되어 있는 인덱스를 표시해준다
		mPages.get(index).setImageResource(R.drawable.ys_dialog_tutorial_page_s);

		// close
		Button close = (Button) v.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			/*
			 * (non-Javadoc)
			 * @see android.view.View.OnClickListener#onClick(android.view.View)
			 */
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		
		// skip
		Button skip = (Button) v.findViewById(R.id.skip);
		skip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stores the skip flag as true through AppEnvironment, then closes the dialog.
				AppEnvironment.setTotorialSkip(getContext(), true);
				cancel();
			}
		});

		// 이전(왼쪽)
		Button prev = (Button) v.findViewById(R.id.prev);
		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLeftAnimation();
			}
		});

		// 다음(오른쪽)
		Button next = (Button) v.findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startRightAnimaion();
			}
		});
	}
	
	/**
	 * Looks up views in the dialog's content, so it only works after onCreate has set that
	 * content.
	 */
	public void removeButtons(){
		findViewById(R.id.text).setVisibility(View.GONE);
		findViewById(R.id.skip).setVisibility(View.GONE);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Only flipper touches are handled; returning false leaves other views' events alone.
		if(v != mViewFlipper)
			return false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDown = event.getX();
			break;
		// A finger moving left goes forward, for example down at x=300 and up at x=120. Moving
		// right goes back. An unmoved tap, where both x values are equal, does nothing.
		case MotionEvent.ACTION_UP:
			xUp = event.getX();
			if (xUp < xDown) {
				startRightAnimaion();
			}else if (xUp > xDown) {
				startLeftAnimation();
			}
			break;
		}

		// Returning true for ACTION_DOWN too is what keeps the later events, up to ACTION_UP,
		// coming to this listener.
		return true;
	}

	/**
	 *  왼쪽애니메이션 적용
	 */
	private void startLeftAnimation(){

		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_slide_in_right));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_slide_out_right));
		mViewFlipper.showPrevious();

		// The old indicator is cleared before index moves, and it wraps backward: with 7 pages, 0
		// becomes 6.
		mPages.get(index).setImageResource(R.drawable.ys_dialog_tutorial_page_n);
		int newIndex = index - 1;
		index = newIndex < 0 ? mPages.size() - 1 : newIndex;
		mPages.get(index).setImageResource(R.drawable.ys_dialog_tutorial_page_s);
	}

	/**
	 * 	오른쪽애니메이션 적용
	 */
	private void startRightAnimaion(){

		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_slide_in_left));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_slide_out_left));
		mViewFlipper.showNext();

		mPages.get(index).setImageResource(R.drawable.ys_dialog_tutorial_page_n);
		int newIndex = index + 1;
		// Wraps forward: with 7 pages, index 6 becomes 0.
		index = newIndex > mPages.size() - 1 ? 0 : newIndex;
		mPages.get(index).setImageResource(R.drawable.ys_dialog_tutorial_page_s);
	}
}
