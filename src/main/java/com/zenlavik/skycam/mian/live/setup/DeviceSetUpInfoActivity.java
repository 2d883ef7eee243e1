/*
 * Shows a doorbell device's details: its nickname, firmware version, time zone and parts of its
 * device code. It also lets the user rename the device, start a firmware upgrade or push the
 * phone's time zone to it. The Device arrives as an extra or from saved state, and the dialogs
 * edit it in place. It is handed back to the caller in the result intent when the screen closes.
 * Commands go through the shared App.doorBell connection, while the screen in ActivityStack slot 5
 * is taken off and put back on EventBus and is closed on exit.
 */
package com.zenlavik.skycam.mian.live.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.base.BaseActivity;
import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.common.App;
import com.zenlavik.skycam.mian.MainFragment;
import com.zenlavik.skycam.ui.dialog.TextInputDialog;
import com.zenlavik.skycam.ui.dialog.TextMessageDialog;
import com.zenlavik.skycam.utils.ActivityStack;
import com.zenlavik.skycam.utils.SystemUtils;
import com.zenlavik.skycam.utils.Logger;

import org.greenrobot.eventbus.EventBus;

public class DeviceSetUpInfoActivity extends BaseActivity  {
    @BindView(R.id.return_back)
    ImageView mReturnBack;
    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;
    @BindView(R.id.appbar)
    AppBarLayout mAppBar;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_dev_did_num)
    TextView mTvDevDidNum;
    @BindView(R.id.tv_dev_nickName)
    TextView mTvDevNickName;
    @BindView(R.id.upgrade_dev_FWVER)
    TextView mUpgradeDevFWVER;
    @BindView(R.id.tv_dev_FWVER)
    TextView mTvDevFWVER;
    @BindView(R.id.new_dev_FWVER)
    TextView mNewDevFWVER;
    @BindView(R.id.upgrade_time_zone)
    TextView mUpgradeTimeZone;
    @BindView(R.id.tv_time_zone)
    TextView mTvTimeZone;
    @BindView(R.id.new_time_zone)
    TextView mNewTimeZone;
    @BindView(R.id.tv_dev_info)
    TextView mTvDevInfo;

    /**
     * device is edited in place by the nickname, time zone and upgrade paths. It is returned under
     * "DEVICE" by both finish() and onStart().
     */
    private Device device;
    /**
     * upgradeVersion is non-empty only when a newer firmware is offered, and it drives the
     * visibility of the upgrade row.
     */
    private String upgradeVersion;
    /**
     * timeZone holds the phone's zone. It is re-read in initData and is the value that gets pushed
     * to the device.
     */
    private String timeZone;
    /**
     * finishing is set by finish(), so the onStop that follows a normal close is not treated as
     * being stopped in the background.
     */
    private boolean finishing;
    /**
     * resultIntent is created lazily and shared by every path that sets a result, so extras added
     * by one path remain on it for the next.
     */
    private Intent resultIntent;
    /**
     * exitAfterStop is set in onStop when the screen stops without finishing, and it is acted on
     * in the next onStart.
     */
    private boolean exitAfterStop;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_setup_info;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("DEVICE",device);
        outState.putString("upg_ver",upgradeVersion);
    }
    @Override
    protected void initData(Bundle savedInstanceState) {
        setupToolbar(mToolbar);
        // Saved state takes priority over the intent, so edits made before recreation are kept
        // rather than reloaded from the launch extras.
        if (savedInstanceState != null) {
            device = (Device) savedInstanceState.getSerializable("DEVICE");
            upgradeVersion = savedInstanceState.getString("upg_ver");
        } else {
            upgradeVersion = getIntent().getStringExtra("upg_ver");
            device = (Device) getIntent().getSerializableExtra("DEVICE");
        }
        mTvDevNickName.setText(device != null ? device.devNickName : "");

        timeZone = SystemUtils.getTimeZone();
        Logger.log("DeviceSetUpInfoActivity", "mTimeZone" + timeZone);
        Logger.log("DeviceSetUpInfoActivity", "mDevice.getTimeZone()" + (device == null ? ""
                : device.getTimeZone() == null ? "" : device.getTimeZone()));
        mTvTimeZone.setText(device == null ? "" : device.getTimeZone() == null ? "" : device.getTimeZone());

        // The time zone row appears only when the device reports a zone that differs from the
        // phone's. For example, a device zone "A" with a phone zone "B" shows the row, while a
        // null device zone keeps it hidden.
        if (device.getTimeZone() != null && !device.getTimeZone().equals(timeZone)) {
            setTimeZoneVisibility(View.VISIBLE);
        }

        Logger.log("DeviceSetUpInfoActivity","upg_ver : " + upgradeVersion);
        mTvDevFWVER.setText(device.softwareVersion);
        // Both null and "" leave the firmware upgrade row hidden.
        if (upgradeVersion != null && !upgradeVersion.equals("")) {
            setUpgradeVisibility(View.VISIBLE);
        }

        // Only a code with exactly three dash-separated parts is displayed. For "AB-123-CD", "123"
        // goes to the DID view and "AB" to the info view, and the third part is not shown. Any
        // other part count leaves both views as laid out.
        String[] parts = device.devCode.split("-");
        if (parts.length == 3) {
            mTvDevDidNum.setText(parts[1]);
            mTvDevInfo.setText(parts[0]);
        }
    }


    /**
     * The label and the new-value text always change visibility together. click checks the
     * new-value view to tell whether the row is still on offer.
     */
    private void setUpgradeVisibility(int v) {
        mUpgradeDevFWVER.setVisibility(v);
        mNewDevFWVER.setVisibility(v);
    }
    private void setTimeZoneVisibility(int v) {
        mUpgradeTimeZone.setVisibility(v);
        mNewTimeZone.setVisibility(v);
    }

    @Override
    protected void initViews() {
        // 6 is this screen's slot in the activity stack
        ActivityStack.getInstance().registerActivity(6, this);
    }

    /**
     * click dispatches on the view id, and both nickname ids open the same dialog. The upgrade and
     * time zone cases act only while their row is visible, so a tap on a hidden row does nothing.
     */
    @OnClick({R.id.return_back, R.id.text_dev_nickName, R.id.tv_dev_nickName, R.id.upgrade_dev_FWVER, R.id.upgrade_time_zone})
    public void click(View view) {
        switch (view.getId()){
            case R.id.return_back:
                // The back icon is made unclickable first, so further taps are ignored while the
                // screen closes.
                mReturnBack.setClickable(false);
                finish();
                break;
            case R.id.text_dev_nickName:
            case R.id.tv_dev_nickName:
                new TextInputDialog(this)
                        .setTitle(getString(R.string.dev_setup_nickname))
                        .setHint(mTvDevNickName.getText().toString())
                        .setInputListener(name -> {
                            // MainFragment.needRefresh is raised on every confirm, even when the
                            // name ends up unchanged.
                            MainFragment.needRefresh = true;
                            // Blank or whitespace-only input keeps the name currently shown. Any
                            // other input is stored untrimmed.
                            if (name.trim().equals("")) {
                                name = mTvDevNickName.getText().toString();
                            }
                            mTvDevNickName.setText(name);
                            device.setDevNickName(name);
                        }) .show();
                break;
            case R.id.upgrade_dev_FWVER:
                if (mNewDevFWVER.getVisibility() == View.VISIBLE) {
                    new TextMessageDialog(this)
                            .setTitle(getString(R.string.remind))
                            .setMessage(getString(R.string.device_ready_upgrad))
                            .setListener(new TextMessageDialog.ChoiceListener() {
                                @Override
                                public void onConfirm() {
                                    //device upgrade
                                    DeviceSetUpActivity activity = (DeviceSetUpActivity) ActivityStack.getInstance().getActivity(5);
                                    // The slot 5 screen, cast to DeviceSetUpActivity, is taken off
                                    // EventBus while the upgrade starts. It is registered again
                                    // only on the failure branches below, so after a successful
                                    // start it stays unregistered.
                                    if (EventBus.getDefault().isRegistered(activity)) {
                                        EventBus.getDefault().unregister(activity);
                                    }
                                    // needPower is true only when the offered version contains
                                    // both "HA20" and "D011".
                                    boolean needPower = upgradeVersion.contains("HA20") && upgradeVersion.contains("D011");
                                    int result = App.doorBell.startUpgrade(needPower);
                                    // -120 is checked first, so it wins even when needPower is
                                    // true. For example, needPower true with a result of 5 still
                                    // shows the upgrading dialog. With needPower false, a result
                                    // of 5 only re-registers the activity and shows nothing.
                                    if (result == -120) {
                                        //电池电量过低
                                        if (!EventBus.getDefault().isRegistered(activity)){
                                            EventBus.getDefault().register(activity);
                                        }
                                        showLowPowerDialog();
                                    } else if (needPower){
                                        showUpgradingDialog();
                                    } else if (result == 0) {
                                        showUpgradingDialog();
                                    } else {
                                        if (!EventBus.getDefault().isRegistered(activity)){
                                            EventBus.getDefault().register(activity);
                                        }
                                    }
                                }
                                @Override
                                public void onCancel() {}
                            }).show();
                }
                break;
            case R.id.upgrade_time_zone:
                if (mNewTimeZone.getVisibility() == View.VISIBLE) {
                    new TextMessageDialog(this)
                            .setTitle(getString(R.string.remind))
                            .setMessage(getString(R.string.dev_setup_time_zone_set))
                            .setListener(new TextMessageDialog.ChoiceListener() {
                                @Override
                                public void onConfirm() {
                                    // The label, the Device and the row change only when
                                    // setTimeZone returns true. On false the row stays visible so
                                    // the user can try again.
                                    boolean flag = App.doorBell.setTimeZone(timeZone);
                                    if (flag) {
                                        mTvTimeZone.setText(timeZone);
                                        device.setTimeZone(timeZone);
                                        setTimeZoneVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onCancel() {}
                            }).show();
                }
                break;
        }
    }

    private void showLowPowerDialog() {
                    new TextMessageDialog(this)
                            .setTitle(getString(R.string.remind))
                            .setMessage(getString(R.string.dev_upgrade_lowpower))
                            .show();
    }

    /**
     * The cancel button is hidden, so confirming, which closes the screen, is the only action the
     * dialog offers. Right after the dialog is shown, the local state is marked as upgraded and
     * the connection is torn down.
     */
    private void showUpgradingDialog() {
        new TextMessageDialog(this)
                .setHideCancel(true)
                .setTitle(getString(R.string.device_upgrading))
                .setMessage(getString(R.string.upgrading_prompt))
                .setListener(new TextMessageDialog.ChoiceListener() {
                    @Override
                    public void onConfirm() {
                        if (resultIntent == null) {
                            resultIntent = new Intent();
                        }
                        resultIntent.putExtra("exit",true);
                        // finish() then sets result code 1 on the same intent and adds DEVICE, so
                        // the caller receives code 1 with both the "exit" and "DEVICE" extras.
                        setResult(Activity.RESULT_CANCELED,resultIntent);
                        finish();
                    }
                    @Override
                    public void onCancel() {}
                }).show();
        // The Device and the label take the new version immediately. Hiding the row stops a second
        // upgrade tap from doing anything.
        device.setSoftwareVersion(upgradeVersion);
        mTvDevFWVER.setText(upgradeVersion);
        setUpgradeVisibility(View.GONE);
        App.doorBell.stopVideo();
        App.doorBell.stopAudio();
        App.doorBell.disConnect();
    }

    @Override
    protected void onStart(){
        super.onStart();

        if(exitAfterStop){
            Activity activity = ActivityStack.getInstance().getActivity(5);
            if (activity != null) {
                activity.finish();
            }
            if (resultIntent == null) {
                resultIntent = new Intent();
            }
            resultIntent.putExtra("DEVICE",device);
            setResult(1,resultIntent);
            super.finish();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();

        // Sent to the background: drop the connection and leave on the next start
        if(!finishing && !exitAfterStop){
            if (App.doorBell != null && (App.doorBell.isConnected() || App.doorBell.isConnecting())) {
                App.doorBell.disConnect();
                Logger.log("DeviceSetUpInfoActivity","后台");
            }
            exitAfterStop = true;
        }
    }

    @Override
    protected void release() {
        ActivityStack.getInstance().unregisterActivity(6);
    }

    @Override
    public void finish() {
        finishing = true;
        if(resultIntent == null){
            resultIntent = new Intent();
        }
        resultIntent.putExtra("DEVICE",device);
        setResult(1,resultIntent);
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
    }


}
