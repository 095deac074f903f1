/*
 * Field definitions for the sitezone table, inherited by SiteZone, with queries for zones of a
 * site and a display name. Queries keep only active zones except the key lookup, which returns a
 * zone whatever its flag.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.util.List;

@Table(name = "sitezone", version = "1", importMessage = R.string.ImportZone)
class SiteZoneSchema
{
	@Column(name = "pk_sitezone", id = true)
	Integer id;

	@Column(name = "flag_active")
	boolean isActive;

	@Column(name = "fk_site", foreignKey = "Object")
	Integer objectId;

	@Column(name = "zone_type")
	Integer zoneType;

	@Column(name = "description")
	String description;

	@Column(name = "description_short")
	String descriptionShort;

	public static SiteZone findById(int pk)
	{
		return Select.from(SiteZone.class)
				.whereColumnEquals("pk_sitezone", pk)
				.queryObject();
	}

	/**
	 * Active zones whose fk_site equals the given site key.
	 */
	public static List<SiteZone> getZonesForObject(int pkobject)
	{
		return Select.from(SiteZone.class)
				.whereColumnTrue("flag_active")
				.whereColumnEquals("fk_site", pkobject)
				.queryAll();
	}

	/**
	 * Narrows to one active zone of the given type for the site, where the type matches
	 * ZoneType.value().
	 */
	public static SiteZone getZoneForObject(int pkobject, int pkzonetype)
	{
		return Select.from(SiteZone.class)
				.whereColumnTrue("flag_active")
				.whereColumnEquals("zone_type", pkzonetype)
				.whereColumnEquals("fk_site", pkobject)
				.queryObject();
	}

	@Override
	public String toString()
	{
		// Falls back from short description to full description to the fixed text
		// "MissingZoneName" when both are empty.
		if (!descriptionShort.isEmpty())
		{
			return descriptionShort;
		}
		else if (!description.isEmpty())
		{
			return description;
		}
		else
		{
			return "MissingZoneName";
		}
	}

	/**
	 * Each level carries a numeric id from 1 to 3, stored in zone_type.
	 */
	public enum ZoneType
	{
		LOW(1), MEDIUM(2), HIGH(3);

		private int id;

		ZoneType(int id)
		{
			this.id = id;
		}

		public int value()
		{
			return id;
		}

		@Override
		public String toString()
		{
			// Gives the id, not the name, so HIGH prints as "3".
			return String.valueOf(id);
		}
	}
}
