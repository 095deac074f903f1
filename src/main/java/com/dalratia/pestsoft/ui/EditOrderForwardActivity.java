/*
 * Lets the user hand a planned mobile job to another employee, optionally with a proposed date, by
 * posting a job-state change to the backend. The launching intent supplies a job id and a
 * worker-line id; init loads both records, fills the header and the employee list, and seeds one
 * shared calendar with the current time. The date and time pickers write into that calendar, and
 * updateDate recomputes the fixed-day, month and week strings that the radio buttons show and that
 * sendHttpRequest later sends. The OK button builds and posts the request under a non-cancelable
 * progress dialog; on a "1" reply onHttpSuccess updates the local worker record and closes the
 * screen once the user confirms.
 */
package com.dalratia.pestsoft.ui;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TimePicker;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.Employee;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.PlanMobileWorker;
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
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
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

@EActivity(R.layout.activity_edit_order_forward)
public class EditOrderForwardActivity extends ThemeAndLanguageChangeActivity {

    /**
     * Database id of the job being forwarded; it stays 0 if the intent has no such extra.
     */
    @Extra
    int mPlanMobileJobId;

    /**
     * Id of the worker line; besides the lookup it is sent unchanged as lineId in the request.
     */
    @Extra
    int mPlanMobileWorkerId;

    @ViewById(R.id.phl_header_layout)
    PlanMobileJobHeaderLayout mJobHeaderLayout;

    @ViewById(R.id.til_forward_note)
    TextInputLayout mForwardNoteTextInputLayout;

    @ViewById(R.id.forward_input_layout_date)
    TextInputLayout mDateTextInputLayout;

    @ViewById(R.id.et_forward_input)
    EditText mDateEditText;

    @ViewById(R.id.et_time_input)
    EditText mTimeEditText;

    @ViewById(R.id.rb_forward_fixed)
    RadioButton mFixedRadioButton;

    @ViewById(R.id.rb_forward_month)
    RadioButton mMonthRadioButton;

    @ViewById(R.id.rb_forward_week)
    RadioButton mWeekRadioButton;

    @ViewById(R.id.rg_forward)
    RadioGroup mDateRadioGroup;

    @ViewById(R.id.sw_forward_date)
    Switch mDateSwitch;

    @ViewById(R.id.ll_forward_date)
    LinearLayout mDateView;

    @ViewById(R.id.sp_forward_employee)
    MaterialSpinner mEmployeeSpinner;

    @ViewById(R.id.sv_forward)
    ScrollView mScrollView;

    Tracker mTracker;

    private OkHttpClient mClient;
    /**
     * Single calendar shared by both pickers and updateDate, holding the proposed date and time;
     * clearing the time resets only its hour and minute.
     */
    private Calendar mDateTimePickCalendar;
    /**
     * These three strings are recomputed by updateDate on every date change, and only the one
     * matching the checked radio button is sent.
     */
    private String mFixedDate;
    private String mMonthDate;
    private String mWeekDate;
    private PlanMobileJob mPlanMobileJob;
    private PlanMobileWorker mPlanMobileWorker;
    /**
     * Set only by the spinner's selection listener; sendHttpRequest refuses to send while it is
     * null.
     */
    private Employee mSelectedEmployee;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared HTTP client is obtained before the views are bound, so it is ready for any
        // later click.
        mClient = HttpUtils.getInstance();
    }

    @AfterViews
    void init() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.AuftragWeiterleiten));
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mPlanMobileWorker = PlanMobileWorker.findById(mPlanMobileWorkerId);

        Application application = (Application) getApplication();
        mTracker = application.getDefaultTracker();

        // The calendar is seeded with now and rendered at once, so the date field and all three
        // radio labels are filled before a picker is used.
        mDateTimePickCalendar = Calendar.getInstance();
        mDateTimePickCalendar.setTime(new Date());
        updateDate();

        mPlanMobileJob = PlanMobileJob.findById(mPlanMobileJobId);

        // The header is shown only when both records were found.
        if (mPlanMobileJob != null && mPlanMobileWorker != null) {
            int lineNumber = mPlanMobileWorker.planninglineNumber();
            mJobHeaderLayout.displayJob(mPlanMobileJob, mPlanMobileWorker, lineNumber);
        }

        mEmployeeSpinner.setAdapter(new EmployeeSpinnerAdapter(this));
        // This listener is the only place mSelectedEmployee is assigned; the onCreate flag is
        // ignored.
        mEmployeeSpinner.setOnEntrySelectedListener(new MaterialSpinner.OnEntrySelected<Employee>() {
            @Override
            public void onSelected(boolean onCreate, Employee value) {
                mSelectedEmployee = value;
            }
        });

        // The note is pre-filled with the job instruction after UiUtils.replaceLineBreak, or left
        // empty when the job record is missing.
        mForwardNoteTextInputLayout.getEditText().setText(mPlanMobileJob != null ? UiUtils.replaceLineBreak(mPlanMobileJob.jobInstruction()) : "");
        // The length filter reuses the layout's counter limit, so typed text cannot exceed the
        // displayed maximum; the UiUtils filter comes first in the chain.
        mForwardNoteTextInputLayout.getEditText().setFilters(new InputFilter[]{UiUtils.getInputFilter(this, mForwardNoteTextInputLayout),
                new InputFilter.LengthFilter(mForwardNoteTextInputLayout.getCounterMaxLength())});
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @CheckedChange(R.id.sw_forward_date)
    void onSwitchChanged() {
        // Turning the switch off only hides the date section; sendHttpRequest then blanks every
        // date and time field, so hidden values are not sent.
        if (mDateSwitch.isChecked()) {
            mDateView.setVisibility(View.VISIBLE);
        } else if (!mDateSwitch.isChecked()) {
            mDateView.setVisibility(View.GONE);
        }
    }

    @Click(R.id.btn_forward_ok)
    void onOkClick() {
        // Exceptions raised while building the request, before the progress dialog appears, are
        // only printed and leave the screen unchanged.
        try {
            sendHttpRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Click(R.id.btn_forward_cancel)
    void onCancelClick() {
        finish();
    }

    @Click(R.id.et_forward_input)
    void onDateClick() {
        // The picker follows the app's configured locale; the previous default is restored afterwards
        final Locale default_locale = Locale.getDefault();
        Locale deviceLocale;
        // From API 24 the configuration holds a locale list and its first entry is used; older
        // versions read the single locale field.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            deviceLocale = getResources().getConfiguration().getLocales().get(0);
        } else {
            deviceLocale = getResources().getConfiguration().locale;
        }
        // An empty locale string leaves the default locale as it is.
        if (!deviceLocale.toString().isEmpty()) {
            Locale.setDefault(deviceLocale);
        }

        DatePickerDialog.OnDateSetListener datePickListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mDateTimePickCalendar.set(Calendar.YEAR, year);
                mDateTimePickCalendar.set(Calendar.MONTH, monthOfYear);
                mDateTimePickCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDate();
                Locale.setDefault(default_locale);
            }
        };
        // Dismissal also restores the default locale, covering cancel and back, where onDateSet
        // never fires.
        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Locale.setDefault(default_locale);
            }
        };

        // The dialog opens on the date held in the shared calendar; Calendar and the picker both
        // count months from zero, so no conversion is needed.
        DatePickerDialog datePickDialog = new DatePickerDialog(this, R.style.DefaultTheme_Date, datePickListener,
                mDateTimePickCalendar.get(Calendar.YEAR), mDateTimePickCalendar.get(Calendar.MONTH),
                mDateTimePickCalendar.get(Calendar.DAY_OF_MONTH));
        datePickDialog.setOnDismissListener(dismissListener);
        datePickDialog.show();
    }

    @Click(R.id.et_time_input)
    void onTimeClick() {
        TimePickerDialog.OnTimeSetListener timePickerListEner = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mDateTimePickCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mDateTimePickCalendar.set(Calendar.MINUTE, minute);
                updateTime();
            }
        };
        // The time picker runs in 24-hour mode and opens on the calendar's current hour and
        // minute.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, R.style.DefaultTheme_Date, timePickerListEner,
                mDateTimePickCalendar.get(Calendar.HOUR_OF_DAY), mDateTimePickCalendar.get(Calendar.MINUTE), true);


        // The neutral button clears the time: hour and minute become 0 and the field is emptied,
        // so an empty planTimeEmployee is sent, while the next opening starts at 00:00.
        timePickerDialog.setButton(TimePickerDialog.BUTTON_NEUTRAL, getResources().getString(R.string.Loeschen), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mDateTimePickCalendar.set(Calendar.HOUR_OF_DAY, 0);
                mDateTimePickCalendar.set(Calendar.MINUTE, 0);
                mTimeEditText.setText("");
            }
        });


        timePickerDialog.show();
    }

    /**
     * Renders the calendar's date into the date field and derives the three plan strings. Example:
     * day 5 of month 3 in year Y gives mFixedDate "Y-03-05" and mMonthDate "Y-03", each also shown
     * in brackets on its radio button.
     */
    private void updateDate() {
        String dateText = DateUtils.format(mDateTimePickCalendar.getTime());
        mDateEditText.setText(dateText);

        mFixedDate = DateUtils.format("yyyy-MM-dd", mDateTimePickCalendar.getTime());
        String fixedText = getResources().getString(R.string.TerminFix);
        mFixedRadioButton.setText(fixedText + " (" + dateText + ")");

        mMonthDate = DateUtils.format("yyyy-MM", mDateTimePickCalendar.getTime());
        String monthText = getResources().getString(R.string.Monat);
        mMonthRadioButton.setText(monthText + " (" + mMonthDate + ")");

        // Week numbering follows the current default locale, as DateUtils.format does for the
        // other fields.
        Calendar weekCalendar = Calendar.getInstance();
        weekCalendar.setTime(mDateTimePickCalendar.getTime());
        // The year part comes from DateUtils.weekYear, not Calendar.YEAR; Locale.US keeps the
        // digits ASCII, and zero padding turns week 7 into "-07" after the four-digit year.
        mWeekDate = String.format(Locale.US, "%04d-%02d", DateUtils.weekYear(weekCalendar), weekCalendar.get(Calendar.WEEK_OF_YEAR));
        String weekText = getResources().getString(R.string.Woche);
        mWeekRadioButton.setText(weekText + " (" + mWeekDate + ")");
    }

    private void updateTime() {
        // Only hour and minute are shown; the date part of the calendar is left alone.
        mTimeEditText.setText(DateUtils.format("HH:mm", mDateTimePickCalendar.getTime()));
    }

    /**
     * The OkHttp callback runs on a worker thread, so this method is marked to run on the UI
     * thread.
     */
    @UiThread
    void onHttpSuccess() {
        if (mPlanMobileWorker != null) {
            // The local record mirrors the server change: the new employee and state 14, the same
            // value sent as stateId.
            mPlanMobileWorker.setEmployee(mSelectedEmployee.id());
            mPlanMobileWorker.setState(14);
        }

        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this, R.style.DefaultTheme_DialogAlert);
        android.support.v7.app.AlertDialog alertDialog = dialog.create();
        alertDialog.setTitle(getResources().getString(R.string.Info));
        alertDialog.setMessage(getResources().getString(R.string.AuftragBearbeitenOk));
        // The screen closes only after OK, so the user sees the confirmation first.
        alertDialog.setButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
        alertDialog.show();
    }

    private void sendHttpRequest() throws Exception {

        // With no employee chosen, the spinner shows an error and nothing is sent or shown.
        if (mSelectedEmployee == null) {
            mEmployeeSpinner.setError(getResources().getString(R.string.KeinMitarbeiterW));
            return;
        }

        String host = PrefUtils.getHostUrl() + HttpUtils.SET_MOBILEJOBSTATE;

        String deviceId = GeneralUtils.getDeviceId(this);
        String password = CryptoUtils.encrypt(PrefUtils.getTransferPassword());
        String mobileEmployeeId = String.valueOf(PrefUtils.getCurrentUserId());
        String mobileJobId = "";
        String plannedOrderId = "";
        // Without a job record both ids are sent as empty strings.
        if (mPlanMobileJob != null) {
            mobileJobId = mPlanMobileJob.objectId().toString();
            plannedOrderId = mPlanMobileJob.plannedOrderId().toString();
        }
        String stateId = String.valueOf(14);

        String noteText = mForwardNoteTextInputLayout.getEditText().getText().toString();
        String newMobileEmployeeId = mSelectedEmployee.id().toString();
        // The executor plan date is the device's current time, not the picked date.
        String planDateExecutor = DateUtils.now("yyyy-MM-dd HH:mm:ss");

        String planMonthExecutor = "";
        String planWeekExecutor = "";
        String planDateEmployee = "";
        String planTimeEmployee = mTimeEditText.getText().toString();
        String timeZone = DateUtils.TIMEZONE;
        String lineId = String.valueOf(mPlanMobileWorkerId);

        // At most one of the three plan fields gets a value, matching the checked radio button;
        // with none checked all stay empty, while the time is taken independently.
        if (mFixedRadioButton.isChecked()) {
            planDateEmployee = mFixedDate;
        } else if (mMonthRadioButton.isChecked()) {
            planMonthExecutor = mMonthDate;
        } else if (mWeekRadioButton.isChecked()) {
            planWeekExecutor = mWeekDate;
        }

        // With the date switch off, all plan fields including the time are cleared, whatever the
        // radio buttons show.
        if (!mDateSwitch.isChecked()) {
            planDateEmployee = "";
            planWeekExecutor = "";
            planMonthExecutor = "";
            planTimeEmployee = "";
        }

        RequestBody body = HttpUtils.getSetMobileJobStateBody(deviceId, password, mobileEmployeeId, mobileJobId, plannedOrderId,
                stateId, noteText, newMobileEmployeeId, planDateExecutor, planMonthExecutor, planWeekExecutor, planDateEmployee,
                planTimeEmployee, timeZone, lineId);

        Request request = new Request.Builder()
                .url(host)
                .post(body)
                .build();

        // Non-cancelable so the user cannot start a second request; it is dismissed in both
        // callbacks.
        final ProgressDialog progress = new ProgressDialog(this, R.style.DefaultTheme_DialogAlert);
        progress.setCancelable(false);
        progress.show();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                UiUtils.showErrorSnackbar(mJobHeaderLayout, getResources().getString(R.string.KeinNetz));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                progress.dismiss();
                // A non-2xx reply is reported and tracked; the 200 checks below cannot then match,
                // so no second message appears.
                if (!response.isSuccessful()) {
                    UiUtils.showErrorSnackbar(mJobHeaderLayout, getResources().getString(R.string.FehlerMeldungAllgemein));
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(PrefUtils.getFTPHost())
                            .setAction("Edit Order Forward Unknown Error")
                            .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                            .build());
                }
                int statusCode = response.code();
                // The body is read fully as a string; a 2xx code other than 200 shows nothing.
                String result = response.body().string();

                if (statusCode == 200 && result.isEmpty()) {
                    UiUtils.showErrorSnackbar(mJobHeaderLayout, getResources().getString(R.string.FehlerMeldungAllgemein));
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(PrefUtils.getFTPHost())
                            .setAction("Edit Order Forward Unknown Error 1")
                            .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                            .build());
                } else if (statusCode == 200 && !result.isEmpty()) {
                    // Only the exact reply "1" counts as success and leads to onHttpSuccess.
                    if (result.equals("1")) {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(PrefUtils.getFTPHost())
                                .setAction("Edit Order Forward Success")
                                .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                                .build());
                        onHttpSuccess();
                    } else {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(PrefUtils.getFTPHost())
                                .setAction("Edit Order Forward Backend Error")
                                .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                                .build());
                        // A reply starting with "0;" has its text extracted by
                        // GeneralUtils.parseBackendError and appended after a colon; any other
                        // reply shows the generic error alone.
                        String subString = result.startsWith("0;") ? ": " + GeneralUtils.parseBackendError(result) : "";
                        UiUtils.showErrorSnackbar(mJobHeaderLayout, getResources().getString(R.string.AuftragBearbeitenFehler) + subString);
                    }
                }
                // The body is closed on every path that reaches this line.
                response.body().close();
            }
        });
    }

    /**
     * Supplies the employees the job can be forwarded to, loaded once when the adapter is built.
     */
    public class EmployeeSpinnerAdapter extends ArrayAdapter<Employee> {

        EmployeeSpinnerAdapter(Context context) {
            super(context, R.layout.spinner_sort);
            refresh();
        }

        public void refresh() {
            clear();
            // The list comes from Employee.getEmployeesWithoutEmployee with the current user's
            // subcontractorId and id; without a current user record it stays empty, so no employee
            // can be picked and OK only shows the spinner error.
            Employee currentUser = Employee.findById(PrefUtils.getCurrentUserId());
            if (currentUser != null) {
                addAll(Employee.getEmployeesWithoutEmployee(currentUser.subcontractorId()
                        , currentUser.id().intValue()));
            }
            notifyDataSetChanged();
        }
    }


}
