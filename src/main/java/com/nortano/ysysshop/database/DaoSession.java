/*
 * Builds one session's pair of DAOs from the master's shared configs. Each config is cloned before
 * its identity scope is set, so separate sessions keep separate entity caches. Each DAO is then
 * registered under its entity class, so the inherited generic insert and load calls can find it.
 */
package com.nortano.ysysshop.database;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {


    private final DaoConfig cashConfig;
    private final DaoConfig userInfoConfig;


    private final DbCashDao cashDao;
    private final DbUserInfoDao userInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The map must hold both DAO classes, as DaoMaster's constructor registers them; a missing
        // key returns null and the clone call throws.
        cashConfig = daoConfigMap.get(DbCashDao.class).clone();
        cashConfig.initIdentityScope(type);
        userInfoConfig = daoConfigMap.get(DbUserInfoDao.class).clone();
        userInfoConfig.initIdentityScope(type);


        cashDao = new DbCashDao(cashConfig, this);
        userInfoDao = new DbUserInfoDao(userInfoConfig, this);


        registerDao(DbCash.class, cashDao);
        registerDao(DbUserInfo.class, userInfoDao);
    }


    public DbCashDao getDbCashDao() {
        return cashDao;
    }

    public DbUserInfoDao getDbUserInfoDao() {
        return userInfoDao;
    }
}
