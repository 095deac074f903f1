/*
 * Subclass of TimetrackingFragment that newInstance builds; it binds the annotated views and click
 * handlers and then calls init. onCreate registers this object as the view-change listener.
 * onViewCreated fires the notification, which reaches onViewChanged. onViewChanged looks up each
 * view, attaches the start and stop clicks and calls init, so init always runs with its views set.
 * onDestroyView clears the view fields so they do not outlive the layout.
 */
package com.dalratia.pestsoft.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ui.spinner.MaterialSpinner;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TimetrackingFragment_ extends TimetrackingFragment
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped only while init_ runs, so the listener is registered on this
    // fragment's own notifier; the previous notifier is then put back.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before onCreateView or after onDestroyView, because the content view is unset
    // at those times.
    return (contentView_ == null ? null : (T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      // Inflates fragment_timetracking when the superclass supplies no view.
      contentView_ = inflater.inflate(R.layout.fragment_timetracking, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    mTimetrackingList = null;
    mTimesOfWorkSpinner = null;
    tvCurrentActivity = null;
    mDateTextView = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    mTimetrackingList = (RecyclerView) hasViews.internalFindViewById(R.id.timetrackingList);
    mTimesOfWorkSpinner = (MaterialSpinner) hasViews.internalFindViewById(R.id.sp_types_of_work);
    tvCurrentActivity = (TextView) hasViews.internalFindViewById(R.id.tvCurrentActivity);
    mDateTextView = (TextView) hasViews.internalFindViewById(R.id.tvDate);
    View view_btn_start = hasViews.internalFindViewById(R.id.btn_start);
    View view_btn_stop = hasViews.internalFindViewById(R.id.btn_stop);
    if (view_btn_start != null) {
      view_btn_start.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          onStartPressed();
        }
      });
    }
    if (view_btn_stop != null) {
      view_btn_stop.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          endDay();
        }
      });
    }
    init();
  }

  /**
   * Builds this subclass rather than the base class and passes on any arguments collected by the
   * builder.
   */
  public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, TimetrackingFragment> {

    @Override
    public TimetrackingFragment build() {
      TimetrackingFragment_ fragment_ = new TimetrackingFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
