/*
 * Drives the object structure screen with Robolectric, opening it the way the capture hub does.
 * The first test adds a building, a section, a room and two systems through MaterialDialogs. It
 * then edits one system, removes another and deactivates an installed one, checking each result
 * through the database views. The other two tests open the screen with the plan job deleted or
 * with the job finished. The helpers find a RecyclerView row by the class of its adapter item and
 * the start of its toString text, then click views inside that row. Every query is keyed by the
 * job id from the intent's "mMobileJobId" extra and by OBJECT_ID.
 */
package com.dalratia.pestsoft.ui.objectstructure;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalratia.pestsoft.OfficeSupport;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.BuildingView;
import com.dalratia.pestsoft.db.Database;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.MobileSystem;
import com.dalratia.pestsoft.db.MobileSystemSchema;
import com.dalratia.pestsoft.db.RoomView;
import com.dalratia.pestsoft.db.SectionView;
import com.dalratia.pestsoft.db.Select;
import com.dalratia.pestsoft.db.SystemTrapView;
import com.dalratia.pestsoft.timetracking.Timetracker;
import com.dalratia.pestsoft.ui.CaptureSelectionActivity;
import com.dalratia.pestsoft.ui.CaptureTestSupport;
import com.dalratia.pestsoft.ui.spinner.MaterialSpinner;
import com.dalratia.pestsoft.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The object structure of job 1003 (object 11) as the capture hub opens it. */
@RunWith(RobolectricTestRunner.class)
public class ObjectStructureTest {

    /**
     * Used as the object key in every building and system query below, so it must match the object
     * of the job the hub opens.
     */
    private static final int OBJECT_ID = 11;

    @Before
    public void setUp() {
        // Seed data is imported again before each test, so changes made by one test do not reach
        // the next.
        OfficeSupport.importAll();
    }

    @Test
    public void addEditRemoveAndDeactivate() {
        Intent intent = structureIntent();
        // The intent must name the generated ObjectStructureActvity_ class, otherwise building the
        // activity from it would fail.
        assertEquals(ObjectStructureActvity_.class.getName(), intent.getComponent().getClassName());
        ObjectStructureActvity activity = Robolectric.buildActivity(ObjectStructureActvity_.class, intent).setup().get();
        String jobId = intent.getStringExtra("mMobileJobId");
        RecyclerView list = activity.findViewById(R.id.rv_building);
        final StructureAdapter adapter = (StructureAdapter) list.getAdapter();

        // An empty name is refused: the dialog stays open with an error.
        MaterialDialog dialog = add(list, BuildingAddItem.class);
        // Confirming with an empty name must be refused. The dialog stays open, the
        // TextInputLayout shows an error and only the one seeded building exists.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertNotNull(((TextInputLayout) dialog.findViewById(R.id.til_building)).getError());
        assertEquals(1, BuildingView.getBuildingsToObjectAndMobileJob(OBJECT_ID, jobId).size());

        type(dialog, R.id.til_building, "Halle B");
        dialog = add(list, SectionAddItem.class);
        type(dialog, R.id.til_section, "Obergeschoss");
        dialog = add(list, RoomAddItem.class);
        // The zone spinner opens on a touch ACTION_UP on its EditText. The synthetic event uses
        // the same down and event time at point (1,1).
        long t = SystemClock.uptimeMillis();
        ((MaterialSpinner) dialog.findViewById(R.id.ms_zone)).getEditText()
                .dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        choose(0); // zone 1, "gering"
        type(dialog, R.id.til_room, "Büro");
        // Two systems from the zone's template 1 (Köderbox, permanent): numbers 4 and 5.
        dialog = add(list, SystemAddItem.class);
        shadowOf(Looper.getMainLooper()).idle();
        choose(0);
        ((EditText) dialog.findViewById(R.id.et_amout)).setText("2");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The adapter held three seeded systems, so five means both new systems have been added.
        // The removal and the deactivation below bring this to 4 and then to 3.
        OfficeSupport.waitFor(() -> adapter.mSystemList.size() == 5);

        BuildingView building = BuildingView.getBuildingsToObjectAndMobileJob(OBJECT_ID, jobId).get(0);
        assertEquals("Halle B", building.buildingName());
        // Each level is looked up by the id and uuid of its parent, from building down to room.
        SectionView section = SectionView.getSectionsToBuilding(jobId, building.buildingId(), building.buildingUuid()).get(0);
        assertEquals("Obergeschoss", section.sectionName());
        RoomView room = RoomView.getRoomsToSection(jobId, section.sectionId(), section.sectionUuid(), -1).get(0);
        assertEquals("Büro", room.roomName());
        assertEquals(1, room.zoneId().intValue());
        List<SystemTrapView> systems = systems(jobId, room);
        assertEquals(2, systems.size());
        // The new systems are numbered 4 and 5, so a sum of 9 holds whichever order the view
        // returns them in.
        assertEquals(9, systems.get(0).number() + systems.get(1).number());
        assertEquals(1, systems.get(1).siteSystemTemplateId().intValue());

        // Edit system 4's position, remove the new system 5.
        swipe(list, "4 ", 0);
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        type(dialog, R.id.til_location, "Fenster");
        // Button 1 removes system 5. No dialog is confirmed here, and the count drops to one at
        // once.
        swipe(list, "5 ", 1);
        systems = systems(jobId, room);
        assertEquals(1, systems.size());
        assertEquals("Fenster", systems.get(0).posDescription());

        MobileSystem installed = deactivateInstalledSystem(list);
        assertEquals(3, adapter.mSystemList.size());
        assertNotNull(installed.dateRemoved());
        // The query for room 41 with no uuid still returns one system. The deactivated system
        // keeps its row and gets a removal date and the DELETE flag.
        assertEquals(1, SystemTrapView.getSystemTrapToRoomIdRoomUuid(jobId, OBJECT_ID, 41, null).size());
    }

    @Test
    public void jobWhosePlanJobIsGoneOpensWithTimetrackingAndTakesAChange() {
        Intent intent = structureIntent();
        // The plan job row is deleted with raw SQL before the activity is built, so the screen
        // opens for a job that has no plan job.
        Database.getInstance().getWritableDatabase().execSQL("DELETE FROM planmobilejob WHERE pk_planmobilejob = 1003");
        PrefUtils.setUseTimetracking(true);
        ObjectStructureActvity activity = Robolectric.buildActivity(ObjectStructureActvity_.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_building);

        try {
            type(add(list, BuildingAddItem.class), R.id.til_building, "Halle B");
            // Two buildings means the seeded one plus "Halle B", so the change was saved even
            // without the plan job.
            assertEquals(2, BuildingView.getBuildingsToObjectAndMobileJob(OBJECT_ID, intent.getStringExtra("mMobileJobId")).size());
        } finally {
            // Runs even when the assertion fails, so the singleton does not carry a running
            // activity into later tests.
            Timetracker.getInstance().endDay(); // the change started tracking; the tracker outlives the test
        }
    }

    @Test
    public void systemOfAFinishedJobIsDeactivated() {
        Intent intent = structureIntent();
        // The job is saved as finished before the activity is built, so the screen loads it in
        // that state. The helper below then expects the same DELETE flag.
        MobileJob.findById(intent.getStringExtra("mMobileJobId")).isJobFinished(true).save();
        ObjectStructureActvity activity = Robolectric.buildActivity(ObjectStructureActvity_.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_building);

        deactivateInstalledSystem(list);
    }

    /** The capture hub of job 1003 opens its structure. */
    private static Intent structureIntent() {
        // The hub only records the Intent for the structure screen; each test builds the activity
        // from it.
        CaptureSelectionActivity hub = CaptureTestSupport.openHub();
        hub.findViewById(R.id.ll_structure).performClick();
        return shadowOf(hub).getNextStartedActivity();
    }

    /** Installed system 1 (trap 501) in Halle A / Erdgeschoss / Wareneingang is deactivated. */
    private static MobileSystem deactivateInstalledSystem(RecyclerView list) {
        // Each level must be expanded by name before the rows below it exist in the adapter.
        expand(list, ExpandableBuildingItem.class, "Halle A");
        expand(list, ExpandableSectionItem.class, "Erdgeschoss");
        expand(list, ExpandableRoomItem.class, "Wareneingang");
        swipe(list, "1 ", 1);
        // Idling lets the confirmation dialog appear before it is read as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Waits until the dialog has closed, which means the deactivation has been applied.
        OfficeSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The system is reloaded by unique_id "T501" from the database rather than from the
        // adapter.
        MobileSystem installed = Select.from(MobileSystem.class).whereColumnEquals("unique_id", "T501").queryObject();
        assertEquals(MobileSystemSchema.FlagDirtyEnum.DELETE.value(), installed.flagDirty());
        return installed;
    }

    private static List<SystemTrapView> systems(String jobId, RoomView room) {
        return SystemTrapView.getSystemTrapToRoomIdRoomUuid(jobId, OBJECT_ID, room.roomId(), room.roomUuid());
    }

    /**
     * Returns the item view of the first row whose adapter item is an instance of type. A null
     * text matches any row of that type; otherwise the item's toString must start with text.
     */
    private static View row(RecyclerView list, Class<?> type, String text) {
        StructureAdapter adapter = (StructureAdapter) list.getAdapter();
        // A manual measure and layout at 480 by 8000 px makes the RecyclerView bind view holders
        // for the rows. Without it, findViewHolderForAdapterPosition finds no holder, because
        // Robolectric lays nothing out by itself.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (type.isInstance(adapter.getItem(i)) && (text == null || adapter.getItem(i).toString().startsWith(text))) {
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        // Fails with the type and text that were looked for, so a missing row is easy to identify.
        throw new AssertionError("no row " + type.getSimpleName() + " " + text);
    }

    /** Clicks the first add row of the type; its dialog. */
    private static MaterialDialog add(RecyclerView list, Class<?> type) {
        // The tv_add view of the add row opens the dialog, which is then read as the latest
        // dialog.
        row(list, type, null).findViewById(R.id.tv_add).performClick();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void expand(RecyclerView list, Class<?> type, String name) {
        row(list, type, name).findViewById(R.id.sl_layout).performClick();
    }

    /** Clicks a left swipe button (0 edit, 1 delete or deactivate) of a system row. */
    private static void swipe(RecyclerView list, String system, int button) {
        // The first child of sl_layout holds the swipe buttons. They are clicked directly, with no
        // swipe gesture.
        ViewGroup swipe = row(list, SystemItem.class, system).findViewById(R.id.sl_layout);
        ((ViewGroup) swipe.getChildAt(0)).getChildAt(button).performClick();
    }

    /** Picks an entry of the spinner list that is open. */
    private static void choose(int index) {
        // The open spinner list is read from the application's latest popup window, whose last
        // child is the ListView.
        ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf((ListView) popup.getChildAt(popup.getChildCount() - 1)).performItemClick(index);
    }

    /** Types into the dialog's field and confirms. */
    private static void type(MaterialDialog dialog, int layoutId, String text) {
        ((TextInputLayout) dialog.findViewById(layoutId)).getEditText().setText(text);
        // Each call also confirms with POSITIVE, so callers get a saved value or, for an empty
        // text, an open dialog.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }
}
