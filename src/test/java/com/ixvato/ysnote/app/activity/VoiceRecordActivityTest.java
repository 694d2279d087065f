/*
 * Runs VoiceRecordActivity twice under Robolectric, without a server. The first run records,
 * stops, and lets a second pass on the main looper before checking that playback is offered. It
 * then plays and checks the media player's source and that destroying the screen ends it. Players
 * are gathered through a create listener, since the activity makes its own. The second run
 * destroys the screen in the middle of a recording and then reads the recorder by reflection.
 */
package com.ixvato.ysnote.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.AppEnvironment;
import com.ixvato.ysnote.view.FadeAnimateView;
import com.ixvato.ysnote.view.VoiceRecordComponentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The voice screen: record, stop, and the flip to playback of the recording; leaving the screen
 * releases the player, and the recorder of a recording still running.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecordActivityTest {

	@Test
	public void recordStopFlipsToPlaybackOfTheRecording() {
		// The host's player: every recording plays for 3 s.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ArrayList<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every ShadowMediaPlayer created from here on is appended, so the last entry is the one
		// the play button made.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

		ActivityController<VoiceRecordActivity> screen = Robolectric.buildActivity(VoiceRecordActivity.class).setup();
		VoiceRecordActivity activity = screen.get();
		VoiceRecordComponentView record = (VoiceRecordComponentView) activity.findViewById(R.id.rec_btn);
		View play = activity.findViewById(R.id.rec_play_btn_container);
		record.performClick();
		assertTrue(record.isSelected());
		// The recording file is created directly in AppEnvironment.TEMP_PATH.
		assertEquals(AppEnvironment.TEMP_PATH, new File(record.getFilePath()).getParent());
		record.performClick();
		// Advances the main looper by one second, so work posted after the stop runs before
		// visibility is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.INVISIBLE, record.getVisibility());
		assertEquals(View.VISIBLE, play.getVisibility());

		play.performClick();
		// The last player created is the one made by the click on play.
		ShadowMediaPlayer player = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(record.getFilePath()), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// A MediaPlayer enters END only when it is released, so this asserts that teardown
		// released it.
		screen.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, player.getState());

		screen = Robolectric.buildActivity(VoiceRecordActivity.class).setup();
		record = (VoiceRecordComponentView) screen.get().findViewById(R.id.rec_btn);
		FadeAnimateView loud = (FadeAnimateView) screen.get().findViewById(R.id.loud_view);
		record.performClick();
		// The record button was clicked once, so the screen is destroyed while recording is still
		// running.
		screen.pause().stop().destroy();
		// The host runs the view animations of a closed screen, which a device no longer draws.
		loud.stopBlink();
		// Lets work posted during teardown run before the recorder field is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Reads field mRecorder of the button and then the mRecorder inside it; null means the
		// running recorder was dropped when the screen went away.
		assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(record, "mRecorder"), "mRecorder"));
	}
}
