/*
 * Wraps one row of the SQLite view last_infest_trap_view, which pairs each lastjobtrap record with
 * the kind and type of its trap through an inner join on trap. register gives Database a drop
 * statement and then a create statement for the view. fromCursor builds an instance from a query
 * row by the column aliases below, and findById and the schema class's finders query through
 * Select. The id columns are held in fields inherited from LastInfestTrapViewSchema. Each get...
 * method turns one of those ids into its related record on first use and caches it.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

@SuppressWarnings({"unused"})
public final class LastInfestTrapView extends LastInfestTrapViewSchema {

    /* compile time constants */

    public static final String TABLE_NAME = "last_infest_trap_view";
    // Each constant is the alias given in the view's SELECT, so fromCursor and the Select filters
    // only find a column whose name here matches that alias exactly.
    public static final String FK_JOBTRAP = "fk_jobtrap";
    public static final String TRAPINFESTVALUE = "trapinfestvalue";
    public static final String FK_TRAP = "fk_trap";
    public static final String FK_JOB = "fk_job";
    public static final String FK_OBJECT = "fk_object";
    public static final String FK_TRAPKIND = "fk_trapkind";
    public static final String FK_TRAPTYPE = "fk_traptype";

    /* private members */

    private LastJobTrap __getJobtrap = null;
    private Trap __getTrap = null;
    private PlanMobileJob __getJob = null;
    private Object __getObject = null;
    private TrapKind __getTrapkind = null;
    private TrapType __getTraptype = null;

    /* public methods */

    public LastInfestTrapView() {
    }

    // The join key has no setter, so this constructor and fromCursor are the only places in this
    // class that set it.
    public LastInfestTrapView(Integer jobtrapId) {
        this.jobtrapId = jobtrapId;
    }

    public static void register() {
        // Dropping first matters because the create below uses IF NOT EXISTS, and without the drop
        // a view left from an earlier definition would be kept as it is.
        Database.addViewSchema(
                "DROP VIEW IF EXISTS last_infest_trap_view",
                null
        );
        // This SELECT text is the same as the one in the @View annotation on
        // LastInfestTrapViewSchema, so both change together. The inner join leaves out any
        // lastjobtrap row whose fk_trap has no matching trap.pk_trap. The second argument is the
        // drop statement paired with this create.
        Database.addViewSchema(
                "CREATE VIEW IF NOT EXISTS last_infest_trap_view AS " +
                "SELECT " +
                "lastjobtrap.fk_jobtrap AS fk_jobtrap, " +
                "lastjobtrap.trap_infest_value AS trapinfestvalue, " +
                "lastjobtrap.fk_object AS fk_object, " +
                "lastjobtrap.fk_trap AS fk_trap, " +
                "lastjobtrap.fk_job AS fk_job, " +
                "trap.fk_trapkind AS fk_trapkind, " +
                "trap.fk_traptype AS fk_traptype " +
                "FROM lastjobtrap INNER JOIN trap ON lastjobtrap.fk_trap = trap.pk_trap",
                "DROP VIEW IF EXISTS last_infest_trap_view"
        );
    }

    public Integer jobtrapId() {
        return jobtrapId;
    }

    public LastJobTrap getJobtrap() {
        // The lookup runs only while the cache is null, so a LastJobTrap that is not found is
        // looked up again on every call.
        if (__getJobtrap == null)
            __getJobtrap = LastJobTrap.findById(jobtrapId);
        return __getJobtrap;
    }

    public Integer trapinfestvalue() {
        return trapinfestvalue;
    }

    public LastInfestTrapView trapinfestvalue(Integer trapinfestvalue) {
        this.trapinfestvalue = trapinfestvalue;
        return this;
    }

    public Integer trapId() {
        return trapId;
    }

    public LastInfestTrapView trapId(Integer trapId) {
        this.trapId = trapId;
        return this;
    }

    public Trap getTrap() {
        if (__getTrap == null)
            __getTrap = Trap.findById(trapId);
        return __getTrap;
    }

    public Integer jobId() {
        return jobId;
    }

    public LastInfestTrapView jobId(Integer jobId) {
        this.jobId = jobId;
        return this;
    }

    public PlanMobileJob getJob() {
        if (__getJob == null)
            __getJob = PlanMobileJob.findById(jobId);
        return __getJob;
    }

    public Integer objectId() {
        return objectId;
    }

    public LastInfestTrapView objectId(Integer objectId) {
        this.objectId = objectId;
        return this;
    }

    // Object here is the class of that name in this package, not java.lang.Object, because a type
    // in the same package shadows the java.lang one.
    public Object getObject() {
        if (__getObject == null)
            __getObject = Object.findById(objectId);
        return __getObject;
    }

    public Integer trapkindId() {
        return trapkindId;
    }

    public LastInfestTrapView trapkindId(Integer trapkindId) {
        this.trapkindId = trapkindId;
        return this;
    }

    public TrapKind getTrapkind() {
        if (__getTrapkind == null)
            __getTrapkind = TrapKind.findById(trapkindId);
        return __getTrapkind;
    }

    public Integer traptypeId() {
        return traptypeId;
    }

    public LastInfestTrapView traptypeId(Integer traptypeId) {
        this.traptypeId = traptypeId;
        return this;
    }

    public TrapType getTraptype() {
        if (__getTraptype == null)
            __getTraptype = TrapType.findById(traptypeId);
        return __getTraptype;
    }

    // Expects the cursor to be positioned on a row of a query over the view, and reads each field
    // by its view alias through DatabaseUtils.
    public static LastInfestTrapView fromCursor(Cursor cursor) {
        LastInfestTrapView element = new LastInfestTrapView();
        element.jobtrapId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_JOBTRAP);
        element.trapinfestvalue = DatabaseUtils.getIntColumnFromCursor(cursor, TRAPINFESTVALUE);
        element.trapId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_TRAP);
        element.jobId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_JOB);
        element.objectId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_OBJECT);
        element.trapkindId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_TRAPKIND);
        element.traptypeId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_TRAPTYPE);
        return element;
    }

    // Matches on fk_jobtrap, the column marked id = true in the schema class, and returns the
    // single object produced by queryObject.
    public static LastInfestTrapView findById(Integer id) {
        return Select.from(LastInfestTrapView.class)
                .whereColumnEquals(FK_JOBTRAP, id)
                .queryObject();
    }
}
