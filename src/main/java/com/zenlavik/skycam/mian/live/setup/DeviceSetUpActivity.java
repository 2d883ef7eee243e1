/*
 * Settings screen for one doorbell device, which is passed in as the "DEVICE" extra. On start it
 * shows a spinner, registers on the EventBus and asks App.doorBell for its state; a CameraState
 * event of type 8 then copies the reported status into the Device, saves it through
 * DatabaseManager and binds the switches and SD card figures. Each switch pushes a config value to
 * App.doorBell and saves the device only if that succeeds, otherwise it flips back. Row clicks
 * open sub-screens under request codes 100, 200 and 300, and the Device each returns replaces the
 * local one. Going to the background, rather than to a sub-screen, disconnects the doorbell and
 * closes this screen on its next start.
 */
package com.zenlavik.skycam.mian.live.setup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.base.BaseActivity;
import com.zenlavik.skycam.bean.DevStatus;
import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.common.App;
import com.zenlavik.skycam.event.CameraState;
import com.zenlavik.skycam.greendao.DatabaseManager;
import com.zenlavik.skycam.ui.dialog.TextMessageDialog;
import com.zenlavik.skycam.utils.ActivityStack;
import com.zenlavik.skycam.utils.AppContext;
import com.zenlavik.skycam.utils.Logger;
import com.zenlavik.skycam.utils.SystemUtils;
import com.bellaLio.DoorBell;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSetUpActivity extends BaseActivity {
    @BindView(R.id.return_back)
    ImageView mReturnBack;
    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.appbar)
    AppBarLayout mAppBar;
    @BindView(R.id.text_product_info)
    TextView mTextProductInfo;
    @BindView(R.id.text_pir_sensitivity)
    TextView mTextPirSensitivity;
    @BindView(R.id.switch_setup_led)
    Switch mSwitchSetupLed;
    @BindView(R.id.switch_setup_dtimOn)
    Switch mSwitchSetupDtimOn;
    @BindView(R.id.line_2_2)
    View mLine22;
    @BindView(R.id.text_ring_volume)
    TextView mTextRingVolume;
    @BindView(R.id.text_intercom_volume)
    TextView mTextIntercomVolume;
    @BindView(R.id.switch_light_sensitivity)
    Switch mSwitchLightSensitivity;
    @BindView(R.id.tv_sdUser)
    TextView mTvSdUser;
    @BindView(R.id.tv_sdTotal)
    TextView mTvSdTotal;
    @BindView(R.id.img_format_sdcard_right)
    ImageView mImgFormatSdcardRight;
    @BindView(R.id.text_format_sdcard)
    TextView mTextFormatSdcard;
    @BindView(R.id.sdcard_text)
    TextView mSdcardText;
    @BindView(R.id.text_sdcard_rec)
    TextView mTextSdCardRec;
    @BindView(R.id.img_ring_volume)
    ImageView mImgRingVolume;
    @BindView(R.id.dev_new_info)
    TextView mDevNewInfo;


    /**
     * Shown in initViews and dismissed once a type 8 event is bound or an error dialog opens.
     */
    private ProgressDialog progressDialog;
    private Device device;
    /**
     * Set just before a sub-screen starts and cleared in onResume, so onStop can tell a sub-screen
     * launch from a move to the background.
     */
    private boolean launchingSubActivity;
    /**
     * Set by finish(); while it is true, onStop does not disconnect the doorbell.
     */
    private boolean finished;
    /**
     * Created on first need and reused, so the nickname and the exit flag from request 100 end up
     * in the same result Intent.
     */
    private Intent resultIntent;

    /**
     * Created on the first type 8 event and kept, so later events reattach the same instances and
     * each listener's revert step can put itself back.
     */
    private LedSwitchListener ledListener;
    private DtimSwitchListener dtimListener;
    private LightSwitchListener lightListener;
    /**
     * Set by onStop after a background disconnect; the next onStart closes the screen instead of
     * showing it again.
     */
    private boolean finishOnStart;

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_setup;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setupToolbar(mToolbar);
        // Every handler below reads and updates this object, and sub-screens receive and return it
        // under the same key.
        this.device = (Device) getIntent().getSerializableExtra("DEVICE");
    }

    @Override
    public void initViews() {
        // An empty hint means no upgrade version is known; click sends the hint as "upg_ver" and
        // onActivityResult compares against it.
        mDevNewInfo.setHint("");
        this.progressDialog = new ProgressDialog(DeviceSetUpActivity.this);
        this.progressDialog.setCancelable(true);
        this.progressDialog.setMessage(getString(R.string.loading));
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        // Registration has to happen before getState, because the reply comes back as a
        // CameraState event handled by onPlayerEvent.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // With no doorbell object there is no status to wait for, so the spinner gives way to a
        // non-cancelable dialog whose confirm closes this screen and one registered activity from
        // slots 6, 7 and 8.
        if (App.doorBell != null) {
            App.doorBell.getState();
        } else {
            progressDialog.dismiss();
            TextMessageDialog dialog = new TextMessageDialog(DeviceSetUpActivity.this)
                    .setHideCancel(true)
                    .setTouchOutsideCancelable(false)
                    .setTitle(
                            getString(R.string.remind))
                    .setMessage(getString(R.string.device_state_error))
                    .setListener(new TextMessageDialog.ChoiceListener() {
                        @Override
                        public void onConfirm() {
                            // Only the first non-null activity of slots 6, 7 and 8 is finished
                            // here, whereas showErrorDialog finishes every one that exists.
                            Activity activity6 = ActivityStack.getInstance().getActivity(6);
                            Activity activity7 = ActivityStack.getInstance().getActivity(7);
                            Activity activity8 = ActivityStack.getInstance().getActivity(8);
                            if (activity6 != null) {
                                activity6.finish();
                            } else if (activity7 != null) {
                                activity7.finish();
                            } else if (activity8 != null) {
                                activity8.finish();
                            }
                            finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
            dialog.setCancelable(false);
            dialog.show();
        }

        // Registered under slot 5 so other screens can look this one up; release removes the
        // entry.
        ActivityStack.getInstance().registerActivity(5, this);
    }

    /**
     * A value above 900 is divided by 1024; if it is still above 900 it is divided again and
     * labeled GB, otherwise it is labeled MB. Example: 31,000,000 becomes 30273.44, then 29.56,
     * giving "29.56" with the GB unit; 512,000 becomes 500, giving "500" with the MB unit.
     */
    private String formatSize(long sdTotal) {
        float dt = sdTotal;
        int strSize;
        String fs;
        if (dt > 900F)
            dt /= 1024F;
        if (dt > 900F) {
            dt /= 1024F;
            strSize = R.string.gigabyteShort;
        } else {
            strSize = R.string.megabyteShort;
        }

        // Values under 100 keep two decimals, and values of 100 or more are rounded to a whole
        // number.
        if (dt < 1F)
            fs = String.format(Locale.getDefault(), "%.2f", dt);
        else if (dt < 10F)
            fs = String.format(Locale.getDefault(), "%.2f", dt);
        else if (dt < 100F)
            fs = String.format(Locale.getDefault(), "%.2f", dt);
        else
            fs = String.format(Locale.getDefault(), "%.0f", dt);

        // fileSizeSuffix places the number and the unit text in the order the resource defines.
        return getResources().getString(R.string.fileSizeSuffix, fs, getString(strSize));
    }

    @OnClick({R.id.text_product_info,
            R.id.return_back,
            R.id.text_pir_sensitivity,
            R.id.text_format_sdcard,
            R.id.text_sdcard_rec,
            R.id.text_intercom_volume,
            R.id.text_ring_volume})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.return_back:
                // Disabling the button first keeps a second tap from calling finish again while
                // the screen slides out.
                mReturnBack.setClickable(false);
                finish();
                break;
            case R.id.text_product_info:
                // The flag must be set before starting the sub-screen, because onStop runs as the
                // sub-screen covers this one and would otherwise disconnect the doorbell.
                launchingSubActivity = true;
                Intent productIntent = new Intent(this, DeviceSetUpInfoActivity.class);
                // The known upgrade version travels to the info screen as "upg_ver", and an empty
                // value means none was reported.
                productIntent.putExtra("upg_ver", mDevNewInfo.getHint().toString());
                productIntent.putExtra("DEVICE", device);
                this.startActivityForResult(productIntent, 100);
                overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
                break;
            case R.id.text_pir_sensitivity:
                // The seek screen's type picks the setting: 0 is PIR sensitivity, 2 is ring volume
                // and 3 is intercom volume.
                openSeekPage(0);
                break;
            case R.id.text_sdcard_rec:
                launchingSubActivity = true;
                Intent sdcardIntent = new Intent(this, DeviceSetUpRecTimeActivity.class);
                sdcardIntent.putExtra("DEVICE", device);
                this.startActivityForResult(sdcardIntent, 200);
                overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
                break;

            case R.id.text_ring_volume:
                openSeekPage(2);
                break;
            case R.id.text_intercom_volume:
                openSeekPage(3);
                break;
            case R.id.text_format_sdcard:
                new TextMessageDialog(DeviceSetUpActivity.this)
                        .setTitle(
                                getString(R.string.remind))
                        .setMessage(getString(R.string.dev_setup_format_sdcard))
                        .setListener(new TextMessageDialog.ChoiceListener() {
                            @Override
                            public void onConfirm() {
                                // On success the free-space text takes the total's text, since a
                                // freshly formatted card has all of its space free.
                                if (App.doorBell.setSDFormat()) {
                                    AppContext.showToast(getString(R.string.dev_setup_format_sdcard_succ), false);
                                    if (mTvSdTotal.getText() != null) {
                                        mTvSdUser.setText(mTvSdTotal.getText());
                                    } else {
                                        mTvSdUser.setText("");
                                    }
                                } else {
                                    AppContext.showToast(getString(R.string.dev_setup_format_sdcard_error), false);
                                }

                            }

                            @Override
                            public void onCancel() {

                            }
                        }).show();
                break;

            default:
                break;
        }
    }

    /**
     * Shared launcher for the seek screen; its result returns under request code 300, where only
     * the returned Device is kept and saved.
     */
    private void openSeekPage(int type) {
        launchingSubActivity = true;
        Intent seekIntent = new Intent(this, DeviceSetUpSeekActivity.class);
        seekIntent.putExtra("type", type);
        seekIntent.putExtra("DEVICE", device);
        this.startActivityForResult(seekIntent, 300);
        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from a sub-screen clears the flag, so a later move to the background is
        // caught in onStop.
        launchingSubActivity = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // super.finish is called directly, so the override's EventBus unregister, finished flag
        // and slide-out animation are skipped here.
        if (finishOnStart)
            super.finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs only when the screen is not closing, not opening a sub-screen and has not already
        // disconnected; the doorbell is told to disconnect only if it is connected or connecting,
        // and the log records the value disConnect returns.
        if (!finished && !launchingSubActivity && !finishOnStart) {
            if (App.doorBell != null && (App.doorBell.isConnected() || App.doorBell.isConnecting())) {
                Logger.log("DeviceSetUpActivity", "后台 , ret : " + App.doorBell.disConnect());
            }
            finishOnStart = true;
        }
    }

    @Override
    public void release() {
        // Undoes what initViews set up: the EventBus registration and the slot 5 entry, and it
        // also drops the device reference.
        this.device = null;
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        ActivityStack.getInstance().unregisterActivity(5);
    }

    private void showErrorDialog(String msg) {
        progressDialog.dismiss();
        // The dialog is attached to the first existing activity from slots 6, 7 and 8, or to this
        // screen if none exists. On confirm, every one of the three that exists is closed, along
        // with this screen.
        Activity activity6 = ActivityStack.getInstance().getActivity(6);
        Activity activity7 = ActivityStack.getInstance().getActivity(7);
        Activity activity8 = ActivityStack.getInstance().getActivity(8);
        Activity activity = null;
        if (activity6 != null) {
            activity = activity6;
        } else if (activity7 != null) {
            activity = activity7;
        } else if (activity8 != null) {
            activity = activity8;
        } else {
            activity = this;
        }
        TextMessageDialog dialog = new TextMessageDialog(activity)
                .setHideCancel(true)
                .setTouchOutsideCancelable(false)
                .setTitle(
                        getString(R.string.remind))
                .setMessage(msg)
                .setListener(new TextMessageDialog.ChoiceListener() {
                    @Override
                    public void onConfirm() {
                        if (activity6 != null) {
                            activity6.finish();
                        }
                        if (activity7 != null) {
                            activity7.finish();
                        }
                        if (activity8 != null) {
                            activity8.finish();
                        }
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Delivered on the main thread because the handler updates views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerEvent(CameraState e) {
        Logger.log("DeviceSetUpActivity", " onPlayerEvent msg ：" + e.getType());

        // Type 8 carries the status reply. 13 and 15 end in an error dialog that closes the
        // screen.
        switch (e.getType()) {
            case 8:
                // Clearing the hint drops an upgrade version from an earlier status unless this
                // status reports it again.
                mDevNewInfo.setHint("");
                DevStatus status = e.getDevStatus();
                if (status != null) {
                    //更新设备信息
                    device.setSoftwareVersion(status.sw_ver == null ? "" : status.sw_ver);
                    device.setMacAddress(status.mac == null ? "" : status.mac);
                    device.setTimeZone(status.tz);
                    device.setSdUsed(status.sd_used);
                    device.setSdTotal(status.sd_total);
                    device.setPir(status.pir);
                    device.setRingVolume(status.ring_vol);
                    device.setIntercomVolume(status.intercom_vol);
                    device.setLight(status.light);
                    device.setScene(status.scene);
                    device.setRecorderOn(status.rec_time);
                    device.setLedOn(status.led_on);
                    device.setDtimOn(status.b_dtim_on);
                    // The device is saved as soon as the status is copied into it, before any view
                    // is bound.
                    DatabaseManager.getInstance().saveDevice(device);

                    // Because && binds tighter than ||, the notice shows when the device has a
                    // time zone that differs from the phone's, or when a non-empty upgrade version
                    // is reported. In the time zone case with no upgrade, the hint is set to
                    // empty.
                    if (device.getTimeZone() != null
                            && !device.getTimeZone().equals(SystemUtils.getTimeZone())
                            || (status.upg_ver != null
                            && !status.upg_ver.equals(""))) {
                        mDevNewInfo.setVisibility(View.VISIBLE);
                        mDevNewInfo.setHint(status.upg_ver == null ? "" : status.upg_ver);
                    }
                } else {
                    // Case 14 reads a utn_open value only when the event's retry count is 3, the
                    // same number passed here.
                    if (App.doorBell != null)
                        App.doorBell.getStatuByKey(DoorBell.P2P_ATTR_UTN_OPEN, 3);
                }

                // On the first status event no listener is attached yet, so setting the switches
                // here sends nothing to the doorbell.
                mSwitchSetupLed.setChecked(device.ledOn);
                mSwitchSetupDtimOn.setChecked(device.dtimOn);


                // Any non-zero light value shows as on, and the light listener writes 6 for on and
                // 0 for off.
                mSwitchLightSensitivity.setChecked(device.light != 0);

                long sdTotal = device.getSdTotal();
                long sdUsed = device.getSdUsed();
                // Free space is total minus used. For example, a total of 31,000,000 and 1,000,000
                // used leave 30,000,000, which is shown as "28.61" GB.
                long sdCanUse = sdTotal - sdUsed;
                mTvSdTotal.setText(formatSize(sdTotal));
                mTvSdUser.setText(formatSize(sdCanUse));
                // With no card reported, the format row is disabled, and nothing in this handler
                // enables it again if a later status reports a card.
                if (sdTotal == 0) {
                    mImgFormatSdcardRight.setVisibility(View.GONE);
                    mTextFormatSdcard.setEnabled(false);
                    mTextFormatSdcard.setClickable(false);
                }

                // A recording time of zero shows the dev_setup_scenes_0 text; any other value
                // shows seconds, so 15 becomes "15s".
                mSdcardText.setText(device.recorderOn == 0 ? getString(R.string.dev_setup_scenes_0)
                        : String.format(Locale.getDefault(), "%ds", device.recorderOn));


                if (ledListener == null) {
                    ledListener = new LedSwitchListener();
                }
                mSwitchSetupLed.setOnCheckedChangeListener(ledListener);

                if (dtimListener == null) {
                    dtimListener = new DtimSwitchListener();
                }
                mSwitchSetupDtimOn.setOnCheckedChangeListener(dtimListener);

                if (lightListener == null) {
                    lightListener = new LightSwitchListener();
                }
                mSwitchLightSensitivity.setOnCheckedChangeListener(lightListener);


                // The spinner closes only here or in showErrorDialog.
                progressDialog.dismiss();
                break;

            case 13:
                showErrorDialog(getString(R.string.device_state_error));
                break;

            case 14:
                if (e.getRetryCount() == 3) {
                    try {
                        // The value is read but not used further
                        JSONObject jsonObject = new JSONObject(e.getUrl());
                        jsonObject.getInt("utn_open");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                break;

            case 15:
                // Same path as case 13, differing only in the message shown.
                showErrorDialog(getString(R.string.set_error_many_prople));
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A sub-screen that closes without result data changes nothing here.
        if (data == null) {
            return;
        }
        // The info screen may return an updated device, an "exit" flag, or both.
        if (requestCode == 100) {
            Device resultDevice = (Device) data.getSerializableExtra("DEVICE");
            if (resultDevice != null) {
                device = resultDevice;
                // The new-info notice is hidden only when the time zones match (or the device
                // reported none) and there is no upgrade pending, or the device already runs that
                // version.
                if (device.timeZone == null || device.timeZone.equals(SystemUtils.getTimeZone())) {
                    if (mDevNewInfo.getHint().toString().equals("")
                            || device.softwareVersion.equals(mDevNewInfo.getHint().toString())) {
                        mDevNewInfo.setVisibility(View.GONE);
                        mDevNewInfo.setHint("");
                    }
                }
                if (this.resultIntent == null) {
                    this.resultIntent = new Intent();
                }
                // The nickname goes back to this screen's caller with result code 1.
                resultIntent.putExtra("nickName", device.devNickName);
                setResult(1, resultIntent);
                DatabaseManager.getInstance().saveDevice(device);
            }
            // When exit is set, this screen passes the flag on under result code 1 and finishes as
            // well.
            boolean exit = data.getBooleanExtra("exit", false);
            if (exit) {
                if (this.resultIntent == null) {
                    this.resultIntent = new Intent();
                }
                resultIntent.putExtra("exit", true);
                setResult(1, resultIntent);
                finish();
            }
        } else if (requestCode == 200) {
            // The returned device replaces the local one, and the recording label is rebuilt in
            // the same format used for the status event.
            device = (Device) data.getSerializableExtra("DEVICE");
            if (device.recorderOn == 0) {
                mSdcardText.setText(R.string.dev_setup_scenes_0);
            } else {
                mSdcardText.setText(String.format(Locale.getDefault(), "%ds", device.recorderOn));
            }
            DatabaseManager.getInstance().saveDevice(device);
        } else if (requestCode == 300) {
            // The seek screen's changes live only in the returned device, since none of the views
            // here show those values.
            device = (Device) data.getSerializableExtra("DEVICE");
            DatabaseManager.getInstance().saveDevice(device);
        }
    }

    @Override
    public void finish() {
        // Unregistering here stops status events from reaching a closing screen, and the finished
        // flag keeps onStop from disconnecting.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        finished = true;
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
    }

    /**
     * Sends the LED setting as 1 or 0 and saves the device only if setConfig succeeds. On failure
     * the switch is flipped back with the listener detached, so the revert does not call setConfig
     * again.
     */
    class LedSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (App.doorBell.setConfig(DoorBell.P2P_ATTR_LED_ON, isChecked ? 1 : 0)) {
                device.setLedOn(isChecked);
                DatabaseManager.getInstance().saveDevice(device);
            } else {
                //状态没有改变监听事件不发生变化
                mSwitchSetupLed.setOnCheckedChangeListener(null);
                mSwitchSetupLed.setChecked(!isChecked);
                mSwitchSetupLed.setOnCheckedChangeListener(ledListener);
            }
        }
    }

    /**
     * Same pattern for the DTIM switch, writing the P2P_ATTR_LPM attribute and updating dtimOn.
     */
    class DtimSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (App.doorBell.setConfig(DoorBell.P2P_ATTR_LPM, isChecked ? 1 : 0)) {
                device.setDtimOn(isChecked);
                DatabaseManager.getInstance().saveDevice(device);
            } else {
                //状态没有改变监听事件不发生变化
                mSwitchSetupDtimOn.setOnCheckedChangeListener(null);
                mSwitchSetupDtimOn.setChecked(!isChecked);
                mSwitchSetupDtimOn.setOnCheckedChangeListener(dtimListener);
            }
        }
    }

    /**
     * Light sensitivity is sent and stored as 6 for on and 0 for off, and a failed call flips the
     * switch back the same way the other two listeners do.
     */
    class LightSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (App.doorBell.setConfig(DoorBell.P2P_ATTR_LIGHT_SENS, isChecked ? 6 : 0)) {
                device.setLight(isChecked ? 6 : 0);
                DatabaseManager.getInstance().saveDevice(device);
            } else {
                //状态没有改变监听事件不发生变化
                mSwitchLightSensitivity.setOnCheckedChangeListener(null);
                mSwitchLightSensitivity.setChecked(!isChecked);
                mSwitchLightSensitivity.setOnCheckedChangeListener(lightListener);
            }
        }
    }
}
