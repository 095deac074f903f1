/*
 * Opens the preparation screen from the order overview and checks what its pages write to the
 * database and what they list. These are the system-kind page, the structure filter, the open
 * actions and the values of the last visit. setUp imports the office data again before each test,
 * so ids such as job 1002, open action 9001 and trap 503 refer to that imported data.
 * openPreparation must run before page, because page looks only among fragments the activity
 * already holds. One test edits the imported rows with SQL before opening the screen, so the
 * screen reads the changed values.
 */
package com.dalratia.pestsoft.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalratia.pestsoft.OfficeSupport;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.ActionState;
import com.dalratia.pestsoft.db.Database;
import com.dalratia.pestsoft.db.MobileDetailView;
import com.dalratia.pestsoft.db.MobileJobAction;
import com.dalratia.pestsoft.db.PlanMobileDetailsSchema.EntityType;
import com.dalratia.pestsoft.ui.filter.PrepStructureFilterFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreparationTest {

    @Before
    public void setUp() {
        OfficeSupport.importAll();
    }

    /** Overview → preparation, with the pages of all four sections made. */
    static PreparationActivity openPreparation(int jobId) {
        OrderOverviewActivity overview = OrderOverviewTest.openOverview(jobId);
        overview.findViewById(R.id.tv_overview_preparation).performClick();
        Intent intent = shadowOf(overview).getNextStartedActivity();
        PreparationActivity prep = Robolectric.buildActivity(PreparationActivity_.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return prep;
    }

    /**
     * Returns the view of the first fragment that is an instance of type, and fails with the
     * type's name if none is present. The returned view is null if that fragment has no view yet.
     */
    static View page(PreparationActivity prep, Class<?> type) {
        for (Fragment fragment : prep.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getName());
    }

    @Test
    public void chosenKindAndBuildingAreStoredAndReportedAsChanges() {
        // Job 1002 plans the insect traps of object 12; its kitchen also has a rodent trap.
        PreparationActivity prep = openPreparation(1002);
        RecyclerView kinds = page(prep, PrepSystemFragment.class).findViewById(R.id.rv_trap_kind);
        // Trap kind rows are searched by the label of their checkbox. Rows without that checkbox
        // are skipped, and the loop stops after the first click so the kind is not toggled twice.
        for (int i = 0; i < kinds.getAdapter().getItemCount(); i++) {
            CheckBox kind = CaptureOrderTest.row(kinds, i).findViewById(R.id.cb_trap_kind);
            if (kind != null && "Nager".equals(kind.getText().toString())) {
                kind.performClick();
                break;
            }
        }
        // A click on a kind is stored at once, before the screen is left, as a system-kind detail
        // of job 1002.
        assertTrue(MobileDetailView.getMobileDetailIds(1002, EntityType.SYSTEMKIND).contains("1"));

        RecyclerView structure = page(prep, PrepStructureFilterFragment.class).findViewById(R.id.rv_prep_filter);
        CaptureOrderTest.row(structure, 0).findViewById(R.id.cb_sectionName).performClick();
        // The exact list check shows that the first structure row stores building 22 and nothing
        // else.
        assertEquals(Arrays.asList("22"), MobileDetailView.getMobileDetailIds(1002, EntityType.BUILDING));

        // Leaving through the home button must report RESULT_CHANGED, because the two clicks above
        // changed stored details.
        shadowOf(prep).clickMenuItem(android.R.id.home);
        assertEquals(PreparationActivity.RESULT_CHANGED, shadowOf(prep).getResultCode());
    }

    @Test
    public void openActionIsSetInProgressAndLastValuesShow() {
        PreparationActivity prep = openPreparation(OrderOverviewTest.JOB_ID);
        View open = page(prep, PrepOpenFragment.class);
        RecyclerView actions = open.findViewById(R.id.rv_prep_open_list);
        // The row at position 1 is selected first; the progress control then acts on that action,
        // open action 9001.
        CaptureOrderTest.row(actions, 1).performClick();
        open.findViewById(R.id.ll_prep_open_progress).performClick();
        // The state is read back from the database, so the click must store IN_PROGRESS rather
        // than only show it.
        assertEquals(ActionState.IN_PROGRESS, MobileJobAction.getMobileJobActionByOpenActionId(9001).actionStateId());

        RecyclerView last = page(prep, PrepLastFragment.class).findViewById(R.id.rv_prep_last_list);
        // Of the last visit's values only the infested system 3 (7 of limit 5) is listed.
        assertEquals(1, last.getAdapter().getItemCount());
        TextView second = CaptureOrderTest.row(last, 0).findViewById(R.id.tv_last_list_second);
        // Only the end of the text is checked, so the label in front of the count can change
        // without breaking the test.
        assertTrue(second.getText().toString().endsWith(" 7 Stück"));
    }

    @Test
    public void lastValuesShowATrapCheckedWithoutStatus() {
        // The last visit checked system 3 (7 of limit 5) without giving it a status.
        Database.getInstance().getWritableDatabase().execSQL("UPDATE lastjobtrap SET fk_trap_status = NULL WHERE fk_trap = 503");
        PreparationActivity prep = openPreparation(OrderOverviewTest.JOB_ID);
        RecyclerView last = page(prep, PrepLastFragment.class).findViewById(R.id.rv_prep_last_list);
        assertEquals(1, last.getAdapter().getItemCount());
        TextView second = CaptureOrderTest.row(last, 0).findViewById(R.id.tv_last_list_second);
        assertTrue(second.getText().toString().endsWith(" 7 Stück"));
    }

    @Test
    public void openActionsLeftSwipeButtonsShowItsPicturesAndNotes() {
        // Open action 9001 has a picture and the note "Loch in der Wand abdichten".
        PreparationActivity prep = openPreparation(OrderOverviewTest.JOB_ID);
        RecyclerView actions = page(prep, PrepOpenFragment.class).findViewById(R.id.rv_prep_open_list);
        // The swipe layout's first child holds the left-hand buttons: child 0 opens the pictures
        // and child 1 opens the notes.
        ViewGroup leftButtons = (ViewGroup) ((ViewGroup) CaptureOrderTest.row(actions, 1).findViewById(R.id.sl_layout)).getChildAt(0);
        leftButtons.getChildAt(0).performClick();
        Intent gallery = shadowOf(prep).getNextStartedActivity();
        assertEquals(GalleryActivity_.class.getName(), gallery.getComponent().getClassName());
        // The gallery is started in open-action mode rather than for a normal action.
        assertTrue(gallery.getBooleanExtra(GalleryActivity_.M_OPEN_ACTION_MODE_EXTRA, false));
        leftButtons.getChildAt(1).performClick();
        assertEquals("Loch in der Wand abdichten", ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems().get(0).toString());
    }
}
