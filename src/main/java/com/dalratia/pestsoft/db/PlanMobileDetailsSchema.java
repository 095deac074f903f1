/*
 * Holds the column fields of planmobiledetail rows and the queries over them. These cover lookups
 * of details by plan job, with optional entity, filter and reference conditions, the deletion of
 * one row by its key, and the import cleanup used by PlanMobileDetails.register. The three enums
 * give the integer codes stored in the entity_type, filter_type and reference_type columns, and
 * each prints as its number rather than its name.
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

import java.util.ArrayList;
import java.util.List;

@Table(name = "planmobiledetail", version = "1", importMessage = R.string.ImportPlanMobileJob, user = true)
public class PlanMobileDetailsSchema {

    @Column(name = "pk_planmobiledetail")
	Integer id;
    @Column(name = "fk_planmobilejob", foreignKey = "PlanMobileJob")
	Integer planMobileJobId;
    @Column(name = "fk_technician", foreignKey = "Employee")
	Integer technicianId;
    @Column(name = "entity_type")
	Integer entityType;
    @Column(name = "entity_pk")
	Integer entityId;
    @Column(name = "filter_type")
	Integer filterType;
    @Column(name = "sort")
	Integer sort;
    @Column(name = "reference_type")
	Integer referenceType;
    @Column(name = "reference_pk")
	Integer referenceId;
    
    /**
     * Deletes rows whose pk_planmobiledetail equals this id, passed as a bound argument. Any
     * exception is logged under the tag Database and not rethrown, so callers get no sign that the
     * delete failed.
     */
    public void remove() {
        try {
            Database.getInstance().getWritableDatabase().delete("planmobiledetail", "pk_planmobiledetail = ?", new String[]{
                    String.valueOf(id)
            });
        } catch (Exception e) {
            Log.e("Database", "Deletion from database not possible: " + e);
        }
    }
    
    /**
     * Returns every detail row of the given plan job, in whatever order the query yields.
     */
    public static List<PlanMobileDetails> getMobileDetails(int planMobileJobId) {
        return Select.from(PlanMobileDetails.class)
                .whereColumnEquals(PlanMobileDetails.FK_PLANMOBILEJOB, planMobileJobId)
                .queryAll();
    }
    
    /**
     * All five conditions are chained, so a row must match the job, entity type, filter type,
     * reference type and reference key at once.
     */
    public static List<PlanMobileDetails> getMobileDetails(int planMobileJobId, int entityType, int filterType, int referenceType, int referenceId) {
    	return Select.from(PlanMobileDetails.class)
                .whereColumnEquals(PlanMobileDetails.FK_PLANMOBILEJOB, planMobileJobId)
                .whereColumnEquals(PlanMobileDetails.ENTITY_TYPE, entityType)
				.whereColumnEquals(PlanMobileDetails.FILTER_TYPE, filterType)
				.whereColumnEquals(PlanMobileDetails.REFERENCE_TYPE, referenceType)
				.whereColumnEquals(PlanMobileDetails.REFERENCE_PK, referenceId)
                .queryAll();
    }
    
    /**
     * The enum is converted with value(), so the column is compared with its integer code, for
     * example 7 for PEST.
     */
    public static List<PlanMobileDetails> getMobileDetails(int planMobileJobId, EntityType entityType) {
        return Select.from(PlanMobileDetails.class)
                .whereColumnEquals(PlanMobileDetails.FK_PLANMOBILEJOB, planMobileJobId)
                .whereColumnEquals(PlanMobileDetails.ENTITY_TYPE, entityType.value())
                .queryAll();
	}
    
    /**
     * Keeps the input order and gives one string per detail, duplicates included; an empty list
     * gives an empty list.
     */
    public static List<String> getEntityIds(List<PlanMobileDetails> planMobileDetails) {
    	List<String> entityIds = new ArrayList<String>();
    	for(PlanMobileDetails mobileDetails: planMobileDetails)
    		entityIds.add(mobileDetails.entityId().toString());
    	return entityIds;
	}

    static Importable getImportable(final String tableName, final String version, final boolean user, final int importMessage, final int order) {
        return new DatabaseImporter.BaseImportable(tableName, version, user, importMessage, order) {

            // Before import, removes the details of each job returned as not completed for the
            // current user, then the details with job id 0. Details of completed jobs and of other
            // users' jobs stay. With open jobs 5 and 8, three DELETE statements run: one for 5,
            // one for 8, then one for 0.
            @Override
            public void cleanTable(SQLiteDatabase database) {
                // Delete details of plan jobs which are not completed for current employee
                List<PlanMobileJob> mobileJobs = PlanMobileJob.getPlanMobileJobsForEmployeeNotCompleted(PrefUtils.getCurrentUserId());
                for (PlanMobileJob mobileJob : mobileJobs)
                    database.execSQL("DELETE FROM " + getTableName() + " WHERE " + PlanMobileDetails.FK_PLANMOBILEJOB + " in(SELECT pk_planmobilejob FROM planmobilejob WHERE pk_planmobilejob = " + mobileJob.id() + ")");
                database.execSQL("DELETE FROM " + getTableName() + " WHERE " + PlanMobileDetails.FK_PLANMOBILEJOB + " = 0");
            }
        };
    }

	/**
	 * Entity types (EntityType)
	 */
	public enum EntityType {
		/**
		 * These codes are stored in entity_type. toString returns the code, so string
		 * concatenation gives "7" for PEST rather than the name.
		 */
		SYSTEM(1), ROOM(2), SECTION(3), BUILDING(4), OBJECT(5), SYSTEMKIND(6), PEST(
				7), ZONE(8), CONTACT(9), PRODUCT(10), SYSTEMTYPE(11), PLANZEILE(
				12), AKTION(13), TENANT(14), EMPLOYEE(15);

		private int id;

		private EntityType(int id) {
			this.id = id;
		}

		public int value() {
			return id;
		}

		public String toString() {
			return String.valueOf(id);
		}
	}

	/**
	 * Reference types (ReferenceType)
	 */
	public enum ReferenceType {
		/**
		 * Shared kinds use the same codes as in EntityType, and there are no codes 9, 10, 14 or 15
		 * here.
		 */
		SYSTEM(1), ROOM(2), SECTION(3), BUILDING(4), OBJECT(5), SYSTEMKIND(6), PEST(
				7), ZONE(8), SYSTEMTYPE(11), PLANLINE(12), AKTION(13);

		private int id;

		private ReferenceType(int id) {
			this.id = id;
		}

		public int value() {
			return id;
		}

		public String toString() {
			return String.valueOf(id);
		}
	}

	/**
	 * Filter types (FilterType)
	 */
	public enum FilterType {
		/**
		 * Codes 1 to 6 are what the filter_type column holds.
		 */
		FILTER(1), FAVOURITE(2), SUGGESTION(3), DISABLED(4), WITH_INFESTATION(
				5), WITH_INFESTATION_TRESHHOLD(6);

		private int id;

		private FilterType(int id) {
			this.id = id;
		}

		public int value() {
			return id;
		}

		public String toString() {
			return String.valueOf(id);
		}
	}
}
