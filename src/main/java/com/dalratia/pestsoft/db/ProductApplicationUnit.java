/*
 * Maps rows of productapplicationunit to ProductApplicationUnit objects; each row links a product
 * to a unit and carries a quantity per unit, a metering flag and a sort number. register hands the
 * import description and the CREATE/DROP statements to DatabaseImporter and Database, and
 * fromCursor fills an object from a cursor row. getProduct and getProductUnit follow the two
 * foreign keys lazily, and each keeps its result in the object. The table has no key column, so
 * ProductApplicationUnitSchema's static queries find rows by product and unit.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;

/**
 * @table productapplicationunit
 * @description Produkt - Einheit
 */
public final class ProductApplicationUnit extends ProductApplicationUnitSchema {

    public static final String TABLE_NAME = "productapplicationunit";
    public static final String FK_PRODUCT = "fk_product";
    public static final String FK_PRODUCTUNIT = "fk_productunit";
    public static final String QTY_PER_UNIT = "qty_per_unit";
    public static final String METERING_UNIT = "metering_unit";
    public static final String SEQUENCE_NUM = "sequence_num";

    /**
     * Lazy caches for getProduct and getProductUnit; each stays null until its lookup finds a row.
     */
    private Product __getProduct = null;
    private ProductUnit __getProductUnit = null;

    public static void register()
    {
        // The message resource is the same one ProductUnit.register uses, and the version "1"
        // matches this class's @Table annotation.
        DatabaseImporter.BaseImportable importable = new DatabaseImporter.BaseImportable(
                ProductApplicationUnit.TABLE_NAME,
                "1",
                false,
                R.string.ImportProduktEinheit,
                5);
        DatabaseImporter.addImportable(ProductApplicationUnit.class, importable);
        Database.addTableSchema(createTable(), "DROP TABLE IF EXISTS " + ProductApplicationUnit.TABLE_NAME);
    }

    public Integer productId ()
    {
        return productId;
    }

    public ProductApplicationUnit productId (final Integer productId)
    {
        this.productId = productId;
        return this;
    }

    /**
     * productId must be set, because Product.findById unboxes it; a null result leaves the cache
     * empty, so the next call queries again.
     */
    public Product getProduct ()
    {
        if (__getProduct == null) {
            __getProduct = Product.findById (productId);
        }

        return __getProduct;
    }

    public Integer productUnitId ()
    {
        return productUnitId;
    }

    public ProductApplicationUnit productUnitId (final Integer productUnitId)
    {
        this.productUnitId = productUnitId;
        return this;
    }

    /**
     * Uses the same lazy pattern as getProduct, keyed on productUnitId; showMeteringInfoDialog and
     * getProductUnitsForProduct call this for every row they handle.
     */
    public ProductUnit getProductUnit ()
    {
        if (__getProductUnit == null) {
            __getProductUnit = ProductUnit.findById (productUnitId);
        }

        return __getProductUnit;
    }

    public float quantityPerUnit ()
    {
        return quantityPerUnit;
    }

    public ProductApplicationUnit quantityPerUnit (final float quantityPerUnit)
    {
        this.quantityPerUnit = quantityPerUnit;
        return this;
    }

    public boolean isMeteringUnit ()
    {
        return isMeteringUnit;
    }

    public ProductApplicationUnit isMeteringUnit (final boolean isMeteringUnit)
    {
        this.isMeteringUnit = isMeteringUnit;
        return this;
    }

    public Integer sequenceNum ()
    {
        return sequenceNum;
    }

    public ProductApplicationUnit sequenceNum (final Integer sequenceNum)
    {
        this.sequenceNum = sequenceNum;
        return this;
    }

    public static ProductApplicationUnit fromCursor (final Cursor cursor)
    {
        ProductApplicationUnit productApplicationUnit = new ProductApplicationUnit ();
        // Fields are read by column name, so the cursor must be on a row; there is no key column
        // to read.
        productApplicationUnit.productId = DatabaseUtils.getIntColumnFromCursor (cursor, ProductApplicationUnit.FK_PRODUCT);
        productApplicationUnit.productUnitId = DatabaseUtils.getIntColumnFromCursor (cursor, ProductApplicationUnit.FK_PRODUCTUNIT);
        productApplicationUnit.quantityPerUnit = DatabaseUtils.getFloatColumnFromCursor (cursor, ProductApplicationUnit.QTY_PER_UNIT);
        productApplicationUnit.isMeteringUnit = DatabaseUtils.getBooleanColumnFromCursor (cursor, ProductApplicationUnit.METERING_UNIT);
        productApplicationUnit.sequenceNum = DatabaseUtils.getIntColumnFromCursor (cursor, ProductApplicationUnit.SEQUENCE_NUM);
        return productApplicationUnit;
    }

    /**
     * No filter is applied, so the result does not depend on any key; it returns what queryObject
     * gives for the whole table.
     */
    public static ProductApplicationUnit findById ()
    {
        return Select.from (ProductApplicationUnit.class).queryObject();
    }

    static String createTable ()
    {
        String createTableStatement;

        // Yields CREATE TABLE IF NOT EXISTS productapplicationunit (fk_product INTEGER,
        // fk_productunit INTEGER, qty_per_unit REAL, metering_unit INTEGER, sequence_num INTEGER);
        // with no PRIMARY KEY clause.
        createTableStatement = "CREATE TABLE IF NOT EXISTS " + ProductApplicationUnit.TABLE_NAME + " (";
        createTableStatement += ProductApplicationUnit.FK_PRODUCT + " INTEGER, ";
        createTableStatement += ProductApplicationUnit.FK_PRODUCTUNIT + " INTEGER, ";
        createTableStatement += ProductApplicationUnit.QTY_PER_UNIT + " REAL, ";
        createTableStatement += ProductApplicationUnit.METERING_UNIT + " INTEGER, ";
        // The last column also closes the statement, so adding a column means moving the ");"
        // behind it.
        createTableStatement += ProductApplicationUnit.SEQUENCE_NUM + " INTEGER);";

        return createTableStatement;
    }
}
