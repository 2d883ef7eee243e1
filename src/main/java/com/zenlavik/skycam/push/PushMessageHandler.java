/*
 * Turns a raw push payload into a stored record, a notification and, for mode 1, an incoming-call
 * screen. handlePushMessage parses the JSON, drops a repeat whose timestamp and device id match a
 * cached entry, and looks up the device id among the saved devices. Unknown devices are synced or
 * unregistered, depending on the channel the push came from. For a known device, it saves a
 * PushMessage; if the push preference is on, it posts a notification and, for mode 1, opens
 * PushMessageActivity. It then posts a ConfigState event. Calls are serialized on the class.
 */
package com.zenlavik.skycam.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.LruCache;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.bean.PushMessage;
import com.zenlavik.skycam.event.ConfigState;
import com.zenlavik.skycam.greendao.DatabaseManager;
import com.zenlavik.skycam.utils.ActivityStack;
import com.zenlavik.skycam.utils.AppContext;
import com.zenlavik.skycam.utils.Logger;
import com.zenlavik.skycam.utils.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PushMessageHandler {

    /**
     * Maps a push timestamp to its device id; with LruCache's default entry size of one, it holds
     * up to 5120 entries and evicts the least recently used.
     */
    private static LruCache<Long, String> recentPushIds = new LruCache<>(5 * 1024);

    synchronized public static void handlePushMessage(String msg, String type) {

        try {
            // With these defaults, an empty or null payload returns early below.
            String recId = "";
            int mode = -1;
            Long ts = -1L;
            String cacheDid = "";

            String did = "";
            if (msg != null && !msg.equals("")) {
                JSONObject jsonObject = new JSONObject(msg);
                // getString, getInt and getLong throw on a missing key, and the catch below prints
                // the error and swallows it.
                did = jsonObject.getString("id");
                mode = jsonObject.getInt("mode");
                ts = jsonObject.getLong("ts");
                recId = jsonObject.getString("recid");
            }

            if (did.equals("") || mode == -1) {
                return;
            }

            cacheDid = recentPushIds.get(ts);
            // A second push with the same ts and id is dropped and its entry removed, so only the
            // first of the pair is handled.
            if (cacheDid != null && cacheDid.equals(did)) {
                Logger.log("ReceiveMsg", " from : " + type + " cacheDid equals recId ", false);
                recentPushIds.remove(ts);
                return;
            }

            // 判断是否已被添加为设备
            List<Device> mainDevices = DatabaseManager.getInstance().getDevices();
            Device device = null;

            for (int index = 0, size = mainDevices.size(); index < size; index++) {
                String dev = mainDevices.get(index).devCode;
                Logger.log("ReceiveMsg", " from : " + type + " , devCode " + dev + " , did : " + did, false);
                // The payload id is matched against each saved device code, and the first match
                // wins.
                if (dev != null && dev.equals(did)) {
                    device = mainDevices.get(index);
                    break;
                }
            }

            if (device == null) {
                // 如果没有，同步服务器数据
                if (type.equals("dps_service")) {
                    // For an unknown id, pushes from the dps_service channel trigger a device
                    // sync, and pushes from fcmmessaging unregister the id.
                    DevicePushSync.getInstance().syncDevice(did);
                } else if (type.equals("fcmmessaging")) {
                    PushManager.getInstance().unregister(did);
                }
                Logger.log("ReceiveMsg", " from : " + type + " device is null", false);
                return;
            }
            // Only pushes for known devices are cached for the repeat check.
            recentPushIds.put(ts, did);
            Logger.log("ReceiveMsg", " mode \uff1a " + mode, false);

            // ts is in seconds and Date takes milliseconds, so ts 60 becomes 60000 ms.
            String tsString = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
                    .format(new Date(ts * 1000));
            Logger.log("ReceiveMsg", " pushTs \uff1a " + tsString, false);

            boolean isOpenPush = PreferenceUtils.getBoolean("push_message");
            Logger.log("ReceiveMsg", " pushMsg \uff1a " + (isOpenPush ? "true" : "false"), false);

            String pushTypeString = getPushTypeText(mode);
            // The message is saved even when notifications are turned off.
            PushMessage pushMessage = savePushMessage(device, pushTypeString, recId, tsString);

            int notificationId = -1;// 通知的唯一 ID
            if (isOpenPush) {
                notificationId = sendNotification(device, pushTypeString);
                // 来电，跳一个页面提醒
                if (mode == 1) {
                    // Final copies are needed for the lambda, because device and notificationId
                    // are reassigned above.
                    final Device device2 = device;
                    final int notificationId2 = notificationId;
                    AppContext.runInBackground(() -> PushMessageHandler.openPushActivity(device2, pushMessage, notificationId2));
                }
            }

            // ConfigState(1) with enabled set to false is posted for every handled push, whether
            // or not it was notified.
            ConfigState event = new ConfigState(1);
            event.setEnabled(false);
            EventBus.getDefault().post(event);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The sleep runs while the class lock is still held, so queued calls start at least 20 ms
        // apart; it runs after normal completion or a caught exception, but not after the early
        // returns inside the try.
        SystemClock.sleep(20);
    }

    /**
     * The saved message is returned so the call screen can later rewrite its push type and save it
     * again.
     */
    private static PushMessage savePushMessage(Device device, String pushTypeString, String recId, String tsString) {
        PushMessage pushMessage = new PushMessage(null,
                device.getId(),
                device.devCode,
                pushTypeString,
                recId,
                tsString);

        DatabaseManager.getInstance().savePushMessage(pushMessage);
        return pushMessage;
    }

    private static int sendNotification(Device device, String pushTypeString) {
        Random random = new Random();

        // 为了避免不同类型的PendingIntent，需要修改一些参数，然后利用requestCode去区分
        int randomMax = 2147483546;
        int i = random.nextInt(randomMax);
        // nextInt(2147483546) gives at most 2147483545 and nextInt(100) at most 99, so the sum
        // tops out at 2147483644 and cannot overflow.
        int requestCode = i + random.nextInt(100);

        // 避开 1 和 2
        if (requestCode == 1 || requestCode == 2) {
            // A code of 1 becomes 3 and a code of 2 becomes 4.
            requestCode += 2;
        }

        // PendingIntent that broadcasts to PushReceiver
        Intent mediaIntent = new Intent(AppContext.getContext(), PushReceiver.class);
        // The device reaches PushReceiver through this extra; FLAG_ONE_SHOT below lets the
        // broadcast fire only once, and the random code also serves as the notification id.
        mediaIntent.putExtra("DEVICE", device);

        // 每次的requestCode要设置成不同的，否则新的PendingIntent会覆盖旧的；设置为同一个id的PendingIntent，如果id相同，他们携带的参数也不会变了；
        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(AppContext.getContext(), requestCode, mediaIntent,
                PendingIntent.FLAG_ONE_SHOT);

        //create the notification and set the ongoing flag
        String devName;
        // Falls back to the device code when no nickname is set.
        if (device.getDevNickName() != null) {
            devName = device.getDevNickName();
        } else {
            devName = device.getDevCode();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.getContext())
                .setSmallIcon(R.drawable.icon_notifi)
                .setContentTitle(devName)
                .setContentText(pushTypeString)
                .setTicker(String.format(Locale.getDefault(), "%s'%s'%s", AppContext.getContext().getString(R.string.doorbell), devName, AppContext.getContext().getString(R.string.wakeup)))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setOngoing(true)
                .setContentIntent(mediaPendingIntent);

        NotificationManager notificationManager = (NotificationManager) AppContext.getContext().getSystemService(
                Context.NOTIFICATION_SERVICE);

        Notification notification = builder.build();
        // Assigning flags replaces the ones the builder set, so the ongoing flag is dropped and
        // only auto-cancel remains.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // The bundled bell_ringing sound is played through an android.resource URI built from the
        // package name and the resource id.
        notification.sound = Uri.parse("android.resource://" + AppContext.getContext().getPackageName() + "/" + R.raw.bell_ringing);

        notificationManager.notify(requestCode, notification);
        Logger.log("ReceiveMsg", " sendNotifition", false);

        // Returned so that PushMessageActivity can cancel this notification when the call is
        // answered.
        return requestCode;
    }

    /**
     * Modes 0, 1 and 2 map to push_type_0, 1 and 2, and any other value maps to push_type_3; the
     * call screen uses the same strings to mark pushes as unanswered or answered.
     */
    private static String getPushTypeText(int mode) {
        String pushType;
        if (mode == 0) {
            pushType = AppContext.getContext().getString(R.string.push_type_0);
        } else if (mode == 1) {
            pushType = AppContext.getContext().getString(R.string.push_type_1);
        } else if (mode == 2) {
            pushType = AppContext.getContext().getString(R.string.push_type_2);
        } else {
            pushType = AppContext.getContext().getString(R.string.push_type_3);
        }
        return pushType;
    }

    private static void openPushActivity(Device device, PushMessage pushMessage, int notificationId) {
        // When an activity is registered in slot 0, it launches the call screen; otherwise the
        // application context does, which needs FLAG_ACTIVITY_NEW_TASK.
        Activity activity = ActivityStack.getInstance().getActivity(0);

        if (activity == null) {
            Intent intent = new Intent(AppContext.getContext(), PushMessageActivity.class);
            intent.putExtra("DEVICE", device);
            intent.putExtra("NOTIFICATION_ID", notificationId);
            intent.putExtra("PUSHMESSAGE", pushMessage);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getContext().startActivity(intent);
            Logger.log("ReceiveMsg", " messageReceive activity \uff1a null", false);
        } else {
            Intent intent = new Intent(activity, PushMessageActivity.class);
            intent.putExtra("DEVICE", device);
            intent.putExtra("NOTIFICATION_ID", notificationId);
            intent.putExtra("PUSHMESSAGE", pushMessage);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
            Logger.log("ReceiveMsg", " messageReceive activity \uff1anot null", false);
        }
    }
}
