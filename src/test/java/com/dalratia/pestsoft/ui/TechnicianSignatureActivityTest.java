/*
 * Opens the technician signature screen from the job list menu, draws on the pad and saves. The
 * test then checks that the signature file exists for the logged-in user. It also waits until the
 * office inbox holds both the file under "files" and an entry named for the user's signature.
 */
package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalratia.pestsoft.OfficeSupport;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.EmployeeSignature;
import com.dalratia.pestsoft.ui.joblist.JobListActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import office.OfficeServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TechnicianSignatureActivityTest {

    /** Draws a stroke across the pad as a finger would. */
    static void sign(View pad) {
        // The stroke starts at (20, 20) and takes ten moves of +15 and +8, ending at (170, 100) at
        // i = 10. The up event repeats that point at t + 240. That gives the pad enough points to
        // count as signed, which is what the save-enabled check expects.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 20 + i * 15, 20 + i * 8, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 170, 100, 0));
    }

    static boolean inboxHolds(Path dir, String part) {
        // Only direct entries of dir are listed, so an entry in a subfolder does not match.
        try (Stream<Path> files = Files.list(dir)) {
            return files.anyMatch(p -> p.getFileName().toString().contains(part));
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void savedSignatureFromTheJobListMenuReachesTheOfficeInbox() {
        final OfficeServer office = OfficeSupport.start();
        OfficeSupport.importAll();

        Intent list = JobListActivity_.intent(Application.getContext()).get();
        Activity jobList = Robolectric.buildActivity(JobListActivity_.class, list).setup().get();
        shadowOf(jobList).clickMenuItem(R.id.action_tech_sig);
        Intent intent = shadowOf(jobList).getNextStartedActivity();
        TechnicianSignatureActivity_ activity = Robolectric.buildActivity(TechnicianSignatureActivity_.class, intent)
                .setup().get();
        sign(activity.findViewById(R.id.signature_pad));
        View save = activity.findViewById(R.id.save_button);
        // Save must be enabled after drawing, or the click below would do nothing.
        assertTrue(save.isEnabled());
        save.performClick();

        final EmployeeSignature signature = EmployeeSignature.findById(String.valueOf(OfficeSupport.USER_ID));
        assertTrue(new File(signature.getFilePath(activity)).length() > 0);
        // Upload is asynchronous, so the test waits until both the file and the signature entry
        // are in the inbox.
        OfficeSupport.waitFor(() -> inboxHolds(office.inbox().resolve("files"), signature.customerSignatureFilename())
                && inboxHolds(office.inbox(), "employeesignature_v1_u" + OfficeSupport.USER_ID));
    }
}
