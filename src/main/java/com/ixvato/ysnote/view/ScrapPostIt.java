/*
 * Shows a sticky-note bitmap centered in an image view, switchable between a normal image and an
 * erase image, together with a text string and a stored position. On its first draw it reads its
 * own layout position, converts it with AnnotationView.calculateAbsolutePosition and stores the
 * result as mPosition. setLayoutPosition and getLayoutPosition place the view and read its
 * position relative to its container. Below API 11 they use layout margins and the screen
 * location; from API 11 they use setX/setY. The bitmaps are recycled when the view leaves the
 * window.
 */
package com.ixvato.ysnote.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvato.ysnote.R;

public class ScrapPostIt extends ImageView {
	/**
	 * Set once on the first draw and later by setPosition. getPosition returns this same object,
	 * not a copy.
	 */
	private PointF mPosition;
	public Bitmap mBitmapNormal;
	private Bitmap mBitmapErase;
	private Bitmap mBitmap;
	
	private boolean mEraseMode;
	
	private String mText;
	
	/**
	 * Stays false until the first onDraw has filled in mPosition.
	 */
	private boolean mFirstDraw;
	
	// drawing variables
	private int mX;
	private int mY;
	
	public ScrapPostIt(Context context) {
        this(context, null);
    }

    public ScrapPostIt(Context context, AttributeSet attrs) {
        this(context, attrs, 0);   
    }
	
	public ScrapPostIt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        initResources(context, attrs);
    }
	
	private void initResources(Context context, AttributeSet attrs) {
		mPosition = new PointF();
		
		// default image view.
		setBackgroundResource(R.drawable.ys_yellowpostit_outline);		
		
		mBitmapNormal = BitmapFactory.decodeResource(getResources(), R.drawable.ys_yellowpostit_n);
		mBitmapErase = BitmapFactory.decodeResource(getResources(), R.drawable.ys_yellowpostit_d);
		
		mBitmap = mBitmapNormal;    

		mText = null;
		
		mEraseMode = false;
		mFirstDraw = false;
	}
	
	@Override 
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Top-left offset that centers whichever bitmap is current, normal or erase, at the time
		// the size changes.
		mX = (w - mBitmap.getWidth())/2;
		mY = (h - mBitmap.getHeight())/2;
	}
	
	@Override
	protected void onDetachedFromWindow() {
	    destroyElement();
	    super.onDetachedFromWindow();
	}
	
	@Override 
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
     
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, mX, mY, null);
		}
		
		if (!mFirstDraw) {
			// Runs only once, during the first draw, so the relative position read here is the one
			// the view has after layout.
			PointF relativePosition = getLayoutPosition();
			PointF absolutePosition = AnnotationView.calculateAbsolutePosition(relativePosition.x, relativePosition.y);
			setPosition(absolutePosition);
			
			mFirstDraw = true;
		}
	}
	
	public void destroyElement() {
		if (mBitmapNormal != null) {
			mBitmapNormal.recycle();
			mBitmapNormal = null;
		}
		
		if (mBitmapErase != null) {
			mBitmapErase.recycle();
			mBitmapErase = null;
		}
		
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
	
	public void setText(String text) {
		mText = text;
	}
	
	public String getText() {
		return mText;
	}
	
	public void setEraseMode(boolean bEraseMode) {
		// Does nothing when the mode is unchanged, so no redraw is requested.
		if (mEraseMode != bEraseMode) {
			mEraseMode = bEraseMode;
			
			mBitmap = mEraseMode ? mBitmapErase : mBitmapNormal;
			
			invalidate();
		}
	}
	
	public boolean isEraseMode() {
		return mEraseMode;
	}
	
	public void setPosition(PointF position) {
		mPosition.set(position);
	}
	
	public PointF getPosition() {
		return mPosition;
	}
	
	/**
	 * set relative coordinate of annotation window(Selection View)
	 * @param position
	 */
	public void setLayoutPosition(PointF position) {
		// Views have no setX/setY before API 11, so the position becomes the top and left margins
		// of new wrap-content RelativeLayout params, which replace the current ones.
		if (Build.VERSION.SDK_INT < 11) {
			int left = (int)position.x;
			int top = (int)position.y;
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);					
			params.setMargins(left, top, 0, 0);
			
			setLayoutParams(params);
		} else {
			setX(position.x);
			setY(position.y);
		}
	}
		
	/**
	 * return relative coordinate of annotation window(Selection View)
	 * @return
	 */
	public PointF getLayoutPosition() {		
		PointF position = new PointF();
		if (Build.VERSION.SDK_INT < 11) {
			Rect rect = AnnotationTextView.getViewRect();
			int[] location = new int[2];
			getLocationOnScreen(location);
			
			// Screen location minus the AnnotationTextView rect gives coordinates relative to that
			// rect, matching the margins set in setLayoutPosition.
			position.set((float)location[0] - rect.left, (float)location[1] - rect.top);
		} else {
			position.set(getX(), getY());
		}
		
		return position;
	}
}
