/*
 * Maps rows of the pestgroup table to PestGroup objects. register() adds the table to the importer
 * and the schema list. fromCursor builds an instance from the current cursor row, taking the group
 * name through LanguageUtils instead of the raw column. findById selects one row by pk_pestgroup,
 * and createTable supplies the DDL.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;
import com.dalratia.pestsoft.utils.LanguageUtils;

public final class PestGroup extends PestGroupSchema {

    public static final String TABLE_NAME = "pestgroup";
    public static final String PK_PESTGROUP = "pk_pestgroup";
    public static final String FLAG_ACTIVE = "flag_active";
    public static final String FLAG_DEFAULT = "flag_default";
    public static final String SEQUENCE_NUM = "sequence_num";
    public static final String GROUP_NAME = "group_name";
    public static final String LINK_WEBSITE = "link_website";

    public static void register() {
        // The version string "1" matches the version in the @Table annotation on PestGroupSchema.
        DatabaseImporter.BaseImportable pestGroup = new DatabaseImporter.BaseImportable(TABLE_NAME, "1", false, R.string.ImportSchaedlingGruppe, 6);
        DatabaseImporter.addImportable(PestGroup.class, pestGroup);
        Database.addTableSchema(createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    public PestGroup() { }

    /**
     * Only the key is set here; the flags default to false and the strings to null.
     */
    public PestGroup(Integer id) {
        this.id = id;
    }

    public Integer id() {
        return id;
    }

    public boolean isActive() {
        return isActive;
    }

    public PestGroup isActive(boolean isActive) {
        this.isActive = isActive;
        return this;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public PestGroup isDefault(boolean isDefault) {
        this.isDefault = isDefault;
        return this;
    }

    /**
     * The sequence number is kept as a String and stored in a TEXT column.
     */
    public String sequeneceNum() {
        return sequeneceNum;
    }

    public PestGroup sequeneceNum(String sequeneceNum) {
        this.sequeneceNum = sequeneceNum;
        return this;
    }

    public String groupName() {
        return groupName;
    }

    public PestGroup groupName(String groupName) {
        this.groupName = groupName;
        return this;
    }

    public String linkWebsite() {
        return linkWebsite;
    }

    public PestGroup linkWebsite(String linkWebsite) {
        this.linkWebsite = linkWebsite;
        return this;
    }

    /**
     * Both boolean flags are stored as INTEGER columns and converted here.
     */
    public static PestGroup fromCursor(Cursor c) {
        PestGroup item = new PestGroup();
        item.id = DatabaseUtils.getIntColumnFromCursor(c, PK_PESTGROUP);
        item.isActive = DatabaseUtils.getBooleanColumnFromCursor(c, FLAG_ACTIVE);
        item.isDefault = DatabaseUtils.getBooleanColumnFromCursor(c, FLAG_DEFAULT);
        item.sequeneceNum = DatabaseUtils.getStringColumnFromCursor(c, SEQUENCE_NUM);
        // The name passed in is the stored column value. The call also receives the table key
        // "PestGroup" (the same key as the translate attribute on the column) and the row's
        // primary key, which is read a second time from the cursor. The field holds whatever that
        // call returns.
        item.groupName = LanguageUtils.getTranslatedString("PestGroup", DatabaseUtils.getIntColumnFromCursor(c, PK_PESTGROUP), DatabaseUtils.getStringColumnFromCursor(c, GROUP_NAME));
        item.linkWebsite = DatabaseUtils.getStringColumnFromCursor(c, LINK_WEBSITE);
        return item;
    }

    /**
     * Filters on the primary-key column pk_pestgroup and returns the single object that
     * queryObject yields.
     */
    public static PestGroup findById(Integer primaryKey) {
        return Select.from(PestGroup.class).whereColumnEquals(PK_PESTGROUP, primaryKey).queryObject();
    }

    /**
     * Because of IF NOT EXISTS, repeated runs keep an existing table. The flag columns are
     * INTEGER, and pk_pestgroup is the primary key.
     */
    static String createTable() {
        return "CREATE TABLE IF NOT EXISTS " +
                TABLE_NAME +
                " (" +
                PK_PESTGROUP + " INTEGER, " +
                FLAG_ACTIVE + " INTEGER, " +
                FLAG_DEFAULT + " INTEGER, " +
                SEQUENCE_NUM + " TEXT, " +
                GROUP_NAME + " TEXT, " +
                LINK_WEBSITE + " TEXT, " +
                "PRIMARY KEY (" + PK_PESTGROUP + ")" +
                ");";
    }
}
