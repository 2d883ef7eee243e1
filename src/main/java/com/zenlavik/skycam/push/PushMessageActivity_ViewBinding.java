/*
 * Binds PushMessageActivity's views. The constructor looks up the timer, the device name and the
 * two button views in the given source view and stores them in the activity's fields. It also
 * routes clicks on both buttons to the activity's click method. unbind reverses this by clearing
 * the fields and listeners, and it can succeed only once.
 */
package com.zenlavik.skycam.push;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlavik.skycam.R;

public class PushMessageActivity_ViewBinding<T extends PushMessageActivity> implements Unbinder {
    protected T target;

    private View viewHangUp;

    private View viewAnswer;

    @UiThread
    public PushMessageActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails with the quoted field name in its message when the id is
        // missing or the view has another type.
        target.mTvTimer = Utils.findRequiredViewAsType(source, R.id.tv_timer, "field 'mTvTimer'", TextView.class);
        target.mTvDevName = Utils.findRequiredViewAsType(source, R.id.tv_dev_name, "field 'mTvDevName'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_hang_up, "field 'mBtnHangUp' and method 'click'");
        target.mBtnHangUp = Utils.castView(view, R.id.btn_hang_up, "field 'mBtnHangUp'", ImageView.class);
        viewHangUp = view;
        // The debouncing listener ignores further clicks until a re-enable task posted to the main
        // thread has run, so a quick double tap calls click once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.click(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_answer, "field 'mAnswer' and method 'click'");
        target.mAnswer = Utils.castView(view, R.id.btn_answer, "field 'mAnswer'", ImageView.class);
        viewAnswer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.click(clickedView);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because target is cleared at the end of the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTvTimer = null;
        target.mTvDevName = null;
        target.mBtnHangUp = null;
        target.mAnswer = null;

        // The listeners are removed so the views no longer refer to the activity.
        viewHangUp.setOnClickListener(null);
        viewHangUp = null;
        viewAnswer.setOnClickListener(null);
        viewAnswer = null;

        this.target = null;
    }
}
