/*
 * Keeps a static registry of Importable table descriptions keyed by class and builds
 * DatabaseImporterTask instances over subsets of it: tables that don't need a user id, tables that
 * do, or one registered class. Registration must happen before these factories are called; each
 * factory logs and returns null when the registry or the class lookup is empty. BaseImportable is
 * a plain holder for the table metadata that the import task reads.
 */
package com.dalratia.pestsoft.ftp;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DatabaseImporter {

    private static HashMap<Class, Importable> importableList = new HashMap<>();

    public static void addImportable(Class c, Importable importable) {
        // Registering the same class again replaces its earlier Importable.
        importableList.put(c, importable);
    }

    public static Task importMasterData() {
        if (importableList.isEmpty()) {
            Log.d("TAG#FTP", "no importers found");
            return null;
        }
        List<Importable> list = new ArrayList<>();
        // HashMap iteration order is unspecified, so tables are not imported in registration
        // order; a non-empty registry with no matching entries still yields a task with an empty
        // array.
        for (Importable value : importableList.values()) {
            if (!value.getNeedsUserId()) {
                list.add(value);
            }
        }

        Importable[] array = new Importable[list.size()];
        return new DatabaseImporterTask(list.toArray(array));
    }

    public static Task importUserData() {
        if (importableList.isEmpty()) {
            Log.d("TAG#FTP", "no importers found");
            return null;
        }
        List<Importable> list = new ArrayList<>();
        for (Importable value : importableList.values()) {
            if (value.getNeedsUserId()) {
                list.add(value);
            }
        }

        Importable[] array = new Importable[list.size()];
        return new DatabaseImporterTask(list.toArray(array));
    }

    static Task importSingle(Class c) {
        Importable importable = importableList.get(c);
        if (importable == null) {
            Log.d("TAG#FTP", "importable not found for" + c);
            return null;
        }

        return new DatabaseImporterTask(importable);
    }

    /**
     * Values are fixed at construction; maxColumnCount caps how many CSV columns importFile
     * inserts, and version goes to the import handler together with the table name.
     */
    public static class BaseImportable implements Importable {
        private String tableName;
        private String version;
        private boolean needsUserId;
        private int progressMessage;
        private int maxColumnCount;

        public BaseImportable(String tableName, String version, boolean needsUserId, int progressMessage, int maxColumnCount) {
            this.tableName = tableName;
            this.version = version;
            this.needsUserId = needsUserId;
            this.progressMessage = progressMessage;
            this.maxColumnCount = maxColumnCount;
        }

        @Override
        public String getTableName() {
            return this.tableName;
        }

        @Override
        public void cleanTable(SQLiteDatabase database) {
            // Empties the table before a base file is loaded so rows missing from the new base do
            // not survive; the table name is put into the SQL as given.
            database.execSQL("DELETE FROM " + getTableName());
        }

        @Override
        public String getVersion() {
            return version;
        }

        @Override
        public boolean getNeedsUserId() {
            return needsUserId;
        }

        @Override
        public int getProgressMessage() {
            return progressMessage;
        }

        @Override
        public int getColumnCount() {
            return maxColumnCount;
        }
    }
}
