package com.mrzk.transitioncontroller.controller.animationUtils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.mrzk.transitioncontroller.controller.listener.TransitionCustomListener;

/**
 * Stand-in for the shared-element transition library (not served). It animates nothing: starting
 * opens the activity with its intent, the enter call tells the listener at once that the
 * transition started and ended, and the exit finishes the activity.
 */
public class TransitionController {
    private static final TransitionController instance = new TransitionController();
    private TransitionCustomListener enterListener;
    private View exitView;

    public static TransitionController getInstance() {
        return instance;
    }

    /** Opens the next activity; the views name the shared element, which this stand-in leaves alone. */
    public void startActivity(Activity activity, Intent intent, View sourceView, int nextShowViewId, ImageView imageView) {
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public void setEnterListener(TransitionCustomListener listener) {
        enterListener = listener;
    }

    /** The enter transition of the opened activity: with no animation, it starts and ends at once. */
    public void show(Activity activity, Intent intent, boolean withListener) {
        TransitionCustomListener listener = enterListener;
        if (withListener && listener != null) {
            listener.onTransitionStart(null);
            listener.onTransitionEnd(null);
        }
    }

    /** The view that the exit transition returns to. */
    public void setExitView(View view) {
        exitView = view;
    }

    public void exitActivity(Activity activity) {
        exitView = null;
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    /** Forgets what was kept for an activity that is going away. */
    public void release(Activity activity) {
        exitView = null;
    }
}
