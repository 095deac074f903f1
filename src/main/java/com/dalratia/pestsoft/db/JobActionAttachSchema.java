/*
 * Declares the attachment columns and provides queries that select attachments by job, site or job
 * action, most of them narrowed to one data type. Rows of type "jpg" are pictures whose file sits
 * in the external Pictures directory under dataFilenameExt, and rows of type "txt" carry a note.
 * toString shows the note or the title to match the type. delete removes only the file, not the
 * row.
 */
package com.dalratia.pestsoft.db;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.io.File;
import java.util.List;

@Table(name = JobActionAttach.TABLE_NAME, version = "1", importMessage = R.string.ImportOffeneMassNahmen)
class JobActionAttachSchema {

    @Column(name = JobActionAttach.FK_JOBACTION)
    Integer jobActionId;

    @Column(name = JobActionAttach.FK_JOB)
    Integer jobId;

    @Column(name = JobActionAttach.DATA_TYPE)
    String dataType;

    @Column(name = JobActionAttach.DATA_FILENAME_EXT)
    String dataFilenameExt;

    @Column(name = JobActionAttach.DATA_NOTE)
    String dataNote;

    @Column(name = JobActionAttach.DATA_TITLE)
    String dataTitle;

    @Column(foreignKey = "Object", name = JobActionAttach.FK_SITE)
    int objectId;

    /**
     * Returns every picture attachment, across all jobs and sites.
     */
    public static List<JobActionAttach> getPictureJobActionAttaches() {
        return Select.from(JobActionAttach.class).whereColumnEquals(JobActionAttach.DATA_TYPE, "jpg").queryAll();
    }

    public static List<JobActionAttach> getPictureJobActionAttachesForPlanMobileJob(int jobId) {
        return Select.from(JobActionAttach.class).whereColumnEquals(JobActionAttach.FK_JOB, jobId).whereColumnEquals(JobActionAttach.DATA_TYPE, "jpg").queryAll();
    }

    public static List<JobActionAttach> getPictureJobActionAttachesForObject(int objectId) {
        return Select.from(JobActionAttach.class).whereColumnEquals(JobActionAttach.FK_SITE, objectId).whereColumnEquals(JobActionAttach.DATA_TYPE, "jpg").queryAll();
    }

    /**
     * Note attachments are the rows with data type "txt"; the picture queries here use "jpg".
     */
    public static List<JobActionAttach> getNotesForAction(int jobActionId) {
        return Select.from(JobActionAttach.class).whereColumnEquals(JobActionAttach.FK_JOBACTION, jobActionId).whereColumnEquals(JobActionAttach.DATA_TYPE, "txt").queryAll();
    }

    public static List<JobActionAttach> getJpgReferencesForAction(int jobActionId) {
        return Select.from(JobActionAttach.class).whereColumnEquals(JobActionAttach.FK_JOBACTION, jobActionId).whereColumnEquals(JobActionAttach.DATA_TYPE, "jpg").queryAll();
    }

    /**
     * The ids are matched as strings against fk_jobaction through an IN filter. Only "jpg" rows
     * are kept, while getAttachmentsByActionIds below keeps every type.
     */
    public static List<JobActionAttach> getJpgAttachmentsByActionIds(List<String> actionIds) {
        return Select.from(JobActionAttach.class).whereColumnIn(JobActionAttach.FK_JOBACTION, actionIds).whereColumnEquals(JobActionAttach.DATA_TYPE, "jpg").queryAll();
    }

    public static List<JobActionAttach> getAttachmentsByActionIds(List<String> actionIds) {
        return Select.from(JobActionAttach.class).whereColumnIn(JobActionAttach.FK_JOBACTION, actionIds).queryAll();
    }

    public String getFilePath(Context ctx) {
        return ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + this.dataFilenameExt;
    }

    /**
     * Skips when the external directory is unavailable or no filename is set, and only logs a file
     * that exists but can't be deleted.
     */
    public void delete(Context ctx) {
        File d = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        if (d != null && dataFilenameExt != null) {
            File f = new File(d, dataFilenameExt);

            if (f.exists() && !f.delete()) {
                Log.e("TAG#DELETE", "failed to delete: " + dataFilenameExt);
            }
        }
    }

    @Override
    public String toString() {
        // dataType must be non-null, because equals is called on it; a type other than "txt" or
        // "jpg" gives an empty string.
        if (dataType.equals("txt")) {
            return dataNote;
        } else if (dataType.equals("jpg")) {
            return dataTitle;
        }

        return "";
    }
}
