package com.zenlavik.skycam.greendao;

import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.bean.PushMessage;
import com.zenlavik.skycam.greendao.gen.DaoMaster;
import com.zenlavik.skycam.greendao.gen.DaoSession;
import com.zenlavik.skycam.greendao.gen.DeviceDao;
import com.zenlavik.skycam.greendao.gen.PushMessageDao;
import com.zenlavik.skycam.utils.AppContext;

import java.util.List;

import org.greenrobot.a.d.f;
import org.greenrobot.a.d.h;

/**
 * Process-wide singleton holding one DaoSession over the database named "DEVICE".
 */
public class DatabaseManager {
    private static volatile DatabaseManager instance;
    private DaoSession daoSession;

    private DatabaseManager() {
        if (daoSession == null) {
            // The database is opened through DeviceOpenHelper so that its upgrade path runs when
            // the schema version rises.
            DeviceOpenHelper helper = new DeviceOpenHelper(AppContext.getContext(), "DEVICE", null);
            DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
            daoSession = daoMaster.newSession();
        }
    }

    /**
     * Double-checked locking. The volatile field means other threads never see a half-built
     * instance.
     */
    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    f.a = true;
                    f.b = true;
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    public List<Device> getDevices() {
        daoSession.getDeviceDao().f();
        f<Device> builder = daoSession.getDeviceDao().g();
        return builder.a(DeviceDao.Properties.id).a().b().c();
    }

    public void saveDevice(Device device) {
        // A device code that is already stored lends its row id, so the existing row keeps its
        // key. This matters because DEV_CODE carries a unique index.
        Device deviceToUpdate = findDevice(device.devCode);
        if (deviceToUpdate != null)
            device.setId(deviceToUpdate.id);
        daoSession.getDeviceDao().f(device);

        getDevices().add(device);
    }

    /**
     * 通过设备码查找，如果没有找到，则返回null
     */
    public Device findDevice(String devCode) {
        f<Device> builder = daoSession.getDeviceDao().g();
        builder.a(DeviceDao.Properties.devCode.a(devCode), new h[0]);
        return builder.a(DeviceDao.Properties.devCode).a().d();
    }

    public void deleteDevice(Device device) {
        // Push messages for the device are deleted before the device row itself.
        String sql = "DELETE FROM PUSH_MESSAGE WHERE DEV_ID = " + device.id;
        daoSession.getPushMessageDao().i().a(sql);

        daoSession.getDeviceDao().g(device);

        getDevices().remove(device);
    }

    public List<PushMessage> loadPushMessages(int page) {
        daoSession.getPushMessageDao().f();
        f<PushMessage> builder = daoSession.getPushMessageDao().g();
        builder.a(PushMessageDao.Properties.devId, Device.class);
        // Pages hold 25 rows each. Page 0 starts at row 0, and page 2 starts at row 50.
        return builder.b(page * 25).a(25).a(PushMessageDao.Properties.pushTs).a().b().c();
    }

    public void savePushMessage(PushMessage message) {
        // A stored message with the same pushTs, pushType and devCode lends its id, so the write
        // keeps that row's key.
        PushMessage messageToUpdate = findPushMessage(message);
        if (messageToUpdate != null)
            message.setId(messageToUpdate.id);
        daoSession.getPushMessageDao().f(message);
    }

    public PushMessage findPushMessage(PushMessage pushMessage) {
        f<PushMessage> builder = daoSession.getPushMessageDao().g();
        builder.a(PushMessageDao.Properties.pushTs.a(pushMessage.pushTs), new h[0])
                .a(PushMessageDao.Properties.pushType.a(pushMessage.pushType),
                        PushMessageDao.Properties.devCode.a(pushMessage.devCode), new h[0]);
        return builder.a(PushMessageDao.Properties.id).a().d();
    }

    public void deletePushMessage(PushMessage message) {
        daoSession.getPushMessageDao().g(message);
    }
}
