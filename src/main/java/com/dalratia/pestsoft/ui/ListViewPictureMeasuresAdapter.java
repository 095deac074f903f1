/*
 * Lists the picture attachments of a mobile job's actions in a RecyclerView. The constructor picks
 * the attachments: all action attachments of the job when both tenant address id and zone type are
 * -1. Otherwise it keeps only those whose action, with the pest exterminator as responsible,
 * matches the tenant address or the zone type. ViewHolder.bind resolves the attachment's action
 * and builds a location line from the building, section, room, object address or trap it
 * references. It adds a line of action type, responsible party, status and product, the note and
 * title, and loads the picture from the attachment's file.
 */
package com.dalratia.pestsoft.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.ActionResponsible;
import com.dalratia.pestsoft.db.Address;
import com.dalratia.pestsoft.db.BuildingView;
import com.dalratia.pestsoft.db.MobileJobAction;
import com.dalratia.pestsoft.db.MobileJobAttach;
import com.dalratia.pestsoft.db.Product;
import com.dalratia.pestsoft.db.ReferenceType;
import com.dalratia.pestsoft.db.RoomView;
import com.dalratia.pestsoft.db.SectionView;
import com.dalratia.pestsoft.db.SystemTrapView;
import com.dalratia.pestsoft.db.TrapKind;
import com.dalratia.pestsoft.db.TrapSchema;
import com.dalratia.pestsoft.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

class ListViewPictureMeasuresAdapter extends RecyclerView.Adapter<ListViewPictureMeasuresAdapter.ViewHolder> {
    private List<MobileJobAttach> mAttachments;
    private String mMobileJobId;
    /**
     * -1 together with a zone type of -1 means no filtering; otherwise actions are matched against
     * this id.
     */
    private int mTenantAddressId;
    /**
     * Zone type matched against each action when the tenant address does not match.
     */
    private int mZoneType;

    ListViewPictureMeasuresAdapter(String mobileJobId, int tenantAddressId, int zoneType) {
        mMobileJobId = mobileJobId;
        mTenantAddressId = tenantAddressId;
        mZoneType = zoneType;

        // Filled with all or filtered attachments below; never left null by this constructor.
        mAttachments = new ArrayList<>();

        List<String> allKeys = new ArrayList<>();
        List<String> targetIds = new ArrayList<>();
        List<MobileJobAttach> measureAttachments = MobileJobAttach.getAttachesWithRefTypeActionForMobileJob(mMobileJobId);
        for (MobileJobAttach entry : measureAttachments) {
            // Each attachment's refKey is the id of the action it belongs to, so these keys select
            // the actions.
            allKeys.add(entry.refKey());
        }

        // Only actions among those keys whose responsible is the pest exterminator are considered
        // for filtering.
        List<MobileJobAction> pestControlActions = MobileJobAction.getMobileJobActionsInActionIdsForResponsible(mobileJobId, allKeys, ActionResponsible.PEST_EXTERMINATOR);

        // With both filters at -1 the full attachment list is used and the loaded actions are not
        // consulted.
        if (mTenantAddressId == -1 && mZoneType == -1) {
            mAttachments = measureAttachments;

        } else {
            for (MobileJobAction item : pestControlActions) {

                // A tenant address id of null or 0 never matches here. Such an action can still be
                // kept by the zone branch: with zone filter 2, an action with tenant 0 and zone 2
                // is kept, and one with tenant 5 is kept only if the filter tenant is 5 or its
                // zone is 2.
                if (item.getTenantAddressId() != null && item.getTenantAddressId() != 0
                        && item.getTenantAddressId() == mTenantAddressId) {
                    targetIds.add(item.id());

                } else if (item.getZoneType() != null && item.getZoneType() == mZoneType) {
                    targetIds.add(item.id());
                }
            }

            // The attachments are reloaded, restricted to the collected action ids.
            mAttachments = MobileJobAttach.getAttachesWithRefTypeActionForMobileJob(mMobileJobId, targetIds);
        }
    }

    public List<MobileJobAttach> getList() {
        return mAttachments;
    }

    @Override
    public ListViewPictureMeasuresAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View photoView = inflater.inflate(R.layout.listview_item, parent, false);

        return new ListViewPictureMeasuresAdapter.ViewHolder(photoView);
    }

    @Override
    public void onBindViewHolder(ListViewPictureMeasuresAdapter.ViewHolder viewHolder, int position) {
        MobileJobAttach attach = mAttachments.get(position);
        // The job id is passed so a trap's path can be resolved for this job.
        viewHolder.bind(attach, mMobileJobId);
    }

    @Override
    public int getItemCount() {
        return mAttachments.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mFirstTextView;
        private TextView mAvailTextView;
        private TextView mSecondTextView;
        private TextView mThirdTextView;
        private TextView mFourthTextView;
        private TextView mFifthTextView;
        private TextView mPicTextView;

        private ImageView mPictureImageView;
        private LinearLayout mPictureLinearLayout;
        private TextView mCountTextView;

        ViewHolder(View itemView) {
            super(itemView);
            mFirstTextView = itemView.findViewById(R.id.tv_list_first);
            mAvailTextView = itemView.findViewById(R.id.tv_avail);
            mSecondTextView = itemView.findViewById(R.id.tv_list_second);
            mThirdTextView = itemView.findViewById(R.id.tv_list_third);
            mFourthTextView = itemView.findViewById(R.id.tv_list_fourth);
            mFifthTextView = itemView.findViewById(R.id.tv_list_fifth);
            mPicTextView = itemView.findViewById(R.id.tv_list_pic);
            mPictureLinearLayout = itemView.findViewById(R.id.ll_list_picture);
            mPictureImageView = itemView.findViewById(R.id.iv_list_imageview);
            mCountTextView = itemView.findViewById(R.id.tv_trap_count);
        }

        void bind(MobileJobAttach attachment, String mobileJobId)
        {
            Context context = mFirstTextView.getContext();
            // The attachment's refKey is the action id, as in the constructor; the action found
            // here drives every text of the row.
            MobileJobAction mobileJobAction = MobileJobAction.findById(attachment.refKey());
            String position = "";
            // Default text of the second row; only the TRAP case replaces it with the full path.
            String actionInLocation = context.getResources().getString(R.string.Wo);

            // The location text depends on what the action references. Reference types not listed
            // below leave position empty.
            switch (mobileJobAction.typeRef())
            {
                case BUILDING:
                    BuildingView building = BuildingView.getBuildingToIdOrUuid(mobileJobAction.refKey(), mobileJobAction.refUuid());
                    if (building != null) {
                        position = building.buildingName();
                    }

                    break;

                case SECTION:
                    SectionView section = SectionView.getSectionToIdOrUuid(mobileJobAction.refKey(), mobileJobAction.refUuid());
                    if (section != null) {
                        BuildingView buildingView = section.getBuilding();
                        // Building and section names joined by a comma, such as "Hall A, North".
                        position = buildingView.buildingName() + ", " + section.sectionName();
                    }

                    break;

                case ROOM:
                    RoomView room = RoomView.getRoomToIdOrUuid(mobileJobAction.refKey(), mobileJobAction.refUuid());
                    if (room != null) {
                        SectionView sectionView = room.getSection();
                        // Building, section and room are joined by commas, reached through the
                        // room's section and that section's building.
                        position = sectionView.getBuilding().buildingName() + ", " + sectionView.sectionName() + ", " + room.roomName();
                    }

                    break;

                case OBJECT:
                    com.dalratia.pestsoft.db.Object mObject = com.dalratia.pestsoft.db.Object.findById(mobileJobAction.refKey());
                    if (mObject != null) {

                        Address address = Address.findById(mObject.addressObjectId());
                        if (address != null) {
                            // Street and house number joined by one space.
                            position = address.adress1() + " " + address.adress1Nr();
                        }
                    }

                    break;

                case TRAP:
                    String trapPosition = "";
                    String trapAvail = context.getResources().getString(R.string.Temporaer);

                    SystemTrapView systemTrapView = SystemTrapView.getSystemTrapToIdOrUuid(mobileJobAction.refKey(), mobileJobAction.refUuid());
                    // Falle is the fallback when no trap view is found. The availability text is
                    // then cleared and the badge gets no colour.
                    position = context.getResources().getString(R.string.Falle);
                    if (systemTrapView != null) {
                        position = systemTrapView.getName();
                        if (systemTrapView.availability() == TrapSchema.TrapAvailability.PERMANENT.value()) {
                            trapAvail = context.getResources().getString(R.string.Permanent);
                        }

                        StringBuilder builderTrapAvail = new StringBuilder();
                        builderTrapAvail.append("(");
                        builderTrapAvail.append(trapAvail);
                        builderTrapAvail.append(")");
                        // The availability is shown in parentheses, such as "(Permanent)".
                        mAvailTextView.setText(builderTrapAvail.toString());

                        StringBuilder builder = new StringBuilder();
                        builder.append(actionInLocation);
                        builder.append(" ");
                        builder.append(systemTrapView.getPathText(mobileJobId, true, true));
                        trapPosition = builder.toString();
                        // The second row shows the same label-plus-path text.
                        actionInLocation = trapPosition;

                        mCountTextView.setVisibility(View.VISIBLE);
                        TrapKind kind = systemTrapView.getTrapKind();
                        // Colour 0 is fully transparent, so a trap without a kind leaves the badge
                        // uncoloured.
                        int color = 0;

                        if (kind != null) {
                            color = kind.colorRGBHex();
                        }

                        GradientDrawable newBackground;
                        // mutate() limits the recolour to this row's drawable.
                        newBackground = (GradientDrawable) mCountTextView.getBackground().mutate();
                        newBackground.setColor(color);
                    } else {
                        // Clears text and badge colour left from an earlier binding of this
                        // recycled view.
                        mAvailTextView.setText("");
                        GradientDrawable emptyBackground = (GradientDrawable) mCountTextView.getBackground().mutate();
                        emptyBackground.setColor(0);
                    }

                    break;
            }

            String typeName = mobileJobAction.getTypeName();
            StringBuilder builderResponsible = new StringBuilder();
            builderResponsible.append(", ");
            builderResponsible.append(context.getResources().getString(R.string.Zustaendig));
            builderResponsible.append(" ");
            // Responsible starts as a comma, the Zustaendig label and a space; the party name is
            // appended only for customer or pest control action types, otherwise the label ends
            // the part.
            String responsible = builderResponsible.toString();

            if (mobileJobAction.getActionType() != null && mobileJobAction.getActionType().isCustomerAction()) {
                responsible = responsible + context.getResources().getString(R.string.KundeKurz);
            } else if (mobileJobAction.getActionType() != null && mobileJobAction.getActionType().isPestControlAction()) {
                responsible = responsible + context.getResources().getString(R.string.SchaedlingsBekaempferKurz);
            }

            String status;
            String productStr = "";

            Product product = mobileJobAction.getProduct();

            if (product != null) {
                StringBuilder builderProductWithInfo = new StringBuilder();
                builderProductWithInfo.append(", ");
                builderProductWithInfo.append(context.getResources().getString(R.string.Produkt));
                builderProductWithInfo.append(" ");
                builderProductWithInfo.append(product.productName());
                builderProductWithInfo.append(" ");
                builderProductWithInfo.append("(");
                builderProductWithInfo.append(mobileJobAction.getProductUnit());
                builderProductWithInfo.append(")");
                builderProductWithInfo.append(", ");
                builderProductWithInfo.append(context.getResources().getString(R.string.MengeWert));
                builderProductWithInfo.append(" ");
                // The product part reads: product label, name, unit in parentheses, then quantity
                // label and quantity, such as ", <product> Bait (g), <quantity> 20".
                builderProductWithInfo.append(mobileJobAction.actionQuantityToShow());
                productStr = builderProductWithInfo.toString();
            }

            StringBuilder builderStatus = new StringBuilder();
            builderStatus.append(", ");
            builderStatus.append(context.getResources().getString(R.string.Status));
            builderStatus.append(" ");
            // The state name is resolved through the app resources.
            builderStatus.append(mobileJobAction.actionStateId().getName(context.getResources()));
            status = builderStatus.toString();

            StringBuilder firstStringBuilder = new StringBuilder();
            firstStringBuilder.append(typeName);
            firstStringBuilder.append(responsible);
            firstStringBuilder.append(status);
            // Type name, responsible, status and optional product in this order form the third
            // row.
            firstStringBuilder.append(productStr);

            String first = firstStringBuilder.toString();

            StringBuilder noteStringBuilder = new StringBuilder();
            noteStringBuilder.append(context.getResources().getString(R.string.Notiz));
            noteStringBuilder.append(": ");
            noteStringBuilder.append(mobileJobAction.note());

            String note = noteStringBuilder.toString();

            // The title row is shown only for a non-null, non-empty title and is hidden otherwise,
            // so a recycled row does not keep an old title.
            if (attachment.dataTitle() != null && !attachment.dataTitle().isEmpty()) {
                StringBuilder titleStringBuilder = new StringBuilder();
                titleStringBuilder.append(context.getResources().getString(R.string.Titel));
                titleStringBuilder.append(": ");
                titleStringBuilder.append(attachment.dataTitle());

                mPicTextView.setText(titleStringBuilder.toString());
                mPicTextView.setVisibility(View.VISIBLE);
            } else {
                mPicTextView.setVisibility(View.GONE);
            }

            mFirstTextView.setText(position);
            mSecondTextView.setText(actionInLocation);
            mThirdTextView.setText(first);
            mFourthTextView.setText(note);

            // Rows that only make sense for traps are hidden for other reference types. The badge
            // uses INVISIBLE rather than GONE, so it still takes its space and the row layout
            // stays aligned.
            if (mobileJobAction.typeRef() != ReferenceType.TRAP) {
                mAvailTextView.setVisibility(View.GONE);
                mSecondTextView.setVisibility(View.GONE);
                mCountTextView.setVisibility(View.INVISIBLE);

            } else {
                mAvailTextView.setVisibility(View.VISIBLE);
                mSecondTextView.setVisibility(View.VISIBLE);
                mCountTextView.setVisibility(View.VISIBLE);
            }

            // The note row is shown only when the action has a note.
            if (mobileJobAction.note().isEmpty()) {
                mFourthTextView.setVisibility(View.GONE);
            } else {
                mFourthTextView.setVisibility(View.VISIBLE);
            }

            String pictureFilePath = attachment.getFilePath(mFirstTextView.getContext());
            // The picture is loaded from the attachment's file each time the row is bound.
            Bitmap picture = BitmapUtils.loadImage(pictureFilePath);

            mPictureImageView.setImageBitmap(picture);
            mPictureLinearLayout.setVisibility(View.VISIBLE);
            // The fifth row is not used by this list and is always hidden.
            mFifthTextView.setVisibility(View.GONE);
        }
    }
}
