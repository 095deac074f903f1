package com.dalratia.pestsoft.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.Address;
import com.dalratia.pestsoft.db.Employee;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.PlanMobileWorker;
import com.dalratia.pestsoft.db.ServiceType;
import com.dalratia.pestsoft.db.ServiceTypeAdd;
import com.dalratia.pestsoft.utils.DateUtils;

import java.util.List;

/**
 * Holds the list passed in, not a copy; add and remove change the caller's list, and getList
 * returns that same list.
 */
class DispositionListAdapter extends RecyclerView.Adapter<DispositionListAdapter.ViewHolder> {

    private List<PlanMobileWorker> mPlanMobileWorkers;

    /**
     * Creates the adapter.
     * @param dataSource the list with entries
     */
    DispositionListAdapter(List<PlanMobileWorker> dataSource) {
        mPlanMobileWorkers = dataSource;
    }

    public List<PlanMobileWorker> getList() {
        return mPlanMobileWorkers;
    }

    /**
     * Removes Item
     */
    public void remove(int id) {

        // Only the first worker with a matching id is removed. Returning right after the removal
        // keeps the loop from iterating a modified list.
        for (PlanMobileWorker worker : mPlanMobileWorkers) {
            if (worker.id().equals(id)) {
                mPlanMobileWorkers.remove(worker);
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Adds Item
     */
    public void add(int idx, int id) {
        PlanMobileWorker worker = PlanMobileWorker.findById(id);
        // If no worker is found for the id, nothing is added and no refresh is triggered.
        if (worker != null) {
            // idx must lie between 0 and the current size.
            mPlanMobileWorkers.add(idx, worker);
            notifyDataSetChanged();
        }
    }

    /**
     * Adds Item
     */
    public void add(int id) {
        PlanMobileWorker worker = PlanMobileWorker.findById(id);
        if (worker != null) {
            mPlanMobileWorkers.add(worker);
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.planning_line_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * @param holder the View that shall be filled
     * @param i the index of the array from which the data shall be taken
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {

        holder.bind(mPlanMobileWorkers.get(i));
    }

    @Override
    public int getItemCount() {
        return mPlanMobileWorkers.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so ids move when items are inserted or removed.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so a holder is only reused for the same position.
        return position;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mPlanLineLinearLayout;
        private TextView mDateTextView;
        private TextView mAddressTextView;
        private TextView mKindTextView;
        private TextView mNumberTextView;
        private TextView mEmployeeTextView;
        private TextView mPlannedHoursTextView;
        private TextView mPlannedDrivingHoursTextView;
        ViewHolder(View v) {
            super(v);

            // get the layout items
            mPlanLineLinearLayout = v.findViewById(R.id.planline);
            mDateTextView = v.findViewById(R.id.date);
            mAddressTextView = v.findViewById(R.id.tv_address);
            mKindTextView = v.findViewById(R.id.tv_kind);
            mNumberTextView = v.findViewById(R.id.number);
            mEmployeeTextView = v.findViewById(R.id.tv_employee_value);
            mPlannedHoursTextView = v.findViewById(R.id.tv_planned_value);
            mPlannedDrivingHoursTextView = v.findViewById(R.id.tv_planned_drive_value);
        }

        /**
         * The binding method. Its used to fill the UI elements with the correct data
         * @param planMobileWorker the PlanMobileWorker that shall be displayed
         */
        void bind(PlanMobileWorker planMobileWorker) {

            // A long press on the line hands the worker's id to PlanLineDragListener.
            mPlanLineLinearLayout.setOnLongClickListener(new PlanLineDragListener(planMobileWorker.id()));

            // get the planMobileJob
            PlanMobileJob planMobileJob = planMobileWorker.getPlanMobileJob();
            mKindTextView.setText("");
            mAddressTextView.setText("");

            // if the planMobileJob is empty => can't display address and kinds
            if (planMobileJob != null) {

                // get the serviceTypes
                ServiceType serviceTypePlanned = planMobileJob.getServiceTypePlanned();
                // Kind text is built from whichever of these are present. For example, "A", "B"
                // and "C" give "A, B\nC". A missing planned type makes the text start with ", ".
                ServiceTypeAdd serviceTypeAddPlanned = planMobileJob.getServiceTypeAddPlanned();
                ServiceTypeAdd serviceTypeAddPlanned2 = planMobileJob.getServiceTypeAddPlanned2();

                // initialize kinds
                String kind = "";

                // add serviceType to kind
                if (serviceTypePlanned != null) kind = kind + serviceTypePlanned.typeName();

                // add serviceTypeAdd to kind
                if (serviceTypeAddPlanned != null) kind = kind + ", " + serviceTypeAddPlanned.typeName();

                // add serviceTypeAdd2 to kind
                if (serviceTypeAddPlanned2 != null) kind = kind + "\n" + serviceTypeAddPlanned2.typeName();

                // set the text in the TextView
                mKindTextView.setText(kind);

                // get the address object
                Address address = planMobileJob.getAddressObject();

                // if the address is empty => can't print it
                if (address != null) {

                    // initializes address text
                    String addressString = address.company1() + "\n" + address.adress1() + " " + address.adress1Nr() + "\n" + address.zipCode() + " " + address.city();
                    // set the address text in the TextView
                    mAddressTextView.setText(addressString);
                }
            }

            // fill the UI elements with the correct data
            mDateTextView.setText(planMobileWorker.getTitleDate());
            mNumberTextView.setText("#" + planMobileWorker.getOrderNumber() + " - #" + planMobileWorker.planninglineNumber());

            // get the employee
            Employee employee = Employee.findById(planMobileWorker.employeeId());

            String employeeName;

            // if the employee is not empty => employeeName will be his name
            // otherwise => employeeName will be "Kein Mitarbeiter"
            if (employee != null) {
                employeeName = employee.firstName() + " " + employee.lastName();
            } else {
                 // Shows the fallback string with the unresolved id, for example " (ID: 7)"
                 // appended.
                 employeeName = mEmployeeTextView.getContext().getString(R.string.KeinMitarbeiter) + " (ID: " + planMobileWorker.employeeId() + ")";
            }

            // set the employeeName text in the TextView
            mEmployeeTextView.setText(employeeName);

            // set the text to the TextViews
            mPlannedHoursTextView.setText(DateUtils.decimalHoursToTime(planMobileWorker.plannedEffort()));
            // plannedEffort and plannedTravelTime are decimal hours, formatted by
            // DateUtils.decimalHoursToTime.
            mPlannedDrivingHoursTextView.setText(DateUtils.decimalHoursToTime(planMobileWorker.plannedTravelTime()));
        }
    }
}
