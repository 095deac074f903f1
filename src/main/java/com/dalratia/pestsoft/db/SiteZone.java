/*
 * Entity for the sitezone table, built on the annotated fields of SiteZoneSchema. register
 * supplies import settings to DatabaseImporter and the create/drop statements to Database. Rows
 * come from fromCursor or findById; the fk_site column is held in objectId, and getObject resolves
 * it to the site's Object row once and caches it.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;

public final class SiteZone extends SiteZoneSchema
{
	public static final String TABLE_NAME = "sitezone";
	public static final String PK_SITEZONE = "pk_sitezone";
	public static final String FLAG_ACTIVE = "flag_active";
	public static final String FK_SITE = "fk_site";
	public static final String ZONE_TYPE = "zone_type";
	public static final String DESCRIPTION = "description";
	public static final String DESCRIPTION_SHORT = "description_short";

	/**
	 * Cached site row; stays null while the lookup finds nothing, so it is queried again.
	 */
	private Object __getObject = null;

	public SiteZone()
	{

	}

	public SiteZone(Integer id)
	{
		this.id = id;
	}

	public static void register()
	{

		DatabaseImporter.BaseImportable importable;
		// Version "1" matches the @Table annotation on SiteZoneSchema.
		importable = new DatabaseImporter.BaseImportable("sitezone", "1", false, R.string.ImportZone, 6);

		DatabaseImporter.addImportable(SiteZone.class, importable);
		Database.addTableSchema(createTable(), "DROP TABLE IF EXISTS sitezone");
	}

	public Integer id()
	{
		return id;
	}

	public boolean isActive()
	{
		return isActive;
	}

	public SiteZone isActive(boolean isActive)
	{
		this.isActive = isActive;
		return this;
	}

	public Integer objectId()
	{
		return objectId;
	}

	public SiteZone objectId(Integer objectId)
	{
		this.objectId = objectId;
		return this;
	}

	public Object getObject()
	{
		if (__getObject == null)
		{
			__getObject = Object.findById(objectId);
		}
		return __getObject;
	}

	public Integer zoneType()
	{
		return zoneType;
	}

	public SiteZone zoneType(Integer zoneType)
	{
		this.zoneType = zoneType;
		return this;
	}

	public String description()
	{
		return description;
	}

	public SiteZone description(String description)
	{
		this.description = description;
		return this;
	}

	public String descriptionShort()
	{
		return descriptionShort;
	}

	public SiteZone descriptionShort(String descriptionShort)
	{
		this.descriptionShort = descriptionShort;
		return this;
	}

	public static SiteZone fromCursor(Cursor c)
	{
		SiteZone temp = new SiteZone();

		// primary key
		temp.id = DatabaseUtils.getIntColumnFromCursor(c, PK_SITEZONE);
		// The flag is stored as INTEGER in the table and read back as a boolean.
		temp.isActive = DatabaseUtils.getBooleanColumnFromCursor(c, FLAG_ACTIVE);

		// foreign keys
		temp.objectId = DatabaseUtils.getIntColumnFromCursor(c, FK_SITE);

		temp.zoneType = DatabaseUtils.getIntColumnFromCursor(c, ZONE_TYPE);
		temp.description = DatabaseUtils.getStringColumnFromCursor(c, DESCRIPTION);
		temp.descriptionShort = DatabaseUtils.getStringColumnFromCursor(c, DESCRIPTION_SHORT);

		return temp;
	}

	/**
	 * Called with an Integer this overload is chosen; an int argument picks the int overload in
	 * SiteZoneSchema, which runs the same query.
	 */
	public static SiteZone findById(Integer id)
	{
		SiteZone siteZone = Select.from(SiteZone.class)
				.whereColumnEquals(PK_SITEZONE, id)
				.queryObject();

		return siteZone;
	}

	static String createTable()
	{
		// Text columns hold the two descriptions; everything else, including the active flag, is
		// INTEGER.
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
				PK_SITEZONE + " INTEGER, " +
				FLAG_ACTIVE + " INTEGER, " +
				FK_SITE + " INTEGER, " +
				ZONE_TYPE + " INTEGER, " +
				DESCRIPTION + " TEXT, " +
				DESCRIPTION_SHORT + " TEXT, " +
				"PRIMARY KEY (" + PK_SITEZONE + "));";
	}
}
