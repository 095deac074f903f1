/*
 * Walks from the job list's request tab to the request screen against an OfficeServer. The test
 * waits for the address spinner to be filled, since it loads asynchronously. A first submit
 * without a type must mark the type spinner and send nothing to the office. A second submit must
 * queue the order number the office issued; confirming the dialog then returns it as the
 * "response" extra.
 */
package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.dalratia.pestsoft.OfficeSupport;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.Database;
import com.dalratia.pestsoft.ui.joblist.JobListActivity_;
import com.dalratia.pestsoft.ui.spinner.MaterialSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import office.OfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Request a new order from the job list's request tab. */
@RunWith(RobolectricTestRunner.class)
public class RequestOrderActivityTest {

    @Test
    public void requestSendsTheFormStoresTheOfficesOrderNumberAndRefusesAMissingField() {
        OfficeServer office = OfficeSupport.start();
        OfficeSupport.importAll();
        JobListActivity_ list = Robolectric.buildActivity(JobListActivity_.class,
                JobListActivity_.intent(Application.getContext()).get()).setup().get();
        list.findViewById(R.id.tab_add_new_job).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(RequestOrderActivity_.class.getName(), intent.getComponent().getClassName());
        RequestOrderActivity_ activity = Robolectric.buildActivity(RequestOrderActivity_.class, intent).setup().get();
        final MaterialSpinner address = activity.findViewById(R.id.sp_request_address);
        OfficeSupport.waitFor(() -> address.getAdapter() != null && address.getAdapter().getCount() > 0);
        // The office's order count is taken before submitting, so the check after the refused
        // submit can show that no order was requested.
        int orders = office.orderNumbers().size();

        address.setSelection(0);
        activity.findViewById(R.id.btn_request_ok).performClick();
        MaterialSpinner type = activity.findViewById(R.id.sp_request_type);
        assertNotNull(type.getError());
        assertEquals(orders, office.orderNumbers().size());

        type.setSelection(0);
        activity.findViewById(R.id.btn_request_ok).performClick();
        // The queued row appears asynchronously, so the test waits for queue_job to hold one.
        OfficeSupport.waitFor(() -> queuedOrderNumber() != null);
        assertEquals(office.lastOrderNumber(), queuedOrderNumber());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(office.lastOrderNumber(), shadowOf(activity).getResultIntent().getStringExtra("response"));
    }

    /**
     * Returns the order number in the first queue_job row, or null while the table is empty. That
     * makes it usable directly as a wait condition. The cursor is closed by try-with-resources.
     */
    private static String queuedOrderNumber() {
        try (Cursor cursor = Database.getInstance().query("SELECT order_number FROM queue_job", new String[0])) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
