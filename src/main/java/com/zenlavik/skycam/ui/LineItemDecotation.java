/*
 * Adds nothing to DividerItemDecoration; the orientation picks whether rows or columns get the
 * divider.
 */
package com.zenlavik.skycam.ui;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * The theme's list divider between RecyclerView rows.
 */
public class LineItemDecotation extends DividerItemDecoration {

    public LineItemDecotation(Context context, int orientation) {
        super(context, orientation);
    }
}
