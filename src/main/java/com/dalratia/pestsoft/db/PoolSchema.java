/*
 * Declares the stored columns of pool as annotated package-private fields that Pool reads and
 * writes directly; each annotation names its column through Pool's constants, and id is marked as
 * the key column.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

@Table (
        name = Pool.TABLE_NAME,
        version = "1",
        importMessage = R.string.ImportNiederLassung
)
class PoolSchema
{

    @Column(
            name = Pool.PK_POOL,
            id = true
    )
    Integer id;

    @Column(
            name = Pool.FLAG_ACTIVE
    )
    boolean isActive;

    @Column(
            name = Pool.FLAG_DEFAULT
    )
    boolean isDefault;

    @Column(
            name = Pool.POOL_NAME
    )
    String poolName;

    @Column(
            name = Pool.POOL_CODE
    )
    String poolCode;

    @Column(
            name = Pool.SEQUENCE_NUM
    )
    Integer sequenceNum;
}
