/*
 * Holds one row of the mobilesection table as an object. Field values inherited from the schema
 * class sit beside a ContentValues map of pending column changes, which each fluent setter fills.
 * save() writes those pending columns by unique id, updating the row or inserting it when no row
 * matched, and then clears the map. saveAsNew(), delete() and remove() act on the stored row
 * directly. fromCursor and findById build objects from stored rows without filling the pending
 * map. createExportable writes a set of objects as a semicolon-separated, quoted text file with a
 * header row, and register() hands the create and drop statements to Database.
 */
package com.dalratia.pestsoft.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalratia.pestsoft.ftp.Exportable;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.PrefUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.UUID;

/**
 * The fields come from MobileSectionSchema, and the constants below name the matching columns.
 * Each setter updates both the field and the pending map, so the object reads back what will be
 * written.
 */
public final class MobileSection extends MobileSectionSchema
{
    /**
     * Pending column changes since the last save(). Setters add to it, and save() writes it and
     * then clears it. An object built by fromCursor starts with this map empty, so save() on it
     * writes nothing until a setter has run.
     */
    private ContentValues cv = new ContentValues();

    /**Standard Constructor.*/
    public MobileSection() {}

    /**Uses the given unique id, or a new random one if it is null.*/
    public MobileSection(String uniqueId)
    {
        // A given id marks an imported row and is kept as it is; only a null id gets a random
        // UUID.
        boolean IMPORTED = uniqueId != null;
        if(!IMPORTED) uniqueId = UUID.randomUUID().toString();
        // The id is stored both in the pending map and in the id field. The first save() therefore
        // matches on this id, finds no row and inserts one that carries it.
        cv.put(UNIQUE_ID, uniqueId);
        id = uniqueId;
    }

    public static void register()
    {
        // Registers this table's create statement together with the matching drop statement.
        Database.addTableSchema(createTable(),
                "DROP TABLE IF EXISTS " + TABLE_NAME
        );
    }

    /* __________________________________________________________________
     * c - columns
     */
    public static final String TABLE_NAME 		= "mobilesection";
    /**
     * Column names used by the setters, the export header, the create statement and the schema
     * queries. Each column except FLAG_DIRTY appears in the export in this order; FLAG_DIRTY is
     * never exported.
     */
    public static final String ACTIONTYPE 		= "actiontype";
    public static final String ACTION_USER 		= "action_user";
    public static final String ACTION_DATETIME 	= "action_datetime";
    public static final String UNIQUE_ID 		= "unique_id";
    public static final String PK_SECTION 		= "pk_section";
    public static final String FK_BUILDING 		= "fk_building";
    public static final String SEQUENCENUM 		= "sequencenum";
    public static final String SECTION_NAME 	= "section_name";
    public static final String VOLUME 			= "volume";
    public static final String FK_GROUNDPLAN_VRS   = "fk_groundplan_vrs";
    public static final String GROUNDPLAN_SRC   = "groundplan_src";
    public static final String UUID_BUILDING 	= "uuid_building";
    public static final String FK_SITE 			= "fk_site";
    public static final String FK_MOBILEJOB 	= "fk_mobilejob";
    public static final String FLAG_DIRTY 		= "flag_dirty";

    /* __________________________________________________________________
     * g - getter methods
     */
    // actionType
    public ExportActionType actionType()
    {
        return this.actionType;
    }
    // set
    public MobileSection actionType(ExportActionType actionType)
    {
        // Stores the enum's value rather than the enum itself. fromCursor turns the stored column
        // back into a type through ExportActionType.get.
        cv.put(ACTIONTYPE, actionType.value);
        this.actionType = actionType;
        return this;
    }

    // actionUser
    public Integer actionUser()
    {
        return this.actionUser;
    }
    // set
    public MobileSection actionUser(Integer actionUser)
    {
        // A null user is written to the column as 0 while the field keeps null. The other setters
        // follow the same pattern, writing 0 for a null Integer and an empty string for a null
        // String.
        cv.put(ACTION_USER, actionUser == null ? 0 : actionUser.intValue());
        this.actionUser = actionUser;
        return this;
    }

    // actionDateTime
    public Date actionDateTime()
    {
        return this.actionDateTime;
    }
    // set
    public MobileSection actionDateTime(Date actionDateTime)
    {
        // Dates are stored as text in yyyy-MM-dd HH:mm:ss, the same pattern fromCursor parses. A
        // null date is written as an empty string.
        cv.put(ACTION_DATETIME, actionDateTime == null ? "" : DateUtils.format("yyyy-MM-dd HH:mm:ss", actionDateTime));
        this.actionDateTime = actionDateTime;
        return this;
    }

    // id
    public String id()
    {
        return this.id;
    }

    // sectionId
    public Integer sectionId()
    {
        return this.sectionId;
    }
    // set
    public MobileSection sectionId(Integer sectionId)
    {
        // For example, sectionId(null) writes 0 to pk_section while sectionId() still returns
        // null.
        cv.put(PK_SECTION, sectionId == null ? 0 : sectionId.intValue());
        this.sectionId = sectionId;
        this.__getSection = null;
        return this;
    }

    // getSection
    private Section __getSection = null;
    public Section getSection()
    {
        // Looked up once and cached. A later sectionId change resets the cache, and a null
        // result is looked up again on the next call.
        return __getSection == null ? __getSection = Section.findById(sectionId) : __getSection;
    }

    // buildingId
    public Integer buildingId()
    {
        return this.buildingId;
    }
    // set
    public MobileSection buildingId(Integer buildingId)
    {
        // As with sectionId, clearing __getBuilding makes the next getBuilding() look up the new
        // building id.
        cv.put(FK_BUILDING, buildingId == null ? 0 : buildingId.intValue());
        this.buildingId = buildingId;
        this.__getBuilding = null;
        return this;
    }

    // getBuilding
    private Building __getBuilding = null;
    public Building getBuilding()
    {
        // The building is looked up once per building id and then cached. A null result is looked
        // up again on every call.
        return __getBuilding == null ? __getBuilding = Building.findById(buildingId) : __getBuilding;
    }

    // sequenceNum
    public Integer sequenceNum()
    {
        return this.sequenceNum;
    }
    // set
    public MobileSection sequenceNum(Integer sequenceNum)
    {
        cv.put(SEQUENCENUM, sequenceNum == null ? 0 : sequenceNum.intValue());
        this.sequenceNum = sequenceNum;
        return this;
    }

    // sectionName
    public String sectionName()
    {
        return this.sectionName;
    }
    // set
    public MobileSection sectionName(String sectionName)
    {
        cv.put(SECTION_NAME, sectionName == null ? "" : sectionName);
        this.sectionName = sectionName;
        return this;
    }

    // sectionVolume
    public float sectionVolume()
    {
        return this.sectionVolume;
    }
    // set
    public MobileSection sectionVolume(float sectionVolume)
    {
        // sectionVolume is a primitive float, so there is no null case. It defaults to 0 until
        // set.
        cv.put(VOLUME, sectionVolume);
        this.sectionVolume = sectionVolume;
        return this;
    }

    // groundPlanVrs
    public Integer groundPlanVrs()
    {
        return this.groundPlanVrs;
    }
    // set
    public MobileSection groundPlanVrs(Integer groundPlanVrs)
    {
        cv.put(FK_GROUNDPLAN_VRS, groundPlanVrs == null ? 0 : groundPlanVrs.intValue());
        this.groundPlanVrs = groundPlanVrs;
        return this;
    }

    // groundPlanSrc
    public String groundPlanSrc()
    {
        return this.groundPlanSrc;
    }
    // set
    public MobileSection groundPlanSrc(String groundPlanSrc)
    {
        cv.put(GROUNDPLAN_SRC, groundPlanSrc == null ? "" : groundPlanSrc);
        this.groundPlanSrc = groundPlanSrc;
        return this;
    }

    // uuidBuilding
    public String uuidBuilding()
    {
        return this.uuidBuilding;
    }
    // set
    public MobileSection uuidBuilding(String uuidBuilding)
    {
        cv.put(UUID_BUILDING, uuidBuilding == null ? "" : uuidBuilding);
        this.uuidBuilding = uuidBuilding;
        return this;
    }

    // objectId
    public Integer objectId()
    {
        return this.objectId;
    }
    // set
    public MobileSection objectId(Integer objectId)
    {
        // objectId is stored in the fk_site column.
        cv.put(FK_SITE, objectId == null ? 0 : objectId.intValue());
        this.objectId = objectId;
        return this;
    }

    // mobileJobUUID
    public String mobileJobUUID()
    {
        return this.mobileJobUUID;
    }
    // set
    public MobileSection mobileJobUUID(String mobileJobUUID)
    {
        // The job's UUID goes to fk_mobilejob, the column that the job queries in
        // MobileSectionSchema filter on.
        cv.put(FK_MOBILEJOB, mobileJobUUID == null ? "" : mobileJobUUID);
        this.mobileJobUUID = mobileJobUUID;
        return this;
    }

    // flagDirty
    public boolean flagDirty()
    {
        return this.flagDirty;
    }
    // set
    public MobileSection flagDirty(boolean flagDirty)
    {
        // The flag is stored as a boolean in an INTEGER column. It is left out of the export and
        // is read by the dirty-flag queries in MobileSectionSchema.
        cv.put(FLAG_DIRTY, flagDirty);
        this.flagDirty = flagDirty;
        return this;
    }

    /* __________________________________________________________________
     * e - export to *.csv-file
     */
    public static Exportable createExportable(final MobileSection... mobileSections)
    {
        // The returned Exportable computes its file name and content only when called, over the
        // objects captured here. With no objects, the file holds just the header row.
        return new Exportable()
        {
            @Override
            public String getFilename()
            {
                // The name joins a millisecond timestamp, the table name, the tag v1 and the
                // current user id with a u prefix. Two exports by the same user therefore differ
                // unless they are made in the same millisecond.
                String user = "u" + PrefUtils.getCurrentUserId();
                String now = DateUtils.now("yyyyMMddHHmmss.SSS");
                return now + "_" + TABLE_NAME + "_v1_" + user;
            }

            @Override
            public void export(OutputStream os)
            {
                // The writer wraps the caller's stream with the platform default charset. It is
                // flushed but not closed, so the caller still owns os and closes it.
                BufferedWriter bfw = new BufferedWriter(new OutputStreamWriter(os));
                try
                {
                    // _columns row
                    {
                        // Each column name is wrapped in double quotes and followed by a
                        // semicolon, except the last, which has no trailing separator.
                        bfw.append( "\"" + ACTIONTYPE 		    + "\";"
                              + "\"" + ACTION_USER 		    + "\";"
                              + "\"" + ACTION_DATETIME 	    + "\";"
                              + "\"" + UNIQUE_ID 	        + "\";"
                              + "\"" + PK_SECTION 		    + "\";"
                              + "\"" + FK_BUILDING 		    + "\";"
                              + "\"" + SEQUENCENUM 		    + "\";"
                              + "\"" + SECTION_NAME         + "\";"
                              + "\"" + VOLUME 	            + "\";"
                              + "\"" + FK_GROUNDPLAN_VRS 	+ "\";"
                              + "\"" + GROUNDPLAN_SRC 	    + "\";"
                              + "\"" + UUID_BUILDING 	    + "\";"
                              + "\"" + FK_SITE 	            + "\";"
                              + "\"" + FK_MOBILEJOB 	    + "\"");
                        bfw.newLine();
                    }

                    // _values rows
                    for(MobileSection MobileSection : mobileSections)
                    {
                        // Values follow the header's order. A null Integer prints as 0 and a null
                        // String as empty. A String holding the text null in lower, title or upper
                        // case is also printed empty, so a sectionName of NULL exports as "". The
                        // volume prints in Java's float form, for example "12.5".
                        bfw.append(
                                "\"" + MobileSection.actionType.value	+ "\";"
                             +  "\"" + (MobileSection.actionUser != null ? MobileSection.actionUser : "0") + "\";"
                             +  "\"" + DateUtils.format("yyyy-MM-dd HH:mm:ss", MobileSection.actionDateTime) + "\";"
                             +  "\"" + (MobileSection.id != null && !MobileSection.id.equals("null") && !MobileSection.id.equals("Null") && !MobileSection.id.equals("NULL") ? MobileSection.id : "") + "\";"
                             +  "\"" + (MobileSection.sectionId != null ? MobileSection.sectionId : "0") + "\";"
                             +  "\"" + (MobileSection.buildingId != null ? MobileSection.buildingId : "0") + "\";"
                             +  "\"" + (MobileSection.sequenceNum != null ? MobileSection.sequenceNum : "0") + "\";"
                             +  "\"" + (MobileSection.sectionName != null && !MobileSection.sectionName.equals("null") && !MobileSection.sectionName.equals("Null") && !MobileSection.sectionName.equals("NULL") ? MobileSection.sectionName : "") + "\";"
                             +  "\"" + MobileSection.sectionVolume + "\";"
                             +  "\"" + (MobileSection.groundPlanVrs != null ? MobileSection.groundPlanVrs : "0") + "\";"
                             +  "\"" + (MobileSection.groundPlanSrc != null && !MobileSection.groundPlanSrc.equals("null") && !MobileSection.groundPlanSrc.equals("Null") && !MobileSection.groundPlanSrc.equals("NULL") ? MobileSection.groundPlanSrc : "") + "\";"
                             +  "\"" + (MobileSection.uuidBuilding != null && !MobileSection.uuidBuilding.equals("null") && !MobileSection.uuidBuilding.equals("Null") && !MobileSection.uuidBuilding.equals("NULL") ? MobileSection.uuidBuilding : "") + "\";"
                             +  "\"" + (MobileSection.objectId != null ? MobileSection.objectId : "0") + "\";"
                             +  "\"" + (MobileSection.mobileJobUUID != null && !MobileSection.mobileJobUUID.equals("null") && !MobileSection.mobileJobUUID.equals("Null") && !MobileSection.mobileJobUUID.equals("NULL") ? MobileSection.mobileJobUUID : "") + "\"");
                        bfw.newLine();
                    }

                    // flush
                    bfw.flush();
                }
                catch (IOException e)
                {
                    // The error is printed and rethrown unchecked, so an output that stopped
                    // partway through is not taken as complete.
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            }
        };
    }

    /* __________________________________________________________________
     * s - store to database
     */
    public void save()
    {
        // Nothing is written when no setter has run since the last save.
        if(cv.size() > 0)
        {
            // The row is matched by the id field, which no setter changes. The update writes only
            // the pending columns, so other stored columns keep their values. When the update hits
            // no row, the insert likewise sets only the pending columns and leaves the others
            // NULL.
            if(Database.getInstance().getWritableDatabase().update(
                    TABLE_NAME,
                    cv,
                    UNIQUE_ID + " = ?",
                    new String[]{String.valueOf(id)}) == 0)
                // no existing row was updated, so insert it
                Database.getInstance().getWritableDatabase().insert(
                        TABLE_NAME,
                        null,
                        cv);
            // Clearing after the write makes a second save() without new changes write nothing.
            cv.clear();
        }
    }

    public String saveAsNew()
    {
        // The object takes the new id, so later save(), delete() and remove() calls act on the
        // copy, not on the row it was read from.
        id = UUID.randomUUID().toString();
        // The old id is dropped from the pending map so that a later save() cannot set the new
        // row's unique_id back to the original id.
        cv.remove(UNIQUE_ID);
        // Built from the fields rather than cv. Null fields are omitted and become NULL, not the 0
        // or "" the setters store. cv keeps its other pending columns, so a later save() applies
        // pending changes to the new row.
        ContentValues contentValues = new ContentValues();
        if(actionType != null) contentValues.put(ACTIONTYPE, actionType.value);
        if(actionUser != null) contentValues.put(ACTION_USER, actionUser);
        if(actionDateTime != null) contentValues.put(ACTION_DATETIME, DateUtils.format("yyyy-MM-dd HH:mm:ss", actionDateTime));
        if(id != null) contentValues.put(UNIQUE_ID, id);
        if(sectionId != null) contentValues.put(PK_SECTION, sectionId);
        if(buildingId != null) contentValues.put(FK_BUILDING, buildingId);
        if(sequenceNum != null) contentValues.put(SEQUENCENUM, sequenceNum);
        if(sectionName != null) contentValues.put(SECTION_NAME, sectionName);
        // Volume and the dirty flag are primitives, so they are always written.
        contentValues.put(VOLUME, sectionVolume);
        if(groundPlanVrs != null) contentValues.put(FK_GROUNDPLAN_VRS, groundPlanVrs);
        if(groundPlanSrc != null) contentValues.put(GROUNDPLAN_SRC, groundPlanSrc);
        if(uuidBuilding != null) contentValues.put(UUID_BUILDING, uuidBuilding);
        if(objectId != null) contentValues.put(FK_SITE, objectId);
        if(mobileJobUUID != null) contentValues.put(FK_MOBILEJOB, mobileJobUUID);
        contentValues.put(FLAG_DIRTY, flagDirty);

        SQLiteDatabase db = Database.getInstance().getWritableDatabase();
        db.insert(MobileSection.TABLE_NAME, null, contentValues);
        // The new id is returned so the caller can find the copy.
        return id;
    }

    /**
     * Marks the row for deletion by setting only its action type to DELETE. The row stays in the
     * table, and this object's fields and pending map are left unchanged.
     */
    public void delete()
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ACTIONTYPE, ExportActionType.DELETE.value);

        SQLiteDatabase db = Database.getInstance().getWritableDatabase();
        db.update(MobileSection.TABLE_NAME, contentValues,
                UNIQUE_ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Unlike delete(), this removes the row from the table outright.
     */
    public void remove()
    {
        SQLiteDatabase db = Database.getInstance().getWritableDatabase();
        db.delete(MobileSection.TABLE_NAME,
                UNIQUE_ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    /* __________________________________________________________________
     * f - build from cursor
     */
    public static MobileSection fromCursor(Cursor c)
    {
        // The object is built with the no-argument constructor and its fields are set directly,
        // bypassing the setters. The pending map therefore stays empty and the caches stay null.
        MobileSection MobileSection = new MobileSection();
        MobileSection.actionType        = ExportActionType.get(DatabaseUtils.getStringColumnFromCursor(c, ACTIONTYPE));
        MobileSection.actionUser        = DatabaseUtils.getIntColumnFromCursor(c, ACTION_USER);
        MobileSection.actionDateTime    = DatabaseUtils.getDateColumnFromCursor(c, ACTION_DATETIME, "yyyy-MM-dd HH:mm:ss");
        MobileSection.id                = DatabaseUtils.getStringColumnFromCursor(c, UNIQUE_ID);
        MobileSection.sectionId         = DatabaseUtils.getIntColumnFromCursor(c, PK_SECTION);
        MobileSection.buildingId        = DatabaseUtils.getIntColumnFromCursor(c, FK_BUILDING);
        MobileSection.sequenceNum       = DatabaseUtils.getIntColumnFromCursor(c, SEQUENCENUM);
        MobileSection.sectionName       = DatabaseUtils.getStringColumnFromCursor(c, SECTION_NAME);
        MobileSection.sectionVolume     = DatabaseUtils.getFloatColumnFromCursor(c, VOLUME);
        MobileSection.groundPlanVrs     = DatabaseUtils.getIntColumnFromCursor(c, FK_GROUNDPLAN_VRS);
        MobileSection.groundPlanSrc     = DatabaseUtils.getStringColumnFromCursor(c, GROUNDPLAN_SRC);
        MobileSection.uuidBuilding      = DatabaseUtils.getStringColumnFromCursor(c, UUID_BUILDING);
        MobileSection.objectId          = DatabaseUtils.getIntColumnFromCursor(c, FK_SITE);
        MobileSection.mobileJobUUID     = DatabaseUtils.getStringColumnFromCursor(c, FK_MOBILEJOB);
        MobileSection.flagDirty         = DatabaseUtils.getBooleanColumnFromCursor(c, FLAG_DIRTY);
        return MobileSection;
    }

    /**
     * Returns the row whose unique id matches, through the Select helper.
     */
    public static MobileSection findById(String _unique_id)
    {
        return Select.from(MobileSection.class).
                whereColumnEquals(UNIQUE_ID, _unique_id)
                .queryObject();
    }

    /* __________________________________________________________________
     * c - create table
     */
    static String createTable()
    {
        // unique_id is the primary key, so a plain insert of an id that already exists fails;
        // save() sidesteps this by trying the update first. IF NOT EXISTS lets the statement run
        // again on an existing table.
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + ACTIONTYPE + " " + "INTEGER, "
                + ACTION_USER + " " + "INTEGER, "
                + ACTION_DATETIME + " " + "DATE, "
                + UNIQUE_ID + " " + "TEXT, "
                + PK_SECTION + " " + "INTEGER, "
                + FK_BUILDING + " " + "INTEGER, "
                + SEQUENCENUM + " " + "INTEGER, "
                + SECTION_NAME + " " + "TEXT, "
                + VOLUME + " " + "REAL, "
                + FK_GROUNDPLAN_VRS + " " + "INTEGER, "
                + GROUNDPLAN_SRC + " " + "TEXT, "
                + UUID_BUILDING + " " + "TEXT, "
                + FK_SITE + " " + "INTEGER, "
                + FK_MOBILEJOB + " " + "TEXT, "
                + FLAG_DIRTY + " " + "INTEGER, "
                + "PRIMARY KEY (" + UNIQUE_ID + ")" + ");";
    }
}
