/*
 * Checks that a document another app opens with ACTION_VIEW becomes a scrap in the default
 * category, whether it comes as a file Uri or through a content provider. Attachments plays that
 * other app's provider and serves files from the cache directory, chosen by the Uri's last
 * segment. The open helper goes from the viewer through crop and annotate to the detail screen,
 * enters a description, and returns the original path stored for the first scrap in the default
 * category. The test calls open once for each source, then checks that a type the viewer does not
 * list is refused.
 */
package com.ixvato.ysnote.app.activity;

import static com.ixvato.ysnote.TestSupport.clickMenu;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.ixvato.ysnote.MainScreen;
import com.ixvato.ysnote.NewScrap;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.database.YNContents;
import com.ixvato.ysnote.database.YNDatabaseManager;
import com.ixvato.ysnote.database.YNScrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/** Another app opens a document with this one: it becomes a scrap in the default category. */
@RunWith(RobolectricTestRunner.class)
public class OpenDocumentTest {

	/** Another app's attachments, handed out by content: Uri as that app's provider does. */
	public static class Attachments extends ContentProvider {
		/**
		 * Maps the Uri's last path segment to a cache file and opens it read-only; a missing file
		 * makes ParcelFileDescriptor.open throw FileNotFoundException.
		 */
		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded; the other operations return null or
			// 0, so only openFile yields any data.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Opens the document as the other app does; returns the original of the scrap made from it. */
	private static File open(Uri uri, String type) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type);
		// Resolving through the package manager proves that the manifest routes this type to
		// DocumentViewActivity, not only that the activity can be built directly.
		assertEquals(DocumentViewActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		DocumentViewActivity viewer = MainScreen.shown(Robolectric.buildActivity(DocumentViewActivity.class, view).setup().get());
		clickMenu(viewer, R.id.ok);
		ScrapDetailActivity detail = MainScreen.cropAndAnnotate(viewer);
		detail.findViewById(R.id.description).performClick();
		MainScreen.enterInDialog("From mail");
		// Backing out of the detail screen is what completes the scrap before handBack returns to
		// the viewer.
		detail.onBackPressed();
		NewScrap.handBack(viewer, detail);
		// Index 0 is taken as the scrap just made, and its first contents row holds the
		// description and original path.
		ArrayList<YNScrap> scraps = YNDatabaseManager.getInstance().getScrapLists((int) YNDatabaseManager.getDefaultCategoryId());
		YNContents contents = YNDatabaseManager.getInstance().getContentsLists(scraps.get(0).getId()).get(0);
		assertEquals("From mail", contents.getDescription());
		// For a file Uri this is the source file itself; for a content Uri it is a copy, which the
		// test compares by bytes.
		return new File(contents.getOriginalPath());
	}

	private static File document(File dir, String name, String text) throws Exception {
		File file = new File(dir, name);
		// Parent folders are created so that names with a folder part, such as Inbox/minutes.docx,
		// can be written.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes("UTF-8"));
		}
		return file;
	}

	@Test
	public void documentsFromAFileAndAProviderBecomeScraps() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File docx = document(app.getExternalFilesDir(null), "Inbox/minutes.docx", "minutes");
		// A file Uri keeps its own path as the original, so the returned file equals the source.
		assertEquals(docx, open(Uri.fromFile(docx), "application/vnd.openxmlformats-officedocument.wordprocessingml.document"));

		// Registering the provider under this authority lets the content Uri below resolve to
		// Attachments.
		Robolectric.setupContentProvider(Attachments.class, "com.example.mail.attachments");
		// The file is named 7 to match the Uri's last segment, which openFile maps to a cache
		// file.
		File pdf = document(app.getCacheDir(), "7", "%PDF-1.4 attachment");
		File copy = open(Uri.parse("content://com.example.mail.attachments/7"), "application/pdf");
		assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(copy.toPath()));
		// Each open added one scrap, so there are two.
		assertEquals(2, YNDatabaseManager.getInstance().getScrapLists((int) YNDatabaseManager.getDefaultCategoryId()).size());

		// A type the viewer doesn't list is not copied: the viewer says so and closes.
		ActivityController<DocumentViewActivity> unknown = Robolectric.buildActivity(DocumentViewActivity.class, new Intent(Intent.ACTION_VIEW)
				.setDataAndType(Uri.parse("content://com.example.mail.attachments/7"), "application/octet-stream")).create();
		assertTrue(unknown.get().isFinishing());
		assertEquals(app.getString(R.string.error_msg_fail), ShadowToast.getTextOfLatestToast());
		// Destroying the controller ends the activity, which is already finishing.
		unknown.destroy();
	}
}
