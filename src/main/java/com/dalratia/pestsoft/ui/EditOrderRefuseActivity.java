/*
 * Shows a screen for refusing one planned mobile job. It looks the job up by the id passed in the
 * launching intent and fills read-only text views with the job's address, its planned service
 * types and its order number. It also offers a length-limited note field with OK and Cancel
 * buttons. The HTTP client is taken in onCreate, before any view exists, while the view setup runs
 * later in init, once the layout's views are bound, so the two phases must keep that order. OK
 * goes through sendHttpRequest, and Cancel or the toolbar's up arrow closes the screen.
 */
package com.dalratia.pestsoft.ui;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.Address;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.ServiceType;
import com.dalratia.pestsoft.db.ServiceTypeAdd;
import com.dalratia.pestsoft.utils.HttpUtils;
import com.dalratia.pestsoft.utils.UiUtils;
import com.google.android.gms.analytics.Tracker;

import okhttp3.OkHttpClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_edit_order_refuse)
public class EditOrderRefuseActivity extends ThemeAndLanguageChangeActivity
{
    private OkHttpClient mClient;
    private PlanMobileJob mCurrentJob;

    @ViewById(R.id.ll_refuse_main)
    LinearLayout mMainView;

    @ViewById(R.id.sv_refuse)
    ScrollView mScrollView;

    @ViewById(R.id.tv_refuse_address)
    TextView mJobAddressTextView;

    @ViewById(R.id.tv_refuse_details)
    TextView mJobDetailsTextView;

    @ViewById(R.id.tv_refuse_date)
    TextView mJobDateTextView;

    @ViewById(R.id.til_refuse_note)
    TextInputLayout mRefuseNoteTextInputLayout;

    Tracker mTracker;

    /**
     * Filled from the intent extra of the same name before onCreate's base call runs, and stays 0
     * when the intent carries no such extra.
     */
    @Extra
    int mMobileJobId;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mClient = HttpUtils.getInstance();
    }

    @AfterViews
    void init()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        setSupportActionBar(toolbar);

        //set toolbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            // The up arrow enabled here reaches onOptionsItemSelected as android.R.id.home.
            actionBar.setTitle(getResources().getString(R.string.AuftragAblehnen));
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //get the default analytics tracker
        mTracker = ((Application)getApplication()).getDefaultTracker();

        //retrieve current job from mobileJobId extra
        mCurrentJob = PlanMobileJob.findById(mMobileJobId);
        // When no job matches the id, the address and details views keep whatever text the layout
        // gives them.
        if (mCurrentJob != null)
        {
            Address address = mCurrentJob.getAddressObject();
            ServiceType serviceTypePlanned = mCurrentJob.getServiceTypePlanned();
            ServiceTypeAdd serviceTypeAddPlanned = mCurrentJob.getServiceTypeAddPlanned();

            if (address != null)
            {
                // A null part is concatenated as the text "null", so zip code "12345" with a null
                // city ends in "12345 null".
                mJobAddressTextView.setText(address.company1() + " " + address.zipCode() + " " + address.city());
            }

            // Each present service type name is followed by a space, so planned type "Inspection",
            // no add-on type and order number 42 give "Inspection (42)", and with both types
            // absent the view shows just "(42)".
            String promptJobDetailsString  = "";
            if (serviceTypePlanned != null)
                promptJobDetailsString += serviceTypePlanned.typeName() + " ";
            if (serviceTypeAddPlanned != null)
                promptJobDetailsString += serviceTypeAddPlanned.typeName() + " ";

            mJobDetailsTextView.setText(promptJobDetailsString + "("+ mCurrentJob.orderNumber() + ")");
        }

        String date = "ToDo Planzeilen";
        mJobDateTextView.setText(date);

        //configure input field here
        mRefuseNoteTextInputLayout.getEditText().setFilters(new InputFilter[]{
                UiUtils.getInputFilter(this, mRefuseNoteTextInputLayout),
                new InputFilter.LengthFilter(mRefuseNoteTextInputLayout.getCounterMaxLength())
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            // Closes the screen the same way as the Cancel button.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Click(R.id.btn_refuse_ok)
    void onOkClick()
    {
        // Any exception from sendHttpRequest is printed and swallowed, so a failed send leaves the
        // screen open instead of crashing it.
        try {
            sendHttpRequest();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Click(R.id.btn_refuse_cancel)
    void onCancelClick()
    {
        finish();
    }

    /**
     * The annotation makes callers on any thread run this body on the main thread, through the
     * override in the subclass.
     */
    @UiThread
    void onHttpSuccess()
    {
    }

    public void sendHttpRequest() throws Exception
    {
    }
}
