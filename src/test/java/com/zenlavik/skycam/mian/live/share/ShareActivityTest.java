/*
 * Robolectric tests of the share screen. Each test logs an owner, and sometimes a guest, into a
 * camera with its own did, then opens ShareActivity with the intent and App.doorBell that
 * SetUpCameras.liveView prepares. It then reads the listed rows, taps delete or add, answers the
 * app's dialogs and checks the camera's replies. A fresh SetUpCameras per test holds the event
 * queue that every reply is read from, in the order the camera sends them. tearDown closes it so
 * no phone or static state carries into the next test.
 */
package com.zenlavik.skycam.mian.live.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellaLio.DoorBell;
import com.zenlavik.skycam.AppStart;
import com.zenlavik.skycam.R;
import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.common.App;
import com.zenlavik.skycam.greendao.DatabaseManager;
import com.zenlavik.skycam.mian.live.player.LivePlayer;
import com.zenlavik.skycam.mian.live.setup.SetUpCameras;
import com.zenlavik.skycam.mian.scan.CaptureActivity;
import com.zenlavik.skycam.mian.scan.zxing.decode.BitmapDecoder;
import com.zenlavik.skycam.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private SetUpCameras cameras;
    /**
     * Kept so that a test can drive the screen's lifecycle after open returns.
     */
    private ActivityController<ShareActivity> controller;

    @Before
    public void setUp() {
        cameras = new SetUpCameras();
    }

    @After
    public void tearDown() throws Exception {
        cameras.close();
        AppStart.forget();
    }

    /** The share screen as the live view opens it, with the camera's users listed. */
    private ShareActivity open(DoorBell bell, String did, String uuid) {
        controller = Robolectric.buildActivity(ShareActivity.class, cameras.liveView(bell, did, uuid));
        ShareActivity share = controller.setup().visible().get();
        // Waits for event 6, which follows opening; its contents are dropped, because the wait
        // only makes sure the list has arrived before rows reads it.
        cameras.events.next(6);
        return share;
    }

    /** The rows shown: each user's name, and "+" where a delete button shows. */
    private static String rows(ShareActivity share) {
        RecyclerView list = share.findViewById(R.id.recyclerView);
        // The list creates its row views only during layout, so it is measured and laid out here
        // in a 480 by 800 box; only rows placed in that box are counted.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.append(((TextView) row.findViewById(R.id.share_user)).getText())
                    .append(row.findViewById(R.id.share_delete).getVisibility() == View.VISIBLE ? "+ " : " ");
        }
        // Example: admin without a delete button and guest with one give "admin guest+ ", which
        // trimming turns into "admin guest+".
        return rows.toString().trim();
    }

    private static Dialog confirm(String input) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (input != null) {
            ((EditText) dialog.findViewById(R.id.alert_input)).setText(input);
        }
        dialog.findViewById(R.id.alert_confirm).performClick();
        // Runs the work the confirm click posted before the test looks at the result.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void usersAreListedAndOnlyOthersCanBeRemoved() {
        String did = "SHR-000001-USR";
        DoorBell owner = cameras.login(did, "owner-uuid", DoorBell.LOGIN_SUCC);
        cameras.guest(owner, did, "guest-uuid");
        // The owner's own row has no delete button; the guest's row does.
        assertEquals("admin guest+", rows(open(owner, did, "owner-uuid")));
    }

    @Test
    public void aRemovedUserIsRefusedByTheCamera() {
        String did = "SHR-000002-REM";
        DoorBell owner = cameras.login(did, "owner-uuid", DoorBell.LOGIN_SUCC);
        cameras.guest(owner, did, "guest-uuid").disConnect();
        ShareActivity share = open(owner, did, "owner-uuid");
        RecyclerView list = share.findViewById(R.id.recyclerView);
        // Called only for its layout, so that child 1, the guest's row, exists to be clicked.
        rows(share);
        list.getChildAt(1).findViewById(R.id.share_delete).performClick();
        confirm(null);
        // After confirming, event 7 must report 0, and a refreshed list follows as event 6.
        assertEquals(0, cameras.events.next(7).getStreamType());
        cameras.events.next(6);
        assertEquals("admin", rows(share));
        // login asserts that the removed uuid now gets LOGIN_USER_NO_VERIFY.
        cameras.login(did, "guest-uuid", DoorBell.LOGIN_USER_NO_VERIFY);
    }

    @Test
    public void theSharedQrLetsASecondPhoneAddTheCameraAndLogIn() {
        String did = "SHR-000003-QRC";
        DoorBell owner = cameras.login(did, "owner-uuid", DoorBell.LOGIN_SUCC);
        ShareActivity share = open(owner, did, "owner-uuid");
        share.findViewById(R.id.share_add_user).performClick();
        confirm("Neighbour");
        cameras.events.next(5);
        ImageView qr = ShadowDialog.getLatestDialog().findViewById(R.id.img_qr_code);
        // The text that the share dialog's QR bitmap encodes, read back with the app's
        // BitmapDecoder and handed to the scanner below.
        String text = new BitmapDecoder(share).decode(((BitmapDrawable) qr.getDrawable()).getBitmap()).getText();

        // The second phone scans it, keeps the camera under the name it suggests, and logs in.
        PreferenceUtils.putString("UUID", "second-phone");
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).create().get();
        capture.handleQrResult(text);
        confirm(null);
        Device device = DatabaseManager.getInstance().findDevice(did);
        // The suggested name is the did's middle part: SHR-000003-QRC gives 000003.
        assertEquals("000003", device.devNickName);
        LivePlayer player = new LivePlayer(RuntimeEnvironment.getApplication());
        try {
            player.connect(device);
            cameras.events.next(1);
            assertEquals(DoorBell.LOGIN_USER_NO_VERIFY, cameras.events.next(2).getStreamType());
            // The player verifies with the code from the QR on its own, without a doAuth from the
            // test.
            assertEquals(DoorBell.CODE_VERIFY_SUCC, cameras.events.next(4).getStreamType());
            owner.getAuthUsers();
            // The owner's user list pairs the name typed on the share screen with the second
            // phone's UUID.
            assertTrue(cameras.events.next(6).getSerial().contains("{\"nickName\":\"Neighbour\",\"userId\":\"second-phone\"}"));
        } finally {
            // Stopped even when an assertion fails, so the connection does not outlive the test.
            player.stopPlayback(true);
        }
    }

    @Test
    public void aRefusedShareShowsTheErrorAndBackKeepsTheConnection() {
        String did = "SHR-000004-REF";
        DoorBell owner = cameras.login(did, "owner-uuid", DoorBell.LOGIN_SUCC);
        DoorBell guest = cameras.guest(owner, did, "guest-uuid");
        ShareActivity share = open(guest, did, "guest-uuid");
        // Seen by the guest, neither row has a delete button.
        assertEquals("admin guest", rows(share));
        share.findViewById(R.id.share_add_user).performClick();
        confirm("Another");
        cameras.events.next(15);
        // The guest's add request ends with event 15, and the dialog then shows
        // set_error_many_prople.
        assertEquals(share.getString(R.string.set_error_many_prople),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_msg)).getText().toString());

        share.findViewById(R.id.return_back).performClick();
        assertTrue(share.isFinishing());
        controller.pause().stop().destroy();
        // Leaving and destroying the screen must not disconnect the shared App.doorBell, which
        // still answers a setting query.
        assertTrue(App.doorBell.isConnected());
        assertEquals("{\"led_on\":1}", cameras.setting(App.doorBell, DoorBell.P2P_ATTR_LED_ON));
    }
}
