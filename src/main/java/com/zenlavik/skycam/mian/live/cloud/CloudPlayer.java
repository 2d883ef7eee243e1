/*
 * Plays a device's recordings on a SurfaceView and can save what is shown to a local MP4 file. A
 * DoorBell instance does the connecting, playback, viewport and recording work. It is either
 * passed in through setDoorBell or created by the continue button. Most public methods forward to
 * it and do nothing while it is null. The surface reaches the DoorBell in surfaceChanged or
 * through attachSurface. startLocalRecord and stopLocalRecord bracket a recording, and between
 * them a Timer posts ticks to a Handler that updates the elapsed-time display.
 */
package com.zenlavik.skycam.mian.live.cloud;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.utils.AppContext;
import com.zenlavik.skycam.utils.Logger;
import com.zenlavik.skycam.utils.MediaUtil;
import com.bellaLio.DoorBell;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class CloudPlayer extends ConstraintLayout implements SurfaceHolder.Callback {
    private static String TAG = "CloudPlayer";

    /**
     * Bound to the thread that constructs this view; timer ticks are posted here so the record
     * views are updated on that thread rather than on the Timer thread.
     */
    private Handler handler = new PlayerHandler(this);

    private Timer timer;
    private TimerTask timerTask;
    private ProgressBar videoProgress;
    private TextView playErrorView;
    private Button playContinueButton;
    private LinearLayout recTimeBox;
    private ImageView recImgView;
    private TextView recTimeView;
    private ImageView playMessageView;
    private SurfaceHolder surfaceHolder = null;
    /**
     * True between a started and a stopped local recording. It keeps a second start, or a stop
     * with nothing running, from taking effect.
     */
    private boolean recording;
    private long recStartTime = 0;
    /**
     * Whole seconds shown in recTimeView. Each handler tick increments it and stopTimer resets it.
     */
    private int recSeconds = 0;
    private String localFilePath;
    private SurfaceView surfaceView;
    private DoorBell doorBell;
    private Device device;
    private TextView statusText;

    public CloudPlayer(Context context) {
        this(context, null);
    }

    public CloudPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflates player_cloud with this CloudPlayer as parent, so all views looked up below are
        // its children.
        View view = View.inflate(AppContext.getContext(), R.layout.player_cloud, this);
        playMessageView = view.findViewById(R.id.cloud_message_play);
        videoProgress = view.findViewById(R.id.cloud_video_progress);
        playErrorView = view.findViewById(R.id.cloud_play_error);
        statusText = view.findViewById(R.id.status_text);

        recTimeBox = view.findViewById(R.id.cloud_video_rec_time_box);
        recImgView = view.findViewById(R.id.video_rec_img);
        recTimeView = view.findViewById(R.id.video_rec_time);

        surfaceView = view.findViewById(R.id.cloud_video_view);
        //设置surfaceView不置顶
        surfaceView.setZOrderMediaOverlay(false);

        playContinueButton = view.findViewById(R.id.btn_play_continue);
        playContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // device must already be set through setDevice or connect, because its devCode is
                // read here. A DoorBell is created only if none was supplied.
                showLoading(true);
                if (doorBell == null) {
                    doorBell = new DoorBell();
                }
                doorBell.setDid(device.devCode);
                doorBell.connect();
            }
        });

        surfaceHolder = surfaceView.getHolder();
        // The surface is only passed on in surfaceChanged, so a DoorBell supplied after that needs
        // attachSurface.
        surfaceHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Logger.log(TAG, "surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Logger.log(TAG, "surfaceChanged");
        if (doorBell != null) {
            doorBell.setSurface(surfaceHolder.getSurface());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.log(TAG, " surfaceDestroyed");
    }

    /**
     * Showing hides the status text and continue button before the spinner appears. Hiding clears
     * the spinner and error text but leaves the controls as they are.
     */
    public void showLoading(boolean show) {
        if(show){
            setControlsVisibility(GONE);
            videoProgress.setVisibility(VISIBLE);
        }else {
            playErrorView.setVisibility(GONE);
            videoProgress.setVisibility(GONE);
        }
    }

    public void stopPlayback() {
        if (doorBell != null) {
            doorBell.stopRecPlay();
        }
    }

    public void startPlayback(String folderName, String fileName) {
        if (doorBell != null) {
            doorBell.startRecPlay(folderName, fileName);
        }
    }

    public void setViewport(int x, int y, int w, int h, int videoW, int videoH) {
        if (doorBell != null) {
            doorBell.setViewport(x, y, w, h, videoW, videoH);
        }
    }

    public void startLocalRecord() {
        // Does nothing without a DoorBell or while already recording. It shows a toast and returns
        // before the timer starts if external storage is not mounted.
        if (doorBell != null && !recording) {
            String sd = Environment.getExternalStorageState();
            if (!sd.equals(Environment.MEDIA_MOUNTED)) {
                AppContext.showToast(AppContext.getContext().getString(R.string.mobile_no_sdCard), false);
                return;
            }

            startTimer();

            recStartTime = System.currentTimeMillis();

            File storageDir = Environment.getExternalStorageDirectory();
            String recDirPath = storageDir.getPath() + File.separator + "ToSee";
            File recDir = new File(recDirPath);
            Logger.log(TAG, "localPath" + recDir);
            if (!recDir.exists()) {
                recDir.mkdirs();
            }
            // recStartTime is a long, so the random int is added to it numerically before ".mp4"
            // is appended. For example, 1000 + 5 gives 1005.mp4. Any file already at that path is
            // deleted below.
            String fileName = recStartTime + new Random().nextInt(Integer.MAX_VALUE) + ".mp4";
            localFilePath = recDir + File.separator + fileName;
            File tmp = new File(localFilePath);
            if (tmp.exists()) {
                tmp.delete();
            }

            recording = true;
            doorBell.startLocalRecoder(localFilePath);
        }
    }

    public void stopLocalRecord() {
        if (doorBell != null && recording) {
            stopTimer();
            recording = false;
            doorBell.stopLocalRecoder();

            File file = new File(localFilePath);
            // Recordings shorter than 3000 ms are deleted and a toast is shown. Longer ones are
            // registered through MediaUtil with their start time, the DoorBell video size and the
            // duration in ms.
            if (System.currentTimeMillis() - recStartTime < 3 * 1000) {
                if (file.exists()) {
                    file.delete();
                }
                AppContext.showToast(AppContext.getContext().getString(R.string.rec_time_error), false);
            } else {
                int videoW = getVideoWidth();
                int videoH = getVideoHeight();
                MediaUtil.insertVideo(localFilePath, recStartTime, videoW, videoH, System.currentTimeMillis() - recStartTime);
            }

            // Clearing the path and start time readies the fields for the next startLocalRecord.
            localFilePath = null;
            recStartTime = 0;
        }
    }

    private void startTimer() {
        // Cancelling any earlier timer first keeps at most one tick source running.
        stopTimer();

        recTimeBox.setVisibility(View.VISIBLE);

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
        // The first tick comes after 1 s and then one every second. Each tick only posts message
        // 0, and PlayerHandler changes the views.
        timer.schedule(timerTask, 1000, 1000);
    }

    private void stopTimer() {
        if (recTimeBox.getVisibility() != View.GONE) {
            recTimeBox.setVisibility(View.GONE);
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        recSeconds = 0;
        recTimeView.setText("00:00:00");
        // Drops ticks already queued, so a late message cannot raise recSeconds or redraw the time
        // after the reset to 00:00:00.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the player alive.
     * Messages that arrive after it is collected are ignored.
     */
    private static class PlayerHandler extends Handler {
        private final WeakReference<CloudPlayer> playerRef;

        private PlayerHandler(CloudPlayer player) {
            playerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            if (playerRef.get() != null) {
                CloudPlayer player = playerRef.get();
                switch (msg.what) {
                    case 0:
                        // Each tick toggles the record image to make it blink and shows elapsed
                        // seconds as HH:MM:SS. For example, 3725 gives 01:02:05. If formatting
                        // throws, the catch writes the fields without padding.
                        player.recImgView.setVisibility(player.recImgView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                        player.recSeconds++;
                        try {
                            player.recTimeView.setText(String.format(Locale.getDefault(), "%1$02d:%2$02d:%3$02d", player.recSeconds / 3600,
                                    player.recSeconds / 60 % 60, player.recSeconds % 60));
                        } catch (Exception e) {
                            player.recTimeView.setText(String.format(Locale.getDefault(), "%d:%d:%d", player.recSeconds / 3600,
                                    player.recSeconds / 60 % 60, player.recSeconds % 60));
                            e.printStackTrace();
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    public void connect(Device d) {
        Logger.log(TAG, "connect",false);
        if (d != null) {
            Logger.log(TAG, "connect device not null",false);
            // Connects only when a DoorBell already exists and is neither connected nor
            // connecting. The device is stored only in that case.
            if (doorBell != null && !doorBell.isConnected() && !doorBell.isConnecting()) {
                Logger.log(TAG, "connect 3",false);
                device = d;
                doorBell.setDid(device.devCode);
                doorBell.connect();
            }
        }
    }

    /**
     * Stops the DoorBell's local recorder and playback, and disconnects only when asked.
     */
    public void stopSession(boolean disconnectDoorbell) {
        if (doorBell != null) {
            doorBell.stopLocalRecoder();
            doorBell.stopRecPlay();
            if (disconnectDoorbell) {
                doorBell.disConnect();
            }
        }
    }

    /**
     * Destroys and drops the DoorBell. Forwarding methods then do nothing until setDoorBell or the
     * continue button supplies a new one.
     */
    public void release() {
        if (doorBell != null) {
            doorBell.destroy();
            doorBell = null;
        }
    }

    /**
     * Falls back to 1280 by 720 when there is no DoorBell.
     */
    private int getVideoWidth() {
        return doorBell != null ? doorBell.getVideoWidth() : 1280;
    }

    private int getVideoHeight() {
        return doorBell != null ? doorBell.getVideoHeight() : 720;
    }

    public int getSurfaceWidth(){
        int surfaveWidth = surfaceView.getWidth();
        Logger.log(TAG, "surfaveWidth : " + surfaveWidth);
        return surfaveWidth;
    }

    public int getSurfaceHeight(){
        int surfaveHeight = surfaceView.getHeight();
        Logger.log(TAG, "surfaveHeight : " + surfaveHeight);
        return surfaveHeight;
    }

    public void setControlsVisibility(int visibility){
        statusText.setVisibility(visibility);
        playContinueButton.setVisibility(visibility);
    }

    public TextView getCloudPlayError() {
        return playErrorView;
    }

    /**
     * The listener is attached to the message play image, not to the continue button.
     */
    public void setPlayBtnClickListener(OnClickListener l){
        playMessageView.setOnClickListener(l);
    }

    public ImageView getCloudMessagePlay() {
        return playMessageView;
    }

    public Button getBtnPlayContinue() {
        return playContinueButton;
    }

    public TextView getStatusText() {
        return statusText;
    }

    /**
     * Passes the current surface to a DoorBell that was set after surfaceChanged had already run.
     */
    public void attachSurface() {
        if(doorBell != null) {
            doorBell.setSurface(surfaceHolder.getSurface());
        }
    }

    public DoorBell getDoorBell() {
        return doorBell;
    }

    public void setDoorBell(DoorBell bell) {
        doorBell = bell;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }
}
