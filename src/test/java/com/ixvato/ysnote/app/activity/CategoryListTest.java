/*
 * Drives the main screen's sliding category menu end to end, with a local app server started for
 * the test and stopped in finally. One test adds categories and checks the toasts for an empty
 * name and a duplicate name. It then reorders categories by drag, and opens the category edit list
 * to rename and delete them. Each step leans on the ones before it: the row indexes used by later
 * drags, selections and edit-list clicks follow from the titles asserted just before, so changing
 * one step shifts every index after it.
 */
package com.ixvato.ysnote.app.activity;

import static com.ixvato.ysnote.MainScreen.assertTitles;
import static com.ixvato.ysnote.MainScreen.enterInDialog;
import static com.ixvato.ysnote.MainScreen.idle;
import static com.ixvato.ysnote.MainScreen.row;
import static com.ixvato.ysnote.MainScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;

import com.ixvato.ysnote.MainScreen;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.TestSupport;
import com.ixvato.ysnote.app.fragment.CategoryEditListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** Categories in the sliding menu: add, drag to reorder, rename and delete in the edit list. */
@RunWith(RobolectricTestRunner.class)
public class CategoryListTest {

	@Test
	public void categoriesAddReorderRenameDelete() throws Exception {
		AppServer server = TestSupport.startServer();
		try {
			MainScreen screen = new MainScreen(TestSupport.launch().get());
			// An empty name is refused with the category_name toast and adds nothing, as the later
			// titles hold only Work and Trips.
			screen.addCategory("");
			assertEquals(screen.main.getString(R.string.category_name), ShadowToast.getTextOfLatestToast());
			screen.addCategory("Work");
			screen.addCategory("Trips");
			// Adding Work a second time is refused with the category_exist toast, which leaves two
			// categories.
			screen.addCategory("Work");
			assertEquals(screen.main.getString(R.string.category_exist), ShadowToast.getTextOfLatestToast());
			assertTitles("Work", "Trips");

			// Trips dragged by its handle onto Work's row.
			screen.openMenu();
			// Menu rows 0 and 1 are Inbox and the all-scraps entry, so user categories start at
			// row 2. Row 3 (Trips) is dragged by its R.id.button handle onto row 2 (Work).
			MainScreen.drag(screen.categoryList(), 3, 2, R.id.button);
			assertTitles("Trips", "Work");
			// A category added after a drag lower down comes last.
			screen.addCategory("Films");
			// After Films is added the order is Trips, Work, Films at rows 2 to 4. Dragging row 4
			// onto row 3 puts Films before Work, and Songs, added next, goes to the end.
			MainScreen.drag(screen.categoryList(), 4, 3, R.id.button);
			screen.addCategory("Songs");
			assertTitles("Trips", "Films", "Work", "Songs");

			// Row 3 is now Films, and a scrap is added to it so the later delete has a scrap to
			// move.
			screen.selectCategory(3);
			screen.addScrap();
			View editList = startEdit(screen);
			ListView list = (ListView) editList.findViewById(android.R.id.list);
			// The edit list holds only user categories, so row 0 is Trips and row 1 is Films.
			// Clicking Films opens the rename dialog, and the new name also becomes the activity
			// title.
			list.performItemClick(row(list, 1), 1, 1);
			enterInDialog("Jobs");
			assertEquals("Jobs", screen.main.getTitle().toString());
			assertTitles("Trips", "Jobs", "Work", "Songs");

			// Deleting only the category moves its scrap to the default one.
			row(list, 1).findViewById(R.id.button).performClick();
			// The row's R.id.button marks Jobs, then delete asks, in a dialog, what to do with its
			// scraps.
			editList.findViewById(R.id.delete).performClick();
			// The left button deletes the category and keeps its scrap. The edit list closes, the
			// title falls back to Inbox, and Inbox's count rises to 1.
			ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogLeftButton).performClick();
			idle();
			assertNull(screen.main.getSupportFragmentManager().findFragmentByTag(CategoryEditListFragment.TAG));
			assertTitles("Trips", "Work", "Songs");
			assertEquals("Inbox", screen.main.getTitle().toString());
			assertEquals("1", text(screen.categoryList(), 0, R.id.count));

			// With its scraps, they go too.
			screen.selectCategory(2);
			screen.addScrap();
			editList = startEdit(screen);
			list = (ListView) editList.findViewById(android.R.id.list);
			row(list, 0).findViewById(R.id.button).performClick();
			editList.findViewById(R.id.delete).performClick();
			// The right button deletes Trips along with its scrap. The all-scraps row (row 1) then
			// counts 1: only the scrap moved to Inbox remains.
			ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogRightButton).performClick();
			idle();
			assertTitles("Work", "Songs");
			assertEquals("1", text(screen.categoryList(), 1, R.id.count));
		} finally {
			server.stop();
		}
	}

	/**
	 * Opens the edit list through the edit button on the second-to-last menu row, since the last
	 * row is the settings footer. It idles so the fragment transaction runs, then returns the view
	 * of the CategoryEditListFragment found by its TAG.
	 */
	private static View startEdit(MainScreen screen) {
		screen.openMenu();
		ListView categories = screen.categoryList();
		row(categories, categories.getCount() - 2).findViewById(R.id.edit).performClick();
		idle();
		return screen.main.getSupportFragmentManager().findFragmentByTag(CategoryEditListFragment.TAG).getView();
	}
}
