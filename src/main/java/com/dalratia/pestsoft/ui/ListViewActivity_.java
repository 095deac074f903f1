/*
 * Subclass of ListViewActivity that fills in its intent extras and view fields and starts the
 * list's setup at the right moment. onCreate installs this instance's OnViewChangedNotifier,
 * registers this class as its listener and copies the extras into the fields. Only then does it
 * call super.onCreate and restore the previous notifier. setContentView then notifies the
 * listener, and onViewChanged binds the RecyclerView and the title TextView and calls init.
 * Callers build the starting Intent through IntentBuilder_, whose extra keys match the constant
 * names read back here.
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
import android.widget.TextView;

import com.dalratia.pestsoft.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ListViewActivity_ extends ListViewActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys equal the field names; injectExtras_ and the IntentBuilder_ setters must use the
     * same constants.
     */
    public static final String M_TENANT_ADDRESS_ID_EXTRA = "mTenantAddressId";
    public static final String M_ZONE_TYPE_EXTRA = "mZoneType";
    public static final String M_PLAN_MOBILE_JOB_ID_EXTRA = "mPlanMobileJobId";
    public static final String M_TITLE_EXTRA = "mTitle";
    public static final String M_MODE_EXTRA = "mMode";
    public static final String M_TRAP_KIND_ID_EXTRA = "mTrapKindId";
    public static final String M_TRAP_TYPE_ID_EXTRA = "mTrapTypeId";
    /**
     * Per-instance notifier. Every setContentView overload calls it, and that is what triggers
     * onViewChanged and init.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this instance's one so that
        // registerOnViewChangedListener in init_ registers on it. The previous notifier is
        // restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate and before the layout is set, so init sees the
        // intent values and not the field defaults.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires onViewChanged, so init runs during onCreate, after the
        // views exist.
        setContentView(R.layout.activity_list_view);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Used by onViewChanged through the HasViews interface; the cast is unchecked and fits
        // whatever type the caller assigns the result to.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ListViewActivity_ .IntentBuilder_ intent(Context context) {
        return new ListViewActivity_ .IntentBuilder_(context);
    }

    public static ListViewActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new ListViewActivity_ .IntentBuilder_(fragment);
    }

    public static ListViewActivity_ .IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ListViewActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The view ids must exist in activity_list_view; init relies on both fields being
        // non-null.
        mRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_listview));
        mTitleTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_title));
        init();
    }

    private void injectExtras_() {
        // A field is only overwritten when its key is present. Otherwise it keeps its default,
        // such as -1 for the tenant and zone filters or 0 for the mode.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_TENANT_ADDRESS_ID_EXTRA)) {
                mTenantAddressId = (extras_.getInt(M_TENANT_ADDRESS_ID_EXTRA));
            }
            if (extras_.containsKey(M_ZONE_TYPE_EXTRA)) {
                mZoneType = (extras_.getInt(M_ZONE_TYPE_EXTRA));
            }
            if (extras_.containsKey(M_PLAN_MOBILE_JOB_ID_EXTRA)) {
                mPlanMobileJobId = (extras_.getInt(M_PLAN_MOBILE_JOB_ID_EXTRA));
            }
            if (extras_.containsKey(M_TITLE_EXTRA)) {
                mTitle = (extras_.getString(M_TITLE_EXTRA));
            }
            if (extras_.containsKey(M_MODE_EXTRA)) {
                mMode = (extras_.getInt(M_MODE_EXTRA));
            }
            if (extras_.containsKey(M_TRAP_KIND_ID_EXTRA)) {
                mTrapKindId = (extras_.getInt(M_TRAP_KIND_ID_EXTRA));
            }
            if (extras_.containsKey(M_TRAP_TYPE_ID_EXTRA)) {
                mTrapTypeId = (extras_.getInt(M_TRAP_TYPE_ID_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent refreshes the extras, but init is not run again, so the list already built
        // is left as it was.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ListViewActivity_ .IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        /**
         * The extras are set through the setters below; start or startForResult sends the intent.
         */
        public IntentBuilder_(Context context) {
            super(context, ListViewActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ListViewActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ListViewActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Starts from the most specific caller first: support fragment, then framework fragment,
         * then Activity. A plain Context cannot receive a result, so there the request code is
         * ignored and startActivity is used.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // The support fragment overload here does not receive lastOptions.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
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
         * Each setter stores one extra under its matching key and returns the builder, so calls
         * can be chained.
         */
        public ListViewActivity_ .IntentBuilder_ mTenantAddressId(int mTenantAddressId) {
            return super.extra(M_TENANT_ADDRESS_ID_EXTRA, mTenantAddressId);
        }

        public ListViewActivity_ .IntentBuilder_ mZoneType(int mZoneType) {
            return super.extra(M_ZONE_TYPE_EXTRA, mZoneType);
        }

        public ListViewActivity_ .IntentBuilder_ mPlanMobileJobId(int mPlanMobileJobId) {
            return super.extra(M_PLAN_MOBILE_JOB_ID_EXTRA, mPlanMobileJobId);
        }

        public ListViewActivity_ .IntentBuilder_ mTitle(String mTitle) {
            return super.extra(M_TITLE_EXTRA, mTitle);
        }

        /**
         * The mode must match one of the CompletionOverviewActivity mode constants, or the
         * activity closes itself in init.
         */
        public ListViewActivity_ .IntentBuilder_ mMode(int mMode) {
            return super.extra(M_MODE_EXTRA, mMode);
        }

        public ListViewActivity_ .IntentBuilder_ mTrapKindId(int mTrapKindId) {
            return super.extra(M_TRAP_KIND_ID_EXTRA, mTrapKindId);
        }

        public ListViewActivity_ .IntentBuilder_ mTrapTypeId(int mTrapTypeId) {
            return super.extra(M_TRAP_TYPE_ID_EXTRA, mTrapTypeId);
        }

    }

}
