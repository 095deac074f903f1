/*
 * Wires up views and arguments for PrepStructureFilterFragment. onCreate puts its own view
 * notifier in place, registers this fragment with it and reads planMobileJobId from the arguments.
 * onCreateView inflates the filter layout when the base class returns no view. onViewCreated then
 * fires the notifier, which calls onViewChanged. onViewChanged looks up every view by id, attaches
 * the click handlers and finally calls init. onDestroyView clears all view references.
 * FragmentBuilder_ stores the job id in an arguments bundle and creates the fragment with it.
 */
package com.dalratia.pestsoft.ui.filter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratia.pestsoft.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PrepStructureFilterFragment_
        extends PrepStructureFilterFragment
        implements HasViews, OnViewChangedListener {

    public static final String PLAN_MOBILE_JOB_ID_ARG = "planMobileJobId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the static current notifier, so the registration in init_ lands on
        // this fragment's own notifier. The previous one is put back afterwards so that components
        // created later are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView instead of throwing. The cast to
        // T is unchecked.
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base onCreateView returns the default null view from Fragment, so the layout is
        // normally inflated here. attachToRoot is false because the fragment manager adds the view
        // to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_prep_objectstructure_filter, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the old view tree so the fragment does not hold on to it. onViewChanged fills
        // these fields again for the next view.
        contentView_ = null;
        recyclerView = null;
        tvBuilding = null;
        tvSection = null;
        tvRoom = null;
        tvTenant = null;
        tvZone = null;
        tvRemoveFilter = null;
        tvNoEntries = null;
        llStructureFilter = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notifier fires after the base onViewCreated, so the view fields and init run only
        // once the base call has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PrepStructureFilterFragment_.FragmentBuilder_ builder() {
        return new PrepStructureFilterFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null if the layout has no view with that id. That is why each listener
        // below is attached only under a null check.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_prep_filter));
        tvBuilding = ((TextView) hasViews.internalFindViewById(R.id.tv_building));
        tvSection = ((TextView) hasViews.internalFindViewById(R.id.tv_section));
        tvRoom = ((TextView) hasViews.internalFindViewById(R.id.tv_room));
        tvTenant = ((TextView) hasViews.internalFindViewById(R.id.tv_tenant));
        tvZone = ((TextView) hasViews.internalFindViewById(R.id.tv_zone));
        tvRemoveFilter = ((TextView) hasViews.internalFindViewById(R.id.tv_clear));
        tvNoEntries = ((TextView) hasViews.internalFindViewById(R.id.tv_no_entries));
        llStructureFilter = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_structure_filter));
        if (tvBuilding != null) {
            tvBuilding.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PrepStructureFilterFragment_.this.clickBuilding();
                }
            });
        }
        if (tvSection != null) {
            tvSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PrepStructureFilterFragment_.this.clickSection();
                }
            });
        }
        if (tvRoom != null) {
            tvRoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PrepStructureFilterFragment_.this.clickRoom();
                }
            });
        }
        if (tvTenant != null) {
            tvTenant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PrepStructureFilterFragment_.this.clickTenant();
                }
            });
        }
        if (tvZone != null) {
            tvZone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PrepStructureFilterFragment_.this.clickZone();
                }
            });
        }
        if (tvRemoveFilter != null) {
            tvRemoveFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PrepStructureFilterFragment_.this.clickClearFilter();
                }
            });
        }
        // Runs last, because init reads recyclerView, llStructureFilter and tvNoEntries, and all
        // of them must be bound first.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // If the bundle is missing or has no such key, planMobileJobId keeps its current value,
        // which is 0 for a new fragment.
        if (args != null) {
            if (args.containsKey(PLAN_MOBILE_JOB_ID_ARG)) {
                planMobileJobId = args.getInt(PLAN_MOBILE_JOB_ID_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<PrepStructureFilterFragment_.FragmentBuilder_, PrepStructureFilterFragment> {

        @Override
        public PrepStructureFilterFragment build() {
            PrepStructureFilterFragment_ fragment_ = new PrepStructureFilterFragment_();
            // The arguments are attached before the fragment is returned, so
            // injectFragmentArguments_ finds them in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Writes under the same key that injectFragmentArguments_ reads, and returns the builder
         * so calls can be chained.
         */
        public PrepStructureFilterFragment_.FragmentBuilder_ planMobileJobId(int planMobileJobId) {
            args.putInt(PrepStructureFilterFragment_.PLAN_MOBILE_JOB_ID_ARG, planMobileJobId);
            return this;
        }
    }
}
