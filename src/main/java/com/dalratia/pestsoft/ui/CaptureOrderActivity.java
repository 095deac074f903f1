/*
 * Drives the phone screen for capturing traps of one planned mobile job: it loads the job and
 * worker named by the intent extras, works out which trap types and kinds the job covers, and
 * gives RoomSelectionLayout a query builder that mirrors the current filters. Spinner, search and
 * room changes all lead to updateFilter, which re-constrains CaptureListAdapter, refreshes the
 * count in the title, preselects a row and pushes the filtered list to a paired watch. The watch
 * answers over the Wearable Data API paths handled in onDataChanged, and those reuse the same
 * select, save and change actions as the buttons. Saving and deactivating run in async tasks that
 * call back into afterSave or afterDeactivation. Editing opens CaptureTrapActivity with request
 * code 10, and its result is written back into the edited row.
 */
package com.dalratia.pestsoft.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.Address;
import com.dalratia.pestsoft.db.BuildingView;
import com.dalratia.pestsoft.db.ExportActionType;
import com.dalratia.pestsoft.db.LastInfestTrapView;
import com.dalratia.pestsoft.db.MobileDetailView;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.MobileJobTrap;
import com.dalratia.pestsoft.db.MobileSystem;
import com.dalratia.pestsoft.db.PlanMobileDetailsSchema;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.PlanMobileWorker;
import com.dalratia.pestsoft.db.RoomView;
import com.dalratia.pestsoft.db.SectionView;
import com.dalratia.pestsoft.db.Select;
import com.dalratia.pestsoft.db.SiteZone;
import com.dalratia.pestsoft.db.StatusType;
import com.dalratia.pestsoft.db.SystemTrapView;
import com.dalratia.pestsoft.db.SystemTrapViewSchema;
import com.dalratia.pestsoft.db.TrapDetectionSequence;
import com.dalratia.pestsoft.db.TrapKind;
import com.dalratia.pestsoft.db.TrapSchema;
import com.dalratia.pestsoft.db.TrapType;
import com.dalratia.pestsoft.timetracking.Timetracker;
import com.dalratia.pestsoft.ui.asynctasks.DeactivateCaptureSystemsTask;
import com.dalratia.pestsoft.ui.asynctasks.SaveCaptureSystemsTask;
import com.dalratia.pestsoft.ui.filter.AvailabilityFilterAdapter;
import com.dalratia.pestsoft.utils.CryptoUtils;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.GeneralUtils;
import com.dalratia.pestsoft.utils.HttpUtils;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.dalratia.pestsoft.utils.UiUtils;
import com.dalratia.wearphonelib.model.WearTrapData;
import com.dalratia.wearphonelib.model.WearTrapItem;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Activity for capturing the traps of one job; it is the listener for list clicks, room changes,
 * deletes, watch data, watch connection, capture and deactivate callbacks, and adapter refreshes,
 * so all of these meet in the shared filter fields below.
 */
@EActivity(R.layout.activity_capture_order)
public class CaptureOrderActivity extends ThemeAndLanguageChangeActivity implements FlexibleAdapter.OnItemClickListener,
    RoomSelectionLayout.OnRoomChangedListener, CaptureListAdapter.DeleteInterface, DataApi.DataListener,
    GoogleApiClient.ConnectionCallbacks, CaptureInterface, DeactivateInterface,
    CaptureListAdapter.AdapterRefreshInterface {

  /**
   * Status filter values offered by the status spinner; filterCount turns each into a different
   * join against mobilejobtrap, except LAST, which selects by trap id, and ALL, which is also the
   * default branch.
   */
  enum FILTER {
    OPEN, CAPTURED, ALL, INFESTED, ABNORMAL, ACTIONREQUIRED, LAST
  }

  /**
   * Two clicks in single selection mode closer together than this count as a double click, which
   * opens the editor for the row.
   */
  private static final long DOUBLE_CLICK_TIME_DELTA = 300;//milliseconds

  @ViewById(R.id.sp_status)
  Spinner mStatusSpinner;
  @ViewById(R.id.sp_availability)
  Spinner mAvailabilitySpinner;
  @ViewById(R.id.sp_zone)
  Spinner mZoneSpinner;
  @ViewById(R.id.sp_tenant)
  Spinner mTenantSpinner;
  @ViewById(R.id.ll_options)
  LinearLayout mOptionsLinearLayout;
  @ViewById(R.id.ll_zone)
  LinearLayout mZoneLinearLayout;
  @ViewById(R.id.ll_tenant)
  LinearLayout mTenantLinearLayout;
  @ViewById(R.id.rv_trap_list)
  RecyclerView mTrapList;
  @ViewById(R.id.btn_change)
  Button mChangeButton;
  @ViewById(R.id.ll_progress)
  LinearLayout progressLayout;
  @ViewById(R.id.pb_progress)
  ProgressBar mProgress;
  @ViewById(R.id.rsl_room_select)
  RoomSelectionLayout mRoomSelectionLayout;
  @ViewById(R.id.timetrackingInfoCaptureOrder)
  TimetrackingInfoBar mTimetrackingInfoBar;
  @ViewById(R.id.tv_no_entries)
  TextView mNoEntriesTextView;
  @ViewById(R.id.btn_save)
  Button mSaveButton;
  @ViewById(R.id.ll_marked_buttons)
  LinearLayout mMarkedButtons;
  @ViewById(R.id.ll_normal_buttons)
  LinearLayout mNormalButtons;

  /**
   * Both extras are looked up directly in onCreate, so they must be set before the activity
   * starts.
   */
  @Extra
  int mJobId;
  @Extra
  int mPlanMobileWorkerId;

  CaptureListAdapter mAdapter;
  Tracker mTracker;
  /**
   * Kind ids the job's plan details list, kept as strings because they are pasted into SQL OR
   * terms in filterCount.
   */
  List<String> mobileTrapKinds;
  /**
   * Kind ids for newly created mobile systems on this object; filterCount matches these only for
   * rows whose fk_trap is 0.
   */
  List<String> mobileNewTrapKinds;
  /**
   * Trap type ids the job may show, built in onCreate and used as an IN list in filterCount and as
   * the candidate set for the infestation filters.
   */
  List<String> mobileTrapTypes;
  /**
   * Adapter position of the selected row; it starts at 1, is reset to 1 by updateFilter and is
   * kept by afterSaveAndDelete, so after a save the next row at that position is selected.
   */
  private int mCurrentIndex;
  private TrapDetectionSequence mTrapSequence;
  private StatusFilterAdapter mStatusAdapter;
  private android.app.ProgressDialog mProgressDialog;
  /**
   * Current filter state, read both by filterCount and by every constrain call, so all of these
   * must be updated before updateFilter runs.
   */
  private FILTER mStatusFilter = FILTER.OPEN;
  private TrapSchema.TrapAvailability mAvailabilityFilter = TrapSchema.TrapAvailability.ALL;
  /**
   * -1 until a tenant or zone is picked; in filterCount a selected tenant address id of -1 or zone
   * type of -1 adds no clause.
   */
  private int mTenantFilter = -1;
  private int mZoneFilter = -1;
  private boolean mShowOptions = false;
  private int mObjectId;
  private MobileJob mMobileJob;
  private PlanMobileJob mPlanMobileJob;
  private PlanMobileWorker mPlanMobileWorker;
  /**
   * Set only when a deactivation is confirmed; onBackPressed then returns result code 3 with
   * mTotalSystemCount -1.
   */
  private boolean mManualChanges;
  /**
   * Time of the previous list click in milliseconds, compared with the next click to detect a
   * double click.
   */
  private long mLastClickTime = 0;
  private GoogleApiClient mGoogleApiClient;
  private OkHttpClient mClient;
  private String mCurrentSearch;
  /**
   * Cached room selection, written by onRoomChanged and onResume and read by updateFilter and
   * afterSaveAndDelete.
   */
  private BuildingView buildingView;
  private SectionView sectionView;
  private RoomView roomView;
  /**
   * The first item selected callback of each spinner only stores the value; these flags make later
   * callbacks run updateFilter, so setting an adapter does not trigger an extra filter pass.
   */
  private boolean isInitStatusSelection = false;
  private boolean isInitAvailabilitySelection = false;
  private boolean isInitTenantSelection = false;
  /**
   * Start time taken in onCreate; onResume logs the time from here to the end of the first resume.
   */
  long lStartTime, lEndTime;

  /**
   * Runs before the AndroidAnnotations view injection, so only data is prepared here; views are
   * used first in init.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.i(CaptureOrderActivity.class.getName(), "onCreate");
    lStartTime = System.nanoTime();
    mTracker = ((Application) getApplication()).getDefaultTracker();
    // mPlanMobileJob is dereferenced a few lines below, so the job id extra must name an existing
    // job.
    mPlanMobileJob = PlanMobileJob.findById(mJobId);
    mPlanMobileWorker = PlanMobileWorker.findById(mPlanMobileWorkerId);
    mCurrentIndex = 1;
    mObjectId = mPlanMobileJob.objectId();
    mobileTrapKinds = MobileDetailView.getMobileDetailIds(mPlanMobileJob.id(),
        PlanMobileDetailsSchema.EntityType.SYSTEMKIND);
    // The kinds already in mobileTrapKinds are passed in, together with the mobile job id and
    // object id, to get the kind ids of new mobile systems.
    mobileNewTrapKinds = MobileSystem.getKindIdsToNewMobileSystemsToObject(mPlanMobileJob.getMobileJob().id(),
        mObjectId, mobileTrapKinds);
    List<String> mobileSystemTypes = MobileDetailView.getMobileDetailIds(mPlanMobileJob.id(),
        PlanMobileDetailsSchema.EntityType.SYSTEMTYPE);
    // Job specific trap types replace every global type of the same kind. Example: global A (kind
    // 1), B (kind 1), C (kind 2) and job type B give C, then B.
    List<TrapType> globalTrapTypes = TrapType.getAllTrapTypes();
    List<TrapType> trapTypesToAdd = new ArrayList<>();
    for (String mobileSystemTypeId : mobileSystemTypes) {
      // Integer.valueOf throws NumberFormatException if a stored detail id is not numeric; ids
      // with no matching TrapType are skipped.
      TrapType trapTypeForId = TrapType.findById(Integer.valueOf(mobileSystemTypeId));
      if (trapTypeForId != null) {
        trapTypesToAdd.add(trapTypeForId);
        // The loop removes from globalTrapTypes, so it iterates a copy; removing from the list
        // being iterated would throw ConcurrentModificationException.
        List<TrapType> copyGlobalTrapTypes = new ArrayList<>(globalTrapTypes);
        for (TrapType trapType : copyGlobalTrapTypes) {
          if (trapType.trapKindId().equals(trapTypeForId.trapKindId())) {
            globalTrapTypes.remove(trapType);
          }
        }
      }
    }
    // Resulting order is the untouched global types first, then the job types in detail order.
    globalTrapTypes.addAll(trapTypesToAdd);
    mobileTrapTypes = new ArrayList<>();
    for (TrapType trapType : globalTrapTypes) {
      mobileTrapTypes.add(String.valueOf(trapType.id()));
    }
  }

  /**
   * Runs after view injection; sets up the toolbar, watch client, time check, dialogs, filters and
   * the list adapter, in that order.
   */
  @AfterViews void init() {
    Log.i(CaptureOrderActivity.class.getName(), "afterViews");
    Toolbar toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
    setSupportActionBar(toolbar);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      getSupportActionBar().setTitle(R.string.SystemeOhneDP);
    }

    // The client is only built here; onResume connects it and registers this activity as data
    // listener.
    mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).addConnectionCallbacks(this).build();
    mClient = HttpUtils.getInstance();
    // Any exception from building the time difference request is dropped, so the screen still
    // opens when the request cannot be built.
    try {
      sendGetTimeDifferenceRequest();
    } catch (Exception e) {
    }

    // With this preference set the filter row starts hidden; the filter menu item toggles it
    // later.
    if (PrefUtils.getCaptureOrderUseShowMenu()) {
      mOptionsLinearLayout.setVisibility(View.GONE);
    }

    if (mPlanMobileJob != null) {
      // The instruction dialog appears only when the job or site instruction has text and the
      // per-job preference still allows it.
      if ((!mPlanMobileJob.jobInstruction().isEmpty() || !mPlanMobileJob.siteInstruction().isEmpty())
          && PrefUtils.getShowInstructionsForJob(mJobId)) {
        View v = getLayoutInflater().inflate(R.layout.dialog_text_with_checkbox, null);
        ((TextView) v.findViewById(R.id.tv_dialog_info)).setText(mPlanMobileJob.getInstruction());

        new MaterialDialog.Builder(this).title(R.string.Anweisung).customView(v, true)
            .positiveText(R.string.OK).onAny(new MaterialDialog.SingleButtonCallback() {
          @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            View v = dialog.findViewById(R.id.cb_dialog_visibility);
            boolean visible = ((CheckBox) v).isChecked();
            // The checked state of the box is stored as the per-job show flag, and the dialog
            // checks that flag the next time the screen opens.
            PrefUtils.setShowInstructionsForJob(mJobId, visible);
          }
        }).show();
      }

      mMobileJob = mPlanMobileJob.getMobileJob();

      // Offers to start time tracking when the tracker's current planned order differs from this
      // job's; startTimeTracking does the same work without asking.
      if (PrefUtils.getUseTimetracking()
          && Timetracker.getInstance().getCurrentActivityPlannedOrderNumber() !=  mPlanMobileJob.plannedOrderId()) {
        new MaterialDialog.Builder(this).title(R.string.Zeiterfassung2).content(R.string.ZeiterfassungStarten)
            .positiveText(R.string.Ja).negativeText(R.string.Nein)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
              @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // A finished job only shows a toast; no state is sent and tracking is not started.
                if (mMobileJob != null && mMobileJob.isJobFinished()) {
                  Toast.makeText(CaptureOrderActivity.this, R.string.ErfassungAbgeschlossen,
                      Toast.LENGTH_SHORT).show();
                } else {
                  // The job state request with 7 is sent only when the worker's order state is not
                  // already 7.
                  if (mMobileJob != null && mPlanMobileWorker.orderState() != 7) {
                    mMobileJob.sendSetJobStateIfNoResourceOperationTimeExists(CaptureOrderActivity.this,
                        7, String.valueOf(mPlanMobileWorkerId));
                  }

                  Timetracker.getInstance().startActivity(1, mPlanMobileJob.id(), mPlanMobileWorkerId);
                  mTimetrackingInfoBar.update();
                  Toast.makeText(CaptureOrderActivity.this, R.string.ZeiterfassungGestartet,
                      Toast.LENGTH_SHORT).show();
                }
              }
            }).show();
      }

      mTrapSequence = TrapDetectionSequence.getTrapDetectionSequenceForObject(mObjectId);
      List<String> abnormalStatusTypeIds = StatusType.getIdsOfAbnormalStatusTypes();
      // Builds an optional prefix for the ABNORMAL join. Example: ids 4 and 9 give
      // "(fk_trap_status = 4 OR fk_trap_status = 9 ) AND "; an empty list leaves "", so ABNORMAL
      // then matches what CAPTURED matches.
      String abnormalStatusTypeString = "";

      if (abnormalStatusTypeIds.size() > 0) {
        abnormalStatusTypeString = "(";

        for (String abnormalStatusTypeId : abnormalStatusTypeIds) {
          abnormalStatusTypeString += "fk_trap_status = " + abnormalStatusTypeId + " OR ";
        }

        // Cuts the string at the last "OR", dropping the trailing " OR " left by the loop.
        abnormalStatusTypeString = abnormalStatusTypeString.substring(0, abnormalStatusTypeString.lastIndexOf("OR"));
        abnormalStatusTypeString += ") AND ";
      }

      // mMobileJob is used from here on without a null check, so the plan job must have a mobile
      // job.
      mRoomSelectionLayout.setObjectId(mObjectId, mMobileJob.id());
      mRoomSelectionLayout.setListener(this);
      // Copied into a final local because the anonymous FilterHandler below captures it.
      final String finalAbnormalStatusTypeString = abnormalStatusTypeString;
      mRoomSelectionLayout.setFilterHandler(new RoomSelectionLayout.FilterHandler() {
        // Builds a new Select over SystemTrapView on each call from the current status,
        // availability, tenant and zone filters, reading the spinners and fields at call time.
        @Override public Select<SystemTrapView> filterCount() {
          Select<SystemTrapView> select;

          switch (mStatusFilter) {
            case OPEN:
              String openMobileJobId = mMobileJob.id();
              // OPEN is an anti-join: the LEFT JOIN finds a 'u' capture row of this mobile job,
              // matched by trap id when fk_trap is not '0' and otherwise by unique id ignoring
              // case, and only rows where none was found remain.
              select = Select.custom(SystemTrapView.class, "LEFT JOIN mobilejobtrap ON " +
                  "mobilejobtrap.actiontype = 'u' AND " +
                  "mobilejobtrap.fk_mobilejob = '" + openMobileJobId + "' AND " +
                  "((system_trap_view.fk_trap != '0' AND system_trap_view.fk_trap = mobilejobtrap.fk_trap) OR " +
                  "UPPER(system_trap_view.unique_id) = UPPER(mobilejobtrap.uuid_system))"
              ).whereColumnNull("mobilejobtrap.pk_mobilejobtrap");
              break;
            case CAPTURED:
              String capturedMobileJobId = mMobileJob.id();
              // CAPTURED uses the same match condition as OPEN but as an INNER JOIN, so only traps
              // with a capture row for this mobile job remain.
              select = Select.custom(SystemTrapView.class, "INNER JOIN mobilejobtrap ON " +
                  "mobilejobtrap.actiontype = 'u' AND " +
                  "mobilejobtrap.fk_mobilejob = '" + capturedMobileJobId + "' AND " +
                  "((system_trap_view.fk_trap != '0' AND system_trap_view.fk_trap = mobilejobtrap.fk_trap) OR " +
                  "UPPER(system_trap_view.unique_id) = UPPER(mobilejobtrap.uuid_system))"
              );
              break;
            case INFESTED:
              String infestedMobileJobId = mMobileJob.id();
              // INFESTED keeps captured traps whose capture row has an infestation value above 0.
              select = Select.custom(SystemTrapView.class, "INNER JOIN mobilejobtrap ON " +
                  "mobilejobtrap.actiontype = 'u' AND " +
                  "mobilejobtrap.fk_mobilejob = '" + infestedMobileJobId + "' AND " +
                  "((system_trap_view.fk_trap != '0' AND system_trap_view.fk_trap = mobilejobtrap.fk_trap) OR " +
                  "UPPER(system_trap_view.unique_id) = UPPER(mobilejobtrap.uuid_system))"
              ).whereColumnLarger("mobilejobtrap.trap_infest_value", 0);
              break;
            case ABNORMAL:
              String abnormalMobileJobId = mMobileJob.id();
              // ABNORMAL adds the status prefix built in init to the join condition, so only
              // capture rows with one of the abnormal statuses match.
              select = Select.custom(SystemTrapView.class, "INNER JOIN mobilejobtrap ON " +
                  "mobilejobtrap.actiontype = 'u' AND " +
                  "mobilejobtrap.fk_mobilejob = '" + abnormalMobileJobId + "' AND " +
                  finalAbnormalStatusTypeString +
                  "((system_trap_view.fk_trap != '0' AND system_trap_view.fk_trap = mobilejobtrap.fk_trap) OR " +
                  "UPPER(system_trap_view.unique_id) = UPPER(mobilejobtrap.uuid_system))"
              );
              break;
            case ACTIONREQUIRED:
              String actionRequiredMobileJobId = mMobileJob.id();
              // ACTIONREQUIRED keeps captured traps whose capture row is flagged action_required.
              select = Select.custom(SystemTrapView.class, "INNER JOIN mobilejobtrap ON " +
                  "mobilejobtrap.actiontype = 'u' AND " +
                  "mobilejobtrap.fk_mobilejob = '" + actionRequiredMobileJobId + "' AND " +
                  "((system_trap_view.fk_trap != '0' AND system_trap_view.fk_trap = mobilejobtrap.fk_trap) OR " +
                  "UPPER(system_trap_view.unique_id) = UPPER(mobilejobtrap.uuid_system))"
              ).whereColumnTrue("mobilejobtrap.action_required");
              break;
            case LAST:
              // LAST does not join mobilejobtrap; it keeps traps whose fk_trap is in the id list
              // LastInfestTrapView returns for this object.
              List<String> systemTrapIdsLastResults = LastInfestTrapView.getLastInfestTrapViewIdsForObject
                  (mObjectId);
              select = Select.from(SystemTrapView.class)
                  .whereColumnIn("fk_trap", systemTrapIdsLastResults);
              break;
            case ALL:
            default:
              // ALL adds no join, so only the common clauses below apply.
              select = Select.custom(SystemTrapView.class, "");
              break;
          }

          // Clauses for every status: the view row's actiontype is UPDATE or NULL, the row belongs
          // to this mobile job by either of the schema's two conditions, its type is one of
          // mobileTrapTypes, and it is on this object.
          select.whereXorY("system_trap_view.actiontype = '" + ExportActionType.UPDATE.value + "'",
                "system_trap_view.actiontype IS NULL").
                 whereXorY(SystemTrapViewSchema.whereMobileJobX(
                  SystemTrapViewSchema.getMobileSystemIds(mObjectId, mMobileJob.id())), SystemTrapViewSchema.whereMobileJobY(mMobileJob.id())).
                  whereColumnIn("system_trap_view.fk_traptype", mobileTrapTypes).
                  whereColumnEquals("fk_object", mObjectId);

          // With no kind ids at all, no kind clause is added and every kind passes.
          if (mobileTrapKinds.isEmpty() && mobileNewTrapKinds.isEmpty()) {
          } else {
            // Example: kinds [3] and new kinds [5] give "(fk_trapkind = 3 OR (fk_trapkind = 5 AND
            // system_trap_view.fk_trap = 0) )" after the trailing OR is cut.
            String mobileTrapSearch = "(";

            for (String trapKindId : mobileTrapKinds) {
              mobileTrapSearch += "fk_trapkind = " + trapKindId + " OR ";
            }

            for (String trapKindId : mobileNewTrapKinds) {
              mobileTrapSearch += "(fk_trapkind = " + trapKindId + " AND system_trap_view.fk_trap = 0) OR ";
            }

            mobileTrapSearch = mobileTrapSearch.substring(0, mobileTrapSearch.lastIndexOf("OR"));
            mobileTrapSearch += ")";
            select.whereCustom(mobileTrapSearch);
          }

          // ALL availability adds no clause; the other two compare the availability column with
          // the enum's stored value.
          switch (mAvailabilityFilter) {
            case PERMANENT:
              select.whereColumnEquals("availability", TrapSchema.TrapAvailability.PERMANENT.value());
              break;
            case TEMPORARY:
              select.whereColumnEquals("availability", TrapSchema.TrapAvailability.TEMPORARY.value());
              break;
            default:
              break;
          }

          //TENANT
          AddressHelper address = (AddressHelper) mTenantSpinner.getSelectedItem();
          if (address != null && address.mAddress != null && address.mAddress.id() != -1) {
            select = select.whereColumnEquals("fk_address", address.mAddress.id().intValue());
          }

          //ZONE
          SiteZone zone = (SiteZone) mZoneSpinner.getSelectedItem();
          if (zone != null && zone.zoneType() != -1) {
            select = select.whereColumnEquals("zone_type", zone.zoneType().intValue());
          }

          // Each of these four lists holds the ids, out of the job's candidate types or kinds,
          // that may only be shown under an infestation condition.
          List<String> systemTypesToShowOnlyWithInfestation =
              MobileDetailView.getMobileDetailIds(mPlanMobileJob.id(), PlanMobileDetailsSchema.EntityType.SYSTEMTYPE,
                  PlanMobileDetailsSchema.FilterType.WITH_INFESTATION, mobileTrapTypes);
          List<String> systemTypesToShowOnlyWithInfestationTreshhold =
              MobileDetailView.getMobileDetailIds(mPlanMobileJob.id(), PlanMobileDetailsSchema.EntityType.SYSTEMTYPE,
                  PlanMobileDetailsSchema.FilterType.WITH_INFESTATION_TRESHHOLD, mobileTrapTypes);
          List<String> systemKindsToShowOnlyWithInfestation =
              MobileDetailView.getMobileDetailIds(mPlanMobileJob.id(), PlanMobileDetailsSchema.EntityType.SYSTEMKIND,
                  PlanMobileDetailsSchema.FilterType.WITH_INFESTATION, mobileTrapKinds);
          List<String> systemKindsToShowOnlyWithInfestationTreshhold =
              MobileDetailView.getMobileDetailIds(mPlanMobileJob.id(), PlanMobileDetailsSchema.EntityType.SYSTEMKIND,
                  PlanMobileDetailsSchema.FilterType.WITH_INFESTATION_TRESHHOLD, mobileTrapKinds);

          // Every listed id adds its own AND-ed clause that leaves other types untouched. Example:
          // type 12 gives "((fk_traptype != 12) OR (fk_traptype = 12 AND
          // system_trap_view.trap_infest_value > 0))".
          if (!systemTypesToShowOnlyWithInfestation.isEmpty()) {
            for (String typeId : systemTypesToShowOnlyWithInfestation) {
              select.whereCustom("((fk_traptype != " + typeId + ") OR (fk_traptype = " + typeId +
                  " AND system_trap_view.trap_infest_value > 0)) ");
            }
          }

          // Like the clause above, but a listed type needs an infestation value of at least its
          // limit_value.
          if (!systemTypesToShowOnlyWithInfestationTreshhold.isEmpty()) {
            for (String typeId : systemTypesToShowOnlyWithInfestationTreshhold) {
              select.whereCustom("((fk_traptype != " + typeId + ") OR (fk_traptype = " + typeId +
                  " AND system_trap_view.trap_infest_value >= system_trap_view.limit_value))");
            }
          }

          // The same infestation rule as for types, keyed on fk_trapkind.
          if (!systemKindsToShowOnlyWithInfestation.isEmpty()) {
            for (String typeId : systemKindsToShowOnlyWithInfestation) {
              select.whereCustom("((fk_trapkind != " + typeId + ") OR (fk_trapkind = " + typeId +
                  " AND system_trap_view.trap_infest_value > 0)) ");
            }
          }

          if (!systemKindsToShowOnlyWithInfestationTreshhold.isEmpty()) {
            for (String typeId : systemKindsToShowOnlyWithInfestationTreshhold) {
              select.whereCustom("((fk_trapkind != " + typeId + ") OR (fk_trapkind = " + typeId +
                  " AND system_trap_view.trap_infest_value >= system_trap_view.limit_value))");
            }
          }

          // The plan id is applied last, after all filter clauses are in place, and the same
          // Select is returned.
          SystemTrapView.modifySystemTrapToMobileDetailSelect(select, mPlanMobileJob.id());
          return select;
        }
      });

      // The status adapter must exist before onCreateOptionsMenu, which toggles its action
      // required entry.
      mStatusAdapter = new StatusFilterAdapter(this);
      mStatusSpinner.setAdapter(mStatusAdapter);
      mAvailabilitySpinner.setAdapter(new AvailabilityFilterAdapter(this));

      // Without tenant addresses the whole tenant row is hidden and its spinner gets no adapter.
      if (Address.getTenantAddresses(mPlanMobileJob.objectId()).isEmpty()) {
        mTenantLinearLayout.setVisibility(View.GONE);
      } else {
        mTenantSpinner.setAdapter(new TenantAdapter(this, mPlanMobileJob.objectId(), mPlanMobileJob.id(), true));
      }

      long startTimeTrapItems = System.nanoTime();
      // This activity is passed for each listener role the adapter takes, so its clicks, deletes,
      // capture and refresh callbacks all come back here.
      mAdapter = new CaptureListAdapter(this, mObjectId, mMobileJob.id(), mPlanMobileWorkerId, this, this, this, this);
      mTrapList.setLayoutManager(new LinearLayoutManager(this));
      mTrapList.setAdapter(mAdapter);
      // Loads the trap rows, using progressLayout and mProgress as the loading indicator.
      mAdapter.refresh(progressLayout, mProgress);
      Log.d("Blub", "Execution time TOTAL CaptureListAdapter " + (System.nanoTime() - startTimeTrapItems) / 1000000 + "ms ");

      // Change and save stay disabled until a row is selected in onSingleClick or
      // selectAndScrollToItem.
      mChangeButton.setEnabled(false);
      mSaveButton.setEnabled(false);

      if (SiteZone.getZonesForObject(mPlanMobileJob.objectId()).isEmpty()) {
        mZoneLinearLayout.setVisibility(View.GONE);
      } else {
        mZoneSpinner.setAdapter(new ZoneAdapter(this, mPlanMobileJob.objectId(), mPlanMobileJob.id()));
        // Zone selection is wired here rather than through @ItemSelect and has no first-selection
        // guard like the other spinners, so every selection it reports runs updateFilter.
        mZoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

          @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            SiteZone zone = (SiteZone) parent.getAdapter().getItem(position);

            // A null zone leaves the zone filter and the list unchanged.
            if (zone != null) {
              mZoneFilter = zone.zoneType();
              Log.i(CaptureOrderActivity.class.getName(), "mZoneSpinner");
              updateFilter();
            }
          }

          @Override public void onNothingSelected(AdapterView<?> parent) {
          }
        });
      }
    }

  }

  /**
   * When no adapter exists or the adapter itself handles back, the activity stays open.
   */
  @Override public void onBackPressed() {
    if (mAdapter == null || mAdapter.onBackPressed()) {
      return;
    }

    // After a confirmed deactivation the caller gets result code 3 with mTotalSystemCount -1.
    if (mManualChanges) {
      if (mAdapter != null) {
        Intent ret = new Intent();
        ret.putExtra("mTotalSystemCount", -1);
        setResult(3, ret);
      } else {
        setResult(3);
      }

    }

    finish();
  }

  /**
   * Once the watch client connects, the watch receives the UI language, an /orderCapture ping and
   * the current filtered list.
   */
  @Override
  public void onConnected(@Nullable Bundle bundle) {
    sendCurrentLocaleToWatch();
    sendPutDataRequest("/orderCapture");
    sendTrapsToWatch();
  }

  /**
   * Resets the capture of one row after confirmation; the row stays in the list with its job trap
   * cleared, and afterSaveAndDelete reapplies the filters.
   */
  @Override
  public void onDelete(int position, final MobileJobTrap jobTrap) {
    new MaterialDialog.Builder(this).title(R.string.Info).content(R.string.SystemZuruecksetzen)
        .positiveText(R.string.ZurueckSetzen).negativeText(R.string.Abbrechen)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            jobTrap.resetTrapAndDependencies(CaptureOrderActivity.this);
            CaptureListAdapter.TrapItem item = (CaptureListAdapter.TrapItem) mAdapter.getItem(position);
            item.setJobTrap(null);

            //Google Analytics
            mTracker.send(new HitBuilders.EventBuilder().setCategory(PrefUtils.getFTPHost())
                .setAction("System Reset").setLabel("UserId: " + PrefUtils.getCurrentUserId()).build());
            afterSaveAndDelete();
          }
        }).show();
  }

  /**
   * Refreshes the menu and the cached room selection and reconnects the watch client, which
   * onChangeTrap disconnects while the editor is open.
   */
  @Override public void onResume() {
    super.onResume();
    long lStartTimeResume = System.nanoTime();
    invalidateOptionsMenu();

    if (mAdapter != null) {
      buildingView = mRoomSelectionLayout.getBuildingView();
      sectionView = mRoomSelectionLayout.getSectionView();
      roomView = mRoomSelectionLayout.getRoomView();
    }

    // connect() returns at once and the listener is added straight after it on the same background
    // thread.
    new Thread(new Runnable() {
      @Override public void run() {
        mGoogleApiClient.connect();
        Wearable.DataApi.addListener(mGoogleApiClient, CaptureOrderActivity.this);
      }
    }).start();

    Log.d("Blub", "Execution time onResume "
        + (System.nanoTime() - lStartTimeResume) / 1000000 + "ms ");
    lEndTime = System.nanoTime();
    Log.d("Blub", "Execution time TOTAL captureorder "
        + (lEndTime - lStartTime) / 1000000 + "ms ");

    // Consumes the actions-copied preference flag and reloads the list once; the flag is cleared
    // first so the next resume does not reload again.
    if (PrefUtils.getActionsCopied() && progressLayout != null && mProgress != null) {
      PrefUtils.setActionsCopied(false);
      mAdapter.refresh(progressLayout, mProgress);
    }
  }

  /**
   * On a background thread, tells a connected watch to go back to the order overview, then removes
   * the listener and disconnects; this thread can still be running after super.onDestroy returns.
   */
  @Override protected void onDestroy() {
    new Thread(new Runnable() {
      @Override public void run() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
          PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/orderOverview");
          putDataMapRequest.getDataMap().putLong("timestamp", System.currentTimeMillis());
          PutDataRequest request = putDataMapRequest.asPutDataRequest();
          request.setUrgent();
          Wearable.DataApi.putDataItem(mGoogleApiClient, request);
        }
        if (mGoogleApiClient != null) {
          Wearable.DataApi.removeListener(mGoogleApiClient, CaptureOrderActivity.this);
          mGoogleApiClient.disconnect();
        }
      }
    }).start();
    super.onDestroy();
  }

  /**
   * The action required menu item and the matching status spinner entry appear only when some
   * system of this mobile job has action required.
   */
  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.capture_order_actions, menu);
    boolean actionRequiredExists = MobileJobTrap.doSystemsWithActionRequiredExist(mMobileJob.id());
    mStatusAdapter.toggleActionRequiredFilter(actionRequiredExists);
    menu.findItem(R.id.action_qr_code_scan).setVisible(PrefUtils.getUseQRCode());
    menu.findItem(R.id.action_action_required).setVisible(actionRequiredExists);

    // Get the SearchView and set the searchable configuration
    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
    SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
    // Assumes current activity is the searchable activity
    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
    searchView.setIconifiedByDefault(false); // Do not iconify the widget; expand it by default

    // Each keystroke reapplies every filter plus the text, taking the room from the layout rather
    // than the cached fields; mCurrentSearch is stored so later updateFilter calls keep the
    // search.
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextChange(String newText) {
        mCurrentSearch = newText;
        mAdapter.constrain(mRoomSelectionLayout.getBuildingView(), mRoomSelectionLayout.getSectionView(),
            mRoomSelectionLayout.getRoomView(), mStatusFilter, mAvailabilityFilter, mTenantFilter,
            mZoneFilter, mCurrentSearch);

        return true;
      }

      @Override
      public boolean onQueryTextSubmit(String query) {
        // needed to override SearchView.OnQueryTextListener
        return true;
      }

    });

    searchView.setOnCloseListener(new SearchView.OnCloseListener() {
      @Override public boolean onClose() {
        // Returning false lets SearchView run its default close handling after the selection is
        // cleared.
        mAdapter.clearSelection();
        return false;
      }
    });
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Only creates and configures a horizontal, non-cancelable progress dialog sized to the item
   * count; it is not shown here and is handed to the async tasks.
   */
  void initProgress(String description, int length) {
    mProgressDialog = new android.app.ProgressDialog(this, R.style.DefaultTheme_DialogAlert);
    mProgressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
    mProgressDialog.setCancelable(false);
    mProgressDialog.setMax(length);
    mProgressDialog.setMessage(description);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    } else if (item.getItemId() == R.id.action_qr_code_scan) {
      //create IntentIntegrator object
      IntentIntegrator integrator = new IntentIntegrator(this);
      // The scanner prompt includes the order number; the result comes back in onActivityResult
      // under IntentIntegrator.REQUEST_CODE.
      integrator.addExtra("PROMPT_MESSAGE", getResources().getString(R.string.QRCode_Scan) + " #" + mMobileJob.orderNumber());
      integrator.addExtra("BEEP_ENABLED", false);
      integrator.addExtra("SCAN_ORIENTATION_LOCKED", false);
      //start the scanning activity from the com.google.zxing.client.android.SCAN intent
      integrator.initiateScan();
    } else if (item.getItemId() == R.id.action_filter) {
      // Toggles the filter row and its flag together; invalidateOptionsMenu makes
      // onPrepareOptionsMenu swap the filter icon.
      if (mShowOptions) {
        mOptionsLinearLayout.setVisibility(View.GONE);
        mShowOptions = false;
      } else {
        mOptionsLinearLayout.setVisibility(View.VISIBLE);
        mShowOptions = true;
      }

      invalidateOptionsMenu();
    } else if (item.getItemId() == R.id.action_action_required) {
      mOptionsLinearLayout.setVisibility(View.VISIBLE);
      mShowOptions = true;
      String actionRequiredFilter = getResources().getString(R.string.FilterGesetzt) + " \"" +
          getResources().getString(R.string.Vorgemerkt) + "\"";
      // The action required entry is inserted just before All, so it sits at count - 2. Example: 7
      // entries select index 5. The spinner callback then runs updateFilter.
      mStatusSpinner.setSelection(mStatusSpinner.getCount() - 2);
      Toast.makeText(this, actionRequiredFilter, Toast.LENGTH_SHORT).show();
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Shows the open or closed filter icon to match mShowOptions.
   */
  @Override public boolean onPrepareOptionsMenu(Menu menu) {
    if (menu.findItem(R.id.action_filter) != null) {
      if (mShowOptions) {
        menu.findItem(R.id.action_filter).setIcon(R.drawable.ic_filter_open);
      } else {
        menu.findItem(R.id.action_filter).setIcon(R.drawable.ic_filter_close);
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Stores the new room selection before updateFilter so the constrain call uses it.
   */
  @Override public void onRoomChanged(BuildingView building, SectionView section, RoomView room) {
    Log.i("Performance", "onRoomChanged");
    buildingView = building;
    sectionView = section;
    roomView = room;
    updateFilter();
  }

  /**
   * Reselects the row at mCurrentIndex, or the one before it when the list shrank. Example: 5
   * items and index 5 select index 4; index 7 with 5 items or index 1 with 1 item selects nothing.
   */
  void preSelectItem() {
    long startTime = System.nanoTime();

    if (mAdapter.getItemCount() > mCurrentIndex) {
      onSingleClick(mCurrentIndex);

    } else if (mAdapter.getItemCount() == mCurrentIndex && mCurrentIndex > 1) {
      mCurrentIndex--;
      onSingleClick(mCurrentIndex);
    }

    Log.d("Performance: ", "Execution time for preSelectItem : "
        + (System.nanoTime() - startTime) / 1000000 + "ms ");
  }

  /**
   * The title shows the count from the room layout, and the empty text appears when it is 0 or
   * below.
   */
  void setActionBarTitle(long count) {
    if (getSupportActionBar() != null) {
      getSupportActionBar()
          .setTitle(getResources().getString(R.string.SystemeOhneDP) + ": " + count);
    }

    if (count > 0) {
      mNoEntriesTextView.setVisibility(View.GONE);
    } else {
      mNoEntriesTextView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Request 10 is the result of CaptureTrapActivity; the edited row is found by its system uuid (0
   * when absent) and trap id, and gets the saved job trap.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if (requestCode == 10) {//Trap Change

      if (intent == null) {
        return;
      }

      String mobileJobTrapId = intent.getStringExtra("mobile_job_trap_id");
      String trapId = intent.getStringExtra("trap_id");
      int trapSystemUUID = intent.getIntExtra("trap_uuid", 0);

      // Without a mobile job trap id in the result, the list is not touched.
      if (mobileJobTrapId != null) {
        CaptureListAdapter.TrapItem changedTrapItem = mAdapter.getTrapItemToId(trapSystemUUID, trapId);

        if (changedTrapItem != null) {
          changedTrapItem.setJobTrap(MobileJobTrap.findById(mobileJobTrapId));
          afterSaveAndDelete();
        }
      }

    } else if (requestCode == IntentIntegrator.REQUEST_CODE) {//QR-Code
      IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

      if (result != null) {

        // Null contents means the scan was cancelled.
        if (result.getContents() == null) {
          String qrCodeAbort = getResources().getString(R.string.QRCode_Scan) + " " + getResources()
              .getString(R.string.Abgebrochen);
          Toast.makeText(this, qrCodeAbort, Toast.LENGTH_SHORT).show();
        } else {

          //Google Analytics
          mTracker.send(new HitBuilders.EventBuilder()
              .setCategory(PrefUtils.getFTPHost()).setAction("QR Search")
              .setLabel("UserId: " + PrefUtils.getCurrentUserId()).build());

          String qrNumber = result.getContents();
          Integer systemId = null, unqueId = null;
          boolean isSystemId = false, isUnqueId = false;

          // The scanned text is first tried as a numeric system id in the list; a non-number or
          // unknown id falls back to a lookup by unique id with the same text. Example: "1234" not
          // in the list is then searched as a unique id.
          try {
            systemId = Integer.valueOf(qrNumber);
            isSystemId = mAdapter.isTrapInList(systemId);
          } catch (NumberFormatException e) {
            //IGNORE
          }

          if (!isSystemId) {
            unqueId = mAdapter.getTrapIdInList(qrNumber);
            isUnqueId = unqueId != null;
          }

          if (isSystemId || isUnqueId) {
            Integer trapId = isSystemId ? systemId : unqueId;

            // A found trap opens the editor with the same request code 10 as the change button.
            CaptureTrapActivity_.intent(this).mTrapId(trapId).mMobileJobId(mMobileJob.id())
                .mPlanMobileWorkerId(mPlanMobileWorkerId).startForResult(10);

          } else {
            Toast.makeText(this, getResources().getString(R.string.KeinSystem), Toast.LENGTH_SHORT)
                .show();
          }
        }
      } else {
        super.onActivityResult(requestCode, resultCode, intent);
      }
    }
  }

  @ItemSelect(R.id.sp_status) void onStatusFilterChanged(boolean selected, StatusFilterAdapter.Pair pair) {
    if (selected) {
      mStatusFilter = pair.filter;

      if (isInitStatusSelection) {
        Log.i(CaptureOrderActivity.class.getName(), "onStatusFilterChanged");
        updateFilter();
      } else {
        isInitStatusSelection = true;
      }
    }
  }

  @ItemSelect(R.id.sp_availability) void onAvailabilityFilterChanged(boolean selected, AvailabilityFilterAdapter.Pair pair) {
    if (selected) {
      mAvailabilityFilter = pair.filter;

      if (isInitAvailabilitySelection) {
        Log.i(CaptureOrderActivity.class.getName(), "onAvailabilityFilterChanged");
        updateFilter();
      } else {
        isInitAvailabilitySelection = true;
      }
    }
  }

  /**
   * The address id is unboxed into mTenantFilter on every selection, including the first one that
   * only sets the flag.
   */
  @ItemSelect(R.id.sp_tenant) void onTenantFilterChanged(boolean selected, AddressHelper helper) {//Mieter
    if (selected) {
      mTenantFilter = helper.mAddress.id();

      if (isInitTenantSelection) {
        Log.i(CaptureOrderActivity.class.getName(), "onTenantFilterChanged");
        updateFilter();
      } else {
        isInitTenantSelection = true;
      }
    }
  }

  /**
   * Double clicks are detected only in single selection mode (mode 1); mLastClickTime is updated
   * in every mode. Example: clicks at 1000 ms and 1200 ms differ by 200, below 300, so the second
   * opens the editor.
   */
  @Override public boolean onItemClick(View view, int position) {
    long clickTime = System.currentTimeMillis();

    // 1 = single selection mode
    if (mAdapter.getMode() == 1) {
      if (clickTime - mLastClickTime < DOUBLE_CLICK_TIME_DELTA) {
        onDoubleClick(position);
      } else {
        onSingleClick(position);
      }
    }

    mLastClickTime = clickTime;
    return true;
  }

  /**
   * Selects the row, enables the buttons and, on a background thread, sends position minus one to
   * the watch on /phoneSelectedTrap.
   */
  private void onSingleClick(final int position) {
    mCurrentIndex = position;
    mChangeButton.setEnabled(true);
    mSaveButton.setEnabled(true);
    mAdapter.toggleSelection(position);

    new Thread(new Runnable() {
      @Override public void run() {
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/phoneSelectedTrap");
        putDataMapRequest.getDataMap().putLong("timestamp", System.currentTimeMillis());
        putDataMapRequest.getDataMap().putInt("selected-trap-position", position - 1);
        sendPutDataRequest(putDataMapRequest);
      }
    }).start();
  }

  /**
   * Selects the row first so onChangeTrap finds it through mCurrentIndex.
   */
  private void onDoubleClick(int position) {
    onSingleClick(position);
    onChangeTrap();
  }

  /**
   * Used for positions sent by the watch; the position is applied as sent and the list is redrawn.
   */
  private void selectAndScrollToItem(int position) {
    mCurrentIndex = position;
    mTrapList.smoothScrollToPosition(mCurrentIndex);
    mChangeButton.setEnabled(true);
    mSaveButton.setEnabled(true);
    mAdapter.toggleSelection(position);
    mAdapter.notifyDataSetChanged();
  }

  /**
   * Opens the editor for the row at mCurrentIndex, not for the first selected position, and
   * returns early when nothing is selected.
   */
  @Click(R.id.btn_change) void onChangeTrap() {//Edit
    List<Integer> selectedPositions = mAdapter.getSelectedPositions();

    if (selectedPositions == null || selectedPositions.isEmpty()) {
      return;
    }

    Object item = mAdapter.getItem(mCurrentIndex);

    if (item instanceof CaptureListAdapter.TrapItem) {

      CaptureListAdapter.TrapItem trapItem = (CaptureListAdapter.TrapItem) item;
      CaptureTrapActivity_.intent(this).mTrapId(trapItem.getTrapId())
          .mSystemUuid(trapItem.getSystemTrapView().uuid()).mMobileJobId(mMobileJob.id()).mPlanMobileWorkerId(mPlanMobileWorkerId).startForResult(10);

      // Disconnects the watch client so watch events stop while the editor is open; onResume
      // connects it again.
      new Thread(new Runnable() {
        @Override public void run() {
          if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Wearable.DataApi.removeListener(mGoogleApiClient, CaptureOrderActivity.this);
            mGoogleApiClient.disconnect();
          }
        }
      }).start();
    }
  }

  /**
   * Time tracking is started before the selection check, so it starts even when nothing is
   * selected; only the first selected row is saved, with no progress dialog.
   */
  @Click(R.id.btn_save) void onSaveTrap() {
    startTimeTracking();
    List<Integer> selectedPositions = mAdapter.getSelectedPositions();

    if (selectedPositions == null || selectedPositions.isEmpty()) {
      return;
    }

    int selectedIndex = mAdapter.getSelectedPositions().get(0);
    List<CaptureListAdapter.TrapItem> saveItems = new ArrayList<>();
    saveItems.add((CaptureListAdapter.TrapItem) mAdapter.getItem(selectedIndex));
    new SaveCaptureSystemsTask(this, null, mTracker, mTrapSequence, mMobileJob, mPlanMobileWorker, this)
        .execute(saveItems);
  }

  /**
   * Starts tracking for this job when tracking is on and another planned order is current, sending
   * job state 7 first when the worker is not already in state 7.
   */
  private void startTimeTracking() {
    if (mPlanMobileJob != null
        && PrefUtils.getUseTimetracking()
        && Timetracker.getInstance().getCurrentActivityPlannedOrderNumber() != mPlanMobileJob.plannedOrderId()) {
      if (mMobileJob != null && mMobileJob.isJobFinished()) {
        Toast.makeText(this, R.string.ErfassungAbgeschlossen,
            Toast.LENGTH_SHORT).show();
      } else {
        if (mMobileJob != null && mPlanMobileWorker.orderState() != 7) {
          mMobileJob.sendSetJobStateIfNoResourceOperationTimeExists(this, 7,
              String.valueOf(mPlanMobileWorkerId));
        }

        Timetracker.getInstance().startActivity(1, mPlanMobileJob.id(), mPlanMobileWorkerId);
        mTimetrackingInfoBar.update();
        Toast.makeText(this, R.string.ZeiterfassungGestartet, Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Reapplies the filters and refreshes the title and watch without resetting mCurrentIndex, so
   * preSelectItem moves to the row that now holds the saved or removed row's position.
   */
  private void afterSaveAndDelete() {
    mAdapter.constrain(buildingView, sectionView, roomView, mStatusFilter, mAvailabilityFilter, mTenantFilter, mZoneFilter, mCurrentSearch);
    long count = mRoomSelectionLayout.refreshCount(mAdapter.getFilteredTrapItems().size());
    setActionBarTitle(count);
    preSelectItem();
    sendTrapsToWatch();
  }

  /**
   * The confirmation text holds the number of marked systems and today's formatted date; the task
   * calls back afterDeactivation.
   */
  @Click(R.id.btn_mark_deactivate) void onDeactivateMarked() {
    final List<CaptureListAdapter.TrapItem> systemsToDeactivate = mAdapter.getSystemsToDeactivate();
    String content = getString(R.string.LoeschenSysteme, systemsToDeactivate.size(),
        DateUtils
            .format(Calendar.getInstance().getTime()));

    new MaterialDialog.Builder(this).title(getString(R.string.Inaktiv)).content(content)
        .positiveText(R.string.OK).negativeText(R.string.Abbrechen)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            mManualChanges = true;
            initProgress(getString(R.string.SystemeInaktivSetzen), systemsToDeactivate.size());
            new DeactivateCaptureSystemsTask(CaptureOrderActivity.this, mProgressDialog,
                mMobileJob.id(), mPlanMobileWorker, CaptureOrderActivity.this)
                .execute(systemsToDeactivate);
          }
        }).show();
  }

  /**
   * Items are collected before the dialog, so the save uses the selection at the time of the
   * click.
   */
  @Click(R.id.btn_mark_save) void onSaveMarked() {
    final List<Integer> selectedPositions = mAdapter.getSelectedPositions();

    if (selectedPositions.isEmpty()) {
      return;
    }

    final List<CaptureListAdapter.TrapItem> saveItems = new ArrayList<>();

    for (int position : selectedPositions) {
      Object item = mAdapter.getItem(position);
      saveItems.add((CaptureListAdapter.TrapItem) item);
    }

    String content = getString(R.string.ErfassenSysteme, selectedPositions.size());
    new MaterialDialog.Builder(this).title(getString(R.string.Erfassung)).content(content)
        .positiveText(R.string.OK).negativeText(R.string.Abbrechen)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            startTimeTracking();
            initProgress(getString(R.string.Speichern), selectedPositions.size());
            new SaveCaptureSystemsTask(CaptureOrderActivity.this, mProgressDialog, mTracker, mTrapSequence,
                mMobileJob, mPlanMobileWorker, CaptureOrderActivity.this).execute(saveItems);
          }
        }).show();
  }

  /**
   * Maps each changed data item's path to a code and runs the matching action; unknown paths and
   * non-change events are ignored.
   */
  @Override
  public void onDataChanged(DataEventBuffer dataEventBuffer) {
    for (DataEvent event : FreezableUtils.freezeIterable(dataEventBuffer)) {
      if (event.getType() == DataEvent.TYPE_CHANGED) {
        String path = event.getDataItem().getUri().getPath();
        DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
        final DataMap map = dataMapItem.getDataMap();
        int id = -1;

        switch (path) {
          case "/getTraps":
            id = 1;
            break;
          case "/getStatus":
            id = 0;
            break;
          case "/wearSelectedTrap":
            id = 2;
            break;
          case "/check":
            id = 3;
            break;
          case "/changeTrap":
            id = 4;
            break;
          case "/getLocale":
            id = 5;
            break;
          default:
            break;
        }

        switch (id) {
          case 0:
            // Pings for /getStatus are answered only while the activity is not finishing.
            if (!isFinishing()) {
              sendPutDataRequest("/orderCapture");
            }

            break;
          case 1:
            sendTrapsToWatch();
            break;
          case 2:
            selectAndScrollToItem(map.getInt("selected-trap-position"));
            break;
          // /check selects the watch's row and saves it like the save button.
          case 3:
            selectAndScrollToItem(map.getInt("selected-trap-position"));
            onSaveTrap();
            break;
          // /changeTrap selects the watch's row and opens the editor like the change button.
          case 4:
            selectAndScrollToItem(map.getInt("selected-trap-position"));
            onChangeTrap();
            break;
          case 5:
            sendCurrentLocaleToWatch();
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Spinner adapter whose items pair a label with a FILTER value; the order is Open, Captured,
   * Infested, Abnormal, Last, All, with Action required inserted just before All when needed.
   */
  class StatusFilterAdapter extends ArrayAdapter<StatusFilterAdapter.Pair> {

    private boolean mContainsActionRequired = false;

    StatusFilterAdapter(Context context) {
      super(context, R.layout.spinner_filter);
      addBasicFilters();
    }

    private void addBasicFilters() {
      add(mOpen);
      add(mCaptured);
      add(mInfested);
      add(mAbnormal);
      add(mLast);
      add(mAll);
    }

    public void toggleActionRequiredFilter(boolean addToFilter) {
      if (addToFilter) {
        addActionRequiredFilter();
      } else {
        removeActionRequiredFilter();
      }
    }

    /**
     * Inserts the entry once; if All was selected it moves down by one, so the selection index is
     * raised to keep All selected. Example: 6 entries with All at 5 give All at 6, and 6 is
     * selected.
     */
    private void addActionRequiredFilter() {
      if (!mContainsActionRequired) {
        int selectionPosition = mStatusSpinner.getSelectedItemPosition();
        if (selectionPosition == this.getCount() - 1) {
          selectionPosition++;
        }
        insert(mActionRequired, this.getCount() - 1);
        mContainsActionRequired = true;
        mStatusSpinner.setSelection(selectionPosition);
      }
    }

    /**
     * Removing the entry always moves the selection back to the first entry, Open.
     */
    private void removeActionRequiredFilter() {
      if (mContainsActionRequired) {
        remove(mActionRequired);
        mContainsActionRequired = false;
        mStatusSpinner.setSelection(0);
      }
    }

    /**
     * These initializers run before the constructor body, so the Pairs exist when addBasicFilters
     * adds them.
     */
    Pair mOpen =
        new Pair(getResources().getString(R.string.Offen), FILTER.OPEN);
    Pair mCaptured =
        new Pair(getResources().getString(R.string.Erfasst), FILTER.CAPTURED);
    Pair mInfested =
        new Pair(getResources().getString(R.string.BefallOhneDP), FILTER.INFESTED);
    Pair mAbnormal =
        new Pair(getResources().getString(R.string.Abweichung), FILTER.ABNORMAL);
    Pair mActionRequired =
        new Pair(getResources().getString(R.string.Vorgemerkt), FILTER.ACTIONREQUIRED);
    Pair mLast =
        new Pair(getResources().getString(R.string.ZuletztOhneDP), FILTER.LAST);
    Pair mAll =
        new Pair(getResources().getString(R.string.Alle), FILTER.ALL);

    class Pair {

      String string;
      FILTER filter;

      Pair(String s, FILTER f) {
        string = s;
        filter = f;
      }

      /**
       * The label is what the spinner shows and what sendTrapsToWatch sends as the filter name.
       */
      @Override public String toString() {
        return string;
      }
    }
  }

  /**
   * Builds the locale item on the calling thread; only the send runs in the background.
   */
  private void sendCurrentLocaleToWatch() {
    PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/sendLocale");
    DataMap trapMap = putDataMapRequest.getDataMap();
    trapMap.putLong("timestamp", System.currentTimeMillis());
    trapMap.putString("locale-iso", PrefUtils.getUILanguage());
    sendPutDataRequest(putDataMapRequest);
  }

  /**
   * Reads the filtered rows and the status spinner on a background thread and sends them as one
   * JSON string on /sendTraps.
   */
  private void sendTrapsToWatch() {
    Log.i(CaptureOrderActivity.class.getName(), "sendTrapsToWatch");
    new Thread(new Runnable() {
      @Override public void run() {
        List<CaptureListAdapter.TrapItem> trapItems = mAdapter.getFilteredTrapItems();
        WearTrapData wearTrapData = new WearTrapData();

        for (CaptureListAdapter.TrapItem trapItem : trapItems) {
          SystemTrapView trapView = trapItem.getSystemTrapView();
          TrapKind trapKind = trapView.getTrapKind();

          // A trap without a kind is sent with color 0 and an empty kind name.
          int trapColor = 0;
          String trapKindName = "";

          if (trapKind != null) {
            trapColor = trapKind.colorRGBHex();
            trapKindName = trapKind.kindName();
          }

          WearTrapItem wearTrapItem = new WearTrapItem();
          wearTrapItem.setTrapId(trapView.trapId());
          wearTrapItem.setTrapNumber(String.valueOf(trapView.number()));
          wearTrapItem.setTrapColor(trapColor);
          wearTrapItem.setTrapKindName(trapKindName);
          wearTrapItem.setPosDescription(trapView.posDescription());

          // Example: building B1, section S2, room R3 with number 12 give "B1 / S2 / R3 (12)"; a
          // missing building leaves a leading " / ".
          String pathDescription = "";

          if (trapView.getBuilding() != null) {
            pathDescription += trapView.getBuilding().buildingName();
          }

          if (trapView.getSection() != null) {
            pathDescription += " / " + trapView.getSection().sectionName();
          }

          if (trapView.getRoom() != null) {
            pathDescription += " / " + trapView.getRoom().roomName();

            if (trapView.getRoom().roomNumber() != null && !trapView.getRoom().roomNumber().isEmpty()) {
              pathDescription += " (" + trapView.getRoom().roomNumber() + ")";
            }
          }

          wearTrapItem.setPathDescription(pathDescription);

          String trapTypeName = "";

          if (trapView.getTrapType() != null) {
            trapTypeName += trapView.getTrapType().typeName();
          }

          // The type line shows the type name followed by the limit value in parentheses.
          wearTrapItem.setType(trapTypeName + " (" + getString(R.string.SchwellwertKurz) + " " +
              trapView.limitValue() + ")");
          wearTrapItem.setHidden(trapItem.isHidden());
          wearTrapData.getTrapItems().add(wearTrapItem);
        }

        String statusFilterName = mStatusSpinner.getSelectedItem().toString();
        wearTrapData.setFilterName(statusFilterName);
        wearTrapData.setOrderNumber(mMobileJob.orderNumber() + "");
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/sendTraps");
        DataMap trapMap = putDataMapRequest.getDataMap();
        trapMap.putLong("timestamp", System.currentTimeMillis());

        // If serialization fails the item is still sent, without traps-json.
        try {
          ObjectMapper mapper = new ObjectMapper();
          trapMap.putString("traps-json", mapper.writeValueAsString(wearTrapData));
        } catch (JsonProcessingException e) {
          e.printStackTrace();
        }

        PutDataRequest request = putDataMapRequest.asPutDataRequest();
        request.setUrgent();
        Wearable.DataApi.putDataItem(mGoogleApiClient, request);
      }
    }).start();
  }

  /**
   * The fresh timestamp makes each item differ from the last one, since the Data API reports only
   * changed items; setUrgent asks for immediate delivery.
   */
  private void sendPutDataRequest(final String path) {
    new Thread(new Runnable() {
      @Override public void run() {
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(path);
        putDataMapRequest.getDataMap().putLong("timestamp", System.currentTimeMillis());
        PutDataRequest request = putDataMapRequest.asPutDataRequest();
        request.setUrgent();
        Wearable.DataApi.putDataItem(mGoogleApiClient, request);
      }
    }).start();
  }

  private void sendPutDataRequest(final PutDataMapRequest putDataMapRequest) {
    new Thread(new Runnable() {
      @Override public void run() {
        PutDataRequest request = putDataMapRequest.asPutDataRequest();
        request.setUrgent();
        Wearable.DataApi.putDataItem(mGoogleApiClient, request);
      }
    }).start();
  }

  @UiThread void showTimeWarning() {
    UiUtils.showInfoDialog(this, getResources().getString(R.string.Info),
        getResources().getString(R.string.Zeitdifferenz));
  }

  /**
   * Unlike afterSaveAndDelete, this resets the selection to position 1 before preselecting.
   */
  public void updateFilter() {
    long lStartTime = System.nanoTime();
    mAdapter.constrain(buildingView, sectionView, roomView, mStatusFilter, mAvailabilityFilter, mTenantFilter, mZoneFilter, mCurrentSearch);
    mCurrentIndex = 1;
    long count = mRoomSelectionLayout.refreshCount(mAdapter.getFilteredTrapItems().size());
    setActionBarTitle(count);
    preSelectItem();
    sendTrapsToWatch();
    Log.d("Performance: ", "Execution time for updateFilter : "
            + (System.nanoTime() - lStartTime) / 1000000 + "ms ");
  }

  /**
   * Posts the device id, the encrypted transfer password, the local time and timezone to the host,
   * and shows a warning when the absolute difference in the body is above 60. Example: "-75" gives
   * 75 and a warning; "30" does not.
   */
  public void sendGetTimeDifferenceRequest() throws Exception {
    String hostUrl = PrefUtils.getHostUrl();
    String hostUrlWithPath = hostUrl + HttpUtils.GET_TIMEDIFF;
    RequestBody requestBody = HttpUtils.getGetTimeDifferenceBody(GeneralUtils.getDeviceId(this),
        CryptoUtils.encrypt(PrefUtils.getTransferPassword()),
        DateUtils.now("yyyy-MM-dd HH:mm:ss"), DateUtils.TIMEZONE);

    Request request = new Request.Builder()
        .url(hostUrlWithPath).post(requestBody).build();

    mClient.newCall(request).enqueue(new okhttp3.Callback() {
      // Network failures are ignored and no warning is shown.
      @Override
      public void onFailure(Call call, IOException e) {

      }

      @Override
      public void onResponse(Call call, final Response response) throws IOException {

        // An unsuccessful response is logged to analytics, and the code below still reads its
        // body.
        if (!response.isSuccessful()) {
          mTracker.send(new HitBuilders.EventBuilder()
              .setCategory(PrefUtils.getFTPHost()).setAction("Time Difference (Order) Unknown Error")
              .setLabel("UserId: " + PrefUtils.getCurrentUserId()).build());
        }

        final int code = response.code();
        final String responseBody = response.body().string();

        // Only code 200 is inspected further; an empty body is logged as a backend error.
        if (code == 200 && responseBody.isEmpty()) {
          //Google Analytics
          mTracker.send(new HitBuilders.EventBuilder()
              .setCategory(PrefUtils.getFTPHost()).setAction("Time Difference (Order) Backend Error")
              .setLabel("UserId: " + PrefUtils.getCurrentUserId()).build());

        } else if (code == 200 && !responseBody.isEmpty()) {

          try {
            int timeDiff = Integer.parseInt(responseBody);
            timeDiff = Math.abs(timeDiff);

            if (timeDiff > 60) {
              showTimeWarning();
            }
          } catch (NumberFormatException e) {
            //Google Analytics
            mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(PrefUtils.getFTPHost()).setAction("Time Difference (Order) Format Error")
                .setLabel("UserId: " + PrefUtils.getCurrentUserId()).build());
          }
        }

        response.body().close();
      }
    });
  }

  /**
   * Shows the mark buttons (save and deactivate marked) or the normal buttons, never both.
   */
  @Override
  public void showMarkedButtons(boolean isMarked) {
    if (isMarked) {
      mNormalButtons.setVisibility(View.GONE);
      mMarkedButtons.setVisibility(View.VISIBLE);
    } else {
      mNormalButtons.setVisibility(View.VISIBLE);
      mMarkedButtons.setVisibility(View.GONE);
    }
  }

  /**
   * Clears the selection and reloads the rows when the task asks for it, then reapplies the
   * filters.
   */
  @Override
  public void afterDeactivation(final boolean showPlaceholder) {
    mAdapter.clearSelection();
    if (showPlaceholder) {
      mAdapter.refresh(progressLayout, mProgress);
    }
    afterSaveAndDelete();
  }

  /**
   * Clears the selection before refiltering so the saved rows are no longer marked.
   */
  @Override
  public void afterSave() {
    mAdapter.clearSelection();
    afterSaveAndDelete();
  }

  @Override
  public void onRefresh() {
    afterSaveAndDelete();
  }

  /**
   * Suspension is ignored; onResume reconnects the client.
   */
  @Override
  public void onConnectionSuspended(int i) {

  }
}
