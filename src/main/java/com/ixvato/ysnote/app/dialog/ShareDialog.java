/*
 * Shows a dialog listing the apps that can receive a shared PNG image, two apps per row. When the
 * adapter is built it asks the package manager for activities that handle an image/png send, and
 * keeps those whose package requests the INTERNET permission. Each row at position p shows items
 * 2p and 2p+1. Tapping a cell passes that app's package name, mImageFile and mDescription to
 * ShareManager, then cancels the dialog.
 */
package com.ixvato.ysnote.app.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvato.ysnote.R;
import com.ixvato.ysnote.utils.ShareManager;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends Dialog {

	/** parent Activity */
	private Activity mActivity;
	
	private ListView mList;
	private ShareListAdapter mListAdapter;
	private String mTitle;
	private String mImageFile;
	private String mDescription;
	
	/**
	 * Uses the app's share string resource as the title.
	 */
	public ShareDialog(Activity activity, String imageFile, String description){
		this(activity, activity.getString(R.string.share), imageFile, description);
	}
	
	/**
	 * Only stores the values; the views are built later in onCreate, and mImageFile and
	 * mDescription go to ShareManager unchanged.
	 */
	public ShareDialog(Activity activity, String title, String imageFile, String description){
		super(activity);
		
		mActivity = activity;
		mTitle = title;
		mImageFile = imageFile;
		mDescription = description;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initailizeView();
	}
	
	private void initailizeView(){
		View v = getLayoutInflater().inflate(R.layout.dialog_share, null);
		
		// Must run before setContentView; Android rejects window features requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		// A transparent window background lets the inflated layout's own background show instead
		// of the default dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(v);
	
		// 에니메이션설정
		WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
		// Copying the current attributes first means only the animation style changes when they
		// are written back.
		layout.copyFrom(getWindow().getAttributes());
		layout.windowAnimations  = R.style.BaseDialogAnimation;
		getWindow().setAttributes(layout);
	
		// 타이틀
		TextView title = (TextView) v.findViewById(R.id.tvDialogTitle);
		title.setText(mTitle);
		
		// 리스트 뷰
		mList = (ListView)v.findViewById(android.R.id.list);
		// The adapter fills its list inside its constructor, so the app list is ready when the
		// ListView first draws.
		mListAdapter = new ShareListAdapter(mActivity);
		mList.setAdapter(mListAdapter);
	}
	
	public class ShareListAdapter extends BaseAdapter{
		
		protected LayoutInflater mInflater;
		/**
		 * Matched send targets in query order; getView reads them in pairs.
		 */
		protected ArrayList<ResolveInfo> mItems = new ArrayList<ResolveInfo>();

		// 생성자
		public ShareListAdapter(Context context){
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// 이미지 파일 공유하기 위한 컨터넷검색
			final Intent intent = new Intent(Intent.ACTION_SEND);
			// The image/png type limits the query to activities that accept a PNG share.
			intent.setType("image/png");
			PackageManager pm = mActivity.getPackageManager();
			List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
			for (ResolveInfo info : activities) {
				PackageInfo pinfo = null;
				try {
					// GET_PERMISSIONS is needed for requestedPermissions to be filled in.
					pinfo = pm.getPackageInfo(info.activityInfo.packageName, PackageManager.GET_PERMISSIONS);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				String[] permissions = pinfo.requestedPermissions;
				// Packages that request no permissions have a null array and are not listed.
				if (permissions != null) {
					for (int i = 0; i < permissions.length; i++) {
						// The name is compared case-insensitively, and there is no break: each
						// matching entry in the array adds this activity once.
						if(permissions[i].equalsIgnoreCase(Manifest.permission.INTERNET)){
							mItems.add(info);
							}
					}
				}
			}
			notifyDataSetChanged();
		}
	
		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			// 한 줄에 두 항목씩 표시
			return (mItems.size()+1)/2;
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public ResolveInfo getItem(int position) {
			return mItems.get(position);
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.row_share, null);
			}
	
			// A tap on the row outside either cell only requests focus; sharing starts only from
			// the cell listeners below.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.requestFocus();
				}
			});
			
			RelativeLayout leftLayout = (RelativeLayout) convertView.findViewById(R.id.left_layout);
			TextView leftLable = (TextView)convertView.findViewById(R.id.left_label);
			ImageView leftIcon = (ImageView)convertView.findViewById(R.id.left_icon);
			
			RelativeLayout rightLayout = (RelativeLayout) convertView.findViewById(R.id.right_layout);
			TextView rightLable = (TextView)convertView.findViewById(R.id.right_label);
			ImageView rightIcon = (ImageView)convertView.findViewById(R.id.right_icon);
			// Row p shows item 2p on the left; for example, row 2 shows items 4 and 5.
			leftIcon.setImageDrawable(mItems.get(position*2).loadIcon(mActivity.getPackageManager()));
			leftLable.setText(mItems.get(position*2).loadLabel(mActivity.getPackageManager()));
			
			// The package name is captured now because the listener runs later, when getView's
			// locals are gone.
			final String leftPackageName = mItems.get(position*2).activityInfo.packageName;
			leftLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startShare(leftPackageName);
				}
			});
	
			// A right cell exists only if index 2p+1 is in range; with 5 apps, row 2 needs index
			// 5, which is missing, so the else branch runs.
			if(mItems.size() > position*2+1){
	
				rightLayout.setBackgroundResource(R.drawable.ys_dialog_bt_selector);
				rightLable.setText(mItems.get(position*2+1).loadLabel(mActivity.getPackageManager()));
				rightIcon.setImageDrawable(mItems.get(position*2+1).loadIcon(mActivity.getPackageManager()));

				final String rightPackageName = mItems.get(position*2+1).activityInfo.packageName;
				rightLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startShare(rightPackageName);
					}
				});
			}else{
				// Every part of the right cell is reset because convertView may be recycled from a
				// full row; otherwise it would show the previous app and respond to taps.
				rightLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.default_window_background));
				rightLayout.setOnClickListener(null);
				rightLable.setText("");
				rightIcon.setImageDrawable(null);
			}
			return convertView;
		}
		
		/**
		 * ShareManager 에 t클래스로 위임한다. 
		 * @param packageName
		 */
		private void startShare(String packageName){
			// After the hand-off the dialog is cancelled so it closes.
			ShareManager.startShare(mActivity, packageName, mImageFile, mDescription);
			cancel();
		}
	}
}
