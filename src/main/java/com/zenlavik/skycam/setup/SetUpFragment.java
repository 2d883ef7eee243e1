/*
 * Mirrors four stored flags onto switches when the view is set up and writes each flip straight
 * back under the same key; nothing is cached here, and the keys must match those the readers use.
 */
package com.zenlavik.skycam.setup;

import android.widget.Switch;

import butterknife.BindView;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.base.BaseFragment;
import com.zenlavik.skycam.utils.PreferenceUtils;

/**
 * The drawer's settings page: one switch for each reminder flag that the push and live-view code
 * read (a notification for each push, ringing, vibration, a warning before video on mobile data).
 */
public class SetUpFragment extends BaseFragment {
    /**
     * Package-private, since Butter Knife's binding assigns these fields directly.
     */
    @BindView(R.id.setup_push_message)
    Switch mPushMessage;
    @BindView(R.id.setup_voice_remind)
    Switch mVoiceRemind;
    @BindView(R.id.setup_vibration_remind)
    Switch mVibrationRemind;
    @BindView(R.id.setup_mobile_network_remind)
    Switch mMobileNetworkRemind;

    @Override
    protected int getLayoutId() {
        // The layout must hold the four switch ids bound below.
        return R.layout.fragment_setup;
    }

    @Override
    protected void initData() {
        // A flag never written reads as true, so on a fresh install all four switches start on; if
        // the listeners are already attached, each setChecked writes back the value just read,
        // changing nothing.
        mPushMessage.setChecked(PreferenceUtils.getBoolean("push_message"));
        mVoiceRemind.setChecked(PreferenceUtils.getBoolean("voice_remind"));
        mVibrationRemind.setChecked(PreferenceUtils.getBoolean("vibration_remind"));
        mMobileNetworkRemind.setChecked(PreferenceUtils.getBoolean("mobile_network_remind"));
    }

    @Override
    protected void initViews() {
        // Each change is stored at once; the readers look the flag up each time they need it.
        mPushMessage.setOnCheckedChangeListener((button, checked) -> PreferenceUtils.putBoolean("push_message", checked));
        mVoiceRemind.setOnCheckedChangeListener((button, checked) -> PreferenceUtils.putBoolean("voice_remind", checked));
        mVibrationRemind.setOnCheckedChangeListener((button, checked) -> PreferenceUtils.putBoolean("vibration_remind", checked));
        mMobileNetworkRemind.setOnCheckedChangeListener((button, checked) -> PreferenceUtils.putBoolean("mobile_network_remind", checked));
    }

    @Override
    protected void release() {
        // Nothing is held beyond the bound views, which BaseFragment unbinds.
    }
}
