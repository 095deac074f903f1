package com.dalratia.pestsoft.ui;

import android.content.Intent;

import com.dalratia.pestsoft.R;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** Opens the capture screens as the app does, for tests outside this package. */
public final class CaptureTestSupport {

    private CaptureTestSupport() {
    }

    /** Overview of job 1003 → record: the capture hub. */
    public static CaptureSelectionActivity openHub() {
        OrderOverviewActivity overview = OrderOverviewTest.openOverview(OrderOverviewTest.JOB_ID);
        overview.findViewById(R.id.tv_overview_record).performClick();
        Intent hubIntent = shadowOf(overview).getNextStartedActivity();
        return (CaptureSelectionActivity) Robolectric.buildActivity(CaptureSelectionActivity_.class, hubIntent).setup().get();
    }
}
