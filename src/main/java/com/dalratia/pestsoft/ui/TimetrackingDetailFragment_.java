/*
 * Supplies the fragment's lifecycle wiring. onCreate copies the arguments from the Bundle into
 * fields, and onCreateView inflates the layout. Once the view exists, onViewChanged binds the
 * three views, hooks the add button to addSubItem and calls init. Because init runs from
 * onViewCreated, it reloads the entries each time the view is recreated. onDestroyView drops the
 * view references, and the nested builder creates instances with their arguments.
 */
package com.dalratia.pestsoft.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ui.spinner.MaterialSpinner;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TimetrackingDetailFragment_
        extends TimetrackingDetailFragment
        implements HasViews, OnViewChangedListener {

    public static final String M_FROM_TIMESTAMP_ARG = "mFromTimestamp";
    public static final String M_PLANNED_ORDER_ARG = "mPlannedOrder";
    public static final String M_TILL_TIMESTAMP_ARG = "mTillTimestamp";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is swapped in while init_ registers this fragment as a
        // listener, then the previous notifier is restored. This way the registration lands only
        // on this fragment's notifier. Arguments are injected before super.onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The base fragment supplies no view, so the layout named on the class is inflated here.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_timetracking_detail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these references lets the destroyed view hierarchy be released while the
        // fragment instance lives on, e.g. on the back stack.
        contentView_ = null;
        mSpinner = null;
        mRecyclerView = null;
        btnAdd = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the views and then runs init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up before init so init finds them set; if the button is missing it
        // simply gets no click handler.
        mSpinner = ((MaterialSpinner) hasViews.internalFindViewById(R.id.spinner));
        mRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        btnAdd = ((Button) hasViews.internalFindViewById(R.id.btnAdd));
        if (btnAdd != null) {
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TimetrackingDetailFragment_.this.addSubItem();
                }
            });
        }
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Absent keys leave each field at its default: 0 for the order and null for the
        // timestamps.
        if (args_!= null) {
            if (args_.containsKey(M_PLANNED_ORDER_ARG)) {
                mPlannedOrder = args_.getInt(M_PLANNED_ORDER_ARG);
            }
            if (args_.containsKey(M_FROM_TIMESTAMP_ARG)) {
                mFromTimestamp = args_.getString(M_FROM_TIMESTAMP_ARG);
            }
            if (args_.containsKey(M_TILL_TIMESTAMP_ARG)) {
                mTillTimestamp = args_.getString(M_TILL_TIMESTAMP_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, TimetrackingDetailFragment> {

        @Override
        public TimetrackingDetailFragment build() {
            // Builds this subclass, not the base class, so the argument injection and view binding
            // above apply.
            TimetrackingDetailFragment_ fragment_ = new TimetrackingDetailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ mPlannedOrder(int mPlannedOrder) {
            args.putInt(M_PLANNED_ORDER_ARG, mPlannedOrder);
            return this;
        }

        public FragmentBuilder_ mFromTimestamp(String mFromTimestamp) {
            args.putString(M_FROM_TIMESTAMP_ARG, mFromTimestamp);
            return this;
        }

        public FragmentBuilder_ mTillTimestamp(String mTillTimestamp) {
            args.putString(M_TILL_TIMESTAMP_ARG, mTillTimestamp);
            return this;
        }
    }
}
