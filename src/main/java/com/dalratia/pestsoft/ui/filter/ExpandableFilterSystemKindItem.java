/*
 * Models one trap-kind header in the system filter list: it wraps a TrapKind and holds the
 * FilterSystemTypeItem children that the adapter can show beneath it. Outside code sets its
 * checked and enabled flags, and each bind copies them into a checkbox and turns a triangle to
 * match the expansion state. Ticking the checkbox reports the kind and its new state to the
 * SystemFilterListener. Clicks on the whole row go to the ExpandableViewHolder base, while the
 * holder turns the triangle right away.
 */
package com.dalratia.pestsoft.ui.filter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.TrapKind;
import com.dalratia.pestsoft.ui.objectstructure.AbstractItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ExpandableFilterSystemKindItem extends AbstractItem<ExpandableFilterSystemKindItem.SystemKindViewHolder>
        implements IExpandable<ExpandableFilterSystemKindItem.SystemKindViewHolder, FilterSystemTypeItem>{

    private SystemFilterListener mListener;

    private boolean mExpanded = false;
    private int mExpansionLevel;
    private TrapKind mTrapKind;
    private boolean isViewEnabled;
    private boolean isChecked;

    /**
     * Created empty in the constructor and returned directly by getSubItems, so type items added
     * through addSubItem reach the adapter; if it stays empty, the triangle is hidden.
     */
    private List<FilterSystemTypeItem> mSubItems;

    public ExpandableFilterSystemKindItem(Integer id, TrapKind kind, SystemFilterListener listener) {
        super(id);
        mTrapKind = kind;
        mListener = listener;
        mSubItems = new ArrayList<>();
        this.setHidden(false);
        // Not selectable, so the filter state is kept in isChecked rather than in adapter
        // selection.
        this.setSelectable(false);
    }

    @Override
    public String toString() {

        return mTrapKind.kindName();
    }

    public TrapKind getKind() {
        return mTrapKind;
    }

    @Override
    public SystemKindViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new SystemKindViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, SystemKindViewHolder holder, int position, List payloads) {

        // Done before the null check, so the triangle follows the expansion state even when no
        // kind is set.
        holder.v_header_triangle.setRotation(isExpanded() ? 180 : 0);

        // Text, checkbox state, listener and triangle visibility all depend on the kind, so a null
        // kind leaves them as they were in the holder.
        if(mTrapKind != null){

            holder.cbTrapKind.setText(mTrapKind.kindName());

            // Removing the listener first stops setChecked from firing onSystemKindFiltered when a
            // recycled holder is merely restored to this item's state.
            holder.cbTrapKind.setOnCheckedChangeListener(null);
            holder.cbTrapKind.setChecked(isChecked);
            holder.cbTrapKind.setEnabled(isViewEnabled);

            // Each bind installs a listener that captures this item's mTrapKind, so the callback
            // names the kind shown in the holder.
            holder.cbTrapKind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    mListener.onSystemKindFiltered(mTrapKind, b);
                }
            });

            // INVISIBLE keeps the triangle's layout space, so kinds without types line up with
            // those that have them.
            if (mSubItems.isEmpty()) {
                holder.v_header_triangle.setVisibility(View.INVISIBLE);
            } else {
                holder.v_header_triangle.setVisibility(View.VISIBLE);
            }
        }

    }

    public void setViewEnabled(boolean viewEnabled) {
        this.isViewEnabled = viewEnabled;
    }

    public boolean isViewEnabled(){
        return isViewEnabled;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
    public boolean isChecked(){
        return isChecked;
    }

    @Override
    public boolean isExpanded() {
        return mExpanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    @Override
    public int getExpansionLevel() {
        return mExpansionLevel;
    }

    public void setExpansionLevel(int expansionLevel){
        this.mExpansionLevel = expansionLevel;
    }

    @Override
    public List<FilterSystemTypeItem> getSubItems() {
        return mSubItems;
    }

    public void addSubItem(FilterSystemTypeItem typeItem) {
        mSubItems.add(typeItem);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.system_kind_filter_header_item;
    }

    static class SystemKindViewHolder extends ExpandableViewHolder {

        private CheckBox cbTrapKind;
        private View v_header_triangle;

        public SystemKindViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            cbTrapKind = (CheckBox) view.findViewById(R.id.cb_trap_kind);
            v_header_triangle = view.findViewById(R.id.v_header_triangle);
            // Makes the whole row clickable and passes clicks to the ExpandableViewHolder base,
            // which handles expand and collapse.
            view.setOnClickListener(this);
        }

        @Override
        protected boolean isViewExpandableOnClick() {

            // The triangle is turned on click without waiting for a rebind; the base method still
            // decides whether expansion happens.
            this.v_header_triangle.setRotation(180);

            return super.isViewExpandableOnClick();
        }

        @Override
        protected boolean isViewCollapsibleOnClick() {

            this.v_header_triangle.setRotation(0);
            return super.isViewCollapsibleOnClick();
        }
    }

}
