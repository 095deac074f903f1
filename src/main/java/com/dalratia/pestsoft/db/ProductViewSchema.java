/*
 * Declares the fields behind ProductView and builds ordered product lists for a plan mobile job.
 * The getFilteredProductViews overloads fetch view rows per filter type (suggestion, favourite,
 * filter, disabled), collect the ids already placed, fill the rest with every other active product
 * read straight from the product table, and join the groups in a fixed order. getAllProductsAsView
 * turns those Product rows into unsaved ProductView objects through createProductView. toString
 * returns the product name, so a list of these shows names.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;
import com.dalratia.pestsoft.annotation.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Table(name = ProductView.TABLE_NAME)
@View(select = "SELECT p.pk_product AS fk_product, " +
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
		"ORDER BY " + ProductView.SORT)
class ProductViewSchema {

	/**
	 * The foreignKey names match the classes that ProductView loads lazily from these ids.
	 */
	@Column(name = ProductView.FK_PRODUCT, foreignKey = "Product")
	Integer productId;

	/**
	 * This is a primitive boolean, so an instance made with new is inactive until a setter or
	 * fromCursor sets it.
	 */
	@Column(name = ProductView.FLAG_ACTIVE)
	boolean isActive;

	@Column(name = ProductView.FK_PLANMOBILEJOB, foreignKey = "PlanMobileJob")
	Integer planMobileJobId;

	@Column(name = ProductView.FK_PRODUCTUNIT, foreignKey = "ProductUnit")
	Integer productUnitId;

	@Column(name = ProductView.PRODUCT_NAME)
	String productName;

	@Column(name = ProductView.FILTER_TYPE)
	Integer filterType;

	@Column(name = ProductView.SORT)
	Integer sort;

	@Column(name = ProductView.REFERENCE_TYPE)
	Integer referenceType;

	@Column(name = ProductView.REFERENCE_PK)
	Integer referenceId;

	/**
	 * Builds a view object for a product that comes without a plan detail row. The job id and
	 * filter type are set to 0, and the reference type and reference id stay null. For example,
	 * (5, 2, "Bait", 3) gives product 5, unit 2, job 0, filter 0, sort 3 and active true.
	 */
	public static ProductView createProductView(final int productId,
												final int productUnitId,
												final String productName,
												final int sort) {
		ProductView productView = new ProductView();
		productView.productId(productId);
		productView.isActive(true);
		productView.planMobileJobId(0);
		productView.productUnitId(productUnitId);
		productView.productName(productName);
		productView.filterType(0);
		productView.sort(sort);
		return productView;
	}

	/**
	 * For each of the four filter types, this first asks PlanMobileDetails for product detail rows
	 * with the system-type reference and referenceId. It then loads the active view rows for those
	 * entity ids. Each step runs twice, once for this job and once for job id 0, and the job-0
	 * rows are appended after the job's own rows in that group.
	 */
	public static List<ProductView> getFilteredProductViews(final int planMobileJobId,
															final int referenceId) {
		List<ProductView> productViews = new ArrayList<>();

		final int entityReferenceType = PlanMobileDetailsSchema.EntityType.PRODUCT.value();
		final int referenceType = PlanMobileDetailsSchema.ReferenceType.SYSTEMTYPE.value();

		// Suggestion details for this job
		List<PlanMobileDetails> mobileDetailsSuggestions = PlanMobileDetails.getMobileDetails(planMobileJobId, entityReferenceType,
				PlanMobileDetailsSchema.FilterType.SUGGESTION.value(), referenceType, referenceId);
		// Products of these details for this job
		List<ProductView> suggestions = ProductView.getProductViewsWithIds(planMobileJobId, PlanMobileDetailsSchema.FilterType.SUGGESTION.value(),
				PlanMobileDetails.getEntityIds(mobileDetailsSuggestions), referenceId);
		// Suggestion details with job id 0
		List<PlanMobileDetails> mobileDetailsEmployeeSuggestions = PlanMobileDetails.getMobileDetails(0, entityReferenceType,
				PlanMobileDetailsSchema.FilterType.SUGGESTION.value(), referenceType, referenceId);
		// Products of these details with job id 0
		suggestions.addAll(ProductView.getProductViewsWithIds(0, PlanMobileDetailsSchema.FilterType.SUGGESTION.value(),
				PlanMobileDetails.getEntityIds(mobileDetailsEmployeeSuggestions), referenceId));

		// Favourite details for this job
		List<PlanMobileDetails> mobileDetailsFavourites = PlanMobileDetails.getMobileDetails(planMobileJobId, entityReferenceType,
				PlanMobileDetailsSchema.FilterType.FAVOURITE.value(), referenceType, referenceId);
		// Products of these details for this job
		List<ProductView> favourites = ProductView.getProductViewsWithIds(planMobileJobId, PlanMobileDetailsSchema.FilterType.FAVOURITE.value(),
				PlanMobileDetails.getEntityIds(mobileDetailsFavourites), referenceId);
		// Favourite details with job id 0
		List<PlanMobileDetails> mobileDetailsEmployeeFavourites = PlanMobileDetails.getMobileDetails(0, entityReferenceType,
				PlanMobileDetailsSchema.FilterType.FAVOURITE.value(), referenceType, referenceId);
		// Products of these details with job id 0
		favourites.addAll(ProductView.getProductViewsWithIds(0, PlanMobileDetailsSchema.FilterType.FAVOURITE.value(),
				PlanMobileDetails.getEntityIds(mobileDetailsEmployeeFavourites), referenceId));

		// Filter details for this job
		List<PlanMobileDetails> mobileDetailsFilters = PlanMobileDetails.getMobileDetails(planMobileJobId, entityReferenceType,
				PlanMobileDetailsSchema.FilterType.FILTER.value(), referenceType, referenceId);
		// Products of these details for this job
		List<ProductView> filters = ProductView.getProductViewsWithIds(planMobileJobId, PlanMobileDetailsSchema.FilterType.FILTER.value(),
				PlanMobileDetails.getEntityIds(mobileDetailsFilters), referenceId);
		// Filter details with job id 0
		List<PlanMobileDetails> mobileDetailsEmployeeFilters = PlanMobileDetails.getMobileDetails(0, entityReferenceType,
				PlanMobileDetailsSchema.FilterType.FILTER.value(), referenceType, referenceId);
		// Products of these details with job id 0
		filters.addAll(ProductView.getProductViewsWithIds(0, PlanMobileDetailsSchema.FilterType.FILTER.value(),
				PlanMobileDetails.getEntityIds(mobileDetailsEmployeeFilters), referenceId));

		// Disabled details for this job
		List<PlanMobileDetails> mobileDetailsDisabled = PlanMobileDetails.getMobileDetails(planMobileJobId, entityReferenceType,
				PlanMobileDetailsSchema.FilterType.DISABLED.value(), referenceType, referenceId);
		// Disabled products of this job not among these details
		List<ProductView> disabledWithout = ProductView.getProductViewsWitoutIds(planMobileJobId, PlanMobileDetailsSchema.FilterType.DISABLED.value(),
				PlanMobileDetails.getEntityIds(mobileDetailsDisabled));
		// Disabled products of these details for this job
		List<ProductView> disabled = ProductView.getProductViewsWithIds(planMobileJobId, PlanMobileDetailsSchema.FilterType.DISABLED.value(),
				PlanMobileDetails.getEntityIds(mobileDetailsDisabled), referenceId);
		// Disabled details with job id 0
		List<PlanMobileDetails> mobileDetailsEmployeeDisabled = PlanMobileDetails.getMobileDetails(0, entityReferenceType,
				PlanMobileDetailsSchema.FilterType.DISABLED.value(), referenceType, referenceId);
		// Products of these details with job id 0
		disabled.addAll(ProductView.getProductViewsWithIds(0, PlanMobileDetailsSchema.FilterType.DISABLED.value(),
				PlanMobileDetails.getEntityIds(mobileDetailsEmployeeDisabled), referenceId));

		// Any non-empty group means at least one detail row applies, and then the grouped ordering
		// is used instead of the plain product list.
		boolean filtersExist = !suggestions.isEmpty() ||
				!favourites.isEmpty() ||
				!filters.isEmpty() ||
				!disabledWithout.isEmpty() ||
				!disabled.isEmpty();

		// If no filters exist, return all active products
		if (!filtersExist) {
			// With no applicable detail rows, every active product is returned, ordered by
			// sequence_num and then by upper-cased name.
			productViews.addAll(getAllProductsAsView());
		} else {
			// These are the ids of every product already placed in a group, passed as strings to
			// the NOT IN filter, so that otherProducts holds only the remaining products.
			List<String> productIds = new ArrayList<>();
			for (ProductView templateView : suggestions) {
				productIds.add(String.valueOf(templateView.productId()));
			}
			for (ProductView templateView : favourites) {
				productIds.add(String.valueOf(templateView.productId()));
			}
			for (ProductView templateView : filters) {
				productIds.add(String.valueOf(templateView.productId()));
			}
			// These are the job's disabled view rows whose product is not among the disabled
			// detail entities. Each one also removes the first matching entry from favourites and
			// filters. The break after remove matters, because continuing a for-each after
			// removing from an ArrayList throws ConcurrentModificationException.
			for (ProductView templateView : disabledWithout) {
				productIds.add(String.valueOf(templateView.productId()));

				for (ProductView favouriteProduct : favourites) {
					if (favouriteProduct.productId.equals(templateView.productId)) {
						favourites.remove(favouriteProduct);
						break;
					}
				}

				for (ProductView filterProduct : filters) {
					if (filterProduct.productId.equals(templateView.productId)) {
						filters.remove(filterProduct);
						break;
					}
				}
			}
			for (ProductView templateView : disabled) {
				productIds.add(String.valueOf(templateView.productId()));
			}
			// These are the active products that appear in none of the groups, taken from the
			// product table rather than the view.
			List<ProductView> otherProducts = getAllProductsAsView(productIds);

			// The final order is suggestions, favourites, filters, the remaining products, and
			// then both disabled groups. For example, with suggestion 7, favourite 3, disabled 9
			// and other products 1 and 4, the result is 7, 3, 1, 4, 9.
			productViews.addAll(suggestions);
			productViews.addAll(favourites);
			productViews.addAll(filters);
			productViews.addAll(otherProducts);
			productViews.addAll(disabled);
			productViews.addAll(disabledWithout);
		}

		return productViews;
	}

	/**
	 * This variant ignores reference type and reference id and adds no job-0 rows. The four groups
	 * come from getProductViews for this job alone.
	 */
	public static List<ProductView> getFilteredProductViews(final int planMobileJobId) {
		List<ProductView> productViews = new ArrayList<>();

		List<ProductView> suggestions = ProductView.getProductViews(planMobileJobId, PlanMobileDetailsSchema.FilterType.SUGGESTION.value());
		List<ProductView> favourites = ProductView.getProductViews(planMobileJobId, PlanMobileDetailsSchema.FilterType.FAVOURITE.value());
		List<ProductView> filters = ProductView.getProductViews(planMobileJobId, PlanMobileDetailsSchema.FilterType.FILTER.value());
		List<ProductView> disabled = ProductView.getProductViews(planMobileJobId, PlanMobileDetailsSchema.FilterType.DISABLED.value());

		boolean filtersExist = !suggestions.isEmpty() ||
				!favourites.isEmpty() ||
				!filters.isEmpty() ||
				!disabled.isEmpty();

		// If no filters exist, return all active products
		if (!filtersExist) {
			productViews.addAll(getAllProductsAsView());
		} else {
			List<String> productIds = new ArrayList<>();
			for (ProductView templateView : suggestions) {
				productIds.add(String.valueOf(templateView.productId()));
			}
			for (ProductView templateView : favourites) {
				productIds.add(String.valueOf(templateView.productId()));
			}
			for (ProductView templateView : filters) {
				productIds.add(String.valueOf(templateView.productId()));
			}
			for (ProductView templateView : disabled) {
				productIds.add(String.valueOf(templateView.productId()));
			}
			List<ProductView> otherProducts = getAllProductsAsView(productIds);

			productViews.addAll(suggestions);
			productViews.addAll(favourites);
			productViews.addAll(filters);
			productViews.addAll(otherProducts);
			productViews.addAll(disabled);
		}

		return productViews;
	}

	/**
	 * groupBy on fk_product keeps one row per product even when several detail rows of this job
	 * and filter type point at it.
	 */
	public static List<ProductView> getProductViews(final int planMobileJobId, final int filterType) {
		Select select = Select.from(ProductView.class)
				.whereColumnTrue(ProductView.FLAG_ACTIVE)
				.whereColumnEquals(ProductView.FK_PLANMOBILEJOB, planMobileJobId)
				.whereColumnEquals(ProductView.FILTER_TYPE, filterType)
				.orderBy(Arrays.asList(ProductView.SORT, "UPPER(" + ProductView.PRODUCT_NAME + ")"), Select.ORDER.ASC)
				.groupBy(ProductView.FK_PRODUCT);
		return select.queryAll();
	}

	/**
	 * This query has no groupBy and no reference filter, so a product with several matching detail
	 * rows can come back more than once.
	 */
	public static List<ProductView> getProductViewsWitoutIds(final int planMobileJobId, final int filterType, final List<String> productIds) {
		Select select = Select.from(ProductView.class)
				.whereColumnTrue(ProductView.FLAG_ACTIVE)
				.whereColumnEquals(ProductView.FK_PLANMOBILEJOB, planMobileJobId)
				.whereColumnEquals(ProductView.FILTER_TYPE, filterType)
				.whereColumnNotIn(ProductView.FK_PRODUCT, productIds)
				.orderBy(Arrays.asList(ProductView.SORT, "UPPER(" + ProductView.PRODUCT_NAME + ")"), Select.ORDER.ASC);
		return select.queryAll();
	}

	/**
	 * Unlike the other two queries, this one also requires the system-type reference and the given
	 * reference id, besides the product id list.
	 */
	public static List<ProductView> getProductViewsWithIds(final int planMobileJobId, final int filterType, final List<String> productIds,
																   final int referenceId) {
		Select select = Select.from(ProductView.class)
				.whereColumnTrue(ProductView.FLAG_ACTIVE)
				.whereColumnEquals(ProductView.FK_PLANMOBILEJOB, planMobileJobId)
				.whereColumnEquals(ProductView.FILTER_TYPE, filterType)
				.whereColumnIn(ProductView.FK_PRODUCT, productIds)
				.whereColumnEquals(ProductView.REFERENCE_TYPE, PlanMobileDetailsSchema.ReferenceType.SYSTEMTYPE.value())
				.whereColumnEquals(ProductView.REFERENCE_PK, referenceId)
				.orderBy(Arrays.asList(ProductView.SORT, "UPPER(" + ProductView.PRODUCT_NAME + ")"), Select.ORDER.ASC);
		return select.queryAll();
	}

	/**
	 * Reads the product table directly, so the result includes products that have no plan detail
	 * row at all. The products come back ordered by sequence_num and then by upper-cased name.
	 */
	public static List<ProductView> getAllProductsAsView(final List<String> productIds) {
		// All active products except the given ids
		List<ProductView> templateViews = new ArrayList<>();

		List<Product> products = new ArrayList<>();
		Select select = Select.from(Product.class)
				.whereColumnTrue("flag_active")
				.orderBy(Arrays.asList("sequence_num", "UPPER(product_name)"), Select.ORDER.ASC);
		// With an empty id list no exclusion is added, so every active product is returned.
		if (!productIds.isEmpty()) {
			select = select.whereColumnNotIn("pk_product", productIds);
		}
		products.addAll(select.queryAll());

		for (Product product : products) {
			ProductView productView = createProductView(product.id(), product.productUnitId(), product.productName(), product.sequenceNum());
			templateViews.add(productView);
		}

		return templateViews;
	}

	/**
	 * Passes an empty exclusion list, so every active product is returned.
	 */
	public static List<ProductView> getAllProductsAsView() {
		return getAllProductsAsView(new ArrayList<String>());
	}

	/**
	 * Returns null if the product name was never set.
	 */
	@Override
	public String toString() {
		return productName;
	}

}
