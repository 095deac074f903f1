/*
 * Maps one row of the mobilesystem SQLite table to an object and tracks edits, so only changed
 * columns are written back. Each setter updates an inherited field and the pending ContentValues
 * cv together, and clears any cached related object so the next get... call looks it up again.
 * save() applies cv as an update keyed by unique_id and falls back to an insert when no row
 * matches, while saveAsNew() writes every non-null field under a fresh UUID. fromCursor() builds
 * an instance from a query row without touching cv, and createExportable() writes instances as a
 * quoted, semicolon-separated text file with a header line.
 */
package com.dalratia.pestsoft.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalratia.pestsoft.ftp.Exportable;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.PrefUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.UUID;

public final class MobileSystem extends MobileSystemSchema {
	/**
	 * Used by register, save, saveAsNew, delete and remove, so every write path targets the same
	 * table.
	 */
	public static final String TABLE_NAME = "mobilesystem";

	/**
	 * These column names are shared by the setters, save paths, fromCursor, createTable and the
	 * export header, so renaming one changes the table layout and the exported field name
	 * together.
	 */
	public static final String ACTIONTYPE = "actiontype";
	public static final String ACTION_USER = "action_user";
	public static final String ACTION_DATETIME = "action_datetime";
	public static final String UNIQUE_ID = "unique_id";
	public static final String PK_SYSTEM = "pk_system";
	public static final String FK_ROOM = "fk_room";
	public static final String FK_SYSTEM_KIND = "fk_system_kind";
	public static final String FK_SYSTEM_TYPE = "fk_system_type";
	public static final String FK_SYSTEM_GROUP = "fk_system_group";
	public static final String FK_SYSTEM_UNIT = "fk_system_unit";
	public static final String SYSTEM_NUMBER = "system_number";
	public static final String LIMIT_VALUE = "limit_value";
	public static final String POS_DESCRIPTION = "pos_description";
	public static final String DATE_INSTALLED = "date_installed";
	public static final String DATE_REMOVED = "date_removed";
	public static final String PARENT_PK_SYSTEM = "parent_pk_system";
	public static final String PARENT_PK_SYSTEM_TECH = "parent_pk_system_tech";
	public static final String SYSTEM_UNIQUE_ID_TECH = "system_unique_id_tech";
	public static final String FK_GROUNDPLAN_VRS = "fk_groundplan_vrs";
	public static final String GROUNDPLAN_XPOS = "groundplan_xpos";
	public static final String GROUNDPLAN_YPOS = "groundplan_ypos";
	public static final String GROUNDPLAN_RPOS = "groundplan_rpos";
	public static final String GROUNDPLAN_POS_REMOVED = "groundplan_pos_removed";
	public static final String UUID_ROOM = "uuid_room";
	public static final String FK_SITE = "fk_site";
	public static final String FK_MOBILEJOB = "fk_mobilejob";
	public static final String FK_ZONE = "fk_zone";
	public static final String FK_SITE_SYSTEMTPL = "fk_site_systemtpl";
	public static final String FK_ADDRESS = "fk_address";
	public static final String FK_BUILDING = "fk_building";
	public static final String UUID_BUILDING = "uuid_building";
	public static final String FK_SECTION = "fk_section";
	public static final String UUID_SECTION = "uuid_section";
	public static final String AVAILABILITY = "availability";
	public static final String FLAG_DIRTY = "flag_dirty";
	public static final String DESCRIPTION = "description";


	/**
	 * Holds the column changes made since the last save(); setters add to it and save() empties it
	 * after writing. An instance built by fromCursor or the no-argument constructor starts with it
	 * empty.
	 */
	private ContentValues cv = new ContentValues();

	/**
	 * Each cache is filled by the first call to its get... method and reset to null by the setter
	 * of its key, so a changed key is looked up again instead of returning the object for the old
	 * key.
	 */
	private Trap __getSystem = null;
	private Room __getRoom = null;
	private TrapKind __getTrapKind = null;
	private TrapType __getTrapType = null;
	private TrapSystem __getSystemGroup = null;
	private TrapUnit __getTrapUnit = null;
	private Trap __getParentTrap = null;
	private Trap __getParentTrapTech = null;
	private Object __getObject = null;
	private MobileJob __getMobileJobUUID = null;
	private SiteSystemTemplate __getSiteSystemTemplate = null;
	private Address __getTenantAddress = null;
	private Building __getBuilding = null;
	private Section __getSection = null;


	/**
	 * Leaves cv empty and id unset; fromCursor uses this and then assigns the inherited fields
	 * directly.
	 */
	public MobileSystem() {
		super();
	}

	/**
	 * A null unique_id gets a random UUID. Putting it into cv makes the first save() carry the
	 * key, so its fallback insert creates the row under this id; e.g. new
	 * MobileSystem(null).roomId(5).save() inserts a row holding only unique_id and fk_room = 5.
	 */
	public MobileSystem(String unique_id) {
		if (unique_id == null)
			unique_id = UUID.randomUUID().toString();

		cv.put(UNIQUE_ID, unique_id);
		super.id = unique_id;
	}

	/**
	 * The drop statement uses IF EXISTS and createTable uses IF NOT EXISTS, so either can run
	 * whether or not the table is already present.
	 */
	public static void register() {
		String create = createTable();
		String drop = "DROP TABLE IF EXISTS " + TABLE_NAME;

		Database.addTableSchema(create, drop);
	}

	public ExportActionType actionType() {
		return super.actionType;
	}

	/**
	 * The argument must not be null, since its value is read before the field is set. This changes
	 * only the field and cv; delete() writes DELETE straight to the row instead.
	 */
	public MobileSystem actionType(ExportActionType actionType) {
		cv.put(ACTIONTYPE, actionType.value);
		super.actionType = actionType;

		return this;
	}


	public Integer actionUser() {
		return super.actionUser;
	}

	/**
	 * A null user is stored as 0 in the row while the field keeps null. The same pattern holds for
	 * every Integer setter below, and String setters store an empty string for null, so the object
	 * and the row differ until reloaded.
	 */
	public MobileSystem actionUser(Integer actionUser) {
		cv.put(ACTION_USER, (actionUser == null ? 0 : actionUser));
		super.actionUser = actionUser;

		return this;
	}


	public Date actionDateTime() {
		return super.actionDateTime;
	}

	/**
	 * The row holds the date as text in the yyyy-MM-dd HH:mm:ss pattern, the same one fromCursor
	 * parses back; a null date is stored as an empty string rather than NULL.
	 */
	public MobileSystem actionDateTime(Date actionDateTime) {
		cv.put(ACTION_DATETIME, (actionDateTime == null ? "" : DateUtils.format("yyyy-MM-dd HH:mm:ss", actionDateTime)));
		super.actionDateTime = actionDateTime;

		return this;
	}


	/**
	 * There is no setter for id; it is set by the String constructor, by fromCursor, or replaced
	 * by saveAsNew().
	 */
	public String id() {
		return super.id;
	}


	public Integer systemId() {
		return super.systemId;
	}

	/**
	 * Besides queuing the new value, this drops the cached Trap so getSystem() fetches the one for
	 * the new id.
	 */
	public MobileSystem systemId(Integer systemId) {
		cv.put(PK_SYSTEM, (systemId == null ? 0 : systemId));
		super.systemId = systemId;
		__getSystem = null;

		return this;
	}


	/**
	 * Looks up only on the first call after construction or after systemId(...) changed, and later
	 * calls return that same object. If the lookup yields null, the cache stays empty and every
	 * call queries again.
	 */
	public Trap getSystem() {
		if (__getSystem == null)
			__getSystem = Trap.findById(super.systemId);

		return __getSystem;
	}


	public Integer roomId() {
		return super.roomId;
	}

	public MobileSystem roomId(Integer roomId) {
		cv.put(FK_ROOM, (roomId == null ? 0 : roomId));
		super.roomId = roomId;
		__getRoom = null;

		return this;
	}


	public Room getRoom() {
		if (__getRoom == null)
			__getRoom = Room.findById(super.roomId);

		return __getRoom;
	}


	public Integer trapKindId() {
		return super.trapKindId;
	}

	public MobileSystem trapKindId(Integer trapKindId) {
		cv.put(FK_SYSTEM_KIND, (trapKindId == null ? 0 : trapKindId));
		super.trapKindId = trapKindId;
		__getTrapKind = null;

		return this;
	}


	public TrapKind getTrapKind() {
		if (__getTrapKind == null)
			__getTrapKind = TrapKind.findById(super.trapKindId);

		return __getTrapKind;
	}


	public Integer trapTypeId() {
		return super.trapTypeId;
	}

	public MobileSystem trapTypeId(Integer trapTypeId) {
		cv.put(FK_SYSTEM_TYPE, (trapTypeId == null ? 0 : trapTypeId));
		super.trapTypeId = trapTypeId;
		__getTrapType = null;

		return this;
	}


	public TrapType getTrapType() {
		if (__getTrapType == null)
			__getTrapType = TrapType.findById(super.trapTypeId);

		return __getTrapType;
	}


	public Integer systemGroupId() {
		return super.systemGroupId;
	}

	public MobileSystem systemGroupId(Integer systemGroupId) {
		cv.put(FK_SYSTEM_GROUP, (systemGroupId == null ? 0 : systemGroupId));
		super.systemGroupId = systemGroupId;
		__getSystemGroup = null;

		return this;
	}


	public TrapSystem getSystemGroup() {
		if (__getSystemGroup == null)
			__getSystemGroup = TrapSystem.findById(super.systemGroupId);

		return __getSystemGroup;
	}


	public Integer trapUnitId() {
		return super.trapUnitId;
	}

	public MobileSystem trapUnitId(Integer trapUnitId) {
		cv.put(FK_SYSTEM_UNIT, (trapUnitId == null ? 0 : trapUnitId));
		super.trapUnitId = trapUnitId;
		__getTrapUnit = null;

		return this;
	}


	public TrapUnit getTrapUnit() {
		if (__getTrapUnit == null)
			__getTrapUnit = TrapUnit.findById(super.trapUnitId);

		return __getTrapUnit;
	}


	public Integer systemNumber() {
		return super.systemNumber;
	}

	public MobileSystem systemNumber(Integer systemNumber) {
		cv.put(SYSTEM_NUMBER, (systemNumber == null ? 0 : systemNumber));
		super.systemNumber = systemNumber;

		return this;
	}


	public Integer limitValue() {
		return super.limitValue;
	}

	public MobileSystem limitValue(Integer limitValue) {
		cv.put(LIMIT_VALUE, (limitValue == null ? 0 : limitValue));
		super.limitValue = limitValue;

		return this;
	}


	public String posDescription() {
		return super.posDescription;
	}

	public MobileSystem posDescription(String posDescription) {
		cv.put(POS_DESCRIPTION, (posDescription == null ? "" : posDescription));
		super.posDescription = posDescription;

		return this;
	}


	public String dateInstalled() {
		return super.dateInstalled;
	}

	public MobileSystem dateInstalled(String dateInstalled) {
		cv.put(DATE_INSTALLED, (dateInstalled == null ? "" : dateInstalled));
		super.dateInstalled = dateInstalled;

		return this;
	}


	public String dateRemoved() {
		return super.dateRemoved;
	}

	public MobileSystem dateRemoved(String dateRemoved) {
		cv.put(DATE_REMOVED, (dateRemoved == null ? "" : dateRemoved));
		super.dateRemoved = dateRemoved;

		return this;
	}


	public Integer parentTrapId() {
		return super.parentTrapId;
	}

	public MobileSystem parentTrapId(Integer parentTrapId) {
		cv.put(PARENT_PK_SYSTEM, (parentTrapId == null ? 0 : parentTrapId));
		super.parentTrapId = parentTrapId;
		__getParentTrap = null;

		return this;
	}


	/**
	 * Resolves through Trap.findById like getSystem(), but by parentTrapId and with its own cache,
	 * so the two lookups never overwrite each other.
	 */
	public Trap getParentTrap() {
		if (__getParentTrap == null)
			__getParentTrap = Trap.findById(super.parentTrapId);

		return __getParentTrap;
	}


	public Integer parentTrapTechId() {
		return super.parentTrapTechId;
	}

	public MobileSystem parentTrapTechId(Integer parentTrapTechId) {
		cv.put(PARENT_PK_SYSTEM_TECH, (parentTrapTechId == null ? 0 : parentTrapTechId));
		super.parentTrapTechId = parentTrapTechId;
		__getParentTrapTech = null;

		return this;
	}


	/**
	 * Keyed on parent_pk_system_tech; it has its own cache, separate from getParentTrap().
	 */
	public Trap getParentTrapTech() {
		if (__getParentTrapTech == null)
			__getParentTrapTech = Trap.findById(super.parentTrapTechId);

		return __getParentTrapTech;
	}


	public String systemUniqueIdTech() {
		return super.systemUniqueIdTech;
	}

	public MobileSystem systemUniqueIdTech(String systemUniqueIdTech) {
		cv.put(SYSTEM_UNIQUE_ID_TECH, (systemUniqueIdTech == null ? "" : systemUniqueIdTech));
		super.systemUniqueIdTech = systemUniqueIdTech;

		return this;
	}


	public Integer groundPlanId() {
		return super.groundPlanId;
	}

	/**
	 * Unlike most id setters here, this key has no related-object cache to reset.
	 */
	public MobileSystem groundPlanId(Integer groundPlanId) {
		cv.put(FK_GROUNDPLAN_VRS, (groundPlanId == null ? 0 : groundPlanId));
		super.groundPlanId = groundPlanId;

		return this;
	}


	public Integer groundPlanXPos() {
		return super.groundPlanXPos;
	}

	public MobileSystem groundPlanXPos(Integer groundPlanXPos) {
		cv.put(GROUNDPLAN_XPOS, (groundPlanXPos == null ? 0 : groundPlanXPos));
		super.groundPlanXPos = groundPlanXPos;

		return this;
	}


	public Integer groundPlanYPos() {
		return super.groundPlanYPos;
	}

	public MobileSystem groundPlanYPos(Integer groundPlanYPos) {
		cv.put(GROUNDPLAN_YPOS, (groundPlanYPos == null ? 0 : groundPlanYPos));
		super.groundPlanYPos = groundPlanYPos;

		return this;
	}


	public String groundPlanRasterPos() {
		return super.groundPlanRasterPos;
	}

	public MobileSystem groundPlanRasterPos(String groundPlanRasterPos) {
		cv.put(GROUNDPLAN_RPOS, (groundPlanRasterPos == null ? "" : groundPlanRasterPos));
		super.groundPlanRasterPos = groundPlanRasterPos;

		return this;
	}


	public Integer groundPlanPosRemoved() {
		return super.groundPlanPosRemoved;
	}

	public MobileSystem groundPlanPosRemoved(Integer groundPlanPosRemoved) {
		cv.put(GROUNDPLAN_POS_REMOVED, (groundPlanPosRemoved == null ? 0 : groundPlanPosRemoved));
		super.groundPlanPosRemoved = groundPlanPosRemoved;

		return this;
	}


	public String uuidRoom() {
		return super.uuidRoom;
	}

	/**
	 * Only uuid_room changes; roomId and the cached Room are left as they are, so the two
	 * references can disagree until both are set.
	 */
	public MobileSystem uuidRoom(String uuidRoom) {
		cv.put(UUID_ROOM, (uuidRoom == null ? "" : uuidRoom));
		super.uuidRoom = uuidRoom;

		return this;
	}


	public Integer objectId() {
		return super.objectId;
	}

	/**
	 * The value goes to the fk_site column, not a column named after the field. Object in this
	 * file is a class of this package with findById, which shadows java.lang.Object here.
	 */
	public MobileSystem objectId(Integer objectId) {
		cv.put(FK_SITE, (objectId == null ? 0 : objectId));
		super.objectId = objectId;
		__getObject = null;

		return this;
	}


	public Object getObject() {
		if (__getObject == null)
			__getObject = Object.findById(super.objectId);

		return __getObject;
	}


	public String mobileJobUUID() {
		return super.mobileJobUUID;
	}

	/**
	 * The job is referenced by a text UUID in fk_mobilejob, so MobileJob.findById is called with a
	 * String here.
	 */
	public MobileSystem mobileJobUUID(String mobileJobUUID) {
		cv.put(FK_MOBILEJOB, (mobileJobUUID == null ? "" : mobileJobUUID));
		super.mobileJobUUID = mobileJobUUID;
		__getMobileJobUUID = null;

		return this;
	}


	public MobileJob getMobileJobUUID() {
		if (__getMobileJobUUID == null)
			__getMobileJobUUID = MobileJob.findById(super.mobileJobUUID);

		return __getMobileJobUUID;
	}


	public Integer zoneType() {
		return super.zoneType;
	}

	public MobileSystem zoneType(Integer zoneType) {
		// Stored in fk_zone; no cached object is kept for it.
		cv.put(FK_ZONE, (zoneType == null ? 0 : zoneType));
		super.zoneType = zoneType;

		return this;
	}


	public Integer siteSystemTemplateId() {
		return super.siteSystemTemplateId;
	}

	public MobileSystem siteSystemTemplateId(Integer siteSystemTemplateId) {
		cv.put(FK_SITE_SYSTEMTPL, (siteSystemTemplateId == null ? 0 : siteSystemTemplateId));
		super.siteSystemTemplateId = siteSystemTemplateId;
		__getSiteSystemTemplate = null;

		return this;
	}


	public SiteSystemTemplate getSiteSystemTemplate() {
		if (__getSiteSystemTemplate == null)
			__getSiteSystemTemplate = SiteSystemTemplate.findById(super.siteSystemTemplateId);

		return __getSiteSystemTemplate;
	}


	public Integer tenantAddressId() {
		return super.tenantAddressId;
	}

	public MobileSystem tenantAddressId(Integer tenantAddressId) {
		cv.put(FK_ADDRESS, (tenantAddressId == null ? 0 : tenantAddressId));
		super.tenantAddressId = tenantAddressId;
		__getTenantAddress = null;

		return this;
	}


	public Address getTenantAddress() {
		if (__getTenantAddress == null)
			__getTenantAddress = Address.findById(super.tenantAddressId);

		return __getTenantAddress;
	}


	public Integer buildingId() {
		return super.buildingId;
	}

	/**
	 * Setting buildingId does not touch uuidBuilding, and the reverse holds too; callers set both
	 * when both should change.
	 */
	public MobileSystem buildingId(Integer buildingId) {
		cv.put(FK_BUILDING, (buildingId == null ? 0 : buildingId));
		super.buildingId = buildingId;
		__getBuilding = null;

		return this;
	}


	public Building getBuilding() {
		if (__getBuilding == null)
			__getBuilding = Building.findById(super.buildingId);

		return __getBuilding;
	}


	public String uuidBuilding() {
		return super.uuidBuilding;
	}

	public MobileSystem uuidBuilding(String uuidBuilding) {
		cv.put(UUID_BUILDING, (uuidBuilding == null ? "" : uuidBuilding));
		super.uuidBuilding = uuidBuilding;

		return this;
	}


	public Integer sectionId() {
		return super.sectionId;
	}

	public MobileSystem sectionId(Integer sectionId) {
		cv.put(FK_SECTION, (sectionId == null ? 0 : sectionId));
		super.sectionId = sectionId;
		__getSection = null;

		return this;
	}


	public Section getSection() {
		if (__getSection == null)
			__getSection = Section.findById(super.sectionId);

		return __getSection;
	}


	public String uuidSection() {
		return super.uuidSection;
	}

	public MobileSystem uuidSection(String uuidSection) {
		cv.put(UUID_SECTION, (uuidSection == null ? "" : uuidSection));
		super.uuidSection = uuidSection;

		return this;
	}


	public Integer availability() {
		return super.availability;
	}

	/**
	 * Written by save() and saveAsNew() but left out of the export.
	 */
	public MobileSystem availability(Integer availability) {
		cv.put(AVAILABILITY, (availability == null ? 0 : availability));
		super.availability = availability;

		return this;
	}


	public int flagDirty() {
		return super.flagDirty;
	}

	/**
	 * A primitive int, so there is no null case and the value is written as given; saveAsNew()
	 * always includes it, while save() writes it only after this setter.
	 */
	public MobileSystem flagDirty(int flagDirty) {
		cv.put(FLAG_DIRTY, flagDirty);
		super.flagDirty = flagDirty;

		return this;
	}


	public String description() {
		return super.description;
	}

	public MobileSystem description(String description) {
		cv.put(DESCRIPTION, (description == null ? "" : description));
		super.description = description;

		return this;
	}


	/**
	 * Nothing is written until export() is called; the entries are read then, so changes made to
	 * those objects in between appear in the output. Each entry needs a non-null actionType,
	 * because its value is read directly.
	 */
	public static Exportable createExportable(final MobileSystem... entries) {
		return new Exportable() {
			@Override
			public String getFilename() {
				// The name is the current time to the millisecond, then _mobilesystem_v3_u and the
				// current user id from PrefUtils; it is built on each call, not stored.
				return DateUtils.now("yyyyMMddHHmmss.SSS") + "_mobilesystem_v3_u" + PrefUtils.getCurrentUserId();
			}

			@Override
			public void export(OutputStream os) {
				// The writer wraps os without closing it, so the caller keeps the stream; the
				// flush at the end is what moves the buffered lines into os. OutputStreamWriter
				// here uses the default charset.
				final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));
				// The header names 29 columns in the same order as each data line below.
				// fk_address, fk_building, uuid_building, fk_section, uuid_section, availability
				// and flag_dirty are stored in the table but not exported.
				try {
					// Field header
					writer.append(
							"\"" + ACTIONTYPE + "\";" +
									"\"" + ACTION_USER + "\";" +
									"\"" + ACTION_DATETIME + "\";" +
									"\"" + UNIQUE_ID + "\";" +
									"\"" + PK_SYSTEM + "\";" +
									"\"" + FK_ROOM + "\";" +
									"\"" + FK_SYSTEM_KIND + "\";" +
									"\"" + FK_SYSTEM_TYPE + "\";" +
									"\"" + FK_SYSTEM_GROUP + "\";" +
									"\"" + FK_SYSTEM_UNIT + "\";" +
									"\"" + SYSTEM_NUMBER + "\";" +
									"\"" + LIMIT_VALUE + "\";" +
									"\"" + POS_DESCRIPTION + "\";" +
									"\"" + DATE_INSTALLED + "\";" +
									"\"" + DATE_REMOVED + "\";" +
									"\"" + PARENT_PK_SYSTEM + "\";" +
									"\"" + PARENT_PK_SYSTEM_TECH + "\";" +
									"\"" + SYSTEM_UNIQUE_ID_TECH + "\";" +
									"\"" + FK_GROUNDPLAN_VRS + "\";" +
									"\"" + GROUNDPLAN_XPOS + "\";" +
									"\"" + GROUNDPLAN_YPOS + "\";" +
									"\"" + GROUNDPLAN_RPOS + "\";" +
									"\"" + GROUNDPLAN_POS_REMOVED + "\";" +
									"\"" + UUID_ROOM + "\";" +
									"\"" + FK_SITE + "\";" +
									"\"" + FK_MOBILEJOB + "\";" +
									"\"" + FK_ZONE + "\";" +
									"\"" + FK_SITE_SYSTEMTPL + "\";" +
									"\"" + DESCRIPTION + "\""
					);
					writer.newLine();

					// Data
					for (MobileSystem e : entries) {
						// Every value is quoted and followed by a semicolon except the last,
						// matching the header. A null number becomes 0, and a null string or the
						// literal text null, Null or NULL becomes empty; e.g. posDescription NULL
						// is written as an empty quoted field and a null systemId as 0.
						writer.append(
								"\"" + e.actionType.value + "\";" +
										"\"" + ((e.actionUser == null) ? "0" : e.actionUser) + "\";" +
										"\"" + DateUtils.format("yyyy-MM-dd HH:mm:ss", e.actionDateTime) + "\";" +
										"\"" + ((e.id == null || e.id.equals("null") || e.id.equals("Null") || e.id.equals("NULL")) ? "" : e.id) + "\";" +
										"\"" + ((e.systemId == null) ? "0" : e.systemId) + "\";" +
										"\"" + ((e.roomId == null) ? "0" : e.roomId) + "\";" +
										"\"" + ((e.trapKindId == null) ? "0" : e.trapKindId) + "\";" +
										"\"" + ((e.trapTypeId == null) ? "0" : e.trapTypeId) + "\";" +
										"\"" + ((e.systemGroupId == null) ? "0" : e.systemGroupId) + "\";" +
										"\"" + ((e.trapUnitId == null) ? "0" : e.trapUnitId) + "\";" +
										"\"" + ((e.systemNumber == null) ? "0" : e.systemNumber) + "\";" +
										"\"" + ((e.limitValue == null) ? "0" : e.limitValue) + "\";" +
										"\"" + ((e.posDescription == null || e.posDescription.equals("null") || e.posDescription.equals("Null") || e.posDescription.equals("NULL")) ? "" : e.posDescription) + "\";" +
										"\"" + ((e.dateInstalled == null || e.dateInstalled.equals("null") || e.dateInstalled.equals("Null") || e.dateInstalled.equals("NULL")) ? "" : e.dateInstalled) + "\";" +
										"\"" + ((e.dateRemoved == null || e.dateRemoved.equals("null") || e.dateRemoved.equals("Null") || e.dateRemoved.equals("NULL")) ? "" : e.dateRemoved) + "\";" +
										"\"" + ((e.parentTrapId == null) ? "0" : e.parentTrapId) + "\";" +
										"\"" + ((e.parentTrapTechId == null) ? "0" : e.parentTrapTechId) + "\";" +
										"\"" + ((e.systemUniqueIdTech == null || e.systemUniqueIdTech.equals("null") || e.systemUniqueIdTech.equals("Null") || e.systemUniqueIdTech.equals("NULL")) ? "" : e.systemUniqueIdTech) + "\";" +
										"\"" + ((e.groundPlanId == null) ? "0" : e.groundPlanId) + "\";" +
										"\"" + ((e.groundPlanXPos == null) ? "0" : e.groundPlanXPos) + "\";" +
										"\"" + ((e.groundPlanYPos == null) ? "0" : e.groundPlanYPos) + "\";" +
										"\"" + ((e.groundPlanRasterPos == null || e.groundPlanRasterPos.equals("null") || e.groundPlanRasterPos.equals("Null") || e.groundPlanRasterPos.equals("NULL")) ? "" : e.groundPlanRasterPos) + "\";" +
										"\"" + ((e.groundPlanPosRemoved == null) ? "0" : e.groundPlanPosRemoved) + "\";" +
										"\"" + ((e.uuidRoom == null || e.uuidRoom.equals("null") || e.uuidRoom.equals("Null") || e.uuidRoom.equals("NULL")) ? "" : e.uuidRoom) + "\";" +
										"\"" + ((e.objectId == null) ? "0" : e.objectId) + "\";" +
										"\"" + ((e.mobileJobUUID == null || e.mobileJobUUID.equals("null") || e.mobileJobUUID.equals("Null") || e.mobileJobUUID.equals("NULL")) ? "" : e.mobileJobUUID) + "\";" +
										"\"" + ((e.zoneType == null) ? "0" : e.zoneType) + "\";" +
										"\"" + ((e.siteSystemTemplateId == null) ? "0" : e.siteSystemTemplateId) + "\";" +
										"\"" + ((e.description == null || e.description.equals("null") || e.description.equals("Null") || e.description.equals("NULL")) ? "" : e.description) + "\""
						);
						// newLine() ends each record with the system line separator, the same one
						// used after the header.
						writer.newLine();
					}
					writer.flush();
				} catch (IOException ex) {
					// The exception is printed and rethrown unchecked, so a partial file in os is
					// not taken as complete.
					ex.printStackTrace();
					throw new RuntimeException(ex);
				}
			}
		};
	}


	/**
	 * Updates the row with this unique_id using only the columns in cv, and inserts when no row
	 * matched; the primary key on unique_id keeps at most one row per id. A fallback insert gets a
	 * unique_id only if cv holds one, which the String constructor provides, and columns never set
	 * through a setter are left NULL.
	 */
	public void save() {
		// Only write if the model has any values changed
		if (!(cv.size() > 0))
			return;

		// When a row matches, only the changed columns are overwritten; e.g. a row loaded by
		// fromCursor and then given limitValue(3) has just limit_value updated.
		int rowsAffected = Database.getInstance().getWritableDatabase().update(TABLE_NAME, cv, UNIQUE_ID + " = ?", new String[] {String.valueOf(id)});

		if (rowsAffected == 0) {
			Database.getInstance().getWritableDatabase().insert(TABLE_NAME, null, cv);
		}

		// Clearing on both paths means a second save() without new setter calls writes nothing.
		cv.clear();
	}


	/**
	 * Copies this object into a new row under a fresh UUID and points the object at that row,
	 * leaving the row for the old id untouched; the return value is the new id.
	 */
	public String saveAsNew() {
		// Replacing id first means both the insert below and any later save() use the new row, not
		// the old one.
		super.id = UUID.randomUUID().toString();
		cv.remove(UNIQUE_ID);
		// Unlike the setters, this skips null fields, so they become NULL in the row rather than 0
		// or "". cv only loses its old unique_id here, so other changes pending from setters remain
		// for a later save().
		ContentValues cvMaster = new ContentValues();

		// Fields
		if (actionType != null)
			cvMaster.put(ACTIONTYPE, actionType.value);
		if (actionUser != null)
			cvMaster.put(ACTION_USER, actionUser);
		if (actionDateTime != null)
			cvMaster.put(ACTION_DATETIME, DateUtils.format("yyyy-MM-dd HH:mm:ss", actionDateTime));
		if (id != null)
			cvMaster.put(UNIQUE_ID, id);
		if (systemId != null)
			cvMaster.put(PK_SYSTEM, systemId);
		if (roomId != null)
			cvMaster.put(FK_ROOM, roomId);
		if (trapKindId != null)
			cvMaster.put(FK_SYSTEM_KIND, trapKindId);
		if (trapTypeId != null)
			cvMaster.put(FK_SYSTEM_TYPE, trapTypeId);
		if (systemGroupId != null)
			cvMaster.put(FK_SYSTEM_GROUP, systemGroupId);
		if (trapUnitId != null)
			cvMaster.put(FK_SYSTEM_UNIT, trapUnitId);
		if (systemNumber != null)
			cvMaster.put(SYSTEM_NUMBER, systemNumber);
		if (limitValue != null)
			cvMaster.put(LIMIT_VALUE, limitValue);
		if (posDescription != null)
			cvMaster.put(POS_DESCRIPTION, posDescription);
		if (dateInstalled != null)
			cvMaster.put(DATE_INSTALLED, dateInstalled);
		if (dateRemoved != null)
			cvMaster.put(DATE_REMOVED, dateRemoved);
		if (parentTrapId != null)
			cvMaster.put(PARENT_PK_SYSTEM, parentTrapId);
		if (parentTrapTechId != null)
			cvMaster.put(PARENT_PK_SYSTEM_TECH, parentTrapTechId);
		if (systemUniqueIdTech != null)
			cvMaster.put(SYSTEM_UNIQUE_ID_TECH, systemUniqueIdTech);
		if (groundPlanId != null)
			cvMaster.put(FK_GROUNDPLAN_VRS, groundPlanId);
		if (groundPlanXPos != null)
			cvMaster.put(GROUNDPLAN_XPOS, groundPlanXPos);
		if (groundPlanYPos != null)
			cvMaster.put(GROUNDPLAN_YPOS, groundPlanYPos);
		if (groundPlanRasterPos != null)
			cvMaster.put(GROUNDPLAN_RPOS, groundPlanRasterPos);
		if (groundPlanPosRemoved != null)
			cvMaster.put(GROUNDPLAN_POS_REMOVED, groundPlanPosRemoved);
		if (uuidRoom != null)
			cvMaster.put(UUID_ROOM, uuidRoom);
		if (objectId != null)
			cvMaster.put(FK_SITE, objectId);
		if (mobileJobUUID != null)
			cvMaster.put(FK_MOBILEJOB, mobileJobUUID);
		if (zoneType != null)
			cvMaster.put(FK_ZONE, zoneType);
		if (siteSystemTemplateId != null)
			cvMaster.put(FK_SITE_SYSTEMTPL, siteSystemTemplateId);
		if (tenantAddressId != null)
			cvMaster.put(FK_ADDRESS, tenantAddressId);
		if (buildingId != null)
			cvMaster.put(FK_BUILDING, buildingId);
		if (uuidBuilding != null)
			cvMaster.put(UUID_BUILDING, uuidBuilding);
		if (sectionId != null)
			cvMaster.put(FK_SECTION, sectionId);
		if (uuidSection != null)
			cvMaster.put(UUID_SECTION, uuidSection);
		if (availability != null)
			cvMaster.put(AVAILABILITY, availability);
		// flagDirty is an int, so it is always written, 0 included.
		cvMaster.put(FLAG_DIRTY, flagDirty);
		if (description != null)
			cvMaster.put(DESCRIPTION, description);

		Database.getInstance().getWritableDatabase().insert(TABLE_NAME, null, cvMaster);

		return super.id;
	}


	/**
	 * Only marks the row: actiontype becomes DELETE while the row and its other columns stay. This
	 * object's actionType field is unchanged, and the local cv shadows the field, so pending edits
	 * are neither written nor cleared.
	 */
	public void delete() {
		ContentValues cv = new ContentValues();
		cv.put(ACTIONTYPE, ExportActionType.DELETE.value);
		Database.getInstance().getWritableDatabase().update(TABLE_NAME, cv, UNIQUE_ID + " = ?", new String[] { String.valueOf(id) });
	}


	/**
	 * Deletes the row itself, unlike delete(). The object and its cv are unchanged, so a later
	 * save() with pending edits finds no row and inserts one again.
	 */
	public void remove() {
		Database.getInstance().getWritableDatabase().delete(TABLE_NAME, UNIQUE_ID + " = ?", new String[] { String.valueOf(id) });
	}


	/**
	 * Assigns the inherited fields directly instead of calling the setters, so cv stays empty and
	 * save() writes nothing until a setter is called; every related-object cache also starts
	 * empty.
	 */
	public static MobileSystem fromCursor(Cursor cursor) {
		MobileSystem m = new MobileSystem();

		// actiontype is read as a string and mapped back through ExportActionType.get.
		m.actionType = ExportActionType.get(DatabaseUtils.getStringColumnFromCursor(cursor, ACTIONTYPE));

		m.actionUser = DatabaseUtils.getIntColumnFromCursor(cursor, ACTION_USER);

		// The pattern matches the one actionDateTime(...) and saveAsNew() use when writing.
		m.actionDateTime = DatabaseUtils.getDateColumnFromCursor(cursor, ACTION_DATETIME, "yyyy-MM-dd HH:mm:ss");

		m.id = DatabaseUtils.getStringColumnFromCursor(cursor, UNIQUE_ID);

		m.systemId = DatabaseUtils.getIntColumnFromCursor(cursor, PK_SYSTEM);

		m.roomId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_ROOM);

		m.trapKindId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_SYSTEM_KIND);

		m.trapTypeId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_SYSTEM_TYPE);

		m.systemGroupId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_SYSTEM_GROUP);

		m.trapUnitId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_SYSTEM_UNIT);

		m.systemNumber = DatabaseUtils.getIntColumnFromCursor(cursor, SYSTEM_NUMBER);

		m.limitValue = DatabaseUtils.getIntColumnFromCursor(cursor, LIMIT_VALUE);

		m.posDescription = DatabaseUtils.getStringColumnFromCursor(cursor, POS_DESCRIPTION);

		m.dateInstalled = DatabaseUtils.getStringColumnFromCursor(cursor, DATE_INSTALLED);

		m.dateRemoved = DatabaseUtils.getStringColumnFromCursor(cursor, DATE_REMOVED);

		m.parentTrapId = DatabaseUtils.getIntColumnFromCursor(cursor, PARENT_PK_SYSTEM);

		m.parentTrapTechId = DatabaseUtils.getIntColumnFromCursor(cursor, PARENT_PK_SYSTEM_TECH);

		m.systemUniqueIdTech = DatabaseUtils.getStringColumnFromCursor(cursor, SYSTEM_UNIQUE_ID_TECH);

		m.groundPlanId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_GROUNDPLAN_VRS);

		m.groundPlanXPos = DatabaseUtils.getIntColumnFromCursor(cursor, GROUNDPLAN_XPOS);

		m.groundPlanYPos = DatabaseUtils.getIntColumnFromCursor(cursor, GROUNDPLAN_YPOS);

		m.groundPlanRasterPos = DatabaseUtils.getStringColumnFromCursor(cursor, GROUNDPLAN_RPOS);

		m.groundPlanPosRemoved = DatabaseUtils.getIntColumnFromCursor(cursor, GROUNDPLAN_POS_REMOVED);

		m.uuidRoom = DatabaseUtils.getStringColumnFromCursor(cursor, UUID_ROOM);

		m.objectId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_SITE);

		m.mobileJobUUID = DatabaseUtils.getStringColumnFromCursor(cursor, FK_MOBILEJOB);

		m.zoneType = DatabaseUtils.getIntColumnFromCursor(cursor, FK_ZONE);

		m.siteSystemTemplateId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_SITE_SYSTEMTPL);

		m.tenantAddressId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_ADDRESS);

		m.buildingId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_BUILDING);

		m.uuidBuilding = DatabaseUtils.getStringColumnFromCursor(cursor, UUID_BUILDING);

		m.sectionId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_SECTION);

		m.uuidSection = DatabaseUtils.getStringColumnFromCursor(cursor, UUID_SECTION);

		m.availability = DatabaseUtils.getIntColumnFromCursor(cursor, AVAILABILITY);

		// flag_dirty is read into the primitive int field.
		m.flagDirty = DatabaseUtils.getIntColumnFromCursor(cursor, FLAG_DIRTY);

		m.description = DatabaseUtils.getStringColumnFromCursor(cursor, DESCRIPTION);

		return m;
	}


	/**
	 * Looks up a single row by unique_id and returns the result of queryObject.
	 */
	public static MobileSystem findById(String id) {
		return Select
				.from(MobileSystem.class)
				.whereColumnEquals(UNIQUE_ID, id)
				.queryObject();
	}


	/**
	 * unique_id is the TEXT primary key, which is what save() and delete() match on.
	 * action_datetime is declared DATE, which SQLite gives NUMERIC affinity, so the formatted date
	 * text is kept as text.
	 */
	static String createTable() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +

				ACTIONTYPE + " INTEGER, " +
				ACTION_USER + " INTEGER, " +
				ACTION_DATETIME + " DATE, " +
				UNIQUE_ID + " TEXT, " +
				PK_SYSTEM + " INTEGER, " +
				FK_ROOM + " INTEGER, " +
				FK_SYSTEM_KIND + " INTEGER, " +
				FK_SYSTEM_TYPE + " INTEGER, " +
				FK_SYSTEM_GROUP + " INTEGER, " +
				FK_SYSTEM_UNIT + " INTEGER, " +
				SYSTEM_NUMBER + " INTEGER, " +
				LIMIT_VALUE + " INTEGER, " +
				POS_DESCRIPTION + " TEXT, " +
				DATE_INSTALLED + " TEXT, " +
				DATE_REMOVED + " TEXT, " +
				PARENT_PK_SYSTEM + " INTEGER, " +
				PARENT_PK_SYSTEM_TECH + " INTEGER, " +
				SYSTEM_UNIQUE_ID_TECH + " TEXT, " +
				FK_GROUNDPLAN_VRS + " INTEGER, " +
				GROUNDPLAN_XPOS + " INTEGER, " +
				GROUNDPLAN_YPOS + " INTEGER, " +
				GROUNDPLAN_RPOS + " TEXT, " +
				GROUNDPLAN_POS_REMOVED + " INTEGER, " +
				UUID_ROOM + " TEXT, " +
				FK_SITE + " INTEGER, " +
				FK_MOBILEJOB + " TEXT, " +
				FK_ZONE + " INTEGER, " +
				FK_SITE_SYSTEMTPL + " INTEGER, " +
				FK_ADDRESS + " INTEGER, " +
				FK_BUILDING + " INTEGER, " +
				UUID_BUILDING + " TEXT, " +
				FK_SECTION + " INTEGER, " +
				UUID_SECTION + " TEXT, " +
				AVAILABILITY + " INTEGER, " +
				FLAG_DIRTY + " INTEGER, " +
				DESCRIPTION + " TEXT, " +
				"PRIMARY KEY (" + UNIQUE_ID + ")" +

				");";
	}

}
