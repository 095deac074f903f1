/*
 * Declares the stored fields of a building, and queries that fetch a building by its uuid or list
 * an object's active buildings in ascending sequence_num order. The lists can be narrowed by
 * section level or by a set of excluded uuids. countSectionsToBuilding applies the same level rule
 * as the level-based list but returns a count.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.util.ArrayList;
import java.util.List;

///////////////////////////////////////////////////////////////////////////////////////////////
///// NICHT DIREKT VERWENDEN

@Table(name = "building", version = "3", importMessage = R.string.ImportGebaeude)
class BuildingSchema {

    @Column(id = true, name = Building.PK_BUILDING) Integer id;
    @Column(name = Building.FLAG_ACTIVE) boolean isActive;
    /**
     * Holds the key of the owning object. Building.getObject resolves it and Building.FK_OBJECT
     * names it.
     */
    @Column(foreignKey = "Object", name = Building.FK_OBJECT) Integer object;
    @Column(name = Building.SEQUENCE_NUM) Integer sequenceNum;
    @Column(name = Building.BUILDING_NAME) String buildingName;
    @Column(name = Building.VOLUME) float volume;
    @Column(name = Building.UNIQUE_ID) String uuid;

    /**
     * Matches unique_id regardless of flag_active.
     */
    public static Building getBuildingToUniqueId(String uuid) {
        return Select.from(Building.class).whereColumnEquals(Building.UNIQUE_ID, uuid).queryObject();
    }

    public static List<Building> getBuildingsToObject(int objectId, int level) {
        List<Building> buildingList = new ArrayList<>();
        // A level of -1 skips the section check. Any other level keeps a building only when
        // Section.countSectionsToBuilding for it is above 0.5, so a count of 0 drops it.
        if (level != -1) {
            for (Building building : Select.from(Building.class)
                    .whereColumnEquals(Building.FK_OBJECT, objectId)
                    .whereColumnTrue(Building.FLAG_ACTIVE)
                    .orderByInt(Building.SEQUENCE_NUM, Select.ORDER.ASC)
                    .queryAll()) {
                if (Section.countSectionsToBuilding(building.id(), level) > 0.5) buildingList.add(building);
            }
        } else {
            buildingList.addAll(Select.from(Building.class)
                    .whereColumnEquals(Building.FK_OBJECT, objectId)
                    .whereColumnTrue(Building.FLAG_ACTIVE)
                    .orderByInt(Building.SEQUENCE_NUM, Select.ORDER.ASC)
                    .queryAll());
        }
        return buildingList;
    }

    public static List<Building> getBuildingsToObject(int objectId, List<String> filterBuildingUuids) {
        List<Building> buildingList = new ArrayList<>();
        // Buildings whose unique_id appears in filterBuildingUuids are excluded.
        buildingList.addAll(Select.from(Building.class)
                .whereColumnEquals(Building.FK_OBJECT, objectId)
                .whereColumnNotIn(Building.UNIQUE_ID, filterBuildingUuids)
                .whereColumnTrue(Building.FLAG_ACTIVE)
                .orderByInt(Building.SEQUENCE_NUM, Select.ORDER.ASC)
                .queryAll());

        return buildingList;
    }

    /**
     * Counts buildings, not sections. The first argument is matched against fk_object, and the
     * result equals the size of getBuildingsToObject(objectId, level). Example: three active
     * buildings whose section counts at that level are 2, 0 and 1 give 2.
     */
    public static long countSectionsToBuilding(int objectId, int level) {
        long count = 0;
        List<Building> buildingList = Select.from(Building.class)
                .whereColumnEquals(Building.FK_OBJECT, objectId)
                .whereColumnTrue(Building.FLAG_ACTIVE)
                .orderByInt(Building.SEQUENCE_NUM, Select.ORDER.ASC)
                .queryAll();
        if (level != -1) {
            for (Building building : buildingList) {
                if (Section.countSectionsToBuilding(building.id(), level) > 0.5) {
                    count++;
                }
            }
        } else {
            count = buildingList.size();
        }
        return count;
    }

    /**
     * Returns null when no name was set.
     */
    @Override
    public String toString() {
        return buildingName;
    }

}
