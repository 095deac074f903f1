/*
 * Holds the employee fields, each bound by @Column to a column constant of Employee, together with
 * the queries that list technicians. Both list methods return active technicians sorted by last
 * name regardless of case. They narrow the list to one subcontractor when coaNr is not empty.
 * getSubcontractorIdForCurrentUser returns "" when there is nothing to narrow by, which fits that
 * rule.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;
import com.dalratia.pestsoft.utils.PrefUtils;

import java.util.Arrays;
import java.util.List;

@Table(name = Employee.TABLE_NAME, version = "3", importMessage = R.string.ImportMitarbeiter)
class EmployeeSchema {

	@Column(id = true, name = Employee.PK_EMPLOYEE)
	Integer id;
	@Column(name = Employee.FLAG_ACTIVE)
	boolean isActive;
	@Column(name = Employee.FLAG_DEFAULT)
	boolean isDefault;
	@Column(name = Employee.NAME_LAST)
	String lastName;
	@Column(name = Employee.NAME_FIRST)
	String firstName;
	@Column(name = Employee.INITIALS)
	String initials;
	@Column(name = Employee.UI_LANGUAGE_CODE)
	LanguageCode languageCodeUI;
	@Column(name = Employee.FLAG_TECHNICIAN)
	boolean isTechnician;
	@Column(name = Employee.LOGIN_NAME)
	String loginName;
	@Column(name = Employee.LOGIN_HASH_MOBILE)
	String loginHashMobile;
	@Column(name = Employee.FLAG_SIGNATURE)
	boolean hasSignature;
	@Column(name = Employee.LOGIN_PIN)
	String login_pin;
	@Column(name = Employee.DISPOSITION_ENABLED)
	boolean isDispositionEnabled;
	@Column(name = Employee.FK_POOL)
	Integer poolId;
	@Column(name = Employee.FK_SUBCONTRACTOR)
	String subcontractorId;

	/**
	 * coaNr must not be null; an empty one lists the technicians of all subcontractors.
	 */
	public static List<Employee> getEmployees(String coaNr) {
		if(!coaNr.isEmpty()) {
			return Select.from(Employee.class)
					.whereColumnTrue(Employee.FLAG_ACTIVE)
					.whereColumnTrue(Employee.FLAG_TECHNICIAN)
					.whereColumnEquals(Employee.FK_SUBCONTRACTOR, coaNr)
					.orderBy(Arrays.asList("UPPER(" + Employee.NAME_LAST + ")"), Select.ORDER.ASC)
					.queryAll();
		} else {
			return Select.from(Employee.class)
					.whereColumnTrue(Employee.FLAG_ACTIVE)
					.whereColumnTrue(Employee.FLAG_TECHNICIAN)
					.orderBy(Arrays.asList("UPPER(" + Employee.NAME_LAST + ")"), Select.ORDER.ASC)
					.queryAll();
		}

	}

	/**
	 * Same as getEmployees, but leaves out the employee whose key is employeeId.
	 */
	public static List<Employee> getEmployeesWithoutEmployee(String coaNr, int employeeId) {
		if(!coaNr.isEmpty()) {
			return Select.from(Employee.class)
					.whereColumnTrue(Employee.FLAG_ACTIVE)
					.whereColumnTrue(Employee.FLAG_TECHNICIAN)
					.whereColumnEquals(Employee.FK_SUBCONTRACTOR, coaNr)
					.whereColumnNotEqual(Employee.PK_EMPLOYEE, employeeId)
					.orderBy(Arrays.asList("UPPER(" + Employee.NAME_LAST + ")"), Select.ORDER.ASC)
					.queryAll();
		} else {
			return Select.from(Employee.class)
					.whereColumnTrue(Employee.FLAG_ACTIVE)
					.whereColumnTrue(Employee.FLAG_TECHNICIAN)
					.whereColumnNotEqual(Employee.PK_EMPLOYEE, employeeId)
					.orderBy(Arrays.asList("UPPER(" + Employee.NAME_LAST + ")"), Select.ORDER.ASC)
					.queryAll();
		}

	}

	/**
	 * Returns "" when the current user has no employee row or no subcontractor.
	 */
	public static String getSubcontractorIdForCurrentUser() {
		Employee employee = Employee.findById(PrefUtils.getCurrentUserId());
		if(employee != null && employee.subcontractorId() != null)
			return employee.subcontractorId();
		return "";
	}

	/**
	 * Puts the last name first, as in "Smith Anna"; firstnameLastname gives the reverse order.
	 */
	@Override
	public String toString() {
		return lastName + " " + firstName;
	}

	public String firstnameLastname() {
		return firstName + " " + lastName;
	}

}
