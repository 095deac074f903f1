/*
 * Maps rows of the trapunit table to objects whose fields live in TrapUnitSchema. register()
 * enrolls the table with DatabaseImporter and Database, fromCursor fills the fields from a query
 * row, and findById selects one row by primary key. The class has no foreign keys and so keeps no
 * cached lookups; TrapType and TrapView reach it through their fk_trapunit values.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;
import com.dalratia.pestsoft.utils.LanguageUtils;

public final class TrapUnit extends TrapUnitSchema {
    public static final String PK_TRAPUNIT = "pk_trapunit";
    // interne Spalten
    public static final String FLAG_ACTIVE = "flag_active";
    public static final String FLAG_DEFAULT = "flag_default";
    public static final String SEQUENCE_NUM = "sequence_num";
    public static final String UNIT_NAME = "unit_name";
    /**
     * Konstante fuer die Benennung der Tabelle in der {@link Database}
     */
    public static final String TABLE_NAME = "trapunit";

    public TrapUnit() {
    }

    public TrapUnit(Integer pkTrapUnit) {
        id = pkTrapUnit;
    }

    public static void register() {
        // Importierbar machen
        DatabaseImporter.BaseImportable importable =
                new DatabaseImporter.BaseImportable(
                        TABLE_NAME, "1", false, R.string.ImportFallenEinheit, 5);
        // The version "1" equals the version in the @Table annotation on TrapUnitSchema, so both
        // are kept in step.
        DatabaseImporter.addImportable(TrapUnit.class, importable);

        // In Datenbank eintragen
        Database.addTableSchema(TrapUnit.createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    public java.lang.Integer id() {
        return id;
    }

    /**
     * Unlike TrapType, the flags are primitive boolean, so a freshly built TrapUnit reads false
     * here instead of null.
     */
    public boolean isActive() {
        return isActive;
    }

    public TrapUnit isActive(boolean isActive) {
        this.isActive = isActive;
        return this;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public TrapUnit isDefault(boolean isDefault) {
        this.isDefault = isDefault;
        return this;
    }

    public java.lang.Integer sequenceNum() {
        return sequenceNum;
    }

    public TrapUnit sequenceNum(java.lang.Integer sequenceNum) {
        this.sequenceNum = sequenceNum;
        return this;
    }

    public java.lang.String unitName() {
        return unitName;
    }

    public TrapUnit unitName(java.lang.String unitName) {
        this.unitName = unitName;
        return this;
    }

    /**
     * Builds a new instance from the cursor's current row by column name; the query must select
     * all five columns of createTable.
     */
    public static TrapUnit fromCursor(Cursor cursor) {
        TrapUnit ret = new TrapUnit();
        ret.id = DatabaseUtils.getIntColumnFromCursor(cursor, TrapUnit.PK_TRAPUNIT);
        ret.isActive = DatabaseUtils.getBooleanColumnFromCursor(cursor, TrapUnit.FLAG_ACTIVE);
        ret.isDefault = DatabaseUtils.getBooleanColumnFromCursor(cursor, TrapUnit.FLAG_DEFAULT);
        ret.sequenceNum = DatabaseUtils.getIntColumnFromCursor(cursor, TrapUnit.SEQUENCE_NUM);
        // unitName is the result of getTranslatedString for the key "TrapUnit", this row's primary
        // key and the stored unit_name, not the stored text itself.
        ret.unitName = LanguageUtils.getTranslatedString(
                "TrapUnit", DatabaseUtils.getIntColumnFromCursor(cursor, TrapUnit.PK_TRAPUNIT),
                DatabaseUtils.getStringColumnFromCursor(cursor, TrapUnit.UNIT_NAME));
        return ret;
    }

    public static TrapUnit findById(Integer pk) {
        // A null pk throws NullPointerException at intValue() before any query runs.
        return Select.from(TrapUnit.class).whereColumnEquals("pk_trapunit", pk.intValue()).queryObject();
    }

    static String createTable() {
        // Flags are stored as INTEGER, and IF NOT EXISTS keeps an existing table exactly as it is.
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + PK_TRAPUNIT + " INTEGER, "
                + FLAG_ACTIVE + " INTEGER, " + FLAG_DEFAULT + " INTEGER, "
                + SEQUENCE_NUM + " INTEGER, " + UNIT_NAME + " TEXT, "
                + "PRIMARY KEY (" + PK_TRAPUNIT + "));";
    }
}
