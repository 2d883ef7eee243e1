/*
 * Stored push notification entity, managed by greenDAO. It holds the device id and code, the type
 * and time strings, and a delete-selection flag. The device link is resolved lazily by devId and
 * cached with the key it was loaded for, so a changed devId makes the next getDevice reload. DAO
 * operations need a session attached through __setDaoSession; otherwise they throw DaoException.
 */
package com.zenlavik.skycam.bean;

import com.zenlavik.skycam.greendao.gen.DaoSession;
import com.zenlavik.skycam.greendao.gen.DeviceDao;
import com.zenlavik.skycam.greendao.gen.PushMessageDao;

import java.io.Serializable;

import org.greenrobot.greendao.DaoException;

public class PushMessage implements Serializable {

    private static final long serialVersionUID = 2L;

    public PushMessage() {
    }

    /**
     * Takes every field except isDeleteCheck and the relation fields.
     */
    public PushMessage(Long id, Long devId, String devCode, String pushType, String pushTime,
            String pushTs) {
        this.id = id;
        this.devId = devId;
        this.devCode = devCode;
        this.pushType = pushType;
        this.pushTime = pushTime;
        this.pushTs = pushTs;
    }

    public Long id;

    public Long devId;
    public String devCode;
    public String pushType;
    public String pushTime;
    public String pushTs;

    /**
     * Not a constructor argument, so it starts false on each new object.
     */
    public boolean isDeleteCheck = false;

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDevId() {
        return this.devId;
    }

    public void setDevId(Long devId) {
        this.devId = devId;
    }

    public String getDevCode() {
        return this.devCode;
    }

    public void setDevCode(String devCode) {
        this.devCode = devCode;
    }

    public String getPushType() {
        return this.pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public String getPushTime() {
        return this.pushTime;
    }

    public void setPushTime(String pushTime) {
        this.pushTime = pushTime;
    }

    public String getPushTs() {
        return this.pushTs;
    }

    public void setPushTs(String pushTs) {
        this.pushTs = pushTs;
    }



    /** Key the device was last resolved for. */
    private transient Long device__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PushMessageDao myDao;

    public Device device;

    /**
     * To-one relationship, resolved on first access.
     */
    public Device getDevice() {
        Long __key = this.devId;
        // Reloads when nothing has been resolved yet or devId has changed. For example, after
        // device 5 is resolved, setting devId to 7 makes the next call load device 7.
        if (device__resolvedKey == null || !device__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException(
                        "Entity is detached from DAO context");
            }
            DeviceDao targetDao = daoSession.getDeviceDao();
            Device deviceNew = (Device) targetDao.load(__key);
            // The device and its resolved key are written together under the lock.
            synchronized (this) {
                device = deviceNew;
                device__resolvedKey = __key;
            }
        }
        return device;
    }

    public void setDevice(Device device) {
        synchronized (this) {
            this.device = device;
            // Marking the key resolved lets getDevice return this device without a query when its
            // id is not null. With a null id the key stays null, so the next getDevice queries
            // again.
            devId = device == null ? null : device.getId();
            device__resolvedKey = devId;
        }
    }

    /**
     * Entity must be attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Entity must be attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Entity must be attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Attaches the entity to a DAO session. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Null detaches both fields, and the DAO methods then throw.
        myDao = daoSession != null ? daoSession.getPushMessageDao() : null;
    }

}
