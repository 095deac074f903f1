/*
 * Downloads images from the FTP server into the app's external pictures folder: ground plans of
 * sections, picture attachments of job actions for the objects of the current user's planned jobs,
 * and a logo. Each static entry point gathers BinaryFile entries for files that are not yet on
 * disk, asks for confirmation where needed, and hands them to importBinaries. That method runs
 * this task under a ProgressDialog and turns the result into a snackbar, dialog, toast or
 * callback. In the background the task logs in, builds each remote path and fetches each file into
 * a .part file that replaces the target once the server confirms the transfer.
 */
package com.dalratia.pestsoft.ftp;

import android.app.Activity;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.Building;
import com.dalratia.pestsoft.db.JobActionAttach;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.Section;
import com.dalratia.pestsoft.db.Select;
import com.dalratia.pestsoft.ui.ProgressDialog;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.dalratia.pestsoft.utils.UiUtils;
import com.tom_roush.pdfbox.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPFile;

public class ImportBinaryFiles extends FTPTask<ImportBinaryFiles.BinaryFile> {
    /**
     * Remote paths are PATH_PREFIX + PATH_SITE + objectId + folder + name; for example object 42,
     * PATH_GROUNDPLAN and a.png give outbox/files/site_42/groundplans/a.png, while the logo comes
     * from PATH_LOGO instead.
     */
    public final static String PATH_PREFIX = "outbox/files";
    public final static String PATH_SITE = "/site_";
    public final static String PATH_GROUNDPLAN = "/groundplans/";
    public final static String PATH_JOBATTACH = "/jobactionattach/";
    public final static String PATH_LOGO = "outbox/sources/";

    private final String mBasePath;

    /**
     * One file to fetch: the object whose site folder holds it, its name on the server and
     * locally, and the sub-folder between them.
     */
    static class BinaryFile {
        int objectId;
        String fileName;
        String folderPath;

        BinaryFile(Integer _objectId, String _fileName, String _folderPath) {
            objectId = _objectId;
            fileName = _fileName;
            folderPath = _folderPath;
        }
    }

    /**
     * Queues the ground plan of every active section in the buildings of the user's job objects
     * whose file is not yet local, then asks before downloading; when nothing is missing, no
     * dialog appears.
     */
    public static void importGroundplans(final Activity activity, final View view) {
        String basePath = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/";

        // collect all ground plans
        List<PlanMobileJob> planMobileJobs = PlanMobileJob.getPlanMobileJobsForEmployee(PrefUtils.getCurrentUserId());
        final List<BinaryFile> binaryFiles = new ArrayList<>();

        Set<Integer> processedObjectIds = new HashSet<>();
        for (PlanMobileJob planMobileJob : planMobileJobs) {
            int objectId = planMobileJob.objectId();
            // Several jobs can share an object, so each object is scanned once.
            if (processedObjectIds.contains(objectId)) continue;

            List<Building> buildings = Building.getBuildingsToObject(objectId, -1);

            List<String> buildingIds = new ArrayList<>();
            for (Building building : buildings) {
                buildingIds.add("" + building.id());
            }

            List<Section> sections = Select.from(Section.class).whereColumnTrue("flag_active").whereColumnIn("fk_building", buildingIds).queryAll();
            for (Section section : sections) {
                // Sections whose plan file already exists, or that name no plan, are skipped.
                if (!new File(basePath + section.groundPlanSrc()).exists() && !section.groundPlanSrc().isEmpty()) {
                    Building building = section.getBuilding();
                    if (building != null) {
                        // The site folder comes from the section's building object, not from the
                        // job.
                        binaryFiles.add(new BinaryFile(building.object(), section.groundPlanSrc(), PATH_GROUNDPLAN));
                    }
                }
            }

            processedObjectIds.add(objectId);
        }

        if (binaryFiles.isEmpty()) {
            return;
        }

        new MaterialDialog.Builder(activity)
                .title(R.string.PlaeneDownload)
                .content(R.string.PlaeneDownloadStarten)
                .positiveText(R.string.Ja)
                .negativeText(R.string.Nein)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        importBinaries(activity, view, binaryFiles, null);
                    }
                }).show();
    }

    /**
     * Queues the user's missing picture attachments and starts the download right away, without
     * confirmation.
     */
    public static void importJobActionAttaches(final Activity activity, final View view) {
        String basePath = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/";

        // collect all jobactionattaches
        List<PlanMobileJob> planMobileJobs = PlanMobileJob.getPlanMobileJobsForEmployee(PrefUtils.getCurrentUserId());
        List<JobActionAttach> jobActionAttaches = new ArrayList<>();
        List<BinaryFile> binaryFiles = new ArrayList<>();

        Set<Integer> processedObjectIds = new HashSet<>();
        for (PlanMobileJob planMobileJob : planMobileJobs) {
            processedObjectIds.add(planMobileJob.objectId());
        }

        for (int objectId : processedObjectIds) {
            jobActionAttaches.addAll(JobActionAttach.getPictureJobActionAttachesForObject(objectId));
        }

        for (JobActionAttach jobActionAttach : jobActionAttaches) {
            if (!new File(basePath + jobActionAttach.dataFilenameExt()).exists() && !jobActionAttach.dataFilenameExt().isEmpty()) {
                binaryFiles.add(new BinaryFile(jobActionAttach.objectId(), jobActionAttach.dataFilenameExt(), PATH_JOBATTACH));
            }
        }

        // The logo is added every time, so a download always runs even when no attachment is
        // missing; its id and folder are unused because doInBackground routes it by name.
        binaryFiles.add(new BinaryFile(-1, "logo.jpg", ""));

        if (!binaryFiles.isEmpty()) {
            importBinaries(activity, view, binaryFiles, null);
        }
    }

    /**
     * Downloads one section's ground plan after confirmation, even if the file already exists
     * locally, and runs callback only after a successful finish; without a building nothing
     * happens and callback never runs.
     */
    public static void importPlan(final Activity activity, final View view, Section section, final Runnable callback) {
        final List<BinaryFile> binaryFiles = new ArrayList<>();

        Building building = section.getBuilding();
        if (building != null) {
            binaryFiles.add(new BinaryFile(building.object(), section.groundPlanSrc(), PATH_GROUNDPLAN));

            new MaterialDialog.Builder(activity)
                    .title(R.string.PlaeneDownload)
                    .content(R.string.PlaeneDownloadStarten)
                    .positiveText(R.string.Ja)
                    .negativeText(R.string.Nein)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            importBinaries(activity, view, binaryFiles, callback);
                        }
                    }).show();
        }
    }

    /**
     * Copies the list into an array for the varargs constructor, then lets a ProgressDialog that
     * dismisses itself on completion start the task.
     */
    private static void importBinaries(final Activity activity, final View view, final List<BinaryFile> binaryFiles, final Runnable callback) {
        String basePath = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/";

        final BinaryFile[] files = new BinaryFile[binaryFiles.size()];
        binaryFiles.toArray(files);

        ImportBinaryFiles downloader = new ImportBinaryFiles(basePath, files);

        ProgressDialog dialog = new ProgressDialog(activity, activity.getString(R.string.Download), downloader);
        dialog.setDismissOnCompletion(true);
        dialog.setResultListener(new ResultListener() {
            @Override
            public void onResult(String error, String message) {
                // ResultListener passes error only from onError and message only from onCancelled,
                // so this chain tells failure, cancel and success apart; a host-resolution failure
                // shows the no-network snackbar, and any other error shows a dialog.
                if (error != null) {
                    if (error.contains("Unable to resolve host")) {
                        UiUtils.showErrorSnackbar(view, activity.getString(R.string.KeinNetz));
                    } else {
                        UiUtils.showInfoDialog(activity, activity.getResources().getString(R.string.Fehler),
                                activity.getResources().getString(R.string.FehlerAufgetreten) + " " + error);
                    }
                } else if (message != null) {
                    Toast.makeText(activity, R.string.Abgebrochen, Toast.LENGTH_LONG).show();
                } else if (callback != null) {
                    callback.run();
                }
            }
        });
        dialog.start();
    }

    /**
     * Only importBinaries creates instances, passing the pictures directory as basePath.
     */
    private ImportBinaryFiles(String basePath, BinaryFile... binaryFiles) {
        super(binaryFiles);

        mBasePath = basePath;
    }

    /**
     * Returns null when the loop completes, the login error, or the failing file's name with the
     * exception message; the first exception stops the batch. Files that downloadFile skips still
     * count as finished.
     */
    @Override
    protected String doInBackground(BinaryFile... binaryFiles) {

        String error = login();
        if (error != null) return error;

        // signal to listener that files will be loaded and size is unknown
        publishProgress(-1, R.string.DatenWerdenGeladen);

        // Kept outside the loop so that the catch can name the file that failed.
        String sourceFile = "";
        try {
            int finished = 0;
            int all = binaryFiles.length;

            for (BinaryFile binaryFile : binaryFiles) {
                sourceFile = binaryFile.fileName;
                String path = PATH_PREFIX;
                // This is a substring match, so any name containing logo.jpg is fetched from
                // outbox/sources/ rather than from a site folder.
                if (binaryFile.fileName.contains("logo.jpg")) {
                    path = PATH_LOGO + binaryFile.fileName;
                } else {
                    path += PATH_SITE + binaryFile.objectId + binaryFile.folderPath + binaryFile.fileName;
                }

                downloadFile(binaryFile.fileName, path);
                finished++;

                publishProgress(finished, all);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return sourceFile + " " + e.getMessage();
        } finally {
            try {
                mFTPClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns without downloading when the name would leave the base folder or when the server
     * lists nothing at path; transfer problems are thrown to doInBackground.
     */
    private void downloadFile(String fileName, String path) throws Exception {
        // the local target has to stay inside the base folder
        File targetFile = new File(mBasePath + fileName);
        String baseDir = new File(mBasePath).getCanonicalPath();
        // Comparing canonical paths catches names such as ../a.png, which resolve outside the
        // base; adding the separator keeps a sibling folder such as Pictures2 from passing the
        // prefix test.
        if (!targetFile.getCanonicalPath().startsWith(baseDir + File.separator)) {
            Log.d("TAG#BIN", "Invalid file name: " + fileName);
            return;
        }

        // check for file existence
        FTPFile[] files = mFTPClient.listFiles(path);
        // The first listing entry also supplies the size used as the progress total.
        if (files.length == 0) {
            Log.d("TAG#BIN", "File not found: " + path);
            return;
        }

        Log.d("TAG#BIN", "importing: " + fileName);
        // Binary mode keeps image bytes from being altered by ASCII line-ending conversion.
        mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);

        // The transfer goes to a temporary file, which replaces any local copy only once it is
        // complete.
        File partFile = new File(targetFile.getPath() + ".part");
        OutputStream outputStream = new FileOutputStream(partFile);
        InputStream inputStream = null;
        try {
            inputStream = mFTPClient.retrieveFileStream(path);

            if (inputStream != null) {

                ProgressInputStream in = new ProgressInputStream(inputStream, files[0].getSize());
                in.setOnProgressListener(new ProgressInputStream.OnProgressListener() {
                    @Override
                    public void onProgress(int progress) {
                        publishProgress(progress);
                    }
                });

                IOUtils.copy(in, outputStream);

                // Both streams are closed before completePendingCommand, which Commons Net
                // requires to finish a retrieveFileStream transfer and read the final reply.
                in.close();
                outputStream.close();

                if (!mFTPClient.completePendingCommand()) {
                    throw new Exception("command not completed successfully");
                }

                partFile.renameTo(targetFile);

                isCancelledCheck();
            } else {
                // A null stream means the transfer could not be opened; the reply code goes into
                // the message.
                throw new Exception("command not completed successfully " + mFTPClient.getReplyCode());
            }
        } finally {
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(outputStream);
            // This runs on every path: after a failure it removes the partial download, and after
            // a rename nothing is left at that path.
            partFile.delete();
        }
    }
}
