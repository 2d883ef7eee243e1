/*
 * Stand-in for the share SDK's entry point (a vendor SDK not to be had here): init keeps the context
 * for the share stand-ins.
 */
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
