/*
 * Maps one row of the mobilejobaction SQLite table to a fluent record object. Each setter updates
 * a typed field and also queues the column value in a pending ContentValues map, and save() writes
 * that map with an update-then-insert keyed on the primary key. fromCursor fills the fields
 * directly without queuing anything, so a loaded object writes nothing on save until a setter is
 * called. Related rows are fetched lazily by id and cached until the matching id setter resets the
 * cache. createExportable writes a list of these objects as a quoted, semicolon-separated text
 * stream with a header row.
 */
package com.dalratia.pestsoft.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalratia.pestsoft.ftp.Exportable;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.PrefUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.UUID;

/**
 * The backing fields used here (id, actionType, note and the rest) are declared in
 * MobileJobActionSchema. This class adds column names, fluent accessors, persistence and export.
 */
public final class MobileJobAction extends MobileJobActionSchema {

	/** Table Name */
	public final static String TABLE_NAME = "mobilejobaction";

	/**
	 * Column names used by the setters, fromCursor, saveAsNew and createTable. The export header
	 * spells the same names out literally, so renaming a constant also means editing that header
	 * string.
	 */
	public static final String ACTIONTYPE = "actiontype";
	public static final String PK_MOBILEJOBACTION = "pk_mobilejobaction";
	public static final String FK_MOBILEJOB = "fk_mobilejob";

	public static final String TYPE_REF = "type_ref";
	public static final String REF_KEY = "ref_key";
	public static final String FK_ACTIONTYPE = "fk_actiontype";

	public static final String ACTION_DATE = "action_date";
	public static final String ACTION_QUANTITY = "action_quantity";
	public static final String FK_ACTIONRESPONSIBLE = "fk_actionresponsible";

	public static final String RECORDED_DATE = "recorded_date";
	public static final String DUE_DATE = "due_date";
	public static final String FK_ACTIONSTATE = "fk_actionstate";

	public static final String FK_PRODUCT = "fk_product";
	public static final String FK_OPEN_JOBACTION = "fk_open_jobaction";

	public static final String NOTE = "note";

	public static final String FK_PESTTYPE = "fk_pesttype";
	public static final String FK_PESTGROUP = "fk_pestgroup";
	public static final String PEST_QUANTITY = "pest_quantity";

	public static final String APPLICATION_QUANTITY = "application_quantity";
	public static final String APPLICATION_FK_PRODUCTUNIT = "application_fk_productunit";

	public static final String REF_UUID = "ref_uuid";

	/**
	 * Pending changes for the next save(). Setters add to it, save() clears it after writing, and
	 * fromCursor leaves it empty.
	 */
	private ContentValues cv = new ContentValues();

	/**
	 * Leaves id null and queues nothing. fromCursor uses this constructor and then assigns the
	 * fields directly.
	 */
	public MobileJobAction() {
	}

	/**
	 * A null id gets a random UUID. The key is queued so the first save() can insert it: new
	 * MobileJobAction(null).note("x").save() updates zero rows and then inserts a row holding the
	 * generated key and note "x".
	 */
	public MobileJobAction(String id) {
		if (id == null) {
			id = UUID.randomUUID().toString();
		}
		cv.put(PK_MOBILEJOBACTION, id);
		this.id = id;
	}

	public ExportActionType actionType() {
		return actionType;
	}

	public MobileJobAction actionType(ExportActionType actionType) {
		// The column stores the enum's value code, and fromCursor maps it back with
		// ExportActionType.get.
		this.cv.put(ACTIONTYPE, actionType.value);
		this.actionType = actionType;
		return this;
	}

	public String id() {
		return id;
	}

	public String mobileJobId() {
		return mobileJobId;
	}

	public MobileJobAction mobileJobId(String mobileJobId) {
		// A null id is stored as an empty string in the column while the field keeps null, so the
		// object and its row differ until the row is reloaded.
		this.cv.put(FK_MOBILEJOB, mobileJobId == null ? "" : mobileJobId);
		this.mobileJobId = mobileJobId;
		// Drops the cached job so the next getMobileJob() looks up the new id instead of returning
		// the old job.
		this.__getMobileJob = null;
		return this;
	}

	private MobileJob __getMobileJob = null;

	/**
	 * Looks the job up on first use and then reuses it. If findById yields null, the cache stays
	 * null and each call repeats the lookup.
	 */
	public MobileJob getMobileJob() {
		if (this.__getMobileJob == null) {
			this.__getMobileJob = MobileJob.findById(this.mobileJobId);
		}
		return this.__getMobileJob;
	}

	public ReferenceType typeRef() {
		return typeRef;
	}

	public MobileJobAction typeRef(ReferenceType typeRef) {
		this.cv.put(TYPE_REF, typeRef.value);
		this.typeRef = typeRef;
		return this;
	}

	public Integer refKey() {
		return refKey;
	}

	public MobileJobAction refKey(Integer refKey) {
		// A null key is written as 0 to the column, while the field keeps null. Export also prints
		// null as "0", so both paths agree.
		this.cv.put(REF_KEY, refKey == null ? 0 : refKey);
		this.refKey = refKey;
		return this;
	}

	public Integer actionTypeId() {
		return actionTypeId;
	}

	public MobileJobAction actionTypeId(Integer actionTypeId) {
		this.cv.put(FK_ACTIONTYPE, actionTypeId == null ? 0 : actionTypeId);
		this.actionTypeId = actionTypeId;
		this.__getActionType = null;
		return this;
	}

	private ActionType __getActionType = null;

	public ActionType getActionType() {
		if (this.__getActionType == null) {
			this.__getActionType = ActionType.findById(this.actionTypeId);
		}
		return this.__getActionType;
	}

	public String actionDate() {
		return actionDate;
	}

	public MobileJobAction actionDate(String actionDate) {
		this.cv.put(ACTION_DATE, actionDate == null ? "" : actionDate);
		this.actionDate = actionDate;
		return this;
	}

	public float actionQuantity() {
		return actionQuantity;
	}

	/**
	 * The value is a primitive float, so there is no null case and 0.0 is written as is.
	 */
	public MobileJobAction actionQuantity(float actionQuantity) {
		this.cv.put(ACTION_QUANTITY, actionQuantity);
		this.actionQuantity = actionQuantity;
		return this;
	}

	public ActionResponsible actionResponsibleId() {
		return actionResponsibleId;
	}

	public MobileJobAction actionResponsibleId(ActionResponsible actionResponsibleId) {
		// Writes the enum's value code. fromCursor maps it back through ActionResponsible.get.
		this.cv.put(FK_ACTIONRESPONSIBLE, actionResponsibleId.value);
		this.actionResponsibleId = actionResponsibleId;
		return this;
	}

	public String recordedDate() {
		return recordedDate;
	}

	public MobileJobAction recordedDate(String recordedDate) {
		this.cv.put(RECORDED_DATE, recordedDate == null ? "" : recordedDate);
		this.recordedDate = recordedDate;
		return this;
	}

	public String dueDate() {
		return dueDate;
	}

	public MobileJobAction dueDate(String dueDate) {
		this.cv.put(DUE_DATE, dueDate == null ? "" : dueDate);
		this.dueDate = dueDate;
		return this;
	}

	public ActionState actionStateId() {
		return actionStateId;
	}

	public MobileJobAction actionStateId(ActionState actionStateId) {
		// Writes the state enum's value code, read back with ActionState.get.
		this.cv.put(FK_ACTIONSTATE, actionStateId.value);
		this.actionStateId = actionStateId;
		return this;
	}

	public Integer productId() {
		return productId;
	}

	public MobileJobAction productId(Integer productId) {
		this.cv.put(FK_PRODUCT, productId == null ? 0 : productId);
		this.productId = productId;
		this.__getProduct = null;
		return this;
	}

	private Product __getProduct = null;

	public Product getProduct() {
		if (this.__getProduct == null) {
			this.__getProduct = Product.findById(this.productId);
		}
		return this.__getProduct;
	}

	public Integer openJobActionId() {
		return openJobActionId;
	}

	public MobileJobAction openJobActionId(Integer openJobActionId) {
		this.cv.put(FK_OPEN_JOBACTION, openJobActionId == null ? 0 : openJobActionId);
		this.openJobActionId = openJobActionId;
		this.__getOpenJobAction = null;
		return this;
	}

	private OpenAction __getOpenJobAction = null;

	public OpenAction getOpenJobAction() {
		if (this.__getOpenJobAction == null) {
			this.__getOpenJobAction = OpenAction.findById(this.openJobActionId);
		}
		return this.__getOpenJobAction;
	}

	public String note() {
		return note;
	}

	public MobileJobAction note(String note) {
		this.cv.put(NOTE, note == null ? "" : note);
		this.note = note;
		return this;
	}

	public Integer pestTypeId() {
		return pestTypeId;
	}

	public MobileJobAction pestTypeId(Integer pestTypeId) {
		this.cv.put(FK_PESTTYPE, pestTypeId == null ? 0 : pestTypeId);
		this.pestTypeId = pestTypeId;
		this.__getPestType = null;
		return this;
	}

	private PestType __getPestType = null;

	public PestType getPestType() {
		if (this.__getPestType == null) {
			this.__getPestType = PestType.findById(this.pestTypeId);
		}
		return this.__getPestType;
	}

	public Integer pestGroupId() {
		return pestGroupId;
	}

	public MobileJobAction pestGroupId(Integer pestGroupId) {
		this.cv.put(FK_PESTGROUP, pestGroupId == null ? 0 : pestGroupId);
		this.pestGroupId = pestGroupId;
		this.__getPestGroup = null;
		return this;
	}

	private PestGroup __getPestGroup = null;

	public PestGroup getPestGroup() {
		if (this.__getPestGroup == null) {
			this.__getPestGroup = PestGroup.findById(this.pestGroupId);
		}
		return this.__getPestGroup;
	}

	public Integer pestQuantity() {
		return pestQuantity;
	}

	public MobileJobAction pestQuantity(Integer pestQuantity) {
		this.cv.put(PEST_QUANTITY, pestQuantity == null ? 0 : pestQuantity);
		this.pestQuantity = pestQuantity;
		return this;
	}

	public Integer applicationQuantity() {
		return applicationQuantity;
	}

	public MobileJobAction applicationQuantity(Integer applicationQuantity) {
		this.cv.put(APPLICATION_QUANTITY, applicationQuantity == null ? 0 : applicationQuantity);
		this.applicationQuantity = applicationQuantity;
		return this;
	}

	public Integer productUnitId() {
		return productUnitId;
	}

	public MobileJobAction productUnitId(Integer productUnitId) {
		this.cv.put(APPLICATION_FK_PRODUCTUNIT, productUnitId == null ? 0 : productUnitId);
		this.productUnitId = productUnitId;
		return this;
	}

	public String refUuid() {
		return refUuid;
	}

	public MobileJobAction refUuid(String refUuid) {
		this.cv.put(REF_UUID, refUuid == null ? "" : refUuid);
		this.refUuid = refUuid;
		return this;
	}

	/** Registers the table schema with the database */
	public static void register() {
		// Hands the Database both the CREATE statement and a matching DROP statement. When either
		// one runs is decided by Database.
		Database.addTableSchema(MobileJobAction.createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
	}

	/**
	 * The returned Exportable holds the given array, so the objects are read when export runs, not
	 * when this method is called.
	 */
	public static Exportable createExportable(final MobileJobAction... list) {
		return new Exportable() {

			@Override public String getFilename() {
				// The name joins a timestamp pattern with millisecond precision (14 digits, a dot,
				// 3 digits), the table name, the fixed "_v6_u" marker and the current user id.
				// Files made in different milliseconds therefore sort by creation time.
				return DateUtils.now("yyyyMMddHHmmss.SSS") + "_" + MobileJobAction.TABLE_NAME + "_v6_u" + PrefUtils.getCurrentUserId();
			}

			@Override public void export(OutputStream os) {
				// The writer wraps the caller's stream and is only flushed, never closed, so the
				// caller keeps ownership of os and must close it.
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));

				try {
					// The header order must match the order in which the row builder below appends
					// the fields.
					writer.append("\"actiontype\";\"pk_mobilejobaction\";\"fk_mobilejob\";\"type_ref\";\"ref_key\";\"fk_actiontype\";\"action_date\";\"action_quantity\";\"fk_actionresponsible\";\"recorded_date\";\"due_date\";\"fk_actionstate\";\"fk_product\";\"fk_open_jobaction\";\"note\";\"fk_pesttype\";\"fk_pestgroup\";\"pest_quantity\";\"application_quantity\";\"application_fk_productunit\";\"ref_uuid\"");
					writer.newLine();

					for (MobileJobAction _m : list) {
						// Every field is wrapped in double quotes and fields are joined by
						// semicolons. Text fields that are null or equal to "null", "Null" or
						// "NULL" become empty, null Integers become "0", and enum fields are
						// written as their value codes. For example, a null note and a null
						// productId export as "" and "0".
						writer.append(new StringBuilder().append("\"")
								.append(_m.actionType.value)
								.append("\";\"")
								.append((_m.id == null || _m.id.equals("null") || _m.id.equals("Null") || _m.id.equals("NULL")) ? "" : _m.id)
								.append("\";\"")
								.append((_m.mobileJobId == null || _m.mobileJobId.equals("null") || _m.mobileJobId.equals("Null") || _m.mobileJobId.equals("NULL")) ? "" : _m.mobileJobId)
								.append("\";\"")
								.append(_m.typeRef.value)
								.append("\";\"")
								.append((_m.refKey != null ? _m.refKey : "0"))
								.append("\";\"")
								.append((_m.actionTypeId != null ? _m.actionTypeId : "0"))
								.append("\";\"")
								.append((_m.actionDate == null || _m.actionDate.equals("null") || _m.actionDate.equals("Null") || _m.actionDate.equals("NULL")) ? "" : _m.actionDate)
								.append("\";\"")
								.append(_m.actionQuantity)
								.append("\";\"")
								.append(_m.actionResponsibleId.value)
								.append("\";\"")
								.append((_m.recordedDate == null || _m.recordedDate.equals("null") || _m.recordedDate.equals("Null") || _m.recordedDate.equals("NULL")) ? "" : _m.recordedDate)
								.append("\";\"")
								.append((_m.dueDate == null || _m.dueDate.equals("null") || _m.dueDate.equals("Null") || _m.dueDate.equals("NULL")) ? "" : _m.dueDate)
								.append("\";\"")
								.append(_m.actionStateId.value)
								.append("\";\"")
								.append((_m.productId != null ? _m.productId : "0"))
								.append("\";\"")
								.append((_m.openJobActionId != null ? _m.openJobActionId : "0"))
								.append("\";\"")
								.append((_m.note == null || _m.note.equals("null") || _m.note.equals("Null") || _m.note.equals("NULL")) ? "" : _m.note)
								.append("\";\"")
								.append((_m.pestTypeId != null ? _m.pestTypeId : "0"))
								.append("\";\"")
								.append((_m.pestGroupId != null ? _m.pestGroupId : "0"))
								.append("\";\"")
								.append((_m.pestQuantity != null ? _m.pestQuantity : "0"))
								.append("\";\"")
								.append((_m.applicationQuantity != null ? _m.applicationQuantity : "0"))
								.append("\";\"")
								.append((_m.productUnitId != null ? _m.productUnitId : "0"))
								.append("\";\"")
								.append((_m.refUuid == null || _m.refUuid.equals("null") || _m.refUuid.equals("Null") || _m.refUuid.equals("NULL")) ? "" : _m.refUuid)
								.append("\"").toString());
						// Ends each record with the platform line separator, one record per line
						// after the header.
						writer.newLine();
					}

					// Flushing pushes the buffered text into os before export returns. Without it,
					// output could stay in the buffer because the writer is never closed.
					writer.flush();

				} catch (IOException e) {
					e.printStackTrace();
					// The checked IOException is rethrown unchecked, so callers of export see the
					// failure as a RuntimeException after the stack trace is printed.
					throw new RuntimeException(e);
				}
			}
		};
	}

	/**
	 * Does nothing when no setter has been called since the last save. Otherwise it tries an
	 * UPDATE by primary key, and INSERTs only when no row matched. The insert holds only the
	 * queued columns, so unset columns keep their table defaults.
	 */
	public void save() {
		if (cv.size() > 0) {
			// String.valueOf turns the id into the string used as the where-argument. update
			// returns the number of rows changed, and 0 selects the insert path.
			if (Database.getInstance().getWritableDatabase().update(TABLE_NAME, cv, PK_MOBILEJOBACTION + " = ?", new String[]{String.valueOf(this.id)}) == 0) {
				Database.getInstance().getWritableDatabase().insert(TABLE_NAME, null, cv);
			}
			// Clearing the map means a later save() writes only changes made after this one.
			cv.clear();
		}
	}

	/**
	 * Inserts a full copy of the current field values as a new row and returns the new key.
	 * Afterwards this object refers to the copy. Unlike the setters, null fields are omitted
	 * rather than written as "" or 0, so those columns are left to the table's defaults.
	 */
	public String saveAsNew() {

		// the copy is stored under a fresh ID
		this.id = UUID.randomUUID().toString();
		// Drops the queued old key so a later save() cannot write the old key into the copy's row.
		this.cv.remove(PK_MOBILEJOBACTION);

		// A local map built from the fields, not the pending-changes map. Pending entries in the
		// field cv, but for an old key, survive and go to the new key on the next save().
		final ContentValues cv = new ContentValues();
		if (this.actionType != null)  { cv.put(ACTIONTYPE, this.actionType.value); }
		// id was just assigned a UUID, so this branch always runs.
		if (this.id != null)  { cv.put(PK_MOBILEJOBACTION, this.id); }
		if (this.mobileJobId != null)  { cv.put(FK_MOBILEJOB, this.mobileJobId); }
		if (this.typeRef != null)  { cv.put(TYPE_REF, this.typeRef.value); }
		if (this.refKey != null)  { cv.put(REF_KEY, this.refKey); }
		if (this.actionTypeId != null)  { cv.put(FK_ACTIONTYPE, this.actionTypeId); }
		if (this.actionDate != null)  { cv.put(ACTION_DATE, this.actionDate); }
		// actionQuantity is a primitive float and is always written.
		cv.put(ACTION_QUANTITY, this.actionQuantity);
		if (this.actionResponsibleId != null)  { cv.put(FK_ACTIONRESPONSIBLE, this.actionResponsibleId.value); }
		if (this.recordedDate != null)  { cv.put(RECORDED_DATE, this.recordedDate); }
		if (this.dueDate != null)  { cv.put(DUE_DATE, this.dueDate); }
		if (this.actionStateId != null)  { cv.put(FK_ACTIONSTATE, this.actionStateId.value); }
		if (this.productId != null)  { cv.put(FK_PRODUCT, this.productId); }
		if (this.openJobActionId != null)  { cv.put(FK_OPEN_JOBACTION, this.openJobActionId); }
		if (this.note != null)  { cv.put(NOTE, this.note); }
		if (this.pestTypeId != null)  { cv.put(FK_PESTTYPE, this.pestTypeId); }
		if (this.pestGroupId != null)  { cv.put(FK_PESTGROUP, this.pestGroupId); }
		if (this.pestQuantity != null)  { cv.put(PEST_QUANTITY, this.pestQuantity); }
		if (this.applicationQuantity != null)  { cv.put(APPLICATION_QUANTITY, this.applicationQuantity); }
		if (this.productUnitId != null)  { cv.put(APPLICATION_FK_PRODUCTUNIT, this.productUnitId); }
		if (this.refUuid != null)  { cv.put(REF_UUID, this.refUuid); }
		// Plain insert with no update attempt. A fresh UUID makes a key clash with an existing row
		// unlikely.
		Database.getInstance().getWritableDatabase().insert(TABLE_NAME, null, cv);
		return this.id;
	}

	/**
	 * The row is kept, and only its actiontype column is set to the DELETE code. This object's
	 * actionType field and pending map are left unchanged. Use remove() to delete the row itself.
	 */
	public void delete() {
		ContentValues cv = new ContentValues();
		cv.put(ACTIONTYPE, ExportActionType.DELETE.value);
		Database.getInstance().getWritableDatabase().update(TABLE_NAME, cv, PK_MOBILEJOBACTION + " = ?", new String[]{String.valueOf(this.id)});
	}

	public void remove() {
		// Physically deletes the row with this primary key. Nothing is written to the pending map.
		Database.getInstance().getWritableDatabase().delete(TABLE_NAME, PK_MOBILEJOBACTION + " = ?", new String[]{String.valueOf(this.id)});
	}

	/**
	 * Reads each column by name through DatabaseUtils and maps the enum columns back through each
	 * enum's get. The pending map stays empty, so save() on the result writes nothing until a
	 * setter is called.
	 */
	public static MobileJobAction fromCursor(Cursor cursor) {
		final MobileJobAction _m = new MobileJobAction();
		_m.actionType = ExportActionType.get(DatabaseUtils.getStringColumnFromCursor(cursor, ACTIONTYPE));
		_m.id = DatabaseUtils.getStringColumnFromCursor(cursor, PK_MOBILEJOBACTION);
		_m.mobileJobId = DatabaseUtils.getStringColumnFromCursor(cursor, FK_MOBILEJOB);
		_m.typeRef = ReferenceType.get(DatabaseUtils.getStringColumnFromCursor(cursor, TYPE_REF));
		_m.refKey = DatabaseUtils.getIntColumnFromCursor(cursor, REF_KEY);
		_m.actionTypeId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_ACTIONTYPE);
		_m.actionDate = DatabaseUtils.getStringColumnFromCursor(cursor, ACTION_DATE);
		_m.actionQuantity = DatabaseUtils.getFloatColumnFromCursor(cursor, ACTION_QUANTITY);
		_m.actionResponsibleId = ActionResponsible.get(DatabaseUtils.getStringColumnFromCursor(cursor, FK_ACTIONRESPONSIBLE));
		_m.recordedDate = DatabaseUtils.getStringColumnFromCursor(cursor, RECORDED_DATE);
		_m.dueDate = DatabaseUtils.getStringColumnFromCursor(cursor, DUE_DATE);
		_m.actionStateId = ActionState.get(DatabaseUtils.getStringColumnFromCursor(cursor, FK_ACTIONSTATE));
		_m.productId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_PRODUCT);
		_m.openJobActionId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_OPEN_JOBACTION);
		_m.note = DatabaseUtils.getStringColumnFromCursor(cursor, NOTE);
		_m.pestTypeId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_PESTTYPE);
		_m.pestGroupId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_PESTGROUP);
		_m.pestQuantity = DatabaseUtils.getIntColumnFromCursor(cursor, PEST_QUANTITY);
		_m.applicationQuantity = DatabaseUtils.getIntColumnFromCursor(cursor, APPLICATION_QUANTITY);
		_m.productUnitId = DatabaseUtils.getIntColumnFromCursor(cursor, APPLICATION_FK_PRODUCTUNIT);
		_m.refUuid = DatabaseUtils.getStringColumnFromCursor(cursor, REF_UUID);
		return _m;
	}

	public static MobileJobAction findById(String id) {
		// Selects rows whose primary-key column equals id and returns the single object that
		// queryObject produces.
		return Select.from(MobileJobAction.class).whereColumnEquals(PK_MOBILEJOBACTION, id).queryObject();
	}
	
	static String createTable() {
		// IF NOT EXISTS lets this run on every registration without error. The text primary key is
		// the column save(), delete() and remove() match on. The column types follow the fields:
		// integer codes and ids, REAL for actionQuantity, and TEXT for ids, dates and notes.
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
		ACTIONTYPE + " INTEGER, " + PK_MOBILEJOBACTION + " TEXT, " + FK_MOBILEJOB + " TEXT, " + TYPE_REF + " INTEGER, " + REF_KEY + " INTEGER, " + FK_ACTIONTYPE + " INTEGER, " + ACTION_DATE + " TEXT, " + ACTION_QUANTITY + " REAL, " + FK_ACTIONRESPONSIBLE + " INTEGER, " + RECORDED_DATE + " TEXT, " + DUE_DATE + " TEXT, " + FK_ACTIONSTATE + " INTEGER, " + FK_PRODUCT + " INTEGER, " + FK_OPEN_JOBACTION + " INTEGER, " + NOTE + " TEXT, " + FK_PESTTYPE + " INTEGER, " + FK_PESTGROUP + " INTEGER, " + PEST_QUANTITY + " INTEGER, " + APPLICATION_QUANTITY + " INTEGER, " + APPLICATION_FK_PRODUCTUNIT + " INTEGER, " + REF_UUID + " TEXT" +
", PRIMARY KEY (" + PK_MOBILEJOBACTION + "));";
	}	

}
