/*
 * Declares QueueJob's columns through annotations, marks the table for per-user export at version
 * 1, and looks up queued jobs whose action type is UPDATE.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.util.Date;
import java.util.List;

@Table(name = QueueJob.TABLE_NAME, action = Table.ACTION.EXPORT, user = true, version = "1")
public class QueueJobSchema {

    @Column(name = QueueJob.ID, id = true)
    String id;

    @Column(name = QueueJob.ACTIONTYPE)
    ExportActionType actionType;

    @Column(name = QueueJob.ACTION_DATE, dateFormat = "yyyy-MM-dd")
    Date actionDate;

    @Column(name = QueueJob.FK_ORDER_EMPLOYEE)
    Integer orderEmployeeId;

    @Column(name = QueueJob.ORDER_NUMBER)
    String orderNumber;


    /**
     * Rows that QueueJob.delete() marked as DELETE are left out of this result.
     */
    public static List<QueueJob> getQueuedJobsToEmployeeId(final int employeeId) {
        return Select.from(QueueJob.class)
                .whereColumnEquals(QueueJob.ACTIONTYPE, ExportActionType.UPDATE.value)
                .whereColumnEquals(QueueJob.FK_ORDER_EMPLOYEE, employeeId)
                .queryAll();

    }

    /**
     * Matches action type, order number and employee together and returns a single job through
     * queryObject.
     */
    public static QueueJob getJobQueuedByOrderNumberAndEmployee(final String orderNumber, final int employeeId) {
        return Select.from(QueueJob.class)
                .whereColumnEquals(QueueJob.ACTIONTYPE, ExportActionType.UPDATE.value)
                .whereColumnEquals(QueueJob.ORDER_NUMBER, orderNumber)
                .whereColumnEquals(QueueJob.FK_ORDER_EMPLOYEE, employeeId)
                .queryObject();
    }

}
