/*
 * Application subclass that does the start-up work. Its constructor publishes the object as a
 * process-wide singleton, and onCreate prepares the storage folders, empties the temp folder, sets
 * up the image loader, initialises the database and, the first time only, copies the bundled
 * documents to external storage. It also owns one AppUpdateListNotiCenter, reached through
 * getUpdateNotiCenter.
 */
package com.ixvato.ysnote.app;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.ixvato.fileutils.FileIO;
import com.ixvato.ysnote.database.YNDatabaseManager;
import com.ixvato.ysnote.utils.YsNoteUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class YsApplication extends Application {

    public static final boolean BUILD_FOR_DEMO = false;
    protected static YsApplication mSharedInstance = null;
    protected AppUpdateListNotiCenter mUpdateCenter = new AppUpdateListNotiCenter();

    public static YsApplication getInstance(){
        return mSharedInstance;
    }

    public YsApplication(){
        // The instance is set in the constructor, before onCreate, which lets AppEnvironment's
        // static path setup call getInstance() during start-up.
        mSharedInstance = this;
    }

    public AppUpdateListNotiCenter getUpdateNotiCenter() {
        return mUpdateCenter;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getPackageName());
        // mkdirs also creates Android/data where the storage doesn't have it yet.
        if(!folder.exists()) folder.mkdirs();
        
        // The temp folder is deleted before makeFilePath runs, so each start ends with TEMP_PATH
        // passed to checkFilePath again after its old contents are gone.
        FileIO.deleteDirectory(new File(AppEnvironment.TEMP_PATH));

        makeFilePath();
        initImageLoader(getApplicationContext());
        createDatabase();
        copyDocumentFiles(getApplicationContext());
    }

    public void makeFilePath(){
        FileIO.checkFilePath(new File(AppEnvironment.APP_PATH));
        FileIO.checkFilePath(new File(AppEnvironment.IMAGE_PATH));
        FileIO.checkFilePath(new File(AppEnvironment.VIDEO_PATH));
        FileIO.checkFilePath(new File(AppEnvironment.VOICE_PATH));
        FileIO.checkFilePath(new File(AppEnvironment.TEMP_PATH));
        FileIO.checkFilePath(new File(AppEnvironment.THUMBNAIL_PATH));
        FileIO.checkFilePath(new File(AppEnvironment.SHARED_PATH));
        FileIO.checkFilePath(new File(AppEnvironment.SCRAP_BOOK_TEMPLATE_PATH));
        FileIO.checkFilePath(new File(AppEnvironment.FAVICON_PATH));
        FileIO.checkFilePath(new File(AppEnvironment.DATA_PATH));
        FileIO.checkFilePath(new File(AppEnvironment.SCRAP_BOOK_PATH));
        FileIO.checkFilePath(new File(AppEnvironment.CAMERA_PATH));
        FileIO.checkFilePath(new File(AppEnvironment.DOCS_PATH));
    }

    private void createDatabase() {
        YNDatabaseManager.getInstance().initDatabase();
    }

    public static void initImageLoader(Context context) {

        // Background threads run at NORM_PRIORITY - 2, which is 3. LIFO loads the most recently
        // requested images first. Disc cache file names are MD5 hashes, and only one decoded size
        // per image is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        ImageLoader.getInstance().init(config);

    }

    private void copyDocumentFiles(Context context){

        // Once the flag has been set, the whole copy is skipped at every later start.
        if(AppEnvironment.getCopyingDocument(context))
            return;

        for(String name : AppEnvironment.DOCS_FILES){
            File file = new File(AppEnvironment.DOCS_PATH, name);
            if(file.exists())
                continue;

            String lang;
            // A Korean device locale reads the "ko" asset folder, and any other language reads
            // "en".
            if (context.getResources().getConfiguration().locale.getLanguage().equals("ko"))
                lang = "ko";
            else
                lang = "en";

            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is =  context.getAssets().open(lang + "/" + name);
                // The asset is read whole into a single buffer sized by available() and written
                // out in one call.
                int size = is.available();
                byte[] buffer = new byte[size];
                fos = new FileOutputStream(file);
                is.read(buffer);
                fos.write(buffer);
                is.close();
                fos.close();
            }catch (IOException e){
                e.printStackTrace();
            } finally {
                FileIO.closeSilently(is);
                FileIO.closeSilently(fos);
            }
        }
        YsNoteUtils.updateFileSystem(context, AppEnvironment.DOCS_PATH);

        // The flag is set after the loop even if some copies failed, so a failed file is not
        // retried on later starts.
        AppEnvironment.setCopyingDocument(context, true);
    }

}
