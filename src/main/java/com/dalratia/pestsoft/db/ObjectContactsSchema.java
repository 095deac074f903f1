/*
 * Declares the two link columns of objectcontacts and uses them to gather the distinct contact
 * addresses of one object.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Table(name = "objectcontacts", version = "1", importMessage = R.string.ImportObjektKontakt)
class ObjectContactsSchema
{
    @Column(foreignKey = "Object", name = "fk_object")
    Integer objectId;

    @Column(foreignKey = "Address", name = "fk_address")
    Integer addressId;

    public static List<Address> getObjectContactAddresses(int objectId)
    {
        // Keyed by address id, in the order of the contact rows.
        //noinspection Convert2Diamond
        Map<Integer, Address> uniqueAddresses = new LinkedHashMap<Integer, Address>();

        Collection<ObjectContacts> objectContacts =
                Select.from(ObjectContacts.class).whereColumnEquals("fk_object", objectId).queryAll();

        for(ObjectContacts objectContact : objectContacts)
        {
            // Rows whose address cannot be found are skipped, and for a repeated address id the
            // first row wins. getAddress caches a found address, so the repeated calls here do not
            // query again.
            if(objectContact.getAddress() != null && !uniqueAddresses.containsKey(objectContact.getAddress().id()))
            {
                uniqueAddresses.put(objectContact.getAddress().id(), objectContact.getAddress());
            }
        }

        // Contacts pointing to addresses 3, 5, 3 therefore give a list holding the Address objects
        // for 3 and 5.
        List<Address> addresses = new ArrayList<Address>();
        addresses.addAll(uniqueAddresses.values());

        return addresses;
    }
}
