/*
 * Connects LivePlayerActivity's twenty view fields to the views in its layout and sends eleven
 * buttons' taps to its single click method. The constructor resolves each id against the source
 * view, checks it against the field's type and stores it on the target. Each clickable view also
 * gets a debouncing listener that forwards the tapped view to target.click, so that one method
 * receives every button's taps and has only the view to tell them apart. unbind reverses all of
 * this once: it nulls the twenty fields, detaches the eleven listeners and drops the target, and
 * calling it again throws IllegalStateException.
 */
package com.zenlavik.skycam.mian.live;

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
import com.zenlavik.skycam.mian.live.player.PlayerPanel;

public class LivePlayerActivity_ViewBinding<T extends LivePlayerActivity> implements Unbinder {
  /**
   * Held until unbind. Its null state is what marks the binding as already cleared.
   */
  protected T target;

  /**
   * There is one kept reference per clickable view, eleven in all. unbind needs each of them to
   * detach the listener set here.
   */
  private View viewReturnBack;

  private View viewVideoAudio;

  private View viewVideoSwitch;

  private View viewVideoScale;

  private View viewVideoHistroy;

  private View viewDeviceSet;

  private View viewIvRec;

  private View viewVideoScene;

  private View viewShare;

  private View viewIvSnap;

  private View viewIvTalk;

  @UiThread
  public LivePlayerActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // The local is reused for every clickable lookup, so the same object can be cast into the
    // field, kept, and given a listener.
    View view;
    // If return_back is missing from the source layout, the lookup fails with a message naming
    // mReturnBack and click.
    view = Utils.findRequiredView(source, R.id.return_back, "field 'mReturnBack' and method 'click'");
    target.mReturnBack = Utils.castView(view, R.id.return_back, "field 'mReturnBack'", ImageView.class);
    viewReturnBack = view;
    // The anonymous listener captures the final target, so the view keeps the activity reachable
    // until unbind removes it. Quick repeat taps that arrive before the previous one is handled
    // are dropped by the debouncing base class.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    // Views without a click handler use findRequiredViewAsType, which combines the lookup and the
    // type check and keeps no separate reference.
    target.mAppBar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'mAppBar'", AppBarLayout.class);
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.device_set, "field 'mDeviceSet' and method 'click'");
    target.mDeviceSet = Utils.castView(view, R.id.device_set, "field 'mDeviceSet'", ImageView.class);
    viewDeviceSet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    target.mRedPoint = Utils.findRequiredViewAsType(source, R.id.red_point, "field 'mRedPoint'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.share, "field 'mShare' and method 'click'");
    target.mShare = Utils.castView(view, R.id.share, "field 'mShare'", ImageView.class);
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mLiveRemind = Utils.findRequiredViewAsType(source, R.id.live_remind, "field 'mLiveRemind'", TextView.class);
    // The snap, talk and record buttons are wired the same way. Each listener passes the view
    // itself, not just its id, to click.
    view = Utils.findRequiredView(source, R.id.iv_snap, "field 'mIvSnap' and method 'click'");
    target.mIvSnap = Utils.castView(view, R.id.iv_snap, "field 'mIvSnap'", ImageView.class);
    viewIvSnap = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_talk, "field 'mIvTalk' and method 'click'");
    target.mIvTalk = Utils.castView(view, R.id.iv_talk, "field 'mIvTalk'", ImageView.class);
    viewIvTalk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_rec, "field 'mIvRec' and method 'click'");
    target.mIvRec = Utils.castView(view, R.id.iv_rec, "field 'mIvRec'", ImageView.class);
    viewIvRec = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    // The scale, scene, video_histroy, audio and switch controls follow the same pattern, and each
    // keeps its own view for unbind.
    view = Utils.findRequiredView(source, R.id.video_scale, "field 'mVideoScale' and method 'click'");
    target.mVideoScale = Utils.castView(view, R.id.video_scale, "field 'mVideoScale'", ImageView.class);
    viewVideoScale = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_scene, "field 'mVideoScene' and method 'click'");
    target.mVideoScene = Utils.castView(view, R.id.video_scene, "field 'mVideoScene'", ImageView.class);
    viewVideoScene = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_histroy, "field 'mVideoHistroy' and method 'click'");
    target.mVideoHistroy = Utils.castView(view, R.id.video_histroy, "field 'mVideoHistroy'", ImageView.class);
    viewVideoHistroy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_audio, "field 'mVideoAudio' and method 'click'");
    target.mVideoAudio = Utils.castView(view, R.id.video_audio, "field 'mVideoAudio'", ImageView.class);
    viewVideoAudio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_switch, "field 'mVideoSwitch' and method 'click'");
    target.mVideoSwitch = Utils.castView(view, R.id.video_switch, "field 'mVideoSwitch'", ImageView.class);
    viewVideoSwitch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    // PlayerPanel is a project view type. A layout that puts a different class at player_panel
    // fails at this cast check instead of later in the activity.
    target.mPlayerPanel = Utils.findRequiredViewAsType(source, R.id.player_panel, "field 'mPlayerPanel'", PlayerPanel.class);
    target.mPlayerLoadingImg = Utils.findRequiredViewAsType(source, R.id.player_loading_img, "field 'mPlayerLoadingImg'", ImageView.class);
    target.mIvSnapPhoto = Utils.findRequiredViewAsType(source, R.id.iv_snap_photo, "field 'mIvSnapPhoto'", ImageView.class);
    target.mLowPowerStatus = Utils.findRequiredViewAsType(source, R.id.low_power_status, "field 'mLowPowerStatus'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throwing instead of returning makes a double unbind visible at the point it happens.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields lets the activity drop its views after unbinding. The order here follows
    // the fields, not the constructor.
    target.mReturnBack = null;
    target.mAppBar = null;
    target.mToolbarTitle = null;
    target.mDeviceSet = null;
    target.mRedPoint = null;
    target.mShare = null;
    target.mToolbar = null;
    target.mLiveRemind = null;
    target.mIvSnap = null;
    target.mIvTalk = null;
    target.mIvRec = null;
    target.mVideoScale = null;
    target.mVideoScene = null;
    target.mVideoHistroy = null;
    target.mVideoAudio = null;
    target.mVideoSwitch = null;
    target.mPlayerPanel = null;
    target.mPlayerLoadingImg = null;
    target.mIvSnapPhoto = null;
    target.mLowPowerStatus = null;

    // Each setOnClickListener(null) removes the anonymous listener and with it the captured
    // activity reference. The kept view is then released.
    viewReturnBack.setOnClickListener(null);
    viewReturnBack = null;
    viewDeviceSet.setOnClickListener(null);
    viewDeviceSet = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewIvSnap.setOnClickListener(null);
    viewIvSnap = null;
    viewIvTalk.setOnClickListener(null);
    viewIvTalk = null;
    viewIvRec.setOnClickListener(null);
    viewIvRec = null;
    viewVideoScale.setOnClickListener(null);
    viewVideoScale = null;
    viewVideoScene.setOnClickListener(null);
    viewVideoScene = null;
    viewVideoHistroy.setOnClickListener(null);
    viewVideoHistroy = null;
    viewVideoAudio.setOnClickListener(null);
    viewVideoAudio = null;
    viewVideoSwitch.setOnClickListener(null);
    viewVideoSwitch = null;
    // Nulling the target last makes the next unbind call hit the IllegalStateException above.
    this.target = null;
  }
}
