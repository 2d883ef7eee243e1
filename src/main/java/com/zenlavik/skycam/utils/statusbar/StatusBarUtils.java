/*
 * Changes an activity window's status bar through two kinds of flags: window flags for
 * translucency, and decor-view system UI flags for icon colour and visibility. Both methods read
 * the decor view's current system UI flags and set or clear one bit. Every other bit stays as it
 * was, so calls to either method can be mixed in any order.
 */
package com.zenlavik.skycam.utils.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Sets up and shows or hides a screen's status bar.
 */
public class StatusBarUtils {

    /**
     * A translucent bar lets the content draw under it; dark icons suit a light bar.
     */
    public static void setStatusBar(Activity activity, boolean translucent, boolean darkIcons) {
        if (translucent) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M). On older devices darkIcons
        // has no effect, while translucency is still applied above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void setStatusBarVisible(boolean visible, Activity activity) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Showing the bar clears only SYSTEM_UI_FLAG_FULLSCREEN and hiding sets only that bit. For
        // example, a light-bar bit set earlier by setStatusBar survives either call.
        decor.setSystemUiVisibility(visible ? flags & ~View.SYSTEM_UI_FLAG_FULLSCREEN : flags | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
