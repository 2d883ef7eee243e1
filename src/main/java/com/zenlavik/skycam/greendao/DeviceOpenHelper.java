/*
 * Overrides greenDAO's development upgrade for the device database. Instead of dropping tables, on
 * a version increase it rebuilds DEVICE with the current column set and keeps the existing rows.
 * It first probes whether the old table has DEV_TYPE, then creates DEVICE2 and copies the rows
 * with fixed values in the added or reset columns. Finally it swaps DEVICE2 in under the old name
 * and recreates the unique DEV_CODE index. super.onUpgrade is not called, so no other table is
 * touched.
 */
package com.zenlavik.skycam.greendao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavik.skycam.greendao.gen.DaoMaster;
import com.zenlavik.skycam.utils.Logger;

import org.greenrobot.greendao.database.Database;

public class DeviceOpenHelper extends DaoMaster.DevOpenHelper {

    public DeviceOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Downgrades and equal versions leave the database as it is.
        if (newVersion > oldVersion) {
            Logger.log("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");

            boolean hasDevType = false;
            Cursor cursor = null;
            try {
                // LIMIT 0 returns no rows but still exposes the column names, so getColumnIndex
                // can test for DEV_TYPE; any error leaves hasDevType false.
                cursor = db.rawQuery("SELECT * FROM DEVICE LIMIT 0", null);
                if (cursor != null && cursor.getColumnIndex("DEV_TYPE") != -1) {
                    hasDevType = true;
                }
            } catch (Exception e) {
                Logger.log("greenDAO", "getColumnIndex : " + e.toString());
            } finally {
                // Closed in finally, so the cursor is released even when the probe throws.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            Logger.log("greenDAO", "hasDevType : " + (hasDevType ? "true" : "false"));

            db.execSQL("CREATE TABLE \"DEVICE2\" (" +
                    "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +   // 0: id
                    "\"DEV_CODE\" TEXT," +   // 1: devCode
                    "\"DEV_NICK_NAME\" TEXT," +   // 2: devNickName
                    "\"MAC_ADDRESS\" TEXT," +   // 3: macAddress
                    "\"TIME_ZONE\" TEXT," +   // 4: timeZone
                    "\"SOFTWARE_VERSION\" TEXT," +   // 5: softwareVersion
                    "\"SD_TOTAL\" INTEGER NOT NULL ," +   // 6: sdTotal
                    "\"SD_USED\" INTEGER NOT NULL ," +   // 7: sdUsed
                    "\"PIR\" INTEGER NOT NULL ," +   // 8: pir
                    "\"INTERCOM_VOLUME\" INTEGER NOT NULL ," +   // 9: intercomVolume
                    "\"RING_VOLUME\" INTEGER NOT NULL ," +   // 10: ringVolume
                    "\"LIGHT\" INTEGER NOT NULL ," +   // 11: light
                    "\"SCENE\" INTEGER NOT NULL ," +   // 12: scene
                    "\"RECORDER_ON\" INTEGER NOT NULL ," +   // 13: recorderOn
                    "\"LED_ON\" INTEGER NOT NULL ," +   // 14: ledOn
                    "\"DEV_TYPE\" INTEGER NOT NULL ," +   // 15: devType
                    "\"LOW_POWER\" INTEGER," +   // 16: lowPower, not in DeviceDao: nullable so its inserts pass
                    "\"UTN_OPEN\" INTEGER," +  // 17: utnOpen, likewise
                    "\"DTIM_ON\" INTEGER NOT NULL );"); // 18: dtimOn

            if (hasDevType) {
                try {
                    // Copies id, code, nickname, MAC address, software version, SD figures and
                    // DEV_TYPE. TIME_ZONE becomes an empty string. The other columns, from PIR to
                    // DTIM_ON in order and skipping DEV_TYPE, get the constants 2, 5, 5, 8, 1, 1,
                    // 1, 2, -1, 1.
                    String sql = "INSERT INTO DEVICE2 (_id, DEV_CODE, DEV_NICK_NAME, MAC_ADDRESS, TIME_ZONE , " +
                            "SOFTWARE_VERSION ,  SD_TOTAL, SD_USED, PIR , INTERCOM_VOLUME , " +
                            "RING_VOLUME , LIGHT , SCENE , RECORDER_ON, LED_ON , DEV_TYPE , LOW_POWER , UTN_OPEN , DTIM_ON) " +
                            "  SELECT _id, DEV_CODE, DEV_NICK_NAME, MAC_ADDRESS, \"\" , " +
                            "SOFTWARE_VERSION , SD_TOTAL, SD_USED, 2 , 5 , 5 , 8 , 1 , 1 , 1 , DEV_TYPE , 2 , -1 , 1 FROM DEVICE;";
                    db.execSQL(sql);
                } catch (Exception e) {
                    Logger.log("greenDAO", "execSQL : " + e.toString());
                    // If the typed copy fails, the copy is run again with DEV_TYPE set to 0.
                    copyDevicesWithoutType(db);
                }

            } else {
                copyDevicesWithoutType(db);
            }

            // Dropping DEVICE also drops its index, so the index is created again on the renamed
            // table.
            db.execSQL("DROP TABLE DEVICE");
            db.execSQL("ALTER TABLE DEVICE2 RENAME TO DEVICE");

            db.execSQL("CREATE UNIQUE INDEX IDX_DEVICE_DEV_CODE ON DEVICE (\"DEV_CODE\" ASC);");
        }
    }

    /**
     * Same copy as the typed path but with the constant 0 for DEV_TYPE. Used when the old table
     * lacks that column or the typed copy threw.
     */
    private void copyDevicesWithoutType(Database db) {
        String sql = "INSERT INTO DEVICE2 (_id, DEV_CODE, DEV_NICK_NAME, MAC_ADDRESS, TIME_ZONE , " +
                "SOFTWARE_VERSION ,  SD_TOTAL, SD_USED, PIR , INTERCOM_VOLUME , " +
                "RING_VOLUME , LIGHT , SCENE , RECORDER_ON, LED_ON , DEV_TYPE , LOW_POWER , UTN_OPEN , DTIM_ON) " +
                "  SELECT _id, DEV_CODE, DEV_NICK_NAME, MAC_ADDRESS, \"\" , " +
                "SOFTWARE_VERSION , SD_TOTAL, SD_USED, 2 , 5 , 5 , 8 , 1 , 1 , 1 , 0 , 2 , -1 , 1 FROM DEVICE;";
        db.execSQL(sql);
    }
}
