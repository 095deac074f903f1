/*
 * Lists the current user's mobile jobs for one local state, passed in as a string extra, lets the
 * user filter them by address or order number, and uploads one job or all of them. A row's send
 * button, or an OK result from the job detail screen, calls checkAndSendJob. That method first
 * stops on traps with status zero and offers a dialog that can reset them. It then runs
 * CheckBinaryTask, and only its noProblems callback leads to sendJob, which prepares, reloads and
 * uploads the job. Send all does the same checks for the whole list and then uploads the jobs one
 * after another through sendJobRecursive. After each successful upload the adapter is reloaded,
 * and the send-all button and the empty text follow its item count.
 */
package com.dalratia.pestsoft.ui;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.Address;
import com.dalratia.pestsoft.db.LocalState;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.MobileJobTrap;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.ServiceType;
import com.dalratia.pestsoft.db.ServiceTypeAdd;
import com.dalratia.pestsoft.db.Trap;
import com.dalratia.pestsoft.ui.binarycheck.AfterCheckListener;
import com.dalratia.pestsoft.ui.binarycheck.CheckBinaryTask;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

/**
 * The layout is set by the AndroidAnnotations subclass OutGoingSentActivity_, which also injects
 * the extra and binds the views before init runs.
 */
@EActivity(R.layout.activity_job_outgoing_sent)
public class OutGoingSentActivity extends ThemeAndLanguageChangeActivity {

    /**
     * Request code for the detail screen opened from a row. The subclass dispatches the literal 1
     * to onResult, so this value and that switch have to match.
     */
    public static final int REQUEST_CODE_SEND = 1;
    /**
     * Resolved from mLocalStateString in init. It selects which jobs the adapter loads, and the
     * SENT state hides the send-all button.
     */
    com.dalratia.pestsoft.db.LocalState mLocalState;
    Tracker mTracker;
    private JobAdapter mAdapter;
    private String mCurrentSearch = "";
    /**
     * One dialog shared by every CheckBinaryTask started here, whether for a single job or the
     * whole list.
     */
    private android.app.ProgressDialog mProgressDialog;
    /**
     * The "FollowUpJobs" preferences, keyed by job id. A value may be stored as a string or as an
     * int, and both upload paths handle either.
     */
    private SharedPreferences mPrefs;
    /**
     * Injected from the extra with the same key before onCreate goes on. It stays null when the
     * intent lacks that extra.
     */
    @Extra
    String mLocalStateString;

    @ViewById(R.id.rv_jobs)
    RecyclerView mJobRecyclerView;

    @ViewById(R.id.tv_no_entries)
    TextView mNoEntriesTextView;

    @ViewById(R.id.btn_send_all)
    View mSendAllButton;

    /**
     * Called from the subclass's onViewChanged, so the views and the extra are already set when
     * this runs.
     */
    @AfterViews
    public void init() {
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.abl_appbarlayout);
        StateListAnimator stateListAnimator = new StateListAnimator();
        // A state list with one empty state set matches every view state, so the app bar keeps an
        // elevation of 4 at all times.
        stateListAnimator.addState(new int[0], ObjectAnimator.ofFloat(appBarLayout, "elevation", 4f));
        appBarLayout.setStateListAnimator(stateListAnimator);

        // This has to come before the adapter is built, because the adapter loads its jobs by this
        // state.
        mLocalState = com.dalratia.pestsoft.db.LocalState.get(mLocalStateString);
        mPrefs = getSharedPreferences("FollowUpJobs", Context.MODE_PRIVATE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mLocalState.getName(getResources()));
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mJobRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new JobAdapter(mLocalState);
        mJobRecyclerView.setAdapter(mAdapter);

        // With zero jobs the button is disabled and the empty text is shown. Both calls are
        // repeated after every upload.
        mSendAllButton.setEnabled(mAdapter.getItemCount() > 0);
        setNoEntriesVisibility(mAdapter.getItemCount() > 0);

        // Only the bulk button is hidden. The per-row send buttons in the sent list still work.
        if (mLocalState == com.dalratia.pestsoft.db.LocalState.SENT) {
            mSendAllButton.setVisibility(View.GONE);
        }

        mProgressDialog = new android.app.ProgressDialog(this, R.style.DefaultTheme_ProgressDialog);
        // Not cancelable, so the back key cannot dismiss the dialog while a check is running.
        mProgressDialog.setCancelable(false);

        // The tracker is used only to report attempts to send jobs that have traps with status
        // zero.
        mTracker = ((com.dalratia.pestsoft.application.Application) getApplication()).getDefaultTracker();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_action, menu);
        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        // Shown expanded, so the field is always visible instead of an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // The list is refiltered on every keystroke. Even an empty query drops jobs
                // without a plan job, because constrain keeps only jobs that have one.
                mCurrentSearch = newText;
                mAdapter.constrain(mCurrentSearch);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query is consumed without any further action, since filtering already
                // happened as the text changed.
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow only closes this screen and returns no result.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uploads one job without checks; only the noProblems path of checkAndSendJob calls it.
     */
    private void sendJob(final MobileJob mobileJob) {
        try {
            // The flag is true when the job id has a non-empty string stored. If the stored value
            // is an int, getString throws ClassCastException, and the int is read instead: 0 gives
            // false, 3 gives true.
            mobileJob.prepareForUpload(!mPrefs.getString(mobileJob.id(), "").isEmpty());
        } catch (ClassCastException e) {
            mobileJob.prepareForUpload(mPrefs.getInt(mobileJob.id(), 0) != 0);
        }
        // Looked up by id after prepareForUpload and before the upload starts; this instance is
        // uploaded and receives sendSetJobState.
        final MobileJob reloadedMobileJob = MobileJob.findById(mobileJob.id());

        // The time upload runs on its own and its success is ignored. The job upload is started
        // straight after it, without waiting for it.
        JobUploadHelper.uploadTime(this, new JobUploadHelper.SuccessListener() {
            @Override
            public void onSuccess() {
            }
        });
        // On success the reloaded job gets state 24. A failure there is only printed, and the
        // toast and list reload still happen.
        JobUploadHelper.uploadJob(this, mJobRecyclerView, reloadedMobileJob, new JobUploadHelper.SuccessListener() {
            @Override
            public void onSuccess() {
                try {
                    reloadedMobileJob.sendSetJobState(OutGoingSentActivity.this, 24, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(mSendAllButton.getContext(), getResources().getString(R.string.SendenAbgeschlossen), Toast.LENGTH_SHORT).show();
                // refresh reloads the unfiltered list, so any text in the search box no longer
                // filters the rows after an upload.
                mAdapter.refresh();
                mSendAllButton.setEnabled(mAdapter.getItemCount() > 0);
                setNoEntriesVisibility(mAdapter.getItemCount() > 0);
            }
        });
    }

    /**
     * Entry point for sending one job, used by the row button and by onResult.
     */
    private void checkAndSendJob(final MobileJob mobileJob) {
        try {
            // Failures of the time-difference request are swallowed so the checks below still run.
            mobileJob.sendGetTimeDifferenceRequestAndStoreInMobileJob(OutGoingSentActivity.this);
        } catch (Exception e) {

        }

        final List<MobileJobTrap> mobileJobTraps = mobileJob.getMobileJobTrapsWithStatusZero();
        // A non-null list stops the send and shows the dialog; null goes straight to the binary
        // check.
        if (mobileJobTraps != null) {
            String message = getResources().getString(R.string.FallenStatusNull);
            for (MobileJobTrap mobileJobTrap : mobileJobTraps) {
                Trap trap = mobileJobTrap.getTrap();
                // Traps without a Trap object are left out of the message but are still reset on
                // confirm.
                if (trap != null) {
                    message += "\n- " + trap.toString();
                }
            }
            // The event's category is the FTP host and its label carries the user id.
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(PrefUtils.getFTPHost())
                    .setAction("TryToSendMobileJobWithATrapWithTrapStatusZero")
                    .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                    .build());
            // Cancel only closes the dialog, so nothing is sent. Confirm resets the listed traps
            // and then checks and sends this job again.
            new MaterialDialog.Builder(OutGoingSentActivity.this)
                    .title(R.string.Info)
                    .content(message + "\n" + getResources().getString(R.string.FallenStatusNull2))
                    .positiveText(R.string.ZurueckSetzen)
                    .negativeText(R.string.Abbrechen)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            for (MobileJobTrap mobileJobTrap : mobileJobTraps) {
                                mobileJobTrap.resetTrapAndDependencies(getApplicationContext());
                            }
                            // After the reset the whole check runs again. If traps with status
                            // zero still come back, the dialog is shown once more.
                            checkAndSendJob(mobileJob);
                        }
                    })
                    .show();
        } else {
            mProgressDialog.show();
            // noProblems sends at once. ignoreProblems sends nothing. fixProblems starts a
            // repairing check, which calls noProblems when it is done.
            new CheckBinaryTask(OutGoingSentActivity.this, false, mobileJob, mProgressDialog, new AfterCheckListener() {
                @Override
                public void noProblems() {
                    sendJob(mobileJob);
                }

                @Override
                public void ignoreProblems() {

                }

                @Override
                public void fixProblems() {
                    mProgressDialog.show();
                    // The repairing check reuses this listener, so when it reports noProblems the
                    // job is sent.
                    new CheckBinaryTask(OutGoingSentActivity.this, true, mobileJob, mProgressDialog, this).execute();
                }
            }).execute();
        }
    }

    @OnActivityResult(REQUEST_CODE_SEND)
    void onResult(int resultCode, Intent data) {
        // Only an OK result sends a job. The detail screen must put "mobileJobId" into the result
        // data, which is then read without a null check.
        if (resultCode == RESULT_OK) {
            MobileJob job = MobileJob.findById(data.getStringExtra("mobileJobId"));
            checkAndSendJob(job);
        }
    }

    @Click(R.id.btn_send_all)
    void onSendAll() {
        // Loaded with the second argument true, whereas the adapter passes false.
        final List<MobileJob> jobList = MobileJob.getMobileJobsForCurrentUser(mLocalState, true);

        // The loop stops at the first job with traps of status zero. Confirming resets those traps
        // and restarts onSendAll from the beginning, so each such job gets its own dialog round,
        // and the time-difference requests are sent again for every job checked before it.
        for (final MobileJob mobileJob : jobList) {
            try {
                mobileJob.sendGetTimeDifferenceRequestAndStoreInMobileJob(OutGoingSentActivity.this);
            } catch (Exception e) {

            }

            final List<MobileJobTrap> mobileJobTraps = mobileJob.getMobileJobTrapsWithStatusZero();
            if (mobileJobTraps != null) {
                String message = getResources().getString(R.string.FallenStatusNull);
                for (MobileJobTrap mobileJobTrap : mobileJobTraps) {
                    Trap trap = mobileJobTrap.getTrap();
                    if (trap != null) {
                        message += "\n- " + trap.toString();
                    }
                }
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(PrefUtils.getFTPHost())
                        .setAction("TryToSendMobileJobWithATrapWithTrapStatusZero")
                        .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                        .build());
                new MaterialDialog.Builder(OutGoingSentActivity.this)
                        .title(R.string.Info)
                        .content(message + "\n" + getResources().getString(R.string.FallenStatusNull2))
                        .positiveText(R.string.ZurueckSetzen)
                        .negativeText(R.string.Abbrechen)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                for (MobileJobTrap mobileJobTrap : mobileJobTraps) {
                                    mobileJobTrap.resetTrapAndDependencies(getApplicationContext());
                                }
                                onSendAll();
                            }
                        })
                        .show();
                // Returning here means nothing is checked or uploaded until the dialog is
                // confirmed.
                return;
            }
        }

        {
            mProgressDialog.show();
            // One check covers the whole list, and its noProblems starts the uploads at index 0.
            new CheckBinaryTask(OutGoingSentActivity.this, false, jobList, mProgressDialog, new AfterCheckListener() {
                @Override
                public void noProblems() {
                    sendJobRecursive(new int[]{0}, jobList);
                }

                @Override
                public void ignoreProblems() {

                }

                @Override
                public void fixProblems() {
                    mProgressDialog.show();
                    new CheckBinaryTask(OutGoingSentActivity.this, true, jobList, mProgressDialog, this).execute();
                }
            }).execute();
        }
    }

    /**
     * progress is a one-element array so the success callback can move a shared index forward. The
     * next upload starts only inside the previous upload's success callback. With 3 jobs, the
     * chain goes 0, 1, 2, and then 3 >= 3 returns.
     */
    private void sendJobRecursive(final int[] progress, final List<MobileJob> jobList) {
        if (progress[0] >= jobList.size()) {
            return;
        }
        final MobileJob mobileJob = jobList.get(progress[0]);
        try {
            // This uses the same string-or-int preference rule as sendJob.
            mobileJob.prepareForUpload(!mPrefs.getString(mobileJob.id(), "").isEmpty());
        } catch (ClassCastException e) {
            mobileJob.prepareForUpload(mPrefs.getInt(mobileJob.id(), 0) != 0);
        }
        final MobileJob reloadedMobileJob = MobileJob.findById(mobileJob.id());

        JobUploadHelper.uploadTime(this, new JobUploadHelper.SuccessListener() {
            @Override
            public void onSuccess() {
            }
        });
        JobUploadHelper.uploadJob(this, mJobRecyclerView, reloadedMobileJob, new JobUploadHelper.SuccessListener() {
            @Override
            public void onSuccess() {
                try {
                    reloadedMobileJob.sendSetJobState(OutGoingSentActivity.this, 24, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(mSendAllButton.getContext(), getResources().getString(R.string.SendenAbgeschlossen), Toast.LENGTH_SHORT).show();
                mAdapter.refresh();
                mSendAllButton.setEnabled(mAdapter.getItemCount() > 0);
                setNoEntriesVisibility(mAdapter.getItemCount() > 0);

                // The index is increased only here, so the chain moves on only when an upload
                // reports success.
                progress[0]++;
                sendJobRecursive(progress, jobList);
            }
        });
    }

    /**
     * hasEntries true hides the empty text, and false shows it.
     */
    private void setNoEntriesVisibility(boolean hasEntries) {
        if (hasEntries) {
            mNoEntriesTextView.setVisibility(View.GONE);
        } else {
            mNoEntriesTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * mAllJobs holds the full sorted list, and mJobList is the displayed one. constrain rebuilds
     * mJobList from mAllJobs, and refresh replaces both.
     */
    private class JobAdapter extends RecyclerView.Adapter<JobViewHolder> {

        LocalState mLocalState;
        List<MobileJob> mAllJobs;
        List<MobileJob> mJobList;

        JobAdapter(LocalState state) {
            mLocalState = state;
            // Calling refresh here makes mJobList non-null before init asks for the item count.
            refresh();
        }

        @Override
        public JobViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.outgoing_job_list_item, parent, false);
            return new JobViewHolder(view);
        }

        @Override
        public void onBindViewHolder(JobViewHolder holder, int position) {
            MobileJob mobileJob = mJobList.get(position);
            holder.bind(mobileJob);
        }

        @Override
        public int getItemCount() {
            return mJobList.size();
        }

        /**
         * The match ignores case and looks for a substring of the address search string or the
         * order number. For example, "ab12" matches order number "AB123".
         */
        public void constrain(String search) {
            if (mAllJobs == null) {
                return;
            }
            // Clearing in place does not touch mAllJobs, because refresh stored it as a separate
            // copy.
            mJobList.clear();
            for (MobileJob job : mAllJobs) {
                if (job.getPlanMobileJob() != null) {
                    PlanMobileJob planJob = job.getPlanMobileJob();
                    Address address = planJob.getAddressObject();
                    if ((address != null && address.getAddressSearchString().toUpperCase().contains(search.toUpperCase())) ||
                            planJob.orderNumber().toUpperCase().contains(search.toUpperCase())) {
                        mJobList.add(job);
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * This reloads from the database, replacing any filter that was applied.
         */
        public void refresh() {
            mJobList = MobileJob.getMobileJobsForCurrentUser(mLocalState, false);
            // Newest execution date first
            Collections.sort(this.mJobList, new Comparator<MobileJob>() {
                // Jobs without an execution date sort after all dated jobs.
                public int compare(MobileJob mobileJob1, MobileJob mobileJob2) {
                    // Worked example with both dates set: day 5 against day 1 gives -1, so the
                    // later date comes first. Day 1 against day 5 gives 1, and equal dates give 0.
                    if(mobileJob1.orderDateExecuted() != null && mobileJob2.orderDateExecuted() != null) {
                        if (!mobileJob1.orderDateExecuted().after(mobileJob2.orderDateExecuted())) {
                            return mobileJob1.orderDateExecuted().before(mobileJob2.orderDateExecuted()) ? 1 : 0;
                        }
                        return -1;
                    }
                    // If only the first date is missing the result is 1 - 0 = 1; if both are
                    // missing it is 0.
                    return (mobileJob1.orderDateExecuted() == null ? 1 : 0) - (mobileJob2.orderDateExecuted() == null ? 1 : 0);
                }
            });
            // The copy is taken after sorting, so filtered results keep the newest-first order.
            mAllJobs = new ArrayList<>(mJobList);
            notifyDataSetChanged();
        }
    }

    /**
     * The send listener is set once per holder and reads mMobileJob when clicked, so a recycled
     * holder sends whichever job it was last bound to.
     */
    class JobViewHolder extends RecyclerView.ViewHolder {

        private MobileJob mMobileJob;

        final LinearLayout mainLayout;
        final TextView mainText;
        final TextView errorText;
        final TextView subText;
        final TextView dateText;
        final TextView numberText;

        JobViewHolder(View holder) {
            super(holder);
            mainLayout = (LinearLayout) holder.findViewById(R.id.sl_layout);
            mainText = (TextView) holder.findViewById(R.id.mainText);
            errorText = (TextView) holder.findViewById(R.id.errorText);
            subText = (TextView) holder.findViewById(R.id.subText);
            dateText = (TextView) holder.findViewById(R.id.date);
            numberText = (TextView) holder.findViewById(R.id.ordernumber);

            holder.findViewById(R.id.btn_send_job).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkAndSendJob(mMobileJob);
                }
            });
        }

        void hide(boolean hide) {
            itemView.setVisibility(hide ? View.GONE : View.VISIBLE);
        }

        /**
         * A job without a plan job hides the address and the error line and clears the sub text
         * and date. The order number and the click target are set in every case.
         */
        void bind(MobileJob mobileJob) {
            mMobileJob = mobileJob;

            PlanMobileJob planMobileJob = mMobileJob.getPlanMobileJob();
            if (planMobileJob != null) {
                Address address = planMobileJob.getAddressObject();

                ServiceType serviceType = mobileJob.getServiceTypePlanned();
                ServiceTypeAdd serviceTypeAdd = mobileJob.getServiceTypeAddPlanned();

                if (address != null) {
                    mainText.setText(
                            address.company1() + " " + address.company2() + "\n"
                                    + address.adress1() + " " + address.adress1Nr() + "\n"
                                    + address.zipCode() + " " + address.city()
                    );
                    mainText.setVisibility(View.VISIBLE);
                } else {
                    mainText.setVisibility(View.GONE);
                }

                // If only the added service type exists, the text starts with a newline.
                String actualSubText = "";
                if (serviceType != null) {
                    actualSubText += serviceType.typeName();
                }
                if (serviceTypeAdd != null) {
                    actualSubText += "\n" + serviceTypeAdd.typeName();
                }
                // State 25 marks a job with an error
                if (planMobileJob.getState() == 25) {
                    errorText.setVisibility(View.VISIBLE);
                } else {
                    errorText.setVisibility(View.GONE);
                }
                subText.setText(actualSubText);
                dateText.setText(DateUtils.format(mobileJob.orderDateExecuted()));
            } else {
                mainText.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                subText.setText("");
                dateText.setText("");
            }
            // The order number is shown with a leading "#", even when no plan job exists.
            String number = "#" + mobileJob.orderNumber();
            numberText.setText(number);
            // This opens the detail screen for a result; an OK result comes back through onResult,
            // which checks and sends that job.
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CompletedJobActivity_.intent(OutGoingSentActivity.this)
                            .mMobileJobId(mMobileJob.id())
                            .startForResult(REQUEST_CODE_SEND);
                }
            });
        }
    }
}
