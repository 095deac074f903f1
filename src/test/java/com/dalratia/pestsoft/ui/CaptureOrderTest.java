package com.dalratia.pestsoft.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureOrderTest {

    @Before
    public void setUp() {
        OfficeSupport.importAll();
    }

    /** Overview → record → systems: the capture list the hub opens. */
    static CaptureOrderActivity openSystems() {
        CaptureSelectionActivity hub = CaptureTestSupport.openHub();
        hub.findViewById(R.id.ll_system).performClick();
        Intent systemsIntent = shadowOf(hub).getNextStartedActivity();
        assertEquals(CaptureOrderActivity_.class.getName(), systemsIntent.getComponent().getClassName());
        return (CaptureOrderActivity) Robolectric.buildActivity(CaptureOrderActivity_.class, systemsIntent).setup().get();
    }

    static int trapPosition(CaptureListAdapter adapter, int number) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof CaptureListAdapter.TrapItem && ((CaptureListAdapter.TrapItem) item).getSystemTrapView().number() == number) {
                return i;
            }
        }
        return -1;
    }

    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void quickSaveOfOneSystemWritesItsRowWithoutInfestation() {
        CaptureOrderActivity activity = openSystems();
        RecyclerView list = activity.findViewById(R.id.rv_trap_list);
        CaptureListAdapter adapter = (CaptureListAdapter) list.getAdapter();
        int position = trapPosition(adapter, 3);
        assertTrue(position >= 0);

        row(list, position).performClick();
        activity.findViewById(R.id.btn_save).performClick();

        String mobileJobId = PlanMobileJob.findById(OrderOverviewTest.JOB_ID).getMobileJob().id();
        OfficeSupport.waitFor(() -> !MobileJobTrap.getMobileJobTrapsToMobileJob(mobileJobId).isEmpty());
        List<MobileJobTrap> saved = MobileJobTrap.getMobileJobTrapsToMobileJob(mobileJobId);
        assertEquals(1, saved.size());
        assertEquals(503, saved.get(0).trapId().intValue());
    }
}
