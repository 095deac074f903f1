/*
 * Declares the columns of the trapsystem table for the annotation-driven mapping; TrapSystem adds
 * the accessors, the cursor mapping and the SQL.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

@Table(name = "trapsystem", version = "1", importMessage = R.string.ImportObjekt)
public class TrapSystemSchema
{
    @Column(name = "pk_trapsystem", id = true)
    Integer trapSystemId;
    @Column(name = "flag_active")
    boolean flagActive;
    @Column(name = "flag_default")
    boolean flagDefault;
    @Column(name = "sequence_num")
    Integer sequenceNum;
    @Column(name = "type_name")
    String typeName;
}
