/*
 * Binds DeviceSetUpInfoActivity's layout views into its fields and sends taps on five views to its
 * click(View) method. The constructor finds each view by id under source, casts it to the field's
 * type and keeps a private reference to every clickable one. unbind() later nulls the fields,
 * detaches those listeners and drops the target, and it may run only once.
 */
package com.zenlavik.skycam.mian.live.setup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlavik.skycam.R;

public class DeviceSetUpInfoActivity_ViewBinding<T extends DeviceSetUpInfoActivity> implements Unbinder {
  protected T target;

  private View returnBackView;

  /**
   * nickNameView and textDevNickNameView are two different views. click handles both ids in the
   * same case, so either one opens the nickname dialog.
   */
  private View nickNameView;

  private View upgradeFwverView;

  private View upgradeTimeZoneView;

  private View textDevNickNameView;

  /**
   * An id missing from source, or a view of the wrong type, throws during binding with a message
   * naming the field or method the view was meant for.
   */
  @UiThread
  public DeviceSetUpInfoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.return_back, "field 'mReturnBack' and method 'click'");
    target.mReturnBack = Utils.castView(view, R.id.return_back, "field 'mReturnBack'", ImageView.class);
    returnBackView = view;
    // Each listener forwards the tapped view to click, which switches on its id. The debouncing
    // listener drops repeated taps that arrive before it re-enables itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    target.mAppBar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'mAppBar'", AppBarLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTvDevDidNum = Utils.findRequiredViewAsType(source, R.id.tv_dev_did_num, "field 'mTvDevDidNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_dev_nickName, "field 'mTvDevNickName' and method 'click'");
    target.mTvDevNickName = Utils.castView(view, R.id.tv_dev_nickName, "field 'mTvDevNickName'", TextView.class);
    nickNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.upgrade_dev_FWVER, "field 'mUpgradeDevFWVER' and method 'click'");
    target.mUpgradeDevFWVER = Utils.castView(view, R.id.upgrade_dev_FWVER, "field 'mUpgradeDevFWVER'", TextView.class);
    upgradeFwverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    target.mTvDevFWVER = Utils.findRequiredViewAsType(source, R.id.tv_dev_FWVER, "field 'mTvDevFWVER'", TextView.class);
    target.mNewDevFWVER = Utils.findRequiredViewAsType(source, R.id.new_dev_FWVER, "field 'mNewDevFWVER'", TextView.class);
    view = Utils.findRequiredView(source, R.id.upgrade_time_zone, "field 'mUpgradeTimeZone' and method 'click'");
    target.mUpgradeTimeZone = Utils.castView(view, R.id.upgrade_time_zone, "field 'mUpgradeTimeZone'", TextView.class);
    upgradeTimeZoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    target.mTvTimeZone = Utils.findRequiredViewAsType(source, R.id.tv_time_zone, "field 'mTvTimeZone'", TextView.class);
    target.mNewTimeZone = Utils.findRequiredViewAsType(source, R.id.new_time_zone, "field 'mNewTimeZone'", TextView.class);
    target.mTvDevInfo = Utils.findRequiredViewAsType(source, R.id.tv_dev_info, "field 'mTvDevInfo'", TextView.class);
    // This view has no field on the activity. It is only looked up and given a listener, so
    // unbind() has no field to clear for it, only the listener.
    view = Utils.findRequiredView(source, R.id.text_dev_nickName, "method 'click'");
    textDevNickNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mReturnBack = null;
    target.mToolbarTitle = null;
    target.mAppBar = null;
    target.mToolbar = null;
    target.mTvDevDidNum = null;
    target.mTvDevNickName = null;
    target.mUpgradeDevFWVER = null;
    target.mTvDevFWVER = null;
    target.mNewDevFWVER = null;
    target.mUpgradeTimeZone = null;
    target.mTvTimeZone = null;
    target.mNewTimeZone = null;
    target.mTvDevInfo = null;

    // The listeners capture the target, so they are removed here to release the activity along
    // with the views.
    returnBackView.setOnClickListener(null);
    returnBackView = null;
    nickNameView.setOnClickListener(null);
    nickNameView = null;
    upgradeFwverView.setOnClickListener(null);
    upgradeFwverView = null;
    upgradeTimeZoneView.setOnClickListener(null);
    upgradeTimeZoneView = null;
    textDevNickNameView.setOnClickListener(null);
    textDevNickNameView = null;

    this.target = null;
  }
}
