/*
 * Link table between trap kinds and pest groups: each row holds one fk_trapkind and one
 * fk_pestgroup and has no key of its own. register() adds the table to import and schema creation,
 * and fromCursor maps a row. getTrapKind and getPestGroup load the linked records on first use and
 * cache them on the instance.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;

public final class TrapKindPestGroup extends TrapKindPestGroupSchema
{
    /**
     * Adds the table to DatabaseImporter with the arguments shown and registers its create and
     * drop statements.
     */
    public static void register()
    {
        DatabaseImporter.BaseImportable importFallenArtSchadingGruppe = new DatabaseImporter.BaseImportable(TABLE_NAME,
                "1",
                false,
                R.string.ImportSchaedlingGruppe,
                2);

        DatabaseImporter.addImportable(TrapKindPestGroup.class, importFallenArtSchadingGruppe);

        Database.addTableSchema(createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    public static final String TABLE_NAME = "trapkindpestgroup";

    public static final String FK_TRAPKIND = "fk_trapkind";
    public static final String FK_PESTGROUP = "fk_pestgroup";

    /**
     * These caches are filled by the getters below; setting trapKindId or pestGroupId later does
     * not clear them.
     */
    private TrapKind __getTrapKind = null;
    private PestGroup __getPestGroup = null;

    public Integer trapKindId()
    {
        return trapKindId;
    }

    public TrapKindPestGroup trapKindId(Integer trapKindId)
    {
        this.trapKindId = trapKindId;
        return this;
    }

    /**
     * Queries only while the cache is null, so a missing TrapKind (null) is queried again on the
     * next call.
     */
    public TrapKind getTrapKind()
    {
        if (__getTrapKind == null)
        {
            __getTrapKind = com.dalratia.pestsoft.db.TrapKind.findById(trapKindId);
        }
        return __getTrapKind;
    }

    public Integer pestGroupId()
    {
        return pestGroupId;
    }

    public TrapKindPestGroup pestGroupId(Integer pestGroupId)
    {
        this.pestGroupId = pestGroupId;
        return this;
    }

    /**
     * Uses the same lazy lookup and caching as getTrapKind, through PestGroup.findById.
     */
    public PestGroup getPestGroup()
    {
        if (__getPestGroup == null)
        {
            __getPestGroup = PestGroup.findById(pestGroupId);
        }
        return __getPestGroup;
    }

    public static TrapKindPestGroup fromCursor(Cursor cursor)
    {
        TrapKindPestGroup trapkindpestgroup = new TrapKindPestGroup();
        trapkindpestgroup.trapKindId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_TRAPKIND);
        trapkindpestgroup.pestGroupId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_PESTGROUP);
        return trapkindpestgroup;
    }

    public static TrapKindPestGroup findById()
    {
        return Select.from(TrapKindPestGroup.class).queryObject();
    }

    /**
     * There is no primary key or unique constraint, so the same trap kind and pest group pair can
     * be stored more than once.
     */
    static String createTable()
    {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + FK_TRAPKIND + " INTEGER, " + FK_PESTGROUP + " INTEGER);";
    }
}
