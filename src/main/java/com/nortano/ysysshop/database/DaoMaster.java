/*
 * Sets up the greenDAO schema for the two entity tables, DB_CASH and DB_USER_INFO, and hands out
 * sessions over them. The constructor registers each DAO class so its config lands in the
 * inherited daoConfigMap, which newSession later gives to each DaoSession to copy. createAllTables
 * and dropAllTables run each DAO's static DDL in the same order. The open helpers tie these to the
 * database lifecycle: onCreate builds the tables in a new file, and OpenHelper's onUpgrade drops
 * every table and builds them again, so raising the version discards all stored rows.
 */
package com.nortano.ysysshop.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {

    /**
     * Passed both to the master and to the open helper; raising it sends an existing database
     * through onUpgrade, which here empties both tables.
     */
    private static final int SCHEMA_VERSION = 1;

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DbCashDao.class);
        registerDaoClass(DbUserInfoDao.class);
    }


    public static void createAllTables(Database db, boolean ifNotExists) {
        DbCashDao.createTable(db, ifNotExists);
        DbUserInfoDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        DbCashDao.dropTable(db, ifExists);
        DbUserInfoDao.dropTable(db, ifExists);
    }


    public static abstract class BaseOpenHelper extends DatabaseOpenHelper {

        public BaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }


        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is enough because this runs either on a new file or, from onUpgrade, right
            // after every table was dropped.
            createAllTables(db, false);
        }
    }


    public static class OpenHelper extends BaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS keeps the drop from failing when a table is absent; onCreate then rebuilds
            // both tables empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }
    }

    public DaoSession newSession() {
        // Session identity scope: within one session, loading the same row twice yields the same
        // cached object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
