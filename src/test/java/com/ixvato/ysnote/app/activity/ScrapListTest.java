/*
 * Drives the main screen end to end against an AppServer started by TestSupport: it adds a
 * category and three scraps, drags the third row to the top, then uses edit mode to move one scrap
 * into a category and delete another, checking scrap ids and list counts after each step. Because
 * rows shift with every change, scraps are followed by their ids, not their positions. The server
 * is stopped in finally, so a failed assertion doesn't leave it running.
 */
package com.ixvato.ysnote.app.activity;

import static com.ixvato.ysnote.MainScreen.idle;
import static com.ixvato.ysnote.MainScreen.row;
import static com.ixvato.ysnote.MainScreen.text;
import static com.ixvato.ysnote.TestSupport.clickMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixvato.ysnote.MainScreen;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;

/** The scrap list: drag to reorder, and edit mode's move and delete. */
@RunWith(RobolectricTestRunner.class)
public class ScrapListTest {

	@Test
	public void scrapListReordersMovesAndDeletes() throws Exception {
		AppServer server = TestSupport.startServer();
		try {
			MainScreen screen = new MainScreen(TestSupport.launch().get());
			screen.addCategory("Trips");
			for (int i = 0; i < 3; i++)
				screen.addScrap();
			ListView list = screen.scrapList();
			// Ids are taken before the drag, because the drag changes positions and only ids show
			// which scrap ended where.
			int first = screen.scrapIdAt(0);
			int last = screen.scrapIdAt(2);
			// Drags row 2 onto row 0 by its arrow_button, so the expected order is last, first,
			// then the middle scrap.
			MainScreen.drag(list, 2, 0, R.id.arrow_button);
			assertEquals(last, screen.scrapIdAt(0));
			assertEquals(first, screen.scrapIdAt(1));

			clickMenu(screen.main, R.id.edit);
			// In edit mode, row 0 is now the scrap that was last before the drag.
			list.performItemClick(row(list, 0), 0, 0);
			screen.main.findViewById(R.id.move).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The move dialog's target list is the first child of its body container.
			ListView targets = (ListView) ((ViewGroup) dialog.findViewById(R.id.dialogBodyContainer)).getChildAt(0);
			targets.performItemClick(row(targets, 0), 0, 0);
			dialog.findViewById(R.id.tvDialogRightButton).performClick();
			idle();
			assertEquals(2, list.getCount());
			// The moved scrap appears as a count of 1 in the third row of the category list.
			assertEquals("1", text(screen.categoryList(), 2, R.id.count));

			// After the move, the list holds first and then the middle scrap, so deleting row 1
			// leaves first alone at row 0.
			list.performItemClick(row(list, 1), 1, 1);
			screen.main.findViewById(R.id.delete).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogRightButton).performClick();
			idle();
			assertEquals(1, list.getCount());
			assertEquals(first, screen.scrapIdAt(0));

			// Back in edit mode only hides the button bar; the activity must stay open.
			assertEquals(View.VISIBLE, screen.main.findViewById(R.id.button_container).getVisibility());
			screen.main.onBackPressed();
			assertEquals(View.GONE, screen.main.findViewById(R.id.button_container).getVisibility());
			assertFalse(screen.main.isFinishing());
		} finally {
			server.stop();
		}
	}
}
