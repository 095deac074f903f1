/*
 * Extends ProductActivity to bind its views, click and text handlers and intent extras, and to
 * build intents that start it. onCreate makes this class's notifier current, registers the
 * activity and copies the extras into fields before super.onCreate. It then restores the previous
 * notifier and sets the layout. Setting any content view fires onViewChanged, which looks up the
 * views, attaches listeners and finally calls init(). IntentBuilder_ writes extras under the same
 * keys that injectExtras_ reads, so both sides stay matched through M_MOBILE_JOB_ID_EXTRA and
 * M_READ_ONLY_EXTRA.
 */
package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ui.spinner.MaterialSpinner;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProductActivity_ 
    extends ProductActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by IntentBuilder_, which writes them, and injectExtras_, which reads them;
     * changing a value changes both sides at once.
     */
    public static final String M_MOBILE_JOB_ID_EXTRA = "mMobileJobId";
    public static final String M_READ_ONLY_EXTRA = "mReadOnly";
    /**
     * Per-instance notifier; it reaches this activity's onViewChanged only because init_ registers
     * the activity while this notifier is the current one.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps a static current notifier and returns the old one, which is put
        // back right after super.onCreate so the swap covers only this setup.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are copied into fields before super.onCreate, so the superclass can already read
        // mMobileJobId and mReadOnly there.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last triggers notifyViewChanged, which binds views and runs init();
        // before this point the view fields are still null.
        setContentView(R.layout.activity_product);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's target type decides T, so a wrong pairing of id and type
        // fails with ClassCastException where the result is used.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView overload notifies after the view tree exists, so view binding and
        // init() run again whenever the content is replaced.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(
        View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ProductActivity_.IntentBuilder_ intent(Context context) {
        return new ProductActivity_.IntentBuilder_(context);
    }

    public static ProductActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ProductActivity_.IntentBuilder_(fragment);
    }

    public static ProductActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new ProductActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id yields null here, and the matching listener below is then skipped.
        mProductSpinner = ((MaterialSpinner) hasViews.internalFindViewById(R.id.sp_product));
        mAmountLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_amount));
        mProductAmountUnitTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_product_amount_unit));
        mProductAmountUnitSpinner = ((Spinner) hasViews.internalFindViewById(R.id.sp_product_amount_unit));
        mProductAmountEditText = ((EditText) hasViews.internalFindViewById(R.id.et_product_amount));
        mTopLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_top));
        mDateLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.til_date));
        mDateEditText = ((EditText) hasViews.internalFindViewById(R.id.et_date_input));
        mAddButton = ((Button) hasViews.internalFindViewById(R.id.btn_add_product));
        mProductRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_product));
        // The amount buttons are kept only as locals; both route to onChangeProductAmount, which
        // receives the clicked button so it can tell add from remove.
        final View v_btn_add_amount = (View) hasViews.internalFindViewById(R.id.btn_add_amount);
        final View v_btn_remove_amount = (View) hasViews.internalFindViewById(R.id.btn_remove_amount);
        if (v_btn_add_amount!= null) {
            v_btn_add_amount.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProductActivity_.this.onChangeProductAmount(v_btn_add_amount);
                }
            });
        }
        if (v_btn_remove_amount!= null) {
            v_btn_remove_amount.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProductActivity_.this.onChangeProductAmount(v_btn_remove_amount);
                }
            });
        }
        if ((mDateEditText)!= null) {
            mDateEditText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProductActivity_.this.onDateClick();
                }
            });
        }
        if ((mAddButton)!= null) {
            mAddButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProductActivity_.this.onAddProduct();
                }
            });
        }
        // Same id as mProductAmountEditText; every text change, including text set from code,
        // calls onTextChangedProductAmount with the field.
        final TextView v_amount = (TextView) hasViews.internalFindViewById(R.id.et_product_amount);
        if (v_amount!= null) {
            v_amount.addTextChangedListener(new TextWatcher() {


                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    ProductActivity_.this.onTextChangedProductAmount(v_amount);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

            }
            );
        }
        // init() runs last so it sees all bound views and attached listeners.
        init();
    }

    private void injectExtras_() {
        // getExtras() is null when the intent carries no extras; then, and for any absent key, the
        // fields keep their existing values.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ProductActivity_.M_MOBILE_JOB_ID_EXTRA)) {
                mMobileJobId = extras_.getString(ProductActivity_.M_MOBILE_JOB_ID_EXTRA);
            }
            if (extras_.containsKey(ProductActivity_.M_READ_ONLY_EXTRA)) {
                mReadOnly = extras_.getBoolean(ProductActivity_.M_READ_ONLY_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads extras when the intent is replaced; views are not rebound and init() is not
        // called again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Fluent builder that fills the intent with extras and starts ProductActivity_.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ProductActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, ProductActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context, while the fragment itself is kept so
            // the result can be routed back to it.
            super(fragment.getActivity(), ProductActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ProductActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores under the key injectExtras_ reads, so mMobileJobId("7") makes mMobileJobId equal
         * "7" in the started activity.
         */
        public ProductActivity_.IntentBuilder_ mMobileJobId(String mobileJobId) {
            return super.extra(ProductActivity_.M_MOBILE_JOB_ID_EXTRA, mobileJobId);
        }

        public ProductActivity_.IntentBuilder_ mReadOnly(boolean readOnly) {
            return super.extra(ProductActivity_.M_READ_ONLY_EXTRA, readOnly);
        }

    }

}
