/*
 * Represents a mobilebuilding row that is edited on the device and exported as CSV. Every setter
 * updates its field and also stages the value in cv, turning null into 0 or an empty string for
 * the column while the field keeps null. save writes only the staged values, trying an update by
 * unique_id first and inserting if no row matched, then empties cv. saveAsNew inserts a full copy
 * under a new UUID, delete marks the row with the DELETE action, remove deletes it, and
 * createExportable writes items as semicolon-separated quoted lines.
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

@SuppressWarnings("UnusedDeclaration")
public final class MobileBuilding extends MobileBuildingSchema {
    public final static String TABLE_NAME = "mobilebuilding";

    public final static String ACTIONTYPE = "actiontype";
    public final static String ACTION_USER = "action_user";
    public final static String ACTION_DATETIME = "action_datetime";
    public final static String UNIQUE_ID = "unique_id";
    public final static String PK_BUILDING = "pk_building";
    public final static String FK_SITE = "fk_site";
    public final static String SEQUENCENUM = "sequencenum";
    public final static String BUILDING_NAME = "building_name";
    public final static String VOLUME = "volume";
    public final static String FK_MOBILEJOB = "fk_mobilejob";
    public final static String FLAG_DIRTY = "flag_dirty";

    /**
     * Column values changed since the last save; fromCursor never fills it, so a freshly loaded
     * object saves nothing until a setter runs.
     */
    private ContentValues cv = new ContentValues();
    private Building cachedBuilding = null;
    private Object cachedObject = null;

    /**
     * Leaves id null and cv empty; fromCursor relies on this so loading stages no values.
     */
    public MobileBuilding() {}

    public MobileBuilding(String id) {
        // A null id gets a random UUID, and staging unique_id makes the first save insert that
        // key.
        if (id == null) {
            id = UUID.randomUUID().toString();
        }

        cv.put(UNIQUE_ID, id);

        this.id = id;
    }


    public ExportActionType actionType() {
        return actionType;
    }

    public MobileBuilding actionType(ExportActionType actionType) {
        // Reads actionType.value, so a null argument throws a NullPointerException.
        cv.put(ACTIONTYPE, actionType.value);

        this.actionType = actionType;

        return this;
    }

    public Integer actionUser() {
        return actionUser;
    }

    public MobileBuilding actionUser(Integer actionUser) {
        cv.put(ACTION_USER, actionUser == null ? 0 : actionUser);

        this.actionUser = actionUser;

        return this;
    }

    public Date actionDateTime() {
        return actionDateTime;
    }

    public MobileBuilding actionDateTime(Date actionDateTime) {
        // Stored as text in "yyyy-MM-dd HH:mm:ss", the pattern fromCursor parses back; null is
        // stored as an empty string.
        cv.put(ACTION_DATETIME, actionDateTime == null ? "" : DateUtils.format("yyyy-MM-dd HH:mm:ss", actionDateTime));

        this.actionDateTime = actionDateTime;

        return this;
    }

    public String id() {
        return id;
    }

    public Integer buildingId() {
        return buildingId;
    }

    public MobileBuilding buildingId(Integer buildingId) {
        cv.put(PK_BUILDING, buildingId == null ? 0 : buildingId);

        this.buildingId = buildingId;

        return this;
    }

    public Building getBuilding() {
        if (cachedBuilding == null) {
            cachedBuilding = Building.findById(buildingId);
        }

        return cachedBuilding;
    }

    public Integer objectId() {
        return objectId;
    }

    public MobileBuilding objectId(Integer objectId) {
        cv.put(FK_SITE, objectId == null ? 0 : objectId);

        this.objectId = objectId;

        return this;
    }

    public Object getObject() {
        if (cachedObject == null) {
            // Object resolves to the class of that name in this package, not java.lang.Object,
            // since a same-package type shadows the implicit java.lang import.
            cachedObject = Object.findById(objectId);
        }

        return cachedObject;
    }

    public Integer sequenceNum() {
        return sequenceNum;
    }

    public MobileBuilding sequenceNum(Integer sequenceNum) {
        cv.put(SEQUENCENUM, sequenceNum == null ? 0 : sequenceNum);

        this.sequenceNum = sequenceNum;

        return this;
    }

    public String buildingName() {
        return buildingName;
    }

    public MobileBuilding buildingName(String buildingName) {
        cv.put(BUILDING_NAME, buildingName == null ? "" : buildingName);

        this.buildingName = buildingName;

        return this;
    }

    public float buildingVolume() {
        return buildingVolume;
    }

    public MobileBuilding buildingVolume(float buildingVolume) {
        cv.put(VOLUME, buildingVolume);

        this.buildingVolume = buildingVolume;

        return this;
    }

    public String mobileJobUUID() {
        return mobileJobUUID;
    }

    public MobileBuilding mobileJobUUID(String mobileJobUUID) {
        cv.put(FK_MOBILEJOB, mobileJobUUID == null ? "" : mobileJobUUID);

        this.mobileJobUUID = mobileJobUUID;

        return this;
    }

    public boolean flagDirty() { return flagDirty; }

    public MobileBuilding flagDirty (boolean flagDirty){
        // Put as a Boolean, which SQLite keeps as 1 or 0.
        cv.put(FLAG_DIRTY, flagDirty);

        this.flagDirty = flagDirty;

        return this;
    }

    // -- Helpers


    public static Exportable createExportable(final MobileBuilding... items) {
        return new Exportable() {
            @Override
            public String getFilename() {
                // The millisecond timestamp plus the current user id keeps one user's successive
                // export files apart.
                return DateUtils.now("yyyyMMddHHmmss.SSS") + "_mobilebuilding_v1_u" + PrefUtils.getCurrentUserId();
            }

            @Override
            public void export(OutputStream outputStream) {
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));
                try {
                    // Ten columns; flag_dirty is left out of the export.
                    writer.append("\"actiontype\";\"action_user\";\"action_datetime\";\"unique_id\";\"pk_building\";\"fk_site\";\"sequencenum\";\"building_name\";\"volume\";\"fk_mobilejob\"");
                    writer.newLine();

                    for (MobileBuilding item : items) {
                        // Each value is wrapped in quotes; null Integers become "0" and string
                        // fields that are null or the text null in any of three casings become
                        // empty. actionType is read without a check, so an item without one throws
                        // here.
                        String row = "\"" + item.actionType.value +
                                "\";\"" + (item.actionUser != null ? item.actionUser : "0") + "\";\"" + DateUtils.format("yyyy-MM-dd HH:mm:ss", item.actionDateTime) +
                                "\";\"" + (item.id != null && !item.id.equals("null") && !item.id.equals("Null") && !item.id.equals("NULL") ? item.id : "") +
                                "\";\"" + (item.buildingId != null ? item.buildingId : "0") +
                                "\";\"" + (item.objectId != null ? item.objectId : "0") +
                                "\";\"" + (item.sequenceNum != null ? item.sequenceNum : "0") +
                                "\";\"" + (item.buildingName != null && !item.buildingName.equals("null") && !item.buildingName.equals("Null") && !item.buildingName.equals("NULL") ? item.buildingName : "") +
                                "\";\"" + (item.buildingVolume) +
                                "\";\"" + (item.mobileJobUUID != null && !item.mobileJobUUID.equals("null") && !item.mobileJobUUID.equals("Null") && !item.mobileJobUUID.equals("NULL") ? item.mobileJobUUID : "") + "\"";

                        writer.append(row);
                        writer.newLine();
                    }

                    // Flushed but not closed, so the stream stays open and the caller keeps
                    // ownership of it.
                    writer.flush();
                } catch (IOException e) {
                    // Write errors are printed and rethrown unchecked, so a cut-off output is not
                    // taken as complete.
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            }
        };
    }

    /**
     * Save model in database
     */
    public void save() {
        // Example: new MobileBuilding(null).buildingName("A").save() updates zero rows, so it
        // inserts a row holding only unique_id and building_name; columns never set stay empty in
        // that row.
        if (cv.size() > 0) {
			if (Database.getInstance().getWritableDatabase().update(TABLE_NAME, cv, UNIQUE_ID + " = ?", new String[] { String.valueOf(id) }) == 0) {
                Database.getInstance().getWritableDatabase().insert(TABLE_NAME, null, cv);
			}

            // Cleared so a later save does not write the same values again.
            cv.clear();
        }
    }

    /**
     * Inserts a copy under a fresh UUID and moves this object onto that row. It builds its values
     * from every non-null field rather than from cv, from which only a pending unique_id is
     * dropped. Volume and flagDirty are always written.
     */
    public String saveAsNew() {
        // The new id is assigned first so both the insert and the returned value use it; the old
        // row is left as it is.
        id = UUID.randomUUID().toString();
        // A staged old unique_id would let a later save set the new row's key back to the old one;
        // other staged values stay and go to the new row on the next save.
        this.cv.remove(UNIQUE_ID);

        ContentValues cv = new ContentValues();

        if (actionType != null) {
            cv.put(ACTIONTYPE, actionType.value);
        }

        if (actionUser != null) {
            cv.put(ACTION_USER, actionUser);
        }

        if (actionDateTime != null) {
            cv.put(ACTION_DATETIME, DateUtils.format("yyyy-MM-dd HH:mm:ss", actionDateTime));
        }

        if (id != null) {
            cv.put(UNIQUE_ID, id);
        }

        if (buildingId != null) {
            cv.put(PK_BUILDING, buildingId);
        }

        if (objectId != null) {
            cv.put(FK_SITE, objectId);
        }

        if (sequenceNum != null) {
            cv.put(SEQUENCENUM, sequenceNum);
        }

        if (buildingName != null) {
            cv.put(BUILDING_NAME, buildingName);
        }

        // Primitive fields have no null state, so volume and flagDirty are always written.
        cv.put(VOLUME, this.buildingVolume);

        if (mobileJobUUID != null) {
            cv.put(FK_MOBILEJOB, mobileJobUUID);
        }

        cv.put(FLAG_DIRTY, this.flagDirty);

        Database.getInstance().getWritableDatabase().insert(TABLE_NAME, null, cv);

        return id;
    }

    public void delete() {
        ContentValues cv = new ContentValues();

        // Only the action column changes; the row stays so it can still be exported as a deletion,
        // unlike remove below.
        cv.put(ACTIONTYPE, ExportActionType.DELETE.value);

        Database.getInstance().getWritableDatabase().update(TABLE_NAME, cv, UNIQUE_ID + " = ?", new String[] { String.valueOf(id) });
    }

    public void remove() {
        Database.getInstance().getWritableDatabase().delete(TABLE_NAME, UNIQUE_ID + " = ?", new String[] { String.valueOf(id) });
    }


    // -- Helpers


    public static MobileBuilding fromCursor(Cursor cursor) {
        MobileBuilding object = new MobileBuilding();
        // Stored codes are turned back into ExportActionType values; the date pattern matches the
        // one the setter writes.
        object.actionType = ExportActionType.get(DatabaseUtils.getStringColumnFromCursor(cursor, ACTIONTYPE));
        object.actionUser = DatabaseUtils.getIntColumnFromCursor(cursor, ACTION_USER);
        object.actionDateTime = DatabaseUtils.getDateColumnFromCursor(cursor, ACTION_DATETIME, "yyyy-MM-dd HH:mm:ss");
        object.id = DatabaseUtils.getStringColumnFromCursor(cursor, UNIQUE_ID);
        object.buildingId = DatabaseUtils.getIntColumnFromCursor(cursor, PK_BUILDING);
        object.objectId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_SITE);
        object.sequenceNum = DatabaseUtils.getIntColumnFromCursor(cursor, SEQUENCENUM);
        object.buildingName = DatabaseUtils.getStringColumnFromCursor(cursor, BUILDING_NAME);
        object.buildingVolume = DatabaseUtils.getFloatColumnFromCursor(cursor, VOLUME);
        object.mobileJobUUID = DatabaseUtils.getStringColumnFromCursor(cursor, FK_MOBILEJOB);
        object.flagDirty = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_DIRTY);
        return object;
    }




    // -- Queries


    /**
     * Find by ID
     *
     * @return MobileBuilding
     */
    public static MobileBuilding findById(String id) {
        return Select.from(MobileBuilding.class).whereColumnEquals(MobileBuilding.UNIQUE_ID, id).queryObject();
    }


    // -- Schema


    /**
     * Create table in database
     *
     * @return String
     */
    static String createTable() {
        // unique_id is the primary key, so save's update-then-insert and saveAsNew's fresh UUID
        // keep one row per id.
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "actiontype INTEGER, action_user INTEGER, action_datetime DATE, unique_id TEXT, pk_building INTEGER, fk_site INTEGER, sequencenum INTEGER, building_name TEXT, volume REAL, fk_mobilejob TEXT, flag_dirty INTEGER, PRIMARY KEY (unique_id)" +
                ");";
    }

    /**
     * Register table in database
     */
    public static void register() {
		// Only the schema is registered, with no importer entry; rows leave the device through
		// createExportable.
		Database.addTableSchema(createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
    }
}
