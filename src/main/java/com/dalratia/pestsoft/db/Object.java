/*
 * Represents one row of the object table on top of the annotated fields of ObjectSchema. It offers
 * fluent getter and setter pairs, lookups of the referenced Pool and Address rows, mapping from a
 * Cursor and the SQL that creates the table. register() hands the importer description and the
 * create and drop statements to DatabaseImporter and Database, so importing and table creation for
 * this class depend on it having run. The lookups are cached per instance on first use.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;

/**
 * The class representing the {@code object} table entity.
 *
 * @see ObjectSchema
 */
public final class Object extends ObjectSchema
{
    //Database:
    public static final String TABLE_NAME = "object";

    public static final String PK_OBJECT = "pk_object";
    public static final String FLAG_ACTIVE = "flag_active";
    public static final String FK_POOL = "fk_pool";
    public static final String FK_ADDRESS_CUSTOMER = "fk_address_customer";
    public static final String FK_ADDRESS_OBJECT = "fk_address_object";
    public static final String REPORT_LANGUAGE_CODE = "report_language_code";
    public static final String FLAG_NFC = "flag_NFC";
    public static final String FK_SUBCONTRACTOR = "fk_subcontractor";

    /**
     * Per-instance caches for getPool, getAddressCustomer and getAddressObject. Null means not yet
     * loaded, so a lookup that finds nothing is repeated on the next call.
     */
    private Pool __getPool = null;
    private Address __getAddressCustomer = null;
    private Address __getAddressObject = null;


    public Object()
    {}

    public Object(Integer id)
    {
        this.id = id;
    }

    public static void register()
    {
        // The version string "3" equals the version in ObjectSchema's @Table annotation.
        DatabaseImporter.BaseImportable importable =
                new DatabaseImporter.BaseImportable("object", "3", false, R.string.ImportObjekt, 8);

        DatabaseImporter.addImportable(Object.class, importable);

        Database.addTableSchema(Object.createTable(), "DROP TABLE IF EXISTS object");
    }

    public Integer id()
    {
        return this.id;
    }

    public boolean isActive()
    {
        return this.isActive;
    }

    public Object isActive(boolean isActive)
    {
        this.isActive = isActive;
        return this;
    }

    public Integer poolId()
    {
        return this.poolId;
    }

    public Object poolId(Integer poolId)
    {
        this.poolId = poolId;
        return this;
    }

    /**
     * Loads the Pool for poolId once and keeps it, so changing poolId afterwards through
     * poolId(Integer) does not reset the cached Pool.
     */
    public Pool getPool()
    {
        if(this.__getPool == null)
        {
            this.__getPool = Pool.findById(this.poolId);
        }

        return this.__getPool;
    }

    public Integer addressCustomerId()
    {
        return this.addressCustomerId;
    }

    public Object addressCustomerId(Integer addressCustomerId)
    {
        this.addressCustomerId = addressCustomerId;
        return this;
    }
    
    public Address getAddressCustomer()
    {
        if(this.__getAddressCustomer == null)
        {
            this.__getAddressCustomer = Address.findById(this.addressCustomerId);
        }

        return this.__getAddressCustomer;
    }

    public Integer addressObjectId()
    {
        return this.addressObjectId;
    }

    public Object addressObjectId(Integer addressObjectId)
    {
        this.addressObjectId = addressObjectId;
        return this;
    }

    public Address getAddressObject()
    {
        if(this.__getAddressObject == null)
        {
            this.__getAddressObject = Address.findById(this.addressObjectId);
        }

        return this.__getAddressObject;
    }

    public LanguageCode reportLanguageCode()
    {
        return this.reportLanguageCode;
    }

    public Object reportLanguageCode(LanguageCode reportLanguageCode)
    {
        this.reportLanguageCode = reportLanguageCode;
        return this;
    }

    public boolean nfc()
    {
        return this.nfc;
    }

    public Object nfc(boolean nfc)
    {
        this.nfc = nfc;
        return this;
    }

    public String subcontractorId()
    {
        return this.subcontractorId;
    }

    public Object subcontractorId(String subcontractorId)
    {
        this.subcontractorId = subcontractorId;
        return this;
    }

    /**
     * Builds an instance from the row the cursor is positioned on, reading columns by name.
     * report_language_code is read as text and converted by LanguageCode.get.
     */
    public static Object fromCursor(Cursor cursor)
    {
        Object element = new Object();

        element.id = DatabaseUtils.getIntColumnFromCursor(cursor, PK_OBJECT);
        element.isActive = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_ACTIVE);
        element.poolId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_POOL);
        element.addressCustomerId =
                DatabaseUtils.getIntColumnFromCursor(cursor, FK_ADDRESS_CUSTOMER);
        element.addressObjectId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_ADDRESS_OBJECT);
        element.reportLanguageCode =
                LanguageCode.get(DatabaseUtils.getStringColumnFromCursor(cursor, REPORT_LANGUAGE_CODE));
        element.nfc = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_NFC);
        element.subcontractorId = DatabaseUtils.getStringColumnFromCursor(cursor, FK_SUBCONTRACTOR);

        return element;
    }

    /**
     * The id is unboxed with intValue(), so a null id throws NullPointerException; otherwise the
     * method returns the queryObject result for that pk_object.
     */
    public static Object findById(Integer id)
    {
        Select select = Select.from(Object.class).whereColumnEquals(PK_OBJECT, id.intValue());
        return (Object) select.queryObject();
    }
	
    /**
     * pk_object is the primary key, and IF NOT EXISTS keeps the statement from failing when the
     * table is already present.
     */
    static String createTable()
    {
        return "CREATE TABLE IF NOT EXISTS " +
                TABLE_NAME + " (" +
                PK_OBJECT + " INTEGER, " +
                FLAG_ACTIVE + " INTEGER, " +
                FK_POOL + " INTEGER, " +
                FK_ADDRESS_CUSTOMER + " INTEGER, " +
                FK_ADDRESS_OBJECT + " INTEGER, " +
                REPORT_LANGUAGE_CODE + " INTEGER, " +
                FLAG_NFC + " INTEGER, " +
                FK_SUBCONTRACTOR + " TEXT, " +
                "PRIMARY KEY (" + PK_OBJECT + "));";
    }
}
