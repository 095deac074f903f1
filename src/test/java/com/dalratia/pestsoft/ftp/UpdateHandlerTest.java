/*
 * Feeds file listings to UpdateHandler and checks which base and delta file updateNeeded picks for
 * an importable. The picks depend on the file names' version, user and date parts, and on what
 * earlier calls already chose.
 */
package com.dalratia.pestsoft.ftp;

import android.database.sqlite.SQLiteDatabase;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.Database;
import com.dalratia.pestsoft.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UpdateHandlerTest {

    /**
     * A new handler is made for each listing, so whatever makes a repeated listing yield nothing
     * is kept outside the handler instance.
     */
    private static ImportHandler.Update update(SQLiteDatabase db, Importable importable, String... files) throws Exception {
        UpdateHandler handler = new UpdateHandler();
        handler.process(files);
        return handler.updateNeeded(db, importable);
    }

    @Test
    public void newestBaseAndDeltaAreChosenOnceAndOnlyNewerOnesLater() throws Exception {
        SQLiteDatabase db = Database.getInstance().getWritableDatabase();
        Importable master = new DatabaseImporter.BaseImportable("trap", "6", false, R.string.ImportFallen, 1);
        // Base b20240201 is picked over the plain-dated v6 file and over the later v5 base. Delta
        // d20240205120000 beats d20240203. readme.txt is ignored.
        ImportHandler.Update first = update(db, master, "trap_v6_20240101.zip", "trap_v6_b20240201.zip",
                "trap_v6_d20240205120000.zip", "trap_v6_d20240203.zip", "trap_v5_b20250101.zip", "readme.txt");
        assertEquals("trap_v6_b20240201.zip", first.base);
        assertEquals("trap_v6_d20240205120000.zip", first.delta);

        // The same newest files a second time give neither a base nor a delta.
        ImportHandler.Update again = update(db, master, "trap_v6_b20240201.zip", "trap_v6_d20240205120000.zip");
        assertNull(again.base);
        assertNull(again.delta);

        // Only the newer delta comes back; the base is unchanged, so it is null.
        ImportHandler.Update later = update(db, master, "trap_v6_b20240201.zip", "trap_v6_d20240206.zip");
        assertNull(later.base);
        assertEquals("trap_v6_d20240206.zip", later.delta);

        // An older version's files are taken when the importable's version has none.
        Importable plan = new DatabaseImporter.BaseImportable("planmobilejob", "5", true, R.string.ImportPlanMobileJob, 1);
        PrefUtils.setCurrentUserId(12);
        // With user 12 current, the u12 base is taken even though the u13 file has a later date.
        ImportHandler.Update user = update(db, plan, "planmobilejob_v4_u12_b20240101.zip", "planmobilejob_v4_u13_b20240301.zip");
        assertEquals("planmobilejob_v4_u12_b20240101.zip", user.base);
    }
}
