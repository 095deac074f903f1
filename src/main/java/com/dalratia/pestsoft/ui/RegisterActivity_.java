/*
 * Subclass of RegisterActivity that carries out its annotations and is the class actually started.
 * onCreate installs its own view notifier, registers itself and reads the mReRegister extra before
 * the parent's onCreate. After that, setContentView fires onViewChanged, which binds every view,
 * sets the register button's click handler and then calls init(). Each @UiThread method is
 * overridden to queue the parent version on the main thread. IntentBuilder_ builds and starts the
 * intent from a context, platform fragment or support fragment.
 */
package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalratia.pestsoft.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegisterActivity_ extends RegisterActivity implements HasViews, OnViewChangedListener {

    /**
     * Intent extra key, the same text as the field name; both injectExtras_ and the builder's
     * mReRegister method use it.
     */
    public static final String M_RE_REGISTER_EXTRA = "mReRegister";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so that the registerOnViewChangedListener call in
        // init_ attaches here. The previous notifier is put back right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, and the setContentView override below then
        // triggers onViewChanged and so init().
        setContentView(R.layout.activity_register);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Every setContentView overload notifies the listener, so views are bound again whenever the
     * content is replaced.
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

    public static RegisterActivity_.IntentBuilder_ intent(Context context) {
        return new RegisterActivity_.IntentBuilder_(context);
    }

    public static RegisterActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new RegisterActivity_.IntentBuilder_(fragment);
    }

    public static RegisterActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new RegisterActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the id is missing from the current layout, and that null is
        // stored in the field.
        mInstallNrLayout = hasViews.internalFindViewById(R.id.tl_register_installationnr);
        mInstallNrEditText = hasViews.internalFindViewById(R.id.ti_register_installationnr);
        mPasswordLayout = hasViews.internalFindViewById(R.id.tl_register_password);
        mPasswordEditText = hasViews.internalFindViewById(R.id.ti_register_password);
        mInputLinearLayout = hasViews.internalFindViewById(R.id.input_layout);
        mProgressBar = hasViews.internalFindViewById(R.id.pb_registration_progress);
        mMainView = hasViews.internalFindViewById(R.id.regMainView);
        mReRegisterInfoTextView = hasViews.internalFindViewById(R.id.tv_reregister_info);
        View btn_register_register = hasViews.internalFindViewById(R.id.btn_register_register);
        // The click handler is attached only when the button exists in the layout.
        if (btn_register_register != null) {
            btn_register_register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RegisterActivity_.this.attemptRegistration();
                }
            });
        }
        // init() runs only after every field above is assigned, which is what @AfterViews
        // requires.
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // The field keeps its default of false unless the key is present.
        if (extras_ != null && extras_.containsKey(M_RE_REGISTER_EXTRA)) {
            mReRegister = extras_.getBoolean(M_RE_REGISTER_EXTRA);
        }
    }

    /**
     * A new intent updates mReRegister, but init() is not run again, so the info text and up arrow
     * keep their earlier state.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void showProgress(final boolean show) {
        // Queues the parent method on the main thread with no delay and an empty task id; the
        // other four overrides below do the same.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RegisterActivity_.super.showProgress(show);
            }
        }, 0);
    }

    @Override
    void noInternetFailure() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RegisterActivity_.super.noInternetFailure();
            }
        }, 0);
    }

    @Override
    void wrongCredentialsFailure() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RegisterActivity_.super.wrongCredentialsFailure();
            }
        }, 0);
    }

    @Override
    void unknownErrorFailure() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RegisterActivity_.super.unknownErrorFailure();
            }
        }, 0);
    }

    @Override
    void onSuccess(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RegisterActivity_.super.onSuccess(message);
            }
        }, 0);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<RegisterActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RegisterActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RegisterActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), RegisterActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries the support fragment first, then the platform fragment, then an Activity
            // context. Only with a plain non-Activity context is the intent started without a
            // request code, so no result comes back.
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
            return new PostActivityStarter(context);
        }

        /**
         * Stores the flag under M_RE_REGISTER_EXTRA, where injectExtras_ reads it.
         */
        public RegisterActivity_.IntentBuilder_ mReRegister(boolean mReRegister) {
            return super.extra(M_RE_REGISTER_EXTRA, mReRegister);
        }
    }
}
