/*
 * Displays a rendered document bitmap on a SurfaceView and draws a listener overlay and a
 * page-number label on top of it. The caller passes the document type, handle key and listener to
 * setSOfficeViewListener, then calls setSOAnnotationType, which picks the touch processor. Bitmaps
 * come in through setBitmap, and drawAllContents locks the surface canvas and calls draw.
 * surfaceChanged reports the first size through OnSOfficeViewReady and any later different size
 * through OnSizeMismatch, then redraws. destory finalizes the touch processor, destroys the
 * page-number drawer and drops the listener.
 */
package com.ixvato.soffice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixvato.soffice.sjinterface.SOConstants;
import com.ixvato.soffice.sjinterface.SOInterface;
import com.ixvato.soffice.sjinterface.impl.SJDelegate;
import com.ixvato.soffice.sjinterface.impl.SJInterface;
import com.ixvato.soffice.touch.SOTouchAnnotation;
import com.ixvato.soffice.touch.SOTouchBase;
import com.ixvato.soffice.touch.SOTouchOffice;
import com.ixvato.soffice.touch.SOTouchPDF;
import com.ixvato.soffice.utils.SOLog;

public class SOfficeView extends SurfaceView implements SurfaceHolder.Callback {
	private final String LOG_CAT = "SOfficeView";
	
	public interface SOfficeViewListener{
		public void OnSOfficeViewReady(int width, int height);
		public void OnExtraDraw(Canvas canvas, int width, int height, SJDelegate.SsnDoneAnnotationStatus annotationStatus);
		public void OnSizeMismatch(int width, int height);
	}

	/**
	 * Set by the first surfaceChanged, so later calls are treated as resizes.
	 */
	protected boolean bSurfaceCreated = false;
	protected SOfficeViewListener	mListener;
	protected Bitmap	mBitmap; // Bitmap for viewer rendering
	protected SurfaceHolder	mSurfaceHolder; // for keep surface parameters.
	protected Canvas mCanvas;
	/**
	 * Surface size taken from surfaceChanged; 0 until the surface is first sized.
	 */
	protected int mWidth = 0;
	protected int mHeight = 0;
	protected SJDelegate.SsnDoneAnnotationStatus mAnnotationStatus;
	protected SOPageNumDrawer mPageNumDrawer;
	protected SOTouchBase		mTouchProc; // touch method processor
	/**
	 * Chooses which touch processor setTouchBase builds.
	 */
	protected int	mSOAnnotationType = 0;
	/**
	 * Stays invalid until setSOfficeViewListener, and until then setSOAnnotationType and
	 * setTouchBase do nothing.
	 */
	protected long mSOHandleKey = SOInterface.INVALID_HANDLE;
	protected SOConstants.DOCTYPE mDocType;
	protected static final int SCREEN_SIZE_MISMATCH = 0;
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) { 
			switch(msg.what) {
			case SCREEN_SIZE_MISMATCH:
				if (mWidth == 0 || mHeight == 0) {
					break;
				}							
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	public void destory()
	{
		if (mHandler!=null) mHandler.removeMessages(SCREEN_SIZE_MISMATCH);
		mHandler = null;
		if ( mTouchProc != null ) mTouchProc.Gesturefinalize();
		mTouchProc = null;
		if ( mPageNumDrawer != null ) mPageNumDrawer.destroy();
		mPageNumDrawer = null;
		if ( mHandler != null ) mHandler.removeMessages(SCREEN_SIZE_MISMATCH);
		mListener = null;
		mAnnotationStatus = null;
	}
	
	public SOfficeView(Context context) {
		this(context,null);
	}

	public SOfficeView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}

	public SOfficeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mSurfaceHolder = getHolder();
		// Registers this view so the holder calls surfaceCreated, surfaceChanged and
		// surfaceDestroyed.
		mSurfaceHolder.addCallback(this);
		bSurfaceCreated = false;
	}
	
	public void setSOPageNumDrawer( SOPageNumDrawer drawer )
	{
		// The replaced drawer is destroyed, so the view owns any drawer handed to it.
		if ( mPageNumDrawer != null ) mPageNumDrawer.destroy();
		mPageNumDrawer = drawer;
	}

	/**
	 * Logs and returns false while no handle key has been set.
	 */
	protected boolean validateSOHandleKey() {
		boolean ret = true;
		if ( mSOHandleKey == SOInterface.INVALID_HANDLE ) {
			SOLog.d(getClass().getSimpleName(), "setSOAnnotationTyp - mSOHandleKey is invalid, pleas call after setSOfficeViewListener");
			ret = false;
		}
		else {
			ret = true;
		}
		
		return ret;
	}
	public void setSOAnnotationType(int eSOAnnotationType) {
	  
		if (validateSOHandleKey() == true) {
			mSOAnnotationType = eSOAnnotationType;
			setTouchBase();
		}
	}
	protected void setTouchBase()
	{
	  
		if (validateSOHandleKey() == true) {
			// NONE and MEMO get SOTouchPDF for PDFs and SOTouchOffice otherwise. SCRIBBLE and
			// ERASER get SOTouchAnnotation and assert a non-PDF document. Any other type leaves
			// mTouchProc unchanged.
			switch(mSOAnnotationType)
			{
			  case SJInterface.eSOAnnotationType.ANNOTATION_TYPE_NONE:
			  case SJInterface.eSOAnnotationType.ANNOTATION_TYPE_MEMO:
				if( mDocType == SOConstants.DOCTYPE.PDF_TYPE ){
				  mTouchProc = new SOTouchPDF(getContext(), this, mSOHandleKey);
				}else{
				  mTouchProc = new SOTouchOffice(getContext(), this, mSOHandleKey);
				}
				break;
			  case SJInterface.eSOAnnotationType.ANNOTATION_TYPE_SCRIBBLE:
			  case SJInterface.eSOAnnotationType.ANNOTATION_TYPE_ERASER:
				{
				  SOLog.sAssert(mDocType != SOConstants.DOCTYPE.PDF_TYPE);
				  mTouchProc = new SOTouchAnnotation(getContext(), this, mSOHandleKey);
				}
				break;
			  default:
				break;
			}
		}
	}
	
	public void setSOfficeViewListener(SOConstants.DOCTYPE docType, long SOHandleKey, SOfficeViewListener l) {
		mDocType = docType;
		mSOHandleKey = SOHandleKey;
		// The old processor is finalized but not replaced here; setSOAnnotationType builds a new
		// one for the new handle key.
		if ( mTouchProc != null ) mTouchProc.Gesturefinalize();
		mListener = l;
	}
	
	public void setPageCount( int pageNum, int pageTotalCount)
	{
	  // Ignored when no drawer has been set.
	  if (mPageNumDrawer != null) mPageNumDrawer.setPageCount(pageNum, pageTotalCount);
	}
	
	public SOPageNumDrawer getPageNumDrawer() {
		return mPageNumDrawer;
	}
	
	public void setBitmap(Bitmap bitmap) {
		if ( mBitmap != null ) {
			// The previous bitmap is recycled, so the view owns bitmaps passed to it and a
			// replaced one must not be drawn again.
			mBitmap.recycle();
		}
		mBitmap = bitmap;
	}
	
	
	public void drawAllContents() {
	  Canvas canvas = null;
		try {
			// Locking on the holder serializes drawing. lockCanvas gives null while the surface is
			// unavailable, and then nothing is drawn or posted.
			synchronized (mSurfaceHolder) {
			  canvas = mSurfaceHolder.lockCanvas();
			  if ( canvas != null )
				  draw(canvas);
			}
		}
		catch( NullPointerException e )
		{
		  return;
		}
		finally {
		  // A canvas is posted only if it was locked, including when draw threw.
		  if ( canvas != null ) mSurfaceHolder.unlockCanvasAndPost(canvas); 	 
		}
	}
	
	
	public void setSsnDoneAnnotationStatus( SJDelegate.SsnDoneAnnotationStatus ret)
	{
		mAnnotationStatus = ret;
	}
	public SJDelegate.SsnDoneAnnotationStatus getSsnDoneAnnotationStatus()
	{
		return mAnnotationStatus;
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		try
		{
			// The bitmap is drawn unscaled at the origin. The listener overlay needs both a
			// listener and a status, and the page count is drawn last so it sits on top.
			canvas.drawBitmap(mBitmap, 0, 0, null);
			if (mListener != null && mAnnotationStatus != null) {
				mListener.OnExtraDraw(canvas, mWidth, mHeight, mAnnotationStatus);
			}
			mPageNumDrawer.drawPageCount(getContext(), canvas, mWidth, mHeight);
		}
		catch(NullPointerException e)
		{
		  // bitmap or page number drawer not set yet; skip drawing
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder v, int format, int width, int height) {
		// The first call records the size and reports readiness. Later calls report only a real
		// change, for example 1080x1920 to 1920x1080, and same-size calls update nothing.
		if (!bSurfaceCreated) {
			bSurfaceCreated = true;			
			mWidth = width;
			mHeight = height;
			SOLog.d(LOG_CAT, "surfaceChanged width=" + width + " height=" + height);
			if (mListener == null) {
				SOLog.d(LOG_CAT, "SOfficeViewLister is null!!");
			} else {
				mListener.OnSOfficeViewReady(mWidth, mHeight);
			}
		} else {
			SOLog.d(LOG_CAT, "surfaceChanged width=" + width + " height=" + height);
			if(mWidth != width || mHeight != height)
			{
			  mWidth = width;
			  mHeight = height;
			  
			  if(mListener == null)
			  {
				SOLog.d(LOG_CAT, "SOfficeViewLister is null!!");
			  }
			  else
			  {
				mListener.OnSizeMismatch(mWidth,mHeight);
			  }
			}
		}
		// Runs after every surface change, whether or not the size differed.
		drawAllContents();
	}

	@Override
	public void surfaceCreated(SurfaceHolder v) {
		SOLog.d(LOG_CAT, "surfaceCreated");

	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder v) {
		SOLog.d(LOG_CAT, "surfaceDestroyed");
	}
}
