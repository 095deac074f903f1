/*
 * Presents, as one read-only SQLite view, both the active rows of the trap table and the rows of
 * mobilesystem, with each row carrying its place in the object/building/section/room hierarchy and
 * its trap classification. register() hands the drop and create statements to Database.
 * fromCursor() then turns one view row into an instance, whose values live in fields inherited
 * from SystemTrapViewSchema. The get… methods resolve a stored foreign key into its entity on
 * first call and keep that result in a private field, so later calls reuse it without another
 * query.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

public final class SystemTrapView extends SystemTrapViewSchema
{

	/**
	 * Used as the view name in the SQL below and as the view these instances are read from.
	 */
	public static final String TABLE_NAME = "system_trap_view";
	
	/**
	 * Column aliases of the view. fromCursor looks each value up by these names, so any alias
	 * renamed in the SQL must be renamed here too.
	 */
	public static final String 
		FK_TRAP = "fk_trap",
		UNIQUE_ID = "unique_id",
		FK_TRAPTYPE = "fk_traptype",
		FK_TRAPKIND = "fk_trapkind",
		FK_TRAPSYSTEM = "fk_trapsystem",
		FK_TRAPUNIT = "fk_trapunit",
		TRAP_NUMBER = "trap_number",
		LIMIT_VALUE = "limit_value",
		HIGHEST_NUMBER = "highest_number",
		HIGHEST_NUMBER_2 = "highest_number_2",
		HIGHEST_NUMBER_3 = "highest_number_3",
		FK_OBJECT = "fk_object",
		FK_BUILDING = "fk_building",
		UUID_BUILDING = "uuid_building",
		FK_SECTION = "fk_section",
		UUID_SECTION = "uuid_section",
		FK_ROOM = "fk_room",
		UUID_ROOM = "uuid_room",
		POS_DESCRIPTION = "pos_description",
		ZONE_TYPE = "zone_type",
		FK_ADDRESS = "fk_address",
		AVAILABILITY = "availability",
		FK_MOBILEJOB = "fk_mobilejob",
		FK_JOBTRAP = "fk_jobtrap",
		ACTIONTYPE = "actiontype",
		FK_SITE_SYSTEMTPL = "fk_site_systemtpl",
		TRAP_INFEST_VALUE = "trap_infest_value",
		DATE_INSTALLED = "date_installed",
		DESCRIPTION = "description";
	
	/**
	 * Per-instance caches for the lazy getters below. Setting an id does not clear its cache, so
	 * after the first get… call the cached entity stays bound to the id that was current then. A
	 * null lookup result is not cached, so a missing entity is queried again on each call.
	 */
	private TrapType __getTrapType = null;
	private TrapKind __getTrapKind = null;
	private TrapSystem __getTrapSystem = null;
	private TrapUnit __getTrapUnit = null;
	private SiteSystemTemplate __getSiteSystemTemplate = null;
	/**
	 * Object here is the same-package entity class. It shadows java.lang.Object by Java's name
	 * resolution, so this field and getObject() do not refer to the root class.
	 */
	private Object __getObject = null;
	private Address __getTenantAddress = null;
	private MobileJob __getMobileJobUuid = null;
	private LastJobTrap __getLastJobTrap = null;
	
	public static void register ()
	{
		// The drop comes before the create because CREATE VIEW IF NOT EXISTS leaves an existing
		// view untouched. Without the drop, an older definition would stay in place whenever these
		// statements run in order.
		Database.addViewSchema ("DROP VIEW IF EXISTS system_trap_view", null);
		// Both branches must list the same number of columns in the same order, because a UNION
		// matches columns by position and not by alias. UNION, unlike UNION ALL, also drops rows
		// that are identical across all columns. The trailing drop statement is passed alongside
		// the create; how Database uses it is decided there.
		Database.addViewSchema (
			"CREATE VIEW IF NOT EXISTS system_trap_view AS "
				// aktive Fallen aus der Tabelle trap
				+ "SELECT trap.pk_trap AS fk_trap, trap.unique_id AS unique_id, trap.date_installed AS date_installed," 
				+ "object.pk_object AS fk_object, building.pk_building AS fk_building, building.unique_id AS uuid_building, "
				+ "section.pk_section AS fk_section, section.unique_id AS uuid_section, room.pk_room AS fk_room, room.unique_id AS uuid_room, "
				+ "room.fk_address as fk_address, "
				+ "trap.highest_number AS highest_number, trap.highest_number_2 AS highest_number_2, trap.highest_number_3 AS highest_number_3, trap.fk_zone AS zone_type, "
				+ "trap.trap_number AS trap_number, trap.fk_traptype AS fk_traptype, trap.fk_trapkind AS fk_trapkind, "
				+ "trap.fk_trapsystem AS fk_trapsystem, trap.fk_trapunit AS fk_trapunit, trap.limit_value AS limit_value, trap.pos_description AS pos_description, "
				+ "trap.availability AS availability, 0 AS fk_site_systemtpl, NULL AS fk_mobilejob, "
				+ "lastjobtrap.fk_jobtrap AS fk_jobtrap, "
				+ "lastjobtrap.trap_infest_value AS trap_infest_value, 'u' AS actionType, trap.description AS description "
				+ "FROM trap "
				+ "INNER JOIN room ON trap.fk_room = room.pk_room "
				+ "INNER JOIN section ON room.fk_section = section.pk_section "
				+ "INNER JOIN building ON section.fk_building = building.pk_building "
				+ "INNER JOIN object ON building.fk_object = object.pk_object "
				+ "LEFT JOIN lastjobtrap ON lastjobtrap.fk_trap = trap.pk_trap "
				+ "WHERE trap.flag_active = 1 "
				// zuzüglich neu angelegter
				+ "UNION "
				+ "SELECT mobilesystem.pk_system AS fk_trap, mobilesystem.unique_id AS unique_id, mobilesystem.date_installed as date_installed, "
				+ "mobilesystem.fk_site AS fk_object, mobilesystem.fk_building AS fk_building, mobilesystem.uuid_building AS uuid_building, "
				+ "mobilesystem.fk_section AS fk_section, mobilesystem.uuid_section AS uuid_section, mobilesystem.fk_room AS fk_room, mobilesystem.uuid_room AS uuid_room, "
				+ "mobilesystem.fk_address as fk_address, "
				+ "0 AS highest_number, 0 AS highest_number_2, 0 AS highest_number_3, mobilesystem.fk_zone AS zone_type, "
				+ "mobilesystem.system_number AS trap_number, mobilesystem.fk_system_type AS fk_traptype, mobilesystem.fk_system_kind AS fk_trapkind, "
				+ "mobilesystem.fk_system_group AS fk_trapsystem, mobilesystem.fk_system_unit AS fk_trapunit, mobilesystem.limit_value AS limit_value, "
				+ "mobilesystem.pos_description AS pos_description, mobilesystem.availability AS availability, "
				+ "mobilesystem.fk_site_systemtpl AS fk_site_systemtpl, "
				+ "mobilesystem.fk_mobilejob AS fk_mobilejob, "
				+ "0 AS fk_jobtrap, "
				+ "0 AS trap_infest_value, mobilesystem.actiontype AS actiontype, mobilesystem.description AS description "
				+ "FROM mobilesystem"
			,	"DROP VIEW IF EXISTS system_trap_view");
	}

	//--------------------------------------------------------------------------------
	
	public static SystemTrapView fromCursor (Cursor cursor)
	{
		// Reads only the cursor's current row and never moves the cursor, so the caller positions
		// it first and keeps ownership of it. For a trap-table row with no lastjobtrap entry, this
		// gives siteSystemTemplateId 0, whatever the helper yields for the NULL fk_mobilejob and
		// fk_jobtrap, and an action type built from 'u'.
		SystemTrapView instance = new SystemTrapView ();
		
		// The text column is turned into an enum by ExportActionType.get. The result for a code it
		// does not know depends on that method.
		instance.actionType (ExportActionType.get (DatabaseUtils.getStringColumnFromCursor (cursor, ACTIONTYPE)));
		instance.trapId (DatabaseUtils.getIntColumnFromCursor (cursor, FK_TRAP));
		instance.uuid (DatabaseUtils.getStringColumnFromCursor (cursor, UNIQUE_ID));
		instance.trapTypeId (DatabaseUtils.getIntColumnFromCursor (cursor, FK_TRAPTYPE));
		instance.trapKindId (DatabaseUtils.getIntColumnFromCursor (cursor, FK_TRAPKIND));
		instance.trapSystemId (DatabaseUtils.getIntColumnFromCursor (cursor, FK_TRAPSYSTEM));
		instance.trapUnitId (DatabaseUtils.getIntColumnFromCursor (cursor, FK_TRAPUNIT));
		
		instance.number (DatabaseUtils.getIntColumnFromCursor (cursor, TRAP_NUMBER));
		instance.limitValue (DatabaseUtils.getIntColumnFromCursor (cursor, LIMIT_VALUE));
		
		instance.siteSystemTemplateId (DatabaseUtils.getIntColumnFromCursor (cursor, FK_SITE_SYSTEMTPL));
		
		// The three highest-number columns are kept apart as permanent, temporary and seasonal. A
		// mobilesystem row always has 0 in each of them.
		instance.highestNumberPermanent (DatabaseUtils.getIntColumnFromCursor (cursor, HIGHEST_NUMBER));
		instance.highestNumberTemporary (DatabaseUtils.getIntColumnFromCursor (cursor, HIGHEST_NUMBER_2));
		instance.highestNumberSeasonal (DatabaseUtils.getIntColumnFromCursor (cursor, HIGHEST_NUMBER_3));
		
		instance.objectId (DatabaseUtils.getIntColumnFromCursor (cursor, FK_OBJECT));
		instance.buildingId (DatabaseUtils.getIntColumnFromCursor (cursor, FK_BUILDING));
		instance.uuidBuilding (DatabaseUtils.getStringColumnFromCursor (cursor, UUID_BUILDING));
		instance.sectionId (DatabaseUtils.getIntColumnFromCursor (cursor, FK_SECTION));
		instance.uuidSection (DatabaseUtils.getStringColumnFromCursor (cursor, UUID_SECTION));
		instance.roomId (DatabaseUtils.getIntColumnFromCursor (cursor, FK_ROOM));
		instance.uuidRoom (DatabaseUtils.getStringColumnFromCursor (cursor, UUID_ROOM));
		
		instance.posDescription (DatabaseUtils.getStringColumnFromCursor (cursor, POS_DESCRIPTION));
		instance.zoneType (DatabaseUtils.getIntColumnFromCursor (cursor, ZONE_TYPE));
		// fk_address comes from the room row for installed traps and from the mobilesystem row for
		// new ones. getTenantAddress() resolves it.
		instance.tenantAddressId (DatabaseUtils.getIntColumnFromCursor (cursor, FK_ADDRESS));
		
		instance.availability (DatabaseUtils.getIntColumnFromCursor (cursor, AVAILABILITY));
		// This is read as a string rather than an int, because MobileJob.findById in
		// getMobileJobUuid() looks the job up by that string value.
		instance.mobileJobUuid (DatabaseUtils.getStringColumnFromCursor (cursor, FK_MOBILEJOB));
		instance.lastJobTrapId (DatabaseUtils.getIntColumnFromCursor (cursor, FK_JOBTRAP));
		instance.trapInfestValue (DatabaseUtils.getIntColumnFromCursor (cursor,TRAP_INFEST_VALUE));
		
		instance.dateInstalled (DatabaseUtils.getStringColumnFromCursor (cursor, DATE_INSTALLED));
		instance.description (DatabaseUtils.getStringColumnFromCursor (cursor, DESCRIPTION));

		return instance;
	}
	
	/**
	 * Takes no id and adds no condition to the query, so which view row comes back is left
	 * entirely to Select and queryObject.
	 */
	public static SystemTrapView findById ()
	{
		// Select reads from the view this class maps to, which mixes trap-table and mobilesystem
		// rows.
		return Select.from (SystemTrapView.class).queryObject ();
	}
	
	//--------------------------------------------------------------------------------
	
	public ExportActionType actionType ()
	{
		return actionType;
	}
	
	public SystemTrapView actionType (ExportActionType value)
	{
		actionType = value;
		return this;
	}
	
	//--------------------------------------------------------------------------------
	
	public Integer trapId ()
	{
		return trapId;
	}
	
	public SystemTrapView trapId (Integer value)
	{
		trapId = value;
		return this;
	}
	
	//--------------------------------------------------------------------------------
	
	public String uuid ()
	{
		return uuid;
	}
	
	public SystemTrapView uuid (String value)
	{
		uuid = value;
		return this;
	}
	
	//--------------------------------------------------------------------------------
	
	public Integer trapTypeId ()
	{
		return trapTypeId;
	}
	
	public SystemTrapView trapTypeId (Integer value)
	{
		trapTypeId = value;
		return this;
	}
	
	/**
	 * The lookup runs once, on the first call whose cache is still empty. A trapTypeId set later
	 * is only used if no TrapType has been cached yet.
	 */
	public TrapType getTrapType ()
	{
		if (__getTrapType == null)
		{
			// trapTypeId may be null here. What findById does with null depends on TrapType.
			__getTrapType = TrapType.findById (trapTypeId);
		}
		
		return __getTrapType;
	}
	
	//--------------------------------------------------------------------------------
	
	public Integer trapKindId ()
	{
		return trapKindId;
	}
	
	public SystemTrapView trapKindId (Integer value)
	{
		trapKindId = value;
		return this;
	}
	
	public TrapKind getTrapKind ()
	{
		if (__getTrapKind == null)
		{
			__getTrapKind = TrapKind.findById (trapKindId);
		}
		
		return __getTrapKind;
	}
	
	//--------------------------------------------------------------------------------
	
	public Integer trapSystemId ()
	{
		return trapSystemId;
	}
	
	public SystemTrapView trapSystemId (Integer value)
	{
		trapSystemId = value;
		return this;
	}
	
	/**
	 * The trap system id comes from fk_system_group for mobilesystem rows, so the same TrapSystem
	 * lookup serves both kinds of row.
	 */
	public TrapSystem getTrapSystem ()
	{
		if (__getTrapSystem == null)
		{
			__getTrapSystem = TrapSystem.findById (trapSystemId);
		}
		
		return __getTrapSystem;
	}
	
	//--------------------------------------------------------------------------------
	
	public Integer trapUnitId ()
	{
		return trapUnitId;
	}
	
	public SystemTrapView trapUnitId (Integer value)
	{
		trapUnitId = value;
		return this;
	}
	
	public TrapUnit getTrapUnit ()
	{
		if (__getTrapUnit == null)
		{
			__getTrapUnit = TrapUnit.findById (trapUnitId);
		}
		
		return __getTrapUnit;
	}
	
	//--------------------------------------------------------------------------------
	
	public Integer number ()
	{
		return number;
	}
	
	public SystemTrapView number (Integer value)
	{
		number = value;
		return this;
	}
	
	//--------------------------------------------------------------------------------
	
	public Integer limitValue ()
	{
		return limitValue;
	}
	
	public SystemTrapView limitValue (Integer value)
	{
		limitValue = value;
		return this;
	}
	
	//--------------------------------------------------------------------------------
	
	public Integer siteSystemTemplateId ()
	{
		return siteSystemTemplateId;
	}
	
	public SystemTrapView siteSystemTemplateId (Integer value)
	{
		siteSystemTemplateId = value;
		return this;
	}
	
	/**
	 * Trap-table rows carry siteSystemTemplateId 0, so for them this looks up id 0. What that
	 * returns is decided by SiteSystemTemplate.findById.
	 */
	public SiteSystemTemplate getSiteSystemTemplate ()
	{
		if (__getSiteSystemTemplate == null)
		{
			__getSiteSystemTemplate = SiteSystemTemplate.findById (siteSystemTemplateId);
		}
		
		return __getSiteSystemTemplate;
	}
	
	//--------------------------------------------------------------------------------
	
	public Integer highestNumberPermanent ()
	{
		return highestNumberPermanent;
	}
	
	public SystemTrapView highestNumberPermanent (Integer value)
	{
		highestNumberPermanent = value;
		return this;
	}
	
	//--------------------------------------------------------------------------------
	
	public Integer highestNumberTemporary ()
	{
		return highestNumberTemporary;
	}
	
	public SystemTrapView highestNumberTemporary (Integer value)
	{
		highestNumberTemporary = value;
		return this;
	}
	
	//--------------------------------------------------------------------------------
	
	public Integer highestNumberSeasonal ()
	{
		return highestNumberSeasonal;
	}
	
	public SystemTrapView highestNumberSeasonal (Integer value)
	{
		highestNumberSeasonal = value;
		return this;
	}
	
	//--------------------------------------------------------------------------------
	
	public Integer objectId ()
	{
		return objectId;
	}
	
	public SystemTrapView objectId (Integer value)
	{
		objectId = value;
		return this;
	}
	
	/**
	 * The object id is trap → room → section → building → object for installed traps and
	 * mobilesystem.fk_site for new ones.
	 */
	public Object getObject ()
	{
		if (__getObject == null)
		{
			__getObject = Object.findById (objectId);
		}
		
		return __getObject;
	}
	
	//--------------------------------------------------------------------------------
	
	public Integer buildingId ()
	{
		return buildingId;
	}
	
	public SystemTrapView buildingId (Integer value)
	{
		buildingId = value;
		return this;
	}
	
	//--------------------------------------------------------------------------------
	
	public String uuidBuilding ()
	{
		return uuidBuilding;
	}
	
	public SystemTrapView uuidBuilding (String value)
	{
		uuidBuilding = value;
		return this;
	}
	
	//--------------------------------------------------------------------------------
	
	public Integer sectionId ()
	{
		return sectionId;
	}
	
	public SystemTrapView sectionId (Integer value)
	{
		sectionId = value;
		return this;
	}
	
	//--------------------------------------------------------------------------------
	
	public String uuidSection ()
	{
		return uuidSection;
	}
	
	public SystemTrapView uuidSection (String value)
	{
		uuidSection = value;
		return this;
	}
	
	//--------------------------------------------------------------------------------
	
	public Integer roomId ()
	{
		return roomId;
	}
	
	public SystemTrapView roomId (Integer value)
	{
		roomId = value;
		return this;
	}
	
	//--------------------------------------------------------------------------------
	
	public String uuidRoom ()
	{
		return uuidRoom;
	}
	
	public SystemTrapView uuidRoom (String value)
	{
		uuidRoom = value;
		return this;
	}
	
	//--------------------------------------------------------------------------------
	
	public String posDescription ()
	{
		return posDescription;
	}
	
	public SystemTrapView posDescription (String value)
	{
		posDescription = value;
		return this;
	}
	
	//--------------------------------------------------------------------------------
	
	public Integer zoneType ()
	{
		return zoneType;
	}
	
	public SystemTrapView zoneType (Integer value)
	{
		zoneType = value;
		return this;
	}
	
	//--------------------------------------------------------------------------------
	
	public Integer tenantAddressId ()
	{
		return tenantAddressId;
	}
	
	public SystemTrapView tenantAddressId (Integer value)
	{
		tenantAddressId = value;
		return this;
	}
	
	public Address getTenantAddress ()
	{
		if (__getTenantAddress == null)
		{
			__getTenantAddress = Address.findById (tenantAddressId);
		}
		
		return __getTenantAddress;
	}
	
	//--------------------------------------------------------------------------------
	
	public Integer availability ()
	{
		return availability;
	}
	
	public SystemTrapView availability (Integer value)
	{
		availability = value;
		return this;
	}
	
	//--------------------------------------------------------------------------------
	
	public String mobileJobUuid ()
	{
		return mobileJobUuid;
	}
	
	public SystemTrapView mobileJobUuid (String value)
	{
		mobileJobUuid = value;
		return this;
	}
	
	/**
	 * Caches a MobileJob found by its string key. For trap-table rows the column is NULL, so the
	 * argument here is whatever the cursor helper produced for that NULL.
	 */
	public MobileJob getMobileJobUuid ()
	{
		if (__getMobileJobUuid == null)
		{
			__getMobileJobUuid = MobileJob.findById (mobileJobUuid);
		}
		
		return __getMobileJobUuid;
	}
	
	//--------------------------------------------------------------------------------
	
	public Integer lastJobTrapId ()
	{
		return lastJobTrapId;
	}
	
	public SystemTrapView lastJobTrapId (Integer value)
	{
		lastJobTrapId = value;
		return this;
	}
	
	/**
	 * For mobilesystem rows lastJobTrapId is 0, which the view sets explicitly. For traps without
	 * a lastjobtrap row it comes from a NULL column.
	 */
	public LastJobTrap getLastJobTrap ()
	{
		if (__getLastJobTrap == null)
		{
			__getLastJobTrap = LastJobTrap.findById (lastJobTrapId);
		}
		
		return __getLastJobTrap;
	}
	
	//--------------------------------------------------------------------------------
	
	public Integer trapInfestValue ()
	{
		return trapInfestValue;
	}
	
	/**
	 * The value is 0 for mobilesystem rows. For trap-table rows it is the last recorded
	 * infestation value from lastjobtrap, or NULL-derived when there is none.
	 */
	public SystemTrapView trapInfestValue (Integer value)
	{
		trapInfestValue = value;
		return this;
	}
	
	//--------------------------------------------------------------------------------
	
	public String dateInstalled ()
	{
		return dateInstalled;
	}
	
	/**
	 * Kept as the raw text read from date_installed. It is not parsed into a date type.
	 */
	public SystemTrapView dateInstalled (String value)
	{
		dateInstalled = value;
		return this;
	}
	
	//--------------------------------------------------------------------------------
	
	public String description ()
	{
		return description;
	}
	
	/**
	 * Unlike the other text columns, description is taken straight from the trap or mobilesystem
	 * row in both branches of the view.
	 */
	public SystemTrapView description (String value)
	{
		description = value;
		return this;
	}
}
