/*
 * Lets the user copy one recorded action onto other traps of the same object. init reloads the
 * action from mActionId, takes its plan job, preselects the trap type and availability filters
 * from the action's own trap, and builds the CopyListAdapter. Every filter control (type, tenant,
 * availability, only-recorded switch, room selection) calls constrain again with the full filter
 * state kept in the fields. When the adapter reports the chosen traps through onCopy,
 * CopyActionTask saves a copy of the action for each target trap, duplicates any product usage,
 * shows progress in a dialog and then closes the activity.
 */
package com.dalratia.pestsoft.ui.copyaction;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.BuildingView;
import com.dalratia.pestsoft.db.ExportActionType;
import com.dalratia.pestsoft.db.MobileDetailView;
import com.dalratia.pestsoft.db.MobileJobAction;
import com.dalratia.pestsoft.db.MobileJobAttach;
import com.dalratia.pestsoft.db.MobileJobProduct;
import com.dalratia.pestsoft.db.MobileJobTrap;
import com.dalratia.pestsoft.db.MobileSystem;
import com.dalratia.pestsoft.db.PlanMobileDetailsSchema;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.Product;
import com.dalratia.pestsoft.db.ReferenceType;
import com.dalratia.pestsoft.db.RoomView;
import com.dalratia.pestsoft.db.SectionView;
import com.dalratia.pestsoft.db.Select;
import com.dalratia.pestsoft.db.SystemTrapView;
import com.dalratia.pestsoft.db.TrapKind;
import com.dalratia.pestsoft.db.TrapSchema;
import com.dalratia.pestsoft.db.TrapType;
import com.dalratia.pestsoft.ui.AddressHelper;
import com.dalratia.pestsoft.ui.RoomSelectionLayout;
import com.dalratia.pestsoft.ui.TenantAdapter;
import com.dalratia.pestsoft.ui.ThemeAndLanguageChangeActivity;
import com.dalratia.pestsoft.ui.filter.AvailabilityFilterAdapter;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.ViewById;

/**
 * Activity to walk through all traps of the system and copy the action to another trap too.
 */
@EActivity(R.layout.activity_copy_action)
public class CopyActionActivity extends ThemeAndLanguageChangeActivity implements CopyListAdapter.TrapSelectionListener, RoomSelectionLayout.OnRoomChangedListener, CopyListAdapter.AdapterRefreshInterface {

    /**
     * Id of the action being copied; init and the background copy task both reload the action from
     * it with findById.
     */
    @Extra
    String mActionId;
    @ViewById(R.id.ll_options)
    LinearLayout mOptionsLinearLayout;
    @ViewById(R.id.rv_trap_list)
    RecyclerView mTrapList;
    @ViewById(R.id.sp_type)
    Spinner mTypeSpinner;
    @ViewById(R.id.sp_tenant)
    Spinner mTenantSpinner;
    @ViewById(R.id.ll_tenant)
    LinearLayout mTenantLinearLayout;
    @ViewById(R.id.sp_availability)
    Spinner mAvailabilitySpinner;
    @ViewById(R.id.sw_only_recorded)
    Switch mOnlyRecordedSwitch;
    @ViewById(R.id.rsl_room_select)
    RoomSelectionLayout mRoomSelectionLayout;
    @ViewById(R.id.tv_current_meassure)
    TextView mCurrentMeassure;

    /**
     * Object whose traps are listed; the room selection, the list adapter and TrapTypeAdapter all
     * use it.
     */
    @Extra
    int mObjectId;
    /**
     * Assigned in init from the action's job; TrapTypeAdapter's constructor reads it, so it must
     * be set before that adapter is created.
     */
    PlanMobileJob mPlanMobileJob;
    CopyListAdapter mAdapter;
    @ViewById(R.id.ll_progress)
    LinearLayout progressLayout;
    @ViewById(R.id.pb_progress)
    ProgressBar mProgress;
    /* Analytics tracker */
    Tracker mTracker;

    //bool to toggle showing the filter options
    private boolean mShowOptions = false;
    //bool to toggle expand or collapse all traps
    private boolean mExpandAll = false;
    //int to store the type of the traps the user wants to see
    private int mTrapTypeId = -1;
    //int to store the tenant the trap belongs to
    private int mTenantId = -1;
    //filter to determine how the traps should be filtered by their availability
    private TrapSchema.TrapAvailability mAvailabilityFilter = TrapSchema.TrapAvailability.ALL;
    //as the trap selection sets the filter again we need to give the user the opportunity to change it again by skipping the first selection on init
    private boolean isInitAvailabilitySelection = false;
    //displays progress of action copy
    private ProgressDialog mProgressDialog;

    @AfterViews
    void init() {

        MobileJobAction action = MobileJobAction.findById(mActionId);

        // This assignment has to stay ahead of the TrapTypeAdapter construction below, because
        // that constructor queries trap types through mPlanMobileJob.
        mPlanMobileJob = action.getMobileJob().getPlanMobileJob();
        setSupportActionBar((Toolbar) findViewById(R.id.tb_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.MassnahmeKopieren));
        }
        /* Obtain the shared Tracker instance */
        mTracker = ((Application) getApplication()).getDefaultTracker();
        //hide the room count
        mRoomSelectionLayout.setDisplayCount(false);
        // Starts without a tenant; onTenantFilterChanged re-inits the layout with the chosen
        // tenant's address id.
        mRoomSelectionLayout.setObjectId(mObjectId, mPlanMobileJob.getMobileJob().id());
        //set listener to get callbacks
        mRoomSelectionLayout.setListener(this);

        // Position 0 is the default for both spinners: for types it is the "All" entry that
        // TrapTypeAdapter inserts first, for availability it matches the ALL default of
        // mAvailabilityFilter.
        int initSelectionSpinnerTypes = 0;
        int initSelectionSpinnerAvailability = 0;
        TrapTypeAdapter adapter = new TrapTypeAdapter(this);
        //get the action's type and preselect it in spinner
        if (action.typeRef() == ReferenceType.TRAP && action.refKey() != null) {
            // Only an action that references a trap seeds the filters; the trap is looked up by
            // key or uuid, and if nothing is found both spinners stay at position 0.
            SystemTrapView view = SystemTrapView.getSystemTrapToIdOrUuid(action.refKey(), action.refUuid());
            if (view != null && view.getTrapType() != null) {
                mTrapTypeId = view.getTrapType().id();
                // getPositionOfTrapType returns 0 ("All") if this type has no entry, while
                // mTrapTypeId still holds the trap's real type id.
                initSelectionSpinnerTypes = adapter.getPositionOfTrapType(view.getTrapType().id());
            }
            if (view != null && view.availability() != null) {
                // The spinner positions 1 and 2 are hardcoded here and have to match the entry
                // order of AvailabilityFilterAdapter; any other availability value keeps ALL at
                // position 0.
                if (view.availability() == TrapSchema.TrapAvailability.PERMANENT.value()) {
                    mAvailabilityFilter = TrapSchema.TrapAvailability.PERMANENT;
                    initSelectionSpinnerAvailability = 1;
                }
                if (view.availability() == TrapSchema.TrapAvailability.TEMPORARY.value()) {
                    mAvailabilityFilter = TrapSchema.TrapAvailability.TEMPORARY;
                    initSelectionSpinnerAvailability = 2;
                }
            }
        }
        mTypeSpinner.setAdapter(adapter);
        // The selection callback of this spinner calls mAdapter.constrain, so it depends on
        // mAdapter, which is assigned a few lines below, being set before the spinner delivers its
        // selection.
        mTypeSpinner.setSelection(initSelectionSpinnerTypes);

        mTrapList.setLayoutManager(new LinearLayoutManager(this));

        // Receives the source trap's key and uuid plus the action id; this activity is passed
        // twice, as trap selection listener and as refresh interface.
        mAdapter = new CopyListAdapter(mTrapList, mObjectId, mPlanMobileJob.id(), action.mobileJobId(),
                action.refKey(), action.refUuid(), mActionId, this, this);

        mTenantSpinner.setAdapter(new TenantAdapter(this, mPlanMobileJob.objectId(), mPlanMobileJob.id(), true));

        mAvailabilitySpinner.setAdapter(new AvailabilityFilterAdapter(this));
        // The first availability selection only sets isInitAvailabilitySelection in
        // onAvailabilityFilterChanged and does not trigger a constrain.
        mAvailabilitySpinner.setSelection(initSelectionSpinnerAvailability);

        //only one tenant available, so no need to select one
        if (mTenantSpinner.getAdapter().getCount() <= 1)
            mTenantLinearLayout.setVisibility(View.GONE);
        //options are hidden until the filter action is used
        mOptionsLinearLayout.setVisibility(View.GONE);

        // Fills the header with the type, product and quantity of the action being copied.
        setCurrentActionText(action);
    }

    @Override
    public void onResume() {
        // The list is reloaded on every resume, including the first one after init; progressLayout
        // and mProgress are passed so the adapter can show the loading state.
        super.onResume();
        //reload the trap list
        mAdapter.refresh(progressLayout, mProgress);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_filter) {
            // Flipping the flag and calling invalidateOptionsMenu makes onPrepareOptionsMenu swap
            // the filter icon to match the panel's visibility.
            mShowOptions = !mShowOptions;
            mOptionsLinearLayout.setVisibility(mShowOptions ? View.VISIBLE : View.GONE);
            invalidateOptionsMenu();
        } else if (item.getItemId() == R.id.action_expand_collapse) {
            //toggle expand or collapse and update recyclerview
            mExpandAll = !mExpandAll;
            // The adapter expands or collapses every trap row; the menu is then invalidated so the
            // eye icon follows mExpandAll.
            mAdapter.toggleExpandAll(mExpandAll);
            invalidateOptionsMenu();
        }
        // Every branch, including home after finish(), still falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu.findItem(R.id.action_filter) != null) {
            // The icon depends only on mShowOptions, so the toggle in onOptionsItemSelected has to
            // run before the menu is invalidated.
            menu.findItem(R.id.action_filter).setIcon(mShowOptions ? R.drawable.ic_filter_open : R.drawable.ic_filter_close);
        }

        if (menu.findItem(R.id.action_expand_collapse) != null) {
            menu.findItem(R.id.action_expand_collapse).setIcon(mExpandAll ? R.drawable.ic_eye_open_secondary : R.drawable.ic_eye_closed_secondary);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {

        // The adapter gets the back press first; only when it returns false does the activity
        // handle it and close.
        if (!mAdapter.onBackPressed())
            super.onBackPressed();
    }

    @ItemSelect(R.id.sp_availability)
    void onAvailabilityFilterChanged(boolean selected, AvailabilityFilterAdapter.Pair pair) {
        //don't react if an other item then the user or code selected
        if (!selected)
            return;
        // The filter is stored even on the first, skipped selection, so later constrain calls from
        // the other filters already use it.
        mAvailabilityFilter = pair.filter;

        // The first selection is the one set by init; it only arms the flag, and every selection
        // after that filters the list.
        if (isInitAvailabilitySelection) {
            Log.i(CopyActionActivity.class.getName(), "onAvailabilityFilterChanged");
            //filter the results
            mAdapter.constrain(mRoomSelectionLayout.getBuildingView(),
                    mRoomSelectionLayout.getSectionView(), mRoomSelectionLayout.getRoomView(),
                    mTrapTypeId, mOnlyRecordedSwitch.isChecked(), mTenantId, mAvailabilityFilter);
        } else {
            isInitAvailabilitySelection = true;
        }
    }

    @ItemSelect(R.id.sp_type)
    void onTrapTypeChanged(boolean selected, Object any) {
        //don't react if an other item then the user or code selected
        if (!selected)
            return;
        // The "All" entry carries type id -1, the same value as the field's unset default.
        mTrapTypeId = ((ListEntry) any).mTrapType.id();

        //filter the results
        mAdapter.constrain(mRoomSelectionLayout.getBuildingView(),
                mRoomSelectionLayout.getSectionView(), mRoomSelectionLayout.getRoomView(),
                mTrapTypeId, mOnlyRecordedSwitch.isChecked(), mTenantId, mAvailabilityFilter);
    }

    /**
     * The room selection is re-initialised with the tenant before the building, section and room
     * are read back, so constrain gets the views valid for that tenant.
     */
    @ItemSelect(R.id.sp_tenant)
    void onTenantFilterChanged(boolean selected, AddressHelper helper) {
        //don't react if an other item then the user or code selected
        if (!selected)
            return;
        //re-init the room selection layout with the correct tenantId
        mRoomSelectionLayout.setObjectId(mObjectId, mPlanMobileJob.getMobileJob().id(), helper.mAddress.id());

        //set helper value for filtering the result list
        mTenantId = helper.mAddress.id();

        //filter the results
        mAdapter.constrain(mRoomSelectionLayout.getBuildingView(),
                mRoomSelectionLayout.getSectionView(), mRoomSelectionLayout.getRoomView(),
                mTrapTypeId, mOnlyRecordedSwitch.isChecked(), mTenantId, mAvailabilityFilter);
    }

    /**
     * Reads the switch itself rather than isChecked; both give the same value here.
     */
    @CheckedChange(R.id.sw_only_recorded)
    void onOnlyRecordedChanged(CompoundButton compoundButton, boolean isChecked) {
        //filter the results
        mAdapter.constrain(mRoomSelectionLayout.getBuildingView(),
                mRoomSelectionLayout.getSectionView(), mRoomSelectionLayout.getRoomView(),
                mTrapTypeId, mOnlyRecordedSwitch.isChecked(), mTenantId, mAvailabilityFilter);
    }

    /**
     * Uses the building, section and room passed by RoomSelectionLayout instead of reading them
     * back from the layout.
     */
    @Override
    public void onRoomChanged(BuildingView buildingView, SectionView sectionView, RoomView roomView) {
        //filter the results
        mAdapter.constrain(buildingView, sectionView, roomView,
                mTrapTypeId, mOnlyRecordedSwitch.isChecked(), mTenantId, mAvailabilityFilter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.copy_action_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCopy(SystemTrapView... systemTrapViews) {
        //remember that actions were copied
        PrefUtils.setActionsCopied(true);

        // The dialog must exist before execute, because onPreExecute shows mProgressDialog; its
        // maximum is the number of selected traps, and the task reports 1 up to that count.
        initProgress(systemTrapViews.length);
        CopyActionTask task = new CopyActionTask();
        task.execute(systemTrapViews);
    }

    private class CopyActionTask extends AsyncTask<SystemTrapView, Integer, Void> {
        @Override
        protected Void doInBackground(SystemTrapView... params) {
            // The action is reloaded once and the same object is changed and saved as a new row
            // for each target, so refKey, refUuid and recordedDate are overwritten on every pass.
            MobileJobAction origin = MobileJobAction.findById(mActionId);

            //use this counter for updating the progress bar
            int counter = 0;
            //go copy data
            for (SystemTrapView view : params) {
                counter++;
                // Looks for a job trap row for the target, matched by the action's job id, trap id
                // and uuid.
                MobileJobTrap found = MobileJobTrap.getMobileJobTrapToTrapIdAndUuid(origin.mobileJobId(), view.trapId(), view.uuid());
                //check if a mobile job trap row for this trap already exists
                if (found == null) {
                    //create the empty mobile job trap
                    MobileJobTrap trap = new MobileJobTrap(null);
                    // A missing row is created with an infestation value of 0, status id 1 and the
                    // current check time, taking unit and limit from the target trap view.
                    trap.actionType(ExportActionType.UPDATE);
                    trap.mobileJobId(origin.mobileJobId());
                    trap.trapId(view.trapId());
                    trap.uuidSystem(view.uuid());
                    trap.trapInfestValue(0);
                    trap.trapUnitId(view.trapUnitId());
                    trap.limitValue(view.limitValue());
                    trap.checkDateTime(new Date());
                    trap.timeZoneDevice(DateUtils.TIMEZONE);
                    trap.trapStatusId(1);
                    trap.save();
                }

                //point the action to the target trap and save it as a new row
                origin.refKey(view.trapId());
                origin.refUuid(view.uuid());
                origin.recordedDate(DateUtils.now("yyyy-MM-dd"));
                // The id is read before saveAsNew, so the product lookup below uses the id the
                // action had before this save, while newId links the new product row.
                String oldId = origin.id();
                String newId = origin.saveAsNew();

                //see if we have a product use by accessing another products row of the db
                MobileJobProduct otherProduct = MobileJobProduct.getExistingMobileJobProductForAction(oldId);
                // Only when a product row exists for the action is a new one written, with the
                // current user, today's date, the action's quantity, and the product, unit and
                // origin type of the existing row.
                if (otherProduct != null) {
                    //create a new product entry
                    MobileJobProduct product = new MobileJobProduct(null);
                    product.actionType(ExportActionType.UPDATE);
                    product.mobileJobId(origin.mobileJobId());
                    product.productId(otherProduct.productId());
                    product.employeeId(PrefUtils.getCurrentUserId());
                    product.productAppendix(null);
                    product.productDate(DateUtils.now("yyyy-MM-dd"));
                    product.productQuantity(origin.actionQuantity());
                    product.productUnitId(otherProduct.productUnitId());
                    product.mobilejobActionId(newId);
                    product.originType(otherProduct.originType());
                    product.save();
                }

                // Sends the count of finished traps to onProgressUpdate on the UI thread.
                publishProgress(counter);
            }

            /* Creates a new Event tracker and send hit */
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(PrefUtils.getFTPHost())
                    .setAction("Copy Success")
                    .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                    .build());

            // The analytics success event above is sent once after the loop, labelled with the
            // current user id.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, showing the dialog that initProgress
            // prepared.
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int p = values[0];
            // The single value is the counter from doInBackground; for 5 traps it goes 1, 2, 3, 4,
            // 5 against a maximum of 5.
            mProgressDialog.setProgress(p);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mProgressDialog.dismiss();
            // The activity closes as soon as every selected trap has been handled.
            finish();
        }
    }

    /**
     * The dialog cannot be cancelled, so it stays until onPostExecute dismisses it.
     */
    void initProgress(int length) {
        mProgressDialog = new ProgressDialog(this, R.style.DefaultTheme_DialogAlert);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMax(length);
        mProgressDialog.setMessage(getString(R.string.MassnahmenKopieren));
    }

    /**
     * For each action attachment of the action loaded from mActionId, copies the file under a new
     * random name and saves a new attachment row that points to origin's id and job. A failed file
     * sends an analytics event and the loop continues with the next attachment.
     */
    void copyBinaryFiles(MobileJobAction origin) {
        //copy binary files (images and sign)
        MobileJobAction tmp = MobileJobAction.findById(mActionId);
        List<MobileJobAttach> attaches = MobileJobAttach.getAttachesWithRefTypeActionForMobileJob(tmp);

        for (MobileJobAttach attach : attaches) {
            //create old and new path
            String oldPath = attach.getFilePath(this);
            String root = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/";
            // The copy is always named with a new UUID and a .jpg extension, whatever the source
            // file's type.
            String dataFilenameExt = UUID.randomUUID().toString() + ".jpg";
            String newPath = root + dataFilenameExt;
            //create file objects
            File input = new File(oldPath);
            File output = new File(newPath);
            //copy file
            try {
                // copyFile throws before the database row below is saved, so a failed copy leaves
                // no attachment row.
                copyFile(input, output);
                //save db entry
                MobileJobAttach localAttach = new MobileJobAttach(null);
                localAttach.actionType(ExportActionType.UPDATE);
                localAttach.mobileJobId(origin.mobileJobId());
                localAttach.typeRef(ReferenceType.ACTION);
                localAttach.refKey(origin.id());
                localAttach.dataType("jpg");
                localAttach.dataFilenameExt(dataFilenameExt);
                localAttach.dataNote(attach.dataNote());
                localAttach.dataTitle(attach.dataTitle());
                localAttach.save();
            } catch (IOException e) {
                //copy failed => send info to analytics
                /* Creates a new Event tracker and send hit */
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(PrefUtils.getFTPHost())
                        .setAction("Copy Binary File Error")
                        .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                        .build());
            }
        }
    }

    /**
     * Creates the parent directories and the target file if they are missing, then copies the
     * contents with file channels.
     */
    void copyFile(File input, File output) throws IOException {
        //create the output dir first if not existing
        if (!output.getParentFile().exists())
            output.getParentFile().mkdirs();
        //then create file itself
        if (!output.exists())
            output.createNewFile();

        FileChannel in = null, out = null;

        try {
            in = new FileInputStream(input).getChannel();
            // Opening the output with FileOutputStream empties any existing file, so the copy
            // replaces its contents.
            out = new FileOutputStream(output).getChannel();
            //fast file copy without loading a byte array
            out.transferFrom(in, 0, in.size());
        } finally {
            // The finally block closes both channels whether or not the transfer threw.
            if (in != null)
                in.close();
            if (out != null)
                out.close();
        }
    }

    /**
     * Builds the header text: type name, then ", product" when a product exists, then ",
     * quantity", followed by the unit only when a product is set. For example, type Bait, product
     * X and quantity 2.5 with unit g give "Bait, X, 2.5 g"; without a product it is "Bait, 2.5"; a
     * quantity of 0 is left out.
     */
    void setCurrentActionText(MobileJobAction action) {
        String tmp = "" + action.getTypeName();
        String product = "";
        Product p = action.getProduct();
        if (p != null) {
            product += ", " + p.productName();
        }
        String quantity = "";
        if (action.actionQuantityToShow() > 0f) {
            quantity += ", " + action.actionQuantityToShow();
        }
        // The unit is added only when a quantity is shown and a product exists; otherwise quantity
        // is used as it is, which may be empty.
        tmp += product + (quantity.isEmpty() || p == null ? quantity : (quantity + " " + action.getProductUnit()));
        mCurrentMeassure.setText(tmp);
    }

    /**
     * Runs all current filters again and then clears the adapter's selection.
     */
    @Override
    public void onRefresh() {
        //re-apply the filters and clear the selection
        mAdapter.constrain(mRoomSelectionLayout.getBuildingView(),
                mRoomSelectionLayout.getSectionView(), mRoomSelectionLayout.getRoomView(),
                mTrapTypeId, mOnlyRecordedSwitch.isChecked(), mTenantId, mAvailabilityFilter);
        mAdapter.resetSelection();
    }

    private class TrapTypeAdapter extends ArrayAdapter<ListEntry> {
        TrapTypeAdapter(Context context) {
            // Lists only the trap types that have at least one trap view on this object within the
            // system kinds planned for the job, running one query per type. Each entry is prefixed
            // with its trap kind name, or "NoTrapKindFound" when the kind is missing.
            super(context, R.layout.spinner_filter);

            //check which trap types do exist in database
            List<String> ids = MobileDetailView.getMobileDetailIds(mPlanMobileJob.id(), PlanMobileDetailsSchema.EntityType.SYSTEMKIND);
            List<String> mobileSystems = MobileSystem.getKindIdsToNewMobileSystemsToObject(mPlanMobileJob.getMobileJob().id(), mObjectId, ids);

            List<TrapType> types = TrapType.getAllTrapTypesOrderedBy(Select.ORDER.ASC);
            for (TrapType type : types) {
                List<SystemTrapView> views = SystemTrapView.getSystemTrapViewsToObjectToTrapTypeInTrapKinds(mPlanMobileJob.getMobileJob().id(), mPlanMobileJob.id(), mObjectId, type.id(), ids, mobileSystems);
                if (views.size() > 0) {
                    TrapKind kind = TrapKind.findById(type.trapKindId());
                    String kindName = "NoTrapKindFound";
                    if (kind != null) {
                        kindName = kind.kindName();
                    }
                    add(new ListEntry(type, kindName));
                }
            }

            //create default entry to add to list
            TrapType type = new TrapType(-1);
            type.typeName(context.getResources().getString(R.string.Alle));
            // "All" is inserted at index 0 after the loop, so every real type sits one position
            // later than the order it was added in.
            insert(new ListEntry(type, ""), 0);
        }

        /**
         * Linear scan over the entries; returns 0, the "All" entry, when no entry has the id, and
         * also for id -1.
         */
        int getPositionOfTrapType(int id) {
            for (int i = 0; i < getCount(); i++) {
                if (getItem(i) != null) {
                    ListEntry e = getItem(i);
                    if (e.mTrapType.id() == id) {
                        return i;
                    }
                }
            }
            return 0;
        }
    }

    /**
     * Entry of the trap type spinner; ArrayAdapter shows its toString, kind name then type name,
     * so the "All" entry with an empty kind name starts with a space.
     */
    class ListEntry {
        String mKindName;
        TrapType mTrapType;

        ListEntry(TrapType trapType, String kindName) {
            mTrapType = trapType;
            mKindName = kindName;
        }

        @Override
        public String toString() {
            return mKindName + " " + mTrapType.typeName();
        }
    }
}
