/*
 * Describes the trapkind table and maps its rows to TrapKind objects. register() adds an import
 * entry and hands Database the CREATE and DROP statements. fromCursor reads a row by column name,
 * translates the kind name through LanguageUtils and turns the stored hex text into a packed
 * colour int. findById runs a single-row Select on the primary key.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;
import android.graphics.Color;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;
import com.dalratia.pestsoft.utils.LanguageUtils;

public final class TrapKind extends TrapKindSchema
{
    /**
     * Adds this table to DatabaseImporter with the arguments shown and registers its create
     * statement together with a DROP TABLE IF EXISTS statement.
     */
    public static void register()
    {
        DatabaseImporter.BaseImportable importTrapKinds = new DatabaseImporter.BaseImportable(TABLE_NAME,
                "1",
                false,
                R.string.ImportFallenart,
                7);

        DatabaseImporter.addImportable(TrapKind.class, importTrapKinds);

        Database.addTableSchema(createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    public static final String TABLE_NAME = "trapkind";

    public static final String PK_TRAPKIND = "pk_trapkind";
    public static final String FLAG_ACTIVE = "flag_active";
    public static final String FLAG_DEFAULT = "flag_default";
    public static final String SEQUENCE_NUM = "sequence_num";
    public static final String KIND_NAME = "kind_name";
    public static final String COLOR_RGB_HEX = "color_rgb_hex";
    public static final String FK_SYSTEMGROUP = "fk_systemgroup";

    /**
     * A no-argument constructor for fromCursor, which sets the fields directly.
     */
    public TrapKind()
    {
    }

    public TrapKind(Integer id)
    {
        this.id = id;
    }

    public Integer id()
    {
        return id;
    }

    public Boolean isActive()
    {
        return isActive;
    }

    public TrapKind isActive(Boolean isActive)
    {
        this.isActive = isActive;
        return this;
    }

    public Boolean isDefault()
    {
        return isDefault;
    }

    public TrapKind isDefault(Boolean isDefault)
    {
        this.isDefault = isDefault;
        return this;
    }

    public Integer sequenceNumber()
    {
        return sequenceNumber;
    }

    public TrapKind sequenceNumber(Integer sequenceNumber)
    {
        this.sequenceNumber = sequenceNumber;
        return this;
    }

    public String kindName()
    {
        return kindName;
    }

    public TrapKind kindName(String kindName)
    {
        this.kindName = kindName;
        return this;
    }

    /**
     * Returns the colour already parsed by Color.parseColor as an ARGB int, not the stored hex
     * text.
     */
    public int colorRGBHex()
    {
        return colorRGBHex;
    }

    public TrapKind colorRGBHex(int colorRGBHex)
    {
        this.colorRGBHex = colorRGBHex;
        return this;
    }

    public Integer systemGroupId()
    {
        return systemGroupId;
    }

    public TrapKind systemGroupId(Integer systemGroupId)
    {
        this.systemGroupId = systemGroupId;
        return this;
    }

    /**
     * Every column is read by name, so the cursor must include all seven columns.
     */
    public static TrapKind fromCursor(Cursor cursor)
    {
        TrapKind trapkind = new TrapKind();
        trapkind.id = DatabaseUtils.getIntColumnFromCursor(cursor, PK_TRAPKIND);
        trapkind.isActive = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_ACTIVE);
        trapkind.isDefault = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_DEFAULT);
        trapkind.sequenceNumber = DatabaseUtils.getIntColumnFromCursor(cursor, SEQUENCE_NUM);
        // The row id and the stored name go to LanguageUtils under the "TrapKind" key, so the
        // field may hold a translation instead of the raw column.
        trapkind.kindName = LanguageUtils.getTranslatedString("TrapKind", DatabaseUtils.getIntColumnFromCursor(cursor, PK_TRAPKIND), DatabaseUtils.getStringColumnFromCursor(cursor, KIND_NAME));
        // The stored text carries no "#". For example, "FF0000" becomes "#FF0000", which parses to
        // 0xFFFF0000. Text that is not a colour makes parseColor throw IllegalArgumentException.
        trapkind.colorRGBHex = Color.parseColor("#" + DatabaseUtils.getStringColumnFromCursor(cursor, COLOR_RGB_HEX));
        trapkind.systemGroupId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_SYSTEMGROUP);
        return trapkind;
    }

    /**
     * id is unboxed with intValue(), so a null id throws NullPointerException before any query
     * runs.
     */
    public static TrapKind findById(Integer id)
    {
        return Select.from(TrapKind.class).whereColumnEquals(PK_TRAPKIND, id.intValue()).queryObject();
    }

    /**
     * Flags are stored as INTEGER and the colour as TEXT without the leading "#"; pk_trapkind is
     * the primary key.
     */
    static String createTable()
    {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + PK_TRAPKIND + " INTEGER, " + FLAG_ACTIVE + " INTEGER, " + FLAG_DEFAULT + " INTEGER, " + SEQUENCE_NUM + " INTEGER, " + KIND_NAME + " TEXT, " + COLOR_RGB_HEX + " TEXT, " + FK_SYSTEMGROUP + " INTEGER, " + "PRIMARY KEY (" + PK_TRAPKIND + "));";
    }
}
