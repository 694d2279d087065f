/*
 * Shows short messages as Android toasts through one core overload. The other overloads resolve
 * string resources, default the duration to Toast.LENGTH_SHORT or pass no anchor. When an anchor
 * view is given, the toast is positioned from the anchor's place in its window. The static
 * mSingleToast holds the toast only for the length of one call.
 */
package com.ixvato.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class ToastManager {
    static final int mDuration = Toast.LENGTH_SHORT;
    static Toast mSingleToast;
    
    public static void showToast(Context applicationContext, View anchorView, String message, int duration ) {
        mSingleToast = Toast.makeText(applicationContext, message, duration );
        
        if (anchorView != null) {
            int[] location = new int[2];
            anchorView.getLocationInWindow(location);
            
            Rect rect = new Rect(location[0], location[1], location[0] + anchorView.getWidth(), location[1] + anchorView.getHeight());
            
            Rect windowRect = new Rect();
            anchorView.getWindowVisibleDisplayFrame(windowRect);
            
            // With TOP|RIGHT gravity, the x offset is measured from the right edge, so
            // windowRect.right - centerX places the toast's right edge at the anchor's horizontal
            // centre; with a right edge of 1080 and a centre of 900, the offset is 180. The y
            // offset is the anchor's bottom in window coordinates minus the status bar height.
            mSingleToast.setGravity(Gravity.TOP | Gravity.RIGHT, windowRect.right - rect.centerX(), rect.bottom - SUtils.getStatusBarHeight(applicationContext.getResources()));
        }
        
        mSingleToast.show();
        // Cleared after show so the static field holds nothing between calls; the toast still
        // displays once show has been called.
        mSingleToast = null;
    }
    
    public static void showToast(Context applicationContext, int strResId ,int duration) {
        showToast(applicationContext, null, applicationContext.getString(strResId), duration );
    }

    /**
     * Uses the class default duration, Toast.LENGTH_SHORT, with no anchor.
     */
    public static void showToast(Context applicationContext, int strResId) {
        showToast(applicationContext, strResId, mDuration);
    }

    public static void showToast(Context applicationContext, View anchorView, int strResId, int duration) {
        showToast( applicationContext, anchorView, applicationContext.getString(strResId), duration );
    }
    
    public static void showToast(Context applicationContext, String message) { 
        showToast(applicationContext, null, message, mDuration); 
    }
    
    public static void showToast(Context applicationContext, String message, int duration) { 
        showToast(applicationContext, null, message, duration); 
    }
}
