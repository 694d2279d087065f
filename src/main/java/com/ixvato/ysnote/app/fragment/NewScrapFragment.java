/*
 * Shows a NewScrapMenuView as an overlay whose buttons report to a NewScrapSelectListener.
 * toggleShowAndNewInstance looks the fragment up by TAG: it closes the fragment if found, and
 * otherwise adds a new one with fade animations and a back-stack entry named TAG. A tap on the
 * view and the view's ready-to-close callback both pop that entry. onStart and onStop run the
 * view's open and close animations before calling super.
 */
package com.ixvato.ysnote.app.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.view.NewScrapMenuView;
import com.ixvato.ysnote.view.NewScrapMenuView.NewScrapSelectListener;
import com.ixvato.ysnote.view.NewScrapMenuView.ReadyToCloseListener;

public class NewScrapFragment extends SherlockFragment {
	
	public static final String TAG = "NewScrapFragment";

	protected FragmentActivity mActivity;

	protected NewScrapMenuView mView;

	protected NewScrapSelectListener mListener;
	protected ReadyToCloseListener mCloseListener;
	
	/**
	 * The listener is stored in a field, not in the arguments bundle.
	 */
	protected static NewScrapFragment newInstance(NewScrapSelectListener listener) {
		NewScrapFragment f = new NewScrapFragment();
		f.mListener = listener;
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mView = (NewScrapMenuView) inflater.inflate(R.layout.view_newscrap, container, false);
		
		// A fragment the system recreated has no listener from newInstance; the host then is it.
		if (mListener == null && getActivity() instanceof NewScrapSelectListener)
			mListener = (NewScrapSelectListener) getActivity();
		mView.setClickListenerForEachBtns(mListener);
		
		mView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close(getActivity());
			}
		});

		
		mCloseListener = new ReadyToCloseListener() {
			
			@Override
			public void OnReadyToClose() {
				// Reads mActivity, which is set at the end of onCreateView. That is before the
				// view can raise this callback.
				close(mActivity);
			}
		};

		mView.setCloseListener(mCloseListener);
		
		mActivity = getActivity();
		
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		// The view is opened before super.onStart, and closed before super.onStop.
		mView.open();
		super.onStart();
	}

	@Override
	public void onStop() {
		mView.close();
		super.onStop();
	}

	/**
	 * POP_BACK_STACK_INCLUSIVE removes the entry named TAG and every entry added above it.
	 */
	public static void close(FragmentActivity activity) {
		activity.getSupportFragmentManager().popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	public static void toggleShowAndNewInstance(FragmentActivity activity, int contaierId, NewScrapSelectListener listener) {
    	
    	FragmentManager fm = activity.getSupportFragmentManager();
    	NewScrapFragment f = (NewScrapFragment) fm.findFragmentByTag(NewScrapFragment.TAG);
    	
    	// A fragment found under TAG means the menu is showing, so the toggle hides it.
    	if (f != null) {
    		close(activity);
    	} else {
    		// All four slots use fades, so the pop on close fades out too. replace drops any other
    		// fragment in the container, and the named back-stack entry lets close find it.
    		fm.beginTransaction()
    			.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
    			.replace(contaierId, NewScrapFragment.newInstance(listener), NewScrapFragment.TAG)
    			.addToBackStack(NewScrapFragment.TAG)
    			.commit();
    	}
    	
    }
}
