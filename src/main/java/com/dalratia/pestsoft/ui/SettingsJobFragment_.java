/*
 * Binds the views and listeners that SettingsJobFragment declares, keeping the same lifecycle
 * order. In onCreate the fragment swaps its own notifier in as the current one, so init_ registers
 * it as a view-change listener. It then restores the previous notifier. onCreateView keeps the
 * parent's view or inflates fragment_settings_job, and onViewCreated triggers onViewChanged. That
 * method fills four switches and the sort spinner, gives every switch a listener routed to
 * onToggleSwitch, and finally calls init(). onDestroyView clears all five references, and
 * builder() creates instances with their arguments attached.
 */
package com.dalratia.pestsoft.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;

import com.dalratia.pestsoft.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsJobFragment_
    extends SettingsJobFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The returned notifier is whatever was current before; holding it lets the static
        // registration in init_ target onViewChangedNotifier_ and then hands control back once
        // super.onCreate finishes.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Lookups go through contentView_ only, so they return null when no view exists, before
     * onCreateView or after onDestroyView.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the parent supplies a view it is used as is; otherwise the job layout is inflated
        // without attaching, since the fragment manager adds it to container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_settings_job, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The fields are nulled after super so the destroyed view tree isn't retained by this
        // fragment; a later onViewChanged reassigns them.
        super.onDestroyView();
        contentView_ = null;
        mAutoAcceptOrderSwitch = null;
        mWarnNoSignatureSwitch = null;
        mSortJobsSpinner = null;
        mSelectEmployeeOnRequestSwitch = null;
        mSortJobByStatus = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated; the notifier passes this fragment to
        // onViewChanged, which resolves ids against contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mAutoAcceptOrderSwitch = ((Switch) hasViews.internalFindViewById(R.id.sw_auto_accept_order));
        mWarnNoSignatureSwitch = ((Switch) hasViews.internalFindViewById(R.id.sw_warn_no_signature));
        // The spinner is only assigned here; its selection listener is set inside init().
        mSortJobsSpinner = ((Spinner) hasViews.internalFindViewById(R.id.sp_sort_jobs));
        mSelectEmployeeOnRequestSwitch = ((Switch) hasViews.internalFindViewById(R.id.sw_select_employee_on_request));
        mSortJobByStatus = ((Switch) hasViews.internalFindViewById(R.id.sw_sort_job_by_status));
        // Each switch gets a listener only when it was found, so a layout without that id leaves
        // the field null and skips it instead of throwing.
        if (mAutoAcceptOrderSwitch!= null) {
            mAutoAcceptOrderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    SettingsJobFragment_.this.onToggleSwitch(compoundButton, b);
                }

            });
        }
        if (mWarnNoSignatureSwitch!= null) {
            mWarnNoSignatureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    SettingsJobFragment_.this.onToggleSwitch(compoundButton, b);
                }

            });
        }
        if (mSelectEmployeeOnRequestSwitch!= null) {
            mSelectEmployeeOnRequestSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    SettingsJobFragment_.this.onToggleSwitch(compoundButton, b);
                }

            });
        }
        if (mSortJobByStatus!= null) {
            mSortJobByStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    SettingsJobFragment_.this.onToggleSwitch(compoundButton, b);
                }

            });
        }
        // Called after all four listeners exist, which is why the setChecked calls in init()
        // immediately persist any state that differs from the layout default.
        init();
    }

    /**
     * Builder for the subclass; build() creates SettingsJobFragment_ so the binding above happens,
     * typed as the parent for callers.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SettingsJobFragment>
    {


        @Override
        public SettingsJobFragment build() {
            SettingsJobFragment_ fragment_ = new SettingsJobFragment_();
            // args holds whatever values were put through FragmentBuilder; the fragment reads them
            // back through getArguments().
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
