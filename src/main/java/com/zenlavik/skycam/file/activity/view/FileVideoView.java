/*
 * Wraps VideoView so that a pager page drives playback through its page callbacks. Being shown
 * starts playback, being left pauses and rewinds, and being destroyed releases the player.
 */
package com.zenlavik.skycam.file.activity.view;

import android.content.Context;
import android.widget.VideoView;

/**
 * A video page of the viewer: plays its local mp4 while the page is shown.
 */
public class FileVideoView extends VideoView {

    public FileVideoView(Context context) {
        super(context);
    }

    /**
     * The mp4 file to play.
     */
    public void setPath(String path) {
        setVideoPath(path);
    }

    /**
     * The page is shown: it plays.
     */
    public void onPageShown() {
        start();
    }

    /**
     * The page is left: it stops, and plays from the start when shown again.
     */
    public void onPageLeft() {
        pause();
        // Rewinding here makes the next onPageShown start at the first frame rather than where the
        // page was left.
        seekTo(0);
    }

    /**
     * The page is gone: the player is released.
     */
    public void onPageDestroyed() {
        stopPlayback();
    }

    /**
     * The viewer closes: the picture stands still under the exit animation.
     */
    public void onViewerClosing() {
        pause();
    }

    /**
     * The viewer opened on this page: it plays by itself.
     */
    public void setFrist(boolean frist) {
        // With false, the view stays idle until onPageShown is called.
        if (frist) {
            start();
        }
    }
}
