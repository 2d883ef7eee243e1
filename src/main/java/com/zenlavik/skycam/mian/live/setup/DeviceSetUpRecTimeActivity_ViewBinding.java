/*
 * Connects DeviceSetUpRecTimeActivity's four view fields to views in the given source. Taps on
 * return_back go through a debouncing listener to target.Click. unbind reverses both steps and may
 * run only once. Each required lookup throws when its id is missing or of the wrong type, so the
 * source must already hold the activity's layout.
 */
package com.zenlavik.skycam.mian.live.setup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlavik.skycam.R;

public class DeviceSetUpRecTimeActivity_ViewBinding<T extends DeviceSetUpRecTimeActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the click listener it installed.
   */
  private View returnBackView;

  @UiThread
  public DeviceSetUpRecTimeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mAppBar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'mAppBar'", AppBarLayout.class);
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
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here instead of silently touching null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so any later unbind hits the check above.
    this.target = null;

    target.mAppBar = null;
    target.mReturnBack = null;
    target.mToolbar = null;
    target.mRecyclerView = null;

    // Detaching the listener drops the view's reference to the activity held by the anonymous
    // listener.
    returnBackView.setOnClickListener(null);
    returnBackView = null;
  }
}
