/*
 * Holds the annotated column fields behind PlanMobileTrapKind, together with the row deletion, the
 * per-job query and the importer hook. The @Table and @Column annotations name the table and
 * columns through the constants defined in the subclass, so a renamed constant changes both. The
 * importable built by getImportable overrides cleanTable, which deletes the trap-kind rows that
 * belong to the current user's plan mobile jobs that are not completed.
 */
package com.dalratia.pestsoft.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;
import com.dalratia.pestsoft.ftp.DatabaseImporter;
import com.dalratia.pestsoft.ftp.Importable;
import com.dalratia.pestsoft.utils.PrefUtils;

import java.util.List;

@Table(name = PlanMobileTrapKind.TABLE_NAME, version="1", importMessage = R.string.ImportPlanMobileTrapKind, user = true)
class PlanMobileTrapKindSchema {

    /**
     * Unlike the worker schema, this column is not marked with id = true.
     */
    @Column(name = PlanMobileTrapKind.PK_PLANMOBILETRAPKIND)
    Integer id;

    @Column(name = PlanMobileTrapKind.FK_PLANMOBILEJOB, foreignKey = "PlanMobileJob")
    Integer planMobileJobId;

    @Column(name = PlanMobileTrapKind.FK_TRAPKIND, foreignKey = "TrapKind")
    Integer trapKindId;

    @Column(name = PlanMobileTrapKind.FLAG_TRAPKIND_PLANNED)
    Boolean isPlanned;

    @Column(name = PlanMobileTrapKind.FLAG_USER_CHANGEABLE)
    Boolean isUserChangeable;


    /**
     * Deletes the row with this id through a bound argument. Any exception is logged and
     * swallowed, so the caller gets no signal that the delete failed. A null id becomes the text
     * "null", which matches no integer key.
     */
    public void remove() {
        try {
            SQLiteDatabase db = Database.getInstance().getWritableDatabase();
            db.delete(PlanMobileTrapKind.TABLE_NAME, PlanMobileTrapKind.PK_PLANMOBILETRAPKIND + " = ?", new String[]{ String.valueOf(id) });
        }
        catch (Exception e) {
            Log.e("Database", "Deletion from database not possible: " + e);
        }
    }

    /**
     * Gets the mobile trap kinds associated with the task.
     * @param planmobile Id of the plan mobile job
     * @return Mobile trap kinds associated with the task
     */
    public static List<PlanMobileTrapKind> getMobileTrapKinds(int planmobile) {
        // Returns every trap-kind row whose job foreign key equals the given id, in the order the
        // query yields them.
        return Select.from(PlanMobileTrapKind.class)
                .whereColumnEquals(PlanMobileTrapKind.FK_PLANMOBILEJOB, planmobile)
                .queryAll();
    }

    static Importable getImportable(String table, String version, boolean user, int importMessage, int order) {
        return new DatabaseImporter.BaseImportable(table, version, user, importMessage, order) {
            /**
             * Cleans the table based on the current user's not completed plan mobile jobs.
             * @param db Database to clean
             */
            @Override
            public void cleanTable(SQLiteDatabase db) {
                // Runs one DELETE per not-completed job of the current user; an empty list deletes
                // nothing.
                List<PlanMobileJob> planMobileJobs = PlanMobileJob.getPlanMobileJobsForEmployeeNotCompleted(PrefUtils.getCurrentUserId());
                for(PlanMobileJob planMobileJob : planMobileJobs) {
                    // The subquery selects the job key only if that job exists in planmobilejob,
                    // so rows are removed only for jobs still present there. The id is
                    // concatenated into the SQL text instead of being bound.
                    db.execSQL("DELETE FROM " + getTableName() + " WHERE " + PlanMobileTrapKind.FK_PLANMOBILEJOB + " in(SELECT pk_planmobilejob FROM planmobilejob WHERE pk_planmobilejob = " + planMobileJob.id() + ")");
                }
            }
        };
    }
}
