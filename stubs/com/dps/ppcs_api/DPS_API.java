/*
 * Stand-in for the vendor's P2P push SDK (a native library, not to be had here). No push channel is
 * opened, so there is nothing to close.
 */
package com.dps.ppcs_api;

public class DPS_API {

    public static int DPS_DeInitialize() {
        return 0;
    }
}
