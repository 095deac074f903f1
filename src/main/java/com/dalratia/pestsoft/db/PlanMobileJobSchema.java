/*
 * Holds the column-mapped fields of a plan mobile job and the queries and updates built on them,
 * which the final subclass PlanMobileJob inherits. Static finders turn an employee id into job ids
 * through PlanMobileWorker rows and then select the active jobs among them; the importer hook uses
 * the not-completed variant to choose the rows its cleanTable deletes. Instance methods combine
 * the job row with its PlanMobileWorker and MobileJob rows to derive display text, dates and an
 * overall order state, and they write the workflow status or delete the row directly through the
 * writable database.
 */
package com.dalratia.pestsoft.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.ftp.DatabaseImporter;
import com.dalratia.pestsoft.ftp.Importable;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * The annotations repeat the table name, version and column names held in PlanMobileJob's
 * constants, so a rename has to be made in both places.
 */
@Table(name = "planmobilejob", version = "5", user = true, importMessage = R.string.ImportPlanMobileJob)
class PlanMobileJobSchema {

    @Column(id = true, name = "pk_planmobilejob")
    Integer id;

    @Column(name = "pk_plannedorder")
    Integer plannedOrderId;

    @Column(name = "order_number")
    String orderNumber;

    @Column(name = "fk_object")
    Integer objectId;

    @Column(name = "fk_address_customer", foreignKey = "Address")
    Integer addressCustomerId;

    @Column(name = "fk_address_object", foreignKey = "Address")
    Integer addressObjectId;

    @Column(name = "fk_servicetype_planned", foreignKey = "ServiceType")
    Integer serviceTypePlannedId;

    @Column(name = "fk_servicetypeadd_planned", foreignKey = "ServiceTypeAdd")
    Integer serviceTypeAddPlannedId;

    @Column(name = "order_date_planned")
    String orderDatePlanned;

    @Column(name = "fk_order_responsible_employee")
    Integer orderResponsibleEmployeeId;

    @Column(name = "flag_more_employees")
    Boolean areMoreEmployees;

    @Column(name = "fk_object_contact")
    Integer objectContactId;

    @Column(name = "job_instruction")
    String jobInstruction;

    @Column(name = "flag_NFC")
    Boolean useNFC;

    @Column(name = "flag_QRcode")
    Boolean useQRCode;

    @Column(name = "fk_servicetypeadd_planned_2", foreignKey = "ServiceTypeAdd")
    Integer serviceTypeAddPlanned2;

    @Column(name = "flag_active")
    Boolean isActive;

    @Column(name = "flag_announced")
    Boolean isAnnounced;

    @Column(name = "workflow_status")
    Integer worflowStatus;

    @Column(name = "fk_servicetypeadd_planned_3")
    Integer serviceTypeAddPlanned3;

    @Column(name = "planned_period_from", dateFormat = "yyyy-MM-dd")
    Date plannedPeriodFrom;

    @Column(name = "planned_period_till", dateFormat = "yyyy-MM-dd")
    Date plannedPeriodTill;

    @Column(name = "site_instruction")
    String siteInstruction;

    /**
     * Deletes this row by primary key; any exception is logged under the Database tag and
     * swallowed, so callers get no signal on failure.
     */
    public void remove() {
        try {
            SQLiteDatabase db = Database.getInstance().getWritableDatabase();
            db.delete(PlanMobileJob.TABLE_NAME, PlanMobileJob.PK_PLANMOBILEJOB + " = ?", new String[] { String.valueOf(id) });
        } catch (Exception ex) {
            Log.e("Database", "Deletion from database not possible: " + ex);
        }
    }

    /**
     * Collects, as strings, the job ids of every PlanMobileWorker row for the employee and selects
     * the active jobs whose primary key is among them.
     */
    public static List<PlanMobileJob> getPlanMobileJobsForEmployee(int employeeId) {
        List<String> ids = new ArrayList<>();

        for(PlanMobileWorker planMobileWorker : PlanMobileWorker.getPlanMobileWorkersForEmployee(employeeId)) {
            ids.add(planMobileWorker.planMobileJobId().toString());
        }

        return Select.from(PlanMobileJob.class)
                .whereColumnTrue(PlanMobileJob.FLAG_ACTIVE)
                .whereColumnIn(PlanMobileJob.PK_PLANMOBILEJOB, ids)
                .queryAll();
    }

    /**
     * Like getPlanMobileJobsForEmployee, except that any job referenced by a MobileJob whose
     * local_state is SENT is dropped from the id list. Example: the workers give ids 10, 11 and
     * 12, and a SENT MobileJob points to 11, so only the active jobs among 10 and 12 are returned.
     */
    public static List<PlanMobileJob> getPlanMobileJobsForEmployeeNotCompleted(int employeeId) {
        List<String> ids = new ArrayList<>();

        for(PlanMobileWorker planMobileWorker : PlanMobileWorker.getPlanMobileWorkersForEmployee(employeeId)) {
            ids.add(planMobileWorker.planMobileJobId().toString());
        }

        List<MobileJob> sentMobileJobs = Select.from(MobileJob.class).whereColumnEquals("local_state", LocalState.SENT.value).queryAll();

        for (MobileJob mobileJob : sentMobileJobs) {
            // A plan mobile job id of 0 is skipped; ids are compared as decimal strings, the same
            // form in which the list was filled, and remove drops the first equal entry.
            if (mobileJob.getPlanMobileJobId() != 0 && ids.contains("" + mobileJob.getPlanMobileJobId())) {
                ids.remove("" + mobileJob.getPlanMobileJobId());
            }
        }

        return Select.from(PlanMobileJob.class)
                .whereColumnTrue(PlanMobileJob.FLAG_ACTIVE)
                .whereColumnIn(PlanMobileJob.PK_PLANMOBILEJOB, ids)
                .queryAll();
    }

    /**
     * Creates the importer entry used by PlanMobileJob.register. Its cleanTable deletes only the
     * current user's active jobs that have no SENT MobileJob, issuing one DELETE per row, so
     * inactive jobs, jobs with a SENT MobileJob and other employees' jobs stay in the table.
     */
    static Importable getImportable(String tableName, String version, boolean onlyForActiveEmployee, int progressMessage, int progressVisibleMaximum) {
        return new DatabaseImporter.BaseImportable(tableName, version, onlyForActiveEmployee, progressMessage, progressVisibleMaximum) {
            @Override
            public void cleanTable(SQLiteDatabase database) {
                for (PlanMobileJob planMobileJob : PlanMobileJob.getPlanMobileJobsForEmployeeNotCompleted(PrefUtils.getCurrentUserId())) {
                    database.execSQL("DELETE FROM " + getTableName() + " WHERE " + PlanMobileJob.PK_PLANMOBILEJOB + " = " + planMobileJob.id());
                }
            }
        };
    }

    /**
     * Returns null for a null argument; otherwise returns the active job whose planned order
     * equals the operation time's plannedOrder.
     */
    public static PlanMobileJob getPlanMobileJobForResourceOperationTime(ResourceOperationTime resourceOperationTime) {
        return resourceOperationTime != null ? Select.from(PlanMobileJob.class)
                .whereColumnEquals(PlanMobileJob.PK_PLANNEDORDER, resourceOperationTime.plannedOrder())
                .whereColumnTrue(PlanMobileJob.FLAG_ACTIVE)
                .queryObject() : null;
    }

    /**
     * Joins the site and job instructions with a blank line between them, uses whichever one is
     * non-empty on its own, and falls back to the KeineWeisungen string when both are null or
     * empty. Example: site A and job B give A, a blank line, then B.
     */
    public String getInstruction() {
        String completeInstruction = siteInstruction;

        if (completeInstruction != null && !completeInstruction.isEmpty()) {
            if (jobInstruction != null && !jobInstruction.isEmpty()) {
                completeInstruction += "\n\n" + jobInstruction;
            }
        } else {
            completeInstruction = jobInstruction;
        }

        Context context = Application.getContext();
        if (completeInstruction == null || completeInstruction.isEmpty()) {
            completeInstruction = context.getString(R.string.KeineWeisungen);
        }

        // The regex matches a literal backslash followed by n, and the replacement's escaped line
        // break turns each such pair into a real line break.
        completeInstruction = completeInstruction.replaceAll("\\\\n", "\\\n");

        return completeInstruction;
    }

    /**
     * Sorts this job's PlanMobileWorker rows by their natural order and combines the first row's
     * start date and time through DateUtils. With no workers, or a null combined value, it returns
     * new Date(0) rather than null.
     */
    public Date getDateTimeFromPlanMobileWorkers() {
        Date from = null;
        List<PlanMobileWorker> planMobileWorkers = PlanMobileWorker.getPlanMobileWorkersForPlanMobileJob(id);

        if (planMobileWorkers != null && !planMobileWorkers.isEmpty()) {
            Collections.sort(planMobileWorkers);

            PlanMobileWorker planMobileWorker = planMobileWorkers.get(0);
            from = DateUtils.getDateTimeDate(planMobileWorker.startDate(), planMobileWorker.startTime());
        }

        if (from == null) {
            from = new Date(0);
        }

        return from;
    }

    /**
     * Builds a period label by testing quarter, then month, then week, then a single day, and
     * finally falls back to a from - till range; the first test that matches wins, and a result of
     * -1 from isQuarter, isMonth or isWeek means no match. A missing bound gives the KeinDatum
     * text.
     */
    public String getTitleDate() {
        String titleDate;
        Context context = Application.getContext();

        if (plannedPeriodFrom == null || plannedPeriodTill == null) {
            titleDate = context.getString(R.string.KeinDatum);
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(plannedPeriodFrom);

            if (DateUtils.isQuarter(plannedPeriodFrom, plannedPeriodTill) != -1) {
                // The value isQuarter returns is appended after the QuartalAbkz prefix, followed
                // by the calendar year of plannedPeriodFrom.
                titleDate = context.getString(R.string.QuartalAbkz)
                        + DateUtils.isQuarter(plannedPeriodFrom, plannedPeriodTill)
                        + " " + calendar.get(Calendar.YEAR);

            } else if (DateUtils.isMonth(plannedPeriodFrom, plannedPeriodTill) != -1) {
                // LLLL formats the stand-alone full month name in the device's default locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat("LLLL", Locale.getDefault());
                titleDate = dateFormat.format(plannedPeriodFrom) + " "
                        + calendar.get(Calendar.YEAR);

            } else if (DateUtils.isWeek(plannedPeriodFrom, plannedPeriodTill) != -1) {
                // The week number comes from the calendar set to plannedPeriodFrom, and the year
                // from DateUtils.weekYear for that same calendar.
                titleDate = context.getString(R.string.WocheAbkz)
                        + calendar.get(Calendar.WEEK_OF_YEAR)
                        + " " + DateUtils.weekYear(calendar);

            } else if (DateUtils.isSameDay(plannedPeriodFrom, plannedPeriodTill)) {
                titleDate = DateUtils.format(plannedPeriodFrom);

            } else {
                titleDate = DateUtils.format(plannedPeriodFrom) + " - " + DateUtils.format(plannedPeriodTill);
            }
        }

        return titleDate;
    }

    /**
     * Workflow status 3 or 4 shows the earliest worker start as date and time; any other status
     * shows the period label from getTitleDate. worflowStatus must be non-null because it is
     * unboxed for the comparison.
     */
    public String getDateToShow() {
        String dateToShow = "";

        if (worflowStatus == 3 || worflowStatus == 4) {
            Date calendarDate = getDateTimeFromPlanMobileWorkers();

            if (calendarDate != null) {
                dateToShow = DateUtils.formatDateTime(calendarDate);
            }
        } else {
            dateToShow = getTitleDate();
        }

        return dateToShow;
    }

    /**
     * Sets the given state only on this job's PlanMobileWorker rows for the current user, since
     * getPlanMobileWorkers is called with true.
     */
    public void setStateForAllMobileJobWorkers(int orderState) {
        for (PlanMobileWorker planMobileWorker : this.getPlanMobileWorkers(true)) {
            planMobileWorker.setState(orderState);
        }
    }

    /**
     * Unboxes orderResponsibleEmployeeId for the comparison, so that field must be non-null.
     */
    public boolean isEmployeeResponsible(int employeeId) {
        return employeeId == orderResponsibleEmployeeId;
    }

    /**
     * Derives one state from the current user's workers: a single worker's state is returned
     * unchanged even if it is not in the list below, several workers are reduced by the priority
     * order, and no workers gives -1. Example: states 3, 12 and 7 yield 7, because 7 is checked
     * before 12 and 3.
     */
    public int getState() {
        List<PlanMobileWorker> planMobileWorkers = this.getPlanMobileWorkers(true);

        List<Integer> orderStates = new ArrayList<>();

        if (planMobileWorkers.size() == 1) {
            return planMobileWorkers.get(0).orderState();
        } else {
            for (PlanMobileWorker planMobileWorker : planMobileWorkers) {
                orderStates.add(planMobileWorker.orderState());
            }
        }

        // the first order state found in this priority order wins
        if (orderStates.contains(25)) {
            return 25;
        } else if (orderStates.contains(7)) {
            return 7;
        } else if (orderStates.contains(13)) {
            return 13;
        } else if (orderStates.contains(21)) {
            return 21;
        } else if (orderStates.contains(22)) {
            return 22;
        } else if (orderStates.contains(4)) {
            return 4;
        } else if (orderStates.contains(5)) {
            return 5;
        } else if (orderStates.contains(14)) {
            return 14;
        } else if (orderStates.contains(12)) {
            return 12;
        } else if (orderStates.contains(8)) {
            return 8;
        } else if (orderStates.contains(3)) {
            return 3;
        } else {
            return -1;
        }
    }

    /**
     * Writes workflow_status for this row directly in the database; the in-memory worflowStatus
     * field keeps its old value until the row is read again. The value is passed as text, which
     * SQLite's INTEGER column affinity stores as an integer.
     */
    public void setWorkflowStatus(int workflowStatus) {
        String strWorkflowStatus = String.valueOf(workflowStatus);

        ContentValues values = new ContentValues();
        values.put(PlanMobileJob.WORKFLOW_STATUS, strWorkflowStatus);

        String[] conditionArg = { "" + this.id };
        SQLiteDatabase database = Database.getInstance().getWritableDatabase();
        database.update(PlanMobileJob.TABLE_NAME, values, PlanMobileJob.PK_PLANMOBILEJOB + " = ?", conditionArg);
    }

    /**
     * Selects the PlanMobileWorker rows whose fk_planmobilejob equals this id, optionally narrowed
     * to fk_employee equal to the current user; id must be non-null.
     */
    public List<PlanMobileWorker> getPlanMobileWorkers(boolean onlyCurrentUser) {
        Select<PlanMobileWorker> select = Select.from(PlanMobileWorker.class).whereColumnEquals("fk_planmobilejob", id.intValue());

        if (onlyCurrentUser) {
            select = select.whereColumnEquals("fk_employee", PrefUtils.getCurrentUserId());
        }

        return select.queryAll();
    }

    /**
     * Joins the worker ids with commas and removes the trailing comma: ids 4 and 9 give 4,9, and
     * no workers give an empty string.
     */
    public String getPlanMobileWorkerIds(boolean onlyCurrentUser) {
        String planMobileWorkerIds = "";

        for (PlanMobileWorker planMobileWorker : getPlanMobileWorkers(onlyCurrentUser)) {
            planMobileWorkerIds += planMobileWorker.id() + ",";
        }

        return StringUtils.removeEnd(planMobileWorkerIds, ",");
    }

    /**
     * Finds the MobileJob with action type UPDATE for this job's planned order; it keys on
     * plannedOrderId, which must be non-null, not on the job's own id.
     */
    public MobileJob getMobileJob() {
        return Select.from(MobileJob.class)
                .whereColumnEquals("fk_plannedorder", plannedOrderId.intValue())
                .whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
                .queryObject();
    }
}
