/*
 * Leaf row for one TrapType in the system filter list, and the child type that
 * ExpandableFilterSystemKindItem accepts. Outside code sets its checked and enabled flags; each
 * bind copies them into the row's checkbox, and ticking that checkbox reports the type and its new
 * state to the SystemFilterListener.
 */
package com.dalratia.pestsoft.ui.filter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.TrapType;
import com.dalratia.pestsoft.ui.objectstructure.AbstractItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.List;

public class FilterSystemTypeItem extends AbstractItem<FilterSystemTypeItem.SystemTypeViewHolder> {

    private SystemFilterListener mListener;

    private TrapType mTrapType;
    /**
     * Holds the value behind the overridden setEnabled and isEnabled, so anyone asking the item
     * whether it is enabled gets the same value the checkbox is given.
     */
    private boolean isEnabled;
    private boolean isChecked;

    public FilterSystemTypeItem(Integer id, TrapType type, SystemFilterListener listener) {
        super(id);
        mTrapType = type;
        mListener = listener;
        this.setHidden(false);
        // Not selectable; the filter state lives in isChecked instead of adapter selection.
        this.setSelectable(false);
    }

    @Override
    public String toString() {

        return mTrapType.typeName();
    }

    public TrapType getType() {
        return mTrapType;
    }

    @Override
    public SystemTypeViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new SystemTypeViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, SystemTypeViewHolder holder, int position, List payloads) {

        // With a null type the checkbox is left exactly as the recycled holder had it.
        if(mTrapType != null){

            holder.cbTrapType.setText(mTrapType.typeName());

            // Detaching the listener before setChecked keeps the stored state from being reported
            // back to onSystemTypeFiltered as if the user had ticked it.
            holder.cbTrapType.setOnCheckedChangeListener(null);
            holder.cbTrapType.setChecked(isChecked);
            holder.cbTrapType.setEnabled(isEnabled);

            // The new listener captures this item's mTrapType, so a tick reports the type
            // currently bound to the holder.
            holder.cbTrapType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    mListener.onSystemTypeFiltered(mTrapType, b);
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
        return R.layout.system_type_filter_item;
    }

    static class SystemTypeViewHolder extends ExpandableViewHolder {

        private CheckBox cbTrapType;

        public SystemTypeViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            // Only the checkbox is looked up from system_type_filter_item; the cast expects a
            // CheckBox under that id.
            cbTrapType = (CheckBox) view.findViewById(R.id.cb_system_type);
        }
    }

}
