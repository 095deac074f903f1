/*
 * Maps one row of the planmobiletrapkind table, which ties a plan mobile job to a trap kind and
 * carries two flags. register() gives DatabaseImporter an importable for the table and hands
 * Database a create/drop pair for it. fromCursor builds an instance from a query row, and findById
 * loads one row through Select by primary key. The column fields live in the package-private
 * schema superclass, and each fluent setter returns this so calls can be chained. The related job
 * and trap kind are fetched lazily and cached on the instance.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;

public final class PlanMobileTrapKind extends PlanMobileTrapKindSchema {

    public final static String TABLE_NAME = "planmobiletrapkind";
    public final static String PK_PLANMOBILETRAPKIND = "pk_planmobiletrapkind";
    public final static String FK_PLANMOBILEJOB = "fk_planmobilejob";
    public final static String FK_TRAPKIND = "fk_trapkind";
    public final static String FLAG_TRAPKIND_PLANNED = "flag_trapkind_planned";
    public final static String FLAG_USER_CHANGEABLE = "flag_user_changeable";
    /**
     * Cached result of getPlanMobileJob; planMobileJobId(Integer) resets it to null so the next
     * call queries the new id.
     */
    private PlanMobileJob __getPlanMobileJob = null;
    /**
     * Cached result of getTrapKind, filled on the first call that finds a row.
     */
    private TrapKind __getTrapKind = null;

    public static void register() {
        // The arguments are table name, version "1", user-specific data, the progress message
        // resource and import order 5, passed through the schema's getImportable.
        DatabaseImporter.addImportable(PlanMobileTrapKind.class, getImportable(TABLE_NAME, "1", true, R.string.ImportPlanMobileTrapKind, 5));

        // The drop statement is registered together with the create statement so that Database
        // holds both for this table.
        String drop_table = "DROP TABLE IF EXISTS " + TABLE_NAME;
        String creator_table = createTable();
        Database.addTableSchema(creator_table, drop_table);
    }

    public Integer id() {
        return id;
    }

    public PlanMobileTrapKind id(Integer id) {
        this.id = id;
        return this;
    }

    public Integer planMobileJobId() {
        return planMobileJobId;
    }

    public PlanMobileTrapKind planMobileJobId(Integer planMobileJobId) {
        this.planMobileJobId = planMobileJobId;
        // Clearing the cache here keeps getPlanMobileJob from returning the job that belonged to
        // the previous id.
        __getPlanMobileJob = null;
        return this;
    }

    public PlanMobileJob getPlanMobileJob() {
        // A null from findById leaves the cache empty, so a missing job is looked up again on
        // every call.
        if(__getPlanMobileJob == null) {
            __getPlanMobileJob = PlanMobileJob.findById(planMobileJobId);
        }

        return __getPlanMobileJob;
    }

    public Integer trapKindId() {
        return trapKindId;
    }

    public PlanMobileTrapKind trapKindId(Integer trapKindId) {
        this.trapKindId = trapKindId;
        return this;
    }

    public TrapKind getTrapKind() {
        if(__getTrapKind == null) {
            __getTrapKind = TrapKind.findById(trapKindId);
        }

        return __getTrapKind;
    }

    public Boolean isPlanned() {
        return isPlanned;
    }

    public PlanMobileTrapKind isPlanned(Boolean isPlanned) {
        this.isPlanned = isPlanned;
        return this;
    }

    public Boolean isUserChangeable() {
        return isUserChangeable;
    }

    public PlanMobileTrapKind isUserChangeable(Boolean isUserChangeable) {
        this.isUserChangeable = isUserChangeable;
        return this;
    }

    public static PlanMobileTrapKind fromCursor(Cursor cursor) {
        PlanMobileTrapKind planmobiletrapkind = new PlanMobileTrapKind();
        // Fields are assigned directly rather than through the fluent setters; on a fresh instance
        // the caches are empty anyway.
        planmobiletrapkind.id = DatabaseUtils.getIntColumnFromCursor(cursor, PK_PLANMOBILETRAPKIND);
        planmobiletrapkind.planMobileJobId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_PLANMOBILEJOB);
        planmobiletrapkind.trapKindId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_TRAPKIND);
        planmobiletrapkind.isPlanned = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_TRAPKIND_PLANNED);
        planmobiletrapkind.isUserChangeable = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_USER_CHANGEABLE);

        return planmobiletrapkind;
    }

    public static PlanMobileTrapKind findById(Integer id) {
        // queryObject yields a single row for the primary key value.
        return Select.from(PlanMobileTrapKind.class).whereColumnEquals(PK_PLANMOBILETRAPKIND, id).queryObject();
    }

    static String createTable() {
        // The booleans are stored as INTEGER columns. Unlike planmobileworker, no primary key
        // constraint is declared, so the table itself does not reject duplicate ids.
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                PK_PLANMOBILETRAPKIND + " INTEGER, " + FK_PLANMOBILEJOB + " INTEGER, " +
                FK_TRAPKIND + " INTEGER, " + FLAG_TRAPKIND_PLANNED + " INTEGER, " +
                FLAG_USER_CHANGEABLE + " INTEGER);";
    }
}
