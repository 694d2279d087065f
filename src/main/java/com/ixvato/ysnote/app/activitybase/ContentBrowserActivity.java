/*
 * Hosts an activity's content inside a full-screen FrameLayout and, when a subclass turns on
 * mHideActionBar, overlays the action bar on the content and hides it together with the status bar
 * after a delay. onCreate starts the first hide timer. setNavVisibility shows or hides both bars
 * and restarts the timer whenever they change to visible, so they hide again five seconds after
 * being shown. The container built by setContentView is also the view whose system UI flags
 * hiddenStatusBar sets.
 */
package com.ixvato.ysnote.app.activitybase;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.ActionBar;
import com.ixvato.ysnote.R;

public abstract class ContentBrowserActivity extends SherlockFragmentActivityBase {
    protected FrameLayout mContainer;
    /**
     * Read at the top of onCreate, before super.onCreate, so a subclass must set it in a field
     * initializer or before calling super.onCreate. When it is false, setNavVisibility does
     * nothing.
     */
    protected boolean mHideActionBar = false;// Let subclasses set this.
    /**
     * Delay before the bars hide again: 5 * 1000 = 5000 ms.
     */
    public static final int mHideTime = 5 * 1000; // Milliseconds.
    Handler mHandler = new Handler();

    Runnable mNavHider = new Runnable() {
        @Override public void run() {
            setNavVisibility(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (mHideActionBar) {
            // Window features must be requested before any content is set, which is why this comes
            // before super.onCreate. The long cast selects the long-typed overload. Below Jelly
            // Bean the status bar is hidden with the window fullscreen flag, because
            // hiddenStatusBar only acts from Jelly Bean on.
            requestWindowFeature((long) Window.FEATURE_ACTION_BAR_OVERLAY);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        super.onCreate(savedInstanceState);
        // Posted even when mHideActionBar is false; the hider then reaches setNavVisibility, which
        // ignores it.
        mHandler.postDelayed(mNavHider, mHideTime);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the root's own layout params are dropped and the next
        // overload gives it MATCH_PARENT in both directions.
        View v = getLayoutInflater().inflate(layoutResID, null);
        setContentView(v);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // One container is reused across calls, and clearing it keeps the new view as its only
        // child.
        if (mContainer == null) {
            mContainer = new FrameLayout(this);
        }
        mContainer.removeAllViews();
        mContainer.addView(view, params);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        super.setContentView(mContainer, p);

        // for hiding action bar
        ActionBar actionbar = getSupportActionBar();
        actionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_white_overlay));
    }

    /**
     * Called to set navigation elements visibility.
     * Registers an automatic close event if visible is true.
     * @param visible If true, show ActionBar and StatusBar.
     */
    protected void setNavVisibility(boolean visible) {
        if (mHideActionBar) {
            // The pending hide is cancelled only when visibility actually changes, and restarted
            // only on a change to visible. Showing bars that are already showing keeps the timer
            // that is already running.
            if (visible != getSupportActionBar().isShowing()) {
                mHandler.removeCallbacks(mNavHider);

                // if it is visible, start timer
                if (visible) {
                    mHandler.postDelayed(mNavHider, mHideTime);
                }
            }

            if (visible) {
                getSupportActionBar().show();
            } else {
                getSupportActionBar().hide();
            }

            hiddenStatusBar(!visible);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void hiddenStatusBar(boolean bHidden) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The layout flags are set in both states so content stays laid out behind the status
            // bar and does not shift when the bar appears. Hiding adds FULLSCREEN and LOW_PROFILE.
            // This uses mContainer, so setContentView must have run first.
            int newVis = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (bHidden) {
                newVis |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                newVis |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }
            mContainer.setSystemUiVisibility(newVis);
        }
    }
}
