/*
 * Shows the traps of the current job and object as a multi-select list, and hands the chosen
 * SystemTrapView rows to a TrapSelectionListener so an action can be copied onto them. The
 * constructor works out the kind and type id lists, and refresh() runs SystemRefreshTask to build
 * one hidden HeaderItem holding every TrapItem in priority order. When that task finishes, the
 * tree is stored in mCleanItems and shown, so constrain() only has an effect after a refresh has
 * completed. Long clicks and checkbox taps start a toolbar action mode; accepting it collects the
 * selected traps and calls onCopy.
 */
package com.dalratia.pestsoft.ui.copyaction;

import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.ActionType;
import com.dalratia.pestsoft.db.BuildingView;
import com.dalratia.pestsoft.db.MobileDetailView;
import com.dalratia.pestsoft.db.MobileJobAction;
import com.dalratia.pestsoft.db.MobileJobTrap;
import com.dalratia.pestsoft.db.MobileSystem;
import com.dalratia.pestsoft.db.PlanMobileDetailsSchema;
import com.dalratia.pestsoft.db.Product;
import com.dalratia.pestsoft.db.ReferenceType;
import com.dalratia.pestsoft.db.RoomView;
import com.dalratia.pestsoft.db.SectionView;
import com.dalratia.pestsoft.db.StatusType;
import com.dalratia.pestsoft.db.SystemTrapView;
import com.dalratia.pestsoft.db.TrapKind;
import com.dalratia.pestsoft.db.TrapSchema;
import com.dalratia.pestsoft.db.TrapType;
import com.dalratia.pestsoft.ui.ToolbarActionMode;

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

/**
 * The adapter is also its own action-mode callback and click listener, and the constructor
 * registers it with addListener(this). Selection state is kept twice: FlexibleAdapter's selected
 * positions, and each TrapItem's own selected flag, which drives its checkbox. The methods below
 * keep the two in step.
 */
class CopyListAdapter extends FlexibleAdapter<IFlexible>
        implements ActionMode.Callback, FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnItemLongClickListener {

    private final TrapSelectionListener mListener;
    private final int mPlanMobileJobId;
    private final String mMobileJobId;
    /**
     * The ignore id and uuid are only passed on to the trap query in SystemRefreshTask.
     */
    private final int mIgnoreTrapId;
    private final String mIgnoreTrapUuid;
    /**
     * The action being copied, looked up from actionId. ViewHolder.bind compares each trap's
     * existing actions against its product and action type.
     */
    private final MobileJobAction mAction;
    /**
     * The item tree built by the last finished refresh, and null before that. constrain() hands it
     * back to updateDataSet after changing the hidden flags.
     */
    private ArrayList<IFlexible> mCleanItems;
    private ActionMode mActionMode;
    private ToolbarActionMode mToolbar;
    private final int mObjectId;
    /**
     * Ids are kept as strings because they come from, and are passed back to, the string-based
     * detail and trap queries.
     */
    private List<String> trapKinds;
    private List<String> mobileTrapKinds;
    private List<String> mobileTrapTypes;
    private final AdapterRefreshInterface mRefreshInterface;

    CopyListAdapter(RecyclerView recyclerView, int objectId, int planMobileJobId, String mobileJobId,
                    int ignoreTrapId, String ignoreUuid, String actionId,
                    TrapSelectionListener listener, AdapterRefreshInterface refreshInterface) {
        // The adapter starts with no items; rows only appear once SystemRefreshTask has finished.
        super(null);
        mPlanMobileJobId = planMobileJobId;
        mMobileJobId = mobileJobId;
        mIgnoreTrapId = ignoreTrapId;
        mIgnoreTrapUuid = ignoreUuid;
        mAction = MobileJobAction.findById(actionId);
        // mRecyclerView is the field inherited from FlexibleAdapter. It must be set before
        // getActivity() is called at the end of the constructor, because getActivity() reads its
        // context.
        mRecyclerView = recyclerView;
        mRecyclerView.setAdapter(this);
        mListener = listener;
        mObjectId = objectId;
        mRefreshInterface = refreshInterface;

        // These are the trap kind ids that the plan lists as SYSTEMKIND details for this plan job.
        trapKinds = MobileDetailView.getMobileDetailIds(mPlanMobileJobId, PlanMobileDetailsSchema.EntityType.SYSTEMKIND);

        // Result of the MobileSystem query for this job and object, restricted by the plan kinds.
        // It is passed with trapKinds to the trap query.
        mobileTrapKinds = MobileSystem.getKindIdsToNewMobileSystemsToObject(mMobileJobId, mObjectId, trapKinds);

        // Builds the allowed trap types. Every kind keeps all of its types unless the plan names
        // types for that kind; in that case only the named types are kept. For example, kind K has
        // types 1, 2 and 3 and the plan lists type 2: the loop removes 1, 2 and 3, and addAll puts
        // 2 back.
        List<String> allTrapTypes = MobileDetailView.getMobileDetailIds(mPlanMobileJobId, PlanMobileDetailsSchema.EntityType.SYSTEMTYPE);
        List<TrapType> allTypes = TrapType.getAllTrapTypes();

        List<TrapType> planTrapTypes = new ArrayList<>();

        for (String id : allTrapTypes) {
            // Integer.valueOf throws NumberFormatException on a non-numeric id. An id with no
            // matching TrapType is skipped.
            TrapType tt = TrapType.findById(Integer.valueOf(id));

            if (tt != null) {
                planTrapTypes.add(tt);

                // The loop walks a copy, so that removing from allTypes inside it does not throw
                // ConcurrentModificationException.
                for (TrapType trapType : new ArrayList<>(allTypes)) {
                    if (trapType.trapKindId().equals(tt.trapKindId())) {
                        allTypes.remove(trapType);
                    }
                }
            }
        }

        allTypes.addAll(planTrapTypes);

        mobileTrapTypes = new ArrayList<>();

        // The final type ids are turned into strings for SystemTrapView.toObjectInTrapKind.
        for (TrapType trapType : allTypes) {
            mobileTrapTypes.add(String.valueOf(trapType.id()));
        }

        addListener(this);
        // The action-mode toolbar lives in the hosting activity's layout, not in the list row.
        mToolbar = (ToolbarActionMode) getActivity().findViewById(R.id.tb_actionmode);
    }

    /**
     * Filtering does not remove items. Each TrapItem sets its own hidden flag in filter(), and
     * updateDataSet(mCleanItems) then rebuilds the visible list from the full tree so that it
     * honours those flags.
     */
    void constrain(BuildingView building, SectionView section, RoomView room, int trapTypeId, boolean recorded, int tenantAddressId, TrapSchema.TrapAvailability availability) {
        long time = System.nanoTime();
        for (IHeader item : getHeaderItems()) {
            if (item instanceof HeaderItem && ((HeaderItem) item).hasSubItems()) {
                for (TrapItem subItem : ((HeaderItem) item).getSubItems()) {
                    subItem.filter(building, section, room, trapTypeId, recorded, tenantAddressId, availability);
                }
            }
        }

        updateDataSet(mCleanItems);
        Log.d("Performance: ", "Execution time for constrain : " + ((System.nanoTime() - time) / 1000000) + "ms ");
    }

    /**
     * Sets the same expanded flag on every trap and redraws everything. ViewHolder.bind reads the
     * flag to show or hide the detail area.
     */
    void toggleExpandAll(boolean expand) {
        for (IHeader item : getHeaderItems()) {
            if (item instanceof HeaderItem && ((HeaderItem) item).hasSubItems()) {
                for (TrapItem subItem : ((HeaderItem) item).getSubItems()) {
                    subItem.expand(expand);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Changes only the TrapItem checkbox flags, not the adapter's selected positions. The
     * select-all menu item pairs this call with selectAll().
     */
    void checkAll(boolean checked) {
        for (IHeader item : getHeaderItems()) {
            if (item instanceof HeaderItem && ((HeaderItem) item).hasSubItems()) {
                for (TrapItem subItem : ((HeaderItem) item).getSubItems()) {
                    subItem.check(checked);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Work runs on an AsyncTask. The list and mCleanItems are replaced only in onPostExecute.
     */
    void refresh(LinearLayout progressLayout, ProgressBar progressBar) {
        SystemRefreshTask systemRefreshTask = new SystemRefreshTask(progressLayout, progressBar);
        systemRefreshTask.execute();
    }

    @Override
    public boolean onItemClick(View view, int position) {
        // A plain tap only opens or closes the trap's details. Selection is reached through a long
        // click or the checkbox.
        IFlexible item = getItem(position);

        if (item instanceof TrapItem) {
            ((TrapItem) item).toggleExpand();
            notifyDataSetChanged();
        }

        return false;
    }

    @Override
    public void onItemLongClick(int position) {
        // Items that are not selectable, such as the hidden header, neither start the action mode
        // nor change selection.
        if (!getItem(position).isSelectable()) {
            return;
        }

        // The first long click starts the toolbar action mode. Later long clicks reuse it.
        if (mActionMode == null) {
            mActionMode = mToolbar.startActionMode(this);
        }

        IFlexible item = getItem(position);

        // The checkbox flag and the adapter selection are toggled together, so the checkbox shown
        // matches getSelectedPositions().
        if (item instanceof TrapItem) {
            ((TrapItem) item).toggleChecked();
        }

        updateSelection(position);
        notifyDataSetChanged();
    }

    /**
     * When the last item is deselected the mode is finished. That triggers onDestroyActionMode,
     * which clears everything and nulls mActionMode. Otherwise the title shows the count, for
     * example "3".
     */
    private void updateSelection(int position) {
        toggleSelection(position);
        int count = getSelectedItemCount();

        if (count == 0) {
            mActionMode.finish();
        } else {
            setSelectionTitle(count);
        }
    }

    @Override
    public void toggleSelection(int position) {
        super.toggleSelection(position);
    }

    private void setSelectionTitle(int selectedItemCount) {
        if (mActionMode != null) {
            mActionMode.setTitle(String.valueOf(selectedItemCount));
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.copy_job_list_select_menu, menu);
        // MODE_MULTI lets toggleSelection keep several positions selected while the mode is open.
        setMode(FlexibleAdapter.MODE_MULTI);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returns false because the menu is never changed after it has been inflated.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.job_action_accept:
                // count is the next free slot in systems. Only TrapItems are stored there.
                int count = 0;
                SystemTrapView[] systems = new SystemTrapView[getSelectedItemCount()];

                for (Integer selectedPosition : getSelectedPositions()) {
                    IFlexible selectedItem = getItem(selectedPosition);

                    if (selectedItem instanceof TrapItem) {
                        systems[count] = ((TrapItem) selectedItem).systemTrapView;
                        count++;
                    }
                }

                // The traps are collected before finishing the mode, because finishing it runs
                // onDestroyActionMode and clearSelection, which empty the selected positions.
                mActionMode.finish();
                clearSelection();
                mListener.onCopy(systems);
                return true;

            case R.id.job_action_select_all:
                // Checks every checkbox flag and then selects every position, so both selection
                // records agree.
                checkAll(true);
                selectAll();

                setSelectionTitle(getSelectedItemCount());
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Returns the adapter to MODE_IDLE and nulls the mode, so the next long click starts a new
        // action mode.
        clearSelection();
        setMode(FlexibleAdapter.MODE_IDLE);
        mActionMode = null;
    }

    @Override
    public void clearSelection() {
        // Unchecks the item flags as well as the adapter selection. Nulling mActionMode makes bind
        // hide the checkboxes on the redraw that follows.
        checkAll(false);
        super.clearSelection();
        mActionMode = null;
        notifyDataSetChanged();
    }

    /**
     * Finishes any open mode first, then clears selection, so the adapter ends idle whether or not
     * a mode was open.
     */
    public void resetSelection() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
        clearSelection();
    }

    /**
     * Returns true when the back press was used to close the selection mode, and false so the
     * caller can handle it normally.
     */
    boolean onBackPressed() {
        if (mActionMode != null) {
            mActionMode.finish();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The cast requires the RecyclerView's context to be an AppCompatActivity; any other context
     * throws ClassCastException.
     */
    private AppCompatActivity getActivity() {
        return (AppCompatActivity) mRecyclerView.getContext();
    }

    /**
     * Queries the traps and sorts them into priority groups off the UI thread. The groups are
     * built into a private cleanItems list, which becomes the adapter's data only in
     * onPostExecute.
     */
    class SystemRefreshTask extends AsyncTask<Void, Integer, Void> {

        private ProgressBar progressBar;
        private LinearLayout progressLayout;
        private ArrayList<IFlexible> cleanItems;

        SystemRefreshTask(LinearLayout layout, ProgressBar progressBar) {
            this.progressBar = progressBar;
            progressLayout = layout;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public Void doInBackground(Void... params) {
            // The progress maximum starts at twice the trap count, and is reset after the first
            // pass once the number of status records is known.
            List<SystemTrapView> traps = SystemTrapView.toObjectInTrapKind(mMobileJobId, mObjectId, mIgnoreTrapId, mIgnoreTrapUuid, mobileTrapTypes, trapKinds, mobileTrapKinds);
            progressBar.setMax(traps.size() * 2);

            int progress = 0;

            // These are the job's actions on traps that getMobileJobActionConsideringOpenActions
            // returns. They are used to find traps that already have actions.
            List<MobileJobAction> actions = MobileJobAction.getMobileJobActionConsideringOpenActions(mMobileJobId, ReferenceType.TRAP, 0);
            List<SystemTrapView> usedTraps1 = new ArrayList<>();
            List<TrapItem> trapItems1 = new ArrayList<>();
            List<HeaderItem> headerItems = new ArrayList<>();

            HeaderItem headerItem = new HeaderItem();

            for (SystemTrapView trap : traps) {
                for (MobileJobAction action : actions) {
                    // A trap matches an action by a non-zero trap id. Only when that fails are the
                    // uuids compared, ignoring case. The contains check keeps one item per trap
                    // when several actions point at it.
                    if (action.refKey() != null && action.refKey() != 0 && action.refKey().equals(trap.trapId())) {
                        if (!usedTraps1.contains(trap)) {
                            usedTraps1.add(trap);

                            TrapItem trapItem = new TrapItem(headerItem, trap, true);
                            trapItems1.add(trapItem);
                        }
                    } else if (action.refUuid() != null && action.refUuid().toUpperCase().equals(trap.uuid().toUpperCase())) {
                        if (!usedTraps1.contains(trap)) {
                            usedTraps1.add(trap);

                            TrapItem trapItem = new TrapItem(headerItem, trap, true);
                            trapItems1.add(trapItem);
                        }
                    }
                }

                publishProgress(progress);
                progress++;
            }

            // Traps placed in the first group are taken out of the remaining list, so they cannot
            // appear again further down.
            traps.removeAll(usedTraps1);

            // These are the job's trap records whose status is one of the abnormal status types.
            List<String> abnormalTypes = StatusType.getIdsOfAbnormalStatusTypes();
            List<MobileJobTrap> statusTraps = MobileJobTrap.getMobileJobTrapsToStatuses(mMobileJobId, abnormalTypes);
            progressBar.setMax(progress + statusTraps.size());

            List<SystemTrapView> usedTraps2 = new ArrayList<>();
            List<TrapItem> trapItems2 = new ArrayList<>();
            List<SystemTrapView> usedTraps3 = new ArrayList<>();
            List<TrapItem> trapItems3 = new ArrayList<>();

            // Each abnormal record is matched against two lists. Traps already in the action group
            // go to group 2, and the remaining traps go to group 3. Here the uuid comparison is
            // exact, unlike the action match above.
            for (MobileJobTrap trap : statusTraps) {
                for (SystemTrapView systemTrap : usedTraps1) {
                    if (trap.trapId() != null && trap.trapId() != 0 && trap.trapId().equals(systemTrap.trapId())) {
                        if (!usedTraps2.contains(systemTrap)) {
                            usedTraps2.add(systemTrap);

                            TrapItem trapItem = new TrapItem(headerItem, systemTrap, true);
                            trapItems2.add(trapItem);
                        }
                    } else if (trap.uuidSystem() != null && trap.uuidSystem().equals(systemTrap.uuid())) {
                        if (!usedTraps2.contains(systemTrap)) {
                            usedTraps2.add(systemTrap);

                            TrapItem trapItem = new TrapItem(headerItem, systemTrap, true);
                            trapItems2.add(trapItem);
                        }
                    }
                }

                for (SystemTrapView systemTrap : traps) {
                    if (trap.trapId() != null && trap.trapId() != 0 && trap.trapId().equals(systemTrap.trapId())) {
                        if (!usedTraps3.contains(systemTrap)) {
                            usedTraps3.add(systemTrap);

                            TrapItem trapItem = new TrapItem(headerItem, systemTrap, true);
                            trapItems3.add(trapItem);
                        }
                    } else if (trap.uuidSystem() != null && trap.uuidSystem().equals(systemTrap.uuid())) {
                        if (!usedTraps3.contains(systemTrap)) {
                            usedTraps3.add(systemTrap);

                            TrapItem trapItem = new TrapItem(headerItem, systemTrap, true);
                            trapItems3.add(trapItem);
                        }
                    }
                }

                publishProgress(progress);
                progress++;
            }

            // Traps with both an open action and an abnormal status are moved out of group 1, so
            // each appears once, in group 2. trapItems1.removeAll relies on TrapItem.equals
            // comparing the wrapped SystemTrapView.
            usedTraps1.removeAll(usedTraps2);
            trapItems1.removeAll(trapItems2);
            traps.removeAll(usedTraps3);

            // Orders by kind name, ignoring case, then by trap number. If either side has no kind
            // or kind name, the two compare as equal; Collections.sort is stable, so they keep
            // their query order.
            Comparator<TrapItem> GtKComparator = new Comparator<TrapItem>() {
                public int compare(TrapItem a, TrapItem b) {
                    int result = 0;

                    if (a.systemTrapView != null && a.systemTrapView.getTrapKind() != null && a.systemTrapView.getTrapKind().kindName() != null && b.systemTrapView != null && b.systemTrapView.getTrapKind() != null && b.systemTrapView.getTrapKind().kindName() != null) {
                        result = a.systemTrapView.getTrapKind().kindName().compareToIgnoreCase(b.systemTrapView.getTrapKind().kindName());
                        if (result == 0) {
                            result = a.systemTrapView.number().compareTo(b.systemTrapView.number());
                        }
                    }

                    return result;
                }
            };

            Collections.sort(trapItems1, GtKComparator);
            Collections.sort(trapItems2, GtKComparator);
            Collections.sort(trapItems3, GtKComparator);

            Comparator<SystemTrapView> GtKComparator2 = new Comparator<SystemTrapView>() {
                public int compare(SystemTrapView a, SystemTrapView b) {
                    int result = 0;

                    if (a.getTrapKind() != null && a.getTrapKind().kindName() != null && b.getTrapKind() != null && b.getTrapKind().kindName() != null) {
                        result = a.getTrapKind().kindName().compareToIgnoreCase(b.getTrapKind().kindName());
                        if (result == 0) {
                            result = a.number().compareTo(b.number());
                        }
                    }

                    return result;
                }
            };

            Collections.sort(traps, GtKComparator2);

            List<TrapItem> items = new ArrayList<>();
            cleanItems = new ArrayList<>();

            // Traps with open actions come first, then traps with an abnormal status, then all others
            items.addAll(trapItems1);
            // Group 2 holds traps that have both an action and an abnormal status, and group 3
            // holds abnormal traps without an action.
            items.addAll(trapItems2);
            items.addAll(trapItems3);

            // Only traps in the last group have their recorded flag checked against the job's trap
            // records. Items in the three earlier groups are always created as recorded.
            for (SystemTrapView view: traps) {
                boolean isRecorded = MobileJobTrap.getMobileJobTrapsToTrapId(mMobileJobId, view.trapId(), view.uuid()) != null;

                TrapItem trapItem = new TrapItem(headerItem, view, isRecorded);
                items.add(trapItem);
            }

            // All items go under one HeaderItem. Because it is hidden and has an empty layout, the
            // list appears flat, and cleanItems ends up holding just this one header.
            headerItem.addSubItems(0, items);
            headerItems.add(headerItem);

            cleanItems.addAll(headerItems);

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // Runs on the UI thread with the counter value passed to publishProgress.
            int progress = values[0];
            progressBar.setProgress(progress);
        }

        @Override
        protected void onPostExecute(Void o) {
            super.onPostExecute(o);

            progressLayout.setVisibility(View.GONE);
            progressBar.setProgress(0);
            // Swaps in the new tree before updateDataSet, so that later constrain() calls filter
            // the same items that are on screen.
            mCleanItems = cleanItems;
            updateDataSet(mCleanItems);
            notifyDataSetChanged();

            // The caller is notified only after the new data has been set.
            mRefreshInterface.onRefresh();
        }
    }

    interface TrapSelectionListener {
        /**
         * Receives the array built in onActionItemClicked, one entry per selected position.
         */
        void onCopy(SystemTrapView... systemTrapView);
    }

    interface AdapterRefreshInterface {
        void onRefresh();
    }

    /**
     * Holder for one trap row. The position field is written in TrapItem.bindViewHolder, so the
     * checkbox listener knows which row it belongs to.
     */
    class ViewHolder extends FlexibleViewHolder {

        private final TextView mCountTextView;
        private final TextView mNameTextView;
        private final TextView mAvailTextView;
        private final TextView mPathTextView;
        private final TextView mTypeTextView;
        private final TextView mStatusText;
        private final TextView mSameActionExistsTextView;
        private final TextView mActionExistsTextView;
        private final TextView mProductExistsTextView;
        private final TextView mExistingMeassuresTextView;
        private final LinearLayout mMoreLinearLayout;
        private final ImageView mAbnormalImageView;
        private final ImageView mExistingImageView;
        private final View mArrowImageView;
        private final CheckBox mCheckBox;
        private int position;

        ViewHolder(View view, final FlexibleAdapter adapter) {
            super(view, adapter);

            mCountTextView = (TextView) view.findViewById(R.id.tv_trap_count);
            mNameTextView = (TextView) view.findViewById(R.id.tv_name);
            mAvailTextView = (TextView) view.findViewById(R.id.tv_avail);
            mPathTextView = (TextView) view.findViewById(R.id.tv_path);
            mTypeTextView = (TextView) view.findViewById(R.id.tv_type);
            mStatusText = (TextView) view.findViewById(R.id.tv_status);
            mSameActionExistsTextView = (TextView) view.findViewById(R.id.tv_already_existing_same);
            mActionExistsTextView = (TextView) view.findViewById(R.id.tv_already_existing);
            mProductExistsTextView = (TextView) view.findViewById(R.id.tv_already_existing_product);
            mExistingMeassuresTextView = (TextView) view.findViewById(R.id.tv_existing_meassures);
            mMoreLinearLayout = (LinearLayout) view.findViewById(R.id.ll_more);
            mExistingImageView = (ImageView) view.findViewById(R.id.iv_existing);
            mAbnormalImageView = (ImageView) view.findViewById(R.id.iv_abnormal);
            mArrowImageView = view.findViewById(R.id.iv_arrow);
            mCheckBox = (CheckBox) view.findViewById(R.id.cb_selected);

            // A checkbox tap follows the same path as a long click, so it toggles both the item
            // flag and the adapter selection and may start the action mode.
            mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemLongClick(position);
                }
            });
        }

        void bind(SystemTrapView systemTrapView, boolean expand, boolean selected) {
            TrapKind kind = systemTrapView.getTrapKind();
            // Without a kind, the colour is 0, which as an ARGB int is fully transparent.
            int color = kind != null ? kind.colorRGBHex() : 0;

            // mutate() gives this row its own drawable state, so setting the colour does not
            // recolour other rows that share the background.
            GradientDrawable countDrawable = (GradientDrawable) mCountTextView.getBackground().mutate();
            countDrawable.setColor(color);

            mNameTextView.setText(systemTrapView.getName());

            String temporaryString = mAvailTextView.getContext().getResources().getString(R.string.Temporaer);
            // Shows "temporary" unless the availability equals PERMANENT's value.
            String avail = temporaryString;

            if (systemTrapView.availability() == TrapSchema.TrapAvailability.PERMANENT.value()) {
                avail = mAvailTextView.getContext().getResources().getString(R.string.Permanent);
            }

            mAvailTextView.setText("(" + avail + ")");

            String path = systemTrapView.getPathText(mMobileJobId, true, true);
            mPathTextView.setText(path);

            // Builds the type name, or nothing if there is no type, followed by the short
            // threshold label and limitValue in parentheses.
            String trapTypeText = "";

            if (systemTrapView.getTrapType() != null) {
                TrapType trapType = systemTrapView.getTrapType();
                trapTypeText += trapType.typeName();
            }

            trapTypeText += " (" +
                    getActivity().getResources().getString(R.string.SchwellwertKurz) + " " +
                    systemTrapView.limitValue() + ")";

            mTypeTextView.setText(trapTypeText);

            // A trap counts as abnormal only if a record exists for it in this job and that
            // record's status reports isAbnormal. The status text then takes that status's colour.
            MobileJobTrap recordedTrap = MobileJobTrap.getMobileJobTrapToTrapIdAndUuid(mMobileJobId, systemTrapView.trapId(), systemTrapView.uuid());
            boolean abnormal = false;
            StatusType statusType = null;

            if (recordedTrap != null) {
                statusType = recordedTrap.getTrapStatus();

                abnormal = statusType != null && statusType.isAbnormal();
            }

            if (abnormal) {
                String statusString = getActivity().getResources().getString(R.string.Status) + " ";
                statusString += statusType.typeName();
                mStatusText.setText(statusString);
                int statusColor = statusType.colorRGBHex();
                mStatusText.setTextColor(statusColor);
                mStatusText.setVisibility(View.VISIBLE);

                mAbnormalImageView.setVisibility(View.VISIBLE);
                mAbnormalImageView.setImageResource(R.drawable.ic_error_purple_24dp);
            } else {
                mStatusText.setVisibility(View.GONE);
                mAbnormalImageView.setVisibility(View.GONE);
            }

            // Lists the trap's existing actions and compares each one with mAction, to warn about
            // duplicates.
            List<MobileJobAction> actions = MobileJobAction.getMobileJobActionByRefKeyByOpenActionId(mMobileJobId, systemTrapView.trapId(), systemTrapView.uuid(), 0);
            boolean productExists = false;
            boolean sameActionExists = false;
            boolean actionExists = false;

            if (actions == null || actions.isEmpty()) {
                mSameActionExistsTextView.setVisibility(View.GONE);
                mActionExistsTextView.setVisibility(View.GONE);
                mProductExistsTextView.setVisibility(View.GONE);
                mExistingMeassuresTextView.setVisibility(View.GONE);

                // The existing icon stays as it was when the trap is abnormal.
                if (!abnormal) {
                    mExistingImageView.setVisibility(View.GONE);
                }
            } else {
                // Builds a multi-line text with one line per action: type name, responsible party,
                // state, then product and unit, and quantity when it is above 0. The responsible
                // label gets no suffix when the type is neither a customer nor a pest-control
                // action.
                String measuresText = getActivity().getResources().getString(R.string.MassNahmen) + ": ";

                for (MobileJobAction action : actions) {
                    measuresText += "\n";
                    ActionType type = action.getActionType();
                    String typeName = "";
                    String responsibleText = ", " +
                            getActivity().getResources().getString(R.string.Zustaendig) + " ";

                    if (type != null) {
                        typeName = action.getTypeName();

                        if (type.isCustomerAction()) {
                            responsibleText += getActivity().getResources().getString(R.string.KundeKurz);
                        } else if (type.isPestControlAction()) {
                            responsibleText += getActivity().getResources().getString(R.string.SchaedlingsBekaempferKurz);
                        }
                    }

                    String statusString = ", " + getActivity().getResources().getString(R.string.Status) + " ";
                    statusString += action.actionStateId().getName(getActivity().getResources());

                    String productText = "";
                    Product product = action.getProduct();

                    if (product != null) {
                        productText = ", " + getActivity().getResources().getString(R.string.Produkt) + " " + product.productName() +
                                " (" + action.getProductUnit() + ")";
                    }

                    String quantityText = "";

                    if (action.actionQuantityToShow() > 0) {
                        quantityText = ", " + getActivity().getResources().getString(R.string.MengeWert) + " " + action.actionQuantityToShow();
                    }

                    measuresText += typeName + responsibleText + statusString + productText + quantityText;

                    // A product match needs a non-zero product id equal to mAction's product. Each
                    // action sets exactly one of the two type flags.
                    if (!action.productId().equals(0) && action.productId().equals(mAction.productId())) {
                        productExists = true;
                    }

                    if (action.actionTypeId().equals(mAction.actionTypeId())) {
                        sameActionExists = true;
                    } else {
                        actionExists = true;
                    }
                }

                // The icon is set in order, and the later branches can override it. If the product
                // matches but only other action types exist, the product text shows and the icon
                // ends up orange; the same action type wins with red.
                if (productExists) {
                    mProductExistsTextView.setVisibility(View.VISIBLE);
                    mExistingImageView.setVisibility(View.VISIBLE);
                    mExistingImageView.setImageResource(R.drawable.ic_error_red_24dp);
                }

                if (sameActionExists) {
                    mSameActionExistsTextView.setVisibility(View.VISIBLE);
                    mActionExistsTextView.setVisibility(View.GONE);
                    mExistingImageView.setVisibility(View.VISIBLE);
                    mExistingImageView.setImageResource(R.drawable.ic_error_red_24dp);
                } else if (actionExists) {
                    mSameActionExistsTextView.setVisibility(View.GONE);
                    mActionExistsTextView.setVisibility(View.VISIBLE);
                    mExistingImageView.setVisibility(View.VISIBLE);
                    mExistingImageView.setImageResource(R.drawable.ic_error_orange_24dp);
                } else {
                    mSameActionExistsTextView.setVisibility(View.GONE);
                    mActionExistsTextView.setVisibility(View.GONE);
                    if (!abnormal) {
                        mExistingImageView.setVisibility(View.GONE);
                    }
                }

                mExistingMeassuresTextView.setText(measuresText);
                mExistingMeassuresTextView.setVisibility(View.VISIBLE);
            }

            if (expand) {
                mMoreLinearLayout.setVisibility(View.VISIBLE);
                mArrowImageView.setBackgroundResource(R.drawable.ic_keyboard_arrow_up_black_24px);
            } else {
                mMoreLinearLayout.setVisibility(View.GONE);
                mArrowImageView.setBackgroundResource(R.drawable.ic_keyboard_arrow_down_black_24px);
            }

            // Checkboxes only show while a selection action mode is active. Outside it they are
            // also unchecked.
            if (mActionMode != null) {
                mCheckBox.setVisibility(View.VISIBLE);
                mCheckBox.setChecked(selected);
            } else {
                mCheckBox.setVisibility(View.GONE);
                mCheckBox.setChecked(false);
            }
        }
    }

    /**
     * Wraps one SystemTrapView together with its UI flags. The selected and expanded flags live on
     * the item rather than the holder, so they survive recycling and full redraws.
     */
    class TrapItem extends AbstractSectionableItem<ViewHolder, HeaderItem> {

        private final boolean mIsRecorded;
        private final SystemTrapView systemTrapView;
        private boolean selected;
        private boolean expanded;

        TrapItem(HeaderItem header, SystemTrapView trap, boolean isRecorded) {
            super(header);

            systemTrapView = trap;
            mIsRecorded = isRecorded;
            expanded = false;
            selected = false;
        }

        @Override
        public boolean equals(Object o) {
            // Two items are equal when both wrap an equal, non-null SystemTrapView. removeAll in
            // the refresh task depends on this.
            if (o instanceof TrapItem) {
                TrapItem inItem = (TrapItem) o;

                return inItem.systemTrapView != null && systemTrapView != null &&
                        inItem.systemTrapView.equals(systemTrapView);

            }
            return false;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.copy_list_item_foreground;
        }

        @Override
        public ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            return new ViewHolder(view, adapter);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, final ViewHolder holder, final int position, List payloads) {
            long time = System.nanoTime();
            // Stores the adapter position for the checkbox listener before drawing the row.
            holder.position = position;
            holder.bind(systemTrapView, expanded, selected);
            Log.d("Performance: ", "Execution time for bindViewHolder : " + ((System.nanoTime() - time) / 1000000) + "ms ");
        }

        void check(boolean select) {
            selected = select;
        }

        void toggleChecked() {
            selected = !selected;
        }

        void expand(boolean expand) {
            expanded = expand;
        }

        void toggleExpand() {
            expanded = !expanded;
        }

        /**
         * Starts from the location check. Each later filter uses hide = !(!hide && cond), so an
         * item once hidden stays hidden, and a visible item becomes hidden when cond fails.
         */
        public void filter(BuildingView building, SectionView section, RoomView room, int trapTypeId, boolean recorded, int tenantAddressId, TrapSchema.TrapAvailability availability) {
            boolean hide = false;

            // Section and room are only checked when a building is selected
            if (building != null && (building == null || (building.buildingUuid() != null && (building.buildingUuid() == null || !building.buildingUuid().equals("-1")))) &&
                    ((building.buildingId() == null || systemTrapView.buildingId() == null || building.buildingId() == 0 || systemTrapView.buildingId() == 0 ||
                            !building.buildingId().equals(systemTrapView.buildingId())) && !building.buildingUuid().toUpperCase().equals(systemTrapView.uuidBuilding().toUpperCase()) ||
                            section != null && (section == null || (section.sectionUuid() != null && (section.sectionUuid() == null || !section.sectionUuid().equals("-1")))) &&
                                    ((section.sectionId() == null || systemTrapView.sectionId() == null || section.sectionId() == 0 || systemTrapView.sectionId() == 0 ||
                                            !section.sectionId().equals(systemTrapView.sectionId())) && !section.sectionUuid().toUpperCase().equals(systemTrapView.uuidSection().toUpperCase()) ||
                                            room != null && (room == null || (room.roomUuid() != null && (room.roomUuid() == null || !room.roomUuid().equals("-1")))) &&
                                                    (room.roomId() == null || systemTrapView.roomId() == null || room.roomId() == 0 || systemTrapView.roomId() == 0 ||
                                                            !room.roomId().equals(systemTrapView.roomId())) && !room.roomUuid().toUpperCase().equals(systemTrapView.uuidRoom().toUpperCase())))) {
                // This runs when a building is selected (non-null, uuid not "-1") and the trap is
                // outside it. Otherwise the same test is applied to a selected section, and then
                // to a selected room. A place matches when both ids are non-null, non-zero and
                // equal, or when the uuids are equal ignoring case.
                hide = true;
            }

            // A trapTypeId of -1 means no type filter; tenantAddressId uses -1 the same way.
            if (trapTypeId != -1) {
                hide = !(!hide && systemTrapView.trapTypeId() == trapTypeId);
            }

            // When recorded is true, only items marked as recorded stay visible.
            if (recorded) {
                hide = !(!hide && mIsRecorded);
            }

            if (tenantAddressId != -1) {
                hide = !(!hide && systemTrapView.tenantAddressId() == tenantAddressId);
            }

            if (!hide) {
                // Only PERMANENT and TEMPORARY restrict the list. Any other availability value
                // leaves hide unchanged.
                switch (availability) {
                    case PERMANENT:
                        hide = !(!hide && systemTrapView.availability() == TrapSchema.TrapAvailability.PERMANENT.value());
                        break;
                    case TEMPORARY:
                        hide = !(!hide && systemTrapView.availability() == TrapSchema.TrapAvailability.TEMPORARY.value());
                        break;
                }
            }

            // The hidden flag takes effect when constrain() calls updateDataSet.
            setHidden(hide);
        }
    }

    /**
     * The single container for all trap rows. It hides itself and uses an empty layout, so only
     * its sub-items are seen.
     */
    class HeaderItem extends AbstractExpandableHeaderItem<ExpandableViewHolder, TrapItem> {

        HeaderItem() {
            super();
            setHidden(true);
        }

        @Override
        public boolean equals(Object o) {
            // Never equal to anything, not even itself.
            return false;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.empty_list_header;
        }

        @Override
        public ExpandableViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            // ViewHolder here is HeaderItem's nested holder, not the trap row holder of the outer
            // class.
            return new ViewHolder(view, adapter);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, ExpandableViewHolder holder, int position, List payloads) {

        }

        class ViewHolder extends ExpandableViewHolder {

            ViewHolder(View view, final FlexibleAdapter adapter) {
                super(view, adapter);
            }
        }
    }
}
