/*
 * Carries two ints that are fixed at construction and only read afterwards. What each type number
 * means is decided by the code that posts and handles the event.
 */
package com.zenlavik.skycam.event;

/**
 * Posted by the live view's panel for its screen: what happened (type) and its value.
 */
public class PanelEvent {
    private int type;
    private int value;

    public PanelEvent(int type, int value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }
}
