/*
 * Tests the More screen, reached from the category menu's settings footer. Each test gets its own
 * local app server, started in setUp and stopped in tearDown. The tests cover the new-notice marks
 * driven by the server's notices, feedback sent to the server first with a failure and then with a
 * success, the current and store versions on the About screen, and paging in the tutorial dialog.
 * Each next screen is built from the intent the previous one started, as next returns it.
 */
package com.ixvato.ysnote.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.ixvato.ysnote.TestSupport.next;
import static com.ixvato.ysnote.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixvato.ysnote.MainScreen;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.TestSupport;
import com.ixvato.ysnote.app.AppEnvironment;
import com.ixvato.ysnote.app.dialog.TutorialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

	/**
	 * A new server for each test, so notices, failFeedback and storeVersion set in one test don't
	 * reach another.
	 */
	private AppServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void noticeFromServerShowsNewTagUntilOpened() throws Exception {
		// With two notices on the server, the start-up stores 2 as the latest notice index.
		mServer.notices.add("first");
		mServer.notices.add("second");
		// The start-up asks the server for its latest notice.
		ActivityController<MainActivity> main = TestSupport.launch();
		Context context = RuntimeEnvironment.getApplication();
		waitFor(() -> AppEnvironment.getLatestNoticeIndex(context) == 2);
		// Resumes the main screen after the index is stored and before the footer's tag is read.
		main.pause().resume();

		// The category list's settings footer shows the tag and opens More.
		View footer = settingsFooter(main.get());
		assertEquals(View.VISIBLE, footer.findViewById(R.id.ivNewTag).getVisibility());
		footer.performClick();

		ActivityController<MoreActivity> more = Robolectric.buildActivity(MoreActivity.class, next(main.get())).setup();
		assertEquals(View.VISIBLE, more.get().findViewById(R.id.ivNewNotice).getVisibility());
		more.get().findViewById(R.id.btnNotice).performClick();
		NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, next(more.get())).setup().get();
		// The notice page is notice.php on the test server with lang=en.
		assertEquals(mServer.getUrl() + "/notice.php?lang=en",
				shadowOf((WebView) notice.findViewById(R.id.webView)).getLastLoadedUrl());

		// After the notice has been opened, resuming More and then the main screen hides both new
		// marks.
		more.pause().resume();
		assertEquals(View.GONE, more.get().findViewById(R.id.ivNewNotice).getVisibility());
		main.pause().resume();
		assertEquals(View.GONE, footer.findViewById(R.id.ivNewTag).getVisibility());
	}

	@Test
	public void feedbackReachesServer() throws Exception {
		MoreActivity more = openMore();
		more.findViewById(R.id.btnToYsNote).performClick();
		ToYsnoteActivity feedback = Robolectric.buildActivity(ToYsnoteActivity.class, next(more)).setup().get();

		feedback.findViewById(R.id.tvSend).performClick();
		// Sending with an empty title shows the title_msg toast.
		assertEquals(feedback.getString(R.string.title_msg), ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.etTitle)).setText("Hello");
		((EditText) feedback.findViewById(R.id.etContents)).setText("100% useful");
		// While the server fails, the send shows send_error_msg, the screen stays open and the
		// server records nothing.
		mServer.failFeedback = true;
		feedback.findViewById(R.id.tvSend).performClick();
		waitFor(() -> feedback.getString(R.string.send_error_msg).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(feedback.isFinishing());
		assertTrue(mServer.feedback.isEmpty());

		mServer.failFeedback = false;
		feedback.findViewById(R.id.tvSend).performClick();
		assertFalse(feedback.isFinishing()); // the screen doesn't wait for the server's answer
		waitFor(feedback::isFinishing);
		assertEquals(feedback.getString(R.string.send_success_msg), ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
		// The server received the title and contents as typed, with the % sign unchanged.
		assertEquals("Hello", mServer.feedback.get(0).get("title"));
		assertEquals("100% useful", mServer.feedback.get(0).get("contents"));
	}

	@Test
	public void aboutShowsVersionsFromPackageAndStore() throws Exception {
		// The store reports 1.1 against the package's 1.0, so update is enabled. With 1.0 in the
		// store, it is disabled.
		mServer.storeVersion = "1.1";
		MoreActivity more = openMore();
		more.findViewById(R.id.btnAbout).performClick();
		Intent aboutIntent = next(more);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
		TextView latest = (TextView) about.findViewById(R.id.tvLatestVersion);
		waitFor(() -> "1.1".equals(latest.getText().toString()));
		assertEquals("1.0", ((TextView) about.findViewById(R.id.tvCurrentVersion)).getText().toString());
		assertTrue(about.findViewById(R.id.tvUpdate).isEnabled());

		mServer.storeVersion = "1.0";
		// The screen is rebuilt from the same intent so that it reads the store version again.
		about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
		TextView latestNow = (TextView) about.findViewById(R.id.tvLatestVersion);
		waitFor(() -> "1.0".equals(latestNow.getText().toString()));
		assertFalse(about.findViewById(R.id.tvUpdate).isEnabled());

		about.findViewById(R.id.tvLicense).performClick();
		Robolectric.buildActivity(LicenseActivity.class, next(about)).setup();
	}

	@Test
	public void tutorialPagesWithoutSkip() throws Exception {
		MoreActivity more = openMore();
		more.findViewById(R.id.btnTutorial).performClick();
		TutorialDialog dialog = (TutorialDialog) ShadowDialog.getLatestDialog();
		ViewFlipper flipper = (ViewFlipper) dialog.findViewById(R.id.flipper);
		// Opened from More, the tutorial hides its skip button.
		assertEquals(View.GONE, dialog.findViewById(R.id.skip).getVisibility());

		dialog.findViewById(R.id.next).performClick();
		assertEquals(1, flipper.getDisplayedChild());
		// The indicator of the shown page uses the _s drawable and the others use _n, so paging
		// forward and back moves the _s drawable between page1 and page2.
		assertEquals(R.drawable.ys_dialog_tutorial_page_s, drawableOf(dialog, R.id.page2));
		dialog.findViewById(R.id.prev).performClick();
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(R.drawable.ys_dialog_tutorial_page_s, drawableOf(dialog, R.id.page1));
		assertEquals(R.drawable.ys_dialog_tutorial_page_n, drawableOf(dialog, R.id.page2));
	}

	/**
	 * Returns the resource id that the ImageView's drawable was created from.
	 */
	private static int drawableOf(TutorialDialog dialog, int id) {
		return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** More, opened from the start screen's settings footer. */
	private static MoreActivity openMore() throws Exception {
		MainActivity main = TestSupport.launch().get();
		settingsFooter(main).performClick();
		return Robolectric.buildActivity(MoreActivity.class, next(main)).setup().get();
	}

	/**
	 * The settings footer is the last row of the category list.
	 */
	private static View settingsFooter(MainActivity main) {
		ListView list = new MainScreen(main).categoryList();
		return MainScreen.row(list, list.getCount() - 1);
	}
}
