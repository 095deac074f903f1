/*
 * Maps one row of planmobileworker: one employee's assignment to a plan mobile job, with an order
 * state, planned and actual start and end dates and times, effort, travel time, a notification
 * flag and a planning line number. register() adds the importer entry and the create/drop DDL.
 * fromCursor parses the date columns with yyyy-MM-dd and the time columns with HH:mm, the same
 * patterns the schema's @Column annotations declare. Reads and fluent writes go to the fields of
 * PlanMobileWorkerSchema, while the job and employee lookups are cached here per instance.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;

import java.util.Date;

public final class PlanMobileWorker extends PlanMobileWorkerSchema {

    public final static String TABLE_NAME = "planmobileworker";
    public final static String PK_PLANMOBILEWORKER = "pk_planmobileworker";
    public final static String FK_PLANMOBILEJOB = "fk_planmobilejob";
    public final static String FK_EMPLOYEE = "fk_employee";
    public final static String ORDER_STATE = "order_state";
    public final static String DATE_START = "date_start";
    public final static String TIME_START = "time_start";
    public final static String DATE_END = "date_end";
    public final static String TIME_END = "time_end";
    public final static String PLANNED_DATE = "planned_date";
    public final static String PLANNED_EFFORT = "planned_effort";
    public static final String FLAG_RESPONSIBLE_EMPLOYEE = "flag_responsible_employee";
    public static final String PLANNED_TRAVEL_TIME = "planned_travel_time";
    public static final String PLANNINGLINE_NUMBER = "planningline_number";
    public static final String FLAG_NOTIFIED = "flag_notified";

    /**
     * Cached result of getPlanMobileJob; planMobileJobId(Integer) resets it so the next call
     * queries the new id.
     */
    private PlanMobileJob __getPlanMobileJob = null;
    /**
     * Cached result of getEmployee, filled on the first call that finds a row.
     */
    private Employee __getEmployee = null;

    public static void register() {
        // Version "2" matches the @Table version on the schema. This table reuses the plan mobile
        // job import message and has import order 14.
        DatabaseImporter.addImportable(PlanMobileWorker.class, getImportable( TABLE_NAME, "2", true, R.string.ImportPlanMobileJob, 14));

        String drop_table = "DROP TABLE IF EXISTS " + TABLE_NAME;
        String creator_table = createTable();
        Database.addTableSchema(creator_table, drop_table);
    }

    /**
     * fromCursor fills the fields of an instance created with this constructor.
     */
    public PlanMobileWorker(){}

    /**
     * Sets only the key; every other field stays null, 0 or false until it is set.
     */
    public PlanMobileWorker(Integer id){
        this.id = id;
    }

    public Integer id() {
        return id;
    }

    public Integer planMobileJobId(){
        return planMobileJobId;
    }

    public PlanMobileWorker planMobileJobId(Integer planMobileJobId){
        this.planMobileJobId = planMobileJobId;
        __getPlanMobileJob = null;
        return this;
    }

    public PlanMobileJob getPlanMobileJob() {
        // A null from findById leaves the cache empty, so a missing job is queried again on each
        // call.
        if(__getPlanMobileJob == null) {
            __getPlanMobileJob = PlanMobileJob.findById(planMobileJobId);
        }

        return __getPlanMobileJob;
    }

    public Integer employeeId() {
        return employeeId;
    }

    public PlanMobileWorker employeeId(Integer employeeId) {
        this.employeeId = employeeId;
        return this;
    }

    public Employee getEmployee() {
        // This follows the same lazy rule as getPlanMobileJob: the employee is cached only when
        // one is found.
        if(__getEmployee == null) {
            __getEmployee = Employee.findById(employeeId);
        }

        return __getEmployee;
    }

    public Boolean isResponsibleEmployee() {
        return isResponsibleEmployee;
    }

    public PlanMobileWorker isResponsibleEmployee(Boolean isResponsibleEmployee) {
        this.isResponsibleEmployee = isResponsibleEmployee;
        return this;
    }

    public Integer orderState() {
        return orderState;
    }

    public PlanMobileWorker orderState(Integer orderState) {
        this.orderState = orderState;
        return this;
    }

    public Date plannedDate() {
        return plannedDate;
    }

    public PlanMobileWorker plannedDate(Date plannedDate) {
        this.plannedDate = plannedDate;
        return this;
    }

    public Date startDate() {
        return startDate;
    }

    public PlanMobileWorker startDate(Date startDate) {
        this.startDate = startDate;
        return this;
    }

    public Date startTime() {
        return startTime;
    }

    public PlanMobileWorker startTime(Date startTime) {
        this.startTime = startTime;
        return this;
    }

    public Date endDate() {
        return endDate;
    }

    public PlanMobileWorker endDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    public Date endTime() {
        return endTime;
    }

    public PlanMobileWorker endTime(Date endTime) {
        this.endTime = endTime;
        return this;
    }

    /**
     * Planned effort is in hours as a decimal value, so 2.75 means 2 h 45 min, as
     * getTotalTimeEffort splits it.
     */
    public float plannedEffort() {
        return plannedEffort;
    }

    public PlanMobileWorker plannedEffort(float plannedEffort) {
        this.plannedEffort = plannedEffort;
        return this;
    }

    public float plannedTravelTime() {
        return plannedTravelTime;
    }

    public PlanMobileWorker plannedTravelTime(float plannedTravelTime) {
        this.plannedTravelTime = plannedTravelTime;
        return this;
    }

    /**
     * The flag is a primitive, so it reads as false rather than null when never set.
     */
    public boolean isNotified() {
        return isNotified;
    }

    public PlanMobileWorker isNotified(boolean isNotified) {
        this.isNotified = isNotified;
        return this;
    }

    public Integer planninglineNumber() {
        return planninglineNumber;
    }

    public PlanMobileWorker planninglineNumber(Integer planninglineNumber) {
        this.planninglineNumber = planninglineNumber;
        return this;
    }

    /**
     * Builds a worker from the current cursor row. The result is a detached object, and later
     * fluent setters do not write back to the database.
     */
    public static PlanMobileWorker fromCursor(Cursor cursor) {
        PlanMobileWorker plannmobileworker = new PlanMobileWorker();
        plannmobileworker.id = DatabaseUtils.getIntColumnFromCursor(cursor, PK_PLANMOBILEWORKER);
        plannmobileworker.planMobileJobId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_PLANMOBILEJOB);
        plannmobileworker.employeeId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_EMPLOYEE);
        plannmobileworker.isResponsibleEmployee = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_RESPONSIBLE_EMPLOYEE);
        plannmobileworker.orderState = DatabaseUtils.getIntColumnFromCursor(cursor, ORDER_STATE);

        // Start, end and planned dates use yyyy-MM-dd, while start and end times use HH:mm, so a
        // time field carries only hour and minute.
        plannmobileworker.plannedDate = DatabaseUtils.getDateColumnFromCursor(cursor, PLANNED_DATE, "yyyy-MM-dd");
        plannmobileworker.startDate = DatabaseUtils.getDateColumnFromCursor(cursor, DATE_START, "yyyy-MM-dd");
        plannmobileworker.startTime = DatabaseUtils.getDateColumnFromCursor(cursor, TIME_START, "HH:mm");
        plannmobileworker.endDate = DatabaseUtils.getDateColumnFromCursor(cursor, DATE_END, "yyyy-MM-dd");
        plannmobileworker.endTime = DatabaseUtils.getDateColumnFromCursor(cursor, TIME_END, "HH:mm");

        // The REAL columns are read as floats.
        plannmobileworker.plannedEffort = DatabaseUtils.getFloatColumnFromCursor(cursor, PLANNED_EFFORT);
        plannmobileworker.plannedTravelTime = DatabaseUtils.getFloatColumnFromCursor(cursor, PLANNED_TRAVEL_TIME);
        plannmobileworker.isNotified = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_NOTIFIED);
        plannmobileworker.planninglineNumber = DatabaseUtils.getIntColumnFromCursor(cursor, PLANNINGLINE_NUMBER);

        return plannmobileworker;
    }


    public static PlanMobileWorker findById(Integer pkplanmobileworker) {
        // intValue() unboxes the argument, so a null id throws NullPointerException before any
        // query runs.
        return Select.from(PlanMobileWorker.class)
                .whereColumnEquals(PK_PLANMOBILEWORKER, pkplanmobileworker.intValue())
                .queryObject();
    }

    static String createTable() {
        // The date and time columns are declared DATE. The table-level PRIMARY KEY on
        // pk_planmobileworker makes SQLite reject a second row with the same id.
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                PK_PLANMOBILEWORKER         + " INTEGER, " + FK_PLANMOBILEJOB       + " INTEGER, " +
                FK_EMPLOYEE                 + " INTEGER, " + FLAG_RESPONSIBLE_EMPLOYEE + " INTEGER, " +
                ORDER_STATE                 + " INTEGER, " + PLANNED_DATE           + " DATE, " +
                DATE_START                  + " DATE, " + TIME_START                + " DATE, " +
                DATE_END                    + " DATE, " + TIME_END                  + " DATE, " +
                PLANNED_EFFORT              + " REAL, " + PLANNED_TRAVEL_TIME       + " REAL, " +
                FLAG_NOTIFIED               + " INTEGER, " + PLANNINGLINE_NUMBER      + " INTEGER, " +
                "PRIMARY KEY ("             + PK_PLANMOBILEWORKER + "));";
    }
}
