/*
 * Job settings screen that mirrors stored preferences in its controls and writes every change
 * straight back through PrefUtils. Once views are bound, init sets four switches and the
 * sort-order spinner from PrefUtils. After that, the four switches report to onToggleSwitch, which
 * chooses the preference by view id, and the spinner stores its position through an
 * OnSelectedListener. newInstance builds the SettingsJobFragment_ subclass, which binds the
 * annotated fields.
 */
package com.dalratia.pestsoft.ui;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.utils.PrefUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_settings_job)
public class SettingsJobFragment extends Fragment {

    public SettingsJobFragment() {
        // Required empty public constructor
    }

    @ViewById(R.id.sw_sort_job_by_status)
    Switch mSortJobByStatus;

    @ViewById(R.id.sw_auto_accept_order)
    Switch mAutoAcceptOrderSwitch;

    @ViewById(R.id.sw_select_employee_on_request)
    Switch mSelectEmployeeOnRequestSwitch;

    @ViewById(R.id.sw_warn_no_signature)
    Switch mWarnNoSignatureSwitch;

    @ViewById(R.id.sp_sort_jobs)
    Spinner mSortJobsSpinner;

    public static SettingsJobFragment newInstance() {
        return SettingsJobFragment_.builder().build();
    }

    /**
     * Reduces OnItemSelectedListener to one method taking the position; onNothingSelected does
     * nothing, so a cleared selection leaves the stored order unchanged.
     */
    private abstract class OnSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            onSelected(position);
        }

        abstract void onSelected(int position);

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    @AfterViews
    void init() {
        // The switch listeners are attached before init runs, so each setChecked that differs from
        // the layout's initial state fires onToggleSwitch and writes the same value back to
        // PrefUtils.
        mAutoAcceptOrderSwitch.setChecked(PrefUtils.getAutoAcceptOrder());
        mWarnNoSignatureSwitch.setChecked(PrefUtils.getWarnNoSignature());

        String[] sortOrders = getResources().getStringArray(R.array.sort_order);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_filter, sortOrders);
        mSortJobsSpinner.setAdapter(adapter);
        // The stored order serves directly as the adapter position, so it must index into
        // R.array.sort_order; e.g. 1 selects the array's second entry.
        mSortJobsSpinner.setSelection(PrefUtils.getSortJobsOrder());
        // Attached after setSelection; if the spinner later reports the initial selection, the
        // same position is simply stored again.
        mSortJobsSpinner.setOnItemSelectedListener(new OnSelectedListener() {
            @Override
            void onSelected(int position) {
                PrefUtils.setSortJobsOrder(position);
            }
        });

        mSelectEmployeeOnRequestSwitch.setChecked(PrefUtils.getSelectEmployeeOnRequest());

        mSortJobByStatus.setChecked(PrefUtils.getSortJobByStatus());
    }

    /**
     * Covers exactly the four ids listed in the annotation; an id with no matching case falls
     * through the switch and writes nothing.
     */
    @CheckedChange({R.id.sw_auto_accept_order, R.id.sw_select_employee_on_request, R.id.sw_warn_no_signature, R.id.sw_sort_job_by_status})
    void onToggleSwitch(CompoundButton switchButton, boolean state) {
        switch (switchButton.getId()) {
            case R.id.sw_auto_accept_order:
                PrefUtils.setAutoAcceptOrder(state);
                break;
            case R.id.sw_select_employee_on_request:
                PrefUtils.setSelectEmployeeOnRequest(state);
                break;
            case R.id.sw_warn_no_signature:
                PrefUtils.setWarnNoSignature(state);
                break;
            case R.id.sw_sort_job_by_status:
                PrefUtils.setSortJobByStatus(state);
                break;
        }
    }
}
