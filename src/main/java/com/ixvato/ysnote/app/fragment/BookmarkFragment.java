/*
 * Shows the saved home page and a drag-sortable list of bookmarks, and passes taps on to a
 * BookmarkListener that the host sets with setOnListener. The adapter loads every bookmark from
 * YNDatabaseManager when it is created. It reloads them in notifyListUpdate, which runs after each
 * drag drop and whenever the app's update notification center calls OnUpdateList. The fragment
 * registers with that center in onCreateView and unregisters in onDestroyView. mListener must be
 * set before the first tap, because every click path calls it directly.
 */
package com.ixvato.ysnote.app.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.AppEnvironment;
import com.ixvato.ysnote.app.AppUpdateListNotiCenter;
import com.ixvato.ysnote.app.YsApplication;
import com.ixvato.ysnote.database.YNBookmark;
import com.ixvato.ysnote.database.YNCategory;
import com.ixvato.ysnote.database.YNDatabaseManager;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.util.ArrayList;

public class BookmarkFragment extends SherlockListFragment implements AppUpdateListNotiCenter.NotifyUpdateListener {

	public static final String TAG = "BookmarkFragment";
			
	protected RelativeLayout mHomeBar;
	protected TextView mHomeTitle;
	protected RelativeLayout mBookmarkBar;
	
	protected BookmarkListener mListener;
	
	protected YNDatabaseManager mDbm = YNDatabaseManager.getInstance();
	/**
	 * A home-bar tap starts home editing and a bookmark-bar tap starts bookmark editing; clicks
	 * from any other view id are ignored.
	 */
	protected View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.layoutHomeBar:
				mListener.OnHomeEditStarted();
				break;
			case R.id.layoutBookmarkBar:
				mListener.OnBookmarkEditStarted();
				break;
			}
		}
	};

	public void setOnListener(BookmarkListener listener) {
		mListener = listener;
	}
	
	
	protected DragSortListView mDslv;
	protected DragSortController mDslvController;
	
	/**
	 * Rows can be dragged only by their btnMover handle, with sorting on and swipe-removal off.
	 * The controller becomes both the float-view manager and the touch listener of dslv, so drags
	 * do nothing until this has run.
	 */
	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.btnMover);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        dslv.setFloatViewManager(controller);
        dslv.setOnTouchListener(controller);
        
        return controller;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_bookmark_list, null);
		
		// bookmark home
		String home = AppEnvironment.getWebHome(getActivity());
		mHomeTitle = (TextView) v.findViewById(R.id.tvHomeTitle);
		// parseHomeInfo splits the stored home string, and element 0 is shown as the title, as
		// updateHome also does.
		mHomeTitle.setText(BrowserFragment.parseHomeInfo(home)[0]);
		mHomeBar = (RelativeLayout) v.findViewById(R.id.layoutHomeBar);
		mHomeBar.setOnClickListener(mClickListener);

		// bookmark list title bar
		mBookmarkBar = (RelativeLayout) v.findViewById(R.id.layoutBookmarkBar);
		mBookmarkBar.setOnClickListener(mClickListener);
		
		// bookmark list
		mDslv = (DragSortListView) v.findViewById(android.R.id.list);
		mDslvController = buildController(mDslv);
		// from and to are list positions. The database order is changed first, and then the
		// adapter reloads from it, so the list always shows the stored order. moveCheckState keeps
		// the checked row on the moved item.
		mDslv.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				YNDatabaseManager db = YNDatabaseManager.getInstance();
				db.updateBookmarkPosition(from, to);
				db.closeDatabase();

				mListAdapter.notifyListUpdate(getActivity());
				
				getListView().moveCheckState(from, to);
			}
		});
		
		// Lets other parts of the app trigger OnUpdateList; this must stay paired with
		// removeNotifyListener in onDestroyView.
		YsApplication.getInstance().getUpdateNotiCenter().registerNotifyListener(this);
		
		return v;
	}

	@Override
	public void onDestroyView() {
		// Detaches the adapter before the list view goes away.
		setListAdapter(null);
		
		YsApplication.getInstance().getUpdateNotiCenter().removeNotifyListener(this);
		
		super.onDestroyView();
	}

	protected BookmarkListAdapter mListAdapter;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The adapter is built only here, so mListAdapter stays null until the activity is
		// created.
		mListAdapter = new BookmarkListAdapter(getActivity());
		setListAdapter(mListAdapter);
	}
	
	
	@Override
	public DragSortListView getListView() {
		return (DragSortListView) super.getListView();
	}
	
	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);

		ListView lv = getListView();
		YNBookmark item = mListAdapter.getItem(lv.getCheckedItemPosition());
		
		mListener.OnSelected(item.getUrl());
	}
	
	@Override
	public void OnUpdateList() {
		mListAdapter.notifyListUpdate(getActivity());
	}
	
	/**
	 * Rereads the stored home so the title matches after it changes elsewhere, for example through
	 * AppEnvironment.setWebHome in BookmarkHomeEditFragment.
	 */
	public void updateHome() {
		String home = AppEnvironment.getWebHome(getActivity());
		mHomeTitle.setText(BrowserFragment.parseHomeInfo(home)[0]);
	}
	
	/**
	 * Builds one row per bookmark. recreateList replaces mItems wholesale, and getItems returns
	 * that same list, not a copy.
	 */
	public class BookmarkListAdapter extends BaseAdapter {
		
		protected ArrayList<YNBookmark> mItems;
		private Object mLock = new Object();
		LayoutInflater mInflater;
		
		public BookmarkListAdapter(Context context) {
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
			// Ids are plain positions, so an item's id changes when it is dragged to a new place.
			return position;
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
			
			ImageView btnMover = (ImageView) convertView.findViewById(R.id.btnMover);
			// The handle is shown on every row, because the controller starts a drag only from
			// btnMover.
			btnMover.setVisibility(View.VISIBLE);
			
			String path = item.getFaviconPath();
			ImageView favicon = (ImageView) convertView.findViewById(R.id.ivFavicon);
			// A null or empty path falls back to the bundled icon; any other path is loaded as a
			// file URI.
			if(path != null && !path.equals("")) {
				Uri uri = Uri.fromFile(new File(path));
				favicon.setImageURI(uri);
			} else {
				favicon.setImageResource(R.drawable.ys_icon_favicon);
			}
			return convertView;
		}
		
		public void notifyListUpdate(Context context) {
			recreateList(context);

			notifyDataSetChanged();
		}
		
		public void remove(YNCategory item) {
			// mLock serializes changes to mItems; notifyDataSetChanged runs after the lock is
			// released.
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
	
	/**
	 * The host receives the two edit-mode starts and the URL of a tapped bookmark.
	 */
	public interface BookmarkListener {
		
		public void OnHomeEditStarted();
		public void OnBookmarkEditStarted();
		public void OnSelected(String url);
	}
}
