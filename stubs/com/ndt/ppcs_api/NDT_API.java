/*
 * Stand-in for the vendor's P2P SDK (a native library, not to be had here): DeInitialize closes
 * nothing, as nothing was opened.
 */
package com.ndt.ppcs_api;

public class NDT_API {

    public static int NDT_PPCS_DeInitialize() {
        return 0;
    }
}
