/*
 * Describes an importable database table: name, version, column count, cleanup, user-id need and
 * progress text.
 */
package com.dalratia.pestsoft.ftp;

import android.database.sqlite.SQLiteDatabase;

public interface Importable {

    String getTableName();
    String getVersion();
    int getColumnCount();
    void cleanTable(SQLiteDatabase database);
    boolean getNeedsUserId();
    int getProgressMessage();
}
