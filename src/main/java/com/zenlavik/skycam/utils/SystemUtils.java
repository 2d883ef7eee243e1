/*
 * Static readers of phone state through the app context: the secure Android id, the network type
 * as 0, 3 or 4, local time and zone, and the Wi-Fi SSID and MAC from WifiManager.
 */
package com.zenlavik.skycam.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SystemUtils {

    /**
     * The phone's own id, or null where it has none.
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 3 on Wi-Fi, 4 on mobile data, 0 with no network.
     */
    public static int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than Wi-Fi, such as mobile or Ethernet, counts as 4.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 3 : 4;
    }

    public static String getTimeString() {
        // Local time in the default zone, with Locale.US keeping the digits ASCII whatever the
        // phone's language.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    private static WifiInfo wifiInfo() {
        WifiManager wm = (WifiManager) AppContext.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    /**
     * The SSID of the Wi-Fi network the phone is on, without quotes; "" when there is none.
     */
    public static String getCurrentSsid() {
        WifiInfo info = wifiInfo();
        String ssid = info == null ? null : info.getSSID();
        // UNKNOWN_SSID is the placeholder WifiManager gives when no SSID is available.
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
            return "";
        }
        // Strips every double quote, so a reported "Home" comes back as Home.
        return ssid.replace("\"", "");
    }

    /**
     * The phone's Wi-Fi MAC address.
     */
    public static String getAddress() {
        WifiInfo info = wifiInfo();
        String mac = info == null ? null : info.getMacAddress();
        // Null becomes "", so callers never get null from here.
        return mac == null ? "" : mac;
    }
}
