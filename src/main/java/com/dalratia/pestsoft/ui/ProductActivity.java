/*
 * Lets a user record products and quantities used on a mobile job and lists those already
 * recorded. init loads the job, wires a product spinner that reveals the amount row and enables
 * Add, and fills the list from stored MobileJobProduct rows. The amount is held in mProductAmount,
 * which the plus/minus buttons and the text-change handler keep in step. onAddProduct scales that
 * amount by the chosen unit's factor, then either adds it to a matching stored row or saves a new
 * UPDATE row, and resets the inputs. The adapter rebuilds its list on every resume, and a swipe
 * marks a row DELETE and drops it.
 */
package com.dalratia.pestsoft.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.telsalio.accordionswipelayout.library.SwipeLayout;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.ExportActionType;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.MobileJobProduct;
import com.dalratia.pestsoft.db.PlanMobileDetailsSchema;
import com.dalratia.pestsoft.db.ProductApplicationUnit;
import com.dalratia.pestsoft.db.ProductUnit;
import com.dalratia.pestsoft.db.ProductView;
import com.dalratia.pestsoft.ui.spinner.MaterialSpinner;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.dalratia.pestsoft.utils.UiUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_product)
public class ProductActivity extends ThemeAndLanguageChangeActivity {

    /**
     * Job id passed in the launch intent; init looks up the job with it, and it keys every
     * MobileJobProduct query and each new row.
     */
    @Extra
    String mMobileJobId;

    /**
     * Plan job id taken from the job in init; it scopes which products the product spinner offers.
     */
    int mPlanMobileJobId;

    /**
     * When true, the entry area is hidden, swipe-delete is turned off in the list, and the flag is
     * passed on to the details screen.
     */
    @Extra
    boolean mReadOnly = false;

	@ViewById(R.id.ll_top)
	LinearLayout mTopLayout;

    @ViewById(R.id.sp_product)
    MaterialSpinner mProductSpinner;

    @ViewById(R.id.rl_amount)
    RelativeLayout mAmountLayout;

    @ViewById(R.id.et_product_amount)
    EditText mProductAmountEditText;

    @ViewById(R.id.sp_product_amount_unit)
    Spinner mProductAmountUnitSpinner;

    @ViewById(R.id.tv_product_amount_unit)
    TextView mProductAmountUnitTextView;

    @ViewById(R.id.btn_add_product)
    Button mAddButton;

    @ViewById(R.id.et_date_input)
    EditText mDateEditText;

    @ViewById(R.id.til_date)
    TextInputLayout mDateLayout;

    @ViewById(R.id.rv_product)
    RecyclerView mProductRecyclerView;

    private ProductListAdapter mAdapter;
    /**
     * Amount in the currently shown unit, before unit scaling. Both input handlers keep it at zero
     * or above, and as a float it accepts fractional typed values.
     */
    float mProductAmount = 0;
    /**
     * Null while no product is selected; set by the spinner listener and checked first in
     * onAddProduct.
     */
    private ProductView mSelectedProductView;
    /**
     * Date written to new rows; it starts as today and only the date picker changes it.
     */
    private Calendar mDatePickCalendar;

    @AfterViews
    void init() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.tb_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.MaterialOhneDP));
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0);
        }

        // Only the entry area is hidden; the recorded list still shows in read-only mode.
        if (mReadOnly)
            mTopLayout.setVisibility(View.GONE);

        // The lookup result is used without a null check, so an id with no stored job fails here.
        MobileJob mobileJob = MobileJob.findById(mMobileJobId);
        mPlanMobileJobId = mobileJob.getPlanMobileJobId();

        // Add stays disabled and the amount row hidden until a product is picked; the selection
        // listener switches both together.
        mAddButton.setEnabled(false);
        mAmountLayout.setVisibility(View.GONE);

        mProductSpinner.setAdapter(new ProductViewAdapter(this, mPlanMobileJobId));
        mProductSpinner.setOnEntrySelectedListener(new MaterialSpinner.OnEntrySelected<ProductView>() {
            @Override
            public void onSelected(boolean itemSelected, ProductView selectedEntity) {
                if (itemSelected)
                    mAmountLayout.setVisibility(View.VISIBLE);
                else
                    mAmountLayout.setVisibility(View.GONE);
                mAddButton.setEnabled(itemSelected);

                mSelectedProductView = selectedEntity;
                // The unit display is refreshed only on a real selection, since the entity may be
                // absent on deselection.
                if (itemSelected)
                    updateProductUnit(selectedEntity.productId());
            }
        });

        // Starting at 0 means Add shows the invalid-amount dialog until the user enters or steps
        // to a non-zero value.
        mProductAmount = 0;
        mProductAmountEditText.setText(String.valueOf(mProductAmount));
        mProductAmountUnitTextView.setText("");

        mDatePickCalendar = Calendar.getInstance();
        mDatePickCalendar.setTime(new Date());
        mDateEditText.setText(DateUtils.format(mDatePickCalendar.getTime()));

        mProductRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ProductListAdapter(mMobileJobId);
        mProductRecyclerView.setAdapter(mAdapter);

        // The field is cleared directly as well, so no product counts as selected whether or not
        // clearing the spinner calls the listener.
        mProductSpinner.setSelection(-1);
        mSelectedProductView = null;
    }

    /**
     * Chooses how the unit is shown. With 0 or 1 application units, the product's single unit is
     * shown as fixed text. With, say, 3 units, a spinner of the product's units is shown instead,
     * and getProductUnit later reads its choice.
     */
    private void updateProductUnit(int productId) {
        final long unitCount = ProductApplicationUnit.countApplicationUnits(productId);
        if (unitCount <= 1) { // show single unit to amount
            mProductAmountUnitTextView.setVisibility(View.VISIBLE);
            mProductAmountUnitSpinner.setVisibility(View.GONE);
            ProductUnit productUnit = ProductUnit.getProductUnitForProduct(productId);
            mProductAmountUnitTextView.setText(productUnit.toString());
        } else { // show spinner to select product unit
            mProductAmountUnitTextView.setVisibility(View.GONE);
            mProductAmountUnitSpinner.setVisibility(View.VISIBLE);
            mProductAmountUnitSpinner.setAdapter(new ProductUnitAdapter(this, productId));
        }
    }

    /**
     * Resolves the unit for a new entry from whichever control updateProductUnit made visible.
     * When the spinner is visible but has no selection, the result is null and not the product's
     * default unit. When nothing is selected at all, the result is also null.
     */
    private ProductUnit getProductUnit() {
        if (mProductAmountUnitSpinner.getVisibility() == View.VISIBLE) {
            final ProductUnit productUnit = (ProductUnit) mProductAmountUnitSpinner.getSelectedItem();
            if (productUnit != null)
                return productUnit;
        } else if (mSelectedProductView != null) {
            return mSelectedProductView.getProductUnit();
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list from the database each time the screen returns, so rows changed while
        // away are shown.
        mAdapter.reloadFromDatabase();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Handles the plus and minus buttons. Minus never goes below zero; for example 0.5 stays 0.5
     * because 0.5 − 1 is negative. Writing the text back also fires the text-change handler, which
     * re-parses the same value.
     */
    @Click({R.id.btn_add_amount, R.id.btn_remove_amount})
    void onChangeProductAmount(View v) {
        if (v.getId() == R.id.btn_add_amount) {
            mProductAmount++;
        } else if (v.getId() == R.id.btn_remove_amount) {
            if (mProductAmount - 1 >= 0)
                mProductAmount--;
        }
        mProductAmountEditText.setText(String.valueOf(mProductAmount));
    }

    /**
     * Parses the typed amount. Empty or non-numeric text gives 0, and a negative value is stored
     * as 0 while the field keeps showing what was typed.
     */
    @TextChange(R.id.et_product_amount)
    void onTextChangedProductAmount(TextView tv) {
        try {
            mProductAmount = Float.parseFloat(tv.getText().toString());
            if (mProductAmount < 0)
                mProductAmount = 0;
        } catch (NumberFormatException ex) {
            mProductAmount = 0;
        }
    }

    @Click(R.id.et_date_input)
    void onDateClick() {
        // The current default locale is saved so both listeners below can restore it after the
        // dialog closes.
        Locale defaultLocale = Locale.getDefault();
        Locale currentLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentLocale = getResources().getConfiguration().getLocales().get(0);
        } else {
            currentLocale = getResources().getConfiguration().locale;
        }
        // The JVM default is switched to the app's configured locale while the dialog is open, so
        // the picker follows the app language. An empty locale leaves the default unchanged.
        if (!currentLocale.toString().isEmpty()) {
            Locale.setDefault(currentLocale);
        }

        DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                // The picker's month is zero-based like Calendar.MONTH, so it is stored without
                // adjustment; the time of day is kept.
                mDatePickCalendar.set(Calendar.YEAR, selectedYear);
                mDatePickCalendar.set(Calendar.MONTH, selectedMonth);
                mDatePickCalendar.set(Calendar.DAY_OF_MONTH, selectedDay);

                mDateEditText.setText(DateUtils.format(mDatePickCalendar.getTime()));
                Locale.setDefault(defaultLocale);
            }
        };
        DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissal also restores the locale, covering a cancel where onDateSet never
                // runs.
                Locale.setDefault(defaultLocale);
            }
        };

        DatePickerDialog datePickerDialog;
        // The picker opens on the last chosen date rather than always on today.
        datePickerDialog = new DatePickerDialog(this, R.style.DefaultTheme_Date, datePickerListener,
                mDatePickCalendar.get(Calendar.YEAR),
                mDatePickCalendar.get(Calendar.MONTH),
                mDatePickCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setOnDismissListener(onDismissListener);
        datePickerDialog.show();
    }

    @Click(R.id.btn_add_product)
    void onAddProduct() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before validation, so it also closes when the add is rejected.
        inputMethodManager.hideSoftInputFromWindow(mAddButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        if (mSelectedProductView == null)
            return;

        if (mSelectedProductView != null && mProductAmount == 0) {
            UiUtils.showInfoDialog(this, getString(R.string.Info), getString(R.string.MengeUngueltig));
            return;
        }

        // productUnitId becomes -1 when no unit can be resolved, and that -1 is used for the
        // lookup, the match and the stored row.
        final ProductUnit productUnit = getProductUnit();
        final int productUnitId = (productUnit != null ? productUnit.id() : -1);
        float quantity = mProductAmount;
        if (mSelectedProductView != null) {
            // The stored quantity is the entered amount times the unit's factor; for example 2
            // entered with a factor of 250 stores 500. The metering dialog below still receives
            // the raw entered amount.
            float unitAmount = ProductApplicationUnit.getAmountForUnit(productUnitId, mSelectedProductView.productId());
            quantity = mProductAmount * unitAmount;
        }

        ProductApplicationUnit.showMeteringInfoDialog(this, mSelectedProductView.productId(),
                productUnitId, mProductAmount);

        // A row with the same job, product and unit absorbs the new quantity instead of creating a
        // duplicate; the list is then reloaded so its shown amount updates.
        final MobileJobProduct processedProduct = MobileJobProduct.getExistingMobileJobProduct(mMobileJobId,
                mSelectedProductView.productId(), productUnitId);

        if (processedProduct != null) {
            processedProduct.addAmount(quantity);
            mAdapter.reloadFromDatabase();
        } else {
            // A new row is saved with action type UPDATE, the current user, no action id and the
            // picked date as yyyy-MM-dd. Because it has no action id, reloadFromDatabase lists it
            // as a plain, deletable row.
            final MobileJobProduct mobileJobProduct = new MobileJobProduct(null);
            mobileJobProduct.actionType(ExportActionType.UPDATE);
            mobileJobProduct.mobileJobId(mMobileJobId);
            mobileJobProduct.productId(mSelectedProductView.productId());
            mobileJobProduct.employeeId(PrefUtils.getCurrentUserId());
            mobileJobProduct.productAppendix(null);
            mobileJobProduct.productDate(DateUtils.format("yyyy-MM-dd", mDatePickCalendar.getTime()));
            mobileJobProduct.productQuantity(quantity);
            mobileJobProduct.productUnitId(productUnitId);
            mobileJobProduct.mobilejobActionId(null);
            mobileJobProduct.originType(PlanMobileDetailsSchema.EntityType.PLANZEILE.value());
            mobileJobProduct.save();

            // The entry is appended straight to the in-memory list showing the entered amount
            // instead of reloading; the view then scrolls to it.
            mAdapter.addJobProduct(new ProductHelper(mobileJobProduct, mProductAmount, false));
            mProductRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
        }

        mProductAmountEditText.clearFocus();
        // The amount resets to 1 or 0 depending on the auto-amount preference, and the product
        // selection is cleared for the next entry.
        mProductAmount = (PrefUtils.getAutoAmount1() ? 1 : 0);
        mProductAmountEditText.setText(String.valueOf(mProductAmount));
        mProductSpinner.setSelection(-1);
    }

    /**
     * One list row, pairing a stored product record with the amount to display and whether it is
     * tied to an action. For action rows the amount can be the sum of several records, so it may
     * differ from the record's own quantity.
     */
    public class ProductHelper {
        private MobileJobProduct mMobileJobProduct;
        private float mAmountToShow;
        private boolean mActionProduct;

        ProductHelper(MobileJobProduct mobileJobProduct, float amountToShow, boolean actionProduct) {
            this.mMobileJobProduct = mobileJobProduct;
            this.mAmountToShow = amountToShow;
            this.mActionProduct = actionProduct;
        }

        public MobileJobProduct getmMobileJobProduct() {
            return mMobileJobProduct;
        }

        public void setmMobileJobProduct(MobileJobProduct mMobileJobProduct) {
            this.mMobileJobProduct = mMobileJobProduct;
        }

        public float getmAmountToShow() {
            return mAmountToShow;
        }

        public void setmAmountToShow(float mAmountToShow) {
            this.mAmountToShow = mAmountToShow;
        }

        public boolean ismActionProduct() {
            return mActionProduct;
        }

        public void setmActionProduct(boolean mActionProduct) {
            this.mActionProduct = mActionProduct;
        }
    }

    /**
     * Holds the displayed rows in memory; they are either rebuilt wholesale from the database or
     * changed one at a time by add and remove.
     */
    class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ActionViewHolder> {
        private List<ProductHelper> mProductList;
        private String mMobileJobId;

        ProductListAdapter(String mobileJobId) {
            this.mMobileJobId = mobileJobId;
            reloadFromDatabase();
        }

        /**
         * Replaces the list with rows from the database, skipping any quantity of zero or less.
         * Records with a non-empty action id are merged by product and unit, and the first one
         * found stands for the group. For example, action records of 3 and 2 for the same product
         * and unit give one row showing 5. Records without an action id each get their own row.
         */
        void reloadFromDatabase() {
            mProductList = new ArrayList<>();
            List<MobileJobProduct> products = MobileJobProduct.getMobileJobProductsUpdate(mMobileJobId);
            ProductHelper productHelper;
            for (MobileJobProduct cursor : products) {
                float quantity = cursor.productQuantityToShow();
                if (cursor.mobilejobActionId() != null && !cursor.mobilejobActionId().isEmpty()) {
                    // Action product is already in the list: increase its amount
                    if (quantity > 0) {
                        productHelper = actionProductAlreadyExists(cursor);
                        if (productHelper == null)
                            mProductList.add(new ProductHelper(cursor, quantity, true));
                        else {
                            productHelper.setmAmountToShow(productHelper.getmAmountToShow() + quantity);
                        }
                    }
                } else {
                    if (quantity > 0) {
                        mProductList.add(new ProductHelper(cursor, quantity, false));
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Linear search that matches only entries that themselves carry an action id, so plain
         * rows never absorb action records. It returns null when none matches.
         */
        ProductHelper actionProductAlreadyExists(MobileJobProduct mobileJobProduct) {
            for (ProductHelper productHelper : mProductList) {
                MobileJobProduct mobileJobProductHelper = productHelper.getmMobileJobProduct();
                if (mobileJobProductHelper != null)
                    if (mobileJobProductHelper.productId().equals(mobileJobProduct.productId()) &&
                        mobileJobProductHelper.productUnitId().equals(mobileJobProduct.productUnitId()) &&
                        mobileJobProductHelper.mobilejobActionId() != null && !mobileJobProductHelper.mobilejobActionId().isEmpty()) {
                        return productHelper;
                    }
            }
            return null;
        }

        /**
         * Changes the display only; the caller has already saved the record.
         */
        void addJobProduct(ProductHelper mobileJobProduct) {
            mProductList.add(mobileJobProduct);
            notifyDataSetChanged();
        }

        /**
         * ProductHelper does not override equals, so this removes the exact instance passed in.
         */
        void removeJobProduct(ProductHelper mobileJobProduct) {
            mProductList.remove(mobileJobProduct);
            notifyDataSetChanged();
        }

        @Override
        public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row uses a swipeable layout with a remove action.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.simple_list_item_with_remove, parent, false);
            return new ActionViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ActionViewHolder holder, int position) {
            holder.bind(mProductList.get(position));
        }

        @Override
        public int getItemCount() {
            return mProductList.size();
        }

        /**
         * The disabled colours are resolved once per holder and passed to the swipe layout on each
         * bind.
         */
        class ActionViewHolder extends RecyclerView.ViewHolder {
            private final TextView mProductTextView;
            private final ImageView mDiamondImageView;
            private SwipeLayout mSwipeLayout;

            private int disabledColor;
            private int disabledTextColor;

            ActionViewHolder(View itemView) {
                super(itemView);
                mProductTextView = (TextView) itemView.findViewById(R.id.tv_list_with_remove);
                mDiamondImageView = (ImageView) itemView.findViewById(R.id.iv_diamond);
                mSwipeLayout = (SwipeLayout) itemView.findViewById(R.id.sl_layout);
                disabledColor = ContextCompat.getColor(mSwipeLayout.getContext(), R.color.colorDisabled);
                disabledTextColor = ContextCompat.getColor(mSwipeLayout.getContext(), R.color.colorTextDisabled);
            }

            /**
             * Builds text such as "Name: 5.0 kg", leaving out the name or unit when either is
             * missing; the float amount always prints with a decimal part.
             */
            void bind(final ProductHelper productHelper) {
                final MobileJobProduct mobileJobProduct = productHelper.getmMobileJobProduct();
                String entryText = (mobileJobProduct.getProduct() != null ? mobileJobProduct.getProduct().toString() + ": " : "");
                entryText += productHelper.getmAmountToShow();
                if (mobileJobProduct.getProductUnit() != null)
                    entryText += " " + mobileJobProduct.getProductUnit();
                mProductTextView.setText(entryText);

                // Only action rows show the marker and open the details screen on tap, passing -1
                // when the record has no unit. Because holders are recycled, plain rows must clear
                // the click listener.
                if (productHelper.ismActionProduct()) {
                    mDiamondImageView.setVisibility(View.VISIBLE);
                    mSwipeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mobileJobProduct.getProduct() != null) {
                                ProductDetailsActivity_.intent(ProductActivity.this)
                                        .mMobileJobId(mMobileJobId)
                                        .mProductId(mobileJobProduct.getProduct().id())
                                        .mProductUnitId(mobileJobProduct.getProductUnit() != null ? mobileJobProduct.getProductUnit().id() : -1)
                                        .mReadOnly(mReadOnly)
                                        .start();
                            }
                        }
                    });
                } else {
                    mDiamondImageView.setVisibility(View.GONE);
                    mSwipeLayout.setOnClickListener(null);
                }
                // The third argument is true only for plain rows outside read-only mode, which
                // limits removal to entries added on this screen.
                mSwipeLayout.setEnabled(false, 0, !(productHelper.ismActionProduct() || mReadOnly), disabledColor, disabledTextColor);

                mSwipeLayout.setOnSwipeItemClickListener(new SwipeLayout.OnSwipeItemClickListener() {
                    @Override
                    public void onSwipeItemClick(boolean b, int i) {
                        // Removing marks the record DELETE and saves it instead of erasing it,
                        // then drops the row from the in-memory list.
                        mobileJobProduct.actionType(ExportActionType.DELETE);
                        mobileJobProduct.save();

                        removeJobProduct(productHelper);
                    }
                });
            }
        }
    }
}
