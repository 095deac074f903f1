/*
 * Uploads each Exportable as its own zip archive to the server's backup folder, after logging in
 * and changing directory through FTPTask. Each archive holds one entry named by getFilename() and
 * filled by export(), and each upload ends with completePendingCommand before the next file
 * starts. The first failure closes the data stream, disconnects and returns the filename with the
 * error message; otherwise the task disconnects and returns null, which FTPTask reports as
 * completion.
 */
package com.dalratia.pestsoft.ftp;

import com.tom_roush.pdfbox.io.IOUtils;

import org.apache.commons.net.ftp.FTP;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DatabaseBackupTask extends FTPTask<Exportable> {
    public DatabaseBackupTask(Exportable... params) {
        super(params);
    }

    @Override
    protected String doInBackground(Exportable... params) {
        String loginError = login();
        if (loginError != null) {
            return loginError;
        }

        // The leading slash makes this an absolute server path, unlike the relative directories
        // used by the exporter and the importer.
        final String FTP_DIR_BACKUP = "/processed/inbox/backup";
        String changeDirError = changeDirectory(FTP_DIR_BACKUP);
        if (changeDirError != null) {
            return changeDirError;
        }

        for (Exportable param : params) {
            String filename = param.getFilename();
            OutputStream output = null;

            try {
                mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);

                output = mFTPClient.storeFileStream(filename + ".zip");
                final ZipOutputStream zipOutput = new ZipOutputStream(output);

                // add filename-zip entry to the output stream
                zipOutput.putNextEntry(new ZipEntry(filename));

                // call export(OutputStream) with ZipOutputStream instead of OutputStream
                param.export(zipOutput);

                // flush and close the entry and stream
                zipOutput.flush();
                zipOutput.closeEntry();
                // Closing the zip stream also closes the FTP data stream, and the server must see
                // that close before completePendingCommand can read the transfer reply.
                zipOutput.close();

                // finish upload
                mFTPClient.completePendingCommand();

            } catch (Exception e) {
                e.printStackTrace();
                // Only the data stream is closed: finishing the zip here would store a cut backup
                // that reads as complete.
                IOUtils.closeQuietly(output);
                try {
                    mFTPClient.disconnect();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                return filename + " " + e.getMessage();
            }
        }

        try {
            mFTPClient.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
