/*
 * Keeps one trap check record of a mobile job as a row of the mobilejobtrap table, and writes such
 * records out as quoted, semicolon-separated text for upload. Each fluent setter stores the value
 * in a field and also puts its column form into a pending ContentValues. save() writes those
 * pending values with an update by primary key, falls back to an insert, and then empties them.
 * fromCursor() fills the fields straight from a query row, so a loaded object has nothing pending
 * until a setter runs. The related job, trap, trap unit and status are looked up lazily by id and
 * cached until the matching id setter runs.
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

public final class MobileJobTrap extends MobileJobTrapSchema {
    public static final String ACTIONTYPE = "actiontype";
    public static final String ACTION_REQUIRED = "action_required";
    public static final String CHECK_DATETIME = "check_datetime";
    public static final String FK_ITEM_TECH = "fk_item_tech";
    public static final String FK_MOBILEJOB = "fk_mobilejob";
    public static final String FK_TRAP = "fk_trap";
    public static final String FK_TRAPUNIT = "fk_trapunit";
    public static final String FK_TRAP_STATUS = "fk_trap_status";
    public static final String FLAG_INFEST_OVER_LIMIT = "flag_infest_over_limit";
    public static final String FLAG_INFEST_UNDER_LIMIT = "flag_infest_under_limit";
    public static final String FLAG_TIME_TRACKED = "flag_time_tracked";
    public static final String LIMIT_VALUE = "limit_value";
    public static final String PK_MOBILEJOBTRAP = "pk_mobilejobtrap";
    public static final String SYSTEM_UNIQUE_ID = "system_unique_id";
    public static final String SYSTEM_UNIQUE_ID_TECH = "system_unique_id_tech";
    public static final String TABLE_NAME = "mobilejobtrap";
    public static final String TIMEZONE_DEVICE = "timezone_device";
    public static final String TRAP_INFEST_VALUE = "trap_infest_value";
    public static final String UUID_SYSTEM = "uuid_system";

    public MobileJobTrap() {}

    /**
     * A null id gets a random UUID. The id is also put into cv, so the first save() inserts the
     * row under that key.
     */
    public MobileJobTrap(String id) {
        this();

        if (id == null) {
            id = java.util.UUID.randomUUID().toString();
        }

        cv.put(PK_MOBILEJOBTRAP, id);
        this.id = id;
    }

    /**
     * Hands Database the create statement for this table together with a drop statement for it.
     */
    public static void register() {
        Database.addTableSchema(MobileJobTrap.createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    /**
     * Holds the pending column values since the last save(). Every setter adds to it and save()
     * empties it, so it holds only changes, not the whole record.
     */
    private ContentValues cv = new ContentValues();

    public ExportActionType actionType() {
        return this.actionType;
    }

    public MobileJobTrap actionType(ExportActionType actionType) {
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

    public MobileJobTrap mobileJobId(String mobileJobId) {
        // A null job id goes to the table as an empty string while the field stays null, so the
        // field and the stored value differ until the row is loaded again.
        this.cv.put(FK_MOBILEJOB, mobileJobId == null ? "" : mobileJobId);
        this.mobileJobId = mobileJobId;
        this.__getMobileJob = null;
        return this;
    }

    private MobileJob __getMobileJob = null;
    /**
     * The result is cached after the first lookup. If findById gives back null, nothing is cached
     * and each later call queries again.
     */
    public MobileJob getMobileJob() {
        if (this.__getMobileJob == null) {
            this.__getMobileJob = MobileJob.findById(this.mobileJobId);
        }
        return this.__getMobileJob;
    }

    public Integer trapId() {
        return this.trapId;
    }

    public MobileJobTrap trapId(Integer trapId) {
        // A null trap id is stored as 0, the same value the export writes for a null trap id.
        this.cv.put(FK_TRAP, trapId == null ? 0 : trapId);
        this.trapId = trapId;
        this.__getTrap = null;
        return this;
    }

    private Trap __getTrap = null;
    public Trap getTrap() {
        if (this.__getTrap == null) {
            this.__getTrap = Trap.findById(this.trapId);
        }
        return this.__getTrap;
    }

    public Date checkDateTime() {
        return this.checkDateTime;
    }

    public MobileJobTrap checkDateTime(Date checkDateTime) {
        // Dates are stored as text in yyyy-MM-dd HH:mm:ss form, the pattern fromCursor() parses
        // back and the export writes; a null date becomes an empty string.
        this.cv.put(CHECK_DATETIME, checkDateTime == null ? "" : DateUtils.format("yyyy-MM-dd HH:mm:ss", checkDateTime));
        this.checkDateTime = checkDateTime;
        return this;
    }

    public String timeZoneDevice() {
        return this.timeZoneDevice;
    }

    public MobileJobTrap timeZoneDevice(String timeZoneDevice) {
        this.cv.put(TIMEZONE_DEVICE, timeZoneDevice == null ? "" : timeZoneDevice);
        this.timeZoneDevice = timeZoneDevice;
        return this;
    }

    public Integer trapInfestValue() {
        return this.trapInfestValue;
    }

    public MobileJobTrap trapInfestValue(Integer trapInfestValue) {
        this.cv.put(TRAP_INFEST_VALUE, trapInfestValue == null ? 0 : trapInfestValue);
        this.trapInfestValue = trapInfestValue;
        return this;
    }

    public boolean isInfestOverLimit() {
        return this.isInfestOverLimit;
    }

    public MobileJobTrap isInfestOverLimit(boolean isInfestOverLimit) {
        // The flag goes into ContentValues as a Boolean, while the export writes the same flag as
        // 1 or 0.
        this.cv.put(FLAG_INFEST_OVER_LIMIT, isInfestOverLimit);
        this.isInfestOverLimit = isInfestOverLimit;
        return this;
    }

    public boolean isInfestUnderLimit() {
        return this.isInfestUnderLimit;
    }

    public MobileJobTrap isInfestUnderLimit(boolean isInfestUnderLimit) {
        this.cv.put(FLAG_INFEST_UNDER_LIMIT, isInfestUnderLimit);
        this.isInfestUnderLimit = isInfestUnderLimit;
        return this;
    }

    public Integer trapUnitId() {
        return this.trapUnitId;
    }

    public MobileJobTrap trapUnitId(Integer trapUnitId) {
        this.cv.put(FK_TRAPUNIT, trapUnitId == null ? 0 : trapUnitId);
        this.trapUnitId = trapUnitId;
        this.__getTrapUnit = null;
        return this;
    }

    private TrapUnit __getTrapUnit = null;
    public TrapUnit getTrapUnit() {
        if (this.__getTrapUnit == null) {
            this.__getTrapUnit = TrapUnit.findById(this.trapUnitId);
        }
        return this.__getTrapUnit;
    }

    public Integer limitValue() {
        return this.limitValue;
    }

    public MobileJobTrap limitValue(Integer limitValue) {
        this.cv.put(LIMIT_VALUE, limitValue == null ? 0 : limitValue);
        this.limitValue = limitValue;
        return this;
    }

    public Integer trapStatusId() {
        return this.trapStatusId;
    }

    public MobileJobTrap trapStatusId(Integer trapStatusId) {
        this.cv.put(FK_TRAP_STATUS, trapStatusId == null ? 0 : trapStatusId);
        this.trapStatusId = trapStatusId;
        this.__getTrapStatus = null;
        return this;
    }

    private StatusType __getTrapStatus = null;
    public StatusType getTrapStatus() {
        if (this.__getTrapStatus == null) {
            this.__getTrapStatus = StatusType.findById(this.trapStatusId);
        }
        return this.__getTrapStatus;
    }

    public boolean actionRequired() {
        return this.actionRequired;
    }

    public MobileJobTrap actionRequired(boolean actionRequired) {
        this.cv.put(ACTION_REQUIRED, actionRequired);
        this.actionRequired = actionRequired;
        return this;
    }

    public boolean isTimeTracked() {
        return this.isTimeTracked;
    }

    public MobileJobTrap isTimeTracked(boolean isTimeTracked) {
        this.cv.put(FLAG_TIME_TRACKED, isTimeTracked);
        this.isTimeTracked = isTimeTracked;
        return this;
    }

    public String systemUniqueIdTech() {
        return this.systemUniqueIdTech;
    }

    public MobileJobTrap systemUniqueIdTech(String systemUniqueIdTech) {
        this.cv.put(SYSTEM_UNIQUE_ID_TECH, systemUniqueIdTech == null ? "" : systemUniqueIdTech);
        this.systemUniqueIdTech = systemUniqueIdTech;
        return this;
    }

    public String systemUniqueId() {
        return this.systemUniqueId;
    }

    public MobileJobTrap systemUniqueId(String systemUniqueId) {
        this.cv.put(SYSTEM_UNIQUE_ID, systemUniqueId == null ? "" : systemUniqueId);
        this.systemUniqueId = systemUniqueId;
        return this;
    }

    public Integer fk_item_tech() {
        return this.fk_item_tech;
    }

    public MobileJobTrap fk_item_tech(Integer fk_item_tech) {
        this.cv.put(FK_ITEM_TECH, fk_item_tech == null ? 0 : fk_item_tech);
        this.fk_item_tech = fk_item_tech;
        return this;
    }

    public String uuidSystem() {
        return this.uuidSystem;
    }

    public MobileJobTrap uuidSystem(String uuidSystem) {
        this.cv.put(UUID_SYSTEM, uuidSystem == null ? "" : uuidSystem);
        this.uuidSystem = uuidSystem;
        return this;
    }

    /**
     * Returns an export over the given records. When run, it writes a header row of 17 quoted
     * column names, then one row per record in the same column order, all separated by semicolons.
     * Values come from each record's fields, not from pending changes, and action_required is not
     * among the columns. With no records, only the header is written.
     */
    public static Exportable createExportable(final MobileJobTrap... objects) {
        return new Exportable() {
            @Override
            public String getFilename() {
                // The name joins a yyyyMMddHHmmss.SSS timestamp taken at the call, the fixed part
                // _mobilejobtrap_v5_u and the current user id. It is computed on every call, so
                // two calls can return different names.
                return DateUtils.now("yyyyMMddHHmmss.SSS") + "_mobilejobtrap_v5_u" + PrefUtils.getCurrentUserId();
            }

            @Override
            public void export(OutputStream stream) {
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream));

                try {
                    writer.append("\"" + MobileJobTrap.ACTIONTYPE + "\";\"" + MobileJobTrap.PK_MOBILEJOBTRAP + "\";\"" + MobileJobTrap.FK_MOBILEJOB + "\";\"" + MobileJobTrap.FK_TRAP + "\";\"" + MobileJobTrap.CHECK_DATETIME + "\";\"" + MobileJobTrap.TIMEZONE_DEVICE + "\";\"" + MobileJobTrap.TRAP_INFEST_VALUE + "\";\"" + MobileJobTrap.FLAG_INFEST_OVER_LIMIT + "\";\"" + MobileJobTrap.FLAG_INFEST_UNDER_LIMIT + "\";\"" + MobileJobTrap.FK_TRAPUNIT + "\";\"" + MobileJobTrap.LIMIT_VALUE + "\";\"" + MobileJobTrap.FK_TRAP_STATUS + "\";\"" + MobileJobTrap.FLAG_TIME_TRACKED + "\";\"" + MobileJobTrap.SYSTEM_UNIQUE_ID_TECH + "\";\"" + MobileJobTrap.SYSTEM_UNIQUE_ID + "\";\"" + MobileJobTrap.FK_ITEM_TECH + "\";\"" + MobileJobTrap.UUID_SYSTEM + "\"");
                    writer.newLine();

                    // Strings spelled "null" in any common casing are exported as empty values
                    for (MobileJobTrap i: objects) {
                        // Null integers print as 0 and flags print as 1 or 0. For example, a
                        // record with trapId null and isInfestOverLimit true yields "0" and "1" in
                        // those two columns.
                        writer.append("\"" +
                            i.actionType.value + "\";\"" +
                            (i.id == null || i.id.equals("null") || i.id.equals("Null") || i.id.equals("NULL") ? "" : i.id) + "\";\"" +
                            (i.mobileJobId == null || i.mobileJobId.equals("null") || i.mobileJobId.equals("Null") || i.mobileJobId.equals("NULL") ? "" : i.mobileJobId) + "\";\"" +
                            (i.trapId == null ? "0" : i.trapId) + "\";\"" +
                            DateUtils.format("yyyy-MM-dd HH:mm:ss", i.checkDateTime) + "\";\"" +
                            (i.timeZoneDevice == null || i.timeZoneDevice.equals("null") || i.timeZoneDevice.equals("Null") || i.timeZoneDevice.equals("NULL") ? "" : i.timeZoneDevice) + "\";\"" +
                            (i.trapInfestValue == null ? "0" : i.trapInfestValue) + "\";\"" +
                            (i.isInfestOverLimit ? "1" : "0") + "\";\"" +
                            (i.isInfestUnderLimit ? "1" : "0") + "\";\"" +
                            (i.trapUnitId == null ? "0" : i.trapUnitId) + "\";\"" +
                            (i.limitValue == null ? "0" : i.limitValue) + "\";\"" +
                            (i.trapStatusId == null ? "0" : i.trapStatusId) + "\";\"" +
                            (i.isTimeTracked ? "1" : "0") + "\";\"" +
                            (i.systemUniqueIdTech == null || i.systemUniqueIdTech.equals("null") || i.systemUniqueIdTech.equals("Null") || i.systemUniqueIdTech.equals("NULL") ? "" : i.systemUniqueIdTech) + "\";\"" +
                            (i.systemUniqueId == null || i.systemUniqueId.equals("null") || i.systemUniqueId.equals("Null") || i.systemUniqueId.equals("NULL") ? "" : i.systemUniqueId) + "\";\"" +
                            (i.fk_item_tech == null ? "0" : i.fk_item_tech) + "\";\"" +
                            (i.uuidSystem == null || i.uuidSystem.equals("null") || i.uuidSystem.equals("Null") || i.uuidSystem.equals("NULL") ? "" : i.uuidSystem) + "\"" +
                        "");
                        writer.newLine();
                    }

                    // Flushes but never closes the writer, so the underlying stream stays open for
                    // the caller to close.
                    writer.flush();
                } catch (IOException e) {
                    // Write errors are printed here and passed on to the caller unchecked.
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            }
        };
    }

    /**
     * Writes only the columns set through setters, or the id constructor, since the last save.
     * With nothing pending it does no database work.
     */
    public void save() {
        if (this.cv.size() > 0) {
            // The update comes first and is keyed by the in-memory id, so an existing row only has
            // its changed columns overwritten.
            int rowsAffected = Database.getInstance().getWritableDatabase().update(TABLE_NAME, this.cv, PK_MOBILEJOBTRAP + " = ?", new String[] { String.valueOf(this.id) });
            if (rowsAffected == 0) {
                // When no row matches, the same pending columns are inserted as a new row. Columns
                // never set stay NULL, since the table declares no defaults.
                Database.getInstance().getWritableDatabase().insert(TABLE_NAME, null, this.cv);
            }
            // Clearing after the write makes a second save() without new setter calls a no-op.
            cv.clear();
        }
    }

    /**
     * Inserts a copy under a new random UUID, points this object's id at it, and returns that id.
     * Values come from the fields, and null fields are left out instead of being stored as "" or 0
     * as the setters do. cv is not used here and only loses an old key.
     */
    public String saveAsNew() {
        this.id = java.util.UUID.randomUUID().toString();
        // Without this, a later save() would write the old key into the row that now has the new
        // id.
        this.cv.remove(PK_MOBILEJOBTRAP);
        ContentValues cv = new ContentValues();
        if (this.actionType != null) {
            cv.put(ACTIONTYPE, this.actionType.value);
        }
        if (this.id != null) {
            cv.put(PK_MOBILEJOBTRAP, this.id);
        }
        if (this.mobileJobId != null) {
            cv.put(FK_MOBILEJOB, this.mobileJobId);
        }
        if (this.trapId != null) {
            cv.put(FK_TRAP, this.trapId);
        }
        if (this.checkDateTime != null) {
            cv.put(CHECK_DATETIME, DateUtils.format("yyyy-MM-dd HH:mm:ss", this.checkDateTime));
        }
        if (this.timeZoneDevice != null) {
            cv.put(TIMEZONE_DEVICE, this.timeZoneDevice);
        }
        if (this.trapInfestValue != null) {
            cv.put(TRAP_INFEST_VALUE, this.trapInfestValue);
        }
        // Primitive flags have no null case, so they are always written, false included.
        cv.put(FLAG_INFEST_OVER_LIMIT, this.isInfestOverLimit);
        cv.put(FLAG_INFEST_UNDER_LIMIT, this.isInfestUnderLimit);
        if (this.trapUnitId != null) {
            cv.put(FK_TRAPUNIT, this.trapUnitId);
        }
        if (this.limitValue != null) {
            cv.put(LIMIT_VALUE, this.limitValue);
        }
        if (this.trapStatusId != null) {
            cv.put(FK_TRAP_STATUS, this.trapStatusId);
        }
        cv.put(ACTION_REQUIRED, this.actionRequired);
        cv.put(FLAG_TIME_TRACKED, this.isTimeTracked);
        if (this.systemUniqueIdTech != null) {
            cv.put(SYSTEM_UNIQUE_ID_TECH, this.systemUniqueIdTech);
        }
        if (this.systemUniqueId != null) {
            cv.put(SYSTEM_UNIQUE_ID, this.systemUniqueId);
        }
        if (this.fk_item_tech != null) {
            cv.put(FK_ITEM_TECH, this.fk_item_tech);
        }
        if (this.uuidSystem != null) {
            cv.put(UUID_SYSTEM, this.uuidSystem);
        }
        Database.getInstance().getWritableDatabase().insert(TABLE_NAME, null, cv);
        return this.id;
    }

    // Marks the row as deleted for export instead of removing it
    public void delete() {
        ContentValues cv = new ContentValues();
        // Only actiontype is written. This object's fields and pending values are left as they
        // were, so its actionType() still returns the old value.
        cv.put(ACTIONTYPE, ExportActionType.DELETE.value);
        Database.getInstance().getWritableDatabase().update(TABLE_NAME, cv, PK_MOBILEJOBTRAP + " = ?", new String[] { String.valueOf(this.id) });
    }

    /**
     * Removes the row outright, unlike delete(), so nothing of this record remains in the table
     * for export.
     */
    public void remove() {
        Database.getInstance().getWritableDatabase().delete(TABLE_NAME, PK_MOBILEJOBTRAP + " = ?", new String[] { String.valueOf(this.id) });
    }

    /**
     * Builds through the no-arg constructor, so cv starts empty and the object has no pending
     * changes. Columns are read by literal names that match the constants above.
     */
    public static MobileJobTrap fromCursor(Cursor cursor) {
        MobileJobTrap result = new MobileJobTrap();
        result.actionType = ExportActionType.get(DatabaseUtils.getStringColumnFromCursor(cursor, "actiontype"));
        result.id = DatabaseUtils.getStringColumnFromCursor(cursor, "pk_mobilejobtrap");
        result.mobileJobId = DatabaseUtils.getStringColumnFromCursor(cursor, "fk_mobilejob");
        result.trapId = DatabaseUtils.getIntColumnFromCursor(cursor, "fk_trap");
        result.checkDateTime = DatabaseUtils.getDateColumnFromCursor(cursor, "check_datetime", "yyyy-MM-dd HH:mm:ss");
        result.timeZoneDevice = DatabaseUtils.getStringColumnFromCursor(cursor, "timezone_device");
        result.trapInfestValue = DatabaseUtils.getIntColumnFromCursor(cursor, "trap_infest_value");
        result.isInfestOverLimit = DatabaseUtils.getBooleanColumnFromCursor(cursor, "flag_infest_over_limit");
        result.isInfestUnderLimit = DatabaseUtils.getBooleanColumnFromCursor(cursor, "flag_infest_under_limit");
        result.trapUnitId = DatabaseUtils.getIntColumnFromCursor(cursor, "fk_trapunit");
        result.limitValue = DatabaseUtils.getIntColumnFromCursor(cursor, "limit_value");
        result.trapStatusId = DatabaseUtils.getIntColumnFromCursor(cursor, "fk_trap_status");
        result.actionRequired = DatabaseUtils.getBooleanColumnFromCursor(cursor, "action_required");
        result.isTimeTracked = DatabaseUtils.getBooleanColumnFromCursor(cursor, "flag_time_tracked");
        result.systemUniqueIdTech = DatabaseUtils.getStringColumnFromCursor(cursor, "system_unique_id_tech");
        result.systemUniqueId = DatabaseUtils.getStringColumnFromCursor(cursor, "system_unique_id");
        result.fk_item_tech = DatabaseUtils.getIntColumnFromCursor(cursor, "fk_item_tech");
        result.uuidSystem = DatabaseUtils.getStringColumnFromCursor(cursor, "uuid_system");
        return result;
    }

    public static MobileJobTrap findById(final String id) {
        return Select.from(MobileJobTrap.class)
            .whereColumnEquals(PK_MOBILEJOBTRAP, id)
        .queryObject();
    }

    static String createTable() {
        // pk_mobilejobtrap is the only key column, and it is what save(), delete() and remove()
        // match on. check_datetime is declared DATE but holds the formatted text written by the
        // setter.
        return "CREATE TABLE IF NOT EXISTS mobilejobtrap (actiontype INTEGER, pk_mobilejobtrap TEXT, fk_mobilejob TEXT, fk_trap INTEGER, check_datetime DATE, timezone_device TEXT, trap_infest_value INTEGER, flag_infest_over_limit INTEGER, flag_infest_under_limit INTEGER, fk_trapunit INTEGER, limit_value INTEGER, fk_trap_status INTEGER, action_required INTEGER, flag_time_tracked INTEGER, system_unique_id_tech TEXT, system_unique_id TEXT, fk_item_tech INTEGER, uuid_system TEXT, PRIMARY KEY (pk_mobilejobtrap));";
    }
}
