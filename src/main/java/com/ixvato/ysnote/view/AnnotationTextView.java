/*
 * Hosts draggable sticky-note views (ScrapPostIt) over an annotated page, plus one EditText editor
 * for writing a note's text. A press on a note opens a floating copy in its own window, a move
 * past the touch slop drags that copy, and a release either counts as a tap or commits a clamped
 * move. A tap either erases the note or opens the editor, depending on the mode. The editor opened
 * by openPostIt is closed through closePostIt(boolean), which hides the keyboard, removes the
 * editor and may call appendPostIt to create or update a note. mCurrentPostIt is the shared state
 * across these steps: it is set on press, cleared when a move, close or removal finishes, and
 * blocks new presses while set. onZoomPanning maps each note's stored position through the zoom
 * matrix.
 */
package com.ixvato.ysnote.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.AnimatorListenerAdapter;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.ixvato.device.ImeManager;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.AppEnvironment;
import com.ixvato.ysnote.app.activity.AnnotationActivity;
import com.ixvato.ysnote.utils.YsNoteUtils;

import java.util.ArrayList;

public class AnnotationTextView extends RelativeLayout implements View.OnTouchListener {
	
	/**
	 * Base for generated view IDs, so notes get 0x8000, 0x8001 and so on from the counter.
	 */
	private final int DYNAMIC_VIEW_ID = 0x8000;
	/**
	 * Static, so the counter is shared by all instances, yet each constructor resets it to 0.
	 */
	private static int mPostItId = 0;
	private ArrayList<ScrapPostIt> mPostItList;
	/**
	 * Static and filled only once, on the first dispatchDraw of any instance, and then never
	 * refreshed.
	 */
	private static Rect mRect; // 화면상의 위치/크기 정보.
	/**
	 * Note that is pressed, dragged, open in the editor or being erased; while non-null, new
	 * presses are ignored.
	 */
	private ScrapPostIt mCurrentPostIt;
	private boolean bAppendAfterClose = false; // 닫은 후 postit 추가 여부.
	private String mText;
	
	/**
	 * Public and not final, so callers may turn animations off; the moves and removals then take
	 * effect at once.
	 */
	public boolean mUseAnimation = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
	public final int mShowDuration = 500;
	public final int mMoveDuration = 200;
	
	private final int MESSAGE_SHOW_IME = 1;
	private final int MESSAGE_HIDE_IME = 2;
	private final int MESSAGE_CHANGE_MODE = 3;
	
	private OnModeChangedListener mModeChangedListener = null;		
	private int mMode = AnnotationActivity.SCRAP_MODE_NONE;
	/**
	 * Non-null only while the editor is open; openPostIt does nothing while it is set.
	 */
	private EditText mOpenPostIt = null;
	/**
	 * Set by every move, append and removal and never reset here; read through isEdited.
	 */
	private boolean mEdited = false;
	/**
	 * Showing the keyboard and applying mode changes are posted here so they run after the current
	 * call has returned.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SHOW_IME:
				ImeManager.showForcedIme(mOpenPostIt);
				break;
			case MESSAGE_CHANGE_MODE:
				changePostIt(AnnotationActivity.SCRAP_MODE_ERASE == mMode); // eraser mode
				break;
			}
		}		
	};
	
	/**
	 * -1 means idle or ignored, 0 means pressed without moving, and 2 means dragged.
	 */
	private int mTouchMode;
	private int mStartY;
	private int mStartX;
	/**
	 * Each flag is set when that axis's move animation ends; mCurrentPostIt is cleared once both
	 * are true.
	 */
	private boolean mMoveEndY;
	private boolean mMoveEndX;
	/**
	 * Screen position of the pressed note, taken at press time and used as the origin of the drag.
	 */
	private int[] mLocation;
	private int mTouchSlop;
	/**
	 * Set by onZoomPanning; calculateRelativePosition needs it to be non-null.
	 */
	private Matrix mTranslateMatrix;
	private ImageView mDragView; // drag시 사용되는 PostIt의 Copy
	
	public interface OnModeChangedListener {
		public void onModeChanged(int mode);
		public void onClosePostIt(boolean append);
	}
	
	/**
	 * CONSTRUCTOR
	 */
	public AnnotationTextView(Context context) {
		this(context, null);
	}
	
	public AnnotationTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AnnotationTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mPostItList = new ArrayList<ScrapPostIt>();
		mPostItId = 0;
		mTouchMode = -1;
		mStartY = 0;
		mStartX = 0;
		mMoveEndY = false;
		mMoveEndX = false;
		mLocation = new int[2];
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mDragView = null;
	}
	
	/**
	 * method
	 */
	public void setOnModeChangedListener(OnModeChangedListener listner) {
		mModeChangedListener = listner;
	}
	
	@Override
	protected void onFinishInflate() {		
		super.onFinishInflate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	@Override
	protected void onDetachedFromWindow() {		
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Taken lazily on the first draw, once layout has given the view its place on screen.
		if (null == mRect) {
			mRect = new Rect();
			getGlobalVisibleRect(mRect);
		}
		super.dispatchDraw(canvas);
	}
	
	/**
	 * Example with a touch slop of 8: a press at (100,50) followed by a move to (105,52) gives
	 * deltas of 5 and 2, so the move is ignored and a release is still a tap. A move to (120,50)
	 * drags the copy and sets mode 2.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (null != mCurrentPostIt) // ignore event until view settled
				return true;
			
			// The listener is installed only on ScrapPostIt views, in appendPostIt and
			// setPostItList, so this cast holds.
			mCurrentPostIt = (ScrapPostIt)view;
			view.getLocationOnScreen(mLocation);
			mStartX = x;
			mStartY = y;
			onStartDrag(x, y);
			mTouchMode = 0;
			mMoveEndY = false;
			mMoveEndX = false;			
			
			return true;
			
		case MotionEvent.ACTION_UP:
			// mCurrentPostIt is not cleared here; onMove, closePostIt or removePostIt clear it
			// later. A tap therefore keeps the note set for the editor.
			if (mCurrentPostIt == view) {
				onStopDrag();
				if (0 == mTouchMode)
					onClickItem();
				else if (2 == mTouchMode)
					onMove(x, y);
				
				mTouchMode = -1;
			}
			
			break;
			
		case MotionEvent.ACTION_MOVE:
			// A press ignored above leaves mTouchMode at -1, so its moves are ignored too.
			if (mCurrentPostIt == view && -1 != mTouchMode) {
				final int deltaX = Math.abs(mStartX - x);
				final int deltaY = Math.abs(mStartY - y);
				
				if (deltaX < mTouchSlop && deltaY < mTouchSlop) // ignore small move event
					return true;
				
				onDrag(x, y);				
				mTouchMode = 2;				
				return true;
			}
			break;
			
		default:
			// Cancel and other actions drop the floating copy and forget the pressed note.
			onStopDrag();
			mCurrentPostIt = null;
			mTouchMode = -1;
			break;
		}
		
		return super.onTouchEvent(event);
	}
	
	/**
	 * Repositions every note by mapping its stored position through the new matrix.
	 */
	public void onZoomPanning(Matrix matrix) {
		mTranslateMatrix = matrix;
		for (ScrapPostIt postit : mPostItList) {
			PointF absPos = postit.getPosition();			
			PointF relPos = calculateRelativePosition(absPos.x, absPos.y);
			postit.setLayoutPosition(relPos);
		}
		invalidate();
	}
	
	/**
	 * Example: with a matrix that scales by 2 and then translates by (10,0), the point (30,40)
	 * maps to (70,80).
	 */
	private PointF calculateRelativePosition(float x, float y) {
		float[] xy = {x, y};
		mTranslateMatrix.mapPoints(xy);
		
		return new PointF(xy[0], xy[1]);
	}
	
	/**
	 * The copy shows only the note background image. It sits in an overlay window at the note's
	 * screen location, and because that window is neither focusable nor touchable, touches keep
	 * reaching the note.
	 */
	private void onStartDrag(int x, int y) {
		mDragView = new ImageView(getContext());
		mDragView.setBackgroundResource(R.drawable.ys_yellowpostit_m);
		// measure(0,0) is an unspecified measure, which sizes the view to its background.
		mDragView.measure(0, 0);
		
		WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.TOP|Gravity.LEFT;
		params.x = mLocation[0];
		params.y = mLocation[1];
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | 
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | 
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
						WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
						WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		params.format = PixelFormat.TRANSPARENT;
		params.windowAnimations = 0;
		
		manager.addView(mDragView, params);
	}
	
	/**
	 * Example: note at screen (200,300), press at (10,10) and finger now at (40,5) put the window
	 * at (230,295).
	 */
	private void onDrag(int x, int y) {
		if (null != mDragView) {
			WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) mDragView.getLayoutParams();
			params.x = mLocation[0] + (x - mStartX);
			params.y = mLocation[1] + (y - mStartY);
			manager.updateViewLayout(mDragView, params);			
		}
	}
	
	private void onStopDrag() {
		// Calling this again after the window is gone does nothing.
		if (null != mDragView) {
			mDragView.setVisibility(View.GONE);
			mDragView.setBackgroundResource(0);
			WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			manager.removeView(mDragView);
			mDragView = null;
		}
	}
	
	/**
	 * Works out the new top-left in this layout's coordinates, then clamps it so the note stays
	 * inside the layout. Example: layout 480 wide and note 100 wide, so left 420 becomes 380 and
	 * left -15 becomes 0.
	 */
	private void onMove(int x, int y) {
		if (null == mCurrentPostIt)
			return;
		
		int left;
		int top;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// Before API 11, the note's screen location minus the layout's global rect gives the
			// layout-relative position.
			left = mLocation[0] + (x - mStartX) - mRect.left;
			top = mLocation[1] + (y - mStartY) - mRect.top;
		}
		else {
			left = (int) mCurrentPostIt.getX() + (x - mStartX);
			top = (int) mCurrentPostIt.getY() + (y - mStartY);
		}
		left = Math.max(left, 0);
		top = Math.max(top, 0);
		
		// The max is applied first, so a note wider than the layout ends with a negative left.
		left = Math.min(left, getWidth() - mCurrentPostIt.getWidth());
		top = Math.min(top, getHeight() - mCurrentPostIt.getHeight());
		
		if (mUseAnimation) {
			// The stored position changes at once, while the view glides there over 200 ms.
			// Presses stay blocked until both axes finish.
			mCurrentPostIt.setPosition(AnnotationView.calculateAbsolutePosition(left, top));
			ObjectAnimator oaX = ObjectAnimator.ofFloat(mCurrentPostIt, "x", left).setDuration(mMoveDuration);			
			ObjectAnimator oaY = ObjectAnimator.ofFloat(mCurrentPostIt, "y", top).setDuration(mMoveDuration);
			oaX.start();
			oaY.start();
			oaX.addListener(new AnimatorListenerAdapter() {				
				@Override
				public void onAnimationEnd(Animator animation) {
					mMoveEndX = true;
					if (mMoveEndX && mMoveEndY) 
						mCurrentPostIt = null;
				}				
			});
			
			oaY.addListener(new AnimatorListenerAdapter() {		
				@Override
				public void onAnimationEnd(Animator animation) {
					mMoveEndY = true;
					if (mMoveEndX && mMoveEndY) 
						mCurrentPostIt = null;
				}				
			});
		} else {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				// Before API 11 there is no setX/setY, so the move is done with margins.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(left, top, 0, 0);
				mCurrentPostIt.setLayoutParams(params);
			} else {
				mCurrentPostIt.setX(left);
				mCurrentPostIt.setY(top);
			}
			
			mCurrentPostIt.setPosition(AnnotationView.calculateAbsolutePosition(left, top));
			mMoveEndY = true;
			mMoveEndX = true;
			mCurrentPostIt = null;
		}
		mEdited = true;
	}

	/**
	 * In erase mode the pressed note is removed. Otherwise the listener is told about text mode
	 * and the editor opens for mCurrentPostIt, or blank when it is null.
	 */
	public void onClickItem() {
				
		if (AnnotationActivity.SCRAP_MODE_ERASE == mMode) {										// delete postit in eraser mode
			removePostIt();
		} else { 												// open post it
			if (null != mModeChangedListener)
				mModeChangedListener.onModeChanged(AnnotationActivity.SCRAP_MODE_TEXT);
			openPostIt();
		}
	}
	
	public void openPostIt() {
		if (null == mOpenPostIt) {
			int layoutHeight = LayoutParams.WRAP_CONTENT;
			// The bitmap is decoded only to read the editor height and is recycled right away.
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ys_yellowpostit_detail);
			if (null != bmp) {
				layoutHeight = bmp.getHeight();
				bmp.recycle();
			}
			
			Context context = getContext();
			// The hint is the explanation text followed by the length limit in parentheses on a
			// new line.
			String guideText = new StringBuilder(context.getString(R.string.newpostIt_explain))
						.append("\n(")
						.append(context.getString(R.string.limited_characters, AppEnvironment.MAX_LENGTH_POSTIT))
						.append(")")
						.toString();
			mOpenPostIt = new EditText(context);
			mOpenPostIt.setBackgroundResource(R.drawable.ys_yellowpostit_detail);
			mOpenPostIt.setHint(guideText);
			mOpenPostIt.setTextColor(context.getResources().getColor(R.color.scrap_postIt_text));
			mOpenPostIt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			mOpenPostIt.setGravity(Gravity.TOP);			
			mOpenPostIt.setPadding(YsNoteUtils.dipToPixel(context, 7.5f), YsNoteUtils.dipToPixel(context, 88.5f), 
									YsNoteUtils.dipToPixel(context, 7.5f), YsNoteUtils.dipToPixel(context, 7.5f));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, layoutHeight);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.topMargin = YsNoteUtils.dipToPixel(context, 8);
			addView(mOpenPostIt, params);
					
			mOpenPostIt.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {				
					boolean processed = false;
					// Back asks the listener to close without appending, so edits are dropped;
					// other keys are left to the EditText.
					if (KeyEvent.KEYCODE_BACK == keyCode && null != mModeChangedListener) {
						mModeChangedListener.onClosePostIt(false);
						processed = true;						
					}
					
					return processed;
				}
			});
			
			mOpenPostIt.setOnTouchListener(new View.OnTouchListener() {				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean processed = true;
					
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						final int x = (int)event.getX();
						final int y = (int)event.getY();
						final int width = 65;
						// The close box spans x from width-125 to width-60 and y from 60 to 125,
						// in pixels. With a width of 600 that is x 475 to 540. A release inside it
						// asks the listener to close and append.
						final int left = mOpenPostIt.getWidth() - 60 - width;
						final int top = 60;
						Rect rect = new Rect(left, top, left + width, 125);
						if (rect.contains(x, y)) {
							if (null != mModeChangedListener)
								mModeChangedListener.onClosePostIt(true);
							break;
						}
						// touches outside the close area are not consumed
					
					default:
						processed = false;
						break;
					}
					
					return processed;
				}
			});
			
			// A new note starts blank; an existing note loads its text with the cursor at the end.
			if (null == mCurrentPostIt) {				
				mText = "";
				mOpenPostIt.setText("");
			} else {
				mText = mCurrentPostIt.getText();
				mOpenPostIt.setText(mText);
				mOpenPostIt.setSelection(mText.length());
			}
			
			// The keyboard is requested only after focus, which with animation means after the 500
			// ms fade-in ends.
			if (mUseAnimation) {
				mOpenPostIt.setVisibility(View.VISIBLE);				
				ObjectAnimator.ofFloat(mOpenPostIt, "scaleX", 0, 1).setDuration(mShowDuration).start();
				ObjectAnimator.ofFloat(mOpenPostIt, "scaleY", 0, 1).setDuration(mShowDuration).start();				
				ObjectAnimator oa = ObjectAnimator.ofFloat(mOpenPostIt, "alpha", 0, 1).setDuration(mShowDuration);
				oa.start();
				oa.addListener(new AnimatorListenerAdapter() {					
					@Override
					public void onAnimationEnd(Animator animation) {
						mOpenPostIt.requestFocus();
						mHandler.sendEmptyMessage(MESSAGE_SHOW_IME);						
					}					
				});
			} else {
				mOpenPostIt.setVisibility(View.VISIBLE);
				mOpenPostIt.requestFocus();
				mHandler.sendEmptyMessage(MESSAGE_SHOW_IME);
			}			
		}	
	}
	
	/**
	 * Needs the editor to be open, since mOpenPostIt is used without a check. The text is copied
	 * into mText before the editor is removed because appendPostIt reads mText. With append false
	 * the edits are dropped.
	 */
	public void closePostIt(boolean append) {
		mOpenPostIt.setEnabled(false);
		mText = mOpenPostIt.getText().toString();
		bAppendAfterClose = append;
		
		// close input method
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(mOpenPostIt.getWindowToken(), 0);       
	    
	    if (mUseAnimation) {
			ObjectAnimator.ofFloat(mOpenPostIt, "scaleX", 1, 0).setDuration(mShowDuration).start();
			ObjectAnimator.ofFloat(mOpenPostIt, "scaleY", 1, 0).setDuration(mShowDuration).start();
			ObjectAnimator oa = ObjectAnimator.ofFloat(mOpenPostIt, "alpha", 1, 0).setDuration(mShowDuration);
			oa.start();
			oa.addListener(new AnimatorListenerAdapter() {				
				@Override
				public void onAnimationEnd(Animator animation) {
					mOpenPostIt.setVisibility(View.GONE);
					closePostIt();
					if (bAppendAfterClose)
						appendPostIt();
					mCurrentPostIt = null;
				}				
			});
		} else {
			mOpenPostIt.setVisibility(View.GONE);
			closePostIt();
			if (bAppendAfterClose)
				appendPostIt();
			mCurrentPostIt = null;
		}
	}
	
	/**
	 * Removes the editor view and marks it closed; it does nothing when no editor is open.
	 */
	private void closePostIt() {
		if (null != mOpenPostIt) {
			removeView(mOpenPostIt);
			mOpenPostIt = null;
		}
	}
	
	/**
	 * Empty text creates nothing and leaves an existing note unchanged. Returns true only when a
	 * note was created or updated. A new note gets the next ID and is centered in the layout.
	 */
	public boolean appendPostIt() {
		boolean processed = false;
		if (null != mText && !mText.isEmpty()) {			
			if (null == mCurrentPostIt) {
				// new scrap postit
				ScrapPostIt view = new ScrapPostIt(getContext());
				view.setId(DYNAMIC_VIEW_ID + mPostItId++);
				view.setText(mText);				
				view.setEraseMode(AnnotationActivity.SCRAP_MODE_ERASE == mMode);
				view.setScaleType(ImageView.ScaleType.MATRIX);
				view.setOnTouchListener(this);
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				p.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				addView(view, p);
				mPostItList.add(view);
			} else {
				// modified scrap postit
				mCurrentPostIt.setText(mText);
			}
			bAppendAfterClose = false;
			mEdited = true;
			processed = true;
			
		} else {
			bAppendAfterClose = false;
		}
		
		return processed;
	}
	
	public void removePostIt() {
		if (null != mCurrentPostIt) {
			// Notes are matched by ID. The break right after remove keeps the for-each from
			// stepping on the changed list.
			for (ScrapPostIt postit : mPostItList) {
				int id = postit.getId();
				if (id == mCurrentPostIt.getId()) {
					mPostItList.remove(postit);
					break;
				}
			}
			
			if (mUseAnimation) {
				ObjectAnimator.ofFloat(mCurrentPostIt, "scaleX", 1, 0).setDuration(mShowDuration).start();
				ObjectAnimator.ofFloat(mCurrentPostIt, "scaleY", 1, 0).setDuration(mShowDuration).start();
				ObjectAnimator oa = ObjectAnimator.ofFloat(mCurrentPostIt, "alpha", 1, 0).setDuration(mShowDuration);
				oa.start();
				// The view is removed only after the 500 ms fade, so presses stay blocked until
				// then.
				oa.addListener(new AnimatorListenerAdapter() {					
					@Override
					public void onAnimationEnd(Animator animation) {
						removeView(mCurrentPostIt);						
						mCurrentPostIt = null;
					}					
				});
			} else {
				removeView(mCurrentPostIt);
				mCurrentPostIt = null;
				invalidate();
			}
			
			mEdited = true;
		}
	}
	
	/**
	 * Runs from the handler after setMode and pushes the erase flag into every note.
	 */
	private void changePostIt(boolean erase) {
		if (null != mPostItList && 0 != mPostItList.size()) {
			for (ScrapPostIt view : mPostItList) {				
				if (null != view) {
					view.setEraseMode(erase);
				}
			}
		}
	}
	
	/**
	 * Matches by identity and returns null when source is not one of these notes.
	 */
	public ScrapPostIt pickPostIt(View source) {
		for (ScrapPostIt dest : mPostItList) {
			if (dest == source)
				return dest;
		}
		
		return null;
	}
	
	/**
	 * Draws each note's normal bitmap at its stored position. With printOrder, a 1-based number in
	 * list order is drawn too. Example: bitmap height 60 and a view of 80x60 at (100,200) give
	 * text size 30, x = 100+(80-w)/2 where w is the text width, and a baseline at y = 245.
	 */
	public void drawToCanvas(Canvas canvas, Bitmap dstBitmap, boolean printOrder){	
		Paint countPaint = new Paint();
		countPaint.setColor(Color.BLACK);
		countPaint.setStyle(Paint.Style.FILL);
		
		int count = 1;
		for(ScrapPostIt view : mPostItList){
			PointF point = view.getPosition();			
			canvas.drawBitmap(view.mBitmapNormal, point.x, point.y, null );
			
			// drawing a number
			if(printOrder){
				int textSize =  view.mBitmapNormal.getHeight()/2;				
				countPaint.setTextSize(textSize);
				String text_count = String.valueOf(count++);
				float tWidth = countPaint.measureText(text_count);		
				float countX = point.x+(view.getWidth()-tWidth)/2;
				float countY = point.y + view.getHeight() - textSize/2;
				canvas.drawText(text_count,  countX , countY , countPaint);			
			}
		}		
	}
	
	/**
	 * Setter / Getter
	 */
	public void setMode(int mode) {
		mMode = mode;
		mHandler.sendEmptyMessage(MESSAGE_CHANGE_MODE);		
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<ScrapPostIt> getPostItList() {
		return mPostItList;
	}
	
	/**
	 * Rebuilds each given note as a new view in this layout, copying its text and position, then
	 * calls destroyElement on the source. The new notes are added to the existing list, and the
	 * given list is emptied. Null does nothing.
	 */
	public void setPostItList( ArrayList<ScrapPostIt> viewList){
		if (null != viewList) {
			ScrapPostIt cp;
			ScrapPostIt view;
			int count = viewList.size();
			
			for (int i = 0; i < count; ++i) {
				view = viewList.get(i);
				cp = new ScrapPostIt(getContext());
				cp.setId(DYNAMIC_VIEW_ID + mPostItId++);
				cp.setText(view.getText());				
				cp.setEraseMode(AnnotationActivity.SCRAP_MODE_ERASE == mMode);
				cp.setScaleType(ImageView.ScaleType.MATRIX);
				cp.setOnTouchListener(this);
				cp.setLayoutPosition(view.getPosition());
				view.destroyElement();
				addView(cp);
				mPostItList.add(cp);
			}
			
			viewList.clear();
		}
	}
	
	/**
	 * Null until any instance has drawn once.
	 */
	public static Rect getViewRect() {
		return mRect;
	}
	
	public boolean isEdited() {
		return mEdited;
	}
}
