/*
 * Drives the login screen: an employee is picked from a spinner, their PIN is checked, and the
 * user id is stored so the job list can open for that employee. Three background HTTP calls run
 * alongside. A polling call checks for new core data and shows a menu badge. A one-time call
 * compares the device clock with the server. A device-activity call stores the device status, and
 * its handler either blocks a deactivated or stolen device or reloads the employees and opens the
 * job list. Preferences hold the shared state: current and last user, login barrier time,
 * subcontractor id and last core update date.
 */
package com.dalratia.pestsoft.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.VersionListener;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.Database;
import com.dalratia.pestsoft.db.Employee;
import com.dalratia.pestsoft.db.ResourceOperationTime;
import com.dalratia.pestsoft.ftp.DatabaseImporter;
import com.dalratia.pestsoft.ftp.FTPConnectionChecker;
import com.dalratia.pestsoft.ftp.ResultListener;
import com.dalratia.pestsoft.ftp.Task;
import com.dalratia.pestsoft.timetracking.Timetracker;
import com.dalratia.pestsoft.ui.joblist.JobListActivity_;
import com.dalratia.pestsoft.ui.spinner.MaterialSpinner;
import com.dalratia.pestsoft.utils.CryptoUtils;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.GeneralUtils;
import com.dalratia.pestsoft.utils.HttpUtils;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.dalratia.pestsoft.utils.UiUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Login screen whose views, extras, clicks and UI-thread methods are wired by AndroidAnnotations;
 * it also receives the Play Store version check result through VersionListener.
 */
@SuppressWarnings("checkstyle:typename")
@EActivity(R.layout.activity_login)
public class LoginActivity extends ThemeAndLanguageChangeActivity implements VersionListener {

    /**
     * Set when the activity is started from the registration activity.
     */
    @Extra
    boolean mComingFromRegistration = false;

    @ViewById(R.id.ti_login_pin)
    TextInputEditText mPinEditText;
    @ViewById(R.id.tl_login_pin)
    TextInputLayout mPinTextLayout;
    @ViewById(R.id.btn_login_login)
    Button mLoginButton;
    @ViewById(R.id.btn_login_update)
    Button mUpdateButton;
    @ViewById(R.id.loginMainView)
    LinearLayout mMainView;
    @ViewById(R.id.sp_login_username)
    MaterialSpinner mUserSpinner;
    /**
     * Created in initEmployeeSpinner and refilled after a successful core data import, so it
     * always reflects the employees of the stored subcontractor id.
     */
    private EmployeeSpinnerAdapter mEmployeeAdapter;
    /**
     * Stays null until the spinner reports a selection; the HTTP requests then send "0" as the
     * employee id, and onLogin asks the user to pick one.
     */
    Employee mSelectedEmployee;

    /**
     * Login attempts counter.
     * Three attempts are allowed until login barrier prohibits further login
     * attempts.
     */
    private int mLoginAttempts;

    /**
     * Read only when the options menu is built, so changes take effect through showBadge, which
     * invalidates the menu.
     */
    private boolean mShowBadge = false;
    private OkHttpClient mClient;
    /**
     * Holds the latest polling runnable so onPause can remove exactly the instance that onResume
     * posted.
     */
    Runnable mHttpCallRunnable;
    Handler mHttpCallHandler = new Handler();
    Tracker mTracker;

    /**
     * Called by GooglePlayStoreAppVersionLoader; the dialog only offers the update, and Cancel
     * just closes it.
     */
    @Override
    public void onNewVersionAvailable() {
        new MaterialDialog.Builder(LoginActivity.this)
            .title(getString(R.string.UpdateErforderlich))
            .content(getString(R.string.UpdateErforderlichText))
            .positiveText(getString(R.string.Update))
            .negativeText(getString(R.string.Abbrechen))
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // The market scheme opens this package's Play Store page; the dialog is
                    // cancelled afterwards so it does not stay behind when the user returns.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    dialog.cancel();
                }
            })
            .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new GooglePlayStoreAppVersionLoader(LoginActivity.this, LoginActivity.this).execute();
        mTracker = ((Application) getApplication()).getDefaultTracker();
        mClient = HttpUtils.getInstance();
        // Marks that no user is logged in; handleLogMobileActivityRequest opens the job list only
        // once login has stored a real id here.
        PrefUtils.setCurrentUserId(-1);
        // Every time we enter the login activity, ensure that the FTP connection is possible.
        FTPConnectionChecker.checkFTPConnection(this).start();
    }

    @Override
    public void onResume() {
        // Make HttpCall every 15 seconds to check for new core-data
        mHttpCallHandler.post(mHttpCallRunnable = new Runnable() {
            public void run() {
                // Exceptions are swallowed so the reschedule below still runs and one failed poll
                // does not stop later ones.
                try { sendHasCruDataRequest(); } catch (Exception e) { e.printStackTrace(); }
                // The runnable reposts itself, giving one poll right away and then one every 15000
                // ms until onPause removes it.
                mHttpCallHandler.postDelayed(mHttpCallRunnable, 15000);
            }
        });

        // The activity report is also sent on every resume, so the stored device status is
        // refreshed even before anyone logs in.
        super.onResume();

        // Tell the server we start using mobile app now
        try { sendLogMobileActivityRequest(); } catch (Exception e) { }
    }

    /**
     * Without this removal the self-reposting runnable would keep polling while the screen is not
     * visible.
     */
    @Override
    protected void onPause() {
        // Stop making Http calls for new core data
        mHttpCallHandler.removeCallbacks(mHttpCallRunnable);
        super.onPause();
    }

    /**
     * Runs after the views are injected, so the toolbar, spinner and PIN field exist here.
     */
    @AfterViews
    void init() {
        // Toolbar whidget
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setIcon(R.drawable.logo_pestsoft);
        }

        if (mComingFromRegistration) {
            // Track the successful registration
            showRegistrationSuccessful();
        }

        // Failed attempts count per activity instance; the persisted barrier date is what survives
        // a restart.
        mLoginAttempts = 0;
        // Fire-and-forget: a clock difference above the threshold only shows a warning dialog
        // later, and any error is ignored.
        try { sendGetTimeDifferenceRequest(); } catch (Exception e) { }

        initEmployeeSpinner();
    }

    /**
     * Called from init and again whenever the device status handler runs, rebuilding the adapter
     * from the current subcontractor id.
     */
    private void initEmployeeSpinner() {
        // Spinner
        mEmployeeAdapter = new EmployeeSpinnerAdapter(LoginActivity.this);
        mEmployeeAdapter.setDropDownViewResource(R.layout.employee_pop_up_list_item);
        mUserSpinner.setAdapter(mEmployeeAdapter);
        mUserSpinner.setOnEntrySelectedListener(new MaterialSpinner.OnEntrySelected<Employee>() {
            @Override
            public void onSelected(boolean isNewlySelectedItem, Employee entry) {
                // A new selection clears both errors and the typed PIN, so a PIN entered for one
                // employee is never checked against another.
                mSelectedEmployee = entry;
                mUserSpinner.setError(null);
                //Reset error
                mPinTextLayout.setError("");
                mPinEditText.setText("");
            }
        });

        // With no employees loaded, the spinner, PIN field and login button stay disabled until a
        // core data update fills the list.
        toggleActiveFields();

        // Select user, who was last logged in
        int userId = PrefUtils.getLastLoggedInUserId();
        // Pre-selects the last employee who logged in; if that employee is no longer in the list,
        // the position is -1 and nothing is selected.
        if (userId != -1) {
            int position = mEmployeeAdapter.getEmployeePosition(userId);
            if (position != -1) {
                mUserSpinner.setSelection(position);
            }
        }
        // Keeps room for the error line reserved so setting an error later does not shift the
        // layout.
        mPinTextLayout.setErrorEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login_actions, menu);
        // The alert item shows when sendHasCruDataRequest reported new core data, and is hidden
        // again after a successful import.
        menu.findItem(R.id.alert).setVisible(mShowBadge);
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressWarnings("checkstyle:returncount")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true so the framework does not process it further; unknown ids
        // go to the superclass.
        switch (item.getItemId()) {
            case R.id.action_impressum:
                ImpressumActivity_.intent(this).start();
                return true;
            case R.id.action_reinitialize:
                FTPConnectionChecker.checkFTPConnection(this, true).start();
                return true;
            case R.id.action_reregister:
                RegisterActivity_.intent(this).mReRegister(true).start();
                return true;
            case R.id.action_settings:
                SettingsActivity_
                    .intent(this)
                    .mFrom(LoginActivity.class.getName())
                    .start();
                // Closes the login screen so that going back from settings does not return to it;
                // SettingsActivity gets this class name through mFrom.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @UiThread
    void showRegistrationSuccessful() {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(PrefUtils.getFTPHost())
                .setAction("Registration Success")
                .setLabel("No User Logged In Yet")
                .build());
    }

    /**
     * Any edit clears a shown "wrong PIN" error.
     */
    @TextChange(R.id.ti_login_pin)
    void onPINChanged() {
        mPinTextLayout.setError("");
    }

    @SuppressWarnings("checkstyle:emptyblock")
    @EditorAction(R.id.ti_login_pin)
    void onEditorAction(int actionId) {
        // Only IME_ACTION_DONE triggers a login; other editor actions are ignored.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Login when enter is hit on the soft keyboard (or enter on a physical keyboard)
            onLogin();
        }
    }

    /**
     * Toggles login button on or off.
     */
    @UiThread
    void toggleActiveFields() {
        // The adapter is read from the spinner, so this must run after initEmployeeSpinner has set
        // it.
        boolean employeeEmpty = mUserSpinner.getAdapter().isEmpty();
        mUserSpinner.setEnabled(!employeeEmpty);
        mPinTextLayout.setEnabled(!employeeEmpty);
        mLoginButton.setEnabled(!employeeEmpty);
    }

    /**
     * Order matters: the persisted barrier is checked first, so while it is active, not even a
     * correct PIN logs in.
     */
    @SuppressWarnings("checkstyle:emptyblock")
    @Click(R.id.btn_login_login)
    void onLogin() {
        Date now = new Date();
        long loginBarrierDate = PrefUtils.getLoginBarrierDate();
        // Zero means no barrier; a stored time in the past is simply ignored, so the barrier
        // lapses on its own.
        if (loginBarrierDate != 0 && loginBarrierDate > now.getTime()) {
            showLoginBarrier(loginBarrierDate);
            return;
        }

        String pin = mPinEditText.getText().toString();

        if (mSelectedEmployee == null) {
            mUserSpinner.setError(getString(R.string.BenutzerWaehlen));
        } else if (mSelectedEmployee.login_pin().isEmpty() || !pin.equals(mSelectedEmployee.login_pin())) {
            // An employee with an empty stored PIN can never log in, because that case counts as a
            // failed attempt too.
            mLoginAttempts++;
            if (mLoginAttempts >= 3) {
                // On the third wrong PIN, for example, the barrier is set to now plus 10 minutes
                // and saved, so restarting the activity does not bypass it.
                Date loginBarrier = DateUtils.addMinutes(new Date(), 10);
                PrefUtils.setLoginBarrierDate(loginBarrier.getTime());
                showLoginBarrier(loginBarrier.getTime());
            }
            mPinTextLayout.setError(getString(R.string.PinFalsch));
        } else {
            ResourceOperationTime currentTimetracking = Timetracker.getInstance().getCurrentActivity();
            // Time tracking still running for a different employee triggers a confirmation before
            // switching users; tracking by the same employee goes straight to login.
            if (currentTimetracking != null && currentTimetracking.actionEmployee() != mSelectedEmployee.id()) {
                Employee previousEmployee = Employee.findById(currentTimetracking.actionEmployee());
                // A missing employee record leaves the name empty instead of failing while the
                // message is built.
                String employeeNameString = previousEmployee != null ? previousEmployee.firstnameLastname() : "";

                new MaterialDialog.Builder(this)
                    .title(R.string.Info)
                    .content(getString(R.string.TimeTracking_SwitchUser, employeeNameString))
                    .positiveText(R.string.Ja)
                    .negativeText(R.string.Nein)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Ends the previous employee's day before uploading, so the upload
                            // includes the closed entry.
                            Timetracker.getInstance().endDay();
                            // The upload runs without waiting; its success callback does nothing,
                            // and login continues right away.
                            JobUploadHelper.uploadTime(LoginActivity.this, new JobUploadHelper.SuccessListener() {
                                @Override
                                public void onSuccess() {
                                }
                            });

                            // Choosing No only closes the dialog, leaving no user logged in.
                            login();
                        }
                    })
                    .show();
            } else {
                // No foreign time tracking is active, so login needs no confirmation.
                login();
            }
        }
    }

    /**
     * Does not open the job list itself: the activity report sent here comes back to
     * handleLogMobileActivityRequest, which opens the job list once the current user id is set.
     */
    @SuppressWarnings("checkstyle:emptyblock")
    private void login() {
        // The request is asynchronous and its handler runs on the UI thread, so the user ids set
        // below are already stored when the response is handled.
        try { sendLogMobileActivityRequest(); } catch (Exception e) { e.printStackTrace(); }
        mLoginAttempts = 0;
        // A successful login clears both the attempt counter and the persisted barrier.
        PrefUtils.setLoginBarrierDate(0L);
        PrefUtils.setLastLoggedInUserId(mSelectedEmployee.id());
        // A value other than -1 tells handleLogMobileActivityRequest to open the job list.
        PrefUtils.setCurrentUserId(mSelectedEmployee.id());
    }

    /**
     * Closes the active time tracking of someone other than the current user and uploads that
     * employee's time, ignoring the upload result.
     */
    private void handleForeignTimetracking() {
        ResourceOperationTime currentTimeTracking = Timetracker.getInstance().getCurrentActivity();

        if (currentTimeTracking != null) {
            int userIdWithActiveTimetracking = currentTimeTracking.actionEmployee();
            // Compared against the stored current user id, so this depends on login having set it
            // first.
            if (userIdWithActiveTimetracking != PrefUtils.getCurrentUserId()) {
                Timetracker.getInstance().endDayForAnotherUser();
                JobUploadHelper.uploadTimeForUser(this, userIdWithActiveTimetracking, new JobUploadHelper.SuccessListener() {
                    @Override
                    public void onSuccess() {
                    }
                });
            }
        }
    }

    /**
     * Imports master data through a progress dialog and reports the outcome through a
     * ResultListener.
     */
    @Click(R.id.btn_login_update)
    void onUpdate() {
        // Turns the button off for 3000 ms against repeated taps; it is turned back on by a timer,
        // not by the import finishing.
        mUpdateButton.setEnabled(false);

        // The Timer runs on its own thread, so re-enabling goes through runOnUiThread, with a null
        // check because the view may be gone.
        final Timer buttonTimer = new Timer();
        buttonTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                buttonTimer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mUpdateButton != null) {
                            mUpdateButton.setEnabled(true);
                        }
                    }
                });
            }
        }, 3000);
        // The task is handed to ProgressDialog, which runs it and shows progress; nothing happens
        // until start is called.
        final Task importTask = DatabaseImporter.importMasterData();

        ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this,
                getResources().getString(R.string.UpdateStammdaten), importTask);
        progressDialog.setResultListener(new ResultListener() {
            @Override
            public void onResult(String errorMessage, String cancelMessage) {
                // An error has priority over a cancel message; only when both are null is the
                // import treated as successful.
                if (errorMessage != null) {
                    // Host resolution failures are treated as "no network" and get a snackbar; any
                    // other error is shown with its message.
                    if (errorMessage.contains("Unable to resolve host")) {
                        UiUtils.showErrorSnackbar(mMainView,
                            getResources().getString(R.string.KeinNetz));
                    } else {
                        UiUtils.showInfoDialog(LoginActivity.this,
                            getResources().getString(R.string.ImportFehler),
                            getResources().getString(R.string.FehlerAufgetreten) + " " + errorMessage);
                    }
                } else if (cancelMessage != null) {
                    Toast.makeText(LoginActivity.this, R.string.ImportAbbruch, Toast.LENGTH_LONG).show();
                } else {
                    // After success the employee list is reloaded and the fields re-enabled, since
                    // an empty list could now have entries.
                    mEmployeeAdapter.refresh();
                    toggleActiveFields();
                    showBadge(false);
                    // This GMT timestamp is sent as the last core update in the next polling
                    // request.
                    PrefUtils.setLastCoreUpdateDate(DateUtils.now("yyyy-MM-dd HH:mm:ss.SSS", "GMT"));
                }
            }
        });
        progressDialog.start();

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(PrefUtils.getFTPHost())
                .setAction("Core Update Click")
                .setLabel("No User Logged In Yet")
                .build());
    }

    @UiThread
    void showBadge(boolean showBadge) {
        mShowBadge = showBadge;
        invalidateOptionsMenu();
    }

    /**
     * Also called from an OkHttp callback, so it must run on the UI thread to show a dialog.
     */
    @UiThread
    void showTimeWarning() {
        UiUtils.showInfoDialog(this,
            getResources().getString(R.string.Info),
            getResources().getString(R.string.Zeitdifferenz));
    }

    /**
     * The dialog shows when logins are allowed again; OK closes the whole login screen.
     */
    void showLoginBarrier(long loginBarrierDate) {
        mTracker.send(new HitBuilders.EventBuilder()
            .setCategory(PrefUtils.getFTPHost())
            .setAction("Show \"Unsuccessful Login Attempts\" Dialog")
            .setLabel("No User Logged In Yet")
            .build());

        new MaterialDialog.Builder(this)
            .title(R.string.Info)
            .content(getResources().getString(R.string.LoginVersuche) + new Date(loginBarrierDate).toString())
            .positiveText(R.string.OK)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                    // Finishing after dismiss makes the user leave the screen rather than keep
                    // trying while blocked.
                    finish();
                }
            })
            .show();
    }

    /**
     * Back exits the application instead of returning to a previous screen.
     */
    @Override
    public void onBackPressed() {
        ExitActivity.exitApplication(this);
    }

    /**
     * Adapter for the user spinner, filled from the database with the employees of the stored
     * subcontractor id.
     */
    public class EmployeeSpinnerAdapter extends ArrayAdapter<Employee> {

        EmployeeSpinnerAdapter(Context context) {
            super(context, R.layout.employee_list_item);
            refresh();
        }

        /**
         * Clears before adding so repeated refreshes replace the list instead of appending
         * duplicates.
         */
        public void refresh() {
            clear();

            String subContractor = PrefUtils.getSubContractorId();
            addAll(Employee.getEmployees(subContractor));

            notifyDataSetChanged();
        }

        /**
         * Linear search by id; returns the first match, or -1 when the id is not in the list.
         */
        int getEmployeePosition(int userId) {
            for (int i = 0; i < getCount(); i++) {
                Employee e = getItem(i);
                if (e != null && e.id() == userId) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Acts on the device status stored by sendLogMobileActivityRequest; it runs both after a
     * successful response and after a network failure, which then reuses the last stored status.
     */
    @UiThread
    void handleLogMobileActivityRequest() {
        String userStatus = PrefUtils.getDeviceStatus();
        // Values other than "0" and "-1" are treated as an active device; the two dialogs cannot
        // be cancelled and closing them finishes the activity.
        switch (userStatus) {
            case "0":
                // Display device deactivated dialog
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(PrefUtils.getFTPHost())
                        .setAction("JobList Deactivated Device")
                        .setLabel("No User Logged In Yet")
                        .build());
                new MaterialDialog.Builder(LoginActivity.this)
                        .title(R.string.Info)
                        .content(R.string.GeraetInaktiv)
                        .positiveText(R.string.OK)
                        .onAny(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog,
                                                @NonNull DialogAction which) {
                                finish();
                            }
                        })
                        .cancelable(false)
                        .show();
                break;
            case "-1":
                // Display device stolen dialog
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(PrefUtils.getFTPHost())
                        .setAction("JobList Stolen Device")
                        .setLabel("No User Logged In Yet")
                        .build());
                new MaterialDialog.Builder(LoginActivity.this)
                        .title(R.string.Info)
                        .content(R.string.GeraetGestohlen)
                        .positiveText(R.string.OK)
                        .onAny(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog,
                                                @NonNull DialogAction which) {
                                finish();
                            }
                        })
                        .cancelable(false)
                        .show();
                break;
            default:
                // With fewer than four fields, list.get(3) throws, the exception is swallowed and
                // the id stays "".
                String subContractorId = "";
                try {
                    // The status is split on semicolons and the fourth field becomes the
                    // subcontractor id; for "a;b;c;42" that is "42".
                    String[] str = userStatus.split(";");
                    List<String> list = new ArrayList<String>(Arrays.asList(str));
                    subContractorId = list.get(3);
                } catch (Exception e) { }
                // Stored before initEmployeeSpinner because the adapter reads this preference to
                // choose the employees.
                PrefUtils.setSubContractorId(subContractorId);
                // Setup all employees
                initEmployeeSpinner();
                // Still -1 when this runs after onResume; it holds an id only after login, so only
                // then does the job list open.
                if (PrefUtils.getCurrentUserId() != -1) {
                    // Display job list for current user
                    JobListActivity_.intent(this).start();
                }
                break;
        }
    }

    /*Webservices*/
    /* Start HttpRequests */
    public void sendHasCruDataRequest() throws Exception {
        // Sends the device id, encrypted transfer password, selected employee and last core update
        // date; a body of exactly "1" means new core data and shows the badge.
        final String url = PrefUtils.getHostUrl() + HttpUtils.HAS_CRUDATA;

        // If building the body throws, the exception leaves this method, and the polling runnable
        // catches it.
        RequestBody body = HttpUtils.getHasCruDataBody(GeneralUtils.getDeviceId(this),
                CryptoUtils.encrypt(PrefUtils.getTransferPassword()),
                mSelectedEmployee == null ? "0" : String.valueOf(mSelectedEmployee.id()),
                PrefUtils.getLastCoreUpdateDate(), "1", "1");
        Request request = new Request.Builder().url(url).post(body).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The view may already be gone when the failure arrives, so the snackbar is
                // skipped then.
                if (mMainView != null) {
                    UiUtils.showErrorSnackbar(mMainView,
                            getResources().getString(R.string.KeinNetz));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success response is tracked but still read further; its code is then not
                // 200, so neither branch below applies.
                if (!response.isSuccessful()) {
                    // Track HttpCall errors
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(PrefUtils.getFTPHost())
                            .setAction("HasCruData Unknown Error")
                            .setLabel("No User Logged In Yet")
                            .build());
                }

                final int httpCode = response.code();
                final String string = response.body().string();


                // A 200 with an empty body is tracked as a backend error; any other 200 body
                // except "1" is ignored.
                if (httpCode == HttpURLConnection.HTTP_OK && string.isEmpty()) {
                    // Track Database errors
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(PrefUtils.getFTPHost())
                            .setAction("HasCruData Unknown Error 1")
                            .setLabel("No User Logged In Yet")
                            .build());
                } else if (httpCode == HttpURLConnection.HTTP_OK && !string.isEmpty() && string.equals("1")) {
                    showBadge(true);
                }
                // Closes the body in every path that reads it, releasing the connection.
                response.body().close();
            }
        });
    }

    /**
     * Sends the local time and time zone; the server answers with a signed integer difference, and
     * a warning appears when its absolute value exceeds 60.
     */
    public void sendGetTimeDifferenceRequest() throws Exception {
        final String url = PrefUtils.getHostUrl() + HttpUtils.GET_TIMEDIFF;

        RequestBody body = HttpUtils.getGetTimeDifferenceBody(GeneralUtils.getDeviceId(this),
                CryptoUtils.encrypt(PrefUtils.getTransferPassword()),
                DateUtils.now("yyyy-MM-dd HH:mm:ss"),
                DateUtils.TIMEZONE);
        Request request = new Request.Builder().url(url).post(body).build();
        mClient.newCall(request).enqueue(new Callback() {
            // Network failures are ignored, so no time warning is shown when offline.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()){
                    // Track HttpCall errors
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(PrefUtils.getFTPHost())
                            .setAction("Time Difference Unknown Error")
                            .setLabel("No User Logged In Yet")
                            .build());
                }

                final int httpCode = response.code();
                final String string = response.body().string();

                // A 200 with an empty body is tracked; other non-200 responses fall through
                // without further handling.
                if (httpCode == HttpURLConnection.HTTP_OK && string.isEmpty()) {
                    // Track Database errors
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(PrefUtils.getFTPHost())
                            .setAction("Time Difference Backend Error")
                            .setLabel("No User Logged In Yet")
                            .build());
                } else if (httpCode == HttpURLConnection.HTTP_OK && !string.isEmpty()) {
                    try {
                        int timediff = Integer.parseInt(string);
                        // For example "-75" gives 75, which is above 60 and shows the warning,
                        // while "60" does not.
                        if (Math.abs(timediff) > 60) {
                            showTimeWarning();
                        }
                    } catch (NumberFormatException e) {
                        // Track Database errors
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(PrefUtils.getFTPHost())
                                .setAction("Time Difference Format Error")
                                .setLabel("No User Logged In Yet")
                                .build());
                    }
                }
                response.body().close();
            }
        });
    }

    /**
     * Reports app and OS details with the selected employee; the answer becomes the stored device
     * status and drives handleLogMobileActivityRequest.
     */
    public void sendLogMobileActivityRequest() throws Exception {
        final String url = PrefUtils.getHostUrl() + HttpUtils.LOG_MOBILEACTIVITY;

        RequestBody body = HttpUtils.getLogMobileActivityBody(GeneralUtils.getDeviceId(this),
                CryptoUtils.encrypt(PrefUtils.getTransferPassword()),
                mSelectedEmployee == null ? "0" : String.valueOf(mSelectedEmployee.id()),
                "1.6.30",
                getResources().getString(R.string.os_name), Build.VERSION.RELEASE,
                String.valueOf(Database.DATABASE_VERSION),
                "", "", "", "");
        Request request = new Request.Builder().url(url).post(body).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (mMainView != null) {
                    UiUtils.showErrorSnackbar(mMainView,
                            getResources().getString(R.string.KeinNetz));
                }
                // Even without network the handler runs with the previously stored status, so
                // login can still open the job list offline.
                handleLogMobileActivityRequest();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // Track HttpCall errors
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(PrefUtils.getFTPHost())
                            .setAction("Login LogMobileActivity Unknown Error")
                            .setLabel("No User Logged In Yet")
                            .build());
                    // Returns early after closing, so a failed HTTP status keeps the old device
                    // status and skips the handler.
                    response.body().close();
                    return;
                }

                final int httpCode = response.code();
                final String string = response.body().string();

                if (httpCode == HttpURLConnection.HTTP_OK && string.isEmpty()) {
                    // Track Database errors
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(PrefUtils.getFTPHost())
                            .setAction("Login LogMobileActivity Backend Error")
                            .setLabel("No User Logged In Yet")
                            .build());
                } else if (httpCode == HttpURLConnection.HTTP_OK && !string.isEmpty()) {
                    // The raw body is saved as is; handleLogMobileActivityRequest interprets it as
                    // "0", "-1" or a semicolon-separated record.
                    PrefUtils.setDeviceStatus(string);
                    handleLogMobileActivityRequest();
                }
                response.body().close();
            }
        });
    }
}
