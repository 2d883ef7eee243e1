/*
 * Reads the comma-separated DID list from preferences into an ordered set, changes it and writes
 * it back whole; both writers are synchronized on the one instance so their read-modify-write
 * steps don't interleave.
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
 * The cameras this phone is subscribed to on the vendor's DPS channel: the DIDs that DPS_Service
 * serves, kept in the app's preferences ("DPS_DEVICES").
 */
public class DevicePushSync {

    private static final DevicePushSync instance = new DevicePushSync();

    public static DevicePushSync getInstance() {
        return instance;
    }

    public synchronized void syncDevices(List<Device> devices) {
        Set<String> dids = getDevices();
        for (Device device : devices) {
            // DIDs already listed stay once and keep their place: stored "A,B" plus devices B and
            // C saves "A,B,C".
            dids.add(device.devCode);
        }
        PreferenceUtils.putString("DPS_DEVICES", TextUtils.join(",", dids));
    }

    /**
     * Drops the camera from the channel.
     */
    public synchronized void syncDevice(String did) {
        Set<String> dids = getDevices();
        dids.remove(did);
        PreferenceUtils.putString("DPS_DEVICES", TextUtils.join(",", dids));
    }

    private Set<String> getDevices() {
        // A missing value reads as "", which splits into an empty set.
        return new LinkedHashSet<>(Arrays.asList(TextUtils.split(PreferenceUtils.getString("DPS_DEVICES"), ",")));
    }
}
