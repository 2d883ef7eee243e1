/*
 * Extends PhotoView in two ways: it keeps its tap listener across a detach and reattach, and it
 * scales and moves itself between a screen rectangle and the picture's own place. Both public
 * animation calls go through playAnima, which waits for the first layout when the view has no size
 * yet and finishes by running the caller's callback. The scale, translation and pivot it sets stay
 * on the view after the animation ends.
 */
package com.zenlavik.skycam.file.activity.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * A zoomable photo of the viewer. It also plays the viewer's enter and exit animations: from a
 * thumbnail's rectangle on the screen to its own place, and back into a rectangle.
 */
public class GalleryPhotoView extends PhotoView {

    /**
     * Milliseconds, shared by the photo and the faded view so both end together.
     */
    private static final int ANIMA_DURATION = 300;

    private boolean cleanOnDetachedFromWindow = true;
    /**
     * Held between detach and reattach; it is null when clearing is on or no listener was set.
     */
    private PhotoViewAttacher.OnViewTapListener keptTapListener;

    public interface OnEnterAnimaEndListener {
        void onEnterAnimaEnd();
    }

    public interface OnExitAnimaEndListener {
        void onExitAnimaEnd();
    }

    public GalleryPhotoView(Context context) {
        super(context);
    }

    public GalleryPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * PhotoView drops its zoom helper, and with it the tap listener, when the view leaves the
     * window. With false here the tap listener is set again when the view comes back.
     */
    public void setCleanOnDetachedFromWindow(boolean clean) {
        cleanOnDetachedFromWindow = clean;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Read before super runs, because the parent's detach is what drops the listener.
        keptTapListener = cleanOnDetachedFromWindow ? null : getOnViewTapListener();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (keptTapListener != null) {
            setOnViewTapListener(keptTapListener);
        }
    }

    /**
     * Drops the zoom helper of a page that is going away.
     */
    public void cleanup() {
        ((PhotoViewAttacher) getIPhotoViewImplementation()).cleanup();
    }

    /**
     * Grows from the rectangle from (window coordinates) to the view's own place. The listener is
     * always told the end, at once when there is no rectangle.
     */
    public void playEnterAnima(Rect from, OnEnterAnimaEndListener listener) {
        playAnima(from, true, null, listener::onEnterAnimaEnd);
    }

    /**
     * Shrinks into the rectangle to (window coordinates) while alphaView fades out. The listener
     * is always told the end.
     */
    public void playExitAnima(Rect to, View alphaView, OnExitAnimaEndListener listener) {
        playAnima(to, false, alphaView, listener::onExitAnimaEnd);
    }

    private void playAnima(Rect rect, boolean enter, View alphaView, Runnable end) {
        // There is no rectangle to animate from or to, so the callback runs at once and the view
        // keeps its current scale and place.
        if (rect == null || rect.isEmpty()) {
            end.run();
        } else if (getWidth() == 0) {
            // Not laid out yet: the animation starts after the first layout.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so it reacts to one layout only. A width still at 0 ends
                    // without animating; otherwise playAnima retries with the same arguments.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (getWidth() == 0) {
                        end.run();
                    } else {
                        playAnima(rect, enter, alphaView, end);
                    }
                }
            });
        } else {
            // The picture's place within the view, or the whole view while no picture is loaded.
            RectF shown = getDisplayRect();
            if (shown == null || shown.isEmpty()) {
                shown = new RectF(0, 0, getWidth(), getHeight());
            }
            int[] location = new int[2];
            getLocationInWindow(location);
            // Worked example: a 200 by 150 rect over a picture shown at (0,100)-(800,700) gives a
            // scale of 0.25 on both axes.
            float scaleX = rect.width() / shown.width(), scaleY = rect.height() / shown.height();
            // With the pivot at the top-left, the picture's corner lands at location + translation
            // + shown corner × scale. Example: with the view at window y 100, rect.top 200,
            // shown.top 100 and scale 0.25, translationY = 200 − 100 − 25 = 75, and 100 + 75 + 25
            // = 200.
            float translationX = rect.left - location[0] - shown.left * scaleX;
            float translationY = rect.top - location[1] - shown.top * scaleY;
            // The formula above needs the pivot at the origin; the default centre pivot would
            // scale about the middle and miss the rectangle.
            setPivotX(0);
            setPivotY(0);
            // Entering jumps to the rectangle and animates to identity. Exiting animates from the
            // current state to the values computed above.
            if (enter) {
                setScaleX(scaleX);
                setScaleY(scaleY);
                setTranslationX(translationX);
                setTranslationY(translationY);
                scaleX = scaleY = 1;
                translationX = translationY = 0;
            }
            if (alphaView != null) {
                alphaView.animate().alpha(0).setDuration(ANIMA_DURATION);
            }
            animate().scaleX(scaleX).scaleY(scaleY).translationX(translationX).translationY(translationY)
                    .setDuration(ANIMA_DURATION).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The listener is cleared because animate() hands back the same
                            // animator each time; otherwise a later animation of this view would
                            // run this callback again.
                            animate().setListener(null);
                            end.run();
                        }
                    });
        }
    }
}
