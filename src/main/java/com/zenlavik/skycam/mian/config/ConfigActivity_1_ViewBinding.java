/*
 * Connects ConfigActivity_1's six views and its click method to the layout. The return arrow and
 * the main button both route clicks to the activity's single onClick, which switches on the view
 * id. Their views are kept so unbind can detach the listeners. unbind nulls every field and drops
 * the target, so unbinding twice throws IllegalStateException.
 */
package com.zenlavik.skycam.mian.config;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlavik.skycam.R;

public class ConfigActivity_1_ViewBinding<T extends ConfigActivity_1> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the click listener from this view.
   */
  private View config1BtnView;

  private View returnBackView;

  @UiThread
  public ConfigActivity_1_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing; the message names both the field and the
    // onClick method.
    view = Utils.findRequiredView(source, R.id.return_back, "field 'mReturnBack' and method 'onClick'");
    target.mReturnBack = Utils.castView(view, R.id.return_back, "field 'mReturnBack'", ImageView.class);
    returnBackView = view;
    // ButterKnife's debouncing listener drops a rapid repeat click, so a double tap does not
    // trigger onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mAppBar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'mAppBar'", AppBarLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mConfigImg11 = Utils.findRequiredViewAsType(source, R.id.config_img_1_1, "field 'mConfigImg11'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.config_1_btn, "field 'mConfig1Btn' and method 'onClick'");
    target.mConfig1Btn = Utils.castView(view, R.id.config_1_btn, "field 'mConfig1Btn'", Button.class);
    config1BtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mConfigTextTop = Utils.findRequiredViewAsType(source, R.id.config_text_top, "field 'mConfigTextTop'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mReturnBack = null;
    target.mAppBar = null;
    target.mToolbar = null;
    target.mConfigImg11 = null;
    target.mConfig1Btn = null;
    target.mConfigTextTop = null;

    // Listeners are detached before the references are dropped, so the views stop calling into the
    // activity.
    returnBackView.setOnClickListener(null);
    returnBackView = null;
    config1BtnView.setOnClickListener(null);
    config1BtnView = null;

    // Nulling the target last makes a second unbind fail the guard at the top.
    this.target = null;
  }
}
