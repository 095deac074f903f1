/*
 * Sends two job states for a saved mobile job to the local office server. The first reaches the
 * server directly, and its fields are checked. The second is sent while the server is unavailable,
 * so it waits in the request queue kept in preferences until submitRequests delivers it. The
 * imports must succeed first because the job is filled from imported plan 1004.
 */
package com.dalratia.pestsoft.db;

import android.app.Activity;

import com.dalratia.pestsoft.OfficeSupport;
import com.dalratia.pestsoft.ftp.DatabaseImporter;
import com.dalratia.pestsoft.utils.GeneralUtils;
import com.dalratia.pestsoft.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import office.OfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job states reach the office; while it is down they are queued and sent later. */
@RunWith(RobolectricTestRunner.class)
public class JobStateTest {

    @Test
    public void jobStateIsRecordedOrQueuedWhileTheOfficeIsDown() throws Exception {
        OfficeServer office = OfficeSupport.start();
        OfficeSupport.register();
        PrefUtils.setCurrentUserId(OfficeSupport.OTHER_USER_ID);
        assertNull(OfficeSupport.run(DatabaseImporter.importMasterData()));
        assertNull(OfficeSupport.run(DatabaseImporter.importUserData()));
        PlanMobileJob plan = PlanMobileJob.findById(1004);
        MobileJob job = new MobileJob(null);
        job.actionType(ExportActionType.UPDATE);
        job.jobForEmployeeId(OfficeSupport.OTHER_USER_ID);
        MobileJob.fromPlanMobileJob(job, plan);
        job.save();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // States already recorded are counted first, so the checks see only what this test sends.
        int recorded = office.jobStates().size();

        MobileJob.findById(job.id()).sendSetJobState(activity, 13, plan.getPlanMobileWorkerIds(true));
        // The send finishes off the calling thread, so the test polls until the new record
        // appears.
        OfficeSupport.waitFor(() -> office.jobStates().size() == recorded + 1);
        OfficeServer.JobState state = office.jobStates().get(recorded);
        // Joining the four fields into one string shows all of them when the check fails.
        assertEquals("5004;13;2005;9", state.plannedOrderId + ";" + state.state + ";" + state.planLine + ";" + state.userId);

        office.setAvailable(false);
        try {
            MobileJob.findById(job.id()).sendSetJobState(activity, 7, plan.getPlanMobileWorkerIds(true));
            // A queued request, rather than a server record, shows that the send was deferred.
            OfficeSupport.waitFor(() -> !PrefUtils.getRequestsToSubmit().isEmpty());
        } finally {
            // Availability is restored in finally, so a failed wait still leaves the server up for
            // the rest of the test.
            office.setAvailable(true);
        }
        assertEquals(recorded + 1, office.jobStates().size());
        GeneralUtils.submitRequests(activity);
        // The last check runs only after the second record has arrived and the queue is empty.
        OfficeSupport.waitFor(() -> office.jobStates().size() == recorded + 2 && PrefUtils.getRequestsToSubmit().isEmpty());
        assertEquals("7", office.jobStates().get(recorded + 1).state);
    }
}
