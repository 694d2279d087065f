package com.ixvato.soffice.sjinterface;

import android.graphics.Bitmap;

import com.ixvato.soffice.sjinterface.impl.SJDelegate;

/**
 * Soffice Listener interfaces.
 */
public interface SOListener {
	/**
	 * Viewer Listener class.
	 */
	public interface ViewerListener {
		/**
		 * Called when a document has been opened.
		 * 
		 * @param openResult
		 *            Result of opening the document.
		 */
		void OnOpenDocument(int openResult);

		/**
		 * Closes Document.
		 */
		void OnCloseDocument();

		/**
		 * Saves Document.
		 */
		void OnSaveDocument();

		/**
		 * Aborts Document.
		 */
		void OnAbortAction();

		/**
		 * Requests the password.
		 */
		void OnRequestPassword();

		/**
		 * Change page.
		 * 
		 * @param currentPage
		 *            The changed new current page.
		 * @param totalPage
		 *            The total pages.
		 */
		void OnPageMove(int currentPage, int totalPage);

		/**
		 * Display bitmap image.
		 * 
		 * @param bitmap Bitmap that viewer drawn.
		 */
		void OnDrawBitmap(Bitmap bitmap);

		/**
		 * Change screen size.
		 * 
		 * @param w
		 *            The width of screen.
		 * @param h
		 *            The height of screen.
		 */
		void OnChangeScreen(int w, int h);

		/**
		 * Set bookmark to certain position.
		 */
		void OnSetBookmark();

		/**
		 * Set text search.
		 * 
		 * @param eSOSearchResult
		 *            Result of the search.
		 */
		void OnSearchWord(int eSOSearchResult);

		/**
		 * Print document.
		 */
		void OnPrintDocument();

		/**
		 * Get thumbnail image.
		 * 
		 * @param bitmap
		 *            Thumbnail bitmap.
		 * @param nPage
		 *            Page number.
		 */
		void OnPageThumbnail(Bitmap bitmap, int nPage);

		/**
		 * result is the nSubType of the matching done action.
		 */
		void OnLoadFile(int result);

		void OnInsertAnnotation(int result);

		void OnAnnotationDocument(int result);

		/**
		 * result comes from nSubType. The info string and bitmap come from the done data.
		 */
		void OnGetDocumentInfo(int result, String documentInfo, Bitmap bitmap);

		void OnAnnotationTypeResult(int result, int eSOAnnotationType);

		void OnAnnotationSave(int saveResult);

		/**
		 * Receives the native status structure directly.
		 */
		void OnAnnotationStatus(SJDelegate.SsnDoneAnnotationStatus ret);

		/**
		 * The first argument is the command from the done data, the second the result from
		 * nSubType.
		 */
		void OnAnnotationControl(int eSOAnnotationControl, int result);

		void OnAnnotationExport(int result);

		void OnAnnotationImport(int result);

		/**
		 * The size comes with the array rather than from its length.
		 */
		void OnAnnotationSaveData(byte[] pData, int nDataSize);

		/**
		 * Edges of the comment's rectangle.
		 */
		void OnShowComment(String strComment, int left, int top, int right, int bottom);
		
		/**
		 * Text shown for the link and its target.
		 */
		void OnShowHyperlink(String strText, String strHyperlink);
	}
}
