/*
 * Builds the order overview screen on top of OrderOverviewActivity. onCreate registers this
 * instance for view binding, reads the job and worker ids from the intent, lets the base class
 * create itself and then sets the layout. That triggers onViewChanged, which finds the progress
 * bar, list, texts, header and time-tracking views, attaches six click handlers and calls init.
 * onActivityResult forwards results for the base class's own request code to onResult.
 * IntentBuilder_ fills in the two ids and starts the screen from a context or a fragment.
 */
package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalratia.pestsoft.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * This subclass injects extras, binds views and click listeners, and routes results into
 * OrderOverviewActivity. Start the screen through intent(...) so these hooks are used.
 */
public final class OrderOverviewActivity_ extends OrderOverviewActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys for the two ids; the builder setters below spell out the same strings.
     */
    public final static String M_PLAN_MOBILE_JOB_ID_EXTRA = "mPlanMobileJobId";
    public final static String M_PLAN_MOBILE_WORKER_ID_EXTRA = "mPlanMobileWorkerId";
    /**
     * Notifier owned by this instance; the setContentView overrides fire it to run onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier in before init_ makes the registration in init_ attach to this
        // instance; restoring it afterwards leaves the shared slot as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate, so both ids are in their fields before init runs from
        // onViewChanged.
        setContentView(R.layout.activity_order_overview);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the type the caller expects; a missing id gives null, and a wrong view
        // type fails at the caller's cast.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Every variant notifies after the view is set, so replacing the content rebinds all fields
     * and calls init again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Three ways to start the screen, matching the three constructors of IntentBuilder_.
     */
    public static OrderOverviewActivity_.IntentBuilder_ intent(Context context) {
        return new OrderOverviewActivity_.IntentBuilder_(context);
    }

    public static OrderOverviewActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new OrderOverviewActivity_.IntentBuilder_(fragment);
    }

    public static OrderOverviewActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new OrderOverviewActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up without null checks; a missing one stays null here, and only the
        // clickable ones are guarded below.
        mProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.pb_progress));
        mSystemQuantityTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_prep_overview_systems));
        mStartTimeTrackingButton = ((FloatingActionButton) hasViews.internalFindViewById(R.id.btn_start_time_tracking));
        mTimeTrackingInfoBar = ((TimetrackingInfoBar) hasViews.internalFindViewById(R.id.ibar_time_tracking));
        mList = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_overview_list));
        mSystemLoadingTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_systems_loading));
        mFilterImageView = ((ImageButton) hasViews.internalFindViewById(R.id.iv_filter));
        mPreperationTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_overview_preparation));
        mRecordTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_overview_record));
        mFinishTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_overview_finish));
        mNavigationTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_overview_nav));
        mJobHeaderLayout = ((PlanMobileJobHeaderLayout) hasViews.internalFindViewById(R.id.phl_header_layout));
        // Each click handler is attached only when its view exists and just forwards to the
        // base-class method.
        if (mFilterImageView!= null) {
            mFilterImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderOverviewActivity_.this.onFilterClick();
                }
            });
        }
        if (mPreperationTextView!= null) {
            mPreperationTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderOverviewActivity_.this.onPrepClick();
                }
            });
        }
        if (mRecordTextView!= null) {
            mRecordTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderOverviewActivity_.this.onRecordClick();
                }
            });
        }
        if (mFinishTextView!= null) {
            mFinishTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderOverviewActivity_.this.onFinishClick();
                }
            });
        }
        if (mNavigationTextView!= null) {
            mNavigationTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderOverviewActivity_.this.onNavigationClick();
                }
            });
        }
        if (mStartTimeTrackingButton!= null) {
            mStartTimeTrackingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderOverviewActivity_.this.onStartTimeTracking();
                }
            });
        }
        // Called last, after all fields and handlers are set.
        init();
    }

    /**
     * Each id is assigned only when its key is present, so a missing key keeps the field's current
     * value.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_PLAN_MOBILE_JOB_ID_EXTRA)) {
                mPlanMobileJobId = extras_.getInt(M_PLAN_MOBILE_JOB_ID_EXTRA);
            }
            if (extras_.containsKey(M_PLAN_MOBILE_WORKER_ID_EXTRA)) {
                mPlanMobileWorkerId = extras_.getInt(M_PLAN_MOBILE_WORKER_ID_EXTRA);
            }
        }
    }

    /**
     * Re-reads both ids when the intent is replaced; keys absent from the new intent keep their
     * earlier values.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * super is called first. A result is then routed to onResult only for
     * OrderOverviewActivity.ACTIVITY_REQUEST_CODE; other request codes get no handling here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case OrderOverviewActivity.ACTIVITY_REQUEST_CODE:
                onResult(resultCode, data);
                break;
        }
    }

    /**
     * Builds the intent for OrderOverviewActivity_ and remembers which fragment, if any, should
     * start it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<OrderOverviewActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, OrderOverviewActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // getActivity() supplies the context, so the fragment needs to be attached when the
            // builder is created.
            super(fragment.getActivity(), OrderOverviewActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), OrderOverviewActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the starter in a fixed order, so the result reaches the caller: support fragment,
         * platform fragment, activity, then any other context. Only the support-fragment call
         * leaves out lastOptions.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if ((context instanceof Activity)) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // Without an activity there is no one to receive a result, so the screen
                        // is simply started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * The key literal matches M_PLAN_MOBILE_JOB_ID_EXTRA, which injectExtras_ reads back.
         */
        public OrderOverviewActivity_.IntentBuilder_ mPlanMobileJobId(int mPlanMobileJobId) {
            return super.extra("mPlanMobileJobId", mPlanMobileJobId);
        }

        /**
         * The key literal matches M_PLAN_MOBILE_WORKER_ID_EXTRA.
         */
        public OrderOverviewActivity_.IntentBuilder_ mPlanMobileWorkerId(int mPlanMobileWorkerId) {
            return super.extra("mPlanMobileWorkerId", mPlanMobileWorkerId);
        }

    }

}
