package com.ixvato.ysnote.utils;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.InAppBilling;
import com.ixvato.ysnote.app.AppEnvironment;

/**
 * Decides whether a save may go ahead. The listener gets 1 while the device has free uses left
 * (AppEnvironment.FREE_TRIAL_COUNT, as counted by the server; the caller counts the use), 2 when
 * the full version is bought, and 0 otherwise, also when the server can't be reached.
 */
public class PurchaseManager {

	public interface onPurchaseListener {
		public void onFinishedPurchase(int enable);
	}

	private static final int BLOCKED = 0;
	private static final int FREE_TRIAL = 1;
	private static final int PURCHASED = 2;

	private Activity mActivity;
	private onPurchaseListener mListener;

	public PurchaseManager(Activity activity) {
		mActivity = activity;
	}

	public void createInstance(onPurchaseListener listener) {
		mListener = listener;
	}

	/**
	 * Asks the server on a worker thread and answers the listener on the UI thread.
	 */
	public void processPurchase() {
		final String deviceId = AppEnvironment.getDeviceId(mActivity);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int enable;
				try {
					enable = NetworkManager.getSaveCount(deviceId) < AppEnvironment.FREE_TRIAL_COUNT ? FREE_TRIAL : BLOCKED;
				} catch (Exception e) {
					enable = BLOCKED;
				}
				if (enable == BLOCKED && InAppBilling.isPaid())
					enable = PURCHASED;
				final int result = enable;
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mListener != null)
							mListener.onFinishedPurchase(result);
					}
				});
			}
		}).start();
	}

	/**
	 * The billing stand-in starts no screen, so no result is ever its own.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void destoryInstance() {
		mListener = null;
	}
}
