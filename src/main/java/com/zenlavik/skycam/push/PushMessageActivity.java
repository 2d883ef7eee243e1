/*
 * Shows an incoming-call style screen for a device push. It wakes the screen when the keyguard is
 * up, rings and vibrates according to the user's preferences, and counts down ten seconds before
 * hanging up on its own. Answering stops the alerts, cancels the notification, opens the live
 * player for the device and saves the push as answered. Hanging up saves it as unanswered, starts
 * a main screen when none is registered, and finishes. hangUp can be reached from the countdown,
 * the back key, onStop, the screen turning off or a click, and the finished flag lets only the
 * first call act.
 */
package com.zenlavik.skycam.push;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.bean.PushMessage;
import com.zenlavik.skycam.greendao.DatabaseManager;
import com.zenlavik.skycam.index.MainActivity;
import com.zenlavik.skycam.mian.live.LivePlayerActivity;
import com.zenlavik.skycam.utils.ActivityStack;
import com.zenlavik.skycam.utils.AppContext;
import com.zenlavik.skycam.utils.Logger;
import com.zenlavik.skycam.utils.PreferenceUtils;
import com.zenlavik.skycam.utils.statusbar.StatusBarUtils;

import java.util.Locale;

public class PushMessageActivity extends AppCompatActivity {

    @BindView(R.id.tv_timer)
    TextView mTvTimer;
    @BindView(R.id.tv_dev_name)
    TextView mTvDevName;
    @BindView(R.id.btn_hang_up)
    ImageView mBtnHangUp;
    @BindView(R.id.btn_answer)
    ImageView mAnswer;

    private Unbinder unbinder;
    private SoundPool soundPool;
    /**
     * -1 means no sound has been loaded; stopAlerts checks for it before stopping.
     */
    private int soundId = -1;
    private Vibrator vibrator;
    private Handler handler = new Handler();
    /**
     * Seconds left before hangUp; starts at 10 and drops by one each second.
     */
    private int countdown = 10;
    private ScreenOffReceiver screenOffReceiver;
    private int notificationId;
    private PushMessage pushMessage;
    private Device device;
    /**
     * Set once the call is taken, so the onStop and screen-off paths no longer record it as
     * unanswered.
     */
    private boolean answered;
    private KeyguardManager.KeyguardLock keyguardLock;
    /**
     * Makes hangUp act only once even when several paths reach it.
     */
    private boolean finished = false;

    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown <= 0) {
                hangUp();
            } else {
                // The format only fits single digits, which is all it gets: the first tick shows
                // 00:09, and the tenth tick reaches 0 and hangs up instead.
                mTvTimer.setText(String.format(Locale.getDefault(), "00:0%d", countdown));
                handler.postDelayed(countdownRunnable, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_message);

        // When on the keyguard, the keyguard is disabled until onDestroy and the screen woken. The
        // wake lock is released at once; FLAG_KEEP_SCREEN_ON, added further down, keeps the screen
        // on afterwards.
        boolean isScreenOn = isScreenOn();
        Logger.log("PushMessageActivity", " oncreate isScreenOn : " + (isScreenOn ? "true" : "false"));
        if (!isScreenOn) {
            KeyguardManager km = (KeyguardManager) AppContext.getContext().getSystemService(Context.KEYGUARD_SERVICE);
            keyguardLock = km.newKeyguardLock("unLock");
            //解锁锁屏
            keyguardLock.disableKeyguard();
            PowerManager pm = (PowerManager) AppContext.getContext().getSystemService(Context.POWER_SERVICE);
            //获取电源管理器对象
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
            //点亮屏幕
            wl.acquire();
            //释放
            wl.release();
        }

        unbinder = ButterKnife.bind(this);

        StatusBarUtils.setStatusBar(this, false, false);
        // 响铃或震动提醒；
        if (PreferenceUtils.getBoolean("voice_remind")) {
            startRinging();
        }
        if (PreferenceUtils.getBoolean("vibration_remind")) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // The pattern waits 100 ms, vibrates 400 ms, waits 100 ms and vibrates 400 ms; repeat
            // index 0 loops it until cancel is called.
            vibrator.vibrate(new long[]{100, 400, 100, 400}, 0);
        }

        //定时提醒
        handler.postDelayed(countdownRunnable, 1000);

        // These extras are put by PushMessageHandler.openPushActivity; a missing notification id
        // gives -1.
        notificationId = getIntent().getIntExtra("NOTIFICATION_ID", -1);
        pushMessage = (PushMessage) getIntent().getSerializableExtra("PUSHMESSAGE");
        device = (Device) getIntent().getSerializableExtra("DEVICE");
        if (device != null) {
            mTvDevName.setText(device.devNickName);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        screenOffReceiver = new ScreenOffReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // A screen-off broadcast hangs up unless the call was answered; the receiver is
        // unregistered in onDestroy.
        registerReceiver(screenOffReceiver, filter);

        // Slot 2 is where PushReceiver looks up this activity to dismiss it.
        ActivityStack.getInstance().registerActivity(2, this);
    }

    private boolean isScreenOn() {
        Context context = AppContext.getContext();
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Returns true whenever the keyguard is not restricting input, whatever the display's
        // power state.
        return !keyguardManager.inKeyguardRestrictedInputMode();
    }

    private void startRinging() {
        // On API 21 and later the pool plays on the music stream through AudioAttributes; older
        // versions use the system stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder spb = new SoundPool.Builder();
            spb.setMaxStreams(1);

            AudioAttributes.Builder abb = new AudioAttributes.Builder();
            abb.setLegacyStreamType(AudioManager.STREAM_MUSIC);

            spb.setAudioAttributes(abb.build());
            soundPool = spb.build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        }

        // load() is asynchronous, so playback starts here, and loop -1 repeats the ring until it
        // is stopped. Volume is the music stream's level over its maximum; for example, 6 of 15
        // gives 0.4 for both channels.
        soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
            AudioManager amg = (AudioManager) getSystemService(AUDIO_SERVICE);
            float maxVolume = amg.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float volume = amg.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume;
            // stopAlerts may already have released and cleared the pool before loading finished.
            if (PushMessageActivity.this.soundPool != null) {
                PushMessageActivity.this.soundPool.play(soundId, volume, volume, 1, -1, 1);
            }
        });

        soundId = soundPool.load(this, R.raw.bell_ringing, 1);
    }

    @OnClick({R.id.btn_hang_up, R.id.btn_answer})
    public void click(View view) {

        // Alerts and the countdown stop for either button before the branch runs.
        stopAlerts();

        switch (view.getId()) {
            case R.id.btn_hang_up:
                hangUp();
                break;

            case R.id.btn_answer:
                // Set before finish so that the later onStop sees it and does not hang up.
                answered = true;

                // 不再提醒
                NotificationManager notificationManager = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notificationId);

                // 回话状态
                Intent intent = new Intent(PushMessageActivity.this, LivePlayerActivity.class);
                // REORDER_TO_FRONT brings an existing live player forward instead of stacking a
                // new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("DEVICE", device);
                intent.putExtra("MISNORECEIVER", false);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.hold);

                // A live player already running in slot 1 is also told about the device directly.
                LivePlayerActivity livePlayerActivity = (LivePlayerActivity) ActivityStack.getInstance().getActivity(1);
                if (livePlayerActivity != null) {
                    livePlayerActivity.onDevicePush(device);
                }

                // 记录为“应答”状态
                if (pushMessage != null) {
                    // push_type_3 marks the stored message as answered and replaces the type saved
                    // on arrival.
                    pushMessage.setPushType(getString(R.string.push_type_3));
                    DatabaseManager.getInstance().savePushMessage(pushMessage);
                }

                finish();

                break;

            default:
                break;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        boolean isScreenOn = isScreenOn();
        Logger.log("PushMessageActivity", " onStop isScreenOn : " + (isScreenOn ? "true" : "false"));
        // While the keyguard is showing, stopping leaves the alerts and the countdown running.
        if (isScreenOn) {
            Logger.log("PushMessageActivity", " onStop");
            stopAlerts();
            if (!answered) {
                hangUp();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, and hangUp then records the push as
        // unanswered.
        super.onBackPressed();

        // 不再提醒
        handler.removeCallbacksAndMessages(null);
        hangUp();
    }

    // 停止响铃
    private void stopAlerts() {
        if (soundPool != null) {
            if (soundId != -1) {
                soundPool.stop(soundId);
            }
            // Releasing and clearing the pool also keeps the load listener from starting playback
            // later.
            soundPool.release();
            soundPool = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
        // Removing every callback also stops the countdown.
        handler.removeCallbacksAndMessages(null);
    }

    private void hangUp() {

        if (finished) {
            return;
        }
        finished = true;

        // 记录为 未应答 状态
        if (pushMessage != null) {
            // push_type_1 marks the stored message as unanswered.
            pushMessage.setPushType(getString(R.string.push_type_1));
            DatabaseManager.getInstance().savePushMessage(pushMessage);
        }

        Activity mainActivity = ActivityStack.getInstance().getActivity(0);
        // When no activity is registered in slot 0, a main screen is started with the hide extra
        // before this one finishes.
        if (mainActivity == null) {
            Intent intent = new Intent(AppContext.getContext(), MainActivity.class);
            intent.putExtra("hide", true);
            startActivity(intent);
        }

        finish();
    }

    @Override
    protected void onDestroy() {

        // Alerts are stopped again for paths that finish without calling stopAlerts, such as the
        // countdown reaching zero.
        stopAlerts();

        unbinder.unbind();
        ActivityStack.getInstance().unregisterActivity(2);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        unregisterReceiver(screenOffReceiver);
        if (keyguardLock != null) {
            // Undoes the disableKeyguard call made in onCreate.
            keyguardLock.reenableKeyguard();
        }
        super.onDestroy();
    }

    private class ScreenOffReceiver extends BroadcastReceiver {

        /**
         * Holds the last broadcast action, which is only used for the comparison below.
         */
        private String lastAction = null;

        @Override
        public void onReceive(Context context, Intent intent) {

            lastAction = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(lastAction)) {
                Logger.log("PushMessageActivity", " onStop");
                stopAlerts();
                if (!answered) {
                    hangUp();
                }
            }

        }
    }

    /**
     * Called by PushReceiver when the notification is tapped; it records the push as answered and
     * closes without opening the live player itself.
     */
    public void dismiss() {
        stopAlerts();
        answered = true;
        if (pushMessage != null) {
            pushMessage.setPushType(getString(R.string.push_type_3));
            DatabaseManager.getInstance().savePushMessage(pushMessage);
        }
        finish();
    }
}
