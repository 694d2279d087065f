/*
 * Lets the user pick a category from a single-choice list that leaves out the view-all entry and
 * the category passed in. The list fills half the screen height inside BaseDialog's body. Tapping
 * a row stores that row's category id in categoryId and redraws the list so that only that row is
 * checked. Callers read the choice through getCategoryId, which stays NO_SELECT until a row is
 * tapped.
 */
package com.ixvato.ysnote.app.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvato.ysnote.R;
import com.ixvato.ysnote.database.YNCategory;
import com.ixvato.ysnote.database.YNDatabaseManager;

import java.util.ArrayList;

public class CategorySelectDialog extends BaseDialog {

	private ListView mList;
	private CategoryListAdapter mListAdapter;

	/**
	 * Value categoryId holds until a row has been tapped.
	 */
	public static final int NO_SELECT = 0;
	private int categoryId = NO_SELECT;

	protected YNDatabaseManager mDbm = YNDatabaseManager.getInstance();

	private Context mContext;

	/**
	 * The category left out of the list.
	 */
	private int mCategory;

	public CategorySelectDialog(Context context, String title, String leftButton, String rightButton, int category) {
		super(context, title, leftButton, rightButton);
		mContext = context;
		mCategory = category;
	}

	public CategorySelectDialog(Context context, int category){
		this(context, context.getString(R.string.category), null, null, category);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initailizeView();
	}

	private void initailizeView(){

		DisplayMetrics diplayMetrics = new DisplayMetrics();
		((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(diplayMetrics);
		// Half the screen height, so a 1920 px screen gives a 960 px list. The context is cast to
		// Activity above, so the dialog needs an Activity context.
		int height = diplayMetrics.heightPixels/2;

		RelativeLayout bodyContainer = getBodyContainer();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)bodyContainer.getLayoutParams();
		params.topMargin = 1;
		bodyContainer.setLayoutParams(params);
		
		mList = new ListView(mContext);
		mList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		bodyContainer.addView(mList);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// set checkbox
				CheckBox cb = (CheckBox) view.findViewById(R.id.button);
				// The toggle is only immediate feedback; the redraw below resets every checkbox
				// from categoryId in getView.
				cb.toggle();

				mListAdapter.setCategory(position);
				mListAdapter.notifyDataSetChanged();
			}
		});
		
		// Built after mCategory was set by the constructor, because the adapter filters on it
		// while loading.
		mListAdapter = new CategoryListAdapter(mContext);
		mList.setAdapter(mListAdapter);
	}
	
	public class CategoryListAdapter extends BaseAdapter {

		protected LayoutInflater mInflater;
		protected ArrayList<YNCategory> mItems;
		
		public CategoryListAdapter(Context context){
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			recreateList(context);
		}
		
		protected void recreateList(Context context){
			
			// get category list
			mItems = mDbm.getCategoryLists();
			// Only the first view-all entry is removed, then the loop stops.
			for (int i=0; i<mItems.size(); i++){
				if (mItems.get(i).getId() == YNDatabaseManager.getViewAllScrapId()){
					mItems.remove(i);
					break;
				}
			}
			
			// remove own category
			for (int i=0; i<mItems.size(); i++){
				if (mItems.get(i).getId() == mCategory){
					mItems.remove(i);
				}
			}

			// notifyDataSetChanged
			this.notifyDataSetChanged();
		}
		
		public void setCategory(int postion){
			// Writes the dialog's categoryId, taken from the tapped row's category rather than its
			// position.
			categoryId = mItems.get(postion).getId();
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
			// The row position serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// Recycled rows are reused, and both the title and the checkbox are reset below so
				// no stale state shows.
				convertView = mInflater.inflate(R.layout.row_category_select, null);
			} 
			
			// set title
			TextView title = (TextView) convertView.findViewById(R.id.title);
			title.setText(getItem(position).getTitle());

			// set checkbox
			CheckBox button = (CheckBox) convertView.findViewById(R.id.button);

			// get id
			if (mItems.get(position).getId() == categoryId){
				button.setChecked(true);
				
			} else {
				button.setChecked(false);
			}

			return convertView;
		}
	}
	
	public int getCategoryId(){
		return categoryId;
	}
}
