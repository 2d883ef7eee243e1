/*
 * Binds the views of the ConfigActivity_2 layout to the activity's fields and sends taps on the
 * back arrow, the config_2 button and the tips text to its single onClick method. The constructor
 * looks up each view by id under the given root view. unbind later clears those fields and click
 * listeners. It must run after the constructor, only once, and on the UI thread.
 */
package com.zenlavik.skycam.mian.config;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlavik.skycam.R;

public class ConfigActivity_2_ViewBinding<T extends ConfigActivity_2> implements Unbinder {
  /**
   * The activity whose fields are filled. unbind sets it to null, which is how a second unbind
   * call is detected.
   */
  protected T target;

  /**
   * Each clickable view is kept here so unbind can remove its listener after the target's fields
   * are cleared.
   */
  private View returnBackView;

  private View config2BtnView;

  private View config2TipsView;

  @UiThread
  public ConfigActivity_2_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException if the layout has no view with this id, and
    // the error names this field and method. A missing id therefore fails at bind time rather than
    // as a later null.
    view = Utils.findRequiredView(source, R.id.return_back, "field 'mReturnBack' and method 'onClick'");
    target.mReturnBack = Utils.castView(view, R.id.return_back, "field 'mReturnBack'", ImageView.class);
    returnBackView = view;
    // The debouncing listener drops further taps on any debounced view until the main thread has
    // handled the first one, so a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.config_2_btn, "field 'mConfig2Btn' and method 'onClick'");
    target.mConfig2Btn = Utils.castView(view, R.id.config_2_btn, "field 'mConfig2Btn'", Button.class);
    config2BtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mConfigImg21 = Utils.findRequiredViewAsType(source, R.id.config_img_2_1, "field 'mConfigImg21'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.config_2_tips, "field 'mConfig2Tips' and method 'onClick'");
    target.mConfig2Tips = Utils.castView(view, R.id.config_2_tips, "field 'mConfig2Tips'", TextView.class);
    config2TipsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mConfig2Status = Utils.findRequiredViewAsType(source, R.id.config_2_status, "field 'mConfig2Status'", TextView.class);
    target.mConfigTextTop = Utils.findRequiredViewAsType(source, R.id.config_text_top, "field 'mConfigTextTop'", TextView.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.config_2_container, "field 'mContainer'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call, or a call after the target was cleared, fails here instead of touching null
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mReturnBack = null;
    target.mToolbar = null;
    target.mConfig2Btn = null;
    target.mConfigImg21 = null;
    target.mConfig2Tips = null;
    target.mConfig2Status = null;
    target.mConfigTextTop = null;
    target.mContainer = null;

    // Removing the listeners drops the anonymous classes' hold on target, so the views no longer
    // keep the activity reachable.
    returnBackView.setOnClickListener(null);
    returnBackView = null;
    config2BtnView.setOnClickListener(null);
    config2BtnView = null;
    config2TipsView.setOnClickListener(null);
    config2TipsView = null;

    this.target = null;
  }
}
