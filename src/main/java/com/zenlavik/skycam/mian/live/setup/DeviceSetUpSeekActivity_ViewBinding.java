/*
 * Connects DeviceSetUpSeekActivity's ten view fields to views in the given source. Taps on
 * return_back go through a debouncing listener to target.Click. unbind reverses both steps and may
 * run only once. Each required lookup throws when its id is missing or has the wrong type, so the
 * source must already hold the activity's layout with the title, value and description texts, both
 * icons and the SeekBar. Fields are nulled before the listener is removed, but both happen in the
 * one unbind call.
 */
package com.zenlavik.skycam.mian.live.setup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlavik.skycam.R;

public class DeviceSetUpSeekActivity_ViewBinding<T extends DeviceSetUpSeekActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the click listener after target's fields are cleared.
   */
  private View returnBackView;

  @UiThread
  public DeviceSetUpSeekActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The same view supplies both the mReturnBack field and the click handler.
    view = Utils.findRequiredView(source, R.id.return_back, "field 'mReturnBack' and method 'Click'");
    target.mReturnBack = Utils.castView(view, R.id.return_back, "field 'mReturnBack'", ImageView.class);
    returnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.Click(clicked);
      }
    });
    // From here on each lookup only assigns a field; none of these views get listeners here, and
    // the SeekBar listener is attached by the activity itself.
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    target.mAppBar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'mAppBar'", AppBarLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTvSubTitle = Utils.findRequiredViewAsType(source, R.id.tv_sub_title, "field 'mTvSubTitle'", TextView.class);
    target.mVaule = Utils.findRequiredViewAsType(source, R.id.vaule, "field 'mVaule'", TextView.class);
    target.mSeekRight = Utils.findRequiredViewAsType(source, R.id.seek_right, "field 'mSeekRight'", ImageView.class);
    target.mSeekLeft = Utils.findRequiredViewAsType(source, R.id.seek_left, "field 'mSeekLeft'", ImageView.class);
    target.mVauleDescription = Utils.findRequiredViewAsType(source, R.id.vaule_description, "field 'mVauleDescription'", TextView.class);
    // A layout whose dev_setup_seek view is not a SeekBar fails here, before the activity can
    // attach its seek listener.
    target.mDevSetupSeek = Utils.findRequiredViewAsType(source, R.id.dev_setup_seek, "field 'mDevSetupSeek'", SeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here instead of silently touching null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so any later unbind hits the check above.
    this.target = null;

    // Nulling the fields lets the activity's views be collected once unbinding is done.
    target.mReturnBack = null;
    target.mToolbarTitle = null;
    target.mAppBar = null;
    target.mToolbar = null;
    target.mTvSubTitle = null;
    target.mVaule = null;
    target.mSeekRight = null;
    target.mSeekLeft = null;
    target.mVauleDescription = null;
    target.mDevSetupSeek = null;

    // Detaching the listener drops the view's reference to the activity held by the anonymous
    // listener.
    returnBackView.setOnClickListener(null);
    returnBackView = null;
  }
}
