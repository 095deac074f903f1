/*
 * Represents a row of the objectcontacts table, which links an object id to an address id and has
 * no primary key. It adds fluent accessors, cached lookups of the linked Object and Address,
 * cursor mapping and table creation. register() hands its importer description and its create and
 * drop statements to DatabaseImporter and Database.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;

/**
 * The class representing the {@code objectcontacts} table entity.
 *
 * @see ObjectContactsSchema
 */
public final class ObjectContacts extends ObjectContactsSchema
{
    //Database:
    public static final String TABLE_NAME = "objectcontacts";

    public static final String FK_OBJECT = "fk_object";
    public static final String FK_ADDRESS = "fk_address";

    /**
     * Filled on the first successful lookup; a lookup that returns null is repeated on every call.
     */
    private Object __getObject = null;
    private Address __getAddress = null;


    public static void register()
    {
        // Version "1" equals the version in ObjectContactsSchema's @Table annotation.
        DatabaseImporter.BaseImportable importable = new DatabaseImporter.BaseImportable(TABLE_NAME, "1", false,
                R.string.ImportObjektKontakt, 2);

        DatabaseImporter.addImportable(ObjectContacts.class, importable);

        Database.addTableSchema(ObjectContacts.createTable(),
                "DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    public Integer objectId()
    {
        return this.objectId;
    }

    public ObjectContacts objectId(Integer objectId)
    {
        this.objectId = objectId;
        return this;
    }

    /**
     * Object.findById unboxes the id, so objectId must be set before this is called.
     */
    public Object getObject()
    {
        if(this.__getObject == null)
        {
            this.__getObject = Object.findById(this.objectId);
        }

        return this.__getObject;
    }

    public Integer addressId()
    {
        return this.addressId;
    }

    public ObjectContacts addressId(Integer addressId)
    {
        this.addressId = addressId;
        return this;
    }
    
    public Address getAddress()
    {
        if(this.__getAddress == null)
        {
            this.__getAddress = Address.findById(this.addressId);
        }

        return this.__getAddress;
    }

    /**
     * Reads only fk_object and fk_address, the two columns createTable defines.
     */
    public static ObjectContacts fromCursor(Cursor cursor)
    {
        ObjectContacts element = new ObjectContacts();

        element.objectId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_OBJECT);
        element.addressId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_ADDRESS);

        return element;
    }

    @SuppressWarnings("unused")
    public static ObjectContacts findById()
    {
        Select select = Select.from(ObjectContacts.class);
        return (ObjectContacts) select.queryObject();
    }
	
    static String createTable()
    {
        return "CREATE TABLE IF NOT EXISTS " +
                TABLE_NAME + " (" +
                FK_OBJECT + " INTEGER, " +
                FK_ADDRESS + " INTEGER);";
    }
}
