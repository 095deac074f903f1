/*
 * Maps one row of the resourceoperationtime table to an object and back, and writes lists of rows
 * as a semicolon-separated text export. Each fluent setter updates both the inherited field and a
 * map of pending column values, and save() writes only that map: it first tries an update keyed on
 * unique_id and inserts if no row matched. saveAsNew() inserts a full copy under a fresh UUID,
 * delete() only rewrites the actiontype column, and remove() deletes the row. fromCursor()
 * rebuilds an object from a query row with no pending changes, and three getters load related
 * records on first use and cache them.
 */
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
import java.util.Date;
import java.util.UUID;

/**
 * The column fields live in ResourceOperationTimeSchema. Every setter returns this, so calls can
 * be chained before a single save().
 */
public final class ResourceOperationTime extends ResourceOperationTimeSchema {

    public static final String TABLE_NAME = "resourceoperationtime";
    public static final String ACTIONTYPE = "actiontype";
    public static final String RESSOURCE_TYPE = "ressource_type";
    public static final String RESSOURCE_PK = "ressource_pk";
    public static final String FK_WORKTYPE = "fk_worktype";
    public static final String FK_PLANNEDORDER = "fk_plannedorder";
    public static final String FK_SERVICE_AGREEMENT = "fk_service_agreement";
    public static final String TIME_SPENT = "time_spent";
    public static final String TIME_FROM = "time_from";
    public static final String TIME_TILL = "time_till";
    public static final String TIME_TILL_TO_ADJUST = "time_till_to_adjust";
    public static final String TIME_TILL_SUGGESTION = "time_till_suggestion";
    public static final String TIMEZONE_FROM = "timezone_from";
    public static final String TIMEZONE_TILL = "timezone_till";
    public static final String DAY_STARTED = "day_started";
    public static final String DAY_ENDED = "day_ended";
    public static final String ACTION_DATE = "action_date";
    public static final String ACTION_TIMEZONE = "action_timezone";
    public static final String ACTION_EMPLOYEE = "action_employee";
    public static final String UNIQUE_ID = "unique_id";
    public static final String PK_PLANMOBILEWORKER = "pk_planmobileworker";
    public static final String LOCAL_STATE = "local_state";

    /**
     * Column values changed since the last save(). Setters add to it and save() clears it after
     * writing, so each save writes only the columns touched since the one before. Objects from the
     * no-argument constructor or from fromCursor() start with an empty map.
     */
    private ContentValues cv = new ContentValues();
    /**
     * The three cached related records are filled on the first call of their getter and kept for
     * the object's lifetime. Setters do not clear them. If findById returns null, the lookup runs
     * again on the next call.
     */
    private TypesOfWork __getWorkType = null;
    private ServiceType __getServiceAgreement = null;
    private PlanMobileWorker __getPlanMobileWorker = null;

    public ResourceOperationTime() {
    }

    /**
     * A null argument gets a random UUID. The id is also put into the pending map, so if the first
     * save() matches no row, the insert carries unique_id. For example, new
     * ResourceOperationTime(null).workType(3).save() updates zero rows and then inserts unique_id
     * and fk_worktype.
     */
    public ResourceOperationTime(final String uuid) {
        String uid = uuid != null ? uuid : UUID.randomUUID().toString();
        cv.put(ResourceOperationTime.UNIQUE_ID, uid);
        this.id = uid;
    }

    /**
     * Hands the CREATE statement and a matching DROP statement to Database, which decides when
     * each is run.
     */
    public static void register() {
        Database.addTableSchema(createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    public ExportActionType actionType() {
        return actionType;
    }

    /**
     * The argument must be non-null, because its value is read before anything is stored.
     */
    public ResourceOperationTime actionType(final ExportActionType actionType) {
        cv.put(ResourceOperationTime.ACTIONTYPE, actionType.value);
        this.actionType = actionType;
        return this;
    }

    public int resourceType() {
        return resourceType;
    }

    public ResourceOperationTime resourceType(final int resourceType) {
        cv.put(ResourceOperationTime.RESSOURCE_TYPE, resourceType);
        this.resourceType = resourceType;
        return this;
    }

    public int ressourcePk() {
        return ressourcePk;
    }

    public ResourceOperationTime ressourcePk(final int ressourcePk) {
        cv.put(ResourceOperationTime.RESSOURCE_PK, ressourcePk);
        this.ressourcePk = ressourcePk;
        return this;
    }

    public int workType() {
        return workType;
    }

    public ResourceOperationTime workType(final int workType) {
        cv.put(ResourceOperationTime.FK_WORKTYPE, workType);
        this.workType = workType;
        return this;
    }

    /**
     * Looks up TypesOfWork by the current fk_worktype value on the first call only.
     */
    public TypesOfWork getWorkType() {
        if (__getWorkType == null) {
            __getWorkType = TypesOfWork.findById(workType);
        }
        return __getWorkType;
    }

    public int plannedOrder() {
        return plannedOrder;
    }

    public ResourceOperationTime plannedOrder(final int plannedOrder) {
        cv.put(ResourceOperationTime.FK_PLANNEDORDER, plannedOrder);
        this.plannedOrder = plannedOrder;
        return this;
    }

    public int serviceAgreement() {
        return serviceAgreement;
    }

    public ResourceOperationTime serviceAgreement(final int serviceAgreement) {
        cv.put(ResourceOperationTime.FK_SERVICE_AGREEMENT, serviceAgreement);
        this.serviceAgreement = serviceAgreement;
        return this;
    }

    public ServiceType getServiceAgreement() {
        if (__getServiceAgreement == null) {
            __getServiceAgreement = ServiceType.findById(serviceAgreement);
        }
        return __getServiceAgreement;
    }

    public float timeSpent() {
        return timeSpent;
    }

    public ResourceOperationTime timeSpent(final float timeSpent) {
        cv.put(ResourceOperationTime.TIME_SPENT, timeSpent);
        this.timeSpent = timeSpent;
        return this;
    }

    public Date timeFrom() {
        return timeFrom;
    }

    public ResourceOperationTime timeFrom(final Date timeFrom) {
        // A null date is stored as an empty string rather than SQL NULL. A non-null date is stored
        // as text in the same pattern fromCursor() parses, so the value survives a round trip at
        // one-second precision.
        cv.put(ResourceOperationTime.TIME_FROM, timeFrom == null ? "" : DateUtils.format("yyyy-MM-dd HH:mm:ss", timeFrom));
        this.timeFrom = timeFrom;
        return this;
    }

    public Date timeTill() {
        return timeTill;
    }

    public ResourceOperationTime timeTill(final Date timeTill) {
        cv.put(ResourceOperationTime.TIME_TILL, timeTill == null ? "" : DateUtils.format("yyyy-MM-dd HH:mm:ss", timeTill));
        this.timeTill = timeTill;
        return this;
    }

    public int timeTillToAdjust() {
        return timeTillToAdjust;
    }

    public ResourceOperationTime timeTillToAdjust(final int timeTillToAdjust) {
        cv.put(ResourceOperationTime.TIME_TILL_TO_ADJUST, timeTillToAdjust);
        this.timeTillToAdjust = timeTillToAdjust;
        return this;
    }

    public Date timeTillSuggestion() {
        return timeTillSuggestion;
    }

    public ResourceOperationTime timeTillSuggestion(final Date timeTillSuggestion) {
        cv.put(ResourceOperationTime.TIME_TILL_SUGGESTION, timeTillSuggestion == null ? "" : DateUtils.format("yyyy-MM-dd HH:mm:ss", timeTillSuggestion));
        this.timeTillSuggestion = timeTillSuggestion;
        return this;
    }

    public String timezoneFrom() {
        return timezoneFrom;
    }

    public ResourceOperationTime timezoneFrom(final String timezoneFrom) {
        // A null timezone is stored as an empty string. saveAsNew() instead leaves the column
        // unset.
        cv.put(ResourceOperationTime.TIMEZONE_FROM, timezoneFrom == null ? "" : timezoneFrom);
        this.timezoneFrom = timezoneFrom;
        return this;
    }

    public String timezoneTill() {
        return timezoneTill;
    }

    public ResourceOperationTime timezoneTill(final String timezoneTill) {
        cv.put(ResourceOperationTime.TIMEZONE_TILL, timezoneTill == null ? "" : timezoneTill);
        this.timezoneTill = timezoneTill;
        return this;
    }

    public int dayStarted() {
        return dayStarted;
    }

    public ResourceOperationTime dayStarted(final int dayStarted) {
        cv.put(ResourceOperationTime.DAY_STARTED, dayStarted);
        this.dayStarted = dayStarted;
        return this;
    }

    public int dayEnded() {
        return dayEnded;
    }

    public ResourceOperationTime dayEnded(final int dayEnded) {
        cv.put(ResourceOperationTime.DAY_ENDED, dayEnded);
        this.dayEnded = dayEnded;
        return this;
    }

    public Date actionDate() {
        return actionDate;
    }

    public ResourceOperationTime actionDate(final Date actionDate) {
        cv.put(ResourceOperationTime.ACTION_DATE, actionDate == null ? "" : DateUtils.format("yyyy-MM-dd HH:mm:ss", actionDate));
        this.actionDate = actionDate;
        return this;
    }

    public String actionTimezone() {
        return actionTimezone;
    }

    public ResourceOperationTime actionTimezone(final String actionTimezone) {
        cv.put(ResourceOperationTime.ACTION_TIMEZONE, actionTimezone == null ? "" : actionTimezone);
        this.actionTimezone = actionTimezone;
        return this;
    }

    public int actionEmployee() {
        return actionEmployee;
    }

    public ResourceOperationTime actionEmployee(final int actionEmployee) {
        cv.put(ResourceOperationTime.ACTION_EMPLOYEE, actionEmployee);
        this.actionEmployee = actionEmployee;
        return this;
    }

    /**
     * There is no setter for the id. It is set only by the uuid constructor, fromCursor() and
     * saveAsNew(), and save(), delete() and remove() all locate the row by it.
     */
    public String id() {
        return id;
    }

    public int planMobileWorkerId() {
        return planMobileWorkerId;
    }

    public ResourceOperationTime planMobileWorkerId(final int planMobileWorkerId) {
        cv.put(ResourceOperationTime.PK_PLANMOBILEWORKER, planMobileWorkerId);
        this.planMobileWorkerId = planMobileWorkerId;
        return this;
    }

    public PlanMobileWorker getPlanMobileWorker() {
        if (__getPlanMobileWorker == null) {
            __getPlanMobileWorker = PlanMobileWorker.findById(planMobileWorkerId);
        }
        return __getPlanMobileWorker;
    }

    public LocalState localState() {
        return localState;
    }

    /**
     * The argument must be non-null, because its value is stored in the pending map.
     */
    public ResourceOperationTime localState(final LocalState localState) {
        cv.put(ResourceOperationTime.LOCAL_STATE, localState.value);
        this.localState = localState;
        return this;
    }

    /**
     * Builds an export over the given records in array order. The file name is a timestamp down to
     * milliseconds, then _resourceoperationtime_v2_u, then the current user id. getFilename()
     * reads the clock on each call, so two calls can return different names.
     */
    public static Exportable createExportable(final ResourceOperationTime... list) {
        return new Exportable() {
            @Override
            public String getFilename() {
                return DateUtils.now("yyyyMMddHHmmss.SSS") + "_resourceoperationtime_v2_u" + PrefUtils.getCurrentUserId();
            }

            @Override
            public void export(OutputStream out) {
                // OutputStreamWriter without a charset argument encodes with the platform default
                // charset.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out));
                try {
                    // The header names 20 columns. local_state is left out, and the row appends
                    // below must keep this same order.
                    writer.append("\"actiontype\";\"ressource_type\";\"ressource_pk\";\"fk_worktype\";\"fk_plannedorder\";\"fk_service_agreement\";\"time_spent\";\"time_from\";\"time_till\";\"time_till_to_adjust\";\"time_till_suggestion\";\"timezone_from\";\"timezone_till\";\"day_started\";\"day_ended\";\"action_date\";\"action_timezone\";\"action_employee\";\"unique_id\";\"pk_planmobileworker\"");
                    writer.newLine();
                    // Each record becomes one line of double-quoted values joined by semicolons,
                    // and values are written between the quotes as they are. A string that is null
                    // or is the text null, Null or NULL is written as empty. An item whose
                    // actionType is null throws a NullPointerException. An empty list produces a
                    // file with only the header.
                    for (ResourceOperationTime item : list) {
                        writer.append("\"")
                                .append(String.valueOf(item.actionType.value))
                                .append("\";\"")
                                .append(String.valueOf(item.resourceType))
                                .append("\";\"")
                                .append(String.valueOf(item.ressourcePk))
                                .append("\";\"")
                                .append(String.valueOf(item.workType))
                                .append("\";\"")
                                .append(String.valueOf(item.plannedOrder))
                                .append("\";\"")
                                .append(String.valueOf(item.serviceAgreement))
                                .append("\";\"")
                                .append(String.valueOf(item.timeSpent))
                                .append("\";\"")
                                .append(DateUtils.format("yyyy-MM-dd HH:mm:ss", item.timeFrom))
                                .append("\";\"")
                                .append(DateUtils.format("yyyy-MM-dd HH:mm:ss", item.timeTill))
                                .append("\";\"")
                                .append(String.valueOf(item.timeTillToAdjust))
                                .append("\";\"")
                                .append(DateUtils.format("yyyy-MM-dd HH:mm:ss", item.timeTillSuggestion))
                                .append("\";\"")
                                .append(item.timezoneFrom == null || item.timezoneFrom.equals("null") || item.timezoneFrom.equals("Null") || item.timezoneFrom.equals("NULL") ? "" : item.timezoneFrom)
                                .append("\";\"")
                                .append(item.timezoneTill == null || item.timezoneTill.equals("null") || item.timezoneTill.equals("Null") || item.timezoneTill.equals("NULL") ? "" : item.timezoneTill)
                                .append("\";\"")
                                .append(String.valueOf(item.dayStarted))
                                .append("\";\"")
                                .append(String.valueOf(item.dayEnded))
                                .append("\";\"")
                                .append(DateUtils.format("yyyy-MM-dd HH:mm:ss", item.actionDate))
                                .append("\";\"")
                                .append(item.actionTimezone == null || item.actionTimezone.equals("null") || item.actionTimezone.equals("Null") || item.actionTimezone.equals("NULL") ? "" : item.actionTimezone)
                                .append("\";\"")
                                .append(String.valueOf(item.actionEmployee))
                                .append("\";\"")
                                .append(item.id == null || item.id.equals("null") || item.id.equals("Null") || item.id.equals("NULL") ? "" : item.id)
                                .append("\";\"")
                                .append(String.valueOf(item.planMobileWorkerId))
                                .append("\"");
                        // newLine() writes the system line separator, not a fixed one.
                        writer.newLine();
                    }
                    // The writer is flushed but not closed, so the caller keeps ownership of the
                    // stream. An IOException is printed and rethrown unchecked, so the caller
                    // learns that the output is partial.
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            }
        };
    }

    /**
     * Does nothing when no column has changed. The update matches on unique_id. If it hits no row,
     * the same partial map is inserted, and columns never set stay at their table defaults. If id
     * is null, String.valueOf turns it into the text "null", which is then used as the match
     * value.
     */
    public void save() {
        if (cv.size() > 0) {
            int rowsAffected = Database.getInstance().getWritableDatabase()
                    .update(TABLE_NAME,
                            cv,
                            UNIQUE_ID + " = ?", new String[]{String.valueOf(id)});
            // Zero affected rows is taken to mean the row does not exist yet, so an insert
            // follows.
            if (rowsAffected == 0) {
                Database.getInstance().getWritableDatabase()
                        .insert(TABLE_NAME, null,
                                cv);
            }
            // Cleared on both paths, so a repeated save() with no new setter calls touches
            // nothing.
            cv.clear();
        }
    }

    /**
     * Gives this object a new UUID and inserts a full snapshot of its fields under it, then
     * returns that id. The row under the old id is left untouched. The pending unique_id is
     * dropped so that a later save() cannot write the old id onto the new row.
     */
    public String saveAsNew() {
        id = UUID.randomUUID().toString();
        this.cv.remove(UNIQUE_ID);
        // This local map shadows the field. Other pending changes in the field cv are not written
        // here; a later save() applies them to the new id.
        ContentValues cv = new ContentValues();
        // Primitive columns are always written. A reference field that is null is omitted, which
        // leaves the column NULL, unlike the setters, which store an empty string.
        if (actionType != null) {
            cv.put(ACTIONTYPE, actionType.value);
        }
        cv.put(RESSOURCE_TYPE, resourceType);
        cv.put(RESSOURCE_PK, ressourcePk);
        cv.put(FK_WORKTYPE, workType);
        cv.put(FK_PLANNEDORDER, plannedOrder);
        cv.put(FK_SERVICE_AGREEMENT, serviceAgreement);
        cv.put(TIME_SPENT, timeSpent);
        if (timeFrom != null) {
            cv.put(TIME_FROM, DateUtils.format("yyyy-MM-dd HH:mm:ss", timeFrom));
        }
        if (timeTill != null) {
            cv.put(TIME_TILL, DateUtils.format("yyyy-MM-dd HH:mm:ss", timeTill));
        }
        cv.put(TIME_TILL_TO_ADJUST, timeTillToAdjust);
        if (timeTillSuggestion != null) {
            cv.put(TIME_TILL_SUGGESTION, DateUtils.format("yyyy-MM-dd HH:mm:ss", timeTillSuggestion));
        }
        if (timezoneFrom != null) {
            cv.put(TIMEZONE_FROM, timezoneFrom);
        }
        if (timezoneTill != null) {
            cv.put(TIMEZONE_TILL, timezoneTill);
        }
        cv.put(DAY_STARTED, dayStarted);
        cv.put(DAY_ENDED, dayEnded);
        if (actionDate != null) {
            cv.put(ACTION_DATE, DateUtils.format("yyyy-MM-dd HH:mm:ss", actionDate));
        }
        if (actionTimezone != null) {
            cv.put(ACTION_TIMEZONE, actionTimezone);
        }
        cv.put(ACTION_EMPLOYEE, actionEmployee);
        if (id != null) {
            cv.put(UNIQUE_ID, id);
        }
        cv.put(PK_PLANMOBILEWORKER, planMobileWorkerId);
        if (localState != null) {
            cv.put(LOCAL_STATE, localState.value);
        }

        // The insert result is not checked. If it fails, the returned id names a row that does not
        // exist.
        Database.getInstance().getWritableDatabase().insert(TABLE_NAME, null, cv);
        return id;
    }

    /**
     * Marks the row as deleted by setting its actiontype to DELETE and leaves the row in place, so
     * it can still be exported. Neither the in-memory actionType nor the pending map is changed.
     * Rows marked this way no longer match getLatestResourceOperationTime(), which filters on
     * UPDATE.
     */
    public void delete() {
        ContentValues cv = new ContentValues();
        cv.put(ACTIONTYPE, ExportActionType.DELETE.value);
        Database.getInstance().getWritableDatabase().update(TABLE_NAME,
                cv,
                UNIQUE_ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Physically deletes the row. Unlike delete(), this leaves nothing behind for the export.
     */
    public void remove() {
        Database.getInstance().getWritableDatabase().delete(TABLE_NAME,
                UNIQUE_ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Reads every column by name into the fields directly, bypassing the setters. The pending map
     * therefore stays empty, and save() on the result does nothing until a setter is called.
     */
    public static ResourceOperationTime fromCursor(final Cursor cursor) {
        ResourceOperationTime object = new ResourceOperationTime();
        object.actionType = ExportActionType.get(DatabaseUtils.getStringColumnFromCursor(cursor, ResourceOperationTime.ACTIONTYPE));
        object.resourceType = DatabaseUtils.getIntColumnFromCursor(cursor, ResourceOperationTime.RESSOURCE_TYPE);
        object.ressourcePk = DatabaseUtils.getIntColumnFromCursor(cursor, ResourceOperationTime.RESSOURCE_PK);
        object.workType = DatabaseUtils.getIntColumnFromCursor(cursor, ResourceOperationTime.FK_WORKTYPE);
        object.plannedOrder = DatabaseUtils.getIntColumnFromCursor(cursor, ResourceOperationTime.FK_PLANNEDORDER);
        object.serviceAgreement = DatabaseUtils.getIntColumnFromCursor(cursor, ResourceOperationTime.FK_SERVICE_AGREEMENT);
        object.timeSpent = DatabaseUtils.getFloatColumnFromCursor(cursor, ResourceOperationTime.TIME_SPENT);
        object.timeFrom = DatabaseUtils.getDateColumnFromCursor(cursor, ResourceOperationTime.TIME_FROM, "yyyy-MM-dd HH:mm:ss");
        object.timeTill = DatabaseUtils.getDateColumnFromCursor(cursor, ResourceOperationTime.TIME_TILL, "yyyy-MM-dd HH:mm:ss");
        object.timeTillToAdjust = DatabaseUtils.getIntColumnFromCursor(cursor, ResourceOperationTime.TIME_TILL_TO_ADJUST);
        object.timeTillSuggestion = DatabaseUtils.getDateColumnFromCursor(cursor, ResourceOperationTime.TIME_TILL_SUGGESTION, "yyyy-MM-dd HH:mm:ss");
        object.timezoneFrom = DatabaseUtils.getStringColumnFromCursor(cursor, ResourceOperationTime.TIMEZONE_FROM);
        object.timezoneTill = DatabaseUtils.getStringColumnFromCursor(cursor, ResourceOperationTime.TIMEZONE_TILL);
        object.dayStarted = DatabaseUtils.getIntColumnFromCursor(cursor, ResourceOperationTime.DAY_STARTED);
        object.dayEnded = DatabaseUtils.getIntColumnFromCursor(cursor, ResourceOperationTime.DAY_ENDED);
        object.actionDate = DatabaseUtils.getDateColumnFromCursor(cursor, ResourceOperationTime.ACTION_DATE, "yyyy-MM-dd HH:mm:ss");
        object.actionTimezone = DatabaseUtils.getStringColumnFromCursor(cursor, ResourceOperationTime.ACTION_TIMEZONE);
        object.actionEmployee = DatabaseUtils.getIntColumnFromCursor(cursor, ResourceOperationTime.ACTION_EMPLOYEE);
        object.id = DatabaseUtils.getStringColumnFromCursor(cursor, ResourceOperationTime.UNIQUE_ID);
        object.planMobileWorkerId = DatabaseUtils.getIntColumnFromCursor(cursor, ResourceOperationTime.PK_PLANMOBILEWORKER);
        object.localState = LocalState.get(DatabaseUtils.getStringColumnFromCursor(cursor, ResourceOperationTime.LOCAL_STATE));
        return object;
    }

    /**
     * Queries by the unique_id column and returns the single object produced by queryObject().
     */
    public static ResourceOperationTime findById(final String id) {
        return Select.from(ResourceOperationTime.class).whereColumnEquals(ResourceOperationTime.UNIQUE_ID, id).queryObject();
    }

    /**
     * Date columns hold text in the yyyy-MM-dd HH:mm:ss pattern. unique_id is the primary key, so
     * an insert with an id already in the table fails. IF NOT EXISTS makes repeated registration
     * harmless to existing data.
     */
    static String createTable() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (actiontype INTEGER, ressource_type INTEGER, ressource_pk INTEGER, fk_worktype INTEGER, fk_plannedorder INTEGER" +
                ", fk_service_agreement INTEGER, time_spent REAL, time_from DATE, time_till DATE, time_till_to_adjust INTEGER" +
                ", time_till_suggestion DATE, timezone_from TEXT, timezone_till TEXT, day_started INTEGER, day_ended INTEGER" +
                ", action_date DATE, action_timezone TEXT, action_employee INTEGER" +
                ", unique_id TEXT" +
                ", pk_planmobileworker INTEGER" +
                ", local_state INTEGER" +
                ", PRIMARY KEY (unique_id));";
    }
}
