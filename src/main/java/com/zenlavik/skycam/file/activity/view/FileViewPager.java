/*
 * A ViewPager whose swiping can be switched off: while locked, it neither takes touches from its
 * page nor handles them itself.
 */
package com.zenlavik.skycam.file.activity.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The viewer's pager. Locked, it keeps to its page: a single file can't be swiped.
 */
public class FileViewPager extends ViewPager {

    private boolean locked = false;

    public FileViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false while locked lets the page keep every touch, including a horizontal drag
        // the pager would otherwise take over.
        return !locked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !locked && super.onTouchEvent(ev);
    }
}
