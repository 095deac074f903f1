/*
 * Maps one row of the address table to a Java object. AddressSchema declares the annotated fields,
 * and this final subclass adds the column-name constants, the CREATE TABLE text, the cursor
 * mapping and the fluent accessors. register() enrolls the class with DatabaseImporter and hands
 * the create and drop statements to Database. The same constants appear in createTable, in
 * fromCursor and in the @Column annotations of AddressSchema, so renaming a column means changing
 * all three places.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;

/**
 * Die Tabelle Adresse enthält alle Adressen.
 * 1.) Standortadresse (Adresse LFW / Flugplatz / Rezeption ...)
 * 2.) Kundenadressen (Abweichende Kundenrechnungsadressen)
 * 3.) Mieter (Mieter -> Wird eine Wohnung eines Gebäudes einem Kunden zugeordnet wird
 */
public final class Address extends AddressSchema {

    public static final String TABLE_NAME = "address";
    /**
     * Primary key column. findById and the key-based list queries in AddressSchema filter on it.
     */
    public static final String PK_ADRESS = "pk_adress";
    public static final String FK_PARENTID = "fk_parentid";
    /**
     * Stored as INTEGER. The list queries in AddressSchema keep only rows where this flag is true.
     */
    public static final String FLAG_ACTIVE = "flag_active";
    public static final String OBJ_TYPE = "obj_type";
    public static final String OBJ_LEVEL = "obj_level";
    public static final String COMPANY1 = "company1";
    public static final String COMPANY2 = "company2";
    public static final String SEX = "sex";
    public static final String NAME_LAST = "name_last";
    public static final String NAME_FIRST = "name_first";
    public static final String ADRESS1 = "adress1";
    public static final String ADRESS1_NR = "adress1_nr";
    public static final String ZIPCODE = "zipcode";
    public static final String CITY = "city";
    public static final String AREA = "area";
    public static final String COUNTRYCODE_ISO = "countrycode_iso";
    /**
     * Declared INTEGER in createTable, but fromCursor reads it as a string and passes it to
     * LanguageCode.get.
     */
    public static final String LANGUAGE_CODE = "language_code";
    public static final String PHONE = "phone";
    public static final String FUNCTION = "function";
    public static final String ADDRESS_ID = "address_id";
    public static final String PHONE_MOBILE = "phone_mobile";
    /**
     * The schema field is marked internalOnly, yet this column is still created by createTable and
     * read back in fromCursor.
     */
    public static final String FLAG_FILTERED = "flag_filtered";

    /**
     * Leaves every field at its default: null for the boxed fields and false for the primitive
     * flagFiltered.
     */
    public Address() {
        super();
    }

    /**
     * Sets only the key. All other fields stay at their defaults.
     */
    public Address(Integer id) {
        super();
        this.id = id;
    }

    public static void register() {
        // The version string "3" matches the version in AddressSchema's @Table annotation. The
        // other arguments are passed to DatabaseImporter as they are.
        DatabaseImporter.BaseImportable baseImportable = new DatabaseImporter.BaseImportable(TABLE_NAME, "3", false, R.string.ImportAdress, 22);
        DatabaseImporter.addImportable(Address.class, baseImportable);
        // The drop statement is registered together with the create statement, so Database gets
        // both forms for this table.
        Database.addTableSchema(createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    /* Getter und Setter */
    public Integer id() {
        return id;
    }
    // Parent ID = Kundenkonto bei Mietersadressen
    public Integer parentId() {
        return parentId;
    }
    /**
     * Each setter returns this so calls can be chained, e.g. new
     * Address(5).nameLast("Muster").city("Wien").
     */
    public Address parentId(Integer parentId) {
        this.parentId = parentId;
        return this;
    }
    /**
     * Boxed, so this returns null when the row held no value or the flag was never set.
     */
    public Boolean isActive() {
        return isActive;
    }
    public Address isActive(Boolean isActive) {
        this.isActive = isActive;
        return this;
    }
    public Integer objType() {
        return objType;
    }
    public Address objType(Integer objType) {
        this.objType = objType;
        return this;
    }
    public Integer objLevel() {
        return objLevel;
    }
    public Address objLevel(Integer objLevel) {
        this.objLevel = objLevel;
        return this;
    }
    public String company1() {
        return company1;
    }
    public Address company1(String company1) {
        this.company1 = company1;
        return this;
    }
    public String company2() {
        return company2;
    }
    public Address company2(String company2) {
        this.company2 = company2;
        return this;
    }
    public Integer sex() {
        return sex;
    }
    public Address sex(Integer sex) {
        this.sex = sex;
        return this;
    }
    public String nameLast() {
        return nameLast;
    }
    public Address nameLast(String nameLast) {
        this.nameLast = nameLast;
        return this;
    }
    public String nameFirst() {
        return nameFirst;
    }
    public Address nameFirst(String nameFirst) {
        this.nameFirst = nameFirst;
        return this;
    }
    public String adress1() {
        return adress1;
    }
    public Address adress1(String adress1) {
        this.adress1 = adress1;
        return this;
    }
    public String adress1Nr() {
        return adress1Nr;
    }
    public Address adress1Nr(String a1Nr) {
        this.adress1Nr = a1Nr;
        return this;
    }
    public String zipCode() {
        return zipCode;
    }
    public Address zipCode(String zipCode) {
        this.zipCode = zipCode;
        return this;
    }
    public String city() {
        return city;
    }
    public Address city(String city) {
        this.city = city;
        return this;
    }
    public String area() {
        return area;
    }
    public Address area(String area) {
        this.area = area;
        return this;
    }
    public String countryCodeISO() {
        return countryCodeISO;
    }
    public Address countryCodeISO(String countryCodeISO) {
        this.countryCodeISO = countryCodeISO;
        return this;
    }
    public LanguageCode languageCode() {
        return languageCode;
    }
    /**
     * Stores the enum value directly. fromCursor fills this field through LanguageCode.get
     * instead.
     */
    public Address languageCode(LanguageCode langCode) {
        this.languageCode = langCode;
        return this;
    }
    public String phone() {
        return phone;
    }
    public Address phone(String phone) {
        this.phone = phone;
        return this;
    }
    public String function() {
        return function;
    }
    public Address function(String function) {
        this.function = function;
        return this;
    }
    public String addressId() {
        return addressId;
    }
    public Address addressId(String addressId) {
        this.addressId = addressId;
        return this;
    }
    public String phoneMobile() {
        return phoneMobile;
    }
    public Address phoneMobile(String phoneMobile) {
        this.phoneMobile = phoneMobile;
        return this;
    }
    /**
     * Primitive, so unlike isActive this can never be null.
     */
    public boolean flagFiltered() {
        return flagFiltered;
    }
    public Address flagFiltered(boolean flagFiltered) {
        this.flagFiltered = flagFiltered;
        return this;
    }

    static String createTable() {
        return "CREATE TABLE IF NOT EXISTS " + Address.TABLE_NAME + " (" +
                Address.PK_ADRESS + " INTEGER, " +
                Address.FK_PARENTID + " INTEGER, " +
                Address.FLAG_ACTIVE + " INTEGER, " +
                Address.OBJ_TYPE + " INTEGER, " +
                Address.OBJ_LEVEL + " INTEGER, " +
                Address.COMPANY1 + " TEXT, " +
                Address.COMPANY2 + " TEXT, " +
                Address.SEX + " INTEGER, " +
                Address.NAME_LAST + " TEXT, " +
                Address.NAME_FIRST + " TEXT, " +
                Address.ADRESS1 + " TEXT, " +
                Address.ADRESS1_NR + " TEXT, " +
                Address.ZIPCODE + " TEXT, " +
                Address.CITY + " TEXT, " +
                Address.AREA + " TEXT, " +
                Address.COUNTRYCODE_ISO + " TEXT, " +
                Address.LANGUAGE_CODE + " INTEGER, " +
                Address.PHONE + " TEXT, " +
                Address.FUNCTION + " TEXT, " +
                Address.ADDRESS_ID + " TEXT, " +
                Address.PHONE_MOBILE + " TEXT, " +
                Address.FLAG_FILTERED + " INTEGER, " +
                "PRIMARY KEY (" + Address.PK_ADRESS + ")" + ");";
    }

    /**
     * Reads the row the cursor currently points at and does not move the cursor, so the caller
     * positions it first. Each column is fetched by name through DatabaseUtils, so column order in
     * the query does not matter.
     */
    public static Address fromCursor(Cursor c) {
        Address o = new Address();
        o.id = DatabaseUtils.getIntColumnFromCursor(c, Address.PK_ADRESS);
        o.parentId = DatabaseUtils.getIntColumnFromCursor(c, Address.FK_PARENTID);
        o.isActive = DatabaseUtils.getBooleanColumnFromCursor(c, Address.FLAG_ACTIVE);
        o.objType = DatabaseUtils.getIntColumnFromCursor(c, Address.OBJ_TYPE);
        o.objLevel = DatabaseUtils.getIntColumnFromCursor(c, Address.OBJ_LEVEL);
        o.company1 = DatabaseUtils.getStringColumnFromCursor(c, Address.COMPANY1);
        o.company2 = DatabaseUtils.getStringColumnFromCursor(c, Address.COMPANY2);
        o.sex = DatabaseUtils.getIntColumnFromCursor(c, Address.SEX);
        o.nameLast = DatabaseUtils.getStringColumnFromCursor(c, Address.NAME_LAST);
        o.nameFirst = DatabaseUtils.getStringColumnFromCursor(c, Address.NAME_FIRST);
        o.adress1 = DatabaseUtils.getStringColumnFromCursor(c, Address.ADRESS1);
        o.adress1Nr = DatabaseUtils.getStringColumnFromCursor(c, Address.ADRESS1_NR);
        o.zipCode = DatabaseUtils.getStringColumnFromCursor(c, Address.ZIPCODE);
        o.city = DatabaseUtils.getStringColumnFromCursor(c, Address.CITY);
        o.area = DatabaseUtils.getStringColumnFromCursor(c, Address.AREA);
        o.countryCodeISO = DatabaseUtils.getStringColumnFromCursor(c, Address.COUNTRYCODE_ISO);
        // The stored value is read as text and converted by LanguageCode.get, so the field holds
        // whatever that lookup returns for it.
        o.languageCode = LanguageCode.get(DatabaseUtils.getStringColumnFromCursor(c, Address.LANGUAGE_CODE));
        o.phone = DatabaseUtils.getStringColumnFromCursor(c, Address.PHONE);
        o.function = DatabaseUtils.getStringColumnFromCursor(c, Address.FUNCTION);
        o.addressId = DatabaseUtils.getStringColumnFromCursor(c, Address.ADDRESS_ID);
        o.phoneMobile = DatabaseUtils.getStringColumnFromCursor(c, Address.PHONE_MOBILE);
        o.flagFiltered = DatabaseUtils.getBooleanColumnFromCursor(c, Address.FLAG_FILTERED);
        return o;
    }

    /**
     * Fetches the one row whose primary key equals id through queryObject. Unlike the list queries
     * in AddressSchema, this does not filter out inactive rows.
     */
    public static Address findById(Integer id) {
        return Select.from(Address.class).whereColumnEquals(PK_ADRESS, id).queryObject();
    }

}
