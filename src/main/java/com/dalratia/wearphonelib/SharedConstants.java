package com.dalratia.wearphonelib;

/**
 * This class contains all constants that are used both on the wear- and phone app code-base.
 */
public class SharedConstants {
    //---- Data Paths ----
    public static final String DATA_PATH_PHONE_CHANGED_STATUS_TYPE = "/phoneChangedStatusType", DATA_PATH_WEAR_SELECTED_STATUS_TYPE = "/wearSelectedStatusType",
            DATA_PATH_PHONE_CHANGED_INFESTATION_AMOUNT = "/phoneChangedInfestAmount", DATA_PATH_WEAR_CHANGED_INFEST_AMOUNT = "/wearChangedInfestAmount",
            DATA_PATH_PHONE_SELECTED_PEST_TYPE = "/phoneSelectedPestType", DATA_PATH_PHONE_SELECTED_TRAP = "/phoneSelectedTrap",
            DATA_PATH_WEAR_SELECTED_TRAP = "/wearSelectedTrap", DATA_PATH_WEAR_CHECKED_RECORD = "/checkedRecord",
            DATA_PATH_SEND_THEME = "/getTheme", DATA_PATH_CANCEL = "/cancel",
            DATA_PATH_ORDER_OVERVIEW = "/orderOverview", DATA_PATH_ORDER_CAPTURE = "/orderCapture",
            DATA_PATH_ORDER_LIST = "/orderList", DATA_PATH_CHECK = "/check",
            DATA_PATH_CHANGE_TRAP = "/changeTrap", DATA_PATH_GET_STATUS = "/getStatus",
            DATA_PATH_GET_TRAPS = "/getTraps", DATA_PATH_GET_LOCALE = "/getLocale",
            DATA_PATH_SEND_LOCALE = "/sendLocale", DATA_PATH_TRAP_CAPTURE = "/trapCapture",
            DATA_PATH_SEND_TRAP_DETAILS = "/sendTrapDetails", DATA_PATH_SEND_TRAPS = "/sendTraps",
            DATA_PATH_GET_TRAP_DETAILS = "/getTrapDetails", DATA_PATH_ERROR = "/error";

    //---- Keys ----
    public static final String KEY_INFESTATION_STATE = "infestation-state", KEY_INFESTATION_STATE_COLOR = "infestation-state-color",
            KEY_INFESTATION_AMOUNT = "infestation-amount", KEY_THEME = "theme",
            KEY_TIMESTAMP = "timestamp", KEY_SELECTED_STATUS_TYPE_POSITION = "selected-status-type-position",
            KEY_SELECTED_TRAP_POSITION = "selected-trap-position", KEY_ERROR_MESSAGE = "error-message",
            KEY_CURRENT_PEST_TYPE_SPECIFIED = "current-pest-type-specified", KEY_LOCALE_ISO = "locale-iso",
            KEY_TRAPS_JSON = "traps-json", KEY_TRAP_DETAILS_JSON = "trap-details-json";

}
