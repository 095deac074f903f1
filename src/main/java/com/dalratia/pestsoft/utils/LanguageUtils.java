package com.dalratia.pestsoft.utils;

import android.database.Cursor;

import com.dalratia.pestsoft.db.Database;
import com.dalratia.pestsoft.db.Language;
import com.dalratia.pestsoft.db.LanguageCode;

/**
 * Names of master data in the chosen language, from the imported languagetext table.
 */
public class LanguageUtils {

    /** The language that entity names are shown in; null keeps the imported names. */
    public static LanguageCode languageCode;

    /** The text of type typeKey and key id in languageCode; fallback when there is none. */
    public static String getTranslatedString(String typeKey, int id, String fallback) {
        if (languageCode == null) {
            return fallback;
        }
        Cursor cursor = Database.getInstance().getReadableDatabase().rawQuery(
                "SELECT " + Language.TEXT_VALUE + " FROM " + Language.TABLE_NAME + " WHERE " + Language.TEXT_TYPE
                        + " = ? AND " + Language.FK_TYPE + " = ? AND " + Language.LANGUAGE_CODE + " = ?",
                new String[]{typeKey, String.valueOf(id), languageCode.value});
        try {
            if (cursor.moveToFirst() && cursor.getString(0) != null && !cursor.getString(0).isEmpty()) {
                return cursor.getString(0);
            }
            return fallback;
        } finally {
            cursor.close();
        }
    }
}
