/*
 * Subclass of CaptureOrderActivity that supplies it with intent extras and views. onCreate injects
 * the job id and plan-worker id from the intent, runs the base onCreate, then sets the layout.
 * Every setContentView call fires the notifier, which calls onViewChanged. That method looks up
 * the views, attaches click and spinner listeners that forward to the base class's handlers, and
 * finally calls init. IntentBuilder_ builds the intent that starts this activity, with the same
 * two extras, from a context, a framework fragment or a support fragment.
 */
package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ui.filter.AvailabilityFilterAdapter;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CaptureOrderActivity_
    extends CaptureOrderActivity
    implements HasViews, OnViewChangedListener
{

    public final static String M_JOB_ID_EXTRA = "mJobId";
    public final static String M_PLAN_MOBILE_WORKER_ID_EXTRA = "mPlanMobileWorkerId";
    /**
     * Notifier owned by this activity; the setContentView overloads fire it to trigger
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one while init_ and the base onCreate run, so
        // listeners registered in that window, this activity included, attach to it. The previous
        // notifier is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the ids from the intent are already set when the base
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set last, so view lookup and init happen only after the base onCreate has finished.
        setContentView(R.layout.activity_capture_order);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets onViewChanged look views up through the HasViews interface.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the base call, so views are bound again and init runs again
        // whenever the content changes.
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

    public static CaptureOrderActivity_.IntentBuilder_ intent(Context context) {
        return new CaptureOrderActivity_.IntentBuilder_(context);
    }

    public static CaptureOrderActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new CaptureOrderActivity_.IntentBuilder_(fragment);
    }

    public static CaptureOrderActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new CaptureOrderActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are resolved by id from the current layout. An id missing from the layout gives
        // null, and the null checks below then skip that view's listener.
        mRoomSelectionLayout = hasViews.internalFindViewById(R.id.rsl_room_select);
        mStatusSpinner = ((Spinner) hasViews.internalFindViewById(R.id.sp_status));
        mAvailabilitySpinner = ((Spinner) hasViews.internalFindViewById(R.id.sp_availability));
        mTenantSpinner = ((Spinner) hasViews.internalFindViewById(R.id.sp_tenant));
        mTenantLinearLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_tenant));
        mZoneSpinner = ((Spinner) hasViews.internalFindViewById(R.id.sp_zone));
        mZoneLinearLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_zone));
        mTrapList = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_trap_list));
        mChangeButton = ((Button) hasViews.internalFindViewById(R.id.btn_change));
        mSaveButton = ((Button) hasViews.internalFindViewById(R.id.btn_save));
        mOptionsLinearLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_options));
        mTimetrackingInfoBar = ((TimetrackingInfoBar) hasViews.internalFindViewById(R.id.timetrackingInfoCaptureOrder));
        mNoEntriesTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_no_entries));
        mMarkedButtons = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_marked_buttons));
        mNormalButtons = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_normal_buttons));
        mProgress = ((ProgressBar) hasViews.internalFindViewById(R.id.pb_progress));
        progressLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_progress));
        View view_btn_deactivate_marked = hasViews.internalFindViewById(R.id.btn_deactivate_marked);
        View view_btn_save_marked = hasViews.internalFindViewById(R.id.btn_save_marked);
        if (mChangeButton!= null) {
            mChangeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    onChangeTrap();
                }
            });
        }
        if (mSaveButton!= null) {
            mSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    onSaveTrap();
                }
            });
        }
        if (view_btn_deactivate_marked!= null) {
            view_btn_deactivate_marked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    onDeactivateMarked();
                }
            });
        }
        if (view_btn_save_marked!= null) {
            view_btn_save_marked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    onSaveMarked();
                }
            });
        }
        if (mStatusSpinner!= null) {
            mStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onNothingSelected(final AdapterView<?> adapterView) {
                    // With nothing selected, the handler receives false and a null pair.
                    onStatusFilterChanged(false, null);
                }

                @Override
                public void onItemSelected(final AdapterView<?> adapterView, final View view, final int i, final long l) {
                    // The status spinner's adapter must hold StatusFilterAdapter.Pair items, or
                    // this cast throws ClassCastException.
                    onStatusFilterChanged(true, ((CaptureOrderActivity.StatusFilterAdapter.Pair) adapterView.getAdapter().getItem(i)));
                }
            });
        }
        if (mAvailabilitySpinner!= null) {
            mAvailabilitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onNothingSelected(final AdapterView<?> adapterView) {
                    onAvailabilityFilterChanged(false, null);
                }

                @Override
                public void onItemSelected(final AdapterView<?> adapterView, final View view, final int i, final long l) {
                    onAvailabilityFilterChanged(true, ((AvailabilityFilterAdapter.Pair) adapterView.getAdapter().getItem(i)));
                }
            });
        }
        if (mTenantSpinner!= null) {
            mTenantSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onNothingSelected(final AdapterView<?> adapterView) {
                    onTenantFilterChanged(false, null);
                }

                @Override
                public void onItemSelected(final AdapterView<?> adapterView, final View view, final int i, final long l) {
                    // The tenant spinner's adapter must hold AddressHelper items for this cast to
                    // succeed.
                    onTenantFilterChanged(true, ((AddressHelper) adapterView.getAdapter().getItem(i)));
                }
            });
        }
        // Called after every field and listener above is set, so init can use any of them.
        init();
    }

    private void injectExtras_() {
        // Keys absent from the intent leave the fields with their earlier values.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_JOB_ID_EXTRA)) {
                mJobId = extras_.getInt(M_JOB_ID_EXTRA);
            }
            if (extras_.containsKey(M_PLAN_MOBILE_WORKER_ID_EXTRA)) {
                mPlanMobileWorkerId = extras_.getInt(M_PLAN_MOBILE_WORKER_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so the ids in a replacement intent overwrite the earlier ones.
        injectExtras_();
    }

    @Override
    void showTimeWarning() {
        // Runs the base showTimeWarning on the UI thread with no delay, so it may be called from a
        // background thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CaptureOrderActivity_.super.showTimeWarning();
            }
        }, 0L);
    }

    /**
     * Builder for the intent that opens this activity; extras are added with chained calls before
     * starting.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<CaptureOrderActivity_.IntentBuilder_>
    {

        /**
         * At most one of these two is set, by the matching constructor. startForResult checks them
         * to decide what starts the activity.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CaptureOrderActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context for building the intent.
            super(fragment.getActivity(), CaptureOrderActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CaptureOrderActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starts from the support fragment if one was given, otherwise from the framework
            // fragment, otherwise from the context. An Activity context starts for result, while
            // any other context starts the activity plainly and does not use the request code.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public CaptureOrderActivity_.IntentBuilder_ mJobId(int mJobId) {
            // Stores the id under the same key injectExtras_ reads, so the started activity
            // receives it as mJobId.
            return super.extra("mJobId", mJobId);
        }

        public CaptureOrderActivity_.IntentBuilder_ mPlanMobileWorkerId(int mPlanMobileWorkerId) {
            return super.extra("mPlanMobileWorkerId", mPlanMobileWorkerId);
        }

    }

}
