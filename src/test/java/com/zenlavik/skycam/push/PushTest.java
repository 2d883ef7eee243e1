/*
 * Robolectric tests of the doorbell push path: each test feeds a push into FCMMessagingService as
 * a Base64 JSON payload, or into PushMessageHandler as the DPS channel. It then checks the stored
 * PushMessage rows, the posted notifications and whether PushMessageActivity, the ring screen, was
 * started. A camera is saved in DatabaseManager before its push arrives, as a push for a DID that
 * was not saved is dropped. The helpers build the payload, read rows back by DID and wait for the
 * ring screen, which is started off the main thread. ActivityStack's static slots are cleared
 * around every test, so no screen carries over into the next one.
 */
package com.zenlavik.skycam.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.support.design.widget.NavigationView;
import android.util.Base64;
import android.widget.Switch;
import android.widget.TextView;

import com.dps.ppcs_api.DPS_Service;
import com.evvedor.ppcs_api.FCMInstanceIDService;
import com.evvedor.ppcs_api.FCMMessagingService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.bellaLio.CameraEvents;
import com.zenlavik.skycam.AppStart;
import com.zenlavik.skycam.R;
import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.bean.PushMessage;
import com.zenlavik.skycam.daemon.jni_daemon.Service1;
import com.zenlavik.skycam.greendao.DatabaseManager;
import com.zenlavik.skycam.index.LauncherTest;
import com.zenlavik.skycam.index.MainActivity;
import com.zenlavik.skycam.mian.live.LivePlayerActivity;
import com.zenlavik.skycam.utils.ActivityStack;
import com.zenlavik.skycam.utils.MultiprocessShared;
import com.zenlavik.skycam.utils.PreferenceUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * A doorbell press as it reaches the phone: FCM hands a RemoteMessage to FCMMessagingService, the
 * vendor's DPS SDK calls PushMessageHandler with "dps_service".
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The Robolectric application shared by all tests: string resources, system services and
     * started activities are all read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before each test as well as after it, so the first test also starts with empty
        // slots whatever ran earlier in this JVM.
        forgetScreens();
    }

    @After
    public void tearDown() throws Exception {
        // ButterKnife's click guard is static and opens again on the next pass of the main loop.
        ShadowLooper.idleMainLooper();
        forgetScreens();
        AppStart.forget();
    }

    /** A fresh process has no screens in ActivityStack's slots; they are static. */
    private static void forgetScreens() {
        // Only slots 0, 1 and 2 are cleared.
        for (int slot = 0; slot < 3; slot++) {
            ActivityStack.getInstance().unregisterActivity(slot);
        }
    }

    /**
     * Saves a Device with only its DID and nickname set, then returns the copy read back, so its
     * id is the one the database assigned; the first test compares that id with the stored row's
     * devId.
     */
    private static Device saveCamera(String did, String name) {
        Device device = new Device();
        device.devCode = did;
        device.devNickName = name;
        DatabaseManager.getInstance().saveDevice(device);
        return DatabaseManager.getInstance().findDevice(did);
    }

    /**
     * Builds the body both channels carry: id is the DID, mode the event type, ts the press time
     * in epoch seconds, and recid is derived from ts. For ("A-1-B", 1, 1700000001) it gives
     * {"id":"A-1-B","mode":1,"ts":1700000001,"recid":"rec-1700000001"};
     * aPayloadMissingAKeyStoresNothing shows that recid is required.
     */
    private static String json(String did, int mode, long ts) {
        return "{\"id\":\"" + did + "\",\"mode\":" + mode + ",\"ts\":" + ts + ",\"recid\":\"rec-" + ts + "\"}";
    }

    /** What FCM does with a push: the Base64 payload handed to the app's messaging service. */
    private static void fcm(String did, int mode, long ts) {
        // NO_WRAP keeps line breaks out of the Base64 text. A new service instance is set up per
        // message, so only static state such as prefsChecked carries from one message to the next.
        RemoteMessage message = new RemoteMessage.Builder("skycam@fcm.googleapis.com")
                .addData("payload", Base64.encodeToString(json(did, mode, ts).getBytes(), Base64.NO_WRAP)).build();
        Robolectric.setupService(FCMMessagingService.class).onMessageReceived(message);
    }

    /** What the vendor's DPS SDK does with a push. */
    private static void dps(String did, int mode, long ts) {
        // Skips the FCM service and its Base64 step, handing the plain JSON to the handler with
        // the "dps_service" source.
        PushMessageHandler.handlePushMessage(json(did, mode, ts), "dps_service");
    }

    /**
     * The tests index the result in arrival order (first push first), as loadPushMessages returns
     * it; filtering by DID keeps out rows other tests left behind.
     */
    private static List<PushMessage> rows(String did) {
        List<PushMessage> found = new ArrayList<>();
        for (PushMessage message : DatabaseManager.getInstance().loadPushMessages(0)) {
            if (did.equals(message.devCode)) {
                found.add(message);
            }
        }
        return found;
    }

    /**
     * pushType is stored as the localised text of the event, so the checks compare it with the
     * resource string, not the mode number.
     */
    private String type(int id) {
        return app.getString(id);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The ring screen is started from a background thread. */
    private Intent nextStarted() {
        Intent[] next = new Intent[1];
        // Polls until the application shadow reports a started activity; the one-slot array lets
        // the lambda hand the intent out. getNextStartedActivity removes the intent it returns, so
        // a later call sees only later starts.
        CameraEvents.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private Intent ringScreenIntent() {
        Intent intent = nextStarted();
        // Fails if anything other than the ring screen was started first.
        assertEquals(PushMessageActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String time(long ts) {
        // pushTs is expected as local time in yyyyMMddHHmmss, so the expected text follows the
        // JVM's default zone.
        return DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(ZoneId.systemDefault()).format(Instant.ofEpochSecond(ts));
    }

    private static Intent nextStartedBy(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aCallIsStoredNotifiedAndRingsOnceAcrossBothChannels() throws Exception {
        // As in a fresh process: the service sets ISFCMOK on its first message in a process.
        Field checked = FCMMessagingService.class.getDeclaredField("prefsChecked");
        checked.setAccessible(true);
        // The field is static, hence the null receiver. Resetting it makes this test's first
        // message count as the first in the process, which the Service1 check at the end relies
        // on.
        checked.set(null, false);
        Device camera = saveCamera("PUSH-000001-CAL", "Front door");
        // A message without a payload, or with one that is not Base64, is dropped.
        for (String payload : Arrays.asList(null, "%not Base64%")) {
            RemoteMessage.Builder bad = new RemoteMessage.Builder("skycam@fcm.googleapis.com");
            Robolectric.setupService(FCMMessagingService.class).onMessageReceived(
                    (payload == null ? bad : bad.addData("payload", payload)).build());
        }
        // Both bad messages must leave no row, so the single row counted below comes from the good
        // push.
        assertTrue(rows("PUSH-000001-CAL").isEmpty());

        // Mode 1 is a call, the only mode that rings;
        // eachOtherModeIsStoredUnderItsTextAndNotifiesWithoutRinging covers modes 0, 2 and 7.
        fcm("PUSH-000001-CAL", 1, 1700000001L);

        List<PushMessage> stored = rows("PUSH-000001-CAL");
        assertEquals(1, stored.size());
        assertEquals(type(R.string.push_type_1), stored.get(0).pushType);
        assertEquals(time(1700000001L), stored.get(0).pushTs);
        // devId ties the row to the id the database gave the saved camera.
        assertEquals(camera.id, stored.get(0).devId);

        // Expected: the app's small icon, the nickname as title, the bell from res/raw as sound,
        // and a tap that broadcasts to PushReceiver rather than opening an activity.
        Notification notification = notifications().get(0);
        assertEquals(R.drawable.icon_notifi, notification.getSmallIcon().getResId());
        assertEquals("Front door", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("android.resource://com.zenlavik.skycam/" + R.raw.bell_ringing, notification.sound.toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PushReceiver.class.getName(), tap.getComponent().getClassName());
        assertTrue(shadowOf(notification.contentIntent).isBroadcast());

        Intent ring = ringScreenIntent();
        // Only the DID is compared, because the extra and the database copy are different objects.
        assertEquals(camera.devCode, ((Device) ring.getSerializableExtra("DEVICE")).devCode);

        // The same press through the vendor's channel is dropped.
        dps("PUSH-000001-CAL", 1, 1700000001L);
        // The duplicate check spans channels: the same DID and ts arriving through DPS still leave
        // one row and one notification.
        assertEquals(1, rows("PUSH-000001-CAL").size());
        assertEquals(1, notifications().size());

        // ISFCMOK is set: the keep-alive service stops the DPS service at once.
        Robolectric.buildService(Service1.class).create();
        // create() runs only onCreate; the stop shows up as the next stopped service on the
        // application shadow.
        assertEquals(DPS_Service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
    @Test
    public void withPushTurnedOffInTheSettingsTheMessageIsOnlyStored() throws Exception {
        // Push is switched off through the real settings page, reached from the home screen's
        // drawer, not by writing the preference directly.
        MainActivity home = (MainActivity) LauncherTest.startLauncher();
        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_set));
        // Runs pending main-looper work so the settings page is laid out before its switch is
        // looked up.
        ShadowLooper.idleMainLooper();
        Switch push = home.findViewById(R.id.setup_push_message);
        // Push is on by default, so one click turns it off.
        assertTrue(push.isChecked());
        push.performClick();
        saveCamera("PUSH-000002-OFF", "Back door");

        fcm("PUSH-000002-OFF", 1, 1700000002L);

        assertEquals(type(R.string.push_type_1), rows("PUSH-000002-OFF").get(0).pushType);
        assertTrue(notifications().isEmpty());
        // A ring screen would be started from another thread, so the test waits 100 ms before
        // asserting that nothing was started.
        Thread.sleep(100);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aPushFromACameraNotInTheListIsDroppedOnTheChannelThatBroughtIt() {
        // This Device is never saved, yet it is registered with both channels so each holds its
        // DID.
        Device stranger = new Device();
        stranger.devCode = "PUSH-000003-UNK";
        PushManager.getInstance().subscribeDevices(Collections.singletonList(stranger));
        // subscribeDevices fills FCM_DEVICES and syncDevices fills DPS_DEVICES, as the asserts
        // below read them.
        DevicePushSync.getInstance().syncDevices(Collections.singletonList(stranger));

        // An FCM push for the unknown camera removes it from the FCM list only; the DPS list keeps
        // it until a DPS push arrives.
        fcm("PUSH-000003-UNK", 1, 1700000003L);
        assertFalse(PreferenceUtils.getString("FCM_DEVICES").contains("PUSH-000003-UNK"));
        assertTrue(PreferenceUtils.getString("DPS_DEVICES").contains("PUSH-000003-UNK"));

        dps("PUSH-000003-UNK", 1, 1700000004L);
        assertFalse(PreferenceUtils.getString("DPS_DEVICES").contains("PUSH-000003-UNK"));
        assertTrue(rows("PUSH-000003-UNK").isEmpty());
        assertTrue(notifications().isEmpty());
    }

    /**
     * Sends a call by FCM, then takes the ring screen through create, start and resume using the
     * very intent the app started it with.
     */
    private PushMessageActivity ring(String did, long ts) {
        fcm(did, 1, ts);
        return Robolectric.buildActivity(PushMessageActivity.class, ringScreenIntent()).setup().get();
    }

    @Test
    public void aRingOverTheLockScreenLocksItAgainWhenItCloses() {
        saveCamera("PUSH-000008-LCK", "Porch");
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // Restricted input mode is how the shadow keyguard reports the lock screen as up.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        fcm("PUSH-000008-LCK", 1, 1700000030L);
        ActivityController<PushMessageActivity> screen =
                Robolectric.buildActivity(PushMessageActivity.class, ringScreenIntent()).setup();
        KeyguardManager.KeyguardLock lock = keyguard.newKeyguardLock("test");
        // While the ring screen is up, the keyguard lock reads as disabled.
        assertFalse(shadowOf(lock).isEnabled());

        screen.get().findViewById(R.id.btn_hang_up).performClick();
        // Hang-up alone is not enough: the lock is expected back only after the screen has run
        // down to destroy.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(lock).isEnabled());
    }

    @Test
    public void answeringTheRingScreenOpensTheLiveViewAndSavesAnAnsweredCall() throws Exception {
        saveCamera("PUSH-000004-ANS", "Garage");
        PushMessageActivity screen = ring("PUSH-000004-ANS", 1700000005L);

        assertEquals("Garage", ((TextView) screen.findViewById(R.id.tv_dev_name)).getText().toString());
        // One second on the main looper's clock must leave 00:09 in tv_timer, so the countdown
        // starts at ten seconds; the missed-call test idles 11 seconds to run past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:09", ((TextView) screen.findViewById(R.id.tv_timer)).getText().toString());
        Field pool = PushMessageActivity.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        SoundPool bell = (SoundPool) pool.get(screen);
        // soundPool is private, so it is read by reflection; notifyResourceLoaded fires the load
        // callback before the bell is expected to have played.
        shadowOf(bell).notifyResourceLoaded(R.raw.bell_ringing, true);
        assertTrue(shadowOf(bell).wasResourcePlayed(R.raw.bell_ringing));
        Vibrator vibrator = (Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());

        screen.findViewById(R.id.btn_answer).performClick();

        Intent live = nextStartedBy(screen);
        assertEquals(LivePlayerActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("PUSH-000004-ANS", ((Device) live.getSerializableExtra("DEVICE")).devCode);
        // The default of true makes a missing MISNORECEIVER extra fail the check.
        assertFalse(live.getBooleanExtra("MISNORECEIVER", true));
        // Answering rewrites the existing row to push_type_3 instead of adding a second row.
        assertEquals(type(R.string.push_type_3), rows("PUSH-000004-ANS").get(0).pushType);
        assertEquals(1, rows("PUSH-000004-ANS").size());
        // The call's notification is removed, the screen finishes and the vibration stops.
        assertTrue(notifications().isEmpty());
        assertTrue(screen.isFinishing());
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void everyWayOfNotAnsweringSavesAMissedCallAndStartsTheHomePageHidden() throws Exception {
        saveCamera("PUSH-000005-MIS", "Side gate");
        PreferenceUtils.putBoolean("voice_remind", false);
        // With both reminders off, the ring screen is expected to create no SoundPool and not
        // vibrate; the loop checks this on every ring.
        PreferenceUtils.putBoolean("vibration_remind", false);
        // Four ways of not answering: hang up, let the ten-second countdown run out, press back,
        // and a screen-off broadcast sent from the ring screen.
        List<Consumer<PushMessageActivity>> ways = Arrays.asList(
                screen -> screen.findViewById(R.id.btn_hang_up).performClick(),
                screen -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)),
                PushMessageActivity::onBackPressed,
                screen -> {
                    screen.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
                    ShadowLooper.idleMainLooper();
                });
        // Each ring takes the next second, so none is a duplicate of the one before; the first is
        // 1700000011.
        long ts = 1700000010L;
        for (Consumer<PushMessageActivity> way : ways) {
            PushMessageActivity screen = ring("PUSH-000005-MIS", ++ts);
            Field pool = PushMessageActivity.class.getDeclaredField("soundPool");
            pool.setAccessible(true);
            assertNull(pool.get(screen));
            assertFalse(shadowOf((Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

            way.accept(screen);

            // ts - 1700000011 is the way's index, 0 to 3: it labels a failure and picks that
            // ring's row, since rows come back in arrival order.
            assertTrue("way " + (ts - 1700000011L), screen.isFinishing());
            assertEquals(type(R.string.push_type_1), rows("PUSH-000005-MIS").get((int) (ts - 1700000011L)).pushType);
            Intent home = nextStartedBy(screen);
            assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
            // With no home screen alive, ending the ring starts MainActivity with hide set.
            assertTrue(home.getBooleanExtra("hide", false));
        }

        // With the home page alive, the ring screen starts from it and leaves it be.
        Activity home = LauncherTest.startLauncher();
        fcm("PUSH-000005-MIS", 1, ++ts);
        Intent intent = ringScreenIntent();
        // The AND is 0 only when FLAG_ACTIVITY_NEW_TASK is clear.
        assertEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        PushMessageActivity screen = Robolectric.buildActivity(PushMessageActivity.class, intent).setup().get();
        screen.findViewById(R.id.btn_hang_up).performClick();
        assertTrue(screen.isFinishing());
        assertNull(nextStartedBy(screen));
    }

    @Test
    public void tappingTheNotificationDismissesTheRingScreenAndSwitchesTheLiveViewToTheCamera() throws Exception {
        Device porch = saveCamera("PUSH-000006-PRC", "Porch");
        saveCamera("PUSH-000007-GAT", "Gate");
        // A live view is already open on Porch when the Gate call rings.
        Intent open = new Intent(app, LivePlayerActivity.class).putExtra("DEVICE", porch).putExtra("MISNORECEIVER", false);
        ActivityController<LivePlayerActivity> live = Robolectric.buildActivity(LivePlayerActivity.class, open).setup();
        PushMessageActivity screen = ring("PUSH-000007-GAT", 1700000020L);

        // send() fires the PushReceiver broadcast as a tap would; idling the looper delivers it.
        notifications().get(0).contentIntent.send();
        ShadowLooper.idleMainLooper();

        assertTrue(screen.isFinishing());
        // A tap counts as answering, so the row becomes push_type_3.
        assertEquals(type(R.string.push_type_3), rows("PUSH-000007-GAT").get(0).pushType);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LivePlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("PUSH-000007-GAT", ((Device) started.getSerializableExtra("DEVICE")).devCode);
        assertFalse(started.getBooleanExtra("MISNORECEIVER", true));
        // Besides the new LivePlayerActivity start for Gate, the live view that was already open
        // switches to Gate.
        assertEquals("Gate", ((TextView) live.get().findViewById(R.id.toolbar_title)).getText().toString());
        live.pause().stop().destroy();
    }

    @Test
    public void aTokenRefreshRegistersTheSavedCamerasUnderTheNewToken() {
        saveCamera("PUSH-000008-TOK", "Hall");
        // Starts from an old token with the camera already subscribed under it.
        PreferenceUtils.putString("FCM_TOKEN", "old-token");
        PushManager.getInstance().subscribeDevices(DatabaseManager.getInstance().getDevices());

        Robolectric.setupService(FCMInstanceIDService.class).onTokenRefresh();

        String token = FirebaseInstanceId.getInstance().getToken();
        // The new token is read back from FirebaseInstanceId, and the comparisons below only mean
        // something if it is not null.
        assertNotNull(token);
        assertEquals(token, PreferenceUtils.getString("FCM_TOKEN"));
        assertEquals(token, PreferenceUtils.getString("FCM_DEVICES_TOKEN"));
        assertTrue(PreferenceUtils.getString("FCM_DEVICES").contains("PUSH-000008-TOK"));
        // The refresh also sets ISFCMOK in the "PUSH" preferences.
        assertTrue(MultiprocessShared.getSharedPreferences(app, "PUSH", Context.MODE_PRIVATE).getBoolean("ISFCMOK", false));
    }
    @Test
    public void eachOtherModeIsStoredUnderItsTextAndNotifiesWithoutRinging() {
        // A null nickname, for the title check at the end.
        saveCamera("PUSH-000009-MOD", null);
        // The index is the mode clamped to 3: 0 gives push_type_0, 2 gives push_type_2, and 7
        // gives min(7, 3) = 3, push_type_3, so any mode above 3 reads as type 3.
        int[] types = {R.string.push_type_0, R.string.push_type_1, R.string.push_type_2, R.string.push_type_3};
        for (int mode : new int[]{0, 2, 7}) {
            // Timestamps 1700000030, 1700000032 and 1700000037 differ, so none of the three pushes
            // is a duplicate.
            fcm("PUSH-000009-MOD", mode, 1700000030L + mode);
            List<PushMessage> stored = rows("PUSH-000009-MOD");
            assertEquals(type(types[Math.min(mode, 3)]), stored.get(stored.size() - 1).pushType);
        }
        // Each mode posts a notification, but none starts the ring screen.
        assertEquals(3, notifications().size());
        // A camera with no name is shown by its DID.
        assertEquals("PUSH-000009-MOD", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void onlyTheSameCameraAtTheSameSecondIsADuplicate() {
        saveCamera("PUSH-000010-ONE", "One");
        saveCamera("PUSH-000011-TWO", "Two");
        // Two cameras report at the same second, one per channel; both are kept, so a duplicate
        // needs the same DID as well as the same ts.
        dps("PUSH-000010-ONE", 0, 1700000040L);
        fcm("PUSH-000011-TWO", 0, 1700000040L);
        assertEquals(1, rows("PUSH-000011-TWO").size());
        assertEquals(2, notifications().size());
    }

    @Test
    public void aPayloadMissingAKeyStoresNothing() {
        saveCamera("PUSH-000012-BAD", "Bad");
        // The payload carries everything json() would except recid, so that one missing key is
        // what drops it.
        RemoteMessage message = new RemoteMessage.Builder("skycam@fcm.googleapis.com").addData("payload",
                Base64.encodeToString("{\"id\":\"PUSH-000012-BAD\",\"mode\":1,\"ts\":1700000050}".getBytes(), Base64.NO_WRAP)).build();
        Robolectric.setupService(FCMMessagingService.class).onMessageReceived(message);
        assertTrue(rows("PUSH-000012-BAD").isEmpty());
        assertTrue(notifications().isEmpty());
    }
}
