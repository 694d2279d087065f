/*
 * Shows a feedback form with title, contents, name and contact fields. Its send button checks that
 * title and contents are non-empty, then posts all four through NetworkManager.sendFeedback on a
 * background thread. The reply map is read on the UI thread: an "error" key or a result of "fail"
 * shows an error toast and keeps the form, and any other reply shows success and closes the
 * screen.
 */
package com.ixvato.ysnote.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.activitybase.SherlockFragmentActivityBase;
import com.ixvato.ysnote.utils.NetworkManager;

import java.util.HashMap;

public class ToYsnoteActivity extends SherlockFragmentActivityBase implements View.OnClickListener {

	private EditText mEtTitle;
	private EditText mEtContents;
	private EditText mEtName;
	private EditText mEtEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Layout, views and action bar are all set up before super.onCreate is called.
		setContentView(R.layout.activity_toysnote);
		Bundle bundle = getIntent().getExtras();
		initializeView(bundle);
		initializeActionBar(getResources().getString(R.string.to_ysnote),
				R.drawable.ys_bar_more_selector);
		super.onCreate(savedInstanceState);
	}

	private void initializeView(Bundle bundle) {
		mEtTitle = (EditText)findViewById(R.id.etTitle);
		mEtContents = (EditText)findViewById(R.id.etContents);
		mEtName = (EditText)findViewById(R.id.etName);
		mEtEmail = (EditText)findViewById(R.id.etEmail);
		findViewById(R.id.tvSend).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void saveOrLoadProperties(boolean bSave, Bundle bundle) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			bRet = super.onOptionsItemSelected(item);
		}
		return bRet;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu items are inflated, so the action bar home item handled in onOptionsItemSelected
		// is the only action.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.tvSend:
			String title = mEtTitle.getText().toString();
			String contents = mEtContents.getText().toString();
			String name = mEtName.getText().toString();
			String contact = mEtEmail.getText().toString();
			
			// Text is not trimmed, so a title of only spaces passes this check; an empty one shows
			// a toast and nothing is sent.
			if(title.length() == 0 ) {
				Toast.makeText(getApplicationContext(), R.string.title_msg, Toast.LENGTH_LONG).show();
				break;
			}
			
			if(contents.length() == 0 ) {
				Toast.makeText(getApplicationContext(), R.string.contents_msg, Toast.LENGTH_LONG).show();
				break;
			}
			
			// The server is asked on a worker thread, so the screen doesn't wait for it; its answer
			// is handled back on the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					final HashMap<String, Object> resultMap = NetworkManager.sendFeedback(ToYsnoteActivity.this, title, contents, name, contact);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A null reply gives no toast at all and leaves the form open.
							if(resultMap!=null)
							{
								String result = (String)resultMap.get("result");
								// The "error" key is checked first, so a reply carrying it counts
								// as failure whatever "result" says.
								if( resultMap.containsKey("error") || result.equals("fail") ){
									// Returning here without finish keeps the form and its typed
									// text on screen for another attempt.
									resultMap.clear();
									//오류 시 처리
									 Toast.makeText(ToYsnoteActivity.this, R.string.send_error_msg, Toast.LENGTH_SHORT).show();
									 return;
								}
								else{
									Toast.makeText(ToYsnoteActivity.this, R.string.send_success_msg, Toast.LENGTH_SHORT).show();
									// finish is reached only on a successful reply, closing the
									// form after the success toast.
									finish();
								}
								
							}
						}
					});
				}
			}).start();
			break;
		}
	}
	

}
