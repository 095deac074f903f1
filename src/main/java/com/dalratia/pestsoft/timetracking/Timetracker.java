/*
 * Keeps one process-wide record of the employee's open work activity and writes its start and end
 * times to the resourceoperationtime table. The private constructor restores an activity left open
 * in storage. startActivity, endDay, endDayForAnotherUser and fixUnfinishedDay then close, replace
 * or clear the shared currentResourceOperationTime field, saving each row they change. Durations
 * are stored as fractional hours. The query methods read back only the current user's UPDATE rows,
 * ordered by start time, and startActivity uses getToday to decide whether a new activity opens
 * the day.
 */
package com.dalratia.pestsoft.timetracking;

import com.dalratia.pestsoft.db.Database;
import com.dalratia.pestsoft.db.DatabaseUtils;
import com.dalratia.pestsoft.db.ExportActionType;
import com.dalratia.pestsoft.db.LocalState;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.ResourceOperationTime;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.PrefUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Timetracker {
  /**
   * Pattern getToday uses to format day boundaries into the text compared with time_from and
   * time_till in the query.
   */
  public static String DEFAULT_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
  /**
   * Same value that getCurrentActivityPlannedOrderNumber and getCurrentActivityPlanMobileWorkerId
   * compare a work type id against when they recognise order work.
   */
  public static final int WORK_TYPE_ORDER = 1;

  private static Timetracker mInstance;

  /**
   * The open activity, or null when none is running. It is set by the constructor, startActivity
   * and the continuing branch of fixUnfinishedDay, and cleared by endDay, endDayForAnotherUser and
   * the day-ending branch of fixUnfinishedDay.
   */
  private ResourceOperationTime currentResourceOperationTime;

  private Timetracker () {
    // check if still logged in from before
    ResourceOperationTime currentActiv = ResourceOperationTime.getLatestResourceOperationTime();
    if (currentActiv != null) {
      // Only a latest entry without an end time counts as still running; a finished latest entry
      // leaves the field null.
      if (currentActiv.timeTill() == null) {
        currentResourceOperationTime = currentActiv;
      }
    }
  }

  /**
   * Created lazily, so the first call reads the database to restore any open activity.
   */
  public static Timetracker getInstance() {
    if (mInstance == null) {
      mInstance = new Timetracker ();
    }
    return mInstance;
  }

  public ResourceOperationTime getCurrentActivity() {
    return currentResourceOperationTime;
  }

  public void startActivity(int worktype, int serviceAgreement, int plannedWorkerID) {
    PlanMobileJob mobileJob = PlanMobileJob.findById(serviceAgreement);
    // if there's a current activity ongoing, then end it before starting a new one
    if (currentResourceOperationTime != null) {
      if (currentResourceOperationTime.timeTill() == null) {
        // A non-zero plannedWorkerID equal to the open activity's worker id means that job is
        // already being tracked, so nothing is written. Id 0 or a different id closes the open
        // activity at the current time first.
        if (plannedWorkerID == 0 || currentResourceOperationTime.planMobileWorkerId() != plannedWorkerID) {
          // stop the current activity
          finishActivity(currentResourceOperationTime);
        } else {
          // current job is already stored and correct, we're done here
          return;
        }
      }
    }

    Date newActivityStartTime = new Date(System.currentTimeMillis());
    final ResourceOperationTime timeActivity = new ResourceOperationTime(null);
    // The field points to the new object before it is saved; the row only reaches storage at the
    // save call at the end.
    currentResourceOperationTime = timeActivity;
    // this timeActivity is the first one of the day, then mark it as a day start
    final List<ResourceOperationTime> todaysActivities = this.getToday();
    // The list is ordered by time_from, so the last element is the latest start. An activity
    // closed just above was saved without dayEnded, so switching jobs mid-day does not mark a new
    // day start. Only an empty day, or one whose last entry ended the day, does.
    if (todaysActivities.size() == 0 || (todaysActivities.size() > 0 && todaysActivities.get(todaysActivities.size() - 1).dayEnded() == 1)) {
      timeActivity.dayStarted(1);
    }
    timeActivity.actionEmployee(PrefUtils.getCurrentUserId());
    timeActivity.ressourcePk(PrefUtils.getCurrentUserId());
    timeActivity.resourceType(1);
    timeActivity.actionType(ExportActionType.UPDATE);
    timeActivity.localState(LocalState.NORMAL);
    timeActivity.timeFrom(newActivityStartTime);
    // Without a matching job, both the service agreement and planned order are stored as 0.
    if (mobileJob == null) {
      timeActivity.serviceAgreement(0);
      timeActivity.plannedOrder(0);
    } else {
      timeActivity.serviceAgreement(mobileJob.serviceTypePlannedId());
      timeActivity.plannedOrder(mobileJob.plannedOrderId());
    }
    timeActivity.timezoneFrom(DateUtils.TIMEZONE);
    timeActivity.actionDate(newActivityStartTime);
    timeActivity.actionTimezone(DateUtils.TIMEZONE);
    timeActivity.workType(worktype);

    timeActivity.planMobileWorkerId(plannedWorkerID);

    timeActivity.save();
  }

  public void endDayForAnotherUser() {
    Date now = new Date(System.currentTimeMillis());
    // Needs an open activity. It closes that activity at the current time, marks the day as ended,
    // flags the end time for adjustment with now as the suggestion, and clears the field.
    currentResourceOperationTime.timeTill(now);
    currentResourceOperationTime.timezoneTill(DateUtils.TIMEZONE);
    final long diff = currentResourceOperationTime.timeTill().getTime() - currentResourceOperationTime.timeFrom().getTime();
    // Milliseconds divided by 3,600,000 give hours; for example, 90 minutes is 5,400,000 ms,
    // stored as 1.5.
    currentResourceOperationTime.timeSpent((float)diff / TimeUnit.HOURS.toMillis(1));
    currentResourceOperationTime.dayEnded(1);
    currentResourceOperationTime.timeTillToAdjust(1);
    currentResourceOperationTime.timeTillSuggestion(now);
    currentResourceOperationTime.actionDate(now);
    currentResourceOperationTime.actionTimezone(DateUtils.TIMEZONE);
    currentResourceOperationTime.localState(LocalState.NORMAL);
    currentResourceOperationTime.save();
    currentResourceOperationTime = null;
  }

  /**
   * Closes an activity left open from an earlier day at 23:59:59 of the day it started. The hour
   * and minute are used only when the day is ended rather than continued.
   */
  public void fixUnfinishedDay(boolean bStartNextDayToo, int hour, int minute) {
    Date now = new Date(System.currentTimeMillis());
    Date dateFrom = currentResourceOperationTime.timeFrom();
    // Set the end day time to 23:59:59
    Calendar calendarEnd = Calendar.getInstance();
    calendarEnd.setTime(dateFrom);
    calendarEnd.set(Calendar.HOUR_OF_DAY, 23);
    calendarEnd.set(Calendar.MINUTE, 59);
    calendarEnd.set(Calendar.SECOND, 59);
    final Date newActivityFrom = calendarEnd.getTime();
    currentResourceOperationTime.timeTill(newActivityFrom);
    currentResourceOperationTime.timezoneTill(DateUtils.TIMEZONE);
    final long diff = currentResourceOperationTime.timeTill().getTime() - currentResourceOperationTime.timeFrom().getTime();
    // For example, a start at 08:00:00 closed at 23:59:59 gives 57,599,000 ms, about 16.0 hours.
    currentResourceOperationTime.timeSpent((float)diff / TimeUnit.HOURS.toMillis(1));

    if (bStartNextDayToo) {
      // The closed activity must be saved here, because the field is replaced further down and the
      // old object is no longer reachable after that.
      currentResourceOperationTime.save();

      // The calendar is reused and moved to 00:00:00 of the current day, so the continuation
      // starts at midnight today.
      calendarEnd.setTime(now);
      calendarEnd.set(Calendar.HOUR_OF_DAY, 0);
      calendarEnd.set(Calendar.MINUTE, 0);
      calendarEnd.set(Calendar.SECOND, 0);
      Date timeFrom = calendarEnd.getTime();
      final ResourceOperationTime timeActivity = new ResourceOperationTime(null);
      timeActivity.timeFrom(timeFrom);
      timeActivity.timezoneFrom(DateUtils.TIMEZONE);
      // Copies the references so the continuation keeps the same order, agreement, work type,
      // resource and worker as the closed activity.
      timeActivity.actionType(currentResourceOperationTime.actionType());
      timeActivity.actionEmployee(currentResourceOperationTime.actionEmployee());
      timeActivity.actionDate(now);
      timeActivity.actionTimezone(DateUtils.TIMEZONE);
      timeActivity.plannedOrder(currentResourceOperationTime.plannedOrder());
      timeActivity.serviceAgreement(currentResourceOperationTime.serviceAgreement());
      timeActivity.resourceType(currentResourceOperationTime.resourceType());
      timeActivity.workType(currentResourceOperationTime.workType());
      timeActivity.ressourcePk(currentResourceOperationTime.ressourcePk());
      timeActivity.planMobileWorkerId(currentResourceOperationTime.planMobileWorkerId());
      timeActivity.localState(LocalState.NORMAL);
      currentResourceOperationTime = timeActivity;
      currentResourceOperationTime.save();
    } else {
      // The day is closed instead. timeTill stays at 23:59:59, while hour:minute on the start day
      // becomes the suggested end; for example, 17 and 30 give 17:30:00 that day.
      currentResourceOperationTime.dayEnded(1);

      // suggested end time on the day the activity started
      calendarEnd.set(Calendar.HOUR_OF_DAY, hour);
      calendarEnd.set(Calendar.MINUTE, minute);
      calendarEnd.set(Calendar.SECOND, 0);
      currentResourceOperationTime.timeTillToAdjust(1);
      currentResourceOperationTime.timeTillSuggestion(calendarEnd.getTime());
      currentResourceOperationTime.actionDate(now);
      currentResourceOperationTime.actionTimezone(DateUtils.TIMEZONE);
      currentResourceOperationTime.localState(LocalState.NORMAL);

      currentResourceOperationTime.save();
      currentResourceOperationTime = null;
    }
  }

  /**
   * Does nothing when no activity is open. Otherwise it marks the activity as ending the day, lets
   * finishActivity close and save it, and clears the field so the next startActivity opens a new
   * day.
   */
  public void endDay() {
    if (currentResourceOperationTime != null) {
      Date now = new Date(System.currentTimeMillis());
      currentResourceOperationTime.dayEnded(1);
      currentResourceOperationTime.actionDate(now);
      currentResourceOperationTime.localState(LocalState.NORMAL);
      currentResourceOperationTime.actionTimezone(DateUtils.TIMEZONE);

      finishActivity(currentResourceOperationTime);
      currentResourceOperationTime = null;
    }
  }

  /**
   * Closes the given activity at the current time and saves it. It does not touch
   * currentResourceOperationTime, so callers must clear or replace that field themselves.
   */
  private void finishActivity(ResourceOperationTime activity) {
    if (activity != null) {
      Date now = new Date(System.currentTimeMillis());
      activity.timeTill(now);
      activity.actionDate(now);
      activity.actionTimezone(DateUtils.TIMEZONE);
      activity.timezoneTill(DateUtils.TIMEZONE);
      final long diff = activity.timeTill().getTime() - activity.timeFrom().getTime();
      activity.timeSpent((float)diff / TimeUnit.HOURS.toMillis(1));
      activity.localState(LocalState.NORMAL);
      activity.save();
    }
  }

  /**
   * Gathers the entries for the current local day. Bounds of 00:00:00 and 23:59:59 today, plus
   * 23:59:59 yesterday, are formatted and passed to the three-argument getItemsBetween.
   */
  public List<ResourceOperationTime> getToday() {
    final Calendar calendar = new GregorianCalendar();
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    final Date todayStart = calendar.getTime();

    // Set the end day time to 23:59:59
    Calendar calendarEnd = new GregorianCalendar();
    calendarEnd.set(Calendar.HOUR_OF_DAY, 23);
    calendarEnd.set(Calendar.MINUTE, 59);
    calendarEnd.set(Calendar.SECOND, 59);
    final Date todayEnd = calendarEnd.getTime();

    // Set the day time of yesterday to 23:59:59
    Calendar calendarYesterday = new GregorianCalendar();
    // The date is rolled back before the time fields are set, so Calendar also carries the change
    // across month and year boundaries.
    calendarYesterday.add(Calendar.DATE, -1);
    calendarYesterday.set(Calendar.HOUR_OF_DAY, 23);
    calendarYesterday.set(Calendar.MINUTE, 59);
    calendarYesterday.set(Calendar.SECOND, 59);
    final Date yesterdayEnd = calendarYesterday.getTime();

    String startFormatted = DateUtils.format(DEFAULT_TIME_FORMAT, todayStart);
    String endFormatted = DateUtils.format(DEFAULT_TIME_FORMAT, todayEnd);
    String yesterdayEndFormatted = DateUtils.format(DEFAULT_TIME_FORMAT, yesterdayEnd);

    return getItemsBetween(startFormatted, endFormatted, yesterdayEndFormatted);
  }

  /**
   * Matches only rows whose start falls between the two bounds; spanning or carried-over entries
   * are not included.
   */
  public List<ResourceOperationTime> getItemsBetween(String startFormatted, String todayEndFormatted) {
    return DatabaseUtils.getObjectsFromCursor(Database.getInstance().query("SELECT * FROM resourceoperationtime WHERE time_from >= ?" +
        " AND time_from <= ?" +
        " AND actiontype = ?" +
        " AND action_employee = ?" +
        " ORDER BY time_from",
      new String[]{startFormatted, todayEndFormatted, ExportActionType.UPDATE.value, String.valueOf(PrefUtils.getCurrentUserId())}), ResourceOperationTime.class);
  }

  /**
   * The placeholders are filled in order: start and end for the first test, start twice for the
   * spanning test, and yesterday's end for the third test. The third test matches the 23:59:59
   * close time that fixUnfinishedDay writes. The OR group is in parentheses, so the action type
   * and employee filters apply to all three tests.
   */
  public List<ResourceOperationTime> getItemsBetween(String startFormatted, String todayEndFormatted, String yesterdayEndFormatted) {
    // started in the range, spans its start, or ended at the end of yesterday
    return DatabaseUtils.getObjectsFromCursor(Database.getInstance().query("SELECT * FROM resourceoperationtime WHERE (" +
        "(time_from >= ? AND time_from <= ?)" +
        " OR " +
        "(time_from <= ? AND time_till >= ? )" +
        " OR (" +
        "time_till = ?))" +
        " AND actiontype = ?" +
        " AND action_employee = ?" +
        " ORDER BY time_from",
      new String[]{startFormatted, todayEndFormatted, startFormatted, startFormatted, yesterdayEndFormatted, ExportActionType.UPDATE.value, String.valueOf(PrefUtils.getCurrentUserId())}), ResourceOperationTime.class);
  }

  /**
   * Same start-time range as the two-argument getItemsBetween, further limited to a single planned
   * order id.
   */
  public List<ResourceOperationTime> getItemsForOrderBetween(String start, String end, int planOrderId) {
    return DatabaseUtils.getObjectsFromCursor(Database.getInstance().query("SELECT * FROM resourceoperationtime WHERE time_from >= ?" +
        " AND time_from <= ?" +
        " AND fk_plannedorder = ?" +
        " AND actiontype = ?" +
        " AND action_employee = ?" +
        " ORDER BY time_from",
      new String[]{start, end, String.valueOf(planOrderId), ExportActionType.UPDATE.value, String.valueOf(PrefUtils.getCurrentUserId())}), ResourceOperationTime.class);
  }

  /**
   * Returns the planned order only while order work (work type id 1) is running. It returns -1
   * when there is no activity, no work type or a different type.
   */
  public int getCurrentActivityPlannedOrderNumber() {
    if (currentResourceOperationTime != null) {
      if (currentResourceOperationTime.getWorkType() != null && currentResourceOperationTime.getWorkType().id() == 1) {
        return currentResourceOperationTime.plannedOrder();
      }
    }
    return -1;
  }

  /**
   * Uses the same work type test as getCurrentActivityPlannedOrderNumber, returning -1 otherwise.
   */
  public int getCurrentActivityPlanMobileWorkerId() {
    if (currentResourceOperationTime != null) {
      if (currentResourceOperationTime.getWorkType() != null && currentResourceOperationTime.getWorkType().id() == 1) {
        return currentResourceOperationTime.planMobileWorkerId();
      }
    }
    return -1;
  }
}
