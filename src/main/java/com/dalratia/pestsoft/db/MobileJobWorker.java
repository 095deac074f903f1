/*
 * Maps one row of the mobilejobworker table, which links an employee to a mobile job and flags the
 * responsible one, and writes such rows to the database and to a CSV export. Each setter updates
 * both its field and a ContentValues buffer of pending columns. save writes only that buffer: it
 * tries an update by primary key, inserts if no row matched, and then clears the buffer. delete
 * only marks the row with actiontype DELETE, while remove erases it. fromCursor and findById build
 * objects from query rows, and createExportable turns a set of objects into a semicolon-separated
 * file.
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
import java.util.UUID;

public final class MobileJobWorker extends com.dalratia.pestsoft.db.MobileJobWorkerSchema {
    public static final String TABLE_NAME = "mobilejobworker";

    public static final String ACTIONTYPE = "actiontype";
    public static final String PK_MOBILEJOBWORKER = "pk_mobilejobworker";
    public static final String FK_MOBILEJOB = "fk_mobilejob";
    public static final String FK_EMPLOYEE = "fk_employee";
    public static final String FLAG_RESPONSIBLE_EMPLOYEE = "flag_responsible_employee";

    /**
     * Holds the column values for the next save and is cleared after each write, so saving an
     * unchanged object writes nothing.
     */
    private ContentValues cv = new ContentValues();

    /**
     * Lazy lookup caches, each reset by its matching id setter.
     */
    private MobileJob __getMobileJob = null;
    private Employee __getEmployee = null;

    /**
     * Leaves cv empty and id unset, and fromCursor fills the fields directly, so save on such an
     * object writes nothing until a setter adds a value.
     */
    public MobileJobWorker(){
        //NOTE: constructor for raw select statements
    }

    public MobileJobWorker(String id){
        // A null id is replaced by a random UUID. The key is put into cv so that the first save
        // inserts the row under this key.
        if(id == null){
            id = UUID.randomUUID().toString();
        }

        cv.put(PK_MOBILEJOBWORKER, id);
        this.id = id;
    }

    public static void register() {
        // Registers the create statement together with a statement that drops the table.
        Database.addTableSchema(createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
    }
    public ExportActionType actionType() {
        return actionType;
    }
    public MobileJobWorker actionType(ExportActionType actionType) {
        cv.put(ACTIONTYPE, actionType.value);
        this.actionType = actionType;
        return this;
    }



    public String id() {
        return id;
    }

    public String mobileJobId() {
        return mobileJobId;
    }
    public MobileJobWorker mobileJobId(String mobileJobId) {
        // A null job id is stored as an empty string, while the field itself stays null.
        cv.put(FK_MOBILEJOB, mobileJobId == null ? "" : mobileJobId);
        this.mobileJobId = mobileJobId;
        this.__getMobileJob = null;
        return this;
    }
    /**
     * Looked up once and cached; a later mobileJobId change resets it.
     */
    public MobileJob getMobileJob() {
        // A null result is not cached, so the lookup runs again on the next call.
        if (__getMobileJob == null) {
            __getMobileJob = MobileJob.findById(mobileJobId);
        }
        return __getMobileJob;
    }

    public Integer employeeId() {
        return employeeId;
    }

    public MobileJobWorker employeeId(Integer employeeId) {
        // A null employee id is stored as 0, while the field itself stays null.
        cv.put(FK_EMPLOYEE, employeeId == null ? 0 : employeeId);
        this.employeeId = employeeId;
        this.__getEmployee = null;
        return this;
    }

    public Employee getEmployee() {
        // Caches the same way as getMobileJob; a null result is looked up again on each call.
        if (__getEmployee == null) {
            __getEmployee = Employee.findById(employeeId);
        }
        return __getEmployee;
    }

    public boolean isResponsibleEmployee() {
        return isResponsibleEmployee;
    }

    public MobileJobWorker isResponsibleEmployee(boolean isResponsibleEmployee) {
        cv.put(FLAG_RESPONSIBLE_EMPLOYEE, isResponsibleEmployee);
        this.isResponsibleEmployee = isResponsibleEmployee;
        return this;
    }



    public void save() {
        if (cv.size() > 0) {
            // For example, new MobileJobWorker(null).employeeId(5).save() updates no row, so it
            // inserts the key with fk_employee 5. A second save without a setter call writes
            // nothing, because cv was cleared. A later update writes only the columns set since
            // the last save.
            if (Database.getInstance().getWritableDatabase().update(TABLE_NAME, cv, PK_MOBILEJOBWORKER + " = ?", new String[]{String.valueOf(id)}) == 0) {
                Database.getInstance().getWritableDatabase().insert(TABLE_NAME, null, cv);
            }
            cv.clear();
        }
    }

    /**
     * Always assigns a fresh UUID, overwriting id. Writes all non-null fields regardless of cv and
     * only drops an old key from cv.
     */
    public String saveAsNew() {
        id = UUID.randomUUID().toString();
        this.cv.remove(PK_MOBILEJOBWORKER);
        ContentValues cv = new ContentValues();
        if (actionType != null) cv.put(ACTIONTYPE, actionType.value);
        if (id != null) cv.put(PK_MOBILEJOBWORKER, id);
        if (mobileJobId != null) cv.put(FK_MOBILEJOB, mobileJobId);
        if (employeeId != null) cv.put(FK_EMPLOYEE, employeeId);
        cv.put(FLAG_RESPONSIBLE_EMPLOYEE, isResponsibleEmployee);
        Database.getInstance().getWritableDatabase().insert(TABLE_NAME, null, cv);
        return id;
    }

    public void delete() {
        ContentValues contentValues = new ContentValues();
        // Marks the row as deleted by changing only actiontype to DELETE; the row stays in the
        // table.
        contentValues.put(ACTIONTYPE, ExportActionType.DELETE.value);
        Database.getInstance().getWritableDatabase().update(TABLE_NAME, contentValues, PK_MOBILEJOBWORKER+" = ?", new String[]{String.valueOf(id)});
    }

    public void remove() {
        // Erases the row from the table outright.
        Database.getInstance().getWritableDatabase().delete(TABLE_NAME, PK_MOBILEJOBWORKER+" = ?", new String[]{String.valueOf(id)});
    }

    public static Exportable createExportable(MobileJobWorker... mobileJobWorkers) {
        return new Exportable() {
            @Override
            public String getFilename() {
                // The name is the current time to the millisecond, followed by the table tag and
                // the current user id.
                return DateUtils.now("yyyyMMddHHmmss.SSS") + "_mobilejobworker_v2_u" + PrefUtils.getCurrentUserId();
            }

            @Override
            public void export(OutputStream outputStream) {
                BufferedWriter out = new BufferedWriter(new OutputStreamWriter(outputStream));
                try {
                    // Writes a header row of the five quoted column names, separated by
                    // semicolons.
                    out.append("\"" + ACTIONTYPE + "\";\"" + PK_MOBILEJOBWORKER + "\";\"" + FK_MOBILEJOB + "\";\"" + FK_EMPLOYEE + "\";\"" + FLAG_RESPONSIBLE_EMPLOYEE + "\"");
                    out.newLine();

                    for (MobileJobWorker mobileJobWorker : mobileJobWorkers) {
                        // An id or job id that is null, or the text null in any of three casings,
                        // is written as empty. A null employee is written as 0 and the flag as 1
                        // or 0, so a null employee who is responsible is written as "0";"1".
                        out.append("\"" + mobileJobWorker.actionType.value + "\";\"" +
                                (mobileJobWorker.id != null && !mobileJobWorker.id.equals("null") && !mobileJobWorker.id.equals("Null") && !mobileJobWorker.id.equals("NULL") ? mobileJobWorker.id : "") + "\";\"" +
                                (mobileJobWorker.mobileJobId != null && !mobileJobWorker.mobileJobId.equals("null") && !mobileJobWorker.mobileJobId.equals("Null") && !mobileJobWorker.mobileJobId.equals("NULL") ? mobileJobWorker.mobileJobId : "") + "\";\"" +
                                (mobileJobWorker.employeeId != null ? mobileJobWorker.employeeId : "0") + "\";\"" +
                                (mobileJobWorker.isResponsibleEmployee ? "1" : "0") + "\"");
                        out.newLine();
                    }
                    // Only flushes the writer; nothing here closes the stream, which stays open
                    // for the caller.
                    out.flush();
                } catch (IOException e) {
                    // Write errors are printed and rethrown unchecked.
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            }
        };
    }

    public static com.dalratia.pestsoft.db.MobileJobWorker fromCursor(Cursor cursor) {
        com.dalratia.pestsoft.db.MobileJobWorker mobileJobWorker = new com.dalratia.pestsoft.db.MobileJobWorker();
        // Each column is read by its name rather than by its position.
        mobileJobWorker.actionType = ExportActionType.get(com.dalratia.pestsoft.db.DatabaseUtils.getStringColumnFromCursor(cursor, com.dalratia.pestsoft.db.MobileJobWorker.ACTIONTYPE));
        mobileJobWorker.id = com.dalratia.pestsoft.db.DatabaseUtils.getStringColumnFromCursor(cursor, com.dalratia.pestsoft.db.MobileJobWorker.PK_MOBILEJOBWORKER);
        mobileJobWorker.mobileJobId = com.dalratia.pestsoft.db.DatabaseUtils.getStringColumnFromCursor(cursor, com.dalratia.pestsoft.db.MobileJobWorker.FK_MOBILEJOB);
        mobileJobWorker.employeeId = com.dalratia.pestsoft.db.DatabaseUtils.getIntColumnFromCursor(cursor, com.dalratia.pestsoft.db.MobileJobWorker.FK_EMPLOYEE);
        mobileJobWorker.isResponsibleEmployee = com.dalratia.pestsoft.db.DatabaseUtils.getBooleanColumnFromCursor(cursor, com.dalratia.pestsoft.db.MobileJobWorker.FLAG_RESPONSIBLE_EMPLOYEE);
        return mobileJobWorker;
    }

    public static com.dalratia.pestsoft.db.MobileJobWorker findById(String pkMobilejobWorker) {
        return Select.from(com.dalratia.pestsoft.db.MobileJobWorker.class).whereColumnEquals(com.dalratia.pestsoft.db.MobileJobWorker.PK_MOBILEJOBWORKER, pkMobilejobWorker).queryObject();
    }

    static String createTable() {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (";

        sql += ACTIONTYPE + " INTEGER, ";
        sql += PK_MOBILEJOBWORKER + " TEXT, ";
        sql += FK_MOBILEJOB + " TEXT, ";
        sql += FK_EMPLOYEE + " INTEGER, ";
        sql += FLAG_RESPONSIBLE_EMPLOYEE + " INTEGER, ";

        // The primary key is declared as its own clause after the column list.
        sql += "PRIMARY KEY ("+PK_MOBILEJOBWORKER+")";

        sql += ");";
        return sql;
    }
}
