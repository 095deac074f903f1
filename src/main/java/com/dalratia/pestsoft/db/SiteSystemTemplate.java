/*
 * Entity for the sitesystemtemplate table, built on the annotated fields of
 * SiteSystemTemplateSchema. register must run before import and table creation: it hands import
 * settings to DatabaseImporter and the create/drop statements to Database. Rows arrive through
 * fromCursor or Select lookups, ids are changed with fluent setters, and related rows are fetched
 * on demand by the get methods. Those get methods query once and cache the result in the private
 * fields; the id setters do not clear that cache, so ids should be set before the first lookup.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;

public final class SiteSystemTemplate extends SiteSystemTemplateSchema
{
	public static final String TABLE_NAME = "sitesystemtemplate";
	public static final String PK_SITE_SYSTEMTPL = "pk_site_systemtpl";
	public static final String FK_OBJECT = "fk_object";
	public static final String FK_TRAPKIND = "fk_trapkind";
	public static final String FK_TRAPTYPE = "fk_traptype";
	public static final String FK_TRAPSYSTEM = "fk_trapsystem";
	public static final String FK_TRAPUNIT = "fk_trapunit";
	public static final String LIMIT_VALUE = "limit_value";
	public static final String FK_ZONE = "fk_zone";
	public static final String AVAILABILITY = "availability";

	/**
	 * Cached related rows; null means not yet looked up or not found, and a not-found lookup is
	 * repeated on the next call.
	 */
	private Object __getObject = null;
	private TrapKind __getTrapKind = null;
	private TrapType __getTrapType = null;
	private TrapSystem __getTrapSystem = null;
	private TrapUnit __getTrapUnit = null;
	private SiteZone __getZone = null;

	public SiteSystemTemplate()
	{

	}

	/**
	 * Sets only the key; every other column stays null until set or loaded.
	 */
	public SiteSystemTemplate(Integer id)
	{
		this.siteSystemTplId = id;
	}

	public static void register()
	{
		DatabaseImporter.BaseImportable importable;

		// The table name and version "2" match the @Table annotation on SiteSystemTemplateSchema.
		importable = new DatabaseImporter.BaseImportable("sitesystemtemplate", "2", false, R.string.ImportObjekt, 9);

		DatabaseImporter.addImportable(SiteSystemTemplate.class, importable);
		// Registers the create statement together with the drop used to remove the table.
		Database.addTableSchema(createTable(), "DROP TABLE IF EXISTS sitesystemtemplate");
	}

	public Integer siteSystemTplId()
	{
		return siteSystemTplId;
	}

	public Integer objectId()
	{
		return objectId;
	}

	/**
	 * Setters return this so calls can be chained; they do not reset the cached __getObject.
	 */
	public SiteSystemTemplate objectId(Integer objectId)
	{
		this.objectId = objectId;
		return this;
	}

	/**
	 * Object is the package's own entity class with findById, not java.lang.Object.
	 */
	public Object getObject()
	{
		if (__getObject == null)
		{
			__getObject = Object.findById(objectId);
		}
		return __getObject;
	}

	public Integer trapKindId()
	{
		return trapKindId;
	}

	public SiteSystemTemplate trapKindId(Integer trapKindId)
	{
		this.trapKindId = trapKindId;
		return this;
	}

	public TrapKind getTrapKind()
	{
		if (__getTrapKind == null)
		{
			__getTrapKind = TrapKind.findById(trapKindId);
		}
		return __getTrapKind;
	}

	public Integer trapTypeId()
	{
		return trapTypeId;
	}

	public SiteSystemTemplate trapTypeId(Integer trapTypeId)
	{
		this.trapTypeId = trapTypeId;
		return this;
	}

	public TrapType getTrapType()
	{
		if (__getTrapType == null)
		{
			__getTrapType = TrapType.findById(trapTypeId);
		}
		return __getTrapType;
	}

	public Integer trapSystemId()
	{
		return trapSystemId;
	}

	public SiteSystemTemplate trapSystemId(Integer trapSystemId)
	{
		this.trapSystemId = trapSystemId;
		return this;
	}

	public TrapSystem getTrapSystem()
	{
		if (__getTrapSystem == null)
		{
			__getTrapSystem = TrapSystem.findById(trapSystemId);
		}
		return __getTrapSystem;
	}

	public Integer trapUnitId()
	{
		return trapUnitId;
	}

	public SiteSystemTemplate trapUnitId(Integer trapUnitId)
	{
		this.trapUnitId = trapUnitId;
		return this;
	}

	public TrapUnit getTrapUnit()
	{
		if (__getTrapUnit == null)
		{
			__getTrapUnit = TrapUnit.findById(trapUnitId);
		}
		return __getTrapUnit;
	}

	public Integer limitValue()
	{
		return limitValue;
	}

	public SiteSystemTemplate limitValue(Integer limitValue)
	{
		this.limitValue = limitValue;
		return this;
	}

	public Integer zoneId()
	{
		return zoneId;
	}

	public SiteSystemTemplate zoneId(Integer zoneId)
	{
		this.zoneId = zoneId;
		return this;
	}

	public SiteZone getZone()
	{
		if (__getZone == null)
		{
			__getZone = SiteZone.findById(zoneId);
		}
		return __getZone;
	}

	public Integer availability()
	{
		return availability;
	}

	public SiteSystemTemplate availability(Integer availability)
	{
		this.availability = availability;
		return this;
	}

	/**
	 * Reads the cursor's current row by column name; the caller positions the cursor before
	 * calling.
	 */
	public static SiteSystemTemplate fromCursor(Cursor c)
	{
		SiteSystemTemplate temp = new SiteSystemTemplate();

		// primary key
		temp.siteSystemTplId = DatabaseUtils.getIntColumnFromCursor(c, PK_SITE_SYSTEMTPL);

		// foreign keys
		temp.objectId = DatabaseUtils.getIntColumnFromCursor(c, FK_OBJECT);
		temp.trapKindId = DatabaseUtils.getIntColumnFromCursor(c, FK_TRAPKIND);
		temp.trapTypeId = DatabaseUtils.getIntColumnFromCursor(c, FK_TRAPTYPE);
		temp.trapSystemId = DatabaseUtils.getIntColumnFromCursor(c, FK_TRAPSYSTEM);
		temp.trapUnitId = DatabaseUtils.getIntColumnFromCursor(c, FK_TRAPUNIT);
		temp.limitValue = DatabaseUtils.getIntColumnFromCursor(c, LIMIT_VALUE);
		temp.zoneId = DatabaseUtils.getIntColumnFromCursor(c, FK_ZONE);
		temp.availability = DatabaseUtils.getIntColumnFromCursor(c, AVAILABILITY);

		return temp;
	}

	/**
	 * Looks up at most one template by key through queryObject.
	 */
	public static SiteSystemTemplate findById(Integer siteSytemTemplId)
	{
		SiteSystemTemplate sytemTemplate = Select.from(SiteSystemTemplate.class)
				.whereColumnEquals(PK_SITE_SYSTEMTPL, siteSytemTemplId)
				.queryObject();

		return sytemTemplate;
	}

	static String createTable()
	{
		// All columns are INTEGER with the key as PRIMARY KEY; IF NOT EXISTS lets this run again
		// on an existing table without error.
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
				PK_SITE_SYSTEMTPL + " INTEGER, " +
				FK_OBJECT + " INTEGER, " +
				FK_TRAPKIND + " INTEGER, " +
				FK_TRAPTYPE + " INTEGER, " +
				FK_TRAPSYSTEM + " INTEGER, " +
				FK_TRAPUNIT + " INTEGER, " +
				LIMIT_VALUE + " INTEGER, " +
				FK_ZONE + " INTEGER, " +
				AVAILABILITY + " INTEGER, " +
				"PRIMARY KEY (" + PK_SITE_SYSTEMTPL + "));";
	}
}
