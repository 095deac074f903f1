/*
 * Opens the login after all master data is imported, through startLogin, which checks that the
 * launch intent targets the login before it builds the activity. chooseEmployee picks an employee
 * by id through the spinner's popup. The tests then type a PIN and press login to reach the job
 * list or to trip the three-try barrier. With the office's device status changed, they instead
 * meet the inactive and stolen dialogs.
 */
package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalratia.pestsoft.OfficeSupport;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.Employee;
import com.dalratia.pestsoft.ui.spinner.MaterialSpinner;
import com.dalratia.pestsoft.utils.GeneralUtils;
import com.dalratia.pestsoft.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import office.OfficeServer;

import static com.dalratia.pestsoft.ui.RegisterTest.awaitStarted;
import static com.dalratia.pestsoft.ui.RegisterTest.launch;
import static com.dalratia.pestsoft.ui.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A later start opens the login: employees from the master data, PIN, barrier, device status. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private OfficeServer mServer;

    @Before
    public void setUp() {
        mServer = OfficeSupport.start();
        OfficeSupport.importAll();
    }

    /**
     * LoginMenuTest uses this too; a launch that lands anywhere but the login fails the assertion
     * before any activity is built.
     */
    static LoginActivity startLogin() {
        Intent intent = launch();
        assertEquals(LoginActivity_.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity_.class, intent).setup().get();
    }

    /** Opens the employee list of the login and taps the employee. */
    static void chooseEmployee(Activity login, int employeeId) {
        MaterialSpinner spinner = login.findViewById(R.id.sp_login_username);
        // Touching the spinner opens its popup; the employee list is taken as the last child of
        // the popup's content.
        spinner.onTouched();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup content = (ViewGroup) popup.getContentView();
        ListView list = (ListView) content.getChildAt(content.getChildCount() - 1);
        for (int i = 0; i < list.getCount(); i++) {
            if (((Employee) list.getItemAtPosition(i)).id() == employeeId) {
                // The row position serves as both position and id; the method returns at the first
                // employee with the given id and throws an AssertionError if none matches.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("employee " + employeeId + " not listed");
    }

    @Test
    public void rightPinOpensJobList() {
        LoginActivity login = startLogin();
        MaterialSpinner spinner = login.findViewById(R.id.sp_login_username);
        // the LogMobileActivity reply ("1;device;user;subcontractor") names whose employees are listed
        OfficeSupport.waitFor(() -> PrefUtils.getDeviceStatus().startsWith("1;"));
        // Idling the main looper lets the device status reach the spinner before its count is
        // compared with that subcontractor's employees.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Employee.getEmployees(PrefUtils.getSubContractorId()).size(), spinner.getCount());
        assertTrue(spinner.getCount() > 0);

        chooseEmployee(login, OfficeSupport.USER_ID);
        type(login, R.id.ti_login_pin, OfficeSupport.USER_PIN);
        login.findViewById(R.id.btn_login_login).performClick();

        // The next activity must be the job list, and both the current and the last logged-in user
        // become the chosen employee.
        Intent jobList = awaitStarted(login);
        assertEquals("com.dalratia.pestsoft.ui.joblist.JobListActivity_", jobList.getComponent().getClassName());
        assertEquals(OfficeSupport.USER_ID, PrefUtils.getCurrentUserId());
        assertEquals(OfficeSupport.USER_ID, PrefUtils.getLastLoggedInUserId());
    }

    @Test
    public void threeWrongPinsSetTheBarrier() {
        LoginActivity login = startLogin();
        chooseEmployee(login, OfficeSupport.USER_ID);
        // Three logins with the wrong PIN "9999" show the wrong-PIN error and move the barrier
        // date more than nine minutes into the future.
        for (int i = 0; i < 3; i++) {
            type(login, R.id.ti_login_pin, "9999");
            login.findViewById(R.id.btn_login_login).performClick();
        }
        assertEquals(login.getString(R.string.PinFalsch),
                String.valueOf(((TextInputLayout) login.findViewById(R.id.tl_login_pin)).getError()));
        assertTrue(PrefUtils.getLoginBarrierDate() > System.currentTimeMillis() + 9 * 60_000);

        // behind the barrier even the right PIN is refused
        type(login, R.id.ti_login_pin, OfficeSupport.USER_PIN);
        login.findViewById(R.id.btn_login_login).performClick();
        assertTrue(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()
                .startsWith(login.getString(R.string.LoginVersuche)));
        // The refused login leaves no current user, which PrefUtils reports as -1.
        assertEquals(-1, PrefUtils.getCurrentUserId());
    }

    @Test
    public void deactivatedAndStolenDevicesShowTheirDialog() {
        String deviceId = GeneralUtils.getDeviceId(RuntimeEnvironment.getApplication());
        try {
            // Each pair holds a status the office reports for this device and the name of the
            // string resource its dialog must show, e.g. "-1" with GeraetGestohlen.
            for (String[] status : new String[][] {{"0", "GeraetInaktiv"}, {"-1", "GeraetGestohlen"}}) {
                mServer.setDeviceStatus(deviceId, status[0]);
                // Resetting the shadow dialogs keeps the previous round's dialog from satisfying
                // the wait.
                ShadowDialog.reset();
                LoginActivity login = startLogin();
                OfficeSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                        && ShadowDialog.getLatestDialog().isShowing());
                MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
                int text = login.getResources().getIdentifier(status[1], "string", login.getPackageName());
                assertEquals(login.getString(text), dialog.getContentView().getText().toString());
                // Confirming the dialog must close the login.
                dialog.getActionButton(DialogAction.POSITIVE).performClick();
                assertTrue(login.isFinishing());
            }
        } finally {
            // The device is set active again even when an assertion fails, so the office is left
            // with status "1".
            mServer.setDeviceStatus(deviceId, "1");
        }
    }
}
