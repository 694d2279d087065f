/*
 * Checks that SOTimerHandler on the main looper stops repeating when its task cancels the timer
 * from inside run().
 */
package com.ixvato.soffice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The office engine's repeating timer, on the main looper. */
@RunWith(RobolectricTestRunner.class)
public class SOTimerHandlerTest {

	@Test
	public void aTaskThatCancelsItsTimerRunsOnce() {
		// The counter is a one-element array so that the anonymous task can increment it.
		final SOTimerHandler timer = new SOTimerHandler();
		final int[] runs = new int[1];
		timer.schedule(new SOTimerHandlerTask() {
			@Override
			public void run() {
				runs[0]++;
				timer.cancel();
			}
		}, 0, 10);
		// Advancing the looper by 100 ms leaves room for several runs at a 10 ms spacing. A count
		// of exactly 1 therefore shows that cancel() from inside the task stops every later run.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(1, runs[0]);
		assertFalse(timer.isRunning());
	}
}
