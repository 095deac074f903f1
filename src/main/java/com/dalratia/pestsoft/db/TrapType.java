/*
 * Maps one row of the traptype table to an object whose fields live in TrapTypeSchema. register()
 * makes the table importable and hands its create and drop statements to Database. fromCursor
 * builds an instance from a query row, and findById selects one row by primary key. Getters and
 * chainable setters wrap the fields, while getTrapKind and getTrapUnit resolve the two foreign
 * keys once and keep the result. The same column constants name the columns in createTable,
 * fromCursor and the schema annotations.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;
import com.dalratia.pestsoft.utils.LanguageUtils;

public final class TrapType extends TrapTypeSchema {
    /**
     * Primary key column; findById matches it through the literal "pk_traptype", so renaming this
     * constant alone would not change that query.
     */
    public static final String PK_TRAPTYPE = "pk_traptype";
    // fremde Schluessel
    public static final String FK_TRAPKIND = "fk_trapkind";
    // interne Spalten
    public static final String FLAG_ACTIVE = "flag_active";
    /**
     * The boolean flags are stored as INTEGER columns in createTable and read back through
     * getBooleanColumnFromCursor.
     */
    public static final String FLAG_DEFAULT = "flag_default";
    public static final String SEQUENCE_NUM = "sequence_num";
    public static final String TYPE_NAME = "type_name";
    public static final String LIMIT_VALUE = "limit_value";
    public static final String FK_TRAPUNIT = "fk_trapunit";
    /**
     * Konstante fuer die Benennung der Tabelle in der {@link Database}
     */
    public static final String TABLE_NAME = "traptype";
    /**
     * Cache der Fremdtabelle
     */
    private TrapKind __getTrapKind = null;
    private TrapUnit __getTrapUnit = null;

    public TrapType() {
    }

    public TrapType(Integer traptypePK) {
        id = traptypePK;
    }

    /**
     * Hands the table to DatabaseImporter and its create and drop statements to Database; nothing
     * else in this class does either.
     */
    public static void register() {
        // Importierbar machen
        DatabaseImporter.BaseImportable importable =
                new DatabaseImporter.BaseImportable(
                        TABLE_NAME, "2", false, R.string.ImportFallenType, 8);
        // The version string "2" equals the version in the @Table annotation on TrapTypeSchema, so
        // both are kept in step.
        DatabaseImporter.addImportable(TrapType.class, importable);

        // In Datenbank eintragen
        Database.addTableSchema(TrapType.createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    public java.lang.Integer id() {
        return id;
    }

    public java.lang.Integer trapKindId() {
        return trapKindId;
    }

    public TrapType trapKindId(java.lang.Integer trapKindId) {
        this.trapKindId = trapKindId;
        return this;
    }

    public TrapKind getTrapKind() {
        // A lookup that finds nothing leaves the cache null, so the query runs again on the next
        // call.
        if (__getTrapKind == null) {
            // Uses whatever trapKindId holds at the first successful call; a later
            // trapKindId(Integer) does not reset the cache, so set the key before resolving it.
            __getTrapKind = TrapKind.findById(this.trapKindId);
        }
        return __getTrapKind;
    }

    public java.lang.Boolean isActive() {
        return isActive;
    }

    public TrapType isActive(java.lang.Boolean isActive) {
        this.isActive = isActive;
        return this;
    }

    public java.lang.Boolean isDefault() {
        return isDefault;
    }

    public TrapType isDefault(java.lang.Boolean isDefault) {
        this.isDefault = isDefault;
        return this;
    }

    public java.lang.Integer sequenceNumber() {
        return sequenceNumber;
    }

    public TrapType sequenceNumber(java.lang.Integer sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
        return this;
    }

    public java.lang.String typeName() {
        return typeName;
    }

    public TrapType typeName(java.lang.String typeName) {
        this.typeName = typeName;
        return this;
    }

    public java.lang.Integer limitValue() {
        return limitValue;
    }

    public TrapType limitValue(java.lang.Integer limitValue) {
        this.limitValue = limitValue;
        return this;
    }

    public java.lang.Integer trapUnitId() {
        return trapUnitId;
    }

    public TrapType trapUnitId(java.lang.Integer trapUnitId) {
        this.trapUnitId = trapUnitId;
        return this;
    }

    public TrapUnit getTrapUnit() {
        if (__getTrapUnit == null) {
            // Same caching rule as getTrapKind: the unit found first is kept even if
            // trapUnitId(Integer) changes the key afterwards.
            __getTrapUnit = TrapUnit.findById(this.trapUnitId);
        }
        return __getTrapUnit;
    }

    /**
     * Builds a new instance from the cursor's current row by column name, so the query must select
     * every column that createTable defines.
     */
    public static TrapType fromCursor(Cursor cursor) {
        TrapType ret = new TrapType();
        ret.id = DatabaseUtils.getIntColumnFromCursor(cursor, TrapType.PK_TRAPTYPE);
        ret.trapKindId = DatabaseUtils.getIntColumnFromCursor(cursor, TrapType.FK_TRAPKIND);
        ret.isActive = DatabaseUtils.getBooleanColumnFromCursor(cursor, TrapType.FLAG_ACTIVE);
        ret.isDefault = DatabaseUtils.getBooleanColumnFromCursor(cursor, TrapType.FLAG_DEFAULT);
        ret.sequenceNumber = DatabaseUtils.getIntColumnFromCursor(cursor, TrapType.SEQUENCE_NUM);
        // The name is not taken as stored: getTranslatedString gets the key "TrapType", this row's
        // primary key and the stored type_name, and its result becomes typeName.
        ret.typeName = LanguageUtils.getTranslatedString(
                "TrapType", DatabaseUtils.getIntColumnFromCursor(cursor, TrapType.PK_TRAPTYPE),
                DatabaseUtils.getStringColumnFromCursor(cursor, TrapType.TYPE_NAME));
        ret.limitValue = DatabaseUtils.getIntColumnFromCursor(cursor, TrapType.LIMIT_VALUE);
        ret.trapUnitId = DatabaseUtils.getIntColumnFromCursor(cursor, TrapType.FK_TRAPUNIT);
        return ret;
    }

    public static TrapType findById(Integer pk) {
        // pk.intValue() throws NullPointerException for a null key, so callers such as
        // TrapView.getTrapType need a non-null id.
        return Select.from(TrapType.class).whereColumnEquals("pk_traptype", pk.intValue()).queryObject();
    }

    static String createTable() {
        // Every column but type_name is INTEGER, Booleans included; IF NOT EXISTS leaves an
        // existing table, with its old column set, unchanged.
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + PK_TRAPTYPE + " INTEGER, "
                + FK_TRAPKIND + " INTEGER, " + FLAG_ACTIVE + " INTEGER, "
                + FLAG_DEFAULT + " INTEGER, " + SEQUENCE_NUM + " INTEGER, "
                + TYPE_NAME + " TEXT, " + LIMIT_VALUE + " INTEGER, "
                + FK_TRAPUNIT + " INTEGER, PRIMARY KEY (" + PK_TRAPTYPE + "));";
    }
}
