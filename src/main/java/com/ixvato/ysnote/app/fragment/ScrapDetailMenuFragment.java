/*
 * Shows a pop-up menu of up to four rows (link, export, info and edit) for a scrap and passes each
 * row tap to a listener. The menu closes itself by popping its back-stack entry. A tap on the root
 * view closes it, and so does having no listener. The attachment type decides which rows show. It
 * also decides each row's slot, the position used by the open and close animations. On start every
 * row drops from the first row's position into its slot. On stop every row slides back up to the
 * first row.
 */
package com.ixvato.ysnote.app.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixvato.types.AttachmentType;
import com.ixvato.ysnote.R;

public class ScrapDetailMenuFragment extends SherlockFragment {
	
	/**
	 * The tapped row itself is passed, so an implementer tells the four choices apart by its id.
	 */
	public interface ScrapDetailMenuListener {
		public abstract void OnScrapDetailMenuSelected(View v);
	}
	public static final String TAG = "ScrapDetailMenuFragment";
	protected ScrapDetailMenuListener mListener;
	protected AttachmentType mType;
	private RelativeLayout link;
	private RelativeLayout export;
	private RelativeLayout info;
	private RelativeLayout edit;
	
	/**
	 * Type and listener are kept only in fields, not in the arguments Bundle, so an instance built
	 * by the system's no-argument constructor has both null and closes itself.
	 */
	public static ScrapDetailMenuFragment newInstance(AttachmentType type, ScrapDetailMenuListener l){
		ScrapDetailMenuFragment f = new ScrapDetailMenuFragment();
		f.mType = type;
		f.mListener = l;
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_scrap_detail_menu, container,
				false);
		// close only asks the back stack to pop, so the view is still built and returned below.
		if (mListener == null)
			close(getActivity());
		
		// Taps on the root view outside the rows dismiss the menu, since each row has its own
		// click listener.
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ScrapDetailMenuFragment.close(getActivity());
			}
		});
		
		link = (RelativeLayout)v.findViewById(R.id.link);
		export = (RelativeLayout)v.findViewById(R.id.export);
		info = (RelativeLayout)v.findViewById(R.id.info);
		edit = (RelativeLayout)v.findViewById(R.id.edit);
		
		link.setOnClickListener(menuOnClick);
		export.setOnClickListener(menuOnClick);
		info.setOnClickListener(menuOnClick);
		edit.setOnClickListener(menuOnClick);
		
		
		// Link is hidden only for WHITEBOARD and edit only for VIDEO; every other type shows all
		// four rows.
		link.setVisibility((mType==AttachmentType.WHITEBOARD)?View.GONE:View.VISIBLE);
		edit.setVisibility((mType==AttachmentType.VIDEO)?View.GONE:View.VISIBLE);
		
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		Interpolator interpolator = new DecelerateInterpolator();
		// Slots count only animated rows: for a WHITEBOARD export gets 0, info 1 and edit 2; for
		// other types link gets 0 and edit 3.
		int slot = 0;
		if(mType != AttachmentType.WHITEBOARD)
			openTranslate(link, slot++, interpolator);
		openTranslate(export, slot++, interpolator);
		openTranslate(info, slot++, interpolator);
		openTranslate(edit, slot++, interpolator);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Interpolator interpolator = new DecelerateInterpolator();
		int slot = 0;
		if(mType != AttachmentType.WHITEBOARD)
			closeTranslate(link, slot++, interpolator);
		closeTranslate(export, slot++, interpolator);
		closeTranslate(info, slot++, interpolator);
		closeTranslate(edit, slot++, interpolator);
	}
	

	/**
	 * POP_BACK_STACK_INCLUSIVE pops the entry with this name and everything above it, so the menu
	 * must be added to the back stack under TAG.
	 */
	public static void close(FragmentActivity me) {
		FragmentManager fm = me.getSupportFragmentManager();
		fm.popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	
	/**
	 * All four row ids go to the same callback; clicks from any other id are ignored.
	 */
	private View.OnClickListener menuOnClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.edit:
				case R.id.link:
				case R.id.export:
				case R.id.info:
					mListener.OnScrapDetailMenuSelected(v);
					break;
			}
		}
	};
	
	/**
	 * Places the row at top margin height*idx, then animates from -height*idx to 0, so it appears
	 * to start on the first row and drop into place. With height 60 and idx 2 the margin is 120
	 * and the animation runs from -120 to 0 over 250 ms. This uses params.height as a pixel
	 * height.
	 */
	protected void openTranslate(View v, int idx, Interpolator interpolator){
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)v.getLayoutParams();
		params.setMargins(0,  params.height*idx, 0, 0);
		v.setLayoutParams(params);
		
		Animation anim = new TranslateAnimation(0.0f, 0.0f, -params.height*idx, 0.0f);
		anim.setInterpolator(interpolator);
		anim.setDuration(250);
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}
	
	protected void closeTranslate(View v, int idx, Interpolator interpolator){
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)v.getLayoutParams();
		// Closing keeps the offset in the top margin and slides the row up by height*idx onto the
		// first row. fillAfter keeps each row where its animation ended.
		params.setMargins(0,  params.height*idx, 0, 0);
		v.setLayoutParams(params);
		
		// At idx 0 both ends are 0, so the first row stays still while the others slide up onto
		// it.
		Animation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, -params.height*idx);
		anim.setInterpolator(interpolator);
		anim.setDuration(250);
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}
	
}
