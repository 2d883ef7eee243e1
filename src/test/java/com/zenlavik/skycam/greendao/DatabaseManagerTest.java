/*
 * Checks how DatabaseManager stores devices and push messages, using Robolectric's SQLite. A
 * device code is unique, so saving it again updates that row. Deleting a device also deletes its
 * messages. Messages come back in pages of 25 in pushTs order. Database files written at schema
 * version 1 or 2 keep their devices when the manager opens them. Each helper saves through the
 * singleton and returns the same object, and later asserts compare that object's id with the
 * stored rows.
 */
package com.zenlavik.skycam.greendao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.bean.PushMessage;
import com.zenlavik.skycam.AppStart;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @After
    public void tearDown() throws Exception {
        // Runs after every test. The upgrade test also calls it between closing its hand-built
        // database and reopening that file through DatabaseManager.getInstance().
        AppStart.forget();
    }

    /**
     * Builds a device from a code, a nickname and a type and saves it straight away. Saving a code
     * that is already stored changes that row instead of adding one, as the first test shows.
     */
    private static Device device(String code, String name, int type) {
        Device device = new Device();
        device.devCode = code;
        device.devNickName = name;
        device.devType = type;
        DatabaseManager.getInstance().saveDevice(device);
        return device;
    }

    private static PushMessage message(Device device, String type, String time, String ts) {
        // The first argument is left null. The rest are the device's id and code, the message
        // type, the pushTime text and the pushTs key. A message with the same device, type and
        // pushTs as a stored one replaces it.
        PushMessage message = new PushMessage(null, device.id, device.devCode, type, time, ts);
        DatabaseManager.getInstance().savePushMessage(message);
        return message;
    }

    @Test
    public void savingADeviceCodeAgainUpdatesItsRow() {
        // front keeps the object from the first save, so its id can be compared with the row found
        // after the third save.
        Device front = device("AAA-1", "front", 1);
        device("BBB-2", "back", 2);
        // Same code as front with a new nickname and type: no third row is added, and the first
        // row changes.
        device("AAA-1", "porch", 3);

        DatabaseManager manager = DatabaseManager.getInstance();
        List<Device> devices = manager.getDevices();
        // Two rows, with AAA-1 still first, so the update did not move it behind BBB-2.
        assertEquals(2, devices.size());
        assertEquals("AAA-1", devices.get(0).devCode);
        assertEquals("porch", devices.get(0).devNickName);
        assertEquals(front.id, manager.findDevice("AAA-1").id);
        assertEquals(3, manager.findDevice("AAA-1").devType);
        // An unknown code gives null, not an empty device.
        assertNull(manager.findDevice("CCC-3"));
    }

    @Test
    public void deletingADeviceDeletesItsMessages() {
        Device front = device("AAA-1", "front", 1);
        Device back = device("BBB-2", "back", 2);
        message(front, "ring", "", "20240101100000");
        message(back, "ring", "", "20240101100001");

        DatabaseManager manager = DatabaseManager.getInstance();
        // Deleting front also removes its one message, so page 0 then holds only back's message.
        manager.deleteDevice(front);
        assertEquals(1, manager.getDevices().size());
        assertNull(manager.findDevice("AAA-1"));
        List<PushMessage> left = manager.loadPushMessages(0);
        assertEquals(1, left.size());
        assertEquals("BBB-2", left.get(0).devCode);
    }

    @Test
    public void messagesArePagedInPushTimeOrderWithTheirDevices() {
        Device front = device("AAA-1", "front", 1);
        Device back = device("BBB-2", "back", 2);
        // Thirty messages are saved newest first, with ts ending 29 down to 00. Even endings go to
        // front and odd endings to back. The reverse order shows that pages are sorted by pushTs,
        // not by insert order.
        for (int i = 29; i >= 0; i--) {
            message(i % 2 == 0 ? front : back, "ring", "", String.format("202401011000%02d", i));
        }
        // The same time and type on another device is a message of its own.
        message(front, "motion", "", "20240101100030");
        message(back, "motion", "", "20240101100030");
        // The same time, type and device updates the stored message.
        PushMessage again = message(front, "motion", "rec1", "20240101100030");

        DatabaseManager manager = DatabaseManager.getInstance();
        List<PushMessage> first = manager.loadPushMessages(0);
        // Thirty messages plus two distinct ones at the later time make 32 rows, because the third
        // save at that time only updates. Page 0 holds the first 25 of them in pushTs order.
        assertEquals(25, first.size());
        for (int i = 0; i < 25; i++) {
            PushMessage listed = first.get(i);
            // Row i has a ts ending in i. getDevice() returns the owning device, so the nicknames
            // alternate front, back, front.
            assertEquals(String.format("202401011000%02d", i), listed.pushTs);
            assertEquals(i % 2 == 0 ? "front" : "back", listed.getDevice().devNickName);
        }
        List<PushMessage> second = manager.loadPushMessages(1);
        // Page 1 holds the rest, 32 minus 25 = 7: ts endings 25 to 29 plus the two motion
        // messages.
        assertEquals(7, second.size());
        // Looking up the last saved message returns the stored row, whose pushTime shows that the
        // third save overwrote the empty value.
        assertEquals("rec1", manager.findPushMessage(again).pushTime);

        // Deleting one row of page 1 leaves 6 there.
        manager.deletePushMessage(second.get(0));
        assertEquals(6, manager.loadPushMessages(1).size());
    }

    @Test
    public void olderDatabasesKeepTheirDevicesOnUpgrade() throws Exception {
        // Round 1 builds the table without DEV_TYPE and round 2 with it, so the manager opens both
        // older layouts.
        for (int version = 1; version <= 2; version++) {
            boolean withType = version == 2;
            Application app = RuntimeEnvironment.getApplication();
            // Removes the file left by the last round or test, so only the hand-built table below
            // exists.
            app.deleteDatabase("DEVICE");
            SQLiteDatabase old = app.openOrCreateDatabase("DEVICE", 0, null);
            // SD_TOTAL and SD_USED are NOT NULL, so the insert below must give them values.
            old.execSQL("CREATE TABLE DEVICE (_id INTEGER PRIMARY KEY AUTOINCREMENT, DEV_CODE TEXT,"
                    + " DEV_NICK_NAME TEXT, MAC_ADDRESS TEXT, SOFTWARE_VERSION TEXT,"
                    + " SD_TOTAL INTEGER NOT NULL, SD_USED INTEGER NOT NULL"
                    + (withType ? ", DEV_TYPE INTEGER NOT NULL)" : ")"));
            // Bind arguments fill the placeholders: four values, or five when DEV_TYPE exists. The
            // fifth value, 4, checks that the type survives.
            old.execSQL("INSERT INTO DEVICE (DEV_CODE, DEV_NICK_NAME, SD_TOTAL, SD_USED"
                    + (withType ? ", DEV_TYPE) VALUES (?, ?, ?, ?, ?)" : ") VALUES (?, ?, ?, ?)"),
                    withType ? new Object[] {"AAA-1", "front", 0, 0, 4} : new Object[] {"AAA-1", "front", 0, 0});
            // Stamps the file's user_version as 1 or 2, so the manager opens it as a database of
            // that version.
            old.setVersion(version);
            old.close();
            // Closed and forgotten before getInstance, so the next manager starts from the file
            // just written.
            AppStart.forget();

            List<Device> devices = DatabaseManager.getInstance().getDevices();
            assertEquals(1, devices.size());
            assertEquals("AAA-1", devices.get(0).devCode);
            assertEquals("front", devices.get(0).devNickName);
            // A version 1 row had no type column and comes back as 0; the version 2 row keeps its
            // 4.
            assertEquals(withType ? 4 : 0, devices.get(0).devType);
            // The upgraded table takes new and updated devices.
            device("AAA-1", "porch", 1);
            device("BBB-2", "back", 2);
            assertEquals(2, DatabaseManager.getInstance().getDevices().size());
            assertEquals("porch", DatabaseManager.getInstance().findDevice("AAA-1").devNickName);
        }
    }
}
