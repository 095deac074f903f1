/*
 * Factory returning an FTPConnectionCheckerTask as a Task; the manually flag makes a successful
 * login show a success toast too.
 */
package com.dalratia.pestsoft.ftp;

import android.content.Context;

public class FTPConnectionChecker {

    public static Task checkFTPConnection(Context context) {
        return new FTPConnectionCheckerTask(context);
    }

    public static Task checkFTPConnection(Context context, boolean manually){
        return new FTPConnectionCheckerTask(context, manually);
    }
}
