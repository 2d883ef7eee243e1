/*
 * Wires the views of ConfigActivity_4's layout into its fields and routes clicks to its onClick,
 * as the Butter Knife binding for that activity. The constructor looks up each view by id, casts
 * it to the field's type and stores it in the target. The three clickable views are also kept
 * here, so that unbind can detach their listeners. unbind reverses all of this and may be called
 * only once.
 */
package com.zenlavik.skycam.mian.config;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlavik.skycam.R;

public class ConfigActivity_4_ViewBinding<T extends ConfigActivity_4> implements Unbinder {
    protected T target;

    private View returnBackView;
    private View configButtonView;
    private View pwdResetView;

    @UiThread
    public ConfigActivity_4_ViewBinding(final T target, View source) {
        this.target = target;

        View view;

        // findRequiredView throws if the layout has no view with this id; the quoted text names
        // the field and method in that error.
        view = Utils.findRequiredView(source, R.id.return_back, "field 'mReturnBack' and method 'onClick'");
        target.mReturnBack = Utils.castView(view, R.id.return_back, "field 'mReturnBack'", ImageView.class);
        returnBackView = view;
        // A debouncing listener collapses rapid repeated taps into one onClick call; it captures
        // target, so the activity stays reachable until unbind removes the listener.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        target.mAppBar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'mAppBar'", AppBarLayout.class);

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);

        target.mDevPassword = Utils.findRequiredViewAsType(source, R.id.dev_password, "field 'mDevPassword'", EditText.class);

        view = Utils.findRequiredView(source, R.id.config_4_btn, "field 'mConfig4Btn' and method 'onClick'");
        target.mConfig4Btn = Utils.castView(view, R.id.config_4_btn, "field 'mConfig4Btn'", Button.class);
        configButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.config_pwd_reset_4, "field 'mPwdReset' and method 'onClick'");
        target.mPwdReset = Utils.castView(view, R.id.config_pwd_reset_4, "field 'mPwdReset'", ImageView.class);
        pwdResetView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // The eye checkbox gets no listener here; ConfigActivity_4.initData sets its
        // checked-change listener.
        target.mPwdEyes = Utils.findRequiredViewAsType(source, R.id.config_pwd_eyes_4, "field 'mPwdEyes'", CheckBox.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws instead of clearing twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.mReturnBack = null;
        target.mAppBar = null;
        target.mToolbar = null;
        target.mDevPassword = null;
        target.mConfig4Btn = null;
        target.mPwdReset = null;
        target.mPwdEyes = null;

        // Removing the listeners ends the path from each view back to the activity through the
        // captured target.
        returnBackView.setOnClickListener(null);
        returnBackView = null;
        configButtonView.setOnClickListener(null);
        configButtonView = null;
        pwdResetView.setOnClickListener(null);
        pwdResetView = null;

        this.target = null;
    }
}
