/*
 * The activity that is actually launched: it injects the three int extras, binds the annotated
 * views, wires their click handlers, calls init, and offers an intent builder for callers. In
 * onCreate a notifier is swapped in so that the listener registration in init_ attaches to this
 * instance, and extras are read before the superclass onCreate. setContentView then fires
 * onViewChanged, which does the binding. Activity results for ACTIVITY_REQUEST_CODE are forwarded
 * to onResult.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratia.pestsoft.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CaptureSelectionActivity_ extends CaptureSelectionActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys read by injectExtras_. The builder's setters write the same string literals, so
     * renaming one side without the other breaks injection.
     */
    public final static String M_PLAN_MOBILE_JOB_ID_EXTRA = "mPlanMobileJobId";
    public final static String M_PLAN_MOBILE_WORKER_ID_EXTRA = "mPlanMobileWorkerId";
    public final static String M_SYSTEM_COUNT_EXTRA = "mSystemCount";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in only around init_ and super.onCreate, so
        // registerOnViewChangedListener lands on this instance's notifier. The previous notifier
        // is then restored so other instances are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the swap triggers notifyViewChanged, so fields are bound and
        // init runs inside onCreate, before onResume.
        setContentView(R.layout.activity_capture_selection);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type the caller expects must match the view in the layout, or a
        // ClassCastException occurs at the assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Every setContentView overload notifies listeners, so replacing the content rebinds the
     * fields, rewires the clicks and reruns init.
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

    public static CaptureSelectionActivity_.IntentBuilder_ intent(Context context) {
        return new CaptureSelectionActivity_.IntentBuilder_(context);
    }

    public static CaptureSelectionActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new CaptureSelectionActivity_.IntentBuilder_(fragment);
    }

    public static CaptureSelectionActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new CaptureSelectionActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views absent from the layout come back null and get no listener below. init is called
        // last so it sees the bound fields.
        ivObjectAction = ((ImageView) hasViews.internalFindViewById(R.id.iv_object_action));
        ivStructure = ((ImageView) hasViews.internalFindViewById(R.id.iv_structure));
        ivSystem = ((ImageView) hasViews.internalFindViewById(R.id.iv_system));
        mCaptureTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_overview_record));
        mPrepareTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_overview_preparation));
        objectActionLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_object));
        structureLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_structure));
        systemLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_system));
        tvObjectActionTitle = ((TextView) hasViews.internalFindViewById(R.id.tv_object_action_title));
        tvStructureTitel = ((TextView) hasViews.internalFindViewById(R.id.tv_structure_title));
        tvSystemTitel = ((TextView) hasViews.internalFindViewById(R.id.tv_system_title));
        // These two views are needed only for click wiring, so they are held in locals instead of
        // fields.
        View view_tv_overview_laufreihe = hasViews.internalFindViewById(R.id.ll_laufreihe);
        View view_tv_overview_finish = hasViews.internalFindViewById(R.id.tv_overview_finish);
        if (objectActionLayout!= null) {
            objectActionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CaptureSelectionActivity_.this.onObjectAction();
                }
            });
        }
        if (systemLayout!= null) {
            systemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CaptureSelectionActivity_.this.onSystemAction();
                }
            });
        }
        if (structureLayout!= null) {
            structureLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CaptureSelectionActivity_.this.onStructureAction();
                }
            });
        }
        if (view_tv_overview_laufreihe!= null) {
            view_tv_overview_laufreihe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CaptureSelectionActivity_.this.onLaufreiheClick();
                }
            });
        }
        if (mPrepareTextView!= null) {
            mPrepareTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CaptureSelectionActivity_.this.onPrepClick();
                }
            });
        }
        if (view_tv_overview_finish!= null) {
            view_tv_overview_finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CaptureSelectionActivity_.this.onFinishClick();
                }
            });
        }
        init();
    }

    private void injectExtras_() {
        // A field is copied only when its key is present. Missing keys, or a null bundle, leave
        // the fields at their default of 0.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_PLAN_MOBILE_JOB_ID_EXTRA)) {
                mPlanMobileJobId = extras_.getInt(M_PLAN_MOBILE_JOB_ID_EXTRA);
            }
            if (extras_.containsKey(M_PLAN_MOBILE_WORKER_ID_EXTRA)) {
                mPlanMobileWorkerId = extras_.getInt(M_PLAN_MOBILE_WORKER_ID_EXTRA);
            }
            if (extras_.containsKey(M_SYSTEM_COUNT_EXTRA)) {
                mSystemCount = extras_.getInt(M_SYSTEM_COUNT_EXTRA);
            }
        }
    }

    /**
     * Re-reading extras on setIntent lets a new intent replace the ids; the job itself is reloaded
     * only at the next onResume.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is forwarded to onResult; other codes go no further than the
        // superclass.
        switch (requestCode) {
            case CaptureSelectionActivity.ACTIVITY_REQUEST_CODE:
                onResult(resultCode, data);
                break;
        }
    }

    /**
     * Builds the launch intent with typed extra setters and starts it from a context, framework
     * fragment or support fragment, so the result returns to whichever of them started it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<CaptureSelectionActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CaptureSelectionActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CaptureSelectionActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CaptureSelectionActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment takes precedence over a framework fragment, and both over an
            // Activity context. Any other context can only start the screen without a result,
            // since startActivity takes no request code.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if ((context instanceof Activity)) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores its value under the key that injectExtras_ reads back.
         */
        public CaptureSelectionActivity_.IntentBuilder_ mPlanMobileJobId(int mPlanMobileJobId) {
            return super.extra("mPlanMobileJobId", mPlanMobileJobId);
        }

        public CaptureSelectionActivity_.IntentBuilder_ mPlanMobileWorkerId(int mPlanMobileWorkerId) {
            return super.extra("mPlanMobileWorkerId", mPlanMobileWorkerId);
        }

        public CaptureSelectionActivity_.IntentBuilder_ mSystemCount(int mSystemCount) {
            return super.extra("mSystemCount", mSystemCount);
        }

    }

}
