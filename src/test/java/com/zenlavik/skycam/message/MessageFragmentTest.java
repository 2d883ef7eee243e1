/*
 * Drives the Messages page of MainActivity under Robolectric. Each test saves devices and push
 * messages through DatabaseManager, opens the page from the navigation drawer and waits on the
 * list's adapter before checking rows, paging, swipe refresh, playback and deletion. The activity
 * and list fields are set only by open(), and every row and toolbar helper reads them, so open()
 * must run before awaitRows, row or tool. Every expected row count leaves out the footer row the
 * adapter always adds, which awaitRows adds back.
 */
package com.zenlavik.skycam.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bellaLio.CameraEvents;
import com.zenlavik.skycam.AppStart;
import com.zenlavik.skycam.R;
import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.bean.PushMessage;
import com.zenlavik.skycam.greendao.DatabaseManager;
import com.zenlavik.skycam.index.LauncherTest;
import com.zenlavik.skycam.index.MainActivity;
import com.zenlavik.skycam.mian.live.CloudVideoActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Messages page, opened from the launcher's drawer, over messages saved in the database.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {
    /**
     * Both are null until open() runs; the helpers below dereference them without checks.
     */
    private MainActivity activity;
    private RecyclerView list;

    @After
    public void tearDown() throws Exception {
        AppStart.forget();
    }

    /**
     * Saves the device before returning, because message() reads device.id and devCode from it, so
     * a device must come from here before any of its messages are saved.
     */
    private static Device device(String code, String name) {
        Device device = new Device();
        device.devCode = code;
        device.devNickName = name;
        DatabaseManager.getInstance().saveDevice(device);
        return device;
    }

    private static void message(Device device, String type, String time, String ts) {
        // An empty time leaves the row without a play button, and the list orders rows by ts
        // ascending and shows ts with dashes and colons, as the first test checks.
        DatabaseManager.getInstance().savePushMessage(new PushMessage(null, device.id, device.devCode, type, time, ts));
    }

    /** Saves count motion messages of the device, one second apart. */
    private static void messages(Device device, int count) {
        for (int i = 0; i < count; i++) {
            // %02d pads i to two digits, so i = 7 ends the ts in "07" and every ts keeps the same
            // length; keep count under 100, or a three-digit i lengthens the string and breaks the
            // order.
            message(device, "MOTION DETECTION", "", String.format("202401011200%02d", i));
        }
    }

    /** Starts the launcher and taps an item of its drawer. */
    public static MainActivity openFromDrawer(int navId) throws Exception {
        // startLauncher is declared to return an Activity, so the cast assumes the launcher it
        // opens is always MainActivity.
        MainActivity activity = (MainActivity) LauncherTest.startLauncher();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // performIdentifierAction runs the item's action as a tap would, and idling the main
        // looper then runs the work that tap posted before findViewById is read.
        nav.getMenu().performIdentifierAction(navId, 0);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private void open() throws Exception {
        activity = openFromDrawer(R.id.nav_message);
        list = activity.findViewById(R.id.message_list);
    }

    /** Waits until the list shows count messages (and its footer row). */
    private void awaitRows(int count) {
        // The adapter counts the footer too, so awaitRows(2) waits for 3 items; the null check
        // covers the time before the page has set its adapter.
        CameraEvents.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count + 1);
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition only finds rows that are laid out, so the list is
        // scrolled and the looper idled first; a row still off screen would throw a
        // NullPointerException.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void tool(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listShowsEachMessageWithItsCameraTypeTimeAndPlayButton() throws Exception {
        Device door = device("MSG-LIST", "Front door");
        message(door, "MOTION DETECTION", "20240102030405", "20240102030405");
        message(door, "Online", "", "20240101000000");
        open();
        awaitRows(2);

        // The Online message comes first even though it was saved second, because its ts is
        // earlier; its empty time is why its play button is gone.
        View first = row(0);
        assertEquals("Front door", text(first, R.id.message_dev_name));
        assertEquals(activity.getString(R.string.push_type_0), text(first, R.id.message_type));
        assertEquals("2024-01-01 00:00:00", text(first, R.id.message_date));
        assertEquals(View.GONE, first.findViewById(R.id.message_video_play).getVisibility());
        View second = row(1);
        assertEquals(activity.getString(R.string.push_type_2), text(second, R.id.message_type));
        assertEquals("2024-01-02 03:04:05", text(second, R.id.message_date));
        assertEquals(View.VISIBLE, second.findViewById(R.id.message_video_play).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.message_no_data).getVisibility());
    }

    @Test
    public void noMessageShowsTheEmptyText() throws Exception {
        open();
        View empty = activity.findViewById(R.id.message_no_data);
        CameraEvents.await(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndASwipeDownReloads() throws Exception {
        Device door = device("MSG-PAGE", "Gate");
        messages(door, 30);
        open();
        // Of the 30 saved messages, the first page shows 25.
        awaitRows(25);

        // Scrolling far past the end reaches the footer, which loads the remaining 5.
        list.scrollBy(0, 100000);
        awaitRows(30);

        // This ts is earlier than every other, so after the reload it must become row 0.
        message(door, "Online", "", "20230101000000");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.message_swipe);
        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        // The reload shows a single page of 25 again instead of keeping all 31 rows.
        swipeDown(swipe);
        awaitRows(25);
        assertFalse(swipe.isRefreshing());
        assertEquals(activity.getString(R.string.push_type_0), text(row(0), R.id.message_type));
    }

    /**
     * What the layout does when a finger pulls it down far enough, once its spinner (a view
     * animation, never drawn here) has moved into place: it tells its refresh listener.
     */
    private static void swipeDown(SwipeRefreshLayout swipe) throws Exception {
        // mListener is private state of the support library; if a library change renames it,
        // getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Turning the indicator on before calling the listener matches a real pull, so the test
        // can check that the page turns it off when the reload ends.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Lets the main looper's clock run on, for the animations and delays of the page. */
    private static void idleFor(long millis) {
        // Advancing the clock runs the tasks that are posted with a delay and fall due within
        // millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playOpensTheRecordingOfTheMessage() throws Exception {
        Device door = device("MSG-PLAY", "Porch");
        // Both time and ts are set, so the row shows the play button that the tap below needs.
        message(door, "MISSED CALL", "20240105060708", "20240105060708");
        open();
        awaitRows(1);

        row(0).findViewById(R.id.message_video_play).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CloudVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("MSG-PLAY", ((Device) intent.getSerializableExtra("DEVICE")).devCode);
        assertEquals("20240105060708", intent.getStringExtra("PUSHMESSAGE"));
        assertEquals(1, intent.getIntExtra("TYPE", -1));
        assertTrue(intent.getBooleanExtra("ISFROMMESSAGE", false));
    }

    @Test
    public void checkedRowsAreDeletedFromTheListAndTheDatabase() throws Exception {
        Device door = device("MSG-EDIT", "Yard");
        messages(door, 4);
        open();
        awaitRows(4);

        // Choose mode shows the check boxes that the rows' taps below toggle.
        tool(R.id.tool_choose);
        row(1).findViewById(R.id.message_check).performClick();
        // Checking rows 1 and 3 leaves the messages whose ts end in 00 and 02, which the database
        // and list checks below expect.
        row(3).findViewById(R.id.message_check).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Selected: 2",
                ((TextView) activity.findViewById(R.id.tool_delete_text)).getText().toString());
        tool(R.id.tool_delete_btn);
        awaitRows(2);

        List<PushMessage> stored = DatabaseManager.getInstance().loadPushMessages(0);
        assertEquals(2, stored.size());
        assertEquals("20240101120000", stored.get(0).pushTs);
        assertEquals("20240101120002", stored.get(1).pushTs);
        assertEquals("2024-01-01 12:00:02", text(row(1), R.id.message_date));
        // Once the delete finishes, choose mode has ended and the check boxes are hidden again.
        assertEquals(View.GONE, row(0).findViewById(R.id.message_check).getVisibility());
    }

    @Test
    public void selectAllChecksEveryRowAndDeletesThemAll() throws Exception {
        Device door = device("MSG-ALL", "Garage");
        messages(door, 3);
        open();
        awaitRows(3);

        tool(R.id.tool_choose);
        tool(R.id.tool_select_all);
        TextView label = activity.findViewById(R.id.tool_delete_text);
        // The label is the choose_count string followed by the number checked, here 3 after
        // select-all.
        CameraEvents.await(() -> label.getText().toString().equals(activity.getString(R.string.choose_count) + "3"));
        for (int i = 0; i < 3; i++) {
            assertTrue(((CheckBox) row(i).findViewById(R.id.message_check)).isChecked());
        }
        tool(R.id.tool_delete_btn);
        // Runs the delayed work the delete posted before the empty view is awaited.
        idleFor(500);
        View empty = activity.findViewById(R.id.message_no_data);
        CameraEvents.await(() -> empty.getVisibility() == View.VISIBLE);
        assertTrue(DatabaseManager.getInstance().loadPushMessages(0).isEmpty());
        // An emptied list leaves the page open instead of finishing the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theFooterSpinnerStopsOnceDeletingEveryMessageTakesItOffTheList() throws Exception {
        messages(device("MSG-FOOT", "Porch"), 2);
        open();
        awaitRows(2);

        tool(R.id.tool_choose);
        tool(R.id.tool_select_all);
        tool(R.id.tool_delete_btn);
        idleFor(500);
        View empty = activity.findViewById(R.id.message_no_data);
        CameraEvents.await(() -> empty.getVisibility() == View.VISIBLE);
        // A further second lets any leftover animation end, so the check below fails only if a
        // repeating task still runs.
        idleFor(1000);
        // Nothing is due within the spinner's 10 ms step.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 10);
    }

    @Test
    public void comingBackToThePageShowsTheMessagesSavedMeanwhile() throws Exception {
        Device door = device("MSG-BACK", "Side");
        messages(door, 2);
        open();
        awaitRows(2);

        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Switching to the home page and back makes the Messages page load again, which shows the
        // message saved while it was away.
        nav.getMenu().performIdentifierAction(R.id.nav_main, 0);
        ShadowLooper.idleMainLooper();
        message(door, "Online", "", "20230101000000");
        nav.getMenu().performIdentifierAction(R.id.nav_message, 0);
        ShadowLooper.idleMainLooper();
        awaitRows(3);
        // The new message has the earliest ts, so it is row 0 after the reload.
        assertEquals(activity.getString(R.string.push_type_0), text(row(0), R.id.message_type));
    }
}
