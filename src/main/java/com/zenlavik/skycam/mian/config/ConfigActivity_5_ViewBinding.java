/*
 * Binds ConfigActivity_5's views to its fields and sends clicks on the back, clear-name and main
 * buttons to its onClick, following the Butter Knife binding pattern. The constructor finds each
 * required view by id and casts it to the field's type. The three clickable views are kept in this
 * object so that unbind can remove their listeners. unbind nulls every field it set, detaches the
 * listeners and drops target, after which a second call throws.
 */
package com.zenlavik.skycam.mian.config;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlavik.skycam.R;

public class ConfigActivity_5_ViewBinding<T extends ConfigActivity_5> implements Unbinder {
    protected T target;

    private View returnBackView;
    private View pwdResetView;
    private View configButtonView;
    @UiThread
    public ConfigActivity_5_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the layout lacks the id, and the quoted description names the
        // field and method in that error.
        view = Utils.findRequiredView(source, R.id.return_back, "field 'mReturnBack' and method 'onClick'");
        target.mReturnBack = Utils.castView(view, R.id.return_back, "field 'mReturnBack'", ImageView.class);
        returnBackView = view;
        // The anonymous debouncing listener captures target, so it keeps the activity reachable
        // until unbind clears it; rapid repeated taps reach onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        target.mAppBar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'mAppBar'", AppBarLayout.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mConfigImg51 = Utils.findRequiredViewAsType(source, R.id.config_img_5_1, "field 'mConfigImg51'", ImageView.class);

        view = Utils.findRequiredView(source, R.id.config_pwd_reset_5, "field 'mPwdReset' and method 'onClick'");
        target.mPwdReset = Utils.castView(view, R.id.config_pwd_reset_5, "field 'mPwdReset'", ImageView.class);
        pwdResetView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        target.mDevNickName = Utils.findRequiredViewAsType(source, R.id.dev_nickName, "field 'mDevNickName'", EditText.class);
        target.mDevNickNameTips = Utils.findRequiredViewAsType(source, R.id.dev_nickName_tips, "field 'mDevNickNameTips'", TextView.class);
        target.mResult = Utils.findRequiredViewAsType(source, R.id.config_5_result, "field 'mResult'", TextView.class);

        view = Utils.findRequiredView(source, R.id.config_5_btn, "field 'mConfig5Btn' and method 'onClick'");
        target.mConfig5Btn = Utils.castView(view, R.id.config_5_btn, "field 'mConfig5Btn'", Button.class);
        configButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // The two divider lines are plain Views, so findRequiredView is used directly with no
        // cast.
        target.mLine1 = Utils.findRequiredView(source, R.id.line_1, "field 'mLine1'");
        target.mLine2 = Utils.findRequiredView(source, R.id.line_2, "field 'mLine2'");
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Every field the constructor filled is cleared here, so the activity holds no view after
        // unbind.
        target.mReturnBack = null;
        target.mAppBar = null;
        target.mToolbar = null;
        target.mConfigImg51 = null;
        target.mPwdReset = null;
        target.mDevNickName = null;
        target.mDevNickNameTips = null;
        target.mResult = null;
        target.mConfig5Btn = null;
        target.mLine1 = null;
        target.mLine2 = null;

        returnBackView.setOnClickListener(null);
        returnBackView = null;
        pwdResetView.setOnClickListener(null);
        pwdResetView = null;
        configButtonView.setOnClickListener(null);
        configButtonView = null;

        // With target null, a later unbind fails the check at its start and throws.
        this.target = null;
    }
}
