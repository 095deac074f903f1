/*
 * Opens a job's order overview as the job list would, from imported master data. It checks the
 * header, the per-type system rows and the screens that those rows and menu items lead to.
 * overviewIntent builds the start intent from the job and its first plan worker, and openOverview
 * waits for the loading label to go before a test reads the list. Rows are reached through
 * CaptureOrderTest.row, and started intents through the activity's shadow. Job 1003 is used
 * throughout, except in the info test, which uses job 1002.
 */
package com.dalratia.pestsoft.ui;

import android.content.Intent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalratia.pestsoft.OfficeSupport;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.Database;
import com.dalratia.pestsoft.db.MobileDetails;
import com.dalratia.pestsoft.db.PlanMobileDetailsSchema;
import com.dalratia.pestsoft.db.PlanMobileJob;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderOverviewTest {

    /** Job 1003 (in work, all systems of object 11) as the job list opens it. */
    static final int JOB_ID = 1003;

    /** The intent JobListAdapter starts for a job with one plan line of the logged-in user. */
    static Intent overviewIntent(int jobId) {
        PlanMobileJob job = PlanMobileJob.findById(jobId);
        // The worker id comes from the first plan worker returned by getPlanMobileWorkers(true),
        // so the job needs at least one.
        return OrderOverviewActivity_.intent(Application.getContext()).mPlanMobileJobId(job.id())
                .mPlanMobileWorkerId(job.getPlanMobileWorkers(true).get(0).id()).get();
    }

    static OrderOverviewActivity openOverview(int jobId) {
        OrderOverviewActivity activity = Robolectric.buildActivity(OrderOverviewActivity_.class, overviewIntent(jobId)).setup().get();
        final TextView loading = activity.findViewById(R.id.tv_systems_loading);
        // The label shows while the systems load; once it is anything but VISIBLE, the list is
        // ready.
        OfficeSupport.waitFor(() -> loading.getVisibility() != android.view.View.VISIBLE);
        return activity;
    }

    @Before
    public void setUp() {
        OfficeSupport.importAll();
    }

    @Test
    public void overviewShowsHeaderAndSystemCountsAndCreatesTheMobileJob() {
        // The job has no mobile job before its overview opens; opening it creates one, as the last
        // assertion checks.
        assertNull(PlanMobileJob.findById(JOB_ID).getMobileJob());

        OrderOverviewActivity activity = openOverview(JOB_ID);

        assertEquals("#A-5003 - #10000", ((TextView) activity.findViewById(R.id.tv_job_order_number)).getText().toString());
        // The systems label ends in the count, here ": 3" for the three systems of object 11.
        assertTrue(((TextView) activity.findViewById(R.id.tv_prep_overview_systems)).getText().toString().endsWith(": 3"));
        RecyclerView list = activity.findViewById(R.id.rv_overview_list);
        // Object 11: Köderbox and Schlagfalle (Nager), Klebefalle (Insekten), one system each
        assertEquals(3, list.getAdapter().getItemCount());
        assertNotNull(PlanMobileJob.findById(JOB_ID).getMobileJob());
    }

    @Test
    public void infoOffersTheOfficesDocumentsAndOpensOneAsPdf() throws Exception {
        // The office has job 1002's online info and its project document (type 3).
        OrderOverviewActivity overview = openOverview(1002);
        shadowOf(overview).clickMenuItem(R.id.action_info);
        InfoActivity info = (InfoActivity) Robolectric.buildActivity(InfoActivity_.class, shadowOf(overview).getNextStartedActivity()).setup().get();
        TextView text = info.findViewById(R.id.tv_info);
        // The info text arrives after the activity starts, so the test waits for any text before
        // comparing it.
        OfficeSupport.waitFor(() -> text.getText().length() > 0);
        assertEquals("Küche nur vor 10 Uhr betreten.", text.getText().toString());
        // Only the project document exists for this job, so only its section is visible.
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_project_doc).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.ll_object_doc).getVisibility());

        info.findViewById(R.id.btn_project_doc).performClick();
        OfficeSupport.waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        // The started intent carries the view intent in EXTRA_INTENT; its data path names the
        // local file that is read below.
        Intent view = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        byte[] pdf = Files.readAllBytes(new File(view.getData().getPath()).toPath());
        // ISO-8859-1 maps each byte to one char, so the file's first four bytes can be compared
        // with "%PDF".
        assertTrue(new String(pdf, StandardCharsets.ISO_8859_1).startsWith("%PDF"));
    }

    @Test
    public void overviewRowListsTheSystemsOfItsType() {
        OrderOverviewActivity overview = openOverview(JOB_ID);
        RecyclerView rows = overview.findViewById(R.id.rv_overview_list);
        // Row 0 is the Köderbox row of the rodent traps; clicking it starts a list of that type's
        // systems.
        CaptureOrderTest.row(rows, 0).performClick();
        ListViewActivity list = (ListViewActivity) Robolectric.buildActivity(ListViewActivity_.class, shadowOf(overview).getNextStartedActivity()).setup().get();

        assertEquals("Nager - Köderbox", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView systems = list.findViewById(R.id.rv_listview);
        assertEquals(1, systems.getAdapter().getItemCount());
        // The single Köderbox system's first column begins with "1".
        assertTrue(((TextView) CaptureOrderTest.row(systems, 0).findViewById(R.id.tv_list_first)).getText().toString().startsWith("1"));
    }

    @Test
    public void rowOfATypeWhoseKindIsMissingStillOpensItsSystems() {
        // Klebefalle (type 3) names a kind that the office has not sent.
        Database.getInstance().getWritableDatabase().execSQL("UPDATE traptype SET fk_trapkind = 9 WHERE pk_traptype = 3");
        OrderOverviewActivity overview = openOverview(JOB_ID);
        RecyclerView rows = overview.findViewById(R.id.rv_overview_list);
        View klebefalle = null;
        // Finds the row whose views show "Klebefalle", keeping the last match.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            if (CompletionActivityTest.shows(CaptureOrderTest.row(rows, i), "Klebefalle")) {
                klebefalle = CaptureOrderTest.row(rows, i);
            }
        }
        klebefalle.performClick();
        Intent started = shadowOf(overview).getNextStartedActivity();
        assertEquals("NameMissing - Klebefalle", started.getStringExtra("mTitle"));
    }

    @Test
    public void typesLeftOutByAnEarlierSelectionReturnWhenItIsCleared() {
        OrderOverviewActivity overview = openOverview(JOB_ID);
        TextView loading = overview.findViewById(R.id.tv_systems_loading);
        RecyclerView rows = overview.findViewById(R.id.rv_overview_list);
        // As the preparation's type list stores it: only Köderbox (type 1) of the rodent traps.
        MobileDetails koederbox = new MobileDetails(null);
        koederbox.planMobileJobId(JOB_ID);
        koederbox.entityType(PlanMobileDetailsSchema.EntityType.SYSTEMTYPE.value());
        koederbox.entityId(1);
        koederbox.save();
        overview.findViewById(R.id.iv_filter).performClick();
        // The filter icon starts the preparation for a result; replaying result code 3 to that
        // request makes the overview reload.
        Intent preparation = shadowOf(overview).getNextStartedActivityForResult().intent;
        shadowOf(overview).receiveResult(preparation, 3, null);
        OfficeSupport.waitFor(() -> loading.getVisibility() != View.VISIBLE);
        // With only Köderbox kept among the rodent types, Schlagfalle drops out and two rows
        // remain.
        assertEquals(2, rows.getAdapter().getItemCount());

        // Removing the detail clears the selection; the same result then brings back all three
        // rows and the count ": 3".
        MobileDetails.getMobileDetail(JOB_ID, PlanMobileDetailsSchema.EntityType.SYSTEMTYPE, 1, null).remove();
        shadowOf(overview).receiveResult(preparation, 3, null);
        OfficeSupport.waitFor(() -> loading.getVisibility() != View.VISIBLE);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertTrue(((TextView) overview.findViewById(R.id.tv_prep_overview_systems)).getText().toString().endsWith(": 3"));
    }
}
