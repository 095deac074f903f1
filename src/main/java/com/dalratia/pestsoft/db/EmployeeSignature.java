/*
 * Maps one row of the employeesignature table to an object, keeps pending column changes in a
 * ContentValues buffer, and turns a batch of rows into a semicolon-separated text export. Each
 * fluent setter writes its field and also records the column in cv. save() then updates the row
 * matching the primary key, inserts when no row matched, and clears the buffer. Rows read through
 * fromCursor start with an empty buffer, so they are written back only after a setter call. delete
 * flags a row with the delete action type, while remove drops it from the table.
 */
package com.dalratia.pestsoft.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalratia.pestsoft.ftp.Exportable;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.PrefUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.UUID;

public final class EmployeeSignature extends EmployeeSignatureSchema {

    public static final String TABLE_NAME = "employeesignature";

    public static final String PK_EMPLOYEE = "pk_employee";

    public static final String CUSTOMER_SIGNATURE_FILENAME = "customer_signature_filename";

    public static final String DATETIME = "datetime";

    public static final String TIMEZONE = "timezone";

    public static final String ACTIONTYPE = "actiontype";

    /**
     * Holds only the columns changed since the last save(); save() clears it and saveAsNew()
     * ignores it.
     */
    private ContentValues cv = new ContentValues();

    public EmployeeSignature() {
    }

    /**
     * A null key is replaced by a random UUID string, and the key is put in cv so that an insert
     * from save() includes the primary key column.
     */
    public EmployeeSignature(String pkEmployee) {
        if (pkEmployee == null) {
            pkEmployee = UUID.randomUUID().toString();
        }

        cv.put(PK_EMPLOYEE, pkEmployee);

        this.id = pkEmployee;
    }

    /**
     * Hands Database the create statement together with a drop statement for the same table.
     */
    public static void register() {
        Database.addTableSchema(EmployeeSignature.createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    public ExportActionType actionType() {
        return actionType;
    }

    /**
     * actionType must be non-null, since its value is read before anything is stored.
     */
    public EmployeeSignature actionType(ExportActionType actionType) {
        cv.put(ACTIONTYPE, actionType.value);

        this.actionType = actionType;
        return this;
    }

    public String id() {
        return id;
    }

    public String customerSignatureFilename() {
        return customerSignatureFilename;
    }

    public EmployeeSignature customerSignatureFilename(String customerSignatureFilename) {
        // A null filename is buffered as an empty string for the database, while the field keeps
        // null; dateTime and timeZone follow the same rule.
        cv.put(CUSTOMER_SIGNATURE_FILENAME, customerSignatureFilename == null ? "" : customerSignatureFilename);

        this.customerSignatureFilename = customerSignatureFilename;
        return this;
    }

    public String dateTime() {
        return dateTime;
    }

    public EmployeeSignature dateTime(String dateTime) {
        cv.put(DATETIME, dateTime == null ? "" : dateTime);

        this.dateTime = dateTime;
        return this;
    }

    public String timeZone() {
        return timeZone;
    }

    public EmployeeSignature timeZone(String timeZone) {
        cv.put(TIMEZONE, timeZone == null ? "" : timeZone);

        this.timeZone = timeZone;
        return this;
    }

    /**
     * The anonymous Exportable keeps the array, so the rows written are the ones passed here, with
     * field values read at the time export runs.
     */
    public static Exportable createExportable(final EmployeeSignature... employeeSignatures) {
        return new Exportable() {
            @Override
            public String getFilename() {
                // The name joins a timestamp down to milliseconds, a fixed table tag and the
                // current user id.
                return DateUtils.now("yyyyMMddHHmmss.SSS") + "_" + "employeesignature_v1_u" + PrefUtils.getCurrentUserId();
            }

            @Override
            public void export(OutputStream o) {
                BufferedWriter w = new BufferedWriter(new OutputStreamWriter(o));

                try {
                    // The header names the five columns in the same order the rows write them,
                    // each quoted and separated by semicolons.
                    w.append("\"" + ACTIONTYPE + "\";\"" + PK_EMPLOYEE + "\";\"" + CUSTOMER_SIGNATURE_FILENAME + "\";\"" + DATETIME + "\";\"" + TIMEZONE + "\"");
                    w.newLine();
                    // Each row needs a non-null actionType. Any other value that is null or
                    // spelled null, Null or NULL is written as an empty quoted field, so a missing
                    // timestamp comes out as "".
                    for (EmployeeSignature t : employeeSignatures) {
                        //@formatter:off
                        w.append("\""+ t.actionType.value +"\";\""+ ((t.id == null || t.id.equals("null") || t.id.equals("Null") || t.id.equals("NULL")) ? "" : t.id) +"\";\""+ ((t.customerSignatureFilename == null || t.customerSignatureFilename.equals("null") || t.customerSignatureFilename.equals("Null") || t.customerSignatureFilename.equals("NULL")) ? "" : t.customerSignatureFilename) +"\";\""+ ((t.dateTime == null || t.dateTime.equals("null") || t.dateTime.equals("Null") || t.dateTime.equals("NULL")) ? "" : t.dateTime) +"\";\""+ ((t.timeZone == null || t.timeZone.equals("null") || t.timeZone.equals("Null") || t.timeZone.equals("NULL")) ? "" : t.timeZone) +"\"");
                        //@formatter:on
                        w.newLine();
                    }
                    // The writer is flushed but not closed, so the stream stays open and remains
                    // the caller's to close.
                    w.flush();
                } catch (IOException e) {
                    // IO errors are printed and rethrown unchecked, so the caller learns that the
                    // output is partial.
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            }
        };
    }

    public void save() {
        if (cv.size() > 0) {
            // The update matches on the primary key. For example, a new object built with a fresh
            // UUID matches no row, r is 0, and the same buffered values are inserted instead.
            Integer r = Database.getInstance().getWritableDatabase().update(TABLE_NAME, cv, PK_EMPLOYEE + " = ?", new String[]{String.valueOf(this.id)});

            if (r == 0) {
                Database.getInstance().getWritableDatabase().insert(TABLE_NAME, null, cv);
            }

            // Because the buffer is cleared, a second save() with no setter call in between does
            // nothing.
            cv.clear();
        }
    }

    /**
     * Always assigns a new UUID, so the stored row is a copy under a new key even when this object
     * already had one. Only non-null fields are written, and cv is left as it was.
     */
    public String saveAsNew() {
        id = UUID.randomUUID().toString();

        ContentValues v = new ContentValues();

        if (actionType != null) {
            v.put(ACTIONTYPE, actionType.value);
        }
        if (id != null) {
            v.put(PK_EMPLOYEE, id);
        }
        if (customerSignatureFilename != null) {
            v.put(CUSTOMER_SIGNATURE_FILENAME, customerSignatureFilename);
        }
        if (dateTime != null) {
            v.put(DATETIME, dateTime);
        }
        if (timeZone != null) {
            v.put(TIMEZONE, timeZone);
        }

        Database.getInstance().getWritableDatabase().insert(TABLE_NAME, null, v);

        return id;
    }

    @Override
    public void delete(Context ctx) {
        // The picture file is removed first. The table row is then kept, but its action type is
        // set to the delete value "d".
        super.delete(ctx);

        ContentValues v = new ContentValues();

        v.put(ACTIONTYPE, ExportActionType.DELETE.value);
        Database.getInstance().getWritableDatabase().update(TABLE_NAME, v, PK_EMPLOYEE + " = ?", new String[]{String.valueOf(this.id)});
    }

    /**
     * Deletes the row outright, without touching the signature file on disk.
     */
    public void remove() {
        Database.getInstance().getWritableDatabase().delete(TABLE_NAME, PK_EMPLOYEE + " = ?", new String[]{String.valueOf(this.id)});
    }

    public static EmployeeSignature fromCursor(Cursor c) {
        EmployeeSignature o = new EmployeeSignature();

        // An action type text other than "u" or "d" leaves actionType null.
        o.actionType = ExportActionType.get(DatabaseUtils.getStringColumnFromCursor(c, ACTIONTYPE));
        o.id = DatabaseUtils.getStringColumnFromCursor(c, PK_EMPLOYEE);
        o.customerSignatureFilename = DatabaseUtils.getStringColumnFromCursor(c, CUSTOMER_SIGNATURE_FILENAME);
        o.dateTime = DatabaseUtils.getStringColumnFromCursor(c, DATETIME);
        o.timeZone = DatabaseUtils.getStringColumnFromCursor(c, TIMEZONE);

        return o;
    }

    public static EmployeeSignature findById(String id) {
        return Select.from(EmployeeSignature.class).whereColumnEquals(PK_EMPLOYEE, id).queryObject();
    }

    /**
     * The key column is declared as the primary key, which is what lets save() find an existing
     * row by pk_employee.
     */
    static String createTable() {
        StringBuilder b = new StringBuilder();

        b.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");

        b.append(ACTIONTYPE).append(" INTEGER, ");
        b.append(PK_EMPLOYEE).append(" TEXT, ");
        b.append(CUSTOMER_SIGNATURE_FILENAME).append(" TEXT, ");
        b.append(DATETIME).append(" TEXT, ");
        b.append(TIMEZONE).append(" TEXT");

        b.append(", PRIMARY KEY (").append(PK_EMPLOYEE).append(")");

        b.append(");");

        return b.toString();
    }
}
