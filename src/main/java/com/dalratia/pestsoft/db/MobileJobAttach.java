/*
 * Keeps one row of the mobilejobattach table in memory, tracks changes to it, and writes it back
 * or exports it. Each setter updates the field inherited from MobileJobAttachSchema and also
 * records the column in cv. save() then sends only what changed since the last save or load, and
 * clears cv afterwards. Rows built by fromCursor start with an empty cv. delete(Context) removes
 * the linked image file and marks the row DELETE, while remove() drops the row outright.
 * createExportable turns items into a semicolon-separated text with a header line.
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

public final class MobileJobAttach extends MobileJobAttachSchema {
    public static final String TABLE_NAME = "mobilejobattach";
    public static final String ACTIONTYPE = "actiontype";
    public static final String PK_MOBILEJOBACTION = "pk_mobilejobaction";
    public static final String FK_MOBILEJOB = "fk_mobilejob";
    public static final String TYPE_REF = "type_ref";
    public static final String REF_KEY = "ref_key";
    public static final String DATA_TYPE = "data_type";
    public static final String DATA_FILENAME_EXT = "data_filename_ext";
    public static final String DATA_NOTE = "data_note";
    public static final String DATA_TITLE = "data_title";

    /**
     * Holds pending column values since the last save() or load: the fields hold current values,
     * cv only the changed ones. A null String is put here as an empty string while the field stays
     * null, so a reload after save() yields "" where the object held null.
     */
    private ContentValues cv = new ContentValues();
    /**
     * Lazily loaded job. It is reset when mobileJobId changes, so the next call loads the new job.
     */
    private MobileJob __getMobileJob = null;

    public MobileJobAttach() { }

    /**
     * A null uid is replaced by a random UUID. The key is put into cv too, so a first save() that
     * finds no matching row can insert the row under that key.
     */
    public MobileJobAttach(String uid) {
        if (uid == null) uid = UUID.randomUUID().toString();
        this.cv.put(PK_MOBILEJOBACTION, uid);
        this.id = uid;
    }

    /**
     * Passes Database the CREATE statement from createTable() together with the matching DROP
     * statement.
     */
    public static void register() {
        Database.addTableSchema(createTable(), "DROP TABLE IF EXISTS "+TABLE_NAME);
    }

    public ExportActionType actionType() {
        return this.actionType;
    }

    /**
     * actionType must not be null, since its value is read before anything is stored. The enum's
     * value, not the enum itself, goes into the INTEGER column.
     */
    public MobileJobAttach actionType(ExportActionType actionType) {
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

    public MobileJobAttach mobileJobId(String mobileJobId) {
        this.cv.put(FK_MOBILEJOB, mobileJobId == null ? "" : mobileJobId);
        this.mobileJobId = mobileJobId;
        this.__getMobileJob = null;
        return this;
    }

    /**
     * When MobileJob.findById gives null, the cache stays null, so each later call queries again
     * until a job is found.
     */
    public MobileJob getMobileJob() {
        if (__getMobileJob == null) {
            __getMobileJob = MobileJob.findById(mobileJobId);
        }
        return __getMobileJob;
    }

    public ReferenceType typeRef() {
        return this.typeRef;
    }

    /**
     * typeRef must not be null for the same reason as actionType. Its value goes into the INTEGER
     * column type_ref.
     */
    public MobileJobAttach typeRef(ReferenceType typeRef) {
        this.cv.put(TYPE_REF, typeRef.value);
        this.typeRef = typeRef;
        return this;
    }

    public String refKey() {
        return this.refKey;
    }

    public MobileJobAttach refKey(String refKey) {
        this.cv.put(REF_KEY, refKey == null ? "" : refKey);
        this.refKey = refKey;
        return this;
    }

    public String dataType() {
        return this.dataType;
    }

    public MobileJobAttach dataType(String dataType) {
        this.cv.put(DATA_TYPE, dataType == null ? "" : dataType);
        this.dataType = dataType;
        return this;
    }

    public String dataFilenameExt() {
        return this.dataFilenameExt;
    }

    public MobileJobAttach dataFilenameExt(String dataFilenameExt) {
        this.cv.put(DATA_FILENAME_EXT, dataFilenameExt == null ? "" : dataFilenameExt);
        this.dataFilenameExt = dataFilenameExt;
        return this;
    }

    public String dataNote() {
        return this.dataNote;
    }

    public MobileJobAttach dataNote(String dataNote) {
        this.cv.put(DATA_NOTE, dataNote == null ? "" : dataNote);
        this.dataNote = dataNote;
        return this;
    }

    public String dataTitle() {
        return this.dataTitle;
    }

    public MobileJobAttach dataTitle(String dataTitle) {
        this.cv.put(DATA_TITLE, dataTitle == null ? "" : dataTitle);
        this.dataTitle = dataTitle;
        return this;
    }

    /**
     * The Exportable reads the items when export runs, not when it is created, so changes made to
     * them in between appear in the output.
     */
    public static Exportable createExportable(final MobileJobAttach... items) {
        return new Exportable() {
            @Override
            public String getFilename() {
                // Combines a millisecond timestamp, the table name, the schema version v2 and the
                // current user id, in the form yyyyMMddHHmmss.SSS_mobilejobattach_v2_u followed by
                // the id.
                return DateUtils.now("yyyyMMddHHmmss.SSS") + "_" + TABLE_NAME + "_v2_u" + PrefUtils.getCurrentUserId();
            }

            @Override
            public void export(OutputStream stream) {
                // The writer uses the platform default charset. It is flushed but never closed, so
                // the caller keeps ownership of the stream.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream));

                try {
                    // header
                    writer.append("\"actiontype\";\"pk_mobilejobaction\";\"fk_mobilejob\";\"type_ref\";\"ref_key\";\"data_type\";\"data_filename_ext\";\"data_note\";\"data_title\"");
                    writer.newLine();

                    // Columns follow the header order. Each item needs actionType and typeRef set,
                    // because their values are read without a null check. For the text fields,
                    // null and the strings "null", "Null" and "NULL" all become an empty quoted
                    // field: a dataNote of "NULL" is written as "".
                    for (MobileJobAttach item : items) {
                        writer.append(new StringBuilder().append("\"")
                                .append(item.actionType.value)
                                .append("\";\"")
                                .append((item.id != null && !item.id.equals("null") && !item.id.equals("Null") && !item.id.equals("NULL")) ? (item.id) : "")
                                .append("\";\"")
                                .append((item.mobileJobId != null && !item.mobileJobId.equals("null") && !item.mobileJobId.equals("Null") && !item.mobileJobId.equals("NULL")) ? (item.mobileJobId) : "")
                                .append("\";\"")
                                .append(item.typeRef.value)
                                .append("\";\"")
                                .append((item.refKey != null && !item.refKey.equals("null") && !item.refKey.equals("Null") && !item.refKey.equals("NULL")) ? (item.refKey) : "")
                                .append("\";\"")
                                .append((item.dataType != null && !item.dataType.equals("null") && !item.dataType.equals("Null") && !item.dataType.equals("NULL")) ? (item.dataType) : "")
                                .append("\";\"")
                                .append((item.dataFilenameExt != null && !item.dataFilenameExt.equals("null") && !item.dataFilenameExt.equals("Null") && !item.dataFilenameExt.equals("NULL")) ? (item.dataFilenameExt) : "")
                                .append("\";\"")
                                .append((item.dataNote != null && !item.dataNote.equals("null") && !item.dataNote.equals("Null") && !item.dataNote.equals("NULL")) ? (item.dataNote) : "")
                                .append("\";\"")
                                .append((item.dataTitle != null && !item.dataTitle.equals("null") && !item.dataTitle.equals("Null") && !item.dataTitle.equals("NULL")) ? (item.dataTitle) : "")
                                .append("\"").toString());
                        writer.newLine();
                    }

                    // The flush is needed because BufferedWriter keeps the last lines in its
                    // buffer until it fills.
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
     * Tries an UPDATE keyed on id first and inserts only if no row matched. Example: new
     * MobileJobAttach(null).dataTitle("x").save() updates 0 rows, then inserts a row holding only
     * the new key and data_title, with other columns NULL. With an empty cv nothing is written.
     */
    public void save() {
        if (this.cv.size() > 0) {
            int rowsAffected = Database.getInstance().getWritableDatabase().update(TABLE_NAME, this.cv, PK_MOBILEJOBACTION + " = ?", new String[] {
                    String.valueOf(this.id)
            });
            if (rowsAffected == 0) {
                Database.getInstance().getWritableDatabase().insert(TABLE_NAME, null, this.cv);
            }
            // Clearing after the write makes the next save() send only changes made from here on.
            this.cv.clear();
        }
    }

    /**
     * Always assigns a fresh UUID, so this object now points at the new row. It writes every
     * non-null field, not just the changed ones. cv keeps its other pending changes for a later
     * save() to the new row, but drops any old primary key.
     */
    public String saveAsNew() {
        this.id = UUID.randomUUID().toString();
        this.cv.remove(PK_MOBILEJOBACTION);
        // Values come from the fields, not from cv, so the new row gets every known value. Null
        // fields are left out and become NULL, rather than the empty strings that setters would
        // store.
        ContentValues values = new ContentValues();
        if (this.actionType != null) {
            values.put(ACTIONTYPE, this.actionType.value);
        }
        if (this.id != null) {
            values.put(PK_MOBILEJOBACTION, this.id);
        }
        if (this.mobileJobId != null) {
            values.put(FK_MOBILEJOB, this.mobileJobId);
        }
        if (this.typeRef != null) {
            values.put(TYPE_REF, this.typeRef.value);
        }
        if (this.refKey != null) {
            values.put(REF_KEY, this.refKey);
        }
        if (this.dataType != null) {
            values.put(DATA_TYPE, this.dataType);
        }
        if (this.dataFilenameExt != null) {
            values.put(DATA_FILENAME_EXT, this.dataFilenameExt);
        }
        if (this.dataNote != null) {
            values.put(DATA_NOTE, this.dataNote);
        }
        if (this.dataTitle != null) {
            values.put(DATA_TITLE, this.dataTitle);
        }
        Database.getInstance().getWritableDatabase().insert(TABLE_NAME, null, values);
        return this.id;
    }

    @Override
    public void delete(Context context) {
        // The parent call removes the file named by dataFilenameExt from the pictures directory
        // before the row is touched.
        super.delete(context);
        // The row is kept and only its actiontype is set to DELETE. UPDATE-filtered lookups stop
        // returning it, while getAttachesForMobileJob with includeDeleted still does. The
        // in-memory actionType is not changed.
        ContentValues values = new ContentValues();
        values.put(ACTIONTYPE, ExportActionType.DELETE.value);
        Database.getInstance().getWritableDatabase().update(TABLE_NAME, values,PK_MOBILEJOBACTION + " = ?", new String[] {
                String.valueOf(this.id)
        });
    }

    /**
     * Deletes the row itself and leaves any file on disk untouched, unlike delete(Context).
     */
    public void remove() {
        Database.getInstance().getWritableDatabase().delete(TABLE_NAME, PK_MOBILEJOBACTION + " = ?", new String[] {
                String.valueOf(this.id)
        });
    }

    /**
     * Every column is read as a string, and the two enums are mapped through their get methods. cv
     * stays empty, so a following save() writes only the columns changed after loading.
     */
    public static MobileJobAttach fromCursor(Cursor cursor) {
        MobileJobAttach item = new MobileJobAttach();
        item.actionType = ExportActionType.get(DatabaseUtils.getStringColumnFromCursor(cursor, ACTIONTYPE));
        item.id = DatabaseUtils.getStringColumnFromCursor(cursor, PK_MOBILEJOBACTION);
        item.mobileJobId = DatabaseUtils.getStringColumnFromCursor(cursor, FK_MOBILEJOB);
        item.typeRef = ReferenceType.get(DatabaseUtils.getStringColumnFromCursor(cursor, TYPE_REF));
        item.refKey = DatabaseUtils.getStringColumnFromCursor(cursor, REF_KEY);
        item.dataType = DatabaseUtils.getStringColumnFromCursor(cursor, DATA_TYPE);
        item.dataFilenameExt = DatabaseUtils.getStringColumnFromCursor(cursor, DATA_FILENAME_EXT);
        item.dataNote = DatabaseUtils.getStringColumnFromCursor(cursor, DATA_NOTE);
        item.dataTitle = DatabaseUtils.getStringColumnFromCursor(cursor, DATA_TITLE);
        return item;
    }

    public static MobileJobAttach findById(String id) {
        return Select.from(MobileJobAttach.class)
                .whereColumnEquals(PK_MOBILEJOBACTION, id)
                .queryObject();
    }

    /**
     * actiontype and type_ref are INTEGER because the setters store the enums' value fields.
     * pk_mobilejobaction is the primary key that save(), delete(Context) and remove() match on.
     */
    static String createTable() {
        return "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (" +
                "actiontype INTEGER, " +
                "pk_mobilejobaction TEXT, " +
                "fk_mobilejob TEXT, " +
                "type_ref INTEGER, " +
                "ref_key TEXT, " +
                "data_type TEXT, " +
                "data_filename_ext TEXT, " +
                "data_note TEXT, " +
                "data_title TEXT, " +
                "PRIMARY KEY (pk_mobilejobaction)" +
                ");";
    }
}
