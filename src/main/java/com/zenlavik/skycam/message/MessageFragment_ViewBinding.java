/*
 * Looks up the three views the fragment's fields need by id in the inflated layout and fails if
 * one is missing or has the wrong type. Unbinding clears those fields again.
 */
package com.zenlavik.skycam.message;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlavik.skycam.R;

public class MessageFragment_ViewBinding<T extends MessageFragment> implements Unbinder {
  protected T target;

  @UiThread
  public MessageFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is cast to the field's type; the quoted field name appears in the error when a
    // view is missing.
    target.mMessageList = Utils.findRequiredViewAsType(source, R.id.message_list, "field 'mMessageList'", RecyclerView.class);
    target.mMessageSwipe = Utils.findRequiredViewAsType(source, R.id.message_swipe, "field 'mMessageSwipe'", SwipeRefreshLayout.class);
    target.mMessageNoData = Utils.findRequiredViewAsType(source, R.id.message_no_data, "field 'mMessageNoData'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind may run once per binding; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mMessageList = null;
    target.mMessageSwipe = null;
    target.mMessageNoData = null;

    this.target = null;
  }
}
