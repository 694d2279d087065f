/*
 * Makes a photo scrap from a gallery file, then works through its detail screen as opened from the
 * list row. It sets a description and checks the menu is closed after the screen is recreated. It
 * reads the info dialog, annotates the photo, re-captures the original into a second scrap, and
 * restores the screen after the shared handling contents are cleared. Finally it moves the scrap
 * to Trips. The open helper taps the first row, and the menu helper taps one row of the detail
 * menu. Checks go through list rows, the category counts and YNDatabaseManager.
 */
package com.ixvato.ysnote.app.activity;

import static com.ixvato.ysnote.MainScreen.idle;
import static com.ixvato.ysnote.MainScreen.row;
import static com.ixvato.ysnote.MainScreen.text;
import static com.ixvato.ysnote.TestSupport.clickMenu;
import static com.ixvato.ysnote.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvato.types.AttachmentType;
import com.ixvato.types.XmlTag;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

import server.AppServer;

/** A photo scrap's detail screen, opened from its row: description, info, annotation, re-capture, category. */
@RunWith(RobolectricTestRunner.class)
public class ScrapDetailTest {

	@Test
	public void detailEditsDescriptionAnnotationCategoryAndRecaptures() throws Exception {
		AppServer server = TestSupport.startServer();
		try {
			MainScreen screen = new MainScreen(TestSupport.launch().get());
			Activity main = screen.main;
			screen.addCategory("Trips");
			NewScrap.pick(main, R.id.photo, R.id.gallery_btn);
			// The gallery file is 60 by 40 in blue, and its name later appears in the info dialog.
			File photo = NewScrap.picture(new File(Environment.getExternalStorageDirectory(), "DCIM/harbour.png"), 60, 40, Color.BLUE);
			shadowOf(main).receiveResult(next(main), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
			MainScreen.cropAndAnnotate(main);
			ListView list = screen.scrapList();
			// The id of this first scrap is kept; later steps look it up after the list order
			// changes.
			int scrapId = screen.scrapIdAt(0);

			ScrapDetailActivity detail = open(screen);
			detail.findViewById(R.id.description).performClick();
			MainScreen.enterInDialog("Harbour");
			detail.onBackPressed();
			NewScrap.handBack(main, detail);
			// The description entered in the detail screen becomes the row's title.
			assertEquals("Harbour", text(list, 0, R.id.title));

			// Turned while its menu shows, the screen comes back with the menu closed.
			list.performItemClick(row(list, 0), 0, 0);
			idle();
			// The detail is built from the intent the row click started, so that its controller
			// can recreate it.
			ActivityController<ScrapDetailActivity> turned = Robolectric.buildActivity(ScrapDetailActivity.class, next(main)).setup();
			clickMenu(turned.get(), R.id.menu);
			idle();
			detail = turned.recreate().get();
			idle();
			// After recreate the menu rows are absent, so the menu came back closed.
			assertNull(detail.findViewById(R.id.info));
			menu(detail, R.id.info);
			ViewGroup rows = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.container);
			// Row 3 of the info dialog shows the original photo's file name.
			assertEquals(photo.getName(), ((TextView) rows.getChildAt(3).findViewById(R.id.tvContent)).getText().toString());

			ImageView image = (ImageView) detail.findViewById(R.id.attachment_image);
			// The drawable is kept to prove the annotation replaces the shown image.
			Drawable before = image.getDrawable();
			menu(detail, R.id.edit);
			// The edit row passes the photo attachment type to AnnotationActivity.
			assertEquals(AttachmentType.PHOTO.getDbType(), shadowOf(detail).peekNextStartedActivity()
					.getIntExtra(AnnotationActivity.KEY_ATTACHMENT_TYPE, 0));
			AnnotationActivity annotation = NewScrap.run(detail, AnnotationActivity.class);
			annotation.findViewById(R.id.scrap_draw).performClick();
			NewScrap.stroke(annotation.findViewById(R.id.scrap_annotation_view), 20, 100, 300, 200);
			clickMenu(annotation, R.id.annotation_ok);
			idle();
			NewScrap.handBack(detail, annotation);
			assertNotSame(before, image.getDrawable());
			detail.onBackPressed();
			NewScrap.handBack(main, detail);
			YNContents stored = YNDatabaseManager.getInstance().getContentsLists(scrapId).get(0);
			// The stroke drawn above is stored in the scrap's raw data.
			assertTrue(new String(stored.getRawData()).contains(XmlTag.STROKE.startTag));

			// Re-capture: the original photo is cropped again into a new scrap in the list.
			detail = open(screen);
			menu(detail, R.id.link);
			ScrapDetailActivity created = MainScreen.cropAndAnnotate(detail);
			created.findViewById(R.id.description).performClick();
			MainScreen.enterInDialog("Ferry");
			created.onBackPressed();
			// Only detail is handed back here, after the new scrap's detail screen has been backed
			// out of.
			NewScrap.handBack(main, detail);
			assertEquals(2, list.getCount());
			// The re-captured scrap is first, and the original moves to row 1.
			assertEquals("Harbour", text(list, 1, R.id.title));
			YNContents recaptured = YNDatabaseManager.getInstance().getContentsLists(screen.scrapIdAt(0)).get(0);
			assertEquals(photo.getPath(), recaptured.getOriginalPath());
			assertEquals(AttachmentType.PHOTO.getDbType(), recaptured.getType());
			assertEquals("Ferry", recaptured.getDescription());

			// The process is gone while that detail shows; started again, it shows the tapped scrap.
			Field handling = YNContents.class.getDeclaredField("mContents");
			handling.setAccessible(true);
			handling.set(null, null);
			Robolectric.buildActivity(ScrapDetailActivity.class, created.getIntent()).setup();
			assertEquals(scrapId, YNContents.getHandlingContents().getScrapId());

			detail = open(screen);
			detail.findViewById(R.id.ivCategory).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			ListView targets = (ListView) ((ViewGroup) dialog.findViewById(R.id.dialogBodyContainer)).getChildAt(0);
			// Row 0 of the category dialog is taken as Trips, as the check below confirms.
			targets.performItemClick(row(targets, 0), 0, 0);
			dialog.findViewById(R.id.tvDialogRightButton).performClick();
			assertEquals("Trips", ((TextView) detail.findViewById(R.id.tvCategory)).getText().toString());
			detail.onBackPressed();
			NewScrap.handBack(main, detail);
			// The moved scrap leaves the shown category, so one row is left.
			assertEquals(1, list.getCount());
			// Row 2 of the category list now counts one scrap.
			assertEquals("1", text(screen.categoryList(), 2, R.id.count));
		} finally {
			server.stop();
		}
	}

	/** Taps the first row; the list starts the detail screen. */
	private static ScrapDetailActivity open(MainScreen screen) {
		ListView list = screen.scrapList();
		list.performItemClick(row(list, 0), 0, 0);
		// The idle call lets the row click start the detail activity before NewScrap.run picks it
		// up.
		idle();
		return NewScrap.run(screen.main, ScrapDetailActivity.class);
	}

	/** Opens the detail menu and taps one of its rows. */
	private static void menu(ScrapDetailActivity detail, int id) {
		clickMenu(detail, R.id.menu);
		idle();
		// The rows are looked up inside menu_container, which exists only while the menu is open.
		detail.findViewById(R.id.menu_container).findViewById(id).performClick();
		idle();
	}
}
