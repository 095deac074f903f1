/*
 * Shows a summary for one mobile job as nine rows, each with a count (traps by result, new and
 * removed traps, measures by responsible party, open measures) that opens a detail screen when
 * tapped. init works out trap kind and type filters from the planned job, wires the tenant and
 * zone spinners and calls initListView, which rebuilds the rows and starts one AsyncTask per row.
 * Each task sets its row's number in the background, advances the shared progress bar and calls
 * onFinished, which hides the bar and refreshes the list once every row has reported. A language
 * picked in the menu is undone on back or home.
 */
package com.dalratia.pestsoft.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.ActionResponsible;
import com.dalratia.pestsoft.db.ActionState;
import com.dalratia.pestsoft.db.LanguageCode;
import com.dalratia.pestsoft.db.MobileDetailView;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.MobileJobAction;
import com.dalratia.pestsoft.db.MobileSystem;
import com.dalratia.pestsoft.db.OpenAction;
import com.dalratia.pestsoft.db.PlanMobileDetailsSchema;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.SiteZone;
import com.dalratia.pestsoft.db.StatusType;
import com.dalratia.pestsoft.db.SystemTrapView;
import com.dalratia.pestsoft.db.TrapType;
import com.dalratia.pestsoft.ui.objectstructure.AbstractItem;
import com.dalratia.pestsoft.utils.LanguageUtils;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.dalratia.pestsoft.utils.UiUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_completion_overview)
public class CompletionOverviewActivity extends ThemeAndLanguageChangeActivity implements UILoadingInterface{

    /**
     * Bundle key under which the language code captured when the screen first opened is kept
     * across recreation, so resetLanguage still restores that first language.
     */
    public static final String LANGUAGECODE = "languagecode";

    /**
     * Static holders for the latest result list of each trap query. Each background task replaces
     * its own list every time initListView runs, so the lists always reflect the last filters
     * used. The removed list holds MobileSystem rows; the others hold SystemTrapView rows.
     */
    public static class CompletionUtils {
        public static List<SystemTrapView> TRAPS_WITHOUT_INFEST;
        public static List<SystemTrapView> TRAPS_WITH_INFEST;
        public static List<SystemTrapView> TRAPS_WITH_DIFF;
        public static List<SystemTrapView> TRAPS_NOT_CONTROLLED;
        public static List<SystemTrapView> TRAPS_NEW_INSTALLED;
        public static List<MobileSystem> TRAPS_REMOVED;
    }

    /**
     * Mode values handed to ListViewActivity_ through mMode to pick the list it shows; the rows
     * built in initListView use 1 to 6, 9 and 10.
     */
    public static final int MODE_NO_INFEST = 1;

    public static final int MODE_INFEST = 2;

    public static final int MODE_DIFF = 3;

    public static final int MODE_NO_CONTR = 4;

    public static final int MODE_MEASURE_PE = 5;

    public static final int MODE_MEASURE_CU = 6;

    public static final int MODE_PICTURE = 7;

    public static final int MODE_OPEN = 8;

    public static final int MODE_REMOVED = 9;

    public static final int MODE_NEW_INSTALL = 10;

    public static final int MODE_KIND_TYPE = 12;

    public static final int MODE_TOTAL = 11;

    @ViewById(R.id.lv_comploverview)
    RecyclerView mListView;

    /**
     * Id of the mobile job, given by the starting intent. init looks the job up and calls
     * getPlanMobileJob on the result without a null check, so the id must name an existing job.
     */
    @Extra
    String mMobileJobId;

    /**
     * Passed on to the open-measures screen; the click handler sets it to true when the job is
     * found finished, and it then stays true for later clicks.
     */
    @Extra
    boolean mReadOnly = false;

    /**
     * Adapter for the nine rows; created once in init and refilled by every initListView call.
     */
    CustomListAdapter adapter;

    @ViewById(R.id.sp_zone)
    Spinner mZoneSpinner;

    @ViewById(R.id.sp_tenant)
    Spinner mTenantSpinner;

    @ViewById(R.id.sp_compl_lang)
    Spinner mLanguageSpinner;

    /**
     * Tenant address filter passed to every query and detail screen; -1 means no tenant filter,
     * which the measure counts test for explicitly.
     */
    int mTenantAddressId = -1;

    /**
     * Zone type filter taken from the selected zone; -1 means no zone filter.
     */
    int mZoneType = -1;

    @ViewById(R.id.ll_zone)
    LinearLayout mZoneLinearLayout;

    @ViewById(R.id.ll_tenant)
    LinearLayout mTenantLinearLayout;

    /**
     * True only when the selected tenant has an id that is present and not -1; written only in
     * onTenantFilterChanged.
     */
    boolean mTenantSpeficied = false;

    /**
     * Planned job that belongs to mMobileJobId; its id and object id feed every count query and
     * detail screen.
     */
    private PlanMobileJob mCurrentPlannedMobileJob;

    @ViewById(R.id.ll_progress)
    LinearLayout mProgressLayout;

    @ViewById(R.id.pb_progress)
    ProgressBar mProgress;

    /**
     * Trap kind ids listed as details of the planned job; filled in init and passed to the trap
     * queries.
     */
    private List<String> trapKindIds = new ArrayList<>();

    /**
     * Kind ids that MobileSystem returns for systems new to the job's object, queried with
     * trapKindIds; also passed to the trap queries.
     */
    private List<String> mobileTrapKindIds = new ArrayList<>();

    /**
     * Trap type ids the trap queries are restricted to. init builds this list and leaves it empty
     * when neither kind list has entries.
     */
    private List<String> mAllTrapTypes = new ArrayList<>();

    /**
     * A spinner reports a selection once when it is first set up. These flags swallow that first
     * report, because init already loads the list and a second load would start all nine tasks
     * again.
     */
    private boolean isFirstTenantSelection = true;
    private boolean isFirstZoneSelection = true;

    Tracker mTracker;

    /**
     * Receiver of each task's completion report; set to this activity in onCreate.
     */
    private UILoadingInterface uiLoadingInterface;

    /**
     * nanoTime stamp taken when initListView starts, used for the timing log in onFinished.
     */
    private long initStartTime;

    /**
     * Number of row tasks that have reported since the last complete load; reset to 0 when all
     * rows are done.
     */
    int onFinishedCount = 0;

    private String mLanguageCodeValue;

    /**
     * Called on the main thread from each task's onPostExecute. The counter is compared with the
     * adapter's item count, which is already nine here: the tasks start before updateDataSet in
     * initListView, but their onPostExecute can only run after initListView has returned on the
     * same thread. On the ninth report the bar is hidden, the counter is reset for the next load,
     * and notifyDataSetChanged rebinds the rows so the numbers written in the background appear.
     * The elapsed time is logged in ms, for example 2,500,000,000 ns gives 2500 ms.
     */
    @Override
    public void onFinished() {
        onFinishedCount++;
        if(onFinishedCount == adapter.getItemCount()){
            mProgressLayout.setVisibility(View.GONE);
            onFinishedCount = 0;
            adapter.notifyDataSetChanged();
            Log.d("Performance: ", "Execution time for initListView : " + (System.nanoTime() - initStartTime) / 1000000 + "ms ");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state means the activity is being recreated. Its stored code is kept so that the
        // language from the first opening stays the one resetLanguage restores; otherwise the
        // current UI language is captured.
        if (savedInstanceState != null) {
            mLanguageCodeValue = savedInstanceState.getString(LANGUAGECODE);
        } else {
            mLanguageCodeValue = PrefUtils.getUILanguage();
        }
        // Kept as a field so the anonymous tasks can report to this activity through the
        // interface.
        uiLoadingInterface = this;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs once the injected views exist. Sets up the toolbar, loads the planned job, computes the
     * kind and type restrictions, sets up both filter spinners and then starts the first load.
     */
    @AfterViews
    void init() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.Uebersicht));
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Obtain the shared Tracker instance.
        Application application = (Application) getApplication();
        // Tracker used by every row click to send an analytics event.
        mTracker = application.getDefaultTracker();

        // get current planned mobile job by mobile job
        mCurrentPlannedMobileJob = MobileJob.findById(mMobileJobId).getPlanMobileJob();

        // The adapter starts empty; initListView fills it at the end of this method.
        adapter = new CustomListAdapter(this, new ArrayList<>());
        mListView.setAdapter(adapter);
        mListView.setLayoutManager(new LinearLayoutManager(this));

        // Both kind lists must be ready before initListView, because every trap task reads them.
        trapKindIds = MobileDetailView.getMobileDetailIds(mCurrentPlannedMobileJob.id(), PlanMobileDetailsSchema.EntityType.SYSTEMKIND);
        mobileTrapKindIds = MobileSystem.getKindIdsToNewMobileSystemsToObject(mMobileJobId, mCurrentPlannedMobileJob.objectId(), trapKindIds);

        // Get Trap types (systemtype)
        List<String> trapTypeIds = MobileDetailView.getMobileDetailIds(mCurrentPlannedMobileJob.id(), PlanMobileDetailsSchema.EntityType.SYSTEMTYPE);
        // The type restriction is only built when either kind list has entries; otherwise
        // mAllTrapTypes stays the empty initial list. It starts as every trap type id. If the plan
        // names specific types, it is rebuilt as every type whose kind differs from the kinds of
        // the named types, plus the named ids. Example: types 1 and 2 of kind A and type 3 of kind
        // B, plan names 1, so types 1 and 2 are dropped and the result is [3, 1].
        if (!trapKindIds.isEmpty() || !mobileTrapKindIds.isEmpty()) {
            mAllTrapTypes = TrapType.getAllTrapTypIds();
            if (trapTypeIds.size() != 0) {
                mAllTrapTypes.clear();
                List<TrapType> allTrapTypes = TrapType.getAllTrapTypes();
                for (String typeId : trapTypeIds) {
                    // Plan type ids are strings parsed with Integer.valueOf, so a non-numeric id
                    // throws NumberFormatException. An id with no matching trap type is skipped.
                    TrapType trapType = TrapType.findById(Integer.valueOf(typeId));
                    if (trapType != null) {
                        // Iterates over a copy, because removing from the list being iterated
                        // would throw ConcurrentModificationException.
                        for (TrapType type : new ArrayList<>(allTrapTypes)) {
                            if (type.trapKindId().equals(trapType.trapKindId())) {
                                allTrapTypes.remove(type);
                            }
                        }
                    }
                }
                for (TrapType allTrapType : allTrapTypes) {
                    mAllTrapTypes.add(String.valueOf(allTrapType.id()));
                }
                // The named ids are added last, so each planned type is kept even though all types
                // of its kind were removed above.
                mAllTrapTypes.addAll(trapTypeIds);
            }
        }

        mTenantSpinner.setAdapter(new TenantAdapter(this, mCurrentPlannedMobileJob.objectId(), mCurrentPlannedMobileJob.id(), false));
        mZoneSpinner.setAdapter(new ZoneAdapter(this, mCurrentPlannedMobileJob.objectId(), mCurrentPlannedMobileJob.id()));
        // The zone listener is set in code, while the tenant spinner uses @ItemSelect. If the
        // chosen position yields no zone, mZoneType is left as it was and nothing reloads.
        mZoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                SiteZone zone = (SiteZone) parent.getAdapter().getItem(position);
                if (zone != null) {
                    mZoneType = zone.zoneType();
                    Log.i(CompletionOverviewActivity.class.getName(), "mZoneSpinner");
                    if (!isFirstZoneSelection)
                        initListView();
                    else
                        isFirstZoneSelection = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // With one entry or none there is nothing to choose, so the filter row is hidden.
        if (mTenantSpinner.getAdapter().getCount() <= 1)
            mTenantLinearLayout.setVisibility(View.GONE);
        if (mZoneSpinner.getAdapter().getCount() <= 1)
            mZoneLinearLayout.setVisibility(View.GONE);

        // First load; the first selection report of each spinner is skipped so this load is not
        // repeated.
        initListView();
    }

    @ItemSelect(R.id.sp_tenant)
    void onTenantFilterChanged(boolean selected, AddressHelper selectedItem) {
        if (selected) {
            if (selectedItem.mAddress != null && selectedItem.mAddress.id() != null)
                mTenantAddressId = selectedItem.mAddress.id();
            mTenantSpeficied = selectedItem.mAddress != null && selectedItem.mAddress.id() != null && selectedItem.mAddress.id() != -1;
            if (!isFirstTenantSelection) {
                initListView();
            } else
                isFirstTenantSelection = false;
        }
    }

    /**
     * Rebuilds all nine rows with a count of 0 and starts each row's count task right after adding
     * the row. The bar maximum of 9 matches the nine tasks, each adding one step. Every click
     * handler reads the filter fields when it is clicked, not when the row was built, so later
     * filter changes apply even before the reload ends.
     */
    void initListView() {
        Log.i(CompletionOverviewActivity.class.getName(), "initListView");
        mProgressLayout.setVisibility(View.VISIBLE);
        mProgress.setProgress(0);
        mProgress.setMax(9);
        initStartTime = System.nanoTime();

        List<IFlexible> items = new ArrayList<>();
        // No infestation
        ListEntry entry = new ListEntry(0, getResources().getString(R.string.KeinBefall), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each row click first sends an analytics event, with the FTP host as category and
                // the current user id in the label, and then opens the detail list with its mode,
                // the planned job id, both filters and the row's title.
                mTracker.send(new HitBuilders.EventBuilder().setCategory(PrefUtils.getFTPHost()).
                        setAction("Completion Overview \"No Infest Found\" Click").
                        setLabel("UserId: " + PrefUtils.getCurrentUserId()).
                        build());

                ListViewActivity_.intent(CompletionOverviewActivity.this).mMode(MODE_NO_INFEST).
                        mPlanMobileJobId(mCurrentPlannedMobileJob.id()).mTenantAddressId(mTenantAddressId).mZoneType(mZoneType).mTitle(getResources().getString(R.string.KeinBefall)).start();
            }
        });
        items.add(entry);
        // Call for this entry
        getNrOfTrapsWithoutInfest(entry);

        // Infestation
        entry = new ListEntry(1, getResources().getString(R.string.BefallOhneDP), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mTracker.send(new HitBuilders.EventBuilder().setCategory(PrefUtils.getFTPHost()).
                        setAction("Completion Overview \"Infestation\" Click").
                        setLabel("UserId: " + PrefUtils.getCurrentUserId()).
                        build());

                ListViewActivity_.intent(CompletionOverviewActivity.this).mMode(MODE_INFEST).
                        mPlanMobileJobId(mCurrentPlannedMobileJob.id()).mTenantAddressId(mTenantAddressId).mZoneType(mZoneType).mTitle(getResources().getString(R.string.BefallOhneDP)).start();
            }
        });
        items.add(entry);
        // Call for this entry
        getNrOfTrapsWithInfest(entry);

        // Difference
        entry = new ListEntry(2, getResources().getString(R.string.Abweichung), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mTracker.send(new HitBuilders.EventBuilder().setCategory(PrefUtils.getFTPHost()).
                        setAction("Completion Overview \"Difference\" Click").
                        setLabel("UserId: " + PrefUtils.getCurrentUserId()).
                        build());

                ListViewActivity_.intent(CompletionOverviewActivity.this).mMode(MODE_DIFF).
                        mPlanMobileJobId(mCurrentPlannedMobileJob.id()).mTenantAddressId(mTenantAddressId).mZoneType(mZoneType).mTitle(getResources().getString(R.string.Abweichung)).start();
            }
        });
        items.add(entry);
        // call for this entry
        getNrOfTrapsWithDiff(entry);

        // not checked
        entry = new ListEntry(3, getResources().getString(R.string.NichtKontrolliert), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mTracker.send(new HitBuilders.EventBuilder().setCategory(PrefUtils.getFTPHost()).
                        setAction("Completion Overview \"Not Checked\" Click").
                        setLabel("UserId: " + PrefUtils.getCurrentUserId()).
                        build());

                ListViewActivity_.intent(CompletionOverviewActivity.this).mMode(MODE_NO_CONTR).
                        mPlanMobileJobId(mCurrentPlannedMobileJob.id()).mTenantAddressId(mTenantAddressId).mZoneType(mZoneType).mTitle(getResources().getString(R.string.NichtKontrolliert)).start();
            }
        });
        items.add(entry);
        // call for this entry
        getNrOfTrapsNotControlled(entry);

        // new installed
        entry = new ListEntry(4, getResources().getString(R.string.SystemeNeuInstalliert), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mTracker.send(new HitBuilders.EventBuilder().setCategory(PrefUtils.getFTPHost()).
                        setAction("Completion Overview \"Not Checked\" Click").
                        setLabel("UserId: " + PrefUtils.getCurrentUserId()).
                        build());

                // new intent
                ListViewActivity_.intent(CompletionOverviewActivity.this).mMode(MODE_NEW_INSTALL).
                        mPlanMobileJobId(mCurrentPlannedMobileJob.id()).mTenantAddressId(mTenantAddressId).mZoneType(mZoneType).mTitle(getResources().getString(R.string.SystemeNeuInstalliert)).start();
            }
        });

        items.add(entry);
        // call for this entry
        getNrOfTrapsNewInstalled(entry);

        // traps removed
        entry = new ListEntry(5, getResources().getString(R.string.SystemeEntfernt), 0,true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mTracker.send(new HitBuilders.EventBuilder().setCategory(PrefUtils.getFTPHost()).
                        setAction("Completion Overview \"Not Checked\" Click").
                        setLabel("UserId: " + PrefUtils.getCurrentUserId()).
                        build());

                // new intent
                ListViewActivity_.intent(CompletionOverviewActivity.this).mMode(MODE_REMOVED).
                        mPlanMobileJobId(mCurrentPlannedMobileJob.id()).mTenantAddressId(mTenantAddressId).mZoneType(mZoneType).mTitle(getResources().getString(R.string.SystemeEntfernt)).start();
            }
        });

        items.add(entry);
        // call for this entry
        getNrOfTrapsRemoved(entry);

        // action to PE
        entry = new ListEntry(6, getResources().getString(R.string.MassnahmeSB), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mTracker.send(new HitBuilders.EventBuilder().setCategory(PrefUtils.getFTPHost()).
                        setAction("Completion Overview \"Measure PE\" Click").
                        setLabel("UserId: " + PrefUtils.getCurrentUserId()).
                        build());

                ListViewActivity_.intent(CompletionOverviewActivity.this).mMode(MODE_MEASURE_PE).
                        mPlanMobileJobId(mCurrentPlannedMobileJob.id()).mTenantAddressId(mTenantAddressId).mZoneType(mZoneType).mTitle(getResources().getString(R.string.MassnahmeSB)).start();
            }
        });
        items.add(entry);
        // call for this entry
        getNrOfMeasuresWithRespPe(entry);

        // action to customer
        entry = new ListEntry(7, getResources().getString(R.string.MassnahmeKU), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mTracker.send(new HitBuilders.EventBuilder().setCategory(PrefUtils.getFTPHost()).
                        setAction("Completion Overview \"Measure CU\" Click").
                        setLabel("UserId: " + PrefUtils.getCurrentUserId()).
                        build());


                ListViewActivity_.intent(CompletionOverviewActivity.this).mMode(MODE_MEASURE_CU).
                        mPlanMobileJobId(mCurrentPlannedMobileJob.id()).mTenantAddressId(mTenantAddressId).mZoneType(mZoneType).mTitle(getResources().getString(R.string.MassnahmeKU)).start();
            }
        });
        items.add(entry);
        // call for this entry
        getNrOfMeasuresWithRespCu(entry);

        // action open
        String title = getResources().getString(R.string.MassNahmen) + " " +
                getResources().getString(R.string.Offen) + "/" + getResources().getString(R.string.InBearbeitung);
        entry = new ListEntry(8, title, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mTracker.send(new HitBuilders.EventBuilder().setCategory(PrefUtils.getFTPHost()).
                        setAction("Completion Overview \"Open Measure\" Click").
                        setLabel("UserId: " + PrefUtils.getCurrentUserId()).
                        build());

                // The job is read again at click time, so a job finished meanwhile opens
                // read-only. A null finished flag counts as not finished.
                MobileJob currentMobileJob = MobileJob.findById(mMobileJobId);
                if(currentMobileJob != null && currentMobileJob.isJobFinished() != null && currentMobileJob.isJobFinished())
                    mReadOnly = true;
                // Open measures go to PreparationActivity_ rather than ListViewActivity_, with
                // section id 2, the same filters and the read-only flag.
                PreparationActivity_.intent(CompletionOverviewActivity.this).
                        mJobId(mCurrentPlannedMobileJob.id()).
                        mSectionId(2).
                        mTenantAddressId(mTenantAddressId).mZoneType(mZoneType).mReadOnly(mReadOnly).start();
            }
        });
        items.add(entry);
        getNrOfOpenMeasures(entry);


        // Replaces any rows from an earlier load. Until onFinished refreshes the list, a row may
        // still show 00.
        adapter.clear();
        adapter.updateDataSet(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the captured language, not the current one, so a language picked in the menu can
        // still be undone after recreation.
        outState.putString(LANGUAGECODE, mLanguageCodeValue);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up behaves like back: the captured language is restored before the screen closes.
            case android.R.id.home:
                // Reset language on home
                resetLanguage();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Reset language
        resetLanguage();
        finish();
    }

    /**
     * Compares the current preference language with the code captured in onCreate. Only when they
     * differ are the preference, the static LanguageUtils code and the activity language set back.
     * If the stored preference maps to no LanguageCode, nothing is restored.
     */
    void resetLanguage() {
        LanguageCode currentLanguageCode = LanguageCode.get(PrefUtils.getUILanguage());
        if (currentLanguageCode != null && !currentLanguageCode.value.equals(mLanguageCodeValue)) {
            PrefUtils.setUILanguage(mLanguageCodeValue);
            LanguageUtils.languageCode = LanguageCode.get(mLanguageCodeValue);
            setLanguage(mLanguageCodeValue);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.completion_overview_language_selection, menu);
        Spinner spinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.sp_compl_lang));
        spinner.setPopupBackgroundResource(R.drawable.popup_background);
        final ArrayAdapter<LanguageCode> adapter = new ArrayAdapter<>(this, R.layout.language_dropdown, LanguageCode.values());
        spinner.setAdapter(adapter);
        spinner.setSelection(adapter.getPosition(LanguageCode.get(PrefUtils.getUILanguage())));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapters, View v, int position, long id) {
                LanguageCode languageCode = adapter.getItem(position);
                if (languageCode != null) {
                    PrefUtils.setUILanguage(languageCode.value);
                    LanguageUtils.languageCode = languageCode;
                    setLanguage(languageCode.value);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapters) {
            }
        });
        return true;
    }

    /**
     * Flexible adapter for the rows. Both constructor arguments are ignored: the base gets null,
     * so it starts with no items and rows arrive only through updateDataSet. addListener(this)
     * registers the adapter itself as a listener.
     */
    public class CustomListAdapter extends FlexibleAdapter<IFlexible> {

        public CustomListAdapter(Context context, @Nullable List list) {
            super(null);
            addListener(this);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * One summary row: title, count, click handler and separator style. mNumber is written by a
     * background task and read when the row is bound after onFinished.
     */
    class ListEntry extends AbstractItem<ListEntry.ViewHolder> {

        String mTitle;

        long mNumber;

        View.OnClickListener mOnClickListener;

        /**
         * Only the removed-traps row uses the constructor that sets this to true.
         */
        boolean mBoldSeparator = false;

        ListEntry(int id, String title, long number, View.OnClickListener onClickListener) {
            super(id);
            mTitle = title;
            mNumber = number;
            mOnClickListener = onClickListener;

        }

        ListEntry(int id, String title, long number, boolean boldSeparator, View.OnClickListener onClickListener) {
            super(id);
            mTitle = title;
            mNumber = number;
            mOnClickListener = onClickListener;
            mBoldSeparator = boldSeparator;

        }

        /**
         * Binds the entry at the given position to the holder.
         *
         * @param adapter  The adapter containing this item.
         * @param holder   The ViewHolder where to bind the view for this item.
         * @param position The relative position of item in the adapter.
         */
        public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads) {
            // The item is taken from the adapter at this position, while the separator style comes
            // from this entry.
            ListEntry item = (ListEntry) adapter.getItem(position);
            holder.bind(item, mBoldSeparator);
        }

        public int getLayoutRes() {
            return R.layout.compl_overview_item;
        }

        @Override
        public ListEntry.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new ListEntry.ViewHolder(view, adapter);
        }

        /**
         * Looks up the row's views once so that bind only sets values.
         */
        class ViewHolder extends FlexibleViewHolder {

            TextView mTitleTextView;

            TextView mNumberTextview;

            LinearLayout mMainLayout;

            View mSeparator;

            View mSeparatorBold;

            public ViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter);
                mMainLayout = (LinearLayout) view.findViewById(R.id.ll_complovitem_main);
                mTitleTextView = (TextView) view.findViewById(R.id.tv_complovitem_title);
                mNumberTextview = (TextView) view.findViewById(R.id.tv_complovitem_nr);
                mSeparator = view.findViewById(R.id.v_separator);
                mSeparatorBold = view.findViewById(R.id.v_separator_bold);
            }

            /**
             * Rows with a count of 0 get no click handler, so empty categories cannot be opened.
             * The listener is cleared explicitly because holders are reused. The count is shown
             * with at least two digits (7 gives "07", 0 gives "00", 123 gives "123") and is only
             * written when a title is present.
             */
            public void bind(ListEntry item, boolean boldSeparator) {
                if (item != null) {
                    if (item.mNumber > 0)
                        mMainLayout.setOnClickListener(item.mOnClickListener);
                    else
                        mMainLayout.setOnClickListener(null);
                    if (item.mTitle != null && mTitleTextView != null) {
                        mTitleTextView.setText(item.mTitle);

                        if (item.mNumber >= 0 && mNumberTextview != null)
                            mNumberTextview.setText(String.format("%02d", item.mNumber));
                    }
                }

                // Both separators are set every time so a reused holder does not keep the previous
                // row's style.
                if (boldSeparator) {
                    mSeparatorBold.setVisibility(View.VISIBLE);
                    mSeparator.setVisibility(View.GONE);
                } else {
                    mSeparatorBold.setVisibility(View.GONE);
                    mSeparator.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Counts traps that got the OK status. Like every count task here, it runs its query in
     * doInBackground, advances the bar through publishProgress and reports to onFinished in
     * onPostExecute. With plain execute the tasks run one after another on a single background
     * thread.
     */
    void getNrOfTrapsWithoutInfest(final ListEntry listEntry) {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {

                // OK Status
                StatusType status = StatusType.getStatusTypeOk();
                List<String> listOfOkStatus = new ArrayList<>();
                listOfOkStatus.add(String.valueOf(status.id()));

                // Get this data
                CompletionUtils.TRAPS_WITHOUT_INFEST = SystemTrapView.getMobileJobTrapsModeNoInfest(mMobileJobId, mCurrentPlannedMobileJob.id(),
                        mCurrentPlannedMobileJob.objectId(), trapKindIds, mobileTrapKindIds, mAllTrapTypes, listOfOkStatus, mTenantAddressId, mZoneType);
                // Written off the main thread; it shows once onFinished rebinds the rows.
                listEntry.mNumber = CompletionUtils.TRAPS_WITHOUT_INFEST.size();

                publishProgress();

                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
                // Runs on the main thread. It adds one step to the current value, so the bar shows
                // how many of the nine tasks have finished their query.
                int progress = mProgress.getProgress();
                mProgress.setProgress(progress + 1);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Reports completion so onFinished can count this row.
                uiLoadingInterface.onFinished();
            }
        };
        task.execute();
    }

    /**
     * Counts infested traps with the same job, kind, type and filter arguments as the other trap
     * queries; the result also replaces TRAPS_WITH_INFEST.
     */
    void getNrOfTrapsWithInfest(final ListEntry listEntry) {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {

                // Get this data
                CompletionUtils.TRAPS_WITH_INFEST = SystemTrapView.getMobileJobTrapsModeInfest(mMobileJobId, mCurrentPlannedMobileJob.id(),
                        mCurrentPlannedMobileJob.objectId(), trapKindIds, mobileTrapKindIds, mAllTrapTypes, 0, mTenantAddressId, mZoneType);
                listEntry.mNumber = CompletionUtils.TRAPS_WITH_INFEST.size();
                publishProgress();

                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
                int progress = mProgress.getProgress();
                mProgress.setProgress(progress + 1);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                uiLoadingInterface.onFinished();
            }
        };
        task.execute();
    }

    /**
     * Counts traps with a deviation: the ids of the abnormal status types are looked up first and
     * passed to the query with the usual restrictions.
     */
    void getNrOfTrapsWithDiff(final ListEntry listEntry) {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {

                // get the ids of the abnormal status types
                List<String> statusIds = StatusType.getIdsOfAbnormalStatusTypes();

                // Get this data
                CompletionUtils.TRAPS_WITH_DIFF = SystemTrapView.getAbnormalMobileJobTraps(mMobileJobId, mCurrentPlannedMobileJob.id(), mCurrentPlannedMobileJob.objectId(),
                        trapKindIds, mobileTrapKindIds, mAllTrapTypes, mTenantAddressId, mZoneType, statusIds);
                listEntry.mNumber = CompletionUtils.TRAPS_WITH_DIFF.size();
                publishProgress();

                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
                int progress = mProgress.getProgress();
                mProgress.setProgress(progress + 1);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                uiLoadingInterface.onFinished();
            }
        };
        task.execute();
    }

    /**
     * Counts traps with no job entry. This query takes the type ids before the kind ids, unlike
     * the other trap queries.
     */
    void getNrOfTrapsNotControlled(final ListEntry listEntry) {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {

                // Get this data
                CompletionUtils.TRAPS_NOT_CONTROLLED = SystemTrapView.getSystemTrapViewWithoutJobTrap(mMobileJobId, mCurrentPlannedMobileJob.id(), mCurrentPlannedMobileJob.objectId(),
                        mAllTrapTypes, trapKindIds, mobileTrapKindIds, mTenantAddressId, mZoneType);
                // Set the count
                listEntry.mNumber = CompletionUtils.TRAPS_NOT_CONTROLLED.size();
                publishProgress();

                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
                int progress = mProgress.getProgress();
                mProgress.setProgress(progress + 1);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                uiLoadingInterface.onFinished();
            }
        };
        task.execute();
    }

    /**
     * Counts measures for which the pest exterminator is responsible. Without filters all are
     * counted. With both filters an action must match tenant and zone. With one filter an action
     * counts if its tenant matches or its zone matches. Example: tenant filter 5 and zone filter
     * -1 count an action with tenant 5 and skip one with tenant 7 and zone 3. A tenant id of 0
     * never matches.
     */
    void getNrOfMeasuresWithRespPe(final ListEntry listEntry) {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {

                List<MobileJobAction> mobileJobActions = MobileJobAction.getMobileJobActionsByResponsible(mMobileJobId, ActionResponsible.PEST_EXTERMINATOR, 0);

                int count = 0;

                // no filter
                if(mTenantAddressId == -1 && mZoneType == -1){
                    count = mobileJobActions.size();
                } else {
                    // check each mobile job action for address id and/or zone type
                    for(MobileJobAction action : mobileJobActions){
                        if(mTenantAddressId != -1 && mZoneType != -1) {
                            // The boxed ids are compared with int fields, so they are unboxed and
                            // compared by value; the null checks come first to avoid a
                            // NullPointerException on unboxing.
                            if(action.getTenantAddressId() != null && action.getTenantAddressId() != 0 && action.getTenantAddressId() == mTenantAddressId &&
                                    action.getZoneType() != null && action.getZoneType() == mZoneType)
                                count++;
                        } else if (action.getTenantAddressId() != null && action.getTenantAddressId() != 0 && action.getTenantAddressId() == mTenantAddressId){
                            count++;
                        } else if(action.getZoneType() != null && action.getZoneType() == mZoneType){
                            count++;
                        }
                    }
                }

                listEntry.mNumber = count;

                publishProgress();

                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
                int progress = mProgress.getProgress();
                mProgress.setProgress(progress + 1);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                uiLoadingInterface.onFinished();
            }
        };
        task.execute();
    }

    /**
     * Same count and filter rule as getNrOfMeasuresWithRespPe, but for measures whose responsible
     * party is the customer.
     */
    void getNrOfMeasuresWithRespCu(final ListEntry listEntry) {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {

                List<MobileJobAction> mobileJobActions = MobileJobAction.getMobileJobActionsByResponsible(mMobileJobId, ActionResponsible.CUSTOMER, 0);

                int count = 0;

                // no filter
                if(mTenantAddressId == -1 && mZoneType == -1){
                    count = mobileJobActions.size();
                } else {
                    // check each mobile job action for address id and/or zone type
                    for(MobileJobAction action : mobileJobActions){
                        if(mTenantAddressId != -1 && mZoneType != -1) {
                            if(action.getTenantAddressId() != null && action.getTenantAddressId() != 0 && action.getTenantAddressId() == mTenantAddressId &&
                                    action.getZoneType() != null && action.getZoneType() == mZoneType)
                                count++;
                        } else if (action.getTenantAddressId() != null && action.getTenantAddressId() != 0 && action.getTenantAddressId() == mTenantAddressId){
                            count++;
                        } else if(action.getZoneType() != null && action.getZoneType() == mZoneType){
                            count++;
                        }
                    }
                }

                listEntry.mNumber = count;
                publishProgress();

                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
                int progress = mProgress.getProgress();
                mProgress.setProgress(progress + 1);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                uiLoadingInterface.onFinished();
            }
        };
        task.execute();
    }

    /**
     * Counts open measures of the job's object. An open action counts unless a linked mobile job
     * action exists and is CLOSED, so an action with no linked mobile job action counts as open.
     * If the planned job cannot be reloaded the count is 0. The tenant and zone filter then works
     * as in the measure counts above.
     */
    void getNrOfOpenMeasures(final ListEntry listEntry) {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                // Get this data
                List<OpenAction> refinedOpenActions = new ArrayList<>();

                PlanMobileJob planMobileJob = PlanMobileJob.findById(mCurrentPlannedMobileJob.id());
                if(planMobileJob != null){
                    List<OpenAction> allActions = OpenAction.getOpenActionsByObjectId(planMobileJob.objectId());
                    for(OpenAction action : allActions){
                        // check for closed actions
                        MobileJobAction mobileJobAction = MobileJobAction.getMobileJobActionByOpenActionId(action.id());
                        if(mobileJobAction == null || mobileJobAction.actionStateId() != ActionState.CLOSED){
                            refinedOpenActions.add(action);
                        }
                    }
                }

                int count = 0;

                // no filter
                if(mTenantAddressId == -1 && mZoneType == -1){
                    count = refinedOpenActions.size();
                } else {
                    // check each open action for address id and/or zone type
                    for(OpenAction action : refinedOpenActions){
                        if(mTenantAddressId != -1 && mZoneType != -1) {
                            if(action.getTenantAddressId() != null && action.getTenantAddressId() != 0 && action.getTenantAddressId() == mTenantAddressId &&
                                    action.getZoneType() != null && action.getZoneType() == mZoneType)
                                count++;
                        } else if (action.getTenantAddressId() != null && action.getTenantAddressId() != 0 && action.getTenantAddressId() == mTenantAddressId){
                            count++;
                        } else if(action.getZoneType() != null && action.getZoneType() == mZoneType){
                            count++;
                        }
                    }
                }

                listEntry.mNumber = count;

                publishProgress();

                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
                int progress = mProgress.getProgress();
                mProgress.setProgress(progress + 1);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                uiLoadingInterface.onFinished();
            }
        };
        task.execute();
    }

    /**
     * Shows the planned job's instruction text in an info dialog.
     */
    @Click(R.id.iv_info)
    void onInfoClick(){
        UiUtils.showInfoDialog(this, getString(R.string.Info), mCurrentPlannedMobileJob.getInstruction());
    }

    /**
     * Counts systems newly installed on the object during this job. Only job, object and filters
     * are passed, with no kind or type restriction.
     */
    private void getNrOfTrapsNewInstalled(final ListEntry listEntry) {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {

                // Get this data
                CompletionUtils.TRAPS_NEW_INSTALLED = SystemTrapView.getNewToObject(mMobileJobId, mCurrentPlannedMobileJob.objectId(), mTenantAddressId, mZoneType);
                listEntry.mNumber = CompletionUtils.TRAPS_NEW_INSTALLED.size();
                publishProgress();

                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
                int progress = mProgress.getProgress();
                mProgress.setProgress(progress + 1);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                uiLoadingInterface.onFinished();
            }
        };
        task.execute();
    }

    /**
     * Counts mobile systems removed from the object in this job; this is the row drawn with the
     * bold separator.
     */
    private void getNrOfTrapsRemoved(final ListEntry listEntry) {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {

                // Get this data
                CompletionUtils.TRAPS_REMOVED = MobileSystem.getDeleteMobileSystemsToObjectAndMobileJob(mMobileJobId, mCurrentPlannedMobileJob.objectId(), mTenantAddressId, mZoneType);
                listEntry.mNumber = CompletionUtils.TRAPS_REMOVED.size();
                publishProgress();

                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
                int progress = mProgress.getProgress();
                mProgress.setProgress(progress + 1);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                uiLoadingInterface.onFinished();
            }
        };
        task.execute();
    }

}
