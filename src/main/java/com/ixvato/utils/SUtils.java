package com.ixvato.utils;

import android.content.res.Resources;

public class SUtils {
    public static boolean isEmptyString(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Height of the status bar in pixels, from the framework's dimension; 0 when it has none.
     */
    public static int getStatusBarHeight(Resources res) {
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
