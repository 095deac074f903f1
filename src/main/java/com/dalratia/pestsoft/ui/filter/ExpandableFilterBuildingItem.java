/*
 * Header row for one building in an expandable structure-filter list driven by FlexibleAdapter.
 * The item keeps its own checked, enabled, expanded and system-count state, and bindViewHolder
 * copies that state onto a recycled BuildingViewHolder each time the row is drawn. Ticking the
 * checkbox reports the building to the StructureFilterListener. Sections are attached with
 * addSubItem and handed to the adapter through getSubItems for expansion.
 */
package com.dalratia.pestsoft.ui.filter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.BuildingView;
import com.dalratia.pestsoft.ui.objectstructure.AbstractItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ExpandableFilterBuildingItem extends AbstractItem<ExpandableFilterBuildingItem.BuildingViewHolder> implements IExpandable<ExpandableFilterBuildingItem.BuildingViewHolder, ExpandableFilterSectionItem >, IHeader<ExpandableFilterBuildingItem.BuildingViewHolder> {

    private BuildingView mBuilding;
    private boolean mExpanded = false;
    private int mExpansionLevel;
    private List<ExpandableFilterSectionItem> mSubItems;
    private StructureFilterListener mListener;

    private int mSystemCount = 0;
    private int mInitalSystemCount = 0;

    private boolean isChecked;
    private boolean isViewEnabled;

    public ExpandableFilterBuildingItem(Integer id, BuildingView building, StructureFilterListener listener) {
        super(id);
        mBuilding = building;
        mSubItems = new ArrayList<>();
        mListener = listener;

        // Rows start visible and are excluded from the adapter's selection handling.
        setHidden(false);
        setSelectable(false);
    }

    @Override
    public String toString() {
        return mBuilding.buildingName();
    }

    public BuildingView getBuilding()
    {
        return mBuilding;
    }

    @Override
    public boolean isExpanded() {
        return mExpanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    /**
     * @param level Expansion level of the structure starting from building level = 0
     */
    public void setExpansionLevel(int level) {
        mExpansionLevel = level;
    }

    @Override
    public int getExpansionLevel() {
        return mExpansionLevel;
    }
    @Override
    public List<ExpandableFilterSectionItem> getSubItems() {
        return mSubItems;
    }

    public void addSubItem(ExpandableFilterSectionItem section)
    {
        mSubItems.add(section);
    }

    @Override
    public BuildingViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new BuildingViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, BuildingViewHolder holder, int position, List payloads) {
        // Also if called when expanding initially from the Adapter, we rotate the arrow
        holder.v_header_triangle.setRotation(isExpanded() ? 180f : 0f);

        holder.tv_header.setText(mBuilding.buildingName());
        // The old listener is removed before setChecked, so restoring the state of a recycled row
        // does not report a spurious filter change to mListener.
        holder.tv_header.setOnCheckedChangeListener(null);
        holder.tv_header.setChecked(isChecked);
        holder.tv_header.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the listener is told; this item's isChecked is not updated here, so the
                // next bind shows the old state unless setChecked is called.
                mListener.onBuildingFiltered(mBuilding, isChecked);
            }
        });
        holder.tv_header.setEnabled(isViewEnabled);

        // Hide triangle if there are no subItems
        if (mSubItems.isEmpty()) {
            // INVISIBLE rather than GONE keeps the triangle's space in the row layout.
            holder.v_header_triangle.setVisibility(View.INVISIBLE);
        } else {
            holder.v_header_triangle.setVisibility(View.VISIBLE);
        }

        // Count and enabled state are shown as bound; changes made through the setters appear only
        // on the next bind.
        holder.tvSystemCount.setText(mSystemCount + "");
        holder.tvSystemCount.setEnabled(isViewEnabled);
    }
    public void setViewEnabled(boolean isEnabled)
    {
        isViewEnabled = isEnabled;
    }
    public boolean isViewEnabled()
    {
        return isViewEnabled;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isChecked()
    {
        return isChecked;
    }

    public void setSystemCount(int systemCount)
    {
        mSystemCount = systemCount;
    }

    public int getSystemCount()
    {
        return mSystemCount;
    }

    public void incrementTempSystemCount(int count)
    {
        // Adds to the current count, not the baseline. For example, with an initial count of 5,
        // increments of 3 and -2 give 6, and setSystemCountToInitial brings it back to 5.
        mSystemCount += count;
    }

    public void setSystemCountToInitial()
    {
        setSystemCount(mInitalSystemCount);
    }

    public void setInitalSystemCount(int initalSystemCount)
    {
        // Sets the baseline and the shown count together, so it must run before any increments or
        // they are overwritten.
        mInitalSystemCount = initalSystemCount;
        setSystemCount(mInitalSystemCount);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.building_filter_header_item;
    }

    /**
     * Provide a reference to the views for each data item
     * Complex data labels may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    static class BuildingViewHolder extends ExpandableViewHolder {

        private View v_seperator;
        private CheckBox tv_header;
        private TextView tvSystemCount;
        private View v_header_triangle;


        public BuildingViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            v_seperator = view.findViewById(R.id.v_separator);
            tv_header = (CheckBox) view.findViewById(R.id.cb_sectionName);
            tvSystemCount = (TextView)view.findViewById(R.id.tvSystemCount);
            v_header_triangle = view.findViewById(R.id.v_header_triangle);

            // The holder takes the row click itself, and ExpandableViewHolder then asks the two
            // methods below whether to expand or collapse.
            view.setOnClickListener(this);
            view.setEnabled(true);
        }


        @Override
        protected boolean isViewExpandableOnClick() {
            // The arrow is turned as soon as the library asks, before the superclass answers;
            // bindViewHolder sets it again from isExpanded() on the next bind.
            v_header_triangle.setRotation(180f);
            return super.isViewExpandableOnClick();
        }

        @Override
        protected boolean isViewCollapsibleOnClick() {
            v_header_triangle.setRotation(0f);
            return super.isViewCollapsibleOnClick();
        }

    }
}
