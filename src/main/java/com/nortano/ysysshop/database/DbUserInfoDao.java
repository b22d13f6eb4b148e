/*
 * Maps DbUserInfo objects to the DB_USER_INFO table for greenDAO, in the same way DbCashDao
 * handles DB_CASH. It issues the table DDL, binds id and user info into statements, reads rows
 * back into entities and stores the generated row id on insert. Column 0 is _id and column 1 is
 * USER_INFO, and the Property ordinals, the bind positions 1 and 2 and the cursor offsets all
 * follow that order. DaoMaster calls the static table methods, and DaoSession builds the instance
 * with a cloned config.
 */
package com.nortano.ysysshop.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DbUserInfoDao extends AbstractDao<DbUserInfo, Long> {


    public static final String TABLENAME = "DB_USER_INFO";

    /**
     * Properties of entity DbUserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key property sits at ordinal 0 on column _id; the second property's name is spelled
         * "userinfo" while its column is USER_INFO.
         */
        public final static Property idProperty = new Property(0, long.class, "id", true, "_id");
        public final static Property userInfoProperty = new Property(1, String.class, "userinfo", false, "USER_INFO");
    }

    public DbUserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    @Override
    public Long getKey(DbUserInfo entity) {
        // With a primitive long id, an unsaved entity gives key 0; null comes back only for a null
        // entity.
        return entity != null ? entity.getId() : null;
    }


    @Override
    protected final Long updateKeyAfterInsert(DbUserInfo entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DB_USER_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," + // 0: id
                "\"USER_INFO\" TEXT);"); // 1: userInfo
    }


    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_USER_INFO\"";
        db.execSQL(sql);
    }


    @Override
    protected final void bindValues(SQLiteStatement stmt, DbUserInfo dbUserInfo) {

        // Clearing bindings first keeps a null user info from inheriting the previous entity's
        // string in slot 2.
        stmt.clearBindings();
        stmt.bindLong(1, dbUserInfo.getId());
        String userInfo = dbUserInfo.getUserInfo();
        if (userInfo != null) {
            stmt.bindString(2, userInfo);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DbUserInfo dbUserInfo) {

        stmt.clearBindings();
        stmt.bindLong(1, dbUserInfo.getId());
        String userInfo = dbUserInfo.getUserInfo();
        if (userInfo != null) {
            stmt.bindString(2, userInfo);
        }
    }


    @Override
    public DbUserInfo readEntity(Cursor cursor, int offset) {
        // Reads columns offset and offset + 1; a NULL USER_INFO becomes a null field.
        return new DbUserInfo(
                cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1)
        );
    }


    @Override
    public void readEntity(Cursor cursor, DbUserInfo entity, int offset) {
        // Refreshes an existing object in place from the same two columns.
        entity.setId(cursor.getLong(offset + 0));
        entity.setUserInfo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    public boolean hasKey(DbUserInfo entity) {
        // Every call throws, so this DAO cannot serve any path that asks whether an entity has a
        // key.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO refresh existing entity objects from rows, as the in-place readEntity
        // does.
        return true;
    }
}
