/*
 * Declares the columns of lastjob for the annotation-driven database code, and LastJob extends
 * this class to use the package-private fields directly. fk_job is the id column.
 * serviceAgreementId is the only key without a foreignKey target, so LastJob has no lazy getter
 * for it.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

@Table(importMessage = R.string.ImportLastJob, name = LastJob.TABLE_NAME, version = "2")
class LastJobSchema {

    @Column(id = true, name = LastJob.FK_JOB)                                        Integer id;
    @Column(foreignKey = "Object", name = LastJob.FK_OBJECT)                                   Integer objectId;
    @Column(name = LastJob.FK_SERVICE_AGREEMENT)                                 Integer serviceAgreementId;
    @Column(foreignKey = "ServiceType", name = LastJob.FK_SERVICE_TYPE_EXECUTED)                Integer serviceTypeExecutedId;
    @Column(foreignKey = "ServiceTypeAdd", name = LastJob.FK_SERVICE_TYPEADD_EXECUTED)                Integer serviceTypeAddExecutedId;
    @Column(name = LastJob.ORDER_DATE_EXECUTED)                                       String orderDateExecuted;

}
