/*
 * Gives every ViewerListener callback an empty body, so a subclass can override only the callbacks
 * it needs and ignore the rest. SOInterface.actionDelegate calls these methods when the engine
 * reports a finished action for the handle the listener was registered on.
 */
package com.ixvato.soffice.sjinterface;

import android.graphics.Bitmap;

import com.ixvato.soffice.sjinterface.impl.SJDelegate;

/**
 * Stub class for listener.
 */
public class SOListenerStub implements SOListener.ViewerListener {

	/**
	 * openResult is the nSubType that the engine sends with DONE_OPEN_DOCUMENT.
	 */
	@Override
	public void OnOpenDocument(int openResult) {
	}

	@Override
	public void OnCloseDocument() {
	}

	@Override
	public void OnSaveDocument() {
	}

	@Override
	public void OnAbortAction() {
	}

	@Override
	public void OnRequestPassword() {
	}

	@Override
	public void OnPageMove(int currentPage, int totalPage) {
	}

	@Override
	public void OnDrawBitmap(Bitmap bitmap) {
	}

	@Override
	public void OnChangeScreen(int w, int h) {
	}

	@Override
	public void OnSetBookmark() {
	}

	@Override
	public void OnSearchWord(int eSOSearchResult) {
	}

	@Override
	public void OnPrintDocument() {
	}

	@Override
	public void OnPageThumbnail(Bitmap bitmap, int nPage) {
	}

	@Override
	public void OnLoadFile(int result) {
	}

	@Override
	public void OnInsertAnnotation(int result) {
	}

	@Override
	public void OnAnnotationDocument(int result) {
	}

	@Override
	public void OnGetDocumentInfo(int result, String documentInfo, Bitmap bitmap) {
	}

	@Override
	public void OnAnnotationTypeResult(int result, int eSOAnnotationType) {
	}

	@Override
	public void OnAnnotationSave(int saveResult) {
	}

	@Override
	public void OnAnnotationStatus(SJDelegate.SsnDoneAnnotationStatus ret) {
	}

	/**
	 * actionDelegate passes the command from the result data first and the engine's nSubType
	 * result second.
	 */
	@Override
	public void OnAnnotationControl(int eSOAnnotationControl, int result) {
	}

	@Override
	public void OnAnnotationExport(int result) {
	}

	@Override
	public void OnAnnotationImport(int result) {
	}

	/**
	 * nDataSize is passed separately from the array, so overrides should read that many bytes
	 * rather than relying on pData.length.
	 */
	@Override
	public void OnAnnotationSaveData(byte[] pData, int nDataSize) {
	}

	@Override
	public void OnShowComment(String strComment, int left, int top, int right,
			int bottom) {
	}

	@Override
	public void OnShowHyperlink(String strText, String strHyperlink) {
	}

}
