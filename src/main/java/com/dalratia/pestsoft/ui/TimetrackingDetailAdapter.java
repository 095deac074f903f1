/*
 * Binds a list of time entries for one planned job into swipeable rows that show each entry's
 * service type name and its duration in hours and minutes. The list is the same instance the
 * owning fragment holds: the fragment changes it and then calls the notify methods, and the
 * adapter only reads it. A row gets a delete swipe callback only when there is more than one entry
 * and the row's service type name differs from the job's planned service type. The callback
 * reports the row's bound position back through the listener. getServiceTypeIdsInUse lets the
 * fragment leave service types that are already used out of its picker.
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
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.ResourceOperationTime;
import com.dalratia.pestsoft.db.ServiceType;

import java.util.ArrayList;
import java.util.List;

class TimetrackingDetailAdapter extends RecyclerView.Adapter<TimetrackingDetailAdapter.ViewHolder> {
    /**
     * The step in hours: 60 / 720 = 1/12 hour, and 1/12 × 60 gives the same 5 minutes as
     * TIME_STEP_MIN.
     */
    public static final float TIME_STEP_MIN_F = 60F / 720F; // 5 minutes
    public static final int TIME_STEP_MIN = 5;
    /**
     * Minutes per hour. It turns hours into minutes and, cast to int, divides a minute total into
     * hours and leftover minutes.
     */
    public static final float TIME_STEP_HOUR = 60F;
    private List<ResourceOperationTime> mResourceOperationTimes = new ArrayList<>();
    private OnTimetrackingDetailEditListener mOnTimetrackingDetailEditListener;
    private Context mContext;
    private PlanMobileJob mPlanMobileJob;

    /**
     * Keeps a reference to the caller's list, not a copy, so the fragment's inserts and removals
     * show up here once it notifies.
     */
    TimetrackingDetailAdapter(List<ResourceOperationTime> resourceOperationTimes,
                              OnTimetrackingDetailEditListener timetrackingDetailEditListener,
                              Context context, PlanMobileJob planMobileJob) {
        this.mResourceOperationTimes = resourceOperationTimes;
        this.mOnTimetrackingDetailEditListener = timetrackingDetailEditListener;
        this.mContext = context;
        this.mPlanMobileJob = planMobileJob;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.timetracking_detail_list_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        ResourceOperationTime resourceOperationTime = mResourceOperationTimes.get(position);

        ServiceType serviceType = resourceOperationTime.getServiceAgreement();
        // Fallback title for entries with no service type. This string is also what gets compared
        // with the planned type's name below.
        String title = mContext.getResources().getString(R.string.KeineBezeichnung);

        if (serviceType != null) {
            title = serviceType.typeName();
        }
        holder.tvTitle.setText(title);

        // timeSpent is in hours. For example, 1.25 gives round(1.25 * 60) = 75 minutes, i.e. 1 hour 15 minutes.
        float time = resourceOperationTime.timeSpent();
        int totalMinutes = Math.round(time * TIME_STEP_HOUR);
        int hour = totalMinutes / (int) TIME_STEP_HOUR;
        int minute = totalMinutes % (int) TIME_STEP_HOUR;
        String timeString = hour + mContext.getResources().getString(R.string.StundeKurz) + " " + minute + mContext.getResources().getString(R.string.MinuteKurz);

        holder.tvMinuteValue.setText(timeString);

        int colorDisabled = ContextCompat.getColor(holder.slSwipeLayout.getContext(), R.color.colorDisabled);
        int colorTextDisabled = ContextCompat.getColor(holder.slSwipeLayout.getContext(), R.color.colorTextDisabled);

        // Clears any click listener left over from an earlier binding of this recycled holder.
        holder.slSwipeLayout.setOnClickListener(null);

        // With only one entry, no delete callback is attached here; the fragment's delete handler
        // also ignores requests while a single entry is left.
        if (mResourceOperationTimes.size() == 1) {
            holder.slSwipeLayout.setEnabled(true, 0, false, colorDisabled, colorTextDisabled);
        } else if (!title.equals(ServiceType.findById(mPlanMobileJob.serviceTypePlannedId()).typeName())) {
            holder.slSwipeLayout.setEnabled(true, 0, true, colorDisabled, colorTextDisabled);
            holder.slSwipeLayout.setOnSwipeItemClickListener(new SwipeLayout.OnSwipeItemClickListener() {
                @Override
                public void onSwipeItemClick(boolean isDeletion, int index) {
                    // Only the deletion action at index 0 is acted on. The position is the one
                    // captured at bind time, and it stays current because the fragment rebinds
                    // every row with notifyItemRangeChanged after each insert or removal.
                    if (isDeletion && index == 0) {
                        mOnTimetrackingDetailEditListener.onTimetrackingDetailDeleted(position);
                    }
                }
            });
        } else {
            holder.slSwipeLayout.setEnabled(true, 0, false, colorDisabled, colorTextDisabled);
        }
    }


    @Override
    public int getItemCount() {
        return mResourceOperationTimes.size();
    }

    /**
     * Collects the entries' service type ids as strings, in list order, skipping entries without a
     * type and keeping duplicates. Example: two entries of type 7 and one untyped entry give ["7",
     * "7"].
     */
    public List<String> getServiceTypeIdsInUse() {
        List<String> serviceTypeIds = new ArrayList<>();

        for (ResourceOperationTime resourceOperationTime : mResourceOperationTimes) {
            ServiceType serviceType = resourceOperationTime.getServiceAgreement();
            if (serviceType != null) {
                serviceTypeIds.add(String.valueOf(serviceType.id()));
            }
        }

        return serviceTypeIds;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        ViewGroup rootLayout;
        TextView tvTitle;
        TextView tvMinuteValue;
        SwipeLayout slSwipeLayout;

        public ViewHolder(View view) {
            super(view);
            rootLayout = (ViewGroup) view.findViewById(R.id.rootLayout);
            slSwipeLayout = (SwipeLayout) view.findViewById(R.id.sl_layout);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvMinuteValue = (TextView) view.findViewById(R.id.tv_min_value);
        }
    }
}
