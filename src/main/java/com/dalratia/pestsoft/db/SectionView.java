/*
 * Reads rows of the section_view database view, which merges the active rows of the section table
 * with the mobilesection rows whose actiontype is 'u'. register() queues the statements that
 * rebuild the view, the constants name its columns, and fromCursor() turns a result row into a
 * SectionView. The fields of that object live in SectionViewSchema, and the setters return this so
 * calls can be chained.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

public final class SectionView extends SectionViewSchema
{
    public static final String TABLE_NAME = "section_view";
    public static final String FK_SECTION = "fk_section";
    public static final String UNIQUE_ID = "unique_id";
    public static final String SECTION_NAME = "section_name";
    public static final String FK_BUILDING = "fk_building";
    public static final String UUID_BUILDING = "uuid_building";
    public static final String FK_MOBILEJOB = "fk_mobilejob";
    public static final String FLAG_FILTERED = "flag_filtered";

    public static void register() {
        // The drop is queued before the create. Because the create uses IF NOT EXISTS, an existing
        // view would otherwise keep its old definition.
        Database.addViewSchema("DROP VIEW IF EXISTS " + TABLE_NAME, null);
        // Rows from section get NULL for uuid_building and fk_mobilejob, and whereMobileJobX in
        // SectionViewSchema relies on that NULL to tell them apart from job rows. UNION also
        // removes rows that are identical in all six columns. This SQL repeats the @View select on
        // SectionViewSchema, so both must be edited together.
        Database.addViewSchema("CREATE VIEW IF NOT EXISTS " + TABLE_NAME + " AS " +
                "SELECT section.pk_section AS fk_section, section.unique_id AS unique_id, section.fk_building AS fk_building, section.section_name AS section_name, " +
                    "NULL AS uuid_building, NULL AS fk_mobilejob " +
                    "FROM section " +
                    "WHERE section.flag_active = 1 " +
                "UNION " +
                "SELECT mobilesection.pk_section AS fk_section, mobilesection.unique_id AS unique_id, mobilesection.fk_building AS fk_building, mobilesection.section_name AS section_name, "+
                    "mobilesection.uuid_building AS uuid_building, mobilesection.fk_mobilejob AS fk_mobilejob "+
                    "FROM mobilesection "+
                    "WHERE mobilesection.actiontype = 'u'", "DROP VIEW IF EXISTS " + TABLE_NAME);
    }

    // region Properties
    public Integer sectionId() {
        return sectionId;
    }

    public SectionView sectionId(Integer sectionId) {
        this.sectionId = sectionId;
        return this;
    }

    public String sectionUuid() {
        return sectionUuid;
    }

    public SectionView sectionUuid(String sectionUuid) {
        this.sectionUuid = sectionUuid;
        return this;
    }

    public String sectionName() {
        return sectionName;
    }

    public SectionView sectionName(String sectionName) {
        this.sectionName = sectionName;
        return this;
    }

    public Integer buildingId() {
        return buildingId;
    }

    public SectionView buildingId(Integer buildingId) {
        this.buildingId = buildingId;
        return this;
    }

    public String buildingUuid() {
        return buildingUuid;
    }

    public SectionView buildingUuid(String buildingUuid) {
        this.buildingUuid = buildingUuid;
        return this;
    }

    public String mobileJobUUID() {
        return mobileJobUUID;
    }

    public SectionView mobileJobUUID(String uuid) {
        this.mobileJobUUID = uuid;
        return this;
    }

    public boolean flagFiltered() {
        return flagFiltered;
    }

    public SectionView flagFiltered(boolean flagFiltered) {
        this.flagFiltered = flagFiltered;
        return this;
    }
    // endregion

    public static SectionView fromCursor(Cursor cursor){
        SectionView sectionView = new SectionView();
        // Each value is read by the column alias the view declares. Note that fk_mobilejob is read
        // as a string, not an int.
        sectionView.sectionId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_SECTION);
        sectionView.sectionUuid = DatabaseUtils.getStringColumnFromCursor(cursor, UNIQUE_ID);
        sectionView.sectionName = DatabaseUtils.getStringColumnFromCursor(cursor, SECTION_NAME);
        sectionView.buildingId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_BUILDING);
        sectionView.buildingUuid = DatabaseUtils.getStringColumnFromCursor(cursor, UUID_BUILDING);
        sectionView.mobileJobUUID = DatabaseUtils.getStringColumnFromCursor(cursor, FK_MOBILEJOB);
        sectionView.flagFiltered = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_FILTERED);

        return sectionView;
    }

    public static SectionView findById(){
        // Applies no condition, so it takes no id and returns whatever single row queryObject
        // gives for the whole view.
        return Select.from(SectionView.class).queryObject();
    }
}
