/*
 * Shows today's time-tracking entries, lets the user start an activity of a chosen work type, end
 * the day, and settle an activity still open from an earlier day. init runs once the views are
 * bound and calls update and then checkForUnfinishedDay. Every change made through Timetracker
 * (start, end of day, fixing an open day) is followed by update. update reloads today's entries,
 * merges them with groupByOrderId and hands them to a fresh TimetrackingListAdapter. The host
 * activity must implement OnTimetrackingItemSelectedListener; onAttach stores it and update passes
 * it to each new adapter.
 */
package com.dalratia.pestsoft.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.ResourceOperationTime;
import com.dalratia.pestsoft.db.TypesOfWork;
import com.dalratia.pestsoft.timetracking.Timetracker;
import com.dalratia.pestsoft.ui.spinner.MaterialSpinner;
import com.dalratia.pestsoft.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_timetracking)
public class TimetrackingFragment extends Fragment {
  public static final String TAG = TimetrackingFragment.class.getSimpleName();

  private TimetrackingListAdapter mAdapter;
  /**
   * Set in onAttach from the host context and handed to every adapter that update creates.
   */
  private OnTimetrackingItemSelectedListener mOnTimetrackingItemSelectedListener;
  /**
   * Stays null until the user picks an entry in the spinner, so the start button does nothing
   * before that.
   */
  private TypesOfWork mSelectedTypeOfWork;

  @ViewById(R.id.timetrackingList)
  RecyclerView mTimetrackingList;
  @ViewById(R.id.sp_types_of_work)
  MaterialSpinner mTimesOfWorkSpinner;
  @ViewById(R.id.tvCurrentActivity)
  TextView tvCurrentActivity;
  @ViewById(R.id.tvDate)
  TextView mDateTextView;

  public static TimetrackingFragment newInstance() {
    return TimetrackingFragment_.builder().build();
  }

  /**
   * Sets the action bar title and refreshes the list each time the fragment becomes visible again,
   * so changes made elsewhere show up.
   */
  @Override
  public void onResume() {
    super.onResume();

    try {
      ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.Zeiterfassung2));
      update();
    }
    catch (ClassCastException cce) {
      cce.printStackTrace();
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    try {
      // The host context must implement the listener, and a plain cast failure is replaced by one
      // whose message names the required interface.
      mOnTimetrackingItemSelectedListener = (OnTimetrackingItemSelectedListener)context;
    }
    catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + " must implement OnTimetrackingItemSelectedListener");
    }
  }

  @AfterViews
  void init() {
    // The list is vertical and uses the default animations; the adapter is set later by update.
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
    mTimetrackingList.setLayoutManager(layoutManager);
    mTimetrackingList.setItemAnimator(new DefaultItemAnimator());

    List<TypesOfWork> workTypes = TypesOfWork.getTypesOfWork();
    ArrayAdapter<TypesOfWork> adapter = new ArrayAdapter<TypesOfWork>(getActivity(), android.R.layout.simple_list_item_1, workTypes);
    mTimesOfWorkSpinner.setAdapter(adapter);
    mTimesOfWorkSpinner.setSelection(-1);

    // The chosen work type is only stored here; onStartPressed reads it when the start button is
    // tapped.
    mTimesOfWorkSpinner.setOnEntrySelectedListener(new MaterialSpinner.OnEntrySelected<TypesOfWork>() {
      @Override
      public void onSelected(boolean b, TypesOfWork typeOfWork) {
        mSelectedTypeOfWork = typeOfWork;
      }
    });

    Date date = new Date(System.currentTimeMillis());
    mDateTextView.setText(DateUtils.format(date));

    // The list and the current-activity line are filled before the open-day check can show its
    // dialog on top of them.
    update();
    checkForUnfinishedDay();
  }

  /**
   * Asks only when the current activity is still open (timeTill is null) and started before
   * today's midnight. Seconds and milliseconds are cleared as well, so at 14:05:37.250 the
   * cutoff is 00:00:00.000.
   */
  private void checkForUnfinishedDay() {
    ResourceOperationTime currentActivity = Timetracker.getInstance().getCurrentActivity();
    if (currentActivity != null) {
      if (currentActivity.timeTill() == null) {
        Date from = currentActivity.timeFrom();

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (from.before(calendar.getTime())) {
          // open activity from an earlier day: ask for its end time or continue
          AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.DefaultTheme_DialogAlert);
          builder.setTitle(getResources().getString(R.string.OffeneAktivitaet) + " " + DateUtils.format(from))
                  .setMessage(getResources().getString(R.string.NichtAbgeschlossen))
                  .setPositiveButton(getResources().getString(R.string.AbschlusszeitWaehlen), null)
                  .setNegativeButton(getResources().getString(R.string.Fortfahren), null)
                  .setCancelable(false);

          // Both buttons are created with null listeners and are wired in onShowListener, because
          // getButton returns the buttons only after the dialog is shown. Setting the click
          // listeners directly also stops the buttons from dismissing the dialog by themselves.
          final AlertDialog dialog = builder.create();

          dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

              // The positive button keeps the dialog open while a 24-hour time picker is shown,
              // starting at the current time. The dialog is dismissed only once a time has been
              // set.
              Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
              button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  Calendar now = Calendar.getInstance();
                  android.app.TimePickerDialog timePickerDialog = new android.app.TimePickerDialog(getContext(), R.style.DefaultTheme_Date,
                                                                               new android.app.TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                      // Passes false together with the picked hour and minute, then dismisses the
                      // dialog and refreshes the list so it reflects the change.
                      Timetracker.getInstance().fixUnfinishedDay(false, hourOfDay, minute);
                      dialog.dismiss();
                      update();
                    }
                  }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
                  timePickerDialog.setTitle(getResources().getString(R.string.AbschlusszeitWaehlen));
                  timePickerDialog.show();
                }
              });
              Button button2 = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
              button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  // Passes true with zero hour and minute, then dismisses the dialog and refreshes
                  // the list.
                  Timetracker.getInstance().fixUnfinishedDay(true, 0, 0);
                  dialog.dismiss();
                  update();
                }
              });
            }
          });
          dialog.show();
        }
      }
    }
  }

  @Click(R.id.btn_start)
  void onStartPressed() {
    if (mSelectedTypeOfWork != null) {
      // Starts an activity of the selected work type, passing 0 for both of the other two
      // arguments.
      Timetracker.getInstance().startActivity(mSelectedTypeOfWork.id(), 0, 0);
      update();
    }
  }

  /**
   * Asks for confirmation only while an activity is current. On "yes" it ends the day, refreshes
   * the list and starts the time upload; the upload's success callback does nothing.
   */
  @Click(R.id.btn_stop)
  void endDay() {
    Context context = getContext();
    ResourceOperationTime currentActivity = Timetracker.getInstance().getCurrentActivity();
    if (currentActivity != null) {
      new MaterialDialog.Builder(context)
              .title(R.string.Info)
              .content(R.string.ZeiterfassungStoppen)
              .positiveText(R.string.Ja)
              .negativeText(R.string.Nein)
              .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                  Timetracker.getInstance().endDay();
                  update();

                  // upload timetracking data
                  JobUploadHelper.uploadTime(getActivity(), new JobUploadHelper.SuccessListener() {
                    @Override
                    public void onSuccess() {
                      // result is ignored
                    }
                  });
                }
              })
              .show();
    }
  }

  /**
   * A new adapter is built on each call rather than updating the old one. The list then scrolls to
   * its last entry, so the latest activity is in view.
   */
  void update() {
    List<ResourceOperationTime> resourceOperationTimes = Timetracker.getInstance().getToday();
    resourceOperationTimes = groupByOrderId(resourceOperationTimes);
    mAdapter = new TimetrackingListAdapter(resourceOperationTimes, mOnTimetrackingItemSelectedListener, getContext());
    mTimetrackingList.setAdapter(mAdapter);
    mTimetrackingList.scrollToPosition(mAdapter.getItemCount() - 1);

    ResourceOperationTime currentActivity = Timetracker.getInstance().getCurrentActivity();
    if (currentActivity != null) {
      tvCurrentActivity.setVisibility(View.VISIBLE);

      String type = "";
      if (currentActivity.getWorkType() != null) {
        type = currentActivity.getWorkType().description();
      }

      Date timeFrom = currentActivity.timeFrom();
      Calendar currentActivityFrom = GregorianCalendar.getInstance();
      currentActivityFrom.setTime(timeFrom);

      // Pads the minutes to two digits but not the hour, so 9:05 is shown as "9:05" and 14:30 as
      // "14:30".
      String minuteFrom2 = "" + (currentActivityFrom.get(Calendar.MINUTE) < 10 ? "0" : "") + currentActivityFrom.get(Calendar.MINUTE);
      tvCurrentActivity.setText(getResources().getString(R.string.Aktuell) + ": "
                                + type + " "
                                + getResources().getString(R.string.Seit) + " "
                                + currentActivityFrom.get(Calendar.HOUR_OF_DAY) + ":"
                                + minuteFrom2);
    }
    else {
      // Hides the line completely when no activity is current, so it takes no space in the layout.
      tvCurrentActivity.setVisibility(View.GONE);
    }
  }

  /**
   * Takes a list of resource operation times and groups subsequent entries of the same order
   * that follow each other within about a second into one entry.
   */
  private List<ResourceOperationTime> groupByOrderId(List<ResourceOperationTime> resourceOperationTimes) {
    // Entries are appended in input order. An entry is folded into the previous one only when all
    // of these hold: the previous entry has an end time, the order id is the same and non-zero,
    // and the gap is at most 1001 ms.
    List<ResourceOperationTime> finalList = new ArrayList<>();

    int lastOrderId = -1234;
    for (ResourceOperationTime currentTime: resourceOperationTimes) {
      ResourceOperationTime lastActivityInFinalList = null;

      if (finalList.size() > 0) {
        lastActivityInFinalList = finalList.get(finalList.size() - 1);
      }

      // The first entry, or any entry that follows one with no end time, is always kept as its own
      // row.
      if (lastActivityInFinalList == null || lastActivityInFinalList.timeTill() == null) {
        finalList.add(currentTime);
        lastOrderId = currentTime.plannedOrder();
        continue;
      }

      // Gap in milliseconds between this entry's start and the end of the last kept entry.
      long timeDifference = currentTime.timeFrom().getTime() - lastActivityInFinalList.timeTill().getTime();

      // A change of order, order id 0, or a gap above 1001 ms starts a new row. For example, order
      // 42 from 08:00 to 09:00:00.000, followed by order 42 from 09:00:00.800, gives a gap of 800
      // ms, so the second entry is merged into the first.
      if (lastOrderId != currentTime.plannedOrder() || lastOrderId == 0 || (currentTime.plannedOrder() == lastOrderId && timeDifference > 1001)) {
        // add item to the list and continue
        // always enqueue items that have no order id
        finalList.add(currentTime);
        lastOrderId = currentTime.plannedOrder();

        continue;
      }

      // When merging, the kept entry's own fields are changed: time spent is summed, and the end
      // time and the day-ended flag come from the later entry. In the example above, the merged
      // row runs from 08:00 until the second entry's end.
      if (lastActivityInFinalList != null) {
        lastActivityInFinalList.timeSpent(lastActivityInFinalList.timeSpent() + currentTime.timeSpent());
        lastActivityInFinalList.timeTill(currentTime.timeTill());
        lastActivityInFinalList.dayEnded(currentTime.dayEnded());
      }
    }

    return finalList;
  }
}
