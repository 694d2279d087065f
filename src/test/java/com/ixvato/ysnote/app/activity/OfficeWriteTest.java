/*
 * Drives a scrap made from an Office file through its save menu, checking where each save lands
 * and that each one raises the per-device count that AppServer keeps in saveCounts. The save
 * helper taps the menu and waits for a new FileNameDialog, then returns its form. The confirm
 * helper presses the right button of whatever dialog is latest, so an overwrite prompt takes a
 * second confirm. The steps must run in this order, because each wait expects the count left by
 * the step before it. The last step raises the count to the free limit and checks that nothing
 * opens or changes.
 */
package com.ixvato.ysnote.app.activity;

import static com.ixvato.ysnote.TestSupport.clickMenu;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvato.ysnote.MainScreen;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.TestSupport;
import com.ixvato.ysnote.app.AppEnvironment;
import com.ixvato.ysnote.app.dialog.FileNameDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import server.AppServer;

/** A document scrap's annotations written into its office file, within the free uses. */
@RunWith(RobolectricTestRunner.class)
public class OfficeWriteTest {

	/** Taps save; returns the form of the file name dialog the free use opens. */
	private static ViewGroup save(ScrapDetailActivity detail) {
		// Taken before the tap so the wait below can tell a newly opened dialog from one left
		// showing by an earlier save.
		Dialog before = ShadowDialog.getLatestDialog();
		clickMenu(detail, R.id.save);
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before);
		assertTrue(ShadowDialog.getLatestDialog() instanceof FileNameDialog);
		// Child 0 of the body container is the form; callers read its child 0 as the folder row
		// and its child 1 as the name field.
		return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialogBodyContainer)).getChildAt(0);
	}

	/** Answers the dialog shown with its right button; returns its title. */
	private static String confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.tvDialogRightButton).performClick();
		// The title is read from the dialog captured before the click, so it names the dialog that
		// was answered even if the click opens another one.
		return ((TextView) dialog.findViewById(R.id.tvDialogTitle)).getText().toString();
	}

	@Test
	public void annotationsAreWrittenIntoTheChosenFileWithinTheFreeUses() throws Exception {
		AppServer server = TestSupport.startServer();
		try {
			MainScreen screen = new MainScreen(TestSupport.launch().get());
			// The device id keys server.saveCounts, which every wait and the final check below
			// read.
			String device = AppEnvironment.getDeviceId(screen.main);
			File dir = new File(Environment.getExternalStorageDirectory(), "Download");
			// The Out folder must exist before the folder screen is asked to choose it.
			new File(dir, "Out").mkdirs();
			File original = new File(dir, "minutes.docx");
			// The files hold plain text under .docx names; every check here compares bytes only,
			// so the format inside does not matter.
			Files.write(original.toPath(), "minutes".getBytes("UTF-8"));
			File agenda = new File(dir, "agenda.docx");
			Files.write(agenda.toPath(), "agenda".getBytes("UTF-8"));
			Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(original),
					"application/vnd.openxmlformats-officedocument.wordprocessingml.document");
			// Opening the viewer on a file Uri makes that file the scrap's original, which the
			// dialog then offers as its default folder and name.
			DocumentViewActivity viewer = MainScreen.shown(Robolectric.buildActivity(DocumentViewActivity.class, view).setup().get());
			clickMenu(viewer, R.id.ok);
			ScrapDetailActivity detail = MainScreen.cropAndAnnotate(viewer);
			assertTrue(TestSupport.optionsMenu(detail).findItem(R.id.save).isVisible());

			// Into another folder, chosen in the folder screen.
			ViewGroup form = save(detail);
			ViewGroup pathRow = (ViewGroup) form.getChildAt(0);
			// In the folder row, child 1 shows the folder path and child 2 opens the folder
			// screen.
			assertEquals(dir.getPath(), ((TextView) pathRow.getChildAt(1)).getText().toString());
			// The default name is the original's name without its extension.
			assertEquals("minutes", ((EditText) form.getChildAt(1)).getText().toString());
			pathRow.getChildAt(2).performClick();
			MainScreen.chooseFolder(detail, "Out");
			confirm();
			// The first save counts once, so the count goes from nothing to 1.
			TestSupport.waitFor(() -> server.saveCounts.get(device) == 1);
			assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(new File(dir, "Out/minutes.docx").toPath()));

			// Over the original, then over another file: each asked first. The rewritten original
			// still matches the scrap.
			save(detail);
			// The first confirm accepts the default name, which is the original itself; the second
			// answers the prompt that follows, and its title is returned.
			confirm();
			assertEquals(detail.getString(R.string.overwrite_to_original), confirm());
			TestSupport.waitFor(() -> server.saveCounts.get(device) == 2);
			((EditText) save(detail).getChildAt(1)).setText("agenda");
			confirm();
			assertEquals(detail.getString(R.string.overwrite_confirm), confirm());
			TestSupport.waitFor(() -> server.saveCounts.get(device) == 3);
			// After the overwrite, agenda holds the same bytes as minutes.
			assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(agenda.toPath()));

			// An original changed since the scrap is refused.
			try (FileOutputStream out = new FileOutputStream(original, true)) {
				out.write('!');
			}
			clickMenu(detail, R.id.save);
			TestSupport.waitFor(() -> detail.getString(R.string.original_file_miss).equals(ShadowToast.getTextOfLatestToast()));

			// Past the free uses the billing answers unpaid: nothing opens, nothing is written.
			server.saveCounts.put(device, AppEnvironment.FREE_TRIAL_COUNT);
			// The toast count and the latest dialog are kept so the checks below can prove that
			// neither changes.
			int toasts = ShadowToast.shownToastCount();
			Dialog last = ShadowDialog.getLatestDialog();
			TestSupport.afterWorkers(() -> clickMenu(detail, R.id.save));
			assertEquals(toasts, ShadowToast.shownToastCount());
			assertEquals(last, ShadowDialog.getLatestDialog());
			// The count stays at the limit, so no save was recorded.
			assertEquals(AppEnvironment.FREE_TRIAL_COUNT, (int) server.saveCounts.get(device));
		} finally {
			// Stopped in finally so that a failed assertion still releases the server.
			server.stop();
		}
	}
}
