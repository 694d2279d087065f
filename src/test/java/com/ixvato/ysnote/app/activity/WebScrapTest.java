/*
 * Follows a web scrap from the pick on the main screen into WebActivity, through typed searches
 * and addresses, the capture, and the hand-back. It then reopens the stored address from the
 * scrap's detail menu. Navigation is read from the WebView shadow's last loaded URL. The
 * IconDatabase shadow from TestSupport is installed for the whole class through @Config.
 */
package com.ixvato.ysnote.app.activity;

import static com.ixvato.ysnote.MainScreen.idle;
import static com.ixvato.ysnote.TestSupport.clickMenu;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.ixvato.ysnote.MainScreen;
import com.ixvato.ysnote.NewScrap;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.TestSupport;
import com.ixvato.ysnote.app.fragment.BrowserFragment;
import com.ixvato.ysnote.database.YNDatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.AppServer;

/** A web scrap: the home page, typed addresses and searches, the capture, and re-capture. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.IconDatabase.class)
public class WebScrapTest {

	@Test
	public void webPageIsCapturedAndReopenedFromItsScrap() throws Exception {
		AppServer server = TestSupport.startServer();
		try {
			MainScreen screen = new MainScreen(TestSupport.launch().get());
			NewScrap.pick(screen.main, R.id.web);
			WebActivity web = NewScrap.run(screen.main, WebActivity.class);
			WebView page = (WebView) web.findViewById(R.id.webView);
			// A browser opened from a new scrap starts on the home page.
			assertEquals("http://www.app-home.example/ysnote/m/index.php", shadowOf(page).getLastLoadedUrl());

			clickMenu(web, R.id.search);
			EditText address = (EditText) web.findViewById(R.id.etUrl);
			address.setText("sea otters");
			// Words with a space go to a Google search, with the space encoded as %20.
			address.onEditorAction(EditorInfo.IME_ACTION_GO);
			assertEquals("http://www.google.com/search?q=sea%20otters", shadowOf(page).getLastLoadedUrl());
			address.setText("otters.example/raft");
			address.onEditorAction(EditorInfo.IME_ACTION_GO);
			assertEquals("http://otters.example/raft", shadowOf(page).getLastLoadedUrl());

			// The host's WebView takes no frame from layout (Robolectric has no WebView provider):
			// it gets the one its parent lays out, as on a device.
			View toolBar = web.findViewById(R.id.layoutWebToolBar);
			// Sizes the page to the tool bar's width and to the space above the tool bar, so the
			// capture is not empty.
			page.setRight(toolBar.getWidth());
			page.setBottom(toolBar.getTop());
			clickMenu(web, R.id.ok);
			// The capture's file Uri comes back in the result intent's output extra.
			Uri capture = shadowOf(web).getResultIntent().getParcelableExtra("output");
			Bitmap picture = BitmapFactory.decodeFile(capture.getPath());
			// The picture has the page's size, which is the tool bar width by the tool bar top set
			// above.
			assertEquals(page.getWidth(), picture.getWidth());
			assertEquals(page.getHeight(), picture.getHeight());
			NewScrap.handBack(screen.main, web);
			ScrapDetailActivity detail = MainScreen.cropAndAnnotate(screen.main);
			// The scrap's first contents store the last loaded address, not the home page.
			assertEquals("http://otters.example/raft",
					YNDatabaseManager.getInstance().getContentsLists(screen.scrapIdAt(0)).get(0).getLocation());

			// The link entry is clicked only after the menu has opened and the looper is idle.
			clickMenu(detail, R.id.menu);
			idle();
			detail.findViewById(R.id.link).performClick();
			WebActivity again = NewScrap.run(detail, WebActivity.class);
			assertEquals("http://otters.example/raft",
					shadowOf((WebView) again.findViewById(R.id.webView)).getLastLoadedUrl());

			// A browser made without a location opens the home page.
			again.getSupportFragmentManager().beginTransaction().replace(R.id.containerBrowser, BrowserFragment.newInstance()).commit();
			// commit() only schedules the replace; executing the pending transactions applies it
			// before the WebView is looked up.
			again.getSupportFragmentManager().executePendingTransactions();
			assertEquals("http://www.app-home.example/ysnote/m/index.php",
					shadowOf((WebView) again.findViewById(R.id.webView)).getLastLoadedUrl());
		} finally {
			server.stop();
		}
	}
}
