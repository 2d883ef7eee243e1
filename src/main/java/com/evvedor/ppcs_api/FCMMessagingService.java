/*
 * Handles incoming Firebase data messages. It makes sure a token is cached, decodes the Base64
 * "payload" field, and passes the text with every backslash removed to the push message handler
 * under the source tag "fcmmessaging". On the first message handled in the process, it also sets
 * the "ISFCMOK" flag in the "PUSH" preferences, the same flag the token service sets. The other
 * callbacks only defer to the superclass.
 */
package com.evvedor.ppcs_api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.zenlavik.skycam.push.PushMessageHandler;
import com.zenlavik.skycam.utils.AppContext;
import com.zenlavik.skycam.utils.Logger;
import com.zenlavik.skycam.utils.MultiprocessShared;
import com.zenlavik.skycam.utils.PreferenceUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FCMMessagingService extends FirebaseMessagingService {

    /**
     * Static, so the flag write below runs once per process rather than once per service instance.
     * It is set only after a message has been decoded and handed on.
     */
    private static boolean prefsChecked = false;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // A missing or empty cached token is fetched again here, covering the case where the token
        // service has not stored one yet. A null token is logged but not saved.
        String fcmToken = PreferenceUtils.getString("FCM_TOKEN");
        if (fcmToken == null || fcmToken.equals("")) {
            FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
            if (instanceId != null) {
                fcmToken = instanceId.getToken();
                Logger.log("FCMMessagingService", "fcm token :" + (fcmToken != null ? "received" : "null"), false);
                if (fcmToken != null) {
                    PreferenceUtils.putString("FCM_TOKEN", fcmToken);
                }
            } else {
                Logger.log("FCMMessagingService", "get fcm token error", false);
            }
        }

        // base64 decode
        String content = remoteMessage.getData().get("payload");
        // The payload value is Base64 text. The decoded bytes become a String in the platform
        // default charset. A message without it, or with text that is not Base64, is dropped.
        if (content == null) {
            return;
        }
        byte[] decodeByteArray;
        try {
            decodeByteArray = Base64.decode(content.getBytes(), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return;
        }
        String decordContent = new String(decodeByteArray);
        // Every backslash is stripped, so decoded text {\"a\":1} reaches the handler as {"a":1}.
        PushMessageHandler.handlePushMessage(decordContent.replace("\\", ""), "fcmmessaging");
        // Placed after the handler call, so a message that is dropped earlier never sets the flag.
        if (!prefsChecked) {
            SharedPreferences prefs = MultiprocessShared.getSharedPreferences(AppContext.getContext(), "PUSH", Context.MODE_PRIVATE);
            boolean result = prefs.edit().putBoolean("ISFCMOK", true).commit();
            if (!result) {
                prefs.edit().putBoolean("ISFCMOK", true).apply();
            }
            // Reads the flag back to log whether the write took effect.
            Logger.log("FCMMessagingService", prefs.getBoolean("ISFCMOK",false) ? "true" : "false");
            prefsChecked = true;
        }
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
    }


}
