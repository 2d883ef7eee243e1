/*
 * Replaces a width that isn't exact with the widest adapter item plus padding, then measures as a
 * plain ListView at that exact width.
 */
package com.zenlavik.skycam.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView as wide as its widest item.
 */
public class AdaptWidthListView extends ListView {

    public AdaptWidthListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ListAdapter adapter = getAdapter();
        // An EXACTLY width is kept as given; the height spec is never touched.
        if (adapter != null && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            int width = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                // Builds a new view for every item on each measure pass, with no recycling, so the
                // cost grows with the item count.
                View item = adapter.getView(i, null, this);
                item.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                width = Math.max(width, item.getMeasuredWidth());
            }
            width += getPaddingLeft() + getPaddingRight();
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
                // Items of 120 and 180 px with 8 px padding on each side give 196; under AT_MOST
                // 150 the width becomes 150.
                width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
