/*
 * Connects SetUpFragment's four switch fields to the views with matching ids in the given root,
 * and clears them again on unbind.
 */
package com.zenlavik.skycam.setup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlavik.skycam.R;

public class SetUpFragment_ViewBinding<T extends SetUpFragment> implements Unbinder {
  protected T target;

  @UiThread
  public SetUpFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails with an exception if the id is missing or the view isn't a Switch; the
    // quoted name only labels that message.
    target.mPushMessage = Utils.findRequiredViewAsType(source, R.id.setup_push_message, "field 'mPushMessage'", Switch.class);
    target.mVoiceRemind = Utils.findRequiredViewAsType(source, R.id.setup_voice_remind, "field 'mVoiceRemind'", Switch.class);
    target.mVibrationRemind = Utils.findRequiredViewAsType(source, R.id.setup_vibration_remind, "field 'mVibrationRemind'", Switch.class);
    target.mMobileNetworkRemind = Utils.findRequiredViewAsType(source, R.id.setup_mobile_network_remind, "field 'mMobileNetworkRemind'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPushMessage = null;
    target.mVoiceRemind = null;
    target.mVibrationRemind = null;
    target.mMobileNetworkRemind = null;

    this.target = null;
  }
}
