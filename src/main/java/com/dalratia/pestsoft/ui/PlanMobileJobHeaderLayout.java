/*
 * Fills a job header view with the order number, date, planned service types, address, one
 * worker's planned effort and a label for each distinct employee of the job. The @ViewById fields
 * are set by PlanMobileJobHeaderLayout_ once its layout is inflated, so displayJob needs an
 * instance from that subclass whose children exist; otherwise the fields are null. displayJob
 * reads the job's related rows through the db model objects and writes text straight into the
 * child views. It also adds one TextView per employee to the planned-resources container.
 */
package com.dalratia.pestsoft.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.Address;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.PlanMobileWorker;
import com.dalratia.pestsoft.db.ServiceType;
import com.dalratia.pestsoft.db.ServiceTypeAdd;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.plan_mobile_job_header_layout)
public class PlanMobileJobHeaderLayout extends LinearLayout {

    @ViewById(R.id.tv_job_order_number)
    TextView mOrderNumberTextView;
    @ViewById(R.id.tv_job_order_date)
    TextView mDateTextView;
    @ViewById(R.id.tv_job_order_kind)
    TextView mOrderKindTextView;
    @ViewById(R.id.tv_job_company)
    TextView mCompanyTextView;
    @ViewById(R.id.tv_address_id)
    TextView mAddressIdTextView;
    @ViewById(R.id.tv_job_address)
    TextView mAddressTextView;
    @ViewById(R.id.tv_planned_value)
    TextView mPlannedValue;
    @ViewById(R.id.ll_planned_resource_value)
    LinearLayout mPlannedResources;


    public PlanMobileJobHeaderLayout(Context context) {
        super(context);
    }

    public PlanMobileJobHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlanMobileJobHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A responsibleEmployeeIndex of 0 leaves the number plain, and any other value is appended:
     * order 1234 with index 2 shows as "#1234 - #2". When planMobileWorker is null, the
     * planned-value view keeps its previous text.
     */
    public void displayJob(PlanMobileJob planMobileJob, PlanMobileWorker planMobileWorker, int responsibleEmployeeIndex) {
        String orderNumber = "#" + planMobileJob.orderNumber();
        if (responsibleEmployeeIndex != 0) {
            orderNumber +=( " - #" + responsibleEmployeeIndex);
        }
        this.mOrderNumberTextView.setText(orderNumber);

        String date = planMobileJob.getDateToShow();
        this.mDateTextView.setText(date);

        ServiceType mainUnit = planMobileJob.getServiceTypePlanned();
        ServiceTypeAdd additionalUnit = planMobileJob.getServiceTypeAddPlanned();
        ServiceTypeAdd additionalUnit2 = planMobileJob.getServiceTypeAddPlanned2();

        // The main type and the first additional type share a line, and the second additional type
        // starts a new line. With names A, B and C the text is "A, B\nC"; a type that is null is
        // skipped.
        String orderKindText = "";
        if (mainUnit != null) {
            orderKindText += mainUnit.typeName();
        }
        if (additionalUnit != null) {
            orderKindText += (", " + additionalUnit.typeName());
        }
        if (additionalUnit2 != null) {
            orderKindText += ("\n" + additionalUnit2.typeName());
        }
        this.mOrderKindTextView.setText(orderKindText);

        Address address = planMobileJob.getAddressObject();
        // With no address object, the ID, company and address views are not touched and keep
        // whatever text they had.
        if (address != null) {
            String id = getResources().getString(R.string.ID) + " " + address.addressId();
            this.mAddressIdTextView.setText(id);
            this.mCompanyTextView.setText(address.company1());
            String adressText = address.adress1() + " " + address.adress1Nr() + ", " + address.zipCode() + " " + address.city();
            this.mAddressTextView.setText(adressText);
        }

        if (planMobileWorker != null) {
            // Set the planned time
            String plannedValue = DateUtils.decimalHoursToTime(planMobileWorker.plannedEffort());
            this.mPlannedValue.setText(plannedValue);
        }

        // Employee labels come from all workers of the job, not only from planMobileWorker.
        // employeeIds makes sure each employee gets one label even when several worker rows point
        // at the same employee.
        List<PlanMobileWorker> planMobileWorkers = PlanMobileWorker.getPlanMobileWorkersForPlanMobileJob(planMobileJob.id());
        if (planMobileWorkers != null && !planMobileWorkers.isEmpty()) {
            List<Integer> employeeIds = new ArrayList<>();
            for (PlanMobileWorker planMobileWorker2 : planMobileWorkers) {
                if (planMobileWorker2 != null && planMobileWorker2.getEmployee() != null
                        && employeeIds.indexOf(planMobileWorker2.employeeId()) == -1) {
                    employeeIds.add(planMobileWorker2.employeeId());
                    TextView label = new TextView(getContext());
                    // These labels are built in code and get no style from the layout, so their
                    // color is set from the theme color chosen in preferences.
                    label.setTextColor(ContextCompat.getColor(getContext(), PrefUtils.getThemeTextColorOnPrimaryId()));
                    if (planMobileWorker2.getEmployee() != null) {
                        label.setText(planMobileWorker2.getEmployee().firstName() + " " + planMobileWorker2.getEmployee().lastName());
                    }
                    // The responsible employee is shown bold and inserted at index 0, ahead of
                    // every label added so far. Other employees are appended in the order the
                    // workers were returned.
                    if (planMobileWorker2.isResponsibleEmployee()) {
                        label.setTypeface(Typeface.DEFAULT_BOLD);
                        this.mPlannedResources.addView(label, 0);
                    } else {
                        this.mPlannedResources.addView(label);
                    }
                }
            }
        }
    }
}
