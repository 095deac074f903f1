/*
 * Models one building-section row in an expandable filter list built on FlexibleAdapter. It holds
 * a SectionView, the building item that owns it, and the room items the adapter can show under it
 * when expanded. Outside code sets the checked and enabled flags and a system count on the item,
 * and binding pushes them into a checkbox, a count label and a triangle whose rotation follows the
 * expansion state. Ticking the checkbox reports the section and its new state to the
 * StructureFilterListener. The displayed count starts from an initial value, can be raised by
 * increments, and can be reset to that initial value.
 */
package com.dalratia.pestsoft.ui.filter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.SectionView;
import com.dalratia.pestsoft.ui.objectstructure.AbstractItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts both as a flexible item and as the expandable parent of its room items, whose list the
 * adapter reads through getSubItems.
 */
public class ExpandableFilterSectionItem extends AbstractItem<ExpandableFilterSectionItem.SectionViewHolder>
        implements IExpandable<ExpandableFilterSectionItem.SectionViewHolder, ExpandableFilterRoomItem>{

    private StructureFilterListener mListener;
    private ExpandableFilterBuildingItem mParentBuilding;

    private boolean mExpanded = false;
    private int mExpansionLevel;
    private SectionView mSection;
    private boolean isViewEnabled;
    private boolean isChecked;
    private int mSystemCount = 0;
    /**
     * Baseline restored by setSystemCountToInitial; mSystemCount is the value actually shown and
     * can move away from it through incrementTempSystemCount.
     */
    private int mInitalSystemCount = 0;

    /**
     * Children in insertion order, returned directly by getSubItems, so rooms added later through
     * addSubItem are part of the list the adapter sees; an empty list also hides the triangle when
     * bound.
     */
    private List<ExpandableFilterRoomItem> mSubItems = new ArrayList<>();

    public ExpandableFilterSectionItem(Integer id, SectionView sectionView, StructureFilterListener listener,
                                       ExpandableFilterBuildingItem parent) {
        super(id);
        mSection = sectionView;
        mParentBuilding = parent;
        mListener = listener;
        // Not selectable, so the filter state lives in isChecked rather than in adapter selection.
        this.setHidden(false);
        this.setSelectable(false);
    }

    @Override
    public String toString() {
        return mSection.sectionName();
    }

    public ExpandableFilterBuildingItem getParent() {
        return mParentBuilding;
    }

    @Override
    public boolean isExpanded() {
        return mExpanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    public void setExpansionLevel(int expansionLevel){
        this.mExpansionLevel = expansionLevel;
    }

    @Override
    public int getExpansionLevel() {
        return mExpansionLevel;
    }

    @Override
    public List<ExpandableFilterRoomItem> getSubItems() {
        return mSubItems;
    }

    public void addSubItem(ExpandableFilterRoomItem spaceItem) {
        mSubItems.add(spaceItem);
    }

    public SectionView getSection() {
        return mSection;
    }

    @Override
    public SectionViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new SectionViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, SectionViewHolder holder, int position, List payloads) {
        // Set on every bind so a recycled holder shows this item's expansion state rather than
        // that of the item it showed before.
        holder.v_header_triangle.setRotation(isExpanded() ? 180 : 0);

        if(mSection != null) {
            holder.tv_header.setText(mSection.sectionName());
        }

        // The old listener is removed before restoring the stored state, otherwise setChecked on a
        // recycled holder (for example checked before, unchecked now) would call onSectionFiltered
        // for a change the user never made.
        holder.tv_header.setOnCheckedChangeListener(null);
        holder.tv_header.setChecked(isChecked);
        holder.tv_header.setEnabled(isViewEnabled);

        // A fresh listener per bind captures this item's mSection, so a tick reports the section
        // currently shown in the holder.
        holder.tv_header.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mListener.onSectionFiltered(mSection, b);
            }
        });

        // INVISIBLE rather than GONE keeps the triangle's space, so the row layout does not shift
        // between sections with and without rooms.
        if (mSubItems.isEmpty()) {
            holder.v_header_triangle.setVisibility(View.INVISIBLE);
        } else {
            holder.v_header_triangle.setVisibility(View.VISIBLE);
        }

        // The int is turned into text by concatenation, because TextView.setText(int) would treat
        // the number as a string resource id.
        holder.tvSystemCount.setText("" + mSystemCount);
        holder.tvSystemCount.setEnabled(isViewEnabled);
    }

    public void setViewEnabled(boolean viewEnabled) {
        this.isViewEnabled = viewEnabled;
    }

    public boolean isViewEnabled() {
        return isViewEnabled;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
    public boolean isChecked(){
        return isChecked;
    }

    public void setSystemCount(int count) {
        this.mSystemCount = count;
    }

    public int getSystemCount() {
        return mSystemCount;
    }

    /**
     * Changes only the shown count, not the baseline; with an initial count of 3, adding 2 shows 5
     * until setSystemCountToInitial brings it back to 3. A negative value lowers the count.
     */
    public void incrementTempSystemCount(int toAdd) {
        this.mSystemCount += toAdd;
    }

    public void setSystemCountToInitial() {
        setSystemCount(mInitalSystemCount);
    }

    /**
     * Sets baseline and shown count together, so a later reset returns to exactly this value.
     */
    public void setInitalSystemCount(int count) {
        this.mInitalSystemCount = count;
        setSystemCount(mInitalSystemCount);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.section_filter_header_item;
    }

    static class SectionViewHolder extends ExpandableViewHolder {


        private CheckBox tv_header;
        private View v_header_triangle;
        private TextView tvSystemCount;

        public SectionViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            tv_header = (CheckBox) view.findViewById(R.id.cb_sectionName);
            tvSystemCount = (TextView) view.findViewById(R.id.tvSystemCount);
            v_header_triangle = view.findViewById(R.id.v_header_triangle);
            // The row itself is clickable and hands clicks to the ExpandableViewHolder base, which
            // decides whether to expand or collapse.
            view.setEnabled(true);
            view.setOnClickListener(this);
        }


        @Override
        protected boolean isViewExpandableOnClick() {
            // Turns the triangle at once on click, before any rebind; whether the row really
            // expands is still left to the base method.
            this.v_header_triangle.setRotation(180);
            return super.isViewExpandableOnClick();
        }

        @Override
        protected boolean isViewCollapsibleOnClick() {
            // Turns the triangle back at once when the row is clicked to collapse, with the
            // decision again left to the base method.
            this.v_header_triangle.setRotation(0);
            return super.isViewCollapsibleOnClick();
        }

    }

}
