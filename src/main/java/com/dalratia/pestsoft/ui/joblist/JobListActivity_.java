/*
 * Activity subclass of JobListActivity that finds its views and attaches their listeners once the
 * content view is set. onCreate installs this instance's notifier while the parent's onCreate
 * runs, registers itself as listener, then sets the layout. That triggers onViewChanged, which
 * assigns the parent's view fields, routes tab clicks and spinner selections to the parent's
 * handlers, and finally calls init(). Three parent methods are re-run through UiThreadExecutor,
 * and IntentBuilder_ starts the activity from a context or from either fragment type.
 */
package com.dalratia.pestsoft.ui.joblist;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ui.TimetrackingInfoBar;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class JobListActivity_ extends JobListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the registration in init_ land on it, and the
        // previous notifier is restored afterwards. Registration must happen before any
        // setContentView call, or onViewChanged would never run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate returns, so the view fields are still null
        // during the parent's onCreate. This call then runs onViewChanged and through it init().
        setContentView(R.layout.activity_job_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Searches the activity's window, so it only finds views after a content view is set.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each setContentView variant notifies, so every call re-reads the fields, re-attaches all
     * listeners and runs init() again.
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

    public static JobListActivity_.IntentBuilder_ intent(Context context) {
        return new JobListActivity_.IntentBuilder_(context);
    }

    public static JobListActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new JobListActivity_.IntentBuilder_(fragment);
    }

    public static JobListActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new JobListActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout leaves its field null. Every listener below is guarded,
        // but init() still runs.
        mNoEntriesTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_no_entries));
        mHeaderFilterLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_header_filter));
        mSortSpinner = ((Spinner) hasViews.internalFindViewById(R.id.sp_sort_jobs));
        mFilterSpinner = ((Spinner) hasViews.internalFindViewById(R.id.sp_filter_jobs));
        mTimeTrackingInfoBar = ((TimetrackingInfoBar) hasViews.internalFindViewById(R.id.timetrackingInfoJoblist));
        mTimeTextView = ((TextView) hasViews.internalFindViewById(R.id.tab_time_tracking));
        mExternalTextView = ((TextView) hasViews.internalFindViewById(R.id.tab_external_messages));
        mRequestTextView = ((TextView) hasViews.internalFindViewById(R.id.tab_add_new_job));
        mUpdateTextView = ((TextView) hasViews.internalFindViewById(R.id.tab_update_jobs));
        mJobRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_test));
        // The calendar tab is kept only as a local; it gets a click listener but no field.
        View view = hasViews.internalFindViewById(R.id.tab_calendar);
        if (mTimeTextView!= null) {
            // All five tabs share one handler, which receives the clicked view to tell them apart.
            mTimeTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    JobListActivity_.this.onTabClicked(view);
                }
            });
        }
        if (mExternalTextView!= null) {
            mExternalTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    JobListActivity_.this.onTabClicked(view);
                }
            });
        }
        if (mUpdateTextView!= null) {
            mUpdateTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    JobListActivity_.this.onTabClicked(view);
                }
            });
        }
        if (mRequestTextView!= null) {
            mRequestTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    JobListActivity_.this.onTabClicked(view);
                }
            });
        }
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    JobListActivity_.this.onTabClicked(view);
                }
            });
        }
        if (mSortSpinner!= null) {
            mSortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The handler gets true with the spinner position, or false and -1 when
                    // nothing is selected.
                    JobListActivity_.this.onSortChanged(true, i);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    JobListActivity_.this.onSortChanged(false, -1);
                }
            });
        }
        if (mFilterSpinner!= null) {
            mFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The selected adapter item itself is passed, not its position. When nothing
                    // is selected, null is passed with false.
                    JobListActivity_.this.onFilterChanged(true, adapterView.getAdapter().getItem(i));
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    JobListActivity_.this.onFilterChanged(false, null);
                }
            });
        }
        // Runs last, after every field is assigned and every listener is attached.
        init();
    }

    @Override
    void updateJobList() {
        // The parent's version is posted through UiThreadExecutor with no delay, so its work runs
        // on the main thread. showUpdateNecessary and handleHttpRequest below are wrapped the same
        // way.
        UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    JobListActivity_.super.updateJobList();
                }
            }
            , 0L);
    }

    @Override
    void showUpdateNecessary() {
        UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    JobListActivity_.super.showUpdateNecessary();
                }
            }
            , 0L);
    }

    @Override
    void handleHttpRequest() {
        UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    JobListActivity_.super.handleHttpRequest();
                }
            }
            , 0L);
    }

    /**
     * Holds the fragment it was built from so that results go back to that fragment instead of to
     * its activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<JobListActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, JobListActivity_.class);
        }

        /**
         * fragment.getActivity() must not be null at this point, so the fragment has to be
         * attached.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), JobListActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), JobListActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The order is support fragment, then platform fragment, then an Activity context,
            // then any other context. The support branch passes no options. The last branch uses
            // plain startActivity, so requestCode is dropped and no result comes back.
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
            // The returned starter wraps the same context so callers can chain follow-up calls
            // after the launch.
            return new PostActivityStarter(context);
        }

    }

}
