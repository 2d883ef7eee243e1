/*
 * Stored camera entity, managed by greenDAO, with settings fields and a to-many link to its push
 * messages. Two devices are equal when their devCode matches, and hashCode uses the same code, so
 * collections treat copies of one device as the same. getOrders, delete, refresh and update need a
 * session attached by __setDaoSession first; without one they throw DaoException. Messages are
 * looked up by devCode, not by id.
 */
package com.zenlavik.skycam.bean;

import com.zenlavik.skycam.greendao.gen.DaoSession;
import com.zenlavik.skycam.greendao.gen.DeviceDao;
import com.zenlavik.skycam.greendao.gen.PushMessageDao;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class Device implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed so it can be null; PushMessage.setDevice copies it into that message's devId.
     */
    public Long id;
    public String devCode;
    public String devNickName;
    public String macAddress;
    public String timeZone;
    public String softwareVersion;
    public int sdTotal;
    public int sdUsed;
    public int pir;
    public int scene;
    public int light;
    public int intercomVolume;
    public int ringVolume;
    public int devType;
    public boolean ledOn;
    public int recorderOn;
    public boolean dtimOn;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDevCode() {
        return devCode;
    }

    public void setDevCode(String devCode) {
        this.devCode = devCode;
    }

    public String getDevNickName() {
        return devNickName;
    }

    public void setDevNickName(String devNickName) {
        this.devNickName = devNickName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public int getSdTotal() {
        return sdTotal;
    }

    public void setSdTotal(int sdTotal) {
        this.sdTotal = sdTotal;
    }

    public int getSdUsed() {
        return sdUsed;
    }

    public void setSdUsed(int sdUsed) {
        this.sdUsed = sdUsed;
    }

    public int getPir() {
        return pir;
    }

    public void setPir(int pir) {
        this.pir = pir;
    }

    public int getIntercomVolume() {
        return intercomVolume;
    }

    public void setIntercomVolume(int intercomVolume) {
        this.intercomVolume = intercomVolume;
    }

    public int getRingVolume() {
        return ringVolume;
    }

    public void setRingVolume(int ringVolume) {
        this.ringVolume = ringVolume;
    }

    public int getLight() {
        return light;
    }

    public void setLight(int light) {
        this.light = light;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public int getRecorderOn() {
        return recorderOn;
    }

    public void setRecorderOn(int recorderOn) {
        this.recorderOn = recorderOn;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public boolean getLedOn() {
        return ledOn;
    }

    public void setLedOn(boolean ledOn) {
        this.ledOn = ledOn;
    }

    public boolean getDtimOn() {
        return dtimOn;
    }

    public void setDtimOn(boolean dtimOn) {
        this.dtimOn = dtimOn;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Device))
            return false;
        Device dev = (Device) o;
        // Only devCode decides equality, so two devices with different ids but the same code are
        // equal.
        return devCode.equals(dev.devCode);
    }

    @Override
    public int hashCode() {
        // A null code hashes to 0, which keeps hashCode consistent with equality by code.
        return devCode != null ? devCode.hashCode() : 0;
    }

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DeviceDao myDao;

    /**
     * Cached query result; null means not loaded yet or reset.
     */
    private List<PushMessage> orders;

    /**
     * To-many relationship, resolved on first access (and after reset).
     */
    public List<PushMessage> getOrders() {
        if (orders == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PushMessageDao targetDao = daoSession.getPushMessageDao();
            // The query runs outside the lock. If two threads race, the first list stored wins and
            // the other is discarded.
            List<PushMessage> ordersNew = targetDao._queryDevice_Orders(devCode);
            synchronized (this) {
                // Checked again under the lock so a list stored by another thread in the meantime
                // is kept.
                if (orders == null) {
                    orders = ordersNew;
                }
            }
        }
        return orders;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetOrders() {
        // Needed after this device's messages change in the database; otherwise getOrders keeps
        // returning the cached list.
        orders = null;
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
        // Passing null detaches the entity: both fields become null, and the DAO methods then
        // throw.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getDeviceDao() : null;
    }
}
