/*
 * Maps one row of the mobilejob SQLite table to a Java object and writes sets of such rows as a
 * semicolon-separated text export. Each fluent setter stores its value twice. It goes into a
 * field, which the getters, the export and saveAsNew read. It also goes into the pending
 * ContentValues cv, which save() writes with an update-or-insert keyed on pk_mobilejob and then
 * clears. fromCursor fills the fields directly, so a loaded job has nothing pending until a setter
 * runs. Lookup getters for most foreign keys cache the related row until the matching id setter
 * resets it. delete only flags the row's action type, while remove deletes the row.
 */
package com.dalratia.pestsoft.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalratia.pestsoft.ftp.Exportable;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.PrefUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.UUID;

/**
 * The value fields (id, actionType, plannedOrderId and the rest) are inherited from
 * MobileJobSchema. This class adds the column names, pending-change tracking, lookups, persistence
 * and export on top of them.
 */
public final class MobileJob extends MobileJobSchema {
	
	// table-name
	public static final String TABLE_NAME = "mobilejob";

	// column names
	public static final String ACTIONTYPE = "actiontype";
	/**
	 * Text primary key. The constructor fills it with a random UUID when none is given, and save,
	 * delete and remove all match rows on it.
	 */
	public static final String PK_MOBILEJOB = "pk_mobilejob";
	public static final String FK_PLANNEDORDER = "fk_plannedorder";
	public static final String ORDER_NUMBER = "order_number";
	public static final String FK_OBJECT = "fk_object";
	public static final String FK_ADDRESS_OBJECT = "fk_address_object";
	public static final String FK_SERVICETYPE_PLANNED = "fk_servicetype_planned";
	public static final String FK_SERVICETYPEADD_PLANNED = "fk_servicetypeadd_planned";
	public static final String ORDER_DATE_EXECUTED = "order_date_executed";
	public static final String FK_JOB_FOR_EMPLOYEE = "fk_job_for_employee";
	public static final String FK_ORDER_RESPONSIBLE_EMPLOYEE = "fk_order_responsible_employee";
	public static final String FLAG_MORE_EMPLOYEES = "flag_more_employees";
	public static final String FK_OBJECT_CONTACT = "fk_object_contact";
	public static final String JOB_INSTRUCTION = "job_instruction";
	public static final String FK_SERVICETYPE_EXECUTED = "fk_servicetype_executed";
	public static final String FK_SERVICETYPEADD_EXECUTED = "fk_servicetypeadd_executed";
	public static final String FLAG_FOLLOWUP_REQIURED = "flag_followup_reqiured";
	public static final String FK_SERVICETYPE_FOLLOWUP = "fk_servicetype_followup";
	public static final String FK_SERVICETYPEADD_FOLLOWUP = "fk_servicetypeadd_followup";
	public static final String FLAG_JOB_FINISHED = "flag_job_finished";
	public static final String FLAG_MANUAL_NOTES = "flag_manual_notes";
	public static final String COUNT_WORKER_ITEMS = "count_worker_items";
	public static final String COUNT_PRODUCT_ITEMS = "count_product_items";
	public static final String COUNT_TRAP_ITEMS = "count_trap_items";
	public static final String COUNT_TRAPPEST_ITEMS = "count_trappest_items";
	public static final String COUNT_ACTION_ITEMS = "count_action_items";
	public static final String COUNT_ATTACH_ITEMS = "count_attach_items";
	public static final String USED_NFC = "used_NFC";
	public static final String USED_QRCODES = "used_QRcodes";
	public static final String CUSTOMER_SIGNATURE_FILENAME = "customer_signature_filename";
	public static final String FK_ADDRESS_SIGNATORY = "fk_address_signatory";
	public static final String SIGNATORY = "signatory";
	public static final String FK_SERVICETYPEADD_2_EXECUTED = "fk_servicetypeadd_2_executed";
	public static final String CONTROL_DATETIME = "control_datetime";
	public static final String CONTROL_TIMEZONE = "control_timezone";
	public static final String CONTROL_DIFFERENCE = "control_difference";
	public static final String JOB_COLOR = "job_color";
	public static final String COUNT_BUILDING_ITEMS = "count_building_items";
	public static final String COUNT_SECTION_ITEMS = "count_section_items";
	public static final String COUNT_ROOM_ITEMS = "count_room_items";
	public static final String COUNT_SYSTEM_ITEMS = "count_system_items";
	public static final String FK_PLANMOBILEWORKER = "fk_planmobileworker";
	/**
	 * Stored, read back and copied by saveAsNew like the other columns, but left out of both the
	 * export header and the export rows.
	 */
	public static final String LOCAL_STATE = "local_state";
	
	/**
	 * Pending column values set since the last save(). save writes exactly these and then clears
	 * them, so an update never touches a column that was not set.
	 */
	private ContentValues cv = new ContentValues();
	
	/**
	 * Cached results of the lookup getters below, one per foreign key that has a lookup. Each id
	 * setter resets its cache to null, so the next get reloads using the new id. Object here is a
	 * type with a static findById, not java.lang.Object.
	 */
	private Object __getObject = null;
	private Address __getAddressObject = null;
	private ServiceType __getServiceTypePlanned = null;
	private ServiceTypeAdd __getServiceTypeAddPlanned = null;
	private Employee __getJobForEmployee = null;
	private Employee __getOrderResponsibleEmployee = null;
	private ServiceType __getServiceTypeExecuted = null;
	private ServiceTypeAdd __getServiceTypeAddExecuted = null;
	private ServiceType __getServiceTypeFollowUp = null;
	private ServiceTypeAdd __getServiceTypeAddFollowUp = null;
	private ServiceTypeAdd __getServicetypeadd2executed = null;
	
	/**
	 * Leaves cv empty and the key unset. fromCursor uses this constructor and then assigns every
	 * field directly.
	 */
	public MobileJob() {
		
	}

	/**
	 * Builds a new job whose key is already pending in cv. The first save() that finds no row with
	 * this key therefore inserts a row that carries the key.
	 */
	public MobileJob(String pk) {
		// A null key is replaced by a random UUID string, so passing null creates a job with a
		// newly generated key.
		if (pk == null)
			pk = UUID.randomUUID().toString();
		cv.put(PK_MOBILEJOB, pk);
		this.id = pk;		
	}
	
	/**
	 * Registers two statements with Database: the CREATE statement built by createTable and a
	 * matching DROP TABLE IF EXISTS for this table.
	 */
	public static void register() {
		Database.addTableSchema(createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
	}
		
	public ExportActionType actionType() {
		return this.actionType;
	}
	
	/**
	 * The argument must not be null, because its value is read before anything is stored. The
	 * pending column gets that value and the field keeps the enum.
	 */
	public MobileJob actionType(ExportActionType actionType) {
		cv.put(ACTIONTYPE, actionType.value);
		this.actionType = actionType;
		return this;
	}
	
	public String id() {
		return this.id;
	}
	
	public Integer plannedOrderId() {
		return this.plannedOrderId;
	}
	
	/**
	 * Null setters follow one pattern: the field keeps null, but the pending column gets 0. After
	 * save() the row therefore holds 0 rather than NULL. saveAsNew instead skips null fields and
	 * leaves those columns NULL.
	 */
	public MobileJob plannedOrderId(Integer plannedOrderId) {
		cv.put(FK_PLANNEDORDER, plannedOrderId == null ? 0 : plannedOrderId);
		this.plannedOrderId = plannedOrderId;
		return this;
	}
	
	public String orderNumber() {
		return this.orderNumber;
	}
	
	public MobileJob orderNumber(String orderNumber) {
		// A null text value is stored as an empty string in the pending column, while the field
		// stays null.
		cv.put(ORDER_NUMBER, orderNumber == null ? "" : orderNumber);
		this.orderNumber = orderNumber;
		return this;
	}
	
	public Integer objectId() {
		return this.objectId;
	}
	
	/**
	 * Changing the id drops the cached lookup so that getObject() queries again with the new id.
	 * Without this reset, the row for the old id would still be returned.
	 */
	public MobileJob objectId(Integer objectId) {
		cv.put(FK_OBJECT, objectId == null ? 0 : objectId);
		this.objectId = objectId;
		this.__getObject = null;
		return this;
	}
	
	/**
	 * The first non-null lookup is cached until objectId(...) is called. A lookup that returns
	 * null is repeated on every call.
	 */
	public Object getObject() {
		if (this.__getObject == null)
			this.__getObject = Object.findById(this.objectId);
		return this.__getObject;
	}
	
	public Integer addressObjectId() {
		return this.addressObjectId;
	}
	
	public MobileJob addressObjectId(Integer addressObjectId) {
		cv.put(FK_ADDRESS_OBJECT, addressObjectId == null ? 0 : addressObjectId);
		this.addressObjectId = addressObjectId;
		this.__getAddressObject = null;
		return this;
	}
	
	/**
	 * Same caching as getObject. A found address is kept until addressObjectId(...) is called, and
	 * a null result is looked up again on every call.
	 */
	public Address getAddressObject() {
		if (this.__getAddressObject == null)
			this.__getAddressObject = Address.findById(this.addressObjectId);
		return this.__getAddressObject;
	}
	
	public Integer serviceTypePlannedId() {
		return this.serviceTypePlannedId;
	}
	
	public MobileJob serviceTypePlannedId(Integer serviceTypePlannedId) {
		cv.put(FK_SERVICETYPE_PLANNED, serviceTypePlannedId == null ? 0 : serviceTypePlannedId);
		this.serviceTypePlannedId = serviceTypePlannedId;
		this.__getServiceTypePlanned = null;
		return this;
	}
	
	public ServiceType getServiceTypePlanned() {
		if (this.__getServiceTypePlanned == null)
			this.__getServiceTypePlanned = ServiceType.findById(this.serviceTypePlannedId);
		return this.__getServiceTypePlanned;
	}
	
	public Integer serviceTypeAddPlannedId() {
		return this.serviceTypeAddPlannedId;
	}
	
	public MobileJob serviceTypeAddPlannedId(Integer serviceTypeAddPlannedId) {
		cv.put(FK_SERVICETYPEADD_PLANNED, serviceTypeAddPlannedId == null ? 0 : serviceTypeAddPlannedId);
		this.serviceTypeAddPlannedId = serviceTypeAddPlannedId;
		this.__getServiceTypeAddPlanned = null;
		return this;
	}
	
	public ServiceTypeAdd getServiceTypeAddPlanned() {
		if (this.__getServiceTypeAddPlanned == null)
			this.__getServiceTypeAddPlanned = ServiceTypeAdd.findById(this.serviceTypeAddPlannedId);
		return this.__getServiceTypeAddPlanned;
	}
	
	public Date orderDateExecuted() {
		return this.orderDateExecuted;
	}
	
	public MobileJob orderDateExecuted(Date orderDateExecuted) {
		// A date is stored as text in the pattern yyyy-MM-dd HH:mm:ss, and fromCursor parses it
		// back with the same pattern. Milliseconds are not kept, so a value set at 10:15:30.750
		// reads back as 10:15:30. Null becomes an empty string.
		cv.put(ORDER_DATE_EXECUTED, orderDateExecuted == null ? "" : DateUtils.format("yyyy-MM-dd HH:mm:ss", orderDateExecuted));
		this.orderDateExecuted = orderDateExecuted;
		return this;
	}
	
	public Integer jobForEmployeeId() {
		return this.jobForEmployeeId;
	}
	
	public MobileJob jobForEmployeeId(Integer jobForEmployeeId) {
		cv.put(FK_JOB_FOR_EMPLOYEE, jobForEmployeeId == null ? 0 : jobForEmployeeId);
		this.jobForEmployeeId = jobForEmployeeId;
		this.__getJobForEmployee = null;
		return this;
	}
	
	/**
	 * Both employee lookups use Employee.findById but keep separate caches. The two employees can
	 * therefore differ, and each cache resets only through its own id setter.
	 */
	public Employee getJobForEmployee() {
		if (this.__getJobForEmployee == null)
			this.__getJobForEmployee = Employee.findById(this.jobForEmployeeId);
		return this.__getJobForEmployee;
	}
	
	public Integer orderResponsibleEmployeeId() {
		return this.orderResponsibleEmployeeId;
	}
	
	public MobileJob orderResponsibleEmployeeId(Integer orderResponsibleEmployeeId) {
		cv.put(FK_ORDER_RESPONSIBLE_EMPLOYEE, orderResponsibleEmployeeId == null ? 0 : orderResponsibleEmployeeId);
		this.orderResponsibleEmployeeId = orderResponsibleEmployeeId;
		this.__getOrderResponsibleEmployee = null;
		return this;
	}
	
	public Employee getOrderResponsibleEmployee() {
		if (this.__getOrderResponsibleEmployee == null)
			this.__getOrderResponsibleEmployee = Employee.findById(this.orderResponsibleEmployeeId);
		return this.__getOrderResponsibleEmployee;
	}
	
	public Boolean areMoreEmployees() {
		return this.areMoreEmployees;
	}
	
	public MobileJob areMoreEmployees(Boolean areMoreEmployees) {
		// A null flag is stored as false. The export writes the same flag as 1 or 0.
		cv.put(FLAG_MORE_EMPLOYEES, areMoreEmployees == null ? false : areMoreEmployees);
		this.areMoreEmployees = areMoreEmployees;
		return this;
	}
	
	public Integer objectContactId() {
		return this.objectContactId;
	}
	
	/**
	 * Unlike the other foreign keys, this one, the signatory address id and the plan worker id
	 * have no lookup getter, so their setters reset no cache.
	 */
	public MobileJob objectContactId(Integer objectContactId) {
		cv.put(FK_OBJECT_CONTACT, objectContactId == null ? 0 : objectContactId);
		this.objectContactId = objectContactId;
		return this;
	}
	
	public String jobInstruction() {
		return this.jobInstruction;
	}
	
	public MobileJob jobInstruction(String jobInstruction) {
		cv.put(JOB_INSTRUCTION, jobInstruction == null ? "" : jobInstruction);
		this.jobInstruction = jobInstruction;
		return this;
	}
	
	public Integer serviceTypeExecutedId() {
		return this.serviceTypeExecutedId;
	}
	
	public MobileJob serviceTypeExecutedId(Integer serviceTypeExecutedId) {
		cv.put(FK_SERVICETYPE_EXECUTED, serviceTypeExecutedId == null ? 0 : serviceTypeExecutedId);
		this.serviceTypeExecutedId = serviceTypeExecutedId;
		this.__getServiceTypeExecuted = null;
		return this;
	}
	
	/**
	 * Planned, executed and follow-up service types each keep their own cache, and all three are
	 * filled by ServiceType.findById with their own id.
	 */
	public ServiceType getServiceTypeExecuted() {
		if (this.__getServiceTypeExecuted == null)
			this.__getServiceTypeExecuted = ServiceType.findById(this.serviceTypeExecutedId);
		return this.__getServiceTypeExecuted;
	}

	public Integer serviceTypeAddExecutedId() {
		return this.serviceTypeAddExecutedId;
	}
	
	public MobileJob serviceTypeAddExecutedId(Integer serviceTypeAddExecutedId) {
		cv.put(FK_SERVICETYPEADD_EXECUTED, serviceTypeAddExecutedId == null ? 0 : serviceTypeAddExecutedId);
		this.serviceTypeAddExecutedId = serviceTypeAddExecutedId;
		this.__getServiceTypeAddExecuted = null;
		return this;
	}
	
	/**
	 * There are four ServiceTypeAdd lookups: planned, executed, follow-up and the second executed
	 * one. Each keeps its own cache and is reset only by its own setter.
	 */
	public ServiceTypeAdd getServiceTypeAddExecuted() {
		if (this.__getServiceTypeAddExecuted == null)
			this.__getServiceTypeAddExecuted = ServiceTypeAdd.findById(this.serviceTypeAddExecutedId);
		return this.__getServiceTypeAddExecuted;
	}
	
	public Boolean isFollowUpRequired() {
		return this.isFollowUpRequired;
	}
	
	public MobileJob isFollowUpRequired(Boolean isFollowUpRequired) {
		cv.put(FLAG_FOLLOWUP_REQIURED, isFollowUpRequired == null ? false : isFollowUpRequired);
		this.isFollowUpRequired = isFollowUpRequired;
		return this;
	}
	
	public Integer serviceTypeFollowUpId() {
		return this.serviceTypeFollowUpId;
	}
	
	public MobileJob serviceTypeFollowUpId(Integer serviceTypeFollowUpId) {
		cv.put(FK_SERVICETYPE_FOLLOWUP, serviceTypeFollowUpId == null ? 0 : serviceTypeFollowUpId);
		this.serviceTypeFollowUpId = serviceTypeFollowUpId;
		this.__getServiceTypeFollowUp = null;
		return this;
	}
	
	public ServiceType getServiceTypeFollowUp() {
		if (this.__getServiceTypeFollowUp == null)
			this.__getServiceTypeFollowUp = ServiceType.findById(this.serviceTypeFollowUpId);
		return this.__getServiceTypeFollowUp;
	}
	
	public Integer serviceTypeAddFollowUpId() {
		return this.serviceTypeAddFollowUpId;
	}
	
	public MobileJob serviceTypeAddFollowUpId(Integer serviceTypeAddFollowUpId) {
		cv.put(FK_SERVICETYPEADD_FOLLOWUP, serviceTypeAddFollowUpId == null ? 0 : serviceTypeAddFollowUpId);
		this.serviceTypeAddFollowUpId = serviceTypeAddFollowUpId;
		this.__getServiceTypeAddFollowUp = null;
		return this;
	}
	
	public ServiceTypeAdd getServiceTypeAddFollowUp() {
		if (this.__getServiceTypeAddFollowUp == null)
			this.__getServiceTypeAddFollowUp = ServiceTypeAdd.findById(this.serviceTypeAddFollowUpId);
		return this.__getServiceTypeAddFollowUp;
	}
	
	public Boolean isJobFinished() {
		return this.isJobFinished;
	}
	
	public MobileJob isJobFinished(Boolean isJobFinished) {
		cv.put(FLAG_JOB_FINISHED, isJobFinished == null ? false : isJobFinished);
		this.isJobFinished = isJobFinished;
		return this;
	}
	
	public Boolean hasManualNotes() {
		return this.hasManualNotes;
	}
	
	public MobileJob hasManualNotes(Boolean hasManualNotes) {
		cv.put(FLAG_MANUAL_NOTES, hasManualNotes == null ? false : hasManualNotes);
		this.hasManualNotes = hasManualNotes;
		return this;
	}
	
	public Integer countWorkerItems() {
		return this.countWorkerItems;
	}
	
	/**
	 * Count setters store null as 0, like the id setters. No range check is made, so negative
	 * counts are stored and exported unchanged.
	 */
	public MobileJob countWorkerItems(Integer countWorkerItems) {
		cv.put(COUNT_WORKER_ITEMS, countWorkerItems == null ? 0 : countWorkerItems);
		this.countWorkerItems = countWorkerItems;
		return this;
	}
	
	public Integer countProductItems() {
		return this.countProductItems;
	}
	
	public MobileJob countProductItems(Integer countProductItems) {
		cv.put(COUNT_PRODUCT_ITEMS, countProductItems == null ? 0 : countProductItems);
		this.countProductItems = countProductItems;
		return this;
	}
	
	public Integer countTrapItems() {
		return this.countTrapItems;
	}
	
	public MobileJob countTrapItems(Integer countTrapItems) {
		cv.put(COUNT_TRAP_ITEMS, countTrapItems == null ? 0 : countTrapItems);
		this.countTrapItems = countTrapItems;
		return this;
	}
	
	public Integer countTrapPestItems() {
		return this.countTrapPestItems;
	}
	
	public MobileJob countTrapPestItems(Integer countTrapPestItems) {
		cv.put(COUNT_TRAPPEST_ITEMS, countTrapPestItems == null ? 0 : countTrapPestItems);
		this.countTrapPestItems = countTrapPestItems;
		return this;
	}
	
	public Integer countActionItems() {
		return this.countActionItems;
	}
	
	public MobileJob countActionItems(Integer countActionItems) {
		cv.put(COUNT_ACTION_ITEMS, countActionItems == null ? 0 : countActionItems);
		this.countActionItems = countActionItems;
		return this;
	}
	
	public Integer countAttachItems() {
		return this.countAttachItems;
	}
	
	public MobileJob countAttachItems(Integer countAttachItems) {
		cv.put(COUNT_ATTACH_ITEMS, countAttachItems == null ? 0 : countAttachItems);
		this.countAttachItems = countAttachItems;
		return this;
	}
	
	public Boolean usedNFC() {
		return this.usedNFC;
	}
	
	public MobileJob usedNFC(Boolean usedNFC) {
		cv.put(USED_NFC, usedNFC == null ? false : usedNFC);
		this.usedNFC = usedNFC;
		return this;
	}
	
	public Boolean usedQRCodes() {
		return this.usedQRCodes;
	}
	
	public MobileJob usedQRCodes(Boolean usedQRCodes) {
		cv.put(USED_QRCODES, usedQRCodes == null ? false : usedQRCodes);
		this.usedQRCodes = usedQRCodes;
		return this;
	}
	
	public String customerSignatureFilename() {
		return this.customerSignatureFilename;
	}
	
	public MobileJob customerSignatureFilename(String customerSignatureFilename) {
		// Only the file name is stored here, written as given, with null turned into an empty
		// string.
		cv.put(CUSTOMER_SIGNATURE_FILENAME, customerSignatureFilename == null ? "" : customerSignatureFilename);
		this.customerSignatureFilename = customerSignatureFilename;
		return this;
	}
	
	public Integer addressSignatoryId() {
		return this.addressSignatoryId;
	}
	
	public MobileJob addressSignatoryId(Integer addressSignatoryId) {
		cv.put(FK_ADDRESS_SIGNATORY, addressSignatoryId == null ? 0 : addressSignatoryId);
		this.addressSignatoryId = addressSignatoryId;
		return this;
	}
	
	public String signatory() {
		return this.signatory;
	}
	
	public MobileJob signatory(String signatory) {
		cv.put(SIGNATORY, signatory == null ? "" : signatory);
		this.signatory = signatory;
		return this;
	}
	
	public Integer servicetypeadd2executed() {
		return this.servicetypeadd2executed;
	}
	
	/**
	 * The second executed service-type addition uses the same reset-then-cache pattern as the
	 * other ServiceTypeAdd keys, through getServicetypeadd2executed.
	 */
	public MobileJob servicetypeadd2executed(Integer servicetypeadd2executed) {
		cv.put(FK_SERVICETYPEADD_2_EXECUTED, servicetypeadd2executed == null ? 0 : servicetypeadd2executed);
		this.servicetypeadd2executed = servicetypeadd2executed;
		this.__getServicetypeadd2executed = null;
		return this;
	}
	
	public ServiceTypeAdd getServicetypeadd2executed() {
		if (this.__getServicetypeadd2executed == null)
			this.__getServicetypeadd2executed = ServiceTypeAdd.findById(this.servicetypeadd2executed);
		return this.__getServicetypeadd2executed;
	}
	
	public String controlDateTime() {
		return this.controlDateTime;
	}
	
	public MobileJob controlDateTime(String controlDateTime) {
		// Unlike orderDateExecuted, the control date and time is kept as plain text. No pattern is
		// applied, so the string is stored and exported exactly as set.
		cv.put(CONTROL_DATETIME, controlDateTime == null ? "" : controlDateTime);
		this.controlDateTime = controlDateTime;
		return this;
	}
	
	public String controlTimezone() {
		return this.controlTimezone;
	}
	
	public MobileJob controlTimezone(String controlTimezone) {
		cv.put(CONTROL_TIMEZONE, controlTimezone == null ? "" : controlTimezone);
		this.controlTimezone = controlTimezone;
		return this;
	}
	
	public Integer controlDifference() {
		return this.controlDifference;
	}
	
	public MobileJob controlDifference(Integer controlDifference) {
		// Stored as an integer like the counts; null becomes 0.
		cv.put(CONTROL_DIFFERENCE, controlDifference == null ? 0 : controlDifference);
		this.controlDifference = controlDifference;
		return this;
	}

	public String jobColor() {
		return this.jobColor;
	}
	
	public MobileJob jobColor(String jobColor) {
		// Text column. The export replaces the literal strings null, Null and NULL with an empty
		// value, as it does for every other text field.
		cv.put(JOB_COLOR, jobColor == null ? "" : jobColor);
		this.jobColor = jobColor;
		return this;
	}
	
	public Integer countBuildingItems() {
		return this.countBuildingItems;
	}
	
	public MobileJob countBuildingItems(Integer countBuildingItems) {
		cv.put(COUNT_BUILDING_ITEMS, countBuildingItems == null ? 0 : countBuildingItems);
		this.countBuildingItems = countBuildingItems;
		return this;
	}
	
	public Integer countSectionItems() {
		return this.countSectionItems;
	}
	
	public MobileJob countSectionItems(Integer countSectionItems) {
		cv.put(COUNT_SECTION_ITEMS, countSectionItems == null ? 0 : countSectionItems);
		this.countSectionItems = countSectionItems;
		return this;
	}
	
	public Integer countRoomItems() {
		return this.countRoomItems;
	}
	
	public MobileJob countRoomItems(Integer countRoomItems) {
		cv.put(COUNT_ROOM_ITEMS, countRoomItems == null ? 0 : countRoomItems);
		this.countRoomItems = countRoomItems;
		return this;
	}
	
	public Integer countSystemItems() {
		return this.countSystemItems;
	}
	
	public MobileJob countSystemItems(Integer countSystemItems) {
		cv.put(COUNT_SYSTEM_ITEMS, countSystemItems == null ? 0 : countSystemItems);
		this.countSystemItems = countSystemItems;
		return this;
	}
	
	public Integer planmobileWorkerId() {
		return this.planmobileWorkerId;
	}
	
	public MobileJob planmobileWorkerId(Integer planmobileWorkerId) {
		cv.put(FK_PLANMOBILEWORKER, planmobileWorkerId == null ? 0 : planmobileWorkerId);
		this.planmobileWorkerId = planmobileWorkerId;
		return this;
	}
	
	public LocalState localState() {
		return this.localState;
	}
	
	public MobileJob localState(LocalState localState) {
		// As with actionType(...), a null state fails when its value is read. The state is kept in
		// the table but never exported.
		cv.put(LOCAL_STATE, localState.value);
		this.localState = localState;
		return this;
	}
	
	/**
	 * Returns an Exportable that holds the given jobs. Nothing is read or written until export is
	 * called, so changes made to the jobs before then appear in the file. With no arguments, the
	 * file holds only the header line.
	 */
	public static Exportable createExportable(final MobileJob... objects) {
		return new Exportable() {
			
			@Override
			public String getFilename() {
				// The name is a timestamp with milliseconds, then _mobilejob_v5_u, then the
				// current user id; for user 7 it ends in _mobilejob_v5_u7. Each call reads the
				// current time, so two calls can give different names.
				return DateUtils.now("yyyyMMddHHmmss.SSS") + "_" + TABLE_NAME + "_v5_u" + PrefUtils.getCurrentUserId();
			}
			
			@Override
			public void export(OutputStream os) {
				// Uses the platform default charset. The writer is flushed but never closed, so
				// the caller still owns the stream and must close it.
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os));
				// One builder is reused for the header and for every row, and it is cleared with
				// setLength(0) before each row.
				StringBuilder sb = new StringBuilder();
				try {
					// The header holds 42 quoted column names separated by semicolons, in the same
					// order as the row values below. The last name has no trailing semicolon, and
					// LOCAL_STATE is not included.
					sb.append("\"").append(ACTIONTYPE).append("\";");
					sb.append("\"").append(PK_MOBILEJOB).append("\";");
					sb.append("\"").append(FK_PLANNEDORDER).append("\";");
					sb.append("\"").append(ORDER_NUMBER).append("\";");
					sb.append("\"").append(FK_OBJECT).append("\";");
					sb.append("\"").append(FK_ADDRESS_OBJECT).append("\";");
					sb.append("\"").append(FK_SERVICETYPE_PLANNED).append("\";");
					sb.append("\"").append(FK_SERVICETYPEADD_PLANNED).append("\";");
					sb.append("\"").append(ORDER_DATE_EXECUTED).append("\";");
					sb.append("\"").append(FK_JOB_FOR_EMPLOYEE).append("\";");
					sb.append("\"").append(FK_ORDER_RESPONSIBLE_EMPLOYEE).append("\";");
					sb.append("\"").append(FLAG_MORE_EMPLOYEES).append("\";");
					sb.append("\"").append(FK_OBJECT_CONTACT).append("\";");
					sb.append("\"").append(JOB_INSTRUCTION).append("\";");
					sb.append("\"").append(FK_SERVICETYPE_EXECUTED).append("\";");
					sb.append("\"").append(FK_SERVICETYPEADD_EXECUTED).append("\";");
					sb.append("\"").append(FLAG_FOLLOWUP_REQIURED).append("\";");
					sb.append("\"").append(FK_SERVICETYPE_FOLLOWUP).append("\";");
					sb.append("\"").append(FK_SERVICETYPEADD_FOLLOWUP).append("\";");
					sb.append("\"").append(FLAG_JOB_FINISHED).append("\";");
					sb.append("\"").append(FLAG_MANUAL_NOTES).append("\";");
					sb.append("\"").append(COUNT_WORKER_ITEMS).append("\";");
					sb.append("\"").append(COUNT_PRODUCT_ITEMS).append("\";");
					sb.append("\"").append(COUNT_TRAP_ITEMS).append("\";");
					sb.append("\"").append(COUNT_TRAPPEST_ITEMS).append("\";");
					sb.append("\"").append(COUNT_ACTION_ITEMS).append("\";");
					sb.append("\"").append(COUNT_ATTACH_ITEMS).append("\";");
					sb.append("\"").append(USED_NFC).append("\";");
					sb.append("\"").append(USED_QRCODES).append("\";");
					sb.append("\"").append(CUSTOMER_SIGNATURE_FILENAME).append("\";");
					sb.append("\"").append(FK_ADDRESS_SIGNATORY).append("\";");
					sb.append("\"").append(SIGNATORY).append("\";");
					sb.append("\"").append(FK_SERVICETYPEADD_2_EXECUTED).append("\";");
					sb.append("\"").append(CONTROL_DATETIME).append("\";");
					sb.append("\"").append(CONTROL_TIMEZONE).append("\";");
					sb.append("\"").append(CONTROL_DIFFERENCE).append("\";");
					sb.append("\"").append(JOB_COLOR).append("\";");
					sb.append("\"").append(COUNT_BUILDING_ITEMS).append("\";");
					sb.append("\"").append(COUNT_SECTION_ITEMS).append("\";");
					sb.append("\"").append(COUNT_ROOM_ITEMS).append("\";");
					sb.append("\"").append(COUNT_SYSTEM_ITEMS).append("\";");
					sb.append("\"").append(FK_PLANMOBILEWORKER).append("\"");
					// newLine writes the system line separator, so every record ends with it,
					// including the last.
					bw.append(sb.toString());
					bw.newLine();
					// Each row must list its values in the header's column order. Adding or moving
					// a column means changing both lists together, or every later value lands
					// under the wrong name.
					for (MobileJob obj : objects) {
						sb.setLength(0);
						// actionType must be set on every exported job, because its value is read
						// without a null check.
						sb.append("\"").append(obj.actionType.value).append("\";");
						// For text fields, null and the literal strings null, Null and NULL are
						// all written as an empty pair of quotes; an order number of NULL, for
						// example, becomes an empty quoted value. Other casings such as nUll pass
						// through unchanged.
						String id = ("null".equals(obj.id) || "Null".equals(obj.id) || "NULL".equals(obj.id) ? "" : obj.id);
						sb.append("\"").append(obj.id != null ? id : "").append("\";");
						// For integer fields, null is written as 0, so a missing id and an id of 0
						// look the same in the file. A value of 42 is written as 42 inside quotes.
						sb.append("\"").append(obj.plannedOrderId != null ? obj.plannedOrderId : "0").append("\";");
						String orderNumber = ("null".equals(obj.orderNumber) || "Null".equals(obj.orderNumber) || "NULL".equals(obj.orderNumber) ? "" : obj.orderNumber);
						sb.append("\"").append(obj.orderNumber != null ? orderNumber : "").append("\";");
						sb.append("\"").append(obj.objectId != null ? obj.objectId : "0").append("\";");
						sb.append("\"").append(obj.addressObjectId != null ? obj.addressObjectId : "0").append("\";");
						sb.append("\"").append(obj.serviceTypePlannedId != null ? obj.serviceTypePlannedId : "0").append("\";");
						sb.append("\"").append(obj.serviceTypeAddPlannedId != null ? obj.serviceTypeAddPlannedId : "0").append("\";");
						// The date uses the same yyyy-MM-dd HH:mm:ss pattern as the stored column,
						// so exported and stored dates have the same text form.
						sb.append("\"").append(DateUtils.format("yyyy-MM-dd HH:mm:ss", obj.orderDateExecuted)).append("\";");
						sb.append("\"").append(obj.jobForEmployeeId != null ? obj.jobForEmployeeId : "0").append("\";");
						sb.append("\"").append(obj.orderResponsibleEmployeeId != null ? obj.orderResponsibleEmployeeId : "0").append("\";");
						// For flags, only a non-null true is written as 1; null and false are both
						// written as 0.
						sb.append("\"").append(obj.areMoreEmployees != null && obj.areMoreEmployees ? "1" : "0").append("\";");
						sb.append("\"").append(obj.objectContactId != null ? obj.objectContactId : "0").append("\";");
						String jobInstruction = ("null".equals(obj.jobInstruction) || "Null".equals(obj.jobInstruction) || "NULL".equals(obj.jobInstruction) ? "" : obj.jobInstruction);
						sb.append("\"").append(obj.jobInstruction != null ? jobInstruction : "").append("\";");
						sb.append("\"").append(obj.serviceTypeExecutedId != null ? obj.serviceTypeExecutedId : "0").append("\";");
						sb.append("\"").append(obj.serviceTypeAddExecutedId != null ? obj.serviceTypeAddExecutedId : "0").append("\";");
						sb.append("\"").append(obj.isFollowUpRequired != null && obj.isFollowUpRequired ? "1" : "0").append("\";");
						sb.append("\"").append(obj.serviceTypeFollowUpId != null ? obj.serviceTypeFollowUpId : "0").append("\";");
						sb.append("\"").append(obj.serviceTypeAddFollowUpId != null ? obj.serviceTypeAddFollowUpId : "0").append("\";");
						sb.append("\"").append(obj.isJobFinished != null && obj.isJobFinished ? "1" : "0").append("\";");
						sb.append("\"").append(obj.hasManualNotes != null && obj.hasManualNotes ? "1" : "0").append("\";");
						sb.append("\"").append(obj.countWorkerItems != null ? obj.countWorkerItems : "0").append("\";");
						sb.append("\"").append(obj.countProductItems != null ? obj.countProductItems : "0").append("\";");
						sb.append("\"").append(obj.countTrapItems != null ? obj.countTrapItems : "0").append("\";");
						sb.append("\"").append(obj.countTrapPestItems != null ? obj.countTrapPestItems : "0").append("\";");
						sb.append("\"").append(obj.countActionItems != null ? obj.countActionItems : "0").append("\";");
						sb.append("\"").append(obj.countAttachItems != null ? obj.countAttachItems : "0").append("\";");
						sb.append("\"").append(obj.usedNFC != null && obj.usedNFC ? "1" : "0").append("\";");
						sb.append("\"").append(obj.usedQRCodes != null && obj.usedQRCodes ? "1" : "0").append("\";");
						String customerSignatureFilename = ("null".equals(obj.customerSignatureFilename) || "Null".equals(obj.customerSignatureFilename) || "NULL".equals(obj.customerSignatureFilename) ? "" : obj.customerSignatureFilename);
						sb.append("\"").append(obj.customerSignatureFilename != null ? customerSignatureFilename : "").append("\";");
						sb.append("\"").append(obj.addressSignatoryId != null ? obj.addressSignatoryId : "0").append("\";");
						String signatory = ("null".equals(obj.signatory) || "Null".equals(obj.signatory) || "NULL".equals(obj.signatory) ? "" : obj.signatory);
						sb.append("\"").append(obj.signatory != null ? signatory : "").append("\";");
						sb.append("\"").append(obj.servicetypeadd2executed != null ? obj.servicetypeadd2executed : "0").append("\";");
						String controlDateTime = ("null".equals(obj.controlDateTime) || "Null".equals(obj.controlDateTime) || "NULL".equals(obj.controlDateTime) ? "" : obj.controlDateTime);
						sb.append("\"").append(obj.controlDateTime != null ? controlDateTime : "").append("\";");
						String controlTimezone = ("null".equals(obj.controlTimezone) || "Null".equals(obj.controlTimezone) || "NULL".equals(obj.controlTimezone) ? "" : obj.controlTimezone);
						sb.append("\"").append(obj.controlTimezone != null ? controlTimezone : "").append("\";");
						sb.append("\"").append(obj.controlDifference != null ? obj.controlDifference : "0").append("\";");
						String jobColor = ("null".equals(obj.jobColor) || "Null".equals(obj.jobColor) || "NULL".equals(obj.jobColor) ? "" : obj.jobColor);
						sb.append("\"").append(obj.jobColor != null ? jobColor : "").append("\";");
						sb.append("\"").append(obj.countBuildingItems != null ? obj.countBuildingItems : "0").append("\";");
						sb.append("\"").append(obj.countSectionItems != null ? obj.countSectionItems : "0").append("\";");
						sb.append("\"").append(obj.countRoomItems != null ? obj.countRoomItems : "0").append("\";");
						sb.append("\"").append(obj.countSystemItems != null ? obj.countSystemItems : "0").append("\";");
						// The last value closes with a quote and no semicolon, matching the
						// header, so each line has 42 values.
						sb.append("\"").append(obj.planmobileWorkerId != null ? obj.planmobileWorkerId : "0").append("\"");
						bw.append(sb.toString());
						bw.newLine();
					}
					// Pushes the buffered text into the stream. The writer is not closed, so
					// without this flush any rows still in the buffer would never reach the
					// stream.
					bw.flush();
				} catch (IOException e) {
					// A write error is printed and rethrown unchecked, so the caller is told the
					// file is incomplete.
					e.printStackTrace();
					throw new RuntimeException(e);
				}
			}
			
		};
	}
	
	public void save() {
		// With nothing pending, no statement runs, so calling save() twice in a row writes only
		// once.
		if (cv.size() > 0) {
			// Tries an update first, matching on the key. Zero changed rows means no row with this
			// key exists yet, so the same pending values are inserted instead. For example, new
			// MobileJob(null).orderNumber("A1").save() finds no row and then inserts one with the
			// generated key and order number A1.
			int rowsChanged = Database.getInstance().getWritableDatabase().update(TABLE_NAME, cv, PK_MOBILEJOB + " = ?", new String[] { String.valueOf(id) });
			if (rowsChanged == 0) {
				// The insert carries only the pending columns, so every column that was never set
				// stays NULL in the new row.
				Database.getInstance().getWritableDatabase().insert(TABLE_NAME, null, cv);
			}
			// Cleared after either path, so later saves write only values set after this one.
			cv.clear();
		}
	}
	
	/**
	 * Inserts a full copy of this object under a newly generated key and returns that key. From
	 * then on this object refers to the new row, while the original row stays as it was.
	 */
	public String saveAsNew() {
		this.id = UUID.randomUUID().toString();
		// The old key is dropped from the pending values, but the other pending values stay. A
		// later save() therefore applies them to the new row, where the copy already holds them.
		cv.remove(PK_MOBILEJOB);
		// Built from the fields rather than from cv, so every non-null value is copied, not only
		// those changed since the last save.
		ContentValues copy = new ContentValues();
		// Unlike the setters, null fields are skipped here, so those columns are NULL in the new
		// row instead of 0, false or an empty string.
		if (actionType != null) copy.put(ACTIONTYPE, actionType.value);
		if (id != null) copy.put(PK_MOBILEJOB, id);
		if (plannedOrderId != null) copy.put(FK_PLANNEDORDER, plannedOrderId);
		if (orderNumber != null) copy.put(ORDER_NUMBER, orderNumber);
		if (objectId != null) copy.put(FK_OBJECT, objectId);
		if (addressObjectId != null) copy.put(FK_ADDRESS_OBJECT, addressObjectId);
		if (serviceTypePlannedId != null) copy.put(FK_SERVICETYPE_PLANNED, serviceTypePlannedId);
		if (serviceTypeAddPlannedId != null) copy.put(FK_SERVICETYPEADD_PLANNED, serviceTypeAddPlannedId);
		if (orderDateExecuted != null) copy.put(ORDER_DATE_EXECUTED, DateUtils.format("yyyy-MM-dd HH:mm:ss", orderDateExecuted));
		if (jobForEmployeeId != null) copy.put(FK_JOB_FOR_EMPLOYEE, jobForEmployeeId);
		if (orderResponsibleEmployeeId != null) copy.put(FK_ORDER_RESPONSIBLE_EMPLOYEE, orderResponsibleEmployeeId);
		if (areMoreEmployees != null) copy.put(FLAG_MORE_EMPLOYEES, areMoreEmployees);
		if (objectContactId != null) copy.put(FK_OBJECT_CONTACT, objectContactId);
		if (jobInstruction != null) copy.put(JOB_INSTRUCTION, jobInstruction);
		if (serviceTypeExecutedId != null) copy.put(FK_SERVICETYPE_EXECUTED, serviceTypeExecutedId);
		if (serviceTypeAddExecutedId != null) copy.put(FK_SERVICETYPEADD_EXECUTED, serviceTypeAddExecutedId);
		if (isFollowUpRequired != null) copy.put(FLAG_FOLLOWUP_REQIURED, isFollowUpRequired);
		if (serviceTypeFollowUpId != null) copy.put(FK_SERVICETYPE_FOLLOWUP, serviceTypeFollowUpId);
		if (serviceTypeAddFollowUpId != null) copy.put(FK_SERVICETYPEADD_FOLLOWUP, serviceTypeAddFollowUpId);
		if (isJobFinished != null) copy.put(FLAG_JOB_FINISHED, isJobFinished);
		if (hasManualNotes != null) copy.put(FLAG_MANUAL_NOTES, hasManualNotes);
		if (countWorkerItems != null) copy.put(COUNT_WORKER_ITEMS, countWorkerItems);
		if (countProductItems != null) copy.put(COUNT_PRODUCT_ITEMS, countProductItems);
		if (countTrapItems != null) copy.put(COUNT_TRAP_ITEMS, countTrapItems);
		if (countTrapPestItems != null) copy.put(COUNT_TRAPPEST_ITEMS, countTrapPestItems);
		if (countActionItems != null) copy.put(COUNT_ACTION_ITEMS, countActionItems);
		if (countAttachItems != null) copy.put(COUNT_ATTACH_ITEMS, countAttachItems);
		if (usedNFC != null) copy.put(USED_NFC, usedNFC);
		if (usedQRCodes != null) copy.put(USED_QRCODES, usedQRCodes);
		if (customerSignatureFilename != null) copy.put(CUSTOMER_SIGNATURE_FILENAME, customerSignatureFilename);
		if (addressSignatoryId != null) copy.put(FK_ADDRESS_SIGNATORY, addressSignatoryId);
		if (signatory != null) copy.put(SIGNATORY, signatory);
		if (servicetypeadd2executed != null) copy.put(FK_SERVICETYPEADD_2_EXECUTED, servicetypeadd2executed);
		if (controlDateTime != null) copy.put(CONTROL_DATETIME, controlDateTime);
		if (controlTimezone != null) copy.put(CONTROL_TIMEZONE, controlTimezone);
		if (controlDifference != null) copy.put(CONTROL_DIFFERENCE, controlDifference);
		if (jobColor != null) copy.put(JOB_COLOR, jobColor);
		if (countBuildingItems != null) copy.put(COUNT_BUILDING_ITEMS, countBuildingItems);
		if (countSectionItems != null) copy.put(COUNT_SECTION_ITEMS, countSectionItems);
		if (countRoomItems != null) copy.put(COUNT_ROOM_ITEMS, countRoomItems);
		if (countSystemItems != null) copy.put(COUNT_SYSTEM_ITEMS, countSystemItems);
		if (planmobileWorkerId != null) copy.put(FK_PLANMOBILEWORKER, planmobileWorkerId);
		if (localState != null) copy.put(LOCAL_STATE, localState.value);
		Database.getInstance().getWritableDatabase().insert(TABLE_NAME, null, copy);
		return this.id;
	}
	
	/**
	 * Marks this object as deleted.
	 */
	@Override
	public void delete(Context ctx) {
		// The parent's delete runs first. Then only this row's action type column is set to the
		// DELETE value. The row and its other columns stay in place, and neither the pending
		// values nor this object's actionType field change.
		super.delete(ctx);
		ContentValues copy = new ContentValues();
		copy.put(ACTIONTYPE, ExportActionType.DELETE.value);
		Database.getInstance().getWritableDatabase().update(TABLE_NAME, copy, PK_MOBILEJOB + " = ?", new String[] { String.valueOf(id) });
	}
	
	/**
	 * Physically deletes this object.
	 */
	public void remove() {
		// Removes the row matching the key without changing this object. A later save() with
		// pending values would find no row and insert a new one.
		Database.getInstance().getWritableDatabase().delete(TABLE_NAME, PK_MOBILEJOB + " = ?", new String[] { String.valueOf(id) });
	}
	
	/**
	 * Reads every column by name, so column order in the cursor does not matter. Fields are
	 * assigned directly, leaving cv empty and the caches unset, so a loaded job saves nothing
	 * until a setter is called.
	 */
	public static MobileJob fromCursor(Cursor c) {
		MobileJob obj = new MobileJob();
		// The stored action type value is turned back into the enum by ExportActionType.get; the
		// local state at the end is converted the same way with LocalState.get.
		obj.actionType = ExportActionType.get(DatabaseUtils.getStringColumnFromCursor(c, ACTIONTYPE));
		obj.id = DatabaseUtils.getStringColumnFromCursor(c, PK_MOBILEJOB);
		obj.plannedOrderId = DatabaseUtils.getIntColumnFromCursor(c, FK_PLANNEDORDER);
		obj.orderNumber = DatabaseUtils.getStringColumnFromCursor(c, ORDER_NUMBER);
		obj.objectId = DatabaseUtils.getIntColumnFromCursor(c, FK_OBJECT);
		obj.addressObjectId = DatabaseUtils.getIntColumnFromCursor(c, FK_ADDRESS_OBJECT);
		obj.serviceTypePlannedId = DatabaseUtils.getIntColumnFromCursor(c, FK_SERVICETYPE_PLANNED);
		obj.serviceTypeAddPlannedId = DatabaseUtils.getIntColumnFromCursor(c, FK_SERVICETYPEADD_PLANNED);
		// Parsed with the same pattern that the setter and saveAsNew use to write this column.
		obj.orderDateExecuted = DatabaseUtils.getDateColumnFromCursor(c, ORDER_DATE_EXECUTED, "yyyy-MM-dd HH:mm:ss");
		obj.jobForEmployeeId = DatabaseUtils.getIntColumnFromCursor(c, FK_JOB_FOR_EMPLOYEE);
		obj.orderResponsibleEmployeeId = DatabaseUtils.getIntColumnFromCursor(c, FK_ORDER_RESPONSIBLE_EMPLOYEE);
		obj.areMoreEmployees = DatabaseUtils.getBooleanColumnFromCursor(c, FLAG_MORE_EMPLOYEES);
		obj.objectContactId = DatabaseUtils.getIntColumnFromCursor(c, FK_OBJECT_CONTACT);
		obj.jobInstruction = DatabaseUtils.getStringColumnFromCursor(c, JOB_INSTRUCTION);
		obj.serviceTypeExecutedId = DatabaseUtils.getIntColumnFromCursor(c, FK_SERVICETYPE_EXECUTED);
		obj.serviceTypeAddExecutedId = DatabaseUtils.getIntColumnFromCursor(c, FK_SERVICETYPEADD_EXECUTED);
		obj.isFollowUpRequired = DatabaseUtils.getBooleanColumnFromCursor(c, FLAG_FOLLOWUP_REQIURED);
		obj.serviceTypeFollowUpId = DatabaseUtils.getIntColumnFromCursor(c, FK_SERVICETYPE_FOLLOWUP);
		obj.serviceTypeAddFollowUpId = DatabaseUtils.getIntColumnFromCursor(c, FK_SERVICETYPEADD_FOLLOWUP);
		obj.isJobFinished = DatabaseUtils.getBooleanColumnFromCursor(c, FLAG_JOB_FINISHED);
		obj.hasManualNotes = DatabaseUtils.getBooleanColumnFromCursor(c, FLAG_MANUAL_NOTES);
		obj.countWorkerItems = DatabaseUtils.getIntColumnFromCursor(c, COUNT_WORKER_ITEMS);
		obj.countProductItems = DatabaseUtils.getIntColumnFromCursor(c, COUNT_PRODUCT_ITEMS);
		obj.countTrapItems = DatabaseUtils.getIntColumnFromCursor(c, COUNT_TRAP_ITEMS);
		obj.countTrapPestItems = DatabaseUtils.getIntColumnFromCursor(c, COUNT_TRAPPEST_ITEMS);
		obj.countActionItems = DatabaseUtils.getIntColumnFromCursor(c, COUNT_ACTION_ITEMS);
		obj.countAttachItems = DatabaseUtils.getIntColumnFromCursor(c, COUNT_ATTACH_ITEMS);
		obj.usedNFC = DatabaseUtils.getBooleanColumnFromCursor(c, USED_NFC);
		obj.usedQRCodes = DatabaseUtils.getBooleanColumnFromCursor(c, USED_QRCODES);
		obj.customerSignatureFilename = DatabaseUtils.getStringColumnFromCursor(c, CUSTOMER_SIGNATURE_FILENAME);
		obj.addressSignatoryId = DatabaseUtils.getIntColumnFromCursor(c, FK_ADDRESS_SIGNATORY);
		obj.signatory = DatabaseUtils.getStringColumnFromCursor(c, SIGNATORY);
		obj.servicetypeadd2executed = DatabaseUtils.getIntColumnFromCursor(c, FK_SERVICETYPEADD_2_EXECUTED);
		obj.controlDateTime = DatabaseUtils.getStringColumnFromCursor(c, CONTROL_DATETIME);
		obj.controlTimezone = DatabaseUtils.getStringColumnFromCursor(c, CONTROL_TIMEZONE);
		obj.controlDifference = DatabaseUtils.getIntColumnFromCursor(c, CONTROL_DIFFERENCE);
		obj.jobColor = DatabaseUtils.getStringColumnFromCursor(c, JOB_COLOR);
		obj.countBuildingItems = DatabaseUtils.getIntColumnFromCursor(c, COUNT_BUILDING_ITEMS);
		obj.countSectionItems = DatabaseUtils.getIntColumnFromCursor(c, COUNT_SECTION_ITEMS);
		obj.countRoomItems = DatabaseUtils.getIntColumnFromCursor(c, COUNT_ROOM_ITEMS);
		obj.countSystemItems = DatabaseUtils.getIntColumnFromCursor(c, COUNT_SYSTEM_ITEMS);
		obj.planmobileWorkerId = DatabaseUtils.getIntColumnFromCursor(c, FK_PLANMOBILEWORKER);
		obj.localState = LocalState.get(DatabaseUtils.getStringColumnFromCursor(c, LOCAL_STATE));
		return obj;
	}
	
	public static MobileJob findById(String id) {
		// Matches on the text key through the Select builder, the same key that save, delete and
		// remove use.
		return Select.from(MobileJob.class).whereColumnEquals(PK_MOBILEJOB, id).queryObject();
	}
	
	/**
	 * Column types follow the field types: ids, counts, flags, action type and local state are
	 * INTEGER, text fields are TEXT, and the executed order date is DATE. The statement uses IF
	 * NOT EXISTS, so an existing table keeps its old columns; adding a column here does not add it
	 * to such a table.
	 */
	static String createTable() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");
		sb.append(ACTIONTYPE).append(" INTEGER, ");
		sb.append(PK_MOBILEJOB).append(" TEXT, ");
		sb.append(FK_PLANNEDORDER).append(" INTEGER, ");
		sb.append(ORDER_NUMBER).append(" TEXT, ");
		sb.append(FK_OBJECT).append(" INTEGER, ");
		sb.append(FK_ADDRESS_OBJECT).append(" INTEGER, ");
		sb.append(FK_SERVICETYPE_PLANNED).append(" INTEGER, ");
		sb.append(FK_SERVICETYPEADD_PLANNED).append(" INTEGER, ");
		sb.append(ORDER_DATE_EXECUTED).append(" DATE, ");
		sb.append(FK_JOB_FOR_EMPLOYEE).append(" INTEGER, ");
		sb.append(FK_ORDER_RESPONSIBLE_EMPLOYEE).append(" INTEGER, ");
		sb.append(FLAG_MORE_EMPLOYEES).append(" INTEGER, ");
		sb.append(FK_OBJECT_CONTACT).append(" INTEGER, ");
		sb.append(JOB_INSTRUCTION).append(" TEXT, ");
		sb.append(FK_SERVICETYPE_EXECUTED).append(" INTEGER, ");
		sb.append(FK_SERVICETYPEADD_EXECUTED).append(" INTEGER, ");
		sb.append(FLAG_FOLLOWUP_REQIURED).append(" INTEGER, ");
		sb.append(FK_SERVICETYPE_FOLLOWUP).append(" INTEGER, ");
		sb.append(FK_SERVICETYPEADD_FOLLOWUP).append(" INTEGER, ");
		sb.append(FLAG_JOB_FINISHED).append(" INTEGER, ");
		sb.append(FLAG_MANUAL_NOTES).append(" INTEGER, ");
		sb.append(COUNT_WORKER_ITEMS).append(" INTEGER, ");
		sb.append(COUNT_PRODUCT_ITEMS).append(" INTEGER, ");
		sb.append(COUNT_TRAP_ITEMS).append(" INTEGER, ");
		sb.append(COUNT_TRAPPEST_ITEMS).append(" INTEGER, ");
		sb.append(COUNT_ACTION_ITEMS).append(" INTEGER, ");
		sb.append(COUNT_ATTACH_ITEMS).append(" INTEGER, ");
		sb.append(USED_NFC).append(" INTEGER, ");
		sb.append(USED_QRCODES).append(" INTEGER, ");
		sb.append(CUSTOMER_SIGNATURE_FILENAME).append(" TEXT, ");
		sb.append(FK_ADDRESS_SIGNATORY).append(" INTEGER, ");
		sb.append(SIGNATORY).append(" TEXT, ");
		sb.append(FK_SERVICETYPEADD_2_EXECUTED).append(" INTEGER, ");
		sb.append(CONTROL_DATETIME).append(" TEXT, ");
		sb.append(CONTROL_TIMEZONE).append(" TEXT, ");
		sb.append(CONTROL_DIFFERENCE).append(" INTEGER, ");
		sb.append(JOB_COLOR).append(" TEXT, ");
		sb.append(COUNT_BUILDING_ITEMS).append(" INTEGER, ");
		sb.append(COUNT_SECTION_ITEMS).append(" INTEGER, ");
		sb.append(COUNT_ROOM_ITEMS).append(" INTEGER, ");
		sb.append(COUNT_SYSTEM_ITEMS).append(" INTEGER, ");
		sb.append(FK_PLANMOBILEWORKER).append(" INTEGER, ");
		sb.append(LOCAL_STATE).append(" INTEGER, ");
		// The key is declared as the primary key, so SQLite refuses a second insert with the same
		// key. save() handles an existing key by updating first.
		sb.append("PRIMARY KEY (").append(PK_MOBILEJOB).append(")");
		sb.append(");");
		return sb.toString();
	}

}
