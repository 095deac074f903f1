/*
 * Maps the lastjob table, which holds at most one row per fk_job value. Each row stores the job's
 * object, service agreement, executed service types and execution date. register makes the table
 * known to DatabaseImporter as an importable and gives Database its create and drop statements,
 * and fromCursor and findById read rows back. The column fields live in LastJobSchema. The get...
 * methods resolve foreign keys into related records on first use and cache them.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;

@SuppressWarnings({"unused", "Convert2Diamond"})
public final class LastJob extends LastJobSchema {
    
    /* compile time constants */

    public static final String TABLE_NAME = "lastjob";
    // createTable, fromCursor and findById all use these column names, so renaming one changes the
    // table definition and the reads together.
    public static final String FK_JOB = "fk_job";
    public static final String FK_OBJECT = "fk_object";
    public static final String FK_SERVICE_AGREEMENT = "fk_service_agreement";
    public static final String FK_SERVICE_TYPE_EXECUTED = "fk_service_type_executed";
    public static final String FK_SERVICE_TYPEADD_EXECUTED = "fk_service_typeadd_executed";
    public static final String ORDER_DATE_EXECUTED = "order_date_executed";
    
    /* private members */

    private Object __getObject = null;
    private ServiceType __getServiceTypeExecuted = null;
    private ServiceTypeAdd __getServiceTypeAddExecuted = null;

    /* public methods */

    public LastJob() {
    }

    public LastJob(Integer id) {
        this.id = id;
    }

    public static void register() {
        // The version string "2" and the ImportLastJob message are the same values as on
        // LastJobSchema's @Table annotation.
        DatabaseImporter.BaseImportable importable = new DatabaseImporter.BaseImportable(
                TABLE_NAME,
                "2",
                false,
                R.string.ImportLastJob,
                6
        );
        DatabaseImporter.addImportable(LastJob.class, importable);

        /* register table schema for database */
        Database.addTableSchema(createTable(), "DROP TABLE IF EXISTS lastjob");
    }

    public Integer id() {
        return id;
    }

    public Integer objectId() {
        return objectId;
    }

    public LastJob objectId(Integer objectId) {
        this.objectId = objectId;
        return this;
    }

    // Object is this package's class of that name, which shadows java.lang.Object here.
    public Object getObject() {
        if (__getObject == null)
            __getObject = Object.findById(objectId);
        return __getObject;
    }

    public Integer serviceAgreementId() {
        return serviceAgreementId;
    }

    public LastJob serviceAgreementId(Integer serviceAgreementId) {
        this.serviceAgreementId = serviceAgreementId;
        return this;
    }

    public Integer serviceTypeExecutedId() {
        return serviceTypeExecutedId;
    }

    public LastJob serviceTypeExecutedId(Integer serviceTypeExecutedId) {
        this.serviceTypeExecutedId = serviceTypeExecutedId;
        return this;
    }

    public ServiceType getServiceTypeExecuted() {
        if (__getServiceTypeExecuted == null)
            __getServiceTypeExecuted = ServiceType.findById(serviceTypeExecutedId);
        return __getServiceTypeExecuted;
    }

    public Integer serviceTypeAddExecutedId() {
        return serviceTypeAddExecutedId;
    }

    public LastJob serviceTypeAddExecutedId(Integer serviceTypeAddExecutedId) {
        this.serviceTypeAddExecutedId = serviceTypeAddExecutedId;
        return this;
    }

    public ServiceTypeAdd getServiceTypeAddExecuted() {
        if (__getServiceTypeAddExecuted == null)
            __getServiceTypeAddExecuted = ServiceTypeAdd.findById(serviceTypeAddExecutedId);
        return __getServiceTypeAddExecuted;
    }

    public String orderDateExecuted() {
        return orderDateExecuted;
    }

    public LastJob orderDateExecuted(String orderDateExecuted) {
        this.orderDateExecuted = orderDateExecuted;
        return this;
    }

    // Maps fk_job into id. The execution date stays a raw string as stored in its TEXT column and
    // is not parsed here.
    public static LastJob fromCursor(Cursor cursor) {
        LastJob element = new LastJob();
        element.id = DatabaseUtils.getIntColumnFromCursor(cursor, FK_JOB);
        element.objectId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_OBJECT);
        element.serviceAgreementId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_SERVICE_AGREEMENT);
        element.serviceTypeExecutedId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_SERVICE_TYPE_EXECUTED);
        element.serviceTypeAddExecutedId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_SERVICE_TYPEADD_EXECUTED);
        element.orderDateExecuted = DatabaseUtils.getStringColumnFromCursor(cursor, ORDER_DATE_EXECUTED);
        return element;
    }

    // Looks up by the primary key fk_job, so at most one row can match.
    public static LastJob findById(Integer id) {
        return Select.from(LastJob.class)
                .whereColumnEquals(FK_JOB, id)
                .queryObject();
    }

    // IF NOT EXISTS leaves an existing lastjob table with its old columns untouched. The primary
    // key on fk_job lets SQLite reject a second row with the same job id on a plain insert.
    static String createTable() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                FK_JOB + " INTEGER, " +
                FK_OBJECT + " INTEGER, " +
                FK_SERVICE_AGREEMENT + " INTEGER, " +
                FK_SERVICE_TYPE_EXECUTED + " INTEGER, " +
                FK_SERVICE_TYPEADD_EXECUTED + " INTEGER, " +
                ORDER_DATE_EXECUTED + " TEXT, " +
                "PRIMARY KEY (" + FK_JOB + ")" +
                ");";
    }
}
