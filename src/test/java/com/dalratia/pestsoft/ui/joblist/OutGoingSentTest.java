/*
 * Robolectric tests of the outbox reached from the job list, and of the menu's backup. complete()
 * stores a job as finished and outgoing. openOutgoing() clicks the job list's last row and builds
 * the outgoing screen from the intent that click started, then lays out its jobs so their rows can
 * be clicked. Sending is checked in the states the office records and in the zip files that land
 * in its inbox; files() selects those by a part of their name and firstEntry() reads them. The
 * missing-picture tests use helpers of CompletionActivityTest to create the picture, confirm its
 * repair and check that its loss is reported.
 */
package com.dalratia.pestsoft.ui.joblist;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalratia.pestsoft.OfficeSupport;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.Database;
import com.dalratia.pestsoft.db.ExportActionType;
import com.dalratia.pestsoft.db.LocalState;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.MobileJobAttach;
import com.dalratia.pestsoft.db.MobileJobTrap;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.ui.BackupActivity_;
import com.dalratia.pestsoft.ui.CompletionActivityTest;
import com.dalratia.pestsoft.ui.OutGoingSentActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipInputStream;

import office.OfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The outbox of the job list: send one finished job; the menu's backup. */
@RunWith(RobolectricTestRunner.class)
public class OutGoingSentTest {

    /** The job as the completion screen's completed switch leaves it. */
    private static MobileJob complete(int planJobId) {
        MobileJob job = new MobileJob(null);
        job.actionType(ExportActionType.UPDATE);
        job.jobForEmployeeId(OfficeSupport.USER_ID);
        MobileJob.fromPlanMobileJob(job, PlanMobileJob.findById(planJobId));
        job.orderDateExecuted(new Date());
        job.isJobFinished(true);
        // OUTGOING is the state that puts the job in the outbox the tests open.
        job.localState(LocalState.OUTGOING);
        job.save();
        return job;
    }

    private static JobListActivity_ openList() {
        JobListActivity_ list = Robolectric.buildActivity(JobListActivity_.class,
                JobListActivity_.intent(Application.getContext()).get()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** The outbox header of the job list opens the outgoing jobs; their list laid out. */
    private static OutGoingSentActivity_ openOutgoing() {
        JobListActivity_ list = openList();
        RecyclerView rows = list.findViewById(R.id.rv_test);
        rows.measure(1080, 1920);
        rows.layout(0, 0, 1080, 1920);
        // The outbox header is taken to be the list's last row, which holds here because every
        // caller stores an outgoing job first.
        rows.findViewHolderForAdapterPosition(rows.getAdapter().getItemCount() - 1).itemView.performClick();
        OutGoingSentActivity_ outgoing = Robolectric.buildActivity(OutGoingSentActivity_.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        RecyclerView jobs = outgoing.findViewById(R.id.rv_jobs);
        jobs.measure(1080, 1920);
        jobs.layout(0, 0, 1080, 1920);
        return outgoing;
    }

    /**
     * Lists the files directly in dir whose name contains part. The stream is closed by the try,
     * and an IOException is rethrown unchecked so callers need not declare it.
     */
    private static List<Path> files(Path dir, String part) {
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(p -> p.getFileName().toString().contains(part)).collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The first entry of an uploaded zip (the CSV, or the database file of a backup). */
    private static String firstEntry(Path zip) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            in.getNextEntry();
            // Only the first entry is read to its end. ISO-8859-1 maps each byte to one char, so
            // binary content such as a database header can be compared as text.
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    @Test
    public void sendOneOutgoingJobUploadsItsRowsAndSendsState24() throws Exception {
        OfficeServer office = OfficeSupport.start();
        OfficeSupport.importAll();
        JobListActivityTest.seedStates();
        MobileJob job = complete(1003);
        String signature = "sig_" + job.id() + ".png"; // the customer signed
        job.customerSignatureFilename(signature);
        job.save();
        // A small file is written at the signature path so there is something to upload.
        Files.write(Paths.get(job.getSignatureFilePath(Application.getContext())), new byte[] {1, 2, 3});
        // A second outgoing job must stay unsent while the first one is sent alone.
        MobileJob other = complete(1002);
        // A trap of the job with status 0, the system the send resets first.
        new MobileJobTrap(null).actionType(ExportActionType.UPDATE).mobileJobId(job.id()).trapId(501).trapStatusId(0).save();
        // Inbox files noted before the send let the new upload be told apart below.
        List<Path> before = files(office.inbox(), "_mobilejob_v");

        OutGoingSentActivity_ outgoing = openOutgoing();
        RecyclerView jobs = outgoing.findViewById(R.id.rv_jobs);
        assertEquals(2, jobs.getAdapter().getItemCount());
        View row = jobs.findViewHolderForAdapterPosition(0).itemView;
        // The two rows come in no fixed order, so the row is chosen by its order number.
        if (!((TextView) row.findViewById(R.id.ordernumber)).getText().toString().equals("#A-5003")) {
            row = jobs.findViewHolderForAdapterPosition(1).itemView;
        }

        // send it; its system left at status 0 is reset first
        int recorded = office.jobStates().size();
        row.findViewById(R.id.btn_send_job).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Waits for the new state and for the progress dialog to close.
        OfficeSupport.waitFor(() -> office.jobStates().size() > recorded && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("5003", office.jobStates().get(recorded).plannedOrderId);
        assertEquals("24", office.jobStates().get(recorded).state);
        assertEquals(LocalState.SENT, MobileJob.findById(job.id()).localState());
        assertEquals(LocalState.OUTGOING, MobileJob.findById(other.id()).localState());
        // The sent job leaves the outbox list, and the other remains.
        assertEquals(1, jobs.getAdapter().getItemCount());

        // the job row as prepared for the upload (with the worker it added), and the worker row
        List<Path> uploaded = files(office.inbox(), "_mobilejob_v");
        // Only files added by this send are left; get(0) below needs at least one.
        uploaded.removeAll(before);
        String[] lines = firstEntry(uploaded.get(0)).split("\r?\n");
        List<String> header = Arrays.asList(lines[0].replace("\"", "").split(";"));
        String[] values = lines[1].replace("\"", "").split(";", -1);
        // The job row counts the one worker row that was added for the upload.
        assertEquals("1", values[header.indexOf("count_worker_items")]);
        assertTrue(files(office.inbox(), "_mobilejobworker_v").size() > 0);
        // The signature file is uploaded into the inbox's files folder.
        assertEquals(1, files(office.inbox().resolve("files"), signature).size());
    }

    @Test
    public void pictureWhoseFileIsGoneIsDroppedBeforeTheJobIsSent() throws Exception {
        sendWithAMissingPicture(R.id.btn_send_job);
    }

    @Test
    public void pictureWhoseFileIsGoneIsDroppedBeforeAllJobsAreSent() throws Exception {
        sendWithAMissingPicture(R.id.btn_send_all);
    }

    /** Sends a finished job with a picture whose file is gone, and repairs it when asked. */
    private static void sendWithAMissingPicture(int button) throws Exception {
        OfficeServer office = OfficeSupport.start();
        OfficeSupport.importAll();
        JobListActivityTest.seedStates();
        MobileJob job = complete(1003);
        MobileJobAttach picture = CompletionActivityTest.missingPicture(job.id());
        OutGoingSentActivity_ outgoing = openOutgoing();
        RecyclerView jobs = outgoing.findViewById(R.id.rv_jobs);
        // Sending one job uses the button in row 0; send-all is found through the window's decor
        // view.
        View clicked = button == R.id.btn_send_job ? jobs.findViewHolderForAdapterPosition(0).itemView : outgoing.getWindow().getDecorView();
        clicked.findViewById(button).performClick();
        CompletionActivityTest.confirmRepair(outgoing);
        OfficeSupport.waitFor(() -> MobileJob.findById(job.id()).localState() == LocalState.SENT);
        CompletionActivityTest.assertReportedGone(office, picture);
    }

    @Test
    public void backupFromTheMenuUploadsTheDatabase() throws Exception {
        // The zip name holds the database version and a fixed app version. The file is deleted
        // first, so the wait below sees only the new backup.
        Path zip = OfficeSupport.start().root().resolve("processed/inbox/backup/u_7_dbV" + Database.DATABASE_VERSION + "_appV1.6.30_db.zip");
        Files.deleteIfExists(zip); // the name is fixed: an earlier backup
        OfficeSupport.importAll();
        JobListActivity_ list = openList();
        shadowOf(list).clickMenuItem(R.id.action_backup);
        BackupActivity_ backup = Robolectric.buildActivity(BackupActivity_.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        backup.findViewById(R.id.btn_backup).performClick();
        OfficeSupport.waitFor(() -> Files.exists(zip) && !ShadowDialog.getLatestDialog().isShowing());
        // "SQLite format 3" begins every SQLite database file, so the zip's first entry is the
        // database.
        assertTrue(firstEntry(zip).startsWith("SQLite format 3"));
    }
}
