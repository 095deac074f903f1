/*
 * Maps rows of the pesttype table to PestType objects whose fields are declared in PestTypeSchema.
 * register adds the table to the import list and to the database's create and drop statements.
 * fromCursor turns the current cursor row into a new object, and findById runs a one-row Select on
 * the primary key. Setters return this so calls can be chained, and getPestGroup loads the related
 * group on first use and keeps it.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;
import com.dalratia.pestsoft.utils.LanguageUtils;

/**
 * A pest type, optionally belonging to a pest group.
 */

public final class PestType extends PestTypeSchema {

	public static final String TABLE_NAME = "pesttype";

	// columns
	public static final String PK_PESTTYPE = "pk_pesttype";
	public static final String FK_PESTGROUP = "fk_pestgroup";
	public static final String FLAG_ACTIVE = "flag_active";
	public static final String FLAG_DEFAULT = "flag_default";
	public static final String FLAG_GROUP = "flag_group";
	public static final String SEQUENCE_NUM = "sequence_num";
	public static final String PEST_NAME = "pest_name";
	public static final String FLAG_FAVORITE = "flag_favorite";
	public static final String LINK_WEBSITE = "link_website";

    public PestType() {
    }

	/**
	 * Sets only the id and leaves every other field at its default. Since equals and hashCode
	 * compare only id, such an object matches any loaded row with the same key.
	 */
	public PestType(Integer id) {
		this.id = id;
	}

    public static void register() {
        // Until register runs, neither DatabaseImporter nor Database knows this table; the drop
        // statement is registered alongside the create statement from createTable.
        DatabaseImporter.BaseImportable importable = new DatabaseImporter.BaseImportable(TABLE_NAME,
                "1", false, R.string.ImportSchaedling, 9);
        DatabaseImporter.addImportable(PestType.class, importable);
        Database.addTableSchema(createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
    }

	public Integer id() {
		return id;
	}

	public Integer pestGroupId() {
		return pestGroupId;
	}

	public PestType pestGroupId(Integer pestGroupId) {
		this.pestGroupId = pestGroupId;
		return this;
	}
	
    private PestGroup __getPestGroup = null;

	/**
	 * Loads the group for pestGroupId on the first call and reuses it afterwards; when findById
	 * returns null the field stays null and the next call queries again.
	 */
	public PestGroup getPestGroup() {
		if (__getPestGroup == null)
			__getPestGroup = PestGroup.findById(pestGroupId);
        return __getPestGroup;
	}

	public boolean isActive() {
		return isActive;
	}

	public PestType isActive(boolean isActive) {
		this.isActive = isActive;
		return this;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public PestType isDefault(boolean isDefault) {
		this.isDefault = isDefault;
		return this;
	}

	public boolean isGroup() {
		return isGroup;
	}

	public PestType isGroup(boolean isGroup) {
		this.isGroup = isGroup;
		return this;
	}

	public String sequeneceNum() {
		return sequeneceNum;
	}

	public PestType sequeneceNum(String sequeneceNum) {
		this.sequeneceNum = sequeneceNum;
		return this;
	}

	public String pestName() {
		return pestName;
	}

	public PestType pestName(String pestName) {
		this.pestName = pestName;
		return this;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public PestType isFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
		return this;
	}

	public String linkWebsite() {
		return linkWebsite;
	}

	public PestType linkWebsite(String linkWebsite) {
		this.linkWebsite = linkWebsite;
		return this;
	}

    /**
     * Reads the cursor's current row, so the caller must move the cursor onto a row first; each
     * call returns a new object with no cached group.
     */
    public static PestType fromCursor(Cursor cursor) {
        PestType pestType = new PestType();
        pestType.id = DatabaseUtils.getIntColumnFromCursor(cursor, PK_PESTTYPE);
        pestType.pestGroupId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_PESTGROUP);
        pestType.isActive = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_ACTIVE);
        pestType.isDefault = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_DEFAULT);
        pestType.isGroup = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_GROUP);
        pestType.sequeneceNum = DatabaseUtils.getStringColumnFromCursor(cursor, SEQUENCE_NUM);
        // The stored pest_name is not used as is: the key "PestType", the row's primary key and
        // the stored name go to LanguageUtils.getTranslatedString, and its result becomes
        // pestName.
        pestType.pestName = LanguageUtils.getTranslatedString("PestType", DatabaseUtils.getIntColumnFromCursor(cursor, PK_PESTTYPE),
                DatabaseUtils.getStringColumnFromCursor(cursor, PEST_NAME));
        pestType.isFavorite = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_FAVORITE);
        pestType.linkWebsite = DatabaseUtils.getStringColumnFromCursor(cursor, LINK_WEBSITE);
        return pestType;
    }

    /**
     * pestTypeId is unboxed with intValue, so it must not be null.
     */
    public static PestType findById(Integer pestTypeId) {
        return Select.from(PestType.class)
                .whereColumnEquals(PK_PESTTYPE, pestTypeId.intValue())
                .queryObject();
    }

	/**
	 * Produces "CREATE TABLE IF NOT EXISTS pesttype (pk_pesttype INTEGER, ..., link_website TEXT,
	 * PRIMARY KEY (pk_pesttype));". Flags are INTEGER columns because SQLite has no boolean type,
	 * and IF NOT EXISTS keeps a second run from failing.
	 */
	static String createTable() {
		final StringBuilder query = new StringBuilder();

		query.append("CREATE TABLE IF NOT EXISTS ");
		query.append(TABLE_NAME);
		query.append(" (");
		query.append(PK_PESTTYPE);
		query.append(" INTEGER, ");
		query.append(FK_PESTGROUP);
		query.append(" INTEGER, ");
		query.append(FLAG_ACTIVE);
		query.append(" INTEGER, ");
		query.append(FLAG_DEFAULT);
		query.append(" INTEGER, ");
		query.append(FLAG_GROUP);
		query.append(" INTEGER, ");
		query.append(SEQUENCE_NUM);
		query.append(" TEXT, ");
		query.append(PEST_NAME);
		query.append(" TEXT, ");
		query.append(FLAG_FAVORITE);
		query.append(" INTEGER, ");
		query.append(LINK_WEBSITE);
		query.append(" TEXT, ");
		query.append("PRIMARY KEY (");
		query.append(PK_PESTTYPE);
		query.append(")");
		query.append(");");

		return query.toString();
	}
}
