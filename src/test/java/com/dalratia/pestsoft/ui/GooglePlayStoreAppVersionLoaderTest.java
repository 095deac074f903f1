/*
 * Feeds store version strings straight into the loader's onPostExecute with a counting callback,
 * and checks that only versions above the app's own raise the update notice.
 */
package com.dalratia.pestsoft.ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The store's version against the app's 1.6.30: only a newer one asks for the update. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayStoreAppVersionLoaderTest {

    @Test
    public void onlyANewerStoreVersionNotifies() {
        // A one-element array serves as the counter, because the lambda can only capture an
        // effectively final local.
        final int[] notified = new int[1];
        GooglePlayStoreAppVersionLoader loader = new GooglePlayStoreAppVersionLoader(
                RuntimeEnvironment.getApplication(), () -> notified[0]++);
        for (String newer : new String[] {"1.6.31", "1.7.0", "2.0.0"}) {
            loader.onPostExecute(newer);
        }
        assertEquals(3, notified[0]);
        // The equal, older and empty versions must leave the count at the three from above.
        for (String notNewer : new String[] {"1.6.30", "1.6.29", "1.5.99", "0.9.99", ""}) {
            loader.onPostExecute(notNewer);
        }
        assertEquals(3, notified[0]);
    }
}
