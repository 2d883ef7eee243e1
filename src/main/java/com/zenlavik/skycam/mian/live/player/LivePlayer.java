/*
 * Wraps a DoorBell session in a ConstraintLayout that inflates its own video surface, loading
 * thumbnail, progress bar and error panel, and reports state to the rest of the app through
 * EventBus. A caller starts with connect, which registers this view on the bus and creates or
 * reuses the DoorBell. Connect, login and verification results then arrive as CameraState events
 * on the main thread and lead to a login, an authentication, onConnected or an error panel.
 * startPlay binds the surface and starts video; the first-frame event hides the loading image, and
 * a playback error stops the streams and reconnects. Recording, talk, snapshots and config calls
 * all go through the same doorBell field, which only release clears.
 */
package com.zenlavik.skycam.mian.live.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.event.PlayerState;
import com.zenlavik.skycam.event.CameraState;
import com.zenlavik.skycam.bean.DevStatus;
import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.greendao.DatabaseManager;
import com.zenlavik.skycam.utils.Logger;
import com.zenlavik.skycam.utils.MediaUtil;
import com.zenlavik.skycam.utils.PreferenceUtils;
import com.zenlavik.skycam.utils.AppContext;
import com.zenlavik.skycam.utils.SystemUtils;
import com.bellaLio.DoorBell;

import java.io.BufferedOutputStream;
import java.io.File;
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

/**
 * Implements SurfaceHolder.Callback so that a surface size change can hand the current Surface to
 * an existing DoorBell.
 */
public class LivePlayer extends ConstraintLayout implements SurfaceHolder.Callback {

    private SurfaceView videoView;
    private ImageView loadingImage;
    private Button addVideoButton;
    /**
     * Taken from videoView in initView and read again by startPlay, so every Surface passed to the
     * DoorBell comes from this holder.
     */
    private SurfaceHolder surfaceHolder = null;
    private ProgressBar progressBar;
    private TextView statusText;
    private Button continueButton;
    private TextView errorText;
    /**
     * An empty value means no admin login. When it is non-empty, onConnected passes it to
     * adminLogin, and stopPlayback with a disconnect resets it to empty.
     */
    private String loginPwd = "";

    private Device device;
    /**
     * Null until the first connect and again after release. Most public methods check it and do
     * nothing, or return a fallback, while it is null.
     */
    private DoorBell doorBell;
    private boolean frameReady = false;

    /**
     * recording, recordStartTime and recordPath change together: startRecord sets all three, and
     * stopRecord resets them to false, 0 and null.
     */
    private boolean recording;
    private long recordStartTime = 0;
    private String recordPath;
    /**
     * Created lazily by saveSnapshot as a single-thread executor, so PNG writes run off the
     * calling thread one at a time; release shuts it down.
     */
    private ExecutorService executor;

    /**
     * The one- and two-argument constructors chain to the three-argument one, so initView runs
     * exactly once whichever constructor is used.
     */
    public LivePlayer(Context context) {
        this(context, null);
    }


    public LivePlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LivePlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflates player_live with this view as the parent, so the children looked up below
        // belong to this layout.
        View view = inflate(AppContext.getContext(), R.layout.player_live,this);
        loadingImage = view.findViewById(R.id.live_loading_img);
        videoView = view.findViewById(R.id.live_video_view);
        addVideoButton = view.findViewById(R.id.live_add_video);
        progressBar = view.findViewById(R.id.live_video_progress);
        statusText = view.findViewById(R.id.live_status_text);
        continueButton = view.findViewById(R.id.btn_live_play_continue);
        errorText = view.findViewById(R.id.live_play_error);

        continueButton.setOnClickListener(clickListener);
        addVideoButton.setOnClickListener(clickListener);

        surfaceHolder = videoView.getHolder();
        // Registering here means surfaceChanged fires even before connect; it forwards the Surface
        // only once a DoorBell exists.
        surfaceHolder.addCallback(this);
        
    }

    /**
     * Neither button acts on the player itself. The continue button posts a PlayerState of type 1
     * and hides the error panel, and the add button posts type 2. Each event carries this player,
     * so subscribers can tell which view was tapped.
     */
    private final OnClickListener clickListener = view -> {
        switch (view.getId()) {
            case R.id.btn_live_play_continue:
                PlayerState playerState = new PlayerState(1);
                playerState.setPlayer(LivePlayer.this);
                EventBus.getDefault().post(playerState);

                setControlsVisibility(GONE);
                break;

            case R.id.live_add_video:
                PlayerState addState = new PlayerState(2);
                addState.setPlayer(LivePlayer.this);
                EventBus.getDefault().post(addState);

                break;
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Logger.log("LivePlayer", "surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Logger.log("LivePlayer", "surfaceChanged");
        // Re-binding on every change keeps the DoorBell drawing to the current Surface. Without a
        // DoorBell, startPlay picks the surface up later.
        if (null != doorBell) {
            Surface surface = surfaceHolder.getSurface();
            doorBell.setSurface(surface);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Logger.log("LivePlayer", " surfaceDestroyed");
    }

    public void checkState() {
        if (doorBell != null) {
            doorBell.getState();
        }
    }

    /**
     * The thumbnail is shown only while the status text is hidden, so it never covers the error
     * panel. It is looked up by devCode, the same key saveSnapshot uses for its cache entry and
     * file.
     */
    public void setLiveLoadImg(Device device) {
        if (statusText.getVisibility() != View.VISIBLE) {
            loadingImage.setVisibility(VISIBLE);
            if (device != null) {
                String thumb = device.devCode;
                AppContext.loadDeviceImage(loadingImage, thumb);
            }
        }

    }

    /**
     * Called on the first-frame event. Once the DoorBell reports a connection, it hides the
     * thumbnail, the add button, the progress bar and the error text so the live video shows.
     */
    public void getIFrame() {
        if (doorBell.isConnected()) {
            if (loadingImage.getVisibility() != View.GONE) {
                loadingImage.setVisibility(GONE);
            }
            setAddVideoVisible(false);
            setProgressVisible(false);
        }
    }

    /**
     * Used by onDisconnected for any type other than -1, and does nothing unless the DoorBell
     * still reports a connection. It puts the thumbnail, spinner and error text back over the
     * video; setProgressVisible(true) also hides the status text and continue button.
     */
    public void refreshLoading() {
        if (doorBell.isConnected()) {
            loadingImage.setVisibility(VISIBLE);
            AppContext.loadDeviceImage(loadingImage, device.devCode);
            setProgressVisible(true);
            errorText.setVisibility(VISIBLE);
        }
    }

    /**
     * Showing and hiding are not symmetric. Showing the spinner hides the status text and continue
     * button, while hiding it also hides errorText, which showing never touches.
     */
    public void setProgressVisible(boolean visible) {
        if (visible) {
            setControlsVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
        } else {
            progressBar.setVisibility(GONE);
            errorText.setVisibility(GONE);
        }
    }

    /**
     * The add button appears only while no DoorBell exists, but the status controls are hidden
     * whenever visible is true. Passing false hides the button alone.
     */
    public void setAddVideoVisible(boolean visible) {
        if (visible) {
            if (doorBell == null) {
                addVideoButton.setVisibility(VISIBLE);
            }
            setControlsVisibility(GONE);
        } else {
            addVideoButton.setVisibility(GONE);
        }

    }

    /**
     * Registers on the bus before the null check, so CameraState events can arrive before doorBell
     * exists; onPlayerEvent ignores them until it does. An existing DoorBell that is connected or
     * connecting is left as it is. Otherwise the same instance is reused with the new device code,
     * or a new one is built on the first call.
     */
    public void connect(Device device) {
        registerBus();
        if (device != null) {
            this.device = device;
            if (doorBell != null) {
                if (doorBell.isConnected() || doorBell.isConnecting()) {
                    return;
                }
            } else {
                doorBell = new DoorBell(this);
            }
            doorBell.setDid(this.device.devCode);
            doorBell.connect();
        }
    }

    /**
     * Returns -2 when there is no DoorBell; otherwise the DoorBell's own result is passed through
     * unchanged.
     */
    public int startTalk() {
        return doorBell != null ? doorBell.startTalk() : -2;
    }

    public void sendTalkData(byte[] data) {
        if (doorBell != null) {
            doorBell.sendTalkData(data);
        }
    }

    public void stopTalk() {
        if (doorBell != null) {
            doorBell.stopTalk();
        }
    }

    /**
     * Ignored when there is no DoorBell or a clip is already recording. When external storage is
     * not mounted, it only shows a toast. Clips are written to a ToSee folder on external storage.
     */
    public void startRecord() {
        if (doorBell != null) {
            if (!recording) {
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    AppContext.showToast(AppContext.getContext().getString(R.string.mobile_no_sdCard), false);
                } else {
                    recordStartTime = System.currentTimeMillis();
                    File localPath = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "ToSee");
                    Logger.log("LivePlayer", "localPath" + localPath);
                    if (!localPath.exists()) {
                        localPath.mkdirs();
                    }

                    // recordStartTime is a long, so the random int is added to it numerically
                    // before the string is joined. For example, 1000 + 25 gives 1025.mp4, not
                    // 100025.mp4. Any existing file with that name is deleted below before
                    // recording starts.
                    String fileName = recordStartTime + new Random().nextInt(Integer.MAX_VALUE) + ".mp4";
                    recordPath = localPath + File.separator + fileName;
                    File recordFile = new File(recordPath);
                    if (recordFile.exists()) {
                        recordFile.delete();
                    }

                    // The flag is set just before startLocalRecoder; stopRecord relies on it and
                    // on recordPath to finish the clip.
                    recording = true;
                    doorBell.startLocalRecoder(recordPath);
                }
            }
        }
    }

    /**
     * Clips shorter than 3000 ms are deleted and a toast is shown. Longer clips are registered
     * with MediaUtil using the start time, the current video size and the measured duration. A
     * clip started at 10000 and stopped at 12500 lasts 2500 ms, so it is deleted.
     */
    public void stopRecord() {
        if (doorBell != null) {
            if (recording) {
                doorBell.stopLocalRecoder();
                File file = new File(recordPath);
                if (System.currentTimeMillis() - recordStartTime < 3000) {
                    if (file.exists()) {
                        file.delete();
                    }

                    AppContext.showToast(AppContext.getContext().getString(R.string.rec_time_error), false);
                } else {
                        MediaUtil.insertVideo(recordPath, recordStartTime, getVideoWidth(), getVideoHeight(), System.currentTimeMillis() - recordStartTime);

                }

                // Resetting the state lets a later startRecord begin a new clip. stopPlayback
                // calls this method first, so an open clip is finished before the streams stop.
                recordPath = null;
                recordStartTime = 0;
                recording = false;

            }
        }
    }

    /**
     * 1280 and 720 are fallbacks, used only when no DoorBell exists.
     */
    private int getVideoWidth() {
        return doorBell != null ? doorBell.getVideoWidth() : 1280;
    }

    private int getVideoHeight() {
        return doorBell != null ? doorBell.getVideoHeight() : 720;
    }

    /**
     * Returns null without a DoorBell; saveSnapshot treats a null bitmap as no snapshot and does
     * nothing.
     */
    public Bitmap snapshot() {
        return doorBell != null ? doorBell.snap() : null;
    }

    public void saveSnapshot() {
        // frameReady is true only between the first-frame event (type 12) and a stop or
        // playback error, so a snapshot is taken only once a frame has been decoded.
        if (device != null && frameReady) {
            final Bitmap bitmap = snapshot();
            if (bitmap != null) {
                // The in-memory cache is updated at once on the calling thread; the file write
                // happens later on the executor.
                AppContext.thumbnailCache.put(device.devCode, bitmap);
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor();
                }

                executor.execute(() -> {
                    OutputStream outputStream = null;
                    try {
                        // With MODE_PRIVATE, openFileOutput writes to app-private storage and
                        // replaces any earlier file named by the device code. PNG is lossless, so
                        // the quality value 90 has no effect on the output.
                        outputStream = new BufferedOutputStream(AppContext.getContext().openFileOutput(device.devCode, Context.MODE_PRIVATE));
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Closing in finally flushes the buffered stream and releases the file
                        // even when compress throws. Exceptions are only printed, so the caller
                        // never learns whether the write failed.
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
            }
        }
    }

    public void queryStatus(int status, int index) {
        if (doorBell != null) {
            doorBell.getStatuByKey(status, index);
        }
    }

    /**
     * Returns false both when no DoorBell exists and when the DoorBell's setConfig returns false.
     */
    public boolean setConfig(int key, int value) {
        return doorBell != null && doorBell.setConfig(key, value);
    }

    public void setViewport(int viewX, int viewY, int viewWidth, int viewHeight, int scaleX, int scaleY) {
        if (doorBell != null) {
            doorBell.setViewport(viewX, viewY, viewWidth, viewHeight, scaleX, scaleY);
        }
    }

    public void setExitFlag(int flag) {
        if (doorBell != null) {
            doorBell.setExitFlag(flag);
        }
    }

    /**
     * Stops recording (keeping or deleting its clip as stopRecord does), talk, video and audio
     * every time. Disconnecting, clearing loginPwd and leaving the bus happen only when
     * hasDisconnect is true.
     */
    public void stopPlayback(boolean hasDisconnect) {
        if (doorBell != null) {
            stopRecord();
            // Called even when stopRecord did nothing, so local recording is stopped at the
            // DoorBell whatever the recording flag says.
            doorBell.stopLocalRecoder();
            doorBell.stopTalk();
            doorBell.stopVideo();
            doorBell.stopAudio();
            if (hasDisconnect) {
                doorBell.disConnect();
                loginPwd = "";
                // Once off the bus, the player receives no CameraState events until connect
                // registers it again.
                unregisterBus();
            }
            // Cleared on every stop, so saveSnapshot needs a new first-frame event before it takes
            // another snapshot.
            frameReady = false;
        }
    }

    /**
     * Streams are not stopped here. After this, every DoorBell-guarded method does nothing until
     * connect builds a new one; a later snapshot makes a new executor.
     */
    public void release() {
        if (doorBell != null) {
            doorBell.destroy();
            doorBell = null;
        }
        if (executor != null) {
            // shutdown lets an already queued PNG write finish instead of cancelling it.
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * Does nothing without a DoorBell. Audio starts before video when requested, and the spinner
     * stays up until the first-frame event hides it through getIFrame. The surface is bound here
     * as well as in surfaceChanged, so playback gets a surface whichever happens first.
     */
    public void startPlay(boolean isPlayAudio) {
        if (doorBell != null) {
            if (isPlayAudio) {
                doorBell.startAudio();
            }

            progressBar.setVisibility(VISIBLE);

            Logger.log("LivePlayer", "isPlayAudio : " + isPlayAudio);
            Surface surface = surfaceHolder.getSurface();
            doorBell.setSurface(surface);
            doorBell.startVideo();
        }
    }

    /**
     * The isRegistered checks make both methods safe to call repeatedly; EventBus throws if the
     * same subscriber registers a second time.
     */
    public void registerBus(){
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterBus(){
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread because it changes views. Priority 80 delivers it before
     * lower-priority CameraState subscribers. Events for other players, or events that arrive
     * while doorBell is null, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 80)
    public void onPlayerEvent(CameraState cameraState) {
        if (doorBell != null && this == cameraState.getPlayer()) {
            Logger.log("LivePlayer", "onPlayerEvent getType \uff1a" + cameraState.getType());
            switch (cameraState.getType()) {
                // connect result
                case 1:
                    int retMsg = cameraState.getStreamType();
                    if (retMsg == DoorBell.CONNECT_SUCC) {
                        // Login sends the stored UUID and the part of the current time string
                        // after its first dot. If the string has no dot, indexOf returns -1 and
                        // the whole string is kept.
                        String uuId = PreferenceUtils.getString("UUID");
                        String time = SystemUtils.getTimeString();
                        time = time.substring(time.indexOf(".") + 1);
                        doorBell.loggin(uuId, time);
                    } else {
                        showError(AppContext.getContext().getString(R.string.device_connect_failed), AppContext.getContext().getString(R.string.player_continue));
                    }
                    break;
                // login result
                case 2:
                    retMsg = cameraState.getStreamType();
                    if (retMsg == DoorBell.LOGIN_SUCC) {
                        onConnected(cameraState.getDevStatus());
                    } else if (retMsg == DoorBell.LOGIN_MAX_USERS) {
                        showErrorAndDisconnect(R.string.login_max_error);
                    } else if (retMsg == DoorBell.LOGIN_USER_NO_VERIFY) {
                        Logger.log("LivePlayer", "LOGIN_USER_NO_VERIFY", false);
                        // Credentials are read from preferences under the device code. They are
                        // parsed first as JSON with name and code fields; an empty string skips
                        // straight to the verification error.
                        String str = PreferenceUtils.getString(device.devCode);
                        if (!str.equals("")) {
                            try {
                                JSONObject jsonObject = new JSONObject(str);
                                String name = jsonObject.getString("name");
                                String code = jsonObject.getString("code");
                                Logger.log("LivePlayer", "userName : " + name);
                                String uuId = PreferenceUtils.getString("UUID");
                                doorBell.doAuth(name, code, uuId);
                            } catch (JSONException e) {
                                // not JSON: parse a query-style string c=<code>&d=...&n=<name>&t=...
                                if (str.contains("&") && str.contains("c=") && str.contains("d=") && str.contains("n=") && str.contains("t=")) {
                                    // With c=12&d=x&n=bob&t=y, the code is 12, taken from after c=
                                    // up to &d=, and the name is bob, taken from after &n= up to
                                    // &t=.
                                    String code = str.substring(str.indexOf("c=") + 2, str.indexOf("&d="));
                                    String name = str.substring(str.indexOf("&n=") + 3, str.indexOf("&t="));
                                    Logger.log("LivePlayer", "Verify newStr name : " + name);
                                    String uuId = PreferenceUtils.getString("UUID");
                                    doorBell.doAuth(name, code, uuId);
                                } else {
                                    e.printStackTrace();
                                    showErrorAndDisconnect(R.string.verift_error);
                                }
                            }
                        } else {
                            showErrorAndDisconnect(R.string.verift_error);
                        }
                    } else if (retMsg == DoorBell.LOGIN_FAIL) {
                        showErrorAndDisconnect(R.string.login_error);
                    } else {
                        // Any other login result is handled the same way as LOGIN_FAIL.
                        showErrorAndDisconnect(R.string.login_error);
                    }
                    break;
                // verify result
                case 4:
                    retMsg = cameraState.getStreamType();
                    if (retMsg == DoorBell.CODE_VERIFY_SUCC || retMsg == DoorBell.CODE_ALREADY_VERIFYED) {
                        onConnected(cameraState.getDevStatus());
                    } else if (retMsg == DoorBell.CODE_VERIFY_FAIL) {
                        showErrorAndDisconnect(R.string.verift_error);
                    } else if (retMsg == -2) {
                        showErrorAndDisconnect(R.string.verift_error);
                    } else if (retMsg == DoorBell.CODE_MAX_VERIFY_USER) {
                        showErrorAndDisconnect(R.string.verify_max_error);
                    } else {
                        showErrorAndDisconnect(R.string.verift_error);
                    }
                    break;
                // first frame ready
                case 12:
                    frameReady = true;
                    getIFrame();
                    break;
                // playback abnormal
                case 13:
                    Logger.log("LivePlayer", " PLAYABNORMAL ", false);
                    frameReady = false;
                    onDisconnected(cameraState.getStreamType());
                    break;
            }
        }
    }


    /**
     * A type of -1 shows only the spinner. Any other type also brings back the thumbnail and error
     * text through refreshLoading. Then every stream stops, the session is dropped, and connect
     * runs again with the same device and DoorBell.
     */
    public void onDisconnected(int type) {
        if (type != -1) {
            refreshLoading();
        } else {
            progressBar.setVisibility(VISIBLE);
        }
        doorBell.stopTalk();
        doorBell.stopVideo();
        doorBell.stopAudio();
        doorBell.disConnect();
        this.connect(device);
    }

    /**
     * Shows the error panel first, which posts a non-playing PlayerState, then drops the session.
     * The player stays on the bus, so a later connect can resume.
     */
    private void showErrorAndDisconnect(int resId) {
        showError(AppContext.getContext().getString(resId), AppContext.getContext().getString(R.string.player_continue));
        doorBell.disConnect();
    }

    /**
     * The status text and continue button always share one visibility and together form the error
     * panel.
     */
    private void setControlsVisibility(int visibility) {

        statusText.setVisibility(visibility);
        continueButton.setVisibility(visibility);
    }

    /**
     * Makes the video background transparent, shows the message panel with the given button text
     * and hides the spinner and errorText. It then posts PlayerState type 3 with playing set to
     * false.
     */
    public void showError(String msg, String btnText) {
        AppContext.setViewBackground(videoView, R.drawable.video_transparent);
        setControlsVisibility(VISIBLE);
        statusText.setText(msg);
        continueButton.setText(btnText);
        setProgressVisible(false);

        PlayerState playerState = new PlayerState(3);
        playerState.setPlayer(LivePlayer.this);
        playerState.setPlaying(false);
        EventBus.getDefault().post(playerState);
    }

    /**
     * Shared by login success and verification success. A null status skips updating and saving
     * the device but still posts the playing PlayerState of type 3 carrying that null status. Null
     * version and MAC strings are stored as empty strings.
     */
    private void onConnected(DevStatus status) {
        Logger.log("LivePlayer", "connecSuccess !");
        if (status != null) {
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

            DatabaseManager.getInstance().saveDevice(device);
        }

        PlayerState playerState = new PlayerState(3);
        playerState.setDevStatus(status);
        playerState.setPlayer(LivePlayer.this);
        playerState.setPlaying(true);
        EventBus.getDefault().post(playerState);

        // adminLogin runs only after the ordinary login has succeeded, and only when setLoginPwd
        // has supplied a non-empty password.
        if (!loginPwd.equals("")) {
            doorBell.adminLogin(loginPwd);
        }
    }

    public SurfaceView getLiveVideo() {
        return videoView;
    }

    public Device getDevice() {
        return device;
    }

    /**
     * Replaces the device without reconnecting; connect also sets it.
     */
    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * Returns null before the first connect and after release.
     */
    public DoorBell getDoorBell() {
        return doorBell;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

}
