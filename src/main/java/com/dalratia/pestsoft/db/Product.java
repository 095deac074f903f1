/*
 * Maps rows of the product table to Product objects and supplies the table's schema. Constants
 * name the table and its twelve columns. register hands an import description and the CREATE/DROP
 * statements to DatabaseImporter and Database, fromCursor builds an object from a cursor row with
 * the name passed through LanguageUtils, and findById loads one row by key via Select. Field
 * values live in ProductSchema, which the getters and chainable setters reach directly.
 * getProductUnit follows the fk_productunit column to a ProductUnit and keeps the result in a
 * per-object cache.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;
import com.dalratia.pestsoft.utils.LanguageUtils;

/**
 * @table product
 * @description Produkt
 * @keys pk_product
 */
public final class Product extends ProductSchema {

    /**
     * These names are used by ProductSchema's annotations, by createTable and by fromCursor;
     * PRODUCT_ID names a text column that is separate from the key column PK_PRODUCT.
     */
    public static final String TABLE_NAME = "product";
    public static final String PK_PRODUCT = "pk_product";
    public static final String FLAG_ACTIVE = "flag_active";
    public static final String FLAG_EXPENSES = "flag_expenses";
    public static final String FK_PRODUCTUNIT = "fk_productunit";
    public static final String PRODUCT_ID = "product_id";
    public static final String PRODUCT_NAME = "product_name";
    public static final String FLAG_FAVORITE = "flag_favorite";
    public static final String SEQUENCE_NUM = "sequence_num";
    public static final String FIELD_OF_APPLICATION = "field_of_application";
    public static final String FK_PRODUCT_PROCEDURE = "fk_product_procedure";
    public static final String PERMISSION_NUM = "permission_num";
    public static final String FLAG_TIME_TRACKING = "flag_time_tracking";

    /**
     * Cache for getProductUnit; it stays null until a lookup finds a unit.
     */
    private ProductUnit __getProductUnit = null;


    public Product ()
    {
        super ();
    }

    public Product (final Integer key)
    {
        this.id = key;
    }

    public static void register ()
    {
        // The version "2" here matches the version in ProductSchema's @Table annotation, and the
        // message resource is the same one named there.
        DatabaseImporter.BaseImportable importable = new DatabaseImporter.BaseImportable(
                Product.TABLE_NAME,
                "2",
                false,
                R.string.ImportProdukt,
                12
        );
        DatabaseImporter.addImportable (Product.class, importable);
        Database.addTableSchema(createTable (), "DROP TABLE IF EXISTS " + Product.TABLE_NAME);
    }

    public Integer id ()
    {
        return id;
    }

    public boolean isActive ()
    {
        return isActive;
    }

    public Product isActive (final boolean isActive)
    {
        this.isActive = isActive;
        return this;
    }

    public boolean hasExpenses ()
    {
        return hasExpenses;
    }

    public Product hasExpenses (final boolean hasExpenses)
    {
        this.hasExpenses = hasExpenses;
        return this;
    }

    /**
     * Returns the raw fk_productunit value, which getProductUnit resolves to an object.
     */
    public int productUnitId () {
        return productUnitId;
    }

    public Product productUnitId (final int productUnitId)
    {
        this.productUnitId = productUnitId;
        return this;
    }

    /**
     * The unit is looked up on the first call and reused afterwards; a null result is not cached,
     * so each call runs the query again for as long as no unit row matches.
     */
    public ProductUnit getProductUnit ()
    {
        if (__getProductUnit == null) {
            __getProductUnit = ProductUnit.findById (productUnitId);
        }

        return __getProductUnit;
    }

    /**
     * Returns the text product_id column, not the key; the key comes from id().
     */
    public String productId ()
    {
        return productId;
    }

    public Product productId (final String productId)
    {
        this.productId = productId;
        return this;
    }

    public String productName ()
    {
        return productName;
    }

    public Product productName (final String productName)
    {
        this.productName = productName;
        return this;
    }

    public boolean isFavorite ()
    {
        return isFavorite;
    }

    public Product isFavorite (final boolean isFavorite)
    {
        this.isFavorite = isFavorite;
        return this;
    }

    public int sequenceNum ()
    {
        return sequenceNum;
    }

    public Product sequenceNum (final int sequenceNum)
    {
        this.sequenceNum = sequenceNum;
        return this;
    }

    public int fieldOfApplication ()
    {
        return fieldOfApplication;
    }

    public Product fieldOfApplication (final int fieldOfApplication)
    {
        this.fieldOfApplication = fieldOfApplication;
        return this;
    }

    public int productProcedureId ()
    {
        return productProcedureId;
    }

    public Product productProcedureId (final int productProcedureId)
    {
        this.productProcedureId = productProcedureId;
        return this;
    }

    public String permissionNum ()
    {
        return permissionNum;
    }

    public Product permissionNum (final String permissionNum)
    {
        this.permissionNum = permissionNum;
        return this;
    }

    public boolean useTimeTracking ()
    {
        return useTimeTracking;
    }

    public Product useTimeTracking (final boolean useTimeTracking)
    {
        this.useTimeTracking = useTimeTracking;
        return this;
    }

    public static Product fromCursor (final Cursor cursor)
    {
        Product product = new Product ();

        // Each column is read by name from the current row, so the cursor must be positioned on a
        // row.
        product.id = DatabaseUtils.getIntColumnFromCursor (cursor, Product.PK_PRODUCT);
        product.isActive = DatabaseUtils.getBooleanColumnFromCursor (cursor, Product.FLAG_ACTIVE);
        product.hasExpenses = DatabaseUtils.getBooleanColumnFromCursor (cursor, Product.FLAG_EXPENSES);
        product.productUnitId = DatabaseUtils.getIntColumnFromCursor (cursor, Product.FK_PRODUCTUNIT);
        product.productId = DatabaseUtils.getStringColumnFromCursor (cursor, Product.PRODUCT_ID);

        // The key column is read a second time to give LanguageUtils the row id, the table key
        // "Product" is the same string as the translate attribute on productName in ProductSchema,
        // and the raw product_name value is passed as the third argument.
        String translatedName = LanguageUtils.getTranslatedString("Product", DatabaseUtils.getIntColumnFromCursor (cursor, Product.PK_PRODUCT), DatabaseUtils.getStringColumnFromCursor (cursor, Product.PRODUCT_NAME));

        // productName holds what LanguageUtils returned rather than the stored column value, and
        // toString shows that text.
        product.productName = translatedName;
        product.isFavorite = DatabaseUtils.getBooleanColumnFromCursor (cursor, Product.FLAG_FAVORITE);
        product.sequenceNum = DatabaseUtils.getIntColumnFromCursor (cursor, Product.SEQUENCE_NUM);
        product.fieldOfApplication = DatabaseUtils.getIntColumnFromCursor (cursor, Product.FIELD_OF_APPLICATION);
        product.productProcedureId = DatabaseUtils.getIntColumnFromCursor (cursor, Product.FK_PRODUCT_PROCEDURE);
        product.permissionNum = DatabaseUtils.getStringColumnFromCursor (cursor, Product.PERMISSION_NUM);
        product.useTimeTracking = DatabaseUtils.getBooleanColumnFromCursor (cursor, Product.FLAG_TIME_TRACKING);
        return product;
    }

    /**
     * keyValue is unboxed, so a null key throws NullPointerException;
     * ProductUnitSchema.getProductUnitForProduct passes an int, which is boxed on the way in.
     */
    public static Product findById (final Integer keyValue)
    {
        return Select.from (Product.class)
                .whereColumnEquals (Product.PK_PRODUCT, keyValue.intValue ())
                .queryObject();
    }

    static String createTable ()
    {
        String createTableStatement;

        // Yields CREATE TABLE IF NOT EXISTS product (pk_product INTEGER, flag_active INTEGER, ...
        // flag_time_tracking INTEGER, PRIMARY KEY (pk_product)); with each flag as an INTEGER
        // column, and an existing table is left as it is.
        createTableStatement = "CREATE TABLE IF NOT EXISTS " + Product.TABLE_NAME + " (";
        createTableStatement += Product.PK_PRODUCT + " INTEGER, ";
        createTableStatement += Product.FLAG_ACTIVE + " INTEGER, ";
        createTableStatement += Product.FLAG_EXPENSES + " INTEGER, ";
        createTableStatement += Product.FK_PRODUCTUNIT + " INTEGER, ";
        createTableStatement += Product.PRODUCT_ID + " TEXT, ";
        createTableStatement += Product.PRODUCT_NAME + " TEXT, ";
        createTableStatement += Product.FLAG_FAVORITE + " INTEGER, ";
        createTableStatement += Product.SEQUENCE_NUM + " INTEGER, ";
        createTableStatement += Product.FIELD_OF_APPLICATION + " INTEGER, ";
        createTableStatement += Product.FK_PRODUCT_PROCEDURE + " INTEGER, ";
        createTableStatement += Product.PERMISSION_NUM + " TEXT, ";
        createTableStatement += Product.FLAG_TIME_TRACKING + " INTEGER, ";
        // Each column line ends with a comma, so the PRIMARY KEY clause must close the list and
        // new columns go above it.
        createTableStatement += "PRIMARY KEY (" + Product.PK_PRODUCT + ")" + ");";

        return createTableStatement;
    }
}
