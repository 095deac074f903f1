/*
 * Row model for the actiontypetrapkind table, which links an action type id to a trap kind id and
 * a trap type id. register adds the table to the importer and its create and drop statements to
 * Database; fromCursor fills the three ids from a row by column name, and the accessors read and
 * chain-set them.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;

public final class ActionTypeTrapKind extends ActionTypeTrapKindSchema {
    public static final String TABLE_NAME = "actiontypetrapkind";

    public static final String FK_ACTIONTYPE = "fk_actiontype";

    public static final String FK_TRAPKIND = "fk_trapkind";

    public static final String FK_TRAPTYPE = "fk_traptype";

    public static void register() {
        // Version "1" and the import message match the @Table annotation on
        // ActionTypeTrapKindSchema.
        DatabaseImporter.BaseImportable importable = new DatabaseImporter.BaseImportable(ActionTypeTrapKind.TABLE_NAME, "1", false, R.string.ImportMassNahmen, 3);
        DatabaseImporter.addImportable(ActionTypeTrapKind.class, importable);

        Database.addTableSchema(createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    /**
     * No primary key or uniqueness is declared, so the same triple of ids can appear in several
     * rows.
     */
    static String createTable() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                FK_ACTIONTYPE + " INTEGER, " +
                FK_TRAPKIND + " INTEGER, " +
                FK_TRAPTYPE + " INTEGER);";
    }

    public static ActionTypeTrapKind fromCursor(final Cursor cursor) {
        final ActionTypeTrapKind actionTypeTrapKind = new ActionTypeTrapKind();
        actionTypeTrapKind.actionTypeId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_ACTIONTYPE);
        actionTypeTrapKind.trapKindId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_TRAPKIND);
        actionTypeTrapKind.trapTypeId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_TRAPTYPE);

        return actionTypeTrapKind;
    }

    public static ActionTypeTrapKind findById() {
        return Select.from(ActionTypeTrapKind.class)
                .queryObject();
    }

    public int actionTypeId() {
        return actionTypeId;
    }

    /**
     * Setters return this for chaining and change only the in-memory object.
     */
    public ActionTypeTrapKind actionTypeId(int actionTypeId) {
        this.actionTypeId = actionTypeId;

        return this;
    }

    public int trapKindId() {
        return trapKindId;
    }

    public ActionTypeTrapKind trapKindId(int trapKindId) {
        this.trapKindId = trapKindId;

        return this;
    }

    public int trapTypeId() {
        return trapTypeId;
    }

    public ActionTypeTrapKind trapTypeId(int trapTypeId) {
        this.trapTypeId = trapTypeId;

        return this;
    }
}
