/*
 * Builds the preparation screen on top of PreparationActivity. onCreate registers this instance
 * for view binding, copies the five extras into their fields, lets the base class create itself
 * and sets activity_preparation. The resulting notification makes onViewChanged bind the toolbar,
 * tabs and pager and call init. IntentBuilder_ writes the same five extras and starts the screen
 * from a context or a fragment.
 */
package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.dalratia.pestsoft.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * This subclass injects extras and binds views for PreparationActivity. Start the screen through
 * intent(...) so these hooks are used.
 */
public final class PreparationActivity_ extends PreparationActivity
    implements HasViews, OnViewChangedListener
{

    public final static String M_JOB_ID_EXTRA = "mJobId";
    public final static String M_SECTION_ID_EXTRA = "mSectionId";
    public final static String M_TENANT_ADDRESS_ID_EXTRA = "mTenantAddressId";
    public final static String M_ZONE_TYPE_EXTRA = "mZoneType";
    public final static String M_READ_ONLY_EXTRA = "mReadOnly";
    /**
     * Owned by this instance and fired by every setContentView override.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this notifier before init_ sends the listener registration to it; the earlier
        // notifier is put back once the base class has been created.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout comes after super.onCreate, so every extra is in place before init uses it to
        // build the tabs.
        setContentView(R.layout.activity_preparation);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a missing id yields null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Any of these calls rebinds the three views and runs init again, which sets a fresh adapter.
     */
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

    public static PreparationActivity_.IntentBuilder_ intent(Context context) {
        return new PreparationActivity_.IntentBuilder_(context);
    }

    public static PreparationActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PreparationActivity_.IntentBuilder_(fragment);
    }

    public static PreparationActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new PreparationActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All three views are assigned before init, which relies on each of them being present.
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.tb_toolbar));
        mTabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.tl_prep_tabs));
        mViewPager = ((ViewPager) hasViews.internalFindViewById(R.id.vp_prep_container));
        init();
    }

    /**
     * Only keys that are present overwrite their field. An absent mTenantAddressId or mZoneType
     * keeps -1, and an absent mJobId, mSectionId or mReadOnly keeps 0 or false.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_JOB_ID_EXTRA)) {
                mJobId = extras_.getInt(M_JOB_ID_EXTRA);
            }
            if (extras_.containsKey(M_SECTION_ID_EXTRA)) {
                mSectionId = extras_.getInt(M_SECTION_ID_EXTRA);
            }
            if (extras_.containsKey(M_TENANT_ADDRESS_ID_EXTRA)) {
                mTenantAddressId = extras_.getInt(M_TENANT_ADDRESS_ID_EXTRA);
            }
            if (extras_.containsKey(M_ZONE_TYPE_EXTRA)) {
                mZoneType = extras_.getInt(M_ZONE_TYPE_EXTRA);
            }
            if (extras_.containsKey(M_READ_ONLY_EXTRA)) {
                mReadOnly = extras_.getBoolean(M_READ_ONLY_EXTRA);
            }
        }
    }

    /**
     * A replacement intent is read by the same rule; keys it lacks keep their earlier values.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Carries the extras and, when built from a fragment, that fragment, so the result of
     * PreparationActivity, such as RESULT_CHANGED, goes back to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<PreparationActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PreparationActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment has to be attached at
            // this point.
            super(fragment.getActivity(), PreparationActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PreparationActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Order of preference: support fragment (without lastOptions), platform fragment,
         * activity, then a plain context.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if ((context instanceof Activity)) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-activity context starts the screen without a result, so
                        // RESULT_CHANGED is lost on this path.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public PreparationActivity_.IntentBuilder_ mJobId(int mJobId) {
            return super.extra("mJobId", mJobId);
        }

        /**
         * Picks the first tab shown: 0 systems, 1 filter, 2 actions, 3 last values.
         */
        public PreparationActivity_.IntentBuilder_ mSectionId(int mSectionId) {
            return super.extra("mSectionId", mSectionId);
        }

        /**
         * Passed on only to the open-actions tab, together with mZoneType and mReadOnly.
         */
        public PreparationActivity_.IntentBuilder_ mTenantAddressId(int mTenantAddressId) {
            return super.extra("mTenantAddressId", mTenantAddressId);
        }

        public PreparationActivity_.IntentBuilder_ mZoneType(int mZoneType) {
            return super.extra("mZoneType", mZoneType);
        }

        public PreparationActivity_.IntentBuilder_ mReadOnly(boolean mReadOnly) {
            return super.extra("mReadOnly", mReadOnly);
        }

    }

}
