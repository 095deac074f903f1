/*
 * Displays a list of job actions in a RecyclerView, one row per action, and reports popup menu
 * choices back to its owner. The adapter keeps the list and redraws the rows after each change.
 * onCreateViewHolder inflates a row and gives each holder the same menu resource and listener.
 * onBindViewHolder passes the action at that position to ActionViewHolder.bind. Each holder
 * remembers the action it last bound, so a menu pick reports whichever action the row shows at
 * that moment, even after the row has been recycled.
 */
package com.dalratia.pestsoft.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.BuildingView;
import com.dalratia.pestsoft.db.MobileJobAction;
import com.dalratia.pestsoft.db.MobileJobAttach;
import com.dalratia.pestsoft.db.Product;
import com.dalratia.pestsoft.db.RoomView;
import com.dalratia.pestsoft.db.SectionView;
import com.dalratia.pestsoft.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

class BaseActionListAdapter extends RecyclerView.Adapter<BaseActionListAdapter.ActionViewHolder> {

    /**
     * Starts as an empty list. refresh swaps in the caller's list itself, so later add and remove
     * calls change that same list, and getList returns it.
     */
    private List<MobileJobAction> mActionList = new ArrayList<>();
    private final OnItemClickListener mListener;
    /**
     * Menu resource inflated into every row's popup. It is read when a holder is created, so
     * changing it affects only holders made afterwards.
     */
    int menuResource;

    BaseActionListAdapter(int menuResource, OnItemClickListener listener) {
        mListener = listener;
        this.menuResource = menuResource;
    }

    interface OnItemClickListener {
        /**
         * Receives the id of the chosen menu item and the action of the row it was chosen on.
         */
        void onItemClick(int action, MobileJobAction data);
    }

    void refresh(List<MobileJobAction> actionList) {
        mActionList = actionList;
        // Redraws every row, since the new list may differ at any position.
        notifyDataSetChanged();
    }

    void addJobAction(MobileJobAction action) {
        mActionList.add(action);
        notifyDataSetChanged();
    }


    /**
     * Removes the first element equal to the given action, compared with equals. If none matches,
     * the list stays the same but the rows are still redrawn.
     */
    void removeJobAction(MobileJobAction action) {
        mActionList.remove(action);
        notifyDataSetChanged();
    }

    public List<MobileJobAction> getList() {
        return mActionList;
    }

    @Override
    public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the RecyclerView add the row itself while the row
        // still gets the parent's layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trap_action_list_item_foreground, parent, false);
        return new ActionViewHolder(view, menuResource, mListener);
    }

    @Override
    public void onBindViewHolder(ActionViewHolder holder, int position) {
        holder.bind(mActionList.get(position));
    }

    @Override
    public int getItemCount() {
        return mActionList.size();
    }


    /**
     * Holds the views of one row. The lookups happen once in the constructor, and bind only fills
     * them in.
     */
    static class ActionViewHolder extends RecyclerView.ViewHolder {
        private TextView mActionTextView;
        private TextView mActionStateTextView;
        private TextView mResponsibleTextView;
        private TextView mActionConcernsTextTextView;
        private TextView mActionConcernsTextView;
        private TextView mProductTextTextView;
        private TextView mProductTextView;
        private TextView mAmountTextTextView;
        private TextView mAmountTextView;
        private TextView mDateTextTextView;
        private TextView mDateTextView;
        private ImageView mPictureImageView;
        private TextView mPictureCountTextView;
        private ImageView mNoteImageView;
        private ImageButton mMenuButton;
        /**
         * Action last passed to bind; the menu callback reports this one.
         */
        private MobileJobAction mAction;
        private OnItemClickListener listener;
        private int menuResource;
        private RelativeLayout mMenuButtonLayout;

        ActionViewHolder(View itemView, int menuResource, OnItemClickListener listener) {
            super(itemView);
            this.menuResource = menuResource;
            this.listener = listener;

            mActionTextView = itemView.findViewById(R.id.tv_action);
            mResponsibleTextView = itemView.findViewById(R.id.tv_responsible);
            mActionStateTextView = itemView.findViewById(R.id.tv_action_state);
            mActionConcernsTextTextView = itemView.findViewById(R.id.tv_concerns_text);
            mActionConcernsTextView = itemView.findViewById(R.id.tv_action_concerns);
            mProductTextTextView = itemView.findViewById(R.id.tv_product_text);
            mProductTextView = itemView.findViewById(R.id.tv_product);
            mAmountTextTextView = itemView.findViewById(R.id.tv_amount_text);
            mAmountTextView = itemView.findViewById(R.id.tv_amount);
            mDateTextTextView = itemView.findViewById(R.id.tv_date_text);
            mDateTextView = itemView.findViewById(R.id.tv_date);
            mPictureImageView = itemView.findViewById(R.id.iv_picture);
            mPictureCountTextView = itemView.findViewById(R.id.tv_picture_count);
            mNoteImageView = itemView.findViewById(R.id.iv_note);
            mMenuButton = itemView.findViewById(R.id.ib_menu);
            mMenuButtonLayout = itemView.findViewById(R.id.ll_menu);

            // menuClickListener is already set here because instance field initializers run before
            // the constructor body. The whole menu area and the button open the same popup.
            mMenuButtonLayout.setOnClickListener(menuClickListener);
            mMenuButton.setOnClickListener(menuClickListener);

        }

        View.OnClickListener menuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the menu button even when the surrounding layout was
                // the part tapped.
                PopupMenu popupMenu = new PopupMenu(v.getContext(), mMenuButton);
                popupMenu.getMenuInflater().inflate(menuResource, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Returning true marks the menu click as handled.
                        listener.onItemClick(item.getItemId(), mAction);
                        return true;
                    }
                });
                popupMenu.show();
            }
        };

        /**
         * Every branch below sets visibility both ways because rows are reused: a row that hid the
         * product for one action must show it again for the next.
         */
        void bind(MobileJobAction action) {
            mAction = action;

            // Action
            String actionText = action.getTypeName();
            mActionTextView.setText(actionText);

            // Zuständigkeit
            String responsibleText = action.actionResponsibleId().getName(mActionTextView.getResources());
            mResponsibleTextView.setText(responsibleText);

            // Aktion Status
            String actionStateText = action.actionStateId().getName(mResponsibleTextView.getResources());
            mActionStateTextView.setText(actionStateText);

            // Produkt
            Product product = action.getProduct();
            if(product != null) {
                // Shows the product's string form followed by its unit in brackets; for example, a
                // product printing as P with unit ml gives "P (ml)".
                mProductTextView.setText(product + " (" + action.getProductUnit() + ")");
                mProductTextTextView.setVisibility(View.VISIBLE);
                mProductTextView.setVisibility(View.VISIBLE);
            } else {
                mProductTextTextView.setVisibility(View.GONE);
                mProductTextView.setVisibility(View.GONE);
            }

            // Menge
            if(action.actionQuantityToShow() != 0) {
                // Any non-zero quantity is shown as its number, for example 3 as "3". A quantity
                // of 0 takes the else branch and hides both amount views.
                mAmountTextView.setText(String.valueOf(action.actionQuantityToShow()));
                mAmountTextTextView.setVisibility(View.VISIBLE);
                mAmountTextView.setVisibility(View.VISIBLE);
            } else {
                mAmountTextTextView.setVisibility(View.GONE);
                mAmountTextView.setVisibility(View.GONE);
            }

            // An empty date string hides both date views. Otherwise DateUtils.localDate formats
            // the date for display.
            if(!action.actionDate().isEmpty()) {
                mDateTextView.setText(DateUtils.localDate(action.actionDate()));
                mDateTextTextView.setVisibility(View.VISIBLE);
                mDateTextView.setVisibility(View.VISIBLE);
            } else {
                mDateTextTextView.setVisibility(View.GONE);
                mDateTextView.setVisibility(View.GONE);
            }

            Context context = mActionConcernsTextView.getContext();
            mActionConcernsTextTextView.setText(context.getResources().getString(R.string.Betrifft) + ":");
            // Both concern views start hidden and are shown only when the reference resolves to a
            // record. A reference type other than the four handled cases leaves them hidden.
            mActionConcernsTextTextView.setVisibility(View.GONE);
            mActionConcernsTextView.setVisibility(View.GONE);
            switch (action.typeRef()) {
                case ROOM:
                    // Rooms, sections and buildings are looked up by key or UUID.
                    RoomView room = RoomView.getRoomToIdOrUuid(action.refKey(), action.refUuid());
                    if(room != null) {
                        String roomText = context.getResources().getString(R.string.Raum);
                        mActionConcernsTextView.setText(roomText + " " + room.roomName());
                        mActionConcernsTextView.setVisibility(View.VISIBLE);
                        mActionConcernsTextTextView.setVisibility(View.VISIBLE);
                    }
                    break;
                case SECTION:
                    SectionView section = SectionView.getSectionToIdOrUuid(action.refKey(), action.refUuid());
                    if(section != null) {
                        String sectionText = context.getResources().getString(R.string.Sektion);
                        mActionConcernsTextView.setText(sectionText + " " + section.sectionName());
                        mActionConcernsTextView.setVisibility(View.VISIBLE);
                        mActionConcernsTextTextView.setVisibility(View.VISIBLE);
                    }
                    break;
                case BUILDING:
                    BuildingView building = BuildingView.getBuildingToIdOrUuid(action.refKey(), action.refUuid());
                    if(building != null) {String buildingText = context.getResources().getString(R.string.Gabaeude);
                        if(building != null) {
                            mActionConcernsTextView.setText(buildingText + " " + building.buildingName());
                            mActionConcernsTextView.setVisibility(View.VISIBLE);
                            mActionConcernsTextTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case OBJECT:
                    // Objects are looked up by key alone and shown by their id rather than by a
                    // name.
                    com.dalratia.pestsoft.db.Object object = com.dalratia.pestsoft.db.Object.findById(action.refKey());
                    if(object != null) {
                        String buildingText = context.getResources().getString(R.string.ObjektOhneDP);
                        mActionConcernsTextView.setText(buildingText + " " + object.id().toString());
                        mActionConcernsTextView.setVisibility(View.VISIBLE);
                        mActionConcernsTextTextView.setVisibility(View.VISIBLE);
                    }
                    break;
            }

            // Anhange
            int attachCount = 0;
            // An action without an id skips the attachment query and counts as having none.
            if (action.id() != null) {
                List<MobileJobAttach> actionAttachList = MobileJobAttach.getAttachesWithRefTypeActionForMobileJob(action);
                attachCount = actionAttachList.size();
            }

            if (attachCount != 0) {
                mPictureImageView.setVisibility(View.VISIBLE);
            } else {
                mPictureImageView.setVisibility(View.GONE);
            }
            // The count text is set even when the picture icon is hidden, for example "x0" when
            // there are no attachments.
            String pictureCountText = "x" + String.valueOf(attachCount);
            mPictureCountTextView.setText(pictureCountText);

            // Bemerkung
            mNoteImageView.setVisibility((action.note() == null || action.note().isEmpty()) ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
