/*
 * Shows the summary screen of a finished job, loaded from mMobileJobId in init, and offers
 * follow-up requests, read-only product and overview screens, resending and PDF reports. Follow-up
 * responses are kept as text in the "FollowUpJobs" SharedPreferences under the job id, which
 * setCountTextviews and onActivityResult both read, coping with an int stored under that key.
 * Sending again only finishes with RESULT_OK and the job id for the caller to act on. onReport
 * picks a tenant address, through a dialog when there are several, then generatePdf clears older
 * reports of the job, runs PdfGeneratorTask under a ProgressDialog and offers to view or share the
 * file.
 */
package com.dalratia.pestsoft.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.Address;
import com.dalratia.pestsoft.db.MobileDetailView;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.MobileSystem;
import com.dalratia.pestsoft.db.PlanMobileDetailsSchema;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.ftp.ResultListener;
import com.dalratia.pestsoft.pdf.PdfGeneratorTask;
import com.dalratia.pestsoft.utils.UiUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * AndroidAnnotations sets the layout and fills the ViewById and Extra fields, so init, marked
 * AfterViews, can use them directly.
 */
@EActivity(R.layout.activity_completed_job)
public class CompletedJobActivity extends ThemeAndLanguageChangeActivity {
    @ViewById (R.id.tv_followup_count)
    TextView mFollowUpCount;

    @ViewById (R.id.tv_used_product_count)
    TextView mProductCount;

    @Extra
    String mMobileJobId;

    /**
     * Loaded in init and used by the count texts and most click handlers, so those rely on init
     * having run first.
     */
    MobileJob mMobileJob;

    /**
     * Opened in init; setCountTextviews and onActivityResult read and write it under the
     * mMobileJobId key.
     */
    private SharedPreferences mPrefsFollowUp;

    @AfterViews
            public void init() {
        mMobileJob = MobileJob.findById(mMobileJobId);
        mPrefsFollowUp = getSharedPreferences("FollowUpJobs", MODE_PRIVATE);

        Toolbar tbToolbar = findViewById(R.id.tb_toolbar);
        setSupportActionBar(tbToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            // The title is the Uebersicht string followed by " #" and the order number, for
            // example order 15 ends with " #15".
            actionBar.setTitle(this.getResources().getString(R.string.Uebersicht) + " #" + mMobileJob.orderNumber());
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0);
        }
        setCountTextviews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts are refreshed on every resume so they reflect changes made on screens opened from
        // here.
        setCountTextviews();
    }

    /**
     * getString throws ClassCastException when an int is stored under the key, so the fallback
     * reads it as an int; an absent key shows " 0", a stored int 2 shows " 2".
     */
    @UiThread
    void setCountTextviews() {
        String followUps;
        try {
            followUps = mPrefsFollowUp.getString(mMobileJobId, "0");
        } catch (ClassCastException c) {
            followUps = String.valueOf(mPrefsFollowUp.getInt(mMobileJobId, 0));
        }
        mFollowUpCount.setText(" " + followUps);
        // The products line shows R.string.Ja when the job has products and R.string.Nein
        // otherwise.
        mProductCount.setText(" " + (mMobileJob.hasProducts() ? getResources().getString(R.string.Ja) : getResources().getString(R.string.Nein)));
    }

    // <editor-fold desc="Menu">
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
            // Up navigation closes the screen without setting a result.
            case android.R.id.home:
                this.finish();
                return true;
            default:
        }
        return super.onOptionsItemSelected(item);
    }
    // </editor-fold>

    private void finishActivityWithData()
    {
        // The job id goes back under "mobileJobId" with RESULT_OK; what resending means is up to
        // the activity that started this one.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("mobileJobId", mMobileJobId);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    // <editor-fold desc="OnClick">
    @Click (R.id.btn_request_order)
    void onFollowUp() {
        PlanMobileJob planMobileJob = mMobileJob.getPlanMobileJob();
        if (planMobileJob != null) {
            // Request code 1 is the one onActivityResult matches to record the follow-up response.
            RequestOrderActivity_.intent(this)
                    .mParentOrderId(planMobileJob.id())
                    .startForResult(1);
        } else {
            Toast.makeText(this, "PlanMobileJob missing", Toast.LENGTH_SHORT).show();
        }
    }

    @Click ({R.id.ll_products, R.id.btn_products})
    void onProductsClick()
    {
        // Both the row and its button open the products of this job in read-only mode.
        ProductActivity_.intent(this)
                .mMobileJobId(mMobileJobId)
                .mReadOnly(true)
                .start();
    }

    @Click ({R.id.btn_overview, R.id.ll_overview})
    void onOverviewClick()
    {
        if (mMobileJob.getPlanMobileJob() != null) {
            CompletionOverviewActivity_.intent(this)
                    .mMobileJobId(mMobileJobId)
                    .mReadOnly(true)
                    .start();
        } else {
            Toast.makeText(this, "PlanMobileJob missing", Toast.LENGTH_SHORT).show();
        }
    }

    @Click ({R.id.btn_send_data, R.id.ll_send})
    void onSendAgain()
    {
        finishActivityWithData();
    }

    @Click ({R.id.btn_pdf, R.id.ll_pdf})
    void onReport()
    {
        final PlanMobileJob plannedMobileJob = mMobileJob.getPlanMobileJob();
        if (plannedMobileJob == null) {
            Toast.makeText(this, "PlanMobileJob missing", Toast.LENGTH_SHORT).show();
            return;
        }

        // Tenant addresses of the planned job's object, wrapped as dialog items.
        final List<AddressHelper> addressHelpers = getAddresses(plannedMobileJob.objectId());

        // With two or more tenants the user picks one; the dialog preselects the first and
        // generatePdf runs on selection, returning true to accept it. With one or no tenant the
        // list is not used and an Address built from -1 is passed instead.
        if (addressHelpers.size() > 1)
        {
            new MaterialDialog.Builder(this)
                    .title(R.string.Mieter)
                    .items(addressHelpers)
                    .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice()
                    {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text)
                        {
                            generatePdf(addressHelpers.get(which), plannedMobileJob);
                            return true;
                        }
                    })
                    .positiveText(R.string.OK)
                    .show();
        }
        else
        {
            generatePdf(new AddressHelper(new Address(-1)), plannedMobileJob);
        }
    }
    // </editor-fold>

    // <editor-fold desc="Activity Result">
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled here; every other combination reaches the
        // superclass.
        String responseString;
        switch (requestCode) {
            case 1: // Create FollowUp Job
                if (resultCode == RESULT_OK) {
                    try {
                        responseString = mPrefsFollowUp.getString(mMobileJobId, "");
                    } catch (ClassCastException c) {
                        responseString = String.valueOf(mPrefsFollowUp.getInt(mMobileJobId, 0));
                    }
                    // The new response is appended after "; " once something is stored: stored "A"
                    // plus response "B" gives "A; B", while an empty value gives just "B". An int
                    // fallback yields text such as "0", which is then followed by "; ".
                    responseString = responseString.isEmpty() ? responseString : responseString + "; ";
                    responseString += data.getStringExtra("response");
                    // From here on the value is stored as a String, so later reads take the
                    // getString path.
                    mPrefsFollowUp.edit().putString(mMobileJobId, responseString).apply();
                    mFollowUpCount.setText(responseString);
                    break;
                }
                // other results are passed on to the super class
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
    // </editor-fold>

    // <editor-fold desc="Helpers">
    private List<AddressHelper> getAddresses(int objectId)
    {
        // Get addresses
        List<Address> addresses = Address.getTenantAddresses(objectId);

        // Get helpers
        return AddressHelper.addressesToAddressHelpers(addresses, false);
    }

    /**
     * Steps run in order: check the planned job, collect kind ids, delete older reports of this
     * job, create the new file, then start the task and react to its result.
     */
    void generatePdf(AddressHelper addressHelper, PlanMobileJob planMobileJob)
    {
        if (planMobileJob == null) {
            Toast.makeText(this, "PlanMobileJob missing", Toast.LENGTH_SHORT).show();
            return;
        }

        // Get all systemKind ids
        final List<String> kindIds = MobileDetailView.getMobileDetailIds(planMobileJob.id(), PlanMobileDetailsSchema.EntityType.SYSTEMKIND);
        kindIds.addAll(MobileSystem.getKindIdsToNewMobileSystemsToObject(mMobileJobId, planMobileJob.objectId(), kindIds));

        // Remove old reports of this job and create the new file
        final File extDir = this.getExternalFilesDir("Pdf");
        // Every file in the Pdf directory named as this job id, "_", a timestamp and ".pdf" is
        // deleted first. This leaves only the report about to be created for this job.
        File[] filesToDelete = extDir.listFiles();
        for (int i = 0; i < filesToDelete.length; i++)
        {
            String fileName = filesToDelete[i].getName();
            if (fileName.startsWith(mMobileJobId + "_")
                    && fileName.substring(mMobileJobId.length() + 1).matches("\\d+\\.pdf"))
            {
                filesToDelete[i].delete();
            }
        }
        // The millisecond timestamp makes each name distinct. For example, job "42" gives a name
        // like "42_1700000000000.pdf", which the name check above matches on the next run.
        final File pdfFile = new File(extDir, mMobileJobId + "_" + Calendar.getInstance().getTimeInMillis() + ".pdf");
        // The content URI is built for the new file name and later handed to the view and share
        // intents together with the read permission flag.
        final Uri pdfURI = FileProvider.getUriForFile(this, "com.dalratia.nector.fileProvider", pdfFile);

        try
        {
            // An IOException here is only printed; the task is still created with this file's
            // path.
            pdfFile.createNewFile();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Task
        PdfGeneratorTask task = new PdfGeneratorTask(this, mMobileJobId, addressHelper.mAddress, pdfFile.getAbsolutePath());
        // The result listener is attached before start() so it is in place when the task reports.
        ProgressDialog progressDialog = new ProgressDialog(this, getString(R.string.Bericht), task);

        // Progress Callback
        progressDialog.setResultListener(new ResultListener()
        {
            @Override
            public void onResult(String error, String canceled)
            {
                // error takes priority over canceled; only when both are null is the report
                // treated as done and the usage dialog shown.
                if (error != null)
                {
                    UiUtils.showInfoDialog(
                            CompletedJobActivity.this,
                            CompletedJobActivity.this.getResources().getString(R.string.Fehler),
                            CompletedJobActivity.this.getResources().getString(R.string.FehlerAufgetreten) + " " + error);
                }
                else if (canceled != null)
                {
                    Toast.makeText(CompletedJobActivity.this, R.string.Abgebrochen, Toast.LENGTH_LONG).show();
                }
                else
                {
                    final List<String> pdfUsage = new ArrayList<>();
                    pdfUsage.add(CompletedJobActivity.this.getResources().getString(R.string.Ansehen));
                    pdfUsage.add(CompletedJobActivity.this.getResources().getString(R.string.Weiterleiten));
                    new MaterialDialog.Builder(CompletedJobActivity.this)
                            .title(R.string.Info)
                            .items(pdfUsage)
                            .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice()
                            {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text)
                                {
                                    // Choice 0 opens the PDF in a viewer and choice 1 sends it as
                                    // an attachment; both go through a chooser and grant read
                                    // access to the URI.
                                    if (which == 0)
                                    {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setDataAndType(pdfURI, "application/pdf");
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        CompletedJobActivity.this.startActivity(Intent.createChooser(intent, CompletedJobActivity.this.getResources().getString(R.string.PDF)));
                                    }
                                    if (which == 1)
                                    {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.putExtra(Intent.EXTRA_STREAM, pdfURI);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        intent.setType("application/pdf");
                                        CompletedJobActivity.this.startActivity(Intent.createChooser(intent, CompletedJobActivity.this.getResources().getString(R.string.PDF)));
                                    }
                                    return false;
                                }
                            })
                            .positiveText(R.string.OK)
                            .show();
                }
            }
        });

        progressDialog.start();
    }
    // </editor-fold>
}
