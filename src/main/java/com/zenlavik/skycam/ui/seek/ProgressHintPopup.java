/*
 * Shows a PopupWindow with formatted progress text next to a SeekBar while the user drags it. The
 * constructor reads the offset, anchor mode and animation from styled attributes, inflates and
 * measures the popup once, and registers an attach listener. That listener installs a
 * ChainedSeekListener on the bar and hides the popup on detach or when the bar stops being
 * visible. The chain passes each seek event first to this object, which shows, moves and hides the
 * popup, and then to any listener handed in through wrapListener. Subclasses supply only the
 * anchor points.
 */
package com.zenlavik.skycam.ui.seek;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.utils.AppContext;

public abstract class ProgressHintPopup implements SeekBar.OnSeekBarChangeListener {

    protected SeekBar seekBar;
    /**
     * Pixels read from hintOffset; subclasses use it as the vertical gap above the bar.
     */
    protected int offsetY;
    /**
     * Read from hintPosition. With ANCHOR_MODE_MAX the popup stays where it was shown; with
     * ANCHOR_MODE_PROGRESS it moves on each progress change.
     */
    protected int anchorMode;
    private static final int ANCHOR_MODE_MAX = 1;
    private static final int ANCHOR_MODE_PROGRESS = 0;

    private int animationStyle;
    protected PopupWindow popupWindow;
    protected View popupView;
    protected TextView popupText;

    private Handler handler = new Handler();

    private boolean tracking;
    private ChainedSeekListener listenerChain = new ChainedSeekListener();

    public ProgressHintPopup(SeekBar seekbar, AttributeSet attrs, int defStyleAttr) {

        // When the layout sets none of these attributes, values come from the Widget_ProgressHint
        // style. If the style lacks them as well, the fallbacks are offset 0, the progress anchor
        // and ProgressHintPopupAnimation.
        TypedArray typedArray = seekbar.getContext().obtainStyledAttributes(attrs, R.styleable.ProgressHint,
                defStyleAttr, R.style.Widget_ProgressHint);
        int offsetY = (int) typedArray.getDimension(R.styleable.ProgressHint_hintOffset, 0);
        int anchorMode = typedArray.getInt(R.styleable.ProgressHint_hintPosition, ANCHOR_MODE_PROGRESS);
        int animationStyle = typedArray.getResourceId(R.styleable.ProgressHint_hintAnimation,
                R.style.ProgressHintPopupAnimation);
        // The values were copied out above, so the array can be recycled here.
        typedArray.recycle();
        init(seekbar, offsetY, anchorMode, animationStyle);
    }

    private void init(SeekBar seekbar, int offsetY, int anchorMode, int animationStyle) {
        this.seekBar = seekbar;
        this.offsetY = offsetY;
        this.anchorMode = anchorMode;
        this.animationStyle = animationStyle;
        initPopup();
        initListeners();
    }

    /**
     * 查找浮动框并初始化生成
     */
    private void initPopup() {
        LayoutInflater inflater = (LayoutInflater) seekBar.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.progress_hint_popup, null);
        // The popup is measured once with unspecified specs so that getMeasuredWidth and
        // getMeasuredHeight are known before it is first shown. The subclass offset math depends
        // on these sizes, which are not measured again later.
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        popupText = (TextView) popupView.findViewById(android.R.id.text1);
        popupText.setText(AppContext.formatProgress(seekBar.getProgress()));

        // The popup is not focusable, so touches and keys keep going to the seek bar while it is
        // up.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setAnimationStyle(animationStyle);
    }

    /**
     * 绑定监听
     */
    private void initListeners() {

        // Hides the popup on any layout pass where the bar is not VISIBLE, for example when the
        // bar is set to GONE during a drag.
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> {
            if (seekBar.getVisibility() != View.VISIBLE) {
                dismiss();
            }
        };

        seekBar.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // On a HorizontalSeekBar this call goes through wrapListener, which recognizes the
                // chain and keeps it. On a plain SeekBar it replaces any listener already set.
                seekBar.setOnSeekBarChangeListener(listenerChain);

                seekBar.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // removeGlobalOnLayoutListener is the method name below API 16; later versions use
                // removeOnGlobalLayoutListener.
                if (Build.VERSION.SDK_INT < 16) {
                    seekBar.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                } else {
                    seekBar.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                }

                dismiss();
            }
        });
        // Set during construction, before any attach, so this popup is the chain's internal
        // listener from the start.
        listenerChain.setInternalListener(this);
    }

    /**
     * 显示浮动框
     */
    private void showPopup() {
        Point showPoint = null;
        switch (anchorMode) {
            case ANCHOR_MODE_MAX:
                showPoint = getMaxPoint();
                break;
            case ANCHOR_MODE_PROGRESS:
                showPoint = getProgressPoint();
                break;
        }

        // The popup is shown at the origin first, then update moves it relative to the bar's
        // bottom-left corner. This is why the subclass y offset subtracts the bar and popup
        // heights. Passing -1 keeps the current width and height.
        popupWindow.showAtLocation(seekBar, Gravity.NO_GRAVITY, 0, 0);
        popupWindow.update(seekBar, showPoint.x, showPoint.y, -1, -1);
    }

    protected abstract Point getMaxPoint();

    protected abstract Point getProgressPoint();

    protected int progressToX(int progress) {
        // Scales progress over the padded content width in float before truncating. Example: width
        // 420, padding 10 on each side, max 100 and progress 50 give 400 * 50 / 100 = 200.
        return (int) ((float) ((seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * progress)
                / seekBar.getMax());
    }

    public void dismiss() {
        // Pending handler messages are dropped first; when the popup is not showing, nothing else
        // happens.
        handler.removeCallbacksAndMessages(null);
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public SeekBar.OnSeekBarChangeListener wrapListener(SeekBar.OnSeekBarChangeListener listener) {
        // When the chain itself is passed, as happens when the attach listener installs it, it is
        // adopted instead of being nested. Any other listener, null included, becomes the chain's
        // external listener, and the chain is returned in its place.
        if (listener instanceof ChainedSeekListener) {
            listenerChain = (ChainedSeekListener) listener;
        } else {
            listenerChain.setExternalListener(listener);
        }

        return listenerChain;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Outside of detach and the visibility check, the popup is shown and hidden only when
        // tracking starts and stops.
        tracking = true;
        showPopup();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tracking = false;
        dismiss();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The text is refreshed even when the popup is hidden, so it is current at the next show.
        // PopupWindow.update does nothing while the popup is hidden.
        popupText.setText(AppContext.formatProgress(this.seekBar.getProgress()));
        if (anchorMode == ANCHOR_MODE_PROGRESS) {
            Point showPoint = getProgressPoint();
            popupWindow.update(this.seekBar, showPoint.x, showPoint.y, -1, -1);
        }
    }

    /**
     * 进度监听器
     */
    private static class ChainedSeekListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * In every callback the internal listener, which is the popup, is called before the
         * external one.
         */
        private SeekBar.OnSeekBarChangeListener internalListener;
        private SeekBar.OnSeekBarChangeListener externalListener;

        public void setInternalListener(SeekBar.OnSeekBarChangeListener internalListener) {
            this.internalListener = internalListener;
        }

        public void setExternalListener(SeekBar.OnSeekBarChangeListener externalListener) {
            this.externalListener = externalListener;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (internalListener != null) {
                internalListener.onProgressChanged(seekBar, progress, fromUser);
            }
            if (externalListener != null) {
                externalListener.onProgressChanged(seekBar, progress, fromUser);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (internalListener != null) {
                internalListener.onStartTrackingTouch(seekBar);
            }
            if (externalListener != null) {
                externalListener.onStartTrackingTouch(seekBar);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (internalListener != null) {
                internalListener.onStopTrackingTouch(seekBar);
            }
            if (externalListener != null) {
                externalListener.onStopTrackingTouch(seekBar);
            }
        }

    }
}
