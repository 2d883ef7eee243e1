package com.zenlavik.skycam.mian.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bellaLio.CameraEvents;
import com.bellaLio.DoorBell;
import com.zenlavik.skycam.AppStart;
import com.zenlavik.skycam.R;
import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.common.App;
import com.zenlavik.skycam.greendao.DatabaseManager;
import com.zenlavik.skycam.mian.live.player.LivePlayer;
import com.zenlavik.skycam.utils.PreferenceUtils;
import com.yanzhenjie.permission.PermissionActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The recordings on a camera's SD card, started by the intents that the device list, the live view
 * and a message send; the camera stand-in's SD card is a folder of day folders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", instrumentedPackages = "com.bellaLio",
        shadows = LivePlayerCameraTest.ShadowCamera.class)
public class CloudVideoActivityTest {
    /**
     * Playback rate in bytes per second; rec sizes are multiples of it, so SECOND * 65 makes a
     * 65-second file that the list shows as 01:05.
     */
    private static final int SECOND = 16 * 1024 * 25;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<CloudVideoActivity> controller;
    private CloudVideoActivity activity;

    @Before
    public void setUp() {
        // Every test starts on Wi-Fi with mounted external storage; tests that need no network
        // change it again in their own body.
        network(ConnectivityManager.TYPE_WIFI);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws Exception {
        // Lets ButterKnife's click debouncer, which is static, enable clicks again.
        ShadowLooper.idleMainLooper();
        // A test that already destroyed its own screen (the live-view one) fails the isDestroyed
        // check, so only a screen still alive is driven to destroy here.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // App.doorBell is static and one test hands the live player's connection through it;
        // clearing it keeps that session from reaching the next test.
        App.doorBell = null;
        AppStart.forget();
    }

    private void network(int type) {
        // A negative type means no active network at all; any other value gives a connected
        // network of that ConnectivityManager type, e.g. TYPE_WIFI as in setUp.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * A device with only a code and a nickname built from it; it is not saved to the database
     * here, unlike the device in the live-view test.
     */
    private static Device device(String did) {
        Device device = new Device();
        device.devCode = did;
        device.devNickName = "Door " + did;
        return device;
    }

    /** A recording on the camera's SD card (the stand-in plays SECOND bytes a second). */
    private void rec(String did, String day, String name, int bytes) throws IOException {
        // The day folder under the app's files folder; mkdirs does nothing harmful when the day
        // already exists, so several files can share one day.
        File dir = new File(app.getFilesDir(), "sdcard/" + did + "/" + day);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // The content is all zeros; only the length matters, since it sets how long the file
            // plays.
            out.write(new byte[bytes]);
        }
    }

    /** MainAdapter's recordings button: the device alone. */
    private static Intent fromDeviceList(Device device) {
        // Only DEVICE is set, so the screen runs without the ISFROMLIVEACTIVITY or ISFROMMESSAGE
        // flags that other intents in this class add.
        return new Intent(RuntimeEnvironment.getApplication(), CloudVideoActivity.class).putExtra("DEVICE", device);
    }

    private void open(Intent intent) {
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window so views get laid out and list rows can be found.
        controller = Robolectric.buildActivity(CloudVideoActivity.class, intent).setup().visible();
        activity = controller.get();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Advances the paused main looper by ms, running animations and posted work that fall due
     * within that span.
     */
    private void frames(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The row's views once the list has been laid out. */
    private View row(int listId, int position) {
        RecyclerView list = view(listId);
        // Without running the looper the RecyclerView may not have laid out new adapter data yet,
        // and the holder lookup would return null.
        frames(20);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /** The first frame came: the spinner is gone and no status shows. */
    private boolean playing() {
        // All three must be hidden: the spinner means still loading, status_text means ended or
        // stopped, and cloud_play_error means failed.
        return !shown(R.id.cloud_video_progress) && !shown(R.id.status_text) && !shown(R.id.cloud_play_error);
    }

    private int listed(int listId) {
        RecyclerView.Adapter adapter = ((RecyclerView) view(listId)).getAdapter();
        // Returns -1 while no adapter is set, so a wait for a count cannot match before the list
        // exists, as opposed to an empty adapter's 0.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    /** Waits for the screen's message dialog (the spinner is a dialog too) and confirms it. */
    private void confirmDialog(String message) {
        // The loading spinner is a Dialog too but has no alert_msg, so waiting only for a latest
        // dialog could pick up the spinner instead of the message.
        CameraEvents.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_msg) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.alert_msg)).getText().toString());
        // Back must not dismiss the message; the next line checks it is still showing, leaving
        // alert_confirm as the only way out.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.alert_confirm).performClick();
    }

    @Test
    public void theDeviceListOpensTheScreenAndACameraWithoutSdCardClosesIt() throws Exception {
        // No recordings are written for this device; the screen shows the no_sdCard message, and
        // confirming it finishes the activity.
        String did = "CVT-000001-NSD";
        open(fromDeviceList(device(did)));
        confirmDialog(activity.getString(R.string.no_sdCard));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSharedPhoneVerifiesWithItsStoredShareCode() throws Exception {
        String did = "CVT-000002-SHR";
        // The owner session goes through connect, login and an auth code request for "guest"; each
        // events.next waits for the numbered event before the next call, and event 5 carries the
        // code in its nickname field.
        rec(did, "20240101", "080000.mp4", SECOND * 4);
        CameraEvents events = new CameraEvents().register();
        DoorBell owner = new DoorBell();
        owner.setDid(did);
        owner.connect();
        events.next(1);
        owner.loggin("owner-uuid", "x");
        events.next(2);
        owner.getAuthCode("guest");
        String code = events.next(5).getNickname();
        owner.disConnect();
        events.unregister();
        // The code is stored as the QR payload this phone keeps for the device; the screen has to
        // verify with it to reach the one-file, playing state awaited below.
        PreferenceUtils.saveQrCode(did, "{\"name\":\"guest\",\"code\":\"" + code + "\"}");

        open(fromDeviceList(device(did)));
        CameraEvents.await(() -> listed(R.id.cloud_recyclerview) == 1 && playing());
        owner.destroy();
    }

    @Test
    public void dayFoldersComeNewestFirstAndAPickedDayListsItsFiles() throws Exception {
        String did = "CVT-000003-DAY";
        // Days are written out of order (01, 03, 02), so the assertions below show the screen
        // sorts them newest first rather than keeping folder order.
        rec(did, "20240101", "070000.mp4", SECOND * 4);
        rec(did, "20240101", "071500.mp4", SECOND * 4);
        rec(did, "20240103", "090000.mp4", SECOND * 4);
        rec(did, "20240102", "080000.mp4", SECOND * 4);
        open(fromDeviceList(device(did)));
        // On open only the newest day, 20240103, is loaded, holding one file, while the folder
        // list already holds all three days.
        CameraEvents.await(() -> listed(R.id.cloud_recyclerview) == 1);
        assertEquals("20240103", ((TextView) view(R.id.file_date)).getText().toString());
        assertEquals(3, listed(R.id.folder_recyclerView));

        // btn_drop slides the day list down over a mask; 300 ms of looper time lets the animation
        // finish before visibility is checked.
        view(R.id.btn_drop).performClick();
        frames(300);
        assertTrue(shown(R.id.folder_recyclerView));
        assertTrue(shown(R.id.mask));
        assertEquals("20240103", text(row(R.id.folder_recyclerView, 0), R.id.folder_name));
        assertEquals("20240102", text(row(R.id.folder_recyclerView, 1), R.id.folder_name));
        // Row 2 is the oldest day, 20240101; picking it closes both the list and the mask and
        // loads that day's two files.
        row(R.id.folder_recyclerView, 2).performClick();
        frames(300);
        assertFalse(shown(R.id.folder_recyclerView));
        assertFalse(shown(R.id.mask));
        CameraEvents.await(() -> listed(R.id.cloud_recyclerview) == 2 && playing());
        assertEquals("20240101", ((TextView) view(R.id.file_date)).getText().toString());
        // Within a day files also come newest first, so 071500 leads; rec_time shows the name's
        // hhmmss as hh:mm:ss after a leading space.
        assertEquals(" 07:15:00", text(row(R.id.cloud_recyclerview, 0), R.id.rec_time));
    }

    @Test
    public void filesShowTimeLengthAndTypeAndATappedRowPlays() throws Exception {
        String did = "CVT-000004-FIL";
        // The suffix after the underscore picks the type label: _1 shows push_type_4, _2 shows
        // push_type_2, and a name without a suffix shows its day folder's name instead; 65 seconds
        // of bytes reads as 01:05.
        rec(did, "20240201", "101010_1.mp4", SECOND * 65);
        rec(did, "20240201", "090000_2.mp4", SECOND * 3);
        rec(did, "20240201", "080000.mp4", SECOND * 3);
        open(fromDeviceList(device(did)));
        CameraEvents.await(() -> listed(R.id.cloud_recyclerview) == 3 && playing());
        View newest = row(R.id.cloud_recyclerview, 0);
        assertEquals(" 10:10:10", text(newest, R.id.rec_time));
        assertEquals("01:05", text(newest, R.id.rec_len));
        assertEquals(activity.getString(R.string.push_type_4), text(newest, R.id.rec_type));
        assertEquals(activity.getString(R.string.push_type_2), text(row(R.id.cloud_recyclerview, 1), R.id.rec_type));
        assertEquals("20240201", text(row(R.id.cloud_recyclerview, 2), R.id.rec_type));

        row(R.id.cloud_recyclerview, 2).performClick();
        // The spinner shows right after the tap, until the newly chosen file sends its first
        // frame.
        assertTrue(shown(R.id.cloud_video_progress));
        CameraEvents.await(this::playing);
    }

    @Test
    public void whenAFileEndsTheNextOlderPlaysUntilTheLast() throws Exception {
        String did = "CVT-000005-NXT";
        // 100 bytes is far less than SECOND, so each file ends almost at once; playback runs
        // 120000, then 110000, then 100000, and stops with vrc_play_end after the oldest.
        rec(did, "20240301", "120000.mp4", 100);
        rec(did, "20240301", "110000.mp4", 100);
        rec(did, "20240301", "100000.mp4", 100);
        open(fromDeviceList(device(did)));
        String end = activity.getString(R.string.vrc_play_end);
        CameraEvents.await(() -> shown(R.id.status_text) && end.equals(((TextView) view(R.id.status_text)).getText().toString()));
        // The list follows: the last row is the one marked.
        int gray = activity.getResources().getColor(R.color.gray);
        assertEquals(gray, ((ColorDrawable) row(R.id.cloud_recyclerview, 2).getBackground()).getColor());
        // The first-played row no longer carries the gray mark, so the mark moved along with
        // playback rather than piling up.
        assertFalse(gray == ((ColorDrawable) row(R.id.cloud_recyclerview, 0).getBackground()).getColor());
    }

    @Test
    public void theRecordButtonSavesThePlaybackToAnMp4InToSee() throws Exception {
        String did = "CVT-000006-REC";
        rec(did, "20240401", "130000.mp4", SECOND * 30);
        // Granting write permission up front lets the record tap start recording directly, with no
        // PermissionActivity in between as in the next test.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(fromDeviceList(device(did)));
        CameraEvents.await(this::playing);
        TextView record = view(R.id.cloud_recoder);
        record.performClick();
        // While recording the button reads save, and the output file exists in ToSee from the
        // first tap.
        assertEquals(activity.getString(R.string.save), record.getText().toString());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "ToSee").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".mp4"));
        // CloudPlayer keeps a recording of 3 s or more, by the real clock.
        long enough = System.currentTimeMillis() + 3100;
        // Looper time does not advance System.currentTimeMillis, so this polls until 3.1 s of wall
        // time pass, 0.1 s over the 3 s minimum.
        CameraEvents.await(() -> System.currentTimeMillis() > enough);
        record.performClick();
        assertEquals(activity.getString(R.string.liveplayer_record), record.getText().toString());
        assertTrue(saved[0].length() > 0);
        // The first insert into the content resolver registers the kept file with MediaStore by
        // its path.
        ContentValues values = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(saved[0].getPath(), values.getAsString(MediaStore.Video.Media.DATA));
    }

    @Test
    public void aRefusedPermissionOrAShortRecordingSavesNothing() throws Exception {
        String did = "CVT-000007-RSH";
        rec(did, "20240402", "130000.mp4", SECOND * 30);
        open(fromDeviceList(device(did)));
        CameraEvents.await(this::playing);
        TextView record = view(R.id.cloud_recoder);
        record.performClick();
        // Without the permission the tap starts PermissionActivity; the test builds it from that
        // intent and answers with a denial as the system would.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 1 with PERMISSION_DENIED for the single storage permission; the screen then
        // keeps its record label and ToSee is never created.
        permission.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED});
        frames(20);
        assertEquals(activity.getString(R.string.liveplayer_record), record.getText().toString());
        File toSee = new File(Environment.getExternalStorageDirectory(), "ToSee");
        assertFalse(toSee.exists());

        shadowOf(app).grantPermissions(storage);
        record.performClick();
        assertEquals(activity.getString(R.string.save), record.getText().toString());
        // Only 100 ms of looper time pass, well under the 3 s minimum, so stopping gives
        // rec_time_error and the started file is deleted, leaving ToSee empty.
        frames(100);
        record.performClick();
        frames(20);
        assertEquals(activity.getString(R.string.rec_time_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, toSee.listFiles().length);
    }

    @Test
    public void fromTheLiveViewTheLivePlayersConnectionIsUsedAndKept() throws Exception {
        String did = "CVT-000008-LIV";
        rec(did, "20240501", "140000.mp4", SECOND * 30);
        Device device = device(did);
        // The device is saved and connected by a LivePlayer first; its DoorBell is handed over
        // through App.doorBell once event 2 has arrived.
        DatabaseManager.getInstance().saveDevice(device);
        CameraEvents events = new CameraEvents().register();
        LivePlayer live = new LivePlayer(app);
        live.connect(device);
        events.next(2);
        App.doorBell = live.getDoorBell();
        // ISFROMLIVEACTIVITY makes the screen play over App.doorBell; the asserts after destroy
        // show that connection is still up afterwards.
        Intent intent = new Intent(app, CloudVideoActivity.class).putExtra("DEVICE", device).putExtra("ISFROMLIVEACTIVITY", true);
        open(intent);
        CameraEvents.await(() -> listed(R.id.cloud_recyclerview) == 1 && playing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Destroyed here, before the asserts, so tearDown finds it destroyed and skips it.
        controller.pause().stop().destroy();
        assertTrue(App.doorBell.isConnected());
        // A status query through the kept connection is still answered: event 14 comes back with
        // {"client":1}.
        App.doorBell.getStatuByKey(17, 0);
        assertEquals("{\"client\":1}", events.next(14).getUrl());
        events.unregister();
        // stopPlayback(true) ends the live session this test opened itself, since the screen left
        // it running.
        live.stopPlayback(true);
    }

    @Test
    public void aMessagePlaysItsOneFileAndReplaysIt() throws Exception {
        String did = "CVT-000009-MSG";
        rec(did, "20240601", "093015_2.mp4", 100);
        Intent intent = new Intent(app, CloudVideoActivity.class).putExtra("DEVICE", device(did))
                .putExtra("PUSHMESSAGE", "20240601093015").putExtra("TYPE", 2).putExtra("ISFROMMESSAGE", true);
        open(intent);
        // Once a message's single file has played out, cloud_message_play appears instead of
        // playback moving on to another file.
        CameraEvents.await(() -> shown(R.id.cloud_message_play));
        assertEquals(1, listed(R.id.cloud_recyclerview));
        View only = row(R.id.cloud_recyclerview, 0);
        assertEquals(" 09:30:15", text(only, R.id.rec_time));
        // A message row shows no length, and with a single file there is no day list, so btn_drop
        // is hidden.
        assertFalse(only.findViewById(R.id.rec_len).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.push_type_2), text(only, R.id.rec_type));
        assertFalse(shown(R.id.btn_drop));

        // Tapping replay hides the button at once; it comes back when the replay ends, and
        // status_text stays hidden, unlike the end of a normal list.
        view(R.id.cloud_message_play).performClick();
        assertFalse(shown(R.id.cloud_message_play));
        CameraEvents.await(() -> shown(R.id.cloud_message_play));
        assertFalse(shown(R.id.status_text));
    }

    @Test
    public void landscapeFillsTheScreenAPinchZoomsAndWifiComesBack() throws Exception {
        String did = "CVT-000010-FUL";
        rec(did, "20240701", "150000.mp4", SECOND * 30);
        open(fromDeviceList(device(did)));
        CameraEvents.await(this::playing);
        View player = view(R.id.cloud_player);

        // The qualifiers change the resources, but only configurationChange delivers the new
        // configuration to the activity.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        frames(20);
        assertFalse(shown(R.id.toolbar));
        View content = view(R.id.cloud_content);
        // In landscape the toolbar is gone and the player covers cloud_content exactly, starting
        // at its top edge.
        assertEquals(0, player.getTop());
        assertEquals(content.getWidth(), player.getWidth());
        assertEquals(content.getHeight(), player.getHeight());
        // viewports is static, so it is cleared to keep only what this pinch produces.
        LivePlayerCameraTest.ShadowCamera.viewports.clear();
        pinch(player);
        List<int[]> viewports = LivePlayerCameraTest.ShadowCamera.viewports;
        // A viewport wider than the player shows the picture was drawn zoomed in; the last
        // viewport recorded is six zeros.
        assertTrue(viewports.stream().anyMatch(viewport -> viewport[2] > player.getWidth()));
        assertArrayEquals(new int[6], viewports.get(viewports.size() - 1));
        // In landscape, back only asks for portrait and keeps the screen open; the test then
        // applies the portrait configuration itself.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        frames(20);
        assertTrue(shown(R.id.toolbar));
        // Portrait height is 9/16 of the width in integer division, e.g. a width of 1000 gives
        // 562.
        assertEquals(player.getWidth() * 9 / 16, player.getHeight());

        // Dropping the network and broadcasting CONNECTIVITY_ACTION lets the screen notice the
        // loss; 500 ms gives the network_disconnect reminder time to appear.
        network(-1);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        frames(500);
        String lost = activity.getString(R.string.network_disconnect);
        assertTrue(LivePlayerActivityTest.findText(activity.getWindow().getDecorView(), lost).isShown());
        // Registered before Wi-Fi returns, so the reconnect's first event, CONNECT_SUCC, is
        // caught; event 12 follows before playback resumes.
        CameraEvents events = new CameraEvents().register();
        network(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(DoorBell.CONNECT_SUCC, events.next(1).getStreamType());
        events.next(12);
        events.unregister();
        CameraEvents.await(this::playing);
        frames(500);
        View remind = LivePlayerActivityTest.findText(activity.getWindow().getDecorView(), lost);
        // Once playback is back, the reminder is either gone from the window or hidden.
        assertTrue(remind == null || !remind.isShown());
    }

    @Test
    public void openedWithoutNetworkPlaysOnceWifiComes() throws Exception {
        String did = "CVT-000013-OFF";
        rec(did, "20240801", "100000.mp4", SECOND * 4);
        // Opened with no network, the screen waits; the Wi-Fi broadcast alone has to start the
        // listing and playback.
        network(-1);
        open(fromDeviceList(device(did)));
        network(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        CameraEvents.await(() -> listed(R.id.cloud_recyclerview) == 1 && playing());
    }

    /** Two fingers spread wider than the smallest span that a phone takes as a pinch. */
    private void pinch(View player) {
        // Pointer index 1 shifted into the action's pointer-index bits, marking the second finger
        // in POINTER_DOWN and POINTER_UP.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The first finger rests at 300 and the second lands at 310, a 10 px span; each of the
        // five moves pushes them 40 px further apart, giving 90, 170, 250, 330 and 410, ending at
        // 100 and 510 where the fingers lift.
        player.dispatchTouchEvent(LivePlayerCameraTest.touch(MotionEvent.ACTION_DOWN, 300));
        player.dispatchTouchEvent(LivePlayerCameraTest.touch(MotionEvent.ACTION_POINTER_DOWN | second, 300, 310));
        for (int i = 1; i <= 5; i++) {
            player.dispatchTouchEvent(LivePlayerCameraTest.touch(MotionEvent.ACTION_MOVE, 300 - 40 * i, 310 + 40 * i));
        }
        player.dispatchTouchEvent(LivePlayerCameraTest.touch(MotionEvent.ACTION_POINTER_UP | second, 100, 510));
        player.dispatchTouchEvent(LivePlayerCameraTest.touch(MotionEvent.ACTION_UP, 100));
    }

    @Test
    public void aCameraBusyPlayingLiveShowsTooManyViewersAndCloses() throws Exception {
        String did = "CVT-000011-BSY";
        rec(did, "20240801", "160000.mp4", SECOND * 30);
        // Another session on the phone's own account starts live video, and event 12 confirms it
        // before the screen opens, so the camera is already busy.
        DoorBell busy = LivePlayerActivityTest.otherSession(did);
        CameraEvents events = new CameraEvents().register();
        busy.startVideo();
        events.next(12);
        events.unregister();
        open(fromDeviceList(device(did)));
        // The screen cannot play and shows live_error_many_prople; confirming it finishes the
        // activity.
        confirmDialog(activity.getString(R.string.live_error_many_prople));
        assertTrue(activity.isFinishing());
        busy.destroy();
    }

    @Test
    public void aLostCameraShowsThePlayErrorAndReconnects() throws Exception {
        String did = "CVT-000012-LST";
        rec(did, "20240901", "170000.mp4", SECOND * 30);
        DoorBell other = LivePlayerActivityTest.otherSession(did);
        other.setExitFlag(1);
        open(fromDeviceList(device(did)));
        CameraEvents.await(this::playing);
        // The property is set only around startUpgrade and cleared in finally, so it does not
        // reach later tests even if the call throws.
        System.setProperty("skycam.firmware", "V9");
        try {
            // The camera restarts into new firmware: every session drops.
            assertEquals(0, other.startUpgrade(true));
        } finally {
            System.clearProperty("skycam.firmware");
        }
        // The drop first shows cloud_play_error; the screen then reconnects on its own and plays
        // again.
        CameraEvents.await(() -> shown(R.id.cloud_play_error));
        CameraEvents.await(this::playing);
        other.destroy();
    }
}
