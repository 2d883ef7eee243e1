/*
 * Stand-in for the vendor P2P push SDK's service (see DPS_API): a plain started Android service; it
 * receives no pushes.
 */
package com.dps.ppcs_api;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DPS_Service extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
