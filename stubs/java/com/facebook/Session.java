/*
 * Stand-in for the Facebook SDK's com.facebook.Session: sign-in services are not rebuilt, so there
 * is one session that never signs in. It only accepts and records the authorization activity
 * result that the app forwards to it. Written from how the app calls it.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session {

    /** Request code of the authorization activity; a compile-time constant (used as a case label). */
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

    private static final Session ACTIVE = new Session();

    private int mLastResultCode;

    private Session() {
    }

    /** Returns the one session; never null. */
    public static Session getActiveSession() {
        return ACTIVE;
    }

    /**
     * Records the result. Returns true when it is for DEFAULT_AUTHORIZE_ACTIVITY_CODE, false
     * otherwise (then nothing is recorded). No sign-in happens.
     */
    public synchronized boolean onActivityResult(Activity activity, int requestCode, int resultCode,
            Intent data) {
        if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
            return false;
        }
        mLastResultCode = resultCode;
        return true;
    }

    /** Stand-in only: the result code onActivityResult last recorded. */
    public synchronized int getLastResultCode() {
        return mLastResultCode;
    }
}
