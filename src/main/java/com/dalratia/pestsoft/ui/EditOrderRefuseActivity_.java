/*
 * Subclass that wires the refuse screen at runtime. It copies the job id extra into its field,
 * binds the layout's views and click handlers once the content view is set, calls init, and
 * reposts onHttpSuccess to the main thread. In onCreate the order matters: a per-instance notifier
 * is swapped in while this instance registers as listener and extras are read, then the base
 * onCreate runs and the previous notifier is restored. Only after that is the layout set, which
 * triggers view binding and init. IntentBuilder_ builds the launching intent, carries the job id
 * under the key the injector reads, and starts the screen from a context or a fragment.
 */
package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalratia.pestsoft.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditOrderRefuseActivity_ extends EditOrderRefuseActivity
    implements HasViews, OnViewChangedListener {

  /**
   * Same key that injectExtras_ reads and IntentBuilder_.mMobileJobId writes.
   */
  public static final String M_MOBILE_JOB_ID_EXTRA = "mMobileJobId";

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Registration in init_ goes to whichever notifier is current, so this instance's notifier
    // must be installed first and the previous one restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate, so mMobileJobId is set before any base lifecycle code sees it.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The notification raised by setContentView calls onViewChanged, which binds the fields and
    // then runs init.
    setContentView(R.layout.activity_edit_order_refuse);
  }

  @Override 
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast: the type the caller expects must match the view's real class, or a
    // ClassCastException surfaces at the assignment.
    return (T) findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Every setContentView overload notifies, so replacing the content view rebinds the fields and
    // click listeners and runs init again.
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
    // Each lookup yields null when the current layout lacks that id.
    mRefuseNoteTextInputLayout = (TextInputLayout) hasViews.internalFindViewById(R.id.til_refuse_note);
    mMainView = (LinearLayout) hasViews.internalFindViewById(R.id.ll_refuse_main);
    mScrollView = (ScrollView) hasViews.internalFindViewById(R.id.sv_refuse);
    mJobAddressTextView = (TextView) hasViews.internalFindViewById(R.id.tv_refuse_address);
    mJobDetailsTextView = (TextView) hasViews.internalFindViewById(R.id.tv_refuse_details);
    mJobDateTextView = (TextView) hasViews.internalFindViewById(R.id.tv_refuse_date);
    View CallView_ok = hasViews.internalFindViewById(R.id.btn_refuse_ok);
    View CallView_cancel = hasViews.internalFindViewById(R.id.btn_refuse_cancel);
    // A click listener is attached only when the button exists in the layout.
    if (CallView_ok!= null)
    {
      CallView_ok.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          onOkClick();
        }
      });
    }
    if (CallView_cancel!= null)
    {
      CallView_cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          onCancelClick();
        }
      });
    }
    // init runs last, so every view field it touches is already assigned.
    init();
  }

  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    // Missing extras or a missing key leave mMobileJobId at its current value.
    if (extras_ != null) {
      if (extras_.containsKey("mMobileJobId")) {
        mMobileJobId = extras_.getInt("mMobileJobId");
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Re-reads the extra when a new intent is set but does not rerun init, so the views keep
    // showing the previous job until they are bound again.
    injectExtras_();
  }

  @Override
  void onHttpSuccess() {
    // Posts the base body to the main thread with no delay and an empty task id.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        EditOrderRefuseActivity_.super.onHttpSuccess();
      }
    }, 0L);
  }

  public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, EditOrderRefuseActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), EditOrderRefuseActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      super(fragment.getActivity(), EditOrderRefuseActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Tries a support fragment first, then a framework fragment, then an Activity context, so
      // the result returns to whichever one started the screen.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (fragment_!= null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            Activity activity = (Activity) context;
            ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
          } else {
            // A context that is not an Activity cannot receive a result, so the screen starts
            // plainly and requestCode is dropped.
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }

    /**
     * Stores the id under the key injectExtras_ reads and returns the builder for chaining.
     */
    public IntentBuilder_ mMobileJobId(int mMobileJobId) {
      return super.extra("mMobileJobId", mMobileJobId);
    }

  }

}
