/*
 * Records a day's work rows through Timetracker: two activities are started in turn and the day is
 * ended, then the day's rows and the current activity are checked.
 */
package com.dalratia.pestsoft.timetracking;

import com.dalratia.pestsoft.db.ResourceOperationTime;
import com.dalratia.pestsoft.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TimetrackerTest {

    @Test
    public void startSwitchAndEndDayWriteTheDaysRows() {
        PrefUtils.setCurrentUserId(7);
        Timetracker tracker = Timetracker.getInstance();
        // The first activity of the day gets dayStarted 1.
        tracker.startActivity(Timetracker.WORK_TYPE_ORDER, 0, 0);
        // Starting another activity closes the first one, which gives it a timeTill.
        tracker.startActivity(2, 0, 0);
        // Ending the day closes the running activity, marks it dayEnded and leaves no current
        // activity.
        tracker.endDay();

        List<ResourceOperationTime> today = tracker.getToday();
        assertEquals(2, today.size());
        ResourceOperationTime first = today.get(0), second = today.get(1);
        assertEquals(Timetracker.WORK_TYPE_ORDER, first.workType());
        assertEquals(1, first.dayStarted());
        assertNotNull(first.timeTill());
        assertEquals(0, first.dayEnded());
        assertEquals(2, second.workType());
        assertEquals(0, second.dayStarted());
        assertEquals(1, second.dayEnded());
        assertNotNull(second.timeTill());
        // The row's employee is the current user set above.
        assertEquals(7, second.actionEmployee());
        assertNull(tracker.getCurrentActivity());
    }
}
