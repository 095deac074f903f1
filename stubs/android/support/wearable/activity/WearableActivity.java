package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the wearable support library's WearableActivity: a plain Activity that records
 * whether ambient mode is enabled. Off a watch the screen never enters ambient mode, so the
 * ambient callbacks are only called by the activity's own code.
 */
public class WearableActivity extends Activity {

    private boolean mAmbientEnabled;
    private boolean mAmbient;

    public void setAmbientEnabled() {
        mAmbientEnabled = true;
    }

    public boolean isAmbientEnabled() {
        return mAmbientEnabled;
    }

    public boolean isAmbient() {
        return mAmbient;
    }

    public void onEnterAmbient(Bundle ambientDetails) {
        mAmbient = true;
    }

    public void onUpdateAmbient() {
    }

    public void onExitAmbient() {
        mAmbient = false;
    }
}
