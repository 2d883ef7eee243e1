/*
 * Hosts the live-video view inside LivePlayerActivity and drives it from buttons, touch gestures,
 * network changes and EventBus events. Network callbacks and the continue button lead to
 * playDevice, which connects a LivePlayer; player events then update currentPlayer and
 * selectedPlayers and post numbered PanelEvents for other listeners. Talk, record and snapshot
 * requests go through a runtime permission request whose onSucceed callback starts a microphone
 * loop on a single-thread executor, a one-second record timer feeding PanelHandler, or a snapshot
 * event. One-finger drags change volume or brightness or pan a zoomed picture, and two-finger
 * pinches compute a zoom viewport. registerEventBus must be called before the subscriber methods
 * receive events, and releasePanel tears down the players, audio capture and listeners.
 */
package com.zenlavik.skycam.mian.live.player;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.event.CameraState;
import com.zenlavik.skycam.event.PanelEvent;
import com.zenlavik.skycam.event.PlayerState;
import com.zenlavik.skycam.bean.DevStatus;
import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.greendao.DatabaseManager;
import com.zenlavik.skycam.mian.live.LivePlayerActivity;
import com.zenlavik.skycam.mian.live.player.adapter.DeviceListAdapter;
import com.zenlavik.skycam.mian.live.player.adapter.StringListAdapter;
import com.zenlavik.skycam.receiver.StateChangeReceiver;
import com.zenlavik.skycam.ui.AdaptWidthListView;
import com.zenlavik.skycam.ui.dialog.TextMessageDialog;
import com.zenlavik.skycam.utils.AppContext;
import com.zenlavik.skycam.utils.Logger;
import com.zenlavik.skycam.utils.PreferenceUtils;
import com.zenlavik.skycam.utils.SystemUtils;
import com.bellaLio.DoorBell;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频播放面板
 */
public class PlayerPanel extends ConstraintLayout implements StateChangeReceiver.NetChangeListener, PermissionListener {

	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private ConstraintLayout playerLayout;
	/**
	 * firstPlayer comes from the layout; currentPlayer is the target of buttons, zoom and scenes
	 * and becomes whichever player last reported playing; focusedPlayer is set when a player posts
	 * a type 2 event.
	 */
	private LivePlayer firstPlayer, currentPlayer, focusedPlayer;
	private LivePlayerActivity activity;
	private ImageView closeButton, fullButton, talkButton, snapButton, recButton, landSwitch, voiceButton;
	private RelativeLayout topBox, bottomBox;
	private ProgressBar volumeBar, brightnessBar;
	private LinearLayout volumeBox;
	private LinearLayout brightnessBox;
	private TextView statusText;
	private ImageView volumeIcon;
	private Button continueButton;
	private StringListAdapter sceneAdapter;
	private DeviceListAdapter deviceAdapter;
	private AudioManager audioManager;
	private int maxVolume, screenWidth;
	/**
	 * pendingStart starts true so playDevice checks the network until the continue button clears
	 * it; saveBackground starts true so stopping players saves a snapshot first.
	 */
	private boolean multiMode, barsShown, talking, deviceListShown, sceneListShown, recording, muted, pendingStart = true, zoomed, mobileRemind,
			isPortrait, saveBackground = true;
	/**
	 * Accumulated pinch factor, clamped to the range 1 to 4 in ScaleListener and set back to 1 by
	 * resetZoomState.
	 */
	private float zoomScale = 1.0f;
	private LinearLayout recTimeBox;
	private ImageView recImage;
	private TextView recTimeText;
	private Timer recordTimer;
	private TimerTask recordTimerTask;
	/**
	 * Elapsed recording seconds; PanelHandler adds one per tick and stopRecordTimer sets it back
	 * to 0.
	 */
	private int recordSeconds = 0;
	/**
	 * Runs the record-timer ticks, the delayed hiding of the volume and brightness boxes and a
	 * delayed PanelEvent post; stopRecordTimer removes every pending callback and message from it,
	 * not only the ticks.
	 */
	private Handler handler = new PanelHandler(this);
	/**
	 * Players that reported playing; being a set, a player reporting twice is held once.
	 */
	private final HashSet<LivePlayer> selectedPlayers = new HashSet<>();
	/**
	 * Every player the panel stops, releases or updates; initViews adds firstPlayer.
	 */
	private final ArrayList<LivePlayer> allPlayers = new ArrayList<>();
	/**
	 * Created on the first granted talk request and shut down in releasePanel.
	 */
	private ExecutorService recordExecutor;
	private OrientationEventListener orientationListener;
	private TextView titleText;
	private AdaptWidthListView deviceList, sceneList;
	/**
	 * Owned by the talk loop; releasePanel also stops it if the loop has not released it yet.
	 */
	private AudioRecord audioRecord;
	/**
	 * Volume restored when unmuting; 0 makes setMuted fall back to half of maxVolume.
	 */
	private int savedVolume = 0;
	/**
	 * While any jump flag is set, stopAllPlayers only unregisters currentPlayer from the bus and
	 * playIfNeeded skips reconnecting it if its DoorBell is connected or connecting; resumePlayers
	 * clears all three.
	 */
	private boolean jumpToSetup = false;
	private boolean jumpToCloud = false;
	private boolean jumpToShare = false;
	/**
	 * Compared with the time zone a camera reports to decide whether the update flag is posted as
	 * 1.
	 */
	private String localZone;

	public PlayerPanel(Context context) {
		this(context, null);
	}

	public PlayerPanel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PlayerPanel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The cast throws ClassCastException if the panel is built with any context other than a
		// LivePlayerActivity.
		activity = (LivePlayerActivity) context;
		initViews();
	}

	/**
	 * Toggles the scene list and hides the device list and the top and bottom bars if they are
	 * shown; it never shows the bars.
	 */
	public void toggleFullPanel() {

        if(!sceneListShown){
            showSceneList();
        } else {
            hideSceneList();
        }

        if (deviceListShown) {
            // Slides the device list out to the right by its own width over 200 ms.
            ObjectAnimator.ofFloat(deviceList, "translationX", 0, deviceList.getWidth()).setDuration(200).start();
            deviceListShown = !deviceListShown;
        }
		if (barsShown) {
			ObjectAnimator.ofFloat(topBox, "translationY", 0, -topBox.getHeight()).setDuration(300).start();
			ObjectAnimator.ofFloat(bottomBox, "translationY", 0, bottomBox.getHeight()).setDuration(300).start();
			barsShown = !barsShown;
		}
	}

    /**
     * Builds the adapter here when initViews could not because the player had no device yet, then
     * slides the list in from its measured width to 0.
     */
    private void showSceneList(){
	    if(sceneAdapter == null){
	        initSceneList();
        }
        sceneListShown = true;
        sceneList.setVisibility(VISIBLE);
        final ObjectAnimator scenesAnimator = ObjectAnimator.ofFloat(sceneList, "translationX", sceneList.getMeasuredWidth(), 0);
        scenesAnimator.setDuration(300).start();
    }

    /**
     * The list goes GONE only when the slide-out ends, so it stays visible during the animation; a
     * cancelled animation leaves it visible.
     */
    private void hideSceneList(){
        sceneListShown = false;
        final ObjectAnimator scenesAnimator = ObjectAnimator.ofFloat(sceneList, "translationX", 0, sceneList.getMeasuredWidth());
        scenesAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                sceneList.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        scenesAnimator.setDuration(300).start();
    }

	/**
	 * Used by ScaleListener as the unzoomed base width of a pinch.
	 */
	public int getCurLivePlayerWidth() {
		final int width = currentPlayer.getWidth();
		Logger.log("PlayerPanel", "CurLivePlayerWidth : " + width);
		return width;
	}

	public int getCurLivePlayerHeight() {
		final int height = currentPlayer.getHeight();
		Logger.log("PlayerPanel", "CurLivePlayerHeight : " + height);
		return height;
	}

	private void initViews() {
		// Inflating with this view as root attaches the layout to the panel, so the returned view
		// is the panel itself.
		playerLayout = (ConstraintLayout) View.inflate(AppContext.getContext(), R.layout.player_panel, this);
		firstPlayer = playerLayout.findViewById(R.id.player_1);
		// firstPlayer is the only player added to allPlayers here, and it is also the starting
		// focus.
		firstPlayer.setAddVideoVisible(false);
		focusedPlayer = firstPlayer;
		allPlayers.add(firstPlayer);

		closeButton = playerLayout.findViewById(R.id.video_finish);
		titleText = playerLayout.findViewById(R.id.video_title);
		topBox = playerLayout.findViewById(R.id.video_top_box);
		deviceList = playerLayout.findViewById(R.id.lt_addDevice);
		sceneList = playerLayout.findViewById(R.id.lt_scenes);
		bottomBox = playerLayout.findViewById(R.id.live_bottom_box);
		fullButton = playerLayout.findViewById(R.id.scene_full);
		talkButton = playerLayout.findViewById(R.id.video_talk);
		recButton = playerLayout.findViewById(R.id.video_rec);
		snapButton = playerLayout.findViewById(R.id.video_snap);
		landSwitch = playerLayout.findViewById(R.id.video_land_switch);
		voiceButton = playerLayout.findViewById(R.id.video_voice);
		volumeIcon = playerLayout.findViewById(R.id.live_video_volume_icon);
		volumeBar = playerLayout.findViewById(R.id.live_video_volume);
		volumeBox = playerLayout.findViewById(R.id.live_video_volume_box);
		brightnessBar = playerLayout.findViewById(R.id.live_video_brightness);
		brightnessBox = playerLayout.findViewById(R.id.live_video_brightness_box);
		statusText = playerLayout.findViewById(R.id.live_panel_status_text);
		continueButton = playerLayout.findViewById(R.id.btn_panel_continue);
		recTimeBox = playerLayout.findViewById(R.id.live_video_rec_time_box);
		recImage = playerLayout.findViewById(R.id.video_rec_img);
		recTimeText = playerLayout.findViewById(R.id.video_rec_time);

		// 各控件的监听事件
		fullButton.setOnClickListener(clickListener);
		closeButton.setOnClickListener(clickListener);
		landSwitch.setOnClickListener(clickListener);
		voiceButton.setOnClickListener(clickListener);
		continueButton.setOnClickListener(clickListener);
		talkButton.setOnClickListener(clickListener);
		snapButton.setOnClickListener(clickListener);
		recButton.setOnClickListener(clickListener);

		// Set before initSceneList and the gesture setup, which both act on currentPlayer.
		currentPlayer = firstPlayer;
		// The tags mirror each toggle's state so code holding the buttons from the getters can
		// read it.
		voiceButton.setTag(R.id.video_id_voice, false);
		talkButton.setTag(R.id.video_id_talk, false);
		recButton.setTag(R.id.video_id_rec, false);

		// Returns early while firstPlayer has no device; showSceneList builds the list later in
		// that case.
		initSceneList();

		// 手势处理
		gestureDetector = new GestureDetector(activity.getApplicationContext(), new GestureListener());
		scaleDetector = new ScaleGestureDetector(activity.getApplicationContext(), new ScaleListener());
		playerLayout.setClickable(true);
		// One pointer goes to the gesture detector and exactly two to the scale detector; three or
		// more reach neither.
		playerLayout.setOnTouchListener((v, event) -> {
			final int action = event.getAction();

			if (event.getPointerCount() == 1) {
				gestureDetector.onTouchEvent(event);// 普通的手势检测
			} else if (event.getPointerCount() == 2) {
				scaleDetector.onTouchEvent(event);// 双指手势检测
            }

			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				// On lift the viewport is reset with all zeros, the same call onScaleEnd makes,
				// and the volume and brightness boxes are hidden 300 ms later.
				currentPlayer.setViewport(0, 0, 0, 0, 0, 0);
				hideControlsDelayed();
				break;
			}
			// Returning false lets the layout's own click handling run after the detectors.
			return false;
		});

		// Read once here and kept current by onConfigurationChanged; the landscape drag gestures
		// depend on it.
		isPortrait = AppContext.getOrientation(activity) == Configuration.ORIENTATION_PORTRAIT;
		initOrientationListener();

		// Passing true hides the bars and side lists, so the panel starts with barsShown false.
		setBarsVisible(true);

		// When set, mobile data pauses playback until the user confirms with the continue button.
		mobileRemind = PreferenceUtils.getBoolean("mobile_network_remind");
		StateChangeReceiver.regNetChangeListener(this);
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // maxVolume is the divisor for the volume percentage and the base of the default unmute
        // level.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Both bars show a percentage from 0 to 100.
		volumeBar.setMax(100);
		brightnessBar.setMax(100);
		// A landscape drag starting beyond 70% of this width adjusts volume instead of brightness.
		screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		localZone = SystemUtils.getTimeZone();
	}

	private void initOrientationListener() {
		isPortrait = AppContext.getOrientation(activity) == Configuration.ORIENTATION_PORTRAIT;
		// Enabled only in onConfigurationChanged; once the device is physically held the way the
		// screen is already shown, it hands rotation back to the sensor and disables itself.
		orientationListener = new OrientationEventListener(activity) {
			@Override
			public void onOrientationChanged(int orientation) {
				// Within 30 degrees of 0 or 180 counts as upright, 90 to 120 and 240 to 300 as
				// sideways; for example 15 with a portrait screen releases the lock, while angles
				// such as 45 or 130 change nothing.
				if (((orientation >= 0) && (orientation <= 30)) || (orientation >= 330) || ((orientation >= 150) && (orientation <= 210))) {
                    if(isPortrait){
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        orientationListener.disable();
                    }

				} else if (((orientation >= 90) && (orientation <= 120)) || ((orientation >= 240) && (orientation <= 300))) {
                    if(!isPortrait){
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        orientationListener.disable();
                    }
				}
			}
		};
	}

	/**
	 * The 300 ms delay keeps the box on screen briefly after the finger lifts; stopRecordTimer
	 * cancels this if it runs first.
	 */
	private void hideControlsDelayed() {
		handler.postDelayed(() -> {
			volumeBox.setVisibility(GONE);
			brightnessBox.setVisibility(GONE);
		}, 300);
	}

	/**
	 * PanelEvent(0, 0) is posted before dispatching; type 3 goes to the Wi-Fi path, 4 to the
	 * mobile path and every other value to the no-network path.
	 */
	@Override
	public void onNetChanged(int netType) {
        EventBus.getDefault().post(new PanelEvent(0, 0));
		if (netType == 3) {
			onWifiConnected();
		} else if (netType == 4) {
			onMobileConnected();
		} else {
			onNoNetwork();
		}
	}

	/**
	 * With nothing selected the activity's device plays on firstPlayer; otherwise each selected
	 * player reconnects to its own device.
	 */
	private void playSelectedPlayers() {
        if (selectedPlayers.size() == 0) {
            firstPlayer.setProgressVisible(true);
            playDevice(activity.device, firstPlayer);
        } else {
            for (LivePlayer player : selectedPlayers) {
                player.setProgressVisible(true);
                playDevice(player.getDevice(), player);
            }
        }
    }

    // 当前网络是Wifi网络
    private void onWifiConnected() {
        Logger.log("PlayerPanel", "wifi网络");
        EventBus.getDefault().post(new PanelEvent(6, 0));
        setBottomVisibility(GONE);
        stopPlayers(true, false);
        playSelectedPlayers();
    }

    // 当前网络是移动数据网络
    private void onMobileConnected() {
        Logger.log("PlayerPanel", "移动数据");
        EventBus.getDefault().post(new PanelEvent(6, 0));
        if (mobileRemind) {
            setBottomVisibility(VISIBLE);
            statusText.setText(R.string.player_network_warning);
            continueButton.setText(R.string.confirm);
        }

        // Clears the add-video and progress overlays on every player before stopping them.
        for (int i = 0, size = allPlayers.size(); i < size; i++) {
            LivePlayer player = allPlayers.get(i);
            player.setAddVideoVisible(false);
            player.setProgressVisible(false);
        }
        stopPlayers(true, false);
        if (!mobileRemind) {
            playSelectedPlayers();
        }
    }

    // 没有可用的网络
    private void onNoNetwork() {
        Logger.log("PlayerPanel", "没有任何网络");
        EventBus.getDefault().post(new PanelEvent(6, 1));
        stopPlayers(true, false);
    }

	private void setBottomVisibility(int visibility) {
		statusText.setVisibility(visibility);
		continueButton.setVisibility(visibility);
	}

    /**
     * Type 2 devices get four scenes and all others six; the listener maps a list position back to
     * the scene number, so in the six-item list position 2 becomes 3 and in the four-item list
     * position 1 becomes 3, while position 0 stays 0.
     */
    public void initSceneList() {
        if (currentPlayer.getDevice() == null) return;
        String[] data;
        if (currentPlayer.getDevice().devType == 2) {
            data = new String[]{activity.getString(R.string.dev_setup_scenes_0),
                    activity.getString(R.string.dev_setup_scenes_3),
                    activity.getString(R.string.dev_setup_scenes_4),
                    activity.getString(R.string.dev_setup_scenes_5)};
        } else {
            data = new String[]{activity.getString(R.string.dev_setup_scenes_0),
                    activity.getString(R.string.dev_setup_scenes_2),
                    activity.getString(R.string.dev_setup_scenes_3),
                    activity.getString(R.string.dev_setup_scenes_4),
                    activity.getString(R.string.dev_setup_scenes_5),
                    activity.getString(R.string.dev_setup_scenes_6)};
        }

        // 下拉框中添加的元素
        sceneAdapter = new StringListAdapter(data);
        sceneList.setAdapter(sceneAdapter);

        sceneList.setOnItemClickListener((parent, view, position, id) -> {
            // Scene choice only works with a connected DoorBell; otherwise a toast is shown and
            // nothing is stored.
            if (currentPlayer.getDoorBell() != null && currentPlayer.getDoorBell().isConnected()) {
                int index;
                if (data.length == 6 && position > 0) {
                    index = position + 1;
                } else if (data.length == 4 && position > 0) {
                    index = position + 2;
                } else {
                    index = position;
                }
                // The choice is only stored here and a status query is sent; applySceneChange
                // writes selectedIndex to the device.
                sceneAdapter.selectedIndex = index;
                Logger.log("PlayerPanel", "data.length : " + data.length + " , position : " + index);
                currentPlayer.queryStatus(DoorBell.P2P_ATTR_CLIENT, 3);
                if(sceneListShown){
                    hideSceneList();
                }
            } else {
                AppContext.showToast(activity.getString(R.string.device_state_error), false);
            }
        });
    }

	/**
	 * Sends selectedIndex as the scene attribute and only when setConfig succeeds updates the
	 * Device and saves it with DatabaseManager; sceneAdapter must exist before this is called.
	 */
	public void applySceneChange() {
		Logger.log("PlayerPanel", "mSceneAdapter.curPosition : " + sceneAdapter.selectedIndex);

		if (currentPlayer.setConfig(DoorBell.P2P_ATTR_SCENE, sceneAdapter.selectedIndex)) {
			currentPlayer.getDevice().setScene(sceneAdapter.selectedIndex);
			DatabaseManager.getInstance().saveDevice(currentPlayer.getDevice());
		}
	}

	/**
	 * While pendingStart is true the network is checked first: a deviceType 0 device on mobile
	 * data with mobileRemind set only shows the prompt, and no Wi-Fi or mobile network only shows
	 * progress on firstPlayer and posts PanelEvent(6, 1); after the continue button every call
	 * connects directly.
	 */
	public void playDevice(Device device, LivePlayer player) {
		if (pendingStart) {
			int netType = SystemUtils.getNetworkType();
			// Stores the fresh network type in the receiver's static state so both agree.
			StateChangeReceiver.netState = netType;
			if (activity.deviceType == 0 && netType == 4) {
				if (mobileRemind) {
                    setBottomVisibility(VISIBLE);
                    statusText.setText(R.string.player_network_warning);
                    continueButton.setText(R.string.confirm);
                    Logger.log("PlayerPanel", "移动数据");
                } else {
                    player.setProgressVisible(true);
                    player.connect(device);
                }
			} else if (netType != 4 && netType != 3) {
				firstPlayer.setProgressVisible(true);
                EventBus.getDefault().post(new PanelEvent(6, 1));
                Logger.log("PlayerPanel", "没有任何网络");
			} else {
				player.setProgressVisible(true);
				player.connect(device);
			}
		} else {
			player.setProgressVisible(true);
			player.connect(device);

		}
	}

	public void stopCurrentPlayer() {
		if (currentPlayer != null) {
			currentPlayer.checkState();
		}
	}

	/**
	 * Falls back to the "not connected" string while the current player has no device.
	 */
	public String getCurPlayerTitle() {
		Device device = currentPlayer.getDevice();
		if (device == null) {
			return activity.getString(R.string.not_connected);
		}
		return device.devNickName;
	}

	/**
	 * Portrait makes the panel screen-wide with a 16:9 height, for example 1080 wide gives 1080 *
	 * 9 / 16 = 607, placed at vertical bias 0.35; landscape fills the screen and shows the device
	 * nickname in the title.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
		LayoutParams layoutParams = (LayoutParams) getLayoutParams();
		int width =  AppContext.getScreenWidth();
		int height = AppContext.getScreenHeight();
		if (isPortrait) {
			layoutParams.dimensionRatio = "h,16:9";
			layoutParams.verticalBias = 0.35f;
			layoutParams.width = width;
			layoutParams.height = width * 9 / 16;

		} else {
			layoutParams.dimensionRatio = null;
			layoutParams.verticalBias = 0.5f;
			layoutParams.width = width;
			layoutParams.height = height;

			if (currentPlayer.getDevice() != null) {
				titleText.setText(currentPlayer.getDevice().devNickName);
			}
		}
		setLayoutParams(layoutParams);

		// Re-enabled on each rotation so the listener can restore sensor rotation once the device
		// is held to match the new layout.
		orientationListener.enable();
		// The player size has changed, so the old zoom factor no longer fits.
		resetZoomState();
	}

	private void resetZoomState() {
		zoomed = false;
		zoomScale = 1.0f;
	}

	/**
	 * Talk and record clicks are ignored in multi mode.
	 */
	private final OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.scene_full:
				toggleFullPanel();
				break;
			case R.id.video_land_switch:
				onDisplayModeChanged(!multiMode);
				break;
			case R.id.btn_panel_continue:
				// From now on playDevice skips the network checks and connects directly.
				pendingStart = false;
				playSelectedPlayers();
				setBottomVisibility(GONE);
				break;
			case R.id.video_finish:
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case R.id.video_voice:
				setMuted(!muted);
				break;
			case R.id.video_talk:
				if (multiMode) {
                    break;
                }
				onTalkClick();
				break;
			case R.id.video_snap:
				onSnapClick();
				break;
			case R.id.video_rec:
				if (multiMode) {
                    break;
                }
				onRecordClick();
				break;
			}
		}
	};

    /**
     * Stopping is immediate and also ends the talk loop by clearing talking; starting first asks
     * for RECORD_AUDIO with request code 256 and continues in onSucceed.
     */
    public void onTalkClick() {
        if (talking) {
            currentPlayer.stopTalk();
            setTalkState(false, R.drawable.talk_full);
            // setTalkState has already cleared talking, so the posted value is 0.
            EventBus.getDefault().post(new PanelEvent(1, talking ? 1 : 0));
        } else {
            AndPermission.with(activity).requestCode(256)
                    .permission(new String[]{android.Manifest.permission.RECORD_AUDIO})
                    .rationale((requestCode, rationale) -> AndPermission.rationaleDialog(activity, rationale).show())
                    .callback(this).start();
        }
    }

	private void setTalkState(boolean talking, int resId) {
		this.talking = talking;
		talkButton.setImageResource(resId);
		talkButton.setTag(R.id.video_id_talk, talking);
	}

	/**
	 * Request codes 256, 512 and 768 come from onTalkClick, onRecordClick and onSnapClick.
	 */
	@Override
	public void onSucceed(int requestCode, List<String> grantPermissions) {

        switch (requestCode) {
            case 256:
                // Talk only starts when startTalk returns CONNECT_SUCC; otherwise the button and
                // flag stay unchanged.
                if (currentPlayer.startTalk() == DoorBell.CONNECT_SUCC) {
                    if (recordExecutor == null) {
                        // A single thread means one talk loop runs at a time even if talk is
                        // restarted.
                        recordExecutor = Executors.newSingleThreadExecutor();
                    }
                    // talking must be true before the runnable is queued, or runRecordLoop leaves
                    // its loop at once.
                    setTalkState(true, R.drawable.talk_full_on);
                    EventBus.getDefault().post(new PanelEvent(1, talking ? 1 : 0));

                    recordExecutor.execute(talkRunnable);
                }
                break;
            case 512:
                // The result of startRecord is not checked; the button state, event and timer are
                // set regardless.
                currentPlayer.startRecord();
                setRecordState(true, R.drawable.rec_full_on);
                EventBus.getDefault().post(new PanelEvent(3, recording ? 1 : 0));
                startRecordTimer();
                break;
            case 768:
                if (!multiMode) {
                    // The snapshot itself is left to the receiver of PanelEvent(10, 1) and is
                    // skipped in multi mode.
                    EventBus.getDefault().post(new PanelEvent(10, 1));
                }
                break;
        }
    }

    public void onSnapClick() {
        AndPermission.with(activity).requestCode(768)
                .permission(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .rationale((requestCode, rationale) -> AndPermission.rationaleDialog(activity, rationale).show())
                .callback(this).start();
    }

	@Override
	public void onFailed(int requestCode, List<String> deniedPermissions) {
		// Only a permanently denied permission opens the settings dialog, with request code 300.
		if (AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions)) {
			AndPermission.defaultSettingDialog(activity, 300).show();
		}
	}

    /**
     * Runs on recordExecutor; captures 8 kHz 16-bit PCM and sends it in 640-byte chunks while
     * talking is true. The minimum buffer is raised to 640, 1280 or 1920 when below those sizes,
     * so a minimum of 1024 becomes 1280 while 2048 is kept.
     */
    private void runRecordLoop() {
        try {
            int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
            Logger.log("PlayerPanel", "buffersize before : " + bufferSize);
            int realBufferSize;
            if (bufferSize < 640) {
                realBufferSize = 640;
            } else if (bufferSize >= 640 && bufferSize < 1280) {
                realBufferSize = 1280;
            } else if (bufferSize >= 1280 && bufferSize < 1920) {
                realBufferSize = 1920;
            } else {
                realBufferSize = bufferSize;
            }
            // Prefers the voice-communication source when echo cancellation is available, else the
            // camcorder source.
            if (AcousticEchoCanceler.isAvailable()) {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000,
                        AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, realBufferSize);
            } else {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, 8000,
                        AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, realBufferSize);
            }

            byte[] buffer = new byte[realBufferSize];
			audioRecord.startRecording();

			// Checked on each pass; onTalkClick, stopPlayers, stopAllPlayers, a type 13 event and
			// releasePanel clear it to end the loop.
			while (talking) {
				int len = audioRecord.read(buffer, 0, realBufferSize);
				if (len > 0) {
					// For len 1500 this gives 1500 / 640 = 2 remainder 220, so three chunks: two
					// full ones and a last one holding 220 bytes with the rest left zero.
					int chunkCount = len % 640 == 0 ? len / 640 : len / 640 + 1;
                    boolean divided = (len % 640 == 0);

					// 按640字节分包发送
					for (int i = 0; i < chunkCount; i++) {
                        byte[] chunkData = new byte[640];
                        if (divided) {
                            System.arraycopy(buffer, i * 640, chunkData, 0, 640);
                        } else if (i < chunkCount - 1) {
                            System.arraycopy(buffer, i * 640, chunkData, 0, 640);
                        } else {
                            System.arraycopy(buffer, i * 640, chunkData, 0, len - i * 640);
                        }
                        // Each send gets a new 640-byte array, so a partly filled last chunk is
                        // padded with zeros.
                        currentPlayer.sendTalkData(chunkData);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure posts onTalkClick to the handler's thread; while talking is still true
            // that takes the stop branch and resets the button.
            handler.post(this::onTalkClick);
            Logger.log("PlayerPanel", e.toString(), true);
        } finally {
            // Errors while stopping are ignored; whichever of this block and releasePanel runs
            // first nulls the field.
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                    audioRecord.release();
                    audioRecord = null;
                } catch (Exception e1) {
                }
            }
        }
    }

    /**
     * Stopping is immediate; starting asks for WRITE_EXTERNAL_STORAGE with request code 512 and
     * continues in onSucceed.
     */
    public void onRecordClick() {
        if (recording) {
            currentPlayer.stopRecord();
            setRecordState(false, R.drawable.rec_full);
            EventBus.getDefault().post(new PanelEvent(3, recording ? 1 : 0));
            stopRecordTimer();
        } else {
            AndPermission.with(activity).requestCode(512)
                    .permission(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
                    .rationale((requestCode, rationale) -> AndPermission.rationaleDialog(activity, rationale)
                            .show())
                    .callback(this).start();
        }
    }

	private void setRecordState(boolean recording, int resId) {
		this.recording = recording;
		recButton.setImageResource(resId);
		recButton.setTag(R.id.video_id_rec, recording);
	}

	/**
	 * The first tick comes after one second and then every second; each tick sends message 0 from
	 * the Timer thread so PanelHandler updates the views on the handler's thread.
	 */
	private void startRecordTimer() {
		// Stopping first ensures only one timer ever runs.
		stopRecordTimer();
		recTimeBox.setVisibility(VISIBLE);
		recordTimer = new Timer();
		recordTimerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		};
		recordTimer.schedule(recordTimerTask, 1000, 1000);
	}

	private void stopRecordTimer() {
		if (recTimeBox.getVisibility() != GONE) {
			recTimeBox.setVisibility(GONE);
		}
		if (recordTimer != null) {
			recordTimer.cancel();
			recordTimer = null;
		}
		if (recordTimerTask != null) {
			recordTimerTask.cancel();
			recordTimerTask = null;
		}
		recordSeconds = 0;
		recTimeText.setText("00:00:00");
		// Clearing with null also drops the delayed box hiding and the delayed PanelEvent post.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Falls back to the activity's device while the current player has none.
	 */
	public Device getDevice() {
		Device device = currentPlayer.getDevice();
		return device == null ? activity.device : device;
	}

	/**
	 * Saves a snapshot of the first selected player whose device code equals deviceCode and then
	 * stops searching.
	 */
	public void stopPlayerByCode(String deviceCode) {
		for (LivePlayer player : selectedPlayers) {
			if (deviceCode.equals(player.getDevice().devCode)) {
				player.saveSnapshot();
                break;
			}
		}
	}

	/**
	 * The isRegistered checks make register and unregister safe to repeat.
	 */
	public void registerEventBus() {
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	public void unregisterEventBus() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * In multi mode each selected player gets startPlay(false) because the argument is !multiMode;
	 * otherwise only currentPlayer plays. The jump flags are cleared afterwards.
	 */
	public void resumePlayers() {
		if (multiMode) {
			for (LivePlayer player : selectedPlayers) {
				player.startPlay(!multiMode);
			}
		} else {
			currentPlayer.startPlay(true);
		}
		jumpToSetup = false;
		jumpToCloud = false;
		jumpToShare = false;
	}

	public void refreshPlayers() {
		if (multiMode) {
			for (LivePlayer player : selectedPlayers) {
				playIfNeeded(player);
			}
		} else {
			playIfNeeded(currentPlayer);
		}
	}

	/**
	 * After a jump to setup, cloud or share, the current player is re-registered on the bus and is
	 * not reconnected if its DoorBell is still connected or connecting.
	 */
	private void playIfNeeded(LivePlayer player) {
		if ((jumpToSetup || jumpToCloud || jumpToShare) && (player == currentPlayer)) {
			player.registerBus();
			if (player.getDoorBell().isConnected() || player.getDoorBell().isConnecting()) {
                // 根据实际的状态来
                return;
            }
		}
		playDevice(player.getDevice(), player);
	}

	/**
	 * Only selected players are stopped, without release, after an optional snapshot.
	 */
	public void pausePlayers() {
		stopRecordTimer();
		for (LivePlayer player : selectedPlayers) {
			if (saveBackground) {
				player.saveSnapshot();
			}
			player.stopPlayback(false);
		}
	}

	public void setExitFlag(int exitFlag) {
		for (LivePlayer player : allPlayers) {
			player.setExitFlag(exitFlag);
		}
	}

	/**
	 * Resets zoom, stops and releases every player except the current one during a jump, clears
	 * talk and record state and posts PanelEvent(0, 0).
	 */
	public void stopAllPlayers() {
		resetZoomState();

		for (LivePlayer player : allPlayers) {
			if ((jumpToSetup || jumpToCloud || jumpToShare) && (player == currentPlayer)) {
				player.unregisterBus();
			} else {
				player.stopPlayback(true);
			}
		}

		// Clearing talking here also ends runRecordLoop on its next pass.
		if (talking) {
			setTalkState(false, R.drawable.talk_full);
		}

		if (recording) {
			setRecordState(false, R.drawable.rec_full);
			stopRecordTimer();
		}
		EventBus.getDefault().post(new PanelEvent(0, 0));
	}

	/**
	 * Order matters: talking is cleared first so the capture loop can exit, then players are
	 * stopped and released, the lists emptied, capture released and the executor interrupted. Both
	 * lists are empty afterwards, so methods that walk them do nothing.
	 */
	public void releasePanel() {
		// 停止对讲循环
		talking = false;

		for (int i = 0, size = allPlayers.size(); i < size; i++) {
			LivePlayer player = allPlayers.get(i);
			player.stopPlayback(true);
			player.release();
		}
		selectedPlayers.clear();
		allPlayers.clear();

		if (audioRecord != null) {
			try {
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
			} catch (Exception e1) {
			}
		}

		if (recordExecutor != null && !recordExecutor.isShutdown()) {
			recordExecutor.shutdownNow();
		}

		// Also unregisters from network changes so onNetChanged is not called afterwards.
		orientationListener.disable();
		StateChangeReceiver.unRegNetChangeListener(this);
	}

	/**
	 * Only a mostly vertical drag counts, and each scroll callback moves the volume by at most one
	 * step once it passes 3 dp; a positive distanceY means the finger moved up. For volume 7 of 15
	 * the bar shows 100 * 7 / 15 = 46.
	 */
	private void adjustVolume(float distanceY, float distanceX) {
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		if (Math.abs(distanceY) > Math.abs(distanceX)) {

			if (distanceY >= AppContext.dpToPx(3.0F)) {// 增加音量
				if (currentVolume < maxVolume) {
					currentVolume++;
				}
			} else if (distanceY <= -AppContext.dpToPx(3.0F)) {// 减小音量
				if (currentVolume > 0) {
					currentVolume--;
				}
			}
			// Flags 0 change the stream without showing the system volume panel.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
			int percent = 100 * currentVolume / maxVolume;
			boolean mute = (percent == 0);

			// Reaching 0 enters the muted state; leaving 0 while muted unmutes.
			if (mute) {
				muted = true;
				setMuted(muted);
			} else if (muted) {
				muted = false;
				// Saved before setMuted(false) so unmuting restores the level just reached rather
				// than an older one.
				savedVolume = currentVolume;
				setMuted(muted);
			}

			volumeIcon.setImageResource(mute
					? R.drawable.ic_volume_off_white_36dp : R.drawable.ic_volume_up_white_36dp);
			brightnessBox.setVisibility(GONE);
			volumeBox.setVisibility(VISIBLE);
			volumeBar.setVisibility(VISIBLE);
			volumeBar.setProgress(percent);
		}
	}

	/**
	 * Works like adjustVolume but on this window's brightness in steps of 0.05, clamped to at most
	 * 1 when raising and at least 0.01 when lowering; a brightness of 0.55 shows as 55 on the bar.
	 */
	private void adjustBrightness(float distanceY, float distanceX) {
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();

		if (Math.abs(distanceY) > Math.abs(distanceX)) {
			if (distanceY >= AppContext.dpToPx(3.0F)) { // 增加亮度
				if (params.screenBrightness < maxVolume) {
					params.screenBrightness = params.screenBrightness += 0.05;
				}
				if (params.screenBrightness > 1) {
					params.screenBrightness = 1;
				}
			} else if (distanceY <= -AppContext.dpToPx(3.0F)) { // 减小亮度
				if (params.screenBrightness > 0) {
					params.screenBrightness = params.screenBrightness -= 0.05;
				}
				if (params.screenBrightness < 0.01) {
					params.screenBrightness = 0.01f;
				}
			}
			brightnessBar.setProgress((int) (100 * params.screenBrightness));
			// Writing the attributes back applies the brightness to this window only.
			activity.getWindow().setAttributes(params);
			volumeBox.setVisibility(GONE);
			brightnessBox.setVisibility(VISIBLE);
		}
	}

	/**
	 * Slides the bars in or out by their own heights and always collapses the device and scene
	 * lists.
	 */
	private void animateBars(boolean show) {
		if (show) {
			ObjectAnimator.ofFloat(topBox, "translationY", -topBox.getHeight(), 0).setDuration(300).start();
			ObjectAnimator.ofFloat(bottomBox, "translationY", bottomBox.getHeight(), 0).setDuration(300).start();
		} else {
			ObjectAnimator.ofFloat(topBox, "translationY", 0, -topBox.getHeight()).setDuration(300).start();
			ObjectAnimator.ofFloat(bottomBox, "translationY", 0, bottomBox.getHeight()).setDuration(300).start();
		}

		if (deviceListShown) {
			deviceListShown = false;
			ObjectAnimator.ofFloat(deviceList, "translationX", 0, deviceList.getWidth()).setDuration(300).start();
		}

		if (sceneListShown) {
			hideSceneList();
		}

		barsShown = show;
	}

	public void onDisplayModeChanged(boolean multiMode) {
	}

	/**
	 * Mutes or restores the media stream; the event and the stored flag carry the new state.
	 */
	public void setMuted(boolean muted) {
		EventBus.getDefault().post(new PanelEvent(5, muted ? 1 : 0));
		if (muted) {
			// The current level is saved before zeroing so unmuting can restore it.
			savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			voiceButton.setBackground(getResources().getDrawable(R.drawable.video_audio_off));
			voiceButton.setTag(R.id.video_id_voice, true);
		} else {
            // With no saved level, half of maxVolume is used, for example 15 gives 7.
            if (savedVolume == 0 && maxVolume > 0) {
                savedVolume = maxVolume / 2;
            }
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            voiceButton.setBackground(getResources().getDrawable(R.drawable.video_audio));
            voiceButton.setTag(R.id.video_id_voice, false);
        }
        // Stored last, so setMuted called from adjustVolume leaves muted equal to the argument.
        this.muted = muted;
    }

	/**
	 * Stops and releases all players and empties the selection, then shows firstPlayer alone as
	 * current with talk, snap and record buttons visible and posts PanelEvent(2, 0).
	 */
	public void switchToFirstPlayer() {
		stopPlayers(true, true);

		for (int i = 0, size = allPlayers.size(); i < size; i++) {
			LivePlayer player = allPlayers.get(i);
			if (player != firstPlayer) {
				player.setAddVideoVisible(true);
				player.setProgressVisible(false);
			}
		}

		firstPlayer.setVisibility(VISIBLE);
		currentPlayer = firstPlayer;
		AppContext.setViewBackground(landSwitch, R.drawable.screen_full_grid);

		talkButton.setVisibility(VISIBLE);
		snapButton.setVisibility(VISIBLE);
		recButton.setVisibility(VISIBLE);
        // Places firstPlayer's video surface above other surfaces in the window.
        firstPlayer.getLiveVideo().setZOrderMediaOverlay(true);
        EventBus.getDefault().post(new PanelEvent(2, 0));
        if (multiMode) {
            multiMode = false;
        }
    }

	/**
	 * Resets talk and record state first, snapshots each player when saveBackground is set, then
	 * stops every player.
	 */
	private void stopPlayers(boolean release, boolean clearSelected) {
		if (talking) {
			setTalkState(false, R.drawable.talk_full);
		}

		if (recording) {
			setRecordState(false, R.drawable.rec_full);
			stopRecordTimer();
		}

		for (int i = 0, size = allPlayers.size(); i < size; i++) {
			LivePlayer player = allPlayers.get(i);
			if (saveBackground) {
				player.saveSnapshot();
			}
			player.stopPlayback(release);
		}

		// The selection is kept unless the players are released and clearSelected is set.
		if (selectedPlayers.size() > 0 && release && clearSelected) {
			selectedPlayers.clear();
		}
	}

	// hide or visible bar
	public void setBarsVisible(boolean hideOrShow) {
		// true hides the bars and both side lists; false shows only the bars and leaves the lists
		// as they are.
		if (hideOrShow) {// 隐藏bar
			topBox.setVisibility(GONE);
			deviceList.setVisibility(GONE);
			sceneList.setVisibility(GONE);
			bottomBox.setVisibility(GONE);
			barsShown = false;
		} else {
			topBox.setVisibility(VISIBLE);
			bottomBox.setVisibility(VISIBLE);
			barsShown = true;
		}
	}

	/**
	 * Priority 50 makes this run before default-priority subscribers of the same event. The event
	 * with type 8 needs a software version of at least 9 characters, because characters 5 to 8
	 * are compared with "HA20".
	 */
	@Subscribe(threadMode = ThreadMode.MAIN, priority = 50)
	public void onPlayerEvent(final CameraState cameraState) {
		Logger.log("PlayerPanel", " onPlayerEvent type ：" + cameraState.getType());
		LivePlayer player = cameraState.getPlayer();
		// Type 12 posts PanelEvent(0, 1) in single mode, type 13 resets the controls, and type 8
		// posts the update and low-power flags.
		switch (cameraState.getType()) {
		case 12:
			if (!multiMode) {
				EventBus.getDefault().post(new PanelEvent(0, 1));
			}
            break;
		case 13:
			// Talk and record state is reset only for the current player in single mode, but the
			// record timer stops for any player.
			if (currentPlayer == player && !multiMode) {
				if (talking) {
					setTalkState(false, R.drawable.talk_full);
				}
				if (recording) {
					setRecordState(false, R.drawable.rec_full);
					stopRecordTimer();
				}
                EventBus.getDefault().post(new PanelEvent(0, 0));
            }
            stopRecordTimer();
            break;
        case 8:
            if (!multiMode) {
                // 判断是否有新版软件更新
                int updateFlag = 0;
                DevStatus stat = cameraState.getDevStatus();
                int lowPower = -1;
                if (stat != null) {
                    // The flag stays 0 only when the camera's zone equals localZone and upg_ver
                    // equals the empty string; a null status also leaves it 0.
                    updateFlag = stat.tz.equals(localZone) && stat.upg_ver.equals("") ? 0 : 1;
                    Logger.log("PlayerPanel", "stat.tz : " + stat.tz);
                    Logger.log("PlayerPanel", "stat.upgVersion : " + stat.upg_ver);
                    // lowPower stays -1 when the version's characters 5 to 8 equal "HA20" or the
                    // status is null; PanelEvent(8) carries that value.
                    if(!player.getDevice().getSoftwareVersion().substring(5, 9).equals("HA20")){
                        lowPower = stat.low_power;
                    }
                }
                Logger.log("PlayerPanel", "onPlayerEvent UI_RED_POINT isUpdate: " + (updateFlag == 0 ? "false" : "true"));
                EventBus.getDefault().post(new PanelEvent(7, updateFlag == 0 ? 0 : 1));
                EventBus.getDefault().post(new PanelEvent(8, lowPower));
            }
            break;
        default:
            break;
        }
    }

    /**
     * Type 1 restarts a player, type 3 reports playing or stopped, and type 2 opens the device
     * list for that player.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLivePlayerEvent(PlayerState playerState) {
        Logger.log("PlayerPanel", " livePlayerEvent type ：" + playerState.getType());
        LivePlayer player = playerState.getPlayer();
        switch (playerState.getType()) {
            case 1:
                // Stopping with release before reconnecting means playDevice starts from a clean
                // connection.
                player.stopPlayback(true);
                playDevice(player.getDevice(), player);
                break;
            case 3:
                if (playerState.getPlaying()) {
                    // A player that reports playing joins the selection and becomes currentPlayer,
                    // and PanelEvent(0, 1) follows 800 ms later.
                    player.startPlay(!multiMode);
                    selectedPlayers.add(player);
                    currentPlayer = player;
                    handler.postDelayed(() -> EventBus.getDefault().post(new PanelEvent(0, 1)), 800);
                    int updateFlag = 0;
                    DevStatus stat = playerState.getDevStatus();
                    int lowPower = -1;
                    if (stat != null) {
                        updateFlag = stat.tz.equals(localZone) && stat.upg_ver.equals("") ? 0 : 1;
                        Logger.log("PlayerPanel", "stat.tz : " + stat.tz);
                        Logger.log("PlayerPanel", "stat.upgVersion : " + stat.upg_ver);
                        if(!player.getDevice().getSoftwareVersion().substring(5, 9).equals("HA20")){
                            lowPower = stat.low_power;
                        }
                        // sd_stat 1 opens a dialog whose confirm formats the card through the
                        // player's DoorBell and reports the result in a toast.
                        if (stat.sd_stat == 1) {
                            new TextMessageDialog(activity)
                                    .setTitle(activity.getString(R.string.remind))
                                    .setMessage(activity.getString(R.string.sdcard_statu_error))
                                    .setListener(new TextMessageDialog.ChoiceListener() {
                                        @Override
                                        public void onConfirm() {
                                            if(player.getDoorBell().setSDFormat()){
                                                AppContext.showToast(activity.getString(R.string.dev_setup_format_sdcard_succ), false);
                                            } else {
                                                AppContext.showToast(activity.getString(R.string.dev_setup_format_sdcard_error), false);
                                            }
                                        }
                                        @Override
                                        public void onCancel() {

                                        }
                                    }).show();
                        }
                    }

                    Logger.log("PlayerPanel", "onLivePlayerEvent UI_RED_POINT isUpdate: " + (updateFlag == 0 ? "false" : "true"));
                    EventBus.getDefault().post(new PanelEvent(7, updateFlag == 0 ? 0 : 1));
                    EventBus.getDefault().post(new PanelEvent(8, lowPower));
                    // PanelEvent(9, 1) is posted on every playing report, while PanelEvent(9, 0)
                    // for a stop is posted only in single mode.
                    EventBus.getDefault().post(new PanelEvent(9, 1));

                } else {
                    EventBus.getDefault().post(new PanelEvent(0, 0));
                    if (!multiMode) {
                        EventBus.getDefault().post(new PanelEvent(9, 0));
                    }
                }
                break;
            case 2:
                focusedPlayer = player;
                // The list is refreshed and slid in only if hidden; the scene list and bars are
                // hidden at the same time.
                if (!deviceListShown) {
                    deviceAdapter.notifyDataSetChanged();
                    ObjectAnimator.ofFloat(deviceList, "translationX", deviceList.getWidth(), 0).setDuration(300).start();
                    deviceListShown = !deviceListShown;
                }
                if (sceneListShown) {
                    hideSceneList();
                }
                if (barsShown) {
                    ObjectAnimator.ofFloat(topBox, "translationY", 0, -topBox.getHeight()).setDuration(300).start();
                    ObjectAnimator.ofFloat(bottomBox, "translationY", 0, bottomBox.getHeight()).setDuration(300).start();
                    barsShown = !barsShown;
                }
                break;
            default:
                break;
        }
    }

	/**
	 * 1 returns firstPlayer and every other index returns currentPlayer.
	 */
	public LivePlayer getPlayerByIndex(int index) {
		switch (index) {
		case 1:
			return firstPlayer;
		default:
			return currentPlayer;
		}
	}

	public boolean isMuted() {
		return muted;
	}

	/**
	 * When false, pausing and stopping no longer save a snapshot first.
	 */
	public void setSaveBg(boolean save) {
		this.saveBackground = save;
	}

	/**
	 * These flags decide whether stopAllPlayers and playIfNeeded spare the current player's
	 * connection.
	 */
	public void setJump2Setup(boolean jumpToSetup) {
		this.jumpToSetup = jumpToSetup;
	}

	public void setJump2Clound(boolean jumpToCloud) {
		this.jumpToCloud = jumpToCloud;
	}

	public void setJump2Share(boolean jumpToShare) {
		this.jumpToShare = jumpToShare;
	}

	/**
	 * The returned buttons carry their toggle state in tags set by the panel.
	 */
	public ImageView getVideoRec() {
		return recButton;
	}

	public ImageView getVideoTalk() {
		return talkButton;
	}

	public ImageView getVideoSnap() {
		return snapButton;
	}

	public ImageView getVideoVoice() {
		return voiceButton;
	}

    /**
     * Keeps a per-drag origin for panning a zoomed picture and decides on the first move which
     * side of the screen a landscape drag belongs to.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private float downX = 0f;
        private float downY = 0f;
        private boolean startOnRightSide;
        private boolean firstMove;

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            onDisplayModeChanged(!multiMode);
            return false;
        }

        @Override
	    public boolean onDown(MotionEvent e) {
            // 0 means "not yet set", so the pan origin is read from the first scroll event of each
            // touch.
            downX = 0;
            downY = 0;
            firstMove = true;
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent ev, MotionEvent ev2, float distanceX, final float distanceY) {
            // Multi-finger scrolls are ignored because pinches are handled by ScaleListener.
            if (ev == null || ev2 == null || ev.getPointerCount() > 1 || ev2.getPointerCount() > 1) {
                return false;
            }
            // A zoomed picture pans only while the current DoorBell is connected.
            if (zoomed) {
	            if (currentPlayer == null || currentPlayer.getDoorBell() == null || !currentPlayer.getDoorBell().isConnected()) {
                    return false;
                }

                int x = 0, y = 0;
                if (downX == 0) {
	                downX = ev.getX();
                }

                if (downY == 0) {
	                downY = ev.getY();
                }

                final float moveX = ev2.getX();
                final float moveY = ev2.getY();
                x = (int) (downX - moveX);
                y = (int) (downY - moveY);

                // Moves under 30 px on both axes are ignored and the origin is kept, so they add
                // up: down at x 100 then 120 gives -20 and is skipped, then 140 gives -40 and pans
                // by 40.
                if (Math.abs(x) < 30 && Math.abs(y) < 30) {
	                return false;
                }
                // x is negated and y is not, then the origin moves to the current point so the
                // next pan is relative.
                currentPlayer.setViewport(-x, y, 0, 0, 1, 1);

                downX = moveX;
                downY = moveY;
            } else if (!isPortrait) {
                if (firstMove) {
                    startOnRightSide = ev.getX() > screenWidth * 0.7f;
                    firstMove = false;
                }
                if (startOnRightSide) {//right
                    adjustVolume(distanceY, distanceX);
                } else {//left
                    adjustBrightness(distanceY, distanceX);
                }
            } else {
                // An unzoomed drag in portrait does nothing.
                return false;
            }
            return super.onScroll(ev, ev2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // In multi mode a tap sets every player's video background to the transparent
            // drawable.
            if (multiMode) {
                final int size = allPlayers.size();
                for (int i = 0; i < size; i++) {
                    AppContext.setViewBackground(allPlayers.get(i).getLiveVideo(), R.drawable.video_transparent);
                }
            }
            return true;
        }

        @Override
	    public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only once a double tap is ruled out, so a double tap does not also toggle the
            // bars.
            animateBars(!barsShown);
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * Turns a pinch into a viewport sized from the unzoomed player and shifted toward the pinch
     * focus, between 1x and 4x.
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private int focusX, focusY, baseWidth, baseHeight, lastWidth;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Zoom needs a connected DoorBell and single mode.
            if (currentPlayer == null || currentPlayer.getDoorBell() == null || !currentPlayer.getDoorBell().isConnected()
                    || multiMode) {
                return false;
            }

            final float scale = detector.getScaleFactor();
            if (scale == 1.0f) {
                return false;
            }

            int x = 0, y = 0;
            // The factor builds up over the gesture, for example 1.0 * 1.1 * 1.2 = 1.32.
            zoomScale *= scale;

            if (zoomScale <= 1.0f) {// 最小值为1
                zoomScale = 1.0f;
                zoomed = false;
            } else {
                zoomed = true;
            }

            if (zoomScale >= 4.0f) {// 最大值为4
                zoomScale = 4.0f;
            }

            // For base 1080 at 1.5x the width is 1620 and the height 1620 * 9 / 16 = 911, made
            // even as 912.
            int newWidth = (int) (baseWidth * zoomScale);
            // A viewport is only sent when the width actually changes.
            if (lastWidth != newWidth) {
                lastWidth = newWidth;
                int newHeight = (newWidth * 9 / 16);
                if (newHeight % 2 != 0) {
                    newHeight++;
                }

                if (zoomScale != 1.0f) {
                    // With base 1080, new width 1620 and focus x 270: 540 - 810 + (540 - 270) / 2
                    // = -135, which still covers the base width and is not positive, so -135 is
                    // kept.
                    if (focusX < baseWidth / 2) {
                        x = baseWidth / 2 - newWidth / 2 + (baseWidth / 2 - focusX) / 2;
                        if (x + newWidth < baseWidth) {// 边界处理
                            x = newWidth - baseWidth;
                        }
                        if (x > 0) {
                            x = 0;
                        }
                    } else if (focusX > baseWidth / 2) {
                        // With focus x 810 the same sizes give 540 - 810 - 270 / 2 = -405, and
                        // -405 + 1620 still covers 1080, so it is kept.
                        x = baseWidth / 2 - newWidth / 2 - (focusX - baseWidth / 2) / 2;
                        if (x + newWidth < baseWidth) {// 边界处理
                            x = baseWidth - newWidth;
                        }
                    } else {
                        x = baseWidth / 2 - newWidth / 2;
                    }

                    // Both vertical cases use the same formula; only the clamp differs, keeping
                    // the top edge at most 0 or the bottom edge covering the base height.
                    if (focusY < baseHeight / 2) {
                        y = baseHeight / 2 - newHeight / 2 - (focusY - baseHeight / 2) / 2;
                        if (y > 0) {// 边界处理
                            y = 0;
                        }
                    } else if (focusY > baseHeight / 2) {
                        y = baseHeight / 2 - newHeight / 2 - (focusY - baseHeight / 2) / 2;
                        if (y + newHeight < baseHeight) {// 边界处理
                            y = baseHeight - newHeight;
                        }
                    } else {
                        y = baseHeight / 2 - newHeight / 2;
                    }
                }
                currentPlayer.setViewport(x, y, newWidth, newHeight, 0, 1);
                return true;
            }
            return false;
        }

	    @Override
	    public boolean onScaleBegin(ScaleGestureDetector detector) {

            // Focus and base size are taken once per gesture so every step scales the unzoomed
            // player size.
            focusX = (int) detector.getFocusX();
            focusY = (int) detector.getFocusY();
            baseWidth = getCurLivePlayerWidth();
            baseHeight = getCurLivePlayerHeight();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Resets the viewport with all zeros; lastWidth takes baseWidth before baseWidth is
            // cleared.
            currentPlayer.setViewport(0, 0, 0, 0, 0, 0);
            lastWidth = baseWidth;
            focusX = 0;
            focusY = 0;
            baseWidth = 0;
            baseHeight = 0;
        }
    }

	/**
	 * Holds the panel through a weak reference so queued timer messages do not keep it alive.
	 */
	private static class PanelHandler extends Handler {
		private final WeakReference<PlayerPanel> panelRef;

		private PanelHandler(PlayerPanel panel) {
			this.panelRef = new WeakReference<>(panel);
		}

		@Override
		public void handleMessage(Message msg) {
			if (panelRef.get() != null) {
				PlayerPanel panel = panelRef.get();
				if (msg.what == 0) {
					// Each tick blinks the record icon and advances the seconds counter.
					panel.recImage.setVisibility(panel.recImage.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
					panel.recordSeconds++;

					try {
						// 3725 seconds formats as 01:02:05.
						final String time = String.format(Locale.getDefault(), "%1$02d:%2$02d:%3$02d",
								panel.recordSeconds / (60 * 60), (panel.recordSeconds / 60) % 60, panel.recordSeconds % 60);

						panel.recTimeText.setText(time);
					} catch (Exception e) {
						// Falls back to the same hours, minutes and seconds without zero padding.
						panel.recTimeText.setText(String.format(Locale.getDefault(), "%d:%d:%d",
                                panel.recordSeconds / (60 * 60), (panel.recordSeconds / 60) % 60, panel.recordSeconds % 60));
						e.printStackTrace();
					}
				}
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * One Runnable is reused for every talk start on recordExecutor.
	 */
	private final Runnable talkRunnable = this::runRecordLoop;
}
