/*
 * First setup screen: a button counts down before it becomes usable while an illustration
 * alternates every second. A Timer thread sends message 0 each second to ConfigHandler. On the
 * main thread the handler decrements the countdown, updates the button text and swaps the image.
 * The timer starts in onResume and stops in onPause; the countdown is never reset, so it continues
 * from where it paused. The button opens the second setup screen.
 */
package com.zenlavik.skycam.mian.config;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.base.BaseActivity;
import com.zenlavik.skycam.utils.AppContext;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ConfigActivity_1 extends BaseActivity {

    @BindView(R.id.return_back)
    ImageView mReturnBack;
    @BindView(R.id.appbar)
    AppBarLayout mAppBar;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.config_img_1_1)
    ImageView mConfigImg11;
    @BindView(R.id.config_1_btn)
    Button mConfig1Btn;
    @BindView(R.id.config_text_top)
    TextView mConfigTextTop;

    /**
     * Counts ticks; starts at 5 and is not reset on resume.
     */
    private int countdown = 5;
    /**
     * Flips on every tick; starting false makes the first tick show config_img_1_2, then
     * config_img_1_1.
     */
    private boolean imageToggle = false;
    private Handler handler = new ConfigHandler(this);
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Holds the activity weakly so a late tick for a collected activity is dropped.
     */
    private static class ConfigHandler extends Handler{
        private final WeakReference<ConfigActivity_1> activityRef;
        private ConfigHandler(ConfigActivity_1 activity){
            this.activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            if(activityRef.get()!=null){
                ConfigActivity_1 activity = activityRef.get();
                switch (msg.what){
                    case 0:
                        activity.countdown--;
                        // From 5, the first tick gives 4 and text "… ( 4 )"; the fifth gives 0,
                        // enables the button and shows the plain label; later ticks go negative
                        // and leave the button alone while the image keeps flipping.
                        if(activity.countdown>=0){
                            if(activity.countdown==0){
                                activity.mConfig1Btn.setEnabled(true);
                                activity.mConfig1Btn.setText(R.string.connect_device_red);
                            }else {
                                activity.mConfig1Btn.setText(String.format(Locale.getDefault(), "%s ( %d )", activity.getString(R.string.connect_device_red), activity.countdown));
                            }
                        }
                        if(activity.imageToggle)
                            activity.mConfigImg11.setBackground(activity.getResources().getDrawable(R.drawable.config_img_1_1));
                        else
                            activity.mConfigImg11.setBackground(activity.getResources().getDrawable(R.drawable.config_img_1_2));
                        activity.imageToggle = !activity.imageToggle;
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_config_1;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setupToolbar(mToolbar);
    }

    @Override
    protected void initViews() {
        // If the text equals one of two fixed strings, the part from a chosen index to the end
        // turns red; any other text is set back unchanged.
        String str = mConfigTextTop.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(android.R.color.holo_red_light));
        if(str.equals("请启动设备，查看设备是否 红灯闪烁"))
            builder.setSpan(colorSpan,str.indexOf("红"),str.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
         else if(str.equals("Please Start the device to check if the device is flashing red"))
            builder.setSpan(colorSpan,str.lastIndexOf("f"),str.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mConfigTextTop.setText(builder);
    }

    @Override
    protected void release() {
        // Removes any tick already queued when the activity is released.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCountdown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopCountdown();
    }

    private void startCountdown(){
        // Stops any previous timer first, so repeated resumes never run two at once.
        stopCountdown();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
               // Runs on the Timer thread; the handler moves the UI work onto the main thread.
               handler.sendEmptyMessage(0);
            }
        };
        // The first tick comes after one second, then one each second.
        timer.schedule(timerTask,1000,1000); //循环更新界面
    }

    private void stopCountdown(){
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
        if(timerTask!=null){
            timerTask.cancel();
            timerTask = null;
        }
        // Removes ticks already queued, so nothing updates the screen after pause.
        handler.removeCallbacksAndMessages(null);
    }

    @OnClick({R.id.return_back, R.id.config_1_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.return_back:
                finish();
                break;
            case R.id.config_1_btn:
                startActivity(new Intent(AppContext.getContext(), ConfigActivity_2.class));
                overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
                break;
        }
    }

    @Override
    public void finish() {
        // This screen slides out to the right while the one below holds still.
        overridePendingTransition(R.anim.hold,R.anim.slide_to_right);
        super.finish();
    }
}
