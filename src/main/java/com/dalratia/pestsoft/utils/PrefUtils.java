/*
 * Stores and reads app settings in one Android SharedPreferences file. init chooses the file, and
 * each setting then has a static setter that writes through an editor with apply() and a getter
 * that reads with a fixed default. Every accessor goes through the shared static mPrefs handle, so
 * init must run before any other call, or the call fails with a NullPointerException. Each
 * getter's default equals the matching constant in Preferences, the class this one extends. Two
 * settings are kept once per job by appending the job id to their key.
 */
package com.dalratia.pestsoft.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalratia.pestsoft.R;

/**
 * Auto generated Utility class for shared preference
 */
public final class PrefUtils extends Preferences {
   	/**
   	 * Null until init runs. A single static handle serves the whole process, and each new init
   	 * call replaces it.
   	 */
   	static SharedPreferences mPrefs;

   	/**
   	 * Opens or creates the named preferences file with the given mode through
   	 * Context.getSharedPreferences. Calling it again with another name sends all later reads and
   	 * writes to that file, while values written earlier stay in the old one.
   	 */
   	public static void init(Context c, String pref, int type) {
   		mPrefs = c.getSharedPreferences(pref, type);
   	}

   	/**
   	 * These strings are the keys actually stored on disk. If one is renamed, any value saved under
   	 * the old name can no longer be reached, and its getter falls back to its default. Every key
   	 * must stay distinct, or two settings would overwrite each other.
   	 */
   	private static final String CURRENTUSERID = "currentUserId";
   	private static final String INITIALREGISTER = "initialRegister";
   	private static final String SHOWINSTRUCTIONSFORJOB = "showInstructionsForJob";
   	private static final String ISPLANMOBILEWORKERSTARTED = "isPlanMobileWorkerStarted";
   	private static final String FTPHOST = "FTPHost";
   	private static final String FTPUSER = "FTPUser";
   	private static final String FTPPASSWORD = "FTPPassword";
   	private static final String WEBSERVICEHOST = "WebserviceHost";
   	private static final String WEBSERVICEUSER = "WebserviceUser";
   	private static final String WEBSERVICEAUTHKEY = "WebserviceAuthKey";
   	private static final String HOSTURL = "hostUrl";
   	private static final String TRANSFERPASSWORD = "transferPassword";
   	private static final String LOGINBARRIERDATE = "loginBarrierDate";
   	private static final String LASTLOGGEDINUSERID = "lastLoggedInUserId";
   	private static final String LASTCOREUPDATEDATE = "lastCoreUpdateDate";
   	private static final String DEVICESTATUS = "deviceStatus";
   	private static final String REQUESTSTOSUBMIT = "requestsToSubmit";
   	private static final String SUBCONTRACTORID = "subContractorId";
   	private static final String ACTIONSCOPIED = "actionsCopied";
   	private static final String UILANGUAGE = "UILanguage";
   	private static final String SHOWTOUCHPOINTER = "showTouchPointer";
   	private static final String USENAVIGATION = "useNavigation";
   	private static final String CHECKMASTERDATAONSTART = "checkMasterDataOnStart";
   	private static final String USEFTPS = "useFTPS";
   	private static final String USETIMETRACKING = "useTimetracking";
   	private static final String USEEXTERNALALARMS = "useExternalAlarms";
   	private static final String USEQRCODE = "useQRCode";
   	private static final String USENFC = "useNFC";
   	private static final String SORTTRAPS = "sortTraps";
   	private static final String AUTOAMOUNT1 = "autoAmount1";
   	private static final String CAPTUREORDERUSESHOWMENU = "captureOrderUseShowMenu";
   	private static final String AUTOACCEPTORDER = "autoAcceptOrder";
   	private static final String WARNNOTRAPKIND = "warnNoTrapKind";
   	private static final String SWITCHTOTRAPLIST = "switchToTrapList";
   	private static final String WARNNOSIGNATURE = "warnNoSignature";
   	private static final String SORTJOBSORDER = "sortJobsOrder";
   	private static final String ICONMONITORINGID = "iconMonitoringId";
   	private static final String ICONCONTROLID = "iconControlId";
   	private static final String SELECTEMPLOYEEONREQUEST = "selectEmployeeOnRequest";
   	private static final String SORTJOBBYSTATUS = "sortJobByStatus";
   	private static final String GOOGLEANALYTICSOPTOUT = "googleAnalyticsOptOut";
   	private static final String THEMEID = "themeId";
   	private static final String THEMENOACTIONBARID = "themeNoActionBarId";
   	private static final String THEMEPRIMARYCOLORID = "themePrimaryColorId";
   	private static final String THEMEPRIMARYDISABLEDCOLORID = "themePrimaryDisabledColorId";
   	private static final String THEMESECONDARYCOLORID = "themeSecondaryColorId";
   	private static final String THEMESECONDARYDISABLEDCOLORID = "themeSecondaryDisabledColorId";
   	private static final String THEMETEXTCOLORONPRIMARYID = "themeTextColorOnPrimaryId";
   	private static final String THEMETEXTCOLORONPRIMARYDISABLEDID = "themeTextColorOnPrimaryDisabledId";
   	private static final String THEMETEXTCOLORONSECONDARYID = "themeTextColorOnSecondaryId";
   	private static final String THEMETEXTCOLORONSECONDARYDISABLEDID = "themeTextColorOnSecondaryDisabledId";
   	private static final String THEMETEXTCOLORONLIGHTID = "themeTextColorOnLightId";
   	private static final String THEMETEXTCOLORONLIGHTDISABLEDID = "themeTextColorOnLightDisabledId";
   	private static final String THEMEDIALOGBACKGROUNDCOLORID = "themeDialogBackgroundColorId";
   	private static final String THEMESWITCHBACKGROUNDCOLORID = "themeSwitchBackgroundColorId";
   	private static final String THEMEDIVIDERCOLORID = "themeDividerColorId";

   	/**
   	 * Every setter follows the same pattern: edit(), put, then apply(). apply() updates the
   	 * in-memory map at once, so a getter called right after in the same process already sees the
   	 * new value. The disk write happens in the background, and a failed write is not reported to
   	 * the caller.
   	 */
   	public static void setCurrentUserId(int value) {
   		mPrefs.edit().putInt(CURRENTUSERID, value).apply();
   	}

   	public static int getCurrentUserId() {
   		// The literal 81 repeats Preferences.currentUserId and is not read from that field, so the
   		// two must be kept equal by hand. A stored 81 cannot be told apart from an unset value.
   		// Like every typed getter here, getInt throws ClassCastException if the key holds a value
   		// of another type.
   		return mPrefs.getInt(CURRENTUSERID, 81);
   	}

   	public static void setInitialRegister(boolean value) {
   		mPrefs.edit().putBoolean(INITIALREGISTER, value).apply();
   	}

   	public static boolean getInitialRegister() {
   		return mPrefs.getBoolean(INITIALREGISTER, false);
   	}

   	/**
   	 * The job id is appended to the key, so job 42 is stored under "showInstructionsForJob42".
   	 * Each distinct int gives a distinct key, so every job keeps its own flag.
   	 */
   	public static void setShowInstructionsForJob(int jobId, boolean value) {
   		mPrefs.edit().putBoolean(SHOWINSTRUCTIONSFORJOB + jobId, value).apply();
   	}

   	public static boolean getShowInstructionsForJob(int jobId) {
   		// Defaults to true, so a job's instructions count as shown until this flag is set to false
   		// for that job id.
   		return mPrefs.getBoolean(SHOWINSTRUCTIONSFORJOB + jobId, true);
   	}

   	/**
   	 * Uses the same per-job key scheme as the instructions flag. For example, job 7 is stored
   	 * under "isPlanMobileWorkerStarted7".
   	 */
   	public static void setIsPlanMobileWorkerStarted(int jobId, boolean value) {
   		mPrefs.edit().putBoolean(ISPLANMOBILEWORKERSTARTED + jobId, value).apply();
   	}

   	public static boolean getIsPlanMobileWorkerStarted(int jobId) {
   		// Defaults to false for any job id that has never been written.
   		return mPrefs.getBoolean(ISPLANMOBILEWORKERSTARTED + jobId, false);
   	}

   	/**
   	 * For all String setters, passing null to putString is the same as removing the key, so a
   	 * later getter returns its default.
   	 */
   	public static void setFTPHost(String value) {
   		mPrefs.edit().putString(FTPHOST, value).apply();
   	}

   	public static String getFTPHost() {
   		// Returns an empty string when the key is unset. A stored empty string and a missing entry
   		// therefore look the same to callers.
   		return mPrefs.getString(FTPHOST, "");
   	}

   	public static void setFTPUser(String value) {
   		mPrefs.edit().putString(FTPUSER, value).apply();
   	}

   	public static String getFTPUser() {
   		return mPrefs.getString(FTPUSER, "");
   	}

   	/**
   	 * Stored as plain preference text, under the same rules as the other string keys.
   	 */
   	public static void setFTPPassword(String value) {
   		mPrefs.edit().putString(FTPPASSWORD, value).apply();
   	}

   	public static String getFTPPassword() {
   		return mPrefs.getString(FTPPASSWORD, "");
   	}

   	public static void setWebserviceHost(String value) {
   		mPrefs.edit().putString(WEBSERVICEHOST, value).apply();
   	}

   	public static String getWebserviceHost() {
   		return mPrefs.getString(WEBSERVICEHOST, "");
   	}

   	public static void setWebserviceUser(String value) {
   		mPrefs.edit().putString(WEBSERVICEUSER, value).apply();
   	}

   	public static String getWebserviceUser() {
   		return mPrefs.getString(WEBSERVICEUSER, "");
   	}

   	/**
   	 * Kept as a separate key from the web service user and host, so each can be changed on its
   	 * own.
   	 */
   	public static void setWebserviceAuthKey(String value) {
   		mPrefs.edit().putString(WEBSERVICEAUTHKEY, value).apply();
   	}

   	public static String getWebserviceAuthKey() {
   		return mPrefs.getString(WEBSERVICEAUTHKEY, "");
   	}

   	public static void setHostUrl(String value) {
   		mPrefs.edit().putString(HOSTURL, value).apply();
   	}

   	public static String getHostUrl() {
   		return mPrefs.getString(HOSTURL, "");
   	}

   	public static void setTransferPassword(String value) {
   		mPrefs.edit().putString(TRANSFERPASSWORD, value).apply();
   	}

   	public static String getTransferPassword() {
   		return mPrefs.getString(TRANSFERPASSWORD, "");
   	}

   	/**
   	 * Written with putLong, so it must be read with getLong. Writing this key with putInt would
   	 * make getLoginBarrierDate throw ClassCastException.
   	 */
   	public static void setLoginBarrierDate(long value) {
   		mPrefs.edit().putLong(LOGINBARRIERDATE, value).apply();
   	}

   	public static long getLoginBarrierDate() {
   		// Returns 0 when no value has been stored.
   		return mPrefs.getLong(LOGINBARRIERDATE, 0);
   	}

   	public static void setLastLoggedInUserId(int value) {
   		mPrefs.edit().putInt(LASTLOGGEDINUSERID, value).apply();
   	}

   	public static int getLastLoggedInUserId() {
   		// Returns -1 when no user id has been stored. This differs from getCurrentUserId, whose
   		// fallback is 81.
   		return mPrefs.getInt(LASTLOGGEDINUSERID, -1);
   	}

   	public static void setLastCoreUpdateDate(String value) {
   		mPrefs.edit().putString(LASTCOREUPDATEDATE, value).apply();
   	}

   	public static String getLastCoreUpdateDate() {
   		// The default is a fixed timestamp text, identical to Preferences.lastCoreUpdateDate. The
   		// value is kept as a String, so its format is whatever callers write and later parse.
   		return mPrefs.getString(LASTCOREUPDATEDATE, "2015-01-01 12:00:00");
   	}

   	public static void setDeviceStatus(String value) {
   		mPrefs.edit().putString(DEVICESTATUS, value).apply();
   	}

   	public static String getDeviceStatus() {
   		// The status is stored as text rather than an int, and defaults to "1".
   		return mPrefs.getString(DEVICESTATUS, "1");
   	}

   	/**
   	 * Holds a single string value. Each call replaces the previous value entirely, so adding to it
   	 * means reading it, changing it, and writing it back.
   	 */
   	public static void setRequestsToSubmit(String value) {
   		mPrefs.edit().putString(REQUESTSTOSUBMIT, value).apply();
   	}

   	public static String getRequestsToSubmit() {
   		return mPrefs.getString(REQUESTSTOSUBMIT, "");
   	}

   	public static void setSubContractorId(String value) {
   		mPrefs.edit().putString(SUBCONTRACTORID, value).apply();
   	}

   	public static String getSubContractorId() {
   		return mPrefs.getString(SUBCONTRACTORID, "");
   	}

   	public static void setActionsCopied(boolean value) {
   		mPrefs.edit().putBoolean(ACTIONSCOPIED, value).apply();
   	}

   	public static boolean getActionsCopied() {
   		return mPrefs.getBoolean(ACTIONSCOPIED, false);
   	}

   	public static void setUILanguage(String value) {
   		mPrefs.edit().putString(UILANGUAGE, value).apply();
   	}

   	public static String getUILanguage() {
   		// The default is the inherited Preferences.UILanguage, taken from
   		// Locale.getDefault().getLanguage() when Preferences is initialised, for example "de"
   		// under a German default locale. A locale change after that point does not alter this
   		// fallback for the rest of the process.
   		return mPrefs.getString(UILANGUAGE, UILanguage);
   	}

   	public static void setShowTouchPointer(boolean value) {
   		mPrefs.edit().putBoolean(SHOWTOUCHPOINTER, value).apply();
   	}

   	public static boolean getShowTouchPointer() {
   		// Defaults to false, so the touch pointer setting is off until it is stored as true.
   		return mPrefs.getBoolean(SHOWTOUCHPOINTER, false);
   	}

   	public static void setUseNavigation(boolean value) {
   		mPrefs.edit().putBoolean(USENAVIGATION, value).apply();
   	}

   	public static boolean getUseNavigation() {
   		// One of the few boolean settings that default to true. Navigation use stays on until it
   		// is explicitly stored as false.
   		return mPrefs.getBoolean(USENAVIGATION, true);
   	}

   	public static void setCheckMasterDataOnStart(boolean value) {
   		mPrefs.edit().putBoolean(CHECKMASTERDATAONSTART, value).apply();
   	}

   	public static boolean getCheckMasterDataOnStart() {
   		// Also defaults to true, so the master data check at start stays enabled until it is
   		// switched off.
   		return mPrefs.getBoolean(CHECKMASTERDATAONSTART, true);
   	}

   	public static void setUseFTPS(boolean value) {
   		mPrefs.edit().putBoolean(USEFTPS, value).apply();
   	}

   	public static boolean getUseFTPS() {
   		// Defaults to false. It is kept as a separate key from the FTP host, user and password, so
   		// it can be toggled without touching them.
   		return mPrefs.getBoolean(USEFTPS, false);
   	}

   	public static void setUseTimetracking(boolean value) {
   		mPrefs.edit().putBoolean(USETIMETRACKING, value).apply();
   	}

   	public static boolean getUseTimetracking() {
   		return mPrefs.getBoolean(USETIMETRACKING, false);
   	}

   	public static void setUseExternalAlarms(boolean value) {
   		mPrefs.edit().putBoolean(USEEXTERNALALARMS, value).apply();
   	}

   	public static boolean getUseExternalAlarms() {
   		return mPrefs.getBoolean(USEEXTERNALALARMS, false);
   	}

   	public static void setUseQRCode(boolean value) {
   		mPrefs.edit().putBoolean(USEQRCODE, value).apply();
   	}

   	public static boolean getUseQRCode() {
   		return mPrefs.getBoolean(USEQRCODE, false);
   	}

   	public static void setUseNFC(boolean value) {
   		mPrefs.edit().putBoolean(USENFC, value).apply();
   	}

   	public static boolean getUseNFC() {
   		return mPrefs.getBoolean(USENFC, false);
   	}

   	public static void setSortTraps(boolean value) {
   		mPrefs.edit().putBoolean(SORTTRAPS, value).apply();
   	}

   	public static boolean getSortTraps() {
   		return mPrefs.getBoolean(SORTTRAPS, false);
   	}

   	public static void setAutoAmount1(boolean value) {
   		mPrefs.edit().putBoolean(AUTOAMOUNT1, value).apply();
   	}

   	public static boolean getAutoAmount1() {
   		return mPrefs.getBoolean(AUTOAMOUNT1, false);
   	}

   	public static void setCaptureOrderUseShowMenu(boolean value) {
   		mPrefs.edit().putBoolean(CAPTUREORDERUSESHOWMENU, value).apply();
   	}

   	public static boolean getCaptureOrderUseShowMenu() {
   		// Defaults to true, unlike the neighbouring capture and order flags, which all default to
   		// false.
   		return mPrefs.getBoolean(CAPTUREORDERUSESHOWMENU, true);
   	}

   	public static void setAutoAcceptOrder(boolean value) {
   		mPrefs.edit().putBoolean(AUTOACCEPTORDER, value).apply();
   	}

   	public static boolean getAutoAcceptOrder() {
   		return mPrefs.getBoolean(AUTOACCEPTORDER, false);
   	}

   	public static void setWarnNoTrapKind(boolean value) {
   		mPrefs.edit().putBoolean(WARNNOTRAPKIND, value).apply();
   	}

   	public static boolean getWarnNoTrapKind() {
   		return mPrefs.getBoolean(WARNNOTRAPKIND, false);
   	}

   	public static void setSwitchToTrapList(boolean value) {
   		mPrefs.edit().putBoolean(SWITCHTOTRAPLIST, value).apply();
   	}

   	public static boolean getSwitchToTrapList() {
   		return mPrefs.getBoolean(SWITCHTOTRAPLIST, false);
   	}

   	public static void setWarnNoSignature(boolean value) {
   		mPrefs.edit().putBoolean(WARNNOSIGNATURE, value).apply();
   	}

   	public static boolean getWarnNoSignature() {
   		return mPrefs.getBoolean(WARNNOSIGNATURE, false);
   	}

   	public static void setSortJobsOrder(int value) {
   		mPrefs.edit().putInt(SORTJOBSORDER, value).apply();
   	}

   	public static int getSortJobsOrder() {
   		// An int with default 0. The meaning of each value is decided by the code that reads it;
   		// this class stores and returns the number unchanged.
   		return mPrefs.getInt(SORTJOBSORDER, 0);
   	}

   	public static void setIconMonitoringId(int value) {
   		mPrefs.edit().putInt(ICONMONITORINGID, value).apply();
   	}

   	public static int getIconMonitoringId() {
   		// Like getIconControlId, it falls back to 0 when no value has been stored.
   		return mPrefs.getInt(ICONMONITORINGID, 0);
   	}

   	public static void setIconControlId(int value) {
   		mPrefs.edit().putInt(ICONCONTROLID, value).apply();
   	}

   	public static int getIconControlId() {
   		return mPrefs.getInt(ICONCONTROLID, 0);
   	}

   	public static void setSelectEmployeeOnRequest(boolean value) {
   		mPrefs.edit().putBoolean(SELECTEMPLOYEEONREQUEST, value).apply();
   	}

   	public static boolean getSelectEmployeeOnRequest() {
   		return mPrefs.getBoolean(SELECTEMPLOYEEONREQUEST, false);
   	}

   	public static void setSortJobByStatus(boolean value) {
   		mPrefs.edit().putBoolean(SORTJOBBYSTATUS, value).apply();
   	}

   	public static boolean getSortJobByStatus() {
   		// Separate from getSortJobsOrder, so the status flag and the order number can be set
   		// independently.
   		return mPrefs.getBoolean(SORTJOBBYSTATUS, false);
   	}

   	public static void setGoogleAnalyticsOptOut(boolean value) {
   		mPrefs.edit().putBoolean(GOOGLEANALYTICSOPTOUT, value).apply();
   	}

   	public static boolean getGoogleAnalyticsOptOut() {
   		return mPrefs.getBoolean(GOOGLEANALYTICSOPTOUT, false);
   	}

   	/**
   	 * The theme keys hold Android resource ids such as R.style and R.color constants. Each is
   	 * stored and returned as a plain int.
   	 */
   	public static void setThemeId(int value) {
   		mPrefs.edit().putInt(THEMEID, value).apply();
   	}

   	public static int getThemeId() {
   		// Defaults to R.style.BlueTheme. All theme getters default to the matching Blue resources,
   		// so when nothing is stored they form one consistent set. Writing only some theme keys
   		// mixes stored values with Blue defaults, so the whole group should be set together.
   		return mPrefs.getInt(THEMEID, R.style.BlueTheme);
   	}

   	public static void setThemeNoActionBarId(int value) {
   		mPrefs.edit().putInt(THEMENOACTIONBARID, value).apply();
   	}

   	public static int getThemeNoActionBarId() {
   		// This variant defaults to the NoActionBar form of the Blue style, paired with the default
   		// returned by getThemeId.
   		return mPrefs.getInt(THEMENOACTIONBARID, R.style.BlueTheme_NoActionBar);
   	}

   	public static void setThemePrimaryColorId(int value) {
   		mPrefs.edit().putInt(THEMEPRIMARYCOLORID, value).apply();
   	}

   	public static int getThemePrimaryColorId() {
   		// Each colour getter returns a colour resource id, not a colour value. Callers still have
   		// to resolve it against resources.
   		return mPrefs.getInt(THEMEPRIMARYCOLORID, R.color.ThemeBluePrimary);
   	}

   	public static void setThemePrimaryDisabledColorId(int value) {
   		mPrefs.edit().putInt(THEMEPRIMARYDISABLEDCOLORID, value).apply();
   	}

   	public static int getThemePrimaryDisabledColorId() {
   		// Every theme colour has a matching disabled variant stored under its own key. Changing
   		// one does not change the other.
   		return mPrefs.getInt(THEMEPRIMARYDISABLEDCOLORID, R.color.ThemeBluePrimaryDisabled);
   	}

   	public static void setThemeSecondaryColorId(int value) {
   		mPrefs.edit().putInt(THEMESECONDARYCOLORID, value).apply();
   	}

   	public static int getThemeSecondaryColorId() {
   		return mPrefs.getInt(THEMESECONDARYCOLORID, R.color.ThemeBlueSecondary);
   	}

   	public static void setThemeSecondaryDisabledColorId(int value) {
   		mPrefs.edit().putInt(THEMESECONDARYDISABLEDCOLORID, value).apply();
   	}

   	public static int getThemeSecondaryDisabledColorId() {
   		return mPrefs.getInt(THEMESECONDARYDISABLEDCOLORID, R.color.ThemeBlueSecondaryDisabled);
   	}

   	public static void setThemeTextColorOnPrimaryId(int value) {
   		mPrefs.edit().putInt(THEMETEXTCOLORONPRIMARYID, value).apply();
   	}

   	public static int getThemeTextColorOnPrimaryId() {
   		// The text-on-primary colours pair with the primary colours above. Both should come from
   		// the same theme, so that text contrasts with the background it sits on.
   		return mPrefs.getInt(THEMETEXTCOLORONPRIMARYID, R.color.ThemeBlueTextOnPrimary);
   	}

   	public static void setThemeTextColorOnPrimaryDisabledId(int value) {
   		mPrefs.edit().putInt(THEMETEXTCOLORONPRIMARYDISABLEDID, value).apply();
   	}

   	public static int getThemeTextColorOnPrimaryDisabledId() {
   		return mPrefs.getInt(THEMETEXTCOLORONPRIMARYDISABLEDID, R.color.ThemeBlueTextOnPrimaryDisabled);
   	}

   	public static void setThemeTextColorOnSecondaryId(int value) {
   		mPrefs.edit().putInt(THEMETEXTCOLORONSECONDARYID, value).apply();
   	}

   	public static int getThemeTextColorOnSecondaryId() {
   		return mPrefs.getInt(THEMETEXTCOLORONSECONDARYID, R.color.ThemeBlueTextOnSecondary);
   	}

   	public static void setThemeTextColorOnSecondaryDisabledId(int value) {
   		mPrefs.edit().putInt(THEMETEXTCOLORONSECONDARYDISABLEDID, value).apply();
   	}

   	public static int getThemeTextColorOnSecondaryDisabledId() {
   		return mPrefs.getInt(THEMETEXTCOLORONSECONDARYDISABLEDID, R.color.ThemeBlueTextOnSecondaryDisabled);
   	}

   	public static void setThemeTextColorOnLightId(int value) {
   		mPrefs.edit().putInt(THEMETEXTCOLORONLIGHTID, value).apply();
   	}

   	public static int getThemeTextColorOnLightId() {
   		// The text-on-light pair follows the same enabled and disabled split as the primary and
   		// secondary pairs.
   		return mPrefs.getInt(THEMETEXTCOLORONLIGHTID, R.color.ThemeBlueTextOnLight);
   	}

   	public static void setThemeTextColorOnLightDisabledId(int value) {
   		mPrefs.edit().putInt(THEMETEXTCOLORONLIGHTDISABLEDID, value).apply();
   	}

   	public static int getThemeTextColorOnLightDisabledId() {
   		return mPrefs.getInt(THEMETEXTCOLORONLIGHTDISABLEDID, R.color.ThemeBlueTextOnLightDisabled);
   	}

   	public static void setThemeDialogBackgroundColorId(int value) {
   		mPrefs.edit().putInt(THEMEDIALOGBACKGROUNDCOLORID, value).apply();
   	}

   	public static int getThemeDialogBackgroundColorId() {
   		// The dialog background, switch background and divider colours have no disabled variants,
   		// unlike the colours above.
   		return mPrefs.getInt(THEMEDIALOGBACKGROUNDCOLORID, R.color.ThemeBlueDialogBackground);
   	}

   	public static void setThemeSwitchBackgroundColorId(int value) {
   		mPrefs.edit().putInt(THEMESWITCHBACKGROUNDCOLORID, value).apply();
   	}

   	public static int getThemeSwitchBackgroundColorId() {
   		return mPrefs.getInt(THEMESWITCHBACKGROUNDCOLORID, R.color.ThemeBlueSwitchBackground);
   	}

   	public static void setThemeDividerColorId(int value) {
   		mPrefs.edit().putInt(THEMEDIVIDERCOLORID, value).apply();
   	}

   	public static int getThemeDividerColorId() {
   		// The last theme key. Its fallback, R.color.ThemeBlueColorDivider, matches
   		// Preferences.themeDividerColorId.
   		return mPrefs.getInt(THEMEDIVIDERCOLORID, R.color.ThemeBlueColorDivider);
   	}
}
