/*
 * System settings screen for UI language, colour theme, SSL and time tracking, which also pushes
 * theme and language to a paired wearable. init builds a GoogleApiClient for the Wearable API,
 * starts connecting and registers the fragment as a data listener. It then fills the controls from
 * PrefUtils and draws the four round theme buttons. onConnected sends the UI language as a data
 * item, and a theme click stores the theme through UiUtils, sends its name and recreates the
 * activity. onDestroyView removes the listener if connected and disconnects; because init runs for
 * every new view, each view gets its own client.
 */
package com.dalratia.pestsoft.ui;

import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.LanguageCode;
import com.dalratia.pestsoft.timetracking.Timetracker;
import com.dalratia.pestsoft.utils.LanguageUtils;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.dalratia.pestsoft.utils.UiUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_settings_system)
public class SettingsSystemFragment extends Fragment implements DataApi.DataListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    public SettingsSystemFragment() {
        // Required empty public constructor
    }

    @ViewById(R.id.sp_language)
    Spinner mLanguageSpinner;

    @ViewById(R.id.iv_grey_theme)
    TextView mGreyView;

    @ViewById(R.id.iv_black_theme)
    TextView mBlackView;

    @ViewById(R.id.iv_light_theme)
    TextView mLightView;

    @ViewById(R.id.iv_blue_theme)
    TextView mBlueView;

    @ViewById(R.id.sw_use_ssl)
    Switch mUseSSLSwitch;

    @ViewById(R.id.sw_use_timetracking)
    Switch mUseTimetrackingSwitch;

    @ViewById(R.id.sw_use_external_alarms)
    Switch mUseExternalAlarmsSwitch;

    /**
     * Found in the activity's view tree rather than this fragment's layout, so it is null unless
     * the host activity contains timetrackingInfoSettings; onToggleSwitch uses it without a check.
     */
    TimetrackingInfoBar mTimetrackingInfoBar;

    public static SettingsSystemFragment newInstance() {
        return SettingsSystemFragment_.builder().build();
    }

    /**
     * Created in init for each view and disconnected in onDestroyView; the theme and locale sends
     * both use it.
     */
    private GoogleApiClient mGoogleApiClient;

    @AfterViews
    void init() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();

        // connect() returns at once; onConnected or onConnectionFailed is called later, and only
        // onConnected does any work.
        mGoogleApiClient.connect();

        // Registered right after the connect request, before the connection completes;
        // onDataChanged ignores incoming events.
        Wearable.DataApi.addListener(mGoogleApiClient, this);

        // Items are the LanguageCode enum values in declaration order, and each one is shown with
        // its toString().
        final ArrayAdapter<LanguageCode> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, LanguageCode.values());

        mTimetrackingInfoBar = (TimetrackingInfoBar) getActivity().findViewById(R.id.timetrackingInfoSettings);

        mLanguageSpinner.setAdapter(adapter);
        // LanguageCode.get maps the stored language string to an enum value, and getPosition gives
        // its index in the adapter, or -1 when the adapter does not contain it.
        mLanguageSpinner.setSelection(adapter.getPosition(LanguageCode.get(PrefUtils.getUILanguage())));
        mLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selection the code stores the value in PrefUtils and the static
                // LanguageUtils.languageCode, then calls setLanguage on the host, which must be a
                // LocalizationActivity or the cast throws ClassCastException.
                LanguageCode lang = adapter.getItem(position);
                if (lang != null) {
                    PrefUtils.setUILanguage(lang.value);
                    LanguageUtils.languageCode = lang;
                    ((LocalizationActivity) getActivity()).setLanguage(lang.value);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mUseSSLSwitch.setChecked(PrefUtils.getUseFTPS());
        mUseTimetrackingSwitch.setChecked(PrefUtils.getUseTimetracking());
        // Every time the view is set up, these two writes set CheckMasterDataOnStart to true and
        // UseExternalAlarms to false. As a result, the hidden external-alarms switch below always
        // shows unchecked.
        PrefUtils.setCheckMasterDataOnStart(true);
        PrefUtils.setUseExternalAlarms(false);
        mUseExternalAlarmsSwitch.setChecked(PrefUtils.getUseExternalAlarms());
        mUseExternalAlarmsSwitch.setVisibility(View.GONE);
        initButtons();
    }


    @CheckedChange({R.id.sw_use_ssl, R.id.sw_use_timetracking, R.id.sw_use_external_alarms})
    void onToggleSwitch(CompoundButton switchButton, boolean state) {
        switch (switchButton.getId()) {
            case R.id.sw_use_ssl:
                PrefUtils.setUseFTPS(state);
                break;
            case R.id.sw_use_timetracking:
                PrefUtils.setUseTimetracking(state);
                // When tracking is turned off, the day is ended first so that update() reflects
                // the ended state; show(state) then hides the bar when off and shows it when on.
                if (!state) Timetracker.getInstance().endDay();
                mTimetrackingInfoBar.update();
                mTimetrackingInfoBar.show(state);
                break;
            case R.id.sw_use_external_alarms:
                PrefUtils.setUseExternalAlarms(state);
                break;
        }
    }

    /**
     * Request code 1 is the only one handled; on a grant it writes 1 to the system setting
     * show_touches, and any other code is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Settings.System.putInt(getActivity().getContentResolver(), "show_touches", 1);
                }
                return;
            }
        }
    }

    /**
     * Gives all four buttons a new oval filled with the theme's primary colour and a 4-pixel
     * stroke of that same colour. The current theme's button then gets its secondary colour as the
     * stroke to mark it. getThemeId 1, 2 and 3 select black, grey and light; any other value lands
     * in the default branch and marks blue.
     */
    void initButtons() {
        GradientDrawable backgroundGradientBlue = new GradientDrawable();
        GradientDrawable backgroundGradientBlack = new GradientDrawable();
        GradientDrawable backgroundGradientGrey = new GradientDrawable();
        GradientDrawable backgroundGradientLight = new GradientDrawable();

        int color = ContextCompat.getColor(getActivity(), R.color.ThemeBluePrimary);
        backgroundGradientBlue.setColor(color);
        backgroundGradientBlue.setShape(GradientDrawable.OVAL);
        backgroundGradientBlue.setStroke(4, color);
        mBlueView.setBackground(backgroundGradientBlue);

        color = ContextCompat.getColor(getActivity(), R.color.ThemeBlackPrimary);
        backgroundGradientBlack.setColor(color);
        backgroundGradientBlack.setShape(GradientDrawable.OVAL);
        backgroundGradientBlack.setStroke(4, color);
        mBlackView.setBackground(backgroundGradientBlack);

        color = ContextCompat.getColor(getActivity(), R.color.ThemeGreyPrimary);
        backgroundGradientGrey.setColor(color);
        backgroundGradientGrey.setShape(GradientDrawable.OVAL);
        backgroundGradientGrey.setStroke(4, color);
        mGreyView.setBackground(backgroundGradientGrey);

        color = ContextCompat.getColor(getActivity(), R.color.ThemeLightPrimary);
        backgroundGradientLight.setColor(color);
        backgroundGradientLight.setShape(GradientDrawable.OVAL);
        backgroundGradientLight.setStroke(4, color);
        mLightView.setBackground(backgroundGradientLight);

        switch (PrefUtils.getThemeId()) {
            default:        //Blue
                GradientDrawable backgroundLight = (GradientDrawable) mBlueView.getBackground();
                backgroundLight.setStroke(4, ContextCompat.getColor(getActivity(), R.color.ThemeBlueSecondary));
                mBlueView.setBackground(backgroundLight);
                break;
            case 1:         //Black
                backgroundLight = (GradientDrawable) mBlackView.getBackground();
                backgroundLight.setStroke(4, ContextCompat.getColor(getActivity(), R.color.ThemeBlackSecondary));
                mBlackView.setBackground(backgroundLight);
                break;
            case 2:         //Grey
                backgroundLight = (GradientDrawable) mGreyView.getBackground();
                backgroundLight.setStroke(4, ContextCompat.getColor(getActivity(), R.color.ThemeGreySecondary));
                mGreyView.setBackground(backgroundLight);
                break;
            case 3:         //Light
                backgroundLight = (GradientDrawable) mLightView.getBackground();
                backgroundLight.setStroke(4, ContextCompat.getColor(getActivity(), R.color.ThemeLightSecondary));
                mLightView.setBackground(backgroundLight);
                break;
        }
    }

    @Click({R.id.iv_blue_theme, R.id.iv_black_theme, R.id.iv_grey_theme, R.id.iv_light_theme})
    void onThemeButtonClick(TextView mView) {
        // The background is read before initButtons replaces every button's drawable, so this is
        // the previous drawable; it is restroked below and set back, replacing the fresh one.
        GradientDrawable background = (GradientDrawable) mView.getBackground();

        // initButtons still sees the old theme id because UiUtils.setTheme runs after it; e.g.
        // clicking black while blue is current leaves blue marked by initButtons and black marked
        // below until recreate redraws the screen.
        initButtons();

        switch (mView.getId()) {
            case R.id.iv_blue_theme:
                background.setStroke(4, ContextCompat.getColor(getActivity(), R.color.ThemeBlueSecondary));
                // The numbers 0 to 3 passed here follow the same numbering as the cases in
                // initButtons.
                UiUtils.setTheme(0);
                sendCurrentThemeToWatch("blue");
                break;
            case R.id.iv_black_theme:
                background.setStroke(4, ContextCompat.getColor(getActivity(), R.color.ThemeBlackSecondary));
                UiUtils.setTheme(1);
                sendCurrentThemeToWatch("black");
                break;
            case R.id.iv_grey_theme:
                background.setStroke(4, ContextCompat.getColor(getActivity(), R.color.ThemeGreySecondary));
                UiUtils.setTheme(2);
                sendCurrentThemeToWatch("grey");
                break;
            case R.id.iv_light_theme:
                background.setStroke(4, ContextCompat.getColor(getActivity(), R.color.ThemeLightSecondary));
                UiUtils.setTheme(3);
                sendCurrentThemeToWatch("light");
                break;
        }
        mView.setBackground(background);

        // The new theme is set on the activity and the activity is then recreated, which rebuilds
        // this fragment's view and runs onDestroyView on the current one.
        getActivity().setTheme(UiUtils.getThemeNoActionBarId());
        getActivity().recreate(); //reload activity to apply new theme
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Runs each time the client connects, so the watch receives the current UI language on
        // every connection.
        sendCurrentLocaleToWatch();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onDestroyView() {
        // removeListener is only called on a connected client, but disconnect() runs whenever a
        // client exists.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                Wearable.DataApi.removeListener(mGoogleApiClient, this);
            }
            mGoogleApiClient.disconnect();
        }
        super.onDestroyView();
    }

    private void sendCurrentThemeToWatch(String theme) {
        // Data items are keyed by path, so each send replaces the earlier theme item at /getTheme;
        // with no timestamp, resending the same theme name leaves the item's content unchanged.
        PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/getTheme");
        DataMap dataMap = dataMapRequest.getDataMap();

        dataMap.putString("theme", theme);

        sendPutDataRequest(dataMapRequest);
    }

    private void sendCurrentLocaleToWatch() {
        PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/sendLocale");
        DataMap dataMap = dataMapRequest.getDataMap();

        // The timestamp makes every locale item differ from the last one, so sending an unchanged
        // language still counts as a data change for listeners on the watch.
        dataMap.putLong("timestamp", System.currentTimeMillis());
        dataMap.putString("locale-iso", PrefUtils.getUILanguage());
        sendPutDataRequest(dataMapRequest);
    }

    private void sendPutDataRequest(PutDataMapRequest dataMapRequest) {
        PutDataRequest putDataRequest = dataMapRequest.asPutDataRequest();

        // setUrgent asks the Data API to deliver the item immediately instead of batching it.
        putDataRequest.setUrgent();
        // The returned PendingResult is not awaited or checked, so a send made while the client is
        // not connected gives no feedback here.
        Wearable.DataApi.putDataItem(mGoogleApiClient, putDataRequest);
    }
}
