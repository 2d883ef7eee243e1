/*
 * Each time its job runs, this JobService records itself as alive, then starts or stops background
 * services depending on the ISFCMOK flag in the PUSH preferences. WatchDogService calls
 * isJobServiceAlive before scheduling the job. The job does no asynchronous work, so it reports
 * completion at once.
 */
package com.zenlavik.skycam.daemon;

import android.annotation.TargetApi;
import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.dps.ppcs_api.DPS_Service;
import com.zenlavik.skycam.utils.AppContext;
import com.zenlavik.skycam.utils.Logger;
import com.zenlavik.skycam.utils.MultiprocessShared;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AliveJobService extends JobService {
    private static final String TAG = "AliveJobService";

    public static boolean isJobServiceAlive() {
        // Becomes true once any instance in this process has run onStartJob. Nothing here clears
        // the field, so it stays true afterwards.
        return mKeepAliveService != null;
    }

    /**
     * volatile, so other threads see the instance stored in onStartJob.
     */
    private static volatile Service mKeepAliveService = null;
    private SharedPreferences mSharedPreferences;

    @Override
    public boolean onStartJob(JobParameters params) {
        mKeepAliveService = this;
        Logger.log(TAG, "KeepAliveService----->JobService服务被启动...");
        if (mSharedPreferences == null) {
            mSharedPreferences = MultiprocessShared.getSharedPreferences(AppContext.getContext(), "PUSH", Context.MODE_PRIVATE);
        }
        // If the flag is false, DPS_Service is started. If it is true, DPS_Service and
        // WatchDogService are stopped and any exception is logged.
        if (!mSharedPreferences.getBoolean("ISFCMOK", false)) {
            startService(new Intent(AppContext.getContext(), DPS_Service.class));
        } else {
            try {
                stopService(new Intent(AppContext.getContext(), DPS_Service.class));
                stopService(new Intent(AppContext.getContext(), WatchDogService.class));
                Logger.log(TAG, "Service1 stop DPS_Service!");
            } catch (Exception e) {
                Logger.log(TAG, e.toString(), true);
            }
        }
        // Returning false tells JobScheduler the work finished inside this call, so no jobFinished
        // call is needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.log(TAG, "KeepAliveService----->JobService服务被关闭");
        // Returning false means the interrupted job is not rescheduled.
        return false;
    }
}
