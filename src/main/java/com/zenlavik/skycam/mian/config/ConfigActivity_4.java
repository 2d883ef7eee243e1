/*
 * Collects the device admin password, then sends it as one JSON string to the native
 * configDeviceWifi call on a background thread, together with the Wi-Fi name and password from the
 * launching intent, the preference stored under "UUID" and the phone's time zone. The thread turns
 * the outcome into a result code and posts it to ResultHandler. ResultHandler hides the spinner,
 * re-enables the button, and then either opens ConfigActivity_5 or shows a notice. The button and
 * spinner are shared between onClick and the handler: onClick disables the button and shows the
 * spinner, and the handler undoes both.
 */
package com.zenlavik.skycam.mian.config;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.base.BaseActivity;
import com.zenlavik.skycam.ui.dialog.TextMessageDialog;
import com.zenlavik.skycam.utils.AppContext;
import com.zenlavik.skycam.utils.Logger;
import com.zenlavik.skycam.utils.PreferenceUtils;
import com.zenlavik.skycam.utils.SystemUtils;
import com.bellaLio.NativePlayer;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigActivity_4 extends BaseActivity {

    @BindView(R.id.return_back)
    ImageView mReturnBack;
    @BindView(R.id.appbar)
    AppBarLayout mAppBar;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.dev_password)
    EditText mDevPassword;
    @BindView(R.id.config_4_btn)
    Button mConfig4Btn;
    @BindView(R.id.config_pwd_reset_4)
    ImageView mPwdReset;
    @BindView(R.id.config_pwd_eyes_4)
    CheckBox mPwdEyes;

    private Thread connectThread;

    /**
     * Created while the activity is constructed on the main thread, so the handler is bound to the
     * main looper and handleMessage can update views even though results come from connectThread.
     */
    private Handler messageHandler = new ResultHandler(this);

    private ProgressDialog progressDialog;

    /**
     * Holds the activity only weakly, so a queued or delayed result does not keep a closed screen
     * in memory; a result that arrives after the activity is collected is dropped.
     */
    private static class ResultHandler extends Handler {
        private final WeakReference<ConfigActivity_4> activityRef;

        private ResultHandler(ConfigActivity_4 activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                ConfigActivity_4 activity = activityRef.get();
                // Every result code closes the spinner first, including codes the switch does not
                // handle, and lets the send button take a retry.
                activity.progressDialog.dismiss();
                activity.mConfig4Btn.setEnabled(true);
                Intent intent;
                switch (msg.what) {
                    // configuration succeeded, device id in obj, device type in arg2
                    case 256:
                        // The id goes to ConfigActivity_5 unchanged, and that screen accepts it
                        // only if it splits into three parts on "-".
                        String uuid = (String) msg.obj;
                        intent = new Intent(activity, ConfigActivity_5.class);
                        intent.putExtra("CONFIG_RESULT", uuid);
                        // Holds 1 when the device reply had no usable "type" field.
                        intent.putExtra("DEVICE", msg.arg2);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        break;
                    // configuration failed
                    case 512:
                        // No extras are sent, so ConfigActivity_5 reads a null result and a type
                        // of -1, and shows its failure layout.
                        intent = new Intent(activity, ConfigActivity_5.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        break;
                    // device answered without an id
                    case 4:

                        // Unlike the other codes, this one keeps the user on the current screen,
                        // so the password can be edited and sent again.
                        new TextMessageDialog(activity)
                                .setTitle(activity.getString(R.string.remind))
                                .setMessage(activity.getString(R.string.old_device_wifi_set))
                                .show();
                        break;
                }
            }
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_config_4;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setupToolbar(mToolbar);
        // Checked shows the password as plain text; unchecked goes back to masked password input.
        mPwdEyes.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mDevPassword.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                mDevPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        });
    }

    @Override
    protected void initViews() {
        progressDialog = new ProgressDialog(this);
        // Cancelable lets the user close the spinner with back, but that does not stop
        // connectThread, and the send button stays disabled until a result code arrives.
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    @Override
    protected void release() {
        // Drops any result still queued, including the 200 ms delayed ones, so none reaches
        // handleMessage after this point.
        messageHandler.removeCallbacksAndMessages(null);
    }


    @OnClick({R.id.return_back, R.id.config_4_btn, R.id.config_pwd_reset_4})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.return_back:
                    finish();
                break;
            case R.id.config_pwd_reset_4:
                mDevPassword.setText("");
                break;
            case R.id.config_4_btn:
                String devPassword = mDevPassword.getText().toString().trim();
                // The text is trimmed first, so a password made only of spaces counts as empty and
                // is rejected with a toast before anything is sent.
                if(devPassword.equals("")){
                    AppContext.showToast(getString(R.string.device_pwd), false);
                    return ;
                }
                // Disabled before the thread starts, so a second tap cannot launch a second
                // transfer; the result enables it again.
                mConfig4Btn.setEnabled(false);
                progressDialog.show();
                // Both values come from the intent that opened this screen and are null if that
                // intent lacks them.
                final String SSID = getIntent().getStringExtra("SSID");
                final String PASSWORD = getIntent().getStringExtra("PASSWORD");
                String timeZone = SystemUtils.getTimeZone();
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("ssid", SSID);
                hashMap.put("pwd", PASSWORD);
                hashMap.put("admin_pwd", devPassword);
                hashMap.put("uuid", PreferenceUtils.getString("UUID"));
                hashMap.put("tz", timeZone);
                final String initStr = new JSONObject(hashMap).toString();
                // Only the Wi-Fi name is logged; neither password is written to the log.
                Logger.log("ConfigActivity_4", "initStr : ssid=" + SSID);
                connectThread = new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        // The native call writes its reply into this 128-byte buffer, and any
                        // bytes it does not use stay zero.
                        byte[] uuidBuf = new byte[128];
                        // Runs on the background thread; a return of 0 is treated as success, and
                        // any other value is reported as code 512.
                        int rec = NativePlayer.configDeviceWifi(NativePlayer.socketHandler, initStr, uuidBuf);
                        Logger.log("ConfigActivity_4", "config configDeviceWifi : " + rec, false);
                        if (rec == 0) {
                            // trim() removes every char up to U+0020, so it also strips the zero
                            // bytes left at the end of the buffer, leaving only the JSON text to
                            // parse.
                            String result = new String(uuidBuf).trim();
                            Logger.log("ConfigActivity_4", "result : " + result, true);
                            try {
                                JSONObject resultObj = new JSONObject(result);
                                // getString throws if "did" is absent, which lands in the catch
                                // below and reports code 512; a "did" that is present but empty
                                // gives code 4 instead.
                                String uuid = resultObj.getString("did");
                                int type = 1;
                                try {
                                    type = resultObj.getInt("type");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (uuid != null && !uuid.equals("")) {
                                    Message message = Message.obtain();
                                    message.obj = uuid;
                                    message.arg2 = type;
                                    message.what = 256;
                                    // Success and the no-id case are delivered after 200 ms, while
                                    // both failure paths post at once.
                                    messageHandler.sendMessageDelayed(message, 200);
                                } else {
                                    Message message = Message.obtain();
                                    message.what = 4;
                                    messageHandler.sendMessageDelayed(message, 200);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                messageHandler.sendEmptyMessage(512);
                            }
                        } else {
                            messageHandler.sendEmptyMessage(512);
                        }
                    }
                };
                connectThread.start();
                break;
        }
    }

    @Override
    public void finish() {
        // Interrupts a transfer still running when the user leaves; the exit animation is then set
        // before the activity finishes.
        if (connectThread != null && connectThread.isAlive() && !connectThread.isInterrupted()) {
            connectThread.interrupt();
        }
        overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
        super.finish();
    }
}
