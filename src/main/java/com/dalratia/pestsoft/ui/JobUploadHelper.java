/*
 * Uploads a mobile job's local records and files, and separately a user's operation times, through
 * progress dialogs. uploadJob packs each non-empty set of rows tied to the job or its object into
 * an Exportable and records the item counts and local state on the job. It then runs two tasks in
 * sequence on one dialog: a FileUploader for photo, signature and attachment files, and only after
 * that succeeds, a DatabaseExporterTask for the exportables. A successful export clears dirty
 * flags, sets the final state and calls the SuccessListener. uploadTimeForUser exports a user's
 * NORMAL-state times and marks them SENT on success.
 */
package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.ExportActionType;
import com.dalratia.pestsoft.db.LocalState;
import com.dalratia.pestsoft.db.MobileBuilding;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.MobileJobAction;
import com.dalratia.pestsoft.db.MobileJobAttach;
import com.dalratia.pestsoft.db.MobileJobAttachment;
import com.dalratia.pestsoft.db.MobileJobProduct;
import com.dalratia.pestsoft.db.MobileJobTrap;
import com.dalratia.pestsoft.db.MobileJobTrapPest;
import com.dalratia.pestsoft.db.MobileJobWorker;
import com.dalratia.pestsoft.db.MobileRoom;
import com.dalratia.pestsoft.db.MobileSection;
import com.dalratia.pestsoft.db.MobileSystem;
import com.dalratia.pestsoft.db.MobileSystemSchema;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.ResourceOperationTime;
import com.dalratia.pestsoft.db.TrapDetectionSequence;
import com.dalratia.pestsoft.ftp.DatabaseExporterTask;
import com.dalratia.pestsoft.ftp.Exportable;
import com.dalratia.pestsoft.ftp.FileUploader;
import com.dalratia.pestsoft.ftp.ResultListener;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.dalratia.pestsoft.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class JobUploadHelper {

    /**
     * Called only when every step finishes with neither an exception nor a cancellation.
     */
    public interface SuccessListener {
        void onSuccess();
    }

    /**
     * rootView hosts the no-network snackbar; successListener is called only from the inner export
     * handler.
     */
    static void uploadJob(final Activity activity,
                          final View rootView,
                          final MobileJob mobileJob,
                          SuccessListener successListener)
    {

        // lookup data to sync
        List<Exportable> exportables = new ArrayList<>();
        List<MobileJobWorker> mobileJobWorkers = MobileJobWorker.getMobileJobWorkersToMobileJob(mobileJob.id());
        // Each set of rows is added only when non-empty, so the export array never contains an
        // empty entry; the job row itself is always added, and it is added last.
        if (!mobileJobWorkers.isEmpty()) {
            Exportable exportMobileJobWorker = MobileJobWorker.createExportable(mobileJobWorkers.toArray(new MobileJobWorker[mobileJobWorkers.size()]));
            exportables.add(exportMobileJobWorker);
        }

        List<MobileJobProduct> mobileJobProducts = MobileJobProduct.getMobileJobProductsToMobileJob(mobileJob.id());
        if (!mobileJobProducts.isEmpty()) {
            Exportable exportMobileJobProduct = MobileJobProduct.createExportable(mobileJobProducts.toArray(new MobileJobProduct[mobileJobProducts.size()]));
            exportables.add(exportMobileJobProduct);
        }

        List<MobileJobTrap> mobileJobTraps = MobileJobTrap.getMobileJobTrapsToMobileJob(mobileJob.id());

        if (!mobileJobTraps.isEmpty()) {
            Exportable exportMobileJobTrap = MobileJobTrap.createExportable(mobileJobTraps.toArray(new MobileJobTrap[mobileJobTraps.size()]));
            exportables.add(exportMobileJobTrap);
        }

        List<MobileJobTrapPest> mobileJobTrapPests = new ArrayList<>();
        // With no traps this loop does not run and no pest export is added.
        for (MobileJobTrap mobileJobTrap : mobileJobTraps) {
            mobileJobTrapPests.addAll(MobileJobTrapPest.getMobileJobTrapPestsForMobileJobTrap(mobileJobTrap.id(), true));
        }
        if (!mobileJobTrapPests.isEmpty()) {
            Exportable exportMobileJobTrapPest = MobileJobTrapPest.createExportable(mobileJobTrapPests.toArray(new MobileJobTrapPest[mobileJobTrapPests.size()]));
            exportables.add(exportMobileJobTrapPest);
        }

        // The sequence is looked up by object id rather than job id; when none exists it is
        // skipped.
        TrapDetectionSequence trapDetectionSequence = TrapDetectionSequence.getTrapDetectionSequenceForObject(mobileJob.objectId());
        if (trapDetectionSequence != null) {
            Exportable exportTrapDetectionSequence = TrapDetectionSequence.createExportable(trapDetectionSequence);
            exportables.add(exportTrapDetectionSequence);
        }

        List<MobileJobAction> mobileJobActions = MobileJobAction.getMobileJobActionsByJobId(mobileJob.id());

        if (!mobileJobActions.isEmpty()) {
            Exportable exportMobileActions = MobileJobAction.createExportable(mobileJobActions.toArray(new MobileJobAction[mobileJobActions.size()]));
            exportables.add(exportMobileActions);
        }

        List<MobileJobAttach> mobileJobAttaches = MobileJobAttach.getAttachesForMobileJob(mobileJob.id(), true);

        if (!mobileJobAttaches.isEmpty()) {
            Exportable exportMobileJobAttaches = MobileJobAttach.createExportable(mobileJobAttaches.toArray(new MobileJobAttach[mobileJobAttaches.size()]));
            exportables.add(exportMobileJobAttaches);
        }

        List<MobileJobAttachment> mobileJobAttachments = MobileJobAttachment.getAllAttachmentsForMobileJob(mobileJob.id());

        if (!mobileJobAttachments.isEmpty()) {
            Exportable exportMobileJobAttachments = MobileJobAttachment.createExportable(mobileJobAttachments.toArray(new MobileJobAttachment[mobileJobAttachments.size()]));
            exportables.add(exportMobileJobAttachments);
        }

        // building data
        List<MobileBuilding> mobileBuildings = MobileBuilding.getBuildingsToObject(mobileJob.objectId(), mobileJob.id());

        if (!mobileBuildings.isEmpty()) {

            Exportable exportMobileBuilding = MobileBuilding.createExportable(mobileBuildings.toArray(new MobileBuilding[mobileBuildings.size()]));
            exportables.add(exportMobileBuilding);
        }

        // section data
        List<MobileSection> mobileSections = MobileSection.getMobileSectionsToJob(mobileJob.id());

        if (!mobileSections.isEmpty()) {

            Exportable exportMobileSection = MobileSection.createExportable(mobileSections.toArray(new MobileSection[mobileSections.size()]));
            exportables.add(exportMobileSection);
        }

        // room data
        List<MobileRoom> mobileRooms = MobileRoom.getMobileRoomsToJob(mobileJob.id());

        if (!mobileRooms.isEmpty()) {

            Exportable exportMobileRoom = MobileRoom.createExportable(mobileRooms.toArray(new MobileRoom[mobileRooms.size()]));
            exportables.add(exportMobileRoom);
        }

        List<MobileSystem> mobileSystems = MobileSystem.getAllMobileSystemsToObjectAndMobileJob(mobileJob.objectId(), mobileJob.id());

        if (!mobileSystems.isEmpty()) {

            Exportable exportMobileSystem = MobileSystem.createExportable(mobileSystems.toArray(new MobileSystem[mobileSystems.size()]));
            exportables.add(exportMobileSystem);
        }


        // The counts come from the lists loaded above, so they match the rows being exported, and
        // are zero for an empty list.
        mobileJob.countBuildingItems(mobileBuildings.size());
        mobileJob.countSectionItems(mobileSections.size());
        mobileJob.countRoomItems(mobileRooms.size());
        mobileJob.countSystemItems(mobileSystems.size());

        mobileJob.localState(mobileJob.isJobFinished() ? LocalState.OUTGOING : LocalState.NORMAL);

        mobileJob.save();

        Exportable exportMobileJob = MobileJob.createExportable(mobileJob);
        exportables.add(exportMobileJob);

        // Held in a final array because the inner listener uses it later, after the file upload
        // finishes.
        final Exportable[] exportableArray = exportables.toArray(new Exportable[exportables.size()]);

        List<String> filepaths = new ArrayList<>();

        // Only attaches whose action type is UPDATE contribute files; the rest are exported as
        // rows only.
        for (MobileJobAttach photo : mobileJobAttaches) {
            // only actualized and taken
            if (photo.actionType() == ExportActionType.UPDATE) {
                filepaths.add(photo.getFilePath(activity));
            }
        }

        // The signature file is added only when a filename is set; null or empty skips it.
        if (mobileJob.customerSignatureFilename() != null && !mobileJob.customerSignatureFilename().isEmpty()) {
            filepaths.add(mobileJob.getSignatureFilePath(activity));
        }

        for (MobileJobAttachment ma : mobileJobAttachments) {
            if (ma.actionType() == ExportActionType.UPDATE && ma.filename() != null && !ma.filename().isEmpty()) {
                filepaths.add(ma.getFilePath(activity));
            }
        }

        FileUploader fileUploader = new FileUploader(filepaths.toArray(new String[filepaths.size()]));

        final ProgressDialog uploadProgressDialog = new ProgressDialog(activity, activity.getString(R.string.Upload), fileUploader);
        uploadProgressDialog.setDismissOnCompletion(false);
        uploadProgressDialog.setResultListener(new ResultListener() {
            @Override
            public void onResult(String exception, String canceled) {
                if (exception != null) {

                    // A host resolution failure is shown as a no-network snackbar on rootView; any
                    // other error opens a dialog with the raw message appended.
                    if (exception.contains("Unable to resolve host")) {
                        UiUtils.showErrorSnackbar(rootView,
                                activity.getResources().getString(R.string.KeinNetz));

                    } else {
                        UiUtils.showInfoDialog(activity,
                                activity.getResources().getString(R.string.Fehler),
                                activity.getResources().getString(R.string.FehlerAufgetreten) + " " + exception);
                    }

                } else if (canceled != null) {
                    // On cancel the database export never starts, and the job keeps the OUTGOING
                    // or NORMAL state saved before the upload.
                    Toast.makeText(activity, R.string.Abgebrochen, Toast.LENGTH_LONG).show();

                } else {
                    uploadProgressDialog.setTitle(activity.getString(R.string.Auftrag) + " " + activity.getString(R.string.Upload));

                    uploadProgressDialog.setDismissOnCompletion(true);

                    DatabaseExporterTask dbExportTask = new DatabaseExporterTask(exportableArray);
                    // Setting the new listener before startTask routes the export's result to this
                    // handler instead of the file upload handler.
                    uploadProgressDialog.setResultListener(new ResultListener() {
                        @Override
                        public void onResult(String exception, String canceled) {
                            if (exception != null) {

                                UiUtils.showInfoDialog(activity,
                                        activity.getResources().getString(R.string.Fehler),
                                        activity.getResources().getString(R.string.FehlerAufgetreten) + " " + exception);

                            } else if (canceled != null) {
                                Toast.makeText(activity, R.string.Abgebrochen, Toast.LENGTH_LONG).show();

                            } else {

                                // update all flag dirts to no change
                                MobileSystem.updateFlagDirty(MobileSystemSchema.FlagDirtyEnum.NOT_CHANGED.value(), mobileJob.objectId(), mobileJob.id(), mobileJob.isJobFinished());
                                // Dirty flags are cleared only after a successful export, so a
                                // failed or canceled upload leaves them set for the next attempt.
                                MobileBuilding.updateFlagDirty(false, mobileJob.id());
                                MobileSection.updateFlagDirty(false, mobileJob.id());
                                MobileRoom.updateFlagDirty(false, mobileJob.id());

                                // A finished job becomes SENT; an unfinished one returns to
                                // NORMAL.
                                mobileJob.localState(mobileJob.isJobFinished() ? LocalState.SENT : LocalState.NORMAL);

                                PlanMobileJob planMobileJob = mobileJob.getPlanMobileJob();

                                // When the linked plan job's state equals 25, ERRORSENT overrides
                                // the state chosen above; a missing plan keeps that state.
                                if (planMobileJob != null && (planMobileJob.getState() == 25)) {
                                    mobileJob.localState(LocalState.ERRORSENT);
                                }

                                mobileJob.save();

                                successListener.onSuccess();
                            }
                        }
                    });
                    uploadProgressDialog.startTask(dbExportTask);
                }
            }
        });

        uploadProgressDialog.start();

    }

    /**
     * When the user has no NORMAL-state times, no dialog is shown and the listener is not called.
     */
    public static void uploadTimeForUser(final Activity activity, final int userId, SuccessListener listener) {
        // lookup data to sync
        List<Exportable> exportables = new ArrayList<>();
        // Only NORMAL rows are selected, so rows already marked SENT are not exported again.
        final List<ResourceOperationTime> resourceOperationTimes = ResourceOperationTime.getResourceOperationTimes(userId, LocalState.NORMAL.value);

        if (!resourceOperationTimes.isEmpty()) {
            Exportable exportResourceOperationTime = ResourceOperationTime.createExportable(resourceOperationTimes.toArray(new ResourceOperationTime[resourceOperationTimes.size()]));
            exportables.add(exportResourceOperationTime);

            final Exportable[] exportableArray = exportables.toArray(new Exportable[exportables.size()]);

            DatabaseExporterTask uploadTask = new DatabaseExporterTask(exportableArray);

            ProgressDialog dialog = new ProgressDialog(activity, activity.getString(R.string.Upload), uploadTask);
            dialog.setResultListener(new ResultListener() {
                @Override
                public void onResult(String exception, String canceled) {
                    // An error or cancellation returns silently, with no message shown; the rows
                    // stay NORMAL and are picked up again on the next call.
                    if (exception != null || canceled != null) {
                        return;
                    }

                    // Only the rows loaded before the upload are marked SENT; rows added while it
                    // ran keep their state.
                    for (ResourceOperationTime time : resourceOperationTimes) {
                        time.localState(LocalState.SENT);
                        time.save();
                    }

                    listener.onSuccess();
                }
            });
            dialog.start();
        }
    }

    public static void uploadTime(Activity activity, SuccessListener listener) {
        // Uses the current user id stored in preferences.
        uploadTimeForUser(activity, PrefUtils.getCurrentUserId(), listener);
    }
}
