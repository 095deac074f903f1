/*
 * Displays and edits the structure of one job's object: buildings, sections, rooms and the systems
 * placed in them, listed through a StructureAdapter in a RecyclerView. The adapter reports user
 * actions back through the StructureListener callbacks. Each callback first runs
 * startJobAndTimetracking, then saves the affected records and refreshes the adapter. Bulk work
 * runs in AsyncTasks that share one ProgressDialog, and initProgress must create that dialog
 * before each task executes. Removing or deactivating a system recomputes the highest system
 * number for its availability in the ObjectStructureCount singleton. The search field and the
 * availability spinner both narrow the list through mAdapter.constrain.
 */
package com.dalratia.pestsoft.ui.objectstructure;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.BuildingView;
import com.dalratia.pestsoft.db.ExportActionType;
import com.dalratia.pestsoft.db.MobileBuilding;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.MobileJobTrap;
import com.dalratia.pestsoft.db.MobileRoom;
import com.dalratia.pestsoft.db.MobileSection;
import com.dalratia.pestsoft.db.MobileSystem;
import com.dalratia.pestsoft.db.MobileSystemSchema;
import com.dalratia.pestsoft.db.PlanMobileWorker;
import com.dalratia.pestsoft.db.RoomView;
import com.dalratia.pestsoft.db.SectionView;
import com.dalratia.pestsoft.db.SectionViewSchema;
import com.dalratia.pestsoft.db.SiteSystemTemplate;
import com.dalratia.pestsoft.db.SystemTrapView;
import com.dalratia.pestsoft.db.TrapSchema;
import com.dalratia.pestsoft.timetracking.Timetracker;
import com.dalratia.pestsoft.ui.CaptureOrderActivity;
import com.dalratia.pestsoft.ui.StructureListener;
import com.dalratia.pestsoft.ui.ThemeAndLanguageChangeActivity;
import com.dalratia.pestsoft.ui.TimetrackingInfoBar;
import com.dalratia.pestsoft.ui.filter.AvailabilityFilterAdapter;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.PrefUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_object_structure_actvity)
public class ObjectStructureActvity extends ThemeAndLanguageChangeActivity implements StructureListener {

    @ViewById(R.id.rv_building)
    RecyclerView buildingRecyclerView;

    @ViewById(R.id.ll_options)
    LinearLayout mOptionsLinearLayout;

    @ViewById(R.id.sp_availability)
    Spinner mAvailabilitySpinner;

    @ViewById(R.id.timetrackingInfoObjectStructure)
    TimetrackingInfoBar mTimetrackingInfoBar;

    /**
     * Job id used to load mCurrentMobileJob, and passed as-is to the MobileSystem and
     * MobileJobTrap lookups of this job.
     */
    @Extra
    String mMobileJobId;

    /**
     * Loaded into mPlanMobileWorker in init(), and passed to the timetracker when an activity is
     * started.
     */
    @Extra
    int mPlanMobileWorkerId;

    /**
     * Mirrors whether the options panel with the availability spinner is visible, so the filter
     * menu item can toggle it.
     */
    private boolean mShowOptions = false;
    /**
     * Current availability filter; it starts at ALL and is sent to constrain() together with
     * mSearchString whenever either of them changes.
     */
    private TrapSchema.TrapAvailability mAvailabilityFilter = TrapSchema.TrapAvailability.ALL;

    private MobileJob mCurrentMobileJob;

    private PlanMobileWorker mPlanMobileWorker;
    private StructureAdapter mAdapter;

    /**
     * Last text typed in the search field, kept so that a change of the availability filter can
     * reapply it.
     */
    private String mSearchString = "";
    /**
     * Set once systems are added, removed or deactivated; onBackPressed then returns result code 3
     * to the caller.
     */
    private boolean mManualChanges = false;

    /**
     * Shared dialog that is replaced on every initProgress call; CreateSystemsTask and the removal
     * tasks read this field when they run.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The job is loaded here, before the views exist, because init() needs it for the title,
        // the timetracking check and the adapter; init() only guards the title against a null job.
        mCurrentMobileJob = MobileJob.findById(mMobileJobId);
    }

    /**
     * Runs once the layout views have been bound. It sets up the toolbar, may ask to start
     * timetracking, and creates the adapter; mAdapter stays null until this method has run.
     */
    @AfterViews
    void init() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        setSupportActionBar(toolbar);

        String designation = "";

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            if (mCurrentMobileJob != null) {
                designation = mCurrentMobileJob.orderNumber();
            }
            // The title is the Struktur string followed by " #" and the order number, or by
            // nothing when no job was found.
            actionBar.setTitle(getResources().getString(R.string.Struktur) + " #" + designation);
        }

        // The worker record is needed later by startJobAndTimetracking to read its order state.
        mPlanMobileWorker = PlanMobileWorker.findById(mPlanMobileWorkerId);

        // The prompt appears only when timetracking is enabled and the timetracker's current
        // activity belongs to a different planned order than this job. Answering "No" only delays
        // things, since every later structure change calls startJobAndTimetracking, which starts
        // tracking under the same condition.
        if(PrefUtils.getUseTimetracking()
                && Timetracker.getInstance().getCurrentActivityPlannedOrderNumber() != mCurrentMobileJob.plannedOrderId().intValue()) {
            new MaterialDialog.Builder(this)
                    .title(R.string.Zeiterfassung2)
                    .content(R.string.ZeiterfassungStarten)
                    .positiveText(R.string.Ja)
                    .negativeText(R.string.Nein)
                    .onPositive(new MaterialDialog.SingleButtonCallback(){
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            startJobAndTimetracking();
                        }
                    })
                    .show();
        }

        mAvailabilitySpinner.setAdapter(new AvailabilityFilterAdapter(this));
        // The adapter gets the RecyclerView, this activity as its StructureListener, and the job;
        // every callback below comes back through it.
        mAdapter = new StructureAdapter(buildingRecyclerView, this, mCurrentMobileJob);
        buildingRecyclerView.setAdapter(mAdapter);
        buildingRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.structure_actions, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Links the search widget to this activity's searchable configuration and keeps the field
        // expanded rather than shown as an icon.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing extra because the list is already filtered as the user
                // types; returning true consumes the event.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Each keystroke stores the query and refilters straight away, using the current
                // availability filter.
                mSearchString = query;
                mAdapter.constrain(mSearchString, mAvailabilityFilter);
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filter:
                // Toggles the options panel. The icon is changed together with the flag so that
                // the next tap takes the opposite branch.
                if (mShowOptions) {
                    mOptionsLinearLayout.setVisibility(View.GONE);
                    mShowOptions = false;
                    item.setIcon(R.drawable.ic_filter_close);
                } else {
                    mOptionsLinearLayout.setVisibility(View.VISIBLE);
                    mShowOptions = true;
                    item.setIcon(R.drawable.ic_filter_open);
                }
                return true;
            case android.R.id.home:
                // The toolbar's up arrow goes through the same back logic, so the adapter can
                // handle it first.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The adapter gets the first chance to handle back; the activity finishes only when the
        // adapter returns false. Back does nothing before init() has created the adapter.
        if(mAdapter != null && !mAdapter.onBackPressed()) {
            if(mManualChanges) {
                if (mAdapter != null) {
                    Intent intent = new Intent();
                    // With manual changes the caller receives result code 3 and an
                    // mTotalSystemCount of -1. Without changes no result is set before finish().
                    intent.putExtra("mTotalSystemCount", -1);
                    setResult(3, intent);
                } else {
                    setResult(3);
                }
            }
            finish();
        }
    }

    private void startJobAndTimetracking() {
        // The deactivation task calls in from its worker thread; the toasts and the info bar
        // need the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startJobAndTimetracking();
                }
            });
            return;
        }
        // Returns early when the job has no plan job and timetracking is either disabled or
        // already running for this planned order. A job without a plan job therefore only ever
        // gets its timetracking started here, and never the state handling below.
        if(mCurrentMobileJob.getPlanMobileJob() == null
                && (!PrefUtils.getUseTimetracking() || Timetracker.getInstance().getCurrentActivityPlannedOrderNumber() == mCurrentMobileJob.plannedOrderId().intValue()) ) {
            return;
        }
        // A finished job only shows a toast; neither the state nor timetracking is touched.
        if(mCurrentMobileJob != null && mCurrentMobileJob.isJobFinished()) {
            Toast.makeText(this, R.string.ErfassungAbgeschlossen, Toast.LENGTH_SHORT).show();
            return;
        } else if(mCurrentMobileJob != null && mPlanMobileWorker.orderState().intValue() != 7) {
            mCurrentMobileJob.setDateIfFirstActionOrTrap();
            mCurrentMobileJob.sendSetJobStateIfFirstActionOrTrap(this, 7, mPlanMobileWorker);
        }

        // Timetracking starts only when the current activity belongs to another planned order.
        // After it starts, the numbers match, so later calls from other callbacks do not start it
        // again.
        if(PrefUtils.getUseTimetracking()
                && Timetracker.getInstance().getCurrentActivityPlannedOrderNumber() != mCurrentMobileJob.plannedOrderId().intValue()) {
            Timetracker.getInstance().startActivity(1, mCurrentMobileJob.getPlanMobileJobId(), mPlanMobileWorkerId);
            // The info bar is refreshed so it shows the newly started activity.
            mTimetrackingInfoBar.update();
            Toast.makeText(this, R.string.ZeiterfassungGestartet, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBuildingAdded(String name) {
        startJobAndTimetracking();
        // A new building gets buildingId 0 and is marked not dirty; the job supplies the object id
        // and the job UUID.
        MobileBuilding mobileBuilding = new MobileBuilding(null);
        mobileBuilding.buildingId(0);
        mobileBuilding.actionDateTime(Calendar.getInstance().getTime());
        mobileBuilding.actionType(ExportActionType.UPDATE);
        mobileBuilding.actionUser(PrefUtils.getCurrentUserId());
        mobileBuilding.actionDateTime(Calendar.getInstance().getTime());
        mobileBuilding.buildingName(name);
        mobileBuilding.objectId(mCurrentMobileJob.objectId());
        mobileBuilding.mobileJobUUID(mCurrentMobileJob.id());
        mobileBuilding.flagDirty(false);
        mobileBuilding.save();
        // The list entry is looked up by buildingId 0 plus the saved record's id(), so save() has
        // to come first or the lookup would find no row.
        mAdapter.insertBuilding(BuildingView.getBuildingToIdOrUuid(mobileBuilding.buildingId(), mobileBuilding.id()));
    }

    @Override
    public void onSectionAdded(BuildingView buildingView, String name) {
        startJobAndTimetracking();
        // A new section gets sectionId 0, and its parent is stored both as the building's numeric
        // id and as its UUID, taken from the view the adapter passed in.
        MobileSection mobileSection = new MobileSection(null);
        mobileSection.sectionId(0);
        mobileSection.actionDateTime(Calendar.getInstance().getTime());
        mobileSection.actionType(ExportActionType.UPDATE);
        mobileSection.actionUser(PrefUtils.getCurrentUserId());
        mobileSection.actionDateTime(Calendar.getInstance().getTime());
        mobileSection.sectionName(name);
        mobileSection.buildingId(buildingView.buildingId());
        mobileSection.uuidBuilding(buildingView.buildingUuid());
        mobileSection.objectId(mCurrentMobileJob.objectId());
        mobileSection.mobileJobUUID(mCurrentMobileJob.id());
        mobileSection.save();
        // As with buildings, the section must be saved before its view row can be fetched by id or
        // UUID and inserted.
        mAdapter.insertSection(SectionViewSchema.getSectionToIdOrUuid(mobileSection.sectionId(), mobileSection.id()));
    }

    @Override
    public void onRoomAdded(SectionView sectionView, String name, String description, int zoneId) {
        startJobAndTimetracking();
        // A new room gets roomId 0 and tenantAddressId 0, keeps the zone chosen in the dialog, and
        // is linked to its section by both id and UUID.
        MobileRoom mobileRoom = new MobileRoom(null);
        mobileRoom.roomId(0);
        mobileRoom.actionType(ExportActionType.UPDATE);
        mobileRoom.actionDateTime(Calendar.getInstance().getTime());
        mobileRoom.actionUser(PrefUtils.getCurrentUserId());
        mobileRoom.actionDateTime(Calendar.getInstance().getTime());
        mobileRoom.roomName(name);
        mobileRoom.description(description);
        mobileRoom.zoneId(zoneId);
        mobileRoom.tenantAddressId(0);
        mobileRoom.sectionId(sectionView.sectionId());
        mobileRoom.uuidSection(sectionView.sectionUuid());
        mobileRoom.objectId(mCurrentMobileJob.objectId());
        mobileRoom.mobileJobUUID(mCurrentMobileJob.id());
        mobileRoom.save();
        // Only this saved room is inserted into the adapter; systems are created separately
        // through onSystemsAdded.
        mAdapter.insertRoom(RoomView.getRoomToIdOrUuid(mobileRoom.roomId(), mobileRoom.id()));
    }

    @Override
    public void onSystemsAdded(BuildingView mobileBuilding,
                               SectionView mobileSection,
                               RoomView mobileRoom,
                               SiteSystemTemplate template,
                               Integer systemNumber,
                               int amount,
                               String posDescription,
                               String description) {

        startJobAndTimetracking();

        // Adding systems counts as a manual change for the result returned on back.
        mManualChanges = true;
        SystemCreationHelper systemCreationHelper = new SystemCreationHelper(
                mobileBuilding,
                mobileSection,
                mobileRoom,
                template,
                systemNumber,
                amount,
                posDescription, description);

        // The dialog's maximum equals the number of systems, so the task's per-system progress
        // reaches 100 percent on the last one.
        initProgress(amount, getString(R.string.SystemeErstellen));

        new CreateSystemsTask().execute(systemCreationHelper);
    }

    @Override
    public void onBuildingRemoved(MobileBuilding building) {
        startJobAndTimetracking();
        // Removal dialogs have a maximum of 0 and only give a message; the dialog itself is handed
        // on to the adapter's remove method by the task.
        initProgress(0, getString(R.string.Loeschen) + " " + getString(R.string.Building));
        new RemoveBuildingTask().execute(building);
    }

    @Override
    public void onBuildingEdited(MobileBuilding building) {
        startJobAndTimetracking();
        // Edits of buildings, sections and rooms all follow the same pattern: refresh the action
        // time, set the dirty flag, save, then refresh the whole adapter.
        building.actionDateTime(Calendar.getInstance().getTime());
        building.flagDirty(true);
        building.save();
        mAdapter.update();
    }

    @Override
    public void onSectionRemoved(MobileSection section) {
        startJobAndTimetracking();
        initProgress(0, getString(R.string.Loeschen) + " " + getString(R.string.Sektion));
        new RemoveSectionTask().execute(section);
    }

    @Override
    public void onSectionEdited(MobileSection section) {
        startJobAndTimetracking();
        section.actionDateTime(Calendar.getInstance().getTime());
        section.flagDirty(true);
        section.save();
        mAdapter.update();
    }

    @Override
    public void onRoomRemoved(MobileRoom mobileRoom) {
        startJobAndTimetracking();
        initProgress(0, getString(R.string.Loeschen) + " " + getString(R.string.Raum));
        new RemoveRoomTask().execute(mobileRoom);
    }

    @Override
    public void onRoomEdited(MobileRoom room) {
        startJobAndTimetracking();
        room.actionDateTime(Calendar.getInstance().getTime());
        room.flagDirty(true);
        room.save();
        mAdapter.update();
    }

    @Override
    public void onSystemRemoved(SystemTrapView systemItem, MobileJobTrap trap, boolean delayAdapterNotification) {
        startJobAndTimetracking();
        mManualChanges = true;
        // Resolves the list row to this job's system record, which is the one removed below.
        MobileSystem mobileSystem = systemItem.getMobileSystem(mMobileJobId);
        // The row leaves the adapter before the record is deleted; delayAdapterNotification is
        // passed through unchanged, and the deactivation task always passes false.
        mAdapter.removeSystem(mobileSystem, delayAdapterNotification);
        // Availability and number are read before remove() so the recount below can use them.
        int availability = mobileSystem.availability();
        int systemNumber = mobileSystem.systemNumber();
        mobileSystem.remove();
        if (trap != null) {
            trap.remove();
        }
        List<SystemTrapView> systemTrapViewList = SystemTrapView.getSystemTrapToObjectIdAndAvailability(
                mCurrentMobileJob.objectId(),
                mCurrentMobileJob.id(),
                availability);

        // The view's stored highest numbers are read from the first row returned; an empty result
        // leaves 0.
        int highestNumberInDatabase = 0;
        if(!systemTrapViewList.isEmpty()) {
            if (availability == TrapSchema.TrapAvailability.PERMANENT.value()) {
                highestNumberInDatabase = systemTrapViewList.get(0).highestNumberPermanent();
            } else {
                highestNumberInDatabase = systemTrapViewList.get(0).highestNumberTemporary();
            }
        }
        // Worked example: the removed system was number 5 and the view reports 4 as the highest,
        // so 5 == 4 + 1 and the count becomes 4. If number 3 was removed while the view reports 6,
        // the else branch scans for the real maximum instead.
        if (systemNumber == highestNumberInDatabase + 1) {
            if (availability == TrapSchema.TrapAvailability.PERMANENT.value()) {
                ObjectStructureCount.getInstance().highestSystemCountPermanent = highestNumberInDatabase;
            } else {
                ObjectStructureCount.getInstance().highestSystemCountTemporary = highestNumberInDatabase;
            }
        } else {
            // The maximum starts from the view's highest value and is raised by any larger row
            // number in the view list, and then by any larger number among this job's systems with
            // the same availability.
            int searchNumber = highestNumberInDatabase;

            if(!systemTrapViewList.isEmpty()) {
                for (SystemTrapView trapView : systemTrapViewList) {
                    if(trapView != null && trapView.number() > searchNumber) {
                        searchNumber = trapView.number();
                    }
                }
            }

            List<MobileSystem> mobileSystemList = MobileSystem.getMobileSystemsToObjectAndMobileJobAndAvailability(
                    mCurrentMobileJob.objectId(),
                    mCurrentMobileJob.id(),
                    availability);

            for(MobileSystem system : mobileSystemList) {
                if (system.systemNumber() > searchNumber) {
                    searchNumber = system.systemNumber();
                }
            }

            // Only the counter that matches the removed system's availability is overwritten; the
            // other one keeps its value.
            if (availability == TrapSchema.TrapAvailability.PERMANENT.value()) {
                ObjectStructureCount.getInstance().highestSystemCountPermanent = searchNumber;
            } else {
                ObjectStructureCount.getInstance().highestSystemCountTemporary = searchNumber;
            }
        }
    }

    @Override
    public void onSystemEdited(MobileSystem mobileSystem) {
        startJobAndTimetracking();
        mobileSystem.actionType(ExportActionType.UPDATE);
        mobileSystem.actionUser(PrefUtils.getCurrentUserId());
        mobileSystem.actionDateTime(Calendar.getInstance().getTime());
        // The job UUID is filled in only when the system has none, so an existing link is kept.
        if(mobileSystem.mobileJobUUID() == null) {
            mobileSystem.mobileJobUUID(mCurrentMobileJob.id());
        }
        Log.i(ObjectStructureActvity.class.getName(), "bla: Flag Dirty MS: " + mobileSystem.systemNumber() + " " + mobileSystem.getTrapKind().kindName());
        // A system that is still marked NEW_SYSTEM keeps that flag; any other system becomes
        // CHANGED. Worked example: editing a system created in this session leaves it NEW_SYSTEM.
        if(mobileSystem.flagDirty() != MobileSystemSchema.FlagDirtyEnum.NEW_SYSTEM.value()) {
            mobileSystem.flagDirty(MobileSystemSchema.FlagDirtyEnum.CHANGED.value());
        }
        mobileSystem.save();
        mAdapter.editSystem(mobileSystem);
    }

    @Override
    public void onSystemDeactivated(SystemTrapView systemItem, boolean delayAdapterNotification) {
        startJobAndTimetracking();
        mManualChanges = true;
        MobileSystem mobileSystem = systemItem.getMobileSystem(mMobileJobId);
        mAdapter.removeSystem(mobileSystem, delayAdapterNotification);
        int availability = mobileSystem.availability();
        int systemNumber = mobileSystem.systemNumber();

        mobileSystem.actionType(ExportActionType.DELETE);
        mobileSystem.mobileJobUUID(mCurrentMobileJob.id());
        mobileSystem.actionUser(PrefUtils.getCurrentUserId());
        mobileSystem.actionDateTime(Calendar.getInstance().getTime());
        // dateRemoved is stored as text in the yyyy-MM-dd HH:mm:ss pattern, the same pattern that
        // CreateSystemsTask uses for dateInstalled.
        mobileSystem.dateRemoved(DateUtils.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime()));
        mobileSystem.flagDirty(MobileSystemSchema.FlagDirtyEnum.DELETE.value());
        mobileSystem.save();

        // The recount runs after save() so that the queries see the system's new state; the
        // branches below match those in onSystemRemoved.
        List<SystemTrapView> systemTrapViewList = SystemTrapView.getSystemTrapToObjectIdAndAvailability(
                mCurrentMobileJob.objectId(),
                mCurrentMobileJob.id(),
                availability);

        int highestNumberInDatabase = 0;
        if(!systemTrapViewList.isEmpty()) {
            if (availability == TrapSchema.TrapAvailability.PERMANENT.value()) {
                highestNumberInDatabase = systemTrapViewList.get(0).highestNumberPermanent();
            } else {
                highestNumberInDatabase = systemTrapViewList.get(0).highestNumberTemporary();
            }
        }
        if (systemNumber == highestNumberInDatabase + 1) {
            if (availability == TrapSchema.TrapAvailability.PERMANENT.value()) {
                ObjectStructureCount.getInstance().highestSystemCountPermanent = highestNumberInDatabase;
            } else {
                ObjectStructureCount.getInstance().highestSystemCountTemporary = highestNumberInDatabase;
            }
        } else {
            int searchNumber = highestNumberInDatabase;

            if(!systemTrapViewList.isEmpty()) {
                for (SystemTrapView trapView : systemTrapViewList) {
                    if(trapView != null && trapView.number() > searchNumber) {
                        searchNumber = trapView.number();
                    }
                }
            }

            List<MobileSystem> mobileSystemList = MobileSystem.getMobileSystemsToObjectAndMobileJobAndAvailability(
                    mCurrentMobileJob.objectId(),
                    mCurrentMobileJob.id(),
                    availability);

            for(MobileSystem system : mobileSystemList) {
                if (system.systemNumber() > searchNumber) {
                    searchNumber = system.systemNumber();
                }
            }

            if (availability == TrapSchema.TrapAvailability.PERMANENT.value()) {
                ObjectStructureCount.getInstance().highestSystemCountPermanent = searchNumber;
            } else {
                ObjectStructureCount.getInstance().highestSystemCountTemporary = searchNumber;
            }
        }
    }

    @Override
    public void onSystemsDeactivated(SystemTrapView... systemItems) {
        startJobAndTimetracking();
        // An empty or null selection shows no dialog. Otherwise the message gives the number of
        // systems and the current date.
        if(systemItems != null && systemItems.length > 0) {
            new MaterialDialog.Builder(this)
                    .title(getString(R.string.Inaktiv))
                    .content(getString(R.string.LoeschenSysteme, systemItems.length, DateUtils.format(Calendar.getInstance().getTime())))
                    .positiveText(R.string.OK)
                    .negativeText(R.string.Abbrechen)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // initProgress runs inside the OK callback, so the dialog that is
                            // passed to the task is the one created for this batch, with its
                            // maximum set to the batch size.
                            initProgress(systemItems.length, getString(R.string.SystemeInaktivSetzen));
                            new DeactivateSystemsTask(mProgressDialog).execute(systemItems);
                        }
                    })
                    .show();
        }
    }

    /**
     * Must run before a task is executed, because the tasks' onPreExecute calls show() on the
     * dialog. Each call replaces mProgressDialog, and the dialog cannot be cancelled by the user.
     */
    void initProgress(int max, String message) {
        mProgressDialog = new ProgressDialog(this, R.style.DefaultTheme_DialogAlert);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMax(max);
        mProgressDialog.setMessage(message);
    }

    /**
     * Becomes true after the spinner's first selection event.
     */
    private boolean isInitAvailabilitySelection = false;

    @ItemSelect(R.id.sp_availability)
    void onAvailabilityFilterChanged(boolean selected, AvailabilityFilterAdapter.Pair filterPair) {
        // The first selection event, which a Spinner delivers for its initial item, only stores
        // the filter. Later events refilter the adapter with the stored search text.
        if (selected) {
            mAvailabilityFilter = filterPair.filter;
            if (isInitAvailabilitySelection) {
                Log.i(CaptureOrderActivity.class.getName(), "onAvailabilityFilterChanged");
                mAdapter.constrain(mSearchString, mAvailabilityFilter);
            } else {
                isInitAvailabilitySelection = true;
            }
        }
    }

    /**
     * Creates the requested number of systems on a worker thread and reports progress after each
     * one. The new rows are inserted into the adapter on the UI thread once all of them are saved.
     */
    private class CreateSystemsTask extends AsyncTask<SystemCreationHelper, Integer, List<SystemTrapView>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected List<SystemTrapView> doInBackground(SystemCreationHelper... params) {
            // Only the first helper is read; onSystemsAdded always passes exactly one.
            SystemCreationHelper creationHelper = params[0];
            List<SystemTrapView> systemTrapViews = new ArrayList<>();
            for (int i = 0; i < creationHelper.amount; i++) {
                MobileSystem mobileSystem = new MobileSystem(null);
                mobileSystem.actionType(ExportActionType.UPDATE);
                mobileSystem.actionDateTime(Calendar.getInstance().getTime());
                mobileSystem.dateInstalled(DateUtils.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime()));
                mobileSystem.actionUser(PrefUtils.getCurrentUserId());
                mobileSystem.actionDateTime(Calendar.getInstance().getTime());

                mobileSystem.systemId(0);
                // Numbers are consecutive from the starting number. Worked example: systemNumber
                // 10 with amount 3 gives systems 10, 11 and 12.
                mobileSystem.systemNumber(creationHelper.systemNumber + i);
                // Without a template the trap kind, type, unit, limit value, group, availability
                // and template id are left unset.
                if (creationHelper.template != null) {
                    mobileSystem.trapKindId(creationHelper.template.trapKindId());
                    mobileSystem.trapTypeId(creationHelper.template.trapTypeId());
                    mobileSystem.trapUnitId(creationHelper.template.trapUnitId());
                    mobileSystem.limitValue(creationHelper.template.limitValue());
                    mobileSystem.systemGroupId(creationHelper.template.trapSystemId());
                    mobileSystem.availability(creationHelper.template.availability());
                    mobileSystem.siteSystemTemplateId(creationHelper.template.siteSystemTplId());
                }
                mobileSystem.posDescription(creationHelper.posDescription);
                mobileSystem.description(creationHelper.description);
                // Location fields come from the building, section and room views chosen in the
                // dialog, each as a numeric id and a UUID; the zone and tenant address are copied
                // from the room.
                mobileSystem.buildingId(creationHelper.mobileBuilding.buildingId());
                mobileSystem.uuidBuilding(creationHelper.mobileBuilding.buildingUuid());
                mobileSystem.sectionId(creationHelper.mobileSection.sectionId());
                mobileSystem.uuidSection(creationHelper.mobileSection.sectionUuid());
                mobileSystem.roomId(creationHelper.mobileRoom.roomId());
                mobileSystem.uuidRoom(creationHelper.mobileRoom.roomUuid());
                mobileSystem.zoneType(creationHelper.mobileRoom.zoneId());
                mobileSystem.objectId(mCurrentMobileJob.objectId());
                mobileSystem.mobileJobUUID(mCurrentMobileJob.id());
                mobileSystem.tenantAddressId(creationHelper.mobileRoom.tenantAddressId());
                // Marked NEW_SYSTEM, which onSystemEdited keeps on later edits.
                mobileSystem.flagDirty(MobileSystemSchema.FlagDirtyEnum.NEW_SYSTEM.value());
                mobileSystem.save();

                // As with buildings, the view row is found through systemId 0 and the saved
                // record's id, so it is fetched after save().
                systemTrapViews.add(SystemTrapView.getSystemTrapToIdOrUuid(mobileSystem.systemId(), mobileSystem.id()));
                // Publishes i + 1, so after the last system the progress equals amount, the
                // dialog's maximum.
                publishProgress(i + 1);
            }

            return systemTrapViews;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int progress = values[0];
            mProgressDialog.setProgress(progress);
        }

        @Override
        protected void onPostExecute(List<SystemTrapView> systemTrapViews) {
            // Runs on the UI thread. New rows are inserted and the adapter refreshed before the
            // dialog is closed.
            mAdapter.insertSystems(systemTrapViews);
            mAdapter.update();
            mProgressDialog.dismiss();
        }
    }

    /**
     * Deletes a room on a worker thread. The adapter removes its entries first and receives the
     * shared dialog, then the room record is removed.
     */
    private class RemoveRoomTask extends AsyncTask<MobileRoom, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(MobileRoom... params) {
            MobileRoom mobileRoom = params[0];
            // Called on the worker thread with the dialog created by onRoomRemoved.
            mAdapter.removeRoom(mobileRoom, mProgressDialog);
            mobileRoom.remove();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The dialog is dismissed and the list refreshed on the UI thread after the deletion
            // has finished.
            mProgressDialog.dismiss();
            mAdapter.update();
        }
    }

    /**
     * Same flow as RemoveRoomTask, for a section: the adapter removes its entries first, then the
     * section record is deleted.
     */
    private class RemoveSectionTask extends AsyncTask<MobileSection, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(MobileSection... params) {
            MobileSection mobileSection = params[0];
            mAdapter.removeSection(mobileSection, mProgressDialog);
            mobileSection.remove();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mProgressDialog.dismiss();
            mAdapter.update();
        }
    }

    /**
     * Same flow as RemoveRoomTask, for a building: the adapter removes its entries, then the
     * building record is deleted.
     */
    private class RemoveBuildingTask extends AsyncTask<MobileBuilding, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(MobileBuilding... params) {
            MobileBuilding mobileBuilding = params[0];
            mAdapter.removeBuilding(mobileBuilding, mProgressDialog);
            mobileBuilding.remove();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mProgressDialog.dismiss();
            mAdapter.update();
        }
    }

    /**
     * Bundles the inputs of onSystemsAdded into one object so they can be passed as a single
     * AsyncTask parameter.
     */
    private class SystemCreationHelper {
        public BuildingView mobileBuilding;
        public SectionView mobileSection;
        public RoomView mobileRoom;
        public SiteSystemTemplate template;
        public Integer systemNumber;
        public Integer amount;
        public String posDescription;
        public String description;

        SystemCreationHelper(BuildingView mobileBuilding, SectionView mobileSection, RoomView mobileRoom, SiteSystemTemplate template, Integer systemNumber, int amount, String posDescription, String description) {
            this.mobileBuilding = mobileBuilding;
            this.mobileSection = mobileSection;
            this.mobileRoom = mobileRoom;
            this.template = template;
            this.systemNumber = systemNumber;
            this.amount = amount;
            this.posDescription = posDescription;
            this.description = description;
        }
    }

    /**
     * Processes the confirmed systems one by one on a worker thread. Each system is either
     * deactivated or removed, depending on its trap id and its installation date compared with the
     * job's control date.
     */
    private class DeactivateSystemsTask extends AsyncTask<SystemTrapView, Integer, Void> {
        /**
         * The dialog is kept from construction, so a later initProgress that replaces
         * mProgressDialog does not change the one this task updates and dismisses.
         */
        ProgressDialog mDialog;

        public DeactivateSystemsTask(ProgressDialog progressDialog) {
            this.mDialog = progressDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog.show();
        }

        @Override
        protected Void doInBackground(SystemTrapView... params) {
            int count = 0;
            for(SystemTrapView systemItem : params) {
                count++;
                Date dateInstalled = null;
                Date controlDateTime = null;

                // Looks up the job trap for this job by trap id and UUID; the result may be null
                // and is used in both branches below.
                MobileJobTrap mobileJobTrap = MobileJobTrap.getMobileJobTrapToTrapIdAndUuid(mMobileJobId, systemItem.trapId(), systemItem.uuid());

                try {
                    // The installation date is first read with date and time; a value that fails
                    // to parse is retried as date only. If both patterns fail, dateInstalled stays
                    // null.
                    dateInstalled = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            .parse(systemItem.dateInstalled());
                } catch (ParseException e) {
                    try {
                        dateInstalled = new SimpleDateFormat("yyyy-MM-dd")
                                .parse(systemItem.dateInstalled());
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                }

                try {
                    // The control date is read only with the full date-time pattern. A missing or
                    // unparsable value leaves it null, and then only the trap id decides the
                    // branch.
                    if(mCurrentMobileJob.controlDateTime() != null) {
                        controlDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                .parse(mCurrentMobileJob.controlDateTime());
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Known traps and systems installed no later than the control date are deactivated, others are removed
                if((systemItem.trapId() != null && systemItem.trapId() != 0)
                        || (controlDateTime != null && (dateInstalled == null || controlDateTime == null || !dateInstalled.after(controlDateTime)))) {
                    // Worked examples: trap id 12 is deactivated whatever the dates are; trap id 0
                    // installed after the control time is removed; trap id 0 with no control date
                    // is removed. Before deactivating, a job trap is created when none exists yet.
                    if(mobileJobTrap == null) {
                        MobileJobTrap.createNewAndSaveWithoutInfest(systemItem, ObjectStructureActvity.this, mMobileJobId, mPlanMobileWorker);
                    }
                    // Both callbacks set mManualChanges, so after the batch, back returns result
                    // code 3.
                    onSystemDeactivated(systemItem, false);
                } else {
                    onSystemRemoved(systemItem, mobileJobTrap, false);
                }
                // count is raised before each item is handled, so the final published value equals
                // params.length, the maximum set in onSystemsDeactivated.
                publishProgress(count);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int progress = values[0];
            mDialog.setProgress(progress);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after all systems were handled: the adapter is refreshed once,
            // then the dialog is closed.
            mAdapter.update();
            mDialog.dismiss();
        }
    }
}
