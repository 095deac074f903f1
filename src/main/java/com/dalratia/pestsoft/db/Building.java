/*
 * Holds one building row, with the column constants, the table creation text and the cursor
 * mapping, plus fluent accessors over the fields declared in BuildingSchema. register() enrolls
 * the table with DatabaseImporter and hands its create and drop statements to Database. getObject
 * resolves the fk_object key to the package's own Object type on first use and keeps the result on
 * the instance.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;

public final class Building extends BuildingSchema {

    public static final String TABLE_NAME = "building";
    public static final String PK_BUILDING = "pk_building";
    public static final String FLAG_ACTIVE = "flag_active";
    public static final String FK_OBJECT = "fk_object";
    public static final String SEQUENCE_NUM = "sequence_num";
    public static final String BUILDING_NAME = "building_name";
    public static final String VOLUME = "volume";
    public static final String UNIQUE_ID = "unique_id";

    /**
     * Object here is the same-package type that has findById, not java.lang.Object. This field
     * caches the lookup done by getObject.
     */
    private Object cachedObject = null;

    public Building() {
        super();
    }

    /**
     * Sets only the key. isActive stays false and volume stays 0 until they are set.
     */
    public Building(Integer id) {
        super();
        this.id = id;
    }

    public static void register() {
        // The version string "3" matches the version in BuildingSchema's @Table annotation.
        DatabaseImporter.BaseImportable baseImportable = new DatabaseImporter.BaseImportable(TABLE_NAME, "3", false, R.string.ImportGebaeude, 7);
        DatabaseImporter.addImportable(Building.class, baseImportable);
        Database.addTableSchema(createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    /* Getter und Setter */
    public Integer id() {
        return id;
    }
    public boolean isActive() {
        return isActive;
    }
    public Building isActive(boolean isActive) {
        this.isActive = isActive;
        return this;
    }
    public Integer object() {
        return object;
    }
    public Building object(Integer object) {
        this.object = object;
        return this;
    }
    /**
     * Looks the object up once and reuses the result. A null result is not cached, so a missing
     * object is queried again on each call. Calling object(Integer) later does not clear an
     * already cached value.
     */
    public Object getObject() {
        if (cachedObject == null)
            cachedObject = Object.findById(object);
        return cachedObject;
    }
    public Integer sequenceNum() {
        return sequenceNum;
    }
    public Building sequenceNum(Integer sequenceNum) {
        this.sequenceNum = sequenceNum;
        return this;
    }
    public String buildingName() {
        return buildingName;
    }
    public Building buildingName(String buildingName) {
        this.buildingName = buildingName;
        return this;
    }
    /**
     * A primitive float backed by a REAL column, so an unset volume reads as 0.
     */
    public float volume() {
        return volume;
    }
    public Building volume(float volume) {
        this.volume = volume;
        return this;
    }
    public String uuid()
    {
        return uuid;
    }
    public Building uuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    static String createTable() {
        return "CREATE TABLE IF NOT EXISTS " + Building.TABLE_NAME + " (" +
                Building.PK_BUILDING + " INTEGER, " +
                Building.FLAG_ACTIVE + " INTEGER, " +
                Building.FK_OBJECT + " INTEGER, " +
                Building.SEQUENCE_NUM + " INTEGER, " +
                Building.BUILDING_NAME + " TEXT, " +
                Building.VOLUME + " REAL, " +
                Building.UNIQUE_ID + " TEXT, " +
                "PRIMARY KEY (" + Building.PK_BUILDING + ")" + ");";
    }

    /**
     * Reads the cursor's current row by column name and does not move the cursor.
     */
    public static Building fromCursor(Cursor c) {
        Building o = new Building();
        o.id = DatabaseUtils.getIntColumnFromCursor(c, Building.PK_BUILDING);
        o.isActive = DatabaseUtils.getBooleanColumnFromCursor(c, Building.FLAG_ACTIVE);
        o.object = DatabaseUtils.getIntColumnFromCursor(c, Building.FK_OBJECT);
        o.sequenceNum = DatabaseUtils.getIntColumnFromCursor(c, Building.SEQUENCE_NUM);
        o.buildingName = DatabaseUtils.getStringColumnFromCursor(c, Building.BUILDING_NAME);
        o.volume = DatabaseUtils.getFloatColumnFromCursor(c, Building.VOLUME);
        o.uuid = DatabaseUtils.getStringColumnFromCursor(c, Building.UNIQUE_ID);
        return o;
    }

    /**
     * Looks up by primary key with no flag_active check, so inactive buildings are found too.
     */
    public static Building findById(Integer id) {
        return Select.from(Building.class).whereColumnEquals(PK_BUILDING, id).queryObject();
    }

}
