/*
 * Extends IdleActivity to bind its views and set its layout, and offers builders for intents that
 * start it. onCreate routes view-change notifications to this instance's notifier, runs the base
 * onCreate, restores the previous notifier and then sets the layout. Setting the content view
 * notifies onViewChanged, which looks up the two views and calls init. Because of this order, init
 * runs inside onCreate after the base class has applied the stored theme.
 */
package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalratia.pestsoft.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IdleActivity_
    extends IdleActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in so that init_ registers this activity with its own
        // notifier; the previous notifier is put back afterwards so other setups are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so the theme chosen there is already in effect
        // when the views inflate.
        setContentView(R.layout.activity_idle);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's target type must match the view found, or a
        // ClassCastException occurs at the assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies the listener, so the view fields are bound again
        // and init runs again whenever the content view is replaced.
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

    public static IdleActivity_.IntentBuilder_ intent(Context context) {
        return new IdleActivity_.IntentBuilder_(context);
    }

    public static IdleActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new IdleActivity_.IntentBuilder_(fragment);
    }

    public static IdleActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IdleActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields are assigned before init is called, because init uses tvStatus.
        rootView = hasViews.internalFindViewById(R.id.container);
        tvStatus = (TextView) hasViews.internalFindViewById(R.id.tvStatus);
        init();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IdleActivity_.IntentBuilder_>
    {

        /**
         * Only the constructor that takes a fragment of that kind sets each field; the context
         * constructor sets neither.
         */
        private android.support.v4.app.Fragment fragmentSupport;
        private android.app.Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, IdleActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), IdleActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), IdleActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The starting source is chosen in order: support fragment (without the options),
            // platform fragment, activity context, then any other context. The last cannot receive
            // a result, so only the intent and options are passed to it.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
