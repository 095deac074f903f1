/*
 * Maps one row of the statustype table to a Java object and supplies that table's CREATE
 * statement. register() adds the class to DatabaseImporter's import list and hands Database the
 * CREATE and DROP statements built here, so it has to run before any import or query touches the
 * table. Rows are read through fromCursor, which fills the package-private fields inherited from
 * StatusTypeSchema. The chained setters change those same fields in memory only. findById and the
 * inherited lookups go through Select, which returns objects built from these columns.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;
import android.graphics.Color;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;
import com.dalratia.pestsoft.utils.LanguageUtils;

/**
 * Extends StatusTypeSchema to inherit its annotated fields and its static lookups such as
 * getStatusTypeOk.
 */
public final class StatusType extends StatusTypeSchema {

    public static final String TABLE_NAME = "statustype";
    public static final String PK_STATUSTYPE = "pk_statustype";
    public static final String FLAG_ACTIVE = "flag_active";
    public static final String FLAG_DEFAULT = "flag_default";
    public static final String TYPE_NAME = "type_name";
    public static final String TYPE_CODE = "type_code";
    public static final String FLAG_ALL_OK = "flag_all_ok";
    public static final String FLAG_OVER_LIMIT = "flag_over_limit";
    public static final String FLAG_UNDER_LIMIT = "flag_under_limit";
    public static final String FLAG_ABNORMAL = "flag_abnormal";
    public static final String COLOR_RGB_HEX = "color_rgb_hex";
    public static final String SEQUENCE_NUM = "sequence_num";
    public static final String FLAG_ACTION = "flag_action";
    public static final String FK_SYSTEMGROUP = "fk_systemgroup";

    public StatusType() {
    }

    /**
     * Sets only the key. Every other field stays at its Java default (false, 0 or null) until a
     * setter fills it.
     */
    public StatusType(final Integer id) {
        this.id = id;
    }

    public static void register() {
        final DatabaseImporter.BaseImportable importable = new DatabaseImporter.BaseImportable(
                StatusType.TABLE_NAME,
                "2",
                false,
                R.string.ImportStatusTypen,
                13);
        DatabaseImporter.addImportable(StatusType.class, importable);
        Database.addTableSchema(StatusType.createTable(), "DROP TABLE IF EXISTS " + StatusType.TABLE_NAME);
    }

    public Integer id() {
        return id;
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * Setters of this form change only the in-memory object and return it for chaining, as in new
     * StatusType(5).isActive(true).typeName("x"). Nothing is written to the table.
     */
    public StatusType isActive(final boolean isActive) {
        this.isActive = isActive;
        return this;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public StatusType isDefault(final boolean isDefault) {
        this.isDefault = isDefault;
        return this;
    }

    public String typeName() {
        return typeName;
    }

    public StatusType typeName(final String typeName) {
        this.typeName = typeName;
        return this;
    }

    public Integer typeCode() {
        return typeCode;
    }

    public StatusType typeCode(final Integer typeCode) {
        this.typeCode = typeCode;
        return this;
    }

    public boolean isAllOk() {
        return isAllOk;
    }

    public StatusType isAllOk(final boolean isAllOk) {
        this.isAllOk = isAllOk;
        return this;
    }

    public boolean isOverLimit() {
        return isOverLimit;
    }

    public StatusType isOverLimit(final boolean isOverLimit) {
        this.isOverLimit = isOverLimit;
        return this;
    }

    public boolean isUnderLimit() {
        return isUnderLimit;
    }

    public StatusType isUnderLimit(boolean isUnderLimit) {
        this.isUnderLimit = isUnderLimit;
        return this;
    }

    public boolean isAbnormal() {
        return isAbnormal;
    }

    public StatusType isAbnormal(final boolean isAbnormal) {
        this.isAbnormal = isAbnormal;
        return this;
    }

    /**
     * Returns the ARGB int parsed by fromCursor, not the hex text stored in the column.
     */
    public int colorRGBHex() {
        return colorRGBHex;
    }

    public StatusType colorRGBHex(final int colorRGBHex) {
        this.colorRGBHex = colorRGBHex;
        return this;
    }

    public String sequenceNum() {
        return sequenceNum;
    }

    public StatusType sequenceNum(final String sequenceNum) {
        this.sequenceNum = sequenceNum;
        return this;
    }

    public boolean hasAction() {
        return hasAction;
    }

    public StatusType hasAction(boolean hasAction) {
        this.hasAction = hasAction;
        return this;
    }

    public Integer systemGroupId() {
        return systemGroupId;
    }

    public StatusType systemGroupId(final Integer systemGroupId) {
        this.systemGroupId = systemGroupId;
        return this;
    }

    /**
     * Expects the cursor to be positioned on a row that has every column named above.
     */
    public static StatusType fromCursor(final Cursor cursor) {
        StatusType statusType = new StatusType();
        statusType.id = DatabaseUtils.getIntColumnFromCursor(cursor, StatusType.PK_STATUSTYPE);
        statusType.isActive = DatabaseUtils.getBooleanColumnFromCursor(cursor, StatusType.FLAG_ACTIVE);
        statusType.isDefault = DatabaseUtils.getBooleanColumnFromCursor(cursor, StatusType.FLAG_DEFAULT);
        // The name goes through LanguageUtils keyed by "StatusType" and this row's primary key,
        // with the stored text passed along. This matches translate = "StatusType" on the schema
        // field.
        statusType.typeName = LanguageUtils.getTranslatedString(
                "StatusType",
                DatabaseUtils.getIntColumnFromCursor(cursor, StatusType.PK_STATUSTYPE),
                DatabaseUtils.getStringColumnFromCursor(cursor, StatusType.TYPE_NAME));
        statusType.typeCode = DatabaseUtils.getIntColumnFromCursor(cursor, StatusType.TYPE_CODE);
        statusType.isAllOk = DatabaseUtils.getBooleanColumnFromCursor(cursor, StatusType.FLAG_ALL_OK);
        statusType.isOverLimit = DatabaseUtils.getBooleanColumnFromCursor(cursor, StatusType.FLAG_OVER_LIMIT);
        statusType.isUnderLimit = DatabaseUtils.getBooleanColumnFromCursor(cursor, StatusType.FLAG_UNDER_LIMIT);
        statusType.isAbnormal = DatabaseUtils.getBooleanColumnFromCursor(cursor, StatusType.FLAG_ABNORMAL);
        // The column holds hex digits without a leading hash, so one is prepended. For example, a
        // stored "FF0000" becomes "#FF0000", which Color.parseColor turns into 0xFFFF0000, opaque
        // red. Color.parseColor throws IllegalArgumentException for text it cannot parse,
        // including an empty column, and that exception propagates out of fromCursor.
        statusType.colorRGBHex = Color.parseColor("#" + DatabaseUtils.getStringColumnFromCursor(cursor, StatusType.COLOR_RGB_HEX));
        statusType.sequenceNum = DatabaseUtils.getStringColumnFromCursor(cursor, StatusType.SEQUENCE_NUM);
        statusType.hasAction = DatabaseUtils.getBooleanColumnFromCursor(cursor, StatusType.FLAG_ACTION);
        statusType.systemGroupId = DatabaseUtils.getIntColumnFromCursor(cursor, StatusType.FK_SYSTEMGROUP);

        return statusType;
    }

    public static StatusType findById(final Integer statusTypeId) {
        // intValue() throws NullPointerException when statusTypeId is null, before any query runs.
        return Select.from(StatusType.class).whereColumnEquals(PK_STATUSTYPE, statusTypeId.intValue()).queryObject();
    }

    /**
     * Flags are INTEGER columns that getBooleanColumnFromCursor reads back as booleans, while the
     * colour and sequence number are TEXT. IF NOT EXISTS leaves an existing table untouched, so a
     * column added here does not reach installed databases on its own.
     */
    static String createTable() {
        return "CREATE TABLE IF NOT EXISTS " + StatusType.TABLE_NAME + " (" +
                StatusType.PK_STATUSTYPE + " INTEGER, " +
                StatusType.FLAG_ACTIVE + " INTEGER, " +
                StatusType.FLAG_DEFAULT + " INTEGER, " +
                StatusType.TYPE_NAME + " TEXT, " +
                StatusType.TYPE_CODE + " INTEGER, " +
                StatusType.FLAG_ALL_OK + " INTEGER, " +
                StatusType.FLAG_OVER_LIMIT + " INTEGER, " +
                StatusType.FLAG_UNDER_LIMIT + " INTEGER, " +
                StatusType.FLAG_ABNORMAL + " INTEGER, " +
                StatusType.COLOR_RGB_HEX + " TEXT, " +
                StatusType.SEQUENCE_NUM + " TEXT, " +
                StatusType.FLAG_ACTION + " INTEGER, " +
                StatusType.FK_SYSTEMGROUP + " INTEGER, " +
                "PRIMARY KEY (" +
                StatusType.PK_STATUSTYPE +
                ")" +
                ");";
    }
}
