/*
 * Maps rows of the planmobilejob table to objects: string constants name each column, fromCursor
 * copies one cursor row into the fields inherited from PlanMobileJobSchema, and the fluent setters
 * return this so calls can be chained. register passes the importer its Importable and passes
 * Database the CREATE and DROP statements for the table. Related Address, ServiceType and
 * ServiceTypeAdd rows are looked up lazily and cached per instance, so the first getter call
 * queries the database and later calls reuse the result.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;

import java.util.Date;

public final class PlanMobileJob extends PlanMobileJobSchema {
    public static final String TABLE_NAME = "planmobilejob";
    public static final String PK_PLANMOBILEJOB = "pk_planmobilejob";
    /**
     * Links the job to a planned order; getMobileJob and getPlanMobileJobForResourceOperationTime
     * match on this column rather than on the primary key.
     */
    public static final String PK_PLANNEDORDER = "pk_plannedorder";
    public static final String ORDER_NUMBER = "order_number";
    public static final String FK_OBJECT = "fk_object";
    public static final String FK_ADDRESS_CUSTOMER = "fk_address_customer";
    public static final String FK_ADDRESS_OBJECT = "fk_address_object";
    public static final String FK_SERVICETYPE_PLANNED = "fk_servicetype_planned";
    public static final String FK_SERVICETYPEADD_PLANNED = "fk_servicetypeadd_planned";
    public static final String ORDER_DATE_PLANNED = "order_date_planned";
    public static final String FK_ORDER_RESPONSIBLE_EMPLOYEE = "fk_order_responsible_employee";
    public static final String FLAG_MORE_EMPLOYEES = "flag_more_employees";
    public static final String FK_OBJECT_CONTACT = "fk_object_contact";
    public static final String JOB_INSTRUCTION = "job_instruction";
    public static final String FLAG_NFC = "flag_NFC";
    public static final String FLAG_QRCODE = "flag_QRcode";
    public static final String FK_SERVICETYPEADD_PLANNED_2 = "fk_servicetypeadd_planned_2";
    public static final String FLAG_ACTIVE = "flag_active";
    public static final String FLAG_ANNOUNCED = "flag_announced";
    public static final String WORKFLOW_STATUS = "workflow_status";
    public static final String FK_SERVICETYPEADD_PLANNED_3 = "fk_servicetypeadd_planned_3";
    public static final String PLANNED_PERIOD_FROM = "planned_period_from";
    public static final String PLANNED_PERIOD_TILL = "planned_period_till";
    public static final String SITE_INSTRUCTION = "site_instruction";

    /**
     * Per-instance caches for the lazy getters below. A cache stays null while its lookup returns
     * null, so that getter queries again on each call; once filled, later changes to the matching
     * id field do not refresh it.
     */
    private Address __getAddressCustomer = null;
    private Address __getAddressObject = null;
    private ServiceType __getServiceTypePlanned = null;
    private ServiceTypeAdd __getServiceTypeAddPlanned = null;
    private ServiceTypeAdd __getServiceTypeAddPlanned2 = null;

    /**
     * Registers the table with the importer (table name, version "5", restricted to the active
     * employee, a progress message and a visible maximum of 23) and with Database, passing
     * createTable's statement together with a DROP statement for the same table.
     */
    public static void register() {
        DatabaseImporter.addImportable(PlanMobileJob.class , getImportable(TABLE_NAME, "5", true, R.string.ImportPlanMobileJob, 23));
        Database.addTableSchema(createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    /**
     * No-argument constructor used by fromCursor; every field starts null.
     */
    @SuppressWarnings("unused")
    public PlanMobileJob() {
    }

    /**
     * Creates an instance carrying only the primary key, enough for methods that use only id, such
     * as remove or setWorkflowStatus; all other fields stay null.
     */
    public PlanMobileJob(final Integer id) {
        this.id = id;
    }

    public Integer id() {
        return id;
    }

    @SuppressWarnings("unused")
    public Integer plannedOrderId() {
        return plannedOrderId;
    }

    /**
     * Setters in this class assign the field on this instance only and return this for chaining;
     * nothing is written to the database.
     */
    @SuppressWarnings("unused")
    public PlanMobileJob plannedOrderId(Integer plannedOrderId) {
        this.plannedOrderId = plannedOrderId;
        return this;
    }

    @SuppressWarnings("unused")
    public String orderNumber() {
        return this.orderNumber;
    }

    @SuppressWarnings("unused")
    public PlanMobileJob orderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
        return this;
    }

    @SuppressWarnings("unused")
    public Integer objectId() {
        return objectId;
    }

    @SuppressWarnings("unused")
    public PlanMobileJob objectId(Integer objectId) {
        this.objectId = objectId;
        return this;
    }

    @SuppressWarnings("unused")
    public Integer addressCustomerId() {
        return addressCustomerId;
    }

    @SuppressWarnings("unused")
    public PlanMobileJob addressCustomerId(Integer addressCustomerId) {
        this.addressCustomerId = addressCustomerId;
        return this;
    }

    /**
     * Loads the customer Address through Address.findById on the first call and keeps it in
     * __getAddressCustomer for later calls.
     */
    @SuppressWarnings("unused")
    public Address getAddressCustomer() {
        if (__getAddressCustomer == null) {
            __getAddressCustomer = Address.findById(addressCustomerId);
        }
        return __getAddressCustomer;
    }

    @SuppressWarnings("unused")
    public Integer addressObjectId() {
        return addressObjectId;
    }

    @SuppressWarnings("unused")
    public PlanMobileJob addressObjectId(Integer addressObjectId) {
        this.addressObjectId = addressObjectId;
        return this;
    }

    /**
     * Same lazy pattern as getAddressCustomer, keyed by addressObjectId and cached in
     * __getAddressObject.
     */
    @SuppressWarnings("unused")
    public Address getAddressObject() {
        if (__getAddressObject == null) {
            __getAddressObject = Address.findById(addressObjectId);
        }
        return __getAddressObject;
    }

    @SuppressWarnings("unused")
    public Integer serviceTypePlannedId() {
        return serviceTypePlannedId;
    }

    @SuppressWarnings("unused")
    public PlanMobileJob serviceTypePlannedId(Integer serviceTypePlannedId) {
        this.serviceTypePlannedId = serviceTypePlannedId;
        return this;
    }

    /**
     * Lazy lookup of the planned ServiceType by serviceTypePlannedId, cached after the first
     * non-null result.
     */
    @SuppressWarnings("unused")
    public ServiceType getServiceTypePlanned() {
        if (__getServiceTypePlanned == null) {
            __getServiceTypePlanned = ServiceType.findById(serviceTypePlannedId);
        }
        return __getServiceTypePlanned;
    }

    @SuppressWarnings("unused")
    public Integer serviceTypeAddPlannedId() {
        return serviceTypeAddPlannedId;
    }

    @SuppressWarnings("unused")
    public PlanMobileJob serviceTypeAddPlannedId(Integer serviceTypeAddPlannedId) {
        this.serviceTypeAddPlannedId = serviceTypeAddPlannedId;
        return this;
    }

    /**
     * Lazy lookup of the first additional ServiceTypeAdd by serviceTypeAddPlannedId, cached after
     * the first non-null result.
     */
    @SuppressWarnings("unused")
    public ServiceTypeAdd getServiceTypeAddPlanned() {
        if (__getServiceTypeAddPlanned == null) {
            __getServiceTypeAddPlanned = ServiceTypeAdd.findById(serviceTypeAddPlannedId);
        }
        return __getServiceTypeAddPlanned;
    }

    @SuppressWarnings("unused")
    public String orderDatePlanned() {
        return orderDatePlanned;
    }

    @SuppressWarnings("unused")
    public PlanMobileJob orderDatePlanned(String orderDatePlanned) {
        this.orderDatePlanned = orderDatePlanned;
        return this;
    }

    @SuppressWarnings("unused")
    public Integer orderResponsibleEmployeeId() {
        return orderResponsibleEmployeeId;
    }

    @SuppressWarnings("unused")
    public PlanMobileJob orderResponsibleEmployeeId(Integer orderResponsibleEmployeeId) {
        this.orderResponsibleEmployeeId = orderResponsibleEmployeeId;
        return this;
    }

    @SuppressWarnings("unused")
    public Boolean areMoreEmployees() {
        return areMoreEmployees;
    }

    @SuppressWarnings("unused")
    public PlanMobileJob areMoreEmployees(Boolean areMoreEmployees) {
        this.areMoreEmployees = areMoreEmployees;
        return this;
    }

    @SuppressWarnings("unused")
    public Integer objectContactId() {
        return objectContactId;
    }

    @SuppressWarnings("unused")
    public PlanMobileJob objectContactId(Integer objectContactId) {
        this.objectContactId = objectContactId;
        return this;
    }

    @SuppressWarnings("unused")
    public String jobInstruction() {
        return jobInstruction;
    }

    @SuppressWarnings("unused")
    public PlanMobileJob jobInstruction(String jobInstruction) {
        this.jobInstruction = jobInstruction;
        return this;
    }

    @SuppressWarnings("unused")
    public Boolean useNFC() {
        return useNFC;
    }

    @SuppressWarnings("unused")
    public PlanMobileJob useNFC(Boolean useNFC) {
        this.useNFC = useNFC;
        return this;
    }

    @SuppressWarnings("unused")
    public Boolean useQRCode() {
        return useQRCode;
    }

    @SuppressWarnings("unused")
    public PlanMobileJob useQRCode(Boolean useQRCode) {
        this.useQRCode = useQRCode;
        return this;
    }

    /**
     * Returns the raw id of the second ServiceTypeAdd; getServiceTypeAddPlanned2 resolves it to an
     * object.
     */
    @SuppressWarnings("unused")
    public Integer serviceTypeAddPlanned2() {
        return serviceTypeAddPlanned2;
    }

    @SuppressWarnings("unused")
    public PlanMobileJob serviceTypeAddPlanned2(Integer serviceTypeAddPlanned2) {
        this.serviceTypeAddPlanned2 = serviceTypeAddPlanned2;
        return this;
    }

    /**
     * Resolves serviceTypeAddPlanned2 through ServiceTypeAdd.findById and caches it;
     * serviceTypeAddPlanned3 has no such resolver and stays a plain id.
     */
    @SuppressWarnings("unused")
    public ServiceTypeAdd getServiceTypeAddPlanned2() {
        if (__getServiceTypeAddPlanned2 == null) {
            __getServiceTypeAddPlanned2 = ServiceTypeAdd.findById(serviceTypeAddPlanned2);
        }
        return __getServiceTypeAddPlanned2;
    }

    @SuppressWarnings("unused")
    public Boolean isActive() {
        return isActive;
    }

    @SuppressWarnings("unused")
    public PlanMobileJob isActive(Boolean isActive) {
        this.isActive = isActive;
        return this;
    }

    @SuppressWarnings("unused")
    public Boolean isAnnounced() {
        return isAnnounced;
    }

    @SuppressWarnings("unused")
    public PlanMobileJob isAnnounced(Boolean isAnnounced) {
        this.isAnnounced = isAnnounced;
        return this;
    }

    /**
     * Raw workflow_status value; getDateToShow in the schema class treats 3 and 4 differently from
     * all other values.
     */
    @SuppressWarnings("unused")
    public Integer worflowStatus() {
        return worflowStatus;
    }

    @SuppressWarnings("unused")
    public PlanMobileJob worflowStatus(Integer worflowStatus) {
        this.worflowStatus = worflowStatus;
        return this;
    }

    @SuppressWarnings("unused")
    public Integer serviceTypeAddPlanned3() {
        return serviceTypeAddPlanned3;
    }

    @SuppressWarnings("unused")
    public PlanMobileJob serviceTypeAddPlanned3(Integer serviceTypeAddPlanned3) {
        this.serviceTypeAddPlanned3 = serviceTypeAddPlanned3;
        return this;
    }

    /**
     * Read by fromCursor with the yyyy-MM-dd pattern; getTitleDate needs both period dates to be
     * non-null to build a label.
     */
    @SuppressWarnings("unused")
    public Date plannedPeriodFrom() {
        return plannedPeriodFrom;
    }

    @SuppressWarnings("unused")
    public PlanMobileJob plannedPeriodFrom(Date plannedPeriodFrom) {
        this.plannedPeriodFrom = plannedPeriodFrom;
        return this;
    }

    @SuppressWarnings("unused")
    public Date plannedPeriodTill() {
        return plannedPeriodTill;
    }

    @SuppressWarnings("unused")
    public PlanMobileJob plannedPeriodTill(Date plannedPeriodTill) {
        this.plannedPeriodTill = plannedPeriodTill;
        return this;
    }

    @SuppressWarnings("unused")
    public String siteInstruction() {
        return siteInstruction;
    }

    @SuppressWarnings("unused")
    public PlanMobileJob siteInstruction(String siteInstruction) {
        this.siteInstruction = siteInstruction;
        return this;
    }

    /**
     * Builds an instance from the cursor's current row, which the caller must already have
     * positioned. Each column is read by its name constant, booleans come from the INTEGER flag
     * columns, and both period dates are parsed with yyyy-MM-dd, the same pattern the schema
     * annotations declare.
     */
    public static PlanMobileJob fromCursor(final Cursor cursor) {
        PlanMobileJob planMobileJob = new PlanMobileJob();

        planMobileJob.id = DatabaseUtils.getIntColumnFromCursor(cursor, PK_PLANMOBILEJOB);
        planMobileJob.plannedOrderId = DatabaseUtils.getIntColumnFromCursor(cursor, PK_PLANNEDORDER);
        planMobileJob.orderNumber = DatabaseUtils.getStringColumnFromCursor(cursor, ORDER_NUMBER);
        planMobileJob.objectId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_OBJECT);
        planMobileJob.addressCustomerId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_ADDRESS_CUSTOMER);
        planMobileJob.addressObjectId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_ADDRESS_OBJECT);
        planMobileJob.serviceTypePlannedId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_SERVICETYPE_PLANNED);
        planMobileJob.serviceTypeAddPlannedId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_SERVICETYPEADD_PLANNED);
        planMobileJob.orderDatePlanned = DatabaseUtils.getStringColumnFromCursor(cursor, ORDER_DATE_PLANNED);
        planMobileJob.orderResponsibleEmployeeId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_ORDER_RESPONSIBLE_EMPLOYEE);
        planMobileJob.areMoreEmployees = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_MORE_EMPLOYEES);
        planMobileJob.objectContactId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_OBJECT_CONTACT);
        planMobileJob.jobInstruction = DatabaseUtils.getStringColumnFromCursor(cursor, JOB_INSTRUCTION);
        planMobileJob.useNFC = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_NFC);
        planMobileJob.useQRCode = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_QRCODE);
        planMobileJob.serviceTypeAddPlanned2 = DatabaseUtils.getIntColumnFromCursor(cursor, FK_SERVICETYPEADD_PLANNED_2);
        planMobileJob.isActive = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_ACTIVE);
        planMobileJob.isAnnounced = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_ANNOUNCED);
        planMobileJob.worflowStatus = DatabaseUtils.getIntColumnFromCursor(cursor, WORKFLOW_STATUS);
        planMobileJob.serviceTypeAddPlanned3 = DatabaseUtils.getIntColumnFromCursor(cursor, FK_SERVICETYPEADD_PLANNED_3);
        planMobileJob.plannedPeriodFrom = DatabaseUtils.getDateColumnFromCursor(cursor, PLANNED_PERIOD_FROM, "yyyy-MM-dd");
        planMobileJob.plannedPeriodTill = DatabaseUtils.getDateColumnFromCursor(cursor, PLANNED_PERIOD_TILL, "yyyy-MM-dd");
        planMobileJob.siteInstruction = DatabaseUtils.getStringColumnFromCursor(cursor, SITE_INSTRUCTION);

        return planMobileJob;
    }

    /**
     * Fetches the single row whose primary key equals the argument via Select.queryObject; the
     * argument must be non-null because intValue is called on it.
     */
    public static PlanMobileJob findById(Integer planMobileJobId) {
        return Select.from(PlanMobileJob.class)
                .whereColumnEquals(PK_PLANMOBILEJOB, planMobileJobId.intValue())
                .queryObject();
    }

    /**
     * Returns the CREATE TABLE statement: flags are INTEGER columns, the period bounds DATE and
     * the texts TEXT, with pk_planmobilejob as primary key. IF NOT EXISTS leaves an existing table
     * untouched, so changing a column here does not alter an installed table unless it is dropped
     * first.
     */
    static String createTable() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                " (pk_planmobilejob INTEGER, " +
                "pk_plannedorder INTEGER, " +
                "order_number TEXT, " +
                "fk_object INTEGER, " +
                "fk_address_customer INTEGER, " +
                "fk_address_object INTEGER, " +
                "fk_servicetype_planned INTEGER, " +
                "fk_servicetypeadd_planned INTEGER, " +
                "order_date_planned TEXT, " +
                "fk_order_responsible_employee INTEGER, " +
                "flag_more_employees INTEGER, " +
                "fk_object_contact INTEGER, " +
                "job_instruction TEXT, " +
                "flag_NFC INTEGER, " +
                "flag_QRcode INTEGER, " +
                "fk_servicetypeadd_planned_2 INTEGER, " +
                "flag_active INTEGER, " +
                "flag_announced INTEGER, " +
                "workflow_status INTEGER, " +
                "fk_servicetypeadd_planned_3 INTEGER, " +
                "planned_period_from DATE, " +
                "planned_period_till DATE, " +
                "site_instruction TEXT, " +
                "PRIMARY KEY (pk_planmobilejob));";
    }
}
