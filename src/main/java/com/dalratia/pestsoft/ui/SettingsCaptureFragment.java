package com.dalratia.pestsoft.ui;

import android.support.v4.app.Fragment;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.utils.PrefUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Capture settings page. Each switch mirrors one boolean in PrefUtils: QR code, sorted traps and
 * the automatic amount of 1; NFC is shown only.
 */
@EFragment(R.layout.fragment_settings_capture)
public class SettingsCaptureFragment extends Fragment {

    public SettingsCaptureFragment() {
        // Required empty public constructor
    }

    @ViewById(R.id.sw_use_qr_code)
    Switch mUseQRCodeSwitch;

    @ViewById(R.id.sw_use_nfc)
    Switch mUseNFCSwitch;

    @ViewById(R.id.sw_sort_traps)
    Switch mSortTrapsSwitch;

    @ViewById(R.id.sw_auto_amount_1)
    Switch mAutoAmount1Switch;

    @AfterViews
    void init() {
        mUseQRCodeSwitch.setChecked(PrefUtils.getUseQRCode());
        // The NFC switch has no checked-change handler (see the generated subclass): it shows the
        // stored value and cannot be changed here.
        mUseNFCSwitch.setChecked(PrefUtils.getUseNFC());
        mUseNFCSwitch.setEnabled(false);
        mSortTrapsSwitch.setChecked(PrefUtils.getSortTraps());
        mAutoAmount1Switch.setChecked(PrefUtils.getAutoAmount1());
    }

    @CheckedChange({R.id.sw_use_qr_code, R.id.sw_sort_traps, R.id.sw_auto_amount_1})
    void onToggleSwitch(CompoundButton switchButton, boolean state) {
        switch (switchButton.getId()) {
            case R.id.sw_use_qr_code:
                PrefUtils.setUseQRCode(state);
                break;
            case R.id.sw_sort_traps:
                PrefUtils.setSortTraps(state);
                break;
            case R.id.sw_auto_amount_1:
                PrefUtils.setAutoAmount1(state);
                break;
        }
    }
}
