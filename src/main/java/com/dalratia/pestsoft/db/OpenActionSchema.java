/*
 * Declares the column-mapped fields of an open action, tied to table and column names through
 * @Table and @Column, and adds queries that go beyond plain field access. setState writes a new
 * state straight to the database row. getTenantAddressId and getZoneType follow typeRef and refKey
 * to a trap's room or to a room directly. getTypeName builds a display label from the action type.
 */
package com.dalratia.pestsoft.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;
import com.dalratia.pestsoft.utils.DateUtils;

import java.util.List;

@Table(name = OpenAction.TABLE_NAME, version = "2", importMessage = R.string.ImportOffeneMassNahmen)
class OpenActionSchema {
    /**
     * The id = true flag marks fk_jobaction as the key column, matching the PRIMARY KEY in
     * OpenAction.createTable.
     */
    @Column(name = OpenAction.FK_JOBACTION, id = true)
    Integer id;

    @Column(name = OpenAction.FK_JOB)
    Integer jobId;

    @Column(name = OpenAction.FK_OBJECT, foreignKey = "Object")
    Integer objectId;

    @Column(name = OpenAction.TYPE_REF)
    ReferenceType typeRef;

    @Column(name = OpenAction.REF_KEY)
    Integer refKey;

    @Column(name = OpenAction.FK_ACTIONTYPE, foreignKey = "ActionType")
    Integer actionTypeId;

    @Column(name = OpenAction.ACTION_DATE)
    String actionDate;

    @Column(name = OpenAction.ACTION_QUANTITY)
    float actionQuantity;

    @Column(name = OpenAction.FK_ACTIONRESPONSIBLE)
    ActionResponsible actionResponsibleId;

    @Column(name = OpenAction.RECORDED_DATE)
    String recordedDate;

    @Column(name = OpenAction.DUE_DATE)
    String dueDate;

    @Column(name = OpenAction.FK_ACTIONSTATE)
    ActionState actionStateId;

    @Column(name = OpenAction.NOTE)
    String note;

    @Column(name = OpenAction.FK_PRODUCT, foreignKey = "Product")
    Integer productId;

    @Column(name = OpenAction.FK_PESTTYPE, foreignKey = "PestType")
    Integer pesttypeId;

    @Column(name = OpenAction.FK_PESTGROUP, foreignKey = "PestGroup")
    Integer pestgroupId;

    OpenActionSchema() { }

    /**
     * Returns every open action whose fk_object equals objectId.
     */
    public static List<OpenAction> getOpenActionsByObjectId(int objectId) {
        return Select.from(OpenAction.class)
                .whereColumnEquals(OpenAction.FK_OBJECT, objectId)
                .queryAll();
    }

    /**
     * Only the database row changes. The actionStateId field of this instance keeps its old value,
     * so callers that hold this instance see the previous state.
     */
    public void setState(ActionState actionState) {
        ContentValues args = new ContentValues();
        args.put(OpenAction.FK_ACTIONSTATE, actionState.value);

        String[] argValues = new String[1];
        // The key is bound as a string argument for the "fk_jobaction = ?" placeholder.
        argValues[0] = "" + id;

        SQLiteDatabase database = Database.getInstance().getWritableDatabase();
        database.update(OpenAction.TABLE_NAME, args, OpenAction.FK_JOBACTION + " = ?", argValues);
    }

    /**
     * For TRAP, the trap's room supplies the address; for ROOM, the room itself does. Any other
     * reference type, or a missing trap or room, yields null. Because the switch is over an enum,
     * a null typeRef throws a NullPointerException.
     */
    public Integer getTenantAddressId() {
        Integer tenantAddressId = null;
        Room room;

        switch (typeRef) {
            case TRAP:
                Trap trap = Trap.findById(refKey);
                if (trap != null) {
                    room = trap.getRoom();
                    if (room != null) {
                        tenantAddressId = room.tenantAddressId();
                    }
                }

                break;

            case ROOM:
                room = Room.findById(refKey);
                if (room != null)
                    tenantAddressId = room.tenantAddressId();

                break;
        }

        return tenantAddressId;
    }

    /**
     * Follows the same path as getTenantAddressId, then looks up the room's zoneId in SiteZone. A
     * null result at any step leaves the result null.
     */
    public Integer getZoneType() {
        Integer zoneType = null;
        SiteZone siteZone;

        switch (typeRef) {
            case TRAP:
                Trap trap = Trap.findById(refKey);
                if (trap != null) {
                    Room room = trap.getRoom();
                    if (room != null) {
                        siteZone = SiteZone.findById(room.zoneId());
                        if (siteZone != null) {
                            zoneType = siteZone.zoneType();
                        }
                    }
                }

                break;

            case ROOM:
                Room room = Room.findById(refKey);
                if (room != null) {
                    siteZone = SiteZone.findById(room.zoneId());
                    if (siteZone != null) {
                        zoneType = siteZone.zoneType();
                    }
                }

                break;
        }

        return zoneType;
    }

    /**
     * Returns an empty string when no action type is found. For example, with a type name of
     * "Check" and needsOptionDate true, the result is "Check" plus a space plus actionDate
     * formatted by DateUtils.localDate.
     */
    public String getTypeName() {
        String name = "";

        ActionType actionType = ActionType.findById(actionTypeId);
        if (actionType != null) {
            name = actionType.typeName();
            if (actionType.needsOptionDate()) {
                name = name + " " + DateUtils.localDate(actionDate);
            }
        }

        return name;
    }
}
