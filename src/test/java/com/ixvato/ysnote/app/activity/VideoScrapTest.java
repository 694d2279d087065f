/*
 * Takes a video from the camera and then from the gallery for a scrap on the main screen, and
 * follows each through to the detail and player screens. For each source it writes a small file,
 * registers its metadata and one frame with Robolectric's metadata retriever, starts the pick, and
 * answers the captured intent with a scanned MediaStore Uri. It then checks the new scrap's id,
 * the thumbnail's colour, and the player's path and state. A last file with no registered frame
 * checks that it is still saved and that its detail still opens. Native graphics mode makes the
 * bitmaps real, so the thumbnail can be decoded and its pixels read.
 */
package com.ixvato.ysnote.app.activity;

import static com.ixvato.ysnote.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.VideoView;

import com.ixvato.ysnote.MainScreen;
import com.ixvato.ysnote.NewScrap;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.TestSupport;
import com.ixvato.ysnote.database.YNContents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;

import server.AppServer;

/** A video from the camera and from the gallery: saved with its thumbnail, played from the detail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoScrapTest {

	@Test
	public void videosAreSavedWithThumbnailsAndPlay() throws Exception {
		AppServer server = TestSupport.startServer();
		try {
			// Registers NewScrap.Media under the MediaStore authority, so MediaStore Uris in this
			// test resolve to it.
			Robolectric.setupContentProvider(NewScrap.Media.class, MediaStore.AUTHORITY);
			MainScreen screen = new MainScreen(TestSupport.launch().get());
			MainActivity main = screen.main;
			screen.addScrap();
			// Parallel arrays: index i pairs a source button with the intent action it must start,
			// camera with ACTION_VIDEO_CAPTURE and gallery with ACTION_PICK.
			int[] sources = { R.id.camera_btn, R.id.gallery_btn };
			String[] actions = { MediaStore.ACTION_VIDEO_CAPTURE, Intent.ACTION_PICK };
			for (int i = 0; i < 2; i++) {
				// The recorder's file, and the frame the device's decoder takes from its middle.
				File video = new File(Environment.getExternalStorageDirectory(), "clip" + i + ".mp4");
				try (FileOutputStream out = new FileOutputStream(video)) {
					// The 64 bytes are not a real video; width, height, duration and frame all
					// come from the shadow retriever, keyed by this path.
					out.write(new byte[64]);
				}
				Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
				frame.eraseColor(Color.BLUE);
				ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
				ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
				ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
				// Frame times are in microseconds: 1000000 µs is 1 s, half of the 2000 ms duration
				// registered above.
				ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1000000, frame);

				NewScrap.pick(main, R.id.video, sources[i]);
				Intent request = next(main);
				assertEquals(actions[i], request.getAction());
				// The result's data is the MediaStore Uri of the scanned file, the form a gallery
				// or camera returns.
				Uri item = MediaStore.scanFile(main.getContentResolver(), video);
				shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(item));

				YNContents contents = YNContents.getHandlingContents();
				// The scrap that now holds the video is at the top of the scrap list.
				assertEquals(contents.getScrapId(), screen.scrapIdAt(0));
				// The registered frame is solid blue, so a blue pixel shows the thumbnail was made
				// from it.
				assertEquals(Color.BLUE, BitmapFactory.decodeFile(contents.getThumbnailPath()).getPixel(10, 10));
				ScrapDetailActivity detail = NewScrap.run(main, ScrapDetailActivity.class);
				detail.findViewById(R.id.attachment_image).performClick();
				ScrapDetailVideoActivity player = NewScrap.run(detail, ScrapDetailVideoActivity.class);
				ShadowVideoView view = shadowOf((VideoView) player.findViewById(R.id.video));
				assertEquals(video.getPath(), view.getVideoPath());
				// The player screen is expected to have started playback of the file on its own.
				assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
			}

			// A video the decoder takes no frame from is saved without a thumbnail.
			File blank = new File(Environment.getExternalStorageDirectory(), "blank.mp4");
			try (FileOutputStream out = new FileOutputStream(blank)) {
				out.write(new byte[64]);
			}
			NewScrap.pick(main, R.id.video, R.id.gallery_btn);
			// Nothing is registered for this path, so the retriever gives no frame for it.
			shadowOf(main).receiveResult(next(main), Activity.RESULT_OK, new Intent().setData(MediaStore.scanFile(main.getContentResolver(), blank)));
			assertEquals(YNContents.getHandlingContents().getScrapId(), screen.scrapIdAt(0));
			// The original path still points at the picked file, even without a thumbnail.
			assertEquals(blank.getPath(), YNContents.getHandlingContents().getOriginalPath());
			// Opening the detail for a scrap without a thumbnail must get through without an
			// exception.
			NewScrap.run(main, ScrapDetailActivity.class);
		} finally {
			server.stop();
		}
	}
}
