/*
 * Subclass of EditOrderDateActivity that supplies the wiring its base class depends on. It reads
 * two integer ids from the launching intent's extras into inherited fields. Once the layout is
 * set, it looks up each view into the inherited fields, attaches click listeners that forward to
 * the base handlers, and then calls the base init(). onCreate installs this activity's notifier
 * and injects extras before super.onCreate runs, then restores the previous notifier and sets the
 * layout, whose setContentView override triggers onViewChanged. The nested builder creates the
 * launching intent with the same extra keys and starts it from an activity, a fragment or a
 * support fragment.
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
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.dalratia.pestsoft.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditOrderDateActivity_ extends EditOrderDateActivity implements HasViews, OnViewChangedListener {

    /**
     * Keys shared by injectExtras_ and the builder setters; a caller that puts extras under other
     * keys leaves the fields at their previous values.
     */
    public final static String M_MOBILE_JOB_ID_EXTRA = "mMobileJobId";
    public final static String M_PLAN_MOBILE_WORKER_ID_EXTRA = "mPlanMobileWorkerId";
    /**
     * Per-instance notifier; each setContentView overload uses it to run onViewChanged on this
     * activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this notifier before init_ makes the registration in init_ land on it; the
        // previous notifier is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so the ids are already set when the base
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here goes through the overridden setContentView, which looks up the
        // views and calls init().
        setContentView(R.layout.activity_edit_order_date);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller chooses T, so a wrong type shows up as a ClassCastException
        // where the result is assigned, not here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change repeats the view lookup, listener setup and init().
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
        // An id missing from the current layout gives null, and the field is overwritten with
        // null.
        mJobHeaderLayout = ((PlanMobileJobHeaderLayout) hasViews.internalFindViewById(R.id.phl_header_layout));
        mNoteTextInputLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.til_note));
        mScrollView = ((ScrollView) hasViews.internalFindViewById(R.id.sv_date));
        mDateTextInputLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.date_input_layout_date));
        mDateEditText = ((EditText) hasViews.internalFindViewById(R.id.et_date_input));
        mTimeEditText = ((EditText) hasViews.internalFindViewById(R.id.et_time_input));
        mFixedRadioButton = ((RadioButton) hasViews.internalFindViewById(R.id.rb_date_fixed));
        mMonthRadioButton = ((RadioButton) hasViews.internalFindViewById(R.id.rb_date_month));
        mWeekRadioButton = ((RadioButton) hasViews.internalFindViewById(R.id.rb_date_week));
        mDateRadioGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.rg_date));
        View view_btn_date_ok = hasViews.internalFindViewById(R.id.btn_date_ok);
        View view_btn_date_cancel = hasViews.internalFindViewById(R.id.btn_date_cancel);
        // A missing button is skipped instead of failing, so a layout without it gets no handler.
        if (view_btn_date_ok != null) {
            view_btn_date_ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    EditOrderDateActivity_.this.onOkClick();
                }
            });
        }
        if (view_btn_date_cancel != null) {
            view_btn_date_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    EditOrderDateActivity_.this.onCancelClick();
                }
            });
        }
        if (mDateEditText != null) {
            mDateEditText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    EditOrderDateActivity_.this.onDateClick();
                }
            });
        }
        if (mTimeEditText != null) {
            mTimeEditText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    EditOrderDateActivity_.this.onTimeClick();
                }
            });
        }
        // init() runs last, so every view field and listener is in place before it uses them.
        init();
    }

    private void injectExtras_() {
        // getExtras() returns null when the intent has no extras; both ids then keep their current
        // values.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // The containsKey check keeps an absent key from overwriting the field; an int field
            // that was never set stays 0.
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
        // Re-reading the extras means a replaced intent also refreshes the two ids.
        injectExtras_();
    }

    @Override
    void onHttpSuccess() {
        // The base handler is handed to UiThreadExecutor with an empty id and zero delay, so
        // callers on a network thread can still touch views.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EditOrderDateActivity_.super.onHttpSuccess();
            }
        }, 0);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<EditOrderDateActivity_.IntentBuilder_> {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EditOrderDateActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // Uses the fragment's host activity as the context; a detached fragment would pass
            // null here.
            super(fragment.getActivity(), EditOrderDateActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), EditOrderDateActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence is support fragment, then framework fragment, then an Activity context,
            // so the result goes to the component that built the intent.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so the intent
                        // is started plainly and requestCode goes unused.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public EditOrderDateActivity_.IntentBuilder_ mMobileJobId(int mobileJobId) {
            // Stored under the same key that injectExtras_ reads, so the launched screen receives
            // it as mMobileJobId.
            return super.extra(M_MOBILE_JOB_ID_EXTRA, mobileJobId);
        }

        public EditOrderDateActivity_.IntentBuilder_ mPlanMobileWorkerId(int planMobileWorkerId) {
            return super.extra(M_PLAN_MOBILE_WORKER_ID_EXTRA, planMobileWorkerId);
        }

    }

}
