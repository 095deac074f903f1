/*
 * Declares the columns of the resourceoperationtime table as annotated fields, which
 * ResourceOperationTime fills, persists and exports, and adds two queries over that table. Each
 * query builds a Select on ResourceOperationTime and returns the matching objects.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The version 2 here matches the _v2 that ResourceOperationTime puts in its export file names.
 */
@Table(name = "resourceoperationtime", version = "2", user = true, action = Table.ACTION.EXPORT)
class ResourceOperationTimeSchema {

    @Column(name = "actiontype")
    ExportActionType actionType;

    @Column(name = "ressource_type")
    int resourceType;

    @Column(name = "ressource_pk")
    int ressourcePk;

    @Column(name = "fk_worktype", foreignKey = "TypesOfWork")
    int workType;

    @Column(name = "fk_plannedorder")
    int plannedOrder;

    @Column(name = "fk_service_agreement", foreignKey = "ServiceType")
    int serviceAgreement;

    @Column(name = "time_spent")
    float timeSpent;

    @Column(name = "time_from", dateFormat = "yyyy-MM-dd HH:mm:ss")
    Date timeFrom;

    @Column(name = "time_till", dateFormat = "yyyy-MM-dd HH:mm:ss")
    Date timeTill;

    @Column(name = "time_till_to_adjust")
    int timeTillToAdjust;

    @Column(name = "time_till_suggestion", dateFormat = "yyyy-MM-dd HH:mm:ss")
    Date timeTillSuggestion;

    @Column(name = "timezone_from")
    String timezoneFrom;

    @Column(name = "timezone_till")
    String timezoneTill;

    @Column(name = "day_started")
    int dayStarted;

    @Column(name = "day_ended")
    int dayEnded;

    @Column(name = "action_date", dateFormat = "yyyy-MM-dd HH:mm:ss")
    Date actionDate;

    @Column(name = "action_timezone")
    String actionTimezone;

    @Column(name = "action_employee")
    int actionEmployee;

    /**
     * Marked as the id column. save(), delete(), remove() and findById() all match rows on
     * unique_id.
     */
    @Column(id = true, name = "unique_id")
    String id;

    @Column(name = "pk_planmobileworker", foreignKey = "PlanMobileWorker")
    int planMobileWorkerId;


    /**
     * Stored locally only, and the export writer in ResourceOperationTime leaves it out.
     */
    @Column(internalOnly = true, name = "local_state")
    LocalState localState;

    /**
     * Among rows whose actiontype is UPDATE, sorts by time_from descending and keeps one. Because
     * time_from holds yyyy-MM-dd HH:mm:ss text, sorting the text also sorts by time. Returns null
     * when no row matches.
     */
    public static ResourceOperationTime getLatestResourceOperationTime() {
        List<ResourceOperationTime> resourceOperationTimes = Select.from(ResourceOperationTime.class).whereColumnEquals(ResourceOperationTime.ACTIONTYPE, ExportActionType.UPDATE.value).orderBy(Arrays.asList(ResourceOperationTime.TIME_FROM), Select.ORDER.DESC).limit(1).queryAll();
        if (resourceOperationTimes != null && resourceOperationTimes.size() > 0) {
            return resourceOperationTimes.get(0);
        }
        return null;
    }

    /**
     * Matches the employee and the local state exactly, and requires time_till to be non-null. A
     * row saved through timeTill(null) holds an empty string rather than NULL, so it still passes
     * that filter.
     */
    public static List<ResourceOperationTime> getResourceOperationTimes(final int actionEmployee, final String localStateValue) {
        return Select.from(ResourceOperationTime.class).whereColumnEquals(ResourceOperationTime.ACTION_EMPLOYEE, actionEmployee).whereColumnEquals(ResourceOperationTime.LOCAL_STATE, localStateValue).whereColumnNotNull(ResourceOperationTime.TIME_TILL).queryAll();
    }

}
