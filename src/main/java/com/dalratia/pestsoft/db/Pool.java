/*
 * Maps rows of the pool table to Pool objects and supplies the table's schema. The string
 * constants name the table and its columns. register hands an import description and the
 * CREATE/DROP statements to DatabaseImporter and Database, fromCursor builds an object from the
 * current cursor row, and findById loads one row by primary key through Select. The column values
 * live in the package-private fields of PoolSchema, which the getters and chainable setters read
 * and write directly.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;

/**
 * @table pool
 * @description Niederlassung
 * @keys pk_pool
 */
public final class Pool extends PoolSchema {

    public static final String TABLE_NAME = "pool";
    public static final String PK_POOL = "pk_pool";
    public static final String FLAG_ACTIVE = "flag_active";
    public static final String FLAG_DEFAULT = "flag_default";
    public static final String POOL_NAME = "pool_name";
    public static final String POOL_CODE = "pool_code";
    public static final String SEQUENCE_NUM = "sequence_num";


    public Pool ()
    {
        super ();
    }

    /**
     * Only the key is set, so the flags stay false and the other fields stay null until filled
     * through the setters.
     */
    public Pool (final Integer key)
    {
        this.id = key;
    }

    public static void register ()
    {
        // The version string "1" here matches the version in PoolSchema's @Table annotation, and
        // the message resource is the same one named there.
        DatabaseImporter.BaseImportable importable = new DatabaseImporter.BaseImportable(
                Pool.TABLE_NAME,
                "1",
                false,
                R.string.ImportNiederLassung,
                6);

        DatabaseImporter.addImportable (Pool.class, importable);
        Database.addTableSchema(createTable (), "DROP TABLE IF EXISTS " + Pool.TABLE_NAME);
    }

    public Integer id ()
    {
        return this.id;
    }

    public boolean isActive ()
    {
        return isActive;
    }

    /**
     * Setters return this so calls can be chained, e.g. new Pool(3).isActive(true).poolName(name).
     */
    public Pool isActive (final boolean isActive)
    {
        this.isActive = isActive;
        return this;
    }

    public boolean isDefault ()
    {
        return isDefault;
    }

    public Pool isDefault (final boolean isDefault)
    {
        this.isDefault = isDefault;
        return this;
    }

    public String poolName ()
    {
        return poolName;
    }

    public Pool poolName (final String poolName)
    {
        this.poolName = poolName;
        return this;
    }

    public String poolCode ()
    {
        return poolCode;
    }

    public Pool poolCode (final String poolCode)
    {
        this.poolCode = poolCode;
        return this;
    }

    public Integer sequenceNum ()
    {
        return sequenceNum;
    }

    public Pool sequenceNum (final Integer sequenceNum)
    {
        this.sequenceNum = sequenceNum;
        return this;
    }

    /**
     * Each column is read by name from the cursor's current row, so the cursor must already be
     * positioned on a row.
     */
    public static Pool fromCursor (final Cursor cursor)
    {
        Pool pool = new Pool ();

        pool.id = DatabaseUtils.getIntColumnFromCursor (cursor, Pool.PK_POOL);
        pool.isActive = DatabaseUtils.getBooleanColumnFromCursor(cursor, Pool.FLAG_ACTIVE);
        pool.isDefault = DatabaseUtils.getBooleanColumnFromCursor(cursor, Pool.FLAG_DEFAULT);
        pool.poolName = DatabaseUtils.getStringColumnFromCursor (cursor, Pool.POOL_NAME);
        pool.poolCode = DatabaseUtils.getStringColumnFromCursor (cursor, Pool.POOL_CODE);
        pool.sequenceNum = DatabaseUtils.getIntColumnFromCursor (cursor, Pool.SEQUENCE_NUM);
        return pool;
    }

    /**
     * keyValue is unboxed with intValue, so a null key throws NullPointerException before any
     * query runs.
     */
    public static Pool findById (final Integer keyValue)
    {
        return Select.from (Pool.class)
                .whereColumnEquals (Pool.PK_POOL, keyValue.intValue ())
                .queryObject();
    }

    static String createTable ()
    {
        String createTableStatement;

        // The concatenation yields CREATE TABLE IF NOT EXISTS pool (pk_pool INTEGER, flag_active
        // INTEGER, flag_default INTEGER, pool_name TEXT, pool_code TEXT, sequence_num INTEGER,
        // PRIMARY KEY (pk_pool)); with the flags stored as INTEGER, and IF NOT EXISTS leaves an
        // already existing table unchanged.
        createTableStatement = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (";
        createTableStatement += Pool.PK_POOL + " INTEGER, ";
        createTableStatement += Pool.FLAG_ACTIVE + " INTEGER, ";
        createTableStatement += Pool.FLAG_DEFAULT + " INTEGER, ";
        createTableStatement += Pool.POOL_NAME + " TEXT, ";
        createTableStatement += Pool.POOL_CODE + " TEXT, ";
        createTableStatement += Pool.SEQUENCE_NUM + " INTEGER, ";
        // Every column line ends in a comma, so the PRIMARY KEY clause has to stay last to close
        // the list.
        createTableStatement += "PRIMARY KEY (" + Pool.PK_POOL + ")" + ");";

        return createTableStatement;
    }
}
