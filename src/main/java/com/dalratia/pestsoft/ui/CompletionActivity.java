/*
 * Shows and edits the completion state of one mobile job, identified by the job id extra, and runs
 * the send flow for it. Switch changes and the signature, follow-up and report actions write
 * straight to the MobileJob record, and onResume reloads that record and refreshes the counters
 * from it and from the follow-up preferences. Sending runs as a chain: onSend posts a
 * device-status request, and its callback calls handleHttpRequest on the UI thread. That method
 * stops on a blocked device or on traps with status zero, otherwise checks binary files and then
 * calls uploadData. State code 23 for a finished job is sent from onStop or onSend, and disabling
 * the completion switch keeps it from being sent again while the switch stays disabled.
 */
package com.dalratia.pestsoft.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.Address;
import com.dalratia.pestsoft.db.Database;
import com.dalratia.pestsoft.db.LocalState;
import com.dalratia.pestsoft.db.MobileDetailView;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.MobileJobAttachment;
import com.dalratia.pestsoft.db.MobileJobTrap;
import com.dalratia.pestsoft.db.MobileSystem;
import com.dalratia.pestsoft.db.PlanMobileDetailsSchema;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.Trap;
import com.dalratia.pestsoft.db.TypesOfWork;
import com.dalratia.pestsoft.ftp.ResultListener;
import com.dalratia.pestsoft.pdf.PdfGeneratorTask;
import com.dalratia.pestsoft.timetracking.Timetracker;
import com.dalratia.pestsoft.ui.binarycheck.AfterCheckListener;
import com.dalratia.pestsoft.ui.binarycheck.CheckBinaryTask;
import com.dalratia.pestsoft.ui.joblist.JobListActivity_;
import com.dalratia.pestsoft.utils.CryptoUtils;
import com.dalratia.pestsoft.utils.GeneralUtils;
import com.dalratia.pestsoft.utils.HttpUtils;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.dalratia.pestsoft.utils.UiUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Completion view. User can set completed status, has overview what has been done for the job,
 * can generate a pdf document with a job summary and can send the job data to the server.
 */
@EActivity(R.layout.activity_completion)
public class CompletionActivity extends ResultReceiverActivity {

    /**
     * Request code for the follow-up order screen; onActivityResult handles only this code itself
     * and passes every other result to the superclass.
     */
    public static final int REQUEST_FOLLOWUP = 1;
    @ViewById(R.id.tv_used_product_count)
    TextView mProductCount;
    @ViewById(R.id.sw_manual_notes)
    Switch mManualNotesSwitch;
    @ViewById(R.id.sw_completed)
    Switch mJobCompletedSwitch;
    @ViewById(R.id.tv_followup_count)
    TextView mFollowUpCount;
    @ViewById(R.id.tv_signature)
    TextView mSignatureCount;
    @ViewById(R.id.tv_work_confirm_count)
    TextView mWorkConfirmCount;
    @ViewById(R.id.comprev_btn_overv)
    TextView mOverviewButton;
    @ViewById(R.id.comprev_btn_report)
    TextView mReportButton;
    @ViewById(R.id.btn_send)
    TextView mSendButton;
    @ViewById(R.id.sw_report)
    Switch mReportSwitch;
    /**
     * Id of the job shown here, injected from the starting intent; it is the key for MobileJob
     * lookups, attachment counts, the follow-up preferences and the PDF file names.
     */
    @Extra
    String mMobileJobId;
    /**
     * Worker plan id from the intent; it is compared with the time tracker's current activity and
     * sent as text with each job state code.
     */
    @Extra
    int mPlanMobileWorkerId;
    @ViewById(R.id.ibar_time_tracking)
    TimetrackingInfoBar mTimetrackingInfoBar;
    /**
     * Analytics tracker; every event sent here uses the FTP host as category and the current user
     * id as label.
     */
    Tracker mTracker;
    int REQUEST_WORKCONFIRM = 1;
    /**
     * Shared progress dialog for the send chain: shown in onSend and fixProblems, dismissed on the
     * status and trap branches or when starting the send fails, and otherwise handed to
     * CheckBinaryTask.
     */
    private android.app.ProgressDialog mProgressDialog;
    /**
     * Follow-up preferences keyed by job id. A value is a string of created follow-up ids joined
     * by "; ", but an int may also be stored under a key, so every read catches ClassCastException
     * and falls back to getInt.
     */
    private SharedPreferences mPrefsFollowUp;
    /**
     * Reloaded on every onResume, so edits saved by child screens are seen here.
     */
    MobileJob mMobileJob;

    @AfterViews
    void init() {
        // Mode 0 is Context.MODE_PRIVATE.
        mPrefsFollowUp = getSharedPreferences("FollowUpJobs", 0);
        setSupportActionBar((Toolbar) findViewById(R.id.tb_toolbar));

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(getResources().getString(R.string.Abschluss));
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setElevation(0);
        }

        // Not cancelable, so the user cannot close it by pressing back while the status request
        // and checks run; the code must dismiss it explicitly.
        mProgressDialog = new android.app.ProgressDialog(this, R.style.DefaultTheme_ProgressDialog);
        mProgressDialog.setCancelable(false);

        Application application = (Application) getApplication();
        mTracker = application.getDefaultTracker();

        // On API 22 and below, the compound drawables of the three buttons are tinted by hand with
        // the theme's secondary color.
        if (Build.VERSION.SDK_INT <= 22) {
            UiUtils.setTextViewDrawableColor(mOverviewButton, PrefUtils.getThemeSecondaryColorId(),
                    this);
            UiUtils.setTextViewDrawableColor(mReportButton, PrefUtils.getThemeSecondaryColorId(),
                    this);
            UiUtils.setTextViewDrawableColor(mSendButton, PrefUtils.getThemeSecondaryColorId(),
                    this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loaded fresh on each resume so that products, signatures and attachments added on other
        // screens show in the counters.
        mMobileJob = MobileJob.findById(mMobileJobId);
        // The refresh is posted to the main looper, so it runs after onResume returns. The
        // setChecked calls below fire onCompleted, which is why that handler ignores a check on an
        // already finished job.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                boolean manualNotes = mMobileJob.hasManualNotes();
                boolean jobFinished = mMobileJob.isJobFinished();
                String followUpJobs;

                try {
                    // A missing entry shows as 0 here, while onActivityResult uses an empty
                    // default so that its first id gets no separator.
                    followUpJobs = mPrefsFollowUp.getString(mMobileJobId, "0");
                } catch (ClassCastException e) {
                    followUpJobs = String.valueOf(mPrefsFollowUp.getInt(mMobileJobId, 0));
                }

                // Here a signature counts as missing whenever the file name is null or empty,
                // whatever the warning preference that onCompleted consults.
                boolean missingSignature = false;
                if (mMobileJob.customerSignatureFilename() == null || mMobileJob
                        .customerSignatureFilename().isEmpty()) {
                    missingSignature = true;
                }
                // Setting the manual notes switch also runs onCompleted when the value changes,
                // which saves the same value back.
                mManualNotesSwitch.setChecked(manualNotes);
                mJobCompletedSwitch.setChecked(jobFinished);
                // A finished job's switch is locked. The enabled flag also marks whether the
                // finished state still has to be sent in onStop or onSend.
                mJobCompletedSwitch.setEnabled(!jobFinished);
                mFollowUpCount.setText(" " + followUpJobs);
                mProductCount.setText(" " + (mMobileJob.hasProducts() ? getResources()
                        .getString(R.string.Ja) : getResources().getString(R.string.Nein)));
                mSignatureCount.setText(" " + (missingSignature ? getResources()
                        .getString(R.string.Nein) : getResources().getString(R.string.Ja)));
                // Shows the number of work confirmation attachments stored for this job.
                mWorkConfirmCount.setText(" " + MobileJobAttachment
                        .getAttachmentsForMobileJob(mMobileJobId).size());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sends state code 23 only when the job is finished and the switch is still enabled, that
        // is, completion was set in this session and not yet sent. Disabling the switch first
        // keeps onSend from sending it again, and a failure is only printed.
        if (mMobileJob != null && mMobileJob.isJobFinished() && mJobCompletedSwitch.isEnabled()) {
            mJobCompletedSwitch.setEnabled(false);
            try {
                mMobileJob.sendSetJobState(this, 23,
                        String.valueOf(mPlanMobileWorkerId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Click(R.id.comprev_btn_prod)
    void onProductsClick() {
        ProductActivity_.intent(this).mMobileJobId(mMobileJobId).start();
    }

    /**
     * Handles both switches; every change is saved to the record at once.
     */
    @CheckedChange({R.id.sw_manual_notes, R.id.sw_completed})
    void onCompleted(CompoundButton button, final boolean checked) {
        if (mMobileJob == null) {
            mMobileJob = MobileJob.findById(mMobileJobId);
        }

        if (button.getId() == R.id.sw_completed) {
            // Ignores the callback from onResume's setChecked(true) on a finished job, so no save,
            // warning or time-tracking prompt repeats.
            if (checked && mMobileJob.isJobFinished()) {
                return;
            }
            // The execution date is set only once, on the first change in either direction, and it
            // is kept when the job is unchecked again.
            if (mMobileJob.orderDateExecuted() == null) {
                mMobileJob.orderDateExecuted(Calendar.getInstance().getTime());
            }
            mMobileJob.isJobFinished(checked);
            // OUTGOING marks the finished job for sending; unchecking puts it back to NORMAL.
            mMobileJob.localState(checked ? LocalState.OUTGOING : LocalState.NORMAL);
            mMobileJob.save();

            // show message to warn user
            if (checked) {
                final boolean missingSignature;
                // The signature warning shows only when no signature file is set and the warn
                // preference is on; otherwise the time-tracking prompt may show straight away.
                if ((mMobileJob.customerSignatureFilename() == null || mMobileJob
                        .customerSignatureFilename().isEmpty()) && PrefUtils.getWarnNoSignature()) {
                    missingSignature = true;
                } else {
                    missingSignature = false;
                }

                // The time-tracking prompt appears only if the tracker's current activity belongs
                // to this worker plan id. With a missing signature it is moved into the buttons of
                // the signature dialog instead.
                if (!missingSignature && PrefUtils.getUseTimetracking() && Timetracker
                        .getInstance().getCurrentActivityPlanMobileWorkerId() ==
                        mPlanMobileWorkerId) {
                    showTimeTrackingDialog();
                }

                if (missingSignature) {
                    new MaterialDialog.Builder(this).title(R.string.Info).content(R.string
                            .UnterschriftFehlt).cancelable(false).positiveText(R.string.Hinzufuegen)
                            .negativeText(R.string.Abbrechen).onPositive(new MaterialDialog.SingleButtonCallback
                            () {

                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction
                                which) {
                            // Opens signature capture, then still offers the time-tracking prompt.
                            onAddSignature();
                            if (PrefUtils.getUseTimetracking() && Timetracker.getInstance()
                                    .getCurrentActivityPlanMobileWorkerId()==mPlanMobileWorkerId){
                                showTimeTrackingDialog();
                            }
                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction
                                which) {
                            dialog.dismiss();
                            if (PrefUtils.getUseTimetracking() && Timetracker.getInstance()
                            .getCurrentActivityPlanMobileWorkerId()==mPlanMobileWorkerId){
                                showTimeTrackingDialog();
                            }
                        }
                    }).show();
                }
            }
        } else if (button.getId() == R.id.sw_manual_notes) {
            mMobileJob.hasManualNotes(checked);
            mMobileJob.save();
        }
    }

    /**
     * Lists the types of work. Picking one starts a tracker activity for that type's id, with both
     * further arguments 0, and refreshes the info bar. Cancel unchecks the completion switch,
     * which runs onCompleted with false and stores the job as not finished with state NORMAL.
     */
    private void showTimeTrackingDialog() {
        final List<TypesOfWork> typesOfWorkList = TypesOfWork.getTypesOfWork();
        new MaterialDialog.Builder(this)
                .title(R.string.Info)
                .content(R.string.ZeiterfassungEinsatzAbgeschlossen)
                .items(typesOfWorkList)
                .negativeText(R.string.Abbrechen)
                .cancelable(false)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position,
                                            CharSequence text) {
                        Timetracker.getInstance().startActivity(typesOfWorkList.get(position)
                                .id(), 0,0);
                        mTimetrackingInfoBar.update();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction
                            which) {
                        mJobCompletedSwitch.setChecked(false);
                    }
                })
                .show();
    }

    @Click(R.id.comprev_btn_follo)
    void onFollowUp() {
        // The new order gets this job's plan job id as its parent; its result comes back to
        // onActivityResult under REQUEST_FOLLOWUP.
        PlanMobileJob planMobileJob = mMobileJob.getPlanMobileJob();

        RequestOrderActivity_.intent(this).mParentOrderId(planMobileJob.id())
                .startForResult(REQUEST_FOLLOWUP);

        mTracker.send(new HitBuilders.EventBuilder().setCategory(PrefUtils.getFTPHost())
                .setAction("Followup Click").setLabel("UserId: " + PrefUtils
                        .getCurrentUserId()).build());
    }

    @Click({R.id.comprev_btn_work, R.id.tv_work_confirm_count})
    void onWorkConfirmClick() {
        WorkConfirmActivity_.intent(this).mMobileJobId(mMobileJobId).start();
    }

    @Click(R.id.comprev_btn_sign)
    void onAddSignature() {
        // Held in a final local so the callbacks below use the id from the moment of the click.
        final String mobileJobId = mMobileJobId;

        // Both outcomes end this activity with result code 2 and the job id in the "mobileJobId"
        // extra.
        startSignatureIntent(mobileJobId, new OnSignatureResult() {
            @Override
            void onSignature(final int addressSignatoryId, final String signatory, final
                             String filename) {

                // A fresh copy of the record is changed and saved here, so mMobileJob keeps its
                // old signature values until the next onResume.
                MobileJob mobileJob = MobileJob.findById(mobileJobId);

                // set the signatory string
                mobileJob.signatory(signatory);

                // if the signatory string belongs to an address set a foreign key reference
                // to the address
                if (addressSignatoryId != -1) {
                    mobileJob.addressSignatoryId(addressSignatoryId);
                }

                // set the filename
                mobileJob.customerSignatureFilename(filename);

                // save
                mobileJob.save();

                // write to ga tracker
                mTracker.send(new HitBuilders.EventBuilder().setCategory(PrefUtils.getFTPHost())
                        .setAction("Customer Signature Added")
                        .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                        .build());

                // finish with "signature added" result
                Intent data = new Intent();
                data.putExtra("mobileJobId", mobileJobId);
                // Result code 2 goes to the caller; overridePendingTransition(0, 0) turns off the
                // exit animation.
                setResult(2, data);
                overridePendingTransition(0, 0);
                finish();
            }

            @Override
            void onCanceled() {
                // cancelled - finish with "signature added" result
                Intent data = new Intent();
                data.putExtra("mobileJobId", mobileJobId);
                setResult(2, data);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Appends the id from the "response" extra to the stored list. Example: with nothing
        // stored the value becomes "A1"; with "A1" stored it becomes "A1; B2"; with a stored int 2
        // it becomes "2; B2".
        if (requestCode == REQUEST_FOLLOWUP && resultCode == RESULT_OK) {
            String followUpJobs;

            try {
                followUpJobs = mPrefsFollowUp.getString(mMobileJobId, "");
            } catch (ClassCastException e) {
                followUpJobs = String.valueOf(mPrefsFollowUp.getInt(mMobileJobId, 0));
            }

            String newIds = followUpJobs;

            if (!newIds.isEmpty()) {
                newIds += "; ";
            }
            newIds += data.getStringExtra("response");

            // Written back as a string, so later reads of this key take the getString path.
            mPrefsFollowUp.edit().putString(mMobileJobId, newIds).apply();

            // Unlike in onResume, the list is shown without a leading space.
            mFollowUpCount.setText(newIds);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Click(R.id.comprev_btn_overv)
    void onOverview() {
        CompletionOverviewActivity_.intent(this).mMobileJobId(mMobileJobId).start();

        mTracker.send(new HitBuilders.EventBuilder().setCategory(PrefUtils.getFTPHost())
                .setAction("Completion Overview Click").setLabel("UserId: "
                        + PrefUtils.getCurrentUserId()).build());
    }

    /**
     * Loads the addresses for the given id and wraps them as AddressHelper list items; onReport
     * passes the plan job's object id.
     */
    private List<AddressHelper> getAddresses(int tenantId) {
        List<Address> addresses = Address.getTenantAddresses(tenantId);

        return AddressHelper.addressesToAddressHelpers(addresses, false);
    }

    /**
     * Builds a new PDF report for the job and, on success, offers to view or share it.
     */
    void generatePdf(AddressHelper addressHelper, PlanMobileJob planMobileJob) {
        List<String> sysKindIds = MobileDetailView
                .getMobileDetailIds(planMobileJob.id(), PlanMobileDetailsSchema.EntityType
                        .SYSTEMKIND);

        List<String> sysKindIdsNew = MobileSystem
                .getKindIdsToNewMobileSystemsToObject(mMobileJobId, planMobileJob.objectId(),
                        sysKindIds);

        sysKindIds.addAll(sysKindIdsNew);

        // Every file whose name starts with this job id and "_" is deleted, so only the newest report for the
        // job remains. Names follow the pattern jobId_millis.pdf, for example "J7_1000.pdf".
        File folder = getExternalFilesDir("Pdf");
        File[] listOfFiles = folder.listFiles();

        // delete all pdfs from this job
        for (int i = 0; i < listOfFiles.length; i++) {
            if (listOfFiles[i].getName().startsWith(mMobileJobId + "_")) {
                listOfFiles[i].delete();
            }
        }

        File path = new File(folder, mMobileJobId + "_" + Calendar.getInstance()
                .getTimeInMillis() + ".pdf");

        // The authority must match a FileProvider declared in the manifest whose paths cover this
        // folder, or getUriForFile throws IllegalArgumentException. The content URI lets other
        // apps open the file without direct file access.
        final Uri pdfURI = FileProvider.getUriForFile(
                this,
                "com.dalratia.nector.fileProvider",
                path);

        try {
            // An empty file is created before generation; an IOException is only printed, and the
            // task still gets the path.
            path.createNewFile();

        } catch (IOException e) {
            e.printStackTrace();
        }
        // This ProgressDialog is not the android.app one: it takes the task, runs it on start and
        // reports through the listener set below.
        PdfGeneratorTask task = new PdfGeneratorTask(this, mMobileJobId, addressHelper.mAddress,
                path.getAbsolutePath());

        ProgressDialog pd = new ProgressDialog(this, getString(R.string.Bericht), task);
        pd.setResultListener(new ResultListener() {
            @Override
            public void onResult(String result, String cancellationMessage) {
                // A non-null result is an error message, a non-null cancellationMessage means the
                // run was cancelled, and both null means the file is ready.
                if (result != null) {
                    UiUtils.showInfoDialog(CompletionActivity.this, getResources().getString(R
                            .string.Fehler), getResources().getString(R.string.FehlerAufgetreten) +
                            " " + result);
                } else if (cancellationMessage != null) {
                    Toast.makeText(CompletionActivity.this, R.string.Abgebrochen, Toast
                            .LENGTH_LONG).show();
                } else {
                    final List<String> ls = new ArrayList<String>();
                    ls.add(getResources().getString(R.string.Ansehen));
                    ls.add(getResources().getString(R.string.Weiterleiten));
                    // Index 0 (view) is preselected. Choice 0 opens an ACTION_VIEW chooser and
                    // choice 1 an ACTION_SEND chooser, both for the same content URI.
                    new MaterialDialog.Builder(CompletionActivity.this)
                            .title(R.string.Info)
                            .items(ls)
                            .itemsCallbackSingleChoice(0, new MaterialDialog
                                    .ListCallbackSingleChoice() {

                                @Override
                                public boolean onSelection(MaterialDialog dialog, View view, int
                                        which, CharSequence text) {
                                    if (which == 0) {

                                        Intent openIntent = new Intent(Intent.ACTION_VIEW);
                                        openIntent.setDataAndType(pdfURI, "application/pdf");
                                        // The read grant lets the chosen app open the content URI.
                                        openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(Intent.createChooser(openIntent,
                                                getResources().getString(R.string.PDF)));
                                    }
                                    if (which == 1) {
                                        Intent shareIntent = new Intent();
                                        shareIntent.setAction(Intent.ACTION_SEND);
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, pdfURI);
                                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        shareIntent.setType("application/pdf");
                                        startActivity(Intent.createChooser(shareIntent, getResources()
                                                .getString(R.string.PDF)));
                                    }
                                    return false;
                                }
                            })
                            .positiveText(R.string.OK)
                            .show();
                }
            }
        });
        pd.start();

        mTracker.send(new HitBuilders.EventBuilder().setCategory(PrefUtils.getFTPHost())
                .setAction("PDF Report Click").setLabel("UserId: " + PrefUtils
                        .getCurrentUserId()).build());
    }

    @Click(R.id.comprev_btn_report)
    void onReport() {
        final PlanMobileJob planMobileJob = mMobileJob.getPlanMobileJob();
        final List<AddressHelper> addressesFiltered = getAddresses(planMobileJob.objectId());

        // A choice is offered only when more than one address exists. With zero or one address, a
        // new Address built with -1 is passed, and no list entry is used.
        if (addressesFiltered.size() > 1) {
            new MaterialDialog.Builder(this)
                    .title(R.string.Mieter)
                    .items(addressesFiltered)
                    .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which,
                                                   CharSequence text) {
                            generatePdf(addressesFiltered.get(which), planMobileJob);
                            return true;
                        }
                    })
                    .positiveText(R.string.OK)
                    .show();
        } else {
            generatePdf(new AddressHelper(new Address(-1)), planMobileJob);
        }
    }

    @Click(R.id.btn_send)
    void onSend() {
        if (mMobileJob.orderDateExecuted() == null) {
            mMobileJob.orderDateExecuted(Calendar.getInstance().getTime());
            mMobileJob.save();
        }

        // Same guard as in onStop: state code 23 goes out once, and the disabled switch blocks any
        // repeat.
        if (mMobileJob.isJobFinished() && mJobCompletedSwitch.isEnabled()) {
            mJobCompletedSwitch.setEnabled(false);
            try {
                mMobileJob.sendSetJobState(this, 23,
                        String.valueOf(mPlanMobileWorkerId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            mMobileJob.sendGetTimeDifferenceRequestAndStoreInMobileJob(this);
        } catch (Exception e) {
            //ignore - this call is only necessary to check the time
        }

        //disable button for a few seconds - prevent double klick
        mSendButton.setEnabled(false);
        // A one-shot Timer turns the button back on after 3000 ms. cancel() inside run ends the
        // timer thread, and the change is posted with runOnUiThread because a TimerTask runs off
        // the main thread.
        final Timer buttonTimer = new Timer();
        buttonTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                buttonTimer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mSendButton != null) {
                            mSendButton.setEnabled(true);
                        }
                    }
                });
            }
        }, 3000);

        try {
            // The dialog stays up until handleHttpRequest or CheckBinaryTask ends it. If building
            // or queuing the request throws, it is dismissed here and nothing more happens.
            mProgressDialog.show();
            sendHttpRequest();
        } catch (Exception e) {
            mProgressDialog.dismiss();
            e.printStackTrace();
        }
    }

    @UiThread
    void handleHttpRequest() {

        // Reads the device status that sendHttpRequest stored; after a failed request, the last
        // stored value is used.
        switch (PrefUtils.getDeviceStatus()) {
            // Deactivated device: the progress dialog is closed, an event is logged and a
            // non-cancelable notice is shown; nothing is uploaded.
            case "0":
                mProgressDialog.dismiss();
                // send to GA
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(PrefUtils.getFTPHost())
                        .setAction("Device Deactivated")
                        .setLabel("UserId: " +
                                PrefUtils.getCurrentUserId()).build());
                // show deactivated dialog
                new MaterialDialog.Builder(this).title(R.string.Info).content(R.string
                        .GeraetInaktiv).positiveText(R.string.OK).onAny(new MaterialDialog
                        .SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction
                            which) {
                    }
                }).cancelable(false).show();
                break;
            // Stolen device: handled the same way, with its own event and notice.
            case "-1":
                mProgressDialog.dismiss();
                // send to GA
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(PrefUtils.getFTPHost())
                        .setAction("Device Stolen")
                        .setLabel("UserId: " +
                                PrefUtils.getCurrentUserId()).build());
                // show stolen dialog
                new MaterialDialog.Builder(this).title(R.string.Info).content(R.string
                        .GeraetGestohlen).positiveText(R.string.OK).onAny(new MaterialDialog
                        .SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction
                            which) {
                    }
                }).cancelable(false).show();
                break;
            default:
                // A non-null list stops the send so the user can see the trap names and choose to
                // reset them.
                final List<MobileJobTrap> traps = mMobileJob.getMobileJobTrapsWithStatusZero();
                if (traps != null) {
                    mProgressDialog.dismiss();
                        /* show dialog with all trap names, ask if we should
                        reset them */
                    String trapStr = getResources().getString(R.string.FallenStatusNull);
                    for (MobileJobTrap trap : traps) {
                        Trap t = trap.getTrap();
                        if (t != null) {
                            // A trap whose Trap record is not found is left out of the listed
                            // names.
                            trapStr += "\n- " + t.toString();
                        }
                    }
                    trapStr += "\n" + getResources().getString(R.string.FallenStatusNull2);

                    // write to ga tracker
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(PrefUtils.getFTPHost())
                            .setAction("TryToSendMobileJobWithATrapWithTrapStatusZero")
                            .setLabel("UserId: " +
                                    PrefUtils.getCurrentUserId()).build());
                    // ZurueckSetzen resets every listed trap and its dependencies, then calls
                    // onSend again, so the status request and all checks run once more. Abbrechen
                    // only closes the dialog.
                    new MaterialDialog.Builder(this).title(R.string.Info).content(trapStr)
                            .positiveText(R.string.ZurueckSetzen).negativeText(R.string.Abbrechen)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog,
                                                    @NonNull DialogAction which) {
                                    // reset all mobile job traps of job
                                    for (MobileJobTrap mjt : traps) {
                                        mjt.resetTrapAndDependencies(getApplicationContext());
                                    }
                                    // and go on with sending
                                    onSend();
                                }
                            }).show();

                    return;
                }
                // before doing anything else, first check if binary files are existing for all
                // trap detail views
                new CheckBinaryTask(this, false, mMobileJob, mProgressDialog, new
                        AfterCheckListener() {
                    @Override
                    public void noProblems() {
                        uploadData();
                    }

                    @Override
                    public void fixProblems() {
                        mTracker.send(new HitBuilders.EventBuilder().setCategory(PrefUtils
                                .getFTPHost()).setAction("Binary File Warning Shown")
                                .setLabel("UserId: " +
                                        PrefUtils.getCurrentUserId()).build());

                        // The progress dialog is shown again for the repairing pass, which runs
                        // with true.
                        mProgressDialog.show();
                        // The repairing check calls noProblems, and so uploads, when it is done.
                        new CheckBinaryTask(CompletionActivity.this, true, mMobileJob,
                                mProgressDialog, this).execute();
                    }

                    @Override
                    public void ignoreProblems() {
                        mTracker.send(new HitBuilders.EventBuilder().setCategory(PrefUtils
                                .getFTPHost()).setAction("Binary File Warning Shown")
                                .setLabel("UserId: " +
                                        PrefUtils.getCurrentUserId()).build());

                        // Ignoring the problems takes back the finished flag, so the job is not
                        // sent. The posted refresh in onResume then unchecks and re-enables the
                        // switch, and that setChecked(false) runs onCompleted, which also stores
                        // state NORMAL.
                        mMobileJob.isJobFinished(false);
                        mMobileJob.save();

                        // updates the buttons etc.
                        onResume();
                    }
                }).execute();
                break;
        }


    }

    /**
     * Last step of the send chain: prepares the record, uploads the time data and the job, and
     * reports success.
     */
    void uploadData() {
        mTracker.send(new HitBuilders.EventBuilder().setCategory(PrefUtils.getFTPHost())
                .setAction("Send Job").setLabel("UserId: " + PrefUtils
                        .getCurrentUserId()).build());

        MobileJob mobileJob = MobileJob.findById(mMobileJobId);
        try {

            // The flag tells prepareForUpload whether follow-up jobs were created: a non-empty
            // string, or a non-zero value when an int is stored.
            mobileJob.prepareForUpload(!mPrefsFollowUp.getString(mMobileJobId, "").isEmpty());

        } catch (ClassCastException e) {

            mobileJob.prepareForUpload((mPrefsFollowUp.getInt(mMobileJobId, 0) != 0));
        }

        //query job again because of prepareForUpload
        final MobileJob mJobToUpl = MobileJob.findById(mMobileJobId);
        // Two separate copies are loaded; mJobUploaded is read only in the success callback, to
        // decide whether to go to the job list.
        final MobileJob mJobUploaded = MobileJob.findById(mMobileJobId);

        // send time tracking data
        JobUploadHelper.uploadTime(this, new JobUploadHelper.SuccessListener() {
            @Override
            public void onSuccess() {
            }
        });

        // upload job
        JobUploadHelper.uploadJob(this, mSendButton, mJobToUpl, new JobUploadHelper
                .SuccessListener() {
            @Override
            public void onSuccess() {
                try {
                    // On success, state code 24 is sent through the activity's mMobileJob; a
                    // failure is only printed.
                    mMobileJob.sendSetJobState(CompletionActivity.this,
                            24,
                            String.valueOf(mPlanMobileWorkerId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(CompletionActivity.this, getResources().getString(R.string
                        .SendenAbgeschlossen), Toast.LENGTH_SHORT).show();

                // Only a finished job leads to the job list. Result code 1 is set, and
                // FLAG_ACTIVITY_NEW_TASK is needed because the start uses the application context
                // rather than an activity.
                if (mJobUploaded.isJobFinished()) {
                    Intent data = new Intent();
                    setResult(1, data);
                    JobListActivity_.intent(getApplicationContext())
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .start();
                }
            }
        });
    }

    /**
     * http-Request to update device status, check deactivated state and check if
     * stolen or not
     */
    public void sendHttpRequest() throws Exception {
        // set request url
        String requestUrl = PrefUtils.getHostUrl() + HttpUtils.LOG_MOBILEACTIVITY;

        // set request body
        RequestBody requestBody = HttpUtils.getLogMobileActivityBody(
                // deviceIdentifier
                GeneralUtils.getDeviceId(this),
                // transferPassword
                CryptoUtils.encrypt(PrefUtils.getTransferPassword()),
                // userId
                String.valueOf(PrefUtils.getCurrentUserId()),
                // versionNumber
                "1.6.30",
                getResources().getString(R.string.os_name), Build.VERSION.RELEASE,
                String.valueOf(Database.DATABASE_VERSION),
                "",
                "",
                "",
                "");

        // build request
        Request request = new Request.Builder()
                .url(requestUrl)
                .post(requestBody)
                .build();

        // send request
        HttpUtils.getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            // OkHttp calls both callbacks on a background thread. A failure still goes on, using
            // the device status stored earlier.
            @Override
            public void onFailure(Call call, final IOException e) {
                handleHttpRequest();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int statusCode = response.code();
                String responseStr = response.body().string();

                // The status is stored only for HTTP 200 with a non-empty body; any other response
                // keeps the previous value.
                if (statusCode == 200 && !responseStr.isEmpty()) {
                    PrefUtils.setDeviceStatus(responseStr);
                }
                response.body().close();

                handleHttpRequest();
            }
        });
    }
}
