/*
 * Builds dialogs by numeric id from fragment arguments, so the framework can recreate them after a
 * configuration change. newInstance stores the id, an optional title resource and an optional
 * document title in a Bundle, and onCreateDialog reads them back. A dialog is built only for
 * PROGRESS_DIALOG; any other id returns null.
 */
package com.ixvato.documentmate.app.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ixvato.ysnote.R;

public class AlertDialogFragment extends DialogFragment {

	public static final int PROGRESS_DIALOG = 0;
	public static final int GO_TO_PAGE_DIALOG = 1;

	protected static final String DIALOG_ID_KEY = "dialog";
	protected static final String DIALOG_TITLE_KEY = "title";
	protected static final String DIALOG_TITLE_STRING_KEY = "title_string";

	public static final String PROGRESS_DIALOG_TAG = "progress_dialog";
	public static final String GO_TO_PAGE_DIALOG_TAG = "go_to_page_dialog";




	public static AlertDialogFragment newInstance(final int id, final int title, final String document_title) {
		AlertDialogFragment frag = new AlertDialogFragment();
		Bundle data = new Bundle();
		data.putInt(DIALOG_ID_KEY, id);
		// Zero means no title resource, matching the 0 default read back in onCreateDialog.
		if (title != 0) {
			data.putInt(DIALOG_TITLE_KEY, title);
		}
		// A null or empty document title is left out, so getString returns null and the progress
		// dialog shows no title text.
		if(document_title != null && !document_title.equals("") ){
			data.putString(DIALOG_TITLE_STRING_KEY, document_title);
		}

		frag.setArguments(data);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int id = getArguments().getInt(DIALOG_ID_KEY);
		int title = getArguments().getInt(DIALOG_TITLE_KEY, 0);
		String docTitle = getArguments().getString(DIALOG_TITLE_STRING_KEY);

		switch (id) {
		case PROGRESS_DIALOG:
			final ProgressDialog progress = new ProgressDialog(getActivity());
			progress.setTitle(docTitle);
			progress.setMessage(getActivity().getText(R.string.document_loading_message));
			progress.setIndeterminate(true);
			progress.setCancelable(true);
			progress.setCanceledOnTouchOutside(false);
			// Back cancels the dialog and finishes the hosting Activity; outside touches are
			// ignored, so back is the only way to leave while loading.
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					getActivity().finish();
				}
			});
			return progress;
		default:
			return null;
		}
	}
}
