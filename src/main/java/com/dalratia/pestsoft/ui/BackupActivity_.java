/*
 * Subclass of BackupActivity that performs the view wiring its annotations ask for and supplies an
 * intent builder to start it. onCreate registers itself with its own OnViewChangedNotifier, runs
 * the parent onCreate, restores the previous notifier and then sets the layout. Each
 * setContentView override notifies the listener, so onViewChanged binds the backup button to
 * onBackup and then calls init once the views exist.
 */
package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import com.dalratia.pestsoft.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BackupActivity_
    extends BackupActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier makes the registration in init_ land on it rather
        // than on a notifier belonging to something else. The previous notifier is put back once
        // that is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, so the button binding and init run only after the parent
        // onCreate has finished.
        setContentView(R.layout.activity_backup);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; onViewChanged uses this method to find the button.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change runs onViewChanged again, so setting a new layout also rebinds the
        // click and calls init again.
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
     * Entry points for starting this screen from a context, a framework fragment or a support
     * fragment.
     */
    public static BackupActivity_.IntentBuilder_ intent(Context context) {
        return new BackupActivity_.IntentBuilder_(context);
    }

    public static BackupActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new BackupActivity_.IntentBuilder_(fragment);
    }

    public static BackupActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new BackupActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View view_btn_backup;
        view_btn_backup = hasViews.internalFindViewById(R.id.btn_backup);
        // If the layout has no such button, no click handler is set, but init still runs.
        if (view_btn_backup!= null) {
            view_btn_backup.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BackupActivity_.this.onBackup();
                }

            }
            );
        }
        init();
    }

    /**
     * Remembers which fragment, if any, started the screen, so the result goes back to that
     * fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<BackupActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, BackupActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), BackupActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), BackupActivity_.class);
            this.supportFragment = supportFragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is tried first, then the framework fragment with options, then
            // an Activity context through ActivityCompat. A plain context falls back to
            // startActivity, which takes no request code, so no result comes back.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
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

    }

}
