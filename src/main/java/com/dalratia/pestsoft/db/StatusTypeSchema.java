/*
 * Declares the statustype columns as annotated, package-private fields that StatusType inherits
 * and fills, and provides lookups that pick status types by their flags. Every query here filters
 * on flag_active, so inactive rows never come back from these methods. The single-object lookups
 * return whatever Select.queryObject yields for their filter, and the list lookups sort by
 * sequence_num ascending.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.util.ArrayList;
import java.util.List;

@Table(name = StatusType.TABLE_NAME, version = "2", importMessage = R.string.ImportStatusTypen)
class StatusTypeSchema {

    @Column(name = StatusType.PK_STATUSTYPE, id = true)
    Integer id;

    @Column(name = StatusType.FLAG_ACTIVE)
    boolean isActive;

    @Column(name = StatusType.FLAG_DEFAULT)
    boolean isDefault;

    /**
     * The translate key matches the "StatusType" key that fromCursor passes to LanguageUtils.
     */
    @Column(name = StatusType.TYPE_NAME, translate = "StatusType")
    String typeName;

    @Column(name = StatusType.TYPE_CODE)
    Integer typeCode;

    @Column(name = StatusType.FLAG_ALL_OK)
    boolean isAllOk;

    @Column(name = StatusType.FLAG_OVER_LIMIT)
    boolean isOverLimit;

    @Column(name = StatusType.FLAG_UNDER_LIMIT)
    boolean isUnderLimit;

    @Column(name = StatusType.FLAG_ABNORMAL)
    boolean isAbnormal;

    /**
     * color = true marks the text column that fromCursor converts to an int with Color.parseColor.
     */
    @Column(name = StatusType.COLOR_RGB_HEX, color = true)
    int colorRGBHex;

    @Column(name = StatusType.SEQUENCE_NUM)
    String sequenceNum;

    @Column(name = StatusType.FLAG_ACTION)
    boolean hasAction;

    @Column(name = StatusType.FK_SYSTEMGROUP)
    Integer systemGroupId;

    public static StatusType getStatusTypeOk() {
        return Select.from(StatusType.class)
                .whereColumnTrue(StatusType.FLAG_ACTIVE)
                .whereColumnTrue(StatusType.FLAG_ALL_OK)
                .queryObject();
    }

    public static StatusType getStatusTypeUnderLimit() {
        return Select.from(StatusType.class)
                .whereColumnTrue(StatusType.FLAG_ACTIVE)
                .whereColumnTrue(StatusType.FLAG_UNDER_LIMIT)
                .queryObject();
    }

    public static StatusType getStatusTypeOverLimit() {
        return Select.from(StatusType.class)
                .whereColumnTrue(StatusType.FLAG_ACTIVE)
                .whereColumnTrue(StatusType.FLAG_OVER_LIMIT)
                .queryObject();
    }

    /**
     * Returns the active types that carry none of the ok, over-limit or under-limit flags. A row
     * with any one of the three set is left out.
     */
    public static List<StatusType> getStatusTypesThatAreNotOkUnderOver() {
        return Select.from(StatusType.class)
                .whereColumnTrue(StatusType.FLAG_ACTIVE)
                .whereColumnFalse(StatusType.FLAG_ALL_OK)
                .whereColumnFalse(StatusType.FLAG_OVER_LIMIT)
                .whereColumnFalse(StatusType.FLAG_UNDER_LIMIT)
                .orderByInt(StatusType.SEQUENCE_NUM, Select.ORDER.ASC)
                .queryAll();
    }

    /**
     * flagName is a column name, such as StatusType.FLAG_ABNORMAL, and is passed straight into the
     * filter alongside the active check.
     */
    public static List<StatusType> getStatusTypesWithFlag(final String flagName) {
        return Select.from(StatusType.class)
                .whereColumnTrue(StatusType.FLAG_ACTIVE)
                .whereColumnTrue(flagName)
                .orderByInt(StatusType.SEQUENCE_NUM, Select.ORDER.ASC)
                .queryAll();
    }

    /**
     * Builds string ids from the active abnormal types, in sequence order. A null id would make
     * toString throw NullPointerException.
     */
    public static List<String> getIdsOfAbnormalStatusTypes() {
        List<String> statusTypeIds = new ArrayList<>();
        for (StatusType statusType : getStatusTypesWithFlag(StatusType.FLAG_ABNORMAL)) {
            statusTypeIds.add(statusType.id().toString());
        }
        return statusTypeIds;
    }

    @Override
    public String toString() {
        return typeName;
    }
}
