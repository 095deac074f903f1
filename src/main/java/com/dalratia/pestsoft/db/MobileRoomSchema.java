/*
 * Declares the persisted fields of a mobile room, each tied to a table column by annotation,
 * together with static queries by job, section or unique id and two batch operations driven by the
 * dirty flag. The fields are package-private, so MobileRoom's setters, fromCursor and export read
 * and write them directly.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.util.Date;
import java.util.List;

/**
 * Version "2" here is the same version string that createExportable places in its file name.
 */
@Table(action = Table.ACTION.EXPORT, user = true, version = "2", name = "mobileroom")
class MobileRoomSchema {
    @Column(name = "actiontype")
    ExportActionType actionType;

    @Column(name = "action_user")
    Integer actionUser;

    @Column(name = "action_datetime", dateFormat = "yyyy-MM-dd HH:mm:ss")
    Date actionDateTime;

    @Column(name = "unique_id", id = true)
    String id;

    @Column(name = "pk_room", foreignKey = "Room")
    Integer roomId;

    @Column(name = "fk_section", foreignKey = "Section")
    Integer sectionId;

    @Column(name = "sequencenum")
    Integer sequenceNum;

    @Column(name = "room_name")
    String roomName;

    @Column(name = "room_number")
    String roomNumber;

    @Column(name = "volume")
    float roomVolume;

    @Column(name = "polygon")
    String polygon;

    @Column(name = "fk_address", foreignKey = "Address")
    Integer tenantAddressId;

    @Column(name = "fk_groundplan_vrs")
    Integer groundplanVrs;

    @Column(name = "groundplan_xpos")
    Integer xpos;

    @Column(name = "groundplan_ypos")
    Integer ypos;

    @Column(name = "groundplan_xpos_end")
    Integer xpos_end;

    @Column(name = "groundplan_ypos_end")
    Integer ypos_end;

    @Column(name = "groundplan_pos_removed")
    Integer pos_removed;

    @Column(name = "fk_zone")
    Integer zoneId;

    @Column(name = "uuid_section")
    String uuidSection;

    @Column(name = "fk_site")
    Integer objectId;

    @Column(name = "fk_mobilejob")
    String mobileJobUUID;

    @Column(name = "description")
    String description;

    /**
     * internalOnly matches its absence from the export header. It starts false for rooms built in
     * code.
     */
    @Column(name = "flag_dirty", internalOnly = true)
    boolean flagDirty = false;

    /**
     * Treats zoneId as a 1-based position in the site's zone list. For example, zoneId 3 with 5
     * zones returns zones.get(2). Null, 0, negative values, or a zoneId above the list size return
     * null.
     */
    public SiteZone getZone() {
        List<SiteZone> zones = SiteZone.getZonesForObject(objectId);
        if (zoneId != null && zoneId > 0 && zones.size() >= zoneId) {
            return zones.get(zoneId - 1);
        }
        return null;
    }

    /**
     * Always filters by job. A non-null, non-zero sectionId takes precedence over uuidsection, and
     * with neither the method returns every room of the job.
     */
    public static List<MobileRoom> getRoomsToSectionIdOrSectionUuid(String uuid, Integer sectionId, String uuidsection) {
        Select select = Select.from(MobileRoom.class)
                .whereColumnEquals(MobileRoom.FK_MOBILEJOB, uuid);
        if (sectionId != null && sectionId != 0) {
            return select.whereColumnEquals(MobileRoom.FK_SECTION, sectionId).queryAll();
        }
        if (uuidsection != null) {
            return select.whereColumnEquals(MobileRoom.UUID_SECTION, uuidsection).queryAll();
        }
        return select.queryAll();
    }

    /**
     * Matches only on unique_id, exactly as MobileRoom.findById does.
     */
    public static MobileRoom getMobileRoomByRoomIdOrUUID(String id) {
        return Select.from(MobileRoom.class).whereColumnEquals(MobileRoom.UNIQUE_ID, id).queryObject();
    }

    /**
     * Both the unique id and the job must match, so a room belonging to another job gives no
     * result.
     */
    public static MobileRoom getMobileRoomToJobAndUuid(String uuid, String fk_mobilejob) {
        return Select.from(MobileRoom.class).whereColumnEquals(MobileRoom.UNIQUE_ID, uuid).whereColumnEquals(MobileRoom.FK_MOBILEJOB, fk_mobilejob).queryObject();
    }

    public static List<MobileRoom> getMobileRoomsToJob(String mobileJobUUID) {
        return Select.from(MobileRoom.class).whereColumnEquals(MobileRoom.FK_MOBILEJOB, mobileJobUUID).queryAll();
    }

    /**
     * Selects only rows in the given job that have the UPDATE action type and a set flag. Each one
     * is saved separately, so only the flag_dirty column changes in its update.
     */
    public static void updateFlagDirty(boolean bool, String forgeinKey) {
        List<MobileRoom> mobileRoomList = Select.from(MobileRoom.class)
                .whereColumnEquals(MobileRoom.ACTIONTYPE, ExportActionType.UPDATE.value)
                .whereColumnEquals(MobileRoom.FK_MOBILEJOB, forgeinKey)
                .whereColumnTrue(MobileRoom.FLAG_DIRTY)
                .queryAll();
        for (MobileRoom r : mobileRoomList) {
            r.flagDirty(bool).save();
        }
    }

    /**
     * Goes over rows whose flag is clear and looks up a Room by the same unique id. Rows with no
     * such Room are left untouched.
     */
    public static void deleteMobileRoomConsiderFlagDirty() {
        List<MobileRoom> dirtyFalse = Select.from(MobileRoom.class)
                .whereColumnFalse(MobileRoom.FLAG_DIRTY)
                .queryAll();
        for (MobileRoom mobileRoom : dirtyFalse) {
            Room room = Room.getRoomToUniqueId(mobileRoom.id);
            if (room != null) {
                // On a set flag, the row is linked to the found room's id; otherwise the row is
                // removed from the table.
                if (mobileRoom.flagDirty || (mobileRoom.flagDirty && mobileRoom.roomId == 0)) {
                    mobileRoom.roomId(room.id).save();
                } else {
                    mobileRoom.remove();
                }
            }
        }
    }

}
