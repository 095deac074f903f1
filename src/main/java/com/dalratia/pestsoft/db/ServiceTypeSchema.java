/*
 * Maps the servicetype table's columns onto fields and offers static queries over ServiceType rows
 * through Select. Every query keeps only active rows; they then narrow further by the
 * mobile-request flag or by an excluded key list, and none of them sorts the result.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.util.List;

@Table(name = "servicetype", version = "3", importMessage = R.string.ImportLeistungsArt)
class ServiceTypeSchema
{
	@Column(name = "pk_servicetype", id = true)
	Integer id;
	@Column(name = "fk_servicegroup")
	Integer serviceGroup;
	@Column(name = "mobile_request_disabled")
	Boolean mobileRequestDisabled;
	@Column(name = "type_name", translate = "ServiceType")
	String typeName;
	@Column(name = "type_short")
	String typeShort;
	@Column(name = "flag_active")
	Boolean isActive;
	@Column(name = "flag_default")
	Integer isDefault;
	@Column(name = "flag_user_changeable")
	Boolean userChangeable;
	@Column(name = "sequence_num")
	Integer sequenceNum;

	/**
	 * Active types not disabled for mobile requests, so a subset of getAllServiceTypes.
	 */
	public static List<ServiceType> getEnabledServiceTypes()
	{
		return Select.from(ServiceType.class)
				.whereColumnTrue("flag_active")
				.whereColumnFalse("mobile_request_disabled")
				.queryAll();
	}

	public static List<ServiceType> getAllServiceTypes()
	{
		return Select.from(ServiceType.class)
				.whereColumnTrue("flag_active")
				.queryAll();
	}

	/**
	 * Keys are passed as strings and matched against pk_servicetype; any active type whose key is
	 * in the list is left out.
	 */
	public static List<ServiceType> getServiceTypesWithIgnoreList(List<String> pkServiceTypes)
	{
		return Select.from(ServiceType.class)
				.whereColumnTrue("flag_active")
				.whereColumnNotIn("pk_servicetype", pkServiceTypes)
				.queryAll();
	}

	@Override
	public String toString()
	{
		// Returns null when typeName was never set.
		return typeName;
	}
}
