/*
 * A subclass of TrapActionActivity that fills the parent's extra fields and views and wires its
 * handlers. onCreate injects the four extras before super.onCreate, so the parent's lookups see
 * the ids. It then sets the layout, and setContentView notifies onViewChanged, which binds views,
 * attaches the click and text listeners and finally calls init. IntentBuilder_ builds a launching
 * intent under the same extra keys and starts it from a context, a fragment or a support fragment.
 */
package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ui.spinner.MaterialSpinner;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TrapActionActivity_ extends TrapActionActivity implements HasViews, OnViewChangedListener {
	 /**
	  * These keys are shared by injectExtras_ and the builder setters, so both sides must use the
	  * same strings.
	  */
	 public static final String M_TRAP_ID_EXTRA = "mTrapId";
	 public static final String M_SYSTEM_UUID_EXTRA = "mSystemUuid";
	 public static final String M_MOBILE_JOB_ID_EXTRA = "mMobileJobId";
	 public static final String M_PLAN_MOBILE_WORKER_ID_EXTRA = "mPlanMobileWorkerId";
	 private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	  // Its own notifier is active only while super.onCreate runs, and the previous one is
	  // restored afterwards.
	  OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
	  // Extras are injected before super.onCreate because the parent's onCreate loads the job,
	  // worker and trap from them.
	  init_(savedInstanceState);
	  super.onCreate(savedInstanceState);
	  OnViewChangedNotifier.replaceNotifier(previousNotifier);
	  // The layout is set after super.onCreate. The setContentView override then notifies, which
	  // leads to onViewChanged and init, so init always sees bound views.
	  setContentView(R.layout.activity_trap_action);
	 }

	 @Override
	 public <T extends View> T internalFindViewById(int id) {
	  return (T) findViewById(id);
	 }

	 private void init_(Bundle savedInstanceState) {
	  OnViewChangedNotifier.registerOnViewChangedListener(this);
	  injectExtras_();
	 }

	 @Override
	 public void setContentView(int layoutResID) {
	  super.setContentView(layoutResID);
	  // Each setContentView variant notifies, so the views and listeners are bound again whenever
	  // the content changes.
	  onViewChangedNotifier.notifyViewChanged(this);
	 }

	 @Override
	 public void setContentView(View view, ViewGroup.LayoutParams params) {
	  super.setContentView(view, params);
	  onViewChangedNotifier.notifyViewChanged(this);
	 }

	 @Override
	 public void setContentView(View view) {
	  super.setContentView(view);
	  onViewChangedNotifier.notifyViewChanged(this);
	 }

	 public static TrapActionActivity_.IntentBuilder_ intent(Context context) {
	  return new TrapActionActivity_.IntentBuilder_(context);
	 }

	 public static TrapActionActivity_.IntentBuilder_ intent(Fragment fragment) {
	  return new TrapActionActivity_.IntentBuilder_(fragment);
	 }

	 public static TrapActionActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
	  return new TrapActionActivity_.IntentBuilder_(supportFragment);
	 }

	 @Override
	 public void onViewChanged(HasViews hasViews) {
	  // A lookup returns null if the layout lacks that id. The listeners below are attached only
	  // to views that were found.
	  mTrapIdTextView = (TextView) hasViews.internalFindViewById(R.id.tv_action_trap_id);
	  mPestLayout = (LinearLayout) hasViews.internalFindViewById(R.id.ll_pest);
	  mPestTypeSpinner = (MaterialSpinner) hasViews.internalFindViewById(R.id.sp_pest_type);
	  mTimetrackingInfoBar = (TimetrackingInfoBar) hasViews.internalFindViewById(R.id.timetrackingInfoTrapAction);
	  mRecyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.rv_action_list);
	  View view_btn_save = hasViews.internalFindViewById(R.id.btn_save);
	  View view_btn_add_action = hasViews.internalFindViewById(R.id.btn_add_action);
	  if (view_btn_save != null) {
	   view_btn_save.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
	     TrapActionActivity_.this.onSaveClick();
	    }
	   });
	  }
	  if (view_btn_add_action != null) {
	   view_btn_add_action.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
	     TrapActionActivity_.this.onAddTrapAction();
	    }
	   });
	  }
	  View view_et_product_amount = hasViews.internalFindViewById(R.id.et_product_amount);
	  if (view_et_product_amount != null) {
	   final TextView view = ((TextView) view_et_product_amount);
	   TextWatcher textWatcher = new TextWatcher() {
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	     // Every text change re-parses the amount field into mProductAmount. The other two
	     // callbacks do nothing.
	     TrapActionActivity_.this.onTextChangedProductAmount(view);
	    }

	    @Override
	    public void afterTextChanged(Editable s) {

	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	    }

	   };
	   view.addTextChangedListener(textWatcher);
	  }
	  // init runs last, after every view field is assigned, because it uses those fields.
	  init();
	 }

	 private void injectExtras_() {
	  Bundle extras_ = getIntent().getExtras();
	  // A missing key leaves its field as it was. On the first injection that is 0 for the ints
	  // and null for the strings.
	  if (extras_!= null) {
	   if (extras_.containsKey(M_TRAP_ID_EXTRA)) {
	    mTrapId = extras_.getInt(M_TRAP_ID_EXTRA);
	   }
	   if (extras_.containsKey(M_SYSTEM_UUID_EXTRA)) {
	    mSystemUuid = extras_.getString(M_SYSTEM_UUID_EXTRA);
	   }
	   if (extras_.containsKey(M_MOBILE_JOB_ID_EXTRA)) {
	    mMobileJobId = extras_.getString(M_MOBILE_JOB_ID_EXTRA);
	   }
	   if (extras_.containsKey(M_PLAN_MOBILE_WORKER_ID_EXTRA)) {
	    mPlanMobileWorkerId = extras_.getInt(M_PLAN_MOBILE_WORKER_ID_EXTRA);
	   }
	  }
	 }

	 @Override
	 public void setIntent(Intent newIntent) {
	  super.setIntent(newIntent);
	  // A new intent refreshes only the extra fields. The job, worker and trap loaded in onCreate
	  // are not reloaded here.
	  injectExtras_();
	 }

	 public static class IntentBuilder_ extends ActivityIntentBuilder<TrapActionActivity_.IntentBuilder_> {
	  private Fragment fragment;
	  private android.support.v4.app.Fragment fragmentSupport;

	  public IntentBuilder_(Context context) {
	   super(context, TrapActionActivity_.class);
	  }

	  public IntentBuilder_(Fragment fragment) {
	   super(fragment.getActivity(), TrapActionActivity_.class);
	   this.fragment = fragment;
	  }

	  public IntentBuilder_(android.support.v4.app.Fragment fragment) {
	   super(fragment.getActivity(), TrapActionActivity_.class);
	   fragmentSupport = fragment;
	  }

	  @Override
	  public PostActivityStarter startForResult(int requestCode) {
	   if (fragmentSupport!= null) {
	    fragmentSupport.startActivityForResult(intent, requestCode);
	   } else {
	    if (fragment!= null) {
	     fragment.startActivityForResult(intent, requestCode, lastOptions);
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
	   * Each setter stores its value under the matching key and returns the builder for chaining.
	   */
	  public TrapActionActivity_.IntentBuilder_ mTrapId(int mTrapId) {
	   return super.extra(M_TRAP_ID_EXTRA, mTrapId);
	  }

	  public TrapActionActivity_.IntentBuilder_ mSystemUuid(String mSystemUuid) {
	   return super.extra(M_SYSTEM_UUID_EXTRA, mSystemUuid);
	  }

	  public TrapActionActivity_.IntentBuilder_ mMobileJobId(String mMobileJobId) {
	   return super.extra(M_MOBILE_JOB_ID_EXTRA, mMobileJobId);
	  }

	  public TrapActionActivity_.IntentBuilder_ mPlanMobileWorkerId(int mPlanMobileWorkerId) {
	   return super.extra(M_PLAN_MOBILE_WORKER_ID_EXTRA, mPlanMobileWorkerId);
	  }

	 }

}
