/*
 * Shows the capture screen for one trap within a mobile job and keeps a paired watch in step with
 * it through the Wearable DataApi. onCreate loads the trap view, the job and the job's record for
 * this trap, or builds a new record, and init then fills the views from them. An infestation
 * amount is entered either as a single value or per pest type. Every change to it runs through
 * onTextChangedInfestValue and updateStatus, which picks a status by comparing the amount with the
 * trap's limit and pushes that status to the watch. onSave validates and stores everything, while
 * onDataChanged handles the watch's requests. The flags mDirty, externalChange and
 * mUserSelectedStatusType are shared by these paths and stop unsaved edits from being lost and
 * watch changes from being echoed back.
 */
package com.dalratia.pestsoft.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.ExportActionType;
import com.dalratia.pestsoft.db.LastJobTrap;
import com.dalratia.pestsoft.db.LastProduct;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.MobileJobAction;
import com.dalratia.pestsoft.db.MobileJobTrap;
import com.dalratia.pestsoft.db.MobileJobTrapPest;
import com.dalratia.pestsoft.db.PestType;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.PlanMobileWorker;
import com.dalratia.pestsoft.db.Product;
import com.dalratia.pestsoft.db.ProductUnit;
import com.dalratia.pestsoft.db.ReferenceType;
import com.dalratia.pestsoft.db.StatusType;
import com.dalratia.pestsoft.db.SystemTrapView;
import com.dalratia.pestsoft.db.Trap;
import com.dalratia.pestsoft.db.TrapKind;
import com.dalratia.pestsoft.db.TrapUnit;
import com.dalratia.pestsoft.timetracking.Timetracker;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.dalratia.pestsoft.utils.UiUtils;
import com.dalratia.wearphonelib.model.WearStatusType;
import com.dalratia.wearphonelib.model.WearTrapCaptureDetail;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_capture_trap)
public class CaptureTrapActivity extends ThemeAndLanguageChangeActivity implements CaptureTrapPestListAdapter.DeleteCallback, DataApi.DataListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    @ViewById(R.id.tv_capture_trap_id)
    TextView mTrapIdTextView;
    @ViewById(R.id.tv_type)
    TextView mTypeTextView;
    @ViewById(R.id.tv_name)
    TextView mNameTextView;
    @ViewById(R.id.tv_path)
    TextView mPathTextView;
    @ViewById(R.id.tv_sum)
    TextView mSumTextView;
    @ViewById(R.id.tv_trap_count)
    TextView mCountTextView;
    @ViewById(R.id.btn_trap_action)
    TextView mTrapActionTextView;
    @ViewById(R.id.btn_save)
    TextView mSaveButton;
    @ViewById(R.id.rv_trap_pest_list)
    RecyclerView mTrapPestList;
    @ViewById(R.id.btn_add_trap_pest)
    Button mAddTrapPestButton;
    @ViewById(R.id.sp_status_type)
    Spinner mStatusTypeSpinner;
    @ViewById(R.id.sp_pest_type)
    Spinner mPestTypeSpinner;
    @ViewById(R.id.ll_system_unique_id)
    LinearLayout mSystemUniqueIdLinearLayout;
    @ViewById(R.id.tv_system_unique_id)
    TextView mSystemUniqueIdTextview;
    @ViewById(R.id.et_infest_value)
    EditText mInfestValueEditText;
    @ViewById(R.id.tv_infest_value_unit)
    TextView mInfestValueUnitTextView;
    @ViewById(R.id.tv_last_circle)
    TextView mLastTrapCircleTextView;
    @ViewById(R.id.timetrackingInfoCaptureTrap)
    TimetrackingInfoBar mTimetrackingInfoBar;

    /**
     * A value of 0 is treated as "no Trap row"; every Trap lookup in this class is skipped in that
     * case, and mSystemUuid identifies the trap instead.
     */
    @Extra
    int mTrapId;
    @Extra
    String mSystemUuid;
    @Extra
    String mMobileJobId;
    @Extra
    int mPlanMobileWorkerId;

    /**
     * Set when the watch has changed the infestation amount, so that the text change which follows
     * does not send the same amount back to the watch; onTextChangedInfestValue clears it again.
     */
    private boolean externalChange = false;
    private GoogleApiClient mGoogleApiClient;

    private CaptureTrapPestListAdapter mAdapter;
    private StatusTypeAdapter mStatusTypeAdapter;
    private SystemTrapView mSystemTrapView;
    private MobileJob mMobileJob;
    private PlanMobileJob mPlanMobileJob;
    private PlanMobileWorker mPlanMobileWorker;
    private MobileJobTrap mMobileJobTrap;

    /**
     * Unit name of the trap, or "" when the unit is not found; the value "%" switches on the
     * percentage stepping and the validation rules.
     */
    private String mTrapUnit;
    /**
     * Amount currently in the input field, parsed by onTextChangedInfestValue and never negative.
     */
    private int mCurrentInfestValue = 0;
    /**
     * True while there are unsaved edits; it decides whether leaving the screen asks for
     * confirmation first.
     */
    private boolean mDirty;
    /**
     * False until the spinner's first selection has been handled, and set false again before a
     * selection made by the watch, so that these selections are not forwarded to the watch as user
     * changes.
     */
    private boolean mUserSelectedStatusType;

    Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Connection to the watch, used by every sendPutDataRequest call; it is connected in
        // onResume and disconnected in onDestroy.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // The trap is resolved by its numeric id or by its system uuid, whichever one the caller
        // supplied.
        mSystemTrapView = SystemTrapView.getSystemTrapToIdOrUuid(mTrapId, mSystemUuid);

        mMobileJob = MobileJob.findById(mMobileJobId);
        mPlanMobileJob = mMobileJob.getPlanMobileJob();

        mPlanMobileWorker = PlanMobileWorker.findById(mPlanMobileWorkerId);
        mMobileJobTrap = MobileJobTrap.getMobileJobTrapToTrapIdAndUuid(mMobileJobId, mTrapId, mSystemUuid);

        // No record exists yet for this trap in this job, so a new one is filled in with the
        // trap's unit and limit and the current time. updateStatus and onSave compare the amount
        // against this record's limitValue.
        if (mMobileJobTrap == null) {
            mMobileJobTrap = new MobileJobTrap(null);
            mMobileJobTrap.actionType(ExportActionType.UPDATE);
            mMobileJobTrap.mobileJobId(mMobileJobId);
            mMobileJobTrap.trapId(mTrapId);
            mMobileJobTrap.uuidSystem(mSystemUuid);
            mMobileJobTrap.trapUnitId(mSystemTrapView.trapUnitId());
            mMobileJobTrap.limitValue(mSystemTrapView.limitValue());
            mMobileJobTrap.checkDateTime(new Date());
            mMobileJobTrap.timeZoneDevice(DateUtils.TIMEZONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("DEBUG-SWITCH", "Phone - trap activity resuming......");

        // Re-evaluated on every resume, so that actions recorded on the screen opened by
        // onTrapAction can enable Save when the user comes back.
        triggerSaveEnabled();

        // The listener is registered, the client connected and "/trapCapture" posted on a
        // background thread; onConnected sends the locale and trap details once the connection is
        // up.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Wearable.DataApi.addListener(mGoogleApiClient, CaptureTrapActivity.this);
                mGoogleApiClient.connect();

                sendPutDataRequest("/trapCapture");
            }
        }); thread.start();

        // Refreshes the sum line, because the pest list may have changed while the screen was
        // away.
        setSum();
    }

    @AfterViews
    void init() {
        setSupportActionBar((Toolbar) findViewById(R.id.tb_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.Erfassung));
        }

        mTracker = ((Application) getApplication()).getDefaultTracker();

        mTrapIdTextView.setText("#" + mSystemTrapView.number());
        fillTrapDetails();

        // The serial number row and the colored circle for the last status are only shown for
        // traps that have a Trap row.
        if (mTrapId != 0) {
            Trap trap = Trap.findById(mTrapId);
            if (trap != null && trap.systemUniqueId()!= null && !trap.systemUniqueId().isEmpty()) {
                mSystemUniqueIdTextview.setText(trap.systemUniqueId());
                mSystemUniqueIdLinearLayout.setVisibility(View.VISIBLE);
            }
            LastJobTrap lastJobTrap = trap != null ? trap.getLastJobTrap() : null;
            if (lastJobTrap != null) {
                try {
                    if (lastJobTrap.getTrapStatus() != null) {
                        // The circle's background must be a GradientDrawable; any failure while
                        // coloring it is ignored and simply leaves the circle hidden.
                        GradientDrawable circle = (GradientDrawable) mLastTrapCircleTextView.getBackground();
                        circle.setColor(lastJobTrap.getTrapStatus().colorRGBHex());
                        mLastTrapCircleTextView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ignored) {
                }
            }
        }

        mStatusTypeAdapter = new StatusTypeAdapter(this);
        mStatusTypeSpinner.setAdapter(mStatusTypeAdapter);
        TrapUnit unit = TrapUnit.findById(mSystemTrapView.trapUnitId());


        mTrapUnit = "";
        if (unit != null) {
            mTrapUnit = unit.unitName();
        }
        mInfestValueUnitTextView.setText(mTrapUnit);

        mTrapPestList.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CaptureTrapPestListAdapter(mMobileJobTrap.id());
        mAdapter.setCallback(this);
        mTrapPestList.setAdapter(mAdapter);
        setPestTypeAdapter();

        // A stored single amount is restored only when no per-pest entries exist; otherwise the
        // field starts at mCurrentInfestValue, which is 0 at this point. Setting the text fires
        // onTextChangedInfestValue, which marks the screen dirty and recomputes the status.
        if (mAdapter.getList().size() == 0 && mMobileJobTrap.trapInfestValue() != null) {
            mInfestValueEditText.setText(mMobileJobTrap.trapInfestValue().toString());
        } else {
            mInfestValueEditText.setText(String.valueOf(mCurrentInfestValue));
        }

        mStatusTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // TODO: This is ridiculous, to always check all actions again, simply when changing a pieceof dropdown
                triggerSaveEnabled();


                // Only selections made after the first one are treated as user edits: they mark
                // the screen dirty and send the new status name and color to the watch.
                if (mUserSelectedStatusType) {
                    mDirty = true;
                    PutDataMapRequest dataMap = PutDataMapRequest.create("/phoneChangedStatusType");
                    dataMap.getDataMap().putLong("timestamp", System.currentTimeMillis());
                    String statusTypeName = ((StatusType) mStatusTypeSpinner.getItemAtPosition(position)).typeName();
                    int statusTypeColor = ((StatusType) mStatusTypeSpinner.getItemAtPosition(position)).colorRGBHex();
                    dataMap.getDataMap().putString("infestation-state", statusTypeName);
                    dataMap.getDataMap().putInt("infestation-state-color", statusTypeColor);
                    sendPutDataRequest(dataMap);
                }
                mUserSelectedStatusType = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        UiUtils.setTextViewDrawableColor(mTrapActionTextView, PrefUtils.getThemeSecondaryColorId(), this);

        // Restores the saved status after the text change above has let updateStatus choose one.
        if (mMobileJobTrap.trapStatusId() != null) {
            setStatusById(mMobileJobTrap.trapStatusId());
        }
        // Cleared last, because the programmatic setText and the status selection above both set
        // mDirty, yet nothing has been edited by the user yet.
        mDirty = false;
    }

    // to wear
    // TODO: Extract communcation things to a "DataSender" class maybe?
    private void sendPutDataRequest(final String path) {
        // Each call starts its own thread and posts a data item that carries only a timestamp. The
        // timestamp makes each item's content differ, so the receiving side sees a change even
        // when the same path is sent again.
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                PutDataMapRequest dataMap = PutDataMapRequest.create(path);
                dataMap.getDataMap().putLong("timestamp", System.currentTimeMillis());
                final PutDataRequest dataRequest = dataMap.asPutDataRequest();
                // Urgent items are delivered right away rather than being batched by the Wearable
                // API.
                dataRequest.setUrgent();
                Wearable.DataApi.putDataItem(mGoogleApiClient, dataRequest);
            }
        }); thread.start();
    }

    // called from init after the toolbar has been initialized
    void fillTrapDetails() {
        // If the trap kind is missing, the count circle gets color 0 and a fallback name is shown
        // instead of the kind name.
        int trapKindColor = 0;
        String trapKindName = "TrapKindNotFoundUpdateCoreData";
        TrapKind trapKind = mSystemTrapView.getTrapKind();
        if (trapKind != null) {
            trapKindColor = trapKind.colorRGBHex();
            trapKindName = trapKind.kindName();
        }
        GradientDrawable countCircle = (GradientDrawable) mCountTextView.getBackground();
        countCircle.setColor(trapKindColor);
        mNameTextView.setText(mSystemTrapView.number() + "  " + trapKindName);

        String pathText = mSystemTrapView.getPathText(mMobileJobId, true, true);
        mPathTextView.setText(pathText);

        String typeText = "";
        if (mSystemTrapView.getTrapType() != null) {
            typeText = typeText + mSystemTrapView.getTrapType().typeName();
        }
        // Produces the type name followed by the limit in brackets, for example "Type (<short
        // limit label> 5)" for a limit of 5; without a trap type only the bracketed part is shown.
        typeText = typeText + " (" + getResources().getString(R.string.SchwellwertKurz) + " " + mSystemTrapView.limitValue() + ")";
        mTypeTextView.setText(typeText);
    }

    // to wear
    private void sendPutDataRequest(final PutDataMapRequest dataRequest) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // The caller builds the map; this method only converts it to a request, marks it
                // urgent and posts it on its own thread.
                PutDataRequest request1 = dataRequest.asPutDataRequest();
                request1.setUrgent();
                Wearable.DataApi.putDataItem(mGoogleApiClient, request1);
            }
        }); thread.start();
    }

    void triggerSaveEnabled() {

        // Save stays disabled while the selected status requires an action and no action is
        // recorded for this trap in this job; a list size below 0.5 means the list is empty.
        boolean actionSet = true;
        if (mStatusTypeSpinner != null) {
            StatusType statusType = (StatusType) mStatusTypeSpinner.getSelectedItem();
            if (statusType.hasAction() && MobileJobAction.getMobileJobActionsByTypeRefByRefKey(mMobileJobId, ReferenceType.TRAP, mTrapId, mSystemUuid).size() < 0.5f) {
                actionSet = false;
            }
        }
        if (actionSet) {
            mSaveButton.setEnabled(true);
            mSaveButton.setText(getResources().getString(R.string.Speichern));
            Resources.Theme theme = getTheme();
            TypedValue colorPrimary = new TypedValue();
            TypedValue colorSecondary = new TypedValue();
            // The theme colors are only applied when both attributes resolve; otherwise the button
            // keeps whatever colors it had before.
            if (theme.resolveAttribute(R.attr.ThemeColorPrimary, colorPrimary, true) && theme.resolveAttribute(R.attr.ThemeColorSecondary, colorSecondary, true)) {
                mSaveButton.setBackgroundColor(colorPrimary.data);
                mSaveButton.setTextColor(colorSecondary.data);
            }
            mAddTrapPestButton.setEnabled(true);
        } else {
            mSaveButton.setEnabled(false);
            mSaveButton.setTextColor(getResources().getColor(R.color.colorTextDisabled));
            mSaveButton.setText(getResources().getString(R.string.MassnahmeErforderlich));
            mSaveButton.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
            // With Save blocked, the add button stays usable only when a pest type is chosen,
            // because without one onAddPest would fall through to onSave.
            if (pestTypeIsSpecified()) {
                mAddTrapPestButton.setEnabled(true);
            } else {
                mAddTrapPestButton.setEnabled(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.capture_trap_options, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onBackPressed() {
        finishWithOptionalWarning();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishWithOptionalWarning();
        } else if (item.getItemId() == R.id.action_barcode) {
            // Starts a ZXing scan for the trap's serial number; the result arrives in
            // onActivityResult.
            IntentIntegrator scanIntegrator = new IntentIntegrator(this);
            scanIntegrator.addExtra("PROMPT_MESSAGE", getResources().getString(R.string.SeriennummerErfassen));
            scanIntegrator.addExtra("BEEP_ENABLED", false);
            scanIntegrator.addExtra("SCAN_ORIENTATION_LOCKED", false);
            scanIntegrator.initiateScan();
        }
        return super.onOptionsItemSelected(item);
    }

    void finishWithOptionalWarning() {
        // With unsaved edits the user is asked first. "Yes" returns the result extras and finishes
        // without saving, while "No" just closes the dialog and stays on the screen.
        if (mDirty) {
            new MaterialDialog.Builder(this)
                    .title(R.string.Info)
                    .content(R.string.WarnungAenderungen)
                    .positiveText(R.string.Ja)
                    .negativeText(R.string.Nein)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            addResultInfo();
                            CaptureTrapActivity.this.finish();
                        }
                    })
                    .show();
        } else {
            this.finish();
        }
    }

    /**
     * Result code 10 carries the record and trap keys back to the calling screen. The key names
     * are swapped as CaptureOrderActivity reads them: "trap_uuid" holds the trap id.
     */
    private void addResultInfo() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("mobile_job_trap_id", mMobileJobTrap.id());
        returnIntent.putExtra("trap_uuid", mSystemTrapView.trapId());
        returnIntent.putExtra("trap_id", mSystemTrapView.uuid());
        setResult(10, returnIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that do not come from the scanner, and
        // those are passed on to super.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            // Null contents means the scan was cancelled.
            if (scanningResult.getContents() == null) {
                Toast toast = Toast.makeText(this, getResources().getString(R.string.Abgebrochen), Toast.LENGTH_SHORT);
                toast.show();
            } else {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(PrefUtils.getFTPHost())
                        .setAction("QR Registration")
                        .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                        .build());

                final String serial = scanningResult.getContents();
                new MaterialDialog.Builder(this)
                        .title(R.string.SeriennummerSpeichern)
                        .content("\"" + serial + "\"")
                        .positiveText(R.string.Ja)
                        .negativeText(R.string.Nein)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Confirming writes the serial to the Trap row, when there is one,
                                // and to this job's record; the record only reaches the database
                                // when onSave runs, which is why mDirty is set.
                                if (mTrapId != 0) {
                                    Trap trap = Trap.findById(mTrapId);
                                    if (trap != null) {
                                        trap.setSystemUniqueId(serial);
                                    }
                                }
                                mMobileJobTrap.systemUniqueId(serial);
                                mDirty = true;
                                setSystemUniqueId(serial);

                                Toast toast = Toast.makeText(CaptureTrapActivity.this, R.string.SeriennummerGespeichert, Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        })
                        .show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @UiThread
    void setSystemUniqueId(String serial) {
        mSystemUniqueIdTextview.setText(serial);
        mSystemUniqueIdLinearLayout.setVisibility(View.VISIBLE);
    }

    boolean pestTypeIsSpecified() {
        // A null selection or a pest type whose id is 0 both count as "no pest type chosen".
        PestType pestType = (PestType) mPestTypeSpinner.getSelectedItem();
        if (pestType == null) {
            return false;
        }
        return pestType.id() != 0;
    }

    void setPestTypeAdapter() {
        // The fallback flag is true while the pest list is empty, and false once at least one pest
        // has been added; it is passed on unchanged to PestType.getCaptureTrapPestTypes.
        boolean fallback = false;
        if (mAdapter == null || mAdapter.getList() == null || mAdapter.getList().size() == 0) {
            fallback = true;
        }
        mPestTypeSpinner.setAdapter(new PestTypeAdapter(this, mSystemTrapView.trapKindId(), fallback));
    }

    void setStatusById(int statusId) {
        // Searches by id among the entries the adapter currently counts; if nothing matches, the
        // selection stays as it is.
        for (int i = 0; i < mStatusTypeAdapter.getCount(); i++) {
            StatusType item = mStatusTypeAdapter.getItem(i);
            if (item != null && item.id() == statusId) {
                mStatusTypeSpinner.setSelection(i);
                return;
            }
        }
    }

    @ItemSelect(R.id.sp_pest_type)
    void onPestChange(boolean b, int position) {
        // With a pest type chosen, the button adds a per-pest entry. Without one it saves the
        // single amount, and the status is only recomputed when that amount is above 0.
        if (pestTypeIsSpecified()) {
            mAddTrapPestButton.setText(R.string.Hinzufuegen);
            Log.i(CaptureTrapActivity.class.getName(), "onPestChange");
            updateStatus();
        } else {
            mAddTrapPestButton.setText(R.string.Speichern);
            if (mCurrentInfestValue > 0) {
                Log.i(CaptureTrapActivity.class.getName(), "onPestChange");
                updateStatus();
            }
        }

        // The chosen position and whether it is a real pest type are sent to the watch on every
        // selection.
        PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/phoneSelectedPestType");
        dataMapRequest.getDataMap().putLong("timestamp", System.currentTimeMillis());
        dataMapRequest.getDataMap().putInt("selected-status-type-position", position);
        dataMapRequest.getDataMap().putBoolean("current-pest-type-specified", pestTypeIsSpecified());
        sendPutDataRequest(dataMapRequest);
    }

    @Override
    protected void onDestroy() {
        Log.d("DEBUG-SWITCH", "Phone - trap activity getting destroyed......");

        // Tells the watch to go back to order capture, if still connected, and then detaches and
        // disconnects on a background thread; super.onDestroy does not wait for that thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    PutDataMapRequest dataMap = PutDataMapRequest.create("/orderCapture");
                    dataMap.getDataMap().putLong("timestamp", System.currentTimeMillis());
                    PutDataRequest orderRequest = dataMap.asPutDataRequest();
                    orderRequest.setUrgent();
                    Wearable.DataApi.putDataItem(mGoogleApiClient, orderRequest);
                }
                if (mGoogleApiClient != null) {
                    Wearable.DataApi.removeListener(mGoogleApiClient, CaptureTrapActivity.this);
                    mGoogleApiClient.disconnect();
                }
            }
        }); thread.start();
        super.onDestroy();
    }

    @Click({R.id.btn_add_unit, R.id.btn_remove_unit})
    void onChangeInfestValue(View view) {
        // For percentage traps without a pest type, the amount snaps to the steps 0, 10, 25, 50,
        // 75 and 100. For example, adding from 30 falls in 25..49 and gives 50, and removing from
        // 30 falls in 26..50 and gives 25. With a pest type chosen it moves in steps of 5 within
        // 0..100, and other units move by 1 and never go below 0.
        if (view.getId() == R.id.btn_add_unit) {
            if (mTrapUnit.equals("%")) {
                if (pestTypeIsSpecified()) {
                    if (mCurrentInfestValue + 5 <= 100) {
                        mCurrentInfestValue = mCurrentInfestValue + 5;
                    }
                } else {
                    if (isBetween(mCurrentInfestValue, 0, 9)) {
                        mCurrentInfestValue = 10;
                    } else if (isBetween(mCurrentInfestValue, 10, 24)) {
                        mCurrentInfestValue = 25;
                    } else if (isBetween(mCurrentInfestValue, 25, 49)) {
                        mCurrentInfestValue = 50;
                    } else if (isBetween(mCurrentInfestValue, 50, 74)) {
                        mCurrentInfestValue = 75;
                    } else if (isBetween(mCurrentInfestValue, 75, 100)) {
                        mCurrentInfestValue = 100;
                    } else {
                        // Values outside 0..100, such as a typed 150, are reset to 0.
                        mCurrentInfestValue = 0;
                    }
                }
            } else {
                mCurrentInfestValue = mCurrentInfestValue + 1;
            }
        } else if (view.getId() == R.id.btn_remove_unit) {
            if (mTrapUnit.equals("%")) {
                if (pestTypeIsSpecified()) {
                    if (mCurrentInfestValue - 5 >= 0) {
                        mCurrentInfestValue = mCurrentInfestValue - 5;
                    }
                } else {
                    if (isBetween(mCurrentInfestValue, 0, 10)) {
                        mCurrentInfestValue = 0;

                    } else if (isBetween(mCurrentInfestValue, 11, 25)) {
                        mCurrentInfestValue = 10;
                    } else if (isBetween(mCurrentInfestValue, 26, 50)) {
                        mCurrentInfestValue = 25;
                    } else if (isBetween(mCurrentInfestValue, 51, 75)) {
                        mCurrentInfestValue = 50;
                    } else if (isBetween(mCurrentInfestValue, 76, 100)) {
                        mCurrentInfestValue = 75;
                    } else {
                        mCurrentInfestValue = 0;
                    }
                }
            } else {
                if (mCurrentInfestValue - 1 >= 0) {
                    mCurrentInfestValue = mCurrentInfestValue - 1;
                }
            }
        }
        // Setting the text fires onTextChangedInfestValue, which reparses the value, syncs the
        // watch and recomputes the status.
        mInfestValueEditText.setText(String.valueOf(mCurrentInfestValue));
    }

    @TextChange(R.id.et_infest_value)
    void onTextChangedInfestValue() {
        // Empty or non-numeric text throws NumberFormatException and leaves mCurrentInfestValue
        // and the status untouched. A negative entry such as "-3" is stored as 0, but the field
        // still shows "-3".
        try {
            mDirty = true;
            mCurrentInfestValue = Integer.parseInt(mInfestValueEditText.getText().toString());
            if (mCurrentInfestValue < 0) {
                mCurrentInfestValue = 0;
            }
            // The amount is sent to the watch only when the change came from this phone.
            if (!externalChange) {
                PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/phoneChangedInfestAmount");
                dataMapRequest.getDataMap().putLong("timestamp", System.currentTimeMillis());
                dataMapRequest.getDataMap().putInt("infestation-amount", mCurrentInfestValue);
                sendPutDataRequest(dataMapRequest);
            }
            mDirty = true;
            Log.i(CaptureTrapActivity.class.getName(), "onTextChangedInfestValue");
            updateStatus();
            externalChange = false;

        } catch (NumberFormatException ignored) {
        }
    }

    void setSum() {
        // Adds up all listed pest amounts and appends the unit, for example 10 and 25 with unit
        // "%" give the sum 35 and the unit "%".
        int sum = 0;
        for (MobileJobTrapPest pest : mAdapter.getList()) {
            sum = sum + pest.pestInfestValue();
        }

        TrapUnit trapUnit = TrapUnit.findById(mSystemTrapView.trapUnitId());
        String trapUnitName = "";
        if (trapUnit != null) {
            trapUnitName = trapUnit.unitName();
        }
        mSumTextView.setText(getResources().getString(R.string.Summe) + ": " + sum + " " + trapUnitName);
    }

    @Click(R.id.btn_add_trap_pest)
    void onAddPest() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mAddTrapPestButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // TODO: REFACTOR with the code from pressing Save. Why the hell twice?
        // wenn kein Schädling ausgewählt, Bewertung speichern
        if (!pestTypeIsSpecified()) {
            // Without a pest type, this button works as the save button.
            onSave();
            return;
        }
        if (pestTypeIsSpecified() && mCurrentInfestValue == 0) {
            UiUtils.showInfoDialog(this, getString(R.string.Info), getString(R.string.MengeUngueltig));
            return;
        }

        // The new amount is added to the amounts already listed so the 100 percent check covers
        // the whole list; the same loop rejects a pest type that is already listed and reports the
        // error to the watch as well.
        int sum = mCurrentInfestValue;
        for (MobileJobTrapPest pest : mAdapter.getList()) {
            sum = sum + pest.pestInfestValue();
            if (pest.getPestType() != null) {
                if (((PestType) mPestTypeSpinner.getSelectedItem()).id().equals(pest.getPestType().id())) {
                    UiUtils.showInfoDialog(this, getResources().getString(R.string.Info), getResources().getString(R.string.BereitsErfasst));
                    PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/error");
                    dataMapRequest.getDataMap().putLong("timestamp", System.currentTimeMillis());
                    dataMapRequest.getDataMap().putString("error-message", getResources().getString(R.string.BereitsErfasst));
                    sendPutDataRequest(dataMapRequest);
                    return;
                }
            }
        }

        // For example, listed amounts of 60 and a new 50 give 110, which is rejected for a
        // percentage trap.
        if (mTrapUnit.equals("%") && sum > 100) {
            UiUtils.showInfoDialog(this, getResources().getString(R.string.Info), getResources().getString(R.string.Ueber100Prozent));
            PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/error");
            dataMapRequest.getDataMap().putLong("timestamp", System.currentTimeMillis());
            dataMapRequest.getDataMap().putString("error-message", getResources().getString(R.string.Ueber100Prozent));
            sendPutDataRequest(dataMapRequest);
            return;
        }

        Log.i(CaptureTrapActivity.class.getName(), "onAddPest");
        updateStatus();

        // The new entry is only held by the adapter; it is written to the database when onSave
        // runs.
        MobileJobTrapPest newPest = new MobileJobTrapPest(null);
        newPest.actionType(ExportActionType.UPDATE);
        newPest.mobileJobTrapId(mMobileJobTrap.id());
        newPest.trapId(mTrapId);
        newPest.pestTypeId(((PestType) mPestTypeSpinner.getSelectedItem()).id());
        newPest.pestInfestValue(mCurrentInfestValue);
        newPest.trapUnitId(mSystemTrapView.trapUnitId());
        mAdapter.addPest(newPest);
        mInfestValueEditText.clearFocus();
        // Resetting the field to "0" fires onTextChangedInfestValue, which recomputes the status
        // with the new pest included.
        mInfestValueEditText.setText("0");
        // The pest list is rebuilt because the fallback flag turns false now that the list is not
        // empty.
        setPestTypeAdapter();

        mTrapPestList.smoothScrollToPosition(mAdapter.getItemCount() - 1);
        sendAllDetailsToWatch();
        setSum();

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(PrefUtils.getFTPHost())
                .setAction("Pest Added")
                .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                .build());
    }

    @Click(R.id.btn_save)
    void onSave() {
        boolean useTimetracking = PrefUtils.getUseTimetracking();
        // When time tracking is on and the running activity belongs to another order, saving
        // starts tracking for this job first. Before that, the job is stamped as executed and job
        // state 7 is sent, unless the worker is already in state 7; a finished job only gets a
        // notice.
        if (useTimetracking
                && Timetracker.getInstance().getCurrentActivityPlannedOrderNumber() != mPlanMobileJob.plannedOrderId()) {

            if (mMobileJob != null && mMobileJob.isJobFinished()) {
                Toast.makeText(this, R.string.ErfassungAbgeschlossen, Toast.LENGTH_SHORT).show();
            } else {
                if (mMobileJob != null && mPlanMobileWorker.orderState() != 7) {
                    if (mMobileJob != null && mMobileJob.orderDateExecuted() == null) {
                        mMobileJob.orderDateExecuted(Calendar.getInstance().getTime());
                        mMobileJob.save();
                    }
                    CaptureTrapActivity.this.mMobileJob.sendSetJobStateIfNoResourceOperationTimeExists(CaptureTrapActivity.this, 7, String.valueOf(mPlanMobileWorkerId));
                }
                Timetracker.getInstance().startActivity(1, mPlanMobileJob.id(), mPlanMobileWorkerId);
                mTimetrackingInfoBar.update();
                Toast.makeText(this, R.string.ZeiterfassungGestartet, Toast.LENGTH_SHORT).show();
            }
        }

        // percentage traps only accept the values 0, 10, 25, 50, 75 and 100
        if (mTrapUnit.equals("%")) {
            int infestValue;
            if (!pestTypeIsSpecified()) {
                infestValue = mCurrentInfestValue;
            } else {
                infestValue = 0;
                for (MobileJobTrapPest pest : mAdapter.getList()) {
                    infestValue = infestValue + pest.pestInfestValue();
                }
            }
            if (infestValue != 0 && infestValue != 10 && infestValue != 25 && infestValue != 50 && infestValue != 75 && infestValue != 100) {
                UiUtils.showInfoDialog(this, getResources().getString(R.string.Info), getResources().getString(R.string.ProzentUngueltig));
                PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/error");
                dataMapRequest.getDataMap().putLong("timestamp", System.currentTimeMillis());
                dataMapRequest.getDataMap().putString("error-message", getResources().getString(R.string.ProzentUngueltig));
                sendPutDataRequest(dataMapRequest);
                return;
            }
        }

        int infestValue;
        // The stored amount is the typed value when no pest type is chosen, and the sum of the
        // listed pests otherwise; in that case each listed pest is saved and entries removed from
        // the list are deleted.
        if (!pestTypeIsSpecified()) {
            infestValue = mCurrentInfestValue;
        } else {
            infestValue = 0;
            for (MobileJobTrapPest pest : mAdapter.getList()) {
                pest.save();
                infestValue = infestValue + pest.pestInfestValue();
            }
        }
        for (MobileJobTrapPest pest : mAdapter.getListToDelete()) {
            pest.delete();
        }

        mMobileJobTrap.trapInfestValue(infestValue);
        // A value of 0 clears both flags. For a limit of 10, a value of 10 sets the over-limit
        // flag, while a value of 3 sets the under-limit flag.
        mMobileJobTrap.isInfestOverLimit(infestValue != 0 && infestValue >= mMobileJobTrap.limitValue());
        mMobileJobTrap.isInfestUnderLimit(infestValue != 0 && infestValue < mMobileJobTrap.limitValue());
        mMobileJobTrap.trapStatusId(((StatusType) mStatusTypeSpinner.getSelectedItem()).id());
        mMobileJobTrap.save();

        // Cleared before finishWithOptionalWarning so that it closes the screen without asking.
        mDirty = false;
        addResultInfo();
        Toast toast = Toast.makeText(this, getResources().getString(R.string.Gespeichert), Toast.LENGTH_SHORT);
        toast.show();

        mMobileJob.setDateIfFirstActionOrTrap();

        mMobileJob.sendSetJobStateIfFirstActionOrTrap(CaptureTrapActivity.this, 7, mPlanMobileWorker);
        finishWithOptionalWarning();
    }

    @Click(R.id.btn_trap_action)
    void onTrapAction() {
        TrapActionActivity_.intent(this)
                .mSystemUuid(mSystemUuid)
                .mTrapId(mTrapId)
                .mMobileJobId(mMobileJobId)
                .mPlanMobileWorkerId(mPlanMobileWorkerId)
                .start();
    }

    @Click(R.id.tv_last_circle)
    void onLastCircle() {
        // Builds one info text from the trap's last check: its date, amount, unit, status and
        // limit, followed by one line per last product with its date, name, amount and unit code.
        // Parts whose referenced record is missing are left out.
        if (mTrapId != 0) {
            Trap trap = Trap.findById(mTrapId);
            if (trap != null) {
                LastJobTrap lastJobTrap = LastJobTrap.getLastJobTrapToTrap(mTrapId);
                // Without a previous check, a "no system" notice is shown instead.
                if (lastJobTrap == null) {
                    String noSystem = getResources().getString(R.string.KeinSystem);
                    UiUtils.showInfoDialog(this, getResources().getString(R.string.ZuletztOhneDP), noSystem);
                    return;
                }
                String circle = DateUtils.format(lastJobTrap.checkDateTime()) + ", " + getResources().getString(R.string.Befall) + " " + lastJobTrap.trapInfestValue() + " ";
                TrapUnit trapUnit = lastJobTrap.getTrapUnit();
                if (trapUnit != null) {
                    circle = circle + trapUnit.unitName() + ", ";
                }
                StatusType statusType = lastJobTrap.getTrapStatus();
                if (statusType != null) {
                    circle = circle + statusType.typeName() + ", ";
                }
                circle = circle + getResources().getString(R.string.SchwellwertKurz) + " " + lastJobTrap.limitValue();

                List<LastProduct> lastProducts = trap.getLastProducts();
                if (!lastProducts.isEmpty()) {
                    circle = circle + "\n" + getResources().getString(R.string.Produkt) + ":";
                    for (LastProduct lastProduct : lastProducts) {
                        circle = circle + "\n";
                        Product product = lastProduct.getProduct();
                        ProductUnit productUnit = null;
                        if (product != null) {
                            if (lastProduct.date() != null) {
                                circle = circle + DateUtils.format(lastProduct.date()) + ", ";
                            }
                            productUnit = product.getProductUnit();
                            circle = circle + product.productName() + " " + lastProduct.amount();
                        }
                        if (productUnit != null) {
                            circle = circle + " " + productUnit.unitCode();
                        }
                    }
                }
                UiUtils.showInfoDialog(this, getResources().getString(R.string.ZuletztOhneDP), circle);
            }
        }
    }

    void updateStatus() {
        Log.i(CaptureTrapActivity.class.getName(), "updateStatus");

        int infestValue;
        // The amount is the typed value without a pest type, and the sum of the listed pests with
        // one; the null check covers calls made before init has created the adapter.
        if (!pestTypeIsSpecified()) {
            infestValue = mCurrentInfestValue;
        } else {
            infestValue = 0;
            if (mAdapter != null) {
                for (MobileJobTrapPest pest : mAdapter.getList()) {
                    infestValue = infestValue + pest.pestInfestValue();
                }
            }
        }
// TODO: The mobile job trap can be modified in a lot of places and always has to be completely set and saved?
        if (infestValue == 0) {
            mStatusTypeAdapter.setInfested(false);
            mStatusTypeSpinner.setSelection(0);
            mStatusTypeSpinner.setEnabled(true);
        } else if (infestValue >= mMobileJobTrap.limitValue()) {
            mStatusTypeAdapter.setInfested(true);
            mStatusTypeSpinner.setSelection(mStatusTypeAdapter.getCount() - 1);
            mStatusTypeSpinner.setEnabled(false);
        } else if (infestValue < mMobileJobTrap.limitValue()) {
            mStatusTypeAdapter.setInfested(true);
            mStatusTypeSpinner.setSelection(mStatusTypeAdapter.getCount() - 2);
            mStatusTypeSpinner.setEnabled(false);
        }

        // The resulting status is always sent to the watch, whether or not the selection actually
        // changed.
        PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/phoneChangedStatusType");
        dataMapRequest.getDataMap().putLong("timestamp", System.currentTimeMillis());
        String statusTypeName = ((StatusType) mStatusTypeSpinner.getSelectedItem()).typeName();
        int statusTypeColor = ((StatusType) mStatusTypeSpinner.getSelectedItem()).colorRGBHex();
        dataMapRequest.getDataMap().putString("infestation-state", statusTypeName);
        dataMapRequest.getDataMap().putInt("infestation-state-color", statusTypeColor);
        sendPutDataRequest(dataMapRequest);
    }

    // Pest is deleted (from entry list)
    @Override
    public void deletePressed() {
        // Called after the adapter has dropped a pest: the status, the pest type list, the typed
        // amount, the watch and the sum are all refreshed to match the shorter list.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(PrefUtils.getFTPHost())
                .setAction("Pest Deleted")
                .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                .build());
        Log.i(CaptureTrapActivity.class.getName(), "deletePressed");
        updateStatus();
        mDirty = true;
        setPestTypeAdapter();
        // Re-parses the current field, which also sends the amount to the watch and recomputes the
        // status.
        onTextChangedInfestValue();
        sendAllDetailsToWatch();
        setSum();
    }

    /**
     * Handles ALL messages from the wearactivity back to the phone
     */
    // from wear
    @Override
    public void onDataChanged(final DataEventBuffer dataEventBuffer) {
        // Work is moved to the main thread because the cases below touch views and start saving.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // freezeIterable makes frozen copies of the events, which can be used after the
                // buffer itself is released.
                final List<DataEvent> events = FreezableUtils.freezeIterable(dataEventBuffer);

                Log.d("DEBUG-SWITCH", "Phone - got data api event");

                for (DataEvent event : events) {
                    if (event.getType() == DataEvent.TYPE_CHANGED) {
                        String path = event.getDataItem().getUri().getPath();
                        Log.d("DEBUG-SWITCH", "Phone - data event changed " + path);
                        System.out.println(getClass().getSimpleName() + " Got request on path " + path);
                        DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
                        DataMap dataMap = dataMapItem.getDataMap();
                        switch (path) {
                            case "/getTraps":
                                if (!isFinishing()) {
                                    sendPutDataRequest("/trapCapture");
                                }

                                break;
                            case "/checkedRecord":
                                // A checked record from the watch is flagged as requiring action
                                // and then saved like a press of Save.
                                mMobileJobTrap.actionRequired(true);
                                onSave();
                                break;

                            case "/getStatus":
                                if (!isFinishing()) {
                                    sendPutDataRequest("/trapCapture");
                                }
                                break;
                            case "/cancel":
                                CaptureTrapActivity.this.finish();
                                break;
                            case "/getTrapDetails":
                                Log.d("DEBUG-SWITCH", "PHONE - got request for trap details");
                                sendAllDetailsToWatch();
                                break;
                            case "/check":
                                // The watch can only save a single amount; with a pest type
                                // chosen, it gets an error message instead.
                                if (!pestTypeIsSpecified()) {
                                    onSave();
                                } else {

                                    PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/error");
                                    dataMapRequest.getDataMap().putLong("timestamp", System.currentTimeMillis());
                                    dataMapRequest.getDataMap().putString("error-message", getResources().getString(R.string.FehlerSpeichern));
                                    sendPutDataRequest(dataMapRequest);
                                }
                                break;

                            case "/getLocale":
                                sendCurrentLocaleToWatch();
                                break;
                            case "/wearSelectedStatusType":
                                int selectedStatusTypePosition = dataMap.getInt("selected-status-type-position");
                                // The flag is cleared so that the selection listener does not send
                                // this selection back to the watch.
                                mUserSelectedStatusType = false;
                                mStatusTypeSpinner.setSelection(selectedStatusTypePosition);
                                break;
                            case "/wearChangedInfestAmount":
                                // Marks the following text change as coming from the watch, so the
                                // amount is not echoed back.
                                externalChange = true;
                                int infestAmount = dataMap.getInt("infestation-amount");
                                mInfestValueEditText.setText("" + infestAmount); // TODO: Refactor at some point with the other infest amount logic

                                break;
                        }
                    }
                }
            }
        });
    }

    private void sendCurrentLocaleToWatch() {
        // Sends the UI language code so the watch can show matching text.
        PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/sendLocale");
        dataMapRequest.getDataMap().putLong("timestamp", System.currentTimeMillis());
        String currentUiLanguageIsoLangCode = PrefUtils.getUILanguage();
        dataMapRequest.getDataMap().putString("locale-iso", currentUiLanguageIsoLangCode);
        sendPutDataRequest(dataMapRequest);
    }

    private void sendAllDetailsToWatch() {
        // TODO: Review the whole method together with the "/wear" package for object mapper, initialization and so on

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("DEBUG-SWITCH", "Phone - Sending trap details to watch");
                WearTrapCaptureDetail trapCaptureDetail = new WearTrapCaptureDetail();

                List<WearStatusType> wearStatusTypes = new ArrayList<>();
                List<StatusType> statusTypes = new ArrayList<>();
                // Offers the watch the OK-flagged types and the non-limit types, leaving out every
                // type that requires an action.
                statusTypes.addAll(StatusType.getStatusTypesWithFlag("flag_all_ok"));
                statusTypes.addAll(StatusType.getStatusTypesThatAreNotOkUnderOver());
                for (StatusType type : statusTypes) {
                    if (!type.hasAction()) {
                        WearStatusType wearStatusType = new WearStatusType();
                        wearStatusType.setColor(type.colorRGBHex());
                        wearStatusType.setName(type.typeName());
                        wearStatusTypes.add(wearStatusType);
                    }
                }
                trapCaptureDetail.setStatusTypes(wearStatusTypes);

                trapCaptureDetail.setTrapUnit(mTrapUnit);

                // The detail object is sent as a JSON string, together with the current status,
                // amount and pest-type flag; if serialization fails, nothing is sent.
                ObjectMapper objectMapper = new ObjectMapper();
                try {
                    String trapCaptureDetailJson = objectMapper.writeValueAsString(trapCaptureDetail);

                    PutDataMapRequest dataMap = PutDataMapRequest.create("/sendTrapDetails");

                    dataMap.getDataMap().putLong("timestamp", System.currentTimeMillis());
                    dataMap.getDataMap().putString("trap-details-json", trapCaptureDetailJson);
                    String statusTypeName = ((StatusType) mStatusTypeSpinner.getSelectedItem()).typeName();
                    dataMap.getDataMap().putString("infestation-state", statusTypeName);
                    int statusTypeColor = ((StatusType) mStatusTypeSpinner.getSelectedItem()).colorRGBHex();
                    dataMap.getDataMap().putInt("infestation-state-color", statusTypeColor);
                    dataMap.getDataMap().putInt("infestation-amount", mCurrentInfestValue);
                    dataMap.getDataMap().putBoolean("current-pest-type-specified", pestTypeIsSpecified());

                    sendPutDataRequest(dataMap);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            }
        }); thread.start();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d("DEBUG-SWITCH", "Phone - trap activity is connected...");

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(PrefUtils.getFTPHost())
                .setAction("Watch Connection Established")
                .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                .build());

        sendCurrentLocaleToWatch();
         sendPutDataRequest("/trapCapture");
        sendAllDetailsToWatch();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("DEBUG-SWITCH", "Phone - trap activity connection failed " + connectionResult.getErrorMessage());

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(PrefUtils.getFTPHost())
                .setAction("Watch Connection Failed")
                .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                .build());
    }

    /**
     * Spinner entries come from PestType.getCaptureTrapPestTypes for this trap kind and are added
     * in the set's iteration order.
     */
    private class PestTypeAdapter extends ArrayAdapter<PestType> {

        private LinkedHashSet elements;

        PestTypeAdapter(Context context, int trapKindId, boolean fallback) {
            super(context, R.layout.spinner_filter);
            elements = PestType.getCaptureTrapPestTypes(trapKindId, fallback);
            addAll(elements);
        }
    }

    /**
     * Entries are ordered as OK, then the non-limit statuses, then under-limit, then over-limit.
     * updateStatus depends on this order when it selects the last or second-to-last entry.
     */
    private class StatusTypeAdapter extends ArrayAdapter<StatusType> {

        private final LayoutInflater mInflater;
        private boolean mInfested = false;

        StatusTypeAdapter(Context context) {
            super(context, R.layout.spinner_status_type);
            add(StatusType.getStatusTypeOk());
            addAll(StatusType.getStatusTypesThatAreNotOkUnderOver());
            add(StatusType.getStatusTypeUnderLimit());
            add(StatusType.getStatusTypeOverLimit());
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Must be called before setSelection, because it changes which positions exist.
         */
        void setInfested(boolean infested) {
            mInfested = infested;
        }

        @Override
        public int getCount() {
            // While not infested, the under-limit and over-limit entries at the end are hidden;
            // with six entries, only the first four are shown.
            if (mInfested) {
                return super.getCount();
            } else {
                return super.getCount() - 2;
            }
        }

        /**
         * The drop-down list and the closed spinner both use the same row layout.
         */
        @Override
        public View getDropDownView(int position, @Nullable View view, @NonNull ViewGroup parent) {

            return createViewFromResource(position, view, parent);
        }

        @NonNull
        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {

            return createViewFromResource(position, view, parent);
        }

        private View createViewFromResource(int position, View view, @NonNull ViewGroup parent) {
            // A recycled row is reused, and a new one is inflated only when none is passed in;
            // each row is then given the status color on its GradientDrawable background and the
            // status name.
            View row = view;
            if (row == null) {
                row = mInflater.inflate(R.layout.spinner_status_type, parent, false);
            }
            StatusType item = getItem(position);
            if (item != null) {

                View vStatusColor = row.findViewById(R.id.v_status_color);
                GradientDrawable rect = (GradientDrawable) vStatusColor.getBackground();
                rect.setColor(item.colorRGBHex());

                TextView statusName = (TextView) row.findViewById(R.id.tv_status_name);
                statusName.setText(item.typeName());
            }
            return row;
        }
    }

    /**
     * Both bounds are inclusive, so isBetween(10, 10, 24) is true; the stepping ranges in
     * onChangeInfestValue rely on this.
     */
    private boolean isBetween(int i, int a, int b) {
        return (a <= i && i <= b);
    }
}
