/*
 * Lets the user browse directories under external storage and return the chosen one.
 * initializeView reads the start path from the PATH extra and wires the root icon and the parent
 * label. setDir rebuilds a grid of folder icons for mPath, four to a row, and tapping an icon
 * makes that folder the new mPath. The OK item returns mPath with result code 21.
 */
package com.ixvato.ysnote.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.activitybase.SherlockFragmentActivityBase;

import java.io.File;
import java.util.ArrayList;

public class FolderActivity extends SherlockFragmentActivityBase {
	
	public static final String PATH = "path";

	private ImageView ivRoot;
	private TextView tvParentDir;
	private TextView tvDir;
	private LinearLayout llFolderList;
	
	/**
	 * The current directory. Every navigation step changes it and then calls setDir to rebuild the
	 * grid.
	 */
	private String mPath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.activity_folder);
	    
	    initializeActionBar(getResources().getString(R.string.folder), R.drawable.ys_bar_folder_selector);
	    
	    initializeView(savedInstanceState);
	}
	
	
	private void initializeView(Bundle savedInstanceState) {
		// The start path must come in the PATH extra.
		mPath = getIntent().getExtras().getString(PATH);
		
		ivRoot = (ImageView) findViewById(R.id.root);
		tvParentDir = (TextView) findViewById(R.id.parent_dir);
		tvDir = (TextView) findViewById(R.id.dir);
		llFolderList = (LinearLayout) findViewById(R.id.folder_list);
		
		ivRoot.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!mPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())){
					mPath = Environment.getExternalStorageDirectory().getAbsolutePath();
					setDir();
				}
			}
		});
		
		tvParentDir.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// At the storage root the parent label does nothing, so browsing never goes above
				// the root.
				if(!mPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())){
					mPath = new File(mPath).getParent();
					setDir();
				}
			}
		});
		
		setDir();
	}
	
	private void setDir(){
		llFolderList.removeAllViews();
		
		File file = new File(mPath);
		File files[] = file.listFiles();
		
		// At the root the directory label is blank and the parent label shows the root's own name.
		if(mPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())){
			tvDir.setText("");
			tvParentDir.setText(file.getName());
		} else {
			tvDir.setText(file.getName());
			tvParentDir.setText(file.getParentFile().getName());
		}
		
		// listFiles gives null for a missing or unreadable directory. The labels are set, but the
		// grid stays empty.
		if(files == null){
			return;
		}
		
		ArrayList<File> fileList = new ArrayList<File>();
		for(File f: files){
			// Only subdirectories whose names do not start with a dot are kept; plain files are
			// skipped.
			if(f.isDirectory() && !f.getName().startsWith(".")){
				fileList.add(f);
			}
		}
		
		ArrayList<RelativeLayout> folderList = new ArrayList<RelativeLayout>();
		
		for(int i = 0;i<fileList.size();i++){
			// start a new row of four cells
			if(i % 4 == 0){
				folderList.clear();
				
				LinearLayout lineLayout = new LinearLayout(getApplicationContext());
				
				for(int j = 0; j < 4; j++){
					RelativeLayout layout = new RelativeLayout(getApplicationContext());
					layout.setPadding(0, 5, 0, 0);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					params.weight = 1;
					layout.setLayoutParams(params);
					lineLayout.addView(layout);
					folderList.add(layout);
				}

				llFolderList.addView(lineLayout);
			}
		

			ImageView folder = new ImageView(getApplicationContext());
			folder.setImageResource(R.drawable.ys_icon_folder_selector);
			RelativeLayout.LayoutParams folderParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			folderParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			folder.setLayoutParams(folderParams);

			// Captured per folder, so each icon opens its own directory.
			final String tempPath = fileList.get(i).getPath();
			folder.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mPath = tempPath;
					setDir();
				}
			});

			TextView path = new TextView(getApplicationContext());
			path.setText(fileList.get(i).getName());
			path.setTextColor(getResources().getColor(R.color.dark_gray));
			path.setSingleLine();
			path.setEllipsize(TextUtils.TruncateAt.END);
			RelativeLayout.LayoutParams pathParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			pathParams.setMargins(5, 0, 5, 0);
			pathParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			pathParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			path.setLayoutParams(pathParams);

			folderList.get(i%4).addView(folder);
			folderList.get(i%4).addView(path);
		}
	}

	@Override
	protected void saveOrLoadProperties(boolean isSave, Bundle savedInstanceState) {}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_document_view, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.ok:
            	// Returns result code 21 with the chosen path under PATH. The call still falls
            	// through to super after finish.
            	setResult(21, new Intent().putExtra(PATH, mPath));
            	finish();
            	break;
        }
        
        return super.onOptionsItemSelected(item);
    }
}
