/*
 * Field definitions for the sitesystemtemplate table, inherited by SiteSystemTemplate, plus static
 * queries and two text renderings. Queries filter by object, zone, availability or an exact match
 * on all parameters. getDescription and toString build the same comma-joined text from the related
 * system, kind, type and unit rows plus the limit value and an optional zone name; only
 * getDescription adds the availability label.
 */
package com.dalratia.pestsoft.db;

import android.content.Context;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.util.List;

@Table(name = "sitesystemtemplate", version = "2", importMessage = R.string.ImportObjekt)
public class SiteSystemTemplateSchema
{
	@Column(name = "pk_site_systemtpl", id = true)
	Integer siteSystemTplId;

	@Column(name = "fk_object", foreignKey = "Object")
	Integer objectId;

	@Column(name = "fk_trapkind", foreignKey = "TrapKind")
	Integer trapKindId;

	@Column(name = "fk_traptype", foreignKey = "TrapType")
	Integer trapTypeId;

	@Column(name = "fk_trapsystem", foreignKey = "TrapSystem")
	Integer trapSystemId;

	@Column(name = "fk_trapunit", foreignKey = "TrapUnit")
	Integer trapUnitId;

	@Column(name = "limit_value")
	Integer limitValue;

	@Column(name = "fk_zone", foreignKey = "SiteZone")
	Integer zoneId;

	@Column(name = "availability")
	Integer availability;

	public static List<SiteSystemTemplate> getSiteSystemTemplate(int objectId)
	{
		List<SiteSystemTemplate> templist = Select.from(SiteSystemTemplate.class)
				.whereColumnEquals(SiteSystemTemplate.FK_OBJECT, objectId)
				.queryAll();

		return templist;
	}

	/**
	 * Permanent templates are limited to the given zone, then every temporary template of the
	 * object is appended regardless of zone. Example: object 5, zone 2 yields permanent rows of
	 * object 5 in zone 2 followed by all temporary rows of object 5.
	 */
	public static List<SiteSystemTemplate> getSiteSystemTemplate(int objectId, int zoneId)
	{
		List<SiteSystemTemplate> templist = Select.from(SiteSystemTemplate.class)
				.whereColumnEquals(SiteSystemTemplate.FK_OBJECT, objectId)
				.whereColumnEquals(SiteSystemTemplate.AVAILABILITY, TrapSchema.TrapAvailability.PERMANENT.value())
				.whereColumnEquals(SiteSystemTemplate.FK_ZONE, zoneId)
				.queryAll();

		templist.addAll(Select.from(SiteSystemTemplate.class)
				.whereColumnEquals(SiteSystemTemplate.FK_OBJECT, objectId)
				.whereColumnEquals(SiteSystemTemplate.AVAILABILITY, TrapSchema.TrapAvailability.TEMPORARY.value())
				.queryAll());

		return templist;
	}

	/**
	 * Every one of the seven values must match exactly; the zone is not part of the match.
	 */
	public static SiteSystemTemplate getSiteSystemTemplateToParam(int objectId, int trapKindId, int trapTypeId, int trapSystemId, int trapUnitId, int limitValue, int availability)
	{
		SiteSystemTemplate sytemTemplate = Select.from(SiteSystemTemplate.class)
				.whereColumnEquals(SiteSystemTemplate.FK_OBJECT, objectId)
				.whereColumnEquals(SiteSystemTemplate.FK_TRAPKIND, trapKindId)
				.whereColumnEquals(SiteSystemTemplate.FK_TRAPTYPE, trapTypeId)
				.whereColumnEquals(SiteSystemTemplate.FK_TRAPSYSTEM, trapSystemId)
				.whereColumnEquals(SiteSystemTemplate.FK_TRAPUNIT, trapUnitId)
				.whereColumnEquals(SiteSystemTemplate.LIMIT_VALUE, limitValue)
				.whereColumnEquals(SiteSystemTemplate.AVAILABILITY, availability)
				.queryObject();
		return sytemTemplate;
	}

	/**
	 * Each call runs fresh lookups instead of using the subclass caches.
	 */
	public String getDescription(Context context)
	{
		String desc = "";
		TrapKind trapKind = TrapKind.findById(this.trapKindId);
		TrapType trapType = TrapType.findById(this.trapTypeId);

		TrapSystem trapSystem = null;
		// A null system id skips the lookup, and the system is then left out of the text.
		if (this.trapSystemId != null)
			trapSystem = TrapSystem.findById(this.trapSystemId);

		TrapUnit trapUnit = TrapUnit.findById(this.trapUnitId);
		String sAvailability = "";
		// Availability is compared with the enum ordinal of PERMANENT or TEMPORARY; any other
		// value leaves the label empty.
		if (this.availability == TrapSchema.TrapAvailability.PERMANENT.ordinal())
		{
			sAvailability = context.getResources().getString(R.string.Permanent);
		}
		else if (this.availability == TrapSchema.TrapAvailability.TEMPORARY.ordinal())
		{
			sAvailability = context.getResources().getString(R.string.Temporaer);
		}

		String sZoneAddition = "";
		// A zone suffix is added only for a non-zero zone id that resolves to a row; the short
		// description is preferred unless it is empty.
		if (zoneId != null && zoneId != 0)
		{
			SiteZone zone = SiteZone.findById(zoneId);
			if (zone != null)
			{
				sZoneAddition = " (" + (zone.descriptionShort().isEmpty() ? zone.description() : zone.descriptionShort) + ")";

			}
		}

		// Example: no system or unit, kind "K", type "T", limit 3, no zone gives "K, T, SW 3, "
		// followed by the availability label.
		desc = (trapSystem != null ? trapSystem.typeName + ", " : "") + trapKind.kindName + ", " + trapType.typeName + (trapUnit != null ? ", " + trapUnit.unitName : "") + ", SW " + limitValue + ", " + sAvailability + sZoneAddition;

		return desc;
	}

	@Override
	public String toString()
	{
		String desc = "";
		TrapKind trapKind = TrapKind.findById(this.trapKindId);
		TrapType trapType = TrapType.findById(this.trapTypeId);

		TrapSystem trapSystem = null;
		if (this.trapSystemId != null)
			trapSystem = TrapSystem.findById(this.trapSystemId);

		TrapUnit trapUnit = TrapUnit.findById(this.trapUnitId);

		String sZoneAddition = "";
		if (zoneId != null && zoneId != 0)
		{
			SiteZone zone = SiteZone.findById(zoneId);
			if (zone != null)
			{
				sZoneAddition = ", (" + (zone.descriptionShort().isEmpty() ? zone.description() : zone.descriptionShort) + ")";
			}
		}

		// Same as getDescription without the availability label, and the zone suffix gets its own
		// comma, e.g. "K, T, SW 3, (Z)".
		desc = (trapSystem != null ? trapSystem.typeName + ", " : "") + trapKind.kindName + ", " + trapType.typeName + (trapUnit != null ? ", " + trapUnit.unitName : "") + ", SW " + limitValue + sZoneAddition;

		return desc;
	}

}
