package eu.davidea.flexibleadapter.items;

import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for FlexibleAdapter 5.0's AbstractExpandableItem: an item with a list of sub items
 * and an expanded flag (collapsed by default, level 0).
 */
public abstract class AbstractExpandableItem<VH extends ExpandableViewHolder, S extends IFlexible>
        extends AbstractFlexibleItem<VH> implements IExpandable<VH, S> {

    protected boolean mExpanded = false;
    protected List<S> mSubItems;

    @Override
    public boolean isExpanded() {
        return mExpanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    @Override
    public int getExpansionLevel() {
        return 0;
    }

    @Override
    public List<S> getSubItems() {
        return mSubItems;
    }

    public void setSubItems(List<S> subItems) {
        mSubItems = subItems;
    }

    public boolean hasSubItems() {
        return mSubItems != null && !mSubItems.isEmpty();
    }

    public void addSubItem(S subItem) {
        if (mSubItems == null) {
            mSubItems = new ArrayList<>();
        }
        mSubItems.add(subItem);
    }

    public void addSubItem(int position, S subItem) {
        if (mSubItems == null) {
            mSubItems = new ArrayList<>();
        }
        // Here a negative position inserts at the front, as in addSubItems below; FlexibleAdapter
        // appends any out-of-range position at the end.
        mSubItems.add(Math.max(0, Math.min(position, mSubItems.size())), subItem);
    }

    public void addSubItems(int position, List<S> subItems) {
        if (mSubItems == null) {
            mSubItems = new ArrayList<>();
        }
        mSubItems.addAll(Math.max(0, Math.min(position, mSubItems.size())), subItems);
    }

    public boolean removeSubItem(S subItem) {
        return mSubItems != null && mSubItems.remove(subItem);
    }
}
