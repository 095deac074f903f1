/*
 * Holds one pest count for a trap within a mobile job and maps it to the mobilejobtrappest table.
 * Fluent setters write each change both to a field and to the pending ContentValues cv, which save
 * upserts and then clears. The get* methods load related records lazily and cache them until the
 * matching id is set again. createExportable writes records as semicolon-separated, quoted text
 * lines. delete only marks a row for export, while remove drops it.
 */
package com.dalratia.pestsoft.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalratia.pestsoft.ftp.Exportable;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.PrefUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.UUID;

public final class MobileJobTrapPest extends MobileJobTrapPestSchema {
    public static final String TABLE_NAME = "mobilejobtrappest";

    public static final String ACTIONTYPE = "actiontype";
    public static final String PK_MOBILEJOBPEST = "pk_mobilejobpest";
    public static final String FK_MOBILEJOBTRAP = "fk_mobilejobtrap";
    public static final String FK_TRAP = "fk_trap";
    public static final String FK_PESTTYPE = "fk_pesttype";
    public static final String PEST_INFEST_VALUE = "pest_infest_value";
    public static final String FK_TRAPUNIT = "fk_trapunit";


    /**
     * Holds only the columns changed since the last save, keyed by column name; the id constructor
     * puts the primary key here so that a first save inserts it.
     */
    private ContentValues cv = new ContentValues();
    
    /**
     * The four cached related records: null means not loaded yet, so a lookup that finds nothing
     * is repeated on every call.
     */
    private MobileJobTrap __getMobileJobTrap = null;
    
    private Trap __getTrap = null;
    
    private PestType __getPestType = null;
    
    private TrapUnit __getTrapUnit = null;

    /**
     * Leaves id null and cv empty; fromCursor uses it and fills the fields directly.
     */
    public MobileJobTrapPest() {

    }

    public MobileJobTrapPest(String id) {
        if(id == null) {
            id = UUID.randomUUID().toString();
        }

        cv.put(PK_MOBILEJOBPEST, id);
        this.id = id;
    }

    public static void register() {
        // Registers the CREATE statement together with a DROP TABLE statement for the same table.
        Database.addTableSchema(createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
    }
    
    public ExportActionType actionType() {
        return actionType;
    }

    public MobileJobTrapPest actionType(ExportActionType actionType) {
        // A null actionType throws here, since its value is read first.
        cv.put(ACTIONTYPE, actionType.value);
        this.actionType = actionType;
        return this;
    }

    public String id() {
        return id;
    }

    public String mobileJobTrapId() {
        return mobileJobTrapId;
    }

    public MobileJobTrapPest mobileJobTrapId(String mobileJobTrapId) {
        // A null id is stored as an empty string in cv, while the field itself stays null; the
        // Integer setters below store 0 the same way.
        cv.put(FK_MOBILEJOBTRAP, mobileJobTrapId == null ? "" : mobileJobTrapId);
        this.mobileJobTrapId = mobileJobTrapId;
        // Drops the cached record so the next getMobileJobTrap looks up the new id.
        this.__getMobileJobTrap = null;
        return this;
    }

    
    public MobileJobTrap getMobileJobTrap() {
        if (__getMobileJobTrap == null) {
            __getMobileJobTrap = MobileJobTrap.findById(mobileJobTrapId);
        }
        return __getMobileJobTrap;
    }

    public Integer trapId() {
        return trapId;
    }

    public MobileJobTrapPest trapId(Integer trapId) {
        cv.put(FK_TRAP, trapId == null ? 0 : trapId);
        this.trapId = trapId;
        this.__getTrap = null;
        return this;
    }

    
    public Trap getTrap() {
        if (__getTrap == null) {
            __getTrap = Trap.findById(trapId);
        }
        return __getTrap;
    }

    public Integer pestTypeId() {
        return pestTypeId;
    }

    public MobileJobTrapPest pestTypeId(Integer pestTypeId) {
        cv.put(FK_PESTTYPE, pestTypeId == null ? 0 : pestTypeId);
        this.pestTypeId = pestTypeId;
        this.__getPestType = null;
        return this;
    }

    
    public PestType getPestType() {
        if (__getPestType == null) {
            __getPestType = PestType.findById(pestTypeId);
        }
        return __getPestType;
    }

    public Integer pestInfestValue() {
        return pestInfestValue;
    }

    public MobileJobTrapPest pestInfestValue(Integer pestInfestValue) {
        cv.put(PEST_INFEST_VALUE, pestInfestValue == null ? 0 : pestInfestValue);
        this.pestInfestValue = pestInfestValue;
        return this;
    }

    public Integer trapUnitId() {
        return trapUnitId;
    }

    public MobileJobTrapPest trapUnitId(Integer trapUnitId) {
        cv.put(FK_TRAPUNIT, trapUnitId == null ? 0 : trapUnitId);
        this.trapUnitId = trapUnitId;
        this.__getTrapUnit = null;
        return this;
    }

    
    public TrapUnit getTrapUnit() {
        if (__getTrapUnit == null) {
            __getTrapUnit = TrapUnit.findById(trapUnitId);
        }
        return __getTrapUnit;
    }

    
    public static Exportable createExportable(final MobileJobTrapPest... mobileJobTrapPests) {
        return new Exportable() {
            @Override
            public String getFilename() {
                // The name is built from a timestamp to the millisecond, then the table name, the
                // fixed tag v1, and "_u" followed by the current user id.
                return DateUtils.now("yyyyMMddHHmmss.SSS") + "_" + TABLE_NAME + "_" + "v1" + "_u" + PrefUtils.getCurrentUserId();
            }

            @Override
            public void export(OutputStream os) {
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));

                try {
                    
                    // The header names the columns in the same order the row values are written
                    // below.
                    writer.append("\"actiontype\";\"pk_mobilejobpest\";\"fk_mobilejobtrap\";\"fk_trap\";\"fk_pesttype\";\"pest_infest_value\";\"fk_trapunit\"");
                    
                    writer.newLine();

                    // Null ids and textual "null" variants are written as empty, missing numbers as 0
                    for (MobileJobTrapPest mobileJobTrapPest : mobileJobTrapPests) {
                        // Each value is wrapped in double quotes and separated by semicolons;
                        // actionType must be non-null, since its value is read directly.
                        writer.append(
                                "\"" +
                                mobileJobTrapPest.actionType.value + "\";\"" +
                                (mobileJobTrapPest.id == null || mobileJobTrapPest.id.equals("null") || mobileJobTrapPest.id.equals("Null") || mobileJobTrapPest.id.equals("NULL") ? "" : mobileJobTrapPest.id)	+ "\";\"" +
                                (mobileJobTrapPest.mobileJobTrapId == null || mobileJobTrapPest.mobileJobTrapId.equals("null") || mobileJobTrapPest.mobileJobTrapId.equals("Null") || mobileJobTrapPest.mobileJobTrapId.equals("NULL") ? "" : mobileJobTrapPest.mobileJobTrapId)	+ "\";\"" +
                                (mobileJobTrapPest.trapId == null ? "0" : mobileJobTrapPest.trapId) + "\";\"" +
                                (mobileJobTrapPest.pestTypeId == null ? "0" : mobileJobTrapPest.pestTypeId) + "\";\"" +
                                (mobileJobTrapPest.pestInfestValue == null ? "0" : mobileJobTrapPest.pestInfestValue) + "\";\"" +
                                (mobileJobTrapPest.trapUnitId == null ? "0" : mobileJobTrapPest.trapUnitId) + "\"");
                        writer.newLine();
                    }

                    // Flushed but not closed, so the caller's stream stays open.
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    // export declares no checked exception, so the IOException is rethrown as an
                    // unchecked one after being printed.
                    throw new RuntimeException(e);
                }
            }
        };
    }
    
    public void save() {
        // With nothing pending, no database call is made. For example, new
        // MobileJobTrapPest(null).trapId(5).save() updates no row, so it inserts one holding the
        // new UUID and fk_trap 5; the other columns stay NULL.
        if(cv.size() > 0) {
            int affected = Database.getInstance().getWritableDatabase().update(TABLE_NAME, cv,
                    PK_MOBILEJOBPEST + " = ?", new String[] {String.valueOf(id)});

            if (affected == 0) {
                Database.getInstance().getWritableDatabase().insert(TABLE_NAME, null, cv);
            }

            // Cleared so a later save sends only changes made after this one.
            cv.clear();
        }
    }

    /**
     * Always inserts under a fresh UUID and points this object at the new row. Null fields are
     * left out, so those columns stay NULL, unlike the setters, which write "" or 0. cv only
     * loses an old key.
     */
    public String saveAsNew() {
        id = UUID.randomUUID().toString();
        cv.remove(PK_MOBILEJOBPEST);
        ContentValues newCv = new ContentValues();

        if(actionType != null) {
            newCv.put(ACTIONTYPE, actionType.value);
        }

        if(id != null ) {
            newCv.put(PK_MOBILEJOBPEST, id);
        }

        if(mobileJobTrapId != null ) {
            newCv.put(FK_MOBILEJOBTRAP, mobileJobTrapId);
        }

        if(trapId != null ) {
            newCv.put(FK_TRAP, trapId);
        }

        if(pestTypeId != null ) {
            newCv.put(FK_PESTTYPE, pestTypeId);
        }

        if(pestInfestValue != null ) {
            newCv.put(PEST_INFEST_VALUE, pestInfestValue);
        }

        if(trapUnitId != null ) {
            newCv.put(FK_TRAPUNIT, trapUnitId);
        }

        // The row under the old id is left as it was.
        Database.getInstance().getWritableDatabase().insert(TABLE_NAME, null, newCv);

        return id;
    }

    // Marks the row as deleted for export instead of removing it
    public void delete() {
        // This local map shadows the field, so pending changes in the field cv are neither written
        // nor cleared.
        ContentValues cv = new ContentValues();
        cv.put(ACTIONTYPE, ExportActionType.DELETE.value);
        Database.getInstance().getWritableDatabase().update(TABLE_NAME, cv,
                PK_MOBILEJOBPEST + " = ?", new String[] {String.valueOf(id)});
    }

    public void remove() {
        // Removes the row itself, so it never reaches an export, unlike delete.
        Database.getInstance().getWritableDatabase().delete(TABLE_NAME,
                PK_MOBILEJOBPEST + " = ?", new String[] {String.valueOf(id)});
    }

    /**
     * Every column is read by name, so the cursor must contain all seven. Fields are set directly,
     * leaving cv empty, so save does nothing until a setter is called.
     */
    public static MobileJobTrapPest fromCursor(Cursor cursor) {
        MobileJobTrapPest mobileJobTrapPest = new MobileJobTrapPest();
        
        mobileJobTrapPest.actionType = ExportActionType.get(DatabaseUtils.getStringColumnFromCursor(cursor, ACTIONTYPE));
        
        mobileJobTrapPest.id = DatabaseUtils.getStringColumnFromCursor(cursor, PK_MOBILEJOBPEST);
        
        mobileJobTrapPest.mobileJobTrapId = DatabaseUtils.getStringColumnFromCursor(cursor, FK_MOBILEJOBTRAP);
        
        mobileJobTrapPest.trapId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_TRAP);
        
        mobileJobTrapPest.pestTypeId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_PESTTYPE);
        
        mobileJobTrapPest.pestInfestValue = DatabaseUtils.getIntColumnFromCursor(cursor, PEST_INFEST_VALUE);
        
        mobileJobTrapPest.trapUnitId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_TRAPUNIT);
        
		return mobileJobTrapPest;
	}

    public static MobileJobTrapPest findById(String id) {
        return Select.from(MobileJobTrapPest.class).whereColumnEquals(PK_MOBILEJOBPEST, id).queryObject();
    }

    /**
     * The statement built is "CREATE TABLE IF NOT EXISTS mobilejobtrappest (actiontype INTEGER,
     * pk_mobilejobpest TEXT, … fk_trapunit INTEGER, PRIMARY KEY (pk_mobilejobpest));".
     */
    static String createTable() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append(TABLE_NAME);
        builder.append(" (");
        
        builder.append(ACTIONTYPE + " INTEGER, ");
        
        builder.append(PK_MOBILEJOBPEST + " TEXT, ");
        
        builder.append(FK_MOBILEJOBTRAP + " TEXT, ");
        
        builder.append(FK_TRAP + " INTEGER, ");
        
        builder.append(FK_PESTTYPE + " INTEGER, ");
        
        builder.append(PEST_INFEST_VALUE + " INTEGER, ");
        
        builder.append(FK_TRAPUNIT + " INTEGER");
        
        // The primary key on the id means the update in save matches at most one row.
        builder.append(", PRIMARY KEY (").append(PK_MOBILEJOBPEST).append(")");
        builder.append(");");
        return builder.toString();
    }
}
