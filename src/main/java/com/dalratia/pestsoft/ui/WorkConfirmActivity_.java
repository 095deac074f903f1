/*
 * Before the base onCreate runs, the activity registers itself with its own notifier and reads
 * mMobileJobId from the intent extras. It then sets the layout, which fires the notifier so
 * onViewChanged binds the list and its empty text, wires the add button and the long press, and
 * calls init(). onActivityResult forwards the document-pick request code to onDocumentPicked.
 * IntentBuilder_ launches this subclass and stores the job id under the same key that
 * injectExtras_ reads.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalratia.pestsoft.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WorkConfirmActivity_ extends WorkConfirmActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Same text as the field name, and the builder's mMobileJobId setter writes under this key.
     */
    public final static String M_MOBILE_JOB_ID_EXTRA = "mMobileJobId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before the layout is set, so mMobileJobId is already filled when
        // init() calls reload().
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, which ends in init().
        setContentView(R.layout.activity_work_confirm);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Each overload runs the binding and init() again whenever the content view is replaced.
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

    public static WorkConfirmActivity_.IntentBuilder_ intent(Context context) {
        return new WorkConfirmActivity_.IntentBuilder_(context);
    }

    public static WorkConfirmActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new WorkConfirmActivity_.IntentBuilder_(fragment);
    }

    public static WorkConfirmActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new WorkConfirmActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mListView = ((ListView) hasViews.internalFindViewById(R.id.lv_work_confirm));
        mNoEntriesTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_no_entries));
        // The add button is only wired here and is never kept in a field.
        View view_btn_add_work_confirm = hasViews.internalFindViewById(R.id.btn_add_work_confirm);
        if (view_btn_add_work_confirm!= null) {
            view_btn_add_work_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WorkConfirmActivity_.this.onAddClick();
                }
            });
        }
        if (mListView!= null) {
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    WorkConfirmActivity_.this.onItemLongClick(position);
                    // Returning true consumes the long press, so the list does not treat it as a
                    // normal click as well.
                    return true;
                }
            });
        }
        init();
    }

    /**
     * Without the extra, mMobileJobId keeps its current value, which is null on a fresh instance.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_MOBILE_JOB_ID_EXTRA)) {
                mMobileJobId = extras_.getString(M_MOBILE_JOB_ID_EXTRA);
            }
        }
    }

    /**
     * A new intent updates mMobileJobId but does not rebuild the list; the next reload() uses the
     * new id.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Only REQUEST_PICK_DOCUMENT is passed on, and results for any other request code get no
     * handling here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case WorkConfirmActivity.REQUEST_PICK_DOCUMENT:
                onDocumentPicked(resultCode, data);
                break;
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<WorkConfirmActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, WorkConfirmActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), WorkConfirmActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), WorkConfirmActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Results go to the support fragment or framework fragment that made the builder when
         * there is one. Otherwise an activity context starts for a result, and any other context
         * starts the activity without one.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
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
         * Use this to pass the job id; without it the started screen has a null mMobileJobId.
         */
        public WorkConfirmActivity_.IntentBuilder_ mMobileJobId(String mMobileJobId) {
            return super.extra("mMobileJobId", mMobileJobId);
        }
    }
}
