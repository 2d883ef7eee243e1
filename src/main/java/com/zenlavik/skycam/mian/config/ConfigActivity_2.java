/*
 * Second setup screen, checking that the phone has joined the device's WiFi. The first resume only
 * shows the screen. Each later resume, such as returning from WiFi settings, reads the current
 * SSID and sets the image, status text and button. A match marks the screen connected, so the
 * button opens the third screen with the SSID read in initData; otherwise the button opens system
 * WiFi settings and a tips popup appears. The popup dims the window while it shows, and its
 * dismiss listener restores it.
 */
package com.zenlavik.skycam.mian.config;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.base.BaseActivity;
import com.zenlavik.skycam.utils.AppContext;
import com.zenlavik.skycam.utils.SystemUtils;

public class ConfigActivity_2 extends BaseActivity {
    @BindView(R.id.return_back)
    ImageView mReturnBack;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.config_img_2_1)
    ImageView mConfigImg21;
    @BindView(R.id.config_2_tips)
    TextView mConfig2Tips;
    @BindView(R.id.config_text_top)
    TextView mConfigTextTop;
    @BindView(R.id.config_2_btn)
    Button mConfig2Btn;
    @BindView(R.id.config_2_status)
    TextView mConfig2Status;
    @BindView(R.id.config_2_container)
    ConstraintLayout mContainer;

    /**
     * Decides whether the main button moves on or opens WiFi settings.
     */
    private boolean connected;
    /**
     * Skips the check on the opening resume, so status changes only after the user returns to this
     * screen.
     */
    private boolean firstResume = true;
    private PopupWindow tipsPopup;
    String ssid;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_config_2;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        //给TextView的文本添加下划线
        mConfig2Tips.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mConfig2Tips.getPaint().setAntiAlias(true);
        String temp = SystemUtils.getCurrentSsid();
        // A null SSID becomes an empty string, so the extra passed on is never null. It is read
        // once here, not on the later checks.
        ssid = temp == null ? "" : temp;
    }

    @Override
    protected void initViews() {
        createTipsPopup();
        String str = mConfigTextTop.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(android.R.color.holo_red_light));
        // Colours from the first quote to the last one inclusive; the +1 is needed because the
        // span end is exclusive.
        if(str.equals("设备将开启带有 \" TOSEE_ \" 字段的WiFi"))
            builder.setSpan(colorSpan,str.indexOf("\""),str.lastIndexOf("\"")+1,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        else if(str.equals("The device will open WiFi with \" TOSEE_ \" field"))
            builder.setSpan(colorSpan,str.indexOf("\""),str.lastIndexOf("\"")+1,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mConfigTextTop.setText(builder);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!firstResume){
            String temp = SystemUtils.getCurrentSsid();
            // Both substrings are required: "TOSEE_A1-B2" passes, while "TOSEE_A1" has no hyphen
            // and fails.
            if(temp!=null&&temp.contains("TOSEE_")&&temp.contains("-")){
                mConfigImg21.setBackground(getResources().getDrawable(R.drawable.config_img_2_4));
                mConfig2Status.setText(R.string.connect_success);
                mConfig2Btn.setText(R.string.next);
                connected = true;
            }
            else {
                mConfigImg21.setBackground(getResources().getDrawable(R.drawable.config_error));
                mConfig2Status.setText(R.string.connect_fail);
                mConfig2Btn.setText(R.string.connect_to_setting);
                connected = false;
                // Shown 300 ms later through the app's main handler; showTipsPopup skips it if the
                // activity is finishing.
                AppContext.getMainHandler().postDelayed(()-> showTipsPopup(),300);
            }
        }
        firstResume = false;
    }

    private void createTipsPopup(){
        View layout = LayoutInflater.from(this).inflate(R.layout.alert_config_tips,null);
        // Sized at 6/7 of the screen using integer math; a width of 1080 gives 6480 / 7 = 925.
        tipsPopup = new PopupWindow(layout,AppContext.getScreenWidth() * 6 / 7,AppContext.getScreenHeight() * 6 / 7, true);
        tipsPopup.setFocusable(true);
        tipsPopup.setOutsideTouchable(true);
        tipsPopup.setBackgroundDrawable(new ColorDrawable());
        tipsPopup.setAnimationStyle(R.style.popup_alpha);
        // Every dismissal, whether by button, outside touch or release, undoes the dimming from
        // showTipsPopup.
        tipsPopup.setOnDismissListener(this::restoreBackground);
        Button tipsBtn = layout.findViewById(R.id.tips_btn);
        tipsBtn.setOnClickListener(v -> {
            if(tipsPopup.isShowing())
                tipsPopup.dismiss();
        });
    }
    private void showTipsPopup(){
        // Rebuilds the popup if it was released and nulled.
        if(tipsPopup==null)
            createTipsPopup();
        // Prevents showing it twice and showing it on a finishing activity.
        if(!tipsPopup.isShowing()&&!isFinishing()) {
            tipsPopup.showAtLocation(mContainer, Gravity.CENTER, 0, 0);
            dimBackground();
        }
    }

    public void dimBackground(){
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Alpha 0.5 dims the whole activity window behind the popup.
        layoutParams.alpha = 0.5f;
        window.setAttributes(layoutParams);
    }

    public void restoreBackground(){
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.alpha = 1.0f;
        window.setAttributes(layoutParams);
    }

    @OnClick({R.id.return_back, R.id.config_2_tips, R.id.config_2_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.return_back:
                finish();
                break;
            case R.id.config_2_tips:
                showTipsPopup();
                break;
            case R.id.config_2_btn:
                if(connected){
                    Intent intent = new Intent(AppContext.getContext(), ConfigActivity_3.class);
                    intent.putExtra("SSID",ssid);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
                } else {
                    // Opens the system WiFi settings; returning here triggers the SSID check in
                    // onResume.
                    Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
                    startActivity(wifiSettingsIntent);
                }
                break;
        }
    }

    @Override
    protected void release() {
        // Only a showing popup is dismissed and nulled; dismissal also runs restoreBackground.
        if(tipsPopup!=null&&tipsPopup.isShowing()){
            tipsPopup.dismiss();
            tipsPopup = null;
        }
    }

    @Override
    public void finish() {
        overridePendingTransition(R.anim.hold,R.anim.slide_to_right);
        super.finish();
    }
}
