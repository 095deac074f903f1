package com.dalratia.pestsoft.ftp;

import android.database.sqlite.SQLiteDatabase;

/**
 * Import handler that always imports the base and delta files found, without checking whether an update is needed
 */

class DebugImportHandler extends ImportHandler {
    @Override
    Update updateNeeded(SQLiteDatabase database, Importable importable) throws Exception {
        Dates dates = getDates(importable.getTableName(), importable.getVersion(), importable.getNeedsUserId());

        if (dates == null) {
            throw new Exception("no .csv file with " + importable.getTableName() + "_v" + importable.getVersion() + " prefix");
        }

        Update update = new Update();
        update.base = dates.base;
        update.delta = dates.delta;

        return update;
    }
}
