/*
 * Subclass of CompletedJobActivity that fills its fields from the launching intent and the layout,
 * wires the screen's click handlers, and offers a builder for starting it. onCreate reads the
 * mMobileJobId extra before the superclass runs. setContentView then fires the notifier, whose
 * callback onViewChanged looks up the two count views, attaches row and arrow clicks to shared
 * handlers, and finally calls init(). setCountTextviews is rerouted to the main thread.
 * IntentBuilder_ puts the extra under the same key that injectExtras_ reads.
 */
package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalratia.pestsoft.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CompletedJobActivity_
  extends CompletedJobActivity
  implements HasViews, OnViewChangedListener
{

  /**
   * Key shared by injectExtras_ and IntentBuilder_.mMobileJobId, but the builder spells the
   * literal out, so both must change together.
   */
  public static final String M_MOBILE_JOB_ID_EXTRA = "mMobileJobId";
  /**
   * Per-instance notifier. onCreate installs it as the current one just long enough for init_ to
   * register this activity as its listener.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier returns the notifier it displaced so it can be restored after
    // super.onCreate. Without the swap, init_ would register on whatever notifier was current, and
    // setContentView would notify nobody.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate so mMobileJobId is already set when the superclass code reads it.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Called after the restore. This overload notifies onViewChangedNotifier_, which calls
    // onViewChanged and, through it, init().
    setContentView(R.layout.activity_completed_job);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast whose type comes from the caller. Asking for the wrong view type fails with
    // ClassCastException at the call site, and an id missing from the layout gives null.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras_();
  }

  /**
   * Every setContentView overload notifies after the layout is set, so replacing the content
   * rebinds the fields and handlers and runs init() again.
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
   * Builder entry points. The fragment overloads make startForResult go through that fragment
   * instead of the context.
   */
  public static CompletedJobActivity_.IntentBuilder_ intent(Context context) {
    return new CompletedJobActivity_.IntentBuilder_(context);
  }

  public static CompletedJobActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
    return new CompletedJobActivity_.IntentBuilder_(fragment);
  }

  public static CompletedJobActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
    return new CompletedJobActivity_.IntentBuilder_(supportFragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Count views are stored without a null check, so code using them must cope with null when the
    // layout lacks the id.
    mFollowUpCount = ((TextView) hasViews.internalFindViewById(R.id.tv_followup_count));
    mProductCount = ((TextView) hasViews.internalFindViewById(R.id.tv_used_product_count));
    {
      View btn_request_followup = hasViews.internalFindViewById(R.id.btn_request_followup);
      View ll_used_products = hasViews.internalFindViewById(R.id.ll_used_products);
      View btn_product_arrow = hasViews.internalFindViewById(R.id.btn_product_arrow);
      View ll_overview = hasViews.internalFindViewById(R.id.ll_overview);
      View btn_overview_arrow = hasViews.internalFindViewById(R.id.btn_overview_arrow);
      View ll_send_again = hasViews.internalFindViewById(R.id.ll_send_again);
      View btn_send_arrow = hasViews.internalFindViewById(R.id.btn_send_arrow);
      View ll_report = hasViews.internalFindViewById(R.id.ll_report);
      View btn_report_arrow = hasViews.internalFindViewById(R.id.btn_report_arrow);
      // Each listener is attached only if its id is in the current layout; missing views are
      // skipped silently. Rows and their arrow buttons share a handler, e.g. tapping ll_report or
      // btn_report_arrow both call onReport().
      if (btn_request_followup!= null) {
        btn_request_followup.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(android.view.View view) {
            CompletedJobActivity_.this.onFollowUp();
          }

        });
      }
      if (ll_used_products!= null) {
        ll_used_products.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(android.view.View view) {
            CompletedJobActivity_.this.onProductsClick();
          }

        });
      }
      if (btn_product_arrow!= null) {
        btn_product_arrow.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(android.view.View view) {
            CompletedJobActivity_.this.onProductsClick();
          }

        });
      }
      if (ll_overview!= null) {
        ll_overview.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(android.view.View view) {
            CompletedJobActivity_.this.onOverviewClick();
          }

        });
      }
      if (btn_overview_arrow!= null) {
        btn_overview_arrow.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(android.view.View view) {
            CompletedJobActivity_.this.onOverviewClick();
          }

        });
      }
      if (ll_send_again!= null) {
        ll_send_again.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(android.view.View view) {
            CompletedJobActivity_.this.onSendAgain();
          }

        });
      }
      if (btn_send_arrow!= null) {
        btn_send_arrow.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(android.view.View view) {
            CompletedJobActivity_.this.onSendAgain();
          }

        });
      }
      if (ll_report!= null) {
        ll_report.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(android.view.View view) {
            CompletedJobActivity_.this.onReport();
          }

        });
      }
      if (btn_report_arrow!= null) {
        btn_report_arrow.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(android.view.View view) {
            CompletedJobActivity_.this.onReport();
          }

        });
      }
    }
    // Last step, so init() sees every field and listener already set.
    init();
  }

  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    // With no extras, or without the key, mMobileJobId keeps its current value rather than being
    // cleared.
    if (extras_!= null) {
      if (extras_.containsKey(M_MOBILE_JOB_ID_EXTRA)) {
        mMobileJobId = extras_.getString(M_MOBILE_JOB_ID_EXTRA);
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    // Reinjecting keeps mMobileJobId in step with the intent that getIntent() now returns.
    super.setIntent(newIntent);
    injectExtras_();
  }

  @Override
  void setCountTextviews() {
    // The superclass body is posted to the main thread with no delay through the library's
    // executor. The caller does not wait for it, so any caller thread is allowed.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        CompletedJobActivity_.super.setCountTextviews();
      }
    }
    , 0L);
  }

  /**
   * Collects extras into an intent for CompletedJobActivity_. At most one of fragment and
   * supportFragment is set, depending on the constructor used.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<CompletedJobActivity_.IntentBuilder_>
  {

    private android.app.Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public IntentBuilder_(Context context) {
      super(context, CompletedJobActivity_.class);
    }

    public IntentBuilder_(android.app.Fragment fragment) {
      // The intent is built from the fragment's host activity, so the fragment should be attached
      // when the builder is made.
      super(fragment.getActivity(), CompletedJobActivity_.class);
      this.fragment = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      super(fragment.getActivity(), CompletedJobActivity_.class);
      supportFragment = fragment;
    }

    /**
     * Tries, in order, the support fragment, the framework fragment, an Activity context, then any
     * other context. Only the last branch uses startActivity, so requestCode is dropped there and
     * no result comes back. The support-fragment branch passes no lastOptions.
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
      // Returned so the caller can chain a transition on the same context.
      return new PostActivityStarter(context);
    }

    /**
     * Stores the id under the key injectExtras_ reads and returns this builder for chaining.
     */
    public CompletedJobActivity_.IntentBuilder_ mMobileJobId(String mMobileJobId) {
      return super.extra("mMobileJobId", mMobileJobId);
    }

  }

}
