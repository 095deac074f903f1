/*
 * Declares the columns of the trapkind table for the annotation mapping and adds two queries over
 * active trap kinds. One keeps the kinds that have active traps in an object; the other filters by
 * a list of ids and sorts by sequence_num. toString returns the kind name so a TrapKind shows as
 * its name.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.util.ArrayList;
import java.util.List;

@Table(name = "trapkind", version = "1", importMessage = R.string.ImportFallenart)
class TrapKindSchema
{
    @Column(name = "pk_trapkind", id = true)
    Integer id;
    @Column(name = "flag_active")
    Boolean isActive;
    @Column(name = "flag_default")
    Boolean isDefault;
    @Column(name = "sequence_num")
    Integer sequenceNumber;
    @Column(name = "kind_name", translate = "TrapKind")
    String kindName;
    /**
     * Held as a packed colour int, which TrapKind fills from the hex text column.
     */
    @Column(name = "color_rgb_hex", color = true)
    int colorRGBHex;
    @Column(name = "fk_systemgroup")
    Integer systemGroupId;

    /**
     * Runs one TrapView query for each active trap kind and keeps the kinds with at least one
     * active trap in the object, so the cost grows with the number of kinds.
     */
    public static List<TrapKind> getTrapKindsForObject(int objectId)
    {
        List<TrapKind> trapKinds = new ArrayList<>();

        List<TrapKind> values = Select.from(TrapKind.class).whereColumnTrue(TrapKind.FLAG_ACTIVE).queryAll();

        for (TrapKind trapKind : values)
        {
            List<TrapView> trapList = TrapView.getActiveTrapViewsToObjectToTrapKindId(objectId, trapKind.id());
            if (trapList.size() > 0)
            {
                trapKinds.add(trapKind);
            }
        }

        return trapKinds;
    }

    /**
     * Only active kinds whose ids are in the list are returned, sorted by sequence_num as an
     * integer in the given direction.
     */
    public static List<TrapKind> getTrapKindsInTrapKindIds(List<String> trapKindIds, Select.ORDER order)
    {
        return Select.from(TrapKind.class).whereColumnTrue(TrapKind.FLAG_ACTIVE).whereColumnIn(TrapKind.PK_TRAPKIND, trapKindIds).orderByInt(TrapKind.SEQUENCE_NUM, order).queryAll();
    }

    @Override
    public String toString()
    {
        return kindName;
    }
}
