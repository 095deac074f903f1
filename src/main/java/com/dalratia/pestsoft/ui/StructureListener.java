/*
 * Adding calls pass the new item's name and details together with the view objects of its parents.
 * Removing, editing and deactivating calls pass the stored entity or the list row it belongs to.
 */
package com.dalratia.pestsoft.ui;

import com.dalratia.pestsoft.db.BuildingView;
import com.dalratia.pestsoft.db.MobileBuilding;
import com.dalratia.pestsoft.db.MobileJobTrap;
import com.dalratia.pestsoft.db.MobileRoom;
import com.dalratia.pestsoft.db.MobileSection;
import com.dalratia.pestsoft.db.MobileSystem;
import com.dalratia.pestsoft.db.RoomView;
import com.dalratia.pestsoft.db.SectionView;
import com.dalratia.pestsoft.db.SiteSystemTemplate;
import com.dalratia.pestsoft.db.SystemTrapView;

/**
 * What the rows of the object structure report to the screen that stores the changes.
 */
public interface StructureListener {

    void onBuildingAdded(String name);

    void onSectionAdded(BuildingView buildingView, String name);

    /**
     * The zone is passed as a plain int, so this method has no null zone.
     */
    void onRoomAdded(SectionView sectionView, String name, String description, int zoneId);

    /**
     * systemNumber is boxed, so callers can pass null, while amount is a plain int.
     */
    void onSystemsAdded(BuildingView building, SectionView section, RoomView room,
                        SiteSystemTemplate template, Integer systemNumber, int amount,
                        String posDescription, String description);

    void onBuildingRemoved(MobileBuilding building);

    void onBuildingEdited(MobileBuilding building);

    void onSectionRemoved(MobileSection section);

    void onSectionEdited(MobileSection section);

    void onRoomRemoved(MobileRoom room);

    void onRoomEdited(MobileRoom room);

    void onSystemRemoved(SystemTrapView systemItem, MobileJobTrap trap, boolean delayAdapterNotification);

    void onSystemEdited(MobileSystem mobileSystem);

    void onSystemDeactivated(SystemTrapView systemItem, boolean delayAdapterNotification);

    /**
     * Varargs, so the implementation can receive an empty array.
     */
    void onSystemsDeactivated(SystemTrapView... systemItems);
}
