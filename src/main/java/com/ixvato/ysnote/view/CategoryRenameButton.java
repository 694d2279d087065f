/*
 * Swaps a category's title label for an inline edit field and saves the typed name to the
 * database. The host calls setCategoryRenameListener, then showRenameEdit to open the field
 * pre-filled with the label text. Done or Enter writes the new title and reports it to the
 * listener, and Back or a confirm both return to the label through showTitle. Both child views are
 * found in onFinishInflate, so the inflated layout must hold views with the ids edit and title.
 */
package com.ixvato.ysnote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvato.device.ImeManager;
import com.ixvato.utils.SUtils;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.fragment.OnBackButtonHandleListener;
import com.ixvato.ysnote.database.YNCategory;
import com.ixvato.ysnote.database.YNDatabaseManager;

public class CategoryRenameButton extends FrameLayout {

	/**
	 * The category is only touched when a listener is set, so a non-null listener needs a non-null
	 * category with it.
	 */
	public	void setCategoryRenameListener(CategoryRenameListener l, YNCategory category)
	{
		mListener = l;
		mCategory = category;
	}
	
	public CategoryRenameButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CategoryRenameButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CategoryRenameButton(Context context) {
		this(context, null);
	}
	
	@Override
	protected void onFinishInflate ()
	{
		mCategoryRenameEditText = (EditTextPreIme)findViewById(R.id.edit);
		mCategoryRenameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// The event is null for plain IME actions, so the Enter check guards
						// against it.
						if ((actionId == EditorInfo.IME_ACTION_DONE)||(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
						{
							// With no listener, or an empty entry as judged by
							// SUtils.isEmptyString, nothing is saved but the field still closes,
							// so the old title stays.
							if (mListener != null && SUtils.isEmptyString(v.getText().toString()) == false)
							{
								YNDatabaseManager dbm = YNDatabaseManager.getInstance();
								mCategory.setTitle(v.getText().toString());
								mCategory.updateInDb(dbm.getWritableDatabase());
								// The database is closed right after the single update, once per
								// confirmed rename.
								dbm.closeDatabase();
								mListener.OnCategoryRenameDone(mCategory.getTitle());
							}
							ImeManager.hideForcedIme(v);
							showTitle();
							// Returning true consumes the action so the editor does no default
							// handling of it.
							return true;
						}
						return false;
					}
				});
		
		mCategoryRenameEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
				{
					ImeManager.showForcedIme(v);
				}

				if (mListener != null)
					mListener.OnCategoryRenameFocusChanged(hasFocus);
			}
		});
		
		mCategoryRenameEditText.setOnBackButtonHandleListener(new OnBackButtonHandleListener() {
			
			@Override
			public boolean onBackPressed() {
				showTitle();
				// Returning false lets EditTextPreIme fall through to its default pre-IME handling
				// of the Back key.
				return false;
			}
		});

		mTitleTextView = (TextView)findViewById(R.id.title); 
		super.onFinishInflate();
    }
	
	protected	void	showTitle()
	{
		mTitleTextView.setVisibility(View.VISIBLE);
		mCategoryRenameEditText.setVisibility(View.GONE);
		mCategoryRenameEditText.setText(null);
		// Losing focus here fires the focus listener with false, so the listener hears the end of
		// every edit.
		mCategoryRenameEditText.clearFocus();
	}
	
	public	void	showRenameEdit()
	{
		mTitleTextView.setVisibility(View.GONE);
		mCategoryRenameEditText.setText(mTitleTextView.getText().toString());
		// The caret goes to the end of the copied title.
		mCategoryRenameEditText.setSelection(mCategoryRenameEditText.getText().toString().length());
		mCategoryRenameEditText.setVisibility(View.VISIBLE);
		// Gaining focus fires the focus listener, which forces the soft keyboard up.
		mCategoryRenameEditText.requestFocus();
	}

	public	interface	CategoryRenameListener
	{
		public	void	OnCategoryRenameDone(String titleName);
		public	void	OnCategoryRenameFocusChanged(boolean focused);
	}
	
	protected	CategoryRenameListener	mListener;
	protected	YNCategory	mCategory;
	protected	TextView		mTitleTextView;
	
	protected	EditTextPreIme	mCategoryRenameEditText;
}
