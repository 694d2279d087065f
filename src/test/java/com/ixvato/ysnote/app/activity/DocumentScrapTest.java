/*
 * Follows a document from the storage to a saved scrap. Files of set sizes are created and
 * registered with a media-store provider, the picker lists them by type, and the picked file opens
 * in the viewer. A page is then captured, cropped and annotated, and the saved scrap's contents
 * are checked. NewScrap.pick, run and handBack pass each screen's start and result through the
 * main screen, so every screen is built from the intent the previous one left, and its result is
 * handed back before the next one runs.
 */
package com.ixvato.ysnote.app.activity;

import static com.ixvato.ysnote.MainScreen.idle;
import static com.ixvato.ysnote.TestSupport.clickMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;

import com.ixvato.soffice.SOfficeFragmentExt;
import com.ixvato.ysnote.MainScreen;
import com.ixvato.ysnote.NewScrap;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.TestSupport;
import com.ixvato.ysnote.database.YNContents;
import com.ixvato.ysnote.database.YNDatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

import server.AppServer;

/** A page of a document picked from the new-scrap menu, cropped and annotated into a scrap. */
@RunWith(RobolectricTestRunner.class)
public class DocumentScrapTest {

	/** A file of that size on the storage, as the media scanner records it. */
	private static File scanned(String path, int size) throws Exception {
		// Paths are relative to external storage, and missing folders such as Download/.cache are
		// created first.
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			// setLength gives a file of exactly size bytes without writing any content. For
			// example, report.hwp is 70000 bytes, and that size is later read back from the scrap.
			out.setLength(size);
		}
		// Registers the file with the content provider that the test set up under
		// MediaStore.AUTHORITY.
		MediaStore.scanFile(RuntimeEnvironment.getApplication().getContentResolver(), file);
		return file;
	}

	/** Chooses a type in the picker's type menu (0: the first list); the names listed, then document_empty's visibility. */
	private static String choose(DocumentActivity picker, int type) {
		ListFragment fragment = (ListFragment) picker.getSupportFragmentManager().findFragmentById(R.id.containerDocument);
		// For type 0 no menu is used and any adapter will do. Otherwise the current adapter is
		// remembered, so the wait ends only once a new adapter replaces it.
		ListAdapter before = type == 0 ? null : fragment.getListAdapter();
		if (type != 0) {
			clickMenu(picker, R.id.document_index);
			idle();
			picker.findViewById(type).performClick();
		}
		// The list may be filled some time after the click, so the test waits instead of reading
		// the adapter at once.
		TestSupport.waitFor(() -> fragment.getListAdapter() != null && fragment.getListAdapter() != before);
		String names = "";
		for (int i = 0; i < fragment.getListAdapter().getCount(); i++)
			names += ((File) fragment.getListAdapter().getItem(i)).getName() + " ";
		// The visibility is appended as its int value: 4 is View.INVISIBLE (documents listed,
		// empty label hidden) and 0 is View.VISIBLE (nothing listed).
		return names + picker.findViewById(R.id.document_empty).getVisibility();
	}

	@Test
	public void pickedDocumentPageBecomesAScrap() throws Exception {
		AppServer server = TestSupport.startServer();
		try {
			// NewScrap.Media answers for MediaStore.AUTHORITY, so the scanFile calls in scanned go
			// to it.
			Robolectric.setupContentProvider(NewScrap.Media.class, MediaStore.AUTHORITY);
			File hwp = scanned("Download/report.hwp", 70000);
			scanned("Download/notes.docx", 100);
			scanned("Download/sheet.xls", 100);
			scanned("Download/deck.pptx", 100);
			// The file under a dot folder and the photo in DCIM show up in none of the listings
			// below.
			scanned("Download/.cache/old.pdf", 100);
			scanned("DCIM/photo.jpg", 100);

			MainScreen screen = new MainScreen(TestSupport.launch().get());
			NewScrap.pick(screen.main, R.id.document);
			DocumentActivity picker = NewScrap.run(screen.main, DocumentActivity.class);
			// The first list shows the four documents sorted by name, with no PDF, because the
			// only PDF sits under .cache.
			assertEquals("deck.pptx notes.docx report.hwp sheet.xls 4", choose(picker, 0));
			assertEquals("notes.docx 4", choose(picker, R.id.doc));
			assertEquals("sheet.xls 4", choose(picker, R.id.xls));
			assertEquals("deck.pptx 4", choose(picker, R.id.ppt));
			// With no PDF listed the names part is empty, so the result is just the visible empty
			// label, 0.
			assertEquals("0", choose(picker, R.id.pdf));
			assertEquals("report.hwp 4", choose(picker, R.id.hwp));
			((ListFragment) picker.getSupportFragmentManager().findFragmentById(R.id.containerDocument)).getListView().performItemClick(null, 0, 0);
			NewScrap.handBack(screen.main, picker);

			// The second of the file's three pages; the crop, cancelled, reopens the viewer there.
			DocumentViewActivity viewer = MainScreen.shown(NewScrap.run(screen.main, DocumentViewActivity.class));
			// The viewer opens at page 1, and next moves to page 2, the page that gets captured.
			viewer.findViewById(R.id.next).performClick();
			clickMenu(viewer, R.id.ok);
			NewScrap.handBack(screen.main, viewer);
			CropImageActivity crop = NewScrap.run(screen.main, CropImageActivity.class);
			assertEquals(View.GONE, crop.findViewById(R.id.rotate).getVisibility());
			// Backing out of the crop returns to the viewer, which reopens on page 2, the page
			// captured before.
			crop.onBackPressed();
			NewScrap.handBack(screen.main, crop);
			viewer = MainScreen.shown(NewScrap.run(screen.main, DocumentViewActivity.class));
			assertEquals(2, ((SOfficeFragmentExt) viewer.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getPage());

			clickMenu(viewer, R.id.ok);
			NewScrap.handBack(screen.main, viewer);
			ScrapDetailActivity detail = MainScreen.cropAndAnnotate(screen.main);
			// The scrap is already saved when the detail opens: save is hidden and the list holds
			// one scrap.
			assertFalse(TestSupport.optionsMenu(detail).findItem(R.id.save).isVisible());
			assertEquals(1, screen.scrapList().getCount());
			// The scrap's first contents keeps the source file's path, a page 2 view in its
			// document info, and the file's date and its size of 70000 bytes.
			YNContents contents = YNDatabaseManager.getInstance().getContentsLists(screen.scrapIdAt(0)).get(0);
			assertEquals(hwp.getPath(), contents.getOriginalPath());
			assertTrue(contents.getDocumentInfo(), contents.getDocumentInfo().contains("<view page=\"2\""));
			assertEquals(hwp.lastModified(), contents.getDocumentDate());
			assertEquals(70000, contents.getDocumentSize());
		} finally {
			server.stop();
		}
	}
}
