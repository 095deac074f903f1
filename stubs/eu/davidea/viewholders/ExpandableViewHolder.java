package eu.davidea.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * Stand-in for FlexibleAdapter 5.0's ExpandableViewHolder: a click on the row expands its
 * (expandable) item or collapses it, then goes on to the adapter's click listener.
 */
public abstract class ExpandableViewHolder extends FlexibleViewHolder {

    public ExpandableViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
    }

    public ExpandableViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view, adapter, stickyHeader);
    }

    /** Whether a click expands a collapsed item. */
    protected boolean isViewExpandableOnClick() {
        return true;
    }

    /** Whether a click collapses an expanded item. */
    protected boolean isViewCollapsibleOnClick() {
        return true;
    }

    protected void toggleExpansion() {
        int position = getFlexibleAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (mAdapter.isExpanded(position)) {
            if (isViewCollapsibleOnClick()) {
                collapseView(position);
            }
        } else if (mAdapter.isExpandable(position) && !mAdapter.isSelected(position) && isViewExpandableOnClick()) {
            expandView(position);
        }
    }

    protected void expandView(int position) {
        mAdapter.expand(position);
    }

    protected void collapseView(int position) {
        mAdapter.collapse(position);
    }

    @Override
    public void onClick(View view) {
        int position = getFlexibleAdapterPosition();
        if (position != RecyclerView.NO_POSITION && mAdapter.isEnabled(position)) {
            toggleExpansion();
        }
        super.onClick(view);
    }
}
