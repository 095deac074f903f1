/*
 * Declares one package-private static final default for each setting that PrefUtils stores, each
 * field marked with @Key. PrefUtils extends this class, and its getters return these same values
 * when a key is unset. Only UILanguage is read through inheritance; the other defaults are
 * repeated as literals in PrefUtils. Changing a value here alone therefore does not change what
 * those getters return.
 */
package com.dalratia.pestsoft.utils;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Key;
import com.dalratia.pestsoft.annotation.Preference;

import java.util.Locale;

/**
 * The className argument names PrefUtils, the class that extends this one in the same package.
 */
@Preference(className = "PrefUtils")
class Preferences {

    /**
     * Must stay equal to the literal 81 in PrefUtils.getCurrentUserId, which does not read this
     * field.
     */
    @Key static final int currentUserId = 81;

    @Key static final boolean initialRegister = false;

    /**
     * arg = true marks the two entries whose PrefUtils accessors take a job id and append it to
     * the key.
     */
    @Key(arg = true) static final boolean showInstructionsForJob = true;

    @Key(arg = true) static final boolean isPlanMobileWorkerStarted = false;

    @Key static final String FTPHost = "";
    @Key static final String FTPUser = "";
    @Key static final String FTPPassword = "";

    @Key static final String WebserviceHost = "";
    @Key static final String WebserviceUser = "";
    @Key static final String WebserviceAuthKey = "";

    @Key static final String hostUrl = "";

    @Key static final String transferPassword = "";

    @Key static final long loginBarrierDate = 0;

    @Key static final int lastLoggedInUserId = -1;

    @Key static final String lastCoreUpdateDate = "2015-01-01 12:00:00";

    @Key static final String deviceStatus = "1";

    @Key static final String requestsToSubmit = "";

    @Key static final String subContractorId = "";

    @Key static final boolean actionsCopied = false;

    /**
     * This is not a compile-time constant. It is computed once from the default locale when the
     * class is initialised, and stays fixed for the life of the process.
     */
    @Key static final String UILanguage = Locale.getDefault().getLanguage();

    @Key static final boolean showTouchPointer = false;

    @Key static final boolean useNavigation = true;

    @Key static final boolean checkMasterDataOnStart = true;

    @Key static final boolean useFTPS = false;

    @Key static final boolean useTimetracking = false;

    @Key static final boolean useExternalAlarms = false;

    @Key static final boolean useQRCode = false;

    @Key static final boolean useNFC = false;

    @Key static final boolean sortTraps = false;

    @Key static final boolean autoAmount1 = false;

    @Key static final boolean captureOrderUseShowMenu = true;

    @Key static final boolean autoAcceptOrder = false;

    @Key static final boolean warnNoTrapKind = false;

    @Key static final boolean switchToTrapList = false;

    @Key static final boolean warnNoSignature = false;

    @Key static final int sortJobsOrder = 0;

    @Key static final int iconMonitoringId = 0;

    @Key static final int iconControlId = 0;

    @Key static final boolean selectEmployeeOnRequest = false;

    @Key static final boolean sortJobByStatus = false;

    @Key static final boolean googleAnalyticsOptOut = false;

    /**
     * The theme defaults are all Blue style and colour resource ids, so an unset theme group
     * resolves to one consistent Blue set.
     */
    @Key static final int themeId = R.style.BlueTheme;

    @Key static final int themeNoActionBarId = R.style.BlueTheme_NoActionBar;

    @Key static final int themePrimaryColorId = R.color.ThemeBluePrimary;

    @Key static final int themePrimaryDisabledColorId = R.color.ThemeBluePrimaryDisabled;

    @Key static final int themeSecondaryColorId = R.color.ThemeBlueSecondary;

    @Key static final int themeSecondaryDisabledColorId = R.color.ThemeBlueSecondaryDisabled;

    @Key static final int themeTextColorOnPrimaryId = R.color.ThemeBlueTextOnPrimary;

    @Key static final int themeTextColorOnPrimaryDisabledId = R.color.ThemeBlueTextOnPrimaryDisabled;

    @Key static final int themeTextColorOnSecondaryId = R.color.ThemeBlueTextOnSecondary;

    @Key static final int themeTextColorOnSecondaryDisabledId = R.color.ThemeBlueTextOnSecondaryDisabled;

    @Key static final int themeTextColorOnLightId = R.color.ThemeBlueTextOnLight;

    @Key static final int themeTextColorOnLightDisabledId = R.color.ThemeBlueTextOnLightDisabled;

    @Key static final int themeDialogBackgroundColorId = R.color.ThemeBlueDialogBackground;

    @Key static final int themeSwitchBackgroundColorId = R.color.ThemeBlueSwitchBackground;

    /**
     * Mirrors the fallback returned by PrefUtils.getThemeDividerColorId.
     */
    @Key static final int themeDividerColorId = R.color.ThemeBlueColorDivider;

}
