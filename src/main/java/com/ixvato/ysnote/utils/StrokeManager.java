/*
 * Keeps an ordered list of freehand pen and eraser strokes with linear undo and redo. It also has
 * helpers that turn touch points into a smoothed Path, a round-capped Paint and a pixel-exact
 * Region. mEditIndex splits the list: strokes below it are applied, and those from it upward are
 * redo history that the next addStroke discards. Erasing hides earlier strokes and tags each with
 * the eraser's future index, so undo and redo of that eraser can show or hide them again.
 */
package com.ixvato.ysnote.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;

import java.util.ArrayList;
import java.util.Vector;

public class StrokeManager {
	
	public static final int STROKE_PEN = 1;
	public static final int STROKE_ERASER = 2;
	
	/**
	 * One history entry; eraser entries keep an empty path, paint and region and null points, and
	 * only matter through the links made by addErasedIndex.
	 */
	public class Stroke
	{
		private int mType = STROKE_PEN; // STROKE_PEN or STROKE_ERASER
		private Path mPath = new Path();
		private Paint mPaint = new Paint();
		private Region mRegion = new Region();
		private boolean mShow = true;
		/**
		 * Index of the eraser entry that hid this stroke, or -1; undoStroke and redoStroke compare
		 * it with that eraser's position.
		 */
		private int mRelatedStroke = -1; 
		private ArrayList<PointF> mPoints;
		
		Stroke()
		{
			// empty
		}

		public int getType() {
			return mType;
		}

		public Path getPath() {
			return mPath;
		}

		public Paint getPaint() {
			return mPaint;
		}

		public Region getRegion() {
			return mRegion;
		}

		public ArrayList<PointF> getPoints() {
			return mPoints;
		}

		public boolean isShow() {
			return mShow;
		}
	}
	

	// Member Variables
	private Vector<Stroke> mStrokes = new Vector<Stroke>();
	/**
	 * Count of applied strokes, which is also the index the next added stroke is stored at.
	 */
	private int mEditIndex = 0;
	/**
	 * Undo floor: canUndo is false once mEditIndex is down to this value, so strokes below it
	 * can't be undone.
	 */
	private int mFixedIndex = 0;
	
	public StrokeManager()
	{
		
	}
	
	public Paint buildPenStyle(int color, float width) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		paint.setColor(color);
		paint.setStrokeWidth(width);
		return paint;
	}

	// Builds a region from the non-transparent pixel runs of the stroke drawn inside the clip rect
	public Region buildStrokeRegion(final Rect clip, final Path path, final Paint paint) {
		Bitmap bitmap = buildStrokeBitmap(clip, path, paint);
		// One ARGB int per pixel, row-major with stride clip.width(), so the pixel at (x, y) is at
		// width * y + x.
		int[] bitmapData = new int[clip.width() * clip.height()];
		bitmap.getPixels(bitmapData, 0, clip.width(), 0, 0, clip.width(), clip.height());
		bitmap.recycle();
		Region region = new Region();
		// Each row is scanned for runs of non-transparent pixels, and each run is added as a
		// one-pixel-high rectangle shifted back by clip.left and clip.top. For a 6-wide row with
		// opaque pixels at x 2 and 3, the flip at x=2 sets start to 2 and the flip at x=4 adds the
		// span 2 to 4.
		for (int y = 0; y < clip.height(); y++) {
			int y0 = y;
			int y1 = y + 1;
			boolean previousPixel = bitmapData[clip.width() * y] == Color.TRANSPARENT;
			int start = 0;
			int end = clip.width();
			for (int x = 1; x < clip.width(); x++) {
				boolean currentPixel = bitmapData[clip.width() * y + x] == Color.TRANSPARENT;
				if (previousPixel != currentPixel) {
					if (previousPixel) {
						start = x;
						end = clip.width();
						previousPixel = false;
					} else {
						end = x;
						region.op(clip.left + start, clip.top + y0, clip.left + end, clip.top + y1, Region.Op.UNION);
						start = x;
						previousPixel = true;
					}
				}
			}
			// A run that reaches the right edge has no closing flip, so it is added here with end
			// still at clip.width(); a fully opaque row gives 0 to width.
			if (!previousPixel && start != end) {
				region.op(clip.left + start, clip.top + y0, clip.left + end, clip.top + y1, Region.Op.UNION);
			}
		}
		return region;
	}
	
	private Bitmap buildStrokeBitmap(final Rect clip, final Path path, final Paint paint) {
		Bitmap bitmap = Bitmap.createBitmap(clip.width(), clip.height(), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.TRANSPARENT);
		Canvas canvas = new Canvas(bitmap);
		canvas.save();
		// Moves the clip's top-left corner to the bitmap origin, so the path keeps its own
		// coordinates.
		canvas.translate(-clip.left, -clip.top);
		canvas.drawPath(path, paint);
		canvas.restore();
		return bitmap;
	}
	
	/**
	 * Needs at least two points: the first is taken before the loop, and the last is read after it
	 * at index size - 1.
	 */
	public Path buildPath(ArrayList<PointF> points) {
		Path path = new Path();

		int i = 0;
		int size = points.size();

		PointF start = points.get(i++);
		PointF prev = start;

		path.moveTo(start.x, start.y);
		for (; i < size - 1; i++) {
			PointF point = points.get(i);
			// Each interior point becomes a control point, and its curve ends halfway to the next
			// point. For prev (0,0) and point (4,2) the curve ends at (2,1). A straight line then
			// reaches the last point.
			float cx = (point.x + prev.x) / 2.0f;
			float cy = (point.y + prev.y) / 2.0f;
			path.quadTo(prev.x, prev.y, cx, cy);
			prev = point;
		}

		// With exactly two points the loop never runs and the path is one straight segment.
		PointF last = points.get(i);
		path.lineTo(last.x, last.y);
		return path;
	}

	/**
	 * For a pen stroke the path, paint and region are copied into the stroke's own objects, but
	 * the points list is kept by reference; a null among the first three returns false and leaves
	 * the history untouched. Any redo tail goes first: with 5 strokes and mEditIndex 3, indices 4
	 * and 3 are removed, and the new stroke becomes index 3.
	 */
	public boolean addStroke(int type, final Path path, final Paint paint, final Region region, ArrayList<PointF> inPoints) {
		int stroke_num = size();
		Stroke stroke = new Stroke();
		stroke.mType = type;
		if (type == STROKE_PEN) 
		{
			if (null == path || null == paint || null == region)
				return false; 
				
			stroke.mPath.set(path);
			stroke.mPaint.set(paint);
			stroke.mRegion.set(region);
			stroke.mPoints = inPoints;
		}
		
		if (stroke_num != mEditIndex) {
			for (int i = stroke_num - 1; i >= mEditIndex; i--) {
				mStrokes.remove(i);
			}
		}
		
		mEditIndex++;
		mStrokes.add(stroke);
		return true;
	}

	public boolean addStroke(Stroke stroke) {

		if (null == stroke)
			return false;
		
		// Goes through the main overload, so the given stroke's data is copied into a fresh Stroke
		// and the instance itself is not stored.
		return this.addStroke(stroke.mType, stroke.mPath, stroke.mPaint, stroke.mRegion, stroke.mPoints);

	}
	
	/**
	 * Call this before adding the eraser stroke that did the erasing, because it records
	 * mEditIndex, which is where that eraser will be stored. With 3 applied strokes, erasing
	 * stroke 1 tags it with 3, and the eraser then lands at index 3.
	 */
	public void addErasedIndex(int erasedStroke) {
		mStrokes.get(erasedStroke).mShow = false;
		mStrokes.get(erasedStroke).mRelatedStroke = mEditIndex;
	}
	
	public void removeAllStrokes() {
		mStrokes.removeAllElements();
		mEditIndex = 0;
		mFixedIndex = 0;
	}
	
	/**
	 * Steps mEditIndex back one. Undoing an eraser shows again every earlier stroke tagged with
	 * its index; undoing a pen stroke hides it. The entry stays in the list for redoStroke.
	 */
	public void undoStroke() 
	{
		if (canUndo() == true) 
		{
			mEditIndex--;
			if (mStrokes.get(mEditIndex).mType == STROKE_ERASER) {
				for (int i = 0; i < mEditIndex; i++)
					if (mStrokes.get(i).mRelatedStroke == mEditIndex)
						mStrokes.get(i).mShow = true;
			}
			else {
				mStrokes.get(mEditIndex).mShow = false;
			}
		}
	}
	
	/**
	 * Mirror of undoStroke, applied to the entry at mEditIndex before moving past it.
	 */
	public void redoStroke() 
	{
		if (canRedo() == true) {
			if (mStrokes.get(mEditIndex).mType == STROKE_ERASER) {
				for (int i = 0; i < mEditIndex; i++)
					if (mStrokes.get(i).mRelatedStroke == mEditIndex)
						mStrokes.get(i).mShow = false;
			}
			else {
				mStrokes.get(mEditIndex).mShow = true;
			}
			mEditIndex++;
		}
	}
	
	
	public boolean canUndo() 
	{
		return (mEditIndex > mFixedIndex);
	}
	
	public boolean canRedo() 
	{
		return (mEditIndex < size());
	}
	
	public int size() {
		return mStrokes.size();
	}
	
	public void setFixedIndex(int inputIndex)
	{
		this.mFixedIndex = inputIndex;
	}

	public Stroke getStroke(int strokeIndex) {
		return mStrokes.get(strokeIndex);
	}
	
	/**
	 * Returns the visible pen strokes among the applied ones, in order, dropping hidden strokes,
	 * eraser entries and the redo tail, and clears their eraser links. The manager's list and
	 * indices stay as they are.
	 */
	public Vector<Stroke> flushStrokes()
	{
		Vector<Stroke> retStrokes = new Vector<StrokeManager.Stroke>();
		for (int i = 0; i < mEditIndex; i++) {
			Stroke stroke = getStroke(i);
			if (stroke.mShow && (stroke.mType != STROKE_ERASER)) {
				stroke.mRelatedStroke = -1;
				retStrokes.add(stroke);
			}
		}

		return retStrokes;
	}
	
}
