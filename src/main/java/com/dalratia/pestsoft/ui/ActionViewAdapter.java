/*
 * Spinner adapter that lists action types, each with an icon chosen by its filter type. The closed
 * spinner and its drop-down share one row layout built by createViewFromResource. Entries of the
 * DISABLED type cannot be selected, through isEnabled, and are drawn with a forbidden icon and
 * disabled text.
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
import com.dalratia.pestsoft.db.ActionTypeView;
import com.dalratia.pestsoft.db.PlanMobileDetailsSchema;

import java.util.List;

class ActionViewAdapter extends ArrayAdapter<ActionTypeView> {

  private final LayoutInflater mInflater;

  ActionViewAdapter(@NonNull final Context context, @NonNull final List<ActionTypeView> filterTypesView) {
    // The adapter keeps its own item list; addAll copies the entries, so later changes to
    // filterTypesView are not seen.
    super(context, R.layout.spinner_filter_products);
    mInflater = LayoutInflater.from(context);
    addAll(filterTypesView);
  }

  @Override public boolean isEnabled(int position) {
    // DISABLED entries report false, so the drop-down will not let them be picked.
    if (getItem(position).filterType() == PlanMobileDetailsSchema.FilterType.DISABLED.value()) {
      return false;
    }
    return super.isEnabled(position);
  }

  @Override public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
    return createViewFromResource(position, convertView, parent);
  }

  @NonNull
  @Override public View getView(int position, View convertView, @NonNull ViewGroup parent) {
    return createViewFromResource(position, convertView, parent);
  }

  private View createViewFromResource(int position, View convertView, @NonNull ViewGroup parent) {
    View view;
    // A recycled row is reused; a new one is inflated only when none is offered.
    if (convertView == null) {
      view = mInflater.inflate(R.layout.spinner_filter_products, parent, false);
    } else {
      view = convertView;
    }

    ActionTypeView filterType = getItem(position);
    if (filterType != null) {
      TextView textView = (TextView) view.findViewById(R.id.tv_name);
      textView.setText(filterType.typeName());
      // Reset to enabled because a recycled row may have been disabled for an earlier DISABLED
      // item.
      textView.setEnabled(true);

      ImageView imageView = (ImageView) view.findViewById(R.id.iv_icon);
      if (filterType.filterType() == PlanMobileDetailsSchema.FilterType.FAVOURITE.value()) {
        imageView.setBackgroundResource(R.drawable.ic_star);
        imageView.setVisibility(View.VISIBLE);
      } else if (filterType.filterType() == PlanMobileDetailsSchema.FilterType.FILTER.value()) {
        imageView.setBackgroundResource(R.drawable.ic_filter);
        imageView.setVisibility(View.VISIBLE);
      } else if (filterType.filterType() == PlanMobileDetailsSchema.FilterType.DISABLED.value()) {
        imageView.setBackgroundResource(R.drawable.ic_forbidden);
        imageView.setVisibility(View.VISIBLE);
        textView.setEnabled(false);
      } else {
        // INVISIBLE rather than GONE keeps the icon's space, so names stay aligned with rows that
        // show an icon.
        imageView.setVisibility(View.INVISIBLE);
      }
    }

    return view;
  }

}
