/*
 * Drives time tracking through the UI in Robolectric and checks what reaches the database and the
 * office inbox. The first test opens the tracking screen from the job list tab and starts two work
 * types. It then ends the day and waits until the stored rows have been uploaded. The second test
 * builds a one-hour row directly through the Timetracker and splits part of it off in the edit
 * screen. It then deletes that part again and reloads the original row from the database. Both
 * tests act on the Timetracker singleton, so its state carries over between calls within a test.
 */
package com.dalratia.pestsoft.ui.joblist;

import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalratia.pestsoft.OfficeSupport;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.LocalState;
import com.dalratia.pestsoft.db.ResourceOperationTime;
import com.dalratia.pestsoft.db.TypesOfWork;
import com.dalratia.pestsoft.timetracking.Timetracker;
import com.dalratia.pestsoft.ui.TimetrackingActivity_;
import com.dalratia.pestsoft.ui.TimetrackingDetailFragment;
import com.dalratia.pestsoft.ui.spinner.MaterialSpinner;
import com.dalratia.pestsoft.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Time tracking from the job list's tab: start a work type, switch, end the day, upload. */
@RunWith(RobolectricTestRunner.class)
public class TimetrackingTest {

    /**
     * Counts the inbox files whose name contains "resourceoperationtime". The try-with-resources
     * closes the directory stream that Files.list opens. Callers compare two counts instead of
     * expecting a fixed number, so files already in the inbox do not matter.
     */
    private static long uploads(Path inbox) throws IOException {
        try (Stream<Path> files = Files.list(inbox)) {
            return files.filter(p -> p.getFileName().toString().contains("resourceoperationtime")).count();
        }
    }

    @Test
    public void startSwitchAndEndTheDayUploadsTheRows() throws Exception {
        Path inbox = OfficeSupport.start().inbox();
        OfficeSupport.importAll();
        PrefUtils.setUseTimetracking(true);
        JobListActivity_ list = Robolectric.buildActivity(JobListActivity_.class,
                JobListActivity_.intent(Application.getContext()).get()).setup().get();
        // The tab click only records an Intent under Robolectric. The test reads it back with
        // getNextStartedActivity and builds the activity itself, so the screen gets exactly the
        // extras the job list sent.
        list.findViewById(R.id.tab_time_tracking).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        TimetrackingActivity_ activity = Robolectric.buildActivity(TimetrackingActivity_.class, intent).setup().get();
        // Runs the work that setup posted to the main looper, so the spinner is filled before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialSpinner workType = activity.findViewById(R.id.sp_types_of_work);

        workType.setSelection(0);
        activity.findViewById(R.id.btn_start).performClick();
        // The tracker's current activity must carry the id of the work type selected when Start
        // was pressed.
        assertEquals(((TypesOfWork) workType.getSelectedItem()).id().intValue(), Timetracker.getInstance().getCurrentActivity().workType());
        workType.setSelection(0); // the seed offers one work type besides order work
        activity.findViewById(R.id.btn_start).performClick();
        assertEquals(((TypesOfWork) workType.getSelectedItem()).id().intValue(), Timetracker.getInstance().getCurrentActivity().workType());
        // Each Start click added a row for today, so two clicks give two rows.
        assertEquals(2, Timetracker.getInstance().getToday().size());

        // The baseline is taken before stopping, so only files written by ending the day raise the
        // count.
        long before = uploads(inbox);
        // Stop only asks for confirmation; the POSITIVE button of that MaterialDialog actually
        // ends the day, after which no activity is current.
        activity.findViewById(R.id.btn_stop).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertNull(Timetracker.getInstance().getCurrentActivity());
        // The upload completes asynchronously. The test waits until none of the user's rows is
        // left in the NORMAL local state, and only then checks the inbox.
        OfficeSupport.waitFor(() -> ResourceOperationTime.getResourceOperationTimes(OfficeSupport.USER_ID,
                LocalState.NORMAL.value).isEmpty());
        assertTrue(uploads(inbox) > before);
    }

    @Test
    public void deletingASplitOffRowKeepsTheDayStartOfTheRowBefore() {
        OfficeSupport.importAll();
        PrefUtils.setUseTimetracking(true);
        Timetracker tracker = Timetracker.getInstance();
        // Order work on job 1003 is started and the day is ended at once, so today holds exactly
        // one closed row.
        tracker.startActivity(Timetracker.WORK_TYPE_ORDER, 1003, 0);
        tracker.endDay();
        // One hour of order work that started the day.
        ResourceOperationTime work = tracker.getToday().get(0);
        // The row is made exactly one hour long: timeSpent is 1 and timeTill is timeFrom plus
        // 3,600,000 ms. It is saved so that the edit screen reads these values from the database.
        work.timeSpent(1f).timeTill(new Date(work.timeFrom().getTime() + TimeUnit.HOURS.toMillis(1))).save();
        // A dayStarted of 1 marks this row as the first of the day; the final assertion checks
        // that it survives the merge.
        assertEquals(1, work.dayStarted());

        TimetrackingActivity_ activity = Robolectric.buildActivity(TimetrackingActivity_.class).setup().get();
        // Opens the edit screen for the row directly. Idling the looper then lets the screen's
        // posted work run before its views are used.
        activity.onTimetrackingItemEdit(work);
        shadowOf(Looper.getMainLooper()).idle();
        ((MaterialSpinner) activity.findViewById(R.id.spinner)).setSelection(0);
        activity.findViewById(R.id.btnAdd).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The detail fragment is looked up by its TAG, so it must already be attached when the add
        // is confirmed.
        TimetrackingDetailFragment detail = (TimetrackingDetailFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(TimetrackingDetailFragment.TAG);
        // The split-off row is deleted again; its time goes back to the first row.
        detail.onTimetrackingDetailDeleted(1);

        // The row is reloaded by id, so the assertions see the saved state and not the object held
        // in memory.
        ResourceOperationTime merged = ResourceOperationTime.findById(work.id());
        // A delta of 0.001 allows for float rounding in the hours that were added back.
        assertEquals(1f, merged.timeSpent(), 0.001f);
        assertEquals(1, merged.dayStarted());
    }
}
