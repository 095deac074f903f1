/*
 * Maps stored mobile job actions to the "mobilejobaction" table through the annotated fields and
 * provides static lookups plus instance helpers for one action. Each static lookup chains column
 * conditions on Select.from(MobileJobAction.class) and ends with queryAll, queryObject or count;
 * most of them keep only rows whose actiontype equals ExportActionType.UPDATE.value and that
 * belong to one fk_mobilejob. A location is referenced by typeRef together with a numeric refKey
 * and/or a refUuid, and several lookups branch on which of the two identifiers is present. The
 * instance helpers reload the row by id through MobileJobAction.findById and then follow linked
 * type, product and location records to build display text, quantities and address or zone
 * answers.
 */
package com.dalratia.pestsoft.db;

import android.content.Context;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

@Table(name = "mobilejobaction", version = "6", action = Table.ACTION.EXPORT, user = true)
class MobileJobActionSchema {

	@Column(name = "action_date")
	String actionDate;

	/**
	 * Stored amount in the product's base quantity; actionQuantityToShow divides it by the
	 * per-unit amount before it is displayed.
	 */
	@Column(name = "action_quantity")
	float actionQuantity;

	@Column(name = "fk_actionresponsible")
	ActionResponsible actionResponsibleId;

	@Column(name = "fk_actionstate")
	ActionState actionStateId;

	@Column(name = "actiontype")
	ExportActionType actionType;

	/**
	 * Resolved through ActionType.findById in getTypeName; a type that is not found leaves the
	 * type name empty.
	 */
	@Column(name = "fk_actiontype", foreignKey = "ActionType")
	Integer actionTypeId;

	@Column(name = "application_quantity")
	Integer applicationQuantity;

	@Column(name = "due_date")
	String dueDate;

	/**
	 * The instance helpers reload the stored row with this id, so they work on persisted values
	 * rather than on unsaved changes to these fields.
	 */
	@Column(name = "pk_mobilejobaction", id = true)
	String id;

	@Column(name = "fk_mobilejob", foreignKey = "MobileJob")
	String mobileJobId;

	@Column(name = "note")
	String note;

	/**
	 * A value of 0 means the action is not tied to an open action, which is how
	 * getMobileJobActionsByMobileJobIdWithoutOpenAction selects unlinked rows.
	 */
	@Column(name = "fk_open_jobaction", foreignKey = "OpenAction")
	Integer openJobActionId;

	@Column(name = "fk_pestgroup", foreignKey = "PestGroup")
	Integer pestGroupId;

	@Column(name = "pest_quantity")
	Integer pestQuantity;

	@Column(name = "fk_pesttype", foreignKey = "PestType")
	Integer pestTypeId;

	@Column(name = "fk_product", foreignKey = "Product")
	Integer productId;

	@Column(name = "application_fk_productunit")
	Integer productUnitId;

	@Column(name = "recorded_date")
	String recordedDate;

	/**
	 * Numeric location key; lookups treat both null and 0 as "no key" and then fall back to
	 * refUuid.
	 */
	@Column(name = "ref_key")
	Integer refKey;

	@Column(name = "ref_uuid")
	String refUuid;

	/**
	 * Selects which kind of location refKey/refUuid point to; the instance switch statements need
	 * it non-null, because switching on a null enum throws NullPointerException.
	 */
	@Column(name = "type_ref")
	ReferenceType typeRef;
	
	/**
	 * Returns every row of the job whatever its actiontype, unlike the UPDATE-only lookups further
	 * down.
	 */
	public static List<MobileJobAction> getMobileJobActionsByJobId(String jobId) {
		return Select.from(MobileJobAction.class).whereColumnEquals("fk_mobilejob", jobId).queryAll();
	}

	/**
	 * Expects one UPDATE row per open action; queryObject yields a single record rather than a
	 * list.
	 */
	public static MobileJobAction getMobileJobActionByOpenActionId(int openActionId) {
		return Select.from(MobileJobAction.class)
			.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
			.whereColumnEquals("fk_open_jobaction", openActionId)
			.queryObject();
	}

	/**
	 * The row count is returned as a float through the method's return type.
	 */
	public static float countMobileJobActionsForMobileJob(String mobileJobId) {
		return Select.from(MobileJobAction.class).whereColumnEquals("fk_mobilejob", mobileJobId).count();
	}
	
	public static List<MobileJobAction> getMobileJobActionsForMobileJob(String mobileJobId) {
		return Select.from(MobileJobAction.class).whereColumnEquals("fk_mobilejob", mobileJobId).queryAll();
	}
	
	/**
	 * Picks the narrowest filter the identifiers allow: refKey=5 with refUuid="a1" matches both
	 * columns, refKey=0 with "a1" matches only ref_uuid, and null/0 with null returns an empty
	 * list without any query.
	 */
	public static List<MobileJobAction> getMobileJobActionsByTypeRefByRefKey(String mobileJobId, ReferenceType type, Integer refKey, String refUuid) {
		// The null check must come first, because comparing an Integer with 0 unboxes it.
		if (refKey != null && refKey != 0 && refUuid != null) {
			return Select.from(MobileJobAction.class)
				.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
				.whereColumnEquals("fk_mobilejob", mobileJobId)
				.whereColumnEquals("type_ref", type.value)
				.whereColumnEquals("ref_key", refKey.intValue())
				.whereColumnEquals("ref_uuid", refUuid).queryAll();
		} else if (refKey != null && refKey != 0) {
			return Select.from(MobileJobAction.class)
				.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
				.whereColumnEquals("fk_mobilejob", mobileJobId)
				.whereColumnEquals("type_ref", type.value)
				.whereColumnEquals("ref_key", refKey.intValue()).queryAll();
		} else if (refUuid != null) {
			return Select.from(MobileJobAction.class)
				.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
				.whereColumnEquals("fk_mobilejob", mobileJobId)
				.whereColumnEquals("type_ref", type.value)
				.whereColumnEquals("ref_uuid", refUuid).queryAll();
		} else {
			return new ArrayList<>();
		}
	}

	/**
	 * Same key/uuid branching as the type lookup, but filtered by open action instead of reference
	 * type, so rows of any location type match.
	 */
	public static List<MobileJobAction> getMobileJobActionByRefKeyByOpenActionId(String mobileJobId, Integer refKey, String refUuid, int openActionId) {
		if (refKey != null && refKey != 0 && refUuid != null) {
			return Select.from(MobileJobAction.class)
				.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
				.whereColumnEquals("fk_mobilejob", mobileJobId)
				.whereColumnEquals("ref_key", refKey.intValue())
				.whereColumnEquals("ref_uuid", refUuid)
				.whereColumnEquals("fk_open_jobaction", openActionId).queryAll();
		} else if (refKey != null && refKey != 0) {
			return Select.from(MobileJobAction.class)
				.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
				.whereColumnEquals("fk_mobilejob", mobileJobId)
				.whereColumnEquals("ref_key", refKey.intValue())
				.whereColumnEquals("fk_open_jobaction", openActionId).queryAll();
		} else if (refUuid != null) {
			return Select.from(MobileJobAction.class)
				.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
				.whereColumnEquals("fk_mobilejob", mobileJobId)
				.whereColumnEquals("ref_uuid", refUuid)
				.whereColumnEquals("fk_open_jobaction", openActionId).queryAll();
		} else {
			return new ArrayList<>();
		}
	}

	/**
	 * Keeps actions of the given open action whose reference type differs from the passed one.
	 */
	public static List<MobileJobAction> getMobileJobActionsConsideringOpenActionsExcludingRefType(String mobileJobId, ReferenceType type, int openActionId) {
		return Select.from(MobileJobAction.class)
			.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
			.whereColumnEquals("fk_mobilejob", mobileJobId)
			.whereColumnNotEqual("type_ref", type.value)
			.whereColumnEquals("fk_open_jobaction", openActionId).queryAll();
	}

	/**
	 * Note the inverted open-action test: rows of the given open action are excluded, and all
	 * other rows in that state are kept.
	 */
	public static List<MobileJobAction> getMobileJobActionsByActionStateExcludingObjectAction(String mobileJobId, ActionState state, int openActionId) {
		return Select.from(MobileJobAction.class)
			.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
			.whereColumnEquals("fk_mobilejob", mobileJobId)
			.whereColumnEquals("fk_actionstate", state.value)
			.whereColumnNotEqual("fk_open_jobaction", openActionId).queryAll();
	}

	public static List<MobileJobAction> getMobileJobActionsByResponsible(String mobileJobId, ActionResponsible responsible, int openActionId) {
		return Select.from(MobileJobAction.class)
			.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
			.whereColumnEquals("fk_mobilejob", mobileJobId)
			.whereColumnEquals("fk_actionresponsible", responsible.value)
			.whereColumnEquals("fk_open_jobaction", openActionId).queryAll();
	}

	/**
	 * Builds the shared filter once and adds at most one identifier condition, with refKey taking
	 * precedence over refUuid.
	 */
	public static List<MobileJobAction> getMobileJobActionConsideringOpenActions(String mobileJobId, ReferenceType type, Integer refKey, String refUuid, int openActionId) {
		Select mobileJobActions = Select.from(MobileJobAction.class)
			.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
			.whereColumnEquals("fk_mobilejob", mobileJobId)
			.whereColumnEquals("type_ref", type.value)
			.whereColumnEquals("fk_open_jobaction", openActionId);
		if (refKey != null && refKey != 0) {
			return mobileJobActions.whereColumnEquals("ref_key", refKey.intValue()).queryAll();
		} else if (refUuid != null) {
			return mobileJobActions.whereColumnEquals("ref_uuid", refUuid).queryAll();
		} else {
			// Unlike getMobileJobActionsByTypeRefByRefKey, missing identifiers return every row of
			// that type for the open action instead of an empty list.
			return mobileJobActions.queryAll();
		}
	}

	/**
	 * Equivalent to the five-argument overload called with neither refKey nor refUuid.
	 */
	public static List<MobileJobAction> getMobileJobActionConsideringOpenActions(String mobileJobId, ReferenceType type, int openActionId) {
		return Select.from(MobileJobAction.class)
			.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
			.whereColumnEquals("fk_mobilejob", mobileJobId)
			.whereColumnEquals("type_ref", type.value)
			.whereColumnEquals("fk_open_jobaction", openActionId).queryAll();
	}

	public static List<MobileJobAction> getMobileJobActionByProductId(String mobileJobId, int productId) {
		return Select.from(MobileJobAction.class)
			.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
			.whereColumnEquals("fk_mobilejob", mobileJobId)
			.whereColumnEquals("fk_product", productId).queryAll();
	}

	/**
	 * Liefert die Aktionen eines Jobs, deren IDs in der übergebenen Liste enthalten sind
	 * und die dem ausgewählten Verantwortlichen zugeordnet sind
	 * @param job
	 * @param actionIds
	 * @param responsible
	 * @return
	 */
	public static List<MobileJobAction> getMobileJobActionsInActionIdsForResponsible(String job, List<String> actionIds, ActionResponsible responsible) {
		// actionIds are matched against the primary key column with an IN condition, so only
		// actions from that list can be returned.
		return Select.from(MobileJobAction.class)
			.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
			.whereColumnEquals("fk_mobilejob", job)
			.whereColumnIn("pk_mobilejobaction", actionIds)
			.whereColumnEquals("fk_actionresponsible", responsible.value).queryAll();
	}

	/**
	 * Returns the UPDATE rows of the job that are not linked to an open action (fk_open_jobaction
	 * 0), leaving out trap actions.
	 */
	public static List<MobileJobAction> getMobileJobActionsByMobileJobIdWithoutOpenAction(String mobileJobId) {
		return Select.from(MobileJobAction.class)
			.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
			.whereColumnNotEqual("type_ref", ReferenceType.TRAP.value)		// Fallen ausgenommen
			.whereColumnEquals("fk_mobilejob", mobileJobId)
			.whereColumnEquals("fk_open_jobaction", 0).queryAll();
	}

	public static List<MobileJobAction> getOpenMobileJobActionsByMobileJobIdAndBuilding(String mobileJobId, int buildingId, String buildingUuid) {
		// Uses both identifiers when both are given; a buildingId of 0 counts as absent, and with
		// neither identifier the method returns an empty list.
		if (buildingId != 0 && buildingUuid != null) {
			return Select.from(MobileJobAction.class)
				.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
				.whereColumnEquals("ref_key", buildingId)
				.whereColumnEquals("ref_uuid", buildingUuid)
				.whereColumnEquals("type_ref", ReferenceType.BUILDING.value)
				.whereColumnEquals("fk_mobilejob", mobileJobId).queryAll();
		} else if (buildingId != 0) {
			// The key-only branch puts no condition on ref_uuid, so building rows match whether or
			// not they also carry a uuid.
			return Select.from(MobileJobAction.class)
			.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
			.whereColumnEquals("ref_key", buildingId)
			.whereColumnEquals("type_ref", ReferenceType.BUILDING.value)
			.whereColumnEquals("fk_mobilejob", mobileJobId).queryAll();
		} else if (buildingUuid != null) {
			return Select.from(MobileJobAction.class)
				.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
				.whereColumnEquals("ref_uuid", buildingUuid)
				.whereColumnEquals("type_ref", ReferenceType.BUILDING.value)
				.whereColumnEquals("fk_mobilejob", mobileJobId).queryAll();
		}
		return new ArrayList<>();
	}

	/**
	 * Unlike the building lookup, the key-only branch requires a null ref_uuid and the uuid-only
	 * branch requires ref_key 0, so a row that carries both identifiers is found only when both
	 * are passed.
	 */
	public static List<MobileJobAction> getOpenMobileJobActionsByMobileJobIdAndSection(String mobileJobId, int sectionId, String sectionUuid) {
		if (sectionId != 0 && sectionUuid != null) {
			return Select.from(MobileJobAction.class)
				.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
				.whereColumnEquals("ref_key", sectionId)
				.whereColumnEquals("ref_uuid", sectionUuid)
				.whereColumnEquals("type_ref", ReferenceType.SECTION.value)
				.whereColumnEquals("fk_mobilejob", mobileJobId).queryAll();
		} else if (sectionId != 0) {
			return Select.from(MobileJobAction.class)
				.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
				.whereColumnEquals("ref_key", sectionId)
				.whereColumnNull("ref_uuid")
				.whereColumnEquals("type_ref", ReferenceType.SECTION.value)
				.whereColumnEquals("fk_mobilejob", mobileJobId).queryAll();
		} else if (sectionUuid != null) {
			return Select.from(MobileJobAction.class)
				.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
				.whereColumnEquals("ref_key", 0)
				.whereColumnEquals("ref_uuid", sectionUuid)
				.whereColumnEquals("type_ref", ReferenceType.SECTION.value)
				.whereColumnEquals("fk_mobilejob", mobileJobId).queryAll();
		} else {
			return new ArrayList<>();
		}
	}

	/**
	 * Applies the same three-way split as the section lookup, with type_ref fixed to ROOM.
	 */
	public static List<MobileJobAction> getOpenMobileJobActionsByMobileJobIdAndRoom(String mobileJobId, int roomId, String roomUuid) {
		if (roomId != 0 && roomUuid != null) {
			return Select.from(MobileJobAction.class)
				.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
				.whereColumnEquals("ref_key", roomId)
				.whereColumnEquals("ref_uuid", roomUuid)
				.whereColumnEquals("type_ref", ReferenceType.ROOM.value)
				.whereColumnEquals("fk_mobilejob", mobileJobId).queryAll();
		} else if (roomId != 0) {
			return Select.from(MobileJobAction.class)
				.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
				.whereColumnEquals("ref_key", roomId)
				.whereColumnNull("ref_uuid")
				.whereColumnEquals("type_ref", ReferenceType.ROOM.value)
				.whereColumnEquals("fk_mobilejob", mobileJobId).queryAll();
		} else if (roomUuid != null) {
			return Select.from(MobileJobAction.class)
				.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
				.whereColumnEquals("ref_uuid", roomUuid)
				.whereColumnEquals("ref_key", 0)
				.whereColumnEquals("type_ref", ReferenceType.ROOM.value)
				.whereColumnEquals("fk_mobilejob", mobileJobId).queryAll();
		} else {
			return new ArrayList<>();
		}
	}

	/**
	 * Liefert die Aktionen eines Jobs zu den übergebenen Bereichs-IDs und -UUIDs
	 *
	 * @param jobId
	 * @param sectionIds
	 * @param sectionUuids
	 * @return
	 */
	public static List<MobileJobAction> getOpenMobileJobActionsByMobileJobIdAndSections(String jobId, List<String> sectionIds, List<String> sectionUuids) {
		// With only uuids or only ids, a single IN query on that column is run; otherwise three
		// queries are concatenated.
		List<MobileJobAction> openMobileActions = new ArrayList<>();
		if (sectionIds.isEmpty() && !sectionUuids.isEmpty()) {
			openMobileActions.addAll(Select.from(MobileJobAction.class)
 				.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
				.whereColumnIn("ref_uuid", sectionUuids)
				.whereColumnEquals("type_ref", ReferenceType.SECTION.value)
				.whereColumnEquals("fk_mobilejob", jobId).queryAll());
		} else if (!sectionIds.isEmpty() && sectionUuids.isEmpty()) {
			openMobileActions.addAll(Select.from(MobileJobAction.class)
				.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
				.whereColumnIn("ref_key", sectionIds)
				.whereColumnEquals("type_ref", ReferenceType.SECTION.value)
				.whereColumnEquals("fk_mobilejob", jobId).queryAll());
		} else {
			// alle Kombinationen von IDs und UUIDs abfragen
			openMobileActions.addAll(Select.from(MobileJobAction.class)
				.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
				.whereColumnIn("ref_key", sectionIds)
				.whereColumnIn("ref_uuid", sectionUuids)
				.whereColumnEquals("type_ref", ReferenceType.SECTION.value)
				.whereColumnEquals("fk_mobilejob", jobId).queryAll());
			openMobileActions.addAll(Select.from(MobileJobAction.class)
				.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
				.whereColumnIn("ref_key", sectionIds)
				.whereColumnNotIn("ref_uuid", sectionUuids)
				.whereColumnEquals("type_ref", ReferenceType.SECTION.value)
				.whereColumnEquals("fk_mobilejob", jobId).queryAll());
			openMobileActions.addAll(Select.from(MobileJobAction.class)
				.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
				.whereColumnNotIn("ref_key", sectionIds)
				.whereColumnIn("ref_uuid", sectionUuids)
				.whereColumnEquals("type_ref", ReferenceType.SECTION.value)
				.whereColumnEquals("fk_mobilejob", jobId).queryAll());

		}

		return openMobileActions;
	}

	/**
	 * Liefert die Aktionen eines Jobs zu den übergebenen Raum-IDs und -UUIDs
	 *
	 * @param mobileJobId
	 * @param roomIds
	 * @param roomUuids
	 * @return
	 */
	public static List<MobileJobAction> getOpenMobileJobActionsByMobileJobIdAndRooms(String mobileJobId, List<String> roomIds, List<String> roomUuids) {
		// Runs the same partitioning as the section variant, but its three combined queries append
		// in a different order, so both-IN matches come last here.
		List<MobileJobAction> openMobileActions = new ArrayList<>();
		if (roomIds.isEmpty() && !roomUuids.isEmpty()) {
			openMobileActions.addAll(Select.from(MobileJobAction.class)
				.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
				.whereColumnIn("ref_uuid", roomUuids)
				.whereColumnEquals("type_ref", ReferenceType.ROOM.value)
				.whereColumnEquals("fk_mobilejob", mobileJobId).queryAll());
		} else if (!roomIds.isEmpty() && roomUuids.isEmpty()) {
			openMobileActions.addAll(Select.from(MobileJobAction.class)
				.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
				.whereColumnIn("ref_key", roomIds)
				.whereColumnEquals("type_ref", ReferenceType.ROOM.value)
				.whereColumnEquals("fk_mobilejob", mobileJobId).queryAll());
		} else {
			// alle Kombinationen von IDs und UUIDs abfragen
			openMobileActions.addAll(Select.from(MobileJobAction.class)
				.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
				.whereColumnIn("ref_key", roomIds)
				.whereColumnNotIn("ref_uuid", roomUuids)
				.whereColumnEquals("type_ref", ReferenceType.ROOM.value)
				.whereColumnEquals("fk_mobilejob", mobileJobId).queryAll());
			openMobileActions.addAll(Select.from(MobileJobAction.class)
				.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
				.whereColumnNotIn("ref_key", roomIds)
				.whereColumnIn("ref_uuid", roomUuids)
				.whereColumnEquals("type_ref", ReferenceType.ROOM.value)
				.whereColumnEquals("fk_mobilejob", mobileJobId).queryAll());
			openMobileActions.addAll(Select.from(MobileJobAction.class)
				.whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
				.whereColumnIn("ref_key", roomIds)
				.whereColumnIn("ref_uuid", roomUuids)
				.whereColumnEquals("type_ref", ReferenceType.ROOM.value)
				.whereColumnEquals("fk_mobilejob", mobileJobId).queryAll());
		}

		return openMobileActions;
	}

	// Methoden
	public Integer getTenantAddressId() {
		// Only trap and room references resolve an address through the views, which accept either
		// refKey or refUuid; any other type, or a location that is not found, yields null.
		switch (typeRef) {
			case TRAP:
				SystemTrapView trap = SystemTrapView.getSystemTrapToIdOrUuid(refKey, refUuid);
				if (trap != null) {	return trap.tenantAddressId(); } else return null;
			case ROOM:
				RoomView room = RoomView.getRoomToIdOrUuid(refKey, refUuid);
				if (room != null) { return room.tenantAddressId();	} else return null;
			default:
				return null;
		}
	}

	// Zonentyp über Falle bzw. Raum ermitteln
	public Integer getZoneType() {
		// Follows trap to room to site zone, or room to site zone, looking up by refKey only; a
		// missing link at any step gives null.
		switch (typeRef) {
			case TRAP:
				Trap trap = Trap.findById(refKey);
				if (trap != null) {
					Room room = trap.getRoom();
					if (room != null) {
						SiteZone zone = SiteZone.findById(room.zoneId());
						if (zone != null) {
							return zone.zoneType();
						}
					}
				}
				return null;
			case ROOM:
				Room actualRoom = Room.findById(refKey);
				if (actualRoom != null) {
					SiteZone zone = SiteZone.findById(actualRoom.zoneId());
					if (zone != null) {
						return zone.zoneType();
					}
				}
				return null;
			default:
				return null;
		}
	}

	/**
	 * Prüft, ob die Lokation der Aktion zur übergebenen Tenant-Adresse passt
	 *
	 * @param tenantAddressId
	 * @return
	 */
	public boolean correspondsToTenantAddressId(int tenantAddressId, int studentAcontact) {

		// When an address is set, a trap or room is compared directly, while section, building and
		// object references pass if at least one contained room, section or building belongs to
		// the address within this job.
		if (tenantAddressId == -1) {
			return true; // -1 bedeutet: keine Einschränkung auf eine Adresse
		}
		switch (typeRef) {
			case TRAP:
				SystemTrapView trap = SystemTrapView.getSystemTrapToIdOrUuid(refKey, refUuid);
				// Integer.equals with an int argument autoboxes it, so the check compares values,
				// e.g. 12 equals 12.
				if (trap != null) { return trap.tenantAddressId().equals(tenantAddressId); } else return false;
			case ROOM:
				RoomView room = RoomView.getRoomToIdOrUuid(refKey, refUuid);
				if (room != null) {
					return room.tenantAddressId().equals(tenantAddressId);
				} else return false;
			case SECTION:
				SectionView section = SectionView.getSectionToIdOrUuid(refKey, refUuid);
				if (section !=null) {
					long numberTenantAddress = RoomView.countRoomsToSection(mobileJobId, section.sectionId, section.sectionUuid, tenantAddressId);
					return numberTenantAddress > 0;
				} else return false;
			case BUILDING:
				BuildingView building = BuildingView.getBuildingToIdOrUuid(refKey, refUuid);
				if (building != null) {
					long numberTenantAddress = SectionView.countSectionsToBuilding(mobileJobId, building.buildingId, building.buildingUuid, tenantAddressId);
					return numberTenantAddress > 0;
				} else return false;
			case OBJECT:
				// Object here is the location class looked up by refKey, not java.lang.Object.
				Object object = Object.findById(refKey);
				if (object != null) {
					long numberTenantAddress = BuildingView.countSectionsToBuilding(object.id(), mobileJobId, tenantAddressId);
					return numberTenantAddress > 0;
				} else return false;
			default:
				return false;
		}
	}

	public void deleteProducts() {
		// Acts only when the stored action has a product other than 0: any existing job product is
		// saved with actiontype DELETE, then the reloaded action is saved with product 0 and
		// quantity 0.
		MobileJobAction action = MobileJobAction.findById(id);
		if (action.productId() != null && action.productId() != 0) {
			// ein vorhandenes Jobproduct Objekt wird als gelöscht markiert
			MobileJobProduct mobileJobProduct = MobileJobProduct.getExistingMobileJobProductForAction(id);
			if (mobileJobProduct != null) {
				mobileJobProduct.actionType(ExportActionType.DELETE);
				mobileJobProduct.save();
			}
			action.productId(0);
			action.actionQuantity(0f);
			action.save();
		}
	}

	public ProductUnit getProductUnit() {
		// The unit of an already recorded job product wins over the unit in the product master
		// data.
		MobileJobProduct existingMobileJobProduct = MobileJobProduct.getExistingMobileJobProductForAction(id);
		if (existingMobileJobProduct != null) {
			return existingMobileJobProduct.getProductUnit();
		}

		// Wenn noch kein MobileJobProduct für die Action existiert,
		// dann hole die Product Unit aus den Produktstammdaten
		MobileJobAction mobileJobAction = MobileJobAction.findById(id);
		Product product = mobileJobAction.getProduct();
		// Null when the action has no product, which actionQuantityToShow treats as "show the raw
		// quantity".
		return product != null ? product.getProductUnit() : null;
	}

	/**
	 * Baut den Beschreibungstext der Action aus Typ, Zuständigkeit, Status,
	 * Produkt, Menge und optional der Notiz zusammen
	 * @return
	 */
	public String getActionText(boolean withNote) {
		// Reads all values from the reloaded row and joins them with ", ", for example "Type,
		// <responsible label> <customer>, <status label> <state>, <product label> Name (kg),
		// <quantity label> 2.5".
		Context context = Application.getContext();
		MobileJobAction action = MobileJobAction.findById(id);

		ActionType actionType = action.getActionType();
		ActionState actionState = action.actionStateId();
		String typeName = action.getTypeName();

		String actionText = typeName +
			", " + context.getResources().getString(R.string.Zustaendig) + " ";

		// The responsible part stays empty when the type is missing or is neither a customer nor a
		// pest control action.
		if (actionType != null && actionType.isCustomerAction()) {
			actionText += context.getResources().getString(R.string.KundeKurz);
		} else if (actionType != null && actionType.isPestControlAction()) {
			actionText += context.getResources().getString(R.string.SchaedlingsBekaempferKurz);
		}

		actionText += ", " + context.getResources().getString(R.string.Status) + " ";
		if (actionState != null) {
			actionText += action.actionStateId().getName(context.getResources());
		}

		Product product = action.getProduct();
		if (product != null) {
			ProductUnit productUnit = product.getProductUnit();
			actionText += ", " + context.getResources().getString(R.string.Produkt) + " " + product.productName() + " (" + productUnit.unitCode() + ")";
		}

		// A quantity of 0 or less is left out of the text.
		if (action.actionQuantity() > 0f) {
			actionText += ", " + context.getResources().getString(R.string.MengeWert) + " " + action.actionQuantity();
		}

		// The note is appended only when requested and non-empty.
		if (withNote && action.note() != null && !action.note().isEmpty()) {
			actionText += ", " + context.getResources().getString(R.string.Notiz) + ": " + action.note();
		}
		return actionText;
	}

	/**
	 * Returns an empty string when the type is not found; types that need an option date get the
	 * localized actionDate appended after a space.
	 */
	public String getTypeName() {
		String typeName = "";
		ActionType actionType = ActionType.findById(actionTypeId);
		if (actionType != null) {
			typeName = actionType.typeName();
			if (actionType.needsOptionDate()) {
				String optionDatum = DateUtils.localDate(actionDate);
				typeName += " " + optionDatum;
			}
		}
		return typeName;
	}

	/**
	 * Converts the stored quantity into the unit shown to the user, e.g. 500 divided by an amount
	 * of 100 per unit gives 5.0.
	 */
	public float actionQuantityToShow() {
		ProductUnit productUnit = getProductUnit();
		if (productUnit == null) {
			return actionQuantity;
		}
		int unitId = productUnit.id();
		// The amount is looked up for this action's productId together with the resolved unit id.
		return actionQuantity / ProductApplicationUnit.getAmountForUnit(unitId, productId);
	}
}
