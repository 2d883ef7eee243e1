/*
 * Stand-in for the share SDK's entry point (a vendor SDK not to be had here): there is no share
 * service to set up, so init has nothing to do.
 */
package com.mob;

import android.content.Context;

public class MobSDK {

    public static void init(Context context) {
    }
}
