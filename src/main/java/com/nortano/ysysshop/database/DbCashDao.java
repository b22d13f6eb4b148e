/*
 * Maps DbCash objects to the DB_CASH table for greenDAO: it creates and drops the table, binds an
 * entity's fields into statements, builds entities from cursor rows and writes the new row id back
 * after insert. Column order is fixed throughout. Index 0 is _id and index 1 is CASH_MESSAGE,
 * matching the Property ordinals, the bind positions 1 and 2 and the cursor offsets. DaoMaster
 * calls the static table methods, and DaoSession builds the instance from a cloned config.
 */
package com.nortano.ysysshop.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DbCashDao extends AbstractDao<DbCash, Long> {

    public static final String TABLENAME = "DB_CASH";

    /**
     * Properties of entity DbCash.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the primary-key flag mark _id as the key column; the column names here
         * must match the CREATE TABLE text below.
         */
        public final static Property idProperty = new Property(0, long.class, "id", true, "_id");
        public final static Property cashMessageProperty = new Property(1, String.class, "cashMessage", false, "CASH_MESSAGE");
    }

    public DbCashDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }


    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    @Override
    public Long getKey(DbCash entity) {
        // Because id is a primitive long, a new entity reports key 0 rather than null; only a null
        // entity yields null.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected final Long updateKeyAfterInsert(DbCash entity, long rowId) {
        // Writes SQLite's new rowid into the entity so later updates and deletes address the
        // inserted row.
        entity.setId(rowId);
        return rowId;
    }


    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DB_CASH\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," + // 0: id
                "\"CASH_MESSAGE\" TEXT);"); // 1: cashMessage
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_CASH\"";
        db.execSQL(sql);
    }


    @Override
    protected final void bindValues(SQLiteStatement stmt, DbCash entity) {
        // Clearing first means a null message leaves slot 2 as SQL NULL instead of a value still
        // bound from the previous entity.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        String cashMessage = entity.getCashMessage();
        if (cashMessage != null) {
            stmt.bindString(2, cashMessage);
        }

    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DbCash entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        String cashMessage = entity.getCashMessage();
        if (cashMessage != null) {
            stmt.bindString(2, cashMessage);
        }
    }


    /**
     * @param offset 该游标，表要从第几列开始取数据。
     */
    @Override
    public DbCash readEntity(Cursor cursor, int offset) {
        // The isNull check turns a NULL CASH_MESSAGE into a null field, since getString alone
        // would not tell an absent value apart.
        return new DbCash(
                cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1)
        );
    }


    @Override
    public void readEntity(Cursor cursor, DbCash entity, int offset) {
        // Fills an existing object in place, using the same column offsets as the constructing
        // form above.
        entity.setId(cursor.getLong(offset + 0));
        entity.setCashMessage(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    public boolean hasKey(DbCash entity) {
        // Every call throws, so no greenDAO path that relies on this method can be used with this
        // DAO.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells greenDAO it may refresh existing entity objects from cursor rows,
        // as the in-place readEntity does.
        return true;
    }
}
