/*
 * RoomView is the row model for room_view, a SQL view that merges active stationary rooms with
 * mobile rooms marked for update, so callers can handle both kinds in one list. register gives
 * Database the statements that drop and rebuild the view, fromCursor turns a result row into an
 * object, and the fluent setters return this for chaining. getTenantAddress and getObject load the
 * related rows by id on first use and keep them in private fields.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

public final class RoomView extends RoomViewSchema {
  private Address cachedTenantAddress = null;
  /**
   * Object here is the package's own Object class, which provides findById; inside this package it
   * takes precedence over java.lang.Object.
   */
  private Object cachedObject = null;

  public final static String TABLE_NAME = "room_view";
  public final static String FK_ROOM = "fk_room";
  public final static String UNIQUE_ID = "unique_id";
  public final static String FK_SECTION = "fk_section";
  public final static String UUID_SECTION = "uuid_section";
  public final static String ROOM_NAME = "room_name";
  public final static String ROOM_NUMBER = "room_number";
  public final static String FK_ADDRESS = "fk_address";
  public final static String FK_ZONE = "fk_zone";
  public final static String FK_OBJECT = "fk_object";
  public final static String FK_MOBILEJOB = "fk_mobilejob";
  public final static String DESCRIPTION = "description";
  public final static String FLAG_FILTERED = "flag_filtered";

  public static void register() {
    // Drop the Existing View.
    Database.addViewSchema("DROP VIEW IF EXISTS "
        + RoomView.TABLE_NAME, null);
    // Recreate the View.
    Database.addViewSchema("CREATE VIEW IF NOT EXISTS "
        + RoomView.TABLE_NAME + " AS "
        + "SELECT room.pk_room AS " + RoomView.FK_ROOM + ", "
        + "room.unique_id AS " + RoomView.UNIQUE_ID + ", "
        + "room.fk_section AS " + RoomView.FK_SECTION + ", "
        + "room.room_name AS " + RoomView.ROOM_NAME + ", "
        + "room.room_number AS " + RoomView.ROOM_NUMBER + ", "
        + "NULL AS " + RoomView.UUID_SECTION + ", "
        + "room.fk_address AS " + RoomView.FK_ADDRESS + ", "
        + "room.fk_zone AS " + RoomView.FK_ZONE + ", "
        + "object.pk_object AS " + RoomView.FK_OBJECT + ", "
        + "NULL AS " + RoomView.FK_MOBILEJOB + ", "
        + "room.description AS " + RoomView.DESCRIPTION + " "
        + "FROM room "
        + "INNER JOIN section ON room.fk_section = section.pk_section "
        + "INNER JOIN building ON section.fk_building = building.pk_building "
        + "INNER JOIN object ON building.fk_object = object.pk_object "
        + "WHERE room.flag_active = 1 "
        + "UNION "
        + "SELECT mobileroom.pk_room AS " + RoomView.FK_ROOM + ", "
        + "mobileroom.unique_id AS " + RoomView.UNIQUE_ID + ", "
        + "mobileroom.fk_section AS " + RoomView.FK_SECTION + ", "
        + "mobileroom.room_name AS " + RoomView.ROOM_NAME + ", "
        + "NULL AS " + RoomView.ROOM_NUMBER + ", "
        + "mobileroom.uuid_section AS " + RoomView.UUID_SECTION + ", "
        + "mobileroom.fk_address AS " + RoomView.FK_ADDRESS + ", "
        + "mobileroom.fk_zone AS " + RoomView.FK_ZONE + ", "
        + "mobileroom.fk_site AS " + RoomView.FK_OBJECT + ", "
        + "mobileroom.fk_mobilejob AS " + RoomView.FK_MOBILEJOB + ", "
        + "mobileroom.description AS " + RoomView.DESCRIPTION + " "
        + "FROM mobileroom "
        + "WHERE mobileroom.actiontype = 'u'",
        "DROP VIEW IF EXISTS " + RoomView.TABLE_NAME);
  }

// region Getter / Setter.

  public Integer roomId() {
    return roomId;
  }
  public RoomView roomId(Integer roomId) {
    this.roomId = roomId;
    return this;
  }

  public String roomUuid() {
    return roomUuid;
  }
  public RoomView roomUuid(String roomUuid) {
    this.roomUuid = roomUuid;
    return this;
  }

  public String roomName() {
    return roomName;
  }
  public RoomView roomName(String roomName) {
    this.roomName = roomName;
    return this;
  }

  public String roomNumber() {
    return roomNumber;
  }
  public RoomView roomNumber(String roomNumber) {
    this.roomNumber = roomNumber;
    return this;
  }

  public Integer sectionId() {
    return sectionId;
  }
  public RoomView sectionId(Integer sectionId) {
    this.sectionId = sectionId;
    return this;
  }

  public String sectionUuid() {
    return sectionUuid;
  }
  public RoomView sectionUuid(String sectionUuid) {
    this.sectionUuid = sectionUuid;
    return this;
  }

  public Integer tenantAddressId() {
    return tenantAddressId;
  }
  public RoomView tenantAddressId(Integer tenantAddressId) {
    this.tenantAddressId = tenantAddressId;
    return this;
  }
  /**
   * Loaded once and then reused; if the lookup returns null, it is tried again on the next call.
   */
  public Address getTenantAddress() {
    if (cachedTenantAddress == null) {
      cachedTenantAddress = Address.findById(tenantAddressId);
    }
    return cachedTenantAddress;
  }

  public Integer zoneId() {
    return zoneId;
  }
  public RoomView zoneId(Integer zoneId) {
    this.zoneId = zoneId;
    return this;
  }

  public Integer objectId() {
    return objectId;
  }
  public RoomView objectId(Integer objectId) {
    this.objectId = objectId;
    return this;
  }
  /**
   * Same lazy pattern: findById runs on the first call, and again on each call while the cached
   * value is still null.
   */
  public Object getObject() {
    if (cachedObject == null) {
      cachedObject = Object.findById(objectId);
    }
    return cachedObject;
  }

  public String mobileJobUUID() {
    return mobileJobUUID;
  }
  public RoomView mobileJobUUID(String mobileJobUUID) {
    this.mobileJobUUID = mobileJobUUID;
    return this;
  }

  public String description() {
    return description;
  }
  public RoomView description(String description) {
    this.description = description;
    return this;
  }

  public boolean flagFiltered() {
    return flagFiltered;
  }

  public RoomView flagFiltered(boolean flagFiltered) {
    this.flagFiltered = flagFiltered;
    return this;
  }

// endregion

  public static RoomView fromCursor(Cursor cursor) {
    // Reads the current row by column name, so the cursor must be on a row. For stationary rooms,
    // fk_mobilejob and uuid_section are NULL in the view, so mobileJobUUID and sectionUuid come
    // back empty for them.
    final RoomView room = new RoomView();
    room.roomId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_ROOM);
    room.roomUuid = DatabaseUtils.getStringColumnFromCursor(cursor, UNIQUE_ID);
    room.roomName = DatabaseUtils.getStringColumnFromCursor(cursor, ROOM_NAME);
    room.roomNumber = DatabaseUtils.getStringColumnFromCursor(cursor, ROOM_NUMBER);
    room.sectionId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_SECTION);
    room.sectionUuid = DatabaseUtils.getStringColumnFromCursor(cursor, UUID_SECTION);
    room.tenantAddressId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_ADDRESS);
    room.zoneId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_ZONE);
    room.objectId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_OBJECT);
    room.mobileJobUUID = DatabaseUtils.getStringColumnFromCursor(cursor, FK_MOBILEJOB);
    room.description = DatabaseUtils.getStringColumnFromCursor(cursor, DESCRIPTION);
    room.flagFiltered = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_FILTERED);
    return room;
  }

  public static RoomView findById() {
    return Select.from(RoomView.class).queryObject();
  }
}
