package com.dalratia.pestsoft.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dalratia.pestsoft.OfficeSupport;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.MobileJobTrap;
import com.dalratia.pestsoft.db.PlanMobileJob;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureTrapTest {

    @Before
    public void setUp() {
        OfficeSupport.importAll();
    }

    @Test
    public void capturedAmountIsSavedAndTrapActionsOpen() {
        CaptureOrderActivity systems = CaptureOrderTest.openSystems();
        RecyclerView list = systems.findViewById(R.id.rv_trap_list);
        CaptureOrderTest.row(list, CaptureOrderTest.trapPosition((CaptureListAdapter) list.getAdapter(), 3)).performClick();
        systems.findViewById(R.id.btn_change).performClick();
        Intent trapIntent = shadowOf(systems).getNextStartedActivity();
        CaptureTrapActivity trap = (CaptureTrapActivity) Robolectric.buildActivity(CaptureTrapActivity_.class, trapIntent).setup().get();

        trap.findViewById(R.id.btn_trap_action).performClick();
        assertEquals(TrapActionActivity_.class.getName(), shadowOf(trap).getNextStartedActivity().getComponent().getClassName());

        ((EditText) trap.findViewById(R.id.et_infest_value)).setText("2");
        trap.findViewById(R.id.btn_save).performClick();

        String mobileJobId = PlanMobileJob.findById(OrderOverviewTest.JOB_ID).getMobileJob().id();
        OfficeSupport.waitFor(() -> !MobileJobTrap.getMobileJobTrapsToMobileJob(mobileJobId).isEmpty());
        List<MobileJobTrap> saved = MobileJobTrap.getMobileJobTrapsToMobileJob(mobileJobId);
        assertEquals(503, saved.get(0).trapId().intValue());
        assertEquals(2, saved.get(0).trapInfestValue().intValue());
    }
}
