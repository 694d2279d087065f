/*
 * Saturation and value square for the color picker. For the current hue it renders 256 vertical
 * strips into an offscreen bitmap, each fading from a color of rising saturation at the top to
 * black at the bottom. onDraw copies that bitmap and draws a pointer over it. A touch anywhere is
 * clamped into the square and turned into saturation from left to right and value from bottom to
 * top, which is reported to the parent ScrapStyleView. initResources must run before touches,
 * since the gesture detector it creates gets every event, and it marks the hue as unset with -1
 * until setHSV supplies one.
 */
package com.ixvato.ysnote.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ixvato.ysnote.R;

public class ColorPickerMainView extends View implements GestureDetector.OnGestureListener {

	public ColorPickerMainView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ColorPickerMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public	ColorPickerMainView(Context context) {
		super(context);
	}
	
	public	void	initResources()
	{
		mGestureDetector = new GestureDetector(this);
		mPaint = new Paint();
		mNormalPointer = BitmapFactory.decodeResource( getResources(), R.drawable.ys_pointer_color_picker_n );
		mPressedPointer = BitmapFactory.decodeResource( getResources(), R.drawable.ys_pointer_color_picker_s );
		mColorPointer = mNormalPointer;
		mH = -1;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if (mMainViewBitmap != null)
		{
			mMainViewBitmap.recycle();
			mMainViewBitmap = null;
		}
		
		if (mNormalPointer != null)
		{
			mNormalPointer.recycle();
			mNormalPointer = null;
		}
		
		if (mPressedPointer != null)
		{
			mPressedPointer.recycle();
			mPressedPointer = null;
		}
		super.onDetachedFromWindow();
	}
	
	public	void	setHSV(float h, float s, float v)
	{
		float oldH = mH;
		mH = h;
		// The strips are rebuilt only when the hue changes; saturation and value only move the
		// pointer.
		if (h != oldH)
			UpdateMainColors(h);
		mS = s;
		mV = v;
		// Example: on a 200-pixel-wide square with left 0, s = 0.5 puts the pointer at x 100, and
		// v = 1 puts it on the top edge.
		mTouchPoint.x = (int) (mMainViewRect.left + (mMainViewRect.width()*s));
		mTouchPoint.y = (int) (mMainViewRect.top + mMainViewRect.height() - (mMainViewRect.height()*v));
		invalidate();
	}
	
	public	void	setParent(ScrapStyleView parent)
	{
		mParent = parent;
	}
	
	public	float getS()
	{
		return	mS;
	}
	
	public	float getV()
	{
		return	mV;
	}

	private static final int	num_of_mainbar = 256;
	
	/**
	 * Column i gets saturation i / 255 at full value, so column 0 is white and column 255 is the
	 * pure hue.
	 */
	public void UpdateMainColors(float h)
	{
		float[] hsv = new float[3];
		hsv[0] = h;
		hsv[2] = 1;
		int i = 0;
		for (i = 0; i< num_of_mainbar; i++)
		{
			hsv[1] = (1.0f * i) /(float) (num_of_mainbar-1);
			mMainColors[i] = Color.HSVToColor(hsv);
		}
		
		DrawMainView();
	}
	
	// Draws saturation left to right and value top to bottom (fading to black) for the current hue
	private	void DrawMainView()
	{
		// The strips are skipped until a hue is set, a size has given a canvas, and initResources
		// has made the paint.
		if (mH == -1 || mMainViewCanvas == null || mPaint == null)
			return;
		
		// The stroke width equals the strip spacing so adjacent strips touch: a 255-pixel-wide
		// square gives a unit of exactly 1.
		float unit = (mMainViewRect.width() + 1)/(float)num_of_mainbar;
		mPaint.setStrokeWidth(unit);
		for( int i=0; i<num_of_mainbar; i++ )
		{
			int colors[] = { mMainColors[i], Color.BLACK };
			// Each strip gets its own gradient from its color at the top to black at the bottom of
			// the square.
			Shader shader = new LinearGradient(
					0, 0, 0, mMainViewRect.height(),
					colors, null, Shader.TileMode.REPEAT );
			mPaint.setShader(shader);

			// Strips are drawn in bitmap coordinates from 0; onDraw offsets the whole bitmap by
			// the padding.
			mMainViewCanvas.drawLine(i*unit, 0, i*unit, mMainViewRect.height(), mPaint);
		}
	}
	
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh)
	{
		mMainViewBgRect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
		mMainViewRect.set(mMainViewBgRect);
		// The bitmap matches the padded area, so its size follows each size change.
		mMainViewBitmap = Bitmap.createBitmap(mMainViewRect.width(), mMainViewRect.height(), Bitmap.Config.ARGB_8888);
		mMainViewCanvas = new Canvas(mMainViewBitmap);
		
		DrawMainView();
		
		// With a hue already known, the pointer is placed again for the new size.
		if (mH != -1)
			setHSV(mH, mS, mV);

		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	protected void onDraw (Canvas canvas)
	{
		if (mMainViewBitmap != null)
		{
			canvas.drawBitmap(mMainViewBitmap, mMainViewRect.left, mMainViewRect.top, null);
	
			// The pointer shows only while it lies within 2 pixels of the square.
			mPointerArea.set(mMainViewRect.left-2, mMainViewRect.top-2, mMainViewRect.right+2, mMainViewRect.bottom+2);
			if (mPointerArea.contains(mTouchPoint.x, mTouchPoint.y))
			{
				if (mTouchPoint.x >= mMainViewRect.right)
					mTouchPoint.x = mMainViewRect.right-1;

				if (mColorPointer != null)
					canvas.drawBitmap(mColorPointer, mTouchPoint.x - mColorPointer.getWidth()/2, mTouchPoint.y - mColorPointer.getHeight()/2, null);
			}
		}
	}
	
	@Override
	public	boolean dispatchTouchEvent (MotionEvent event)
	{
		// Handling dispatch instead of onTouchEvent makes this view take every event, and it
		// always returns true.
		float x = event.getX();
		float y = event.getY();
		
		mTouchPoint.set ((int)x, (int)y);
		
		float oldS = mS;
		float oldV = mV;
		
		if (x < mMainViewRect.left)
			mTouchPoint.x = mMainViewRect.left;

		if (x >= mMainViewRect.right)
			mTouchPoint.x = mMainViewRect.right-1;

		if (y < mMainViewRect.top)
			mTouchPoint.y = mMainViewRect.top;
		
		if (y >= mMainViewRect.bottom)
			mTouchPoint.y = mMainViewRect.bottom-1;
		
		// Example: width 200 and left 0 with a touch at x 100 give S = 0.5; the clamp keeps S
		// below 1, at most 199 / 200.
		mS =  (float)(mTouchPoint.x - mMainViewRect.left) / (float)mMainViewRect.width();
		// The top row gives V = 1, and the bottom row gives V = 1 / height, just above 0.
		mV =  1.0f - ((float)(mTouchPoint.y - mMainViewRect.top)) / (float)mMainViewRect.height();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		{
			mColorPointer = mPressedPointer;
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
		{
			mColorPointer = mNormalPointer;
			break;
		}
		default:
			break;
		}	
		
		invalidate();
		// The detector is only fed events; all of its callbacks below do nothing.
		mGestureDetector.onTouchEvent(event);
		
		float lim = 0.001f;
		// The parent is told only when S or V moved by more than 0.001.
		if ((Math.abs(oldS-mS) > lim) || (Math.abs(oldV-mV) > lim))
		{
			if (mParent != null)
				mParent.onChangeSV(mS, mV);
		}
			
		return	true;
	}
	
	private	Paint		mPaint;
	
	private	ScrapStyleView mParent = null;
	
	private	float	mH;
	private	float	mS;
	private	float	mV;
	
	private	Point	mTouchPoint = new Point();
	private	int[]	mMainColors = new int[num_of_mainbar];
	private	Rect	mMainViewBgRect = new Rect();
	private	Rect	mMainViewRect = new Rect();
	private	Rect	mPointerArea = new Rect();
	
	private	Canvas	mMainViewCanvas = null;
	private	Bitmap	mMainViewBitmap = null;
	
	private Bitmap	mColorPointer = null;
	private Bitmap	mNormalPointer = null;
	private Bitmap	mPressedPointer = null;

	private GestureDetector mGestureDetector = null;

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	 
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
 

}
