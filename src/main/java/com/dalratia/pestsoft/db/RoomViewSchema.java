/*
 * RoomViewSchema maps RoomView's fields to room_view columns and holds the queries on the view.
 * Each room query except getRoomToIdOrUuid combines two clauses through whereXorY. whereMobileJobX
 * selects stationary rows, which have no mobile job, whose unique id is not among the job's mobile
 * room ids from getMobileRoomIds. whereMobileJobY selects the rows of the given mobile job.
 * Filters on object, address, zone or section are added after these two clauses. getMobileRoom
 * turns a view row into a MobileRoom prepared for export as an update.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;
import com.dalratia.pestsoft.annotation.View;

import java.util.ArrayList;
import java.util.List;

@Table(name = RoomView.TABLE_NAME)
@View(select = "SELECT room.pk_room AS " + RoomView.FK_ROOM + ", "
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
    + "WHERE mobileroom.actiontype = 'u'"
)
public class RoomViewSchema {
  @Column(name = RoomView.FK_ROOM)
  Integer roomId;
  @Column(name = RoomView.UNIQUE_ID)
  String roomUuid;
  @Column(name = RoomView.ROOM_NAME)
  String roomName;
  @Column(name = RoomView.ROOM_NUMBER)
  String roomNumber;
  @Column(name = RoomView.FK_SECTION)
  Integer sectionId;
  @Column(name = RoomView.UUID_SECTION)
  String sectionUuid;
  @Column(foreignKey = "Address", name = RoomView.FK_ADDRESS)
  Integer tenantAddressId;
  @Column(name = RoomView.FK_ZONE)
  Integer zoneId;
  @Column(foreignKey = "Object", name = RoomView.FK_OBJECT)
  Integer objectId;
  @Column(name = RoomView.FK_MOBILEJOB)
  String mobileJobUUID;
  @Column(name = RoomView.DESCRIPTION)
  String description;
  @Column(name = RoomView.FLAG_FILTERED)
  boolean flagFiltered;

  // Builds the clause for rows that belong to no mobile job. With mobileRoomIds "UPPER('a'),
  // UPPER('b')" it returns "(room_view.fk_mobilejob IS NULL AND UPPER(room_view.unique_id) NOT IN
  // (UPPER('a'), UPPER('b')))". With null or "" it returns only "room_view.fk_mobilejob IS NULL ".
  // The parentheses keep the AND together when the clause is joined with another.
  public static String whereMobileJobX(String mobileRoomIds) {
    String returnString = "";

    if (mobileRoomIds != null && !mobileRoomIds.isEmpty()) {
      returnString += "(";
    }

    returnString += RoomView.TABLE_NAME + "." + RoomView.FK_MOBILEJOB + " IS NULL ";

    if (mobileRoomIds != null && !mobileRoomIds.isEmpty()) {
      returnString += "AND UPPER(" + RoomView.TABLE_NAME + "." + RoomView.UNIQUE_ID + ") NOT IN ("
        + mobileRoomIds + "))";
    }

    return returnString;
  }
  // Produces room_view.fk_mobilejob = '<uuid>', which selects the rows belonging to this mobile
  // job.
  private static String whereMobileJobY(String mobileJobUuid) {
    // Double single quotes so the uuid stays inside the SQL string literal.
    final String escapedUuid = mobileJobUuid == null ? null : mobileJobUuid.replace("'", "''");
    return RoomView.TABLE_NAME + "." + RoomView.FK_MOBILEJOB + " = '" + escapedUuid + "'";
  }

  public static RoomView getRoomToIdOrUuid(Integer roomId, String roomUuid) {
    // An id of null or 0 counts as absent, and the lookup falls back to the unique id. For
    // example, (0, "R1") queries by unique_id, while (12, anything) queries by fk_room only.
    if (roomId == null || roomId == 0) {
      if (roomUuid != null) {
        return Select.from(RoomView.class)
                     .whereColumnEquals(RoomView.UNIQUE_ID, roomUuid)
                     .queryObject();
      } else {
        return null;
      }
    } else {
      return Select.from(RoomView.class)
                   .whereColumnEquals(RoomView.FK_ROOM, roomId.intValue())
                   .queryObject();
    }
  }

  // Example with mobile room ids a and b: the loop builds "UPPER('a'), UPPER('b'), ", and the
  // substring up to the last comma gives "UPPER('a'), UPPER('b')". whereMobileJobX places that
  // list inside NOT IN. With no mobile rooms the method returns "", and whereMobileJobX then adds
  // no NOT IN.
  public static String getMobileRoomIds(String mobileJobUuid) {
    List<MobileRoom> mobileRooms = MobileRoom.getMobileRoomsToJob(mobileJobUuid);
    String mobileRoomIds = "";

    if (!mobileRooms.isEmpty()) {
      for (MobileRoom mobileRoom : mobileRooms) {
        mobileRoomIds += "UPPER('" + mobileRoom.id + "'), ";
      }
      mobileRoomIds = mobileRoomIds.substring(0, mobileRoomIds.lastIndexOf(","));
    }

    return mobileRoomIds;
  }

  // Unlike getRoomsToSection, this method always applies addressId, so -1 matches only rows whose
  // fk_address is -1.
  public static List<RoomView> getRoomsToTenant(String mobileJobUuid, int objectId, int addressId) {
    return Select.from(RoomView.class)
      .whereXorY(
        whereMobileJobX(getMobileRoomIds(mobileJobUuid)),
        whereMobileJobY(mobileJobUuid))
      .whereColumnEquals(RoomView.FK_OBJECT, objectId)
      .whereColumnEquals(RoomView.FK_ADDRESS, addressId)
      .queryAll();
  }
  public static List<RoomView> getRoomsToObjectAndZone(String mobileJobUuid, int objectId,
      int zoneType) {
    // The argument is looked up as a SiteZone id, and the filter uses that zone's zoneType field
    // rather than the argument itself. When no zone is found, the zone filter is left out and
    // every matching room of the object is returned.
    final SiteZone zone = SiteZone.findById(zoneType);
    final Select query = Select.from(RoomView.class)
        .whereXorY(
            whereMobileJobX(getMobileRoomIds(mobileJobUuid)),
            whereMobileJobY(mobileJobUuid))
        .whereColumnEquals(RoomView.FK_OBJECT, objectId);
    if (zone != null) {
      query.whereColumnEquals(RoomView.FK_ZONE, zone.zoneType.intValue());
    }
    return query.queryAll();
  }
  public static List<RoomView> getRoomsToSection(String mobileJobUuid, Integer sectionId,
      String sectionUuid, int addressId) {
    final Select query = Select.from(RoomView.class)
                               .whereXorY(
                                   whereMobileJobX(getMobileRoomIds(mobileJobUuid)),
                                   whereMobileJobY(mobileJobUuid));
    // -1 means any address, the same sentinel that Room's queries use.
    if (addressId != -1) {
      query.whereColumnEquals(RoomView.FK_ADDRESS, addressId);
    }
    // A sectionId other than null or 0 takes precedence over sectionUuid. With neither, every row
    // that the mobile-job clauses allow is returned.
    if (sectionId == null || sectionId == 0) {
      if (sectionUuid != null) {
        return query.whereColumnEquals(RoomView.UUID_SECTION, sectionUuid).queryAll();
      } else {
        return query.queryAll();
      }
    } else {
      return query.whereColumnEquals(RoomView.FK_SECTION, sectionId.intValue()).queryAll();
    }
  }
  // Two separate queries are built because each Select keeps the conditions added to it, and
  // reusing one would place both IN conditions on the same query. The second result is appended to
  // the first with no duplicate check, so a row whose fk_section and uuid_section are both listed
  // appears twice. getMobileRoomIds also runs once per query.
  public static List<RoomView> getRoomsToSections(String mobileJobUuid, List<String> sectionIds,
      List<String> sectionUuids, int addressId) {
    // Get Section Ids.
    final Select sectionQuery = Select.from(RoomView.class)
        .whereXorY(
            whereMobileJobX(getMobileRoomIds(mobileJobUuid)),
            whereMobileJobY(mobileJobUuid));
    if (addressId != -1) {
      sectionQuery.whereColumnEquals(RoomView.FK_ADDRESS, addressId);
    }
    final List<RoomView> roomViews = sectionQuery.whereColumnIn(RoomView.FK_SECTION, sectionIds).queryAll();
    // Get Section Uuids.
    final Select uuidQuery = Select.from(RoomView.class)
        .whereXorY(
            whereMobileJobX(getMobileRoomIds(mobileJobUuid)),
            whereMobileJobY(mobileJobUuid));
    if (addressId != -1) {
      uuidQuery.whereColumnEquals(RoomView.FK_ADDRESS, addressId);
    }
    roomViews.addAll(uuidQuery.whereColumnIn(RoomView.UUID_SECTION, sectionUuids).queryAll());
    return roomViews;
  }

  public static List<String> getRoomIds(List<RoomView> rooms) {
    List<String> roomIds = new ArrayList<>();

    for (RoomView room : rooms) {
      // Rows with a null or 0 id are skipped, so the result can be shorter than the input list.
      if (room.roomId != null && room.roomId != 0) {
        roomIds.add(String.valueOf(room.roomId));
      }
    }

    return roomIds;
  }

  public static List<String> getRoomUuids(List<RoomView> rooms) {
    List<String> roomUuids = new ArrayList<>();

    for (RoomView room : rooms) {
      // Every row is kept; String.valueOf turns a null uuid into the text "null".
      roomUuids.add(String.valueOf(room.roomUuid));
    }

    return roomUuids;
  }

  // A nonzero sectionId counts rows of that section whose uuid_section is NULL. Otherwise, a
  // non-null sectionUuid counts rows with that uuid_section and an fk_section of 0 or NULL. With
  // sectionId 0 and sectionUuid null the result is 0. An addressId of -1 skips the address filter
  // in both branches.
  public static long countRoomsToSection(String mobileJobUuid, int sectionId, String sectionUuid,
      int addressId) {
    long count = 0;

    if (sectionId != 0) {
      final Select query = Select.from(RoomView.class)
          .whereXorY(
              whereMobileJobX(getMobileRoomIds(mobileJobUuid)),
              whereMobileJobY(mobileJobUuid))
          .whereColumnEquals(RoomView.FK_SECTION, sectionId)
          .whereColumnNull(RoomView.UUID_SECTION);
      if (addressId != -1) {
        query.whereColumnEquals(RoomView.FK_ADDRESS, addressId);
      }
      count += query.count();
    } else {
      if (sectionUuid != null) {
        final Select query = Select.from(RoomView.class)
            .whereXorY(
                whereMobileJobX(getMobileRoomIds(mobileJobUuid)),
                whereMobileJobY(mobileJobUuid))
            .whereColumnEquals(RoomView.UUID_SECTION, sectionUuid)
            .whereXorY("fk_section = 0", "fk_section IS NULL");
        if (addressId != -1) {
          query.whereColumnEquals(RoomView.FK_ADDRESS, addressId);
        }
        count += query.count();
      }
    }

    return count;
  }

  @Override
  public String toString() {
    return roomName;
  }

  public SectionView getSection() {
    return SectionView.getSectionToIdOrUuid(sectionId, sectionUuid);
  }

  public SiteZone getZone() {
    return SiteZone.getZoneForObject(objectId, zoneId);
  }

  // Reuses the job's existing MobileRoom for this unique id, or creates one linked to the job. It
  // then sets the action type to UPDATE and overwrites the name, ids, zone, section and address
  // with this row's values. This method returns the object but does not store it.
  public MobileRoom getMobileRoom(String mobileJobUuid) {
    MobileRoom mobileRoom = MobileRoom.getMobileRoomToJobAndUuid(roomUuid, mobileJobUuid);

    if (mobileRoom == null) {
      mobileRoom = new MobileRoom(roomUuid);
      mobileRoom.mobileJobUUID(mobileJobUuid);
    }

    mobileRoom.actionType(ExportActionType.UPDATE);
    mobileRoom.roomName(roomName);
    mobileRoom.roomId(roomId);
    mobileRoom.zoneId(zoneId);
    mobileRoom.sectionId(sectionId);
    mobileRoom.uuidSection(sectionUuid);
    mobileRoom.tenantAddressId(tenantAddressId);
    mobileRoom.objectId(objectId);

    return mobileRoom;
  }
}
