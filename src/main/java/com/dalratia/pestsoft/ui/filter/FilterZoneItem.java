/*
 * Filter row for one site zone, labelled with the zone's description. Outside code sets checked
 * and enabled flags; each bind copies them into a checkbox and an extra label, and ticking the
 * checkbox reports the zone and its new state to the StructureFilterListener.
 */
package com.dalratia.pestsoft.ui.filter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.SiteZone;
import com.dalratia.pestsoft.ui.objectstructure.AbstractItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.List;

public class FilterZoneItem extends AbstractItem<FilterZoneItem.ZoneViewHolder> {

    private StructureFilterListener mListener;

    private SiteZone mSiteZone;

    /**
     * Backs the overridden setEnabled and isEnabled, so the item's enabled state and what the
     * checkbox and label show never differ after a bind.
     */
    private boolean isEnabled;
    private boolean isChecked;

    public FilterZoneItem(Integer id, SiteZone siteZone, StructureFilterListener listener) {
        super(id);
        mListener = listener;
        mSiteZone = siteZone;
        this.setHidden(false);
        // Not selectable; the zone's filter state is kept in isChecked instead of adapter
        // selection.
        this.setSelectable(false);
    }

    @Override
    public String toString() {
        return mSiteZone.description();
    }

    public SiteZone getSiteZone() {
        return mSiteZone;
    }

    @Override
    public ZoneViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ZoneViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ZoneViewHolder holder, int position, List payloads) {

        // A null zone skips all binding, so the holder's checkbox and label keep their earlier
        // state.
        if(mSiteZone != null){

            holder.cbZoneName.setText(mSiteZone.description());

            // Without detaching first, setChecked on a recycled holder would fire onZoneFiltered
            // for a state change the user did not make.
            holder.cbZoneName.setOnCheckedChangeListener(null);
            holder.cbZoneName.setChecked(isChecked);
            holder.cbZoneName.setEnabled(isEnabled);
            // The label follows the checkbox's enabled state, so a disabled zone looks disabled
            // across the row.
            holder.tvLabel.setEnabled(isEnabled);

            // The listener captures this item's mSiteZone, so a tick reports the zone bound to the
            // holder at that moment.
            holder.cbZoneName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    mListener.onZoneFiltered(mSiteZone, b);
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
        return R.layout.zone_filter_item;
    }

    static class ZoneViewHolder extends ExpandableViewHolder {

        private CheckBox cbZoneName;
        private TextView tvLabel;

        public ZoneViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            // Uses the same checkbox id as the section and tenant rows, so zone_filter_item has to
            // provide a CheckBox under cb_sectionName.
            cbZoneName = (CheckBox) view.findViewById(R.id.cb_sectionName);
            tvLabel = (TextView) view.findViewById(R.id.tv_label);
        }
    }

}
