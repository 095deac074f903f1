/*
 * Subclass of CompletionActivity that fills its fields from the launching intent and the layout,
 * and wires the completion screen's buttons and switches. onCreate injects mMobileJobId and
 * mPlanMobileWorkerId before the superclass runs. setContentView then triggers onViewChanged,
 * which binds the switches, count views, buttons and time tracking bar, attaches listeners, and
 * ends with init(). handleHttpRequest is rerouted to the main thread. IntentBuilder_ writes the
 * two extras under the keys injectExtras_ reads.
 */
package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.dalratia.pestsoft.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CompletionActivity_
  extends CompletionActivity
  implements HasViews, OnViewChangedListener
{

  /**
   * Keys read by injectExtras_. IntentBuilder_ repeats these literals, so a rename must touch both
   * places.
   */
  public static final String M_MOBILE_JOB_ID_EXTRA = "mMobileJobId";
  public static final String M_PLAN_MOBILE_WORKER_ID_EXTRA = "mPlanMobileWorkerId";
  /**
   * Per-instance notifier, made current in onCreate only while init_ registers this activity as
   * its listener.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The displaced notifier is kept and restored after super.onCreate. Without the swap,
    // setContentView would notify a notifier that never saw this listener.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Before super.onCreate, so both extras are in place when the superclass code runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // After the restore. This triggers onViewChanged, which binds the views and then calls init().
    setContentView(R.layout.activity_completion);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The cast type comes from the caller. A mismatched view class throws ClassCastException at
    // the call site, and an absent id returns null.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras_();
  }

  /**
   * Each overload notifies after setting the layout, so new content rebinds fields and listeners
   * and runs init() again.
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
   * Builder entry points. Using a fragment overload routes startForResult through that fragment.
   */
  public static CompletionActivity_.IntentBuilder_ intent(Context context) {
    return new CompletionActivity_.IntentBuilder_(context);
  }

  public static CompletionActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
    return new CompletionActivity_.IntentBuilder_(fragment);
  }

  public static CompletionActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
    return new CompletionActivity_.IntentBuilder_(supportFragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Fields are bound before any listener is attached, so the listener blocks below can test the
    // fields themselves for null.
    mManualNotesSwitch = ((Switch) hasViews.internalFindViewById(R.id.sw_manual_notes));
    mJobCompletedSwitch = ((Switch) hasViews.internalFindViewById(R.id.sw_completed));
    mReportSwitch = ((Switch) hasViews.internalFindViewById(R.id.sw_report));
    mFollowUpCount = ((TextView) hasViews.internalFindViewById(R.id.tv_followup_count));
    mWorkConfirmCount = ((TextView) hasViews.internalFindViewById(R.id.tv_work_confirm_count));
    mProductCount = ((TextView) hasViews.internalFindViewById(R.id.tv_used_product_count));
    mSignatureCount = ((TextView) hasViews.internalFindViewById(R.id.tv_signature));
    mSendButton = ((TextView) hasViews.internalFindViewById(R.id.btn_send));
    mOverviewButton = ((TextView) hasViews.internalFindViewById(R.id.comprev_btn_overv));
    mReportButton = ((TextView) hasViews.internalFindViewById(R.id.comprev_btn_report));
    // The view under ibar_time_tracking must be a TimetrackingInfoBar, or this cast throws.
    mTimetrackingInfoBar = ((TimetrackingInfoBar) hasViews.internalFindViewById(R.id.ibar_time_tracking));
    {
      View ll_used_products = hasViews.internalFindViewById(R.id.ll_used_products);
      View btn_request_followup = hasViews.internalFindViewById(R.id.btn_request_followup);
      View ll_work_confirm = hasViews.internalFindViewById(R.id.ll_work_confirm);
      View btn_work_confirm_arrow = hasViews.internalFindViewById(R.id.btn_work_confirm_arrow);
      View btn_add_signature = hasViews.internalFindViewById(R.id.btn_add_signature);
      // Listeners for views not kept in fields; each is skipped when its id is absent. The
      // work-confirmation row and its arrow share onWorkConfirmClick.
      if (ll_used_products!= null) {
        ll_used_products.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(android.view.View view) {
            CompletionActivity_.this.onProductsClick();
          }

        });
      }
      if (btn_request_followup!= null) {
        btn_request_followup.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(android.view.View view) {
            CompletionActivity_.this.onFollowUp();
          }

        });
      }
      if (ll_work_confirm!= null) {
        ll_work_confirm.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(android.view.View view) {
            CompletionActivity_.this.onWorkConfirmClick();
          }

        });
      }
      if (btn_work_confirm_arrow!= null) {
        btn_work_confirm_arrow.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(android.view.View view) {
            CompletionActivity_.this.onWorkConfirmClick();
          }

        });
      }
      if (btn_add_signature!= null) {
        btn_add_signature.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(android.view.View view) {
            CompletionActivity_.this.onAddSignature();
          }

        });
      }
    }
    // These buttons were bound to fields above, so the checks reuse them. Each tap calls one
    // handler with no arguments.
    if (mOverviewButton!= null) {
      mOverviewButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          CompletionActivity_.this.onOverview();
        }

      });
    }
    if (mReportButton!= null) {
      mReportButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          CompletionActivity_.this.onReport();
        }

      });
    }
    if (mSendButton!= null) {
      mSendButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          CompletionActivity_.this.onSend();
        }

      });
    }
    // Both switches call onCompleted with the switch itself, so that handler must tell them apart
    // by the button argument. mReportSwitch gets no listener here.
    if (mJobCompletedSwitch!= null) {
      mJobCompletedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


        @Override
        public void onCheckedChanged(android.widget.CompoundButton compoundButton, boolean b) {
          CompletionActivity_.this.onCompleted(compoundButton, b);
        }

      });
    }
    if (mManualNotesSwitch!= null) {
      mManualNotesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


        @Override
        public void onCheckedChanged(android.widget.CompoundButton compoundButton, boolean b) {
          CompletionActivity_.this.onCompleted(compoundButton, b);
        }

      });
    }
    // Runs last, so init() sees all fields and listeners already set.
    init();
  }

  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    // Each extra is read only if present. A missing key leaves its field as it was, and null
    // extras change nothing.
    if (extras_!= null) {
      if (extras_.containsKey(M_MOBILE_JOB_ID_EXTRA)) {
        mMobileJobId = extras_.getString(M_MOBILE_JOB_ID_EXTRA);
      }
      if (extras_.containsKey(M_PLAN_MOBILE_WORKER_ID_EXTRA)) {
        // getInt expects an int under this key, which is what IntentBuilder_.mPlanMobileWorkerId
        // stores.
        mPlanMobileWorkerId = extras_.getInt(M_PLAN_MOBILE_WORKER_ID_EXTRA);
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    // Reinjecting keeps both fields in step with the intent that getIntent() now returns.
    super.setIntent(newIntent);
    injectExtras_();
  }

  @Override
  void handleHttpRequest() {
    // The superclass body is posted to the main thread with no delay. The caller does not wait, so
    // it may call from a background thread.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        CompletionActivity_.super.handleHttpRequest();
      }
    }
    , 0L);
  }

  /**
   * Collects extras into an intent for CompletionActivity_. At most one of fragment and
   * supportFragment is set, depending on the constructor used.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<CompletionActivity_.IntentBuilder_>
  {

    private android.app.Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public IntentBuilder_(Context context) {
      super(context, CompletionActivity_.class);
    }

    public IntentBuilder_(android.app.Fragment fragment) {
      // Uses the fragment's host activity as context, so the fragment should be attached when the
      // builder is made.
      super(fragment.getActivity(), CompletionActivity_.class);
      this.fragment = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      super(fragment.getActivity(), CompletionActivity_.class);
      supportFragment = fragment;
    }

    /**
     * Tries, in order, the support fragment, the framework fragment, an Activity context, then a
     * plain context. The plain-context branch uses startActivity, so requestCode is ignored and no
     * result is delivered. The support-fragment branch passes no lastOptions.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode) {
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
      // Returned so a transition can be chained on the same context.
      return new PostActivityStarter(context);
    }

    /**
     * Same key as M_MOBILE_JOB_ID_EXTRA; returns the builder for chaining.
     */
    public CompletionActivity_.IntentBuilder_ mMobileJobId(String mMobileJobId) {
      return super.extra("mMobileJobId", mMobileJobId);
    }

    /**
     * Stored as an int to match the getInt call in injectExtras_.
     */
    public CompletionActivity_.IntentBuilder_ mPlanMobileWorkerId(int mPlanMobileWorkerId) {
      return super.extra("mPlanMobileWorkerId", mPlanMobileWorkerId);
    }

  }

}
