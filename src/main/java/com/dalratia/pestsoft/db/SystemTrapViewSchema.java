/*
 * Reads active installed traps and mobile systems through the system_trap_view SQL view and maps
 * each row onto the annotated fields. The static query methods build a Select on that view from an
 * object filter, the job alternatives from whereMobileJobX and whereMobileJobY, trap type and kind
 * lists, and per-type or per-kind infestation rules read through MobileDetailView.
 * getMobileSystemIds has to run before whereMobileJobX, since its result is the exclusion list
 * that clause needs. Many list queries end with modifySystemTrapToMobileDetailSelect, which
 * narrows rows to the building, section, room, tenant address or zone the job is limited to. The
 * mobilejobtrap join queries get their shared conditions from
 * modifyObjectTypeKindZoneTenantFilterSelect. Instance methods resolve the related room, section,
 * building, kind and type, and copy a row into a MobileSystem for a job.
 */
package com.dalratia.pestsoft.db;

import android.content.Context;
import android.util.Log;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;
import com.dalratia.pestsoft.annotation.View;
import com.dalratia.pestsoft.db.PlanMobileDetailsSchema.EntityType;
import com.dalratia.pestsoft.db.PlanMobileDetailsSchema.FilterType;
import com.dalratia.pestsoft.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The view unions two sources: active installed traps (flag_active = 1), joined up through room,
 * section and building to their object, and all mobilesystem rows. Because these are INNER JOINs,
 * an installed trap without the full room, section, building and object chain is not in the view.
 * Columns one side lacks are filled with constants so both halves line up. Installed rows get
 * fk_mobilejob NULL, fk_site_systemtpl 0 and actionType 'u'. Mobile rows get 0 for the highest
 * numbers, fk_jobtrap and trap_infest_value. UNION also drops rows that are equal in every column.
 */
@Table(name = "system_trap_view")
@View(select = "SELECT trap.pk_trap AS fk_trap, trap.unique_id AS unique_id, trap.date_installed AS date_installed," +
        "object.pk_object AS fk_object, " +
        "building.pk_building AS fk_building, building.unique_id AS uuid_building, " +
        "section.pk_section AS fk_section, section.unique_id AS uuid_section, " +
        "room.pk_room AS fk_room, room.unique_id AS uuid_room, room.fk_address as fk_address, " +
        "trap.highest_number AS highest_number, " +
        "trap.highest_number_2 AS highest_number_2, " +
        "trap.highest_number_3 AS highest_number_3, " +
        "trap.fk_zone AS zone_type, " +
        "trap.trap_number AS trap_number, " +
        "trap.fk_traptype AS fk_traptype, " +
        "trap.fk_trapkind AS fk_trapkind, " +
        "trap.fk_trapsystem AS fk_trapsystem, " +
        "trap.fk_trapunit AS fk_trapunit, " +
        "trap.limit_value AS limit_value, " +
        "trap.pos_description AS pos_description, " +
        "trap.availability AS availability, " +
        "0 AS fk_site_systemtpl, " +
        "NULL AS fk_mobilejob, " +
        "lastjobtrap.fk_jobtrap AS fk_jobtrap, " +
        "lastjobtrap.trap_infest_value AS trap_infest_value, " +
        "'u' AS actionType, " +
        "trap.description AS description " +
        "FROM trap " +
        "INNER JOIN room ON trap.fk_room = room.pk_room " +
        "INNER JOIN section ON room.fk_section = section.pk_section " +
        "INNER JOIN building ON section.fk_building = building.pk_building " +
        "INNER JOIN object ON building.fk_object = object.pk_object " +
        "LEFT JOIN lastjobtrap ON lastjobtrap.fk_trap = trap.pk_trap " +
        "WHERE trap.flag_active = 1 " +
        "UNION " +
        "SELECT mobilesystem.pk_system AS fk_trap, mobilesystem.unique_id AS unique_id, mobilesystem.date_installed as date_installed, " +
        "mobilesystem.fk_site AS fk_object, " +
        "mobilesystem.fk_building AS fk_building, mobilesystem.uuid_building AS uuid_building, " +
        "mobilesystem.fk_section AS fk_section, mobilesystem.uuid_section AS uuid_section, " +
        "mobilesystem.fk_room AS fk_room, mobilesystem.uuid_room AS uuid_room, mobilesystem.fk_address as fk_address, " +
        "0 AS highest_number, " +
        "0 AS highest_number_2, " +
        "0 AS highest_number_3, " +
        "mobilesystem.fk_zone AS zone_type, " +
        "mobilesystem.system_number AS trap_number, " +
        "mobilesystem.fk_system_type AS fk_traptype, " +
        "mobilesystem.fk_system_kind AS fk_trapkind, " +
        "mobilesystem.fk_system_group AS fk_trapsystem, " +
        "mobilesystem.fk_system_unit AS fk_trapunit, " +
        "mobilesystem.limit_value AS limit_value, " +
        "mobilesystem.pos_description AS pos_description, " +
        "mobilesystem.availability AS availability, " +
        "mobilesystem.fk_site_systemtpl AS fk_site_systemtpl, " +
        "mobilesystem.fk_mobilejob AS fk_mobilejob, " +
        "0 AS fk_jobtrap, " +
        "0 AS trap_infest_value, " +
        "mobilesystem.actiontype AS actiontype, " +
        "mobilesystem.description AS description " +
        "FROM mobilesystem")
public class SystemTrapViewSchema {
    // Holds trap.pk_trap for installed rows and mobilesystem.pk_system for mobile rows. The
    // mobilejobtrap joins below only use this value for matching when it is not '0', and otherwise
    // fall back to unique_id.
    @Column(name = "fk_trap")
    Integer trapId;
    // The installed side takes object.pk_object through the join chain, while the mobile side
    // takes mobilesystem.fk_site.
    @Column(name = "fk_object", foreignKey = "Object")
    Integer objectId;
    // Each location level comes as an id and a uuid, and getBuilding, getSection, getRoom and
    // getPathText pass both so that either one can identify the place.
    @Column(name = "fk_building")
    Integer buildingId;
    @Column(name = "uuid_building")
    String uuidBuilding;
    @Column(name = "fk_section")
    Integer sectionId;
    @Column(name = "uuid_section")
    String uuidSection;
    @Column(name = "fk_room")
    Integer roomId;
    @Column(name = "uuid_room")
    String uuidRoom;
    // Comes from room.fk_address on the installed side. Both the addressId arguments and the
    // tenant detail filter compare against this column.
    @Column(name = "fk_address", foreignKey = "Address")
    Integer tenantAddressId;
    // Always 0 on mobile-system rows, because the view supplies constants there for all three
    // highest-number columns.
    @Column(name = "highest_number")
    Integer highestNumberPermanent;
    @Column(name = "highest_number_2")
    Integer highestNumberTemporary;
    @Column(name = "highest_number_3")
    Integer highestNumberSeasonal;
    @Column(name = "trap_number")
    Integer number;
    @Column(name = "pos_description")
    String posDescription;
    @Column(name = "description")
    String description;
    @Column(name = "fk_traptype", foreignKey = "TrapType")
    Integer trapTypeId;
    @Column(name = "fk_trapkind", foreignKey = "TrapKind")
    Integer trapKindId;
    @Column(name = "fk_trapsystem", foreignKey = "TrapSystem")
    Integer trapSystemId;
    @Column(name = "fk_trapunit", foreignKey = "TrapUnit")
    Integer trapUnitId;
    @Column(name = "limit_value")
    Integer limitValue;
    // Taken from fk_zone of the trap or mobile system. It is compared with zoneType arguments and
    // with the zone types looked up from site zones in modifySystemTrapToMobileDetailSelect.
    @Column(name = "zone_type")
    Integer zoneType;
    @Column(name = "unique_id")
    String uuid;
    // Filled by the LEFT JOIN on lastjobtrap, so it is NULL for an installed trap with no
    // lastjobtrap row, and 0 on mobile-system rows.
    @Column(name = "fk_jobtrap", foreignKey = "LastJobTrap")
    Integer lastJobTrapId;
    // Mobile-system rows carry 0 here. Any "trap_infest_value > 0" condition therefore drops them,
    // and a ">= limit_value" condition keeps them only when their limit_value is 0 or below.
    @Column(name = "trap_infest_value")
    Integer trapInfestValue;
    @Column(name = "availability")
    Integer availability;
    // 0 for installed traps; mobile rows carry mobilesystem.fk_site_systemtpl.
    @Column(name = "fk_site_systemtpl", foreignKey = "SiteSystemTemplate")
    Integer siteSystemTemplateId;
    // NULL for installed traps, which is the case whereMobileJobX tests for. A mobile row carries
    // its job's uuid, and whereMobileJobY matches on that.
    @Column(name = "fk_mobilejob", foreignKey = "MobileJob")
    String mobileJobUuid;
    // Installed rows always read 'u' and mobile rows take mobilesystem.actiontype. Most queries
    // accept UPDATE's value or NULL, while modifyObjectTypeKindZoneTenantFilterSelect accepts only
    // UPDATE's value.
    @Column(name = "actiontype")
    ExportActionType actionType;
    // Stored as text in the given pattern. For a finished job,
    // modifyObjectTypeKindZoneTenantFilterSelect compares it against the job's execution date.
    @Column(name = "date_installed", dateFormat = "yyyy-MM-dd HH:mm:ss")
    String dateInstalled;

    // Builds the clause for rows not bound to any mobile job. Installed trap rows always qualify
    // here, since their fk_mobilejob is NULL. When the job has its own mobile systems, rows with
    // those unique ids are excluded so the job's rows, matched by whereMobileJobY, are not listed
    // twice. The parentheses keep the AND together when the clause is combined with the job
    // alternative. Example: "(system_trap_view.fk_mobilejob IS NULL AND UPPER(system_trap_view.unique_id)
    // NOT IN (UPPER('a'), UPPER('b')))". With a null or empty list, only the IS NULL test remains.
    public static String whereMobileJobX(String mobileSystemIds) {
        String whereClause = "";
        // The same test both opens and closes the parenthesis, so the two always stay balanced.
        if (mobileSystemIds != null && !mobileSystemIds.isEmpty()) {
            whereClause += "(";
        }
        whereClause += "system_trap_view.fk_mobilejob IS NULL ";
        if (mobileSystemIds != null && !mobileSystemIds.isEmpty()) {
            // mobileSystemIds is inserted verbatim, so it must already be a list of SQL terms such
            // as those getMobileSystemIds builds.
            whereClause += "AND UPPER(system_trap_view.unique_id) NOT IN (" + mobileSystemIds + ")";
            whereClause += ")";
        }

        return whereClause;
    }

    // Matches rows that belong to this job. The uuid is placed between single quotes as given, so
    // "abc" yields "system_trap_view.fk_mobilejob = 'abc'".
    public static String whereMobileJobY(String mobileJobUuid) {
        return "system_trap_view.fk_mobilejob = '" + mobileJobUuid + "'";
    }

    // Looks up a single view row and prefers the numeric id. A non-null, non-zero id filters on
    // fk_trap; otherwise a non-empty uuid filters on unique_id. If neither applies, queryObject
    // runs with no condition at all.
    public static SystemTrapView getSystemTrapToIdOrUuid(Integer systemTrapId, String systemTrapUuid) {
        Select select = Select.from(SystemTrapView.class);
        if (systemTrapId != null && systemTrapId != 0) {
            select.whereColumnEquals("fk_trap", systemTrapId.intValue());
        } else if (systemTrapUuid != null && !systemTrapUuid.isEmpty()) {
            select.whereColumnEquals("unique_id", systemTrapUuid);
        }

        return (SystemTrapView) select.queryObject();
    }

    // Lists the object's rows that are either free of any job or belong to this job. No actiontype
    // or location condition is applied here.
    public static List<SystemTrapView> getSystemTrapToObjectId(int objectId, String mobileJobUuid) {
        // Computed first so that whereMobileJobX can drop a job-free row whose unique id the job
        // also holds as a mobile system. Such a row then appears only once, through the job's own
        // row.
        String mobileSystemIds = getMobileSystemIds(objectId, mobileJobUuid);

        return Select.from(SystemTrapView.class)
                .whereColumnEquals("fk_object", objectId)
                .whereXorY(whereMobileJobX(mobileSystemIds),
                        whereMobileJobY(mobileJobUuid))
                .queryAll();
    }

    // Returns the job's mobile systems in the object as a list of SQL terms for whereMobileJobX,
    // or "" when there are none. Each id is upper-cased in SQL and compared with the upper-cased
    // unique_id, so case does not matter. Example: ids a and b give "UPPER('a'), UPPER('b'), ", and
    // cutting at the last comma leaves "UPPER('a'), UPPER('b')".
    public static String getMobileSystemIds(int objectId, String mobileJobUuid) {
        List<MobileSystem> newSystems = MobileSystem.getAllMobileSystemsToObjectAndMobileJob(objectId, mobileJobUuid);
        String mobileSystemIds = "";
        // The guard keeps lastIndexOf from running on an empty string, where it would return -1.
        if (!newSystems.isEmpty()) {
            for (MobileSystem newSystem : newSystems) {
                mobileSystemIds += "UPPER('" + newSystem.id + "'), ";
            }
            mobileSystemIds = mobileSystemIds.substring(0, mobileSystemIds.lastIndexOf(","));
        }

        return mobileSystemIds;
    }

    // Same as getSystemTrapToObjectId, but additionally requires actiontype to equal UPDATE's
    // value or be NULL, and availability to equal availabilityId.
    public static List<SystemTrapView> getSystemTrapToObjectIdAndAvailability(int objectId, String mobileJobUuid, int availabilityId) {
        String mobileSystemIds = getMobileSystemIds(objectId, mobileJobUuid);

        return Select.from(SystemTrapView.class)
                .whereXorY("actiontype = '" + ExportActionType.UPDATE.value + "'",
                        "actiontype IS NULL")
                .whereColumnEquals("fk_object", objectId)
                .whereColumnEquals("availability", availabilityId)
                .whereXorY(whereMobileJobX(mobileSystemIds),
                        whereMobileJobY(mobileJobUuid))
                .queryAll();
    }

    // Lists the object's rows in the given kinds, following the job's infestation settings. The
    // single trap type's setting comes from MobileDetailView.getFilterType. The kinds are split
    // into those that need any infestation and those that need infestation at or above their
    // limit. Every rule is added to the Select before the location scope is applied.
    public static List<SystemTrapView> getSystemTrapViewsToObjectToTrapTypeInTrapKinds(String mobileJobUuid, int mobileJobId, int objectId, int trapTypeId, List<String> trapKindIds, List<String> emptyTrapKinds) {
        int trapTypeSetting = MobileDetailView.getFilterType(mobileJobId, EntityType.SYSTEMTYPE, Integer.valueOf(trapTypeId));

        List<String> trapKindsWithInfestation = MobileDetailView.getMobileDetailIds(mobileJobId,
                EntityType.SYSTEMKIND, FilterType.WITH_INFESTATION, trapKindIds);
        List<String> trapKindsWithInfestationAboveLimitValue = MobileDetailView.getMobileDetailIds(mobileJobId,
                EntityType.SYSTEMKIND, FilterType.WITH_INFESTATION_TRESHHOLD, trapKindIds);
        String mobileSystemIds = getMobileSystemIds(objectId, mobileJobUuid);

        Select select = Select.from(SystemTrapView.class)
                .whereXorY("actiontype = '" + ExportActionType.UPDATE.value + "'",
                        "actiontype IS NULL")
                .whereXorY(whereMobileJobX(mobileSystemIds),
                        whereMobileJobY(mobileJobUuid))
                .whereColumnEquals("fk_object", objectId);
        // Builds one OR group of kinds. Plain kinds match any row, while kinds from emptyTrapKinds
        // match only rows whose fk_trap is 0. For example, kinds [3] and empty kinds [5] give
        // "(fk_trapkind = 3 OR (fk_trapkind = 5 AND system_trap_view.fk_trap = 0) OR ". Cutting at
        // the last OR and appending ")" closes the group. The guard ensures there is an OR to cut
        // at.
        if (!trapKindIds.isEmpty() || !emptyTrapKinds.isEmpty()) {
            String trapKindSelection = "(";
            for (String trapKindId : trapKindIds) {
                trapKindSelection += "fk_trapkind = " + trapKindId + " OR ";
            }
            for (String trapKindId : emptyTrapKinds) {
                trapKindSelection += "(fk_trapkind = " + trapKindId + " AND system_trap_view.fk_trap = 0) OR ";
            }
            trapKindSelection = trapKindSelection.substring(0, trapKindSelection.lastIndexOf("OR")) + ")";

            // The trap type condition is added only inside this block. With both kind lists empty,
            // the query is therefore not limited to trapTypeId.
            select.whereCustom(trapKindSelection)
                    .whereColumnEquals("fk_traptype", trapTypeId);
        }
        // A type set to WITH_INFESTATION keeps only rows with a positive infestation value.
        // WITH_INFESTATION_TRESHHOLD keeps rows whose value reaches their own limit_value.
        if (trapTypeSetting == PlanMobileDetailsSchema.FilterType.WITH_INFESTATION.value()) {
            select.whereColumnLarger("trap_infest_value", 0);
        }
        if (trapTypeSetting == PlanMobileDetailsSchema.FilterType.WITH_INFESTATION_TRESHHOLD.value()) {
            select.whereCustom("(trap_infest_value >= limit_value)");
        }
        // Like the per-type conditions in the methods below, each configured kind restricts only
        // its own rows; rows of other kinds pass through the "!=" branch.
        if (!trapKindsWithInfestation.isEmpty()) {
            for (String trapKindId : trapKindsWithInfestation) {
                select.whereCustom("((fk_trapkind != " + trapKindId + ") OR (fk_trapkind = " + trapKindId + " AND trap_infest_value > 0)) ");
            }
        }
        if (!trapKindsWithInfestationAboveLimitValue.isEmpty()) {
            for (String trapKindId : trapKindsWithInfestationAboveLimitValue) {
                select.whereCustom("((fk_trapkind != " + trapKindId + ") OR (fk_trapkind = " + trapKindId + " AND trap_infest_value >= limit_value))");
            }
        }
        // Applied last, after all type and kind rules, to narrow the result to the job's location
        // scope.
        modifySystemTrapToMobileDetailSelect(select, mobileJobId);

        return select.queryAll();
    }

    // Returns the object's rows in the given types and kinds whose actiontype is UPDATE's value or
    // NULL. The result can be limited to one tenant address, and infestation rules apply per type
    // and per kind. With both kind lists empty it returns an empty list at once, so no query runs.
    public static List<SystemTrapView> getActiveSystemTrapViewsToObjectInTrapTypeAndTrapKinds(
            String mobileJobUuid, int mobileJobId, int objectId, int addressId,
            List<String> trapTypeIds, List<String> trapKindIds, List<String> emptyTrapKinds) {
        if (trapKindIds.isEmpty() && emptyTrapKinds.isEmpty()) {
            return new ArrayList<>();
        }

        String mobileSystemIds = getMobileSystemIds(objectId, mobileJobUuid);
        Select select = Select.from(SystemTrapView.class)
                .whereXorY("system_trap_view.actiontype = '" + ExportActionType.UPDATE.value + "'",
                        "system_trap_view.actiontype IS NULL")
                .whereXorY(whereMobileJobX(mobileSystemIds),
                        whereMobileJobY(mobileJobUuid))
                .whereColumnEquals("fk_object", objectId)
                .whereColumnIn("fk_traptype", trapTypeIds);

        if (!trapKindIds.isEmpty() || !emptyTrapKinds.isEmpty()) {
            String trapKindSelection = "(";
            for (String trapKindId : trapKindIds) {
                trapKindSelection += "fk_trapkind = " + trapKindId + " OR ";
            }
            for (String trapKindId : emptyTrapKinds) {
                trapKindSelection += "(fk_trapkind = " + trapKindId + " AND system_trap_view.fk_trap = 0) OR ";
            }
            trapKindSelection = trapKindSelection.substring(0, trapKindSelection.lastIndexOf("OR")) + ")";

            select.whereCustom(trapKindSelection);
        }

        // -1 means no address filter. Any other value, including 0, filters on fk_address.
        if (addressId != -1) {
            select.whereColumnEquals("fk_address", addressId);
        }

        // Type rules and kind rules stack: a row must pass the condition for its type and the
        // condition for its kind. For example, a type that needs any infestation and a kind that
        // needs the threshold both apply to a row of that type and kind.
        List<String> trapTypeWithInfestation = MobileDetailView.getMobileDetailIds(mobileJobId,
                EntityType.SYSTEMTYPE, FilterType.WITH_INFESTATION, trapTypeIds);
        List<String> trapTypeWithInfestationAboveLimitValue = MobileDetailView.getMobileDetailIds(mobileJobId,
                EntityType.SYSTEMTYPE, FilterType.WITH_INFESTATION_TRESHHOLD, trapTypeIds);
        List<String> trapKindsWithInfestation = MobileDetailView.getMobileDetailIds(mobileJobId,
                EntityType.SYSTEMKIND, FilterType.WITH_INFESTATION, trapKindIds);
        List<String> trapKindsWithInfestationAboveLimitValue = MobileDetailView.getMobileDetailIds(mobileJobId,
                EntityType.SYSTEMKIND, FilterType.WITH_INFESTATION_TRESHHOLD, trapKindIds);

        // For example, type 4 needing infestation adds "((fk_traptype != 4) OR (fk_traptype = 4
        // AND trap_infest_value > 0))". A type-4 row with value 0 is dropped, while a row of type
        // 6 passes unchanged.
        if (!trapTypeWithInfestation.isEmpty()) {
            for (String trapTypeId : trapTypeWithInfestation) {
                select.whereCustom("((fk_traptype != " + trapTypeId + ") OR (fk_traptype = " + trapTypeId + " AND trap_infest_value > 0)) ");
            }
        }
        if (!trapTypeWithInfestationAboveLimitValue.isEmpty()) {
            for (String trapTypeId : trapTypeWithInfestationAboveLimitValue) {
                select.whereCustom("((fk_traptype != " + trapTypeId + ") OR (fk_traptype = " + trapTypeId + " AND trap_infest_value >= limit_value))");
            }
        }
        if (!trapKindsWithInfestation.isEmpty()) {
            for (String trapKindId : trapKindsWithInfestation) {
                select.whereCustom("((fk_trapkind != " + trapKindId + ") OR (fk_trapkind = " + trapKindId + " AND trap_infest_value > 0)) ");
            }
        }
        if (!trapKindsWithInfestationAboveLimitValue.isEmpty()) {
            for (String trapKindId : trapKindsWithInfestationAboveLimitValue) {
                select.whereCustom("((fk_trapkind != " + trapKindId + ") OR (fk_trapkind = " + trapKindId + " AND trap_infest_value >= limit_value))");
            }
        }
        modifySystemTrapToMobileDetailSelect(select, mobileJobId);

        return select.queryAll();
    }

    // Applies the same filters as getActiveSystemTrapViewsToObjectInTrapTypeAndTrapKinds but has
    // no actiontype condition, so rows of any action type are returned. It also logs the query
    // time and row count.
    public static List<SystemTrapView> getAllSystemTrapViewsToObjectInTrapTypeAndTrapKinds(String mobileJobUuid, int mobileJobId,
                                                                                           int objectId, int addressId,
                                                                                           List<String> trapTypeIds,
                                                                                           List<String> trapKindIds,
                                                                                           List<String> emptyTrapKinds) {
        if (trapKindIds.isEmpty() && emptyTrapKinds.isEmpty()) {
            return new ArrayList<>();
        }

        String mobileSystemIds = getMobileSystemIds(objectId, mobileJobUuid);
        Select select = Select.from(SystemTrapView.class)
                .whereColumnEquals("fk_object", objectId)
                .whereXorY(whereMobileJobX(mobileSystemIds),
                        whereMobileJobY(mobileJobUuid))
                .whereColumnIn("fk_traptype", trapTypeIds);
        if (!trapKindIds.isEmpty() || !emptyTrapKinds.isEmpty()) {
            String trapKindSelection = "(";
            for (String trapKindId : trapKindIds) {
                trapKindSelection += "fk_trapkind = " + trapKindId + " OR ";
            }
            for (String trapKindId : emptyTrapKinds) {
                trapKindSelection += "(fk_trapkind = " + trapKindId + " AND system_trap_view.fk_trap = 0) OR ";
            }
            trapKindSelection = trapKindSelection.substring(0, trapKindSelection.lastIndexOf("OR")) + ")";

            select.whereCustom(trapKindSelection)
                    .whereColumnIn("fk_traptype", trapTypeIds);
        }

        if (addressId != -1) {
            select.whereColumnEquals("fk_address", addressId);
        }

        List<String> trapTypeWithInfestation = MobileDetailView.getMobileDetailIds(mobileJobId,
                EntityType.SYSTEMTYPE, FilterType.WITH_INFESTATION, trapTypeIds);
        List<String> trapTypeWithInfestationAboveLimitValue = MobileDetailView.getMobileDetailIds(mobileJobId,
                EntityType.SYSTEMTYPE, FilterType.WITH_INFESTATION_TRESHHOLD, trapTypeIds);
        List<String> trapKindsWithInfestation = MobileDetailView.getMobileDetailIds(mobileJobId,
                EntityType.SYSTEMKIND, FilterType.WITH_INFESTATION, trapKindIds);
        List<String> trapKindsWithInfestationAboveLimitValue = MobileDetailView.getMobileDetailIds(mobileJobId,
                EntityType.SYSTEMKIND, FilterType.WITH_INFESTATION_TRESHHOLD, trapKindIds);

        if (!trapTypeWithInfestation.isEmpty()) {
            for (String trapTypeId : trapTypeWithInfestation) {
                select.whereCustom("((fk_traptype != " + trapTypeId + ") OR (fk_traptype = " + trapTypeId + " AND trap_infest_value > 0)) ");
            }
        }
        if (!trapTypeWithInfestationAboveLimitValue.isEmpty()) {
            for (String trapTypeId : trapTypeWithInfestationAboveLimitValue) {
                select.whereCustom("((fk_traptype != " + trapTypeId + ") OR (fk_traptype = " + trapTypeId + " AND trap_infest_value >= limit_value))");
            }
        }
        if (!trapKindsWithInfestation.isEmpty()) {
            for (String trapKindId : trapKindsWithInfestation) {
                select.whereCustom("((fk_trapkind != " + trapKindId + ") OR (fk_trapkind = " + trapKindId + " AND trap_infest_value > 0)) ");
            }
        }
        if (!trapKindsWithInfestationAboveLimitValue.isEmpty()) {
            for (String trapKindId : trapKindsWithInfestationAboveLimitValue) {
                select.whereCustom("((fk_trapkind != " + trapKindId + ") OR (fk_trapkind = " + trapKindId + " AND trap_infest_value >= limit_value))");
            }
        }
        modifySystemTrapToMobileDetailSelect(select, mobileJobId);

        List<SystemTrapView> systemTrapViews = new ArrayList<>();
        // The nanoTime difference is divided by 1,000,000 to get whole milliseconds, so 12,700,000
        // ns is logged as 12ms. The row count follows in the same log line.
        long startTimeQuery = System.nanoTime();
        systemTrapViews.addAll(select.queryAll());
        long endTimeQuery = System.nanoTime();
        long timeDiff = (endTimeQuery - startTimeQuery) / 1000000;
        Log.d("Performance:", "Execution time for " + "getAllSystemTrapViewsToObjectInTrapTypeAndTrapKinds" + ": " + timeDiff + "ms " + systemTrapViews.size());
        return systemTrapViews;
    }

    // Lists the object's systems that the job has not recorded yet. The LEFT JOIN tries to pair
    // each row with an 'u' mobilejobtrap of this job, either by fk_trap when it is not '0' or by
    // unique id compared without regard to case. Keeping only rows where pk_mobilejobtrap is NULL
    // leaves the rows that found no such match.
    public static List<SystemTrapView> getSystemTrapViewWithoutJobTrap(String mobileJobUuid, int mobileJobId, int objectId,
                                                                       List<String> trapTypeIds, List<String> trapKindIds,
                                                                       List<String> emptyTrapKinds, int addressId, int zoneType) {
        if (trapKindIds.isEmpty() && emptyTrapKinds.isEmpty()) {
            return new ArrayList<>();
        }

        Select select = Select.custom(SystemTrapView.class, "LEFT JOIN mobilejobtrap " +
                        "ON mobilejobtrap.actiontype = 'u' " +
                        "AND mobilejobtrap.fk_mobilejob = '" + mobileJobUuid + "' " +
                        "AND ((system_trap_view.fk_trap != '0' AND system_trap_view.fk_trap = mobilejobtrap.fk_trap) " +
                        "OR UPPER(system_trap_view.unique_id) = UPPER(mobilejobtrap.uuid_system))")
                .whereColumnNull("mobilejobtrap.pk_mobilejobtrap");
        // Adds the shared object, type, kind, infestation, address, zone, date and location
        // conditions onto the joined Select.
        modifyObjectTypeKindZoneTenantFilterSelect(select, mobileJobId, mobileJobUuid, objectId,
                trapKindIds, emptyTrapKinds, trapTypeIds, addressId, zoneType);

        List<SystemTrapView> systemTraps = new ArrayList<>();
        long startTimeQuery = System.nanoTime();
        systemTraps.addAll(select.queryAll());
        long endTimeQuery = System.nanoTime();
        long timeDiff = (endTimeQuery - startTimeQuery) / 1000000;
        Log.d("Performance:", "Execution time for " + "getSystemTrapViewWithoutJobTrap" + ": " + timeDiff + "ms " + systemTraps.size());

        return systemTraps;
    }

    // Lists the object's systems that have an 'u' job trap in this job with one of the given
    // statuses. It pairs rows the same way as getSystemTrapViewWithoutJobTrap, but with an INNER
    // JOIN, so rows without a match drop out.
    public static List<SystemTrapView> getMobileJobTrapsModeNoInfest(String mobileJobUuid, int mobileJobId, int objectId,
                                                                     List<String> trapKindIds, List<String> emptyTrapKinds,
                                                                     List<String> trapTypeIds, List<String> trapStatusIds,
                                                                     int addressId, int zoneType) {
        // trapStatusIds must not be empty: with no ids there is no OR to cut at, and substring(0,
        // -1) throws. For example, ids [1, 2] give "(mobilejobtrap.fk_trap_status = 1 OR
        // mobilejobtrap.fk_trap_status = 2 )".
        String statusWhereClause = "(";
        for (String id : trapStatusIds) {
            statusWhereClause += "mobilejobtrap.fk_trap_status = " + id + " OR ";
        }
        statusWhereClause = statusWhereClause.substring(0, statusWhereClause.lastIndexOf("OR")) + ")";

        // The status test sits inside the ON clause, so only job traps with those statuses can
        // pair with a view row.
        Select select = Select.custom(SystemTrapView.class, "INNER JOIN mobilejobtrap " +
                "ON mobilejobtrap.actiontype = 'u' " +
                "AND mobilejobtrap.fk_mobilejob = '" + mobileJobUuid + "' " +
                "AND " + statusWhereClause + " " +
                "AND ((system_trap_view.fk_trap != '0' AND system_trap_view.fk_trap = mobilejobtrap.fk_trap) " +
                "OR UPPER(system_trap_view.unique_id) = UPPER(mobilejobtrap.uuid_system))");
        modifyObjectTypeKindZoneTenantFilterSelect(select, mobileJobId, mobileJobUuid, objectId,
                trapKindIds, emptyTrapKinds, trapTypeIds, addressId, zoneType);

        List<SystemTrapView> systemTraps = new ArrayList<>();
        long startTimeQuery = System.nanoTime();
        systemTraps.addAll(select.queryAll());
        long endTimeQuery = System.nanoTime();
        long timeDiff = (endTimeQuery - startTimeQuery) / 1000000;
        Log.d("Performance:", "Execution time for " + "getMobileJobTrapsModeNoInfest" + ": " + timeDiff + "ms " + systemTraps.size());

        return systemTraps;
    }

    // Lists systems whose job trap in this job has an infestation value above limitValue. This is
    // a strict comparison, which is why whereColumnLarger is given limitValue - 1 further down
    // when a value equal to the limit must pass. Here one number applies to all rows, unlike the
    // per-row limit_value used in the threshold rules.
    public static List<SystemTrapView> getMobileJobTrapsModeInfest(String mobileJobUuid, int mobileJobId, int objectId, List<String> trapKindIds,
                                                                   List<String> emptyTrapKinds, List<String> trapTypeIds, int limitValue,
                                                                   int addressId, int zoneType) {
        Select select = Select.custom(SystemTrapView.class, "INNER JOIN mobilejobtrap " +
                        "ON mobilejobtrap.actiontype = 'u' " +
                        "AND mobilejobtrap.fk_mobilejob = '" + mobileJobUuid + "' " +
                        "AND ((system_trap_view.fk_trap != '0' AND system_trap_view.fk_trap = mobilejobtrap.fk_trap) " +
                        "OR UPPER(system_trap_view.unique_id) = UPPER(mobilejobtrap.uuid_system))")
                .whereColumnLarger("mobilejobtrap.trap_infest_value", limitValue);
        modifyObjectTypeKindZoneTenantFilterSelect(select, mobileJobId, mobileJobUuid, objectId,
                trapKindIds, emptyTrapKinds, trapTypeIds, addressId, zoneType);

        List<SystemTrapView> systemTraps = new ArrayList<>();
        long startTimeQuery = System.nanoTime();
        systemTraps.addAll(select.queryAll());
        long endTimeQuery = System.nanoTime();
        long timeDiff = (endTimeQuery - startTimeQuery) / 1000000;
        Log.d("Performance:", "Execution time for " + "getMobileJobTrapsModeInfest" + ": " + timeDiff + "ms " + systemTraps.size());

        return systemTraps;
    }

    // Uses the same join and shared filters as getMobileJobTrapsModeNoInfest, with the status list
    // passed last. trapStatusIds must not be empty here either, for the same substring reason.
    public static List<SystemTrapView> getAbnormalMobileJobTraps(String mobileJobUuid, int mobileJobId, int objectId,
                                                                 List<String> trapKindIds, List<String> emptyTrapKinds,
                                                                 List<String> trapTypeIds, int addressId, int zoneType, List<String> trapStatusIds) {
        String statusWhereClause = "(";
        for (String id : trapStatusIds) {
            statusWhereClause += "fk_trap_status = " + id + " OR ";
        }
        statusWhereClause = statusWhereClause.substring(0, statusWhereClause.lastIndexOf("OR")) + ")";

        Select select = Select.custom(SystemTrapView.class, "INNER JOIN mobilejobtrap " +
                "ON mobilejobtrap.actiontype = 'u' " +
                "AND mobilejobtrap.fk_mobilejob = '" + mobileJobUuid + "' " +
                "AND " + statusWhereClause + " " +
                "AND ((system_trap_view.fk_trap != '0' AND system_trap_view.fk_trap = mobilejobtrap.fk_trap) " +
                "OR UPPER(system_trap_view.unique_id) = UPPER(mobilejobtrap.uuid_system))");
        modifyObjectTypeKindZoneTenantFilterSelect(select, mobileJobId, mobileJobUuid, objectId,
                trapKindIds, emptyTrapKinds, trapTypeIds, addressId, zoneType);

        List<SystemTrapView> systemTraps = new ArrayList<>();
        long startTimeQuery = System.nanoTime();
        systemTraps.addAll(select.queryAll());
        long endTimeQuery = System.nanoTime();
        long timeDiff = (endTimeQuery - startTimeQuery) / 1000000;
        Log.d("Performance:", "Execution time for " + "getAbnormalMobileJobTraps" + ": " + timeDiff + "ms " + systemTraps.size());

        return systemTraps;
    }

    // Lists the object's rows whose fk_trap is 0 or NULL, meaning rows not tied to a trap id,
    // within the job alternatives. A value of -1 for addressId or zoneType skips that filter. No
    // actiontype condition or location scope is applied.
    public static List<SystemTrapView> getNewToObject(String mobileJobUuid, int objectId, int addressId, int zoneType) {
        Select select = Select.from(SystemTrapView.class)
                .whereXorY(whereMobileJobX(getMobileSystemIds(objectId, mobileJobUuid)),
                        whereMobileJobY(mobileJobUuid));
        if (addressId != -1) {
            select.whereColumnEquals("fk_address", addressId);
        }
        if (zoneType != -1) {
            select.whereColumnEquals("zone_type", zoneType);
        }

        select.whereColumnEquals("fk_object", objectId)
                .whereXorY("fk_trap = 0", "fk_trap IS NULL");

        List<SystemTrapView> systemTraps = new ArrayList<>();
        long startTimeQuery = System.nanoTime();
        systemTraps.addAll(select.queryAll());
        long endTimeQuery = System.nanoTime();
        long timeDiff = (endTimeQuery - startTimeQuery) / 1000000;
        Log.d("Performance:", "Execution time for " + "getNewToObject" + ": " + timeDiff + "ms " + systemTraps.size());

        return systemTraps;
    }

    // Lists the rows of one room, matched by roomId when it is non-zero and by roomUuid otherwise.
    // With 0 and null, no room condition is added. objectId only feeds the job's exclusion list,
    // since no fk_object condition is set.
    public static List<SystemTrapView> getSystemTrapToRoomIdRoomUuid(String mobileJobUuid, int objectId, int roomId, String roomUuid) {
        Select select = Select.from(SystemTrapView.class)
                .whereXorY("system_trap_view.actiontype = '" + ExportActionType.UPDATE.value + "'",
                        "system_trap_view.actiontype IS NULL")
                .whereXorY(whereMobileJobX(getMobileSystemIds(objectId, mobileJobUuid)),
                        whereMobileJobY(mobileJobUuid));
        if (roomId != 0) {
            select.whereColumnEquals("fk_room", roomId);
        } else if (roomUuid != null) {
            select.whereColumnEquals("uuid_room", roomUuid);
        }

        return select.queryAll();
    }

    // Lists the object's other systems in the given types and kinds. The system named by
    // systemTrapId, or by systemTrapUuid when the id is null or 0, is left out. Unlike the Active
    // and All variants there is no early return, so with both kind lists empty only the type list
    // restricts the result.
    public static List<SystemTrapView> toObjectInTrapKind(String mobileJobUuid, int objectId, Integer systemTrapId,
                                                          String systemTrapUuid, List<String> trapTypeIds, List<String> trapKindIds,
                                                          List<String> emptyTrapKinds) {
        String mobileSystemIds = getMobileSystemIds(objectId, mobileJobUuid);

        Select select = Select.from(SystemTrapView.class)
                .whereColumnEquals("fk_object", objectId)
                .whereXorY("system_trap_view.actiontype = '" + ExportActionType.UPDATE.value + "'",
                        "system_trap_view.actiontype IS NULL")
                .whereXorY(whereMobileJobX(mobileSystemIds),
                        whereMobileJobY(mobileJobUuid))
                .whereColumnIn("fk_traptype", trapTypeIds);

        if (!trapKindIds.isEmpty() || !emptyTrapKinds.isEmpty()) {
            String trapKindSelection = "(";
            for (String trapKindId : trapKindIds) {
                trapKindSelection += "fk_trapkind = " + trapKindId + " OR ";
            }
            for (String trapKindId : emptyTrapKinds) {
                trapKindSelection += "(fk_trapkind = " + trapKindId + " AND system_trap_view.fk_trap = 0) OR ";
            }
            trapKindSelection = trapKindSelection.substring(0, trapKindSelection.lastIndexOf("OR")) + ")";

            select.whereCustom(trapKindSelection);
        }

        if (systemTrapId != null && systemTrapId != 0) {
            select.whereColumnNotEqual("fk_trap", systemTrapId.intValue());
        } else if (systemTrapUuid != null) {
            select.whereColumnNotEqual("unique_id", systemTrapUuid);
        }

        return select.queryAll();
    }

    // Lists rows of one type and one kind. Either the kind's setting or the type's setting decides
    // the infestation rule. If either is WITH_INFESTATION, a positive value is required. If either
    // is WITH_INFESTATION_TRESHHOLD, the value must reach the limit stored on the trap type record
    // rather than each row's limit_value.
    public static List<SystemTrapView> getSystemTrapViewsToObjectInTrapTypeAndTrapKind(String mobileJobUuid, int mobileJobId, int objectId, int trapTypeId, int trapKindId) {
        int trapKindSetting = MobileDetailView.getFilterType(mobileJobId, EntityType.SYSTEMKIND, trapKindId);
        int trapTypeSetting = MobileDetailView.getFilterType(mobileJobId, EntityType.SYSTEMTYPE, trapTypeId);
        String mobileSystemIds = getMobileSystemIds(objectId, mobileJobUuid);

        Select select = Select.from(SystemTrapView.class)
                .whereXorY("system_trap_view.actiontype = '" + ExportActionType.UPDATE.value + "'",
                        "system_trap_view.actiontype IS NULL")
                .whereXorY(whereMobileJobX(mobileSystemIds),
                        whereMobileJobY(mobileJobUuid))
                .whereColumnEquals("fk_object", objectId)
                .whereColumnEquals("fk_traptype", trapTypeId)
                .whereColumnEquals("fk_trapkind", trapKindId);

        if (trapKindSetting == PlanMobileDetailsSchema.FilterType.WITH_INFESTATION.value()
                || trapTypeSetting == PlanMobileDetailsSchema.FilterType.WITH_INFESTATION.value()) {
            select.whereColumnLarger("trap_infest_value", 0);
        }
        if (trapKindSetting == PlanMobileDetailsSchema.FilterType.WITH_INFESTATION_TRESHHOLD.value()
                || trapTypeSetting == PlanMobileDetailsSchema.FilterType.WITH_INFESTATION_TRESHHOLD.value()) {
            TrapType trapType = TrapType.findById(trapTypeId);
            // Larger than limitValue - 1 still keeps integer values equal to the limit: with a
            // limit of 5 the bound is 4, so 5 passes and 4 does not.
            select.whereColumnLarger("trap_infest_value", trapType.limitValue - 1);
        }
        modifySystemTrapToMobileDetailSelect(select, mobileJobId);

        return select.queryAll();
    }

    // Lists the job's recorded systems: view rows paired with an 'u' mobilejobtrap of this job,
    // where the job trap's actiontype is also checked against UPDATE's value. No object condition
    // is set, and objectId only builds the exclusion list. An addressId of -1 skips the address
    // filter.
    public static List<SystemTrapView> getMobileJobTrapsToIdsAndUuids(String mobileJobUuid, int objectId, int addressId) {
        Select select = Select.custom(SystemTrapView.class, "INNER JOIN mobilejobtrap " +
                        "ON mobilejobtrap.actiontype = 'u' " +
                        "AND mobilejobtrap.fk_mobilejob = '" + mobileJobUuid + "' " +
                        "AND ((system_trap_view.fk_trap != '0' AND system_trap_view.fk_trap = mobilejobtrap.fk_trap) " +
                        "OR UPPER(system_trap_view.unique_id) = UPPER(mobilejobtrap.uuid_system))")
                .whereColumnEquals("mobilejobtrap.actiontype", ExportActionType.UPDATE.value)
                .whereXorY(whereMobileJobX(getMobileSystemIds(objectId, mobileJobUuid)), whereMobileJobY(mobileJobUuid));
        if (addressId != -1) {
            select.whereColumnEquals("fk_address", addressId);
        }

        return select.queryAll();
    }

    // Adds the filter set that the mobilejobtrap queries share. actiontype must equal UPDATE's
    // value, with no NULL alternative. Then come the types, the object, the job alternatives, the
    // kinds, the per-type and per-kind infestation rules, the optional address and zone, a date
    // cutoff for finished jobs, and last the location scope.
    public static void modifyObjectTypeKindZoneTenantFilterSelect(Select select, int mobileJobId, String mobileJobUuid,
                                                                  int objectId, List<String> trapKindIds,
                                                                  List<String> emptyTrapKinds, List<String> trapTypeIds,
                                                                  int addressId, int zoneType) {
        // Shared column names are qualified with system_trap_view because callers join
        // mobilejobtrap, which has its own actiontype and trap_infest_value columns.
        select.whereColumnEquals("system_trap_view.actiontype", ExportActionType.UPDATE.value)
                .whereColumnIn("system_trap_view.fk_traptype", trapTypeIds)
                .whereColumnEquals("system_trap_view.fk_object", objectId)
                .whereXorY(whereMobileJobX(getMobileSystemIds(objectId, mobileJobUuid)), whereMobileJobY(mobileJobUuid));

        if (!trapKindIds.isEmpty() || !emptyTrapKinds.isEmpty()) {
            String trapKindSelection = "(";
            for (String trapKindId : trapKindIds) {
                trapKindSelection += "fk_trapkind = " + trapKindId + " OR ";
            }
            for (String trapKindId : emptyTrapKinds) {
                trapKindSelection += "(fk_trapkind = " + trapKindId + " AND system_trap_view.fk_trap = 0) OR ";
            }
            trapKindSelection = trapKindSelection.substring(0, trapKindSelection.lastIndexOf("OR")) + ")";

            select.whereCustom(trapKindSelection);
        }

        List<String> trapTypeWithInfestation = MobileDetailView.getMobileDetailIds(mobileJobId,
                EntityType.SYSTEMTYPE, FilterType.WITH_INFESTATION, trapTypeIds);
        List<String> trapTypeWithInfestationAboveLimitValue = MobileDetailView.getMobileDetailIds(mobileJobId,
                EntityType.SYSTEMTYPE, FilterType.WITH_INFESTATION_TRESHHOLD, trapTypeIds);
        List<String> trapKindsWithInfestation = MobileDetailView.getMobileDetailIds(mobileJobId,
                EntityType.SYSTEMKIND, FilterType.WITH_INFESTATION, trapKindIds);
        List<String> trapKindsWithInfestationAboveLimitValue = MobileDetailView.getMobileDetailIds(mobileJobId,
                EntityType.SYSTEMKIND, FilterType.WITH_INFESTATION_TRESHHOLD, trapKindIds);

        if (!trapTypeWithInfestation.isEmpty()) {
            for (String trapTypeId : trapTypeWithInfestation) {
                select.whereCustom("((fk_traptype != " + trapTypeId + ") OR (fk_traptype = " + trapTypeId + " AND system_trap_view.trap_infest_value > 0)) ");
            }
        }
        if (!trapTypeWithInfestationAboveLimitValue.isEmpty()) {
            for (String trapTypeId : trapTypeWithInfestationAboveLimitValue) {
                select.whereCustom("((fk_traptype != " + trapTypeId + ") OR (fk_traptype = " + trapTypeId + " AND system_trap_view.trap_infest_value >= system_trap_view.limit_value))");
            }
        }
        if (!trapKindsWithInfestation.isEmpty()) {
            for (String trapKindId : trapKindsWithInfestation) {
                select.whereCustom("((fk_trapkind != " + trapKindId + ") OR (fk_trapkind = " + trapKindId + " AND system_trap_view.trap_infest_value > 0)) ");
            }
        }
        if (!trapKindsWithInfestationAboveLimitValue.isEmpty()) {
            for (String trapKindId : trapKindsWithInfestationAboveLimitValue) {
                select.whereCustom("((fk_trapkind != " + trapKindId + ") OR (fk_trapkind = " + trapKindId + " AND system_trap_view.trap_infest_value >= system_trap_view.limit_value))");
            }
        }

        // As in the other methods, -1 for addressId or zoneType means that filter is not applied.
        if (addressId != -1) {
            select.whereColumnEquals("fk_address", addressId);
        }

        if (zoneType != -1) {
            select.whereColumnEquals("zone_type", zoneType);
        }

        // For a finished job, only systems installed on or before the order's execution date are
        // kept. Any exception in this block, such as from the job lookup, is logged and the date
        // filter is skipped. All other filters still apply.
        try {
            MobileJob mobileJob = MobileJob.findById(mobileJobUuid);
            if (mobileJob.isJobFinished()) {
                select.whereColumnSmallerOrEqual("date_installed", mobileJob.orderDateExecuted());
            }

        } catch (Exception exc) {
            Log.e("SystemTrapViewSchema", "Problem with dateCompare: ", exc);
        }

        modifySystemTrapToMobileDetailSelect(select, mobileJobId);
    }

    // Narrows a Select to the job's location scope. Detail entries are checked level by level:
    // building, then section, room, tenant and zone. Only the first level that has entries is
    // used. If no level has entries, all five flags are set, none of the single-flag branches
    // below matches, and no condition is added.
    public static void modifySystemTrapToMobileDetailSelect(Select select, int mobileJobId) {
        List<String> entityUuids = new ArrayList<>();
        List<String> entityIds = new ArrayList<>();
        Boolean filterBuilding = false;
        Boolean filterSection = false;
        Boolean filterRoom = false;
        Boolean filterAddress = false;
        Boolean filterZoneTypes = false;

        List<MobileDetailView> mobileDetailViews = MobileDetailView.getMobileDetails(mobileJobId, EntityType.BUILDING);
        if (!mobileDetailViews.isEmpty()) {
            filterBuilding = true;
        } else {
            mobileDetailViews = MobileDetailView.getMobileDetails(mobileJobId, EntityType.SECTION);
            if (!mobileDetailViews.isEmpty()) {
                filterSection = true;
            } else {
                mobileDetailViews = MobileDetailView.getMobileDetails(mobileJobId, EntityType.ROOM);
                if (!mobileDetailViews.isEmpty()) {
                    filterRoom = true;
                } else {
                    mobileDetailViews = MobileDetailView.getMobileDetails(mobileJobId, EntityType.TENANT);
                    if (!mobileDetailViews.isEmpty()) {
                        filterAddress = true;
                    } else {
                        mobileDetailViews = MobileDetailView.getMobileDetails(mobileJobId, EntityType.ZONE);
                        if (!mobileDetailViews.isEmpty()) {
                            filterZoneTypes = true;
                        } else {
                            filterBuilding = true;
                            filterSection = true;
                            filterRoom = true;
                            filterAddress = true;
                            filterZoneTypes = true;
                        }
                    }
                }
            }
        }

        // Each entry contributes its numeric id when that is non-zero, and otherwise its uuid.
        // Entries with neither are ignored.
        for (MobileDetailView mobileDetailView : mobileDetailViews) {
            if (mobileDetailView.entityId() != 0) {
                entityIds.add(String.valueOf(mobileDetailView.entityId()));
            } else if (mobileDetailView.entityUuid() != null) {
                entityUuids.add(mobileDetailView.entityUuid());
            }
        }

        // When both lists hold values, each adds its own IN condition, one on the id column and
        // one on the uuid column.
        if (filterBuilding && !filterSection && !filterRoom && !filterAddress && !filterZoneTypes) {
            if (!entityIds.isEmpty()) {
                select.whereColumnIn("fk_building", entityIds);
            }
            if (!entityUuids.isEmpty()) {
                select.whereColumnIn("uuid_building", entityUuids);
            }
        } else if (!filterBuilding && filterSection && !filterRoom && !filterAddress && !filterZoneTypes) {
            if (!entityIds.isEmpty()) {
                select.whereColumnIn("fk_section", entityIds);
            }
            if (!entityUuids.isEmpty()) {
                select.whereColumnIn("uuid_section", entityUuids);
            }
        } else if (!filterBuilding && !filterSection && filterRoom && !filterAddress && !filterZoneTypes) {
            if (!entityIds.isEmpty()) {
                select.whereColumnIn("fk_room", entityIds);
            }
            if (!entityUuids.isEmpty()) {
                select.whereColumnIn("uuid_room", entityUuids);
            }
        } else if (!filterBuilding && !filterSection && !filterRoom && filterAddress && !filterZoneTypes) {
            // Tenant entries are matched by id only; uuid entries are not used at this level.
            if (!entityIds.isEmpty()) {
                select.whereColumnIn("fk_address", entityIds);
            }
        } else if (!filterBuilding && !filterSection && !filterRoom && !filterAddress && filterZoneTypes) {
            // Zone entries name site zones, but rows carry a zone type, so each zone is looked up
            // and its type is collected once. For example, zones 7 and 8 of type 2 and zone 9 of
            // type 3 give ["2", "3"]. Zones that are not found are skipped, and if none is found
            // no zone condition is added.
            if (!entityIds.isEmpty()) {
                List<String> zoneTypes = new ArrayList<>();
                for (String id : entityIds) {
                    SiteZone siteZone = SiteZone.findById(Integer.valueOf(id));
                    if (siteZone != null && !zoneTypes.contains(String.valueOf(siteZone.zoneType()))) {
                        zoneTypes.add(String.valueOf(siteZone.zoneType()));
                    }
                }
                if (!zoneTypes.isEmpty()) {
                    select.whereColumnIn("zone_type", zoneTypes);
                }
            }
        }
    }

    // Resolves the room from the row's id and uuid through RoomViewSchema.
    public RoomView getRoom() {
        return RoomViewSchema.getRoomToIdOrUuid(roomId, uuidRoom);
    }

    // Resolves the section from the row's id and uuid.
    public SectionView getSection() {
        return SectionView.getSectionToIdOrUuid(sectionId, uuidSection);
    }

    // Resolves the building from the row's id and uuid.
    public BuildingView getBuilding() {
        return BuildingView.getBuildingToIdOrUuid(buildingId, uuidBuilding);
    }

    // Builds the location text with SystemUtils.getPathText. The descriptions come first from the
    // installed trap and then from the job's mobile system with the same uuid. When both exist,
    // the mobile system's values win because they are assigned second. A flag left false keeps
    // that part as an empty string.
    public String getPathText(String mobileJobUuid, boolean displayPosDescription, boolean displayDescription) {
        Trap trap = null;
        if (trapId != null) {
            trap = Trap.findById(trapId);
        }
        MobileSystem mobileSystem = null;
        if (uuid != null) {
            mobileSystem = MobileSystem.getMobileSystemToUuidAndMobileJob(uuid, mobileJobUuid);
        }

        // These locals shadow the fields of the same names, so the view's own posDescription and
        // description are not used in this method.
        String posDescription = "";
        String description = "";
        if (trap != null) {
            if (displayPosDescription) {
                posDescription = trap.posDescription;
            }
            if (displayDescription) {
                description = trap.description;
            }
        }
        if (mobileSystem != null) {
            if (displayPosDescription) {
                posDescription = mobileSystem.posDescription;
            }
            if (displayDescription) {
                description = mobileSystem.description;
            }
        }

        return SystemUtils.getPathText(buildingId, uuidBuilding, sectionId, uuidSection, roomId, uuidRoom, posDescription, description);
    }

    // Returns the job's mobile system with this row's uuid, or a new one for that uuid bound to
    // the job. The view's id, number, location, kind, type, group, unit, limit, template,
    // availability and position description are copied onto it. The description, zone type and
    // install date are not copied.
    public MobileSystem getMobileSystem(String mobileJobUuid) {
        MobileSystem mobileSystem = MobileSystem.getMobileSystemToUuidAndMobileJob(uuid, mobileJobUuid);
        if (mobileSystem == null) {
            mobileSystem = new MobileSystem(uuid);
            mobileSystem.mobileJobUUID(mobileJobUuid);
        }

        mobileSystem.systemId(trapId);
        mobileSystem.systemNumber(number);
        mobileSystem.objectId(objectId);
        mobileSystem.buildingId(buildingId);
        mobileSystem.uuidBuilding(uuidBuilding);
        mobileSystem.sectionId(sectionId);
        mobileSystem.uuidSection(uuidSection);
        mobileSystem.roomId(roomId);
        mobileSystem.uuidRoom(uuidRoom);
        mobileSystem.roomId(roomId);
        mobileSystem.uuidRoom(uuidRoom);
        mobileSystem.trapKindId(trapKindId);
        mobileSystem.trapTypeId(trapTypeId);
        mobileSystem.systemGroupId(trapSystemId);
        mobileSystem.trapUnitId(trapUnitId);
        mobileSystem.limitValue(limitValue);
        mobileSystem.siteSystemTemplateId(siteSystemTemplateId);
        mobileSystem.availability(availability);
        mobileSystem.posDescription(posDescription);

        return mobileSystem;
    }

    // Returns the number and the kind name, so 12 and "Box" give "12 Box". A missing kind gives
    // the fixed placeholder text, and a null number prints as "null".
    public String getName() {
        TrapKind trapKind = TrapKind.findById(trapKindId);
        String name = "TrapKindNotFoundUpdateCoreData";
        if (trapKind != null) {
            name = trapKind.kindName();
        }
        return number + " " + name;
    }

    // Returns 0 when the kind is not found, and otherwise the kind's colour value.
    public int getKindColor() {
        TrapKind trapKind = TrapKind.findById(trapKindId);
        int kindColorRGBHex = 0;
        if (trapKind != null) {
            kindColorRGBHex = trapKind.colorRGBHex();
        }
        return kindColorRGBHex;
    }

    // Formats the type name followed, in parentheses, by the R.string.SchwellwertKurz label and
    // this row's limitValue. A type "Bait" with limit 5 gives "Bait (label 5)", and an unknown
    // type gives "".
    public String getTypeText(Context context) {
        TrapType trapType = TrapType.findById(trapTypeId);
        if (trapType != null) {
            return trapType.typeName + " (" + context.getResources().getString(R.string.SchwellwertKurz) + " " + limitValue + ")";
        }
        return "";
    }
}
