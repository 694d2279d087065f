/*
 * Shows a drag-sortable category list in which two fixed header rows (the default category and a
 * view-all entry) sit above adapter rows loaded from the database, followed by add, edit and
 * settings footer rows. onActivityCreated must build the headers before the adapter, because the
 * adapter's recreateList swaps each header's category for the freshly loaded object and then
 * strips those objects from its own rows. Header and footer views are kept in lists so
 * onDestroyView can detach them. The fragment registers with the application's update center, so
 * adding a category or any other notified change reruns the count refresh and list rebuild.
 * Selections and edit requests go out through OnSelectedListener.
 */
package com.ixvato.ysnote.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.ixvato.utils.SLog;
import com.ixvato.utils.SUtils;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.AppEnvironment;
import com.ixvato.ysnote.app.AppUpdateListNotiCenter;
import com.ixvato.ysnote.app.YsApplication;
import com.ixvato.ysnote.app.activity.MoreActivity;
import com.ixvato.ysnote.app.dialog.EditTextDialog;
import com.ixvato.ysnote.app.dialog.OnDialogClickListener;
import com.ixvato.ysnote.database.YNCategory;
import com.ixvato.ysnote.database.YNDatabaseManager;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Locale;

public class CategoryListFragment extends SherlockListFragment implements
		AppUpdateListNotiCenter.NotifyUpdateListener {
	public static final String TAG = CategoryListFragment.class.getSimpleName();

	public interface OnSelectedListener {
		public void OnRequestSlidingMenuEnable(boolean show);

		public void OnCategorySelected(int categorId, String title);

		public void OnCategoryTitleRenamed(int categoryId, String newTitle);

		public void OnCategoryEditStarted();
	}

	protected OnSelectedListener mSelectedListener;

	public void setOnSelectedListener(OnSelectedListener listener) {
		mSelectedListener = listener;
	}

	protected YNDatabaseManager mDbm = YNDatabaseManager.getInstance();

	/**
	 * Order matches the list's header rows: index 0 is the default category and index 1 is
	 * view-all. List positions below this size are headers, so adapter indices are always offset
	 * by it.
	 */
	protected ArrayList<HeaderViewsInfo> mHeaderViews = new ArrayList<HeaderViewsInfo>();
	protected ArrayList<View> mFooterViews = new ArrayList<View>();
	
	protected DragSortController mDslvController;
	protected ImageView mIvNewTag;

	/**
	 * Dragging can start only from the row child with id button, and swipe removal is off, so rows
	 * can be reordered but never removed this way.
	 */
	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.button);
		controller.setRemoveEnabled(false);
		controller.setSortEnabled(true);
		return controller;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DragSortListView v = (DragSortListView) inflater.inflate(
				R.layout.view_category_list, null);

		mDslvController = buildController(v);
		v.setFloatViewManager(mDslvController);
		v.setOnTouchListener(mDslvController);
		v.setDragEnabled(true);
		// from and to are adapter row indices without headers. They are shifted by the header
		// count to index the combined list from getItemsContainedHeaders; with two headers, a drag
		// from row 0 to row 2 updates positions 2 and 4. The database is written first, then the
		// adapter reloads from it, then the checked position is moved so the selection follows the
		// dragged row.
		v.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				ArrayList<YNCategory> itemsContainedHeaders = mListAdapter
						.getItemsContainedHeaders();

				YNDatabaseManager db = YNDatabaseManager.getInstance();
				db.updateCategoryPosition(itemsContainedHeaders,
						mHeaderViews.size() + from, mHeaderViews.size() + to);
				db.closeDatabase();
				mListAdapter.notifyListUpdate(getActivity());

				getListView().moveCheckState(mHeaderViews.size() + from,
						mHeaderViews.size() + to);

				SLog.d("CategoryListFragment - Selectec item is %d",
						getListView().getCheckedItemPosition());
			};
		});
		
		// Paired with removeNotifyListener in onDestroyView, so only a live view receives
		// OnUpdateList.
		YsApplication.getInstance().getUpdateNotiCenter().registerNotifyListener(this);
		
		return v;
	}

	@Override
	public void onDestroyView() {
		// Clearing both lists keeps mHeaderViews in step with the header rows of a recreated view
		// when onActivityCreated runs again; otherwise header indices would point at stale
		// entries.
		for (HeaderViewsInfo info : mHeaderViews) {
			getListView().removeHeaderView((View) info.mContainer);
		}
		mHeaderViews.clear();
		
		for (View view : mFooterViews) {
			getListView().removeFooterView(view);
		}
		mFooterViews.clear();
		
		setListAdapter(null);
		
		YsApplication.getInstance().getUpdateNotiCenter().removeNotifyListener(this);
		
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Headers must exist before the adapter is constructed, since recreateList reads
		// mHeaderViews to drop header categories from the rows; initializeSelectedState needs both
		// in place.
		initializeHeaders();
		initializeFooters();
		// create our list and custom adapter
		mListAdapter = new CategoryListAdapter(getActivity());
		setListAdapter(mListAdapter);
		initializeSelectedState();
	}

	@Override
	public DragSortListView getListView() {
		return (DragSortListView) super.getListView();
	}

	protected CategoryListAdapter mListAdapter;

	/**
	 * Returns true only for a non-empty title that no adapter row already uses; empty or duplicate
	 * names show a toast and return false. The add dialog's right-button handler returns this
	 * result.
	 */
	protected boolean addNewCategory(String newComer) {
		boolean added = false;
		if (!SUtils.isEmptyString(newComer)) {
			boolean exist = mListAdapter.findCategory(newComer);
			if (!exist) {
				YNCategory category = new YNCategory();
				category.setTitle(newComer);
				//add to the last of list
				category.setPosition(mListAdapter.getCount()
						+ getListView().getHeaderViewsCount());
				category.insertIntoDb(mDbm.getWritableDatabase());
				mDbm.closeDatabase();

				// The adapter is not touched here; the update center calls back OnUpdateList,
				// which refreshes the counts and reloads the rows from the database.
				YsApplication.getInstance().getUpdateNotiCenter().notifyUpdateList(); 

				added = true;
			} else {
				Toast.makeText(getActivity(), R.string.category_exist, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getActivity(), R.string.category_name, Toast.LENGTH_SHORT).show();
		}
		return added;
	}
	
	/**
	 * Binds a header row to its category and to its count and title views. mCount is read once at
	 * construction, while updateHeaders writes fresh counts straight to mCountView.
	 */
	class HeaderViewsInfo {
		YNCategory mCategory;
		int mCount;
		Checkable mContainer;
		TextView mCountView;
		TextView mTitleView;

		HeaderViewsInfo(YNCategory category, Checkable ct, TextView cv,
				TextView tv) {
			mCategory = category;
			mCount = YNDatabaseManager.getInstance().getScrapCount(
					mCategory.getId());
			mContainer = ct;
			mCountView = cv;
			mTitleView = tv;
		}
	}

	/**
	 * Holds only non-header categories, in the order getCategoryLists returns them; item ids are
	 * simply positions.
	 */
	public class CategoryListAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		private Object mLock = new Object();
		protected ArrayList<YNCategory> mItems;

		public CategoryListAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			recreateList(context);
		}

		/**
		 * Each header is first pointed at the newly loaded object with the same id, so the later
		 * remove finds that exact instance in mItems, whether or not YNCategory defines equality
		 * by id.
		 */
		protected void recreateList(Context context) {			
			mItems = mDbm.getCategoryLists();
			
			for(HeaderViewsInfo info : mHeaderViews) {
				for(YNCategory item : mItems) {
					if(info.mCategory.getId() == item.getId()) {
						info.mCategory = item;
					}
				}
			}
			
			for(HeaderViewsInfo info : mHeaderViews) {
				mItems.remove(info.mCategory);
			}
		}

		public boolean findCategory(String title) {
			if (!SUtils.isEmptyString(title)) {
				for (YNCategory item : mItems) {
					if (title.equals(item.getTitle()))
						return true;
				}
				return false;
			}
			return false;
		}
		
		/**
		 * Returns an index among adapter rows, without the header offset. Throws when no row has
		 * the id, such as a saved id that is no longer in the database.
		 */
		public int findCategoryPosition(int categoryId) {
			int size = mItems.size();
			for(int i = 0; i < size; i++) {
				if(mItems.get(i).getId() == categoryId) {
					return i;
				}
			}
			
			throw new IllegalStateException("Please check CategoryList state - findCategoryPosition");
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public YNCategory getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Headers come first, in header order, then the rows, so index i here matches list
		 * position i; the drop listener passes this list to updateCategoryPosition.
		 */
		public ArrayList<YNCategory> getItemsContainedHeaders() {
			ArrayList<YNCategory> newList = new ArrayList<YNCategory>();
			for (HeaderViewsInfo info : mHeaderViews) {
				newList.add(info.mCategory);
			}

			newList.addAll(mItems);

			return newList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view;

			if (convertView == null) {
				view = mInflater.inflate(R.layout.row_category_item, null);
			} else {
				view = convertView;
			}

			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(getItem(position).getTitle());

			// The count is queried from the database on every bind of a row.
			int count = mDbm.getScrapCount(getItem(position).getId());
			String countText = getFormattedScrapCount(count);
			TextView countTextView = (TextView) view.findViewById(R.id.count);
			countTextView.setText(countText);

			return view;
		}

		public void notifyListUpdate(Context context) {
			recreateList(context);
			this.notifyDataSetChanged();
		}

		/**
		 * The list change is guarded by mLock; notifyDataSetChanged runs outside the lock.
		 */
		public void remove(YNCategory item) {
			synchronized (mLock) {
				mItems.remove(item);
			}
			this.notifyDataSetChanged();
		}

		public void insert(YNCategory item, int index) {
			synchronized (mLock) {
				mItems.add(index, item);
			}
			this.notifyDataSetChanged();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position,
			long id) {
		super.onListItemClick(l, v, position, id);

		// Starts from the default category, but both branches below overwrite the id and title.
		int newId = (int) YNDatabaseManager.getDefaultCategoryId();
		String title = mDbm.getCategoryTitle(newId);

		// position counts header rows, so positions below the header count pick a header, and the
		// header's title comes from its view.
		if(position < mHeaderViews.size()) {
			newId = mHeaderViews.get(position).mCategory.getId();
			title = mHeaderViews.get(position).mTitleView.getText().toString();
		} else {
			ListView lv = getListView();
			// Uses the list's checked row minus the header count to index the adapter; a checked
			// position of 4 with two headers reads adapter row 2.
			YNCategory item = mListAdapter.getItem(lv.getCheckedItemPosition() - lv.getHeaderViewsCount());
			
			newId = item.getId();
			title = item.getTitle();
		}

		// Persisted so initializeSelectedState can restore the choice when the view is rebuilt.
		AppEnvironment.setCategoryId(getActivity(), newId);

		mSelectedListener.OnCategorySelected(newId, title);
	}

	/**
	 * Both the default and view-all ids must be present in getCategoryLists, because
	 * HeaderViewsInfo reads the category's id in its constructor. Header layout roots are cast to
	 * Checkable, so the list can show them as checked.
	 */
	protected void initializeHeaders() {
		ArrayList<YNCategory> items = YNDatabaseManager.getInstance()
				.getCategoryLists();
		YNCategory defaultCategory = null;
		YNCategory viewAllCategory = null;
		for (YNCategory item : items) {
			if (item.getId() == YNDatabaseManager.getDefaultCategoryId()) {
				defaultCategory = item;
			}
			if (item.getId() == YNDatabaseManager.getViewAllScrapId()) {
				viewAllCategory = item;
			}
		}

		View inboxView = getActivity().getLayoutInflater().inflate(
				R.layout.row_category_item_header, null);
		getListView().addHeaderView(inboxView, null, true);
		mHeaderViews.add(new HeaderViewsInfo(defaultCategory,
				(Checkable) inboxView,
				(TextView) inboxView.findViewById(R.id.count),
				(TextView) inboxView.findViewById(R.id.title)));

		View viewAllView = getActivity().getLayoutInflater().inflate(
				R.layout.row_category_item_header, null);
		viewAllView
				.setBackgroundResource(R.drawable.category_header_viewall_bg_selector);
		((TextView) viewAllView.findViewById(R.id.title))
				.setText(R.string.category_list_all);

		getListView().addHeaderView(viewAllView, null, true);

		mHeaderViews.add(new HeaderViewsInfo(viewAllCategory,
				(Checkable) viewAllView,
				(TextView) viewAllView.findViewById(R.id.count),
				(TextView) viewAllView.findViewById(R.id.title)));

		// Fills both header counts right after the rows are added.
		updateHeaders();
	}

	/**
	 * Adds three footers in order (add, edit and settings) and records them so onDestroyView can
	 * remove them.
	 */
	protected void initializeFooters() {

		// add footer
		View footerAddView = getActivity().getLayoutInflater().inflate(
				R.layout.row_category_add_footer, null);
		getListView().addFooterView(footerAddView);
		View addView = footerAddView.findViewById(R.id.add);
		addView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				final EditTextDialog dialog = new EditTextDialog(
						getActivity(), getString(R.string.category_name), AppEnvironment.MAX_LENGTH_CATEGORY_NAME);

				OnDialogClickListener l = new OnDialogClickListener() {

					@Override
					public boolean onClickRightButton() {

						return addNewCategory(dialog.getString());
					}

					@Override
					public boolean onClickLeftButton() {
						return true;
					}
				};
				dialog.setOnDialogClickListener(l);
				dialog.show();
			}
		});

		View footerEditView = getActivity().getLayoutInflater().inflate(
				R.layout.row_category_edit_footer, null);
		getListView().addFooterView(footerEditView);

		View editView = footerEditView.findViewById(R.id.edit);
		editView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Editing starts only when at least one non-header category exists; otherwise a
				// toast is shown.
				if(mListAdapter.getCount() > 0) {
					mSelectedListener.OnCategoryEditStarted();
				} else {
					Toast.makeText(getActivity(), R.string.category_not_exist, Toast.LENGTH_SHORT).show();
				}
			}
		});

		// add footer
		View footerSettingsView = getActivity().getLayoutInflater().inflate(
				R.layout.row_category_settings_footer, null);
		
		// Kept so updateNewTag can show or hide the marker, which requires this method to have run
		// first.
		mIvNewTag = (ImageView) footerSettingsView.findViewById(R.id.ivNewTag);
		
		getListView().addFooterView(footerSettingsView);
		footerSettingsView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
								
				Intent intent = new Intent(getActivity(), MoreActivity.class);
				startActivity(intent);
			}
		});

		mFooterViews.add(footerAddView);
		mFooterViews.add(footerEditView);
		mFooterViews.add(footerSettingsView);
	}

	/**
	 * Looks among the headers first, where the index is already the list position. Otherwise it
	 * uses the adapter index plus the header count; adapter row 3 with two headers becomes
	 * position 5. findCategoryPosition throws if the saved id matches nothing.
	 */
	protected void initializeSelectedState() {
		int savedCategoryId = AppEnvironment.getCategoryId(getActivity());
		int targetIndex = -1;

		for (int i = 0; i < mHeaderViews.size(); i++) {
			if (mHeaderViews.get(i).mCategory.getId() == savedCategoryId) {
				targetIndex = i;
				break;
			}
		}

		if (targetIndex < 0) {
			// find it again, and select it
			targetIndex = mListAdapter.findCategoryPosition(savedCategoryId);
			targetIndex += getListView().getHeaderViewsCount();
		}

		getListView().setItemChecked(targetIndex, true);
		getListView().smoothScrollToPosition(targetIndex);
	}

	public void updateHeaders() {
		for (HeaderViewsInfo vi : mHeaderViews) {
			String count = getFormattedScrapCount(mDbm
					.getScrapCount(vi.mCategory.getId()));
			vi.mCountView.setText(count);
		}
	}

	public String getFormattedScrapCount(int count) {
		// Locale.US keeps the digits ASCII whatever the device locale.
		return String.format(Locale.US, "%d", count);
	}

	/**
	 * The marker is hidden only when the current version equals the latest version and the read
	 * notice index equals the latest notice index; any difference shows it.
	 */
	public void updateNewTag() {
		boolean isNew;

		Context context = getActivity();
		if (AppEnvironment.getCurrentVersion(context).equals(
				AppEnvironment.getLatestVersion(context))
				&& AppEnvironment.getReadNoticeIndex(context) == AppEnvironment.getLatestNoticeIndex(context)) {
			isNew = false;
		} else {
			isNew = true;
		}
		
		mIvNewTag.setVisibility(isNew ? View.VISIBLE : View.GONE);
	}

	@Override
	public void OnUpdateList() {
		updateHeaders();
		mListAdapter.notifyListUpdate(getActivity());
	}
}
