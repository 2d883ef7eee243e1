/*
 * Shows the outcome of the Wi-Fi setup done by ConfigActivity_4 and, on success, saves the new
 * device. initData reads the device id and type from the saved state or the launching intent, then
 * picks the success or failure layout. onSaveInstanceState writes the same two values back, so a
 * recreated screen shows the same result. On confirm, a valid id is stored as a Device and passed
 * to PushManager and DevicePushSync, configDeInit is called on the shared socket handle, and
 * MainActivity is brought back to the top.
 */
package com.zenlavik.skycam.mian.config;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.base.BaseActivity;
import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.greendao.DatabaseManager;
import com.zenlavik.skycam.index.MainActivity;
import com.zenlavik.skycam.mian.MainFragment;
import com.zenlavik.skycam.push.DevicePushSync;
import com.zenlavik.skycam.push.PushManager;
import com.zenlavik.skycam.utils.Logger;
import com.bellaLio.NativePlayer;

import java.util.ArrayList;
import java.util.List;

public class ConfigActivity_5 extends BaseActivity {

    @BindView(R.id.return_back)
    ImageView mReturnBack;
    @BindView(R.id.appbar)
    AppBarLayout mAppBar;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.config_img_5_1)
    ImageView mConfigImg51;
    @BindView(R.id.config_pwd_reset_5)
    ImageView mPwdReset;
    @BindView(R.id.dev_nickName)
    EditText mDevNickName;
    @BindView(R.id.dev_nickName_tips)
    TextView mDevNickNameTips;
    @BindView(R.id.config_5_result)
    TextView mResult;
    @BindView(R.id.config_5_btn)
    Button mConfig5Btn;
    @BindView(R.id.line_1)
    View mLine1;
    @BindView(R.id.line_2)
    View mLine2;
    /**
     * The device id from the config step, or null when it failed; it decides success both in
     * initData and in onClick.
     */
    private String configResult;
    /**
     * Holds -1 when no type was passed, as on the failure path.
     */
    private int deviceType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_config_5;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setupToolbar(mToolbar);
        // Saved state takes precedence, so a recreated activity does not depend on the intent.
        if(savedInstanceState != null){
            configResult = savedInstanceState.getString("CONFIG_RESULT");
            deviceType = savedInstanceState.getInt("DEVICE", -1);
        }else{
            configResult = getIntent().getStringExtra("CONFIG_RESULT");
            deviceType = getIntent().getIntExtra("DEVICE", -1);
        }
        if(configResult == null){
            showFailure();
        }else {
            // a valid device id has three dash-separated parts
            String[] data = configResult.split("-");
            // split drops trailing empty strings: "A-B-C" gives three parts and the hint "B",
            // "A-B-" gives two and fails, while "A--C" gives three with an empty middle part.
            if(data.length == 3){
                showSuccess(data[1]);
            }else{
                showFailure();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("CONFIG_RESULT", configResult);
        outState.putInt("DEVICE", deviceType);
    }

    /**
     * Hides the nickname input and its dividers and reset icon, so the button only leads back
     * home.
     */
    private void showFailure(){
        mDevNickName.setVisibility(View.GONE);
        mLine1.setVisibility(View.GONE);
        mLine2.setVisibility(View.GONE);
        mPwdReset.setVisibility(View.GONE);
        mConfigImg51.setBackground(getResources().getDrawable(R.drawable.config_error));
        mResult.setText(R.string.connect_tip_fail);
        mConfig5Btn.setText(R.string.backto_homepage);
        mDevNickNameTips.setVisibility(View.GONE);
    }

    /**
     * The middle part of the id becomes the nickname hint, which onClick uses when the user types
     * no name.
     */
    private void showSuccess(String mac){
        mDevNickName.setHint(mac);
        mConfigImg51.setBackground(getResources().getDrawable(R.drawable.config_success));
        mResult.setText(R.string.connect_tip_success);
        mConfig5Btn.setText(R.string.confirm);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void release() {

    }

    @OnClick({R.id.return_back, R.id.config_5_btn, R.id.config_pwd_reset_5})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.return_back:
                finish();
                break;
            case R.id.config_pwd_reset_5:
                mDevNickName.setText("");
                break;
            case R.id.config_5_btn:
                // With no result, or one that showed failure, the button only returns home;
                // nothing is saved.
                if (configResult != null && configResult.split("-").length == 3) {
                    // devCode keeps the full id, not just the middle part shown as the hint.
                    Device device = new Device();
                    device.devCode = configResult;
                    String nickName = mDevNickName.getText().toString().trim();
                    // An empty or all-space nickname falls back to the hint, which is the middle
                    // part of the id.
                    if (nickName.equals("")) {
                        nickName = mDevNickName.getHint().toString().trim();
                    }
                    device.devNickName = nickName;
                    device.devType = deviceType;
                    DatabaseManager.getInstance().saveDevice(device);

                    MainFragment.needRefresh = true;
                    // Both push services take a list, so the one new device is wrapped in a
                    // single-element list.
                    List<Device> deviceList = new ArrayList<>();
                    deviceList.add(device);
                    PushManager.getInstance().subscribeDevices(deviceList);
                    DevicePushSync.getInstance().syncDevices(deviceList);
                    Logger.log("dps_init_deinit", "ConfigActivity_5 WiPN_Subscribe", false);
                    // A negative socketHandler is skipped; ConfigActivity_4 passed this same
                    // handle to configDeviceWifi.
                    if(NativePlayer.socketHandler >= 0) {
                        NativePlayer.configDeInit(NativePlayer.socketHandler);
                    }
                } else {
                    mConfig5Btn.setText(R.string.backto_homepage);
                }
                Intent intent = new Intent(this, MainActivity.class);
                // CLEAR_TOP finishes the activities above an existing MainActivity, so the config
                // screens leave the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void finish() {
        overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
        super.finish();
    }
}
