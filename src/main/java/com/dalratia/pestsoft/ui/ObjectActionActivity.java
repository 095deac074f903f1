/*
 * An Android screen for recording actions against one object of a mobile job, optionally narrowed
 * to a building, section or room and filtered by tenant. onCreate loads the job, plan job and
 * worker records from the intent extras, and init then wires the toolbar, dialogs, spinners and
 * lists once the views are bound. Room and tenant selection feed onRoomChanged, which reloads the
 * visible action list. The add button builds and saves a MobileJobAction, plus an optional product
 * record, from the selected location, action type, product and amount. Save and add both push the
 * job and worker toward job state 7 and may start time tracking. A background request compares
 * device time with the server and warns when they differ by too much.
 */
package com.dalratia.pestsoft.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.ActionResponsible;
import com.dalratia.pestsoft.db.ActionState;
import com.dalratia.pestsoft.db.ActionType;
import com.dalratia.pestsoft.db.ActionTypeView;
import com.dalratia.pestsoft.db.BuildingView;
import com.dalratia.pestsoft.db.ExportActionType;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.MobileJobAction;
import com.dalratia.pestsoft.db.MobileJobProduct;
import com.dalratia.pestsoft.db.PestType;
import com.dalratia.pestsoft.db.PlanMobileDetailsSchema;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.PlanMobileWorker;
import com.dalratia.pestsoft.db.ProductApplicationUnit;
import com.dalratia.pestsoft.db.ProductUnit;
import com.dalratia.pestsoft.db.ProductView;
import com.dalratia.pestsoft.db.ReferenceType;
import com.dalratia.pestsoft.db.RoomView;
import com.dalratia.pestsoft.db.SectionView;
import com.dalratia.pestsoft.timetracking.Timetracker;
import com.dalratia.pestsoft.ui.spinner.MaterialSpinner;
import com.dalratia.pestsoft.utils.CryptoUtils;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.GeneralUtils;
import com.dalratia.pestsoft.utils.HttpUtils;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.dalratia.pestsoft.utils.UiUtils;
import com.google.android.gms.analytics.HitBuilders;

import java.io.IOException;
import java.util.ArrayList;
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
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_object_action)
public class ObjectActionActivity extends BaseActionActivity implements RoomSelectionLayout.OnRoomChangedListener {
    @ViewById(R.id.rsl_room_select)
    RoomSelectionLayout mRoomSelectionLayout;
    @ViewById(R.id.ll_tenant)
    LinearLayout mTenantLinearLayout;
    @ViewById(R.id.sp_tenant)
    Spinner mTenantSpinner;
    @Extra
    boolean mObjectAction = false;
    @ViewById(R.id.ll_action_input)
    LinearLayout mActionInputLayout;
    @ViewById(R.id.sp_pest_type)
    MaterialSpinner mPestTypeSpinner;
    @ViewById(R.id.timetrackingInfoObjectAction)
    TimetrackingInfoBar mTimetrackingInfoBar;
    @ViewById(R.id.rv_action_list)
    RecyclerView mRecyclerView;
    @ViewById(R.id.tv_no_entries)
    TextView mNoEntriesTextView;
    /**
     * Id of the worker record looked up in onCreate; it is also passed as a string to the
     * job-state request and to Timetracker.startActivity.
     */
    @Extra
    int mPlanMobileWorkerId;
    /**
     * Key used to load the MobileJob and to scope every action, section and room query on this
     * screen.
     */
    @Extra
    String mMobileJobId;
    MobileJob mMobileJob;
    PlanMobileJob mPlanMobileJob;
    private PlanMobileWorker mPlanMobileWorker;
    /**
     * Object id of the job; it is the fallback reference key for new actions and is passed to the
     * tenant check on listed actions.
     */
    int mObjectId;
    boolean mFilterEnabled = false;
    /**
     * Stays -1 until a tenant is selected; it is then passed to room queries and to
     * correspondsToTenantAddressId when the list is built.
     */
    int mTenantId = -1;
    /**
     * Taken from HttpUtils.getInstance() in init, before sendGetTimeDifferenceRequest uses it.
     */
    private OkHttpClient mClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These lookups run before super.onCreate, so mPlanMobileJobId and the other fields are
        // already set when the base class's creation code runs.
        mMobileJob = MobileJob.findById(mMobileJobId);
        mPlanMobileJob = mMobileJob.getPlanMobileJob();
        mPlanMobileJobId = mPlanMobileJob.id();
        mPlanMobileWorker = PlanMobileWorker.findById(mPlanMobileWorkerId);
        mObjectId = mMobileJob.objectId();
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void init() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.Objektmassnahme);
        }

        mClient = HttpUtils.getInstance();
        // The time-difference request only enqueues an asynchronous call, and any exception while
        // building it is swallowed so the rest of the screen setup still runs.
        try {
            sendGetTimeDifferenceRequest();
        } catch (Exception ex) {
        }

        // The instruction dialog appears only if the job or site instruction is non-empty and the
        // per-job preference allows it. On any button, the checkbox state is stored as that flag,
        // so a checked box keeps the dialog on for the next visit and an unchecked one hides it.
        if (!mPlanMobileJob.jobInstruction().isEmpty() || !mPlanMobileJob.siteInstruction().isEmpty()) {
            if (PrefUtils.getShowInstructionsForJob(mPlanMobileJob.id())) {
                View customView = getLayoutInflater().inflate(R.layout.dialog_text_with_checkbox, null);
                TextView instruction = (TextView) customView.findViewById(R.id.tv_dialog_info);
                instruction.setText(mPlanMobileJob.getInstruction());
                new MaterialDialog.Builder(this)
                        .title(R.string.Anweisung)
                        .customView(customView, true)
                        .positiveText(R.string.OK)
                        .onAny(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                PrefUtils.setShowInstructionsForJob(mPlanMobileJob.id(), ((CheckBox) dialog.findViewById(R.id.cb_dialog_visibility)).isChecked());
                            }
                        }).show();
            }
        }

        // Registers this activity for onRoomChanged callbacks before the object and job are handed
        // to the room selector.
        mRoomSelectionLayout.setDisplayCount(false);
        mRoomSelectionLayout.setListener(this);
        mRoomSelectionLayout.setObjectId(mObjectId, mMobileJobId);
        mActionSpinner.setAdapter(new ActionViewAdapter(this, ActionTypeView.getFilteredActionTypes(mPlanMobileJobId)));
        // Passing null runs the override below, which hides the pest type spinner until an action
        // type needing one is chosen.
        onActionChanged(null);
        mPestTypeSpinner.setAdapter(new PestTypeAdapter(this));
        mAdapter = new BaseActionListAdapter(R.menu.action_object_menu, this);

        mActionList.setAdapter(mAdapter);
        // The tenant spinner lists tenants of the plan job's object; selecting one triggers
        // onTenantFilterChanged.
        mTenantSpinner.setAdapter(new TenantAdapter(this, mPlanMobileJob.objectId().intValue(), mPlanMobileJobId, false));
        // Offers to start time tracking when it is enabled and the tracker's current planned order
        // is not this job's. On yes, a finished job only shows a toast. Otherwise the job is sent
        // state 7 unless the worker's order state is already 7, tracking starts for this plan job
        // and worker, and the info bar is refreshed.
        if (PrefUtils.getUseTimetracking() && Timetracker.getInstance().getCurrentActivityPlannedOrderNumber() != mMobileJob.plannedOrderId()) {
            new MaterialDialog.Builder(this)
                    .title(R.string.Zeiterfassung2)
                    .content(R.string.ZeiterfassungStarten)
                    .positiveText(R.string.Ja)
                    .negativeText(R.string.Nein)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (mMobileJob != null && mMobileJob.isJobFinished()) {
                                Toast.makeText(ObjectActionActivity.this, R.string.ErfassungAbgeschlossen, Toast.LENGTH_SHORT).show();
                            } else {
                                if (mMobileJob != null && mPlanMobileWorker.orderState() != 7) {
                                    mMobileJob.sendSetJobStateIfNoResourceOperationTimeExists(ObjectActionActivity.this, 7, String.valueOf(mPlanMobileWorkerId));
                                }
                                Timetracker.getInstance().startActivity(1, mPlanMobileJob.id(), mPlanMobileWorkerId);
                                mTimetrackingInfoBar.update();
                                Toast.makeText(ObjectActionActivity.this, R.string.ZeiterfassungGestartet, Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    String getMobileJobId() {
        return mMobileJobId;
    }


    /**
     * The pest type spinner is shown only when the selected view has an action type whose
     * needsPestType is true; a null view or a view without a type hides it.
     */
    @Override
    public void onActionChanged(ActionTypeView actionTypeView) {
        super.onActionChanged(actionTypeView);
        mPestTypeSpinner.setVisibility(actionTypeView != null && actionTypeView.getActionType() != null && actionTypeView.getActionType().needsPestType() ? View.VISIBLE : View.GONE);
    }

    /**
     * Only a real selection changes the filter; a deselection keeps the previous mTenantId, and
     * the room selector gets the same address id.
     */
    @ItemSelect(R.id.sp_tenant)
    void onTenantFilterChanged(boolean selected, AddressHelper address) {
        if (selected) {
            mTenantId = address.mAddress.id();
            mRoomSelectionLayout.onTenantChanged(address.mAddress.id());
        }
    }

    /**
     * Collects the actions for the current location. With no concrete building it uses the job's
     * action query whose name ends in WithoutOpenAction. With a building only, it takes open
     * actions on the building, on all of its sections and on their rooms. With a section only, it
     * takes the section and its rooms. With a room, it takes that room alone. Room lookups take
     * mTenantId into account.
     */
    @Override
    public void onRoomChanged(BuildingView building, SectionView section, RoomView room) {
        List<MobileJobAction> actions = new ArrayList<>();
        List<MobileJobAction> selectedActions = new ArrayList<>();

        // A uuid of "-1" stands for no concrete building, section or room
        if (building == null || building.buildingUuid() != null && building.buildingUuid().equals("-1")) {
            selectedActions = MobileJobAction.getMobileJobActionsByMobileJobIdWithoutOpenAction(mMobileJobId);
        } else {
            if (section == null || section.sectionUuid() != null && section.sectionUuid().equals("-1")) {
                selectedActions = MobileJobAction.getOpenMobileJobActionsByMobileJobIdAndBuilding(mMobileJobId, building.buildingId(), building.buildingUuid());
                List<SectionView> sections = SectionView.getSectionsToBuilding(mMobileJobId, building.buildingId(), building.buildingUuid());
                List<String> sectionIds = SectionView.getSectionIds(sections);
                List<String> sectionUuids = SectionView.getSectionUuids(sections);
                selectedActions.addAll(MobileJobAction.getOpenMobileJobActionsByMobileJobIdAndSections(mMobileJobId, sectionIds, sectionUuids));
                List<RoomView> rooms = RoomView.getRoomsToSections(mMobileJobId, sectionIds, sectionUuids, mTenantId);
                selectedActions.addAll(MobileJobAction.getOpenMobileJobActionsByMobileJobIdAndRooms(mMobileJobId, RoomView.getRoomIds(rooms), RoomView.getRoomUuids(rooms)));
            } else if (room == null || room.roomUuid() != null && room.roomUuid().equals("-1")) {
                selectedActions = MobileJobAction.getOpenMobileJobActionsByMobileJobIdAndSection(mMobileJobId, section.sectionId(), section.sectionUuid());
                List<RoomView> rooms = RoomView.getRoomsToSection(mMobileJobId, section.sectionId(), section.sectionUuid(), mTenantId);
                selectedActions.addAll(MobileJobAction.getOpenMobileJobActionsByMobileJobIdAndRooms(mMobileJobId, RoomView.getRoomIds(rooms), RoomView.getRoomUuids(rooms)));
            } else {
                selectedActions = MobileJobAction.getOpenMobileJobActionsByMobileJobIdAndRoom(mMobileJobId, room.roomId(), room.roomUuid());
            }
        }

        // Every collected action must also pass the tenant and object check; the rest are dropped
        // before the adapter sees them.
        for (MobileJobAction action : selectedActions) {
            if (!action.correspondsToTenantAddressId(mTenantId, mObjectId)) {
                continue;
            }
            actions.add(action);
        }

        // The list is replaced with the filtered actions, and the empty-state text shows exactly
        // when nothing passed.
        mAdapter.refresh(actions);

        if (actions.size() > 0) {
            mNoEntriesTextView.setVisibility(View.GONE);
        } else {
            mNoEntriesTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The base class save runs first, then the job state and time tracking follow-up. A finished
     * job gets only a toast. Otherwise state 7 is sent unless the worker already has it, and
     * tracking starts when enabled and the tracked planned order differs from the plan job's.
     */
    @Click(R.id.b_save)
    void onSaveClick() {
        super.onSave();
        if (mMobileJob != null || PrefUtils.getUseTimetracking() && Timetracker.getInstance().getCurrentActivityPlannedOrderNumber() != mPlanMobileJob.plannedOrderId()) {
            if (mMobileJob != null && mMobileJob.isJobFinished()) {
                Toast.makeText(this, R.string.ErfassungAbgeschlossen, Toast.LENGTH_SHORT).show();
            } else {
                if (mMobileJob != null && mPlanMobileWorker.orderState() != 7) {
                    mMobileJob.setDateIfFirstActionOrTrap();
                    mMobileJob.sendSetJobStateIfFirstActionOrTrap(this, 7, mPlanMobileWorker);
                }
                if (PrefUtils.getUseTimetracking() && Timetracker.getInstance().getCurrentActivityPlannedOrderNumber() != mPlanMobileJob.plannedOrderId()) {
                    Timetracker.getInstance().startActivity(1, mPlanMobileJob.id(), mPlanMobileWorkerId);
                    mTimetrackingInfoBar.update();
                    Toast.makeText(this, R.string.ZeiterfassungGestartet, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Keeps mProductAmount non-negative. For example "2.5" gives 2.5, "-3" is clamped to 0, and an
     * empty or non-numeric text throws NumberFormatException and gives 0.
     */
    @Override
    @TextChange(R.id.et_product_amount)
    void onTextChangedProductAmount(TextView textView) {
        try {
            mProductAmount = Float.parseFloat(textView.getText().toString());
            if (mProductAmount < 0) {
                mProductAmount = 0;
            }
        } catch (NumberFormatException ex) {
            mProductAmount = 0;
        }
    }

    @Click(R.id.b_add_object_action)
    void onAddObjectAction() {
        // Hides the soft keyboard first, so the list scroll at the end is not covered.
        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mAddActionButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // The reference starts at the object and moves down one level for each selected building,
        // section and room whose uuid is null or not "-1". Example: a real building with section
        // uuid "-1" gives BUILDING with that building's id and uuid, and building uuid "-1" keeps
        // OBJECT with mObjectId.
        ReferenceType typeRef = ReferenceType.OBJECT;
        int refKey = mObjectId;
        String refUuid = null;
        BuildingView buildingView = mRoomSelectionLayout.getBuildingView();
        if (buildingView != null && (buildingView.buildingUuid() == null || buildingView.buildingUuid() != null && !buildingView.buildingUuid().equals("-1"))) {
            typeRef = ReferenceType.BUILDING;
            refKey = buildingView.buildingId();
            refUuid = buildingView.buildingUuid();
            SectionView sectionView = mRoomSelectionLayout.getSectionView();
            if (sectionView != null && (sectionView.sectionUuid() == null || sectionView.sectionUuid() != null && !sectionView.sectionUuid().equals("-1"))) {
                typeRef = ReferenceType.SECTION;
                refKey = sectionView.sectionId();
                refUuid = sectionView.sectionUuid();
                RoomView roomView = mRoomSelectionLayout.getRoomView();
                if (roomView != null && (roomView.roomUuid() == null || roomView.roomUuid() != null && !roomView.roomUuid().equals("-1"))) {
                    typeRef = ReferenceType.ROOM;
                    refKey = roomView.roomId();
                    refUuid = roomView.roomUuid();
                }
            }
        }

        MobileJobAction mobileJobAction = new MobileJobAction(null);
        mobileJobAction.actionType(ExportActionType.UPDATE);
        mobileJobAction.mobileJobId(mMobileJobId);
        mobileJobAction.typeRef(typeRef);
        mobileJobAction.refKey(refKey);
        mobileJobAction.refUuid(refUuid);

        // The spinner item is cast to ActionTypeView; when it carries no action type, actionTypeId
        // is left unset and every type-dependent field below takes its fallback.
        ActionType actionType = ((ActionTypeView) mActionSpinner.getSelectedItem()).getActionType();
        if (actionType != null) {
            mobileJobAction.actionTypeId(actionType.id());
        }

        // Action date and due date both become the picked calendar date as yyyy-MM-dd only for
        // types that need an option date, otherwise an empty string. recordedDate is always today.
        String currentDate = DateUtils.format("yyyy-MM-dd", mDatePickCalendar.getTime());
        mobileJobAction.actionDate(actionType != null && actionType.needsOptionDate() ? currentDate : "");

        ActionResponsible rsAusführer = ActionResponsible.PEST_EXTERMINATOR;
        // Customer actions are assigned to the customer, all others to the pest exterminator.
        // Completed types are stored CLOSED, the rest OPEN.
        mobileJobAction.actionResponsibleId(actionType != null && actionType.isCustomerAction() ? ActionResponsible.CUSTOMER : rsAusführer);
        mobileJobAction.recordedDate(DateUtils.format("yyyy-MM-dd", new Date()));

        mobileJobAction.dueDate(actionType != null && actionType.needsOptionDate() ? currentDate : "");
        mobileJobAction.actionStateId(actionType != null && actionType.isCompleted() ? ActionState.CLOSED : ActionState.OPEN);

        ProductView productView = getSelectedProductView();

        // Because the amount is clamped at zero, zero is the only invalid value. A selected
        // product on a type that needs one, with amount 0, shows the dialog and returns before
        // anything is saved.
        if (productView != null && actionType != null && actionType.needsProduct() && mProductAmount == 0) {
            UiUtils.showInfoDialog(this, getString(R.string.Info), getString(R.string.MengeUngueltig));
            return;
        }
        // The product id is stored on the action only when the type needs a product, otherwise 0.
        mobileJobAction.productId(productView != null && actionType != null && actionType.needsProduct() ? productView.productId() : 0);

        ProductUnit selectedUnit = getProductUnit();
        // -1 means no unit is selected, and it is passed as-is to the unit factor lookup and the
        // product record.
        int productUnitId = -1;
        if (selectedUnit != null) {
            productUnitId = selectedUnit.id();
        }

        // The entered amount is scaled by the unit factor from getAmountForUnit. For example,
        // amount 2 with factor 0.5 gives 1.0. Without a product, the raw amount is kept.
        float actualQuantity = mProductAmount;
        if (productView != null) {
            actualQuantity = mProductAmount * ProductApplicationUnit.getAmountForUnit(productUnitId, productView.productId());
        }

        // Any selected product is recorded here, whether or not the type needs one. The quantity
        // is added to an existing product record tied to this action's id, or a new record is
        // saved with the picked date, current user, unit and AKTION origin.
        if (productView != null) {
            ProductApplicationUnit.showMeteringInfoDialog(this, productView.productId(), productUnitId, mProductAmount);
            MobileJobProduct mobileJobProduct = MobileJobProduct.getExistingMobileJobProductForAction(mobileJobAction.id());
            if (mobileJobProduct != null) {
                mobileJobProduct.productQuantity(mobileJobProduct.productQuantity() + actualQuantity);
                mobileJobProduct.save();
            } else {
                mobileJobProduct = new MobileJobProduct(null);
                mobileJobProduct.actionType(ExportActionType.UPDATE);
                mobileJobProduct.mobileJobId(mMobileJobId);
                mobileJobProduct.productId(productView.productId());
                mobileJobProduct.employeeId(PrefUtils.getCurrentUserId());
                mobileJobProduct.productAppendix(null);
                mobileJobProduct.productDate(DateUtils.format("yyyy-MM-dd", mDatePickCalendar.getTime()));
                mobileJobProduct.productQuantity(actualQuantity);
                mobileJobProduct.productUnitId(productUnitId);
                mobileJobProduct.mobilejobActionId(mobileJobAction.id());
                mobileJobProduct.originType(PlanMobileDetailsSchema.EntityType.AKTION.value());
                mobileJobProduct.save();
            }
        }

        // The quantity goes on the action only for types that need an option number; other types
        // store 0.
        mobileJobAction.actionQuantity(actionType != null && actionType.needsOptionNumber() ? actualQuantity : 0);
        mobileJobAction.openJobActionId(0);
        mobileJobAction.note("");
        mobileJobAction.save();

        // Runs after the action is saved, so the job's date and state update can see this action.
        mMobileJob.setDateIfFirstActionOrTrap();
        mMobileJob.sendSetJobStateIfFirstActionOrTrap(this, 7, mPlanMobileWorker);

        // The new action is appended and scrolled into view. The amount is then reset to 1 or 0
        // according to the auto-amount preference, and the product selection is cleared for the
        // next entry.
        mAdapter.addJobAction(mobileJobAction);
        mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
        mProductAmountEditText.clearFocus();
        mProductAmount = PrefUtils.getAutoAmount1() ? 1 : 0;
        mProductAmountEditText.setText(String.valueOf(mProductAmount));
        mProductSpinner.setSelection(AdapterView.INVALID_POSITION);

        // The list now has at least one entry, so the empty-state text is hidden.
        if (mNoEntriesTextView.getVisibility() == View.VISIBLE) {
            mNoEntriesTextView.setVisibility(View.GONE);
        }
    }

    @UiThread
    void showTimeWarning() {
        UiUtils.showInfoDialog(this, getResources().getString(R.string.Info), getResources().getString(R.string.Zeitdifferenz));
    }

    /**
     * Posts the device id, the encrypted transfer password, the current local time and the
     * timezone to the host's time-difference endpoint. The reply is handled on OkHttp's callback
     * thread.
     */
    public void sendGetTimeDifferenceRequest() throws Exception {
        String url = PrefUtils.getHostUrl() + HttpUtils.GET_TIMEDIFF;
        RequestBody requestBody = HttpUtils.getGetTimeDifferenceBody(GeneralUtils.getDeviceId(this), CryptoUtils.encrypt(PrefUtils.getTransferPassword()), DateUtils.now("yyyy-MM-dd HH:mm:ss"), DateUtils.TIMEZONE);
        Request request = new Request.Builder().url(url).post(requestBody).build();
        Call call = mClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success reply is logged to analytics but processing continues, and the
                // body is still read below.
                if (!response.isSuccessful()) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(PrefUtils.getFTPHost())
                            .setAction("Time Difference (Object) Unknown Error")
                            .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                            .build());
                }
                int responseCode = response.code();
                String responseBody = response.body().string();
                // Only a 200 reply is evaluated. An empty body logs a backend error, and a body is
                // parsed as an integer offset whose magnitude above 60 triggers the warning. For
                // example, "-75" warns, "30" does not, and "abc" logs a format error.
                if (responseCode == 200 && responseBody.isEmpty()) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(PrefUtils.getFTPHost())
                            .setAction("Time Difference (Object) Backend Error")
                            .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                            .build());
                } else if (responseCode == 200 && !responseBody.isEmpty()) {
                    try {
                        int offset = Integer.parseInt(responseBody);
                        if (Math.abs(offset) > 60) {
                            showTimeWarning();
                        }
                    } catch (NumberFormatException ex) {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(PrefUtils.getFTPHost())
                                .setAction("Time Difference (Object) Format Error")
                                .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                                .build());
                    }
                }

                // Closes the response body after every path through the handler.
                response.body().close();
            }
        });
    }

    /**
     * Lists all pest types loaded once at construction, using the spinner_filter layout for each
     * row.
     */
    private class PestTypeAdapter extends ArrayAdapter<PestType> {
        PestTypeAdapter(Context context) {
            super(context, R.layout.spinner_filter);
            addAll(PestType.getAllPestTypes());
        }
    }
}
