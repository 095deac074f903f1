/*
 * Drives the capture screens in Robolectric to record actions on job 1003. Object-level actions
 * are added from ObjectActionActivity, opened through the capture hub, and are given a note,
 * opened in the gallery and deleted; a section-level action is checked against the tenant filter.
 * Trap-level actions go through TrapActionActivity, reached from a captured trap. One is checked
 * against the trap's actionRequired flag, and one is copied to other traps in CopyActionActivity.
 * Robolectric only records started intents, so each screen is built from the intent the previous
 * one started. The private helpers turn spinner, popup and RecyclerView interaction into single
 * calls that idle or lay out as needed.
 */
package com.dalratia.pestsoft.ui;

import android.app.AlertDialog;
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
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.dalratia.pestsoft.OfficeSupport;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.ExportActionType;
import com.dalratia.pestsoft.db.MobileJobAction;
import com.dalratia.pestsoft.db.MobileJobProduct;
import com.dalratia.pestsoft.db.MobileJobTrap;
import com.dalratia.pestsoft.db.ReferenceType;
import com.dalratia.pestsoft.ui.copyaction.CopyActionActivity_;
import com.dalratia.pestsoft.ui.spinner.MaterialSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Actions of job 1003: at object level from the capture hub, at trap level from a trap's capture. */
@RunWith(RobolectricTestRunner.class)
public class ActionTest {

    @Before
    public void setUp() {
        // Every test starts from a full import, so rooms, products and traps 501 to 503 exist.
        OfficeSupport.importAll();
    }

    @Test
    public void objectActionWithProductInARoomGetsANoteAndIsDeleted() {
        CaptureSelectionActivity hub = CaptureTestSupport.openHub();
        hub.findViewById(R.id.ll_object).performClick();
        // The hub only records the start, and the intent carries mMobileJobId, which is used later
        // to query the saved actions.
        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(ObjectActionActivity_.class.getName(), intent.getComponent().getClassName());
        ObjectActionActivity activity = Robolectric.buildActivity(ObjectActionActivity_.class, intent).setup().get();
        String jobId = intent.getStringExtra("mMobileJobId");

        // Halle A / Erdgeschoss / Lager (room 42)
        select(activity, R.id.sp_buildings_, 1);
        select(activity, R.id.sp_sections_, 1);
        select(activity, R.id.sp_rooms_, 1);
        // pick is needed because sp_action is a MaterialSpinner that opens a popup list rather
        // than a plain Spinner.
        pick(activity.findViewById(R.id.sp_action), 2); // Fraßköder ausgelegt, opens the products
        choose(0); // Rodentizid Köder, in g
        ((EditText) activity.findViewById(R.id.et_product_amount)).setText("3");
        // Adding creates the action and a product row holding the typed amount.
        activity.findViewById(R.id.btn_add_action).performClick();

        List<MobileJobAction> actions = MobileJobAction.getMobileJobActionsForMobileJob(jobId);
        assertEquals(1, actions.size());
        MobileJobAction action = actions.get(0);
        assertEquals(ReferenceType.ROOM, action.typeRef());
        // Room 42 was the room chosen above; product 1 is the one chosen in the popup.
        assertEquals(42, action.refKey().intValue());
        assertEquals(1, action.productId().intValue());
        MobileJobProduct product = MobileJobProduct.getExistingMobileJobProductForAction(action.id());
        // The quantity is compared as a float with a small tolerance.
        assertEquals(3f, product.productQuantity(), 0.001f);
        RecyclerView list = activity.findViewById(R.id.rv_action_list);
        assertEquals(1, list.getAdapter().getItemCount());

        menu(list, R.id.action_note);
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextInputLayout) note.findViewById(R.id.til_remark)).getEditText().setText("Fraßspuren am Regal");
        note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled so any work posted by the dialog's button has run before the
        // note is read back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fraßspuren am Regal", MobileJobAction.findById(action.id()).note());

        // The gallery of the action's pictures (PictureAndDrawingTest goes on from this intent).
        menu(list, R.id.action_display_pictures);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity_.class.getName(), gallery.getComponent().getClassName());
        // The gallery intent carries both the action id and the job id.
        assertEquals(action.id(), gallery.getStringExtra("mActionId"));
        assertEquals(jobId, gallery.getStringExtra("mMobileJobId"));

        menu(list, R.id.action_delete);
        // Delete marks the row DELETE rather than removing it, since findById still finds it. It
        // removes the action's product and empties the list.
        assertEquals(ExportActionType.DELETE, MobileJobAction.findById(action.id()).actionType());
        assertNull(MobileJobProduct.getExistingMobileJobProductForAction(action.id()));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void sectionActionStaysListedForTheTenantOfOneOfItsRooms() {
        CaptureSelectionActivity hub = CaptureTestSupport.openHub();
        hub.findViewById(R.id.ll_object).performClick();
        ObjectActionActivity activity = Robolectric.buildActivity(ObjectActionActivity_.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();

        // Halle A / Erdgeschoss, whose one room of tenant 102 is Wareneingang (room 41)
        select(activity, R.id.sp_buildings_, 1);
        select(activity, R.id.sp_sections_, 1);
        pick(activity.findViewById(R.id.sp_action), 1);
        activity.findViewById(R.id.btn_add_action).performClick();
        // No room was chosen, so the action refers to the section.
        assertEquals(ReferenceType.SECTION, MobileJobAction.getMobileJobActionsForMobileJob(activity.mMobileJobId).get(0).typeRef());
        RecyclerView list = activity.findViewById(R.id.rv_action_list);
        assertEquals(1, list.getAdapter().getItemCount());

        Spinner tenants = activity.findViewById(R.id.sp_tenant);
        // Position 1 of the tenant spinner holds address 102.
        assertEquals(102, (int) ((AddressHelper) tenants.getItemAtPosition(1)).mAddress.id());
        select(activity, R.id.sp_tenant, 1);
        // Choosing tenant 102 keeps the section action listed, because one of the section's rooms
        // belongs to that tenant.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void trapActionClearsTheActionRequiredFlag() {
        // The trap is saved and then flagged actionRequired before the actions screen opens.
        TrapActionActivity activity = openTrapActions(true);
        pick(activity.findViewById(R.id.sp_action), 1); // Reinigung
        activity.findViewById(R.id.btn_add_action).performClick();

        MobileJobTrap trap = MobileJobTrap.getMobileJobTrapToTrapIdAndUuid(activity.mMobileJobId, 503, "T503");
        // Adding an action clears the flag on the saved trap row.
        assertFalse(trap.actionRequired());
        List<MobileJobAction> actions = MobileJobAction.getMobileJobActionConsideringOpenActions(activity.mMobileJobId, ReferenceType.TRAP, 503, "T503", 0);
        assertEquals(1, actions.size());
        // Spinner entry 1 was saved as action type 3.
        assertEquals(3, actions.get(0).actionTypeId().intValue());
    }

    @Test
    public void copyActionWithProductToOtherTraps() {
        TrapActionActivity activity = openTrapActions(false);
        // No flag is set here and the trap is not saved first.
        pick(activity.findViewById(R.id.sp_action), 0); // Köder ersetzt, opens the products
        choose(0); // Rodentizid Köder, in g
        ((EditText) activity.findViewById(R.id.et_product_amount)).setText("2");
        activity.findViewById(R.id.btn_add_action).performClick();
        RecyclerView actions = activity.findViewById(R.id.rv_action_list);
        // Copying from the row's menu starts CopyActionActivity.
        menu(actions, R.id.action_copy);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CopyActionActivity_.class.getName(), intent.getComponent().getClassName());
        // Robolectric's spinners report setSelection at once; the screen relies on the framework's
        // report after layout (its adapter is made after the type spinner's selection).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        final CopyActionActivity_ copy;
        try {
            copy = Robolectric.buildActivity(CopyActionActivity_.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // The property is cleared in finally, so later tests keep Robolectric's default
            // spinner behaviour.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        final RecyclerView list = copy.findViewById(R.id.rv_trap_list);
        // The trap list loads in the background; the test waits until the progress view is gone.
        OfficeSupport.waitFor(() -> copy.findViewById(R.id.ll_progress).getVisibility() == View.GONE);
        // The filter menu item shows the type spinner.
        shadowOf(copy).clickMenuItem(R.id.action_filter);
        // The list opens filtered to the action's trap type (Klebefalle); the user chooses all types.
        ((Spinner) copy.findViewById(R.id.sp_type)).setSelection(0);
        assertEquals(2, list.getAdapter().getItemCount()); // traps 1 and 2; 3 is the action's own
        for (int i = 0; i < 2; i++) {
            // Each row is selected through its checkbox; the action mode title then shows the
            // count "2".
            row(list, i).findViewById(R.id.cb_selected).performClick();
        }
        ToolbarActionMode selectMode = copy.findViewById(R.id.tb_actionmode);
        assertEquals("2", selectMode.getTitle().toString());
        selectMode.getMenu().performIdentifierAction(R.id.job_action_accept, 0);
        // Accepting starts the copy, and the screen finishes when it is done.
        OfficeSupport.waitFor(copy::isFinishing);

        String jobId = activity.mMobileJobId;
        for (int trapId : new int[]{501, 502}) {
            // Each target trap gets exactly one copy of action type 1 with product 1 at amount 2,
            // and a MobileJobTrap row now exists for it.
            List<MobileJobAction> copies = MobileJobAction.getMobileJobActionConsideringOpenActions(jobId, ReferenceType.TRAP, trapId, "T" + trapId, 0);
            assertEquals(1, copies.size());
            assertEquals(1, copies.get(0).actionTypeId().intValue());
            MobileJobProduct product = MobileJobProduct.getExistingMobileJobProductForAction(copies.get(0).id());
            assertEquals(1, product.productId().intValue());
            assertEquals(2f, product.productQuantity(), 0.001f);
            assertTrue(MobileJobTrap.getMobileJobTrapToTrapIdAndUuid(jobId, trapId, "T" + trapId) != null);
        }
    }

    /** Systems of job 1003 → trap 3 (503) → its actions; the trap captured, flagged if asked. */
    private static TrapActionActivity openTrapActions(boolean actionRequired) {
        // The path runs from the systems list through system 3's row and btn_change to
        // CaptureTrapActivity, whose action button starts the actions screen. That intent is taken
        // before any save.
        CaptureOrderActivity systems = CaptureOrderTest.openSystems();
        RecyclerView list = systems.findViewById(R.id.rv_trap_list);
        CaptureOrderTest.row(list, CaptureOrderTest.trapPosition((CaptureListAdapter) list.getAdapter(), 3)).performClick();
        systems.findViewById(R.id.btn_change).performClick();
        CaptureTrapActivity trap = (CaptureTrapActivity) Robolectric.buildActivity(CaptureTrapActivity_.class,
                shadowOf(systems).getNextStartedActivity()).setup().get();
        trap.findViewById(R.id.btn_trap_action).performClick();
        Intent intent = shadowOf(trap).getNextStartedActivity();
        // When flagged, the trap is saved with infest value 2. The test waits for its row and then
        // sets actionRequired on it.
        if (actionRequired) {
            ((EditText) trap.findViewById(R.id.et_infest_value)).setText("2");
            trap.findViewById(R.id.btn_save).performClick();
            String jobId = intent.getStringExtra("mMobileJobId");
            OfficeSupport.waitFor(() -> MobileJobTrap.getMobileJobTrapToTrapIdAndUuid(jobId, 503, "T503") != null);
            // As the watch's "checked record" marks it.
            MobileJobTrap.getMobileJobTrapToTrapIdAndUuid(jobId, 503, "T503").actionRequired(true).save();
        }
        return (TrapActionActivity) Robolectric.buildActivity(TrapActionActivity_.class, intent).setup().get();
    }

    /**
     * Sets the spinner and idles the main looper, so selection listeners posted there have run
     * before the test reads the screen.
     */
    private static void select(android.app.Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView makes no view holders until it is measured and laid out. 480 by 4000
        // pixels leaves room for the rows; a position that was not laid out returns null and fails
        // on itemView.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens an action's popup menu in the list and picks the item. */
    private static void menu(RecyclerView list, int item) {
        // Always row 0: where this is used, the chosen action is the list's only row.
        row(list, 0).findViewById(R.id.ib_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item is handed straight to the popup's listener, without tapping the menu.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /** Taps the spinner and picks an entry of the list it opens. */
    private static void pick(MaterialSpinner spinner, int index) {
        long t = SystemClock.uptimeMillis();
        // MaterialSpinner opens its list on an ACTION_UP touch on its edit text; a single event at
        // point 1,1 is enough.
        spinner.getEditText().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        choose(index);
    }

    /** Picks an entry of the spinner list that is open. */
    private static void choose(int index) {
        ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The list is taken as the last child of the latest popup window's content.
        shadowOf((ListView) popup.getChildAt(popup.getChildCount() - 1)).performItemClick(index);
    }
}
