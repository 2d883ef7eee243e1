/*
 * Converts PushMessage objects to and from rows of PUSH_MESSAGE for greenDAO. bindValues writes an
 * entity into a statement, readEntity fills one from a cursor, and the key methods keep the
 * entity's id in step with the row id. All of them rely on one column order: the property with
 * ordinal i is bind index i + 1 and cursor column offset + i. The lazily built code query serves
 * the device-to-messages relation.
 */
package com.zenlavik.skycam.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlavik.skycam.bean.PushMessage;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Maps PushMessage to the PUSH_MESSAGE table: 6 columns, _id as the AUTOINCREMENT key. DEV_ID
 * holds the id of the message's device (to-one), DEV_CODE its code (Device's to-many orders).
 */
public class PushMessageDao extends AbstractDao<PushMessage, Long> {
    public static final String TABLENAME = "PUSH_MESSAGE";
    private DaoSession daoSession;
    /**
     * Built on first use and then reused, with its parameter replaced on every call.
     */
    private Query<PushMessage> device_OrdersQuery;

    /**
     * Ordinals follow the CREATE TABLE order and the PushMessage constructor's arguments.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property devId = new Property(1, Long.class, "devId", false, "DEV_ID");
        public final static Property devCode = new Property(2, String.class, "devCode", false, "DEV_CODE");
        public final static Property pushType = new Property(3, String.class, "pushType", false, "PUSH_TYPE");
        public final static Property pushTime = new Property(4, String.class, "pushTime", false, "PUSH_TIME");
        public final static Property pushTs = new Property(5, String.class, "pushTs", false, "PUSH_TS");
    }

    public PushMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists true, an existing table is left as it is instead of making the
        // statement fail.
        db.execSQL("CREATE TABLE " + constraint + "\"PUSH_MESSAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEV_ID\" INTEGER," + // 1: devId
                "\"DEV_CODE\" TEXT," + // 2: devCode
                "\"PUSH_TYPE\" TEXT," + // 3: pushType
                "\"PUSH_TIME\" TEXT," + // 4: pushTime
                "\"PUSH_TS\" TEXT);"); // 5: pushTs
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PushMessage entity) {
        // Statements are reused between entities. Clearing first makes every field skipped below
        // go in as NULL instead of the previous entity's value.
        stmt.clearBindings();
        // A null value is left unbound; a null id lets SQLite assign the next key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long devId = entity.getDevId();
        if (devId != null) {
            stmt.bindLong(2, devId);
        }

        String devCode = entity.getDevCode();
        if (devCode != null) {
            stmt.bindString(3, devCode);
        }

        String pushType = entity.getPushType();
        if (pushType != null) {
            stmt.bindString(4, pushType);
        }

        String pushTime = entity.getPushTime();
        if (pushTime != null) {
            stmt.bindString(5, pushTime);
        }

        String pushTs = entity.getPushTs();
        if (pushTs != null) {
            stmt.bindString(6, pushTs);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PushMessage entity) {
        // Binds exactly as the Database overload above does; the two must stay alike, because
        // either statement type may be the one that writes the row.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long devId = entity.getDevId();
        if (devId != null) {
            stmt.bindLong(2, devId);
        }

        String devCode = entity.getDevCode();
        if (devCode != null) {
            stmt.bindString(3, devCode);
        }

        String pushType = entity.getPushType();
        if (pushType != null) {
            stmt.bindString(4, pushType);
        }

        String pushTime = entity.getPushTime();
        if (pushTime != null) {
            stmt.bindString(5, pushTime);
        }

        String pushTs = entity.getPushTs();
        if (pushTs != null) {
            stmt.bindString(6, pushTs);
        }
    }

    @Override
    protected final void attachEntity(PushMessage entity) {
        super.attachEntity(entity);
        // Gives the entity its session so it can reach related rows through it.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 of the entity's block; offset lets that block sit after other
        // columns in a joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PushMessage readEntity(Cursor cursor, int offset) {
        PushMessage entity = new PushMessage();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * Column i is read at offset + i.
     */
    @Override
    public void readEntity(Cursor cursor, PushMessage entity, int offset) {
        // Every column is null-checked, so a NULL cell becomes a null field rather than 0.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDevId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDevCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPushType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPushTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPushTs(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(PushMessage entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY, SQLite's row id is the key. Writing it back lets the
        // entity be updated or deleted after the insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PushMessage entity) {
        // Accepts a null entity; hasKey below reads the id directly.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(PushMessage entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets update() write changed fields back to an existing row.
        return true;
    }

    /** The messages whose DEV_CODE is the given device code (Device's to-many orders). */
    public List<PushMessage> _queryDevice_Orders(String devCode) {
        // The lock covers only the one-time build, so two first callers cannot both build the
        // query.
        synchronized (this) {
            if (device_OrdersQuery == null) {
                QueryBuilder<PushMessage> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real code is set on each call.
                queryBuilder.where(Properties.devCode.eq(null));
                device_OrdersQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy, so setting the parameter does not
        // disturb a query on another thread.
        Query<PushMessage> query = device_OrdersQuery.forCurrentThread();
        query.setParameter(0, devCode);
        return query.list();
    }
}
