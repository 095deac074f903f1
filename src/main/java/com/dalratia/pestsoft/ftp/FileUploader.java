/*
 * Uploads local files to the FTP server's inbox/files folder as a background task and returns null
 * on success or an error text. It logs in, changes into that folder and switches to binary mode.
 * It then sends each path in turn through a ProgressInputStream, so byte progress and a
 * finished-of-all count are published. The connection is closed after the loop whether it ends
 * normally or by exception.
 */
package com.dalratia.pestsoft.ftp;

import org.apache.commons.net.ftp.FTP;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUploader extends FTPTask<String> {

    public FileUploader(String... strings) {
        super(strings);
    }

    @Override
    protected String doInBackground(String... paths) {

        String error = login();
        if (error != null) return error;

        error = changeDirectory("inbox/files");
        if (error != null) return error;

        try {
            // set the file type to binary
            mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);

            int finished = 0;
            int all = paths.length;
            for (String path : paths) {
                File file = new File(path);

                // A missing path is skipped without error and is not counted, so finished can end
                // below all.
                if (!file.exists()) continue;

                FileInputStream fis = new FileInputStream(file);

                final ProgressInputStream in = new ProgressInputStream(fis, file.length());
                in.setOnProgressListener(new ProgressInputStream.OnProgressListener() {
                    @Override
                    public void onProgress(int progress) {
                        // Cancellation takes effect during the transfer by closing the connection
                        // from inside the progress callback.
                        if (isCancelled()) {
                            try {
                                mFTPClient.disconnect();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        publishProgress(progress);
                    }
                });

                boolean stored;
                try {
                    stored = mFTPClient.storeFile(file.getName(), in);
                } finally {
                    fis.close();
                }
                // The first failed store ends the batch, and later paths are not tried.
                if (!stored) return "error on upload";
                finished++;

                publishProgress(finished, all);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "error on upload";
        } finally {
            try {
                mFTPClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
