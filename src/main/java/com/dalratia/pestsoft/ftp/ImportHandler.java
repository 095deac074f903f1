/*
 * Indexes the names of import files on the server and keeps, for each table, version and user id,
 * the newest base file and the newest delta file by the date in the name. Callers feed all names
 * to process, and subclasses then read the result through getDates inside updateNeeded to decide
 * what to import.
 */
package com.dalratia.pestsoft.ftp;

import android.database.sqlite.SQLiteDatabase;

import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.PrefUtils;

import java.util.Date;
import java.util.HashMap;

abstract class ImportHandler {

    // file names: <table>_<version>[_<userId>]_<date>, where the date may be prefixed with
    // "b" (base) or "d" (delta); a ".zip" suffix is ignored
    static final String[] IMPORT_DATE_FORMATS = {"yyyyMMddHHmmss", "yyyyMMdd", "yyyyMM"};

    /**
     * Keyed by table name, then version, then user id, which is empty when the name has none.
     */
    private HashMap<String, HashMap<String, HashMap<String, Dates>>> mFileMap = new HashMap<>();
    /**
     * File names chosen for import; a null field means that kind needs no import.
     */
    class Update {
        String base;
        String delta;
    }

    /**
     * Newest base and delta file names with their parsed dates; either pair may stay null.
     */
    class Dates {
        String base;
        String delta;
        Date baseDate;
        Date deltaDate;
    }

    void process(String[] importFileNames) {
        for (String importFileName : importFileNames) {
            parseFilename(importFileName);
        }
    }

    private void parseFilename(String importFileName) {
        String[] importFileNameParts = importFileName.split("_");
        // A name with any other count of underscore-separated parts, including one whose table
        // name contains an underscore, is ignored.
        if (importFileNameParts.length != 3 && importFileNameParts.length != 4) {
            // not an import file
            return;
        }

        HashMap<String, HashMap<String, Dates>> versionMap = mFileMap.get(importFileNameParts[0]);
        if (versionMap == null) {
            versionMap = new HashMap<>();
            mFileMap.put(importFileNameParts[0], versionMap);
        }

        // The first character of the version and user id segments is dropped, so v3 and u17 become
        // 3 and 17.
        String version = importFileNameParts[1].substring(1);

        HashMap<String, Dates> userIdMap = versionMap.get(version);
        if (userIdMap == null) {
            userIdMap = new HashMap<>();
            versionMap.put(version, userIdMap);
        }

        String userId = importFileNameParts.length == 3 ? "" : importFileNameParts[2].substring(1);

        Dates dates = userIdMap.get(userId);
        if (dates == null) {
            // The entry is created before the date is checked, so a name with an unparseable date
            // still leaves an empty Dates here.
            dates = new Dates();
            userIdMap.put(userId, dates);
        }

        String dateText = importFileNameParts.length == 3 ? importFileNameParts[2] : importFileNameParts[3];
        dateText = dateText.replace(".zip", "");

        if (dateText.startsWith("d")) {
            Date date = DateUtils.parse(dateText.substring(1), IMPORT_DATE_FORMATS);
            // Only a strictly later date replaces the kept file; with equal dates, the first name
            // seen wins.
            if (date != null && (dates.delta == null || date.after(dates.deltaDate))) {
                dates.delta = importFileName;
                dates.deltaDate = date;
            }
        } else if (dateText.startsWith("b")) {
            Date date = DateUtils.parse(dateText.substring(1), IMPORT_DATE_FORMATS);
            if (date != null && (dates.base == null || date.after(dates.baseDate))) {
                dates.base = importFileName;
                dates.baseDate = date;
            }
        } else {
            Date date = DateUtils.parse(dateText, IMPORT_DATE_FORMATS);
            if (date != null && (dates.base == null || date.after(dates.baseDate))) {
                dates.base = importFileName;
                dates.baseDate = date;
            }
        }
    }

    /**
     * Looks up the current user's entry when includeUserId is set, otherwise the entry for names
     * without a user id; returns null when the table or version is unknown.
     */
    Dates getDates(String tableName, String version, boolean includeUserId) {
        HashMap<String, HashMap<String, Dates>> versionMap = mFileMap.get(tableName);
        if (versionMap == null) return null;

        HashMap<String, Dates> datesMap = versionMap.get(version);
        if (datesMap == null) return null;

        return datesMap.get(includeUserId ? String.valueOf(PrefUtils.getCurrentUserId()) : "");
    }

    abstract Update updateNeeded(SQLiteDatabase database, Importable importable) throws Exception;
}
