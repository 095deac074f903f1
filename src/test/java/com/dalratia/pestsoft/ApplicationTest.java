/*
 * Checks under Robolectric that the app start provides an Application context and a database whose
 * schema holds the tables mobilejob and languagetext and the view building_view, by collecting
 * every sqlite_master entry as a type:name string.
 */
package com.dalratia.pestsoft;

import android.database.Cursor;

import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void startOpensDatabaseWithTablesAndViews() {
        Set<String> names = new HashSet<>();
        Cursor cursor = Database.getInstance().getReadableDatabase()
                .rawQuery("SELECT type, name FROM sqlite_master", null);
        while (cursor.moveToNext()) {
            // Joining type and name keeps a table and a view of the same name apart; on failure
            // the assertion message prints the whole set.
            names.add(cursor.getString(0) + ":" + cursor.getString(1));
        }
        cursor.close();
        assertTrue(Application.getContext() != null);
        assertTrue(names.toString(), names.contains("table:mobilejob"));
        assertTrue(names.toString(), names.contains("table:languagetext"));
        assertTrue(names.toString(), names.contains("view:building_view"));
    }
}
