/*
 * Runs the screen that registers the app with the backend. It checks the installation number and
 * password by length, then posts them with the device id, the encrypted password, OS details and
 * the database version through the shared OkHttp client. The response arrives on an OkHttp thread
 * and is passed to @UiThread methods. An empty 200 body means the credentials were refused. A
 * non-empty one is decrypted and split on commas into host and credential settings stored through
 * PrefUtils. mReRegister decides whether success, back and home just finish this screen or carry
 * on to login or ExitActivity.
 */
package com.dalratia.pestsoft.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.Database;
import com.dalratia.pestsoft.utils.CryptoUtils;
import com.dalratia.pestsoft.utils.GeneralUtils;
import com.dalratia.pestsoft.utils.HttpUtils;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.dalratia.pestsoft.utils.UiUtils;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * A registration screen using device ID and installation number as identification to register the app at backend.
 */
@EActivity(R.layout.activity_register)
public class RegisterActivity extends ThemeAndLanguageChangeActivity {

    @ViewById(R.id.ti_register_installationnr)
    TextInputEditText mInstallNrEditText;
    @ViewById(R.id.tl_register_installationnr)
    TextInputLayout mInstallNrLayout;
    @ViewById(R.id.ti_register_password)
    TextInputEditText mPasswordEditText;
    @ViewById(R.id.tl_register_password)
    TextInputLayout mPasswordLayout;
    @ViewById(R.id.input_layout)
    LinearLayout mInputLinearLayout;
    @ViewById(R.id.pb_registration_progress)
    ProgressBar mProgressBar;
    @ViewById(R.id.regMainView)
    LinearLayout mMainView;
    @ViewById(R.id.tv_reregister_info)
    TextView mReRegisterInfoTextView;

    /**
     * Filled from the intent extra of the same name and false when that extra is absent. When
     * true, the screen shows the re-register note and the up arrow, and success, back and home all
     * just finish this activity.
     */
    @Extra
    boolean mReRegister = false;
    /**
     * Assigned in onCreate from HttpUtils.getInstance(); sendRegisterHttpRequest needs it to be
     * set before any click.
     */
    private OkHttpClient mClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClient = HttpUtils.getInstance();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Rebuilds the activity every time it returns from the stopped state, so layout, view
        // binding, toolbar setup and init() all run again.
        recreate();
    }

    @AfterViews
    void init() {
        Toolbar myToolbar = findViewById(R.id.tb_toolbar);
        setSupportActionBar(myToolbar);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            // The empty title leaves the logo icon as the only thing shown in the toolbar.
            supportActionBar.setTitle("");
            supportActionBar.setIcon(R.drawable.logo_pestsoft);
        }

        if (mReRegister) {
            mReRegisterInfoTextView.setVisibility(View.VISIBLE);

            if (supportActionBar != null) {
                supportActionBar.setHomeButtonEnabled(true);
                supportActionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.register_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Opens settings with this class name as the origin, then finishes this screen so it
            // is not left underneath.
            case R.id.action_settings:
                SettingsActivity_
                        .intent(this)
                        .mFrom(RegisterActivity.class.getName())
                        .start();
                finish();
                return true;

            case R.id.action_info:
                UiUtils.showInfoDialog(RegisterActivity.this, getResources().getString(R.string.Info), getResources().getString(R.string.InitInfoDeviceCode));
                return true;

            case R.id.action_impressum:
                ImpressumActivity_.intent(this).start();
                return true;

            case android.R.id.home:
                if (mReRegister) {
                    finish();
                } else {
                    // Outside re-register mode the home action is passed to
                    // ExitActivity.exitApplication instead of finishing only this screen, the same
                    // as onBackPressed.
                    ExitActivity.exitApplication(this);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Click(R.id.btn_register_register)
    void attemptRegistration() {
        // Reset errors.
        mInstallNrLayout.setError(null);
        mPasswordLayout.setError(null);

        // Store values at the time of the register attempt.
        String deviceId = mInstallNrEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();

        // Both checks always run so both fields can show errors. focusView keeps the last failing
        // field, so the installation number field gets focus when both fail. Example: an
        // 11-character password and "123" give two errors, and focus goes to the number field.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (password.isEmpty() || !isPasswordValid(password)) {
            mPasswordLayout.setError(getString(R.string.PasswortFalsch));
            focusView = mPasswordEditText;
            cancel = true;
        }

        // Check for a valid installationnumber.
        if (TextUtils.isEmpty(deviceId)) {
            mInstallNrLayout.setError(getString(R.string.InstallationsNrFehlt));
            focusView = mInstallNrEditText;
            cancel = true;
        } else if (!isNumberValid(deviceId)) {
            mInstallNrLayout.setError(getString(R.string.NummerFalsch));
            focusView = mInstallNrEditText;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt registration and focus the last checked form field with an error.
            focusView.requestFocus();
        } else {
            // The form stays hidden until one of the @UiThread result methods calls
            // showProgress(false).
            showProgress(true);

            // Anything thrown while the request is built or enqueued is only printed here; the
            // call itself then runs asynchronously.
            try {
                sendRegisterHttpRequest();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Installationnumbers are all 4 long.
     *
     * @param installationnr The installationnumber to check.
     * @return true if the installationnumber is valid.
     */
    private boolean isNumberValid(String installationnr) {
        // Only the character count is checked, so "12ab" passes and "123" fails.
        return installationnr.length() == 4;
    }

    /**
     * Passwords are all 12 long.
     *
     * @param password The password to check.
     * @return true if the password is valid.
     */
    private boolean isPasswordValid(String password) {
        // Only the length is checked: exactly 12 characters of any kind.
        return password.length() == 12;
    }

    /**
     * Shows or hides the progress UI and the registration form.
     */
    @UiThread
    void showProgress(final boolean show) {
        // Because this is @UiThread, the OkHttp callback path can call it. Visibility is set at
        // once and again in onAnimationEnd, so the final state still holds after the alpha
        // animation.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mInputLinearLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        mInputLinearLayout.animate().setDuration(shortAnimTime)
                .alpha(show ? 0 : 1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mInputLinearLayout.setVisibility(show ? View.GONE : View.VISIBLE);
                    }
                });

        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressBar.animate().setDuration(shortAnimTime)
                .alpha(show ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
    }

    /*
     * Register at backend; the response is the encrypted, comma separated sync-config.
     */
    public void sendRegisterHttpRequest() throws Exception {
        // The body carries, in order: typed installation number, device id, app version string,
        // encrypted password, OS name resource, Android release and database version.
        String networkUrl = HttpUtils.REGISTRATION_URL;
        RequestBody body = HttpUtils.getGetMobileConfigBody(
                mInstallNrEditText.getText().toString(),
                GeneralUtils.getDeviceId(this),
                "1.6.30",
                CryptoUtils.encrypt(mPasswordEditText.getText().toString()),
                getResources().getString(R.string.os_name),
                Build.VERSION.RELEASE,
                String.valueOf(Database.DATABASE_VERSION));

        Request request = new Request.Builder().url(networkUrl)
                .post(body)
                .build();

        // enqueue returns at once; onFailure and onResponse run on an OkHttp worker thread, which
        // is why every method they call is @UiThread.
        mClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Any IOException, such as no connection or a timeout, is reported with
                        // the no-network message.
                        noInternetFailure();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A non-2xx status shows the general error; the branches below act only on
                        // status 200.
                        if (!response.isSuccessful()) {
                            unknownErrorFailure();
                        }

                        int statusCode = response.code();
                        String content = response.body().string();

                        // With status 200, an empty body means the credentials were refused.
                        // Otherwise the body is decrypted and handed to onSuccess as the
                        // comma-separated config.
                        if (statusCode == 200 && content.isEmpty()) {
                            wrongCredentialsFailure();

                        } else if (statusCode == 200 && !content.isEmpty()) {
                            onSuccess(CryptoUtils.decrypt(content));
                        }

                        // Closing the body releases the underlying connection back to the client.
                        response.body().close(); // release resources
                    }
                });
    }

    @UiThread
    void noInternetFailure() {
        // Moving focus to the main view takes it away from the input fields before the snackbar
        // shows.
        mMainView.requestFocus();
        UiUtils.showErrorSnackbar(mInputLinearLayout, getResources().getString(R.string.KeinNetz));
        showProgress(false);
    }

    @UiThread
    void wrongCredentialsFailure() {
        // The keyboard is hidden only while some view in the window has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(mMainView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        UiUtils.showErrorSnackbar(mInputLinearLayout, getResources().getString(R.string.VerbindungFehler));
        showProgress(false);
    }

    @UiThread
    void unknownErrorFailure() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(mMainView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        UiUtils.showErrorSnackbar(mInputLinearLayout, getResources().getString(R.string.FehlerMeldungAllgemein));
        showProgress(false);
    }

    @UiThread
    void onSuccess(String message) {
        showProgress(false);

        // parse message
        String[] mConfig = message.split(",");
        // Expects eight fields in the order below, and each one is stored as it is reached. If
        // there are fewer, the IndexOutOfBoundsException stops the stores, and the later settings
        // keep their old values. Example: "h,u,p,url,t" stores indexes 0 to 4 only. String.split
        // also drops trailing empty fields, so "h,u,,," yields just two entries.
        try {
            PrefUtils.setFTPHost(mConfig[0]);                   // index 0: ftphost
            PrefUtils.setFTPUser(mConfig[1]);                   // index 1: ftpuser
            PrefUtils.setFTPPassword(mConfig[2]);               // index 2: ftppassword
            PrefUtils.setHostUrl(mConfig[3]);                   // index 3: url
            PrefUtils.setTransferPassword(mConfig[4]);          // index 4: transferpwd
            PrefUtils.setWebserviceHost(mConfig[5]);            // index 5: webservicehost
            PrefUtils.setWebserviceUser(mConfig[6]);            // index 6: webserviceuser
            PrefUtils.setWebserviceAuthKey(mConfig[7]);         // index 7: webserviceauthkey

        } catch (IndexOutOfBoundsException ignored) {
        }

        // Marked as registered however many config fields were stored.
        PrefUtils.setInitialRegister(true);
        // The stored FTP host is attached to Crashlytics reports under the key "host" when it is
        // set.
        if (PrefUtils.getFTPHost() != null) {
            Crashlytics.setString("host", PrefUtils.getFTPHost());
        }

        // Re-registration returns to whatever opened this screen. A first registration opens login
        // with mComingFromRegistration set.
        if (mReRegister) {
            finish();

        } else {
            LoginActivity_
                    .intent(this)
                    .mComingFromRegistration(true)
                    .start();
        }
    }

    @Override
    public void onBackPressed() {
        // Back works like the home action: finish in re-register mode, otherwise pass to
        // ExitActivity.
        if (mReRegister) {
            finish();
        } else {
            ExitActivity.exitApplication(this);
        }
    }
}
