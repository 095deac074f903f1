/*
 * Fetches the app's Play Store page in the background, takes the version text next to a "Current
 * Version" label and tells the listener when it is higher than the fixed version 1.6.30.
 * doInBackground does the network work. It returns that text, or an empty string when offline, on
 * an I/O error or when no label is found. onPostExecute runs on the UI thread, splits both
 * versions into major, minor and patch numbers and compares them in that order.
 */
package com.dalratia.pestsoft.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.dalratia.pestsoft.VersionListener;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GooglePlayStoreAppVersionLoader extends AsyncTask<String, Void, String> {

    Context mContext;
    VersionListener versionListener;

    GooglePlayStoreAppVersionLoader(Context context, VersionListener listener) {
        mContext = context;
        versionListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // Without a connected active network no request is made and the result is empty.
        if (isNetworkAvailable(mContext)) {
            String newVersion = "";
            try {
                // Waits at most 10000 ms for the page and sends a desktop browser user agent and a
                // referrer with the request.
                Document document = Jsoup
                        .connect("https://play.google.com/store/apps/details?id=APP_PACKAGE_ID")
                        .timeout(10000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();
                if (document != null) {
                    // The first matching element that has a sibling wins: the text of its first
                    // sibling element is returned as the version.
                    Elements element = document.getElementsContainingOwnText("Current Version");
                    for (Element ele : element) {
                        if (ele.siblingElements() != null) {
                            Elements sibElemets = ele.siblingElements();
                            for (Element sibElemet : sibElemets) {
                                newVersion = sibElemet.text();
                                return newVersion;
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // An I/O failure only prints the trace and falls through to the empty result.
                e.printStackTrace();
            }
        }

        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        // An empty result means no version was found, so nothing is compared.
        if (result != null && !result.isEmpty()) {

            // Expects "major.minor.patch", for example "2.1.4", which gives 2, 1 and 4. A value
            // in any other form is ignored.
            if (!result.matches("\\d{1,9}\\.\\d{1,9}\\.\\d{1,9}")) {
                return;
            }
            // The regex guarantees two dots and at most nine digits per part, so each substring
            // parses without overflow, since 999999999 fits in an int.
            int pos = result.indexOf(".");
            int subStringMajorLS = Integer.valueOf(result.substring(0, pos));
            // The literal is split the same way, into 1, 6 and 30.
            int substringMajorStore = Integer.valueOf("1.6.30".substring(0, "1.6.30".indexOf(".")));

            pos = result.indexOf(".");
            int pos2 = result.lastIndexOf(".");
            int subStringMinorLs = Integer.valueOf(result.substring(pos + 1, pos2));
            int subStringMinorStore = Integer.valueOf("1.6.30".substring("1.6.30".indexOf(".") + 1, "1.6.30".lastIndexOf(".")));

            pos = result.lastIndexOf(".");
            int subStringPatchLs = Integer.valueOf(result.substring(pos + 1));
            int substringPatchStore = Integer.valueOf("1.6.30".substring("1.6.30".lastIndexOf(".") + 1));

            // Compared field by field: for "1.7.0" the majors are equal (1 and 1) and minor 7 is
            // greater than 6, so the listener fires, while "1.6.30" itself or "1.5.99" does not.
            if (subStringMajorLS > substringMajorStore
                    || subStringMajorLS == substringMajorStore && subStringMinorLs > subStringMinorStore
                    || subStringMajorLS == substringMajorStore && subStringMinorLs == subStringMinorStore && subStringPatchLs > substringPatchStore
                    ) {
                versionListener.onNewVersionAvailable();
            }
        }
    }

    /**
     * True only when there is an active network and it reports being connected.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }
}
