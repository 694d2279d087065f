/*
 * Radio button for choosing a color. It paints a rounded swatch in its color before its normal
 * drawing, and in the idle state it also draws a nine-patch outline around the swatch. The insets
 * and the corner radius scale with screen density.
 */
package com.ixvato.ysnote.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.ixvato.ysnote.R;
import com.ixvato.ysnote.utils.YsNoteUtils;

public class ColorRadioButton extends RadioButton{
	int 	mColor = Color.WHITE;
	NinePatch mNinePatch_outline = null;
	
	public	ColorRadioButton(Context context)
	{
		this(context, null);
	}
	
	public	ColorRadioButton(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public ColorRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initResources();
	}
	
	protected	void	initResources()
	{
		try{
			Bitmap bitmap_outline= BitmapFactory.decodeResource(getResources(), R.drawable.ys_bt_color_outline);
			// On OutOfMemoryError the outline is left null.
			mNinePatch_outline= new NinePatch(bitmap_outline, bitmap_outline.getNinePatchChunk(), "");
		}catch (OutOfMemoryError e){
		}		
	}
	
	@Override
	public void draw(Canvas canvas) {
		
		float pixel = YsNoteUtils.dipToPixel(getContext(), 1);
		
		// Example at 2 pixels per dp: the outline inset is (int)(2.66 + 0.5) = 3 and the swatch
		// inset is (int)(4 + 0.5) = 4.
		int outlineInset = (int) (1.33f * pixel + 0.5);
		int swatchInset = (int) (2f * pixel + 0.5);
		 
		float	w = getWidth();
		float	h = getHeight();
		// Swatch and outline show only when the button is neither checked, pressed nor selected;
		// any of those states shows the swatch alone.
		if (!isChecked() && !isPressed() && !isSelected()) {
			{
			    RectF swatchRect = new RectF();
			    
			    Paint paint = new Paint();
			    paint.setStyle(Paint.Style.FILL);
				paint.setColor(mColor);
				swatchRect.set(swatchInset, swatchInset,w - swatchInset, h - swatchInset);
				canvas.drawRoundRect(swatchRect, 1.33f*pixel, 1.33f*pixel, paint);
			}
			
			RectF		rect = new RectF();
			rect.set(outlineInset, outlineInset, w-outlineInset, h-outlineInset);
			mNinePatch_outline.draw(canvas, rect);
		}
		else
		{
		    RectF swatchRect = new RectF();
		    swatchRect.set(swatchInset, swatchInset, w - swatchInset, h - swatchInset);
			Paint paint = new Paint();
		    paint.setStyle(Paint.Style.FILL);
			paint.setColor(mColor);
			canvas.drawRoundRect(swatchRect, 1.33f*pixel, 1.33f*pixel, paint);
		}

		// Calling super last draws the button's own drawable and text on top of the swatch.
		super.draw(canvas);
	}
	
	public	void	setColor(int color)
	{
		// No redraw is requested; the new color appears on the next draw.
		mColor = color;
	}
	
	public	int		getColor()
	{
		return	mColor;
	}
}
