/*
 * Declares the mobilejobproduct columns as annotated fields, which MobileJobProduct inherits. It
 * also provides Select-based lookups by mobile job, product, unit or action, several of them
 * limited to rows whose actiontype is UPDATE, and two helpers that change or scale the stored
 * quantity.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.util.List;

@SuppressWarnings("unused")
@Table(name = MobileJobProduct.TABLE_NAME, user = true, action = Table.ACTION.EXPORT, version = "4")
class MobileJobProductSchema
{
	@Column(name = MobileJobProduct.ACTIONTYPE)
	ExportActionType actionType;

	@Column(id = true, name = MobileJobProduct.PK_MOBILEJOBPRODUCT)
	String id;

	@Column(foreignKey = "MobileJob", name = MobileJobProduct.FK_MOBILEJOB)
	String mobileJobId;

	@Column(foreignKey = "Product", name = MobileJobProduct.FK_PRODUCT)
	Integer productId;

	@Column(foreignKey = "Employee", name = MobileJobProduct.FK_EMPLOYEE)
	Integer employeeId;

	@Column(name = MobileJobProduct.PRODUCT_APPENDIX)
	String productAppendix;

	@Column(name = MobileJobProduct.PRODUCT_DATE, dateFormat = "yyyy-MM-dd")
	String productDate;

	@Column(name = MobileJobProduct.PRODUCT_QUANTITY)
	float productQuantity;

	@Column(foreignKey = "ProductUnit", name = MobileJobProduct.FK_PRODUCTUNIT)
	Integer productUnitId;

	@Column(name = MobileJobProduct.APPLICATION_QUANTITY)
	int applicationQuantity;

	@Column(name = MobileJobProduct.APPLICATION_FK_PRODUCTUNIT)
	int applicationProductUnit;

	@Column(name = MobileJobProduct.ORIGIN_TYPE)
	int originType;

	/**
	 * Marked internalOnly, and it is the one column left out of the export in createExportable().
	 */
	@Column(name = MobileJobProduct.FK_MOBILEJOBACTION, internalOnly = true)
	String mobilejobActionId;

	public static MobileJobProduct getExistingMobileJobProductForAction(String mobileJobActionId)
	{
		return Select.from(MobileJobProduct.class)
				.whereColumnEquals(MobileJobProduct.FK_MOBILEJOBACTION, mobileJobActionId)
				.whereColumnEquals(MobileJobProduct.ACTIONTYPE, ExportActionType.UPDATE.value)
				.queryObject();
	}

	/**
	 * Matches only rows whose fk_mobilejobaction holds the empty string, which is what
	 * mobilejobActionId(null) or mobilejobActionId("") stores; a column left NULL does not match.
	 */
	public static MobileJobProduct getExistingMobileJobProduct(String mobileJobId, int productId, int productUnitId)
	{
		return Select.from(MobileJobProduct.class)
				.whereColumnEquals(MobileJobProduct.FK_MOBILEJOB, mobileJobId)
				.whereColumnEquals(MobileJobProduct.FK_PRODUCT, productId)
				.whereColumnEquals(MobileJobProduct.FK_PRODUCTUNIT, productUnitId)
				.whereColumnEquals(MobileJobProduct.ACTIONTYPE, ExportActionType.UPDATE.value)
				.whereColumnEquals(MobileJobProduct.FK_MOBILEJOBACTION, "")
				.queryObject();
	}

	public static List<MobileJobProduct> getMobileJobProductsToMobileJob(String mobileJobId)
	{
		return Select.from(MobileJobProduct.class)
				.whereColumnEquals(MobileJobProduct.FK_MOBILEJOB, mobileJobId)
				.queryAll();
	}

	public static List<MobileJobProduct> getMobileJobProductsUpdate(String mobileJobId)
	{
		return Select.from(MobileJobProduct.class)
				.whereColumnEquals(MobileJobProduct.ACTIONTYPE, ExportActionType.UPDATE.value)
				.whereColumnEquals(MobileJobProduct.FK_MOBILEJOB, mobileJobId)
				.queryAll();
	}

	/**
	 * Reloads the row by id and adds amount to its stored quantity rather than to this object's
	 * field. For example, a stored 3.0 with an amount of -5 gives -2, which is at most 0, so the
	 * row is marked deleted; a stored 3.0 with an amount of 1.5 saves 4.5.
	 */
	public void addAmount(float amount)
	{
		MobileJobProduct mobileJobProduct = MobileJobProduct.findById(id);
		amount += mobileJobProduct.productQuantity();
		if(amount <= 0.0f)
		{
			mobileJobProduct.productQuantity(0.0f);
			mobileJobProduct.delete();
		}
		else
		{
			mobileJobProduct.productQuantity(amount);
			mobileJobProduct.save();
		}
	}

	/**
	 * Divides the stored quantity by the unit amount, so 500 with an amount of 1000 shows as 0.5;
	 * under float division an amount of 0 yields Infinity or NaN.
	 */
	public float productQuantityToShow()
	{
		return productQuantity / ProductApplicationUnit.getAmountForUnit(this.productUnitId, this.productId);
	}
}
