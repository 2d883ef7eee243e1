/*
 * Draws a green arc that turns and alternately lengthens and shortens. onLayout fixes square arc
 * bounds from the width. onDraw changes growing, sweepAngle and startOffset and then draws from
 * them, so this state carries over between frames and any extra redraw also advances it.
 */
package com.zenlavik.skycam.ui.loadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * Posts an invalidate every 10 ms while attached to a window. Each onDraw advances the animation
 * one step, so speed follows the frame count, not elapsed time.
 */
public class LoadingProressView extends View {
    /** 相对圆形容器的最大内层容器矩形 */
    private RectF arcBounds;
    private int centerX;
    private int centerY;
    private int radius;
    /** 弧度画笔 */
    private Paint arcPaint;

    /** 进度条长度是否递增 */
    private boolean growing = true;
    /** 弧度进度值 */
    private float sweepAngle = 10.0f;
    /**
     * The cap uses the same units as sweepAngle. The drawn sweep is 360 * sweepAngle / maxSweep
     * degrees, so at the cap the arc is a full circle.
     */
    private float maxSweep = 360 + 2;
    /** 弧度位置的偏移值 */
    private int startOffset = 0;

    public LoadingProressView(Context context) {
        this(context, null);
    }

    public LoadingProressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingProressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context, attrs, defStyleAttr);
    }

    /**
     * 初始化画笔
     */
    private void initPaint(Context context, AttributeSet attrs, int defStyleAttr) {
        arcPaint = new Paint();
        arcPaint.setColor(0xff4bb390);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(10);
        arcPaint.setAntiAlias(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.postDelayed(invalidateRunnable, 10);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(invalidateRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        radius = centerX - 10;
        arcBounds = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // The sweep moves 2 per frame. Starting from 10 it climbs to 362, where growing turns
        // false, then falls to 8, where it turns true, so one full cycle takes 354 frames.
        if (growing) {
            sweepAngle += 2;
        } else {
            sweepAngle -= 2;
        }

        if (sweepAngle >= maxSweep) {
            growing = false;
        }
        // The bounds are checked after the step. Every value stays even, so the sweep lands
        // exactly on 362 and on 8 and never passes them.
        if (sweepAngle <= 8.0f) {
            growing = true;
        }

        // Example: sweepAngle 8 draws about 7.96 degrees, and sweepAngle 362 draws a full 360.
        canvas.drawArc(arcBounds, getArcStartOffset(), 360 * (sweepAngle / maxSweep), false, arcPaint);

    }

    /**
     * 获取弧度的初始化绘制位置
     */
    private int getArcStartOffset() {
        // The start moves 2 degrees per frame while growing and 4 while shrinking. While
        // shrinking, the tail end of the arc moves faster than the head end, which makes the arc
        // shorten as it turns. startOffset only increases.
        if (growing) {
            startOffset += 2;
        } else {
            startOffset += 4;
        }

        return (startOffset);
    }


    /**
     * Created on the thread that builds the view, so the runnable runs on that thread's looper.
     */
    Handler handler = new Handler();
    Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
            // Reposting from inside run keeps the loop going until onDetachedFromWindow removes
            // the callback.
            handler.postDelayed(invalidateRunnable, 10);
        }
    };
}
