/*
 * Shows the scraps of one category in a drag-sortable list and lets the user reorder them by
 * dragging. In edit mode the user can check rows to move, delete or export them. The inner adapter
 * reads the category's scraps from YNDatabaseManager again on every OnUpdateList. Each change is
 * written to the database, positions are renumbered with updateScrapPosition, and the
 * application's update center is notified so other listeners refresh. The shared mMode flag drives
 * edit mode, and the adapter slides every row in or out. Export starts only after PurchaseManager
 * reports a nonzero result; then a dialog collects name and folder, and the SO engine fills and
 * saves a .docx through chained callbacks.
 */
package com.ixvato.ysnote.app.fragment;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.ixvato.soffice.sjinterface.SOInterface;
import com.ixvato.soffice.sjinterface.SOListener;
import com.ixvato.soffice.sjinterface.SOListenerStub;
import com.ixvato.types.AttachmentType;
import com.ixvato.types.Types;
import com.ixvato.utils.SDateUtils;
import com.ixvato.utils.SLog;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.AppEnvironment;
import com.ixvato.ysnote.app.AppUpdateListNotiCenter;
import com.ixvato.ysnote.app.YsApplication;
import com.ixvato.ysnote.app.activity.FolderActivity;
import com.ixvato.ysnote.app.activity.ScrapDetailActivity;
import com.ixvato.ysnote.app.dialog.BaseDialog;
import com.ixvato.ysnote.app.dialog.CategorySelectDialog;
import com.ixvato.ysnote.app.dialog.FolderActivityListener;
import com.ixvato.ysnote.app.dialog.OnDialogClickListener;
import com.ixvato.ysnote.app.dialog.ScrapBookDialog;
import com.ixvato.ysnote.database.YNCategory;
import com.ixvato.ysnote.database.YNContents;
import com.ixvato.ysnote.database.YNDatabaseManager;
import com.ixvato.ysnote.database.YNScrap;
import com.ixvato.ysnote.utils.NetworkManager;
import com.ixvato.ysnote.utils.PurchaseManager;
import com.ixvato.ysnote.utils.RecycleUtils;
import com.ixvato.ysnote.utils.YNLocation;
import com.ixvato.ysnote.utils.YsNoteUtils;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ScrapListFragment extends SherlockListFragment implements AppUpdateListNotiCenter.NotifyUpdateListener {

	/**
	 * Heights in dp, converted to pixels in setButtonPadding to estimate how many rows fit above
	 * the button bar.
	 */
	private final int ITEM_HEIGHT = 120;
	private final int BUTTON_HEIGHT = 60;
	private final int DIVIDER_HEIGHT = 10;
	
	/**
	 * Set from the inflated layout in onCreateView and again from getListView in
	 * onActivityCreated.
	 */
	private DragSortListView mDslv;
	private DragSortController mController;
	protected ScrapListAdapter mListAdapter = null;
	private View scrap_empty;
	private LinearLayout button_container;
	private ScrapBookDialog mScrapDialog;
	/**
	 * Scrap last opened or inserted; updateScrap reloads it from the database before writing.
	 */
	private YNScrap mSelectedScrap;
	private BaseDialog mOverwriteConfirmDialog;
	private PurchaseManager mPurchaseManager;
	private View mHidden;

	/**
	 * Each write in this class takes getWritableDatabase and then calls closeDatabase.
	 */
	YNDatabaseManager mDbm = YNDatabaseManager.getInstance();
	private String mScrapBookFileName;
	private String mScrapBookTitle;

	/**
	 * Filled by exportToWord before the template is loaded, because OnLoadFile reads it as soon as
	 * loading finishes.
	 */
	private byte[] mScrapBookRawData;
	protected int mSelectedCategoryId;

	/**
	 * Engine handle returned by loadEngine; every later SO call in the callback chain passes it
	 * back.
	 */
	private long mSOHandleKey;
	private String mExportFilePath;
	/**
	 * Last purchase result; a saved document counts toward the network save count only when this
	 * is 1.
	 */
	private int mEnableExport;
	/**
	 * True while edit mode is on, that is, while check boxes and the move/save/delete bar are
	 * shown.
	 */
	private boolean mMode;
	/**
	 * Positions tapped outside edit mode; getView flips the checked state of such a position once
	 * when it next binds it, then empties the list.
	 */
	private ArrayList<Integer> mClick;
	/*
	 * Listeners
	 */
	private OnDialogClickListener mScrapBookDialogListener;
	private OnDialogClickListener mOverwriteConfirmDialogListener;
	SOListener.ViewerListener mViewerListener;

	/*
	 * SO Config
	 */
	private String mDefaultSOConfig = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><core version=\"1.0\"><template type=\"1\"/><views res=\"320\"/><view page=\"1\" xOff=\"0\" yOff=\"0\" zoomScale=\"24\"><writerData><fcInfo fcs=\"5\"><fc page=\"1\" type=\"2\" off=\"1\" left=\"1440\" top=\"2269\" right=\"10466\" bottom=\"2872\" chars=\"1\"/><fc page=\"1\" type=\"2\" off=\"2\" left=\"1440\" top=\"2872\" right=\"10466\" bottom=\"3475\" chars=\"1\"/><fc page=\"1\" type=\"2\" off=\"3\" left=\"1440\" top=\"3475\" right=\"10466\" bottom=\"4078\" chars=\"3\"/><fc page=\"1\" type=\"2\" off=\"4\" left=\"1440\" top=\"4078\" right=\"10466\" bottom=\"4681\" chars=\"1\"/><fc page=\"1\" type=\"2\" off=\"5\" left=\"1440\" top=\"4681\" right=\"10466\" bottom=\"5284\" chars=\"1\"/></fcInfo></writerData></view></core>";

	/**
	 * The returned fragment gets an empty arguments bundle; headers and footers are not stored.
	 */
	public static ScrapListFragment newInstance(int headers, int footers) {
		ScrapListFragment f = new ScrapListFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	public DragSortController getController() {
		return mController;
	}

	/**
	 * A new adapter reads this category's scraps in its constructor, so switching category always
	 * reloads from the database. Dragging is enabled only when the id is not the view-all id;
	 * getView hides the drag handle in the same case.
	 */
	public void categoryChange(Context context, int categoryId) {
		mSelectedCategoryId = categoryId;
		mListAdapter = new ScrapListAdapter(context);
		setListAdapter(mListAdapter);
		if (mDslv != null)
			mDslv.setDragEnabled(mSelectedCategoryId != YNDatabaseManager.getViewAllScrapId());
	}

	/**
	 * Called in onCreateView. Override this to provide a custom
	 * DragSortController.
	 */
	public DragSortController buildController(DragSortListView dslv) {
		// Returns a controller that drags only by each row's arrow handle.
		return new ScrapDragSortController(dslv);
	}

	/**
	 * mListAdapter must already exist, set by categoryChange, because the empty view's visibility
	 * is read from its count here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.view_scrap_list, container, false);

		mDslv = (DragSortListView) v.findViewById(android.R.id.list);
		// The controller registers itself on the list view, so the list must be found first.
		mController = buildController(mDslv);

		scrap_empty = v.findViewById(R.id.scrap_empty);
		scrap_empty.setVisibility(mListAdapter.getCount() == 0 ? View.VISIBLE : View.INVISIBLE);

		button_container = (LinearLayout) v.findViewById(R.id.button_container);
		mHidden = v.findViewById(R.id.hidden);

		// Each of the three buttons first requires at least one checked row and otherwise shows a
		// toast.
		View.OnClickListener clickListener = new View.OnClickListener() {

			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.delete:
					if (getCheckedItemCount(getListView()) == 0) {
						Toast.makeText(getActivity(), R.string.no_selected_scrap, Toast.LENGTH_SHORT).show();
						return;
					}
					deleteMsg();
					break;
				case R.id.move:
					// The target list drops the view-all entry and the current category; if
					// nothing is left there is nowhere to move to.
					final ArrayList<YNCategory> categories = YNDatabaseManager.getInstance().getCategoryLists();
					for (int i = 0; i < categories.size(); i++)
						if (categories.get(i).getId() == YNDatabaseManager.getViewAllScrapId()) {
							categories.remove(i);
							break;
						}
					for (int i = 0; i < categories.size(); i++)
						if (categories.get(i).getId() == mSelectedCategoryId)
							categories.remove(i);
					if (getCheckedItemCount(getListView()) == 0) {
						Toast.makeText(getActivity(), R.string.no_selected_scrap, Toast.LENGTH_SHORT).show();
						return;
					}
					if(categories.size()==0){
						Toast.makeText(getActivity(), R.string.category_not_exist, Toast.LENGTH_SHORT).show();
						return;
					}
					moveMsg();
					break;
				case R.id.save:
					if (getCheckedItemCount(getListView()) == 0) {
						Toast.makeText(getActivity(), R.string.no_selected_scrap, Toast.LENGTH_SHORT).show();
						return;
					}

					// Saving goes through the purchase check; export continues in
					// onFinishedPurchase below.
					mPurchaseManager.processPurchase();
					break;
				}

			}
		};

		v.findViewById(R.id.move).setOnClickListener(clickListener);
		v.findViewById(R.id.save).setOnClickListener(clickListener);
		v.findViewById(R.id.delete).setOnClickListener(clickListener);

		// A manager is created per view and released in onDestroyView; its result starts
		// processExport when nonzero.
		mPurchaseManager = new PurchaseManager(getActivity());
		mPurchaseManager.createInstance(new PurchaseManager.onPurchaseListener() {

			@Override
			public void onFinishedPurchase(int result) {
				mEnableExport = result;
				if (result != 0)
					processExport();
			}
		});

		// Registration lets other screens trigger OnUpdateList; it is undone in onDestroyView.
		YsApplication.getInstance().getUpdateNotiCenter().registerNotifyListener(this);
		return v;
	}

	/**
	 * Counts checked rows. From Honeycomb the framework count is used; older releases walk every
	 * position, so 3 checked rows out of 10 give 3 after 10 isItemChecked calls.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private int getCheckedItemCount(ListView listView) {
		int count = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			count = listView.getCheckedItemCount();
		else {
			for (int i = 0; i < listView.getCount(); i++)
				if (listView.isItemChecked(i))
					count++;
		}
		return count;
	}

	/**
	 * Opens a category picker seeded with the current category; the left button just closes it.
	 */
	private void moveMsg() {
		final CategorySelectDialog dialog = new CategorySelectDialog(getActivity(), mSelectedCategoryId);

		OnDialogClickListener listener = new OnDialogClickListener() {
			@Override
			public boolean onClickRightButton() {
				// NO_SELECT means no category was picked. Only then does the dialog get false
				// back.
				if (dialog.getCategoryId() != CategorySelectDialog.NO_SELECT) {
					moveScrap(dialog.getCategoryId());
					return true;
				} else {
					Toast.makeText(getActivity(), R.string.no_selected_category, Toast.LENGTH_SHORT).show();
				}
				return false;
			}

			@Override
			public boolean onClickLeftButton() {
				return true;
			}
		};

		dialog.setTitle(R.string.category);
		dialog.setOnDialogClickListener(listener);
		dialog.show();
	}

	/**
	 * Reassigns each checked scrap to the chosen category, writing position -1, and unchecks it.
	 * The list is reloaded only after the loop, so checked positions still index the old items.
	 * Afterwards both the source and target categories are renumbered, other listeners are told,
	 * and edit mode ends if the list became empty.
	 */
	private void moveScrap(int categoryId) {
		SparseBooleanArray checks = getListView().getCheckedItemPositions();
		for (int i = 0; i < checks.size(); i++) {
			if (checks.get(checks.keyAt(i)) == true) {
				mListAdapter.getItem(checks.keyAt(i)).setCategoryId(categoryId);
				mListAdapter.getItem(checks.keyAt(i)).setPosition(-1);
				mListAdapter.getItem(checks.keyAt(i)).updateInDb(mDbm.getWritableDatabase());
				mDbm.closeDatabase();
				getListView().setItemChecked(checks.keyAt(i), false);
			}
		}
		OnUpdateList();
		updateScrapPosition(mSelectedCategoryId);
		updateScrapPosition(categoryId);
		YsApplication.getInstance().getUpdateNotiCenter().notifyUpdateList();

		refreshMode();
	}

	/**
	 * Asks for confirmation and deletes the checked scraps on the right button.
	 */
	private void deleteMsg() {
		BaseDialog dialog = new BaseDialog(getActivity(), getActivity().getString(R.string.delete_scrap), null, null);

		OnDialogClickListener listener = new OnDialogClickListener() {

			@Override
			public boolean onClickRightButton() {
				deleteScrap();
				return true;
			}

			@Override
			public boolean onClickLeftButton() {
				return true;
			}

		};

		dialog.setOnDialogClickListener(listener);
		dialog.show();
	}

	/**
	 * A scrap's database row is removed only when deleteInFile returns true; rows whose files
	 * could not be deleted stay checked and listed. Only the current category needs renumbering
	 * afterwards.
	 */
	private void deleteScrap() {
		SparseBooleanArray checks = getListView().getCheckedItemPositions();
		for (int i = 0; i < checks.size(); i++) {
			if (checks.get(checks.keyAt(i)) == true) {
				if (mListAdapter.getItem(checks.keyAt(i)).deleteInFile(mDbm)) {
					mListAdapter.getItem(checks.keyAt(i)).deleteInDb(mDbm.getWritableDatabase());
					mDbm.closeDatabase();
					getListView().setItemChecked(checks.keyAt(i), false);
				}
			}
		}
		OnUpdateList();
		updateScrapPosition(mSelectedCategoryId);
		YsApplication.getInstance().getUpdateNotiCenter().notifyUpdateList();

		refreshMode();
	}

	@Override
	public void onDestroyView() {
		// Releases the purchase manager and stops update notifications before the view goes away.
		mPurchaseManager.destoryInstance();
		YsApplication.getInstance().getUpdateNotiCenter().removeNotifyListener(this);
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mDslv = (DragSortListView) getListView();
		// A drop first moves the stored position within the item's category, then mirrors the move
		// in the adapter, and finally rereads the list from the database. For example, dragging
		// from 3 to 1 removes the item at index 3 and reinserts it at index 1.
		mDslv.setDropListener(new DragSortListView.DropListener() {

			@Override
			public void drop(int from, int to) {
				if (from != to) {
					YNScrap item = mListAdapter.getItem(from);
					mDbm.updateScrapPosition(item.getCategoryId(), from, item.getCategoryId(), to);
					mDbm.closeDatabase();

					mListAdapter.remove(item);

					mListAdapter.insert(item, to);

					OnUpdateList();

				}
			}
		});

		// Removes only from the adapter, not the database; the controller disables removal in any
		// case.
		mDslv.setRemoveListener(new DragSortListView.RemoveListener() {
			@Override
			public void remove(int which) {
				mListAdapter.remove(mListAdapter.getItem(which));
			}
		});

		mDslv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Rebuilds the adapter on every start, which also replaces the row views recycled in onStop.
	 */
	@Override
	public void onStart() {
		categoryChange(getActivity(), mSelectedCategoryId);
		super.onStart();
	}

	@Override
	public void onStop() {
		// Hands every row view the adapter ever inflated to RecycleUtils.recursiveRecycle.
		mListAdapter.recycle();
		super.onStop();
	}

	/**
	 * Called by the update center and after each local change: rereads the category from the
	 * database and redraws.
	 */
	@Override
	public void OnUpdateList() {
		mListAdapter.recreateList();
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * In edit mode a tap only toggles the row's check box. Otherwise the position is recorded in
	 * mClick, the scrap opens in the detail screen, and its id is stored in AppEnvironment for
	 * updateScrap.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (mMode) {
			CheckBox cb = (CheckBox) v.findViewById(R.id.button);
			cb.toggle();
		} else {
			mClick.add(position);
			mSelectedScrap = mListAdapter.getItem(position);
			doTakeScrapDetailViewAction(mSelectedScrap);
			AppEnvironment.setScrapId(getActivity(), mSelectedScrap.getId());
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Purchase flow results are consumed first and end handling here.
		if (mPurchaseManager.handleActivityResult(requestCode, resultCode, data)) {
			return;
		}

		if (resultCode != Activity.RESULT_CANCELED) {
			SLog.dumpExtra((data == null) ? null : data.getExtras());
			switch (requestCode) {
			// The detail screen works on the shared handling contents, which are read back here
			// and saved.
			case Types.GeneralRequestType.REQ_DETAIL_ACTIVITY:
				YNContents contents = YNContents.getHandlingContents();
				updateScrap(contents);
				break;
			case Types.GeneralRequestType.REQ_FOLDER:
				// The folder picker returns the chosen path, which goes into the open export
				// dialog.
				mScrapDialog.setFilePath(data.getExtras().getString("path"));
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * In the view-all list a new scrap goes to the default category instead. It is stored with
	 * position -1 and that category is renumbered. The scrap is then reloaded by the contents'
	 * scrap id, and its first contents become the handling contents.
	 */
	public void insertScrap(YNContents contents) {
		YNScrap scrap;
		int categoryId = mSelectedCategoryId;
		if (mSelectedCategoryId == YNDatabaseManager.getViewAllScrapId()) {
			scrap = new YNScrap((int) YNDatabaseManager.getDefaultCategoryId());
			categoryId = (int) YNDatabaseManager.getDefaultCategoryId();
		} else {
			scrap = new YNScrap(mSelectedCategoryId);
		}
		scrap.setPosition(-1);
		scrap.setBitmapUri(Uri.fromFile(new File(contents.getPath())));
		scrap.insertIntoDbWithContents(mDbm.getWritableDatabase(), contents);
		mDbm.closeDatabase();

		OnUpdateList();

		updateScrapPosition(categoryId);
		YsApplication.getInstance().getUpdateNotiCenter().notifyUpdateList();
		mSelectedScrap = mDbm.getScrap(contents.getScrapId());
		AppEnvironment.setScrapId(getActivity(), mSelectedScrap.getId());

		YNContents.setHandlingContents(getActivity(), mDbm.getContentsLists(mSelectedScrap.getId()).get(0));
	}

	/**
	 * The scrap the contents belong to is reread from the database rather than taken from the
	 * list; a re-capture in the detail screen hands back a new scrap's contents. When none is
	 * selected, it is found by the id stored in AppEnvironment. It then takes the description and
	 * modification date of the edited contents.
	 */
	public void updateScrap(YNContents contents) {
		// The contents are saved before the scrap is reloaded, so the scrap picks up the stored
		// values.
		contents.updateInDb(mDbm.getWritableDatabase());
		int scrapId;
		if (mSelectedScrap == null) {
			scrapId = AppEnvironment.getScrapId(getActivity());
			mSelectedScrap = mDbm.getScrap(scrapId);
		} else {
			mSelectedScrap = mDbm.getScrap(contents.getScrapId());
		}
		mSelectedScrap.setDescription(contents.getDescription());
		mSelectedScrap.setModificationDate(contents.getModificationDate());
		mSelectedScrap.updateInDb(mDbm.getWritableDatabase());
		mDbm.closeDatabase();
		OnUpdateList();
		YsApplication.getInstance().getUpdateNotiCenter().notifyUpdateList();
	}

	/**
	 * Rewrites stored positions from the category's current database order; it runs after every
	 * insert, move or delete.
	 */
	private void updateScrapPosition(int categoryId) {
		ArrayList<YNScrap> scrapList = mDbm.getScrapLists(categoryId);
		mDbm.updateScrapPosition(scrapList, 0);
	}

	/**
	 * The scrap's first contents become the shared handling contents that the detail screen edits
	 * and onActivityResult reads back, so the scrap needs at least one contents row or get(0)
	 * throws. The type and category title travel as extras.
	 */
	protected void doTakeScrapDetailViewAction(YNScrap scrap) {
		YNDatabaseManager dbm = YNDatabaseManager.getInstance();
		YNContents.setHandlingContents(getActivity(), dbm.getContentsLists(scrap.getId()).get(0));

		Intent intent = new Intent(getActivity(), ScrapDetailActivity.class);
		intent.putExtra("attachment_type", scrap.getType());

		int realCategoryId = scrap.getCategoryId();
		String categoryName = YNDatabaseManager.getInstance().getCategoryTitle(realCategoryId);
		intent.putExtra("attachment_category_name", categoryName);

		startActivityForResult(intent, Types.GeneralRequestType.REQ_DETAIL_ACTIVITY);
	}

	/**
	 * Drags start from the arrow_button view. Fling removal is configured, but removal itself is
	 * disabled, so drags only reorder.
	 */
	public class ScrapDragSortController extends DragSortController {
		public ScrapDragSortController(DragSortListView dslv) {
			super(dslv);
			setDragHandleId(R.id.arrow_button);
			setRemoveEnabled(false);
			setSortEnabled(true);
			setDragInitMode(ON_DRAG);
			setRemoveMode(FLING_REMOVE);
			dslv.setFloatViewManager(this);
			dslv.setOnTouchListener(this);
			dslv.setDragEnabled(mSelectedCategoryId != YNDatabaseManager.getViewAllScrapId());
		}
	}

	/**
	 * Keeps the current category's scraps and every inflated row view; the stored views are what
	 * setMode animates and recycle releases.
	 */
	protected class ScrapListAdapter extends BaseAdapter {

		/**
		 * Guards changes to mItems made by remove and insert.
		 */
		private Object mLock = new Object();
		ArrayList<YNScrap> mItems = new ArrayList<YNScrap>();
		private ArrayList<View> mViews = new ArrayList<View>();

		LayoutInflater mInflater;

		/**
		 * RGB_565 bitmaps with a 300 ms fade-in for thumbnails.
		 */
		DisplayImageOptions mImageDisplayOptions;

		public ScrapListAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			recreateList();

			mImageDisplayOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new FadeInBitmapDisplayer(300)).handler(new Handler()).build();

		}

		/**
		 * Replaces the list with the database's current contents. scrap_empty is null until
		 * onCreateView runs, so the first load from the constructor skips the empty view.
		 */
		protected void recreateList() {
			mItems = mDbm.getScrapLists(mSelectedCategoryId);
			if (scrap_empty != null) {
				scrap_empty.setVisibility(mItems.size() == 0 ? View.VISIBLE : View.INVISIBLE);
			}
		}

		protected void recycle() {
			for (View view : mViews) {
				RecycleUtils.recursiveRecycle(view);
			}
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public YNScrap getItem(int position) {
			return mItems.get(position);
		}

		/**
		 * Every row reports id 0; checks and clicks work by position only.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A newly inflated row is recorded in mViews. From Honeycomb setMode(0) runs at once
			// so the new row jumps to the current mode's offsets without animation.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_scrap_image_item, null);
				mViews.add(convertView);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					setMode(0);
			}

			// Undoes or applies one pending toggle for a position tapped outside edit mode, then
			// forgets all pending taps.
			if (mClick.contains(position)) {
				getListView().setItemChecked(position, !getListView().getCheckedItemPositions().get(position));
				mClick.clear();
			}

			YNScrap item = getItem(position);

			// Image
			ImageView iv = (ImageView) convertView.findViewById(R.id.image);
			// The first contents supply the image path; the type comes from the scrap's stored
			// ordinal into AttachmentType.
			YNContents contents = mDbm.getContentsLists(item.getId()).get(0);
			AttachmentType type = AttachmentType.values()[mItems.get(position).getType()];

			ImageLoader loader = ImageLoader.getInstance();
			// A white placeholder hides a reused row's old image until the new one loads.
			iv.setImageDrawable(getActivity().getResources().getDrawable(android.R.color.white));

			// Video rows load the thumbnail file; every other type loads the content file itself.
			loader.displayImage(
					type == AttachmentType.VIDEO ? Uri.fromFile(new File(contents.getThumbnailPath())).toString()
							: Uri.fromFile(new File(contents.getPath())).toString(), iv, mImageDisplayOptions);

			ImageLoader.getInstance().displayImage(
					type == AttachmentType.VIDEO ? Uri.fromFile(new File(contents.getThumbnailPath())).toString()
							: Uri.fromFile(new File(contents.getPath())).toString(), iv);

			// type
			ImageView typeIcon = (ImageView) convertView.findViewById(R.id.item_image);
			typeIcon.setImageResource(type.getIconResForDark());

			// Text
			TextView title = (TextView) convertView.findViewById(R.id.title);

			// An empty description falls back by type: the adjusted URL for web scraps, the
			// address of the parsed coordinates for maps when parsing succeeds, and the original
			// title otherwise. A blank text is shown if every source is empty.
			String description = mItems.get(position).getDescription();
			if (description == null || description.length() == 0) {
				if (type == AttachmentType.WEB) {
					description = YNLocation.adjustUrl(contents.getLocation());
				} else if (type == AttachmentType.MAP) {
					YNLocation location = YNLocation.toLocation(contents.getLocation());
					if (location != null)
						description = YNLocation.getAddress(getActivity(), location.mLatitude, location.mLongitude);
				} else
					description = contents.getOriginalTitle();
				if (description == null || description.length() == 0)
					title.setText("");
				else
					title.setText(description);
			} else {
				title.setText(description);
			}
			// View and its Width & Height
			View arrow = convertView.findViewById(R.id.arrow_button);
			// The handle carries its row so the drag code can reach the whole row view.
			arrow.setTag(convertView);
			arrow.setEnabled(mSelectedCategoryId != YNDatabaseManager.getViewAllScrapId());
			arrow.setVisibility(
					mSelectedCategoryId != YNDatabaseManager.getViewAllScrapId() ? View.VISIBLE : View.GONE);

			// Date
			TextView date = (TextView) convertView.findViewById(R.id.date);
			// The date's right margin equals the handle's width when the handle is shown and 0
			// when it is gone, so the date never sits under the handle.
			RelativeLayout.LayoutParams dateParams = (RelativeLayout.LayoutParams) date.getLayoutParams();
			dateParams.rightMargin = mSelectedCategoryId != YNDatabaseManager.getViewAllScrapId()
					? ((RelativeLayout.LayoutParams) arrow.getLayoutParams()).width : 0;
			date.setLayoutParams(dateParams);
			SimpleDateFormat df = new SimpleDateFormat(getString(R.string.date_format), Locale.US);
			final String formatedDate = df.format(item.getModificationDate());
			SimpleDateFormat tf = new SimpleDateFormat(getString(R.string.time_format), Locale.US);
			final String formatedTime = tf.format(item.getModificationDate());

			// Items modified today show only the time; older items show the date. An item whose
			// formatted date equals today's formatted date shows the time.
			if (formatedDate.equals(df.format(SDateUtils.getTimeInMillis()))) {
				date.setText(formatedTime);
			} else {
				date.setText(formatedDate);
			}

			// CheckBox
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.button);
			// Rows are reused, so the check box is set from the list's checked state on every
			// bind.
			if (getListView().getCheckedItemPositions().get(position))
				cb.setChecked(true);
			else
				cb.setChecked(false);

			// Before Honeycomb, modes are applied with margins, so each bound row is repositioned
			// here.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				setMode(0);

			return convertView;
		}

		public void remove(YNScrap item) {

			synchronized (mLock) {
				mItems.remove(item);
			}
			notifyDataSetChanged();
		}

		public void insert(YNScrap item, int index) {

			synchronized (mLock) {
				mItems.add(index, item);
			}

			notifyDataSetChanged();
		}

		public ArrayList<YNScrap> getItems() {
			return mItems;
		}

		public void notifyListUpdate(Context context) {
			recreateList();
			notifyDataSetChanged();

		}

		/**
		 * Entering edit mode shows the button bar and moves the check and item containers right by
		 * the check container's width; leaving unchecks all rows, hides the bar and moves them
		 * back. The width comes from the first row and is 0 if rows are not laid out yet. From
		 * Honeycomb the move is animated over duration ms; older releases set margins instead.
		 */
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void setMode(int duration) {
			// Translate Animation
			int width = 0;
			if (mMode == true) {
				button_container.setVisibility(View.VISIBLE);
				for (View row : mViews) {
					if (width == 0)
						width = row.findViewById(R.id.check_container).getWidth();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						// The check container is reset to 0 before the animation so each entry
						// starts from the same place.
						startTranslate(row.findViewById(R.id.check_container), 0, 0);
						startTranslate(row.findViewById(R.id.check_container), duration, width);
						startTranslate(row.findViewById(R.id.item_container), duration, width);
					} else {
						setMargin(row.findViewById(R.id.check_container), 0, 0);
						setMargin(row.findViewById(R.id.item_container), width, -width);
					}
				}
			} else {
				SparseBooleanArray checks = getListView().getCheckedItemPositions();
				for (int i = 0; i < checks.size(); i++) {
					if (checks.get(checks.keyAt(i)) == true)
						getListView().setItemChecked(checks.keyAt(i), false);
				}
				button_container.setVisibility(View.GONE);
				for (View row : mViews) {
					if (width == 0)
						width = row.findViewById(R.id.check_container).getWidth();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						startTranslate(row.findViewById(R.id.check_container), duration, 0);
						startTranslate(row.findViewById(R.id.item_container), duration, 0);
					} else {
						// Before Honeycomb the check container is hidden off the left edge with a
						// negative margin.
						setMargin(row.findViewById(R.id.check_container), -width, 0);
						setMargin(row.findViewById(R.id.item_container), 0, 0);
					}
				}
			}
		}

		/**
		 * In edit mode, decides whether the spacer view shows by counting the full rows that fit
		 * above the button bar. At density 1 with a 600 px list, (600 - 60 + 10) / (120 + 10) = 4
		 * in integer division, so more than 4 scraps show the spacer. Outside edit mode it is
		 * always hidden.
		 */
		protected void setButtonPadding(boolean mode) {
			int item = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT, getResources().getDisplayMetrics());
			int button = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BUTTON_HEIGHT, getResources().getDisplayMetrics());
			int divider = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DIVIDER_HEIGHT, getResources().getDisplayMetrics());

			if (mode) {
				if((getListView().getHeight() - button + divider) / (item + divider) < getCount())
					mHidden.setVisibility(View.VISIBLE);
				else
					mHidden.setVisibility(View.GONE);
			}else{
				mHidden.setVisibility(View.GONE);
			}
				
		}

		/**
		 * Assumes the view sits in a RelativeLayout; only the left and right margins are set.
		 */
		protected void setMargin(View v, int left, int right) {
			android.widget.RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
			params.setMargins(left, 0, right, 0);
			v.setLayoutParams(params);
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		protected void startTranslate(View view, int duration, int x) {
			ObjectAnimator oa = ObjectAnimator.ofFloat(view, "translationX", x).setDuration(duration);
			Interpolator i = new DecelerateInterpolator();
			oa.setInterpolator(i);
			oa.start();
		}
	}

	/**
	 * Leaves edit mode if it is on; the result tells the caller whether anything changed.
	 */
	public boolean resetModify() {
		if (mMode) {
			this.setMode();
			return true;
		}
		return false;
	}

	/**
	 * Toggles edit mode with a 300 ms slide, but only when the list has scraps.
	 */
	public void setMode() {
		if (mListAdapter.getCount() > 0) {
			mMode = !mMode;
			mListAdapter.setMode(300);
			mListAdapter.setButtonPadding(mMode);
		}
	}

	/**
	 * After a move or delete, leaves edit mode when the list has become empty, then updates the
	 * spacer either way.
	 */
	private void refreshMode() {
		if (mListAdapter.getCount() == 0 && mMode) {
			mMode = !mMode;
			mListAdapter.setMode(300);
		}
		mListAdapter.setButtonPadding(mMode);
	}

	public ScrapListFragment() {
		// Created in the constructor because getView and onListItemClick use the list before any
		// lifecycle call sets it.
		mClick = new ArrayList<Integer>();
	}

	/*
	 * External Export Implementation
	 */

	public PurchaseManager getPurchaseManager() {
		return mPurchaseManager;
	}

	/*
	 * This listener get the file path or file name what user want to export
	 * 
	 * If its path, it move onActivityResult method combined with FolderActivity
	 */
	{
		// The target is the chosen folder plus the name with .docx. An existing file triggers an
		// overwrite prompt. A new file is written only when a name was typed; otherwise the dialog
		// gets false after a toast.
		mScrapBookDialogListener = new OnDialogClickListener() {
			private File mScrapBookFile;

			@Override
			public boolean onClickRightButton() {

				mScrapBookFileName = mScrapDialog.getFileName();
				mScrapBookTitle = mScrapDialog.getTitleName();

				mScrapBookFile = new File(mScrapDialog.getFilePath(), mScrapBookFileName + ".docx");

				if (mScrapBookFile.exists()) {

					mOverwriteConfirmDialog = new BaseDialog(getActivity(), getString(R.string.overwrite_confirm),
							null, null);
					mOverwriteConfirmDialog.setOnDialogClickListener(mOverwriteConfirmDialogListener);
					mOverwriteConfirmDialog.show();

				} else {
					if (mScrapBookFileName.length() > 0) {

						// WRITE Scrap Data to Word format
						exportToWord();
					} else {
						Toast.makeText(getActivity(), R.string.file_name, Toast.LENGTH_LONG).show();
						return false;
					}

				}
				return true;
			}

			@Override
			public boolean onClickLeftButton() {
				return true;
			}

		};
	}

	/*
	 * Dialog to show, dialog asking whether to overwrite
	 */
	{
		// Declining the overwrite reopens the export dialog so another name can be chosen;
		// accepting writes over the file.
		mOverwriteConfirmDialogListener = new OnDialogClickListener() {

			@Override
			public boolean onClickLeftButton() {
				mScrapDialog.show();
				return true;
			}

			@Override
			public boolean onClickRightButton() {
				exportToWord();
				return true;
			}
		};
	}

	/*
	 * Copy the Scrap Book Template from assets folder to the template path
	 */
	private boolean copyScrapBookTemplate() {

		// The asset is copied only when the template file is missing; an IOException is printed
		// and reported as false, which stops exportToWord.
		boolean success = true;
		File file = new File(AppEnvironment.SCRAP_BOOK_TEMPLATE_PATH, AppEnvironment.SCRAP_BOOK_TEMPLATE);
		if (!file.exists()) {
			try {
				InputStream is = getActivity().getAssets().open(AppEnvironment.SCRAP_BOOK_TEMPLATE);
				int size = is.available();
				byte[] buffer = new byte[size];
				FileOutputStream fos = new FileOutputStream(file);

				is.read(buffer);
				fos.write(buffer);

				is.close();
				fos.close();
			} catch (IOException e) {

				e.printStackTrace();
				success = false;
			}
		}
		return success;
	}

	/*
	 * Process to call a dialog to get user's the file path or name what user
	 * want to export
	 */
	private void processExport() {

		// The dialog opens on the scrap book folder. Its folder button starts the folder picker,
		// whose result comes back through onActivityResult as REQ_FOLDER.
		mScrapDialog = new ScrapBookDialog(getActivity(), AppEnvironment.SCRAP_BOOK_PATH, null);
		mScrapDialog.setOnDialogClickListener(mScrapBookDialogListener);
		mScrapDialog.setOnFolderActivityListener(new FolderActivityListener() {

			@Override
			public void onClickOkButton(String filepath) {
				Intent intent = new Intent(getActivity(), FolderActivity.class);
				intent.putExtra("path", filepath);
				startActivityForResult(intent, Types.GeneralRequestType.REQ_FOLDER);
			}
		});
		mScrapDialog.show();
	}

	/*
	 * Chainly call the methods after Preparing the scrap data to set up.
	 * 
	 * 
	 * Export Contents(image, video, text, URL, Map) to Word format(docx);
	 * updateFileSystem is called once the document has been saved.
	 */
	private void exportToWord() {

		// Gathers the first contents of each checked scrap and turns them into raw scrap book data
		// with the chosen title. It then builds the target path and loads the template into a
		// fresh engine. Both fields are set before loadDocument because the callbacks in
		// mViewerListener read them; the rest of the export runs in those callbacks.
		if (copyScrapBookTemplate() == true) {

			SparseBooleanArray checks = getListView().getCheckedItemPositions();
			ArrayList<YNContents> contentsList = new ArrayList<YNContents>();

			for (int i = 0; i < checks.size(); i++) {
				if (checks.get(checks.keyAt(i)) == true) {

					contentsList.add(mDbm.getContentsLists(mListAdapter.getItem(checks.keyAt(i)).getId()).get(0));

				}
			}

			mScrapBookRawData = YsNoteUtils.generateScrapBookRawData(getActivity(), contentsList, mScrapBookTitle);
			mExportFilePath = mScrapDialog.getFilePath() + File.separatorChar + mScrapBookFileName
					+ ".docx";

			String scrapBookTemplatePath = AppEnvironment.SCRAP_BOOK_TEMPLATE_PATH + File.separatorChar
					+ AppEnvironment.SCRAP_BOOK_TEMPLATE;
			// Engine activate
			SOInterface.getInstance().clearAllEngine();
			mSOHandleKey = SOInterface.getInstance().loadEngine(getResources(), 1024, 1024);
			SOInterface.getInstance().setSOViewerListener(mSOHandleKey, mViewerListener);
			SOInterface.getInstance().loadDocument(mSOHandleKey, scrapBookTemplatePath, mDefaultSOConfig);
		}
	}

	/*
	 * External Export Listener for add the data at the real
	 * document, if there are successful, move to next at every methods.
	 * 
	 * OnLoadFile-->Writing the Document-->OnInsertAnnotation-->saving the
	 * Document-->OnAnnotationDocument-->UpdateFileSystem
	 */
	{
		// Each callback treats 1 as success and starts the next engine step; any other code stops
		// the chain with a toast that includes it.
		mViewerListener = new SOListenerStub() {
			@Override
			public void OnLoadFile(int ret) {

				if (ret == 1) {
					// The raw scrap data is passed to the engine as a string for insertion into
					// the loaded template.
					String content = new String(mScrapBookRawData);
					SOInterface.getInstance().insertAnnotation(mSOHandleKey, content);
				} else {
					String error_msg = getString(R.string.error_msg_fail_to_load);
					error_msg += "[code : " + ret + "]";
					Toast.makeText(getActivity(), error_msg, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void OnInsertAnnotation(int ret) {

				if (ret == 1) {

					// Saves the filled document to the path chosen in the export dialog.
					SOInterface.getInstance().annotationDocument(mSOHandleKey, mExportFilePath);
				} else {
					String error_msg = getString(R.string.error_msg_fail_to_insert);
					error_msg += "[code : " + ret + "]";
					Toast.makeText(getActivity(), error_msg, Toast.LENGTH_LONG).show();
				}

			}

			@Override
			public void OnAnnotationDocument(int ret) {

				if (ret == 1) {
					String path = getString(R.string.document_saved, mExportFilePath);
					Toast.makeText(getActivity(), path, Toast.LENGTH_LONG).show();

					// After a successful save the file system is told about the new file, and a
					// paid export also adds to the save count.
					YsNoteUtils.updateFileSystem(getActivity(), mExportFilePath);

					if (mEnableExport == 1)
						NetworkManager.addSaveCount(getActivity(), AppEnvironment.getDeviceId(getActivity()));
				} else {
					String error_msg = getString(R.string.error_msg_fail_to_save);
					error_msg += "[code : " + ret + "]";
					Toast.makeText(getActivity(), error_msg, Toast.LENGTH_LONG).show();
				}

			}
		};
	}
}
