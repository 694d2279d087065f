/*
 * Hosts a native office-document viewer inside an Android fragment. It loads an engine through
 * SOInterface, which returns a long handle, and opens the document named in its arguments once
 * SOfficeView reports its size. Engine callbacks become view updates, and they are passed on to
 * the host activity when that activity implements SOfficeStateListener. The handle, the open and
 * load flags, the cached config and the annotation type are saved in instance state. When the
 * saved handle fails validation, or resuming throws IllegalStateException, reloadDocument loads a
 * fresh engine and marks a reload, so OnLoadComplete reimports annotations and restores the page.
 * Edited annotations are exported to a cache file on stop, and that path is recorded in shared
 * preferences for the later import.
 */
package com.ixvato.soffice;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixvato.soffice.sjinterface.SOConstants;
import com.ixvato.soffice.sjinterface.SOInterface;
import com.ixvato.soffice.sjinterface.SOListener;
import com.ixvato.soffice.sjinterface.impl.SJDelegate;
import com.ixvato.soffice.sjinterface.impl.SJInterface;
import com.ixvato.soffice.utils.SOLog;
import com.ixvato.soffice.utils.SOUtils;

import java.io.File;

/**
 * Implementing the SJInterface constant interfaces lets the error, search and annotation constants
 * such as SO_ERR_MEMORY and ANNOTATION_CTRL_PLAY be used unqualified below.
 */
public class SOfficeFragment extends Fragment implements SOListener.ViewerListener,
		SOfficeView.SOfficeViewListener, SJInterface.eSOErrorType, SJInterface.eSOSearchType,
		SJInterface.eSOAnnotationType, SJInterface.eSOAnnotationControl, SJInterface.eSOAnnotationPlay {

	/**
	 * Argument keys read in onActivityCreated; newInstance sets only KEY_PATH, so KEY_DATA and
	 * KEY_SIZE read back as null and 0 unless a caller adds them.
	 */
	public static final String KEY_PATH = "documentPath";
	public static final String KEY_DATA = "documentData";
	public static final String KEY_SIZE = "documentSize";
	/**
	 * Marks mSOHandleKey as holding no engine; destroy skips unloading and getDocumentInfo skips
	 * its call while it is set.
	 */
	public static final int INVALID_HANDLE = -1;
	
	/**
	 * Optional callbacks for the host activity; each forwarder below checks getActivity()
	 * instanceof this interface and drops the event when the check fails.
	 */
	public interface SOfficeStateListener {		
        void OnLoadComplete();
        void OnPageThumbnailListener(Bitmap bitmap, int nPage);
        void OnGetDocumentInfoListener(int result, String info, Bitmap bitmap);
        void OnLoadFileListener(int result);
        void OnInsertAnnotationListener(int result);
        void OnSaveAnnotationListener(int result);
        void OnAnnotationTypeChanged(int annotationType);
        void OnModifiedStatusChanged(boolean bModified);
        void OnAnnotationControlListener(int annotationControl, int result);
        void OnAnnotationExportListener(int result);
        void OnAnnotationImportListener(int result);
        void OnAnnotationSaveDataListener(byte[] pData, int dataSize);
        void OnSearchProgressStart();
        void OnSearchProgressEnd();
        void OnReloadStarted();
    }
	
	/**
	 * A null path is stored as an empty string, which makes setSOfficeViewListener skip wiring the
	 * view because it requires a non-empty path.
	 */
	public static SOfficeFragment newInstance(String documentPath) {
		final SOfficeFragment f = new SOfficeFragment();
		final Bundle args = new Bundle();
		args.putString(KEY_PATH, (documentPath == null) ? "" : documentPath);
		f.setArguments(args);
		
		return f;
	}
	
	protected SOfficeView mOfficeView;
	
	protected SOInterface mOfficeInterface;	
	protected SJInterface.SOConfigInfo mConfigInfo;

	/**
	 * Every engine call passes this handle; it is saved in instance state so a recreated fragment
	 * can reattach to the same engine.
	 */
	protected long mSOHandleKey = INVALID_HANDLE;
	/**
	 * Set only by a positive OnOpenDocument result; OnSOfficeViewReady uses it to choose between
	 * opening the document and just resizing.
	 */
	protected boolean mbDocOpened = false;
    /**
     * Reset by reloadDocument and destroy, so the next OnDrawBitmap fires OnLoadComplete again.
     */
    protected boolean mbLoadComplete = false;
	
    protected String mDocumentPath = new String("");
    protected byte[] mDocumentData = null;	
	protected int mDocumentSize = 0;
	
    /**
     * Last type the engine confirmed as successful; OnLoadComplete reapplies it only for memo,
     * scribble and eraser.
     */
    protected int mSOAnnotationType = 0;
    /**
     * Mirrors the engine's ANNOTATION_STATUS_MODIFIED bit; while it is false annotationExport
     * writes nothing.
     */
    protected boolean mbModified = false;
    /**
     * Set at the end of reloadDocument and cleared by the first OnLoadComplete that follows, which
     * then imports annotations and restores the page.
     */
    protected boolean mbReloadStarted = false;
    
    /**
     * onActivityCreated replaces this handler and onDestroyView sets it to null, so code that
     * posts to it must check for null.
     */
    protected Handler mHandler = new Handler();
    /**
     * Posted after a successful annotation type change; an IllegalStateException from the engine
     * redraw is caught and ignored.
     */
    Runnable mRedrawRunnable = new Runnable() {
        @Override
        public void run() {
			try {
				redrawOfficeEngine();
			} catch (IllegalStateException e) {
			}
        }
    };
    RestoreRunnable mRestoreRunnable = new RestoreRunnable();
    
    /**
     * Carries a clone of the config taken in reloadDocument; after the reload completes it returns
     * to the saved current page, skipping page 0, which gotoPage would reject anyway.
     */
    public class RestoreRunnable implements Runnable {
        SJInterface.SOConfigInfo mConfigForRestore; 
        
        @Override
        public void run() {
        	if(null != mConfigForRestore && mConfigForRestore.nCurPage != 0) {
        		gotoPage(mConfigForRestore.nCurPage);
        	}
        }
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // The view is built in code rather than inflated and fills its parent; its context is
        // taken from container, which must be non-null here.
        mOfficeView = new SOfficeView(container.getContext());
        mOfficeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
		return mOfficeView;
	}
	
	/**
	 * Discards all engines, loads a new one and resets the open and load flags, so the next
	 * view-ready callback reopens the document instead of only resizing it.
	 */
	public void reloadDocument() {
		// With no cached config nothing is restored; OnLoadComplete checks the same field before
		// posting mRestoreRunnable. For example, a saved nCurPage of 5 is kept in the clone and
		// later passed to gotoPage(5).
		if(mConfigInfo != null) {
			mRestoreRunnable.mConfigForRestore = mConfigInfo.clone();
		}
		
        mOfficeInterface.clearAllEngine();
        mSOHandleKey = mOfficeInterface.loadEngine(getResources(), 1024, 1024);
        
        mbDocOpened = false; 
        mbLoadComplete = false;
        mOfficeView.bSurfaceCreated = false;
		// This must follow loadEngine because the view listener is handed the new mSOHandleKey.
		setSOfficeViewListener();
		
        mOfficeInterface.setSOViewerListener(mSOHandleKey, this);
        mOfficeInterface.suspendOrResume(mSOHandleKey, false);
        
		if(getActivity() instanceof SOfficeStateListener) {
			((SOfficeStateListener)getActivity()).OnReloadStarted();
		}
		
		// Set last, so the OnLoadComplete that follows this reload runs the import and restore
		// branch.
		mbReloadStarted = true;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A view recreated after onDestroyView needs the handler that it nulled.
		mHandler = new Handler();
		
		// getArguments() must be non-null, as it is after newInstance; a fragment built without
		// arguments fails here.
		final Bundle arg = getArguments();
		mDocumentPath = arg.getString(KEY_PATH);
		mDocumentData = arg.getByteArray(KEY_DATA);
		mDocumentSize = arg.getInt(KEY_SIZE);
				
		mOfficeInterface = SOInterface.getInstance();
        if (null == savedInstanceState) {
        	// 새로 시작 하는 것
        	mOfficeInterface.clearAllEngine(); 
            mSOHandleKey = mOfficeInterface.loadEngine(getResources(), 1024, 1024); // load native engine
        } else {
        	// 액티비티가 리부팅...
            mSOHandleKey = savedInstanceState.getLong("mSOHandleKey");
            mbDocOpened = savedInstanceState.getBoolean("mbDocOpened");
            mbLoadComplete = savedInstanceState.getBoolean("mbLoadComplete");
            mSOAnnotationType = savedInstanceState.getInt("mSOAnnotationType");
            mConfigInfo = savedInstanceState.getParcelable("mConfigInfo");
            
			// When the engine rejects the saved handle, reloadDocument builds a new engine and
			// registers both listeners itself, so the rest of this method is skipped.
			if(mOfficeInterface.validateSOHandleKey(mSOHandleKey) == false) {
				SOLog.d(getClass().getSimpleName(), "SOHandle invalid, reload engine");
				reloadDocument();
				return;
			}
        }

        // Listeners are registered before resuming so the engine's callbacks reach this fragment
        // and its view.
        setSOfficeViewListener();

        mOfficeInterface.setSOViewerListener(mSOHandleKey, this);
        mOfficeInterface.suspendOrResume(mSOHandleKey, false);
	}
	
	/**
	 * Maps the lower-cased extension to a document type through SOConstants.getDocType; for
	 * example "/docs/Report.PDF" gives ".pdf". An empty path leaves the view unwired.
	 */
	protected void setSOfficeViewListener() {
        if(mDocumentPath != null && mDocumentPath.length() > 0) {
            String strExt  = getDocumentExt();
            mOfficeView.setSOfficeViewListener(SOConstants.getDocType(strExt), mSOHandleKey, this);

            mOfficeView.setTouchBase();
            // The page-number drawer asks the whole view to redraw whenever it needs repainting.
            mOfficeView.setSOPageNumDrawer(new SOPageNumDrawer(new SOPageNumDrawer.PageNumDrawListener() {
                @Override
                public void needToRedraw() {
                    mOfficeView.drawAllContents();
                }
            }));
        }
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putLong("mSOHandleKey", mSOHandleKey);
		// True is stored instead of the field, so a restored fragment treats the document as open
		// and OnSOfficeViewReady only resizes the engine.
		outState.putBoolean("mbDocOpened", true);
		outState.putBoolean("mbLoadComplete", mbLoadComplete);
		outState.putInt("mSOAnnotationType", mSOAnnotationType);
    	outState.putParcelable("mConfigInfo", mConfigInfo);
		
		super.onSaveInstanceState(outState);
	}	
	
	public int getOfficeViewWidth() {
		return mOfficeView.getWidth();
	}
	
	public int getOfficeViewHeight() {
		return mOfficeView.getHeight();
	}	
	
	/**
	 * Builds a cache-file name from the document's name and last-modified time. For example,
	 * "a.pdf" modified at 12345 gives "<cacheDir>/a.pdf_12345.dat". Changing the document changes
	 * the name, so an older export stops matching in annotationImport. The result is an empty
	 * string when the document file does not exist.
	 */
	protected String makeTmpInfoPath() {
        String path = "";
        File documentFile = new File( mDocumentPath );
        if( documentFile.exists() ) {
        	long lastModified = documentFile.lastModified();
        	path = getActivity().getCacheDir().getAbsolutePath() + "/" + documentFile.getName() + "_" + lastModified + ".dat";
        }
        return path;
    }
	
	/**
	 * Same key as makeTmpInfoPath but built on the full document path and without the cache
	 * directory; empty when the file does not exist.
	 */
	public String makeTmpPrefName() {
        String path = "";
        File documentFile = new File( mDocumentPath );
        if( documentFile.exists() ) {
        	long lastModified = documentFile.lastModified();
        	path = mDocumentPath + "_" + lastModified;
        }
        return path;
    }

	@Override
	public void onStart() {
		// An IllegalStateException from resuming is treated as a lost engine, and the document is
		// reloaded before super.onStart runs.
		try {
			mOfficeInterface.suspendOrResume(mSOHandleKey, false);
		} catch(IllegalStateException e) {
			SOLog.d(getClass().getSimpleName(), "Another soffice program killed me, reload...");
			reloadDocument();
		}
        super.onStart();
	}

	@Override
	public void onStop() {
		try {
			// Passing null exports to the cache path only when annotations were modified; an
			// IllegalStateException from the engine is logged and ignored.
			annotationExport(null);
		} catch(IllegalStateException e) {
			SOLog.d(getClass().getSimpleName(), "This view was later destroyed than a new view");
		}		
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		mOfficeView.setBitmap(null);
		mOfficeView.destory();
		// Pending redraws are removed before the handler is nulled; OnAnnotationTypeResult checks
		// for null before posting again.
		mHandler.removeCallbacks(mRedrawRunnable);
		mHandler = null;
		super.onDestroyView();
	}
	
	/**
	 * Releases the view and the engine, deletes the cached annotation export and resets the handle
	 * and flags. If unloading throws, the state is reset and the exception rethrown, so the cache
	 * file is left in place.
	 */
	public void destroy() {
		mOfficeView.destory();
		
        if (mSOHandleKey != INVALID_HANDLE) {
            try {
            	mOfficeInterface.unloadEngine(mSOHandleKey);
            } catch(IllegalStateException e) {
            	mSOHandleKey = INVALID_HANDLE;
        		mbDocOpened = false;
                mbLoadComplete = false;
            	throw e;
            }
        }
        
		File infoFile = new File( makeTmpInfoPath() );
        if( infoFile.exists() ) {
        	infoFile.delete();
        }
        
		mSOHandleKey = INVALID_HANDLE;
		mbDocOpened = false;
        mbLoadComplete = false;
	}
    
	public String getDocumentPath() {
		return mDocumentPath;
	}
	
	public void setDocumentPath(String documentPath) {
		// Only an existing file is accepted; the arguments are updated too, so a recreated
		// fragment opens the new path. An already open engine is not reloaded here.
		File file = new File(documentPath);
		
		if(file.exists()) {
			final Bundle args = getArguments();
			args.putString(KEY_PATH, documentPath);
			
			mDocumentPath = documentPath;
		}
	}
	
	public String getDocumentExt() {
		// The last dot in the whole path is used, and the text from it onward is lower-cased with
		// the dot kept; a path without any dot returns null.
		int nIndex = mDocumentPath.lastIndexOf('.');
        if( nIndex < 0 ) {
        	return null;
        }
        
        return mDocumentPath.substring(nIndex).toLowerCase();
	}
	
	public boolean isModified() {
		return mbModified;
	}
	
	public long getSOHandleKey() {
		return mSOHandleKey;
	}	

	public void searchStart(final String text, final boolean searchDown, final boolean matchCase, final boolean matchWord) {
        // Search progress comes back through OnSearchWord, which maps it to the host's start and
        // end callbacks.
        mOfficeInterface.startSearch(mSOHandleKey, text, searchDown, matchCase, matchWord);
	}
	
	public void searchEnd() {
		mOfficeInterface.endSearch(mSOHandleKey);
	}
	
	/**
	 * Refreshes the cached config first. Accepts pages from 1 up to and including nTotalPages;
	 * anything else returns false without moving.
	 */
	public boolean gotoPage(int nPage) {
		mConfigInfo = mOfficeInterface.getConfigInfo(mSOHandleKey);
		// For example, with nTotalPages 10, pages 0 and 11 return false and page 10 is accepted;
		// the refreshed config is also what getOfficeConfig returns afterwards.
		if(nPage < 1 || nPage > mConfigInfo.nTotalPages) {
			return false;
		}
		
		mOfficeInterface.setPage(mSOHandleKey, nPage);	
		return true;
	}
	
	public void getPageThumbnail(int nWidth, int nHeight, int nPage) {
		// No bitmap is returned here; it reaches the host through OnPageThumbnail and
		// OnPageThumbnailListener.
		mOfficeInterface.getPageThumbnail(mSOHandleKey, nWidth, nHeight, nPage);
	}
	
	public void getDocumentInfo() {
		if(mSOHandleKey != INVALID_HANDLE) {
			// The result reaches the host through OnGetDocumentInfo.
			mOfficeInterface.getDocumentInfo(mSOHandleKey);
		}
	}
	
	public SJInterface.SOConfigInfo getOfficeConfig() {
		// Null until a draw, a page move, gotoPage or a restored instance state fills it.
		return mConfigInfo;
	}	
	
	public void setAnnotationEnable(boolean bAnnotation, int nMemoResWidth, int nMemoResHeight) {
		try {
			// An IllegalStateException for an invalid handle is logged and ignored instead of
			// propagating to the caller.
			mOfficeInterface.setAnnotationEnable(mSOHandleKey, bAnnotation, nMemoResWidth, nMemoResHeight);
		} catch(IllegalStateException e) {
			SOLog.d(getClass().getSimpleName(), "mSOHandleKey is invalid!!");
		}
	}
	
	public void setAnnotationType(int nType) {
		try {
			mOfficeInterface.setAnnotationType(mSOHandleKey, nType);
		} catch(IllegalStateException e) {
			SOLog.d(getClass().getSimpleName(), "mSOHandleKey is invalid!!");
		}
	}

	public void setAnnotationStyle(int nLineStyle, int nLineWidth, int nLineARGBColor, int nFillColor) {
        // fill colour is always opaque yellow (0xFFFFFF00)
        int nFillColorABGR = SOUtils.convertARGBToABGR(Color.YELLOW);

		mOfficeInterface.setAnnotationStyle(mSOHandleKey, 1, nLineWidth, nLineARGBColor, nFillColorABGR);
	}
	
	public void annotationUndoOrRedo(boolean bUndo) {
		mOfficeInterface.annotationUndoOrRedo(mSOHandleKey, bUndo);		
	}
	
	public void insertMemo(String text) {
		// Results of the annotationControl calls below reach the host through OnAnnotationControl.
		mOfficeInterface.annotationControl(mSOHandleKey, ANNOTATION_CTRL_INSERT, 1, null, text); 
	}

	public void modifyMemoString(int memoId, String text) {
		mOfficeInterface.annotationControl(mSOHandleKey, ANNOTATION_CTRL_TEXT, memoId, null, text);
	}

	public void playAnnotation(String fileName) {
		// Play and stop share ANNOTATION_CTRL_PLAY and differ only in the ANNOTATION_PLAY or
		// ANNOTATION_STOP argument.
		mOfficeInterface.annotationControl(mSOHandleKey, ANNOTATION_CTRL_PLAY, ANNOTATION_PLAY, null, fileName); 
	}

	public void stopAnnotation() {
	    mOfficeInterface.annotationControl(mSOHandleKey, ANNOTATION_CTRL_PLAY, ANNOTATION_STOP, null, null);
	}	
	
	public void annotationSave(String destFileName, boolean replace) {
		// The result reaches the host's OnSaveAnnotationListener through OnAnnotationSave.
		mOfficeInterface.annotationSave(mSOHandleKey, destFileName, replace);
	}
	
	public String annotationExport(String dataFileName) {
		// Returns the path the export was requested to, or null when nothing was modified, when a
		// null name meets a missing document file, or when the name is empty. The engine reports
		// completion separately through OnAnnotationExport.
		if(mbModified == false) {
			return null;
		}
		
		if(dataFileName == null) {
	        final String tmpInfoPath = makeTmpInfoPath();
	        
	        if(tmpInfoPath != null && tmpInfoPath.length() > 0) {
	        	mOfficeInterface.annotationExport(mSOHandleKey, tmpInfoPath);
	        	
		        // The path and annotation type are recorded so annotationImport(null) can find
		        // this export after a reload; commit writes them synchronously before returning.
		        SharedPreferences pref = getActivity().getSharedPreferences("AnnotationExport", Context.MODE_PRIVATE);
	            SharedPreferences.Editor editor = pref.edit();
	            editor.putString("mTmpInfoPath", tmpInfoPath);
	            editor.putInt("mSOAnnotationType", mSOAnnotationType);
	            editor.commit();
	            
	            return tmpInfoPath;
	        }
		} else {
			if(dataFileName.length() > 0) {
	        	mOfficeInterface.annotationExport(mSOHandleKey, dataFileName);
				return dataFileName;
			}
		}
		
		return null;
	}
	
	public boolean annotationImport(String dataFileName) {
		if(null == dataFileName) {
	        SharedPreferences pref = getActivity().getSharedPreferences("AnnotationExport", Context.MODE_PRIVATE);
	        // The saved annotation type is restored before the path check, so it is applied even
	        // when the import itself is refused.
	        mSOAnnotationType = pref.getInt("mSOAnnotationType", 0);
	        String tmpInfoPath = pref.getString("mTmpInfoPath", "");
	        String proposedInfoPath = makeTmpInfoPath();
	        
	        File infoFile = new File( tmpInfoPath );
	        // Importing requires the recorded path to equal the current cache path and the file to
	        // exist. For example, after the document is edited its last-modified time changes, the
	        // paths differ and false is returned.
	        if( false == proposedInfoPath.equals(tmpInfoPath) || false == infoFile.exists() ) {
	            return false;
	        }
	        	        
	        mOfficeInterface.annotationImport(mSOHandleKey, tmpInfoPath);
	        return true;
		} else {
	        File infoFile = new File(dataFileName);
	        
	        if(!infoFile.exists()) {
	            return false;
	        }
	        
	        mOfficeInterface.annotationImport(mSOHandleKey, dataFileName);
	        return true;
		}
	}
	
	public void redrawOfficeEngine() {
		mOfficeInterface.redraw(mSOHandleKey);
	}	
	
	///////////// Interface /////////////
	
    public void OnLoadComplete() {
        // Runs on the first drawn bitmap after a load. It notifies the host first, then handles a
        // pending reload, and finally reapplies the annotation type.
        mbLoadComplete = true;
        
        if(getActivity() instanceof SOfficeStateListener) {
        	((SOfficeStateListener)getActivity()).OnLoadComplete();
        }
        
        if(mbReloadStarted) {
        	mbReloadStarted = false;
        	
        	// Reimports the annotations that onStop exported to the cache file before the engine
        	// was replaced.
        	annotationImport(null);
        	
        	if(mConfigInfo != null) {
                // Posting defers the jump to the saved page until after this callback returns.
                mHandler.post(mRestoreRunnable);
        	}        	
        }
        
        // Any other type, including the default 0, is left unchanged on the engine.
        switch(mSOAnnotationType) {
        case ANNOTATION_TYPE_MEMO:
        case ANNOTATION_TYPE_SCRIBBLE:
        case ANNOTATION_TYPE_ERASER:
        	mOfficeInterface.setAnnotationType(mSOHandleKey, mSOAnnotationType);
        	break;
        }
    }
	
	/**
	 * This and the following forwarders pass engine results straight to the host activity when it
	 * implements SOfficeStateListener.
	 */
	public void OnPageThumbnailListener(Bitmap bitmap, int nPage) {
        if( getActivity() instanceof SOfficeStateListener ) {
            ((SOfficeStateListener)getActivity()).OnPageThumbnailListener(bitmap, nPage);
        }
	}
	
	public void OnGetDocumentInfoListener(int result, String info, Bitmap bitmap) {
        if( getActivity() instanceof SOfficeStateListener ) {
        	((SOfficeStateListener)getActivity()).OnGetDocumentInfoListener(result, info, bitmap);
        }
	}
	
	public void OnLoadFileListener(int result) {
        if( getActivity() instanceof SOfficeStateListener ) {
        	((SOfficeStateListener)getActivity()).OnLoadFileListener(result);
        }
	}
	
	public void OnInsertAnnotationListener(int result) {
        if( getActivity() instanceof SOfficeStateListener ) {
        	((SOfficeStateListener)getActivity()).OnInsertAnnotationListener(result);
        }
	}
	
	public void OnSaveAnnotationListener(int result) {
        if( getActivity() instanceof SOfficeStateListener ) {
        	((SOfficeStateListener)getActivity()).OnSaveAnnotationListener(result);
        }
	}
	
	/**
	 * It calls the host's OnSaveAnnotationListener, so both OnAnnotationSave and
	 * OnAnnotationDocument results share one host callback.
	 */
	public void OnAnnotationSaveListener(int result) {
        if( getActivity() instanceof SOfficeStateListener ) {
        	((SOfficeStateListener)getActivity()).OnSaveAnnotationListener(result);
        }
	}
	
	public void OnAnnotationTypeChanged(int annotationType) {
        if( getActivity() instanceof SOfficeStateListener ) {
        	((SOfficeStateListener)getActivity()).OnAnnotationTypeChanged(annotationType);
        }
	}
	
	public void OnModifiedStatusChanged(boolean bModified) {
        if( getActivity() instanceof SOfficeStateListener ) {
        	((SOfficeStateListener)getActivity()).OnModifiedStatusChanged(bModified);
        }
	}
	
	public void OnAnnotationControlListener(int annotationControl, int result) {
        if( getActivity() instanceof SOfficeStateListener ) {
        	((SOfficeStateListener)getActivity()).OnAnnotationControlListener(annotationControl, result);
        }
	}
	
	public void OnAnnotationExportListener(int result) {
        if( getActivity() instanceof SOfficeStateListener ) {
        	((SOfficeStateListener)getActivity()).OnAnnotationExportListener(result);
        }
	}
	
	public void OnAnnotationImportListener(int result) {
        if( getActivity() instanceof SOfficeStateListener ) {
        	((SOfficeStateListener)getActivity()).OnAnnotationImportListener(result);
        }
	}
	
	public void OnAnnotationSaveDataListener(byte[] pData, int nDataSize) {
        if( getActivity() instanceof SOfficeStateListener ) {
        	((SOfficeStateListener)getActivity()).OnAnnotationSaveDataListener(pData, nDataSize);
        }
	}	

	///////////// SOfficeViewListener /////////////
	
	@Override
	public void OnSizeMismatch(int nWidth, int nHeight) {
		try {
			// The view reports a new size and the engine re-renders for it; an invalid handle is
			// logged instead of thrown.
			mOfficeInterface.changeScreenSize(mSOHandleKey, getResources(), nWidth, nHeight);
		} catch(IllegalStateException e) {
			SOLog.d(getClass().getSimpleName(), "Oops, SOHandleKey is invalid");
		}
	}

	@Override
	public void OnSOfficeViewReady(int nWidth, int nHeight) {
		// The first ready signal opens the document at the view's size, with the optional data and
		// size from the arguments; later signals, including those after a restored state, only
		// resize.
		if(mbDocOpened == false) {
			mOfficeInterface.openDocument(getResources(), mSOHandleKey, mDocumentPath, mDocumentData, mDocumentSize, nWidth, nHeight, null);
		} else {
			mOfficeInterface.changeScreenSize(mSOHandleKey, getResources(), nWidth, nHeight);
		}
	}
	
	@Override
	public void OnExtraDraw(Canvas canvas, int nWidth, int nHeight, SJDelegate.SsnDoneAnnotationStatus annotation) {
    }

	///////////// ViewerListener /////////////	
	
	@Override
	public void OnOpenDocument(int openResult) {
        // Any positive result counts as opened. Otherwise a message is chosen, with the generic
        // open error for unlisted codes, shown as a toast, and the host activity is finished.
        if (openResult > 0) {
            mbDocOpened = true;
        } else {
        	int resId = R.string.jlib_so_file_open_err;
            
            switch( openResult ) {
            case SO_ERR_MEMORY:
            	resId = R.string.jlib_so_not_enough_memory;
                break;
            case SO_ERR_UNSUPPORTED_VERSION:
            case SO_ERR_UNSUPPORTED_TYPE:
            	resId = R.string.jlib_so_open_err_unsupport_file;
                break;
            case SO_ERR_PASSWORD_DOC:
            	resId = R.string.jlib_so_open_password_error;
                break;
            case SO_ERR_CORRUPT_FILE:
            	resId = R.string.jlib_so_file_open_err;
                break;
            }
            
    		Toast.makeText(getActivity(), getActivity().getString(resId), Toast.LENGTH_LONG).show();
            
            getActivity().finish();
        }
	}

	@Override
	public void OnCloseDocument() {
        mbDocOpened = false;
	}

	@Override
	public void OnSaveDocument() {
	}

	@Override
	public void OnAbortAction() {
		// An aborted engine action is reported as lack of memory and closes the host activity.
		Toast.makeText(getActivity(), getActivity().getString(R.string.jlib_so_not_enough_memory), Toast.LENGTH_LONG).show();
                
        getActivity().finish();
	}

	@Override
	public void OnRequestPassword() {
	}
	
	@Override
	public void OnDrawBitmap(Bitmap bitmap) {
        // The first bitmap marks the load complete; the config is then refreshed so the page
        // indicator matches before the new bitmap is drawn.
        if (!mbLoadComplete) {
            OnLoadComplete();
        }

        mConfigInfo = mOfficeInterface.getConfigInfo(mSOHandleKey);
        
    	mOfficeView.setPageCount(mConfigInfo.nCurPage, mConfigInfo.nTotalPages);
    	mOfficeView.setBitmap(bitmap);
		mOfficeView.drawAllContents();		
	}

	@Override
	public void OnPageMove(int currentPage, int totalPage) {
        // The callback's own page arguments are ignored; the counts are read from a fresh engine
        // config instead.
        mConfigInfo = mOfficeInterface.getConfigInfo(mSOHandleKey);
        
    	mOfficeView.setPageCount(mConfigInfo.nCurPage, mConfigInfo.nTotalPages);
		mOfficeView.drawAllContents();
	}

	@Override
	public void OnChangeScreen(int nWidth, int nHeight) {
	}

	@Override
	public void OnSetBookmark() {
	}

	@Override
	public void OnSearchWord(int status) {
        if( getActivity() instanceof SOfficeStateListener ) {
        	SOfficeStateListener listener = ((SOfficeStateListener)getActivity());
        	
        	// 3 signals that searching has started; any other status ends it
        	if(status == PROGRESS_SEARCH) {
        		listener.OnSearchProgressStart();
        	} else {
        		listener.OnSearchProgressEnd();
        	}
        }
	}

	@Override
	public void OnPrintDocument() {
	}
	
	@Override
	public void OnShowHyperlink(String text, String hyperlink) {
	}
	
	@Override
	public void OnShowComment(String text, int left, int top, int right, int bottom) {
	}	

	@Override
	public void OnPageThumbnail(Bitmap bitmap, int nPage) {
		OnPageThumbnailListener(bitmap, nPage);
	}	
	
	@Override
	public void OnGetDocumentInfo(int result, String strDocInfo, Bitmap thumbnail) {
		OnGetDocumentInfoListener(result, strDocInfo, thumbnail);
	}	
	
	@Override
	public void OnLoadFile(int result) {
		OnLoadFileListener(result);
	}
	
	@Override
	public void OnInsertAnnotation(int result) {
		OnInsertAnnotationListener(result);
	}	
	
	@Override
	public void OnAnnotationDocument(int result) {
		OnSaveAnnotationListener(result);
	}
	
	@Override
	public void OnAnnotationTypeResult(int result, int annotationType) {
		// Only a successful result updates the stored type, which is saved and exported, along
		// with the view and the host. The redraw is skipped once onDestroyView has nulled the
		// handler.
		if(result == SO_ERR_PROCESS_SUCCESS) {
			mSOAnnotationType = annotationType;
			mOfficeView.setSOAnnotationType(annotationType);
			OnAnnotationTypeChanged(mSOAnnotationType);
			
			if(mHandler != null) {
				mHandler.post(mRedrawRunnable);
			}
		}
	}		
	
	@Override
	public void OnAnnotationSave(int saveResult) {
		OnAnnotationSaveListener(saveResult);
	}
	
	@Override
	public void OnAnnotationStatus(SJDelegate.SsnDoneAnnotationStatus info) {
		mOfficeView.setSsnDoneAnnotationStatus(info);
		
		final boolean bOldModifiedValue = mbModified;
		// The host is told only on a change. For example, a first status with the modified bit set
		// flips false to true and fires one callback, and repeated identical statuses fire none.
		mbModified = (info.nStatus & SJInterface.eSOAnnotationStatus.ANNOTATION_STATUS_MODIFIED) != 0;
		if(bOldModifiedValue != mbModified) {
			OnModifiedStatusChanged(mbModified);
		}
	}
	
	@Override
	public void OnAnnotationControl(int annotationControl, int result) {
		OnAnnotationControlListener(annotationControl, result);
	}
	
	@Override
	public void OnAnnotationExport(int exportResult) {
		OnAnnotationExportListener(exportResult);
	}
	
	@Override
	public void OnAnnotationImport(int importResult) {
		OnAnnotationImportListener(importResult);
	}
	
	@Override
	public void OnAnnotationSaveData(byte[] pData, int nDataSize) {
		OnAnnotationSaveDataListener(pData, nDataSize);
	}
}
