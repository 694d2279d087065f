package com.ixvato.ysnote.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.view.MenuItem;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.activitybase.SherlockFragmentActivityBase;
import com.ixvato.ysnote.utils.NetworkManager;

import java.util.Locale;

public class NoticeActivity extends SherlockFragmentActivityBase implements View.OnClickListener {

	private ProgressDialog mProgressDialog;
	private WebView mWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_notice);

		Bundle extras = getIntent().getExtras();
		initializeView(extras);
		initializeActionBar(getResources().getString(R.string.notice), R.drawable.ys_bar_more_selector);
		
		String url = NetworkManager.getServerUrl() + "/notice.php";
		
		Locale locale = Locale.getDefault();
		
		if(locale.getLanguage().equals(Locale.KOREAN.getLanguage()))
			url += "?lang=ko";
		else
			url += "?lang=en";
		// The page is requested before super.onCreate runs, once initializeView has attached the
		// client that drives the progress dialog.
		mWebView.loadUrl(url);
		
		super.onCreate(savedInstanceState);
	}

	private void initializeView(Bundle extras) {
		
		mWebView = (WebView) findViewById(R.id.webView);
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(mWebViewClient);
		
		// Set Progress Dialog
		mProgressDialog = new ProgressDialog(NoticeActivity.this);

	}

	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// check if this url regards with youtube
			if(url.startsWith("http://youtu.be")){
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);

				return true;
			}
			
		    return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mProgressDialog.setMessage("Loading...");
			// Every page start, including redirects and followed links, shows the dialog again,
			// and it closes on finish or on error.
			mProgressDialog.show();
			
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mProgressDialog.dismiss();
			
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// On a load error the dialog is dismissed, so the user is not left with a spinner that
			// never closes.
			mProgressDialog.dismiss();
			
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}; 
	
	@Override
	protected void onDestroy() {
		// A page still loading leaves the dialog showing; it goes with the screen.
		mProgressDialog.dismiss();
		super.onDestroy();
	}
	
	@Override
	protected void saveOrLoadProperties(boolean isSave, Bundle bundle) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isProcessed = true;
		switch (item.getItemId()) {
		case android.R.id.home: {
			finish();
			break;
		}
		default:
			isProcessed = super.onOptionsItemSelected(item);
			break;
		}
		
		return isProcessed;
	}

	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	};
}
