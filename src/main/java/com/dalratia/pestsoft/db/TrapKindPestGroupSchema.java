/*
 * Declares the two foreign-key columns of the trapkindpestgroup link table and a query that
 * collects the pest group ids linked to one trap kind.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.util.ArrayList;
import java.util.List;

@Table(name = "trapkindpestgroup", version = "1", importMessage = R.string.ImportSchaedlingGruppe)
class TrapKindPestGroupSchema
{
    @Column(name = "fk_trapkind", foreignKey = "TrapKind")
    Integer trapKindId;
    @Column(name = "fk_pestgroup", foreignKey = "PestGroup")
    Integer pestGroupId;

    /**
     * Collects pestGroupId from each link row whose fk_trapkind matches, in the order the query
     * returns them. The result is empty when nothing matches, and repeated link rows give repeated
     * ids.
     */
    public static List<Integer> getTrapKindPestGroupIds(int trapKindId)
    {
        List<Integer> trapKindPestGroupIds = new ArrayList<>();
        List<TrapKindPestGroup> trapKindPestGroups = Select.from(TrapKindPestGroup.class)
                .whereColumnEquals(TrapKindPestGroup.FK_TRAPKIND, trapKindId)
                .queryAll();

        for (TrapKindPestGroup trapKindPestGroup : trapKindPestGroups)
        {
            trapKindPestGroupIds.add(trapKindPestGroup.pestGroupId());
        }

        return trapKindPestGroupIds;
    }
}
