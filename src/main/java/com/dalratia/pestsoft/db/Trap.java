/*
 * Maps rows of the trap table to Trap objects and back to its schema. fromCursor copies each of
 * the 29 columns of a query row into fields inherited from TrapSchema, and findById runs a Select
 * keyed on pk_trap that hands rows to that mapping. createTable builds the DDL that register
 * passes to Database along with a drop statement, after adding the table to DatabaseImporter.
 * Setters only change the in-memory fields and return the object for chaining. Relation getters
 * look up the linked record on first use and keep it in a private cache field.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;

/**
 * The string constants are the real column names. fromCursor, findById and createTable all read
 * them, so renaming one changes the row mapping, the lookup and the DDL together.
 */
public final class Trap extends TrapSchema {
    public static final String TABLE_NAME = "trap";

    public static final String PK_TRAP = "pk_trap";
    public static final String FLAG_ACTIVE = "flag_active";
    public static final String FK_ROOM = "fk_room";
    public static final String FK_TRAPKIND = "fk_trapkind";
    public static final String FK_TRAPTYPE = "fk_traptype";
    public static final String FK_TRAPSYSTEM = "fk_trapsystem";
    public static final String FK_TRAPUNIT = "fk_trapunit";
    public static final String TRAP_NUMBER = "trap_number";
    public static final String LIMIT_VALUE = "limit_value";
    public static final String POS_DESCRIPTION = "pos_description";
    public static final String SYSTEM_UNIQUE_ID = "system_unique_id";
    public static final String DATE_INSTALLED = "date_installed";
    public static final String DATE_REMOVED = "date_removed";
    public static final String PARENT_PK_TRAP = "parent_pk_trap";
    public static final String PARENT_PK_TRAP_TECH = "parent_pk_trap_tech";
    public static final String SYSTEM_UNIQUE_ID_TECH = "system_unique_id_tech";
    public static final String DETECTION_SEQUENCE_NUM = "detection_sequence_num";
    public static final String FK_GROUNDPLAN_VRS = "fk_groundplan_vrs";
    public static final String GROUNDPLAN_XPOS = "groundplan_xpos";
    public static final String GROUNDPLAN_YPOS = "groundplan_ypos";
    public static final String GROUNDPLAN_RPOS = "groundplan_rpos";
    public static final String FK_ZONE = "fk_zone";
    public static final String HIGHEST_NUMBER = "highest_number";
    public static final String UNIQUE_ID = "unique_id";
    public static final String AVAILABILITY = "availability";
    public static final String HIGHEST_NUMBER_2 = "highest_number_2";
    public static final String HIGHEST_NUMBER_3 = "highest_number_3";
    public static final String SEQUENCENUM = "sequencenum";
    public static final String DESCRIPTION = "description";

    /**
     * Two registrations happen on each call. The importable ties this table name to the class so
     * that DatabaseImporter can load it. The schema pair gives Database both the create statement
     * and the matching drop statement.
     */
    public static void register() {
        DatabaseImporter.BaseImportable import_v = new DatabaseImporter.BaseImportable(
                Trap.TABLE_NAME,
                "6",
                false,
                R.string.ImportFallen,
                29
        );
        DatabaseImporter.addImportable(Trap.class, import_v);
        // createTable uses CREATE TABLE IF NOT EXISTS, so running the create statement again
        // leaves an existing table and its rows untouched.
        Database.addTableSchema(Trap.createTable(), "DROP TABLE IF EXISTS " + Trap.TABLE_NAME);
    }


    /**
     * These are lazy caches for the relation getters below. Each stays null until its getter finds
     * a record. Nothing resets a cache when the matching id setter runs, so a cached object can
     * stay even after its id field changes.
     */
    private Room __getRoom = null;
    private TrapKind __getTrapKind = null;
    private TrapType __getTrapType = null;
    private TrapSystem __getTrapSystem = null;
    private TrapUnit __getTrapUnit = null;
    private Trap __getParentTrap = null;
    private Trap __getParentTrapTech = null;
    private MobileSystem __getUuid = null;


    // constructors

    public Trap() {}

    /**
     * Only the key is set here; every other field keeps its default and nothing is read from the
     * database. Use findById to get a filled object.
     */
    public Trap(Integer id) {
        this.id = id;
    }

    public Integer id() {
        return id;
    }


    // Columns

    // flag_active
    public boolean isActive() {
        return isActive;
    }

    /**
     * Each setter follows the same pattern: it assigns the field and returns this, so calls can be
     * chained, as in new Trap(5).isActive(true).roomId(3). No setter here writes to the database.
     */
    public Trap isActive(boolean isActive) {
        this.isActive = isActive;
        return this;
    }

    // fk_room
    public Integer roomId() {
        return roomId;
    }

    /**
     * Changing roomId does not clear __getRoom. A Room already fetched by getRoom is still
     * returned after this call.
     */
    public Trap roomId(Integer roomId) {
        this.roomId = roomId;
        return this;
    }

    /**
     * The first call queries Room by roomId and caches the result. If the lookup returns null, the
     * cache stays null and every later call queries again.
     */
    public Room getRoom() {
        if (__getRoom == null) {
            __getRoom = Room.findById(roomId);
        }

        return __getRoom;
    }

    // fk_trapkind
    public Integer trapKindId() {
        return trapKindId;
    }

    public Trap trapKindId(Integer trapKindId) {
        this.trapKindId = trapKindId;
        return this;
    }

    public TrapKind getTrapKind() {
        if (__getTrapKind == null) {
            __getTrapKind = TrapKind.findById(trapKindId);
        }

        return __getTrapKind;
    }

    // fk_traptype
    public Integer trapTypeId() {
        return trapTypeId;
    }

    public Trap trapTypeId(Integer trapTypeId) {
        this.trapTypeId = trapTypeId;
        return this;
    }

    public TrapType getTrapType() {
        if (__getTrapType == null) {
            __getTrapType = TrapType.findById(trapTypeId);
        }

        return __getTrapType;
    }

    // fk_trapsystem
    public Integer trapSystemId() {
        return trapSystemId;
    }

    public Trap trapSystemId(Integer trapSystemId) {
        this.trapSystemId = trapSystemId;
        return this;
    }

    public TrapSystem getTrapSystem() {
        if (__getTrapSystem == null) {
            __getTrapSystem = TrapSystem.findById(trapSystemId);
        }

        return __getTrapSystem;
    }

    // fk_trapunit
    public Integer trapUnitId() {
        return trapUnitId;
    }

    public Trap trapUnitId(Integer trapUnitId) {
        this.trapUnitId = trapUnitId;
        return this;
    }

    public TrapUnit getTrapUnit() {
        if (__getTrapUnit == null) {
            __getTrapUnit = TrapUnit.findById(trapUnitId);
        }

        return __getTrapUnit;
    }

    // trap_number
    public Integer trapNumber() {
        return trapNumber;
    }

    public Trap trapNumber(Integer trapNumber) {
        this.trapNumber = trapNumber;
        return this;
    }

    // limit_value
    public Integer limitValue() {
        return limitValue;
    }

    public Trap limitValue(Integer limitValue) {
        this.limitValue = limitValue;
        return this;
    }

    // pos_description
    public String posDescription() {
        return posDescription;
    }

    public Trap posDescription(String posDescription) {
        this.posDescription = posDescription;
        return this;
    }

    // system_unique_id
    public String systemUniqueId() {
        return systemUniqueId;
    }

    public Trap systemUniqueId(String systemUniqueId) {
        this.systemUniqueId = systemUniqueId;
        return this;
    }

    // date_installed
    public String dateInstalled() {
        return dateInstalled;
    }

    public Trap dateInstalled(String dateInstalled) {
        this.dateInstalled = dateInstalled;
        return this;
    }

    // date_removed
    public String dateRemoved() {
        return dateRemoved;
    }

    public Trap dateRemoved(String dateRemoved) {
        this.dateRemoved = dateRemoved;
        return this;
    }

    // parent_pk_trap
    public Integer parentTrapId() {
        return parentTrapId;
    }

    public Trap parentTrapId(Integer parentTrapId) {
        this.parentTrapId = parentTrapId;
        return this;
    }

    /**
     * The relation points back into the trap table itself. A null parentTrapId reaches
     * Trap.findById, whose intValue() call then throws NullPointerException.
     */
    public Trap getParentTrap() {
        if (__getParentTrap == null) {
            __getParentTrap = Trap.findById(parentTrapId);
        }

        return __getParentTrap;
    }

    // parent_pk_trap_tech
    public Integer parentTrapTechId() {
        return parentTrapTechId;
    }

    public Trap parentTrapTechId(Integer parentTrapTechId) {
        this.parentTrapTechId = parentTrapTechId;
        return this;
    }

    /**
     * This works like getParentTrap but reads parentTrapTechId, so it has the same null case and
     * its own separate cache.
     */
    public Trap getParentTrapTech() {
        if (__getParentTrapTech == null) {
            __getParentTrapTech = Trap.findById(parentTrapTechId);
        }

        return __getParentTrapTech;
    }

    // system_unique_id_tech
    public String systemUniqueIdTech() {
        return systemUniqueIdTech;
    }

    public Trap systemUniqueIdTech(String systemUniqueIdTech) {
        this.systemUniqueIdTech = systemUniqueIdTech;
        return this;
    }

    // detection_sequence_num
    public Integer detectionSequenceNum() {
        return detectionSequenceNum;
    }

    public Trap detectionSequenceNum(Integer detectionSequenceNum) {
        this.detectionSequenceNum = detectionSequenceNum;
        return this;
    }

    // fk_groundplan_vrs
    public Integer groundplanVrs() {
        return groundplanVrs;
    }

    public Trap groundplanVrs(Integer groundplanVrs) {
        this.groundplanVrs = groundplanVrs;
        return this;
    }

    // groundplan_xpos
    public Integer groundplanX() {
        return groundplanX;
    }

    public Trap groundplanX(Integer groundplanX) {
        this.groundplanX = groundplanX;
        return this;
    }

    // groundplan_ypos
    public Integer groundplanY() {
        return groundplanY;
    }

    public Trap groundplanY(Integer groundplanY) {
        this.groundplanY = groundplanY;
        return this;
    }

    // groundplan_rpos
    public String groundplanGrid() {
        return groundplanGrid;
    }

    public Trap groundplanGrid(String groundplanGrid) {
        this.groundplanGrid = groundplanGrid;
        return this;
    }

    // fk_zone
    public Integer zoneId() {
        return zoneId;
    }

    public Trap zoneId(Integer zoneId) {
        this.zoneId = zoneId;
        return this;
    }

    // highest_number
    public Integer highestNumberPermanent() {
        return highestNumberPermanent;
    }

    public Trap highestNumberPermanent(Integer highestNumberPermanent) {
        this.highestNumberPermanent = highestNumberPermanent;
        return this;
    }

    // unique_id
    public String uuid() {
        return uuid;
    }

    public Trap uuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    /**
     * Unlike the other relation getters, this lookup uses the text uuid field instead of an
     * Integer id.
     */
    public MobileSystem getUuid() {
        if (__getUuid == null) {
            __getUuid = MobileSystem.findById(this.uuid);
        }

        return __getUuid;
    }

    // availability
    public Integer availability() {
        return availability;
    }

    public Trap availability(Integer availability) {
        this.availability = availability;
        return this;
    }

    // highest_number_2
    public Integer highestNumberTemporary() {
        return highestNumberTemporary;
    }

    public Trap highestNumberTemporary(Integer highestNumberTemporary) {
        this.highestNumberTemporary = highestNumberTemporary;
        return this;
    }

    // highest_number_3
    public Integer highestNumberSeasonal() {
        return highestNumberSeasonal;
    }

    public Trap highestNumberSeasonal(Integer highestNumberSeasonal) {
        this.highestNumberSeasonal = highestNumberSeasonal;
        return this;
    }

    // sequencenum
    public Integer sequencenum() {
        return sequencenum;
    }

    public Trap sequencenum(Integer sequencenum) {
        this.sequencenum = sequencenum;
        return this;
    }

    // description
    public String description() {
        return description;
    }

    public Trap description(String description) {
        this.description = description;
        return this;
    }

    /**
     * The cursor must already point at a row that holds every named column, as a SELECT * on this
     * table gives. Each constant above is read once into its field. The relation caches start
     * empty, so related records are fetched only when a getter asks for them.
     */
    public static Trap fromCursor(final Cursor c) {
        Trap trap = new Trap();

        trap.id = DatabaseUtils.getIntColumnFromCursor(c, PK_TRAP);
        trap.isActive = DatabaseUtils.getBooleanColumnFromCursor(c, FLAG_ACTIVE);
        trap.roomId = DatabaseUtils.getIntColumnFromCursor(c, FK_ROOM);
        trap.trapKindId = DatabaseUtils.getIntColumnFromCursor(c, FK_TRAPKIND);
        trap.trapTypeId = DatabaseUtils.getIntColumnFromCursor(c, FK_TRAPTYPE);
        trap.trapSystemId = DatabaseUtils.getIntColumnFromCursor(c, FK_TRAPSYSTEM);
        trap.trapUnitId = DatabaseUtils.getIntColumnFromCursor(c, FK_TRAPUNIT);
        trap.trapNumber = DatabaseUtils.getIntColumnFromCursor(c, TRAP_NUMBER);
        trap.limitValue = DatabaseUtils.getIntColumnFromCursor(c, LIMIT_VALUE);
        // Text columns go through the string reader and numeric columns through the int reader.
        // This split must match the TEXT and INTEGER types declared in createTable.
        trap.posDescription = DatabaseUtils.getStringColumnFromCursor(c, POS_DESCRIPTION);
        trap.systemUniqueId = DatabaseUtils.getStringColumnFromCursor(c, SYSTEM_UNIQUE_ID);
        trap.dateInstalled = DatabaseUtils.getStringColumnFromCursor(c, DATE_INSTALLED);
        trap.dateRemoved = DatabaseUtils.getStringColumnFromCursor(c, DATE_REMOVED);
        trap.parentTrapId = DatabaseUtils.getIntColumnFromCursor(c, PARENT_PK_TRAP);
        trap.parentTrapTechId = DatabaseUtils.getIntColumnFromCursor(c, PARENT_PK_TRAP_TECH);
        trap.systemUniqueIdTech = DatabaseUtils.getStringColumnFromCursor(c, SYSTEM_UNIQUE_ID_TECH);
        trap.detectionSequenceNum = DatabaseUtils.getIntColumnFromCursor(c, DETECTION_SEQUENCE_NUM);
        trap.groundplanVrs = DatabaseUtils.getIntColumnFromCursor(c, FK_GROUNDPLAN_VRS);
        trap.groundplanX = DatabaseUtils.getIntColumnFromCursor(c, GROUNDPLAN_XPOS);
        trap.groundplanY = DatabaseUtils.getIntColumnFromCursor(c, GROUNDPLAN_YPOS);
        trap.groundplanGrid = DatabaseUtils.getStringColumnFromCursor(c, GROUNDPLAN_RPOS);
        trap.zoneId = DatabaseUtils.getIntColumnFromCursor(c, FK_ZONE);
        trap.highestNumberPermanent = DatabaseUtils.getIntColumnFromCursor(c, HIGHEST_NUMBER);
        trap.uuid = DatabaseUtils.getStringColumnFromCursor(c, UNIQUE_ID);
        trap.availability = DatabaseUtils.getIntColumnFromCursor(c, AVAILABILITY);
        trap.highestNumberTemporary = DatabaseUtils.getIntColumnFromCursor(c, HIGHEST_NUMBER_2);
        trap.highestNumberSeasonal = DatabaseUtils.getIntColumnFromCursor(c, HIGHEST_NUMBER_3);
        trap.sequencenum = DatabaseUtils.getIntColumnFromCursor(c, SEQUENCENUM);
        trap.description = DatabaseUtils.getStringColumnFromCursor(c, DESCRIPTION);

        return trap;
    }

    /**
     * Unboxing with intValue() means a null id throws NullPointerException before any query runs.
     * For a present key, queryObject yields the single matching row.
     */
    public static Trap findById(Integer id) {
        return Select.from(Trap.class).whereColumnEquals(PK_TRAP, id.intValue()).queryObject();
    }

    /**
     * pk_trap is the primary key, so each trap number can occur only once. The column order here
     * follows the constants above. Any new column must be added here, in fromCursor and as a
     * constant.
     */
    static String createTable() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                " (" +
                PK_TRAP + " INTEGER, " +
                FLAG_ACTIVE + " INTEGER, " +
                FK_ROOM + " INTEGER, " +
                FK_TRAPKIND + " INTEGER, " +
                FK_TRAPTYPE + " INTEGER, " +
                FK_TRAPSYSTEM + " INTEGER, " +
                FK_TRAPUNIT + " INTEGER, " +
                TRAP_NUMBER + " INTEGER, " +
                LIMIT_VALUE + " INTEGER, " +
                POS_DESCRIPTION + " TEXT, " +
                SYSTEM_UNIQUE_ID + " TEXT, " +
                DATE_INSTALLED + " TEXT, " +
                DATE_REMOVED + " TEXT, " +
                PARENT_PK_TRAP + " INTEGER, " +
                PARENT_PK_TRAP_TECH + " INTEGER, " +
                SYSTEM_UNIQUE_ID_TECH + " TEXT, " +
                DETECTION_SEQUENCE_NUM + " INTEGER, " +
                FK_GROUNDPLAN_VRS + " INTEGER, " +
                GROUNDPLAN_XPOS + " INTEGER, " +
                GROUNDPLAN_YPOS + " INTEGER, " +
                GROUNDPLAN_RPOS + " TEXT, " +
                FK_ZONE + " INTEGER, " +
                HIGHEST_NUMBER + " INTEGER, " +
                UNIQUE_ID + " TEXT, " +
                AVAILABILITY + " INTEGER, " +
                HIGHEST_NUMBER_2 + " INTEGER, " +
                HIGHEST_NUMBER_3 + " INTEGER, " +
                SEQUENCENUM + " INTEGER, " +
                DESCRIPTION + " TEXT, " +
                "PRIMARY KEY (" + PK_TRAP + ")" +
                ");";
    }
}
