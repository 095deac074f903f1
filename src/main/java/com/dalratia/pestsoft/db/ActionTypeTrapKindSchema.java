/*
 * Package-private base declaring the three id columns of actiontypetrapkind and two queries that
 * return all link rows for one trap type or one trap kind.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.util.List;

@Table(version = "1", name = ActionTypeTrapKind.TABLE_NAME, importMessage = R.string.ImportMassNahmen)
/* package */ class ActionTypeTrapKindSchema {
    @Column(name = ActionTypeTrapKind.FK_ACTIONTYPE)
    /* package */ int actionTypeId;

    @Column(name = ActionTypeTrapKind.FK_TRAPKIND)
    /* package */ int trapKindId;

    @Column(name = ActionTypeTrapKind.FK_TRAPTYPE)
    /* package */ int trapTypeId;

    /**
     * Returns every row whose fk_traptype equals the argument, with no ordering set; the next
     * method does the same for fk_trapkind.
     */
    public static List<ActionTypeTrapKind> getActionTypeTrapKindsForTrapType(final int trapTypeId) {
        return Select.from(ActionTypeTrapKind.class)
                .whereColumnEquals(ActionTypeTrapKind.FK_TRAPTYPE, trapTypeId)
                .queryAll();
    }

    public static List<ActionTypeTrapKind> getActionTypeTrapKindsForTrapKind(final int trapKindId) {
        return Select.from(ActionTypeTrapKind.class)
                .whereColumnEquals(ActionTypeTrapKind.FK_TRAPKIND, trapKindId)
                .queryAll();
    }
}
