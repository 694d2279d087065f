/*
 * Animated pop-out menu for choosing what kind of scrap to create. open slides the document button
 * in, then shows the other five main buttons and slides them out by one or two button widths or
 * heights; close hides the camera/gallery panel and slides the buttons back. Tapping photo or
 * video toggles that panel, whose buttons carry their own items, while any other tap reports its
 * item and asks the close listener to close. setClickListenerForEachBtns needs mSubButton, which
 * is set in onFinishInflate.
 */
package com.ixvato.ysnote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.ixvato.utils.Size;
import com.ixvato.ysnote.R;

public class NewScrapMenuView extends RelativeLayout{

	protected NewScrapSelectListener mListener;
	protected ReadyToCloseListener mCloseListener;

	/**
	 * Panel holding the camera and gallery buttons; it stays null until onFinishInflate has run.
	 */
	protected View mSubButton;
	
	/**
	 * Main items carry the id of their button view, while the four sub-option items carry 0,
	 * marking them as having no button of their own.
	 */
	public static enum ScrapItems {
		DOCUMENT(R.id.document),
		WEB(R.id.web),
		VIDEO(R.id.video),
		PHOTO(R.id.photo),
		LOCATION(R.id.location),
		WHITEBOARD(R.id.whiteboard),
		
		PHOTO_FROM_CAMERA(0),
		PHOTO_FROM_GALLERY(0),
		VIDEO_FROM_CAMERA(0),
		VIDEO_FROM_GALLERY(0)
		;
		
		public int mVid;
		
		private ScrapItems(int vId){
			mVid = vId;
		}

		/**
		 * Searches in declaration order and throws when no item matches. Because the sub-option
		 * items all share 0, getItem(0) returns PHOTO_FROM_CAMERA, the first of them.
		 */
		public static ScrapItems getItem(int vId){
			ScrapItems[] items = ScrapItems.values();
			
			for(int i=0; i<items.length; i++){
				if(items[i].mVid == vId){
					return items[i];
				}
			}
			
			throw new IllegalArgumentException("Unavailable argument");
		}

		/**
		 * True for the six main items, which the loops in this class show, wire for clicks and
		 * deselect as a group.
		 */
		boolean isDefaultVisibleItem(){
			return mVid != 0;
		}
		
    }
	
	public static interface NewScrapSelectListener {
		public void OnNewScrapItemSelected(ScrapItems item);
	}
	
	public static interface ReadyToCloseListener {
		public void OnReadyToClose();
	}
	
	public NewScrapMenuView(Context context) {
		this(context, null);
	}
	
	public NewScrapMenuView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public NewScrapMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	@Override
	protected void onFinishInflate() {

		mSubButton = findViewById(R.id.sub_button);
		
		super.onFinishInflate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		super.onLayout(changed, l, t, r, b);
	}
	private static final int NEW_CHILD_SIZE = 180;

	
	public void open(){
		final View v = findViewById(ScrapItems.DOCUMENT.mVid);
		v.setVisibility(View.VISIBLE);

		//Setting for DOCUMENT view
		final int duration = 100;
		final Size vSize = new Size(NEW_CHILD_SIZE, NEW_CHILD_SIZE);
		// Clears any margin left by an earlier run, then slides the document button in from 180 px
		// to the right over 100 ms; fill-after keeps it at its end position.
		LayoutParams params = (LayoutParams)v.getLayoutParams();
		params.setMargins(0, 0, 0, 0);
		v.setLayoutParams(params);
		Animation animation = new TranslateAnimation(vSize.width, 0, 0, 0);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setDuration(duration);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The other main buttons appear only after the document button lands, and they are
				// offset by its laid-out width and height rather than by NEW_CHILD_SIZE.
				ScrapItems[] items = ScrapItems.values(); 
				for(int i=0; i<items.length; i++){
					if(items[i].isDefaultVisibleItem()){
						findViewById(items[i].mVid).setVisibility(View.VISIBLE);
					}
				}
				
				// Slide the remaining items out from behind the document button
				View v = findViewById(ScrapItems.DOCUMENT.mVid);
				Interpolator interpolator = new DecelerateInterpolator();
				int duration = 250;
				openTranslate(duration, new Size(v.getWidth(), v.getHeight()), interpolator);
			}
		});
		v.startAnimation(animation);
	}
	
	public void close(){
		showSubButtons(false, null);

		View v;
		// Each button moves back the way it came by the distance it was opened with: photo one
		// document width, video two, web one height, location two, and whiteboard one of each, all
		// over 300 ms.
		final int duration = 300;
		Interpolator interpolator = new DecelerateInterpolator();

	
		//PHOTO
		closeTranslateX(findViewById(ScrapItems.PHOTO.mVid),
				(v = findViewById(ScrapItems.DOCUMENT.mVid)).getWidth(), duration, interpolator);

		//VIDEO
		closeTranslateX(findViewById(ScrapItems.VIDEO.mVid),
				v.getWidth() * 2, duration, interpolator);

		//WEB
		closeTranslateY(findViewById(ScrapItems.WEB.mVid),
				v.getHeight(), duration, interpolator);

		//LOCATION
		closeTranslateY(findViewById(ScrapItems.LOCATION.mVid),
				v.getHeight() * 2, duration, interpolator);
		
		//WHITEBOARD
		closeTranslateXY(findViewById(ScrapItems.WHITEBOARD.mVid),
				new Size(v.getWidth(), v.getHeight()), duration, interpolator);
		
	}
	
	/**
	 * Skips the closing animation and only tells the close listener; does nothing if none is set.
	 */
	public void closeSilently(){
		if(mCloseListener != null){
			mCloseListener.OnReadyToClose();
		}
	}
	
	/**
	 * Fans the buttons out: photo and video one and two widths along x, web and location one and
	 * two heights along y, and whiteboard one of each diagonally.
	 */
	protected void openTranslate(int duration, Size vSize, Interpolator interpolator){
		
		final View photo = findViewById(ScrapItems.PHOTO.mVid);
		final View video = findViewById(ScrapItems.VIDEO.mVid);
		final View web = findViewById(ScrapItems.WEB.mVid);
		final View location = findViewById(ScrapItems.LOCATION.mVid);
		final View whbd = findViewById(ScrapItems.WHITEBOARD.mVid);
				
		//Processing for photo, video, web, location, whiteboard
		openTranslateX(photo, vSize.width, duration, interpolator);
		openTranslateX(video, vSize.width*2, duration, interpolator);
		openTranslateY(web, vSize.height, duration, interpolator);
		openTranslateY(location, vSize.height*2, duration, interpolator);
		openTranslateXY(whbd, vSize, duration, interpolator); 
			
	}
	
	/**
	 * The right margin moves the button's laid-out spot, and the animation starts vWidth to the
	 * right of that spot and eases to zero; fill-after holds the end state.
	 */
	protected void openTranslateX(View v, int vWidth, int duration, Interpolator interpolator){
		LayoutParams params = (LayoutParams)v.getLayoutParams();
		params.setMargins(0, 0, vWidth, 0);
		v.setLayoutParams(params);
		Animation animation = new TranslateAnimation(vWidth, 0, 0, 0);
		animation.setInterpolator(interpolator);
		animation.setDuration(duration);
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}

	/**
	 * Same pattern on the y axis: top margin vHeight, with the slide starting vHeight above the
	 * new spot.
	 */
	protected void openTranslateY(View v, int vHeight, int duration, Interpolator interpolator){
		LayoutParams params = (LayoutParams)v.getLayoutParams();
		params.setMargins(0, vHeight, 0, 0);	
		v.setLayoutParams(params);
		Animation animation = new TranslateAnimation(0, 0, -vHeight, 0);
		animation.setInterpolator(interpolator);
		animation.setDuration(duration);
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}

	protected void openTranslateXY(View v, Size vSize, int duration, Interpolator interpolator){
		LayoutParams params = (LayoutParams)v.getLayoutParams();
		params.setMargins(0, vSize.height, vSize.width, 0);	
		v.setLayoutParams(params);
		Animation animation =
				new TranslateAnimation(vSize.width, 0, -vSize.height, 0);
		animation.setInterpolator(interpolator);
		animation.setDuration(duration);
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}
	
	/**
	 * Mirrors openTranslateX: the margin moves to the left side and the view animates vWidth to
	 * the right, held there by fill-after.
	 */
	protected void closeTranslateX(View v, int vWidth, int duration, Interpolator interpolator){
		LayoutParams params = (LayoutParams)v.getLayoutParams();
		params.setMargins(vWidth, 0, 0, 0);
		v.setLayoutParams(params);
		Animation animation = new TranslateAnimation(0, vWidth, 0, 0);
		animation.setInterpolator(interpolator);
		animation.setDuration(duration);
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}

	/**
	 * Bottom margin vHeight, then an upward slide of vHeight, mirroring openTranslateY.
	 */
	protected void closeTranslateY(View v, int vHeight, int duration, Interpolator interpolator){
		LayoutParams params = (LayoutParams)v.getLayoutParams();
		params.setMargins(0, 0, 0, 	vHeight);	
		v.setLayoutParams(params);
		Animation animation = new TranslateAnimation(0, 0 ,0, -vHeight);
		animation.setInterpolator(interpolator);
		animation.setDuration(duration);
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}
	
	protected void closeTranslateXY(View v, Size vSize, int duration, Interpolator interpolator){
		LayoutParams params = (LayoutParams)v.getLayoutParams();
		params.setMargins(vSize.width, 0, 0, vSize.height);	
		v.setLayoutParams(params);
		Animation animation = new TranslateAnimation(0, vSize.width, 0, -vSize.height);
		animation.setInterpolator(interpolator);
		animation.setDuration(duration);
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}
	
	/**
	 * The listener may be null, in which case taps still toggle the panel and close the menu but
	 * report nothing.
	 */
	public void setClickListenerForEachBtns(NewScrapSelectListener l){
		mListener = l;

		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Main buttons get their tag below, and the camera and gallery buttons get theirs
				// in showSubButtons, so the tag names the item to report.
				ScrapItems item = (ScrapItems)v.getTag();
				// A main-button tap while the panel is open first hides it and deselects all main
				// buttons; sub-button taps skip this because their items are not default-visible.
				if(mSubButton.getVisibility() == View.VISIBLE 
						&& item.isDefaultVisibleItem()){
					showSubButtons(mSubButton.getVisibility()!=View.VISIBLE, null);
				}
				
				// Photo and video toggle the panel and their own selected state. For example, with
				// the panel open, tapping photo again hides it above, then reopens it here, and
				// the button ends selected.
				if(item == ScrapItems.PHOTO){
					showSubButtons(mSubButton.getVisibility()!=View.VISIBLE, item);
					v.setSelected(!v.isSelected());
				}else if(item == ScrapItems.VIDEO){
					showSubButtons(mSubButton.getVisibility()!=View.VISIBLE, item);
					v.setSelected(!v.isSelected());
				}else{
					// Every other main item and both sub-option items are reported, then the menu
					// asks to close.
					if(mListener!=null){
						mListener.OnNewScrapItemSelected(item);
					}
					closeSilently();
				}
			}
		};

		ScrapItems[] items = ScrapItems.values();
		for(int i=0; i<items.length; i++){
			if(items[i].isDefaultVisibleItem()){
				View v =findViewById(items[i].mVid);
				v.setOnClickListener(clickListener);
				v.setTag(items[i]);
			}
		}
		
		// The panel buttons share the same handler; their items come from the tags set each time
		// the panel is shown.
		NewScrapSubButton camBtn = (NewScrapSubButton)mSubButton.findViewById(R.id.camera_btn);
		NewScrapSubButton galBtn = (NewScrapSubButton)mSubButton.findViewById(R.id.gallery_btn);
		
		camBtn.setOnClickListener(clickListener);
		galBtn.setOnClickListener(clickListener);
	}
	
	/**
	 * bShow true needs a non-null parentItem, since its view's size is read before the null check;
	 * only PHOTO and VIDEO are accepted, and others throw.
	 */
	protected void showSubButtons(boolean bShow, ScrapItems parentItem) {
		final int duration = 300;

		if(bShow){	//SHOW
			mSubButton.setVisibility(View.VISIBLE);
			Animation alpha = new AlphaAnimation(0.0f, 1.0f);
			alpha.setDuration(duration);
			mSubButton.startAnimation(alpha);
			RelativeLayout.LayoutParams params = (LayoutParams)mSubButton.getLayoutParams();
			int width = findViewById(parentItem.mVid).getLayoutParams().width;
			int height = findViewById(parentItem.mVid).getLayoutParams().height;
			
			if(parentItem != null){
				NewScrapSubButton camBtn = (NewScrapSubButton)mSubButton.findViewById(R.id.camera_btn);
				NewScrapSubButton galBtn = (NewScrapSubButton)mSubButton.findViewById(R.id.gallery_btn);

				switch(parentItem){
				// Both cases show the same camera and gallery buttons and differ only in the items
				// tagged on them, which the click handler reports.
				case PHOTO:
					params.setMargins(0, height, width, 0);
					mSubButton.setLayoutParams(params);
					camBtn.setImageAndText(R.drawable.ys_bt_camera_selector, R.string.newscrap_camera);
					camBtn.setTag(ScrapItems.PHOTO_FROM_CAMERA);
					galBtn.setImageAndText(R.drawable.ys_bt_galary_selector, R.string.newscrap_gallery);
					galBtn.setTag(ScrapItems.PHOTO_FROM_GALLERY);
					break;
				case VIDEO:
					params.setMargins(0, height, width, 0);
					mSubButton.setLayoutParams(params);
					camBtn.setImageAndText(R.drawable.ys_bt_camera_selector, R.string.newscrap_camera);
					camBtn.setTag(ScrapItems.VIDEO_FROM_CAMERA);
					galBtn.setImageAndText(R.drawable.ys_bt_galary_selector, R.string.newscrap_gallery);
					galBtn.setTag(ScrapItems.VIDEO_FROM_GALLERY);
					break;
				default:
					throw new IllegalArgumentException("Check parentItem");
				}
			
			}
		}else{	//HIDE
			// Hiding clears every main button's selected state, so a toggled photo or video button
			// is reset too.
			mSubButton.setVisibility(View.GONE);
			ScrapItems[] items = ScrapItems.values(); 
			for(int i=0; i<items.length; i++){
				if(items[i].isDefaultVisibleItem()){
					findViewById(items[i].mVid).setSelected(false);
				}
			}
		}
	}
		
	/**
	 * This listener is called only from closeSilently, not from close.
	 */
	public void setCloseListener(ReadyToCloseListener l){
		mCloseListener= l;
	}


}
