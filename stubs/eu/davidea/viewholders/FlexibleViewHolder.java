package eu.davidea.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * Stand-in for FlexibleAdapter 5.0's FlexibleViewHolder: passes clicks and long clicks on its
 * views to the adapter's OnItemClickListener / OnItemLongClickListener and shows the selection
 * as the activated state of the row.
 */
public abstract class FlexibleViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener {

    protected final FlexibleAdapter mAdapter;

    public FlexibleViewHolder(View view, FlexibleAdapter adapter) {
        this(view, adapter, false);
    }

    public FlexibleViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view);
        mAdapter = adapter;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    public int getFlexibleAdapterPosition() {
        return getAdapterPosition();
    }

    @Override
    public void onClick(View view) {
        int position = getFlexibleAdapterPosition();
        if (position == RecyclerView.NO_POSITION || !mAdapter.isEnabled(position)) {
            return;
        }
        if (mAdapter.mItemClickListener != null && mAdapter.mItemClickListener.onItemClick(view, position)) {
            toggleActivation();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        int position = getFlexibleAdapterPosition();
        if (position == RecyclerView.NO_POSITION || !mAdapter.isEnabled(position)
                || mAdapter.mItemLongClickListener == null) {
            return false;
        }
        mAdapter.mItemLongClickListener.onItemLongClick(position);
        toggleActivation();
        return true;
    }

    /** Shows whether the row is selected in the adapter. */
    protected void toggleActivation() {
        int position = getFlexibleAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            itemView.setActivated(mAdapter.isSelected(position));
        }
    }
}
