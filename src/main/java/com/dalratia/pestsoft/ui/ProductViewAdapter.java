/*
 * Feeds a spinner with product views, loaded once in the constructor either with or without an
 * extra filter id, and marks each row by its filter type: a star for favourites, a filter icon for
 * filtered products and a forbidden icon for disabled ones. Disabled rows show disabled text and
 * isEnabled reports false for them, so they cannot be picked. The closed spinner and the drop-down
 * share one row layout.
 */
package com.dalratia.pestsoft.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.PlanMobileDetailsSchema;
import com.dalratia.pestsoft.db.ProductView;

class ProductViewAdapter
	extends ArrayAdapter<ProductView> {

    private final LayoutInflater mInflater;

    /**
     * Loads the products through the overload that also takes filterId.
     */
    ProductViewAdapter(Context context, int id, int filterId) {
	super(context, R.layout.spinner_filter_products);
	mInflater = LayoutInflater.from(context);
	addAll(ProductView.getFilteredProductViews(id, filterId));
    }

	ProductViewAdapter(Context context, int id) {
		super(context, R.layout.spinner_filter_products);
		mInflater = LayoutInflater.from(context);
		addAll(ProductView.getFilteredProductViews(id));
	}

	 @Override
    public boolean isEnabled(int position) {
		// Needs an item with a non-null filter type at every position; disabled entries report
		// false, every other entry falls back to the base class.
		if ( getItem(position).filterType().intValue() == PlanMobileDetailsSchema.FilterType.DISABLED.value()) {
			return false;
		}
		return super.isEnabled(position);
	}

    @Override
    public View getDropDownView(int position, @Nullable View convertView,
		@NonNull ViewGroup parent) {
	return createViewFromResource(position, convertView, parent);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
	return createViewFromResource(position, convertView, parent);
    }

    private View createViewFromResource(int position, View convertView, @NonNull ViewGroup parent) {
	// Inflate a new row when there is no view to reuse
	View view = convertView;
	if (view == null) {
	    view = mInflater.inflate(R.layout.spinner_filter_products, parent, false);
	}

	ProductView productView = getItem(position);
	if (productView != null) {
	    final TextView filter = (TextView) view.findViewById(R.id.tv_name);
        filter.setText(productView.productName());
        // Reset first, since a reused row may still carry the disabled state of the product it
        // showed before.
        filter.setEnabled(true);
		final ImageView icon = (ImageView) view.findViewById(R.id.iv_icon);
		if ( productView.filterType().intValue() == PlanMobileDetailsSchema.FilterType.FAVOURITE.value() ) {
			icon.setBackgroundResource(R.drawable.ic_star);
			icon.setVisibility(View.VISIBLE);
		}
		else if ( productView.filterType().intValue() == PlanMobileDetailsSchema.FilterType.FILTER.value() ) {
			icon.setBackgroundResource(R.drawable.ic_filter);
			icon.setVisibility(View.VISIBLE);
		}
		else if ( productView.filterType().intValue() == PlanMobileDetailsSchema.FilterType.DISABLED.value() ) {
			icon.setBackgroundResource(R.drawable.ic_forbidden);
			icon.setVisibility(View.VISIBLE);
			filter.setEnabled(false);
		}
		else {
			// INVISIBLE keeps the icon's space so names line up with the marked rows.
			icon.setVisibility(View.INVISIBLE);
		}
	}

	return view;
    }
}
