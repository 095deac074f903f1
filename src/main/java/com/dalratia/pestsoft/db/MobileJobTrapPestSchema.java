/*
 * The annotated fields declare the columns of the exported mobilejobtrappest table, which
 * MobileJobTrapPest extends and reads and writes. The one static query lists the records of a
 * single mobile job trap.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.util.List;

@Table(
        name = "mobilejobtrappest",
        version = "1",
        action = Table.ACTION.EXPORT,
        user = true
)
class MobileJobTrapPestSchema {

    @Column(name = "actiontype")
    ExportActionType actionType;
    
    @Column(name = "pk_mobilejobpest", id = true)
    String id;
    
    @Column(foreignKey = "MobileJobTrap", name = "fk_mobilejobtrap")
    String mobileJobTrapId;
    
    @Column(foreignKey = "Trap", name = "fk_trap")
    Integer trapId;
    
    @Column(foreignKey = "PestType", name = "fk_pesttype")
    Integer pestTypeId;
    
    @Column(name = "pest_infest_value")
    Integer pestInfestValue;
    
    @Column(foreignKey = "TrapUnit", name = "fk_trapunit")
    Integer trapUnitId;
    
    
    /**
     * Compares fk_mobilejobtrap with the given id as stored text, and returns every match the
     * query yields without sorting it.
     */
    public static List<MobileJobTrapPest> getMobileJobTrapPestsForMobileJobTrap(String mobileJobTrapId, boolean includeAll) {
        Select select = Select.from(MobileJobTrapPest.class).whereColumnEquals("fk_mobilejobtrap", mobileJobTrapId);

        // Without includeAll only rows with the update action type are returned
        if (!includeAll) {
            select = select.whereColumnEquals("actiontype", ExportActionType.UPDATE.value);
        }

        return select.queryAll();
    }
}
