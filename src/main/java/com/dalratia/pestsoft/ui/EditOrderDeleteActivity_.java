/*
 * Subclass of EditOrderDeleteActivity that provides the view, extra and click wiring its base
 * class expects. onCreate registers this activity with its own notifier and loads the two integer
 * ids from the intent before super.onCreate, then restores the previous notifier and sets the
 * layout. Setting the layout triggers onViewChanged, which fills the view fields, attaches the OK
 * and cancel listeners and calls init(). onHttpSuccess is passed to the UI thread, because the
 * base class calls it from a network callback. The nested builder puts the ids into an intent
 * under the same keys and starts the screen from an activity, a fragment or a support fragment.
 */
package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.dalratia.pestsoft.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditOrderDeleteActivity_ extends EditOrderDeleteActivity implements HasViews, OnViewChangedListener {

    /**
     * Must match the keys injectExtras_ reads; the builder setters use them too.
     */
    public final static String M_MOBILE_JOB_ID_EXTRA = "mMobileJobId";
    public final static String M_PLAN_MOBILE_WORKER_ID_EXTRA = "mPlanMobileWorkerId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration in init_ goes to whatever notifier is current, so this one is installed
        // first and the old one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the overridden setContentView, which starts the view lookup and init().
        setContentView(R.layout.activity_edit_order_delete);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a mismatched view type fails where the result is assigned.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so replacing the content repeats the lookups and calls init()
        // again.
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Returns null for an id absent from the layout; the field then holds null, and init()
        // would fail on the header or note view.
        mJobHeaderLayout = ((PlanMobileJobHeaderLayout) hasViews.internalFindViewById(R.id.phl_header_layout));
        mDeleteNoteTextInputLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.til_delete_note));
        mScrollView = ((ScrollView) hasViews.internalFindViewById(R.id.sv_delete));
        View view_btn_note_ok = hasViews.internalFindViewById(R.id.btn_delete_ok);
        View view_btn_note_cancel = hasViews.internalFindViewById(R.id.btn_delete_cancel);
        // The cancel listener is attached the same way; a missing button simply gets no listener.
        if (view_btn_note_ok != null) {
            view_btn_note_ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    EditOrderDeleteActivity_.this.onOkClick();
                }
            });
        }
        if (view_btn_note_cancel != null) {
            view_btn_note_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    EditOrderDeleteActivity_.this.onCancelClick();
                }
            });
        }
        // Called after all fields and listeners are set, because init() reads the header and note
        // views.
        init();
    }

    private void injectExtras_() {
        // A launch without extras gives null here, and both ids stay at their defaults.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // An absent key leaves the field unchanged instead of resetting it to 0.
            if (extras_.containsKey(M_MOBILE_JOB_ID_EXTRA)) {
                mMobileJobId = extras_.getInt(M_MOBILE_JOB_ID_EXTRA);
            }
            if (extras_.containsKey(M_PLAN_MOBILE_WORKER_ID_EXTRA)) {
                mPlanMobileWorkerId = extras_.getInt(M_PLAN_MOBILE_WORKER_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Keeps the ids in step with the current intent when it is replaced.
        injectExtras_();
    }

    @Override
    void onHttpSuccess() {
        // Lets the network callback thread call this method; the base version, which touches views
        // and shows a dialog, then runs on the UI thread with no delay.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EditOrderDeleteActivity_.super.onHttpSuccess();
            }
        }, 0);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<EditOrderDeleteActivity_.IntentBuilder_> {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EditOrderDeleteActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The host activity serves as the context, so the fragment must be attached.
            super(fragment.getActivity(), EditOrderDeleteActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), EditOrderDeleteActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is checked first, then the framework fragment, then an Activity
            // context; a plain context starts the screen without a result.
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

        public EditOrderDeleteActivity_.IntentBuilder_ mMobileJobId(int mobileJobId) {
            return super.extra(M_MOBILE_JOB_ID_EXTRA, mobileJobId);
        }

        public EditOrderDeleteActivity_.IntentBuilder_ mPlanMobileWorkerId(int planMobileWorkerId) {
            return super.extra(M_PLAN_MOBILE_WORKER_ID_EXTRA, planMobileWorkerId);
        }

    }

}
