/*
 * Keeps which trap kinds belong to a planned mobile job, as one row per pair of plan job id and
 * trap kind id in the mobilejobtrapkind table, with a planned flag and a user-changeable flag.
 * Setters record changed flags in a pending ContentValues next to the fields. fromCursor() fills
 * the fields from a query row, and findById() looks a row up by both key parts.
 */
package com.dalratia.pestsoft.db;

import android.content.ContentValues;
import android.database.Cursor;

public final class MobileJobTrapKind extends MobileJobTrapKindSchema {
    public static final String FK_PLANMOBILEJOB = "fk_planmobilejob";
    public static final String FK_TRAPKIND = "fk_trapkind";
    public static final String FLAG_TRAPKIND_PLANNED = "flag_trapkind_planned";
    public static final String FLAG_USER_CHANGEABLE = "flag_user_changeable";
    public static final String TABLE_NAME = "mobilejobtrapkind";

    public MobileJobTrapKind() {}

    /**
     * Both key parts are put into cv as given, nulls included. No setters exist for them
     * afterwards.
     */
    public MobileJobTrapKind(Integer planMobileJobId, Integer trapKindId) {
        this();

        cv.put(FK_PLANMOBILEJOB, planMobileJobId);
        this.planMobileJobId = planMobileJobId;
        cv.put(FK_TRAPKIND, trapKindId);
        this.trapKindId = trapKindId;
    }

    public static void register() {
        Database.addTableSchema(MobileJobTrapKind.createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    private ContentValues cv = new ContentValues();

    public Integer planMobileJobId() {
        return this.planMobileJobId;
    }

    private PlanMobileJob __getPlanMobileJob = null;
    /**
     * Cached after the first non-null lookup. Since the ids have no setters, the cached object is
     * never reset.
     */
    public PlanMobileJob getPlanMobileJob() {
        if (this.__getPlanMobileJob == null) {
            this.__getPlanMobileJob = PlanMobileJob.findById(this.planMobileJobId);
        }
        return this.__getPlanMobileJob;
    }

    public Integer trapKindId() {
        return this.trapKindId;
    }

    private TrapKind __getTrapKind = null;
    public TrapKind getTrapKind() {
        if (this.__getTrapKind == null) {
            this.__getTrapKind = TrapKind.findById(this.trapKindId);
        }
        return this.__getTrapKind;
    }

    public Boolean isPlanned() {
        return this.isPlanned;
    }

    public MobileJobTrapKind isPlanned(Boolean isPlanned) {
        // A null flag is stored as false, while the field keeps the null.
        this.cv.put(FLAG_TRAPKIND_PLANNED, isPlanned == null ? false : isPlanned);
        this.isPlanned = isPlanned;
        return this;
    }

    public Boolean isUserChangeable() {
        return this.isUserChangeable;
    }

    public MobileJobTrapKind isUserChangeable(Boolean isUserChangeable) {
        this.cv.put(FLAG_USER_CHANGEABLE, isUserChangeable == null ? false : isUserChangeable);
        this.isUserChangeable = isUserChangeable;
        return this;
    }

    /**
     * Starts from the no-arg constructor, so cv is empty after loading.
     */
    public static MobileJobTrapKind fromCursor(Cursor cursor) {
        MobileJobTrapKind result = new MobileJobTrapKind();
        result.planMobileJobId = DatabaseUtils.getIntColumnFromCursor(cursor, "fk_planmobilejob");
        result.trapKindId = DatabaseUtils.getIntColumnFromCursor(cursor, "fk_trapkind");
        result.isPlanned = DatabaseUtils.getBooleanColumnFromCursor(cursor, "flag_trapkind_planned");
        result.isUserChangeable = DatabaseUtils.getBooleanColumnFromCursor(cursor, "flag_user_changeable");
        return result;
    }

    /**
     * Both arguments must be non-null, because intValue() is called on each before the query runs.
     */
    public static MobileJobTrapKind findById(Integer planMobileJobId, Integer trapKindId) {
        return Select.from(MobileJobTrapKind.class)
            .whereColumnEquals(FK_PLANMOBILEJOB, planMobileJobId.intValue())
            .whereColumnEquals(FK_TRAPKIND, trapKindId.intValue())
        .queryObject();
    }

    static String createTable() {
        // The primary key is the pair of ids, so a trap kind appears at most once per plan job.
        return "CREATE TABLE IF NOT EXISTS mobilejobtrapkind (fk_planmobilejob INTEGER, fk_trapkind INTEGER, flag_trapkind_planned INTEGER, flag_user_changeable INTEGER, PRIMARY KEY (fk_planmobilejob, fk_trapkind));";
    }
}
