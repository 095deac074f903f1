/*
 * Represents one row of the mobilejobproduct table, whose fields come from MobileJobProductSchema.
 * Each fluent setter updates its field and also stages the column in cv, so save() writes only
 * what changed since the last save, as an update by primary key with an insert when no row
 * matched. Lazy getters load the related MobileJob, Product, Employee and ProductUnit, and each
 * matching foreign key setter drops that cache. delete() only sets the row's actiontype to DELETE,
 * while remove() drops the row. createExportable() writes rows as quoted, semicolon-separated
 * text.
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

@SuppressWarnings("unused")
public final class MobileJobProduct extends MobileJobProductSchema
{
	public static final String TABLE_NAME = "mobilejobproduct";

	public static final String ACTIONTYPE = "actiontype";
	public static final String PK_MOBILEJOBPRODUCT = "pk_mobilejobproduct";
	public static final String FK_MOBILEJOB = "fk_mobilejob";
	public static final String FK_PRODUCT = "fk_product";
	public static final String FK_EMPLOYEE = "fk_employee";
	public static final String PRODUCT_APPENDIX = "product_appendix";
	public static final String PRODUCT_DATE = "product_date";
	public static final String PRODUCT_QUANTITY = "product_quantity";
	public static final String FK_PRODUCTUNIT = "fk_productunit";
	public static final String APPLICATION_QUANTITY = "application_quantity";
	public static final String APPLICATION_FK_PRODUCTUNIT = "application_fk_productunit";
	public static final String ORIGIN_TYPE = "origin_type";
	public static final String FK_MOBILEJOBACTION = "fk_mobilejobaction";

	/**
	 * Pending column values for the next save(); filled by the id constructor and the setters,
	 * cleared after save() writes them.
	 */
	private ContentValues cv = new ContentValues();

	public MobileJobProduct()
	{

	}

	/**
	 * A null id is replaced by a random UUID; putting the id into cv means the insert fallback in
	 * save() carries the primary key.
	 */
	public MobileJobProduct(String id)
	{
		if(id == null)
		{
			id = UUID.randomUUID().toString();
		}

		cv.put(PK_MOBILEJOBPRODUCT, id);
		this.id = id;
	}

//	Register table
	public static void register()
	{
		// Hands Database both the create statement and a matching drop statement for the table.
		Database.addTableSchema(MobileJobProduct.createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
	}

//	ActionType
	public ExportActionType actionType()
	{
		return actionType;
	}

	public MobileJobProduct actionType(ExportActionType value)
	{
		// value must not be null, because its value is read before anything is stored.
		cv.put(ACTIONTYPE, value.value);
		actionType = value;
		return this;
	}

//	Id
	public String id()
	{
		return id;
	}

//	MobileJobId
	public String mobileJobId()
	{
		return mobileJobId;
	}

	public MobileJobProduct mobileJobId(String value)
	{
		// In the column a null id is stored as the empty string, while the field keeps null;
		// getExistingMobileJobProduct relies on the same convention for fk_mobilejobaction.
		cv.put(FK_MOBILEJOB, value == null ? "" : value);
		mobileJobId = value;
		// Dropping the cached MobileJob makes the next getMobileJob() look up the new id instead
		// of returning the old parent.
		__getMobileJob = null;
		return this;
	}

	private MobileJob __getMobileJob = null;
	/**
	 * The result is cached on first success and reloaded after mobileJobId changes; a null
	 * result is looked up again on every call.
	 */
	public MobileJob getMobileJob()
	{
		if(__getMobileJob == null)
		{
			__getMobileJob = MobileJob.findById(mobileJobId);
		}

		return __getMobileJob;
	}

//	ProductId
	public Integer productId()
	{
		return productId;
	}

	public MobileJobProduct productId(Integer value)
	{
		// A null product id is written as 0 in the column, but the field stays null until the row
		// is reloaded.
		cv.put(FK_PRODUCT, value == null ? 0 : value);
		productId = value;
		__getProduct = null;
		return this;
	}

	private Product __getProduct = null;
	/**
	 * Cached the same way as getMobileJob(): a null lookup is retried on each call, and
	 * productId(...) clears the cache.
	 */
	public Product getProduct()
	{
		if(__getProduct == null)
		{
			__getProduct = Product.findById(productId);
		}

		return __getProduct;
	}

//	EmployeeId
	public Integer employeeId()
	{
		return employeeId;
	}

	public MobileJobProduct employeeId(Integer value)
	{
		cv.put(FK_EMPLOYEE, value == null ? 0 : value);
		employeeId = value;
		__getEmployee = null;
		return this;
	}

	private Employee __getEmployee = null;
	public Employee getEmployee()
	{
		if(__getEmployee == null)
		{
			__getEmployee = Employee.findById(employeeId);
		}

		return __getEmployee;
	}

//	ProductAppendix
	public String productAppendix()
	{
		return productAppendix;
	}

	public MobileJobProduct productAppendix(String value)
	{
		cv.put(PRODUCT_APPENDIX, value == null ? "" : value);
		productAppendix = value;
		return this;
	}

//	ProductDate
	public String productDate()
	{
		return productDate;
	}

	public MobileJobProduct productDate(String value)
	{
		cv.put(PRODUCT_DATE, value == null ? "" : value);
		productDate = value;
		return this;
	}

//	ProductQuantity
	public float productQuantity()
	{
		return productQuantity;
	}

	public MobileJobProduct productQuantity(float value)
	{
		cv.put(PRODUCT_QUANTITY, value);
		productQuantity = value;
		return this;
	}

//	ProductUnitId
	public Integer productUnitId()
	{
		return productUnitId;
	}

	public MobileJobProduct productUnitId(Integer value)
	{
		cv.put(FK_PRODUCTUNIT, value == null ? 0 : value);
		productUnitId = value;
		__getProductUnit = null;
		return this;
	}

	private ProductUnit __getProductUnit = null;
	public ProductUnit getProductUnit()
	{
		if(__getProductUnit == null)
		{
			__getProductUnit = ProductUnit.findById(productUnitId);
		}

		return __getProductUnit;
	}

//	ApplicationQuantity
	public int applicationQuantity()
	{
		return applicationQuantity;
	}

	public MobileJobProduct applicationQuantity(int value)
	{
		cv.put(APPLICATION_QUANTITY, value);
		applicationQuantity = value;
		return this;
	}

//	OriginType
	public int originType()
	{
		return originType;
	}

	public MobileJobProduct originType(int value)
	{
		cv.put(ORIGIN_TYPE, value);
		originType = value;
		return this;
	}

//	ApplicationProductUnit
	public int applicationProductUnit()
	{
		return applicationProductUnit;
	}

	public MobileJobProduct applicationProductUnit(int value)
	{
		cv.put(APPLICATION_FK_PRODUCTUNIT, value);
		applicationProductUnit = value;
		return this;
	}

//	MobilejobActionId
	public String mobilejobActionId()
	{
		return mobilejobActionId;
	}

	public MobileJobProduct mobilejobActionId(String value)
	{
		cv.put(FK_MOBILEJOBACTION, value == null ? "" : value);
		mobilejobActionId = value;
		return this;
	}

	/**
	 * Each export() call writes one header line and then one line per given row, in array order;
	 * fk_mobilejobaction is not part of the output. The file name is a millisecond timestamp, then
	 * "_mobilejobproduct_v4_u" and the current user id.
	 */
	public static Exportable createExportable(final MobileJobProduct... mobileJobProductList)
	{
		return new Exportable()
		{
			@Override
			public String getFilename()
			{
				return DateUtils.now("yyyyMMddHHmmss.SSS") + "_" + TABLE_NAME + "_v4_u" + PrefUtils.getCurrentUserId();
			}

			@Override
			public void export(OutputStream exportStream)
			{
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(exportStream));

				try
				{
					// The header order must match the value order in the loop below, since each
					// line is read by position.
					writer.append("\"actiontype\";\"pk_mobilejobproduct\";\"fk_mobilejob\";\"fk_product\";\"fk_employee\";\"product_appendix\";\"product_date\";\"product_quantity\";\"fk_productunit\";\"application_quantity\";\"application_fk_productunit\";\"origin_type\"");
					writer.newLine();

					for(MobileJobProduct mj : mobileJobProductList)
					{
						// Text fields that are null or the literal "null", "Null" or "NULL" are
						// written as an empty string, null Integer keys as "0", and primitives in
						// their default text form, so a quantity of 2.5 becomes "2.5". A row with
						// a null actionType throws here.
						writer.append(
							"\"" + mj.actionType.value + "\";"
							+ "\"" + (mj.id != null && !mj.id.equals("null") && !mj.id.equals("Null") && !mj.id.equals("NULL") ? mj.id : "") + "\";"
							+ "\"" + (mj.mobileJobId != null && !mj.mobileJobId.equals("null") && !mj.mobileJobId.equals("Null") && !mj.mobileJobId.equals("NULL") ? mj.mobileJobId : "") + "\";"
							+ "\"" + (mj.productId != null ? mj.productId : "0") + "\";"
							+ "\"" + (mj.employeeId != null ? mj.employeeId : "0") + "\";"
							+ "\"" + (mj.productAppendix != null && !mj.productAppendix.equals("null") && !mj.productAppendix.equals("Null") && !mj.productAppendix.equals("NULL") ? mj.productAppendix : "") + "\";"
							+ "\"" + (mj.productDate != null && !mj.productDate.equals("null") && !mj.productDate.equals("Null") && !mj.productDate.equals("NULL") ? mj.productDate : "") + "\";"
							+ "\"" + mj.productQuantity + "\";"
							+ "\"" + (mj.productUnitId != null ? mj.productUnitId : "0") + "\";"
							+ "\"" + mj.applicationQuantity + "\";"
							+ "\"" + mj.applicationProductUnit + "\";"
							+ "\"" + mj.originType + "\""
						);
						writer.newLine();
					}

					// Only flushed, not closed, so the caller keeps ownership of exportStream. An
					// IOException is rethrown unchecked so the export does not pass as finished.
					writer.flush();
				}
				catch(IOException e)
				{
					e.printStackTrace();
					throw new RuntimeException(e);
				}
			}
		};
	}

	public void save()
	{
		// With nothing staged, no database call is made. The update matches by id, and only when
		// it changes 0 rows is cv inserted; for example, new
		// MobileJobProduct(null).productQuantity(2f).save() updates nothing and then inserts the
		// generated key and the quantity. The primary key is in the insert only if the id
		// constructor put it in cv.
		if(cv.size() > 0)
		{
			if(Database.getInstance().getWritableDatabase().update(TABLE_NAME, cv, PK_MOBILEJOBPRODUCT + " = ?", new String[]{
				String.valueOf(id)
			}) == 0)
			{
				Database.getInstance().getWritableDatabase().insert(TABLE_NAME, null, cv);
			}

			// Clearing cv means a second save() writes only values set after this one.
			cv.clear();
		}
	}

	/**
	 * Inserts a copy under a new UUID, built from the current fields rather than from cv: null
	 * reference fields are left out, and the four primitive columns are always written. The staged
	 * key is removed from cv, but its other pending values stay, so a later save() applies them to
	 * the new row. Returns the new id.
	 */
	public String saveAsNew()
	{
		id = UUID.randomUUID().toString();
		cv.remove(PK_MOBILEJOBPRODUCT);
		ContentValues cvSN = new ContentValues();
		if(actionType != null)
		{
			cvSN.put(ACTIONTYPE, actionType.value);
		}
		if(id != null)
		{
			cvSN.put(PK_MOBILEJOBPRODUCT, id);
		}
		if(mobileJobId != null)
		{
			cvSN.put(FK_MOBILEJOB, mobileJobId);
		}
		if(productId != null)
		{
			cvSN.put(FK_PRODUCT, productId);
		}
		if(employeeId != null)
		{
			cvSN.put(FK_EMPLOYEE, employeeId);
		}
		if(productAppendix != null)
		{
			cvSN.put(PRODUCT_APPENDIX, productAppendix);
		}
		if(productDate != null)
		{
			cvSN.put(PRODUCT_DATE, productDate);
		}
		cvSN.put(PRODUCT_QUANTITY, productQuantity);
		if(productUnitId != null)
		{
			cvSN.put(FK_PRODUCTUNIT, productUnitId);
		}
		cvSN.put(APPLICATION_QUANTITY, applicationQuantity);
		cvSN.put(APPLICATION_FK_PRODUCTUNIT, applicationProductUnit);
		cvSN.put(ORIGIN_TYPE, originType);
		if(mobilejobActionId != null)
		{
			cvSN.put(FK_MOBILEJOBACTION, mobilejobActionId);
		}

		Database.getInstance().getWritableDatabase().insert(TABLE_NAME, null, cvSN);

		return id;
	}

	/**
	 * Only the actiontype column of the stored row changes; its other columns, this object's
	 * actionType field and cv are left as they were.
	 */
	public void delete()
	{
		ContentValues cv = new ContentValues();
		cv.put(ACTIONTYPE, ExportActionType.DELETE.value);
		Database.getInstance().getWritableDatabase().update(TABLE_NAME, cv, PK_MOBILEJOBPRODUCT + " = ?", new String[]{
			String.valueOf(id)
		});
	}

	/**
	 * Physically deletes the row with this id, unlike delete(), which only marks it.
	 */
	public void remove()
	{
		Database.getInstance().getWritableDatabase().delete(TABLE_NAME, PK_MOBILEJOBPRODUCT + " = ?", new String[]{
			String.valueOf(id)
		});
	}

	/**
	 * Fields are assigned directly, bypassing the setters, so cv stays empty and every
	 * related-object cache is null. A save() right after loading therefore does nothing.
	 */
	public static MobileJobProduct fromCursor(Cursor cursor)
	{
		MobileJobProduct mobileJobProduct = new MobileJobProduct();

		mobileJobProduct.actionType = ExportActionType.get(DatabaseUtils.getStringColumnFromCursor(cursor, ACTIONTYPE));
		mobileJobProduct.id = DatabaseUtils.getStringColumnFromCursor(cursor, PK_MOBILEJOBPRODUCT);
		mobileJobProduct.mobileJobId = DatabaseUtils.getStringColumnFromCursor(cursor, FK_MOBILEJOB);
		mobileJobProduct.productId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_PRODUCT);
		mobileJobProduct.employeeId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_EMPLOYEE);
		mobileJobProduct.productAppendix = DatabaseUtils.getStringColumnFromCursor(cursor, PRODUCT_APPENDIX);
		mobileJobProduct.productDate = DatabaseUtils.getStringColumnFromCursor(cursor, PRODUCT_DATE);
		mobileJobProduct.productQuantity = DatabaseUtils.getFloatColumnFromCursor(cursor, PRODUCT_QUANTITY);
		mobileJobProduct.productUnitId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_PRODUCTUNIT);
		mobileJobProduct.applicationQuantity = DatabaseUtils.getIntColumnFromCursor(cursor, APPLICATION_QUANTITY);
		mobileJobProduct.applicationProductUnit = DatabaseUtils.getIntColumnFromCursor(cursor, APPLICATION_FK_PRODUCTUNIT);
		mobileJobProduct.originType = DatabaseUtils.getIntColumnFromCursor(cursor, ORIGIN_TYPE);
		mobileJobProduct.mobilejobActionId = DatabaseUtils.getStringColumnFromCursor(cursor, FK_MOBILEJOBACTION);

		return mobileJobProduct;
	}

	public static MobileJobProduct findById(String id)
	{
		return Select.from(MobileJobProduct.class)
			.whereColumnEquals(PK_MOBILEJOBPRODUCT, id)
			.queryObject();
	}

	/**
	 * pk_mobilejobproduct is a TEXT primary key that holds the UUID strings, and actiontype stores
	 * ExportActionType.value as an INTEGER.
	 */
	static String createTable()
	{
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "actiontype INTEGER"
			+ ", pk_mobilejobproduct TEXT"
			+ ", fk_mobilejob TEXT"
			+ ", fk_product INTEGER"
			+ ", fk_employee INTEGER"
			+ ", product_appendix TEXT"
			+ ", product_date TEXT"
			+ ", product_quantity REAL"
			+ ", fk_productunit INTEGER"
			+ ", application_quantity INTEGER"
			+ ", application_fk_productunit INTEGER"
			+ ", origin_type INTEGER"
			+ ", fk_mobilejobaction TEXT"
			+ ", PRIMARY KEY (" + PK_MOBILEJOBPRODUCT + ")"
			+ ");";
	}
}
