/*
 * Opens LivePlayerActivity the two ways the app does, through the launcher's device row and
 * through PushReceiver, then drives its controls and checks the effects on the camera, the audio
 * stream, storage, MediaStore and the database. The static helpers findText and otherSession are
 * also used by CloudVideoActivityTest. open records every controller it builds in opened, so
 * tearDown can exit and destroy each screen a test leaves behind, including a second one. Tests
 * wait on asynchronous camera work with awaitLive or CameraEvents.await. They use extra DoorBell
 * sessions from otherSession to make the camera busy or to query its state.
 */
package com.zenlavik.skycam.mian.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellaLio.CameraEvents;
import com.bellaLio.DoorBell;
import com.bellaLio.NativePlayer;
import com.yanzhenjie.permission.PermissionActivity;
import com.zenlavik.skycam.AppStart;
import com.zenlavik.skycam.R;
import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.common.App;
import com.zenlavik.skycam.greendao.DatabaseManager;
import com.zenlavik.skycam.index.LauncherTest;
import com.zenlavik.skycam.index.MainActivity;
import com.zenlavik.skycam.mian.live.player.LivePlayer;
import com.zenlavik.skycam.mian.live.player.PlayerPanel;
import com.zenlavik.skycam.mian.live.setup.DeviceSetUpActivity;
import com.zenlavik.skycam.mian.live.share.ShareActivity;
import com.zenlavik.skycam.push.PushReceiver;
import com.zenlavik.skycam.ui.dialog.TextInputDialog;
import com.zenlavik.skycam.utils.ActivityStack;
import com.zenlavik.skycam.utils.AppContext;
import com.zenlavik.skycam.utils.PreferenceUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The live view, opened as the app opens it: from the device list's picture (through the
 * transition stand-in) or from a tapped push.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivePlayerActivityTest {
    private ActivityController<LivePlayerActivity> controller;
    /**
     * Every screen a test opened, in order; a test that destroys one itself removes it here so
     * tearDown does not destroy it a second time.
     */
    private final List<ActivityController<LivePlayerActivity>> opened = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        for (ActivityController<LivePlayerActivity> screen : opened) {
            // A screen that is not finishing runs its own exitPage first, before the lifecycle is
            // driven to destroy.
            if (!screen.get().isFinishing()) {
                screen.get().exitPage();
            }
            screen.pause().stop().destroy();
        }
        ActivityStack.getInstance().unregisterActivity(0);
        AppStart.forget();
    }

    /**
     * Builds, resumes and shows the activity; the newest controller stays in controller for tests
     * that change the configuration or remove it from opened.
     */
    LivePlayerActivity open(Intent intent) {
        controller = Robolectric.buildActivity(LivePlayerActivity.class, intent).setup().visible();
        opened.add(controller);
        return controller.get();
    }

    /** The phone's network: a ConnectivityManager type, or null for none. */
    static void network(Integer type) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Saves a device with this code, a nickname derived from it and the given devType; the type
     * changes the scene count and the mobile-data handling in tests below.
     */
    static Device saveDevice(String did, int type) {
        Device device = new Device();
        device.devCode = did;
        device.devNickName = "Door " + did;
        device.devType = type;
        DatabaseManager.getInstance().saveDevice(device);
        return device;
    }

    /** The next activity the screen started of a class, skipping others (permission requests). */
    static Intent started(Activity from, Class<?> type) {
        // Each getNextStartedActivity call consumes one intent, so skipped ones are gone; it
        // returns null once the queue is empty, which tests use to assert that nothing of that
        // class started.
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null
                || !intent.getComponent().getClassName().equals(type.getName())));
        return intent;
    }

    /** Starts the launcher with the device saved and taps the row's picture. */
    LivePlayerActivity openFromList(String did, int type) throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        saveDevice(did, type);
        // LauncherTest.startLauncher brings up the home screen, whose list shows the device just
        // saved.
        Activity home = LauncherTest.startLauncher();
        RecyclerView list = home.findViewById(R.id.rv_device_list);
        CameraEvents.await(() -> list.getChildCount() > 0);
        tap(list.getChildAt(0).findViewById(R.id.device_image));
        Intent intent = started(home, LivePlayerActivity.class);
        // With default false a missing extra fails, so the list path must set MISNORECEIVER to
        // true.
        assertTrue(intent.getBooleanExtra("MISNORECEIVER", false));
        return open(intent);
    }

    /** Taps the push for the device, as the notification does. */
    public LivePlayerActivity openFromPush(String did, int type) {
        network(ConnectivityManager.TYPE_WIFI);
        // The device rides in as the push's DEVICE extra; the receiver starts the activity from
        // the application, so the intent is read from the application's started queue.
        Intent push = new Intent().putExtra("DEVICE", saveDevice(did, type));
        new PushReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Here the default is true, so the push path must both set the extra and set it to false.
        assertFalse(intent.getBooleanExtra("MISNORECEIVER", true));
        return open(intent);
    }

    static LivePlayer player(Activity activity) {
        // Returns the panel's player at index 5; every player-level check in these tests goes
        // through it.
        return ((PlayerPanel) activity.findViewById(R.id.player_panel)).getPlayerByIndex(5);
    }

    /** Waits until the first frame has enabled the controls. */
    static void awaitLive(Activity activity) {
        // Both must hold: the snapshot button is enabled and the live_remind label reads the live
        // string.
        CameraEvents.await(() -> activity.findViewById(R.id.iv_snap).isEnabled()
                && ((TextView) activity.findViewById(R.id.live_remind)).getText()
                .toString().equals(activity.getString(R.string.live)));
    }

    /** Taps a view; ButterKnife takes the next tap only once the main looper has run. */
    static void tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    static boolean shows(ImageView view, int drawable) {
        // Constant states match when both drawables come from the same resource; a null drawable
        // never matches.
        return view.getDrawable() != null && view.getDrawable().getConstantState()
                .equals(view.getContext().getDrawable(drawable).getConstantState());
    }

    static File toSee() {
        // The folder on external storage where snapshots and recordings are saved.
        return new File(Environment.getExternalStorageDirectory(), "ToSee");
    }

    static void awaitToast(Activity activity, int text) {
        // Polls until the latest toast's text equals the string; an older toast with other text
        // keeps it waiting.
        CameraEvents.await(() -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void fromTheListTheTransitionsEndPlaysTheCamera() throws Exception {
        String did = "LPA-000001-OPN";
        LivePlayerActivity activity = openFromList(did, 1);
        // Once live, the loading images and the spinner are all GONE, the title is the saved
        // nickname, and the camera's version and MAC have been written back to the stored device.
        awaitLive(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.player_loading_img).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.live_loading_img).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.live_video_progress).getVisibility());
        assertEquals("Door " + did, ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertNotNull(DatabaseManager.getInstance().findDevice(did).softwareVersion);
        assertNotNull(DatabaseManager.getInstance().findDevice(did).macAddress);
    }

    @Test
    public void aPushPlaysAtOnceAndARefusedConnectionCanBeTriedAgain() {
        LivePlayerActivity activity = openFromPush("LPA-000002-PSH", 1);
        // A push starts without the list's loading picture, so player_loading_img is GONE even
        // before the first frame.
        assertEquals(View.GONE, activity.findViewById(R.id.player_loading_img).getVisibility());
        awaitLive(activity);
        activity.exitPage();
        // destroy() returns the controller, so remove takes this screen out of opened and tearDown
        // leaves it alone.
        opened.remove(controller.pause().stop().destroy());

        // This code cannot be connected, so the screen ends in device_connect_failed with a retry
        // button; tapping it makes a new attempt, seen as CONNECT_FAILED in the first event.
        LivePlayerActivity refused = openFromPush("NOT_A_DID", 1);
        TextView status = refused.findViewById(R.id.live_status_text);
        Button again = refused.findViewById(R.id.btn_live_play_continue);
        CameraEvents.await(() -> status.getVisibility() == View.VISIBLE);
        assertEquals(refused.getString(R.string.device_connect_failed), status.getText().toString());
        assertEquals(refused.getString(R.string.player_continue), again.getText().toString());
        CameraEvents events = new CameraEvents().register();
        tap(again);
        assertEquals(DoorBell.CONNECT_FAILED, events.next(1).getStreamType());
        events.unregister();
        CameraEvents.await(() -> status.getVisibility() == View.VISIBLE);
    }

    @Test
    public void muteSilencesTheMediaStreamAndTheNextTapRestoresIt() {
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        // 5 is the level that unmuting must bring back.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        LivePlayerActivity activity = openFromPush("LPA-000003-MUT", 1);
        awaitLive(activity);
        ImageView toolbarButton = activity.findViewById(R.id.video_audio);
        tap(toolbarButton);
        ShadowLooper.idleMainLooper();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(shows(toolbarButton, R.drawable.voice_close));
        // The panel's button knows the stream is muted, and restores it.
        tap(activity.findViewById(R.id.video_voice));
        ShadowLooper.idleMainLooper();
        // Restored to 5, the level before mute, and the toolbar icon switches back to voice.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(shows(toolbarButton, R.drawable.voice));
    }

    @Test
    public void aLandscapeSwipeOnTheRightSetsTheVolumeAndUnmutes() {
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        // Starts the music stream at 10, so the first swipe step shows as 11.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        LivePlayerActivity activity = openFromPush("LPA-000020-VOL", 1);
        awaitLive(activity);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        View panel = activity.findViewById(R.id.player_panel);
        // x sits 10 px from the panel's right edge; every move goes up by 50 px.
        float x = panel.getWidth() - 10;
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 300, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, 250, 0));
        // A 50 px move up, from 300 to 250, raises the volume from 10 to 11.
        assertEquals(11, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Muting drops the stream to 0; the next 50 px up, from 250 to 200, counts from 0 and
        // gives 1, and the toolbar shows the unmuted icon again.
        tap(activity.findViewById(R.id.video_voice));
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x, 200, 0));
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(shows(activity.findViewById(R.id.video_audio), R.drawable.voice));
        // Swiped down to zero it is muted, so the next tap brings sound back.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_MOVE, x, 250, 0));
        tap(activity.findViewById(R.id.video_voice));
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
    }

    @Test
    public void aSnapshotIsSavedInToSeeAndPreviewedForAMoment() throws Exception {
        // External storage has to be mounted and writable for the snapshot to be saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LivePlayerActivity activity = openFromPush("LPA-000004-SNP", 1);
        awaitLive(activity);
        File[] before = toSee().listFiles();
        // listFiles returns null while ToSee does not exist, so a missing folder counts as zero
        // files.
        int count = before == null ? 0 : before.length;
        tap(activity.findViewById(R.id.iv_snap));
        View preview = activity.findViewById(R.id.iv_snap_photo);
        CameraEvents.await(() -> preview.getVisibility() == View.VISIBLE);
        // Waits for one file more than before and for at least one MediaStore insert.
        CameraEvents.await(() -> toSee().listFiles().length == count + 1 && shadowOf(activity.getContentResolver())
                .getInsertStatements().size() > 0);
        ContentValues image = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        File png = new File(image.getAsString(MediaStore.Images.Media.DATA));
        assertEquals(toSee(), png.getParentFile());
        byte[] bytes = Files.readAllBytes(png.toPath());
        // The saved image decodes at 1920 pixels wide.
        assertEquals(1920, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getWidth());
        // 300 ms later the preview has hidden itself again.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, preview.getVisibility());
    }

    @Test
    public void aRefusedMicrophoneStartsNoTalk() {
        LivePlayerActivity activity = openFromPush("LPA-000006-REF", 1);
        awaitLive(activity);
        ImageView talk = activity.findViewById(R.id.iv_talk);
        tap(talk);
        ShadowLooper.idleMainLooper();
        // Tapping talk without RECORD_AUDIO starts PermissionActivity; started skips any other
        // activity the screen started before it.
        Intent ask = started(activity, PermissionActivity.class);
        PermissionActivity permissions = Robolectric.buildActivity(PermissionActivity.class, ask).create().get();
        // After the denial the talk icon must not switch to its selected state.
        permissions.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertFalse(shows(talk, R.drawable.play_talk_sel));
        // The camera's talk channel is still free for another phone.
        assertEquals(1, player(activity).startTalk());
    }

    @Test
    public void aRecordingOfThreeSecondsIsKeptAShorterOneDeleted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LivePlayerActivity activity = openFromPush("LPA-000007-REC", 1);
        awaitLive(activity);
        ImageView rec = activity.findViewById(R.id.iv_rec);
        TextView time = activity.findViewById(R.id.video_rec_time);
        tap(rec);
        ShadowLooper.idleMainLooper();
        assertTrue(shows(rec, R.drawable.rec_video_on));
        File clip = newest(toSee());
        // The label counts whole seconds; at 00:00:03 and with bytes already written, the clip is
        // long enough to be kept.
        CameraEvents.await(() -> time.getText().toString().equals("00:00:03") && clip.length() > 0);
        tap(rec);
        ShadowLooper.idleMainLooper();
        assertTrue(clip.exists());
        ContentValues video = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(clip.getPath(), video.getAsString(MediaStore.Video.Media.DATA));
        // DURATION is in milliseconds, so a 3 s clip gives at least 3000.
        assertTrue(video.getAsLong(MediaStore.Video.Media.DURATION) >= 3000);

        // A second recording stopped at once gets rec_time_error, and its file is deleted.
        tap(rec);
        ShadowLooper.idleMainLooper();
        File shortClip = newest(toSee());
        tap(rec);
        awaitToast(activity, R.string.rec_time_error);
        assertFalse(shortClip.exists());
    }

    @Test
    public void aLostNetworkEndsTheRecordingAndTheNextOneStarts() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LivePlayerActivity activity = openFromPush("LPA-000017-RLN", 1);
        awaitLive(activity);
        tap(activity.findViewById(R.id.iv_rec));
        File clip = newest(toSee());
        // Dropping the network mid-recording removes the unfinished clip; back on Wi-Fi, recording
        // works again.
        networkChanges(null);
        assertFalse(clip.exists());
        networkChanges(ConnectivityManager.TYPE_WIFI);
        awaitLive(activity);
        tap(activity.findViewById(R.id.iv_rec));
        assertNotNull(newest(toSee()));
    }

    /**
     * The most recently modified file; on equal times the later one in listFiles order wins
     * because of >=. Returns null for an empty folder; dir must exist, since listFiles returns
     * null otherwise.
     */
    static File newest(File dir) {
        File newest = null;
        for (File file : dir.listFiles()) {
            newest = newest == null || file.lastModified() >= newest.lastModified() ? file : newest;
        }
        return newest;
    }

    /** Picks a scene from the list that the scene button slides in. */
    static void pickScene(Activity activity, int position) {
        tap(activity.findViewById(R.id.video_scene));
        ListView scenes = activity.findViewById(R.id.lt_scenes);
        assertEquals(View.VISIBLE, scenes.getVisibility());
        // performItemClick needs a row view, so one is made from the adapter for that position
        // instead of relying on the list's children.
        scenes.performItemClick(scenes.getAdapter().getView(position, null, scenes), position, position);
    }

    @Test
    public void aPickedSceneIsSetOnTheCameraAndSaved() {
        String did = "LPA-000008-SCN";
        LivePlayerActivity activity = openFromPush(did, 1);
        awaitLive(activity);
        // Position 5 of 6 scenes; the camera and the database then hold scene 6, one above the
        // position.
        pickScene(activity, 5);
        ListView scenes = activity.findViewById(R.id.lt_scenes);
        assertEquals(6, scenes.getAdapter().getCount());
        CameraEvents.await(() -> DatabaseManager.getInstance().findDevice(did).scene == 6);
        CameraEvents events = new CameraEvents().register();
        // The reply to this query, event 14, carries {"scene":6} from the camera itself.
        player(activity).queryStatus(15, 0);
        assertEquals("{\"scene\":6}", events.next(14).getUrl());
        events.unregister();
    }

    @Test
    public void aTypeTwoCameraOffersFourScenes() {
        String did = "LPA-000009-SC2";
        LivePlayerActivity activity = openFromPush(did, 2);
        awaitLive(activity);
        // A devType 2 camera lists only four scenes, and position 1 stores scene 3, not position
        // plus one as for type 1.
        pickScene(activity, 1);
        assertEquals(4, ((ListView) activity.findViewById(R.id.lt_scenes)).getAdapter().getCount());
        CameraEvents.await(() -> DatabaseManager.getInstance().findDevice(did).scene == 3);
    }

    @Test
    public void theScaleButtonTurnsToFullScreenAndBackReturns() {
        LivePlayerActivity activity = openFromPush("LPA-000010-FUL", 1);
        awaitLive(activity);
        tap(activity.findViewById(R.id.video_scale));
        // The button only requests landscape; the test then applies the landscape configuration
        // itself, as rotating the phone would.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        // Full screen hides the toolbar, sets FLAG_FULLSCREEN and shows both overlay boxes.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_top_box).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.live_bottom_box).getVisibility());

        // In landscape, back asks for portrait and keeps the screen open.
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.video_top_box).getVisibility());
    }

    static void networkChanges(Integer type) {
        // Sets the network, broadcasts CONNECTIVITY_ACTION and runs the main looper, so registered
        // receivers handle it before this returns.
        network(type);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    /** A camera logged in on the phone's own account, as another screen or the live view. */
    static DoorBell otherSession(String did) {
        // Events are registered before connect, so the events awaited after connect (1) and after
        // login (2) cannot be missed.
        CameraEvents events = new CameraEvents().register();
        DoorBell other = new DoorBell();
        other.setDid(did);
        other.connect();
        events.next(1);
        // Logging in with the phone's stored UUID puts this session on the same account as the
        // screen under test.
        other.loggin(PreferenceUtils.getString("UUID"), "x");
        events.next(2);
        events.unregister();
        return other;
    }

    static TextView findText(View view, String text) {
        // Depth-first over children in order; the first TextView whose text equals the string is
        // returned, null if none matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void noNetworkStopsAndOffersTheWifiSettingsAndWifiReplays() {
        LivePlayerActivity activity = openFromPush("LPA-000011-NET", 1);
        awaitLive(activity);
        ImageView mute = activity.findViewById(R.id.video_audio);
        // Muted before the loss, to check that the mute survives the reconnect.
        tap(mute);
        networkChanges(null);
        // Without a network the camera session is dropped and snapshots are disabled.
        assertFalse(player(activity).getDoorBell().isConnected());
        assertFalse(activity.findViewById(R.id.iv_snap).isEnabled());
        View root = activity.getWindow().getDecorView();
        assertNotNull(findText(root, activity.getString(R.string.network_disconnect)));
        // The setup_title text in the reminder opens the system Wi-Fi settings.
        tap(findText(root, activity.getString(R.string.setup_title)));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        networkChanges(ConnectivityManager.TYPE_WIFI);
        awaitLive(activity);
        // Still muted, and its button says so.
        assertTrue(shows(mute, R.drawable.voice_close));
    }

    @Test
    public void mobileDataWarnsFirstWhenTheReminderIsOn() {
        // A devType 0 camera on mobile data stops and shows player_network_warning with a continue
        // button, and stays disconnected until that button is tapped.
        LivePlayerActivity activity = openFromPush("LPA-000012-MOB", 0);
        awaitLive(activity);
        networkChanges(ConnectivityManager.TYPE_MOBILE);
        TextView warning = activity.findViewById(R.id.live_panel_status_text);
        Button go = activity.findViewById(R.id.btn_panel_continue);
        assertEquals(View.VISIBLE, go.getVisibility());
        assertEquals(activity.getString(R.string.player_network_warning), warning.getText().toString());
        assertFalse(player(activity).getDoorBell().isConnected());
        tap(go);
        assertEquals(View.GONE, go.getVisibility());
        awaitLive(activity);
    }

    @Test
    public void mobileDataReplaysWhenTheReminderIsOff() {
        // With mobile_network_remind off, the same change replays without showing the button.
        PreferenceUtils.putBoolean("mobile_network_remind", false);
        LivePlayerActivity activity = openFromPush("LPA-000013-MBO", 0);
        awaitLive(activity);
        networkChanges(ConnectivityManager.TYPE_MOBILE);
        assertEquals(View.GONE, activity.findViewById(R.id.btn_panel_continue).getVisibility());
        awaitLive(activity);
    }

    @Test
    public void onMobileDataOnlyATypeZeroCameraWaitsForTheWarning() {
        // Already on mobile data, a devType 1 camera plays straight away.
        network(ConnectivityManager.TYPE_MOBILE);
        Intent push = new Intent().putExtra("DEVICE", saveDevice("LPA-000014-TYP", 1));
        new PushReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        awaitLive(open(intent));
    }

    @Test
    public void aCameraBusyWithAnotherViewerStopsAndOkLeaves() throws Exception {
        String did = "LPA-000015-BSY";
        File day = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sdcard/" + did + "/20240101");
        day.mkdirs();
        // A 2 MiB recording (1 << 21 bytes) for the other session to play back, so the camera is
        // busy when the screen opens.
        Files.write(new File(day, "093015.mp4").toPath(), new byte[1 << 21]);
        DoorBell other = otherSession(did);
        assertTrue(other.startRecPlay("20240101", "093015"));

        LivePlayerActivity activity = openFromPush(did, 1);
        CameraEvents.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.live_error_many_prople),
                ((TextView) dialog.findViewById(R.id.alert_msg)).getText().toString());
        dialog.onBackPressed();
        // Neither back nor a touch outside closes the dialog, and no session is left connected;
        // only alert_confirm leaves, finishing the activity.
        assertTrue(dialog.isShowing() && !shadowOf(dialog).isCancelableOnTouchOutside());
        assertFalse(player(activity).getDoorBell() != null && player(activity).getDoorBell().isConnected());
        tap(dialog.findViewById(R.id.alert_confirm));
        assertTrue(activity.isFinishing());
        other.stopRecPlay();
        other.disConnect();
    }

    /** Sets the camera up with an admin password for this phone, as the Wi-Fi setup does. */
    static void setUpCamera(String did, String adminPwd) {
        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The phone appears joined to the camera's setup network, named TOSEE_ followed by the
        // device code.
        shadowOf(info).setSSID("TOSEE_" + did);
        shadowOf(wifi).setConnectionInfo(info);
        int setup = NativePlayer.configInit();
        // configDeviceWifi gets the home Wi-Fi details, the admin password and this phone's UUID
        // as JSON, with a 128-byte output buffer, and must return 0; configDeInit then closes the
        // handle from configInit.
        assertEquals(0, NativePlayer.configDeviceWifi(setup, "{\"ssid\":\"home\",\"pwd\":\"12345678\",\"admin_pwd\":\""
                + adminPwd + "\",\"uuid\":\"" + PreferenceUtils.getString("UUID") + "\"}", new byte[128]));
        NativePlayer.configDeInit(setup);
    }

    @Test
    public void recordingsOpenWhenThisPhoneIsTheOnlyViewer() {
        String did = "LPA-000016-HIS";
        LivePlayerActivity activity = openFromPush(did, 1);
        awaitLive(activity);
        DoorBell other = otherSession(did);
        // While another session is on, history and settings refuse with their many-people toasts
        // and start nothing.
        tap(activity.findViewById(R.id.video_histroy));
        awaitToast(activity, R.string.cloud_error_many_prople);
        tap(activity.findViewById(R.id.device_set));
        awaitToast(activity, R.string.set_error_many_prople);
        assertNull(started(activity, CloudVideoActivity.class));
        other.disConnect();

        // With the other session gone, history hands this player's DoorBell over through
        // App.doorBell and starts CloudVideoActivity flagged ISFROMLIVEACTIVITY.
        tap(activity.findViewById(R.id.video_histroy));
        CameraEvents.await(() -> App.doorBell != null);
        Intent cloud = started(activity, CloudVideoActivity.class);
        assertEquals(did, ((Device) cloud.getSerializableExtra("DEVICE")).devCode);
        assertTrue(cloud.getBooleanExtra("ISFROMLIVEACTIVITY", false));
        assertSame(player(activity).getDoorBell(), App.doorBell);
    }

    static void typePassword(String password) {
        // Waits until the latest dialog is a showing TextInputDialog, not just any dialog.
        CameraEvents.await(() -> ShadowDialog.getLatestDialog() instanceof TextInputDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.alert_input)).setText(password);
        tap(dialog.findViewById(R.id.alert_confirm));
    }

    @Test
    public void settingsAndShareAskTheAdminPasswordOnce() {
        String did = "LPA-000017-SET";
        setUpCamera(did, "secret");
        LivePlayerActivity activity = openFromPush(did, 1);
        awaitLive(activity);
        tap(activity.findViewById(R.id.device_set));
        // A wrong admin password toasts connect_device_pwd_error and starts no setup screen.
        typePassword("wrong");
        awaitToast(activity, R.string.connect_device_pwd_error);
        assertNull(started(activity, DeviceSetUpActivity.class));

        tap(activity.findViewById(R.id.device_set));
        typePassword("secret");
        // Setup is started for a result, so it is read from the for-result queue.
        CameraEvents.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult setup = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DeviceSetUpActivity.class.getName(), setup.intent.getComponent().getClassName());
        assertEquals(did, ((Device) setup.intent.getSerializableExtra("DEVICE")).devCode);
        // A nickName in the result retitles the live view.
        shadowOf(activity).receiveResult(setup.intent, Activity.RESULT_OK, new Intent().putExtra("nickName", "Porch"));
        assertEquals("Porch", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());

        // After the correct password, share starts ShareActivity without asking again and passes
        // the player's DoorBell through App.doorBell.
        tap(activity.findViewById(R.id.share));
        Intent[] share = new Intent[1];
        CameraEvents.await(() -> (share[0] = started(activity, ShareActivity.class)) != null);
        assertEquals(did, ((Device) share[0].getSerializableExtra("DEVICE")).devCode);
        assertSame(player(activity).getDoorBell(), App.doorBell);

        // An exit extra in the setup result finishes the live view.
        shadowOf(activity).receiveResult(setup.intent, Activity.RESULT_OK, new Intent().putExtra("exit", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPushWhileOpenSwitchesToTheRingingCamera() {
        LivePlayerActivity activity = openFromPush("LPA-000018-ONE", 1);
        awaitLive(activity);
        Device ringing = saveDevice("LPA-000019-TWO", 1);
        // A push for another camera while the screen is open is handled by the same activity,
        // which switches its title, device and connection to the ringing camera.
        new PushReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra("DEVICE", ringing));
        assertEquals("Door LPA-000019-TWO", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        awaitLive(activity);
        assertEquals("LPA-000019-TWO", player(activity).getDevice().devCode);
        CameraEvents.await(() -> DatabaseManager.getInstance().findDevice("LPA-000019-TWO").softwareVersion != null);
    }

    @Test
    public void backSavesTheThumbnailReleasesTheCameraAndReturnsHome() throws Exception {
        String did = "LPA-000020-BCK";
        LivePlayerActivity activity = openFromList(did, 1);
        awaitLive(activity);
        LivePlayer player = player(activity);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Back releases the camera: the player's DoorBell is null afterwards.
        assertNull(player.getDoorBell());
        ImageView row = new ImageView(activity);
        // The cache is evicted on every poll, so loadDeviceImage has to read the saved thumbnail;
        // the wait ends once one has been written.
        CameraEvents.await(() -> {
            AppContext.thumbnailCache.evictAll();
            AppContext.loadDeviceImage(row, did);
            return row.getDrawable() != null;
        });
    }

    @Test
    public void backFromAPushOpensTheHomePage() {
        LivePlayerActivity activity = openFromPush("LPA-000021-BKP", 1);
        awaitLive(activity);
        // Leaving a screen that a push opened starts MainActivity.
        tap(activity.findViewById(R.id.return_back));
        assertTrue(activity.isFinishing());
        assertNotNull(started(activity, MainActivity.class));
    }
}
