/*
 * Maps the building_view view, which merges active stationary buildings with mobile-building rows
 * whose actiontype is 'u'. It also builds the SQL constraints that select one object's buildings
 * for one mobile job. getBuildingsToObjectAndMobileJob passes whereXorY two constraints: a
 * job-less one that skips buildings whose unique_id matches a mobile building id of the job, and
 * one matching the job itself. countSectionsToBuilding builds on that list, and getMobileBuilding
 * turns a view row into a MobileBuilding marked as an update.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;
import com.dalratia.pestsoft.annotation.View;
import com.dalratia.pestsoft.utils.PrefUtils;

import java.util.List;

@Table(name = "building_view")
@View(
		select = "SELECT building.pk_building AS fk_building, " +
				"building.unique_id AS unique_id, " +
				"building.fk_object AS fk_object, " +
				"building.building_name AS building_name, " +
				"NULL AS fk_mobilejob" +
		" FROM building" +
		" WHERE building.flag_active = 1" +
		" UNION " +
		"SELECT mobilebuilding.pk_building AS fk_building, " +
				"mobilebuilding.unique_id AS unique_id, " +
				"mobilebuilding.fk_site AS fk_object, " +
				"mobilebuilding.building_name AS building_name, " +
				"mobilebuilding.fk_mobilejob AS fk_mobilejob" +
		" FROM mobilebuilding" +
		" WHERE mobilebuilding.actiontype = 'u'"
)
public class BuildingViewSchema {
	
	@Column(name = "fk_building")
	Integer buildingId;
	
	@Column(name = "building_name")
	String buildingName;
	
	@Column(name = "unique_id")
	String buildingUuid;
	
	@Column(name = "fk_object", foreignKey = "Object")
	Integer object;
	
	@Column(name = "flag_filtered")
	boolean flagFiltered;
	
	@Column(name = "fk_mobilejob", foreignKey = "MobileJob")
	String mobileJobUUID;
	
	
	// Query Constraints
	
	public static String whereMobileJobX(String uuidsToIgnore) {
		String where = "";
		// The parenthesis opens only when the NOT IN part follows, e.g.
		// "(building_view.fk_mobilejob IS NULL AND UPPER(building_view.unique_id) NOT IN (UPPER('a')))".
		if(uuidsToIgnore != null && !uuidsToIgnore.isEmpty())
			where = "(";
		
		where = where + "building_view.fk_mobilejob IS NULL ";
		
		if(uuidsToIgnore != null && !uuidsToIgnore.isEmpty()) {
			where = where + "AND UPPER(building_view.unique_id) NOT IN (" + uuidsToIgnore + "))";
		}
		
		return where;
	}
	
	private static String whereMobileJobY(String uuid) {
		return "building_view.fk_mobilejob = " + quoteLiteral(uuid);
	}
	
	/**
	 * Wraps the value in single quotes and doubles any embedded ones, so O'Neil becomes 'O''Neil'.
	 * A null value turns into the literal 'null'.
	 */
	private static String quoteLiteral(java.lang.Object value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
	
	/**
	 * A non-null, non-zero id wins over the uuid. With neither usable, the result is null and no
	 * query runs.
	 */
	public static BuildingView getBuildingToIdOrUuid(Integer buildingId, String uuid) {
		if(buildingId != null && buildingId != 0)
			return Select.from(BuildingView.class).whereColumnEquals("fk_building", buildingId.intValue()).queryObject();
		else if(uuid != null)
			return Select.from(BuildingView.class).whereColumnEquals("unique_id", uuid).queryObject();
		
		return null;
	}
	
	public static List<BuildingView> getBuildingsToObjectAndMobileJob(int objektId, String uuid) {
		return Select.from(BuildingView.class).whereColumnEquals("fk_object", objektId)
				.whereXorY(whereMobileJobX(getMobileBuildingIds(objektId, uuid)), whereMobileJobY(uuid))
				.queryAll();
	}
	
	/**
	 * Builds a comma-separated list such as "UPPER('a'), UPPER('b')" from the ids of the job's
	 * mobile buildings; cutting at the last comma drops the trailing ", ". An empty list yields
	 * "", which makes whereMobileJobX leave out its NOT IN part.
	 */
	public static String getMobileBuildingIds (int objectId, String mobileJobUuid) {
		List<MobileBuilding> mobileBuildings = MobileBuilding.getBuildingsToObject(objectId, mobileJobUuid);
		
		String mobileBuildingIds = "";
		if(!mobileBuildings.isEmpty()) {
			for (MobileBuilding building : mobileBuildings) {
				mobileBuildingIds = mobileBuildingIds + "UPPER(" + quoteLiteral(building.id) + "), ";
			}
			mobileBuildingIds = mobileBuildingIds.substring(0, mobileBuildingIds.lastIndexOf(","));
		}
		
		return mobileBuildingIds;
	}
	
	/**
	 * Fetches the same buildings as getBuildingsToObjectAndMobileJob for objectId and
	 * buildingName. With locationId -1 every one counts; otherwise only those for which
	 * SectionView reports a count above 0.5, that is, at least one section for the location.
	 */
	public static long countSectionsToBuilding(int objectId, String buildingName, int locationId) {
		long sections = 0;
		List<BuildingView> buildings = getBuildingsToObjectAndMobileJob(objectId, buildingName);
		if(locationId != -1) {
			for(BuildingView building:buildings) {
				if(SectionView.countSectionsToBuilding(building.mobileJobUUID, building.buildingId, building.buildingUuid, locationId) > 0.5)
					sections++;
			}
		} else {
			sections = buildings.size();
		}
		return sections;
	}
	
	@Override
	public String toString() {
		return buildingName;
	}

	/**
	 * Reuses the MobileBuilding stored for this uuid and job, or creates one. In either case it
	 * then overwrites the action type, user and building data from this view row.
	 */
	public MobileBuilding getMobileBuilding(String mobileJobUuid) {
		MobileBuilding mobileBuilding = MobileBuilding.getMobileBuildingToJobAndUuid(buildingUuid, mobileJobUuid);
		if(mobileBuilding == null) {
			mobileBuilding = new MobileBuilding(buildingUuid);
			mobileBuilding.mobileJobUUID(mobileJobUuid);
		}
		
		mobileBuilding.actionType(ExportActionType.UPDATE);
		mobileBuilding.actionUser(PrefUtils.getCurrentUserId());
		mobileBuilding.buildingId(buildingId);
		mobileBuilding.buildingName(buildingName);
		mobileBuilding.objectId(object);
		
		return mobileBuilding;
	}
	
}
