/*
 * Asks the NativePlayer layer for a list of Wi-Fi network names and lets the user pick one from a
 * list or type one. It then takes a password and passes both to ConfigActivity_4. initViews starts
 * a background thread that queries NativePlayer, parses the JSON reply and posts the result to
 * WifiHandler. The handler switches the screen to list mode (message 1) or manual-entry mode
 * (message 2), then dismisses the spinner that initData showed. The ssid field is shared by the
 * SSID watcher, the list's click listener and the handler. Only the watcher check on the two text
 * fields enables the next button.
 */
package com.zenlavik.skycam.mian.config;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.base.BaseActivity;
import com.zenlavik.skycam.mian.config.adapter.ConfigWifiListAdapter;
import com.zenlavik.skycam.ui.LineItemDecotation;
import com.zenlavik.skycam.utils.AppContext;
import com.zenlavik.skycam.utils.Logger;
import com.bellaLio.NativePlayer;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigActivity_3 extends BaseActivity {

    @BindView(R.id.return_back)
    ImageView mReturnBack;
    @BindView(R.id.appbar)
    AppBarLayout mAppBar;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.wifi_password)
    EditText mWifiPassword;
    @BindView(R.id.wifi_ssid)
    EditText mWifiSsid;
    @BindView(R.id.config_3_btn)
    Button mConfig3Btn;
    @BindView(R.id.config_3_recycle)
    RecyclerView mConfig3Recycle;
    @BindView(R.id.config_ssid_reset_3)
    ImageView mSsidReset;
    @BindView(R.id.config_pwd_reset_4)
    ImageView mPwdReset;
    @BindView(R.id.config_pwd_eyes_4)
    CheckBox mPwdEyes;
    @BindView(R.id.config_3_tips)
    TextView mConfig3Tips;
    @BindView(R.id.wifi_ssid_line_1)
    View mWifiSsidLine1;
    @BindView(R.id.wifi_ssid_line_2)
    View mWifiSsidLine2;
    @BindView(R.id.recycle_line_1)
    View mRecycleLine1;
    @BindView(R.id.recycle_line_2)
    View mRecycleLine2;

    /**
     * Network name handed to the next screen. Writers are the SSID watcher, message 1 (the first
     * entry, then any tapped entry) and message 2 (the SSID intent extra). All of these run on the
     * main thread.
     */
    private String ssid;

    /**
     * This is created while the activity is constructed on the main thread, so the no-argument
     * Handler binds to the main looper and handleMessage may touch views.
     */
    private Handler handler = new WifiHandler(this);

    /**
     * A spinner shown from initData until handleMessage dismisses it after either scan outcome.
     */
    private ProgressDialog progressDialog;

    /**
     * Kept so finish can interrupt a scan that is still running.
     */
    private Thread scanThread;

    /**
     * Static with a weak reference, so a message still queued from the scan thread does not keep a
     * finished activity reachable.
     */
    private static class WifiHandler extends Handler {
        private final WeakReference<ConfigActivity_3> activityRef;

        public WifiHandler(ConfigActivity_3 activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has been collected while the scan ran, the result is dropped.
            if (activityRef.get() == null) {
                return;
            }

            ConfigActivity_3 activity = activityRef.get();

            switch (msg.what) {
                // List mode shows the recycler and tips, hides the manual SSID field and
                // preselects the first network. The list is never empty here, because the scan
                // thread sends message 2 for an empty wifi_list.
                case 1: {
                    activity.setRecycleViewsVisibility(View.VISIBLE);
                    activity.setSsidViewsVisibility(View.GONE);

                    ArrayList<String> list = (ArrayList<String>) msg.obj;
                    activity.ssid = list.get(0);
                    ConfigWifiListAdapter adapter = new ConfigWifiListAdapter(list, activity.mConfig3Recycle);
                    // Tapping a row replaces ssid with that row's name. This does not re-run the
                    // button check, which runs only from text edits.
                    adapter.setOnItemClickListener(position -> activity.ssid = list.get(position));
                    activity.mConfig3Recycle.setAdapter(adapter);
                    break;
                }

                // Manual mode shows the SSID field filled with the name passed in the SSID intent
                // extra, and hides the list.
                case 2: {
                    activity.setSsidViewsVisibility(View.VISIBLE);
                    String ssid = activity.getIntent().getStringExtra("SSID");
                    activity.ssid = ssid;
                    // setText fires the SSID watcher, which then overwrites ssid with its own
                    // re-decoded copy of the text.
                    activity.mWifiSsid.setText(ssid);
                    activity.setRecycleViewsVisibility(View.GONE);
                    break;
                }
                default: break;
            }

            // This is reached for message 1, message 2 and any other what value, so the spinner
            // closes whenever a message gets past the null check.
            activity.progressDialog.dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_config_3;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setupToolbar(mToolbar);
        // The dialog cannot be cancelled, so the user cannot dismiss it with back. Only
        // handleMessage closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        // The button stays disabled until the button check sees a non-blank SSID and a
        // password of at least 8 characters.
        mConfig3Btn.setClickable(false);
        mConfig3Btn.setEnabled(false);
        mConfig3Recycle.setLayoutManager(new LinearLayoutManager(this));
        mConfig3Recycle.addItemDecoration(new LineItemDecotation(this, 1));

        // Copies every edit of the SSID field into ssid. The text is decoded through UTF-8 bytes,
        // with a fallback to the plain text if the charset is reported unsupported.
        mWifiSsid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = null;
                try {
                    str = new String(s.toString().getBytes("utf-8"), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    str = s.toString();
                }
                ssid = str;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // One watcher is shared by both fields, so a change to either one re-evaluates whether the
        // next button may be used.
        TextWatcher buttonCheck = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String pwd = mWifiPassword.getText().toString().trim();
                // Password and SSID edits re-check this. For example, "abcdefg" (7 chars) keeps the
                // button grey, and "  abcdefgh " trims to 8 and enables it.
                if (ssid == null || ssid.trim().equals("") || pwd.length() < 8) {
                    mConfig3Btn.setClickable(false);
                    mConfig3Btn.setEnabled(false);
                    mConfig3Btn.setTextColor(getResources().getColor(R.color.cloud_text_grey));
                } else {
                    mConfig3Btn.setClickable(true);
                    mConfig3Btn.setEnabled(true);
                    mConfig3Btn.setTextColor(getResources().getColor(R.color.success_green));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        mWifiPassword.addTextChangedListener(buttonCheck);
        // Added after the SSID watcher, so it sees the ssid that watcher has just set.
        mWifiSsid.addTextChangedListener(buttonCheck);

        // When checked, the password shows as plain text. When unchecked, the masked password
        // input type is restored.
        mPwdEyes.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mWifiPassword.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                mWifiPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        });
    }

    @Override
    protected void initViews() {
        // The scan thread waits 800 ms, opens the native config socket, stores its handle in the
        // static NativePlayer.socketHandler, then asks for the Wi-Fi list. A negative handle, a
        // non-positive return, a blank reply or unparsable JSON all end in message 2 at the
        // bottom.
        scanThread = new Thread() {
            @Override
            public void run() {
                super.run();
                SystemClock.sleep(800);
                Message msg = Message.obtain();
                NativePlayer.socketHandler = NativePlayer.configInit();
                Logger.log("ConfigActivity_3", "sockerHander : " + NativePlayer.socketHandler, false);
                if (NativePlayer.socketHandler >= 0) {
                    // The buffer is a fixed 10 KB. The later new String(buffer).trim() drops the
                    // unused zero bytes, because trim removes characters at or below space. An
                    // ASCII reply of 200 bytes thus becomes a 200-character string.
                    byte[] buffer = new byte[10 * 1024];
                    int ret = NativePlayer.getWifiList(NativePlayer.socketHandler, buffer);
                    Logger.log("ConfigActivity_3", "getWifiList" + " : " + ret, false);
                    if (ret > 0) {
                        String jsonStr = new String(buffer).trim();
                        if (!jsonStr.equals("")) {
                            ArrayList<String> list_ssid = new ArrayList<>();
                            // ret > 0，返回json字符串
                            try {
                                // The expected shape is an object with a wifi_list array of
                                // objects, each holding an ssid string. A missing key throws
                                // JSONException and falls through to message 2.
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                JSONArray jsonArray = jsonObject.getJSONArray("wifi_list");
                                int size = jsonArray.length();
                                for (int i = 0; i < size; i++) {
                                    JSONObject wifiObject = jsonArray.getJSONObject(i);
                                    String ssid = wifiObject.getString("ssid");
                                    list_ssid.add(ssid);
                                }

                                if (list_ssid.size() == 0) {
                                    msg.what = 2;
                                } else {
                                    msg.obj = list_ssid;
                                    msg.what = 1;
                                }
                                handler.sendMessage(msg);
                                // Returning here keeps the fallback message 2 below from also
                                // being sent, since the same Message must not be sent twice.
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                msg.what = 2;
                handler.sendMessage(msg);
            }
        };
        scanThread.start();
    }

    @Override
    protected void release() {

    }

    private void setSsidViewsVisibility(int visibility) {
        mWifiSsid.setVisibility(visibility);
        mWifiSsidLine1.setVisibility(visibility);
        mWifiSsidLine2.setVisibility(visibility);
        mSsidReset.setVisibility(visibility);
    }

    private void setRecycleViewsVisibility(int visibility) {
        mConfig3Recycle.setVisibility(visibility);
        mConfig3Tips.setVisibility(visibility);
        mRecycleLine1.setVisibility(visibility);
        mRecycleLine2.setVisibility(visibility);
    }

    /**
     * One handler serves every clickable view, and the view binding routes taps from these ids
     * here.
     */
    @OnClick({R.id.return_back, R.id.config_3_btn, R.id.config_ssid_reset_3, R.id.config_pwd_reset_4, R.id.config_3_tips})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.return_back: {
                finish();
                break;
            }

            case R.id.config_3_btn: {
                // The password is passed as typed, untrimmed, although the enable check measured
                // its trimmed length.
                String pwd = mWifiPassword.getText().toString();
                if (ssid == null || ssid.trim().equals("")) {
                    AppContext.showToast(getString(R.string.connect_tip_3_3), false);
                } else {
                    // The extras keyed SSID and PASSWORD carry the chosen network and password to
                    // ConfigActivity_4.
                    Intent intent = new Intent(this, ConfigActivity_4.class);
                    intent.putExtra("SSID", ssid);
                    intent.putExtra("PASSWORD", pwd);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
                break;
            }

            // Tapping the tips line hides it and reveals the manual SSID field so a name can be
            // typed. The recycler stays visible.
            case R.id.config_3_tips:
                mConfig3Tips.setVisibility(View.GONE);
                setSsidViewsVisibility(View.VISIBLE);
                break;

            case R.id.config_pwd_reset_4:
                // Clearing the text fires the button check, and the empty password disables the
                // next button.
                mWifiPassword.setText("");
                break;

            case R.id.config_ssid_reset_3:
                // Clearing fires the SSID watcher first, which sets ssid to an empty string, so
                // the button check that follows disables the button.
                mWifiSsid.setText("");
                break;
        }
    }

    @Override
    public void finish() {
        // Queued scan results are dropped so handleMessage does not run against a finishing
        // activity. The thread is then interrupted if it is still alive.
        handler.removeCallbacksAndMessages(null);
        if (scanThread != null && scanThread.isAlive() && !scanThread.isInterrupted()) {
            scanThread.interrupt();
        }

        overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
        super.finish();
    }
}
