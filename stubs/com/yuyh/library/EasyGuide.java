/*
 * Stand-in for the coach-mark library EasyGuideView (not served): a dimmed overlay on the
 * activity's decor view with a clear hole over each highlighted view, holding the added views. It
 * goes on dismiss(), or on a touch anywhere outside the added views when dismissAnyWhere is set.
 */
package com.yuyh.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class EasyGuide {
    private final ViewGroup decor;
    private final Overlay overlay;

    private EasyGuide(Activity activity, Overlay overlay, boolean dismissAnyWhere) {
        this.decor = (ViewGroup) activity.getWindow().getDecorView();
        this.overlay = overlay;
        // The overlay takes every touch, so the screen below stays untouched while it shows.
        overlay.setClickable(true);
        if (dismissAnyWhere) {
            overlay.setOnClickListener(v -> dismiss());
        }
    }

    public void show() {
        if (overlay.getParent() == null) {
            decor.addView(overlay, new ViewGroup.LayoutParams(-1, -1));
        }
    }

    public void dismiss() {
        decor.removeView(overlay);
    }

    public static class Builder {
        private final Activity activity;
        private final Overlay overlay;
        private boolean dismissAnyWhere;

        public Builder(Activity activity) {
            this.activity = activity;
            this.overlay = new Overlay(activity);
        }

        /** Shape 0 cuts a circle around the view, any other shape its rectangle. */
        public Builder addHightArea(View view, int shape) {
            overlay.areas.add(view);
            overlay.shapes.add(shape);
            return this;
        }

        /** Places the view at x, y of the decor view. */
        public Builder addView(View view, int x, int y, RelativeLayout.LayoutParams params) {
            params.leftMargin = x;
            params.topMargin = y;
            overlay.addView(view, params);
            return this;
        }

        public Builder dismissAnyWhere(boolean dismissAnyWhere) {
            this.dismissAnyWhere = dismissAnyWhere;
            return this;
        }

        public EasyGuide build() {
            return new EasyGuide(activity, overlay, dismissAnyWhere);
        }
    }

    private static class Overlay extends RelativeLayout {
        private final List<View> areas = new ArrayList<>();
        private final List<Integer> shapes = new ArrayList<>();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Overlay(Context context) {
            super(context);
            setWillNotDraw(false);
            paint.setColor(0x99000000);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Even-odd filling leaves each highlighted area clear inside the dimmed screen.
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            int[] self = new int[2];
            int[] at = new int[2];
            getLocationOnScreen(self);
            for (int i = 0; i < areas.size(); i++) {
                View view = areas.get(i);
                view.getLocationOnScreen(at);
                float left = at[0] - self[0], top = at[1] - self[1];
                float right = left + view.getWidth(), bottom = top + view.getHeight();
                if (shapes.get(i) == 0) {
                    path.addCircle((left + right) / 2, (top + bottom) / 2,
                            Math.max(view.getWidth(), view.getHeight()) / 2f, Path.Direction.CW);
                } else {
                    path.addRect(left, top, right, bottom, Path.Direction.CW);
                }
            }
            canvas.drawPath(path, paint);
        }
    }
}
