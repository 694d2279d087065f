/*
 * Makes two photo scraps and checks what gets stored. One comes from the camera: it is cropped
 * with a rotation, then annotated with pen strokes, undo and redo, erasing and a post-it, and
 * saved into the Trips category. The other comes from the gallery: its first crop is cancelled
 * with Up and its second is saved from the All category. The checks read the stored XML raw data,
 * the generated description and pixels of the saved image. The private wait helper advances the
 * main looper clock so that delayed UI work runs between steps.
 */
package com.ixvato.ysnote.app.activity;

import static com.ixvato.ysnote.TestSupport.clickMenu;
import static com.ixvato.ysnote.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvato.types.XmlTag;
import com.ixvato.ysnote.MainScreen;
import com.ixvato.ysnote.NewScrap;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.TestSupport;
import com.ixvato.ysnote.database.YNContents;
import com.ixvato.ysnote.utils.YsNoteUtils;
import com.ixvato.ysnote.view.ScrapBrushView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import server.AppServer;

/** A photo from the camera and from the gallery: cropped, annotated and saved as a scrap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoScrapTest {

	@Test
	public void photosAreCroppedAnnotatedAndSaved() throws Exception {
		AppServer server = TestSupport.startServer();
		try {
			// Registers NewScrap.Media under the MediaStore authority so that the camera output
			// Uri and the scanned gallery item resolve in this test.
			Robolectric.setupContentProvider(NewScrap.Media.class, MediaStore.AUTHORITY);
			MainScreen screen = new MainScreen(TestSupport.launch().get());
			MainActivity main = screen.main;
			screen.addScrap();
			screen.addCategory("Trips");
			// Index 2 is the Trips row, as the category shown in the detail screen later confirms.
			screen.selectCategory(2);
			screen.addScrap();

			// The camera writes where it was told.
			NewScrap.pick(main, R.id.photo, R.id.camera_btn);
			Intent camera = next(main);
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			// The picture is written to the camera's EXTRA_OUTPUT Uri, 300 by 200 and yellow,
			// before the result is delivered.
			NewScrap.picture((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 300, 200, Color.YELLOW);
			shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

			CropImageActivity crop = NewScrap.run(main, CropImageActivity.class);
			crop.findViewById(R.id.rotate).performClick();
			clickMenu(crop, R.id.ok);
			NewScrap.handBack(main, crop);

			// A wide green pen, narrowed by a slow drag; three strokes, the last undone and redone, the
			// first erased, the second erased slowly; a post-it, edited after a drag while open.
			AnnotationActivity annotation = NewScrap.run(main, AnnotationActivity.class);
			View board = annotation.findViewById(R.id.scrap_annotation_view);
			annotation.findViewById(R.id.scrap_option_icon).performClick();
			annotation.findViewById(R.id.scrap_style).performClick();
			MainScreen.idle();
			// The idle call above lets the style panel show before its colour button is tapped.
			annotation.findViewById(R.id.color_button_09).performClick();
			View brush = annotation.findViewById(R.id.brush_view);
			NewScrap.stroke(brush, 0, 10, brush.getWidth(), 10);
			// The width asserted later is read back from the brush view, so the exact width these
			// drags leave does not need to be known here.
			NewScrap.stroke(brush, brush.getWidth() * 4 / 5, 10, brush.getWidth() * 4 / 5 - 12, 10);
			annotation.findViewById(R.id.scrap_style).performClick();
			// This calls the class's static wait(int), which advances the looper clock; it is not
			// Object.wait.
			wait(400);
			NewScrap.stroke(board, 40, 100, 280, 120);
			NewScrap.stroke(board, 40, 200, 280, 210);
			NewScrap.stroke(board, 40, 300, 280, 320);
			annotation.findViewById(R.id.scrap_undo).performClick();
			assertEquals(View.VISIBLE, annotation.findViewById(R.id.scrap_redo).getVisibility());
			annotation.findViewById(R.id.scrap_redo).performClick();
			assertEquals(View.GONE, annotation.findViewById(R.id.scrap_redo).getVisibility());
			annotation.findViewById(R.id.scrap_erase).performClick();
			// Erasing along x = 160 crosses the first stroke at y 110, since (40,100) to (280,120)
			// is halfway at x 160. The second erase, from y 201 to 209, crosses the second stroke
			// at y 205. Only the third stroke is left.
			NewScrap.stroke(board, 160, 60, 160, 160);
			NewScrap.stroke(board, 160, 201, 160, 209);
			annotation.findViewById(R.id.scrap_option_icon).performClick();
			annotation.findViewById(R.id.scrap_text).performClick();
			wait(600);
			ViewGroup notes = (ViewGroup) annotation.findViewById(R.id.scrap_annotation_text_view);
			((EditText) notes.getChildAt(0)).setText("Sea");
			clickMenu(annotation, R.id.annotation_ok);
			wait(600);
			annotation.findViewById(R.id.scrap_option_icon).performClick();
			annotation.findViewById(R.id.scrap_draw).performClick();
			View note = notes.getChildAt(0);
			// A zero-length stroke taps the note. After the 600 ms wait, the next stroke drags it
			// from (10,10) to (90,90).
			NewScrap.stroke(note, 10, 10, 10, 10);
			wait(600);
			NewScrap.stroke(note, 10, 10, 90, 90);
			((EditText) notes.getChildAt(1)).setText("Beach & sea");
			clickMenu(annotation, R.id.annotation_ok);
			wait(600);
			// The first OK closes the post-it editor, and this second one closes the annotation
			// screen.
			clickMenu(annotation, R.id.annotation_ok);
			MainScreen.idle();
			NewScrap.handBack(main, annotation);

			YNContents contents = YNContents.getHandlingContents();
			String raw = new String(contents.getRawData());
			// Splitting with a limit of -1 keeps trailing empty parts, so the number of parts
			// minus one is the number of tags even when a tag ends the string. For example, aXbX
			// split on X gives 3 parts, which means 2 tags.
			assertEquals(1, raw.split(XmlTag.STROKE.startTag, -1).length - 1);
			assertTrue(raw, raw.contains(XmlTag.STROKE_COLOR.startTag + 0xFF00A000 + XmlTag.STROKE_COLOR.endTag));
			// The stored width is one more than the brush view's width.
			assertTrue(raw, raw.contains(XmlTag.STROKE_WIDTH.startTag + (((ScrapBrushView) brush).getBrushWidth() + 1) + XmlTag.STROKE_WIDTH.endTag));
			// Editing the post-it twice still leaves a single post-it.
			assertEquals(raw, 1, raw.split(XmlTag.POSTIT_TEXT.startTag, -1).length - 1);
			assertEquals("1. Beach & sea\n", YsNoteUtils.generateDescriptions(contents));
			// The square crop fills the board's width; the erased stroke left the photo.
			Bitmap image = BitmapFactory.decodeFile(contents.getPath());
			assertEquals(Color.YELLOW, image.getPixel(160, 60));
			// Both points on x = 160 where the first stroke lay are still the photo's colour,
			// because that stroke was erased.
			assertEquals(Color.YELLOW, image.getPixel(160, 110));
			// The colour of the remaining third stroke is read at y 325 of the saved image.
			assertEquals(0xFF00A000, image.getPixel(160, 325));
			// The background, sharing and scrapbook images must all have been written.
			for (String path : new String[] { contents.getBackgroundPath(), contents.getSharingImagePath(), contents.getScrapBookImagePath() })
				assertTrue(path, new File(path).exists());
			assertEquals(contents.getScrapId(), screen.scrapIdAt(0));
			ScrapDetailActivity detail = NewScrap.run(main, ScrapDetailActivity.class);
			assertEquals("Trips", ((TextView) detail.findViewById(R.id.tvCategory)).getText().toString());

			// The gallery hands back its item; Up in the crop ends the scrap, OK goes on. "All"
			// saves into the default category.
			screen.selectCategory(1);
			// scanFile registers beach.png with the media provider and returns its Uri, which
			// picture then fills 120 by 160 in cyan.
			Uri item = MediaStore.scanFile(main.getContentResolver(), new File(Environment.getExternalStorageDirectory(), "beach.png"));
			NewScrap.picture(item, 120, 160, Color.CYAN);
			pickFromGallery(main, item);
			crop = NewScrap.run(main, CropImageActivity.class);
			NewScrap.up(crop);
			// Up in the crop screen returns RESULT_CANCELED.
			assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
			NewScrap.handBack(main, crop);
			// No further activity starts after the cancelled crop, so the scrap ends there.
			assertNull(next(main));
			pickFromGallery(main, item);
			detail = MainScreen.cropAndAnnotate(main);
			// Saved from All, the scrap goes into the default category, which is shown as Inbox.
			assertEquals("Inbox", ((TextView) detail.findViewById(R.id.tvCategory)).getText().toString());
			assertEquals(Color.CYAN, BitmapFactory.decodeFile(YNContents.getHandlingContents().getPath()).getPixel(160, 211));
			// Two scraps were added at the start, plus the camera scrap and this gallery scrap,
			// making four.
			assertEquals(4, screen.scrapList().getCount());
			screen.selectCategory(0);
			// The newest scrap is the first row of the list shown for index 0.
			assertEquals(YNContents.getHandlingContents().getScrapId(), screen.scrapIdAt(0));
		} finally {
			server.stop();
		}
	}

	private static void pickFromGallery(MainActivity main, Uri item) {
		NewScrap.pick(main, R.id.photo, R.id.gallery_btn);
		Intent gallery = next(main);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The gallery's result carries the picked item as its data Uri.
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(item));
	}

	private static void wait(int ms) {
		// idleFor moves the main looper's clock forward and runs any posted work that falls due
		// within ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
