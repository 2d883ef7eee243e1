/*
 * Draws the scanner overlay above the camera preview. onDraw asks the camera manager for the
 * framing rectangle and dims everything outside it. Inside it, onDraw shows the result bitmap if
 * one is set; otherwise it draws corner marks, a moving laser line and the candidate points queued
 * by addPossibleResultPoint. Points arrive from the decode side and are drawn on the UI thread, so
 * both sides lock the point list object itself. While no result bitmap is set, each draw schedules
 * a redraw of just the frame area 10 ms later, which drives the laser animation; clearResultBitmap
 * returns the view to that scanning mode.
 */
package com.zenlavik.skycam.mian.scan.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.mian.scan.zxing.camera.CameraManager;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as the laser scanner animation and result points.
 */
public final class ViewfinderView extends View {

    /**
     * These three sizes are static, so every instance shares them and each constructor call
     * overwrites them with values for its own display density.
     */
    private static int cornerInset;
    private static int laserHeight;
    private static int laserMargin;
    /**
     * Cleared on the first laser draw, when the laser's start position and wrap-around limit are
     * taken from the frame at that moment.
     */
    boolean firstLaserFrame = true;
    /**
     * Top edge of the laser line in canvas pixels; it moves down 10 px on each draw.
     */
    private int laserY;
    private int laserBottom;

    private CameraManager cameraManager;
    private Paint paint;
    private Bitmap resultBitmap;
    private final int maskColor;
    private final int resultColor;
    private final int possiblePointColor;
    /**
     * Points added since the last draw; onDraw swaps in a fresh list, so this reference can change
     * under addPossibleResultPoint.
     */
    private List<ResultPoint> possiblePoints;
    /**
     * Points drawn in the previous frame, drawn once more smaller and fainter, or null when that
     * frame had none.
     */
    private List<ResultPoint> lastPossiblePoints;

    // This constructor is used when the class is built from an XML resource.
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cornerInset = dpToPx(context, 0);
        // At a density of 2.0, 20 dp becomes 40 px and 3 dp becomes 6 px.
        laserMargin = dpToPx(context, 20);
        laserHeight = dpToPx(context, 3);
        // Initialize these once for performance rather than calling them every time in onDraw().
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
        possiblePointColor = resources.getColor(R.color.possible_result_points);
        possiblePoints = new ArrayList<ResultPoint>(5);
        lastPossiblePoints = null;
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return; // not ready yet, early draw before done configuring
        }
        // A null frame means the camera manager cannot give the framing area yet, so nothing is
        // drawn.
        Rect frame = cameraManager.getFramingRect();
        if (frame == null) {
            return;
        }
        drawMask(canvas, frame);

        if (resultBitmap != null) {
            // Draw the result bitmap over the scanning rectangle
            paint.setAlpha(160);
            // The bitmap is scaled to fill the frame, and alpha 160 of 255 lets the preview show
            // through.
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        } else {
            drawCorners(canvas, frame);
            drawLaser(canvas, frame);

            // Local copies are kept because the fields are swapped below while these lists are
            // still being drawn.
            List<ResultPoint> currentPossible = possiblePoints;
            List<ResultPoint> currentLast = lastPossiblePoints;

            if (currentPossible.isEmpty()) {
                lastPossiblePoints = null;
            } else {
                // Swapping lists means a point is drawn once as a 6 px opaque dot, then on the
                // next frame as a 3 px half-transparent dot, and then dropped.
                possiblePoints = new ArrayList<ResultPoint>(5);
                lastPossiblePoints = currentPossible;
                paint.setAlpha(255);
                paint.setColor(possiblePointColor);

                // Locked as addPossibleResultPoint locks it, since a decode may still add to it.
                synchronized (currentPossible) {
                    for (ResultPoint point : currentPossible) {
                        // Point coordinates are relative to the preview frame, so they are offset
                        // by the frame's top-left corner.
                        canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0f, paint);
                    }
                }
            }
            if (currentLast != null) {
                paint.setAlpha(127);
                paint.setColor(possiblePointColor);

                synchronized (currentLast) {
                    for (ResultPoint point : currentLast) {
                        canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 3.0f, paint);
                    }
                }
            }

            // Request another update at the animation interval, but don't repaint the entire viewfinder mask.
            postInvalidateDelayed(10,
                    frame.left, frame.top,
                    frame.right, frame.bottom);
        }
    }

    private void drawLaser(Canvas canvas, Rect frame) {
        if(firstLaserFrame) {
            firstLaserFrame = false;
            laserY = frame.top;
            laserBottom = frame.bottom;
        }
        // With frame.top 100 and frame.bottom 400, laserY goes 110, 120 … 390, then reaches 400
        // and wraps back to 100.
        laserY += 10;
        if (laserY >= laserBottom) {
            laserY = frame.top;
        }
        // The laser bitmap is stretched into a strip laserHeight tall, inset by laserMargin from
        // both sides of the frame.
        Rect rect = new Rect();
        rect.left = frame.left + laserMargin;
        rect.right = frame.right - laserMargin;
        rect.top = laserY;
        rect.bottom = laserY + laserHeight;
        Resources resources = getResources();
        BitmapDrawable blueLaser = (BitmapDrawable) resources.getDrawable(R.drawable.scan_laser);
        Bitmap laserBitmap = blueLaser.getBitmap();
        canvas.drawBitmap(laserBitmap, null, rect, paint);
    }

    private void drawMask(Canvas canvas, Rect frame) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // The mask switches to the result color while a result bitmap is shown.
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // Four bands cover the areas above, left of, right of and below the frame; the +1 offsets
        // keep the frame's right and bottom edge pixels unmasked.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);
    }

    private void drawCorners(Canvas canvas, Rect frame) {
        // -1 is opaque white as an ARGB int.
        paint.setColor(-1);
        paint.setAlpha(255);

        Resources resources = getResources();
        // The four corner bitmaps are decoded from resources on every draw and recycled at the
        // end, so none is kept between frames.
        Bitmap cornerTopLeft = BitmapFactory.decodeResource(resources, R.drawable.scan_corner_top_left);
        Bitmap cornerTopRight = BitmapFactory.decodeResource(resources, R.drawable.scan_corner_top_right);
        Bitmap cornerBottomLeft = BitmapFactory.decodeResource(resources, R.drawable.scan_corner_bottom_left);
        Bitmap cornerBottomRight = BitmapFactory.decodeResource(resources, R.drawable.scan_corner_bottom_right);

        canvas.drawBitmap(cornerTopLeft, frame.left + cornerInset, frame.top + cornerInset, paint);
        canvas.drawBitmap(cornerTopRight, frame.right - cornerInset - cornerTopRight.getWidth(),
                frame.top + cornerInset, paint);
        // The bottom corners sit 2 px lower than flush with the frame's bottom edge.
        canvas.drawBitmap(cornerBottomLeft, frame.left + cornerInset,
                frame.bottom - cornerInset - cornerBottomLeft.getHeight() + 2, paint);
        canvas.drawBitmap(cornerBottomRight, frame.right - cornerInset - cornerBottomRight.getWidth(),
                frame.bottom - cornerInset - cornerBottomRight.getHeight() + 2, paint);
        cornerTopLeft.recycle();
        cornerTopRight.recycle();
        cornerBottomLeft.recycle();
        cornerBottomRight.recycle();
    }

    public void clearResultBitmap() {
        // The field is cleared before recycling, so it no longer refers to the bitmap once that
        // bitmap is recycled.
        Bitmap scanBitmap = resultBitmap;
        resultBitmap = null;
        if (scanBitmap != null) {
            scanBitmap.recycle();
        }
        // Invalidating restarts the draw cycle, which now takes the scanning branch again.
        invalidate();
    }

    /**
     * Add a possible result point to be drawn on the next update.
     *
     * @param point A point to draw, relative to the preview frame.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        // The field is read once and that list is locked; onDraw may swap the field, so the lock
        // is on the list object, matching the lock onDraw takes while drawing it.
        List<ResultPoint> points = possiblePoints;
        synchronized (points) {
            points.add(point);
            int size = points.size();
            // When the list reaches 21 points, the oldest 11 are removed, leaving the newest 10.
            if (size > 20) {
                // trim it to size.
                points.subList(0, size - 10).clear();
            }
        }
    }

    public int dpToPx(Context context, float size) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5 px.
        return (int) (size * scale + 0.5f);
    }
}
