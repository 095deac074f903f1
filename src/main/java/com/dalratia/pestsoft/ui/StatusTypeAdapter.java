/*
 * Lists status types in a RecyclerView, each row a text with the type's name in that type's own
 * color, and reports taps through an optional listener as the tapped row's position. The adapter
 * keeps the list passed to its constructor by reference, so changes to that list need to be
 * reported to the RecyclerView.
 */
package com.dalratia.pestsoft.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.wearphonelib.model.WearStatusType;

import java.util.List;

public class StatusTypeAdapter extends RecyclerView.Adapter {

    private List<WearStatusType> mStatusTypes;
    private OnStatusTypeClickListener mOnStatusTypeClickListener;

    public StatusTypeAdapter(List<WearStatusType> statusTypes) {
        this.mStatusTypes = statusTypes;
    }

    class StatusTypeViewHolder extends RecyclerView.ViewHolder {
        public TextView tvStatusTypeName;

        public StatusTypeViewHolder(View itemView){
            super(itemView);
            tvStatusTypeName = (TextView)itemView.findViewById(R.id.tvStatusType);
        }
    }

    public void setOnStatusTypeClickListener(OnStatusTypeClickListener onStatusTypeClickListener) {
        this.mOnStatusTypeClickListener = onStatusTypeClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View statusTypeItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.status_type_list_item, parent, false);
        return new StatusTypeViewHolder(statusTypeItemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        StatusTypeViewHolder statusTypeViewHolder = (StatusTypeViewHolder)holder;
        WearStatusType statusType = mStatusTypes.get(position);
        statusTypeViewHolder.tvStatusTypeName.setText(statusType.getName());
        // getColor is used directly as a color value, unlike TrapListAdapter's text color, which
        // is a resource ID.
        statusTypeViewHolder.tvStatusTypeName.setTextColor(statusType.getColor());
        // The listener is read at click time, so one set after binding still gets clicks; with
        // none set, taps are ignored. The reported position is the one captured when the row was
        // bound.
        statusTypeViewHolder.tvStatusTypeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnStatusTypeClickListener != null) {
                    mOnStatusTypeClickListener.onStatusTypeClicked(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mStatusTypes.size();
    }

    public interface OnStatusTypeClickListener {
        /**
         * position indexes the list passed to the constructor.
         */
        void onStatusTypeClicked(int position);
    }
}
