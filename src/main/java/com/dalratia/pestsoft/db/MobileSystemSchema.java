/*
 * Maps the exported mobilesystem table through the @Table and @Column annotations and gathers
 * static queries over MobileSystem rows. The queries filter by mobile job, site (fk_site), room,
 * availability and action type, and several of them accept only rows whose actiontype holds the
 * UPDATE export value. The flag_dirty column, encoded by FlagDirtyEnum, carries change state:
 * updateFlagDirty rewrites it on CHANGED rows, and deleteMobileSystemConsiderFlagDirty removes
 * rows still marked NOT_CHANGED. The instance methods turn the stored keys into a name, a type
 * label and a location path for display.
 */
package com.dalratia.pestsoft.db;

import android.content.Context;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;
import com.dalratia.pestsoft.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

@Table(name = "mobilesystem", version = "3", user = true, action = Table.ACTION.EXPORT)
public class MobileSystemSchema
{
    @Column(name = "unique_id", id = true)
    String id;

    /**
     * Stores a FlagDirtyEnum value as its int, for example CHANGED as 1, and updateFlagDirty and
     * deleteMobileSystemConsiderFlagDirty select rows by it.
     */
    @Column(name = "flag_dirty", internalOnly = true)
    int flagDirty;

    @Column(foreignKey = "SiteSystemTemplate", name = "fk_site_systemtpl")
    Integer siteSystemTemplateId;

    @Column(foreignKey = "TrapSystem", name = "fk_system_group")
    Integer systemGroupId;

    @Column(foreignKey = "Trap", name = "pk_system")
    Integer systemId; //Trap ID for existing Trap

    @Column(foreignKey = "Trap", name = "parent_pk_system")
    Integer parentTrapId;

    @Column(foreignKey = "Trap", name = "parent_pk_system_tech")
    Integer parentTrapTechId;

    @Column(foreignKey = "Object", name = "fk_site")
    Integer objectId;

    @Column(foreignKey = "Building", name = "fk_building", internalOnly = true)
    Integer buildingId;

    @Column(name = "uuid_building", internalOnly = true)
    String uuidBuilding;

    @Column(foreignKey = "Section", name = "fk_section", internalOnly = true)
    Integer sectionId;

    @Column(name = "uuid_section", internalOnly = true)
    String uuidSection;

    /**
     * getSystemsToRoomIdOrRoomUuid matches on this id first and falls back to uuidRoom only when
     * the id is 0 or matches nothing.
     */
    @Column(foreignKey = "Room", name = "fk_room")
    Integer roomId;

    @Column(name = "uuid_room")
    String uuidRoom;

    @Column(name = "fk_zone")
    Integer zoneType;

    @Column(foreignKey = "Address", name = "fk_address", internalOnly = true)
    Integer tenantAddressId;

    @Column(foreignKey = "TrapKind", name = "fk_system_kind")
    Integer trapKindId;

    @Column(foreignKey = "TrapType", name = "fk_system_type")
    Integer trapTypeId;

    @Column(name = "system_number")
    Integer systemNumber;

    @Column(name = "system_unique_id_tech")
    String systemUniqueIdTech;

    @Column(name = "groundplan_rpos")
    String groundPlanRasterPos;

    @Column(name = "groundplan_xpos")
    Integer groundPlanXPos;

    @Column(name = "groundplan_ypos")
    Integer groundPlanYPos;

    @Column(name = "groundplan_pos_removed")
    Integer groundPlanPosRemoved;

    @Column(name = "fk_groundplan_vrs")
    Integer groundPlanId;

    @Column(name = "pos_description")
    String posDescription;

    @Column(name = "description")
    String description;

    @Column(name = "action_user")
    Integer actionUser;

    @Column(name = "actiontype")
    ExportActionType actionType;

    @Column(name = "action_datetime", dateFormat = "yyyy-MM-dd HH:mm:ss")
    Date actionDateTime;

    @Column(foreignKey = "TrapUnit", name = "fk_system_unit")
    Integer trapUnitId;

    @Column(name = "limit_value")
    Integer limitValue;

    @Column(foreignKey = "MobileJob", name = "fk_mobilejob")
    String mobileJobUUID;

    @Column(name = "date_installed", dateFormat = "yyyy-MM-dd HH:mm:ss")
    String dateInstalled;

    @Column(name = "date_removed", dateFormat = "yyyy-MM-dd HH:mm:ss")
    String dateRemoved;

    @Column(name = "availability", internalOnly = true)
    Integer availability;

    MobileSystemSchema()
    {}

    /**
     * Returns the row from queryObject whose unique_id and fk_mobilejob both match and whose
     * actiontype is UPDATE, so rows marked DELETE are not found here.
     */
    public static MobileSystem getMobileSystemToUuidAndMobileJob(String uuid, String mobileJobUuid)
    {
        return Select.from(MobileSystem.class)
                .whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
                .whereColumnEquals("fk_mobilejob", mobileJobUuid)
                .whereColumnEquals("unique_id", uuid)
                .queryObject();
    }

    /**
     * Sets flag_dirty to the given value on every UPDATE row of one site and mobile job that is
     * currently CHANGED, saving each row separately. For example, passing NOT_CHANGED.value()
     * turns each such row from 1 back to 0.
     */
    public static void updateFlagDirty(int flagDirty, int objectId, String mobileJobUuid,
                                boolean considerNewSystems)
    {
        Select select = Select.from(MobileSystem.class)
                .whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
                .whereColumnEquals("fk_site", objectId)
                .whereColumnEquals("fk_mobilejob", mobileJobUuid)
                .whereColumnEquals("flag_dirty", FlagDirtyEnum.CHANGED.value());

        // Without new systems, rows whose pk_system is 0 are excluded, so only rows that carry a
        // Trap id are changed.
        if (!considerNewSystems)
        {
            select.whereColumnNotEqual("pk_system", 0);
        }

        Collection<MobileSystem> mobileSystems = select.queryAll();

        for (MobileSystem system : mobileSystems)
        {
            system.flagDirty(flagDirty);
            system.save();
        }
    }

    /**
     * Reads every row whose flag_dirty is NOT_CHANGED (0), whatever its mobile job or action type,
     * and removes those for which a Trap with the same uuid exists.
     */
    public static void deleteMobileSystemConsiderFlagDirty()
    {
        Collection<MobileSystem> deletableMobileSystems = Select.from(MobileSystem.class)
                .whereColumnEquals("flag_dirty", FlagDirtyEnum.NOT_CHANGED.value())
                .queryAll();

        for (MobileSystem mobileSystem : deletableMobileSystems)
        {
            // The null check means getTrapToUuid is only called with a uuid, and a row without an
            // id or without a matching Trap stays in the table.
            if (mobileSystem.id != null && Trap.getTrapToUuid(mobileSystem.id) != null)
            {
                mobileSystem.remove();
            }
        }
    }

    /**
     * Lists the DELETE rows of one site and mobile job, optionally narrowed by address and zone,
     * where -1 for either argument means that column is not filtered.
     */
    public static List<MobileSystem> getDeleteMobileSystemsToObjectAndMobileJob(String mobileJobUuid,
                                                                         int objectId, int addressId,
                                                                         int zoneId)
    {
        Select select = Select.from(MobileSystem.class)
                .whereColumnEquals("actiontype", ExportActionType.DELETE.value)
                .whereColumnEquals("fk_site", objectId)
                .whereColumnEquals("fk_mobilejob", mobileJobUuid);

        if (addressId != -1 /* all*/)
        {
            select.whereColumnEquals("fk_address", addressId);
        }

        if (zoneId != -1/* - all zones */)
        {
            // The zone argument is resolved to a SiteZone of this object, and that zone's id is
            // compared with fk_zone. If no zone is found, the filter is dropped, so an unknown
            // zoneId returns rows of all zones.
            SiteZone zone = SiteZone.getZoneForObject(objectId, zoneId);

            if (zone != null)
            {
                select.whereColumnEquals("fk_zone", zone.id().intValue());
            }
        }

        return (List<MobileSystem>) select.queryAll();
    }

    /**
     * Unlike the other site queries, this one applies no actiontype filter, so DELETE rows are
     * included.
     */
    public static List<MobileSystem> getAllMobileSystemsToObjectAndMobileJob(int objectId,
                                                                      String mobileJob)
    {
        return Select.from(MobileSystem.class)
                .whereColumnEquals("fk_site", objectId)
                .whereColumnEquals("fk_mobilejob", mobileJob)
                .queryAll();
    }

    public static List<MobileSystem> getActiveMobileSystemsToMobileJob(String mobileJobUuid)
    {
        return Select.from(MobileSystem.class)
                .whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
                .whereColumnEquals("fk_mobilejob", mobileJobUuid)
                .queryAll();
    }

    /**
     * Narrows the UPDATE rows of one site and job further to an exact availability value.
     */
    public static List<MobileSystem> getMobileSystemsToObjectAndMobileJobAndAvailability(int objectId,
                                                                                  String mobileJob,
                                                                                  int availability)
    {
        return Select.from(MobileSystem.class)
                .whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
                .whereColumnEquals("fk_site", objectId)
                .whereColumnEquals("fk_mobilejob", mobileJob)
                .whereColumnEquals("availability", availability)
                .queryAll();
    }

    /**
     * Collects the distinct fk_system_kind values of UPDATE rows for one site and job as strings
     * in first-seen order, leaving out kinds listed in kindIdExclusionList.
     */
    public static List<String> getKindIdsToNewMobileSystemsToObject(String mobileJob, int objectId,
                                                             List<String> kindIdExclusionList)
    {
        Collection<MobileSystem> mobileSystem =
                Select.from(MobileSystem.class)
                        .whereColumnEquals("fk_mobilejob", mobileJob)
                        .whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
                        .whereColumnEquals("fk_site", objectId)
                        .whereColumnNotIn("fk_system_kind", kindIdExclusionList)
                        .queryAll();

        List<String> systemKindIds = new ArrayList<>();

        for (MobileSystem system : mobileSystem)
        {
            // Kinds 4, 7, 4 yield ["4", "7"]. A row without a kind adds the text "null", because
            // String.valueOf receives an Integer object here.
            String id = String.valueOf(system.trapKindId);

            if (systemKindIds.contains(id) == false)
            {
                systemKindIds.add(id);
            }
        }

        return systemKindIds;
    }

    /**
     * Finds UPDATE rows of a room, first by fk_room and then by uuid_room if that finds nothing or
     * roomId is 0. The uuid result replaces the empty one.
     */
    public static List<MobileSystem> getSystemsToRoomIdOrRoomUuid(int roomId, String roomUuid)
    {
        Collection<MobileSystem> mobileSystems = new ArrayList<>();

        if (roomId != 0)
        {
            mobileSystems = Select.from(MobileSystem.class)
                    .whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
                    .whereColumnEquals("fk_room", roomId)
                    .queryAll();
        }

        // With roomId 0 and a null roomUuid, neither query runs and the initial empty ArrayList is
        // returned.
        if (roomId == 0 || mobileSystems.isEmpty())
        {
            if (roomUuid != null)
            {
                mobileSystems = Select.from(MobileSystem.class)
                        .whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
                        .whereColumnEquals("uuid_room", roomUuid)
                        .queryAll();
            }
        }

        return (List<MobileSystem>) mobileSystems;
    }

    /**
     * Builds "<systemNumber> <kind name>": number 12 with kind name Box gives "12 Box". A kind id
     * with no TrapKind row gets the fixed placeholder text in place of a name.
     */
    public String getName(Context context)
    {
        String systemKindText;

        TrapKind systemKind = TrapKind.findById(trapKindId);

        if (systemKind != null)
        {
            systemKindText = systemKind.kindName();
        }
        else
        {
            systemKindText = "TrapKindNotFoundUpdateCoreData";
        }

        return systemNumber + " " + systemKindText;
    }

    /**
     * Builds "<type name> (<SchwellwertKurz string> <limitValue>)", so type Tube with limit 3
     * gives "Tube (" plus the resource text and " 3)". When no TrapType matches, the result starts
     * directly with " (".
     */
    public String getTypeText(Context context)
    {
        String systemTypeText = "";

        TrapType trapType = TrapType.findById(trapTypeId);

        if (trapType != null)
        {
            systemTypeText = trapType.typeName();
        }

        systemTypeText += " (" + context.getResources().getString(R.string.SchwellwertKurz)
                + " "
                + String.valueOf(limitValue) + ")";

        return systemTypeText;
    }

    /**
     * Hands both the numeric ids and the uuids of building, section and room, plus the position
     * and general descriptions, to SystemUtils.getPathText, which composes the path.
     */
    public String getPathText()
    {
        return SystemUtils.getPathText(buildingId, uuidBuilding, sectionId, uuidSection,
                roomId, uuidRoom, posDescription, description);
    }

    /**
     * Each constant carries the int stored in flag_dirty, read through value(). The queries
     * compare stored rows against these numbers 0 to 3, so changing a number changes which
     * existing rows match.
     */
    public static enum FlagDirtyEnum
    {
        NOT_CHANGED(0),
        CHANGED(1),
        NEW_SYSTEM(2),
        DELETE(3);

        private int mValue;

        private FlagDirtyEnum(int value)
        {
            mValue = value;
        }

        public int value()
        {
            return mValue;
        }
    }
}
