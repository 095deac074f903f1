/*
 * Loads, filters and selects the trap systems of one mobile job and object for a RecyclerView
 * built on FlexibleAdapter. SystemRefreshTask queries SystemTrapView rows in the background. It
 * wraps each row with its job trap record and last infestation in a TrapItem under one hidden
 * HeaderItem, stores the result in mCleanItems and passes it to updateDataSet. constrain runs
 * every item's filter, re-sorts the items and hands mCleanItems back, so the new hidden flags and
 * order reach the rows. A long click or a checkbox tap starts a toolbar action mode with
 * multi-selection. Each TrapItem keeps its own checked flag in step with the adapter's selected
 * positions, and clearSelection resets both.
 */
package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telsalio.accordionswipelayout.library.SwipeLayout;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.BuildingView;
import com.dalratia.pestsoft.db.ExportActionType;
import com.dalratia.pestsoft.db.LastInfestTrapView;
import com.dalratia.pestsoft.db.MobileDetailView;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.MobileJobTrap;
import com.dalratia.pestsoft.db.MobileSystem;
import com.dalratia.pestsoft.db.PlanMobileDetailsSchema;
import com.dalratia.pestsoft.db.RoomView;
import com.dalratia.pestsoft.db.SectionView;
import com.dalratia.pestsoft.db.SystemTrapView;
import com.dalratia.pestsoft.db.Trap;
import com.dalratia.pestsoft.db.TrapKind;
import com.dalratia.pestsoft.db.TrapSchema;
import com.dalratia.pestsoft.db.TrapType;
import com.dalratia.pestsoft.utils.PrefUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.viewholders.ExpandableViewHolder;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CaptureListAdapter extends FlexibleAdapter<IFlexible> implements ActionMode.Callback, FlexibleAdapter.OnItemLongClickListener {

    /**
     * Called with the row position and its job trap when the second left swipe action of a row is
     * tapped.
     */
    private final DeleteInterface mOnDeleteInterface;
    /**
     * Full, unfiltered item list built by SystemRefreshTask: one HeaderItem holding every
     * TrapItem. constrain and checkAll work on this list, not on the rows currently shown.
     */
    private List<IFlexible> mCleanItems;
    private AdapterRefreshInterface mRefreshInterface;

    /**
     * Set while the selection toolbar mode is open; ViewHolder.bind shows the row checkboxes only
     * while this is non-null.
     */
    private ActionMode mActionMode;
    private ToolbarActionMode mToolbar;

    /**
     * Starts at -1 and is overwritten in the constructor; it is passed on to CaptureTrapActivity_
     * when a row is opened.
     */
    private Integer mPlanMobileWorkerId = -1;
    private final int mObjectId;
    private final String mMobileJobId;


    /**
     * System kind ids from the plan's mobile details; the refresh query restricts systems to these
     * kinds.
     */
    private List<String> trapKinds = new ArrayList<>();
    /**
     * Kind ids of new mobile systems on this object, derived from trapKinds in the constructor.
     */
    private List<String> mobileTrapKinds = new ArrayList<>();

    /**
     * Trap type ids the refresh query accepts; the constructor builds the list from all types or
     * from the plan's system types.
     */
    private List<String> trapTypeIds;

    private final Integer mPlanMobileJobId;

    private CaptureInterface mCaptureInterface;

    /**
     * Passes null items to the superclass, so the list stays empty until refresh runs. The
     * MobileJob found for mobileJobId is dereferenced at once, so the id must name an existing
     * job.
     */
    CaptureListAdapter(Activity activity, final int objectId, final String mobileJobId, final int planMobileWorkerId, OnItemClickListener
            openTasksInterface, DeleteInterface onDeleteInterface, AdapterRefreshInterface refreshInterface, CaptureInterface captureInterface) {
        super(null, openTasksInterface);
        mObjectId   = objectId;
        mMobileJobId = mobileJobId;
        mPlanMobileWorkerId = planMobileWorkerId;
        mOnDeleteInterface = onDeleteInterface;
        mRefreshInterface = refreshInterface;

        MobileJob mobileJob = MobileJob.findById(mobileJobId);

        mPlanMobileJobId = mobileJob.getPlanMobileJobId();

        trapKinds = MobileDetailView.getMobileDetailIds(mPlanMobileJobId, PlanMobileDetailsSchema.EntityType.SYSTEMKIND);

        mobileTrapKinds = MobileSystem.getKindIdsToNewMobileSystemsToObject(mMobileJobId, mObjectId, trapKinds);

        mCaptureInterface = captureInterface;

        // Registers the adapter itself as the long-click listener, which drives the switch into
        // multi-selection.
        addListener(this);

        // The action mode is started on this toolbar from the activity's layout, not on the
        // activity's own bar.
        mToolbar = (ToolbarActionMode) activity.findViewById(R.id.tb_actionmode);

        // Starts in single mode; multi mode is entered only through onItemLongClick and
        // onCreateActionMode.
        setMode(MODE_SINGLE);

        // The plan's system types replace all types of the same trap kind
        List<String> systemTypes = MobileDetailView.getMobileDetailIds(mPlanMobileJobId, PlanMobileDetailsSchema.EntityType.SYSTEMTYPE);
        // Begins with every trap type id; this list is used unchanged when the plan names no
        // system types.
        trapTypeIds = TrapType.getAllTrapTypIds();
        // Example: types A1, A2 of kind A and B1 of kind B, plan types [A2]. A1 and A2 are dropped
        // as kind A, leaving B1, and the result is [B1, A2]. Plan ids for which findById finds
        // nothing remove no types but are still appended by addAll. Integer.valueOf needs numeric
        // id strings.
        if (systemTypes.size() != 0) {
            trapTypeIds.clear();
            List<TrapType> trapTypes = TrapType.getAllTrapTypes();
            for (String systemTypeStringId : systemTypes) {
                TrapType trapType = TrapType.findById(Integer.valueOf(systemTypeStringId));
                if (trapType != null) {

                    // Iterates over a copy so that removing from trapTypes inside the loop does
                    // not raise ConcurrentModificationException.
                    for (TrapType trapTypeFromList : new ArrayList<>(trapTypes)) {
                        if (trapTypeFromList.trapKindId().equals(trapType.trapKindId())) {
                            trapTypes.remove(trapTypeFromList);
                        }
                    }
                }
            }
            for (TrapType tmpTrapType : trapTypes) {
                trapTypeIds.add(String.valueOf(tmpTrapType.id()));
            }
            trapTypeIds.addAll(systemTypes);
        }
    }

    /**
     * Filters every TrapItem, then sorts by room and number before moving action-required items to
     * the top. Collections.sort is stable, so the second sort keeps the room and number order
     * within each group. Arguments of -1, "-1" uuids and an empty search mean "no constraint", as
     * handled in TrapItem.filter.
     */
    void constrain(BuildingView buildingView, SectionView sectionView, RoomView roomView, CaptureOrderActivity.FILTER state, TrapSchema.TrapAvailability
            availability, int tenantAddressId, int zoneId, String searchQuery) {
        long start = System.nanoTime();
        for (IHeader<?> headerItem : getHeaderItems()) {
            if (!(headerItem instanceof HeaderItem)) {
                continue;
            }
            HeaderItem header = (HeaderItem) headerItem;

            if (header.hasSubItems()) {
                for (TrapItem item : header.getSubItems()) {
                    item.filter(buildingView, sectionView, roomView, state, availability, tenantAddressId, zoneId, searchQuery);
                }
                header.sort();
                header.sortActionRequiredToTop();
            }
        }
        // Integer division of nanoseconds by 1,000,000 gives whole milliseconds; for example
        // 2,700,000 ns logs 2 ms.
        long entTotal = (System.nanoTime() - start) / 1000000;
        Log.d("Performance: ", "Execution time for constrain : " + entTotal + "ms ");

        start = System.nanoTime();

        // Hands the full list back so the adapter rebuilds its rows from the updated hidden flags
        // and sort order.
        updateDataSet(mCleanItems);

        entTotal = (System.nanoTime() - start) / 1000000;
        Log.d("Performance: ", "Execution time for updateDataSet : " + entTotal + "ms ");

    }

    /**
     * Needs both an equal trap id and a non-null, equal unique id. An item with a matching trap id
     * but a null unique id is never returned, and null means no match. Hidden items are searched
     * too.
     */
    TrapItem getTrapItemToId(int trapId, String systemUniqueId) {
        for (IHeader<?> headerItem : getHeaderItems()) {
            if (!(headerItem instanceof HeaderItem)) {
                continue;
            }
            HeaderItem header = (HeaderItem) headerItem;

            if (header.hasSubItems()) {
                for (TrapItem item : header.getSubItems()) {
                    if (item.getTrapId() == trapId)
                    {
                        if (item.getSystemUniqueId() != null && item.getSystemUniqueId().equals(systemUniqueId)) {
                            return item;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Matches on trap id alone and includes hidden items. Items without a trap id report 0, so a
     * query for 0 matches any of them.
     */
    boolean isTrapInList(int trapId) {
        for (IHeader<?> headerItem : getHeaderItems()) {
            if (!(headerItem instanceof HeaderItem)) {
                continue;
            }
            HeaderItem header = (HeaderItem) headerItem;

            if (header.hasSubItems()) {
                for (TrapItem item : header.getSubItems()) {
                    if (item.getTrapId() == trapId) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns the trap id of the first item with this unique id, which is 0 if that item has no
     * trap id, or null when no item matches.
     */
    Integer getTrapIdInList(String systemId) {
        for (IHeader<?> headerItem : getHeaderItems()) {
            if (!(headerItem instanceof HeaderItem)) {
                continue;
            }
            HeaderItem header = (HeaderItem) headerItem;

            if (header.hasSubItems()) {
                for (TrapItem item : header.getSubItems()) {
                    if (item.getSystemUniqueId() != null && item.getSystemUniqueId().equals(systemId)) {
                        return item.getTrapId();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Collects the visible items in header order, which is the order left by the last constrain's
     * sorting.
     */
    List<TrapItem> getFilteredTrapItems() {
        List<TrapItem> list = new ArrayList<>();

        for (IHeader<?> headerItem : getHeaderItems()) {
            if (!(headerItem instanceof HeaderItem)) {
                continue;
            }
            HeaderItem header = (HeaderItem) headerItem;

            if (header.hasSubItems()) {
                for (TrapItem trap : header.getSubItems()) {
                    if (!trap.isHidden()) {
                        list.add(trap);
                    }
                }
            }
        }

        return list;
    }

    /**
     * Each call creates a new task, since an AsyncTask instance can execute only once.
     */
    public void refresh(LinearLayout progressLayout, ProgressBar progressBar) {
        new SystemRefreshTask(progressLayout, progressBar).execute();
    }

    /**
     * Returns true when the back press was used to leave selection mode, and false to let the
     * caller handle it.
     */
    boolean onBackPressed() {
        if (mActionMode != null) {
            clearSelection();

            setMode(MODE_SINGLE);

            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Called when mToolbar.startActionMode runs in onItemLongClick; it switches the adapter to
        // multi-selection.
        mode.getMenuInflater().inflate(R.menu.capture_order_select_menu, menu);

        setMode(MODE_MULTI);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        switch (item.getItemId()) {
            case R.id.capture_select_all:
                // Selects only the visible items (skipFiltered true), then shows the new count as
                // the title.
                checkAll(true, true);
                setSelectionTitle(getSelectedItemCount());

                return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Cleared before clearSelection so that its nested updateSelection does not call finish on
        // the mode that is already being destroyed.
        mActionMode = null;

        clearSelection();
        setMode(MODE_SINGLE);
    }

    /**
     * Long click and checkbox tap both land here. Rows that are not selectable are ignored. The
     * first call opens the action mode and shows the marked buttons. Each call flips the item's
     * own flag and the adapter selection together, so the two stay consistent. Unchecking the last
     * checked item brings the count to 0, and updateSelection then ends the mode.
     */
    @Override
    public void onItemLongClick(int position) {
        if (!getItem(position).isSelectable()) {
            return;
        }
        if (mActionMode == null) {
            clearSelection();
            mActionMode = mToolbar.startActionMode(this);
            setMode(MODE_MULTI);
            mCaptureInterface.showMarkedButtons(true);
        }

        IFlexible iFlexible = getItem(position);
        if (iFlexible instanceof  TrapItem) {
            TrapItem trapItem = (TrapItem)iFlexible;
            trapItem.toggleChecked();
            toggleSelection(position);
            updateSelection();
        }

        // Rebinds every row, because checkbox visibility in bind depends on mActionMode.
        notifyDataSetChanged();
    }

    /**
     * Returns the selected TrapItems in the order of getSelectedPositions; selected positions
     * holding other item types are skipped.
     */
    public List<TrapItem> getSystemsToDeactivate() {
        List<TrapItem> systemTrapViews = new ArrayList<>();

        for (Integer position : getSelectedPositions()) {
            IFlexible item = getItem(position);
            if (item instanceof TrapItem) {
                systemTrapViews.add((TrapItem) item);
            }
        }

        return systemTrapViews;
    }

    /**
     * In multi mode, every TrapItem is unchecked, including hidden ones (skipFiltered false),
     * before the adapter selection is cleared. If the action mode is still open, checkAll's
     * updateSelection sees zero selections and finishes it, so onDestroyActionMode runs within
     * this call. In single mode only the adapter selection is cleared.
     */
    @Override
    public void clearSelection() {
        if (getMode() != MODE_SINGLE) {
            checkAll(false, false);

            super.clearSelection();
            mActionMode = null;

            mCaptureInterface.showMarkedButtons(false);
            notifyDataSetChanged();
        } else {
            super.clearSelection();
        }
    }

    /**
     * With no selection left, an open action mode is finished; otherwise its title shows the
     * count.
     */
    private void updateSelection() {
        int totalChecked = getSelectedItemCount();

        if (totalChecked == 0 && mActionMode != null) {
            mActionMode.finish();
        } else {
            setSelectionTitle(totalChecked);
        }
    }

    private void setSelectionTitle(int count) {
        if (mActionMode != null) {
            mActionMode.setTitle(String.valueOf(count));
        }
    }

    /**
     * Works only on the first element of mCleanItems and casts it to HeaderItem, which holds
     * because the refresh builds exactly one header. Selection is toggled only where it differs
     * from value, so no item is toggled twice. For example, with value true an already selected
     * item stays selected.
     */
    void checkAll(boolean value, boolean skipFiltered) {
        if (mCleanItems.isEmpty()) {
            return;
        }
        HeaderItem headerItem = (HeaderItem) mCleanItems.get(0);

        List<TrapItem> list = headerItem.getSubItems();

        for (IFlexible item : list) {
            if (item instanceof TrapItem) {
                TrapItem trapItem = (TrapItem) item;
                if (trapItem.isHidden() && skipFiltered) {
                    continue;
                }

                trapItem.check(value);

                if (!value && isSelected(getGlobalPositionOf(trapItem))) {
                    toggleSelection(getGlobalPositionOf(trapItem));
                } else if (value && !isSelected(getGlobalPositionOf(trapItem))) {
                    toggleSelection(getGlobalPositionOf(trapItem));
                }
            }
        }
        updateSelection();
        notifyDataSetChanged();
    }

    interface DeleteInterface {
        void onDelete(int position, MobileJobTrap mobileJobSystem);

    }


    /**
     * Invisible grouping header: hidden from construction, inflating an empty layout and binding
     * nothing. It exists only to hold the TrapItems as sub-items.
     */
    class HeaderItem extends AbstractExpandableHeaderItem<ExpandableViewHolder, TrapItem> {

        HeaderItem() {
            setHidden(true);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.empty_list_header;
        }

        @Override
        public ExpandableViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            return new ViewHolder(view, adapter);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, ExpandableViewHolder holder, int position, List payloads) {

        }

        @Override
        public boolean equals(Object o) {
            // Never equal to any object, itself included.
            return false;
        }

        /**
         * When the sort preference is off, items are ordered by room id and then by number: room 3
         * #5 comes before room 4 #1, and room 3 #2 before room 3 #5. When it is on, only the
         * number counts.
         */
        void sort() {
            if (mSubItems == null) return;

            Collections.sort(mSubItems, new Comparator<TrapItem>() {
                @Override
                public int compare(TrapItem trapItem1, TrapItem trapItem2) {
                    if (!PrefUtils.getSortTraps()) {
                        // by room, then by number

                        int roomDiff = trapItem1.getRoomId() - trapItem2.getRoomId();
                        if (roomDiff == 0) {
                            return trapItem1.getTrapNumber() - trapItem2.getTrapNumber();
                        }
                        return roomDiff;
                    } else {
                        // by number only
                        return trapItem1.getTrapNumber() - trapItem2.getTrapNumber();
                    }

                }
            });
        }

        /**
         * Action-required items compare as smaller, and every other pair compares as 0. Since the
         * sort is stable, [A, B*, C, D*] with * marking action required becomes [B*, D*, A, C].
         */
        void sortActionRequiredToTop() {
            if (mSubItems == null) return;

            Collections.sort(mSubItems, new Comparator<TrapItem>() {
                @Override
                public int compare(TrapItem trapItem1, TrapItem trapItem2) {
                    if (trapItem1.getJobTrap() != null && trapItem1.getJobTrap().actionRequired()) {
                        if (trapItem2.getJobTrap() != null && trapItem2.getJobTrap().actionRequired()) {
                            return 0;
                        } else {
                            return -1;
                        }
                    } else if (trapItem2.getJobTrap() != null && trapItem2.getJobTrap().actionRequired()) {
                        if (trapItem1.getJobTrap() != null && trapItem1.getJobTrap().actionRequired()) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                    return 0;
                }
            });
        }

        public class ViewHolder extends ExpandableViewHolder {

            ViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter);
            }
        }
    }

    /**
     * One row: the trap system view, the job trap recorded for it in this job (null when not yet
     * captured) and the last infestation view (null without a trap id). mSelected drives the row
     * checkbox and is kept in step with the adapter selection.
     */
    public class TrapItem extends AbstractSectionableItem<ViewHolder, HeaderItem> {

        private final SystemTrapView systemTrapView;
        private final LastInfestTrapView lastInfestTrapView;
        private MobileJobTrap jobTrap;
        private boolean mSelected = false;

        TrapItem(HeaderItem header, SystemTrapView systemTrapView, MobileJobTrap jobTrap, LastInfestTrapView lastInfestTrapView) {
            super(header);
            this.systemTrapView = systemTrapView;
            this.jobTrap = jobTrap;
            this.lastInfestTrapView = lastInfestTrapView;
            setSelectable(true);
        }

        void toggleChecked() {
            mSelected = !mSelected;
        }

        void check(boolean value) {
            mSelected = value;
        }



        @Override
        public boolean equals(Object o) {
            // Equal when both have the same non-zero trap id, or both have the same non-null
            // unique id. Two items with trap id 0 but the same uuid are therefore equal.
            if (o instanceof TrapItem) {
                TrapItem inItem = (TrapItem) o;

                return (systemTrapView.trapId() != null && systemTrapView.trapId() != 0 && inItem.systemTrapView.trapId() != null && inItem
                        .systemTrapView.trapId() != 0 &&
                        systemTrapView.trapId().equals(inItem.systemTrapView.trapId())) || (systemTrapView.uuid() != null && inItem.systemTrapView
                        .uuid() != null && systemTrapView.uuid().equals(inItem.systemTrapView.uuid()));
            } else {
                return false;
            }
        }

        public SystemTrapView getSystemTrapView() {
            return systemTrapView;
        }

        public MobileJobTrap getJobTrap() {
            return jobTrap;
        }

        /**
         * The row shows the new record only once bindViewHolder copies it into the holder again;
         * status filtering uses it on the next constrain.
         */
        public void setJobTrap(MobileJobTrap jobTrap) {
            this.jobTrap = jobTrap;
        }

        int getRoomId() {
            return systemTrapView.roomId();
        }

        public int getTrapId() {
            // Maps a missing trap id to 0, the same value that equals and the refresh treat as "no
            // trap id".
            return systemTrapView.trapId() != null ? systemTrapView.trapId() : 0;
        }

        public String getSystemUniqueId() {
            return systemTrapView.uuid();
        }

        int getTrapNumber() {
            return systemTrapView.number();
        }

        @Override
        public int getLayoutRes() {
            return R.layout.capture_list_item;
        }

        @Override
        public ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            return new ViewHolder(view, adapter);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads) {
            long start = System.nanoTime();

            // Copied into the holder because its swipe listener reads jobTrap, position and
            // trapView later, when an action is tapped.
            holder.jobTrap = jobTrap;
            holder.position = position;
            holder.trapView = systemTrapView;
            holder.bind(mSelected);
            long entTotal = (System.nanoTime() - start) / 1000000;
            Log.d("Performance: ", "Execution time for bindViewHolder Trapitem : " + entTotal + "ms ");

        }

        /**
         * Computes visibility through stages: location, deleted state, status, availability,
         * tenant, zone and search. Each stage runs only while the item is still visible, and the
         * result becomes the hidden flag. status and availability must not be null, since a switch
         * on null throws.
         */
        public void filter(BuildingView buildingView, SectionView sectionView, RoomView roomView, CaptureOrderActivity.FILTER status, TrapSchema.TrapAvailability
                availability, int tenantAddressId, int zoneType, String searchSnipped) {
            boolean filtered = true;

            // Section and room filters only apply once a selected building matches
            if (buildingView != null && buildingView.buildingUuid() != null && !buildingView.buildingUuid().equals("-1")) {
                boolean buildingMatches = (buildingView.buildingId() != null && systemTrapView.buildingId() != null && buildingView
                        .buildingId() != 0 && systemTrapView.buildingId() != 0 && buildingView.buildingId().equals(systemTrapView.buildingId()))
                        || buildingView.buildingUuid().toUpperCase().equals(systemTrapView.uuidBuilding().toUpperCase());
                if (!buildingMatches) {
                    filtered = false;
                } else if (sectionView != null && sectionView.sectionUuid() != null && !sectionView.sectionUuid().equals("-1")) {
                    boolean sectionMatches = (sectionView.sectionId() != null && systemTrapView.sectionId() != null && sectionView
                            .sectionId() != 0 && systemTrapView.sectionId() != 0 && sectionView.sectionId().equals(systemTrapView.sectionId()))
                            || sectionView.sectionUuid().toUpperCase().equals(systemTrapView.uuidSection().toUpperCase());
                    if (!sectionMatches) {
                        filtered = false;
                    } else if (roomView != null && roomView.roomUuid() != null && !roomView.roomUuid().equals("-1")) {
                        boolean roomMatches = (roomView.roomId() != null && systemTrapView.roomId() != null && roomView.roomId() != 0
                                && systemTrapView.roomId() != 0 && roomView.roomId().equals(systemTrapView.roomId()))
                                || roomView.roomUuid().toUpperCase().equals(systemTrapView.uuidRoom().toUpperCase());
                        if (!roomMatches) {
                            filtered = false;
                        }
                    }
                }
            }
            if (filtered) {
                // Items whose export action type is DELETE are hidden.
                if (systemTrapView.actionType() != null && (systemTrapView.actionType() == null || systemTrapView.actionType() == ExportActionType.DELETE)) {
                    filtered = false;
                } else {
                    filtered = true;
                }
            }
            if (filtered) {
                // OPEN means no job trap exists yet, INFESTED needs an infest value above 0, and
                // LAST uses the previous infestation. Statuses without a case keep the item
                // visible.
                switch (status) {
                    case ACTIONREQUIRED:
                        filtered = jobTrap != null && jobTrap.actionRequired();
                        break;

                    case OPEN:
                        filtered = jobTrap == null;
                        break;

                    case CAPTURED:
                        filtered = jobTrap != null;
                        break;

                    case INFESTED:
                        filtered = jobTrap != null && jobTrap.trapInfestValue() > 0;
                        break;

                    case ABNORMAL:
                        filtered = jobTrap != null && jobTrap.getTrapStatus() != null && jobTrap.getTrapStatus().isAbnormal();
                        break;

                    case LAST:
                        filtered = lastInfestTrapView != null && lastInfestTrapView.trapinfestvalue() > 0;
                        break;
                }
            }
            if (filtered) {
                // Compares the stored availability value; any other availability keeps the item
                // visible.
                switch (availability) {
                    case PERMANENT:
                        filtered = systemTrapView.availability() == TrapSchema.TrapAvailability.PERMANENT.value();
                        break;

                    case TEMPORARY:
                        filtered = systemTrapView.availability() == TrapSchema.TrapAvailability.TEMPORARY.value();
                        break;
                }
            }

            // -1 turns off the tenant filter; otherwise the tenant address of the system's room
            // must equal it.
            if (filtered && tenantAddressId != -1) {
                filtered = systemTrapView.getRoom().tenantAddressId() == tenantAddressId;
            }

            // -1 turns off the zone filter.
            if (filtered && zoneType != -1) {
                filtered = systemTrapView.zoneType() == zoneType;
            }

            // Case-insensitive substring search over trap number, system unique id, kind name,
            // type name and location path; for example "12" matches trap number 112. Any exception
            // during these lookups is printed and leaves the item visible.
            if (filtered && (searchSnipped != null && !searchSnipped.isEmpty())) {
                try {
                    int trapNumber = systemTrapView.number();
                    boolean foundNumber = String.valueOf(trapNumber).contains(searchSnipped);

                    // Systems without a trap id are searched with the text "0" as their system id.
                    // Those with one need a database lookup of the Trap on each call.
                    String systemId = "0";
                    if (systemTrapView.trapId() != null && systemTrapView.trapId() != 0) {
                        Trap trap = Trap.findById(systemTrapView.trapId());
                        // String.valueOf turns a null unique id into the text "null" instead of
                        // throwing.
                        String trapSystemId = String.valueOf(trap.systemUniqueId());
                        systemId = trapSystemId;
                    }
                    boolean foundSystem = systemId.toLowerCase().contains(searchSnipped.toLowerCase());

                    String kindName = String.valueOf(systemTrapView.getTrapKind().kindName());
                    boolean foundKindName = kindName.toLowerCase().contains(searchSnipped.toLowerCase());

                    String typeName = String.valueOf(systemTrapView.getTrapType().typeName());
                    boolean foundTypeName = typeName.toLowerCase().contains(searchSnipped.toLowerCase());

                    String location = String.valueOf(systemTrapView.getPathText(mMobileJobId, true, true));
                    boolean foundLocation = location.toLowerCase().contains(searchSnipped.toLowerCase());

                    filtered = foundNumber || foundSystem || foundKindName || foundTypeName || foundLocation;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            setHidden(!filtered);
        }
    }

    /**
     * Row views plus the data the swipe listener needs. TrapItem.bindViewHolder sets position,
     * trapView and jobTrap before each bind.
     */
    class ViewHolder extends FlexibleViewHolder {

        private final SwipeLayout mSwipeLayout;
        private final TextView mCountTextView;
        private final TextView mNameTextView;
        private final TextView mAvailTextView;
        private final TextView mPathTextView;
        private final TextView mTypeTextView;
        private final ImageView mActionRequiredImageView;
        private final CheckBox mSelectedCheckbox;
        int position;
        private SystemTrapView trapView;
        private MobileJobTrap jobTrap;
        int disabledColor;
        int disabledTextColor;

        ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            mSwipeLayout = (SwipeLayout) view.findViewById(R.id.sl_layout);
            mCountTextView = (TextView) view.findViewById(R.id.tv_trap_count);
            mNameTextView = (TextView) view.findViewById(R.id.tv_name);
            mAvailTextView = (TextView) view.findViewById(R.id.tv_avail);
            mPathTextView = (TextView) view.findViewById(R.id.tv_path);
            mTypeTextView = (TextView) view.findViewById(R.id.tv_type);
            mActionRequiredImageView = (ImageView) view.findViewById(R.id.iv_action_required);
            mSelectedCheckbox = (CheckBox) view.findViewById(R.id.cb_selected);

            // Resolved once per holder and passed to every setEnabled call for the swipe actions.
            disabledColor = ContextCompat.getColor(mSwipeLayout.getContext(), R.color.colorDisabled);
            disabledTextColor = ContextCompat.getColor(mSwipeLayout.getContext(), R.color.colorTextDisabled);


            // A checkbox tap goes through the same path as a long press on the row.
            mSelectedCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemLongClick(getPosition());
                }
            });

            // Only left-side actions respond. Index 0 clears the action-required flag, saves it
            // and opens the capture screen; index 1 reports a delete. bind enables action 0 only
            // when action is required and action 1 only when a job trap exists, and jobTrap is
            // dereferenced on both paths.
            mSwipeLayout.setOnSwipeItemClickListener(new SwipeLayout.OnSwipeItemClickListener() {
                @Override
                public void onSwipeItemClick(boolean left, int index) {
                    Context context = mSwipeLayout.getContext();
                    if (left) {
                        switch (index) {
                            case 0:
                                // Saved before the capture screen starts, so the cleared flag is
                                // already stored when that screen loads.
                                jobTrap.actionRequired(false);
                                jobTrap.save();

                                CaptureTrapActivity_.intent(context)
                                        .mTrapId(trapView.trapId())
                                        .mSystemUuid(trapView.uuid())
                                        .mMobileJobId(mMobileJobId)
                                        .mPlanMobileWorkerId(mPlanMobileWorkerId)
                                        .start();
                                break;

                            case 1:
                                mOnDeleteInterface.onDelete(position, jobTrap);
                                break;
                        }

                    }

                }
            });
        }

        /**
         * Without a trap kind, the badge colour stays 0 and a fixed placeholder replaces the kind
         * name.
         */
        void bind(boolean selected) {
            int color = 0;
            String kindName = "TrapKindNotFoundUpdateCoreData";
            TrapKind trapKind = trapView.getTrapKind();
            String trapNumber = String.valueOf(trapView.number());
            if (trapKind != null) {
                color = trapKind.colorRGBHex();
                kindName = trapKind.kindName();
            }

            // mutate gives this row's background its own drawable state, so the colour change does
            // not spread to other rows sharing that drawable.
            GradientDrawable bgShape = (GradientDrawable) mCountTextView.getBackground().mutate();
            bgShape.setColor(color);

            String tmpavail = mNameTextView.getContext().getResources().getString(R.string.Temporaer);

            // The text defaults to temporary, and only the PERMANENT availability value switches
            // it to permanent.
            if (trapView.availability() == TrapSchema.TrapAvailability.PERMANENT.value()) {
                tmpavail = mNameTextView.getContext().getResources().getString(R.string.Permanent);
            }
            mAvailTextView.setText("(" + tmpavail + ")");
            // The number and kind name are separated by two spaces; trap 12 of kind K shows "12
            // K".
            mNameTextView.setText(trapNumber + "  " + kindName);

            String roomPath = trapView.getPathText(mMobileJobId, true, true);
            mPathTextView.setText(roomPath);

            //set Typtext
            String trapTypName = "";

            if (trapView.getTrapType() != null) {
                trapTypName += trapView.getTrapType().typeName();
            }

            // Appends the short threshold label and limitValue in parentheses. Without a trap type
            // the text starts with that space.
            trapTypName +=  " ("+ mTypeTextView.getContext().getResources().getString(R.string
                    .SchwellwertKurz)+ " " + trapView.limitValue() +")";

            mTypeTextView.setText(trapTypName);

            if (jobTrap != null && jobTrap.actionRequired()) {
                mActionRequiredImageView.setVisibility(View.VISIBLE);
            } else {
                mActionRequiredImageView.setVisibility(View.GONE);
            }

            // Swipe action 0 is enabled only for action-required captures, and action 1 only when
            // a job trap exists.
            mSwipeLayout.setEnabled(true, 0, jobTrap != null && jobTrap.actionRequired(), disabledColor, disabledTextColor);
            mSwipeLayout.setEnabled(true, 1, jobTrap != null, disabledColor, disabledTextColor);

            // Outside action mode the checkbox is also unchecked, so a recycled row shows no stale
            // tick when the mode next opens.
            if (mActionMode != null) {
                mSelectedCheckbox.setVisibility(View.VISIBLE);
                mSelectedCheckbox.setChecked(selected);
            } else {
                mSelectedCheckbox.setVisibility(View.GONE);
                mSelectedCheckbox.setChecked(false);
            }
        }

    }

    interface AdapterRefreshInterface {
        void onRefresh();
    }

    class SystemRefreshTask extends AsyncTask<Void, Integer, Void> {

        private LinearLayout progressLayout;
        private ProgressBar progressBar;

        SystemRefreshTask(LinearLayout progressLayout, ProgressBar progressBar) {
            super();

            this.progressLayout = progressLayout;
            this.progressBar = progressBar;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public Void doInBackground(Void... params) {

            // Runs off the UI thread; the query depends on the type and kind lists prepared in the
            // constructor.
            List<SystemTrapView> items = SystemTrapView.getActiveSystemTrapViewsToObjectInTrapTypeAndTrapKinds(mMobileJobId, mPlanMobileJobId, mObjectId, -1, trapTypeIds, trapKinds, mobileTrapKinds);
            progressBar.setMax(items.size());
            // Replaces mCleanItems with a new list holding one header that collects every item.
            mCleanItems = new ArrayList<>();
            HeaderItem header = new HeaderItem();
            for (int i = 0; i < items.size(); i++) {
                SystemTrapView jobSystem = items.get(i);

                // Looked up by trap id and uuid; null means the system has not been captured in
                // this job.
                MobileJobTrap jobTrap = MobileJobTrap.getMobileJobTrapToTrapIdAndUuid(mMobileJobId, jobSystem.trapId(), jobSystem
                        .uuid());

                LastInfestTrapView lastInfestTrapView = null;

                // The last infestation is looked up only for systems with a non-zero trap id.
                if (jobSystem.trapId() != null && jobSystem.trapId() != 0) {
                    lastInfestTrapView = LastInfestTrapView.getLastInfestTrapViewByTrapId(jobSystem.objectId(), jobSystem.trapId());
                }

                TrapItem item = new TrapItem(header, jobSystem, jobTrap, lastInfestTrapView);

                header.addSubItem(item);

                // Every item starts visible; filters apply only on the next constrain call.
                item.setHidden(false);
                // Reports 1-based progress: after the first of 40 items the bar shows 1 of a
                // maximum of 40.
                publishProgress(i + 1);
            }

            mCleanItems.add(header);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            int progress = values[0];
            progressBar.setProgress(progress);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressLayout.setVisibility(View.GONE);
            // Runs on the UI thread after loading, hiding the progress layout before the new list
            // reaches the adapter and the refresh callback fires.
            updateDataSet(mCleanItems);
            notifyDataSetChanged();

            mRefreshInterface.onRefresh();
        }
    }

}
