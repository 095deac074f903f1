/*
 * Represents one building as an expandable header row in a FlexibleAdapter list, holding its child
 * rows and two system counts shown in the header. On bind it shows the name, rotates the arrow to
 * match the expanded state, and sets up a swipe layout. Its left-side edit and delete buttons
 * either open a rename dialog or pass the building's MobileBuilding to the StructureListener.
 * Renaming writes the new name to both the persisted MobileBuilding and the in-memory
 * BuildingView, saves, then notifies the listener. The counts are adjusted from outside through
 * the set and increment methods and shown again on the next bind.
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
import com.dalratia.pestsoft.db.BuildingView;
import com.dalratia.pestsoft.db.MobileBuilding;
import com.dalratia.pestsoft.ui.StructureListener;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ExpandableBuildingItem extends AbstractItem<ExpandableBuildingItem.BuildingViewHolder>
        implements IExpandable<ExpandableBuildingItem.BuildingViewHolder, AbstractItem>, IHeader<ExpandableBuildingItem.BuildingViewHolder> {

    /**
     * Indexes of the swipe buttons, matched against the index passed to onSwipeItemClick.
     */
    private static final int SWIPE_EDIT = 0;
    private static final int SWIPE_DELETE = 1;

    /* Extra attributes specific to this kind of item */
    private BuildingView mBuilding;
    private int mExpansionLevel;
    private boolean mExpanded = false;
    /**
     * Child rows. This stays null until the first addSubItem call, so getSubItems returns null for
     * a building with no children.
     */
    private List<AbstractItem> mSubItems;
    private StructureListener mListener;
    /**
     * mSystemCount is the value shown in the header and can move through incrementTempSystemCount.
     * mInitalSystemCount is the baseline that setSystemCountToInitial restores.
     */
    private int mSystemCount = 0;
    private int mInitalSystemCount = 0;
    /**
     * Passed to getMobileBuilding whenever the building's MobileBuilding is needed for delete or
     * edit.
     */
    private String mMobileJobUUID;

    public ExpandableBuildingItem(Integer id, BuildingView building, StructureListener listener, String mMobileJobUUID) {
        super(id);
        mListener = listener;
        this.mMobileJobUUID = mMobileJobUUID;

        mBuilding = building;

        setHidden(false);
        setSelectable(false);
    }

    @Override
    public String toString() {
        return mBuilding.buildingName();
    }

    public BuildingView getBuilding() {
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

    public void setExpansionLevel(int expansionlevel) {
        mExpansionLevel = expansionlevel;
    }

    @Override
    public int getExpansionLevel() {
        return mExpansionLevel;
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
     * Returns false without throwing when there are no children or the index is outside 0..size-1.
     * For example, with two children, position 2 returns false.
     */
    public boolean removeSubItem(int position) {
        if (mSubItems != null && position >= 0 && position < mSubItems.size()) {
            mSubItems.remove(position);
            return true;
        } else
            return false;
    }

    @Override
    public BuildingViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new BuildingViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter adapter, final BuildingViewHolder holder, int position, List payloads) {
        // Arrow rotation
        holder.v_header_triangle.setRotation(isExpanded() ? 180 : 0);

        holder.tv_header.setText(mBuilding.buildingName());

        // Both colors are handed to the swipe layout for drawing a button in its disabled state.
        int defaultColor = ContextCompat.getColor(holder.swipeLayout.getContext(), R.color.colorDisabled);
        int buttonTextColor = ContextCompat.getColor(holder.swipeLayout.getContext(), R.color.colorTextDisabled);
        boolean enabled = false;
        // Delete is offered only when buildingId() is null or 0. Edit is always enabled, so a
        // building with a nonzero id can be renamed but not removed from here.
        if (mBuilding.buildingId() == null || mBuilding.buildingId() == 0) {
            enabled = true;
        }

        holder.swipeLayout.setEnabled(true, SWIPE_EDIT, true, defaultColor, buttonTextColor);
        holder.swipeLayout.setEnabled(true, SWIPE_DELETE, enabled, defaultColor, buttonTextColor);

        // The listener is replaced on every bind, so a recycled holder acts on the item it
        // currently shows. Only buttons on the left side react: index 0 edits and index 1 deletes.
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
                            mListener.onBuildingRemoved(mBuilding.getMobileBuilding(mMobileJobUUID));
                            break;
                    }
                }
            }
        });

        // Concatenating with an empty string turns the int into text. Passing the bare int to
        // setText would be read as a resource id.
        holder.tvSystemCount.setText(mSystemCount + "");
    }

    /**
     * The dialog reuses the add-building layout, prefilled with the current name.
     */
    private void showEditDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_add_building, null);
        TextInputLayout textInputLayout = (TextInputLayout) view.findViewById(R.id.til_building);
        textInputLayout.getEditText().setText(mBuilding.buildingName());
        textInputLayout.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        new MaterialDialog.Builder(context)
                .autoDismiss(false)
                .title(R.string.Bearbeiten)
                .customView(view, true)
                .positiveText(R.string.OK)
                .negativeText(R.string.Abbrechen)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        TextInputLayout textInputLayout = (TextInputLayout) dialog.findViewById(R.id.til_building);
                        // Only empty text is rejected, and because autoDismiss is off the error
                        // stays visible in the open dialog.
                        if (textInputLayout.getEditText().getText().toString().isEmpty()) {
                            textInputLayout.setError(context.getString(R.string.BuildingEingeben));
                        } else {
                            // Both the MobileBuilding and mBuilding get the new name, so the
                            // header shows it on the next bind without reloading. The record is
                            // saved before the listener is told.
                            MobileBuilding building = mBuilding.getMobileBuilding(mMobileJobUUID);
                            building.buildingName(textInputLayout.getEditText().getText().toString());
                            mBuilding.buildingName(textInputLayout.getEditText().getText().toString());
                            building.save();
                            mListener.onBuildingEdited(building);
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

    public int getSystemCount() {
        return mSystemCount;
    }

    public int getInitialSystemCount() {
        return mInitalSystemCount;
    }

    public void setSystemCount(int systemCount) {
        mSystemCount = systemCount;
    }

    /**
     * Example: with a baseline of 3, incrementTempSystemCount(2) shows 5, and this call brings it
     * back to 3.
     */
    public void setSystemCountToInitial() {
        setSystemCount(mInitalSystemCount);
    }

    /**
     * Changes only the baseline. The shown count is untouched until setSystemCountToInitial or
     * setInitalSystemCount runs.
     */
    public void incrementInitialSystemCount(int systemCount) {
        mInitalSystemCount += systemCount;
    }

    public void incrementTempSystemCount(int systemCount) {
        mSystemCount += systemCount;
    }

    /**
     * Sets both values, so the shown count starts equal to the baseline.
     */
    public void setInitalSystemCount(int initalSystemCount) {
        mInitalSystemCount = initalSystemCount;
        setSystemCount(initalSystemCount);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.building_header_item;
    }

    static class BuildingViewHolder extends ExpandableViewHolder {

        private TextView tv_header;
        private View v_header_triangle;
        private View v_seperator;
        private SwipeLayout swipeLayout;
        private TextView tvSystemCount;

        /**
         * Clicks and long clicks on the swipe layout are passed to the holder's own handlers, so a
         * tap on the row reaches the adapter's expand and collapse handling.
         */
        public BuildingViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            swipeLayout = (SwipeLayout) view.findViewById(R.id.sl_layout);
            swipeLayout.setOnClickListener(this);
            swipeLayout.setOnLongClickListener(this);
            v_seperator = view.findViewById(R.id.v_separator);

            tv_header = (TextView) view.findViewById(R.id.cb_sectionName);
            v_header_triangle = view.findViewById(R.id.v_header_triangle);
            tvSystemCount = (TextView) view.findViewById(R.id.tvSystemCount);
        }

        /**
         * Turns the arrow at click time, then defers to the superclass for the decision.
         * bindViewHolder sets the same rotation from isExpanded, so a later rebind agrees with it.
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
