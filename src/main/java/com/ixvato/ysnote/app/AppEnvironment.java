/*
 * Central place for the app's storage paths, size limits and persisted settings. The path strings
 * are built once, when the class loads. The APP_PATH tree sits in the package's folder under
 * Android/data, while the DATA_PATH tree is a separate YsNote folder at the external storage root.
 * Each setting is a getter and setter pair over the private "YsPref" SharedPreferences file, keyed
 * by a protected constant declared beside it. Setters write with commit, and getters return a
 * fixed default when the key is absent.
 */
package com.ixvato.ysnote.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;

import com.ixvato.ysnote.database.YNDatabaseManager;

import java.io.File;

public class AppEnvironment {

    /**
     * This is evaluated during class initialisation and calls YsApplication.getInstance(), so the
     * first use of this class must come after the YsApplication constructor has stored the
     * instance. YsApplication.onCreate meets this, because its first use is the TEMP_PATH lookup.
     */
    private static String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + YsApplication.getInstance().getPackageName();
    public static String APP_PATH = BASE_PATH + File.separatorChar + "ysnote";
    public static String IMAGE_PATH = APP_PATH + File.separatorChar + "image";
    public static String VIDEO_PATH = APP_PATH + File.separatorChar + "video";
    public static String VOICE_PATH = APP_PATH + File.separatorChar + "voice";
    public static String THUMBNAIL_PATH = APP_PATH + File.separatorChar + "thumb";
    public static String TEMP_PATH = APP_PATH + File.separatorChar + "temp";
    public static String SHARED_PATH = APP_PATH + File.separatorChar + "shared";
    public static String FAVICON_PATH = APP_PATH + File.separatorChar + "favicon";
    
    /**
     * A separate tree from APP_PATH, directly under the external storage root, which shares the
     * base path with the package's Android/data folder but not the folder itself.
     */
    public static String DATA_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "YsNote";
    public static String SCRAP_BOOK_PATH = DATA_PATH + File.separatorChar + "ScrapBook";
    /**
     * Unlike the other ScrapBook path, the template folder lives in the APP_PATH tree rather than
     * under DATA_PATH.
     */
    public static String SCRAP_BOOK_TEMPLATE_PATH = APP_PATH + File.separatorChar + "scrapbook";
    public static String SCRAP_BOOK_TEMPLATE = "scrapbook_template.docx";
    public static String CAMERA_PATH = DATA_PATH + File.separatorChar + "Camera";
    public static String DOCS_PATH = DATA_PATH + File.separatorChar + "Docs";
    /**
     * YsApplication.copyDocumentFiles copies each of these names from the assets folder
     * "<lang>/<name>" into DOCS_PATH. A name is skipped if a file with that name already exists
     * there.
     */
    public static String DOCS_FILES[] = new String[] {"YsNote_Introduction.doc", "YsNote_DocumentWriter.docx", "YsNote_MenuTree.xls", "YsNote_Survey.xlsx", "YsNote_MainFunctions.ppt", "YsNote_CoreFunctions.pptx"};


    public static String SCRAP_BOOK_VERSION = "1.0";

    /**
     * These limits are plain static ints, not final, so any code can reassign them while the
     * process runs.
     */
    public static int FREE_TRIAL_COUNT = 6;
    
    public static int MAX_LENGTH_POSTIT = 100;
    public static int MAX_LENGTH_DESCRIPTION = 100;
    public static int MAX_LENGTH_CATEGORY_NAME = 80;
    public static int MAX_LENGTH_FILE_NAME = 80;
    public static int MAX_LENGTH_SCRAPBOOK_TITLE = 80;

    /**
     * Every accessor below opens this same file in MODE_PRIVATE, so all the settings share one
     * preferences store for the app.
     */
    private static final String APP_PREFERENCES_NAME = "YsPref";    

    public static boolean haveSeenTutorial(Context context){
        SharedPreferences pref = context.getSharedPreferences(
                APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Returns false until flagToSawTutorial has stored true.
        return pref.getBoolean(KEY_HAVE_SEEN_TUTORIAL, false);
    }

    public static void flagToSawTutorial(Context context, boolean isSaw){

        SharedPreferences pref = context.getSharedPreferences(
                APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously on the caller's thread, so the new value is on disk when
        // this returns.
        pref.edit().putBoolean(KEY_HAVE_SEEN_TUTORIAL, isSaw).commit();

    }

    /**
     * Key constants may be declared after the methods that use them, because static finals are
     * resolved when the class initialises.
     */
    protected static final String KEY_HAVE_SEEN_TUTORIAL = "have_seen_tutorial";

    
    public static int getCategoryId(Context context){

        SharedPreferences pref = context.getSharedPreferences(
                APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The default argument is evaluated on every call, so getDefaultCategoryId runs even when
        // a value is stored. Its long result is narrowed to int; for example, a stored 3 returns 3
        // and an absent key returns the default id.
        return pref.getInt(KEY_CATEGORY_INDEX, (int)YNDatabaseManager.getDefaultCategoryId());
    }

    public static void setCategoryId(Context context, int index){

        SharedPreferences pref = context.getSharedPreferences(
                APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        pref.edit().putInt(KEY_CATEGORY_INDEX, index).commit();

    }    
    
    protected static final String KEY_CATEGORY_INDEX = "key_category_index";

    public static String getCurrentVersion(Context context){
        // A null context gives null, while a missing key gives "-", so callers can tell the two
        // cases apart.
        if(context == null)
            return null;

        SharedPreferences pref = context.getSharedPreferences(
                APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return pref.getString(KEY_CURRENT_VERSION, "-");
    }

    public static void setCurrentVersion(Context context, String version){
        // A null context makes this a silent no-op.
        if(context == null)
            return;

        SharedPreferences pref = context.getSharedPreferences(
                APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        pref.edit().putString(KEY_CURRENT_VERSION, version).commit();
    }

    protected static final String KEY_CURRENT_VERSION = "key_current_version";
    
    public static String getLatestVersion(Context context){
        if(context == null)
            return null;

        SharedPreferences pref = context.getSharedPreferences(
                APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // As with the current version, a null context gives null and an unset key gives "-".
        return pref.getString(KEY_LATEST_VERSION, "-");
    }

    public static void setLatestVersion(Context context, String version){
        if(context == null)
            return;

        SharedPreferences pref = context.getSharedPreferences(
                APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        pref.edit().putString(KEY_LATEST_VERSION, version).commit();
    }

    protected static final String KEY_LATEST_VERSION = "key_latest_version";
    
    public static long getReadNoticeIndex(Context context){
        // A null context and an unset key both give 0, so the caller cannot tell them apart.
        if(context == null)
            return 0;

        SharedPreferences pref = context.getSharedPreferences(
                APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // 0 is also what an index that was never set reads as.
        return pref.getLong(KEY_READ_NOTICE_INDEX, 0);
    }

    public static void setReadNoticeIndex(Context context, long index){
        if(context == null)
            return;

        SharedPreferences pref = context.getSharedPreferences(
                APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        pref.edit().putLong(KEY_READ_NOTICE_INDEX, index).commit();
    }

    protected static final String KEY_READ_NOTICE_INDEX = "key_read_notice_index";
    
    public static long getLatestNoticeIndex(Context context){
        // Like the read index, both a null context and a missing key produce 0.
        if(context == null)
            return 0;

        SharedPreferences pref = context.getSharedPreferences(
                APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return pref.getLong(KEY_LATEST_NOTICE_INDEX, 0);
    }

    public static void setLatestNoticeIndex(Context context, long index){
        if(context == null)
            return;

        SharedPreferences pref = context.getSharedPreferences(
                APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        pref.edit().putLong(KEY_LATEST_NOTICE_INDEX, index).commit();
    }

    protected static final String KEY_LATEST_NOTICE_INDEX = "key_latest_notice_index";

    /**
     * Unlike the version and notice accessors, this has no null-context guard and needs a non-null
     * context. A missing key yields null.
     */
    public static String getLastLocation(Context context){
        SharedPreferences pref = context.getSharedPreferences(
                APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return pref.getString(KEY_LAST_LOCATION, null);
    }

    public static void setLastLocation(Context context, String lastLocation){
        SharedPreferences pref = context.getSharedPreferences(
                APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        pref.edit().putString(KEY_LAST_LOCATION, lastLocation).commit();
    }

    protected static final String KEY_LAST_LOCATION = "key_last_location";
    
    public static int getPenColor(Context context){
        SharedPreferences pref = context.getSharedPreferences(
                APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The colour is stored as a packed ARGB int, and Color.RED is the default until a pen
        // colour has been saved.
        return pref.getInt(KEY_PEN_COLOR, Color.RED);
    }

    public static void setPenColor(Context context, int penColor){
        SharedPreferences pref = context.getSharedPreferences(
                APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        pref.edit().putInt(KEY_PEN_COLOR, penColor).commit();
    }
    
    protected static final String KEY_PEN_COLOR = "key_pen_color";

    public static float getPenWidth(Context context){
        SharedPreferences pref = context.getSharedPreferences(
                APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The width is stored as a float and defaults to 5 when none has been saved.
        return pref.getFloat(KEY_PEN_WIDTH, 5);
    }

    public static void setPenWidth(Context context, float penWidth){
        SharedPreferences pref = context.getSharedPreferences(
                APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        pref.edit().putFloat(KEY_PEN_WIDTH, penWidth).commit();
    }

    protected static final String KEY_PEN_WIDTH = "key_pen_width";
    
    public static String getDeviceId(Context context){
        SharedPreferences pref = context.getSharedPreferences(
                APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Returns null until setDeviceId has stored a value.
        return pref.getString(KEY_DEVICE_ID, null);
    }

    public static void setDeviceId(Context context, String deviceid){
        SharedPreferences pref = context.getSharedPreferences(
                APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        pref.edit().putString(KEY_DEVICE_ID, deviceid).commit();
    }

    protected static final String KEY_DEVICE_ID = "key_device_id";
    protected static final String KEY_DOCUMENT_INDEX = "key_document_index";
    
    public static int getDocumentIndex(Context context){
        SharedPreferences pref = context.getSharedPreferences(
                APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The document index starts at 0 when nothing is stored.
        return pref.getInt(KEY_DOCUMENT_INDEX, 0);
    }

    public static void setDocumentIndex(Context context, int document_index){
        SharedPreferences pref = context.getSharedPreferences(
                APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        pref.edit().putInt(KEY_DOCUMENT_INDEX, document_index).commit();
    }
    
    protected static final String KEY_TUTORIAL_SKIP = "key_tutorial_skip";
    
    /**
     * The method name is spelled "Totorial", but it reads the KEY_TUTORIAL_SKIP key. A missing key
     * reads as false.
     */
    public static boolean getTotorialSkip(Context context){
        SharedPreferences pref = context.getSharedPreferences(
                APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_TUTORIAL_SKIP, false);
    }

    public static void setTotorialSkip(Context context, boolean skip){
        SharedPreferences pref = context.getSharedPreferences(
                APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        pref.edit().putBoolean(KEY_TUTORIAL_SKIP, skip).commit();
    }
    
    protected static final String KEY_COPYING_DOCUMENT = "key_copying_document";
    
    /**
     * YsApplication.copyDocumentFiles checks this flag at every start. Once it is true the copy is
     * skipped, even if the copied files are later deleted.
     */
    public static boolean getCopyingDocument(Context context){
        SharedPreferences pref = context.getSharedPreferences(
                APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_COPYING_DOCUMENT, false);
    }

    public static void setCopyingDocument(Context context, boolean copied){
        SharedPreferences pref = context.getSharedPreferences(
                APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        pref.edit().putBoolean(KEY_COPYING_DOCUMENT, copied).commit();
    }

    public static int getContentsId(Context context){

        SharedPreferences pref = context.getSharedPreferences(
                APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Uses its own key but the same fallback as getCategoryId, the default category id
        // narrowed from long to int.
        return pref.getInt(KEY_CONTENTS_ID, (int)YNDatabaseManager.getDefaultCategoryId());
    }

    public static void setContentsId(Context context, int index){

        SharedPreferences pref = context.getSharedPreferences(
                APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        pref.edit().putInt(KEY_CONTENTS_ID, index).commit();

    }

    protected static final String KEY_CONTENTS_ID = "key_contents_id";

    public static int getScrapId(Context context){

        SharedPreferences pref = context.getSharedPreferences(
                APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Unlike the other ids, this falls back to the literal 1.
        return pref.getInt(KEY_SCRAP_ID, 1);
    }

    public static void setScrapId(Context context, int index){

        SharedPreferences pref = context.getSharedPreferences(
                APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        pref.edit().putInt(KEY_SCRAP_ID, index).commit();

    }
    
    protected static final String KEY_SCRAP_ID = "key_scrap_id";

    public static String getWebHome(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The fixed string is returned until setWebHome stores a value of its own.
        return pref.getString(KEY_WEB_HOME, "Y's Note<!BD!>http://www.app-home.example/ysnote/m/index.php");
    }

    public static void setWebHome(Context context, String url){
        SharedPreferences pref = context.getSharedPreferences(
                APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The string is stored exactly as given, with no parsing or checks.
        pref.edit().putString(KEY_WEB_HOME, url).commit();
    }

    protected static final String KEY_WEB_HOME = "key_web_home";
}
