/*
 * Runs the app's FTP transfer jobs against the local office server and then checks the server's
 * folders or the app database. The tests cover the master data import and a later delta, the
 * per-user planning import, job export as a zip, picture upload, binary downloads and the database
 * backup. One test recovers from a failed login through the connection check. Each job goes
 * through OfficeSupport.run, which these assertions expect to return null on success and an error
 * text such as "Login failed" on failure. The readAll and sha1 helpers check the exported zip's
 * entries.
 */
package com.dalratia.pestsoft.ftp;

import android.app.Activity;
import android.os.Environment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalratia.pestsoft.OfficeSupport;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.Address;
import com.dalratia.pestsoft.db.Database;
import com.dalratia.pestsoft.db.Employee;
import com.dalratia.pestsoft.db.ExportActionType;
import com.dalratia.pestsoft.db.LocalState;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import office.OfficeServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The FTP jobs of the app against the office backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class OfficeTransferTest {

    @Test
    public void importsMasterDataThenADeltaWithUmlauts() throws Exception {
        // Registration comes before the import; the failed-login test shows that wrong credentials
        // make the import return an error.
        OfficeSupport.register();
        assertNull(OfficeSupport.run(DatabaseImporter.importMasterData()));
        assertEquals("Jörg", Employee.findById(OfficeSupport.OTHER_USER_ID).firstName());
        assertEquals(4, Employee.getEmployees("").size());

        // The delta is semicolon-separated text: a header of column names, then one row for
        // address 102. It carries non-ASCII letters so the second import shows whether the
        // encoding survives.
        OfficeSupport.start().publishDelta("address", "pk_adress;company1;city\n102;Bäckerei Größenwahn & Söhne;Lübeck");
        assertNull(OfficeSupport.run(DatabaseImporter.importMasterData()));
        Address tenant = Address.findById(102);
        assertEquals("Bäckerei Größenwahn & Söhne", tenant.company1());
        assertEquals("Lübeck", tenant.city());
        // adress1 is not in the delta but keeps its value from the base import, so the delta
        // changes only the columns it names.
        assertEquals("Kaiweg", tenant.adress1());
    }

    @Test
    public void importsTheUsersPlanningData() {
        OfficeSupport.importAll();
        List<String> jobs = new ArrayList<>();
        for (PlanMobileJob job : PlanMobileJob.getPlanMobileJobsForEmployee(OfficeSupport.USER_ID)) {
            jobs.add(job.orderNumber() + ":" + job.getState());
        }
        // A null comparator sorts the "order:state" strings in natural String order, so the
        // expected list does not depend on query order.
        jobs.sort(null);
        assertEquals("[A-5001:5, A-5002:13, A-5003:7]", jobs.toString());
        // The other user's list is empty after this import.
        assertTrue(PlanMobileJob.getPlanMobileJobsForEmployee(OfficeSupport.OTHER_USER_ID).isEmpty());
    }

    @Test
    public void exportsJobRowsToTheInbox() throws Exception {
        OfficeSupport.importAll();
        MobileJob job = new MobileJob(null);
        job.actionType(ExportActionType.UPDATE);
        job.jobForEmployeeId(OfficeSupport.USER_ID);
        MobileJob.fromPlanMobileJob(job, PlanMobileJob.findById(1001));
        job.localState(LocalState.NORMAL);
        job.signatory("Jürgen Weiß");
        job.save();
        // The exportable is built from the row reloaded after save.
        Exportable exportable = MobileJob.createExportable(MobileJob.findById(job.id()));

        assertNull(OfficeSupport.run(new DatabaseExporterTask(exportable)));
        Path inbox = OfficeSupport.start().inbox();
        Path zip;
        try (Stream<Path> files = Files.list(inbox)) {
            // The inbox may already hold zips from earlier exports. reduce keeps the last match in
            // the listing's order, and get throws if no file matches.
            zip = files.filter(p -> p.toString().endsWith("_mobilejob_v5_u7.zip")).reduce((a, b) -> b).get();
        }
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            // The CSV is read as the first entry and the hash as the second; the second entry's
            // name is not checked.
            ZipEntry csvEntry = in.getNextEntry();
            byte[] csv = readAll(in);
            in.getNextEntry();
            String hash = new String(readAll(in), StandardCharsets.US_ASCII);
            // The CSV entry is named like the zip, with .zip replaced by .csv.
            assertEquals(zip.getFileName().toString().replace(".zip", ".csv"), csvEntry.getName());
            // The hash entry holds the CSV bytes' SHA-1 as lowercase hex in ASCII.
            assertEquals(sha1(csv), hash);
            String text = new String(csv, StandardCharsets.UTF_8);
            // The CSV text is passed as the message, so a failure prints it; values appear in
            // double quotes.
            assertTrue(text, text.contains("\"A-5001\"") && text.contains("\"Jürgen Weiß\""));
        }
    }

    @Test
    public void uploadsPicturesAndDownloadsPlansAttachmentsAndLogo() throws Exception {
        OfficeSupport.importAll();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File picture = new File(pictures, "sig_7_1001.png");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});

        // The second path names a file that was never written, yet the upload job still returns
        // null.
        assertNull(OfficeSupport.run(new FileUploader(picture.getPath(), new File(pictures, "gone.png").getPath())));
        // Uploaded files land under the inbox's files folder, keeping their names.
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(OfficeSupport.start().inbox().resolve("files/sig_7_1001.png")));

        ImportBinaryFiles.importJobActionAttaches(activity, null);
        // These downloads run in the background, so the test polls until both files have content.
        OfficeSupport.waitFor(() -> new File(pictures, "logo.jpg").length() > 0 && new File(pictures, "attach_9001.jpg").length() > 0);
        // importGroundplans first shows a dialog, and the next line confirms it; only then does
        // plan_31.png arrive.
        ImportBinaryFiles.importGroundplans(activity, null);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        OfficeSupport.waitFor(() -> new File(pictures, "plan_31.png").length() > 0);
        // The downloaded logo must match the server's outbox copy byte for byte.
        assertArrayEquals(Files.readAllBytes(OfficeSupport.start().root().resolve("outbox/sources/logo.jpg")),
                Files.readAllBytes(new File(pictures, "logo.jpg").toPath()));
    }

    @Test
    public void backsUpTheDatabase() throws Exception {
        OfficeSupport.importAll();
        Exportable backup = Database.getInstance().createExportable();
        assertNull(OfficeSupport.run(new DatabaseBackupTask(backup)));
        // The backup zip ends up under processed/inbox/backup, named by the exportable's filename
        // plus .zip.
        Path zip = OfficeSupport.start().root().resolve("processed/inbox/backup/" + backup.getFilename() + ".zip");
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            in.getNextEntry();
            byte[] header = new byte[15];
            // A single read may return fewer bytes than asked for, so the count is checked too.
            // Every SQLite database file begins with the text "SQLite format 3".
            assertEquals(15, in.read(header));
            assertEquals("SQLite format 3", new String(header, StandardCharsets.US_ASCII));
        }
    }

    @Test
    public void failedLoginReprovisionsTheDeviceFromTheReInitReply() {
        OfficeSupport.register();
        // The registered password is kept so the test can see it return.
        String password = PrefUtils.getFTPPassword();
        PrefUtils.setFTPPassword("outdated");
        assertEquals("Login failed", OfficeSupport.run(DatabaseImporter.importMasterData()));

        // The check itself returns null. The stored password becomes the registered one again only
        // afterwards, hence the wait, and the import then logs in.
        assertNull(OfficeSupport.run(FTPConnectionChecker.checkFTPConnection(Application.getContext())));
        OfficeSupport.waitFor(() -> password.equals(PrefUtils.getFTPPassword()));
        assertNull(OfficeSupport.run(DatabaseImporter.importMasterData()));
    }

    /**
     * Reads up to the end of the current zip entry. ZipInputStream.read returns -1 there, which
     * ends the loop, so calling this again after getNextEntry reads the next entry.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String sha1(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
            // %02x applied to a Byte prints its unsigned value, so (byte) -1 becomes "ff" and 20
            // digest bytes make 40 hex characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
