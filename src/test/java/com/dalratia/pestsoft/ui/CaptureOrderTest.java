/*
 * Exercises the capture list of systems for a planned job: quick save of one system, the room,
 * zone and search filters, the status filter with deletion, saving and deactivating marked
 * systems, and a planned infestation setting. openSystems walks from the order overview through
 * the capture hub to CaptureOrderActivity by building each screen from the intent the previous one
 * started. The package-level helpers are also used by ActionTest. shown reads the system numbers
 * from the adapter, row lays out the RecyclerView so a system's row can be clicked, and savedRows
 * reads the MobileJobTrap rows saved for the job. Saves run in the background, so tests poll with
 * OfficeSupport.waitFor.
 */
package com.dalratia.pestsoft.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.dalratia.pestsoft.OfficeSupport;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.Database;
import com.dalratia.pestsoft.db.ExportActionType;
import com.dalratia.pestsoft.db.MobileJobTrap;
import com.dalratia.pestsoft.db.PlanMobileDetailsSchema;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.RoomView;
import com.dalratia.pestsoft.db.SiteZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureOrderTest {

    @Before
    public void setUp() {
        // Each test starts from a full import.
        OfficeSupport.importAll();
    }

    /** Overview → record → systems: the capture list the hub opens. */
    static CaptureOrderActivity openSystems() {
        return openSystems(OrderOverviewTest.JOB_ID);
    }

    static CaptureOrderActivity openSystems(int jobId) {
        // Each step clicks an entry, takes the intent that was started, and builds the next
        // activity from it.
        OrderOverviewActivity overview = OrderOverviewTest.openOverview(jobId);
        overview.findViewById(R.id.tv_overview_record).performClick();
        Intent hubIntent = shadowOf(overview).getNextStartedActivity();
        CaptureSelectionActivity hub = (CaptureSelectionActivity) Robolectric.buildActivity(CaptureSelectionActivity_.class, hubIntent).setup().get();
        hub.findViewById(R.id.ll_system).performClick();
        Intent systemsIntent = shadowOf(hub).getNextStartedActivity();
        assertEquals(CaptureOrderActivity_.class.getName(), systemsIntent.getComponent().getClassName());
        return (CaptureOrderActivity) Robolectric.buildActivity(CaptureOrderActivity_.class, systemsIntent).setup().get();
    }

    /**
     * Returns the adapter position of the trap item with that system number, or -1. The callers
     * either assert a position of 0 or more, or fail when row finds no view holder there.
     */
    static int trapPosition(CaptureListAdapter adapter, int number) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof CaptureListAdapter.TrapItem && ((CaptureListAdapter.TrapItem) item).getSystemTrapView().number() == number) {
                return i;
            }
        }
        return -1;
    }

    /** The numbers of the systems the list shows, top to bottom. */
    static List<Integer> shown(CaptureOrderActivity activity) {
        // Items that are not TrapItem are skipped, so only system numbers are collected.
        CaptureListAdapter adapter = (CaptureListAdapter) ((RecyclerView) activity.findViewById(R.id.rv_trap_list)).getAdapter();
        List<Integer> numbers = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof CaptureListAdapter.TrapItem) {
                numbers.add(((CaptureListAdapter.TrapItem) adapter.getItem(i)).getTrapNumber());
            }
        }
        return numbers;
    }

    static View row(CaptureOrderActivity activity, int number) {
        RecyclerView list = activity.findViewById(R.id.rv_trap_list);
        // Looks up a row by system number rather than by position.
        return row(list, trapPosition((CaptureListAdapter) list.getAdapter(), number));
    }

    static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The filter row starts hidden; the filter menu item shows it. */
    static void showFilters(CaptureOrderActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        // Advances the main looper by 100 ms, so delayed work from showing the filter row runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    static List<MobileJobTrap> savedRows() {
        return savedRows(OrderOverviewTest.JOB_ID);
    }

    static List<MobileJobTrap> savedRows(int jobId) {
        // The plan's mobile job id is what the saved trap rows reference.
        String mobileJobId = PlanMobileJob.findById(jobId).getMobileJob().id();
        return MobileJobTrap.getMobileJobTrapsToMobileJob(mobileJobId);
    }

    /**
     * Has the same measure-and-layout reason as ActionTest.row: without a layout there is no view
     * holder to click.
     */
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
        // The row click selects system 3; the save is written off the main thread, so the test
        // waits for the row.
        activity.findViewById(R.id.btn_save).performClick();

        String mobileJobId = PlanMobileJob.findById(OrderOverviewTest.JOB_ID).getMobileJob().id();
        OfficeSupport.waitFor(() -> !MobileJobTrap.getMobileJobTrapsToMobileJob(mobileJobId).isEmpty());
        List<MobileJobTrap> saved = MobileJobTrap.getMobileJobTrapsToMobileJob(mobileJobId);
        assertEquals(1, saved.size());
        // System number 3 is saved as trap 503, and no infestation value was entered.
        assertEquals(503, saved.get(0).trapId().intValue());
    }

    @Test
    public void roomAndZoneFilterAndSerialSearchNarrowTheList() {
        CaptureOrderActivity activity = openSystems();
        assertEquals(Arrays.asList(1, 2, 3), shown(activity));

        select(activity.findViewById(R.id.sp_buildings_), 1);
        select(activity.findViewById(R.id.sp_sections_), 1);
        Spinner rooms = activity.findViewById(R.id.sp_rooms_);
        // The room is found by name, so the check does not depend on the spinner's order.
        for (int i = 0; i < rooms.getCount(); i++) {
            if ("Lager".equals(((RoomView) rooms.getItemAtPosition(i)).roomName())) {
                select(rooms, i);
            }
        }
        // Only system 3 is in Lager.
        assertEquals(Arrays.asList(3), shown(activity));

        // The building is set back to position 0 before the zone filter is checked.
        select(activity.findViewById(R.id.sp_buildings_), 0);
        Spinner zones = activity.findViewById(R.id.sp_zone);
        for (int i = 0; i < zones.getCount(); i++) {
            if ("Zone hoch".equals(((SiteZone) zones.getItemAtPosition(i)).description())) {
                select(zones, i);
            }
        }
        assertEquals(Arrays.asList(3), shown(activity));

        select(zones, 0);
        Toolbar toolbar = activity.findViewById(R.id.tb_toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("sys502", false);
        // The search text leaves only system 2.
        assertEquals(Arrays.asList(2), shown(activity));
    }

    @Test
    public void capturedFilterShowsASavedSystemUntilItIsReset() {
        CaptureOrderActivity activity = openSystems();
        row(activity, 1).performClick();
        activity.findViewById(R.id.btn_save).performClick();
        // Once saved, system 1 drops out of the default list.
        OfficeSupport.waitFor(() -> shown(activity).equals(Arrays.asList(2, 3)));

        showFilters(activity);
        select(activity.findViewById(R.id.sp_status), 1);
        // Status position 1 lists the saved system 1 alone.
        assertEquals(Arrays.asList(1), shown(activity));

        ViewGroup swipe = row(activity, 1).findViewById(R.id.sl_layout);
        ((ViewGroup) swipe.getChildAt(0)).getChildAt(1).performClick();
        confirm();
        assertEquals(Arrays.asList(), shown(activity));
        assertEquals(ExportActionType.DELETE, savedRows().get(0).actionType());
    }

    @Test
    public void markedSystemsAreSavedAndDeactivatedTogether() {
        CaptureOrderActivity activity = openSystems();
        // Long clicks mark rows; saving the marked rows asks for confirmation and writes both.
        row(activity, 1).performLongClick();
        row(activity, 2).performLongClick();
        activity.findViewById(R.id.btn_save_marked).performClick();
        confirm();
        OfficeSupport.waitFor(() -> shown(activity).equals(Arrays.asList(3)));
        assertEquals(2, savedRows().size());

        showFilters(activity);
        select(activity.findViewById(R.id.sp_status), 5);
        // With status position 5 chosen, systems 2 and 3 are marked and deactivated, which leaves
        // only system 1 in the list.
        row(activity, 2).performLongClick();
        row(activity, 3).performLongClick();
        activity.findViewById(R.id.btn_deactivate_marked).performClick();
        confirm();
        OfficeSupport.waitFor(() -> shown(activity).size() == 1);
        assertEquals(Arrays.asList(1), shown(activity));
    }

    @Test
    public void infestationSettingOfOneKindLeavesTheOtherKindsSystems() {
        // kind 1 (systems 1 and 2, no infestation) planned "with infestation"; kind 2 has none
        ContentValues detail = new ContentValues();
        detail.put("pk_planmobiledetail", 3901);
        detail.put("fk_planmobilejob", OrderOverviewTest.JOB_ID);
        detail.put("entity_type", PlanMobileDetailsSchema.EntityType.SYSTEMKIND.value());
        detail.put("entity_pk", 1);
        detail.put("filter_type", PlanMobileDetailsSchema.FilterType.WITH_INFESTATION.value());
        // The detail row is inserted directly before the list opens, so openSystems sees it.
        Database.getInstance().getWritableDatabase().insert("planmobiledetail", null, detail);

        // Systems 1 and 2 are hidden by their kind's setting, while system 3 of the other kind
        // stays.
        assertEquals(Arrays.asList(3), shown(openSystems()));
    }
}
