/*
 * Maps one row of the mobileroom table to an object whose fields are declared in MobileRoomSchema.
 * Each fluent setter updates its field and also records the column value in a pending
 * ContentValues, storing null numbers as 0 and null strings as empty. save() then writes those
 * pending values to the database. fromCursor fills the fields directly without touching the
 * pending values, so a loaded room writes nothing until a setter is called. createExportable turns
 * a list of rooms into semicolon-separated quoted text for an Exportable consumer, and register
 * hands the table's create and drop statements to Database.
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

public final class MobileRoom extends MobileRoomSchema {
    public static final String TABLE_NAME = "mobileroom";
    public static final String ACTIONTYPE = "actiontype";
    public static final String ACTION_USER = "action_user";
    public static final String ACTION_DATETIME = "action_datetime";
    public static final String UNIQUE_ID = "unique_id";
    public static final String PK_ROOM = "pk_room";
    public static final String FK_SECTION = "fk_section";
    public static final String SEQUENCENUM = "sequencenum";
    public static final String ROOM_NAME = "room_name";
    public static final String ROOM_NUMBER = "room_number";
    public static final String VOLUME = "volume";
    public static final String POLYGON = "polygon";
    public static final String FK_ADDRESS = "fk_address";
    public static final String FK_GROUNDPLAN_VRS = "fk_groundplan_vrs";
    public static final String GROUNDPLAN_XPOS = "groundplan_xpos";
    public static final String GROUNDPLAN_YPOS = "groundplan_ypos";
    public static final String GROUNDPLAN_XPOS_END = "groundplan_xpos_end";
    public static final String GROUNDPLAN_YPOS_END = "groundplan_ypos_end";
    public static final String GROUNDPLAN_POS_REMOVED = "groundplan_pos_removed";
    public static final String FK_ZONE = "fk_zone";
    public static final String UUID_SECTION = "uuid_section";
    public static final String FK_SITE = "fk_site";
    public static final String FK_MOBILEJOB = "fk_mobilejob";
    public static final String DESCRIPTION = "description";
    public static final String FLAG_DIRTY = "flag_dirty";

    /**
     * Pending column values collected by the setters and consumed by save(). It holds only columns
     * set since the last save, so an update leaves every other stored column unchanged.
     */
    private ContentValues cv = new ContentValues();

    /**
     * Related records loaded on first access. They are not reset when roomId, sectionId or
     * tenantAddressId change, so a getter can return the record for an earlier id. A null lookup
     * result is not cached and is retried on the next call.
     */
    private Room cachedRoom = null;
    private Section cachedSection = null;
    private Address cachedTenantAddress = null;

    /**
     * Leaves id null and cv empty; fromCursor uses this constructor and assigns every field
     * itself.
     */
    public MobileRoom() {

    }

    /**
     * Puts the key into cv as well as into the field, so that a first save() that falls back to
     * insert writes a row with its unique_id. Passing null makes a fresh random UUID.
     */
    public MobileRoom(String id) {
        if (id == null) {
            id = UUID.randomUUID().toString();
        }
        cv.put(UNIQUE_ID, id);
        this.id = id;
    }

    /**
     * Gives Database the statement that creates the table (IF NOT EXISTS, so it is repeatable) and
     * the statement that drops it.
     */
    public static void register() {
        Database.addTableSchema(createTable(),
                "DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    public ExportActionType actionType() {
        return actionType;
    }

    public MobileRoom actionType(ExportActionType actionType) {
        // Stores the enum's numeric value, matching the INTEGER column and the value written by
        // the export.
        cv.put(ACTIONTYPE, actionType.value);
        this.actionType = actionType;
        return this;
    }

    public Integer actionUser() {
        return actionUser;
    }

    public MobileRoom actionUser(Integer actionUser) {
        // A null argument stays null in the field but is written as 0 to the column. The Integer
        // setters below all follow this rule, and the export also prints "0" for null.
        cv.put(ACTION_USER, actionUser == null ? 0 : actionUser);
        this.actionUser = actionUser;
        return this;
    }

    public Date actionDateTime() {
        return actionDateTime;
    }

    public MobileRoom actionDateTime(Date actionDateTime) {
        // A null date is stored as an empty string. Otherwise it uses the same pattern that
        // fromCursor parses and the export prints, for example "2000-01-31 08:05:00".
        cv.put(ACTION_DATETIME, actionDateTime == null ? "" : DateUtils.format("yyyy-MM-dd HH:mm:ss", actionDateTime));
        this.actionDateTime = actionDateTime;
        return this;
    }

    public String id() {
        return id;
    }

    public Integer roomId() {
        return roomId;
    }

    public MobileRoom roomId(Integer roomId) {
        cv.put(PK_ROOM, roomId == null ? 0 : roomId);
        this.roomId = roomId;
        return this;
    }

    /**
     * Looks up the Room whose id equals this pk_room value, once per instance.
     */
    public Room getRoom() {
        if (cachedRoom == null)
            cachedRoom = Room.findById(roomId);
        return cachedRoom;
    }

    public Integer sectionId() {
        return sectionId;
    }

    public MobileRoom sectionId(Integer sectionId) {
        cv.put(FK_SECTION, sectionId == null ? 0 : sectionId);
        this.sectionId = sectionId;
        return this;
    }

    public Section getSection() {
        if (cachedSection == null)
            cachedSection = Section.findById(sectionId);
        return cachedSection;
    }

    public Integer sequenceNum() {
        return sequenceNum;
    }

    public MobileRoom sequenceNum(Integer sequenceNum) {
        cv.put(SEQUENCENUM, sequenceNum == null ? 0 : sequenceNum);
        this.sequenceNum = sequenceNum;
        return this;
    }

    public String roomName() {
        return roomName;
    }

    public MobileRoom roomName(String roomName) {
        // A null name is stored as an empty string, as are the other String setters.
        cv.put(ROOM_NAME, roomName == null ? "" : roomName);
        this.roomName = roomName;
        return this;
    }

    public String roomNumber() {
        return roomNumber;
    }

    public MobileRoom roomNumber(String roomNumber) {
        cv.put(ROOM_NUMBER, roomNumber == null ? "" : roomNumber);
        this.roomNumber = roomNumber;
        return this;
    }

    public float roomVolume() {
        return roomVolume;
    }

    public MobileRoom roomVolume(float roomVolume) {
        // roomVolume is a primitive float, so there is no null case and the value is always put.
        cv.put(VOLUME, roomVolume);
        this.roomVolume = roomVolume;
        return this;
    }

    public String polygon() {
        return polygon;
    }

    public MobileRoom polygon(String polygon) {
        cv.put(POLYGON, polygon == null ? "" : polygon);
        this.polygon = polygon;
        return this;
    }

    public Integer tenantAddressId() {
        return tenantAddressId;
    }

    public MobileRoom tenantAddressId(Integer tenantAddressId) {
        cv.put(FK_ADDRESS, tenantAddressId == null ? 0 : tenantAddressId);
        this.tenantAddressId = tenantAddressId;
        return this;
    }

    public Address getTenantAddress() {
        if (cachedTenantAddress == null)
            cachedTenantAddress = Address.findById(tenantAddressId);
        return cachedTenantAddress;
    }

    public Integer groundplanVrs() {
        return groundplanVrs;
    }

    public MobileRoom groundplanVrs(Integer groundplanVrs) {
        cv.put(FK_GROUNDPLAN_VRS, groundplanVrs == null ? 0 : groundplanVrs);
        this.groundplanVrs = groundplanVrs;
        return this;
    }

    public Integer xpos() {
        return xpos;
    }

    public MobileRoom xpos(Integer xpos) {
        cv.put(GROUNDPLAN_XPOS, xpos == null ? 0 : xpos);
        this.xpos = xpos;
        return this;
    }

    public Integer ypos() {
        return ypos;
    }

    public MobileRoom ypos(Integer ypos) {
        cv.put(GROUNDPLAN_YPOS, ypos == null ? 0 : ypos);
        this.ypos = ypos;
        return this;
    }

    public Integer xpos_end() {
        return xpos_end;
    }

    public MobileRoom xpos_end(Integer xpos_end) {
        cv.put(GROUNDPLAN_XPOS_END, xpos_end == null ? 0 : xpos_end);
        this.xpos_end = xpos_end;
        return this;
    }

    public Integer ypos_end() {
        return ypos_end;
    }

    public MobileRoom ypos_end(Integer ypos_end) {
        cv.put(GROUNDPLAN_YPOS_END, ypos_end == null ? 0 : ypos_end);
        this.ypos_end = ypos_end;
        return this;
    }

    public Integer pos_removed() {
        return pos_removed;
    }

    public MobileRoom pos_removed(Integer pos_removed) {
        cv.put(GROUNDPLAN_POS_REMOVED, pos_removed == null ? 0 : pos_removed);
        this.pos_removed = pos_removed;
        return this;
    }

    public Integer zoneId() {
        return zoneId;
    }

    public MobileRoom zoneId(Integer zoneId) {
        cv.put(FK_ZONE, zoneId == null ? 0 : zoneId);
        this.zoneId = zoneId;
        return this;
    }

    public String uuidSection() {
        return uuidSection;
    }

    public MobileRoom uuidSection(String uuidSection) {
        cv.put(UUID_SECTION, uuidSection == null ? "" : uuidSection);
        this.uuidSection = uuidSection;
        return this;
    }

    public Integer objectId() {
        return objectId;
    }

    public MobileRoom objectId(Integer objectId) {
        cv.put(FK_SITE, objectId == null ? 0 : objectId);
        this.objectId = objectId;
        return this;
    }

    public String mobileJobUUID() {
        return mobileJobUUID;
    }

    public MobileRoom mobileJobUUID(String mobileJobUUID) {
        cv.put(FK_MOBILEJOB, mobileJobUUID == null ? "" : mobileJobUUID);
        this.mobileJobUUID = mobileJobUUID;
        return this;
    }

    public String description() {
        return description;
    }

    public MobileRoom description(String description) {
        cv.put(DESCRIPTION, description == null ? "" : description);
        this.description = description;
        return this;
    }

    public boolean flagDirty() {
        return this.flagDirty;
    }

    public MobileRoom flagDirty(boolean flagDirty) {
        // Stored through ContentValues as a boolean in the INTEGER column. The flag is kept out of
        // the export.
        cv.put(FLAG_DIRTY, flagDirty);
        this.flagDirty = flagDirty;
        return this;
    }

    /**
     * The returned Exportable captures the varargs array itself, so the rows are read only when
     * export() runs. An empty array yields a file with just the header line.
     */
    public static Exportable createExportable(final MobileRoom... list) {
        return new Exportable() {
            @Override
            public String getFilename() {
                // Builds a millisecond timestamp followed by "_mobileroom_v2_u" and the current
                // user id. The "2" matches the version in MobileRoomSchema's @Table annotation.
                return DateUtils.now("yyyyMMddHHmmss.SSS") + "_" + MobileRoom.TABLE_NAME + "_v" + "2" + "_u" + PrefUtils.getCurrentUserId();
            }

            @Override
            public void export(OutputStream outStream) {
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outStream));
                try {
                    // The header has 23 columns in the same order as each data row below.
                    // flag_dirty is absent, in line with its internalOnly column.
                    writer.append("\"actiontype\";\"action_user\";\"action_datetime\";\"unique_id\";\"pk_room\";\"fk_section\";\"sequencenum\";\"room_name\";\"room_number\";\"volume\";\"polygon\";\"fk_address\";\"fk_groundplan_vrs\";\"groundplan_xpos\";\"groundplan_ypos\";\"groundplan_xpos_end\";\"groundplan_ypos_end\";\"groundplan_pos_removed\";\"fk_zone\";\"uuid_section\";\"fk_site\";\"fk_mobilejob\";\"description\"");
                    writer.newLine();
                    for (MobileRoom room : list) {
                        // Each value is wrapped in double quotes and separated by semicolons. Null
                        // Integers print as "0". Strings that are null or read exactly "null",
                        // "Null" or "NULL" print as empty. roomVolume uses float's string form, so
                        // 12.5f gives "12.5". actionDateTime goes through DateUtils.format with no
                        // null check of its own.
                        writer.append(
                                "\"" + room.actionType.value + "\";\"" + (room.actionUser != null ? room.actionUser : "0") + "\";\"" + DateUtils.format("yyyy-MM-dd HH:mm:ss", room.actionDateTime)
                                        + "\";\"" + (room.id != null && !room.id.equals("null") && !room.id.equals("Null") && !room.id.equals("NULL") ? room.id : "") + "\";\"" + (room.roomId != null ? room.roomId : "0") + "\";\"" + (room.sectionId != null ? room.sectionId : "0")
                                        + "\";\"" + (room.sequenceNum != null ? room.sequenceNum : "0") + "\";\"" + (room.roomName != null && !room.roomName.equals("null") && !room.roomName.equals("Null") && !room.roomName.equals("NULL") ? room.roomName : "") + "\";\""
                                        + (room.roomNumber != null && !room.roomNumber.equals("null") && !room.roomNumber.equals("Null") && !room.roomNumber.equals("NULL") ? room.roomNumber : "") + "\";\"" + room.roomVolume + "\";\"" + (room.polygon != null && !room.polygon.equals("null") && !room.polygon.equals("Null") && !room.polygon.equals("NULL") ? room.polygon : "")
                                        + "\";\"" + (room.tenantAddressId != null ? room.tenantAddressId : "0") + "\";\"" + (room.groundplanVrs != null ? room.groundplanVrs : "0") + "\";\"" + (room.xpos != null ? room.xpos : "0")
                                        + "\";\"" + (room.ypos != null ? room.ypos : "0") + "\";\"" + (room.xpos_end != null ? room.xpos_end : "0") + "\";\"" + (room.ypos_end != null ? room.ypos_end : "0")
                                        + "\";\"" + (room.pos_removed != null ? room.pos_removed : "0") + "\";\"" + (room.zoneId != null ? room.zoneId : "0") + "\";\""
                                        + (room.uuidSection != null && !room.uuidSection.equals("null") && !room.uuidSection.equals("Null") && !room.uuidSection.equals("NULL") ? room.uuidSection : "") + "\";\"" + (room.objectId != null ? room.objectId : "0") + "\";\""
                                        + (room.mobileJobUUID != null && !room.mobileJobUUID.equals("null") && !room.mobileJobUUID.equals("Null") && !room.mobileJobUUID.equals("NULL") ? room.mobileJobUUID : "") + "\";\""
                                        + (room.description != null && !room.description.equals("null") && !room.description.equals("Null") && !room.description.equals("NULL") ? room.description : "") + "\"");
                        writer.newLine();
                    }
                    // Flushed but not closed, so the caller keeps ownership of outStream. An
                    // IOException is printed and rethrown unchecked, so a partial output is not
                    // taken as complete.
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            }
        };
    }

    /**
     * Tries an update keyed by unique_id and inserts only when no row matched. Because cv holds
     * just the recently set columns, an inserted row gets only those columns and the others stay
     * NULL. For example, new MobileRoom(null).roomName("A").save() updates nothing and then
     * inserts unique_id and room_name.
     */
    public void save() {
        if (cv.size() > 0) {
            // String.valueOf keeps the argument a String when id is null, giving "null".
            if (Database.getInstance().getWritableDatabase().update(TABLE_NAME, cv, UNIQUE_ID + " = ?", new String[]{String.valueOf(id)}) == 0) {
                Database.getInstance().getWritableDatabase().insert(TABLE_NAME, null, cv);
            }
            // Clearing after the write means a second save() with no setter calls in between does
            // nothing.
            cv.clear();
        }
    }
    
    /**
     * Always inserts under a new UUID, replacing this.id. Builds its own values from the fields,
     * so the pending cv is not used and only loses an old key. Null fields are left out of the
     * row instead of being written as 0 or empty.
     */
    public String saveAsNew() {
        id = UUID.randomUUID().toString();
        // Leaves the field-built cv below as the only source of the new row's key.
        this.cv.remove(UNIQUE_ID);
        ContentValues cv = new ContentValues();
        if (actionType != null) cv.put(ACTIONTYPE, actionType.value);
        if (actionUser != null) cv.put(ACTION_USER, actionUser);
        if (actionDateTime != null) cv.put(ACTION_DATETIME, DateUtils.format("yyyy-MM-dd HH:mm:ss", actionDateTime));
        if (id != null) cv.put(UNIQUE_ID, id);
        if (roomId != null) cv.put(PK_ROOM, roomId);
        if (sectionId != null) cv.put(FK_SECTION, sectionId);
        if (sequenceNum != null) cv.put(SEQUENCENUM, sequenceNum);
        if (roomName != null) cv.put(ROOM_NAME, roomName);
        if (roomNumber != null) cv.put(ROOM_NUMBER, roomNumber);
        // roomVolume and flagDirty are primitives, so they are always written even when every
        // other field is null.
        cv.put(VOLUME, roomVolume);
        if (polygon != null) cv.put(POLYGON, polygon);
        if (tenantAddressId != null) cv.put(FK_ADDRESS, tenantAddressId);
        if (groundplanVrs != null) cv.put(FK_GROUNDPLAN_VRS, groundplanVrs);
        if (xpos != null) cv.put(GROUNDPLAN_XPOS, xpos);
        if (ypos != null) cv.put(GROUNDPLAN_YPOS, ypos);
        if (xpos_end != null) cv.put(GROUNDPLAN_XPOS_END, xpos_end);
        if (ypos_end != null) cv.put(GROUNDPLAN_YPOS_END, ypos_end);
        if (pos_removed != null) cv.put(GROUNDPLAN_POS_REMOVED, pos_removed);
        if (zoneId != null) cv.put(FK_ZONE, zoneId);
        if (uuidSection != null) cv.put(UUID_SECTION, uuidSection);
        if (objectId != null) cv.put(FK_SITE, objectId);
        if (mobileJobUUID != null) cv.put(FK_MOBILEJOB, mobileJobUUID);
        if (description != null) cv.put(DESCRIPTION, description);
        cv.put(FLAG_DIRTY, flagDirty);
        Database.getInstance().getWritableDatabase().insert(TABLE_NAME, null, cv);
        return id;
    }
    
    /**
     * Marks the row with the DELETE action type rather than deleting it, so it still appears in
     * exports. It does not change the actionType field or cv. remove() below drops the row itself.
     */
    public void delete() {
        ContentValues cv = new ContentValues();
        cv.put(ACTIONTYPE, ExportActionType.DELETE.value);
        Database.getInstance().getWritableDatabase().update(TABLE_NAME, cv, UNIQUE_ID + " = ?", new String[]{String.valueOf(id)});
    }

    public void remove() {
        Database.getInstance().getWritableDatabase().delete(TABLE_NAME, UNIQUE_ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Fields are assigned directly rather than through the setters, so cv stays empty and the
     * cached related records stay unset.
     */
    public static MobileRoom fromCursor(Cursor c) {
        MobileRoom instance = new MobileRoom();
        instance.actionType = ExportActionType.get(DatabaseUtils.getStringColumnFromCursor(c, ACTIONTYPE));
        instance.actionUser = DatabaseUtils.getIntColumnFromCursor(c, ACTION_USER);
        instance.actionDateTime = DatabaseUtils.getDateColumnFromCursor(c, ACTION_DATETIME, "yyyy-MM-dd HH:mm:ss");
        instance.id = DatabaseUtils.getStringColumnFromCursor(c, UNIQUE_ID);
        instance.roomId = DatabaseUtils.getIntColumnFromCursor(c, PK_ROOM);
        instance.sectionId = DatabaseUtils.getIntColumnFromCursor(c, FK_SECTION);
        instance.sequenceNum = DatabaseUtils.getIntColumnFromCursor(c, SEQUENCENUM);
        instance.roomName = DatabaseUtils.getStringColumnFromCursor(c, ROOM_NAME);
        instance.roomNumber = DatabaseUtils.getStringColumnFromCursor(c, ROOM_NUMBER);
        instance.roomVolume = DatabaseUtils.getFloatColumnFromCursor(c, VOLUME);
        instance.polygon = DatabaseUtils.getStringColumnFromCursor(c, POLYGON);
        instance.tenantAddressId = DatabaseUtils.getIntColumnFromCursor(c, FK_ADDRESS);
        instance.groundplanVrs = DatabaseUtils.getIntColumnFromCursor(c, FK_GROUNDPLAN_VRS);
        instance.xpos = DatabaseUtils.getIntColumnFromCursor(c, GROUNDPLAN_XPOS);
        instance.ypos = DatabaseUtils.getIntColumnFromCursor(c, GROUNDPLAN_YPOS);
        instance.xpos_end = DatabaseUtils.getIntColumnFromCursor(c, GROUNDPLAN_XPOS_END);
        instance.ypos_end = DatabaseUtils.getIntColumnFromCursor(c, GROUNDPLAN_YPOS_END);
        instance.pos_removed = DatabaseUtils.getIntColumnFromCursor(c, GROUNDPLAN_POS_REMOVED);
        instance.zoneId = DatabaseUtils.getIntColumnFromCursor(c, FK_ZONE);
        instance.uuidSection = DatabaseUtils.getStringColumnFromCursor(c, UUID_SECTION);
        instance.objectId = DatabaseUtils.getIntColumnFromCursor(c, FK_SITE);
        instance.mobileJobUUID = DatabaseUtils.getStringColumnFromCursor(c, FK_MOBILEJOB);
        instance.description = DatabaseUtils.getStringColumnFromCursor(c, DESCRIPTION);
        instance.flagDirty = DatabaseUtils.getBooleanColumnFromCursor(c, FLAG_DIRTY);
        return instance;
    }

    /**
     * Returns the row whose unique_id equals id, built through Select with MobileRoom as the
     * target class.
     */
    public static MobileRoom findById(String id) {
        return Select.from(MobileRoom.class).whereColumnEquals(UNIQUE_ID, id).queryObject();
    }

    /**
     * unique_id is the primary key, so a second insert with the same id fails instead of adding a
     * duplicate. action_datetime is declared DATE but receives the formatted text or an empty
     * string.
     */
    static String createTable() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                ACTIONTYPE + " INTEGER, " +
                ACTION_USER + " INTEGER, " +
                ACTION_DATETIME + " DATE, " +
                UNIQUE_ID + " TEXT, " +
                PK_ROOM + " INTEGER, " +
                FK_SECTION + " INTEGER, " +
                SEQUENCENUM + " INTEGER, " +
                ROOM_NAME + " TEXT, " +
                ROOM_NUMBER + " TEXT, " +
                VOLUME + " REAL, " +
                POLYGON + " TEXT, " +
                FK_ADDRESS + " INTEGER, " +
                FK_GROUNDPLAN_VRS + " INTEGER, " +
                GROUNDPLAN_XPOS + " INTEGER, " +
                GROUNDPLAN_YPOS + " INTEGER, " +
                GROUNDPLAN_XPOS_END + " INTEGER, " +
                GROUNDPLAN_YPOS_END + " INTEGER, " +
                GROUNDPLAN_POS_REMOVED + " INTEGER, " +
                FK_ZONE + " INTEGER, " +
                UUID_SECTION + " TEXT, " +
                FK_SITE + " INTEGER, " +
                FK_MOBILEJOB + " TEXT, " +
                DESCRIPTION + " TEXT, " +
                FLAG_DIRTY + " INTEGER, " +
                "PRIMARY KEY (" + UNIQUE_ID + "));";
    }

}
