/*
 * Draws a horizontal brush-width slider: a bar filled with the current color, a pointer bitmap
 * placed at the current width, and a circle to the right whose radius grows with the width.
 * initResources must run before anything is drawn, because onDraw draws nothing while mPaint is
 * null. Touches map the x coordinate onto the range 0 to mMaxWidth and swap the pointer between
 * its pressed and normal bitmaps. Width changes are reported to the ScrapStyleView given by
 * setParent, and the color comes from outside through setColor.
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
import com.ixvato.ysnote.utils.YsNoteUtils;

public class ScrapBrushView extends View {
	
	// member
	private ScrapStyleView mParent = null;
	private Paint mPaint;
	private int mBarColor = Color.argb(255, 255, 255, 255);
	private Rect mViewRect = new Rect();
	private Rect mBarRect = new Rect();
	
	private Paint mCirclePaint;
	private Rect mCircleRect;
	
	private float mWidth;
	private final float mMinWidth = 1;
	/**
	 * Touch input gives widths from 0 up to just below mMaxWidth along the bar; the same value
	 * also scales the radius of the preview circle.
	 */
	private final float mMaxWidth = 36;
	
	/**
	 * Holds one of the two bitmaps below, or null before initResources. It is never recycled on
	 * its own.
	 */
	private Bitmap mPointer = null;
	private Bitmap mNormalPointer = null;
	private Bitmap mPressPointer = null;

	// function
	public ScrapBrushView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mCircleRect = new Rect();
	}

	public ScrapBrushView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrapBrushView(Context context) {
		this(context, null);
	}
	
	/**
	 * Stores the starting width and color, builds both paints and decodes both pointer bitmaps.
	 * Once mPaint is non-null, onDraw starts drawing and onAttachedToWindow can re-run this
	 * method.
	 */
	public void initResources(float width, int color) {
		mWidth = width;
		mBarColor = color;
		
    	mPaint = new Paint();
        mPaint.setStrokeWidth(1);
        
        mNormalPointer = BitmapFactory.decodeResource(getResources(), R.drawable.ys_pointer_hue_90_n);
        mPressPointer = BitmapFactory.decodeResource(getResources(), R.drawable.ys_pointer_hue_90_s);
        mPointer = mNormalPointer;
        
        mCirclePaint = new Paint();
        mCirclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mCirclePaint.setAntiAlias(true);
    }
	
	@Override
	protected void onDetachedFromWindow() {
		// Setting mNormalPointer to null is the signal that onAttachedToWindow checks before it
		// decodes the bitmaps again.
		if (mNormalPointer != null) {
			mNormalPointer.recycle();
			mNormalPointer = null;
		}
		if (mPressPointer != null) {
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
			initResources(mWidth, mBarColor);
	}
    
    public void setBrushWidth(float width) {
    	mWidth = width;
    	invalidate();
    }
    
    public float getBrushWidth() {
    	return mWidth;
    }
    
    public void setParent(ScrapStyleView v) {
    	mParent = v;
    }
    
    public void setColor(int color) {
    	mBarColor = color;
    	invalidate();
    }

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mViewRect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
		// One sixth of the padded width is reserved for the circle preview. For example, a 300 px
		// padded width gives a 50 px circle area and a 250 px bar.
		int nCircleSize = mViewRect.width() / 6;
		mBarRect.set(mViewRect.left, mViewRect.top, (mViewRect.right - nCircleSize), mViewRect.bottom);
		
		int margin = YsNoteUtils.dipToPixel(getContext(), 2);
		// The circle area starts 2 dp right of the bar and is inset 2 dp at top and bottom, but it
		// runs to the full view edge on the right and ignores padding there.
		mCircleRect.set(mBarRect.right + margin, margin, w, h - margin);
		
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override 
	protected void onDraw(Canvas canvas) {
        
		if (mPaint != null) {
			int pointUpMargin = getPaddingTop();
			// The bar is filled with one vertical 1 px line per column, all in mBarColor.
			for (int i=0; i < mBarRect.width(); i++) {
				mPaint.setColor(mBarColor);
				canvas.drawLine(mBarRect.left + i, mBarRect.top, mBarRect.left + i, mBarRect.bottom, mPaint);
			}
			
			// The pointer x is the width's share of mMaxWidth along the bar. For example, width 9
			// on a 250 px bar gives 9/36*250 = 62.5, truncated to 62 px from the bar's left edge.
			int point = mBarRect.left + (int)((mWidth / mMaxWidth * mBarRect.width()));
			if (mPointer != null) {
				// The pointer is centered horizontally on that x and vertically within the padded
				// area.
				canvas.drawBitmap(mPointer, point - mPointer.getWidth()/2, (mViewRect.height() - mPointer.getHeight())/2 + pointUpMargin, null);
			}
			
			mCirclePaint.setColor(mBarColor);
			float maxRadius = Math.min(mCircleRect.width(), mCircleRect.height()) / 2;
			// The radius is (width + 1)/mMaxWidth of half the smaller side of the circle area, and
			// never less than 1 px. For example, width 8 with maxRadius 20 gives 9*20/36 = 5 px.
			float radius = Math.max((mWidth + 1) * maxRadius / mMaxWidth, 1.0f);
			
			canvas.drawCircle(mCircleRect.centerX(), mCircleRect.centerY(), radius, mCirclePaint);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
    {
    	float oldWidth = mWidth;
    	int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            {
            	// Touch x is clamped to the bar's columns, then the pointer mapping from onDraw is
            	// applied in reverse. For example, x = 125 px into a 250 px bar gives 125*36/250 =
            	// 18.
            	int x = Math.max((int)event.getX(), mBarRect.left);
            	x = Math.min(x, mBarRect.right - 1);        	
	        	mWidth = (float)(x - mBarRect.left) * mMaxWidth / (float)mBarRect.width();
	        	
	        	mPointer = mPressPointer;   
	        	break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
            {
            	// Release also sets the width from the final touch point and restores the normal
            	// pointer.
            	mPointer = mNormalPointer;
	        	int x = Math.max((int)event.getX(), mBarRect.left);
            	x = Math.min(x, mBarRect.right - 1);        	
	        	mWidth = (float)(x - mBarRect.left) * mMaxWidth / (float)mBarRect.width();
	        	
	        	mPointer = mNormalPointer;  
                break;
            } 
            default:
            {// ACTION_CANCEL and other actions
            	// Cancel and other actions leave the width unchanged and only restore the normal
            	// pointer.
            	mPointer = mNormalPointer;   
                break;
            }
        }
        
        // The parent hears about every change of the width, and it is sent as mWidth + 1.
        if (oldWidth != mWidth) {
	        float width = mWidth + 1;        
	        if (mParent != null) {
	        	mParent.onChangeWidth(width);
	        }
        }
        invalidate();
        
        // Returning true for every action keeps the move and up events of a gesture that began
        // here coming to this view.
        return true;
    }
}
