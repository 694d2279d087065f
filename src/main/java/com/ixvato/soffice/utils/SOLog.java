package com.ixvato.soffice.utils;

import android.util.Log;

public class SOLog {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Logs a failed assertion with the caller's stack; it does not stop the caller.
     */
    public static void sAssert(boolean condition) {
        if (!condition)
            Log.e("SOLog", "assertion failed", new AssertionError());
    }
}
