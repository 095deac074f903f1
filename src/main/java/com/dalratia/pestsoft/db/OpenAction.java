/*
 * Maps rows of the openaction table to OpenAction objects and back. register() adds the table to
 * the importer and to the database schema list, fromCursor builds an instance from the current
 * cursor row, and findById selects one row by its fk_jobaction key. The column fields are
 * inherited from OpenActionSchema, and each fluent setter returns this so calls can be chained.
 * The related object, action type, product, pest type and pest group are loaded only when their
 * getter is first called and are then kept in private cache fields.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;

public final class OpenAction extends OpenActionSchema {

    public static final String TABLE_NAME = "openaction";
    public static final String FK_JOBACTION = "fk_jobaction";
    public static final String FK_JOB = "fk_job";
    public static final String FK_OBJECT = "fk_object";
    public static final String TYPE_REF = "type_ref";
    public static final String REF_KEY = "ref_key";
    public static final String FK_ACTIONTYPE = "fk_actiontype";
    public static final String ACTION_DATE = "action_date";
    public static final String ACTION_QUANTITY = "action_quantity";
    public static final String FK_ACTIONRESPONSIBLE = "fk_actionresponsible";
    public static final String RECORDED_DATE = "recorded_date";
    public static final String DUE_DATE = "due_date";
    public static final String FK_ACTIONSTATE = "fk_actionstate";
    public static final String NOTE = "note";
    public static final String FK_PRODUCT = "fk_product";
    public static final String FK_PESTTYPE = "fk_pesttype";
    public static final String FK_PESTGROUP = "fk_pestgroup";

    public static void register() {
        // The version string "2" matches the version in the @Table annotation on OpenActionSchema.
        DatabaseImporter.BaseImportable measureAction = new DatabaseImporter.BaseImportable(TABLE_NAME, "2", false, R.string.ImportOffeneMassNahmen, 16);
        DatabaseImporter.addImportable(OpenAction.class, measureAction);
        // The create statement is registered together with its matching drop statement, so the
        // table can be rebuilt from these two strings.
        Database.addTableSchema(createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    /**
     * These caches start as null and are filled by the matching get methods; fromCursor never sets
     * them.
     */
    private Object __getObject = null;
    private ActionType __getActionType = null;
    private Product __getProduct = null;
    private PestType __getPesttype = null;
    private PestGroup __getPestgroup = null;

    public OpenAction() { }

    /**
     * Only the key is set here; all other fields keep their Java defaults (null, or 0 for
     * actionQuantity).
     */
    public OpenAction(Integer id) {
        this.id = id;
    }

    public Integer id() {
        return id;
    }

    public Integer jobId() {
        return jobId;
    }

    public OpenAction jobId(Integer jobId) {
        this.jobId = jobId;
        return this;
    }

    public Integer objectId() {
        return objectId;
    }

    public OpenAction objectId(Integer objectId) {
        this.objectId = objectId;
        return this;
    }

    /**
     * A null lookup result is not cached, so a missing Object row is queried again on every call.
     * Once a row is cached it is returned even if objectId(Integer) later changes the id. The
     * other lazy getters below work the same way.
     */
    public Object getObject() {
        if (__getObject == null) {
            __getObject = Object.findById(objectId);
        }

        return __getObject;
    }

    public ReferenceType typeRef() {
        return typeRef;
    }

    public OpenAction typeRef(ReferenceType typeRef) {
        this.typeRef = typeRef;
        return this;
    }

    public Integer refKey() {
        return refKey;
    }

    public OpenAction refKey(Integer refKey) {
        this.refKey = refKey;
        return this;
    }

    public Integer actionTypeId() {
        return actionTypeId;
    }

    public OpenAction actionTypeId(Integer actionTypeId) {
        this.actionTypeId = actionTypeId;
        return this;
    }

    public ActionType getActionType() {
        if (__getActionType == null) {
            __getActionType = ActionType.findById(actionTypeId);
        }

        return __getActionType;
    }

    public String actionDate() {
        return actionDate;
    }

    public OpenAction actionDate(String actionDate) {
        this.actionDate = actionDate;
        return this;
    }

    /**
     * This is a primitive float, so a new instance reports 0 rather than null.
     */
    public float actionQuantity() {
        return actionQuantity;
    }

    public OpenAction actionQuantity(float actionQuantity) {
        this.actionQuantity = actionQuantity;
        return this;
    }

    /**
     * This returns the ActionResponsible value resolved in fromCursor, not a numeric key, even
     * though the column is declared INTEGER.
     */
    public ActionResponsible actionResponsibleId() {
        return actionResponsibleId;
    }

    public OpenAction actionResponsibleId(ActionResponsible actionResponsibleId) {
        this.actionResponsibleId = actionResponsibleId;
        return this;
    }

    public String recordedDate() {
        return recordedDate;
    }

    public OpenAction recordedDate(String recordedDate) {
        this.recordedDate = recordedDate;
        return this;
    }

    public String dueDate() {
        return dueDate;
    }

    public OpenAction dueDate(String dueDate) {
        this.dueDate = dueDate;
        return this;
    }

    public ActionState actionStateId() {
        return actionStateId;
    }

    public OpenAction actionStateId(ActionState actionStateId) {
        this.actionStateId = actionStateId;
        return this;
    }

    public String note() {
        return note;
    }

    public OpenAction note(String note) {
        this.note = note;
        return this;
    }

    public Integer productId() {
        return productId;
    }

    public OpenAction productId(Integer productId) {
        this.productId = productId;
        return this;
    }

    public Product getProduct() {
        if (__getProduct == null) {
            __getProduct = Product.findById(productId);
        }

        return __getProduct;
    }

    public Integer pesttypeId() {
        return pesttypeId;
    }

    public OpenAction pesttypeId(Integer pesttypeId) {
        this.pesttypeId = pesttypeId;
        return this;
    }

    public PestType getPesttype() {
        if (__getPesttype == null) {
            __getPesttype = PestType.findById(pesttypeId);
        }

        return __getPesttype;
    }

    public Integer pestgroupId() {
        return pestgroupId;
    }

    public OpenAction pestgroupId(Integer pestgroupId) {
        this.pestgroupId = pestgroupId;
        return this;
    }

    public PestGroup getPestgroup() {
        if (__getPestgroup == null) {
            __getPestgroup = PestGroup.findById(pestgroupId);
        }

        return __getPestgroup;
    }
    
    /**
     * Each column is read by name, so the order of the reads does not depend on the column order.
     * The primary key comes from fk_jobaction, not from a column called id.
     */
    public static OpenAction fromCursor(Cursor c) {
        OpenAction result = new OpenAction();
        result.id = DatabaseUtils.getIntColumnFromCursor(c, FK_JOBACTION);
        result.jobId = DatabaseUtils.getIntColumnFromCursor(c, FK_JOB);
        result.objectId = DatabaseUtils.getIntColumnFromCursor(c, FK_OBJECT);
        // type_ref, fk_actionresponsible and fk_actionstate are read as strings and converted
        // through each type's get method.
        result.typeRef = ReferenceType.get(DatabaseUtils.getStringColumnFromCursor(c, TYPE_REF));
        result.refKey = DatabaseUtils.getIntColumnFromCursor(c, REF_KEY);
        result.actionTypeId = DatabaseUtils.getIntColumnFromCursor(c, FK_ACTIONTYPE);
        result.actionDate = DatabaseUtils.getStringColumnFromCursor(c, ACTION_DATE);
        result.actionQuantity = DatabaseUtils.getFloatColumnFromCursor(c, ACTION_QUANTITY);
        result.actionResponsibleId = ActionResponsible.get(DatabaseUtils.getStringColumnFromCursor(c, FK_ACTIONRESPONSIBLE));
        result.recordedDate = DatabaseUtils.getStringColumnFromCursor(c, RECORDED_DATE);
        result.dueDate = DatabaseUtils.getStringColumnFromCursor(c, DUE_DATE);
        result.actionStateId = ActionState.get(DatabaseUtils.getStringColumnFromCursor(c, FK_ACTIONSTATE));
        result.note = DatabaseUtils.getStringColumnFromCursor(c, NOTE);
        result.productId = DatabaseUtils.getIntColumnFromCursor(c, FK_PRODUCT);
        result.pesttypeId = DatabaseUtils.getIntColumnFromCursor(c, FK_PESTTYPE);
        result.pestgroupId = DatabaseUtils.getIntColumnFromCursor(c, FK_PESTGROUP);
        return result;
    }

    /**
     * Filters on the primary-key column fk_jobaction and returns the single object that
     * queryObject yields.
     */
    public static OpenAction findById(Integer id) {
        return Select.from(OpenAction.class).whereColumnEquals(FK_JOBACTION, id).queryObject();
    }

    /**
     * Because of IF NOT EXISTS, running this statement again leaves an existing table and its data
     * unchanged. fk_jobaction is the primary key, and the three enum-like columns are declared
     * INTEGER.
     */
    static String createTable() {
        return "CREATE TABLE IF NOT EXISTS " +
                TABLE_NAME +
                " (" +
                FK_JOBACTION + " INTEGER, " +
                FK_JOB + " INTEGER, " +
                FK_OBJECT + " INTEGER, " +
                TYPE_REF + " INTEGER, " +
                REF_KEY + " INTEGER, " +
                FK_ACTIONTYPE + " INTEGER, " +
                ACTION_DATE + " TEXT, " +
                ACTION_QUANTITY + " REAL, " +
                FK_ACTIONRESPONSIBLE + " INTEGER, " +
                RECORDED_DATE + " TEXT, " +
                DUE_DATE + " TEXT, " +
                FK_ACTIONSTATE + " INTEGER, " +
                NOTE + " TEXT, " +
                FK_PRODUCT + " INTEGER, " +
                FK_PESTTYPE + " INTEGER, " +
                FK_PESTGROUP + " INTEGER, " +
                "PRIMARY KEY (" + FK_JOBACTION + ")" +
                ");";
    }
}
