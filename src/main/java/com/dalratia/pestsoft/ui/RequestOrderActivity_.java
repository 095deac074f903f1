/*
 * Adds view binding, click wiring and intent-extra reading on top of RequestOrderActivity, plus a
 * builder for starting it. During onCreate a per-instance notifier is made current, so init_
 * registers this activity as its listener and reads the parent order id before the superclass's
 * onCreate runs. Each setContentView call then fires onViewChanged, which looks up views by id
 * into the inherited fields, attaches click handlers and finally calls init(). onHttpSuccess is
 * re-posted so the superclass handles it on the UI thread. IntentBuilder_ launches the activity
 * from a Context, a framework Fragment or a support Fragment and can carry the parent order id.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ui.spinner.MaterialSpinner;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RequestOrderActivity_
    extends RequestOrderActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * The same key is written by IntentBuilder_.mParentOrderId and read back by injectExtras_, so
     * both sides stay in step only through this constant.
     */
    public final static String M_PARENT_ORDER_ID_EXTRA = "mParentOrderId";
    /**
     * Holds the listeners registered while it is the current notifier; in this class that is only
     * this activity itself, added in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the static current notifier, so the registration in init_ lands on
        // onViewChangedNotifier_. The previous one is restored right after super.onCreate so that
        // later registrations are not attached to this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored and goes through the override below, so view binding
        // and init() happen here, at the very end of onCreate.
        setContentView(R.layout.activity_request_order);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type fails with ClassCastException where the caller
        // assigns the result, not here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Each setContentView variant notifies only after the layout is in place, so lookups see the
     * new views; calling any of them again rebinds the fields and runs init() again.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id absent from the current layout, leaving that field
        // null; the listener setup below checks for null before attaching.
        mStartDateTextInputLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.til_request_start_date));
        mStartTimeTextInputLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.til_request_start_time));
        mAmountTimeTextInputLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.til_request_amount_time));
        mDateNoteTextInputLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.til_request_note));
        mMainView = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_request_main));
        mScrollView = ((ScrollView) hasViews.internalFindViewById(R.id.sv_request));
        mEmployeesEditText = ((EditText) hasViews.internalFindViewById(R.id.et_request_input_employees));
        mEmployeesTextInputLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.request_input_layout_employee));
        mTypeSpinner = ((MaterialSpinner) hasViews.internalFindViewById(R.id.sp_request_type));
        mTypeAddOneSpinner = ((MaterialSpinner) hasViews.internalFindViewById(R.id.sp_request_type_additional_one));
        mTypeAddTwoSpinner = ((MaterialSpinner) hasViews.internalFindViewById(R.id.sp_request_type_additional_two));
        mResponsibleEmployeeSpinner = ((MaterialSpinner) hasViews.internalFindViewById(R.id.sp_request_responsible));
        mAddressSpinner = ((MaterialSpinner) hasViews.internalFindViewById(R.id.sp_request_address));
        mFollowupTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_request_followup));
        // These views are kept only as locals, used just to attach the click handlers below.
        View view_btn_request_ok = hasViews.internalFindViewById(R.id.btn_request_ok);
        View view_btn_request_cancel = hasViews.internalFindViewById(R.id.btn_request_cancel);
        View view_et_request_start_date = hasViews.internalFindViewById(R.id.et_request_start_date);
        View view_et_request_start_time = hasViews.internalFindViewById(R.id.et_request_start_time);
        View view_et_request_amount_time = hasViews.internalFindViewById(R.id.et_request_amount_time);
        if (mEmployeesEditText!= null) {
            mEmployeesEditText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RequestOrderActivity_.this.onInputEmployeesClick();
                }

            });
        }
        if (view_btn_request_ok!= null) {
            view_btn_request_ok.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RequestOrderActivity_.this.onOkClick();
                }

            });
        }
        if (view_btn_request_cancel!= null) {
            view_btn_request_cancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RequestOrderActivity_.this.onCancelClick();
                }

            });
        }
        if (view_et_request_start_date!= null) {
            view_et_request_start_date.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RequestOrderActivity_.this.onStartDateClick();
                }

            });
        }
        if (view_et_request_start_time!= null) {
            view_et_request_start_time.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RequestOrderActivity_.this.onStartTimeClick();
                }

            });
        }
        if (view_et_request_amount_time!= null) {
            view_et_request_amount_time.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RequestOrderActivity_.this.onAmountTimeClick();
                }

            });
        }
        // Called last so init() can rely on every field and click handler above already being
        // bound.
        init();
    }

    /**
     * mParentOrderId changes only when the key is present; with no extras, or no such key, the
     * field keeps its current value.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_PARENT_ORDER_ID_EXTRA)) {
                mParentOrderId = extras_.getInt(M_PARENT_ORDER_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading extras means a replacement intent updates mParentOrderId whenever it carries
        // the key.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void onHttpSuccess(final String response) {
        // Whatever thread calls this, the superclass's handling is handed to the UI thread with a
        // zero delay, so it may run after this method has already returned.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RequestOrderActivity_.super.onHttpSuccess(response);
            }

        }, 0L);
    }

    /**
     * Fluent builder: each setter returns the builder, and startForResult picks how the intent is
     * launched.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<RequestOrderActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RequestOrderActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RequestOrderActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), RequestOrderActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of choice: support fragment, then framework fragment, then an Activity
            // context; when started from a fragment, the result goes to that fragment's
            // onActivityResult. A context that is not an Activity falls back to startActivity, so
            // requestCode is dropped and no result comes back.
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
            // PostActivityStarter keeps the context so a transition can be set after the launch.
            return new PostActivityStarter(context);
        }

        /**
         * Example: intent(context).mParentOrderId(42).startForResult(1) stores 42 under
         * "mParentOrderId", and injectExtras_ in the new activity reads 42 back into the field.
         * The cast holds because extra returns this same builder.
         */
        public RequestOrderActivity_.IntentBuilder_ mParentOrderId(int mParentOrderId) {
            return ((RequestOrderActivity_.IntentBuilder_) super.extra(M_PARENT_ORDER_ID_EXTRA, mParentOrderId));
        }

    }

}
