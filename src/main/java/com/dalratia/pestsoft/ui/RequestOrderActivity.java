/*
 * Screen for requesting a new service order, optionally as a follow-up to an existing job passed
 * in by id. init fills the spinners from local tables, loads the address list in a background task
 * and preselects the current user as technician and responsible employee; choosing an address
 * resets that preselection and the trap kind choice. Pickers write date, start time and duration
 * into text fields and into mStartDate/mEndDate. sendHttpRequest checks the required choices and
 * posts the form to the host with OkHttp. On a reply starting with "1", onHttpSuccess stores a
 * queue job with the returned order number and hands that number back to the caller.
 */
package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.Address;
import com.dalratia.pestsoft.db.Employee;
import com.dalratia.pestsoft.db.ExportActionType;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.QueueJob;
import com.dalratia.pestsoft.db.ServiceType;
import com.dalratia.pestsoft.db.ServiceTypeAdd;
import com.dalratia.pestsoft.db.TrapKind;
import com.dalratia.pestsoft.ui.spinner.MaterialSpinner;
import com.dalratia.pestsoft.utils.CryptoUtils;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.GeneralUtils;
import com.dalratia.pestsoft.utils.HttpUtils;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.dalratia.pestsoft.utils.UiUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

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

@EActivity(R.layout.activity_request_order)
public class RequestOrderActivity extends ThemeAndLanguageChangeActivity {

    /**
     * Zero means a plain request; any other value is looked up in init as the PlanMobileJob this
     * order follows up.
     */
    @Extra
    int mParentOrderId = 0;

    @ViewById(R.id.ll_request_main)
    LinearLayout mMainView;

    @ViewById(R.id.sv_request)
    ScrollView mScrollView;

    @ViewById(R.id.request_input_layout_employee)
    TextInputLayout mEmployeesTextInputLayout;

    @ViewById(R.id.til_request_amount_time)
    TextInputLayout mAmountTimeTextInputLayout;

    @ViewById(R.id.til_request_start_time)
    TextInputLayout mStartTimeTextInputLayout;

    @ViewById(R.id.til_request_start_date)
    TextInputLayout mStartDateTextInputLayout;

    @ViewById(R.id.til_request_note)
    TextInputLayout mDateNoteTextInputLayout;

    /**
     * Holds CustomAddressHelper entries, but only once InitAddressSpinner has finished loading
     * them in the background.
     */
    @ViewById(R.id.sp_request_address)
    MaterialSpinner mAddressSpinner;
    @ViewById(R.id.et_request_input_employees)
    EditText mEmployeesEditText;

    @ViewById(R.id.sp_request_type)
    MaterialSpinner mTypeSpinner;

    @ViewById(R.id.sp_request_type_additional_one)
    MaterialSpinner mTypeAddOneSpinner;

    @ViewById(R.id.sp_request_type_additional_two)
    MaterialSpinner mTypeAddTwoSpinner;

    @ViewById(R.id.sp_request_responsible)
    MaterialSpinner mResponsibleEmployeeSpinner;

    @ViewById(R.id.tv_request_followup)
    TextView mFollowupTextView;

    /**
     * Shared client from HttpUtils, set in onCreate before any click can reach sendHttpRequest.
     */
    private OkHttpClient mClient;
    /**
     * Positions in mAllTechnicians, either picked in the employee dialog or set to the current
     * user alone; null until one of these happens, in which case no technician ids are sent.
     */
    private Integer[] mChosenTechnicianIndices;
    /**
     * Positions in mRelevantTrapKinds. They are set back to null on every change of address,
     * because the trap kinds are loaded per object and old positions would point into a different
     * list.
     */
    private Integer[] mChosenTrapKindIndices;
    private List<Employee> mAllTechnicians;
    /**
     * Shared by the start time picker, which writes hour and minute here before formatting, and by
     * onStartDateClick, which replaces it with a new instance on each click.
     */
    private Calendar mDateTimePickCalendar;
    /**
     * Last entry reported by the address spinner listener. It is compared against new selections
     * to detect a real change, and sendHttpRequest requires it to be non-null.
     */
    private CustomAddressHelper mSelectedAddressHelper;
    /**
     * Minute step of the duration picker: 15 gives the choices 00, 15, 30 and 45.
     */
    private static final int TIME_INTERVAL = 15;
    Tracker mTracker;

    /**
     * mStartDate and mEndDate hold "yyyy-MM-dd" text or are empty; mEndDate is filled only when
     * the chosen range covers more than one day, and both are sent unchanged.
     */
    private String mStartDate = "";
    private String mEndDate = "";
    private PlanMobileJob mParentPlanMobileJob;
    private boolean mFollowupOrder = false;
    /**
     * Position of the parent job's address in the loaded address list, or -1. loadAddressData
     * writes it on the background thread and onPostExecute reads it afterwards.
     */
    private int mObjectIndex;
    private List<TrapKind> mRelevantTrapKinds;
    private String orderNumberReponse = "";
    /**
     * Calendar view inside the date dialog, kept as a field so the dialog buttons and
     * selectCurMonth can read its selection and displayed month.
     */
    private MaterialCalendarView widget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClient = HttpUtils.getInstance();
    }

    @AfterViews
    void init(){
		// The home button shown here is handled in onOptionsItemSelected, which closes the screen.
		setSupportActionBar((Toolbar) findViewById(R.id.tb_toolbar));
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			actionBar.setTitle(getResources().getString(R.string.AuftragAnfordern));
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

        // Obtain the shared Tracker instance.
        Application application = (Application) getApplication();
        mTracker = application.getDefaultTracker();

        // Starts at the current time; the start time picker later overwrites only hour and minute.
        mDateTimePickCalendar = Calendar.getInstance();
        mDateTimePickCalendar.setTime(new Date());

        // A non-zero id marks this as a follow-up even if the lookup returns null. In that case
        // the header is shown without text and no parent id is sent.
        if(mParentOrderId != 0){
            mParentPlanMobileJob = PlanMobileJob.findById(mParentOrderId);
            mFollowupOrder = true;
            mFollowupTextView.setVisibility(View.VISIBLE);
            if(mParentPlanMobileJob != null) {
                mFollowupTextView.setText("#" + mParentPlanMobileJob.orderNumber() + ": " + getResources().getString(R.string.NachfolgeAuftrag));
                // The parent's job instruction, with its line breaks replaced, becomes the
                // starting note so the user only has to edit it.
                mDateNoteTextInputLayout.getEditText().setText(UiUtils.replaceLineBreak(mParentPlanMobileJob.jobInstruction()));
            }
        }

        // Reset before the address task starts, so no position from an earlier load survives.
        mObjectIndex = -1;
        List<ServiceType> allServiceTypes = ServiceType.getEnabledServiceTypes();
        mTypeSpinner.setAdapter(new ArrayAdapter<ServiceType>(this, android.R.layout.simple_list_item_1, allServiceTypes));
        // The two add-on spinners are usable only while a main service type is selected. When the
        // type is cleared they are disabled, though their previous selection is still read on
        // send.
        mTypeSpinner.setOnEntrySelectedListener(new MaterialSpinner.OnEntrySelected<ServiceType>() {
            @Override
            public void onSelected(boolean wasSelection, ServiceType entry) {
                if(entry != null){
                    mTypeAddOneSpinner.setEnabled(true);
                    mTypeAddTwoSpinner.setEnabled(true);
                }
                else{
                    mTypeAddOneSpinner.setEnabled(false);
                    mTypeAddTwoSpinner.setEnabled(false);
                }
            }
        });

        // Both add-on spinners start disabled; the type listener above enables them.
        List<ServiceTypeAdd> allAddOneServiceTypes = ServiceTypeAdd.getServiceTypesAddOne();
        List<ServiceTypeAdd> allAddTwoServiceTypes = ServiceTypeAdd.getServiceTypesAddTwo();
        mTypeAddOneSpinner.setAdapter(new ArrayAdapter<ServiceTypeAdd>(this, android.R.layout.simple_list_item_1, allAddOneServiceTypes));
        mTypeAddOneSpinner.setEnabled(false);
        mTypeAddTwoSpinner.setAdapter(new ArrayAdapter<ServiceTypeAdd>(this, android.R.layout.simple_list_item_1, allAddTwoServiceTypes));
        mTypeAddTwoSpinner.setEnabled(false);

        // The task's onPostExecute runs on the main thread after init has returned. That means the
        // address listener registered below is already in place when the follow-up preselection
        // fires.
        new InitAddressSpinner(this).execute();

        // The current user becomes the default sole technician and responsible employee when found
        // in this subcontractor's employee list. subList(idx, idx + 1) is the one-element list
        // holding that user.
        mAllTechnicians = Employee.getEmployees(Employee.getSubcontractorIdForCurrentUser());
        int idx = getUserIndex();
        if(idx != -1){
            mChosenTechnicianIndices = new Integer[]{idx};
            String joinedNames = mAllTechnicians.get(idx).toString();
            mEmployeesEditText.setText(joinedNames);
            updateResponsibleEmployeeSpinner(mAllTechnicians.subList(idx, idx + 1));
        }

        // A preference decides whether the technician list may be edited at all. When it is off,
        // the user-only default above is what gets sent.
        mEmployeesTextInputLayout.setEnabled(PrefUtils.getSelectEmployeeOnRequest());

        mAddressSpinner.setOnEntrySelectedListener(new MaterialSpinner.OnEntrySelected<CustomAddressHelper>() {
            @Override
            public void onSelected(boolean wasSelection, CustomAddressHelper entry) {
                if(entry != null){
                    // CustomAddressHelper does not override equals, so this is an identity check.
                    // Since the list is built once, picking the same entry again keeps the loaded
                    // trap kinds and chosen trap positions.
                    if(mSelectedAddressHelper == null || !mSelectedAddressHelper.equals(entry)) {
                        initTrapKindSelection(entry.mObjectId);
                        mChosenTrapKindIndices = null;
                    }

                    // Each address selection, even a repeated one, resets the technicians to the
                    // current user alone and rebuilds the responsible spinner, dropping any
                    // earlier multi-choice.
                    int idx = getUserIndex();
                    if(idx != -1){
                        mChosenTechnicianIndices = new Integer[]{idx};
                        String joinedNames = mAllTechnicians.get(idx).toString();
                        mEmployeesEditText.setText(joinedNames);
                        updateResponsibleEmployeeSpinner(mAllTechnicians.subList(idx, idx + 1));
                    }
                }
                else
                    mChosenTrapKindIndices = null;

                mSelectedAddressHelper = entry;
            }
        });
        // The note field gets the filter from UiUtils plus a hard length cap equal to the layout's
        // counter maximum, so the counter limit is also enforced on input.
        mDateNoteTextInputLayout.getEditText().setFilters(new InputFilter[] {UiUtils.getInputFilter(this, mDateNoteTextInputLayout), new InputFilter.LengthFilter(mDateNoteTextInputLayout.getCounterMaxLength())});
        // The date dialog is built once and reused by every click on the start date field, so its
        // calendar selection persists between openings until Loeschen clears it.
        dialog = createDialog(getResources().getString(R.string.DatumOhneDp), Calendar.getInstance());
    }

    /**
     * Linear search for the logged-in user's id; returns the first matching position in
     * mAllTechnicians, or -1 when the user is not in the list, in which case no default technician
     * is set.
     */
    private int getUserIndex(){
        for(int i = 0; i < mAllTechnicians.size(); i++){
            if(mAllTechnicians.get(i).id() == PrefUtils.getCurrentUserId()){
                return i;

            }
        }
        return -1;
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

    /**
     * Rebuilds the responsible employee choices from the given technicians. An empty list leaves
     * the spinner disabled with nothing selected, which later blocks sending. A single technician
     * is selected and locked. With several, the current user is preselected if present, otherwise
     * the first entry.
     */
    void updateResponsibleEmployeeSpinner(List<Employee> technicians){
        mResponsibleEmployeeSpinner.setAdapter(new ArrayAdapter<Employee>(this, android.R.layout.simple_list_item_1, technicians));
        if(technicians.isEmpty())
            mResponsibleEmployeeSpinner.setEnabled(false);
        else if(technicians.size() == 1){
            mResponsibleEmployeeSpinner.setEnabled(false);
            mResponsibleEmployeeSpinner.setSelection(0);
        }
        else{
            mResponsibleEmployeeSpinner.setEnabled(true);
            boolean found = false;
            Employee currentUser = Employee.findById(PrefUtils.getCurrentUserId());
            if (currentUser != null) {
                for(int i  = 0; i < mResponsibleEmployeeSpinner.getAdapter().getCount(); i++){
                    if(((Employee) mResponsibleEmployeeSpinner.getAdapter().getItem(i)).id().equals(currentUser.id())){
                        mResponsibleEmployeeSpinner.setSelection(i);
                        found = true;
                        break;
                    }
                }
            }
            if(!found)
                mResponsibleEmployeeSpinner.setSelection(0);
        }
    }

    /**
     * Pairs an object id with its address. toString is both the spinner label and the text the
     * address filter searches.
     */
    public class CustomAddressHelper {

        Address mAddress;
        int mObjectId;

        CustomAddressHelper(int objectId, Address address){
            mObjectId = objectId;
            mAddress = address;
        }

        /**
         * Builds three lines: company names, then zip, city and street with number, then the
         * resource ID label with the address id. company2 is added only when non-empty.
         */
        @Override
        public String toString() {
            String result = mAddress.company1();

            if(!mAddress.company2().isEmpty())
                result += " " + mAddress.company2();
            result += "\n";

            result += mAddress.zipCode() + " " + mAddress.city();

            result += ", " + mAddress.adress1() + " " + mAddress.adress1Nr() + "\n";

            result += getResources().getString(R.string.ID) + " " +mAddress.addressId();

            return result;
        }
    }

    /**
     * Runs on the background thread. Objects without an address are skipped and do not advance i,
     * so i stays equal to the list position. If several addresses match the parent job, the last
     * match wins.
     */
    List<CustomAddressHelper> loadAddressData(){

        List<com.dalratia.pestsoft.db.Object> allObjects = com.dalratia.pestsoft.db.Object.getAllObjectsForRequestOrder();
        int i = 0;
        List<CustomAddressHelper> list = new ArrayList<>();
        for(com.dalratia.pestsoft.db.Object tmpObject : allObjects){
            Address address = tmpObject.getAddressObject();
            if(address != null) {
                list.add(new CustomAddressHelper(tmpObject.id(), address));
                if(mFollowupOrder && mParentPlanMobileJob != null
                        && address.id().equals(mParentPlanMobileJob.addressObjectId()))
                    mObjectIndex = i;
                i++;
            }
        }
        return list;
    }

    @UiThread
    void onHttpSuccess(String response) {
        // The order number follows ";E" and ends at the next ";"
        if(response.contains(";E")){
            // Example: "1;E123;x" becomes "E123;x" after this cut, and the next line takes "E123",
            // keeping the leading E. A ";" must follow the E part, otherwise the substring call
            // below throws. Replies without ";E" are used whole as the order number.
            response = response.substring(response.indexOf(";E") + 1);
            orderNumberReponse = response.substring(0, response.indexOf(";"));
        }
        else{
            orderNumberReponse = response;
        }
        // Queues an UPDATE export action stamped with the current time, the current user and the
        // new order number, so the order is picked up by later export processing.
        QueueJob job = new QueueJob(null);
        job.actionType(ExportActionType.UPDATE);
        job.actionDate(Calendar.getInstance().getTime());
        job.orderEmployeeId(PrefUtils.getCurrentUserId());
        job.orderNumber(orderNumberReponse);
        job.save();
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.DefaultTheme_DialogAlert).create();
        alertDialog.setTitle(getResources().getString(R.string.Info));
        alertDialog.setMessage(getResources().getString(R.string.AuftragAnfordernOk) + " " + orderNumberReponse);
        // Only the OK button ends the screen. It returns RESULT_OK with the order number under the
        // extra "response".
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, mMainView.getContext().getResources()
                .getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("response", orderNumberReponse);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        alertDialog.show();
    }

    /**
     * ArrayAdapter whose filter matches any part of an address label. mOriginalList keeps a full
     * copy of the entries, because the adapter's own list is cleared and refilled with each filter
     * result.
     */
    private class MyAddressAdapter extends ArrayAdapter<CustomAddressHelper> {

        private ArrayList<CustomAddressHelper> mOriginalList = new ArrayList<>();
        private ArrayList<CustomAddressHelper> mList;
        private AddressFilter mFilter;

        public MyAddressAdapter(Context context, int textViewResourceId, List<CustomAddressHelper> values) {
            super(context, textViewResourceId, values);
            // A separate copy is needed: clear() in publishResults empties the list the adapter
            // was built on, and without this copy an empty filter would have nothing to restore.
            mOriginalList.addAll(values);
            mList = new ArrayList<>();
            mList.addAll(values);
        }

        @Override
        public Filter getFilter() {
            if (mFilter == null) {
                mFilter = new AddressFilter();
            }

            return mFilter;
        }

        private class AddressFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                // The constraint and each label are lowercased, so matching ignores case. A null
                // or empty constraint returns the full original list.
                if (constraint != null && constraint.toString().length() > 0) {
                    constraint = constraint.toString().toLowerCase();
                    ArrayList<CustomAddressHelper> filteredItems = new ArrayList<>();

                    for (int i = 0, l = mOriginalList.size(); i < l; i++) {
                        CustomAddressHelper item = mOriginalList.get(i);
                        if (item.toString().toLowerCase().contains(constraint))
                            filteredItems.add(item);
                    }

                    results.count = filteredItems.size();
                    results.values = filteredItems;
                } else {
                    synchronized (this) {
                        results.values = mOriginalList;
                        results.count = mOriginalList.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the adapter contents with the filtered items. Null values fall back to
                // the full list.
                mList = (ArrayList<CustomAddressHelper>) results.values;
                if (mList == null) {
                    mList = new ArrayList<>();
                    mList.addAll(mOriginalList);
                }
                notifyDataSetChanged();
                clear();
                for (int i = 0, l = mList.size(); i < l; i++)
                    add(mList.get(i));
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Loads the address list off the main thread behind a non-cancelable progress wheel, then
     * installs the adapter and, for follow-ups, preselects the parent's address.
     */
    class InitAddressSpinner extends AsyncTask<Void, Void, Void> {

        ProgressDialog mLoadingDialog;
        List<CustomAddressHelper> mAddresses;
        Context mContext;

        InitAddressSpinner(Context context){
            mContext = context;
            mLoadingDialog = new ProgressDialog(mContext);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mLoadingDialog.show();
            if(mLoadingDialog.getWindow() != null)
                mLoadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Set after show(), once the dialog has built its own layout, so the progress_wheel
            // view replaces it; the transparent window background leaves only the wheel visible.
            mLoadingDialog.setContentView(R.layout.progress_wheel);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            mAddresses = loadAddressData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mAddressSpinner.setAdapter(new MyAddressAdapter(mContext, android.R.layout.simple_list_item_1, mAddresses));
            // Preselection only happens for follow-ups whose address was found. Setting the
            // selection fires the address listener, which loads trap kinds and resets the
            // technicians.
            if(mFollowupOrder && mObjectIndex != -1)
                mAddressSpinner.setSelection(mObjectIndex);

            mLoadingDialog.dismiss();
        }
    }

    private Dialog dialog;

    /**
     * Multi-choice dialog over all technicians, starting from the current picks. When the callback
     * runs, the picked positions replace mChosenTechnicianIndices and the field shows the names
     * joined with ", ". The responsible spinner is then limited to the picked technicians.
     */
    @Click(R.id.textInputEmployees)
    void onInputEmployeesClick(){
        new MaterialDialog.Builder(this)
                .title(R.string.Mitarbeiter)
                .items(mAllTechnicians)
                .itemsCallbackMultiChoice(mChosenTechnicianIndices, new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                        mChosenTechnicianIndices = which;
                        List<Employee> selectedEmployees = new ArrayList<>();
                        for(int idx : mChosenTechnicianIndices)
                            selectedEmployees.add(mAllTechnicians.get(idx));
                        mEmployeesEditText.setText(TextUtils.join(", ", text));
                        updateResponsibleEmployeeSpinner(selectedEmployees);
                        return true;
                    }
                })
                .positiveText(R.string.OK)
                .show();
    }

    void initTrapKindSelection(int objectId) {
        mRelevantTrapKinds = TrapKind.getTrapKindsForObject(objectId);
    }

    /**
     * Any exception thrown while building or sending the request is only printed. The form stays
     * open without a message.
     */
    @Click(R.id.dialogPositiveButton)
    void onOkClick() {
        try {
            sendHttpRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Click(R.id.dialogNegativeButton)
    void onCancelClick(){
        finish();
    }

    /**
     * Clears the previous error, then splits the stored "yyyy-MM-dd" start date at its dashes into
     * year, month and day. The day index skips past both dashes: first dash position plus the
     * second dash's offset in the remainder plus 2.
     */
    @Click(R.id.textInputStartDate)
    void onStartDateClick() {
        mStartDateTextInputLayout.setError("");

        mDateTimePickCalendar = Calendar.getInstance();
        if(!mStartDate.isEmpty()) {
            String year = mStartDate.substring(0, mStartDate.indexOf("-"));
            String month = mStartDate.substring(mStartDate.indexOf("-") + 1, mStartDate.length());
            month = month.substring(0, month.indexOf("-"));
            int day = Integer.valueOf(mStartDate.substring(mStartDate.indexOf("-") + mStartDate.substring(mStartDate.indexOf("-") + 1, mStartDate.length()).indexOf("-") + 2, mStartDate.length()));

            mDateTimePickCalendar.set(Calendar.DAY_OF_MONTH, day);
            mDateTimePickCalendar.set(Calendar.MONTH, Integer.valueOf(month));
            mDateTimePickCalendar.set(Calendar.YEAR, Integer.valueOf(year));
        }

        // Shows the single dialog created in init; its calendar keeps whatever range was last
        // confirmed.
        dialog.show();
    }

    @Click(R.id.textInputStartTime)
    void onStartTimeClick() {
        mStartTimeTextInputLayout.setError("");

        // Defaults to the current time. When the field already holds "HH:mm", that value is parsed
        // and reopened instead.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int minute = Calendar.getInstance().get(Calendar.MINUTE);
        if(!mStartTimeTextInputLayout.getEditText().getText().toString().isEmpty()){
            String text = mStartTimeTextInputLayout.getEditText().getText().toString();
            hour = getHour(text);
            minute = getMinute(text);
        }
        showTimePicker(getString(R.string.Startzeit), mStartTimeTextInputLayout, hour, minute);
    }

    @Click(R.id.textInputAmountTime)
    void onAmountTimeClick(){
        mAmountTimeTextInputLayout.setError("");


        // Duration defaults to 1 hour 0 minutes when the field is empty.
        int hour = 1;
        int minute = 0;
        if(!mAmountTimeTextInputLayout.getEditText().getText().toString().isEmpty()){
            String text = mAmountTimeTextInputLayout.getEditText().getText().toString();
            hour = getHour(text);
            minute = getMinute(text);
        }

        showAmountTimePicker(hour, minute);
    }

    /**
     * Parses the hour from "H:mm" text, for example "08:45" gives 8. The text must contain ":" and
     * digits before it, otherwise this throws.
     */
    private int getHour(String text){
        return Integer.valueOf(text.substring(0, text.indexOf(":")));

    }

    /**
     * Everything after the first ":" is parsed, for example "08:45" gives 45.
     */
    private int getMinute(String text){
        return Integer.valueOf(text.substring(text.indexOf(":") + 1, text.length()));
    }

    /**
     * Duration picker with hours 0 to 23 and minutes in TIME_INTERVAL steps. The minute picker's
     * values are positions into a displayed-string array. When the hour is 0 the list starts at
     * 15, so a duration of zero cannot be chosen: hour 0 gives 15, 30, 45 and any other hour gives
     * 00, 15, 30, 45.
     */
    private void showAmountTimePicker(int selectedHour, int selectedMinute){
        View view = getLayoutInflater().inflate(R.layout.amount_time_dialog, null);
        final NumberPicker mincutePicker = (NumberPicker) view.findViewById(R.id.npMinute);
        mincutePicker.setMinValue(0);

        final NumberPicker hourPicker = (NumberPicker) view.findViewById(R.id.npHour);
        hourPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        });
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setValue(selectedHour);
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                // Displayed values are cleared before the range changes, so the picker never holds
                // a value array that does not match its new maximum; they are then set again for
                // the new hour.
                mincutePicker.setDisplayedValues(null);
                List<String> time = new ArrayList<>();
                int beginMin = 0;
                if (hourPicker.getValue() == 0) {
                    beginMin = TIME_INTERVAL;
                } else {
                    beginMin = 0;
                }
                for (int i = beginMin; i < 60; i += TIME_INTERVAL)
                    time.add(String.format("%02d", i));

                mincutePicker.setMaxValue(time.size() - 1);

                mincutePicker.setDisplayedValues(time.toArray(new String[0]));
            }
        });

        List<String> time = new ArrayList<>();
        int beginMin = 0;

        if(hourPicker.getValue() == 0){
            beginMin = TIME_INTERVAL;
        }
        else{
            beginMin = 0;
        }
        for (int i = beginMin; i < 60; i += TIME_INTERVAL)
            time.add(String.format("%02d", i));

        mincutePicker.setMaxValue(time.size() - 1);

        mincutePicker.setDisplayedValues(time.toArray(new String[0]));
        // Selects the position of the given minute, or position 0 when it is not offered. For
        // example, hour 0 with minute 0 has no "00" entry and opens on "15".
        mincutePicker.setValue(Math.max(0, time.indexOf(String.format("%02d", selectedMinute))));

        new MaterialDialog.Builder(this)
                .title(R.string.MengeOhneDP)
                .customView(view, false)
                .positiveText(R.string.OK)
                .negativeText(R.string.Abbrechen)
                .neutralText(R.string.Loeschen)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Writes the zero-padded hour plus the displayed minute string, for
                        // example hour 2 at position 1 with hour-non-zero values gives "02:15".
                        mAmountTimeTextInputLayout.getEditText().setText(String.format("%02d", hourPicker.getValue()) + ":" + mincutePicker.getDisplayedValues()[mincutePicker.getValue()]);
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Loeschen empties the field, so no duration is sent.
                        mAmountTimeTextInputLayout.getEditText().getText().clear();
                    }
                })
                .show();
    }

	/**
	 * Builds the date dialog used for the start date. A range may be picked; OK writes the
	 * earliest day as start and the latest as end, and Loeschen resets both. The startDate
	 * parameter is not read here.
	 */
	private Dialog createDialog(String title, Calendar startDate){
        final View mView = getLayoutInflater().inflate(R.layout.dialog_calendar_view, null);
		widget = (MaterialCalendarView) mView.findViewById(R.id.calendarView);
		widget.setWeekDayLabels(DateUtils.getWeekDayLabels());
		widget.setTitleMonths(DateUtils.getMonthLabels());
		// Range mode lets the user pick one day or a span. The sorting on OK makes the order of
		// tapping irrelevant.
		widget.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
		widget.setShowOtherDates(MaterialCalendarView.SHOW_ALL);
        widget.setOnTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCurMonth();
            }
        });
    
    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DefaultTheme_DialogAlert);
		builder.setTitle(title)
				.setView(mView)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// With nothing selected, OK changes nothing, so the previous dates and
						// text stay.
						List<CalendarDay> dates = widget.getSelectedDates();
						if(!dates.isEmpty()) {
							List<Calendar> calendars = new ArrayList<>();
							for (CalendarDay day : dates)
								calendars.add(day.getCalendar());
							Collections.sort(calendars);
							
							mStartDateTextInputLayout.getEditText().setText(DateUtils.format(calendars.get(0).getTime()));
                            mStartDate = DateUtils.format("yyyy-MM-dd", calendars.get(0).getTime());
							// A single day shows one formatted date and clears mEndDate. With more
							// days the text becomes "start - end" and mEndDate takes the last day.
							if (calendars.size() > 1){
								mStartDateTextInputLayout.getEditText().getText().append(" - " + DateUtils.format(calendars.get(calendars.size() - 1).getTime()));
                                mEndDate = DateUtils.format("yyyy-MM-dd", calendars.get(calendars.size() - 1).getTime());
							}
                            else {
                                mEndDate = "";
                            }
						}
					}
				})
                .setNeutralButton(getResources().getString(R.string.Loeschen), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mStartDate = "";
                        mEndDate = "";
                        widget.clearSelection();
                        mStartDateTextInputLayout.getEditText().setText("");
                    }
                });
		
		return builder.create();
	}

    /**
     * Tapping the calendar title selects every day of the month currently shown, from day 1 to
     * that month's last day, as one range.
     */
    private void selectCurMonth() {
        // Get the current month to know which days should be selected
        int currentMonth = widget.getCurrentDate().getMonth();

        // Create a calendar so we can get the last day of the current month
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, currentMonth);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // A CalendarDay from the first day in the current month
        Calendar start = Calendar.getInstance();
        start.set(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.MONTH, currentMonth);
        start.set(Calendar.YEAR, widget.getCurrentDate().getYear());

        // A CalendarDay from the last day in the current month
        Calendar end = Calendar.getInstance();
        end.set(Calendar.DAY_OF_MONTH, maxDay);
        end.set(Calendar.MONTH, currentMonth);
        end.set(Calendar.YEAR, widget.getCurrentDate().getYear());

        // Update the selected days
        widget.selectRange(CalendarDay.from(start), CalendarDay.from(end));
    }

    /**
     * Time dialog writing "HH:mm" into the given field. The chosen time passes through
     * mDateTimePickCalendar, so that shared calendar's hour and minute change too.
     */
    private void showTimePicker(String title, final TextInputLayout textInputLayout, int hour, int min){
        TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mDateTimePickCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mDateTimePickCalendar.set(Calendar.MINUTE, minute);
                textInputLayout.getEditText().setText(DateUtils.format("HH:mm", mDateTimePickCalendar.getTime()));
            }
        };

        // The final true makes the picker use 24-hour mode, matching the "HH:mm" format written
        // back.
        TimePickerDialog timePicker = new TimePickerDialog(this, R.style.DefaultTheme_Date, listener, hour, min, true);
        timePicker.setTitle(title);
        timePicker.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.Loeschen), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Loeschen empties the field and sets the shared calendar's hour and minute back
                // to 0.
                mDateTimePickCalendar.set(Calendar.HOUR_OF_DAY, 0);
                mDateTimePickCalendar.set(Calendar.MINUTE, 0);
                textInputLayout.getEditText().setText("");
            }
        });
        timePicker.show();
    }

    /**
     * Reads the form into the request fields. If responsible employee, service type or address is
     * missing, every missing field is flagged at once and nothing is sent. Otherwise it posts
     * asynchronously behind a non-cancelable progress dialog and handles the reply in the
     * callback.
     */
    public void sendHttpRequest() throws Exception {
        boolean valid = true;

        Employee employee = (Employee)mResponsibleEmployeeSpinner.getSelectedItem();
        if(employee == null){
            mResponsibleEmployeeSpinner.setError(getResources().getString(R.string.KeinMitarbeiterW));
            valid = false;
        }

        ServiceType type = (ServiceType)mTypeSpinner.getSelectedItem();
        if(type == null) {
            mTypeSpinner.setError(getResources().getString(R.string.KeinAuftrag));
            valid = false;
        }

        CustomAddressHelper addressHelper = mSelectedAddressHelper;
        if(addressHelper == null){
            mAddressSpinner.setError(getResources().getString(R.string.KeinObjekt));
            valid = false;
        }

        if(!valid)
            return;

        String urlGetMobileJob = PrefUtils.getHostUrl() + HttpUtils.GET_MOBILEJOB;
        String deviceId = GeneralUtils.getDeviceId(this);
        // The transfer password from preferences is sent only in CryptoUtils.encrypt form.
        String password = CryptoUtils.encrypt(PrefUtils.getTransferPassword());
        String assignedEmployeeId = String.valueOf(PrefUtils.getCurrentUserId());
        String addressObjectId = String.valueOf(addressHelper.mObjectId);
        String servicetypeId = type.id().toString();
        ServiceTypeAdd addOneId = (ServiceTypeAdd)mTypeAddOneSpinner.getSelectedItem();
        // An empty add-on spinner sends "0" as its id; the second add-on below works the same way.
        String additionalId = String.valueOf(addOneId != null ? addOneId.id() : 0);
        String responsibleEmployeeId = employee.id().toString();
        String technicianIds = "";
        // Ids are joined with commas in picking order and the trailing comma is removed, for
        // example picks of ids 3, 7 and 9 give "3,7,9".
        if(mChosenTechnicianIndices != null){
            for(int idx : mChosenTechnicianIndices){
                technicianIds += mAllTechnicians.get(idx).id() + ",";
            }
            if(technicianIds.length() != 0)
                technicianIds = technicianIds.substring(0, technicianIds.length() - 1);
        }

        // Move the responsible employee to the front of the technician list
        if(("," + technicianIds + ",").contains("," + responsibleEmployeeId + ",")){
            // Padding with commas makes the search match whole ids only. Example: "3,7,9" with
            // responsible 7 gives idx 2. first is "3," trimmed to "3", last is ",9", and the
            // result is "7,3,9". When the responsible id is already first, first is empty and the
            // list stays unchanged.
            int idx = ("," + technicianIds + ",").indexOf("," + responsibleEmployeeId + ",");
            String first = technicianIds.substring(0, idx);
            if(!first.isEmpty() && first.lastIndexOf(",") == first.length() - 1)
                first = first.substring(0, first.length() - 1);
            String last = technicianIds.substring(idx + responsibleEmployeeId.length());

            technicianIds = responsibleEmployeeId;
            technicianIds += !first.isEmpty() ? "," + first : first;
            technicianIds += last;
        }
        // Trap kind ids are joined the same way. They stay empty unless mChosenTrapKindIndices has
        // been set.
        String trapGroupIds = "";
        if(mChosenTrapKindIndices != null){
            for(int idx : mChosenTrapKindIndices){
                trapGroupIds += mRelevantTrapKinds.get(idx).id() + ",";
            }
            if(trapGroupIds.length() != 0)
                trapGroupIds = trapGroupIds.substring(0, trapGroupIds.length() - 1);
        }
        String expectedStartDate = mStartDate;
        String startTime = mStartTimeTextInputLayout.getEditText().getText().toString();
        String parentOrderId = "";
        // The parent id is sent only for follow-ups whose parent job was found; otherwise it is an
        // empty string.
        if(mFollowupOrder && mParentPlanMobileJob != null)
            parentOrderId = mParentPlanMobileJob.id().toString();
        ServiceTypeAdd addTwoId = (ServiceTypeAdd)mTypeAddTwoSpinner.getSelectedItem();
        String additional2Id = String.valueOf(addTwoId != null ? addTwoId.id() : 0);
        String jobInstruction = mDateNoteTextInputLayout.getEditText().getText().toString();
        String expectedDuration = "";
        String amountTime = mAmountTimeTextInputLayout.getEditText().getText().toString();
        if(amountTime != null && !amountTime.isEmpty()){
            String[] split = amountTime.split(":");
            // The duration is converted from "HH:mm" to decimal hours: "01:30" gives 1 + 30/60 =
            // 1.5 and "00:15" gives 0.25, sent as "1.5" and "0.25".
            expectedDuration = String.valueOf(Integer.parseInt(split[0]) + Integer.parseInt(split[1]) / 60f);
        }
        String expectedEndDate = mEndDate;
        String endTime = "";
        // The request time uses the device clock, in "yyyy-MM-dd HH:mm:ss" form; the end time is
        // always sent empty.
        String requestDate = DateUtils.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime());

        RequestBody body = HttpUtils.getGetMobileJobBody(deviceId, password, assignedEmployeeId, addressObjectId,
                servicetypeId, additionalId, responsibleEmployeeId, technicianIds, trapGroupIds, expectedStartDate,
                startTime, parentOrderId, additional2Id, "", jobInstruction, expectedDuration, expectedEndDate, endTime,
                requestDate);

        Request request = new Request.Builder().url(urlGetMobileJob).post(body).build();
        final ProgressDialog progress = new ProgressDialog(this, R.style.DefaultTheme_ProgressDialog);
        progress.setCancelable(false);
        progress.show();
        // enqueue runs the call on OkHttp's threads and calls back there. Only onHttpSuccess is
        // moved to the main thread, by its annotation.
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                progress.dismiss();
                UiUtils.showErrorSnackbar(mMainView, getResources().getString(R.string.KeinNetz));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                progress.dismiss();
                // A non-2xx status is logged to analytics with the FTP host as category and the
                // user id as label, then still falls through to reading the body below.
                if(!response.isSuccessful()){
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(PrefUtils.getFTPHost())
                            .setAction("Request Order Unkown Error")
                            .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                            .build());
                    UiUtils.showErrorSnackbar(mMainView, getResources().getString(R.string.FehlerMeldungAllgemein));
                }

                int code = response.code();
                // The body is read once into a string here, so it cannot be read again; it is
                // closed at the end of this method.
                String responseString = response.body().string();

                // A 200 with an empty body counts as an unknown error and gets its own analytics
                // action.
                if(code == 200 && (responseString.isEmpty())){
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(PrefUtils.getFTPHost())
                            .setAction("Request Order Unkown Error 1")
                            .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                            .build());
                    UiUtils.showErrorSnackbar(mMainView, getResources().getString(R.string.FehlerMeldungAllgemein));
                }
                else if (code == 200 && !responseString.isEmpty()){

                    // A reply starting with "1" is success and goes on to parse the order number.
                    // Anything else from a 200 counts as a backend error.
                    if(responseString.startsWith("1")) {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(PrefUtils.getFTPHost())
                                .setAction("Request Order Success")
                                .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                                .build());
                        onHttpSuccess(responseString);
                    }
                    else{
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(PrefUtils.getFTPHost())
                                .setAction("Request Order Backend Error")
                                .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                                .build());
                        String errorMsg = "";

                        // Only replies starting with "0;" get a parsed detail appended after ": ";
                        // other failure replies show the generic AuftragAnfordernErr message
                        // alone.
                        if(responseString.startsWith("0;")){
                            errorMsg = ": " + GeneralUtils.parseBackendError(responseString);
                        }

                        UiUtils.showErrorSnackbar(mMainView, getResources().getString(R.string.AuftragAnfordernErr) + errorMsg);
                    }
                }
                response.body().close();
            }
        });
    }
}
