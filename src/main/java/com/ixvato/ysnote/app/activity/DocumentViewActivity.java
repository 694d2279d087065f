/*
 * Shows an office document in an embedded engine fragment and turns the current view into a PNG
 * attachment for a note. onCreate finds the path from one of two sources and records which in
 * mEnterType: an ACTION_VIEW intent (a file URI is used directly, other schemes are copied into
 * private storage by getFilePath and getExtension) or the EXTRA_DOCUMENT_PATH extra. The OK menu
 * item calls captureView, which asks the fragment for document info. The fragment answers through
 * OnGetDocumentInfoListener, which writes the bitmap to the temp folder and hands on an intent
 * with the document's metadata, through CameraManager or setResult depending on mEnterType.
 * OnLoadComplete closes the progress dialog opened in onCreate and, for in-app entry, jumps to the
 * stored page.
 */
package com.ixvato.ysnote.app.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.droid4you.util.cropimage.Util;
import com.ixvato.documentmate.app.fragment.AlertDialogFragment;
import com.ixvato.soffice.SOfficeFragment;
import com.ixvato.soffice.SOfficeFragmentExt;
import com.ixvato.soffice.utils.SOLog;
import com.ixvato.types.AttachmentType;
import com.ixvato.types.DocumentType;
import com.ixvato.types.Types;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.AppEnvironment;
import com.ixvato.ysnote.app.activity.proc.CameraManager;
import com.ixvato.ysnote.app.activitybase.SherlockFragmentActivityBase;
import com.ixvato.ysnote.database.YNContents;
import com.ixvato.ysnote.database.YNDatabaseManager;
import com.ixvato.ysnote.database.YNScrap;
import com.ixvato.ysnote.utils.FileNameGenerator;
import com.ixvato.ysnote.utils.YsNoteUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DocumentViewActivity extends SherlockFragmentActivityBase 
	implements SOfficeFragment.SOfficeStateListener {

	/**
	 * Intent extra keys. PATH is read in onCreate and PAGE in OnLoadComplete, while INFO, DATE,
	 * SIZE and PAGE are written into the capture result intent.
	 */
	public static final String EXTRA_DOCUMENT_PATH 		= "document_path"; 
	public static final String EXTRA_DOCUMENT_INFO 		= "document_info"; 
	public static final String EXTRA_DOCUMENT_DATE 		= "document_date"; 
	public static final String EXTRA_DOCUMENT_SIZE 		= "document_size"; 
	public static final String EXTRA_DOCUMENT_PAGE 		= "document_page"; 
	
	protected SOfficeFragmentExt mSOfficeFrag;
	/**
	 * Starts as an empty string rather than null, and stays empty when an ACTION_VIEW intent has
	 * no data URI.
	 */
	protected String mDocumentPath = new String("");
	/**
	 * Bound to the thread that creates the activity; OnLoadComplete uses it to post the page jump.
	 */
	private Handler mHandler = new Handler();
	private CameraManager mCamManager = new CameraManager(this);
	
	/**
	 * Records how the viewer was reached: TO_ACTION_VIEW from a view intent, TO_YSNOTE from a path
	 * extra. It decides where the capture result goes, whether capturing closes the viewer, and
	 * whether the stored page is restored.
	 */
	public enum ENTER_TYPE {
		TO_ACTION_VIEW,
		TO_YSNOTE
	}
	
	protected ENTER_TYPE mEnterType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_document_detail_frame);
        
		Intent intent = getIntent();
		String action = intent.getAction();
		if (action != null && action.equals(Intent.ACTION_VIEW)) {
			Uri myUri = intent.getData();
			if(myUri != null)
			{
				String scheme = myUri.getScheme();
				// A file URI already names a path on disk. Any other scheme, such as content, is
				// copied first by getFilePath, which gives null for unlisted MIME types or a
				// failed copy.
				if(scheme != null && scheme.equals("file"))
					mDocumentPath = myUri.getPath();
				else
					mDocumentPath = getFilePath(intent);
				mEnterType = ENTER_TYPE.TO_ACTION_VIEW;
			}
		} else {
		    Bundle bundle = getIntent().getExtras();
		    if(bundle != null)
		    	mDocumentPath = bundle.getString(EXTRA_DOCUMENT_PATH);
		    mEnterType = ENTER_TYPE.TO_YSNOTE;
		}

		// With no path (an unlisted type, or a failed copy) there is nothing to show: the viewer
		// says so and closes.
		if (mDocumentPath == null) {
			Toast.makeText(this, R.string.error_msg_fail, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
        
        // On a fresh start the engine fragment is created and added. After recreation the fragment
        // manager has already restored it, so it is only looked up again.
        if(savedInstanceState == null) {
        	if(mDocumentPath != null)
        		mSOfficeFrag = SOfficeFragmentExt.newInstance_2(mDocumentPath);
        	
        	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        	// The empty Fragment is a fallback only; a null path has already closed the viewer above.
        	ft.replace(R.id.content_frame, mSOfficeFrag == null?new Fragment():mSOfficeFrag);
        	ft.commit();
        	
			// OnLoadComplete closes this dialog once the engine has finished loading.
			showProgressDialog(true);
        	
        } else {
        	FragmentManager fm = getSupportFragmentManager();
        	Fragment frag = fm.findFragmentById(R.id.content_frame);
        	if(frag instanceof SOfficeFragmentExt)
        		mSOfficeFrag = (SOfficeFragmentExt)frag;
        }

        
        RelativeLayout touchFrame = (RelativeLayout) findViewById(R.id.touch_frame);
       	Button prevBtn = (Button)findViewById(R.id.prev);
    	Button nextBtn = (Button)findViewById(R.id.next);

        // The touch layer and page buttons belong to the activity layout, so they are handed to
        // the fragment on every creation, restores included.
        mSOfficeFrag.setLayout(touchFrame);
        mSOfficeFrag.setButton(prevBtn, nextBtn);
        
        initializeActionBar(getResources().getString(R.string.newscrap_document), R.drawable.ys_bar_home_selector);
    }
    
    @Override
	protected void initializeActionBar(String title, int drawableId) {
		ActionBar actionBar = getSupportActionBar();
		
		// A drawable id of zero or less hides the home icon instead of setting one.
		if(drawableId > 0)
			actionBar.setIcon(drawableId);
		
		actionBar.setDisplayShowHomeEnabled(drawableId > 0);
		actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        
        actionBar.setDisplayShowCustomEnabled(true);
		// The custom view must be in place before setDocumentTitle looks up its title TextView.
		actionBar.setCustomView(R.layout.view_document_title);

        setTitle(title == null?getTitle():title);
        setDocumentTitle();
	}
    
    protected void setDocumentTitle() {
    	ActionBar actionBar = getSupportActionBar();
		// Shows only the last path segment. For example, "/sdcard/docs/report.pdf" shows
		// "report.pdf".
		TextView titleView = (TextView)actionBar.getCustomView().findViewById(R.id.title);
		File file  = new File(mDocumentPath);
		titleView.setText(file.getName());
    }
    
    /**
     * Shows or dismisses a dialog fragment under the "progress_dialog" tag. Dismissing when none
     * is found does nothing.
     */
    public void showProgressDialog(boolean show){
		if(show == true){
			 DialogFragment newFragment = AlertDialogFragment.newInstance(
					 0, 0, getTitle().toString());
			 newFragment.show(getSupportFragmentManager(), "progress_dialog");
		}
		else{
			DialogFragment dialog = (DialogFragment) 
					getSupportFragmentManager().findFragmentByTag("progress_dialog");
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up goes through onBackPressed, so the engine fragment is destroyed before the
            // activity finishes.
            case android.R.id.home:
                onBackPressed();
                return super.onOptionsItemSelected(item);
            case R.id.ok:
                captureView();
                return true;
            default:
            	return super.onOptionsItemSelected(item);
        }
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		mSOfficeFrag.destroy();
        finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-applies the page button state each time the viewer comes back to the front.
		mSOfficeFrag.reloadButton();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A viewer closed in onCreate for want of a path has no fragment.
		if (mSOfficeFrag != null)
			mSOfficeFrag.closeTimer();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // The hardware menu key only refreshes the page buttons. It is consumed and does not reach
        // the default handling.
        case KeyEvent.KEYCODE_MENU:
            mSOfficeFrag.reloadButton();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.activity_document_view, menu);
        return true;
    }	
    

	@Override
	protected void saveOrLoadProperties(boolean isSave, Bundle savedInstanceState) {
		
	}
	
	@Override
	public void OnGetDocumentInfoListener(int result, String document_info, Bitmap bitmap) {
		// A result of 1 means success. Any other code picks a message, and codes outside -5 to -1
		// fall back to the generic failure text. For example, -4 shows the corrupt-file message.
		if(result != 1) {
		    // map the engine's result code to an error message
		    int message = R.string.error_msg_fail;
		    switch(result) {
		    case -5:
		    	message = R.string.error_msg_password;
		    	break;
		    case -4:
		    	message = R.string.error_msg_corrupt;
		    	break;
		    case -3:
		    	message = R.string.error_msg_type;
		    	break;
		    case -2:
		    	message = R.string.error_msg_version;
		    	break;
		    case -1:
		    	message = R.string.error_msg_memory;
		    	break;
		    default:
		    	break;
		    }
		    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		} else {
			Bitmap saveBitmap;
			if(bitmap != null) {
				saveBitmap = bitmap;
			} else {
				// When the engine passes no bitmap, the fragment's own save bitmap is written
				// instead.
				saveBitmap = mSOfficeFrag.getSaveBitmap();
			}
			

			AttachmentType attachmentType = AttachmentType.DOCUMENT;
			String fileName = FileNameGenerator.generate(attachmentType);
			// The PNG goes into the app temp folder under a generated attachment name. Its URI is
			// passed on as MediaStore.EXTRA_OUTPUT.
			Uri imgUri = Uri.fromFile(new File(AppEnvironment.TEMP_PATH, fileName));
			ContentResolver cr = getContentResolver();

			if(imgUri != null && cr != null) {
				Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
				OutputStream outputStream = null;
				try{
					outputStream = cr.openOutputStream(imgUri);

					if(outputStream != null) {
						// PNG is lossless, so the quality value of 100 has no effect on the
						// output.
						saveBitmap.compress(compressFormat, 100, outputStream);
					}
				} catch(Exception e) {
					e.printStackTrace();
				} finally {
					Util.closeSilently(outputStream);
					// The bitmap is recycled whether or not writing succeeded, and the else branch
					// below recycles it too, so it must not be used after this method.
					saveBitmap.recycle();
				}
				
				// Date and size come from the original document file, not from the written image.
				File file = new File(mDocumentPath);
				long documentDate = file.lastModified();
				long documentSize = file.length();
				
				Intent intent = new Intent();
				intent.putExtra("attachment_type", attachmentType.getDbType());
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);		
				intent.putExtra("original_file", Uri.fromFile(file));
				intent.putExtra(EXTRA_DOCUMENT_INFO, document_info);
				intent.putExtra(EXTRA_DOCUMENT_DATE, documentDate);
				intent.putExtra(EXTRA_DOCUMENT_SIZE, documentSize);
				intent.putExtra(EXTRA_DOCUMENT_PAGE, mSOfficeFrag.getPage());
				
				// When opened from another app, the result goes through CameraManager with request
				// code REQ_CAPTURE. Otherwise it is returned to the caller with setResult.
				if(mEnterType == ENTER_TYPE.TO_ACTION_VIEW)
					mCamManager.activityResultProc(this, Types.GeneralRequestType.REQ_CAPTURE, RESULT_OK, intent);
				else
					setResult(RESULT_OK, intent);
			}
			else 
				saveBitmap.recycle();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result is ignored for every request code.
		if(resultCode == RESULT_CANCELED)
			return;
		
		switch (requestCode) {
		case Types.GeneralRequestType.REQ_DETAIL_ACTIVITY:
			// The detail screen hands its edits back in the handling contents; they are stored
			// as ScrapListFragment.updateScrap stores them.
			YNContents contents = YNContents.getHandlingContents();
			YNDatabaseManager dbm = YNDatabaseManager.getInstance();
			contents.updateInDb(dbm.getWritableDatabase());
			YNScrap scrap = dbm.getScrap(contents.getScrapId());
			scrap.setDescription(contents.getDescription());
			scrap.setModificationDate(contents.getModificationDate());
			scrap.updateInDb(dbm.getWritableDatabase());
			dbm.closeDatabase();
    		// destroy can throw IllegalStateException when the engine was already closed
    		// elsewhere. It is logged, and finish runs either way.
    		try{
    			mSOfficeFrag.destroy();
    		} catch(IllegalStateException e) {
    			SOLog.d(getClass().getSimpleName(), "Office engine closed by another office instance");
    		} finally {
    			finish();	
    		}
			break;
			
		// There is no break here: after the scrap is inserted, REQ_ANNOTATION also runs the same
		// CameraManager handling as REQ_CROP.
		case Types.PhotoRequestType.REQ_ANNOTATION:
			// insertScrap stores a new scrap and sets its contents as the handling contents before
			// CameraManager processes the result.
			insertScrap();
		case Types.PhotoRequestType.REQ_CROP:
			mCamManager.activityResultProc(this, requestCode, resultCode, data);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * The fragment answers through OnGetDocumentInfoListener. For in-app entry the engine is then
	 * destroyed and the viewer finishes here. For outside entry the viewer stays open.
	 */
	private void captureView() {
		mSOfficeFrag.getDocumentInfo();
		
		if(mEnterType != ENTER_TYPE.TO_ACTION_VIEW) {
			mSOfficeFrag.destroy();
	        finish();
		}
    }
	
	/**
	 * Creates contents through YsNoteUtils.insertScrap and wraps them in a new scrap in the
	 * default category. It then reloads that category's scraps, passes them to updateScrapPosition
	 * with 0, and saves the contents once more.
	 */
	protected void insertScrap() {
		YNContents contentsItem = YsNoteUtils.insertScrap();
			
		YNDatabaseManager ynDbManager = YNDatabaseManager.getInstance();
			
		YNScrap scrapItem = new YNScrap((int)YNDatabaseManager.getDefaultCategoryId());
		scrapItem.setPosition(-1);
		scrapItem.setBitmapUri(Uri.fromFile(new File(contentsItem.getPath())));
			
		scrapItem.insertIntoDbWithContents(ynDbManager.getWritableDatabase(), contentsItem);
		// The first contents row of the new scrap becomes the handling contents, which the
		// REQ_DETAIL_ACTIVITY branch later reads back.
		YNContents.setHandlingContents(this, ynDbManager.getContentsLists(contentsItem.getScrapId()).get(0));
			
		ArrayList<YNScrap> scraps = ynDbManager.getScrapLists((int)YNDatabaseManager.getDefaultCategoryId());
		
		ynDbManager.updateScrapPosition(scraps, 0);
		
		contentsItem.updateInDb(ynDbManager.getWritableDatabase());
			
		ynDbManager.closeDatabase();
	}

	/**
	 * Copies the intent's data URI into app private storage as "download-" plus the current millis
	 * plus the extension, and returns the absolute path. It returns null for an unlisted MIME
	 * type, a SecurityException on open, a null stream, or an IOException during the copy.
	 */
	public String getFilePath(Intent intent) {
		String type = null;
		String path = null;
		String extension = null;

		type = intent.getType();
		extension = getExtension(type);
		if (extension != null) {
			Uri uri = intent.getData();
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				try {
					is = getContentResolver().openInputStream(uri);
				} catch (SecurityException ex) {
					return null;

				}

				if (is == null)
					return path;

				int count = 0;
				byte[] buf = new byte[1024];
				String fileName = "download-" + System.currentTimeMillis()
						+ extension;

				fos = openFileOutput(fileName,
						MODE_PRIVATE);

				// read returns -1 at the end of the stream, so the loop stops at any count that is
				// not positive.
				while ((count = is.read(buf)) > 0) {
					fos.write(buf, 0, count);
				}

				// Closing explicitly means a failing close raises IOException and leaves path
				// null. The closeSilently calls in finally cover the early exits.
				fos.close();
				is.close();

				path = getFilesDir().getAbsolutePath() + "/" + fileName;

			} catch (IOException e) {
			} finally {
				Util.closeSilently(fos);
				Util.closeSilently(is);
			}
		}
		return path;
	}

	/**
	 * Matches the MIME type without regard to case and returns the extension string from
	 * DocumentType. RTF maps to DOC, Office templates map to their base formats, and three HWP
	 * spellings map to HWP. A null or unlisted type gives null.
	 */
	public String getExtension(String mimeType) {
		String extension = null;
		if (mimeType != null) {
			if (mimeType.compareToIgnoreCase("application/msword") == 0) {
				extension = DocumentType.DOC.getDocumentType();
			} else if (mimeType.compareToIgnoreCase("application/vnd.ms-word") == 0) {
				extension = DocumentType.DOC.getDocumentType();
			} else if (mimeType.compareToIgnoreCase("application/rtf") == 0) {
				extension = DocumentType.DOC.getDocumentType();
			} else if (mimeType
					.compareToIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.document") == 0
					|| mimeType
							.compareToIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.template") == 0) {
				extension = DocumentType.DOCX.getDocumentType();
			} else if (mimeType.compareToIgnoreCase("application/vnd.ms-powerpoint") == 0) {
				extension = DocumentType.PPT.getDocumentType();
			} else if (mimeType
					.compareToIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.presentation") == 0
					|| mimeType
							.compareToIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.template") == 0) {
				extension = DocumentType.PPTX.getDocumentType();
			} else if (mimeType.compareToIgnoreCase("application/vnd.ms-excel") == 0) {
				extension = DocumentType.XLS.getDocumentType();
			} else if (mimeType
					.compareToIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet") == 0
					|| mimeType
							.compareToIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.template") == 0) {
				extension = DocumentType.XLSX.getDocumentType();
			} else if (mimeType.compareToIgnoreCase("application/pdf") == 0) {
				extension = DocumentType.PDF.getDocumentType();
			} else if (mimeType.compareToIgnoreCase("application/hwp") == 0
					|| mimeType.compareToIgnoreCase("application/x-hwp") == 0
					|| mimeType
							.compareToIgnoreCase("application/haansofthwp") == 0) {
				extension = DocumentType.HWP.getDocumentType();
			}
		}

		return extension;
	}

    /**
     * Returns the part after the last separator. Null, empty or blank input comes back unchanged,
     * and a path with no separator comes back whole. For example, "/a/b.txt" gives "b.txt".
     */
    public String getFileName(String path) {
        if ((path == null) || (path.trim().length() == 0)) {
            return path;
        }
        int nIndex = path.lastIndexOf(File.separator);
        if (nIndex >= 0) {
            path = path.substring(nIndex + 1);
        }
        return path;
    }
	
	/**
	 * Apart from OnLoadComplete and OnGetDocumentInfoListener, the engine callbacks from here down
	 * are left empty.
	 */
	@Override
	public void OnReloadStarted() {
		
	}

	@Override
	public void OnLoadComplete() {
		showProgressDialog(false);
		
		if(mEnterType == ENTER_TYPE.TO_YSNOTE) {
			// Posted so the jump runs after this callback returns. The page defaults to 1 when the
			// extra is absent.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
			    	mSOfficeFrag.gotoPage(
			    			getIntent().getExtras().getInt(EXTRA_DOCUMENT_PAGE, 1)
							);
				}
			});	
		}
	}

	@Override
	public void OnLoadFileListener(int info) {
		
	}

	@Override
	public void OnModifiedStatusChanged(boolean bModified) {
		
	}

	@Override
	public void OnSearchProgressStart() {
		
	}

	@Override
	public void OnSearchProgressEnd() {
		
	}

	@Override
	public void OnPageThumbnailListener(Bitmap bitmap, int nPage) {
		
	}

	@Override
	public void OnInsertAnnotationListener(int result) {
		
	}

	@Override
	public void OnSaveAnnotationListener(int result) {
		
	}

	public void OnAnnotationSaveListener(int nSaveResult) {
		
	}

	@Override
	public void OnAnnotationTypeChanged(int eSOAnnotationType) {
		
	}

	@Override
	public void OnAnnotationControlListener(int eSOAnnotationControl,
			int result) {
		
	}

	@Override
	public void OnAnnotationExportListener(int nResult) {
		
	}

	@Override
	public void OnAnnotationImportListener(int nResult) {
		
	}

	@Override
	public void OnAnnotationSaveDataListener(byte[] pData, int nDataSize) {
		
	}
	
}
