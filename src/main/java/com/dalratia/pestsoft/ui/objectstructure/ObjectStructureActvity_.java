/*
 * Subclasses ObjectStructureActvity to read its intent extras, look up its views and start it
 * through a fluent builder. onCreate injects the extras before the parent's onCreate runs, then
 * sets the layout. Every setContentView overload fires the view-changed notifier, which calls
 * onViewChanged. onViewChanged fills the view fields, hooks up the availability spinner and
 * finally calls init(). The IntentBuilder_ puts the same extra keys that injectExtras_ later reads
 * back.
 */
package com.dalratia.pestsoft.ui.objectstructure;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ui.TimetrackingInfoBar;
import com.dalratia.pestsoft.ui.filter.AvailabilityFilterAdapter;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ObjectStructureActvity_
    extends ObjectStructureActvity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is installed while init_ runs, so the listener registration
        // inside it goes here. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so mMobileJobId and mPlanMobileWorkerId are already set when
        // the parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the notifier swap is undone. The overridden setContentView then
        // triggers onViewChanged through this instance's own notifier.
        setContentView(R.layout.activity_object_structure_actvity);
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

    public static ObjectStructureActvity_.IntentBuilder_ intent(Context context) {
        return new ObjectStructureActvity_.IntentBuilder_(context);
    }

    public static ObjectStructureActvity_.IntentBuilder_ intent(Fragment fragment) {
        return new ObjectStructureActvity_.IntentBuilder_(fragment);
    }

    public static ObjectStructureActvity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ObjectStructureActvity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup can return null if the layout lacks that id. Only the spinner is
        // null-checked before use.
        buildingRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_building));
        mAvailabilitySpinner = ((Spinner) hasViews.internalFindViewById(R.id.sp_availability));
        mOptionsLinearLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_options));
        mTimetrackingInfoBar = ((TimetrackingInfoBar) hasViews.internalFindViewById(R.id.timetrackingInfoObjectStructure));
        if (mAvailabilitySpinner!= null) {
            mAvailabilitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Clearing the selection reports the filter as inactive with no value.
                    ObjectStructureActvity_.this.onAvailabilityFilterChanged(false, null);
                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The selected adapter item is cast to AvailabilityFilterAdapter.Pair, so the
                    // spinner's adapter must return that type.
                    ObjectStructureActvity_.this.onAvailabilityFilterChanged(true, (AvailabilityFilterAdapter.Pair) parent.getAdapter().getItem(position));
                }

            });
        }
        // init() runs only after every view field is assigned, which is why it is called last.
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Each field is overwritten only when its key is present. Missing extras leave the field's
        // current value as it is.
        if (extras_!= null) {
            if (extras_ .containsKey("mMobileJobId")) {
                mMobileJobId = extras_.getString("mMobileJobId");
            }
            if (extras_ .containsKey("mPlanMobileWorkerId")) {
                mPlanMobileWorkerId = extras_.getInt("mPlanMobileWorkerId");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent re-reads the extras, so the fields follow the newest intent.
        injectExtras_();
    }

    /**
     * Builds the intent for this activity. It remembers which kind of fragment, if any, started
     * it, so results go back to that caller.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ObjectStructureActvity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, ObjectStructureActvity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ObjectStructureActvity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ObjectStructureActvity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment takes priority, then a platform fragment, then the context if it
            // is an Activity. The support-fragment call is the only one that does not pass
            // lastOptions.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A plain Context cannot receive a result, so the request code is dropped
                        // and the activity is started normally.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the value under the same key that injectExtras_ reads.
         */
        public ObjectStructureActvity_.IntentBuilder_ mMobileJobId(String mMobileJobId) {
            return super.extra("mMobileJobId", mMobileJobId);
        }

        public ObjectStructureActvity_.IntentBuilder_ mPlanMobileWorkerId(int mPlanMobileWorkerId) {
            return super.extra("mPlanMobileWorkerId", mPlanMobileWorkerId);
        }

    }

    /**
     * These constants equal the key strings used in injectExtras_ and the builder methods.
     */
    public static final String M_MOBILE_JOB_ID_EXTRA = "mMobileJobId";
    public static final String M_PLAN_MOBILE_WORKER_ID_EXTRA = "mPlanMobileWorkerId";

}
