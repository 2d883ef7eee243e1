/*
 * Connects CloudVideoActivity's view fields to the views in its layout and routes three buttons to
 * its click method. The constructor looks up each id in the source view, checks it against the
 * field's type and assigns it on the target. The return, drop-down and recorder views also get a
 * listener that passes the tapped view to target.click. unbind must follow the constructor exactly
 * once: it nulls every field it set, detaches the three listeners and clears the target, and a
 * second call throws IllegalStateException.
 */
package com.zenlavik.skycam.mian.live;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.mian.live.cloud.CloudPlayer;

public class CloudVideoActivity_ViewBinding<T extends CloudVideoActivity> implements Unbinder {
  protected T target;

  /**
   * The three clickable views are kept here so unbind can remove their listeners after the
   * target's fields are cleared.
   */
  private View viewReturnBack;

  private View viewBtnDrop;

  private View viewCloudRecoder;

  @UiThread
  public CloudVideoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description names the field and the method, so a missing id in the layout produces an
    // error that says which binding failed.
    view = Utils.findRequiredView(source, R.id.return_back, "field 'mReturnBack' and method 'click'");
    target.mReturnBack = Utils.castView(view, R.id.return_back, "field 'mReturnBack'", ImageView.class);
    viewReturnBack = view;
    // The anonymous listener captures the final target, so this view keeps the activity reachable
    // until unbind removes the listener. The debouncing base class drops a second click that
    // arrives before the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    // Views without a click handler use findRequiredViewAsType, which does the lookup and the type
    // check in one step and keeps no separate reference.
    target.mDeviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'mDeviceName'", TextView.class);
    target.mAppBar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'mAppBar'", AppBarLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mCloudNoData = Utils.findRequiredViewAsType(source, R.id.cloud_no_data, "field 'mCloudNoData'", ImageView.class);
    target.mCloundNoDataText = Utils.findRequiredViewAsType(source, R.id.clound_no_data_text, "field 'mCloundNoDataText'", TextView.class);
    target.mFileDate = Utils.findRequiredViewAsType(source, R.id.file_date, "field 'mFileDate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_drop, "field 'mBtnDrop' and method 'click'");
    target.mBtnDrop = Utils.castView(view, R.id.btn_drop, "field 'mBtnDrop'", RelativeLayout.class);
    viewBtnDrop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    target.mCloudRecyclerview = Utils.findRequiredViewAsType(source, R.id.cloud_recyclerview, "field 'mCloudRecyclerview'", RecyclerView.class);
    target.mFolderRecyclerview = Utils.findRequiredViewAsType(source, R.id.folder_recyclerView, "field 'mFolderRecyclerview'", RecyclerView.class);
    // The mask is bound as a plain View, so no cast check is made on it.
    target.mMask = Utils.findRequiredView(source, R.id.mask, "field 'mMask'");
    target.mCloudContent = Utils.findRequiredViewAsType(source, R.id.cloud_content, "field 'mCloudContent'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.cloud_recoder, "field 'mCloudRecoder' and method 'click'");
    target.mCloudRecoder = Utils.castView(view, R.id.cloud_recoder, "field 'mCloudRecoder'", TextView.class);
    viewCloudRecoder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    target.mCloudPlayer = Utils.findRequiredViewAsType(source, R.id.cloud_player, "field 'mCloudPlayer'", CloudPlayer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Reading the target into a local and checking it for null makes a repeated unbind fail at
    // once instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mReturnBack = null;
    target.mDeviceName = null;
    target.mAppBar = null;
    target.mToolbar = null;
    target.mCloudNoData = null;
    target.mCloundNoDataText = null;
    target.mFileDate = null;
    target.mBtnDrop = null;
    target.mCloudRecyclerview = null;
    target.mFolderRecyclerview = null;
    target.mMask = null;
    target.mCloudContent = null;
    target.mCloudRecoder = null;
    target.mCloudPlayer = null;

    // Clearing each listener drops the activity reference captured by the anonymous class. The
    // kept view is then released as well.
    viewReturnBack.setOnClickListener(null);
    viewReturnBack = null;
    viewBtnDrop.setOnClickListener(null);
    viewBtnDrop = null;
    viewCloudRecoder.setOnClickListener(null);
    viewCloudRecoder = null;
    // Nulling the target last marks this binding as cleared for the check above.
    this.target = null;
  }
}
