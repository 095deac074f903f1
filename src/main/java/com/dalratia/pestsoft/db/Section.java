/*
 * Maps one row of the section table to a Java object and back. register() announces the table to
 * the importer and adds its create and drop statements to the schema list, createTable() supplies
 * DDL whose column names match the constants, fromCursor() turns a query row into a Section, and
 * findById() looks one up by primary key. The fields themselves live in SectionSchema.
 * getBuilding() and getTenantAddress() load related rows lazily and keep them in per-instance
 * caches.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;

public final class Section extends SectionSchema
{
    public static final String TABLE_NAME = "section";
    public static final String PK_SECTION = "pk_section";
    public static final String FLAG_ACTIVE = "flag_active";
    public static final String FK_BUILDING = "fk_building";
    public static final String SEQUENCE_NUM = "sequence_num";
    public static final String SECTION_NAME = "section_name";
    public static final String VOLUME = "volume";
    public static final String FK_ADDRESS = "fk_address";
    public static final String FK_GROUNDPLAN_VRS = "fk_groundplan_vrs";
    public static final String GROUNDPLAN_SRC = "groundplan_src";
    public static final String UNIQUE_ID = "unique_id";

    public static void register(){
        // The version argument "4" matches the version in the @Table annotation on SectionSchema,
        // so the two should change together.
        DatabaseImporter.BaseImportable importable = new DatabaseImporter.BaseImportable(TABLE_NAME, "4", false, R.string.ImportSektion, 10);
        DatabaseImporter.addImportable(Section.class, importable);
        // The drop statement is registered with the create statement from createTable(). That
        // statement uses CREATE TABLE IF NOT EXISTS, so a table that already exists is left as it
        // is.
        Database.addTableSchema(createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    // region Attributes
    private Building cachedBuilding = null;
    /**
     * Like cachedBuilding, this stays null until the first getter call and then holds the loaded
     * object for the life of this instance.
     */
    private Address cachedTenantAddress = null;
    // endregion

    public Section() { }

    /**
     * Sets only the key; every other field keeps its Java default (null, false or 0) until a
     * setter or fromCursor fills it.
     */
    public Section(Integer id){ this.id = id; }

    // region Properties
    public Integer id() {
        return id;
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * Setters return this, so new Section(7).isActive(true).sectionName("A") builds an object in
     * one expression.
     */
    public Section isActive(boolean isActive) {
        this.isActive = isActive;
        return this;
    }

    public Integer building() {
        return building;
    }

    public Section building(Integer building) {
        this.building = building;
        return this;
    }

    public Building getBuilding(){
        // Only a non-null result is kept. If Building.findById returns null, the next call looks
        // it up again.
        if (cachedBuilding == null) { cachedBuilding = Building.findById(building); }
        return cachedBuilding;
    }

    public Integer sequenceNum() {
        return sequenceNum;
    }

    public Section sequenceNum(Integer sequenceNum) {
        this.sequenceNum = sequenceNum;
        return this;
    }

    public String sectionName() {
        return sectionName;
    }

    public Section sectionName(String sectionName) {
        this.sectionName = sectionName;
        return this;
    }

    public float volume() {
        return volume;
    }

    public Section volume(float volume) {
        this.volume = volume;
        return this;
    }

    public Integer tenantAddressId() {
        return tenantAddressId;
    }

    public Section tenantAddressId(Integer tenantAddressId) {
        this.tenantAddressId = tenantAddressId;
        return this;
    }

    public Address getTenantAddress(){
        // Same lazy pattern as getBuilding: a null lookup result is not cached and is retried on
        // the next call.
        if (cachedTenantAddress == null) { cachedTenantAddress = Address.findById(tenantAddressId); }
        return cachedTenantAddress;
    }

    public int groundplanVersion() {
        return groundplanVersion;
    }

    public Section groundplanVersion(int groundplanVersion) {
        this.groundplanVersion = groundplanVersion;
        return this;
    }

    public String groundPlanSrc() {
        return groundPlanSrc;
    }

    public Section groundPlanSrc(String groundPlanSrc) {
        this.groundPlanSrc = groundPlanSrc;
        return this;
    }

    public String uuid() {
        return uuid;
    }

    public Section uuid(String uuid) {
        this.uuid = uuid;
        return this;
    }
    // endregion

    public static Section fromCursor(Cursor cursor){
        Section section = new Section();
        // Every column declared in createTable() is read here by the same name, so the cursor must
        // come from a query that selects these columns.
        section.id              = DatabaseUtils.getIntColumnFromCursor(cursor, PK_SECTION);
        section.isActive        = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_ACTIVE);
        section.building        = DatabaseUtils.getIntColumnFromCursor(cursor, FK_BUILDING);
        section.sequenceNum     = DatabaseUtils.getIntColumnFromCursor(cursor, SEQUENCE_NUM);
        section.sectionName     = DatabaseUtils.getStringColumnFromCursor(cursor, SECTION_NAME);
        section.volume          = DatabaseUtils.getFloatColumnFromCursor(cursor, VOLUME);
        section.tenantAddressId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_ADDRESS);
        section.groundplanVersion = DatabaseUtils.getIntColumnFromCursor(cursor, FK_GROUNDPLAN_VRS);
        section.groundPlanSrc   = DatabaseUtils.getStringColumnFromCursor(cursor, GROUNDPLAN_SRC);
        section.uuid            = DatabaseUtils.getStringColumnFromCursor(cursor, UNIQUE_ID);

        return section;
    }

    public static Section findById(Integer id){
        // id must not be null, because intValue() on a null Integer throws NullPointerException
        // before any query runs.
        return Select.from(Section.class).whereColumnEquals(PK_SECTION, id.intValue()).queryObject();
    }

    static String createTable(){
        // pk_section is the primary key, so two rows cannot share an id. The column names here
        // match both the constants above and the @Column names in SectionSchema.
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    PK_SECTION            + " INTEGER, " +
                    FLAG_ACTIVE           + " INTEGER, " +
                    FK_BUILDING           + " INTEGER, " +
                    SEQUENCE_NUM          + " INTEGER, " +
                    SECTION_NAME          + " TEXT, "    +
                    VOLUME                + " REAL, "    +
                    FK_ADDRESS            + " INTEGER, " +
                    FK_GROUNDPLAN_VRS     + " INTEGER, " +
                    GROUNDPLAN_SRC        + " TEXT, "    +
                    UNIQUE_ID             + " TEXT, "    +
                    "PRIMARY KEY (" + PK_SECTION + ")" + ");";
    }
}
