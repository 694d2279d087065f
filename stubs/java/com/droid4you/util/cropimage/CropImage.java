/*
 * Stand-in for the droid4you CropImage library's CropImage activity: it shows the image named by
 * the "image-path" extra with a draggable crop rectangle and a rotate control, and writes the
 * cropped (and rotated) image as PNG to the "output" Uri. Written from how this app calls it.
 *
 * Intent extras read:
 *   "image-path"  (String)  the image file to crop
 *   "output"      (Uri)     where the PNG goes (a file: Uri; other schemes go through the
 *                           ContentResolver)
 *   "scale"       (boolean) asks for the output to be scaled to a requested size; this app always
 *                           passes false and no size, so the crop is written at image resolution
 *   "cropRatio"   (boolean) true: the rectangle keeps the aspect aspectCropX:aspectCropY
 *   "aspectCropX", "aspectCropY" (float)
 *   "attachment_type" (int, optional) echoed back in the result
 *
 * Result (RESULT_OK, from onSaveClicked): extras "OffsetX"/"OffsetY" (int) = top-left corner of the
 * crop in the (rotated) image, in image-file pixels, and "attachment_type" when it was given.
 */
package com.droid4you.util.cropimage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropImage extends SherlockFragmentActivity {

    private static final String TAG = "CropImage";

    /** Images with a side longer than this are decoded subsampled (by a power of two). */
    private static final int MAX_DECODE_SIDE = 4096;

    private static final String STATE_ROTATION = "cropimage:rotation";
    private static final String STATE_CROP = "cropimage:crop";

    private int mHandleRes;
    private int mHandlePressedRes;
    private int mRectColor = 0xffffffff;

    private Uri mOutputUri;
    private float mAspect; // width / height, 0 = free
    private Bitmap mSource; // as decoded
    private Bitmap mBitmap; // mSource rotated by mRotation; what is shown and cropped
    private int mRotation; // 0, 90, 180 or 270 degrees clockwise
    private int mSampleSize = 1;
    private CropView mCropView;

    /**
     * Sets the corner handle drawables (normal and while dragged; 0 = none) and the rectangle
     * colour. Call before super.onCreate().
     */
    public void setResource(int handle, int handlePressed, int rectColor) {
        mHandleRes = handle;
        mHandlePressedRes = handlePressed;
        mRectColor = rectColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cropimage);

        mCropView = (CropView) findViewById(R.id.cropimage_view);
        mCropView.setAppearance(loadDrawable(mHandleRes), loadDrawable(mHandlePressedRes), mRectColor);
        findViewById(R.id.rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotate();
            }
        });

        Intent intent = getIntent();
        String imagePath = intent.getStringExtra("image-path");
        mOutputUri = intent.getParcelableExtra("output");
        boolean cropRatio = intent.getBooleanExtra("cropRatio", false);
        float aspectX = intent.getFloatExtra("aspectCropX", 0f);
        float aspectY = intent.getFloatExtra("aspectCropY", 0f);
        mAspect = (cropRatio && aspectX > 0f && aspectY > 0f) ? aspectX / aspectY : 0f;

        mSource = decode(imagePath);
        if (mSource == null) {
            Log.e(TAG, "Cannot decode image: " + imagePath);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        RectF crop = null;
        if (savedInstanceState != null) {
            mRotation = savedInstanceState.getInt(STATE_ROTATION, 0);
            float[] c = savedInstanceState.getFloatArray(STATE_CROP);
            if (c != null && c.length == 4) {
                crop = new RectF(c[0], c[1], c[2], c[3]);
            }
        }
        showRotated(crop);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_ROTATION, mRotation);
        if (mCropView != null && mBitmap != null) {
            RectF c = mCropView.getCrop();
            outState.putFloatArray(STATE_CROP, new float[] { c.left, c.top, c.right, c.bottom });
        }
    }

    /** Writes the crop as PNG to the output Uri and finishes with RESULT_OK. */
    public void onSaveClicked() {
        if (mBitmap == null || mOutputUri == null) {
            Log.e(TAG, "Nothing to save: image " + (mBitmap == null ? "missing" : "ok")
                    + ", output " + mOutputUri);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        Rect r = mCropView.getCropRect();
        Bitmap cropped = Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
        OutputStream out = null;
        try {
            out = openOutput(mOutputUri);
            if (!cropped.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("PNG compression failed");
            }
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "Cannot write " + mOutputUri, e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        } finally {
            Util.closeSilently(out);
            if (cropped != mBitmap) {
                cropped.recycle();
            }
        }

        Intent result = new Intent();
        result.putExtra("OffsetX", r.left * mSampleSize);
        result.putExtra("OffsetY", r.top * mSampleSize);
        Intent intent = getIntent();
        if (intent.hasExtra("attachment_type")) {
            result.putExtra("attachment_type", intent.getIntExtra("attachment_type", 0));
        }
        setResult(RESULT_OK, result);
        finish();
    }

    /** Finishes with RESULT_CANCELED (name spelled as the app calls it). */
    public void onCancelCliked() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void rotate() {
        if (mSource == null) {
            return;
        }
        mRotation = (mRotation + 90) % 360;
        showRotated(null);
    }

    /** Shows mSource rotated by mRotation, with the given crop or the initial one. */
    private void showRotated(RectF crop) {
        Bitmap old = mBitmap;
        if (mRotation == 0) {
            mBitmap = mSource;
        } else {
            Matrix m = new Matrix();
            m.postRotate(mRotation);
            mBitmap = Bitmap.createBitmap(mSource, 0, 0, mSource.getWidth(), mSource.getHeight(), m,
                    true);
        }
        if (old != null && old != mSource && old != mBitmap) {
            old.recycle();
        }
        if (crop == null) {
            crop = CropView.initialCrop(mBitmap.getWidth(), mBitmap.getHeight(), mAspect);
        }
        mCropView.setImage(mBitmap, crop, mAspect);
    }

    private Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        int side = Math.max(bounds.outWidth, bounds.outHeight);
        while (side / sample > MAX_DECODE_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap b = BitmapFactory.decodeFile(path, opts);
        if (b != null) {
            mSampleSize = sample;
        }
        return b;
    }

    private OutputStream openOutput(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            File f = new File(uri.getPath());
            File dir = f.getParentFile();
            if (dir != null && !dir.isDirectory()) {
                dir.mkdirs();
            }
            return new FileOutputStream(f);
        }
        OutputStream out = getContentResolver().openOutputStream(uri);
        if (out == null) {
            throw new IOException("No output stream for " + uri);
        }
        return out;
    }

    @SuppressWarnings("deprecation")
    private Drawable loadDrawable(int resId) {
        return resId == 0 ? null : getResources().getDrawable(resId);
    }

    /**
     * The image, fitted into the view, with the crop rectangle over it. Dragging near a corner
     * resizes (keeping the aspect when one is set), dragging inside moves it; it always stays
     * inside the image.
     */
    public static class CropView extends View {

        private static final int NONE = -2;
        private static final int MOVE = -1;
        // 0..3 = corner being dragged: top-left, top-right, bottom-right, bottom-left.

        private Bitmap mBitmap;
        private RectF mCrop = new RectF(); // in image pixels
        private float mAspect;
        private Drawable mHandle;
        private Drawable mHandlePressed;
        private final Paint mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mShadePaint = new Paint();
        private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final float mDensity;

        // Image-to-view mapping: view = image * mScale + (mDx, mDy).
        private float mScale = 1f;
        private float mDx;
        private float mDy;

        private int mMode = NONE;
        private float mLastX; // in image pixels
        private float mLastY;

        public CropView(Context context) {
            this(context, null);
        }

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mDensity = context.getResources().getDisplayMetrics().density;
            mRectPaint.setStyle(Paint.Style.STROKE);
            mRectPaint.setStrokeWidth(2f * mDensity);
            mRectPaint.setColor(0xffffffff);
            mShadePaint.setColor(0x88000000);
        }

        void setAppearance(Drawable handle, Drawable handlePressed, int rectColor) {
            mHandle = handle;
            mHandlePressed = handlePressed != null ? handlePressed : handle;
            mRectPaint.setColor(rectColor);
            invalidate();
        }

        void setImage(Bitmap bitmap, RectF crop, float aspect) {
            mBitmap = bitmap;
            mAspect = aspect;
            mCrop.set(crop);
            clampCrop();
            mMode = NONE;
            invalidate();
        }

        /**
         * The largest rectangle of the given aspect (width / height) centred in a w x h image, or
         * the whole image when aspect is 0.
         */
        static RectF initialCrop(int w, int h, float aspect) {
            float cw = w;
            float ch = h;
            if (aspect > 0f) {
                if ((float) w / h > aspect) {
                    cw = h * aspect;
                } else {
                    ch = w / aspect;
                }
            }
            float left = (w - cw) / 2f;
            float top = (h - ch) / 2f;
            return new RectF(left, top, left + cw, top + ch);
        }

        /** The crop in image pixels. */
        public RectF getCrop() {
            return new RectF(mCrop);
        }

        /** The crop rounded to whole pixels, non-empty and inside the image. */
        public Rect getCropRect() {
            int w = mBitmap.getWidth();
            int h = mBitmap.getHeight();
            int left = clamp(Math.round(mCrop.left), 0, w - 1);
            int top = clamp(Math.round(mCrop.top), 0, h - 1);
            int right = clamp(Math.round(mCrop.right), left + 1, w);
            int bottom = clamp(Math.round(mCrop.bottom), top + 1, h);
            return new Rect(left, top, right, bottom);
        }

        private void clampCrop() {
            if (mBitmap == null) {
                return;
            }
            float w = mBitmap.getWidth();
            float h = mBitmap.getHeight();
            mCrop.left = Math.max(0f, Math.min(mCrop.left, w - 1f));
            mCrop.top = Math.max(0f, Math.min(mCrop.top, h - 1f));
            mCrop.right = Math.max(mCrop.left + 1f, Math.min(mCrop.right, w));
            mCrop.bottom = Math.max(mCrop.top + 1f, Math.min(mCrop.bottom, h));
        }

        private void updateMapping() {
            int vw = getWidth() - getPaddingLeft() - getPaddingRight();
            int vh = getHeight() - getPaddingTop() - getPaddingBottom();
            int bw = mBitmap.getWidth();
            int bh = mBitmap.getHeight();
            if (vw <= 0 || vh <= 0) {
                mScale = 1f;
                mDx = getPaddingLeft();
                mDy = getPaddingTop();
                return;
            }
            mScale = Math.min((float) vw / bw, (float) vh / bh);
            mDx = getPaddingLeft() + (vw - bw * mScale) / 2f;
            mDy = getPaddingTop() + (vh - bh * mScale) / 2f;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mBitmap == null) {
                return;
            }
            updateMapping();
            Matrix m = new Matrix();
            m.setScale(mScale, mScale);
            m.postTranslate(mDx, mDy);
            canvas.drawBitmap(mBitmap, m, mBitmapPaint);

            float il = mDx;
            float it = mDy;
            float ir = mDx + mBitmap.getWidth() * mScale;
            float ib = mDy + mBitmap.getHeight() * mScale;
            float l = mDx + mCrop.left * mScale;
            float t = mDy + mCrop.top * mScale;
            float r = mDx + mCrop.right * mScale;
            float b = mDy + mCrop.bottom * mScale;

            // Dim the image outside the crop.
            canvas.drawRect(il, it, ir, t, mShadePaint);
            canvas.drawRect(il, b, ir, ib, mShadePaint);
            canvas.drawRect(il, t, l, b, mShadePaint);
            canvas.drawRect(r, t, ir, b, mShadePaint);

            canvas.drawRect(l, t, r, b, mRectPaint);

            float[][] corners = { { l, t }, { r, t }, { r, b }, { l, b } };
            for (int i = 0; i < 4; i++) {
                Drawable d = (mMode == i) ? mHandlePressed : mHandle;
                float cx = corners[i][0];
                float cy = corners[i][1];
                if (d != null) {
                    int hw = Math.max(d.getIntrinsicWidth(), 1) / 2;
                    int hh = Math.max(d.getIntrinsicHeight(), 1) / 2;
                    d.setBounds((int) cx - hw, (int) cy - hh, (int) cx + hw, (int) cy + hh);
                    d.draw(canvas);
                } else {
                    float s = 6f * mDensity;
                    canvas.drawRect(cx - s, cy - s, cx + s, cy + s, mRectPaint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (mBitmap == null) {
                return false;
            }
            updateMapping();
            float x = (event.getX() - mDx) / mScale;
            float y = (event.getY() - mDy) / mScale;

            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMode = hitTest(x, y);
                if (mMode == NONE) {
                    return false;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mMode == MOVE) {
                    moveBy(x - mLastX, y - mLastY);
                } else if (mMode >= 0) {
                    resizeCorner(mMode, x, y);
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return mMode != NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = mMode != NONE;
                mMode = NONE;
                invalidate();
                return handled;
            default:
                return mMode != NONE;
            }
        }

        /** A corner index when (x, y) is near a corner, MOVE when inside, else NONE. */
        private int hitTest(float x, float y) {
            float radiusPx = 24f * mDensity;
            if (mHandle != null) {
                radiusPx = Math.max(radiusPx,
                        Math.max(mHandle.getIntrinsicWidth(), mHandle.getIntrinsicHeight()) / 2f);
            }
            float radius = radiusPx / mScale;
            float[][] corners = { { mCrop.left, mCrop.top }, { mCrop.right, mCrop.top },
                    { mCrop.right, mCrop.bottom }, { mCrop.left, mCrop.bottom } };
            int best = NONE;
            float bestDist = radius;
            for (int i = 0; i < 4; i++) {
                float d = (float) Math.hypot(x - corners[i][0], y - corners[i][1]);
                if (d <= bestDist) {
                    bestDist = d;
                    best = i;
                }
            }
            if (best != NONE) {
                return best;
            }
            return mCrop.contains(x, y) ? MOVE : NONE;
        }

        private void moveBy(float dx, float dy) {
            float w = mCrop.width();
            float h = mCrop.height();
            float left = Math.max(0f, Math.min(mCrop.left + dx, mBitmap.getWidth() - w));
            float top = Math.max(0f, Math.min(mCrop.top + dy, mBitmap.getHeight() - h));
            mCrop.set(left, top, left + w, top + h);
        }

        /** Moves corner c to (x, y) with the opposite corner fixed. */
        private void resizeCorner(int c, float x, float y) {
            float bw = mBitmap.getWidth();
            float bh = mBitmap.getHeight();
            int dirX = (c == 1 || c == 2) ? 1 : -1; // dragged corner is right (+1) or left (-1)
            int dirY = (c == 2 || c == 3) ? 1 : -1; // bottom (+1) or top (-1)
            float ox = dirX > 0 ? mCrop.left : mCrop.right;
            float oy = dirY > 0 ? mCrop.top : mCrop.bottom;

            float maxW = dirX > 0 ? bw - ox : ox;
            float maxH = dirY > 0 ? bh - oy : oy;
            float minSide = Math.min(32f * mDensity / mScale, Math.min(bw, bh));

            float w = dirX * (x - ox);
            float h = dirY * (y - oy);
            if (mAspect > 0f) {
                w = Math.max(Math.max(w, h * mAspect), minSide);
                w = Math.min(w, Math.min(maxW, maxH * mAspect));
                h = w / mAspect;
            } else {
                w = Math.min(Math.max(w, minSide), maxW);
                h = Math.min(Math.max(h, minSide), maxH);
            }
            if (w < 1f || h < 1f) {
                return; // opposite corner is at the image edge; nothing to resize into
            }
            float left = dirX > 0 ? ox : ox - w;
            float top = dirY > 0 ? oy : oy - h;
            mCrop.set(left, top, left + w, top + h);
        }

        private static int clamp(int v, int lo, int hi) {
            return Math.max(lo, Math.min(v, hi));
        }
    }
}
