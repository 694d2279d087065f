package com.ixvato.soffice.utils;

import android.os.Handler;
import android.os.Message;

/**
 * Repeating timer driven by a Handler. It is created with the no-argument constructor, so it runs
 * on the thread that built it, and that thread needs a Looper.
 */
public class SOTimerHandler {

	protected final Handler messageHandler;
	private final int TIMER_EXPIRED = 0;
	SOTimerHandlerTask mTimerTask; // 현재 구동되고 있는 Task
	protected long mPeriod = 0; // 타이머 실행 주기

	public SOTimerHandler() {

		messageHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// looping timer
				case TIMER_EXPIRED: {
					removeMessages(TIMER_EXPIRED);
					if (mTimerTask != null)
						mTimerTask.run();
					
					// The next tick is posted after run() returns, so the period counts from the
					// end of each run; a period of 0 reposts at once. None is posted when run()
					// cancelled the timer or scheduled it anew.
					if (mTimerTask != null && !hasMessages(TIMER_EXPIRED))
						messageHandler.sendEmptyMessageDelayed(TIMER_EXPIRED, mPeriod);
				}
					break;
				default:
					break;
				}
			}
		};
	}

	public void schedule(SOTimerHandlerTask timerTask, long delay, long period) {
		mTimerTask = timerTask;
		mPeriod = period;
		
		// Drops any pending tick, so calling schedule again replaces the timer instead of running
		// two.
		messageHandler.removeMessages(TIMER_EXPIRED);
		messageHandler.sendEmptyMessageDelayed(TIMER_EXPIRED, delay);
	}

	public boolean isRunning() {
		return messageHandler.hasMessages(TIMER_EXPIRED);
	}

	public void cancel() {
		messageHandler.removeMessages(TIMER_EXPIRED);
		mTimerTask = null;
	}
}
