/*
 * Launches the main screen with a local app server, then adds one scrap to the default Inbox and
 * two to a new category, Trips. It checks the title, the scrap list and the per-row counts in the
 * category menu as categories are switched. Menu rows are Inbox at 0, all scraps at 1 and user
 * categories from 2, so selectCategory(2) shows Trips.
 */
package com.ixvato.ysnote.app.activity;

import static com.ixvato.ysnote.MainScreen.text;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.ixvato.ysnote.MainScreen;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

/** The start from the launcher, and browsing scraps by category. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsDefaultCategoryAndSwitchesCategories() throws Exception {
		AppServer server = TestSupport.startServer();
		try {
			MainScreen screen = new MainScreen(TestSupport.launch().get());
			assertEquals("Inbox", screen.main.getTitle().toString());
			screen.addScrap();
			screen.addCategory("Trips");
			screen.selectCategory(2);
			assertEquals("Trips", screen.main.getTitle().toString());
			screen.addScrap();
			screen.addScrap();
			assertEquals(2, screen.scrapList().getCount());

			ListView categories = screen.categoryList();
			assertEquals("1", text(categories, 0, R.id.count));
			// The all-scraps row sums every category: 1 in Inbox plus 2 in Trips gives 3.
			assertEquals("3", text(categories, 1, R.id.count));
			assertEquals("Trips", text(categories, 2, R.id.title));
			assertEquals("2", text(categories, 2, R.id.count));

			screen.selectCategory(1);
			assertEquals(screen.main.getString(R.string.category_list_all), screen.main.getTitle().toString());
			assertEquals(3, screen.scrapList().getCount());
			screen.selectCategory(0);
			assertEquals("Inbox", screen.main.getTitle().toString());
			assertEquals(1, screen.scrapList().getCount());
		} finally {
			server.stop();
		}
	}
}
