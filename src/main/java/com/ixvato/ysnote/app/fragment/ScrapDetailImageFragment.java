/*
 * Shows the handling content's image in a zoomable view by attaching a PhotoViewAttacher to the
 * ImageView. Photo taps are passed to an optional OnPhotoViewStatusChanged listener. Matrix
 * changes are reduced to scroll reports by comparing each new display rect with a stored reference
 * rect and the touch slop. The decoded bitmap is recycled when the view is destroyed.
 */
package com.ixvato.ysnote.app.fragment;

import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.database.YNContents;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ScrapDetailImageFragment extends SherlockFragment {

    /**
     * onScrollChanged receives the new rect's left and top, followed by those of the reference
     * rect it was compared with.
     */
    public interface OnPhotoViewStatusChanged {  
        void onPhotoTap(View view, float x, float y);
        void onScrollChanged (int x, int y, int oldx, int oldy);
    }
    
    OnPhotoViewStatusChanged mListener;

    /**
     * The arguments bundle stays empty and the parameter is not kept; the image always comes from
     * the handling contents.
     */
    public static ScrapDetailImageFragment newInstance(YNContents contetns) {

        ScrapDetailImageFragment f = new ScrapDetailImageFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    public void setOnPhotoViewStatusChanged(OnPhotoViewStatusChanged l) {
        mListener = l;
    }
  
    ImageView mImageView;
    PhotoViewAttacher mAttacher;
    YNContents mContent;
    BitmapDrawable mImageDrawable;
    /**
     * Starts with zero size, so the first matrix change only records a reference.
     */
    RectF mOldRect = new RectF();
    /**
     * Scaled touch slop in pixels, taken from the device's ViewConfiguration.
     */
    public float mTouchSlop;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_image_content_browser, null);
        mImageView = (ImageView) v.findViewById(R.id.content);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        final ViewConfiguration configuration = ViewConfiguration.get(getActivity());
        mTouchSlop = configuration.getScaledTouchSlop();
        
        getArguments();
        mContent = YNContents.getHandlingContents();
        setAttachedBitmap((BitmapDrawable) Drawable.createFromPath(mContent.getPath()));
        mImageView.setImageDrawable(mImageDrawable);
        // The attacher is created after the drawable is set.
        mAttacher = new PhotoViewAttacher(mImageView);
        mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                if(mListener != null) {
                    mListener.onPhotoTap(view, x, y);
                }
            }
        });
        
        
        mAttacher.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
            
            @Override
            public void onMatrixChanged(RectF rect) {
                // Also catches a reference of zero width or height, which is replaced with a copy
                // of the new rect without any report.
                if (mOldRect.width() == 0 || mOldRect.height() == 0 ) {
                    mOldRect = new RectF(rect);
                    return;
                }
                
                boolean bSend = false;

                // Keeps the reference from before any reassignment below, so the report can give
                // the old position.
                final RectF old = mOldRect;
                final RectF overlap = new RectF(mOldRect);
                // Same size means a pan. When the rects overlap, the test measures how far the new
                // rect's left or top edge lies from the old one: old left 0, new left -20 or 20,
                // slop 16 gives a gap of 20, which is reported.
                if (mOldRect.width() == rect.width() && mOldRect.height() == rect.height()) {
                    // intersect changes overlap into the intersection; here it serves only as a
                    // test. The reference is not moved in this branch, so every later pan at least
                    // the slop away from it is reported again.
                    if(overlap.intersect(rect)) {
                        if(Math.abs(mOldRect.left - rect.left) >= mTouchSlop ||
                           Math.abs(mOldRect.top -  rect.top) >= mTouchSlop) {
                            bSend = true;
                        }
                    } else {
                        // A same-size rect that no longer overlaps is a large jump: it is reported
                        // and becomes the new reference.
                        bSend = true;
                        mOldRect = new RectF(rect);
                    }
                } else {
                    // A change in size means a zoom: it is always reported and becomes the new
                    // reference.
                    bSend = true;
                    mOldRect = new RectF(rect);
                }

                if(mListener != null && bSend) {
                    // Coordinates are truncated to int. The old ones are the reference rect's from
                    // before this change.
                    mListener.onScrollChanged((int)rect.left, (int)rect.top, (int)old.left, (int)old.top);
                    
                }
            }
        });
        
        super.onActivityCreated(savedInstanceState);
    }

    
    @Override
    public void onDestroyView() {
        setAttachedBitmap(null);
        super.onDestroyView();
    }

    /**
     * Recycles the previously held bitmap before storing the new drawable; onDestroyView passes
     * null to release it.
     */
    protected void setAttachedBitmap(BitmapDrawable drawable) {
        if (mImageDrawable != null) {
            mImageDrawable.getBitmap().recycle();
        }
        mImageDrawable = drawable;
    }
}
