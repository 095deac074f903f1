package com.dalratia.pestsoft.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalratia.pestsoft.ftp.Exportable;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.PrefUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.UUID;

/**
 * MobileDetails
 */
public final class MobileDetails extends MobileDetailsSchema {

    public static final String TABLE_NAME = "mobiledetail";

    public static final String PK_MOBILEDETAIL = "pk_mobiledetail";
    public static final String ACTIONTYPE = "actiontype";
    public static final String FK_PLANMOBILEJOB = "fk_planmobilejob";
    public static final String ENTITY_TYPE = "entity_type";
    public static final String ENTITY_PK = "entity_pk";
    public static final String ENTITY_UUID_PK = "entity_uuid_pk";

    /**
     * Holds only the columns set since the last save(), so save() writes just those columns.
     */
    private ContentValues cv = new ContentValues();

    public MobileDetails() {}

    /**
     * A null id gets a random UUID. The id is also queued in cv so that an insert from save()
     * carries the key.
     */
    public MobileDetails(String id) {
        if (id == null) id = UUID.randomUUID().toString();

        cv.put(PK_MOBILEDETAIL, id);
        this.id = id;
    }

    public static void register() {
        Database.addTableSchema(createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    /**
     * getter for id
     *
     * @return id:String
     */
    public String id() {
        return this.id;
    }

    /**
     * getter for actionType
     *
     * @return actionType:ExportActionType
     */
    public ExportActionType actionType() {
        return this.actionType;
    }

    /**
     * setter for actionType
     *
     * @param actionType
     */
    public MobileDetails actionType(ExportActionType actionType) {
        // actionType must not be null, because its value is read here.
        cv.put(ACTIONTYPE, actionType.value);
        this.actionType = actionType;
        return this;
    }

    /**
     * getter for planMobileJobId
     *
     * @return planMobileJobId:Integer
     */
    public Integer planMobileJobId() {
        return this.planMobileJobId;
    }

    /**
     * setter for planMobileJobId
     *
     * @param planMobileJobId
     */
    public MobileDetails planMobileJobId(Integer planMobileJobId) {
        // A null id is stored as 0 in the database, while the field keeps null.
        cv.put(FK_PLANMOBILEJOB, planMobileJobId == null ? 0 : planMobileJobId);
        this.planMobileJobId = planMobileJobId;
        this.__getPlanMobileJob = null;
        return this;
    }

    private PlanMobileJob __getPlanMobileJob;

    /**
     * getter for planMobileJob
     *
     * @return planMobileJob:planMobileJob
     */
    public PlanMobileJob getPlanMobileJob() {
        // Looked up once and cached until planMobileJobId changes.
        if (__getPlanMobileJob == null) {
            __getPlanMobileJob = PlanMobileJob.findById(planMobileJobId);
        }
        return __getPlanMobileJob;
    }

    /**
     * getter for entityType
     *
     * @return entityType:Integer
     */
    public Integer entityType() {
        return this.entityType;
    }

    /**
     * setter for entityType
     *
     * @param entityType
     */
    public MobileDetails entityType(Integer entityType) {
        cv.put(ENTITY_TYPE, entityType == null ? 0 : entityType);
        this.entityType = entityType;
        return this;
    }

    /**
     * getter for entityId
     *
     * @return entityId:Integer
     */
    public Integer entityId() {
        return this.entityId;
    }

    /**
     * setter for entityId
     *
     * @param entityId
     */
    public MobileDetails entityId(Integer entityId) {
        cv.put(ENTITY_PK, entityId == null ? 0 : entityId);
        this.entityId = entityId;
        return this;
    }

    /**
     * getter for entityUuid
     *
     * @return entityUuid:String
     */
    public String entityUuid() {
        return this.entityUuid;
    }

    /**
     * setter for entityUuid
     *
     * @param entityUuid
     */
    public MobileDetails entityUuid(String entityUuid) {
        // A null UUID is stored as an empty string, while the field keeps null.
        cv.put(ENTITY_UUID_PK, entityUuid == null ? "" : entityUuid);
        this.entityUuid = entityUuid;
        return this;
    }

    /**
     * create an exportable that writes the given objects as CSV
     *
     * @param list objects, that should be transferred
     * @return exportable for the given objects
     */
    public static Exportable createExportable(final MobileDetails... list) {

        return new Exportable() {

            public String getFilename() {
                return DateUtils.now("yyyyMMddHHmmss.SSS") + "_mobiledetail_v1_u" + PrefUtils.getCurrentUserId();
            }

            public void export(OutputStream os) {
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os));

                try {
                    // The order of these header columns must match the order of values in each row
                    // below.
                    bw.append("\"pk_mobiledetail\";\"actiontype\";\"fk_planmobilejob\";\"entity_type\";\"entity_pk\";\"entity_uuid_pk\"");
                    bw.newLine();
                    for (MobileDetails tmp : list) {
                        // Ids or UUIDs spelled "null", "Null" or "NULL" are written as empty
                        // fields, and null integers as "0". actionType must be set on every
                        // exported object.
                        bw.append("\"" + ((tmp.id == null || tmp.id.equals("null") || tmp.id.equals("Null") || tmp.id.equals("NULL")) ? "" : tmp.id) + "\";" +
                                "\"" + tmp.actionType.value + "\";" +
                                "\"" + (tmp.planMobileJobId == null ? "0" : tmp.planMobileJobId) + "\";" +
                                "\"" + (tmp.entityType == null ? "0" : tmp.entityType) + "\";" +
                                "\"" + (tmp.entityId == null ? "0" : tmp.entityId) + "\";" +
                                "\"" + ((tmp.entityUuid == null || tmp.entityUuid.equals("null") || tmp.entityUuid.equals("Null") || tmp.entityUuid.equals("NULL")) ? "" : tmp.entityUuid) + "\"");
                        bw.newLine();
                    }
                    // The writer is flushed but not closed, so the stream stays open for the
                    // caller.
                    bw.flush();
                } catch (IOException e) {
                    // Write errors are printed and rethrown unchecked, so a partial output is not
                    // taken as complete.
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            }
        };
    }

    /**
     * save the object
     * if id exists it first tries to update
     * if no updated (no id) it inserts the object as new
     */
    public void save() {
        if (cv.size() > 0) {
            // update returns the number of rows changed. 0 means no row has this id yet, so the
            // pending columns are inserted as a new row.
            int id = Database.getInstance().getWritableDatabase().update(TABLE_NAME, cv, PK_MOBILEDETAIL + " = ?", new String[] {String.valueOf(this.id)});

            if (id == 0) Database.getInstance().getWritableDatabase().insert(TABLE_NAME, null, cv);

            // Cleared so that a repeated save() without new setter calls writes nothing.
            cv.clear();
        }
    }

    /**
     * save object as new
     *
     * @return new id of the object
     */
    public String saveAsNew() {
        // Always replaces the current id with a fresh UUID, so this inserts a second row and never
        // touches the row under the old id. The pending field cv only loses an old key.
        id = UUID.randomUUID().toString();
        this.cv.remove(PK_MOBILEDETAIL);

        // Built from every non-null field rather than from the pending changes. This local cv
        // shadows the field.
        ContentValues cv = new ContentValues();
        if (id != null) cv.put(PK_MOBILEDETAIL, id);
        if (actionType != null) cv.put(ACTIONTYPE, actionType.value);
        if (planMobileJobId != null) cv.put(FK_PLANMOBILEJOB, planMobileJobId);
        if (entityType != null) cv.put(ENTITY_TYPE, entityType);
        if (entityId != null) cv.put(ENTITY_PK, entityId);
        if (entityUuid != null) cv.put(ENTITY_UUID_PK, entityUuid);

        Database.getInstance().getWritableDatabase().insert(TABLE_NAME, null, cv);

        return id;
    }

    /**
     * set action type to 'delete'
     */
    public void delete() {
        // Only actiontype changes, and the row stays in the table. remove() is what deletes it.
        ContentValues cv = new ContentValues();
        cv.put(ACTIONTYPE, ExportActionType.DELETE.value);

        Database.getInstance().getWritableDatabase().update(TABLE_NAME, cv, PK_MOBILEDETAIL + " = ?", new String[] {String.valueOf(id)});
    }

    /**
     * remove the object from the local database
     */
    public void remove() {
        Database.getInstance().getWritableDatabase().delete(TABLE_NAME, PK_MOBILEDETAIL + " = ?", new String[] {String.valueOf(id)});
    }

    /**
     * get an object of MobileDetails from cursor
     *
     * @param cursor database query cursor
     * @return mobiledetailel:MobileDetails
     */
    public static MobileDetails fromCursor(Cursor cursor) {
        MobileDetails mobiledetailel = new MobileDetails();

        mobiledetailel.id = DatabaseUtils.getStringColumnFromCursor(cursor, PK_MOBILEDETAIL);
        mobiledetailel.actionType = ExportActionType.get(DatabaseUtils.getStringColumnFromCursor(cursor, ACTIONTYPE));
        mobiledetailel.planMobileJobId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_PLANMOBILEJOB);
        mobiledetailel.entityType = DatabaseUtils.getIntColumnFromCursor(cursor, ENTITY_TYPE);
        mobiledetailel.entityId = DatabaseUtils.getIntColumnFromCursor(cursor, ENTITY_PK);
        mobiledetailel.entityUuid = DatabaseUtils.getStringColumnFromCursor(cursor, ENTITY_UUID_PK);

        return mobiledetailel;
    }

    /**
     * get an object of MobileDetails with a id
     *
     * @param id
     * @return mobiledetailel:MobileDetails
     */
    public static MobileDetails findById(String id) {
        return Select.from(MobileDetails.class)
                .whereColumnEquals(PK_MOBILEDETAIL, id)
                .queryObject();
    }

    /**
     * create create table sql statement for table mobiledetail
     *
     * @return sql create table statement
     */
    static String createTable() {
        StringBuilder sql = new StringBuilder();

        sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");
        sql.append(PK_MOBILEDETAIL).append(" TEXT, ");
        sql.append(ACTIONTYPE).append(" INTEGER, ");
        sql.append(FK_PLANMOBILEJOB).append(" INTEGER, ");
        sql.append(ENTITY_TYPE).append(" INTEGER, ");
        sql.append(ENTITY_PK).append(" INTEGER, ");
        sql.append(ENTITY_UUID_PK).append(" TEXT");
        // pk_mobiledetail is the primary key, so inserting an id that already exists does not add
        // a row.
        sql.append(", PRIMARY KEY (").append(PK_MOBILEDETAIL).append(")");
        sql.append(");");

        return sql.toString();
    }
}
