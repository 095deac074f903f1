/*
 * Declares the columns of lastjobtrap for the annotation-driven database code, including the date
 * pattern of the check time, and adds one finder by trap. LastJobTrap extends this class and fills
 * the fields directly.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.util.Date;

@Table(importMessage = R.string.ImportLastJobTrap, name = LastJobTrap.TABLE_NAME, version = "1")
class LastJobTrapSchema {

    /**
     * id = true marks fk_jobtrap, the table's primary key. Each foreignKey value names the class
     * whose findById the matching LastJobTrap getter calls, for example LastJob for fk_job.
     */
    @Column(id = true, name = LastJobTrap.FK_JOBTRAP)                                      Integer id;
    @Column(foreignKey = "LastJob", name = LastJobTrap.FK_JOB)                                   Integer jobId;
    @Column(foreignKey = "Object", name = LastJobTrap.FK_OBJECT)                                   Integer objectId;
    @Column(foreignKey = "Trap", name = LastJobTrap.FK_TRAP)                                   Integer trapId;
    @Column(name = LastJobTrap.CHECK_DATETIME, dateFormat = "yyyy-MM-dd HH:mm:ss")                      Date checkDateTime;
    @Column(name = LastJobTrap.TIMEZONE_SERVER)                                                       String timeZoneServer;
    @Column(name = LastJobTrap.TRAP_INFEST_VALUE)                                                  Integer trapInfestValue;
    /**
     * The primitive boolean flags default to false on a new instance.
     */
    @Column(name = LastJobTrap.FLAG_INFEST_OVER_LIMIT)                                                    boolean isInfestOverLimit;
    @Column(name = LastJobTrap.FLAG_INFEST_UNDER_LIMIT)                                                   boolean isInfestUnderLimit;
    @Column(foreignKey = "TrapUnit", name = LastJobTrap.FK_TRAPUNIT)                                 Integer trapUnitId;
    @Column(name = LastJobTrap.LIMIT_VALUE)                                                           String limitValue;
    @Column(foreignKey = "StatusType", name = LastJobTrap.FK_TRAP_STATUS)                              Integer trapStatusId;

    /**
     * fk_trap is not unique in the table definition, so several rows can match. The query sets no
     * ordering, which leaves the choice among them to queryObject.
     */
    public static LastJobTrap getLastJobTrapToTrap(int trapId) {
        return Select.from(LastJobTrap.class)
                .whereColumnEquals(LastJobTrap.FK_TRAP, trapId)
                .queryObject();
    }
}
