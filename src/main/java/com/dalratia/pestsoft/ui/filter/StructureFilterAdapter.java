package com.dalratia.pestsoft.ui.filter;

import android.content.Context;

import com.dalratia.pestsoft.db.Address;
import com.dalratia.pestsoft.db.BuildingView;
import com.dalratia.pestsoft.db.MobileDetailView;
import com.dalratia.pestsoft.db.MobileDetails;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.PlanMobileDetailsSchema;
import com.dalratia.pestsoft.db.RoomView;
import com.dalratia.pestsoft.db.SectionView;
import com.dalratia.pestsoft.db.SiteZone;
import com.dalratia.pestsoft.db.SystemTrapView;
import com.dalratia.pestsoft.ui.objectstructure.AbstractItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the adapter and also as the StructureFilterListener that every item receives as `this`
 * in its constructor, so a tap on any row comes back into the on*Filtered methods here, which
 * change the whole tree and the database.
 */
class StructureFilterAdapter extends FlexibleAdapter<ExpandableFilterBuildingItem> implements StructureFilterListener {

    /**
     * Depth values passed to expandAll: 0 for buildings, 1 for sections and 2 for rooms, with each
     * level one above its parent.
     */
    public static final int EXPANSION_LEVEL_BUILDING = 0;
    public static final int EXPANSION_LEVEL_SECTION = EXPANSION_LEVEL_BUILDING + 1;
    public static final int EXPANSION_LEVEL_ROOM = EXPANSION_LEVEL_BUILDING + 2;
    /**
     * Receives every enable/disable and capability signal. The constructor uses it immediately, so
     * it must be ready before the adapter is built.
     */
    private EnableSelectorListener listener;

    /**
     * Lowercased search text set by constrain and compared against each row's lowercased toString
     * in the search helpers.
     */
    private String mCurrentSearch;
    /**
     * Pre-incremented before each item is created, so item ids start at 1 and run on across
     * buildings, sections, rooms, tenants and zones in the order they are built.
     */
    private int uniqueId = 0;
    /**
     * Top-level list handed to updateDataSet. Every bulk and callback method walks the tree from
     * here.
     */
    private List<ExpandableFilterBuildingItem> mCleanItems;
    /**
     * Editable-level flags. All five true means no level has been chosen yet. Exactly one true
     * means only that level may be edited. Other combinations are not produced by the code in this
     * class.
     */
    boolean isBuildingFiltered = true;
    boolean isSectionFiltered = true;
    boolean isRoomFiltered = true;
    boolean isTenantFiltered = true;
    boolean isZoneFiltered = true;
    Context context;
    private MobileJob mMobileJob;
    /**
     * Object id copied from the job once and reused in the building and trap queries.
     */
    private int objectId;
    /**
     * Flat lists filled during construction so that the search helpers can reach every row without
     * walking the tree.
     */
    List<ExpandableFilterBuildingItem> mBuildingList = new ArrayList<>();
    List<ExpandableFilterSectionItem> mSectionList = new ArrayList<>();
    List<ExpandableFilterRoomItem> mRoomList = new ArrayList<>();
    /**
     * Set to true as soon as any room has a tenant address or a zone, then reported to the
     * listener at the end of the constructor.
     */
    private boolean hasTenant = false;
    private boolean hasZone = false;

    /**
     * Does all the work in the constructor: database queries, building the tree, checked and
     * enabled state, and listener calls. The adapter is fully populated once construction returns.
     */
    StructureFilterAdapter(MobileJob mobileJob, EnableSelectorListener listener) {
        // Starts with no items; the list is supplied later through updateDataSet, after the tree
        // is built.
        super(null);
        this.listener = listener;
        mCleanItems = new ArrayList<>();
        this.mMobileJob = mobileJob;
        objectId = mMobileJob.objectId();

        // Probes the saved details from the coarsest kind downward and stops at the first kind
        // that has any records, so only one kind ever drives the checked state.
        List<MobileDetailView> mobileDetailViews = MobileDetailView.getMobileDetails(mobileJob.getPlanMobileJobId(), PlanMobileDetailsSchema.EntityType.BUILDING);
        if (!mobileDetailViews.isEmpty()) {
            isBuildingFiltered = true;
            isSectionFiltered = false;
            isRoomFiltered = false;
            isTenantFiltered = false;
            isZoneFiltered = false;
        } else {
            mobileDetailViews = MobileDetailView.getMobileDetails(mobileJob.getPlanMobileJobId(), PlanMobileDetailsSchema.EntityType.SECTION);
            if (!mobileDetailViews.isEmpty()) {
                isBuildingFiltered = false;
                isSectionFiltered = true;
                isRoomFiltered = false;
                isTenantFiltered = false;
                isZoneFiltered = false;
            } else {
                mobileDetailViews = MobileDetailView.getMobileDetails(mobileJob.getPlanMobileJobId(), PlanMobileDetailsSchema.EntityType.ROOM);
                if (!mobileDetailViews.isEmpty()) {
                    isBuildingFiltered = false;
                    isSectionFiltered = false;
                    isRoomFiltered = true;
                    isTenantFiltered = false;
                    isZoneFiltered = false;
                } else {
                    mobileDetailViews = MobileDetailView.getMobileDetails(mobileJob.getPlanMobileJobId(), PlanMobileDetailsSchema.EntityType.TENANT);
                    if (!mobileDetailViews.isEmpty()) {
                        isBuildingFiltered = false;
                        isSectionFiltered = false;
                        isRoomFiltered = false;
                        isTenantFiltered = true;
                        isZoneFiltered = false;
                    } else {
                        mobileDetailViews = MobileDetailView.getMobileDetails(mobileJob.getPlanMobileJobId(), PlanMobileDetailsSchema.EntityType.ZONE);
                        if (!mobileDetailViews.isEmpty()) {
                            isBuildingFiltered = false;
                            isSectionFiltered = false;
                            isRoomFiltered = false;
                            isTenantFiltered = false;
                            isZoneFiltered = true;
                        }
                    }
                }
            }
        }

        // Each building, section and room loop visits one database row and creates one item for
        // it. Child items are attached to their parent before the parent is added to mCleanItems.
        for (BuildingView building : BuildingView.getBuildingsToObjectAndMobileJob(objectId, this.mMobileJob.id())) {
            boolean hasAllSections = false;
            boolean isBPlannedInOtherMobileJob = false;
            // Consults saved details only when buildings are the editable level. Otherwise the
            // building starts unchecked and unplanned.
            if (isBuildingFiltered) {
                // Matches by entity id only. This is sound here because the list holds records of
                // a single kind, the one that won the probe.
                MobileDetailView mobileDetailView = filtered(mobileDetailViews, building.buildingId());
                if (mobileDetailView != null) {
                    isBPlannedInOtherMobileJob = mobileDetailView.isPlanned();
                }
                if (mobileDetailView != null) {
                    hasAllSections = true;
                }
                // Called once per building while buildings are the editable level, always with
                // true.
                listener.enableBuildingUi(isBuildingFiltered);
            }

            ExpandableFilterBuildingItem buildingItem = new ExpandableFilterBuildingItem(++uniqueId, building, this);
            buildingItem.setExpansionLevel(EXPANSION_LEVEL_BUILDING);
            // A row is editable only if its level is the active one and its record is not marked
            // planned.
            buildingItem.setViewEnabled(!isBPlannedInOtherMobileJob && isBuildingFiltered);
            // While the plan job's state equals 7, a row that starts checked is also locked, so
            // saved selections cannot be undone in that state.
            if (hasAllSections && this.mMobileJob.getPlanMobileJob().getState() == 7) {
                buildingItem.setViewEnabled(false);
            }
            buildingItem.setChecked(hasAllSections);
            int initialSystemCountToBuilding = 0;
            for (SectionView section : SectionView.getSectionsToBuilding(this.mMobileJob.id(), building.buildingId(), building.buildingUuid())) {
                boolean isSPlannedInOtherMobileJob = false;
                boolean hasAllRooms = false;
                // Uses the section's own record only when the building is not planned and sections
                // are the editable level. In every other case the section inherits the building's
                // checked and planned values; for example, a saved building checks all its
                // sections.
                if (!isBPlannedInOtherMobileJob && isSectionFiltered) {
                    MobileDetailView sectionMobileDetailView = filtered(mobileDetailViews, section.sectionId());
                    if (sectionMobileDetailView != null) {
                        isSPlannedInOtherMobileJob = sectionMobileDetailView.isPlanned();
                    }
                    if (sectionMobileDetailView != null) {
                        hasAllRooms = true;
                    }
                } else {
                    hasAllRooms = hasAllSections;
                    isSPlannedInOtherMobileJob = isBPlannedInOtherMobileJob;
                }
                if (isSectionFiltered) {
                    listener.enableSectionUi(isSectionFiltered);
                }
                ExpandableFilterSectionItem sectionItem = new ExpandableFilterSectionItem(++uniqueId, section, this, buildingItem);
                sectionItem.setExpansionLevel(EXPANSION_LEVEL_SECTION);
                sectionItem.setViewEnabled(!isSPlannedInOtherMobileJob && isSectionFiltered);
                if (hasAllRooms && this.mMobileJob.getPlanMobileJob().getState() == 7) {
                    sectionItem.setViewEnabled(false);
                }
                sectionItem.setChecked(hasAllRooms);
                // When a section is checked on its own record but its building is not, the
                // building is expanded so that the checked section is visible.
                if (hasAllRooms && !hasAllSections) {
                    buildingItem.setExpanded(true);
                }
                int initialSystemCountToSection = 0;
                // The -1 argument is passed through unchanged to the room query.
                for (RoomView room : RoomView.getRoomsToSection(this.mMobileJob.id(), section.sectionId(), section.sectionUuid(), -1)) {
                    boolean isRPlannedInOtherMobileJob = false;
                    boolean hasAll = false;
                    // Same inheritance rule as for sections, one level lower: the room copies the
                    // section's values unless rooms are the editable level and the section is not
                    // planned.
                    if (!isSPlannedInOtherMobileJob && isRoomFiltered) {
                        MobileDetailView roomMobileDetailView = filtered(mobileDetailViews, room.roomId());
                        if (roomMobileDetailView != null) {
                            isRPlannedInOtherMobileJob = roomMobileDetailView.isPlanned();
                        }
                        if (roomMobileDetailView != null) {
                            hasAll = true;
                        }
                    } else {
                        hasAll = hasAllRooms;
                        isRPlannedInOtherMobileJob = isSPlannedInOtherMobileJob;
                    }
                    if (isRoomFiltered) {
                        listener.enableRoomUi(isRoomFiltered);
                    }
                    ExpandableFilterRoomItem roomItem = new ExpandableFilterRoomItem(++uniqueId, room, this, sectionItem);
                    roomItem.setExpansionLevel(EXPANSION_LEVEL_ROOM);
                    roomItem.setViewEnabled(!isRPlannedInOtherMobileJob && isRoomFiltered);
                    if (hasAll && this.mMobileJob.getPlanMobileJob().getState() == 7) {
                        roomItem.setViewEnabled(false);
                    }
                    roomItem.setChecked(hasAll);
                    // A room checked on its own record opens both ancestors so that it is visible
                    // in the list.
                    if (hasAll && !hasAllRooms) {
                        buildingItem.setExpanded(true);
                        sectionItem.setExpanded(true);
                    }

                    // checked state of the tenant / zone entries below the room
                    boolean hasAllSubItems = hasAll;
                    // The tenant leaf exists only for rooms that have a tenant address. The lookup
                    // uses the address id against the saved tenant records.
                    if (room.getTenantAddress() != null) {
                        hasTenant = true;
                        if (!isRPlannedInOtherMobileJob && isTenantFiltered) {
                            MobileDetailView tenantMobileDetailView = filtered(mobileDetailViews, room.getTenantAddress().id());
                            if (tenantMobileDetailView != null) {
                                // This overwrites the room's planned flag, so a planned tenant
                                // also disables the zone leaf built just below.
                                isRPlannedInOtherMobileJob = tenantMobileDetailView.isPlanned();
                            }
                            // Overwritten only when the tenant lookup ran. Otherwise the leaf
                            // keeps the room's inherited checked state.
                            hasAllSubItems = tenantMobileDetailView != null;
                        }
                        if (isTenantFiltered) {
                            listener.enableTenantUi(isTenantFiltered);
                        }
                        FilterTenantItem tenantItem = new FilterTenantItem(++uniqueId, room.getTenantAddress(), this);
                        tenantItem.setEnabled(!isRPlannedInOtherMobileJob && isTenantFiltered);
                        if (hasAllSubItems && this.mMobileJob.getPlanMobileJob().getState() == 7) {
                            tenantItem.setEnabled(false);
                        }
                        tenantItem.setChecked(hasAllSubItems);
                        // The room row copies the tenant's checked state, so with tenants as the
                        // editable level a room appears checked exactly when its tenant has a
                        // record.
                        roomItem.setChecked(hasAllSubItems);
                        // Expands the whole path when the leaf is checked but the room was not, so
                        // the checked tenant is visible.
                        if (hasAllSubItems && !hasAll) {
                            buildingItem.setExpanded(true);
                            sectionItem.setExpanded(true);
                            roomItem.setExpanded(true);
                        }
                        roomItem.addSubItem(tenantItem);
                    }

                    // hasAllSubItems carries over from the tenant step. When tenants are the
                    // editable level, the zone lookup is skipped and the zone leaf copies the
                    // tenant's checked state.
                    if (room.getZone() != null) {
                        hasZone = true;
                        if (!isRPlannedInOtherMobileJob && isZoneFiltered) {
                            MobileDetailView zoneMobileDetailView = filtered(mobileDetailViews, room.getZone().id());
                            if (zoneMobileDetailView != null) {
                                isRPlannedInOtherMobileJob = zoneMobileDetailView.isPlanned();
                            }
                            hasAllSubItems = zoneMobileDetailView != null;
                        }
                        if (isZoneFiltered) {
                            listener.enableZoneUi(isZoneFiltered);
                        }
                        FilterZoneItem filterZoneItem = new FilterZoneItem(++uniqueId, room.getZone(), this);
                        filterZoneItem.setEnabled(!isRPlannedInOtherMobileJob && isZoneFiltered);
                        if (hasAllSubItems && this.mMobileJob.getPlanMobileJob().getState() == 7) {
                            filterZoneItem.setEnabled(false);
                        }
                        filterZoneItem.setChecked(hasAllSubItems);
                        // The room's checked state is set a second time, so when a room has both
                        // leaves the zone result decides it.
                        roomItem.setChecked(hasAllSubItems);
                        if (hasAllSubItems && !hasAll) {
                            buildingItem.setExpanded(true);
                            sectionItem.setExpanded(true);
                            roomItem.setExpanded(true);
                        }
                        roomItem.addSubItem(filterZoneItem);
                    }
                    // Trap counts are summed upward. For example, rooms with 2 and 3 traps give
                    // the section 5, and the building total adds up all its sections' rooms.
                    List<SystemTrapView> systemTrapViews = SystemTrapView.getSystemTrapToRoomIdRoomUuid(this.mMobileJob.id(), objectId, room.roomId(), room.roomUuid());
                    initialSystemCountToBuilding += systemTrapViews.size();
                    initialSystemCountToSection += systemTrapViews.size();
                    roomItem.setSystemCount(systemTrapViews.size());
                    // Set after each room, so after the loop it holds the full section total. A
                    // section with no rooms never has this called.
                    sectionItem.setInitalSystemCount(initialSystemCountToSection);
                    sectionItem.addSubItem(roomItem);
                    mRoomList.add(roomItem);
                }
                // Likewise set after each section, so a building with no sections never receives
                // an initial count.
                buildingItem.setInitalSystemCount(initialSystemCountToBuilding);
                buildingItem.addSubItem(sectionItem);
                mSectionList.add(sectionItem);
            }
            mCleanItems.add(buildingItem);
            mBuildingList.add(buildingItem);
        }

        // Unlocks the whole selector only when no saved detail kind was found.
        if (isBuildingFiltered && isSectionFiltered && isRoomFiltered && isTenantFiltered && isZoneFiltered) {
            listener.enableUi(true);
        }
        // In plan state 7 the listener is told that filters cannot be removed.
        if (this.mMobileJob.getPlanMobileJob().getState() == 7) {
            listener.hasRemoveFilter(false);
        }
        // Publishes the finished tree. The listener then learns whether tenant or zone leaves
        // exist at all.
        updateDataSet(mCleanItems);
        listener.hasTenant(hasTenant);
        listener.hasZone(hasZone);
    }

    /**
     * Linear search returning the first record whose entityId equals id. A null id or no match
     * returns null, which callers treat as unchecked.
     */
    private MobileDetailView filtered(List<MobileDetailView> mobileDetailViews, Integer id) {
        if (id != null) {
            for (MobileDetailView mobileDetailView : mobileDetailViews) {
                if (mobileDetailView.entityId().equals(id)) {
                    return mobileDetailView;
                }
            }
        }
        return null;
    }

    public void expandBuilding() {
        expandAll(EXPANSION_LEVEL_BUILDING);
    }

    /**
     * Buildings are expanded first so that their sections are present to be expanded; expandRoom
     * extends this chain one more level.
     */
    public void expandSection() {
        expandAll(EXPANSION_LEVEL_BUILDING);
        expandAll(EXPANSION_LEVEL_SECTION);
    }

    public void expandRoom() {
        expandAll(EXPANSION_LEVEL_BUILDING);
        expandAll(EXPANSION_LEVEL_SECTION);
        expandAll(EXPANSION_LEVEL_ROOM);
    }

    /**
     * Toggles only the buildings whose checked state differs from check and which are still
     * enabled. Each one goes through onBuildingFiltered, so each one saves or deletes its own
     * record and triggers its own notify.
     */
    public void allBuildings(boolean check) {
        Iterator<ExpandableFilterBuildingItem> buildingItemIterator = mCleanItems.iterator();
        while (buildingItemIterator.hasNext()) {
            ExpandableFilterBuildingItem buildingItem = buildingItemIterator.next();
            if ((!buildingItem.isChecked() && check || buildingItem.isChecked() && !check) && buildingItem.isViewEnabled()) {
                onBuildingFiltered(buildingItem.getBuilding(), check);
            }
        }
    }

    /**
     * Same rule one level lower, applied to every section under every building.
     */
    public void allSections(boolean check) {
        Iterator<ExpandableFilterBuildingItem> buildingItemIterator = mCleanItems.iterator();
        while (buildingItemIterator.hasNext()) {
            ExpandableFilterBuildingItem buildingItem = buildingItemIterator.next();
            Iterator<ExpandableFilterSectionItem> buildingSectionItemIterator = buildingItem.getSubItems().iterator();
            while (buildingSectionItemIterator.hasNext()) {
                ExpandableFilterSectionItem sectionItem = buildingSectionItemIterator.next();
                if ((!sectionItem.isChecked() && check || sectionItem.isChecked() && !check) && sectionItem.isViewEnabled()) {
                    onSectionFiltered(sectionItem.getSection(), check);
                }
            }
        }
    }

    /**
     * Walks down to each room's leaves and toggles the enabled tenant leaves whose state differs
     * from check; zone leaves are skipped.
     */
    public void allTenants(boolean check) {
        Iterator<ExpandableFilterBuildingItem> buildingItemIterator = mCleanItems.iterator();
        while (buildingItemIterator.hasNext()) {
            ExpandableFilterBuildingItem buildingItem = buildingItemIterator.next();
            Iterator<ExpandableFilterSectionItem> buildingSectionItemIterator = buildingItem.getSubItems().iterator();
            while (buildingSectionItemIterator.hasNext()) {
                ExpandableFilterSectionItem sectionItem = buildingSectionItemIterator.next();
                Iterator<ExpandableFilterRoomItem> roomItemIterator = sectionItem.getSubItems().iterator();
                while (roomItemIterator.hasNext()) {
                    ExpandableFilterRoomItem roomItem = roomItemIterator.next();
                    Iterator<AbstractItem> roomTenantIterator = roomItem.getSubItems().iterator();
                    while (roomTenantIterator.hasNext()) {
                        AbstractItem item = roomTenantIterator.next();

                        if (item instanceof FilterTenantItem) {
                            FilterTenantItem tenantItem = (FilterTenantItem) item;
                            if ((!tenantItem.isChecked() && check || tenantItem.isChecked() && !check)
                                    && tenantItem.isEnabled()) {
                                onTenantFiltered(tenantItem.getAddress(), check);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirror of allTenants, but for zone leaves only.
     */
    public void allZones(boolean check) {
        Iterator<ExpandableFilterBuildingItem> buildingItemIterator = mCleanItems.iterator();
        while (buildingItemIterator.hasNext()) {
            ExpandableFilterBuildingItem buildingItem = buildingItemIterator.next();
            Iterator<ExpandableFilterSectionItem> buildingSectionItemIterator = buildingItem.getSubItems().iterator();
            while (buildingSectionItemIterator.hasNext()) {
                ExpandableFilterSectionItem sectionItem = buildingSectionItemIterator.next();
                Iterator<ExpandableFilterRoomItem> roomItemIterator = sectionItem.getSubItems().iterator();
                while (roomItemIterator.hasNext()) {
                    ExpandableFilterRoomItem roomItem = roomItemIterator.next();
                    Iterator<AbstractItem> roomTenantIterator = roomItem.getSubItems().iterator();
                    while (roomTenantIterator.hasNext()) {
                        AbstractItem item = roomTenantIterator.next();

                        if (item instanceof FilterZoneItem) {
                            FilterZoneItem zoneItem = (FilterZoneItem) item;
                            if ((!zoneItem.isChecked() && check || zoneItem.isChecked() && !check)
                                    && zoneItem.isEnabled()) {
                                onZoneFiltered(zoneItem.getSiteZone(), check);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Toggles each enabled room whose checked state differs from check.
     */
    public void allRooms(boolean check) {
        Iterator<ExpandableFilterBuildingItem> buildingItemIterator = mCleanItems.iterator();
        while (buildingItemIterator.hasNext()) {
            ExpandableFilterBuildingItem buildingItem = buildingItemIterator.next();
            Iterator<ExpandableFilterSectionItem> buildingSectionItemIterator = buildingItem.getSubItems().iterator();
            while (buildingSectionItemIterator.hasNext()) {
                ExpandableFilterSectionItem sectionItem = buildingSectionItemIterator.next();
                Iterator<ExpandableFilterRoomItem> roomItemIterator = sectionItem.getSubItems().iterator();
                while (roomItemIterator.hasNext()) {
                    ExpandableFilterRoomItem roomItem = roomItemIterator.next();
                    if ((!roomItem.isChecked() && check || roomItem.isChecked() && !check) && roomItem.isViewEnabled()) {
                        onRoomFiltered(roomItem.getRoom(), check);
                    }
                }
            }
        }
    }

    @Override
    public void onBuildingFiltered(BuildingView building, boolean check) {
        int isBuildingChecked = 0;
        Iterator<ExpandableFilterBuildingItem> buildingItemIterator = mCleanItems.iterator();
        while (buildingItemIterator.hasNext()) {
            ExpandableFilterBuildingItem buildingItem = buildingItemIterator.next();
            // Matches by equals on the building value, so every building row equal to the argument
            // is updated.
            if (buildingItem.getBuilding().equals(building)) {
                buildingItem.setChecked(check);
                // After a change in plan state 7 the row is locked, so it cannot be toggled back.
                if (buildingItem.isViewEnabled() && mMobileJob.getPlanMobileJob().getState() == 7) {
                    buildingItem.setViewEnabled(false);
                }
                if (check) {
                    // Checking creates a new record with the building id and uuid. Unchecking
                    // looks up the existing record by both and removes it, and does nothing when
                    // no record is found.
                    MobileDetails mobileDetails = new MobileDetails(null);
                    mobileDetails.planMobileJobId(mMobileJob.getPlanMobileJobId());
                    mobileDetails.entityType(PlanMobileDetailsSchema.EntityType.BUILDING.value());
                    mobileDetails.entityId(buildingItem.getBuilding().buildingId());
                    mobileDetails.entityUuid(buildingItem.getBuilding().buildingUuid());
                    mobileDetails.save();
                } else {
                    MobileDetails mobileDetails = MobileDetails.getMobileDetail(mMobileJob.getPlanMobileJobId(), PlanMobileDetailsSchema.EntityType.BUILDING, buildingItem.getBuilding().buildingId(), buildingItem.getBuilding().buildingUuid());
                    if (mobileDetails != null) {
                        mobileDetails.remove();
                    }
                }

                // Checked state is cascaded to every section, room, tenant and zone below the
                // building. Enabled state is not changed here.
                Iterator<ExpandableFilterSectionItem> buildingSectionItemIterator = buildingItem.getSubItems().iterator();
                while (buildingSectionItemIterator.hasNext()) {
                    ExpandableFilterSectionItem sectionItem = buildingSectionItemIterator.next();
                    sectionItem.setChecked(check);
                    Iterator<ExpandableFilterRoomItem> roomItemIterator = sectionItem.getSubItems().iterator();
                    while (roomItemIterator.hasNext()) {
                        ExpandableFilterRoomItem roomItem = roomItemIterator.next();
                        roomItem.setChecked(check);
                        Iterator<AbstractItem> roomTenantIterator = roomItem.getSubItems().iterator();
                        while (roomTenantIterator.hasNext()) {
                            AbstractItem item = roomTenantIterator.next();
                            if (item instanceof FilterTenantItem) {
                                FilterTenantItem tenantItem = (FilterTenantItem) item;
                                tenantItem.setChecked(check);
                            } else if (item instanceof FilterZoneItem) {
                                FilterZoneItem zoneItem = (FilterZoneItem) item;
                                zoneItem.setChecked(check);
                            }
                        }
                    }
                }
            }
            // Runs after the matching row was updated, so it counts the other buildings that are
            // still checked, and only while unchecking. When check is true the count stays 0.
            if (buildingItem.isChecked() && !check) {
                isBuildingChecked++;
            }
        }

        // Example: with two buildings checked, unchecking one leaves a count of 1 and no lock
        // change; unchecking the second gives 0 and reopens the levels.
        if (isBuildingChecked == 0) {
            // Acts only when no level has been chosen yet or when buildings are the sole editable
            // level.
            if (isBuildingFiltered && isSectionFiltered && isRoomFiltered && isTenantFiltered && isZoneFiltered ||
                    isBuildingFiltered && !isSectionFiltered && !isRoomFiltered && !isTenantFiltered && !isZoneFiltered) {
                // On check, the building UI is enabled and the loop below disables every lower
                // row. On the last uncheck, the whole UI and all five flags are reopened and the
                // loop re-enables the lower rows.
                if (check) {
                    listener.enableBuildingUi(check);
                } else {
                    listener.enableUi(!check);
                    isBuildingFiltered = true;
                    isSectionFiltered = true;
                    isRoomFiltered = true;
                    isTenantFiltered = true;
                    isZoneFiltered = true;
                }
                // Walks sections, rooms and leaves but leaves building rows as they are, since
                // buildings remain the editable level.
                Iterator<ExpandableFilterBuildingItem> buildingItemIterator2 = mCleanItems.iterator();
                while (buildingItemIterator2.hasNext()) {
                    ExpandableFilterBuildingItem buildingItem = buildingItemIterator2.next();
                    Iterator<ExpandableFilterSectionItem> buildingSectionItemIterator = buildingItem.getSubItems().iterator();
                    while (buildingSectionItemIterator.hasNext()) {
                        ExpandableFilterSectionItem sectionItem = buildingSectionItemIterator.next();
                        sectionItem.setViewEnabled(!check);
                        Iterator<ExpandableFilterRoomItem> roomItemIterator = sectionItem.getSubItems().iterator();
                        while (roomItemIterator.hasNext()) {
                            ExpandableFilterRoomItem roomItem = roomItemIterator.next();
                            roomItem.setViewEnabled(!check);
                            Iterator<AbstractItem> abstractItemIterator = roomItem.getSubItems().iterator();
                            while (abstractItemIterator.hasNext()) {
                                AbstractItem abstractFilterItem = abstractItemIterator.next();
                                abstractFilterItem.setEnabled(!check);
                            }
                        }
                    }
                }
            }
        }
        // Refreshes the list after any change and marks the selection as edited by hand.
        notifyDataSetChanged();
        listener.setManualChanges(true);
    }

    @Override
    public void onSectionFiltered(SectionView section, boolean check) {
        int isSectionChecked = 0;
        Iterator<ExpandableFilterBuildingItem> buildingItemIterator = mCleanItems.iterator();
        while (buildingItemIterator.hasNext()) {
            ExpandableFilterBuildingItem buildingItem = buildingItemIterator.next();
            Iterator<ExpandableFilterSectionItem> buildingSectionItemIterator = buildingItem.getSubItems().iterator();
            while (buildingSectionItemIterator.hasNext()) {
                ExpandableFilterSectionItem sectionItem = buildingSectionItemIterator.next();
                if (sectionItem.getSection().equals(section)) {
                    sectionItem.setChecked(check);
                    if (sectionItem.isViewEnabled() && mMobileJob.getPlanMobileJob().getState() == 7) {
                        sectionItem.setViewEnabled(false);
                    }
                    if (check) {
                        MobileDetails mobileDetails = new MobileDetails(null);
                        mobileDetails.planMobileJobId(mMobileJob.getPlanMobileJobId());
                        mobileDetails.entityType(PlanMobileDetailsSchema.EntityType.SECTION.value());
                        mobileDetails.entityId(sectionItem.getSection().sectionId());
                        mobileDetails.entityUuid(sectionItem.getSection().sectionUuid());
                        mobileDetails.save();
                    } else {
                        MobileDetails mobileDetails = MobileDetails.getMobileDetail(mMobileJob.getPlanMobileJobId(), PlanMobileDetailsSchema.EntityType.SECTION, sectionItem.getSection().sectionId(), sectionItem.getSection().sectionUuid());
                        if (mobileDetails != null) {
                            mobileDetails.remove();
                        }
                    }
                    Iterator<ExpandableFilterRoomItem> roomItemIterator = sectionItem.getSubItems().iterator();
                    while (roomItemIterator.hasNext()) {
                        ExpandableFilterRoomItem roomItem = roomItemIterator.next();
                        roomItem.setChecked(check);
                        Iterator<AbstractItem> roomTenantIterator = roomItem.getSubItems().iterator();
                        while (roomTenantIterator.hasNext()) {
                            AbstractItem item = roomTenantIterator.next();
                            if (item instanceof FilterTenantItem) {
                                FilterTenantItem tenantItem = (FilterTenantItem) item;
                                tenantItem.setChecked(check);
                            } else if (item instanceof FilterZoneItem) {
                                FilterZoneItem zoneItem = (FilterZoneItem) item;
                                zoneItem.setChecked(check);
                            }
                        }
                    }
                }
                // Counts the other sections that stay checked while unchecking. A zero count
                // triggers the lock or unlock below.
                if (sectionItem.isChecked() && !check) {
                    isSectionChecked++;
                }
            }
        }

        if (isSectionChecked == 0) {
            // Proceeds only when no level has been chosen yet or when sections are the sole
            // editable level.
            if (isBuildingFiltered && isSectionFiltered && isRoomFiltered && isTenantFiltered && isZoneFiltered ||
                    !isBuildingFiltered && isSectionFiltered && !isRoomFiltered && !isTenantFiltered && !isZoneFiltered) {
                if (check) {
                    listener.enableSectionUi(check);
                } else {
                    listener.enableUi(!check);
                    isBuildingFiltered = true;
                    isSectionFiltered = true;
                    isRoomFiltered = true;
                    isTenantFiltered = true;
                    isZoneFiltered = true;
                }
                // Toggles enabled state for buildings, rooms and leaves but skips section rows,
                // which stay editable.
                Iterator<ExpandableFilterBuildingItem> buildingItemIterator2 = mCleanItems.iterator();
                while (buildingItemIterator2.hasNext()) {
                    ExpandableFilterBuildingItem buildingItem = buildingItemIterator2.next();
                    buildingItem.setViewEnabled(!check);
                    Iterator<ExpandableFilterSectionItem> buildingSectionItemIterator = buildingItem.getSubItems().iterator();
                    while (buildingSectionItemIterator.hasNext()) {
                        ExpandableFilterSectionItem sectionItem = buildingSectionItemIterator.next();
                        Iterator<ExpandableFilterRoomItem> roomItemIterator = sectionItem.getSubItems().iterator();
                        while (roomItemIterator.hasNext()) {
                            ExpandableFilterRoomItem roomItem = roomItemIterator.next();
                            roomItem.setViewEnabled(!check);
                            Iterator<AbstractItem> abstractItemIterator = roomItem.getSubItems().iterator();
                            while (abstractItemIterator.hasNext()) {
                                AbstractItem abstractFilterItem = abstractItemIterator.next();
                                abstractFilterItem.setEnabled(!check);
                            }
                        }
                    }
                }
            }
        }

        notifyDataSetChanged();
        listener.setManualChanges(true);
    }

    @Override
    public void onRoomFiltered(RoomView room, boolean check) {
        int isRoomChecked = 0;
        Iterator<ExpandableFilterBuildingItem> buildingItemIterator = mCleanItems.iterator();
        while (buildingItemIterator.hasNext()) {
            ExpandableFilterBuildingItem buildingItem = buildingItemIterator.next();
            Iterator<ExpandableFilterSectionItem> buildingSectionItemIterator = buildingItem.getSubItems().iterator();
            while (buildingSectionItemIterator.hasNext()) {
                ExpandableFilterSectionItem sectionItem = buildingSectionItemIterator.next();
                Iterator<ExpandableFilterRoomItem> roomItemIterator = sectionItem.getSubItems().iterator();
                while (roomItemIterator.hasNext()) {
                    ExpandableFilterRoomItem roomItem = roomItemIterator.next();
                    if (roomItem
                            .getRoom().equals(room)) {
                        roomItem.setChecked(check);
                        if (roomItem.isViewEnabled() && mMobileJob.getPlanMobileJob().getState() == 7) {
                            roomItem.setViewEnabled(false);
                        }
                        if (check) {
                            MobileDetails mobileDetails = new MobileDetails(null);
                            mobileDetails.planMobileJobId(mMobileJob.getPlanMobileJobId());
                            mobileDetails.entityType(PlanMobileDetailsSchema.EntityType.ROOM.value());
                            mobileDetails.entityId(roomItem.getRoom().roomId());
                            mobileDetails.entityUuid(roomItem.getRoom().roomUuid());
                            mobileDetails.save();
                        } else {
                            MobileDetails mobileDetails = MobileDetails.getMobileDetail(mMobileJob.getPlanMobileJobId(), PlanMobileDetailsSchema.EntityType.ROOM, roomItem.getRoom().roomId(), roomItem.getRoom().roomUuid());
                            if (mobileDetails != null) {
                                mobileDetails.remove();
                            }
                        }

                        Iterator<AbstractItem> roomTenantIterator = roomItem.getSubItems().iterator();
                        while (roomTenantIterator.hasNext()) {
                            AbstractItem item = roomTenantIterator.next();
                            if (item instanceof FilterTenantItem) {
                                FilterTenantItem tenantItem = (FilterTenantItem) item;
                                tenantItem.setChecked(check);
                            } else if (item instanceof FilterZoneItem) {
                                FilterZoneItem zoneItem = (FilterZoneItem) item;
                                zoneItem.setChecked(check);
                            }
                        }
                    }
                    // Counts rooms that are still checked during an uncheck. The room just
                    // unchecked is no longer counted.
                    if (roomItem.isChecked() && !check) {
                        isRoomChecked++;
                    }
                }

            }
        }

        if (isRoomChecked == 0) {
            // Proceeds only when no level has been chosen yet or when rooms are the sole editable
            // level.
            if (isBuildingFiltered && isSectionFiltered && isRoomFiltered && isTenantFiltered && isZoneFiltered ||
                    !isBuildingFiltered && !isSectionFiltered && isRoomFiltered && !isTenantFiltered && !isZoneFiltered) {
                if (check) {
                    listener.enableRoomUi(check);
                } else {
                    listener.enableUi(!check);
                    isBuildingFiltered = true;
                    isSectionFiltered = true;
                    isRoomFiltered = true;
                    isTenantFiltered = true;
                    isZoneFiltered = true;
                }
                // Toggles buildings, sections and leaves but not room rows.
                Iterator<ExpandableFilterBuildingItem> buildingItemIterator2 = mCleanItems.iterator();
                while (buildingItemIterator2.hasNext()) {
                    ExpandableFilterBuildingItem buildingItem = buildingItemIterator2.next();
                    buildingItem.setViewEnabled(!check);
                    Iterator<ExpandableFilterSectionItem> buildingSectionItemIterator = buildingItem.getSubItems().iterator();
                    while (buildingSectionItemIterator.hasNext()) {
                        ExpandableFilterSectionItem sectionItem = buildingSectionItemIterator.next();
                        sectionItem.setViewEnabled(!check);
                        Iterator<ExpandableFilterRoomItem> roomItemIterator = sectionItem.getSubItems().iterator();
                        while (roomItemIterator.hasNext()) {
                            ExpandableFilterRoomItem roomItem = roomItemIterator.next();
                            Iterator<AbstractItem> abstractItemIterator = roomItem.getSubItems().iterator();
                            while (abstractItemIterator.hasNext()) {
                                AbstractItem abstractFilterItem = abstractItemIterator.next();
                                abstractFilterItem.setEnabled(!check);
                            }
                        }
                    }
                }
            }
        }

        notifyDataSetChanged();
        listener.setManualChanges(true);
    }

    @Override
    public void onTenantFiltered(Address tenant, boolean check) {
        int isTenantChecked = 0;
        Iterator<ExpandableFilterBuildingItem> buildingItemIterator = mCleanItems.iterator();
        while (buildingItemIterator.hasNext()) {
            ExpandableFilterBuildingItem buildingItem = buildingItemIterator.next();
            Iterator<ExpandableFilterSectionItem> buildingSectionItemIterator = buildingItem.getSubItems().iterator();
            while (buildingSectionItemIterator.hasNext()) {
                ExpandableFilterSectionItem sectionItem = buildingSectionItemIterator.next();
                Iterator<ExpandableFilterRoomItem> roomItemIterator = sectionItem.getSubItems().iterator();
                while (roomItemIterator.hasNext()) {
                    ExpandableFilterRoomItem roomItem = roomItemIterator.next();
                    // Rooms without a tenant address are skipped, since they have no tenant leaf
                    // to match.
                    if (roomItem
                            .getRoom().getTenantAddress() != null) {
                        Iterator<AbstractItem> roomTenantIterator = roomItem.getSubItems().iterator();
                        while (roomTenantIterator.hasNext()) {
                            AbstractItem item = roomTenantIterator.next();
                            if (item instanceof FilterTenantItem) {
                                FilterTenantItem tenantItem = (FilterTenantItem) item;
                                if (tenantItem.getAddress().id().equals(tenant.id())) {
                                    // The parent room's checked state follows the tenant, in line
                                    // with the rule used in the constructor.
                                    roomItem.setChecked(check);
                                    tenantItem.setChecked(check);
                                    if (tenantItem.isEnabled() && mMobileJob.getPlanMobileJob().getState() == 7) {
                                        tenantItem.setEnabled(false);
                                    }
                                    if (check) {
                                        MobileDetails mobileDetails = new MobileDetails(null);
                                        mobileDetails.planMobileJobId(mMobileJob.getPlanMobileJobId());
                                        mobileDetails.entityType(PlanMobileDetailsSchema.EntityType.TENANT.value());
                                        mobileDetails.entityId(tenantItem.getAddress().id());
                                        // Tenant records carry only an id; no uuid is set, and the
                                        // lookup for removal passes null for the uuid.
                                        mobileDetails.save();
                                    } else {
                                        MobileDetails mobileDetails = MobileDetails.getMobileDetail(mMobileJob.getPlanMobileJobId(), PlanMobileDetailsSchema.EntityType.TENANT, tenantItem.getAddress().id(), null);
                                        if (mobileDetails != null) {
                                            mobileDetails.remove();
                                        }
                                    }
                                }
                                // Counts tenant leaves, matched or not, that are still checked
                                // during an uncheck.
                                if (tenantItem.isChecked() && !check) {
                                    isTenantChecked++;
                                }
                            }
                        }
                    }
                }

            }
        }

        if (isTenantChecked == 0) {
            // Proceeds only when no level has been chosen yet or when tenants are the sole
            // editable level.
            if (isBuildingFiltered && isSectionFiltered && isRoomFiltered && isTenantFiltered && isZoneFiltered ||
                    !isBuildingFiltered && !isSectionFiltered && !isRoomFiltered && isTenantFiltered && !isZoneFiltered) {
                if (check) {
                    listener.enableTenantUi(check);
                } else {
                    listener.enableUi(!check);
                    isBuildingFiltered = true;
                    isSectionFiltered = true;
                    isRoomFiltered = true;
                    isTenantFiltered = true;
                    isZoneFiltered = true;
                }
                Iterator<ExpandableFilterBuildingItem> buildingItemIterator2 = mCleanItems.iterator();
                while (buildingItemIterator2.hasNext()) {
                    ExpandableFilterBuildingItem buildingItem = buildingItemIterator2.next();
                    buildingItem.setViewEnabled(!check);
                    Iterator<ExpandableFilterSectionItem> buildingSectionItemIterator = buildingItem.getSubItems().iterator();
                    while (buildingSectionItemIterator.hasNext()) {
                        ExpandableFilterSectionItem sectionItem = buildingSectionItemIterator.next();
                        sectionItem.setViewEnabled(!check);
                        Iterator<ExpandableFilterRoomItem> roomItemIterator = sectionItem.getSubItems().iterator();
                        while (roomItemIterator.hasNext()) {
                            ExpandableFilterRoomItem roomItem = roomItemIterator.next();
                            roomItem.setViewEnabled(!check);
                            Iterator<AbstractItem> abstractItemIterator = roomItem.getSubItems().iterator();
                            while (abstractItemIterator.hasNext()) {
                                AbstractItem abstractFilterItem = abstractItemIterator.next();
                                // Among the leaves, only zone leaves are toggled, so the tenant
                                // leaves stay editable.
                                if (abstractFilterItem instanceof FilterZoneItem) {
                                    abstractFilterItem.setEnabled(!check);
                                }
                            }
                        }
                    }
                }
            }
        }

        notifyDataSetChanged();
        listener.setManualChanges(true);
    }

    @Override
    public void onZoneFiltered(SiteZone zone, boolean check) {
        int isZoneChecked = 0;
        Iterator<ExpandableFilterBuildingItem> buildingItemIterator = mCleanItems.iterator();
        while (buildingItemIterator.hasNext()) {
            ExpandableFilterBuildingItem buildingItem = buildingItemIterator.next();
            Iterator<ExpandableFilterSectionItem> buildingSectionItemIterator = buildingItem.getSubItems().iterator();
            while (buildingSectionItemIterator.hasNext()) {
                ExpandableFilterSectionItem sectionItem = buildingSectionItemIterator.next();
                Iterator<ExpandableFilterRoomItem> roomItemIterator = sectionItem.getSubItems().iterator();
                while (roomItemIterator.hasNext()) {
                    ExpandableFilterRoomItem roomItem = roomItemIterator.next();
                    if (roomItem
                            .getRoom().getZone() != null) {
                        Iterator<AbstractItem> roomTenantIterator = roomItem.getSubItems().iterator();
                        while (roomTenantIterator.hasNext()) {
                            AbstractItem item = roomTenantIterator.next();
                            if (item instanceof FilterZoneItem) {
                                FilterZoneItem zoneItem = (FilterZoneItem) item;
                                if (zoneItem.getSiteZone().id().equals(zone.id())) {
                                    roomItem.setChecked(check);
                                    zoneItem.setChecked(check);
                                    if (zoneItem.isEnabled() && mMobileJob.getPlanMobileJob().getState() == 7) {
                                        zoneItem.setEnabled(false);
                                    }
                                    if (check) {
                                        MobileDetails mobileDetails = new MobileDetails(null);
                                        mobileDetails.planMobileJobId(mMobileJob.getPlanMobileJobId());
                                        mobileDetails.entityType(PlanMobileDetailsSchema.EntityType.ZONE.value());
                                        mobileDetails.entityId(zoneItem.getSiteZone().id());
                                        mobileDetails.save();
                                    } else {
                                        MobileDetails mobileDetails = MobileDetails.getMobileDetail(mMobileJob.getPlanMobileJobId(), PlanMobileDetailsSchema.EntityType.ZONE, zoneItem.getSiteZone().id(), null);
                                        if (mobileDetails != null) {
                                            mobileDetails.remove();
                                        }
                                    }
                                }
                                // Counts zone leaves still checked while unchecking. A zero count
                                // triggers the lock or unlock below.
                                if (zoneItem.isChecked() && !check) {
                                    isZoneChecked++;
                                }
                            }
                        }
                    }
                }

            }
        }

        if (isZoneChecked == 0) {
            // Proceeds only when no level has been chosen yet or when zones are the sole editable
            // level.
            if (isBuildingFiltered && isSectionFiltered && isRoomFiltered && isTenantFiltered && isZoneFiltered ||
                    !isBuildingFiltered && !isSectionFiltered && !isRoomFiltered && !isTenantFiltered && isZoneFiltered) {
                if (check) {
                    listener.enableZoneUi(check);
                } else {
                    listener.enableUi(!check);
                    isBuildingFiltered = true;
                    isSectionFiltered = true;
                    isRoomFiltered = true;
                    isTenantFiltered = true;
                    isZoneFiltered = true;
                }
                Iterator<ExpandableFilterBuildingItem> buildingItemIterator2 = mCleanItems.iterator();
                while (buildingItemIterator2.hasNext()) {
                    ExpandableFilterBuildingItem buildingItem = buildingItemIterator2.next();
                    buildingItem.setViewEnabled(!check);
                    Iterator<ExpandableFilterSectionItem> buildingSectionItemIterator = buildingItem.getSubItems().iterator();
                    while (buildingSectionItemIterator.hasNext()) {
                        ExpandableFilterSectionItem sectionItem = buildingSectionItemIterator.next();
                        sectionItem.setViewEnabled(!check);
                        Iterator<ExpandableFilterRoomItem> roomItemIterator = sectionItem.getSubItems().iterator();
                        while (roomItemIterator.hasNext()) {
                            ExpandableFilterRoomItem roomItem = roomItemIterator.next();
                            roomItem.setViewEnabled(!check);
                            Iterator<AbstractItem> abstractItemIterator = roomItem.getSubItems().iterator();
                            while (abstractItemIterator.hasNext()) {
                                AbstractItem abstractFilterItem = abstractItemIterator.next();
                                // Only tenant leaves are toggled here, which leaves the zone
                                // leaves editable.
                                if (abstractFilterItem instanceof FilterTenantItem) {
                                    abstractFilterItem.setEnabled(!check);
                                }
                            }
                        }
                    }
                }
            }
        }

        notifyDataSetChanged();
        listener.setManualChanges(true);
    }

    /**
     * Clears every selection through the bulk method that matches the single editable level. If
     * the flags match none of the handled patterns, nothing happens.
     */
    public void removeAllFilter() {
        if (isBuildingFiltered && !isSectionFiltered && !isRoomFiltered && !isTenantFiltered && !isZoneFiltered) {
            allBuildings(false);
        } else if (!isBuildingFiltered && isSectionFiltered && !isRoomFiltered && !isTenantFiltered && !isZoneFiltered) {
            allSections(false);
        } else if (!isBuildingFiltered && !isSectionFiltered && isRoomFiltered && !isTenantFiltered && !isZoneFiltered) {
            allRooms(false);
        } else if (!isBuildingFiltered && !isSectionFiltered && !isRoomFiltered && isTenantFiltered && !isZoneFiltered) {
            allTenants(false);
        } else if (!isBuildingFiltered && !isSectionFiltered && !isRoomFiltered && !isTenantFiltered && isZoneFiltered) {
            allZones(false);
        } else if (isBuildingFiltered && isSectionFiltered && isRoomFiltered && isTenantFiltered && isZoneFiltered) {
            Iterator<ExpandableFilterBuildingItem> buildingItemIterator = mCleanItems.iterator();
            while (buildingItemIterator.hasNext()) {
                ExpandableFilterBuildingItem buildingItem = buildingItemIterator.next();
                allBuildings(false);
                Iterator<ExpandableFilterSectionItem> buildingSectionItemIterator = buildingItem.getSubItems().iterator();
                while (buildingSectionItemIterator.hasNext()) {
                    ExpandableFilterSectionItem sectionItem = buildingSectionItemIterator.next();
                    allSections(false);
                    Iterator<ExpandableFilterRoomItem> roomItemIterator = sectionItem.getSubItems().iterator();
                    while (roomItemIterator.hasNext()) {
                        ExpandableFilterRoomItem roomItem = roomItemIterator.next();
                        allRooms(false);
                        Iterator<AbstractItem> roomTenantIterator = roomItem.getSubItems().iterator();
                        while (roomTenantIterator.hasNext()) {
                            AbstractItem item = roomTenantIterator.next();
                            // Leaves are unchecked one by one, and only if they are currently
                            // checked and enabled.
                            if (item instanceof FilterZoneItem) {
                                FilterZoneItem zoneItem = (FilterZoneItem) item;
                                if (zoneItem.isChecked() && zoneItem.isEnabled()) {
                                    onZoneFiltered(zoneItem.getSiteZone(), false);
                                }
                            } else if (item instanceof FilterTenantItem) {
                                FilterTenantItem tenantItem = (FilterTenantItem) item;
                                if (tenantItem.isChecked() && tenantItem.isEnabled()) {
                                    onTenantFiltered(tenantItem.getAddress(), false);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The constraint must be non-null, because it is lowercased at once. An empty string restores
     * the full unfiltered tree.
     */
    void constrain(String constraint) {
        mCurrentSearch = constraint.toLowerCase();
        if (!mCurrentSearch.isEmpty()) {
            // The order matters. Rooms run first, reveal their parent sections and add their trap
            // counts. Sections then add their full counts only if no room revealed them. Buildings
            // run last and may reset everything beneath them.
            initForSearch();
            searchRooms();
            searchSections();
            searchBuildings();
            // Collapses any building that ended with a zero count and no visible section. Example:
            // a building whose name and contents all fail to match stays collapsed.
            for (ExpandableFilterBuildingItem buildingItem : mBuildingList) {
                boolean hasSection = false;
                for (AbstractItem sectionItem : buildingItem.getSubItems()) {
                    if (sectionItem instanceof ExpandableFilterSectionItem && !((ExpandableFilterSectionItem) sectionItem).isHidden()) {
                        hasSection = true;
                    }
                }
                if (buildingItem.getSystemCount() == 0 && !hasSection) {
                    buildingItem.setExpanded(false);
                }
            }
        } else {
            // Clearing the search collapses everything, restores the initial counts and unhides
            // all rooms and sections.
            collapseAll();
            setAllCountsToInitial();
            for (ExpandableFilterRoomItem room : mRoomList) {
                room.setHidden(false);
            }
            for (ExpandableFilterSectionItem section : mSectionList) {
                section.setHidden(false);
            }
        }
        notifyDataSetChanged();
        // The data set is reapplied from mCleanItems, so the visibility and expansion changes
        // above take effect.
        updateDataSet(mCleanItems);
    }

    /**
     * Resets the tree before a search. Buildings are expanded with a count of 0; sections are
     * hidden, collapsed and set to 0; rooms are collapsed. Rooms are not hidden here, because
     * searchRooms sets each room's visibility itself.
     */
    private void initForSearch() {
        for (ExpandableFilterBuildingItem building : mBuildingList) {
            building.setExpanded(true);
            building.setSystemCount(0);
        }
        for (ExpandableFilterSectionItem section : mSectionList) {
            section.setHidden(true);
            section.setExpanded(false);
            section.setSystemCount(0);
        }
        for (ExpandableFilterRoomItem room : mRoomList) {
            room.setExpanded(false);
        }
    }

    /**
     * A room matches on its own text or on any tenant or zone leaf text. A leaf match also expands
     * the room so that the matching leaf is shown.
     */
    private void searchRooms() {
        for (ExpandableFilterRoomItem room : mRoomList) {
            boolean tenantOrZoneContains = false;
            for (AbstractItem item : room.getSubItems()) {
                if (item instanceof FilterTenantItem) {
                    if (((FilterTenantItem) item).toString().toLowerCase().contains(mCurrentSearch)) {
                        room.setExpanded(true);
                        tenantOrZoneContains = true;
                    }
                } else if (item instanceof FilterZoneItem) {
                    if (((FilterZoneItem) item).toString().toLowerCase().contains(mCurrentSearch)) {
                        room.setExpanded(true);
                        tenantOrZoneContains = true;
                    }
                }
            }
            // Example: searching "kit" matches a room "Kitchen" with 4 traps. The room and its
            // section become visible, the section expands, and both the section and the building
            // gain 4 in their temporary counts.
            if (room.toString().toLowerCase().contains(mCurrentSearch) || tenantOrZoneContains) {
                room.setHidden(false);
                room.getParent().setHidden(false);
                room.getParent().setExpanded(true);
                room.getParent().incrementTempSystemCount(room.getSystemCount());
                room.getParent().getParent().incrementTempSystemCount(room.getSystemCount());
            } else {
                room.setHidden(true);
            }
        }
    }

    /**
     * A matching section shows all its direct children. It adds its full initial count to the
     * building only if it was still hidden, which avoids counting the same rooms twice after a
     * room match.
     */
    private void searchSections() {
        for (ExpandableFilterSectionItem section : mSectionList) {
            if (section.toString().toLowerCase().contains(mCurrentSearch)) {
                if (section.isHidden()) {
                    section.setSystemCountToInitial();
                    section.getParent().incrementTempSystemCount(section.getSystemCount());
                }
                section.setHidden(false);
                for (AbstractItem subItem : section.getSubItems()) {
                    subItem.setHidden(false);
                }
            }
        }
    }

    /**
     * A matching building resets its own count and its sections' counts to the initial values, and
     * unhides all of its sections and rooms, replacing any partial counts from the room and
     * section passes.
     */
    private void searchBuildings() {
        for (ExpandableFilterBuildingItem building : mBuildingList) {
            if (building.toString().toLowerCase().contains(mCurrentSearch)) {
                building.setExpanded(true);
                building.setSystemCountToInitial();
                for (AbstractItem abstractSubItem : building.getSubItems()) {
                    if (abstractSubItem instanceof ExpandableFilterSectionItem) {
                        ExpandableFilterSectionItem section = (ExpandableFilterSectionItem) abstractSubItem;
                        section.setHidden(false);
                        section.setSystemCountToInitial();
                        for (AbstractItem abstractSubsubItem : section.getSubItems()) {
                            if (abstractSubsubItem instanceof ExpandableFilterRoomItem) {
                                ((ExpandableFilterRoomItem) abstractSubsubItem).setHidden(false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Restores the construction-time counts for every section and building. It is used when the
     * search is cleared.
     */
    private void setAllCountsToInitial() {
        for (ExpandableFilterSectionItem section : mSectionList) {
            section.setSystemCountToInitial();
        }
        for (ExpandableFilterBuildingItem building : mBuildingList) {
            building.setSystemCountToInitial();
        }
    }

    /**
     * Signals the adapter sends to the screen around it. enableUi(true) means every level is open
     * again; each level method enables one level's controls.
     */
    public interface EnableSelectorListener {
        void enableUi(boolean enable);

        void enableBuildingUi(boolean enable);

        void enableSectionUi(boolean enable);

        void enableRoomUi(boolean enable);

        void enableTenantUi(boolean enable);

        void enableZoneUi(boolean enable);

        /**
         * Called once after construction with whether any room had a tenant; hasZone works the
         * same way for zones.
         */
        void hasTenant(boolean hasTenant);

        void hasZone(boolean hasZone);

        /**
         * Called with false only in plan state 7, during construction.
         */
        void hasRemoveFilter(boolean hasFilter);

        /**
         * Called with true after every on*Filtered change, so the screen knows the selection was
         * edited by hand.
         */
        void setManualChanges(boolean manual);
    }

}
