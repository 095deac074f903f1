/*
 * onCreate swaps in this activity's notifier, registers the activity, runs the base onCreate,
 * restores the previous notifier and then sets the layout. Every setContentView overload fires the
 * notifier, which calls onViewChanged, and onViewChanged binds the three fields before calling
 * init(). The IntentBuilder_ picks how to launch depending on whether it was made from a context,
 * a framework fragment or a support fragment.
 */
package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalratia.pestsoft.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the toolbar, the list and its empty text for SignaturesListActivity and runs
 * init() once the layout is set. Start it through intent(...) so all of this is in place.
 */
public final class SignaturesListActivity_ extends SignaturesListActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to onViewChangedNotifier_ because it is current here. That
        // notifier stays a field of this activity, so it still fires after the previous notifier
        // is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers the binding and init(), so the views exist by the end
        // of onCreate.
        setContentView(R.layout.activity_signatures_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Searches the activity's whole window, so it only finds views once a content view is set.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each overload rebinds the fields and runs init() again whenever the content view is
     * replaced.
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

    /**
     * These factories return a builder that targets this subclass, so the started activity gets
     * its views bound.
     */
    public static SignaturesListActivity_.IntentBuilder_ intent(Context context) {
        return new SignaturesListActivity_.IntentBuilder_(context);
    }

    public static SignaturesListActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SignaturesListActivity_.IntentBuilder_(fragment);
    }

    public static SignaturesListActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SignaturesListActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.tb_toolbar));
        mSignaturesListView = ((ListView) hasViews.internalFindViewById(R.id.lv_signatures));
        mEmptyTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_no_signatures));
        init();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<SignaturesListActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SignaturesListActivity_.class);
        }

        /**
         * The fragment's activity becomes the builder's context, so the fragment must be attached
         * when the builder is created.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SignaturesListActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SignaturesListActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Results go back to the fragment that asked for them when there is one. A plain activity
         * context uses ActivityCompat, and a non-activity context can only start the activity
         * without a result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
            // The returned starter uses the same context for whatever follows the launch.
            return new PostActivityStarter(context);
        }
    }
}
