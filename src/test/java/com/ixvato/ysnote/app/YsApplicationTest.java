/*
 * Checks start-up as Android performs it. Robolectric has already built the application from the
 * manifest and run onCreate before the test body. The test checks that the app's folders exist,
 * that the two default categories are stored and that the bundled documents were copied. It then
 * runs onCreate a second time to show that a repeat start neither restores a document the user
 * deleted nor adds the categories again.
 */
package com.ixvato.ysnote.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvato.ysnote.R;
import com.ixvato.ysnote.database.YNCategory;
import com.ixvato.ysnote.database.YNDatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/** The app start as Android runs it: the application from the manifest, then a second start. */
@RunWith(RobolectricTestRunner.class)
public class YsApplicationTest {

    @Test
    public void firstStartPreparesFoldersCategoriesAndDocuments() {
        YsApplication app = (YsApplication) RuntimeEnvironment.getApplication();

        // Every storage folder must exist after the first start, including the camera and
        // documents folders.
        for (String path : new String[] {AppEnvironment.IMAGE_PATH, AppEnvironment.VIDEO_PATH,
                AppEnvironment.THUMBNAIL_PATH, AppEnvironment.TEMP_PATH, AppEnvironment.FAVICON_PATH,
                AppEnvironment.SCRAP_BOOK_PATH, AppEnvironment.CAMERA_PATH, AppEnvironment.DOCS_PATH})
            assertTrue(path, new File(path).isDirectory());

        String[] names = app.getResources().getStringArray(R.array.category_list_names);
        ArrayList<YNCategory> categories = YNDatabaseManager.getInstance().getCategoryLists();
        // Exactly two categories are stored, titled with the first two names in
        // category_list_names, in that order.
        assertEquals(2, categories.size());
        assertEquals(names[0], categories.get(0).getTitle());
        assertEquals(names[1], categories.get(1).getTitle());

        for (String name : AppEnvironment.DOCS_FILES)
            assertTrue(name, new File(AppEnvironment.DOCS_PATH, name).length() > 0);

        File deleted = new File(AppEnvironment.DOCS_PATH, AppEnvironment.DOCS_FILES[0]);
        assertTrue(deleted.delete());
        // A second start on the same data. The deleted document must stay deleted, so documents
        // are only copied on the first start, and the category count stays at 2.
        app.onCreate();
        assertFalse(deleted.exists());
        assertEquals(2, YNDatabaseManager.getInstance().getCategoryLists().size());
    }
}
