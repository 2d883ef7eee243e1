/*
 * Tests the camera settings screen and the slider, recording-length and product-info screens it
 * opens, against cameras run by SetUpCameras. Each test logs a camera in as its owner, or as a
 * guest the owner shared it with. It builds the intent the live view would send, starts
 * DeviceSetUpActivity and waits for the status event before acting. Checks read three places: the
 * views, the camera's stored setting as one-key JSON through cameras.setting, and the device row.
 * Child screens are reached with SetUpCameras.next and left with SetUpCameras.back after their
 * return button is tapped.
 */
package com.zenlavik.skycam.mian.live.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.bellaLio.DoorBell;
import com.zenlavik.skycam.AppStart;
import com.zenlavik.skycam.R;
import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.common.App;
import com.zenlavik.skycam.greendao.DatabaseManager;
import com.zenlavik.skycam.mian.MainFragment;
import com.zenlavik.skycam.utils.AppContext;
import com.zenlavik.skycam.utils.SystemUtils;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceSetUpTest {
    private SetUpCameras cameras;
    /**
     * Set only by openAsGuest and read by drop, so a test must call openAsGuest before drop.
     */
    private DoorBell owner;

    @Before
    public void setUp() {
        cameras = new SetUpCameras();
    }

    @After
    public void tearDown() throws Exception {
        // lets ButterKnife take taps again in the next test
        ShadowLooper.idleMainLooper();
        // The product-info test sets this property; clearing it keeps that firmware value away
        // from the next test's cameras.
        System.clearProperty("skycam.firmware");
        cameras.close();
        AppStart.forget();
    }

    /** The settings screen as the live view opens it for the camera's owner, status shown. */
    private DeviceSetUpActivity open(String did) {
        // Logs in as owner-uuid and expects LOGIN_SUCC before the screen opens.
        return open(cameras.login(did, "owner-uuid", DoorBell.LOGIN_SUCC), did, "owner-uuid");
    }

    private DeviceSetUpActivity open(DoorBell bell, String did, String uuid) {
        Intent intent = cameras.liveView(bell, did, uuid);
        // setup() takes the activity through creation and resume. visible() attaches its window,
        // so clicks and layout work.
        DeviceSetUpActivity setup = Robolectric.buildActivity(DeviceSetUpActivity.class, intent)
                .setup().visible().get();
        // Blocks on next(8), the same read that yields a DevStatus after getState below, so the
        // screen's fields are filled before the test looks at them.
        cameras.events.next(8);
        return setup;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A tap, a moment after the last one (ButterKnife lets one tap through per frame). */
    private static void click(Activity activity, int id) {
        ShadowLooper.idleMainLooper();
        activity.findViewById(id).performClick();
    }

    /**
     * Precondition: the newest dialog has an alert_confirm button. Idling afterwards runs whatever
     * the confirm posted to the main thread.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** An SD card holding one recording of the given size (sparse). */
    private static void sdCard(String did, long bytes) throws Exception {
        File day = new File(AppContext.getContext().getFilesDir(), "sdcard/" + did + "/20240101");
        // mkdirs returns false when the folder already exists, so each did can get only one card
        // per run.
        assertTrue(day.mkdirs());
        try (RandomAccessFile file = new RandomAccessFile(new File(day, "093015_1.mp4"), "rw")) {
            // setLength grows the file without writing its contents, so 1L << 30 gives a 1 GiB
            // recording.
            file.setLength(bytes);
        }
    }

    @Test
    public void statusShowsTheCameraAndIsSavedToTheRow() throws Exception {
        String did = "SET-000001-STA";
        sdCard(did, 1L << 30);
        DoorBell owner = cameras.login(did, "owner-uuid", DoorBell.LOGIN_SUCC);
        // The LED is turned off and recording length is set to 30 before the screen reads them, so
        // the switch opens unchecked and the length shows 30s.
        owner.setConfig(DoorBell.P2P_ATTR_LED_ON, 0);
        owner.setConfig(DoorBell.P2P_ATTR_REC_ON, 30);
        DeviceSetUpActivity setup = open(owner, did, "owner-uuid");

        assertFalse(((Switch) setup.findViewById(R.id.switch_setup_led)).isChecked());
        assertTrue(((Switch) setup.findViewById(R.id.switch_setup_dtimOn)).isChecked());
        assertTrue(((Switch) setup.findViewById(R.id.switch_light_sensitivity)).isChecked());
        assertEquals("30s", text(setup, R.id.sdcard_text));
        assertTrue(text(setup, R.id.tv_sdTotal).endsWith("GB"));
        assertNotEquals(text(setup, R.id.tv_sdTotal), text(setup, R.id.tv_sdUser));
        // The camera's time zone ("") is not the phone's.
        assertEquals(View.VISIBLE, setup.findViewById(R.id.dev_new_info).getVisibility());
        Device row = DatabaseManager.getInstance().findDevice(did);
        // A 1L << 30 byte recording is stored as 1 << 20, which is its size in 1024-byte units.
        // The total must be larger than that.
        assertEquals(1 << 20, row.sdUsed);
        assertTrue(row.sdTotal > row.sdUsed);
        assertEquals(30, row.recorderOn);
        assertFalse(row.ledOn);
        assertEquals("V1.0.DB10.01", row.softwareVersion);
    }

    @Test
    public void switchesSetTheCameraAndTheRow() {
        String did = "SET-000002-SWI";
        DeviceSetUpActivity setup = open(did);
        // One tap each turns the LED and low-power switches off. The light switch gets two taps,
        // and both the camera and the row must end with 6 for it.
        click(setup, R.id.switch_setup_led);
        click(setup, R.id.switch_setup_dtimOn);
        click(setup, R.id.switch_light_sensitivity);
        click(setup, R.id.switch_light_sensitivity);

        // cameras.setting returns what the camera last stored for a key, as a one-key JSON object.
        assertEquals("{\"led_on\":0}", cameras.setting(App.doorBell, DoorBell.P2P_ATTR_LED_ON));
        assertEquals("{\"low_power_mode\":0}", cameras.setting(App.doorBell, DoorBell.P2P_ATTR_LPM));
        assertEquals("{\"light_sensitivity\":6}", cameras.setting(App.doorBell, DoorBell.P2P_ATTR_LIGHT_SENS));
        Device row = DatabaseManager.getInstance().findDevice(did);
        assertFalse(row.ledOn);
        assertFalse(row.dtimOn);
        assertEquals(6, row.light);
    }

    @Test
    public void formatEmptiesTheCardAndShowsItAllFree() throws Exception {
        String did = "SET-000003-FMT";
        sdCard(did, 1L << 30);
        DeviceSetUpActivity setup = open(did);
        // Formatting waits on the confirm dialog. Afterwards used space equals total, and the
        // camera's recording folder list, read from event 9's name, is an empty JSON array.
        click(setup, R.id.text_format_sdcard);
        confirm();

        assertEquals(setup.getString(R.string.dev_setup_format_sdcard_succ), ShadowToast.getTextOfLatestToast());
        assertEquals(text(setup, R.id.tv_sdTotal), text(setup, R.id.tv_sdUser));
        App.doorBell.getRecFolderList();
        assertEquals("[]", cameras.events.next(9).getName());
    }

    @Test
    public void slidersSetTheCameraAndComeBackToTheRow() {
        String did = "SET-000004-SEE";
        DeviceSetUpActivity setup = open(did);
        // Parallel arrays indexed by i: the row to tap, the camera key, its JSON name and the
        // slider's maximum. Iteration i sets progress i + 1, so the row ends with pir 1, ring
        // volume 2 and intercom volume 3.
        int[] clicks = {R.id.text_pir_sensitivity, R.id.text_ring_volume, R.id.text_intercom_volume};
        int[] keys = {DoorBell.P2P_ATTR_PIR_ON, DoorBell.P2P_ATTR_RING_VOL, DoorBell.P2P_ATTR_INTERCOM_VOL};
        String[] names = {"pir_on", "ring_volume", "intercom_volume"};
        int[] maxima = {3, 10, 10};
        for (int i = 0; i < 3; i++) {
            click(setup, clicks[i]);
            DeviceSetUpSeekActivity seek = SetUpCameras.next(setup, DeviceSetUpSeekActivity.class);
            SeekBar bar = seek.findViewById(R.id.dev_setup_seek);
            assertEquals(maxima[i], bar.getMax());
            bar.setProgress(i + 1);
            // setProgress alone doesn't end a drag, so the listener's onStopTrackingTouch is
            // called directly before the camera setting is checked.
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            // The first slider shows worded labels for its value; the others show the number
            // itself.
            if (i == 0) {
                assertEquals(seek.getString(R.string.low), text(seek, R.id.vaule));
                assertEquals(seek.getString(R.string.dev_setup_pir_sensitivity_3), text(seek, R.id.vaule_description));
            } else {
                assertEquals(String.valueOf(i + 1), text(seek, R.id.vaule));
            }
            assertEquals("{\"" + names[i] + "\":" + (i + 1) + "}", cameras.setting(App.doorBell, keys[i]));
            click(seek, R.id.return_back);
            // Returns control to the settings screen before the next row is tapped.
            SetUpCameras.back(setup, seek);
        }
        Device row = DatabaseManager.getInstance().findDevice(did);
        assertEquals(1, row.pir);
        assertEquals(2, row.ringVolume);
        assertEquals(3, row.intercomVolume);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSliderOpensFilledToTheSavedValue() {
        String did = "SET-000011-FIL";
        DoorBell owner = cameras.login(did, "owner-uuid", DoorBell.LOGIN_SUCC);
        // Ring volume 5 on a slider with maximum 10 fills about half the track. A pixel a quarter
        // of the way across the bottom row therefore lies in the filled part and must be opaque
        // 0xff0066dd.
        owner.setConfig(DoorBell.P2P_ATTR_RING_VOL, 5);
        DeviceSetUpActivity setup = open(owner, did, "owner-uuid");
        click(setup, R.id.text_ring_volume);
        SeekBar bar = SetUpCameras.next(setup, DeviceSetUpSeekActivity.class).findViewById(R.id.dev_setup_seek);
        // Runs the layout pass. Before it, the bar's width and height are zero, and createBitmap
        // would throw.
        ShadowLooper.idleMainLooper();
        Bitmap drawn = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));
        assertEquals(0xff0066dd, drawn.getPixel(bar.getWidth() / 4, bar.getHeight() - 1));
    }

    @Test
    public void recordingLengthMarksTheCurrentRowAndSetsTheTappedOne() {
        String did = "SET-000005-REC";
        DoorBell owner = cameras.login(did, "owner-uuid", DoorBell.LOGIN_SUCC);
        // Recording length 0 is shown with the dev_setup_scenes_0 label and marks the first row of
        // the list.
        owner.setConfig(DoorBell.P2P_ATTR_REC_ON, 0);
        DeviceSetUpActivity setup = open(owner, did, "owner-uuid");
        assertEquals(setup.getString(R.string.dev_setup_scenes_0), text(setup, R.id.sdcard_text));
        click(setup, R.id.text_sdcard_rec);
        DeviceSetUpRecTimeActivity recTime = SetUpCameras.next(setup, DeviceSetUpRecTimeActivity.class);
        RecyclerView list = recTime.findViewById(R.id.recyclerView);
        // RecyclerView creates no children until it is measured and laid out; a 480 by 800 box
        // fits all four rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(4, list.getChildCount());
        String[] labels = {setup.getString(R.string.dev_setup_scenes_0), "15s", "30s", "45s"};
        for (int row = 0; row < 4; row++) {
            View item = list.getChildAt(row);
            assertEquals(labels[row], ((TextView) item.findViewById(R.id.folder_name)).getText().toString());
            assertEquals(row == 0, item.findViewById(R.id.list_choose).getVisibility() == View.VISIBLE);
        }

        // Row 2 is the 30s entry, so the tap stores rec_on 30 and closes the list screen.
        list.getChildAt(2).performClick();
        assertTrue(recTime.isFinishing());
        assertEquals("{\"rec_on\":30}", cameras.setting(App.doorBell, DoorBell.P2P_ATTR_REC_ON));
        SetUpCameras.back(setup, recTime);
        assertEquals("30s", text(setup, R.id.sdcard_text));
        assertEquals(30, DatabaseManager.getInstance().findDevice(did).recorderOn);
    }

    @Test
    public void productInfoRenamesSyncsTheTimeZoneAndUpgrades() {
        String did = "SET-000006-INF";
        // Set before the screen opens: the upgrade later installs this version, and because it
        // differs from the camera's version the new-version mark shows.
        System.setProperty("skycam.firmware", "V1.0.DB10.02");
        DeviceSetUpActivity setup = open(did);
        click(setup, R.id.text_product_info);
        DeviceSetUpInfoActivity info = SetUpCameras.next(setup, DeviceSetUpInfoActivity.class);
        assertEquals("Door", text(info, R.id.tv_dev_nickName));
        assertEquals("V1.0.DB10.01", text(info, R.id.tv_dev_FWVER));
        // For SET-000006-INF, the number shown is the middle dash-separated part, 000006, and the
        // info field shows the first part, SET.
        assertEquals("000006", text(info, R.id.tv_dev_did_num));
        assertEquals("SET", text(info, R.id.tv_dev_info));

        // Renames through the input dialog, then syncs the time zone through a second confirm.
        // getState then shows the camera's tz equal to the phone's.
        click(info, R.id.tv_dev_nickName);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.alert_input)).setText("Front door");
        confirm();
        click(info, R.id.upgrade_time_zone);
        confirm();
        App.doorBell.getState();
        assertEquals(SystemUtils.getTimeZone(), cameras.events.next(8).getDevStatus().tz);
        click(info, R.id.return_back);
        SetUpCameras.back(setup, info);
        // Going back hands the new name to the settings screen's result, the row and
        // MainFragment's static refresh flag.
        assertEquals("Front door", shadowOf(setup).getResultIntent().getStringExtra("nickName"));
        assertEquals("Front door", DatabaseManager.getInstance().findDevice(did).devNickName);
        assertTrue(MainFragment.needRefresh);

        click(setup, R.id.text_product_info);
        info = SetUpCameras.next(setup, DeviceSetUpInfoActivity.class);
        assertEquals(View.VISIBLE, info.findViewById(R.id.new_dev_FWVER).getVisibility());
        // The first confirm starts the upgrade and brings up the upgrading prompt. Confirming that
        // prompt closes the info screen, then the settings screen, with exit set in its result.
        click(info, R.id.upgrade_dev_FWVER);
        confirm();
        assertEquals(setup.getString(R.string.upgrading_prompt),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_msg)).getText().toString());
        confirm();
        assertTrue(info.isFinishing());
        SetUpCameras.back(setup, info);
        assertTrue(setup.isFinishing());
        assertTrue(shadowOf(setup).getResultIntent().getBooleanExtra("exit", false));
        assertEquals("V1.0.DB10.02", DatabaseManager.getInstance().findDevice(did).softwareVersion);
        // A fresh login to the same did reports the new version, so the upgrade reached the camera
        // and not only the row.
        DoorBell again = cameras.login(did, "owner-uuid", DoorBell.LOGIN_SUCC);
        again.getState();
        assertEquals("V1.0.DB10.02", cameras.events.next(8).getDevStatus().sw_ver);
    }

    @Test
    public void withNoStatusTheProductInfoPageComesBack() {
        String did = "SET-000009-NTZ";
        DoorBell lost = cameras.login(did, "owner-uuid", DoorBell.LOGIN_SUCC);
        // Disconnected before the screen opens. Product info must still open, and returning from
        // it must leave the settings screen running.
        lost.disConnect();
        DeviceSetUpActivity setup = open(lost, did, "owner-uuid");
        click(setup, R.id.text_product_info);
        DeviceSetUpInfoActivity info = SetUpCameras.next(setup, DeviceSetUpInfoActivity.class);
        click(info, R.id.return_back);
        SetUpCameras.back(setup, info);
        assertFalse(setup.isFinishing());
    }

    /** The settings screen of a phone the owner shared the camera with. */
    private DeviceSetUpActivity openAsGuest(String did) {
        owner = cameras.login(did, "owner-uuid", DoorBell.LOGIN_SUCC);
        return open(cameras.guest(owner, did, "guest-uuid"), did, "guest-uuid");
    }

    /** The owner removes the guest, and the camera drops the guest's session. */
    private void drop() {
        owner.removeAuthUser("guest-uuid");
        // Blocks on next(13), so the test goes on only after the event that follows the removal.
        cameras.events.next(13);
    }

    @Test
    public void aSwitchTheCameraRefusesGoesBack() {
        String did = "SET-000007-REF";
        DeviceSetUpActivity setup = openAsGuest(did);
        drop();
        Switch led = setup.findViewById(R.id.switch_setup_led);
        // Tapped after the guest was dropped. The refused change leaves both the switch and the
        // row's ledOn at true.
        led.performClick();
        assertTrue(led.isChecked());
        assertTrue(DatabaseManager.getInstance().findDevice(did).ledOn);
    }

    @Test
    public void aSliderTheCameraRefusesGoesBack() {
        DeviceSetUpActivity setup = openAsGuest("SET-000010-SRF");
        click(setup, R.id.text_ring_volume);
        DeviceSetUpSeekActivity seek = SetUpCameras.next(setup, DeviceSetUpSeekActivity.class);
        SeekBar bar = seek.findViewById(R.id.dev_setup_seek);
        int saved = bar.getProgress();
        drop();
        // Picks a value different from the saved one, so a reset is visible. After the refusal,
        // both the bar and its label show the saved value again.
        bar.setProgress(saved == 0 ? 1 : 0);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(saved, bar.getProgress());
        assertEquals(String.valueOf(saved), text(seek, R.id.vaule));
    }

    @Test
    public void aLostCameraShowsTheErrorAndClosesTheSetupScreens() {
        DeviceSetUpActivity setup = openAsGuest("SET-000008-LOS");
        click(setup, R.id.text_ring_volume);
        DeviceSetUpSeekActivity seek = SetUpCameras.next(setup, DeviceSetUpSeekActivity.class);
        drop();
        Dialog error = ShadowDialog.getLatestDialog();
        // The error dialog belongs to the slider screen, the topmost one, not to the settings
        // screen.
        assertSame(seek, ((ContextWrapper) error.getContext()).getBaseContext());
        assertEquals(setup.getString(R.string.device_state_error),
                ((TextView) error.findViewById(R.id.alert_msg)).getText().toString());
        // Back doesn't dismiss the dialog; only confirm does, and that finishes both the slider
        // screen and the settings screen.
        error.onBackPressed();
        assertTrue(error.isShowing());
        confirm();
        assertTrue(seek.isFinishing());
        assertTrue(setup.isFinishing());
    }
}
