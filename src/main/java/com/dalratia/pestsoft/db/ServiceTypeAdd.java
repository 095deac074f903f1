/*
 * Maps rows of the servicetypeadd table to model objects and back to a table definition.
 * register() adds the class to DatabaseImporter and gives Database the create and drop statements
 * for the table. fromCursor() reads each column constant from a row into the fields inherited from
 * ServiceTypeAddSchema. findById() builds a Select on the primary key and lets it turn the first
 * row into an object. The column list in createTable() must match the constants read in
 * fromCursor(), because both work from the same names.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;
import com.dalratia.pestsoft.utils.LanguageUtils;

public final class ServiceTypeAdd extends ServiceTypeAddSchema {

  public static final String TABLE_NAME = "servicetypeadd";

  // Primary key
  public static final String PK_SERVICETYPEADD = "pk_servicetypeadd";

  // Foreign key
  public static final String FK_GROUP = "fk_group";

  // Flags
  public static final String FLAG_ACTIVE = "flag_active";
  /**
   * Unlike the other flags, this column is read as an Integer rather than a Boolean, so
   * isDefault() returns a number.
   */
  public static final String FLAG_DEFAULT = "flag_default";
  public static final String FLAG_FAVORITE = "flag_favorite";
  public static final String FLAG_SECONDARY = "flag_secondary";

  // Sequence num
  public static final String SEQUENCE_NUM = "sequence_num";
  public static final String TOPLIST_SEQUENCE_NUM = "toplist_sequence_num";

  // Type
  public static final String TYPE_NAME = "type_name";

  // Advanced flags
  public static final String USE_ALL_SYSTEMS = "use_all_systems";
  public static final String MOBILE_REQUEST_DISABLED = "mobile_request_disabled";

  public ServiceTypeAdd() {

  }

  /**
   * Only the id is set; every other field stays null until its setter is called or the object is
   * filled by fromCursor().
   */
  public ServiceTypeAdd(Integer id) {
    this.id = id;
  }

  /**
   * Register this schema to the importer to import
   * data from server to the local database.
   */
  public static void register() {
    DatabaseImporter.BaseImportable importable = new DatabaseImporter.BaseImportable(TABLE_NAME, "4", false, R.string.ImportLeistungsArtZ, 11);

    DatabaseImporter.addImportable(ServiceTypeAdd.class, importable);

    // The create statement comes from createTable(), and the drop statement is built from the same
    // TABLE_NAME, so both always refer to one table.
    Database.addTableSchema(createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
  }

  public Integer id() {
    return id;
  }

  public Integer group() {
    return group;
  }

  /**
   * Each setter returns this, so calls can be chained, for example new
   * ServiceTypeAdd(5).group(2).isActive(true).
   */
  public ServiceTypeAdd group(Integer group) {
    this.group = group;

    return this;
  }

  public Boolean isActive() {
    return isActive;
  }

  public ServiceTypeAdd isActive(Boolean isActive) {
    this.isActive = isActive;

    return this;
  }

  public Integer isDefault() {
    return isDefault;
  }

  public ServiceTypeAdd isDefault(Integer isDefault) {
    this.isDefault = isDefault;

    return this;
  }

  public Integer sequenceNum() {
    return sequenceNum;
  }

  public ServiceTypeAdd sequenceNum(Integer sequenceNum) {
    this.sequenceNum = sequenceNum;

    return this;
  }

  public String typeName() {
    return typeName;
  }

  public ServiceTypeAdd typeName(String typeName) {
    this.typeName = typeName;

    return this;
  }

  public Boolean isFavorite() {
    return isFavorite;
  }

  public ServiceTypeAdd isFavorite(Boolean isFavorite) {
    this.isFavorite = isFavorite;

    return this;
  }

  public Boolean isSecondary() {
    return isSecondary;
  }

  public ServiceTypeAdd isSecondary(Boolean isSecondary) {
    this.isSecondary = isSecondary;

    return this;
  }

  public Integer topListSequenceNum() {
    return topListSequenceNum;
  }

  public ServiceTypeAdd topListSequenceNum(Integer topListSequenceNum) {
    this.topListSequenceNum = topListSequenceNum;

    return this;
  }

  public Boolean useAllSystems() {
    return useAllSystems;
  }

  public ServiceTypeAdd useAllSystems(Boolean useAllSystems) {
    this.useAllSystems = useAllSystems;

    return this;
  }

  public Boolean mobileRequestDisabled() {
    return mobileRequestDisabled;
  }

  public ServiceTypeAdd mobileRequestDisabled(Boolean mobileRequestDisabled) {
    this.mobileRequestDisabled = mobileRequestDisabled;

    return this;
  }

  /**
   * Create a {@link ServiceTypeAdd} object from SQLite cursor
   * with table columns matching this schema.
   *
   * If this cursor does not represent a row from the specific
   * table, chances are high of getting garbage or causing crashes.
   *
   * @param cursor is a {@link Cursor} object from the table
   * @return {@link ServiceTypeAdd} object
   */
  public static ServiceTypeAdd fromCursor(Cursor cursor) {
    ServiceTypeAdd obj = new ServiceTypeAdd();

    // Each value is fetched by its column-name constant, so the row must contain every column
    // listed in createTable().
    obj.id = DatabaseUtils.getIntColumnFromCursor(cursor, PK_SERVICETYPEADD);
    obj.group = DatabaseUtils.getIntColumnFromCursor(cursor, FK_GROUP);
    obj.isActive = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_ACTIVE);
    obj.isDefault = DatabaseUtils.getIntColumnFromCursor(cursor, FLAG_DEFAULT);
    obj.sequenceNum = DatabaseUtils.getIntColumnFromCursor(cursor, SEQUENCE_NUM);
    // The stored type_name is not used as is. It is passed with the row's primary key and the
    // "ServiceTypeAdd" key to LanguageUtils.getTranslatedString, and that result becomes typeName.
    obj.typeName = LanguageUtils.getTranslatedString("ServiceTypeAdd", DatabaseUtils.getIntColumnFromCursor(cursor, PK_SERVICETYPEADD), DatabaseUtils.getStringColumnFromCursor(cursor, TYPE_NAME));
    obj.isFavorite = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_FAVORITE);
    obj.isSecondary = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_SECONDARY);
    obj.topListSequenceNum = DatabaseUtils.getIntColumnFromCursor(cursor, TOPLIST_SEQUENCE_NUM);
    obj.useAllSystems = DatabaseUtils.getBooleanColumnFromCursor(cursor, USE_ALL_SYSTEMS);
    obj.mobileRequestDisabled = DatabaseUtils.getBooleanColumnFromCursor(cursor, MOBILE_REQUEST_DISABLED);

    return obj;
  }

  /**
   * Find an object in the table by its id.
   *
   * @param id is the id of the object
   * @return model of this table
   */
  public static ServiceTypeAdd findById(Integer id) {
    // whereColumnEquals(String, int) adds "pk_servicetypeadd = ? " with the id as its argument,
    // and queryObject() runs the query with limit "1" over all columns. A null id throws a
    // NullPointerException when it is unboxed to int.
    ServiceTypeAdd object = Select.from(ServiceTypeAdd.class)
            .whereColumnEquals(PK_SERVICETYPEADD, id)
            .queryObject();

    return object;
  }

  static String createTable() {
    // IF NOT EXISTS makes repeated registration or creation leave an existing table and its rows
    // untouched.
    String query = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ";
    query += "(" + PK_SERVICETYPEADD + " INTEGER, ";
    query += FK_GROUP + " INTEGER, ";
    query += FLAG_ACTIVE + " INTEGER, ";
    query += FLAG_DEFAULT + " INTEGER, ";
    query += SEQUENCE_NUM + " INTEGER, ";
    query += TYPE_NAME + " TEXT, ";
    // The Boolean flags read with getBooleanColumnFromCursor are stored as INTEGER columns,
    // because SQLite has no separate boolean type.
    query += FLAG_FAVORITE + " INTEGER, ";
    query += FLAG_SECONDARY + " INTEGER, ";
    query += TOPLIST_SEQUENCE_NUM + " INTEGER, ";
    query += USE_ALL_SYSTEMS + " INTEGER, ";
    query += MOBILE_REQUEST_DISABLED + " INTEGER, ";
    // The last line sets the table-level primary key and closes both the column list and the
    // statement.
    query += "PRIMARY KEY (" + PK_SERVICETYPEADD + "));";

    return query;
  }
}
