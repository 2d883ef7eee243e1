/*
 * Same read-modify-write of a comma-separated DID set as the DPS list, plus a record of the token
 * the list was last saved under; both public methods are synchronized on the single instance.
 */
package com.zenlavik.skycam.push;

import android.text.TextUtils;

import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.utils.PreferenceUtils;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The cameras this phone is subscribed to on the FCM channel, kept in the app's preferences as DIDs
 * ("FCM_DEVICES") together with the FCM token they are registered under ("FCM_DEVICES_TOKEN").
 */
public class PushManager {

    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    /**
     * Adds the cameras; the whole list is then registered under the current token, so a token
     * refresh that calls this again moves it to the new token.
     */
    public synchronized void subscribeDevices(List<Device> devices) {
        Set<String> dids = getDevices();
        for (Device device : devices) {
            dids.add(device.devCode);
        }
        PreferenceUtils.putString("FCM_DEVICES", TextUtils.join(",", dids));
        // Copies whatever FCM_TOKEN holds now, "" if no token has been stored yet.
        PreferenceUtils.putString("FCM_DEVICES_TOKEN", PreferenceUtils.getString("FCM_TOKEN"));
    }

    public synchronized void unregister(String did) {
        Set<String> dids = getDevices();
        dids.remove(did);
        // Removal leaves FCM_DEVICES_TOKEN as it was; a DID not in the list changes nothing but
        // still rewrites the value.
        PreferenceUtils.putString("FCM_DEVICES", TextUtils.join(",", dids));
    }

    private Set<String> getDevices() {
        return new LinkedHashSet<>(Arrays.asList(TextUtils.split(PreferenceUtils.getString("FCM_DEVICES"), ",")));
    }
}
