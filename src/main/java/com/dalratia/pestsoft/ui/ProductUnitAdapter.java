/*
 * Feeds a spinner with the product units of one product, loaded when the adapter is built. Each
 * unit is shown by its string form, in the same row layout for the closed spinner and its
 * drop-down list.
 */
package com.dalratia.pestsoft.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.ProductUnit;

class ProductUnitAdapter
	extends ArrayAdapter<ProductUnit> {

    private final LayoutInflater mInflater;

    ProductUnitAdapter(Context context, int id) {
	super(context, R.layout.spinner_productunit);
	mInflater = LayoutInflater.from(context);
	// Units are loaded once here for the product id passed in.
	addAll(ProductUnit.getProductUnitsForProduct(id));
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

    /**
     * Reuses convertView when given; a null item leaves whatever text the reused row already had.
     */
    private View createViewFromResource(int position, View convertView, @NonNull ViewGroup parent) {
	// Inflate a new row when there is no view to reuse
	View view = convertView;
	if (view == null) {
	    view = mInflater.inflate(R.layout.spinner_productunit, parent, false);
	}

	ProductUnit productUnit = getItem(position);
	if (productUnit != null) {
	    final TextView filter = (TextView) view.findViewById(R.id.tv_unitname);
	    filter.setText(productUnit.toString());
	}

	return view;
    }
}
