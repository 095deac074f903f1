/*
 * Shows, for one plan mobile job, a checkable two-level list of trap kinds and their trap types
 * plus an "all planned" switch, and stores every check as MobileDetails rows of entity type
 * SYSTEMKIND or SYSTEMTYPE. init loads the job after views are bound and builds FilterListAdapter,
 * whose constructor derives each item's checked and enabled state from existing MobileDetailView
 * rows. The item callbacks onSystemKindFiltered and onSystemTypeFiltered and the switch handler's
 * checkAll write or remove rows. They then recount checked types to keep the switch in step. When
 * the job's state is 7 or useAllSystem is set, checked items are disabled so they cannot be
 * unchecked, and user edits are reported to the hosting PreparationActivity through
 * setManualChanges.
 */
package com.dalratia.pestsoft.ui;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.MobileDetailView;
import com.dalratia.pestsoft.db.MobileDetails;
import com.dalratia.pestsoft.db.PlanMobileDetailsSchema;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.ServiceTypeAdd;
import com.dalratia.pestsoft.db.TrapKind;
import com.dalratia.pestsoft.db.TrapType;
import com.dalratia.pestsoft.ui.filter.ExpandableFilterSystemKindItem;
import com.dalratia.pestsoft.ui.filter.FilterSystemTypeItem;
import com.dalratia.pestsoft.ui.filter.SystemFilterListener;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_prep_system)
public class PrepSystemFragment extends Fragment {

    @ViewById(R.id.tv_remark_customer)
    TextView mCustomerRemarkTextView;

    @ViewById(R.id.sw_all_planned)
    Switch mAllPlannedSwitch;

    @ViewById(R.id.rv_trap_kind)
    RecyclerView mTrapKindRecyclerView;

    @ViewById(R.id.tv_no_traps)
    TextView mNoTrapsTextView;

    @ViewById(R.id.ll_switch)
    LinearLayout mSwitchLinearLayout;

    /**
     * Null when no job exists for mPlanMobileJobId; init then sets up nothing, leaving mAdapter
     * null.
     */
    PlanMobileJob mPlanMobileJob;

    /**
     * Supplied through the builder in newInstance and available before init runs.
     */
    @FragmentArg
    int mPlanMobileJobId;

    /**
     * True when the job's planned service type add is enabled; checked items are then locked and
     * init forces the switch on.
     */
    private boolean useAllSystem = false;

    /**
     * Also used by the switch handler, so it must exist before the switch listener can fire.
     */
    private FilterListAdapter mAdapter;

    public static PrepSystemFragment newInstance(int planMobileJobId) {
        return PrepSystemFragment_.builder()
                .mPlanMobileJobId(planMobileJobId).build();
    }

    @AfterViews
    void init() {
        // Runs after the @ViewById fields are bound, so all view fields are usable here.
        mPlanMobileJob = PlanMobileJob.findById(mPlanMobileJobId);

        if (mPlanMobileJob != null) {

            useAllSystem = ServiceTypeAdd.getServiceTypeAddEnabled(mPlanMobileJob.serviceTypeAddPlannedId());

            mAdapter = new FilterListAdapter(mPlanMobileJob);
            mTrapKindRecyclerView.setAdapter(mAdapter);
            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            mTrapKindRecyclerView.setLayoutManager(llm);
            mTrapKindRecyclerView.setHasFixedSize(true);

            // Zero when the object has no trap kinds, which hides the switch row and shows the
            // no-traps text instead.
            int cnt = mAdapter.getItemCount();

            boolean currAllChecked = false;

            if (cnt == 0) {
                mSwitchLinearLayout.setVisibility(View.GONE);
                mNoTrapsTextView.setVisibility(View.VISIBLE);
            } else {
                mSwitchLinearLayout.setVisibility(View.VISIBLE);
                mNoTrapsTextView.setVisibility(View.GONE);
            }

            mCustomerRemarkTextView.setText(mPlanMobileJob.getInstruction());

            // Without the use-all setting the switch only mirrors the data: it is on when every
            // type of every kind is checked. Example: kinds with 3 and 2 types and 5 checked turn
            // it on, 4 leave it off; with no types at all 0 equals 0 and it is on.
            if (!useAllSystem) {

                int totalTypesCount = 0;
                int totalCheckedCnt = 0;
                List<ExpandableFilterSystemKindItem> items = mAdapter.getCurrentItems();
                for (ExpandableFilterSystemKindItem item : items) {
                    totalTypesCount += item.getSubItems().size();
                    List<FilterSystemTypeItem> typeItems = item.getSubItems();
                    for (FilterSystemTypeItem itemType : typeItems) {
                        if (itemType.isChecked()) {
                            totalCheckedCnt++;
                        }
                    }
                }

                if (totalCheckedCnt == totalTypesCount) {
                    currAllChecked = true;
                }

                // The listener is detached while the initial state is set, so this does not run
                // checkAll and write rows.
                mAllPlannedSwitch.setOnCheckedChangeListener(null);
                mAllPlannedSwitch.setChecked(currAllChecked);

                // In state 7 a fully checked switch is disabled so it cannot be switched off
                // again.
                if (mPlanMobileJob.getState() == 7)
                    mAllPlannedSwitch.setEnabled(!currAllChecked);

                mAllPlannedSwitch.setOnCheckedChangeListener(mOnChangeAllPlanned);
            } else {
                mAllPlannedSwitch.setOnCheckedChangeListener(mOnChangeAllPlanned);
                mAllPlannedSwitch.setChecked(useAllSystem);
                // The handler has just reported manual changes; this resets the flag because the
                // change was made automatically.
                setManualChanges(false);
                // The listener stays detached afterwards, so later changes of the switch no longer
                // write rows.
                mAllPlannedSwitch.setOnCheckedChangeListener(null);
            }
        }
    }

    /**
     * Any exception, such as a host that is not a PreparationActivity or no activity at all, is
     * only logged.
     */
    private void setManualChanges(boolean manualChanges) {
        try {
            ((PreparationActivity) getActivity()).setManualChanges(manualChanges);
        } catch (Exception e) {
            Log.e("PrepSystemFragment", "setManualChanges failed: " + e);
        }
    }

    /**
     * Marks manual changes, checks or unchecks everything through the adapter, then disables the
     * switch in state 7 or use-all mode.
     */
    CompoundButton.OnCheckedChangeListener mOnChangeAllPlanned = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            setManualChanges(true);
            mAdapter.checkAll(b);

            if (mPlanMobileJob.getState() == 7 || useAllSystem)
                mAllPlannedSwitch.setEnabled(false);

        }
    };

    /**
     * One expandable item per trap kind with a sub-item per trap type; mItems is the list given to
     * updateDataSet and the list every callback walks.
     */
    class FilterListAdapter extends FlexibleAdapter<ExpandableFilterSystemKindItem> implements SystemFilterListener {

        private List<ExpandableFilterSystemKindItem> mItems = new ArrayList<>();
        private PlanMobileJob mPlanMobileJob;

        public FilterListAdapter(PlanMobileJob planMobileJob) {
            // Starts empty; the built list is handed over through updateDataSet at the end of the
            // constructor.
            super(null);
            mPlanMobileJob = planMobileJob;

            addListener(this);

            // Shared counter across both levels so ids stay unique: first kind 1, its two types 2
            // and 3, next kind 4.
            int itemId = 0;

            List<TrapKind> trapKinds = TrapKind.getTrapKindsForObject(mPlanMobileJob.objectId());

            for (TrapKind kind : trapKinds) {

                // The kind's own stored row, if any, and the rows stored for any of the kind's
                // types.
                MobileDetailView plannedKind = MobileDetailView.getMobileDetails(planMobileJob.id(),
                        PlanMobileDetailsSchema.EntityType.SYSTEMKIND, kind.id());

                List<MobileDetailView> plannedType = MobileDetailView.getMobileDetails(planMobileJob.id(),
                        PlanMobileDetailsSchema.EntityType.SYSTEMTYPE, TrapType.getAllTypIdsToTrapKind(kind.id()));

                boolean isEnabled = true;

                boolean isChecked = false;

                boolean isExisting = false;

                // A kind counts as stored and checked when its own row or any type row exists; it
                // stays enabled unless its own row is planned.
                if (plannedKind != null || !plannedType.isEmpty()) {

                    if (plannedKind != null) {

                        isEnabled = plannedKind.isPlanned() ? false : true;

                    }

                    isChecked = true;

                    isExisting = true;

                }

                ExpandableFilterSystemKindItem item = new ExpandableFilterSystemKindItem(++itemId,
                        kind, this);
                item.setExpansionLevel(0);
                item.setViewEnabled(isEnabled);


                if (isChecked) {
                    // Checked kinds are locked in state 7 or use-all mode.
                    if (mPlanMobileJob.getState() == 7 || useAllSystem) {
                        item.setViewEnabled(false);
                    }

                }
                item.setChecked(isChecked);

                List<TrapType> trapTypes = TrapType.getAllTypesToTrapKind(kind.id());

                for (TrapType type : trapTypes) {

                    FilterSystemTypeItem innerItem = new FilterSystemTypeItem(++itemId, type, this);

                    innerItem.setEnabled(true);

                    boolean typeChecked = false;

                    // Three cases: the kind was stored without type rows, so every type is
                    // checked; type rows exist, so only types with their own row are checked,
                    // disabled if that row is planned; nothing stored leaves the type unchecked.
                    if (plannedType.isEmpty() && isExisting) {

                        // kind is stored without single types, so every type counts as checked
                        if (!isEnabled) {
                            innerItem.setEnabled(false);
                        }
                        typeChecked = true;

                    } else if (!plannedType.isEmpty()) {

                        // Queried per type because plannedType only says that some type of this
                        // kind is stored.
                        MobileDetailView plannedItemType = MobileDetailView.getMobileDetails(mPlanMobileJob.id(),
                                PlanMobileDetailsSchema.EntityType.SYSTEMTYPE, type.id());

                        if (plannedItemType != null) {
                            if (plannedItemType.isPlanned()) {
                                innerItem.setEnabled(false);
                            }
                            typeChecked = true;
                        }
                    }

                    innerItem.setChecked(typeChecked);


                    if (typeChecked) {

                        // Same lock as for kinds: checked types in state 7 or use-all mode cannot
                        // be unchecked.
                        if (mPlanMobileJob.getState() == 7 || useAllSystem) {

                            innerItem.setEnabled(false);
                        }

                    }

                    item.addSubItem(innerItem);
                }

                mItems.add(item);

            }

            updateDataSet(mItems);
            notifyDataSetChanged();
        }

        /**
         * Handles a kind check box: updates the matching item, writes or removes its kind row,
         * then applies the same state to every type under it.
         */
        @Override
        public void onSystemKindFiltered(TrapKind kind, boolean checked) {
            for (ExpandableFilterSystemKindItem item : mItems) {

                if (item.getKind().equals(kind)) {
                    item.setChecked(checked);

                    // In state 7 a kind becomes locked as soon as it is changed.
                    if (item.isViewEnabled()) {

                        if (mPlanMobileJob.getState() == 7) {

                            item.setViewEnabled(false);
                        }
                    }

                    if (checked) {
                        MobileDetails detail = new MobileDetails(null);
                        detail.planMobileJobId(mPlanMobileJobId);
                        detail.entityType(PlanMobileDetailsSchema.EntityType.SYSTEMKIND.value());
                        detail.entityId(item.getKind().id());
                        detail.save();
                    } else {
                        MobileDetails detail = MobileDetails.getMobileDetail(mPlanMobileJobId, PlanMobileDetailsSchema.EntityType.SYSTEMKIND, item.getKind().id(), null);
                        if (detail != null) {
                            detail.remove();
                        }
                    }

                    List<FilterSystemTypeItem> innerItems = item.getSubItems();

                    for (FilterSystemTypeItem innerItem : innerItems) {

                        MobileDetailView plannedType = MobileDetailView.getMobileDetails(mPlanMobileJobId,
                                PlanMobileDetailsSchema.EntityType.SYSTEMTYPE, innerItem.getType().id());

                        // When checking, a type row is added only where none exists, so existing
                        // rows, planned or not, are kept; when unchecking, whatever row
                        // getMobileDetail returns for the type is removed.
                        if (plannedType == null && checked) {

                            MobileDetails detail = new MobileDetails(null);
                            detail.planMobileJobId(mPlanMobileJobId);
                            detail.entityType(PlanMobileDetailsSchema.EntityType.SYSTEMTYPE.value());
                            detail.entityId(innerItem.getType().id());
                            detail.save();

                        } else if (!checked) {

                            MobileDetails detail = MobileDetails.getMobileDetail(mPlanMobileJobId, PlanMobileDetailsSchema.EntityType.SYSTEMTYPE, innerItem.getType().id(), null);
                            if (detail != null) {
                                detail.remove();
                            }
                        }

                        innerItem.setChecked(checked);

                        if (innerItem.isEnabled()) {

                            if (mPlanMobileJob.getState() == 7) {

                                innerItem.setEnabled(false);
                            }
                        }
                    }

                    setManualChanges(true);
                    // Only the first kind equal to the given one is handled.
                    break;
                }
            }

            // Recount after the change. Example: 5 types and 5 checked turn the switch on; 4 turn
            // it off.
            int totalTypesCount = 0;
            int totalCheckedCnt = 0;
            for (ExpandableFilterSystemKindItem item : mItems) {
                totalTypesCount += item.getSubItems().size();
                List<FilterSystemTypeItem> typeItems = item.getSubItems();
                for (FilterSystemTypeItem itemType : typeItems) {
                    if (itemType.isChecked()) {
                        totalCheckedCnt++;
                    }
                }
            }

            if (totalCheckedCnt == totalTypesCount) {
                // The listener is attached here, so if the switch was off this runs the handler:
                // checkAll(true) then adds rows only for items still unchecked, and the switch is
                // disabled in state 7 or use-all mode.
                mAllPlannedSwitch.setChecked(true);
            } else if (mAllPlannedSwitch.isChecked()) {
                // Switching off with the listener detached keeps checkAll(false) from removing
                // every row just because one type was unchecked.
                mAllPlannedSwitch.setOnCheckedChangeListener(null);
                mAllPlannedSwitch.setChecked(false);
                mAllPlannedSwitch.setOnCheckedChangeListener(mOnChangeAllPlanned);
            }

            // mAdapter is the fragment's reference to this same adapter.
            mAdapter.notifyDataSetChanged();
        }

        /**
         * Handles a type check box: finds the kind by the type's trap kind id, then the type by
         * id.
         */
        @Override
        public void onSystemTypeFiltered(TrapType type, boolean checked) {

            for (ExpandableFilterSystemKindItem item : mItems) {

                if (item.getKind().id().equals(type.trapKindId())) {

                    List<FilterSystemTypeItem> innerItems = item.getSubItems();

                    for (FilterSystemTypeItem innerItem : innerItems) {

                        if (innerItem.getType().id().equals(type.id())) {

                            innerItem.setChecked(checked);

                            if (innerItem.isEnabled()) {

                                if (mPlanMobileJob.getState() == 7) {

                                    innerItem.setEnabled(false);
                                    // In state 7 locking a type also locks its parent kind.
                                    item.setViewEnabled(false);
                                }
                            }

                            // A checked type is stored and, when its kind has no row yet, the kind
                            // is checked and stored as well.
                            if (checked) {

                                MobileDetails detail = new MobileDetails(null);
                                detail.planMobileJobId(mPlanMobileJobId);
                                detail.entityType(PlanMobileDetailsSchema.EntityType.SYSTEMTYPE.value());
                                detail.entityId(innerItem.getType().id());
                                detail.save();

                                MobileDetailView plannedItem = MobileDetailView.getMobileDetails(mPlanMobileJobId,
                                        PlanMobileDetailsSchema.EntityType.SYSTEMKIND, item.getKind().id());
                                if (plannedItem == null) {
                                    item.setChecked(checked);

                                    detail = new MobileDetails(null);
                                    detail.planMobileJobId(mPlanMobileJobId);
                                    detail.entityType(PlanMobileDetailsSchema.EntityType.SYSTEMKIND.value());
                                    detail.entityId(item.getKind().id());
                                    detail.save();
                                }



                            } else {

                                // Unchecking removes the type row; only if no type row of this
                                // kind remains is the kind row removed and the kind unchecked.
                                MobileDetails detail = MobileDetails.getMobileDetail(mPlanMobileJobId, PlanMobileDetailsSchema.EntityType.SYSTEMTYPE, innerItem.getType().id(), null);

                                if (detail != null) {

                                    detail.remove();

                                    List<MobileDetailView> plannedType = MobileDetailView.getMobileDetails(mPlanMobileJobId,
                                            PlanMobileDetailsSchema.EntityType.SYSTEMTYPE, TrapType.getAllTypIdsToTrapKind(item.getKind().id()));

                                    if (plannedType.isEmpty()) {

                                        MobileDetails detailChecked = MobileDetails.getMobileDetail(mPlanMobileJobId, PlanMobileDetailsSchema.EntityType.SYSTEMKIND, item.getKind().id(), null);
                                        if (detailChecked != null) {

                                            item.setChecked(checked);

                                            detailChecked.remove();
                                        }
                                    }
                                }
                            }

                            // Only the first matching type is handled.
                            setManualChanges(true);
                            break;
                        }
                    }
                }
            }


            // Same recount and switch sync as in onSystemKindFiltered.
            int totalTypesCount = 0;
            int totalCheckedCnt = 0;
            for (ExpandableFilterSystemKindItem item : mItems) {
                totalTypesCount += item.getSubItems().size();
                List<FilterSystemTypeItem> typeItems = item.getSubItems();
                for (FilterSystemTypeItem itemType : typeItems) {
                    if (itemType.isChecked()) {
                        totalCheckedCnt++;
                    }
                }
            }

            if (totalCheckedCnt == totalTypesCount) {
                mAllPlannedSwitch.setChecked(true);
            } else if (mAllPlannedSwitch.isChecked()) {
                mAllPlannedSwitch.setOnCheckedChangeListener(null);
                mAllPlannedSwitch.setChecked(false);
                mAllPlannedSwitch.setOnCheckedChangeListener(mOnChangeAllPlanned);
            }

            mAdapter.notifyDataSetChanged();

        }

        /**
         * With true, stores rows for every unchecked kind and type; with false, removes only rows
         * that are not planned and drops a kind's row once every one of its types ends up
         * unchecked.
         */
        public void checkAll(boolean isAllChecked) {

            for (ExpandableFilterSystemKindItem item : mItems) {

                if (!item.isChecked() && isAllChecked) {
                    item.setChecked(isAllChecked);

                    MobileDetails detail = new MobileDetails(null);
                    detail.planMobileJobId(mPlanMobileJobId);
                    detail.entityType(PlanMobileDetailsSchema.EntityType.SYSTEMKIND.value());
                    detail.entityId(item.getKind().id());
                    detail.save();

                    if (item.isEnabled()) {

                        if (mPlanMobileJob.getState() == 7) {

                            item.setViewEnabled(false);
                        }
                    }
                }

                // Counts the kind's types that are unchecked after this pass; compared with the
                // type count below.
                int removeItemCount = 0;

                for (FilterSystemTypeItem innerItem : item.getSubItems()) {

                    if (!innerItem.isChecked() && isAllChecked) {
                        innerItem.setChecked(isAllChecked);

                        MobileDetails detailType = new MobileDetails(null);
                        detailType.planMobileJobId(mPlanMobileJobId);
                        detailType.entityType(PlanMobileDetailsSchema.EntityType.SYSTEMTYPE.value());
                        detailType.entityId(innerItem.getType().id());
                        detailType.save();

                        if (innerItem.isEnabled()) {

                            if (mPlanMobileJob.getState() == 7) {

                                innerItem.setEnabled(false);
                            }
                        }

                    } else if (!isAllChecked && innerItem.isChecked()) {

                        MobileDetailView plannedType = MobileDetailView.getMobileDetails(mPlanMobileJobId,
                                PlanMobileDetailsSchema.EntityType.SYSTEMTYPE, innerItem.getType().id());

                        // Planned type rows are kept, so their types stay checked and are not
                        // counted.
                        if (plannedType != null && !plannedType.isPlanned()) {

                            MobileDetails detailType = MobileDetails.getMobileDetail(mPlanMobileJobId, PlanMobileDetailsSchema.EntityType.SYSTEMTYPE, innerItem.getType().id(), null);

                            if (detailType != null) {
                                innerItem.setChecked(isAllChecked);
                                detailType.remove();
                                removeItemCount++;
                            }

                        } else if (plannedType == null && MobileDetails.getMobileDetail(mPlanMobileJobId,
                                PlanMobileDetailsSchema.EntityType.SYSTEMKIND, item.getKind().id(), null) != null) {
                            // Checked only through the kind's own stored row, which goes below.
                            // Under a planned kind the type stays checked.
                            innerItem.setChecked(isAllChecked);
                            removeItemCount++;
                        }

                    } else if (!isAllChecked && !innerItem.isChecked()) {
                        // Types that were already unchecked count as removed.
                        removeItemCount++;
                    }
                }

                // Example: a kind with 3 types, one of them a planned row, counts 2 of 3 and keeps
                // its kind row; a kind with no types counts 0 of 0 and loses it.
                if (removeItemCount == item.getSubItems().size() && !isAllChecked) {

                    MobileDetails detailKind = MobileDetails.getMobileDetail(mPlanMobileJobId, PlanMobileDetailsSchema.EntityType.SYSTEMKIND, item.getKind().id(), null);

                    if (detailKind != null) {
                        item.setChecked(isAllChecked);
                        detailKind.remove();
                    }
                }
            }

            // Called even when nothing changed, so the list always redraws.
            mAdapter.notifyDataSetChanged();
        }
    }
}
