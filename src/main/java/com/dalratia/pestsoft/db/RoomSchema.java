/*
 * RoomSchema maps each Room field to a room column through @Column annotations and holds the
 * static queries that return Room objects. Every query here limits its results to rows whose
 * flag_active is true.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.util.List;

/**
 * The fields are package-private, so Room, which is in the same package, reads and writes them
 * directly.
 */
@Table(name = Room.TABLE_NAME, version = "5", importMessage = R.string.ImportRaum)
class RoomSchema {
  @Column(id = true, name = Room.PK_ROOM)
  Integer id;
  @Column(name = Room.FLAG_ACTIVE)
  boolean isActive;
  @Column(foreignKey = "Section", name = Room.FK_SECTION)
  Integer section;
  @Column(name = Room.SEQUENCE_NUM)
  Integer sequenceNum;
  @Column(name = Room.ROOM_NAME)
  String roomName;
  @Column(name = Room.ROOM_NUMBER)
  String roomNumber;
  @Column(name = Room.ROOM_VOLUME)
  float roomVolume;
  @Column(foreignKey = "Address", name = Room.FK_ADDRESS)
  Integer tenantAddressId;
  @Column(name = Room.FK_ZONE)
  Integer zoneId;
  @Column(name = Room.UNIQUE_ID)
  String uuid;
  @Column(name = Room.DESCRIPTION)
  String description;

  public static Room getRoomToUniqueId(String uniqueId) {
    // Only the argument is upper-cased, so a stored unique_id matches only if it is stored in
    // upper case. A null uniqueId throws NullPointerException.
    return Select.from(Room.class)
                 .whereColumnTrue(Room.FLAG_ACTIVE)
                 .whereColumnEquals(Room.UNIQUE_ID, uniqueId.toUpperCase())
                 .queryObject();
  }

  /**
   * An address of -1 means no address filter. For example, (4, -1) returns every active room in
   * section 4 ordered by sequence_num, while (4, 7) also requires fk_address to be 7.
   */
  public static List<Room> getRoomsToSection(int sectionId, int address) {
    final Select select = Select.from(Room.class)
                                .whereColumnEquals(Room.FK_SECTION, sectionId)
                                .whereColumnTrue(Room.FLAG_ACTIVE)
                                .orderByInt(Room.SEQUENCE_NUM, Select.ORDER.ASC);
    if (address != -1) {
      select.whereColumnEquals(Room.FK_ADDRESS, address);
    }
    return select.queryAll();
  }
  /**
   * Unlike the overload above, this one applies no address filter and no ordering.
   */
  public static List<Room> getRoomsToSection(int sectionId, List<String> excludeRoomUUIDs) {
    return Select.from(Room.class)
                 .whereColumnEquals(Room.FK_SECTION, sectionId)
                 .whereColumnTrue(Room.FLAG_ACTIVE)
                 .whereColumnNotIn(Room.UNIQUE_ID, excludeRoomUUIDs).queryAll();
  }
  /**
   * Uses the same filters as getRoomsToSection(int, int), so the count equals the size of that
   * list.
   */
  public static long countRoomsToSection(int sectionId, int address) {
    final Select select = Select.from(Room.class)
                                .whereColumnEquals(Room.FK_SECTION, sectionId)
                                .whereColumnTrue(Room.FLAG_ACTIVE)
                                .orderByInt(Room.SEQUENCE_NUM, Select.ORDER.ASC);
    if (address != -1) {
      select.whereColumnEquals(Room.FK_ADDRESS, address);
    }
    return select.count();
  }

  @Override
  public String toString() {
    return roomName;
  }
}
