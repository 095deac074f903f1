/*
 * Robolectric tests of the job list in the state the login import leaves. setUp imports the office
 * data, applies seedStates and builds the activity, idling the looper so its rows are loaded. Rows
 * are compared through rows(): a header becomes its count in brackets and a job its order number.
 * For example, "[(1), (2), A-5002, A-5003]" is a collapsed header of one new job, then a header of
 * two confirmed jobs followed by their rows. Database changes reach the list by pausing and
 * resuming the controller. Tests that talk to the office start it themselves and compare its
 * recorded states from a count taken before each action.
 */
package com.dalratia.pestsoft.ui.joblist;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalratia.pestsoft.OfficeSupport;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.Database;
import com.dalratia.pestsoft.db.ExportActionType;
import com.dalratia.pestsoft.db.LocalState;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.PlanMobileDetailsSchema;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.PlanMobileWorker;
import com.dalratia.pestsoft.ui.LoginActivity_;
import com.dalratia.pestsoft.ui.ToolbarActionMode;
import com.dalratia.pestsoft.utils.PrefUtils;

import android.os.Environment;

import com.dalratia.pestsoft.utils.CryptoUtils;
import com.dalratia.pestsoft.utils.HttpUtils;

import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import office.OfficeServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The job list the app opens after login, with the state login leaves. */
@RunWith(RobolectricTestRunner.class)
public class JobListActivityTest {

    /**
     * The controller is kept so tests can pause and resume this same activity, which makes the
     * list read the database again.
     */
    private ActivityController<JobListActivity_> controller;
    private JobListActivity_ activity;

    @Before
    public void setUp() {
        OfficeSupport.importAll();
        seedStates();
        controller = Robolectric.buildActivity(JobListActivity_.class,
                JobListActivity_.intent(Application.getContext()).get()).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The plan line states of the seed (the office keeps the states other tests sent). */
    static void seedStates() {
        PlanMobileWorker.findById(2001).setState(5);
        PlanMobileWorker.findById(2003).setState(13);
        PlanMobileWorker.findById(2004).setState(7);
    }

    /** Headers as "count" and jobs as order numbers, in the rows the list shows. */
    static List<String> rows(JobListActivity activity) {
        // Each item must be a JobItem or a JobHeaderItem; any other type throws ClassCastException
        // at the cast.
        JobListAdapter adapter = (JobListAdapter) ((RecyclerView) activity.findViewById(R.id.rv_test)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            rows.add(item instanceof JobItem ? ((JobItem) item).getmPlanMobileJob().orderNumber()
                    : ((JobHeaderItem) item).number);
        }
        return rows;
    }

    @Test
    public void listShowsNewConfirmedAndOutgoingJobsAndSearchFilterAndSortChangeIt() {
        // new (collapsed), confirmed (expanded, date order)
        assertEquals("[(1), (2), A-5002, A-5003]", rows(activity).toString());

        Spinner sort = activity.findViewById(R.id.sp_sort_jobs);
        sort.setSelection(2); // zip code, numeric
        shadowOf(Looper.getMainLooper()).idle();
        // Sorting changes only the order inside the confirmed group; the headers keep their
        // places.
        assertEquals("[(1), (2), A-5003, A-5002]", rows(activity).toString());

        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.tb_toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // "a-5002" still finds A-5002, so case does not matter. Both header counts shrink to what
        // matches: 0 new, 1 confirmed.
        search.setQuery("a-5002", false);
        assertEquals("[(0), (1), A-5002]", rows(activity).toString());
        // Clearing the query restores all rows before the filter is tried.
        search.setQuery("", false);

        Spinner filter = activity.findViewById(R.id.sp_filter_jobs);
        filter.setSelection(2); // "Alle", Regelkontrolle, Sonderbekämpfung
        shadowOf(Looper.getMainLooper()).idle();
        // This filter leaves the same rows as the search did.
        assertEquals("[(0), (1), A-5002]", rows(activity).toString());
        // Position 0 restores the unfiltered list for the outbox check below.
        filter.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();

        // a finished job waits in the outbox
        MobileJob job = new MobileJob(null);
        job.actionType(ExportActionType.UPDATE);
        job.jobForEmployeeId(OfficeSupport.USER_ID);
        MobileJob.fromPlanMobileJob(job, PlanMobileJob.findById(1003));
        job.localState(LocalState.OUTGOING);
        job.save();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // A-5003 leaves the confirmed group, so that count drops to 1, and an outbox header with
        // count 1 is added at the end.
        assertEquals("[(1), (1), A-5002, (1)]", rows(activity).toString());
    }

    @Test
    public void aJobWithAContactWhoseParentAddressIsMissingIsStillShown() {
        // a contact of A-5002 under a parent address the device does not have
        Database.getInstance().getWritableDatabase().execSQL(
                "INSERT INTO address (pk_adress, fk_parentid, name_last) VALUES (?, ?, ?)",
                new Object[] {104, 999, "Kurz"});
        Database.getInstance().getWritableDatabase().execSQL(
                "INSERT INTO planmobiledetail (pk_planmobiledetail, fk_planmobilejob, fk_technician, entity_type, entity_pk) VALUES (?, ?, ?, ?, ?)",
                new Object[] {3004, 1002, OfficeSupport.USER_ID, PlanMobileDetailsSchema.EntityType.CONTACT.value(), 104});
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.rv_test);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        // The row at position 2 must still bind, and the rows must be the same as without the
        // contact.
        assertNotNull(list.findViewHolderForAdapterPosition(2));
        assertEquals("[(1), (2), A-5002, A-5003]", rows(activity).toString());
    }

    /**
     * Lays out the list so the holder exists, then clicks or long-clicks the row's swipe layout.
     * Idling afterwards lets the dialog or action mode appear.
     */
    private void clickRow(int position, boolean longClick) {
        RecyclerView list = activity.findViewById(R.id.rv_test);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        android.view.View row = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.sl_layout);
        if (longClick) {
            row.performLongClick();
        } else {
            row.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lists every state the office recorded from index from onward as "order:state", e.g.
     * "[5001:13]"; a from above the current size makes subList throw.
     */
    private static String states(OfficeServer office, int from) {
        List<String> states = new ArrayList<>();
        for (OfficeServer.JobState state : office.jobStates().subList(from, office.jobStates().size())) {
            states.add(state.plannedOrderId + ":" + state.state);
        }
        return states.toString();
    }

    @Test
    public void acceptOneAndSeveralNewJobsAndQueueWhileTheOfficeIsDown() {
        OfficeServer office = OfficeSupport.start();
        // two more new jobs
        PlanMobileWorker.findById(2003).setState(5);
        PlanMobileWorker.findById(2004).setState(5);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        JobListAdapter adapter = (JobListAdapter) ((RecyclerView) activity.findViewById(R.id.rv_test)).getAdapter();
        // The header is expanded so its three jobs become rows 1 to 3.
        adapter.expand(adapter.getIndexOfNewOrderHeader());
        assertEquals("[(3), A-5001, A-5002, A-5003]", rows(activity).toString());
        int recorded = office.jobStates().size();

        // Clicking row 1 (A-5001) opens a confirmation; its positive button sends state 13 for
        // order 5001.
        clickRow(1, false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OfficeSupport.waitFor(() -> office.jobStates().size() == recorded + 1);
        assertEquals("[5001:13]", states(office, recorded));
        assertEquals(13, PlanMobileJob.findById(1001).getState());
        // A-5001 moves to the confirmed group; the new header is collapsed again and counts the
        // two jobs left.
        assertEquals("[(2), (1), A-5001]", rows(activity).toString());

        // select mode while the office is down: both are accepted locally, one request is queued
        office.setAvailable(false);
        try {
            adapter = (JobListAdapter) ((RecyclerView) activity.findViewById(R.id.rv_test)).getAdapter();
            // The reload collapsed the new header, so it is expanded again before row 1 is
            // pressed.
            adapter.expand(adapter.getIndexOfNewOrderHeader());
            // A long press enters select mode, in which select-all and accept act on both
            // remaining new jobs.
            clickRow(1, true);
            ToolbarActionMode actionMode = activity.findViewById(R.id.tb_actionmode);
            actionMode.getMenu().performIdentifierAction(R.id.job_action_select_all, 0);
            actionMode.getMenu().performIdentifierAction(R.id.job_action_accept, 0);
            // The test waits on the stored queue of requests rather than on the office, which
            // records nothing while it is down.
            OfficeSupport.waitFor(() -> !PrefUtils.getRequestsToSubmit().isEmpty());
        } finally {
            office.setAvailable(true);
        }
        assertEquals(13, PlanMobileJob.findById(1002).getState());
        assertEquals(13, PlanMobileJob.findById(1003).getState());
        // The office recorded nothing during the outage.
        assertEquals(recorded + 1, office.jobStates().size());

        // Resuming with the office back submits the queued request. The wait accepts an empty
        // value or "[]", since an empty queue can be stored either way.
        controller.pause().resume();
        OfficeSupport.waitFor(() -> PrefUtils.getRequestsToSubmit().isEmpty() || "[]".equals(PrefUtils.getRequestsToSubmit()));
        // Both jobs accepted offline arrive after 5001's earlier state.
        assertEquals("[5001:13, 5002:13, 5003:13]", states(office, recorded));
        // Only the start of the rows is compared: a header of three followed by the three jobs.
        assertTrue(rows(activity).toString().startsWith("[(3), A-5001, A-5002, A-5003"));
    }

    @Test
    public void updateTabImportsTheOfficesNewPlanningDataAndTheAttachments() throws Exception {
        // the office's desk confirms the new job A-5001 for him: the office records the state
        Request request = new Request.Builder().url(PrefUtils.getHostUrl() + HttpUtils.SET_MOBILEJOBSTATE)
                .post(HttpUtils.getSetMobileJobStateBody(OfficeSupport.DEVICE_ID, CryptoUtils.encrypt(PrefUtils.getTransferPassword()),
                        "7", "11", "5001", "13", "", "", "", "", "", "", "", "", "2001")).build();
        HttpUtils.getInstance().newCall(request).execute().close();
        // The attachment must not exist before the update, so the later check proves the update
        // fetched it.
        File attachment = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "attach_9001.jpg");
        assertFalse(attachment.exists());

        activity.findViewById(R.id.tab_update_jobs).performClick();
        // master data older than the office's (no update at login): the list asks, update anyway
        OfficeSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEUTRAL).performClick();
        // The import runs in the background, so the test waits for both the row and the file.
        OfficeSupport.waitFor(() -> rows(activity).contains("A-5001") && attachment.exists()); // now a confirmed job
        assertEquals(13, PlanMobileJob.findById(1001).getState());
    }

    @Test
    public void logoutFromTheMenuReturnsToLogin() {
        // Logging out starts the login screen and finishes the list.
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        assertEquals(LoginActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
