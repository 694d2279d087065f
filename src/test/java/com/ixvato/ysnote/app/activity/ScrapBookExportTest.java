/*
 * Creates two whiteboard scraps, selects both in the list's edit mode, and exports them through
 * ScrapBookDialog into a folder chosen under SCRAP_BOOK_PATH. It first checks that an empty name
 * is refused while the dialog stays open. The written file is compared with the template asset,
 * and each export must raise the device's count in server.saveCounts. The last step sets the count
 * to the free limit, then checks that no dialog opens and the count stays put.
 */
package com.ixvato.ysnote.app.activity;

import static com.ixvato.ysnote.MainScreen.idle;
import static com.ixvato.ysnote.MainScreen.row;
import static com.ixvato.ysnote.TestSupport.clickMenu;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvato.ysnote.MainScreen;
import com.ixvato.ysnote.NewScrap;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.TestSupport;
import com.ixvato.ysnote.app.AppEnvironment;
import com.ixvato.ysnote.app.dialog.ScrapBookDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import server.AppServer;

/** The scrap list's edit mode exports the selected scraps as a scrapbook, within the free uses. */
@RunWith(RobolectricTestRunner.class)
public class ScrapBookExportTest {

	@Test
	public void selectedScrapsAreExportedIntoAScrapBook() throws Exception {
		AppServer server = TestSupport.startServer();
		try {
			MainScreen screen = new MainScreen(TestSupport.launch().get());
			String device = AppEnvironment.getDeviceId(screen.main);
			for (int i = 0; i < 2; i++) {
				// Each whiteboard is confirmed, and the idle call lets the save finish before
				// handBack returns to the main screen.
				NewScrap.pick(screen.main, R.id.whiteboard);
				AnnotationActivity board = NewScrap.run(screen.main, AnnotationActivity.class);
				clickMenu(board, R.id.annotation_ok);
				idle();
				NewScrap.handBack(screen.main, board);
			}
			// The Trips folder must exist so that the folder screen can choose it.
			new File(AppEnvironment.SCRAP_BOOK_PATH, "Trips").mkdirs();
			ListView list = screen.scrapList();
			clickMenu(screen.main, R.id.edit);
			list.performItemClick(row(list, 0), 0, 0);
			// Edit mode turns row clicks into selection, so both scraps are selected for the
			// export.
			list.performItemClick(row(list, 1), 1, 1);
			screen.main.findViewById(R.id.save).performClick();
			TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ScrapBookDialog);
			Dialog dialog = ShadowDialog.getLatestDialog();
			ViewGroup form = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.dialogBodyContainer)).getChildAt(0);

			// With no name entered, the right button shows the file_name toast and leaves the
			// dialog open.
			dialog.findViewById(R.id.tvDialogRightButton).performClick();
			assertEquals(screen.main.getString(R.string.file_name), ShadowToast.getTextOfLatestToast());
			assertTrue(dialog.isShowing());

			((ViewGroup) form.getChildAt(0)).getChildAt(2).performClick();
			MainScreen.chooseFolder(screen.main, "Trips");
			((EditText) form.getChildAt(1)).setText("Travels");
			((EditText) form.getChildAt(2)).setText("Our trips");
			dialog.findViewById(R.id.tvDialogRightButton).performClick();
			TestSupport.waitFor(() -> server.saveCounts.get(device) == 1);
			// The name Travels becomes Travels.docx inside the chosen Trips folder.
			File book = new File(AppEnvironment.SCRAP_BOOK_PATH, "Trips/Travels.docx");
			try (InputStream template = screen.main.getAssets().open(AppEnvironment.SCRAP_BOOK_TEMPLATE)) {
				// For these two empty whiteboards, the written file has the same bytes as the
				// template asset.
				assertArrayEquals(template.readAllBytes(), Files.readAllBytes(book.toPath()));
			}

			// Past the free uses the billing answers unpaid: no dialog, nothing written.
			server.saveCounts.put(device, AppEnvironment.FREE_TRIAL_COUNT);
			TestSupport.afterWorkers(() -> screen.main.findViewById(R.id.save).performClick());
			// The latest dialog is still the one from the first export, so no new dialog opened.
			assertEquals(dialog, ShadowDialog.getLatestDialog());
			assertEquals(AppEnvironment.FREE_TRIAL_COUNT, (int) server.saveCounts.get(device));
		} finally {
			server.stop();
		}
	}
}
