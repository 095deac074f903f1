/*
 * Base screen for recording job actions: the user picks an action type, then optionally a product,
 * an amount with its unit and a date, and manages a list of already recorded actions. Calling
 * setContentView binds every widget and wires its listeners in injectViews, then runs initBase.
 * initBase reads mTrapTypeId and mPlanMobileJobId at that moment, so subclasses must set them
 * before setContentView. Subclasses must also assign mAdapter before the first onResume. Button
 * clicks on list rows come back through onItemClick, which opens or edits related data and logs an
 * analytics event for each handled button.
 */
package com.dalratia.pestsoft.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.ActionType;
import com.dalratia.pestsoft.db.ActionTypeView;
import com.dalratia.pestsoft.db.ExportActionType;
import com.dalratia.pestsoft.db.MobileJobAction;
import com.dalratia.pestsoft.db.MobileJobAttach;
import com.dalratia.pestsoft.db.ProductApplicationUnit;
import com.dalratia.pestsoft.db.ProductUnit;
import com.dalratia.pestsoft.db.ProductView;
import com.dalratia.pestsoft.db.ReferenceType;
import com.dalratia.pestsoft.ui.copyaction.CopyActionActivity_;
import com.dalratia.pestsoft.ui.spinner.MaterialSpinner;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.dalratia.pestsoft.utils.UiUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * base action activity
 */

public abstract class BaseActionActivity extends ResultReceiverActivity implements BaseActionListAdapter.OnItemClickListener {

    /**
     * Widgets are bound by id in injectViews. Listener wiring skips any view the layout lacks, but
     * initBase uses the product spinner, amount field, date field and action list without checks,
     * so the layout must contain those ids.
     */
    MaterialSpinner mActionSpinner;
    ImageButton mActionRemarkButton;
    MaterialSpinner mProductSpinner;
    RelativeLayout mAmountLayout;
    TextView mProductAmountUnitTextView;
    EditText mProductAmountEditText;
    Spinner mProductAmountUnitSpinner;
    TextInputLayout mDateLayout;
    EditText mDateEditText;
    Button mAddActionButton;
    RecyclerView mActionList;
    Button mSaveButton;
    /**
     * Amount for the action being entered. It never goes below zero and is reset to 1 or 0,
     * depending on the auto-amount preference.
     */
    float mProductAmount = 0;
    /**
     * -1 means no trap type; initBase then builds the product adapter without a trap-type filter.
     */
    int mTrapTypeId = -1;
    int mPlanMobileJobId;
    ProductView mSelectedProductView;
    BaseActionListAdapter mAdapter;
    /**
     * Holds the chosen date. It is reset to the current moment on init and on every action change,
     * and the picker only changes year, month and day, so the time of day stays from the last
     * reset.
     */
    Calendar mDatePickCalendar;
    Tracker mTracker;

    /**
     * Overriding here binds the views right after inflation, so every subclass gets injectViews
     * and initBase just by calling setContentView.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injectViews();
    }

    /**
     * Sets up defaults for a fresh entry. injectViews calls it after the amount TextWatcher is
     * installed, so the setText below goes back through onTextChangedProductAmount.
     */
    void initBase() {
        if (mTrapTypeId != -1) {
            mProductSpinner.setAdapter(new ProductViewAdapter(this, mPlanMobileJobId, mTrapTypeId));
        } else {
            mProductSpinner.setAdapter(new ProductViewAdapter(this, mPlanMobileJobId));
        }
        // String.valueOf on a float shows the preference-on case as "1.0", which the watcher
        // parses back to 1.0.
        mProductAmount = PrefUtils.getAutoAmount1() ? 1 : 0;
        mProductAmountEditText.setText(String.valueOf(mProductAmount));
        mDatePickCalendar = Calendar.getInstance();
        mDatePickCalendar.setTime(new Date());
        mDateEditText.setText(DateUtils.format(mDatePickCalendar.getTime()));
        mActionList.setLayoutManager(new LinearLayoutManager(this));
        mTracker = ((Application) getApplication()).getDefaultTracker();
    }

    /**
     * Refreshes the list on every return to this screen, so changes made elsewhere (gallery, copy,
     * drawing) show up. mAdapter must be set by then.
     */
    @Override
    public void onResume() {
        super.onResume();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Called for every selection in the action spinner, programmatic or by the user. A valid
     * action enables the add button and shows only the inputs that action type asks for.
     */
    void onActionChanged(ActionTypeView actionTypeView) {
        if (actionTypeView != null && actionTypeView.getActionType() != null) {
            ActionType selectedActionType = actionTypeView.getActionType();
            mAddActionButton.setEnabled(true);

            mProductSpinner.setVisibility(selectedActionType != null && selectedActionType.needsProduct()
                    ? View.VISIBLE
                    : View.GONE);
            if (selectedActionType != null && selectedActionType.needsProduct()) {
                mProductSpinner.setTitle(selectedActionType.typeName());
                mProductSpinner.onTouched();
            }

            mAmountLayout.setVisibility(selectedActionType != null && selectedActionType.needsOptionNumber()
                    ? View.VISIBLE
                    : View.GONE);
            // Each action change discards the earlier amount and date and restores their defaults.
            mProductAmount = PrefUtils.getAutoAmount1() ? 1 : 0;
            mProductAmountEditText.setText(String.valueOf(mProductAmount));

            mDateLayout.setVisibility(selectedActionType != null && selectedActionType.needsOptionDate()
                    ? View.VISIBLE
                    : View.GONE);
            mDatePickCalendar.setTime(new Date());
            mDateEditText.setText(DateUtils.format(mDatePickCalendar.getTime()));

            // The remark button shows only for a non-empty remark, which onShowActionRemark relies
            // on when it displays the text.
            boolean hasRemark = !(selectedActionType == null || selectedActionType.typeRemark() == null
                    || selectedActionType.typeRemark().isEmpty());
            mActionRemarkButton.setVisibility(hasRemark ? View.VISIBLE : View.GONE);
            // Clears the product so one chosen for a previous action is not carried over. Only a
            // later user pick in the product spinner sets it again.
            mSelectedProductView = null;
        } else {
            // With no action, or an action view without an action type, all optional inputs are
            // hidden and adding is disabled.
            mProductSpinner.setVisibility(View.GONE);
            mAmountLayout.setVisibility(View.GONE);
            mDateLayout.setVisibility(View.GONE);
            mActionRemarkButton.setVisibility(View.GONE);
            mAddActionButton.setEnabled(false);
        }
    }

    /**
     * The spinner listener passes only user selections here, so a programmatic selection leaves
     * mSelectedProductView unchanged.
     */
    void onProductChanged(ProductView item) {
        if (item != null) {
            mSelectedProductView = item;
            updateProductUnit(item.productId());
        }
    }

    void onShowActionRemark() {
        // Expects the spinner to hold a selected ActionTypeView. This is reached only through the
        // remark button, which is visible only when an action with a remark is selected.
        ActionTypeView selectedView = (ActionTypeView) mActionSpinner.getSelectedItem();
        ActionType selectedAction = selectedView.getActionType();
        if (selectedAction != null) {
            UiUtils.showInfoDialog(this, getResources().getString(R.string.Info), selectedAction.typeRemark());
        }
    }

    /**
     * Steps the amount by whole units. A decrement happens only if the result stays non-negative:
     * from 0.5, remove leaves 0.5, and add gives 1.5.
     */
    void onChangeProductAmount(View view) {
        if (view.getId() == R.id.btn_add_amount) {
            mProductAmount++;
        } else if (view.getId() == R.id.btn_remove_amount
                && (mProductAmount - 1) >= 0) {
            mProductAmount--;
        }
        // This setText fires the TextWatcher, which reparses the same value.
        mProductAmountEditText.setText(String.valueOf(mProductAmount));
    }

    /**
     * Runs on every text change. Negative input is clamped to 0 in the field but the text is left
     * as typed. Empty text or a lone "-" throws NumberFormatException and falls back to the
     * default 1 or 0.
     */
    void onTextChangedProductAmount(TextView view) {
        try {
            mProductAmount = Float.parseFloat(view.getText().toString());
            if (mProductAmount < 0) {
                mProductAmount = 0;
            }
        } catch (NumberFormatException e) {
            mProductAmount = PrefUtils.getAutoAmount1() ? 1 : 0;
        }
    }

    /**
     * Chooses how the unit is shown. With zero or one application unit it shows the product's own
     * unit as fixed text; with two or more it shows a spinner of units. getProductUnit later uses
     * this visibility to decide where to read from.
     */
    private void updateProductUnit(int productId) {
        int unitCount = ProductApplicationUnit.countApplicationUnits(productId);
        if (unitCount <= 1) {
            mProductAmountUnitTextView.setVisibility(View.VISIBLE);
            mProductAmountUnitSpinner.setVisibility(View.GONE);
            mProductAmountUnitTextView.setText(ProductUnit.getProductUnitForProduct(productId).toString());
        } else {
            mProductAmountUnitTextView.setVisibility(View.GONE);
            mProductAmountUnitSpinner.setVisibility(View.VISIBLE);
            mProductAmountUnitSpinner.setAdapter(new ProductUnitAdapter(this, productId));
        }
    }

    ProductView getSelectedProductView() {
        return mSelectedProductView;
    }

    /**
     * If the unit spinner is visible, it returns that spinner's selection, or null when nothing is
     * selected, without falling back. Otherwise it returns the selected product's unit, or null
     * when no product was picked.
     */
    protected ProductUnit getProductUnit() {
        if (mProductAmountUnitSpinner.getVisibility() == View.VISIBLE) {
            ProductUnit unit = (ProductUnit) mProductAmountUnitSpinner.getSelectedItem();
            if (unit != null) {
                return unit;
            }
        } else if (mSelectedProductView != null) {
            return mSelectedProductView.getProductUnit();
        }
        return null;
    }

    /**
     * Temporarily makes the app's configured locale the JVM default so the date picker is shown in
     * that language. The previous default is kept in default_locale and restored in both
     * callbacks, so it is put back whether a date is chosen or the dialog just closes.
     */
    void onDateClick() {
        Locale default_locale = Locale.getDefault();
        Locale currentLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentLocale = getResources().getConfiguration().getLocales().get(0);
        } else {
            currentLocale = getResources().getConfiguration().locale;
        }
        // An empty locale string leaves the default locale untouched.
        if (!currentLocale.toString().isEmpty()) {
            Locale.setDefault(currentLocale);
        }

        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mDatePickCalendar.set(Calendar.YEAR, year);
                mDatePickCalendar.set(Calendar.MONTH, monthOfYear);
                mDatePickCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                mDateEditText.setText(DateUtils.format(mDatePickCalendar.getTime()));
                Locale.setDefault(default_locale);
            }
        };

        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Locale.setDefault(default_locale);
            }
        };

        // The dialog opens on the currently chosen date, not always today.
        DatePickerDialog dialog = new DatePickerDialog(this, R.style.DefaultTheme_Date, date,
                mDatePickCalendar.get(Calendar.YEAR),
                mDatePickCalendar.get(Calendar.MONTH),
                mDatePickCalendar.get(Calendar.DAY_OF_MONTH));
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    /**
     * Handles buttons on a list row with three consecutive switches over the same id. Each handled
     * case starts its work and then sends an analytics event whose category is the FTP host and
     * whose label carries the current user id.
     */
    @Override
    public void onItemClick(int buttonId, final MobileJobAction mobileJobAction) {
        // Captured as final because the picture, drawing and note callbacks run later and need
        // these ids.
        final String mobileJobId = getMobileJobId();
        final String actionId = mobileJobAction.id();

        switch (buttonId) {
            case R.id.action_display_pictures:
                GalleryActivity_
                        .intent(this)
                        .mMobileJobId(mobileJobId)
                        .mActionId(actionId)
                        .start();
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(PrefUtils.getFTPHost())
                        .setAction("Action Gallery Click")
                        .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                        .build());
                break;
            case R.id.action_add_picture:
                // The picture is saved only when the capture result arrives, and it is linked to
                // this job and action.
                startTakePictureIntent(new OnTakePictureResult() {
                    @Override
                    public void onPicture(String fileName) {
                        saveTakenPicture(mobileJobId, actionId, fileName);
                    }
                });
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(PrefUtils.getFTPHost())
                        .setAction("Action Foto Click")
                        .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                        .build());
                break;
            case R.id.action_add_drawing:
                // A finished drawing is stored as a new attachment row with reference type ACTION,
                // keyed by the action id, marked UPDATE for export and typed "jpg". Cancelling
                // stores nothing.
                startDrawingIntent(null, null, new OnDrawingResult() {
                    @Override
                    public void onDrawing(String fileName, String fileTitle) {
                        MobileJobAttach mobileJobAttach = new MobileJobAttach(null);
                        mobileJobAttach.actionType(ExportActionType.UPDATE);
                        mobileJobAttach.mobileJobId(mobileJobId);
                        mobileJobAttach.typeRef(ReferenceType.ACTION);
                        mobileJobAttach.refKey(actionId);
                        mobileJobAttach.dataType("jpg");
                        mobileJobAttach.dataFilenameExt(fileName);
                        mobileJobAttach.dataNote(null);
                        mobileJobAttach.dataTitle(fileTitle);
                        mobileJobAttach.save();
                    }

                    void onCanceled() {
                    }
                }, mobileJobId, actionId);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(PrefUtils.getFTPHost())
                        .setAction("Action Draw Click")
                        .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                        .build());
                break;
        }

        switch (buttonId) {
            case R.id.action_copy:
                // Copy needs the object id of the action's owning job, not the job id itself.
                int objectId = mobileJobAction.getMobileJob().objectId();
                CopyActionActivity_
                        .intent(this)
                        .mObjectId(objectId)
                        .mActionId(actionId)
                        .start();
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(PrefUtils.getFTPHost())
                        .setAction("Action Copy Click")
                        .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                        .build());
                break;
            case R.id.action_delete:
                // The row leaves the list first. Stored data is deleted only when the action has
                // an id: attachments, then products, then the action itself. With a null id, only
                // the list entry goes.
                mAdapter.removeJobAction(mobileJobAction);
                if (actionId != null) {
                    for (MobileJobAttach attach : MobileJobAttach.getAttachesWithRefTypeActionForMobileJob(mobileJobAction)) {
                        attach.delete(this);
                    }
                    mobileJobAction.deleteProducts();
                    mobileJobAction.delete();
                }
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(PrefUtils.getFTPHost())
                        .setAction("Action Delete Click")
                        .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                        .build());
                break;
        }
        switch (buttonId) {
            case R.id.action_note:
                // Edits the action's note in a dialog. Input passes the app's input filter and a
                // length filter capped at the layout's counter maximum.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DefaultTheme_DialogAlert);
                builder.setTitle(R.string.Bemerkung);
                View dialogView = LayoutInflater.from(this).inflate(R.layout.remark_dialog, null);
                final TextInputLayout remarkEditText = (TextInputLayout) dialogView.findViewById(R.id.til_remark);
                remarkEditText.getEditText()
                        .setFilters(new InputFilter[]{
                                UiUtils.getInputFilter(this, remarkEditText),
                                new InputFilter.LengthFilter(remarkEditText.getCounterMaxLength())
                        });

                remarkEditText.getEditText().setText(mobileJobAction.note());
                builder.setView(dialogView);
                builder.setPositiveButton(R.string.Speichern, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves the note and refreshes the list, then hides the soft keyboard if a
                        // view still has focus, before closing the dialog.
                        mobileJobAction.note(remarkEditText.getEditText().getText().toString());
                        mobileJobAction.save();
                        mAdapter.notifyDataSetChanged();
                        View view = getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        dialog.dismiss();
                    }
                });
                builder.show();
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(PrefUtils.getFTPHost())
                        .setAction("Action Note Click")
                        .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                        .build());
                break;
        }
    }

    /**
     * Id of the job whose actions this screen shows. It is used for gallery, picture, drawing and
     * attachment links.
     */
    abstract String getMobileJobId();

    /**
     * By default saving just closes the screen.
     */
    void onSave() {
        finish();
    }

    /**
     * Looks up every widget by id, attaches a click or selection listener to each one that exists,
     * and then runs initBase.
     */
    private void injectViews() {
        mActionSpinner = (MaterialSpinner) findViewById(R.id.sp_action);
        mActionRemarkButton = (ImageButton) findViewById(R.id.ib_action_remark);
        mProductSpinner = (MaterialSpinner) findViewById(R.id.sp_product);
        mAmountLayout = (RelativeLayout) findViewById(R.id.rl_amount);
        mProductAmountUnitTextView = (TextView) findViewById(R.id.tv_product_amount_unit);
        mProductAmountEditText = (EditText) findViewById(R.id.et_product_amount);
        mProductAmountUnitSpinner = (Spinner) findViewById(R.id.sp_product_amount_unit);
        mDateLayout = (TextInputLayout) findViewById(R.id.til_date);
        mDateEditText = (EditText) findViewById(R.id.et_date_input);
        mAddActionButton = (Button) findViewById(R.id.btn_add_action);
        mActionList = (RecyclerView) findViewById(R.id.rv_action_list);
        mSaveButton = (Button) findViewById(R.id.btn_save);
        View addActionAmountButton = findViewById(R.id.btn_add_amount);
        View removeActionAmountButton = findViewById(R.id.btn_remove_amount);
        if (mActionRemarkButton != null) {
            mActionRemarkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShowActionRemark();
                }
            });
        }
        if (addActionAmountButton != null) {
            addActionAmountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChangeProductAmount(v);
                }
            });
        }
        if (removeActionAmountButton != null) {
            removeActionAmountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChangeProductAmount(v);
                }
            });
        }
        if (mDateEditText != null) {
            mDateEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDateClick();
                }
            });
        }
        if (mSaveButton != null) {
            mSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSave();
                }
            });
        }
        if (mActionSpinner != null) {
            mActionSpinner.setOnEntrySelectedListener(new MaterialSpinner.OnEntrySelected<ActionTypeView>() {
                @Override
                public void onSelected(boolean isUserSelection, ActionTypeView item) {
                    onActionChanged(item);
                }
            });
        }
        if (mProductSpinner != null) {
            mProductSpinner.setOnEntrySelectedListener(new MaterialSpinner.OnEntrySelected<ProductView>() {
                @Override
                public void onSelected(boolean isUserSelection, ProductView item) {
                    // Ignores programmatic selections and null items, so only a real user pick
                    // sets the product and its unit display.
                    if (isUserSelection && item != null) {
                        onProductChanged(item);
                    }
                }
            });
        }
        // Same view as mProductAmountEditText. Its watcher keeps mProductAmount in step with typed
        // text and with every setText call.
        final TextView amountEditText = (TextView) findViewById(R.id.et_product_amount);
        if (amountEditText != null) {
            amountEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    onTextChangedProductAmount(amountEditText);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        // Runs last so all fields are bound and the amount watcher is already active when initBase
        // fills in defaults.
        initBase();
    }

}
