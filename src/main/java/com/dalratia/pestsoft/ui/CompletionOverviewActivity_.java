/*
 * Subclass of CompletionOverviewActivity that injects the job id and read-only flag from the
 * launching intent, binds the list, spinners, layouts and progress views, and wires the info
 * button and the tenant filter. onCreate reads the extras before the superclass runs.
 * setContentView then triggers onViewChanged, which binds the views, attaches listeners and calls
 * init() last. IntentBuilder_ writes both extras under the keys injectExtras_ reads.
 */
package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.dalratia.pestsoft.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CompletionOverviewActivity_
  extends CompletionOverviewActivity
  implements HasViews, OnViewChangedListener
{

  /**
   * Keys read by injectExtras_. The builder methods repeat the literals, so they must stay equal.
   */
  public static final String M_MOBILE_JOB_ID_EXTRA = "mMobileJobId";
  public static final String M_READ_ONLY_EXTRA = "mReadOnly";
  /**
   * Per-instance notifier, current only during init_, so this activity registers on it and not on
   * another.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The displaced notifier is restored after super.onCreate, so later setContentView calls reach
    // this activity's listener.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Before super.onCreate, so mMobileJobId and mReadOnly are set when the superclass code runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Fires onViewChanged through the overload below, which binds the views and then calls init().
    setContentView(R.layout.activity_completion_overview);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The caller chooses the cast type. A wrong type throws ClassCastException where the result is
    // used, and an absent id gives null.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras_();
  }

  /**
   * Every overload notifies after setting the layout, so new content rebinds views and runs init()
   * again.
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
   * Builder entry points. The fragment overloads make startForResult go through that fragment.
   */
  public static CompletionOverviewActivity_.IntentBuilder_ intent(Context context) {
    return new CompletionOverviewActivity_.IntentBuilder_(context);
  }

  public static CompletionOverviewActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
    return new CompletionOverviewActivity_.IntentBuilder_(fragment);
  }

  public static CompletionOverviewActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
    return new CompletionOverviewActivity_.IntentBuilder_(supportFragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Only the tenant spinner gets a listener here. The language and zone spinners and the layouts
    // are just bound.
    mListView = ((RecyclerView) hasViews.internalFindViewById(R.id.lv_comploverview));
    mLanguageSpinner = ((Spinner) hasViews.internalFindViewById(R.id.sp_compl_lang));
    mTenantSpinner = ((Spinner) hasViews.internalFindViewById(R.id.sp_tenant));
    mTenantLinearLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_tenant));
    mZoneSpinner = ((Spinner) hasViews.internalFindViewById(R.id.sp_zone));
    mZoneLinearLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_zone));
    mProgressLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_progress));
    mProgress = ((ProgressBar) hasViews.internalFindViewById(R.id.pb_progress));
    {
      View infoButton = hasViews.internalFindViewById(R.id.info);
      // Skipped when the layout has no info view.
      if (infoButton!= null) {
        infoButton.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(android.view.View view) {
            CompletionOverviewActivity_.this.onInfoClick();
          }

        });
      }
    }
    // A selection calls onTenantFilterChanged(true, item) and a cleared selection calls (false,
    // null). The boolean therefore tells whether an item is chosen, and the second argument is
    // null exactly when it is false.
    if (mTenantSpinner!= null) {
      mTenantSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
          CompletionOverviewActivity_.this.onTenantFilterChanged(false, null);
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
          // The adapter item at position i is cast to AddressHelper, so the tenant adapter must
          // hold AddressHelper items or this throws ClassCastException.
          CompletionOverviewActivity_.this.onTenantFilterChanged(true, ((AddressHelper) adapterView.getAdapter().getItem(i)));
        }

      });
    }
    // Runs last, so init() sees all bound views and the listeners.
    init();
  }

  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    // Each extra is read only if present. Otherwise its field keeps its current value, and null
    // extras change nothing.
    if (extras_!= null) {
      if (extras_.containsKey(M_MOBILE_JOB_ID_EXTRA)) {
        mMobileJobId = extras_.getString(M_MOBILE_JOB_ID_EXTRA);
      }
      if (extras_.containsKey(M_READ_ONLY_EXTRA)) {
        mReadOnly = extras_.getBoolean(M_READ_ONLY_EXTRA);
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    // Reinjecting keeps the fields in step with the intent that getIntent() now returns.
    super.setIntent(newIntent);
    injectExtras_();
  }

  /**
   * Collects extras into an intent for CompletionOverviewActivity_. At most one of fragment and
   * supportFragment is set, depending on the constructor used.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<CompletionOverviewActivity_.IntentBuilder_>
  {

    private android.app.Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public IntentBuilder_(Context context) {
      super(context, CompletionOverviewActivity_.class);
    }

    public IntentBuilder_(android.app.Fragment fragment) {
      super(fragment.getActivity(), CompletionOverviewActivity_.class);
      this.fragment = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      super(fragment.getActivity(), CompletionOverviewActivity_.class);
      supportFragment = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Tries, in order, the support fragment, the framework fragment, an Activity context, then a
      // plain context. With a plain context, requestCode is ignored and no result returns.
      if (supportFragment!= null) {
        supportFragment.startActivityForResult(intent, requestCode);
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

    public CompletionOverviewActivity_.IntentBuilder_ mMobileJobId(String mMobileJobId) {
      return super.extra("mMobileJobId", mMobileJobId);
    }

    /**
     * Same key as M_READ_ONLY_EXTRA, which injectExtras_ reads with getBoolean.
     */
    public CompletionOverviewActivity_.IntentBuilder_ mReadOnly(boolean mReadOnly) {
      return super.extra("mReadOnly", mReadOnly);
    }

  }

}
