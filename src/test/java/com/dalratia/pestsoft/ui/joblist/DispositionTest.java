package com.dalratia.pestsoft.ui.joblist;

import android.content.ClipData;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.MotionEvent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.dalratia.pestsoft.OfficeSupport;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.PlanMobileWorker;
import com.dalratia.pestsoft.ui.DispositionActivity_;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.HttpUtils;
import com.dalratia.pestsoft.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import office.OfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The disposing colleague plans his accepted line in the calendar tab and removes it again. */
@RunWith(RobolectricTestRunner.class)
public class DispositionTest {

    /**
     * Builds the job list, clicks its calendar tab and builds the calendar from the intent that
     * click started, so the calendar gets the extras the app passes. Idling the main looper lets
     * posted work finish before the caller reads views.
     */
    private static DispositionActivity_ openCalendar() {
        JobListActivity_ list = Robolectric.buildActivity(JobListActivity_.class,
                JobListActivity_.intent(Application.getContext()).get()).setup().get();
        list.findViewById(R.id.tab_calendar).performClick();
        DispositionActivity_ dispo = Robolectric.buildActivity(DispositionActivity_.class,
                shadowOf(list).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return dispo;
    }

    /**
     * Waits until the office holds more than from states, then formats the one at index from as
     * "order:state:line", e.g. "5001:22:2002". Later states are not read.
     */
    private static String recordedStates(OfficeServer office, int from) {
        OfficeSupport.waitFor(() -> office.jobStates().size() > from);
        OfficeServer.JobState state = office.jobStates().get(from);
        return state.plannedOrderId + ":" + state.state + ":" + state.planLine;
    }

    @Test
    public void dropPlansTheLineWithState22AndLongPressRemovesItWithState21() {
        OfficeServer office = OfficeSupport.start();
        OfficeSupport.importAll();
        PrefUtils.setCurrentUserId(OfficeSupport.DISPO_USER_ID);
        PlanMobileWorker.findById(2002).setState(13); // his line of A-5001, accepted
        DispositionActivity_ dispo = openCalendar();
        RecyclerView lines = dispo.findViewById(R.id.recyclerView);
        assertEquals(1, lines.getAdapter().getItemCount());

        // drag the line onto today 10:00 (the grid starts at 7:00, 50 dp an hour, under a 36 dp header)
        lines.measure(1080, 1920);
        // Measuring and laying out the list binds its rows, so the holder at position 0 can be
        // found below.
        lines.layout(0, 0, 1080, 1920);
        // The long press starts the drag; the drop below carries the same line id in its clip
        // data.
        lines.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.planline).performLongClick();
        WeekView week = dispo.findViewById(R.id.weekView);
        float dp = dispo.getResources().getDisplayMetrics().density;
        // The count taken before the drop lets recordedStates read only the state the drop sends.
        int recorded = office.jobStates().size();
        // Values are scaled by density because the view works in pixels. Y is 36 dp of header plus
        // 150 dp, which is 3 hours at 50 dp an hour, so 7:00 + 3 = 10:00.
        week.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setX(50 * dp).setY((36 + 150) * dp).setClipData(ClipData.newPlainText("PlanMobileWorkerId", "2002")).build());
        assertEquals("5001:22:2002", recordedStates(office, recorded));
        // The line leaves the unplanned list once the app has saved it, which is not immediate, so
        // the test waits.
        OfficeSupport.waitFor(() -> lines.getAdapter().getItemCount() == 0);
        PlanMobileWorker line = PlanMobileWorker.findById(2002);
        // The saved start date and time must be today at 10:00 on the local clock.
        assertEquals(DateUtils.format("yyyy-MM-dd", new Date()) + " 10:00",
                DateUtils.format("yyyy-MM-dd", line.startDate()) + " " + DateUtils.format("HH:mm", line.startTime()));

        // the calendar opened again shows the planned line; a long press on it removes it
        dispo = openCalendar();
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is 0-based, so 1 is added before onMonthChange is called directly; the
        // planned line must be its first event.
        List<? extends WeekViewEvent> events = dispo.onMonthChange(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
        assertEquals(2002, events.get(0).getId());
        week = dispo.findViewById(R.id.weekView);
        // The week view is drawn once onto a bitmap before it is touched, so that its events have
        // positions the touch can hit.
        week.draw(new Canvas(Bitmap.createBitmap(week.getWidth(), week.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        // The press lands 20 dp below the drop point, a little after 10:00, on the planned event.
        // Holding it down while the looper idles for a second lets the long press fire, which
        // opens the removal dialog.
        week.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50 * dp, (36 + 170) * dp, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        recorded = office.jobStates().size();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the dialog sends state 21 for the same order and line.
        assertEquals("5001:21:2002", recordedStates(office, recorded));
        // The view is looked up on the new calendar, because dispo now refers to the reopened
        // activity.
        RecyclerView unplanned = dispo.findViewById(R.id.recyclerView);
        OfficeSupport.waitFor(() -> unplanned.getAdapter().getItemCount() == 1);
    }

    @Test
    public void dropThatTheOfficeDoesNotSaveLeavesTheLineUnplanned() {
        OfficeServer office = OfficeSupport.start();
        OfficeSupport.importAll();
        PrefUtils.setCurrentUserId(OfficeSupport.DISPO_USER_ID);
        PlanMobileWorker.findById(2002).setState(13);
        DispositionActivity_ dispo = openCalendar();
        RecyclerView lines = dispo.findViewById(R.id.recyclerView);
        lines.measure(1080, 1920);
        lines.layout(0, 0, 1080, 1920);
        lines.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.planline).performLongClick();
        float dp = dispo.getResources().getDisplayMetrics().density;
        // While the office is unavailable, the drop's request fails. The finally block makes the
        // office available again even if the wait throws.
        office.setAvailable(false);
        try {
            ((WeekView) dispo.findViewById(R.id.weekView)).dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                    .setX(50 * dp).setY((36 + 150) * dp).setClipData(ClipData.newPlainText("PlanMobileWorkerId", "2002")).build());
            // An empty OkHttp dispatcher means the failed request has finished before the checks
            // below.
            OfficeSupport.waitFor(() -> HttpUtils.getInstance().dispatcher().runningCallsCount() == 0);
        } finally {
            office.setAvailable(true);
        }

        Calendar today = Calendar.getInstance();
        // No event is planned this month, and the line is still listed as unplanned.
        assertTrue(dispo.onMonthChange(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1).isEmpty());
        assertEquals(1, lines.getAdapter().getItemCount());
    }
}
