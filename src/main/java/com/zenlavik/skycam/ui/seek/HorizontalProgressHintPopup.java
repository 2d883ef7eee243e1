/*
 * Positions the progress hint popup above a horizontal seek bar. Both anchor points use
 * popupOffsetY for the vertical offset. They differ only in the progress value used for x: the
 * middle of the range for the max anchor, the current progress for the progress anchor.
 */
package com.zenlavik.skycam.ui.seek;

import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 水平方向进度条对应的进度显示浮动框
 */

public class HorizontalProgressHintPopup extends ProgressHintPopup {

    public HorizontalProgressHintPopup(SeekBar seekBar, AttributeSet attrs, int defStyleAttr) {
        super(seekBar, attrs, defStyleAttr);
    }

    @Override
    protected Point getMaxPoint() {
        // Half of getMax is used, so the popup sits over the middle of the bar.
        int centerX = centerX(seekBar.getMax() / 2);
        int centerY = popupOffsetY();
        return new Point(centerX, centerY);
    }

    @Override
    protected Point getProgressPoint() {
        int centerX = centerX(seekBar.getProgress());
        int centerY = popupOffsetY();
        return new Point(centerX, centerY);
    }

    private int centerX(int progress) {
        // Centers the popup over the progress position, shifted right by half the bar height.
        // Example: a bar 40 px high, a popup 60 px wide and progress at x 200 give 200 - 30 + 20 =
        // 190.
        return progressToX(progress) - popupView.getMeasuredWidth() / 2 + seekBar.getHeight() / 2;
    }

    /**
     * 浮动框相对进度条的纵向偏移
     */
    private int popupOffsetY() {
        // Negative, so the popup sits above the bar. Its bottom ends offsetY above the bar's top
        // edge.
        return -(seekBar.getHeight() + popupView.getMeasuredHeight() + offsetY);
    }
}
