/*
 * Edits one numeric device setting with a SeekBar, chosen by the int "type" extra. Type 0 is PIR
 * sensitivity on four levels with text labels; type 2 is ring volume; values other than 0, 1 and 2
 * edit intercom volume, with volumes on 0 to 10. While the thumb moves the value label follows it.
 * On release the value goes to App.doorBell.setConfig and is stored in the Device only on success;
 * otherwise the bar snaps back to the stored value. The Device is always returned with result code
 * 2. Lifecycle handling matches the recording-time screen: leaving without finishing disconnects
 * the doorbell, and returning closes this screen and the one under key 5.
 */
package com.zenlavik.skycam.mian.live.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.base.BaseActivity;
import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.common.App;
import com.zenlavik.skycam.utils.ActivityStack;
import com.zenlavik.skycam.utils.Logger;
import com.bellaLio.DoorBell;

import java.util.Locale;

public class DeviceSetUpSeekActivity extends BaseActivity {

    @BindView(R.id.return_back)
    ImageView mReturnBack;

    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;

    @BindView(R.id.appbar)
    AppBarLayout mAppBar;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.tv_sub_title)
    TextView mTvSubTitle;

    @BindView(R.id.vaule)
    TextView mVaule;

    @BindView(R.id.seek_right)
    ImageView mSeekRight;

    @BindView(R.id.seek_left)
    ImageView mSeekLeft;

    @BindView(R.id.vaule_description)
    TextView mVauleDescription;

    @BindView(R.id.dev_setup_seek)
    SeekBar mDevSetupSeek;

    /**
     * Edited Device; put into the result Intent on every exit path.
     */
    private Device device;
    /**
     * Chooses which setting this screen edits; it defaults to 0 (PIR) when the intent has no
     * "type" extra.
     */
    private int type;
    /**
     * Set in onStop when hidden without finishing; read in onStart to close the screen.
     */
    private boolean inBackground;
    /**
     * Set by finish so onStop can tell a normal close from going to the background.
     */
    private boolean finishing;

    @OnClick({R.id.return_back})
    public void Click(View view) {
        switch (view.getId()) {
            case R.id.return_back:
                // Blocks further taps once closing has started.
                mReturnBack.setClickable(false);
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_setup_seek;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("DEVICE", device);
        // Saved with the Device so a recreated screen edits the same setting.
        outState.putInt("mType", type);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setupToolbar(mToolbar);
        // device is assigned only in this method, so it is null on entry and saved state wins
        // whenever a bundle exists.
        if (savedInstanceState != null && device == null) {
            device = (Device) savedInstanceState.getSerializable("DEVICE");
            type = savedInstanceState.getInt("mType");
        } else {
            device = (Device) getIntent().getSerializableExtra("DEVICE");
            type = getIntent().getIntExtra("type", 0);
        }
        // For PIR the bar position is the level itself, so stored level 2 shows progress 2 and the
        // middle label.
        if (type == 0) {//PIR
            int level = device.getPir();
            mToolbarTitle.setText(R.string.dev_setup_pir_sensitivity);
            mTvSubTitle.setText(R.string.dev_setup_pir_sensitivity);
            mVaule.setText(getPirLevelText(level));
            // A maximum of 3 gives four positions, one per label in getPirLevelText.
            mDevSetupSeek.setMax(3);
            mDevSetupSeek.setProgress(level);
            mSeekRight.setBackground(this.getResources().getDrawable(R.drawable.set_pir_big));
            mSeekLeft.setBackground(this.getResources().getDrawable(R.drawable.set_pir));
            // Only the PIR branch shows the description line, which getPirLevelText fills.
            mVauleDescription.setVisibility(View.VISIBLE);
        } else if (type == 1) {
            ;
        } else {
            if (type == 2) {//鈴聲
                mToolbarTitle.setText(R.string.dev_setup_ring_volume);
                mTvSubTitle.setText(R.string.dev_setup_ring_volume);
                mVaule.setText(String.format(Locale.getDefault(), "%d", device.getRingVolume()));
                // Volume progress maps one-to-one to the value sent to the doorbell, from 0 to 10.
                mDevSetupSeek.setMax(10);
                mDevSetupSeek.setProgress(device.getRingVolume());
                mSeekRight.setBackground(this.getResources().getDrawable(R.drawable.set_voice));
                mSeekLeft.setBackground(this.getResources().getDrawable(R.drawable.set_voice_small));
            } else {//對講
                mToolbarTitle.setText(R.string.dev_setup_intercom_volume);
                mTvSubTitle.setText(R.string.dev_setup_intercom_volume);
                mVaule.setText(String.format(Locale.getDefault(), "%d", device.getIntercomVolume()));
                mDevSetupSeek.setMax(10);
                mDevSetupSeek.setProgress(device.getIntercomVolume());
                mSeekRight.setBackground(this.getResources().getDrawable(R.drawable.set_voice));
                mSeekLeft.setBackground(this.getResources().getDrawable(R.drawable.set_voice_small));
            }
        }
        // Attached after the initial setProgress calls, so the first display does not trigger it.
        mDevSetupSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also runs for the setProgress reset after a failed write, which keeps the label
                // in step with the bar.
                if (type == 0)
                    mVaule.setText(getPirLevelText(progress));
                else if (type == 1)
                    mVaule.setText(String.format(Locale.getDefault(), "%d", progress));
                else if (type == 2)
                    mVaule.setText(String.format(Locale.getDefault(), "%d", progress));
                else
                    mVaule.setText(String.format(Locale.getDefault(), "%d", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Writes happen only when the finger lifts, so one drag makes a single setConfig call
            // rather than one per step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Logger.log("DeviceSetUpSeekActivity", "seek progress : " + seekBar.getProgress());
                // Only a true result from setConfig keeps the new position; anything else falls
                // into the reset below.
                boolean setResult = false;
                if (type == 0) {//PIR
                    setResult = App.doorBell.setConfig(DoorBell.P2P_ATTR_PIR_ON, seekBar.getProgress());
                    if (setResult) device.setPir(seekBar.getProgress());
                } else if (type == 1) {

                } else {
                    if (type == 2) {//鈴聲
                        setResult = App.doorBell.setConfig(DoorBell.P2P_ATTR_RING_VOL, seekBar.getProgress());
                        if (setResult) device.setRingVolume(seekBar.getProgress());
                    } else {//對講
                        setResult = App.doorBell.setConfig(DoorBell.P2P_ATTR_INTERCOM_VOL, seekBar.getProgress());
                        if (setResult) device.setIntercomVolume(seekBar.getProgress());
                    }
                }
                // on failure, move the bar back to the device's saved value (the label already
                // follows the drag)
                if (!setResult) {
                    // Example: PIR stored as 1, the user drags to 3, and setConfig returns false;
                    // the bar returns to 1 and the label shows the low text again.
                    mDevSetupSeek.setProgress(type == 0 ? device.getPir()
                            : type == 2 ? device.getRingVolume() : device.getIntercomVolume());
                }
            }
        });
    }

    /**
     * Returns the label for a level and also writes the matching description into
     * mVauleDescription. Level 0 gives the first string, 1 low, 2 middle, and any other value,
     * including 3 or a negative, gives high. Level 1 pairs with description _3 and the high case
     * with _1.
     */
    private String getPirLevelText(int level) {
        String text;
        if (level == 0) {
            text = getString(R.string.dev_setup_scenes_0);
            mVauleDescription.setText(R.string.dev_setup_pir_sensitivity_0);
        } else if (level == 1) {
            text = getString(R.string.low);
            mVauleDescription.setText(R.string.dev_setup_pir_sensitivity_3);
        } else if (level == 2) {
            text = getString(R.string.middle);
            mVauleDescription.setText(R.string.dev_setup_pir_sensitivity_2);
        } else {
            text = getString(R.string.high);
            mVauleDescription.setText(R.string.dev_setup_pir_sensitivity_1);
        }
        return text;
    }

    private int parseLevel(String text) {
        int level = 0;
        if (text.equals(getString(R.string.dev_setup_scenes_0))) {
            level = 0;
        } else if (text.equals(getString(R.string.low))) {//低
            level = 1;
        } else if (text.equals(getString(R.string.middle))) {//中
            level = 2;
        } else if (text.equals(getString(R.string.high))) {//高
            level = 3;
        } else {
            try {
                level = Integer.parseInt(text);
            } catch (Exception e) {

            }
        }
        return level;
    }

    @Override
    protected void initViews() {
        // Registered under key 8; release removes the same key.
        ActivityStack.getInstance().registerActivity(8, this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        if (inBackground) {
            // returning from background: close the parent setup screen as well
            Activity parent = ActivityStack.getInstance().getActivity(5);
            if (parent != null)
                parent.finish();
            // The result is set before super.finish so the caller still gets the Device. Calling
            // super.finish directly bypasses this class's finish, so finishing stays false and no
            // slide animation is applied.
            Intent intent = new Intent();
            intent.putExtra("DEVICE", device);
            setResult(2, intent);
            super.finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Skips a normal close and a repeated stop while already backgrounded; the disconnect only
        // happens while a connection is up or in progress.
        if (!finishing && !inBackground) {
            if (App.doorBell != null && (App.doorBell.isConnected() || App.doorBell.isConnecting())) {
                App.doorBell.disConnect();
                Logger.log("DeviceSetUpSeekActivity", "后台");
            }
            inBackground = true;
        }
    }


    @Override
    protected void release() {
        ActivityStack.getInstance().unregisterActivity(8);
    }


    @Override
    public void finish() {
        // Must be set before super.finish, because the onStop that follows checks it.
        finishing = true;
        Intent intent = new Intent();
        intent.putExtra("DEVICE", device);
        setResult(2, intent);
        super.finish();
        // Runs after super.finish so the exit uses these animations instead of the default.
        overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
    }


}
