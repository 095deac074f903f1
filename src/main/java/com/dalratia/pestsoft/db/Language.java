/*
 * Maps rows of the languagetext table, which hold translated text values and short forms keyed by
 * pk_text, a type key and a language code. register adds the table to DatabaseImporter with its
 * import message and hands its create and drop statements to Database. fromCursor turns query rows
 * into objects. Setters change only the in-memory fields, and no method here writes rows.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;

public final class Language extends LanguageSchema {

    public static final String TABLE_NAME = "languagetext";

    public static final String PK_TEXT = "pk_text";

    public static final String TEXT_TYPE = "text_type";

    public static final String FK_TYPE = "fk_type";

    public static final String LANGUAGE_CODE = "language_code";

    public static final String TEXT_VALUE = "text_value";

    public static final String TEXT_SHORT = "text_short";

    public Language() {
    }

    /**
     * Sets only the key; every other field keeps its default until a setter or fromCursor fills
     * it.
     */
    public Language(Integer pk) {
        this.id = pk;
    }

    public static void register() {
        DatabaseImporter.BaseImportable mi = new DatabaseImporter.BaseImportable(TABLE_NAME, "1", false, R.string.ImportLanguage, 6);
        DatabaseImporter.addImportable(Language.class, mi);
        Database.addTableSchema(Language.createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    public Integer id() {
        return id;
    }

    public boolean textType() {
        return textType;
    }

    public Language textType(boolean textType) {

        this.textType = textType;
        return this;
    }

    public Integer type() {
        return type;
    }

    public Language type(Integer type) {

        this.type = type;
        return this;
    }

    public LanguageCode languageCode() {
        return languageCode;
    }

    public Language languageCode(LanguageCode languageCode) {

        this.languageCode = languageCode;
        return this;
    }

    public String textValue() {
        return textValue;
    }

    public Language textValue(String textValue) {

        this.textValue = textValue;
        return this;
    }

    public String textShort() {
        return textShort;
    }

    public Language textShort(String textShort) {

        this.textShort = textShort;
        return this;
    }

    public static Language fromCursor(Cursor c) {
        Language o = new Language();

        o.id = DatabaseUtils.getIntColumnFromCursor(c, PK_TEXT);
        // text_type is stored in an INTEGER column and read back as a boolean.
        o.textType = DatabaseUtils.getBooleanColumnFromCursor(c, TEXT_TYPE);
        o.type = DatabaseUtils.getIntColumnFromCursor(c, FK_TYPE);
        // The stored code string is turned into a LanguageCode; an unknown or missing code leaves
        // languageCode null.
        o.languageCode = LanguageCode.get(DatabaseUtils.getStringColumnFromCursor(c, LANGUAGE_CODE));
        o.textValue = DatabaseUtils.getStringColumnFromCursor(c, TEXT_VALUE);
        o.textShort = DatabaseUtils.getStringColumnFromCursor(c, TEXT_SHORT);

        return o;
    }

    public static Language findById(Integer id) {
        return Select.from(Language.class).whereColumnEquals(PK_TEXT, id).queryObject();
    }

    static String createTable() {
        StringBuilder b = new StringBuilder();

        b.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");

        b.append(PK_TEXT).append(" INTEGER, ");
        b.append(TEXT_TYPE).append(" INTEGER, ");
        b.append(FK_TYPE).append(" INTEGER, ");
        b.append(LANGUAGE_CODE).append(" INTEGER, ");
        b.append(TEXT_VALUE).append(" TEXT, ");
        b.append(TEXT_SHORT).append(" TEXT");

        // pk_text is the primary key, so findById matches at most one row.
        b.append(", PRIMARY KEY (").append(PK_TEXT).append(")");

        b.append(");");

        return b.toString();
    }
}
