/*
 * Runs the login against an office server that setUp starts and registers, and drives the login's
 * toolbar menu through Robolectric shadows. badgeShown reads the alert item, and clickMenu returns
 * the intent that a menu click starts, from which the test then builds the next screen. The
 * master-data test relies on idling the main looper to advance the poll. The settings test reads
 * each preference through PrefUtils right after changing its view. startLogin, awaitStarted and
 * type come from the sibling login and register tests.
 */
package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.dalratia.pestsoft.OfficeSupport;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.Database;
import com.dalratia.pestsoft.db.LanguageCode;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.ui.spinner.MaterialSpinner;
import com.dalratia.pestsoft.utils.GeneralUtils;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.dalratia.pestsoft.utils.UiUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import office.OfficeServer;

import static com.dalratia.pestsoft.ui.LoginTest.startLogin;
import static com.dalratia.pestsoft.ui.RegisterTest.awaitStarted;
import static com.dalratia.pestsoft.ui.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login's master-data update and badge, and its menu: reinitialize, re-register, Impressum, settings. */
@RunWith(RobolectricTestRunner.class)
public class LoginMenuTest {

    private OfficeServer mServer;
    private String mDeviceId;

    /**
     * Each test gets a fresh office server and a registered device; the device id is read once so
     * tests can compare it with the server and the Impressum screen.
     */
    @Before
    public void setUp() {
        mServer = OfficeSupport.start();
        OfficeSupport.register();
        mDeviceId = GeneralUtils.getDeviceId(android.app.Application.class.cast(
                org.robolectric.RuntimeEnvironment.getApplication()));
    }

    /**
     * The alert item may be absent from the toolbar menu, so a missing item counts as no badge,
     * just like a hidden one.
     */
    private static boolean badgeShown(Activity login) {
        MenuItem alert = ((Toolbar) login.findViewById(R.id.tb_toolbar)).getMenu().findItem(R.id.alert);
        return alert != null && alert.isVisible();
    }

    /**
     * Clicks the item through the activity's shadow and hands back the intent awaitStarted returns
     * for that activity.
     */
    private static Intent clickMenu(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        return awaitStarted(activity);
    }

    @Test
    public void updateImportsMasterDataAndPollShowsBadge() throws Exception {
        LoginActivity login = startLogin();
        MaterialSpinner employees = login.findViewById(R.id.sp_login_username);
        // never updated: the office has newer master data, and no employee can log in yet
        OfficeSupport.waitFor(() -> badgeShown(login));
        // Before any update the employee spinner is empty, so the login button stays disabled.
        assertEquals(0, employees.getCount());
        assertFalse(login.findViewById(R.id.btn_login_login).isEnabled());

        login.findViewById(R.id.btn_login_update).performClick();
        // The update must both fill the spinner and clear the badge; waitFor polls until both
        // hold.
        OfficeSupport.waitFor(() -> employees.getCount() > 0 && !badgeShown(login));
        assertTrue(login.findViewById(R.id.btn_login_login).isEnabled());

        // newer master data at the office: the next HasCruData poll (every 15 s) shows the badge
        Thread.sleep(1100);
        mServer.touchMasterData();
        // Advancing the main looper by 15 seconds runs the scheduled poll at once instead of
        // waiting in real time.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        OfficeSupport.waitFor(() -> badgeShown(login));
    }

    @Test
    public void reinitializeAndReRegister() {
        // The server's password for this device is captured first; storing "falsch" spoils the
        // local one, so the wait shows it being restored to the captured value.
        String ftpPassword = mServer.ftpPassword(mDeviceId);
        PrefUtils.setFTPPassword("falsch");
        LoginActivity login = startLogin();
        // each login start checks the FTP login and re-provisions on failure
        OfficeSupport.waitFor(() -> ftpPassword.equals(PrefUtils.getFTPPassword()));

        // Spoiling the password again shows that the reinitialize item also restores it, followed
        // by its success toast.
        PrefUtils.setFTPPassword("falsch");
        shadowOf(login).clickMenuItem(R.id.action_reinitialize);
        OfficeSupport.waitFor(() -> ftpPassword.equals(PrefUtils.getFTPPassword()));
        OfficeSupport.waitFor(() -> login.getString(R.string.ReinitialisierenErfolgreich).equals(ShadowToast.getTextOfLatestToast()));

        Intent intent = clickMenu(login, R.id.action_reregister);
        Activity register = Robolectric.buildActivity(RegisterActivity_.class, intent).setup().get();
        assertEquals(View.VISIBLE, register.findViewById(R.id.tv_reregister_info).getVisibility());
        // Clearing the FTP host means the final assertion only passes if the re-registration wrote
        // the server's host back.
        PrefUtils.setFTPHost(null);
        type(register, R.id.ti_register_installationnr, OfficeSupport.INSTALLATION_NUMBER);
        type(register, R.id.ti_register_password, OfficeSupport.PASSWORD);
        register.findViewById(R.id.btn_register_register).performClick();
        OfficeSupport.waitFor(register::isFinishing);
        assertEquals(mServer.ftpHost(), PrefUtils.getFTPHost());
    }

    @Test
    public void impressumShowsVersionsPrivacyAndSignatures() {
        Intent intent = clickMenu(startLogin(), R.id.action_impressum);
        Activity impressum = Robolectric.buildActivity(ImpressumActivity_.class, intent).setup().get();
        assertEquals(mDeviceId, text(impressum, R.id.tv_imp_device_id));
        assertEquals(Build.VERSION.RELEASE, text(impressum, R.id.tv_imp_os_version));
        assertEquals(String.valueOf(Database.DATABASE_VERSION), text(impressum, R.id.tv_imp_db_version));
        assertEquals("1.6.30", text(impressum, R.id.tv_imp_app_version));

        impressum.findViewById(R.id.tv_more_inf).performClick();
        Intent privacy = shadowOf(impressum).getNextStartedActivity();
        assertEquals(PrivacyActivity_.class.getName(), privacy.getComponent().getClassName());
        Robolectric.buildActivity(PrivacyActivity_.class, privacy).setup();

        // A saved job with a customer signature file gives the signatures list exactly one entry.
        new MobileJob(null).orderNumber("A-77").signatory("K. Kunde").customerSignatureFilename("sig.jpg").save();
        // Five taps on the support text start nothing; only the sixth tap opens the signatures
        // list.
        for (int i = 0; i < 5; i++) {
            impressum.findViewById(R.id.tv_supp_inf).performClick();
        }
        assertNull(shadowOf(impressum).getNextStartedActivity());
        impressum.findViewById(R.id.tv_supp_inf).performClick();
        Intent signatures = shadowOf(impressum).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(SignaturesListActivity_.class, signatures).setup().get();
        ListView listView = list.findViewById(R.id.lv_signatures);
        assertEquals(1, listView.getCount());
        assertEquals("A-77", ((MobileJob) listView.getItemAtPosition(0)).orderNumber());
    }

    @Test
    public void settingsPersistAndTakeEffectOnReturn() throws Exception {
        LoginActivity login = startLogin();
        Intent intent = clickMenu(login, R.id.action_settings);
        // Opening settings finishes the login; the return from settings is checked below on a
        // newly started login.
        assertTrue(login.isFinishing());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity_.class, intent).setup().get();

        // Each row pairs a switch id with the PrefUtils getter it writes; a click must flip the
        // preference against the switch's prior state, e.g. an unchecked switch must leave the
        // getter returning true.
        for (Object[] s : new Object[][] {
                {R.id.sw_auto_accept_order, (Callable<Boolean>) PrefUtils::getAutoAcceptOrder},
                {R.id.sw_select_employee_on_request, (Callable<Boolean>) PrefUtils::getSelectEmployeeOnRequest},
                {R.id.sw_warn_no_signature, (Callable<Boolean>) PrefUtils::getWarnNoSignature},
                {R.id.sw_sort_job_by_status, (Callable<Boolean>) PrefUtils::getSortJobByStatus},
                {R.id.sw_use_ssl, (Callable<Boolean>) PrefUtils::getUseFTPS},
                {R.id.sw_use_timetracking, (Callable<Boolean>) PrefUtils::getUseTimetracking},
                {R.id.sw_use_qr_code, (Callable<Boolean>) PrefUtils::getUseQRCode},
                {R.id.sw_sort_traps, (Callable<Boolean>) PrefUtils::getSortTraps},
                {R.id.sw_auto_amount_1, (Callable<Boolean>) PrefUtils::getAutoAmount1}}) {
            Switch view = settings.findViewById((Integer) s[0]);
            boolean before = view.isChecked();
            view.performClick();
            assertEquals(!before, ((Callable<Boolean>) s[1]).call());
        }
        ((Spinner) settings.findViewById(R.id.sp_sort_jobs)).setSelection(2);
        // The spinner's selection reaches its listener through the main looper, so the looper is
        // idled before the preference is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, PrefUtils.getSortJobsOrder());

        ((Spinner) settings.findViewById(R.id.sp_language)).setSelection(Arrays.asList(LanguageCode.values()).indexOf(LanguageCode.EN));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("en", PrefUtils.getUILanguage());

        settings.findViewById(R.id.iv_black_theme).performClick();
        assertEquals(UiUtils.BLACK_THEME, PrefUtils.getThemeId());

        // Back from settings starts a login; building it from that intent checks that the English
        // locale and the black theme's primary color apply there.
        settings.onBackPressed();
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), back.getComponent().getClassName());
        Activity again = Robolectric.buildActivity(LoginActivity_.class, back).setup().get();
        assertEquals("en", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        TypedValue primary = new TypedValue();
        again.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(again.getColor(R.color.ThemeBlackPrimary), primary.data);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
