/*
 * Concrete activity that the intent builder launches: it extends EditOrderForwardActivity, reads
 * the two int extras from the intent, binds the declared views once the layout is set, attaches
 * the click and switch listeners, and then calls init. onCreate registers this object with its own
 * notifier around the parent's onCreate and sets the layout afterwards, so view binding happens
 * only after the extras and the HTTP client are in place. onHttpSuccess is posted to the main
 * thread, and IntentBuilder_ lets callers start the screen from a context or from either fragment
 * type with both ids attached.
 */
package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ui.spinner.MaterialSpinner;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditOrderForwardActivity_
        extends EditOrderForwardActivity
        implements HasViews, OnViewChangedListener {

    /**
     * The extra keys equal the field names; the builder setters and injectExtras_ both read these
     * constants, so keys stay consistent on both sides.
     */
    public final static String M_PLAN_MOBILE_JOB_ID_EXTRA = "mPlanMobileJobId";
    public final static String M_PLAN_MOBILE_WORKER_ID_EXTRA = "mPlanMobileWorkerId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is swapped in while init_ and the parent's onCreate run, so the listener
        // registered there lands on it; the previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the parent's onCreate makes the overridden setContentView fire
        // onViewChanged, which binds views and calls init.
        setContentView(R.layout.activity_edit_order_forward);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; the caller's declared type must match the view's real class or a
        // ClassCastException follows at the assignment.
        return (T) findViewById(id);
    }

    /**
     * Registers this activity as the view-change listener before the extras are injected.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies, so any later call rebinds the views and runs init
        // again.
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

    public static EditOrderForwardActivity_.IntentBuilder_ intent(Context context) {
        return new EditOrderForwardActivity_.IntentBuilder_(context);
    }

    public static EditOrderForwardActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new EditOrderForwardActivity_.IntentBuilder_(fragment);
    }

    public static EditOrderForwardActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new EditOrderForwardActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup may return null when the layout lacks the id, and listeners below are
        // attached only to views that were found.
        mJobHeaderLayout = (PlanMobileJobHeaderLayout) hasViews.internalFindViewById(R.id.phl_header_layout);
        mForwardNoteTextInputLayout = (TextInputLayout) hasViews.internalFindViewById(R.id.til_forward_note);
        mScrollView = (ScrollView) hasViews.internalFindViewById(R.id.sv_forward);
        mDateTextInputLayout = (TextInputLayout) hasViews.internalFindViewById(R.id.forward_input_layout_date);
        mDateEditText = (EditText) hasViews.internalFindViewById(R.id.et_forward_input);
        mTimeEditText = (EditText) hasViews.internalFindViewById(R.id.et_time_input);
        mFixedRadioButton = (RadioButton) hasViews.internalFindViewById(R.id.rb_forward_fixed);
        mMonthRadioButton = (RadioButton) hasViews.internalFindViewById(R.id.rb_forward_month);
        mWeekRadioButton = (RadioButton) hasViews.internalFindViewById(R.id.rb_forward_week);
        mDateRadioGroup = (RadioGroup) hasViews.internalFindViewById(R.id.rg_forward);
        mDateSwitch = (Switch) hasViews.internalFindViewById(R.id.sw_forward_date);
        mDateView = (LinearLayout) hasViews.internalFindViewById(R.id.ll_forward_date);
        mEmployeeSpinner = (MaterialSpinner) hasViews.internalFindViewById(R.id.sp_forward_employee);
        View view_ok = hasViews.internalFindViewById(R.id.btn_forward_ok);
        View view_cancel = hasViews.internalFindViewById(R.id.btn_forward_cancel);
        if (view_ok != null) {
            view_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditOrderForwardActivity_.this.onOkClick();
                }
            });
        }
        if (view_cancel != null) {
            view_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditOrderForwardActivity_.this.onCancelClick();
                }
            });
        }
        if (mDateEditText != null) {
            mDateEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditOrderForwardActivity_.this.onDateClick();
                }
            });
        }
        if (mTimeEditText != null) {
            mTimeEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditOrderForwardActivity_.this.onTimeClick();
                }
            });
        }
        if (mDateSwitch != null) {
            // The checked flag is not passed on; onSwitchChanged reads the switch state itself.
            mDateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    EditOrderForwardActivity_.this.onSwitchChanged();
                }
            });
        }
        // init runs last, after every field and listener is in place.
        init();
    }

    private void injectExtras_() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        // A missing key leaves its field unchanged, which is 0 on first creation.
        if (extras_ != null) {
            if (extras_.containsKey(M_PLAN_MOBILE_JOB_ID_EXTRA)) {
                mPlanMobileJobId = extras_.getInt(M_PLAN_MOBILE_JOB_ID_EXTRA);
            }
            if (extras_.containsKey(M_PLAN_MOBILE_WORKER_ID_EXTRA)) {
                mPlanMobileWorkerId = extras_.getInt(M_PLAN_MOBILE_WORKER_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent refreshes both ids, but init is not rerun here, so the loaded records stay
        // as they were.
        injectExtras_();
    }

    @Override
    void onHttpSuccess() {
        // Called from the OkHttp thread; the parent's body is posted to the main thread with no
        // delay.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EditOrderForwardActivity_.super.onHttpSuccess();
            }
        }, 0L);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<EditOrderForwardActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EditOrderForwardActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), EditOrderForwardActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), EditOrderForwardActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment is preferred, then a platform fragment with options, otherwise
            // the context; a context that is not an Activity cannot receive a result, so it starts
            // the screen normally.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Both setters store the id under the same key that injectExtras_ reads back.
         */
        public EditOrderForwardActivity_.IntentBuilder_ mPlanMobileJobId(int mPlanMobileJobId) {
            return super.extra(M_PLAN_MOBILE_JOB_ID_EXTRA, mPlanMobileJobId);
        }

        public EditOrderForwardActivity_.IntentBuilder_ mPlanMobileWorkerId(int mPlanMobileWorkerId) {
            return super.extra(M_PLAN_MOBILE_WORKER_ID_EXTRA, mPlanMobileWorkerId);
        }
    }
}
