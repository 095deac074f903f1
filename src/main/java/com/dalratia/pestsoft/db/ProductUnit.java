/*
 * Maps rows of the productunit table to ProductUnit objects and supplies the table's schema.
 * Constants name the table and its columns. register hands an import description and the
 * CREATE/DROP statements to DatabaseImporter and Database, fromCursor builds an object from a
 * cursor row with the unit code passed through LanguageUtils, and findById loads one row by key
 * via Select. Field values live in ProductUnitSchema, whose toString gives the text that
 * showMeteringInfoDialog prints for each unit.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;
import com.dalratia.pestsoft.utils.LanguageUtils;

/**
 * @table productunit
 * @description Produkt Einheit
 * @keys pk_productunit
 */
public final class ProductUnit extends ProductUnitSchema {

    public static final String TABLE_NAME = "productunit";
    public static final String PK_PRODUCTUNIT = "pk_productunit";
    public static final String FLAG_ACTIVE = "flag_active";
    public static final String FLAG_DEFAULT = "flag_default";
    public static final String UNIT_CODE = "unit_code";
    public static final String SEQUENCE_NUM = "sequence_num";

    public ProductUnit ()
    {
        super ();
    }

    /**
     * Only the key is set, and the other fields keep their defaults until set through the
     * chainable setters.
     */
    public ProductUnit (final Integer key)
    {
        this.id = key;
    }

    public static void register ()
    {
        // The message resource and the version "1" are the same as those
        // ProductApplicationUnit.register passes, and the version also matches ProductUnitSchema's
        // @Table annotation.
        DatabaseImporter.BaseImportable importable = new DatabaseImporter.BaseImportable(
                ProductUnit.TABLE_NAME,
                "1",
                false,
                R.string.ImportProduktEinheit,
                5);

        DatabaseImporter.addImportable (ProductUnit.class, importable);
        Database.addTableSchema(createTable (), "DROP TABLE IF EXISTS " + ProductUnit.TABLE_NAME);
    }

    public Integer id ()
    {
        return this.id;
    }

    public boolean isActive ()
    {
        return isActive;
    }

    public ProductUnit isActive (final boolean isActive)
    {
        this.isActive = isActive;
        return this;
    }

    public boolean isDefault ()
    {
        return isDefault;
    }

    public ProductUnit isDefault (final boolean isDefault)
    {
        this.isDefault = isDefault;
        return this;
    }

    public String unitCode ()
    {
        return unitCode;
    }

    public ProductUnit unitCode (final String unitCode)
    {
        this.unitCode = unitCode;
        return this;
    }

    public int sequenceNum ()
    {
        return sequenceNum;
    }

    public ProductUnit sequenceNum (final int sequenceNum)
    {
        this.sequenceNum = sequenceNum;
        return this;
    }

    public static ProductUnit fromCursor (final Cursor cursor)
    {
        ProductUnit productUnit = new ProductUnit ();

        productUnit.id = DatabaseUtils.getIntColumnFromCursor (cursor, ProductUnit.PK_PRODUCTUNIT);
        productUnit.isActive = DatabaseUtils.getBooleanColumnFromCursor (cursor, ProductUnit.FLAG_ACTIVE);
        productUnit.isDefault = DatabaseUtils.getBooleanColumnFromCursor (cursor, ProductUnit.FLAG_DEFAULT);
        // The key is read twice, once for id and once as the row id for LanguageUtils;
        // "ProductUnit" is the same key as the translate attribute on unitCode in
        // ProductUnitSchema.
        String translatedCode = LanguageUtils.getTranslatedString ("ProductUnit", DatabaseUtils.getIntColumnFromCursor(cursor, ProductUnit.PK_PRODUCTUNIT), DatabaseUtils.getStringColumnFromCursor (cursor, ProductUnit.UNIT_CODE));
        // unitCode holds what LanguageUtils returned, and toString shows that text.
        productUnit.unitCode = translatedCode;
        productUnit.sequenceNum = DatabaseUtils.getIntColumnFromCursor (cursor, ProductUnit.SEQUENCE_NUM);
        return productUnit;
    }

    /**
     * keyValue is unboxed, so null throws NullPointerException; Product.getProductUnit passes its
     * int column, boxed, so that path never passes null.
     */
    public static ProductUnit findById (final Integer keyValue)
    {
        return Select.from (ProductUnit.class)
                .whereColumnEquals (ProductUnit.PK_PRODUCTUNIT, keyValue.intValue ())
                .queryObject();
    }

    static String createTable ()
    {
        // Yields CREATE TABLE IF NOT EXISTS productunit (pk_productunit INTEGER, flag_active
        // INTEGER, flag_default INTEGER, unit_code TEXT, sequence_num INTEGER, PRIMARY KEY
        // (pk_productunit)); and leaves an existing table unchanged.
        String createTableStatement = "CREATE TABLE IF NOT EXISTS " + ProductUnit.TABLE_NAME + " (";
        createTableStatement += ProductUnit.PK_PRODUCTUNIT + " INTEGER, ";
        createTableStatement += ProductUnit.FLAG_ACTIVE + " INTEGER, ";
        createTableStatement += ProductUnit.FLAG_DEFAULT + " INTEGER, ";
        createTableStatement += ProductUnit.UNIT_CODE + " TEXT, ";
        createTableStatement += ProductUnit.SEQUENCE_NUM + " INTEGER, ";
        createTableStatement += "PRIMARY KEY (" + ProductUnit.PK_PRODUCTUNIT + ")" + ");";

        return createTableStatement;
    }
}
