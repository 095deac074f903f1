package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

@Table(name = "objectcontacts", version = "1", importMessage = R.string.ImportObjektKontakt)
class ObjectContactsSchema
{
    @Column(foreignKey = "Object", name = "fk_object")
    Integer objectId;

    @Column(foreignKey = "Address", name = "fk_address")
    Integer addressId;

    /**
     * Returns each contact address of the object, with null addresses skipped. The set below is
     * there to drop duplicate rows from the contacts table.
     */
    public static List<Address> getObjectContactAddresses(int objectId)
    {
        //noinspection Convert2Diamond
        TreeSet<Address> uniqueAddresses = new TreeSet<Address>(new Comparator<Address>() {
            @Override
            public int compare(Address lhs, Address rhs)
            {
                // Two addresses count as equal only when both are non-null and have the same id.
                // Every other pair compares as 1.
                if(lhs != null && rhs != null && lhs.id().equals(rhs.id()))
                {
                    return 0;
                }
                return 1;
            }
        });

        Collection<ObjectContacts> objectContacts =
                Select.from(ObjectContacts.class).whereColumnEquals("fk_object", objectId).queryAll();

        for(ObjectContacts objectContact : objectContacts)
        {
            if(objectContact.getAddress() != null)
            {
                uniqueAddresses.add(objectContact.getAddress());
            }
        }

        List<Address> addresses = new ArrayList<Address>();
        addresses.addAll(uniqueAddresses);

        return addresses;
    }
}
