/*
 * Adapter that turns each ResourceOperationTime into a list row showing a title, an optional
 * detail line, and a line with the time span and duration. It keeps the list it was given, and
 * TimetrackingFragment.update creates a new adapter each time instead of changing this one. A left
 * swipe action at position 0 passes the row's entry to the listener's edit callback. Only entries
 * that qualify under the rule in onBindViewHolder can be edited this way.
 */
package com.dalratia.pestsoft.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsalio.accordionswipelayout.library.SwipeLayout;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.Address;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.ResourceOperationTime;
import com.dalratia.pestsoft.db.ServiceType;
import com.dalratia.pestsoft.db.ServiceTypeAdd;
import com.dalratia.pestsoft.utils.DateUtils;

import java.util.List;

public class TimetrackingListAdapter extends RecyclerView.Adapter<TimetrackingListAdapter.ViewHolder> {

  /**
   * Holds the views looked up once per inflated row, so binding does not search the layout again.
   */
  public class ViewHolder extends RecyclerView.ViewHolder {
    public ViewGroup rootLayout;
    public TextView tvTitle;
    public TextView tvDescription;
    public TextView tvDetails;
    public SwipeLayout slSwipeLayout;

    public ViewHolder(View v) {
      super(v);
      rootLayout = (ViewGroup) v.findViewById(R.id.rootLayout);
      tvTitle = (TextView) v.findViewById(R.id.tvTitle);
      tvDetails = (TextView) v.findViewById(R.id.tvDetails);
      tvDescription = (TextView) v.findViewById(R.id.tvDescription);
      slSwipeLayout = (SwipeLayout) v.findViewById(R.id.sl_layout);
    }
  }

  private Context mContext;
  private List<ResourceOperationTime> mResourceOperationTimes;
  private OnTimetrackingItemSelectedListener mOnTimetrackingItemSelectedListener;

  public TimetrackingListAdapter(List<ResourceOperationTime> resourceOperationTimes, OnTimetrackingItemSelectedListener listener, Context context) {
    mResourceOperationTimes = resourceOperationTimes;
    mOnTimetrackingItemSelectedListener = listener;
    mContext = context;
  }

  @Override
  public TimetrackingListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.timetracking_list_item, parent, false);
    return new ViewHolder(v);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    final ResourceOperationTime resourceOperationTime = mResourceOperationTimes.get(position);

    String title = "";
    if (resourceOperationTime.getWorkType() != null) {
      title = resourceOperationTime.getWorkType().description();
    }

    String details = "";
    // Hidden first because holders are reused; it is shown again only when a planned job is found
    // for the entry.
    holder.tvDetails.setVisibility(View.GONE);
    // Order id 0 means no order, so such rows show only the work type.
    if (resourceOperationTime.plannedOrder() != 0) {
      PlanMobileJob planMobileJobForResourceOperationTime = PlanMobileJob.getPlanMobileJobForResourceOperationTime(resourceOperationTime);
      if (planMobileJobForResourceOperationTime != null) {
        title += " #" + planMobileJobForResourceOperationTime.orderNumber();

        Address address = planMobileJobForResourceOperationTime.getAddressObject();
        ServiceType serviceType = planMobileJobForResourceOperationTime.getServiceTypePlanned();
        ServiceTypeAdd serviceTypeAdd = planMobileJobForResourceOperationTime.getServiceTypeAddPlanned();

        if (address != null) {
          // Company, then ", " and the service type, then the add-on type only when a service type
          // is present. With no address but a service type, the text begins with the comma.
          details = address.company1();
        }

        if (serviceType != null) {
          details = details + ", " + serviceType.typeName();
        }

        if (serviceType != null && serviceTypeAdd != null) {
          details = details + " " + serviceTypeAdd.typeName();
        }

        holder.tvDetails.setText(details);
        holder.tvDetails.setVisibility(View.VISIBLE);
      }
    }
    holder.tvTitle.setText(title);

    // timeSpent is read as fractional hours. For example 2.25 gives wholeHours 2, minutes (0.25 *
    // 60) = 15 and seconds 0, so the duration shows as 2, 15 and 0 with the short unit strings.
    Float hours = resourceOperationTime.timeSpent();
    int wholeHours = (int) (float) hours;
    int minutes = (int) ((hours - wholeHours) * 60);
    int seconds = (int) (((hours - wholeHours) * 60 - minutes) * 60);

    String date;
    // An entry with no end time shows only its start; duration is shown only for finished entries.
    if (resourceOperationTime.timeTill() == null) {
      date = mContext.getResources().getString(R.string.ZeitVon) + " "
              +DateUtils.format("HH:mm", resourceOperationTime.timeFrom());
    }
    else {
      date = mContext.getResources().getString(R.string.ZeitVon) + " "
              +DateUtils.format("HH:mm", resourceOperationTime.timeFrom())
              + " "+ mContext.getResources().getString(R.string.ZeitBis) + " "
              + DateUtils.format("HH:mm", resourceOperationTime.timeTill())
              + ", " + mContext.getResources().getString(R.string.Dauer) + " "
              + wholeHours + mContext.getResources().getString(R.string.StundeKurz) + " "
              + minutes + mContext.getResources().getString(R.string.MinuteKurz) + " "
              + seconds + mContext.getResources().getString(R.string.SekundeKurz);
    }

    holder.tvDescription.setText(date);

    // Clears any click listener left from an earlier binding of this reused holder.
    holder.slSwipeLayout.setOnClickListener(null);

    int backgroundColor = ContextCompat.getColor(holder.slSwipeLayout.getContext(), R.color.colorDisabled);
    int textColor = ContextCompat.getColor(holder.slSwipeLayout.getContext(), R.color.colorTextDisabled);
    boolean jobFinished = false;

    // The job is looked up again here; jobFinished stays false when the entry has no order or no
    // mobile job is found.
    if (resourceOperationTime.plannedOrder() != 0) {
      PlanMobileJob planMobileJob = PlanMobileJob.getPlanMobileJobForResourceOperationTime(resourceOperationTime);

      if (planMobileJob != null && planMobileJob.getMobileJob() != null) {
        jobFinished = planMobileJob.getMobileJob().isJobFinished();
      }
    }

    // editing only for completed entries of work type 1 whose job is not finished
    holder.slSwipeLayout.setEnabled(true, 0, !jobFinished && resourceOperationTime.workType() == 1 && resourceOperationTime.timeTill() != null, backgroundColor, textColor);

    holder.slSwipeLayout.setOnSwipeItemClickListener(new SwipeLayout.OnSwipeItemClickListener() {
      @Override
      public void onSwipeItemClick(boolean isLeft, int position) {
        // Only the left side's first action triggers editing; other swipe items are ignored.
        if (isLeft && position == 0) {
          mOnTimetrackingItemSelectedListener.onTimetrackingItemEdit(resourceOperationTime);
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    // Counts the merged rows the fragment passed in, not the raw entries.
    return mResourceOperationTimes.size();
  }
}
