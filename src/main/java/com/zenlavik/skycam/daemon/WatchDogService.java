/*
 * Keeps DPS_Service restartable while the PUSH flag ISFCMOK is false. On creation it schedules one
 * of two things: a persisted periodic AliveJobService job on Lollipop and later, or a repeating
 * wakeup alarm that starts DPS_Service on older releases. It also enables the DPS_Service
 * component. When the task is removed or the service is destroyed, onEnd acts on the flag. If it
 * is false, onEnd starts DPS_Service again. If it is true, onEnd cancels the jobs or the alarm and
 * stops DPS_Service.
 */
package com.zenlavik.skycam.daemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

import com.dps.ppcs_api.DPS_Service;
import com.zenlavik.skycam.utils.AppContext;
import com.zenlavik.skycam.utils.MultiprocessShared;

public class WatchDogService extends Service {


    private JobScheduler scheduler;
    private SharedPreferences mSharedPreferences;
    /**
     * Serves both as the job id and as the PendingIntent request code.
     */
    static final int HASH_CODE = 2;
    /**
     * 1000 * 60 * 3 = 180000 ms, which is three minutes.
     */
    static final int INTERVAL_WAKE_UP = 1000 * 60 * 3;
    /**
     * Static, so a later instance in this process can cancel the alarm an earlier instance set. It
     * is null if no alarm was set in this process.
     */
    static PendingIntent sPendingIntent;

    void create() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Skipped once AliveJobService has run in this process.
            if (!AliveJobService.isJobServiceAlive()) {
                JobInfo.Builder builder = new JobInfo.Builder(HASH_CODE, new ComponentName(AppContext.getContext(), AliveJobService.class));

                builder.setPeriodic(INTERVAL_WAKE_UP);
                if (Build.VERSION.SDK_INT >= 24) {
                    // On API 24 and later, the platform minimum period and flex replace the 180000
                    // ms period set above.
                    builder.setPeriodic(JobInfo.getMinPeriodMillis(), JobInfo.getMinFlexMillis());
                }

                // A persisted job survives reboots. The platform requires the
                // RECEIVE_BOOT_COMPLETED permission for this.
                builder.setPersisted(true);

                scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
                // Scheduling again with id HASH_CODE replaces any existing job with that id.
                scheduler.schedule(builder.build());
            }
        } else {
            AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent i = new Intent(AppContext.getContext(), DPS_Service.class);
            // FLAG_UPDATE_CURRENT with request code 2 returns the same PendingIntent, so a repeat
            // call replaces the alarm instead of adding a second one.
            sPendingIntent = PendingIntent.getService(AppContext.getContext(), HASH_CODE, i, PendingIntent.FLAG_UPDATE_CURRENT);
            // First fires one interval from now, then every 180000 ms, waking the device.
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + INTERVAL_WAKE_UP, INTERVAL_WAKE_UP, sPendingIntent);
        }

        PackageManager pm = getPackageManager();
        // Runs after either branch on every create call. DONT_KILL_APP keeps the app process alive
        // during the state change.
        pm.setComponentEnabledSetting(new ComponentName(getPackageName(), DPS_Service.class.getName()), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, passing a null
        // intent.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (mSharedPreferences == null) {
            mSharedPreferences = MultiprocessShared.getSharedPreferences(AppContext.getContext(), "PUSH", Context.MODE_PRIVATE);
        }

        if (!mSharedPreferences.getBoolean("ISFCMOK", false)) {

            create();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void onEnd() {

        // mSharedPreferences is assigned in onCreate, so onEnd depends on onCreate having run
        // first.
        if (!mSharedPreferences.getBoolean("ISFCMOK", false)) {
            startService(new Intent(AppContext.getContext(), DPS_Service.class));
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The job may have been scheduled by an earlier instance or process.
                scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
                if (scheduler != null) {
                    // cancelAll removes every job this app scheduled, not only the one with id
                    // HASH_CODE.
                    scheduler.cancelAll();
                }
            } else {
                AlarmManager alarm = AlarmManager.class.cast(getSystemService(ALARM_SERVICE));
                alarm.cancel(sPendingIntent);
            }

            try {
                // Failures to stop are ignored.
                AppContext.getContext().stopService(new Intent(AppContext.getContext(), DPS_Service.class));
            } catch (Exception e) {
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
}
