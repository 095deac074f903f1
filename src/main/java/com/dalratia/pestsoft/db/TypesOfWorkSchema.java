/*
 * Declares the typeofwork columns through annotations. Its package-private fields are set directly
 * by TypesOfWork, and the shared list query lives here.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.util.Arrays;
import java.util.List;

/**
 * typeofwork
 */

@Table(
    name = TypesOfWork.TABLE_NAME,
    version = "1",
    importMessage = R.string.ImportArbeitstypen
)
/* package */ class TypesOfWorkSchema {
    @Column(id = true, name = TypesOfWork.PK_TYPEOFWORK)
    Integer id;
    @Column(name = TypesOfWork.DESCRIPTION, translate = "TypeOfWork")
    String description;
    @Column(name = TypesOfWork.IS_DEFAULT)
    boolean isDefault;

    /**
     * Leaves out the row with key 1 and sorts is_default descending, so rows stored as 1 come
     * before rows stored as 0.
     */
    public static List<TypesOfWork> getTypesOfWork() {
        return Select.from(TypesOfWork.class)
                     .whereColumnNotEqual(TypesOfWork.PK_TYPEOFWORK, 1)
                     .orderBy(Arrays.asList(TypesOfWork.IS_DEFAULT), Select.ORDER.DESC)
                     .queryAll();
    }

    @Override
    public String toString() {
        // Returns null for an instance built with the empty constructor whose description was
        // never set.
        return description;
    }
}
