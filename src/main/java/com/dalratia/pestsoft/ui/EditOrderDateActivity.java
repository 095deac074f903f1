/*
 * Lets the user move a planned job to a new date and time. It reads the job and worker ids passed
 * as extras, shows the job header, and keeps one Calendar that both pickers edit. After each
 * change the date field and the fixed, month and week radio labels are refreshed from that
 * Calendar. The OK button hands off to sendHttpRequest, and any exception it throws is logged
 * instead of closing the screen.
 */
package com.dalratia.pestsoft.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.PlanMobileWorker;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.HttpUtils;
import com.dalratia.pestsoft.utils.UiUtils;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.OkHttpClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_edit_order_date)
public class EditOrderDateActivity extends ThemeAndLanguageChangeActivity {

    /**
     * Ids from the launching intent; init looks the job and the worker up with them.
     */
    @Extra
    int mMobileJobId;
    @Extra
    int mPlanMobileWorkerId;

    @ViewById(R.id.phl_header_layout)
    PlanMobileJobHeaderLayout mJobHeaderLayout;
    @ViewById(R.id.sv_date)
    ScrollView mScrollView;
    @ViewById(R.id.til_note)
    TextInputLayout mNoteTextInputLayout;
    @ViewById(R.id.rg_date)
    RadioGroup mDateRadioGroup;
    @ViewById(R.id.rb_date_fixed)
    RadioButton mFixedRadioButton;
    @ViewById(R.id.rb_date_month)
    RadioButton mMonthRadioButton;
    @ViewById(R.id.rb_date_week)
    RadioButton mWeekRadioButton;
    @ViewById(R.id.date_input_layout_date)
    TextInputLayout mDateTextInputLayout;
    @ViewById(R.id.et_date_input)
    EditText mDateEditText;
    @ViewById(R.id.et_time_input)
    EditText mTimeEditText;

    /**
     * Date strings rebuilt by updateDate on every date change, so they always match
     * mDateTimePickCalendar at day precision.
     */
    private PlanMobileJob mCurrentJob;
    private OkHttpClient mClient;
    private String mFixedDate;
    private String mMonthDate;
    private String mWeekDate;
    private PlanMobileWorker mPlanMobileWorker;
    /**
     * Single source of the chosen moment; the date picker sets only year, month and day, and the
     * time picker sets only hour and minute.
     */
    private Calendar mDateTimePickCalendar;

    Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the shared client from HttpUtils once per creation.
        mClient = HttpUtils.getInstance();
    }

    /**
     * Runs after the annotated views are bound, so the radio buttons and edit texts used below are
     * non-null here.
     */
    @AfterViews
    void init() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.AuftragVerschieben));
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Application application = (Application) getApplication();
        mTracker = application.getDefaultTracker();

        // The week option is hidden, yet updateDate still updates its label and mWeekDate.
        mWeekRadioButton.setVisibility(View.GONE);

        // Starts at the current moment, and updateDate fills the date field and labels before any
        // picker opens.
        mDateTimePickCalendar = Calendar.getInstance();
        mDateTimePickCalendar.setTime(new Date());

        updateDate();


        mCurrentJob = PlanMobileJob.findById(mMobileJobId);
        mPlanMobileWorker = PlanMobileWorker.findById(mPlanMobileWorkerId);
        // The header is filled only when both records exist. If either lookup fails it keeps its
        // layout default and no error is shown.
        if (mPlanMobileWorker != null && mCurrentJob != null) {
            final int planninglineNumber = mPlanMobileWorker.planninglineNumber();
            mJobHeaderLayout.displayJob(mCurrentJob, mPlanMobileWorker, planninglineNumber);
        }

        // Combines the UiUtils filter with a length cap equal to the layout's counter maximum, so
        // typed or pasted text can't exceed the counter.
        mNoteTextInputLayout.getEditText().setFilters(new InputFilter[]{
                UiUtils.getInputFilter(this, mNoteTextInputLayout),
                new InputFilter.LengthFilter(mNoteTextInputLayout.getCounterMaxLength())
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


    @Click(R.id.btn_dialog_ok)
    void onOkClick() {
        // Any exception from the request is only printed; the activity stays open and the user
        // sees no message.
        try {
            sendHttpRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Click(R.id.btn_dialog_cancel)
    void onCancelClick() {
        finish();
    }

    @Click(R.id.et_date_input)
    void onDateClick() {
        final Locale defaultLocale = Locale.getDefault();
        Locale locale;
        // From Android N the configuration holds a locale list and its first entry is used; older
        // versions expose a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            //noinspection deprecation
            locale = getResources().getConfiguration().locale;
        }
        // Temporarily makes the app's locale the default so the dialog shows month and day names
        // in it; a locale whose string form is empty leaves the default unchanged.
        if (!locale.toString().isEmpty())
            Locale.setDefault(locale);

        DatePickerDialog.OnDateSetListener setDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                mDateTimePickCalendar.set(Calendar.YEAR, year);
                mDateTimePickCalendar.set(Calendar.MONTH, month);
                mDateTimePickCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDate();
                // Restores the default locale here and again in the dismiss listener, so it is
                // reset whether or not a date was picked.
                Locale.setDefault(defaultLocale);
            }
        };
        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Locale.setDefault(defaultLocale);
            }
        };
        final DatePickerDialog datePickerDialog = new DatePickerDialog(EditOrderDateActivity.this, R.style.DefaultTheme_Date, setDateListener,
                mDateTimePickCalendar.get(Calendar.YEAR), mDateTimePickCalendar.get(Calendar.MONTH),
                mDateTimePickCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setOnDismissListener(dismissListener);

        datePickerDialog.show();
    }

    @Click(R.id.et_time_input)
    void onTimeClick() {
        TimePickerDialog.OnTimeSetListener setTimeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // doesn't need locale, since we're using 24 hour format
                mDateTimePickCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mDateTimePickCalendar.set(Calendar.MINUTE, minute);
                updateTime();
            }
        };
        // The last argument selects 24-hour mode, and the dialog opens at the Calendar's current
        // hour and minute.
        final TimePickerDialog timePickerDialog = new TimePickerDialog(EditOrderDateActivity.this, R.style.DefaultTheme_Date, setTimeListener, mDateTimePickCalendar.get(Calendar.HOUR_OF_DAY),
                mDateTimePickCalendar.get(Calendar.MINUTE), true);
        // The neutral button resets hour and minute to zero and clears the field, leaving the
        // chosen date unchanged at midnight.
        timePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.Loeschen), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDateTimePickCalendar.set(Calendar.HOUR_OF_DAY, 0);
                mDateTimePickCalendar.set(Calendar.MINUTE, 0);
                mTimeEditText.setText("");
            }
        });
        timePickerDialog.show();
    }

    @UiThread
    void onHttpSuccess() {
    }

    public void sendHttpRequest() throws Exception {
    }

    /**
     * The edit text uses DateUtils' default format, while the three stored strings use the
     * explicit patterns yyyy-MM-dd, yyyy-MM and yyyy-ww. Each radio label is its resource text
     * with the value in parentheses.
     */
    private void updateDate() {
        String dateFormat;
        dateFormat = DateUtils.format(mDateTimePickCalendar.getTime());

        mDateEditText.setText(dateFormat);

        mFixedDate = DateUtils.format("yyyy-MM-dd", mDateTimePickCalendar.getTime());
        String dateFixText = getResources().getString(R.string.TerminFix);
        mFixedRadioButton.setText(dateFixText + " (" + dateFormat + ")");

        mMonthDate = DateUtils.format("yyyy-MM", mDateTimePickCalendar.getTime());
        String monthFixText = getResources().getString(R.string.Monat);
        mMonthRadioButton.setText(monthFixText + " (" + mMonthDate + ")");


        mWeekDate = DateUtils.format("yyyy-ww", mDateTimePickCalendar.getTime());
        String weekFixText = getResources().getString(R.string.Woche);
        mWeekRadioButton.setText(weekFixText + " (" + mWeekDate + ")");
    }

    /**
     * Formats only hour and minute with the 24-hour pattern HH:mm, matching the picker's 24-hour
     * mode.
     */
    private void updateTime() {
        String timeFormat;
        timeFormat = DateUtils.format("HH:mm", mDateTimePickCalendar.getTime());
        mTimeEditText.setText(timeFormat);
    }
}
