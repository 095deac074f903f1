/*
 * Robolectric tests of the swipe buttons in the job list's rows. Delete opens a screen that sends
 * state 8 to the office. Forward first shows a dialog of the order's plan lines and then a screen
 * that sends state 14. The test starts the office, imports its data and applies the seed states of
 * JobListActivityTest, so the rows match that class's "[(1), (2), A-5002, A-5003]". Each action is
 * checked through the first state the office records after a count taken just before it.
 */
package com.dalratia.pestsoft.ui.joblist;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalratia.pestsoft.OfficeSupport;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.Employee;
import com.dalratia.pestsoft.db.PlanMobileWorker;
import com.dalratia.pestsoft.ui.EditOrderDeleteActivity_;
import com.dalratia.pestsoft.ui.EditOrderForwardActivity_;
import com.dalratia.pestsoft.ui.spinner.MaterialSpinner;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.telsalio.accordionswipelayout.library.SwipeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import office.OfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Delete an order and forward it to another employee through the job list's swipe buttons. */
@RunWith(RobolectricTestRunner.class)
public class EditOrderActivitiesTest {

    private JobListActivity_ openList() {
        JobListActivity_ list = Robolectric.buildActivity(JobListActivity_.class,
                JobListActivity_.intent(Application.getContext()).get()).setup().get();
        // Idling the looper lets the list load its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** Opens the right swipe buttons and clicks the one with this text in the row at position and returns the started screen. */
    private static Intent swipe(JobListActivity_ list, int position, String button) {
        RecyclerView rows = list.findViewById(R.id.rv_test);
        rows.measure(1080, 1920);
        rows.layout(0, 0, 1080, 1920);
        // The list is laid out by hand so the holder at this position exists; a position without a
        // holder throws NullPointerException here.
        SwipeLayout row = rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.sl_layout);
        row.setItemState(SwipeLayout.ITEM_STATE_RIGHT_EXPAND, false);
        ArrayList<View> found = new ArrayList<>();
        // Buttons are found by content description, so the button text must match one, e.g.
        // "Löschen"; found.get(0) throws if none matches.
        row.findViewsWithText(found, button, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This is null when the click started no screen, as when forwarding first opens a dialog.
        return shadowOf(list).getNextStartedActivity();
    }

    /**
     * Waits for a new state, checks that it belongs to plannedOrderId, and returns the state as an
     * int; a non-numeric state throws NumberFormatException.
     */
    private static int recordedState(OfficeServer office, int from, String plannedOrderId) {
        OfficeSupport.waitFor(() -> office.jobStates().size() > from);
        OfficeServer.JobState state = office.jobStates().get(from);
        assertEquals(plannedOrderId, state.plannedOrderId);
        return Integer.parseInt(state.state);
    }

    @Test
    public void deleteSendsState8AndForwardSendsState14() {
        OfficeServer office = OfficeSupport.start();
        OfficeSupport.importAll();
        JobListActivityTest.seedStates();

        // delete the confirmed job A-5002 (one plan line)
        JobListActivity_ list = openList();
        assertEquals("[(1), (2), A-5002, A-5003]", JobListActivityTest.rows(list).toString());
        // Position 2 is A-5002, because the two header rows come first.
        Intent intent = swipe(list, 2, "Löschen");
        EditOrderDeleteActivity_ delete = Robolectric.buildActivity(EditOrderDeleteActivity_.class, intent).setup().get();
        ((TextInputLayout) delete.findViewById(R.id.til_delete_note)).getEditText().setText("Kunde verzogen");
        // States the office already holds are skipped when the delete's state is read.
        int recorded = office.jobStates().size();
        delete.findViewById(R.id.btn_delete_ok).performClick();
        assertEquals(8, recordedState(office, recorded, "5002"));
        // The confirmation dialog appears after the office has answered, so the test waits for it
        // to be showing.
        OfficeSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(8, PlanMobileWorker.findById(2003).orderState().intValue());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(delete.isFinishing());

        // the disposing colleague forwards his plan line of the new job A-5001
        PrefUtils.setCurrentUserId(OfficeSupport.DISPO_USER_ID);
        PlanMobileWorker.findById(2002).setState(5);
        list = openList();
        JobListAdapter adapter = (JobListAdapter) ((RecyclerView) list.findViewById(R.id.rv_test)).getAdapter();
        // The new-jobs header starts collapsed; expanding it makes A-5001 row 1.
        adapter.expand(adapter.getIndexOfNewOrderHeader());
        // Forwarding starts no screen at once; the latest dialog lists the order's plan lines
        // instead.
        assertNull(swipe(list, 1, "Weiterleiten"));
        MaterialDialog lines = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog's list is laid out by hand so its row holders exist.
        lines.getRecyclerView().measure(1080, 1920);
        lines.getRecyclerView().layout(0, 0, 1080, 1920);
        lines.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick(); // line 2002
        shadowOf(Looper.getMainLooper()).idle();
        intent = shadowOf(list).getNextStartedActivity();
        EditOrderForwardActivity_ forward = Robolectric.buildActivity(EditOrderForwardActivity_.class, intent).setup().get();
        MaterialSpinner employee = forward.findViewById(R.id.sp_forward_employee);
        // Selects the employee whose id is OfficeSupport.USER_ID. If several match, the last one
        // wins; if none matches, the selection is left as it was.
        for (int i = 0; i < employee.getAdapter().getCount(); i++) {
            if (((Employee) employee.getAdapter().getItem(i)).id() == OfficeSupport.USER_ID) {
                employee.setSelection(i);
            }
        }
        recorded = office.jobStates().size();
        forward.findViewById(R.id.btn_forward_ok).performClick();
        assertEquals(14, recordedState(office, recorded, "5001"));
        // The forwarded line's id is sent as planLine.
        assertEquals("2002", office.jobStates().get(recorded).planLine);
    }
}
