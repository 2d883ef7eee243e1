package com.zenlavik.skycam.event;

import android.graphics.Rect;

/**
 * Index is fixed at construction. Span starts at 0 and bounds at null until set.
 */
public class LayoutState {
    private int index;
    private int span;
    private Rect bounds;

    public LayoutState(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public int getSpan() {
        return span;
    }

    public void setSpan(int span) {
        this.span = span;
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }
}
