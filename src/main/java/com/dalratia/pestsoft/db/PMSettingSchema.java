/*
 * Declares the columns of a setting row and adds permission-style lookups. Each can method queries
 * for one row matching an entity type (employee or object), an entity key and a description string
 * from SettingDescription. It returns that row's stored flag, or true when no such row exists, so
 * a missing setting allows the action.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

@Table(name = PMSetting.TABLE_NAME, version = "1", importMessage = R.string.ImportLeistungsArt)
public class PMSettingSchema {

    @Column(name = PMSetting.ENTITY_TYPE)
    Integer entityType;

    @Column(name = PMSetting.ENTITY_PK)
    Integer entityId;

    @Column(name = PMSetting.DESCRIPTION)
    String description;

    @Column(name = PMSetting.VALUE)
    boolean value;

    /**
     * The mValue strings are the exact texts stored in the description column, and the queries
     * below match them for equality.
     */
    enum SettingDescription {
        REQ_OPERATION("req_operation"),
        CRU_STRUCTURE("cru_structure"),
        CR_SYSTEM_TEMPORARY("cr_system_temporary");

        private String mValue;

        SettingDescription(String value) {
            this.mValue = value;
        }

        public String value() {
            return mValue;
        }
    }

    /**
     * For example, with no row for employee 7 this returns true; a row for employee 7 whose value
     * is 0 returns false.
     */
    public static boolean canUserRequest(int userId) {
        PMSetting item = Select.from(PMSetting.class)
                .whereColumnEquals(PMSetting.ENTITY_TYPE, PlanMobileDetailsSchema.EntityType.EMPLOYEE.value())
                .whereColumnEquals(PMSetting.ENTITY_PK, userId)
                .whereColumnEquals(PMSetting.DESCRIPTION, SettingDescription.REQ_OPERATION.value())
                .queryObject();
        // Checking for null makes true the default when the setting is absent.
        if (item != null)
            return item.value;
        return true;
    }

    /**
     * Same lookup as canUserRequest, but keyed by the object entity type.
     */
    public static boolean canObjectBeRequested(int objektId) {
        PMSetting item = Select.from(PMSetting.class)
                .whereColumnEquals(PMSetting.ENTITY_TYPE, PlanMobileDetailsSchema.EntityType.OBJECT.value())
                .whereColumnEquals(PMSetting.ENTITY_PK, objektId)
                .whereColumnEquals(PMSetting.DESCRIPTION, SettingDescription.REQ_OPERATION.value())
                .queryObject();
        if (item != null)
            return item.value;
        return true;
    }

    /**
     * Checks the cru_structure flag for an employee, and defaults to true when no row exists.
     */
    public static boolean canUserCru(int userId) {
        PMSetting item = Select.from(PMSetting.class)
                .whereColumnEquals(PMSetting.ENTITY_TYPE, PlanMobileDetailsSchema.EntityType.EMPLOYEE.value())
                .whereColumnEquals(PMSetting.ENTITY_PK, userId)
                .whereColumnEquals(PMSetting.DESCRIPTION, SettingDescription.CRU_STRUCTURE.value())
                .queryObject();
        if (item != null)
            return item.value;

        return true;
    }

    /**
     * Checks the cru_structure flag for an object, and defaults to true when no row exists.
     */
    public static boolean canObjectCru(int objectId) {
        PMSetting item = Select.from(PMSetting.class)
                .whereColumnEquals(PMSetting.ENTITY_TYPE, PlanMobileDetailsSchema.EntityType.OBJECT.value())
                .whereColumnEquals(PMSetting.ENTITY_PK, objectId)
                .whereColumnEquals(PMSetting.DESCRIPTION, SettingDescription.CRU_STRUCTURE.value())
                .queryObject();
        if (item != null)
            return item.value;

        return true;
    }

    /**
     * Checks the cr_system_temporary flag for an object, and defaults to true when no row exists.
     */
    public static boolean canTemporarySystemTypeBeUsed(int objectId) {
        PMSetting item = Select.from(PMSetting.class)
                .whereColumnEquals(PMSetting.ENTITY_TYPE, PlanMobileDetailsSchema.EntityType.OBJECT.value())
                .whereColumnEquals(PMSetting.ENTITY_PK, objectId)
                .whereColumnEquals(PMSetting.DESCRIPTION, SettingDescription.CR_SYSTEM_TEMPORARY.value())
                .queryObject();
        if (item != null)
            return item.value;

        return true;
    }
}
