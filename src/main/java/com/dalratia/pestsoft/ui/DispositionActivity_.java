/*
 * Subclass of DispositionActivity that reads an integer job id from its launching intent, binds
 * the week view and recycler view once a layout is set, and then calls init(). During onCreate it
 * installs its own OnViewChangedNotifier so the listener registered in init_ attaches to this
 * activity, and restores the previous notifier afterwards. Setting the layout fires
 * notifyViewChanged, which calls onViewChanged. The nested builder starts the activity from a
 * context, a platform fragment or a support fragment, with the job id passed as an extra.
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

import com.alamkanak.weekview.WeekView;
import com.dalratia.pestsoft.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DispositionActivity_ extends DispositionActivity
    implements HasViews, OnViewChangedListener
{

    public final static String M_PLAN_MOBILE_JOB_ID_EXTRA = "mPlanMobileJobId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so mPlanMobileJobId is already injected when the
        // parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the previous notifier is restored; the overridden
        // setContentView then triggers onViewChanged and so init().
        setContentView(R.layout.activity_disposition);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of the wrong type fails with ClassCastException where
        // the caller assigns it.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies only after the layout is attached, so the lookups
        // in onViewChanged find the new views.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    /**
     * This Callback is used to inject the Views into their fields.
     * It's called in the same method in which you generally call {@code setContentView(layoutResId);}
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mWeekView = ((WeekView) hasViews.internalFindViewById(R.id.weekView));
        mRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        // init() runs after both fields are assigned; if the layout lacks either id, that field is
        // null at this point.
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras or no matching key, mPlanMobileJobId keeps its previous value rather than
        // being reset.
        if (extras_!= null) {
            if (extras_.containsKey(M_PLAN_MOBILE_JOB_ID_EXTRA)) {
                this.mPlanMobileJobId = extras_.getInt(M_PLAN_MOBILE_JOB_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading extras makes a replacement intent update mPlanMobileJobId as well as being
        // stored.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, DispositionActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            // The fragment must be attached, since getActivity() becomes the builder's context.
            super(fragment.getActivity(), DispositionActivity_.class);
            fragmentSupport = fragment;
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), DispositionActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is support fragment, then platform fragment, then activity context; a
            // non-activity context falls back to startActivity, where requestCode is dropped and
            // no result comes back.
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

        public IntentBuilder_ mPlanMobileJobId(int mPlanMobileJobId) {
            // Uses the same key that injectExtras_ reads, so the id set here reaches
            // mPlanMobileJobId.
            return super.extra(M_PLAN_MOBILE_JOB_ID_EXTRA, mPlanMobileJobId);
        }

    }

}
