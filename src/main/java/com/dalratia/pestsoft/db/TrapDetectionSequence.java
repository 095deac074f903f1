/*
 * Keeps the rows of the trapdetectionsequence table, each keyed by a UUID string. Every setter
 * updates its field and also queues the column value in a ContentValues buffer. save() writes that
 * buffer as an update, falling back to an insert, and then empties it. saveAsNew writes the whole
 * object under a new random UUID, delete only changes actiontype, and remove drops the row.
 * createExportable writes given records as a quoted, semicolon-separated text file, and fromCursor
 * with findById reads rows back.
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
 * Object below resolves to a class in this package, not java.lang.Object, because same-package
 * types shadow the implicit java.lang import.
 */
public final class TrapDetectionSequence extends TrapDetectionSequenceSchema {
    public static final String TABLE_NAME = "trapdetectionsequence";

    public static final String ACTIONTYPE = "actiontype";
    public static final String PK_TRAPDETECTIONSEQUENCE_UUID = "pk_trapdetectionsequence_uuid";
    public static final String FK_OBJECT = "fk_object";
    public static final String DETECTION_SEQUENCE_LIST = "detection_sequence_list";
    public static final String ACTION_USER = "action_user";
    public static final String ACTION_DATETIME = "action_datetime";
    public static final String RECORDING = "recording";

    public static void register() {
        // Only the table schema is registered here; no importer is added for this table.
        Database.addTableSchema(TrapDetectionSequence.createTable(), "DROP TABLE IF EXISTS " + TrapDetectionSequence.TABLE_NAME);
    }


    // pending changes ContentValues
    private ContentValues cv = new ContentValues();

    // lazy getters
    private Object __getObject = null;

    // constructors

    public TrapDetectionSequence() {}

    /**
     * A null argument gets a random UUID in its place. The key is also put into cv, so if save()
     * falls back to an insert, the new row carries its key. The no-argument constructor leaves
     * both cv and id empty.
     */
    public TrapDetectionSequence(String uuid) {
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
        }

        cv.put(PK_TRAPDETECTIONSEQUENCE_UUID, uuid);

        this.id = uuid;
    }


    // region Properties

    // actiontype
    public ExportActionType actionType() {
        return actionType;
    }

    public TrapDetectionSequence actionType(ExportActionType actionType) {
        // A null actionType throws NullPointerException when .value is read.
        cv.put(ACTIONTYPE, actionType.value);

        this.actionType = actionType;
        return this;
    }

    // pk_trapdetectionsequence_uuid
    public String id() {
        return id;
    }

    // fk_object
    public Integer objectId() {
        return objectId;
    }

    public TrapDetectionSequence objectId(Integer objectId) {
        // The database receives 0 for a null objectId, while the field itself stays null.
        // sequenceList, actionUser and actionDateTime handle null the same way, with "" or 0
        // stored in the column.
        cv.put(FK_OBJECT, objectId != null ? objectId : 0);

        this.objectId = objectId;
        return this;
    }

    /**
     * The first call looks the record up by objectId and caches it. A null result is not cached,
     * so that call queries again next time.
     */
    public Object getObject() {
        if (__getObject == null) {
            __getObject = Object.findById(objectId);
        }

        return __getObject;
    }

    // detection_sequence_list
    public String sequenceList() {
        return sequenceList;
    }

    public TrapDetectionSequence sequenceList(String sequenceList) {
        cv.put(DETECTION_SEQUENCE_LIST, sequenceList != null ? sequenceList : "");

        this.sequenceList = sequenceList;
        return this;
    }

    // action_user
    public Integer actionUser() {
        return actionUser;
    }

    public TrapDetectionSequence actionUser(Integer actionUser) {
        cv.put(ACTION_USER, actionUser != null ? actionUser : 0);

        this.actionUser = actionUser;
        return this;
    }

    // action_datetime
    public Date actionDateTime() {
        return actionDateTime;
    }

    public TrapDetectionSequence actionDateTime(Date actionDateTime) {
        cv.put(ACTION_DATETIME, actionDateTime != null ? DateUtils.format("yyyy-MM-dd HH:mm:ss", actionDateTime) : "");

        this.actionDateTime = actionDateTime;
        return this;
    }

    // recording
    public boolean recording() {
        return recording;
    }

    public TrapDetectionSequence recording(boolean recording) {
        cv.put(RECORDING, recording);

        this.recording = recording;
        return this;
    }

    // endregion

    public static Exportable createExportable(final TrapDetectionSequence... tdss) {
        // The file name is a timestamp down to milliseconds plus a fixed suffix and the current
        // user id. For user 7 it ends in _trapdetectionsequence_v1_u7.
        return new Exportable() {
            @Override
            public String getFilename() {
                return DateUtils.now("yyyyMMddHHmmss.SSS") + "_trapdetectionsequence_v1_u" + PrefUtils.getCurrentUserId();
            }

            @Override
            public void export(final OutputStream outputStream) {
                // The writer is flushed but never closed, so the underlying stream stays open and
                // the caller must close it.
                final BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(outputStream));

                try {
                    // The header has six columns, and the recording flag is not among them.
                    bw.append("\"actiontype\";\"pk_trapdetectionsequence_uuid\";\"fk_object\";\"detection_sequence_list\";\"action_user\";\"action_datetime\"");
                    bw.newLine();

                    for (TrapDetectionSequence tds1 : tdss) {
                        // For each record, a null id or sequenceList, or the literal text null in
                        // any of three casings, becomes an empty field. A null objectId or
                        // actionUser becomes 0. With id "NULL", objectId null, sequenceList "1,2"
                        // and actionUser 5, the middle of the line reads "";"0";"1,2";"5".
                        bw.append(
                                "\"" +
                                        tds1.actionType.value +
                                        "\";\"" +
                                        (tds1.id != null && !tds1.id.equals("null") && !tds1.id.equals("Null") && !tds1.id.equals("NULL") ? tds1.id : "") +
                                        "\";\"" +
                                        (tds1.objectId != null ? tds1.objectId : "0") +
                                        "\";\"" +
                                        (tds1.sequenceList != null && !tds1.sequenceList.equals("null") && !tds1.sequenceList.equals("Null") && !tds1.sequenceList.equals("NULL") ? tds1.sequenceList : "") +
                                        "\";\"" +
                                        (tds1.actionUser != null ? tds1.actionUser : "0") +
                                        "\";\"" +
                                        DateUtils.format("yyyy-MM-dd HH:mm:ss", tds1.actionDateTime) +
                                        "\""
                        );
                        bw.newLine();
                    }

                    bw.flush();
                } catch (IOException ioEx) {
                    // Write errors are printed and rethrown unchecked, so the caller learns that
                    // the output is partial.
                    ioEx.printStackTrace();
                    throw new RuntimeException(ioEx);
                }
            }
        };
    }


    // operations that use ContentValues
    // a. saveAsNew -> set a random uuid and insert
    // b. save -> update, or insert if no row matched
    public void save() {
        // With an empty buffer nothing is written. The update matches on id; if no row matched,
        // the same values are inserted. Clearing cv afterwards means the next save sends only
        // changes made after this one.
        if (cv.size() > 0) {
            int updated = Database.getInstance().getWritableDatabase().update(
                    TABLE_NAME,
                    cv,
                    PK_TRAPDETECTIONSEQUENCE_UUID + " = ?",
                    new String[]{String.valueOf(this.id)}
            );

            if (updated == 0) {
                Database.getInstance().getWritableDatabase().insert(TABLE_NAME, null, cv);
            }

            cv.clear();
        }
    }

    public String saveAsNew() {
        // Every call replaces id with a new UUID, so calling it twice inserts two separate rows.
        // Fields are copied directly, and cv is neither used nor cleared.
        id = UUID.randomUUID().toString();

        ContentValues _cv = new ContentValues();

        if (actionType != null) _cv.put(ACTIONTYPE, actionType.value);
        if (id != null) _cv.put(PK_TRAPDETECTIONSEQUENCE_UUID, id);
        if (objectId != null) _cv.put(FK_OBJECT, objectId);
        if (sequenceList != null) _cv.put(DETECTION_SEQUENCE_LIST, sequenceList);
        if (actionUser != null) _cv.put(ACTION_USER, actionUser);
        if (actionDateTime != null) _cv.put(ACTION_DATETIME, DateUtils.format("yyyy-MM-dd HH:mm:ss", actionDateTime));
        _cv.put(RECORDING, recording);

        Database.getInstance().getWritableDatabase().insert(TABLE_NAME, null, _cv);

        return id;
    }

    // marks the row as deleted instead of removing it
    public void delete() {
        // Only actiontype is changed, and it is set to DELETE. If no row has this id, nothing is
        // updated and nothing is inserted.
        ContentValues _cv = new ContentValues();
        _cv.put(ACTIONTYPE, ExportActionType.DELETE.value);

        Database.getInstance().getWritableDatabase().update(
                TABLE_NAME,
                _cv,
                PK_TRAPDETECTIONSEQUENCE_UUID + " = ?",
                new String[]{String.valueOf(this.id)}
        );
    }

    /**
     * This removes the row itself, unlike delete().
     */
    public void remove() {
        Database.getInstance().getWritableDatabase().delete(
                TABLE_NAME,
                PK_TRAPDETECTIONSEQUENCE_UUID + " = ?",
                new String[]{String.valueOf(this.id)}
        );
    }

    /**
     * The no-argument constructor leaves cv empty, so calling save() on a loaded object writes
     * nothing until a setter runs. The date is parsed with the same pattern the setters use to
     * write it.
     */
    public static TrapDetectionSequence fromCursor(final Cursor c) {
        TrapDetectionSequence tds = new TrapDetectionSequence();

        tds.actionType = ExportActionType.get(DatabaseUtils.getStringColumnFromCursor(c, ACTIONTYPE));
        tds.id = DatabaseUtils.getStringColumnFromCursor(c, PK_TRAPDETECTIONSEQUENCE_UUID);
        tds.objectId = DatabaseUtils.getIntColumnFromCursor(c, FK_OBJECT);
        tds.sequenceList = DatabaseUtils.getStringColumnFromCursor(c, DETECTION_SEQUENCE_LIST);
        tds.actionUser = DatabaseUtils.getIntColumnFromCursor(c, ACTION_USER);
        tds.actionDateTime = DatabaseUtils.getDateColumnFromCursor(c, ACTION_DATETIME, "yyyy-MM-dd HH:mm:ss");
        tds.recording = DatabaseUtils.getBooleanColumnFromCursor(c, RECORDING);

        return tds;
    }

    public static TrapDetectionSequence findById(String id) {
        return Select.from(TrapDetectionSequence.class).whereColumnEquals(PK_TRAPDETECTIONSEQUENCE_UUID, id).queryObject();
    }

    static String createTable() {
        // action_datetime is declared DATE but holds text in yyyy-MM-dd HH:mm:ss form. The primary
        // key is the UUID text column.
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                " (" +
                ACTIONTYPE + " INTEGER, " +
                PK_TRAPDETECTIONSEQUENCE_UUID + " TEXT, " +
                FK_OBJECT + " INTEGER, " +
                DETECTION_SEQUENCE_LIST + " TEXT, " +
                ACTION_USER + " INTEGER, " +
                ACTION_DATETIME + " DATE, " +
                RECORDING + " INTEGER, " +
                "PRIMARY KEY (" + PK_TRAPDETECTIONSEQUENCE_UUID + ")" +
                ");";
    }
}
