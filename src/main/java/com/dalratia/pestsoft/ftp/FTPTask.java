/*
 * Base for the FTP jobs: each subclass does its work in doInBackground on an AsyncTask and returns
 * null for success or an error message. The constructor chooses FTP or FTPS from preferences and
 * copies host and credentials, so later preference changes do not reach a task already created.
 * Subclasses call login, then changeDirectory, then use mFTPClient; both helpers disconnect and
 * return a message on failure. Progress is published as one value or two, and the listener gets at
 * most one final call.
 */
package com.dalratia.pestsoft.ftp;

import android.os.AsyncTask;

import com.dalratia.pestsoft.utils.PrefUtils;

import java.io.IOException;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

/**
 * Base class for all the ftp tasks
 * Provides the login method and progress handling
 */

abstract class FTPTask<Params> extends AsyncTask<Params, Integer, String> implements Task {

    final FTPClient mFTPClient;
    private ProgressListener mProgressListener;
    /**
     * Kept so start() can pass the constructor's arguments to execute, which hands them to
     * doInBackground.
     */
    private final Params[] mParams;

    private String mFTPHost;
    private String mFTPPwd;
    private String mFTPUser;

    @SafeVarargs
    FTPTask(Params... params) {
        if(PrefUtils.getUseFTPS()){
            FTPSClient ftpsClient = new FTPSClient();
            // null selects the platform's default trust manager
            ftpsClient.setTrustManager(null);
            // Hostnames are checked with the same default verifier that HTTPS connections use.
            ftpsClient.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
            mFTPClient = ftpsClient;
        } else {
            mFTPClient = new FTPClient();
        }

        mFTPHost = PrefUtils.getFTPHost();
        mFTPUser = PrefUtils.getFTPUser();
        mFTPPwd = PrefUtils.getFTPPassword();

        mParams = params;
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        mProgressListener = listener;
    }

    @Override
    public void start() {
        execute(mParams);
    }

    @Override
    public void cancel() {
        // Disconnecting on its own thread closes the socket without making the caller wait on the
        // network; a transfer blocked in doInBackground then fails, and cancel(true) marks the
        // task so isCancelledCheck throws.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mFTPClient.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        cancel(true);
    }

    /**
     * Turns cancellation into an exception so the caller's catch and finally blocks disconnect
     * and, in the importer, roll back the transaction.
     */
    void isCancelledCheck() throws Exception {
        if (isCancelled()) {
            throw new Exception("Cancelled");
        }
    }

    String login() {
        try {
            // "host:port" names a port other than FTP's 21
            int colon = mFTPHost.lastIndexOf(':');
            // colon > 0 skips a leading colon; "host:2121" connects to host on port 2121, and a
            // non-numeric port throws NumberFormatException, which is caught below and returned as
            // the message.
            if (colon > 0) mFTPClient.connect(mFTPHost.substring(0, colon), Integer.parseInt(mFTPHost.substring(colon + 1)));
            else mFTPClient.connect(mFTPHost);

            int reply = mFTPClient.getReplyCode();

            if (!FTPReply.isPositiveCompletion(reply)) {
                mFTPClient.disconnect();
                return "FTP server refused connection.";
            }
            // In passive mode the client opens each data connection itself, which works when the
            // device is behind NAT or a firewall.
            mFTPClient.enterLocalPassiveMode();

            isCancelledCheck();

            boolean result = mFTPClient.login(mFTPUser, mFTPPwd);

            isCancelledCheck();

            if (!result) {
                mFTPClient.disconnect();
                return "Login failed";
            }

        } catch (Exception e) {
            try {
                mFTPClient.disconnect();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
            return e.getMessage();
        }
        return null;
    }

    /**
     * A missing directory and an exception both leave the client disconnected, so callers return
     * the message at once without using mFTPClient again.
     */
    String changeDirectory(String ftpDirectory) {
        try {
            boolean result = mFTPClient.changeWorkingDirectory(ftpDirectory);
            isCancelledCheck();

            if (!result) {
                mFTPClient.logout();
                mFTPClient.disconnect();
                return "Server Directory not found";
            }
            isCancelledCheck();
        } catch (Exception e) {
            try {
                mFTPClient.disconnect();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
            return e.getMessage();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mProgressListener == null) {
            return;
        }
        // One value is a progress value for the current file; two values starting with -1 mean a
        // table started, the second being its message resource; any other pair gives finished and
        // total table counts.
        if (values.length == 1) {
            mProgressListener.onProgress(values[0]);
        } else if (values.length == 2) {
            if (values[0] == -1) {
                mProgressListener.onStart(values[1]);
            } else {
                mProgressListener.onFinished(values[0], values[1]);
            }
        }
    }

    @Override
    protected void onCancelled(String message) {
        if (mProgressListener != null) {
            mProgressListener.onCancelled(message);
            // Clearing the listener keeps a later callback from reporting the task a second time.
            mProgressListener = null;
        }
    }

    @Override
    protected void onPostExecute(String message) {
        if (mProgressListener != null) {
            // A null message means success, following the subclasses' doInBackground convention.
            if (message != null) {
                mProgressListener.onError(message);
            } else {
                mProgressListener.onCompleted();
            }
            mProgressListener = null;
        }
    }
}
