package com.ixvato.ysnote.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.activitybase.SherlockFragmentActivityBase;
import com.ixvato.ysnote.app.fragment.DocumentFragment;
import com.ixvato.ysnote.app.fragment.DocumentIndexFragment;

/**
 * Picks a document for a new scrap. DocumentFragment lists the documents and finishes this
 * activity with the chosen path; DocumentIndexFragment filters them by type.
 */
public class DocumentActivity extends SherlockFragmentActivityBase implements DocumentIndexFragment.DocumentIndexListener {

	protected DocumentFragment mDocumentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_document);

		FragmentManager fm = getSupportFragmentManager();
		if (savedInstanceState == null) {
			mDocumentFragment = DocumentFragment.newInstance(getIntent().getIntExtra("document_selected", 0));
			fm.beginTransaction().replace(R.id.containerDocument, mDocumentFragment).commit();
		} else {
			mDocumentFragment = (DocumentFragment) fm.findFragmentById(R.id.containerDocument);
			// A restored type menu has lost its listener.
			DocumentIndexFragment.close(this);
		}

		initializeActionBar(getResources().getString(R.string.newscrap_document), R.drawable.ys_bar_home_selector);
	}

	@Override
	protected void saveOrLoadProperties(boolean bSave, Bundle bundle) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_document, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.document_index:
			// The type menu opens and closes like a toggle.
			if (getSupportFragmentManager().findFragmentByTag(DocumentIndexFragment.TAG) != null) {
				DocumentIndexFragment.close(this);
			} else {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.containerDocumentIndex, DocumentIndexFragment.newInstance(this), DocumentIndexFragment.TAG)
						.addToBackStack(DocumentIndexFragment.TAG).commit();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void OnDocumentIndexSelected() {
		mDocumentFragment.replaceDocumentList();
		DocumentIndexFragment.close(this);
	}
}
