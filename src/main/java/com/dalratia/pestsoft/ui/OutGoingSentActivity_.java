/*
 * Subclass that AndroidAnnotations uses to wire OutGoingSentActivity. onCreate injects the
 * mLocalStateString extra and sets the layout. Each setContentView call then notifies
 * onViewChanged, which binds the three views, attaches the send-all click and calls init. Activity
 * results with request code 1 are passed to onResult. IntentBuilder_ starts the activity from a
 * context or either fragment type, with the extra set.
 */
package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalratia.pestsoft.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OutGoingSentActivity_
        extends OutGoingSentActivity
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public final static String M_LOCAL_STATE_STRING_EXTRA = "mLocalStateString";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in around super.onCreate so that the registration in init_
        // attaches to this activity's notifier. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate. This triggers onViewChanged and therefore init,
        // so init runs after the base class's onCreate.
        setContentView(R.layout.activity_job_outgoing_sent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of the wrong type fails with ClassCastException where
        // the result is assigned.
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

    public static OutGoingSentActivity_.IntentBuilder_ intent(Context context) {
        return new OutGoingSentActivity_.IntentBuilder_(context);
    }

    public static OutGoingSentActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new OutGoingSentActivity_.IntentBuilder_(fragment);
    }

    public static OutGoingSentActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new OutGoingSentActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mNoEntriesTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_no_entries));
        mJobRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_jobs));
        mSendAllButton = hasViews.internalFindViewById(R.id.btn_send_all);
        if (mSendAllButton!= null) {
            // The click on the send-all button goes to onSendAll.
            mSendAllButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onSendAll();
                }
            });
        }
        // init runs on every setContentView call, so each call builds a new adapter and a new
        // progress dialog.
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Without extras, or without this key, the field keeps its current value, which is null
        // the first time.
        if (extras_!= null) {
            if (extras_.containsKey(M_LOCAL_STATE_STRING_EXTRA)) {
                mLocalStateString = extras_.getString(M_LOCAL_STATE_STRING_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent replaces the injected extra, but init is not run again here, so the state
        // already shown stays in place.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 1 is REQUEST_CODE_SEND; any other request code is ignored after the super call.
            case 1:
                onResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<OutGoingSentActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, OutGoingSentActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), OutGoingSentActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), OutGoingSentActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Priority goes to a support fragment, then a platform fragment, then an Activity context.
         * A context that is not an Activity can only start the activity without a result, and the
         * request code is then dropped.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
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

        public OutGoingSentActivity_.IntentBuilder_ mLocalStateString(String mLocalStateString) {
            // Stored under the same key that injectExtras_ reads back.
            return super.extra(M_LOCAL_STATE_STRING_EXTRA, mLocalStateString);
        }

    }

}
