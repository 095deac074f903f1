/*
 * Maps rows of the planmobiledetail table to PlanMobileDetails objects, with fields declared in
 * PlanMobileDetailsSchema. register installs an importable whose cleanTable clears this user's
 * open job details before import, and it adds the create and drop statements to Database.
 * fromCursor and findById turn rows into objects, and chained setters change fields.
 * getPlanMobileJob and getTechnician load related records on first use.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;
import com.dalratia.pestsoft.ftp.Importable;

public final class PlanMobileDetails extends PlanMobileDetailsSchema {

	public static final String TABLE_NAME = "planmobiledetail";

	// columns
	public static final String PK_PLANMOBILEDETAIL = "pk_planmobiledetail";
	public static final String FK_PLANMOBILEJOB = "fk_planmobilejob";
	public static final String FK_TECHNICIAN = "fk_technician";
	public static final String ENTITY_TYPE = "entity_type";
	public static final String ENTITY_PK = "entity_pk";
	public static final String FILTER_TYPE = "filter_type";
	public static final String SORT = "sort";
	public static final String REFERENCE_TYPE = "reference_type";
	public static final String REFERENCE_PK = "reference_pk";
    
    public PlanMobileDetails() {
    	
    }

    public static void register() {
    	// Unlike PestType, this uses the schema's getImportable, so an import first runs its
    	// cleanTable; the user flag passed here is true.
    	Importable importable = getImportable(TABLE_NAME, "1", true, R.string.ImportPlanMobileJob, 9);
        DatabaseImporter.addImportable(PlanMobileDetails.class, importable);
        Database.addTableSchema(createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    public Integer id() {
        return id;
    }

    public PlanMobileDetails id(Integer id) {
        this.id = id;
        return this;
    }

	public Integer planMobileJobId() {
		return planMobileJobId;
	}

	public PlanMobileDetails planMobileJobId(Integer planMobileJobId) {
		this.planMobileJobId = planMobileJobId;
		return this;
	}
	
    /**
     * Holds the job found by getPlanMobileJob; it stays null until a lookup finds a job, so a
     * missing job is queried again on every call.
     */
    private PlanMobileJob __getPlanMobileJob = null;

	public PlanMobileJob getPlanMobileJob() {
		if (__getPlanMobileJob == null)
			__getPlanMobileJob = PlanMobileJob.findById(planMobileJobId);
        return __getPlanMobileJob;
	}

	public Integer technicianId() {
		return technicianId;
	}

	public PlanMobileDetails technicianId(Integer technicianId) {
		this.technicianId = technicianId;
		return this;
	}
	
    /**
     * The same lazy cache, here for the Employee behind technicianId.
     */
    private Employee __getTechnician = null;

	public Employee getTechnician() {
		if (__getTechnician == null)
			__getTechnician = Employee.findById(technicianId);
        return __getTechnician;
	}

	/**
	 * Holds an EntityType code, so compare it with EntityType.value() rather than with the enum
	 * itself.
	 */
	public Integer entityType() {
		return entityType;
	}

	public PlanMobileDetails entityType(Integer entityType) {
		this.entityType = entityType;
		return this;
	}

	public Integer entityId() {
		return entityId;
	}

	public PlanMobileDetails entityId(Integer entityId) {
		this.entityId = entityId;
		return this;
	}

	/**
	 * Holds a FilterType code, just as referenceType below holds a ReferenceType code.
	 */
	public Integer filterType() {
		return filterType;
	}

	public PlanMobileDetails filterType(Integer filterType) {
		this.filterType = filterType;
		return this;
	}

	public Integer sort() {
		return sort;
	}

	public PlanMobileDetails sort(Integer sort) {
		this.sort = sort;
		return this;
	}

	public Integer referenceType() {
		return referenceType;
	}

	public PlanMobileDetails referenceType(Integer referenceType) {
		this.referenceType = referenceType;
		return this;
	}

	public Integer referenceId() {
		return referenceId;
	}

	public PlanMobileDetails referenceId(Integer referenceId) {
		this.referenceId = referenceId;
		return this;
	}

	/**
	 * Every column is read with getIntColumnFromCursor, since all nine are INTEGER; the cursor
	 * must already sit on a row.
	 */
	public static PlanMobileDetails fromCursor(Cursor cursor) {
        PlanMobileDetails details = new PlanMobileDetails();
        details.id = DatabaseUtils.getIntColumnFromCursor(cursor, PK_PLANMOBILEDETAIL);
        details.planMobileJobId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_PLANMOBILEJOB);
		details.technicianId = DatabaseUtils.getIntColumnFromCursor(cursor,FK_TECHNICIAN);
		details.entityType = DatabaseUtils.getIntColumnFromCursor(cursor, ENTITY_TYPE);
		details.entityId = DatabaseUtils.getIntColumnFromCursor(cursor, ENTITY_PK);
		details.filterType = DatabaseUtils.getIntColumnFromCursor(cursor, FILTER_TYPE);
		details.sort = DatabaseUtils.getIntColumnFromCursor(cursor, SORT);
		details.referenceType = DatabaseUtils.getIntColumnFromCursor(cursor, REFERENCE_TYPE);
		details.referenceId = DatabaseUtils.getIntColumnFromCursor(cursor, REFERENCE_PK);

        return details;
    }

    /**
     * The result is whatever queryObject returns for the matching rows, and the table does not
     * enforce unique keys.
     */
    public static PlanMobileDetails findById(Integer id) {
        return Select.from(PlanMobileDetails.class).whereColumnEquals(PK_PLANMOBILEDETAIL, id).queryObject();
    }

	/**
	 * Builds "CREATE TABLE IF NOT EXISTS planmobiledetail" with nine INTEGER columns and no
	 * PRIMARY KEY clause, so SQLite accepts repeated pk_planmobiledetail values.
	 */
	static String createTable(){
		final StringBuilder query = new StringBuilder();

		query.append("CREATE TABLE IF NOT EXISTS ");
		query.append(TABLE_NAME);
		query.append(" (");
		query.append(PK_PLANMOBILEDETAIL);
		query.append(" INTEGER, ");
		query.append(FK_PLANMOBILEJOB);
		query.append(" INTEGER, ");
		query.append(FK_TECHNICIAN);
		query.append(" INTEGER, ");
		query.append(ENTITY_TYPE);
		query.append(" INTEGER, ");
		query.append(ENTITY_PK);
		query.append(" INTEGER, ");
		query.append(FILTER_TYPE);
		query.append(" INTEGER, ");
		query.append(SORT);
		query.append(" INTEGER, ");
		query.append(REFERENCE_TYPE);
		query.append(" INTEGER, ");
		query.append(REFERENCE_PK);
		query.append(" INTEGER");
		query.append(");");

		return query.toString();

	}
    

}
