/*
 * Wraps one native peer-to-peer player handle for a doorbell camera, created when the object is
 * built, and drives connection, login, device authorization, recording browsing, settings, live
 * video, audio and talk through it. Connect, loggin, auth, list and status requests run on a
 * lazily created single-thread executor, while admin login, playback, settings and snapshots run
 * on the caller's thread. Results go out as CameraState events on the default EventBus, each
 * tagged with a numeric type and carrying the native result and any JSON text. A connection state
 * field and per-stream started flags gate most calls: setDid and a successful connect must come
 * first, disConnect stops the session and queued work, and destroy frees the handle.
 */
package com.bellaLio;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.Surface;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.bean.DevStatus;
import com.zenlavik.skycam.event.CameraState;
import com.zenlavik.skycam.mian.live.player.LivePlayer;
import com.zenlavik.skycam.utils.AppContext;
import com.zenlavik.skycam.utils.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DoorBell {
    private static final String TAG = "DoorBell";
    /**
     * Created on first use by getSingleExecutor and set back to null by disConnect and destroy, so
     * the next queued request gets a fresh executor. With one thread, queued requests run one at a
     * time in submission order, and a request queued behind a connect task waits until that task
     * finishes.
     */
    private ExecutorService mSingleExecutor;
    public static final int LOGIN_SUCC = 0;
    public static final int LOGIN_FAIL = -1;
    public static final int LOGIN_USER_NO_VERIFY = -2;
    public static final int LOGIN_MAX_USERS = 1;

    public static final int CODE_SHARE_SUCC = 0;
    public static final int CODE_SHARE_FAIL = -1;
    public static final int CODE_INVALID_SHARE = -2;
    public static final int CODE_MAX_SHARED_USER = 1;

    public static final int CODE_VERIFY_SUCC = 0;
    public static final int CODE_VERIFY_FAIL = -1;
    public static final int CODE_ALREADY_VERIFYED = 1;
    public static final int CODE_MAX_VERIFY_USER = 2;

    /**
     * Stream-type values for the type-1 connect event; startTalk also returns CONNECT_SUCC on
     * success.
     */
    public static final int CONNECT_SUCC = 1;
    public static final int CONNECT_FAILED = 2;

    /**
     * Exit flags handed to the native layer through setExitFlag; playAbnormalCallback passes
     * CONN_PRE_EXIT.
     */
    public static final int P2P_FLAG_NONE = 0;
    public static final int P2P_FLAG_CONN_PRE_EXIT = 1;
    public static final int P2P_FLAG_MAX_COUNTS = 2;

    // attribute keys used by setConfig and getStatuByKey
    public static final int P2P_ATTR_LPM = 6;// 休眠
    /**
     * Keys are offsets from P2P_ATTR_LPM (6), giving REC_ON 9, LED_ON 10, PIR_ON 11, LIGHT_SENS
     * 12, RING_VOL 13, INTERCOM_VOL 14, SCENE 15, CLIENT 17 and UTN_OPEN 20; getStatuByKey sends
     * these integers as they are.
     */
    public static final int P2P_ATTR_REC_ON = P2P_ATTR_LPM + 3;// 自动录像
    public static final int P2P_ATTR_LED_ON = P2P_ATTR_LPM + 4;// 指示灯
    public static final int P2P_ATTR_PIR_ON = P2P_ATTR_LPM + 5;// 移动侦测
    public static final int P2P_ATTR_LIGHT_SENS = P2P_ATTR_LPM + 6;// 夜视
    public static final int P2P_ATTR_RING_VOL = P2P_ATTR_LPM + 7;// 铃声音量
    public static final int P2P_ATTR_INTERCOM_VOL = P2P_ATTR_LPM + 8;// 对讲音量
    public static final int P2P_ATTR_SCENE = P2P_ATTR_LPM + 9;// 场景
    public static final int P2P_ATTR_CLIENT = P2P_ATTR_LPM + 11;
    public static final int P2P_ATTR_UTN_OPEN = P2P_ATTR_LPM + 14;
    /**
     * connect moves IDLE to CONNECTING before queuing its task; the task sets CONNECTED on success
     * or IDLE on failure or stop, and disConnect forces IDLE. The constants can be referenced
     * above their declaration because they are compile-time constants. Nearly every device call is
     * skipped unless this is CONNECTED.
     */
    private int mConnectState = CONNECT_STATE_IDLE;
    private static final int CONNECT_STATE_IDLE = 1;
    private static final int CONNECT_STATE_CONNECTING = 2;
    private static final int CONNECT_STATE_CONNECTED = 3;
    /**
     * Native return codes. The first three are handled alike throughout the class, as event
     * type 13.
     */
    private static final int ERROR_P2P_TIME_OUT = -3;
    private static final int ERROR_P2P_SESSION_CLOSED_TIMEOUT = -13;
    private static final int ERROR_P2P_DEVICE_RETURN_WRONG_DATA = -25;
    /**
     * The operate-fail code shows a toast in setConfig, setTimeZone, setSDFormat and startUpgrade
     * rather than posting an event.
     */
    private static final int ERROR_P2P_OPERATE_FAIL = -113;
    /**
     * Busy codes: recording playback and the folder list treat both playing codes as busy (type
     * 15), live video only the recording one, and talk only the intercom one, which shows a toast.
     */
    private static final int ERROR_P2P_OTHER_PLAYING_REC = -115;
    private static final int ERROR_P2P_OTHER_PLAYING_LIVE = -116;
    private static final int ERROR_P2P_OTHER_INTERCOM = -117;
    /**
     * The forbidden code retypes or posts events as type 15 in the auth, settings, format and
     * upgrade calls.
     */
    private static final int ERROR_P2P_OPERATION_IS_FORBIDDEN = -119;

    private LivePlayer mPlayer;
    /**
     * The native handle is created during field initialization and given this instance; 0 means
     * creation failed or destroy has run, and most methods check it before any native call.
     * connect with a 0 handle posts CONNECT_FAILED at once.
     */
    private int mPlayerHandler = NativePlayer.createPlayer(this);
    /**
     * Guards the stop flag together with the native connect-break and disconnect calls, so
     * disConnect and the connect task do not tear down the session at the same time; the native
     * connect call itself runs outside the lock, so disConnect can take it while a round is
     * retrying.
     */
    private Lock mLock = new ReentrantLock();
    /**
     * Set only by a successful loggin and cleared by connect, disConnect, a stopped connect task
     * and the timeout codes in loggin; while set, loggin returns at once.
     */
    private boolean isLogin;
    /**
     * Started flags for audio, video, talk and, below, recording playback make each start call act
     * once until its stop call; the stop methods clear them even when not connected, so streams
     * can start again on a new session.
     */
    private boolean isAudioStart;
    private boolean isVideoStrat;
    private boolean isTalkingStart;
    private String mDid;
    /**
     * Set by disConnect under the lock and cleared at the start of each connect task; the task
     * checks it between native attempts and after each round, and returns without posting any
     * event when it is set.
     */
    private boolean isStopConnect;
    private boolean isRecPlayStart;

    public DoorBell() {

    }

    public DoorBell(LivePlayer player) {
        mPlayer = player;
    }

    private ExecutorService getSingleExecutor() {
        if (null == mSingleExecutor) {
            mSingleExecutor = Executors.newSingleThreadExecutor();
        }
        return mSingleExecutor;
    }

    public void setDid(String did) {
        mDid = did;
    }

    /**
     * Runs the connect sequence and posts a single type-1 event with CONNECT_SUCC or
     * CONNECT_FAILED, unless it returns early. Each round calls the native connect up to three
     * times with 10 ms pauses between failures, then waits 100 ms and checks the stop flag. A
     * failed round breaks and closes the native session; the first failed round starts a second
     * and the second ends the task. Example: six failing calls give errorNum 2 and CONNECT_FAILED;
     * three failures then success on the fourth call give CONNECTED with errorNum reset to 0.
     */
    private Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.log(TAG, "lock 162");
            mLock.lock();
            // If the state is already CONNECTED when the task runs, it is set back to IDLE and the
            // task ends without posting any event.
            if (mConnectState == CONNECT_STATE_CONNECTED) {
                mConnectState = CONNECT_STATE_IDLE;
                mLock.unlock();
                return;

            }
            Logger.log(TAG, "connecting", false);
            // The stop flag is cleared here, so only a disConnect made after this point stops the
            // attempt.
            isStopConnect = false;
            CameraState status = new CameraState(1, mPlayer);
            mLock.unlock();
            // ret starts negative so the first round's inner loop runs; count caps native calls
            // per round at three and errorNum counts failed rounds.
            int ret = -1;
            int errorNum = 0;
            int count = 0;
            do {
                mConnectState = CONNECT_STATE_CONNECTING;
                // Ends the round early on the first non-negative result or once disConnect has set
                // the stop flag.
                while (count < 3 && ret < 0 && !isStopConnect) {
                    ret = NativePlayer.connectPlayer(mPlayerHandler, mDid);
                    count++;
                    Logger.log(TAG, " connect ret ：" + ret + " count : " + count, false);
                    // No pause after a success or after the third try of a round.
                    if (count < 3 && ret < 0) {
                        SystemClock.sleep(10);
                    }
                }
                SystemClock.sleep(100);
                Logger.log(TAG, "lock 200");
                mLock.lock();
                // A stop requested during the round wins over its result: the session is broken
                // and closed, the login flag cleared and no event posted.
                if (isStopConnect) {
                    Logger.log(TAG, " isStopConnect", false);
                    NativePlayer.connectBreak(mPlayerHandler);
                    NativePlayer.disConnectPlayer(mPlayerHandler);
                    isLogin = false;
                    mConnectState = CONNECT_STATE_IDLE;
                    mLock.unlock();
                    return;
                }
                mLock.unlock();
                Logger.log(TAG, " end connect ret ：" + ret + " count : " + count, false);
                if (ret >= 0) {
                    setExitFlag(P2P_FLAG_NONE);
                    mConnectState = CONNECT_STATE_CONNECTED;
                    status.setStreamType(CONNECT_SUCC);
                    errorNum = 0;
                } else {
                    errorNum++;
                    Logger.log(TAG, " errorNum : " + errorNum + ", ret : " + ret, true);
                    Logger.log(TAG, "lock 232");
                    mLock.lock();
                    // The failed session is broken and closed under the lock before any retry, so
                    // the next native connect does not run on a half-open session.
                    NativePlayer.connectBreak(mPlayerHandler);
                    NativePlayer.disConnectPlayer(mPlayerHandler);
                    mLock.unlock();
                    if (errorNum > 1) {
                        mConnectState = CONNECT_STATE_IDLE;
                        status.setStreamType(CONNECT_FAILED);
                        Logger.log(TAG, "errorNum : " + errorNum + " connect break;", false);
                        break;
                    }
                    // count is reset so the second round gets three more native calls; continue
                    // jumps to the loop condition, which holds because errorNum is 1 and ret is
                    // still negative.
                    count = 0;
                    continue;
                }
            } while (errorNum > 0 && ret < 0 && !isStopConnect);
            // Posted from the executor thread, so with EventBus's default posting mode subscribers
            // run on that thread.
            EventBus.getDefault().post(status);
        }
    };


    /**
     * Does nothing without a device id or while already connecting or connected, so setDid must
     * come first. The state is set to CONNECTING before queuing, so a repeated call made before
     * the task runs is ignored, and the login flag is cleared so loggin runs again on the new
     * session.
     */
    public void connect() {
        if (mDid == null || mConnectState == CONNECT_STATE_CONNECTING || mConnectState == CONNECT_STATE_CONNECTED) {
            return ;
        }
        if (mPlayerHandler != 0) {
            mConnectState = CONNECT_STATE_CONNECTING;
            isLogin = false;
            getSingleExecutor().execute(connectRunnable);
        } else {
            mConnectState = CONNECT_STATE_IDLE;
            CameraState status = new CameraState(1, mPlayer);
            status.setStreamType(CONNECT_FAILED);
            EventBus.getDefault().post(status);
        }
    }

    public boolean isConnected() {
        return mConnectState == CONNECT_STATE_CONNECTED;
    }

    public boolean isConnecting() {
        return mConnectState == CONNECT_STATE_CONNECTING;
    }

    /**
     * Sets the stop flag and shuts down the executor under the lock, which drops queued requests,
     * then breaks and closes the native session. shutdownNow interrupts the worker, but
     * SystemClock.sleep ignores interrupts, so a running connect task carries on until it reaches
     * a stop check. Returns the native disconnect result; the streaming flags are left as they
     * are.
     */
    public int disConnect() {
        Logger.log(TAG, "disConnect", false);
        Logger.log(TAG, "lock 268");
        mLock.lock();
        isStopConnect = true;
        if (mSingleExecutor != null && !mSingleExecutor.isShutdown()) {
            mSingleExecutor.shutdownNow();
            mSingleExecutor = null;
        }
        int ret = NativePlayer.connectBreak(mPlayerHandler);
        Logger.log(TAG, " connectBreak ,ret : " + ret);
        ret = NativePlayer.disConnectPlayer(mPlayerHandler);
        Logger.log(TAG, " disConnectPlayer ,ret : " + ret);
        isLogin = false;
        mConnectState = CONNECT_STATE_IDLE;
        mLock.unlock();
        return ret;
    }

    /**
     * Shuts down the executor and frees the native handle, then zeroes it so later calls skip
     * native work. It does not call disConnect or change the connection state.
     */
    public void destroy() {
        if (mSingleExecutor != null && !mSingleExecutor.isShutdown()) {
            mSingleExecutor.shutdownNow();
            mSingleExecutor = null;
        }
        if (mPlayerHandler != 0) {
            NativePlayer.destroy(mPlayerHandler);
            mPlayerHandler = 0;
        }
    }

    /**
     * Reaches the native layer only while connected; otherwise the flag is dropped.
     */
    public void setExitFlag(int Flag) {
        if (mPlayerHandler != 0 && isConnected()) {
            NativePlayer.setExitFlag(mPlayerHandler, Flag);
        }
    }

    /**
     * Queues a native login and posts a type-2 event with the native result as stream type; a
     * successful login also reads the device status into the event through stateByJson. The login
     * flag is checked here and again in the task, so calls queued before the first login finishes
     * return without a second login. When not connected, -1 is posted at once on the caller's
     * thread. The user name is passed to the native call twice, as the first and last string.
     */
    public void loggin(String userName, String password) {
        Logger.log(TAG, "lock 320");
        if (isLogin) {
            return;
        }
        if (mPlayerHandler != 0 && isConnected()) {
            Logger.log(TAG, " loggin", false);
            getSingleExecutor().execute(() -> {
                Logger.log(TAG, "lock 337");
                if (isLogin) {
                    return;
                }
                CameraState status = new CameraState(2, mPlayer);
                int ret = NativePlayer.login(mPlayerHandler, userName, password, userName);
                status.setStreamType(ret);
                if (ret == 0) {
                    isLogin = true;
                    stateByJson(status);
                } else if (ret == ERROR_P2P_DEVICE_RETURN_WRONG_DATA
                        || ret == ERROR_P2P_TIME_OUT
                        || ret == ERROR_P2P_SESSION_CLOSED_TIMEOUT) {
                    // The three timeout or wrong-data codes replace the raw result with -1 and set
                    // type 13. Any other nonzero code is posted unchanged as the stream type.
                    isLogin = false;
                    status.setStreamType(-1);
                    status.setType(13);
                    Logger.log(TAG, " loggin TYPE_PLAY_ABNORMAL! ret : " + ret, true);
                }
                EventBus.getDefault().post(status);
            });
        } else {
            isLogin = false;
            Logger.log(TAG, " loggin not connected!", false);
            CameraState status = new CameraState(2, mPlayer);
            status.setStreamType(-1);
            EventBus.getDefault().post(status);
        }
    }

    /**
     * Runs synchronously on the calling thread, unlike loggin, and posts a type-3 event whose
     * stream type is the raw native result, or -1 when not connected; it does not touch the login
     * flag.
     */
    public void adminLogin(String p2PLivepass) {
        Logger.log(TAG, "lock 380");
        if (mPlayerHandler != 0 && isConnected()) {
            CameraState status = new CameraState(3, mPlayer);
            int ret = NativePlayer.adminLogin(mPlayerHandler, p2PLivepass);
            Logger.log(TAG, " adminLogin : ret!" + ret, false);
            status.setStreamType(ret);
            EventBus.getDefault().post(status);
        } else {
            Logger.log(TAG, "adminLogin not connected!", false);
            CameraState status = new CameraState(3, mPlayer);
            status.setStreamType(-1);
            EventBus.getDefault().post(status);
        }
    }

    /**
     * Posts a type-4 event with the native result as stream type. Both CODE_VERIFY_SUCC (0) and
     * CODE_ALREADY_VERIFYED (1) count as authorized and add the device status; any other code,
     * such as CODE_MAX_VERIFY_USER (2), is only passed through.
     */
    public void doAuth(String nickname, String serial, String code) {
        Logger.log(TAG, "lock 401");
        if (mPlayerHandler != 0 && isConnected()) {
            getSingleExecutor().execute(() -> {
                CameraState status = new CameraState(4, mPlayer);
                int ret = NativePlayer.doAuth(mPlayerHandler, nickname, serial, code);
                Logger.log(TAG, "doAuth ret : " + ret, false);
                status.setStreamType(ret);
                if (ret == CODE_VERIFY_SUCC || ret == CODE_ALREADY_VERIFYED) {
                    stateByJson(status);
                }
                EventBus.getDefault().post(status);
            });
        } else {
            Logger.log(TAG, "doAuth not connected!", false);
            CameraState status = new CameraState(4, mPlayer);
            status.setStreamType(-1);
            EventBus.getDefault().post(status);
        }
    }

    /**
     * Posts a type-5 event with the native result as stream type. On 0 the reply from a 128-byte
     * buffer becomes the event's nickname after trim removes the trailing zero bytes; the
     * forbidden code retypes the event to 15 but keeps the code as stream type.
     */
    public void getAuthCode(String nickname) {
        Logger.log(TAG, "lock 433");
        if (mPlayerHandler != 0 && isConnected()) {
            getSingleExecutor().execute(() -> {
                CameraState status = new CameraState(5, mPlayer);
                byte[] result = new byte[128];
                int ret = NativePlayer.getAuthCode(mPlayerHandler, nickname, result);
                status.setStreamType(ret);
                if (ret == ERROR_P2P_OPERATION_IS_FORBIDDEN) {
                    status.setType(15);
                } else if (ret == 0) {
                    status.setNickname(new String(result).trim());
                }
                EventBus.getDefault().post(status);
            });
        } else {
            Logger.log(TAG, "getAuthCode not connected!", false);
            CameraState status = new CameraState(5, mPlayer);
            status.setStreamType(-1);
            EventBus.getDefault().post(status);
        }
    }
    /**
     * Reads the authorized-user list into a 1 KB buffer and, on 0, attaches the trimmed text as
     * the type-6 event's serial. It never sets a stream type, so the outcome shows only in the
     * type (15 when forbidden) and in whether serial text was set.
     */
    private Runnable GetAuthUserRunnable = new Runnable() {
        @Override
        public void run() {
            CameraState status = new CameraState(6, mPlayer);
            byte[] jsonData = new byte[1024];
            int ret = NativePlayer.getAuthUser(mPlayerHandler, jsonData);
            if (ret == ERROR_P2P_OPERATION_IS_FORBIDDEN) {
                status.setType(15);
            } else if (ret == 0) {
                status.setSerial(new String(jsonData).trim());
            }
            EventBus.getDefault().post(status);

        }
    };

    /**
     * When not connected the type-6 event carries no result fields at all.
     */
    public void getAuthUsers() {
        Logger.log(TAG, "lock 469");
        if (mPlayerHandler != 0 && isConnected()) {
            getSingleExecutor().execute(GetAuthUserRunnable);
        } else {
            Logger.log(TAG, "getAuthUsers not connected!", false);
            CameraState status = new CameraState(6, mPlayer);
            EventBus.getDefault().post(status);
        }
    }

    /**
     * Posts a type-7 event with the native result as stream type; the forbidden code retypes it to
     * 15.
     */
    public void removeAuthUser(String serial) {
        Logger.log(TAG, "lock 505");
        if (mPlayerHandler != 0 && isConnected()) {
            getSingleExecutor().execute(() -> {
                CameraState status = new CameraState(7, mPlayer);
                int ret = NativePlayer.removeAuthUser(mPlayerHandler, serial);
                status.setStreamType(ret);
                if (ret == ERROR_P2P_OPERATION_IS_FORBIDDEN) {
                    status.setType(15);
                }
                EventBus.getDefault().post(status);
            });
        } else {
            Logger.log(TAG, "removeAuthUser not connected!", false);
            CameraState status = new CameraState(7, mPlayer);
            status.setStreamType(-1);
            EventBus.getDefault().post(status);
        }
    }

    /**
     * Reads the recording folder list into a 20 KB buffer and posts a type-9 event. Every result
     * other than the busy and timeout codes, failures included, puts the raw code in the stream
     * type and the trimmed buffer text in the name, which is empty when the device wrote nothing
     * because trim strips all the zero bytes.
     */
    private Runnable GetFolderRunnable = new Runnable() {
        @Override
        public void run() {
            CameraState status = new CameraState(9, mPlayer);
            byte[] jsonData = new byte[20 * 1024];
            int ret = NativePlayer.getRecFolderList(mPlayerHandler, jsonData);
            // Either busy code sets type 15 without setting the stream type or name.
            if (ret == ERROR_P2P_OTHER_PLAYING_LIVE || ret == ERROR_P2P_OTHER_PLAYING_REC) {
                status.setType(15);
            } else if (ret == ERROR_P2P_DEVICE_RETURN_WRONG_DATA
                    || ret == ERROR_P2P_TIME_OUT
                    || ret == ERROR_P2P_SESSION_CLOSED_TIMEOUT) {
                status.setType(13);
                status.setStreamType(-1);
                Logger.log(TAG, " getRecFolderList TYPE_PLAY_ABNORMAL! ret : " + ret, true);

            } else {
                status.setStreamType(ret);
                status.setName(new String(jsonData).trim());
            }
            EventBus.getDefault().post(status);
        }
    };

    /**
     * The not-connected event uses -1 and an empty name, the same shape as a failed device reply.
     */
    public void getRecFolderList() {
        Logger.log(TAG, "lock 538");
        if (mPlayerHandler != 0 && isConnected()) {
            getSingleExecutor().execute(GetFolderRunnable);
        } else {
            Logger.log(TAG, "getRecFolderList not connected!", false);
            CameraState status = new CameraState(9, mPlayer);
            status.setStreamType(-1);
            status.setName("");
            EventBus.getDefault().post(status);
        }
    }

    /**
     * Reads one folder's file list into a 60 KB buffer and posts it as a type-10 event, with the
     * text in the mac field and the caller's fileType echoed back unchanged as stream type. Apart
     * from the three timeout codes, every native result is treated as a reply and the code itself
     * is not passed on.
     */
    public void getRecFileList(String folderName, int fileType) {
        Logger.log(TAG, "lock 583");
        if (mPlayerHandler != 0 && isConnected()) {
            getSingleExecutor().execute(() -> {
                CameraState status = new CameraState(10, mPlayer);
                byte[] jsonData = new byte[60 * 1024];
                int ret = NativePlayer.getRecFileList(mPlayerHandler, folderName, jsonData);
                if (ret == ERROR_P2P_DEVICE_RETURN_WRONG_DATA
                        || ret == ERROR_P2P_TIME_OUT
                        || ret == ERROR_P2P_SESSION_CLOSED_TIMEOUT) {
                    status.setType(13);
                    status.setStreamType(-1);
                    Logger.log(TAG, " getRecFileList TYPE_PLAY_ABNORMAL! ret : " + ret, true);
                } else {
                    status.setStreamType(fileType);
                    status.setMac(new String(jsonData).trim());
                }
                EventBus.getDefault().post(status);
            });
        } else {
            Logger.log(TAG, "getRecFileList not connected!", false);
            CameraState status = new CameraState(10, mPlayer);
            status.setStreamType(fileType);
            status.setMac("");
            EventBus.getDefault().post(status);
        }
    }

    /**
     * Starts playback of one recorded file on the calling thread and returns whether recording
     * playback is now running. Busy codes post type 15, timeout codes type 13 and any other
     * nonzero code type 1111; only 0 sets the flag. A call while already playing returns true with
     * no native call, and when not connected the flag is returned unchanged.
     */
    public boolean startRecPlay(String folderName, String fileName) {
        Logger.log(TAG, "lock 623");
        if (mPlayerHandler != 0 && isConnected()) {
            if (!isRecPlayStart) {
                int ret = NativePlayer.startRecPlay(mPlayerHandler, folderName, fileName);
                if (ret == ERROR_P2P_OTHER_PLAYING_LIVE || ret == ERROR_P2P_OTHER_PLAYING_REC) {
                    Logger.log(TAG, " startRecPlay ERROR_P2P_OTHER_PLAYING_LIVE! ret : " + ret, false);
                    CameraState status = new CameraState(15, mPlayer);
                    EventBus.getDefault().post(status);
                } else if (ret == ERROR_P2P_DEVICE_RETURN_WRONG_DATA
                        || ret == ERROR_P2P_TIME_OUT
                        || ret == ERROR_P2P_SESSION_CLOSED_TIMEOUT) {
                    CameraState status = new CameraState(13, mPlayer);
                    EventBus.getDefault().post(status);
                    Logger.log(TAG, String.format(Locale.getDefault(), "Start folderName : %s , fileName : %s rec : %d", folderName, fileName, ret), true);
                } else {
                    if (ret != 0) {
                        CameraState status = new CameraState(1111, mPlayer);
                        EventBus.getDefault().post(status);
                        Logger.log(TAG, String.format(Locale.getDefault(), "Start folderName : %s , fileName : %s rec : %d", folderName, fileName, ret), true);
                    } else {
                        Logger.log(TAG, " startRecPlay success! ret : " + ret, false);
                        isRecPlayStart = true;
                    }
                }
            } else {
                Logger.log(TAG, " startRecPlay is start !!", false);
            }
        } else {
            Logger.log(TAG, "startRecPlay not connected!", false);

        }
        return isRecPlayStart;
    }

    /**
     * Stops with stop value 3 and clears the flag whatever the native result, so a failed stop
     * still lets the next startRecPlay run.
     */
    public void stopRecPlay() {

        Logger.log(TAG, "lock 662");
        if (mPlayerHandler != 0 && isConnected()) {
            if (isRecPlayStart) {
                int ret = NativePlayer.stopPlay(mPlayerHandler, 3);
                if (ret != 0) {
                    Logger.log(TAG, "Stop play failed , ret : " + ret, false);
                } else {
                    Logger.log(TAG, " stopRecPlay success! ret : " + ret, false);
                }
            } else {
                Logger.log(TAG, "RecPlay is stop!", false);
            }
            isRecPlayStart = false;
        } else {
            isRecPlayStart = false;
            Logger.log(TAG, "stopRecPlay not connected!", false);
        }
    }


    /**
     * Queues a status read and posts it as a type-8 event; when not connected the event goes out
     * with no device status.
     */
    public void getState() {
        Logger.log(TAG, "lock 689");
        if (mPlayerHandler != 0 && isConnected()) {
            getSingleExecutor().execute(() -> {
                CameraState status = new CameraState(8, mPlayer);
                stateByJson(status);
                EventBus.getDefault().post(status);
            });
        } else {
            Logger.log(TAG, "getState not connected!", false);
            CameraState status = new CameraState(8, mPlayer);
            EventBus.getDefault().post(status);
        }
    }

    /**
     * Reads the device status into a 2049-byte buffer and fills the event's DevStatus on whatever
     * thread calls it, posting nothing itself. A nonzero code other than the three timeout codes
     * sets the status to null and returns. sw_ver, mac, upg_ver, tz, low_power_mode, sd_total,
     * sd_used, ring_volume, intercom_volume, scene and led_on are required: if any is missing or
     * of the wrong type, the whole status becomes null.
     */
    public void stateByJson(CameraState status) {
        byte[] getStatus = new byte[2049];
        int ret = NativePlayer.getStatus(mPlayerHandler, getStatus);
        // These three codes set type 13 but do not return. Parsing still runs on whatever the
        // buffer holds, and if that is not JSON, dev status is left null.
        if (ret == ERROR_P2P_DEVICE_RETURN_WRONG_DATA
                || ret == ERROR_P2P_TIME_OUT
                || ret == ERROR_P2P_SESSION_CLOSED_TIMEOUT) {
            Logger.log(TAG, " stateByJson TYPE_PLAY_ABNORMAL , ret : " + ret, true);
            status.setType(13);
        } else if (ret != 0) {
            status.setDevStatus(null);
            return;
        }
        // trim drops the zero bytes left after the reply, which the String decoding keeps as
        // U+0000 characters.
        String jsonData = new String(getStatus).trim();
        Logger.log(TAG, "state json : " + jsonData, false);
        DevStatus devStatus = new DevStatus();
        try {
            JSONObject json = new JSONObject(jsonData);
            devStatus.sw_ver = json.getString("sw_ver");
            devStatus.mac = json.getString("mac");
            devStatus.upg_ver = json.getString("upg_ver");
            devStatus.tz = json.getString("tz");
            devStatus.b_dtim_on = json.getBoolean("low_power_mode");

            // rec_on may arrive as a number or a boolean: getInt throws on true or false, and the
            // boolean form maps true to 15 and false to 0.
            try {
                devStatus.rec_time = json.getInt("rec_on");
            } catch (JSONException e) {
                devStatus.rec_time = json.getBoolean("rec_on") ? 15 : 0;
            }

            devStatus.sd_total = json.getInt("sd_total");
            devStatus.sd_used = json.getInt("sd_used");

            // pir_on and light_sensitivity follow the same number-or-boolean path, with true
            // mapped to 1 and false to 0.
            try {
                devStatus.pir = json.getInt("pir_on");
            } catch (JSONException e) {
                devStatus.pir = json.getBoolean("pir_on") ? 1 : 0;
            }
            try {
                devStatus.light = json.getInt("light_sensitivity");
            } catch (JSONException e) {
                devStatus.light = json.getBoolean("light_sensitivity") ? 1 : 0;
            }

            devStatus.ring_vol = json.getInt("ring_volume");
            devStatus.intercom_vol = json.getInt("intercom_volume");
            devStatus.scene = json.getInt("scene");
            // Optional keys fall back instead of failing the parse: low_battery to 0, sd_stat to 0
            // and utn_open to -1 when missing or not numeric.
            try {
                devStatus.low_power = json.getInt("low_battery");
            } catch (JSONException e) {
                devStatus.low_power = 0;
            }

            devStatus.led_on = json.getBoolean("led_on");
            try {
                devStatus.sd_stat = json.getInt("sd_stat");
            } catch (Exception e) {
                devStatus.sd_stat = 0;
            }
            try {
                devStatus.utn_open = json.getInt("utn_open");
            } catch (Exception e) {
                devStatus.utn_open = -1;
            }
            status.setDevStatus(devStatus);

        } catch (JSONException e) {
            e.printStackTrace();
            status.setDevStatus(null);
        }
    }


    /**
     * Asks the device for one attribute and posts a type-14 event; for example key 13
     * (P2P_ATTR_RING_VOL) sends {"attribute":13}. On 0 the event carries the key as stream type,
     * the caller's times as retry count and the reply text from a 128-byte buffer as url. Other
     * failures set -1 and an empty url, while the timeout codes only retype the event to 13 and
     * set neither.
     */
    public void getStatuByKey(final int key, int times) {
        Logger.log(TAG, "lock 786");
        if (mPlayerHandler != 0 && isConnected()) {
            getSingleExecutor().execute(() -> {
                CameraState status = new CameraState(14, mPlayer);
                String sendAttr = "{\"attribute\":" + key + "}";
                Logger.log(TAG, " getstatuBykey sendAttr : " + sendAttr, false);
                byte[] result = new byte[128];
                int ret = NativePlayer.getStatuByKey(mPlayerHandler, sendAttr, result);
                if (ret == ERROR_P2P_DEVICE_RETURN_WRONG_DATA
                        || ret == ERROR_P2P_TIME_OUT
                        || ret == ERROR_P2P_SESSION_CLOSED_TIMEOUT) {
                    Logger.log(TAG, " getStatuByKey TYPE_PLAY_ABNORMAL , ret : " + ret, true);
                    status.setType(13);
                } else if (ret == 0) {
                    status.setStreamType(key);
                    status.setRetryCount(times);
                    String jsonStatu = new String(result).trim();
                    Logger.log(TAG, " getstatuBykey statu : " + jsonStatu, false);
                    status.setUrl(jsonStatu);
                } else {
                    Logger.log(TAG, " getStatuByKey failed , ret : " + ret, false);
                    status.setStreamType(-1);
                    status.setUrl("");
                }
                EventBus.getDefault().post(status);
            });
        } else {
            Logger.log(TAG, "getStatuByKey not connected!", false);
            CameraState status = new CameraState(14, mPlayer);
            status.setStreamType(-1);
            status.setUrl("");
            EventBus.getDefault().post(status);
        }
    }

    /**
     * Sends one setting on the calling thread as a one-key JSON object and returns whether the
     * device accepted it. Example: setConfig(P2P_ATTR_RING_VOL, 5) sends {"ring_volume":5}; on/off
     * settings are sent as numbers too. A param with no case, such as P2P_ATTR_CLIENT, leaves the
     * map empty and sends {}.
     */
    public boolean setConfig(int param, int value) {
        Logger.log(TAG, "lock 838");
        if (mPlayerHandler != 0 && isConnected()) {
            HashMap<Object, Object> hashMap = new HashMap<>();
            switch (param) {
                case P2P_ATTR_REC_ON:
                    hashMap.put("rec_on", value);
                    break;
                case P2P_ATTR_LED_ON:
                    hashMap.put("led_on", value);
                    break;
                case P2P_ATTR_PIR_ON:
                    hashMap.put("pir_on", value);
                    break;
                case P2P_ATTR_LIGHT_SENS:
                    hashMap.put("light_sensitivity", value);
                    break;
                case P2P_ATTR_RING_VOL:
                    hashMap.put("ring_volume", value);
                    break;
                case P2P_ATTR_INTERCOM_VOL:
                    hashMap.put("intercom_volume", value);
                    break;
                case P2P_ATTR_SCENE:
                    hashMap.put("scene", value);
                    break;
                case P2P_ATTR_LPM:
                    hashMap.put("low_power_mode", value);
                    break;
                case P2P_ATTR_UTN_OPEN:
                    hashMap.put("utn_open", value);
                    break;
            }
            String sendConfig = new JSONObject(hashMap).toString();
            Logger.log(TAG, "setConfig json : " + sendConfig, false);
            int ret = NativePlayer.setConfig(mPlayerHandler, sendConfig);
            // A -1 reply for UTN_OPEN returns false with no event or toast; for every other param
            // -1 falls through to the generic type-13 path.
            if (param == P2P_ATTR_UTN_OPEN && ret == -1) {
                return false;
            }
            // Forbidden posts type 15, the operate-fail code shows a toast and any other nonzero
            // code posts type 13; each returns false.
            if (ret == ERROR_P2P_OPERATION_IS_FORBIDDEN) {
                CameraState status = new CameraState(15, mPlayer);
                EventBus.getDefault().post(status);
                return false;
            } else if (ret == ERROR_P2P_OPERATE_FAIL) {
                AppContext.showToast(AppContext.getContext().getString(R.string.p2p_operate_fail), false);
                return false;
            } else if (ret != 0) {
                Logger.log(TAG, " setConfig TYPE_PLAY_ABNORMAL , ret : " + ret, true);
                CameraState status = new CameraState(13, mPlayer);
                EventBus.getDefault().post(status);
                return false;
            }
            return true;
        } else {
            Logger.log(TAG, "setConfig not connected!", false);
            return false;
        }
    }

    /**
     * Sends {"tz":"<timeZone>"} through the same native setConfig, with the string inserted as
     * given, and maps errors exactly as setConfig does.
     */
    public boolean setTimeZone(String timeZone) {
        Logger.log(TAG, "lock 910");
        if (mPlayerHandler != 0 && isConnected()) {
            String sendTz = "{\"tz\":\"" + timeZone + "\"}";
            int ret = NativePlayer.setConfig(mPlayerHandler, sendTz);
            Logger.log(TAG, "send tz json : " + sendTz + " ret : " + ret, false);
            if (ret == ERROR_P2P_OPERATION_IS_FORBIDDEN) {
                CameraState status = new CameraState(15, mPlayer);
                EventBus.getDefault().post(status);
                return false;
            } else if (ret == ERROR_P2P_OPERATE_FAIL) {
                AppContext.showToast(AppContext.getContext().getString(R.string.p2p_operate_fail), false);
                return false;
            } else if (ret != 0) {
                Logger.log(TAG, " setTimeZone TYPE_PLAY_ABNORMAL , ret : " + ret, true);
                CameraState status = new CameraState(13, mPlayer);
                EventBus.getDefault().post(status);
                return false;
            }
            return true;
        } else {
            Logger.log(TAG, "setTimeZone not connected!", false);
            return false;
        }
    }

    /**
     * Sends the fixed command {"sd_format":1} through sendCommand rather than setConfig; errors
     * map as in setConfig and true means the device returned 0.
     */
    public boolean setSDFormat() {
        Logger.log(TAG, "lock 950");
        if (mPlayerHandler != 0 && isConnected()) {
            String sendFormat = "{\"sd_format\":1}";
            int ret = NativePlayer.sendCommand(mPlayerHandler, sendFormat);
            Logger.log(TAG, "send sd_format json : " + sendFormat + " ret : " + ret, false);
            if (ret == ERROR_P2P_OPERATION_IS_FORBIDDEN) {
                CameraState status = new CameraState(15, mPlayer);
                EventBus.getDefault().post(status);
                return false;
            } else if (ret == ERROR_P2P_OPERATE_FAIL) {
                AppContext.showToast(AppContext.getContext().getString(R.string.p2p_operate_fail), false);
                return false;
            } else if (ret != 0) {
                Logger.log(TAG, "setSDFormat TYPE_PLAY_ABNORMAL , ret : " + ret, true);
                CameraState status = new CameraState(13, mPlayer);
                EventBus.getDefault().post(status);
                return false;
            }
            return true;
        } else {
            Logger.log(TAG, "setSDFormat not connected!", false);
            return false;
        }
    }

    /**
     * Returns the raw native upgrade result, or -1 when not connected. With isQuery true no event
     * or toast is raised and the caller gets only the code; with false the errors map as in
     * setConfig.
     */
    public int startUpgrade(boolean isQuery) {
        int ret = -1;
        Logger.log(TAG, "lock 990");
        if (mPlayerHandler != 0 && isConnected()) {
            ret = NativePlayer.upgrade(mPlayerHandler);
            Logger.log(TAG, "upgrade ret : " + ret, false);
            if (!isQuery) {
                if (ret == ERROR_P2P_OPERATION_IS_FORBIDDEN) {
                    CameraState status = new CameraState(15, mPlayer);
                    EventBus.getDefault().post(status);
                } else if (ret == ERROR_P2P_OPERATE_FAIL) {
                    AppContext.showToast(AppContext.getContext().getString(R.string.p2p_operate_fail), false);
                } else if (ret != 0) {
                    Logger.log(TAG, " startUpgrade TYPE_PLAY_ABNORMAL , ret : " + ret, true);
                    CameraState status = new CameraState(13, mPlayer);
                    EventBus.getDefault().post(status);
                }
            }
        } else {
            Logger.log(TAG, "startUpgrade not connected!", false);
        }
        return ret;
    }

    /**
     * Needs only a live handle, not a connection, so a surface can be attached before or between
     * sessions.
     */
    public void setSurface(Surface surface) {
        Logger.log(TAG, "lock 1031");
        if (mPlayerHandler != 0) {
            NativePlayer.setSurface(mPlayerHandler, surface);
        }
    }

    /**
     * Starts live video with stream value 0 on the calling thread and sets the flag only on 0.
     * Recording playback on the device posts type 15, the timeout codes post type 13, and any
     * other failure posts type 13 with stream type -1.
     */
    public void startVideo() {
        Logger.log(TAG, "lock 1042");
        if (mPlayerHandler != 0 && isConnected()) {
            if (!isVideoStrat) {
                int ret = NativePlayer.startPlay(mPlayerHandler, 0);
                if (ret == ERROR_P2P_OTHER_PLAYING_REC) {
                    CameraState status = new CameraState(15, mPlayer);
                    EventBus.getDefault().post(status);
                } else if (ret == ERROR_P2P_DEVICE_RETURN_WRONG_DATA
                        || ret == ERROR_P2P_TIME_OUT
                        || ret == ERROR_P2P_SESSION_CLOSED_TIMEOUT) {
                    Logger.log(TAG, "Start play video TYPE_PLAY_ABNORMAL , ret : " + ret, true);
                    CameraState status = new CameraState(13, mPlayer);
                    EventBus.getDefault().post(status);
                } else {
                    if (ret != 0) {
                        CameraState status = new CameraState(13, mPlayer);
                        status.setStreamType(-1);
                        EventBus.getDefault().post(status);
                        Logger.log(TAG, " Start play video failed , ret : " + ret, true);
                    } else {
                        Logger.log(TAG, "video start success!");
                        isVideoStrat = true;
                    }
                }
            } else {
                Logger.log(TAG, "video is started!", false);
            }
        } else {
            Logger.log(TAG, "VideoStrat not connected!", false);
        }
    }

    /**
     * Treats the snapshot bytes as raw RGB_565 pixels at the current video size, two bytes per
     * pixel. copyPixelsFromBuffer throws if the array is shorter than width × height × 2, for
     * example 614,400 bytes at 640×480; an empty array returns null.
     */
    private Bitmap Bytes2Bmp(byte[] buffer) {
        Bitmap bitmap = null;
        if (buffer.length != 0) {
            bitmap = Bitmap.createBitmap(getVideoWidth(), getVideoHeight(),
                    Bitmap.Config.RGB_565);
            Buffer buffer2 = ByteBuffer.wrap(buffer, 0, buffer.length);
            buffer2.rewind();
            bitmap.copyPixelsFromBuffer(buffer2);
        }
        return bitmap;
    }

    /**
     * Returns null when not connected, when the native snapshot is null or when it is empty.
     */
    public Bitmap snap() {
        Logger.log(TAG, "lock 1095");
        if (mPlayerHandler != 0 && isConnected()) {
            byte[] snap = NativePlayer.snap(mPlayerHandler);
            if (snap != null) {
                Bitmap bitmap = Bytes2Bmp(snap);
                if (bitmap != null) {
                    return bitmap;
                }
                Logger.log(TAG, "snap map is null !", false);
            }
        } else {
            Logger.log(TAG, "snap not connected!", false);
        }
        return null;
    }

    /**
     * Clears the flag after any native stop attempt, so a failed stop does not block the next
     * startVideo.
     */
    public void stopVideo() {
        Logger.log(TAG, "lock 1126");
        if (mPlayerHandler != 0 && isConnected()) {
            if (isVideoStrat) {
                int ret = NativePlayer.stopPlay(mPlayerHandler, 0);
                if (ret != 0) {
                    Logger.log(TAG, "Stop play failed , ret : " + ret, true);
                }
                isVideoStrat = false;
            } else {
                Logger.log(TAG, "video is stoped!", false);
            }
        } else {
            isVideoStrat = false;
            Logger.log(TAG, "stopVideo not connected!", false);
        }
    }

    /**
     * Starts audio with stream value 1. Only the timeout codes raise an event (type 13, stream
     * type -1); other failures are logged only and the flag stays clear, so a later call tries
     * again.
     */
    public void startAudio() {
        Logger.log(TAG, "lock 1152");
        if (mPlayerHandler != 0 && isConnected()) {
            if (!isAudioStart) {
                int ret = NativePlayer.startPlay(mPlayerHandler, 1);
                if (ret == ERROR_P2P_DEVICE_RETURN_WRONG_DATA
                        || ret == ERROR_P2P_TIME_OUT
                        || ret == ERROR_P2P_SESSION_CLOSED_TIMEOUT) {
                    Logger.log(TAG, " Start play audio TYPE_PLAY_ABNORMAL , ret : " + ret, true);
                    CameraState status = new CameraState(13, mPlayer);
                    status.setStreamType(-1);
                    EventBus.getDefault().post(status);
                } else {
                    if (ret != 0) {
                        Logger.log(TAG, "Start play audio failed , ret : " + ret, true);
                    } else {
                        isAudioStart = true;
                    }
                }
            } else {
                Logger.log(TAG, "audio is started!", false);
            }
        } else {
            Logger.log(TAG, "startAudio not connected!", false);
        }
    }

    /**
     * Same pattern as stopVideo, for stream value 1.
     */
    public void stopAudio() {
        Logger.log(TAG, "lock 1184");
        if (mPlayerHandler != 0 && isConnected()) {
            if (isAudioStart) {
                int ret = NativePlayer.stopPlay(mPlayerHandler, 1);
                if (ret != 0) {
                    Logger.log(TAG, "Stop play audio failed , ret : " + ret, true);
                }
                isAudioStart = false;
            } else {
                Logger.log(TAG, "audio is stoped!", false);
            }
        } else {
            isAudioStart = false;
            Logger.log(TAG, "stopAudio not connected!", false);
        }
    }

    /**
     * Opens the intercom with stream value 2 and returns CONNECT_SUCC (1) only when this call
     * started it. An intercom already active on the device shows its own toast and other failures
     * the generic one; an already started talk, or no connection, returns -1 without a toast.
     */
    public int startTalk() {
        Logger.log(TAG, "lock 1210");
        if (mPlayerHandler != 0 && isConnected()) {
            if (!isTalkingStart) {
                int ret = NativePlayer.startPlay(mPlayerHandler, 2);
                if (ret == ERROR_P2P_OTHER_INTERCOM) {
                    AppContext.showToast(AppContext.getContext().getString(R.string.speak_error_many_prople), false);
                } else {
                    if (ret != 0) {
                        AppContext.showToast(AppContext.getContext().getString(R.string.p2p_operate_fail), false);
                        Logger.log(TAG, "Start speaker failed , ret : " + ret, true);
                    } else {
                        isTalkingStart = true;
                        return CONNECT_SUCC;
                    }
                }
            } else {
                Logger.log(TAG, "speaker is started!", false);
            }
        } else {
            Logger.log(TAG, "startTalk not connected!", false);
        }
        return -1;
    }

    /**
     * Audio for the device is dropped without notice unless startTalk succeeded and the session is
     * still connected.
     */
    public void sendTalkData(byte[] buffer) {
        if (mPlayerHandler != 0 && isConnected() && isTalkingStart) {
            NativePlayer.putSpeakData(mPlayerHandler, buffer);
        }
    }

    /**
     * Clears the talk flag whatever the native stop returns, so sendTalkData stops forwarding at
     * once.
     */
    public void stopTalk() {
        Logger.log(TAG, "lock 1252");
        if (mPlayerHandler != 0 && isConnected()) {
            if (isTalkingStart) {
                int ret = NativePlayer.stopPlay(mPlayerHandler, 2);
                if (ret != 0) {
                    Logger.log(TAG, "Stop speaker failed , ret : " + ret, true);
                }
            } else {
                Logger.log(TAG, "speaker is stoped!", false);
            }
            isTalkingStart = false;
        } else {
            isTalkingStart = false;
            Logger.log(TAG, "stopTalk not connected!", false);
        }
    }

    /**
     * Local recording to the given path starts only while connected, and the native result is not
     * checked.
     */
    public void startLocalRecoder(String localRecoderpath) {
        Logger.log(TAG, "lock 1277");
        if (mPlayerHandler != 0 && isConnected()) {
            NativePlayer.startLocalRec(mPlayerHandler, localRecoderpath);
        }
    }

    public void stopLocalRecoder() {
        Logger.log(TAG, "lock 1289");
        if (mPlayerHandler != 0 && isConnected()) {
            NativePlayer.stopLocalRec(mPlayerHandler);
        }
    }

    public void setViewport(int x, int y, int left, int top, int right, int bottom) {
        if (mPlayerHandler != 0 && isConnected()) {
            NativePlayer.setViewport(mPlayerHandler, x, y, left, top, right, bottom);
        }
    }

    /**
     * Unlike most methods, the size getters call native code without checking the handle or the
     * connection; Bytes2Bmp sizes its bitmap from them.
     */
    public int getVideoWidth() {
        return NativePlayer.getVideoWidth(mPlayerHandler);
    }

    public int getVideoHeight() {
        return NativePlayer.getVideoHeight(mPlayerHandler);
    }

    /**
     * The sound-touch calls forward to the native pitch shifter while connected and return -1
     * otherwise.
     */
    public int soundTouchInit() {
        if (mPlayerHandler != 0 && isConnected()) {
            return NativePlayer.soundTouchInit(mPlayerHandler);
        }
        return -1;
    }

    public int soundTouchDeInit() {
        if (mPlayerHandler != 0 && isConnected()) {
            return NativePlayer.soundTouchDeInit(mPlayerHandler);
        }
        return -1;
    }

    public int setPitch(float pitch) {
        if (mPlayerHandler != 0 && isConnected()) {
            return NativePlayer.setPitch(mPlayerHandler, pitch);
        }
        return -1;
    }

    public int shiftingPitch(byte[] src, int src_len, int nchannels) {
        if (mPlayerHandler != 0 && isConnected()) {
            return NativePlayer.shiftingPitch(mPlayerHandler, src, src_len, nchannels);
        }
        return -1;
    }

    /**
     * Returns 0 rather than -1 when not connected, so a caller sees no samples instead of an error
     * code.
     */
    public int receiveSamples(byte[] data, int pcmSize) {
        if (mPlayerHandler != 0 && isConnected()) {
            return NativePlayer.receiveSamples(mPlayerHandler, data, pcmSize);
        }
        return 0;
    }

    /**
     * Posts a type-12 event on whatever thread calls it, without changing any state.
     */
    public void gotIFrameCallback() {
        CameraState status = new CameraState(12, mPlayer);
        EventBus.getDefault().post(status);
    }

    /**
     * Posts type 11 but does not clear the recording-playback flag, so stopRecPlay is still needed
     * before startRecPlay runs again.
     */
    public void recPlayOverCallback() {
        CameraState status = new CameraState(11, mPlayer);
        EventBus.getDefault().post(status);
    }

    public void playAbnormalCallback() {
        // Ignored once idle, so a report arriving after disConnect raises nothing. The flag passed
        // is P2P_FLAG_CONN_PRE_EXIT (1), and it takes effect only
        // while connected.
        if (mConnectState != CONNECT_STATE_IDLE) {
            setExitFlag(P2P_FLAG_CONN_PRE_EXIT);
            Logger.log(TAG, "playAbnormalCallback TYPE_PLAY_ABNORMAL", false);
            CameraState status = new CameraState(13, mPlayer);
            EventBus.getDefault().post(status);
        }
    }
}
