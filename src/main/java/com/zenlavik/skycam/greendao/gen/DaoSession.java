/*
 * Builds one DAO per table from the master's shared configurations and registers each under its
 * entity class. This lets the session's generic entity calls reach the right DAO.
 */
package com.zenlavik.skycam.greendao.gen;

import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.bean.PushMessage;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds one DAO per table, each with its own identity scope.
 */
public class DaoSession extends AbstractDaoSession {
    private final DeviceDao deviceDao;
    private final PushMessageDao pushMessageDao;

    @SuppressWarnings("unchecked")
    public DaoSession(Database db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Each config is cloned before its identity scope is set, so this session's cache stays
        // its own and the master's map is left unchanged.
        DaoConfig deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        deviceDaoConfig.initIdentityScope(type);
        DaoConfig pushMessageDaoConfig = daoConfigMap.get(PushMessageDao.class).clone();
        pushMessageDaoConfig.initIdentityScope(type);

        deviceDao = new DeviceDao(deviceDaoConfig, this);
        pushMessageDao = new PushMessageDao(pushMessageDaoConfig, this);
        // Maps the entity class to its DAO for session-level calls such as insert(entity).
        registerDao(Device.class, deviceDao);
        registerDao(PushMessage.class, pushMessageDao);
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

    public PushMessageDao getPushMessageDao() {
        return pushMessageDao;
    }
}
