/*
 * Maps rows of the traplastproduct table to objects whose column fields are inherited from
 * LastProductSchema. Fluent setters change only the in-memory field and return this for chaining;
 * nothing here writes a row back. getTrap, getProduct and getAction resolve their ids with
 * findById on first use and cache the result. fromCursor builds an object from the cursor's
 * current row, and register hooks the table into the importer and the database schema list.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;

import java.util.Date;

@SuppressWarnings("UnusedDeclaration")
public final class LastProduct extends LastProductSchema {
    public final static String TABLE_NAME = "traplastproduct";

    /**
     * Column names shared by fromCursor and the schema annotations; createTable spells the same
     * names out literally, so a rename must change both.
     */
    public final static String FK_TRAP = "fk_trap";
    public final static String LAST_PRODUCT_FK = "last_product_fk";
    public final static String LAST_PRODUCT_AMOUNT = "last_product_amount";
    public final static String LAST_PRODUCT_DATETIME = "last_product_datetime";
    public final static String LAST_PRODUCT_ORDER_NBR = "last_product_order_nbr";
    public final static String LAST_PRODUCT_ACTION_FK = "last_product_action_fk";

    /**
     * Lazily filled by the getters below; the id setters do not clear these, so a lookup made
     * before an id change is still returned after it.
     */
    private Trap cachedTrap = null;
    private Product cachedProduct = null;
    private ActionType cachedAction = null;


    public Integer trapId() {
        return trapId;
    }

    public LastProduct trapId(Integer trapId) {
        this.trapId = trapId;
        return this;
    }

    public Trap getTrap() {
        // A null lookup result leaves the cache empty, so the next call queries again.
        if (cachedTrap == null) {
            cachedTrap = Trap.findById(trapId);
        }
        return cachedTrap;
    }

    public Integer productId() {
        return productId;
    }

    public LastProduct productId(Integer productId) {
        this.productId = productId;
        return this;
    }

    public Product getProduct() {
        if (cachedProduct == null) {
            cachedProduct = Product.findById(productId);
        }
        return cachedProduct;
    }

    public float amount() {
        return amount;
    }

    public LastProduct amount(float amount) {
        this.amount = amount;
        return this;
    }

    public Date date() {
        return date;
    }

    public LastProduct date(Date date) {
        this.date = date;
        return this;
    }

    public float orderNumber() {
        return orderNumber;
    }

    public LastProduct orderNumber(float orderNumber) {
        this.orderNumber = orderNumber;
        return this;
    }

    public Integer actionId() {
        return actionId;
    }

    public LastProduct actionId(Integer actionId) {
        this.actionId = actionId;
        return this;
    }

    public ActionType getAction() {
        if (cachedAction == null) {
            cachedAction = ActionType.findById(actionId);
        }
        return cachedAction;
    }


    // -- Helpers


    public static LastProduct fromCursor(Cursor cursor) {
        LastProduct object = new LastProduct();
        // Each column is read by name, so the cursor must have been selected with these column
        // names.
        object.trapId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_TRAP);
        object.productId = DatabaseUtils.getIntColumnFromCursor(cursor, LAST_PRODUCT_FK);
        object.amount = DatabaseUtils.getFloatColumnFromCursor(cursor, LAST_PRODUCT_AMOUNT);
        // Parsed with "yyyy-MM-dd", the same pattern the schema annotation declares, so only the
        // date part is kept.
        object.date = DatabaseUtils.getDateColumnFromCursor(cursor, LAST_PRODUCT_DATETIME, "yyyy-MM-dd");
        object.orderNumber = DatabaseUtils.getFloatColumnFromCursor(cursor, LAST_PRODUCT_ORDER_NBR);
        object.actionId = DatabaseUtils.getIntColumnFromCursor(cursor, LAST_PRODUCT_ACTION_FK);
        return object;
    }


    // -- Queries


    /**
     * Returns the first row of the table
     *
     * @return LastProduct
     */
    public static LastProduct findById() {
        return Select.from(LastProduct.class).queryObject();
    }


    // -- Schema


    /**
     * Create table in database
     *
     * @return Scheme
     */
    static String createTable() {
        // No primary key is declared, so one trap can have several rows, which
        // getLastProductsForTrap returns together; IF NOT EXISTS leaves an existing table's layout
        // as it is.
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "fk_trap INTEGER, last_product_fk INTEGER, last_product_amount REAL, last_product_datetime DATE, last_product_order_nbr REAL, last_product_action_fk INTEGER" +
                ");";
    }

    /**
     * Register object in database and import/export services
     */
    public static void register() {
        // Version "1" and the import message resource are the same values as in the @Table
        // annotation on LastProductSchema, so changing one without the other makes them disagree.
        DatabaseImporter.BaseImportable importable = new DatabaseImporter.BaseImportable(TABLE_NAME, "1", false, R.string.ImportLastProduct, 6);
        DatabaseImporter.addImportable(LastProduct.class, importable);
        // The DROP statement is registered beside the CREATE so the table can be removed and
        // rebuilt.
        Database.addTableSchema(createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
    }
}
