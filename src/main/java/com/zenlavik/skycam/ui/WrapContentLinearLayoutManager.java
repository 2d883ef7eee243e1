/*
 * Adds nothing to LinearLayoutManager; the one constructor gives the default vertical,
 * non-reversed layout.
 */
package com.zenlavik.skycam.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical list layout for RecyclerViews whose rows size to their content.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }
}
