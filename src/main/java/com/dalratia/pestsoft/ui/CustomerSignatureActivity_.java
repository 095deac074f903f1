/*
 * Subclass of CustomerSignatureActivity that does the view binding, click wiring and extra
 * injection for it, plus an intent builder for starting it. onCreate registers this activity with
 * its own OnViewChangedNotifier and injects the extras before super.onCreate, then sets the
 * layout. Every setContentView override notifies that notifier, which calls onViewChanged.
 * onViewChanged binds the view fields, attaches the add-button listener and finally calls init.
 * IntentBuilder_ puts the mFile and mMobileJobId extras under the same keys that injectExtras_
 * reads, and starts the activity for a result.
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

import com.dalratia.pestsoft.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CustomerSignatureActivity_
        extends CustomerSignatureActivity
        implements HasViews, OnViewChangedListener {

    public final static String M_FILE_EXTRA = "mFile";

    public final static String M_MOBILE_JOB_ID_EXTRA = "mMobileJobId";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier during init_ and super.onCreate, so that the
        // registration in init_ goes to onViewChangedNotifier_; the previous notifier is then
        // restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call comes after the extras are injected and the notifier is restored; its override
        // triggers onViewChanged and therefore init, which needs mMobileJobId already set.
        setContentView(R.layout.activity_customer_signature);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's target type decides the view class, and a mismatch fails
        // only when the result is used.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after every content change rebinds all view fields and reruns init each time
        // the content view is replaced.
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
        return new CustomerSignatureActivity_.IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new CustomerSignatureActivity_.IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new CustomerSignatureActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id absent from the layout leaves its field null, and the click listener is attached
        // only when the add button is found.
        mSignatureContainerLayout = hasViews.internalFindViewById(R.id.signature_pad_container);
        mSignaturePad = hasViews.internalFindViewById(R.id.signature_pad);
        mStoredSignatureImageView = hasViews.internalFindViewById(R.id.stored_signature);
        mAddressSpinner = hasViews.internalFindViewById(R.id.sp_address);
        mAddButton = hasViews.internalFindViewById(R.id.btn_add_address);
        mSignatureBackground = hasViews.internalFindViewById(R.id.rl_signature_background);
        if (mAddButton != null) {
            mAddButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomerSignatureActivity_.this.onAddAddress();
                }

            });
        }
        // init runs last so that every field it uses is already bound.
        init();
    }

    /**
     * An extra missing from the intent leaves its field unchanged, which is null on first
     * creation.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_FILE_EXTRA)) {
                mFile = extras_.getString(M_FILE_EXTRA);
            }
            if (extras_.containsKey(M_MOBILE_JOB_ID_EXTRA)) {
                mMobileJobId = extras_.getString(M_MOBILE_JOB_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent updates mFile and mMobileJobId, but init is not rerun here, so the spinner
        // and subtitle keep the old job's data.
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<CustomerSignatureActivity_.IntentBuilder_> {

        private android.app.Fragment fragment_;

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CustomerSignatureActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), CustomerSignatureActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CustomerSignatureActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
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

        /**
         * These setters use the same keys that injectExtras_ reads, so values set here arrive in
         * the activity's fields.
         */
        public CustomerSignatureActivity_.IntentBuilder_ mFile(String mFile) {
            return super.extra(M_FILE_EXTRA, mFile);
        }

        public CustomerSignatureActivity_.IntentBuilder_ mMobileJobId(String mMobileJobId) {
            return super.extra(M_MOBILE_JOB_ID_EXTRA, mMobileJobId);
        }

    }

}
