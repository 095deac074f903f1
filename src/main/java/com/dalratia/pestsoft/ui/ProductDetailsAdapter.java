/*
 * Lists the actions of one mobile job that use a given product in a given product unit, each as a
 * row naming the trap or place it targets, and lets the user delete them by swiping a row or
 * through a multi-select action mode. refresh loads the actions into trap items under one hidden
 * header and keeps that list in mCleanItems. constrain hides items whose resolved building,
 * section or room does not match a location filter, then resubmits the same list. Two selection
 * states run side by side: each item's own checked flag, which drives its checkbox, and the
 * adapter's selected positions, which decide which ids a delete sends to the listener.
 */
package com.dalratia.pestsoft.ui;

import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telsalio.accordionswipelayout.library.SwipeLayout;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.BuildingView;
import com.dalratia.pestsoft.db.MobileJobAction;
import com.dalratia.pestsoft.db.ReferenceType;
import com.dalratia.pestsoft.db.RoomView;
import com.dalratia.pestsoft.db.SectionView;
import com.dalratia.pestsoft.db.SystemTrapView;
import com.dalratia.pestsoft.db.TrapKind;
import com.dalratia.pestsoft.utils.GeneralUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.viewholders.ExpandableViewHolder;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.List;

class ProductDetailsAdapter
	extends FlexibleAdapter<IFlexible>
	implements
	ActionMode.Callback,
	FlexibleAdapter.OnItemLongClickListener {

    /**
     * Receives the ids of the actions the user asked to delete: one id from a swipe, or all
     * selected ids from the action mode.
     */
    interface ActionSelectionListener {

	void onDelete(String... actionIds);
    }

    /**
     * Index passed to the swipe layout for its delete item.
     */
    private static final int SWIPE_DELETE = 0;

    private final String mMobileJobId;
    private final int mProductId;
    private final int mProductUnitId;
    private final ActionSelectionListener mListener;

    /**
     * Full list built by refresh, holding only the one header; constrain resubmits it after
     * changing hidden flags.
     */
    private ArrayList<IFlexible> mCleanItems;
    private ToolbarActionMode mToolbar;
    /**
     * Non-null only while the selection action mode is open; bind shows checkboxes only in that
     * state.
     */
    private ActionMode mActionMode;
    private boolean mReadOnly;

    ProductDetailsAdapter(ToolbarActionMode toolbar, String mobileJobId, int productId,
	    int productUnitId, ActionSelectionListener listener, boolean readOnly) {
	// Starts with no items; refresh at the end of the constructor loads the first data set.
	// Registering itself as listener is what routes long clicks to onItemLongClick.
	super(null);
	mMobileJobId = mobileJobId;
	mProductId = productId;
	mProductUnitId = productUnitId;
	mListener = listener;
	addListener(this);
	mToolbar = toolbar;
	mReadOnly = readOnly;
	refresh();
    }

    /**
     * Each trap item decides its own visibility from the building, section and room it resolved
     * when built; passing null for a level puts no limit on that level.
     */
    void constrain(BuildingView buildingView, SectionView sectionView, RoomView roomView) {
	for (IHeader header : getHeaderItems()) {
	    if (header instanceof HeaderItem) {
		HeaderItem headerItem = (HeaderItem) header;
		if (headerItem.hasSubItems()) {
		    for (ProductDetailsAdapter.TrapItem trapItem : headerItem.getSubItems()) {
			trapItem.filter(buildingView, sectionView, roomView);
		    }
		}
	    }
	}
	// Hands the whole list back so the adapter picks up the changed hidden flags.
	updateDataSet(mCleanItems);
    }

    /**
     * Sets only the items' own checked flags, which bind copies into the checkboxes; the adapter's
     * selected positions are left as they are.
     */
    void checkAll(boolean checked) {
	for (IHeader header : getHeaderItems()) {
	    if (header instanceof HeaderItem) {
		HeaderItem headerItem = (HeaderItem) header;
		if (headerItem.hasSubItems()) {
		    for (ProductDetailsAdapter.TrapItem trapItem : headerItem.getSubItems()) {
			trapItem.check(checked);
		    }
		}
	    }
	}
	// Rebinds every row so the checkboxes show the new flags.
	notifyDataSetChanged();
    }

    void refresh() {
	List<MobileJobAction> actions = MobileJobAction.getMobileJobActionByProductId(mMobileJobId,
		mProductId);

	mCleanItems = new ArrayList<>();
	// The header is hidden from its constructor; the trap items hang beneath it as sub-items.
	HeaderItem headerItem = new HeaderItem();

	// Adding items of the selected product unit
	for (MobileJobAction action : actions) {
	    // Only actions whose unit id equals mProductUnitId are shown, those without a unit under
	    // -1. Other units of the same product are left out.
	    if (action.getProductUnit() != null ? action.getProductUnit().id().equals(mProductUnitId) : mProductUnitId == -1) {
		TrapItem item = new ProductDetailsAdapter.TrapItem(headerItem, action);
		headerItem.addSubItem(item);
		// Every new item starts visible; a later constrain call may hide it.
		item.setHidden(false);
	    }
	}

	mCleanItems.add(headerItem);
	// Replaces the items of any earlier refresh, so hidden flags set by an earlier constrain are
	// gone until constrain runs again.
	updateDataSet(mCleanItems);
    }

    /**
     * The position is not used: a long click on any row, or a tap on any checkbox, opens the
     * action mode if needed and then checks and selects every row. The title shows the count from
     * getSelectedItemCount.
     */
    @Override
    public void onItemLongClick(int position) {
	if (mActionMode == null) mActionMode = mToolbar.startActionMode(this);

	checkAll(true);
	selectAll();
	setSelectionTitle(getSelectedItemCount());
	notifyDataSetChanged();
    }

    @Override
    public void toggleSelection(int position) {
	super.toggleSelection(position);
    }

    /**
     * Does nothing when no action mode is open.
     */
    private void setSelectionTitle(int selected) {
	if (mActionMode != null) mActionMode.setTitle(String.valueOf(selected));
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
	mode.getMenuInflater().inflate(R.menu.product_details_select_menu, menu);
	// multi-selection mode
	setMode(2);
	// Returning true lets the action mode start.
	return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
	// Returning false tells the framework the menu was not changed.
	return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
	switch (item.getItemId()) {
	case R.id.item_delete:
	    // The array is sized by the selected count, and the ids are read here, before
	    // clearSelection empties the selected positions.
	    int index = 0;
	    String[] ids = new String[getSelectedItemCount()];
	    for (Integer integer : getSelectedPositions()) {
		IFlexible flexible = getItem(integer);
		if (flexible instanceof ProductDetailsAdapter.TrapItem) {
		    ProductDetailsAdapter.TrapItem tileItem = (ProductDetailsAdapter.TrapItem) flexible;
		    ids[index++] = tileItem.getActionId();
		}
	    }
	    // Closing the mode and clearing the selection come before the listener call, so the rows
	    // are back in idle mode when the deletion is reported.
	    mActionMode.finish();
	    clearSelection();
	    mListener.onDelete(ids);
	    return true;
	default:
	    // Other menu items are not handled here.
	    return false;
	}
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
	// Also resets the checked flags, since clearSelection is overridden below.
	clearSelection();
	// idle mode
	setMode(0);
	mActionMode = null;
    }

    @Override
    public void clearSelection() {
	checkAll(false);
	super.clearSelection();
	mActionMode = null;
	notifyDataSetChanged();
    }

    /**
     * Closes any open action mode first, then clears even when none was open.
     */
    public void resetSelection() {
	if (mActionMode != null) mActionMode.finish();
	clearSelection();
    }

    /**
     * Returns true when the back press was used to close the action mode, false when the caller
     * should handle it.
     */
    boolean onBackPressed() {
	if (mActionMode != null) {
	    mActionMode.finish();
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Holds one action row: count badge, name, path, action text, checkbox and a swipe layout
     * offering delete.
     */
    class ViewHolder
	    extends FlexibleViewHolder {

	private final TextView mCountTextView;
	private final TextView mNameTextView;
	private final TextView mPathTextView;
	private final TextView mActionTextView;
	private final CheckBox mCheckBox;
	/**
	 * Colours passed to the swipe layout for its delete item, read once per holder from resources.
	 */
	int disabledColor;
	int disabledTextColor;
	private SwipeLayout mSwipeLayout;

	ViewHolder(View view, FlexibleAdapter adapter) {
	    super(view, adapter);
	    mCountTextView = (TextView) view.findViewById(R.id.tv_trap_count);
	    mNameTextView = (TextView) view.findViewById(R.id.tv_name);
	    mPathTextView = (TextView) view.findViewById(R.id.tv_path);
	    mActionTextView = (TextView) view.findViewById(R.id.tv_action);
	    mCheckBox = (CheckBox) view.findViewById(R.id.cb_selected);

	    mSwipeLayout = (SwipeLayout) view.findViewById(R.id.sl_layout);
	    disabledColor = ContextCompat.getColor(mSwipeLayout.getContext(), R.color.colorDisabled);
	    disabledTextColor = ContextCompat
		    .getColor(mSwipeLayout.getContext(), R.color.colorTextDisabled);
	}

	/**
	 * Trap targets show their number and kind in a coloured badge, plus their path; other targets
	 * show only a place description built by GeneralUtils, with no badge or path. For a trap
	 * numbered 12 the first line is "12", two spaces, then the kind name.
	 */
	void bind(final TrapItem trapItem, boolean selected, final int position) {
	    if (trapItem.trapView != null) {
		SystemTrapView trap = trapItem.trapView;
		String where = trap.getPathText(mMobileJobId, true, true);
		// Defaults used when the trap has no kind: colour 0, which is fully transparent, and a
		// placeholder name.
		int kindColor = 0;
		String kindName = "TrapKindNotFoundUpdateCoreData";
		TrapKind trapKind = trap.getTrapKind();
		if (trapKind != null) {
		    kindColor = trapKind.colorRGBHex();
		    kindName = trapKind.kindName();
		}

		String count = String.valueOf(trap.number());
		mCountTextView.setVisibility(View.VISIBLE);
		// mutate gives this row its own copy of the background, so setting the kind colour does
		// not change other rows that share the drawable.
		GradientDrawable drawable = (GradientDrawable) mCountTextView.getBackground().mutate();
		drawable.setColor(kindColor);

		String firstLine = count + "  " + kindName;
		mNameTextView.setText(firstLine);

		mPathTextView.setVisibility(View.VISIBLE);
		mPathTextView.setText(where);
	    } else {
		// INVISIBLE keeps the badge's space so the text stays in place, while the path line is
		// removed with GONE.
		mCountTextView.setVisibility(View.INVISIBLE);

		String where = GeneralUtils.getWhereString(mNameTextView.getContext(), mMobileJobId,
			trapItem.mobileJobAction.typeRef(), trapItem.mobileJobAction.refKey(),
			trapItem.mobileJobAction.refUuid());

		mNameTextView.setText(where);

		mPathTextView.setVisibility(View.GONE);
	    }

	    // Builds the text as type name, a comma, the displayed quantity, a space and the unit's
	    // string form.
	    String action = trapItem.mobileJobAction.getTypeName() + ", ";
	    action += trapItem.mobileJobAction.actionQuantityToShow();
	    action += " " + trapItem.mobileJobAction.getProductUnit();

	    mActionTextView.setText(action);

	    // Tapping the checkbox behaves like a long click, which checks and selects every row, not
	    // just this one.
	    mCheckBox.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    onItemLongClick(position);
		}
	    });
	    // selected is the item's own flag set by checkAll, not the adapter's selection state.
	    if (mActionMode != null) {
		mCheckBox.setVisibility(View.VISIBLE);
		mCheckBox.setChecked(selected);
	    } else {
		mCheckBox.setVisibility(View.GONE);
		mCheckBox.setChecked(false);
	    }

	    // Read-only adapters pass false for the delete item, together with the disabled colours.
	    mSwipeLayout.setEnabled(false, SWIPE_DELETE, !mReadOnly, disabledColor, disabledTextColor);

	    // Any swipe item, from either side, deletes only this row's action.
	    mSwipeLayout.setOnSwipeItemClickListener(new SwipeLayout.OnSwipeItemClickListener() {
		@Override
		public void onSwipeItemClick(boolean fromLeft, int index) {
		    mListener.onDelete(trapItem.getActionId());
		}
	    });
	}
    }

    /**
     * One job action as a row, with the building, section, room and trap its reference resolves
     * to; these fields feed filter.
     */
    class TrapItem
	    extends AbstractSectionableItem<ViewHolder, HeaderItem> {

	private BuildingView building;
	private SectionView section;
	private RoomView room;
	private SystemTrapView trapView;
	/**
	 * Checkbox state, separate from the adapter's selected positions.
	 */
	private boolean selected;
	private final MobileJobAction mobileJobAction;

 	TrapItem(HeaderItem header, MobileJobAction mobileJobAction) {
	    super(header);
	    this.mobileJobAction = mobileJobAction;
	    selected = false;

	    building = null;
	    section = null;
	    room = null;
	    trapView = null;

	    // Walks up the place chain from the referenced object: a room yields its section and then
	    // that section's building. A missing link leaves every higher level null, so a filter on
	    // that level hides the item. A trap's room, section and building are each looked up from
	    // the trap's own keys rather than through each other. Other reference types leave all four
	    // null.
	    ReferenceType refType = this.mobileJobAction.typeRef();
	    switch (refType) {
	    case BUILDING:
	    	building = BuildingView.getBuildingToIdOrUuid(this.mobileJobAction.refKey(), this.mobileJobAction.refUuid());
	    	break;
	    case SECTION:
	    	section = SectionView.getSectionToIdOrUuid(this.mobileJobAction.refKey(), this.mobileJobAction.refUuid());
	    	if ( section != null) {
	    		building = BuildingView.getBuildingToIdOrUuid(section.buildingId(), section.buildingUuid());
	    	}
	    	break;
	    case ROOM:
	    	room = RoomView.getRoomToIdOrUuid(this.mobileJobAction.refKey(), this.mobileJobAction.refUuid());
	    	if ( room != null) {
	    		section = SectionView.getSectionToIdOrUuid(room.sectionId(), room.sectionUuid());
	    		if ( section != null) {
	    			building = BuildingView.getBuildingToIdOrUuid(section.buildingId(), section.buildingUuid());
	    		}
	    	}
	    	break;
	    case TRAP:
	        trapView = SystemTrapView.getSystemTrapToIdOrUuid(this.mobileJobAction.refKey(), this.mobileJobAction.refUuid());
	        if ( trapView != null) {
	    		room = RoomView.getRoomToIdOrUuid(trapView.roomId(), trapView.uuidRoom());
			section = SectionView.getSectionToIdOrUuid(trapView.sectionId(), trapView.uuidSection());
	    		building = BuildingView.getBuildingToIdOrUuid(trapView.buildingId(), trapView.uuidBuilding());
	    	}
	        break;
	    default:
		break;
	    }
	}

	/**
	 * Two items are equal when their actions have the same id; header and location are not
	 * compared.
	 */
	@Override
	public boolean equals(Object object) {
	    if (object instanceof ProductDetailsAdapter.TrapItem) {
		ProductDetailsAdapter.TrapItem option = (ProductDetailsAdapter.TrapItem) object;
		return mobileJobAction.id().equals(option.mobileJobAction.id());

	    }
	    return false;
	}

	String getActionId() {
	    return mobileJobAction.id();
	}

	@Override
	public int getLayoutRes() {
	    return R.layout.product_details_list_item;
	}

	@Override
	public ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
	    return new ViewHolder(view, adapter);
	}

	/**
	 * Passes this item's own checked flag, so the checkbox follows checkAll rather than the
	 * adapter's selection.
	 */
	@Override
	public void bindViewHolder(FlexibleAdapter adapter, ProductDetailsAdapter.ViewHolder holder, int position, List payloads) {
	    holder.bind(this, selected, position);
	}

	/**
	 * Hides the item unless it passes the filter level by level. A level passes when its filter is
	 * null or has a null or "-1" uuid, and then lower levels are not checked at all. Otherwise the
	 * item's own object at that level must be non-null and match by id or by equal uuid, and only
	 * then is the next level tested. Example: building filter id 3 with a section filter of uuid
	 * "-1" shows every item whose building has id 3, whatever its section or room, while an item
	 * with a null building is hidden.
	 */
	public void filter(BuildingView buildingView, SectionView sectionView,
		RoomView roomView) {
	    setHidden(!(
		    buildingView == null
			    ||
			    (buildingView != null
				    && (buildingView.buildingUuid() == null || (buildingView.buildingUuid() != null && buildingView.buildingUuid().equals("-1")))
			    )
			    || (
			    building != null
				    &&
				    (
					    (
						    buildingView.buildingId() == building.buildingId()
							    || (building.buildingUuid() != null && building.buildingUuid().equals(buildingView.buildingUuid()))
					    )
					    &&
					    (
						    sectionView == null
							    || (sectionView != null && (sectionView.sectionUuid() == null || (sectionView.sectionUuid() != null && sectionView.sectionUuid().equals("-1"))))
							    || (
							    section != null
								    &&
								    (
									    sectionView.sectionId() == section.sectionId()
										    || (section.sectionUuid() != null && section.sectionUuid().equals(sectionView.sectionUuid()))
								    )
								    &&
								    (
									    roomView == null
										    || (roomView != null && (roomView.roomUuid() == null || (roomView.roomUuid() != null && roomView.roomUuid().equals("-1"))))
										    ||
										    (	room != null
											    &&
											    (
												    (
													    roomView.roomId() == room.roomId()
														    || (room.roomUuid() != null && room.roomUuid().equals(roomView.roomUuid()))
												    )
											    )
									    )

								    )

							    )

					    )

				    )
	    )));
	}

	/**
	 * Only sets the flag; a rebind is needed to show it.
	 */
	void check(boolean check) {
	    selected = check;
	}

	void toggleChecked() {
	    selected = !selected;
	}
    }

    /**
     * Invisible header grouping all trap items; its layout is an empty header and it binds
     * nothing.
     */
    class HeaderItem
	    extends AbstractExpandableHeaderItem<ExpandableViewHolder, TrapItem> {

	HeaderItem() {
	    setHidden(true);
	}

	/**
	 * Returns false for every object, itself included.
	 */
	@Override
	public boolean equals(Object o) {
	    return false;
	}

	@Override
	public int getLayoutRes() {
	    return R.layout.empty_list_header;
	}

	@Override
	public ExpandableViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
	    // Uses the nested holder below, which adds nothing to ExpandableViewHolder.
	    return new ViewHolder(view, adapter);
	}

	@Override
	public void bindViewHolder(FlexibleAdapter adapter, ExpandableViewHolder holder, int position, List payloads) {
	}

	class ViewHolder
		extends ExpandableViewHolder {

	    ViewHolder(View view, FlexibleAdapter adapter) {
		super(view, adapter);
	    }
	}
    }
}
