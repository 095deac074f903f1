/*
 * Declares the columns of last_infest_trap_view for the annotation-driven Select queries and holds
 * the static finders built on them. Each finder filters the view by object and, where asked, also
 * by trap kind or by trap. Every one of them also requires a trap infest value larger than zero,
 * so only traps whose last check recorded infestation are returned. LastInfestTrapView extends
 * this class and inherits the fields.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;
import com.dalratia.pestsoft.annotation.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The table name and SELECT here agree with the view created in LastInfestTrapView.register.
 */
@Table(name = LastInfestTrapView.TABLE_NAME)
@View(select =
        "SELECT " +
        "lastjobtrap.fk_jobtrap AS fk_jobtrap, " +
        "lastjobtrap.trap_infest_value AS trapinfestvalue, " +
        "lastjobtrap.fk_object AS fk_object, " +
        "lastjobtrap.fk_trap AS fk_trap, " +
        "lastjobtrap.fk_job AS fk_job, " +
        "trap.fk_trapkind AS fk_trapkind, " +
        "trap.fk_traptype AS fk_traptype " +
        "FROM lastjobtrap INNER JOIN trap ON lastjobtrap.fk_trap = trap.pk_trap")
class LastInfestTrapViewSchema {

    /**
     * fk_jobtrap is marked id = true, and it is the column LastInfestTrapView.findById filters on.
     * Each foreignKey value names the class whose findById the matching get... method calls.
     */
    @Column(foreignKey = "LastJobTrap", id = true, name = LastInfestTrapView.FK_JOBTRAP)               Integer jobtrapId;
    @Column(name = LastInfestTrapView.TRAPINFESTVALUE)                                                     Integer trapinfestvalue;
    @Column(foreignKey = "Trap", name = LastInfestTrapView.FK_TRAP)                                    Integer trapId;
    @Column(foreignKey = "PlanMobileJob", name = LastInfestTrapView.FK_JOB)                            Integer jobId;
    @Column(foreignKey = "Object", name = LastInfestTrapView.FK_OBJECT)                                Integer objectId;
    @Column(foreignKey = "TrapKind", name = LastInfestTrapView.FK_TRAPKIND)                            Integer trapkindId;
    @Column(foreignKey = "TrapType", name = LastInfestTrapView.FK_TRAPTYPE)                            Integer traptypeId;

    /**
     * Rows with an infest value of 0 are left out, so a trap whose last check counted nothing does
     * not appear even when its object and kind match.
     */
    public static List<LastInfestTrapView> getLastInfestTrapViewsForObjectAndTrapKind(int objectId, int trapKindId) {
        return Select.from(LastInfestTrapView.class)
                .whereColumnEquals(LastInfestTrapView.FK_OBJECT, objectId)
                .whereColumnEquals(LastInfestTrapView.FK_TRAPKIND, trapKindId)
                .whereColumnLarger(LastInfestTrapView.TRAPINFESTVALUE, 0)
                .queryAll();
    }

    public static List<LastInfestTrapView> getLastInfestTrapViewsForObject(int objectId) {
        return Select.from(LastInfestTrapView.class)
                .whereColumnEquals(LastInfestTrapView.FK_OBJECT, objectId)
                .whereColumnLarger(LastInfestTrapView.TRAPINFESTVALUE, 0)
                .queryAll();
    }

    /**
     * Runs the same query as getLastInfestTrapViewsForObject but keeps only each row's trap id as
     * text. Duplicates are kept, and a null trapId becomes the string "null" through string
     * concatenation.
     */
    public static List<String> getLastInfestTrapViewIdsForObject(int objectId) {
        List<LastInfestTrapView> infestTrapViews = Select.from(LastInfestTrapView.class)
                .whereColumnEquals(LastInfestTrapView.FK_OBJECT, objectId)
                .whereColumnLarger(LastInfestTrapView.TRAPINFESTVALUE, 0)
                .queryAll();
        List<String> list = new ArrayList<>();
        for (LastInfestTrapView item : infestTrapViews)
            list.add(item.trapId+"");
        return list;
    }

    /**
     * Adds the trap id to the object filter and returns one row through queryObject.
     */
    public static LastInfestTrapView getLastInfestTrapViewByTrapId(int objectId, int trapId) {
        return Select.from(LastInfestTrapView.class)
                .whereColumnEquals(LastInfestTrapView.FK_OBJECT, objectId)
                .whereColumnEquals(LastInfestTrapView.FK_TRAP, trapId)
                .whereColumnLarger(LastInfestTrapView.TRAPINFESTVALUE, 0)
                .queryObject();
    }

    /**
     * Works like the single-kind overload but takes several kind ids as strings, matched with
     * whereColumnIn. For kinds 3 and 7, pass a list holding "3" and "7".
     */
    public static List<LastInfestTrapView> getLastInfestTrapViewsForObjectAndTrapKind(int objectId, List<String> trapKindIds) {
        return Select.from(LastInfestTrapView.class)
                .whereColumnEquals(LastInfestTrapView.FK_OBJECT, objectId)
                .whereColumnIn(LastInfestTrapView.FK_TRAPKIND, trapKindIds)
                .whereColumnLarger(LastInfestTrapView.TRAPINFESTVALUE, 0)
                .queryAll();
    }
}
