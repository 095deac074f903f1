/*
 * Maps the trap_view SQL view, which inner-joins each trap to its room, section, building and
 * object so one row carries the whole location chain as ids and uuids. Traps missing any link in
 * that chain drop out of the view. The annotated fields bind to the view's aliased columns, with
 * fk_trap as the row id. The static methods build queries on TrapView that always require
 * fk_object and flag_active, plus extra conditions on kind, type, trap, address or sequence. The
 * instance methods load the Trap and its location rows again by the stored ids to assemble display
 * text.
 */
package com.dalratia.pestsoft.db;

import android.content.Context;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;
import com.dalratia.pestsoft.annotation.View;

import java.util.Arrays;
import java.util.List;

@Table(name = "trap_view")
@View(select = "SELECT " +
                   "pk_trap AS fk_trap, " +
                   "trap.flag_active as flag_active, " +
                   "trap.fk_zone as fk_zone, " +
                   "trap.detection_sequence_num AS detection_sequence_num, " +
                   "trap.pos_description AS pos_description, " +
                   "trap.fk_traptype AS fk_traptype, " +
                   "trap.fk_trapkind AS fk_trapkind, " +
                   "trap.fk_trapsystem AS fk_trapsystem, " +
                   "trap.unique_id AS unique_id, " +
                   "trap.highest_number AS highest_number, " +
                   "trap.fk_trapunit AS fk_trapunit, " +
                   "trap.trap_number AS trap_number, " +
                   "room.pk_room AS fk_room, " +
                   "room.unique_id AS fk_room_uuid, " +
                   "trap.limit_value AS limit_value, " +
                   "section.pk_section AS fk_section, " +
                   "section.unique_id AS fk_section_uuid, " +
                   "room.fk_address as fk_address, " +
                   "building.pk_building AS fk_building, " +
                   "building.unique_id AS fk_building_uuid, " +
                   "object.pk_object AS fk_object " +
               "FROM trap " +
               "INNER JOIN room ON trap.fk_room = room.pk_room " +
               "INNER JOIN section ON room.fk_section = section.pk_section " +
               "INNER JOIN building ON section.fk_building = building.pk_building " +
               "INNER JOIN object ON building.fk_object = object.pk_object")
public class TrapViewSchema {
    // The object id comes from the end of the join chain trap, room, section, building, object.
    @Column(foreignKey = "Object", name = "fk_object")
    Integer objectId;
    @Column(foreignKey = "Building", name = "fk_building")
    Integer buildingId;
    // Each location level is exposed twice: as an integer key and as the joined row's unique_id
    // under an fk_*_uuid alias.
    @Column(foreignKey = "MobileBuilding", name = "fk_building_uuid")
    String buildingUuid;
    @Column(foreignKey = "Section", name = "fk_section")
    Integer sectionId;
    @Column(foreignKey = "MobileSection", name = "fk_section_uuid")
    String sectionUuid;
    @Column(foreignKey = "Room", name = "fk_room")
    Integer roomId;
    @Column(foreignKey = "MobileRoom", name = "fk_room_uuid")
    String roomUuid;
    // The row id is the trap's own primary key, aliased from pk_trap to fk_trap in the view, so
    // there is one view row per trap.
    @Column(foreignKey = "Trap", name = "fk_trap", id = true)
    Integer trapId;
    @Column(foreignKey = "TrapType", name = "fk_traptype")
    Integer trapTypeId;
    @Column(foreignKey = "TrapKind", name = "fk_trapkind")
    Integer trapKindId;
    @Column(foreignKey = "TrapSystem", name = "fk_trapsystem")
    Integer trapSystem;
    @Column(foreignKey = "TrapUnit", name = "fk_trapunit")
    Integer trapUnitId;
    // This is trap.unique_id, the trap's own uuid, not the uuid of any location row.
    @Column(foreignKey = "MobileSystem", name = "unique_id")
    String uuid;
    // Taken from room.fk_address, so the address is the room's, not one stored on the trap.
    @Column(foreignKey = "Address", name = "fk_address")
    Integer tenantAddressId;
    @Column(name = "trap_number")
    Integer trapNumber;
    @Column(name = "highest_number")
    Integer highestNumber;
    @Column(name = "limit_value")
    Integer limitValue;
    // A primitive boolean, so it can never be null, unlike the Integer columns around it.
    @Column(name = "flag_active")
    boolean isActive;
    @Column(name = "pos_description")
    String posDescription;
    @Column(name = "detection_sequence_num")
    Integer detectionSequenceNum;
    @Column(name = "fk_zone")
    Integer zoneId;

    // Returns the active traps under one object, matched on fk_object and flag_active.
    public static List<TrapView> getActiveTrapViewsToObject(int objectId) {
        return Select.from(TrapView.class)
                .whereColumnEquals("fk_object", objectId)
                .whereColumnTrue("flag_active")
                .queryAll();
    }

    public static List<TrapView> getActiveTrapViewsToObjectToTrapKindId(int objectId, int trapKindId) {
        return Select.from(TrapView.class)
                .whereColumnEquals("fk_object", objectId)
                .whereColumnTrue("flag_active")
                .whereColumnEquals("fk_trapkind", trapKindId)
                .queryAll();
    }

    // The kind list is matched against fk_trapkind, which the view takes from trap.fk_trapkind.
    public static List<TrapView> getActiveTrapViewsToObjectInTrapKinds(int objectId, List<String> trapKindUuids) {
        return Select.from(TrapView.class)
                .whereColumnEquals("fk_object", objectId)
                .whereColumnTrue("flag_active")
                .whereColumnIn("fk_trapkind", trapKindUuids)
                .queryAll();
    }

    public static List<TrapView> getActiveTrapViewsToObjectInTraps(int objectId, List<String> trapUuids) {
        return Select.from(TrapView.class)
                .whereColumnEquals("fk_object", objectId)
                .whereColumnTrue("flag_active")
                .whereColumnIn("fk_trap", trapUuids)
                .queryAll();
    }

    // Both list conditions are added to the same query, together with the object and active
    // conditions.
    public static List<TrapView> getActiveTrapViewsToObjectInTrapKindsInTraps(int objectId, List<String> trapKindUuids, List<String> trapUuids) {
        return Select.from(TrapView.class)
                .whereColumnEquals("fk_object", objectId)
                .whereColumnTrue("flag_active")
                .whereColumnIn("fk_trapkind", trapKindUuids)
                .whereColumnIn("fk_trap", trapUuids)
                .queryAll();
    }

    public static List<TrapView> getActiveTrapViewsToObjectToTrapTypeInTrapKinds(int objectId, int trapTypeId, List<String> trapKindUuids) {
        return Select.from(TrapView.class)
                     .whereColumnEquals("fk_object", objectId)
                     .whereColumnTrue("flag_active")
                     .whereColumnEquals("fk_traptype", trapTypeId)
                     .whereColumnIn("fk_trapkind", trapKindUuids)
                     .queryAll();
    }

    // The conditions name one spot at every level of the location chain, so the result holds the
    // active traps in a single room.
    public static List<TrapView> getTrapViewsToObjectToBuildingToSectionToRoom(int objectId, int buildingId, int sectionId, int roomId) {
        return Select.from(TrapView.class)
                .whereColumnTrue("flag_active")
                .whereColumnEquals("fk_object", objectId)
                .whereColumnEquals("fk_building", buildingId)
                .whereColumnEquals("fk_section", sectionId)
                .whereColumnEquals("fk_room", roomId)
                .queryAll();

    }

    // fk_trap receives both an exclusion list and an inclusion list in the same query.
    public static List<TrapView> getActiveTrapViewsToObjectInTrapKindsNotInTrapsInTraps(int objectId, List<String> trapKindUuids, List<String> notTrapUuids, List<String> trapUuids) {
        return Select.from(TrapView.class)
                .whereColumnEquals("fk_object", objectId)
                .whereColumnTrue("flag_active")
                .whereColumnIn("fk_trapkind", trapKindUuids)
                .whereColumnNotIn("fk_trap", notTrapUuids)
                .whereColumnIn("fk_trap", trapUuids)
                .queryAll();
    }

    // Besides the lists, one trap is excluded by id through whereColumnNotEqual on fk_trap.
    public static List<TrapView> getActiveTrapViewsToObjectNotInTrapInTrapKindsInTrapsNotInTraps(int objectId, int trapId, List<String> trapKindUuids, List<String> trapUuids, List<String> notTrapUuids) {
        return Select.from(TrapView.class)
                .whereColumnEquals("fk_object", objectId)
                .whereColumnTrue("flag_active")
                .whereColumnNotEqual("fk_trap", trapId)
                .whereColumnIn("fk_trapkind", trapKindUuids)
                .whereColumnIn("fk_trap", trapUuids)
                .whereColumnNotIn("fk_trap", notTrapUuids)
                .queryAll();
    }

    // Two separate inclusion lists are applied to fk_trap, along with the single excluded trap id.
    public static List<TrapView> getActiveTrapViewsToObjectNotInTrapInTrapKindsInTrapsInTraps(int objectId, int trapId, List<String> trapKindUuids, List<String> trapUuids, List<String> additionalTrapUuids) {
        return Select.from(TrapView.class)
                .whereColumnEquals("fk_object", objectId)
                .whereColumnTrue("flag_active")
                .whereColumnNotEqual("fk_trap", trapId)
                .whereColumnIn("fk_trapkind", trapKindUuids)
                .whereColumnIn("fk_trap", trapUuids)
                .whereColumnIn("fk_trap", additionalTrapUuids)
                .queryAll();
    }

    public static List<TrapView> getActiveTrapViewsToObjectNotInTrapInTrapKindsNotInTrapsInTraps(int objectId, int trapId, List<String> trapKindUuids, List<String> notTrapUuids, List<String> trapUuids) {
        return Select.from(TrapView.class)
                .whereColumnEquals("fk_object", objectId)
                .whereColumnTrue("flag_active")
                .whereColumnNotEqual("fk_trap", trapId)
                .whereColumnIn("fk_trapkind", trapKindUuids)
                .whereColumnNotIn("fk_trap", notTrapUuids)
                .whereColumnIn("fk_trap", trapUuids)
                .queryAll();
    }

    // Two exclusion lists are applied to fk_trap, along with the excluded trap id and the kind
    // list.
    public static List<TrapView> getActiveTrapViewsToObjectNotInTrapInTrapKindsNotInTrapsNotInTraps(int objectId, int trapId, List<String> trapKindUuids, List<String> notTrapUuids, List<String> additionalNotTrapUuids) {
        return Select.from(TrapView.class)
                .whereColumnEquals("fk_object", objectId)
                .whereColumnTrue("flag_active")
                .whereColumnNotEqual("fk_trap", trapId)
                .whereColumnIn("fk_trapkind", trapKindUuids)
                .whereColumnNotIn("fk_trap", notTrapUuids)
                .whereColumnNotIn("fk_trap", additionalNotTrapUuids)
                .queryAll();
    }

    // Traps whose detection_sequence_num equals Trap.getDefaultSequenceNumber() are left out, and
    // the rest are sorted on that column in the caller's direction.
    public static List<TrapView> getActiveTrapViewsToObjectNotToDetectionSequenceNumInOrder(int objectId, Select.ORDER order) {
        return Select.from(TrapView.class)
                .whereColumnEquals("fk_object", objectId)
                .whereColumnTrue("flag_active")
                .whereColumnNotEqual("detection_sequence_num", Trap.getDefaultSequenceNumber())
                .orderBy(Arrays.asList("detection_sequence_num"), order)
                .queryAll();
    }

    // The address condition uses the room's address from the view, as mapped on tenantAddressId.
    public static List<TrapView> getActiveTrapViewsToObjectInTrapKindsToAddress(int objectId, List<String> trapKindUuids, int addressId) {
        return Select.from(TrapView.class)
                .whereColumnEquals("fk_object", objectId)
                .whereColumnTrue("flag_active")
                .whereColumnIn("fk_trapkind", trapKindUuids)
                .whereColumnEquals("fk_address", addressId)
                .queryAll();

    }

    // Builds "building, section, room (number), position" from this row's ids. For example,
    // "Main", "Ground", "Kitchen", number "12" and position "left wall" give "Main, Ground,
    // Kitchen (12), left wall". The result is "" when the trap is not found.
    public String getPathText() {
        String pathText = "";

        Trap trap = Trap.findById(trapId);

        if (trap != null) {
            // Each level is appended only if the level above was found, so a missing building also
            // drops its section and room.
            Building building = Building.findById(buildingId);
            if (building != null) {
                pathText += building.buildingName();
                Section section = Section.findById(sectionId);
                if (section != null) {
                    pathText += ", " + section.sectionName();
                    Room room = Room.findById(roomId);
                    if (room != null) {
                        pathText += ", " + room.roomName();
                        // The room number is added in parentheses only when it is not empty.
                        if (!room.roomNumber().isEmpty()) {
                            pathText += " (" + room.roomNumber() + ")";
                        }
                    }
                }
            }

            // The position is appended even when the building lookup failed, which yields text
            // that starts with ", ".
            if (!trap.posDescription().isEmpty()) {
                pathText += ", " + trap.posDescription();
            }
        }
        return pathText;
    }

    // Joins the trap number and kind name with two spaces; for example, number 7 and kind "Bait"
    // give "7  Bait".
    public String getNameText() {
        String nameText = "";

        Trap trap = Trap.findById(trapId);

        if (trap != null) {
            // The kind comes from the loaded Trap, not from this row's trapKindId field.
            TrapKind trapKind = trap.getTrapKind();
            nameText = trap.trapNumber() + "  "
                       + (trapKind != null ? trapKind.kindName() : "TrapKindNotFoundUpdateCoreData");
        }

        return nameText;
    }

    // Returns the kind's colorRGBHex, or 0 when either the trap or its kind is not found.
    public int getKindColor() {
        int colorRGBHex = 0;

        Trap trap = Trap.findById(trapId);
        if (trap != null) {
            TrapKind trapKind = trap.getTrapKind();
            if (trapKind != null) {
                colorRGBHex = trapKind.colorRGBHex();
            }
        }

        return colorRGBHex;
    }

    // Needs a Context only to read the SchwellwertKurz string resource. Type "Box", limit 5 and
    // resource text S give "Box (S 5)".
    public String getTypeText(Context context) {
        String typeText = "";

        Trap trap = Trap.findById(trapId);
        if (trap != null) {
            TrapType trapType = trap.getTrapType();
            if (trapType != null) {
                typeText += trapType.typeName();
            }

            // Added whenever the trap exists, so a missing type leaves just " (S 5)" with a
            // leading space.
            typeText += " (" + context.getResources().getString(R.string.SchwellwertKurz) + " " + trap.limitValue() + ")";
        }

        return typeText;
    }
}
