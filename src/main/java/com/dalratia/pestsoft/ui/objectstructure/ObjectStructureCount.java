/*
 * Eagerly created, process-wide single instance holding two mutable counters, one for the highest
 * permanent and one for the highest temporary system count.
 */
package com.dalratia.pestsoft.ui.objectstructure;

public class ObjectStructureCount {

    private static final ObjectStructureCount ourInstance = new ObjectStructureCount();
    public int highestSystemCountPermanent = 0;
    public int highestSystemCountTemporary = 0;

    public static ObjectStructureCount getInstance() {
        return ourInstance;
    }

    private ObjectStructureCount() {
    }
}
