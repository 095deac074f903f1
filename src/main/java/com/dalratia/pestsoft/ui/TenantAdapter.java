/*
 * Spinner adapter listing a tenant's addresses, either narrowed to or marked by the TENANT entries
 * linked to a mobile id. The constructor loads those details and the tenant's addresses and
 * matches them by id. With onlyFiltered it keeps the matches; otherwise it flags them. Both views
 * draw the AddressHelper text, and only drop-down rows show the icon for flagged addresses.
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
import com.dalratia.pestsoft.db.Address;
import com.dalratia.pestsoft.db.MobileDetailView;
import com.dalratia.pestsoft.db.PlanMobileDetailsSchema;

import java.util.ArrayList;
import java.util.List;

public class TenantAdapter extends ArrayAdapter<AddressHelper> {

    private LayoutInflater mInflater;

    public TenantAdapter(Context context, int tenantId, int mobileId, boolean onlyFiltered) {
        super(context, R.layout.spinner_filter_filter);

        mInflater = LayoutInflater.from(context);

        List<MobileDetailView> mobileDetails = MobileDetailView.getMobileDetails(mobileId, PlanMobileDetailsSchema.EntityType.TENANT);

        List<Address> filteredAddresses = new ArrayList<>();
        List<Address> tenantAddresses = Address.getTenantAddresses(tenantId);
        // With no details, no address is kept or flagged, so the full tenant list is shown
        // unflagged.
        if (!mobileDetails.isEmpty()) {
            for (Address address : tenantAddresses) {
                for (MobileDetailView mobileDetail : mobileDetails) {
                    if (address.id().equals(mobileDetail.entityId())) {
                        if (onlyFiltered) {
                            filteredAddresses.add(address);
                        } else {
                            // Unfiltered mode keeps every address and only flags the matches,
                            // which shows the icon later.
                            address.flagFiltered(true);
                        }
                    }
                }
            }
        }

        // The full list is used whenever no match was kept: in unfiltered mode, or when filtering
        // matched nothing. Example: onlyFiltered with 3 addresses and none matching shows all 3.
        List<Address> addresses = tenantAddresses;
        if (!filteredAddresses.isEmpty()) {
            addresses = filteredAddresses;
        }

        List<AddressHelper> addressHelpers = AddressHelper.addressesToAddressHelpers(addresses, onlyFiltered);
        addAll(addressHelpers);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, true);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, false);
    }

    /**
     * Both closed and drop-down rows use the same layout and reuse convertView when given.
     */
    private View createViewFromResource(int position, View convertView, @NonNull ViewGroup parent, boolean dropDown) {
        View view;

        if (convertView == null) {
            view = mInflater.inflate(R.layout.spinner_filter_filter, parent, false);
        } else {
            view = convertView;
        }

        AddressHelper addressHelper = getItem(position);
        if (addressHelper != null) {
            TextView textView = (TextView) view.findViewById(R.id.tv_name);
            textView.setText(addressHelper.toString());

            ImageView imageView = (ImageView) view.findViewById(R.id.iv_icon);
            // This constructor sets no flags in onlyFiltered mode, so there the icon follows
            // whatever flag the Address already holds.
            if (dropDown && addressHelper.mAddress.flagFiltered()) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }

        return view;
    }
}
