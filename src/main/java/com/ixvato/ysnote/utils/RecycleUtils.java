package com.ixvato.ysnote.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Releases the drawables of a view tree so that a closed screen holds no images.
 */
public class RecycleUtils {
    public static void recursiveRecycle(View root) {
        if (root == null)
            return;

        if (root.getBackground() != null) {
            root.getBackground().setCallback(null);
            root.setBackgroundDrawable(null);
        }

        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++)
                recursiveRecycle(group.getChildAt(i));
            // An AdapterView does not support removeAllViews.
            if (!(root instanceof AdapterView))
                group.removeAllViews();
        }

        if (root instanceof ImageView)
            ((ImageView) root).setImageDrawable(null);
    }
}
