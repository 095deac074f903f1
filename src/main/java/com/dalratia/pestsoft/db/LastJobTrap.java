/*
 * Maps the lastjobtrap table, where each row is keyed by fk_jobtrap and links a job, object and
 * trap. A row also holds a check time, server time-zone text, an infest value, over- and
 * under-limit flags, a unit, a limit value and a status. register adds the table to
 * DatabaseImporter and gives Database its create and drop statements. fromCursor converts a row,
 * parsing the check time and the flags, and findById fetches one row by key. LastInfestTrapView
 * joins this table with trap, and the column fields live in LastJobTrapSchema.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;

import java.util.Date;

@SuppressWarnings({"unused", "Convert2Diamond"})
public final class LastJobTrap extends LastJobTrapSchema {
    
    /* compile time constants */

    public static final String TABLE_NAME = "lastjobtrap";
    // Column names shared by createTable, fromCursor and findById, and also the names
    // LastInfestTrapView's SELECT reads from lastjobtrap.
    public static final String FK_JOBTRAP = "fk_jobtrap";
    public static final String FK_JOB = "fk_job";
    public static final String FK_OBJECT = "fk_object";
    public static final String FK_TRAP = "fk_trap";
    public static final String CHECK_DATETIME = "check_datetime";
    public static final String TIMEZONE_SERVER = "timezone_server";
    public static final String TRAP_INFEST_VALUE = "trap_infest_value";
    public static final String FLAG_INFEST_OVER_LIMIT = "flag_infest_over_limit";
    public static final String FLAG_INFEST_UNDER_LIMIT = "flag_infest_under_limit";
    public static final String FK_TRAPUNIT = "fk_trapunit";
    public static final String LIMIT_VALUE = "limit_value";
    public static final String FK_TRAP_STATUS = "fk_trap_status";
    
    /* private members */

    private LastJob __getJob = null;
    private Object __getObject = null;
    private Trap __getTrap = null;
    private TrapUnit __getTrapUnit = null;
    private StatusType __getTrapStatus = null;

    /* public methods */

    public LastJobTrap() {
    }

    public LastJobTrap(Integer id) {
        this.id = id;
    }

    public static void register() {
        // The version "1" and the ImportLastJobTrap message are the same values as on
        // LastJobTrapSchema's @Table annotation.
        DatabaseImporter.BaseImportable importable = new DatabaseImporter.BaseImportable(
                TABLE_NAME,
                "1",
                false,
                R.string.ImportLastJobTrap,
                12
        );
        DatabaseImporter.addImportable(LastJobTrap.class, importable);

        /* register table schema for database */
        Database.addTableSchema(createTable(), "DROP TABLE IF EXISTS lastjobtrap");
    }

    public Integer id() {
        return id;
    }

    public Integer jobId() {
        return jobId;
    }

    public LastJobTrap jobId(Integer jobId) {
        this.jobId = jobId;
        return this;
    }

    public LastJob getJob() {
        // Resolves fk_job through LastJob, that is the lastjob table. LastInfestTrapView.getJob
        // resolves the same column through PlanMobileJob instead.
        if (__getJob == null)
            __getJob = LastJob.findById(jobId);
        return __getJob;
    }

    public Integer objectId() {
        return objectId;
    }

    public LastJobTrap objectId(Integer objectId) {
        this.objectId = objectId;
        return this;
    }

    public Object getObject() {
        if (__getObject == null)
            __getObject = Object.findById(objectId);
        return __getObject;
    }

    public Integer trapId() {
        return trapId;
    }

    public LastJobTrap trapId(Integer trapId) {
        this.trapId = trapId;
        return this;
    }

    public Trap getTrap() {
        if (__getTrap == null)
            __getTrap = Trap.findById(trapId);
        return __getTrap;
    }

    public Date checkDateTime() {
        return checkDateTime;
    }

    public LastJobTrap checkDateTime(Date checkDateTime) {
        this.checkDateTime = checkDateTime;
        return this;
    }

    public String timeZoneServer() {
        return timeZoneServer;
    }

    public LastJobTrap timeZoneServer(String timeZoneServer) {
        this.timeZoneServer = timeZoneServer;
        return this;
    }

    public Integer trapInfestValue() {
        return trapInfestValue;
    }

    public LastJobTrap trapInfestValue(Integer trapInfestValue) {
        this.trapInfestValue = trapInfestValue;
        return this;
    }

    // Backed by a primitive boolean, so a new instance reports false until set, never null.
    public boolean isInfestOverLimit() {
        return isInfestOverLimit;
    }

    public LastJobTrap isInfestOverLimit(boolean isInfestOverLimit) {
        this.isInfestOverLimit = isInfestOverLimit;
        return this;
    }

    public boolean isInfestUnderLimit() {
        return isInfestUnderLimit;
    }

    public LastJobTrap isInfestUnderLimit(boolean isInfestUnderLimit) {
        this.isInfestUnderLimit = isInfestUnderLimit;
        return this;
    }

    public Integer trapUnitId() {
        return trapUnitId;
    }

    public LastJobTrap trapUnitId(Integer trapUnitId) {
        this.trapUnitId = trapUnitId;
        return this;
    }

    public TrapUnit getTrapUnit() {
        if (__getTrapUnit == null)
            __getTrapUnit = TrapUnit.findById(trapUnitId);
        return __getTrapUnit;
    }

    // Kept as the text stored in the TEXT column, and nothing in this class converts it to a
    // number.
    public String limitValue() {
        return limitValue;
    }

    public LastJobTrap limitValue(String limitValue) {
        this.limitValue = limitValue;
        return this;
    }

    public Integer trapStatusId() {
        return trapStatusId;
    }

    public LastJobTrap trapStatusId(Integer trapStatusId) {
        this.trapStatusId = trapStatusId;
        return this;
    }

    public StatusType getTrapStatus() {
        if (__getTrapStatus == null)
            __getTrapStatus = StatusType.findById(trapStatusId);
        return __getTrapStatus;
    }

    // The date pattern passed here is the same as the dateFormat on the schema field, so the two
    // change together. Both flags are read as booleans from INTEGER columns. timeZoneServer is
    // kept as text beside the parsed date and is not applied to it.
    public static LastJobTrap fromCursor(Cursor cursor) {
        LastJobTrap element = new LastJobTrap();
        element.id = DatabaseUtils.getIntColumnFromCursor(cursor, FK_JOBTRAP);
        element.jobId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_JOB);
        element.objectId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_OBJECT);
        element.trapId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_TRAP);
        element.checkDateTime = DatabaseUtils.getDateColumnFromCursor(cursor, CHECK_DATETIME, "yyyy-MM-dd HH:mm:ss");
        element.timeZoneServer = DatabaseUtils.getStringColumnFromCursor(cursor, TIMEZONE_SERVER);
        element.trapInfestValue = DatabaseUtils.getIntColumnFromCursor(cursor, TRAP_INFEST_VALUE);
        element.isInfestOverLimit = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_INFEST_OVER_LIMIT);
        element.isInfestUnderLimit = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_INFEST_UNDER_LIMIT);
        element.trapUnitId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_TRAPUNIT);
        element.limitValue = DatabaseUtils.getStringColumnFromCursor(cursor, LIMIT_VALUE);
        element.trapStatusId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_TRAP_STATUS);
        return element;
    }

    // Looks up by the primary key fk_jobtrap, so at most one row can match.
    public static LastJobTrap findById(Integer id) {
        return Select.from(LastJobTrap.class)
                .whereColumnEquals(FK_JOBTRAP, id)
                .queryObject();
    }

    // CHECK_DATETIME is declared DATE, which SQLite gives numeric affinity. Text in the yyyy-MM-dd
    // HH:mm:ss layout does not look like a number, so it is still stored as text. fk_jobtrap is
    // the primary key, which allows one row per job trap id.
    static String createTable() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                FK_JOBTRAP + " INTEGER, " +
                FK_JOB + " INTEGER, " +
                FK_OBJECT + " INTEGER, " +
                FK_TRAP + " INTEGER, " +
                CHECK_DATETIME + " DATE, " +
                TIMEZONE_SERVER + " TEXT, " +
                TRAP_INFEST_VALUE + " INTEGER, " +
                FLAG_INFEST_OVER_LIMIT + " INTEGER, " +
                FLAG_INFEST_UNDER_LIMIT + " INTEGER, " +
                FK_TRAPUNIT + " INTEGER, " +
                LIMIT_VALUE + " TEXT, " +
                FK_TRAP_STATUS + " INTEGER, " +
                "PRIMARY KEY (" + FK_JOBTRAP + ")" +
                ");";
    }
}
