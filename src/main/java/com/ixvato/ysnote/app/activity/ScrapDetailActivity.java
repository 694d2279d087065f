/*
 * Shows one stored scrap in a detail fragment and runs its menu actions: sharing, exporting to an
 * image, showing info and, for office documents, writing the stored annotations back into a
 * document file. onCreate resolves the handled YNContents, hosts ScrapDetailFragment, and sets up
 * a PurchaseManager whose callback records the write permission and starts processWrite. Saving
 * runs processWrite, then a FileNameDialog, then optional overwrite confirmations, then
 * writeOnOfficeFile, whose engine callbacks chain load, annotation insert and document write in
 * that order. mFileNameDialog, mSaveFilePath, mOverwriteToOrigin and mSOHandleKey are shared
 * across these steps, so each step relies on the earlier ones having set them.
 */
package com.ixvato.ysnote.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Session;
import com.ixvato.soffice.SOfficeFragment;
import com.ixvato.soffice.sjinterface.SOInterface;
import com.ixvato.soffice.sjinterface.SOListener;
import com.ixvato.soffice.sjinterface.SOListenerStub;
import com.ixvato.types.AttachmentType;
import com.ixvato.types.DocumentType;
import com.ixvato.types.Types;
import com.ixvato.utils.SLog;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.AppEnvironment;
import com.ixvato.ysnote.app.activitybase.SherlockFragmentActivityBase;
import com.ixvato.ysnote.app.dialog.BaseDialog;
import com.ixvato.ysnote.app.dialog.FileNameDialog;
import com.ixvato.ysnote.app.dialog.FolderActivityListener;
import com.ixvato.ysnote.app.dialog.InfoDialog;
import com.ixvato.ysnote.app.dialog.OnDialogClickListener;
import com.ixvato.ysnote.app.dialog.ShareDialog;
import com.ixvato.ysnote.app.fragment.ScrapDetailFragment;
import com.ixvato.ysnote.app.fragment.ScrapDetailMenuFragment;
import com.ixvato.ysnote.database.YNContents;
import com.ixvato.ysnote.database.YNDatabaseManager;
import com.ixvato.ysnote.utils.NetworkManager;
import com.ixvato.ysnote.utils.PurchaseManager;
import com.ixvato.ysnote.utils.YsNoteUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Of the extra keys, only KEY_ATTACHMENT_CATEGORY_NAME is read here, from the launching intent's
 * extras in onCreate.
 */
public class ScrapDetailActivity extends SherlockFragmentActivityBase {
    public static final String KEY_ATTACHMENT_TYPE = "attachment_type";
    public static final String KEY_LOCATION = "location";
    /**
     * Assigned again in onCreate, and every menu action and the save chain read the scrap's paths,
     * type and annotation data from this object.
     */
    YNContents mContent = YNContents.getHandlingContents();

    /**
     * Both the export and the save flows use this field, and each replaces it. The folder picker
     * result and the overwrite dialogs' cancel buttons act on whichever dialog was created last.
     */
    private FileNameDialog mFileNameDialog;
    /**
     * Target of the office write: either a new path built from the dialog, or the original path
     * when overwriting the original. It is read by the engine callbacks after the asynchronous
     * load.
     */
    private String mSaveFilePath;

    /**
     * Set by processWrite from the original path and title. For example, path /sdcard/docs/a.docx
     * with title a.docx gives /sdcard/docs, a and .docx.
     */
    private String mOriginFileName;
    private String mOriginPath;
    private String mOriginFileExtension;

    private BaseDialog mOverwriteConfirmDialog;
    private BaseDialog mOverwriteOriginConfirmDialog;

    protected SOfficeFragment mSOfficeFrag;
    /**
     * Handle returned by loadEngine, and every later SOInterface call in the write chain passes
     * it.
     */
    private long mSOHandleKey;
    /**
     * True only after the user confirms overwriting the original. The stored date and size are
     * then refreshed after the write, so the match check in processWrite still passes next time.
     */
    private boolean mOverwriteToOrigin;

    public static final String KEY_ATTACHMENT_CATEGORY_NAME = "attachment_category_name";

    AttachmentType mType;

    protected ProgressDialog mProgressDialog;

    ScrapDetailFragment mFragment;
    /**
     * Value reported by the purchase callback. Any non-zero value allows writing, and exactly 1
     * also makes a successful write report a save count.
     */
    private int mEnableWrite;
    private PurchaseManager mPurchaseManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrap_detail_frame);


        // getExtras() is read below without a null check, so the launching intent must carry
        // extras.
        Bundle bundle = getIntent().getExtras();

        // If no contents are being handled, this falls back to the first contents of the stored
        // scrap id and makes it the handled contents.
        mContent = YNContents.getHandlingContents();

        if (mContent == null) {
            YNDatabaseManager dbm = YNDatabaseManager.getInstance();

            if (dbm == null) {
                finish();
            }

            // If the stored scrap id has an empty contents list, get(0) throws.
            mContent = dbm.getContentsLists(AppEnvironment.getScrapId(this)).get(0);

            if (mContent == null) {
                finish();
            } else {
                YNContents.setHandlingContents(this, mContent);
            }
        }

        // mType decides the action bar title, the share source, the export source and the share
        // item's visibility.
        mType = AttachmentType.getValue(mContent.getType());

        String categoryName = bundle.getString(KEY_ATTACHMENT_CATEGORY_NAME);

        // A fresh start creates and commits the fragment. After recreation the framework has
        // restored it, so it is looked up by container id rather than adding a second one.
        if (savedInstanceState == null)
        {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            mFragment = ScrapDetailFragment.newInstance(mType, mContent, categoryName);
            transaction.replace(R.id.scrap_detail_container, mFragment);

            transaction.commit();
        } else {
            mFragment = (ScrapDetailFragment) getSupportFragmentManager().findFragmentById(R.id.scrap_detail_container);
        }

        // When the fragment saves, the saved contents become the handled contents, and RESULT_OK
        // with an empty extras bundle tells the caller something changed. A null save leaves the
        // result as it was.
        mFragment.setOnSelectedListener(new ScrapDetailFragment.SaveCompleteListener() {
            @Override
            public void OnSaved(YNContents data) {
                if (data != null) {
                    YNContents.setHandlingContents(ScrapDetailActivity.this, data);
                    Bundle extras = new Bundle();
                    Intent i = new Intent();
                    i.putExtras(extras);
                    setResult(RESULT_OK, i);
                }
            }
        });

        initializeActionBar(mType.getStrResId(), R.drawable.ys_bar_home_selector);

        mProgressDialog = new ProgressDialog(this);

        mPurchaseManager = new PurchaseManager(this);
        // The purchase check is asynchronous. The save item only calls processPurchase, and
        // writing starts here once the manager reports a non-zero permission; zero does nothing.
        mPurchaseManager.createInstance(new PurchaseManager.onPurchaseListener() {
            @Override
            public void onFinishedPurchase(int enable) {
                mEnableWrite = enable;
                if (mEnableWrite != 0)
                    processWrite();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the purchase manager created in onCreate before the activity is torn down.
        mPurchaseManager.destoryInstance();

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.activity_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // For video, sharing uses the thumbnail, but the item is shown only while the original
        // video file still exists.
        if (mType == AttachmentType.VIDEO) {
            MenuItem item = menu.findItem(R.id.share);
            item.setVisible(new File(mContent.getOriginalPath()).exists());
        }

        // Save is offered only for office document types, judged from the original title. A title
        // that DocumentType can't map gives null and hides the item.
        MenuItem item = menu.findItem(R.id.save);
        DocumentType docType = DocumentType.getValue(mContent.getOriginalTitle());
        if (docType != null) {
            item.setVisible(DocumentType.isOfficeType(docType));
        } else {
            item.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Saves the fragment's edits before closing, as onBackPressed does, so Up and Back
                // keep the same changes.
                mFragment.saveContents();
                finish();
                ret = true;
                break;

            case R.id.share:
                // Copies the description currently in the fragment into the contents, so the
                // generated share text includes unsaved edits.
                mContent.setDescription(mFragment.getDesciption());

                String srcFile = null;
                if (mType == AttachmentType.VIDEO) {
                    srcFile = mContent.getThumbnailPath();
                } else {
                    srcFile = mContent.getSharingImagePath();
                }


                // The name is the source's file name between the last separator and the last dot.
                // For example, /x/y/img_01.jpg gives SHARED_PATH + /img_01.png; the separator is
                // kept, so none is added after SHARED_PATH. The bytes are copied unchanged and
                // only the extension becomes .png.
                String dstFile = AppEnvironment.SHARED_PATH + srcFile.substring(srcFile.lastIndexOf(File.separatorChar), srcFile.lastIndexOf('.')) + ".png";

                if (copyFile(srcFile, dstFile)) {
                    ShareDialog dialog = new ShareDialog(this, dstFile, YsNoteUtils.generateDescriptions(mContent));
                    dialog.show();
                } else {
                    Toast.makeText(this, R.string.fail_create_file, Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.save:
                // Doesn't write anything itself; the listener set in onCreate calls processWrite
                // once the purchase check allows it.
                mPurchaseManager.processPurchase();
                break;

            case R.id.menu:
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();

                // The menu button toggles. If the menu fragment is already attached under its tag,
                // it is closed and nothing new is added.
                ScrapDetailMenuFragment fr = (ScrapDetailMenuFragment) manager.findFragmentByTag("ScrapDetailMenuFragment");
                if (fr != null) {
                    ScrapDetailMenuFragment.close(this);
                    return true;
                }

                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
                // Each selection runs its action and then closes the menu, unknown ids included.
                transaction.replace(R.id.menu_container, ScrapDetailMenuFragment.newInstance(mType, new ScrapDetailMenuFragment.ScrapDetailMenuListener() {
                    @Override
                    public void OnScrapDetailMenuSelected(View v) {
                        switch (v.getId()) {
                            case R.id.edit:
                                mFragment.editAnnotation();
                                break;
                            case R.id.link:
                                mFragment.linkScrap();
                                break;
                            case R.id.export:
                                exportToImage();
                                break;
                            case R.id.info:
                                InfoDialog dialog = new InfoDialog(ScrapDetailActivity.this, mContent);
                                dialog.show();
                                break;
                            default:
                                break;
                        }

                        ScrapDetailMenuFragment.close(ScrapDetailActivity.this);
                    }
                }), "ScrapDetailMenuFragment");

                // Kept on the back stack, so Back dismisses the menu before it leaves the
                // activity.
                transaction.addToBackStack("ScrapDetailMenuFragment");
                transaction.commit();

                ret = true;
                break;

            default:
                break;
        }

        // Share and save leave ret false, so like unknown items they also reach the base class.
        ret = (ret == false) ? super.onOptionsItemSelected(item) : true;
        return ret;
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // 결재창 반환값 처리
        if (mPurchaseManager.handleActivityResult(reqCode, resultCode, data)) {
            // A result the purchase manager consumes reaches neither the fragment nor the base
            // class.
            return;
        }

        // Cancelled results of any request go only to the fragment. Non-cancelled codes not listed
        // in the switch are ignored here.
        if (resultCode != RESULT_CANCELED) {
            SLog.dumpExtra(data == null ? null : data.getExtras());

            switch (reqCode) {
                // REQ_CAPTURE and REQ_CROP go straight to the fragment. REQ_ANNOTATION is forwarded, then the
                // activity finishes with result 16.
                case Types.GeneralRequestType.REQ_CAPTURE:
                case Types.PhotoRequestType.REQ_CROP:
                    mFragment.onActivityResult(reqCode, resultCode, data);
                    break;

                // REQ_FOLDER is started by mFolderActivityListener; the chosen folder goes back
                // into the open file name dialog.
                case Types.GeneralRequestType.REQ_FOLDER:
                    // folder picked in FolderActivity
                    Bundle b = data.getExtras();
                    // data is read without a null check, so the folder picker must return extras
                    // containing a path string.
                    mFileNameDialog.setFilePath(b.getString("path"));
                    break;

                case Types.PhotoRequestType.REQ_ANNOTATION:
                    mFragment.onActivityResult(reqCode, resultCode, data);
                    setResult(16);
                    finish();
                    break;

                case Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE:
                    // Passes the Facebook login result to the active session so its authorization
                    // can complete.
                    Session.getActiveSession().onActivityResult(this, reqCode, resultCode, data);
                    break;
            }
        } else {
            mFragment.onActivityResult(reqCode, resultCode, data);
        }

        // The base class sees every result except those the purchase manager consumed.
        super.onActivityResult(reqCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        mFragment.saveContents();

        super.onBackPressed();
    }

    @Override
    protected void saveOrLoadProperties(boolean bSave, Bundle bundle) {

    }

    /**
     * Copies byte for byte through a 1 KB buffer, replacing any existing target. It returns false
     * on any exception, such as a missing source or a folder that can't be written.
     */
    private boolean copyFile(String srFile, String dtFile){
        try{
            InputStream inFile = new FileInputStream(srFile);
            OutputStream outFile = new FileOutputStream(dtFile);

            byte[] buffer = new byte[1024];
            int length;

            // 복사
            while ((length = inFile.read(buffer)) != -1)
                outFile.write(buffer, 0, length);

            inFile.close();
            outFile.flush();
            outFile.close();
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void exportToImage() {
        String savePath;
        // Whiteboards start the dialog in the external storage root with an empty name. Other
        // types start in the original file's folder, with the original name minus its extension
        // plus _byYsNote; for example, /docs/report.pdf gives /docs and report_byYsNote.
        if (mContent.getType() == AttachmentType.WHITEBOARD.getDbType()) {
            savePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            savePath = mContent.getOriginalPath().substring(0, mContent.getOriginalPath().lastIndexOf(File.separatorChar));
        }

        String saveName;
        if (mContent.getType() == AttachmentType.WHITEBOARD.getDbType()) {
            saveName = "";
        } else {
            saveName = mContent.getOriginalTitle().substring(0, mContent.getOriginalTitle().lastIndexOf('.')) + "_byYsNote";
        }

        mFileNameDialog = new FileNameDialog(this, getString(R.string.export_to_image), savePath, saveName);
        mFileNameDialog.setOnDialogClickListener(new OnDialogClickListener() {
            @Override
            public boolean onClickLeftButton() {
                return false;
            }

            @Override
            public boolean onClickRightButton() {
                boolean ret = true;

                String filePath = mFileNameDialog.getFilePath();
                String fileName = mFileNameDialog.getFileName();

                // The export is always named with .png in the chosen folder; for example, /sdcard
                // and scan give /sdcard/scan.png.
                final String dstFile = filePath + "/" + mFileNameDialog.getFileName() + ".png";

                if (fileName.length() > 0) {
                    // Used only by the overwrite prompt; confirming copies the same source that a
                    // new target would get.
                    OnDialogClickListener listener = new OnDialogClickListener() {
                        @Override
                        public boolean onClickLeftButton() {
                            return false;
                        }

                        @Override
                        public boolean onClickRightButton() {
                            // Videos export their thumbnail, and other types export the stored
                            // file at getPath().
                            if (mType == AttachmentType.VIDEO) {
                                processExportToImage(mContent.getThumbnailPath(), dstFile);
                            } else {
                                processExportToImage(mContent.getPath(), dstFile);
                            }

                            return true;
                        }
                    };

                    // An existing target needs confirmation before copyFile replaces it.
                    if (new File(dstFile).exists()) {
                        BaseDialog dialog = new BaseDialog(ScrapDetailActivity.this, getString(R.string.overwrite_to_original), null, null);

                        dialog.setOnDialogClickListener(listener);
                        dialog.show();
                    } else {
                        if (mType == AttachmentType.VIDEO) {
                            processExportToImage(mContent.getThumbnailPath(), dstFile);
                        } else {
                            processExportToImage(mContent.getPath(), dstFile);
                        }
                    }
                } else {
                    Toast.makeText(ScrapDetailActivity.this, R.string.file_name, Toast.LENGTH_LONG).show();
                    ret = false;
                }

                return ret;
            }
        });

        mFileNameDialog.setOnFolderActivityListener(mFolderActivityListener);

        mFileNameDialog.show();
    }

    private void processExportToImage(String srcFile, String dstFile) {
        // After a successful copy, the new file is passed to updateFileSystem, and then the toast
        // reports its path.
        if (copyFile(srcFile, dstFile)) {
            String strSavePath = getString(R.string.document_saved, dstFile);

            YsNoteUtils.updateFileSystem(this, dstFile);

            Toast. makeText(this, strSavePath, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.fail_create_file, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writing is allowed only when the original still exists with the same modification time and
     * size stored in the contents. Any difference shows original_file_miss and opens no dialog.
     */
    private void processWrite() {
        String originalPath = mContent.getOriginalPath();
        File frFile = new File(originalPath);

        mOverwriteToOrigin = false;

        if ( frFile != null && frFile.exists() &&
                mContent.getDocumentDate() == frFile.lastModified() &&
                mContent.getDocumentSize() == frFile.length() ) {
            String originalName = mContent.getOriginalTitle();
            // The folder is cut at the last '/', while the name and extension are split at the
            // last '.' of the title.
            mOriginPath = originalPath.substring(0, originalPath.lastIndexOf('/'));
            mOriginFileName = originalName.substring(0, originalName.lastIndexOf('.'));
            mOriginFileExtension = originalName.substring(originalName.lastIndexOf('.'));

            mFileNameDialog = new FileNameDialog(this, getString(R.string.save_file_name), mOriginPath, mOriginFileName);
            mFileNameDialog.setOnDialogClickListener(new OnDialogClickListener() {
                @Override
                public boolean onClickLeftButton() {
                    return true;
                }

                @Override
                public boolean onClickRightButton() {
                    boolean ret = true;

                    String filePath = mFileNameDialog.getFilePath();
                    String fileName = mFileNameDialog.getFileName();

                    // Keeping the original folder and name means overwriting the original, which
                    // has its own confirmation. The extension can't change, because
                    // mOriginFileExtension is always added back.
                    if (mOriginPath.equals(filePath) && mOriginFileName.equals(fileName)) {
                        mOverwriteOriginConfirmDialog = new BaseDialog(ScrapDetailActivity.this, getString(R.string.overwrite_to_original), null, null);
                        mOverwriteOriginConfirmDialog.setOnDialogClickListener(mOverwriteOriginConfirmDialogListener);
                        mOverwriteOriginConfirmDialog.show();
                    } else if (fileName.length() > 0) {
                        // For example, folder /sdcard/out, name copy and extension .docx give
                        // /sdcard/out/copy.docx.
                        mSaveFilePath = filePath + "/" + fileName + mOriginFileExtension;

                        File file = new File(mSaveFilePath);

                        // Any other existing file needs overwrite confirmation, while a new path
                        // goes straight to writing.
                        if (file.exists()) {
                            mOverwriteConfirmDialog = new BaseDialog(ScrapDetailActivity.this, getString(R.string.overwrite_confirm), null, null);
                            mOverwriteConfirmDialog.setOnDialogClickListener(mOverwriteConfirmDialogListener);
                            mOverwriteConfirmDialog.show();
                        } else {
                            writeOnOfficeFile();
                        }
                    } else {
                        Toast.makeText(ScrapDetailActivity.this, R.string.file_name, Toast.LENGTH_LONG).show();
                        ret = false;
                    }

                    return ret;
                }
            });

            mFileNameDialog.setOnFolderActivityListener(mFolderActivityListener);

            mFileNameDialog.show();
        } else {
            Toast.makeText(this, R.string.original_file_miss, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Confirming writes onto the original path and sets mOverwriteToOrigin, so the stored date and
     * size are refreshed afterwards. Cancelling reopens the file name dialog so another name can
     * be chosen.
     */
    private OnDialogClickListener mOverwriteOriginConfirmDialogListener = new OnDialogClickListener() {
        @Override
        public boolean onClickRightButton() {
            mOverwriteToOrigin = true;
            mSaveFilePath = mContent.getOriginalPath();
            writeOnOfficeFile();

            return true;
        }

        @Override
        public boolean onClickLeftButton() {
            mFileNameDialog.show();
            return true;
        }
    };

    /**
     * Confirming writes to the mSaveFilePath already built from the dialog, and cancelling reopens
     * the file name dialog.
     */
    private OnDialogClickListener mOverwriteConfirmDialogListener = new OnDialogClickListener() {
        @Override
        public boolean onClickRightButton() {

            writeOnOfficeFile();

            return true;
        }

        @Override
        public boolean onClickLeftButton() {
            mFileNameDialog.show();

            return true;
        }
    };

    /**
     * The folder picker uses request code REQ_FOLDER, handled in onActivityResult.
     */
    private FolderActivityListener mFolderActivityListener = new FolderActivityListener() {
        @Override
        public void onClickOkButton(String folderPath) {
            // Opens the folder picker at the folder the dialog currently holds.
            Intent intent = new Intent(ScrapDetailActivity.this, FolderActivity.class);

            intent.putExtra("path", folderPath);
            startActivityForResult(intent, Types.GeneralRequestType.REQ_FOLDER);
        }
    };

    /**
     * Starts the asynchronous write chain by clearing all engines, loading a new one and opening
     * the original document with its stored info; mViewerListener takes over in OnLoadFile. The
     * engine always reads the original path, whatever target was chosen.
     */
    private void writeOnOfficeFile() {
        SOInterface.getInstance().clearAllEngine();

        mSOHandleKey = SOInterface.getInstance().loadEngine(getResources(), 1024, 1024);
        SOInterface.getInstance().setSOViewerListener(mSOHandleKey, mViewerListener);

        String path = mContent.getOriginalPath();
        String info = mContent.getDocumentInfo();
        SOInterface.getInstance().loadDocument(mSOHandleKey, path, info);
    }

    /**
     * Each callback treats error 1 as success and only then starts the next step. Any other code
     * shows a toast and ends the chain, so load, insert and write run strictly in that order.
     */
    SOListener.ViewerListener mViewerListener = new SOListenerStub() {
        @Override
        public void OnLoadFile(int error) {
            if (error == 1) {
                // The stored raw annotation bytes are decoded with the platform default charset
                // before being inserted into the loaded document.
                String annotData = new String(mContent.getRawData());
                SOInterface.getInstance().insertAnnotation(mSOHandleKey,  annotData);
            } else {
                // Failure messages append the engine's code; for example, code 3 gives the load
                // error text followed by [code : 3].
                String strError = getString(R.string.error_msg_fail_to_load) + "[code : " + error + "]";
                Toast.makeText(ScrapDetailActivity.this, strError, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void OnInsertAnnotation(int error) {
            if (error == 1) {
                // Writes the annotated document to mSaveFilePath, which can differ from the
                // original that was loaded.
                SOInterface.getInstance().annotationDocument(mSOHandleKey, mSaveFilePath);
            } else {
                String strError = getString(R.string.error_msg_fail_to_insert) + "[code : " + error + "]";
                Toast.makeText(ScrapDetailActivity.this, strError, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void OnAnnotationDocument(int error) {
            if (error == 1) {
                String strSavePath = getString(R.string.document_saved, mSaveFilePath);
                Toast.makeText(ScrapDetailActivity.this, strSavePath, Toast.LENGTH_LONG).show();

                // Only an overwrite of the original updates the stored date and size, keeping the
                // check at the start of processWrite true for the next save.
                if (mOverwriteToOrigin) {
                    File file = new File(mSaveFilePath);
                    mContent.setDocumentDate(file.lastModified());
                    mContent.setDocumentSize(file.length());
                }

                YsNoteUtils.updateFileSystem(ScrapDetailActivity.this, mSaveFilePath);

                // Only a permission value of exactly 1 reports a save count for this device.
                if (mEnableWrite == 1)
                    NetworkManager.addSaveCount(ScrapDetailActivity.this, AppEnvironment.getDeviceId(ScrapDetailActivity.this));
            } else {
                String strError = getString(R.string.error_msg_fail_to_save) + "[code : " + error + "]";
                Toast.makeText(ScrapDetailActivity.this, strError, Toast.LENGTH_LONG).show();
            }
        }
    };
}
