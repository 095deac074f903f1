/*
 * Shows a waiting-status screen on the watch that reacts to data items sent from the paired device
 * over the Wearable Data Layer. onCreate applies the theme and color resource IDs stored in shared
 * preferences. init then runs once the views are bound: it connects the client, registers this
 * activity as the data listener and asks for the current status, and each connection also asks for
 * the locale. onDataChanged routes incoming paths to a change of status text, the capture screen,
 * a locale switch or a theme switch. The last two apply or save settings and restart the activity,
 * so the new instance's onCreate picks them up.
 */
package com.dalratia.pestsoft.ui;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.wearable.activity.WearableActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_idle)
public class IdleActivity extends WearableActivity implements DataApi.DataListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    @ViewById(R.id.container)
    View rootView;

    @ViewById(R.id.tvStatus)
    TextView tvStatus;

    /**
     * The three color fields hold color resource IDs, not ARGB values, since onExitAmbient
     * resolves them through ContextCompat.getColor; they default to the blue theme when no theme
     * has been stored.
     */
    private int mPrimaryColor;
    private int mSecondaryColor;
    private int mTextOnPrimaryColor;

    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        SharedPreferences prefs = getSharedPreferences("com.dalratia.pestsoft", MODE_PRIVATE);

        // setTheme runs before super.onCreate and before the layout is set, so the stored style
        // applies to the views; the /getTheme handler relies on this by writing the prefs and then
        // restarting.
        int theme = prefs.getInt("com.dalratia.pestsoft.theme", R.style.BlueTheme);
        mPrimaryColor = prefs.getInt("com.dalratia.pestsoft.primaryColor", R.color.ThemeBluePrimary);
        mSecondaryColor = prefs.getInt("com.dalratia.pestsoft.secondaryColor", R.color.ThemeBlueSecondary);
        mTextOnPrimaryColor = prefs.getInt("com.dalratia.pestsoft.textOnPrimaryColor", R.color.ThemeBlueTextOnPrimary);
        setTheme(theme);

        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void init() {
        // Lets this screen stay visible in ambient mode, which drives the color swaps in
        // onEnterAmbient and onExitAmbient.
        setAmbientEnabled();

        tvStatus.setText(R.string.Einloggen);

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();
        mGoogleApiClient.connect();

        // The listener is registered right after connect() begins, while the client is still
        // connecting; onPause removes it and onResume adds it again together with reconnecting.
        Wearable.DataApi.addListener(mGoogleApiClient, this);

        // Asks the other device for its current state; the answer comes back through onDataChanged
        // as one of the paths handled there.
        getCurrentStatus();
    }

    private void getCurrentStatus() {
        PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/getStatus");
        DataMap dataMap = dataMapRequest.getDataMap();
        // The timestamp makes each request's content differ, so the Data Layer treats every put as
        // a change and emits an event even when the same path was sent before.
        dataMap.putLong("timestamp", System.currentTimeMillis());
        PutDataRequest request = dataMapRequest.asPutDataRequest();
        // Urgent items are delivered right away instead of being batched, which keeps the status
        // text responsive.
        request.setUrgent();
        Wearable.DataApi.putDataItem(mGoogleApiClient, request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the listener and connection after a pause. The first resume finds the client
        // already connecting from init.
        if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
            Wearable.DataApi.addListener(mGoogleApiClient, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume: both the listener and the connection are dropped, so no events
        // arrive while the screen is not in front.
        Wearable.DataApi.removeListener(mGoogleApiClient, this);
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        super.onEnterAmbient(ambientDetails);

        // Ambient mode uses a black background with teal text; the theme colors come back in
        // onExitAmbient.
        rootView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));
        tvStatus.setTextColor(ContextCompat.getColor(this, R.color.nector_teal));
    }

    @Override
    public void onUpdateAmbient() {
        super.onUpdateAmbient();
    }

    @Override
    public void onExitAmbient() {
        super.onExitAmbient();

        // These are the resource IDs read in onCreate, so a theme saved later only shows after the
        // activity restarts.
        rootView.setBackgroundColor(ContextCompat.getColor(this, mPrimaryColor));
        tvStatus.setTextColor(ContextCompat.getColor(this, mTextOnPrimaryColor));
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // Loops over a frozen list built from the buffer. Only TYPE_CHANGED events are handled;
        // deletions are ignored, as are paths with no case below.
        for (DataEvent event : FreezableUtils.freezeIterable(dataEvents)) {

            if (event.getType() == DataEvent.TYPE_CHANGED) {

                String path = event.getDataItem().getUri().getPath();
                DataMap dataMap = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();

                switch (path) {

                    // Each path mirrors the phone's current screen: the order list and order
                    // overview only change the prompt text, while either capture path opens the
                    // capture activity.
                    case "/orderList": {
                        tvStatus.setText(R.string.EinsatzWaehlen);
                        break;
                    }

                    case "/orderOverview": {
                        tvStatus.setText(R.string.ErfassungStarten);
                        break;
                    }

                    case "/trapCapture":
                    case "/orderCapture": {
                        CaptureOrderActivity_.intent(this).start();
                        break;
                    }

                    case "/sendLocale": {
                        String localeIso = dataMap.getString("locale-iso");
                        // The string is used as a language code; for example "de" gives a Locale
                        // with language "de" and no country.
                        Locale newLocale = new Locale(localeIso);

                        DisplayMetrics dm = getResources().getDisplayMetrics();
                        Configuration conf = getResources().getConfiguration();
                        Locale oldLocale = getCurrentLocale();
                        conf.setLocale(newLocale);
                        getResources().updateConfiguration(conf, dm);

                        // The restart happens only when the locale really changed. Every
                        // connection sends /getLocale and a restart reconnects, so restarting on
                        // every reply would repeat for each answer.
                        if(!newLocale.equals(oldLocale)) {
                            finish();
                            startActivity(getIntent());
                        }
                        break;
                    }

                    case "/getTheme": {
                        // Every branch of the switch below, default included, overwrites these
                        // locals, so an unknown name such as "red" falls back to the blue theme.
                        int primaryColor = R.color.ThemeBluePrimary;
                        int secondaryColor = R.color.ThemeBlueSecondary;
                        int textOnPrimaryColor = R.color.ThemeBlueTextOnPrimary;
                        int theme = R.style.BlackTheme;
                        setTheme(theme);

                        String themeName = dataMap.getString("theme");
                        switch (themeName) {
                            case "grey":
                                primaryColor = R.color.ThemeGreyPrimary;
                                secondaryColor = R.color.ThemeGreySecondary;
                                textOnPrimaryColor = R.color.ThemeGreyTextOnPrimary;
                                theme = R.style.GreyTheme;
                                break;
                            case "black":
                                primaryColor = R.color.ThemeBlackPrimary;
                                secondaryColor = R.color.ThemeBlackSecondary;
                                textOnPrimaryColor = R.color.ThemeBlackTextOnPrimary;
                                theme = R.style.BlackTheme;
                                break;
                            case "light":
                                primaryColor = R.color.ThemeLightPrimary;
                                secondaryColor = R.color.ThemeLightSecondary;
                                textOnPrimaryColor = R.color.ThemeLightTextOnPrimary;
                                theme = R.style.LightTheme;
                                break;
                            default:
                                primaryColor = R.color.ThemeBluePrimary;
                                secondaryColor = R.color.ThemeBlueSecondary;
                                textOnPrimaryColor = R.color.ThemeBlueTextOnPrimary;
                                theme = R.style.BlueTheme;
                                break;
                        }

                        // The style and the color resource IDs are saved under the same keys that
                        // onCreate reads; apply writes them asynchronously.
                        SharedPreferences prefs = getSharedPreferences("com.dalratia.pestsoft", MODE_PRIVATE);
                        prefs.edit().putInt("com.dalratia.pestsoft.theme", theme).apply();
                        prefs.edit().putInt("com.dalratia.pestsoft.primaryColor", primaryColor).apply();
                        prefs.edit().putInt("com.dalratia.pestsoft.secondaryColor", secondaryColor).apply();
                        prefs.edit().putInt("com.dalratia.pestsoft.textOnPrimaryColor", textOnPrimaryColor).apply();

                        // Unlike the locale case, this restart always happens, so the new
                        // instance's onCreate applies the saved theme.
                        finish();
                        startActivity(getIntent());
                        break;
                    }

                }
            }
        }
    }

    private Locale getCurrentLocale() {
        // API 24 and later keep a list of locales whose first entry is the primary one; older
        // versions have only the single locale field.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return getResources().getConfiguration().getLocales().get(0);
        } else {
            return getResources().getConfiguration().locale;
        }
    }

    /**
     * Builds a data item at the given path holding only a timestamp, so each call counts as a
     * change, and sends it as urgent.
     */
    private void sendPutDataRequest(String path) {
        PutDataMapRequest dataMapRequest = PutDataMapRequest.create(path);
        DataMap dataMap = dataMapRequest.getDataMap();
        dataMap.putLong("timestamp", System.currentTimeMillis());
        PutDataRequest request = dataMapRequest.asPutDataRequest();
        request.setUrgent();
        Wearable.DataApi.putDataItem(mGoogleApiClient, request);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Each successful connection, reconnects from onResume included, asks for the locale; the
        // answer arrives as /sendLocale.
        sendPutDataRequest("/getLocale");
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
