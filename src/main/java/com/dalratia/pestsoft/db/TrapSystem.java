/*
 * Describes the trapsystem table and maps its rows to TrapSystem objects. register() adds an
 * import entry and hands Database the create and drop statements. fromCursor reads the five
 * columns by name into a new instance, and findById runs a single-row Select on pk_trapsystem. The
 * fluent setters return this so calls can be chained.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;

public final class TrapSystem extends TrapSystemSchema
{
    /**
     * Adds this table to DatabaseImporter with the arguments shown and registers a CREATE TABLE IF
     * NOT EXISTS statement together with a DROP TABLE IF EXISTS statement.
     */
    public static void register()
    {
        DatabaseImporter.BaseImportable importTrapSystems = new DatabaseImporter.BaseImportable(TABLE_NAME,
                "1",
                false,
                R.string.ImportObjekt,
                5);

        DatabaseImporter.addImportable(TrapSystem.class, importTrapSystems);

        Database.addTableSchema(createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    public static final String TABLE_NAME = "trapsystem";

    public static final String PK_TRAPSYSTEM = "pk_trapsystem";
    public static final String FLAG_ACTIVE = "flag_active";
    public static final String FLAG_DEFAULT = "flag_default";
    public static final String SEQUENCE_NUM = "sequence_num";
    public static final String TYPE_NAME = "type_name";

    public TrapSystem()
    {
    }

    /**
     * Sets only the key; all other fields keep their defaults.
     */
    public TrapSystem(Integer trapSystemId)
    {
        this.trapSystemId = trapSystemId;
    }

    public Integer trapSystemId()
    {
        return trapSystemId;
    }

    public boolean flagActive()
    {
        return flagActive;
    }

    public TrapSystem flagActive(boolean flagActive)
    {
        this.flagActive = flagActive;
        return this;
    }

    public boolean flagDefault()
    {
        return flagDefault;
    }

    public TrapSystem flagDefault(boolean flagDefault)
    {
        this.flagDefault = flagDefault;
        return this;
    }

    public Integer sequenceNum()
    {
        return sequenceNum;
    }

    public TrapSystem sequenceNum(Integer sequenceNum)
    {
        this.sequenceNum = sequenceNum;
        return this;
    }

    public String typeName()
    {
        return typeName;
    }

    public TrapSystem typeName(String typeName)
    {
        this.typeName = typeName;
        return this;
    }

    /**
     * The cursor must contain all five columns, because each one is read by name.
     */
    public static TrapSystem fromCursor(Cursor cursor)
    {
        TrapSystem trapsystem = new TrapSystem();
        trapsystem.trapSystemId = DatabaseUtils.getIntColumnFromCursor(cursor, PK_TRAPSYSTEM);
        trapsystem.flagActive = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_ACTIVE);
        trapsystem.flagDefault = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_DEFAULT);
        trapsystem.sequenceNum = DatabaseUtils.getIntColumnFromCursor(cursor, SEQUENCE_NUM);
        trapsystem.typeName = DatabaseUtils.getStringColumnFromCursor(cursor, TYPE_NAME);
        return trapsystem;
    }

    /**
     * trapSystemId is unboxed with intValue(), so null throws NullPointerException before the
     * query runs.
     */
    public static TrapSystem findById(Integer trapSystemId)
    {
        return Select.from(TrapSystem.class).whereColumnEquals(PK_TRAPSYSTEM, trapSystemId.intValue()).queryObject();
    }

    /**
     * Flags are stored as INTEGER and pk_trapsystem is the primary key.
     */
    static String createTable()
    {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + PK_TRAPSYSTEM + " INTEGER, " + FLAG_ACTIVE + " INTEGER, " + FLAG_DEFAULT + " INTEGER, " + SEQUENCE_NUM + " INTEGER, " + TYPE_NAME + " TEXT, " + "PRIMARY KEY (" + PK_TRAPSYSTEM + "));";
    }
}
