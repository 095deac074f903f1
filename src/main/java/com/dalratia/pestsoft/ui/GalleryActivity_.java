/*
 * Extends GalleryActivity to bind its views and intent extras, wire its click handlers and offer a
 * typed way to start it. onCreate reads the extras first, then calls the parent onCreate, then
 * sets the layout. Setting the layout notifies onViewChanged, which looks up the views, attaches
 * the rotate, edit and delete listeners and calls init last, so init sees bound views, injected
 * extras and the tracker. IntentBuilder_ puts the four extras under the same keys that
 * injectExtras_ reads, and it starts the activity from a context, a framework fragment or a
 * support fragment.
 */
package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalratia.pestsoft.R;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GalleryActivity_
    extends GalleryActivity
    implements HasViews, OnViewChangedListener {

  /**
   * These keys match the strings used by the IntentBuilder_ setters; GalleryActivity checks
   * M_ATTACH_IDS_EXTRA to tell whether ids were passed in.
   */
  public final static String M_ACTION_ID_EXTRA = "mActionId";
  public final static String M_ATTACH_IDS_EXTRA = "mAttachIds";
  public final static String M_MOBILE_JOB_ID_EXTRA = "mMobileJobId";
  public final static String M_OPEN_ACTION_MODE_EXTRA = "mOpenActionMode";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This notifier is current only while init_ runs, so the listener registered there is attached
    // to it; the previous notifier is put back afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout after super.onCreate triggers onViewChanged and so init, which can
    // therefore use the toolbar and the extras.
    setContentView(R.layout.activity_gallery);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each setContentView variant fires onViewChanged, so a second layout call would bind the
    // views and run init again.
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

  public static GalleryActivity_.IntentBuilder_ intent(Context context) {
    return new GalleryActivity_.IntentBuilder_(context);
  }

  public static GalleryActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new GalleryActivity_.IntentBuilder_(fragment);
  }

  public static GalleryActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
    return new GalleryActivity_.IntentBuilder_(supportFragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    mGalleryPager = ((ViewPager) hasViews.internalFindViewById(R.id.vp_gallery));
    mIndicator = ((CircleIndicator) hasViews.internalFindViewById(R.id.ci_galleryindicator));
    mButtonContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.buttons_container));
    btnEdit = ((Button) hasViews.internalFindViewById(R.id.btn_edit));
    btnDelete = ((Button) hasViews.internalFindViewById(R.id.btn_delete));
    // The rotate button has no field, so only its listener is set; every lookup is null-checked,
    // and a layout without one of the buttons simply gets no listener for it.
    View view_rotate = hasViews.internalFindViewById(R.id.btn_rotate);
    if (view_rotate!= null) {
      view_rotate.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          GalleryActivity_.this.onRotate();
        }

      }
      );
    }
    if (btnEdit!= null) {
      btnEdit.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          GalleryActivity_.this.onEdit();
        }

      }
      );
    }
    if (btnDelete!= null) {
      btnDelete.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          GalleryActivity_.this.onDelete();
        }

      }
      );
    }
    // init runs only after every field above is bound.
    init();
  }

  /**
   * Only keys present in the extras overwrite fields, so a missing key keeps the field's default,
   * such as false for mOpenActionMode.
   */
  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey(M_MOBILE_JOB_ID_EXTRA)) {
        mMobileJobId = extras_.getString(M_MOBILE_JOB_ID_EXTRA);
      }
      if (extras_.containsKey(M_ACTION_ID_EXTRA)) {
        mActionId = extras_.getString(M_ACTION_ID_EXTRA);
      }
      if (extras_.containsKey(M_ATTACH_IDS_EXTRA)) {
        mAttachIds = extras_.getStringArrayList(M_ATTACH_IDS_EXTRA);
      }
      if (extras_.containsKey(M_OPEN_ACTION_MODE_EXTRA)) {
        mOpenActionMode = extras_.getBoolean(M_OPEN_ACTION_MODE_EXTRA);
      }
    }
  }

  /**
   * A new intent refreshes the extra fields but does not run init again.
   */
  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    injectExtras_();
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<GalleryActivity_.IntentBuilder_> {

    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, GalleryActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), GalleryActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      super(fragment.getActivity(), GalleryActivity_.class);
      fragmentSupport_ = fragment;
    }

    /**
     * Tries the support fragment first, then the framework fragment, then an Activity context, so
     * the result returns to whoever asked for it; a plain context cannot receive a result and just
     * starts the activity.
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

    public GalleryActivity_.IntentBuilder_ mMobileJobId(String mMobileJobId) {
      return super.extra("mMobileJobId", mMobileJobId);
    }

    public GalleryActivity_.IntentBuilder_ mActionId(String mActionId) {
      return super.extra("mActionId", mActionId);
    }

    /**
     * Read back with getStringArrayList in injectExtras_.
     */
    public GalleryActivity_.IntentBuilder_ mAttachIds(ArrayList<String> mAttachIds) {
      return super.extra("mAttachIds", mAttachIds);
    }

    public GalleryActivity_.IntentBuilder_ mOpenActionMode(boolean mOpenActionMode) {
      return super.extra("mOpenActionMode", mOpenActionMode);
    }

  }

}
