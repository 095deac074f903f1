/*
 * Subclass of ImpressumActivity that binds the annotated fields, wires the click handlers and
 * offers intent builders for starting the screen. In onCreate it installs its own
 * OnViewChangedNotifier while the parent's onCreate runs, then sets the layout. Setting any
 * content view fires notifyViewChanged, which calls onViewChanged, which looks up the views,
 * attaches listeners and finally calls init. The @AfterViews code therefore only runs once the
 * view fields are filled.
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

public final class ImpressumActivity_
    extends ImpressumActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity; every setContentView override fires it so that
     * onViewChanged runs again for the new views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers this activity on whichever notifier is current, so this one is swapped
        // in first and the previous one is restored once the parent's onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the super call, so onViewChanged and init run only after the parent's onCreate
        // has finished.
        setContentView(R.layout.activity_impressum);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public<T
        extends View>
    T internalFindViewById(int id) {
        // Unchecked cast to the caller's type; a view of another type only fails with
        // ClassCastException where the result is assigned.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    /**
     * Factory for a builder that starts this activity from a Context; the overloads below start it
     * from a platform or support fragment.
     */
    public static ImpressumActivity_ .IntentBuilder_ intent(Context context) {
        return new ImpressumActivity_ .IntentBuilder_(context);
    }

    public static ImpressumActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new ImpressumActivity_ .IntentBuilder_(fragment);
    }

    public static ImpressumActivity_ .IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ImpressumActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mDeviceIdTextView = hasViews.internalFindViewById(R.id.tv_imp_device_id);
        mOSVersionTextView = hasViews.internalFindViewById(R.id.tv_imp_os_version);
        mDbVersionTextView = hasViews.internalFindViewById(R.id.tv_imp_db_version);
        mAppVersionTextView = hasViews.internalFindViewById(R.id.tv_imp_app_version);
        View view_supp_inf = hasViews.internalFindViewById(R.id.tv_supp_inf);
        View view_more_inf = hasViews.internalFindViewById(R.id.tv_more_inf);
        View view_documentation = hasViews.internalFindViewById(R.id.btn_documentation);
        // Each click target is null-checked, so a layout without that view simply gets no listener
        // rather than throwing.
        if (view_supp_inf!= null) {
            view_supp_inf.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ImpressumActivity_.this.onSecretClick();
                }

            }
            );
        }
        if (view_more_inf!= null) {
            view_more_inf.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ImpressumActivity_.this.onMoreInfoClick();
                }

            }
            );
        }
        if (view_documentation!= null) {
            view_documentation.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ImpressumActivity_.this.onDocumentationClick();
                }

            }
            );
        }
        // Called last, after every view field is assigned, which is what the init method's
        // @AfterViews contract needs.
        init();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ImpressumActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ImpressumActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity becomes the context, and the fragment is kept so that
            // results go back to it.
            super(fragment.getActivity(), ImpressumActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ImpressumActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Start order is support fragment, then platform fragment, then an Activity context,
            // then a plain startActivity; only the last cannot deliver a result.
            if (fragmentSupport_!= null) {
                // This path passes no options; the other paths pass lastOptions.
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

    }

}
