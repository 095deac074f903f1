/*
 * Shows one list for a plan mobile job, and the mode extra decides which list and which
 * RecyclerView adapter are used. init runs after the views are bound and the intent extras are
 * injected. It looks up the PlanMobileJob by id, reads its MobileJob and builds an adapter for the
 * current mode. Trap modes pass a trap category to ListViewTrapAdapter. Measure modes load
 * MobileJobActions for one responsible party and can narrow them by tenant address and zone type.
 * An unknown mode closes the activity.
 */
package com.dalratia.pestsoft.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.ActionResponsible;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.MobileJobAction;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.SystemTrapView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/*
 * ListViewActivity
 * 
 * Shows a list of traps or measures of the given PlanMobileJob, depending on the mode.
 */
@EActivity(R.layout.activity_list_view)
public class ListViewActivity extends ThemeAndLanguageChangeActivity {

    /**
     * Bound before init runs; init gives it an adapter and a vertical LinearLayoutManager.
     */
    @ViewById(R.id.rv_listview)
    RecyclerView mRecyclerView;

    @ViewById(R.id.tv_title)
    TextView mTitleTextView;

    /**
     * -1 means no tenant address filter. When this and mZoneType are both -1, the measure modes
     * show every action without filtering.
     */
    @Extra
    int mTenantAddressId = -1;
    /**
     * -1 means no zone type filter; it is used together with mTenantAddressId in the measure
     * modes.
     */
    @Extra
    int mZoneType = -1;

    /**
     * Passed to PlanMobileJob.findById; if no job is found, no adapter is set and the list stays
     * empty.
     */
    @Extra
    int mPlanMobileJobId;
    @Extra
    String mTitle;

    /**
     * Read only in MODE_KIND_TYPE, together with mTrapTypeId, to narrow the trap query.
     */
    @Extra
    int mTrapKindId;
    @Extra
    int mTrapTypeId;

    //Mode
    @Extra
    int mMode = 0;

    /**
     * Set once by the mode switch in init. It stays null when the job is missing or the mode
     * matches no case.
     */
    RecyclerView.Adapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*
     * init
     *
     * Initialises the activity, sets the toolbar and the caption.
     * Initialises the Adapter and the linear LayoutManager.
     */
    @AfterViews
    void init() {
        // By the time this runs, the extras (mTitle, mMode, the ids and filters) already hold
        // their intent values, so they can be read directly.
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if( actionBar != null ) {
            // The action bar always gets the same overview caption; the list-specific caption goes
            // to mTitleTextView instead.
            actionBar.setTitle(getResources().getString(R.string.Uebersicht));
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mTitleTextView.setText(mTitle);

        // Get the PlanMobileJob
        PlanMobileJob planMobileJob = PlanMobileJob.findById( mPlanMobileJobId );

        // A missing job skips the whole adapter setup, including the call to setAdapter, so the
        // screen stays empty rather than failing.
        if( null != planMobileJob ) {


            MobileJob job = planMobileJob.getMobileJob();

            // Shared by both measure cases. Only one case runs per call to init, so it always
            // starts empty.
            List<MobileJobAction> tmpList = new ArrayList<>();

            // Build the Adapter with the MobileJob information depending on the given Mode
            switch (mMode) {
                // The four trap modes differ only in the trap category constant and the int passed
                // to ListViewTrapAdapter.
                case CompletionOverviewActivity.MODE_NO_INFEST:
                    mAdapter = new ListViewTrapAdapter(job.id(), CompletionOverviewActivity.CompletionUtils.TRAPS_WITHOUT_INFEST, 1 );
                    break;

                case CompletionOverviewActivity.MODE_INFEST:
                    mAdapter = new ListViewTrapAdapter(job.id(), CompletionOverviewActivity.CompletionUtils.TRAPS_WITH_INFEST, 2 );
                    break;

                case CompletionOverviewActivity.MODE_DIFF:
                    mAdapter = new ListViewTrapAdapter(job.id(), CompletionOverviewActivity.CompletionUtils.TRAPS_WITH_DIFF, 3 );
                    break;

                case CompletionOverviewActivity.MODE_NO_CONTR:
                    mAdapter = new ListViewTrapAdapter(job.id(), CompletionOverviewActivity.CompletionUtils.TRAPS_NOT_CONTROLLED, 4 );
                    break;

                case CompletionOverviewActivity.MODE_MEASURE_PE:
                    // Build the Adapter for Mode EXTERM
                    List<MobileJobAction> listTmp = MobileJobAction.getMobileJobActionsByResponsible( job.id(), ActionResponsible.PEST_EXTERMINATOR, 0 );

                    // Neither filter is set, so the unfiltered action list is handed straight to
                    // the adapter.
                    if( mTenantAddressId == -1 && mZoneType == -1 ) {
                        mAdapter = new ListViewMeasuresAdapter( job.id(), listTmp );
                    } else {
                        for (MobileJobAction action : listTmp) {

                            // Both filters are set, so an action must match the tenant address and
                            // the zone type.
                            if (mTenantAddressId != -1 && mZoneType != -1) {
                                // The null checks come first because the wrapped values are
                                // unboxed for the == comparison, and a null would throw. A tenant
                                // address id of 0 never matches.
                                if ((action.getTenantAddressId() != null) && (action.getTenantAddressId() != 0) && (action.getTenantAddressId() == mTenantAddressId) &&
                                        (action.getZoneType() != null) && (action.getZoneType() == mZoneType)    )
                                    tmpList.add(action);

                            } else {
                                // Only one filter is set (the other is -1). An action is kept if
                                // its tenant address matches, or else if its zone type equals
                                // mZoneType. For example, with tenant 5 and zone -1, an action
                                // with tenant 5 is kept, and an action with tenant 7 and zone 2 is
                                // dropped.
                                if ((action.getTenantAddressId() != null) && (action.getTenantAddressId() != 0) && (action.getTenantAddressId() == mTenantAddressId)) {
                                    tmpList.add(action);
                                } else {
                                    if ((action.getZoneType() != null) && (action.getZoneType() == mZoneType)) {
                                        tmpList.add(action);
                                    }
                                }
                            }

                        }

                        mAdapter = new ListViewMeasuresAdapter(job.id(), tmpList);

                    }

                    break;

                // Uses the same filtering as the pest-exterminator case, but on actions whose
                // responsible party is the customer.
                case CompletionOverviewActivity.MODE_MEASURE_CU:
                    // Build the Adapter for Mode CUSTOMER
                    List<MobileJobAction> listTmp2 = MobileJobAction.getMobileJobActionsByResponsible( job.id(), ActionResponsible.CUSTOMER, 0 );

                    // No filter is set, so all customer actions are shown.
                    if( mTenantAddressId == -1 && mZoneType == -1 ) {
                        mAdapter = new ListViewMeasuresAdapter( job.id(), listTmp2 );
                    } else {
                        for (MobileJobAction action : listTmp2) {

                            // Both filters must match, as in the exterminator case.
                            if (mTenantAddressId != -1 && mZoneType != -1) {
                                if ((action.getTenantAddressId() != null) && (action.getTenantAddressId() != 0) && (action.getTenantAddressId() == mTenantAddressId) &&
                                        (action.getZoneType() != null) && (action.getZoneType() == mZoneType) )
                                    tmpList.add(action);

                            } else {
                                // Matches on either the tenant address or the zone type, with the
                                // same rules as the exterminator case.
                                if ((action.getTenantAddressId() != null) && (action.getTenantAddressId() != 0) && (action.getTenantAddressId() == mTenantAddressId)) {
                                    tmpList.add(action);
                                } else {
                                    if ((action.getZoneType() != null) && (action.getZoneType() == mZoneType)) {
                                        tmpList.add(action);
                                    }
                                }
                            }

                        }

                        mAdapter = new ListViewMeasuresAdapter(job.id(), tmpList);

                    }
                    break;

                // The only mode whose adapter does not get the job id; it is built from the
                // removed-traps category alone.
                case CompletionOverviewActivity.MODE_REMOVED:
                    mAdapter = new ListViewMobileSystemAdapter( CompletionOverviewActivity.CompletionUtils.TRAPS_REMOVED );
                    break;

                case CompletionOverviewActivity.MODE_NEW_INSTALL:
                    mAdapter = new ListViewTrapAdapter(job.id(), CompletionOverviewActivity.CompletionUtils.TRAPS_NEW_INSTALLED, 4 );
                    break;

                // Traps are queried by job, plan job, object, trap type and trap kind, so
                // mTrapTypeId and mTrapKindId must be set by the caller for this mode.
                case CompletionOverviewActivity.MODE_KIND_TYPE:
                    // Build the Adapter for Trap Types
                    List<SystemTrapView> traps = SystemTrapView.getSystemTrapViewsToObjectInTrapTypeAndTrapKind( job.id(), planMobileJob.id(), planMobileJob.objectId(), mTrapTypeId, mTrapKindId );
                    mAdapter = new ListViewTrapAdapter( job.id(), traps, 4 );

                    break;

                default:
                    // Unknown mode: the activity is closed. mAdapter stays null, and setAdapter
                    // below still runs with that null.
                    this.finish();
                    break;
            }

            // The adapter is set only here, inside the found-job branch. The layout manager is set
            // afterwards for every case.
            mRecyclerView.setAdapter(mAdapter);
        }

        //set LayoutManager for the recyclerview
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

    }

    /**
     * Back simply closes the activity and returns to the previous screen.
     */
    @Override
    public void onBackPressed()
    {
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch( item.getItemId() ){
            // The toolbar's up arrow, enabled in init, behaves the same as back.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
