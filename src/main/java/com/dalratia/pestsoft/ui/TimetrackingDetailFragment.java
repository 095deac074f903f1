/*
 * Screen for the time entries of one planned order within a from/till window. It loads the
 * entries, shows them through the adapter, and offers three edits: split time off the first entry
 * into a new entry for an unused service type, delete an entry by merging its time into a
 * neighbour, or shift minutes between two adjacent entries. The fragment and adapter share one
 * list. Each edit changes entries in place, recomputes their end times with adaptTimeTill, saves
 * them and then notifies the adapter. init must run after the views are bound, because
 * refreshServiceTypeSpinner reads both the adapter and the first entry.
 */
package com.dalratia.pestsoft.ui;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.ExportActionType;
import com.dalratia.pestsoft.db.LocalState;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.ResourceOperationTime;
import com.dalratia.pestsoft.db.ServiceType;
import com.dalratia.pestsoft.timetracking.Timetracker;
import com.dalratia.pestsoft.ui.spinner.MaterialSpinner;
import com.dalratia.pestsoft.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_timetracking_detail)
public class TimetrackingDetailFragment extends Fragment implements OnTimetrackingDetailEditListener {
    public static final String TAG = TimetrackingDetailFragment.class.getSimpleName();

    @ViewById(R.id.spinner)
    MaterialSpinner mSpinner;
    @ViewById(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @ViewById(R.id.btnAdd)
    Button btnAdd;

    @FragmentArg
    int mPlannedOrder;
    @FragmentArg
    String mFromTimestamp;
    @FragmentArg
    String mTillTimestamp;

    private TimetrackingDetailAdapter mAdapter;
    private List<ResourceOperationTime> mResourceOperationTimes;
    private ServiceType mSelectedServiceType;
    private float mTotalTime;
    private PlanMobileJob mPlanMobileJob;

    @AfterViews
    void init() {
        // Everything below assumes at least one entry: index 0 is read here and is later the
        // source of every split.
        mResourceOperationTimes = Timetracker.getInstance().getItemsForOrderBetween(mFromTimestamp, mTillTimestamp, mPlannedOrder);
        mPlanMobileJob = PlanMobileJob.getPlanMobileJobForResourceOperationTime(mResourceOperationTimes.get(0));

        mTotalTime = 0;
        for (ResourceOperationTime rot : mResourceOperationTimes) {
            mTotalTime += rot.timeSpent();
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        // With change animations off, rows don't cross-fade each time notifyItemRangeChanged
        // rebinds the whole list after an edit.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        mAdapter = new TimetrackingDetailAdapter(mResourceOperationTimes, this, getContext(), mPlanMobileJob);

        mRecyclerView.setAdapter(mAdapter);

        // Example: a total of 2.5 hours gives 150 minutes, appended to the title as 2 hours and 30
        // minutes.
        int totalMinutes = Math.round(mTotalTime * TimetrackingDetailAdapter.TIME_STEP_HOUR);
        int hour = totalMinutes / 60;
        int minute = totalMinutes % 60;

        String title = getActivity().getResources().getString(R.string.Zeiterfassung2);
        title += " - " + hour + getActivity().getResources().getString(R.string.StundeKurz) + " " + minute + getActivity().getResources().getString(R.string.MinuteKurz);

        // The host may not be an AppCompatActivity or may have no action bar; either failure only
        // leaves the title unchanged.
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        } catch (ClassCastException | NullPointerException e) {
            e.printStackTrace();
        }

        //Init the spinner
        refreshServiceTypeSpinner();
    }

    @Click(R.id.btnAdd)
    void addSubItem() {
        // Does nothing until a service type is picked. The split always takes time from the first
        // entry, which must hold at least 10 minutes so that both it and the new entry keep the
        // 5-minute minimum. Example: 0.25 hours gives 15 - 5 = 10, which is allowed; 0.15 hours
        // gives 9 - 5 = 4, which is refused.
        if (mSelectedServiceType != null) {
            ResourceOperationTime rot = mResourceOperationTimes.get(0);
            //check if there is still espace for another item
            float trimmedMinutes = (rot.timeSpent() * TimetrackingDetailAdapter.TIME_STEP_HOUR) - TimetrackingDetailAdapter.TIME_STEP_MIN;
            if (trimmedMinutes < TimetrackingDetailAdapter.TIME_STEP_MIN) {
                //show a message and return
                Toast.makeText(getContext(), getResources().getString(R.string.Mindestzeit), Toast.LENGTH_SHORT).show();
                return;
            }

            showTimeSplitterDialog(rot);
        }
    }

    /**
     * The usable time is the source entry's time less one 5-minute step, so the source keeps at
     * least 5 minutes, and the pickers cap the new entry at that amount. Example: 1.5 hours gives
     * 1.5 - 1/12 = 1.4167 hours, rounded to 85 minutes, so hour = 1 and minute = 25.
     */
    private void showTimeSplitterDialog(final ResourceOperationTime lastResourceOperationTime) {
        View v = getLayoutInflater().inflate(R.layout.timetracking_dialog, null);

        float decreasedTime = lastResourceOperationTime.timeSpent() - TimetrackingDetailAdapter.TIME_STEP_MIN_F;
        int totalMinutes = Math.round(decreasedTime * TimetrackingDetailAdapter.TIME_STEP_HOUR);
        int hour = totalMinutes / 60;
        final int minute = totalMinutes % 60;

        // shown minutes are rounded down to the time step
        int displayedMinute = (int) (TimetrackingDetailAdapter.TIME_STEP_MIN * Math.floor(Math.abs(minute / TimetrackingDetailAdapter.TIME_STEP_MIN)));

        String timeString = String.format("%02d", hour) + " : " + String.format("%02d", displayedMinute);

        TextView tvUsableTime = (TextView) v.findViewById(R.id.tv_usableTime);
        tvUsableTime.setText(timeString);

        ((TextView) v.findViewById(R.id.tv_timeToAddLabel)).setText(mSelectedServiceType.typeName());

        final NumberPicker minutePicker = (NumberPicker) v.findViewById(R.id.npMinute);
        minutePicker.setMinValue(0);

        final NumberPicker hourPicker = (NumberPicker) v.findViewById(R.id.npHour);
        // With less than an hour usable, the hour picker is disabled and the OK handler counts 0
        // hours.
        hourPicker.setEnabled(hour > 0);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(hour);

        // Rebuilds the minute choices whenever the hour changes. At the top hour only 00 up to the
        // leftover minute are offered, e.g. 00 to 25 for 85 usable minutes. Below the top hour the
        // full 00 to 55 range is offered, except that 00 is dropped at hour 0 so a zero-length
        // split can't be chosen.
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                List<String> minutes = new ArrayList<>();
                minutePicker.setDisplayedValues(null); // reset array so we can use a smaller array in case max Value changes
                if (newValue == hourPicker.getMaxValue()) { //use two digit format for displaying values
                    for (int i = 0; i < minute + 1; i += TimetrackingDetailAdapter.TIME_STEP_MIN) {
                        minutes.add(String.format("%02d", i));
                    }
                } else {
                    for (int i = (hourPicker.getValue() == 0 ? TimetrackingDetailAdapter.TIME_STEP_MIN : 0); i < 60; i += TimetrackingDetailAdapter.TIME_STEP_MIN) {
                        minutes.add(String.format("%02d", i));
                    }
                }
                // The displayed array was cleared first because NumberPicker rejects a max value
                // that the current displayed array is too short to cover.
                minutePicker.setMaxValue(minutes.size() - 1);
                minutePicker.setDisplayedValues(minutes.toArray(new String[0]));
            }
        });

        List<String> minutesForNumberPicker = new ArrayList<>();

        // Initial list for the picker's starting hour of 0. With no full hour it runs from 05 up
        // to the leftover minute, e.g. 05, 10, 15 for 15 minutes; otherwise from 05 to 55. The
        // 10-minute check in addSubItem leaves at least 5 usable minutes, so the list holds at
        // least 05.
        if (hour < 1) {
            for (int i = TimetrackingDetailAdapter.TIME_STEP_MIN; i < minute + 1; i += TimetrackingDetailAdapter.TIME_STEP_MIN) {
                minutesForNumberPicker.add(String.format("%02d", i));
            }
        } else {
            for (int i = (hourPicker.getValue() == 0 ? TimetrackingDetailAdapter.TIME_STEP_MIN : 0); i < 60; i += TimetrackingDetailAdapter.TIME_STEP_MIN) {
                minutesForNumberPicker.add(String.format("%02d", i));
            }
        }
        minutePicker.setMaxValue(minutesForNumberPicker.size() - 1);
        minutePicker.setDisplayedValues(minutesForNumberPicker.toArray(new String[0]));

        new MaterialDialog.Builder(getContext())
                .title(R.string.Zeiterfassung2)
                .customView(v, false)
                .positiveText(R.string.OK)
                .negativeText(R.string.Abbrechen)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The minute is parsed from the shown label rather than taken from the
                        // picker index, because indexes step by 5 and may be offset by the dropped
                        // 00. Example: hour 1 and label "15" give 1 + 15 / 60 = 1.25 hours;
                        // dividing by the float constant keeps the fraction.
                        Integer valueHours = hourPicker.isEnabled() ? hourPicker.getValue() : 0;
                        String selectedMinutes = minutePicker.getDisplayedValues()[minutePicker.getValue()];
                        // Convert minutes to plain value for back calculations
                        float hoursAndMinutes = valueHours + (Integer.valueOf(selectedMinutes) / TimetrackingDetailAdapter.TIME_STEP_HOUR);
                        addServiceTypeWithTime(lastResourceOperationTime, hoursAndMinutes);
                    }
                }).show();
    }

    /**
     * Moves time hours from the source entry into a new entry for the selected service type and
     * keeps the two contiguous. The source is shortened and ends earlier; the new entry starts at
     * the source's new end and runs for time hours. The day-end flag passes to the new, later
     * entry, and the source's flag is cleared. Both entries get the same action time and are
     * saved, the new one is appended to the shared list, and the adapter is told.
     */
    private void addServiceTypeWithTime(ResourceOperationTime lastResourceOperationTime, float time) {
        Date actionTime = new Date(System.currentTimeMillis());

        // take the time of the new item from the existing item
        lastResourceOperationTime.timeSpent(lastResourceOperationTime.timeSpent() - time);
        // Must run before timeFrom is copied below, since the new entry starts at the recomputed
        // end.
        adaptTimeTill(lastResourceOperationTime);


        ResourceOperationTime newResourceOperationTime = new ResourceOperationTime(null);
        newResourceOperationTime.timeSpent(time);
        newResourceOperationTime.plannedOrder(lastResourceOperationTime.plannedOrder());
        newResourceOperationTime.serviceAgreement(mSelectedServiceType.id());
        newResourceOperationTime.actionEmployee(lastResourceOperationTime.actionEmployee());
        newResourceOperationTime.ressourcePk(lastResourceOperationTime.ressourcePk());
        newResourceOperationTime.resourceType(lastResourceOperationTime.resourceType());
        newResourceOperationTime.actionType(ExportActionType.UPDATE);
        newResourceOperationTime.actionTimezone(lastResourceOperationTime.actionTimezone());
        newResourceOperationTime.workType(lastResourceOperationTime.workType());

        newResourceOperationTime.timeFrom(lastResourceOperationTime.timeTill());
        newResourceOperationTime.timezoneFrom(lastResourceOperationTime.timezoneTill());
        newResourceOperationTime.timezoneTill(lastResourceOperationTime.timezoneTill());
        newResourceOperationTime.localState(LocalState.NORMAL);
        newResourceOperationTime.dayEnded(lastResourceOperationTime.dayEnded());
        lastResourceOperationTime.dayEnded(0);
        // End = start + hours in milliseconds; e.g. 0.25 hours adds 0.25 × 3600 × 1000 = 900000
        // ms.
        newResourceOperationTime.timeTill(new Date(newResourceOperationTime.timeFrom().getTime() + (long) (newResourceOperationTime.timeSpent() * 3600f * 1000f)));

        mResourceOperationTimes.add(newResourceOperationTime);

        lastResourceOperationTime.actionDate(actionTime);
        lastResourceOperationTime.actionTimezone(DateUtils.TIMEZONE);
        lastResourceOperationTime.localState(LocalState.NORMAL);
        lastResourceOperationTime.save();

        newResourceOperationTime.actionDate(actionTime);
        newResourceOperationTime.actionTimezone(DateUtils.TIMEZONE);
        newResourceOperationTime.save();

        mAdapter.notifyItemInserted(mResourceOperationTimes.size() - 1);
        // Rebinding every row refreshes the positions captured by the delete callbacks and the
        // shortened source's displayed time.
        mAdapter.notifyItemRangeChanged(0, mResourceOperationTimes.size());
        mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);

        // The new entry's service type is now in use, so it drops out of the spinner, and the add
        // button is rechecked against the shortened first entry.
        refreshServiceTypeSpinner();
    }

    /**
     * Sets the end time to timeFrom plus timeSpent hours, truncated to whole milliseconds, and
     * marks the entry NORMAL. It does not save, so each caller saves afterwards. Example: 1.5
     * hours adds 5400000 ms.
     */
    private void adaptTimeTill(ResourceOperationTime lastResourceOperationTime) {
        long timeFrom = lastResourceOperationTime.timeFrom().getTime();

        Date newTimeTill = new Date(timeFrom + (long) (lastResourceOperationTime.timeSpent() * 3600f * 1000f));
        lastResourceOperationTime.timeTill(newTimeTill);
        lastResourceOperationTime.localState(LocalState.NORMAL);
    }

    /**
     * Needs mAdapter to be set. Offers only service types no entry uses yet, and clears the
     * selection and mSelectedServiceType so a fresh choice is needed before each split. The
     * spinner and add button are enabled only when such types remain and the first entry still
     * holds at least 10 minutes, the same rule addSubItem checks.
     */
    void refreshServiceTypeSpinner() {
        //reload the spinner with unused serviceTypes
        List<ServiceType> unusedServiceTypes = ServiceType.getServiceTypesWithIgnoreList(mAdapter.getServiceTypeIdsInUse());
        ArrayAdapter<ServiceType> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, unusedServiceTypes);
        mSpinner.setAdapter(arrayAdapter);
        mSpinner.setSelection(-1);
        mSelectedServiceType = null;

        mSpinner.setOnEntrySelectedListener(new MaterialSpinner.OnEntrySelected<ServiceType>() {
            @Override
            public void onSelected(boolean isUserSelection, ServiceType item) {
                mSelectedServiceType = item;
            }
        });
        mSpinner.setEnabled(mSpinner.getAdapter().getCount() != 0);
        float timeSplit = (mResourceOperationTimes.get(0).timeSpent() * TimetrackingDetailAdapter.TIME_STEP_HOUR) - TimetrackingDetailAdapter.TIME_STEP_MIN;
        btnAdd.setEnabled(mSpinner.getAdapter().getCount() != 0 && !(timeSplit < TimetrackingDetailAdapter.TIME_STEP_MIN));
        mSpinner.setEnabled(mSpinner.getAdapter().getCount() != 0 && !(timeSplit < TimetrackingDetailAdapter.TIME_STEP_MIN));
    }


    /**
     * The builder stores the arguments in the fragment's Bundle, so they come back when the system
     * recreates the fragment.
     */
    public static TimetrackingDetailFragment newInstance(int plannedOrder, String fromTimestamp, String tillTimestamp) {
        TimetrackingDetailFragment instance = TimetrackingDetailFragment_.builder()
                .mPlannedOrder(plannedOrder)
                .mFromTimestamp(fromTimestamp)
                .mTillTimestamp(tillTimestamp)
                .build();
        return instance;
    }

    @Override
    public void onTimetrackingDetailDeleted(int position) {
        Date actionTime = new Date(System.currentTimeMillis());

        // With one entry left, nothing is deleted. Deleting the first entry gives its time, start
        // and day-start flag to the next entry, which now starts where the deleted one did.
        // Deleting any other entry gives its time and day-end flag to the previous entry, whose
        // end moves later. Example: a previous entry of 1 hour plus a deleted 0.5 hours becomes
        // 1.5 hours from the same start.
        if (mResourceOperationTimes.size() > 1) {
            ResourceOperationTime rotToDelete = mResourceOperationTimes.get(position);

            if (position == 0) {
                // deleted row index 0 => spend time of this item should be added to next resource item
                ResourceOperationTime rotEdit = mResourceOperationTimes.get(position + 1);

                rotEdit.timeFrom(rotToDelete.timeFrom());
                rotEdit.timeSpent(rotEdit.timeSpent() + rotToDelete.timeSpent());
                rotEdit.dayStarted(rotToDelete.dayStarted());


                adaptTimeTill(rotEdit);

                rotEdit.actionDate(actionTime);
                rotEdit.actionTimezone(DateUtils.TIMEZONE);
                rotEdit.save();

            } else {
                // edit previous item
                ResourceOperationTime rotEdit = mResourceOperationTimes.get(position - 1);

                rotEdit.timeSpent(rotEdit.timeSpent() + rotToDelete.timeSpent());
                rotEdit.dayEnded(rotToDelete.dayEnded());

                adaptTimeTill(rotEdit);

                rotEdit.actionDate(actionTime);
                rotEdit.actionTimezone(DateUtils.TIMEZONE);
                rotEdit.save();
            }

            // The entry leaves the shared list before the adapter is notified, so the item count
            // already matches. It is then saved with NORMAL state and deleted.
            mResourceOperationTimes.remove(rotToDelete);
            rotToDelete.localState(LocalState.NORMAL);
            rotToDelete.save();
            rotToDelete.delete();

            mAdapter.notifyItemRemoved(position);

            // Rebinding all rows updates the positions held by the remaining delete callbacks,
            // which shifted down by one after the removed row.
            mAdapter.notifyItemRangeChanged(0, mResourceOperationTimes.size());
        }
        // Runs even when nothing was deleted; after a deletion the freed service type returns to
        // the spinner.
        refreshServiceTypeSpinner();
    }

    /**
     * Shifts a duration change between the edited row and one neighbour so their sum stays the
     * same. Values count as minutes: the edited row's timeSpent × 60 gains the difference and the
     * neighbour's loses it. The neighbour is the next row, or the previous row when the edited row
     * is the last of several. Example: rows of 30 and 45 minutes with a change of +10 become 40
     * and 35. If either would fall below 5 minutes, nothing changes and a message is shown.
     */
    @Override
    public void onDurationChanged(int postion, float oldValue, float newValue, float oldDuration) {
        // Truncated to whole minutes, e.g. a change of 9.6 counts as 9.
        int difference = (int) (newValue - oldValue);
        int positionOfSecondLine;

        if (mResourceOperationTimes.size() == 1 || postion != (mResourceOperationTimes.size() - 1)) {
            positionOfSecondLine = postion + 1;
        } else {
            positionOfSecondLine = postion - 1;
        }

        float restTimeOfLine2 = (mResourceOperationTimes.get(positionOfSecondLine).timeSpent() * 60) - difference;
        float newTimeOfLine1 = (mResourceOperationTimes.get(postion).timeSpent() * 60) + difference;
        if ((int) newTimeOfLine1 < TimetrackingDetailAdapter.TIME_STEP_MIN || (int) restTimeOfLine2 < TimetrackingDetailAdapter.TIME_STEP_MIN) {
            //show a message and return
            Toast.makeText(getContext(), getResources().getString(R.string.Mindestzeit), Toast.LENGTH_SHORT).show();
        } else if (positionOfSecondLine > postion) {
            // The edited row keeps its start; the following row starts at its new timeTill.
            mResourceOperationTimes.get(postion).timeSpent(newTimeOfLine1 / 60);
            adaptTimeTill(mResourceOperationTimes.get(postion));
            mResourceOperationTimes.get(postion).save();

            mResourceOperationTimes.get(positionOfSecondLine).timeSpent(restTimeOfLine2 / 60);
            mResourceOperationTimes.get(positionOfSecondLine).timeFrom(mResourceOperationTimes.get(postion).timeTill());
            adaptTimeTill(mResourceOperationTimes.get(positionOfSecondLine));
            mResourceOperationTimes.get(positionOfSecondLine).save();

            mAdapter.notifyItemRangeChanged(0, mResourceOperationTimes.size());
        } else {
            // The second row precedes the edited row, so it is updated first because the edited
            // row's new timeFrom is read from the second row's recomputed timeTill.
            mResourceOperationTimes.get(positionOfSecondLine).timeSpent(restTimeOfLine2 / 60);
            adaptTimeTill(mResourceOperationTimes.get(positionOfSecondLine));
            mResourceOperationTimes.get(positionOfSecondLine).save();

            mResourceOperationTimes.get(postion).timeSpent(newTimeOfLine1 / 60);
            mResourceOperationTimes.get(postion).timeFrom(mResourceOperationTimes.get(positionOfSecondLine).timeTill());

            adaptTimeTill(mResourceOperationTimes.get(postion));
            mResourceOperationTimes.get(postion).save();

            mAdapter.notifyItemRangeChanged(0, mResourceOperationTimes.size());
        }
    }
}
