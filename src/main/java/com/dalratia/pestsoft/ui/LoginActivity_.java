/*
 * Builds the login screen on top of LoginActivity. onCreate registers this instance for view
 * binding, reads the registration extra, lets the base class create itself and then sets the
 * layout. Setting the layout triggers onViewChanged, which looks up the views, wires the buttons
 * and the PIN field, and finally calls init. Several base-class UI methods are overridden to run
 * their base version on the main thread, so they may be called from background work.
 * IntentBuilder_ puts the extra into the intent and starts the screen from a context, a platform
 * fragment or a support fragment.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ui.spinner.MaterialSpinner;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the login views, the login and update buttons, the PIN field's text and
 * editor actions, the mComingFromRegistration extra and main-thread dispatch for LoginActivity.
 * Start it through intent(...) so all of this is in place.
 */
public final class LoginActivity_ extends LoginActivity implements HasViews, OnViewChangedListener {

    /**
     * Bundle key for mComingFromRegistration; the builder's setter and injectExtras_ both use this
     * constant, so they agree.
     */
    public static final String M_COMING_FROM_REGISTRATION_EXTRA = "mComingFromRegistration";
    /**
     * Notifier owned by this instance; setContentView fires it so that onViewChanged runs once the
     * layout exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in around init_ and super.onCreate, so
        // registerOnViewChangedListener in init_ lands on this instance's notifier; the previous
        // one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate, so the extra is already read when
        // onViewChanged calls init.
        setContentView(R.layout.activity_login);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when the id is not in the current layout; onViewChanged checks the buttons
        // and the PIN field for that.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Each setContentView variant reruns the binding. Calling it again reassigns the fields, adds
     * another text watcher to the PIN field and calls init again.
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
     * Entry points for starting the screen; the builder targets LoginActivity_ rather than the
     * base class, so the binding here takes effect.
     */
    public static LoginActivity_.IntentBuilder_ intent(Context context) {
        return new LoginActivity_.IntentBuilder_(context);
    }

    public static LoginActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new LoginActivity_.IntentBuilder_(fragment);
    }

    public static LoginActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new LoginActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Fields are assigned first, then listeners, then init, so init finds all views and handlers
     * in place.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mPinEditText = ((TextInputEditText) hasViews.internalFindViewById(R.id.ti_login_pin));
        mPinTextLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.tl_login_pin));
        mLoginButton = ((Button) hasViews.internalFindViewById(R.id.btn_login_login));
        mUpdateButton = ((Button) hasViews.internalFindViewById(R.id.btn_login_update));
        mMainView = ((LinearLayout) hasViews.internalFindViewById(R.id.loginMainView));
        mUserSpinner = ((MaterialSpinner) hasViews.internalFindViewById(R.id.sp_login_username));
        if (mLoginButton != null) {
            mLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity_.this.onLogin();
                }
            });
        }
        if (mUpdateButton != null) {
            mUpdateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity_.this.onUpdate();
                }
            });
        }
        {
            // The PIN field is looked up again as a plain TextView to attach the editor-action and
            // text listeners.
            TextView view = ((TextView) hasViews.internalFindViewById(R.id.ti_login_pin));
            if (view != null) {
                view.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                        LoginActivity_.this.onEditorAction(actionId);
                        // Returning true consumes every editor action, whatever actionId
                        // onEditorAction dealt with.
                        return true;
                    }
                });
            }
        }
        {
            TextView view = ((TextView) hasViews.internalFindViewById(R.id.ti_login_pin));
            if (view != null) {
                view.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                        // Fires on every change of the text, so onPINChanged sees each keystroke
                        // and deletion.
                        LoginActivity_.this.onPINChanged();
                    }
                });
            }
        }
        init();
    }

    /**
     * Sets the field only when the key is present; without it mComingFromRegistration keeps its
     * current value, false on a fresh instance.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null && extras_.containsKey(M_COMING_FROM_REGISTRATION_EXTRA)) {
            mComingFromRegistration = extras_.getBoolean(M_COMING_FROM_REGISTRATION_EXTRA);
        }
    }

    /**
     * Re-reads the extra from the new intent; a new intent without the key leaves the earlier
     * value.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Runs the base method on the main thread through UiThreadExecutor with an empty id and no
     * delay, so callers on a background thread can touch views. The four overrides below work the
     * same way.
     */
    @Override
    void showRegistrationSuccessful() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginActivity_.super.showRegistrationSuccessful();
            }
        }, 0L);
    }

    @Override
    void toggleActiveFields() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginActivity_.super.toggleActiveFields();
            }
        }, 0L);
    }

    @Override
    void showBadge(final boolean showBadge) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginActivity_.super.showBadge(showBadge);
            }
        }, 0L);
    }

    @Override
    void showTimeWarning() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginActivity_.super.showTimeWarning();
            }
        }, 0L);
    }

    @Override
    void handleLogMobileActivityRequest() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginActivity_.super.handleLogMobileActivityRequest();
            }
        }, 0L);
    }

    /**
     * Collects the intent and its extras; the fragment fields decide which object starts the
     * screen.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<LoginActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LoginActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context comes from fragment.getActivity(), so the fragment must be attached when
            // the builder is made.
            super(fragment.getActivity(), LoginActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), LoginActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Tries the support fragment first, then the platform fragment, then an activity context,
         * so the result returns to the object that built the intent. The support-fragment path
         * drops lastOptions.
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
                    // A context that is not an activity cannot receive a result, so the intent is
                    // only started and requestCode goes unused.
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the flag under the same key that injectExtras_ reads.
         */
        public LoginActivity_.IntentBuilder_ mComingFromRegistration(boolean mComingFromRegistration) {
            return super.extra(M_COMING_FROM_REGISTRATION_EXTRA, mComingFromRegistration);
        }
    }
}
