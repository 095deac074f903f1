/*
 * Holds the annotated fields of PlanMobileWorker along with its behaviour. That behaviour covers
 * deletion, lookups by employee and by job, single-column update helpers, display strings, effort
 * splitting, ordering by start date and the importer cleanup. The set... helpers write one column
 * to the database row with this id and leave the in-memory fields untouched, so the object keeps
 * its old values until it is loaded again. The display methods take dates from the linked plan
 * mobile job when it exists and fall back to this row's own start and end dates. Sorting a list
 * with compareTo places workers by start date, with those lacking a start date at the end.
 */
package com.dalratia.pestsoft.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Table(name = PlanMobileWorker.TABLE_NAME, version="2", importMessage = R.string.ImportPlanMobileJob, user=true)
public class PlanMobileWorkerSchema implements Comparable<PlanMobileWorker>{

    /**
     * This is the only field here marked with id = true.
     */
    @Column(id = true, name = PlanMobileWorker.PK_PLANMOBILEWORKER)
    Integer id;

    @Column(name = PlanMobileWorker.FK_PLANMOBILEJOB, foreignKey = "PlanMobileJob")
    Integer planMobileJobId;

    @Column(name = PlanMobileWorker.FK_EMPLOYEE, foreignKey = "Employee")
    Integer employeeId;

    @Column(name = PlanMobileWorker.FLAG_RESPONSIBLE_EMPLOYEE)
    Boolean isResponsibleEmployee;

    @Column(name = PlanMobileWorker.ORDER_STATE)
    Integer orderState;

    /**
     * These date patterns must match the ones fromCursor uses, or a value written in one form
     * would not be read back.
     */
    @Column(dateFormat = "yyyy-MM-dd", name = PlanMobileWorker.PLANNED_DATE)
    Date plannedDate;

    @Column(dateFormat = "yyyy-MM-dd", name = PlanMobileWorker.DATE_START)
    Date startDate;

    @Column(dateFormat = "HH:mm", name = PlanMobileWorker.TIME_START)
    Date startTime;

    @Column(dateFormat = "yyyy-MM-dd", name = PlanMobileWorker.DATE_END)
    Date endDate;

    @Column(dateFormat = "HH:mm", name = PlanMobileWorker.TIME_END)
    Date endTime;

    /**
     * This is the decimal hour value that getTotalTimeEffort splits into hours and minutes.
     */
    @Column(name = PlanMobileWorker.PLANNED_EFFORT)
    float plannedEffort;

    @Column(name = PlanMobileWorker.PLANNED_TRAVEL_TIME)
    float plannedTravelTime;

    @Column(name = PlanMobileWorker.FLAG_NOTIFIED)
    boolean isNotified;

    @Column(name = PlanMobileWorker.PLANNINGLINE_NUMBER)
    Integer planninglineNumber;

    /**
     * Package-private, so only classes in this package, such as PlanMobileWorker, create instances
     * directly.
     */
    PlanMobileWorkerSchema(){
    }

    /**
     * Deletes the plan mobile worker from the data base
     */
    public void remove() {
        // Deletes the row with this id. Exceptions are logged and swallowed, and a null id becomes
        // "null" and matches no row.
        try {
            SQLiteDatabase db = Database.getInstance().getWritableDatabase();
            db.delete(PlanMobileWorker.TABLE_NAME, PlanMobileWorker.PK_PLANMOBILEWORKER + " = ?", new String[]{ String.valueOf(id) });
        }
        catch (Exception e) {
            Log.e("Database", "Deletion from database not possible: " + e);
        }
    }

    /**
     * Returns all assignments of one employee, across every job.
     */
    public static List<PlanMobileWorker> getPlanMobileWorkersForEmployee(int employeeId) {
        return Select.from(PlanMobileWorker.class)
                .whereColumnEquals(PlanMobileWorker.FK_EMPLOYEE, employeeId)
                .queryAll();
    }

    /**
     * Returns every worker row assigned to one plan mobile job.
     */
    public static List<PlanMobileWorker> getPlanMobileWorkersForPlanMobileJob(int planMobileJobId) {
        return Select.from(PlanMobileWorker.class)
                .whereColumnEquals(PlanMobileWorker.FK_PLANMOBILEJOB, planMobileJobId)
                .queryAll();
    }

    public static List<PlanMobileWorker> getPlanMobileWorkersForEmployeeAndPlanMobileJob(int employeeId, int planMobileJobId) {
        return Select.from(PlanMobileWorker.class)
                .whereColumnEquals(PlanMobileWorker.FK_EMPLOYEE, employeeId)
                .whereColumnEquals(PlanMobileWorker.FK_PLANMOBILEJOB, planMobileJobId)
                .queryAll();
    }


    /**
     * Only the database row changes; this object's orderState keeps its old value.
     */
    public void setState(int state) {
        ContentValues values = new ContentValues();
        values.put(PlanMobileWorker.ORDER_STATE, state);
        String whereClause = PlanMobileWorker.PK_PLANMOBILEWORKER + " = ?";
        // "" + id yields "null" for a null id, so the update then matches no row.
        String[] whereArgs = new String[]{ "" + id };
        SQLiteDatabase db = Database.getInstance().getWritableDatabase();
        db.update(PlanMobileWorker.TABLE_NAME, values, whereClause, whereArgs);
    }

    /**
     * The value is stored as given, and fromCursor reads it back with yyyy-MM-dd, so callers must
     * pass that form.
     */
    public void setStartDateForJob(String startDate){
        ContentValues values = new ContentValues();
        values.put(PlanMobileWorker.DATE_START, startDate);
        String whereClause = PlanMobileWorker.PK_PLANMOBILEWORKER + " = ?";
        String[] whereArgs = new String[]{ "" + id };
        SQLiteDatabase db = Database.getInstance().getWritableDatabase();
        db.update(PlanMobileWorker.TABLE_NAME, values, whereClause, whereArgs);
    }

    /**
     * The value is stored as given, and fromCursor reads it back with yyyy-MM-dd.
     */
    public void setEndDateForJob(String endDate){
        ContentValues values = new ContentValues();
        values.put(PlanMobileWorker.DATE_END, endDate);
        String whereClause = PlanMobileWorker.PK_PLANMOBILEWORKER + " = ?";
        String[] whereArgs = new String[]{ "" + id };
        SQLiteDatabase db = Database.getInstance().getWritableDatabase();
        db.update(PlanMobileWorker.TABLE_NAME, values, whereClause, whereArgs);
    }

    /**
     * The value is stored as given, and fromCursor reads it back with HH:mm, so the string must
     * look like 14:05.
     */
    public void setStartTimeForJob(String startTime){
        ContentValues values = new ContentValues();
        values.put(PlanMobileWorker.TIME_START, startTime);
        String whereClause = PlanMobileWorker.PK_PLANMOBILEWORKER + " = ?";
        String[] whereArgs = new String[]{ "" + id };
        SQLiteDatabase db = Database.getInstance().getWritableDatabase();
        db.update(PlanMobileWorker.TABLE_NAME, values, whereClause, whereArgs);
    }

    /**
     * The value is stored as given, and fromCursor reads it back with HH:mm.
     */
    public void setEndTimeForJob(String endTime){
        ContentValues values = new ContentValues();
        values.put(PlanMobileWorker.TIME_END, endTime);
        String whereClause = PlanMobileWorker.PK_PLANMOBILEWORKER + " = ?";
        String[] whereArgs = new String[]{ "" + id };
        SQLiteDatabase db = Database.getInstance().getWritableDatabase();
        db.update(PlanMobileWorker.TABLE_NAME, values, whereClause, whereArgs);
    }

    public void setEmployee(int employeeID) {
        // The id is written as text into an INTEGER column, where SQLite's column affinity stores
        // numeric text as an integer.
        String emplID = String.valueOf(employeeID);
        ContentValues values = new ContentValues();
        values.put(PlanMobileWorker.FK_EMPLOYEE, emplID);
        String whereClause = PlanMobileWorker.PK_PLANMOBILEWORKER + " = ?";
        String[] whereArgs = new String[]{ "" + id };
        SQLiteDatabase db = Database.getInstance().getWritableDatabase();
        db.update(PlanMobileWorker.TABLE_NAME, values, whereClause, whereArgs);
    }

    public String getTitleDate(){
        String date;
        // The linked job's own title date takes precedence whenever the job row exists.
        PlanMobileJob planMobileJob = PlanMobileJob.findById(planMobileJobId);
        if(planMobileJob != null){
            date = planMobileJob.getTitleDate();
        }
        else {
            Context context = Application.getContext();
            // Without both dates the method falls through to the no-date resource string.
            if (startDate != null && endDate != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(startDate);
                // Periods are tried as quarter, then month, then week, then same day, and the
                // first that matches wins. If none matches, the result is the range "start - end".
                // isQuarter is called a second time to get the quarter number for the label.
                if (DateUtils.isQuarter(startDate, endDate) != -1)
                    date = context.getString(R.string.QuartalAbkz) + DateUtils.isQuarter(startDate, endDate) + " " + cal.get(Calendar.YEAR);
                else if (DateUtils.isMonth(startDate, endDate) != -1)
                    date = new SimpleDateFormat("LLLL", Locale.getDefault()).format(startDate) + " " + cal.get(Calendar.YEAR);
                else if (DateUtils.isWeek(startDate, endDate) != -1)
                    date = context.getString(R.string.WocheAbkz) + cal.get(Calendar.WEEK_OF_YEAR) + " " + DateUtils.weekYear(cal);
                else if (DateUtils.isSameDay(startDate, endDate))
                    date = DateUtils.format(startDate);
                else
                    date = DateUtils.format(startDate) + " - " + DateUtils.format(endDate);

                return date;
            }

            // Returned when there is no job and at least one of the two dates is null.
            date = context.getString(R.string.KeinDatum);
            return date;
        }

        return date;
    }

    public String getDateToShow(){
        // The title date is the default, and it is replaced only in the case below.
        String date = getTitleDate();
        PlanMobileJob planMobileJob = PlanMobileJob.findById(planMobileJobId);

        if(planMobileJob != null){
            // Only when the job's workflow status equals 3 is the title replaced by this row's
            // combined start date and time, provided they combine to a non-null value.
            if(planMobileJob.worflowStatus() == 3){
                Date startDate = DateUtils.getDateTimeDate(this.startDate, startTime);
                if(startDate != null)
                    date = DateUtils.formatDateTime(startDate);
            }
        }

        return date;
    }

    /**
     * Returns "start date-time - end time" when the start combines, the date-time alone if endTime
     * is null, or an empty string if the start is missing.
     */
    public String getDetailedDateToShow(){
        Context context = Application.getContext();
        String date = "";

        Date startDate = DateUtils.getDateTimeDate(this.startDate, startTime);
        if(startDate != null){
            date = DateUtils.formatDateTime(startDate);
            if(endTime != null)
                date += " - " + DateUtils.formatTime(endTime);
        }

        return date;
    }

    /**
     * Returns an empty string when the job row no longer exists.
     */
    public String getOrderNumber(){
        String orderNumber = "";
        PlanMobileJob planMobileJob = PlanMobileJob.findById(planMobileJobId);
        if(planMobileJob != null)
            orderNumber = planMobileJob.orderNumber();

        return orderNumber;
    }

    public TimeContainer getTotalTimeEffort(){
        // The cast truncates toward zero. For example, 2.75 gives 2 hours, and (2.75 - 2) * 60 =
        // 45 minutes.
        int hours = (int) plannedEffort;
        return new TimeContainer(hours, (int) ((plannedEffort - hours) * 60));
    }

    /**
     * An inner class, so each instance is tied to the worker that created it. Its fields are
     * mutable through the setters.
     */
    public class TimeContainer {
        int mHours, mMinutes;

        public TimeContainer(int hours, int minutes){
            mHours = hours;
            mMinutes = minutes;
        }

        public int getHours() {
            return mHours;
        }

        public void setHours(int mHours) {
            this.mHours = mHours;
        }

        public int getMinutes() {
            return mMinutes;
        }

        public void setMinutes(int mMinutes) {
            this.mMinutes = mMinutes;
        }
    }

    @Override
    public int compareTo(@NonNull PlanMobileWorker o) {
        // Null start dates sort after all dated workers, and two nulls compare as equal; otherwise
        // ordering follows Date.compareTo.
        if(startDate == null && o.startDate() == null)
            return 0;
        else if(startDate == null)
            return 1;
        else if(o.startDate() == null)
            return -1;

        return startDate.compareTo(o.startDate());
    }

    @Override
    public String toString() {
        // Produces text like "#7 - <date>" with " (first last)" added when the employee exists.
        // Each call runs database lookups for the job and the employee, and a null line number
        // prints as "null".
        String planInfo = "#" + planninglineNumber + " - " + getDateToShow();
        Employee employee = Employee.findById(employeeId);
        if(employee != null)
            planInfo += " (" + employee.firstName() + " " + employee.lastName() + ")";
        return planInfo;
    }

    /**
     * Gets a importable object for the import manager.
     * @param table Table
     * @param version Version
     * @param user Whether user-specific data or not
     * @param importMessage Message resource id
     * @param order Import order
     * @return Importable
     */
    static Importable getImportable(String table, String version, boolean user, int importMessage, int order) {
        return new DatabaseImporter.BaseImportable(table, version, user, importMessage, order) {
            /**
             * Cleans the table based on the current user's not completed plan mobile jobs.
             * @param db Database to clean
             */
            @Override
            public void cleanTable(SQLiteDatabase db) {
                // Runs one DELETE per not-completed job of the current user, and the subquery
                // limits deletion to jobs still present in planmobilejob. The job id is
                // concatenated into the SQL text.
                List<PlanMobileJob> planMobileJobs = PlanMobileJob.getPlanMobileJobsForEmployeeNotCompleted(PrefUtils.getCurrentUserId());
                for(PlanMobileJob planMobileJob : planMobileJobs) {
                    db.execSQL("DELETE FROM " + getTableName() + " WHERE " + PlanMobileWorker.FK_PLANMOBILEJOB + " in(SELECT pk_planmobilejob FROM planmobilejob WHERE pk_planmobilejob = " + planMobileJob.id() + ")");
                }
            }
        };
    }
}
