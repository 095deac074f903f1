package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalratia.pestsoft.OfficeSupport;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.ExportActionType;
import com.dalratia.pestsoft.db.LocalState;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import office.OfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the completion screen, each opened from the order overview as the app does. */
@RunWith(RobolectricTestRunner.class)
public class CompletionActivityTest {

    /** Plan job 1003 (object 11, in work) and its plan line for USER_ID. */
    static final int PLAN_JOB = 1003;
    static final int PLAN_WORKER = 2004;

    OfficeServer office;

    @Before
    public void setUp() {
        office = OfficeSupport.start();
        OfficeSupport.importAll();
    }

    /**
     * Opens the completion screen with the intent the order overview's "finish" builds, after
     * storing the job as the overview does on its first opening.
     */
    static CompletionActivity_ openCompletion() {
        if (job() == null) {
            MobileJob job = new MobileJob(null);
            job.actionType(ExportActionType.UPDATE);
            job.jobForEmployeeId(PrefUtils.getCurrentUserId());
            MobileJob.fromPlanMobileJob(job, PlanMobileJob.findById(PLAN_JOB));
            job.localState(LocalState.NORMAL);
            job.planmobileWorkerId(PLAN_WORKER);
            job.save();
        }
        Intent intent = CompletionActivity_.intent(Application.getContext())
                .mMobileJobId(job().id()).mPlanMobileWorkerId(PLAN_WORKER).get();
        CompletionActivity_ completion = Robolectric.buildActivity(CompletionActivity_.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return completion;
    }

    /** Builds the activity that the given one started last. */
    static Activity start(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        Activity activity = Robolectric.buildActivity(classOf(next), next).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static MobileJob job() {
        return PlanMobileJob.findById(PLAN_JOB).getMobileJob();
    }

    @Test
    public void completedSwitchSetsExecutedDateAndOutgoingStateAndNotesPersist() {
        CompletionActivity_ completion = openCompletion();
        assertTrue(job().orderDateExecuted() == null);

        completion.findViewById(R.id.sw_completed).performClick();
        completion.findViewById(R.id.sw_manual_notes).performClick();

        MobileJob job = job();
        assertNotNull(job.orderDateExecuted());
        assertTrue(job.isJobFinished());
        assertEquals(LocalState.OUTGOING, job.localState());
        assertTrue(job.hasManualNotes());

        CompletionActivity_ again = openCompletion();
        assertTrue(((android.widget.Switch) again.findViewById(R.id.sw_manual_notes)).isChecked());
        assertFalse(again.findViewById(R.id.sw_completed).isEnabled());
    }
}
