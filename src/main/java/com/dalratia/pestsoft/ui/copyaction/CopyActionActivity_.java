/*
 * Opens the copy-action screen and connects its layout to the superclass's fields and handlers.
 * onCreate first reads the mObjectId and mActionId extras, then runs the superclass onCreate, then
 * sets the layout. Each setContentView variant fires onViewChanged, which looks up every view
 * field, attaches the switch and spinner listeners and finally calls init(). A per-instance
 * notifier is swapped in only around init_ and super.onCreate, so the static registration made in
 * init_ lands on this activity's notifier. IntentBuilder_ builds the launching Intent with the
 * same two extra keys and starts it from a context, a platform fragment or a support fragment.
 */
package com.dalratia.pestsoft.ui.copyaction;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ui.AddressHelper;
import com.dalratia.pestsoft.ui.RoomSelectionLayout;
import com.dalratia.pestsoft.ui.filter.AvailabilityFilterAdapter;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CopyActionActivity_
    extends CopyActionActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys read by injectExtras_; the IntentBuilder_ setters write the same literal strings,
     * so both places must change together.
     */
    public final static String M_OBJECT_ID_EXTRA = "mObjectId";
    public final static String M_ACTION_ID_EXTRA = "mActionId";
    /**
     * Holds the listeners registered during init_; the setContentView overrides notify it so that
     * onViewChanged runs only once a layout exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so the static registration inside init_ goes to
        // it; the previous notifier is put back right after super.onCreate, so registrations made
        // outside this window go to whichever notifier was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so the superclass already sees mObjectId and
        // mActionId there, but the view fields are still unassigned because the layout is set only
        // afterwards.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, which binds the views and calls init(); any
        // later setContentView call repeats that binding and calls init() again.
        setContentView(R.layout.activity_copy_action);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // at the caller's assignment, and an id absent from the layout yields null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Each overload notifies only after the superclass has installed the content, so the lookups
     * in onViewChanged find the new views.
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
     * Each factory returns a fresh builder, so extras set on one builder never carry over to
     * another.
     */
    public static CopyActionActivity_.IntentBuilder_ intent(Context context) {
        return new CopyActionActivity_.IntentBuilder_(context);
    }

    public static CopyActionActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new CopyActionActivity_.IntentBuilder_(fragment);
    }

    public static CopyActionActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new CopyActionActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are assigned without null checks, so an id missing from the layout leaves that
        // field null; only the listener blocks below skip a missing view.
        mRoomSelectionLayout = ((RoomSelectionLayout) hasViews.internalFindViewById(R.id.rsl_room_select));
        mTypeSpinner = ((Spinner) hasViews.internalFindViewById(R.id.sp_type));
        mAvailabilitySpinner = ((Spinner) hasViews.internalFindViewById(R.id.sp_availability));
        mTrapList = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_trap_list));
        mOnlyRecordedSwitch = ((Switch) hasViews.internalFindViewById(R.id.sw_only_recorded));
        mOptionsLinearLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_options));
        mCurrentMeassure = ((TextView) hasViews.internalFindViewById(R.id.tv_current_meassure));
        mTenantSpinner = ((Spinner) hasViews.internalFindViewById(R.id.sp_tenant));
        mTenantLinearLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_tenant));
        mProgress = ((ProgressBar) hasViews.internalFindViewById(R.id.pb_progress));
        progressLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_progress));
        {
            View view = hasViews.internalFindViewById(R.id.sw_only_recorded);
            if (view!= null) {
                ((Switch) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        CopyActionActivity_.this.onOnlyRecordedChanged(compoundButton, checked);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.sp_availability);
            if (view!= null) {
                ((Spinner) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        // Losing the selection reports false with a null pair, so the handler must
                        // accept null.
                        CopyActionActivity_.this.onAvailabilityFilterChanged(false, null);
                    }

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Passes the item at the selected position cast to
                        // AvailabilityFilterAdapter.Pair, so this spinner's adapter must hold Pair
                        // items or the cast throws.
                        CopyActionActivity_.this.onAvailabilityFilterChanged(true, ((AvailabilityFilterAdapter.Pair) adapterView.getAdapter().getItem(i)));
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.sp_type);
            if (view!= null) {
                ((Spinner) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        CopyActionActivity_.this.onTrapTypeChanged(false, null);
                    }

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Unlike the other spinners, the item is passed uncast, so
                        // onTrapTypeChanged receives whatever object the adapter holds.
                        CopyActionActivity_.this.onTrapTypeChanged(true, adapterView.getAdapter().getItem(i));
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.sp_tenant);
            if (view!= null) {
                ((Spinner) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        CopyActionActivity_.this.onTenantFilterChanged(false, null);
                    }

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Tenant items are cast to AddressHelper, so the tenant spinner's adapter
                        // must hold AddressHelper objects.
                        CopyActionActivity_.this.onTenantFilterChanged(true, (AddressHelper) adapterView.getAdapter().getItem(i));
                    }

                }
                );
            }
        }
        // init() runs last, after every field and listener above is in place.
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Each extra overwrites its field only when its key is present; a null bundle or a missing
        // key leaves the field at its previous value.
        if (extras_!= null) {
            if (extras_.containsKey(M_OBJECT_ID_EXTRA)) {
                mObjectId = extras_.getInt(M_OBJECT_ID_EXTRA);
            }
            if (extras_.containsKey(M_ACTION_ID_EXTRA)) {
                mActionId = extras_.getString(M_ACTION_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras from the replacement intent so later code sees the new ids; the
        // views are not rebound and init() is not called again here.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CopyActionActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CopyActionActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // getActivity() is read at construction, so the fragment must already be attached to
            // an activity for the builder to hold a usable context.
            super(fragment.getActivity(), CopyActionActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CopyActionActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Picks the launcher in a fixed order: support fragment, then platform fragment, then
            // an Activity context. The support-fragment path drops lastOptions, and a non-Activity
            // context starts the screen without a request code, so no result comes back.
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

        public CopyActionActivity_.IntentBuilder_ mObjectId(int mObjectId) {
            // Uses the same key as M_OBJECT_ID_EXTRA, which injectExtras_ reads back with getInt.
            return super.extra("mObjectId", mObjectId);
        }

        public CopyActionActivity_.IntentBuilder_ mActionId(String mActionId) {
            return super.extra("mActionId", mActionId);
        }

    }

}
