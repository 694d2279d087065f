/*
 * Runs DocumentViewActivity straight from an intent that carries attachment type, path and page
 * extras. It checks paging, capture of the shown page as an image, the error toast on a missing
 * file, zoom kept through a pinch that barely moves, and the locale codes SOLocale gives. start
 * opens a path at page 1. assertPage reads the page and page count from the SOfficeFragmentExt in
 * content_frame, along with the visibility of the prev and next buttons.
 */
package com.ixvato.ysnote.app.activity;

import static com.ixvato.ysnote.TestSupport.clickMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.ixvato.soffice.SOfficeFragmentExt;
import com.ixvato.soffice.utils.SOLocale;
import com.ixvato.types.AttachmentType;
import com.ixvato.ysnote.MainScreen;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.AppEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;

/** A document scrap's viewer, started as ScrapDetailFragment.doDocumentDetail starts it. */
@RunWith(RobolectricTestRunner.class)
public class DocumentViewActivityTest {

	/**
	 * Every start opens page 1. Pages are numbered from 1, as getPage reads 1 right after setup.
	 */
	private DocumentViewActivity start(String path) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentViewActivity.class);
		intent.putExtra("attachment_type", AttachmentType.DOCUMENT.getDbType());
		intent.putExtra("document_path", path);
		intent.putExtra("document_page", 1);
		return MainScreen.shown(Robolectric.buildActivity(DocumentViewActivity.class, intent).setup().get());
	}

	/**
	 * prev and next are View visibility constants. For example, page 1 of 3 expects GONE for prev
	 * and VISIBLE for next.
	 */
	private static void assertPage(DocumentViewActivity activity, int page, int total, int prev, int next) {
		SOfficeFragmentExt frag = (SOfficeFragmentExt) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertEquals(page, frag.getPage());
		assertEquals(total, frag.getOfficeConfig().nTotalPages);
		assertEquals(prev, activity.findViewById(R.id.prev).getVisibility());
		assertEquals(next, activity.findViewById(R.id.next).getVisibility());
	}

	@Test
	public void pdfPagesMoveAndOkCapturesThePage() throws Exception {
		// Writes a minimal PDF by hand: a catalog, a page tree whose Count is 3, and page objects
		// 3 to 5, each with a 595 by 842 MediaBox.
		File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "three.pdf");
		String objects = "";
		for (int i = 3; i <= 5; i++)
			objects += i + " 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >> endobj\n";
		try (FileOutputStream out = new FileOutputStream(pdf)) {
			out.write(("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
					+ "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R 5 0 R] /Count 3 >> endobj\n" + objects
					+ "trailer << /Root 1 0 R >>\n%%EOF\n").getBytes("US-ASCII"));
		}
		DocumentViewActivity activity = start(pdf.getPath());
		// No progress dialog is left after setup, so the document is open by the time setup
		// returns.
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("progress_dialog"));
		assertPage(activity, 1, 3, View.GONE, View.VISIBLE);

		activity.findViewById(R.id.next).performClick();
		activity.findViewById(R.id.next).performClick();
		// Two clicks on next reach the last page, where next hides and prev shows. One step back
		// gives page 2 with both buttons shown.
		assertPage(activity, 3, 3, View.VISIBLE, View.GONE);
		activity.findViewById(R.id.prev).performClick();
		assertPage(activity, 2, 3, View.VISIBLE, View.VISIBLE);

		// OK finishes the viewer with RESULT_OK and an intent that describes page 2.
		clickMenu(activity, R.id.ok);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		// EXTRA_OUTPUT holds a file Uri for the captured image, which lands in
		// AppEnvironment.TEMP_PATH.
		File png = new File(((Uri) result.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(AppEnvironment.TEMP_PATH, png.getParent());
		byte[] signature = new byte[4];
		try (FileInputStream in = new FileInputStream(png)) {
			assertEquals(4, in.read(signature));
		}
		assertEquals("\u0089PNG", new String(signature, "ISO-8859-1"));
		String info = result.getStringExtra(DocumentViewActivity.EXTRA_DOCUMENT_INFO);
		// The document info is an XML core element that names page 2.
		assertTrue(info, info.startsWith("<?xml version=\"1.0\" encoding=\"utf-8\"?><core")
				&& info.contains("page=\"2\"") && info.endsWith("</core>"));
		assertEquals(2, result.getIntExtra(DocumentViewActivity.EXTRA_DOCUMENT_PAGE, 0));
		// The date and size extras match the file itself, through lastModified and length.
		assertEquals(pdf.lastModified(), result.getLongExtra(DocumentViewActivity.EXTRA_DOCUMENT_DATE, 0));
		assertEquals(pdf.length(), result.getLongExtra(DocumentViewActivity.EXTRA_DOCUMENT_SIZE, 0));
	}

	@Test
	public void oneFilePageHasNoPageButtonsAndAMissingFileClosesTheViewer() {
		// YsNote_DocumentWriter.docx in DOCS_PATH has a single page, so both page buttons stay
		// hidden.
		DocumentViewActivity activity = start(new File(AppEnvironment.DOCS_PATH, "YsNote_DocumentWriter.docx").getPath());
		assertPage(activity, 1, 1, View.GONE, View.GONE);

		// A path with no file behind it shows the jlib_so_file_open_err toast and finishes the
		// viewer.
		activity = start(new File(AppEnvironment.DOCS_PATH, "missing.docx").getPath());
		assertEquals(activity.getString(R.string.jlib_so_file_open_err), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	/** Fingers at (x, y) pairs, the second finger's index in the action where it has one. */
	private static MotionEvent touch(int action, float... xy) {
		// xy holds x,y pairs, so n pairs give n pointers with ids 0 to n-1.
		MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < fingers.length; i++) {
			fingers[i] = new MotionEvent.PointerProperties();
			fingers[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Both times are now. Meta and button state are 0, x and y precision are 1, and device id,
		// edge flags, source and flags are 0.
		return MotionEvent.obtain(now, now, action, fingers.length, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void aPinchThatBarelyMovesKeepsTheZoom() throws Exception {
		// A file holding only a PDF header; the pinch runs on it as well as on the one-page docx.
		File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "one.pdf");
		try (FileOutputStream out = new FileOutputStream(pdf)) {
			out.write("%PDF-1.4\n".getBytes("US-ASCII"));
		}
		for (String path : new String[] { new File(AppEnvironment.DOCS_PATH, "YsNote_DocumentWriter.docx").getPath(), pdf.getPath() }) {
			SOfficeFragmentExt frag = (SOfficeFragmentExt) start(path).getSupportFragmentManager().findFragmentById(R.id.content_frame);
			int zoom = frag.getOfficeConfig().nZoomRatio;
			// Zoom starts above the minimum, so a pinch that counted as zooming out could lower
			// it.
			assertTrue(frag.getOfficeConfig().nMinZoom < zoom);
			// Finger index 1 goes into the action's pointer-index bits, so POINTER_DOWN and
			// POINTER_UP refer to the second finger.
			int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			View view = frag.getView();
			view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
			view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 100, 100, 200, 200));
			// Only the first finger moves, by one pixel. The spread between the fingers goes from
			// about 141.42 to about 140.72, a change of under one pixel.
			view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 101, 100, 200, 200));
			view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 101, 100, 200, 200));
			view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 101, 100));
			frag.getPage();
			// The path is the message, naming which file changed its zoom.
			assertEquals(path, zoom, frag.getOfficeConfig().nZoomRatio);
		}
	}

	@Test
	public void traditionalChineseWithAScriptKeepsItsLocaleCode() {
		// Each tag carries a script subtag, and the three tags must map to the distinct codes 29,
		// 30 and 28.
		assertEquals(29, SOLocale.getLocaleType(Locale.forLanguageTag("zh-Hant-TW")));
		assertEquals(30, SOLocale.getLocaleType(Locale.forLanguageTag("zh-Hant-HK")));
		assertEquals(28, SOLocale.getLocaleType(Locale.forLanguageTag("zh-Hans-CN")));
	}
}
