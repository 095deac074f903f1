/*
 * Room is the row model for the room table. Its fields come from RoomSchema, fromCursor fills them
 * from a query row, and the fluent setters return this so calls can be chained. register gives the
 * importer an entry for the table and gives Database the CREATE and DROP statements built from the
 * column constants. getSection and getTenantAddress load the related row by its id on first use
 * and keep it in a private field.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;

public final class Room extends RoomSchema {
  /**
   * Set by getSection, and its neighbour by getTenantAddress, on first use; each stays null until
   * a lookup returns a row.
   */
  private Section cachedSection = null;
  private Address cachedTenantAddress = null;

  /**
   * These column-name constants feed createTable, fromCursor and the RoomSchema annotations and
   * queries, so renaming one changes the SQL, the cursor reads and the field mapping together.
   */
  public final static String TABLE_NAME = "room";
  public final static String PK_ROOM = "pk_room";
  public final static String FLAG_ACTIVE = "flag_active";
  public final static String FK_SECTION = "fk_section";
  public final static String SEQUENCE_NUM = "sequence_num";
  public final static String ROOM_NAME = "room_name";
  public final static String ROOM_NUMBER = "room_number";
  public final static String ROOM_VOLUME = "room_volume";
  public final static String FK_ADDRESS = "fk_address";
  public final static String FK_ZONE = "fk_zone";
  public final static String UNIQUE_ID = "unique_id";
  public final static String DESCRIPTION = "description";

  public Room() { }
  public Room(Integer id) {
    this.id = id;
  }

  public static void register() {
    DatabaseImporter.BaseImportable importable = new DatabaseImporter.BaseImportable(
        TABLE_NAME, "5", false, R.string.ImportRaum, 11);
    DatabaseImporter.addImportable(Room.class, importable);
    Database.addTableSchema(createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
  }

// region Getters / Setters.

  public Integer id() {
    return id;
  }

  public boolean isActive() {
    return isActive;
  }
  public Room isActive(boolean isActive) {
    this.isActive = isActive;
    return this;
  }

  public Integer section() {
    return section;
  }
  public Room section(Integer section) {
    this.section = section;
    return this;
  }
  /**
   * When findById returns null the field stays null, so the next call queries again.
   */
  public Section getSection() {
    if (cachedSection == null) {
      cachedSection = Section.findById(section);
    }
    return cachedSection;
  }

  public Integer sequenceNum() {
    return sequenceNum;
  }
  public Room sequenceNum(Integer sequenceNum) {
    this.sequenceNum = sequenceNum;
    return this;
  }

  public String roomName() {
    return roomName;
  }
  public Room roomName(String roomName) {
    this.roomName = roomName;
    return this;
  }

  public String roomNumber() {
    return roomNumber;
  }
  public Room roomNumber(String roomNumber) {
    this.roomNumber = roomNumber;
    return this;
  }

  public float roomVolume() {
    return roomVolume;
  }
  public Room roomVolume(float roomVolume) {
    this.roomVolume = roomVolume;
    return this;
  }

  public Integer tenantAddressId() {
    return tenantAddressId;
  }
  public Room tenantAddressId(Integer tenantAddressId) {
    this.tenantAddressId = tenantAddressId;
    return this;
  }
  public Address getTenantAddress() {
    if (cachedTenantAddress == null) {
      cachedTenantAddress = Address.findById(tenantAddressId);
    }
    return cachedTenantAddress;
  }

  public Integer zoneId() {
    return zoneId;
  }
  public Room zoneId(Integer zoneId) {
    this.zoneId = zoneId;
    return this;
  }

  public String uuid() {
    return uuid;
  }
  public Room uuid(String uuid) {
    this.uuid = uuid;
    return this;
  }

  public String description() {
    return description;
  }
  public Room description(String description) {
    this.description = description;
    return this;
  }
  
// endregion

  public static Room fromCursor(Cursor cursor) {
    // Reads the cursor's current row by column name, so the cursor must already be positioned on a
    // row and the query must return every column named here.
    final Room room = new Room();
    room.id = DatabaseUtils.getIntColumnFromCursor(cursor, PK_ROOM);
    room.isActive = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_ACTIVE);
    room.section = DatabaseUtils.getIntColumnFromCursor(cursor, FK_SECTION);
    room.sequenceNum = DatabaseUtils.getIntColumnFromCursor(cursor, SEQUENCE_NUM);
    room.roomName = DatabaseUtils.getStringColumnFromCursor(cursor, ROOM_NAME);
    room.roomNumber = DatabaseUtils.getStringColumnFromCursor(cursor, ROOM_NUMBER);
    room.roomVolume = DatabaseUtils.getFloatColumnFromCursor(cursor, ROOM_VOLUME);
    room.tenantAddressId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_ADDRESS);
    room.zoneId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_ZONE);
    room.uuid = DatabaseUtils.getStringColumnFromCursor(cursor, UNIQUE_ID);
    room.description = DatabaseUtils.getStringColumnFromCursor(cursor, DESCRIPTION);
    return room;
  }

  public static Room findById(Integer id) {
    // The id is unboxed with intValue, so a null id throws NullPointerException before any query
    // runs.
    return Select.from(Room.class).whereColumnEquals(PK_ROOM, id.intValue()).queryObject();
  }

// region Table Schema.

  static String createTable() {
    // pk_room is the only key. The column order here need not match fromCursor, which reads
    // columns by name.
    return "CREATE TABLE IF NOT EXISTS "
      + TABLE_NAME + " ("
      + PK_ROOM + " INTEGER, "
      + FLAG_ACTIVE + " INTEGER, "
      + FK_SECTION + " INTEGER, "
      + SEQUENCE_NUM + " INTEGER, "
      + ROOM_NAME + " TEXT, "
      + ROOM_NUMBER + " TEXT, "
      + ROOM_VOLUME + " REAL, "
      + FK_ADDRESS + " INTEGER, "
      + FK_ZONE + " INTEGER, "
      + UNIQUE_ID + " TEXT, "
      + DESCRIPTION + " TEXT, "
      + "PRIMARY KEY (" + PK_ROOM + "));";
  }

// endregion

}
