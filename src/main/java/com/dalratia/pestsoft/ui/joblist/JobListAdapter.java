/*
 * Builds and runs the job list screen, grouping the current employee's planned jobs under up to
 * three headers: new orders, orders and outgoing. refresh() reads the jobs from PlanMobileJob,
 * corrects their local state, files each one under a header, then reports jobs to fetch and jobs
 * to auto-accept through JobListener. constrain() stores the service-type filter and search text
 * that the next refresh() applies, and re-sorts the headers at once. A click on the outgoing
 * header opens the outgoing list, and a click on a non-selectable job opens its overview. A click
 * on a selectable job asks to accept it, while a long click starts a toolbar action mode for
 * accepting several jobs together.
 */
package com.dalratia.pestsoft.ui.joblist;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.ExportActionType;
import com.dalratia.pestsoft.db.LocalState;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.PlanMobileWorker;
import com.dalratia.pestsoft.ui.OrderOverviewActivity_;
import com.dalratia.pestsoft.ui.OutGoingSentActivity_;
import com.dalratia.pestsoft.ui.ToolbarActionMode;
import com.dalratia.pestsoft.utils.PrefUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the list data, the click handler and the action mode callback all in one object, so
 * selection state and action mode state stay in step without a separate controller.
 */
class JobListAdapter extends FlexibleAdapter<IFlexible> implements ActionMode.Callback, FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnItemLongClickListener {

    public static final String HEADER_NEW_ORDERS = "1";
    public static final String HEADER_ORDERS = "2";
    public static final String HEADER_OUTGOING = "3";
    /**
     * Indexed by the sort argument of constrain(): 0 date, 1 order number, 2 numeric zip, 3
     * alphanumeric zip; any other index throws ArrayIndexOutOfBoundsException.
     */
    private static final JobItem.JobItemComparator[] COMPARATOR_LIST = {JobItem.DATE_COMPARATOR, JobItem.ORDER_NUMBER_COMPARATOR,
            JobItem.ZIP_NUMERIC_COMPARATOR, JobItem.ZIP_ALPHA_NUMERIC_COMPARATOR};
    private final SwipeListener mSwipeListener;
    /**
     * The same three header objects live for the whole life of the adapter; refresh() clears and
     * refills their sub items rather than creating new headers.
     */
    private final JobHeaderItem mHeaderNewJobs, mHeaderJobs, mHeaderOutgoingJobs;
    private final JobListener mJobListener;
    private ToolbarActionMode mToolbar;
    private ActionMode mActionMode;
    private Activity mActivity;
    /**
     * Holds only header items; the job rows reach the list as the headers' sub items, so this
     * list's size is the visible item count only when no header is expanded.
     */
    private List<IFlexible> mCleanItems;
    /**
     * -1 means no service-type filter; any other value must equal serviceTypePlannedId() for a job
     * to be listed.
     */
    private int mCurrentFilter = -1;
    /**
     * An empty search text matches every address, because contains("") is always true.
     */
    private String mCurrentSearch = "";

    JobListAdapter(Activity activity, JobListener jobListener, SwipeListener swipeListener) {
        // Starts with no items; the header list is installed by updateDataSet below.
        super(null);

        this.mActivity = activity;
        this.mJobListener = jobListener;
        this.mSwipeListener = swipeListener;

        mHeaderNewJobs = new JobHeaderItem(HEADER_NEW_ORDERS, activity.getResources().getString(R.string.NeueAuftraege), true);
        mHeaderJobs = new JobHeaderItem(HEADER_ORDERS, activity.getResources().getString(R.string.Auftraege), true);
        mHeaderOutgoingJobs = new JobHeaderItem(HEADER_OUTGOING, activity.getResources().getString(R.string.Postausgang), false);

        mCleanItems = new ArrayList<>();

        // When orders are auto-accepted the new-orders header is never put in the list here or in
        // refresh().
        if (!PrefUtils.getAutoAcceptOrder()) {
            mCleanItems.add(mHeaderNewJobs);
        }
        mCleanItems.add(mHeaderJobs);

        mCleanItems.add(mHeaderOutgoingJobs);

        updateDataSet(mCleanItems);
        addListener(this);
        // Looked up once from the activity layout; onItemLongClick starts its action mode on this
        // toolbar.
        mToolbar = (ToolbarActionMode) activity.findViewById(R.id.tb_actionmode);

        // Filling the list here means that creating the adapter can already call onFetched or
        // onAccept on the listener, which is why the listener is assigned first.
        refresh();
    }

    /**
     * Rebuilds the whole list from storage; call it after jobs change or after constrain() so that
     * the new filter and search take effect.
     */
    void refresh() {

        // Clearing first stops a repeated refresh from listing the same job twice; the outgoing
        // header never receives sub items.
        if ((mHeaderNewJobs.getSubItems() != null))
            mHeaderNewJobs.getSubItems().clear();

        if ((mHeaderJobs.getSubItems() != null))
            mHeaderJobs.getSubItems().clear();

        List<PlanMobileJob> planMobileJobs = PlanMobileJob.getPlanMobileJobsForEmployee(PrefUtils.getCurrentUserId());

        List<PlanMobileJob> fetchList = new ArrayList();

        List<PlanMobileJob> confirmedJobList = new ArrayList<>();

        long confirmedCount = 0;
        long normalCount = 0;
        long outgoingCount = 0;

        for (PlanMobileJob planMobileJob : planMobileJobs) {

            MobileJob mobileJob = planMobileJob.getMobileJob();
            int state = planMobileJob.getState();

            // State 25 marks a job as outgoing and counts it before any filter; a job that was
            // sent with an error is reset to SENT instead, and then falls to the checks below.
            if ((state == 25)) {
                if ((mobileJob != null) && (mobileJob.localState() != LocalState.ERRORSENT)) {
                    mobileJob.localState(LocalState.OUTGOING);
                    mobileJob.save();
                    outgoingCount++;
                    continue;
                } else if ((mobileJob != null) && (mobileJob.localState() == LocalState.ERRORSENT)) {

                    // mit Fehler gesendeten Auftrag wieder auf SENT setzen
                    mobileJob.localState(LocalState.SENT);
                    mobileJob.save();
                }
            } else if ((mobileJob != null) && ((mobileJob.localState() == LocalState.ERRORSENT) && (state != 25))) {
                // mit Fehler gesendeten Auftrag wieder auf SENT setzen
                mobileJob.localState(LocalState.SENT);
                mobileJob.save();
            }

            // Nur normale oder ausgehende Aufträge aufnehmen, zum Löschen markierte nicht
            if ((mobileJob != null) && (((mobileJob.localState() != LocalState.NORMAL) && (mobileJob.localState() != LocalState.OUTGOING))
                    || (mobileJob.actionType() == ExportActionType.DELETE))) {
                continue;
            }

            if ((mCurrentFilter != -1) && (planMobileJob.serviceTypePlannedId() != mCurrentFilter)) {
                continue;
            }

            // Case-insensitive substring match on the address search string; jobs without an
            // address object are never filtered out here.
            if ((planMobileJob.getAddressObject() != null) && !planMobileJob.getAddressObject().getAddressSearchString().toUpperCase().contains(mCurrentSearch.toUpperCase())) {
                continue;
            }

            // Outgoing jobs that pass the filters add to the outgoing count but get no row of
            // their own.
            if ((mobileJob != null) && (mobileJob.localState() == LocalState.OUTGOING)) {
                outgoingCount++;
                continue;
            }

            Log.i(JobListAdapter.class.getName(), "" + planMobileJob.orderNumber() + " State: " + state + " Workflow: " + planMobileJob.worflowStatus());

            // States 13, 4 and 7 go under the orders header; of the rest, 8, 12 and 14 are dropped
            // and everything else goes under new orders.
            if ((state == 13) || (state == 4)
                    || (state == 7)) {
                mHeaderJobs.addSubItem(new JobItem(mHeaderJobs, planMobileJob, false, mSwipeListener));
                confirmedCount++;
            } else if (!((state == 8) || (state == 12)
                    || (state == 7) || (state == 14))) {
                boolean isFetch = false;
                mHeaderNewJobs.addSubItem(new JobItem(mHeaderNewJobs, planMobileJob, true, mSwipeListener));
                normalCount++;

                // Every new-order job not in state 5 is queued for fetching; the log text names
                // state 5 as the fetched state.
                if (state != 5) {
                    Log.i(JobListAdapter.class.getName(), "" + planMobileJob.orderNumber() + " State " + state + "  != GeneralUtils.ORDER_ID_FETCHED");

                    fetchList.add(planMobileJob);
                    isFetch = true;
                }

                // autoakzeptieren, wenn Option gesetzt, aber nicht, wenn gerade eben gefetcht wurde
                if (PrefUtils.getAutoAcceptOrder() && (state == 5) && !isFetch) {

                    confirmedJobList.add(planMobileJob);
                }
            }
        }

        // The list is rebuilt from empty, so each contains() check below is false and a header is
        // added only when its count is above zero.
        mCleanItems.clear();

        // Header counters are shown as text, for example 3 jobs gives "(3)".
        mHeaderNewJobs.number = "(" + normalCount + ")";
        mHeaderJobs.number = "(" + confirmedCount + ")";
        mHeaderOutgoingJobs.number = "(" + outgoingCount + ")";

        if (!PrefUtils.getAutoAcceptOrder()) {
            // Example with auto-accept off and counts 2, 0, 1: the list becomes new orders
            // followed by outgoing, keeping the fixed order new orders, orders, outgoing.
            if ((normalCount == 0) && (mCleanItems.contains(mHeaderNewJobs))) {
                mCleanItems.remove(mHeaderNewJobs);
            } else if ((normalCount > 0) && !mCleanItems.contains(mHeaderNewJobs)) {
                mCleanItems.add(mHeaderNewJobs);
            }
        }

        if ((confirmedCount == 0) && (mCleanItems.contains(mHeaderJobs))) {
            mCleanItems.remove(mHeaderJobs);
        } else if ((confirmedCount > 0) && !mCleanItems.contains(mHeaderJobs)) {
            mCleanItems.add(mHeaderJobs);
        }

        if ((outgoingCount == 0) && (mCleanItems.contains(mHeaderOutgoingJobs))) {
            mCleanItems.remove(mHeaderOutgoingJobs);
        } else if ((outgoingCount > 0) && !mCleanItems.contains(mHeaderOutgoingJobs)) {
            mCleanItems.add(mHeaderOutgoingJobs);
        }

        updateDataSet(mCleanItems);

        // Listener callbacks run only after the data set is replaced, so the list is already
        // current when they react.
        if (!fetchList.isEmpty()) {
            mJobListener.onFetched(fetchList.toArray(new PlanMobileJob[fetchList.size()]));
        }

        if (!confirmedJobList.isEmpty()) {
            mJobListener.onAccept(confirmedJobList.toArray(new PlanMobileJob[confirmedJobList.size()]));
        }

    }

    /**
     * sort selects an entry of COMPARATOR_LIST; the filter and search are applied to headers now
     * and also stored for the next refresh().
     */
    void constrain(int projectFilter, int sort, String filter) {
        mCurrentFilter = projectFilter;
        mCurrentSearch = filter;

        for (IHeader item : getHeaderItems()) {
            if (item instanceof JobHeaderItem) {
                ((JobHeaderItem) item).filter(projectFilter, filter);
                ((JobHeaderItem) item).sort(COMPARATOR_LIST[sort]);
            }
        }
        // Passing the header list again makes the adapter redisplay the re-sorted and filtered sub
        // items.
        updateDataSet(mCleanItems);
    }

    @Override
    public boolean onItemClick(View view, final int position) {
        // Any tap resets the stored swipe state to the empty string.
        mSwipeListener.storeSwipeState("");

        final int size = getItemCount();
        // With headers expanded, the outgoing header is taken to be the last row; otherwise its
        // index in the header list is its row. Example: orders header with 3 jobs expanded plus
        // outgoing gives 5 rows, and row 4 opens the outgoing list.
        if ((mCleanItems.indexOf(mHeaderOutgoingJobs) != -1) && (((mCleanItems.size() < size) && (position == (size - 1)))
                || ((mCleanItems.size() == size) && (mCleanItems.indexOf(mHeaderOutgoingJobs) == position)))) {

            OutGoingSentActivity_.intent(getActivity()).mLocalStateString(LocalState.OUTGOING.value).start();
            return false;
        }

        // Non-selectable rows open the job overview; headers yield no job and nothing happens.
        if (!getItem(position).isSelectable()) {

            final PlanMobileJob job = getJobAtPosition(position);
            if (job != null) {

                final List<PlanMobileWorker> planMobileWorkerList = job.getPlanMobileWorkers(true);
                if (!planMobileWorkerList.isEmpty()) {
                    // One worker opens the overview directly; several workers are first offered in
                    // a list dialog, and the chosen index picks the worker id.
                    if (planMobileWorkerList.size() == 1) {
                        OrderOverviewActivity_.intent(getActivity()).mPlanMobileJobId(job.id()).mPlanMobileWorkerId(planMobileWorkerList.get(0).id()).start();
                    } else {
                        new MaterialDialog.Builder(getActivity()).title(R.string.PlanzeileWaehlen).items(planMobileWorkerList).itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog materialDialog, View view, int selectedPosition, CharSequence charSequence) {
                                OrderOverviewActivity_.intent(getActivity()).mPlanMobileJobId(job.id()).mPlanMobileWorkerId(planMobileWorkerList.get(selectedPosition).id()).start();
                            }
                        }).negativeText(R.string.Abbrechen).show();
                    }
                }
            }
            return false;
        }

        // While the action mode is active a tap only toggles the row's selection.
        if (mActionMode != null && position != -1) {
            updateSelection(position);
            return true;
        } else {
            // Outside selection a tap asks to accept the job; the job is looked up from the row
            // when the button is pressed.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DefaultTheme_DialogAlert);
            builder.setMessage(R.string.AuftragAnnehmen);

            builder.setPositiveButton(R.string.AuftragAnnehmen, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    mJobListener.onAccept(getJobAtPosition(position));
                }
            });
            builder.setNegativeButton(R.string.Abbrechen, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }

        return false;
    }

    @Override
    public void onItemLongClick(final int position) {

        if (!getItem(position).isSelectable()) {
            final PlanMobileJob job = getJobAtPosition(position);
            if (job != null) {
                final List<PlanMobileWorker> planMobileWorkerList = job.getPlanMobileWorkers(true);
                if (!planMobileWorkerList.isEmpty()) {
                    if (planMobileWorkerList.size() == 1) {
                        OrderOverviewActivity_.intent(getActivity()).mPlanMobileJobId(job.id()).mPlanMobileWorkerId(planMobileWorkerList.get(0).id()).start();
                    } else {
                        new MaterialDialog.Builder(getActivity()).title(R.string.PlanzeileWaehlen).items(planMobileWorkerList).itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog materialDialog, View view, int selectedPosition, CharSequence charSequence) {
                                OrderOverviewActivity_.intent(getActivity()).mPlanMobileJobId(job.id()).mPlanMobileWorkerId(planMobileWorkerList.get(selectedPosition).id()).start();
                            }
                        }).negativeText(R.string.Abbrechen).show();
                    }
                }
            }
            return;
        }

        // Only the first long press starts the action mode; later ones add to the same selection.
        if (mActionMode == null) {
            mActionMode = mToolbar.startActionMode(this);

        }
        updateSelection(position);
    }

    /**
     * Finishing the mode when the last item is deselected triggers onDestroyActionMode, which
     * clears the selection and resets mActionMode to null.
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

    private void setSelectionTitle(int count) {
        if (mActionMode != null)
            mActionMode.setTitle(String.valueOf(count));
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.job_list_select_menu, menu);

        // MULTI mode lets several rows be selected while the menu is shown.
        setMode(Mode.MULTI);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // false tells the framework that the menu was not changed.
        return false;

    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.job_action_accept:

                int i = 0;
                // Sized to the selection count and filled only from JobItem rows, in order of the
                // selected positions.
                final PlanMobileJob[] jobs = new PlanMobileJob[getSelectedItemCount()];

                for (Integer position : getSelectedPositions()) {
                    IFlexible f = getItem(position);
                    if (f instanceof JobItem) {
                        JobItem jobItem = (JobItem) f;
                        jobs[i] = jobItem.getmPlanMobileJob();
                        i++;
                    }
                }
                // The selection is cleared and the mode finished before onAccept, so the listener
                // sees the list back in idle mode.
                clearSelection();
                mActionMode.finish();
                mJobListener.onAccept(jobs);

                return true;
            case R.id.job_action_select_all:
                // The title is updated by hand because selectAll() does not go through
                // updateSelection().
                selectAll();
                setSelectionTitle(getSelectedItemCount());
                return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        clearSelection();
        // Returning to IDLE and clearing mActionMode lets the next tap show the accept dialog
        // again.
        setMode(FlexibleAdapter.Mode.IDLE);
        mActionMode = null;
    }

    /**
     * Returns true when the back press only closed the action mode, so the caller should not
     * handle it further.
     */
    boolean onBackPressed() {
        if (mActionMode != null) {
            mActionMode.finish();
            return true;
        }
        return false;
    }

    private Activity getActivity() {
        return mActivity;
    }

    /**
     * Returns null for header rows or any row that is not a JobItem.
     */
    private PlanMobileJob getJobAtPosition(int position) {
        IFlexible f = getItem(position);
        if (f instanceof JobItem) {
            JobItem jobItem = (JobItem) f;
            return jobItem.getmPlanMobileJob();
        }
        return null;
    }

    /**
     * Index in the header list, or -1 when that header is hidden because its count was zero.
     */
    public int getIndexOfOrderHeader() {
        return mCleanItems.indexOf(mHeaderJobs);
    }

    public int getIndexOfNewOrderHeader() {
        return mCleanItems.indexOf(mHeaderNewJobs);
    }

    /**
     * Looks in confirmed orders first, then in new orders, and expands only the first row whose
     * order number matches; notifyDataSetChanged redraws every row.
     */
    public void openSwipe(String orderNumber) {
        if (mHeaderJobs != null && mHeaderJobs.getSubItems() != null) {
            for (JobItem item : mHeaderJobs.getSubItems()) {
                if (item.getmPlanMobileJob().orderNumber().equals(orderNumber)) {
                    item.expandLeft();
                    notifyDataSetChanged();
                    return;
                }
            }
        }
        if (mHeaderNewJobs == null || mHeaderNewJobs.getSubItems() == null) {
            return;
        }
        for (JobItem item : mHeaderNewJobs.getSubItems()) {
            if (item.getmPlanMobileJob().orderNumber().equals(orderNumber)) {
                item.expandLeft();
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Lets the host keep track of which row is swiped open; an empty string is passed on each tap.
     */
    interface SwipeListener {

        void storeSwipeState(String item);
    }

    /**
     * onFetched receives the jobs that refresh() found still needing a fetch; onAccept receives
     * jobs accepted by the user or auto-accepted.
     */
    interface JobListener {

        void onFetched(PlanMobileJob... jobs);

        void onAccept(PlanMobileJob... jobs);
    }
}
