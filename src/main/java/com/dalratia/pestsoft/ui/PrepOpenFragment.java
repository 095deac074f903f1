/*
 * Shows the open and in-progress actions of one plan job's object in a two-section list, filtered
 * by responsible party, tenant address and zone, and lets the user move a selected action between
 * open, in progress and closed. A click on a row stores it in mCurrentItem and loads any
 * MobileJobAction already saved for it. The state buttons then write the new state into the
 * OpenAction and into that MobileJobAction, creating the record on first use. Each write is
 * followed by refresh(), which makes the adapter rebuild both sections from the database, skipping
 * actions whose MobileJobAction is closed, and then clears the selection. The inner adapter reads
 * the fragment's filter fields directly, so a changed filter only takes effect on the next
 * refresh.
 */
package com.dalratia.pestsoft.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telsalio.accordionswipelayout.library.SwipeLayout;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.ActionResponsible;
import com.dalratia.pestsoft.db.ActionState;
import com.dalratia.pestsoft.db.Address;
import com.dalratia.pestsoft.db.ExportActionType;
import com.dalratia.pestsoft.db.JobActionAttach;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.MobileJobAction;
import com.dalratia.pestsoft.db.OpenAction;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.SiteZone;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.GeneralUtils;
import com.dalratia.pestsoft.utils.PrefUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.ExpandableViewHolder;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_prep_open)
public class PrepOpenFragment extends Fragment implements FlexibleAdapter.OnItemClickListener {
    /**
     * Argument keys written by newInstance and read back by onCreate: plan job id, tenant address
     * id, read-only flag and zone type, in that order.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";

    /**
     * Null until init runs after the views are bound; onResume checks it before refreshing.
     */
    OpenListAdapter mAdapter;
    private int mPlanMobileJobId;
    /**
     * -1 means no tenant filter; the adapter's refresh and setQuantity both test for -1.
     */
    private int mTenantAddressId;
    /**
     * Taken from the plan job's MobileJob in init and left null when either lookup fails; it is
     * copied into new MobileJobAction records and passed to the location text lookup in the row
     * holder.
     */
    private String mMobileJobId;
    /**
     * Filter value compared with ActionResponsible values in the adapter's refresh; replaced by
     * each spinner selection.
     */
    private String mResponsibleId = "-1";
    /**
     * Adapter position of the last clicked row, reused as the scroll target after a refresh; it
     * starts at 1, the first row below the top header.
     */
    private int mCurrentIndex = 1;

    /**
     * Row the state buttons act on; set by onItemClick and cleared at the end of every
     * refresh(boolean), so each state change needs a new click.
     */
    private OpenListAdapter.Item mCurrentItem;
    /**
     * Export record of the selected row, or null while none is saved; exportMobileJobAction
     * creates it on the first state change.
     */
    private MobileJobAction mCurrentMobileJobAction;

    @ViewById(R.id.v_prep_open_bottomline)
    View mBottomLine;
    @ViewById(R.id.ll_title)
    LinearLayout mTitleLinearLayout;
    @ViewById(R.id.tv_prep_open_title)
    TextView mTitleTextView;
    @ViewById(R.id.rv_prep_open_list)
    RecyclerView mList;
    @ViewById(R.id.ll_prep_open_open)
    LinearLayout mOpenLinearLayout;
    @ViewById(R.id.iv_prep_open_open)
    ImageView mOpenImageView;
    @ViewById(R.id.ll_prep_open_progress)
    LinearLayout mInProgressLinearLayout;
    @ViewById(R.id.iv_prep_open_progress)
    ImageView mInProgressImageView;
    @ViewById(R.id.ll_prep_open_finished)
    LinearLayout mFinishedLinearLayout;
    @ViewById(R.id.iv_prep_open_finished)
    ImageView mFinishedImageView;
    @ViewById(R.id.ll_prep_open_buttons)
    LinearLayout mButtonsLinearLayout;
    @ViewById(R.id.tv_no_entries)
    TextView mNoEntiesTextView;
    @ViewById(R.id.sp_resp)
    Spinner mRepsonsibleSpinner;

    private PlanMobileJob mPlanMobileJob;
    private boolean mReadOnly = false;
    /**
     * -1 means no zone filter; setQuantity also needs mPlanMobileJob to add the zone label.
     */
    private int mZoneType = -1;

    /**
     * Creates the AndroidAnnotations subclass PrepOpenFragment_, which does the view binding and
     * click wiring, and stores the four values under the ARG keys read in onCreate. Pass -1 for
     * tenantAddressId or zoneType to turn that filter off.
     */
    public static PrepOpenFragment newInstance(int planMobileJobId, int tenantAddressId, boolean readOnly, int zoneType) {
        PrepOpenFragment fragment = new PrepOpenFragment_();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, planMobileJobId);
        args.putInt(ARG_PARAM2, tenantAddressId);
        args.putBoolean(ARG_PARAM3, readOnly);
        args.putInt(ARG_PARAM4, zoneType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their initial values: ids 0, read-only off and zone
        // type -1.
        if (getArguments() != null) {
            mPlanMobileJobId = getArguments().getInt(ARG_PARAM1);
            mTenantAddressId = getArguments().getInt(ARG_PARAM2);
            mReadOnly = getArguments().getBoolean(ARG_PARAM3);
            mZoneType = getArguments().getInt(ARG_PARAM4);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // No row is selected after a resume, so the buttons start disabled; the refresh below
        // keeps the scroll position.
        activateButtons(false);

        // Guards the case where init has not yet built the adapter.
        if (mAdapter != null) {
            refresh(true);
        }
    }

    @AfterViews
    void init() {
        // The plan job is kept for the zone label in setQuantity; it stays null if the id is
        // unknown.
        mPlanMobileJob = PlanMobileJob.findById(mPlanMobileJobId);
        if (mPlanMobileJob != null) {
            MobileJob mobileJob = mPlanMobileJob.getMobileJob();
            if (mobileJob != null) {
                mMobileJobId = mobileJob.id();
            }
        }
        // The title row stays hidden, although setQuantity still keeps its text current.
        mTitleLinearLayout.setVisibility(View.GONE);

        // Read-only mode removes the state buttons; onItemClick ignores clicks in this mode as
        // well.
        if (mReadOnly) {
            mButtonsLinearLayout.setVisibility(View.GONE);
            mBottomLine.setVisibility(View.GONE);
        }

        // The adapter constructor already runs one refresh, so both sections are filled before the
        // adapter is attached.
        mAdapter = new OpenListAdapter(mPlanMobileJobId, this);
        mList.setAdapter(mAdapter);
        mList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Headers are shown from the start and stay pinned at the top while their rows scroll.
        mAdapter.setDisplayHeadersAtStartUp(true);
        mAdapter.setStickyHeaders(true);

        initResponsibleAdapter();

        // Refreshes again after the spinner is set up, then expandAll opens both sections so their
        // rows are visible on first display.
        refresh(true);
        mAdapter.expandAll();

        activateButtons(false);
    }

    /**
     * Rebuilds the list through the adapter and resets the selection. If a row was selected, the
     * adapter's refresh swaps in the rebuilt Item with the same action id, so the header expanded
     * here is the one the action now belongs to, such as the in-progress header after
     * onProgresslick. skipScroll is true from init and onResume and false after a state or filter
     * change.
     */
    void refresh(boolean skipScroll) {
        mAdapter.refresh();
        mAdapter.clearSelection();

        if (mCurrentItem != null) {
            mAdapter.expand(mAdapter.getGlobalPositionOf(mCurrentItem.getHeader()));
        }

        try {
            // Keeps the scroll target inside the list when the last row went away: with 5 items
            // left and mCurrentIndex 5, the target becomes 4.
            if (mAdapter.getItemCount() == mCurrentIndex) {
                mCurrentIndex--;
            }

            if (!skipScroll) {
                mList.scrollToPosition(mCurrentIndex);
            }
        } catch (Exception e) {
        }

        // Counts the rows under both headers, so the text appears when every action was filtered
        // out or closed.
        if (!mAdapter.mHeaderOpenActions.hasSubItems() && !mAdapter.mHeaderProgressActions.hasSubItems()) {
            mNoEntiesTextView.setVisibility(View.VISIBLE);
        } else {
            mNoEntiesTextView.setVisibility(View.GONE);
        }

        // Clearing here makes toggleButtons disable the buttons, so a new click is needed before
        // the next state change.
        mCurrentItem = null;

        toggleButtons();
    }

    /**
     * Refresh that scrolls back to mCurrentIndex; used after state changes.
     */
    void refresh() {
        refresh(false);
    }

    /**
     * Switches all three state images together; toggleButtons then disables the one that matches
     * the current state.
     */
    void activateButtons(boolean activate) {
        if (activate) {
            mOpenImageView.setEnabled(true);
            mInProgressImageView.setEnabled(true);
            mFinishedImageView.setEnabled(true);
        } else {
            mOpenImageView.setEnabled(false);
            mInProgressImageView.setEnabled(false);
            mFinishedImageView.setEnabled(false);
        }
    }

    /**
     * This is posted to the UI thread because the adapter's refresh calls it, including from the
     * adapter constructor. The zone part is skipped while mPlanMobileJob is null.
     */
    @UiThread
    void setQuantity(int quantity) {
        // Example: with 4 filtered actions and a tenant address, the text is the open-actions
        // label, then ": 4", then the tenant label and company in parentheses; a zone label is
        // appended the same way.
        String title = getResources().getString(R.string.OffeneMassnahmen) + ": " + quantity;
        if (mTenantAddressId != -1) {
            Address address = Address.findById(mTenantAddressId);
            if (address != null) {
                title += " (" + getResources().getString(R.string.Mieter) + " " + address.company1() + ")";
            }
        }
        if (mZoneType != -1 && mPlanMobileJob != null) {
            SiteZone siteZone = SiteZone.getZoneForObject(mPlanMobileJob.objectId(), mZoneType);
            if (siteZone != null) {
                title += " (" + getResources().getString(R.string.Zone) + " " + siteZone.descriptionShort() + ")";
            }
        }

        mTitleTextView.setText(title);
    }

    @Click(R.id.ll_prep_open_open)
    void onOpenClick() {
        // exportMobileJobAction copies the state from the OpenAction, so both setters must run
        // before it, and refresh must run after it to rebuild the sections.
        if (mCurrentItem != null) {
            mCurrentItem.getOpenAction().actionStateId(ActionState.OPEN);
            mCurrentItem.getOpenAction().setState(ActionState.OPEN);
            exportMobileJobAction();
            refresh();
        }
    }

    @Click(R.id.ll_prep_open_progress)
    void onProgresslick() {
        // Same sequence as onOpenClick with IN_PROGRESS; after the refresh the action sits in the
        // in-progress section.
        if (mCurrentItem != null) {
            mCurrentItem.getOpenAction().actionStateId(ActionState.IN_PROGRESS);
            mCurrentItem.getOpenAction().setState(ActionState.IN_PROGRESS);
            exportMobileJobAction();
            refresh();
        }
    }

    @Click(R.id.ll_prep_open_finished)
    void onFinishedClick() {
        if (mCurrentItem != null) {
            // Closing asks for confirmation first; the state is written only in the positive
            // callback.
            new MaterialDialog.Builder(getActivity())
                    .content(R.string.MaßnahmeAbschließen)
                    .positiveText(R.string.OK)
                    .negativeText(R.string.Abbrechen)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Once the export has saved a CLOSED record, the adapter's refresh
                            // skips this action, so it leaves the list.
                            mCurrentItem.getOpenAction().actionStateId(ActionState.CLOSED);
                            mCurrentItem.getOpenAction().setState(ActionState.CLOSED);
                            exportMobileJobAction();
                            mCurrentItem = null;
                            refresh();

                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.Abgeschlossen), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .show();
        }
    }

    @ItemSelect(R.id.sp_resp)
    void onResponsibleSpinnerChanged(boolean selected, ActionResponsible resp) {
        // resp.value becomes the filter the adapter compares with each action's responsible value;
        // refresh(false) also scrolls back to the last clicked position.
        mResponsibleId = resp.value;
        refresh(false);
    }

    /**
     * Shows the selection in the three state controls. The state comes from the saved
     * MobileJobAction when there is one, because that record holds the latest change; otherwise it
     * comes from the OpenAction. OPEN highlights the open layout and disables its image, while
     * IN_PROGRESS and CLOSED highlight their own layout and disable the finished image. With no
     * selection, all images are disabled and reset to their default drawables.
     */
    void toggleButtons() {
        if (mCurrentItem != null) {
            activateButtons(true);

            ActionState actionState = mCurrentMobileJobAction != null ? mCurrentMobileJobAction.actionStateId() : mCurrentItem.getOpenAction().actionStateId();
            switch (actionState) {
                case OPEN:
                    mFinishedLinearLayout.setBackgroundColor(Color.TRANSPARENT);
                    mOpenLinearLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                    mInProgressLinearLayout.setBackgroundColor(Color.TRANSPARENT);

                    mOpenImageView.setEnabled(false);

                    break;
                case IN_PROGRESS:
                    mOpenLinearLayout.setBackgroundColor(Color.TRANSPARENT);
                    mFinishedLinearLayout.setBackgroundColor(Color.TRANSPARENT);
                    mInProgressLinearLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));

                    mFinishedImageView.setEnabled(false);

                    break;
                case CLOSED:
                    mFinishedLinearLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                    mInProgressLinearLayout.setBackgroundColor(Color.TRANSPARENT);
                    mOpenLinearLayout.setBackgroundColor(Color.TRANSPARENT);

                    mFinishedImageView.setEnabled(false);
                    break;
                // Any other state leaves all three images enabled and does not change the
                // highlights.
                default:
                    activateButtons(true);

                    break;
            }
        } else {
            mOpenImageView.setEnabled(false);
            mFinishedImageView.setEnabled(false);
            mInProgressImageView.setEnabled(false);

            mOpenImageView.setImageResource(R.drawable.ic_open);
            mFinishedImageView.setImageResource(R.drawable.ic_finished);
            mInProgressImageView.setImageResource(R.drawable.ic_progress);
        }
    }

    /**
     * Requires mCurrentItem to be set. The first state change for an action creates an UPDATE
     * MobileJobAction that copies the action's fields, sets productId to 0 and links back through
     * openJobActionId; the adapter's refresh and onItemClick find it again through
     * getMobileJobActionByOpenActionId. Later changes copy only the state and save again, so the
     * other fields keep the values from the first copy.
     */
    void exportMobileJobAction() {
        if (mCurrentMobileJobAction == null) {
            MobileJobAction mobileJobAction = new MobileJobAction(null);
            mobileJobAction.actionType(ExportActionType.UPDATE);
            mobileJobAction.mobileJobId(mMobileJobId);
            mobileJobAction.typeRef(mCurrentItem.getOpenAction().typeRef());
            mobileJobAction.refKey(mCurrentItem.getOpenAction().refKey());
            mobileJobAction.actionTypeId(mCurrentItem.getOpenAction().actionTypeId());
            mobileJobAction.actionDate(mCurrentItem.getOpenAction().actionDate());
            mobileJobAction.actionQuantity(mCurrentItem.getOpenAction().actionQuantity());
            mobileJobAction.actionResponsibleId(mCurrentItem.getOpenAction().actionResponsibleId());
            mobileJobAction.recordedDate(mCurrentItem.getOpenAction().recordedDate());
            mobileJobAction.dueDate(mCurrentItem.getOpenAction().dueDate());
            mobileJobAction.actionStateId(mCurrentItem.getOpenAction().actionStateId());
            mobileJobAction.productId(0);
            mobileJobAction.openJobActionId(mCurrentItem.getOpenAction().id());
            mobileJobAction.note(mCurrentItem.getOpenAction().note());
            mobileJobAction.save();
            // Kept so that a later change updates this record instead of inserting another one.
            mCurrentMobileJobAction = mobileJobAction;
        } else {
            mCurrentMobileJobAction.actionStateId(mCurrentItem.getOpenAction().actionStateId());
            mCurrentMobileJobAction.save();
        }
    }

    /**
     * Records the clicked position and toggles its selection; the adapter's refresh sets single
     * mode, so at most one row stays selected. Only rows of type Item change the selection, and a
     * header click leaves mCurrentItem as it was. Returns true in every case, including read-only
     * mode, where nothing else happens.
     */
    @Override
    public boolean onItemClick(View view, int position) {
        if (!mReadOnly) {
            mCurrentIndex = position;
            mAdapter.toggleSelection(position);

            try {
                IFlexible flexItem = mAdapter.getItem(position);
                if (flexItem instanceof OpenListAdapter.Item) {
                    mCurrentItem = (OpenListAdapter.Item) flexItem;

                    // Loads the saved export record, so toggleButtons shows the latest state and
                    // exportMobileJobAction updates that record rather than creating a second one.
                    mCurrentMobileJobAction = MobileJobAction.getMobileJobActionByOpenActionId(mCurrentItem.getOpenActionId());
                }
            } catch (Exception e) {
                // If the lookup fails for any reason, the selection is dropped and toggleButtons
                // disables the buttons.
                mCurrentItem = null;
                mCurrentMobileJobAction = null;
            }

            toggleButtons();
        }
        return true;
    }

    /**
     * Offers three filters in this order; choosing ALL turns off responsible filtering in the
     * adapter's refresh.
     */
    private void initResponsibleAdapter() {
        List<ActionResponsible> actions = new ArrayList<>();
        actions.add(ActionResponsible.ALL);
        actions.add(ActionResponsible.PEST_EXTERMINATOR);
        actions.add(ActionResponsible.CUSTOMER);

        ArrayAdapter<ActionResponsible> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_filter, actions);
        mRepsonsibleSpinner.setAdapter(adapter);
    }

    /**
     * List of two expandable headers whose sub-items are Item rows for open and in-progress
     * actions. The open header is kept first and the progress header last, and a header with no
     * rows is removed from the list. As an inner class, it reads the fragment's filter fields and
     * mMobileJobId directly.
     */
    class OpenListAdapter extends FlexibleAdapter<IFlexible> {
        /**
         * Header ids; OpenHeaderItem.equals compares these, and the progress id also hides that
         * header's separator.
         */
        public static final String HEADER_OPEN_ACTIONS = "1";
        public static final String HEADER_PROGRESS_ACTIONS = "2";

        private OpenHeaderItem mHeaderOpenActions;
        private OpenHeaderItem mHeaderProgressActions;

        private final int mPlanMobileJobId;
        private List<IFlexible> mItems;

        /**
         * Passes null data to the base class, then sets both headers through updateDataSet before
         * the first refresh, because refresh edits mItems and the headers' sub-item lists.
         */
        OpenListAdapter(int planMobileJobId, FlexibleAdapter.OnItemClickListener listener) {
            super(null, listener);
            mPlanMobileJobId = planMobileJobId;

            mHeaderOpenActions = new OpenHeaderItem(HEADER_OPEN_ACTIONS, getResources().getString(R.string.OffeneMassnahmen), true);

            String inProgress = getResources().getString(R.string.MassNahmen) + " " + getResources().getString(R.string.InBearbeitung);
            mHeaderProgressActions = new OpenHeaderItem(HEADER_PROGRESS_ACTIONS, inProgress, true);

            mItems = new ArrayList<>();
            mItems.add(mHeaderOpenActions);
            mItems.add(mHeaderProgressActions);

            updateDataSet(mItems);
            addListener(this);

            refresh();
        }

        /**
         * Rebuilds both sections from the database in three passes: drop closed actions and those
         * whose responsible value does not match, apply the tenant and zone filters, then place
         * the remaining actions under the two headers by state.
         */
        void refresh() {
            // Sub-item lists are emptied in place because the same header objects stay in mItems.
            if (mHeaderOpenActions.getSubItems() != null) {
                mHeaderOpenActions.getSubItems().clear();
            }
            if (mHeaderProgressActions.getSubItems() != null) {
                mHeaderProgressActions.getSubItems().clear();
            }

            List<OpenAction> itemList = new ArrayList<>();
            List<OpenAction> filteredList = new ArrayList<>();
            List<OpenAction> dummyList = new ArrayList<>();

            PlanMobileJob planMobileJob = PlanMobileJob.findById(mPlanMobileJobId);
            // An unknown plan job gives an empty list, so both headers end up empty and are
            // removed.
            List<OpenAction> openActions = planMobileJob != null ? OpenAction.getOpenActionsByObjectId(planMobileJob.objectId()) : dummyList;

            for (OpenAction openAction : openActions) {
                MobileJobAction mobileJobAction = MobileJobAction.getMobileJobActionByOpenActionId(openAction.id());
                // An action counts as closed once its MobileJobAction says CLOSED, whatever state
                // its OpenAction holds.
                if (mobileJobAction != null && mobileJobAction.actionStateId() == ActionState.CLOSED) {
                    continue;
                }

                if (mResponsibleId.equals(ActionResponsible.ALL.value)) {
                    itemList.add(openAction);

                    continue;
                }

                // With a specific filter, an action without a responsible value never passes.
                if (openAction.actionResponsibleId() == null || !openAction.actionResponsibleId().value.equals(mResponsibleId)) {
                    continue;
                }

                itemList.add(openAction);
            }

            // With no tenant or zone filter, the list is reused as it is. With both filters set,
            // the result is the union: tenant matches first, then zone matches not already added.
            // Example: actions A (tenant 7), B (zone 2) and C (neither), with tenant 7 and zone 2,
            // give A and B.
            if (mTenantAddressId == -1 && mZoneType == -1) {
                filteredList = itemList;
            }
            if (mTenantAddressId != -1) {
                for (OpenAction oa : itemList) {
                    // A null or 0 tenant id never matches.
                    if (oa.getTenantAddressId() == null || oa.getTenantAddressId() == 0) {
                        continue;
                    }

                    if (oa.getTenantAddressId() == mTenantAddressId) {
                        filteredList.add(oa);
                    }
                }
            }
            if (mZoneType != -1) {
                for (OpenAction oa : itemList) {
                    if (oa.getZoneType() == null) {
                        continue;
                    }

                    // contains keeps an action that already matched the tenant pass from being
                    // added twice.
                    if (oa.getZoneType() == mZoneType && !filteredList.contains(oa)) {
                        filteredList.add(oa);
                    }
                }
            }

            long cntOpen = 0;
            long cntProgress = 0;

            Item selected = null;
            Item current = null;
            // Only OPEN and IN_PROGRESS actions get a row; actions in other states still count in
            // filteredList.size(), which is passed to setQuantity.
            for (OpenAction backgroundAction : filteredList) {
                if (backgroundAction.actionStateId() == ActionState.OPEN) {
                    selected = new Item(mHeaderOpenActions, backgroundAction);
                    mHeaderOpenActions.addSubItem(selected);
                    cntOpen++;
                } else if (backgroundAction.actionStateId() == ActionState.IN_PROGRESS) {
                    selected = new Item(mHeaderProgressActions, backgroundAction);
                    mHeaderProgressActions.addSubItem(selected);
                    cntProgress++;
                }
                // Item.equals compares action ids, so the new Item for the selected action is
                // found even though mCurrentItem is an older instance.
                if (selected != null && selected.equals(mCurrentItem)) {
                    current = selected;
                }
            }

            // Shown next to the header title, for example (3).
            mHeaderOpenActions.number = "(" + cntOpen + ")";
            mHeaderProgressActions.number = "(" + cntProgress + ")";

            // The open header is reinserted at index 0 and the progress header is appended, so
            // open stays above progress whichever was removed before.
            if (cntOpen == 0L && mItems.contains(mHeaderOpenActions)) {
                mItems.remove(mHeaderOpenActions);
            } else if (cntOpen > 0L && !mItems.contains(mHeaderOpenActions)) {
                mItems.add(0, mHeaderOpenActions);
            }

            if (cntProgress == 0L && mItems.contains(mHeaderProgressActions)) {
                mItems.remove(mHeaderProgressActions);
            } else if (cntProgress > 0L && !mItems.contains(mHeaderProgressActions)) {
                mItems.add(mHeaderProgressActions);
            }

            updateDataSet(mItems);
            // Single selection mode, used by toggleSelection in onItemClick.
            setMode(MODE_SINGLE);

            setQuantity(filteredList.size());

            // force selected item
            if (mCurrentItem != null && current != null) {
                mCurrentItem = current;
            }
        }

        /**
         * Expandable section header holding Item rows; refresh fills its number field, which is
         * shown beside the title.
         */
        public class OpenHeaderItem extends AbstractExpandableHeaderItem<OpenHeaderItem.ViewHolder, Item> {
            private String id;
            private String title;
            private boolean hasContent;
            public String number = "";

            public OpenHeaderItem(String id, String header, boolean hasContent) {
                this.id = id;
                this.title = header;
                this.hasContent = hasContent;
            }

            /**
             * Equality by id only, so lookups such as mItems.contains match a header by its
             * section.
             */
            @Override
            public boolean equals(Object o) {
                if (o instanceof OpenHeaderItem) {
                    OpenHeaderItem inItem = (OpenHeaderItem) o;
                    return this.id.equals(inItem.id);
                }
                return false;
            }

            @Override
            public ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
                return new ViewHolder(view, adapter);
            }

            @Override
            public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads) {
                holder.mTitle.setText(title);
                holder.mNumber.setText(number);
                if (!hasContent) {
                    holder.mTriangleView.setRotation(270);
                } else {
                    holder.mTriangleView.setRotation(isExpanded() ? 180 : 0);
                }
                if (id.equals(HEADER_PROGRESS_ACTIONS)) {
                    holder.mSeparatorView.setVisibility(View.GONE);
                }
                holder.mTriangleView.setEnabled(isEnabled());
            }

            @Override
            public int getLayoutRes() {
                return R.layout.job_list_header;
            }

            /**
             * Header views. Expand and collapse also call notifyItemChanged with a payload, so the
             * header is rebound and the triangle follows the new state.
             */
            class ViewHolder extends ExpandableViewHolder {
                final LinearLayout mLayout;
                final TextView mTitle;
                final TextView mNumber;
                final View mTriangleView;
                View mSeparatorView;

                ViewHolder(View view, FlexibleAdapter adapter) {
                    super(view, adapter, true);

                    mLayout = (LinearLayout) view.findViewById(R.id.ll_header);
                    mTitle = (TextView) view.findViewById(R.id.cb_sectionName);
                    mNumber = (TextView) view.findViewById(R.id.tv_number);
                    mTriangleView = view.findViewById(R.id.v_header_triangle);
                    mSeparatorView = view.findViewById(R.id.v_separator);
                }

                @Override
                protected void expandView(int position) {
                    // While the header is expanded its separator is hidden; collapsing shows it
                    // again, except under the progress header.
                    super.expandView(position);
                    if (mAdapter.isExpanded(position)) {
                        mAdapter.notifyItemChanged(position, true);
                        mSeparatorView.setVisibility(View.GONE);
                    }
                }

                @Override
                protected void collapseView(int position) {
                    super.collapseView(position);
                    if (!mAdapter.isExpanded(position)) {
                        mAdapter.notifyItemChanged(position, true);
                        if (!id.equals(HEADER_PROGRESS_ACTIONS)) {
                            mSeparatorView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        /**
         * One row for an OpenAction under its section header; equality by action id lets refresh
         * match rebuilt rows with the selected one.
         */
        class Item extends AbstractSectionableItem<ViewHolder, OpenHeaderItem> {
            private final OpenAction mOpenAction;

            Item(OpenHeaderItem parentHeador, OpenAction JobActionBackgroundSerializable) {
                super(parentHeador);

                setHidden(false);
                mOpenAction = JobActionBackgroundSerializable;
            }

            @Override
            public boolean equals(Object o) {
                if (o instanceof Item) {
                    Item inItem = (Item) o;
                    return this.mOpenAction.id().equals(inItem.mOpenAction.id());
                }

                return false;
            }

            int getOpenActionId() {
                return mOpenAction.id();
            }

            public OpenAction getOpenAction() {
                return mOpenAction;
            }

            @Override
            public ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
                return new ViewHolder(view, adapter);
            }

            @Override
            public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads) {
                holder.bind(mOpenAction);
            }

            @Override
            public int getLayoutRes() {
                return R.layout.open_list_item;
            }
        }

        /**
         * Row views; bind fills them from one OpenAction and sets up the swipe actions for
         * pictures and notes.
         */
        class ViewHolder extends FlexibleViewHolder {
            private final TextView mNameTextview;
            private final TextView mFirstTextview;
            private final TextView mSecondTextview;
            private final TextView mThirdTextview;
            private final TextView mFourthTextview;
            private final TextView mFifthTextview;
            private final SwipeLayout mSwipeLayout;
            private final TextView mIdTextview;

            // attachLayout
            private final RelativeLayout mAttachLayout;
            private final ImageButton mAttachInfoButton;
            private final ImageView mAttachPicture;
            private final ImageView mAttachNote;

            ViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter);

                mSwipeLayout = (SwipeLayout) view.findViewById(R.id.sl_layout);
                mNameTextview = (TextView) view.findViewById(R.id.tv_open_list_name);
                mFirstTextview = (TextView) view.findViewById(R.id.tv_open_list_first);
                mSecondTextview = (TextView) view.findViewById(R.id.tv_open_list_second);
                mThirdTextview = (TextView) view.findViewById(R.id.tv_open_list_third);
                mFourthTextview = (TextView) view.findViewById(R.id.tv_open_list_fourth);
                mFifthTextview = (TextView) view.findViewById(R.id.tv_open_list_fifth);

                mIdTextview = (TextView) view.findViewById(R.id.tv_open_list_id);

                // attachLayout
                mAttachLayout = (RelativeLayout) view.findViewById(R.id.rl_open_list_attach);
                mAttachInfoButton = (ImageButton) view.findViewById(R.id.ib_open_list_menu);
                mAttachPicture = (ImageView) view.findViewById(R.id.iv_open_list_picture);
                mAttachNote = (ImageView) view.findViewById(R.id.iv_open_list_note);
            }

            /**
             * Fills the text lines with the type name, the id with the action type id, the
             * recorded date, a location text and the responsible label; the second line is always
             * hidden. Notes come from the attachments plus the action's own note as a txt entry,
             * and pictures from the jpg references. Swipe slot 0 is enabled only when there are
             * pictures and slot 1 only when there are notes.
             */
            void bind(final OpenAction oa) {
                String typeRef = oa.getTypeName();
                mNameTextview.setText(typeRef);

                // Example: id 12 with action type 3 gives "12 - (3)".
                String first = oa.id() + " - (" + oa.actionTypeId() + ")";
                mFirstTextview.setText(first);
                mSecondTextview.setVisibility(View.GONE);

                String recordedDate = DateUtils.localDate(oa.recordedDate());
                mThirdTextview.setText(recordedDate);

                String where = GeneralUtils.getWhereString(getContext(), mMobileJobId, oa.typeRef(), oa.refKey(), "");
                mFourthTextview.setText(where);

                String description = getResources().getString(R.string.Zustaendig) + " " + (oa.actionResponsibleId() != null ? oa.actionResponsibleId().getName(mFifthTextview.getResources()) : "");
                mFifthTextview.setText(description);

                mIdTextview.setText("#" + oa.id());

                final List<JobActionAttach> noteList = JobActionAttach.getNotesForAction(oa.id());
                // The action's own note is added only to this local list, so the note icon and the
                // notes dialog include it.
                if (!oa.note().isEmpty()) {
                    JobActionAttach noteEntry = new JobActionAttach();
                    noteEntry.dataNote(oa.note());
                    noteEntry.dataType("txt");
                    noteList.add(noteEntry);
                }

                final List<JobActionAttach> jpgCheckList = JobActionAttach.getJpgReferencesForAction(oa.id());

                // Both icons are reset first because the holder is reused for other rows.
                mAttachNote.setVisibility(View.INVISIBLE);
                mAttachPicture.setVisibility(View.INVISIBLE);

                boolean hasNote = !noteList.isEmpty();
                boolean hasPicture = !jpgCheckList.isEmpty();
                if (hasNote) {
                    mAttachNote.setVisibility(View.VISIBLE);
                }
                if (hasPicture) {
                    mAttachPicture.setVisibility(View.VISIBLE);
                }

                int activeColor = ContextCompat.getColor(mSwipeLayout.getContext(), R.color.colorDisabled);
                int disabledColor = ContextCompat.getColor(mSwipeLayout.getContext(), R.color.colorTextDisabled);
                mSwipeLayout.setEnabled(true, 0, hasPicture, activeColor, disabledColor);
                mSwipeLayout.setEnabled(true, 1, hasNote, activeColor, disabledColor);
                mSwipeLayout.setOnSwipeItemClickListener(new SwipeLayout.OnSwipeItemClickListener() {
                    @Override
                    public void onSwipeItemClick(boolean left, int position) {
                        // Only left-side swipe items react: 0 opens the gallery in open-action
                        // mode with the jobActionId of every picture reference, and 1 lists the
                        // notes in a dialog.
                        if (left) {
                            switch (position) {
                                case 0:
                                    if (jpgCheckList.size() > 0) {
                                        ArrayList<String> hlist = new ArrayList<>();
                                        for (JobActionAttach jpgdummy : jpgCheckList) {
                                            hlist.add(jpgdummy.jobActionId().toString());
                                        }

                                        GalleryActivity_.intent(getActivity())
                                                .mAttachIds(hlist).mOpenActionMode(true).start();
                                    }
                                    break;
                                case 1:
                                    // Item text color follows the theme's text-on-primary color.
                                    int color = ContextCompat.getColor(getContext(), PrefUtils.getThemeTextColorOnPrimaryId());
                                    new MaterialDialog.Builder(getContext())
                                            .title(R.string.Info)
                                            .itemsColor(color)
                                            .items(noteList)
                                            .positiveText(R.string.OK)
                                            .show();

                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
            }
        }
    }
}
