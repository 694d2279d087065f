/*
 * Lets the user edit saved bookmarks in a list fragment. The adapter loads every bookmark from
 * YNDatabaseManager and shows each row with a checkbox. Checked rows live in the ListView's
 * checked-item positions, which getView and the checkboxes read and toggle. The left button
 * confirms, then deletes the checked bookmarks. Tapping a row opens a dialog to change its title
 * and URL. The right button, and a completed delete, both call the listener's OnFinished, so
 * setListener must be called before either can happen. Each database write opens a writable
 * database and then calls closeDatabase.
 */
package com.ixvato.ysnote.app.fragment;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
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
import com.ixvato.ysnote.app.dialog.BaseDialog;
import com.ixvato.ysnote.app.dialog.BookmarkDialog;
import com.ixvato.ysnote.app.dialog.OnDialogClickListener;
import com.ixvato.ysnote.database.YNBookmark;
import com.ixvato.ysnote.database.YNDatabaseManager;

import java.io.File;
import java.util.ArrayList;

public class BookmarkEditFragment extends SherlockListFragment{
	
	public static final String TAG = "BookmarkEditFragment";
	/**
	 * The host is told through OnFinished when editing ends, either from the right button or after
	 * a delete.
	 */
	public interface BookmarkEditListener{
		public void OnFinished();
	}
	
	/** list adapter */
	protected BookmarkEditListAdapter mListAdapter;
	
	/** database manager */
	protected YNDatabaseManager mDbm = YNDatabaseManager.getInstance();
	
	/** finish callback */
	protected BookmarkEditListener mListener; 
	
	public void setListener(BookmarkEditListener l){
		mListener = l;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both buttons share one listener, which dispatches on the view id.
		View v = inflater.inflate(R.layout.view_bookmark_edit_list, null);
		v.findViewById(R.id.btnLeft).setOnClickListener(mClickListener);
		v.findViewById(R.id.btnRight).setOnClickListener(mClickListener);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built here because it needs the activity as a context; bookmarks are read from the
		// database at construction.
		mListAdapter = new BookmarkEditListAdapter(getActivity());
		setListAdapter(mListAdapter);
	}
	
	protected View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btnLeft: {
				// With no rows checked, only a toast is shown and no confirmation dialog opens.
				if(getCheckedItemCount(getListView()) == 0)
					Toast.makeText(getActivity(), R.string.no_selected_bookmark, Toast.LENGTH_SHORT).show();
				else{
					// The right button of the confirmation runs deleteBookmark; the left button
					// does nothing more.
					BaseDialog dialog = new BaseDialog(getActivity(), getString((R.string.delete_bookmark)), null, null);
					dialog.setOnDialogClickListener(new OnDialogClickListener() {
						
						@Override
						public boolean onClickRightButton() {
							deleteBookmark();
							return true;
						}
						
						@Override
						public boolean onClickLeftButton() {
							return false;
						}
					});
					dialog.show();
				}
			}break;
			// Ends editing with no changes; mListener must already be set.
			case R.id.btnRight: mListener.OnFinished(); break;
			}
		}
	};
	
	private void deleteBookmark(){
		// This array can hold false entries for rows that were checked and then unchecked, so each
		// value is tested. For example, check 1 and 3, then uncheck 1: the keys are {1, 3} and
		// only 3 is deleted.
		SparseBooleanArray array = getListView().getCheckedItemPositions();
		SQLiteDatabase db =  mDbm.getWritableDatabase();
		// Only database rows are deleted, not mItems, so every checked position still points at
		// the same bookmark for the whole loop.
		for(int i = 0 ; i < array.size() ; i++){
			YNBookmark bookmark;
			if(array.get(array.keyAt(i))){
				bookmark = mListAdapter.getItem(array.keyAt(i));
				bookmark.deleteInDb(db);
			}
		}
		// The database is closed once after all deletes; the adapter is not reloaded here, and the
		// host is told via OnFinished.
		mDbm.closeDatabase();
		mListener.OnFinished();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.ListFragment#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	@Override
	public void onListItemClick(ListView listView, View view, final int position, long id) {
		final YNBookmark bookmark = mListAdapter.getItem(position);

		// 북마크 편집 다이얼로그
		final BookmarkDialog dialog = new BookmarkDialog(getActivity(), getString(R.string.bookmark_edit), bookmark.getTitle(), bookmark.getUrl());
		dialog.setOnDialogClickListener(new OnDialogClickListener() {
			@Override
			public boolean onClickRightButton() {
				String title = dialog.getName();
				String url = dialog.getUrl();
				// A null or empty title or URL gets a toast, and the bookmark is left unchanged.
				if(title == null || title.length() == 0 || url == null || url.length() == 0){
					Toast.makeText(getActivity(), R.string.invalid_name_url, Toast.LENGTH_LONG).show();
					return false;
				}else{
					// This bookmark is the same object held in mItems, so notifyDataSetChanged
					// shows the new values without reloading.
					bookmark.setTitle(title);
					bookmark.setUrl(url);
					bookmark.updateInDb(mDbm.getWritableDatabase());
					mDbm.closeDatabase();
					mListAdapter.notifyDataSetChanged();
				}
				return true;
			}
			@Override
			public boolean onClickLeftButton() {
				return false;
			}
		});
		dialog.show();
		// In multiple-choice mode the list has already toggled this row on click; toggling it back
		// keeps an edit tap from changing the delete selection. A position never set reads as
		// unchecked.
		getListView().setItemChecked(position, !getListView().getCheckedItemPositions().get(position));
		super.onListItemClick(listView, view, position, id);
	}
	
	/**
	 * ListView.getCheckedItemCount exists only from Honeycomb on; older devices count by testing
	 * isItemChecked on every row.
	 */
	private int getCheckedItemCount(ListView listView){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			return listView.getCheckedItemCount();
		else{
			int count = 0;
			for(int i = 0 ; i < listView.getCount() ; i++){
				if(listView.isItemChecked(i))
					count ++;
			}
			return count;
		}
	}
	
	/**
	 * Bookmark list adapter
	 */
	public class BookmarkEditListAdapter extends BaseAdapter{
		
		LayoutInflater mInflater;
		protected ArrayList<YNBookmark> mItems;
		/**
		 * Used only by remove and insert; other reads of mItems do not take this lock.
		 */
		private Object mLock = new Object();
		
		// constructor
		public BookmarkEditListAdapter(final Context context) {
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			recreateList(context);
		}

		protected void recreateList(Context context){
			// Replaces the whole list with a fresh read from the database.
			mItems = mDbm.getAllBookmarkLists();
		}
		
		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			return mItems.size();
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public YNBookmark getItem(int position) {
			return mItems.get(position);
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			// The row id is the bookmark's database id.
			return getItem(position).getId();
		}
		
		public ArrayList<YNBookmark> getItems(){
			return mItems;
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if(convertView == null)
				convertView = mInflater.inflate(R.layout.row_bookmark_item, null);

			YNBookmark item = getItem(position);

			// 타이블
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			tvTitle.setText(item.getTitle());

			// 파비콘
			String path = item.getFaviconPath();
			ImageView favicon = (ImageView) convertView.findViewById(R.id.ivFavicon);
			// A null or empty favicon path uses the default icon; otherwise the image is loaded
			// from the file through a file URI.
			if(path == null || path.equals("")){
				favicon.setImageResource(R.drawable.ys_icon_favicon);
			}else{
				Uri uri = Uri.fromFile(new File(path));
				favicon.setImageURI(uri);
			}
			
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.btnCheck);
			cb.setVisibility(View.VISIBLE);
			// The checked state comes from the ListView rather than the row view, so a recycled
			// row shows the state of its new position. Positions never set read as unchecked.
			cb.setChecked(getListView().getCheckedItemPositions().get(position));
			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles the ListView's record for this position, which is what
					// deleteBookmark and getCheckedItemCount read.
					getListView().setItemChecked(position, !getListView().getCheckedItemPositions().get(position));
					v.requestFocus();
				}
			});
		
			return convertView;
		}
		
		/**
		 * Reloads from the database first, then redraws.
		 */
		public void notifyListUpdate(Context context){
			recreateList(context);
			notifyDataSetChanged();
		}

		/**
		 * 리스트 어뎁터에서 지운다.
		 * @param item
		 */
		public void remove(YNBookmark item){
			synchronized(mLock){
				mItems.remove(item);
			}
			notifyDataSetChanged();
		}

		/**
		 * index must be between 0 and the current size, as ArrayList.add requires.
		 */
		public void insert(YNBookmark item, int index){
			synchronized (mLock) {
				mItems.add(index, item);
			}
			notifyDataSetChanged();
		}
	}
}
