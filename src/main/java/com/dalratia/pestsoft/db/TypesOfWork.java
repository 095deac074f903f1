/*
 * Represents a type of work stored in the typeofwork table, with its field storage and the list
 * query inherited from TypesOfWorkSchema. register() hands the table to DatabaseImporter and gives
 * Database the create and drop SQL. fromCursor builds an instance from a row and passes the
 * description through LanguageUtils. Setters return this so calls can be chained.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;
import com.dalratia.pestsoft.utils.LanguageUtils;

/**
 * typeofwork
 */

public final class TypesOfWork
    extends TypesOfWorkSchema {
    public static final String TABLE_NAME = "typeofwork";
    public static final String PK_TYPEOFWORK = "pk_typeofwork";
    public static final String DESCRIPTION = "description";
    public static final String IS_DEFAULT = "is_default";

    public TypesOfWork() {}

    public TypesOfWork(Integer id) {
        this.id = id;
    }

    public static void register() {
        DatabaseImporter.BaseImportable importable = new DatabaseImporter.BaseImportable(
            TABLE_NAME, "1", false, R.string.ImportArbeitstypen, 3
        );

        DatabaseImporter.addImportable(TypesOfWork.class, importable);

        // The schema is registered together with a matching DROP TABLE statement for the same
        // table name.
        Database.addTableSchema(createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    public Integer id() {
        return id;
    }

    public String description() {
        return description;
    }

    public TypesOfWork description(String description) {
        this.description = description;
        return this;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public TypesOfWork isDefault(boolean isDefault) {
        this.isDefault = isDefault;
        return this;
    }

    public static TypesOfWork fromCursor(Cursor cursor) {
        TypesOfWork typesOfWork = new TypesOfWork();

        typesOfWork.id = DatabaseUtils.getIntColumnFromCursor(cursor, PK_TYPEOFWORK);
        // The key "TypeOfWork" is the same one set as translate on the description column, and the
        // row's primary key and stored text are handed to the lookup.
        typesOfWork.description = LanguageUtils.getTranslatedString(
            "TypeOfWork",
            DatabaseUtils.getIntColumnFromCursor(cursor, PK_TYPEOFWORK),
            DatabaseUtils.getStringColumnFromCursor(cursor, DESCRIPTION)
        );
        typesOfWork.isDefault = DatabaseUtils.getBooleanColumnFromCursor(cursor, IS_DEFAULT);

        return typesOfWork;
    }

    /**
     * id.intValue() throws NullPointerException when id is null.
     */
    public static TypesOfWork findById(Integer id) {
        return Select.from(TypesOfWork.class)
                     .whereColumnEquals(PK_TYPEOFWORK, id.intValue())
                     .queryObject();
    }

    /**
     * Returns the CREATE TABLE SQL string for the {@link Database}.
     */
    /* package */ static String createTable() {
        // is_default is stored as INTEGER and read back through getBooleanColumnFromCursor;
        // pk_typeofwork is the only primary key column.
        return "CREATE TABLE IF NOT EXISTS "      + TABLE_NAME   + " ("
               + PK_TYPEOFWORK    + " INTEGER, "
               + DESCRIPTION      + " TEXT, "
               + IS_DEFAULT       + " INTEGER, "
               + "PRIMARY KEY ("                 + PK_TYPEOFWORK + "));"
               ;
    }
}
