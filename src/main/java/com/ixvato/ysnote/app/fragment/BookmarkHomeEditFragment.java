/*
 * Lets the user choose one saved bookmark as the web home page. The list runs in single-choice
 * mode and is loaded from YNDatabaseManager. OK reads the checked position, saves that bookmark's
 * title and URL through AppEnvironment.setWebHome, and calls OnFinished. Cancel calls OnFinished
 * without saving. The listener uses BookmarkEditFragment's listener type and must be set with
 * setListener before either button is tapped.
 */
package com.ixvato.ysnote.app.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.AppEnvironment;
import com.ixvato.ysnote.database.YNBookmark;
import com.ixvato.ysnote.database.YNDatabaseManager;

import java.io.File;
import java.util.ArrayList;

public class BookmarkHomeEditFragment extends SherlockListFragment {

	public static final String TAG = "BookmarkHomekEditFragment";
			
	protected TextView mBtnLeft;
	protected TextView mBtnRight;
	
	protected BookmarkEditFragment.BookmarkEditListener mListener;
	
	public void setListener(BookmarkEditFragment.BookmarkEditListener l) {
		mListener = l;
	}
	
	protected YNDatabaseManager mDbm = YNDatabaseManager.getInstance();
	protected View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btnLeft:
				mListener.OnFinished();
				break;
			case R.id.btnRight:
				// When no row is checked, getCheckedItemPosition returns -1, so the toast is shown
				// and the dialog stays open.
				int position = getListView().getCheckedItemPosition();
				if(position < 0) {
					Toast.makeText(getActivity(), R.string.no_selected_bookmark, Toast.LENGTH_SHORT).show();
				} else {
					YNBookmark bookmark = mListAdapter.getItem(position);
					// makeHomeInfo joins the title and URL into one string; BookmarkFragment later
					// splits it with parseHomeInfo and shows element 0.
					AppEnvironment.setWebHome(getActivity(), BrowserFragment.makeHomeInfo(bookmark.getTitle(), bookmark.getUrl()));
					mListener.OnFinished();
				}
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_bookmark_edit_list, null);
		
		// left
		mBtnLeft = (TextView) v.findViewById(R.id.btnLeft);
		mBtnLeft.setText(getString(R.string.cancel));
		mBtnLeft.setOnClickListener(mClickListener);
		
		// right
		mBtnRight = (TextView) v.findViewById(R.id.btnRight);
		mBtnRight.setText(getString(R.string.ok));
		mBtnRight.setOnClickListener(mClickListener);
		
		return v;
	}
	
	protected BookmarkEditListAdapter mListAdapter;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Single-choice mode keeps at most one row checked, which is what OK relies on when it
		// reads a single checked position.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		mListAdapter = new BookmarkEditListAdapter(getActivity());
		setListAdapter(mListAdapter);
	}
	
	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		// In single-choice mode, checking this row clears the previous one; super is not called,
		// so no other click handling runs.
		getListView().setItemChecked(position, true);
	}

	public class BookmarkEditListAdapter extends BaseAdapter {
		
		protected ArrayList<YNBookmark> mItems;
		private Object mLock = new Object();
		LayoutInflater mInflater;
		
		public BookmarkEditListAdapter(Context context) {
			mInflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			recreateList(context);
		}

		protected void recreateList(Context context) {
			mItems = mDbm.getAllBookmarkLists();
		}
		

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public YNBookmark getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Unlike BookmarkFragment's adapter, ids here are database ids, so they stay the same
			// when the order changes.
			return getItem(position).getId();
		}
		
		public ArrayList<YNBookmark> getItems() {
			return mItems;
		}

		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_bookmark_item, null);
			}
			
			YNBookmark item = getItem(position);
			
			TextView title = (TextView) convertView.findViewById(R.id.tvTitle);
			title.setText(item.getTitle());
			
			String path = item.getFaviconPath();
			ImageView favicon = (ImageView) convertView.findViewById(R.id.ivFavicon);
			if(path != null && !path.equals("")) {
				Uri uri = Uri.fromFile(new File(path));
				favicon.setImageURI(uri);
			} else {
				favicon.setImageResource(R.drawable.ys_icon_favicon);
			}
			
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.btnRadio);
			cb.setVisibility(View.VISIBLE);
			// Recycled rows keep their old checkbox state, so it is reset on every bind from the
			// list's checked positions. A position that was never checked reads as false.
			cb.setChecked(getListView().getCheckedItemPositions().get(position));
			
	    	// The checkbox consumes its own click, so it forwards the click to setItemChecked to
	    	// keep the list selection in step. Each bind replaces the listener, so it always
	    	// captures the row's current position.
	    	cb.setOnClickListener(new View.OnClickListener() {
			    @Override
		        public void onClick(View v) {
			    	getListView().setItemChecked(position, true);
			    	v.requestFocus();
		        }
		    });
			
			return convertView;
		}
		
		public void notifyListUpdate(Context context) {
			recreateList(context);
			
			notifyDataSetChanged();
		}
		
		public void remove(YNBookmark item) {
			synchronized (mLock) {
				mItems.remove(item);
			}
			
			notifyDataSetChanged();
		}

		/**
		 * index must lie between 0 and the current size, or ArrayList throws
		 * IndexOutOfBoundsException.
		 */
		public void insert(YNBookmark item, int index) {
			synchronized (mLock) {
				mItems.add(index, item);
			}
			
			notifyDataSetChanged();
		}
		
	}
	
}
