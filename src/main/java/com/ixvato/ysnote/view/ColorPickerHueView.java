/*
 * Vertical hue bar for the color picker. It paints one horizontal line per pixel row, from red
 * through yellow, green, cyan, blue and magenta back toward red, and draws a pointer bitmap at the
 * row of the current hue. A touch row maps to a hue in degrees from 0 up to just under 360, which
 * is reported to the parent ScrapStyleView. initResources must run first, since onDraw paints
 * nothing while mPaint is null; the color table is rebuilt on every size change.
 */
package com.ixvato.ysnote.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixvato.ysnote.R;

public class ColorPickerHueView extends View {

	public ColorPickerHueView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public	ColorPickerHueView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public	ColorPickerHueView(Context context){
		super(context);
	}
	
	public	void	initResources()
	{
		// A stroke of one pixel makes each color line cover exactly one row.
		mPaint = new Paint();
		mPaint.setStrokeWidth(1f);

		mNormalPointer = BitmapFactory.decodeResource( getResources(), R.drawable.ys_pointer_hue_n );
		mPressPointer = BitmapFactory.decodeResource( getResources(), R.drawable.ys_pointer_hue_s );
		mHuePointer = mNormalPointer;
	}
	
	@Override
    protected void onDetachedFromWindow() {
    		if (mNormalPointer != null)
	    {
		mNormalPointer.recycle();
		mNormalPointer = null;
    		}
    		
    		if (mPressPointer != null)
	    {
		mPressPointer.recycle();
		mPressPointer = null;
    		}
    		
      super.onDetachedFromWindow();
    }
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Attached again after a detach recycled the pointers: they are decoded anew.
		if (mPaint != null && mNormalPointer == null)
			initResources();
	}
	
	/**
	 * Only redraws; unlike a touch, it does not notify the parent.
	 */
	public	void	setHue(float h)
	{
		mHue = h;
		invalidate();
	}
	
	public	float getH()
	{
		return	mHue;
	}
	
	public	void	setParent(ScrapStyleView parent)
	{
		mParent = parent;
	}
	
	// Builds one color per pixel row: six gradient sections, with the leftover rows filled by the section boundary colors
	private	void	SetHueBarColors(int nBar)
	{
		mHueBarColors = new int[nBar];
		
		int colorCount = 6;
		// Example: a bar 100 rows high gives count 16 and rem 4, so six sections of 16 plus four
		// boundary colors fill all 100 entries.
		int count = nBar/colorCount;
		
		int rem = nBar%colorCount;
		
		int index = 0;
		// The step makes the last entry of each section reach 255: with count 16 the step is 17,
		// and i = 15 gives 255.
		float tabStep = 255.0f/(count-1);
		
		for (int i = 0; i < count; i++)
		{
			mHueBarColors[index++] = Color.argb(255, 255, (int)(i*tabStep), 0);
		}
		
		// rem is at most 5, so only the first five boundary colors can be added, and the total is
		// always 6 * count + rem = nBar.
		if (rem > 0)
		{
			mHueBarColors[index++] = Color.argb(255, 255, 255, 0);
		}
		
		for (int i = 0; i < count; i++)
		{
			mHueBarColors[index++] = Color.argb(255, 255-(int)(i*tabStep), 255, 0);
		}
		
		if (rem > 1)
		{
			mHueBarColors[index++] = Color.argb(255, 0, 255, 0);
		}
		
		for (int i = 0; i < count; i++)
		{
			mHueBarColors[index++] = Color.argb(255, 0, 255, (int)(i*tabStep));
		}
		
		if (rem > 2)
		{
			mHueBarColors[index++] = Color.argb(255, 0, 255, 255);
		}
		
		for (int i = 0; i < count; i++)
		{
			mHueBarColors[index++] = Color.argb(255, 0, 255-(int)(i*tabStep), 255);
		}
		
		if (rem > 3)
		{
			mHueBarColors[index++] = Color.argb(255, 0, 0, 255);
		}
		
		for (int i = 0; i < count; i++)
		{
			mHueBarColors[index++] = Color.argb(255, (int)(i*tabStep), 0, 255);
		}
		
		if (rem > 4)
		{
			mHueBarColors[index++] = Color.argb(255, 255, 0, 255);
		}
		
		for (int i = 0; i < count; i++)
		{
			mHueBarColors[index++] = Color.argb(255, 255, 0, 255-(int)(i*tabStep));
		}
	}
	
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh)
	{
		// The bar fills the view minus its padding, and its height sets how many colors are built.
		mHueViewRect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
		mHueBarRect.set(mHueViewRect);
		SetHueBarColors(mHueBarRect.height());
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	protected void onDraw (Canvas canvas)
	{
		if (mPaint != null)
		{
			int pointLeftMargin = getPaddingLeft();
			float maxHue = 360.0f;
			for (int i = 0; i < mHueBarColors.length; i++)
			{
				mPaint.setColor(mHueBarColors[i]);
				
				canvas.drawLine(mHueBarRect.left, mHueBarRect.top+i, mHueBarRect.right, mHueBarRect.top+i, mPaint);
			}
			
			// Hue maps linearly to a row: hue 180 on a 100-row bar lands 50 rows below the top.
			int huePoint = mHueBarRect.top + (int)((mHue/maxHue) * mHueBarRect.height());
			// The pointer is centered across the bar and vertically on the hue row.
			if (mHuePointer != null)
				canvas.drawBitmap(mHuePointer,	((mHueViewRect.width() -mHuePointer.getWidth())/2) + pointLeftMargin, huePoint - mHuePointer.getHeight()/2, null);
		}
	}
	
	private	float	mHue;
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
	    	float oldH = mHue;
	    	
	switch (event.getAction()) {		
	case MotionEvent.ACTION_DOWN:
	case MotionEvent.ACTION_MOVE:
	{
		// The row is clamped to the bar, so the hue stays in range: on a 100-row bar the bottom
		// row gives 99 * 360 / 100 = 356.4.
		int y = Math.max((int)event.getY(), mHueBarRect.top);
		y =	Math.min(y, mHueBarRect.bottom-1);
	
		mHue = (float)(y-mHueBarRect.top)*360.0f/mHueBarRect.height();

		// The pressed pointer shows while the finger is down.
		mHuePointer = mPressPointer;
		
		break;
	}
	case MotionEvent.ACTION_UP:
	case MotionEvent.ACTION_OUTSIDE:
	{
		// Release and outside events also take the final position, then restore the normal
		// pointer.
		mHuePointer = mNormalPointer;
		int y = Math.max((int)event.getY(), mHueBarRect.top);
		y =	Math.min(y, mHueBarRect.bottom-1);
	
		mHue = (float)(y-mHueBarRect.top)*360.0f/mHueBarRect.height();
		mHuePointer = mNormalPointer;
		break;
	}	
	default:
	{
		// Other actions, such as cancel, only restore the pointer and keep the hue.
		mHuePointer = mNormalPointer;
		break;
	}
	}
	
	float lim = 0.1f;
	// The parent is told only when the hue moved by more than 0.1 degree, so repeated events on
	// the same row stay silent.
	if (Math.abs(oldH - mHue) > lim)
	{
	if (mParent != null)
		mParent.onChangeHue(mHue);
	}
	
	invalidate();
	
	// Returning true keeps the move and up events of the gesture coming to this view.
	return	true;
    }
	
	private	Paint  mPaint;

	private	ScrapStyleView mParent = null;
	
	private	int[]		mHueBarColors = null;

	private	Rect		mHueViewRect = new Rect();
	private	Rect		mHueBarRect = new Rect();
	
	private Bitmap		mHuePointer = null;
	private Bitmap		mNormalPointer = null;
	private Bitmap		mPressPointer = null;
}
