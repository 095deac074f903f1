/*
 * Subclass of InfoActivity that wires up its views, click handlers and one integer intent extra.
 * onCreate briefly makes this instance's notifier the current one so that init_ registers the
 * activity on it and reads the extras, then restores the previous notifier and sets the layout.
 * Each setContentView override fires onViewChanged, which looks up the views, attaches the four
 * button listeners and calls init. The nested IntentBuilder_ builds the Intent that starts this
 * activity, puts the job id under M_PLAN_MOBILE_JOB_ID_EXTRA, and picks a launch path from the
 * fragment or context it was built with.
 */
package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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

public final class InfoActivity_ extends InfoActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; only listeners registered while it is the current notifier are called
     * when this activity's content view changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the notifier is restored, but the setContentView overrides
        // notify onViewChangedNotifier_ directly, so this still triggers onViewChanged and then
        // init.
        setContentView(R.layout.activity_info);
    }

    @Override
    public<T extends View>
    T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong type at the call site fails with ClassCastException
        // where the result is assigned, not here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on the current notifier, which is onViewChangedNotifier_ only during the swap
        // in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content view change re-runs onViewChanged, so the views are looked up again,
        // listeners are attached again and init is called again.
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
    /**
     * injectExtras_ and IntentBuilder_.mPlanMobileJobId must both use this key for the job id to
     * arrive.
     */
    public static final String M_PLAN_MOBILE_JOB_ID_EXTRA = "mPlanMobileJobId";

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are reassigned from the current layout; any id missing from it yields null.
        tvInfo = hasViews.internalFindViewById(R.id.tv_info);
        llInfo = hasViews.internalFindViewById(R.id.ll_info);
        llHistoricalDoc = hasViews.internalFindViewById(R.id.ll_historical_doc);
        llProjectDoc = hasViews.internalFindViewById(R.id.ll_project_doc);
        llObjectDoc = hasViews.internalFindViewById(R.id.ll_object_doc);
        llMobileProjectDoc = hasViews.internalFindViewById(R.id.ll_mobile_project_doc);
        View view_btn_historical_doc = hasViews.internalFindViewById(R.id.btn_historical_doc);
        View view_btn_object_doc = hasViews.internalFindViewById(R.id.btn_object_doc);
        View view_btn_project_doc = hasViews.internalFindViewById(R.id.btn_project_doc);
        View view_btn_mobile_project_doc = hasViews.internalFindViewById(R.id.btn_mobile_project_doc);
        // The null checks let a layout without one of these buttons skip that listener instead of
        // throwing.
        if (view_btn_historical_doc!= null) {
            view_btn_historical_doc.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View p1) {
                    onHistoricalDocClicked();
                }
            }
            );
        }
        if (view_btn_object_doc!= null) {
            view_btn_object_doc.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View p1) {
                    onObjectDocClicked();
                }
            }
            );
        }
        if (view_btn_project_doc!= null) {
            view_btn_project_doc.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View p1) {
                    onProjectDocClicked();
                }
            }
            );
        }
        if (view_btn_mobile_project_doc!= null) {
            view_btn_mobile_project_doc.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View p1) {
                    onMobileProjectDocClicked();
                }
            }
            );
        }
        // init runs last, after every view field is assigned and every listener is attached.
        init();
    }

    private void injectExtras_() {
        // After setIntent, getIntent returns the replacement intent, which is why setIntent
        // re-runs this method.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_PLAN_MOBILE_JOB_ID_EXTRA)) {
                // An absent key leaves mPlanMobileJobId unchanged; a key stored with a null value
                // sets it to null.
                mPlanMobileJobId = ((Integer) extras_.getSerializable(M_PLAN_MOBILE_JOB_ID_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading the extra lets a new intent update mPlanMobileJobId; a new intent without the
        // key keeps the old value.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<InfoActivity_.IntentBuilder_> {

        /**
         * At most one of these two fields is set, depending on the constructor used;
         * startForResult checks the support fragment first.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, InfoActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), InfoActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), InfoActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Dispatch order is support fragment (lastOptions is not passed on this path), then
            // platform fragment, then an Activity context, which can receive the result. Any other
            // context gets a plain startActivity, and requestCode is dropped.
            if (fragmentSupport_!= null) {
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

        public InfoActivity_.IntentBuilder_ mPlanMobileJobId(Integer mPlanMobileJobId) {
            // The value is stored under the shared key and read back as Integer in injectExtras_.
            return super.extra(M_PLAN_MOBILE_JOB_ID_EXTRA, mPlanMobileJobId);
        }

    }

}
