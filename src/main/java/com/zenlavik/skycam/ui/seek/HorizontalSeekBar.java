/*
 * Draws a seek bar as a flat track with a filled part along its bottom edge, and keeps its own
 * copies of progress and max next to the base class values. A touch sets the fill width and the
 * stored progress directly, then passes to the base class, which moves its own progress and
 * notifies listeners. setProgress and setMax update both copies. Every listener set on the bar is
 * wrapped by a HorizontalProgressHintPopup, so the hint popup follows the bar.
 */
package com.zenlavik.skycam.ui.seek;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.zenlavik.skycam.utils.AppContext;

/**
 * 水平进度条
 */
public class HorizontalSeekBar extends AppCompatSeekBar {

    private ProgressHintPopup hintPopup;
    /**
     * These copies are used for drawing and for converting between x and progress.
     */
    private int progress;
    private int max;
    /** 目前进度条长度 */
    private float progressWidth = 0;
    private RectF trackRect;

    private Paint progressPaint;
    private Paint trackPaint;
    private int progressColor = 0xff0066dd;
    private int trackColor = 0xffe5e5e5;

    private int height;
    private int width;
    private int trackThickness;

    public HorizontalSeekBar(Context context) {
        super(context);
        initView(null, 0);
    }

    public HorizontalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs, 0);
    }

    public HorizontalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs, defStyle);
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        super.setOnSeekBarChangeListener(hintPopup.wrapListener(listener));
    }

    /**
     * 初始化视图
     */
    private void initView(AttributeSet attrs, int defStyle) {
        if (!isInEditMode()) {
            hintPopup = new HorizontalProgressHintPopup(this, attrs, defStyle);
        }

        trackThickness = AppContext.dpToPx(4.0F);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.FILL);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(trackColor);
        trackPaint.setStyle(Paint.Style.FILL);

        trackRect = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The sizes super measured are taken. The track is a strip trackThickness (4dp) high along
        // the bottom edge, and the filled part follows a progress set before the bar had a width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        trackRect.set(0, height - trackThickness, width, height);
        progressWidth = progressToX(progress);
    }

    /**
     * super.onDraw is not called, so only the two rectangles appear and no thumb is drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制进度条
        canvas.drawRect(trackRect, trackPaint);
        // 绘制所在进度
        canvas.drawRect(0, height - trackThickness, progressWidth, height, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Only down and move are handled here. Up and cancel leave the last fill in place
                // and go straight to the base class.
                progressWidth = x;
                progress = xToProgress(progressWidth);
                postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE:

                progressWidth = x;
                progress = xToProgress(progressWidth);

                postInvalidate();
                break;

        }

        // The base class still receives every event, so its progress, its tracking callbacks and
        // the popup's show and hide keep working.
        return super.onTouchEvent(event);
    }

    /**
     * x坐标到进度值的转换
     * @param x view中的坐标
     * @return 对应进度值
     */
    private int xToProgress(float x) {
        // max * x is computed in float, cast, then divided as integers. Example: max 100, width
        // 400 and x 150 give 15000 / 400 = 37.
        return (int) (max * x) / width;
    }

    /**
     * 进度值到x坐标的点转换
     */
    private int progressToX(int progress) {
        // Integer math that truncates. Example: width 400, max 100 and progress 37 give 14800 /
        // 100 = 148 px.
        return width * progress / max;
    }

    @Override
    public synchronized void setProgress(int progress) {
        // super runs first so the base class notifies listeners; then the drawn width is brought
        // in line.
        super.setProgress(progress);
        this.progress = progress;
        progressWidth = progressToX(this.progress);
        postInvalidate();
    }

    @Override
    public synchronized void setMax(int max) {
        super.setMax(max);
        this.max = max;
        // Resets only the stored progress. The drawn width stays until the next setProgress, touch
        // or measure.
        this.progress = 0;
        postInvalidate();
    }
}
