/*
 * Two final fields, read directly by TRPopupMenu, which shares this package.
 */
package com.zenlavik.skycam.index.view;

/**
 * One row of TRPopupMenu: a drawable resource shown left of the text.
 */
public class TRMenuItem {
    final int icon;
    final String text;

    public TRMenuItem(int icon, String text) {
        this.icon = icon;
        this.text = text;
    }
}
