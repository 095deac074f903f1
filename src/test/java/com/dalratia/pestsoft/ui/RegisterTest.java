/*
 * Covers first start: the manifest's launcher intent opens StartActivity, which finishes and
 * forwards to registration. Registration sends the installation number and password to an
 * OfficeServer started for each test. On success the stored preferences hold that server's FTP
 * host and URL, and login is started with the registration flag. On a refused attempt nothing is
 * stored and no screen is started. launch, type and awaitStarted are static helpers that need no
 * test instance.
 */
package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalratia.pestsoft.OfficeSupport;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import office.OfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First start: the launcher opens the registration, which registers with the office replacement. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * The server's ftpHost and httpUrl are the values registration must copy into the preferences.
     */
    private OfficeServer mServer;

    @Before
    public void setUp() {
        // The server starts before each test, so every registration request reaches it.
        mServer = OfficeSupport.start();
    }

    /** Starts the app from the manifest's launcher and returns the screen it opens. */
    static Intent launch() {
        Context context = RuntimeEnvironment.getApplication();
        // Taking the launch intent from the package manager makes the test follow whatever
        // activity the manifest marks as launcher.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        assertTrue(start.isFinishing());
        return shadowOf(start).getNextStartedActivity();
    }

    /**
     * Text is set directly, without key events.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static Intent awaitStarted(Activity activity) {
        // The lambda can only write into an effectively final holder, so a one-element array
        // carries the intent out. getNextStartedActivity removes the intent it returns, so the
        // first one found has to be kept here.
        final Intent[] started = new Intent[1];
        // The registration request completes asynchronously, so the test polls until a started
        // screen appears.
        OfficeSupport.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void firstStartRegistersAndOpensLogin() {
        Intent intent = launch();
        assertEquals(RegisterActivity_.class.getName(), intent.getComponent().getClassName());
        Activity register = Robolectric.buildActivity(RegisterActivity_.class, intent).setup().get();

        type(register, R.id.ti_register_installationnr, OfficeSupport.INSTALLATION_NUMBER);
        type(register, R.id.ti_register_password, OfficeSupport.PASSWORD);
        register.findViewById(R.id.btn_register_register).performClick();

        Intent login = awaitStarted(register);
        assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra(LoginActivity_.M_COMING_FROM_REGISTRATION_EXTRA, false));
        assertTrue(PrefUtils.getInitialRegister());
        assertEquals(mServer.ftpHost(), PrefUtils.getFTPHost());
        assertEquals(mServer.httpUrl(), PrefUtils.getHostUrl());
    }

    @Test
    public void wrongLengthAndWrongPasswordAreRefused() {
        Activity register = Robolectric.buildActivity(RegisterActivity_.class, launch()).setup().get();
        View input = register.findViewById(R.id.input_layout);

        // four characters and twelve: a field of another length is refused before any request
        type(register, R.id.ti_register_installationnr, "471");
        type(register, R.id.ti_register_password, OfficeSupport.PASSWORD);
        register.findViewById(R.id.btn_register_register).performClick();
        // A field of the wrong length sets an error on the number's layout, and the input stays
        // visible.
        assertEquals(register.getString(R.string.NummerFalsch),
                String.valueOf(((TextInputLayout) register.findViewById(R.id.tl_register_installationnr)).getError()));
        assertEquals(View.VISIBLE, input.getVisibility());

        // the office answers a wrong password with an empty reply
        type(register, R.id.ti_register_installationnr, OfficeSupport.INSTALLATION_NUMBER);
        type(register, R.id.ti_register_password, "Nordhafen-25");
        register.findViewById(R.id.btn_register_register).performClick();
        View decor = register.getWindow().getDecorView();
        // A snackbar is attached to the window, so its text view is looked up in the decor view
        // and waited for, since the office reply is asynchronous.
        OfficeSupport.waitFor(() -> decor.findViewById(R.id.snackbar_text) != null);

        TextView snackbar = decor.findViewById(R.id.snackbar_text);
        assertEquals(View.VISIBLE, input.getVisibility());
        assertEquals(register.getString(R.string.VerbindungFehler), snackbar.getText().toString());
        assertFalse(PrefUtils.getInitialRegister());
        // The empty FTP host together with the unset register flag shows that a refused
        // registration stores nothing.
        assertEquals("", PrefUtils.getFTPHost());
        assertNull(shadowOf(register).getNextStartedActivity());
    }
}
