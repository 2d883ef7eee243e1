/*
 * Checks what App does at start-up and what its background services do afterwards, with
 * Robolectric creating App from the manifest before each test. startAgain clears the static
 * singletons through AppStart.forget and calls onCreate again, standing for a later launch in a
 * fresh process. nextService pops the next service intent Robolectric recorded. The tests cover
 * the stored UUID, the connectivity receiver, the delayed start of Service1, and how Service1,
 * WatchDogService and AliveJobService start or stop DPS_Service.
 */
package com.zenlavik.skycam.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.dps.ppcs_api.DPS_Service;
import com.zenlavik.skycam.AppStart;
import com.zenlavik.skycam.daemon.AliveJobService;
import com.zenlavik.skycam.daemon.WatchDogService;
import com.zenlavik.skycam.daemon.jni_daemon.Service1;
import com.zenlavik.skycam.receiver.StateChangeReceiver;
import com.zenlavik.skycam.utils.MultiprocessShared;
import com.zenlavik.skycam.utils.PreferenceUtils;
import com.zenlavik.skycam.utils.SystemUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, as Robolectric starts App from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        AppStart.forget();
    }

    private void startAgain() throws Exception {
        AppStart.forget();
        app.onCreate();
    }

    /**
     * Robolectric queues started and stopped service intents separately. Each call removes one
     * entry, and null means that queue is empty.
     */
    private String nextService(boolean started) {
        Intent intent = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void theFirstStartStoresTheDeviceIdAsUuidAndLaterStartsKeepIt() throws Exception {
        assertTrue(app instanceof App);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
        // With the stored UUID empty, the start that follows stores ANDROID_ID as the UUID.
        PreferenceUtils.putString("UUID", "");
        startAgain();
        assertEquals("phone-1", PreferenceUtils.getString("UUID"));

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-2");
        // This start finds a stored UUID and keeps it, even though ANDROID_ID now reads "phone-2".
        startAgain();
        assertEquals("phone-1", PreferenceUtils.getString("UUID"));
    }

    @Test
    public void withoutADeviceIdTheUuidIsFourRandomNumbers() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        PreferenceUtils.putString("UUID", "");
        startAgain();
        String uuid = PreferenceUtils.getString("UUID");
        // Four numbers of one to seven digits joined by colons, for example "12:4051:7:300000".
        assertTrue(uuid, uuid.matches("\\d{1,7}:\\d{1,7}:\\d{1,7}:\\d{1,7}"));
    }

    @Test
    public void aConnectivityBroadcastReachesTheRegisteredReceiver() {
        // Confirms first that App registered a StateChangeReceiver for CONNECTIVITY_ACTION. The
        // listener then records the state it hears; heard starts at -1.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver instanceof StateChangeReceiver
                && w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)));
        int[] heard = {-1};
        StateChangeReceiver.netState = -1;
        StateChangeReceiver.NetChangeListener listener = state -> heard[0] = state;
        StateChangeReceiver.regNetChangeListener(listener);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Robolectric delivers the broadcast on the main looper, so the listener has been called
        // only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        StateChangeReceiver.unRegNetChangeListener(listener);
        assertEquals(SystemUtils.getNetworkType(), heard[0]);
    }

    @Test
    public void service1StartsTenSecondsAfterStartAndKeepsThePushServiceStarted() throws Exception {
        // Nine seconds of main-looper time start nothing and the tenth second starts Service1, so
        // App posts that start 10 s after onCreate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(nextService(true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Service1.class.getName(), nextService(true));

        Service1 service = Robolectric.buildService(Service1.class).create().get();
        // Its timer first runs 10 s after it is created, on a thread of its own.
        long end = System.currentTimeMillis() + 15000;
        String started = null;
        while (started == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            started = nextService(true);
        }
        service.onDestroy();
        assertEquals(DPS_Service.class.getName(), started);
    }

    @Test
    public void onceFcmIsOkService1StopsThePushServiceAndTheWatchDog() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Service1.class.getName(), nextService(true));
        // commit writes the PUSH flag synchronously, before the second onCreate reads it. Twenty
        // seconds of looper time then start no service, so the flag stops the delayed Service1
        // start.
        MultiprocessShared.getSharedPreferences(app, "PUSH", Context.MODE_PRIVATE).edit().putBoolean("ISFCMOK", true).commit();
        startAgain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertNull(nextService(true));

        Robolectric.buildService(Service1.class).create();
        // Created with the flag set, Service1 stops DPS_Service first and then WatchDogService, in
        // the order the stopped intents are popped.
        assertEquals(DPS_Service.class.getName(), nextService(false));
        assertEquals(WatchDogService.class.getName(), nextService(false));
    }

    @Test
    public void theWatchDogSchedulesTheJobThatStartsThePushService() {
        Robolectric.buildService(WatchDogService.class).create();
        // Creating WatchDogService leaves a periodic job pending for AliveJobService, and running
        // that job's onStartJob starts DPS_Service.
        JobInfo job = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals(AliveJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());

        Robolectric.buildService(AliveJobService.class).create().get().onStartJob(null);
        assertEquals(DPS_Service.class.getName(), nextService(true));
    }
}
