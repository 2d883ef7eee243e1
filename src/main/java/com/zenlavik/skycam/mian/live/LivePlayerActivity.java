/*
 * Shows live video from one camera device in a PlayerPanel and connects the toolbar and control
 * buttons to that panel and to the player at index 5. initData reads the device from saved state
 * or the launching intent. initViews then either waits for an entry transition, whose
 * ShowPlayerListener starts playback, or starts playback at once. The cloud, setup and share
 * buttons first ask the doorbell for a client count; the CameraState type 14 reply opens the page
 * through openByResultType, and setup and share may first require an admin login whose type 3
 * result is matched using pendingShare and pendingSetup. PanelEvent messages keep icons and
 * enabled states in step with the panel, and snapshots are taken on a single background thread,
 * previewed for 300 ms and saved as PNG files.
 */
package com.zenlavik.skycam.mian.live;

import android.animation.Animator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.base.BaseActivity;
import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.common.App;
import com.zenlavik.skycam.event.CameraState;
import com.zenlavik.skycam.event.PanelEvent;
import com.zenlavik.skycam.index.MainActivity;
import com.zenlavik.skycam.mian.live.player.LivePlayer;
import com.zenlavik.skycam.mian.live.player.PlayerPanel;
import com.zenlavik.skycam.mian.live.setup.DeviceSetUpActivity;
import com.zenlavik.skycam.mian.live.share.ShareActivity;
import com.zenlavik.skycam.ui.dialog.TextInputDialog;
import com.zenlavik.skycam.ui.dialog.TextMessageDialog;
import com.zenlavik.skycam.utils.ActivityStack;
import com.zenlavik.skycam.utils.AppContext;
import com.zenlavik.skycam.utils.Logger;
import com.zenlavik.skycam.utils.MediaUtil;
import com.zenlavik.skycam.utils.statusbar.StatusBarUtils;
import com.bellaLio.DoorBell;
import com.mrzk.transitioncontroller.controller.animationUtils.TransitionController;
import com.mrzk.transitioncontroller.controller.listener.TransitionCustomListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LivePlayerActivity extends BaseActivity {

    private static final String TAG = "LivePlayerActivity";

    /**
     * Request code for the setup page; onActivityResult acts only on results carrying this code.
     */
    private static final int GO_SETTING = 1;
    /**
     * Passed with DEFAULT_SCREEN_HEIGHT to MediaUtil.insertImage as the image size for every saved
     * snapshot, whatever the bitmap's real size.
     */
    private static final int DEFAULT_SCREEN_WIDTH = 1920;
    private static final int DEFAULT_SCREEN_HEIGHT = 1080;

    /**
     * Created on the first snapshot request and shut down in release. Being single-threaded, it
     * runs queued snapshot tasks one after another.
     */
    private ExecutorService executor;

    /**
     * Filled in initData from saved state or the intent, and written back in onSaveInstanceState
     * so a recreated activity plays the same device.
     */
    public Device device;
    /**
     * Kept so that panel event 6 with value 0 can dismiss the indefinite network snackbar shown
     * earlier.
     */
    private Snackbar snackbar;
    /**
     * Read in initData and saved in onSaveInstanceState. When the intent carries no "type" extra,
     * it falls back to device.devType.
     */
    public int deviceType;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;
    @BindView(R.id.return_back)
    ImageView mReturnBack;
    @BindView(R.id.live_remind)
    TextView mLiveRemind;
    @BindView(R.id.appbar)
    AppBarLayout mAppBar;
    /**
     * Most button actions are forwarded to this panel. Its player at index 5 supplies the
     * doorbell, login password and device used by this activity.
     */
    @BindView(R.id.player_panel)
    PlayerPanel mPlayerPanel;
    @BindView(R.id.player_loading_img)
    ImageView mPlayerLoadingImg;
    /**
     * Preview of the latest snapshot. initData sizes it to a quarter of the screen width at a 16:9
     * ratio.
     */
    @BindView(R.id.iv_snap_photo)
    ImageView mIvSnapPhoto;
    @BindView(R.id.red_point)
    ImageView mRedPoint;
    @BindView(R.id.low_power_status)
    ImageView mLowPowerStatus;
    @BindView(R.id.video_switch)
    ImageView mVideoSwitch;
    @BindView(R.id.video_audio)
    ImageView mVideoAudio;
    @BindView(R.id.iv_snap)
    ImageView mIvSnap;
    @BindView(R.id.iv_talk)
    ImageView mIvTalk;
    @BindView(R.id.iv_rec)
    ImageView mIvRec;
    @BindView(R.id.video_histroy)
    ImageView mVideoHistroy;
    @BindView(R.id.device_set)
    ImageView mDeviceSet;
    @BindView(R.id.share)
    ImageView mShare;
    @BindView(R.id.video_scene)
    ImageView mVideoScene;
    @BindView(R.id.video_scale)
    ImageView mVideoScale;

    /**
     * Set by onConfigurationChanged: true in landscape. While true, back returns to portrait
     * instead of leaving the page.
     */
    private boolean fullScreen = false;

    /**
     * True between onResume and onPause. It starts true.
     */
    public boolean resumed = true;

    /**
     * Flips on every panel event 2, not on the click. The click therefore always asks the panel
     * for the opposite of the last mode the panel reported.
     */
    private boolean playerFlipped = false;

    /**
     * Defaults to true. It chooses between the transition entry and exit (true) and the plain
     * start and finish (false), and it is saved across recreation.
     */
    private boolean noReceiver = true;
    /**
     * Created in initData. It is shown while an admin login runs and dismissed by CameraState
     * types 3 and 13, by empty input, or by the remind dialog's confirm.
     */
    private ProgressDialog progressDialog;
    /**
     * Stored on the player only when the type 3 login result reports success.
     */
    private String typedPassword;
    /**
     * False after the first onResume, so onStart and onResume skip refreshing and resuming the
     * players that initViews has just started.
     */
    private boolean firstResume = true;
    /**
     * Set once by exitPage to block re-entry. onStop also reads it and skips stopAllPlayers,
     * because exitPage has already stopped the players.
     */
    private boolean exiting = false;
    /**
     * Cleared while a snapshot is in progress. It is set again when the task finds no player or
     * bitmap, or when hideSnapshotTask runs 300 ms after the preview appears.
     */
    private boolean snapshotReady = true;
    /**
     * Set by showPlayer. Until then, exitPage ignores exit requests in transition mode.
     */
    private boolean playerLoaded = false;
    /**
     * pendingShare and pendingSetup are never left both true: each check method sets its own flag
     * and clears the other, and each open method clears its own flag.
     */
    private boolean pendingShare = false;
    private boolean pendingSetup = false;

    private int screenWidth;

    /**
     * Only the end callback does work: it shows the stored player and starts playing it. setPlayer
     * must be called before the listener is handed over, or showPlayer gets null.
     */
    class ShowPlayerListener implements TransitionCustomListener {
        private LivePlayer player;

        public void setPlayer(LivePlayer player) {
            this.player = player;
        }

        @Override
        public void onTransitionStart(Animator animation) {
        }

        @Override
        public void onTransitionEnd(Animator animation) {
            showPlayer(player);
        }

        @Override
        public void onTransitionCancel(Animator animation) {
        }

    }

    /**
     * History, setup and share do not open a page here. They send a client status query to the
     * doorbell with 0, 1 or 2, which match the cases of openByResultType that the type 14 handler
     * calls with the event's retry count.
     */
    @OnClick({R.id.return_back, R.id.iv_snap, R.id.iv_talk, R.id.device_set, R.id.share, R.id.video_audio, R.id.iv_rec,
            R.id.video_histroy, R.id.video_scene, R.id.video_switch, R.id.video_scale})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.return_back:
                // The back button disables itself so further taps do nothing while the exit runs.
                mReturnBack.setClickable(false);
                mReturnBack.setEnabled(false);
                exitPage();
                break;

            case R.id.video_switch:
                // Requests the opposite of the mode last reported by panel event 2. The icon and
                // playerFlipped are updated only when that event arrives.
                mPlayerPanel.onDisplayModeChanged(!playerFlipped);
                break;

            case R.id.video_audio:
                // Toggles mute on the panel. The audio icon changes only when the panel sends
                // event 5.
                mPlayerPanel.setMuted(!mPlayerPanel.isMuted());
                break;

            case R.id.iv_snap:
                mPlayerPanel.onSnapClick();
                break;

            case R.id.iv_talk:
                mPlayerPanel.onTalkClick();
                break;

            case R.id.iv_rec:
                mPlayerPanel.onRecordClick();
                break;

            case R.id.video_histroy:
                // 云端录像
                mPlayerPanel.getPlayerByIndex(5).getDoorBell().getStatuByKey(DoorBell.P2P_ATTR_CLIENT, 0);
                break;

            case R.id.device_set:
                // 设备设置
                mPlayerPanel.getPlayerByIndex(5).getDoorBell().getStatuByKey(DoorBell.P2P_ATTR_CLIENT, 1);
                break;

            case R.id.share:
                // 分享
                mPlayerPanel.getPlayerByIndex(5).getDoorBell().getStatuByKey(DoorBell.P2P_ATTR_CLIENT, 2);
                break;

            case R.id.video_scene:
                mPlayerPanel.toggleFullPanel();
                break;

            case R.id.video_scale:
                // Forces landscape. onConfigurationChanged then hides the bars and sets
                // fullScreen, and back returns to portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;

            default:
                break;
        }
    }

    /**
     * 打开云端
     */
    private void openCloudVideo() {
        // Marks on the panel that the page is being left for the cloud view. It also publishes the
        // doorbell through the static App.doorBell so the next page can use it; release sets that
        // back to null.
        mPlayerPanel.setJump2Clound(true);
        Device device = mPlayerPanel.getDevice();
        App.doorBell = mPlayerPanel.getPlayerByIndex(5).getDoorBell();
        Intent intentCloud = new Intent(this, CloudVideoActivity.class);
        intentCloud.putExtra("DEVICE", device);
        intentCloud.putExtra("ISFROMLIVEACTIVITY", true);
        startActivity(intentCloud);
        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
    }

    /**
     * 分享用户密码验证
     */
    private void checkPasswordForShare() {
        // pendingShare is set and pendingSetup cleared so the type 3 login result opens the
        // share page and not setup. A stored non-empty login password skips the dialog entirely.
        pendingShare = true;
        pendingSetup = false;
        String loginPwd = mPlayerPanel.getPlayerByIndex(5).getLoginPwd();
        if (loginPwd != null && !loginPwd.equals("")) {
            openShare();
            return;
        }
        // Shown only when the player has no stored login password. Its input listener starts the
        // admin login, and the result arrives as CameraState type 3.
        final TextInputDialog pwdDialog = new TextInputDialog(this);
        pwdDialog.setTitle(getString(R.string.device_pwd));
        pwdDialog.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        pwdDialog.setHint(getString(R.string.pwd));
        pwdDialog.setInputListener((text -> {
            // The progress dialog stays up until the type 3 result dismisses it. Empty input
            // dismisses it at once and sends no login. typedPassword is kept so a successful login
            // can store it on the player.
            progressDialog.show();
            typedPassword = text;
            if (typedPassword == null || typedPassword.equals("")) {
                AppContext.showToast(getString(R.string.device_pwd), false);
                progressDialog.dismiss();
                return;
            }
            mPlayerPanel.getPlayerByIndex(5).getDoorBell().adminLogin(text);
        }));
        pwdDialog.show();
    }

    /**
     * 分享设备
     */
    private void openShare() {
        // Cleared first so that a later type 3 login result cannot open the share page a second
        // time.
        pendingShare = false;
        mPlayerPanel.setJump2Share(true);
        Device device = mPlayerPanel.getDevice();
        App.doorBell = mPlayerPanel.getPlayerByIndex(5).getDoorBell();
        Intent intentShare = new Intent(LivePlayerActivity.this, ShareActivity.class);
        intentShare.putExtra("DEVICE", device);
        startActivity(intentShare);
        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
    }

    /**
     * 设置密码验证
     */
    private void checkPasswordForSetup() {
        // Mirrors checkPasswordForShare for the setup page: pendingSetup marks which page a
        // successful type 3 login opens, and a stored non-empty password opens setup directly.
        pendingSetup = true;
        pendingShare = false;
        String loginPwd = mPlayerPanel.getPlayerByIndex(5).getLoginPwd();
        if (loginPwd != null && !loginPwd.equals("")) {
            openSetup();
            return;
        }
        final TextInputDialog pwdInputDialog = new TextInputDialog(this);
        pwdInputDialog.setTitle(getString(R.string.device_pwd));
        pwdInputDialog.setHint(getString(R.string.pwd));
        pwdInputDialog.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        // Same flow as the share dialog: the progress dialog stays up until the type 3 result, and
        // empty input closes it with a toast and no login.
        pwdInputDialog.setInputListener((text -> {
            progressDialog.show();
            typedPassword = text;
            if (typedPassword == null || typedPassword.equals("")) {
                AppContext.showToast(getString(R.string.device_pwd), false);
                progressDialog.dismiss();
                return;
            }
            mPlayerPanel.getPlayerByIndex(5).getDoorBell().adminLogin(text);
        }));
        pwdInputDialog.show();
    }

    /**
     * 打开设置页面
     */
    private void openSetup() {
        pendingSetup = false;
        mPlayerPanel.setJump2Setup(true);
        Device device = mPlayerPanel.getDevice();
        App.doorBell = mPlayerPanel.getPlayerByIndex(5).getDoorBell();
        Intent intentSet = new Intent(LivePlayerActivity.this, DeviceSetUpActivity.class);
        intentSet.putExtra("DEVICE", device);
        // Started for a result with GO_SETTING, so onActivityResult can apply a changed nickname
        // or leave this page when the setup page asks it to.
        startActivityForResult(intentSet, GO_SETTING);
        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
    }

    /**
     * 获取当前快照
     */
    private void requestSnapshot() {
        // Drops the request while a previous snapshot is still shown or being taken, so repeated
        // panel events 10 do not stack up.
        if (!snapshotReady) return;
        snapshotReady = false;
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(snapshotTask);
    }

    /**
     * Runs on the executor thread. It posts the preview to the main handler and then writes the
     * file on this same thread, so saving does not block the UI.
     */
    private Runnable snapshotTask = new Runnable() {

        @Override
        public void run() {
            LivePlayer curPlayer = mPlayerPanel.getPlayerByIndex(5);
            if (curPlayer == null) {
                snapshotReady = true;
                return;
            }
            Bitmap bm = curPlayer.snapshot();
            if (bm == null) {
                snapshotReady = true;
                return;
            }
            // A single SnapshotRunnable is reused. The bitmap is set before each post, and the
            // snapshotReady guard keeps a new snapshot from starting until the last preview has
            // been hidden.
            if (snapshotRunnable == null) {
                snapshotRunnable = new SnapshotRunnable();
            }
            snapshotRunnable.setBitmap(bm);
            AppContext.getMainHandler().post(snapshotRunnable);
            saveSnapshot(bm);
        }
    };

    private SnapshotRunnable snapshotRunnable;

    /**
     * Runs on the main thread. It shows the bitmap and disables both snap buttons, the toolbar one
     * and the panel's, until hideSnapshotTask re-enables them 300 ms later.
     */
    class SnapshotRunnable implements Runnable {

        private Bitmap bitmap;

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            mIvSnapPhoto.setImageBitmap(bitmap);
            mIvSnapPhoto.setVisibility(View.VISIBLE);
            mIvSnap.setClickable(false);
            mPlayerPanel.getVideoSnap().setClickable(false);
            AppContext.getMainHandler().postDelayed(hideSnapshotTask, 300);
        }
    }

    /**
     * 隐藏快照
     */
    private Runnable hideSnapshotTask = new Runnable() {

        @Override
        public void run() {
            mIvSnap.setClickable(true);
            mPlayerPanel.getVideoSnap().setClickable(true);
            mIvSnapPhoto.setVisibility(View.GONE);
            // Only here does a successful snapshot allow the next one. A new request therefore
            // waits at least 300 ms after the preview appears.
            snapshotReady = true;
        }
    };

    /**
     * 保存快照
     *
     * @param bmp
     */
    public void saveSnapshot(Bitmap bmp) {
        // Without mounted external storage, nothing is written and a toast is shown. The preview
        // has already been posted by then.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            AppContext.showToast(getString(R.string.mobile_no_sdCard), false);
            return;
        }
        long timeStamp = System.currentTimeMillis();
        File appDir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "ToSee");
        Logger.log(TAG, "localPath" + appDir);
        // mkdirs creates the folder and any missing parents. Its result is not checked; if
        // creation fails, the FileOutputStream below throws and the catch returns.
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        // The random int and the timestamp are added as numbers before ".png" is appended. For
        // example, 500 and 1000000000000 give the name 1000000000500.png.
        String fileName = new Random().nextInt(Integer.MAX_VALUE) + timeStamp + ".png";
        File file = new File(appDir + File.separator + fileName);

        OutputStream outputStream = null;
        try {
            Matrix matrix = new Matrix();
            // Scales both sides by 1.5 with filtering. For example, a 640x360 frame is saved as
            // 960x540.
            matrix.postScale(1.5f, 1.5f);
            Bitmap sBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            outputStream = new BufferedOutputStream(new FileOutputStream(file.toString()));
            sBmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing was written, so nothing goes to the media store.
            return;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after the PNG was written, so the media store is told about a file that
        // exists.
        MediaUtil.insertImage(file.toString(), timeStamp, DEFAULT_SCREEN_WIDTH, DEFAULT_SCREEN_HEIGHT);
    }

    /**
     * 更新控制按钮图标
     *
     * @param status true-可用 false-不可用
     */
    private void updateControls(boolean status) {
        if (status) {
            // A panel tag of true leaves the audio icon alone. The talk and record checks below
            // work the same way, so an active talk or recording keeps the icon the panel set for
            // it.
            if (!(boolean) mPlayerPanel.getVideoVoice().getTag(R.id.video_id_voice)) {
                // This tag is true while sound is on: set in initData and updated by panel event 5.
                // It must exist before the first enabled update.
                boolean soundOn = (boolean) mVideoAudio.getTag();
                mVideoAudio.setImageResource(soundOn ? R.drawable.voice : R.drawable.voice_close);
            }
            mIvSnap.setImageResource(R.drawable.snap_seleter);
            if (!(boolean) mPlayerPanel.getVideoTalk().getTag(R.id.video_id_talk))
                mIvTalk.setImageResource(R.drawable.live_talk_selector);
            if (!(boolean) mPlayerPanel.getVideoRec().getTag(R.id.video_id_rec))
                mIvRec.setImageResource(R.drawable.live_rec_selector);
            mVideoScene.setImageResource(R.drawable.scene_selector);
            mVideoHistroy.setImageResource(R.drawable.histroy_selector);
            mDeviceSet.setImageResource(R.drawable.set_selector);
            mShare.setImageResource(R.drawable.share_selector);
            mVideoScale.setImageResource(R.drawable.magnify_selector);

        } else {
            mVideoScene.setImageResource(R.drawable.video_scene_off);
            mVideoAudio.setImageResource(R.drawable.voice_off);
            mIvSnap.setImageResource(R.drawable.snap_photo_off);
            mIvTalk.setImageResource(R.drawable.play_talk_off);
            mIvRec.setImageResource(R.drawable.rec_video_off);
            mVideoHistroy.setImageResource(R.drawable.history_off);
            mDeviceSet.setImageResource(R.drawable.set_off);
            mShare.setImageResource(R.drawable.share_light);
            mVideoScale.setImageResource(R.drawable.magnify_off);

            // Resets the talk and voice tags to false when controls are disabled, so the next
            // enabled update redraws those icons from scratch.
            mPlayerPanel.getVideoTalk().setTag(R.id.video_id_talk, false);
            mPlayerPanel.getVideoVoice().setTag(R.id.video_id_voice, false);

        }
    }

    /**
     * 设置按钮可用
     *
     * @param flag true-可用
     */
    private void setControlsEnabled(boolean flag) {
        mVideoAudio.setClickable(flag);
        mVideoAudio.setEnabled(flag);
        mIvSnap.setClickable(flag);
        mIvSnap.setEnabled(flag);
        mIvTalk.setClickable(flag);
        mIvTalk.setEnabled(flag);
        mIvRec.setClickable(flag);
        mIvRec.setEnabled(flag);
        mVideoHistroy.setClickable(flag);
        mVideoHistroy.setEnabled(flag);
        mDeviceSet.setClickable(flag);
        mDeviceSet.setEnabled(flag);
        mShare.setClickable(flag);
        mShare.setEnabled(flag);
        mVideoScene.setClickable(flag);
        mVideoScene.setEnabled(flag);
        mVideoScale.setEnabled(flag);
        mVideoScale.setClickable(flag);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_live_player;
    }

    public void onDevicePush(Device device) {
        Logger.log(TAG, "PushMessageReceiver!!!!!");
        // Resets the panel to its first player and plays the pushed device on the player at index
        // 1. The toolbar then shows the pushed device's nickname.
        mPlayerPanel.switchToFirstPlayer();
        mPlayerPanel.setTag(false);
        mPlayerPanel.playDevice(device, mPlayerPanel.getPlayerByIndex(1));
        mToolbarTitle.setText(device.devNickName);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three keys are the ones initData reads back when savedInstanceState is non-null.
        outState.putInt("type", deviceType);
        outState.putSerializable("DEVICE", device);
        outState.putBoolean("MISNORECEIVER", noReceiver);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setupToolbar(mToolbar);
        // Marks sound as on before any panel event can call updateControls(true), which casts this
        // tag to boolean.
        mVideoAudio.setTag(true);

        // Saved state wins over the intent when the activity is recreated. noReceiver defaults to
        // true; the type defaults to the device's own type, as no sender puts it.
        if (savedInstanceState != null) {
            device = (Device) savedInstanceState.getSerializable("DEVICE");
            noReceiver = savedInstanceState.getBoolean("MISNORECEIVER", true);
            deviceType = savedInstanceState.getInt("type", 0);
        } else {
            device = (Device) getIntent().getSerializableExtra("DEVICE");
            noReceiver = getIntent().getBooleanExtra("MISNORECEIVER", true);
            // The launching intent must carry a "DEVICE" extra, or reading devType throws here.
            deviceType = getIntent().getIntExtra("type", device.devType);
        }

        mReturnBack.setVisibility(View.VISIBLE);

        screenWidth = AppContext.getScreenWidth();
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mIvSnapPhoto.getLayoutParams();
        // For example, a 1080-pixel-wide screen gives 270 x 151, because 270 * 9 / 16 uses integer
        // division.
        params.width = screenWidth / 4;
        params.height = params.width * 9 / 16;
        mIvSnapPhoto.setLayoutParams(params);

        progressDialog = new ProgressDialog(this);
        // Cancelable, so the user can close the spinner even if no login result ever arrives.
        progressDialog.setCancelable(true);
        progressDialog.setMessage(this.getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    @Override
    public void initViews() {
        // Both this activity and the panel subscribe before playback starts, so the first player
        // and panel events are not missed.
        EventBus.getDefault().register(this);
        mPlayerPanel.registerEventBus();

        // Controls stay disabled until panel event 0 arrives with value 1.
        setControlsEnabled(false);
        AppContext.loadDeviceImage(mPlayerLoadingImg, device.devCode);
        LivePlayer defaultPlayer = mPlayerPanel.getPlayerByIndex(1);

        // With noReceiver the player starts only when the ShowPlayerListener's end callback fires
        // after the transition. exitPage ignores back presses until then, because playerLoaded is
        // still false. Otherwise the loading image is hidden and playback starts at once.
        if (noReceiver) {
            // 展示播放界面
            ShowPlayerListener listener = new ShowPlayerListener();
            listener.setPlayer(defaultPlayer);
            TransitionController.getInstance().setEnterListener(listener);
            TransitionController.getInstance().show(this, getIntent(), true);
        } else {
            mPlayerPanel.setVisibility(View.VISIBLE);
            defaultPlayer.setLiveLoadImg(device);
            mPlayerLoadingImg.setVisibility(View.GONE);
            mPlayerPanel.playDevice(device, defaultPlayer);
        }

        mToolbarTitle.setText(device.devNickName);
        // Keeps the screen awake during live viewing. release clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registers this activity in slot 1 of the stack. exitPage starts MainActivity only when
        // slot 0 is empty.
        ActivityStack.getInstance().registerActivity(1, this);
    }

    /**
     * 展示电池电量低图标
     */
    private void showLowPowerAnim() {
        mLowPowerStatus.setVisibility(View.VISIBLE);
        mLowPowerStatus.setImageResource(R.drawable.low_power_list);

        // The low_power_list drawable must be an AnimationDrawable, or this cast throws.
        AnimationDrawable animationDrawable = (AnimationDrawable) mLowPowerStatus.getDrawable();
        animationDrawable.start();

    }

    /**
     * 隐藏电池电量低图标
     */
    private void hideLowPower() {
        if (mLowPowerStatus.getVisibility() == View.VISIBLE) {
            mLowPowerStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Reached from the transition end callback. Setting playerLoaded here is what allows exitPage
     * to run in transition mode.
     */
    private void showPlayer(LivePlayer player) {
        mPlayerPanel.setVisibility(View.VISIBLE);
        mPlayerLoadingImg.setVisibility(View.GONE);
        player.setLiveLoadImg(device);
        mPlayerPanel.playDevice(device, player);
        playerLoaded = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;
        // Skipped on the first resume, because initViews has just started playback.
        if (!firstResume) {
            mPlayerPanel.resumePlayers();
        }
        // If the panel has not been measured yet while the screen is in landscape, portrait is
        // forced.
        if (mPlayerPanel.getMeasuredWidth() == 0 || mPlayerPanel.getMeasuredHeight() == 0) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        firstResume = false;
        // Turned back off only by exitPage in transition mode, just before the players are
        // stopped.
        mPlayerPanel.setSaveBg(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        resumed = false;

        mPlayerPanel.pausePlayers();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The subscriptions are removed here and restored in onStart. An exit that is already
        // under way keeps its stopped players as they are.
        mPlayerPanel.unregisterEventBus();
        if (!exiting) {
            mPlayerPanel.stopAllPlayers();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The page is always left in portrait, so returning to it starts out of full screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPlayerPanel.registerEventBus();
        // EventBus throws if the same subscriber registers twice, and the subscriber may already
        // be registered, for example by initViews.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // After the first start, the players are refreshed and the current one is stopped.
        // onResume then calls resumePlayers.
        if (!firstResume) {
            mPlayerPanel.refreshPlayers();
            mPlayerPanel.stopCurrentPlayer();
        }
    }

    @Override
    public void release() {
        // The transition controller is released only in non-transition mode. The enter listener is
        // cleared in both modes, so the controller no longer holds this activity's listener.
        if (!noReceiver) {
            TransitionController.getInstance().release(this);
        }
        TransitionController.getInstance().setEnterListener(null);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (executor != null) {
            executor.shutdown();
        }
        // Clears the doorbell that the cloud, setup and share pages read from App.doorBell.
        App.doorBell = null;
        ActivityStack.getInstance().unregisterActivity(1);
    }

    @Override
    public void finish() {
        super.finish();
        // The slide-out animation is applied to every finish, including the one in exitPage.
        overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
    }

    @Override
    public void onBackPressed() {
        // In full screen, back only leaves landscape; a second press exits the page.
        if (fullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            exitPage();
        }
    }

    public void exitPage() {
        // In transition mode, exiting before the player has loaded is ignored. The exiting flag
        // makes later calls do nothing.
        if (noReceiver && !playerLoaded) return;
        if (exiting) return;
        exiting = true;
        hideLowPower();
        if (noReceiver) {
            // Transition exit: playback is stopped, the exit flag is set on the panel and the
            // panel is released, then the activity animates back to the view stored in
            // AppContext.deviceMap for this device code.
            mPlayerPanel.stopPlayerByCode(device.devCode);
            mPlayerPanel.setSaveBg(false);
            mPlayerPanel.setExitFlag(DoorBell.P2P_FLAG_CONN_PRE_EXIT);
            mPlayerPanel.stopAllPlayers();
            mPlayerPanel.releasePanel();
            TransitionController.getInstance().setExitView(AppContext.deviceMap.get(device.devCode));
            TransitionController.getInstance().exitActivity(this);
        } else {
            mPlayerPanel.stopAllPlayers();
            mPlayerPanel.releasePanel();
            // Opens MainActivity when no activity is registered in slot 0, so leaving this page
            // does not close the app.
            if (ActivityStack.getInstance().getActivity(0) == null) {
                startActivity(new Intent(AppContext.getContext(), MainActivity.class));
            }
            finish();
        }
    }

    /**
     * Priority 10 makes EventBus deliver CameraState to this subscriber before subscribers with
     * the default priority 0 on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 10)
    public void onPlayerEvent(CameraState msg) {
        Logger.log(TAG, "onPlayerEvent msg ：" + msg.getType());

        switch (msg.getType()) {
            case 15: {
                // The player at index 5 is stopped before the dialog. The dialog cannot be
                // cancelled, and confirming it leaves the page.
                mPlayerPanel.getPlayerByIndex(5).stopPlayback(true);
                showRemindDialog(getString(R.string.live_error_many_prople));
                break;
            }
            case 13: {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                mLiveRemind.setText(R.string.connecting);
                break;
            }
            case 14: {
                // 获取门铃状态
                int streamType = msg.getStreamType();
                int retryCount = msg.getRetryCount();
                if (streamType > 0) {
                    switch (streamType) {
                        case DoorBell.P2P_ATTR_CLIENT:
                            try {
                                JSONObject json = new JSONObject(msg.getUrl());
                                int clients = json.getInt("client");
                                // More than one client blocks the page with a toast: retry count 0
                                // uses the cloud message and 1 to 3 use the setup message. If the
                                // JSON cannot be parsed, the page opens anyway.
                                if (clients > 1) {
                                    switch (retryCount) {
                                        case 1:
                                        case 2:
                                        case 3:
                                            AppContext.showToast(getString(R.string.set_error_many_prople), false);
                                            break;
                                        case 0:
                                            AppContext.showToast(getString(R.string.cloud_error_many_prople), false);
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                } else {
                                    openByResultType(retryCount);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                openByResultType(retryCount);
                            }
                            break;

                        default:
                            break;
                    }
                } else {
                    AppContext.showToast(getString(R.string.p2p_operate_fail), false);
                }

                break;
            }
            //设备密码验证结果
            case 3: {
                progressDialog.dismiss();
                // A stream type of 0 means the login succeeded. The typed password is then stored
                // so later checks skip the dialog, and the pending share or setup page opens.
                boolean auth = msg.getStreamType() == 0;
                if (auth) {
                    mPlayerPanel.getPlayerByIndex(5).setLoginPwd(typedPassword);
                    if (pendingShare) {
                        openShare();
                    } else if (pendingSetup) {
                        openSetup();
                    }
                } else {
                    AppContext.showToast(getString(R.string.connect_device_pwd_error),false);
                }
                break;
            }
            default:

                break;

        }

    }

    /**
     * Cannot be cancelled by back or by touching outside, and it has no cancel button, so the only
     * way out is confirm, which closes the progress dialog and exits the page.
     */
    private void showRemindDialog(String msg) {
        TextMessageDialog dialog = new TextMessageDialog(this);
        dialog.setCancelable(false);
        dialog.setHideCancel(true)
                .setTouchOutsideCancelable(false)
                .setTitle(getString(R.string.remind))
                .setMessage(msg)
                .setListener(new TextMessageDialog.ChoiceListener() {

                    @Override
                    public void onConfirm() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        exitPage();
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }

    /**
     * 根据查询类型打开界面
     *
     * @param type
     */
    private void openByResultType(int type) {
        // Values outside 0 to 3 are ignored. Value 3 triggers the panel's scene change without
        // opening a page.
        switch (type) {
            case 0: // 云端录像
                openCloudVideo();
                break;

            case 1: // 设置
                checkPasswordForSetup();
                break;

            case 2: // 分享
                checkPasswordForShare();
                break;

            case 3: // 场景
                mPlayerPanel.applySceneChange();
                break;

            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPanelEvent(PanelEvent msg) {
        Logger.log(TAG, "onPanelEvent msg ：" + msg.getType());
        int type = msg.getType();
        // Most cases read value 1 as on. Case 8 reads the raw value instead.
        boolean flag = msg.getValue() == 1;
        switch (type) {
            case 0: {
                if (flag) {
                    mToolbarTitle.setText(mPlayerPanel.getCurPlayerTitle());
                }
                // Event 0 enables or disables all controls together. The title is refreshed only
                // when enabling.
                updateControls(flag);
                setControlsEnabled(flag);
                break;
            }

            case 7: {
                mRedPoint.setVisibility(flag ? View.VISIBLE : View.GONE);
                break;
            }

            case 3: {
                mIvRec.setImageResource(flag ? R.drawable.rec_video_on : R.drawable.live_rec_selector);

                break;
            }

            case 1: {
                mIvTalk.setImageResource(flag ? R.drawable.play_talk_sel : R.drawable.live_talk_selector);

                break;
            }
            case 5: {
                // Value 1 shows the voice-close icon and stores false in the tag that
                // updateControls reads, and value 0 stores true.
                mVideoAudio.setImageResource(flag ? R.drawable.voice_close : R.drawable.voice);
                mVideoAudio.setTag(!flag);
                break;
            }
            case 10: {
                requestSnapshot();
                break;
            }
            case 8: {
                // Hidden first, so any value other than 1, 2 or 3 leaves the low power icon
                // hidden.
                mLowPowerStatus.setVisibility(View.GONE);

                int mode = msg.getValue();
                if (mode == 1) {
                    mLowPowerStatus.setVisibility(View.VISIBLE);
                    mLowPowerStatus.setImageResource(R.drawable.low_power);

                } else if (mode == 2) {
                    showLowPowerAnim();

                } else if (mode == 3) {
                    mLowPowerStatus.setVisibility(View.VISIBLE);
                    mLowPowerStatus.setImageResource(R.drawable.charge_3);
                }
                break;
            }

            case 9: {
                if (flag) {
                    mLiveRemind.setText(R.string.live);
                    mLiveRemind.setBackground(getResources().getDrawable(R.drawable.btn_green_drawable));
                } else {
                    mLiveRemind.setText(R.string.connect_error);
                    mLiveRemind.setBackground(getResources().getDrawable(R.drawable.btn_gray_drawable));
                }
                break;
            }
            case 2: {
                mVideoSwitch.setImageResource(flag ? R.drawable.screen : R.drawable.screen_cell);
                if (!flag) {
                    mToolbarTitle.setText(mPlayerPanel.getCurPlayerTitle());
                }
                // After a mode change, controls follow the reported flag only while the doorbell
                // of player 5 exists and is connected; otherwise they are disabled.
                DoorBell doorBell = mPlayerPanel.getPlayerByIndex(5).getDoorBell();
                if (doorBell != null && doorBell.isConnected()) {
                    setControlsEnabled(flag);
                    updateControls(flag);
                } else {
                    setControlsEnabled(false);
                    updateControls(false);
                }
                playerFlipped = !playerFlipped;
                break;
            }

            case 6: {
                if (flag) {
                    // Stays until panel event 6 with value 0 dismisses it. Its action opens the
                    // system Wi-Fi settings.
                    snackbar = Snackbar.make(mIvSnap, R.string.network_disconnect, Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(R.string.setup_title, view -> {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                    });
                    snackbar.setActionTextColor(getResources().getColor(R.color.red_ff0000));
                    snackbar.show();
                } else {
                    if (snackbar != null && snackbar.isShown()) {
                        snackbar.dismiss();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Portrait shows the status bar, toolbar and panel bars. Landscape hides them, and
        // fullScreen records which state is active for onBackPressed.
        boolean vertical = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        if (vertical) {
            StatusBarUtils.setStatusBarVisible(true, this);
            mToolbar.setVisibility(View.VISIBLE);
            mPlayerPanel.setBarsVisible(true);
            fullScreen = false;
        } else {
            StatusBarUtils.setStatusBarVisible(false, this);
            mToolbar.setVisibility(View.GONE);
            mPlayerPanel.setBarsVisible(false);
            fullScreen = true;
        }
        AppContext.setFullScreen(!vertical, this);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resCode, Intent data) {
        super.onActivityResult(requestCode, resCode, data);
        //没有返回数据则直接返回
        if (data == null) return;
        if (requestCode == GO_SETTING) {
            // A returned nickname updates the player's device and the toolbar title. An "exit"
            // extra of true also leaves this page.
            String nickName = data.getStringExtra("nickName");
            if (nickName != null) {
                Device d = mPlayerPanel.getPlayerByIndex(5).getDevice();
                if (d != null) {
                    d.setDevNickName(nickName);
                }
                mToolbarTitle.setText(nickName);
            }
            boolean exit = data.getBooleanExtra("exit", false);
            if (exit) {
                exitPage();
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Only logs when the object is collected. It takes part in no cleanup.
        Logger.log(TAG, "has been recycled!");
        super.finalize();
    }
}
