/*
 * Keeps one row of the mobilejobattachment table in memory, tracks edits in cv, and writes them
 * back or exports them. Setters update the fields inherited from MobileJobAttachmentSchema and
 * record the column in cv. save() sends those pending columns as an update keyed on the id,
 * inserts when no row matched, then clears cv. saveAsNew copies all non-null fields into a new row
 * under a fresh id. delete() marks the row DELETE and remove() drops it. createExportable writes
 * items as a header plus one semicolon-separated line each.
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

public final class MobileJobAttachment extends MobileJobAttachmentSchema {

    public static final String TABLE_NAME = "mobilejobattachment";
    public static final String ACTIONTYPE = "actiontype";
    public static final String PK_MOBILEJOBATTACH = "pk_mobilejobattach";
    public static final String FK_MOBILEJOB = "fk_mobilejob";
    public static final String DESCRIPTION = "description";
    public static final String FILENAME = "filename";
    public static final String CATEGORY_TYPE = "category_type";

    /**
     * Holds pending column values since the last save() or load. Null strings are stored as "" and
     * a null category as 0, while the fields themselves keep null.
     */
    private ContentValues cv = new ContentValues();
    /**
     * Caches the job for getMobileJob(). mobileJobId(String) resets it so a new id loads its own
     * job. A null lookup result is not cached, so the next call queries again.
     */
    private MobileJob __getMobileJob = null;

    public MobileJobAttachment() { }

    /**
     * A null uid is replaced by a random UUID. Putting the key in cv lets a first save() insert
     * the row under it.
     */
    public MobileJobAttachment(String uid) {
        if (uid == null) uid = UUID.randomUUID().toString();
        this.cv.put(PK_MOBILEJOBATTACH, uid);
        this.id = uid;
    }

    public static void register() {
        Database.addTableSchema(createTable(), "DROP TABLE IF EXISTS "+TABLE_NAME);
    }

    public ExportActionType actionType() {
        return this.actionType;
    }

    /**
     * actionType must not be null, since its value is read before it is stored.
     */
    public MobileJobAttachment actionType(ExportActionType actionType) {
        this.cv.put(ACTIONTYPE, actionType.value);
        this.actionType = actionType;
        return this;
    }

    public String id() {
        return this.id;
    }

    public String mobileJobId() {
        return this.mobileJobId;
    }

    public MobileJobAttachment mobileJobId(String mobileJobId) {
        this.cv.put(FK_MOBILEJOB, mobileJobId == null ? "" : mobileJobId);
        this.mobileJobId = mobileJobId;
        this.__getMobileJob = null;
        return this;
    }

    public MobileJob getMobileJob() {
        if (__getMobileJob == null) {
            __getMobileJob = MobileJob.findById(mobileJobId);
        }
        return __getMobileJob;
    }

    public String description() {
        return this.description;
    }

    public MobileJobAttachment description(String description) {
        this.cv.put(DESCRIPTION, description == null ? "" : description);
        this.description = description;
        return this;
    }

    public String filename() {
        return this.filename;
    }

    public MobileJobAttachment filename(String filename) {
        this.cv.put(FILENAME, filename == null ? "" : filename);
        this.filename = filename;
        return this;
    }

    public Integer categoryType() {
        return this.categoryType;
    }

    /**
     * A null category is written to the column as 0, but categoryType() still returns null until
     * the row is reloaded.
     */
    public MobileJobAttachment categoryType(Integer categoryType) {
        this.cv.put(CATEGORY_TYPE, categoryType == null ? 0 : categoryType.intValue());
        this.categoryType = categoryType;
        return this;
    }

    public static Exportable createExportable(final MobileJobAttachment... items) {
        return new Exportable() {
            @Override
            public String getFilename() {
                // The name carries v1, matching the version on MobileJobAttachmentSchema, plus a
                // millisecond timestamp and the current user id.
                return DateUtils.now("yyyyMMddHHmmss.SSS") + "_" + TABLE_NAME + "_v1_u" + PrefUtils.getCurrentUserId();
            }

            @Override
            public void export(OutputStream stream) {
                // The writer uses the default charset. It is flushed but not closed, so the stream
                // stays with the caller.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream));

                try {
                    // header
                    writer.append("\"actiontype\";\"pk_mobilejobattach\";\"fk_mobilejob\";\"description\";\"filename\";\"category_type\"");
                    writer.newLine();

                    // Fields follow the header order, and actionType must be set on each item.
                    // Text fields that are null or spelled null, Null or NULL become an empty
                    // quoted field. A null categoryType is written as 0, the same as the setter
                    // stores.
                    for (MobileJobAttachment item : items) {
                        writer.append(new StringBuilder().append("\"")
                                .append(item.actionType.value)
                                .append("\";\"")
                                .append((item.id != null && !item.id.equals("null") && !item.id.equals("Null") && !item.id.equals("NULL")) ? (item.id) : "")
                                .append("\";\"")
                                .append((item.mobileJobId != null && !item.mobileJobId.equals("null") && !item.mobileJobId.equals("Null") && !item.mobileJobId.equals("NULL")) ? (item.mobileJobId) : "")
                                .append("\";\"")
                                .append((item.description != null && !item.description.equals("null") && !item.description.equals("Null") && !item.description.equals("NULL")) ? (item.description) : "")
                                .append("\";\"")
                                .append((item.filename != null && !item.filename.equals("null") && !item.filename.equals("Null") && !item.filename.equals("NULL")) ? (item.filename) : "")
                                .append("\";\"")
                                .append(item.categoryType != null ? (item.categoryType) : "0")
                                .append("\"").toString());
                        writer.newLine();
                    }

                    writer.flush();
                }
                catch (IOException e) {
                    // The error is printed and rethrown unchecked, so a cut-off output is not
                    // taken as complete.
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            }
        };
    }

    /**
     * Example: after loading a row, description("a").save() updates only the description column of
     * the matching row. If nothing changed since the last save, no query runs.
     */
    public void save() {
        if (this.cv.size() > 0) {
            int rowsAffected = Database.getInstance().getWritableDatabase().update(TABLE_NAME, this.cv, PK_MOBILEJOBATTACH + " = ?", new String[] {
                    String.valueOf(this.id)
            });
            if (rowsAffected == 0) {
                Database.getInstance().getWritableDatabase().insert(TABLE_NAME, null, this.cv);
            }
            // Clearing makes the next save() send only later edits.
            this.cv.clear();
        }
    }

    /**
     * Always assigns a fresh UUID and inserts every non-null field. cv keeps its other pending
     * changes for a later save(), but drops any old primary key.
     */
    public String saveAsNew() {
        this.id = UUID.randomUUID().toString();
        this.cv.remove(PK_MOBILEJOBATTACH);
        // Built from the fields, so null fields are left out and their columns stay NULL, unlike
        // the empty strings and 0 that setters put in cv.
        ContentValues values = new ContentValues();
        if (this.actionType != null) {
            values.put(ACTIONTYPE, this.actionType.value);
        }
        if (this.id != null) {
            values.put(PK_MOBILEJOBATTACH, this.id);
        }
        if (this.mobileJobId != null) {
            values.put(FK_MOBILEJOB, this.mobileJobId);
        }
        if (this.description != null) {
            values.put(DESCRIPTION, this.description);
        }
        if (this.filename != null) {
            values.put(FILENAME, this.filename);
        }
        if (this.categoryType != null) {
            values.put(CATEGORY_TYPE, this.categoryType);
        }
        Database.getInstance().getWritableDatabase().insert(TABLE_NAME, null, values);
        return this.id;
    }

    /**
     * Marks the row DELETE without removing it or any file. getAttachmentsForMobileJob then skips
     * it, while getAllAttachmentsForMobileJob still returns it. The in-memory actionType is
     * unchanged.
     */
    public void delete() {
        ContentValues values = new ContentValues();
        values.put(ACTIONTYPE, ExportActionType.DELETE.value);
        Database.getInstance().getWritableDatabase().update(TABLE_NAME, values,PK_MOBILEJOBATTACH + " = ?", new String[] {
                String.valueOf(this.id)
        });
    }

    /**
     * Removes the row itself rather than marking it.
     */
    public void remove() {
        Database.getInstance().getWritableDatabase().delete(TABLE_NAME, PK_MOBILEJOBATTACH + " = ?", new String[] {
                String.valueOf(this.id)
        });
    }

    /**
     * categoryType is read as an int column and the rest as strings, with actiontype mapped
     * through ExportActionType.get. cv stays empty, so only later edits are saved.
     */
    public static MobileJobAttachment fromCursor(Cursor cursor) {
        MobileJobAttachment item = new MobileJobAttachment();
        item.actionType = ExportActionType.get(DatabaseUtils.getStringColumnFromCursor(cursor, ACTIONTYPE));
        item.id = DatabaseUtils.getStringColumnFromCursor(cursor, PK_MOBILEJOBATTACH);
        item.mobileJobId = DatabaseUtils.getStringColumnFromCursor(cursor, FK_MOBILEJOB);
        item.description = DatabaseUtils.getStringColumnFromCursor(cursor, DESCRIPTION);
        item.filename = DatabaseUtils.getStringColumnFromCursor(cursor, FILENAME);
        item.categoryType = DatabaseUtils.getIntColumnFromCursor(cursor, CATEGORY_TYPE);
        return item;
    }

    public static MobileJobAttachment findById(String id) {
        return Select.from(MobileJobAttachment.class)
                .whereColumnEquals(PK_MOBILEJOBATTACH, id)
                .queryObject();
    }

    /**
     * pk_mobilejobattach is the key that save(), delete() and remove() match on. actiontype and
     * category_type hold integers.
     */
    static String createTable() {
        return "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (" +
                "actiontype INTEGER, " +
                "pk_mobilejobattach TEXT, " +
                "fk_mobilejob TEXT, " +
                "description TEXT, " +
                "filename TEXT, " +
                "category_type INTEGER, " +
                "PRIMARY KEY (pk_mobilejobattach)" +
                ");";
    }
}
