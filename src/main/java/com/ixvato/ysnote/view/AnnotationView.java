/*
 * Shows an image with an annotation layer on top: a pen draws strokes, an eraser removes whole
 * strokes, and a pan mode handles pinch zoom, double-tap zoom and dragging. On the first size
 * change it builds two bitmaps the size of the view: a background holding either the saved
 * background or the source image fitted to the view, and a transparent stroke layer. Touches pass
 * through onTouchEvent, which picks the pen or eraser handler from the mode and records strokes in
 * the StrokeManager. Every touch is mapped to layer coordinates through the inverse of
 * mTranslateMatrix, which zoom and pan rebuild. setEnterType, setOffset and setStrokeManager must
 * be called before the first layout, and setTextView before any pan or zoom.
 */
package com.ixvato.ysnote.view;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import com.droid4you.util.cropimage.Util;
import com.ixvato.types.AttachmentType;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.AppEnvironment;
import com.ixvato.ysnote.app.activity.AnnotationActivity;
import com.ixvato.ysnote.database.YNContents;
import com.ixvato.ysnote.utils.StrokeManager;
import com.ixvato.ysnote.utils.YsNoteUtils;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Vector;

public class AnnotationView extends View {
	private static final String TAG = "AnnotationView";

	private OnStatusChangedListener mStatusChangedListener = null;
	private OnTerminatedListener mTerminatedListener;

	/**
	 * Fills the background layer, so it shows in the bands around an image that does not match the
	 * view's aspect ratio.
	 */
	private static final int BACKGROUND_COLOR = 0xffe6e6e6;
	/**
	 * Minimum movement on either axis, in layer pixels, before the pen adds a point to the stroke.
	 */
	private static final int TOUCH_TOLERANCE = 1;

	public static final float DEFAULT_PEN_WIDTH = 5f;
	public static final int DEFAULT_PEN_COLOR = Color.RED;

	public static final float CURSOR_WIDTH = 1f;
	/**
	 * The eraser tests only the current point when a move is no larger than this on both axes;
	 * longer moves scan the pixels in between.
	 */
	public static final float CURSOR_RADIUS = 3f;

	/**
	 * Bit flags sent to OnStatusChangedListener; a value of 3 means undo and redo are both
	 * available.
	 */
	public static final int STATUS_NONE = 0;
	public static final int STATUS_CAN_UNDO = 1 << 0;
	public static final int STATUS_CAN_REDO = 1 << 1;

	private static final float MAX_ZOOM = 5.0f;
	/**
	 * A minimum of 1 means the layers always cover the whole view, which the clamping in
	 * calculateTranslationMatrix relies on.
	 */
	private static final float MIN_ZOOM = 1.0f;
	private static final float DEFAULT_ZOOM = 1.0f;

	/**
	 * Bound to mStrokeLayer in onSizeChanged; finished pen strokes and renderAllStrokes draw
	 * through it.
	 */
	private Canvas mLayerCanvas = new Canvas();
	private Canvas mCanvas;
	private Paint mLayerPaint = new Paint();
	private Bitmap mBitmap;
	private Bitmap mBackgroundLayer;
	private Bitmap mStrokeLayer;
	private Paint mPaint;

	private float mZoomFactor = DEFAULT_ZOOM;
	/**
	 * Zoom factor at the start of the current pinch or double tap, so the focal point can be kept
	 * in place while the factor changes.
	 */
	private float mPrevZoomFactor = DEFAULT_ZOOM;

	private Matrix mTranslateMatrix = new Matrix();
	/**
	 * mTranslatePosition is the live offset and mPrevTranslatePosition the offset committed at the
	 * end of the last gesture. mZoomPosition is the screen point where a pan or zoom is anchored,
	 * and mPanningPosition the last pan touch, which becomes the anchor when a pinch starts.
	 */
	private PointF mTranslatePosition = new PointF(0, 0);
	private PointF mPrevTranslatePosition = new PointF(0, 0);
	private PointF mZoomPosition = new PointF(0, 0);
	private PointF mPanningPosition = new PointF(0, 0);
	private boolean mInZoom = false;
	/**
	 * Being static, it is shared by every instance, and it is what the static
	 * calculateAbsolutePosition reads.
	 */
	private static Matrix mInverseTranslateMatrix = new Matrix();
	private int mDisplayWidth, mDisplayHeight;

	private int mCurrentMode = AnnotationActivity.SCRAP_MODE_DRAW;
	/**
	 * The layers are built only once; later size changes only update the display size and the
	 * matrix.
	 */
	private boolean mInitialized = false;
	/**
	 * Set by eraseStroke during one eraser gesture, and checked on lift to decide whether a
	 * STROKE_ERASER entry is added.
	 */
	private boolean mErased = false;
	/**
	 * Touch state: 0 means down but not yet moved, 2 a stroke in progress, 5 panning, 1 lifted,
	 * and -1 any other action.
	 */
	private int mTouchMode = -1;
	private int mX = 0, mY = 0;
	private ArrayList<Point> mCurrentStroke = null;
	private int mCurrentStrokeIndex = 0;
	Float mOriginalWidth = DEFAULT_PEN_WIDTH;
	Integer mOriginalColor = Color.BLACK;
	/**
	 * The live pen stroke in layer coordinates. mStrokePath is non-null only while a stroke is
	 * being drawn, and onDraw paints it above the committed layer.
	 */
	private PointF mPreviousPosition;
	private ArrayList<PointF> mPoints;
	private Path mStrokePath;
	private Paint mStrokePaint;
	private AnnotationActivity.ENTER_TYPE mEnterType;
	private int mStatus = STATUS_NONE;
	private int mMode = 0;

	private int mOffsetX = 0;
	private int mOffsetY = 0;
	/**
	 * Offset in the source document, scaled by the fit scale and passed to rebuildDocumentInfo on
	 * the first size change, so it must be set before layout.
	 */
	public void setOffset(int offsetX, int offsetY) {
		mOffsetX = offsetX;
		mOffsetY = offsetY;
	}

	private StrokeManager mStrokeManager = new StrokeManager();
	/**
	 * Field initializers run after the super constructor, so getContext() is already available
	 * here.
	 */
	private ScaleGestureDetector mScaleDetector = new ScaleGestureDetector(
			getContext(), new ScaleListener());
	private GestureDetector mGestureDetector = new GestureDetector(
			getContext(), new GestureListener());
	/**
	 * Pen color and width are restored from AppEnvironment here and saved back in
	 * onDetachedFromWindow.
	 */
	private int mCurrentColor = AppEnvironment.getPenColor(getContext());
	private Float mCurrentWidth = AppEnvironment.getPenWidth(getContext());
	/**
	 * Receives the updated translate matrix after each pan and zoom step so it can follow the
	 * drawing.
	 */
	private AnnotationTextView mAnnotationTextView;

	public AnnotationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Frees both layers and saves the pen settings; getStrokeBitmap and getBackgroundBitmap return
	 * null afterwards.
	 */
	@Override
	protected void onDetachedFromWindow() {
		if (mStrokeLayer != null && !mStrokeLayer.isRecycled()) {
			mStrokeLayer.recycle();
			mStrokeLayer = null;
		}
		if (mBackgroundLayer != null && !mBackgroundLayer.isRecycled()) {
			mBackgroundLayer.recycle();
			mBackgroundLayer = null;
		}

		AppEnvironment.setPenColor(getContext(), mCurrentColor);
		AppEnvironment.setPenWidth(getContext(), mCurrentWidth);

		super.onDetachedFromWindow();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Allocating full-view bitmaps can run out of memory; that case shows a toast and calls
		// mTerminatedListener, which must therefore be set before layout.
		try {
			if (!mInitialized) {
				if (mStrokeLayer != null && !mStrokeLayer.isRecycled()) {
					mStrokeLayer.recycle();
				}
				if (mBackgroundLayer != null && !mBackgroundLayer.isRecycled()) {
					mBackgroundLayer.recycle();
				}

				// generate background bitmap
				mBackgroundLayer = Bitmap.createBitmap(w, h,
						Bitmap.Config.ARGB_8888);
				mBackgroundLayer.eraseColor(BACKGROUND_COLOR);

				Canvas canvas = new Canvas();
				canvas.setBitmap(mBackgroundLayer);
				YNContents contents = YNContents.getHandlingContents();
				Bitmap image;
				String imagePath;
				Rect srcRect, dstRect;
				// In modify mode the saved background is drawn 1:1 from its top-left corner, and
				// any part beyond w by h is cut off.
				if (mEnterType == AnnotationActivity.ENTER_TYPE.TO_MODIFY) {
					imagePath = contents.getBackgroundPath();
					image = BitmapFactory.decodeFile(imagePath);
					Rect bound = new Rect(0, 0, w, h);
					canvas.drawBitmap(image, bound, bound, null);
					image.recycle();
					// Keeps a manager passed in through setStrokeManager, so its strokes are
					// rendered below.
					if (mStrokeManager == null) {
						mStrokeManager = new StrokeManager();
					}
				} else {
					float scale;
					imagePath = contents.getImagePath();
					if (contents.getType() == AttachmentType.WHITEBOARD
							.getDbType()) {
						// A whiteboard has no image file; a blank view-sized bitmap painted white
						// is used instead.
						image = Bitmap.createBitmap(w, h,
								Bitmap.Config.ARGB_8888);
					} else {
						image = BitmapFactory.decodeFile(imagePath);
					}

					if (contents.getType() == AttachmentType.WHITEBOARD
							.getDbType()) {
						Canvas canvasBg = new Canvas(image);
						canvasBg.drawColor(Color.WHITE);
					}

					dstRect = new Rect();
					int imageWidth = image.getWidth();
					int imageHeight = image.getHeight();
					srcRect = new Rect(0, 0, imageWidth, imageHeight);

					// fit the image into the view, keeping its aspect ratio
					float src = (float) imageWidth / imageHeight;
					float dst = (float) w / h;
					// For example, a 1000x500 image in an 800x800 view gives src 2.0 and dst 1.0,
					// so scale is 0.8, height 400, and the destination runs from 200 to 600
					// vertically. A taller image takes the else branch and is centred horizontally
					// instead.
					if (src >= dst) {
						scale = (float) w / imageWidth;
						int height = (int) (imageHeight * scale);
						dstRect.left = 0;
						dstRect.right = w;
						dstRect.top = (h - height) / 2;
						dstRect.bottom = dstRect.top + height;
					} else {
						scale = (float) h / imageHeight;
						int width = (int) (imageWidth * scale);
						dstRect.top = 0;
						dstRect.bottom = h;
						dstRect.left = (w - width) / 2;
						dstRect.right = dstRect.left + width;
					}

					// The fitted image is saved as a PNG to the scrapbook path; write errors are
					// printed and otherwise ignored, and the stream is still closed quietly.
					Bitmap scrapbookBitmap = Bitmap.createScaledBitmap(image,
							dstRect.width(), dstRect.height(), true);
					Uri uri = Uri.fromFile(new File(
							contents.getScrapBookImagePath()));
					Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
					OutputStream outputStream = null;
					ContentResolver contentResolver = getContext()
							.getContentResolver();
					try {
						outputStream = contentResolver
								.openOutputStream(uri);
						if (outputStream != null) {
							scrapbookBitmap.compress(compressFormat, 100,
									outputStream);
							outputStream.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						Util.closeSilently(outputStream);
					}
					if (AttachmentType.getValue(contents.getType()) == AttachmentType.DOCUMENT) {
						// The offset is scaled like the image, so an offset of (50, 20) at scale
						// 0.8 becomes (40, 16).
						String rebuild = YsNoteUtils.rebuildDocumentInfo(
								contents.getDocumentInfo(), scale,
								new Point(dstRect.left, dstRect.top),
								new Point((int) (mOffsetX * scale),
										(int) (mOffsetY * scale)));

						contents.setDocumentInfo(rebuild);
					} else {
						// For other types a fixed info string records ratio 1.0 and the letterbox
						// offset, for example "0,200" for the 1000x500 image above.
						String documentinfo = "<core version=\"1.0\"><views res=\"320\"/><view page=\"1\" xOff=\"0\" yOff=\"0\" zoomScale=\"24\"/>"
								+ "<display_info><ratio>1.0</ratio><offset>"
								+ dstRect.left + "," + dstRect.top + "</offset></display_info>"
								+ "</core>";
						contents.setDocumentInfo(documentinfo);
					}
					canvas.drawBitmap(image, srcRect, dstRect, null);
					image.recycle();
					scrapbookBitmap.recycle();
				}

				// generate stroke bitmap
				mStrokeLayer = Bitmap.createBitmap(w, h,
						Bitmap.Config.ARGB_8888);
				mStrokeLayer.eraseColor(Color.TRANSPARENT);

				mLayerPaint.setDither(true);
				mLayerPaint.setFilterBitmap(true);
				mLayerCanvas.setBitmap(mStrokeLayer);

				// Draws strokes already held by the manager, such as those supplied for
				// modification.
				if (mStrokeManager != null && mStrokeManager.size() > 0) {
					renderAllStrokes();
				}
				mInitialized = true;
			}
			// Runs on every size change, so zoom clamping follows the current view size.
			mDisplayWidth = w;
			mDisplayHeight = h;
			calculateTranslationMatrix();
		} catch (OutOfMemoryError e) {
			Toast.makeText(getContext(), R.string.error_msg_memory,
					Toast.LENGTH_LONG).show();
			mTerminatedListener.OnTerminated();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mInitialized) {
			canvas.save();
			// One matrix moves both layers and the live path together, so strokes stay aligned
			// with the image at any zoom.
			canvas.concat(mTranslateMatrix);
			canvas.drawBitmap(mBackgroundLayer, 0, 0, null);
			canvas.drawBitmap(mStrokeLayer, 0, 0, mLayerPaint);
			// mode 3 is the eraser
			if (mCurrentMode != AnnotationActivity.SCRAP_MODE_ERASE) {
				if (null != mStrokePath) {
					canvas.drawPath(mStrokePath, mStrokePaint);
				}
			}
			canvas.restore();
		}
		super.onDraw(canvas);
	}

	/**
	 * Composes both layers at layer scale without the zoom matrix, for export.
	 */
	public void drawToCanvas(Canvas dstCanvas, Bitmap dstBitmap) {
		dstCanvas.drawBitmap(mBackgroundLayer, 0, 0, null);
		dstCanvas.drawBitmap(mStrokeLayer, 0, 0, mLayerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// mode 4 is zoom and pan
			if (mCurrentMode == AnnotationActivity.SCRAP_MODE_PANNING) {
				mZoomPosition.set(x, y);
				mPanningPosition.set(mZoomPosition);
				mTouchMode = 5;
			} else if (mCurrentMode != AnnotationActivity.SCRAP_MODE_TEXT) {
				mTouchMode = 0;
			} else {
				return false;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger switches to panning; the next move discards any live stroke without
			// recording it.
			mZoomPosition.set(x, y);
			mPanningPosition.set(mZoomPosition);
			mTouchMode = 5;
			break;
		case MotionEvent.ACTION_UP:
			// Makes the current offset the base for the next pan, whichever mode the touch was in.
			mPrevTranslatePosition.set(mTranslatePosition);
			mInZoom = false;

			if (mTouchMode == 2) {
				if (mCurrentMode == AnnotationActivity.SCRAP_MODE_ERASE) {
					onEraserTouchEvent(event);
				} else {
					onPenTouchEvent(event);
				}
				updateUndoRedoStatus();
			}
			mTouchMode = 1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchMode == 0) {
				// the first move starts the stroke
				event.setAction(MotionEvent.ACTION_DOWN);
				if (mCurrentMode == AnnotationActivity.SCRAP_MODE_ERASE) {
					onEraserTouchEvent(event);
				} else {
					onPenTouchEvent(event);
				}
				mTouchMode = 2;
			} else if (mTouchMode == 2) {

				if (mCurrentMode == AnnotationActivity.SCRAP_MODE_ERASE) {
					onEraserTouchEvent(event);
				} else {
					onPenTouchEvent(event);
				}

				mTouchMode = 2;
			} else if (mTouchMode == 5) {
				if (null != mStrokePath) {
					mStrokePath.reset();
					mStrokePath = null;
				}
				if (!mInZoom) {
					// The offset since the anchor is added to the committed offset in
					// calculateTranslationMatrix. With a committed offset of (-100, 0), an anchor
					// at (300, 300) and a move to (350, 310), the result is (-50, 10), which is
					// clamped to (-50, 0).
					mTranslatePosition.set(x - mZoomPosition.x, y - mZoomPosition.y);
					mPanningPosition.set(x, y);
					calculateTranslationMatrix();
					invalidate();
					mAnnotationTextView.onZoomPanning(mTranslateMatrix);
				}
			}
			break;
		default:
			mTouchMode = -1;
		}

		// Returning true keeps the following events of the gesture coming to this view.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * Points are kept in layer coordinates. Each move curves toward the midpoint, with the
	 * previous point as the control, which smooths the line: from (10, 10) to (14, 18) the curve
	 * ends at (12, 14). The lift draws a straight line to the last point, paints the path into the
	 * stroke layer and records it.
	 */
	private void onPenTouchEvent(MotionEvent event) {
		PointF position = calculateAbsolutePosition(event.getX(), event.getY());

		RectF strokeBounds = new RectF();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mStrokePaint = mStrokeManager.buildPenStyle(mCurrentColor,
					mCurrentWidth);
			mStrokePath = new Path();
			mStrokePath.moveTo(position.x, position.y);
			mPoints = new ArrayList<PointF>();
			mPoints.add(position);
			mPreviousPosition = position;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mStrokePath != null) {
				float dx = Math.abs(position.x - mPreviousPosition.x);
				float dy = Math.abs(position.y - mPreviousPosition.y);
				if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
					mStrokePath.quadTo(mPreviousPosition.x,
							mPreviousPosition.y,
							(position.x + mPreviousPosition.x) / 2,
							(position.y + mPreviousPosition.y) / 2);
					mPoints.add(position);
					mPreviousPosition = position;
					mStrokePath.computeBounds(strokeBounds, true);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mStrokePath != null) {
				mStrokePath.lineTo(position.x, position.y);
				mPoints.add(position);
				mLayerCanvas.drawPath(mStrokePath, mStrokePaint);

				mStrokePath.computeBounds(strokeBounds, true);
				// Only a path with non-empty bounds is recorded in the manager.
				if (!strokeBounds.isEmpty()) {
					Region strokeRegion = mStrokeManager.buildStrokeRegion(
							calculateStrokeBounds(strokeBounds), mStrokePath,
							mStrokePaint);
					mStrokeManager.addStroke(StrokeManager.STROKE_PEN,
							mStrokePath, mStrokePaint, strokeRegion, mPoints);
				}
				mStrokePath = null;
			}
			break;
		}

		// Only the changed area is redrawn: the bounds are widened by twice the pen width and
		// mapped to the screen. Bounds of (100, 100, 200, 150) with width 5 become (90, 90, 210,
		// 160), or (180, 180, 420, 320) at zoom 2 with no offset.
		if (!strokeBounds.isEmpty()) {
			strokeBounds.inset(-mStrokePaint.getStrokeWidth() * 2,
					-mStrokePaint.getStrokeWidth() * 2);
			RectF scaledRect = new RectF();
			mTranslateMatrix.mapRect(scaledRect, strokeBounds);
			Rect rect = new Rect();
			scaledRect.roundOut(rect);
			invalidate(rect);
		}
	}

	/**
	 * Strokes are tested from newest to oldest and erased whole, using the hit region saved when
	 * each was drawn. A down erases only the topmost stroke under the point, while a move or lift
	 * can erase several.
	 */
	private void onEraserTouchEvent(MotionEvent event) {
		PointF position = calculateAbsolutePosition(event.getX(), event.getY());

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mPreviousPosition = position;
			mErased = false;
			break;

		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			int size = mStrokeManager.size();

			for (int i = size - 1; i >= 0; --i) {
				StrokeManager.Stroke stroke = mStrokeManager.getStroke(i);
				// type 2 marks a group boundary
				if (stroke.getType() == StrokeManager.STROKE_ERASER
						|| !stroke.isShow()) {
					continue;
				}
				RectF rect = new RectF(stroke.getRegion().getBounds());
				// The region bounds are widened by the stroke width before the quick rejection
				// test.
				rect.inset(-stroke.getPaint().getStrokeWidth(), -stroke
						.getPaint().getStrokeWidth());
				if ((position.x < rect.left || position.x > rect.right)
						&& (position.y < rect.top || position.y > rect.bottom)) {
					continue;
				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (stroke.getRegion().contains((int) position.x,
							(int) position.y)) {
						eraseStroke(i);
						break;
					}
				} else {
					float dx = Math.abs(position.x - mPreviousPosition.x);
					float dy = Math.abs(position.y - mPreviousPosition.y);
					// Scans integer points strictly between the previous and current positions.
					// From (10, 10) to (30, 14), x 11 to 29 is tested at y 14. The inner break
					// ends only that scan, so one move can erase several strokes. A move of at
					// most CURSOR_RADIUS tests the current point alone.
					if (dx > CURSOR_RADIUS || dy > CURSOR_RADIUS) {
						// scan along the dominant direction of movement
						if (dx < dy) {
							int min = Math.min((int) position.y,
									(int) mPreviousPosition.y);
							int max = Math.max((int) position.y,
									(int) mPreviousPosition.y);
							for (int j = min + 1; j < max; ++j) {
								if (stroke.getRegion().contains(
										(int) position.x, j)) {
									eraseStroke(i);
									break;
								}
							}
						} else {
							int min = Math.min((int) position.x,
									(int) mPreviousPosition.x);
							int max = Math.max((int) position.x,
									(int) mPreviousPosition.x);
							for (int j = min + 1; j < max; ++j) {
								if (stroke.getRegion().contains(j,
										(int) position.y)) {
									eraseStroke(i);
									break;
								}
							}
						}
					} else if (stroke.getRegion().contains((int) position.x,
							(int) position.y)) {
						eraseStroke(i);
					}
				}
			}
			// Marks the end of the erasing gesture in the manager; nothing is added when no stroke
			// was hit.
			if (event.getAction() == MotionEvent.ACTION_UP && mErased) {
				// insert a group boundary stroke
				mStrokeManager.addStroke(
						StrokeManager.STROKE_ERASER, null, null,
						null, null);
			}
			break;
		}

		// The next move scans from here, so consecutive moves cover the whole finger path.
		mPreviousPosition = position;
	}

	/**
	 * Paint and path are read before the index is marked erased. The whole layer is then rebuilt,
	 * because removing a stroke can uncover strokes beneath it.
	 */
	private void eraseStroke(final int index) {
		RectF strokeBounds = new RectF();
		Paint paint = mStrokeManager.getStroke(index).getPaint();
		Path path = mStrokeManager.getStroke(index).getPath();

		mStrokeManager.addErasedIndex(index);

		// re-render again
		renderAllStrokes();

		path.computeBounds(strokeBounds, true);

		RectF scaledRect = new RectF();
		strokeBounds.inset(-paint.getStrokeWidth() * 2, -paint.getStrokeWidth()
				* 2);
		mTranslateMatrix.mapRect(scaledRect, strokeBounds);
		Rect rect = new Rect();
		scaledRect.roundOut(rect);

		invalidate(rect);

		mErased = true;
	}

	/**
	 * Scales first, then translates. During a zoom, the layer point under the anchor is found
	 * through the previous inverse matrix, and the offset is chosen so that point stays put.
	 * Anchor layer point (100, 100), zoom from 1 to 2 with no committed offset: the offset is
	 * (-100, -100), so the point lands at 200 - 100 = 100 on screen again.
	 */
	private void calculateTranslationMatrix() {
		mTranslateMatrix.setScale(mZoomFactor, mZoomFactor);

		if (mInZoom) {
			PointF coordinate = calculateAbsolutePosition(mZoomPosition.x,
					mZoomPosition.y);
			PointF prevPosition = new PointF(coordinate.x * mPrevZoomFactor,
					coordinate.y * mPrevZoomFactor);
			PointF currentPosition = new PointF(coordinate.x * mZoomFactor,
					coordinate.y * mZoomFactor);
			mTranslatePosition.set(prevPosition.x - currentPosition.x,
					prevPosition.y - currentPosition.y);
		}
		mTranslatePosition.x += mPrevTranslatePosition.x;
		mTranslatePosition.y += mPrevTranslatePosition.y;

		// At zoom 2 in an 800-wide view the content is 1600 wide, so x is held between -800 and 0;
		// at zoom 1 the offset is always 0.
		int width = (int) (mDisplayWidth * mZoomFactor);
		int height = (int) (mDisplayHeight * mZoomFactor);

		// keep the zoomed content covering the view
		if (mTranslatePosition.x > 0) {
			mTranslatePosition.x = 0;
		} else if (width + mTranslatePosition.x < mDisplayWidth) {
			mTranslatePosition.x = mDisplayWidth - width;
		}

		if (mTranslatePosition.y > 0) {
			mTranslatePosition.y = 0;
		} else if (height + mTranslatePosition.y < mDisplayHeight) {
			mTranslatePosition.y = mDisplayHeight - height;
		}

		mTranslateMatrix.postTranslate(mTranslatePosition.x,
				mTranslatePosition.y);
		// The inverse is refreshed last, so later touches map through the new matrix.
		mTranslateMatrix.invert(mInverseTranslateMatrix);
	}

	/**
	 * Maps a screen point to layer coordinates. At zoom 2 with offset (-100, -100), screen (300,
	 * 300) maps to (200, 200).
	 */
	public static PointF calculateAbsolutePosition(float x, float y) {
		float xy[] = { x, y };

		mInverseTranslateMatrix.mapPoints(xy);

		return new PointF(xy[0], xy[1]);
	}

	private class GestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			boolean consumed = false;

			if (mCurrentMode == AnnotationActivity.SCRAP_MODE_PANNING) {
				mZoomFactor = mZoomFactor >= MAX_ZOOM ? MIN_ZOOM : MAX_ZOOM;

				mZoomPosition.set(new PointF(e.getX(), e.getY()));
				mPanningPosition.set(mZoomPosition);
				mInZoom = true;
				calculateTranslationMatrix();
				invalidate();
				mAnnotationTextView.onZoomPanning(mTranslateMatrix);

				mInZoom = false;
				mPrevZoomFactor = mZoomFactor;
				mPrevTranslatePosition.set(mTranslatePosition);

				consumed = true;
			} else {
				consumed = super.onDoubleTap(e);
			}
			return consumed;
		}
	}

	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (!mInZoom) {
				mInZoom = true;
				mZoomPosition.set(mPanningPosition);
			}
			mZoomFactor *= detector.getScaleFactor();
			mZoomFactor = Math.max(MIN_ZOOM, Math.min(mZoomFactor, MAX_ZOOM));
			calculateTranslationMatrix();
			invalidate();
			mAnnotationTextView.onZoomPanning(mTranslateMatrix);

			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			mInZoom = false;
			mPrevZoomFactor = mZoomFactor;
			super.onScaleEnd(detector);
		}

	}

	/**
	 * Rounds outward and clips to the layer, so (-3.2, 10.5, 50.1, 900) on an 800x800 layer
	 * becomes (0, 10, 51, 800).
	 */
	private Rect calculateStrokeBounds(RectF strokeBounds) {
		Rect rect = new Rect();
		strokeBounds.roundOut(rect);
		rect.left = Math.max(rect.left, 0);
		rect.top = Math.max(rect.top, 0);
		rect.right = Math.min(rect.right, mStrokeLayer.getWidth());
		rect.bottom = Math.min(rect.bottom, mStrokeLayer.getHeight());

		return rect;
	}

	/**
	 * Redraws from oldest to newest, so later strokes stay on top. The cost grows with the number
	 * of strokes, and this runs on every erase, undo and redo.
	 */
	private void renderAllStrokes() {
		mStrokeLayer.eraseColor(Color.TRANSPARENT);

		int size = mStrokeManager.size();
		for (int i = 0; i < size; ++i) {
			StrokeManager.Stroke stroke = mStrokeManager.getStroke(i);
			if (stroke.isShow()) {
				mLayerCanvas.drawPath(stroke.getPath(), stroke.getPaint());
			}
		}
	}

	/**
	 * Status is refreshed before the full redraw, so the listener sees the new undo and redo state
	 * at once.
	 */
	public void undoAnnotation() {
		mStrokeManager.undoStroke();

		updateUndoRedoStatus();

		renderAllStrokes();

		invalidate();
	}

	public void redoAnnotation() {
		mStrokeManager.redoStroke();

		updateUndoRedoStatus();

		renderAllStrokes();

		invalidate();
	}

	/**
	 * The listener fires only when the flags change, for example from 1 to 3 after an undo.
	 */
	public void updateUndoRedoStatus() {
		int newStatus = 0;
		if (mStrokeManager.canUndo()) {
			newStatus |= STATUS_CAN_UNDO;
		}
		if (mStrokeManager.canRedo()) {
			newStatus |= STATUS_CAN_REDO;
		}

		if (mStatus != newStatus) {
			mStatus = newStatus;
			if (null != mStatusChangedListener) {
				mStatusChangedListener.onStatusChanged(mStatus);
			}
		}
	}

	/**
	 * Resends the cached flags without asking the manager again.
	 */
	public void requestUndoRedoStatus() {
		if (null != mStatusChangedListener) {
			mStatusChangedListener.onStatusChanged(mStatus);
		}
	}

	public Float getCurrentWidth() {
		return mCurrentWidth;
	}

	public int getCurrentColor() {
		return mCurrentColor;
	}

	public interface OnStatusChangedListener {
		public void onStatusChanged(int newStatus);
	}

	public void setOnStatusChangedListener(
			OnStatusChangedListener onStatusChangedListener) {
		mStatusChangedListener = onStatusChangedListener;
	}

	public void setOnTerminatedListener(
			OnTerminatedListener onTerminatedListener) {
		mTerminatedListener = onTerminatedListener;
	}

	public interface OnTerminatedListener {
		public void OnTerminated();
	}

	/**
	 * Takes effect with the next stroke, because the pen paint is built when a stroke starts.
	 */
	public void setCurrentWidth(Float newCurrentWidth) {
		mCurrentWidth = newCurrentWidth;
	}

	public void setCurrentColor(int newCurrentColor) {
		mCurrentColor = newCurrentColor;
	}

	public void setMode(int newCurrentMode) {
		mCurrentMode = newCurrentMode;
	}

	/**
	 * Returns the view's own layer bitmap, which is recycled when the view is detached.
	 */
	public Bitmap getStrokeBitmap() {
		return mStrokeLayer;
	}

	public Bitmap getBackgroundBitmap() {
		return mBackgroundLayer;
	}

	/**
	 * Strokes set before the first layout are drawn by onSizeChanged; after that they appear on
	 * the next renderAllStrokes.
	 */
	public void setStrokeManager(StrokeManager strokeManager) {
		mStrokeManager = strokeManager;
	}

	public StrokeManager getStrokeManager() {
		return mStrokeManager;
	}

	public Vector<StrokeManager.Stroke> getStrokes() {
		return mStrokeManager.flushStrokes();
	}

	/**
	 * Read only during the first onSizeChanged.
	 */
	public void setEnterType(AnnotationActivity.ENTER_TYPE enterType) {
		mEnterType = enterType;
	}

	/**
	 * Must be set before any pan or zoom gesture, because those call it directly.
	 */
	public void setTextView(AnnotationTextView view) {
		mAnnotationTextView = view;
	}
}
