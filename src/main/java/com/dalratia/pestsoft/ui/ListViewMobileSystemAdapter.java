/*
 * Shows mobile systems in a RecyclerView, one row per MobileSystem in the list given to the
 * constructor, using the same list item layout as the other adapters here. ViewHolder.bind fills
 * the name, the availability (temporary unless the system is permanent) and the path, tints the
 * count badge with the trap kind's colour, and hides the rows that this list does not use.
 */
package com.dalratia.pestsoft.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.MobileSystem;
import com.dalratia.pestsoft.db.TrapKind;
import com.dalratia.pestsoft.db.TrapSchema;

import java.util.List;

class ListViewMobileSystemAdapter extends RecyclerView.Adapter<ListViewMobileSystemAdapter.ViewHolder> {
    /**
     * The caller's list itself is held; getList returns that same instance.
     */
    private List<MobileSystem> mMobileSystem;

    ListViewMobileSystemAdapter(List<MobileSystem> mobileSystem) {
        mMobileSystem = mobileSystem;
    }

    public List<MobileSystem> getList() {
        return mMobileSystem;
    }

    @Override
    public ListViewMobileSystemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row itself.
        View photoView = inflater.inflate(R.layout.listview_item, parent, false);

        return new ListViewMobileSystemAdapter.ViewHolder(photoView);
    }

    @Override
    public void onBindViewHolder(ListViewMobileSystemAdapter.ViewHolder viewHolder, int position) {
        MobileSystem system = mMobileSystem.get(position);
        viewHolder.bind(system);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mMobileSystem.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mFirstTextView;
        private TextView mAvailTextView;
        private TextView mSecondTextView;
        private TextView mThirdTextView;
        private TextView mFourthTextView;
        private TextView mFifthTextView;
        private TextView mPestTextView;
        private TextView mCountTextView;

        ViewHolder(View itemView) {
            super(itemView);
            mFirstTextView = itemView.findViewById(R.id.tv_list_first);
            mAvailTextView = itemView.findViewById(R.id.tv_avail);
            mSecondTextView = itemView.findViewById(R.id.tv_list_second);
            mPestTextView = itemView.findViewById(R.id.tv_list_specific_pests);
            mThirdTextView = itemView.findViewById(R.id.tv_list_third);
            mFourthTextView = itemView.findViewById(R.id.tv_list_fourth);
            mFifthTextView = itemView.findViewById(R.id.tv_list_fifth);
            mCountTextView = itemView.findViewById(R.id.tv_trap_count);
        }

        void bind(MobileSystem mobileSystem)
        {
            Context context = mFirstTextView.getContext();
            String systemName = "";
            // Temporaer is the default; it is replaced only when the availability equals the
            // PERMANENT value.
            String trapAvail = context.getResources().getString(R.string.Temporaer);
            String trapPosition = context.getResources().getString(R.string.Wo);

            // A NullPointerException inside is only logged; the texts set after the try then show
            // whatever was built before it.
            try {
                if (mobileSystem != null)
                {
                    systemName = mobileSystem.getName(context);
                    if (mobileSystem.availability() == TrapSchema.TrapAvailability.PERMANENT.value()) {
                        trapAvail = context.getResources().getString(R.string.Permanent);
                    }

                    // The same text is set again after the try, so the final value holds even if a
                    // later step throws.
                    mAvailTextView.setText(trapAvail);

                    StringBuilder builderPosition = new StringBuilder();
                    builderPosition.append(trapPosition);
                    builderPosition.append(" ");
                    // The label and the path are joined with a single space.
                    builderPosition.append(mobileSystem.getPathText());
                    trapPosition = builderPosition.toString();

                    mCountTextView.setVisibility(View.VISIBLE);
                    TrapKind kind = mobileSystem.getTrapKind();
                    // Colour 0 is fully transparent, so a system without a TrapKind leaves the
                    // badge uncoloured.
                    int color = 0;

                    if (kind != null) {
                        color = kind.colorRGBHex();
                    }

                    GradientDrawable newBackground;
                    // mutate() keeps the recolour on this row's drawable instead of on the state
                    // shared with other rows.
                    newBackground = (GradientDrawable) mCountTextView.getBackground().mutate();
                    newBackground.setColor(color);

                    // This list shows only the name, availability, position and badge, so the
                    // other rows of the shared item layout are hidden.
                    mFourthTextView.setVisibility(View.GONE);
                    mFifthTextView.setVisibility(View.GONE);
                    mSecondTextView.setVisibility(View.GONE);
                    mPestTextView.setVisibility(View.GONE);
                }
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }

            // These are set outside the try, so a recycled row never keeps an earlier system's
            // name or path.
            mFirstTextView.setText(systemName);
            mAvailTextView.setText(trapAvail);
            mThirdTextView.setText(trapPosition);
        }
    }
}
