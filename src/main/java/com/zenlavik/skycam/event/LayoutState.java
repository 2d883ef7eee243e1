package com.zenlavik.skycam.event;

import android.graphics.Rect;

/**
 * Type is fixed at construction. Position starts at 0 and bounds at null until set.
 */
public class LayoutState {
    private int type;
    private int position;
    private Rect bounds;

    public LayoutState(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }
}
