/*
 * A bar that shows the current time-tracking activity and its start time, and opens the
 * time-tracking screen when tapped. Every constructor inflates time_statusbar and sets visibility
 * from the time-tracking preference. In layout edit mode it stops right after inflating, so root
 * and tvInfo stay null, and onVisibilityChanged returns early for the same reason. update
 * reapplies the preference, refreshes the text and briefly pulses it.
 */
package com.dalratia.pestsoft.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.ResourceOperationTime;
import com.dalratia.pestsoft.timetracking.Timetracker;
import com.dalratia.pestsoft.utils.PrefUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimetrackingInfoBar extends RelativeLayout {

  private View root;
  private TextView tvInfo;

  public TimetrackingInfoBar(Context context) {
    super(context);
    init();
  }

  public TimetrackingInfoBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public TimetrackingInfoBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    inflate(getContext(), R.layout.time_statusbar, this);

    // Returns before reading preferences or Timetracker, since neither is used in the layout
    // preview.
    if (isInEditMode()) {
      return;
    }

    root = findViewById(R.id.time_background);

    // Runs before tvInfo is looked up, which works because show touches only root.
    show(PrefUtils.getUseTimetracking());

    tvInfo = (TextView) findViewById(R.id.tvInfo);

    root.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The time-tracking screen opens only when a current user id other than -1 is stored.
        if (PrefUtils.getCurrentUserId() != -1) {
          TimetrackingActivity_.intent(getContext()).start();
        }
      }
    });

    getCurrentInfo();
  }

  public void update() {
    if (PrefUtils.getUseTimetracking()) {
      root.setVisibility(VISIBLE);
    }
    else {
      root.setVisibility(GONE);
    }
    getCurrentInfo();

    pulseView(tvInfo);
  }

  public void show(boolean showTimeBar) {
    if (showTimeBar) {
      root.setVisibility(VISIBLE);
    }
    else {
      root.setVisibility(GONE);
    }
  }

  private void pulseView(final View view) {
    // Grows the view to 110% over 100 ms and then shrinks it back to normal size over another 100
    // ms.
    view.animate().scaleX(1.1f).scaleY(1.1f).setDuration(100).withEndAction(new Runnable() {
      @Override
      public void run() {
        view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100);
      }
    });
  }

  /**
   * Shows "-" when no activity is current. Otherwise it shows the work type and the start time,
   * with minutes padded to two digits (for example 7:03).
   */
  private void getCurrentInfo() {
    ResourceOperationTime currentActivity = Timetracker.getInstance().getCurrentActivity();
    if (currentActivity == null) {
      tvInfo.setText("-");
    }
    else {
      String type = "";
      if (currentActivity.getWorkType() != null) {
        type = currentActivity.getWorkType().description();
      }

      Date timeFrom = currentActivity.timeFrom();
      Calendar currentActivityFrom = GregorianCalendar.getInstance();
      currentActivityFrom.setTime(timeFrom);

      String minuteFrom2 = "" + (currentActivityFrom.get(Calendar.MINUTE) < 10 ? "0" : "") + currentActivityFrom.get(Calendar.MINUTE);

      tvInfo.setText(getResources().getString(R.string.Aktuell) + ": "
          + type + " "
          + getResources().getString(R.string.Seit) + " " + currentActivityFrom.get(
          Calendar.HOUR_OF_DAY) + ":"
          + minuteFrom2);
    }
  }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);

    if (isInEditMode()) {
      return;
    }

    getCurrentInfo();
    ResourceOperationTime currentActivity = Timetracker.getInstance().getCurrentActivity();
    if (currentActivity == null) {
      tvInfo.setText("-");
    }
    else {
      String type = "";
      if (currentActivity.getWorkType() != null) {
        type = currentActivity.getWorkType().description();
      }

      Date timeFrom = currentActivity.timeFrom();
      Calendar currentActivityFrom = GregorianCalendar.getInstance();
      currentActivityFrom.setTime(timeFrom);

      String minuteFrom2 = "" + (currentActivityFrom.get(Calendar.MINUTE) < 10 ? "0" : "") + currentActivityFrom.get(Calendar.MINUTE);

      tvInfo.setText(getResources().getString(R.string.Aktuell) + ": "
          + type + " "
          + getResources().getString(R.string.Seit) + " "
          + currentActivityFrom.get(Calendar.HOUR_OF_DAY) + ":"
          + minuteFrom2);
    }
  }
}
