/*
 * Screen that sends a state-8 update for one planned job to the server, with an optional note.
 * init() resolves the job and worker line from the extra ids, fills the header and limits the note
 * field. The OK click builds a form POST and shows a blocking progress dialog while the shared
 * OkHttp client runs the call. Only a 200 reply whose body is exactly "1" leads to onHttpSuccess,
 * which updates the worker line and shows a dialog that closes the screen. Every other reply shows
 * an error snackbar and sends an analytics event.
 */
package com.dalratia.pestsoft.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.MenuItem;
import android.widget.ScrollView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.PlanMobileWorker;
import com.dalratia.pestsoft.utils.CryptoUtils;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.GeneralUtils;
import com.dalratia.pestsoft.utils.HttpUtils;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.dalratia.pestsoft.utils.UiUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_edit_order_delete)
public class EditOrderDeleteActivity extends ThemeAndLanguageChangeActivity {

    /**
     * Filled before init() runs and null until then, so no method that uses these views may run
     * earlier.
     */
    @ViewById(R.id.phl_header_layout)
    PlanMobileJobHeaderLayout mJobHeaderLayout;

    @ViewById(R.id.til_delete_note)
    TextInputLayout mDeleteNoteTextInputLayout;

    @ViewById(R.id.sv_delete)
    ScrollView mScrollView;

    /**
     * Read from the launching intent's extras; an absent extra leaves the value at 0, and the
     * lookups in init() then find whatever record has that id, or none.
     */
    @Extra
    int mMobileJobId;
    @Extra
    int mPlanMobileWorkerId;

    /**
     * Obtained in init() and used from the network callback, so a reply arriving before init()
     * would fail.
     */
    Tracker mTracker;

    /**
     * Null when no job has mMobileJobId; sendHttpRequest then sends empty object and order ids.
     */
    private PlanMobileJob mPlanMobileJob;
    private PlanMobileWorker mPlanMobileWorker;
    /**
     * Set in onCreate; sendHttpRequest relies on it, so a click can only work after onCreate.
     */
    private OkHttpClient mClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mClient = HttpUtils.getInstance();
    }

    @AfterViews
    void init() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_toolbar); // Attaching the layout to the toolbar object
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setTitle(getResources().getString(R.string.AuftragLoeschen));
            actionbar.setHomeButtonEnabled(true);
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

        // Either lookup may return null; the header is filled only when both records exist and
        // stays empty otherwise.
        mPlanMobileWorker = PlanMobileWorker.findById(mPlanMobileWorkerId);
        mTracker = ((Application) getApplication()).getDefaultTracker();
        mPlanMobileJob = PlanMobileJob.findById(mMobileJobId);
        if(mPlanMobileWorker != null && mPlanMobileJob != null) {
            int lineNumber = mPlanMobileWorker.planninglineNumber();
            mJobHeaderLayout.displayJob(mPlanMobileJob, mPlanMobileWorker, lineNumber);
        }

        // setFilters replaces any filters already on the field; the length filter caps input at
        // the counter maximum, so the counter can never show an overflow.
        mDeleteNoteTextInputLayout.getEditText().setFilters(new InputFilter[]{UiUtils.getInputFilter(this, mDeleteNoteTextInputLayout), new InputFilter.LengthFilter(mDeleteNoteTextInputLayout.getCounterMaxLength())});
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id) {
            // The up arrow closes the screen without sending anything.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Click(R.id.btn_delete_ok)
    void onOkClick() {
        // Any failure while building the request is only printed; it is thrown before the progress
        // dialog appears, so nothing blocks the screen and the user gets no message.
        try {
            sendHttpRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Click(R.id.btn_delete_cancel)
    void onCancelClick() {
        finish();
    }

    @UiThread
    void onHttpSuccess() {
        if (mPlanMobileWorker != null) {
            mPlanMobileWorker.setState(8);
            mPlanMobileWorker.setEmployee(0);
        }
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.DefaultTheme_DialogAlert).create();
        dialog.setTitle(getResources().getString(R.string.Info));
        dialog.setMessage(getResources().getString(R.string.AuftragBearbeitenOk));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogFragment, int which) {
                        dialogFragment.dismiss();
                        // Finishing only when the user confirms the dialog keeps the screen open
                        // until the result has been seen.
                        EditOrderDeleteActivity.this.finish();
                    }
                });
        dialog.show();
    }

    public void sendHttpRequest() throws Exception {
        String url = getUrl();
        String uuid = GeneralUtils.getDeviceId(EditOrderDeleteActivity.this);
        String password = CryptoUtils.encrypt(PrefUtils.getTransferPassword());
        String mobileWorkerId = String.valueOf(PrefUtils.getCurrentUserId());
        String objectId = "";
        String plannedOrderId = "";
        if (mPlanMobileJob != null) {
            objectId = mPlanMobileJob.objectId().toString();
            plannedOrderId = mPlanMobileJob.plannedOrderId().toString();
        }
        // The same state value that onHttpSuccess writes locally, so the server and the local
        // record agree.
        String state = String.valueOf(8);
        String editNote = mDeleteNoteTextInputLayout.getEditText().getText().toString();
        String timeStamp = DateUtils.now("yyyy-MM-dd HH:mm:ss");
        String mobileWorkerLineItemId = String.valueOf(mPlanMobileWorkerId);

        // The form fields are positional; the empty strings fill slots this request does not use,
        // and their order must match what getSetMobileJobStateBody expects.
        RequestBody formBody = HttpUtils.getSetMobileJobStateBody(
                uuid, password, mobileWorkerId,
                objectId, plannedOrderId, state,
                editNote, "", timeStamp,
                "", "", "", "", DateUtils.TIMEZONE,
                mobileWorkerLineItemId);

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        final ProgressDialog progress = new ProgressDialog(EditOrderDeleteActivity.this, R.style.DefaultTheme_DialogAlert);
        // Not cancelable, so the screen is blocked until the callback dismisses the dialog.
        progress.setCancelable(false);
        progress.show();

        // enqueue runs the call asynchronously and delivers the callbacks on an OkHttp worker
        // thread, not the UI thread.
        mClient
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        progress.dismiss();
                        // Network or IO failure: the dialog is closed and a snackbar is shown on
                        // the header view; nothing is changed locally.
                        UiUtils.showErrorSnackbar(mJobHeaderLayout, getResources().getString(R.string.KeinNetz));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        progress.dismiss();
                        // A status outside 200–299 reports a generic error but does not return.
                        // For example, with 500 neither branch below matches, so the user sees one
                        // snackbar.
                        if (!response.isSuccessful()) {
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(PrefUtils.getFTPHost())
                                    .setAction("Edit Order Delete Unknown Error")
                                    .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                                    .build());
                            UiUtils.showErrorSnackbar(mJobHeaderLayout, getResources().getString(R.string.FehlerMeldungAllgemein));
                        }
                        int statusCode = response.code();
                        String body = response.body().string();
                        // A 200 reply with an empty body is treated as an unknown error, not as
                        // success.
                        if(statusCode == 200 && body.isEmpty()) {
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(PrefUtils.getFTPHost())
                                    .setAction("Edit Order Delete Unknown Error 1")
                                    .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                                    .build());
                            UiUtils.showErrorSnackbar(mJobHeaderLayout, getResources().getString(R.string.FehlerMeldungAllgemein));
                        } else if(statusCode == 200 && !body.isEmpty()) {
                            // Only the exact body "1" counts as success; a body such as "1\n"
                            // falls into the error branch.
                            if (body.equals("1")) {
                                mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory(PrefUtils.getFTPHost())
                                        .setAction("Edit Order Delete Success")
                                        .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                                        .build());
                                onHttpSuccess();
                            } else {
                                mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory(PrefUtils.getFTPHost())
                                        .setAction("Edit Order Delete Backend Error")
                                        .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                                        .build());
                                String errorMessage = "";

                                // Detail is added only for bodies in the "0;" form. For example,
                                // "0;…" gives the edit-error text followed by ": " and the parsed
                                // message, while "2" gives the edit-error text alone.
                                if (body.startsWith("0;")) {
                                    errorMessage = ": "+ GeneralUtils.parseBackendError(body);
                                }
                                UiUtils.showErrorSnackbar(mJobHeaderLayout, getResources().getString(R.string.AuftragBearbeitenFehler) + errorMessage);
                            }
                            response.body().close();
                        }
                    }
                });
    }

    /**
     * Joins the stored host and the endpoint path with nothing in between, so the host value must
     * already end in whatever separator the path expects.
     */
    private String getUrl() {
        String ftpHost = PrefUtils.getHostUrl();
        StringBuilder urlBuilder = new StringBuilder(ftpHost);
        urlBuilder.append(HttpUtils.SET_MOBILEJOBSTATE);
        return urlBuilder.toString();
    }
}
