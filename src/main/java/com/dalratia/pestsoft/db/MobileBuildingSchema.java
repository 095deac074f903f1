/*
 * Declares the mobilebuilding columns as annotated fields that MobileBuilding inherits and stages
 * for saving. The table is marked for export and per user, unique_id is the id column, and
 * flag_dirty is internal only. The static helpers query rows by unique id, site and mobile job,
 * and two batch methods rewrite flag_dirty or reconcile rows against Building records.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.util.Date;
import java.util.List;

@Table(name = "mobilebuilding", version = "1", action = Table.ACTION.EXPORT,
        user = true)
public class MobileBuildingSchema {
    @Column(name = MobileBuilding.ACTIONTYPE)
    ExportActionType actionType;

    @Column(name = MobileBuilding.ACTION_USER)
    Integer actionUser;

    @Column(name = MobileBuilding.ACTION_DATETIME, dateFormat = "yyyy-MM-dd HH:mm:ss")
    Date actionDateTime;

    @Column(name = MobileBuilding.UNIQUE_ID, id = true)
    String id;

    @Column(name = MobileBuilding.PK_BUILDING, foreignKey = "Building")
    Integer buildingId;

    @Column(name = MobileBuilding.FK_SITE, foreignKey = "Object")
    Integer objectId;

    @Column(name = MobileBuilding.SEQUENCENUM)
    Integer sequenceNum;

    @Column(name = MobileBuilding.BUILDING_NAME)
    String buildingName;

    @Column(name = MobileBuilding.VOLUME)
    float buildingVolume;

    @Column(name = MobileBuilding.FK_MOBILEJOB)
    String mobileJobUUID;

    /**
     * Defaults to false, so a new object saved through saveAsNew writes flag_dirty as 0.
     */
    @Column(internalOnly = true, name = MobileBuilding.FLAG_DIRTY)
    boolean flagDirty = false;


    // -- Helpers

    public static MobileBuilding getMobileBuildingToJobAndUuid(String uuid, String mobileJobUuid) {
        return Select.from(MobileBuilding.class)
                .whereColumnEquals(MobileBuilding.UNIQUE_ID, uuid)
                .whereColumnEquals(MobileBuilding.FK_MOBILEJOB, mobileJobUuid)
                .queryObject();
    }

    public static List<MobileBuilding> getBuildingsToObject(Integer objectId, String mobileJobUuid) {
         // intValue() on a null objectId throws a NullPointerException.
         return Select.from(MobileBuilding.class)
                .whereColumnEquals(MobileBuilding.FK_SITE, objectId.intValue())
                 .whereColumnEquals(MobileBuilding.FK_MOBILEJOB, mobileJobUuid)
                .queryAll();
    }

    public static MobileBuilding getMobileBuildingToBuildingUuid(String uuid) {
        return Select.from(MobileBuilding.class)
                .whereColumnEquals(MobileBuilding.UNIQUE_ID, uuid)
                .queryObject();
    }

    public static void updateFlagDirty(boolean flagDirty, String mobileJobUuid) {
        // Loads only UPDATE rows of the given job whose flag_dirty is true and saves each
        // separately, so passing false clears the flag on all of them.
        List<MobileBuilding> list = Select.from(MobileBuilding.class).whereColumnEquals(MobileBuilding.ACTIONTYPE, ExportActionType.UPDATE.value).whereColumnEquals(MobileBuilding.FK_MOBILEJOB, mobileJobUuid).whereColumnTrue(MobileBuilding.FLAG_DIRTY).queryAll();

        for (MobileBuilding item : list) {
            item.flagDirty(flagDirty);
            item.save();
        }
    }

    public static void deleteMobileBuildingConsiderFlagDirty(){
        List<MobileBuilding> mbList = Select.from(MobileBuilding.class).queryAll();

        for (MobileBuilding item : mbList) {
            // Looks for a Building that has this mobile row's unique id; rows without one are left
            // untouched.
            Building building = Building.getBuildingToUniqueId(item.id);
            if (building != null) {
                // The condition reduces to !item.flagDirty: clean rows with a matching Building
                // are deleted, and dirty ones take that Building's id and are kept.
                if (!item.flagDirty && (!item.flagDirty || item.buildingId != 0)) {
                    item.remove();
                } else {
                    item.buildingId(building.id);
                    item.save();
                }
            }
        }
    }
}
