/*
 * Wires views and listeners into SettingsCaptureFragment at runtime. onCreate briefly makes this
 * fragment's own notifier the current one, so init_ registers the fragment as a view-change
 * listener on it. onCreateView keeps the parent's view or inflates fragment_settings_capture.
 * onViewCreated then fires the notifier, whose onViewChanged looks up four switches, attaches
 * checked-change listeners to three of them and calls init(). onDestroyView drops every view
 * reference until the next view is built, and builder() hands out new instances carrying their
 * arguments.
 */
package com.dalratia.pestsoft.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.dalratia.pestsoft.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsCaptureFragment_
    extends SettingsCaptureFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns whichever notifier was current, so the registration in init_
        // lands on onViewChangedNotifier_; the earlier notifier is restored after super.onCreate
        // so that registrations by other components go back to it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null whenever no view exists, before onCreateView or after onDestroyView, and then
     * each lookup in onViewChanged yields null.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes precedence; only a null result falls back to
        // inflating the layout, with attachToRoot false because the fragment manager adds the view
        // to container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_settings_capture, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing the fields lets the old view tree be garbage collected while the fragment
        // instance may live on; onViewChanged fills them again for the next view.
        super.onDestroyView();
        contentView_ = null;
        mUseQRCodeSwitch = null;
        mUseNFCSwitch = null;
        mSortTrapsSwitch = null;
        mAutoAmount1Switch = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super so the parent's onViewCreated runs before the fields are bound; the
        // notifier then calls onViewChanged with this fragment as the view source.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mUseQRCodeSwitch = ((Switch) hasViews.internalFindViewById(R.id.sw_use_qr_code));
        mUseNFCSwitch = ((Switch) hasViews.internalFindViewById(R.id.sw_use_nfc));
        mSortTrapsSwitch = ((Switch) hasViews.internalFindViewById(R.id.sw_sort_traps));
        mAutoAmount1Switch = ((Switch) hasViews.internalFindViewById(R.id.sw_auto_amount_1));
        // Each listener is attached only when its view exists in the layout; mUseNFCSwitch is
        // assigned above but gets no listener here.
        if (mUseQRCodeSwitch!= null) {
            mUseQRCodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    SettingsCaptureFragment_.this.onToggleSwitch(compoundButton, b);
                }

            });
        }
        if (mSortTrapsSwitch!= null) {
            mSortTrapsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    SettingsCaptureFragment_.this.onToggleSwitch(compoundButton, b);
                }

            });
        }
        if (mAutoAmount1Switch!= null) {
            mAutoAmount1Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    SettingsCaptureFragment_.this.onToggleSwitch(compoundButton, b);
                }

            });
        }
        // init() runs last, once every field is set and the listeners are attached, so any
        // setChecked it makes on these switches reaches onToggleSwitch when the state actually
        // changes.
        init();
    }

    /**
     * Builder whose build() returns this subclass rather than the bare parent, so the view wiring
     * above takes effect.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SettingsCaptureFragment>
    {


        @Override
        public SettingsCaptureFragment build() {
            SettingsCaptureFragment_ fragment_ = new SettingsCaptureFragment_();
            // args is the bundle accumulated by FragmentBuilder's setters; attaching it here makes
            // it available through getArguments().
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
