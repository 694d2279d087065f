/*
 * Unit of work that SOTimerHandler runs on each timer tick.
 */
package com.ixvato.soffice.utils;

public abstract class SOTimerHandlerTask {

	public abstract void run();
}
