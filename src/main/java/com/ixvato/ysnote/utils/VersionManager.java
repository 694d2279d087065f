/*
 * Compares the app's installed version name with the version shown on its store listing page,
 * using static state shared by one background task at a time. checkVersion stores the context,
 * listener and progress flag, cancels any running check and starts a new CheckVersionAsyncTask.
 * The task can show a progress dialog, scrapes the page off the main thread, saves whichever
 * versions it got through AppEnvironment and then calls the listener.
 */
package com.ixvato.ysnote.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.AppEnvironment;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class VersionManager {
	
	public interface OnVersionCheckListener 
	{
		public void onCheckFinished();
	}
	
	private static Context mContext;
	private static OnVersionCheckListener mListener;
	private static ProgressDialog mProgressDialog = null;
	private static CheckVersionAsyncTask mChecker = null;
	private static String mCurrentVersion;
	private static String mLatestVersion;
	private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";
	private static boolean mShowProgress;
	
	
	public static void checkVersion(Context context, VersionManager.OnVersionCheckListener listener, boolean showprogress) {
		mContext = context;
		mListener = listener;
		mShowProgress = showprogress;
		
		if(mChecker != null)
		{
			mChecker.cancel(true);
			mChecker = null;
		}
		mChecker = new CheckVersionAsyncTask();
		mChecker.execute();
	}

	/**
	 * Clearing mChecker here is what lets the task's onCancelled dismiss the dialog.
	 */
	public static void cancelCheck()
	{
		if(mChecker != null)
		{
			mChecker.cancel(true);
			mChecker = null;
		}
	}
	
	public static class CheckVersionAsyncTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			if(mProgressDialog != null)
			{
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			if(mContext != null && mShowProgress)
			{
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setMessage(mContext.getText(R.string.check_update));
				mProgressDialog.show();
			}
			// Cleared so that a failed fetch leaves them null and onPostExecute saves nothing
			// stale.
			mLatestVersion = null;
			mCurrentVersion = null;
			
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				PackageManager packageManager = mContext.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
                mCurrentVersion = packageInfo.versionName;
                // The ysnote.store system property can replace the store page prefix; the package
                // name is appended either way.
                String url = System.getProperty("ysnote.store", STORE_URL) + packageInfo.packageName;
				Document doc = Jsoup.connect(url).get();
				// The first element whose itemprop is softwareVersion gives the latest version; if
				// there is none, get(0) throws and the catch leaves mLatestVersion null.
				Elements newVersionElements = doc.getElementsByAttributeValue( "itemprop" , "softwareVersion" );
		        mLatestVersion = newVersionElements.get(0).text();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if(mProgressDialog != null)
			{
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			if(mLatestVersion != null)
				AppEnvironment.setLatestVersion(mContext, mLatestVersion);
			if(mCurrentVersion != null)
				AppEnvironment.setCurrentVersion(mContext, mCurrentVersion);
			
			// Cleared so that a later checkVersion or cancelCheck doesn't cancel this finished
			// task.
			mChecker = null;
			// Called whether or not either version was found.
			mListener.onCheckFinished();
			super.onPostExecute(result);
		}
		
		@Override
		protected void onCancelled() {
			// Once a newer check has started, the dialog is that check's.
			if(mProgressDialog != null && mChecker == null)
			{
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			super.onCancelled();
		}
		
	}
	
	
}
