/*
 * Ties the schema version to table creation and hands out sessions. The constructor registers both
 * DAO classes, which fills the daoConfigMap that every newSession copies from. DevOpenHelper opens
 * the database at that version and creates both tables when the database is new.
 */
package com.zenlavik.skycam.greendao.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the schema: the DEVICE and PUSH_MESSAGE tables at SCHEMA_VERSION, which stands above
 * the two older DEVICE layouts (without and with DEV_TYPE) that DeviceOpenHelper carries over.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the base master and to the open helper; raising it is what sends an existing
     * database through onUpgrade.
     */
    public static final int SCHEMA_VERSION = 3;

    /** Creates the tables and their indexes. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        DeviceDao.createTable(db, ifNotExists);
        PushMessageDao.createTable(db, ifNotExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the platform database in greenDAO's Database interface, so both constructors share
        // one path.
        this(new StandardDatabase(db));
    }

    @SuppressWarnings("unchecked")
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // DeviceDao extends the raw AbstractDao, hence the raw class.
        registerDaoClass((Class) DeviceDao.class);
        registerDaoClass(PushMessageDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The default scope is Session, so within one session a row is loaded as one shared
        // object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates all tables on a new database. Upgrades are left to the subclass.
     */
    public static class DevOpenHelper extends DatabaseOpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Passing false omits IF NOT EXISTS; onCreate runs only for a newly created database,
            // where neither table exists yet.
            createAllTables(db, false);
        }
    }
}
