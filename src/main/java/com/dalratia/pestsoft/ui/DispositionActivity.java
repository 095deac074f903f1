/*
 * Shows the current employee's planned job assignments as a five-day calendar, with a list of the
 * assignments that have no slot yet, and lets the user drag a list entry onto the calendar to
 * schedule it or long-press an event to unschedule it. init sets up the toolbar, the WeekView and
 * its listeners, then initCalendarMode reads the plan jobs from the local data. Assignments with a
 * start date and time become events in mAllEvents, and the rest go to DispositionListAdapter.
 * WeekView pulls events month by month through onMonthChange, which filters mAllEvents. A drop, or
 * a confirmed long-press, posts a job-state change through OkHttp (22 on create, 21 on remove).
 * Only a response body of exactly "1" then changes mAllEvents, the local records and the list, and
 * it does so on the UI thread.
 */
package com.dalratia.pestsoft.ui;

import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alamkanak.weekview.MonthLoader;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.Address;
import com.dalratia.pestsoft.db.Employee;
import com.dalratia.pestsoft.db.ExportActionType;
import com.dalratia.pestsoft.db.LanguageCode;
import com.dalratia.pestsoft.db.LocalState;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.PlanMobileWorker;
import com.dalratia.pestsoft.db.PlanMobileWorkerSchema;
import com.dalratia.pestsoft.db.ServiceType;
import com.dalratia.pestsoft.db.ServiceTypeAdd;
import com.dalratia.pestsoft.utils.CryptoUtils;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.GeneralUtils;
import com.dalratia.pestsoft.utils.HttpUtils;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.dalratia.pestsoft.utils.UiUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_disposition)
public class DispositionActivity extends ThemeAndLanguageChangeActivity implements WeekView.EventClickListener, MonthLoader.MonthChangeListener, WeekView.EventLongPressListener, WeekView.EmptyViewLongPressListener, WeekView.DropListener {

    /**
     * Every event the calendar knows; onMonthChange only filters this list, so an event appears
     * only after it is added here and notifyDatasetChanged is called.
     */
    private List<WeekViewEvent> mAllEvents;
    /**
     * Holds the assignments without a slot; the success path of sendSetJobState adds to it or
     * removes from it by worker id.
     */
    private DispositionListAdapter mAdapter;
    /**
     * Gates dropping and removing; it stays false when no employee record is found for the current
     * user.
     */
    private boolean mDispositionEnabled = false;

    /**
     * Optional job id passed by the caller; 0 means none. When set, that job bypasses the state
     * filter in initCalendarMode, its unscheduled workers go to the top of the list, and the
     * calendar scrolls to its scheduled events.
     */
    @Extra int mPlanMobileJobId;
    @ViewById(R.id.weekView) WeekView mWeekView;
    @ViewById(R.id.recyclerView) RecyclerView mRecyclerView;
    /**
     * Set in init and also used from OkHttp callback threads in sendSetJobState.
     */
    Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs once the views are injected; mAllEvents and the listeners must exist before
     * initCalendarMode, because createNewEntry adds to mAllEvents and calls notifyDatasetChanged
     * while loading.
     */
    @AfterViews
    void init() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.Disposition));
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The right to drop or remove events comes from the logged-in employee's record.
        Employee employee = Employee.findById(PrefUtils.getCurrentUserId());
        if (employee != null) {
            mDispositionEnabled = employee.isDispositionEnabled();
        }

        // Analytics-Object for storing logging data
        mTracker = ((Application) getApplication()).getDefaultTracker();
        // Uses the UI language setting, so the day and date labels follow it.
        mWeekView.setLocale(LanguageCode.getLocale(PrefUtils.getUILanguage()));
        // Five days per page; the week menu action restores this count.
        mWeekView.setNumberOfVisibleDays(5);
        mAllEvents = new ArrayList<>();
        // REGION Set listeners
        mWeekView.setOnEventClickListener(this);
        mWeekView.setMonthChangeListener(this);
        mWeekView.setEventLongPressListener(this);
        mWeekView.setEmptyViewLongPressListener(this);
        mWeekView.setDropListener(this);

        // Initial scroll position; goToEvent or goToToday in initCalendarMode may move it.
        mWeekView.goToHour(7);

        initCalendarMode();
    }

    /*
    ==================================================
    INIT CALENDAR-MODE
    ==================================================
    */

    private void initCalendarMode() {
        // Reads all plan jobs of the current user and sorts each job's workers either into
        // calendar events (via createNewEntry) or into the list for the adapter.
        List<PlanMobileJob> allPlanMobileJobs = PlanMobileJob.getPlanMobileJobsForEmployee(PrefUtils.getCurrentUserId());

        List<PlanMobileWorker> planMobileWorkerList = new ArrayList<>();
        for (PlanMobileJob mobileJob : allPlanMobileJobs) {
            // The filter below uses getState, while the switch further down uses worflowStatus.
            int workflowStatus = mobileJob.getState();

            MobileJob mMobileJob = mobileJob.getMobileJob();
            // Skips a job whose mobile job has a non-NORMAL local state or a DELETE action.
            // Otherwise it skips a job whose state is none of 13, 4, 22 or 21, and is not 7 with a
            // mobile job present, unless it is the requested job. Example: state 5 with id 42 is
            // kept when mPlanMobileJobId is 42 and skipped when it is 0.
            if ((mMobileJob != null && (mMobileJob.localState() != LocalState.NORMAL || mMobileJob.actionType() == ExportActionType.DELETE)) ||
                    (workflowStatus != 13 && workflowStatus != 4 &&
                            (workflowStatus != 7 || mMobileJob == null) && workflowStatus != 22 &&
                            workflowStatus != 21 && (mPlanMobileJobId == 0 || mPlanMobileJobId != mobileJob.id()))) {
                continue;
            }

            // Only this employee's workers of the job, not those of colleagues.
            List<PlanMobileWorker> planMobileWorkers = PlanMobileWorker.getPlanMobileWorkersForEmployeeAndPlanMobileJob(PrefUtils.getCurrentUserId(), mobileJob.id());
            // With status 3 or 4, workers that have both start date and time become events; with
            // any other status every worker goes to the list, whatever its dates.
            switch (mobileJob.worflowStatus()) {
                case 3:
                    for (PlanMobileWorker mobileWorker : planMobileWorkers) {
                        if (mobileWorker.startDate() != null && mobileWorker.startTime() != null) {
                            Calendar startTime = DateUtils.getDateTimeCalendar(mobileWorker.startDate(), mobileWorker.startTime());
                            // Snaps stored times onto the quarter-hour grid, e.g. 9:07 becomes
                            // 9:00 and 9:08 becomes 9:15.
                            startTime = roundToQuarterHour(startTime);
                            createNewEntry(mobileWorker.id(), startTime);
                        } else {
                            // Each worker of the requested job is inserted at index 0, so they end
                            // up at the top in reverse order.
                            if (mPlanMobileJobId == mobileJob.id()) {
                                planMobileWorkerList.add(0, mobileWorker);
                            } else {
                                planMobileWorkerList.add(mobileWorker);
                            }
                        }
                    }
                    break;
                // Same handling as status 3.
                case 4:
                    for (PlanMobileWorker mobileWorker : planMobileWorkers) {
                        if (mobileWorker.startDate() != null && mobileWorker.startTime() != null) {
                            Calendar startTime = DateUtils.getDateTimeCalendar(mobileWorker.startDate(), mobileWorker.startTime());
                            startTime = roundToQuarterHour(startTime);
                            createNewEntry(mobileWorker.id(), startTime);
                        } else {
                            if (mPlanMobileJobId == mobileJob.id()) {
                                planMobileWorkerList.add(0, mobileWorker);
                            } else {
                                planMobileWorkerList.add(mobileWorker);
                            }
                        }
                    }
                    break;
                default:
                    // addAll at index 0 puts the requested job's workers first and keeps their
                    // order.
                    if (mPlanMobileJobId == mobileJob.id()) {
                        planMobileWorkerList.addAll(0, planMobileWorkers);
                    } else {
                        planMobileWorkerList.addAll(planMobileWorkers);
                    }
            }
        }

        // Without a requested job the calendar opens on today; with one, createNewEntry has
        // already scrolled to its event if it had one.
        if (mPlanMobileJobId == 0) {
            mWeekView.goToToday();
        }

        // The adapter only gets the unscheduled workers; the scheduled ones live only in
        // mAllEvents.
        mAdapter = new DispositionListAdapter(planMobileWorkerList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dispo_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /*
    ==================================================
    DEFAULT METHODS
    ==================================================
    */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Get item selected and deal with it
        switch (item.getItemId()) {
            case android.R.id.home:
                // onBackPressed below only finishes the activity.
                onBackPressed();
                return true;

            case R.id.action_show_day:
                // Single-day view jumps to today.
                mWeekView.setNumberOfVisibleDays(1);
                mWeekView.goToToday();
                return true;

            case R.id.action_show_week:
                // Restores the five-day view set in init and shows the current week.
                mWeekView.setNumberOfVisibleDays(5);
                mWeekView.goToCurrentWeek();

                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /*
    ==================================================
    VIEW-CALLBACKS
    ==================================================
    */


    @Override
    public List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth) {
        // Populate the week view with the events of the requested month.
        List<WeekViewEvent> matchedEvents = new ArrayList<>();
        // WeekView asks once per month; an event is returned when its start or its end falls in
        // that month, so an event crossing a month boundary is returned for both months.
        for (WeekViewEvent event : mAllEvents) {
            if (eventMatches(event, newYear, newMonth)) {
                matchedEvents.add(event);
            }
        }
        // A new list on each call, empty when nothing matches.
        return matchedEvents;
    }

    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {
        // Builds the dialog text from kind, location and additionalInfo, each followed by a blank
        // line when present, so a missing part leaves no gap; the job number is the title.
        SpannableStringBuilder dialogContent = new SpannableStringBuilder();
        if (event.getKind() != null) {
            dialogContent.append(event.getKind());
            // The span starts at 0 on an empty builder, so it covers only the kind text.
            dialogContent.setSpan(new StyleSpan(Typeface.ITALIC), 0, dialogContent.length(), 0);
            dialogContent.append('\n');
            dialogContent.append('\n');
        }
        if (event.getLocation() != null) {
            dialogContent.append(event.getLocation());
            dialogContent.append('\n');
            dialogContent.append('\n');
        }
        if (event.getAdditionalInfo() != null) {
            dialogContent.append(event.getAdditionalInfo());
        }
        new MaterialDialog.Builder(this)
                .title(event.getJobNumber())
                .content(dialogContent.toString())
                .positiveText(R.string.OK)
                .show();
    }

    @Override
    public void onEventLongPress(final WeekViewEvent event, RectF eventRect) {
        // Event ids are PlanMobileWorker ids, as set in createNewEntry and onDrop.
        PlanMobileWorker mAddressPlanMobileWorker = PlanMobileWorker.findById((int) event.getId());
        PlanMobileJob mAddressPlanMobileJob = mAddressPlanMobileWorker.getPlanMobileJob();

        if (mAddressPlanMobileJob != null) {
            int mAddressPlanMobileJobState = mAddressPlanMobileJob.getState();
            // State 7 blocks removal with a toast, the same rule as in onDrop.
            if (mAddressPlanMobileJobState == 7) {
                Toast.makeText(this, getResources().getString(R.string.AuftragGestartet), Toast.LENGTH_SHORT).show();
            } else {
                if (mDispositionEnabled) {
                    new MaterialDialog.Builder(this)
                            .title(R.string.Info)
                            .content(R.string.DispositionEntfernen)
                            .positiveText(R.string.OK)
                            .negativeText(R.string.Abbrechen)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    try {
                                        // Confirming posts state 21; the event stays on the
                                        // calendar until the server answers "1".
                                        sendSetJobStateAtRemove(event);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).show();
                } else {
                    Toast.makeText(this, getString(R.string.KeineBerechtigung), Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    @Override
    public void onEmptyViewLongPress(Calendar time) {
    }

    /*
    ==================================================
    WEEKVIEW.DROPLISTENER CALLBACK
    ==================================================
    */

    @Override
    public void onDrop(View view, Calendar droppedTime, int draggedEventId) {
        // The dragged id is a PlanMobileWorker id taken from the list.
        PlanMobileWorker mAddressPlanMobileWorker = PlanMobileWorker.findById(draggedEventId);
        PlanMobileJob mAddressPlanMobileJob = mAddressPlanMobileWorker.getPlanMobileJob();

        if (mAddressPlanMobileJob != null) {
            int mAddressPlanMobileJobState = mAddressPlanMobileJob.getState();
            if (mAddressPlanMobileJobState == 7) {
                Toast.makeText(this, getResources().getString(R.string.AuftragGestartet), Toast.LENGTH_SHORT).show();
            } else {
                if (mDispositionEnabled) {
                    String jobNumber;
                    // These texts are built the same way as in createNewEntry, except for the
                    // location layout.
                    String kind = "";
                    String location = "";
                    String additionalInfo = "";
                    // Round startTime to the nearest 15 minutes
                    droppedTime = roundToQuarterHour(droppedTime);
                    // add new event in list and calendar
                    jobNumber = "#" + mAddressPlanMobileJob.orderNumber() + " - #" + mAddressPlanMobileWorker.planninglineNumber();

                    // Kind becomes "planned, add1\nadd2"; when a part is missing, its separator
                    // goes too, but a lone first add-on still starts with ", ".
                    ServiceType serviceTypePlanned = mAddressPlanMobileJob.getServiceTypePlanned();
                    ServiceTypeAdd serviceTypeAddPlanned = mAddressPlanMobileJob.getServiceTypeAddPlanned();
                    ServiceTypeAdd serviceTypeAddPlanned2 = mAddressPlanMobileJob.getServiceTypeAddPlanned2();
                    if (serviceTypePlanned != null) {
                        kind += serviceTypePlanned.typeName();
                    }
                    if (serviceTypeAddPlanned != null) {
                        kind += ", " + serviceTypeAddPlanned.typeName();
                    }
                    if (serviceTypeAddPlanned2 != null) {
                        kind += "\n" + serviceTypeAddPlanned2.typeName();
                    }
                    // Unlike createNewEntry, the street and the zip code share one line, joined by
                    // a comma.
                    Address mAddressObject = mAddressPlanMobileJob.getAddressObject();
                    if (mAddressObject != null) {
                        location += mAddressObject.company1() + "\n" + mAddressObject.adress1() + " " + mAddressObject.adress1Nr() +
                                ", " + mAddressObject.zipCode() + " " + mAddressObject.city();
                    }
                    // An unknown employee is shown with its raw id, so the entry still says who it
                    // is for.
                    Employee employee = Employee.findById(mAddressPlanMobileWorker.employeeId());
                    if (employee != null) {
                        additionalInfo += getString(R.string.MitarbeiterDP) + " " + employee.firstName() + " " + employee.lastName();
                    } else {
                        additionalInfo += getString(R.string.KeinMitarbeiter) + " (ID: " + mAddressPlanMobileWorker.employeeId() + ")";
                    }
                    additionalInfo += "\n" + getString(R.string.Arbeitszeit) + " " + DateUtils.decimalHoursToTime(mAddressPlanMobileWorker.plannedEffort()) +
                            "\n" + getString(R.string.Fahrzeit) + " " + DateUtils.decimalHoursToTime(mAddressPlanMobileWorker.plannedTravelTime());

                    Calendar startTime = droppedTime;
                    // Cloned, so moving the end leaves the start untouched.
                    Calendar endTime = (Calendar) startTime.clone();

                    // Duration is the worker's total time effort, e.g. 2 h 30 min from 14:00 gives
                    // an end of 16:30.
                    PlanMobileWorkerSchema.TimeContainer timeContainer = mAddressPlanMobileWorker.getTotalTimeEffort();

                    endTime.add(Calendar.HOUR, timeContainer.getHours());
                    endTime.add(Calendar.MINUTE, timeContainer.getMinutes());

                    // These logs read Calendar.HOUR, the 12-hour field, so 14:00 is logged as 2.
                    Log.i(DispositionActivity.class.getName(), "StartTime: " + startTime.get(Calendar.DAY_OF_YEAR) + ": " + startTime.get(Calendar.HOUR) + " " + startTime.get(Calendar.MINUTE));
                    Log.i(DispositionActivity.class.getName(), "EndTime: " + endTime.get(Calendar.DAY_OF_YEAR) + ": " + endTime.get(Calendar.HOUR) + " " + endTime.get(Calendar.MINUTE));

                    // Accepts a slot that ends on the start's day, or ends exactly at midnight of
                    // the next day. Example: 22:00 plus 2 h ends at 00:00 next day and is
                    // accepted; 22:00 plus 3 h ends at 01:00 and is rejected with a toast.
                    if (startTime.get(Calendar.DAY_OF_YEAR) == endTime.get(Calendar.DAY_OF_YEAR) ||
                            (isNextDay(startTime, endTime) && endTime.get(Calendar.HOUR) == 0 &&
                                    endTime.get(Calendar.MINUTE) == 0 && endTime.get(Calendar.AM_PM) == 0)) {
                        // The worker id becomes the event id, so long-press and sendSetJobState
                        // can find the worker again.
                        WeekViewEvent event = new WeekViewEvent(draggedEventId, jobNumber, kind, location, additionalInfo, startTime, endTime);
                        event.setColor(ContextCompat.getColor(this, PrefUtils.getThemeSecondaryColorId()));

                        // The event goes into mAllEvents, the calendar is refreshed, and the
                        // worker's dates are stored, only in the success callback.
                        try {
                            // Nothing changes locally here; the success callback adds the event,
                            // updates the worker and drops it from the list.
                            sendSetJobStateAtCreate(event, startTime, endTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Timeslot reaches past midnight
                        Toast.makeText(this, R.string.DispositionZeitueberschreitung, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.KeineBerechtigung), Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /*
    ==================================================
    HELPER METHODS
    ==================================================
    */

    private void createNewEntry(int mAddressPlanMobileWorkerId, Calendar startTime) {
        // Used while loading: builds an event for an already scheduled worker and applies it at
        // once, with no server call. Does nothing when the worker has no plan job.
        PlanMobileWorker mAddressPlanMobileWorker = PlanMobileWorker.findById(mAddressPlanMobileWorkerId);
        PlanMobileJob mAddressPlanMobileJob = mAddressPlanMobileWorker.getPlanMobileJob();
        if (mAddressPlanMobileJob != null) {
            String jobNumber = "#" + mAddressPlanMobileJob.orderNumber() + " - #" + mAddressPlanMobileWorker.planninglineNumber();
            // The end is the start plus the total time effort, on a clone, so the passed start
            // stays as given.
            Calendar endTime = (Calendar) startTime.clone();
            PlanMobileWorkerSchema.TimeContainer timeContainer = mAddressPlanMobileWorker.getTotalTimeEffort();
            endTime.add(Calendar.HOUR, timeContainer.getHours());
            endTime.add(Calendar.MINUTE, timeContainer.getMinutes());
            String kind = "";
            String location = "";
            String additionalInfo = "";

            ServiceType serviceTypePlanned = mAddressPlanMobileJob.getServiceTypePlanned();
            ServiceTypeAdd serviceTypeAddPlanned = mAddressPlanMobileJob.getServiceTypeAddPlanned();
            ServiceTypeAdd serviceTypeAddPlanned2 = mAddressPlanMobileJob.getServiceTypeAddPlanned2();
            if (serviceTypePlanned != null) {
                kind += serviceTypePlanned.typeName();
            }
            if (serviceTypeAddPlanned != null) {
                kind += ", " + serviceTypeAddPlanned.typeName();
            }
            if (serviceTypeAddPlanned2 != null) {
                kind += "\n" + serviceTypeAddPlanned2.typeName();
            }
            Address mAddressObject = mAddressPlanMobileJob.getAddressObject();
            if (mAddressObject != null) {
                // Here the street and the zip code are on separate lines, unlike in onDrop.
                location += mAddressObject.company1() + "\n" + mAddressObject.adress1() + " " + mAddressObject.adress1Nr() + "\n" +
                        mAddressObject.zipCode() + " " + mAddressObject.city();
            }
            Employee employee = Employee.findById(mAddressPlanMobileWorker.employeeId());
            if (employee != null) {
                additionalInfo += getString(R.string.MitarbeiterDP) + " " + employee.firstName() + " " + employee.lastName();
            } else {
                additionalInfo += getString(R.string.KeinMitarbeiter) + " (ID: " + mAddressPlanMobileWorker.employeeId() + ")";
            }
            additionalInfo += "\n" + getString(R.string.Arbeitszeit) + " " + DateUtils.decimalHoursToTime(mAddressPlanMobileWorker.plannedEffort()) +
                    "\n" + getString(R.string.Fahrzeit) + " " + DateUtils.decimalHoursToTime(mAddressPlanMobileWorker.plannedTravelTime());

            WeekViewEvent event = new WeekViewEvent(mAddressPlanMobileWorkerId, jobNumber, kind, location, additionalInfo, startTime, endTime);
            event.setColor(ContextCompat.getColor(this, PrefUtils.getThemeSecondaryColorId()));

            // Adds the event, sets the job to status 3, writes the rounded times to the worker,
            // then asks WeekView to reload its months.
            mAllEvents.add(event);
            changesAfterAddingToCalendar(mAddressPlanMobileWorkerId, startTime, endTime);
            mWeekView.notifyDatasetChanged();

            // Scrolls to each event of the requested job; when it has several, the last one
            // created wins.
            if (mPlanMobileJobId == mAddressPlanMobileJob.id()) {
                goToEvent(event);
            }
        }
    }

    /**
     * Goes to the event's date, then to its whole hour; minutes are dropped, so an event at 14:45
     * scrolls to 14:00.
     */
    private void goToEvent(WeekViewEvent event) {
        Calendar time = (Calendar) event.getStartTime().clone();
        double hour = time.get(Calendar.HOUR_OF_DAY);
        mWeekView.goToDate(time);
        mWeekView.goToHour(hour);
    }

    /**
     * Sorts mAllEvents in place by start time and jumps to the earliest one. Returns false when
     * there are no events or when anything throws, true after jumping.
     */
    private boolean goToFirstDate() {
        // ensure data is present
        if (mAllEvents == null || mAllEvents.isEmpty()) {
            return false;
        }

        try {
            // first, order the events
            Collections.sort(mAllEvents, new Comparator<WeekViewEvent>() {
                @Override
                public int compare(WeekViewEvent weekViewEvent, WeekViewEvent t1) {
                    // Orders by start time only; equal starts compare as 0, so their order after
                    // sorting is not set by this comparator.
                    if (weekViewEvent.getStartTime().before(t1.getStartTime())) {
                        return -1;
                    } else {
                        if (t1.getStartTime().before(weekViewEvent.getStartTime())) {
                            return 1;
                        }
                        return 0;
                    }
                }
            });

            // second, go to the earliest event
            Calendar time = (Calendar) mAllEvents.get(0).getStartTime().clone();
            double hour = time.get(Calendar.HOUR_OF_DAY);
            mWeekView.goToDate(time);
            mWeekView.goToHour(hour);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Changes the passed Calendar and returns the same object. A remainder under 8 rounds down,
     * else up: minute 22 becomes 15, minute 23 becomes 30, minute 53 becomes the next full hour.
     * Seconds and milliseconds are cleared.
     */
    private Calendar roundToQuarterHour(Calendar startTime) {
        int minute = startTime.get(Calendar.MINUTE);
        int diff = minute % 15;
        if (diff < 8) {
            startTime.add(Calendar.MINUTE, -diff);
        } else {
            startTime.add(Calendar.MINUTE, (15 - diff));
        }
        startTime.set(Calendar.SECOND, 0);
        startTime.set(Calendar.MILLISECOND, 0);
        return startTime;
    }

    /**
     * Adds one day to a copy of the start and compares both year and day of year, so 31 December
     * followed by 1 January counts as the next day.
     */
    private boolean isNextDay(Calendar startTime, Calendar endTime) {
        Calendar nextDay = (Calendar) startTime.clone();
        nextDay.add(Calendar.DAY_OF_YEAR, 1);
        return nextDay.get(Calendar.YEAR) == endTime.get(Calendar.YEAR) &&
                nextDay.get(Calendar.DAY_OF_YEAR) == endTime.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * WeekView passes a 1-based month, while Calendar.MONTH is zero-based, hence the minus one.
     */
    private boolean eventMatches(WeekViewEvent event, int year, int month) {
        return (event.getStartTime().get(Calendar.YEAR) == year && event.getStartTime().get(Calendar.MONTH) == month - 1) ||
                (event.getEndTime().get(Calendar.YEAR) == year && event.getEndTime().get(Calendar.MONTH) == month - 1);
    }

    /**
     * Marks the job with workflow status 3 and writes the start and end to the worker as
     * "yyyy-MM-dd" dates and "HH:mm" times.
     */
    private void changesAfterAddingToCalendar(int mAddressPlanMobileWorkerId, Calendar startTime, Calendar endTime) {
        PlanMobileWorker mAddressPlanMobileWorker = PlanMobileWorker.findById(mAddressPlanMobileWorkerId);
        PlanMobileJob mAddressPlanMobileJob = mAddressPlanMobileWorker.getPlanMobileJob();
        if (mAddressPlanMobileJob != null) {
            mAddressPlanMobileJob.setWorkflowStatus(3);
        }

        mAddressPlanMobileWorker.setStartDateForJob(DateUtils.format("yyyy-MM-dd", startTime.getTime()));
        mAddressPlanMobileWorker.setStartTimeForJob(DateUtils.format("HH:mm", startTime.getTime()));
        mAddressPlanMobileWorker.setEndDateForJob(DateUtils.format("yyyy-MM-dd", endTime.getTime()));
        mAddressPlanMobileWorker.setEndTimeForJob(DateUtils.format("HH:mm", endTime.getTime()));
    }

    /*
    ==================================================
    HTTP-ACTIONS
    ==================================================
    */

    private void sendSetJobStateAtRemove(WeekViewEvent event) {
        // Removal sends state 21 with no times, so the slip date and time go out as empty strings.
        sendSetJobState(event, null, null, 21);
    }

    private void sendSetJobStateAtCreate(WeekViewEvent event, Calendar startTime, Calendar endTime) {
        // Scheduling sends state 22 along with the new start and end.
        sendSetJobState(event, startTime, endTime, 22);
    }

    /**
     * Posts the state change for the event's worker and applies it locally only when the server
     * answers "1". planMobileJob is final because the state-21 success path sets its status.
     */
    private void sendSetJobState(final WeekViewEvent event, final Calendar startTime, final Calendar endTime, final int state) {
        final PlanMobileJob planMobileJob = PlanMobileWorker.findById((int) event.getId()).getPlanMobileJob();
        String url = PrefUtils.getHostUrl() + HttpUtils.SET_MOBILEJOBSTATE;
        String deviceId = GeneralUtils.getDeviceId(this);
        // The stored transfer password is encrypted before it goes into the request body.
        String transferPass = CryptoUtils.encrypt(PrefUtils.getTransferPassword());
        String employeeId = String.valueOf(PrefUtils.getCurrentUserId());
        String objectId = "";
        String planmobilejobId = "";
        // Without a plan job, the object id and the planned order id go out as empty strings.
        if (planMobileJob != null) {
            objectId = String.valueOf(planMobileJob.objectId());
            planmobilejobId = String.valueOf(planMobileJob.plannedOrderId());
        }
        String statusId = String.valueOf(state);
        String reasonId = "";
        String comment = "";
        // The moment of the change is taken now, at request time, not when the slot starts.
        String stateChange = DateUtils.now("yyyy-MM-dd HH:mm:ss");
        String serviceOrderData = "";


        String actualSlipDate = "";
        String actualSlipTime = "";
        // The slip date and time are only filled when a start is given, which is the create path.
        if (startTime != null) {
            actualSlipDate = DateUtils.format("yyyy-MM-dd", startTime.getTime());
            actualSlipTime = DateUtils.format("HH:mm", startTime.getTime());
        }
        String timeZone = DateUtils.TIMEZONE;
        String planMobileWorkerId = String.valueOf(event.getId());

        // Both comment positions of the body get the same empty comment string.
        RequestBody requestBody = HttpUtils.getSetMobileJobStateBody(
                deviceId,
                transferPass,
                employeeId,
                objectId,
                planmobilejobId,
                statusId,
                reasonId,
                comment,
                stateChange,
                serviceOrderData,
                comment,
                actualSlipDate,
                actualSlipTime,
                timeZone,
                planMobileWorkerId
        );

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // enqueue runs the call asynchronously and the callbacks come on an OkHttp thread, which
        // is why the view changes below are posted with runOnUiThread.
        HttpUtils.getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                // A network failure only shows a snackbar; the calendar and the list stay as they
                // were.
                UiUtils.showErrorSnackbar(mRecyclerView, getResources().getString(R.string.KeinNetz));
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // A non-2xx response is only tracked; the code then still reads the body and falls
                // through the checks below.
                if (!response.isSuccessful()) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(PrefUtils.getFTPHost())
                            .setAction("Disposition Unknown Error")
                            .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                            .build());

                }

                final int code = response.code();
                // The body can be read only once, so it is kept as a string for all the checks.
                final String respString = response.body().string();

                // HTTP 200 with an empty body is only tracked and is not shown to the user.
                if (code == 200 && respString.isEmpty()) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(PrefUtils.getFTPHost())
                            .setAction("Disposition Unknown Error 1")
                            .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                            .build());
                } else if (code == 200 && !respString.isEmpty()) {
                    // Only the exact body "1" counts as success; any other text counts as a
                    // backend error.
                    if (respString.equals("1")) {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(PrefUtils.getFTPHost())
                                .setAction("Disposition Success")
                                .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                                .build());

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Removal drops the event, sets the job to status 2, refreshes the
                                // calendar and puts the worker back at the top of the list.
                                if (state == 21) {
                                    mAllEvents.remove(event);
                                    planMobileJob.setWorkflowStatus(2);
                                    mWeekView.notifyDatasetChanged();
                                    mAdapter.add(0, (int) event.getId());
                                    mAdapter.notifyDataSetChanged();
                                } else if (state == 22) {
                                    // Creation shows the new date and time, then does locally what
                                    // createNewEntry does at load time and takes the worker off
                                    // the list.
                                    Toast.makeText(getApplicationContext(), DateUtils.format(startTime.getTime()) + " " + DateUtils.format("HH:mm", startTime.getTime()), Toast.LENGTH_SHORT).show();
                                    mAllEvents.add(event);
                                    changesAfterAddingToCalendar((int) event.getId(), startTime, endTime);
                                    mWeekView.notifyDatasetChanged();
                                    mAdapter.remove((int) event.getId());
                                }
                            }
                        });
                    } else {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(PrefUtils.getFTPHost())
                                .setAction("Disposition Backend Error")
                                .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                                .build());
                        String backendMsg = "";
                        // Only bodies starting with "0;" get a parsed message appended to the
                        // snackbar text.
                        if (respString.startsWith("0;")) {
                            backendMsg += ": " + GeneralUtils.parseBackendError(respString);
                        }
                        UiUtils.showErrorSnackbar(mWeekView, getResources().getString(R.string.DispositionErr) + backendMsg);
                    }
                }
                response.body().close();
            }
        });
    }
}
