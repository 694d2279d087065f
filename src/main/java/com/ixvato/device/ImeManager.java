/*
 * Shows and hides the soft keyboard for the focused view of an Activity, or of a dialog when one
 * is given. A Handler posts a delayed show so the request is made after the window can take focus.
 * onResume and onPause are to be called from the Activity's matching callbacks, and onPause drops
 * the pending show and hides the keyboard. The static helpers do the same for a given view without
 * instance state.
 */
package com.ixvato.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * ソフトウェアキーボードの表示/非表示をコントロールするクラス。
 */
public class ImeManager {

	/**
	 * Delay in milliseconds before the posted show task runs, as Handler.postDelayed takes
	 * milliseconds.
	 */
	private final int DELAY_TIME = 300;

	private Activity mActivity;
	private AlertDialog mDialog;

	private InputMethodManager mInputMethodManager;
	private int mInputFlag;

	private Handler mDelayHandler;
	private Runnable mDelayHandleTask;

	/**
	 *  onResumeでソフトウェアキーボードを表示する場合に使用します。
	 *  デフォルト値　false
	 */
	protected boolean SHOW_RESUME_KEYPAD = false;

	public ImeManager(Activity activity){
		this(activity,null);
	}

	public ImeManager(Activity activity, AlertDialog dialog){
		mActivity = activity;
		mDialog = dialog;

		init();
	}

	private void init(){
		// A Handler built without a Looper binds to the constructing thread's looper, so this
		// manager must be created on a thread that has one, normally the UI thread.
		mDelayHandler = new Handler();
		mDelayHandleTask = new Runnable(){
			public void run() {
				showForcedIme();
			}
		};

		mInputMethodManager = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		mInputFlag = InputMethodManager.SHOW_IMPLICIT;
		mInputFlag = 0;
	}

	/**
	 *  ActivityのonPause()時に処理する事。<br>
	 */
	public void onPause(){
		//アプリ立ち上げ後に、メインウインドへフォーカスが来る前にonPauseが発行された場合。<br>
		//onResume()にてPOST予約したキーパッド表示を解除しておく。<br><br>
		if(mDelayHandler.hasMessages(0)){
			mDelayHandler.removeCallbacks(mDelayHandleTask);
		}
		hideForcedIme();
	}

	/**
	 * ActivityのonResume()時に処理する事。<br>
	 */
	public void onResume(){
		if(SHOW_RESUME_KEYPAD){
			//アプリ立ち上げ後にActivityからonResumeが発行される。<br>
			//タイミングによっては、InputMethodManager#showSoftInputがうまく動作しないため<br>
			//ここでは、Handlerへメッセージの登録のみのし、Activityがフォーカスを取れれば、<br>
			//showForcedIme()が処理できるようする。<br>
			mDelayHandler.postDelayed(mDelayHandleTask, DELAY_TIME);
		}
	}

	/**
	 * ソフトウェアキーボードを表示する。
	 */
	public void showForcedIme(){
		//ソフトウェアキーボードのフォーカスを取れる、Viewを取得
		View focusableView = null;

		// With a dialog, focus is looked up in the dialog's window, because its views are not in
		// the Activity's window.
		if(mDialog == null ){
			focusableView = mActivity.getCurrentFocus();
		}else{
			focusableView = mDialog.getCurrentFocus();
		}

		//フォーカスのあるViewがある時のみ、ソフトウェアキーボードを表示
		if ( focusableView != null ) {
			mInputMethodManager.showSoftInput(focusableView , mInputFlag);
		}
	}

	/**
	 * 遅延させてソフトウェアキーボードを表示する。
	 */
	public void showDelayedIme(){
		mDelayHandler.postDelayed(mDelayHandleTask, DELAY_TIME);
	}

	/**
	 * ソフトウェアキーボードを強制的に隠す。
	 */
	public void hideForcedIme(){
		View focusableView = null;
		if(mDialog == null ){
			focusableView = mActivity.getCurrentFocus();
		}else{
			focusableView = mDialog.getCurrentFocus();
		}
		// A view not attached to a window has no token, and hiding needs the token to name the
		// window whose keyboard is closed.
		if ( ( focusableView != null ) && ( focusableView.getWindowToken() != null ) ) {
			mInputMethodManager.hideSoftInputFromWindow( focusableView.getWindowToken() , 0 );
		}
	}

	/**
	 * 指定したViewに対してソフトウェアキーボードを表示する。
	 */
	public static void showForcedIme( View view ){
		InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.showSoftInput(view , InputMethodManager.SHOW_IMPLICIT);
	}


	/**
	 * ソフトウェアキーボードを隠す。
	 */
	public static void hideForcedIme( View view ){
		InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		// HIDE_NOT_ALWAYS leaves the keyboard open when the user forced it open explicitly.
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}


}
