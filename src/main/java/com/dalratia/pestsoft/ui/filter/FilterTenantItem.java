/*
 * Filter row for one tenant, identified by an Address and labelled with its company1 value.
 * Outside code sets checked and enabled flags; each bind copies them into the checkbox and an
 * extra label, and ticking the checkbox reports the address and its new state to the
 * StructureFilterListener.
 */
package com.dalratia.pestsoft.ui.filter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.Address;
import com.dalratia.pestsoft.ui.objectstructure.AbstractItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.List;

public class FilterTenantItem extends AbstractItem<FilterTenantItem.TenantViewHolder> {

    private StructureFilterListener mListener;

    private Address mTenantAddress;

    /**
     * Stored through the overridden setEnabled and isEnabled, so the item's enabled state and the
     * enabled state of its checkbox and label are the same value.
     */
    private boolean isEnabled;
    private boolean isChecked;

    public FilterTenantItem(Integer id, Address tenantAddress, StructureFilterListener listener) {
        super(id);
        mListener = listener;
        mTenantAddress = tenantAddress;
        this.setHidden(false);
        // Not selectable, so whether the tenant is filtered is kept in isChecked rather than in
        // adapter selection.
        this.setSelectable(false);
    }

    @Override
    public String toString() {
        return mTenantAddress.company1();
    }

    public Address getAddress() {
        return mTenantAddress;
    }

    @Override
    public TenantViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new TenantViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, TenantViewHolder holder, int position, List payloads) {

        // Everything below uses the address, so a null address leaves the holder's checkbox and
        // label as they were.
        if(mTenantAddress != null){

            holder.cbTenantName.setText(mTenantAddress.company1());

            // The listener is detached first so that restoring isChecked on a recycled holder does
            // not call onTenantFiltered.
            holder.cbTenantName.setOnCheckedChangeListener(null);
            holder.cbTenantName.setChecked(isChecked);
            holder.cbTenantName.setEnabled(isEnabled);
            // The label is enabled or disabled together with the checkbox, so the whole row reads
            // as disabled when the tenant cannot be chosen.
            holder.tvLabel.setEnabled(isEnabled);

            // A fresh listener captures this item's mTenantAddress, so the callback reports the
            // tenant now shown in the holder.
            holder.cbTenantName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    mListener.onTenantFiltered(mTenantAddress, b);
                }
            });
        }
    }

    @Override
    public void setEnabled(boolean enabled){
        this.isEnabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
    public boolean isChecked(){
        return isChecked;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.tenant_filter_item;
    }

    static class TenantViewHolder extends ExpandableViewHolder {

        private CheckBox cbTenantName;
        private TextView tvLabel;

        public TenantViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            // Looks up the checkbox under the same id that the section header uses, so
            // tenant_filter_item has to provide a CheckBox under cb_sectionName.
            cbTenantName = (CheckBox) view.findViewById(R.id.cb_sectionName);
            tvLabel = (TextView) view.findViewById(R.id.tv_label);
        }
    }

}
