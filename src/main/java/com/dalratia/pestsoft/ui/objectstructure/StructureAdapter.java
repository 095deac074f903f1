/*
 * Builds and maintains a four-level expandable list of buildings, sections, rooms and systems
 * (traps) for one mobile job, on top of FlexibleAdapter. The constructor loads the whole tree from
 * the database views and records the highest permanent and temporary system numbers in the shared
 * ObjectStructureCount singleton. Insert, remove and edit methods then find the target parent by
 * matching numeric ids or UUIDs, change both the nested sub-item lists and the flat per-level
 * lists, adjust the per-item system counts, and usually call update to refresh on the UI thread.
 * constrain hides and expands items for a text search and an availability filter. The adapter also
 * serves as the ActionMode callback, so a long press on a system starts multi-selection and the
 * listener receives a batch deactivation.
 */
package com.dalratia.pestsoft.ui.objectstructure;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.BuildingView;
import com.dalratia.pestsoft.db.MobileBuilding;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.MobileJobTrap;
import com.dalratia.pestsoft.db.MobileRoom;
import com.dalratia.pestsoft.db.MobileSection;
import com.dalratia.pestsoft.db.MobileSystem;
import com.dalratia.pestsoft.db.RoomView;
import com.dalratia.pestsoft.db.SectionView;
import com.dalratia.pestsoft.db.SystemTrapView;
import com.dalratia.pestsoft.db.TrapSchema;
import com.dalratia.pestsoft.ui.StructureListener;
import com.dalratia.pestsoft.ui.ToolbarActionMode;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * An adapter for the Object Structure View.
 */
class StructureAdapter extends FlexibleAdapter<IFlexible> implements ActionMode.Callback,
        FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnItemLongClickListener {

    /**
     * Depth values passed to setExpansionLevel: buildings 0, sections 1, rooms 2. System items and
     * the add items are never given a level here.
     */
    private static final int EXPANSION_LEVEL_BUILDING = 0;
    private static final int EXPANSION_LEVEL_SECTION = 1;
    private static final int EXPANSION_LEVEL_ROOM = 2;

    /**
     * Flat lists of every building, section, room and system item in the tree. They sit beside the
     * nested sub-item lists so that search, filtering, count resets and check-all can visit one
     * level without walking the tree. The insert and remove methods add to or drop from the
     * matching list along with the nested list.
     */
    List<ExpandableBuildingItem> mBuildingList = new ArrayList<>();
    List<ExpandableSectionItem> mSectionList = new ArrayList<>();
    List<ExpandableRoomItem> mRoomList = new ArrayList<>();
    List<SystemItem> mSystemList = new ArrayList<>();
    private int objectId;
    /**
     * Running id counter. Each new item takes the next value, so ids never repeat within one
     * adapter. In the constructor the add-building item gets 0, the first building 1, its
     * section-add item 2, and the first section 3.
     */
    private int uniqueId = 0;
    private StructureListener mListener;

    /**
     * mActionMode is non-null only while selection mode is active. onItemLongClick sets it, and
     * clearSelection and onDestroyActionMode reset it to null.
     */
    private ToolbarActionMode mToolbar;
    private ActionMode mActionMode;
    private MobileJob mMobileJob;
    /**
     * Top-level list holding the add-building item first, then one item per building in insertion
     * order. This list, not the flat lists, is what updateDataSet receives, so a building reaches
     * the screen only once it is here.
     */
    private List<IFlexible> mCleanItems;
    /**
     * Lowercased query from the last non-null constrain call. The search helpers read it.
     */
    private String mCurrentSearch;

    /**
     * Loads the whole tree synchronously through the static view queries, so its cost grows with
     * the number of buildings, sections, rooms and systems of the object. mobileJob must be
     * non-null, because its objectId and id are read right away.
     */
    StructureAdapter(RecyclerView rv, StructureListener listener, MobileJob mobileJob) {
        // No initial items. The finished tree is handed over once, through updateDataSet at the
        // end of the constructor.
        super(null);

        // Must be set before getActivity is first called, which happens a few lines below.
        // getActivity reads the context of this base-adapter field.
        mRecyclerView = rv;

        rv.setAdapter(this);

        mListener = listener;
        mCleanItems = new ArrayList<>();
        mMobileJob = mobileJob;

        objectId = mMobileJob.objectId();

        // The add-building entry is always the first top-level row, ahead of every building.
        mCleanItems.add(new BuildingAddItem(uniqueId, getActivity(), mListener));

        // Running maxima over all systems of the object, tracked separately for permanent and
        // temporary availability. They are stored in the shared singleton after the loops.
        int highestSystemCountPermanent = 0;
        int highestSystemCountTemporary = 0;
        for (BuildingView building : BuildingView.getBuildingsToObjectAndMobileJob(objectId,
                mMobileJob.id())) {
            uniqueId++;
            ExpandableBuildingItem buildingItem = new ExpandableBuildingItem(uniqueId, building,
                    mListener, mobileJob.id());
            buildingItem.setExpansionLevel(EXPANSION_LEVEL_BUILDING);
            // Each building's first sub-item is a section-add item, so real sections follow it.
            // The loops elsewhere skip it with their instanceof checks.
            buildingItem.addSubItem(new SectionAddItem(++uniqueId, building, mListener));

            mBuildingList.add(buildingItem);

            // Accumulates the system count of every room in every section of this building.
            // sectionCount below does the same for one section.
            int buildingCount = 0;

            List<SectionView> sections = SectionView.getSectionsToBuilding(mMobileJob.id(),
                    building.buildingId(), building.buildingUuid());

            for (SectionView section : sections) {
                uniqueId++;
                ExpandableSectionItem sectionItem = new ExpandableSectionItem(uniqueId, section,
                        mListener, buildingItem, mobileJob.id());
                sectionItem.setExpansionLevel(EXPANSION_LEVEL_SECTION);
                sectionItem.addSubItem(new RoomAddItem(++uniqueId, mListener, objectId, section,
                        mMobileJob.getPlanMobileJobId()));

                mSectionList.add(sectionItem);

                int sectionCount = 0;

                List<RoomView> rooms = RoomView.getRoomsToSection(mMobileJob.id(), section
                        .sectionId(), section.sectionUuid(), -1);

                for (RoomView roomView : rooms) {
                    ExpandableRoomItem roomItem = new ExpandableRoomItem(++uniqueId, roomView,
                            mListener, mMobileJob.getPlanMobileJobId(), sectionItem, mobileJob
                            .id());
                    roomItem.setExpansionLevel(EXPANSION_LEVEL_ROOM);

                    mRoomList.add(roomItem);

                    List<SystemTrapView> systems = SystemTrapView.getSystemTrapToRoomIdRoomUuid
                            (mMobileJob.id(), objectId, roomView.roomId(), roomView.roomUuid());

                    // Sorts the room's systems by number in ascending order, so numbers 10, 2 and
                    // 7 appear under the room as 2, 7, 10. number() is compared as an object here
                    // and unboxed at the > comparisons further down, so it must not be null.
                    Collections.sort(systems, new Comparator<SystemTrapView>() {
                        @Override
                        public int compare(SystemTrapView lhs, SystemTrapView rhs) {
                            return lhs.number().compareTo(rhs.number());
                        }
                    });

                    // Both totals grow before any item is added. A building with two sections
                    // whose rooms hold 3, 4 and 5 systems ends with buildingCount 12.
                    buildingCount += systems.size();
                    sectionCount += systems.size();

                    // The system-add item is placed before the systems, so it is the room's first
                    // sub-item.
                    roomItem.addSubItem(new SystemAddItem(++uniqueId, mListener, building,
                            section, roomView, mMobileJob));

                    for (SystemTrapView system : systems) {
                        SystemItem systemItem = new SystemItem(++uniqueId, system, mListener, mMobileJob,
                                roomItem, this);
                        roomItem.addSubItem(systemItem);
                        mSystemList.add(systemItem);
                        // Runs once per system, each time with the same list size, so a room with
                        // 3 systems ends with an initial count of 3.
                        roomItem.setInitalSystemCount(systems.size());
                        // The maximum for the system's availability kind first rises to the
                        // system's number, then to its highestNumber value if that is larger. For
                        // example, with the maximum at 3, number 5 and highestNumberPermanent 8,
                        // the result is 8. The highest value is consulted only when number exceeds
                        // the current maximum, so with the maximum at 8, number 6 and highest 10,
                        // it stays 8.
                        if (system.availability() == TrapSchema.TrapAvailability.PERMANENT.value()) {
                            if (system.number() > highestSystemCountPermanent) {
                                highestSystemCountPermanent = system.number();
                                if (highestSystemCountPermanent < system.highestNumberPermanent()) {
                                    highestSystemCountPermanent = system.highestNumberPermanent();
                                }
                            }
                        } else {
                            if (system.number() > highestSystemCountTemporary) {
                                highestSystemCountTemporary = system.number();
                                if (highestSystemCountTemporary < system.highestNumberTemporary()) {
                                    highestSystemCountTemporary = system.highestNumberTemporary();
                                }
                            }
                        }
                    }
                    // sectionCount is a running total, so after the last room this call holds the
                    // whole section's count.
                    sectionItem.setInitalSystemCount(sectionCount);
                    sectionItem.addSubItem(roomItem);

                }

                // Same running-total pattern at building level. The value set after the last
                // section is the building's total.
                buildingItem.setInitalSystemCount(buildingCount);
                buildingItem.addSubItem(sectionItem);
            }

            mCleanItems.add(buildingItem);
        }

        // Publishes the maxima to the shared singleton. Later, insertSystem, insertSystems and
        // editSystem only raise these values and never lower them.
        ObjectStructureCount.getInstance().highestSystemCountPermanent = highestSystemCountPermanent;
        ObjectStructureCount.getInstance().highestSystemCountTemporary = highestSystemCountTemporary;

        // Registers this adapter as its own click and long-click listener, which is how
        // onItemLongClick is reached.
        addListener(this);

        // The toolbar that hosts the selection ActionMode is looked up in the activity's layout by
        // id.
        mToolbar = (ToolbarActionMode) getActivity().findViewById(R.id.tb_actionmode);
        updateDataSet(mCleanItems);
    }

    public ActionMode getActionMode() {
        return mActionMode;
    }

    /**
     * Appends an empty building with only its section-add item, then refreshes. A null building is
     * ignored.
     */
    public void insertBuilding(BuildingView building) {
        if (building == null) return;

        ExpandableBuildingItem buildingItem = new ExpandableBuildingItem(++uniqueId,
                building, mListener, mMobileJob.id());
        buildingItem.setExpansionLevel(EXPANSION_LEVEL_BUILDING);
        // Expanded on creation so the new building's add-section row shows at once.
        buildingItem.setExpanded(true);
        buildingItem.addSubItem(new SectionAddItem(++uniqueId, building, mListener));

        mBuildingList.add(buildingItem);
        mCleanItems.add(buildingItem);

        update();
    }

    /**
     * Removes the matching building. For each of its sections, removeSection deletes rooms and
     * systems, then the section record is removed. The progress dialog, if given, counts processed
     * sections.
     */
    public void removeBuilding(MobileBuilding building, ProgressDialog progressDialog) {
        if (building == null) return;

        // Clone the list to avoid concurrent modifications.
        List<IFlexible> copiedList = new ArrayList<>();
        copiedList.addAll(mCleanItems);

        // Progress counter, starting at 1 so the first processed section reports 1.
        int i = 1;

        for (IFlexible iFlexible : copiedList) {
            if (!(iFlexible instanceof ExpandableBuildingItem)) continue;

            ExpandableBuildingItem buildingItem = (ExpandableBuildingItem) iFlexible;
            BuildingView item = buildingItem.getBuilding();

            // A building matches when both numeric ids are non-null, non-zero and equal, or when
            // the view's UUID equals the MobileBuilding id. Ids of 0 never match, so two unsynced
            // buildings with id 0 are told apart only by UUID.
            if (!(item.buildingId() != null && building.buildingId() != null
                    && !item.buildingId().equals(0) && !building.buildingId().equals(0)
                    && item.buildingId().equals(building.buildingId())) &&
                    !(item.buildingUuid() != null && building.id() != null &&
                            item.buildingUuid().equals(building.id())))
                continue;

            // A copy is needed because removeSection removes section items from this building's
            // sub-item list while the loop runs.
            List<IFlexible> sectionItemsCopy = new ArrayList<>();
            sectionItemsCopy.addAll(buildingItem.getSubItems());

            // The maximum counts all sub-items, including the section-add item. A building with
            // two sections gets max 3, while progress reaches only 2.
            if (progressDialog != null) progressDialog.setMax(sectionItemsCopy.size());
            for (IFlexible sectionItem : sectionItemsCopy) {
                if (!(sectionItem instanceof ExpandableSectionItem)) continue;

                MobileSection mobileSection = ((ExpandableSectionItem) sectionItem).getSection()
                        .getMobileSection(mMobileJob.id());
                // Tears down rooms and systems through removeSection first, then deletes the
                // section record itself.
                removeSection(mobileSection, progressDialog);
                mobileSection.remove();

                if (progressDialog != null) {
                    // Restored before reporting, because the nested removeSection call set the
                    // dialog's maximum to its own room count.
                    progressDialog.setMax(sectionItemsCopy.size());
                    progressDialog.setProgress(i);
                    i++;
                }
            }

            mBuildingList.remove(buildingItem);
            mCleanItems.remove(buildingItem);
        }

        // One refresh after every matching building and its contents have been removed.
        update();
    }

    /**
     * Adds a new section under the first building whose id or UUID matches, then refreshes. If no
     * building matches, only the refresh happens.
     */
    public void insertSection(SectionView section) {
        if (section == null) return;

        for (IFlexible iFlexible : mCleanItems) {
            if (!(iFlexible instanceof ExpandableBuildingItem)) continue;

            ExpandableBuildingItem buildingItem = (ExpandableBuildingItem) iFlexible;
            BuildingView item = buildingItem.getBuilding();

            // Same match rule as for buildings: non-zero equal numeric ids, or equal non-null
            // UUIDs.
            if ((item.buildingId() != null && section.buildingId() != null
                    && !item.buildingId().equals(0) && !section.buildingId().equals(0)
                    && item.buildingId().equals(section.buildingId())) ||
                    (item.buildingUuid() != null && section.buildingUuid() != null &&
                            item.buildingUuid().equals(section.buildingUuid()))) {

                ExpandableSectionItem sectionItem = new ExpandableSectionItem(++uniqueId, section,
                        mListener, buildingItem, mMobileJob.id());
                sectionItem.setExpansionLevel(EXPANSION_LEVEL_SECTION);
                // Expanded so its add-room row is visible right away.
                sectionItem.setExpanded(true);
                sectionItem.addSubItem(new RoomAddItem(++uniqueId, mListener, objectId, section,
                        mMobileJob.getPlanMobileJobId()));

                // Appended after the existing sections. The break limits the insert to one
                // building.
                buildingItem.getSubItems().add(sectionItem);
                mSectionList.add(sectionItem);
                break;
            }
        }

        update();
    }

    /**
     * Removes the matching section's rooms (through removeRoom) and then the section item. It
     * triggers no refresh itself; removeBuilding refreshes once after all its sections are gone.
     */
    public void removeSection(MobileSection section, ProgressDialog progressDialog) {
        if (section == null) return;

        // Clone the list to avoid concurrent modifications.
        List<IFlexible> copiedList = new ArrayList<>();
        copiedList.addAll(mCleanItems);

        int i = 1;

        for (IFlexible iFlexible : copiedList) {
            if (!(iFlexible instanceof ExpandableBuildingItem)) continue;

            ExpandableBuildingItem buildingItem = (ExpandableBuildingItem) iFlexible;
            BuildingView item = buildingItem.getBuilding();

            // Matches the building through the section's numeric buildingId, or through its
            // uuidBuilding against the building view's UUID.
            if (!(item.buildingId() != null && section.buildingId() != null
                    && !item.buildingId().equals(0) && !section.buildingId().equals(0)
                    && item.buildingId().equals(section.buildingId())) &&
                    !(item.buildingUuid() != null && section.uuidBuilding() != null &&
                            item.buildingUuid().equals(section.uuidBuilding())))
                continue;

            List<IFlexible> sectionItemsCopy = new ArrayList<>();
            sectionItemsCopy.addAll(buildingItem.getSubItems());

            for (IFlexible sectionSubItem : sectionItemsCopy) {
                if (!(sectionSubItem instanceof ExpandableSectionItem)) continue;

                ExpandableSectionItem sectionItem = (ExpandableSectionItem) sectionSubItem;
                SectionView item1 = sectionItem.getSection();

                // The section match compares the MobileSection id with the view's section UUID. A
                // numeric sectionId of 0 never matches by id.
                if (!(item1.sectionId() != null && section.sectionId() != null
                        && !item1.sectionId().equals(0) && !section.sectionId().equals(0)
                        && item1.sectionId().equals(section.sectionId())) &&
                        !(item1.sectionUuid() != null && section.id() != null &&
                                item1.sectionUuid().equals(section.id())))
                    continue;

                // A copy is needed because removeRoom removes room items from this section's
                // sub-item list during the loop.
                List<IFlexible> roomItemsCopy = new ArrayList<>();
                roomItemsCopy.addAll(sectionItem.getSubItems());

                // The progress counter i is local to this call, so nested progress restarts at 1
                // for each removeSection invocation.
                if (progressDialog != null) progressDialog.setMax(roomItemsCopy.size());
                for (IFlexible roomItem : roomItemsCopy) {
                    if (!(roomItem instanceof ExpandableRoomItem)) continue;

                    // Each room is emptied of systems by removeRoom before its record is removed.
                    MobileRoom mobileRoom = ((ExpandableRoomItem) roomItem).getRoom().getMobileRoom(mMobileJob.id());
                    removeRoom(mobileRoom, progressDialog);
                    mobileRoom.remove();

                    if (progressDialog != null) {
                        progressDialog.setMax(roomItemsCopy.size());
                        progressDialog.setProgress(i);
                        i++;
                    }
                }

                // Detaches the section from its building and from the flat list used by search.
                buildingItem.getSubItems().remove(sectionSubItem);
                mSectionList.remove(sectionItem);
            }
        }
    }

    /**
     * Adds a new, expanded room holding only its system-add item to each section whose id or UUID
     * matches, then refreshes. There is no break, so every matching section receives its own room
     * item.
     */
    public void insertRoom(RoomView room) {
        if (room == null) return;

        for (IFlexible iFlexible : mCleanItems) {
            if (!(iFlexible instanceof ExpandableBuildingItem)) continue;

            ExpandableBuildingItem buildingItem = (ExpandableBuildingItem) iFlexible;
            BuildingView buildingView = buildingItem.getBuilding();

            for (IFlexible sectionSubItem : buildingItem.getSubItems()) {
                if (!(sectionSubItem instanceof ExpandableSectionItem)) continue;

                ExpandableSectionItem sectionItem = (ExpandableSectionItem) sectionSubItem;
                SectionView sectionView = sectionItem.getSection();

                if ((sectionView.sectionId() != null && room.sectionId() != null &&
                        !sectionView.sectionId().equals(0) && !room.sectionId().equals(0) &&
                        sectionView.sectionId().equals(room.sectionId())) ||
                        (sectionView.sectionUuid() != null && room.sectionUuid() != null &&
                                sectionView.sectionUuid().equals(room.sectionUuid()))) {
                    // The new room item starts with no system items, and no initial count is set
                    // here.
                    ExpandableRoomItem roomItem = new ExpandableRoomItem(++uniqueId, room,
                            mListener, mMobileJob.getPlanMobileJobId(), sectionItem, mMobileJob.id());
                    roomItem.setExpansionLevel(EXPANSION_LEVEL_ROOM);
                    roomItem.setExpanded(true);
                    roomItem.addSubItem(new SystemAddItem(++uniqueId, mListener, buildingView,
                            sectionView, room, mMobileJob));

                    sectionItem.getSubItems().add(roomItem);
                    mRoomList.add(roomItem);
                }
            }

        }

        update();
    }

    /**
     * For the matching room, each system is either removed or deactivated through the listener.
     * The room item is then detached from its section and from the flat room list.
     */
    public void removeRoom(MobileRoom room, ProgressDialog progressDialog) {
        if (room == null) return;

        // Clone the list to avoid concurrent modifications.
        List<IFlexible> copiedList = new ArrayList<>();
        copiedList.addAll(mCleanItems);

        int i = 1;

        for (IFlexible iFlexible : copiedList) {
            if (!(iFlexible instanceof ExpandableBuildingItem)) continue;

            ExpandableBuildingItem buildingItem = (ExpandableBuildingItem) iFlexible;

            List<IFlexible> sectionSubItemsCopy = new ArrayList<>();
            sectionSubItemsCopy.addAll(buildingItem.getSubItems());

            for (IFlexible sectionSubItem : sectionSubItemsCopy) {
                if (!(sectionSubItem instanceof ExpandableSectionItem)) continue;

                ExpandableSectionItem sectionItem = (ExpandableSectionItem) sectionSubItem;
                SectionView sectionView = sectionItem.getSection();

                // The section match uses the MobileRoom's sectionId or its uuidSection against the
                // section view's UUID.
                if (!(sectionView.sectionId() != null && room.sectionId() != null &&
                        !sectionView.sectionId().equals(0) && !room.sectionId().equals(0) &&
                        sectionView.sectionId().equals(room.sectionId())) &&
                        !(sectionView.sectionUuid() != null && room.uuidSection() != null &&
                                sectionView.sectionUuid().equals(room.uuidSection())))
                    continue;

                List<IFlexible> roomSubItemsCopy = new ArrayList<>();
                roomSubItemsCopy.addAll(sectionItem.getSubItems());

                for (IFlexible roomSubItem : roomSubItemsCopy) {
                    if (!(roomSubItem instanceof ExpandableRoomItem)) continue;

                    ExpandableRoomItem roomItem = (ExpandableRoomItem) roomSubItem;
                    RoomView item = roomItem.getRoom();

                    // The room match compares the MobileRoom id with the view's room UUID when the
                    // numeric ids cannot decide.
                    if (!(item.roomId() != null && room.roomId() != null
                            && !item.roomId().equals(0) && !room.roomId().equals(0)
                            && item.roomId().equals(room.roomId())) &&
                            !(item.roomUuid() != null && room.id() != null &&
                                    item.roomUuid().equals(room.id())))
                        continue;

                    // A copy, because the listener callbacks below may lead to removeSystem
                    // changing the room's sub-items.
                    List<IFlexible> systemItemsCopy = new ArrayList<>();
                    systemItemsCopy.addAll(roomItem.getSubItems());

                    // The maximum includes the system-add item, so a room with 4 systems gets max
                    // 5.
                    if (progressDialog != null) progressDialog.setMax(systemItemsCopy.size());
                    for (IFlexible systemSubItem : systemItemsCopy) {
                        if (!(systemSubItem instanceof SystemItem)) continue;

                        // The job-specific trap record for this system, passed on unchanged to
                        // onSystemRemoved.
                        SystemTrapView systemTrapView = ((SystemItem) systemSubItem).getMobileSystem();

                        MobileJobTrap deviceResult = MobileJobTrap.getMobileJobTrapToTrapIdAndUuid
                                (mMobileJob.id(), systemTrapView.trapId(), systemTrapView.uuid());

                        // Tries the date-time format first, then the date-only format. If neither
                        // parses, systemInstalledDate stays null.
                        Date systemInstalledDate = null;
                        try {
                            systemInstalledDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(systemTrapView.dateInstalled());
                        } catch (ParseException e) {
                            try {
                                systemInstalledDate = new SimpleDateFormat("yyyy-MM-dd").parse(systemTrapView.dateInstalled());
                            } catch (ParseException e1) {
                                e1.printStackTrace();
                            }
                        }

                        // Null when the job has no control date-time or when its text does not
                        // parse.
                        Date controlDate = null;
                        try {
                            controlDate = mMobileJob.controlDateTime() == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mMobileJob.controlDateTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // The system is removed outright in two cases: the job has no control date
                        // and the trap has no numeric id (null or 0), or it was installed before
                        // the control date. Otherwise it is deactivated. For example, a system
                        // installed before the control date is removed, one installed after it is
                        // deactivated, and with no parsable install date it is deactivated
                        // whenever a control date exists.
                        if ((controlDate == null && (systemTrapView.trapId() == null || systemTrapView.trapId() == 0))
                                || (systemInstalledDate != null && controlDate != null && systemInstalledDate.before(controlDate))) {
                            mListener.onSystemRemoved(systemTrapView, deviceResult, false);
                        } else {
                            mListener.onSystemDeactivated(systemTrapView, true);
                        }

                        if (progressDialog != null) {
                            progressDialog.setProgress(i);
                            i++;
                        }

                    }

                    // Detaches the room from its section and from the flat room list. Parent
                    // system counts are not changed here.
                    sectionItem.getSubItems().remove(roomSubItem);
                    mRoomList.remove(roomItem);
                }
            }

        }
    }

    /**
     * Posts the refresh to the UI thread, so callers may run on a background thread, for example
     * while a progress dialog is shown.
     */
    public void update() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The top-level list is reapplied before the full notify, so items added to or
                // removed from nested lists are picked up.
                updateDataSet(mCleanItems);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Adds one system item to each room that matches the system's room id or UUID. The initial and
     * temporary counts of that room, its section and its building each rise by 1, then the shared
     * maximum for the system's availability is raised if needed. No refresh happens here.
     */
    public void insertSystem(SystemTrapView system) {
        if (system == null) return;

        for (IFlexible iFlexible : mCleanItems) {
            if (!(iFlexible instanceof ExpandableBuildingItem)) continue;

            ExpandableBuildingItem buildingItem = (ExpandableBuildingItem) iFlexible;

            for (IFlexible sectionIFlexible : buildingItem.getSubItems()) {
                if (!(sectionIFlexible instanceof ExpandableSectionItem)) continue;

                ExpandableSectionItem sectionItem = (ExpandableSectionItem) sectionIFlexible;

                for (IFlexible roomIFlexible : sectionItem.getSubItems()) {
                    if (!(roomIFlexible instanceof ExpandableRoomItem)) continue;

                    ExpandableRoomItem roomItem = (ExpandableRoomItem) roomIFlexible;
                    RoomView roomView = roomItem.getRoom();

                    // A room matches when both numeric room ids are non-zero and equal, or when
                    // the room's UUID equals the system's uuidRoom.
                    if ((roomView.roomId() != null && system.roomId() != null &&
                            !roomView.roomId().equals(0) && !system.roomId().equals(0) &&
                            roomView.roomId().equals(system.roomId())) ||
                            (roomView.roomUuid() != null && system.uuidRoom() != null &&
                                    roomView.roomUuid().equals(system.uuidRoom()))) {
                        SystemItem systemItem = new SystemItem(++uniqueId, system, mListener,
                                mMobileJob, roomItem, this);

                        mSystemList.add(systemItem);
                        roomItem.getSubItems().add(systemItem);

                        // The parent chain is room, then section (getParent), then building
                        // (getParent twice), matching the parents given to the constructors.
                        roomItem.incrementInitialSystemCount(1);
                        roomItem.incrementTempSystemCount(1);
                        roomItem.getParent().incrementInitialSystemCount(1);
                        roomItem.getParent().incrementTempSystemCount(1);
                        roomItem.getParent().getParent().incrementInitialSystemCount(1);
                        roomItem.getParent().getParent().incrementTempSystemCount(1);
                    }

                }
            }
        }

        // Only raises the maximum: with the permanent maximum at 12 and a permanent system
        // numbered 9, it stays 12.
        if (system.availability() == TrapSchema.TrapAvailability.PERMANENT.value()) {
            if (ObjectStructureCount.getInstance().highestSystemCountPermanent < system.number()) {
                ObjectStructureCount.getInstance().highestSystemCountPermanent = system.number();
            }
        } else {
            if (ObjectStructureCount.getInstance().highestSystemCountTemporary < system.number()) {
                ObjectStructureCount.getInstance().highestSystemCountTemporary = system.number();
            }
        }
    }

    /**
     * Adds all systems to the room of the first entry only, so every entry is treated as belonging
     * to that room. The last entry's number and availability alone update the shared maximum, so
     * with numbers 4, 5, 6 only 6 is considered. An empty or null list does nothing.
     */
    public void insertSystems(List<SystemTrapView> systems) {
        if (systems == null || systems.isEmpty()) return;

        SystemTrapView highestSystem = systems.get(0);
        int highestSystemNumber = systems.get(systems.size() - 1).number();
        int highestSystemAvailability = systems.get(systems.size() - 1).availability();

        for (IFlexible iFlexible : mCleanItems) {
            if (!(iFlexible instanceof ExpandableBuildingItem)) continue;

            ExpandableBuildingItem buildingItem = (ExpandableBuildingItem) iFlexible;

            for (IFlexible sectionIFlexible : buildingItem.getSubItems()) {
                if (!(sectionIFlexible instanceof ExpandableSectionItem)) continue;

                ExpandableSectionItem sectionItem = (ExpandableSectionItem) sectionIFlexible;

                for (IFlexible roomIFlexible : sectionItem.getSubItems()) {
                    if (!(roomIFlexible instanceof ExpandableRoomItem)) continue;

                    ExpandableRoomItem roomItem = (ExpandableRoomItem) roomIFlexible;
                    RoomView roomView = roomItem.getRoom();

                    if ((roomView.roomId() != null && highestSystem.roomId() != null &&
                            !roomView.roomId().equals(0) && !highestSystem.roomId().equals(0) &&
                            roomView.roomId().equals(highestSystem.roomId())) ||
                            (roomView.roomUuid() != null && highestSystem.uuidRoom() != null &&
                                    roomView.roomUuid().equals(highestSystem.uuidRoom()))) {

                        // Each system adds 1 to both counts at all three levels. Three systems
                        // raise the building's initial count by 3.
                        for (SystemTrapView system : systems) {
                            SystemItem systemItem = new SystemItem(++uniqueId, system, mListener,
                                    mMobileJob, roomItem, this);

                            mSystemList.add(systemItem);
                            roomItem.getSubItems().add(systemItem);

                            roomItem.incrementInitialSystemCount(1);
                            roomItem.incrementTempSystemCount(1);
                            roomItem.getParent().incrementInitialSystemCount(1);
                            roomItem.getParent().incrementTempSystemCount(1);
                            roomItem.getParent().getParent().incrementInitialSystemCount(1);
                            roomItem.getParent().getParent().incrementTempSystemCount(1);
                        }
                    }

                }
            }
        }

        // The last entry's availability decides which maximum is updated, whatever the other
        // entries' availability.
        if (highestSystemAvailability == TrapSchema.TrapAvailability.PERMANENT.value()) {
            if (ObjectStructureCount.getInstance().highestSystemCountPermanent < highestSystemNumber) {
                ObjectStructureCount.getInstance().highestSystemCountPermanent = highestSystemNumber;
            }
        } else {
            if (ObjectStructureCount.getInstance().highestSystemCountTemporary < highestSystemNumber) {
                ObjectStructureCount.getInstance().highestSystemCountTemporary = highestSystemNumber;
            }
        }
    }

    /**
     * Removes the first system item in each matching room whose trap id or UUID matches, and
     * lowers the counts at all three levels by 1. showSnackBar here only decides whether update is
     * called.
     */
    public void removeSystem(MobileSystem system, boolean showSnackBar) {
        if (system == null) return;

        for (IFlexible iFlexible : mCleanItems) {
            if (!(iFlexible instanceof ExpandableBuildingItem)) continue;

            ExpandableBuildingItem buildingItem = (ExpandableBuildingItem) iFlexible;

            for (IFlexible sectionIFlexible : buildingItem.getSubItems()) {
                if (!(sectionIFlexible instanceof ExpandableSectionItem)) continue;

                ExpandableSectionItem sectionItem = (ExpandableSectionItem) sectionIFlexible;

                for (IFlexible roomIFlexible : sectionItem.getSubItems()) {
                    if (!(roomIFlexible instanceof ExpandableRoomItem)) continue;

                    ExpandableRoomItem roomItem = (ExpandableRoomItem) roomIFlexible;
                    RoomView roomView = roomItem.getRoom();

                    if ((roomView.roomId() != null && system.roomId() != null &&
                            !roomView.roomId().equals(0) && !system.roomId().equals(0) &&
                            roomView.roomId().equals(system.roomId())) ||
                            (roomView.roomUuid() != null && system.uuidRoom() != null &&
                                    roomView.roomUuid().equals(system.uuidRoom()))) {

                        for (IFlexible systemSubItem : roomItem.getSubItems()) {
                            if (!(systemSubItem instanceof SystemItem)) continue;

                            SystemTrapView systemTrapView = ((SystemItem) systemSubItem).getMobileSystem();

                            // The MobileSystem's systemId is compared with the view's trapId, and
                            // its id with the view's UUID.
                            if ((systemTrapView.trapId() != null && system.systemId() != null &&
                                    !systemTrapView.trapId().equals(0) && !system.systemId().equals(0) &&
                                    systemTrapView.trapId().equals(system.systemId())) ||
                                    (systemTrapView.uuid() != null && system.id() != null &&
                                            systemTrapView.uuid().equals(system.id()))) {
                                // The break is required: removing from the list being iterated
                                // would otherwise fail on the iterator's next step with a
                                // ConcurrentModificationException.
                                roomItem.getSubItems().remove(systemSubItem);
                                mSystemList.remove(systemSubItem);

                                roomItem.incrementInitialSystemCount(-1);
                                roomItem.incrementTempSystemCount(-1);
                                roomItem.getParent().incrementInitialSystemCount(-1);
                                roomItem.getParent().incrementTempSystemCount(-1);
                                roomItem.getParent().getParent().incrementInitialSystemCount(-1);
                                roomItem.getParent().getParent().incrementTempSystemCount(-1);
                                break;
                            }

                        }

                    }

                }
            }
        }

        if (showSnackBar) {
            update();
        }
    }

    /**
     * Copies number, position description and trap kind from the edited record into each matching
     * system view in place, raises the shared maximum, then refreshes. With null it only
     * refreshes.
     */
    public void editSystem(MobileSystem system) {
        if (system == null) {
            update();
            return;
        }

        if (system != null) {
            for (IFlexible iFlexible : mCleanItems) {
                if (!(iFlexible instanceof ExpandableBuildingItem)) continue;

                ExpandableBuildingItem buildingItem = (ExpandableBuildingItem) iFlexible;

                for (IFlexible sectionIFlexible : buildingItem.getSubItems()) {
                    if (!(sectionIFlexible instanceof ExpandableSectionItem)) continue;

                    ExpandableSectionItem sectionItem = (ExpandableSectionItem) sectionIFlexible;

                    for (IFlexible roomIFlexible : sectionItem.getSubItems()) {
                        if (!(roomIFlexible instanceof ExpandableRoomItem)) continue;

                        ExpandableRoomItem roomItem = (ExpandableRoomItem) roomIFlexible;
                        RoomView roomView = roomItem.getRoom();

                        if ((roomView.roomId() != null && system.roomId() != null &&
                                !roomView.roomId().equals(0) && !system.roomId().equals(0) &&
                                roomView.roomId().equals(system.roomId())) ||
                                (roomView.roomUuid() != null && system.uuidRoom() != null &&
                                        roomView.roomUuid().equals(system.uuidRoom()))) {

                            for (IFlexible systemSubItem : roomItem.getSubItems()) {
                                if (!(systemSubItem instanceof SystemItem)) continue;

                                SystemTrapView systemTrapView = ((SystemItem) systemSubItem).getMobileSystem();

                                if ((systemTrapView.trapId() != null && system.systemId() != null &&
                                        !systemTrapView.trapId().equals(0) && !system.systemId().equals(0) &&
                                        systemTrapView.trapId().equals(system.systemId())) ||
                                        (systemTrapView.uuid() != null && system.id() != null &&
                                                systemTrapView.uuid().equals(system.id()))) {
                                    // The view object is updated in place, so the existing
                                    // SystemItem shows the new values after the refresh without
                                    // being rebuilt.
                                    systemTrapView.number(system.systemNumber());
                                    systemTrapView.posDescription(system.posDescription());
                                    systemTrapView.trapKindId(system.trapKindId());
                                }

                            }

                        }

                    }
                }
            }
        }

        // Compares against systemNumber, the edited value, and only raises the maximum.
        if (system.availability() == TrapSchema.TrapAvailability.PERMANENT.value()) {
            if (ObjectStructureCount.getInstance().highestSystemCountPermanent < system.systemNumber()) {
                ObjectStructureCount.getInstance().highestSystemCountPermanent = system.systemNumber();
            }
        } else {
            if (ObjectStructureCount.getInstance().highestSystemCountTemporary < system.systemNumber()) {
                ObjectStructureCount.getInstance().highestSystemCountTemporary = system.systemNumber();
            }
        }
        update();
    }

    /**
     * Applies a text search and an availability filter. query must be non-null, since it is
     * lowercased at once. With text, everything below building level is hidden, then matches at
     * each level are revealed and counted. With empty text, everything is collapsed and shown
     * again. The availability filter then hides non-matching visible systems, and section and
     * building counts are rebuilt from room counts.
     */
    void constrain(String query, TrapSchema.TrapAvailability availability) {
        mCurrentSearch = query.toLowerCase();

        if (!mCurrentSearch.isEmpty()) {
            // The order matters. initForSearch hides and zeroes everything first. Systems are
            // revealed before rooms, so searchRooms can tell from isHidden whether a room was
            // already reached through one of its systems.
            initForSearch();

            searchSystems();
            searchRooms();
            searchSections();
            searchBuildings();

            // Buildings with no counted systems and no visible section are collapsed, so a
            // building with no match shows as a closed row.
            for (ExpandableBuildingItem building : mBuildingList) {
                boolean hasVisibleSections = false;
                for (IFlexible subItem : building.getSubItems()) {
                    if (subItem instanceof ExpandableSectionItem && !((ExpandableSectionItem) subItem).isHidden()) {
                        hasVisibleSections = true;
                    }
                }
                if (building.getSystemCount() == 0 && !hasVisibleSections) {
                    building.setExpanded(false);
                }
            }

        } else {
            // With an empty query every item becomes visible and every count returns to its
            // initial value, before the availability filter below runs.
            collapseAll();
            setAllCountsToInitial();
            for (SystemItem systemItem : mSystemList) {
                systemItem.setHidden(false);
            }
            for (ExpandableRoomItem roomItem : mRoomList) {
                roomItem.setHidden(false);
            }
            for (ExpandableSectionItem sectionItem : mSectionList) {
                sectionItem.setHidden(false);
            }
        }

        // Each visible system of the other kind is hidden, and the temporary counts of its room,
        // section and building drop by 1. Already hidden systems are skipped, so none is
        // subtracted twice.
        if (availability != TrapSchema.TrapAvailability.ALL) {
            for (SystemItem systemItem : mSystemList) {
                if (systemItem.isHidden()) continue;

                switch (availability) {
                    case TEMPORARY:
                        if (systemItem.getMobileSystem().availability() !=
                                TrapSchema.TrapAvailability.TEMPORARY.value()) {
                            systemItem.setHidden(true);
                            systemItem.getParent().incrementTempSystemCount(-1);
                            systemItem.getParent().getParent().incrementTempSystemCount(-1);
                            systemItem.getParent().getParent().getParent().incrementTempSystemCount(-1);
                        }
                        break;
                    case PERMANENT:
                        if (systemItem.getMobileSystem().availability() !=
                                TrapSchema.TrapAvailability.PERMANENT.value()) {
                            systemItem.setHidden(true);
                            systemItem.getParent().incrementTempSystemCount(-1);
                            systemItem.getParent().getParent().incrementTempSystemCount(-1);
                            systemItem.getParent().getParent().getParent().incrementTempSystemCount(-1);
                        }
                        break;
                }
            }
        }

        // Section and building counts are rebuilt as sums of their rooms' getSystemCount values,
        // replacing what the search steps left there. A section with rooms counting 2 and 3 gets
        // 5.
        for (ExpandableBuildingItem buildingItem : mBuildingList) {
            int buildingSystemCount = 0;
            for (IFlexible subItem : buildingItem.getSubItems()) {
                if (subItem instanceof ExpandableSectionItem) {
                    ExpandableSectionItem sectionItem = (ExpandableSectionItem) subItem;
                    int sectionSystemCount = 0;
                    for (IFlexible subSubItem : sectionItem.getSubItems()) {
                        if (subSubItem instanceof ExpandableRoomItem) {
                            ExpandableRoomItem expandableRoomItem = (ExpandableRoomItem) subSubItem;
                            sectionSystemCount += expandableRoomItem.getSystemCount();
                        }
                    }
                    sectionItem.setSystemCount(sectionSystemCount);
                    buildingSystemCount += sectionSystemCount;
                }
            }
            buildingItem.setSystemCount(buildingSystemCount);
        }

        // Update counts
        notifyDataSetChanged();

        // Reapplies the top-level list so the adapter picks up the new hidden and expanded states.
        updateDataSet(mCleanItems);
    }

    /**
     * Prepares a search. Buildings are expanded with count 0, while every section, room and system
     * is hidden. Sections and rooms are collapsed and given count 0. Buildings themselves are
     * never hidden here.
     */
    public void initForSearch() {
        for (ExpandableBuildingItem building : mBuildingList) {
            building.setExpanded(true);
            building.setSystemCount(0);
        }

        for (ExpandableSectionItem expandableSectionItem : mSectionList) {
            expandableSectionItem.setHidden(true);
            expandableSectionItem.setExpanded(false);
            expandableSectionItem.setSystemCount(0);
        }

        for (ExpandableRoomItem expandableRoomItem : mRoomList) {
            expandableRoomItem.setHidden(true);
            expandableRoomItem.setExpanded(false);
            expandableRoomItem.setSystemCount(0);
        }

        for (SystemItem systemItem : mSystemList) {
            systemItem.setHidden(true);
        }
    }

    /**
     * Matches each system's toString text against the query. A match reveals and expands its room,
     * section and building, and adds 1 to each of their temporary counts. For example, two
     * matching systems in one room give it a count of 2.
     */
    private void searchSystems() {
        for (SystemItem systemItem : mSystemList) {
            if (systemItem.toString().toLowerCase().contains(mCurrentSearch)) {
                systemItem.setHidden(false);
                systemItem.getParent().setHidden(false);
                systemItem.getParent().setExpanded(true);
                systemItem.getParent().getParent().setHidden(false);
                systemItem.getParent().getParent().setExpanded(true);
                systemItem.getParent().getParent().getParent().setHidden(false);
                systemItem.getParent().getParent().getParent().setExpanded(true);

                systemItem.getParent().incrementTempSystemCount(1);
                systemItem.getParent().getParent().incrementTempSystemCount(1);
                systemItem.getParent().getParent().getParent().incrementTempSystemCount(1);
            } else {
                systemItem.setHidden(true);
            }
        }
    }

    /**
     * For a room whose text matches, the count returns to its full initial value and all its
     * systems become visible. If the room was still hidden, no system matched inside it, so its
     * full count is added to the section and building. If it was visible, those parents were
     * already counted through its matching systems.
     */
    private void searchRooms() {
        for (ExpandableRoomItem roomItem : mRoomList) {
            if (roomItem.toString().toLowerCase().contains(mCurrentSearch)) {
                if (roomItem.isHidden()) {
                    roomItem.setSystemCountToInitial();
                    roomItem.getParent().incrementTempSystemCount(roomItem.getSystemCount());
                    roomItem.getParent().getParent().incrementTempSystemCount(roomItem.getSystemCount());
                    roomItem.setHidden(false);
                } else {
                    roomItem.setSystemCountToInitial();
                }
                roomItem.getParent().setHidden(false);
                roomItem.getParent().setExpanded(true);
                roomItem.getParent().getParent().setHidden(false);
                roomItem.getParent().getParent().setExpanded(true);

                for (IFlexible subItem : roomItem.getSubItems()) {
                    if (subItem instanceof SystemItem) {
                        ((SystemItem) subItem).setHidden(false);
                    }
                }
            }
        }
    }

    /**
     * For a section whose text matches, the section and all its rooms and systems are shown, and
     * the rooms' counts return to initial. The building receives the section's full count only
     * when the section had been hidden.
     */
    private void searchSections() {
        for (ExpandableSectionItem sectionItem : mSectionList) {
            if (sectionItem.toString().toLowerCase().contains(mCurrentSearch)) {
                if (sectionItem.isHidden()) {
                    sectionItem.setSystemCountToInitial();
                    sectionItem.getParent().incrementTempSystemCount(sectionItem.getSystemCount());
                }
                sectionItem.setHidden(false);

                for (IFlexible subItem : sectionItem.getSubItems()) {
                    if (subItem instanceof ExpandableRoomItem) {
                        ExpandableRoomItem roomItem = (ExpandableRoomItem) subItem;
                        roomItem.setHidden(false);
                        roomItem.setSystemCountToInitial();
                        for (IFlexible systemItem : roomItem.getSubItems()) {
                            if (systemItem instanceof SystemItem) {
                                ((SystemItem) systemItem).setHidden(false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * For a building whose text matches, it is expanded and its count reset to initial. Every
     * section, room and system beneath it is shown with initial counts.
     */
    private void searchBuildings() {
        for (ExpandableBuildingItem buildingItem : mBuildingList) {
            if (buildingItem.toString().toLowerCase().contains(mCurrentSearch)) {
                buildingItem.setExpanded(true);
                buildingItem.setSystemCountToInitial();
                for (IFlexible subItem : buildingItem.getSubItems()) {
                    if (subItem instanceof ExpandableSectionItem) {
                        ExpandableSectionItem sectionItem = (ExpandableSectionItem) subItem;
                        sectionItem.setHidden(false);
                        sectionItem.setSystemCountToInitial();
                        for (IFlexible subSubItem : sectionItem.getSubItems()) {
                            if (subSubItem instanceof ExpandableRoomItem) {
                                ExpandableRoomItem roomItem = (ExpandableRoomItem) subSubItem;
                                roomItem.setHidden(false);
                                roomItem.setSystemCountToInitial();
                                for (IFlexible subSubSubItem : roomItem.getSubItems()) {
                                    if(subSubSubItem instanceof SystemItem) {
                                        ((SystemItem) subSubSubItem).setHidden(false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Restores the initial count at every level. It is used when the search text is cleared.
     */
    private void setAllCountsToInitial() {
        for (ExpandableRoomItem roomItem : mRoomList) {
            roomItem.setSystemCountToInitial();
        }

        for (ExpandableSectionItem sectionItem : mSectionList) {
            sectionItem.setSystemCountToInitial();
        }

        for (ExpandableBuildingItem buildingItem : mBuildingList) {
            buildingItem.setSystemCountToInitial();
        }
    }

    /**
     * Sums the buildings' initial counts. The filtered counts are not used, so the result does not
     * change with search or availability filtering.
     */
    public int getTotalSystemCount() {
        int allSystemsCount = 0;

        for (ExpandableBuildingItem building : mBuildingList) {
            allSystemsCount += building.getInitialSystemCount();
        }
        return allSystemsCount;
    }

    /**
     * Loads the selection menu and switches the base adapter to multi-selection while the action
     * mode lives.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.object_structure_select_menu, menu);
        setMode(MODE_MULTI);
        return true;
    }

    /**
     * Returning false reports that the menu needs no change on each invalidation.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    /**
     * Deactivate collects the selected systems, ends selection mode and passes them to the
     * listener. Select all checks every visible system and updates the title to the new count.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.structure_deactivate:
                // Sized by the selected count. Only SystemItem positions fill slots, in selection
                // order.
                SystemTrapView[] systems = new SystemTrapView[getSelectedItemCount()];
                int i = 0;
                for (Integer selectedPosition : getSelectedPositions()) {
                    IFlexible flexible = getItem(selectedPosition);
                    if (flexible instanceof SystemItem) {
                        systems[i] = ((SystemItem) flexible).getMobileSystem();
                        i++;
                    }
                }
                // The mode is ended and selection cleared before the listener runs, so the
                // listener sees the adapter out of selection mode.
                mActionMode.finish();
                clearSelection();

                mListener.onSystemsDeactivated(systems);
                break;
            case R.id.structure_select_all:
                // Hidden systems are skipped, so select all covers only the systems the current
                // search and filter leave visible.
                checkAll(true, true);
                setSelectionTitle(getSelectedItemCount());
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Called when the mode ends, including through finish. It resets selection and drops the mode
     * reference.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        clearSelection();
        setMode(MODE_IDLE);
        mActionMode = null;
    }

    /**
     * Returning false leaves plain taps to the items' own handling.
     */
    @Override
    public boolean onItemClick(View view, int position) {
        return false;
    }

    /**
     * A long press on a selectable item starts the action mode if none is running. Only system
     * items are toggled, so long-pressing another selectable row can open the mode with nothing
     * selected.
     */
    @Override
    public void onItemLongClick(int position) {
        if (!getItem(position).isSelectable()) return;

        if (mActionMode == null) {
            // This adapter is the mode's callback, which leads to onCreateActionMode and the
            // multi-selection mode.
            mActionMode = mToolbar.startActionMode(this);
        }

        IFlexible item = getItem(position);

        if (item instanceof SystemItem) {
            ((SystemItem) item).toggleChecked();
            updateSelection(position);
        }

        notifyDataSetChanged();

    }

    /**
     * Sets every system's checked state and brings the adapter selection into line with it,
     * toggling a position only when its selection differs. Checking an already selected system
     * therefore leaves it selected. With ignoreUncheckHidden true, hidden systems are left
     * untouched.
     */
    void checkAll(boolean isChecked, boolean ignoreUncheckHidden) {
        for (SystemItem systemItem : mSystemList) {
            if (systemItem.isHidden() && ignoreUncheckHidden) continue;

            systemItem.check(isChecked);

            // Uses the base-class isSelected and the item's position in the adapter.
            // updateSelection then toggles that position and updates or finishes the action mode.
            if (!isChecked && super.isSelected(getCardinalPositionOf(systemItem))) {
                updateSelection(getCardinalPositionOf(systemItem));
            } else if (isChecked && !super.isSelected(getCardinalPositionOf(systemItem))) {
                updateSelection(getCardinalPositionOf(systemItem));
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Returns true when the back press was consumed by ending an active selection mode.
     */
    boolean onBackPressed() {
        if (mActionMode != null) {
            mActionMode.finish();
            return true;
        }
        return false;
    }

    /**
     * Unchecks every system, hidden ones included, before clearing the base selection, so no item
     * keeps a checked state without a selected position.
     */
    @Override
    public void clearSelection() {
        checkAll(false, false);

        super.clearSelection();

        mActionMode = null;

        notifyDataSetChanged();
    }

    /**
     * Toggles one position. When the count drops to 0 the running mode is finished; otherwise the
     * mode title shows the new count.
     */
    private void updateSelection(int position) {
        toggleSelection(position);
        int count = getSelectedItemCount();

        if (count == 0 && mActionMode != null) {
            mActionMode.finish();
        } else {
            setSelectionTitle(count);
        }
    }

    /**
     * The title is the plain number of selected items. It is skipped when no action mode is
     * running.
     */
    private void setSelectionTitle(int size) {
        if (mActionMode != null) {
            String title = String.valueOf(size);
            mActionMode.setTitle(title);
        }
    }

    /**
     * Assumes the RecyclerView's context is an AppCompatActivity. Any other context makes this
     * cast throw a ClassCastException.
     */
    private AppCompatActivity getActivity() {
        return (AppCompatActivity) mRecyclerView.getContext();
    }

}
