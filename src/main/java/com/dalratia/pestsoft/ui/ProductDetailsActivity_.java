/*
 * Extends ProductDetailsActivity to read its four intent extras, bind its view fields and provide
 * intents that start it. onCreate makes this class's notifier current, registers the activity and
 * injects the extras before super.onCreate. It then restores the earlier notifier and sets the
 * layout, which fires onViewChanged. onViewChanged binds the room selector, action list, options
 * panel and empty-state text and then calls init(), so init() sees both the extras and the views.
 * IntentBuilder_ writes extras under the same keys that injectExtras_ reads.
 */
package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratia.pestsoft.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProductDetailsActivity_ 
    extends ProductDetailsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys equal the superclass field names; the builder below writes them and injectExtras_ reads
     * them.
     */
    public static final String M_MOBILE_JOB_ID_EXTRA = "mMobileJobId";
    public static final String M_PRODUCT_ID_EXTRA = "mProductId";
    public static final String M_PRODUCT_UNIT_ID_EXTRA = "mProductUnitId";
    public static final String M_READ_ONLY_EXTRA = "mReadOnly";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap is undone right after super.onCreate, so this notifier is current only for the
        // activity's own setup.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras land in mMobileJobId, mProductId, mProductUnitId and mReadOnly before the
        // superclass onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged and so init(); the view fields are null before
        // this.
        setContentView(R.layout.activity_product_details);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every overload notifies after the content changes, so replacing the content rebinds the
        // fields and calls init() again.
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

    public static ProductDetailsActivity_.IntentBuilder_ intent(Context context) {
        return new ProductDetailsActivity_.IntentBuilder_(context);
    }

    public static ProductDetailsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ProductDetailsActivity_.IntentBuilder_(fragment);
    }

    public static ProductDetailsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new ProductDetailsActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds the four fields from the current layout before init() uses them.
        mRoomSelectionLayout = ((RoomSelectionLayout) hasViews.internalFindViewById(R.id.rsl_room_select));
        mActionList = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_action_list));
        mOptionsLinearLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_options));
        mNoEntriesTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_no_entries));
        init();
    }

    private void injectExtras_() {
        // With no extras, or with a key missing, the field keeps its value; a missing mProductId
        // stays 0 and a missing mReadOnly stays false.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ProductDetailsActivity_.M_MOBILE_JOB_ID_EXTRA)) {
                mMobileJobId = extras_.getString(ProductDetailsActivity_.M_MOBILE_JOB_ID_EXTRA);
            }
            if (extras_.containsKey(ProductDetailsActivity_.M_PRODUCT_ID_EXTRA)) {
                mProductId = extras_.getInt(ProductDetailsActivity_.M_PRODUCT_ID_EXTRA);
            }
            if (extras_.containsKey(ProductDetailsActivity_.M_PRODUCT_UNIT_ID_EXTRA)) {
                mProductUnitId = extras_.getInt(ProductDetailsActivity_.M_PRODUCT_UNIT_ID_EXTRA);
            }
            if (extras_.containsKey(ProductDetailsActivity_.M_READ_ONLY_EXTRA)) {
                mReadOnly = extras_.getBoolean(ProductDetailsActivity_.M_READ_ONLY_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replaced intent refreshes only the extra fields; the product, job and adapter built in
        // init() are not rebuilt.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ProductDetailsActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, ProductDetailsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ProductDetailsActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ProductDetailsActivity_.class);
            fragmentSupport = fragment;
        }

        /**
         * Launch order: support fragment without options, platform fragment, activity, else
         * startActivity with no request code, in which case no result comes back.
         */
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

        public ProductDetailsActivity_.IntentBuilder_ mMobileJobId(String mobileJobId) {
            return super.extra(ProductDetailsActivity_.M_MOBILE_JOB_ID_EXTRA, mobileJobId);
        }

        /**
         * Int extras; mProductId(12), for example, is read back by getInt into mProductId in the
         * started activity.
         */
        public ProductDetailsActivity_.IntentBuilder_ mProductId(int productId) {
            return super.extra(ProductDetailsActivity_.M_PRODUCT_ID_EXTRA, productId);
        }

        public ProductDetailsActivity_.IntentBuilder_ mProductUnitId(int productUnitId) {
            return super.extra(ProductDetailsActivity_.M_PRODUCT_UNIT_ID_EXTRA, productUnitId);
        }

        public ProductDetailsActivity_.IntentBuilder_ mReadOnly(boolean readOnly) {
            return super.extra(ProductDetailsActivity_.M_READ_ONLY_EXTRA, readOnly);
        }

    }

}
