package com.ixvato.soffice.sjinterface;

import android.content.res.Resources;
import android.graphics.Rect;

import com.ixvato.soffice.sjinterface.impl.SJDelegate;
import com.ixvato.soffice.sjinterface.impl.SJDelegate.eActionDelegateType;
import com.ixvato.soffice.sjinterface.impl.SJImageUtil;
import com.ixvato.soffice.sjinterface.impl.SJInterface;
import com.ixvato.soffice.utils.SOLocale;
import com.ixvato.soffice.utils.SOLog;
import com.ixvato.soffice.utils.SOUtils;

import java.util.Set;

/**
 * SOInterface is a singleton interface class.
 */
public class SOInterface extends SJInterface implements SJDelegate.ActionDelegateListener {

	/**
	 * Singleton instance of SOInterface.
	 */
	private static volatile SOInterface uniqueInstance;

	/** True value. */
	public static int SOTRUE = 1;
	/** False value. */
	public static int SOFALSE = 0;
	/** Invalid handle value. */
	public static final int INVALID_HANDLE = -1;

	/** Stores current SOHandle's key value. */
	protected static long mSOHandleKey = INVALID_HANDLE;
	/** Stores the last key that loadEngine gave. */
	protected static long mLastSOHandleKey = INVALID_HANDLE;
	/** Stores heap size of SOInterface. */
	protected static int mHeapSize = 64;
	/** Stores locale of SOInterface. */
	protected static int mLocale = eSO_LOCALE_TYPE._LOCALE_KOREAN;
	/** Stores a path of bookmark executable file. */
	protected static String mBookmarkPath = new String();
	/** Stores a path of temporary folder. */
	protected static String mTempFolderPath = new String();

	/** Instance of SOBundle. */
	static SOBundle mBundle = new SOBundle();

	/**
	 * Returns a singleton instance of Soffice Interface.
	 * 
	 * @return Instance of Soffice interface.
	 */
	public static SOInterface getInstance() { // Double-checked locking for
												// multiple threads.
		if (uniqueInstance == null) {
			// The second null check under the lock stops two threads that both passed the first
			// check from each building an instance, which would start the native engine twice.
			synchronized (SOInterface.class) {
				if (uniqueInstance == null) {
					uniqueInstance = new SOInterface();
				}
			}
		}
		// The field is volatile, so a thread that skips the lock still sees a fully constructed
		// instance.
		return uniqueInstance;
	}

	/**
	 * Creates a new instance of SOInterface. The constructor is protected.
	 * Starts the native engine with the delegate and SJImageUtil, sets the
	 * heap size and registers the timer listener.
	 */
	protected SOInterface() {
		// Runs once per process because of the singleton. The heap size stored in mHeapSize, 64
		// unless changed, is applied to the native side right after it starts.
		SJBeginNative(mDelegate, SJImageUtil.getSJImageUtil());
		setHeapSize(mHeapSize);
		mDelegate.setSJTimerListener(new SJDelegate.SJTimerListener() {

			@Override
			public void OnRequestTimer(int SOHandle, boolean bOnOff) {
				// The native side reports timers by its int handle, not by the long key callers
				// use, so the item is found through the handle.
				final SOBundle.Item item = mBundle.getItemWithSOHandle(SOHandle);
				item.mHandler.setOperationTimer(bOnOff);
			}
		});
	}

	/**
	 * Verify SOHandle key for SOBundle.
	 * 
	 * @return True if SOBundle contains SOHandle with the input key. <br>
	 *         False if SOBundle doesn't contain this key.
	 * @param SOHandleKey
	 *            - A key value of Bundle.
	 */
	public boolean validateSOHandleKey(long SOHandleKey) {
		boolean result = false;
		try {
			// validate signals an unknown key with IllegalStateException, which becomes false
			// here. Any other exception still propagates.
			mBundle.validate(SOHandleKey);
			result = true;
		} catch (IllegalStateException e) {
		}
		return result;
	}

	/**
	 * Set the Viewer Listener.
	 * 
	 * @param SOHandleKey
	 * @param l
	 *            - Listener object
	 */
	public void setSOViewerListener(long SOHandleKey, SOListener.ViewerListener l) {
		// The listener belongs to one bundle item. A null listener makes actionDelegate drop every
		// callback for that engine.
		mBundle.getItem(SOHandleKey).mListener = l;
	}

	/**
	 * Set heap size to SJInterface.
	 * 
	 * @param heapSize
	 *            - Heap size of SJInterface.
	 */
	public void setHeapSize(int heapSize) {
		// The static keeps the value the native side was last given.
		mHeapSize = heapSize;
		SJSetHeapSize(heapSize);
	}

	/**
	 * Set locale to SJInterface.
	 * 
	 * @param locale
	 *            - Locale of SJInterface.
	 */
	public void setLocale(int locale) {
		mLocale = locale;
		SJSetLocale(locale);
	}

	/**
	 * Set bookmark path to SJInterface.
	 * 
	 * @param path
	 *            - Bookmark path of SJInterface.
	 */
	public void setBookmarkPath(String path) {
		mBookmarkPath = path;
		SJSetBookmarkPath(path);
	}

	/**
	 * Set temporary folder path to SJInterface.
	 * 
	 * @param path
	 *            - Temporary folder path
	 */
	public void setTempFolderPath(String path) {
		mTempFolderPath = path;
		SJSetTempFolderPath(path);
	}

	/**
	 * Sets current SOHandleKey.
	 * 
	 * @param SOHandleKey
	 */
	void setSOHandleKey(long SOHandleKey) {
		// Native actions apply to whichever context is current, so every per-engine call switches
		// here first. mSOHandleKey starts at INVALID_HANDLE, so the first call always switches. A
		// repeated key skips the context action.
		if (mSOHandleKey != SOHandleKey) {
			SOBundle.Item item = mBundle.getItem(SOHandleKey);
			// switch the engine context to the given handle
			SJInterface.SSNSetContext stAction = new SSNSetContext(eSOSetContextMode._SETOFFICECONTEXT);
			stAction.pInHandle = item.mSOHandle;
			SJDoAction(stAction);
			// Updated only after the context action, so the cached key always names the context
			// last sent to the native side.
			mSOHandleKey = SOHandleKey;
		}
	}

	/**
	 * Clear all engine.
	 */
	public void clearAllEngine() {
		SOLog.d(getClass().getSimpleName(), "clearAllEngine");
		Set<Long> keys = mBundle.getKeySet();
		for (Long key : keys) {
			unloadEngine(key);
		}
	}

	/**
	 * Load engine with current Resources information.
	 * 
	 * @param res
	 *            Current application resources.
	 * @param width
	 *            The width of window.
	 * @param height
	 *            The height of window.
	 * @return Returns user's key of {@link SOBundle.Item} get from Bundle.
	 */
	public long loadEngine(Resources res, int width, int height) {
		// create a new engine context, handle returned in pOutHandle
		SJInterface.SSNSetContext stAction = new SJInterface.SSNSetContext(eSOSetContextMode._CREATEOFFICECONTEXT);
		SJDoAction(stAction);

		// The caller's key is the creation time in milliseconds, moved past the last key given so
		// engines loaded within one millisecond get keys of their own. The native handle from
		// pOutHandle is kept separately in the item and used for context switches.
		long SOHandleCreateTime = Math.max(System.currentTimeMillis(), mLastSOHandleKey + 1);
		mLastSOHandleKey = SOHandleCreateTime;
		mBundle.createItem(SOHandleCreateTime, stAction.pOutHandle);
		// The new context must be current before SSNLoadEngine, or the load would go to the
		// previously current engine.
		setSOHandleKey(SOHandleCreateTime);
		// Raw density in dots per inch, for example 320 on an xhdpi screen, not a scale factor.
		int dpi = res.getDisplayMetrics().densityDpi;
		SJInterface.SSNLoadEngine action = new SJInterface.SSNLoadEngine(width, height, dpi);
		SJDoAction(action);

		return SOHandleCreateTime;
	}

	/**
	 * Unload engine with input key SOHandleKey.
	 * 
	 * @param SOHandleKey
	 *            Key value get from SOBundle.
	 */
	public void unloadEngine(long SOHandleKey) {
		// Unloading needs the engine's context to be current, so the switch happens before
		// SSNUnloadEngine.
		setSOHandleKey(SOHandleKey);
		SJInterface.SSNUnloadEngine stAction = new SJInterface.SSNUnloadEngine();
		SJDoAction(stAction);

		// The item is read before deleteItem because the release action needs its native handle.
		SOBundle.Item item = mBundle.getItem(SOHandleKey);
		// release the engine context of the handle
		SJInterface.SSNSetContext stAction1 = new SJInterface.SSNSetContext(eSOSetContextMode._DELETEOFFICECONTEXT);
		stAction1.pInHandle = item.mSOHandle;
		SJDoAction(stAction1.nType, stAction1);

		// Removed last. Deleting earlier would lose the handle needed to release the context.
		mBundle.deleteItem(SOHandleKey);
	}

	/**
	 * Open document with input parameters.
	 * 
	 * @param res
	 *            Current application resources.
	 * @param SOHandleKey
	 *            Key value get from SOBundle.
	 * @param path
	 *            The path/filename of the file to be opened. The filename
	 *            cannot be empty.
	 * @param pBuf
	 *            If it is not NULL, it is a buffer that contains the memory
	 *            image of a file. Initially, set to NULL.
	 * @param nBufSize
	 *            The size in bytes of the buffer in pBuf.
	 * @param width
	 *            The width of an engine screen in pixels.
	 * @param height
	 *            The height of an engine screen in pixels.
	 * @param password
	 *            A password string (if necessary).
	 */
	public void openDocument(Resources res, long SOHandleKey, String path, byte[] pBuf, int nBufSize, int width,
			int height, String password) {
		setSOHandleKey(SOHandleKey);
		// The locale is taken from the current resources on every open, so a locale change since
		// the engine loaded applies to this document. mLocale is not updated.
		int locale = SOLocale.getCurrentLocaleType(res);
		SJSetLocale(locale);
		// An int flag, passed to the native action as is.
		int bLandScape = SOUtils.isLandScape(res);

		SJInterface.SSNOpenDocument stAction = new SJInterface.SSNOpenDocument(path, pBuf, nBufSize, width, height,
				bLandScape);
		stAction.szPassword = password;
		SJDoAction(stAction);
	}

	/**
	 * Close current file.
	 * 
	 * @param SOHandleKey
	 *            Key value get from SOBundle.
	 */
	public void closeDocument(long SOHandleKey) {
		setSOHandleKey(SOHandleKey);
		SJInterface.SSNCloseDocument stAction = new SJInterface.SSNCloseDocument();
		SJDoAction(stAction);
	}

	/**
	 * Changes the screen size of the engine.
	 * 
	 * @param SOHandleKey
	 *            Key value get from SOBundle.
	 * @param res
	 *            Current application resources.
	 * @param w
	 *            Width of the screen size.
	 * @param h
	 *            Height of the screen size.
	 */
	public void changeScreenSize(long SOHandleKey, Resources res, int w, int h) {
		setSOHandleKey(SOHandleKey);
		int bLandScape = SOUtils.isLandScape(res);

		SJInterface.SSNChangeScreen stAction = new SJInterface.SSNChangeScreen(w, h, bLandScape);
		SJDoAction(stAction);
	}

	/**
	 * Start to search with string.
	 * 
	 * @param SOHandleKey
	 *            Key value get from SOBundle.
	 * @param string
	 *            The search string.
	 * @param bForward
	 *            True: Forward the search, False: Backward the search.
	 * @param bMatchCase
	 *            True: find case, False: don't find case.
	 * @param bMatchWord
	 *            True: word by word, False: not word by word.
	 */
	public void startSearch(long SOHandleKey, String string, boolean bForward, boolean bMatchCase, boolean bMatchWord) {
		setSOHandleKey(SOHandleKey);
		SJInterface.SSNSearchWord stAction = new SJInterface.SSNSearchWord(string, bForward, bMatchCase, bMatchWord);
		SJDoAction(stAction);
	}

	/**
	 * Ends the searching.
	 * 
	 * @param SOHandleKey
	 *            Key value get from SOBundle.
	 */
	public void endSearch(long SOHandleKey) {
		setSOHandleKey(SOHandleKey);
		SJInterface.SSNSearchEnd stAction = new SJInterface.SSNSearchEnd();
		SJDoAction(stAction);
	}

	/**
	 * Set zoom with input parameters.
	 * 
	 * @param SOHandleKey
	 *            Key value get from SOBundle.
	 * @param nScale
	 *            The zoom scale or level of the document view after this method
	 *            completes.
	 * @param eSOReleaseKeyMode
	 * @param centerX
	 *            Center X
	 * @param centerY
	 *            Center Y
	 * @param bStepByStep
	 *            TRUE - if we need to make zoom step by step.
	 */
	public void setZoomWithScaleValue(long SOHandleKey, int nScale, int eSOReleaseKeyMode, int centerX, int centerY,
			boolean bStepByStep) {
		setSOHandleKey(SOHandleKey);
		// zoom action with a scale value
		SJInterface.SSNSetZoom stAction = new SJInterface.SSNSetZoom(eSOSetZoomMode._SETZOOM, nScale,
				eSOReleaseKeyMode);
		// The native structure takes ints, so booleans become SOTRUE or SOFALSE.
		stAction.bStepByStep = bStepByStep ? SOTRUE : SOFALSE;
		// The zoom center is always supplied, so the engine zooms around centerX and centerY.
		stAction.bHaveZoomCenter = SOTRUE;
		stAction.nZoomCenterX = centerX;
		stAction.nZoomCenterY = centerY;
		SJDoAction(stAction);
	}

	/**
	 * Move to the page number of input parameter.
	 * 
	 * @param SOHandleKey
	 *            Key value get from SOBundle.
	 * @param nPage
	 *            The page number to be displayed.
	 */
	public void setPage(long SOHandleKey, int nPage) {
		setSOHandleKey(SOHandleKey);
		SJInterface.SSNMovePage stAction = new SJInterface.SSNMovePage(nPage);
		SJDoAction(stAction);
	}

	/**
	 * Set an action into {@link SSNInputAction}.
	 * 
	 * @param SOHandleKey
	 *            Key value get from SOBundle.
	 * @param eSOInputAction
	 * @param xPos
	 *            X position
	 * @param yPos
	 *            Y position
	 * @param wModifiers
	 */
	public void setInputAction(long SOHandleKey, int eSOInputAction, int xPos, int yPos, int wModifiers) {
		setSOHandleKey(SOHandleKey);
		SJInterface.SSNInputAction stAction = new SJInterface.SSNInputAction(eSOInputAction, xPos, yPos, wModifiers);
		SJDoAction(stAction);
	}

	/**
	 * Get thumbnail for page.
	 * 
	 * @param SOHandleKey
	 *            Key value get from SOBundle.
	 * @param nWidth
	 *            The width of thumbnail.
	 * @param nHeight
	 *            The height of thumbnail.
	 * @param nPage
	 *            The page number for thumbnail.
	 */
	public void getPageThumbnail(long SOHandleKey, int nWidth, int nHeight, int nPage) {
		setSOHandleKey(SOHandleKey);
		SJInterface.SSNPageThumbnail stAction = new SJInterface.SSNPageThumbnail();
		stAction.nWidth = nWidth;
		stAction.nHeight = nHeight;
		stAction.nPage = nPage;
		SJDoAction(stAction);
	}

	/**
	 * Set flick action to viewer.
	 * 
	 * @param SOHandleKey
	 *            Key value get from SOBundle.
	 * @param nVelocityX
	 *            The flick velocity in the horizontal direction.
	 * @param nVelocityY
	 *            The flick velocity in the vertical direction.
	 */
	public void setFlickAction(long SOHandleKey, int nVelocityX, int nVelocityY) {
		setSOHandleKey(SOHandleKey);
		SJInterface.SSNFlickAction stAction = new SJInterface.SSNFlickAction();
		stAction.nVelocityX = nVelocityX;
		stAction.nVelocityY = nVelocityY;
		SJDoAction(stAction);
	}

	/**
	 * @param SOHandleKey
	 *            Key value get from SOBundle.
	 * @return SOConfigInfo - Information configured in engine.
	 */
	public SOConfigInfo getConfigInfo(long SOHandleKey) {
		setSOHandleKey(SOHandleKey);
		SJInterface.SSNGetConfig stAction = new SJInterface.SSNGetConfig();
		SJDoAction(stAction);
		// SJDoAction fills info in the action object, so it is read only after the call returns.
		return stAction.info;
	}

	/**
	 * @param SOHandleKey
	 *            Key value get from SOBundle.
	 * @return SOScreenInfo - Information of screen in engine.
	 */
	public SOScreenInfo getScreenInfo(long SOHandleKey) {
		setSOHandleKey(SOHandleKey);
		SJInterface.SSNGetScreenPos stAction = new SJInterface.SSNGetScreenPos();
		SJDoAction(stAction);
		// As with getConfigInfo, the result is read from the action after SJDoAction.
		return stAction.info;
	}

	public void getDocumentInfo(long SOHandleKey) {
		setSOHandleKey(SOHandleKey);
		SJInterface.SSNGetDocumentInfo stAction = new SJInterface.SSNGetDocumentInfo();
		// No result is returned here. The information arrives later through actionDelegate as
		// OnGetDocumentInfo.
		SJDoAction(stAction);
	}

	public void loadDocument(long SOHandleKey, String openFilePath, String documentInfo) {
		setSOHandleKey(SOHandleKey);
		SJInterface.SSNLoadFile stAction = new SJInterface.SSNLoadFile(openFilePath, documentInfo);
		SJDoAction(stAction);
	}

	public void insertAnnotation(long SOHandleKey, String annotationInfo) {
		setSOHandleKey(SOHandleKey);
		SJInterface.SSNInsertAnnotation stAction = new SJInterface.SSNInsertAnnotation(annotationInfo);
		SJDoAction(stAction);
	}

	public void annotationDocument(long SOHandleKey, String saveFilePath) {
		setSOHandleKey(SOHandleKey);
		SJInterface.SSNAnnotationDocument stAction = new SJInterface.SSNAnnotationDocument(saveFilePath);
		SJDoAction(stAction);
	}

	public String[] getSheetNameList(long SOHandleKey) {
		setSOHandleKey(SOHandleKey);
		SJInterface.SSNGetSheetNameList stAction = new SJInterface.SSNGetSheetNameList();
		SJDoAction(stAction);
		// The list is filled into the action by SJDoAction.
		return stAction.szSheetNameList;
	}

	/**
	 * Sets memo mode(drawing mode) on/off
	 * 
	 * @param SOHandleKey
	 *            Key value get from SOBundle.
	 * @param bEnable
	 *            Memo mode(drawing mode) on/off
	 * @param nMemoResWidth
	 * @param nMemoResHeight
	 */
	public void setAnnotationEnable(long SOHandleKey, boolean bEnable, int nMemoResWidth, int nMemoResHeight) {
		setSOHandleKey(SOHandleKey);
		// The flag goes to the native side as SOTRUE or SOFALSE.
		SJInterface.SSNAnnotationMode stAction = new SJInterface.SSNAnnotationMode(bEnable ? SOTRUE : SOFALSE,
				nMemoResWidth, nMemoResHeight);
		SJDoAction(stAction);
	}

	public void setAnnotationType(long SOHandleKey, int eSOAnnotationType) {
		setSOHandleKey(SOHandleKey);
		SJInterface.SSNAnnotationType stAction = new SJInterface.SSNAnnotationType(eSOAnnotationType);
		SJDoAction(stAction);
	}

	public void setAnnotationStyle(long SOHandleKey, int nLineStyle, int nLineWidth, int nLineColor, int nFillColor) {
		setSOHandleKey(SOHandleKey);
		SJInterface.SSNAnnotationStyle stAction = new SJInterface.SSNAnnotationStyle();
		stAction.nLineStyle = nLineStyle;
		stAction.nLineWidth = nLineWidth;
		stAction.nLineColor = nLineColor;
		stAction.nFillColor = nFillColor;
		SJDoAction(stAction);
	}

	public void annotationUndoOrRedo(long SOHandleKey, boolean bUndo) {
		setSOHandleKey(SOHandleKey);
		SJInterface.SSNBaseAction stAction = new SJInterface.SSNBaseAction();
		// Undo and redo share the base action and differ only in the type code.
		if(bUndo)
			stAction.nType = eSODoActionType.MSG_ANNOTATION_UNDO;
		else
			stAction.nType = eSODoActionType.MSG_ANNOTATION_REDO;
		SJDoAction(stAction);
	}

	public void annotationControl(long SOHandleKey, int eSOAnnotationControl, int nSubCmd, Rect rect, String szText) {
		setSOHandleKey(SOHandleKey);
		SJInterface.SSNAnnotationControl stAction = new SJInterface.SSNAnnotationControl(eSOAnnotationControl);
		stAction.nSubCmd = nSubCmd;
		stAction.rect = rect;
		stAction.szText = szText;
		SJDoAction(stAction);
	}

	public void annotationSave(long SOHandleKey, String szFilePath, boolean bInitStatus) {
		setSOHandleKey(SOHandleKey);
		// The boolean is passed as 1 or 0.
		SJInterface.SSNAnnotationSave stAction = new SJInterface.SSNAnnotationSave(szFilePath, bInitStatus ? 1 : 0);
		SJDoAction(stAction);
	}

	public void annotationExport(long SOHandleKey, String szFilePath) {
		setSOHandleKey(SOHandleKey);
		SJInterface.SSNAnnotationExport stAction = new SJInterface.SSNAnnotationExport(szFilePath);
		// Export and import build the same action class. The type set after construction decides
		// which one runs.
		stAction.nType = eSODoActionType.MSG_ANNOTATION_EXPORT;
		SJDoAction(stAction);
	}

	public void annotationImport(long SOHandleKey, String szFilePath) {
		setSOHandleKey(SOHandleKey);
		SJInterface.SSNAnnotationExport stAction = new SJInterface.SSNAnnotationExport(szFilePath);
		// The type set after construction turns the shared export action into an import.
		stAction.nType = eSODoActionType.MSG_ANNOTATION_IMPORT;
		SJDoAction(stAction);
	}

	public void annotationFreedrawPoints(long SOHandleKey, int[] xPoints, int[] yPoints, int count) {
		setSOHandleKey(SOHandleKey);
		SJInterface.SSNAnnotationFreedraw stAction = new SJInterface.SSNAnnotationFreedraw(xPoints, yPoints, count);
		SJDoAction(stAction);
	}

	public void suspendOrResume(long SOHandleKey, boolean bSuspend) {
		SOLog.d(getClass().getSimpleName(), "suspendOrResume bSuspend=" + (bSuspend ? "true." : "false."));
		setSOHandleKey(SOHandleKey);
		// The flag is recorded before the native action and does not depend on its result.
		SOBundle.Item item = mBundle.getItem(SOHandleKey);
		item.mIsSuspended = bSuspend;

		// suspend the engine thread, or resume it
		SJInterface.SSNThreadAction stAction = new SJInterface.SSNThreadAction(bSuspend ? eSOControlMode._SUSPEND
				: eSOControlMode._RESUME);
		SJDoAction(stAction);
	}

	boolean isSuspended(long SOHandleKey) {
		// Reports the flag last set by suspendOrResume, not a state queried from the engine.
		return mBundle.getItem(SOHandleKey).mIsSuspended;
	}

	public void redraw(long SOHandleKey) {
		setSOHandleKey(SOHandleKey);
		SJInterface.SSNBaseAction stAction = new SJInterface.SSNBaseAction();
		stAction.nType = eSODoActionType.MSG_REDRAW_SCREEN;
		SJDoAction(stAction);
	}

	void sendTimerTick(long SOHandleKey) {
		setSOHandleKey(SOHandleKey);
		SJInterface.SSNTimer stAction = new SJInterface.SSNTimer();
		SJDoAction(stAction);
	}

	/**
	 * ActionDelegate.
	 * 
	 * @param pAction
	 *            - pAction.
	 * @param SOHandle
	 *            - soHandle.
	 */
	@Override
	public void actionDelegate(int SOHandle, SJDelegate.SsnActionDelegate pAction) {
		// Called by the native side with its int handle. With no listener registered the event is
		// dropped.
		SOListener.ViewerListener l = mBundle.getItemWithSOHandle(SOHandle).mListener;
		if (l != null) {
			// pRetData's class depends on nType, so each case casts to the done structure matching
			// its type. A mismatch throws ClassCastException.
			switch (pAction.nType) {
			case eActionDelegateType.DONE_OPEN_DOCUMENT:
				l.OnOpenDocument(pAction.nSubType);
				break;
			case eActionDelegateType.DONE_MOVE_PAGE: {
				SJDelegate.SsnDoneMovePage ret = (SJDelegate.SsnDoneMovePage) pAction.pRetData;
				l.OnPageMove(ret.nCurrentPage, ret.nTotalPage);
				break;
			}
			case eActionDelegateType.DONE_DRAW_BITMAP: {
				SJDelegate.SsnDoneDrawBitmap ret = (SJDelegate.SsnDoneDrawBitmap) pAction.pRetData;
				l.OnDrawBitmap(ret.pImagebuffer);
				break;
			}
			case eActionDelegateType.DONE_SEARCH_WORD: {
				SJDelegate.SsnDoneSearchWord ret = (SJDelegate.SsnDoneSearchWord) pAction.pRetData;
				l.OnSearchWord(ret.nSearchType);
				break;
			}
			// Shares the bitmap structure with DONE_DRAW_BITMAP. Here nRetVal is passed as the thumbnail's
			// page number.
			case eActionDelegateType.DONE_PAGETHUMBNAIL: {
				SJDelegate.SsnDoneDrawBitmap ret = (SJDelegate.SsnDoneDrawBitmap) pAction.pRetData;
				l.OnPageThumbnail(ret.pImagebuffer, ret.nRetVal);
				break;
			}
			case eActionDelegateType.DONE_GET_DOCUMENT_INFO:
			{
				SJDelegate.SsnDoneGetDocumentInfo ret = (SJDelegate.SsnDoneGetDocumentInfo)pAction.pRetData;
				l.OnGetDocumentInfo(pAction.nSubType, ret.pDocumentInfo, ret.pImagebuffer);
				break;
			}
			case eActionDelegateType.DONE_LOAD_FILE:
				l.OnLoadFile(pAction.nSubType);
				break;
			case eActionDelegateType.DONE_INSERT_ANNOTATION:
				l.OnInsertAnnotation(pAction.nSubType);
				break;
			case eActionDelegateType.DONE_ANNOTATION_DOCUMENT:
				l.OnAnnotationDocument(pAction.nSubType);
				break;
			case eActionDelegateType.DONE_ANNOTATION_TYPE:
			{
				SJDelegate.SsnDoneAnnotationType ret = (SJDelegate.SsnDoneAnnotationType)pAction.pRetData;
				l.OnAnnotationTypeResult(pAction.nSubType, ret.eSOAnnotationType);
				break;
			}
			case eActionDelegateType.DONE_ANNOTATION_SAVE:
				l.OnAnnotationSave(pAction.nSubType);
				break;
			case eActionDelegateType.DONE_ANNOTATION_STATUS:
			{
				SJDelegate.SsnDoneAnnotationStatus ret = (SJDelegate.SsnDoneAnnotationStatus)pAction.pRetData;
				l.OnAnnotationStatus(ret);
				break;
			}
			case eActionDelegateType.DONE_ANNOTATION_CONTROL:
			{
				SJDelegate.SsnDoneAnnotationControl ret = (SJDelegate.SsnDoneAnnotationControl)pAction.pRetData;
				// The command comes from the done data and the result from nSubType, matching the
				// listener's parameter order.
				l.OnAnnotationControl(ret.mCmd, pAction.nSubType);
				break;
			}
			case eActionDelegateType.DONE_ANNOTATION_EXPORT:
				l.OnAnnotationExport(pAction.nSubType);
				break;
			case eActionDelegateType.DONE_ANNOTATION_IMPORT:
				l.OnAnnotationImport(pAction.nSubType);
				break;
			case eActionDelegateType.DONE_ANNOTATION_SAVE_DATA:
			{
				SJDelegate.SsnDoneAnnotationSaveData ret = (SJDelegate.SsnDoneAnnotationSaveData) pAction.pRetData;
				l.OnAnnotationSaveData(ret.pData, ret.nDataSize);
			}
				break;
			case eActionDelegateType.DONE_COMMENT:
			{
				SJDelegate.SsnDoneComment ret = (SJDelegate.SsnDoneComment) pAction.pRetData;
				l.OnShowComment(ret.strComment, ret.left, ret.top, ret.right, ret.bottom);
			}
				break;
			case eActionDelegateType.DONE_HYPERLINK:
			{
				SJDelegate.SsnDoneHyperlink ret = (SJDelegate.SsnDoneHyperlink) pAction.pRetData;
				l.OnShowHyperlink(ret.strText, ret.strHyperlink);
			}
				break;
			// Unknown types are ignored.
			default:
				break;
			}
		}
	}
}
