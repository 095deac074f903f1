/*
 * Declares the stored columns of product as package-private fields that Product uses directly.
 * productName carries a translate attribute whose value "Product" is the same table key that
 * Product.fromCursor passes to LanguageUtils. productUnitId is marked as a foreign key to
 * ProductUnit. toString returns productName, so turning the object into a string shows the name as
 * loaded.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

@Table (
        name = Product.TABLE_NAME,
        version = "2",
        importMessage = R.string.ImportProdukt
)
class ProductSchema
{
    @Column(
            name = Product.PK_PRODUCT,
            id = true
    )
    Integer id;

    @Column(
            name = Product.FLAG_ACTIVE
    )
    boolean isActive;

    @Column(
            name = Product.FLAG_EXPENSES
    )
    boolean hasExpenses;

    @Column(
            name = Product.FK_PRODUCTUNIT,
            foreignKey = "ProductUnit"
    )
    int productUnitId;

    @Column(
            name = Product.PRODUCT_ID
    )
    String productId;

    @Column(
            name = Product.PRODUCT_NAME,
            translate = "Product"
    )
    String productName;

    @Column(
            name = Product.FLAG_FAVORITE
    )
    boolean isFavorite;

    @Column(
            name = Product.SEQUENCE_NUM
    )
    int sequenceNum;

    @Column(
            name = Product.FIELD_OF_APPLICATION
    )
    int fieldOfApplication;

    @Column(
            name = Product.FK_PRODUCT_PROCEDURE
    )
    int productProcedureId;

    @Column(
            name = Product.PERMISSION_NUM
    )
    String permissionNum;

    @Column(
            name = Product.FLAG_TIME_TRACKING
    )
    boolean useTimeTracking;

    // Returns null when productName was never set.
    public String toString ()
    {
        return productName;
    }
}
