/*
 * Gives the app one shared greenDAO session over the "DEVICE" database, opened through
 * DeviceOpenHelper on first use, and wraps the device and push-message queries on it. Before
 * saving, it looks up an existing row by its natural key and reuses that row's id, so
 * insertOrReplace overwrites the row. Device and message list reads detach cached entities first,
 * so results are built fresh from the database.
 */
package com.zenlavik.skycam.greendao;

import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.bean.PushMessage;
import com.zenlavik.skycam.greendao.gen.DaoMaster;
import com.zenlavik.skycam.greendao.gen.DaoSession;
import com.zenlavik.skycam.greendao.gen.DeviceDao;
import com.zenlavik.skycam.greendao.gen.PushMessageDao;
import com.zenlavik.skycam.utils.AppContext;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class DatabaseManager {
    /**
     * volatile, so the double-checked getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile DatabaseManager instance;
    private DaoSession daoSession;

    private DatabaseManager() {
        if (daoSession == null) {
            DeviceOpenHelper helper = new DeviceOpenHelper(AppContext.getContext(), "DEVICE", null);
            DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
            daoSession = daoMaster.newSession();
        }
    }

    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    // SQL and bound-value logging is switched on once, just before the first
                    // instance is built.
                    QueryBuilder.LOG_SQL = true;
                    QueryBuilder.LOG_VALUES = true;
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    public List<Device> getDevices() {
        // Clearing the identity scope makes the query build new Device objects from the rows
        // instead of returning cached ones.
        daoSession.getDeviceDao().detachAll();
        QueryBuilder<Device> builder = daoSession.getDeviceDao().queryBuilder();
        return builder.orderAsc(DeviceDao.Properties.id).build().forCurrentThread().list();
    }

    public void saveDevice(Device device) {
        // Reusing the stored id for the same devCode keeps _id stable across replaces, so
        // PUSH_MESSAGE rows that refer to it by DEV_ID stay linked.
        Device deviceToUpdate = findDevice(device.devCode);
        if (deviceToUpdate != null)
            device.setId(deviceToUpdate.id);
        daoSession.getDeviceDao().insertOrReplace(device);

        getDevices().add(device);
    }

    /**
     * 通过设备码查找，如果没有找到，则返回null
     */
    public Device findDevice(String devCode) {
        QueryBuilder<Device> builder = daoSession.getDeviceDao().queryBuilder();
        builder.where(DeviceDao.Properties.devCode.eq(devCode));
        // unique() returns null when nothing matches and throws if several rows match; the unique
        // DEV_CODE index keeps this to at most one.
        return builder.orderAsc(DeviceDao.Properties.devCode).build().forCurrentThread().unique();
    }

    public void deleteDevice(Device device) {
        // The device's push messages are removed by its id first, then the device row itself.
        String sql = "DELETE FROM PUSH_MESSAGE WHERE DEV_ID = " + device.id;
        daoSession.getPushMessageDao().getDatabase().execSQL(sql);

        daoSession.getDeviceDao().delete(device);

        getDevices().remove(device);
    }

    public List<PushMessage> loadPushMessages(int page) {
        daoSession.getPushMessageDao().detachAll();
        QueryBuilder<PushMessage> builder = daoSession.getPushMessageDao().queryBuilder();
        // The join on devId drops messages whose device row no longer exists.
        builder.join(PushMessageDao.Properties.devId, Device.class);
        // Pages are zero-based with 25 rows each, oldest pushTs first; page 2 gives offset 50,
        // which is rows 51 to 75.
        return builder.offset(page * 25).limit(25).orderAsc(PushMessageDao.Properties.pushTs).build().forCurrentThread().list();
    }

    public void savePushMessage(PushMessage message) {
        PushMessage messageToUpdate = findPushMessage(message);
        if (messageToUpdate != null)
            message.setId(messageToUpdate.id);
        daoSession.getPushMessageDao().insertOrReplace(message);
    }

    public PushMessage findPushMessage(PushMessage pushMessage) {
        QueryBuilder<PushMessage> builder = daoSession.getPushMessageDao().queryBuilder();
        // Successive where calls are ANDed, so a match needs equal pushTs, pushType and devCode.
        builder.where(PushMessageDao.Properties.pushTs.eq(pushMessage.pushTs))
                .where(builder.and(PushMessageDao.Properties.pushType.eq(pushMessage.pushType),
                        PushMessageDao.Properties.devCode.eq(pushMessage.devCode)));
        return builder.orderAsc(PushMessageDao.Properties.id).build().forCurrentThread().unique();
    }

    public void deletePushMessage(PushMessage message) {
        daoSession.getPushMessageDao().delete(message);
    }
}
