/*
 * Decides which import files still need importing by comparing the newest files found by
 * ImportHandler with dates recorded in the ps_existing_tables bookkeeping table. The first time a
 * table, version and user combination is seen, every dated file found is chosen and a row is
 * inserted. After that, only files newer than the recorded dates are chosen, and the row's dates
 * are advanced.
 */
package com.dalratia.pestsoft.ftp;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.PrefUtils;

import java.util.Date;

public class UpdateHandler extends ImportHandler {

    /**
     * One row per table name, version and user id (empty when not user-specific), storing the
     * dates of the last chosen base and delta files as yyyyMMddHHmmss text.
     */
    public static String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS ps_existing_tables (_id INTEGER PRIMARY KEY, " +
                    "name TEXT, " +
                    "version TEXT, " +
                    "userid TEXT, " +
                    "basedate TEXT, " +
                    "deltadate TEXT);";

    /**
     * Returns null when the version fallback finds no files or when the bookkeeping holds
     * duplicate rows; otherwise returns an Update whose fields may both be null when nothing is
     * newer.
     */
    @Override
    Update updateNeeded(SQLiteDatabase database, Importable importable) throws Exception {
        int version = Integer.valueOf(importable.getVersion());

        Dates dates = getDates(importable.getTableName(), String.valueOf(version), importable.getNeedsUserId());
        if (dates == null) {
            // decrease this version until importable table has a .csv and prefix is set
            while (dates == null && version > 0) {
                Log.d("TAG#IMPORT", "no .csv file yet? with " + importable.getTableName() + "_v" + version + " decrease version");
                version--;
                dates = getDates(importable.getTableName(), String.valueOf(version), importable.getNeedsUserId());
            }

            // Inside this fallback, reaching version 0 always ends with null, whatever was found
            // for 0.
            if (version == 0) {
                Log.d("TAG#IMPORT", "no .csv file yet? with " + importable.getTableName() + "_v" + version + " prefix");
                return null;
            }
        }

        String userId = importable.getNeedsUserId() ? String.valueOf(PrefUtils.getCurrentUserId()) : "";

        Cursor cursor = database.rawQuery("SELECT * FROM ps_existing_tables WHERE name = ? AND version = ? AND userid = ?",
                new String[] { importable.getTableName(), String.valueOf(version), userId });

        // No row yet: record the found dates and choose every file that has a date.
        if (cursor.getCount() == 0) {

            ContentValues contentValues = new ContentValues();
            contentValues.put("name", importable.getTableName());
            contentValues.put("version", version);
            contentValues.put("userid", userId);

            Update update = new Update();

            if (dates.baseDate != null) {
                contentValues.put("basedate", DateUtils.format("yyyyMMddHHmmss", dates.baseDate));
                update.base = dates.base;
            }

            if (dates.deltaDate != null) {
                contentValues.put("deltadate", DateUtils.format("yyyyMMddHHmmss", dates.deltaDate));
                update.delta = dates.delta;
            }

            database.insert("ps_existing_tables", null, contentValues);
            cursor.close();

            return update;

        } else if (cursor.getCount() == 1) {

            // One row: a file is chosen only if no date of that kind is stored or the found date
            // is strictly later, so a file dated the same as the stored base gives nothing.
            cursor.moveToNext();

            ContentValues contentValues = new ContentValues();

            String id = cursor.getString(cursor.getColumnIndex("_id"));
            Update update = new Update();

            Date baseDate = DateUtils.parse(cursor.getString(cursor.getColumnIndex("basedate")), IMPORT_DATE_FORMATS);
            if ((baseDate == null && dates.baseDate != null) || (dates.baseDate != null && dates.baseDate.after(baseDate))) {
                contentValues.put("basedate", DateUtils.format("yyyyMMddHHmmss", dates.baseDate));
                update.base = dates.base;
            }

            Date deltaDate = DateUtils.parse(cursor.getString(cursor.getColumnIndex("deltadate")), IMPORT_DATE_FORMATS);
            if ((deltaDate == null && dates.deltaDate != null) || (dates.deltaDate != null && dates.deltaDate.after(deltaDate))) {
                contentValues.put("deltadate", DateUtils.format("yyyyMMddHHmmss", dates.deltaDate));
                update.delta = dates.delta;
            }

            cursor.close();

            // The row is written only when at least one date advanced.
            if (contentValues.size() > 0) {
                database.update("ps_existing_tables", contentValues, "_id = " + id, null);
            }

            return update;
        } else {
            cursor.close();
            return null;
        }
    }
}
