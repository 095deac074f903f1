/*
 * Maps the servicetypeadd table's columns onto fields and offers static queries over
 * ServiceTypeAdd rows built with Select. Both list queries keep only active rows that are not
 * disabled for mobile requests, and split them by the secondary flag, each sorted ascending by
 * sequence number. The enabled check counts rows rather than loading them, and toString exposes
 * the type name for display.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.util.List;

@Table(name = "servicetypeadd", version = "4", importMessage = R.string.ImportLeistungsArtZ)
class ServiceTypeAddSchema
{
	@Column(name = "pk_servicetypeadd", id = true)
	Integer id;
	@Column(name = "fk_group")
	Integer group;
	@Column(name = "use_all_systems")
	Boolean useAllSystems;
	@Column(name = "mobile_request_disabled")
	Boolean mobileRequestDisabled;
	@Column(name = "flag_active")
	Boolean isActive;
	@Column(name = "flag_favorite")
	Boolean isFavorite;
	@Column(name = "flag_secondary")
	Boolean isSecondary;
	@Column(name = "flag_default")
	Integer isDefault;
	@Column(name = "sequence_num")
	Integer sequenceNum;
	@Column(name = "type_name", translate = "ServiceTypeAdd")
	String typeName;
	@Column(name = "toplist_sequence_num")
	Integer topListSequenceNum;

	/**
	 * Returns the primary list, where flag_secondary is false; with getServiceTypesAddTwo it
	 * splits the same filtered rows, so no row appears in both lists.
	 */
	public static List<ServiceTypeAdd> getServiceTypesAddOne()
	{
		return Select.from(ServiceTypeAdd.class)
				.whereColumnTrue("flag_active")
				.whereColumnFalse("flag_secondary")
				.whereColumnFalse("mobile_request_disabled")
				.orderByInt("sequence_num", Select.ORDER.ASC)
				.queryAll();
	}

	public static List<ServiceTypeAdd> getServiceTypesAddTwo()
	{
		return Select.from(ServiceTypeAdd.class)
				.whereColumnTrue("flag_active")
				.whereColumnTrue("flag_secondary")
				.whereColumnFalse("mobile_request_disabled")
				.orderByInt("sequence_num", Select.ORDER.ASC)
				.queryAll();
	}

	/**
	 * True only when a row with this key exists and has use_all_systems set; an unknown key or a
	 * false flag both give a count of 0 and so false.
	 */
	public static boolean getServiceTypeAddEnabled(int pkServiceTypeAdd)
	{
		long count = Select.from(ServiceTypeAdd.class)
				.whereColumnEquals("pk_servicetypeadd", pkServiceTypeAdd)
				.whereColumnTrue("use_all_systems")
				.count();

		return count != 0;
	}

	@Override
	public String toString()
	{
		// Returns null when typeName was never set.
		return typeName;
	}
}
