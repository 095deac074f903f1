/*
 * Declares the stored columns of productapplicationunit and the queries built on them. The rows
 * for one product are split by the metering_unit flag: countApplicationUnits and
 * getApplicationUnits see the rows where it is false, getMeteringApplicationUnits sees those where
 * it is true, and both lists are sorted by sequence_num ascending. showMeteringInfoDialog combines
 * them. It takes the quantity for a given unit from getAmountForUnit, converts the applied amount
 * into each metering unit, and shows the results in a MaterialDialog.
 */
package com.dalratia.pestsoft.db;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.util.List;

@Table (
        name = ProductApplicationUnit.TABLE_NAME,
        version = "1",
        importMessage = R.string.ImportProduktEinheit
)
class ProductApplicationUnitSchema
{
    @Column(
            name = ProductApplicationUnit.FK_PRODUCT,
            foreignKey = "Product"
    )
    Integer productId;

    @Column(
            name = ProductApplicationUnit.FK_PRODUCTUNIT,
            foreignKey = "ProductUnit"
    )
    Integer productUnitId;

    @Column(
            name = ProductApplicationUnit.QTY_PER_UNIT
    )
    float quantityPerUnit;

    @Column(
            name = ProductApplicationUnit.METERING_UNIT
    )
    boolean isMeteringUnit;

    @Column(
            name = ProductApplicationUnit.SEQUENCE_NUM
    )
    Integer sequenceNum;

    // Counts the non-metering rows for the product and casts the count to int;
    // getProductUnitForProduct branches on whether this is 0, 1 or more.
    public static int countApplicationUnits (final int productId)
    {
        return (int)  Select.from (ProductApplicationUnit.class)
                .whereColumnEquals (ProductApplicationUnit.FK_PRODUCT, productId)
                .whereColumnFalse (ProductApplicationUnit.METERING_UNIT)
                .count ();
    }

    public static List<ProductApplicationUnit> getApplicationUnits (final int productId)
    {
        return Select.from (ProductApplicationUnit.class)
                .whereColumnEquals (ProductApplicationUnit.FK_PRODUCT, productId)
                .whereColumnFalse (ProductApplicationUnit.METERING_UNIT)
                .orderByInt(ProductApplicationUnit.SEQUENCE_NUM, Select.ORDER.ASC)
                .queryAll();
    }

    public static List<ProductApplicationUnit> getMeteringApplicationUnits (final int productId)
    {
        return Select.from (ProductApplicationUnit.class)
                .whereColumnEquals (ProductApplicationUnit.FK_PRODUCT, productId)
                .whereColumnTrue (ProductApplicationUnit.METERING_UNIT)
                .orderByInt(ProductApplicationUnit.SEQUENCE_NUM, Select.ORDER.ASC)
                .queryAll ();
    }

    // Matches on product and unit only, ignoring the metering flag, and returns that row's
    // quantityPerUnit or -1.0f when no row matches; callers compare the result against -1.0f.
    public static float getAmountForUnit (final int unitId, final int productId)
    {
        ProductApplicationUnit unit = Select.from (ProductApplicationUnit.class)
                .whereColumnEquals(ProductApplicationUnit.FK_PRODUCT, productId)
                .whereColumnEquals (ProductApplicationUnit.FK_PRODUCTUNIT, unitId)
                .queryObject ();

        if (unit != null) {
            return unit.quantityPerUnit ();
        }

        return -1.0f;
    }

    public static void showMeteringInfoDialog (Context context, int productId, int productUnitId, float applicationAmount)
    {
        List<ProductApplicationUnit> units = ProductApplicationUnit.getMeteringApplicationUnits(productId);

        if (units != null && !units.isEmpty())
        {
            // Without a row for productUnitId this factor is -1, and the dialog is not shown.
            float qtyPerApplicationUnit = ProductApplicationUnit.getAmountForUnit (productUnitId, productId);
            if (qtyPerApplicationUnit == -1.0f)
            {
                return;
            }
            String dialogText = "";

            for (ProductApplicationUnit unit : units)
            {
                // Example: a factor of 2.5 for the applied unit, an amount of 4 and a metering
                // unit holding 0.5 give (2.5 * 4) / 0.5 = 20.00. Because this is float division, a
                // stored quantity of 0 yields Infinity, or NaN when the numerator is also 0,
                // instead of throwing.
                float meteringUnitAmount = (qtyPerApplicationUnit * applicationAmount) / unit.quantityPerUnit ();
                // Each iteration may run a query, because getProductUnit loads lazily per row; a
                // unit that is not found shows as "--".
                ProductUnit productUnit = unit.getProductUnit ();
                String unitText = "--";

                if (productUnit != null)
                {
                    unitText = productUnit.toString ();
                }

                // String.format without a Locale uses the default locale, so the decimal separator
                // follows the device setting; each entry ends with a newline.
                dialogText += String.format("%.2f", meteringUnitAmount) + " " + unitText + "\n";
            }

            // Removes the newline left after the last entry.
            dialogText = dialogText.trim ();

            new MaterialDialog.Builder (context)
                    .title(context.getString (R.string.Info) + " " + context.getString (R.string.Dosiereinheit) + ":")
                    .content(dialogText)
                    .positiveText(R.string.OK)
                    .show ();
        }
    }
}
