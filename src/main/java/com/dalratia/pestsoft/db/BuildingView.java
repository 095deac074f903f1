/*
 * Reads rows from a database view that merges active buildings with mobilebuilding rows whose
 * actiontype is 'u', giving both one shared column set. register() queues a drop of the view
 * followed by its creation. The getters and fluent setters cover the view's columns. getObject and
 * getMobileJobUUID resolve their keys on first use and cache non-null results on the instance.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

public final class BuildingView extends BuildingViewSchema {
    
    public static final String TABLE_NAME = "building_view";
    public static final String FK_BUILDING = "fk_building";
    public static final String UNIQUE_ID = "unique_id";
    public static final String FK_OBJECT = "fk_object";
    public static final String BUILDING_NAME = "building_name";
    public static final String FK_MOBILEJOB = "fk_mobilejob";
    public static final String FLAG_FILTERED = "flag_filtered";

    /**
     * Per-instance caches, filled by the first lookup that returns non-null.
     */
    private Object cachedObject = null;
    private MobileJob cachedMobileJob = null;

    public static void register() {
        // Dropping first means the CREATE VIEW IF NOT EXISTS below is built from the current
        // SELECT text instead of keeping an older view, provided the statements run in the order
        // added.
        Database.addViewSchema("DROP VIEW IF EXISTS " + TABLE_NAME, null);
        // The first branch takes active building rows and sets fk_mobilejob to NULL. The second
        // takes mobilebuilding rows marked 'u' and maps fk_site to fk_object. UNION, rather than
        // UNION ALL, drops rows that are identical in all five columns.
        Database.addViewSchema("CREATE VIEW IF NOT EXISTS " + TABLE_NAME + " AS " +
                "SELECT " + Building.TABLE_NAME + "." + Building.PK_BUILDING + " AS " + FK_BUILDING + ", " + Building.TABLE_NAME + "." + Building.UNIQUE_ID + " AS " + UNIQUE_ID + ", " + Building.TABLE_NAME + "." + Building.FK_OBJECT + " AS " + FK_OBJECT + ", " + Building.TABLE_NAME + "." + Building.BUILDING_NAME + " AS " + BUILDING_NAME + ", NULL" + " AS " + FK_MOBILEJOB + " FROM " + Building.TABLE_NAME + " WHERE " + Building.TABLE_NAME + "." + Building.FLAG_ACTIVE + " = 1" +
                " UNION " +
                "SELECT mobilebuilding.pk_building AS " + FK_BUILDING + ", mobilebuilding.unique_id AS " + UNIQUE_ID + ", mobilebuilding.fk_site AS " + FK_OBJECT + ", mobilebuilding.building_name AS " + BUILDING_NAME + ", mobilebuilding.fk_mobilejob AS " + FK_MOBILEJOB + " FROM mobilebuilding WHERE mobilebuilding.actiontype = 'u'",
                "DROP VIEW IF EXISTS " + TABLE_NAME);
    }

    /* Getter und Setter */
    public Integer buildingId() {
        return buildingId;
    }
    public BuildingView buildingId(Integer buildingId) {
        this.buildingId = buildingId;
        return this;
    }
    public String buildingUuid() {
        return buildingUuid;
    }
    public BuildingView buildingUuid(String buildingUuid) {
        this.buildingUuid = buildingUuid;
        return this;
    }
    public Integer object() {
        return object;
    }
    public BuildingView object(Integer object) {
        this.object = object;
        return this;
    }
    public Object getObject() {
        if (cachedObject == null)
            cachedObject = Object.findById(object);
        return cachedObject;
    }
    public String buildingName() {
        return buildingName;
    }
    public BuildingView buildingName(String buildingName) {
        this.buildingName = buildingName;
        return this;
    }
    /**
     * Holds the fk_mobilejob value, which is null for rows that come from the building table.
     */
    public String mobileJobUUID() {
        return mobileJobUUID;
    }
    public BuildingView mobileJobUUID(String mobileJobUUID) {
        this.mobileJobUUID = mobileJobUUID;
        return this;
    }
    /**
     * Passes the string key to MobileJob.findById. For building-table rows that key is null.
     */
    public MobileJob getMobileJobUUID() {
        if (cachedMobileJob == null)
            cachedMobileJob = MobileJob.findById(mobileJobUUID);
        return cachedMobileJob;
    }
    public boolean flagFiltered() {
        return flagFiltered;
    }
    public BuildingView flagFiltered(boolean flagFiltered) {
        this.flagFiltered = flagFiltered;
        return this;
    }
    
    /**
     * Reads the cursor's current row by the view's column names and does not move the cursor.
     */
    public static BuildingView fromCursor(Cursor c) {
        BuildingView o = new BuildingView();
        o.buildingId = DatabaseUtils.getIntColumnFromCursor(c, FK_BUILDING);
        o.buildingUuid = DatabaseUtils.getStringColumnFromCursor(c, UNIQUE_ID);
        o.object = DatabaseUtils.getIntColumnFromCursor(c, FK_OBJECT);
        o.buildingName = DatabaseUtils.getStringColumnFromCursor(c, BUILDING_NAME);
        o.mobileJobUUID = DatabaseUtils.getStringColumnFromCursor(c, FK_MOBILEJOB);
        o.flagFiltered = DatabaseUtils.getBooleanColumnFromCursor(c, FLAG_FILTERED);
        return o;
    }
    
    /**
     * Applies no filter, so it returns whatever single row queryObject yields from the whole view.
     */
    public static BuildingView findById() {
        return Select.from(BuildingView.class).queryObject();
    }
    
}
