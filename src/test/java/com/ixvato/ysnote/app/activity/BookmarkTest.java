/*
 * Drives the in-app browser's bookmarks through one long scenario against the local server: adding
 * with checks on the name and address, opening, dragging to reorder, renaming, deleting and
 * choosing the home page. The WebActivity is built from the start that the new-scrap menu's web
 * entry makes. Every check reads the stored bookmarks from YNDatabaseManager in stored order, so
 * each step depends on the ones before it. The IconDatabase shadow stands in for the favicon store
 * that Robolectric's WebView lacks.
 */
package com.ixvato.ysnote.app.activity;

import static com.ixvato.ysnote.MainScreen.idle;
import static com.ixvato.ysnote.MainScreen.row;
import static com.ixvato.ysnote.TestSupport.clickMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.ListFragment;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvato.ysnote.MainScreen;
import com.ixvato.ysnote.NewScrap;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.TestSupport;
import com.ixvato.ysnote.database.YNBookmark;
import com.ixvato.ysnote.database.YNDatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import server.AppServer;

/** The browser's bookmarks: add, open, reorder, rename, delete, and the home page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.IconDatabase.class)
public class BookmarkTest {

	/**
	 * The browser screen, shared by the helper methods once the test has started it.
	 */
	private WebActivity web;

	@Test
	public void bookmarksAreAddedOpenedSortedEditedAndMadeHome() throws Exception {
		AppServer server = TestSupport.startServer();
		try {
			MainScreen screen = new MainScreen(TestSupport.launch().get());
			NewScrap.pick(screen.main, R.id.web);
			web = NewScrap.run(screen.main, WebActivity.class);
			WebView page = (WebView) web.findViewById(R.id.webView);

			go("otters.example");
			web.findViewById(R.id.btnBookmark).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("http://otters.example", field(dialog, R.id.etUrl).getText().toString());
			// Saving with an empty name, and then with an empty address, must store nothing. The
			// dialog stays open and a toast names the problem.
			field(dialog, R.id.etName).setText("");
			dialog.findViewById(R.id.tvDialogRightButton).performClick();
			field(dialog, R.id.etName).setText("Otters");
			field(dialog, R.id.etUrl).setText("");
			dialog.findViewById(R.id.tvDialogRightButton).performClick();
			assertTrue(dialog.isShowing());
			assertEquals(web.getString(R.string.invalid_name_url), ShadowToast.getTextOfLatestToast());
			assertTitles();
			field(dialog, R.id.etUrl).setText("http://otters.example");
			dialog.findViewById(R.id.tvDialogRightButton).performClick();
			// Each helper call loads an address and saves it, so the stored order becomes Otters,
			// Seals, Puffins.
			addBookmark("seals.example", "Seals");
			addBookmark("puffins.example", "Puffins");
			assertTitles("Otters", "Seals", "Puffins");

			web.findViewById(R.id.btnMenu).performClick();
			idle();
			ListView list = list("BookmarkFragment");
			// Row 1 is Seals, so tapping it must load that address in the page.
			list.performItemClick(row(list, 1), 1, 1);
			assertEquals("http://seals.example", shadowOf(page).getLastLoadedUrl());
			web.toggle();
			idle();
			// Dragging Puffins by its mover handle from position 2 to 0 moves it to the top, and
			// the stored order follows.
			MainScreen.drag(list, 2, 0, R.id.btnMover);
			assertTitles("Puffins", "Otters", "Seals");

			web.findViewById(R.id.layoutBookmarkBar).performClick();
			idle();
			ListView edit = list("BookmarkEditFragment");
			// The edit list's row 0 is Puffins after the drag. The rename keeps its position.
			edit.performItemClick(row(edit, 0), 0, 0);
			dialog = ShadowDialog.getLatestDialog();
			field(dialog, R.id.etName).setText("Atlantic puffins");
			dialog.findViewById(R.id.tvDialogRightButton).performClick();
			assertTitles("Atlantic puffins", "Otters", "Seals");
			// Checking row 1, which is Otters, and confirming the delete dialog removes only that
			// bookmark. The browsing list then shows 2 rows.
			row(edit, 1).findViewById(R.id.btnCheck).performClick();
			web.findViewById(R.id.btnLeft).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogRightButton).performClick();
			idle();
			assertTitles("Atlantic puffins", "Seals");
			assertEquals(2, list("BookmarkFragment").getCount());

			web.findViewById(R.id.layoutHomeBar).performClick();
			idle();
			// The tag is spelled as the app registers it.
			ListView home = list("BookmarkHomekEditFragment");
			// Row 1 is Seals. btnRight commits the choice, after which the home bar shows its
			// title and the home button loads its address.
			home.performItemClick(row(home, 1), 1, 1);
			web.findViewById(R.id.btnRight).performClick();
			idle();
			assertEquals("Seals", ((TextView) web.findViewById(R.id.tvHomeTitle)).getText().toString());
			web.findViewById(R.id.btnHome).performClick();
			assertEquals("http://seals.example", shadowOf(page).getLastLoadedUrl());
		} finally {
			server.stop();
		}
	}

	/** Types an address into the search bar and goes. */
	private void go(String address) {
		// The search action shows the address field. IME_ACTION_GO then loads what was typed, as
		// the keyboard's Go key does.
		clickMenu(web, R.id.search);
		EditText edit = (EditText) web.findViewById(R.id.etUrl);
		edit.setText(address);
		edit.onEditorAction(EditorInfo.IME_ACTION_GO);
	}

	private void addBookmark(String address, String name) {
		go(address);
		web.findViewById(R.id.btnBookmark).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the name is typed. The address is left as the dialog filled it in.
		field(dialog, R.id.etName).setText(name);
		dialog.findViewById(R.id.tvDialogRightButton).performClick();
	}

	private static EditText field(Dialog dialog, int id) {
		return (EditText) dialog.findViewById(id);
	}

	private ListView list(String tag) {
		// The fragment is looked up by the tag the activity gave it, and must already be added or
		// the cast gets null.
		return ((ListFragment) web.getSupportFragmentManager().findFragmentByTag(tag)).getListView();
	}

	private static void assertTitles(String... expected) {
		ArrayList<String> titles = new ArrayList<String>();
		// Titles in the order getAllBookmarkLists returns them, which is the order the drag and
		// the deletes change.
		for (YNBookmark bookmark : YNDatabaseManager.getInstance().getAllBookmarkLists())
			titles.add(bookmark.getTitle());
		assertEquals(Arrays.asList(expected), titles);
	}
}
