/*
 * Draws a still loading indicator: a filled circle inside a thin, mostly transparent ring, both
 * centered in the view. onLayout derives the center and radius from the current size, and onDraw
 * paints the two circles from those values. Nothing in it animates or invalidates itself.
 */
package com.zenlavik.skycam.ui.loadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形等待视图
 */

public class LoadingCircleView extends View {
    private int radius;
    private int centerX;
    private int centerY;

    private Paint ringPaint;
    private Paint fillPaint;

    private Rect bounds;

    private boolean running = true;

    public LoadingCircleView(Context context) {
        this(context, null);
    }

    public LoadingCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        ringPaint = new Paint();
        ringPaint.setColor(0x1fffffff);
        ringPaint.setStrokeWidth(10);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setColor(0xff4bb390);
        fillPaint.setStrokeWidth(10);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        // The radius comes from the width only. A 200-px-wide view gives center x 100 and radius
        // 90, so the 10-px ring stroke ends 5 px inside the left and right edges.
        radius = centerX - 10;
        bounds = new Rect(centerX - radius, centerX - radius, centerX + radius, centerX + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制内容
        canvas.drawCircle(centerX, centerY, radius - 30, fillPaint);
        // The fill above is 30 px smaller than the ring. With radius 90 the fill stops at 60 while
        // the ring is drawn at 90.
        canvas.drawCircle(centerX, centerY, radius, ringPaint);
    }

}
