/*
 * Builds a readable location string from a building, a section and a room, followed by up to two
 * free texts, joined with ", " in that fixed order. Each level is found either by its database id
 * or by a UUID that points to a mobile record.
 */
package com.dalratia.pestsoft.utils;

import com.dalratia.pestsoft.db.Building;
import com.dalratia.pestsoft.db.MobileBuilding;
import com.dalratia.pestsoft.db.MobileRoom;
import com.dalratia.pestsoft.db.MobileSection;
import com.dalratia.pestsoft.db.Room;
import com.dalratia.pestsoft.db.Section;

public class SystemUtils {

    /**
     * When both keys of a level are given, both lookups run, but the id-based record wins.
     * Building and section always add ", " after their name, while room adds none. So building "A"
     * with room "R1" and text "x" gives "A, R1, x", and building "A" alone gives "A, ".
     */
    public static String getPathText(Integer buildingId, String buildingUuid, Integer sectionId, String sectionUuid, Integer roomId, String roomUuid, String additionalText1, String additionalText2) {
        StringBuilder sb = new StringBuilder();

        Building building = null;
        if (buildingId != null) {
            building = Building.findById(buildingId);
        }

        MobileBuilding mobileBuilding = null;
        if (buildingUuid != null) {
            mobileBuilding = MobileBuilding.getMobileBuildingToBuildingUuid(buildingUuid);
        }

        if (building != null || mobileBuilding != null) {
            if (building != null) {
                sb.append(building.buildingName());
            } else if (mobileBuilding != null) {
                sb.append(mobileBuilding.buildingName());
            }

            sb.append(", ");
        }

        // If neither lookup finds a section, nothing is written for this level, and no separator
        // either.
        Section section = null;
        if (sectionId != null) {
            section = Section.findById(sectionId);
        }

        MobileSection mobileSection = null;
        if (sectionUuid != null) {
            mobileSection = MobileSection.getMobileSectionToSectionUuid(sectionUuid);
        }

        if (section != null || mobileSection != null) {
            if (section != null) {
                sb.append(section.sectionName());
            } else if (mobileSection != null) {
                sb.append(mobileSection.sectionName());
            }

            sb.append(", ");
        }

        Room room = null;
        if (roomId != null) {
            room = Room.findById(roomId);
        }
        MobileRoom mobileRoom = null;
        if (roomUuid != null) {
            mobileRoom = MobileRoom.getMobileRoomByRoomIdOrUUID(roomUuid);
        }

        // The room name is written without a trailing separator; the free texts below add one in
        // front of themselves only when something is already written.
        if (room != null || mobileRoom != null) {
            if (room != null){
                sb.append(room.roomName());
            } else if (mobileRoom != null) {
                sb.append(mobileRoom.roomName());
            }
        }

        // Null or empty texts are skipped, so they never add a separator. With no building,
        // section or room found, text "x" alone gives just "x".
        if (additionalText1 != null && !additionalText1.isEmpty()) {
            if (!sb.toString().isEmpty()) {
                sb.append(", ");
            }
            sb.append(additionalText1);
        }

        if (additionalText2 != null && !additionalText2.isEmpty()) {
            if (!sb.toString().isEmpty()) {
                sb.append(", ");
            }
            sb.append(additionalText2);
        }

        return sb.toString();
    }
}
