/*
 * Builds the POST bodies for the backend's calls and hands out the one OkHttpClient they all go
 * through. Each get...Body method passes its arguments to form as name/value pairs under fixed
 * field names, so a caller's argument order maps straight onto the backend's fields. Only the
 * registration and re-init addresses are complete here; the other constants are bare path names
 * with no host.
 */
package com.dalratia.pestsoft.utils;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * The office backend's HTTP interface: one shared client, the endpoints and their form bodies.
 * Registration and re-init go to the registration address, a setting (the system property
 * pestsoft.registration.url, else the resource registration_url); the other paths follow the
 * host url that the registration reply names.
 */
public class HttpUtils {

    /**
     * Evaluated during class initialization, so Application.getContext() must already return a
     * context when HttpUtils is first used; the resource is read even when the property is set,
     * because the default argument is evaluated before getProperty runs.
     */
    private static final String REGISTRATION_HOST =
            System.getProperty("pestsoft.registration.url", Application.getContext().getString(R.string.registration_url));

    /**
     * The host is joined to the path with no separator added, so it needs its own trailing one:
     * "base/" gives "base/GetMobileConfig".
     */
    public static final String REGISTRATION_URL = REGISTRATION_HOST + "GetMobileConfig";
    public static final String REMOBILEINIT_URL = REGISTRATION_HOST + "ReMobileInit";

    public static final String HAS_CRUDATA = "HasCruData";
    public static final String GET_TIMEDIFF = "GetTimeDiff";
    public static final String LOG_MOBILEACTIVITY = "LogMobileActivity";
    public static final String SET_MOBILEJOBSTATE = "SetMobileJobState";
    public static final String GET_MOBILEJOB = "GetMobileJob";

    /**
     * Created on first use by getInstance and shared afterwards.
     */
    private static OkHttpClient sClient;

    /**
     * synchronized so two first calls from different threads cannot build two clients; every
     * caller, including the queue replay thread in GeneralUtils, gets this same instance.
     */
    public static synchronized OkHttpClient getInstance() {
        if (sClient == null) {
            // Connecting may take up to 15 seconds and each read up to 30; no write or call
            // timeout is set here, so the library's defaults apply.
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }

    /**
     * Needs an even count of arguments: a name at each even index, its value at the next; an odd
     * count throws ArrayIndexOutOfBoundsException when it reaches the last name.
     */
    private static RequestBody form(String... namesAndValues) {
        FormBody.Builder builder = new FormBody.Builder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            // A null value is posted as an empty field, not left out: form("userId", null) gives
            // userId= in the body.
            builder.add(namesAndValues[i], namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1]);
        }
        return builder.build();
    }

    public static RequestBody getGetMobileConfigBody(String installationNumber, String deviceId, String programId,
                                                     String password, String osName, String osVersion, String databaseVersion) {
        return form("installationNumber", installationNumber, "deviceIdentifier", deviceId, "programId", programId,
                "password", password, "osName", osName, "osVersion", osVersion, "databaseVersion", databaseVersion);
    }

    public static RequestBody getReMobileInitBody(String deviceId, String transferPassword, String ftpHost) {
        // Three fields; deviceId goes as deviceIdentifier, as in all the bodies here.
        return form("deviceIdentifier", deviceId, "transferPassword", transferPassword, "ftpHost", ftpHost);
    }

    public static RequestBody getHasCruDataBody(String deviceId, String transferPassword, String userId,
                                                String lastCoreUpdate, String manufacturer, String vat) {
        return form("deviceIdentifier", deviceId, "transferPassword", transferPassword, "userId", userId,
                "lastCoreUpdate", lastCoreUpdate, "manufacturer", manufacturer, "vat", vat);
    }

    public static RequestBody getGetTimeDifferenceBody(String deviceId, String transferPassword, String timestamp, String timezone) {
        return form("deviceIdentifier", deviceId, "transferPassword", transferPassword, "timestamp", timestamp,
                "timezone", timezone);
    }

    public static RequestBody getLogMobileActivityBody(String deviceId, String transferPassword, String userId,
                                                       String programId, String osName, String osVersion,
                                                       String databaseVersion, String gpsLongitude, String gpsLatitude,
                                                       String gpsQuality, String time) {
        return form("deviceIdentifier", deviceId, "transferPassword", transferPassword, "userId", userId,
                "programId", programId, "osName", osName, "osVersion", osVersion, "databaseVersion", databaseVersion,
                "gpsLongitude", gpsLongitude, "gpsLatitude", gpsLatitude, "gpsQuality", gpsQuality, "time", time);
    }

    public static RequestBody getSetMobileJobStateBody(String deviceId, String transferPassword, String userId,
                                                       String objectIds, String plannedOrderIds, String state,
                                                       String message, String sender, String time, String pauseBegin,
                                                       String pauseEnd, String pauseDuration, String newDate,
                                                       String timezone, String planLines) {
        // Fifteen pairs; every field is posted even when empty, and the queue replay in
        // GeneralUtils relies on that by passing "" for the fields it does not keep.
        return form("deviceIdentifier", deviceId, "transferPassword", transferPassword, "userId", userId,
                "objectIds", objectIds, "plannedOrderIds", plannedOrderIds, "state", state, "message", message,
                "sender", sender, "time", time, "pauseBegin", pauseBegin, "pauseEnd", pauseEnd,
                "pauseDuration", pauseDuration, "newDate", newDate, "timezone", timezone, "planLines", planLines);
    }

    public static RequestBody getGetMobileJobBody(String deviceId, String transferPassword, String assignedEmployeeId,
                                                  String addressObjectId, String serviceTypeId, String additionalId,
                                                  String responsibleEmployeeId, String technicianIds, String trapGroupIds,
                                                  String expectedStartDate, String startTime, String parentOrderId,
                                                  String additional2Id, String note, String jobInstruction,
                                                  String expectedDuration, String expectedEndDate, String endTime,
                                                  String requestDate) {
        // Nineteen pairs, each under its parameter's name except deviceId, which goes as
        // deviceIdentifier; any null argument is posted as an empty field.
        return form("deviceIdentifier", deviceId, "transferPassword", transferPassword,
                "assignedEmployeeId", assignedEmployeeId, "addressObjectId", addressObjectId,
                "serviceTypeId", serviceTypeId, "additionalId", additionalId,
                "responsibleEmployeeId", responsibleEmployeeId, "technicianIds", technicianIds,
                "trapGroupIds", trapGroupIds, "expectedStartDate", expectedStartDate, "startTime", startTime,
                "parentOrderId", parentOrderId, "additional2Id", additional2Id, "note", note,
                "jobInstruction", jobInstruction, "expectedDuration", expectedDuration,
                "expectedEndDate", expectedEndDate, "endTime", endTime, "requestDate", requestDate);
    }
}
