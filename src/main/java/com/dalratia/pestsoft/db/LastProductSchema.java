/*
 * Declares the traplastproduct columns as annotated package-private fields that LastProduct
 * inherits and fills. Each annotation takes its column name from LastProduct's constants, marks
 * foreign keys and gives the date format. It also offers the per-trap lookup.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.util.Date;
import java.util.List;

@Table(name = LastProduct.TABLE_NAME, version = "1", importMessage = R.string.ImportLastProduct)
class LastProductSchema {
    @Column(name = LastProduct.FK_TRAP, foreignKey = "Trap")
    Integer trapId;

    @Column(name = LastProduct.LAST_PRODUCT_FK, foreignKey = "Product")
    Integer productId;

    @Column(name = LastProduct.LAST_PRODUCT_AMOUNT)
    float amount;

    @Column(name = LastProduct.LAST_PRODUCT_DATETIME, dateFormat = "yyyy-MM-dd")
    Date date;

    @Column(name = LastProduct.LAST_PRODUCT_ORDER_NBR)
    float orderNumber;

    @Column(name = LastProduct.LAST_PRODUCT_ACTION_FK, foreignKey = "ActionType")
    Integer actionId;


    // -- Helpers

		
	public static List<LastProduct> getLastProductsForTrap(int trapId) {
		// Compares fk_trap with the given id and returns every matching row, possibly none.
		return Select.from(LastProduct.class).whereColumnEquals(LastProduct.FK_TRAP, trapId).queryAll();
	}	
}
