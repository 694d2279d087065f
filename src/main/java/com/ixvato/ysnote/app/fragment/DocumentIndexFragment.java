/*
 * Shows a menu of six document-type rows over the screen. A tap on a row saves that type through
 * AppEnvironment.setDocumentIndex and then calls the listener handed to newInstance. A tap on the
 * background pops this fragment's back-stack entry. On start the rows slide down into a stack,
 * each offset by its own height times its index, and on stop they slide back up to the top. close
 * only removes the fragment if it was added to the back stack under the name TAG.
 */
package com.ixvato.ysnote.app.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixvato.types.DocumentType;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.AppEnvironment;

public class DocumentIndexFragment extends SherlockFragment {

	public static final String TAG = "DocumnetMenuFragment";
	


	protected DocumentIndexListener mListener;
	
	private RelativeLayout all, doc, xls, ppt, hwp, pdf;
	
	private OnClickListener menuOnClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A view id outside the six rows saves nothing but still falls through to the listener
			// call below.
			switch (v.getId()) {
			case R.id.all:
				AppEnvironment.setDocumentIndex(getActivity(), DocumentType.ALL_TYPE);
				break;
			case R.id.doc:
				AppEnvironment.setDocumentIndex(getActivity(), DocumentType.DOC_TYPE);
				break;
			case R.id.xls:
				AppEnvironment.setDocumentIndex(getActivity(), DocumentType.XLS_TYPE);
				break;
			case R.id.ppt:
				AppEnvironment.setDocumentIndex(getActivity(), DocumentType.PPT_TYPE);
				break;
			case R.id.hwp:
				AppEnvironment.setDocumentIndex(getActivity(), DocumentType.HWP_TYPE);
				break;
			case R.id.pdf:
				AppEnvironment.setDocumentIndex(getActivity(), DocumentType.PDF_TYPE);
				break;
			default:
				break;
			}
			// This runs after the switch, so the chosen type is already stored when the listener
			// reads it.
			mListener.OnDocumentIndexSelected();
		}
	};
	
	/**
	 * The listener is kept only in a field, not in the arguments bundle.
	 */
	public static DocumentIndexFragment newInstance(DocumentIndexListener l) {
		DocumentIndexFragment f = new DocumentIndexFragment();
		f.mListener = l;
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.view_document_index, container, false);
		
		// Taps on a row are taken by that row's own listener, so this one fires only for the area
		// around the rows.
		v.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close(getActivity());
			}
		});
		
		all = (RelativeLayout) v.findViewById(R.id.all);
		doc = (RelativeLayout) v.findViewById(R.id.doc);
		xls = (RelativeLayout) v.findViewById(R.id.xls);
		ppt = (RelativeLayout) v.findViewById(R.id.ppt);
		hwp = (RelativeLayout) v.findViewById(R.id.hwp);
		pdf = (RelativeLayout) v.findViewById(R.id.pdf);
		
		all.setOnClickListener(menuOnClick);
		xls.setOnClickListener(menuOnClick);
		doc.setOnClickListener(menuOnClick);
		ppt.setOnClickListener(menuOnClick);
		hwp.setOnClickListener(menuOnClick);
		pdf.setOnClickListener(menuOnClick);

		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public void onStart() {
		super.onStart();
		// A single interpolator instance is shared by all six animations. Indices 0 to 5 give the
		// stacking order, so "all" sits on top and "pdf" at the bottom.
		Interpolator interpolator = new DecelerateInterpolator();
		openTranslate(all, 0, interpolator);
		openTranslate(doc, 1, interpolator);
		openTranslate(xls, 2, interpolator);
		openTranslate(ppt, 3, interpolator);
		openTranslate(hwp, 4, interpolator);
		openTranslate(pdf, 5, interpolator);
	}

	@Override
	public void onStop() {
		super.onStop();
		Interpolator interpolator = new DecelerateInterpolator();
		closeTranslate(all, 0, interpolator);
		closeTranslate(doc, 1, interpolator);
		closeTranslate(xls, 2, interpolator);
		closeTranslate(ppt, 3, interpolator);
		closeTranslate(hwp, 4, interpolator);
		closeTranslate(pdf, 5, interpolator);
	}




	public static void close(FragmentActivity activity) {
		activity.getSupportFragmentManager().popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	/**
	 * Places the row at top margin height × idx and animates it from −height × idx back to 0, so
	 * every row starts at the parent's top edge. For example, height 48 and idx 3 give a margin of
	 * 144 and a slide from −144 to 0. This needs a fixed pixel height in the layout params.
	 */
	protected void openTranslate(View v, int idx, Interpolator interpolator) {
		
		LayoutParams params = (LayoutParams) v.getLayoutParams();
		params.setMargins(0, params.height * idx, 0, 0);
		v.setLayoutParams(params);

		TranslateAnimation t = new TranslateAnimation(0, 0, -params.height * idx, 0); 
		t.setInterpolator(interpolator);
		t.setDuration(250);
		// Fill-after keeps the row at its end offset once the 250 ms animation finishes.
		t.setFillAfter(true);
		v.startAnimation(t);
		
	}
	
	/**
	 * This is the reverse of openTranslate. The row keeps its stacked margin but slides from 0 to
	 * −height × idx, so every row ends at the top edge, where fill-after holds it.
	 */
	protected void closeTranslate(View v, int idx, Interpolator interpolator) {
		
		LayoutParams params = (LayoutParams) v.getLayoutParams();
		params.setMargins(0, params.height * idx, 0, 0);
		v.setLayoutParams(params);
		
		TranslateAnimation t = new TranslateAnimation(0, 0, 0, -params.height * idx);
		t.setInterpolator(interpolator);
		t.setDuration(250);
		t.setFillAfter(true);
		v.startAnimation(t);
		
	}
	
	/**
	 * Notified after a row tap, once the selected document type has been saved.
	 */
	public interface DocumentIndexListener {
		void OnDocumentIndexSelected();
	}
	
}
