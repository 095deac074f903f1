/*
 * Maps rows of the setting table, which stores boolean flags keyed by entity type, entity key and
 * description. It registers the table for import and schema creation, and reads rows through
 * fromCursor. The table has no id column: findById takes no argument and runs an unfiltered query.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;

public final class PMSetting extends PMSettingSchema {

    public static final String TABLE_NAME = "setting";
    public static final String ENTITY_TYPE = "entity_type";
    public static final String ENTITY_PK = "entity_pk";
    public static final String DESCRIPTION = "description";
    public static final String VALUE = "value";

    public static void register() {
        // The version string "1" matches the version in the @Table annotation on PMSettingSchema.
        DatabaseImporter.BaseImportable importable = new DatabaseImporter.BaseImportable(TABLE_NAME, "1", false, R.string.ImportLeistungsArt, 4);
        DatabaseImporter.addImportable(PMSetting.class, importable);
        Database.addTableSchema(createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    public Integer entityType() {
        return entityType;
    }

    public PMSetting entityType(Integer entityType) {
        this.entityType = entityType;
        return this;
    }

    public Integer entityId() {
        return entityId;
    }

    public PMSetting entityId(Integer entityId) {
        this.entityId = entityId;
        return this;
    }

    public String description() {
        return description;
    }

    public PMSetting description(String description) {
        this.description = description;
        return this;
    }

    public boolean value() {
        return value;
    }

    public PMSetting value(boolean value) {
        this.value = value;
        return this;
    }

    /**
     * No key column exists, so a setting is identified only by the combination of entity type,
     * entity_pk and description.
     */
    public static PMSetting fromCursor(Cursor c) {
        PMSetting item = new PMSetting();
        // no id
        item.entityType = DatabaseUtils.getIntColumnFromCursor(c, ENTITY_TYPE);
        item.entityId = DatabaseUtils.getIntColumnFromCursor(c, ENTITY_PK);
        item.description = DatabaseUtils.getStringColumnFromCursor(c, DESCRIPTION);
        // The flag is stored as an INTEGER column and converted to boolean here.
        item.value = DatabaseUtils.getBooleanColumnFromCursor(c, VALUE);
        return item;
    }

    /**
     * No where clause is applied, so this returns whichever single object queryObject yields for
     * the whole table.
     */
    public static PMSetting findById() {
        return Select.from(PMSetting.class).queryObject();
    }

    /**
     * No primary key is declared, so the table accepts several rows for the same entity and
     * description.
     */
    static String createTable() {
        return "CREATE TABLE IF NOT EXISTS " +
                TABLE_NAME +
                " (" +
                ENTITY_TYPE + " INTEGER, " +
                ENTITY_PK + " INTEGER, " +
                DESCRIPTION + " TEXT, " +
                VALUE + " INTEGER" +
                ");";
    }
}
