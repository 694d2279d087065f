/*
 * Stand-in for the droid4you CropImage library's Util class: only closeSilently, which this app
 * uses in finally blocks to close output streams. Written from how the app calls it.
 */
package com.droid4you.util.cropimage;

import java.io.Closeable;

public final class Util {

    private Util() {
    }

    /** Closes c, ignoring null and any exception thrown by close(). */
    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignored) {
            // Closing is best effort.
        }
    }
}
