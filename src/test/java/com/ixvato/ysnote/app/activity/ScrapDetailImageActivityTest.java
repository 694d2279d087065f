/*
 * Opens ScrapDetailImageActivity for a new scrap by the attachment's title, then drives its image
 * with raw touch events. A double tap must zoom in and report a scroll. A drag to the right must
 * report a scroll that grows x. A single tap must finish the activity. The test replaces the
 * fragment's listener: it forwards taps to the activity and records every scroll in the scrolls
 * list, which the checks read. The helpers read the horizontal scale from the image matrix and
 * send a down and up pair, then advance the looper clock.
 */
package com.ixvato.ysnote.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixvato.ysnote.MainScreen;
import com.ixvato.ysnote.NewScrap;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.TestSupport;
import com.ixvato.ysnote.app.fragment.ScrapDetailImageFragment;
import com.ixvato.ysnote.database.YNContents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.AppServer;

/** A scrap's full-screen image, started as ScrapDetailFragment.doTakeScrapDetailViewAction starts it. */
@RunWith(RobolectricTestRunner.class)
public class ScrapDetailImageActivityTest {

	@Test
	public void showsTheScrapImageZoomsOnDoubleTapPansAndClosesOnTap() throws Exception {
		AppServer server = TestSupport.startServer();
		try {
			MainScreen screen = new MainScreen(TestSupport.launch().get());
			screen.addScrap();
			YNContents contents = YNContents.getHandlingContents();
			Intent intent = new Intent(screen.main, ScrapDetailImageActivity.class)
					.putExtra(ScrapDetailImageActivity.KEY_ATTACHMENT_NAME, contents.getTitle());
			ScrapDetailImageActivity activity = Robolectric.buildActivity(ScrapDetailImageActivity.class, intent).setup().get();
			List<int[]> scrolls = new ArrayList<int[]>();
			// The new listener still forwards taps to the activity, so the closing tap at the end
			// keeps working while scrolls are recorded.
			activity.mFrag.setOnPhotoViewStatusChanged(new ScrapDetailImageFragment.OnPhotoViewStatusChanged() {
				public void onPhotoTap(View view, float x, float y) {
					activity.onPhotoTap(view, x, y);
				}

				public void onScrollChanged(int x, int y, int oldx, int oldy) {
					scrolls.add(new int[] { x, y, oldx, oldy });
				}
			});
			ImageView image = (ImageView) activity.findViewById(R.id.content);
			// The scrap's image is 40 px wide.
			assertEquals(40, image.getDrawable().getIntrinsicWidth());
			// The scale before any gesture is the fitted scale that the zoom is compared against.
			float fitted = scale(image);

			float x = image.getWidth() / 2f, y = image.getHeight() / 2f;
			tap(image, x, y);
			tap(image, x, y);
			// A second of looper time lets the zoom run to its end before the scale is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// The zoom must more than 1.5 times the fitted scale.
			assertTrue(scale(image) > fitted * 1.5f);
			// The zoom moves the image's left edge, and the listener sees where it was.
			assertTrue(scrolls.stream().anyMatch(s -> s[0] != s[2]));

			// A pan to the right is reported too, as one to the left is.
			scrolls.clear();
			NewScrap.stroke(image, x, y, x + 60, y);
			// A scroll whose new x is greater than its old x is a pan to the right.
			assertTrue(scrolls.stream().anyMatch(s -> s[0] > s[2]));

			tap(image, x, y);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// A single tap after the zoom closes the screen.
			assertTrue(activity.isFinishing());
		} finally {
			server.stop();
		}
	}

	private static float scale(ImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		// MSCALE_X is the matrix's horizontal scale, which equals the vertical one for a uniform
		// zoom.
		return values[Matrix.MSCALE_X];
	}

	private static void tap(ImageView view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and up share one time and point, which makes a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		// Only 100 ms of clock passes after each tap, so two calls in a row come close together.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
