/*
 * Maps rows of a SQLite view that joins products to plan mobile detail rows whose entity_type is
 * 10, and exposes each column through a fluent getter and setter pair whose fields are declared in
 * ProductViewSchema. register() queues statements that drop the view and then create it again.
 * fromCursor builds an instance from one cursor row by column name. The get... methods load the
 * linked Product, PlanMobileJob or ProductUnit by id on their first call and keep the result in
 * the instance.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

public final class ProductView extends ProductViewSchema {

	public static final String TABLE_NAME = "product_view";

	public static final String FK_PRODUCT = "fk_product";
	public static final String FLAG_ACTIVE = "flag_active";
	public static final String FK_PLANMOBILEJOB = "fk_planmobilejob";
	public static final String FK_PRODUCTUNIT = "fk_productunit";
	public static final String PRODUCT_NAME = "product_name";
	public static final String FILTER_TYPE = "filter_type";
	public static final String SORT = "sort";
	public static final String REFERENCE_TYPE = "reference_type";
	public static final String REFERENCE_PK = "reference_pk";

	/**
	 * Lazy lookup caches, where null means not loaded yet. The id setters do not reset them, so
	 * after productId(...) changes, getProduct() still returns the object loaded for the old id.
	 */
	private Product __getProduct = null;
	private PlanMobileJob __getPlanMobileJob = null;
	private ProductUnit __getProductUnit = null;

	/**
	 * The drop is queued before the create because CREATE VIEW IF NOT EXISTS would otherwise keep
	 * an older view definition in place.
	 */
	public static void register() {
		Database.addViewSchema(
				"DROP VIEW IF EXISTS " + TABLE_NAME,
				null);
		// Column aliases here must match the constants above, because fromCursor reads every
		// column by these names. The SELECT text is the same as the @View select in
		// ProductViewSchema, so change both together.
		Database.addViewSchema(
				"CREATE VIEW IF NOT EXISTS product_view AS SELECT p.pk_product AS fk_product, " +
						"p.flag_active, " +
						"d.fk_planmobilejob, " +
						"p.fk_productunit, " +
						"p.product_name, " +
						"d.filter_type, " +
						"p.sequence_num as sort, " +
						"d.reference_type, " +
						"d.reference_pk " +
						"FROM product p " +
						"INNER JOIN planmobiledetail d " +
						"ON p.pk_product = d.entity_pk " +
						"WHERE d.entity_type = 10 " +
						"ORDER BY sort",
				"DROP VIEW IF EXISTS " + TABLE_NAME);
	}

	public Integer productId() {
		return productId;
	}

	public ProductView productId(Integer productId) {
		this.productId = productId;
		return this;
	}

	public Product getProduct() {
		if (__getProduct == null) {
			// If findById returns null, the cache stays null and the lookup runs again on the next
			// call.
			__getProduct = Product.findById(productId);
		}
		return __getProduct;
	}

	public boolean isActive() {
		return isActive;
	}

	public ProductView isActive(boolean value) {
		this.isActive = value;
		return this;
	}

	public Integer planMobileJobId() {
		return planMobileJobId;
	}

	public ProductView planMobileJobId(Integer planMobileJobId) {
		this.planMobileJobId = planMobileJobId;
		return this;
	}

	public PlanMobileJob getPlanMobileJob() {
		if (__getPlanMobileJob == null) {
			__getPlanMobileJob = PlanMobileJob.findById(planMobileJobId);
		}
		return __getPlanMobileJob;
	}

	public Integer productUnitId() {
		return productUnitId;
	}

	public ProductView productUnitId(Integer traptypeSystemTypeId) {
		this.productUnitId = traptypeSystemTypeId;
		return this;
	}

	public ProductUnit getProductUnit() {
		if (__getProductUnit == null) {
			__getProductUnit = ProductUnit.findById(productUnitId);
		}
		return __getProductUnit;
	}

	public String productName() {
		return productName;
	}

	public ProductView productName(String productName) {
		this.productName = productName;
		return this;
	}

	public Integer filterType() {
		return filterType;
	}

	public ProductView filterType(Integer filterType) {
		this.filterType = filterType;
		return this;
	}

	public Integer sort() {
		return sort;
	}

	public ProductView sort(Integer sort) {
		this.sort = sort;
		return this;
	}

	public Integer referenceType() {
		return referenceType;
	}

	public ProductView referenceType(Integer referenceType) {
		this.referenceType = referenceType;
		return this;
	}

	public Integer referenceId() {
		return referenceId;
	}

	public ProductView referenceId(Integer referenceId) {
		this.referenceId = referenceId;
		return this;
	}

	/**
	 * The cursor must carry all nine aliased columns of the view. The lazy caches of the new
	 * instance start empty.
	 */
	public static ProductView fromCursor(Cursor cursor) {
		ProductView productView = new ProductView();
		productView.productId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_PRODUCT);
		productView.isActive = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_ACTIVE);
		productView.planMobileJobId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_PLANMOBILEJOB);
		productView.productUnitId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_PRODUCTUNIT);
		productView.productName = DatabaseUtils.getStringColumnFromCursor(cursor, PRODUCT_NAME);
		productView.filterType = DatabaseUtils.getIntColumnFromCursor(cursor, FILTER_TYPE);
		productView.sort = DatabaseUtils.getIntColumnFromCursor(cursor, SORT);
		productView.referenceType = DatabaseUtils.getIntColumnFromCursor(cursor, REFERENCE_TYPE);
		productView.referenceId = DatabaseUtils.getIntColumnFromCursor(cursor, REFERENCE_PK);
		return productView;
	}

	/**
	 * This method takes no id and adds no where clause, so its result is whatever single row
	 * queryObject picks from the whole view.
	 */
	public static ProductView findById() {
		return Select.from(ProductView.class)
				.queryObject();
	}

}
