/*
 * Binds the views of SettingsSystemFragment and wires its handlers: the four theme labels go to
 * onThemeButtonClick and the three switches go to onToggleSwitch. onCreate registers this fragment
 * with its own notifier. onCreateView keeps the inflated root, and onViewCreated fires the
 * notifier, so onViewChanged looks up every view in that root and then calls init(). onDestroyView
 * drops the root and all bound views, so the next onCreateView/onViewCreated pass binds them
 * again. Create instances through builder(), because only this subclass does the binding.
 */
package com.dalratia.pestsoft.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.dalratia.pestsoft.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsSystemFragment_
    extends SettingsSystemFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes onViewChangedNotifier_ the current notifier while init_ runs, so
        // the registration in init_ lands on this fragment's notifier; the previous notifier is
        // put back afterwards, leaving other components' registrations alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView there is no root, so every lookup yields
        // null and onViewChanged skips wiring the missing views.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated here only when the superclass returns no view; attachToRoot is
        // false because the fragment manager adds the returned view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_settings_system, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so the root and every bound view are cleared here and
        // rebound on the next onViewCreated.
        contentView_ = null;
        mLanguageSpinner = null;
        mGreyView = null;
        mBlackView = null;
        mLightView = null;
        mBlueView = null;
        mUseSSLSwitch = null;
        mUseTimetrackingSwitch = null;
        mUseExternalAlarmsSwitch = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the root is stored, so onViewChanged can find views through
        // internalFindViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup may return null if the layout lacks that id, which is why every listener
        // below is guarded.
        mLanguageSpinner = ((Spinner) hasViews.internalFindViewById(R.id.sp_language));
        mGreyView = ((TextView) hasViews.internalFindViewById(R.id.iv_grey_theme));
        mBlackView = ((TextView) hasViews.internalFindViewById(R.id.iv_black_theme));
        mLightView = ((TextView) hasViews.internalFindViewById(R.id.iv_light_theme));
        mBlueView = ((TextView) hasViews.internalFindViewById(R.id.iv_blue_theme));
        mUseSSLSwitch = ((Switch) hasViews.internalFindViewById(R.id.sw_use_ssl));
        mUseTimetrackingSwitch = ((Switch) hasViews.internalFindViewById(R.id.sw_use_timetracking));
        mUseExternalAlarmsSwitch = ((Switch) hasViews.internalFindViewById(R.id.sw_use_external_alarms));
        // All four theme labels share one handler, which receives the clicked TextView.
        if (mBlueView!= null) {
            mBlueView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsSystemFragment_.this.onThemeButtonClick(((TextView) view));
                }

            });
        }
        if (mBlackView!= null) {
            mBlackView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsSystemFragment_.this.onThemeButtonClick(((TextView) view));
                }

            });
        }
        if (mGreyView!= null) {
            mGreyView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsSystemFragment_.this.onThemeButtonClick(((TextView) view));
                }

            });
        }
        if (mLightView!= null) {
            mLightView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsSystemFragment_.this.onThemeButtonClick(((TextView) view));
                }

            });
        }
        // These listeners are attached before init() runs. If init() changes a switch's checked
        // state, onToggleSwitch already receives that change.
        if (mUseSSLSwitch!= null) {
            mUseSSLSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    SettingsSystemFragment_.this.onToggleSwitch(compoundButton, b);
                }

            });
        }
        if (mUseTimetrackingSwitch!= null) {
            mUseTimetrackingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    SettingsSystemFragment_.this.onToggleSwitch(compoundButton, b);
                }

            });
        }
        if (mUseExternalAlarmsSwitch!= null) {
            mUseExternalAlarmsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    SettingsSystemFragment_.this.onToggleSwitch(compoundButton, b);
                }

            });
        }
        // Runs last, once every view is bound and every listener is attached.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SettingsSystemFragment>
    {


        @Override
        public SettingsSystemFragment build() {
            // Builds this subclass rather than the bare fragment so the binding above happens, and
            // hands it the arguments collected by the builder.
            SettingsSystemFragment_ fragment_ = new SettingsSystemFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
