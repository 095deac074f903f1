/*
 * Subclass that binds PlanMobileJobHeaderLayout's view fields through its own
 * OnViewChangedNotifier. The constructors only register this view as listener. The first
 * onFinishInflate inflates the header layout into the view and fires the notifier, whose callback
 * onViewChanged looks up each child by id. The static build methods call onFinishInflate
 * themselves. An instance made with new and not inflated from XML therefore has no children and
 * null fields until onFinishInflate runs.
 */
package com.dalratia.pestsoft.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratia.pestsoft.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlanMobileJobHeaderLayout_ extends PlanMobileJobHeaderLayout
        implements HasViews, OnViewChangedListener {

    /**
     * build() calls onFinishInflate directly, and the framework calls it after XML inflation. This
     * flag makes the layout inflate only once per instance either way.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PlanMobileJobHeaderLayout_(Context context) {
        super(context);
        init_();
    }

    public PlanMobileJobHeaderLayout_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public PlanMobileJobHeaderLayout_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static PlanMobileJobHeaderLayout build(Context context) {
        PlanMobileJobHeaderLayout_ instance = new PlanMobileJobHeaderLayout_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.plan_mobile_job_header_layout, this);
            // Runs onViewChanged now that the children exist, so the fields are filled before
            // super.onFinishInflate returns.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier the current one just long enough for
        // registerOnViewChangedListener to attach this view to it. The previous notifier is then
        // restored so whatever was using it keeps it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This is an unchecked cast. The caller's expected type must match the view found under
        // the id, or a ClassCastException follows where the result is used.
        return (T) findViewById(id);
    }

    public static PlanMobileJobHeaderLayout build(Context context, AttributeSet attrs) {
        PlanMobileJobHeaderLayout_ instance = new PlanMobileJobHeaderLayout_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static PlanMobileJobHeaderLayout build(Context context, AttributeSet attrs, int defStyleAttr) {
        PlanMobileJobHeaderLayout_ instance = new PlanMobileJobHeaderLayout_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mOrderNumberTextView = (TextView) hasViews.internalFindViewById(R.id.tv_job_order_number);
        mDateTextView = (TextView) hasViews.internalFindViewById(R.id.tv_job_order_date);
        mOrderKindTextView = (TextView) hasViews.internalFindViewById(R.id.tv_job_order_kind);
        mCompanyTextView = (TextView) hasViews.internalFindViewById(R.id.tv_job_company);
        mAddressIdTextView = (TextView) hasViews.internalFindViewById(R.id.tv_address_id);
        mAddressTextView = (TextView) hasViews.internalFindViewById(R.id.tv_job_address);
        mPlannedValue = (TextView) hasViews.internalFindViewById(R.id.tv_planned_value);
        mPlannedResources = (LinearLayout) hasViews.internalFindViewById(R.id.ll_planned_resource_value);
    }

}
