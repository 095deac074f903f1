package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;
import com.dalratia.pestsoft.utils.LanguageUtils;

/**
 * Model for the servicetype table. createTable(), fromCursor() and Select queries all use these
 * column constants, so renaming one changes all three.
 */
public final class ServiceType extends ServiceTypeSchema {

  public static final String TABLE_NAME = "servicetype";

  // Primary key
  public static final String PK_SERVICETYPE = "pk_servicetype";

  // Foreign key
  public static final String FK_SERVICEGROUP = "fk_servicegroup";

  // Flags
  public static final String FLAG_ACTIVE = "flag_active";
  public static final String FLAG_DEFAULT = "flag_default";

  // Sequence num
  public static final String SEQUENCE_NUM = "sequence_num";

  // Type
  public static final String TYPE_NAME = "type_name";
  public static final String TYPE_SHORT = "type_short";

  // Advanced flags
  public static final String FLAG_USER_CHANGEABLE = "flag_user_changeable";
  public static final String MOBILE_REQUEST_DISABLED = "mobile_request_disabled";

  public ServiceType() {

  }

  /**
   * Sets only the id. Every other field stays null.
   */
  public ServiceType(Integer id) {
    this.id = id;
  }

  /**
   * Register this schema to the importer to import
   * data from server to the local database.
   */
  public static void register() {
    // Registers the table for import, and hands the create statement to Database together with its
    // matching drop statement.
    DatabaseImporter.BaseImportable importable = new DatabaseImporter.BaseImportable(TABLE_NAME, "3", false, R.string.ImportLeistungsArt, 9);

    DatabaseImporter.addImportable(ServiceType.class, importable);

    Database.addTableSchema(createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
  }

  public Integer id() {
    return this.id;
  }

  public Integer serviceGroup() {
    return serviceGroup;
  }

  public ServiceType serviceGroup(Integer serviceGroup) {
    this.serviceGroup = serviceGroup;

    return this;
  }

  public Boolean isActive() {
    return isActive;
  }

  public ServiceType isActive(Boolean isActive) {
    this.isActive = isActive;

    return this;
  }

  /**
   * flag_default is read as an integer, not as a Boolean like the other flags. This getter and
   * setter stay Integer to match fromCursor().
   */
  public Integer isDefault() {
    return isDefault;
  }

  public ServiceType isDefault(Integer isDefault) {
    this.isDefault = isDefault;

    return this;
  }

  public Integer sequenceNum() {
    return sequenceNum;
  }

  public ServiceType sequenceNum(Integer sequenceNum) {
    this.sequenceNum = sequenceNum;

    return this;
  }

  public String typeName() {
    return typeName;
  }

  public ServiceType typeName(String typeName) {
    this.typeName = typeName;

    return this;
  }

  public String typeShort() {
    return typeShort;
  }

  public ServiceType typeShort(String typeShort) {
    this.typeShort = typeShort;

    return this;
  }

  public Boolean userChangeable() {
    return userChangeable;
  }

  public ServiceType userChangeable(Boolean userChangeable) {
    this.userChangeable = userChangeable;

    return this;
  }

  public Boolean mobileRequestDisabled() {
    return mobileRequestDisabled;
  }

  public ServiceType mobileRequestDisabled(Boolean mobileRequestDisabled) {
    this.mobileRequestDisabled = mobileRequestDisabled;

    return this;
  }

  /**
   * Create a {@link ServiceType} object from SQLite cursor
   * with table columns matching this schema.
   *
   * If this cursor does not represent a row from the specific
   * table, chances are high of getting garbage or causing crashes.
   *
   * @param cursor is a {@link Cursor} object from the table
   * @return {@link ServiceType} object
   */
  public static ServiceType fromCursor(Cursor cursor) {
    ServiceType obj = new ServiceType();

    obj.id = DatabaseUtils.getIntColumnFromCursor(cursor, PK_SERVICETYPE);
    obj.serviceGroup = DatabaseUtils.getIntColumnFromCursor(cursor, FK_SERVICEGROUP);
    obj.isActive = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_ACTIVE);
    obj.isDefault = DatabaseUtils.getIntColumnFromCursor(cursor, FLAG_DEFAULT);
    obj.sequenceNum = DatabaseUtils.getIntColumnFromCursor(cursor, SEQUENCE_NUM);
    // typeName holds what getTranslatedString returns for the "ServiceType" label, the row id and
    // the stored text. It need not equal the raw type_name column.
    obj.typeName = LanguageUtils.getTranslatedString("ServiceType", DatabaseUtils.getIntColumnFromCursor(cursor, PK_SERVICETYPE), DatabaseUtils.getStringColumnFromCursor(cursor, TYPE_NAME));
    obj.typeShort = DatabaseUtils.getStringColumnFromCursor(cursor, TYPE_SHORT);
    obj.userChangeable = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_USER_CHANGEABLE);
    obj.mobileRequestDisabled = DatabaseUtils.getBooleanColumnFromCursor(cursor, MOBILE_REQUEST_DISABLED);

    return obj;
  }

  /**
   * Find an object in the table by its id.
   *
   * @param id is the id of the object
   * @return model of this table
   */
  public static ServiceType findById(Integer id) {
    // The Integer id unboxes to the int overload of whereColumnEquals, so a null id throws
    // NullPointerException.
    ServiceType object = Select.from(ServiceType.class)
            .whereColumnEquals(PK_SERVICETYPE, id)
            .queryObject();

    return object;
  }

  static String createTable() {
    String query = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ";
    // Flags are declared INTEGER because SQLite has no boolean type. IF NOT EXISTS makes repeated
    // calls leave an existing table untouched.
    query += "(" + PK_SERVICETYPE + " INTEGER, ";
    query += FK_SERVICEGROUP + " INTEGER, ";
    query += FLAG_ACTIVE + " INTEGER, ";
    query += FLAG_DEFAULT + " INTEGER, ";
    query += SEQUENCE_NUM + " INTEGER, ";
    query += TYPE_NAME + " TEXT, ";
    query += TYPE_SHORT + " TEXT, ";
    query += FLAG_USER_CHANGEABLE + " INTEGER, ";
    query += MOBILE_REQUEST_DISABLED + " INTEGER, ";
    query += "PRIMARY KEY (" + PK_SERVICETYPE + "));";

    return query;
  }
}
