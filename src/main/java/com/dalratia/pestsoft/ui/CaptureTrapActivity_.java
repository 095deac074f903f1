/*
 * Subclass of CaptureTrapActivity that builds its launch intents, copies intent extras into the
 * inherited fields, finds its views and binds their listeners. onCreate makes this activity's
 * OnViewChangedNotifier current while init_ registers the activity as a listener and reads the
 * extras. It then restores the previous notifier and sets the layout. Each setContentView override
 * calls back onViewChanged, which assigns the view fields, attaches click, selection and text
 * listeners, and ends with init(). Callers start the screen through the static intent methods,
 * whose IntentBuilder_ stores four extras under the same keys that injectExtras_ reads back, and
 * setSystemUniqueId is rerouted to run on the UI thread.
 */
package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalratia.pestsoft.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Serving both as the HasViews source (internalFindViewById) and as the OnViewChangedListener lets
 * onViewChanged look views up on this same activity.
 */
public final class CaptureTrapActivity_ extends CaptureTrapActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * The intent builder for {@link CaptureTrapActivity}.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * At most one of these two fields is set, by the matching constructor; startForResult
         * checks them to decide which object launches the activity.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, CaptureTrapActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity becomes the builder's context, which is also what
            // PostActivityStarter receives, while the fragment itself is kept so the result is
            // delivered to it.
            super(fragment.getActivity(), CaptureTrapActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CaptureTrapActivity_.class);
            fragmentSupport = fragment;
        }

        /**
         * Launchers are tried in a fixed order: support fragment, framework fragment with
         * lastOptions, an Activity context through ActivityCompat, and finally any other context.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport!= null) {
                // The support fragment call takes no options bundle, so lastOptions is not passed
                // on this path.
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so the
                        // request code is dropped and the activity is just started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores its value under the key that injectExtras_ reads; for example
         * mTrapId(7) puts the int 7 under "mTrapId", which later lands in the inherited mTrapId
         * field.
         */
        public IntentBuilder_ mTrapId(int mTrapId) {
            return super.extra("mTrapId", mTrapId);
        }

        public IntentBuilder_ mSystemUuid(String mSystemUuid) {
            return super.extra("mSystemUuid", mSystemUuid);
        }

        public IntentBuilder_ mMobileJobId(String mMobileJobId) {
            return super.extra("mMobileJobId", mMobileJobId);
        }

        public IntentBuilder_ mPlanMobileWorkerId(int mPlanMobileWorkerId) {
            return super.extra("mPlanMobileWorkerId", mPlanMobileWorkerId);
        }

    }

    /**
     * These keys must stay equal to the strings the IntentBuilder_ setters use, or the extra would
     * no longer reach its field.
     */
    public final static String M_TRAP_ID_EXTRA = "mTrapId";
    public final static String M_SYSTEM_UUID_EXTRA = "mSystemUuid";
    public final static String M_MOBILE_JOB_ID_EXTRA = "mMobileJobId";
    public final static String M_PLAN_MOBILE_WORKER_ID_EXTRA = "mPlanMobileWorkerId";
    /**
     * Only listeners registered while this notifier was current get onViewChanged when it fires in
     * setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this notifier current and returns the old one, so registrations
        // during init_ and super.onCreate go to this activity's notifier; the old one is put back
        // before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are copied before super.onCreate so the inherited fields already hold the intent
        // values when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the notifier is restored triggers notifyViewChanged through the
        // override below, which binds views and ends with init().
        setContentView(R.layout.activity_capture_trap);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // All three overloads notify after the new content is in place, so the view fields are
        // rebound to the current hierarchy each time a layout is set.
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

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view id absent from the layout leaves its field null; the listener blocks below skip
        // null views instead of failing.
        mTrapIdTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_capture_trap_id));
        mLastTrapCircleTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_last_circle));
        mSumTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_sum));
        mStatusTypeSpinner = ((Spinner) hasViews.internalFindViewById(R.id.sp_status_type));
        mPestTypeSpinner = ((Spinner) hasViews.internalFindViewById(R.id.sp_pest_type));
        mSaveButton = ((TextView) hasViews.internalFindViewById(R.id.btn_save));
        mAddTrapPestButton = ((Button) hasViews.internalFindViewById(R.id.btn_add_trap_pest));
        mInfestValueUnitTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_infest_value_unit));
        mInfestValueEditText = ((EditText) hasViews.internalFindViewById(R.id.et_infest_value));
        mTrapPestList = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_trap_pest_list));
        mTimetrackingInfoBar = ((TimetrackingInfoBar) hasViews.internalFindViewById(R.id.timetrackingInfoCaptureTrap));
        mSystemUniqueIdLinearLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_system_unique_id));
        mSystemUniqueIdTextview = ((TextView) hasViews.internalFindViewById(R.id.tv_system_unique_id));
        mCountTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_trap_count));
        mNameTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_name));
        mPathTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_path));
        mTypeTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_type));
        mTrapActionTextView = ((TextView) hasViews.internalFindViewById(R.id.btn_trap_action));
        {
            // The add and remove unit buttons call the same handler, passing the clicked view,
            // which is the only thing that differs between the two calls.
            View view = hasViews.internalFindViewById(R.id.btn_add_unit);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CaptureTrapActivity_.this.onChangeInfestValue(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.btn_remove_unit);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CaptureTrapActivity_.this.onChangeInfestValue(view);
                    }

                }
                );
            }
        }
        {
            View view = mAddTrapPestButton;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CaptureTrapActivity_.this.onAddPest();
                    }

                }
                );
            }
        }
        {
            View view = mSaveButton;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CaptureTrapActivity_.this.onSave();
                    }

                }
                );
            }
        }
        {
            View view = mTrapActionTextView;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CaptureTrapActivity_.this.onTrapAction();
                    }

                }
                );
            }
        }
        {
            View view = mLastTrapCircleTextView;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CaptureTrapActivity_.this.onLastCircle();
                    }

                }
                );
            }
        }
        {
            // onNothingSelected reports false with index -1; onItemSelected reports true with the
            // chosen position, so picking the third pest gives onPestChange(true, 2).
            AdapterView<?> view = mPestTypeSpinner;
            if (view!= null) {
                view.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        CaptureTrapActivity_.this.onPestChange(false, (-1));
                    }

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        CaptureTrapActivity_.this.onPestChange(true, i);
                    }

                }
                );
            }
        }
        {
            // Only onTextChanged forwards, so onTextChangedInfestValue runs once per edit of the
            // field, including text set from code.
            TextView view = ((TextView) hasViews.internalFindViewById(R.id.et_infest_value));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                        CaptureTrapActivity_.this.onTextChangedInfestValue();
                    }

                }
                );
            }
        }
        // init() runs last, after every view field and listener in this method has been assigned.
        init();
    }

    /**
     * Only keys present in the bundle overwrite fields, so a missing extra leaves its field
     * unchanged, and an intent with no extras changes nothing.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_TRAP_ID_EXTRA)) {
                mTrapId = extras_.getInt(M_TRAP_ID_EXTRA);
            }
            if (extras_.containsKey(M_SYSTEM_UUID_EXTRA)) {
                mSystemUuid = extras_.getString(M_SYSTEM_UUID_EXTRA);
            }
            if (extras_.containsKey(M_MOBILE_JOB_ID_EXTRA)) {
                mMobileJobId = extras_.getString(M_MOBILE_JOB_ID_EXTRA);
            }
            if (extras_.containsKey(M_PLAN_MOBILE_WORKER_ID_EXTRA)) {
                mPlanMobileWorkerId = extras_.getInt(M_PLAN_MOBILE_WORKER_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // After the intent is replaced the extras are read again so the fields follow the new
        // intent; keys absent from it keep their previous values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void setSystemUniqueId(final String serial) {
        // Hands the parent implementation to UiThreadExecutor with zero delay, so it executes on
        // the UI thread whichever thread calls setSystemUniqueId.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CaptureTrapActivity_.super.setSystemUniqueId(serial);
            }

        }
        , 0L);
    }

}
