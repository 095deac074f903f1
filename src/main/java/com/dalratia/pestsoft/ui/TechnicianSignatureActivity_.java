/*
 * Concrete TechnicianSignatureActivity that wires it up through the AndroidAnnotations API: binds
 * the annotated view fields, attaches the click handlers, calls init and offers an IntentBuilder_
 * for starting the screen. onCreate registers this instance with its own notifier during
 * super.onCreate and then sets the layout. Every setContentView override fires that notifier,
 * which calls onViewChanged, so fields and listeners are bound again whenever the content is
 * replaced. The static intent methods start from a Context, a framework Fragment or a support
 * Fragment.
 */
package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalratia.pestsoft.R;
import com.github.gcacace.signaturepad.views.SignaturePad;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TechnicianSignatureActivity_
    extends TechnicianSignatureActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is swapped in so the registration in init_ lands on it, and the
        // previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, so the fields are bound and init runs only after
        // the view tree exists.
        setContentView(R.layout.activity_technician_signature);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookup used by onViewChanged through the HasViews interface.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notified after super so the new views are already attached when the fields are looked
        // up.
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
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by its id; an id absent from the layout leaves that field null.
        mSignaturePad = ((SignaturePad) hasViews.internalFindViewById(R.id.signature_pad));
        mClearButton = ((Button) hasViews.internalFindViewById(R.id.clear_button));
        mSaveButton = ((Button) hasViews.internalFindViewById(R.id.save_button));
        mStoredSignatureImageView = ((ImageView) hasViews.internalFindViewById(R.id.stored_signature));
        mSignatureContainerLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.signature_pad_container));
        mSignatureLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.signature_layout));
        mSignatureBackground = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_signature_background));
        // Click handlers are attached only when the view exists, routing to onClearClick and
        // onSaveClick.
        View view_clear_button = hasViews.internalFindViewById(R.id.clear_button);
        if (view_clear_button!= null) {
            view_clear_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClearClick();
                }

            }
            );
        }
        View view_save_button = hasViews.internalFindViewById(R.id.save_button);
        if (view_save_button!= null) {
            view_save_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onSaveClick();
                }

            }
            );
        }
        // init comes last so it sees the bound fields and the attached listeners.
        init();
    }

    /**
     * Remembers the fragment it was built from, if any, so the result goes back to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<TechnicianSignatureActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, TechnicianSignatureActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), TechnicianSignatureActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), TechnicianSignatureActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Order: support fragment (called without options), then framework fragment, then an
         * Activity context; a non-Activity context gets a plain startActivity, so no result
         * returns.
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

    }

}
