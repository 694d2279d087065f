/*
 * Opens a whiteboard for a new scrap, draws one stroke on the annotation view, confirms, and hands
 * the result back to the main screen. The saved contents are checked two ways: the raw data must
 * contain a stroke start tag, and the decoded image must be white away from the stroke and red on
 * it. Native graphics mode makes the drawing produce real pixels.
 */
package com.ixvato.ysnote.app.activity;

import static com.ixvato.ysnote.TestSupport.clickMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.ixvato.types.XmlTag;
import com.ixvato.ysnote.MainScreen;
import com.ixvato.ysnote.NewScrap;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.TestSupport;
import com.ixvato.ysnote.database.YNContents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.AppServer;

/** A whiteboard: a pen stroke on a blank board, saved as a scrap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteboardScrapTest {

	@Test
	public void whiteboardIsDrawnAndSaved() throws Exception {
		AppServer server = TestSupport.startServer();
		try {
			MainScreen screen = new MainScreen(TestSupport.launch().get());
			screen.addScrap();
			NewScrap.pick(screen.main, R.id.whiteboard);
			AnnotationActivity board = NewScrap.run(screen.main, AnnotationActivity.class);
			// The stroke runs from (20, 40) to (200, 60) on the annotation view.
			NewScrap.stroke(board.findViewById(R.id.scrap_annotation_view), 20, 40, 200, 60);
			clickMenu(board, R.id.annotation_ok);
			// Lets the save started by the ok menu finish before the result is handed back.
			MainScreen.idle();
			NewScrap.handBack(screen.main, board);

			YNContents contents = YNContents.getHandlingContents();
			assertTrue(new String(contents.getRawData()).contains(XmlTag.STROKE.startTag));
			Bitmap image = BitmapFactory.decodeFile(contents.getPath());
			// (100, 200) lies far below the stroke, where the blank board stays white.
			assertEquals(Color.WHITE, image.getPixel(100, 200));
			// (140, 53) lies on the stroke: at x = 140 the line through (20, 40) and (200, 60) is
			// at y = 40 + 120/180 × 20 ≈ 53.3.
			assertEquals(Color.RED, image.getPixel(140, 53));
			assertEquals(contents.getScrapId(), screen.scrapIdAt(0));
			NewScrap.run(screen.main, ScrapDetailActivity.class);
		} finally {
			server.stop();
		}
	}
}
