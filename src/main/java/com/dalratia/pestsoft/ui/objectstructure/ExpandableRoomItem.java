/*
 * Represents a room as an expandable header row under a parent section item, holding child rows
 * and the same shown and baseline system counts as the building row. Binding builds a header from
 * the room name, an optional tenant-and-zone line and an optional description, and sets up left
 * swipe buttons for editing and deleting. The edit dialog lets the user change the name, the
 * description and, under conditions, the zone. Its confirm button writes these values to both the
 * persisted MobileRoom and the in-memory RoomView, saves, and calls
 * StructureListener.onRoomEdited. Deleting passes the MobileRoom looked up by the job UUID to
 * onRoomRemoved.
 */
package com.dalratia.pestsoft.ui.objectstructure;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telsalio.accordionswipelayout.library.SwipeLayout;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.Address;
import com.dalratia.pestsoft.db.MobileRoom;
import com.dalratia.pestsoft.db.MobileSystem;
import com.dalratia.pestsoft.db.RoomView;
import com.dalratia.pestsoft.db.SiteZone;
import com.dalratia.pestsoft.ui.RoomZoneAdapter;
import com.dalratia.pestsoft.ui.StructureListener;
import com.dalratia.pestsoft.ui.spinner.MaterialSpinner;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ExpandableRoomItem extends AbstractItem<ExpandableRoomItem.RoomViewHolder>
        implements IExpandable<ExpandableRoomItem.RoomViewHolder, AbstractItem>, IHeader<ExpandableRoomItem.RoomViewHolder> {

    private static final int SWIPE_EDIT = 0;
    private static final int SWIPE_DELETE = 1;

    /* Extra attributes specific to this kind of item */
    private RoomView mRoom;
    /**
     * Section row this room belongs to, given at construction and returned by getParent.
     */
    private ExpandableSectionItem mParentSection;
    private boolean mExpanded = false;
    /**
     * Starts at 0 and changes only through setExpansionLevel.
     */
    private int mExpansionLevel = 0;
    /**
     * Null until the first addSubItem call, so getSubItems returns null for a room with no
     * children.
     */
    private List<AbstractItem> mSubItems;
    private StructureListener mListener;
    /**
     * Shown count and baseline, used as in the building row. Increments change the shown value,
     * and setSystemCountToInitial restores the baseline.
     */
    private int mSystemCount = 0;
    private int mInitalSystemCount = 0;
    private String mMobileJobUUID;

    public ExpandableRoomItem(Integer id, RoomView room, StructureListener listener, int level, ExpandableSectionItem parentSection, String mobileJobUUID) {
        super(id);
        mListener = listener;
        mMobileJobUUID = mobileJobUUID;
        mRoom = room;
        mParentSection = parentSection;

        setHidden(false);
        setSelectable(false);
    }

    public ExpandableSectionItem getParent() {
        return mParentSection;
    }

    @Override
    public String toString() {
        return mRoom.roomName() + " " + mRoom.description();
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

    public void setExpansionLevel(int mExpansionLevel) {
        this.mExpansionLevel = mExpansionLevel;
    }

    @Override
    public List<AbstractItem> getSubItems() {
        return mSubItems;
    }

    public void addSubItem(AbstractItem item) {
        if (mSubItems == null) {
            mSubItems = new ArrayList<>();
        }
        mSubItems.add(item);
    }

    /**
     * Returns false without throwing when the list is missing or the index is outside 0..size-1.
     */
    public boolean removeSubItem(int position) {
        if (mSubItems != null && position >= 0 && position < mSubItems.size()) {
            mSubItems.remove(position);
            return true;
        } else
            return false;
    }

    public RoomView getRoom() {
        return mRoom;
    }

    @Override
    public RoomViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new RoomViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter adapter, final RoomViewHolder holder, int position, List payloads) {
        // Arrow rotation
        holder.v_header_triangle.setRotation(isExpanded() ? 180 : 0);

        // When mRoom is null, only the arrow rotation and the system count are set.
        if (mRoom != null) {
            holder.tv_header.setText(mRoom.roomName());

            Context context = holder.tv_header.getContext();

            Address tenantAddress = mRoom.getTenantAddress();
            // The info line is built from up to two parts. With a tenant address and a zone, it
            // reads the Mieter label and company1, then " | ", then the Zone label and the zone
            // description. With only one part, the separator is left out.
            String text = "";
            if (tenantAddress != null) {
                text += context.getString(R.string.Mieter);
                text += " " + tenantAddress.company1();
            }

            // The zone is looked up by the room's object id and zone id. A null result leaves the
            // zone part out.
            SiteZone zone = SiteZone.getZoneForObject(mRoom.objectId(), mRoom.zoneId());

            if (zone != null) {
                if (!text.isEmpty()) {
                    text += " | ";
                }
                text += context.getString(R.string.Zone);
                text += " " + zone.description();
            }

            // The line is hidden when neither part exists, so no empty row takes space. A null or
            // empty description hides its field the same way below.
            if (text.isEmpty()) {
                holder.tv_zone_tenant_info.setVisibility(View.GONE);
            } else {
                holder.tv_zone_tenant_info.setVisibility(View.VISIBLE);
                holder.tv_zone_tenant_info.setText(text);
            }

            if (mRoom.description() != null && !mRoom.description().isEmpty()) {
                holder.tv_additional_info.setText(mRoom.description());
                holder.tv_additional_info.setVisibility(View.VISIBLE);
            } else {
                holder.tv_additional_info.setVisibility(View.GONE);
            }

            int defaultColor = ContextCompat.getColor(holder.swipeLayout.getContext(), R.color.colorDisabled);
            int buttonTextColor = ContextCompat.getColor(holder.swipeLayout.getContext(), R.color.colorTextDisabled);
            // Delete is enabled only when roomId() is null or 0. Edit is always enabled.
            boolean enabled = mRoom.roomId() == null || mRoom.roomId() == 0;
            holder.swipeLayout.setEnabled(true, SWIPE_EDIT, true, defaultColor, buttonTextColor);
            holder.swipeLayout.setEnabled(true, SWIPE_DELETE, enabled, defaultColor, buttonTextColor);

            // Replaced on each bind, so a recycled holder acts on this room. Only left-side
            // buttons react: index 0 edits and index 1 deletes.
            holder.swipeLayout.setOnSwipeItemClickListener(new SwipeLayout.OnSwipeItemClickListener() {
                @Override
                public void onSwipeItemClick(boolean left, int index) {
                    Context context = holder.swipeLayout.getContext();

                    if (left) {
                        switch (index) {
                            case SWIPE_EDIT:
                                showEditDialog(context);
                                break;
                            case SWIPE_DELETE:
                                mListener.onRoomRemoved(mRoom.getMobileRoom(mMobileJobUUID));
                                break;
                        }
                    }
                }
            });
        }

        // Empty-string concatenation turns the count into text. A bare int would be taken as a
        // resource id by setText.
        holder.tvSystemCount.setText(mSystemCount + "");
    }

    private void showEditDialog(Context context) {
        // Built fresh on each call from the add-room layout, prefilled with the current name and
        // description.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_add_room, null);
        TextInputLayout textInputLayout = (TextInputLayout) view.findViewById(R.id.til_room);
        textInputLayout.getEditText().setText(mRoom.roomName());
        textInputLayout.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        TextInputLayout descriptionInputLayout = (TextInputLayout) view.findViewById(R.id.til_description);
        descriptionInputLayout.getEditText().setText(mRoom.description());

        MaterialSpinner spinner = (MaterialSpinner) view.findViewById(R.id.ms_zone);

        // This list only decides whether the spinner gets an adapter. The adapter itself loads
        // zones by the same object id.
        List<SiteZone> zoneOptions = SiteZone.getZonesForObject(mRoom.objectId());
        if (!zoneOptions.isEmpty()) {
            spinner.setAdapter(new RoomZoneAdapter(view.getContext(), mRoom.objectId()));
            // Set selection for current zone
            for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
                // Picks the first entry whose zoneType equals the room's zoneId. If none matches,
                // the spinner keeps its default selection.
                if (((SiteZone)spinner.getAdapter().getItem(i)).zoneType().equals(mRoom.zoneId())) {
                    spinner.setSelection(i);
                    break;
                }
            }
        } else {
            spinner.setEnabled(false);
        }

        // Zone can only be changed for new rooms without systems
        if ((mRoom.roomId() == null || mRoom.roomId() == 0)
                && MobileSystem.getSystemsToRoomIdOrRoomUuid(mRoom.roomId(), mRoom.roomUuid()).isEmpty()) {
            // This check runs after the zone-list branch, so it alone decides the spinner's final
            // enabled state.
            spinner.setEnabled(true);
        } else {
            spinner.setEnabled(false);
        }

        // autoDismiss(false) keeps the dialog open after OK unless the input passes, since each
        // callback calls dismiss() itself.
        new MaterialDialog.Builder(context)
                .autoDismiss(false)
                .title(R.string.Bearbeiten)
                .customView(view, true)
                .positiveText(R.string.OK)
                .negativeText(R.string.Abbrechen)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        TextInputLayout textInputLayout = (TextInputLayout) dialog.findViewById(R.id.til_room);
                        // Only the name is required. The description may be empty and is saved as
                        // it is.
                        if (textInputLayout.getEditText().getText().toString().isEmpty()) {
                            textInputLayout.setError(context.getString(R.string.RoomEingeben));
                        } else {
                            MobileRoom room = mRoom.getMobileRoom(mMobileJobUUID);
                            MaterialSpinner spinner = (MaterialSpinner) dialog.findViewById(R.id.ms_zone);
                            // With no selected zone, the room is stored with zone id 0. Otherwise
                            // the zone's zoneType is used as the id; for example, a selected zone
                            // of type 3 stores 3.
                            SiteZone selectedZone = (SiteZone) spinner.getSelectedItem();
                            int zoneId = 0;
                            if (selectedZone != null) {
                                zoneId = selectedZone.zoneType();
                            }
                            // Each value goes to both the MobileRoom, which is saved, and mRoom.
                            // The next bind then shows the new name, description and zone without
                            // reloading.
                            room.zoneId(zoneId);
                            mRoom.zoneId(zoneId);

                            room.roomName(textInputLayout.getEditText().getText().toString());
                            mRoom.roomName(textInputLayout.getEditText().getText().toString());

                            TextInputLayout descriptionInputLayout = (TextInputLayout) dialog.findViewById(R.id.til_description);
                            room.description(descriptionInputLayout.getEditText().getText().toString());
                            mRoom.description(descriptionInputLayout.getEditText().getText().toString());
                            // Saves before notifying the listener.
                            room.save();
                            mListener.onRoomEdited(room);
                            dialog.dismiss();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void setSystemCount(int systemCount) {
        mSystemCount = systemCount;
    }

    public int getSystemCount() {
        return mSystemCount;
    }

    public void incrementTempSystemCount(int systemCount) {
        mSystemCount += systemCount;
    }

    /**
     * Changes only the baseline, not the shown count.
     */
    public void incrementInitialSystemCount(int systemCount) {
        mInitalSystemCount += systemCount;
    }

    public void setSystemCountToInitial() {
        setSystemCount(mInitalSystemCount);
    }

    /**
     * Sets the baseline and the shown count together. For example, 4 makes both 4; a later
     * incrementTempSystemCount(-1) shows 3 until setSystemCountToInitial returns it to 4.
     */
    public void setInitalSystemCount(int initalSystemCount) {
        mInitalSystemCount = initalSystemCount;
        setSystemCount(initalSystemCount);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.room_header_item;
    }

    static class RoomViewHolder extends ExpandableViewHolder {

        private TextView tv_header;
        private View v_header_triangle;
        private SwipeLayout swipeLayout;
        private TextView tv_zone_tenant_info;
        private TextView tv_additional_info;
        private TextView tvSystemCount;

        /**
         * Clicks and long clicks on the swipe layout go to the holder's own handlers, so a tap on
         * the row can expand or collapse it.
         */
        public RoomViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            swipeLayout = (SwipeLayout) view.findViewById(R.id.sl_layout);
            swipeLayout.setOnClickListener(this);
            swipeLayout.setOnLongClickListener(this);
            tv_header = (TextView) view.findViewById(R.id.cb_sectionName);
            tv_zone_tenant_info = (TextView) view.findViewById(R.id.tv_zone_tenant_info);
            tv_additional_info = (TextView) view.findViewById(R.id.tv_additional_info);
            tvSystemCount = (TextView) view.findViewById(R.id.tvSystemCount);
            v_header_triangle = view.findViewById(R.id.v_header_triangle);
        }

        /**
         * Rotates the arrow at click time and leaves the decision to the superclass.
         * bindViewHolder restores the rotation from isExpanded on each rebind.
         */
        @Override
        protected boolean isViewExpandableOnClick() {
            v_header_triangle.setRotation(180);
            return super.isViewExpandableOnClick();
        }

        @Override
        protected boolean isViewCollapsibleOnClick() {
            v_header_triangle.setRotation(0);
            return super.isViewCollapsibleOnClick();
        }
    }
}
