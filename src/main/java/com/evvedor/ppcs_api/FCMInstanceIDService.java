/*
 * Reacts to a refreshed Firebase messaging token. It records in the multiprocess "PUSH"
 * preferences that FCM works and stores the new token under "FCM_TOKEN". It then passes all stored
 * devices to the push manager so they are subscribed again with the new token. The message service
 * reads the same flag and token.
 */
package com.evvedor.ppcs_api;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.greendao.DatabaseManager;
import com.zenlavik.skycam.push.PushManager;
import com.zenlavik.skycam.utils.AppContext;
import com.zenlavik.skycam.utils.MultiprocessShared;
import com.zenlavik.skycam.utils.PreferenceUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.List;

public class FCMInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Loaded lazily on the first refresh and reused by later refreshes on this service instance.
     */
    private SharedPreferences prefs;

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        if (prefs == null) {
            prefs = MultiprocessShared.getSharedPreferences(AppContext.getContext(), "PUSH", Context.MODE_PRIVATE);
        }
        // commit writes synchronously and reports success. Only if it fails is the same value
        // queued again with apply, which returns no result.
        boolean result = prefs.edit().putBoolean("ISFCMOK", true).commit();
        if (!result) {
            prefs.edit().putBoolean("ISFCMOK", true).apply();
        }
        String FCM_TOKEN = FirebaseInstanceId.getInstance().getToken();
        PreferenceUtils.putString("FCM_TOKEN", FCM_TOKEN);
        List<Device> devices = DatabaseManager.getInstance().getDevices();
        // With no stored devices there is nothing to subscribe, so the push manager is not called.
        if (devices.size() > 0) {
            PushManager.getInstance().subscribeDevices(devices);
        }
    }


}
