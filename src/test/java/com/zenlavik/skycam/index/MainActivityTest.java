/*
 * Drives the home screen the way a person would. Nearly every test starts the app through
 * LauncherTest.startLauncher; one builds MainActivity directly with an extra. The tests tap views
 * and read the result from the database, PreferenceUtils, started intents, dialogs, toasts and
 * files. Static helpers save devices, collect views by type, tap drawer items and list rows, and
 * hand conditions to CameraEvents.await. Most taps are followed by idling the main looper, so
 * posted work such as page switches runs before the asserts. The before and after hooks reset
 * static state that would otherwise carry over between tests.
 */
package com.zenlavik.skycam.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.internal.NavigationMenuItemView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.bellaLio.CameraEvents;
import com.yanzhenjie.permission.PermissionActivity;
import com.zenlavik.skycam.AppStart;
import com.zenlavik.skycam.R;
import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.bean.PushMessage;
import com.zenlavik.skycam.greendao.DatabaseManager;
import com.zenlavik.skycam.help.HelpFragment;
import com.zenlavik.skycam.message.MessageFragment;
import com.zenlavik.skycam.mian.MainFragment;
import com.zenlavik.skycam.mian.config.ConfigActivity_1;
import com.zenlavik.skycam.mian.live.CloudVideoActivity;
import com.zenlavik.skycam.mian.live.LivePlayerActivity;
import com.zenlavik.skycam.mian.scan.CaptureActivity;
import com.zenlavik.skycam.push.DevicePushSync;
import com.zenlavik.skycam.push.PushManager;
import com.zenlavik.skycam.setup.SetUpFragment;
import com.zenlavik.skycam.utils.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen's jobs, each from the launcher's start: the device list, the drawer pages, the
 * add menu, edit mode, the coach mark and the self-start dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * ButterKnife's click guard is static and let go by a post: a test that ends before the post
     * runs leaves it shut, and the next process-fresh start would find it open.
     */
    @Before
    public void openClickGuard() throws Exception {
        // Reflection reads the field whatever its access, and setAccessible lets the write
        // through. set with a null target writes the static value.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    @After
    public void tearDown() throws Exception {
        // Runs what the clicks posted: ButterKnife's click guard is let go by a post.
        ShadowLooper.idleMainLooper();
        AppStart.forget();
    }

    /**
     * Saves at once and returns the same object, whose id the message tests pass on to PushMessage
     * rows.
     */
    static Device saveDevice(String did, String name, int type) {
        Device device = new Device();
        device.devCode = did;
        device.devNickName = name;
        device.devType = type;
        DatabaseManager.getInstance().saveDevice(device);
        return device;
    }

    /**
     * Walks depth-first, root before children, appending to the list it is given and returning
     * that list. The first entry is therefore the topmost match, which the help page text check
     * relies on.
     */
    static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /** Taps a drawer item as a person does. */
    static void clickNav(Activity activity, int id) {
        // Searches the drawer's item views instead of calling the menu, so the tap goes through
        // the same click handling as a person's. An item that is not laid out is not found.
        for (NavigationMenuItemView item : views(activity.findViewById(R.id.nav_view), NavigationMenuItemView.class, new ArrayList<>())) {
            if (item.getItemData().getItemId() == id) {
                item.performClick();
                // Lets the posted page switch run before the caller asserts.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached only when no drawer item view has the id.
        fail("no drawer item " + id);
    }

    static Fragment shownPage(Activity activity) {
        Fragment shown = null;
        for (Fragment fragment : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                // Fails if a second fragment is also visible, so callers get the one page shown,
                // or null when none is.
                assertNull(shown);
                shown = fragment;
            }
        }
        return shown;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int checkedNav(Activity activity) {
        // The drawer's checked item, which the files test shows can differ from the page shown
        // while a permission answer is pending.
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getCheckedItem().getItemId();
    }

    static RecyclerView deviceList(Activity activity, int rows) {
        RecyclerView list = activity.findViewById(R.id.rv_device_list);
        // Ready once an adapter is set and exactly the given number of row views are laid out. The
        // count is of child views, not adapter items.
        CameraEvents.await(() -> list.getAdapter() != null && list.getChildCount() == rows);
        return list;
    }

    @Test
    public void homeShowsTheEmptyStateThenOneRowPerSavedDevice() throws Exception {
        Activity empty = LauncherTest.startLauncher();
        // The first start has no saved devices, so the empty-state view shows along with the add
        // button.
        CameraEvents.await(() -> empty.findViewById(R.id.main_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.main_add_device).getVisibility());
        assertTrue(shownPage(empty) instanceof MainFragment);
        assertEquals(empty.getString(R.string.homepage), text(empty, R.id.tool_title));
        // The empty state's add button opens the first setup screen, ConfigActivity_1.
        empty.findViewById(R.id.main_add_device).performClick();
        assertEquals(ConfigActivity_1.class.getName(),
                shadowOf(empty).getNextStartedActivity().getComponent().getClassName());

        Application app = RuntimeEnvironment.getApplication();
        saveDevice("HOME-000001-AAAAA", "Front door", 0);
        saveDevice("HOME-000002-BBBBB", "Garden", 2);
        // An 8 by 8 PNG is saved in app files under the first device's code. That row then shows a
        // BitmapDrawable, while the second device has no such file and shows no image.
        try (OutputStream out = app.openFileOutput("HOME-000001-AAAAA", 0)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A second launch in the same test reads the two saved devices.
        Activity home = LauncherTest.startLauncher();
        RecyclerView list = deviceList(home, 2);
        assertEquals(View.GONE, home.findViewById(R.id.main_no_data).getVisibility());
        View door = list.getChildAt(0), garden = list.getChildAt(1);
        assertEquals("Front door", ((TextView) door.findViewById(R.id.device_text)).getText().toString());
        assertEquals("Garden", ((TextView) garden.findViewById(R.id.device_text)).getText().toString());
        // Type 0 gets the doorbell icon and type 2 the camera icon, checked by the resource each
        // drawable was created from.
        assertEquals(R.drawable.icon_doorbell, shadowOf(((ImageView) door.findViewById(R.id.device_type_img)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_camera, shadowOf(((ImageView) garden.findViewById(R.id.device_type_img)).getDrawable()).getCreatedFromResId());
        assertTrue(((ImageView) door.findViewById(R.id.device_image)).getDrawable() instanceof BitmapDrawable);
        assertNull(((ImageView) garden.findViewById(R.id.device_image)).getDrawable());
    }

    @Test
    public void drawerShowsEachPageAndBackClosesItThenLeaves() throws Exception {
        Activity activity = LauncherTest.startLauncher();
        // Each drawer page also sets its own toolbar title.
        clickNav(activity, R.id.nav_message);
        assertTrue(shownPage(activity) instanceof MessageFragment);
        assertEquals(activity.getString(R.string.message), text(activity, R.id.tool_title));
        clickNav(activity, R.id.nav_help);
        assertTrue(shownPage(activity) instanceof HelpFragment);
        assertEquals(activity.getString(R.string.help), text(activity, R.id.tool_title));
        // The first TextView in the help page, in depth-first order, carries the help text.
        assertEquals(activity.getString(R.string.help_text), views(shownPage(activity).getView(), TextView.class, new ArrayList<>()).get(0).getText().toString());
        clickNav(activity, R.id.nav_set);
        assertTrue(shownPage(activity) instanceof SetUpFragment);
        assertEquals(activity.getString(R.string.optional), text(activity, R.id.tool_title));

        // Refused, the files page stays closed and the check mark goes back to the page shown.
        clickNav(activity, R.id.nav_file);
        // The check mark moves to the files item at once, before the permission answer.
        assertEquals(R.id.nav_file, checkedNav(activity));
        // The tap starts the permission library's activity. Building it from that intent and
        // feeding it a refusal plays the part of the system dialog.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        PermissionActivity permissions = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        permissions.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The refusal reaches the home screen through posted work, so the looper runs before the
        // check.
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.nav_set, checkedNav(activity));
        assertTrue(shownPage(activity) instanceof SetUpFragment);
        // Granted, it shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clickNav(activity, R.id.nav_file);
        assertEquals(activity.getString(R.string.files), text(activity, R.id.tool_title));
        // Compared by class name, since the files page's class is not imported here.
        assertEquals("com.zenlavik.skycam.file.FileFragment", shownPage(activity).getClass().getName());
        clickNav(activity, R.id.nav_main);
        assertTrue(shownPage(activity) instanceof MainFragment);
        assertEquals(R.id.nav_main, checkedNav(activity));

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The toolbar's menu button toggles the drawer. frames() lets the slide finish before
        // isDrawerOpen is read.
        activity.findViewById(R.id.tool_menu).performClick();
        frames(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.findViewById(R.id.tool_menu).performClick();
        frames(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        activity.findViewById(R.id.tool_menu).performClick();
        frames(activity);
        ShadowToast.reset();
        // The first back press with the drawer open only closes it, with no exit toast.
        back(activity);
        frames(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowToast.getLatestToast());
        // The second press shows the exit warning and stays in the app.
        back(activity);
        assertEquals(activity.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        // The code reads the wall clock: a press more than 2 s later warns again.
        Thread.sleep(2100);
        // More than 2 s after the first warning, so it warns again: two toasts, and the task is
        // still not moved to back.
        back(activity);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        // Pressed straight after the second warning, so within 2 s. The task moves to back, but
        // the activity is not finished.
        back(activity);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    static void back(Activity activity) {
        // A full press, down then up, as the hardware key sends it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Half a second of the screen's frames: the drawer slides as the screen is drawn. */
    static void frames(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // One bitmap is drawn into again for each frame; only the drawing matters, not the picture
        // kept.
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            // Ten steps of 50 ms advance the paused looper's clock by 500 ms in total.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            screen.draw(new Canvas(frame));
        }
    }

    @Test
    public void coachMarkShowsOnTheFirstStartOnly() throws Exception {
        Activity first = LauncherTest.startLauncher();
        // Looked up from the decor view rather than the activity's content view.
        View tip = first.getWindow().getDecorView().findViewById(R.id.main_tips_btn);
        assertNotNull(tip);
        // Not yet marked as seen on the first start.
        assertFalse(PreferenceUtils.getBoolean("MAIN_GUIDE_TIP"));
        tip.performClick();
        // Tapping the tip removes it from the window.
        assertNull(first.getWindow().getDecorView().findViewById(R.id.main_tips_btn));

        Activity later = LauncherTest.startLauncher();
        // A later start shows no tip, so the tap's effect is kept across starts.
        assertNull(later.getWindow().getDecorView().findViewById(R.id.main_tips_btn));
    }

    @Test
    public void addMenuOpensTheWifiSetupAndTheScanner() throws Exception {
        Activity activity = LauncherTest.startLauncher();
        activity.findViewById(R.id.tool_add).performClick();
        // The add button shows a popup, and the application shadow returns the latest one shown.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ((ViewGroup) menu.getContentView()).getChildAt(0).performClick();
        assertFalse(menu.isShowing());
        assertEquals(ConfigActivity_1.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Camera permission is granted first, so the scanner itself is the next started activity
        // after the second entry.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.tool_add).performClick();
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView()).getChildAt(1).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    static View row(RecyclerView list, int position) {
        // Runs pending layout so the holder reflects any rebind. A position that is not laid out
        // gives a null holder and a NullPointerException.
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void rename(View row, String name) {
        // Tapping the name opens the rename dialog, which is then the latest dialog.
        row.findViewById(R.id.device_text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.alert_input)).setText(name);
        dialog.findViewById(R.id.alert_confirm).performClick();
        // The dialog closes on confirm even when the name is not taken, as the blank rename below
        // shows.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deviceRowOpensLiveViewAndRecordingsAndRenames() throws Exception {
        saveDevice("LIST-000001-AAAAA", "Door", 1);
        Activity activity = LauncherTest.startLauncher();
        RecyclerView list = deviceList(activity, 1);
        // The image tap opens live view with the device as a Serializable DEVICE extra and
        // MISNORECEIVER set to true.
        row(list, 0).findViewById(R.id.device_image).performClick();
        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(LivePlayerActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("LIST-000001-AAAAA", ((Device) live.getSerializableExtra("DEVICE")).devCode);
        assertTrue(live.getBooleanExtra("MISNORECEIVER", false));
        // A second tap before the row is bound again opens nothing.
        row(list, 0).findViewById(R.id.device_image).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The replay button opens the recordings screen with the same device.
        row(list, 0).findViewById(R.id.device_re_watch).performClick();
        Intent recordings = shadowOf(activity).getNextStartedActivity();
        assertEquals(CloudVideoActivity.class.getName(), recordings.getComponent().getClassName());
        assertEquals("LIST-000001-AAAAA", ((Device) recordings.getSerializableExtra("DEVICE")).devCode);

        // A new name is written to the stored device and shown in the rebound row.
        rename(row(list, 0), "Porch");
        assertEquals("Porch", DatabaseManager.getInstance().findDevice("LIST-000001-AAAAA").devNickName);
        assertEquals("Porch", ((TextView) row(list, 0).findViewById(R.id.device_text)).getText().toString());
        // A name of only spaces leaves the stored name as it was and adds no device.
        rename(row(list, 0), "  ");
        assertEquals("Porch", DatabaseManager.getInstance().findDevice("LIST-000001-AAAAA").devNickName);
        assertEquals(1, DatabaseManager.getInstance().getDevices().size());
    }

    static void delete(RecyclerView list, int position, boolean confirm) {
        row(list, position).findViewById(R.id.device_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be the delete confirmation, checked by its message text.
        assertEquals(list.getContext().getString(R.string.alert_title_delete_device),
                ((TextView) dialog.findViewById(R.id.alert_msg)).getText().toString());
        dialog.findViewById(confirm ? R.id.alert_confirm : R.id.alert_cancel).performClick();
        // Lets the posted deletion work and the list update run.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deletingDevicesRemovesTheirDataThenShowsTheEmptyState() throws Exception {
        List<Device> devices = Arrays.asList(saveDevice("GONE-000001-AAAAA", "A", 0), saveDevice("GONE-000002-BBBBB", "B", 2));
        for (Device device : devices) {
            // Each device gets one message and a saved QR code string under its code, so the
            // delete can be checked to clear both.
            DatabaseManager.getInstance().savePushMessage(new PushMessage(null, device.id, device.devCode, "Online", "", "20240101100000"));
            PreferenceUtils.saveQrCode(device.devCode, "c=1&d=x&n=admin&t=0");
        }
        // Registers both devices; the asserts below read the FCM_DEVICES and DPS_DEVICES
        // preferences after each delete.
        PushManager.getInstance().subscribeDevices(devices);
        DevicePushSync.getInstance().syncDevices(devices);
        Activity activity = LauncherTest.startLauncher();
        RecyclerView list = deviceList(activity, 2);

        // Cancel leaves both devices stored.
        delete(list, 0, false);
        assertEquals(2, DatabaseManager.getInstance().getDevices().size());
        delete(list, 0, true);
        // Confirm removes the first row, and B moves up to position 0.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("B", ((TextView) row(list, 0).findViewById(R.id.device_text)).getText().toString());
        assertNull(DatabaseManager.getInstance().findDevice("GONE-000001-AAAAA"));
        List<PushMessage> left = DatabaseManager.getInstance().loadPushMessages(0);
        assertEquals(1, left.size());
        assertEquals("GONE-000002-BBBBB", left.get(0).devCode);
        // The deleted device's QR code entry reads back as the empty string, and both device lists
        // name only B.
        assertEquals("", PreferenceUtils.getString("GONE-000001-AAAAA"));
        assertEquals("GONE-000002-BBBBB", PreferenceUtils.getString("FCM_DEVICES"));
        assertEquals("GONE-000002-BBBBB", PreferenceUtils.getString("DPS_DEVICES"));
        assertEquals(View.GONE, activity.findViewById(R.id.main_no_data).getVisibility());

        // Deleting the last device empties the tables and both lists and brings the empty state
        // back.
        delete(list, 0, true);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(DatabaseManager.getInstance().getDevices().isEmpty());
        assertTrue(DatabaseManager.getInstance().loadPushMessages(0).isEmpty());
        assertEquals("", PreferenceUtils.getString("GONE-000002-BBBBB"));
        assertEquals("", PreferenceUtils.getString("FCM_DEVICES"));
        assertEquals("", PreferenceUtils.getString("DPS_DEVICES"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_no_data).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_add_device).getVisibility());
    }

    @Test
    public void settingsSwitchesShowAndWriteTheReminderFlags() throws Exception {
        // Forces one flag to start off, so at least one switch is tested going from unchecked to
        // checked.
        PreferenceUtils.putBoolean("vibration_remind", false);
        Activity activity = LauncherTest.startLauncher();
        clickNav(activity, R.id.nav_set);
        int[] ids = {R.id.setup_push_message, R.id.setup_voice_remind, R.id.setup_vibration_remind, R.id.setup_mobile_network_remind};
        String[] keys = {"push_message", "voice_remind", "vibration_remind", "mobile_network_remind"};
        for (int i = 0; i < ids.length; i++) {
            Switch flag = activity.findViewById(ids[i]);
            boolean was = PreferenceUtils.getBoolean(keys[i]);
            // The key is the failure message, naming the switch that differed. Each switch must
            // show its stored flag, and one tap must flip it.
            assertEquals(keys[i], was, flag.isChecked());
            flag.performClick();
            assertEquals(keys[i], !was, PreferenceUtils.getBoolean(keys[i]));
        }
    }

    @Test
    public void selfStartDialogOpensTheAppSettingsAndKeepsTheAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers a settings activity for this package's app details intent, so that intent
        // resolves in the test's package manager.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.AppDetails";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", app.getPackageName(), null)), settings);
        // MAIN_SHOW_DIALOG makes this start offer the self-start dialog. The activity is built
        // directly because the launcher intent carries no such extra.
        Intent start = new Intent(app, MainActivity.class).putExtra("MAIN_SHOW_DIALOG", true);
        Activity activity = Robolectric.buildActivity(MainActivity.class, start).setup().get();

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.important), shadowOf(offer).getTitle().toString());
        // The positive button opens the app details screen for a result, with request code 4369.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4369, opened.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.intent.getAction());
        assertEquals("package:" + app.getPackageName(), opened.intent.getDataString());

        // Returning from that screen with RESULT_OK brings up a second dialog asking whether
        // self-start was turned on.
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK, null);
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.SELF_STARTING_PERMISSION_IS_OPEN), shadowOf(answer).getMessage().toString());
        // The negative button stores true for SELF_STARTING_PERMISSION; after a second return, the
        // positive button stores false.
        answer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(PreferenceUtils.getBoolean("SELF_STARTING_PERMISSION"));
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(PreferenceUtils.getBoolean("SELF_STARTING_PERMISSION"));

        // Allowed, a later start with the extra asks nothing.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class, start).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles so work posted by the tap runs before the asserts.
        ShadowLooper.idleMainLooper();
    }

    static void awaitLabel(Activity activity, int count) {
        // The label is the choose_count string with the count appended, compared with the toolbar
        // text.
        String label = activity.getString(R.string.choose_count) + count;
        CameraEvents.await(() -> label.equals(text(activity, R.id.tool_delete_text)));
    }

    static void assertEditMode(Activity activity, boolean on) {
        // In edit mode the delete panel, cancel and select-all show while the menu and choose
        // buttons hide; out of edit mode it is the reverse.
        int shown = on ? View.VISIBLE : View.GONE, hidden = on ? View.GONE : View.VISIBLE;
        assertEquals(shown, activity.findViewById(R.id.tool_delete_panel).getVisibility());
        assertEquals(shown, activity.findViewById(R.id.tool_cancel).getVisibility());
        assertEquals(shown, activity.findViewById(R.id.tool_select_all).getVisibility());
        assertEquals(hidden, activity.findViewById(R.id.tool_menu).getVisibility());
        assertEquals(hidden, activity.findViewById(R.id.tool_choose).getVisibility());
    }

    @Test
    public void messagesEditModeChecksCountsDeletesAndCancels() throws Exception {
        Device door = saveDevice("EDIT-000001-AAAAA", "Door", 1);
        for (int i = 0; i < 3; i++) {
            // Three messages whose ts end in 0, 1 and 2, listed in that order.
            DatabaseManager.getInstance().savePushMessage(new PushMessage(null, door.id, door.devCode, "Online", "", "2024010110000" + i));
        }
        Activity activity = LauncherTest.startLauncher();
        clickNav(activity, R.id.nav_message);
        RecyclerView list = activity.findViewById(R.id.message_list);
        // Three rows and the footer.
        CameraEvents.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);

        // Choose enters edit mode, which shows a checkbox on each row.
        click(activity, R.id.tool_choose);
        assertEditMode(activity, true);
        CheckBox first = row(list, 0).findViewById(R.id.message_check);
        assertEquals(View.VISIBLE, first.getVisibility());
        first.performClick();
        awaitLabel(activity, 1);
        // Select all counts the three messages, not the footer.
        click(activity, R.id.tool_select_all);
        awaitLabel(activity, 3);
        // Cancel leaves edit mode and deletes nothing.
        click(activity, R.id.tool_cancel);
        assertEditMode(activity, false);
        assertEquals(3, DatabaseManager.getInstance().loadPushMessages(0).size());

        click(activity, R.id.tool_choose);
        ((CheckBox) row(list, 1).findViewById(R.id.message_check)).performClick();
        awaitLabel(activity, 1);
        // Delete removes the checked message from the database and leaves edit mode; the messages
        // ending 0 and 2 remain.
        click(activity, R.id.tool_delete_btn);
        assertEditMode(activity, false);
        List<PushMessage> left = DatabaseManager.getInstance().loadPushMessages(0);
        assertEquals(2, left.size());
        assertEquals("20240101100000", left.get(0).pushTs);
        assertEquals("20240101100002", left.get(1).pushTs);
        // Advances the clock 600 ms so work the delete posted with a delay runs. The list then
        // holds two rows and the footer.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        CameraEvents.await(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void filesEditModeChecksCountsDeletesAndCancels() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A new folder under external storage. mkdirs returns false if the folder already exists,
        // which fails the test.
        File dir = new File(Environment.getExternalStorageDirectory(), "ToSee");
        assertTrue(dir.mkdirs());
        File[] photos = {new File(dir, "a.png"), new File(dir, "b.png"), new File(dir, "c.png")};
        for (File photo : photos) {
            try (OutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Granted first, so the files page opens without the permission screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No media provider: the deletes are only recorded (Robolectric's fake one throws on a
        // delete that matches no row, where a phone's returns 0).
        ShadowContentResolver.registerProviderInternal("media", null);
        Activity activity = LauncherTest.startLauncher();
        clickNav(activity, R.id.nav_file);
        RecyclerView list = activity.findViewById(R.id.file_list);
        // A day's header and its three photos.
        CameraEvents.await(() -> list.getAdapter().getItemCount() == 4);

        click(activity, R.id.tool_choose);
        assertEditMode(activity, true);
        // Position 0 is the day header, so the first photo is at position 1.
        CheckBox first = row(list, 1).findViewById(R.id.file_check);
        assertEquals(View.VISIBLE, first.getVisibility());
        first.performClick();
        awaitLabel(activity, 1);
        click(activity, R.id.tool_select_all);
        // Select all counts the three photos, not the header.
        awaitLabel(activity, 3);
        click(activity, R.id.tool_cancel);
        assertEditMode(activity, false);
        // Cancel deletes no file.
        assertEquals(3, dir.list().length);

        click(activity, R.id.tool_choose);
        // Checks the second photo.
        row(list, 2).findViewById(R.id.file_check).performClick();
        awaitLabel(activity, 1);
        click(activity, R.id.tool_delete_btn);
        assertEditMode(activity, false);
        // The delete removes one file and one row, leaving two photos and the header.
        CameraEvents.await(() -> dir.list().length == 2 && list.getAdapter().getItemCount() == 3);
        // The recorded delete on the external images table names a path whose file is no longer in
        // the folder.
        ShadowContentResolver.DeleteStatement gone = shadowOf(activity.getContentResolver()).getDeleteStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gone.getUri());
        assertFalse(Arrays.asList(dir.list()).contains(new File(gone.getSelectionArgs()[0]).getName()));
    }
}
