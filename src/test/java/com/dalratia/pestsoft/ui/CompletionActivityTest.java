/*
 * Robolectric tests for the completion screen and the screens it opens, run against a local
 * OfficeServer started in setUp, with the office data imported afterwards. openCompletion builds
 * the order overview for a plan line and taps finish; start then builds whichever activity the
 * last tap started, resolving the class from the intent. Tests act on switches, swipe rows,
 * dialogs and result intents, then check MobileJob and related rows, shared preferences, files in
 * the office inbox and the job states the office recorded. The static helpers, some of them
 * public, cover sending, list layout, dialog handling and text search in view trees.
 */
package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalratia.pestsoft.db.MobileJobAction;
import com.dalratia.pestsoft.db.MobileJobProduct;
import com.dalratia.pestsoft.db.ProductView;
import com.dalratia.pestsoft.db.ReferenceType;
import com.dalratia.pestsoft.ui.spinner.MaterialSpinner;
import org.robolectric.shadows.ShadowDialog;
import java.util.List;

import android.content.DialogInterface;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import com.dalratia.pestsoft.db.MobileJobAttach;
import com.dalratia.pestsoft.db.MobileJobAttachment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import android.support.v4.content.FileProvider;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipInputStream;
import java.io.InputStream;
import java.nio.file.Files;

import android.app.Dialog;
import org.robolectric.RuntimeEnvironment;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.dalratia.pestsoft.db.MobileJobTrap;
import com.dalratia.pestsoft.utils.DateUtils;
import java.util.Date;

import com.dalratia.pestsoft.OfficeSupport;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.ExportActionType;
import com.dalratia.pestsoft.db.LocalState;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import office.OfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the completion screen, each opened from the order overview as the app does. */
@RunWith(RobolectricTestRunner.class)
public class CompletionActivityTest {

    /** Plan job 1003 (object 11, in work) and its plan line for USER_ID. */
    static final int PLAN_JOB = 1003;
    static final int PLAN_WORKER = 2004;

    /**
     * A new server is started for every test; tests read its inbox files and recorded job states
     * and change its device status.
     */
    OfficeServer office;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots it read once per JVM; each test has its own files folder
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The cache is a private static field of FileProvider, so reflection must open it before
        // it can be cleared.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        office = OfficeSupport.start();
        OfficeSupport.importAll();
    }

    static CompletionActivity_ openCompletion() {
        return openCompletion(PLAN_JOB, PLAN_WORKER);
    }

    /** Opens the order overview of the plan line as the job list does and taps "finish". */
    static CompletionActivity_ openCompletion(int planJob, int planWorker) {
        Intent intent = OrderOverviewActivity_.intent(Application.getContext())
                .mPlanMobileJobId(planJob).mPlanMobileWorkerId(planWorker).get();
        Activity overview = Robolectric.buildActivity(OrderOverviewActivity_.class, intent).setup().get();
        // The cast fails if the finish tap starts any screen other than the completion screen.
        return (CompletionActivity_) start(overview.findViewById(R.id.tv_overview_finish), overview);
    }

    /** Taps the view and builds the activity that its screen started. */
    static Activity start(View tap, Activity from) {
        tap.performClick();
        return start(from);
    }

    /** Builds the activity that the given one started last. */
    static Activity start(Activity from) {
        // Takes the intent off the shadow's queue, so each started intent is consumed once; the
        // assertion fails the test when the tap started nothing.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        // setup() runs the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(classOf(next), next).setup().get();
        // Runs work that the new screen posted to the main looper, such as list loading, before
        // the test looks at its views.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Resolves the activity class from the intent's component name. An intent without a
            // component would throw here, and a name that no class matches turns into an
            // AssertionError carrying the cause.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static MobileJob job() {
        // Looks the job up again through the plan job on each call; tests call it after every
        // action instead of holding one instance.
        return PlanMobileJob.findById(PLAN_JOB).getMobileJob();
    }

    @Test
    public void completedSwitchSetsExecutedDateAndOutgoingStateAndNotesPersist() {
        CompletionActivity_ completion = openCompletion();
        assertTrue(job().orderDateExecuted() == null);

        // Each switch saves on tap, with no separate save step, so the job is read straight
        // afterwards without waiting.
        completion.findViewById(R.id.sw_completed).performClick();
        completion.findViewById(R.id.sw_manual_notes).performClick();

        MobileJob job = job();
        assertNotNull(job.orderDateExecuted());
        assertTrue(job.isJobFinished());
        assertEquals(LocalState.OUTGOING, job.localState());
        assertTrue(job.hasManualNotes());

        // On a fresh screen the notes switch is restored from the job, and the completed switch is
        // disabled once the job is finished.
        CompletionActivity_ again = openCompletion();
        assertTrue(((android.widget.Switch) again.findViewById(R.id.sw_manual_notes)).isChecked());
        assertFalse(again.findViewById(R.id.sw_completed).isEnabled());
    }

    /** Taps the swipe button with the given text in a list row (the row's delete). */
    static void tapSwipeButton(View row, String text) {
        // Walks the row depth first and clicks every TextView whose text equals the given text. It
        // keeps going after a click, so all matching views in the row are clicked.
        if (row instanceof TextView && text.contentEquals(((TextView) row).getText())) {
            row.performClick();
        } else if (row instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                tapSwipeButton(((ViewGroup) row).getChildAt(i), text);
            }
        }
    }

    static RecyclerView list(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // The list is measured and laid out at a fixed 1080 by 1920 so that the RecyclerView binds
        // its rows; without this pass getChildAt finds no children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static void addProduct(ProductActivity_ screen, int productId, String amount) {
        MaterialSpinner spinner = screen.findViewById(R.id.sp_product);
        // The loop picks the product by id, and the last match wins if the id occurs more than
        // once.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((ProductView) spinner.getAdapter().getItem(i)).productId() == productId) {
                spinner.setSelection(i);
            }
        }
        ((EditText) screen.findViewById(R.id.et_product_amount)).setText(amount);
        screen.findViewById(R.id.btn_add_product).performClick();
        // Runs the list refresh posted by the add click, so the saved rows and list children are
        // current when the helper returns.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void productsAddUpPerUnitRemoveBySwipeAndDetailsDeleteTheirActions() {
        CompletionActivity_ completion = openCompletion();
        String jobId = job().id();
        completion.findViewById(R.id.ll_used_products).performClick();
        ProductActivity_ products = (ProductActivity_) start(completion);

        // Worked example: adding product 2 with 2 and then with 3 leaves one row with quantity 5,
        // not two rows.
        addProduct(products, 2, "2");
        addProduct(products, 2, "3");
        List<MobileJobProduct> rows = MobileJobProduct.getMobileJobProductsUpdate(jobId);
        assertEquals(1, rows.size());
        assertEquals(5f, rows.get(0).productQuantity(), 0.001f);

        // The swipe delete on the only row removes the product from the job's update rows.
        tapSwipeButton(list(products, R.id.rv_product).getChildAt(0), products.getString(R.string.Loeschen));
        assertTrue(MobileJobProduct.getMobileJobProductsUpdate(jobId).isEmpty());

        // an object action that used product 2, stored as the object action screen stores it
        MobileJobAction action = new MobileJobAction(null);
        // The action, its product row (linked by mobilejobActionId) and a picture (typeRef ACTION
        // with refKey set to the action id) are built the way the object action screen stores
        // them, so deleting the action can reach all three.
        action.actionType(ExportActionType.UPDATE).mobileJobId(jobId).typeRef(ReferenceType.OBJECT)
                .refKey(job().objectId()).refUuid(null).productId(2).actionQuantity(4f).note("");
        action.save();
        MobileJobProduct used = new MobileJobProduct(null);
        used.actionType(ExportActionType.UPDATE).mobileJobId(jobId).productId(2).productQuantity(4f)
                .productUnitId(2).mobilejobActionId(action.id());
        used.save();
        MobileJobAttach picture = new MobileJobAttach(null);
        picture.actionType(ExportActionType.UPDATE).mobileJobId(jobId).typeRef(ReferenceType.ACTION)
                .refKey(action.id()).dataType("jpg").dataFilenameExt("P1.jpg");
        picture.save();

        // The products screen is reopened so that its list loads the rows saved just above.
        products = (ProductActivity_) start(completion.findViewById(R.id.ll_used_products), completion);
        list(products, R.id.rv_product).getChildAt(0).findViewById(R.id.sl_layout).performClick();
        ProductDetailsActivity_ details = (ProductDetailsActivity_) start(products);
        assertEquals(1, list(details, R.id.rv_action_list).getChildCount());

        tapSwipeButton(list(details, R.id.rv_action_list).getChildAt(0), details.getString(R.string.Loeschen));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The action and its picture stay in the database with action type DELETE, while the
        // product row leaves the update list and the details screen finishes.
        assertEquals(ExportActionType.DELETE, MobileJobAction.findById(action.id()).actionType());
        assertEquals(ExportActionType.DELETE, MobileJobAttach.findById(picture.id()).actionType());
        assertTrue(MobileJobProduct.getMobileJobProductsUpdate(jobId).isEmpty());
        assertTrue(details.isFinishing());
    }

    @Test
    public void customerSignatureWithAPickedOrAnAddedContactIsStoredOnTheJob() {
        CompletionActivity_ completion = openCompletion();
        completion.findViewById(R.id.btn_add_signature).performClick();
        // The signature screen is started for a result, so the intent is taken from the for-result
        // queue.
        ShadowActivity.IntentForResult started = shadowOf(completion).getNextStartedActivityForResult();
        CustomerSignatureActivity_ signature = Robolectric.buildActivity(CustomerSignatureActivity_.class,
                started.intent).setup().get();
        TechnicianSignatureActivityTest.sign(signature.findViewById(R.id.signature_pad));
        signature.onOptionsItemSelected(new RoboMenuItem(R.id.save_button));
        // Hands the signature screen's result back to the completion screen, which stores the
        // signatory and the signature file on the job.
        shadowOf(completion).receiveResult(started.intent, shadowOf(signature).getResultCode(),
                shadowOf(signature).getResultIntent());

        MobileJob job = job();
        // No contact is chosen in this pass, so the signatory stored is the one the screen already
        // had: "Schulz Peter" with address id 103.
        assertEquals("Schulz Peter", job.signatory());
        assertEquals(103, (int) job.addressSignatoryId());
        assertTrue(new File(job.getSignatureFilePath(completion)).length() > 0);
        assertTrue(completion.isFinishing());

        // Opened again because the completion screen finishes after the first signature.
        completion = openCompletion();
        completion.findViewById(R.id.btn_add_signature).performClick();
        started = shadowOf(completion).getNextStartedActivityForResult();
        signature = Robolectric.buildActivity(CustomerSignatureActivity_.class, started.intent).setup().get();
        signature.findViewById(R.id.btn_add_address).performClick();
        // Lets the add-address dialog show before it is read.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextInputLayout) dialog.findViewById(R.id.til_firstname)).getEditText().setText("Anna");
        ((TextInputLayout) dialog.findViewById(R.id.til_lastname)).getEditText().setText("Meier");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TechnicianSignatureActivityTest.sign(signature.findViewById(R.id.signature_pad));
        signature.onOptionsItemSelected(new RoboMenuItem(R.id.save_button));
        shadowOf(completion).receiveResult(started.intent, shadowOf(signature).getResultCode(),
                shadowOf(signature).getResultIntent());

        job = job();
        // Worked example: first name Anna and last name Meier are stored as "Meier Anna", last
        // name first.
        assertEquals("Meier Anna", job.signatory());
        assertTrue(new File(job.getSignatureFilePath(completion)).length() > 0);
    }

    @Test
    public void followUpOrderNumberFromTheRequestScreenIsKeptForTheJob() {
        CompletionActivity_ completion = openCompletion();
        completion.findViewById(R.id.btn_request_followup).performClick();
        ShadowActivity.IntentForResult started = shadowOf(completion).getNextStartedActivityForResult();
        // The follow-up screen must be started with REQUEST_FOLLOWUP for its result to be handled
        // as a follow-up.
        assertEquals(CompletionActivity.REQUEST_FOLLOWUP, started.requestCode);
        Activity request = Robolectric.buildActivity(classOf(started.intent), started.intent).setup().get();
        ((MaterialSpinner) request.findViewById(R.id.sp_request_type)).setSelection(0);
        ((MaterialSpinner) request.findViewById(R.id.sp_request_address)).setSelection(0);
        request.findViewById(R.id.btn_request_ok).performClick();
        // The confirmation dialog appears only after the request has gone to the office, so the
        // test polls for a shown AlertDialog.
        OfficeSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(completion).receiveResult(started.intent, shadowOf(request).getResultCode(),
                shadowOf(request).getResultIntent());

        String number = office.lastOrderNumber();
        assertNotNull(number);
        // The order number the office issued last is kept in the "FollowUpJobs" preferences under
        // the job id.
        assertEquals(number, completion.getSharedPreferences("FollowUpJobs", 0).getString(job().id(), null));
        // A reopened completion screen shows that number after a leading space.
        assertEquals(" " + number, ((TextView) openCompletion().findViewById(R.id.tv_followup_count)).getText().toString());
    }

    @Test
    public void workConfirmationDocumentIsStoredForTheJob() throws Exception {
        CompletionActivity_ completion = openCompletion();
        completion.findViewById(R.id.ll_work_confirm).performClick();
        WorkConfirmActivity_ confirm = (WorkConfirmActivity_) start(completion);
        confirm.findViewById(R.id.btn_add_work_confirm).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(confirm).getNextStartedActivityForResult();
        // The add button starts a chooser; the intent wrapped inside it asks for content with
        // ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        File sheet = new File(confirm.getCacheDir(), "bestaetigung.pdf");
        // The picked file is 8 bytes long, so a length of 8 below shows that the stored file holds
        // the picked content.
        Files.write(sheet.toPath(), "%PDF-1.4".getBytes());
        // Simulates a successful pick by returning the file's uri as the result data.
        shadowOf(confirm).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(sheet)));

        List<MobileJobAttachment> rows = MobileJobAttachment.getAttachmentsForMobileJob(job().id());
        assertEquals(1, rows.size());
        // The work confirmation is stored as attachment category 1, with the picked file name as
        // its description.
        assertEquals(1, (int) rows.get(0).categoryType());
        assertEquals("bestaetigung.pdf", rows.get(0).description());
        assertEquals(8, new File(rows.get(0).getFilePath(confirm)).length());
        // The reopened completion screen counts the one document, shown as " 1".
        assertEquals(" 1", ((TextView) openCompletion().findViewById(R.id.tv_work_confirm_count)).getText().toString());
    }

    /** Waits for a list dialog and confirms its first entry. */
    static void chooseFirst() {
        // Polls because the dialog may appear only after background work.
        OfficeSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Dismissed explicitly so that a following chooseFirst waits for the next dialog instead
        // of matching this one again.
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
    }

    /** Makes the report from the given screen and checks that it is offered for viewing. */
    static void reportIsMadeAndOfferedForViewing(Activity screen, int reportButton) throws Exception {
        screen.findViewById(reportButton).performClick();
        ShadowLooper.idleMainLooper();
        // The first dialog may not come up, so the tenant choice is made only when a list dialog
        // is already showing after the click.
        if (ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()) {
            chooseFirst(); // the tenant
        }
        chooseFirst(); // "view"
        // Choosing "view" starts a chooser; the ACTION_VIEW intent for the PDF is wrapped in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        Uri uri = view.getData();
        assertEquals("com.dalratia.nector.fileProvider", uri.getAuthority());
        // Opening the uri through the content resolver shows that the provider serves the file;
        // the first five bytes must form the PDF header "%PDF-".
        try (InputStream in = screen.getContentResolver().openInputStream(uri)) {
            byte[] head = new byte[5];
            assertEquals(5, in.read(head));
            assertEquals("%PDF-", new String(head, "US-ASCII"));
        }
    }

    @Test
    public void pdfReportIsMadeAndOfferedForViewingThroughTheFileProvider() throws Exception {
        reportIsMadeAndOfferedForViewing(openCompletion(), R.id.comprev_btn_report);
    }

    static List<String> inbox(OfficeServer office) {
        // A missing or unreadable inbox counts as empty, because the IOException yields an empty
        // list.
        try (Stream<Path> files = Files.list(office.inbox())) {
            return files.map(f -> f.getFileName().toString()).collect(Collectors.toList());
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    /** How often the office recorded the state for the plan job. */
    static long recorded(OfficeServer office, String state) {
        // Counts the recorded states for planned order "5003" with the given state; tests compare
        // counts from before and after an action.
        return office.jobStates().stream()
                .filter(s -> s.plannedOrderId.equals("5003") && s.state.equals(state)).count();
    }

    /** Whether some text view under the view shows the text. */
    static boolean shows(View view, String text) {
        // Matches on contained text, not equal text, and searches the whole tree depth first.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void sendFrom(CompletionActivity_ completion) {
        completion.findViewById(R.id.sw_completed).performClick();
        ShadowLooper.idleMainLooper();
        // Every shown dialog is dismissed, not only the note, so none is left above the send
        // button.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss(); // the missing-signature note
        }
        completion.findViewById(R.id.btn_send).performClick();
    }

    /** Sends the job from the completion screen; the job list's "sent jobs" screen after it. */
    Activity sendAndOpenSentList() {
        CompletionActivity_ completion = openCompletion();
        // The inbox and both state counts are taken before sending, so only files and states added
        // by this send are checked.
        List<String> before = inbox(office);
        long sent23 = recorded(office, "23"), sent24 = recorded(office, "24");
        sendFrom(completion);

        // Sending runs in the background; the test polls until the office has recorded both states
        // again.
        OfficeSupport.waitFor(() -> recorded(office, "23") > sent23 && recorded(office, "24") > sent24);
        assertEquals(LocalState.SENT, job().localState());
        List<String> added = inbox(office);
        // Keeps only the file names that this send added to the inbox.
        added.removeAll(before);
        assertTrue(added.toString(), added.stream().anyMatch(f -> f.endsWith("_mobilejob_v5_u7.zip")));
        assertTrue(added.toString(), added.stream().anyMatch(f -> f.contains("_mobilejobworker_")));

        // After sending, the next screen is started from the application context, so the intent is
        // read from the application's shadow.
        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity jobList = Robolectric.buildActivity(classOf(list), list).setup().get();
        // The sent-jobs screen is opened from the job list's menu and then built by start.
        shadowOf(jobList).clickMenuItem(R.id.action_sent_jobs);
        return start(jobList);
    }

    @Test
    public void sentJobIsRecordedByTheOfficeAndListedUnderSent() {
        Activity sent = sendAndOpenSentList();
        assertTrue(shows(list(sent, R.id.rv_jobs), "#" + job().orderNumber()));
    }

    @Test
    public void completedJobFromTheSentListShowsReadOnlyScreensMakesThePdfAndSendsAgain() throws Exception {
        Activity sent = sendAndOpenSentList();
        View row = list(sent, R.id.rv_jobs).getChildAt(0);
        // Clicks the outermost clickable view in the row that shows the job's order number.
        clickFirst(row, "#" + job().orderNumber());
        ShadowActivity.IntentForResult started = shadowOf(sent).getNextStartedActivityForResult();
        CompletedJobActivity_ completed = Robolectric.buildActivity(CompletedJobActivity_.class, started.intent)
                .setup().get();

        ProductActivity_ products = (ProductActivity_) start(completed.findViewById(R.id.ll_used_products), completed);
        // In the read-only products screen the top area is hidden.
        assertEquals(View.GONE, products.findViewById(R.id.ll_top).getVisibility());
        completed.findViewById(R.id.ll_overview).performClick();
        Intent overview = shadowOf(completed).getNextStartedActivity();
        assertEquals(CompletionOverviewActivity_.class.getName(), overview.getComponent().getClassName());
        // The overview is opened with mReadOnly set to true.
        assertTrue(overview.getBooleanExtra("mReadOnly", false));
        reportIsMadeAndOfferedForViewing(completed, R.id.ll_report);

        long sent24 = recorded(office, "24");
        completed.findViewById(R.id.ll_send_again).performClick();
        // Send again closes the screen with RESULT_OK, and that result is handed to the sent list,
        // which sends the job again; the test polls until state "24" is recorded once more.
        assertEquals(Activity.RESULT_OK, shadowOf(completed).getResultCode());
        shadowOf(sent).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(completed).getResultIntent());
        OfficeSupport.waitFor(() -> recorded(office, "24") > sent24);
    }

    @Test
    public void pictureWhoseFileIsGoneIsDroppedBeforeTheJobIsSent() throws Exception {
        CompletionActivity_ completion = openCompletion();
        MobileJobAttach picture = missingPicture(job().id());
        long sent24 = recorded(office, "24");
        sendFrom(completion);
        // Confirming the repair comes between the send tap and the wait, so the upload runs only
        // after the missing picture has been handled.
        confirmRepair(completion);
        OfficeSupport.waitFor(() -> recorded(office, "24") > sent24);
        assertReportedGone(office, picture);
    }

    /** A picture of the job as the gallery stores it, whose file is gone. */
    public static MobileJobAttach missingPicture(String jobId) {
        // No file is written for gone.jpg, so the job holds a picture row whose file is absent.
        MobileJobAttach picture = new MobileJobAttach(null).actionType(ExportActionType.UPDATE).mobileJobId(jobId)
                .typeRef(ReferenceType.ACTION).refKey("9001").dataType("jpg").dataFilenameExt("gone.jpg").dataTitle("");
        picture.save();
        return picture;
    }

    /**
     * Confirms the repair that the binary check offers for the missing files. The repair is held
     * back until the click has been handled, so nothing may be sent before it.
     */
    public static void confirmRepair(Activity screen) {
        String problems = screen.getString(R.string.ProblemeDateien1);
        // Polls for the MaterialDialog whose content starts with the ProblemeDateien1 text.
        OfficeSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().startsWith(problems));
        List<Runnable> held = new ArrayList<>();
        // While the override is set, every AsyncTask started from the click is collected in held
        // instead of running.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Runs the click's main-looper work first; the override is then removed and the held tasks
        // run on the shared thread pool in the order they were started.
        ShadowLooper.idleMainLooper();
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
    }

    /** The office learns from the upload that the picture is gone, instead of waiting for its file. */
    public static void assertReportedGone(OfficeServer office, MobileJobAttach picture) throws IOException {
        // Takes the first inbox file whose name contains "_mobilejobattach_"; get() throws if the
        // upload produced no such file.
        Path export = Files.list(office.inbox()).filter(f -> f.getFileName().toString().contains("_mobilejobattach_"))
                .findFirst().get();
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(export))) {
            // Only the first entry of the archive is read, decoded as UTF-8.
            zip.getNextEntry();
            String rows = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
            // The rows must hold the quoted "d" field followed by the picture's quoted id.
            assertTrue(rows, rows.contains("\"d\";\"" + picture.id() + "\""));
        }
    }

    /** Clicks the clickable view that holds the text (a list row). */
    static boolean clickFirst(View view, String text) {
        // Clicks the outermost view that has a click listener and shows the text, then returns the
        // result of performClick. Children are searched only when that view does not match, and
        // the search stops at the first click that returns true.
        if (view.hasOnClickListeners() && shows(view, text)) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickFirst(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void deactivatedDeviceStopsTheSendingWithItsDialog() {
        // The device is set inactive at the office before sending; the finally block sets it
        // active again even when an assertion fails.
        office.setDeviceStatus(OfficeSupport.DEVICE_ID, "0");
        try {
            CompletionActivity_ completion = openCompletion();
            List<String> before = inbox(office);
            long sent24 = recorded(office, "24");
            sendFrom(completion);
            String inactive = completion.getString(R.string.GeraetInaktiv);
            // Polls for the MaterialDialog whose content equals the GeraetInaktiv text.
            OfficeSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                    && inactive.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
            // When the device is inactive the job stays OUTGOING, no file reaches the inbox and no
            // new "24" state is recorded.
            assertEquals(LocalState.OUTGOING, job().localState());
            assertEquals(before, inbox(office));
            assertEquals(sent24, recorded(office, "24"));
        } finally {
            office.setDeviceStatus(OfficeSupport.DEVICE_ID, "1");
        }
    }

    /** A trap as the trap capture screen stores it. */
    static void capture(String jobId, int trapId, int infest, int status) {
        MobileJobTrap trap = new MobileJobTrap(null);
        trap.actionType(ExportActionType.UPDATE);
        trap.mobileJobId(jobId);
        trap.trapId(trapId);
        trap.uuidSystem(null);
        trap.trapUnitId(1);
        // Every trap is saved with unit 1, limit 1 and the current time.
        trap.limitValue(1);
        trap.checkDateTime(new Date());
        trap.timeZoneDevice(DateUtils.TIMEZONE);
        trap.trapInfestValue(infest);
        // For infest 0 the over-limit flag is false and for 3 it is true, which puts the two traps
        // of the overview test into different counts.
        trap.isInfestOverLimit(infest != 0 && infest >= 1);
        trap.isInfestUnderLimit(false);
        trap.trapStatusId(status);
        trap.save();
    }

    /** The nine counts of the overview, once its counting tasks are done. */
    static String counts(CompletionOverviewActivity_ overview) {
        // Waits until the progress view is gone, that is until the counting tasks have finished,
        // before reading the rows.
        OfficeSupport.waitFor(() -> overview.findViewById(R.id.ll_progress).getVisibility() == View.GONE);
        RecyclerView rows = list(overview, R.id.lv_comploverview);
        StringBuilder counts = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Joins the number text of each row with a space, and trim removes the last space.
            // Nine rows give a string such as "01 01 00 01 00 00 00 00 01".
            counts.append(((TextView) rows.getChildAt(i).findViewById(R.id.tv_complovitem_nr)).getText()).append(' ');
        }
        return counts.toString().trim();
    }

    @Test
    public void overviewCountsTheJobsRowsOpensTheirListsAndFiltersByTenant() {
        // plan job 1001 names the system kinds of the order
        CompletionActivity_ completion = openCompletion(1001, 2001);
        String jobId = PlanMobileJob.findById(1001).getMobileJob().id();
        // Trap 501 is saved with infest 0 and status 1, and trap 502 with infest 3 and status 2.
        capture(jobId, 501, 0, 1);
        capture(jobId, 502, 3, 2);
        completion.findViewById(R.id.comprev_btn_overv).performClick();
        CompletionOverviewActivity_ overview = (CompletionOverviewActivity_) start(completion);
        // no infestation, infestation, deviation, not controlled, new, removed, measures
        // technician / customer, open measures (the object's open action)
        OfficeSupport.waitFor(() -> "01 01 00 01 00 00 00 00 01".equals(counts(overview)));

        list(overview, R.id.lv_comploverview).getChildAt(0).findViewById(R.id.ll_complovitem_main).performClick();
        Intent rows = shadowOf(overview).getNextStartedActivity();
        assertEquals("com.dalratia.pestsoft.ui.ListViewActivity_", rows.getComponent().getClassName());
        // The first row opens ListViewActivity_ in MODE_NO_INFEST, passed as the mMode extra.
        assertEquals(CompletionOverviewActivity.MODE_NO_INFEST, rows.getIntExtra("mMode", 0));
        Activity noInfest = Robolectric.buildActivity(classOf(rows), rows).setup().get();
        // Either text is accepted as showing the no-infestation trap in the list.
        assertTrue(shows(list(noInfest, R.id.rv_listview), "T501") || shows(list(noInfest, R.id.rv_listview), "Tor links"));

        // the bakery's room holds both captured traps; the uncontrolled one and the open action
        // (the object's) lie outside it
        Spinner tenants = overview.findViewById(R.id.sp_tenant);
        // Tenant position 1 holds the address with id 102.
        assertEquals(102, (int) ((AddressHelper) tenants.getItemAtPosition(1)).mAddress.id());
        tenants.setSelection(1);
        ShadowLooper.idleMainLooper();
        // With that tenant selected, the not-controlled count and the open-measures count both go
        // from 01 to 00, while the two captured traps still count 01 each.
        OfficeSupport.waitFor(() -> "01 01 00 00 00 00 00 00 00".equals(counts(overview)));
    }
}
