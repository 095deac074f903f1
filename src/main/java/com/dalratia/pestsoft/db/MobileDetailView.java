/*
 * Reads a database view that joins planned details from planmobiledetail with mobile details from
 * mobiledetail into one row shape. Planned rows carry a filter type but no entity uuid and have
 * is_planned 1; mobile rows carry a uuid but no filter type and have is_planned 0. Setters change
 * only the in-memory object, since a view is not written through this class. getPlanMobileJob
 * resolves the job id once and caches it.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

@SuppressWarnings({"UnusedDeclaration"})
public final class MobileDetailView  extends MobileDetailViewSchema {
    public final static String TABLE_NAME = "mobiledetail_view";

    public final static String FK_PLANMOBILEJOB = "fk_planmobilejob";
    public final static String FILTER_TYPE = "filter_type";
    public final static String ENTITY_TYPE = "entity_type";
    public final static String ENTITY_PK = "entity_pk";
    public final static String ENTITY_UUID_PK = "entity_uuid_pk";
    public final static String IS_PLANNED = "is_planned";

    // Filled on the first getPlanMobileJob call; changing planMobileJobId afterwards does not
    // reset it.
    private PlanMobileJob cachedPlanMobileJob = null;

    public Integer planMobileJobId() {
        return planMobileJobId;
    }

    public MobileDetailView planMobileJobId(Integer planMobileJobId) {
        this.planMobileJobId = planMobileJobId;

        return this;
    }

    public PlanMobileJob getPlanMobileJob() {
        if (cachedPlanMobileJob == null) {
            cachedPlanMobileJob = PlanMobileJob.findById(planMobileJobId);
        }

        return cachedPlanMobileJob;
    }

    public Integer filterType() {
        return filterType;
    }

    public MobileDetailView filterType(Integer filterType) {
        this.filterType = filterType;

        return this;
    }

    public Integer entityType() {
        return entityType;
    }

    public MobileDetailView entityType(Integer entityType) {
        this.entityType = entityType;

        return this;
    }

    public Integer entityId() {
        return entityId;
    }

    public MobileDetailView entityId(Integer entityId) {
        this.entityId = entityId;

        return this;
    }

    public String entityUuid() {
        return entityUuid;
    }

    public MobileDetailView entityUuid(String entityUuid) {
        this.entityUuid = entityUuid;

        return this;
    }

    public Boolean isPlanned() {
        return isPlanned;
    }

    public MobileDetailView isPlanned(Boolean isPlanned) {
        this.isPlanned = isPlanned;

        return this;
    }


    // -- Helpers


    public static MobileDetailView fromCursor(Cursor cursor) {
        MobileDetailView object = new MobileDetailView();
        object.planMobileJobId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_PLANMOBILEJOB);
        object.filterType = DatabaseUtils.getIntColumnFromCursor(cursor, FILTER_TYPE);
        object.entityType = DatabaseUtils.getIntColumnFromCursor(cursor, ENTITY_TYPE);
        object.entityId = DatabaseUtils.getIntColumnFromCursor(cursor, ENTITY_PK);
        object.entityUuid = DatabaseUtils.getStringColumnFromCursor(cursor, ENTITY_UUID_PK);
        // Reads the 1 or 0 literal the view puts in is_planned.
        object.isPlanned = DatabaseUtils.getBooleanColumnFromCursor(cursor, IS_PLANNED);
        return object;
    }


    // -- Queries


    /**
     * Returns the first row of the view
     *
     * @return MobileDetailView
     */
    public static MobileDetailView findById() {
        // No condition is set, so the row returned is whichever the query yields first.
        return Select.from(MobileDetailView.class).queryObject();
    }


    // -- Schema



    /**
     * Register view in database
     */
    public static void register() {
        // Queued before the create so that, when the entries run in order, an existing view is
        // replaced rather than kept by IF NOT EXISTS.
        Database.addViewSchema("DROP VIEW IF EXISTS " + TABLE_NAME, null);
        // Both selects must list the same columns in the same order, so NULL fills a column one
        // table lacks; UNION also drops exact duplicate rows. Example: planned row job 5, filter
        // 2, type 1, pk 7 becomes (5, 2, 1, 7, NULL, 1).
        Database.addViewSchema("CREATE VIEW IF NOT EXISTS " + TABLE_NAME + " AS " +
                "SELECT p." + FK_PLANMOBILEJOB + " AS " + FK_PLANMOBILEJOB + ", " +
                "p." + FILTER_TYPE + " AS " + FILTER_TYPE + ", " +
                "p." + ENTITY_TYPE + " AS " + ENTITY_TYPE + ", " +
                "p." + ENTITY_PK + " AS " + ENTITY_PK + ", " +
                "NULL AS " + ENTITY_UUID_PK + ", " +
                "1 AS " + IS_PLANNED + " " +
                "FROM planmobiledetail p " +
                "UNION " +
                "SELECT m." + FK_PLANMOBILEJOB + " AS " + FK_PLANMOBILEJOB + ", " +
                "NULL AS " + FILTER_TYPE + ", " +
                "m." + ENTITY_TYPE + " AS " + ENTITY_TYPE + ", " +
                "m." + ENTITY_PK + " AS " + ENTITY_PK + ", " +
                "m." + ENTITY_UUID_PK + " AS " + ENTITY_UUID_PK + ", " +
                "0 AS " + IS_PLANNED + " " +
                "FROM mobiledetail m", "DROP VIEW IF EXISTS " + TABLE_NAME);
    }
}
