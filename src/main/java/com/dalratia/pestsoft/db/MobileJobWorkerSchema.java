package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.util.List;

@Table(name = "mobilejobworker", version = "2", user = true, action = Table.ACTION.EXPORT)
class MobileJobWorkerSchema {
    @Column(name = "actiontype")
    ExportActionType actionType;

    @Column(id = true, name = "pk_mobilejobworker")
    String id;

    @Column(foreignKey = "MobileJob", name = "fk_mobilejob")
    String mobileJobId;

    @Column(foreignKey = "Employee", name = "fk_employee")
    Integer employeeId;

    @Column(name = "flag_responsible_employee")
    boolean isResponsibleEmployee;


    /**
     * Returns all workers of the given mobile job.
     * @param mobileJobId the mobile job id
     * @return the workers assigned to the mobile job
     */
    public static List<com.dalratia.pestsoft.db.MobileJobWorker> getMobileJobWorkersToMobileJob(String mobileJobId) {
        // There is no actiontype filter, so rows marked DELETE are included.
        return Select.from(com.dalratia.pestsoft.db.MobileJobWorker.class).whereColumnEquals("fk_mobilejob", mobileJobId).queryAll();
    }
}
