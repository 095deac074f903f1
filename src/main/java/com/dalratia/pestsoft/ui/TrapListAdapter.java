/*
 * Lists trap items in a RecyclerView. Each row has a header tinted with the trap's color, the trap
 * number in black or white depending on that color's brightness, and the position description and
 * trap kind in a shared text color. Hidden items stay in the list and count toward getItemCount,
 * but their row's root view is set to GONE.
 */
package com.dalratia.pestsoft.ui;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.wearphonelib.model.WearTrapItem;

import java.util.List;

public class TrapListAdapter extends RecyclerView.Adapter {

    private List<WearTrapItem> trapItems;
    /**
     * A color resource ID, resolved for each view through ContextCompat.getColor, whereas trap
     * colors are used as raw color ints.
     */
    private int textColor;

    public TrapListAdapter(List<WearTrapItem> trapItems, int textColor) {
        this.trapItems = trapItems;
        this.textColor = textColor;
    }

    class TrapViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup rootView;
        public TextView tvDescription;
        public TextView tvTrapNumber;
        public TextView tvTrapName;
        public View trapItemHeader;

        public TrapViewHolder(View itemView){
            super(itemView);
            rootView = (ViewGroup)itemView.findViewById(R.id.rootView);
            tvDescription = (TextView)itemView.findViewById(R.id.tvDescription);
            tvTrapNumber = (TextView)itemView.findViewById(R.id.tvTrapNumber);
            tvTrapName = (TextView)itemView.findViewById(R.id.tvTrapName);
            trapItemHeader = itemView.findViewById(R.id.trapItemHeader);
        }
    }

    @Override
    public TrapViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View trapItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.trap_list_item, parent, false);
        return new TrapViewHolder(trapItemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TrapViewHolder trapViewHolder = (TrapViewHolder)holder;
        WearTrapItem trapItem = trapItems.get(position);
        trapViewHolder.trapItemHeader.setBackgroundColor(trapItem.getTrapColor());
        trapViewHolder.tvTrapNumber.setText(trapItem.getTrapNumber());
        trapViewHolder.tvTrapNumber.setTextColor(getContrastColor(trapItem.getTrapColor()));
        trapViewHolder.tvDescription.setText(trapItem.getPosDescription());
        trapViewHolder.tvDescription.setTextColor(ContextCompat.getColor(trapViewHolder.tvDescription.getContext(), textColor));
        trapViewHolder.tvTrapName.setText(trapItem.getTrapKindName());
        trapViewHolder.tvTrapName.setTextColor(ContextCompat.getColor(trapViewHolder.tvTrapName.getContext(), textColor));

        // Both branches are needed because holders are reused: without the VISIBLE case, a row
        // once bound as hidden would stay hidden when reused for a visible item.
        if(trapItem.isHidden()) {
            trapViewHolder.rootView.setVisibility(View.GONE);
        } else {
            trapViewHolder.rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return trapItems.size();
    }

    public int getContrastColor(int color) {
        // The weighted sum is computed in integer arithmetic, so the division truncates before the
        // result becomes a double. White (255,255,255) gives 76245+149685+29070 = 255000, then
        // 255, so black text; pure red gives 76245, then 76, so white text.
        double y = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
        // 128 is the middle of the 0–255 range; a brightness at or above it gets black text,
        // anything darker gets white.
        return y >= 128 ? Color.BLACK : Color.WHITE;
    }
}
