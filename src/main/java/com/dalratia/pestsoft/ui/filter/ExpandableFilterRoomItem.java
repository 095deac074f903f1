/*
 * Row for one room in the expandable structure-filter list, a child of an
 * ExpandableFilterSectionItem. Like the building row, it holds checked, enabled, expanded and
 * system-count state, copies it onto a recycled RoomViewHolder in bindViewHolder, and reports
 * checkbox changes to the StructureFilterListener. It also builds a one-line summary from the
 * room's tenant address and the site zones that match the room's zoneId. That summary is shown
 * only while the row is collapsed and has sub items.
 */
package com.dalratia.pestsoft.ui.filter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.Address;
import com.dalratia.pestsoft.db.RoomView;
import com.dalratia.pestsoft.db.SiteZone;
import com.dalratia.pestsoft.ui.objectstructure.AbstractItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ExpandableFilterRoomItem extends AbstractItem<ExpandableFilterRoomItem.RoomViewHolder> implements IExpandable<ExpandableFilterRoomItem.RoomViewHolder, AbstractItem> {

    private RoomView mRoom;
    private boolean mExpanded = false;
    private int mExpansionLevel;

    // This is need in order to implement IExpandable
    private List<AbstractItem > mSubItems;

    private StructureFilterListener mListener;

    private int mSystemCount = 0;
    private int mInitalSystemCount = 0;

    private boolean isChecked;
    private boolean isViewEnabled;

    private ExpandableFilterSectionItem mParentSection;

    /**
     * The listener, room and parent section are fixed here; rows start visible and are excluded
     * from adapter selection.
     */
    public ExpandableFilterRoomItem(Integer id, RoomView room, StructureFilterListener listener, ExpandableFilterSectionItem sectionItem) {
        super(id);
        mListener = listener;
        mRoom = room;
        mParentSection = sectionItem;

        mSubItems = new ArrayList<>();

        setHidden(false);
        setSelectable(false);
    }

    @Override
    public String toString() {
        return mRoom.roomName() + " " + mRoom.description();
    }

    /**
     * Returns the section passed at construction; nothing in this class replaces it.
     */
    public ExpandableFilterSectionItem getParent() { return mParentSection; }

    public RoomView getRoom()
    {
        return mRoom;
    }

    @Override
    public RoomViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new RoomViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RoomViewHolder holder, int position, List payloads) {

        // Also if called when expanding initially from the Adapter, we rotate the arrow
        holder.v_header_triangle.setRotation(isExpanded() ? 180f : 0f);

        // With no room, only the arrow is rebound, so a recycled holder keeps the previous row's
        // texts, count and listener.
        if (mRoom != null) {
            holder.cbRoomName.setText(mRoom.roomName());

            // Clearing the listener before restoring the check state keeps a recycled row from
            // reporting a change to mListener.
            holder.cbRoomName.setOnCheckedChangeListener(null);
            holder.cbRoomName.setChecked(isChecked);
            holder.cbRoomName.setEnabled(isViewEnabled);

            holder.tv_zone_tenant_info.setEnabled(isViewEnabled);
            holder.tvSystemCount.setEnabled(isViewEnabled);
            holder.tv_additional_info.setEnabled(isViewEnabled);

            holder.cbRoomName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the listener learns of the change; isChecked keeps its old value until
                    // setChecked is called.
                    mListener.onRoomFiltered(mRoom, isChecked);
                }
            });

            Context context = holder.cbRoomName.getContext();

            Address tenant = mRoom.getTenantAddress();
            // The summary starts empty and gains a tenant part, a zone part, or both joined by " |
            // ".
            String zoneAndTenantInfo = "";
            if (tenant != null)
                zoneAndTenantInfo += context.getString(R.string.Mieter) + " " + tenant.company1();

            // Zones are loaded for the room's object on every bind.
            List<SiteZone> roomZones = SiteZone.getZonesForObject(mRoom.objectId());
            // A zone part is considered only for a positive zoneId no larger than the number of
            // zones loaded. For example, zoneId 3 with two zones adds nothing even if one matches,
            // while zoneId 2 with two zones checks both.
            if (mRoom.zoneId() != null && mRoom.zoneId() > 0 && roomZones.size() >= mRoom.zoneId()) {
                for (SiteZone zone : roomZones) {
                    // Every zone whose zoneType equals the room's zoneId is appended, so two
                    // matches produce two zone parts, each preceded by " | " when text already
                    // exists.
                    if (zone != null && zone.zoneType().equals(mRoom.zoneId())) {
                        if (!zoneAndTenantInfo.isEmpty())
                            zoneAndTenantInfo += " | ";

                        zoneAndTenantInfo += context.getString(R.string.Zone) + " " + zone.description();
                    }
                }
            }

            holder.tv_zone_tenant_info.setText(zoneAndTenantInfo);
            // This visibility is only provisional; the rule near the end of the method sets the
            // final value.
            if (zoneAndTenantInfo.isEmpty())
                holder.tv_zone_tenant_info.setVisibility(View.GONE);
            else {
                holder.tv_zone_tenant_info.setVisibility(View.VISIBLE);
                holder.tv_zone_tenant_info.setText(zoneAndTenantInfo);
            }

            // The description line appears only for a non-null, non-empty description; otherwise
            // it is removed from the layout.
            if (mRoom.description() != null && !mRoom.description().isEmpty())
            {
                holder.tv_additional_info.setText(mRoom.description());
                holder.tv_additional_info.setVisibility(View.VISIBLE);
            }
            else
                holder.tv_additional_info.setVisibility(View.GONE);


            // Hide triangle if there are no subItems
            if (mSubItems.isEmpty()) {
                holder.v_header_triangle.setVisibility(View.INVISIBLE);
            } else {
                holder.v_header_triangle.setVisibility(View.VISIBLE);
            }

            // Zone/tenant info is only shown while collapsed with subItems present
            holder.tv_zone_tenant_info.setVisibility((!zoneAndTenantInfo.isEmpty() && !mSubItems.isEmpty() && !isExpanded()) ? View.VISIBLE : View.GONE);

            // The count is shown as plain text; setter changes appear only on the next bind.
            holder.tvSystemCount.setText(mSystemCount + "");
        }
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

    /**
     * @param level Expansion level of the structure starting from building level = 0
     */
    public void setExpansionLevel(int level) {
        mExpansionLevel = level;
    }

    @Override
    public List<AbstractItem> getSubItems() {
        return mSubItems;
    }

    public void addSubItem(AbstractItem item)
    {
        mSubItems.add(item);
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
        // Adds to the current count. For example, with an initial count of 4, increments of 2 and
        // then -6 give 0, and setSystemCountToInitial restores 4.
        mSystemCount += count;
    }

    public void setSystemCountToInitial()
    {
        setSystemCount(mInitalSystemCount);
    }

    public void setInitalSystemCount(int initalSystemCount)
    {
        // Sets the baseline and the shown count together, so it must run before any increments.
        mInitalSystemCount = initalSystemCount;
        setSystemCount(mInitalSystemCount);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.room_filter_header_item;
    }

    /**
     * Provide a reference to the views for each data item
     * Complex data labels may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    static class RoomViewHolder extends ExpandableViewHolder {

        private CheckBox cbRoomName;
        private TextView tv_zone_tenant_info;
        private TextView tv_additional_info;
        private TextView tvSystemCount;
        private View v_header_triangle;

        public RoomViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            cbRoomName = (CheckBox) view.findViewById(R.id.cb_sectionName);
            tv_zone_tenant_info = (TextView) view.findViewById(R.id.tv_zone_tenant_info);
            tv_additional_info = (TextView) view.findViewById(R.id.tv_additional_info);
            tvSystemCount = (TextView)view.findViewById(R.id.tvSystemCount);
            v_header_triangle = view.findViewById(R.id.v_header_triangle);

            // The holder takes the row click itself and is then asked by the library whether to
            // expand or collapse.
            view.setOnClickListener(this);
        }

        @Override
        protected boolean isViewExpandableOnClick() {
            // The arrow is turned at once; bindViewHolder sets it again from isExpanded() on the
            // next bind.
            v_header_triangle.setRotation(180f);
            // Expanding hides the info line and collapsing shows it when it has text, matching the rule
            // bindViewHolder applies on later binds.
            tv_zone_tenant_info.setVisibility(View.GONE);

            return super.isViewExpandableOnClick();
        }

        @Override
        protected boolean isViewCollapsibleOnClick() {
            v_header_triangle.setRotation(0f);
            // Visibility here depends only on whether the bound text is non-empty; the next
            // bindViewHolder run reapplies its own rule.
            tv_zone_tenant_info.setVisibility(tv_zone_tenant_info.getText().length() > 0 ? View.VISIBLE : View.GONE);

            return super.isViewCollapsibleOnClick();
        }


    }
}
