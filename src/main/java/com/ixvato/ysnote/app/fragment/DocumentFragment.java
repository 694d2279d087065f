/*
 * Lets the user pick a document from external storage and returns its path to the calling activity
 * as a result. replaceDocumentList starts a DocumentSearchTask. The task shows a non-cancelable
 * progress dialog and collects matching files on a background thread, through the media store on
 * Honeycomb and later or by walking the storage directory otherwise. It then orders them by folder
 * and by name and hands them to a DocumentListAdapter. The "document_selected" argument sets the
 * initial selection, and a click sends back the first visible position with the chosen path.
 */
package com.ixvato.ysnote.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.ixvato.types.DocumentType;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.AppEnvironment;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class DocumentFragment extends SherlockListFragment {
	/**
	 * Read once, when the class is initialized.
	 */
	private static final String PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	private ProgressDialog mProgressDialog;
	private View document_empty;
	private DocumentListAdapter mListAdapter;

	/**
	 * selection is the list position to select once loading finishes.
	 */
	public static DocumentFragment newInstance(int selection) {
		DocumentFragment f = new DocumentFragment();

		Bundle args = new Bundle();
		args.putInt("document_selected", selection);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_document_list, container, false);
		document_empty = v.findViewById(R.id.document_empty);
		// Created here and used by the search task, so the view must exist before
		// replaceDocumentList runs, as onActivityCreated ensures.
		mProgressDialog = new ProgressDialog(getActivity());

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		replaceDocumentList();
	}

	public void replaceDocumentList() {
		DocumentSearchTask asyncTask = new DocumentSearchTask();
		asyncTask.execute();
	}	

	/**
	 * onPreExecute and onPostExecute run on the UI thread; doInBackground only fills mItems, which
	 * onPostExecute reads after it completes.
	 */
	public class DocumentSearchTask extends AsyncTask<Void, Integer, Void> {
		protected ArrayList<File> mItems = new ArrayList<File>();
				
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			toastIfMediaScannerRunning();
			mProgressDialog.setMessage(DocumentFragment.this.getActivity().getResources().getString(R.string.document_searching_message));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<File> fileList = new ArrayList<File>();
			// Uses the media store files table where it is available, and a recursive scan of PATH
			// otherwise.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				fileList = addFile(fileList);
			} else {
				fileList = addFile(fileList, PATH);
			}
			DocumentSearchTask.this.setItemList(fileList);
			return null;
		}
		
		/**
		 * A non-null volume in the media scanner's row means a scan is running, so results may be
		 * incomplete and the user is warned.
		 */
		private void toastIfMediaScannerRunning() {
	        Uri uri = MediaStore.getMediaScannerUri();
	        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
	        if (cursor != null) {
	            cursor.moveToFirst();
	            String volume = cursor.getString(cursor.getColumnIndex("volume"));
		        cursor.close();
	            if (volume != null) {
	            	Toast.makeText(getActivity(), R.string.media_scan, Toast.LENGTH_SHORT).show();	            	
	            }
	            
	        }
	    }

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mListAdapter = new DocumentListAdapter(getActivity(), mItems);
			setListAdapter(mListAdapter);
				
			// The empty view is made visible only when no file matched.
			if (mItems.size() == 0)
				document_empty.setVisibility(View.VISIBLE);
			else
				document_empty.setVisibility(View.INVISIBLE);
			mProgressDialog.dismiss();
			// Selects the position passed to newInstance, or 0 when it is absent.
			getListView().setSelection(getArguments().getInt("document_selected", 0));
		}	
		
		@SuppressLint("InlinedApi")
		private ArrayList<File> addFile(ArrayList<File> fileList) {
			// Queries only the file path column. The selection and its arguments come from
			// DocumentType for the document index the user chose.
			Uri fileUri = MediaStore.Files.getContentUri("external");
			 
			String[] columns = {
			        MediaStore.Files.FileColumns.DATA
			};
			 
			// 'where' is the query you want to perform.  
			String selection = DocumentType.getSelection(AppEnvironment.getDocumentIndex(getActivity()));
			String[] selectionArgs = DocumentType.getSelectionArgs(AppEnvironment.getDocumentIndex(getActivity()));
			
			Cursor cursor = getActivity().getContentResolver().query(
			        fileUri,
			        columns,
			        selection,
			        selectionArgs,
			        null);
			if(cursor != null && cursor.moveToFirst()) {
			    do {
			        File docFile = new File(cursor.getString(cursor.getColumnIndex(columns[0])));
			        // Skips hidden files and anything under a hidden folder, for example
			        // /sdcard/.cache/a.pdf.
			        if( !docFile.getName().startsWith(".") && !docFile.getPath().contains("/.")) {
			            fileList.add(docFile);
			        }
			    } while(cursor.moveToNext());                 
			}
			if (cursor != null)
				cursor.close();
			
			return fileList;
		}
		
		
		
		/**
		 * Recurses through folders, skipping names that start with a dot and their whole subtrees;
		 * a folder whose listFiles returns null adds nothing. A file is kept when DocumentType
		 * matches its name for the chosen document index.
		 */
		public ArrayList<File> addFile(ArrayList<File> fileList, String path){
			File f = new File(path);
			File[] files = f.listFiles();
			if (files == null)
				return fileList;
			
			for (int i = 0; i < files.length; i++) {
				if (!files[i].getName().startsWith(".")) { // exclude hidden file/folder
					if (files[i].isDirectory())
						addFile(fileList, files[i].getPath());

					else {
						DocumentType documentType = DocumentType.getValue(files[i].getName(), AppEnvironment.getDocumentIndex(getActivity()));
						if (documentType != null) {
							fileList.add(files[i]);
						}
					}
				}
			}
			
			return fileList;
		}
		
		
		/**
		 * A two-level TreeMap keyed by the lower-cased parent path and then the lower-cased name
		 * orders files case-insensitively by folder, then by name; /a/B.pdf comes before /a/c.pdf.
		 * Two names in one folder that differ only in case share a key, so only the later file is
		 * kept.
		 */
		public void setItemList(ArrayList<File> fileList) {

			Map<String,Map<String,File>> fileMap = new TreeMap<String,Map<String,File>>();

			for (File file : fileList) {
				String directoryPath = file.getParent().toLowerCase();

				if (!fileMap.containsKey(directoryPath))
					fileMap.put(directoryPath,new TreeMap<String,File>());
				fileMap.get(directoryPath).put(file.getName().toLowerCase(), file);
			}

			Iterator<Map<String,File>> directoryIterator = fileMap.values().iterator();
			while (directoryIterator.hasNext()) {
				Map<String,File> filesByName = directoryIterator.next();
				Iterator<File> fileIterator = filesByName.values().iterator();
				while (fileIterator.hasNext()) {
					File file = fileIterator.next();
					mItems.add(file);
				}
			}
		}
	}

	public class DocumentListAdapter extends BaseAdapter {
		protected ArrayList<File> mItems;
		protected LayoutInflater mInflater;

		public DocumentListAdapter(Context context, ArrayList<File> items) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mItems = items;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public File getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			View view;

			if (row == null) {
				view = mInflater.inflate(R.layout.row_document_select, null);
			} else {
				view = row;
			}

			TextView path = (TextView) view.findViewById(R.id.path);
			TextView size = (TextView) view.findViewById(R.id.size);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView date = (TextView) view.findViewById(R.id.date);
			ImageView image = (ImageView) view.findViewById(R.id.image);
			

			// Shows the parent folder, everything before the last slash.
			path.setText(mItems.get(position).getPath().substring(0, mItems.get(position).getPath().lastIndexOf("/")));
			// Bytes divided by 1048576 and rounded half-down to two decimals; 1572864 bytes gives
			// 1.5, shown as "1.5MB".
			size.setText(String.valueOf(new BigDecimal((mItems.get(position).length()) / (1024.0 * 1024.0)).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue()) + "MB");
			title.setText(mItems.get(position).getName());
			// Last-modified date formatted in the default time zone.
			date.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(mItems.get(position).lastModified())));
			
			// The icon comes from the file name alone; with no match, the image is cleared so a
			// recycled row keeps no old icon.
			DocumentType imageType = DocumentType.getValue(mItems.get(position).getName());
			if (imageType != null)
				image.setImageResource(imageType.getResId());
			else
				image.setImageBitmap(null);
			
			return view;
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		Intent intent = new Intent();

		// Uses the same key that newInstance stores, so passing this value back reopens the list
		// at the same scroll position.
		intent.putExtra("document_selected", getListView().getFirstVisiblePosition());
		intent.putExtra("document_path", mListAdapter.getItem(position).getPath());
		
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();

		
	}
}
