/*
 * Walks the five ConfigActivity steps of the Wi-Fi setup wizard under Robolectric, each one
 * started by hand from the Intent the previous step queued, so the extras handed between steps are
 * checked at every handoff. The phone's Wi-Fi state is set through WifiManager and WifiInfo
 * shadows via joinWifi and setScanResults before the steps read it. The main looper is drained
 * after each click and in tearDown because ButterKnife only takes the next click once the looper
 * has run. The second test starts midway at step 3 to cover typing an SSID by hand and a setup the
 * camera refuses.
 */
package com.zenlavik.skycam.mian.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellaLio.CameraEvents;
import com.bellaLio.NativePlayer;
import com.zenlavik.skycam.AppStart;
import com.zenlavik.skycam.R;
import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.greendao.DatabaseManager;
import com.zenlavik.skycam.index.LauncherTest;
import com.zenlavik.skycam.index.MainActivity;
import com.zenlavik.skycam.utils.PreferenceUtils;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The Wi-Fi setup wizard, from the launcher's "+" menu to the home page's list, with the phone's
 * Wi-Fi set through Robolectric's shadows and the camera stand-in behind its access point.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigWizardTest {

    @After
    public void tearDown() throws Exception {
        // ButterKnife's click debouncing waits for the main looper to take clicks again.
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.forget();
    }

    static void joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The quotes copy what WifiInfo.getSSID returns for a network name it can decode, so the
        // code under test sees the same form as on a phone.
        shadowOf(info).setSSID("\"" + ssid + "\"");
        // Later reads of the connection info return this SSID, so a step that checks the network
        // again after a resume sees the network joined here.
        shadowOf(wifi()).setConnectionInfo(info);
    }

    private static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** Runs the main looper, advancing its clock, until the activity has started another. */
    static Intent nextStarted(Activity activity) {
        // Each poll moves the main looper's clock 50 ms on, so replies posted with a delay can
        // fire; peek leaves the intent queued for the get that follows.
        CameraEvents.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails early if a step queued a different activity than the one the test continues with.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views are ready once
        // it returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A tap: ButterKnife takes the next one once the main looper has run. */
    public static void click(View view) {
        // performClick returns true only when a click listener ran, so a view left without one
        // fails here instead of later.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void wizardAddsTheCameraOnItsAccessPointToTheHomePage() throws Exception {
        String did = "CFGW-100201-WZRD";
        joinWifi("HomeNet");
        // The scan results hold the home network, a neighbour and the camera's access point, whose
        // name is "TOSEE_" followed by the DID.
        shadowOf(wifi()).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "00:00:00:00:00:01", "", -40, 2412),
                ShadowScanResult.newInstance("Neighbour", "00:00:00:00:00:02", "", -70, 2437),
                ShadowScanResult.newInstance("TOSEE_" + did, "00:00:00:00:00:03", "", -30, 2462)));
        Activity home = LauncherTest.startLauncher();
        click(home.findViewById(R.id.tool_add));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's first entry opens step 1 of the wizard.
        click(((ViewGroup) menu.getContentView()).getChildAt(0));

        // Step 1: the button is enabled on the fifth tick of its one-second timer.
        Activity step1 = start(ConfigActivity_1.class, shadowOf(home).getNextStartedActivity());
        Button button1 = step1.findViewById(R.id.config_1_btn);
        assertFalse(button1.isEnabled());
        CameraEvents.await(() -> button1.getText().toString().endsWith("( 2 )"));
        // Mid-countdown, the button must still be disabled.
        assertFalse(button1.isEnabled());
        CameraEvents.await(button1::isEnabled);
        click(button1);

        // Step 2: still on the home network, the button opens the Wi-Fi settings; back from there
        // off the camera's access point the tips show; on it, next.
        ActivityController<ConfigActivity_2> step2c = Robolectric.buildActivity(ConfigActivity_2.class,
                shadowOf(step1).getNextStartedActivity()).setup();
        ConfigActivity_2 step2 = step2c.get();
        click(step2.findViewById(R.id.config_2_btn));
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(step2).getNextStartedActivity().getAction());
        step2c.pause().resume();
        // Lets the tasks the resume posted with a delay run before the status and the tips popup
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(step2.getString(R.string.connect_fail), text(step2, R.id.config_2_status));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        joinWifi("TOSEE_" + did);
        step2c.pause().resume();
        assertEquals(step2.getString(R.string.connect_success), text(step2, R.id.config_2_status));
        click(step2.findViewById(R.id.config_2_btn));

        // Step 3: the networks the camera sees, the second picked; 8 characters of password.
        Intent toStep3 = shadowOf(step2).getNextStartedActivity();
        // Step 2 hands on HomeNet, the network the phone was on before it joined the camera's
        // access point.
        assertEquals("HomeNet", toStep3.getStringExtra("SSID"));
        Activity step3 = start(ConfigActivity_3.class, toStep3);
        RecyclerView list = step3.findViewById(R.id.config_3_recycle);
        // The list is ready once it shows two networks; the second, Neighbour, is then picked.
        CameraEvents.await(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals("Neighbour", ((TextView) list.getChildAt(1).findViewById(R.id.folder_name)).getText().toString());
        click(list.getChildAt(1));
        Button button3 = step3.findViewById(R.id.config_3_btn);
        type(step3, R.id.wifi_password, "passwor");
        // Seven characters leave the button disabled and eight enable it, so the limit is eight.
        assertFalse(button3.isEnabled());
        type(step3, R.id.wifi_password, "password");
        assertTrue(button3.isEnabled());
        click(button3);

        // Step 4: no admin password, no further; with one, the camera answers its DID.
        Intent toStep4 = shadowOf(step3).getNextStartedActivity();
        assertEquals("Neighbour", toStep4.getStringExtra("SSID"));
        assertEquals("password", toStep4.getStringExtra("PASSWORD"));
        Activity step4 = start(ConfigActivity_4.class, toStep4);
        click(step4.findViewById(R.id.config_4_btn));
        assertEquals(step4.getString(R.string.device_pwd), ShadowToast.getTextOfLatestToast());
        // Without an admin password, step 4 shows a toast and starts no step 5.
        assertNull(shadowOf(step4).getNextStartedActivity());
        type(step4, R.id.dev_password, "admin123");
        click(step4.findViewById(R.id.config_4_btn));

        // Step 5: the middle of the DID is the nickname; the device is saved and subscribed.
        Intent toStep5 = nextStarted(step4);
        assertEquals(did, toStep5.getStringExtra("CONFIG_RESULT"));
        // The DEVICE extra of 1 is what step 5 saves as devType.
        assertEquals(1, toStep5.getIntExtra("DEVICE", -1));
        Activity step5 = start(ConfigActivity_5.class, toStep5);
        assertEquals("100201", ((EditText) step5.findViewById(R.id.dev_nickName)).getHint().toString());
        click(step5.findViewById(R.id.config_5_btn));
        Device saved = DatabaseManager.getInstance().findDevice(did);
        assertEquals("100201", saved.devNickName);
        assertEquals(1, saved.devType);
        assertTrue(PreferenceUtils.getString("FCM_DEVICES").contains(did));
        assertTrue(PreferenceUtils.getString("DPS_DEVICES").contains(did));
        assertEquals(-1, NativePlayer.getWifiList(NativePlayer.socketHandler, new byte[1024]));

        Intent toHome = shadowOf(step5).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toHome.getComponent().getClassName());
        // Only the CLEAR_TOP bit is checked, since other flags may be set on the intent.
        assertTrue((toHome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Activity again = start(MainActivity.class, toHome);
        RecyclerView devices = again.findViewById(R.id.rv_device_list);
        // The home page restarted from step 5's intent lists the one saved device under its
        // nickname.
        CameraEvents.await(() -> devices.getChildCount() == 1);
        assertEquals("100201", ((TextView) devices.getChildAt(0).findViewById(R.id.device_text)).getText().toString());
    }

    @Test
    public void offTheAccessPointTheSsidIsTypedAndTheRefusedSetupEndsInTheFailureView() {
        joinWifi("HomeNet");
        // Starts step 3 directly while the phone is still on HomeNet, not on the camera's access
        // point, which makes the page offer a typed SSID instead of the list.
        Intent toStep3 = new Intent(RuntimeEnvironment.getApplication(), ConfigActivity_3.class)
                .putExtra("SSID", "HomeNet");
        Activity step3 = start(ConfigActivity_3.class, toStep3);
        EditText ssid = step3.findViewById(R.id.wifi_ssid);
        CameraEvents.await(() -> ssid.getVisibility() == View.VISIBLE);
        assertEquals("HomeNet", ssid.getText().toString());
        assertEquals(View.GONE, step3.findViewById(R.id.config_3_recycle).getVisibility());
        // The password first, then a non-ASCII SSID: the button takes it as typed.
        type(step3, R.id.wifi_ssid, "");
        type(step3, R.id.wifi_password, "password");
        type(step3, R.id.wifi_ssid, "Caf\u00e9");
        assertTrue(step3.findViewById(R.id.config_3_btn).isEnabled());
        click(step3.findViewById(R.id.config_3_btn));

        Intent toStep4 = shadowOf(step3).getNextStartedActivity();
        assertEquals("Caf\u00e9", toStep4.getStringExtra("SSID"));
        Activity step4 = start(ConfigActivity_4.class, toStep4);
        type(step4, R.id.dev_password, "admin123");
        click(step4.findViewById(R.id.config_4_btn));
        Intent toStep5 = nextStarted(step4);
        // With no CONFIG_RESULT, step 5 shows the failure, and step 4's button is enabled again
        // for another try.
        assertFalse(toStep5.hasExtra("CONFIG_RESULT"));
        assertTrue(step4.findViewById(R.id.config_4_btn).isEnabled());
        Activity step5 = start(ConfigActivity_5.class, toStep5);
        assertEquals(step5.getString(R.string.connect_tip_fail), text(step5, R.id.config_5_result));
        assertEquals(step5.getString(R.string.backto_homepage), text(step5, R.id.config_5_btn));
        assertEquals(View.GONE, step5.findViewById(R.id.dev_nickName).getVisibility());
        click(step5.findViewById(R.id.config_5_btn));
        // Going back home from the failure view saves no device.
        assertTrue(DatabaseManager.getInstance().getDevices().isEmpty());
        assertEquals(MainActivity.class.getName(),
                shadowOf(step5).getNextStartedActivity().getComponent().getClassName());

        // A result not in three parts shows the failure too, and saves nothing.
        step5 = start(ConfigActivity_5.class, new Intent(step5, ConfigActivity_5.class).putExtra("CONFIG_RESULT", "CFGW-100202"));
        assertEquals(step5.getString(R.string.connect_tip_fail), text(step5, R.id.config_5_result));
        click(step5.findViewById(R.id.config_5_btn));
        assertTrue(DatabaseManager.getInstance().getDevices().isEmpty());
    }
}
