/*
 * Shows the note categories the user may edit as a checkable list, so they can be renamed or
 * deleted. The adapter loads categories from the database manager, leaves out the default and
 * view-all entries, and draws each row with its title, its scrap count and a checkbox that mirrors
 * the list view's checked positions. Tapping a row opens a rename dialog and also toggles that
 * row's check. The delete button asks whether to delete only the categories or their scraps too,
 * then deletes every checked row. After a deletion or a cancel, the fragment calls its close
 * listener, and renames or a removed current category are reported through the selected listener;
 * both are called without null checks.
 */
package com.ixvato.ysnote.app.fragment;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.ixvato.utils.SUtils;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.AppEnvironment;
import com.ixvato.ysnote.app.YsApplication;
import com.ixvato.ysnote.app.dialog.BaseDialog;
import com.ixvato.ysnote.app.dialog.EditTextDialog;
import com.ixvato.ysnote.app.dialog.OnDialogClickListener;
import com.ixvato.ysnote.database.YNCategory;
import com.ixvato.ysnote.database.YNDatabaseManager;

import java.util.ArrayList;
import java.util.Locale;

public class CategoryEditListFragment extends SherlockListFragment {
	public final static String TAG = "CategoryEditListFragment";

	/**
	 * Shared database manager: each write operation here takes a writable database from it and
	 * calls closeDatabase when finished.
	 */
	protected YNDatabaseManager mDbm = YNDatabaseManager.getInstance();

	public interface RequetCloseListener {
		public void OnRequestClose();
	}

	protected CategoryListAdapter mListAdapter;
	protected RequetCloseListener mListener;
	protected CategoryListFragment.OnSelectedListener mSelectedListener;

	public void setRequestCloseListener(RequetCloseListener l) {
		this.mListener = l;
	}

	public void setOnSelectedListener(CategoryListFragment.OnSelectedListener listener) {
		this.mSelectedListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_category_edit_list, null);

		View.OnClickListener cl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.delete:
					// Deletion is offered only when at least one row is checked; otherwise a toast
					// says no category is selected.
					if (getCheckedItemCount(getListView()) == 0)
						Toast.makeText(getActivity(), R.string.no_selected_category, Toast.LENGTH_SHORT).show();
					else
						deleteMsg();
					break;

				case R.id.cancel:
					mListener.OnRequestClose();
					break;

				default:
					break;
				}
			}
		};

		v.findViewById(R.id.delete).setOnClickListener(cl);
		v.findViewById(R.id.cancel).setOnClickListener(cl);
		return v;
	}

	/**
	 * On Honeycomb and newer the list view counts checked rows itself; older platforms scan every
	 * position, so 5 rows with 2 checked give 2 either way.
	 */
	private int getCheckedItemCount(ListView listView) {
		int count;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			count = listView.getCheckedItemCount();
		} else {
			count = 0;
			for (int i = 0; i < listView.getCount(); i++) {
				if (listView.isItemChecked(i))
					count++;
			}
		}

		return count;
	}

	/**
	 * The right button deletes the checked categories together with their scraps (cascade true);
	 * the left button deletes only the categories and then shows a toast.
	 */
	private void deleteMsg() {
		BaseDialog dialog = new BaseDialog(getActivity(), getString(R.string.delete_category),
				getString(R.string.only_category), getString(R.string.included_scraps));

		OnDialogClickListener l = new OnDialogClickListener() {
			@Override
			public boolean onClickRightButton() {
				deleteCategory(true);
				return true;
			}

			@Override
			public boolean onClickLeftButton() {
				deleteCategory(false);
				Toast.makeText(getActivity(), R.string.delete_only_category_msg, Toast.LENGTH_SHORT).show();
				return true;
			}
		};

		dialog.setOnDialogClickListener(l);
		dialog.show();
	}

	/**
	 * The sparse array can hold positions whose value is false after an uncheck, so each value is
	 * tested before deleting. Positions index the adapter list, which never contains the default
	 * or view-all category.
	 */
	private void deleteCategory(boolean cascade) {
		SparseBooleanArray checks = getListView().getCheckedItemPositions();

		SQLiteDatabase db = mDbm.getWritableDatabase();
		int selectedCategoryId = AppEnvironment.getCategoryId(getActivity());
		boolean deleteSetCategory = false;
		for (int i = 0; i < checks.size(); i++) {
			if (checks.get(checks.keyAt(i))) {
				YNCategory category = mListAdapter.getItem(checks.keyAt(i));
				category.deleteInDbOnCascade(db, cascade);

				if (selectedCategoryId == category.getId())
					deleteSetCategory = true;
			}
		}

		// If the current category was deleted, the selection falls back to the default category,
		// and the listener receives that id with the inbox title.
		if (deleteSetCategory) {
			AppEnvironment.setCategoryId(getActivity(), (int) YNDatabaseManager.getDefaultCategoryId());
			mSelectedListener.OnCategoryTitleRenamed((int) YNDatabaseManager.getDefaultCategoryId(),
					getResources().getString(R.string.category_list_inbox));
		}

		// The database is closed only after all deletions. The adapter list is not rebuilt here
		// before the close request.
		mDbm.closeDatabase();
		mListener.OnRequestClose();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is created here because it needs the activity context, and its constructor
		// reads the categories from the database straight away.
		mListAdapter = new CategoryListAdapter(getActivity());
		setListAdapter(mListAdapter);
	}

	public class CategoryListAdapter extends BaseAdapter {
		LayoutInflater mInflater;

		protected ArrayList<YNCategory> mItems;
		/**
		 * Held only around insert and remove; recreateList replaces mItems without it.
		 */
		private Object mLock = new Object();

		public CategoryListAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			recreateList(context);
		}

		// The default and view-all categories are not editable, so leave them out
		protected void recreateList(Context context) {
			mItems = mDbm.getCategoryLists();
			// Walks backwards so that removing an entry does not shift indices that have not been
			// visited yet.
			for (int i = mItems.size() - 1; i >= 0; i--) {
				if (mItems.get(i).getId() == YNDatabaseManager.getDefaultCategoryId())
					mItems.remove(i);
				else if (mItems.get(i).getId() == YNDatabaseManager.getViewAllScrapId())
					mItems.remove(i);
			}
		}

		/**
		 * Case-sensitive exact match against the titles currently listed. Returns false without
		 * scanning when SUtils reports the title as empty.
		 */
		public boolean findCategory(String title) {

			if (!SUtils.isEmptyString(title)) {
				for (YNCategory item : mItems) {
					if (title.equals(item.getTitle()))
						return true;
				}
			}

			return false;
		}

		/**
		 * Linear scan that throws IllegalStateException when the id is absent, for example the
		 * default category id, because that entry was filtered out.
		 */
		public int findCategoryPosition(int categoryId) {
			int count = mItems.size();

			for (int i = 0; i < count; i++) {
				if (mItems.get(i).getId() == categoryId) {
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
			// The row position doubles as the id; it is not the category id.
			return position;
		}

		public ArrayList<YNCategory> getItems() {
			return mItems;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_category_item_edit, null);
			}

			TextView title = (TextView) convertView.findViewById(R.id.title);
			title.setText(getItem(position).getTitle());

			// Scrap count is queried from the database each time a row is drawn.
			int count = mDbm.getScrapCount(getItem(position).getId());
			String countText = getFormattedScrapCount(count);
			TextView countTextView = (TextView) convertView.findViewById(R.id.count);
			countTextView.setText(countText);

			CheckBox cb = (CheckBox) convertView.findViewById(R.id.button);
			// Check state comes from the list view and not from the row, so a recycled view shows
			// the state of its new position.
			if (getListView().getCheckedItemPositions().get(position))
				cb.setChecked(true);
			else
				cb.setChecked(false);

			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on the checkbox flips the list view's checked state for this position,
					// which keeps it the single source of truth.
					getListView().setItemChecked(position, !getListView().getCheckedItemPositions().get(position));
					v.requestFocus();
				}
			});
			return convertView;
		}

		public void notifyListUpdate(Context context) {
			recreateList(context);
			notifyDataSetChanged();
		}

		public void remove(YNCategory item) {
			synchronized (mLock) {
				mItems.remove(item);
			}
			notifyDataSetChanged();
		}

		public void insert(YNCategory item, int index) {
			synchronized (mLock) {
				mItems.add(index, item);
			}
			notifyDataSetChanged();
		}
	}

	public String getFormattedScrapCount(int count) {
		// Locale.US keeps the digits ASCII whatever the device locale.
		return String.format(Locale.US, "%d", count);
	}

	@Override
	public void onListItemClick(ListView parent, View view, final int position, long id) {
		final TextView titleTextView = (TextView) view.findViewById(R.id.title);

		// The dialog starts with the row's current title, limited to the app's maximum
		// category-name length.
		final EditTextDialog dialog = new EditTextDialog(getActivity(), getString(R.string.category_name), titleTextView
				.getText().toString(), AppEnvironment.MAX_LENGTH_CATEGORY_NAME);
		final String oldTitle = titleTextView.getText().toString();

		OnDialogClickListener l = new OnDialogClickListener() {
			@Override
			public boolean onClickRightButton() {
				String title = dialog.getString();

				if (!SUtils.isEmptyString(title)) {
					// findCategory also matches this row's own title. An unchanged title therefore
					// falls through to the else branch and returns true without saving, while a
					// title used by another category shows a toast and returns false.
					if (!mListAdapter.findCategory(title)) {
						mListAdapter.getItem(position).setTitle(title);
						mListAdapter.getItem(position).updateInDb(mDbm.getWritableDatabase());
						mDbm.closeDatabase();

						titleTextView.setText(title);
						mListAdapter.notifyDataSetChanged();
						YsApplication.getInstance().getUpdateNotiCenter().notifyUpdateList();
						int categoryId = mListAdapter.getItem(position).getId();
						// After a rename, the renamed category becomes the current category and
						// the listener is told its new title.
						AppEnvironment.setCategoryId(getActivity(), categoryId);
						mSelectedListener.OnCategoryTitleRenamed(categoryId, title);
					} else {
						if (!oldTitle.equals(title)) {
							Toast.makeText(getActivity(), R.string.category_exist, Toast.LENGTH_SHORT).show();
							return false;
						}
					}
				} else {
					// For an empty name, the toast shows the category-name prompt string and the
					// handler returns false.
					Toast.makeText(getActivity(), R.string.category_name, Toast.LENGTH_SHORT).show();
					return false;
				}

				return true;
			}

			@Override
			public boolean onClickLeftButton() {
				return true;
			}
		};

		dialog.setOnDialogClickListener(l);
		dialog.show();

		// A row tap also toggles that row's check, so tapping to rename changes its selection too.
		getListView().setItemChecked(position, !getListView().getCheckedItemPositions().get(position));
		super.onListItemClick(parent, view, position, id);
	}
}
