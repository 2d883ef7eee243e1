/*
 * Connects the ConfigActivity_3 layout to the activity. The constructor finds each view by id and
 * stores it in the matching field. It also attaches listeners so taps on the back arrow, the next
 * button, both reset icons and the tips text all reach the activity's onClick. unbind reverses
 * this once, clearing the fields and the listeners. The appbar, toolbar, text fields, recycler,
 * checkbox and divider lines are bound without listeners.
 */
package com.zenlavik.skycam.mian.config;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlavik.skycam.R;

public class ConfigActivity_3_ViewBinding<T extends ConfigActivity_3> implements Unbinder {
  /**
   * unbind sets this to null, which makes a second unbind call throw.
   */
  protected T target;

  /**
   * The five clickable views are held so unbind can remove their listeners.
   */
  private View returnBackView;

  private View config3BtnView;

  private View ssidResetView;

  private View pwdResetView;

  private View config3TipsView;

  @UiThread
  public ConfigActivity_3_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, and the error's description names
    // the field and method.
    view = Utils.findRequiredView(source, R.id.return_back, "field 'mReturnBack' and method 'onClick'");
    target.mReturnBack = Utils.castView(view, R.id.return_back, "field 'mReturnBack'", ImageView.class);
    returnBackView = view;
    // All five listeners call the same onClick, which branches on view id. The debouncing base
    // lets through one tap per main-thread pass across all debounced views, so a quick double tap
    // on the next button starts one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mAppBar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'mAppBar'", AppBarLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mWifiPassword = Utils.findRequiredViewAsType(source, R.id.wifi_password, "field 'mWifiPassword'", EditText.class);
    target.mWifiSsid = Utils.findRequiredViewAsType(source, R.id.wifi_ssid, "field 'mWifiSsid'", EditText.class);
    view = Utils.findRequiredView(source, R.id.config_3_btn, "field 'mConfig3Btn' and method 'onClick'");
    target.mConfig3Btn = Utils.castView(view, R.id.config_3_btn, "field 'mConfig3Btn'", Button.class);
    config3BtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // castView and findRequiredViewAsType check the found view against the given class, so a
    // layout change to another widget type fails here with the field named.
    target.mConfig3Recycle = Utils.findRequiredViewAsType(source, R.id.config_3_recycle, "field 'mConfig3Recycle'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.config_ssid_reset_3, "field 'mSsidReset' and method 'onClick'");
    target.mSsidReset = Utils.castView(view, R.id.config_ssid_reset_3, "field 'mSsidReset'", ImageView.class);
    ssidResetView = view;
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
    target.mPwdEyes = Utils.findRequiredViewAsType(source, R.id.config_pwd_eyes_4, "field 'mPwdEyes'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.config_3_tips, "field 'mConfig3Tips' and method 'onClick'");
    target.mConfig3Tips = Utils.castView(view, R.id.config_3_tips, "field 'mConfig3Tips'", TextView.class);
    config3TipsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The divider lines are typed as plain View, so they need no class check. The activity toggles
    // them together with the SSID field and the list.
    target.mWifiSsidLine1 = Utils.findRequiredView(source, R.id.wifi_ssid_line_1, "field 'mWifiSsidLine1'");
    target.mWifiSsidLine2 = Utils.findRequiredView(source, R.id.wifi_ssid_line_2, "field 'mWifiSsidLine2'");
    target.mRecycleLine1 = Utils.findRequiredView(source, R.id.recycle_line_1, "field 'mRecycleLine1'");
    target.mRecycleLine2 = Utils.findRequiredView(source, R.id.recycle_line_2, "field 'mRecycleLine2'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind after target was cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mReturnBack = null;
    target.mAppBar = null;
    target.mToolbar = null;
    target.mWifiPassword = null;
    target.mWifiSsid = null;
    target.mConfig3Btn = null;
    target.mConfig3Recycle = null;
    target.mSsidReset = null;
    target.mPwdReset = null;
    target.mPwdEyes = null;
    target.mConfig3Tips = null;
    target.mWifiSsidLine1 = null;
    target.mWifiSsidLine2 = null;
    target.mRecycleLine1 = null;
    target.mRecycleLine2 = null;

    // Listeners are removed after the fields are nulled and before target is dropped. Removing
    // them releases the anonymous listeners' hold on target.
    returnBackView.setOnClickListener(null);
    returnBackView = null;
    config3BtnView.setOnClickListener(null);
    config3BtnView = null;
    ssidResetView.setOnClickListener(null);
    ssidResetView = null;
    pwdResetView.setOnClickListener(null);
    pwdResetView = null;
    config3TipsView.setOnClickListener(null);
    config3TipsView = null;

    this.target = null;
  }
}
