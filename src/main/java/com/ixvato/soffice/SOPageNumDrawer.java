package com.ixvato.soffice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.ixvato.soffice.utils.SOUtils;

/**
 * Draws "page/total" at the bottom centre of the office view, over the rendered page.
 */
public class SOPageNumDrawer {

	/**
	 * Asks the owner of the view to draw it again.
	 */
	public interface PageNumDrawListener {
		void needToRedraw();
	}

	protected PageNumDrawListener mListener;
	protected int mPage = 0;
	protected int mTotal = 0;
	protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SOPageNumDrawer(PageNumDrawListener l) {
		mListener = l;
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(Color.GRAY);
	}

	/**
	 * Only stores the numbers: both callers draw the view right after.
	 */
	public void setPageCount(int page, int total) {
		mPage = page;
		mTotal = total;
	}

	public void drawPageCount(Context context, Canvas canvas, int width, int height) {
		final int size = SOUtils.dipToPixel(context, 16);
		mPaint.setTextSize(size);
		canvas.drawText(mPage + "/" + mTotal, width / 2, height - size, mPaint);
	}

	public void destroy() {
		mListener = null;
	}
}
