/*
 * Writes visit reports with PdfGeneratorTask for a job filled from plan 1003. The first test adds
 * an over-limit trap, a closed action on that trap and a picture attached to the action, then
 * reads the PDF's text with PDFBox and looks for the job number, the trap's infestation and the
 * picture's title. The second test clears flag_abnormal on every status type, adds no trap or
 * action, and checks only that a non-empty file is still written. Both expect OfficeSupport.run to
 * return null for the task.
 */
package com.dalratia.pestsoft.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.dalratia.pestsoft.OfficeSupport;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.ActionState;
import com.dalratia.pestsoft.db.Database;
import com.dalratia.pestsoft.db.Address;
import com.dalratia.pestsoft.db.ExportActionType;
import com.dalratia.pestsoft.db.LocalState;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.MobileJobAction;
import com.dalratia.pestsoft.db.MobileJobAttach;
import com.dalratia.pestsoft.db.MobileJobTrap;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.ReferenceType;
import com.dalratia.pestsoft.db.StatusType;
import com.dalratia.pestsoft.utils.BitmapUtils;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Date;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PdfReportTest {

    @Test
    public void visitReportHoldsJobNumberAndOverLimitTrapWithPicture() throws Exception {
        OfficeSupport.importAll();
        Context context = Application.getContext();
        PlanMobileJob plan = PlanMobileJob.findById(1003);
        MobileJob job = new MobileJob(null);
        job.actionType(ExportActionType.UPDATE);
        job.jobForEmployeeId(OfficeSupport.USER_ID);
        MobileJob.fromPlanMobileJob(job, plan);
        job.localState(LocalState.NORMAL);
        // The execution date is set so the job reads as carried out before the report is made.
        job.orderDateExecuted(new Date());
        job.save();

        MobileJobTrap trap = new MobileJobTrap(null);
        // Limit 1 with infest value 5 is flagged over the limit; the text later checks for "Befall
        // 5". Trap id 501 and uuid T501 are what the action below refers to.
        trap.actionType(ExportActionType.UPDATE).mobileJobId(job.id()).trapId(501).uuidSystem("T501").trapUnitId(1)
                .limitValue(1).checkDateTime(new Date()).trapInfestValue(5).isInfestOverLimit(true).trapStatusId(2);
        trap.save();

        MobileJobAction action = new MobileJobAction(null);
        action.actionType(ExportActionType.UPDATE);
        // The action points at the trap through typeRef TRAP, refKey 501 and refUuid T501. It is
        // closed, with an empty action date and note.
        action.mobileJobId(job.id()).typeRef(ReferenceType.TRAP).refKey(501).refUuid("T501").actionTypeId(1)
                .actionStateId(ActionState.CLOSED).recordedDate("2025-06-04").actionDate("").note("").openJobActionId(0);
        action.save();

        File pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // A blank 40 by 30 bitmap is saved as action.jpg in the pictures folder; the attachment
        // finds it by that file name.
        BitmapUtils.saveImage(new File(pictures, "action.jpg").getPath(), Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        MobileJobAttach attach = new MobileJobAttach(null);
        attach.actionType(ExportActionType.UPDATE);
        attach.mobileJobId(job.id());
        attach.typeRef(ReferenceType.ACTION);
        // typeRef ACTION with the action's id ties the picture to the action; its title is looked
        // for as "Köder:" in the text.
        attach.refKey(action.id());
        attach.dataType("jpg");
        attach.dataFilenameExt("action.jpg");
        attach.dataTitle("Köder");
        attach.save();

        File pdf = new File(context.getCacheDir(), "report.pdf");
        assertNull(OfficeSupport.run(new PdfGeneratorTask(context, job.id(), new Address(-1), pdf.getPath())));

        PDDocument document = PDDocument.load(pdf);
        // The document is closed after the text is taken; each check passes the whole text as its
        // message, so a failure prints it.
        String text = new PDFTextStripper().getText(document);
        document.close();
        assertTrue(text, text.contains("A-5003"));
        assertTrue(text, text.contains("Abweichung"));
        assertTrue(text, text.contains("Befall 5"));
        assertTrue(text, text.contains("Köder:"));
    }

    @Test
    public void reportIsMadeWhenNoStatusIsMarkedAbnormal() throws Exception {
        OfficeSupport.importAll();
        // With no status type marked abnormal, the report must still be produced.
        Database.getInstance().getWritableDatabase().execSQL("UPDATE " + StatusType.TABLE_NAME + " SET flag_abnormal = 0");
        Context context = Application.getContext();
        MobileJob job = new MobileJob(null);
        job.actionType(ExportActionType.UPDATE);
        job.jobForEmployeeId(OfficeSupport.USER_ID);
        MobileJob.fromPlanMobileJob(job, PlanMobileJob.findById(1003));
        job.localState(LocalState.NORMAL);
        job.orderDateExecuted(new Date());
        job.save();

        File pdf = new File(context.getCacheDir(), "report.pdf");
        assertNull(OfficeSupport.run(new PdfGeneratorTask(context, job.id(), new Address(-1), pdf.getPath())));
        // Only a non-empty file is required here; the content is not read.
        assertTrue(pdf.length() > 0);
    }
}
