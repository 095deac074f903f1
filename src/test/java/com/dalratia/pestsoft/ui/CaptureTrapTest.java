/*
 * Robolectric tests for the trap capture screen. Each test imports the office data and opens a
 * job's systems list through the CaptureOrderTest helpers. It then selects a system row and builds
 * CaptureTrapActivity from the intent that the change button started. The tests type an
 * infestation value or add pest rows, then check what saving writes to MobileJobTrap and
 * MobileJobTrapPest and how the systems list shrinks once the result is handed back. They also
 * check which dialog text rejected percent values bring up. The static helpers openTrap, addPest
 * and dialogText drive the same screen for the later tests.
 */
package com.dalratia.pestsoft.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalratia.pestsoft.OfficeSupport;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.MobileJobTrap;
import com.dalratia.pestsoft.db.MobileJobTrapPest;
import com.dalratia.pestsoft.db.PestType;
import com.dalratia.pestsoft.db.StatusType;
import com.dalratia.pestsoft.db.PlanMobileJob;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureTrapTest {

    @Before
    public void setUp() {
        // Runs before each test and loads the office data that the jobs, systems, status types and
        // pest types used below come from.
        OfficeSupport.importAll();
    }

    @Test
    public void capturedAmountIsSavedAndTrapActionsOpen() {
        CaptureOrderActivity systems = CaptureOrderTest.openSystems();
        RecyclerView list = systems.findViewById(R.id.rv_trap_list);
        // The row is found through trapPosition on the adapter for system 3 rather than by a fixed
        // index; the row saved from it is expected below to carry trap id 503.
        CaptureOrderTest.row(list, CaptureOrderTest.trapPosition((CaptureListAdapter) list.getAdapter(), 3)).performClick();
        systems.findViewById(R.id.btn_change).performClick();
        // Building the trap screen from the started intent gives it the same extras the change
        // button put in, so the screen opens on the selected system.
        Intent trapIntent = shadowOf(systems).getNextStartedActivity();
        CaptureTrapActivity trap = (CaptureTrapActivity) Robolectric.buildActivity(CaptureTrapActivity_.class, trapIntent).setup().get();

        trap.findViewById(R.id.btn_trap_action).performClick();
        // Only the intent started by the action button is checked; the trap action screen itself
        // is never built.
        assertEquals(TrapActionActivity_.class.getName(), shadowOf(trap).getNextStartedActivity().getComponent().getClassName());

        ((EditText) trap.findViewById(R.id.et_infest_value)).setText("2");
        trap.findViewById(R.id.btn_save).performClick();

        String mobileJobId = PlanMobileJob.findById(OrderOverviewTest.JOB_ID).getMobileJob().id();
        // Saving may finish after the click returns, so the test polls until a trap row exists for
        // the job's mobile job before reading the saved values.
        OfficeSupport.waitFor(() -> !MobileJobTrap.getMobileJobTrapsToMobileJob(mobileJobId).isEmpty());
        List<MobileJobTrap> saved = MobileJobTrap.getMobileJobTrapsToMobileJob(mobileJobId);
        assertEquals(503, saved.get(0).trapId().intValue());
        assertEquals(2, saved.get(0).trapInfestValue().intValue());
    }

    @Test
    public void savedTrapIsTakenOffTheCaptureList() {
        CaptureOrderActivity systems = CaptureOrderTest.openSystems();
        CaptureOrderTest.row(systems, 3).performClick();
        systems.findViewById(R.id.btn_change).performClick();
        Intent trapIntent = shadowOf(systems).getNextStartedActivity();
        CaptureTrapActivity trap = (CaptureTrapActivity) Robolectric.buildActivity(CaptureTrapActivity_.class, trapIntent).setup().get();

        ((EditText) trap.findViewById(R.id.et_infest_value)).setText("2");
        trap.findViewById(R.id.btn_save).performClick();
        // Hands the trap screen's result code and intent back to the systems screen, as the
        // framework would when the trap screen finishes; the shortened list checked next depends
        // on this result.
        shadowOf(systems).receiveResult(trapIntent, shadowOf(trap).getResultCode(), shadowOf(trap).getResultIntent());

        // After system 3 is saved only systems 1 and 2 are still shown.
        assertEquals(Arrays.asList(1, 2), CaptureOrderTest.shown(systems));
    }

    /** Selects a system on the capture list and opens it with the change button. */
    static CaptureTrapActivity openTrap(CaptureOrderActivity systems, int number) {
        CaptureOrderTest.row(systems, number).performClick();
        systems.findViewById(R.id.btn_change).performClick();
        Intent trapIntent = shadowOf(systems).getNextStartedActivity();
        return (CaptureTrapActivity) Robolectric.buildActivity(CaptureTrapActivity_.class, trapIntent).setup().get();
    }

    /**
     * Selects the pest type by id, types the amount and adds the pest row. The loop does not stop
     * at a match, so if an id occurs twice the last match is selected. If the id is absent, the
     * spinner keeps its current selection and the amount is added for that pest instead.
     */
    static void addPest(CaptureTrapActivity trap, int pestTypeId, String amount) {
        Spinner pests = trap.findViewById(R.id.sp_pest_type);
        for (int i = 0; i < pests.getCount(); i++) {
            if (((PestType) pests.getItemAtPosition(i)).id() == pestTypeId) {
                CaptureOrderTest.select(pests, i);
            }
        }
        ((EditText) trap.findViewById(R.id.et_infest_value)).setText(amount);
        trap.findViewById(R.id.btn_add_trap_pest).performClick();
    }

    static String dialogText() {
        // Reads the content text of the most recent dialog; the cast throws if that dialog is not
        // a MaterialDialog.
        return ((com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    @Test
    public void pestAmountUnderTheLimitSetsTheStatusAndIsSavedWithItsPestRow() {
        CaptureTrapActivity trap = openTrap(CaptureOrderTest.openSystems(), 3);
        // Adding pest type 3 with amount 3 is expected to move the status spinner to the status
        // named "Unter Schwellwert"; that same status id is then expected on the saved row.
        addPest(trap, 3, "3");
        StatusType status = (StatusType) ((Spinner) trap.findViewById(R.id.sp_status_type)).getSelectedItem();
        assertEquals("Unter Schwellwert", status.typeName());

        trap.findViewById(R.id.btn_save).performClick();

        MobileJobTrap saved = CaptureOrderTest.savedRows().get(0);
        assertEquals(3, saved.trapInfestValue().intValue());
        assertEquals(status.id(), saved.trapStatusId());
        assertTrue(saved.isInfestUnderLimit());
        // The single pest row keeps both the pest type and its amount, here 3 and 3, next to the
        // trap's own infest value of 3.
        List<MobileJobTrapPest> pests = MobileJobTrapPest.getMobileJobTrapPestsForMobileJobTrap(saved.id(), false);
        assertEquals(1, pests.size());
        assertEquals(3, pests.get(0).pestTypeId().intValue());
        assertEquals(3, pests.get(0).pestInfestValue().intValue());
    }

    @Test
    public void percentTrapRefusesValuesOffItsStepsAndOverAHundred() {
        // Job 1002 (confirmed, object 12) plans the insect traps: system 2 counts in percent.
        CaptureTrapActivity trap = openTrap(CaptureOrderTest.openSystems(1002), 2);
        // The unit label next to the value field shows "%" for this system.
        assertEquals("%", ((TextView) trap.findViewById(R.id.tv_infest_value_unit)).getText().toString());

        ((EditText) trap.findViewById(R.id.et_infest_value)).setText("30");
        // Saving with 30 shows the ProzentUngueltig text and writes no trap row for job 1002.
        trap.findViewById(R.id.btn_save).performClick();
        assertEquals(trap.getString(R.string.ProzentUngueltig), dialogText());
        assertTrue(CaptureOrderTest.savedRows(1002).isEmpty());

        // Worked example: 60 for pest 3 plus 50 for pest 1 makes 110, so the second add brings up
        // the Ueber100Prozent text.
        addPest(trap, 3, "60");
        addPest(trap, 1, "50");
        assertEquals(trap.getString(R.string.Ueber100Prozent), dialogText());
    }
}
