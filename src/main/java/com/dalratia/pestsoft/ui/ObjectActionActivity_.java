/*
 * Extends ObjectActionActivity by filling in its view fields, listeners and intent extras.
 * onCreate installs a private notifier, registers this activity with it and reads the extras. It
 * then runs the superclass onCreate, restores the previous notifier and sets the layout. Each
 * setContentView override fires the notifier, which calls onViewChanged to look up the views,
 * attach click, selection and text handlers and finally call init(). IntentBuilder_ writes the
 * three extras under the same keys that injectExtras_ reads, so both sides must change together.
 * showTimeWarning is posted to the UI thread, so the superclass warning runs there even when
 * called from another thread.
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ui.spinner.MaterialSpinner;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ObjectActionActivity_ extends ObjectActionActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by IntentBuilder_, which writes them, and injectExtras_, which reads
     * them; renaming only one side means the value is never found and the field keeps its default.
     */
    public final static String M_OBJECT_ACTION_EXTRA = "mObjectAction";
    public final static String M_MOBILE_JOB_ID_EXTRA = "mMobileJobId";
    public final static String M_PLAN_MOBILE_WORKER_ID_EXTRA = "mPlanMobileWorkerId";
    /**
     * Each activity owns its own notifier; onViewChanged is reached only through this instance
     * once init_ has registered the activity with it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registerOnViewChangedListener call inside init_ attach this activity
        // to its own notifier rather than to whichever notifier was current; the previous one is
        // put back right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so the superclass onCreate already sees
        // mMobileJobId, mPlanMobileWorkerId and mObjectAction.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This goes through the override below, so view fields and listeners are bound only from
        // here on; inside super.onCreate they are still unset.
        setContentView(R.layout.activity_object_action);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so T comes from the caller's target type; a mismatched view type
        // fails with ClassCastException where the result is assigned.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the layout is inflated lets onViewChanged find the new views; the same
        // holds for the two overloads below.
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

    public static ObjectActionActivity_.IntentBuilder_ intent(Context context) {
        return new ObjectActionActivity_.IntentBuilder_(context);
    }

    public static ObjectActionActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ObjectActionActivity_.IntentBuilder_(fragment);
    }

    public static ObjectActionActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ObjectActionActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mRoomSelectionLayout = hasViews.internalFindViewById(R.id.rsl_room_select);
        mTimetrackingInfoBar = ((TimetrackingInfoBar) hasViews.internalFindViewById(R.id.timetrackingInfoObjectAction));
        mRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_action_list));
        mActionInputLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_action_input));
        mPestTypeSpinner = ((MaterialSpinner) hasViews.internalFindViewById(R.id.sp_pest_type));
        mTenantSpinner = ((Spinner) hasViews.internalFindViewById(R.id.sp_tenant));
        mTenantLinearLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_tenant));
        mNoEntriesTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_no_entries));
        View view_btn_save = hasViews.internalFindViewById(R.id.btn_save);
        View view_btn_add_action = hasViews.internalFindViewById(R.id.btn_add_action);
        // The null checks let a layout leave out a button or field without a crash; the listener
        // is simply not attached.
        if (view_btn_save!= null) {
            view_btn_save.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ObjectActionActivity_.this.onSaveClick();
                }


            }
            );
        }
        if (view_btn_add_action!= null) {
            view_btn_add_action.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ObjectActionActivity_.this.onAddObjectAction();
                }


            }
            );
        }
        if (mTenantSpinner!= null) {
            mTenantSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // When the spinner reports no selection, the filter is switched off and no
                    // address is passed.
                    ObjectActionActivity_.this.onTenantFilterChanged(false, null);
                }

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // The adapter's items are cast to AddressHelper, so whatever adapter is set on
                    // mTenantSpinner must hold that type, or selection throws ClassCastException.
                    ObjectActionActivity_.this.onTenantFilterChanged(true, ((AddressHelper) adapterView.getAdapter().getItem(position)));
                }


            }
            );
        }
        {
            TextView view;
            // This local is captured by the watcher below, and each text change passes it to
            // onTextChangedProductAmount; the before and after callbacks do nothing.
            view = ((TextView) hasViews.internalFindViewById(R.id.et_product_amount));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void afterTextChanged(Editable arg0) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        ObjectActionActivity_.this.onTextChangedProductAmount(view);
                    }


                }
                );
            }
        }
        // init() runs last, so every field and listener above is already set when it starts.
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, or with a key missing, the field keeps the value it already had.
        if (extras_!= null) {
            if (extras_.containsKey(M_MOBILE_JOB_ID_EXTRA)) {
                mMobileJobId = ((String) extras_.getString(M_MOBILE_JOB_ID_EXTRA));
            }
            if (extras_.containsKey(M_PLAN_MOBILE_WORKER_ID_EXTRA)) {
                mPlanMobileWorkerId = extras_.getInt(M_PLAN_MOBILE_WORKER_ID_EXTRA);
            }
            if (extras_.containsKey(M_OBJECT_ACTION_EXTRA)) {
                mObjectAction = extras_.getBoolean(M_OBJECT_ACTION_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading after setIntent updates the fields from the new intent; keys absent there
        // leave the earlier values in place.
        injectExtras_();
    }

    @Override
    void showTimeWarning() {
        // The task is queued on the main thread with an empty id and no delay, and it calls the
        // superclass version that this override shadows.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ObjectActionActivity_.super.showTimeWarning();
            }


        }, 0L);
    }

    /**
     * Builds the intent for this activity; the typed setters store extras under the keys that
     * injectExtras_ reads, for example
     * intent(ctx).mMobileJobId(id).mObjectAction(true).startForResult(code).
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ObjectActionActivity_.IntentBuilder_>
    {

        /**
         * Only one of these two fields is ever set, by the matching constructor, and
         * startForResult uses it to decide which object launches the activity.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ObjectActionActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ObjectActionActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ObjectActionActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of checks: support fragment, then framework fragment, then an Activity
            // context; the support-fragment path passes no launch options. A plain Context falls
            // back to startActivity, which drops requestCode, so no result comes back.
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
            // The returned starter wraps the builder's context, whichever path launched the
            // activity.
            return new PostActivityStarter(context);
        }

        /**
         * Each setter returns the same builder, so calls can be chained.
         */
        public ObjectActionActivity_.IntentBuilder_ mMobileJobId(String mMobileJobId) {
            return super.extra(M_MOBILE_JOB_ID_EXTRA, mMobileJobId);
        }

        public ObjectActionActivity_.IntentBuilder_ mPlanMobileWorkerId(int mPlanMobileWorkerId) {
            return super.extra(M_PLAN_MOBILE_WORKER_ID_EXTRA, mPlanMobileWorkerId);
        }

        public ObjectActionActivity_.IntentBuilder_ mObjectAction(boolean mObjectAction) {
            return super.extra(M_OBJECT_ACTION_EXTRA, mObjectAction);
        }

    }

}
