/*
 * Wires the views of DeviceSetUpActivity's layout into the activity's fields and routes taps on
 * seven of them to its click(View) method. The constructor looks each view up by id in the given
 * source view and casts it to the field's type. For each clickable view it also keeps a private
 * reference, so unbind() can later detach that view's listener. The activity must expose every
 * field assigned here and a click method. unbind() reverses the work exactly once: it nulls the
 * fields, detaches the listeners and drops the target.
 */
package com.zenlavik.skycam.mian.live.setup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlavik.skycam.R;

/**
 * The class is generic on the target so that a subclass of DeviceSetUpActivity can be bound by the
 * same code. target is the only link back to the activity, and it also marks whether unbind() has
 * already run.
 */
public class DeviceSetUpActivity_ViewBinding<T extends DeviceSetUpActivity> implements Unbinder {
  protected T target;

  /**
   * Each of the seven private View fields keeps a clickable view only so that unbind() can remove
   * its listener after the activity's own fields have been nulled.
   */
  private View returnBackView;

  private View pirSensitivityView;

  private View intercomVolumeView;

  private View formatSdcardView;

  private View productInfoView;

  private View sdCardRecView;

  private View ringVolumeView;

  /**
   * Must run on the UI thread. Every lookup uses a findRequired or castView call, which throws
   * with the quoted field description when the id is missing from source or the view has the wrong
   * type. A layout change therefore fails here, at bind time, rather than later with a null field.
   */
  @UiThread
  public DeviceSetUpActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Clickable views are found as a plain View first and then cast for the field, so one object
    // receives both the field assignment and the listener.
    view = Utils.findRequiredView(source, R.id.return_back, "field 'mReturnBack' and method 'click'");
    target.mReturnBack = Utils.castView(view, R.id.return_back, "field 'mReturnBack'", ImageView.class);
    returnBackView = view;
    // DebouncingOnClickListener drops further clicks that arrive before it re-enables itself, so a
    // quick double tap calls click only once. Every listener forwards the tapped view, and click
    // tells the views apart by their id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    target.mAppBar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'mAppBar'", AppBarLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mSwitchSetupDtimOn = Utils.findRequiredViewAsType(source, R.id.switch_setup_dtimOn, "field 'mSwitchSetupDtimOn'", Switch.class);
    target.mSwitchSetupLed = Utils.findRequiredViewAsType(source, R.id.switch_setup_led, "field 'mSwitchSetupLed'", Switch.class);
    target.mSwitchLightSensitivity = Utils.findRequiredViewAsType(source, R.id.switch_light_sensitivity, "field 'mSwitchLightSensitivity'", Switch.class);
    view = Utils.findRequiredView(source, R.id.text_pir_sensitivity, "field 'mTextPirSensitivity' and method 'click'");
    target.mTextPirSensitivity = Utils.castView(view, R.id.text_pir_sensitivity, "field 'mTextPirSensitivity'", TextView.class);
    pirSensitivityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_intercom_volume, "field 'mTextIntercomVolume' and method 'click'");
    target.mTextIntercomVolume = Utils.castView(view, R.id.text_intercom_volume, "field 'mTextIntercomVolume'", TextView.class);
    intercomVolumeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    target.mTvSdTotal = Utils.findRequiredViewAsType(source, R.id.tv_sdTotal, "field 'mTvSdTotal'", TextView.class);
    target.mTvSdUser = Utils.findRequiredViewAsType(source, R.id.tv_sdUser, "field 'mTvSdUser'", TextView.class);
    view = Utils.findRequiredView(source, R.id.text_format_sdcard, "field 'mTextFormatSdcard' and method 'click'");
    target.mTextFormatSdcard = Utils.castView(view, R.id.text_format_sdcard, "field 'mTextFormatSdcard'", TextView.class);
    formatSdcardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_product_info, "field 'mTextProductInfo' and method 'click'");
    target.mTextProductInfo = Utils.castView(view, R.id.text_product_info, "field 'mTextProductInfo'", TextView.class);
    productInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_sdcard_rec, "field 'mTextSdCardRec' and method 'click'");
    target.mTextSdCardRec = Utils.castView(view, R.id.text_sdcard_rec, "field 'mTextSdCardRec'", TextView.class);
    sdCardRecView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    target.mDevNewInfo = Utils.findRequiredViewAsType(source, R.id.dev_new_info, "field 'mDevNewInfo'", TextView.class);
    target.mImgFormatSdcardRight = Utils.findRequiredViewAsType(source, R.id.img_format_sdcard_right, "field 'mImgFormatSdcardRight'", ImageView.class);
    target.mSdcardText = Utils.findRequiredViewAsType(source, R.id.sdcard_text, "field 'mSdcardText'", TextView.class);
    // mLine22 is kept as a plain View, so no cast or type check is applied to it.
    target.mLine22 = Utils.findRequiredView(source, R.id.line_2_2, "field 'mLine22'");
    target.mImgRingVolume = Utils.findRequiredViewAsType(source, R.id.img_ring_volume, "field 'mImgRingVolume'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.text_ring_volume, "field 'mTextRingVolume' and method 'click'");
    target.mTextRingVolume = Utils.castView(view, R.id.text_ring_volume, "field 'mTextRingVolume'", TextView.class);
    ringVolumeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
  }

  /**
   * Calling unbind a second time throws IllegalStateException, because the last step below nulls
   * target.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mReturnBack = null;
    target.mToolbarTitle = null;
    target.mAppBar = null;
    target.mToolbar = null;
    target.mSwitchSetupDtimOn = null;
    target.mSwitchSetupLed = null;
    target.mSwitchLightSensitivity = null;
    target.mTextPirSensitivity = null;
    target.mTextIntercomVolume = null;
    target.mTvSdTotal = null;
    target.mTvSdUser = null;
    target.mTextFormatSdcard = null;
    target.mTextProductInfo = null;
    target.mTextSdCardRec = null;
    target.mDevNewInfo = null;
    target.mImgFormatSdcardRight = null;
    target.mSdcardText = null;
    target.mLine22 = null;
    target.mImgRingVolume = null;
    target.mTextRingVolume = null;

    // The anonymous listeners capture the final target parameter, so they still reference the
    // activity. They are detached through the private references here, which releases the activity
    // from the views.
    returnBackView.setOnClickListener(null);
    returnBackView = null;
    pirSensitivityView.setOnClickListener(null);
    pirSensitivityView = null;
    intercomVolumeView.setOnClickListener(null);
    intercomVolumeView = null;
    formatSdcardView.setOnClickListener(null);
    formatSdcardView = null;
    productInfoView.setOnClickListener(null);
    productInfoView = null;
    sdCardRecView.setOnClickListener(null);
    sdCardRecView = null;
    ringVolumeView.setOnClickListener(null);
    ringVolumeView = null;

    // Cleared last so that the null check at the top catches any later call.
    this.target = null;
  }
}
