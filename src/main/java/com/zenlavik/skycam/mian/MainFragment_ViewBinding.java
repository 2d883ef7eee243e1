/*
 * Binds the four views MainFragment needs by id into its fields and clears them again on unbind.
 * The constructor fills the fields from the given root view. unbind nulls them and drops the
 * target, so a second unbind throws IllegalStateException.
 */
package com.zenlavik.skycam.mian;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlavik.skycam.R;

public class MainFragment_ViewBinding<T extends MainFragment> implements Unbinder {
  protected T target;

  @UiThread
  public MainFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type, naming the field in the message.
    target.mRvDeviceList = Utils.findRequiredViewAsType(source, R.id.rv_device_list, "field 'mRvDeviceList'", RecyclerView.class);
    target.mMainNoData = Utils.findRequiredViewAsType(source, R.id.main_no_data, "field 'mMainNoData'", TextView.class);
    target.mMainAddDevice = Utils.findRequiredViewAsType(source, R.id.main_add_device, "field 'mMainAddDevice'", Button.class);
    target.mMainContent = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'mMainContent'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice: the target is nulled at the end, so a repeated call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRvDeviceList = null;
    target.mMainNoData = null;
    target.mMainAddDevice = null;
    target.mMainContent = null;

    this.target = null;
  }
}
