/*
 * Shows the recordings kept on a camera device's SD card, grouped by folder, and plays them in a
 * CloudPlayer view. initData reads the Device and entry flags, then connects a DoorBell according
 * to the network type. The device's replies arrive as CameraState events in onPlayerEvent, which
 * walks connect (1), login (2), optional code verification (4) and SD status (8) into onDevStatus,
 * then folder list (9) and file list (10) into showFiles and playFile, and moves to the next file
 * when one ends (11). The folder list, the parallel folderNames list, the visible files list and
 * the folderIndex, fileIndex and currentFile cursors are shared by loadFolder, showFiles and
 * playFile; when opened from a message, a single entry built from pushMessage is played instead.
 * Network changes, lifecycle callbacks and one-finger pan or two-finger zoom gestures stop,
 * reconnect or reshape playback through the same player.
 */
package com.zenlavik.skycam.mian.live;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.base.BaseActivity;
import com.zenlavik.skycam.bean.CloudFile;
import com.zenlavik.skycam.bean.CloudFolder;
import com.zenlavik.skycam.bean.DevStatus;
import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.common.App;
import com.zenlavik.skycam.event.CameraState;
import com.zenlavik.skycam.mian.live.adapter.CloudFolderAdapter;
import com.zenlavik.skycam.mian.live.adapter.CloudVideoAdapter;
import com.zenlavik.skycam.mian.live.cloud.CloudPlayer;
import com.zenlavik.skycam.receiver.StateChangeReceiver;
import com.zenlavik.skycam.ui.LineItemDecotation;
import com.zenlavik.skycam.ui.dialog.TextMessageDialog;
import com.zenlavik.skycam.utils.AppContext;
import com.zenlavik.skycam.utils.Logger;
import com.zenlavik.skycam.utils.PreferenceUtils;
import com.zenlavik.skycam.utils.SystemUtils;
import com.zenlavik.skycam.utils.statusbar.StatusBarUtils;
import com.bellaLio.DoorBell;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives network-type changes through NetChangeListener and the outcome of the
 * storage-permission request made by the record button through PermissionListener.
 */
public class CloudVideoActivity extends BaseActivity implements StateChangeReceiver.NetChangeListener, PermissionListener {
    private static final String TAG = "CloudVideoActivity";
    @BindView(R.id.return_back)
    ImageView mReturnBack;
    @BindView(R.id.cloud_recoder)
    TextView mCloudRecoder;
    @BindView(R.id.cloud_recyclerview)
    RecyclerView mCloudRecyclerview;
    @BindView(R.id.cloud_content)
    ConstraintLayout mCloudContent;
    @BindView(R.id.btn_drop)
    RelativeLayout mBtnDrop;
    @BindView(R.id.cloud_player)
    CloudPlayer mCloudPlayer;
    @BindView(R.id.folder_recyclerView)
    RecyclerView mFolderRecyclerview;
    @BindView(R.id.mask)
    View mMask;
    @BindView(R.id.file_date)
    TextView mFileDate;
    @BindView(R.id.appbar)
    AppBarLayout mAppBar;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.device_name)
    TextView mDeviceName;
    @BindView(R.id.cloud_no_data)
    ImageView mCloudNoData;
    @BindView(R.id.clound_no_data_text)
    TextView mCloundNoDataText;
    private boolean fromLive;//播放界面进入云文件界面
    private boolean fromMessage;//消息界面进入
    /**
     * Its first 8 characters are passed to startPlayback where playFile passes a folder name, and
     * the rest where it passes a file's recTime, so it must hold at least 8 characters whenever it
     * is used.
     */
    private String pushMessage;
    private Snackbar snackbar;
    private ProgressDialog progressDialog;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    /**
     * Appended to when the folder list arrives and then sorted in CloudFolder's own order; each
     * folder caches its file list in mCloudFiles once loaded.
     */
    private ArrayList<CloudFolder> folders = new ArrayList<>();
    private ArrayList<CloudFile> files = new ArrayList<>();
    /**
     * Rebuilt from the sorted folders, so index i here names folders.get(i); playFile relies on
     * this to pass folderNames.get(folderIndex) as the folder of the current file.
     */
    private ArrayList<String> folderNames = new ArrayList<>();

    private CloudFolderAdapter folderAdapter;
    /**
     * Built over the same files list object, so clearing and refilling files and then calling
     * notifyDataSetChanged is enough to refresh what the list shows.
     */
    private CloudVideoAdapter videoAdapter;

    /**
     * Compared by identity in playFile; setting it to null forces the next playFile call to
     * restart playback even for the same index.
     */
    private CloudFile currentFile;
    private int folderIndex = 0;
    private int fileIndex = 0;
    private boolean folderListShown = false;
    private boolean portrait = true;
    /**
     * True until the first successful onDevStatus, which then fetches the folder list or starts
     * the message file; later calls resume what was playing instead.
     */
    private boolean firstConnect = true;
    /**
     * Lets onStart skip reconnecting on the first start, because initData has already begun
     * connecting by then.
     */
    private boolean firstStart = true;
    private boolean zoomed = false;
    /**
     * Cumulative zoom factor, kept between 1 and 4 by ZoomListener; zoomed is true only while it
     * is above 1.
     */
    private float zoomScale = 1.0F;
    /**
     * Set only by finish when the screen was opened from the live screen; while set, onStop,
     * stopPlaying and release leave the DoorBell connection and player alone.
     */
    private boolean isExiting;
    /**
     * Stays -1 when neither the intent nor the saved state carries a TYPE value.
     */
    private int recordType;
    private boolean mobileRemind;

    /**
     * Layout that ButterKnife binds the fields above against.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_cloud_video;
    }

    /**
     * TYPE is written only together with PUSHMESSAGE, so a restore without a message reads
     * recordType as -1.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("DEVICE", mCloudPlayer.getDevice());
        outState.putBoolean("ISFROMLIVEACTIVITY", fromLive);
        outState.putBoolean("ISFROMMESSAGE", fromMessage);
        if (pushMessage != null) {
            outState.putString("PUSHMESSAGE", pushMessage);
            outState.putInt("TYPE", recordType);
        }
    }

    /**
     * Entry point after view binding: wires the two lists, restores the device and entry flags
     * (saved state wins over the intent), prepares the message replay button, and starts the first
     * connection, whose result comes back through onPlayerEvent.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        // Registered here and again in onStart if needed; onStop and finish unregister, so events
        // are only handled while the screen is started.
        EventBus.getDefault().register(this);
        mCloudRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        mCloudRecyclerview.addItemDecoration(new LineItemDecotation(this, 1));
        mFolderRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        mFolderRecyclerview.addItemDecoration(new LineItemDecotation(this, 1));

        Device device;
        if (savedInstanceState != null) {
            device = (Device) savedInstanceState.getSerializable("DEVICE");
            fromLive = savedInstanceState.getBoolean("ISFROMLIVEACTIVITY", false);
            fromMessage = savedInstanceState.getBoolean("ISFROMMESSAGE", false);
        } else {
            device = (Device) getIntent().getSerializableExtra("DEVICE");
            fromLive = getIntent().getBooleanExtra("ISFROMLIVEACTIVITY", false);
            fromMessage = getIntent().getBooleanExtra("ISFROMMESSAGE", false);
        }
        // The player must know its device before any connect call below, and later reconnects read
        // it back from the player.
        mCloudPlayer.setDevice(device);
        if (fromMessage) {
            if (savedInstanceState != null) {
                recordType = savedInstanceState.getInt("TYPE", -1);
                pushMessage = savedInstanceState.getString("PUSHMESSAGE");
            } else {
                recordType = getIntent().getIntExtra("TYPE", -1);
                pushMessage = getIntent().getStringExtra("PUSHMESSAGE");
            }
            // Replay button for the message file: stops any current playback first, then restarts
            // the same folder/time pair taken from pushMessage.
            mCloudPlayer.setPlayBtnClickListener(view -> {
                mCloudPlayer.stopPlayback();
                mCloudPlayer.startPlayback(pushMessage.substring(0, 8), pushMessage.substring(8));
                mCloudPlayer.showLoading(false);
                mCloudPlayer.getCloudMessagePlay().setVisibility(View.GONE);
            });
            mDeviceName.setVisibility(View.VISIBLE);
            // device must not be null on this path, or reading devNickName throws.
            mDeviceName.setText(device.devNickName);
            // A message entry plays one file, so the folder drop-down is hidden.
            mBtnDrop.setVisibility(View.GONE);
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        //判断是否是4G移动数据   3是wifi，4是移动数据流量
        mobileRemind = PreferenceUtils.getBoolean("mobile_network_remind");
        if (!fromLive) {
            int netType = SystemUtils.getNetworkType();
            // Writes the freshly read type into the receiver's static state so later comparisons
            // start from the current network.
            StateChangeReceiver.netState = netType;
            if (netType == 4) { //当前是移动数据
                if (mobileRemind) {//判断是否显示移动数据提示
                    //显示移动移动数据提示
                    showStatus(AppContext.getContext().getString(R.string.player_network_warning), AppContext.getContext().getString(R.string.player_continue));
                } else {
                    progressDialog.show();
                    mCloudPlayer.setDoorBell(new DoorBell());
                    mCloudPlayer.connect(device);
                }
                Logger.log(TAG, "移动数据");
            } else if (netType == 3) {//当前是WiFi网络
                progressDialog.show();
                mCloudPlayer.setDoorBell(new DoorBell());
                mCloudPlayer.connect(device);
            } else {//当前无网络
                showNetworkSnackbar();
                // No network: the spinner is turned off and nothing connects until onNetChanged
                // reports a network.
                mCloudPlayer.showLoading(false);
                Logger.log(TAG, "没有任何网络");
            }
        }
        //从播放界面进入
        if (fromLive) {
            // Reuses the DoorBell held by App; if App holds none, a new one is created and
            // connected below instead.
            mCloudPlayer.setDoorBell(App.doorBell);
            progressDialog.show();
            if (mCloudPlayer.getDoorBell() != null) {
                // An existing DoorBell is asked for its state rather than connected again.
                mCloudPlayer.getDoorBell().getState();
            } else {//信令实例销毁后的初始化
                mCloudPlayer.setDoorBell(new DoorBell());
                mCloudPlayer.connect(device);
            }
        }
        setupToolbar(mToolbar);
    }


    /**
     * Sets up the touch gestures that pan and zoom the picture, keeps the screen on, and
     * subscribes to network changes that release later undoes.
     */
    @Override
    protected void initViews() {

        gestureDetector = new GestureDetector(getApplicationContext(), new GestureListener());
        scaleDetector = new ScaleGestureDetector(getApplicationContext(), new ZoomListener());

        mCloudPlayer.setClickable(true);
        // One pointer feeds the pan detector and two feed the pinch detector; events with three or
        // more pointers reach neither.
        mCloudPlayer.setOnTouchListener((View view, MotionEvent event) -> {
            if (event.getPointerCount() == 1) {
                gestureDetector.onTouchEvent(event);
            } else if (event.getPointerCount() == 2) {
                scaleDetector.onTouchEvent(event);
            }
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    // Each finger lift sends the same all-zero setViewport call that onScaleEnd
                    // sends.
                    mCloudPlayer.setViewport(0, 0, 0, 0, 0, 0);
                    break;
            }
            // Returning false lets the player view, made clickable above, still handle the touch
            // itself.
            return false;
        });
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StateChangeReceiver.regNetChangeListener(this);
    }

    /**
     * return_back finishes, cloud_recoder toggles local recording, and btn_drop toggles the folder
     * drop-down.
     */
    @OnClick({R.id.return_back, R.id.cloud_recoder, R.id.btn_drop})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.return_back:
                // Disabled so a second tap cannot call finish again while the screen is closing.
                mReturnBack.setClickable(false);
                finish();
                break;
            case R.id.cloud_recoder:
                // The button label is the recording state: the record label means idle, so a tap
                // asks for storage permission and recording starts in onSucceed; any other label
                // stops recording.
                if (mCloudRecoder.getText().equals(getResources().getString(R.string.liveplayer_record))) {
                    // Request code 512 is the one onSucceed checks before starting the recording.
                    AndPermission.with(this).requestCode(512).permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                            .rationale((requestCode, rationale) -> {
                                AndPermission.rationaleDialog(this, rationale).show();
                            }).callback(this).start();
                } else {
                    resetRecordButton();
                }
                break;
            case R.id.btn_drop:
                if (folderListShown) {
                    hideFolderList();
                } else {
                    showFolderList();
                }
                break;
        }
    }


    /**
     * Only the storage request made by the record button starts recording; the label then switches
     * to save, which resetRecordButton later switches back.
     */
    @Override
    public void onSucceed(int requestCode, List<String> grantPermissions) {
        if (requestCode == 512) {
            mCloudPlayer.startLocalRecord();
            mCloudRecoder.setText(R.string.save);
        }
    }

    /**
     * Only when the user has denied permanently is the system-settings dialog shown; a plain
     * denial does nothing and recording stays off.
     */
    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            AndPermission.defaultSettingDialog(this, 300).show();
        }
    }

    /**
     * Slides the folder list up by its own height over 200 ms; the list and mask are hidden only
     * when the slide ends, and btn_drop is unclickable meanwhile so the toggle cannot run twice.
     */
    private void hideFolderList() {
        folderListShown = false;
        mFileDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drop_down, 0);
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, -1F);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mBtnDrop.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mBtnDrop.setClickable(true);
                mFolderRecyclerview.setVisibility(View.GONE);
                mMask.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mFolderRecyclerview.setAnimation(animation);
    }

    /**
     * Makes the list and mask visible first so the list can slide down from one height above into
     * place, scrolled to the folder currently selected.
     */
    private void showFolderList() {
        folderListShown = true;
        mFolderRecyclerview.setVisibility(View.VISIBLE);
        mMask.setVisibility(View.VISIBLE);
        mFolderRecyclerview.scrollToPosition(folderIndex);
        mFileDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drop_up, 0);
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1F, Animation.RELATIVE_TO_SELF, 0F);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mBtnDrop.setClickable(false);
                // Caps the list at the file list's height less 60 dp when it would be taller; for
                // example a 1200 px file list with 60 dp equal to 180 px gives the folder list
                // 1020 px.
                int height = mFolderRecyclerview.getMeasuredHeight();
                int parentHeight = mCloudRecyclerview.getMeasuredHeight();
                if (height > parentHeight) {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mFolderRecyclerview.getLayoutParams();
                    layoutParams.height = parentHeight - AppContext.dpToPx(60);
                    mFolderRecyclerview.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mBtnDrop.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mFolderRecyclerview.setAnimation(animation);
    }


    /**
     * 3 is WiFi and 4 is mobile data, the same codes initData reads from SystemUtils; any other
     * value is treated as no network.
     */
    @Override
    public void onNetChanged(int netState) {
        if (netState == 3) {//wifi
            onWifiConnected();
        } else if (netState == 4) {//移动网络
            onMobileConnected();
        } else {//无网络
            onNoNetwork();
        }
    }

    //wifi网络
    private void onWifiConnected() {
        // Drops the current session first so a fresh connect starts from scratch on the new
        // network, and connects only when the player already has a device.
        Logger.log(TAG, "wifi网络");
        dismissSnackbar();
        stopPlaying();
        if (mCloudPlayer.getDevice() != null) {
            mCloudPlayer.showLoading(true);
            // A screen opened with no network has no DoorBell yet.
            if (mCloudPlayer.getDoorBell() == null) {
                mCloudPlayer.setDoorBell(new DoorBell());
            }
            mCloudPlayer.connect(mCloudPlayer.getDevice());
        }
    }

    //移动数据
    private void onMobileConnected() {
        // Stops the session on any switch to mobile data; with the reminder on it waits behind a
        // warning, otherwise it reconnects like the WiFi path.
        Logger.log(TAG, "移动数据");
        stopPlaying();
        dismissSnackbar();
        if (mobileRemind) {
            showStatus(AppContext.getContext().getString(R.string.player_network_warning), AppContext.getContext().getString(R.string.player_continue));
        } else {
            mCloudPlayer.showLoading(true);
            if (mCloudPlayer.getDevice() != null) {
                //开始和设备连接
                if (mCloudPlayer.getDoorBell() == null) {
                    mCloudPlayer.setDoorBell(new DoorBell());
                }
                mCloudPlayer.connect(mCloudPlayer.getDevice());
            }
        }
    }

    //没有任何网络
    private void onNoNetwork() {
        // Ends the session and shows the persistent disconnect bar until a network returns.
        Logger.log(TAG, "没有任何网络");
        stopPlaying();
        showNetworkSnackbar();
    }

    //显示断网提示
    private void showNetworkSnackbar() {
        // The bar stays until dismissed, and its action opens the system WiFi settings; only the
        // latest bar is kept in the field for dismissSnackbar.
        snackbar = Snackbar.make(mCloudRecyclerview, R.string.network_disconnect, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.setup_title, view -> startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)));
        snackbar.setActionTextColor(getResources().getColor(R.color.red_ff0000));
        snackbar.show();
    }

    /**
     * Does nothing before any bar has been shown.
     */
    private void dismissSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /**
     * Plays the file at the given index in the current folder; out-of-range folder or file indexes
     * are ignored, for example index 5 in a 5-file list returns at once.
     */
    private void playFile(int fileIndex) {
        if (files.size() == 0 || folderIndex < 0 || folderIndex >= folders.size() || fileIndex < 0 || fileIndex >= files.size()) {
            return;
        }
        // The index is stored even when the same file is already playing, so the end-of-file
        // handling advances from here.
        this.fileIndex = fileIndex;//记录播放位置
        final CloudFile file = files.get(fileIndex);
        // Restarts only when a different file object is chosen; tapping the file already playing
        // does not reload it.
        if (currentFile != file) {
            // Recording and zoom belong to the previous file, so both are reset before the new
            // stream starts, and the viewport is set back to the whole surface.
            resetRecordButton();
            mCloudPlayer.stopPlayback();
            currentFile = file;
            mCloudPlayer.showLoading(true);
            resetZoom();
            mCloudPlayer.setViewport(0, 0, mCloudPlayer.getSurfaceWidth(), mCloudPlayer.getSurfaceHeight(), 0, 1);
            mCloudPlayer.startPlayback(folderNames.get(folderIndex), file.recTime);
        }
    }

    /**
     * Stops playback while the screen is hidden but keeps the connection; the spinner is left
     * showing for the resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mCloudPlayer.getDoorBell() != null) {
            Logger.log(TAG, "onPause ");
            mCloudPlayer.stopPlayback();
            mCloudPlayer.showLoading(true);
        }
    }

    /**
     * Disconnects the device unless finish is leaving to the live screen, and clears currentFile
     * so playFile restarts the same file after the reconnect in onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        resetZoom();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mCloudPlayer.getDoorBell() != null && !isExiting) {
            Logger.log(TAG, "onStop ");
            mCloudPlayer.getDoorBell().disConnect();
            currentFile = null;
        }
    }

    /**
     * After the first start, reconnects to the device; the login chain in onPlayerEvent then leads
     * to onDevStatus, which resumes the folder, file or message.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (mCloudPlayer.getDoorBell() != null) {
            if (!firstStart) {
                Logger.log(TAG, "onStart ");
                mCloudPlayer.showLoading(true);
                mCloudPlayer.connect(mCloudPlayer.getDevice());
            }
        }
        firstStart = false;
    }


    /**
     * Ends the session (passing false when exiting to the live screen), stops any recording,
     * re-enables the record button in gray, and clears currentFile so the next playFile restarts.
     */
    private void stopPlaying() {
        mCloudPlayer.stopSession(!isExiting);
        resetRecordButton();
        mCloudRecoder.setTextColor(getResources().getColor(R.color.gray));
        mCloudRecoder.setEnabled(true);
        mCloudRecoder.setClickable(true);
        currentFile = null;
    }


    /**
     * Runs on the main thread; the event type selects the step: 1 connect, 2 login, 4 code check,
     * 8 SD status, 9 folder list, 10 file list, 12 first frame, 11 end of file, 13 playback fault,
     * 15 too many viewers, 1111 play error.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerEvent(CameraState state) {
        Logger.log(TAG, "onPlayerEvent getType ：" + state.getType());
        switch (state.getType()) {
            // On a successful connect, logs in with the stored UUID and the address text after its
            // first dot; for "a.b.c" that sends "b.c", and with no dot the whole address is sent.
            case 1:  //云文件，第一步
                if (state.getStreamType() == DoorBell.CONNECT_SUCC) {
                    String bell_UUID = PreferenceUtils.getString("UUID");
                    String mac = SystemUtils.getAddress();
                    //发送loggin到设备
                    String mac_str = mac.substring(mac.indexOf(".") + 1);
                    mCloudPlayer.getDoorBell().loggin(bell_UUID, mac_str);
                } else {
                    showStatus(AppContext.getContext().getString(R.string.device_connect_failed), AppContext.getContext().getString(R.string.player_continue));
                }
                break;
            // A successful login goes straight to the SD status check; a login that needs
            // verification reads saved credentials, and every other result shows an error and
            // disconnects.
            case 2:   //云文件，第二步
                int type = state.getStreamType();
                if (type == DoorBell.LOGIN_SUCC) {
                    onDevStatus(state.getDevStatus());
                } else if (type == DoorBell.LOGIN_MAX_USERS) {
                    showErrorAndDisconnect(R.string.login_max_error);
                } else if (type == DoorBell.LOGIN_USER_NO_VERIFY) {
                    Logger.log(TAG, "LOGIN_USER_NO_VERIFY", false);
                    //判断是否保存了验证帐号和验证码  uid 验证
                    String result = PreferenceUtils.getString(mCloudPlayer.getDevice().devCode);
                    if (result == null || result.equals("")) {
                        showErrorAndDisconnect(R.string.verift_error);
                        // Returns from onPlayerEvent entirely, not only from the switch.
                        return;
                    } else {
                        try {
                            JSONObject json = new JSONObject(result);
                            String userName = json.getString("name");
                            String authCode = json.getString("code");
                            Logger.log(TAG, "userName : " + userName);
                            String bell_UUID = PreferenceUtils.getString("UUID");
                            mCloudPlayer.getDoorBell().doAuth(userName, authCode, bell_UUID);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showErrorAndDisconnect(R.string.verift_error);
                        }
                    }
                } else if (type == DoorBell.LOGIN_FAIL) {
                    showErrorAndDisconnect(R.string.login_error);
                } else {
                    showErrorAndDisconnect(R.string.login_error);
                }
                break;
            // Both a fresh and an earlier successful verification continue to the SD status check;
            // every other result shows the verify error or the max-users error and disconnects.
            case 4:  //uid验证  第三步
                int passwordType = state.getStreamType();
                if (passwordType == DoorBell.CODE_VERIFY_SUCC || passwordType == DoorBell.CODE_ALREADY_VERIFYED) {
                    onDevStatus(state.getDevStatus());
                } else if (passwordType == DoorBell.CODE_VERIFY_FAIL) {
                    showErrorAndDisconnect(R.string.verift_error);
                } else if (passwordType == -2) {
                    //验证失败处理
                    showErrorAndDisconnect(R.string.verift_error);
                } else if (passwordType == DoorBell.CODE_MAX_VERIFY_USER) {
                    showErrorAndDisconnect(R.string.verify_max_error);
                } else {
                    showErrorAndDisconnect(R.string.verift_error);
                }
                break;
            case 8:    //获取设备返回的sd卡状态了
                onDevStatus(state.getDevStatus());
                break;
            // A non-zero stream type means the folder request failed; otherwise the JSON array of
            // {"folder": name} objects is added to folders, sorted, mirrored into folderNames, and
            // the first folder's files are requested.
            case 9://获取到folder列表，然后请求file list
                if (state.getStreamType() != 0) {
                    showFolders(false);
                    break;
                }
                String folderstr = state.getName();
                Logger.log(TAG, folderstr);
                JSONArray folderArray;
                try {
                    // Null, empty and "[]" replies all count as no folders and show the empty
                    // placeholder.
                    if (folderstr != null && !folderstr.equals("") && !folderstr.equals("[]")) {
                        folderArray = new JSONArray(folderstr);
                        int size = folderArray.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject folderObj = folderArray.getJSONObject(i);
                            String folderName = folderObj.getString("folder");
                            CloudFolder folder = new CloudFolder(folderName);
                            folders.add(folder);
                        }
                        Collections.sort(folders);
                        int count = folders.size();
                        for (int i = 0; i < count; i++) {
                            folderNames.add(folders.get(i).folderName);
                        }
                        showFolders(true);
                        if (folders.size() > 0) {
                            loadFolder(0);
                        }
                    } else {
                        showFolders(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // The stream type is read as the folder index, the same index loadFolder passes with
            // the file-list request; the folder's cached list is replaced by the parsed files.
            case 10: //获取到某个folder的文件列表
                String filestr = state.getMac();
                Logger.log(TAG, filestr);
                if (filestr != null && !filestr.equals("") && !filestr.equals("[]")) {
                    int folderIndex = state.getStreamType();
                    CloudFolder folder = folders.get(folderIndex);
                    folder.mCloudFiles = new ArrayList<>();
                    try {
                        JSONArray f_array = new JSONArray(filestr);
                        // Missing fields fall back to recType -1 and recLength "15"; the order
                        // read here does not matter because the list is sorted after.
                        for (int i = f_array.length() - 1; i >= 0; i--) {
                            JSONObject fileObj = f_array.getJSONObject(i);
                            String time = fileObj.getString("file");
                            int recType = -1;
                            try {
                                recType = fileObj.getInt("type");
                            } catch (Exception e) {

                            }
                            String last = "15";
                            try {
                                last = fileObj.getString("last");
                            } catch (Exception e) {

                            }
                            final CloudFile file = new CloudFile();
                            file.recTime = time;
                            file.recType = recType;
                            file.recLength = last;
                            folder.mCloudFiles.add(file);
                        }
                        Collections.sort(folder.mCloudFiles);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A reply whose array parses to no entries also shows the empty placeholder
                    // instead of an empty list.
                    if (folder.mCloudFiles.size() == 0) {
                        showFiles(false, 0);
                    } else {
                        showFiles(true, folderIndex);
                    }
                } else {
                    showFiles(false, 0);
                }
                break;
            // The first frame has arrived, so loading, status text and continue button are hidden.
            case 12: //云文件有数据展示了
                Logger.log(TAG, "GETIFRAME ");
                mCloudPlayer.showLoading(false);
                mCloudPlayer.getStatusText().setVisibility(View.GONE);
                mCloudPlayer.getBtnPlayContinue().setVisibility(View.GONE);
                break;
            // At the end of a file, a message entry shows its replay button; otherwise the next
            // file is selected and played, for example with 3 files index 1 moves to 2, while at
            // index 2 playback stops and the end text is shown.
            case 11://播放完毕，然后播放下一个，在这里切换
                resetRecordButton();
                if (fromMessage) {
                    mCloudPlayer.getCloudMessagePlay().setVisibility(View.VISIBLE);
                } else {
                    mCloudPlayer.showLoading(true);
                    if (fileIndex < files.size() - 1) {
                        videoAdapter.selectedPosition = ++fileIndex;
                        Logger.log(TAG, "RECPLAYOVER startRecPlay");
                        playFile(fileIndex);
                        mCloudRecyclerview.scrollToPosition(fileIndex);
                        videoAdapter.notifyDataSetChanged();
                    } else if (fileIndex == files.size() - 1) {
                        mCloudPlayer.stopPlayback();
                        mCloudPlayer.setControlsVisibility(View.VISIBLE);
                        mCloudPlayer.getStatusText().setText(R.string.vrc_play_end);
                        mCloudPlayer.getBtnPlayContinue().setVisibility(View.GONE);
                        mCloudPlayer.showLoading(false);
                    }
                }
                break;
            // A stream type of -1 skips the error overlay; in every case the session is stopped
            // and the device reconnected, and onDevStatus resumes the current file.
            case 13: //播放异常
                Logger.log(TAG, "PLAYABNORMAL ");
                int stype = state.getStreamType();
                if (stype != -1) {
                    mCloudPlayer.showLoading(true);
                    mCloudPlayer.getCloudPlayError().setVisibility(View.VISIBLE);
                    mCloudPlayer.getBtnPlayContinue().setVisibility(View.GONE);
                    mCloudPlayer.getStatusText().setVisibility(View.GONE);
                }
                stopPlaying();
                mCloudPlayer.connect(mCloudPlayer.getDevice());
                break;
            // Ends the session and shows a dialog whose only button finishes the screen.
            case 15: //观看人数过多
                progressDialog.dismiss();
                stopPlaying();
                showErrorDialog(getString(R.string.live_error_many_prople));
                break;
            case 1111: //播放出错
                stopPlaying();
                showStatus(AppContext.getContext().getString(R.string.play_error), AppContext.getContext().getString(R.string.player_continue));
                break;
        }
    }

    /**
     * Stops the local recording on every call, even when the label shows nothing was recording.
     */
    private void resetRecordButton() {
        if (mCloudRecoder.getText().equals(getResources().getString(R.string.save))) {
            mCloudRecoder.setText(R.string.liveplayer_record);
        }
        mCloudPlayer.stopLocalRecord();
    }

    /**
     * The dialog cannot be dismissed by back or outside taps; its only button closes the progress
     * dialog and finishes the screen.
     */
    private void showErrorDialog(String error) {
        TextMessageDialog dialog = new TextMessageDialog(this).setHideCancel(true).setTouchOutsideCancelable(false).setTitle(getString(R.string.remind)).setMessage(error)
                .setListener(new TextMessageDialog.ChoiceListener() {
                    @Override
                    public void onConfirm() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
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
     * Requires a DoorBell on the player; the status text offers the continue label.
     */
    private void showErrorAndDisconnect(int errorId) {
        showStatus(AppContext.getContext().getString(errorId), AppContext.getContext().getString(R.string.player_continue));
        mCloudPlayer.getDoorBell().disConnect();
    }

    /**
     * Called once the device is logged in: a null status is let through, an SD total of 0 shows
     * the no-card dialog and stops here, otherwise the record button is enabled and the surface
     * attached.
     */
    private void onDevStatus(DevStatus devstatus) {
        if (devstatus != null) {
            Logger.log(TAG, "stat.sd_total : " + devstatus.sd_total);
            if (devstatus.sd_total == 0) {
                showErrorDialog(getString(R.string.no_sdCard));
                return;
            }
        }
        mCloudRecoder.setTextColor(getResources().getColor(R.color.black_text_click_selector));
        mCloudRecoder.setEnabled(true);
        mCloudRecoder.setClickable(true);
        mCloudPlayer.attachSurface();
        // The first time, a message entry builds a one-item list from pushMessage and plays it,
        // while a normal entry asks the device for its folder list.
        if (firstConnect) {
            Logger.log(TAG, "isFristConnect ");
            firstConnect = false;
            if (fromMessage) {
                mCloudPlayer.showLoading(true);
                Logger.log(TAG, "Const.TYPE : " + recordType);
                Logger.log(TAG, "playStr.substring(0,8) : " + pushMessage.substring(0, 8));
                Logger.log(TAG, "playStr.substring(8) : " + pushMessage.substring(8));
                CloudFile file = new CloudFile();
                file.recTime = pushMessage.substring(8);
                file.recLength = "";
                file.recType = recordType;
                files.add(file);
                videoAdapter = new CloudVideoAdapter(files, mCloudRecyclerview);
                videoAdapter.setLogLabel(mCloudPlayer.getDevice().devNickName);
                mCloudRecyclerview.setAdapter(videoAdapter);
                mCloudPlayer.startPlayback(pushMessage.substring(0, 8), pushMessage.substring(8));
                progressDialog.dismiss();
            } else {
                mCloudPlayer.getDoorBell().getRecFolderList();
            }
        } else if (fromMessage) {
            Logger.log(TAG, "isFromMessage ");
            mCloudPlayer.stopPlayback();
            mCloudPlayer.startPlayback(pushMessage.substring(0, 8), pushMessage.substring(8));
            mBtnDrop.setVisibility(View.GONE);
        } else {
            Logger.log(TAG, "else ");
            if (folders.size() == 0) {
                mCloudPlayer.getDoorBell().getRecFolderList();
            } else if (files.size() == 0) {
                loadFolder(folderIndex);
            } else {
                playFile(fileIndex);
                mBtnDrop.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * On success the progress dialog is shown again because the first folder's file list is still
     * pending; on failure the empty placeholder replaces the list and the device is disconnected
     * unless the screen was opened from the live screen.
     */
    private void showFolders(boolean success) {
        progressDialog.dismiss();
        if (success) {
            progressDialog.show();
            if (videoAdapter == null) {
                folderAdapter = new CloudFolderAdapter(folderNames, mFolderRecyclerview);
                // Choosing a folder stores its index, stops the current stream, loads that
                // folder's files and closes the drop-down.
                folderAdapter.setOnItemClickListener(index -> {
                    folderIndex = index;
                    progressDialog.show();
                    mCloudPlayer.stopPlayback();
                    loadFolder(folderIndex);
                    hideFolderList();
                });
                mFolderRecyclerview.setAdapter(folderAdapter);
            } else {
                folderAdapter.notifyDataSetChanged();
            }
            mCloudPlayer.showLoading(true);
            mBtnDrop.setVisibility(View.VISIBLE);
            mCloudNoData.setVisibility(View.GONE);
            mCloundNoDataText.setVisibility(View.GONE);
        } else {
            mCloudPlayer.showLoading(false);
            mBtnDrop.setVisibility(View.GONE);
            mCloudNoData.setVisibility(View.VISIBLE);
            mCloundNoDataText.setVisibility(View.VISIBLE);
            if (!fromLive) {
                mCloudPlayer.getDoorBell().disConnect();
            }
        }
    }

    /**
     * Shows the folder's name as the date title; cached files are shown at once, otherwise the
     * device is asked for them with the folder's index, which comes back as the stream type of
     * event 10. Out-of-range indexes are ignored.
     */
    private void loadFolder(int index) {
        if (index >= 0 && index < folders.size()) {
            CloudFolder folder = folders.get(index);
            mFileDate.setText(folder.folderName);
            //下次查询文件列表时，可以减少调用接口的次数
            if (folder.mCloudFiles == null || folder.mCloudFiles.size() == 0) {
                mCloudPlayer.getDoorBell().getRecFileList(folder.folderName, index);
            } else if (folder.mCloudFiles.size() == 0) {
                showFiles(false, 0);
            } else {
                showFiles(true, index);
            }
        }
    }

    /**
     * On success the folder's files are copied into the shared files list and the first one is
     * played; on failure playback stops and the empty placeholder is shown. The progress dialog is
     * closed in both cases.
     */
    private void showFiles(boolean success, int index) {
        if (success) {
            files.clear();
            files.addAll(folders.get(index).mCloudFiles);
            mCloudRecyclerview.setVisibility(View.VISIBLE);
            if (videoAdapter == null) {
                videoAdapter = new CloudVideoAdapter(files, mCloudRecyclerview);
                videoAdapter.setOnItemClickListener(itemClickListener);
                // The folder name is handed to the adapter as its label each time the list is
                // refilled.
                videoAdapter.setLogLabel(folders.get(index).folderName);
                mCloudRecyclerview.setAdapter(videoAdapter);
            } else {
                videoAdapter.setLogLabel(folders.get(index).folderName);
                videoAdapter.notifyDataSetChanged();
            }
            playFile(0);
            mCloudNoData.setVisibility(View.GONE);
            mCloundNoDataText.setVisibility(View.GONE);
        } else {
            mCloudRecyclerview.setVisibility(View.GONE);
            mCloudPlayer.stopPlayback();
            mCloudPlayer.showLoading(false);
            mCloudNoData.setVisibility(View.VISIBLE);
            mCloundNoDataText.setVisibility(View.VISIBLE);
        }
        progressDialog.dismiss();
    }

    /**
     * Shows the player's controls with the message and button label, and turns off every loading
     * indicator so the message is visible.
     */
    private void showStatus(String status, String action) {
        mCloudPlayer.setControlsVisibility(View.VISIBLE);
        mCloudPlayer.getStatusText().setText(status);
        mCloudPlayer.getBtnPlayContinue().setText(action);
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        mCloudPlayer.showLoading(false);
    }


    /**
     * Portrait places the player below the app bar at 16:9 of the screen width, for example 1080
     * px wide giving 1080 * 9 / 16 = 607 px high; landscape centres it at full screen size and
     * hides the status bar and toolbar.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        if (portrait) {
            StatusBarUtils.setStatusBarVisible(true, this);
            mToolbar.setVisibility(View.VISIBLE);
        } else {
            StatusBarUtils.setStatusBarVisible(false, this);
            mToolbar.setVisibility(View.GONE);
        }
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mCloudPlayer.getLayoutParams();//我这里用的是 ConstraintLayout ， 如果是别的  需要修改
        int horizontalWidth = AppContext.getScreenWidth();
        int horizontalHeight = AppContext.getScreenHeight();
        if (portrait) {
            layoutParams.dimensionRatio = "h,16:9"; // h  代表高度所占的百分比  如果想改变宽度 就改为  w
            layoutParams.verticalBias = -1;
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.topToBottom = mAppBar.getId();
            layoutParams.width = horizontalWidth;
            layoutParams.height = horizontalWidth * 9 / 16;
        } else {
            layoutParams.dimensionRatio = null;
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.topToBottom = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.verticalBias = 0.5f;
            layoutParams.width = horizontalWidth;
            layoutParams.height = horizontalHeight;
        }
        Logger.log(TAG, "layoutParams.width : " + layoutParams.width + " , layoutParams.height : " + layoutParams.height);
        mCloudPlayer.setLayoutParams(layoutParams);
        // The player's size changed, so the stored zoom factor starts again at 1.
        resetZoom();
        AppContext.setFullScreen(portrait ? false : true, this);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only resets the stored zoom factor and flag; the viewport itself changes only through
     * setViewport calls.
     */
    private void resetZoom() {
        zoomed = false;
        zoomScale = 1;
    }

    /**
     * Undoes initViews: drops the network listener and the keep-screen-on flag, and releases the
     * player unless exiting to the live screen.
     */
    @Override
    public void release() {
        StateChangeReceiver.unRegNetChangeListener(this);
        if (mCloudPlayer.getDoorBell() != null && !isExiting) {
            mCloudPlayer.release();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * In landscape, back first turns the screen to portrait; only a back press in portrait closes
     * it.
     */
    @Override
    public void onBackPressed() {
        if (!portrait) {//横屏状态
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            finish();
        }
    }


    /**
     * A tapped file is played unless it is already the current one, as decided in playFile.
     */
    private CloudVideoAdapter.OnVideoItemClickListener itemClickListener = index -> {
        playFile(index);
    };


    /**
     * Unregisters from events before closing; the exit flag is set only when returning to the live
     * screen, and the screen slides out to the right.
     */
    @Override
    public void finish() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (fromLive) {
            isExiting = true;
        }
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
    }


    // 放大后拖动画面的监听器
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Last anchor point of the drag; 0 means unset and is replaced by the gesture's first
         * touch point on the next scroll.
         */
        private float downX = 0;
        private float downY = 0;

        /**
         * A new touch clears the anchor so each drag measures from its own start.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            downX = 0;
            downY = 0;
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Panning works only while zoomed, with one finger, and with a connected DoorBell;
            // otherwise the scroll is ignored.
            if (zoomed && e1 != null && e2 != null && e1.getPointerCount() <= 1 && e2.getPointerCount() <= 1 && mCloudPlayer.getDoorBell() != null && mCloudPlayer.getDoorBell().isConnected()) {

                if (downX == 0) {
                    downX = e1.getX();
                }

                if (downY == 0) {
                    downY = e1.getY();
                }
                float upX = e2.getX();
                float upY = e2.getY();
                int arcX = (int) (downX - upX);
                int arcY = (int) (downY - upY);
                // Moves under 10 px on both axes are ignored without moving the anchor, so small
                // moves add up until one passes 10 px.
                if (Math.abs(arcX) < 10 && Math.abs(arcY) < 10) {
                    return false;
                }
                // The offset since the last anchor is sent with its x sign flipped; for example a
                // drag from x 500 to 530 gives arcX -30 and sends 30, and the anchor then moves to
                // the new point.
                mCloudPlayer.setViewport(-arcX, arcY, 0, 0, 1, 1);

                downX = upX;
                downY = upY;

                return super.onScroll(e1, e2, distanceX, distanceY);
            }
            return false;
        }
    }

    // 变焦监听器
    public class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Focus point and surface size are taken once when the pinch begins and kept until it
         * ends.
         */
        private int focusX;
        private int focusY;
        private int surfaceWidth;
        private int surfaceHeight;
        /**
         * Width last sent to the player, used to skip repeat calls for the same size.
         */
        private int lastWidth;


        /**
         * Captures the pinch focus and the current surface size that every onScale step in this
         * gesture measures from.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            focusX = (int) detector.getFocusX();
            focusY = (int) detector.getFocusY();
            surfaceWidth = mCloudPlayer.getSurfaceWidth();
            surfaceHeight = mCloudPlayer.getSurfaceHeight();
            return true;//只有返回true才能够匹配onScale
        }

        /**
         * Turns the pinch into a viewport rectangle: the zoom factor scales the width, the height
         * follows at 16:9, and the offset leans toward the pinch focus; nothing happens without a
         * connected DoorBell.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (mCloudPlayer.getDoorBell() == null || mCloudPlayer.getDoorBell().isConnected() == false) {
                return false;
            }
            float scaleFactor = detector.getScaleFactor();
            if (scaleFactor == 1) {
                return false;
            }
            // Applied on top of the previous zoom, so zoom carries over between pinches until
            // resetZoom runs; shrinking to 1 or below clamps it at 1 and turns panning off.
            zoomScale *= scaleFactor;
            if (zoomScale <= 1) {
                zoomScale = 1;
                zoomed = false;
            } else {
                zoomed = true;
            }


            if (zoomScale >= 4) {
                zoomScale = 4;
            }
            // For example surfaceWidth 1000 and zoom 1.5 gives 1500; a pinch step that yields the
            // same width as the last one sends nothing.
            int curWidth = (int) (surfaceWidth * zoomScale);
            if (lastWidth == curWidth) {
                return false;
            }
            lastWidth = curWidth;

            // Rounded up to an even value: a width of 2000 gives 1125, which becomes 1126.
            int curHeight = curWidth * 9 / 16;

            if (curHeight % 2 != 0) {
                curHeight += 1;
            }

            int x = 0;
            int y = 0;

            // At a zoom of exactly 1 the offsets stay 0 and the rectangle is the surface itself.
            if (zoomScale != 1) {
                if (focusX < surfaceWidth / 2) {
                    // With the focus left of centre the view is shifted toward it and clamped so
                    // the left edge never moves right of 0. Example: surfaceWidth 1000, zoomScale
                    // 2, focusX 200 gives curWidth 2000 and x = 500 - 1000 + 150 = -350.
                    x = surfaceWidth / 2 - curWidth / 2 + (surfaceWidth / 2 - focusX) / 2;
                    if (x + curWidth < surfaceWidth) {
                        x = curWidth - surfaceWidth;
                    }
                    if (x > 0) {
                        x = 0;
                    }
                } else if (focusX > surfaceWidth / 2) {
                    // With the focus right of centre the view shifts the other way; example
                    // surfaceWidth 1000, curWidth 2000, focusX 800 gives x = 500 - 1000 - 150 =
                    // -650, and if the right edge would fall short of the surface it is aligned to
                    // it.
                    x = surfaceWidth / 2 - curWidth / 2 - (focusX - surfaceWidth / 2) / 2;
                    if (x + curWidth < surfaceWidth) {
                        x = surfaceWidth - curWidth;
                    }
                } else {
                    x = surfaceWidth / 2 - curWidth / 2;
                }

                if (focusY < surfaceHeight / 2) {
                    // Above centre the focus term is negative, so subtracting it moves the view
                    // down toward the focus, then y is capped at 0; with surfaceHeight 562,
                    // curHeight 1126 and focusY 81, y = 281 - 563 + 100 = -182.
                    y = surfaceHeight / 2 - curHeight / 2 - (focusY - surfaceHeight / 2) / 2;
                    if (y > 0) {
                        y = 0;
                    }
                } else if (focusY > surfaceHeight / 2) {
                    // Below centre the view moves up; with the same sizes and focusY 481, y = 281
                    // - 563 - 100 = -382, and if the bottom edge would fall short of the surface
                    // it is aligned to it.
                    y = surfaceHeight / 2 - curHeight / 2 - (focusY - surfaceHeight / 2) / 2;
                    if (y + curHeight < surfaceHeight) {
                        y = surfaceHeight - curHeight;
                    }
                } else {
                    // A focus exactly at the centre keeps the enlarged view centred.
                    y = surfaceHeight / 2 - curHeight / 2;
                }
            }
            mCloudPlayer.setViewport(x, y, curWidth, curHeight, 0, 1);


            return true;

        }

        /**
         * Sends the same all-zero viewport as a finger lift, remembers the old surface width as
         * the last width, and clears the captured focus and size for the next pinch.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

            mCloudPlayer.setViewport(0, 0, 0, 0, 0, 0);
            lastWidth = surfaceWidth;

            focusX = 0;
            focusY = 0;
            surfaceWidth = 0;
            surfaceHeight = 0;
        }
    }

}
