/*
 * Declares the columns of the object table and selects the objects that may be offered for a
 * request order, limited by the current user's subcontractor and by PMSetting.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

//Database:
@Table(name = "object", version = "3", importMessage = R.string.ImportObjekt)
class ObjectSchema
{
    @Column(id = true, name = "pk_object")
    Integer id;

    /**
     * getAllObjectsForRequestOrder reads objects with whereColumnTrue on this flag, so only
     * objects with it set are offered.
     */
    @Column(name = "flag_active")
    boolean isActive;

    @Column(foreignKey = "Pool", name = "fk_pool")
    Integer poolId;

    @Column(foreignKey = "Address", name = "fk_address_customer")
    Integer addressCustomerId;

    @Column(foreignKey = "Address", name = "fk_address_object")
    Integer addressObjectId;

    @Column(name = "report_language_code")
    LanguageCode reportLanguageCode;

    @Column(name = "flag_NFC")
    boolean nfc;

    @Column(name = "fk_subcontractor")
    String subcontractorId;

    public static List<Object> getAllObjectsForRequestOrder()
    {
        Collection<Object> allObjects = null;

        String subcontractorId = Employee.getSubcontractorIdForCurrentUser();

        // A null or empty subcontractor id means no subcontractor filter, so every active object
        // is read.
        if(subcontractorId != null && subcontractorId.isEmpty() == false)
        {
            allObjects = Select.from(Object.class)
                    .whereColumnTrue("flag_active")
                    .whereColumnEquals("fk_subcontractor", subcontractorId)
                    .queryAll();
        }
        else
        {
            allObjects = Select.from(Object.class)
                    .whereColumnTrue("flag_active")
                    .queryAll();
        }

        List<Object> requestableObjects = new ArrayList<>();

        // Each active object is kept only if PMSetting.canObjectBeRequested accepts its id, in the
        // order the query returned the objects.
        for(Object object : allObjects)
        {
            if(PMSetting.canObjectBeRequested(object.id))
            {
                requestableObjects.add(object);
            }
        }

        return requestableObjects;
    }
}
