package com.ixvato.utils;

import android.os.Bundle;
import android.util.Log;

/**
 * Static logging under one tag. A message is formatted only when arguments are given, and a
 * message that does not format is logged as it is with its arguments.
 */
public class SLog {
    static final String TAG = "YsNote";

    public static void d(String msg, Object... args) {
        Log.d(TAG, format(msg, args));
    }

    public static void i(String msg, Object... args) {
        Log.i(TAG, format(msg, args));
    }

    public static void w(String msg, Object... args) {
        Log.w(TAG, format(msg, args));
    }

    public static void e(String msg, Object... args) {
        Log.e(TAG, format(msg, args));
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    public static void dumpExtra(Bundle extras) {
        if (extras == null) {
            d("extras : null");
            return;
        }
        for (String key : extras.keySet())
            d("extra %s = %s", key, extras.get(key));
    }

    static String format(String msg, Object... args) {
        if (args == null || args.length == 0)
            return String.valueOf(msg);
        try {
            return String.format(msg, args);
        } catch (RuntimeException e) {
            return msg + " " + java.util.Arrays.toString(args);
        }
    }
}
