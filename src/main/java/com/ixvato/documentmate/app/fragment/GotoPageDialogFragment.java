/*
 * Page-jump dialog: the current and total page counts arrive in arguments and are shown as a
 * "current/total" hint. Typed input is limited to 1..total by NumberRangeInputFilter, which calls
 * OnNumberRangeIncorrected to toast the allowed range. The OK button or a keyboard action hands
 * the number to the host Activity through GotoPageInterfaceListener and closes the dialog.
 * onCreateView must run before onActivityCreated, which uses the EditText found there.
 */
package com.ixvato.documentmate.app.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvato.utils.NumberRangeInputFilter;
import com.ixvato.utils.ToastManager;
import com.ixvato.ysnote.R;

public class GotoPageDialogFragment extends DialogFragment implements View.OnClickListener,NumberRangeInputFilter.NumberRangeListener {

	public interface GotoPageInterfaceListener{
		boolean OnGoToPage(int pageIndex);
	}

	protected int mCurrentPage;
	protected int mTotalPage;
	protected EditText mEditText;

	protected static final String CURRENT_PAGE_KEY = "current_page";
	protected static final String TOTAL_PAGE_KEY = "total_page";

	public static GotoPageDialogFragment newInstance( final int current_page, final int total_page ) {
		GotoPageDialogFragment f = new GotoPageDialogFragment();
		Bundle args = new Bundle();
		args.putInt(CURRENT_PAGE_KEY, current_page );
		args.putInt(TOTAL_PAGE_KEY,total_page);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated( savedInstanceState );

		Bundle args = getArguments();
		mCurrentPage = args.getInt(CURRENT_PAGE_KEY);
		mTotalPage = args.getInt(TOTAL_PAGE_KEY);

		// For page 3 of 12 the hint reads "3/12".
		mEditText.setHint(new StringBuilder( Integer.toString(mCurrentPage ) )
			.append("/").append(Integer.toString(mTotalPage )).toString());

		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) {
				// Any editor action, not only Done, submits, and returning true consumes it so the
				// keyboard does not act on it further.
				onClick( v );
				return true;
			}
		});

		// setFilters replaces any filters already on the field, such as a maxLength set in the
		// layout.
		mEditText.setFilters(new InputFilter[]{new NumberRangeInputFilter(1, mTotalPage ,this)});
		mEditText.requestFocus();

		// Together with the focus request above, this makes the keyboard appear as soon as the
		// dialog is shown.
		getDialog().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE );
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setStyle( STYLE_NO_FRAME, R.style.Theme_Sherlock_Dialog);
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View v = inflater.inflate( R.layout.view_document_go_to_dialog, container, false);
		View tv = v.findViewById(R.id.ok);
		tv.setOnClickListener( this );
		mEditText = (EditText)v.findViewById( R.id.edit );
		return v;
	}

	@Override
	public void onClick(View v) {
		// Empty input skips the callback and only dismisses.
		if( !mEditText.getText().toString().equals("") ){

			// A host Activity that does not implement the interface gets no callback, and the
			// dialog still closes.
			if( getActivity() instanceof GotoPageInterfaceListener ){
				GotoPageInterfaceListener l = (GotoPageInterfaceListener)getActivity();

				// The value is passed as typed, on the 1-based scale of the filter's 1..total
				// range, although the parameter is named pageIndex.
				int num = Integer.parseInt( mEditText.getText().toString() );

				if( !l.OnGoToPage( num ) ){
					dismiss();
					return;
				}
				dismiss();
			}
		}

		dismiss();
	}

	@Override
	public void OnNumberRangeIncorrected() {
		// The string resource is formatted with 1 and the total page count as its bounds, e.g. 1
		// and 12.
		String message = getActivity().getString( R.string.document_gotopage_input_filter
				, 1, mTotalPage );

		ToastManager.showToast( getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT );
	}
}
