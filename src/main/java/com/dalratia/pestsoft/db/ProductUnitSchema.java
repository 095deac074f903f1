/*
 * Declares the stored columns of productunit as package-private fields used by ProductUnit. It
 * also works out which units belong to a product from the non-metering rows of
 * productapplicationunit, falling back to the product's own fk_productunit when there are none.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.util.ArrayList;
import java.util.List;

@Table (
        name = ProductUnit.TABLE_NAME,
        version = "1",
        importMessage = R.string.ImportProduktEinheit
)
class ProductUnitSchema
{
    @Column(
            name = ProductUnit.PK_PRODUCTUNIT,
            id = true
    )
    Integer id;

    @Column(
            name = ProductUnit.FLAG_ACTIVE
    )
    boolean isActive;

    @Column(
            name = ProductUnit.FLAG_DEFAULT
    )
    boolean isDefault;

    @Column(
            name = ProductUnit.UNIT_CODE,
            translate = "ProductUnit"

    )
    String unitCode;

    @Column(
            name = ProductUnit.SEQUENCE_NUM
    )
    int sequenceNum;

    public String toString ()
    {
        return unitCode;
    }

    // Keeps the sequence_num order of getApplicationUnits and runs one lookup per row; rows whose
    // unit is not found are left out, so the list can be shorter than the row count or empty.
    public static List<ProductUnit> getProductUnitsForProduct (final int productId)
    {
        List<ProductApplicationUnit> units = ProductApplicationUnit.getApplicationUnits(productId);
        List<ProductUnit> export = new ArrayList<> ();

        for (ProductApplicationUnit unit : units)
        {
            ProductUnit productUnit = unit.getProductUnit();

            if (productUnit != null)
            {
                export.add(productUnit);
            }
        }

        return export;
    }

    // Returns a unit only when the choice is unambiguous: with 0 non-metering rows it returns the
    // product's own unit, or null if the product is missing, and with exactly 1 it returns that
    // row's unit. With 2 or more it returns null, e.g. a product with three application units
    // yields null.
    public static ProductUnit getProductUnitForProduct (final int productId)
    {
        int applicationUnitCount = ProductApplicationUnit.countApplicationUnits(productId);

        if (applicationUnitCount == 0 )
        {
            Product product = Product.findById(productId);

            if (product != null)
            {
                return product.getProductUnit();
            }
        } else if (applicationUnitCount == 1) {
            List<ProductApplicationUnit> units = ProductApplicationUnit.getApplicationUnits (productId);

            if (units != null && !units.isEmpty())
            {
                return units.get(0).getProductUnit ();
            }
        }

        return null;
    }
}
