/*
 * Concrete employee row: it names the employee table's columns, maps a cursor row onto the fields
 * inherited from EmployeeSchema, and provides the CREATE TABLE statement. register hooks the class
 * into DatabaseImporter and into Database's schema list, pairing that statement with a DROP TABLE.
 * Getters and setters share names, and the setters return this so calls chain.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;

public final class Employee extends EmployeeSchema {

	/**
	 * Read by reflection in DatabaseUtils.getTableName, so it must stay a public static String
	 * with this name.
	 */
	public static final String TABLE_NAME = "employee";
	public static final String PK_EMPLOYEE = "pk_employee";
	public static final String FLAG_ACTIVE = "flag_active";
	public static final String FLAG_DEFAULT = "flag_default";
	public static final String NAME_LAST = "name_last";
	public static final String NAME_FIRST = "name_first";
	public static final String INITIALS = "initials";
	public static final String UI_LANGUAGE_CODE = "ui_language_code";
	public static final String FLAG_TECHNICIAN = "flag_technician";
	public static final String LOGIN_NAME = "login_name";
	public static final String LOGIN_HASH_MOBILE = "login_hash_mobile";
	public static final String FLAG_SIGNATURE = "flag_signature";
	public static final String LOGIN_PIN = "login_pin";
	public static final String DISPOSITION_ENABLED = "disposition_enabled";
	public static final String FK_POOL = "fk_pool";
	public static final String FK_SUBCONTRACTOR = "fk_subcontractor";

	public Employee() {
		super();
	}

	/**
	 * Sets only the key; every other field keeps its default.
	 */
	public Employee(Integer id) {
		super();
		this.id = id;
	}

	public static void register() {
		// The version "3" and the message resource match the @Table annotation on EmployeeSchema.
		DatabaseImporter.BaseImportable importable = new DatabaseImporter.BaseImportable(Employee.TABLE_NAME,
				"3", false, R.string.ImportMitarbeiter, 15);
		DatabaseImporter.addImportable(Employee.class, importable);

		Database.addTableSchema(Employee.createTable(), "DROP TABLE IF EXISTS " + Employee.TABLE_NAME);
	}


	public Integer id() {
		return id;
	}

	public boolean isActive() {
		return isActive;
	}

	/**
	 * Setters chain: new Employee(5).isActive(true).lastName("Smith") sets both fields on the same
	 * object.
	 */
	public Employee isActive(boolean active) {
		isActive = active;
		return this;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public Employee isDefault(boolean aDefault) {
		isDefault = aDefault;
		return this;
	}

	public String lastName() {
		return lastName;
	}

	public Employee lastName(String lastName) {
		this.lastName = lastName;
		return this;
	}

	public String firstName() {
		return firstName;
	}

	public Employee firstName(String firstName) {
		this.firstName = firstName;
		return this;
	}

	public String initials() {
		return initials;
	}

	public Employee initials(String initials) {
		this.initials = initials;
		return this;
	}

	public LanguageCode languageCodeUI() {
		return languageCodeUI;
	}

	public Employee languageCodeUI(LanguageCode languageCodeUI) {
		this.languageCodeUI = languageCodeUI;
		return this;
	}

	public boolean isTechnician() {
		return isTechnician;
	}

	public Employee isTechnician(boolean technician) {
		isTechnician = technician;
		return this;
	}

	public String loginName() {
		return loginName;
	}

	public Employee loginName(String loginName) {
		this.loginName = loginName;
		return this;
	}

	public String loginHashMobile() {
		return loginHashMobile;
	}

	public Employee loginHashMobile(String loginHashMobile) {
		this.loginHashMobile = loginHashMobile;
		return this;
	}

	public boolean hasSignature() {
		return hasSignature;
	}

	public Employee hasSignature(boolean hasSignature) {
		this.hasSignature = hasSignature;
		return this;
	}

	public String login_pin() {
		return login_pin;
	}

	public Employee login_pin(String login_pin) {
		this.login_pin = login_pin;
		return this;
	}

	public boolean isDispositionEnabled() {
		return isDispositionEnabled;
	}

	public Employee isDispositionEnabled(boolean dispositionEnabled) {
		isDispositionEnabled = dispositionEnabled;
		return this;
	}

	public Integer poolId() {
		return poolId;
	}

	/**
	 * After fromCursor this holds -1 if the cursor lacks fk_pool.
	 */
	public Employee poolId(Integer poolId) {
		this.poolId = poolId;
		return this;
	}

	public String subcontractorId() {
		return subcontractorId;
	}

	public Employee subcontractorId(String subcontractorId) {
		this.subcontractorId = subcontractorId;
		return this;
	}

	/**
	 * Called reflectively by DatabaseUtils, so it must remain a static method on this class that
	 * takes a Cursor. A column absent from the cursor leaves id or poolId at -1, flags false and
	 * strings null.
	 */
	public static Employee fromCursor(Cursor cursor) {
		final Employee employee = new Employee();
		employee.id = DatabaseUtils.getIntColumnFromCursor(cursor, PK_EMPLOYEE);
		employee.isActive = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_ACTIVE);
		employee.isDefault = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_DEFAULT);
		employee.lastName = DatabaseUtils.getStringColumnFromCursor(cursor, NAME_LAST);
		employee.firstName = DatabaseUtils.getStringColumnFromCursor(cursor, NAME_FIRST);
		employee.initials = DatabaseUtils.getStringColumnFromCursor(cursor, INITIALS);
		employee.languageCodeUI = LanguageCode.get(DatabaseUtils.getStringColumnFromCursor(cursor, UI_LANGUAGE_CODE));
		employee.isTechnician = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_TECHNICIAN);
		employee.loginName = DatabaseUtils.getStringColumnFromCursor(cursor, LOGIN_NAME);
		employee.loginHashMobile = DatabaseUtils.getStringColumnFromCursor(cursor, LOGIN_HASH_MOBILE);
		employee.hasSignature = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_SIGNATURE);
		employee.login_pin = DatabaseUtils.getStringColumnFromCursor(cursor, LOGIN_PIN);
		employee.isDispositionEnabled = DatabaseUtils.getBooleanColumnFromCursor(cursor, DISPOSITION_ENABLED);
		employee.poolId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_POOL);
		employee.subcontractorId = DatabaseUtils.getStringColumnFromCursor(cursor, FK_SUBCONTRACTOR);
		return employee;
	}

	/**
	 * id must not be null, since intValue() is called on it.
	 */
	public static Employee findById(Integer id) {
		return Select.from(Employee.class)
				.whereColumnEquals(PK_EMPLOYEE, id.intValue())
				.queryObject();
	}

	/**
	 * Columns appear in the same order as the constants, with pk_employee as the primary key. IF
	 * NOT EXISTS makes repeated calls harmless.
	 */
	static String createTable() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
				PK_EMPLOYEE + " INTEGER, " +
				FLAG_ACTIVE + " INTEGER, " +
				FLAG_DEFAULT + " INTEGER, " +
				NAME_LAST + " TEXT, " +
				NAME_FIRST + " TEXT, " +
				INITIALS + " TEXT, " +
				UI_LANGUAGE_CODE + " INTEGER, " +
				FLAG_TECHNICIAN + " INTEGER, " +
				LOGIN_NAME + " TEXT, " +
				LOGIN_HASH_MOBILE + " TEXT, " +
				FLAG_SIGNATURE + " INTEGER, " +
				LOGIN_PIN + " TEXT, " +
				DISPOSITION_ENABLED + " INTEGER, " +
				FK_POOL + " INTEGER, " +
				FK_SUBCONTRACTOR + " TEXT, " +
				"PRIMARY KEY (" + PK_EMPLOYEE + ")" + ");";
	}
}
