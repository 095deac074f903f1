/*
 * Shows three linked spinners for picking a building, then a section, then a room inside one
 * object of a mobile job, and reports trap counts for the current choice. setObjectId fills the
 * building spinner. Each building selection rebuilds the section spinner, and each section
 * selection rebuilds the room spinner. A room selection notifies the listener and updates which
 * spinners are enabled. Each adapter loads its candidates and narrows them with the plan's mobile
 * detail entries, using the first entity type that has entries, then puts an "Alle" entry (id -1,
 * uuid "-1") at the top. refreshCount builds a trap count query from the filter handler and
 * whatever levels are currently selected.
 */
package com.dalratia.pestsoft.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.BuildingView;
import com.dalratia.pestsoft.db.MobileDetailView;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.PlanMobileDetailsSchema;
import com.dalratia.pestsoft.db.RoomView;
import com.dalratia.pestsoft.db.SectionView;
import com.dalratia.pestsoft.db.Select;
import com.dalratia.pestsoft.db.SiteZone;
import com.dalratia.pestsoft.db.SystemTrapView;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.room_selection_layout)
public class RoomSelectionLayout extends LinearLayout
{
	/**
	 * The three spinners form a chain: replacing one spinner's adapter changes its selection, and
	 * the item-select handler for that spinner builds the adapter of the next one.
	 */
	@ViewById(R.id.sp_buildings_)
	Spinner mBuildingsSpinner;
	@ViewById(R.id.sp_sections_)
	Spinner mSectionsSpinner;
	@ViewById(R.id.sp_rooms_)
	Spinner mRoomsSpinner;

	@ViewById(R.id.tv_building_count_)
	TextView mBuildingCountTextView;

	@ViewById(R.id.tv_section_count_)
	TextView mSectionCountTextView;

	@ViewById(R.id.tv_room_count_)
	TextView mRoomCountTextView;

	/**
	 * Can be null. onRoomChanged checks for that, but onTenantChanged calls it directly, so a
	 * listener must be set before tenant changes are reported.
	 */
	private OnRoomChangedListener mListener;

	/**
	 * Read by BuildingsAdapter and refreshCount. BuildingsAdapter loads buildings only when this
	 * is not -1, so the default 0 still triggers a load.
	 */
	private int mObjectId;

	/**
	 * Each adapter uses this to find the MobileJob and its plan mobile job id, whose detail
	 * entries decide which items are shown.
	 */
	private String mMobileJobUuid;

	/**
	 * Stays -1 when the two-argument setObjectId is used. The value is handed to RoomsAdapter when
	 * a section is selected.
	 */
	private int mTenantId = -1;

	/**
	 * Supplies the base query for each refreshCount call. init installs a default handler, and
	 * setFilterHandler replaces it.
	 */
	private FilterHandler mFilterHandler;

	/**
	 * When true, adapters list only the items matched by detail entries. When false, the match set
	 * stays empty, so every item is listed and some matched items are flagged to show the icon in
	 * the drop-down.
	 */
	private boolean mConsiderFilter = true;

	/**
	 * Holds the last count, or the plan id used in place of a count. refreshCount compares mCount
	 * - 1 with its argument to decide whether to query. Starting at -1 gives -2, so the first call
	 * with a plan id such as 5 runs the query.
	 */
	private long mCount = -1;

	public RoomSelectionLayout(Context context)
	{
		super(context);
	}

	public RoomSelectionLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public RoomSelectionLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Runs after view binding. It installs a default handler that creates a SystemTrapView Select,
	 * so refreshCount has a query to narrow even if setFilterHandler is never called.
	 */
	@AfterViews
	void init()
	{
		mFilterHandler = new FilterHandler()
		{
			@Override
			public Select<SystemTrapView> filterCount()
			{
				return Select.custom(SystemTrapView.class, "");
			}
		};
	}

	/**
	 * Adapters read this flag only while they are being built. A change affects only spinners that
	 * are refilled afterwards, not the lists already showing.
	 */
	public void setConsiderFilter(boolean considerFilter)
	{
		mConsiderFilter = considerFilter;
	}

	/**
	 * Shows or hides only the count labels. refreshCount still writes their text while they are
	 * hidden.
	 */
	public void setDisplayCount(boolean display)
	{
		mBuildingCountTextView.setVisibility(display ? LinearLayout.VISIBLE : GONE);
		mSectionCountTextView.setVisibility(display ? LinearLayout.VISIBLE : GONE);
		mRoomCountTextView.setVisibility(display ? LinearLayout.VISIBLE : GONE);
	}

	/**
	 * Disables a spinner whose adapter holds at most one entry. Because every adapter inserts the
	 * "Alle" entry, a count of 1 means there are no real choices. A spinner that has no adapter
	 * yet ends up enabled through the else branch.
	 */
	void toggleSpinner() {
        Log.i(RoomSelectionLayout.class.getName(), "toggleSpinner");
        if (mBuildingsSpinner != null && mBuildingsSpinner.getAdapter() != null && mBuildingsSpinner.getAdapter().getCount() <= 1) {
            mBuildingsSpinner.setEnabled(false);
        } else if (mBuildingsSpinner != null){
            mBuildingsSpinner.setEnabled(true);
        }
        if (mSectionsSpinner != null && mSectionsSpinner.getAdapter() != null && mSectionsSpinner.getAdapter().getCount() <= 1) {
            mSectionsSpinner.setEnabled(false);
        } else if (mSectionsSpinner != null){
            mSectionsSpinner.setEnabled(true);
        }
        if (mRoomsSpinner != null && mRoomsSpinner.getAdapter() != null && mRoomsSpinner.getAdapter().getCount() <= 1) {
            mRoomsSpinner.setEnabled(false);
        } else if (mRoomsSpinner != null){
            mRoomsSpinner.setEnabled(true);
        }
	}

	public void setListener(OnRoomChangedListener listener)
	{
		mListener = listener;
	}

	public void setFilterHandler(FilterHandler filterHandler)
	{
		mFilterHandler = filterHandler;
	}

	/**
	 * The fields must be stored before the adapter is created, because the BuildingsAdapter
	 * constructor reads mObjectId and mMobileJobUuid from this instance. Setting the adapter
	 * changes the building selection, and that starts the cascade down to sections and rooms.
	 */
	public void setObjectId(int objectId, String mobileJobUuid, int tenantId)
	{
		Log.i(RoomSelectionLayout.class.getName(), "setObjectId");
		mObjectId = objectId;
		mMobileJobUuid = mobileJobUuid;
		mTenantId = tenantId;
		BuildingsAdapter buildingsAdapter = new BuildingsAdapter(getContext());
		mBuildingsSpinner.setAdapter(buildingsAdapter);
	}

	/**
	 * Passes -1 as the tenant, so room loading receives -1 for the tenant.
	 */
	public void setObjectId(int objectId, String mobileJobUuid)
	{
	    setObjectId(objectId, mobileJobUuid, -1);
	}

	/**
	 * Notifies the listener at once with the current selection but does not rebuild the room
	 * adapter. The new tenant reaches the room list only the next time a section selection creates
	 * a RoomsAdapter.
	 */
	public void onTenantChanged(int tenantId){
	    mTenantId = tenantId;
	    mListener.onRoomChanged(getBuildingView(), getSectionView(), getRoomView());
	}

	/**
	 * Returns null when nothing is selected. It can also return the "Alle" entry, whose uuid is
	 * "-1", which refreshCount and SectionsAdapter treat as no building.
	 */
	public BuildingView getBuildingView()
	{
		BuildingView building = (BuildingView)mBuildingsSpinner.getSelectedItem();
		if (building != null)
			return building;
		return null;
	}

	/**
	 * selected is false when the spinner reports that nothing is selected, and the section adapter
	 * is then left unchanged. Picking "Alle" still installs a SectionsAdapter, which then holds
	 * only its own "Alle" entry.
	 */
	@ItemSelect(R.id.sp_buildings_)
	void onBuildingChanged(boolean selected, Object selectedItem)
	{
		if (selected)
		{
			Log.i(RoomSelectionLayout.class.getName(), "onBuildingChanged");
			final BuildingView building = (BuildingView)selectedItem;
			final SectionsAdapter sectionsAdapter = new SectionsAdapter(getContext(), building);
			mSectionsSpinner.setAdapter(sectionsAdapter);
		}
	}

    /**
     * Returns null when nothing is selected, or it may return the "Alle" placeholder section.
     */
    public SectionView getSectionView()
    {
        SectionView section = (SectionView)mSectionsSpinner.getSelectedItem();
        if (section != null)
            return section;
        return null;
    }

	/**
	 * Uses the stored job uuid and tenant. RoomsAdapter checks only that the section is not null,
	 * so the "Alle" section (id -1, uuid "-1") is also passed on to room loading.
	 */
	@ItemSelect(R.id.sp_sections_)
	void onSectionChanged(boolean selected, Object selectedItem)
	{
		if (selected)
		{
			Log.i(RoomSelectionLayout.class.getName(), "onSectionChanged");
			final SectionView section = (SectionView)selectedItem;

			final RoomsAdapter roomsAdapter = new RoomsAdapter(getContext(), mMobileJobUuid, section, mTenantId);
			mRoomsSpinner.setAdapter(roomsAdapter);
		}
	}

	/**
	 * Returns null when nothing is selected, or it may return the "Alle" placeholder room.
	 */
	public RoomView getRoomView()
	{
		RoomView room = (RoomView)mRoomsSpinner.getSelectedItem();
		if (room != null)
			return room;
		return null;
	}

	/**
	 * The listener is notified only for a real selection when one is set. toggleSpinner runs on
	 * every room event, so enabled states are updated once the cascade reaches the room spinner.
	 */
	@ItemSelect(R.id.sp_rooms_)
	void onRoomChanged(boolean selected, Object selectedItem)
	{
		if (selected && mListener != null)
		{
			final RoomView room = (RoomView) selectedItem;
			Log.i(RoomSelectionLayout.class.getName(), "onRoomChangedMethod");
			mListener.onRoomChanged(getBuildingView(), getSectionView(), room);
		}
		toggleSpinner();
	}

	// Counts the traps, narrowing the query step by step by the selected building, section and room.
	long refreshCount(int planMobileJobId)
	{
		// -1 marks a level that was not applied. If all three stay -1, the fallback below fills
		// every label from the plan id.
		long countB = -1;
		long countS = -1;
		long countR = -1;
		// Conditions are added to this one Select in building, section, room order, so each later
		// count also includes the restrictions applied before it.
		Select<SystemTrapView> count = mFilterHandler.filterCount();

		BuildingView building = getBuildingView();
		// The object restriction is always added, even when no building is selected.
		count.whereColumnEquals("system_trap_view.fk_object", mObjectId);
		// Skips the "Alle" entry (uuid "-1"). A building with a null uuid is still applied through
		// its id.
		if (building != null && (building.buildingUuid() == null || ( building.buildingUuid() != null && !building.buildingUuid().equals("-1"))))
		{
			// When both id and uuid are known, it passes both a foreign-key condition and a uuid
			// condition to whereXorY. Single quotes are doubled for the SQL literal, so a uuid a'b
			// becomes 'a''b'. An id of 0 counts as absent.
			if (building.buildingId() != null && building.buildingId() != 0 && building.buildingUuid() != null){
                count.whereXorY("system_trap_view.fk_building = " + building.buildingId(), "system_trap_view.uuid_building = '" + building.buildingUuid().replace("'", "''") + "'");
            }
            else if (building.buildingId() != null && building.buildingId() != 0){
                count.whereColumnEquals("system_trap_view.fk_building", building.buildingId().intValue());
            }
            else if (building.buildingUuid() != null)
            {
                count.whereColumnEquals("system_trap_view.uuid_building", building.buildingUuid());
            }
			// Queries only when planMobileJobId is non-zero and differs from mCount - 1. Otherwise
			// mCount takes the plan id without querying. Example: with mCount 6 and plan id 5, 6 -
			// 1 equals 5, so no query runs and 5 is shown. With plan id 0, no query runs and 0 is
			// shown.
			if (mCount - 1 != planMobileJobId && planMobileJobId != 0){
                long startTime = System.nanoTime();
				// The elapsed time is logged in whole milliseconds, because integer division by
				// 1,000,000 truncates it.
				mCount = count.count();
                countB = mCount;
                // The building count is copied down to the section and room labels, so levels that
                // are not selected show the same number.
                countS = countB;
                countR = countS;
                long estimatedTime = System.nanoTime() - startTime;
                Log.d("Performance: ", "Execution time for trapCountBuilding : " + (estimatedTime / 1000000) + "ms ");
            }
            else{
                mCount = planMobileJobId;
                countB = mCount;
                countS = countB;
                countR = countS;
            }
		}
		final SectionView section = getSectionView();
		// Same placeholder test as for the building: skips uuid "-1" and accepts a null uuid.
		if (section != null && (section.sectionUuid() == null || ( section.sectionUuid() != null && !section.sectionUuid().equals("-1"))))
		{
			// At this point the query already carries the building condition, so the count is for
			// this section within the selected building.
			if (section.sectionId() != null && section.sectionId() != 0 && section.sectionUuid() != null){
                count.whereXorY("system_trap_view.fk_section = " + section.sectionId(), "system_trap_view.uuid_section = '" + section.sectionUuid().replace("'", "''") + "'");
            }
            else if (section.sectionId() != null && section.sectionId() != 0){
                count.whereColumnEquals("system_trap_view.fk_section", section.sectionId().intValue());
            }
            else if (section.sectionUuid() != null)
            {
                count.whereColumnEquals("system_trap_view.uuid_section", section.sectionUuid());
            }
			// The same skip rule as at building level, checked against the mCount just set by the
			// building step.
			if (mCount - 1 != planMobileJobId && planMobileJobId != 0){
                long startTime = System.nanoTime();
				mCount = count.count();
                countS = mCount;
                countR = countS;
                long estimatedTime = System.nanoTime() - startTime;
                Log.d("Performance: ", "Execution time for trapCountSection : " + (estimatedTime / 1000000) + "ms ");
            }
            else{
                mCount = planMobileJobId;
                countS = mCount;
                countR = countS;
            }
		}
		final RoomView room = getRoomView();
		// The room level adds the last restriction, so its count is the narrowest one.
		if (room != null && (room.roomUuid() == null || ( room.roomUuid() != null && !room.roomUuid().equals("-1"))))
		{
			// The same id/uuid choice as for building and section. Quotes in the uuid are doubled
			// before it goes into the literal.
			if (room.roomId() != null && room.roomId() != 0 && room.roomUuid() != null){
                count.whereXorY("system_trap_view.fk_room = " + room.roomId(), "system_trap_view.uuid_room = '" + room.roomUuid().replace("'", "''") + "'");
            }
            else if (room.roomId() != null && room.roomId() != 0){
                count.whereColumnEquals("system_trap_view.fk_room", room.roomId().intValue());
            }
            else if (room.roomUuid() != null)
            {
                count.whereColumnEquals("system_trap_view.uuid_room", room.roomUuid());
            }
			// Only countR is updated here, so the building and section labels keep the numbers
			// from their own steps.
			if (mCount - 1 != planMobileJobId && planMobileJobId != 0){
                long startTime = System.nanoTime();
				mCount = count.count();
                countR = mCount;
                long estimatedTime = System.nanoTime() - startTime;
                Log.d("Performance: ", "Execution time for trapCountBuilding : " + (estimatedTime / 1000000) + "ms ");
            }
            else{
                mCount = planMobileJobId;
                countR = mCount;
            }
		}
		// Applies when no level was applied, for example all three spinners on "Alle" or nothing
		// selected. No query runs. Example: with plan id 7, every label shows (7) and 7 is
		// returned.
		if (countB == -1 && countS == -1 && countR == -1){
            mCount = planMobileJobId;
            countB = mCount;
            countS = countB;
            countR = countS;
        }
		// Labels are written in parentheses, for example (12), whether or not setDisplayCount has
		// hidden them.
		mBuildingCountTextView.setText("(" + countB + ")");
		mSectionCountTextView.setText("(" + countS + ")");
		mRoomCountTextView.setText("(" + countR + ")");
		// Returns the value from the deepest level applied, or the plan id when no query ran.
		return mCount;
	}

	/**
	 * Builds the room choices for one section, narrowed by the plan's ROOM detail entries, falling
	 * back to ZONE and then TENANT entries.
	 */
	private class RoomsAdapter extends ArrayAdapter<RoomView>
	{
		private LayoutInflater mInflater;

		RoomsAdapter(Context context, String mobileJobUuid, SectionView sectionView, int tenantId)
		{
			// The base layout passed here is not used for rows, because getView and
			// getDropDownView both inflate spinner_filter_filter themselves.
			super(context, R.layout.spinner_filter);
			mInflater = LayoutInflater.from(context);
			if (sectionView != null){

                // Candidate rooms for the section, depending on the job, the section id and uuid,
                // and the tenant.
                List<RoomView> rooms = RoomView.getRoomsToSection(mobileJobUuid, sectionView.sectionId(), sectionView.sectionUuid(), tenantId);

                // The job lookup uses the outer mMobileJobUuid rather than the parameter; the only
                // caller passes that same value. Only the first entity type in the order ROOM,
                // ZONE, TENANT that has any entries is used.
                List<MobileDetailView> mobileDetailViews = MobileDetailView.getMobileDetails(MobileJob.findById(mMobileJobUuid).getPlanMobileJobId(), PlanMobileDetailsSchema.EntityType.ROOM);

                if (mobileDetailViews.isEmpty()){
                    mobileDetailViews = MobileDetailView.getMobileDetails(MobileJob.findById(mMobileJobUuid).getPlanMobileJobId(), PlanMobileDetailsSchema.EntityType.ZONE);

                    if (mobileDetailViews.isEmpty()){
                        mobileDetailViews = MobileDetailView.getMobileDetails(MobileJob.findById(mMobileJobUuid).getPlanMobileJobId(), PlanMobileDetailsSchema.EntityType.TENANT);
                    }
                }

                // The set removes rooms matched by several entries. Whether duplicates collapse
                // depends on how RoomView defines equality.
                Set<RoomView> uniqueRoomViews = new HashSet<>();

                // Outer loop over detail entries, inner loop over rooms. A ROOM entry stops at the
                // first room with an equal id. ZONE and TENANT entries keep scanning and can match
                // many rooms. Rooms whose id is null or 0 never match.
                for (MobileDetailView mobileDetailView : mobileDetailViews) {
                    for (RoomView roomView : rooms) {
                        if (mobileDetailView.entityType().equals(PlanMobileDetailsSchema.EntityType.ROOM.value())) {
                            if (roomView.roomId() != null && roomView.roomId() != 0) {
                                if (mobileDetailView.entityId().equals(roomView.roomId()))
                                {
                                    if (mConsiderFilter) {
                                        uniqueRoomViews.add(roomView);
                                        break;
                                    }
                                    roomView.flagFiltered(true);
                                    break;
                                }
                            }
                        } else if (mobileDetailView.entityType().equals(PlanMobileDetailsSchema.EntityType.ZONE.value())) {
                            // The zone is looked up again for every room in the inner loop. A room
                            // matches when the zone's type equals the room's zoneId.
                            SiteZone siteZone = SiteZone.findById(mobileDetailView.entityId());
                            if (roomView.roomId() != null && roomView.roomId() != 0) {
                                if (siteZone != null && siteZone.zoneType().equals(roomView.zoneId()))
                                {
                                    if (mConsiderFilter) {
                                        uniqueRoomViews.add(roomView);
                                    }else {
                                        roomView.flagFiltered(true);
                                    }
                                }
                            }
                        } else if (mobileDetailView.entityType().equals(PlanMobileDetailsSchema.EntityType.TENANT.value())) {
                            if (roomView.roomId() != null && roomView.roomId() != 0) {
                                // Tenant entries match on the room's tenantAddressId, not on the
                                // room id.
                                if (mobileDetailView.entityId().equals(roomView.tenantAddressId()))
                                {
                                    if (mConsiderFilter) {
                                        uniqueRoomViews.add(roomView);
                                    }else {
                                        roomView.flagFiltered(true);
                                    }
                                }
                            }
                        }
                    }
                }
                // With no match, or with mConsiderFilter false (the set stays empty), the full
                // room list is shown. Flagged rooms then show the icon in the drop-down.
                if (uniqueRoomViews.isEmpty()) {
                    uniqueRoomViews.addAll(rooms);
                }
                // Items come out of the HashSet in no fixed order, so the sort by toString sets
                // the visible order.
                addAll(uniqueRoomViews);

				sort(new Comparator<RoomView>()
				{
					@Override
					public int compare(RoomView lhs, RoomView rhs)
					{
						return lhs.toString().compareTo(rhs.toString());
					}
				});
            }
			// The placeholder is inserted after sorting so it stays at position 0. It is added
			// even when the section is null, so the adapter is never empty.
			RoomView room = new RoomView();
			room.roomId(-1);
			room.roomUuid("-1");
			room.roomName(context.getResources().getString(R.string.Alle));
			insert(room, 0);
		}

		/**
		 * Passing true lets the filter icon appear only in drop-down rows.
		 */
		@Override
		public View getDropDownView(int position, @Nullable View convertView,
                                    @NonNull ViewGroup parent) {
            return createViewFromResource(position, convertView, parent, true);
		}

		@NonNull
		@Override
		public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
			return createViewFromResource(position, convertView, parent, false);
		}

		/**
		 * Reuses convertView when one is given. The icon is shown only in drop-down rows for items
		 * flagged by the constructor, and is hidden in the closed spinner.
		 */
		private View createViewFromResource(int position, View convertView, ViewGroup parent, boolean getDropDownViewResource) {
            View view = convertView;
            if (view == null) {
                view = mInflater.inflate(R.layout.spinner_filter_filter, parent, false);
            }
            final RoomView item = getItem(position);
            if (item != null) {
                ((TextView) view.findViewById(R.id.tv_name)).setText(item.toString());
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_icon);

                if (getDropDownViewResource && item.flagFiltered()) {
                    imageView.setVisibility(VISIBLE);
                } else {
                    imageView.setVisibility(GONE);
                }
            }
            return view;
        }
	}

	/**
	 * Builds the section choices for one building, narrowed by SECTION detail entries, falling
	 * back to ROOM, ZONE and then TENANT entries.
	 */
	private class SectionsAdapter extends ArrayAdapter<SectionView>
	{
		private final LayoutInflater mInflater;

		SectionsAdapter(Context context, BuildingView buildingView)
		{
			super(context, R.layout.spinner_filter_filter);
			mInflater = LayoutInflater.from(context);
			// Nothing is loaded for a null building or the "Alle" building, so the spinner then
			// holds only the placeholder.
			if (buildingView != null && (buildingView.buildingUuid() == null || ( buildingView.buildingUuid() != null && !buildingView.buildingUuid().equals("-1"))))
			{
                List<SectionView> sections = SectionView.getSectionsToBuilding(mMobileJobUuid, buildingView.buildingId(), buildingView.buildingUuid());

                // Each fallback step repeats the job lookup. The first entity type that has any
                // entries decides how sections are matched.
                List<MobileDetailView> mobileDetailViews = MobileDetailView.getMobileDetails(MobileJob
                        .findById(mMobileJobUuid).getPlanMobileJobId(), PlanMobileDetailsSchema.EntityType.SECTION);

                if (mobileDetailViews.isEmpty()){
                    mobileDetailViews = MobileDetailView.getMobileDetails(MobileJob
                            .findById(mMobileJobUuid).getPlanMobileJobId(), PlanMobileDetailsSchema.EntityType.ROOM);

                    if (mobileDetailViews.isEmpty()){
                        mobileDetailViews = MobileDetailView.getMobileDetails(MobileJob
                                .findById(mMobileJobUuid).getPlanMobileJobId(), PlanMobileDetailsSchema.EntityType.ZONE);

                        if (mobileDetailViews.isEmpty()){
                            mobileDetailViews = MobileDetailView.getMobileDetails(MobileJob
                                    .findById(mMobileJobUuid).getPlanMobileJobId(), PlanMobileDetailsSchema.EntityType.TENANT);
                        }
                    }
                }

                // Deduplicates sections reached through several entries or several rooms.
                Set<SectionView> uniqueSectionViews = new HashSet<>();

                for (MobileDetailView mobileDetailView : mobileDetailViews){
                    for (SectionView sectionView : sections) {
                        // Only direct SECTION matches are flagged when mConsiderFilter is false.
                        // ROOM, ZONE and TENANT matches only add the section when mConsiderFilter
                        // is true.
                        if (mobileDetailView.entityType().equals(PlanMobileDetailsSchema.EntityType.SECTION.value())) {
                            if (sectionView.sectionId() != null && sectionView.sectionId() != 0) {
                                if (mobileDetailView.entityId().equals(sectionView.sectionId()))
                                {
                                    if (mConsiderFilter) {
                                        uniqueSectionViews.add(sectionView);
                                        break;
                                    }
                                    sectionView.flagFiltered(true);
                                    break;
                                }
                            }
                        } else if (mobileDetailView.entityType().equals(PlanMobileDetailsSchema.EntityType.ROOM.value())) {
                            // The room is resolved again for every section. The break below leaves
                            // the section loop after the first section that owns the room.
                            RoomView roomView = RoomView.getRoomToIdOrUuid(mobileDetailView.entityId(), mobileDetailView.entityUuid());
                            if (roomView != null && sectionView.sectionId() != null && sectionView.sectionId() != 0 && roomView.sectionId() != null && roomView.sectionId() != 0) {
                                if (roomView.sectionId().equals(sectionView.sectionId()))
                                {
                                    if (mConsiderFilter) {
                                        uniqueSectionViews.add(sectionView);
                                    }
                                    break;
                                }
                            }
                        } else if (mobileDetailView.entityType().equals(PlanMobileDetailsSchema.EntityType.ZONE.value())) {
                            // The zone's rooms are fetched again for every section. The break
                            // leaves only this rooms loop once the section is found, then moves on
                            // to the next section.
                            List<RoomView> rooms = RoomView.getRoomsToObjectAndZone(mMobileJobUuid, mObjectId, mobileDetailView.entityId());
                            for (RoomView room : rooms) {
                                if (room != null && sectionView.sectionId() != null && sectionView.sectionId() != 0 && room.sectionId() != null && room.sectionId() != 0) {
                                    if (room.sectionId().equals(sectionView.sectionId()))
                                    {
                                        if (mConsiderFilter) {
                                            uniqueSectionViews.add(sectionView);
                                        }
                                        break;
                                    }
                                }
                            }
                        } else if (mobileDetailView.entityType().equals(PlanMobileDetailsSchema.EntityType.TENANT.value())) {
                            // Same pattern as ZONE, but with the rooms of the tenant in this
                            // object.
                            List<RoomView> rooms = RoomView.getRoomsToTenant(mMobileJobUuid, mObjectId, mobileDetailView.entityId());
                            for (RoomView room : rooms) {
                                if (room != null && sectionView.sectionId() != null && sectionView.sectionId() != 0 && room.sectionId() != null && room.sectionId() != 0) {
                                    if (room.sectionId().equals(sectionView.sectionId()))
                                    {
                                        if (mConsiderFilter) {
                                            uniqueSectionViews.add(sectionView);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // Falls back to every section of the building when nothing matched, which is
                // always the case when mConsiderFilter is false.
                if (uniqueSectionViews.isEmpty()) {
                    uniqueSectionViews.addAll(sections);
                }
                addAll(uniqueSectionViews);

				// Sorting by toString gives a stable display order after the unordered set.
				sort(new Comparator<SectionView>()
				{
					@Override
					public int compare(SectionView lhs, SectionView rhs)
					{
						return lhs.toString().compareTo(rhs.toString());
					}
				});
            }

			// Inserted at position 0 after sorting. Its uuid "-1" is what refreshCount and the
			// building check treat as "no selection".
			final SectionView section = new SectionView();
			section.sectionId(-1);
			section.sectionUuid("-1");
			section.sectionName(context.getResources().getString(R.string.Alle));
			insert(section, 0);
		}

        @Override
        public View getDropDownView(int position, @Nullable View convertView,
                                    @NonNull ViewGroup parent) {
            return createViewFromResource(position, convertView, parent, true);
        }

        @NonNull
		@Override
		public View getView(int position, @Nullable View convertView,
                            @NonNull ViewGroup parent) {
            return createViewFromResource(position, convertView, parent, false);
		}

        /**
         * Same row logic as the room adapter: inflate if needed, set the name, and show the icon
         * only in the drop-down for flagged items.
         */
        private View createViewFromResource(int position, View convertView, ViewGroup parent, boolean getDropDownViewResource) {
            View view = convertView;
            if (view == null) {
                view = mInflater.inflate(R.layout.spinner_filter_filter, parent, false);
            }
            final SectionView item = getItem(position);
            if (item != null) {
                ((TextView) view.findViewById(R.id.tv_name)).setText(item.toString());
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_icon);

                if (getDropDownViewResource && item.flagFiltered()) {
                    imageView.setVisibility(VISIBLE);
                } else {
                    imageView.setVisibility(GONE);
                }
            }
            return view;
        }
	}

	/**
	 * Builds the building list for the object and job, narrowed by BUILDING entries, falling back
	 * to SECTION, ROOM, ZONE and then TENANT entries.
	 */
	private class BuildingsAdapter extends ArrayAdapter<BuildingView>
	{
		private LayoutInflater mInflater;

		BuildingsAdapter(Context context)
		{
			// R.id.tv_name tells ArrayAdapter which TextView holds the text. Rows are still built
			// by createViewFromResource.
			super(context, R.layout.spinner_filter_filter, R.id.tv_name);
			mInflater = LayoutInflater.from(context);
            // Reads the outer fields, so setObjectId must store them before constructing this
            // adapter.
            if (mObjectId != -1)
			{
                List<BuildingView> buildings = BuildingView.getBuildingsToObjectAndMobileJob(mObjectId, mMobileJobUuid);

                // Five possible types are tried in order, and only the first one that has entries
                // is used for matching.
                List<MobileDetailView> mobileDetailViews = MobileDetailView.getMobileDetails(MobileJob
                        .findById(mMobileJobUuid).getPlanMobileJobId(), PlanMobileDetailsSchema.EntityType.BUILDING);

                if (mobileDetailViews.isEmpty()){
                    mobileDetailViews = MobileDetailView.getMobileDetails(MobileJob
                            .findById(mMobileJobUuid).getPlanMobileJobId(), PlanMobileDetailsSchema.EntityType.SECTION);

                    if (mobileDetailViews.isEmpty()){
                        mobileDetailViews = MobileDetailView.getMobileDetails(MobileJob
                                .findById(mMobileJobUuid).getPlanMobileJobId(), PlanMobileDetailsSchema.EntityType.ROOM);

                        if (mobileDetailViews.isEmpty()){
                            mobileDetailViews = MobileDetailView.getMobileDetails(MobileJob
                                    .findById(mMobileJobUuid).getPlanMobileJobId(), PlanMobileDetailsSchema.EntityType.ZONE);

                            if (mobileDetailViews.isEmpty()){
                                mobileDetailViews = MobileDetailView.getMobileDetails(MobileJob
                                        .findById(mMobileJobUuid).getPlanMobileJobId(), PlanMobileDetailsSchema.EntityType.TENANT);
                            }
                        }
                    }
                }

                Set<BuildingView> uniqueBuildingViews = new HashSet<>();

                for (MobileDetailView mobileDetailView : mobileDetailViews){
                    for (BuildingView buildingView : buildings) {
                        // A direct building id match is the only case that flags an item when
                        // mConsiderFilter is false. Buildings with a null or 0 id never match.
                        if (mobileDetailView.entityType().equals(PlanMobileDetailsSchema.EntityType.BUILDING.value())) {
                            if (buildingView.buildingId() != null && buildingView.buildingId() != 0) {
                                if (mobileDetailView.entityId().equals(buildingView.buildingId()))
                                {
                                    if (mConsiderFilter) {
                                        uniqueBuildingViews.add(buildingView);
                                        break;
                                    }
                                    buildingView.flagFiltered(true);
                                    break;
                                }
                            }
                        } else if (mobileDetailView.entityType().equals(PlanMobileDetailsSchema.EntityType.SECTION.value())) {
                            // A section entry matches the building that owns the section, found by
                            // id or uuid and compared on building id.
                            SectionView sectionView = SectionView.getSectionToIdOrUuid(mobileDetailView.entityId(), mobileDetailView.entityUuid());
                            if (sectionView != null && buildingView.buildingId() != null && buildingView.buildingId() != 0 && sectionView.buildingId() != null && sectionView.buildingId() != 0) {
                                if (sectionView.buildingId().equals(buildingView.buildingId()))
                                {
                                    if (mConsiderFilter) {
                                        uniqueBuildingViews.add(buildingView);
                                    }
                                    break;
                                }
                            }
                        } else if (mobileDetailView.entityType().equals(PlanMobileDetailsSchema.EntityType.ROOM.value())) {
                            // A room entry is followed through its section to the building, so a
                            // room with no section matches nothing.
                            RoomView roomView = RoomView.getRoomToIdOrUuid(mobileDetailView.entityId(), mobileDetailView.entityUuid());
                            if (roomView != null) {
                                SectionView section = roomView.getSection();
                                if (section != null && buildingView.buildingId() != null && buildingView.buildingId() != 0 && section.buildingId() != null && section.buildingId() != 0) {
                                    if (section.buildingId().equals(buildingView.buildingId()))
                                    {
                                        if (mConsiderFilter) {
                                            uniqueBuildingViews.add(buildingView);
                                        }
                                        break;
                                    }
                                }
                            }
                        } else if (mobileDetailView.entityType().equals(PlanMobileDetailsSchema.EntityType.ZONE.value())) {
                            // Every room of the zone in this object is checked, and the first one
                            // whose section belongs to this building adds it.
                            List<RoomView> rooms = RoomView.getRoomsToObjectAndZone(mMobileJobUuid, mObjectId, mobileDetailView.entityId());
                            for (RoomView room : rooms) {
                                if (room != null) {
                                    if (room.getSection() != null){
                                        SectionView section = room.getSection();
                                        if (buildingView.buildingId() != null && buildingView.buildingId() != 0 && section.buildingId() != null && section.buildingId() != 0) {
                                            if (section.buildingId().equals(buildingView.buildingId()))
                                            {
                                                if (mConsiderFilter) {
                                                    uniqueBuildingViews.add(buildingView);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (mobileDetailView.entityType().equals(PlanMobileDetailsSchema.EntityType.TENANT.value())) {
                            // Same walk as ZONE, over the rooms of the tenant in this object.
                            List<RoomView> rooms = RoomView.getRoomsToTenant(mMobileJobUuid, mObjectId, mobileDetailView.entityId());
                            for (RoomView room : rooms) {
                                if (room != null) {
                                    if (room.getSection() != null){
                                        SectionView section = room.getSection();
                                        if (buildingView.buildingId() != null && buildingView.buildingId() != 0 && section.buildingId() != null && section.buildingId() != 0) {
                                            if (section.buildingId().equals(buildingView.buildingId()))
                                            {
                                                if (mConsiderFilter) {
                                                    uniqueBuildingViews.add(buildingView);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // When nothing matched, every building of the object is shown, so the spinner is
                // empty only when no buildings were loaded.
                if (uniqueBuildingViews.isEmpty()) {
                    uniqueBuildingViews.addAll(buildings);
                }
                addAll(uniqueBuildingViews);

				sort(new Comparator<BuildingView>()
				{
					@Override
					public int compare(BuildingView lhs, BuildingView rhs)
					{
						return lhs.toString().compareTo(rhs.toString());
					}
				});
            }
			// The placeholder goes in at position 0 whether or not buildings were loaded, so the
			// adapter always holds at least one entry.
			BuildingView building = new BuildingView();
			building.buildingId(-1);
			building.buildingUuid("-1");
			building.buildingName(context.getResources().getString(R.string.Alle));
			insert(building, 0);
		}

        @Override
        public View getDropDownView(int position, @Nullable View convertView,
                                    @NonNull ViewGroup parent) {
            return createViewFromResource(position, convertView, parent, true);
        }

        @NonNull
		@Override
		public View getView(int position, @Nullable View convertView,
                            @NonNull ViewGroup parent) {
            return createViewFromResource(position, convertView, parent, false);
		}

        /**
         * Reuses convertView when one is given. The icon is shown only in drop-down rows for
         * buildings flagged by the constructor.
         */
        private View createViewFromResource(int position, View convertView, ViewGroup parent, boolean getDropDownViewResource) {
            View view = convertView;
            if (view == null) {
                view = mInflater.inflate(R.layout.spinner_filter_filter, parent, false);
            }
            final BuildingView item = getItem(position);
            if (item != null) {
                ((TextView) view.findViewById(R.id.tv_name)).setText(item.toString());
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_icon);

                if (getDropDownViewResource && item.flagFiltered()) {
                    imageView.setVisibility(VISIBLE);
                } else {
                    imageView.setVisibility(GONE);
                }
            }
            return view;
        }
	}

	/**
	 * Called from onRoomChanged and onTenantChanged. The arguments can be null or the "Alle"
	 * placeholders.
	 */
	public interface OnRoomChangedListener
	{
		void onRoomChanged(BuildingView building, SectionView section, RoomView room);
	}

	/**
	 * refreshCount adds object, building, section and room conditions to the Select returned here,
	 * then counts it.
	 */
	public interface FilterHandler
	{
		Select<SystemTrapView> filterCount();
	}
}
