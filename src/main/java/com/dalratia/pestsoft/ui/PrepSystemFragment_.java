/*
 * Wraps PrepSystemFragment. onCreate reads the job id from the arguments, and onCreateView
 * supplies the view. onViewCreated fires the notifier, so onViewChanged binds the five views and
 * calls init each time a view is made; onDestroyView drops those references again.
 * FragmentBuilder_ puts the id into the arguments of a new instance.
 */
package com.dalratia.pestsoft.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dalratia.pestsoft.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates fragment_prep_system, binds the views and the job id argument and calls init.
 */
public final class PrepSystemFragment_ extends PrepSystemFragment implements HasViews, OnViewChangedListener {

    public static final String M_PLAN_MOBILE_JOB_ID_ARG = "mPlanMobileJobId";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is current only while init_ runs, so the registration there goes to this
        // fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no view exists, that is before onCreateView or after onDestroyView.
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class's own view wins. The layout is inflated only when that returns null, and
        // without attaching it to the container, since the fragment manager adds it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_prep_system, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view and the bound fields keeps destroyed views from being held while the
        // fragment instance remains, for example on the back stack. They are set again by the next
        // onViewCreated.
        contentView_ = null;
        mCustomerRemarkTextView = null;
        mAllPlannedSwitch = null;
        mTrapKindRecyclerView = null;
        mNoTrapsTextView = null;
        mSwitchLinearLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs here, after the view exists, so init runs again each time the view is
        // recreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PrepSystemFragment_.FragmentBuilder_ builder() {
        return new PrepSystemFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mCustomerRemarkTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_remark_customer));
        mAllPlannedSwitch = ((Switch) hasViews.internalFindViewById(R.id.sw_all_planned));
        mTrapKindRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_trap_kind));
        mNoTrapsTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_no_traps));
        mSwitchLinearLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_switch));
        init();
    }

    private void injectFragmentArguments_() {
        // Read only in onCreate, through init_; without the key, mPlanMobileJobId keeps its
        // default.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(M_PLAN_MOBILE_JOB_ID_ARG)) {
                mPlanMobileJobId = args.getInt(M_PLAN_MOBILE_JOB_ID_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<PrepSystemFragment_.FragmentBuilder_, PrepSystemFragment> {

        @Override
        public PrepSystemFragment build() {
            // The builder always creates the subclass, so the hooks above are in place, and hands
            // it the collected arguments.
            PrepSystemFragment_ fragment_ = new PrepSystemFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public PrepSystemFragment_.FragmentBuilder_ mPlanMobileJobId(int mPlanMobileJobId) {
            args.putInt(PrepSystemFragment_.M_PLAN_MOBILE_JOB_ID_ARG, mPlanMobileJobId);
            return this;
        }
    }

}
