/*
 * Lists MobileJobActions in a RecyclerView, one row per action. Each row shows where the action
 * applies, its text, a private note and any attached pictures. The adapter only holds the list and
 * the mobile job id, and each ViewHolder does the work in bind. bind works out a location name
 * from the action's reference type, and for traps it also sets the availability label, the path
 * and a color taken from the trap kind. It then rebuilds the picture area from the action's
 * attachments and sets each row part's visibility for this action.
 */
package com.dalratia.pestsoft.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.Address;
import com.dalratia.pestsoft.db.BuildingView;
import com.dalratia.pestsoft.db.MobileJobAction;
import com.dalratia.pestsoft.db.MobileJobAttach;
import com.dalratia.pestsoft.db.ReferenceType;
import com.dalratia.pestsoft.db.RoomView;
import com.dalratia.pestsoft.db.SectionView;
import com.dalratia.pestsoft.db.SystemTrapView;
import com.dalratia.pestsoft.db.TrapKind;
import com.dalratia.pestsoft.db.TrapSchema;
import com.dalratia.pestsoft.utils.BitmapUtils;
import com.dalratia.pestsoft.utils.PrefUtils;

import java.util.List;

/*
 *  ListViewMeasuresAdapter
 *
 * Shows the given MobileJobActions with their location, text, note and attached pictures.
 */
class ListViewMeasuresAdapter extends RecyclerView.Adapter<ListViewMeasuresAdapter.ViewHolder> {

    /**
     * Held by reference; getList returns this same list, and getItemCount reads its size.
     */
    private List<MobileJobAction> mActions;
    /**
     * Given to every ViewHolder so that trap rows can build a path relative to this job.
     */
    private String mMobileJobId;

    ListViewMeasuresAdapter(String mMobileJobId, List<MobileJobAction> actions) {
        this.mActions = actions;
        this.mMobileJobId = mMobileJobId;
    }

    public List<MobileJobAction> getList()
    {
        return mActions;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new View
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listview_item, parent, false);
        // Every holder inflates the same listview_item layout, even though getItemViewType gives
        // each position its own type.
        return new ViewHolder( v, mMobileJobId );
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Get element from your dataset at this position
        // Replace the contents of the view with that element
        holder.bind( mActions.get( position ) );

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mActions.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes when items are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(final int position) {
        // Each position is its own view type, and RecyclerView pools holders by type. A holder is
        // therefore only reused for the position it was created for, and onCreateViewHolder runs
        // once for each position shown.
        return position;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mFirstTextView;
        private TextView mSecondTextView;
        private TextView mThirdTextView;
        private TextView mFourthTextView;
        private TextView mFifthTextView;
        private TextView mAvailTextView;
        private LinearLayout mPictureLinearLayout;
        private ImageView mPictureImageView;
        private TextView mCountTextView;
        /**
         * Used only for trap rows, as the job argument to getPathText.
         */
        private String mMobileJobId;

        ViewHolder(View v, String mobileJobId )
        {
            super(v);
            mFirstTextView      = (TextView) v.findViewById( R.id.tv_list_first );
            mAvailTextView      = (TextView) v.findViewById( R.id.tv_avail );
            mSecondTextView     = (TextView) v.findViewById( R.id.tv_list_second );
            mThirdTextView      = (TextView) v.findViewById( R.id.tv_list_third );
            mFourthTextView     = (TextView) v.findViewById( R.id.tv_list_fourth );
            mFifthTextView      = (TextView) v.findViewById( R.id.tv_list_fifth );
            mPictureLinearLayout = (LinearLayout) v.findViewById( R.id.ll_list_picture );
            mPictureImageView   = (ImageView) v.findViewById( R.id.iv_list_imageview );
            mCountTextView      = (TextView) v.findViewById( R.id.tv_trap_count );
            mMobileJobId = mobileJobId;
        }

        /*
         * bind(MobileJobAction action)
         *
         * @param action - MobileJobAction instance
         *
         * Extracts the given MobileJobAction instance and shows the information.
         */
        void bind(MobileJobAction action) {
            // Stays empty when the referenced element is not found or the reference type has no
            // case below, so the first line is then blank.
            String name = "";

            Context context = mFirstTextView.getContext();

            String wo = context.getResources().getString(R.string.Wo);
            // Starts as the bare location label. Only a found trap appends its path; other types
            // hide this line later.
            String selc = wo;
            String privateNote;

            switch (action.typeRef() ) {
                case TRAP:
                    // The trap is looked up by key or by uuid, so an action that only has a uuid
                    // can still be resolved.
                    SystemTrapView sysView = SystemTrapView.getSystemTrapToIdOrUuid(action.refKey(), action.refUuid() );

                    if( sysView != null ) {

                        name = sysView.getName();
                        String semiF = context.getResources().getString(R.string.Temporaer);
                        // Shows the temporary label unless the trap's availability equals the
                        // PERMANENT value.
                        if (sysView.availability().intValue() == TrapSchema.TrapAvailability.PERMANENT.value()) {
                            semiF = context.getResources().getString( R.string.Permanent );
                        }
                        mAvailTextView.setText( semiF );

                        String trapPath = sysView.getPathText(mMobileJobId, true, true);
                        selc = wo + " " + trapPath;

                        // Get color from TrapKind
                        TrapKind trapKind = sysView.getTrapKind();
                        // Without a trap kind the color stays 0, which as an ARGB int is fully
                        // transparent, so the count badge shows no fill.
                        int colorRGB = 0;
                        if( trapKind != null ) {
                            colorRGB = trapKind.colorRGBHex();
                        }

                        // mutate() gives this view its own copy of the drawable's state, so
                        // setting the color does not change other views that share the same
                        // background resource.
                        GradientDrawable shape = (GradientDrawable) mCountTextView.getBackground().mutate();

                        shape.setColor(colorRGB);

                    }

                    break;


                case SECTION:
                    SectionView section = SectionView.getSectionToIdOrUuid(action.refKey(), action.refUuid());
                    if (null != section) {
                        BuildingView building = section.getBuilding();
                        // The section's building is used without a null check; the name is built
                        // as building, then section.
                        name = building.buildingName() + ", " + section.sectionName();
                    }
                    break;

                case ROOM:
                    RoomView room = RoomView.getRoomToIdOrUuid( action.refKey(), action.refUuid() );
                    if (null != room) {
                        SectionView section2 = room.getSection();
                        BuildingView building2 = section2.getBuilding();
                        // The name is built as building, section and room, separated by commas.
                        name = building2.buildingName() + ", " + section2.sectionName() + ", " + room.roomName();
                    }
                    break;

                case OBJECT:
                    // Objects are looked up by refKey alone, without the uuid fallback that the
                    // other reference types use.
                    com.dalratia.pestsoft.db.Object object = com.dalratia.pestsoft.db.Object.findById( action.refKey() );
                    if( object != null ) {
                        Address addr = Address.findById( object.addressObjectId() );
                        if( addr != null ) {
                            // The name is the street and house number of the object's address; it
                            // stays empty if either lookup finds nothing.
                            name = addr.adress1() + " " + addr.adress1Nr();
                        }
                    }
                    break;

                case BUILDING:
                    BuildingView buildingView3 = BuildingView.getBuildingToIdOrUuid(action.refKey(), action.refUuid() );
                    if( buildingView3 != null ){
                        name = buildingView3.buildingName();
                    }
                    break;

                default:
                    break;
            }


            String note = action.getActionText( false );

            // The note label is always built, even for an empty note; that line is hidden further
            // down when the note is empty.
            privateNote = context.getResources().getString(R.string.Notiz) + ": " + action.note();

            // Works as a flag: it becomes 1 as soon as any attachment exists, and that decides
            // whether the picture area is shown.
            int imageFolderId = 0;

            List<MobileJobAttach> listAttaches = MobileJobAttach.getAttachesWithRefTypeActionForMobileJob( action );

            // Images from an earlier bind of this holder are cleared first, so they do not pile
            // up.
            mPictureLinearLayout.removeAllViews();

            for( MobileJobAttach attach : listAttaches ) {
                imageFolderId = 1;
                ImageView imageView = new ImageView( context );
                // This params object, with its 10-pixel margins, is shared by the image and its
                // title view.
                LinearLayout.LayoutParams imageLayout = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
                imageLayout.setMargins( 10, 10, 10, 10 );
                imageView.setLayoutParams( imageLayout );
                imageView.setScaleType( ImageView.ScaleType.FIT_CENTER );
                imageView.setAdjustViewBounds( true );
                // The bitmap is loaded during bind, once for each attachment.
                imageView.setImageBitmap( BitmapUtils.loadImage( attach.getFilePath( mFirstTextView.getContext() ) ) );
                mPictureLinearLayout.addView(imageView);

                // add titel, if we have an imageTitle
                if( attach.dataTitle() != null && !attach.dataTitle().isEmpty() ) {
                    TextView imageTitleView = new TextView( context );
                    imageTitleView.setLayoutParams(imageLayout);
                    imageTitleView.setText( context.getResources().getString( R.string.Titel ) + ": " + attach.dataTitle() );
                    imageTitleView.setTextColor( ResourcesCompat.getColor(context.getResources(), PrefUtils.getThemeTextColorOnLightId(), null) );
                    mPictureLinearLayout.addView( imageTitleView );

                }

            }

            // The single picture ImageView is hidden in both branches; only the container holding
            // the attachment images is toggled.
            if( imageFolderId == 1 ){
                mPictureImageView.setVisibility( View.GONE );
                mPictureLinearLayout.setVisibility( View.VISIBLE );
            } else {
                mPictureImageView.setVisibility( View.GONE );
                mPictureLinearLayout.setVisibility( View.GONE );
            }

            mFirstTextView.setText(name);
            mSecondTextView.setText(selc);
            mThirdTextView.setText(note);
            mFourthTextView.setText(privateNote);

            // For non-trap rows the count badge is set to INVISIBLE rather than GONE, so it still
            // takes up its space while the availability and path lines are removed.
            if (action.typeRef() != ReferenceType.TRAP) {
                mAvailTextView.setVisibility( View.GONE );
                mSecondTextView.setVisibility( View.GONE );
                mCountTextView.setVisibility( View.INVISIBLE);

            } else {
                mAvailTextView.setVisibility( View.VISIBLE );
                mSecondTextView.setVisibility( View.VISIBLE );
                mCountTextView.setVisibility( View.VISIBLE );
            }

            // Reads note() without a null check; an empty note hides the private-note line.
            if (action.note().isEmpty() ) {
                mFourthTextView.setVisibility(View.GONE);
            } else {
                mFourthTextView.setVisibility(View.VISIBLE);
            }

            // The fifth line is never used by this adapter and is always hidden.
            mFifthTextView.setVisibility( View.GONE );

        }

    }
}
