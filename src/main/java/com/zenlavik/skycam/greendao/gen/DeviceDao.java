/*
 * Maps Device objects to rows of the DEVICE table for greenDAO. Each property ordinal from 0 to 16
 * gives both the cursor offset used when reading (offset + ordinal) and the statement position
 * used when binding (ordinal + 1), so the property list, fillDevice and the bind helpers must stay
 * in the same order. The untyped AbstractDao overrides cast to Device and hand off to typed
 * helpers. Inserts leave a null id unbound so SQLite assigns it, and assignKey then writes the new
 * row id back into the entity.
 */
package com.zenlavik.skycam.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlavik.skycam.bean.Device;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DeviceDao extends AbstractDao {
    public static final String TABLENAME = "DEVICE";
    /**
     * Given to each entity that passes through attachDaoSession, so Device objects can reach the
     * session.
     */
    private DaoSession daoSession;

    /**
     * Column metadata used to build queries; the fourth argument marks id as the primary key,
     * stored in "_id".
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property devCode = new Property(1, String.class, "devCode", false, "DEV_CODE");
        public final static Property devNickName = new Property(2, String.class, "devNickName", false, "DEV_NICK_NAME");
        public final static Property macAddress = new Property(3, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property timeZone = new Property(4, String.class, "timeZone", false, "TIME_ZONE");
        public final static Property softwareVersion = new Property(5, String.class, "softwareVersion", false, "SOFTWARE_VERSION");
        public final static Property sdTotal = new Property(6, int.class, "sdTotal", false, "SD_TOTAL");
        public final static Property sdUsed = new Property(7, int.class, "sdUsed", false, "SD_USED");
        public final static Property pir = new Property(8, int.class, "pir", false, "PIR");
        public final static Property intercomVolume = new Property(9, int.class, "intercomVolume", false, "INTERCOM_VOLUME");
        public final static Property ringVolume = new Property(10, int.class, "ringVolume", false, "RING_VOLUME");
        public final static Property light = new Property(11, int.class, "light", false, "LIGHT");
        public final static Property scene = new Property(12, int.class, "scene", false, "SCENE");
        public final static Property recorderOn = new Property(13, int.class, "recorderOn", false, "RECORDER_ON");
        /**
         * devType is ordinal 14 and ledOn is 15, so they bind at positions 15 and 16 and are read
         * at offsets 14 and 15.
         */
        public final static Property devType = new Property(14, int.class, "devType", false, "DEV_TYPE");
        public final static Property ledOn = new Property(15, boolean.class, "ledOn", false, "LED_ON");
        /**
         * dtimOn is the last property, so a row spans offset to offset + 16 when read and
         * positions 1 to 17 when bound.
         */
        public final static Property dtimOn = new Property(16, boolean.class, "dtimOn", false, "DTIM_ON");
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        // Called by greenDAO after an insert, with the row id SQLite assigned.
        return assignKey((Device) entity, rowId);
    }

    @Override
    public void readEntity(Cursor cursor, Object entity, int offset) {
        fillDevice(cursor, (Device) entity, offset);
    }

    /**
     * There are two binding paths, the platform SQLiteStatement and greenDAO's DatabaseStatement;
     * both helpers write the same values to the same positions.
     */
    @Override
    protected void bindValues(SQLiteStatement statement, Object entity) {
        bindDeviceStatement(statement, (Device) entity);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Object entity) {
        bindDevice(stmt, (Device) entity);
    }

    @Override
    public boolean hasKey(Object entity) {
        // The cast makes the typed hasKey(Device) overload the more specific match, so this
        // resolves to it rather than recursing.
        return hasKey((Device) entity);
    }

    @Override
    public Object getKey(Object entity) {
        return getDeviceKey((Device) entity);
    }

    @Override
    protected void attachEntity(Object entity) {
        attachDaoSession((Device) entity);
    }

    @Override
    public Object readEntity(Cursor cursor, int offset) {
        return createDevice(cursor, offset);
    }

    public DeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * ifNotExists adds IF NOT EXISTS to both statements, so a repeated call creates nothing
     * instead of failing. The unique DEV_CODE index makes a second row with the same code
     * conflict, and insertOrReplace then replaces the existing row.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEV_CODE\" TEXT," +
                "\"DEV_NICK_NAME\" TEXT," +
                "\"MAC_ADDRESS\" TEXT," +
                "\"TIME_ZONE\" TEXT," +
                "\"SOFTWARE_VERSION\" TEXT," +
                "\"SD_TOTAL\" INTEGER NOT NULL ," + // 6: sdTotal
                "\"SD_USED\" INTEGER NOT NULL ," + // 7: sdUsed
                "\"PIR\" INTEGER NOT NULL ," + // 8: pir
                "\"INTERCOM_VOLUME\" INTEGER NOT NULL ," + // 9: intercomVolume
                "\"RING_VOLUME\" INTEGER NOT NULL ," + // 10: ringVolume
                "\"LIGHT\" INTEGER NOT NULL ," + // 11: light
                "\"SCENE\" INTEGER NOT NULL ," + // 12: scene
                "\"RECORDER_ON\" INTEGER NOT NULL ," + // 13: recorderOn
                "\"DEV_TYPE\" INTEGER NOT NULL ," + // 14: devType
                "\"LED_ON\" INTEGER NOT NULL ," + // 15: ledOn
                "\"DTIM_ON\" INTEGER NOT NULL );"); // 16: dtimOn
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_DEVICE_DEV_CODE ON \"DEVICE\"" +
                " (\"DEV_CODE\" ASC);");
    }

    protected final void bindDevice(DatabaseStatement stmt, Device entity) {
        // Bindings are cleared first because the statement is reused. A null field is then left
        // unbound, which SQLite reads as NULL, instead of keeping the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // A null id stays NULL, so the AUTOINCREMENT key receives a new value on insert.
            stmt.bindLong(1, id);
        }

        String devCode = entity.getDevCode();
        if (devCode != null) {
            stmt.bindString(2, devCode);
        }

        String devNickName = entity.getDevNickName();
        if (devNickName != null) {
            stmt.bindString(3, devNickName);
        }

        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(4, macAddress);
        }

        String timeZone = entity.getTimeZone();
        if (timeZone != null) {
            stmt.bindString(5, timeZone);
        }

        String softwareVersion = entity.getSoftwareVersion();
        if (softwareVersion != null) {
            stmt.bindString(6, softwareVersion);
        }
        // Primitive int fields are bound unconditionally; they map to NOT NULL columns.
        stmt.bindLong(7, entity.getSdTotal());
        stmt.bindLong(8, entity.getSdUsed());
        stmt.bindLong(9, entity.getPir());
        stmt.bindLong(10, entity.getIntercomVolume());
        stmt.bindLong(11, entity.getRingVolume());
        stmt.bindLong(12, entity.getLight());
        stmt.bindLong(13, entity.getScene());
        stmt.bindLong(14, entity.getRecorderOn());
        stmt.bindLong(15, entity.getDevType());
        // Booleans are stored as 1 or 0.
        stmt.bindLong(16, entity.getLedOn() ? 1l : 0l);
        stmt.bindLong(17, entity.getDtimOn() ? 1l : 0l);
    }

    /**
     * Holds the same bindings as bindDevice, for the SQLiteStatement path; a change to one must
     * also be made in the other.
     */
    protected final void bindDeviceStatement(SQLiteStatement stmt, Device entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String devCode = entity.getDevCode();
        if (devCode != null) {
            stmt.bindString(2, devCode);
        }

        String devNickName = entity.getDevNickName();
        if (devNickName != null) {
            stmt.bindString(3, devNickName);
        }

        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(4, macAddress);
        }

        String timeZone = entity.getTimeZone();
        if (timeZone != null) {
            stmt.bindString(5, timeZone);
        }

        String softwareVersion = entity.getSoftwareVersion();
        if (softwareVersion != null) {
            stmt.bindString(6, softwareVersion);
        }
        stmt.bindLong(7, entity.getSdTotal());
        stmt.bindLong(8, entity.getSdUsed());
        stmt.bindLong(9, entity.getPir());
        stmt.bindLong(10, entity.getIntercomVolume());
        stmt.bindLong(11, entity.getRingVolume());
        stmt.bindLong(12, entity.getLight());
        stmt.bindLong(13, entity.getScene());
        stmt.bindLong(14, entity.getRecorderOn());
        stmt.bindLong(15, entity.getDevType());
        stmt.bindLong(16, entity.getLedOn() ? 1l : 0l);
        stmt.bindLong(17, entity.getDtimOn() ? 1l : 0l);
    }

    protected final void attachDaoSession(Device entity) {
        super.attachEntity(entity);
        // Lets the attached entity reach the DAO session after the base hook has run.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row, read as null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    public Device createDevice(Cursor cursor, int offset) {
        Device entity = new Device();
        fillDevice(cursor, entity, offset);
        return entity;
    }

    public void fillDevice(Cursor cursor, Device entity, int offset) {
        // The id and the text columns turn NULL into null; the int columns are read with getInt
        // directly, since their table columns are NOT NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDevCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDevNickName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMacAddress(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTimeZone(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSoftwareVersion(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSdTotal(cursor.getInt(offset + 6));
        entity.setSdUsed(cursor.getInt(offset + 7));
        entity.setPir(cursor.getInt(offset + 8));
        entity.setIntercomVolume(cursor.getInt(offset + 9));
        entity.setRingVolume(cursor.getInt(offset + 10));
        entity.setLight(cursor.getInt(offset + 11));
        entity.setScene(cursor.getInt(offset + 12));
        entity.setRecorderOn(cursor.getInt(offset + 13));
        entity.setDevType(cursor.getInt(offset + 14));
        // Any non-zero stored value reads as true, so 1 gives true and 0 gives false.
        entity.setLedOn(cursor.getShort(offset + 15) != 0);
        entity.setDtimOn(cursor.getShort(offset + 16) != 0);
    }

    protected final Long assignKey(Device entity, long inserted) {
        // Writes the row id from the insert into the entity and returns it as the key.
        entity.setId(inserted);
        return inserted;
    }

    public Long getDeviceKey(Device entity) {
        // A null entity gives a null key rather than a dereference.
        return entity != null ? entity.getId() : null;
    }

    public boolean hasKey(Device entity) {
        // An entity with a null id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
