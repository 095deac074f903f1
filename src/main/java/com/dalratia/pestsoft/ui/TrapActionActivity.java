/*
 * Screen for recording actions on one trap of a mobile job. onCreate loads the job, the worker and
 * the trap view from the extras and sets the inherited mPlanMobileJobId and mTrapTypeId before
 * super.onCreate runs. init then fills the action spinner with action types filtered by those two
 * ids, sets up the pest types and the action list, and onResume reloads the trap's actions.
 * onAddTrapAction builds a MobileJobAction from the spinner, the date and the amount, may create
 * or add to a MobileJobProduct, saves everything, updates the job and trap, and resets the form.
 * onSaveClick runs the base save and then updates the job state or starts time tracking, depending
 * on settings.
 */
package com.dalratia.pestsoft.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.ActionResponsible;
import com.dalratia.pestsoft.db.ActionState;
import com.dalratia.pestsoft.db.ActionType;
import com.dalratia.pestsoft.db.ActionTypeView;
import com.dalratia.pestsoft.db.ExportActionType;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.MobileJobAction;
import com.dalratia.pestsoft.db.MobileJobProduct;
import com.dalratia.pestsoft.db.MobileJobTrap;
import com.dalratia.pestsoft.db.PestType;
import com.dalratia.pestsoft.db.PlanMobileDetailsSchema;
import com.dalratia.pestsoft.db.PlanMobileWorker;
import com.dalratia.pestsoft.db.ProductApplicationUnit;
import com.dalratia.pestsoft.db.ProductUnit;
import com.dalratia.pestsoft.db.ProductView;
import com.dalratia.pestsoft.db.ReferenceType;
import com.dalratia.pestsoft.db.SystemTrapView;
import com.dalratia.pestsoft.timetracking.Timetracker;
import com.dalratia.pestsoft.ui.spinner.MaterialSpinner;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.dalratia.pestsoft.utils.UiUtils;

import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_trap_action)
public class TrapActionActivity extends BaseActionActivity {
    /**
     * The trap id and system uuid are always passed together, both to the lookups and to each new
     * action and trap query.
     */
    @Extra
    int mTrapId;

    @Extra
    String mSystemUuid;

    @Extra
    String mMobileJobId;

    @Extra
    int mPlanMobileWorkerId;

    @ViewById(R.id.tv_action_trap_id)
    TextView mTrapIdTextView;

    @ViewById(R.id.ll_pest)
    LinearLayout mPestLayout;

    @ViewById(R.id.sp_pest_type)
    MaterialSpinner mPestTypeSpinner;

    @ViewById(R.id.timetrackingInfoTrapAction)
    TimetrackingInfoBar mTimetrackingInfoBar;

    @ViewById(R.id.rv_action_list)
    RecyclerView mRecyclerView;

    /**
     * Loaded once in onCreate from the injected ids and used by the save and add handlers.
     */
    MobileJob mMobileJob;
    SystemTrapView mSystemTrapView;
    PlanMobileWorker mPlanMobileWorker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These lookups read the extras, so they must already be injected when this method runs.
        mMobileJob = MobileJob.findById(mMobileJobId);
        mPlanMobileJobId = mMobileJob.getPlanMobileJobId();
        mPlanMobileWorker = PlanMobileWorker.findById(mPlanMobileWorkerId);
        SystemTrapView systemTrapView = SystemTrapView.getSystemTrapToIdOrUuid(mTrapId, mSystemUuid);
        mSystemTrapView = systemTrapView != null ? systemTrapView : null;
        if (mSystemTrapView != null) {
            // When no trap is found, mTrapTypeId is left unchanged, and init filters action types
            // with that value.
            mTrapTypeId = systemTrapView.trapTypeId();
        }
        // super.onCreate runs last, so the ids set above are already in place during the base
        // class setup.
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void init() {
        Toolbar toolbar = findViewById(R.id.tb_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.Systemmassnahme);
        }

        if (mSystemTrapView != null) {
            // For example, trap number 12 is shown as "#12".
            String trapId = "#" + mSystemTrapView.number();
            mTrapIdTextView.setText(trapId);
        }

        ActionViewAdapter mActionAdapter = new ActionViewAdapter(TrapActionActivity.this, ActionTypeView.getFilteredActionTypes(mPlanMobileJobId, mTrapTypeId));
        mActionSpinner.setAdapter(mActionAdapter);
        // Passing null hides the pest section at the start, because onActionChanged shows it only
        // for a type whose action type needs a pest type.
        onActionChanged(null);

        mPestTypeSpinner.setAdapter(new PestTypeAdapter(this));

        mAdapter = new BaseActionListAdapter(R.menu.action_trap_menu, this);
        mActionList.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This reloads on every resume, so actions saved or changed while the screen was away
        // appear again.
        List<MobileJobAction> items = MobileJobAction.getMobileJobActionConsideringOpenActions(
                mMobileJobId, ReferenceType.TRAP, mTrapId, mSystemUuid, 0);
        mAdapter.refresh(items);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    String getMobileJobId() {
        return mMobileJobId;
    }

    @Override
    public void onActionChanged(ActionTypeView type) {
        super.onActionChanged(type);
        // The pest section is visible only when a type is selected, it has an action type, and
        // that action type needs a pest type. Any other case gives GONE.
        mPestLayout.setVisibility((type != null && type.getActionType() != null && type.getActionType().needsPestType()) ? View.VISIBLE : View.GONE);
    }

    @Click(R.id.btn_save)
    void onSaveClick() {
        // The base save always runs first. The job handling below runs only when a job was loaded.
        super.onSave();
        if (mMobileJob != null) {
            // Returns early only when timetracking is off and the tracker's current order is not this
            // job's planned order. Every other combination goes on to the job state checks below.
            if (!PrefUtils.getUseTimetracking() && Timetracker.getInstance().getCurrentActivityPlannedOrderNumber() != mMobileJob.plannedOrderId()) {
                // Timetracking Deaktiviert und der Auftrag für welchen eine Aktion geinfügt wurde wird momentan nicht gearbeitet.
                // Der Status (Auftragscode wird nicht geändert).
                return;
            } else {
                // A finished job only gets a toast, with no state change and no time tracking.
                if (mMobileJob != null && mMobileJob.isJobFinished()) {
                    // Auftrag schon fertig, neue Daten werden nicht mehr geschickt!!
                    Toast.makeText(this, R.string.ErfassungAbgeschlossen, Toast.LENGTH_SHORT).show();
                } else {
                    // Sends state 7 through the job unless the worker's order state is already 7.
                    if (mMobileJob != null && mPlanMobileWorker.orderState() != 7)
                        mMobileJob.sendSetJobStateIfNoResourceOperationTimeExists(this, 7, String.valueOf(mPlanMobileWorkerId));
                    // Tracking starts only when it is enabled and the tracker is on another
                    // planned order, so saving again for the same order does not restart it. The
                    // info bar is refreshed to show the new activity.
                    if (PrefUtils.getUseTimetracking() && Timetracker.getInstance().getCurrentActivityPlannedOrderNumber() != mMobileJob.plannedOrderId()) {
                        Timetracker.getInstance().startActivity(1, mPlanMobileJobId, mPlanMobileWorkerId);
                        mTimetrackingInfoBar.update();
                        Toast.makeText(this, R.string.ZeiterfassungGestartet, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    @TextChange(R.id.et_product_amount)
    void onTextChangedProductAmount(TextView parent) {
        // For example, "2.5" gives 2.5, "-3" is clamped to 0, and "" or "abc" throws
        // NumberFormatException, which gives 0. So mProductAmount is never negative.
        try {
            mProductAmount = Float.parseFloat(parent.getText().toString());
            if (mProductAmount < 0) {
                mProductAmount = 0;
            }
        } catch (NumberFormatException e) {
            mProductAmount = 0;
        }
    }

    @Click(R.id.btn_add_action)
    void onAddTrapAction() {
        // Closes the soft keyboard opened by the amount field before the form is read.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mAddActionButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        MobileJobAction mobileJobAction = new MobileJobAction(null);
        mobileJobAction.actionType(ExportActionType.UPDATE);
        mobileJobAction.mobileJobId(mMobileJobId);
        mobileJobAction.typeRef(ReferenceType.TRAP);
        mobileJobAction.refKey(mTrapId);
        mobileJobAction.refUuid(mSystemUuid);
        // The action type may be null. Every later use checks for that, and with null there is no
        // type id, empty dates, the pest exterminator as responsible and the OPEN state.
        ActionType actionType = ((ActionTypeView) mActionSpinner.getSelectedItem()).getActionType();
        if (actionType != null) {
            mobileJobAction.actionTypeId(actionType.id());
        }
        String dateString = DateUtils.format("yyyy-MM-dd", mDatePickCalendar.getTime());
        // The picked date is used only for types that need an option date, otherwise an empty
        // string. The same value goes into dueDate below.
        mobileJobAction.actionDate((actionType != null && actionType.needsOptionDate()) ? dateString : "");
        ActionResponsible actionResponsibleId = ActionResponsible.PEST_EXTERMINATOR;
        if (actionType != null && actionType.isCustomerAction()) {
            actionResponsibleId = ActionResponsible.CUSTOMER;
        }
        mobileJobAction.actionResponsibleId(actionResponsibleId);
        mobileJobAction.recordedDate(DateUtils.format("yyyy-MM-dd", new Date()));
        mobileJobAction.dueDate(actionType != null && actionType.needsOptionDate() ? dateString : "");
        // Completed types are saved directly as CLOSED.
        mobileJobAction.actionStateId((actionType != null && actionType.isCompleted()) ? ActionState.CLOSED : ActionState.OPEN);
        ProductView productView = getSelectedProductView();
        // Abbruch wenn keine/nicht korrekte Menge eingegeben wurde
        if (productView != null && actionType != null && actionType.needsProduct() && mProductAmount == 0) {
            UiUtils.showInfoDialog(this, getString(R.string.Info), getString(R.string.MengeUngueltig));
            return;
        }
        // The product id is 0 when no product is selected or the type does not need one.
        mobileJobAction.productId((productView != null && actionType != null && actionType.needsProduct()) ? productView.productId() : 0);
        ProductUnit unit = getProductUnit();
        // -1 is the unit id when getProductUnit returns null. It is passed to the amount lookup
        // and stored on the product record.
        int unitId = -1;
        if (unit != null) {
            unitId = unit.id();
        }
        float mlAmount = mProductAmount;
        if (productView != null) {
            // Converts the entered amount with the factor for this unit and product. For example,
            // 2 with a factor of 50 gives 100. Without a selected product, the raw amount is kept.
            mlAmount = mProductAmount * ProductApplicationUnit.getAmountForUnit(unitId, productView.productId());
        }
        if (productView != null) {
            // The metering dialog gets the raw entered amount and the unit, not the converted
            // value.
            ProductApplicationUnit.showMeteringInfoDialog(this, productView.productId(), unitId, mProductAmount);
            // Es kann nur ein MobileJobProduct je Aktion geben
            MobileJobProduct mobileJobProduct = MobileJobProduct.getExistingMobileJobProductForAction(mobileJobAction.id());
            // For example, an existing quantity of 100 plus a new converted 50 is saved as 150.
            if (mobileJobProduct != null) {
                // MobileJobProduct für Aktion bereits vorhanden ==> Mengen aufsummieren.
                mobileJobProduct.productQuantity(mobileJobProduct.productQuantity() + mlAmount);
                mobileJobProduct.save();
            } else {
                // A new record stores the converted amount, the unit id, the current user and the
                // picked date, and links to the action id with the AKTION origin type.
                mobileJobProduct = new MobileJobProduct(null);
                mobileJobProduct.actionType(ExportActionType.UPDATE);
                mobileJobProduct.mobileJobId(mMobileJobId);
                mobileJobProduct.productId(productView.productId());
                mobileJobProduct.employeeId(PrefUtils.getCurrentUserId());
                mobileJobProduct.productAppendix(null);
                mobileJobProduct.productDate(DateUtils.format("yyyy-MM-dd", mDatePickCalendar.getTime()));
                mobileJobProduct.productQuantity(mlAmount);
                mobileJobProduct.productUnitId(unitId);
                mobileJobProduct.mobilejobActionId(mobileJobAction.id());
                mobileJobProduct.originType(PlanMobileDetailsSchema.EntityType.AKTION.value());
                mobileJobProduct.save();
            }
        }

        float mobileJobActionQuantity = 0.0f;
        // The action's own quantity is the converted amount only for types that need an option
        // number, and 0 for all others.
        if (actionType != null && actionType.needsOptionNumber()) {
            mobileJobActionQuantity = mlAmount;
        }
        mobileJobAction.actionQuantity(mobileJobActionQuantity);
        mobileJobAction.openJobActionId(0);
        mobileJobAction.note("");
        mobileJobAction.save();
        // Job-level updates run after the action is saved, passing state 7 and the loaded worker.
        mMobileJob.setDateIfFirstActionOrTrap();
        mMobileJob.sendSetJobStateIfFirstActionOrTrap(this, 7, mPlanMobileWorker);
        MobileJobTrap mobileJobTrap = MobileJobTrap.getMobileJobTrapToTrapIdAndUuid(mMobileJobId, mTrapId, mSystemUuid);
        // Clears the trap's action-required flag, and saves the trap only when the flag actually
        // changes.
        if (mobileJobTrap != null) {
            if (mobileJobTrap.actionRequired()) {
                mobileJobTrap.actionRequired(false);
                mobileJobTrap.save();
            }
        }
        // Resets the form: the new action is appended, the spinner is cleared and the pest section
        // hidden, and the list scrolls to the last item. The amount is reset to 1 or 0 by the
        // auto-amount preference, and writing it back to the field makes the text listener parse
        // it into mProductAmount again.
        mAdapter.addJobAction(mobileJobAction);
        mActionSpinner.setSelection(-1);    // Reset
        onActionChanged(null);
        mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
        mProductAmountEditText.clearFocus();
        mProductAmount = (PrefUtils.getAutoAmount1() ? 1.0f : 0.0f);
        mProductAmountEditText.setText(String.valueOf(mProductAmount));
        mProductSpinner.setSelection(-1);
    }

    /**
     * Loads all pest types once, when the adapter is built, using the spinner_filter row layout.
     */
    private class PestTypeAdapter extends ArrayAdapter<PestType> {

        PestTypeAdapter(Context context) {
            super(context, R.layout.spinner_filter);
            addAll(PestType.getAllPestTypes());
        }

    }
}
