/*
 * Declares the columns of the mobilejobattach table as annotated fields, together with static
 * lookups that read rows back as MobileJobAttach objects. The fields are filled by
 * MobileJobAttach's setters and fromCursor. The lookups build Select filters on job id, reference
 * type, reference key and action type. Most of them keep only rows whose actiontype is UPDATE, so
 * rows marked DELETE are left out. getFilePath and delete resolve dataFilenameExt inside the app's
 * external pictures directory.
 */
package com.dalratia.pestsoft.db;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.io.File;
import java.util.List;

/**
 * The version 2 here matches the _v2_ in the export file name built by MobileJobAttach.
 */
@Table(name = "mobilejobattach", version = "2", user = true, action = Table.ACTION.EXPORT)
class MobileJobAttachSchema {
    // actiontype
    @Column(name = MobileJobAttach.ACTIONTYPE)
    ExportActionType actionType;

    // primary key
    @Column(name = MobileJobAttach.PK_MOBILEJOBACTION, id = true)
    String id;

    // mobilejob
    @Column(name = MobileJobAttach.FK_MOBILEJOB, foreignKey = "MobileJob")
    String mobileJobId;

    // typeref
    @Column(name = MobileJobAttach.TYPE_REF)
    ReferenceType typeRef;

    // refkey
    @Column(name = MobileJobAttach.REF_KEY)
    String refKey;

    // data_type
    @Column(name = MobileJobAttach.DATA_TYPE)
    String dataType;

    // data_filename_ext
    @Column(name = MobileJobAttach.DATA_FILENAME_EXT)
    String dataFilenameExt;

    // data_note
    @Column(name = MobileJobAttach.DATA_NOTE)
    String dataNote;

    // data_title
    @Column(name = MobileJobAttach.DATA_TITLE)
    String dataTitle;

    /**
     * Returns live attachments of one job that point at one action: type_ref must be ACTION and
     * ref_key must equal the action id.
     */
    public static List<MobileJobAttach> getAttachesWithRefTypeActionForMobileJob(String mobileJobId, String refActionId) {
        return Select.from(MobileJobAttach.class)
                .whereColumnEquals(MobileJobAttach.ACTIONTYPE, ExportActionType.UPDATE.value)
                .whereColumnEquals(MobileJobAttach.FK_MOBILEJOB, mobileJobId)
                .whereColumnEquals(MobileJobAttach.TYPE_REF, ReferenceType.ACTION.value)
                .whereColumnEquals(MobileJobAttach.REF_KEY, refActionId)
                .queryAll();
    }

    /**
     * With includeDeleted false, only UPDATE rows come back. With true, the action type is not
     * filtered, so rows marked DELETE are included.
     */
    public static List<MobileJobAttach> getAttachesForMobileJob(String mobileJobId, boolean includeDeleted) {
        Select select = Select.from(MobileJobAttach.class)
                .whereColumnEquals(MobileJobAttach.FK_MOBILEJOB, mobileJobId);
        if (!includeDeleted) {
            select = select.whereColumnEquals(MobileJobAttach.ACTIONTYPE, ExportActionType.UPDATE.value);
        }

        return select.queryAll();
    }

    /**
     * There is no action-type filter here, so PDF rows already marked DELETE are returned too.
     */
    public static List<MobileJobAttach> getPdfAttachesForMobileJob(String mobileJobId) {
        return Select.from(MobileJobAttach.class)
                .whereColumnEquals(MobileJobAttach.FK_MOBILEJOB, mobileJobId)
                .whereColumnEquals(MobileJobAttach.DATA_TYPE, "pdf")
                .queryAll();
    }

    /**
     * Works like the two-argument form but accepts any ref_key, so it returns every live ACTION
     * attachment of the job.
     */
    public static List<MobileJobAttach> getAttachesWithRefTypeActionForMobileJob(String mobileJobId) {
        return Select.from(MobileJobAttach.class)
                .whereColumnEquals(MobileJobAttach.ACTIONTYPE, ExportActionType.UPDATE.value)
                .whereColumnEquals(MobileJobAttach.FK_MOBILEJOB, mobileJobId)
                .whereColumnEquals(MobileJobAttach.TYPE_REF, ReferenceType.ACTION.value)
                .queryAll();
    }

    /**
     * Takes both the job id and the action id from the action itself, so action must not be null.
     */
    public static List<MobileJobAttach> getAttachesWithRefTypeActionForMobileJob(MobileJobAction action) {
        return Select.from(MobileJobAttach.class)
                .whereColumnEquals(MobileJobAttach.ACTIONTYPE, ExportActionType.UPDATE.value)
                .whereColumnEquals(MobileJobAttach.FK_MOBILEJOB, action.mobileJobId())
                .whereColumnEquals(MobileJobAttach.TYPE_REF, ReferenceType.ACTION.value)
                .whereColumnEquals(MobileJobAttach.REF_KEY, action.id())
                .queryAll();
    }

    /**
     * Matches attachments of any of the given action ids in one query, instead of one lookup per
     * action.
     */
    public static List<MobileJobAttach> getAttachesWithRefTypeActionForMobileJob(String mobileJobId, List<String> actionIds) {
        return Select.from(MobileJobAttach.class)
                .whereColumnEquals(MobileJobAttach.ACTIONTYPE, ExportActionType.UPDATE.value)
                .whereColumnEquals(MobileJobAttach.FK_MOBILEJOB, mobileJobId)
                .whereColumnIn(MobileJobAttach.REF_KEY, actionIds)
                .whereColumnEquals(MobileJobAttach.TYPE_REF, ReferenceType.ACTION.value)
                .queryAll();
    }

    /**
     * Uses the same filter as the action-based lookup but returns at most two rows. mobileJobId is
     * passed separately rather than taken from the action.
     */
    public static List<MobileJobAttach> getAttachesToShowInPdf(String mobileJobId, MobileJobAction action) {
        return Select.from(MobileJobAttach.class)
                .whereColumnEquals(MobileJobAttach.ACTIONTYPE, ExportActionType.UPDATE.value)
                .whereColumnEquals(MobileJobAttach.FK_MOBILEJOB, mobileJobId)
                .whereColumnEquals(MobileJobAttach.TYPE_REF, ReferenceType.ACTION.value)
                .whereColumnEquals(MobileJobAttach.REF_KEY, action.id())
                .limit(2)
                .queryAll();
    }

    /**
     * Looks rows up by primary key but still drops those marked DELETE.
     */
    public static List<MobileJobAttach> getAttachesToShowInPdf(List<String> ids) {
        return Select.from(MobileJobAttach.class)
                .whereColumnEquals(MobileJobAttach.ACTIONTYPE, ExportActionType.UPDATE.value)
                .whereColumnIn(MobileJobAttach.PK_MOBILEJOBACTION, ids)
                .queryAll();
    }

    /**
     * The path is built by string joining, so dataFilenameExt is treated as a name relative to the
     * pictures directory.
     */
    public String getFilePath(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + dataFilenameExt;
    }

    /**
     * Only the file is deleted; the row stays. A missing directory, a null name or an absent file
     * ends the call without action. A failed delete is logged, not thrown.
     */
    public void delete(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir != null && dataFilenameExt != null) {
            File file = new File(dir, dataFilenameExt);
            if (file.exists()) {
                if (!file.delete()) {
                    Log.e("TAG#DELETE", "failed to delete: " + dataFilenameExt);
                }
            }
        }
    }
}
