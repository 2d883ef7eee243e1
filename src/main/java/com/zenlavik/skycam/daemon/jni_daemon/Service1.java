/*
 * While the PUSH flag ISFCMOK is false, this service polls every 10 seconds on a daemon Timer
 * thread and starts DPS_Service on each tick. Once the flag turns true, it stops DPS_Service and
 * WatchDogService and cancels its own timer. If the flag is already true at creation, it stops
 * those services at once. The timer field is shared between the timer thread and the main thread,
 * which clears it in onEnd. Both cancel paths hold the service instance lock.
 */
package com.zenlavik.skycam.daemon.jni_daemon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.dps.ppcs_api.DPS_Service;
import com.zenlavik.skycam.daemon.WatchDogService;
import com.zenlavik.skycam.utils.AppContext;
import com.zenlavik.skycam.utils.Logger;
import com.zenlavik.skycam.utils.MultiprocessShared;

import java.util.Timer;
import java.util.TimerTask;

public class Service1 extends Service{

    private static final String TAG="Service1";

    /**
     * Runs at construction, so AppContext.getContext() must already return a context by then.
     */
    private SharedPreferences mSharedPreferences= MultiprocessShared.getSharedPreferences(AppContext.getContext(), "PUSH", Context.MODE_PRIVATE);

    /**
     * Null when no polling is scheduled. Set in onCreate and cleared whenever it is cancelled.
     */
    Timer timer;

    @Override
    public void onCreate() {
        super.onCreate();
        if(!mSharedPreferences.getBoolean("ISFCMOK",false)) {
            if (timer == null) {
                // Passing true makes the timer thread a daemon thread, so it does not keep the JVM
                // running.
                timer = new Timer(true);
            }
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Re-read on every tick, so a later change to the flag ends the polling.
                    boolean isFCM_Ok = mSharedPreferences.getBoolean("ISFCMOK", false);
                    Logger.log(TAG, "isFCM_Ok :" + isFCM_Ok, false);
                    if(isFCM_Ok) {
                        try {
                            stopService(new Intent(AppContext.getContext(), DPS_Service.class));
                            stopService(new Intent(AppContext.getContext(), WatchDogService.class));
                            Logger.log(TAG, "Service1 stop DPS_Service!");

                        } catch (Exception e) {
                        }
                        // Cancelling from inside the task lets this run finish and prevents any
                        // later runs. onEnd may cancel on the main thread at the same time.
                        synchronized (Service1.this) {
                            if(null!=timer) {
                                timer.cancel();
                                timer=null;
                            }
                        }
                    }else {
                        try {
                            // Repeated on every tick while the flag is false. Starting a service
                            // that is already running only delivers another start command.
                            startService(new Intent(AppContext.getContext(), DPS_Service.class));
                            Logger.log(TAG, "Service1 Start DPS_Service!");

                        } catch (Exception e) {
                        }
                    }
                }
            };
            // First run after 10 s, then every 10 s (10 * 1000 ms).
            timer.schedule(task, 10 * 1000, 10 * 1000);
        }

        else{
            try {
                stopService(new Intent(AppContext.getContext(), DPS_Service.class));
                stopService(new Intent(AppContext.getContext(), WatchDogService.class));
                Logger.log(TAG, "Service1 stop DPS_Service!");

            } catch (Exception e) {
            }
            if(null!=timer) {
                timer.cancel();
                timer=null;
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        onEnd();
    }

    @Override
    public void onDestroy() {

        onEnd();
    }

    /**
     * Synchronized on the instance, the same lock the timer task takes, so the two cancel paths
     * cannot interleave while checking and clearing timer.
     */
    synchronized void onEnd(){
        if(null!=timer) {
            timer.cancel();
            timer=null;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns null. The service is only ever started, never bound.
        return null;
    }
}
