/*
 * Uploads each Exportable as a zip holding a CSV entry with the exported data and a TXT entry with
 * the SHA-1 hex of those CSV bytes. DatabaseImporterTask reads back the same pair when it loads a
 * file. Each upload goes to a name ending in _incompl.zip and is renamed to the plain .zip name
 * only after the server confirms the transfer, so the final name is used only for complete files.
 * The first failure closes both streams, disconnects and returns the filename with the message;
 * otherwise the task disconnects and returns null.
 */
package com.dalratia.pestsoft.ftp;

import com.tom_roush.pdfbox.io.IOUtils;

import org.apache.commons.net.ftp.FTP;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DatabaseExporterTask extends FTPTask<Exportable> {
    public DatabaseExporterTask(Exportable... params) {
        super(params);
    }

    @Override
    protected String doInBackground(Exportable... params) {
        String loginError = login();
        if (loginError != null) {
            return loginError;
        }

        final String FTP_DIR_INBOX = "inbox";
        String changeDirError = changeDirectory(FTP_DIR_INBOX);
        if (changeDirError != null) {
            return changeDirError;
        }

        for (Exportable param : params) {
            String filename = param.getFilename();
            OutputStream output = null;
            ZipOutputStream zipOutput = null;

            try {
                mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);

                final String TAG_ENDING_INCOMPLETE = "_incompl";
                // For filename "trap" the data goes to trap_incompl.zip and is renamed to trap.zip
                // afterwards.
                String uploadingFile = filename + TAG_ENDING_INCOMPLETE + ".zip";
                String uploadedFile = filename + ".zip";

                output = mFTPClient.storeFileStream(uploadingFile);
                zipOutput = new ZipOutputStream(output);

                // add filename-zip entry to the output stream
                zipOutput.putNextEntry(new ZipEntry(filename + ".csv"));

                // call export(OutputStream) with a checksum stream wrapping the ZipOutputStream
                final CheckSumStream checkSumStream = new CheckSumStream(zipOutput);
                // The hash covers the uncompressed bytes that export() writes, before the zip
                // stream deflates them; getHash must follow export() because it finishes the
                // digest.
                param.export(checkSumStream);

                // get hex string
                String checkSum = checkSumStream.getHash();

                // close the entry
                zipOutput.closeEntry();

                // add txt-entry to the zip-stream
                zipOutput.putNextEntry(new ZipEntry(filename + ".txt"));

                // write the checksum
                zipOutput.write(checkSum.getBytes());

                // close and finish entry, close streams
                zipOutput.closeEntry();
                zipOutput.close();

                // completePendingCommand is only valid once the data stream is closed; a false
                // result turns the server's reply text into the error returned for this file.
                if (!mFTPClient.completePendingCommand()) {
                    throw new IOException(mFTPClient.getReplyString());
                }

                // rename to signal the upload has finished
                mFTPClient.rename(uploadingFile, uploadedFile);

            } catch (Exception e) {
                e.printStackTrace();
                IOUtils.closeQuietly(zipOutput);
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
