/*
 * Launches the app twice against a started AppServer: the first launch must show a TutorialDialog,
 * whose skip button is clicked, and the second launch must show no dialog at all.
 */
package com.ixvato.ysnote.app.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.ixvato.ysnote.R;
import com.ixvato.ysnote.TestSupport;
import com.ixvato.ysnote.app.dialog.TutorialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;

/** The first-run tutorial shows at each start until it is skipped. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	@Test
	public void tutorialShowsUntilSkipped() throws Exception {
		AppServer server = TestSupport.startServer();
		try {
			TestSupport.launch();
			Dialog tutorial = ShadowDialog.getLatestDialog();
			assertTrue(tutorial instanceof TutorialDialog);
			tutorial.findViewById(R.id.skip).performClick();

			// Clears Robolectric's record of the latest dialog, so the null check sees only what
			// the second launch shows.
			ShadowDialog.reset();
			TestSupport.launch();
			assertNull(ShadowDialog.getLatestDialog());
		} finally {
			server.stop();
		}
	}
}
