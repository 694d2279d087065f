/*
 * Creates a whiteboard scrap and opens its detail screen. Export writes the scrap's image to a
 * folder picked through FolderActivity, refuses an empty name, and asks before overwriting a file
 * that exists. Share lists only the apps that take image sends and request network access, and
 * sends the chosen app the image and the description. install registers such apps with
 * Robolectric's package manager so the share list has candidates. Last, a result for the Facebook
 * session's request code is fed to the detail to check that it reaches the active session.
 */
package com.ixvato.ysnote.app.activity;

import static com.ixvato.ysnote.MainScreen.idle;
import static com.ixvato.ysnote.MainScreen.row;
import static com.ixvato.ysnote.TestSupport.clickMenu;
import static com.ixvato.ysnote.TestSupport.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.ixvato.ysnote.MainScreen;
import com.ixvato.ysnote.NewScrap;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.TestSupport;
import com.ixvato.ysnote.app.AppEnvironment;
import com.ixvato.ysnote.database.YNContents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.AppServer;

/** A whiteboard scrap's image exported into a chosen folder, and shared with another app. */
@RunWith(RobolectricTestRunner.class)
public class ExportShareTest {

	@Test
	public void exportAsksBeforeOverwritingAndShareSendsImageAndDescription() throws Exception {
		AppServer server = TestSupport.startServer();
		try {
			MainScreen screen = new MainScreen(TestSupport.launch().get());
			NewScrap.pick(screen.main, R.id.whiteboard);
			AnnotationActivity board = NewScrap.run(screen.main, AnnotationActivity.class);
			clickMenu(board, R.id.annotation_ok);
			idle();
			NewScrap.handBack(screen.main, board);
			// The handling contents are read right after the whiteboard is handed back. Its image
			// paths supply the expected bytes for both the export check and the share check.
			YNContents contents = YNContents.getHandlingContents();
			ListView list = screen.scrapList();
			list.performItemClick(row(list, 0), 0, 0);
			idle();
			ScrapDetailActivity detail = NewScrap.run(screen.main, ScrapDetailActivity.class);

			// Export: an empty name is refused; Up in the folder screen keeps the folder, OK takes it.
			File exported = new File(Environment.getExternalStorageDirectory(), "Exports/board.png");
			// A one-byte file is made at the target in advance, so the export runs into an
			// existing name.
			exported.getParentFile().mkdirs();
			Files.write(exported.toPath(), new byte[] {1});
			clickMenu(detail, R.id.menu);
			idle();
			detail.findViewById(R.id.export).performClick();
			idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The dialog body's first child is the path row (the path text is child 1, the folder
			// button child 2). Its second child is the name field.
			ViewGroup body = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.dialogBodyContainer)).getChildAt(0);
			ViewGroup pathRow = (ViewGroup) body.getChildAt(0);
			// OK with the name still empty shows the file_name toast and keeps the dialog open.
			dialog.findViewById(R.id.tvDialogRightButton).performClick();
			assertEquals(detail.getString(R.string.file_name), ShadowToast.getTextOfLatestToast());
			assertTrue(dialog.isShowing());
			pathRow.getChildAt(2).performClick();
			FolderActivity folders = MainScreen.openFolder(detail, "Exports");
			// Up leaves the folder screen without taking Exports, so the path stays at the storage
			// root.
			NewScrap.up(folders);
			assertTrue(folders.isFinishing());
			NewScrap.handBack(detail, folders);
			TextView path = (TextView) pathRow.getChildAt(1);
			assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), path.getText().toString());
			pathRow.getChildAt(2).performClick();
			MainScreen.chooseFolder(detail, "Exports");
			// Choosing Exports this time sets the path to the target's parent folder.
			assertEquals(exported.getParent(), path.getText().toString());
			((EditText) body.getChildAt(1)).setText("board");
			dialog.findViewById(R.id.tvDialogRightButton).performClick();
			idle();
			// After OK with the name board, the existing file still holds one byte, and the
			// overwrite_to_original dialog waits for an answer.
			assertEquals(1, exported.length());
			Dialog overwrite = ShadowDialog.getLatestDialog();
			assertEquals(detail.getString(R.string.overwrite_to_original),
					((TextView) overwrite.findViewById(R.id.tvDialogTitle)).getText().toString());
			overwrite.findViewById(R.id.tvDialogRightButton).performClick();
			idle();
			// Once the right button confirms, the exported file holds the same bytes as the
			// scrap's image at contents.getPath().
			assertArrayEquals(Files.readAllBytes(new File(contents.getPath()).toPath()), Files.readAllBytes(exported.toPath()));

			// Share: the apps that take image/png and use the network; the chosen one gets both texts.
			install("com.example.mail", "Mail", "android.permission.INTERNET");
			install("com.example.viewer", "Viewer");
			// The description Whiteboard plan is set through a dialog and comes back in EXTRA_TEXT
			// with a trailing newline.
			detail.findViewById(R.id.description).performClick();
			MainScreen.enterInDialog("Whiteboard plan");
			clickMenu(detail, R.id.share);
			idle();
			ListView apps = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
			assertEquals(1, apps.getAdapter().getCount());
			View first = row(apps, 0);
			assertEquals("", ((TextView) first.findViewById(R.id.right_label)).getText().toString());
			assertEquals("Mail", ((TextView) first.findViewById(R.id.left_label)).getText().toString());
			first.findViewById(R.id.left_layout).performClick();
			// next gives the intent the detail started for the app that was clicked.
			Intent sent = next(detail);
			assertEquals(Intent.ACTION_SEND, sent.getAction());
			assertEquals("com.example.mail", sent.getPackage());
			File shared = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
			// The stream is a file in AppEnvironment.SHARED_PATH with the same bytes as the
			// sharing image in contents.getSharingImagePath().
			assertEquals(AppEnvironment.SHARED_PATH, shared.getParent());
			assertArrayEquals(Files.readAllBytes(new File(contents.getSharingImagePath()).toPath()), Files.readAllBytes(shared.toPath()));
			assertEquals("Whiteboard plan\n", sent.getStringExtra(Intent.EXTRA_TEXT));

			// The detail passes a result for Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE on to the
			// active session, which records its result code.
			shadowOf(detail).callOnActivityResult(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_OK, new Intent());
			assertEquals(Activity.RESULT_OK, Session.getActiveSession().getLastResultCode());
		} finally {
			server.stop();
		}
	}

	/** An app on the device that takes ACTION_SEND of images, with the permissions it requests. */
	private static void install(String packageName, String label, String... permissions) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// An empty permission list is stored as null.
		info.requestedPermissions = permissions.length > 0 ? permissions : null;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		pm.installPackage(info);
		// Each app gets one activity, named packageName plus .Send, and its label is the text the
		// share list shows.
		ComponentName send = new ComponentName(packageName, packageName + ".Send");
		pm.addActivityIfNotPresent(send).nonLocalizedLabel = label;
		// The filter takes ACTION_SEND for any image type. CATEGORY_DEFAULT is needed for an
		// implicit activity intent to match it.
		IntentFilter filter = IntentFilter.create(Intent.ACTION_SEND, "image/*");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(send, filter);
	}
}
