/*
 * Shows the job list and handles its server and watch traffic. Each resume rebuilds the
 * JobListAdapter and re-applies three shared fields: service-type filter, sort position and search
 * text. Every spinner, search and state-change callback passes these same fields to constrain, and
 * checkForHelperText then refreshes the per-header counts and the empty-list hint. Accepting or
 * fetching planned jobs posts a job-state change over OkHttp, and the update tab first asks the
 * server whether master data is current before running the database import. Startup logs device
 * activity to the server, whose reply decides whether the device is blocked, and a Wearable Data
 * API client exchanges an order-list trigger and the UI locale with a watch while the activity is
 * in front.
 */
package com.dalratia.pestsoft.ui.joblist;

import android.app.SearchManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.Database;
import com.dalratia.pestsoft.db.LocalState;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.MobileJobAction;
import com.dalratia.pestsoft.db.MobileJobAttach;
import com.dalratia.pestsoft.db.MobileJobProduct;
import com.dalratia.pestsoft.db.MobileJobTrap;
import com.dalratia.pestsoft.db.MobileJobTrapPest;
import com.dalratia.pestsoft.db.MobileJobWorker;
import com.dalratia.pestsoft.db.PMSettingSchema;
import com.dalratia.pestsoft.db.PlanMobileDetails;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.PlanMobileTrapKind;
import com.dalratia.pestsoft.db.PlanMobileWorker;
import com.dalratia.pestsoft.db.ServiceType;
import com.dalratia.pestsoft.ftp.DatabaseImporter;
import com.dalratia.pestsoft.ftp.ImportBinaryFiles;
import com.dalratia.pestsoft.ftp.ResultListener;
import com.dalratia.pestsoft.ftp.Task;
import com.dalratia.pestsoft.timetracking.Timetracker;
import com.dalratia.pestsoft.ui.BackupActivity_;
import com.dalratia.pestsoft.ui.DispositionActivity_;
import com.dalratia.pestsoft.ui.ImpressumActivity_;
import com.dalratia.pestsoft.ui.JobUploadHelper;
import com.dalratia.pestsoft.ui.LoginActivity_;
import com.dalratia.pestsoft.ui.OutGoingSentActivity_;
import com.dalratia.pestsoft.ui.ProgressDialog;
import com.dalratia.pestsoft.ui.RequestHelper;
import com.dalratia.pestsoft.ui.RequestOrderActivity_;
import com.dalratia.pestsoft.ui.SettingsActivity_;
import com.dalratia.pestsoft.ui.TechnicianSignatureActivity_;
import com.dalratia.pestsoft.ui.ThemeAndLanguageChangeActivity;
import com.dalratia.pestsoft.ui.TimetrackingActivity_;
import com.dalratia.pestsoft.ui.TimetrackingInfoBar;
import com.dalratia.pestsoft.utils.CryptoUtils;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.GeneralUtils;
import com.dalratia.pestsoft.utils.HttpUtils;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.dalratia.pestsoft.utils.UiUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import eu.davidea.flexibleadapter.items.IHeader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

/**
 * Main list of orders.
 */
@EActivity(R.layout.activity_job_list)
public class JobListActivity extends ThemeAndLanguageChangeActivity implements JobListAdapter.JobListener,
        JobListAdapter.SwipeListener, DataApi.DataListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * Replaced by a new instance on every onResume, so database changes made elsewhere show up
     * when the screen returns; it is null until the first resume.
     */
    JobListAdapter mAdapter;
    /**
     * Analytics tracker taken from the Application; every failure path below sends an event whose
     * category is the FTP host and whose label carries the current user id.
     */
    Tracker mTracker;

    /**
     * Position in the sort_order string array; loaded from preferences in onCreate and pushed to
     * both the spinner and the adapter on each resume.
     */
    private int mCurrentSort = 0;
    /**
     * Service type id the list is filtered by; -1 means no filter, the same value used for a null
     * selection in onFilterChanged and for the "all" entry ServiceTypeAdapter puts at index 0.
     */
    private int mCurrentFilter = -1;
    /**
     * Current search text, updated on every keystroke in the search view; empty means no text
     * constraint.
     */
    private String mCurrentSearch = "";
    /**
     * Set by the first back press and cleared again 2 seconds later; a second press while it is
     * set logs out.
     */
    private boolean mDoubleBackToExitPressedOnce = false;
    /**
     * Id of the job whose swipe view was open, recorded through storeSwipeState; onResume reopens
     * it on the new adapter and then clears it so it is reopened only once.
     */
    private String mOpenSwipeForOrder = "";
    /**
     * Shared client from HttpUtils used by the activity-log and master-data checks; onAccept and
     * onFetched call HttpUtils.getInstance() directly instead.
     */
    private OkHttpClient mClient;

    /**
     * Built once in onCreate, connected in onResume and disconnected in onPause, so watch messages
     * flow only while this screen is in front.
     */
    private GoogleApiClient mGoogleApiClient;

    @ViewById(R.id.rv_test)
    RecyclerView mJobRecyclerView;
    @ViewById(R.id.ll_header_filter)
    LinearLayout mHeaderFilterLayout;
    @ViewById(R.id.sp_sort_jobs)
    Spinner mSortSpinner;
    @ViewById(R.id.sp_filter_jobs)
    Spinner mFilterSpinner;
    @ViewById(R.id.tv_no_entries)
    TextView mNoEntriesTextView;
    @ViewById(R.id.tab_update_jobs)
    TextView mUpdateTextView;
    @ViewById(R.id.tab_time_tracking)
    TextView mTimeTextView;
    @ViewById(R.id.tab_external_messages)
    TextView mExternalTextView;
    @ViewById(R.id.tab_add_new_job)
    TextView mRequestTextView;
    @ViewById(R.id.timetrackingInfoJoblist)
    TimetrackingInfoBar mTimeTrackingInfoBar;

    /**
     * Only reads the saved sort here; the adapter that uses it is built later in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Application application = (Application) getApplication();
        mTracker = application.getDefaultTracker();

        mClient = HttpUtils.getInstance();
        mCurrentSort = PrefUtils.getSortJobsOrder();

        try {
            // The activity log request is sent on every creation, and its reply sets the stored
            // device status that handleHttpRequest checks. Any exception thrown while building the
            // request is reported to analytics and swallowed, so the list still opens.
            sendLogMobileActivityHttpRequest();
        } catch (Exception e) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(PrefUtils.getFTPHost())
                    .setAction("JobList Error")
                    .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                    .build());
            e.printStackTrace();
        }

        // Only connection callbacks are registered; onConnected pushes the UI locale to the watch
        // as soon as the connection is up.
        mGoogleApiClient = new GoogleApiClient.Builder( this )
                .addConnectionCallbacks( this )
                .addApi(Wearable.API)
                .build();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tab visibility is re-read from preferences on every resume, because the settings screen
        // can change these flags while this activity is in the background.
        refreshTimeTracking();
        refreshExternalAlarms();

        // A fresh adapter gets the stored filter, sort and search before any expanding, so the
        // list matches the user's last choice. After collapsing all groups, only the order header
        // group is expanded.
        mAdapter = new JobListAdapter(this, this, this);
        mJobRecyclerView.setAdapter(mAdapter);
        mJobRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Sticky headers are given an elevation of 3 here, while the filter bar's elevation is set
        // to 0 below once jobs are found.
        mAdapter.setStickyHeaderElevation(3).setStickyHeaders(true);
        mAdapter.constrain(mCurrentFilter, mCurrentSort, mCurrentSearch);
        mAdapter.collapseAll();
        mAdapter.expand(mAdapter.getIndexOfOrderHeader());

        // Scans adapter positions for headers. The first header with sub items hides the empty
        // hint, sets the filter bar elevation to 0 and stops the scan. A header without sub items
        // met before that makes the hint visible. Example: header A (empty) then header B (3 jobs)
        // first shows and then hides the hint.
        if (mAdapter.getItemCount() > 0) {
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                if (mAdapter.getItem(i) instanceof JobHeaderItem) {
                    if (((JobHeaderItem) mAdapter.getItem(i)).hasSubItems()) {
                        mNoEntriesTextView.setVisibility(View.GONE);
                        mHeaderFilterLayout.setElevation(0);
                        break;
                    } else {
                        mNoEntriesTextView.setText(getResources().getString(R.string.KeineEintraegeAnfordernOderUpdaten));

                        if (mNoEntriesTextView.getVisibility() == View.GONE) {
                            mNoEntriesTextView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // Reopens the swipe view recorded by storeSwipeState, then clears the id so the next
            // resume does not reopen it.
            if (mOpenSwipeForOrder != null && !mOpenSwipeForOrder.isEmpty()) {
                mAdapter.openSwipe(mOpenSwipeForOrder);
                mOpenSwipeForOrder = "";
            }
        } else {
            // With no adapter items at all, the same request-or-update hint is shown.
            mNoEntriesTextView.setText(getResources().getString(R.string.KeineEintraegeAnfordernOderUpdaten));

            if (mNoEntriesTextView.getVisibility() == View.GONE) {
                mNoEntriesTextView.setVisibility(View.VISIBLE);
            }
        }

        // The current sort is also applied directly so the new adapter gets it, not only the
        // spinner.
        mSortSpinner.setSelection(mCurrentSort);
        // onSortChanged also runs checkForHelperText, which recounts the visible jobs per header
        // against the new adapter.
        onSortChanged(true, mCurrentSort);

        mGoogleApiClient.connect();
        Wearable.DataApi.addListener( mGoogleApiClient, this);
        // Tells the watch the order list may have changed; the timestamp makes each put differ
        // from the last, since the Data API only reports changed items.
        sendPutDataRequest("/orderList");

        // Resends requests that failed earlier and were stored with
        // GeneralUtils.addRequestToSubmit, such as the accept state changes from onAccept.
        GeneralUtils.submitRequests(this);

        colorIcons();
    }

    /**
     * Puts a data item at the given path that holds only the current time, so every call changes
     * the item and the watch receives a change event. The request is marked urgent so it is
     * delivered immediately rather than possibly being delayed.
     */
    private void sendPutDataRequest(final String path) {
        PutDataMapRequest requestA = PutDataMapRequest.create(path);
        requestA.getDataMap().putLong("timestamp", System.currentTimeMillis());
        PutDataRequest request = requestA.asPutDataRequest();
        request.setUrgent();
        Wearable.DataApi.putDataItem( mGoogleApiClient, request);
    }

    /**
     * Variant for callers that fill the data map themselves, such as sendCurrentLocaleToWatch; it
     * sends the map as an urgent put with no added timestamp.
     */
    private void sendPutDataRequest(final PutDataMapRequest putDataMapReq) {
        PutDataRequest request = putDataMapReq.asPutDataRequest();
        request.setUrgent();
        Wearable.DataApi.putDataItem( mGoogleApiClient, request);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the listener registration from onResume, then disconnects only when a connected
        // client exists.
        Wearable.DataApi.removeListener( mGoogleApiClient, this );
        if ( mGoogleApiClient != null && mGoogleApiClient.isConnected() ) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Runs once after Android Annotations binds the views, before the first onResume builds the
     * adapter.
     */
    @AfterViews
    public void init() {
        setSupportActionBar((Toolbar) findViewById(R.id.tb_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.Auftraege));
        }

        String[] sortResources = getResources().getStringArray(R.array.sort_order);
        ArrayAdapter sortDataAdapter = new ArrayAdapter(this, R.layout.spinner_sort, sortResources);
        mSortSpinner.setAdapter(sortDataAdapter);

        // The filter spinner lists every stored service type after an "all" entry; see
        // ServiceTypeAdapter.
        ServiceTypeAdapter filterDataAdapter = new ServiceTypeAdapter(this);
        mFilterSpinner.setAdapter(filterDataAdapter);

        // delete all orders with status sent and older than one month
        for (MobileJob mobileJob : MobileJob.getSentMobileJobsOlderThanOneMonth()) {
            // Each sent job older than one month is deleted, with all its dependent rows, through
            // removeJob every time the views are set up.
            removeJob(mobileJob);
        }

        colorIcons();

        // Hides the request-new-job tab when the settings schema denies requests for the current
        // user.
        if (!PMSettingSchema.canUserRequest(PrefUtils.getCurrentUserId())) {
            mRequestTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Tints the five tab drawables with the theme's secondary color, but only on API level 22 and
     * below; newer versions are left untouched here.
     */
    private void colorIcons() {
        // tint the tab drawables manually on API 22 and below
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            UiUtils.setTextViewDrawableColor(mTimeTextView,
                    PrefUtils.getThemeSecondaryColorId(), this);
            UiUtils.setTextViewDrawableColor(mExternalTextView,
                    PrefUtils.getThemeSecondaryColorId(), this);
            UiUtils.setTextViewDrawableColor(mRequestTextView,
                    PrefUtils.getThemeSecondaryColorId(), this);
            UiUtils.setTextViewDrawableColor(mUpdateTextView,
                    PrefUtils.getThemeSecondaryColorId(), this);
            UiUtils.setTextViewDrawableColor((TextView) findViewById(R.id.tab_calendar),
                    PrefUtils.getThemeSecondaryColorId(), this);
        }
    }

    private void refreshTimeTracking() {
        // The info bar and the time-tracking tab are both driven by the same time-tracking
        // preference.
        mTimeTrackingInfoBar.show(PrefUtils.getUseTimetracking());
        ((TextView) findViewById(R.id.tab_time_tracking))
                .setVisibility(PrefUtils.getUseTimetracking() ? View.VISIBLE : View.GONE);
    }

    /**
     * The external-messages tab is visible only while the external alarms preference is on.
     */
    private void refreshExternalAlarms() {
        ((TextView) findViewById(R.id.tab_external_messages))
                .setVisibility(PrefUtils.getUseExternalAlarms() ? View.VISIBLE : View.GONE);
    }

    /**
     * Deletes a mobile job and every row that references it, children first: workers, products,
     * traps, trap pests, actions and attachments, then the job itself. When the job was created
     * from a planned job, that plan and its workers, details and trap kinds are removed as well.
     */
    private void removeJob(MobileJob mobileJob) {
        // delete MobileJobWorker
        for (MobileJobWorker mobileJobWorker :
                MobileJobWorker.getMobileJobWorkersToMobileJob(mobileJob.id())) {
            mobileJobWorker.remove();
        }
        // delete MobileJobProduct
        for (MobileJobProduct mobileJobProduct :
                MobileJobProduct.getMobileJobProductsToMobileJob(mobileJob.id())) {
            mobileJobProduct.remove();
        }
        // delete MobileJobTrap
        List<MobileJobTrap> mobileJobTraps = MobileJobTrap.getMobileJobTrapsToMobileJob(mobileJob.id());
        for (MobileJobTrap mobileJobTrap : mobileJobTraps) {
            mobileJobTrap.remove();
        }
        // delete MobileJobTrapPest
        List<MobileJobTrapPest> mobileJobTrapPests = new ArrayList<>();
        // Trap pests are looked up through the trap list loaded before the traps were removed, so
        // the trap ids are still available even though those rows are gone.
        for (MobileJobTrap mobileJobTrap : mobileJobTraps) {
            mobileJobTrapPests.addAll(MobileJobTrapPest.getMobileJobTrapPestsForMobileJobTrap(mobileJobTrap.id(), true));
        }
        for (MobileJobTrapPest mobileJobTrapPest : mobileJobTrapPests) {
            mobileJobTrapPest.remove();
        }
        // delete MobileJobAction
        for (MobileJobAction mobileJobAction :
                MobileJobAction.getMobileJobActionsForMobileJob(mobileJob.id())) {
            mobileJobAction.remove();
        }
        // delete all attachments for this MobileJob
        for (MobileJobAttach mobileJobAttach :
                MobileJobAttach.getAttachesForMobileJob(mobileJob.id(), true)) {
            // Each attachment is given both delete with a context and remove, the same pair of
            // calls used on the job itself below.
            mobileJobAttach.delete(this);
            mobileJobAttach.remove();
        }
        // delete MobileJob
        mobileJob.delete(this);
        mobileJob.remove();
        // if MobileJob comes from PlanMobileJob, determine this PlanMobileJob
        PlanMobileJob planMobileJob = mobileJob.getPlanMobileJob();
        if (planMobileJob != null) {
            // delete PlanMobileWorker
            for (PlanMobileWorker planMobileWorker :
                    planMobileJob.getPlanMobileWorkers(true)) {
                planMobileWorker.remove();
            }
            // delete PlanMobileDetails
            for (PlanMobileDetails planMobileDetails :
                    PlanMobileDetails.getMobileDetails(planMobileJob.id())) {
                planMobileDetails.remove();
            }
            // delete PlanMobileTrapKind
            for (PlanMobileTrapKind planMobileTrapKind :
                    PlanMobileTrapKind.getMobileTrapKinds(planMobileJob.id())) {
                planMobileTrapKind.remove();
            }
            // delete PlanMobileJob
            planMobileJob.remove();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_actions, menu);

        // The search view is shown expanded and filters the list on every text change; a submit is
        // consumed with no further action.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mCurrentSearch = newText;
                // Combines the query with the current filter and sort, using the adapter that
                // onResume created.
                mAdapter.constrain(mCurrentFilter, mCurrentSort, mCurrentSearch);
                checkForHelperText();
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                // Settings is told which screen it came from, and this activity finishes instead
                // of staying on the back stack.
                SettingsActivity_.intent(this)
                        .mFrom(JobListActivity.class.getName())
                        .start();
                finish();
                return true;

            case R.id.action_tech_sig:
                TechnicianSignatureActivity_.intent(this).start();
                return true;

            case R.id.action_sent_jobs:
                // Opens the outgoing screen limited to jobs in the sent local state.
                OutGoingSentActivity_.intent(this)
                        .mLocalStateString(LocalState.SENT.value)
                        .start();
                return true;

            case R.id.action_impr:
                ImpressumActivity_.intent(this).start();
                return true;

            case R.id.action_logout:
                logout();
                return true;

            case R.id.action_backup:
                BackupActivity_.intent(this).start();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // close all open swipe views
        if (mAdapter.onBackPressed()) return;

        // logout on second back button press
        if (mDoubleBackToExitPressedOnce) {
            logout();
            return;
        }

        // The first press only arms the flag and shows the logout hint toast.
        mDoubleBackToExitPressedOnce = true;
        Toast.makeText(this, getResources().getString(R.string.LogoutKlick), Toast.LENGTH_SHORT).show();

        // After 2000 ms the flag is reset, so two presses more than two seconds apart never log
        // out. Example: presses at 0 ms and 1500 ms log out; presses at 0 ms and 2500 ms only show
        // the toast twice.
        new android.os.Handler().postDelayed(
            new Runnable() {
                @Override
                public void run() {
                mDoubleBackToExitPressedOnce = false;
            }
            }, 2000);
    }

    /**
     * If a time-tracking activity is running, asks whether to end the working day first. Yes ends
     * the day and starts the time upload, then opens login without waiting for the upload result;
     * No opens login without ending the day. With nothing tracked, it goes straight to login.
     * Every path finishes this activity.
     */
    private void logout () {
        if (Timetracker.getInstance().getCurrentActivity() != null) {
            new MaterialDialog.Builder(this)
                    .title(R.string.Info)
                    .content(R.string.LogoutZeit)
                    .positiveText(R.string.Ja)
                    .negativeText(R.string.Nein)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Timetracker.getInstance().endDay();
                            JobUploadHelper.uploadTime(JobListActivity.this, new JobUploadHelper.SuccessListener() {
                                @Override
                                public void onSuccess() {

                                }
                            });
                            LoginActivity_.intent(JobListActivity.this).start();
                            finish();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            LoginActivity_.intent(JobListActivity.this).start();
                            finish();
                        }
                    })
                    .show();
        } else {
            LoginActivity_.intent(this).start();
            finish();
        }

    }

    /**
     * All five bottom tabs share this handler, which dispatches on the clicked view id.
     */
    @Click({R.id.tab_update_jobs, R.id.tab_calendar, R.id.tab_time_tracking,
            R.id.tab_external_messages, R.id.tab_add_new_job})
    void onTabClicked(View v) {
        // Get the id of the clicked view
        int selectedTab = v.getId();
        switch (selectedTab) {
            case R.id.tab_time_tracking:
                TimetrackingActivity_.intent(this).start();
                break;
            case R.id.tab_external_messages:
                Toast.makeText(getApplicationContext(), "External Messages!", Toast.LENGTH_SHORT).show();
                break;
            case R.id.tab_update_jobs:
                // The update tab first checks whether master data is current; see
                // checkUpdateJobList.
                checkUpdateJobList();
                break;
            case R.id.tab_add_new_job:
                RequestOrderActivity_.intent(this).start();
                break;
            case R.id.tab_calendar:
                // Opens the disposition screen with planned job id 0.
                DispositionActivity_.intent(this)
                        .mPlanMobileJobId(0)
                        .start();
            default:
                break;
        }
    }

    /**
     * Called by the sort spinner and directly from onResume; ignored when nothing is selected. The
     * position is kept for the next resume but is not written back to preferences here.
     */
    @ItemSelect(R.id.sp_sort_jobs)
    public void onSortChanged(boolean selected, int selectedItemPosition) {
        if (selected) {
            mCurrentSort = selectedItemPosition;
            mAdapter.constrain(mCurrentFilter, mCurrentSort, mCurrentSearch);
            checkForHelperText();
        }
    }

    @ItemSelect(R.id.sp_filter_jobs)
    public void onFilterChanged(boolean selected, Object selectedItem) {
        if (selected) {
            // The spinner items are ServiceType objects from ServiceTypeAdapter; a null item maps
            // to -1, meaning no filter.
            ServiceType serviceType = (ServiceType) selectedItem;
            if (serviceType == null) {
                mCurrentFilter = -1;
            } else {
                mCurrentFilter = serviceType.id();
            }

            mAdapter.constrain(mCurrentFilter, mCurrentSort, mCurrentSearch);

            checkForHelperText();
        }
    }

    /**
     * Marks the accepted planned jobs locally at once and refreshes the list on the UI thread,
     * then reports state 13 to the server. Unlike onFetched, the local change does not wait for
     * the server. If the call fails, or the reply is not 200 with body "1", the request is stored
     * for later resending, which onResume triggers through GeneralUtils.submitRequests.
     */
    @Override
    public void onAccept(final PlanMobileJob... accepted) {

        // do not need to inflate layout again
        // just need to reload it + the constraints and openedItems etc.
        JobListActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // LocalState for PlanMobileJobs
                for (PlanMobileJob planMobileJob : accepted) {
                    // Sets state 13 on every worker of the planned job; the same number is sent to
                    // the server below, so the two values must change together.
                    planMobileJob.setStateForAllMobileJobWorkers(13);
                }
                // Reloads from the database, re-applies filter, sort and search, and expands only
                // the order header group again.
                if (mAdapter != null) {
                    mAdapter.refresh();
                    mAdapter.constrain(mCurrentFilter, mCurrentSort, mCurrentSearch);
                    // Expand
                    mAdapter.collapseAll();
                    mAdapter.expand(mAdapter.getIndexOfOrderHeader());
                }
            }
        });

        String requestUrl = PrefUtils.getHostUrl() + HttpUtils.SET_MOBILEJOBSTATE;
        String deviceId = GeneralUtils.getDeviceId(this);
        String transferPassword = CryptoUtils.encrypt(PrefUtils.getTransferPassword());
        String userId = String.valueOf(PrefUtils.getCurrentUserId());

        // repeat object and planned order ids once per worker of the job
        String objectIds = "";
        String plannedOrderIds = "";
        String loadedWorkers = "";
        // Each comma in a job's worker id string adds one extra copy of its object and planned
        // order ids, so N comma-separated workers yield N copies lined up with loadedWorkers.
        // Example: job A (object 10, plan 100, workers "7,9") and job B (object 11, plan 101,
        // worker "8") give "10,10,11", "100,100,101" and "7,9,8". Jobs with an empty worker string
        // are skipped entirely.
        for (PlanMobileJob planMobileJob : accepted) {
            String workerId = planMobileJob.getPlanMobileWorkerIds(true);
            if (!workerId.isEmpty()) {
                int timesWorkerApplies = StringUtils.countMatches(workerId, ",");
                if (timesWorkerApplies > 0) {
                    for (int i = 0; i < timesWorkerApplies; i++) {
                        objectIds += planMobileJob.objectId() + ",";
                        plannedOrderIds += planMobileJob.plannedOrderId() + ",";
                    }
                }
                objectIds += planMobileJob.objectId() + ",";
                plannedOrderIds += planMobileJob.plannedOrderId() + ",";
                loadedWorkers += workerId + ",";
            }
        }

        // Drops the trailing comma each loop appends; when no job has workers, all three strings
        // stay empty.
        objectIds = StringUtils.removeEnd(objectIds, ",");
        plannedOrderIds = StringUtils.removeEnd(plannedOrderIds, ",");
        loadedWorkers = StringUtils.removeEnd(loadedWorkers, ",");
        String mobileJobState = String.valueOf(13);
        // The change time uses the yyyy-MM-dd HH:mm:ss pattern and is sent together with
        // DateUtils.TIMEZONE.
        String changeDate = DateUtils.now("yyyy-MM-dd HH:mm:ss");
        String timezone = DateUtils.TIMEZONE;

        // Empty strings fill the body fields this state change does not use.
        RequestBody body = HttpUtils.getSetMobileJobStateBody(deviceId, transferPassword, userId,
                objectIds, plannedOrderIds, mobileJobState, "", "", changeDate, "", "",
                "", "", timezone, loadedWorkers);

        final Request request = new Request.Builder()
                .url(requestUrl)
                .post(body)
                .build();

        final RequestHelper requestHelper;
        // Holds the same values as the request body, so a failed call can be rebuilt and sent
        // again later.
        requestHelper = new RequestHelper(requestUrl, deviceId, transferPassword,
                userId, objectIds, plannedOrderIds, mobileJobState,
                changeDate, timezone, loadedWorkers);


        // OkHttp runs these callbacks on a background thread, not the UI thread.
        HttpUtils.getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // save this request to submit it later
                GeneralUtils.addRequestToSubmit(JobListActivity.this, requestHelper);

                // The request has already been stored above, and the local state was set earlier
                // in this method, so the user only sees the no-network snackbar.
                UiUtils.showErrorSnackbar(mJobRecyclerView, getResources().getString(R.string.KeinNetz));

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(PrefUtils.getFTPHost())
                        .setAction("JobList Accept Connection Problem")
                        .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                        .build());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                ResponseBody body = response.body();
                // string() reads the whole body; a non-200 status or any body other than "1"
                // counts as not applied by the server.
                final String ret = body.string();


                if (code != 200 || !ret.equals("1")) {
                    // save this request to submit it later
                    GeneralUtils.addRequestToSubmit(JobListActivity.this, requestHelper);

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(PrefUtils.getFTPHost())
                            .setAction("JobList Accept Unknown Error")
                            .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                            .build());
                }

                body.close();
            }
        });
    }

    /**
     * Reports state 5 for the fetched planned jobs, and sets that state locally only after the
     * server answers 200 with "1". A failed or rejected call is reported to analytics but, unlike
     * in onAccept, is not stored for resending, so the local state stays as it was.
     */
    @Override
    public void onFetched(final PlanMobileJob... fetched) {
        // change local state
        // logical consequence:
        // - LocalState for MobileJobs in MobileJobBinding (which come from the fetched PlanMobileJobs)

        String requestUrl = PrefUtils.getHostUrl() + HttpUtils.SET_MOBILEJOBSTATE;
        String deviceId = GeneralUtils.getDeviceId(this);
        String transferPassword = CryptoUtils.encrypt(PrefUtils.getTransferPassword());
        String userId = String.valueOf(PrefUtils.getCurrentUserId());

        // repeat object and planned order ids once per worker of the job
        String objectIds = "";
        String plannedOrderIds = "";
        String loadedWorkers = "";
        // Same per-worker repetition as in onAccept; see the example there.
        for (PlanMobileJob planMobileJob : fetched) {
            String workerId = planMobileJob.getPlanMobileWorkerIds(true);
            if (!workerId.isEmpty()) {
                int timesWorkerApplies = StringUtils.countMatches(workerId, ",");
                if (timesWorkerApplies > 0) {
                    for (int i = 0; i < timesWorkerApplies; i++) {
                        objectIds += planMobileJob.objectId() + ",";
                        plannedOrderIds += planMobileJob.plannedOrderId() + ",";
                    }
                }
                objectIds += planMobileJob.objectId() + ",";
                plannedOrderIds += planMobileJob.plannedOrderId() + ",";
                loadedWorkers += workerId + ",";
            }
        }

        objectIds = StringUtils.removeEnd(objectIds, ",");
        plannedOrderIds = StringUtils.removeEnd(plannedOrderIds, ",");
        loadedWorkers = StringUtils.removeEnd(loadedWorkers, ",");
        String mobileJobState = String.valueOf(5);
        String changeDate = DateUtils.now("yyyy-MM-dd HH:mm:ss");
        String timezone = DateUtils.TIMEZONE;

        RequestBody body = HttpUtils.getSetMobileJobStateBody(deviceId, transferPassword, userId,
                objectIds, plannedOrderIds, mobileJobState, "", "", changeDate, "", "",
                "", "", timezone, loadedWorkers);

        final Request request = new Request.Builder()
                .url(requestUrl)
                .post(body)
                .build();

        HttpUtils.getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                // A network failure only shows the no-network snackbar and sends an analytics
                // event; no local state has been changed at this point.
                UiUtils.showErrorSnackbar(mJobRecyclerView, getResources().getString(R.string.KeinNetz));

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(PrefUtils.getFTPHost())
                        .setAction("JobList Fetch Connection Problem")
                        .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                        .build());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                ResponseBody body = response.body();
                final String ret = body.string();


                if (code == 200 && ret.equals("1")) {
                    // Local state and adapter changes are posted to the UI thread because this
                    // callback runs on an OkHttp thread.
                    JobListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // LocalState for MobileJobs in MobileJobBinding
                            for (PlanMobileJob planMobileJob : fetched) {
                                planMobileJob.setStateForAllMobileJobWorkers(5);
                            }
                            mAdapter.refresh();
                            mAdapter.constrain(mCurrentFilter, mCurrentSort, mCurrentSearch);
                        }
                    });
                } else {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(PrefUtils.getFTPHost())
                            .setAction("JobList Fetch Unknown Error")
                            .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                            .build());
                }

                body.close();
            }
        });
    }

    /**
     * Called by the adapter when a swipe view opens; the id is kept so onResume can reopen it on
     * the rebuilt adapter.
     */
    @Override
    public void storeSwipeState(String openedJobId) {
        mOpenSwipeForOrder = openedJobId;
    }

    /**
     * Check validity of master data
     */
    private void checkUpdateJobList() {
        // press update button only once per 3 seconds (for executing update)
        mUpdateTextView.setEnabled(false);
        // The Timer thread re-enables the tab after 3000 ms and cancels itself. The enable is
        // posted to the UI thread, and the null check covers a view that is no longer bound.
        final Timer delayUpdateButton = new Timer();
        delayUpdateButton.schedule( new TimerTask() {
            @Override
            public void run() {
                delayUpdateButton.cancel();
                JobListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mUpdateTextView != null) {
                            mUpdateTextView.setEnabled(true);
                        }
                    }
                });
            }
        }, 3000);

        try {
            // Exceptions thrown while building the request are reported to analytics instead of
            // ending the click handler abnormally.
            sendHasCruDataHttpRequest();
        } catch (Exception e) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(PrefUtils.getFTPHost())
                    .setAction("JobList Error 1")
                    .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                    .build());
            e.printStackTrace();
        }
    }

    /**
     * Android Annotations posts this to the UI thread, since it is also called from OkHttp
     * callbacks. It runs the user data import behind a progress dialog and handles the result.
     */
    @UiThread
    void updateJobList() {
        // do import
        final Task importTask = DatabaseImporter.importUserData();
        final ProgressDialog dialog = new ProgressDialog(this, getString(R.string.UpdateAuftraege), importTask);
        dialog.setResultListener(new ResultListener() {
            @Override
            public void onResult(String error, String message) {
                // Error takes precedence over message. An error text shows an info dialog, with
                // host-resolution failures replaced by the no-network text. A message without an
                // error is treated as a cancelled import. Neither one means success, and the list
                // is reloaded.
                if (error != null) {
                    if (error.contains("Unable to resolve host")) {
                        error = getString(R.string.KeinNetz);
                    }

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(PrefUtils.getFTPHost())
                            .setAction("JobList Import Error")
                            .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                            .build());

                    UiUtils.showInfoDialog(JobListActivity.this,
                            getResources().getString(R.string.ImportFehler),
                            getResources().getString(R.string.FehlerAufgetreten) + " " + error);
                }
                else if (message != null) {
                    Toast.makeText(JobListActivity.this, R.string.ImportAbbruch, Toast.LENGTH_LONG).show();
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(PrefUtils.getFTPHost())
                            .setAction("JobList Import Canceled")
                            .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                            .build());
                } else {
                    // On success, the hint is hidden only if the adapter has items; it is not
                    // shown again here when the import returned nothing.
                    mAdapter.refresh();
                    mAdapter.constrain(mCurrentFilter, mCurrentSort, mCurrentSearch);

                    if (mAdapter.getItemCount() > 0) {
                        mNoEntriesTextView.setVisibility(View.GONE);
                    }
                }

                // Attachment import runs after every outcome, including errors and cancellation.
                ImportBinaryFiles.importJobActionAttaches(JobListActivity.this, mUpdateTextView);
            }
        });

        // The window manager throws BadTokenException when the dialog's window token is no longer
        // valid, for example because the activity is already gone; the exception is swallowed.
        try {
            dialog.start();
        } catch (WindowManager.BadTokenException e) {
            // no need to do something
        }
    }

    /**
     * Shown when the server reports outdated master data. OK sends the user to login and finishes
     * this screen, the neutral button imports anyway, and cancel has no callback, so it only
     * closes the dialog.
     */
    @UiThread
    void showUpdateNecessary() {
        new MaterialDialog.Builder(this)
                .title(R.string.Info)
                .content(R.string.UpdateStammdatenErforderlich)
                .positiveText(R.string.OK)
                .neutralText(R.string.TrotzdemUpdaten)
                .negativeText(R.string.Abbrechen)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        LoginActivity_.intent(JobListActivity.this).start();
                        finish();
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        updateJobList();
                    }
                })
                .show();
    }

    /**
     * Sends device, OS and database version info with empty GPS and time fields. A 200 reply with
     * a non-empty body is stored as the device status. After both failure and response,
     * handleHttpRequest checks the stored status, so after a network failure the previously saved
     * status still applies.
     */
    public void sendLogMobileActivityHttpRequest() throws Exception {
        String requestUrl = PrefUtils.getHostUrl() + HttpUtils.LOG_MOBILEACTIVITY;
        String deviceId = GeneralUtils.getDeviceId(this);
        String transferPassword = CryptoUtils.encrypt(PrefUtils.getTransferPassword());
        String userId = String.valueOf(PrefUtils.getCurrentUserId());
        // The program id is a fixed literal sent as-is, not read from the build.
        String programId = "1.6.30";
        String osName = getResources().getString(R.string.os_name);
        String osVersion = Build.VERSION.RELEASE;
        String databaseVersion = String.valueOf(Database.DATABASE_VERSION);
        String gpsLongitude = "";
        String gpsLatitude = "";
        String gpsQuality = "";
        String time = "";

        RequestBody body = HttpUtils.getLogMobileActivityBody(deviceId, transferPassword, userId, programId, osName,
                osVersion, databaseVersion, gpsLongitude, gpsLatitude, gpsQuality, time);

        final Request request = new Request.Builder()
                .url(requestUrl)
                .post(body)
                .build();

        mClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handleHttpRequest();

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(PrefUtils.getFTPHost())
                        .setAction("JobList LogMobileActivity Connection Problem")
                        .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                        .build());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                ResponseBody body = response.body();
                final String result = body.string();

                if (code == 200 && !result.isEmpty()) {

                    PrefUtils.setDeviceStatus(result);
                }

                body.close();
                handleHttpRequest();
            }
        });
    }

    /**
     * Asks the server whether master data changed since the stored last core update date. A body
     * of "1" shows the update-necessary dialog, "0" imports directly, and any other reply or
     * status also imports, with an extra analytics event.
     */
    public void sendHasCruDataHttpRequest() throws Exception {
        String requestUrl = PrefUtils.getHostUrl() + HttpUtils.HAS_CRUDATA;
        String deviceId = GeneralUtils.getDeviceId(this);
        String transferPassword = CryptoUtils.encrypt(PrefUtils.getTransferPassword());
        String userId = String.valueOf(PrefUtils.getCurrentUserId());
        String lastCoreUpdate = PrefUtils.getLastCoreUpdateDate();
        String manufacturer = "1";
        String vat = "1";

        RequestBody body = HttpUtils.getHasCruDataBody(deviceId, transferPassword, userId, lastCoreUpdate, manufacturer, vat);

        final Request request = new Request.Builder()
                .url(requestUrl)
                .post(body)
                .build();

        mClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UiUtils.showErrorSnackbar(mJobRecyclerView, getResources().getString(R.string.KeinNetz));

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(PrefUtils.getFTPHost())
                        .setAction("JobList HasCruData Connection Problem")
                        .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                        .build());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-successful status is only logged here; processing continues, and the
                // branches below still decide, ending in an import.
                if (!response.isSuccessful()) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(PrefUtils.getFTPHost())
                            .setAction("JobList HasCruData Unkown Error")
                            .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                            .build());
                }

                final int code = response.code();
                ResponseBody body = response.body();
                final String result = body.string();

                if (code == 200 && !result.isEmpty() && result.equals("1")) {
                    // if Stammdaten are outdated,
                    // OK -> redirection to LoginActivity
                    // -> with finish() no chance to come back without logging in again
                    // Neutral -> execute update
                    // Cancel -> Nothing
                    showUpdateNecessary();
                } else if (code == 200 && !result.isEmpty() && result.equals("0")) {
                    // Master data is current, so the import runs right away.
                    updateJobList();
                } else {
                    // do update, if this check does not work
                    updateJobList();

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(PrefUtils.getFTPHost())
                            .setAction("JobList HasCruData Unknown Error 1")
                            .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                            .build());
                }

                body.close();
            }
        });
    }

    /**
     * Runs on the UI thread through Android Annotations because both log callbacks call it from
     * OkHttp threads. A stored status of "0" or "-1" each shows a non-cancelable dialog whose
     * buttons all finish this activity; any other value does nothing.
     */
    @UiThread
    void handleHttpRequest() {
        // handle deactivated or stolen device
        String deviceStatus = PrefUtils.getDeviceStatus();
        if (deviceStatus.equals("0")) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(PrefUtils.getFTPHost())
                    .setAction("JobList Deactivated Device")
                    .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                    .build());

            new MaterialDialog.Builder(this)
                    .title(R.string.Info)
                    .content(R.string.GeraetInaktiv)
                    .positiveText(R.string.OK)
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish();
                        }
                    })
                    .cancelable(false)
                    .show();
        } else if (deviceStatus.equals("-1")) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(PrefUtils.getFTPHost())
                    .setAction("JobList Stolen Device")
                    .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                    .build());

            new MaterialDialog.Builder(this)
                    .title(R.string.Info)
                    .content(R.string.GeraetGestohlen)
                    .positiveText(R.string.OK)
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish();
                        }
                    })
                    .cancelable(false)
                    .show();
        }

    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {

        // Events are frozen into a copy so they can be used independently of the buffer. Only
        // changed items are handled: a watch request on /getLocale gets the UI language back,
        // /getStatus gets a fresh /orderList trigger, and other paths are ignored.
        for (DataEvent event : FreezableUtils.freezeIterable(dataEventBuffer)) {
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                // DataItem changed
                String path = event.getDataItem().getUri().getPath();
                switch (path) {
                    case "/getLocale":
                        sendCurrentLocaleToWatch();
                        break;

                    case "/getStatus":
                        sendPutDataRequest("/orderList");
                        break;
                }
            }
        }

    }

    /**
     * Sends the UI language under locale-iso along with a timestamp, so the item changes on every
     * call even when the language does not.
     */
    private void sendCurrentLocaleToWatch() {
        final PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/sendLocale");
        putDataMapReq.getDataMap().putLong("timestamp", System.currentTimeMillis());
        putDataMapReq.getDataMap().putString("locale-iso", PrefUtils.getUILanguage());
        sendPutDataRequest(putDataMapReq);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Pushes the locale each time the client connects, which follows every connect in
        // onResume.
        sendCurrentLocaleToWatch();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // nothing to do
    }

    /**
     * Spinner adapter of all stored service types, with an extra "all" entry at position 0. That
     * entry is built from -1, the value mCurrentFilter holds when the list is unfiltered, and is
     * named from a string resource.
     */
    private class ServiceTypeAdapter extends ArrayAdapter<ServiceType> {

        ServiceTypeAdapter(Context c) {
            super(c, R.layout.spinner_sort);

            // Insert service types
            addAll(ServiceType.getAllServiceTypes());

            // Inserts "All"-service type at the top
            ServiceType all = new ServiceType(-1);
            all.typeName(c.getResources().getString(R.string.Alle));
            insert(all, 0);
        }
    }

    /**
     * Recounts visible jobs per header after each constrain and writes the count as "(n)" into the
     * header's number label. Example: sub items a, b and c with b hidden give "(2)". When no
     * visible job remains or the adapter is empty, the no-entries text replaces the list, but only
     * if the hint was hidden before; otherwise the list is shown and the hint hidden.
     */
    private void checkForHelperText() {
        boolean emptyList = true;

        /*
        count total sub items in each head group and switch helper text
         */
        for (IHeader item : mAdapter.getHeaderItems()) {
            JobHeaderItem jobHeader = (JobHeaderItem) item;
            // Headers without a sub item list keep their previous count label.
            if (jobHeader.getSubItems() != null) {
                int countItemsPerHead = 0;
                for (JobItem jobItem : jobHeader.getSubItems()) {
                    // Null entries and items hidden by the current constraints are not counted.
                    if (jobItem != null && !jobItem.isHidden()) {
                        emptyList = false;
                        countItemsPerHead++;
                    }
                }

                jobHeader.number = "(" + countItemsPerHead + ")";
            }
        }

        if (emptyList || mAdapter.getItemCount() == 0) {
            if (mNoEntriesTextView.getVisibility() == View.GONE) {
                mNoEntriesTextView.setText(getString(R.string.KeineEintraege));
                mNoEntriesTextView.setVisibility(View.VISIBLE);
                mJobRecyclerView.setVisibility(View.GONE);
            }
        } else {
            // show list again
            mJobRecyclerView.setVisibility(View.VISIBLE);
            mNoEntriesTextView.setVisibility(View.GONE);
        }
    }
}
