/*
 * Package-private base that declares the persisted fields of ActionType, each tied by @Column to a
 * column constant, plus the list queries over the actiontype table. Every query keeps only active
 * rows and sorts by sequence_num in the caller's order, then adds filters on the object, trap or
 * favourite flags or on id lists. Fields are read and written through the accessors and fromCursor
 * of ActionType.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.util.List;

/**
 * Table name, version "2" and import message are the same values ActionType.register passes to
 * DatabaseImporter.
 */
@Table(version = "2", name = ActionType.TABLE_NAME, importMessage = R.string.ImportMassNahmen)
/* package */ class ActionTypeSchema {
    /**
     * id = true marks the primary key, matching the PRIMARY KEY clause in ActionType.createTable.
     */
    @Column(name = ActionType.PK_ACTIONTYPE, id = true)
    /* package */ Integer id;

    @Column(name = ActionType.FLAG_ACTIVE)
    /* package */ boolean isActive;

    @Column(name = ActionType.FLAG_DEFAULT)
    /* package */ boolean isDefault;

    /**
     * The translate value names the category fromCursor uses when translating this column;
     * typeRemark uses "ActionTypeRemark".
     */
    @Column(name = ActionType.TYPE_NAME, translate = "ActionType")
    /* package */ String typeName;

    @Column(name = ActionType.TYPE_CODE)
    /* package */ String typeCode;

    @Column(name = ActionType.FLAG_TRAP_ACTION)
    /* package */ boolean isTrapAction;

    @Column(name = ActionType.FLAG_OBJECT_ACTION)
    /* package */ boolean isObjectAction;

    @Column(name = ActionType.FLAG_OPTION_NUMBER)
    /* package */ boolean needsOptionNumber;

    @Column(name = ActionType.FLAG_OPTION_DATE)
    /* package */ boolean needsOptionDate;

    @Column(name = ActionType.FLAG_ACTION_PESTCONTROL)
    /* package */ boolean isPestControlAction;

    @Column(name = ActionType.FLAG_ACTION_CUSTOMER)
    /* package */ boolean isCustomerAction;

    @Column(name = ActionType.FLAG_ACTION_COMPLETED)
    /* package */ boolean isCompleted;

    @Column(name = ActionType.FLAG_PRODUCTID)
    /* package */ boolean needsProduct;

    @Column(name = ActionType.FLAG_CHECK_CUSTOMER)
    /* package */ boolean isCheckThroughCustomerAction;

    @Column(name = ActionType.FLAG_REPLACE_LABEL)
    /* package */ boolean isReplaceLabelAction;

    @Column(name = ActionType.FLAG_FAVORITE)
    /* package */ boolean isFavorite;

    /**
     * Boxed Integer, unlike the boolean flags, so a missing value can be held as null; the queries
     * sort on this column.
     */
    @Column(name = ActionType.SEQUENCE_NUM)
    /* package */ Integer sequenceNum;

    @Column(name = ActionType.FLAG_OPTION_PESTTYPE)
    /* package */ boolean needsPestType;

    @Column(name = ActionType.TYPE_REMARK, translate = "ActionTypeRemark")
    /* package */ String typeRemark;

    @Column(name = ActionType.FLAG_INTERN)
    /* package */ boolean isIntern;

    /**
     * Active object actions marked favourite, sorted by sequence number; the next method is the
     * same query with the favourite flag required false.
     */
    public static List<ActionType> getFavouriteObjectActionTypes(final Select.ORDER order) {
        return Select.from(ActionType.class)
                .whereColumnTrue(ActionType.FLAG_ACTIVE)
                .whereColumnTrue(ActionType.FLAG_FAVORITE)
                .whereColumnTrue(ActionType.FLAG_OBJECT_ACTION)
                .orderByInt(ActionType.SEQUENCE_NUM, order)
                .queryAll();
    }

    public static List<ActionType> getNotFavouriteObjectActionTypes(final Select.ORDER order) {
        return Select.from(ActionType.class)
                .whereColumnTrue(ActionType.FLAG_ACTIVE)
                .whereColumnFalse(ActionType.FLAG_FAVORITE)
                .whereColumnTrue(ActionType.FLAG_OBJECT_ACTION)
                .orderByInt(ActionType.SEQUENCE_NUM, order)
                .queryAll();
    }

    /**
     * Keeps active trap actions whose id is in actionTypeIds, which are passed as strings to
     * whereColumnIn.
     */
    public static List<ActionType> getActionTypesByActionTypeIds(final List<String> actionTypeIds, final Select.ORDER order) {
        return Select.from(ActionType.class)
                .whereColumnTrue(ActionType.FLAG_ACTIVE)
                .whereColumnTrue(ActionType.FLAG_TRAP_ACTION)
                .whereColumnIn(ActionType.PK_ACTIONTYPE, actionTypeIds)
                .orderByInt(ActionType.SEQUENCE_NUM, order)
                .queryAll();
    }

    /**
     * Same as above but also drops ids in excludedActionTypeIds, e.g. ids [1,2,3] with excluded
     * [2] leave types 1 and 3 if both are active trap actions.
     */
    public static List<ActionType> getActionTypesByActionTypeIds(final List<String> actionTypeIds, final List<String> excludedActionTypeIds, final Select.ORDER order) {
        return Select.from(ActionType.class)
                .whereColumnTrue(ActionType.FLAG_ACTIVE)
                .whereColumnTrue(ActionType.FLAG_TRAP_ACTION)
                .whereColumnIn(ActionType.PK_ACTIONTYPE, actionTypeIds)
                .whereColumnNotIn(ActionType.PK_ACTIONTYPE, excludedActionTypeIds)
                .orderByInt(ActionType.SEQUENCE_NUM, order)
                .queryAll();
    }

    /**
     * Unlike the previous method, actionTypeIds is excluded rather than required: the result is
     * the active favourite trap actions whose id is in neither list.
     */
    public static List<ActionType> getFavouriteActionTypesByActionTypeIds(final List<String> actionTypeIds, final List<String> excludedActionTypeIds, final Select.ORDER order) {
        return Select.from(ActionType.class)
                .whereColumnTrue(ActionType.FLAG_ACTIVE)
                .whereColumnTrue(ActionType.FLAG_TRAP_ACTION)
                .whereColumnTrue(ActionType.FLAG_FAVORITE)
                .whereColumnNotIn(ActionType.PK_ACTIONTYPE, actionTypeIds)
                .whereColumnNotIn(ActionType.PK_ACTIONTYPE, excludedActionTypeIds)
                .orderByInt(ActionType.SEQUENCE_NUM, order)
                .queryAll();
    }

    /**
     * Non-favourite counterpart of the previous method, with the same two exclusion lists.
     */
    public static List<ActionType> getNotFavouriteActionTypesByActionTypeIds(final List<String> actionTypeIds, final List<String> excludedActionTypeIds, final Select.ORDER order) {
        return Select.from(ActionType.class)
                .whereColumnTrue(ActionType.FLAG_ACTIVE)
                .whereColumnTrue(ActionType.FLAG_TRAP_ACTION)
                .whereColumnFalse(ActionType.FLAG_FAVORITE)
                .whereColumnNotIn(ActionType.PK_ACTIONTYPE, actionTypeIds)
                .whereColumnNotIn(ActionType.PK_ACTIONTYPE, excludedActionTypeIds)
                .orderByInt(ActionType.SEQUENCE_NUM, order)
                .queryAll();
    }

    /**
     * Returns the possibly translated name, so string conversion shows it; null if typeName was
     * never set.
     */
    @Override
    public String toString() {
        return typeName;
    }
}
